/*
 * Drives the beep screen opened from a friend row against the backend. Each test signs in a new
 * user, makes Alice a registered friend with a push registration and taps a row button. It then
 * checks what the screen accepts, what it returns to the friends screen and which beep Alice's
 * push announces: type 1 for text, type 0 with a .jpg name for a picture.
 */
package com.fenlavel.android.beeper_android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavel.android.beeperclient.HelperUtility;
import com.fenlavel.android.beeperclient.models.Beep;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActionsTest extends AppTestBase {
    /**
     * Set by openFromRow; main is kept so returnToMain can hand results back to it.
     */
    String alice, aliceAuth;
    Activity main;

    /** The friends screen with Alice, then the row button with the given id tapped. */
    private Activity openFromRow(int button) throws Exception {
        String me = newNumber();
        alice = newNumber();
        String auth = signInApp(me);
        aliceAuth = newUser(alice);
        // Alice's device is registered so the backend queues a push for each beep to her, which
        // pushedBeep reads by "reg-" plus her number.
        api().registerGCMDevice(aliceAuth, "device", "reg-" + alice, "android");
        addContacts(auth, alice);
        // The row shows the phone-book name of "+94" plus the number, matching the country code 94
        // used at sign-up.
        PhoneBook.install("+94" + alice, "Alice");
        main = launch();
        waitFor(() -> texts(main).contains("Alice"));
        UltimateRecyclerView list = (UltimateRecyclerView) main.findViewById(R.id.contactslist);
        // Alice is the only uploaded contact, so her row is the first child.
        list.mRecyclerView.getChildAt(0).findViewById(button).performClick();
        // peek leaves the intent queued, so returnToMain can take it with getNextStartedActivity.
        return start(shadowOf(main).peekNextStartedActivity());
    }

    /** Hands the screen's result back to the friends screen, as the system does. */
    private void returnToMain(Activity actions) {
        assertTrue(actions.isFinishing());
        // Feeds the finished screen's result code and intent to main's onActivityResult.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), shadowOf(actions).getResultCode(), shadowOf(actions).getResultIntent());
    }

    @Test
    public void textBeepCountsRefusesEmptyAndSendsType1() throws Exception {
        Activity actions = openFromRow(R.id.text_icon_btn);
        EditText text = (EditText) actions.findViewById(R.id.txtbeep);
        assertEquals("Alice", ((TextView) actions.findViewById(R.id.friend_name_txt)).getText().toString());
        assertEquals(View.GONE, actions.findViewById(R.id.image_layout).getVisibility());
        View beep = actions.findViewById(R.id.beep_btn);
        beep.performClick();
        assertEquals(actions.getString(R.string.emptytxt_error), text.getError().toString());
        // An empty text is refused before any request, so the button stays enabled.
        assertTrue(beep.isEnabled());

        text.setText("see you at six");
        // The text has 14 characters, and the counter shows that count.
        assertEquals("14", ((TextView) actions.findViewById(R.id.counter)).getText().toString());
        beep.performClick();
        returnToMain(actions);
        waitFor(() -> texts(main).contains("Done"));
        Beep sent = pushedBeep(aliceAuth, "reg-" + alice);
        assertEquals(1, sent.getType());
        assertEquals("see you at six", sent.getContent());
    }

    @Test
    public void pictureBeepIsCompressedUploadedAndSentAsType0() throws Exception {
        Activity actions = openFromRow(R.id.camera_icon_btn);
        assertEquals(View.GONE, actions.findViewById(R.id.text_layout).getVisibility());
        // the picker opened at once; the user picks a picture
        Intent picker = shadowOf(actions).getNextStartedActivityForResult().intent;
        // a camera answers with no data: the screen stays for another pick
        shadowOf(actions).receiveResult(picker, Activity.RESULT_OK, null);
        // A result without data must not finish the screen.
        assertFalse(actions.isFinishing());
        File picture = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(actions).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertNotNull(((ImageView) actions.findViewById(R.id.imagebeep)).getDrawable());

        // an upload that fails leaves the screen open with its button for another try
        String token = HelperUtility.getSharedPreferencesString("access_token");
        // An unknown token makes the upload fail; the button coming back enabled shows the failure
        // path.
        HelperUtility.setSharedPreferencesString("access_token", "unknown");
        View beep = actions.findViewById(R.id.beep_btn);
        beep.performClick();
        waitFor(beep::isEnabled);
        // The real token is restored before the second tap so the retry can succeed.
        HelperUtility.setSharedPreferencesString("access_token", token);
        beep.performClick();
        waitFor(actions::isFinishing);
        returnToMain(actions);
        waitFor(() -> texts(main).contains("Done"));
        Beep sent = pushedBeep(aliceAuth, "reg-" + alice);
        assertEquals(0, sent.getType());
        // The beep's content is the text the screen returned, a name ending in .jpg.
        assertEquals(shadowOf(actions).getResultIntent().getStringExtra("text"), sent.getContent());
        assertTrue(sent.getContent().endsWith(".jpg"));
    }
}
