/*
 * Robolectric tests of signing in and logging out. When nothing is stored, launching opens the
 * login screen as the next activity; fill types every field and taps sign in, and logoutDialog
 * opens the confirmation from the menu. The assertions read the stored "access_token", "verified"
 * and "PUSH_DEVICE_ID" preferences and the activities started afterwards.
 */
package com.fenlavel.android.beeper_android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.fenlavel.android.beeperclient.HelperUtility;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The country code is always "94", and since fill ends with a click, each call makes exactly
     * one sign-in attempt.
     */
    private static void fill(Activity login, String name, String password, String mobile) {
        type(login, R.id.login_name, name);
        type(login, R.id.password, password);
        type(login, R.id.country_code, "94");
        type(login, R.id.mobile_no, mobile);
        login.findViewById(R.id.sign_in_button).performClick();
    }

    @Test
    public void signInStoresTokenAndVerifiedNumberThenOpensFriends() throws Exception {
        // With nothing stored, the launched screen starts the login activity, which next returns.
        final Activity login = next(launch());
        String name = "ann" + newNumber(), mobile = newNumber();
        // the password's Basic encoding holds a '+'
        fill(login, name, ">>>?", mobile);
        // The login screen finishes only after a successful sign-in.
        waitFor(login::isFinishing);
        assertNotNull(HelperUtility.getSharedPreferencesString("access_token"));
        // Verification is stored as the string "true", not as a boolean.
        assertEquals("true", HelperUtility.getSharedPreferencesString("verified"));
        assertEquals(MainActivity.class, next(login).getClass());
        // the backend holds the verified number of that login
        assertEquals(mobile, api().loadUser(HelperUtility.getAuthorizationString(true, null, null)).getMobile());
    }

    @Test
    public void emptyFieldOrWrongPasswordKeepsTheScreen() throws Exception {
        final Activity login = next(launch());
        String name = "bob" + newNumber(), mobile = newNumber();
        fill(login, name, "", mobile);
        // An empty password is rejected on the screen with a "Required" error on that field.
        assertEquals("Required", ((EditText) login.findViewById(R.id.password)).getError().toString());

        // The first sign-in with "right" creates the account for this name and number.
        fill(login, name, "right", mobile);
        waitFor(login::isFinishing);
        // Clearing "verified" makes the next launch show the login screen again, even though a
        // token is still stored.
        HelperUtility.setSharedPreferencesString("verified", null);
        final Activity again = next(launch());
        fill(again, name, "wrong", mobile);
        waitFor(() -> "Sign in failed".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong password the screen stays open and its sign-in button is enabled again for
        // another try.
        assertFalse(again.isFinishing());
        assertTrue(again.findViewById(R.id.sign_in_button).isEnabled());
    }

    private AlertDialog logoutDialog(Activity main) {
        menu(main).performIdentifierAction(R.id.action_logout, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (AlertDialog) dialog;
    }

    @Test
    public void logOutOkClearsSignInAndCancelKeepsIt() throws Exception {
        signInApp(newNumber());
        Activity main = launch();

        // Cancel leaves both the verification and the token in place.
        logoutDialog(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("true", HelperUtility.getSharedPreferencesString("verified"));
        assertNotNull(HelperUtility.getSharedPreferencesString("access_token"));

        logoutDialog(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK clears all three stored values and opens the login screen.
        assertNull(HelperUtility.getSharedPreferencesString("verified"));
        assertNull(HelperUtility.getSharedPreferencesString("access_token"));
        assertNull(HelperUtility.getSharedPreferencesString("PUSH_DEVICE_ID"));
        assertEquals(BeeperLoginActivity.class, next(main).getClass());
        // next has already taken the login start, so null here means log-out started no other
        // activity.
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
    }
}
