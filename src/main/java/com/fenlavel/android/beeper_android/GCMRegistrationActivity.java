package com.fenlavel.android.beeper_android;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.fenlavel.android.beeperclient.BeeperApplication;
import com.fenlavel.android.beeperclient.HelperUtility;
import com.fenlavel.android.beeperclient.models.StatusResponse;
import com.fenlavel.android.beeperclient.network.BeeperClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Registers this device for push as soon as it is made, off the main thread: a registration id
 * from GCM goes to the backend with the device id, and on a true status it is stored as
 * "PUSH_DEVICE_ID".
 */
public class GCMRegistrationActivity {

    public GCMRegistrationActivity() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Context context = BeeperApplication.getAppContext();
                try {
                    String regid = GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.gcm_sender_id));
                    String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    StatusResponse status = BeeperClient.getInstance().registerGCMDevice(
                            HelperUtility.getAuthorizationString(true, null, null), deviceId, regid, "android");
                    if (status.getStatus()) {
                        HelperUtility.setSharedPreferencesString("PUSH_DEVICE_ID", regid);
                    }
                } catch (Exception e) {
                    Log.e("BEEPER", (e.getMessage() == null) ? "Push registration failed" : e.getMessage());
                }
                return null;
            }
        }.execute();
    }
}
