/*
 * Robolectric tests of the main screen's friends list: names, invite footer, beeping one friend or
 * a selection, search, the two refresh actions and the offline notice. twoFriends sets up the
 * shared fields, the fake PhoneBook and the main activity. rows() reads the visible names with
 * button labels removed, and row() finds a row view by name. press() fakes a touch held for a set
 * time, and counter() reads the action-mode selection count.
 */
package com.fenlavel.android.beeper_android;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.SearchView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenlavel.android.beeperclient.HelperUtility;
import com.fenlavel.android.beeperclient.models.Beep;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends AppTestBase {
    String me, alice, bob, auth, aliceAuth, bobAuth;
    Activity main;

    /** Me with two friends, Alice in the phone book and Bob not; my own number is among my contacts. */
    private void twoFriends() throws Exception {
        me = newNumber();
        alice = newNumber();
        bob = newNumber();
        auth = signInApp(me);
        aliceAuth = newUser(alice);
        bobAuth = newUser(bob);
        api().registerGCMDevice(aliceAuth, "device", "reg-" + alice, "android");
        api().registerGCMDevice(bobAuth, "device", "reg-" + bob, "android");
        // PhoneBook compares digits only, so the space after the country code does not stop the
        // lookup from matching.
        PhoneBook.install("+94 " + alice, "Alice");
        // My own number is uploaded as a contact so the tests can check that the list leaves me
        // out.
        addContacts(auth, alice, bob, me);
        main = launch();
        // Exactly two rows are expected because my own number is not shown.
        waitFor(() -> rows().size() == 2);
    }

    private List<String> rows() {
        List<String> rows = texts(main.findViewById(R.id.contactslist));
        // removeAll drops every occurrence of the per-row button labels and the invite footer, so
        // only display names remain, in list order.
        rows.removeAll(Arrays.asList("Beep", "Text", "Photo", "Invite friends"));
        return rows;
    }

    private View row(String name) {
        UltimateRecyclerView list = (UltimateRecyclerView) main.findViewById(R.id.contactslist);
        // Only rows currently laid out as children are searched, and a name not among them fails
        // the test with an AssertionError.
        for (int i = 0; i < list.mRecyclerView.getChildCount(); i++) {
            View row = list.mRecyclerView.getChildAt(i);
            if (texts(row).contains(name)) return row;
        }
        throw new AssertionError(name + " not shown");
    }

    @Test
    public void listShowsPhoneBookNameElseBackendNameWithoutMeAndEndsWithInvite() throws Exception {
        twoFriends();
        // Alice shows her phone-book name and Bob, who is not in the phone book, shows "user" plus
        // his number.
        assertEquals(Arrays.asList("Alice", "user" + bob), rows());
        List<String> all = texts(main.findViewById(R.id.contactslist));
        assertEquals("Invite friends", all.get(all.size() - 1));
    }

    @Test
    public void inviteOpensShareChooserWithInvitation() throws Exception {
        twoFriends();
        main.findViewById(R.id.invite_button).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, and that inner intent carries the invitation
        // text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("I'm using Beeper"));
    }

    @Test
    public void beepButtonSendsAnEmptyType3BeepToThatFriend() throws Exception {
        twoFriends();
        row("Alice").findViewById(R.id.beep_icon_btn).performClick();
        // "Sending Beep" is checked right after the click, before the wait, so it must appear at
        // once, while "Done" comes only after the request ends.
        assertTrue(texts(main).contains("Sending Beep"));
        waitFor(() -> texts(main).contains("Done"));
        Beep beep = pushedBeep(aliceAuth, "reg-" + alice);
        assertEquals(3, beep.getType());
        // The pushed beep has empty content and names my backend id as its sender.
        assertEquals("", beep.getContent());
        assertEquals(api().loadUser(auth).getId(), beep.getById());
    }

    @Test
    public void searchFiltersByDisplayNameAndCloseShowsAll() throws Exception {
        twoFriends();
        SearchView search = (SearchView) menu(main).findItem(R.id.search).getActionView();
        // The search view is expanded first so that the query is applied. idle() then lets the
        // filter run, and "ali" keeps only Alice.
        search.setIconified(false);
        search.setQuery("ali", false);
        idle();
        assertEquals(Arrays.asList("Alice"), rows());
        // The query is cleared before the close button is tapped, and closing brings both rows
        // back.
        search.setQuery("", false);
        search.findViewById(android.support.v7.appcompat.R.id.search_close_btn).performClick();
        idle();
        assertEquals(2, rows().size());
    }

    @Test
    public void refreshReloadsAndAFailureShowsTheNotice() throws Exception {
        twoFriends();
        menu(main).performIdentifierAction(R.id.refresh_homescreen, 0);
        // While the reload runs, the refresh item carries an action view, which is removed when
        // the reload finishes.
        assertNotNull(menu(main).findItem(R.id.refresh_homescreen).getActionView());
        waitFor(() -> menu(main).findItem(R.id.refresh_homescreen).getActionView() == null);
        assertEquals(2, rows().size());

        // An access token the backend does not know makes the reload fail, which empties the list
        // and shows the connection notice.
        HelperUtility.setSharedPreferencesString("access_token", "unknown");
        menu(main).performIdentifierAction(R.id.refresh_homescreen, 0);
        waitFor(() -> texts(main).contains("Check Your Internet Connection"));
        assertEquals(0, rows().size());
    }

    @Test
    public void refreshContactsUploadsThePhoneBookAndReloads() throws Exception {
        me = newNumber();
        String carol = newNumber();
        signInApp(me);
        newUser(carol);
        main = launch();
        // None of my contacts are uploaded yet, so the list starts empty.
        assertEquals(0, rows().size());
        // Carol is only in the phone book, so she appears only after action_refresh uploads the
        // book and reloads the list.
        PhoneBook.install("+94" + carol, "Carol");
        menu(main).performIdentifierAction(R.id.action_refresh, 0);
        waitFor(() -> rows().contains("Carol"));
        assertEquals("Your Contacts have been updated", ShadowToast.getTextOfLatestToast());

        HelperUtility.setSharedPreferencesString("access_token", "unknown");
        menu(main).performIdentifierAction(R.id.action_refresh, 0);
        waitFor(() -> "Your Contacts could not be updated".equals(ShadowToast.getTextOfLatestToast()));
        // A failed upload shows its own toast and still hides the progress view.
        assertEquals(View.GONE, main.findViewById(R.id.refresh_progress).getVisibility());
    }

    /** A finger on the row for holdMillis, then lifted. */
    private void press(View row, long holdMillis) {
        // The events go to the parent list so that its own touch handling sees them. y is the
        // row's middle in list coordinates, found from getTop.
        View list = (View) row.getParent();
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling the main looper for holdMillis moves the clock on, so holding for 700 ms in the
        // tests counts as a long press and 50 ms counts as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The extra idle after lifting lets the pending tap handling run before the test checks
        // anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private String counter() {
        return ((TextView) main.getWindow().getDecorView().findViewById(R.id.actionmode_counter)).getText().toString();
    }

    @Test
    public void longPressSelectsRowsAndBeepsThemAll() throws Exception {
        twoFriends();
        // A long press starts selection with one row. Taps then toggle rows, so the count goes 1,
        // then 2, then back to 1.
        press(row("Alice"), 700);
        assertEquals("1", counter());
        press(row("user" + bob), 50);
        assertEquals("2", counter());
        press(row("user" + bob), 50);
        assertEquals("1", counter());
        // A fourth tap selects Bob again, so both friends are selected for the text.
        press(row("user" + bob), 50);
        // a text to both, cancelled: the selection goes
        main.getWindow().getDecorView().findViewById(R.id.beep_txt).performClick();
        Intent text = shadowOf(main).getNextStartedActivity();
        // The "to" extra lists the selected user ids joined by a comma, Alice's before Bob's.
        String ids = api().loadUser(aliceAuth).getId() + "," + api().loadUser(bobAuth).getId();
        assertEquals(ids, text.getStringExtra("to"));
        // A cancelled text result still ends the selection, so the row's selected marker is
        // hidden.
        shadowOf(main).receiveResult(text, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, row("Alice").findViewById(R.id.selectedItem).getVisibility());

        press(row("Alice"), 700);
        press(row("user" + bob), 50);
        // Beeping the selection pushes one type-3 beep to each selected friend and then clears the
        // selection.
        main.getWindow().getDecorView().findViewById(R.id.beep_btn).performClick();
        waitFor(() -> texts(main).contains("Done"));
        assertEquals(3, pushedBeep(aliceAuth, "reg-" + alice).getType());
        assertEquals(3, pushedBeep(bobAuth, "reg-" + bob).getType());
        assertEquals(View.GONE, row("Alice").findViewById(R.id.selectedItem).getVisibility());
    }

    @Test
    public void offlineShowsTheNotice() throws Exception {
        signInApp(newNumber());
        // No active network is set before launch, so the main screen shows the notice without any
        // request being made.
        shadowOf((ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main = launch();
        assertTrue(texts(main).contains("Check Your Internet Connection"));
    }
}
