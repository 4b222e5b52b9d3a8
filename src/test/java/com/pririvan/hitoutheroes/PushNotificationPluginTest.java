/*
 * Checks PushNotificationPlugin and GCMIntentService together. RegisterDevice queues a service
 * start, and gcmDelivers hands it to GCMIntentService, whose callbacks register the id on the
 * server, send it to the PushManager object and show pushed messages. Each test makes a fresh
 * activity and clears CommonUtilities.DEVICE_TOKEN, which is static and set by onRegistered. The
 * id and the server flag are read back through GCMRegistrar, which keeps them in
 * SharedPreferences.
 */
package com.pririvan.hitoutheroes;

import static com.pririvan.TestHost.messages;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationPluginTest {
	private static final String SERVER_URL = "http://127.0.0.1:8080/gcm";
	private final PushNotificationPlugin push = PushNotificationPlugin.GetInstance();
	private Activity activity;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		CommonUtilities.DEVICE_TOKEN = "";
	}

	/** GCM's part: the app's GCMIntentService handles what the push service handed it. */
	private void gcmDelivers(Intent intent) {
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String register() {
		push.RegisterDevice(SERVER_URL, "SENDER", "PushManager");
		// Takes the intent that the registration started and runs it through onRegistered.
		gcmDelivers(shadowOf(activity).getNextStartedService());
		return GCMRegistrar.getRegistrationId(activity);
	}

	@Test
	public void registerDeviceRegistersWithGcmAndOnTheServerOnce() {
		String regId = register();
		assertFalse(regId.isEmpty());
		assertEquals(asList("PushManager.GetRegistrationId(" + regId + ")"), messages("Unity"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(activity));

		// A second RegisterDevice starts no service once an id is stored, and the stored id stays
		// the same.
		push.RegisterDevice(SERVER_URL, "SENDER", "PushManager");
		assertNull(shadowOf(activity).getNextStartedService());
		assertEquals(regId, GCMRegistrar.getRegistrationId(activity));
	}

	@Test
	public void registrationIdGoesToTheGameAfterARestart() {
		// registered with GCM in an earlier run, but not on the server
		GCMRegistrar.register(activity, "SENDER");
		String regId = GCMRegistrar.getRegistrationId(activity);
		// Runs AsyncTask work on the calling thread, so the server registration that
		// RegisterDevice starts on its own finishes by the time the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		push.RegisterDevice(SERVER_URL, "SENDER", "PushManager");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GCMRegistrar.isRegisteredOnServer(activity));
		// Called here because the registration intent is never delivered in this path; the single
		// expected line shows RegisterDevice alone sent the game nothing.
		PushNotificationPlugin.GetRegistrationId();
		assertEquals(asList("PushManager.GetRegistrationId(" + regId + ")"), messages("Unity"));
	}

	@Test
	public void pushedMessageWakesTheDevice() {
		register();
		gcmDelivers(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "A new hero!"));
		// The first broadcast on the application is the display intent that onMessage sends
		// through CommonUtilities.displayMessage.
		Intent shown = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(CommonUtilities.DISPLAY_MESSAGE_ACTION, shown.getAction());
		assertEquals("A new hero!", shown.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// The lock was taken once and is no longer held, so whatever took it also released it
		// before handling ended.
		assertEquals(1, shadowOf(wakeLock).getTimesHeld());
		assertFalse(wakeLock.isHeld());
	}

	@Test
	public void unregisterDeviceClearsTheIdAndTheServerMark() {
		register();
		push.UnRegisterDevice();
		// GCMRegistrar.unregister removes the id when it is called; delivering its intent runs
		// onUnregistered, which calls ServerUtilities.unregister.
		gcmDelivers(shadowOf(activity).getNextStartedService());
		assertEquals("", GCMRegistrar.getRegistrationId(activity));
		assertFalse(GCMRegistrar.isRegisteredOnServer(activity));
	}
}
