/*
 * Launches the app's start activity through AppTestBase in two states: signed out, where it
 * finishes at once and hands over to BeeperLoginActivity, and signed in with one contact added,
 * where waitFor polls until that friend's name appears among the screen's texts.
 */
package com.fenlavel.android.beeper_android;

import android.app.Activity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void signedOutStartOpensSignIn() throws Exception {
        Activity main = launch();
        assertTrue(main.isFinishing());
        Activity login = next(main);
        assertEquals(BeeperLoginActivity.class, login.getClass());
    }

    @Test
    public void signedInStartShowsFriends() throws Exception {
        String me = newNumber(), friend = newNumber();
        String auth = signInApp(me);
        newUser(friend);
        addContacts(auth, friend);
        final Activity main = launch();
        waitFor(() -> texts(main).contains("user" + friend));
    }
}
