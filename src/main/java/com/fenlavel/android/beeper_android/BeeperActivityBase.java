/*
 * Base activity for the app's screens: it shows an alert message at the bottom whenever the screen
 * starts or resumes while HelperUtility reports no network.
 */
package com.fenlavel.android.beeper_android;

import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;

import com.fenlavel.android.beeperclient.HelperUtility;
import com.devspark.appmsg.AppMsg;

public class BeeperActivityBase extends ActionBarActivity {
    private CharSequence networkMessage = "Check Your Internet Connection";

    //Check Internet Connection on Start
    @Override
    protected void onStart() {
        super.onStart();

        // The check runs in both onStart and onResume, so coming back to a paused screen checks
        // again too.
        if (!HelperUtility.IsNetworkAvailable()) {
            AppMsg appMsg = AppMsg.makeText(this, networkMessage, AppMsg.STYLE_ALERT);
            appMsg.setLayoutGravity(Gravity.BOTTOM);
            appMsg.show();
        }
    }
    //Check Internet Connection on Resume
    @Override
    protected void onResume() {
        super.onResume();

        if (!HelperUtility.IsNetworkAvailable()) {

            AppMsg appMsg = AppMsg.makeText(this, networkMessage, AppMsg.STYLE_ALERT);
            appMsg.setLayoutGravity(Gravity.BOTTOM);
            appMsg.show();
        }
    }

}
