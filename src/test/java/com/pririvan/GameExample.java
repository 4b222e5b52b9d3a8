/*
 * Runs one pass through the game's plug-in calls under Robolectric and prints the log: analytics
 * and device info, then SMS billing, then push notifications, then the shutdown calls. The test
 * itself plays the radio and the GCM service. It fires the sent PendingIntent, injects a reply SMS
 * through TestHost and hands queued GCM intents to GCMIntentService. All sections share the
 * activity set as UnityPlayer.currentActivity. Each gcmDelivers step must follow the
 * RegisterDevice or UnRegisterDevice call whose queued service start it takes, because
 * getNextStartedService removes that intent from the queue.
 */
package com.pririvan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.pririvan.hitoutheroes.DMOAnalyticsPlugin;
import com.pririvan.hitoutheroes.GCMIntentService;
import com.pririvan.hitoutheroes.Plugin;
import com.pririvan.hitoutheroes.PushNotificationPlugin;
import com.pririvan.smsbilling.SMSBillingMain;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

/**
 * The start: plays the game's part under Robolectric, calling the plug-ins as a game's scripts do,
 * and prints the log, where the stand-ins show what the plug-ins send. Run: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	@Test
	public void play() throws Exception {
		// Sends every Log call, including the lines under the Unity, Flurry and DMOAnalytics tags,
		// to standard output, so the run shows what each plug-in sent.
		ShadowLog.stream = System.out;
		// Set before any plug-in call, because the later sections use this activity as their
		// Context.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

		System.out.println("== analytics and device info");
		Plugin plugin = Plugin.GetInstance();
		System.out.println("ReturningFunctionTest: " + plugin.ReturningFunctionTest());
		plugin.onStart("FLURRY-APP", "GameManager");
		plugin.SetVersionName("1.0");
		plugin.logEvent("LevelStart");
		plugin.logTimedEvent("BossFight");
		plugin.endTimedEvent("BossFight");
		plugin.MappedEvent("ItemBought", Collections.singletonMap("item", "sword"));
		plugin.GenerateSystemDPI();
		plugin.GenerateSystemLanguageId();

		DMOAnalyticsPlugin dmo = DMOAnalyticsPlugin.GetInstance();
		dmo.SetDMOAnalyticsKeys("DMO-APPKEY", "DMO-SECRET");
		dmo.DMOStart();
		dmo.DMOLogEvent("tutorial_done");
		dmo.DMOLogEventWithContext("purchase", Collections.singletonMap("item", "sword"));
		dmo.DMOBackground();
		dmo.DMOForeground();

		System.out.println("== SMS billing");
		Activity activity = UnityPlayer.currentActivity;
		// Init reads this as the IMEI, which SMSBillingMainTest checks comes back as
		// SMSBillingConstants.imeiNumber.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		SMSBillingMain billing = SMSBillingMain.GetInstance();
		// The last argument "true" turns on Utilities.Log output for the billing code.
		billing.init("BillingManager", "HOH", "heroes", "SECRET", "tp1", "google", "55435", "true");
		billing.SendMessageToServer("Player1", "12", "10", "100");
		// Robolectric's SmsManager records the send instead of transmitting it; the text is the
		// comma-separated purchase record that SMSBillingMainTest takes apart field by field.
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		System.out.println("SMS to " + sms.getDestinationAddress() + ": " + sms.getText());
		System.out.println("-- the radio reports it sent");
		// Fires the sent PendingIntent with RESULT_OK, as the radio would; idling the main looper
		// then delivers it to the SMS_SENT receiver that init registered.
		sms.getSentIntent().send(activity, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("-- the player types a wrong coupon");
		// This string is not derived from any stored unlock code, so the game is sent
		// OnSMSInvalidCoupon.
		billing.RedeemCoupon("abcdefg");
		System.out.println("-- a reply from 55435 with a wrong code");
		// 0000000 matches no stored code, so the game is told the coupon is invalid; receiveSms
		// builds the PDU, broadcasts it and idles the looper.
		TestHost.receiveSms(activity, "55435", "Your unlock code: 0000000");

		System.out.println("== push notifications");
		PushNotificationPlugin push = PushNotificationPlugin.GetInstance();
		// Leaves a started-service intent carrying a new registration id; nothing handles it until
		// the next gcmDelivers runs it.
		push.RegisterDevice("http://127.0.0.1:8080/gcm", "SENDER-ID", "PushManager");
		System.out.println("-- GCM hands the registration to the app's GCMIntentService");
		// onRegistered keeps the id in DEVICE_TOKEN, registers it through ServerUtilities and then
		// sends it to the game.
		gcmDelivers(shadowOf(activity).getNextStartedService());
		PushNotificationPlugin.GetRegistrationId();
		System.out.println("-- GCM pushes a message");
		// The text goes under "message", the key that PushNotificationPluginTest reads back as
		// CommonUtilities.EXTRA_MESSAGE.
		gcmDelivers(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "A new hero!"));
		System.out.println("wake lock taken " + shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld()
				+ " time(s), held now: " + ShadowPowerManager.getLatestWakeLock().isHeld());
		push.UnRegisterDevice();
		// Runs the unregistration intent that UnRegisterDevice queued through onUnregistered.
		gcmDelivers(shadowOf(activity).getNextStartedService());

		System.out.println("== the game ends");
		dmo.DMOStop();
		plugin.onEnd();
		plugin.OnHomeKeyPress();
	}

	/** The GCM service's part: the app's GCMIntentService handles what the service hands it. */
	private static void gcmDelivers(Intent intent) {
		// Creates the service and runs onHandleIntent synchronously on the given intent; idling
		// the main looper then lets anything it posted or broadcast run before the next step.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
