/*
 * Drives SMSBillingMain through Robolectric's telephony: init, a purchase SMS, the radio's sent
 * result, typed coupons and reply SMSs. It then checks what reached the game under "Unity", which
 * products were stored and the text of the SMS. Each test sets a fresh activity with a known IMEI,
 * clears the last sent SMS and calls init, which registers the SMS_SENT and SMS_DELIVERED
 * receivers. radioReports fires the sent PendingIntent so that the receiver stores or rejects the
 * purchase. storedProduct reads the DBAdapter table back by unlock code.
 */
package com.pririvan.smsbilling;

import static com.pririvan.TestHost.messages;
import static com.pririvan.TestHost.receiveSms;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SMSBillingMainTest {
	private static final String IMEI = "356938035643809";
	private final SMSBillingMain billing = SMSBillingMain.GetInstance();
	private Activity activity;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
		// Cleared so that lastSms sees only this test's SMSs, and gives null when none was sent.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		billing.init("Billing", "HOH", "heroes", "SECRET", "tp1", "google", "12345", "true");
	}

	private TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private String lastToGame() {
		List<String> messages = messages("Unity");
		// The list is in send order, so the last entry is the newest message to the game.
		return messages.get(messages.size() - 1);
	}

	/** The radio reports the last SMS sent with this result; answers its unlock code. */
	private String radioReports(int resultCode) throws Exception {
		TextSmsParams sms = lastSms();
		// Sends the PendingIntent with the given result code as the radio would; idling delivers
		// it to the SMS_SENT receiver that stores or rejects the purchase.
		sms.getSentIntent().send(activity, resultCode, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Field 2 of the comma-separated text is the seven-hex-digit unlock code.
		return sms.getText().split(",")[2];
	}

	private String storedProduct(String unlockCode) {
		// open returns the adapter, so the calls chain; getProductID gives null for a code that
		// was never stored.
		DBAdapter db = new DBAdapter(activity).open();
		String productId = db.getProductID(unlockCode);
		db.close();
		return productId;
	}

	@Test
	public void initKeepsTheSettingsAndTellsTheGameTheApiLevel() {
		// init got 12345 as its seventh argument, yet phoneNumber holds 55435, the number the SMSs
		// go to and the only sender accepted for replies.
		assertEquals(asList("HOH", "heroes", "SECRET", "tp1", "google", "55435", IMEI, Build.MODEL, "Billing"),
				asList(SMSBillingConstants.keyword, SMSBillingConstants.applicationName, SMSBillingConstants.secretKey,
						SMSBillingConstants.tpName, SMSBillingConstants.channel, SMSBillingConstants.phoneNumber,
						SMSBillingConstants.imeiNumber, SMSBillingConstants.deviceModel, SMSBillingConstants.gameObjectName));
		// GetAPILevel reports 1 to the game, both during init and from the static call in
		// apiLevelAndPriceTable.
		assertEquals(asList("Billing.GetAPILevel(1)"), messages("Unity"));
		assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent("SMS_SENT")));
		assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent("SMS_DELIVERED")));
	}

	@Test
	public void purchaseSmsIsStoredAndReportedWhenSent() throws Exception {
		billing.SendMessageToServer("Player1", "12", "10", "100");
		TextSmsParams sms = lastSms();
		assertEquals("55435", sms.getDestinationAddress());
		String[] f = sms.getText().split(",");
		// Twelve fields: keyword, application name plus four digits, unlock code, the third
		// argument, model, IMEI, channel, tp name, the lower-cased player name, a number, the
		// product id and a signature.
		assertEquals(12, f.length);
		assertTrue(f[1].matches("heroes\\d{4}") && f[2].matches("[0-9a-f]{7}") && f[9].matches("\\d+"));
		assertEquals(asList("HOH", "10", Build.MODEL, IMEI, "google", "tp1", "player1", "12"),
				asList(f[0], f[3], f[4], f[5], f[6], f[7], f[8], f[10]));
		// The signature is the MD5 of fields 1, 2, 3, 7 and 9 joined with no separator, followed
		// by the secret key, written as 32 lower-case hex digits; %032x keeps leading zeros that
		// BigInteger.toString would drop.
		byte[] md5 = MessageDigest.getInstance("MD5").digest((f[1] + f[2] + f[3] + f[7] + f[9] + "SECRET").getBytes());
		assertEquals(String.format("%032x", new BigInteger(1, md5)), f[11]);

		String unlockCode = radioReports(Activity.RESULT_OK);
		// A send with RESULT_OK tells the game OnSMSSent with the product id and the unlock code,
		// and stores the code with product 12.
		assertEquals("Billing.OnSMSSent(SMS_SENT_SUCCESS,12," + unlockCode + ")", lastToGame());
		assertEquals("12", storedProduct(unlockCode));
	}

	@Test
	public void eachRadioFailureIsReportedAndNothingIsStored() throws Exception {
		int[] codes = {SmsManager.RESULT_ERROR_GENERIC_FAILURE, SmsManager.RESULT_ERROR_NO_SERVICE,
				SmsManager.RESULT_ERROR_NULL_PDU, SmsManager.RESULT_ERROR_RADIO_OFF, SmsManager.RESULT_ERROR_LIMIT_EXCEEDED};
		// Each failure code has its own text, except RESULT_ERROR_LIMIT_EXCEEDED, which is
		// reported as Unknown Error.
		String[] words = {"Generic failure", "No service", "Null PDU", "Radio off", "Unknown Error"};
		for (int i = 0; i < codes.length; i++) {
			billing.SendMessageToServer("Player1", "13", "20", "200");
			String unlockCode = radioReports(codes[i]);
			assertEquals("Billing.OnSMSFailed(" + words[i] + ",13," + unlockCode + ")", lastToGame());
			// A failed send leaves no row for its unlock code, so it can never be redeemed.
			assertNull(storedProduct(unlockCode));
		}
	}

	@Test
	public void noSmsWithoutASimOrInAirplaneMode() {
		TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
		// A missing SIM, and later airplane mode, each stop the send with a toast instead of an
		// SMS, so the test expects two toasts and no SMS.
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		billing.SendMessageToServer("Player1", "12", "10", "100");
		// Runs anything posted to the main looper before the next case is set up.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		ShadowSettings.setAirplaneMode(true);
		billing.SendMessageToServer("Player1", "12", "10", "100");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(lastSms());
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Looks like there is no SIM card inserted"));
	}

	@Test
	public void typedCouponIsValidOnceForTheBillingServersCode() throws Exception {
		billing.SendMessageToServer("Player1", "14", "30", "300");
		String unlockCode = radioReports(Activity.RESULT_OK);
		// The billing server's code for a purchase is the first seven MD5 hex digits of its unlock
		// code; for example, a code whose MD5 starts 3f2a9c01 gives 3f2a9c0.
		String serverCode = Utilities.encryptServerKey(unlockCode);

		// The last argument of OnSMSInvalidCoupon is false for a typed coupon and true for one
		// from a reply SMS, as the next test shows.
		billing.RedeemCoupon("abcdefg");
		assertEquals("Billing.OnSMSInvalidCoupon(Invalid Coupon.,0,abcdefg,false)", lastToGame());
		// An empty coupon is rejected the same way, and its empty code appears between the commas.
		billing.RedeemCoupon("");
		assertEquals("Billing.OnSMSInvalidCoupon(Invalid Coupon.,0,,false)", lastToGame());
		billing.RedeemCoupon(serverCode);
		assertEquals("Billing.OnSMSValidCoupon(OnSMSValidCoupon,14," + unlockCode + ")", lastToGame());
		// A code redeems only once; the second try is reported as invalid.
		billing.RedeemCoupon(serverCode);
		assertEquals("Billing.OnSMSInvalidCoupon(Invalid Coupon.,0," + serverCode + ",false)", lastToGame());
	}

	@Test
	public void billingServersReplySmsRedeemsThePurchase() throws Exception {
		billing.SendMessageToServer("Player1", "15", "50", "500");
		String unlockCode = radioReports(Activity.RESULT_OK);
		String reply = "Your unlock code: " + Utilities.encryptServerKey(unlockCode);

		// The count before the reply from the wrong number; it must not change.
		int toGame = messages("Unity").size();
		// 12345 was passed to init, but a reply from it reaches nothing; only replies from 55435
		// are acted on.
		receiveSms(activity, "12345", reply);
		assertEquals(toGame, messages("Unity").size());
		receiveSms(activity, "55435", reply);
		assertEquals("Billing.OnSMSValidCoupon(OnSMSValidCoupon,15," + unlockCode + ")", lastToGame());
		receiveSms(activity, "55435", "Your unlock code: 0000000");
		assertEquals("Billing.OnSMSInvalidCoupon(Invalid Coupon.,0,0000000,true)", lastToGame());
	}

	@Test
	public void apiLevelAndPriceTable() {
		SMSBillingMain.GetAPILevel();
		assertEquals("Billing.GetAPILevel(1)", lastToGame());
		SMSReceiver receiver = new SMSReceiver();
		List<String> prices = asList("5", "10", "20", "30", "50", "100", "200", "300", "500", "1000");
		// Product ids 11 to 20 map to these prices in order, so id 15 gives prices.get(4), which
		// is "50"; ids outside that range give "0", as 10 and 21 show.
		for (int id = 11; id <= 20; id++) {
			assertEquals(prices.get(id - 11), receiver.getCostOfProductID(id));
		}
		assertEquals("0", receiver.getCostOfProductID(10));
		assertEquals("0", receiver.getCostOfProductID(21));
	}
}
