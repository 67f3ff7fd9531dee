// Stand-in for Google Cloud Messaging, a push service that is not rebuilt: what the app calls. A
// push reaches the app as the com.google.android.c2dm.intent.RECEIVE broadcast with the message's
// extras; the backend stand-in keeps the messages it would send for each registration id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    private static GoogleCloudMessaging instance;
    private String registrationId;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    // This device's registration id: made on the first call, the same one after.
    public synchronized String register(String... senderIds) throws IOException {
        if (registrationId == null) {
            registrationId = senderIds[0] + ":" + UUID.randomUUID();
        }
        return registrationId;
    }
}
