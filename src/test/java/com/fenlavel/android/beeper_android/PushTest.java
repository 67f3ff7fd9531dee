/*
 * Robolectric tests of push handling: registering the push id at start, and what an incoming beep
 * or friend push does. deliverPushes feeds the pushes queued for a registration id into the app,
 * and notifications() reads what the app posted. A pushed beep is stored as unseen, shown on an
 * open history screen, and notified with a sound, a tap intent and a Dismiss action.
 */
package com.fenlavel.android.beeper_android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fenlavel.android.beeperclient.HelperUtility;
import com.fenlavel.android.beeperclient.models.User;
import com.fenlavel.android.backend.models.BeepCollection;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void signedInStartRegistersThePushId() throws Exception {
        String auth = signInApp(newNumber());
        // The stored push id is removed first, so the launch has to register a new one.
        HelperUtility.setSharedPreferencesString("PUSH_DEVICE_ID", null);
        launch();
        waitFor(() -> HelperUtility.getSharedPreferencesString("PUSH_DEVICE_ID") != null);
        String regid = HelperUtility.getSharedPreferencesString("PUSH_DEVICE_ID");
        // the backend now pushes to that id: a friend's beep is queued for it
        String friendAuth = newUser(newNumber());
        User me = api().loadUser(auth);
        send(friendAuth, 3, "", me.getId());
        // The first push queued for the new id carries "type" "0", which shows the backend now
        // sends to that id.
        assertEquals("0", server.takePushes(regid).get(0).get("type"));
    }

    @Test
    public void beepPushIsStoredNotifiedAndShownOnOpenHistory() throws Exception {
        String me = newNumber(), friend = newNumber();
        String auth = signInApp(me);
        String friendAuth = newUser(friend);
        addContacts(auth, friend);
        api().registerGCMDevice(auth, "device", "reg-" + me, "android");
        final Activity main = launch();
        waitFor(() -> texts(main).contains("user" + friend));
        // The history is opened with "display" set to false before the push arrives, so the test
        // can check that it adds the beep while open.
        Intent history = new Intent(context, BeepDisplayActivity.class).putExtra("display", false);
        final Activity open = start(history);

        send(friendAuth, 1, "hello there", api().loadUser(auth).getId());
        deliverPushes("reg-" + me);
        // Delivery is asynchronous, so the test waits until exactly one notification is posted.
        waitFor(() -> notifications().size() == 1);

        assertEquals(1, new BeepCollection().getunSean().size());
        assertTrue(texts(open).contains("hello there"));
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("hello there", n.extras.getString(Notification.EXTRA_TEXT));
        // The sound uri's last segment is a resource id, which is resolved to its type and entry
        // name for the check.
        int sound = Integer.parseInt(n.sound.getLastPathSegment());
        assertEquals("raw/beep", context.getResources().getResourceTypeName(sound) + "/"
                + context.getResources().getResourceEntryName(sound));
        // the tap opens the unseen beeps
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The notification's tap intent starts an activity that in turn starts the history, which
        // shows one unseen beep.
        Activity tapped = start(tap);
        Activity unseen = next(tapped);
        assertEquals(BeepDisplayActivity.class, unseen.getClass());
        assertEquals("1 New Beeps", ((TextView) unseen.findViewById(R.id.beep_display_title)).getText().toString());
        // Dismiss removes it
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1001, n);
        assertEquals(1, notifications().size());
        assertEquals("Dismiss", n.actions[0].title.toString());
        start(shadowOf(n.actions[0].actionIntent).getSavedIntent());
        assertEquals(0, notifications().size());
    }

    @Test
    public void friendPushAddsTheRow() throws Exception {
        String me = newNumber(), friend = newNumber();
        String auth = signInApp(me);
        api().registerGCMDevice(auth, "device", "reg-" + me, "android");
        final Activity main = launch();
        String friendAuth = newUser(friend);
        // The friend adds me as a contact. The row appears only after the queued push for my id is
        // delivered.
        addContacts(friendAuth, me);
        assertTrue(!texts(main).contains("user" + friend));
        deliverPushes("reg-" + me);
        waitFor(() -> texts(main).contains("user" + friend));
    }
}
