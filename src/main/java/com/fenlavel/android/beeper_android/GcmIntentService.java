/*
 * Handles cloud messages passed on by GcmBroadcastReceiver on the IntentService worker thread. A
 * beep message (type 0) fetches the full beep from the backend. sendNotification then builds the
 * text, makes sure the logged user and friends are loaded, stores the beep and calls
 * displayNotification, which posts the notification once the sender's avatar has downloaded. A
 * friend request (type 1) is rebroadcast. The title and beepMessage fields carry text from
 * sendNotification into that later avatar callback. Every send-error, deleted or regular message
 * ends with completeWakefulIntent; for a beep this happens in the fetch callback.
 */
package com.fenlavel.android.beeper_android;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.fenlavel.android.backend.Helpers;
import com.fenlavel.android.backend.models.BeepCollection;
import com.fenlavel.android.beeperclient.BeeperApplication;
import com.fenlavel.android.beeperclient.HelperUtility;
import com.fenlavel.android.beeperclient.models.Beep;
import com.fenlavel.android.beeperclient.models.BeepType;
import com.fenlavel.android.beeperclient.models.User;
import com.fenlavel.android.beeperclient.network.BeeperClient;
import com.fenlavel.android.beeperclient.network.ImageDownloader;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GcmIntentService extends IntentService {
    public static final String TAG = "GCM Demo";
    public static int NOTIFICATION_ID = 1;
    /**
     * A fresh collection for each service instance; sendNotification counts its unseen beeps
     * before adding the new one.
     */
    final BeepCollection beepCollection = new BeepCollection();
    /**
     * Every beep notification is posted under this id, so a new beep replaces the one already
     * shown; the tap intent and the dismiss intent carry the same id.
     */
    final int BEEPNOTIFICATIONID = 1001;
    /**
     * Set in sendNotification before the avatar load starts, and read when the load completes.
     */
    String beepMessage;
    /**
     * Either empty or a "N New Beeps" text computed in sendNotification; displayNotification falls
     * back to the sender name when it is empty.
     */
    String title;
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;
    /**
     * The image loader holds its targets weakly; this keeps the avatar target alive until it is
     * called, after the service itself may be gone.
     */
    private static Target avatarTarget;


    /**
     * The name is given to the worker thread that runs onHandleIntent.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
                GcmBroadcastReceiver.completeWakefulIntent(intent);
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
                GcmBroadcastReceiver.completeWakefulIntent(intent);
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                try {

                    // A missing or non-numeric "type" throws, is logged by the catch below, and
                    // the message is dropped; so is an unknown type. Each releases the wake lock.
                    int type = Integer.parseInt(extras.getString("type"));
                    // The push carries only the beep id. The wake lock is released after
                    // sendNotification returns, not when onHandleIntent ends.
                    if (type == 0) {//BEEP
                        String beepId = extras.getString("beepid");
                        // do a network call to backend to get the full beep object
                        BeeperClient.getInstance().getBeep(
                                HelperUtility.getAuthorizationString(true, null, null),
                                beepId,
                                new Callback<Beep>() {
                                    @Override
                                    public void success(Beep beep, Response response) {
                                        // sendNotification may start further network calls whose
                                        // results arrive after the wake lock below is released.
                                        sendNotification(beep);
                                        // Release the wake lock provided by the WakefulBroadcastReceiver.
                                        GcmBroadcastReceiver.completeWakefulIntent(intent);
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        Log.e("BEEPER", error.getMessage() == null ? "Network Error" : error.getMessage());
                                        GcmBroadcastReceiver.completeWakefulIntent(intent);
                                    }
                                });

                    } else if (type == 1) { // FRIEND REQUEST
                        // send broadcast to notify the main activity's receiver
                        Intent intentBC = new Intent();
                        // The action "BeeperMainReceiver" and the "type" and "id" extras are what
                        // a listening receiver reads.
                        intentBC.setAction("BeeperMainReceiver");
                        intentBC.addCategory(Intent.CATEGORY_DEFAULT);
                        intentBC.putExtra("type", "addfriend");
                        intentBC.putExtra("id", extras.getString("id"));
                        sendBroadcast(intentBC);
                        GcmBroadcastReceiver.completeWakefulIntent(intent);
                    } else {
                        // Unknown message types are dropped.
                        GcmBroadcastReceiver.completeWakefulIntent(intent);
                    }
                } catch (Exception ex) {
                    Log.e("BEEPER", ex.getMessage() == null ? "Parse Exception" : ex.getMessage());
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                }
            }
        }
    }

    // Store the beep and post it as a notification.
    private void sendNotification(Beep beep) {
        // The count is taken before the new beep is added, hence the +1. With 2 unseen stored the
        // title becomes "3 New Beeps"; with 0 or 1 it stays empty.
        if (beepCollection.getunSean().size() > 1)//more than on notification exist
        {
            title = String.valueOf(beepCollection.getunSean().size() + 1) + " New Beeps";
        } else {
            title = "";
        }

        switch (beep.getType()) {
            case BeepType.IMAGE:
                this.beepMessage = "Beeped You a New Image!";
                break;
            case BeepType.TEXT:
                String s = beep.getContent();
                // Text beeps show at most 50 characters, plus "....." when longer. A 60-character
                // text shows its first 50 characters and the dots; a 50-character text shows in
                // full.
                this.beepMessage = s.substring(0, (s.length() > 50) ? 50 : s.length()) + ((s.length() > 50) ? "....." : "");
                break;
            // Any type other than image or text gets the generic message.
            default:
                this.beepMessage = "Just Beeped You!";
        }

        try {
            // check if logged user is not already loaded
            User currentUser = BeeperApplication.getLoggedUser();

            // displayNotification looks the sender up among the logged user's friends, so a user
            // without an id is loaded first and then the friends list. If either call fails, the
            // error is only logged, and the beep is neither stored nor shown.
            if (currentUser == null || currentUser.getId() == null || currentUser.getId().isEmpty()) {
                // load logged user from backend
                BeeperClient.getInstance().loadUser(
                        HelperUtility.getAuthorizationString(true, null, null),
                        new Callback<User>() {
                            @Override
                            public void success(User user, Response response) {
                                //store user
                                BeeperApplication.setLoggedUser(user);

                                //then load friends from backend
                                BeeperClient.getInstance().loadUserFriendsList(
                                        HelperUtility.getAuthorizationString(true, null, null),
                                        new Callback<List<User>>() {
                                            @Override
                                            public void success(List<User> users, Response response) {

                                                //store friends
                                                BeeperApplication.getLoggedUser().setFriends(users);
                                                // Storing and saving happen before display, so
                                                // displayNotification's unseen counts are read after
                                                // addBeep.
                                                beepCollection.addBeep(beep);
                                                beepCollection.Save();
                                                displayNotification(beep);


                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                Log.e("BEEPER", error.getMessage() == null ? "Network Error" : error.getMessage());
                                            }
                                        });
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Log.e("BEEPER", error.getMessage() == null ? "Network Error" : error.getMessage());
                            }
                        });

            } else {
                // With a loaded user, the friends list already on that user is used as it is.
                beepCollection.addBeep(beep);
                beepCollection.Save();
                displayNotification(beep);
            }

        } catch (Exception e) {
            // Exceptions thrown while starting these calls only print a stack trace.
            e.printStackTrace();
        }
    }

    /**
     * A tap starts MainActivity in a new task that replaces any existing one. FLAG_CANCEL_CURRENT
     * drops the earlier pending intent for request code 0, so the newest extras are delivered.
     */
    private PendingIntent getOnClickIntent() {
        Intent beepDismissIntent = new Intent();
        beepDismissIntent.setClass(getApplicationContext(), MainActivity.class);
        beepDismissIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        beepDismissIntent.putExtra("id", BEEPNOTIFICATIONID);
        PendingIntent beepDismPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, beepDismissIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        return beepDismPendingIntent;
    }

    /**
     * Nothing is posted until the avatar bitmap loads; on failure the beep stays stored but no
     * notification appears.
     */
    private void displayNotification(final Beep beep) {
        String url = beep.getSenderAvatarUri();
        // Avatars outside the backend get the avatarsz string resource appended, and backend URLs
        // are used as given.
        if (!url.startsWith(BeeperApplication.getBackendUrl()))
            url = url + getResources().getString(R.string.avatarsz);
        Uri uri = Uri.parse(url);
        ImageDownloader.getImageLoader(getApplicationContext()).load(uri).into(avatarTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap thumbnail, Picasso.LoadedFrom from) {
                // Stays empty when no friend's id matches the beep's sender id.
                String senderName = "";
                //get name of the sender from friends list
                for (User f : BeeperApplication.getLoggedUser().getFriends()) {
                    if (f.getId().equals(beep.getById())) {
                        // Uses the contact name for the friend's mobile number, or the number
                        // itself when Helpers returns an empty name.
                        senderName = Helpers.getContactName(f.getMobile());
                        if (senderName.isEmpty())
                            senderName = f.getMobile();
                    }
                }
                //configure sound of notification
                Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.beep);

                //configure message
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(getApplicationContext())
                                .setLargeIcon(thumbnail)
                                .setSound(sound)
                                .setContentTitle((beepCollection.getunSean().size() > 1) ? (!title.isEmpty() ? title : senderName) : senderName)
                                .setLights(Color.GREEN, 1000, 6000)
                                .setContentText((beepCollection.getunSean().size() > 1) ? senderName + " " + beepMessage : beepMessage)
                                .setAutoCancel(true)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setSmallIcon(R.drawable.ic_beep_icon_18)
                                .setOngoing(true)
                                .setContentIntent(getOnClickIntent())
                                .addAction(0, "Dismiss", PendingIntent.getActivity(getApplicationContext(), 1,
                                        new Intent(getApplicationContext(), DismissButtonReceiver.class).putExtra("id", BEEPNOTIFICATIONID),
                                        PendingIntent.FLAG_CANCEL_CURRENT));

                // Builds the notification and issues it.
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                // The title is the sender name unless more than one beep is unseen; then it is the
                // precomputed title, or the name when that title is empty, and the text gains a
                // name prefix. Tapping opens MainActivity, the Dismiss action opens
                // DismissButtonReceiver with the same id, and the light blinks green 1000 ms on
                // and 6000 ms off.
                notificationManager.notify(BEEPNOTIFICATIONID, mBuilder.build());

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
    }
}
