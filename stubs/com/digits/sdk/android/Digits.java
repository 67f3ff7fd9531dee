// Stand-in for the Digits sign-in SDK, a sign-in service that is not rebuilt: only the session
// clearing that MainActivity's log out calls. The app signs in through BeeperLoginActivity.
package com.digits.sdk.android;

public class Digits {
    private static final SessionManager sessionManager = new SessionManager();

    public static SessionManager getSessionManager() {
        return sessionManager;
    }

    public static class SessionManager {
        // The stand-in holds no session, so there is nothing to clear.
        public void clearActiveSession() {
        }
    }
}
