/*
 * Sets GCMRegistrar's stored flag for whether this device counts as registered with the app
 * server. register sets it true and unregister sets it false. Both first assemble a URL from
 * CommonUtilities.SERVER_URL and a regId parameter map. PushNotificationPlugin calls register from
 * a background task.
 */
package com.pririvan.hitoutheroes;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class ServerUtilities {
 
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();
 
    /**
     * Marks this device as registered on the server.
     */
    static void register(final Context context, final String regId) {
        Log.d("PARAG", "registering device (regId = " + regId + ")");
 
        String serverUrl = CommonUtilities.SERVER_URL + "/register";
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
 
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
 
        // Once this flag is true, PushNotificationPlugin's isRegisteredOnServer check skips
        // starting the registration task on later RegisterDevice calls.
        GCMRegistrar.setRegisteredOnServer(context, true);
    }
 
    /**
     * Marks this device as no longer registered on the server.
     */
    static void unregister(final Context context, final String regId) {
        Log.i(CommonUtilities.TAG, "unregistering device (regId = " + regId + ")");
 
        String serverUrl = CommonUtilities.SERVER_URL + "/unregister";
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
 
        // Clearing the flag makes the next RegisterDevice call with an existing id run register
        // again.
        GCMRegistrar.setRegisteredOnServer(context, false);
    }
 
}
