package com.fenlavel.android.beeper_android;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;

// Cancels the notification whose id is passed in the intent, then closes
public class DismissButtonReceiver extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // A missing "id" extra gives -1, and cancel is then issued for -1.
        int id = getIntent().getIntExtra("id", -1);
        notificationManager.cancel(id);
        finish();
    }
}
