/*
 * Holds process-wide mutable strings for an SMS billing flow, such as the keyword, unlock code,
 * transaction id and device details; each is null until some code assigns it.
 */
package com.pririvan.smsbilling;

public final class SMSBillingConstants {
	public static String keyword;
	public static String unlockCode;
	public static String transactionID;
	public static String tpName;
	public static String channel;
	public static String phoneNumber;
	public static String imeiNumber;
	public static String deviceModel;
	public static String applicationName;
	public static String redeemValue;
	public static String productId;
	public static String userID;
	public static String cost;
	public static String secretKey;
	public static String debugRquest;
	public static String gameObjectName;
}
