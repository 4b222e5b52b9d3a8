package com.pririvan.hitoutheroes;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Device registered with GCM: keep the id, mark it on our server and hand it to the game
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {
        CommonUtilities.DEVICE_TOKEN = registrationId;
        ServerUtilities.register(context, registrationId);
        PushNotificationPlugin.GetRegistrationId();
    }

    /**
     * Device unregistered from GCM
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        ServerUtilities.unregister(context, registrationId);
    }

    /**
     * Receiving a push message
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        CommonUtilities.displayMessage(context, intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE));
    }
}
