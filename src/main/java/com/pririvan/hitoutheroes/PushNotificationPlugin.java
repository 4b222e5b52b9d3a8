/*
 * Drives GCM registration for a Unity game through a lazily created singleton. RegisterDevice
 * stores the server URL, sender id and target game object in CommonUtilities, checks the device
 * and registers a broadcast receiver for DISPLAY_MESSAGE_ACTION. Then, on the UI thread, it either
 * asks GCM for a new id or, when one exists, stores it as DEVICE_TOKEN. In that case it also runs
 * ServerUtilities.register in the background if the device is not yet marked as registered on the
 * server. GetRegistrationId later hands DEVICE_TOKEN to Unity.
 */
package com.pririvan.hitoutheroes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class PushNotificationPlugin { 

	private static PushNotificationPlugin m_instance = null; 
	public Activity _context;
	
	private static Class<?> m_unityClass;
	private static Method m_unitySendMessageMethod;
	
	/**
	 * Holds the running server-registration task; onPostExecute resets it to null.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Null until the first RegisterDevice call; the reference check against the application
	 * context keeps repeated calls from stacking duplicate receiver registrations.
	 */
	private Context mReceiverContext;

    /**
     * Receiving push messages
     * */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(getActivity().getApplicationContext());

            // Releasing wake lock
            WakeLocker.release();
        }
    };
	
	public static PushNotificationPlugin GetInstance()
	{
		if(m_instance == null)
		{
			m_instance = new PushNotificationPlugin();
		}

		return m_instance;
	}

	private Activity getActivity()
	{
		return UnityPlayer.currentActivity;
	}
	
	public void UnRegisterDevice()
	{
		GCMRegistrar.unregister(getActivity());
	}
	
	public static void GetRegistrationId() 
	{
		// Sends the token cached by RegisterDevice. It stays an empty string when no id was
		// stored, for example on a first run where registration was only just requested.
		UnityPlayer.UnitySendMessage(CommonUtilities.GAMEOBJECT_NAME, "GetRegistrationId", CommonUtilities.DEVICE_TOKEN);
    }
	
	public void RegisterDevice(String SERVER_URL,String SENDER_ID,String attachedGameObjectName)
	{
        CommonUtilities.SERVER_URL = SERVER_URL;
        CommonUtilities.SENDER_ID = SENDER_ID;
        CommonUtilities.GAMEOBJECT_NAME = attachedGameObjectName;
        
        // If checkDevice throws, none of the receiver or registration steps below run.
        GCMRegistrar.checkDevice(getActivity());

        // Register custom Broadcast receiver to show messages, once, for the app's whole run
        if (mReceiverContext != getActivity().getApplicationContext()) {
            mReceiverContext = getActivity().getApplicationContext();
            mReceiverContext.registerReceiver(mHandleMessageReceiver,
                    new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
        }
        
        getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Get GCM registration id
		        final String regId = GCMRegistrar.getRegistrationId(getActivity());
		        Log.d("PARAG","REG_ID : " +regId);
		        // An empty id means GCM has none stored, so registration is requested; the
		        // resulting id is not written to DEVICE_TOKEN here.
		        if (regId.equals("")) {
		        	Log.d("PARAG","SENDER_ID : " +CommonUtilities.SENDER_ID);
		            GCMRegistrar.register(getActivity(), CommonUtilities.SENDER_ID);
		        }else{
		            Log.d("PARAG","Device is already registered on GCM" + CommonUtilities.SENDER_ID);
		            CommonUtilities.DEVICE_TOKEN = regId;
		            
		            if (!GCMRegistrar.isRegisteredOnServer(getActivity())) {
		                // Captured as final so the background task, which runs off the UI thread,
		                // can use it.
		                final Context context = getActivity();
		                mRegisterTask = new AsyncTask<Void, Void, Void>() {
		 
		                    @Override
		                    protected Void doInBackground(Void... params) {
		                        // Mark the device as registered on our server
		                        ServerUtilities.register(context, regId);
		                        return null;
		                    }
		 
		                    @Override
		                    protected void onPostExecute(Void result) {
		                        mRegisterTask = null;
		                    }
		 
		                };
		                // AsyncTask.execute must be called from the UI thread, which holds because
		                // this code runs inside runOnUiThread.
		                mRegisterTask.execute(null, null, null);
		            }
		        }
			}
		});
	}
}
