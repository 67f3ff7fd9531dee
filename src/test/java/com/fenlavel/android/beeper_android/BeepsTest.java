/*
 * Robolectric tests of the beep history screen, reached from the notifications menu item, a
 * friend's avatar, or directly through BeepDisplayActivity with the "display" extra. Each test
 * first calls beepsFromAlice. It signs the phone in, makes Alice a backend user with a push device
 * and a contact, launches the main screen and stores her beeps in BeepCollection. It also fills
 * the alice, aliceAuth, aliceId and main fields that the tests read afterwards, so it must run
 * before anything else in a test.
 */
package com.fenlavel.android.beeper_android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenlavel.android.backend.models.BeepCollection;
import com.fenlavel.android.beeperclient.models.Beep;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BeepsTest extends AppTestBase {
    String alice, aliceAuth, aliceId;
    Activity main;

    /** Me with friend Alice; the phone holds beeps as a push stores them, with the given content. */
    private void beepsFromAlice(int type, String... contents) throws Exception {
        alice = newNumber();
        String auth = signInApp(newNumber());
        aliceAuth = newUser(alice);
        aliceId = api().loadUser(aliceAuth).getId();
        // Registering Alice's device under "reg-" plus her number is what lets pushedBeep later
        // read the beeps pushed to her by that id.
        api().registerGCMDevice(aliceAuth, "device", "reg-" + alice, "android");
        addContacts(auth, alice);
        main = launch();
        // Waiting for her row means the friends list has loaded before any beep is stored; with no
        // phone-book name, she is listed as "user" plus her number.
        waitFor(() -> texts(main).contains("user" + alice));
        for (String content : contents) {
            Beep beep = new Beep();
            // The content doubles as the beep id, so the contents given in one call must differ or
            // the beeps would share an id.
            beep.setId(content);
            beep.setById(aliceId);
            beep.setType(type);
            beep.setContent(content);
            beep.setCreatedDate("2026-12-17T09:00:00Z");
            // Each beep goes through its own new BeepCollection, and later new instances read them
            // back, so the tests rely on the collection's storage being shared rather than held
            // per instance.
            new BeepCollection().addBeep(beep);
        }
    }

    private View firstRow(Activity history) {
        // Child 0 is the first laid-out row of the inner RecyclerView, which is the only beep in
        // the tests that store one.
        return ((UltimateRecyclerView) history.findViewById(R.id.beepsCollectionRecyclerView)).mRecyclerView.getChildAt(0);
    }

    private static String title(Activity history) {
        return ((TextView) history.findViewById(R.id.beep_display_title)).getText().toString();
    }

    @Test
    public void historyShowsAllOrOneFriendsBeepsAndLeavingMarksThemSeen() throws Exception {
        beepsFromAlice(1, "first", "second");
        // This beep comes from someone other than Alice, is of type 3 with no content, and is
        // already seen.
        Beep other = new Beep();
        other.setById("someone else");
        other.setType(3);
        other.setIsSean(true);
        other.setCreatedDate("2026-12-16T09:00:00Z");
        new BeepCollection().addBeep(other);

        menu(main).findItem(R.id.notifications).getActionView().performClick();
        Activity all = next(main);
        // The title counts only Alice's two unseen beeps, although the list below it also shows
        // the seen type-3 beep as "Just Beeped You.".
        assertEquals(" 2 New Beeps", title(all));
        List<String> shown = texts(all.findViewById(R.id.beepsCollectionRecyclerView));
        assertTrue(shown.contains("first") && shown.contains("second") && shown.contains("Just Beeped You."));
        all.onBackPressed();
        // Leaving the full history marks every shown beep as seen, so the unseen count drops from
        // 2 to 0.
        assertEquals(0, new BeepCollection().getunSean().size());

        UltimateRecyclerView friends = (UltimateRecyclerView) main.findViewById(R.id.contactslist);
        // Alice is the only contact, so the first friend row is hers, and tapping her avatar opens
        // the history for her alone.
        friends.mRecyclerView.getChildAt(0).findViewById(R.id.friend_avatar).performClick();
        Activity filtered = next(main);
        // The seen beep from the other sender is left out, leaving Alice's two beeps, and the
        // title drops "New".
        assertEquals("2 Beeps", title(filtered));
        assertEquals("Beeps History", ((TextView) filtered.findViewById(R.id.view_title)).getText().toString());
        // Rows show the sender's number because Alice has no phone-book entry.
        assertEquals(alice, ((TextView) firstRow(filtered).findViewById(R.id.userNameDisplayScreen)).getText().toString());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void answeringBeepsBackTextsBackAndShares() throws Exception {
        beepsFromAlice(1, "ping");
        // The "display" extra set to true opens the history straight away, without going through
        // the main screen.
        Activity history = start(new Intent(context, BeepDisplayActivity.class).putExtra("display", true));
        assertEquals("1 New Beeps", title(history));
        View row = firstRow(history);
        // the stored time is read back on a French phone too
        assertFalse(((TextView) row.findViewById(R.id.beepDisplayTime)).getText().toString().isEmpty());

        row.findViewById(R.id.beep_btn).performClick();
        waitFor(() -> texts(history).contains("Done"));
        // The beep-back button is enabled again once "Done" appears, and what reached Alice's
        // device is a type-3 beep.
        assertTrue(row.findViewById(R.id.beep_btn).isEnabled());
        assertEquals(3, pushedBeep(aliceAuth, "reg-" + alice).getType());

        row.findViewById(R.id.share_btn).performClick();
        // The share button starts a chooser whose wrapped EXTRA_INTENT carries the beep's content
        // as its text.
        Intent share = shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ping", share.getStringExtra(Intent.EXTRA_TEXT));

        row.findViewById(R.id.text_btn).performClick();
        Intent textScreen = shadowOf(history).getNextStartedActivity();
        assertEquals(aliceId, textScreen.getStringExtra("to"));
        // A text screen result is faked here, carrying the recipient, the text "pong" and action
        // 0. With RESULT_OK, the history then pushes a type-1 beep with that text to Alice.
        Intent answer = new Intent().putExtra("to", aliceId).putExtra("text", "pong").putExtra("action", 0);
        shadowOf(history).receiveResult(textScreen, Activity.RESULT_OK, answer);
        Beep sent = pushedBeep(aliceAuth, "reg-" + alice);
        assertEquals(1, sent.getType());
        assertEquals("pong", sent.getContent());
    }

    @Test
    public void pictureOpensFullScreenFromTheBackendAndDismissCloses() throws Exception {
        // For a type-0 beep, the content "avatar.png" is the picture's url.
        beepsFromAlice(0, "avatar.png");
        Activity history = start(new Intent(context, BeepDisplayActivity.class).putExtra("display", true));
        firstRow(history).findViewById(R.id.beepDisplayContentImage).performClick();
        final Activity full = next(history);
        assertEquals("avatar.png", full.getIntent().getStringExtra("url"));
        // The full-screen image is loaded asynchronously, so the test waits until the view holds a
        // drawable.
        waitFor(() -> ((android.widget.ImageView) full.findViewById(R.id.imageContentFullScreen)).getDrawable() != null);
        full.findViewById(R.id.dismiss_btn).performClick();
        assertTrue(full.isFinishing());
    }
}
