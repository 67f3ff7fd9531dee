/*
 * As an IntentService, it handles queued intents one at a time on a worker thread.
 */
package com.fenlavel.android.services;

import android.app.IntentService;
import android.content.Intent;

public class DownloadService extends IntentService {

    public DownloadService() {
        // Names that worker thread.
        super("com.fenlavel.android.services.DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

}
