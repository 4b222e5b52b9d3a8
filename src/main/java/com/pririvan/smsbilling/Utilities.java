package com.pririvan.smsbilling;

import java.util.Random;

public final class Utilities {
	private static final String TAG = "SMSBilling";
	private static final String LETTERS_AND_DIGITS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final Random random = new Random();

	// writes only when init was given debugRquest "true"
	public static void Log(String message) {
		if ("true".equalsIgnoreCase(SMSBillingConstants.debugRquest)) {
			android.util.Log.d(TAG, message);
		}
	}

	public static String generateRandomString(int length) {
		return randomOf(LETTERS_AND_DIGITS, length);
	}

	public static String generateRandomNumber(int length) {
		return randomOf("0123456789", length);
	}

	private static String randomOf(String characters, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(characters.charAt(random.nextInt(characters.length())));
		}
		return sb.toString();
	}

	public static String generateTransactionID() {
		return System.currentTimeMillis() + generateRandomNumber(4);
	}

	// the 7-character unlock code of a key: the first seven hex digits of its MD5
	public static String encryptServerKey(String key) {
		return new SMSSender().MD5(key).substring(0, 7);
	}

	// the stored unlock code whose encrypted form is the code from the billing server, or null
	public static String encryptDecryptedKeyFromServer(String code) {
		DBAdapter db = new DBAdapter(SMSBillingMain.GetInstance().getActivity());
		db.open();
		String unlockCode = db.checkUnlockCode(code);
		db.close();
		return unlockCode;
	}
}
