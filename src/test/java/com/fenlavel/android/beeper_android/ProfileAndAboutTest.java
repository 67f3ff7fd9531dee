/*
 * Robolectric tests of the settings and about screens, both opened from the main screen's menu.
 * The profile test writes preference values, leaves through the toolbar's up button, and waits for
 * the backend user to change. The about test checks the version text, title font, bug-report link
 * and the up action's intent.
 */
package com.fenlavel.android.beeper_android;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.Spanned;
import android.widget.TextView;

import com.fenlavel.android.beeperclient.BeeperApplication;
import com.fenlavel.android.beeperclient.models.User;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileAndAboutTest extends AppTestBase {

    @Test
    public void changedProfileGoesOntoTheUserAndToTheBackendOnLeaving() throws Exception {
        String me = newNumber();
        String auth = signInApp(me);
        final Activity main = launch();
        // The test waits for the logged-in user to load so the settings screen has a user to write
        // the changes onto.
        waitFor(() -> BeeperApplication.getLoggedUser() != null);
        menu(main).performIdentifierAction(R.id.action_settings, 0);
        final Activity prefs = next(main);
        // The preferences are written directly instead of typed, and commit makes the write
        // synchronous before leaving.
        PreferenceManager.getDefaultSharedPreferences(prefs).edit()
                .putString("fname", "Ann").putString("lname", "Lee").putString("gender", "1").putString("bio", "hi").commit();
        Toolbar bar = (Toolbar) prefs.findViewById(R.id.toolbar);
        // The toolbar's ImageButton child is its navigation button, and clicking it leaves the
        // screen.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();
        assertTrue(prefs.isFinishing());
        // First and last name reach the backend as one "Ann Lee", and the gender string "1" is
        // stored as the integer 1.
        waitFor(() -> "Ann Lee".equals(api().loadUser(auth).getName()));
        User stored = api().loadUser(auth);
        assertEquals(Integer.valueOf(1), stored.getGender());
    }

    @Test
    public void aboutShowsVersionFontAndBugLinkAndUpGoesBack() throws Exception {
        signInApp(newNumber());
        Activity main = launch();
        menu(main).performIdentifierAction(R.id.about, 0);
        Activity about = next(main);
        assertEquals("Version 0.3", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
        assertNotNull(((TextView) about.findViewById(R.id.beeper_title)).getTypeface());
        TextView bug = (TextView) about.findViewById(R.id.bug_report);
        assertTrue(bug.getMovementMethod() instanceof LinkMovementMethod);
        // The bug-report text holds exactly one URLSpan, and LinkMovementMethod makes it tappable.
        assertEquals(1, ((Spanned) bug.getText()).getSpans(0, bug.length(), URLSpan.class).length);

        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent up = shadowOf(about).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // Up starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so the existing main screen is
        // reused.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
