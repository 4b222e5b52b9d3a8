/*
 * Holds process-wide settings for the push-notification classes: server URL, sender id, device
 * token and the Unity game object to message. PushNotificationPlugin overwrites them at runtime.
 * displayMessage wraps a text in a broadcast Intent.
 */
package com.pririvan.hitoutheroes;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

    // give your server registration url here
    static String SERVER_URL = "http://203.0.113.10:8080/gcm-demo"; 

    // Google project id
    static String SENDER_ID = "YOUR_SENDER_ID";


    static final String DISPLAY_MESSAGE_ACTION =
            "com.pririvan.hitoutheroes.DISPLAY_MESSAGE";
    static final String EXTRA_MESSAGE = "message";

    static String DEVICE_TOKEN = "";

    static String GAMEOBJECT_NAME = "";

    static final String TAG = "AndroidHive GCM";
    /**
     * Any receiver registered for DISPLAY_MESSAGE_ACTION, such as the one in
     * PushNotificationPlugin, gets the text under the EXTRA_MESSAGE key.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
