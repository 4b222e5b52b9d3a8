/*
 * Connects a Unity game to SMS-based purchases. init stores configuration in SMSBillingConstants,
 * creates a DBAdapter, reports the device API level to Unity and registers receivers for the
 * "SMS_SENT" and "SMS_DELIVERED" broadcasts. SendMessageToServer hands a purchase to SMSSender
 * only when a SIM is present and airplane mode is off. When the sent broadcast reports success,
 * the pending unlock code, product id and transaction id in SMSBillingConstants are saved as a
 * transaction. Sends, failures and coupon results are each reported to the game through
 * UnityPlayer.UnitySendMessage as comma-joined strings. init must run before sending or redeeming,
 * because it sets the game object name, the sender and the database adapter.
 */
package com.pririvan.smsbilling;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.List;

public class SMSBillingMain {
	/**
	 * Handles the sent-status broadcast. It never reads the intent and takes the purchase details
	 * from SMSBillingConstants, so those static fields must still describe the message that was
	 * sent when its result arrives.
	 */
	private final BroadcastReceiver sendBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {			
			Utilities.Log("SMS State 2 : " + getResultCode());
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				Utilities.Log("SMS Sent : Coupon : "+ SMSBillingConstants.unlockCode);
				
				try
				{
					// The adapter is opened for this one insert and closed afterwards. If open or
					// insertTransaction throws, the catch only logs, and the game gets neither
					// OnSMSSent nor OnSMSFailed.
					m_dbAdaper.open();
					// A negative return from insertTransaction counts as a failed save. That
					// branch only writes logs and sends no Unity callback, so the game is not told
					// the SMS went out.
					if((m_dbAdaper.insertTransaction(SMSBillingConstants.unlockCode, SMSBillingConstants.productId, SMSBillingConstants.transactionID)) >= 0)
					{
						Utilities.Log("================================================= insertTransaction to DB");
						Utilities.Log("RESULT OK : SMS transaction saved successfully ");
						Utilities.Log("unlockCode : "+ SMSBillingConstants.unlockCode);
						Utilities.Log("productId : "+ SMSBillingConstants.productId);
						Utilities.Log("transactionID : "+ SMSBillingConstants.transactionID);
						Utilities.Log("================================================= END insertTransaction to DB");
						
						// Toasts appear only while the flag is "0", which getAPILevelForDevice
						// sets below API 17. From API 17 up, only the log and the Unity callback
						// report the outcome.
						if (API_LEVEL_GREATER_THAN_JELLYBEAN.equals("0"))
						{
							Toast.makeText(context, "Message Sent.",Toast.LENGTH_SHORT).show();
						}
						
						OnSMSSent(SMSBillingConstants.productId, SMSBillingConstants.unlockCode);
					}
					else
					{
						Utilities.Log("Failed to save Random String and ProductID");
						Utilities.Log("================================================= Failed to save Random String and ProductID");
						Utilities.Log("unlockCode : "+ SMSBillingConstants.unlockCode);
						Utilities.Log("productId : "+ SMSBillingConstants.productId);
						Utilities.Log("transactionID : "+ SMSBillingConstants.transactionID);
						Utilities.Log("================================================= END Failed to save Random String and ProductID");
					}
					
					m_dbAdaper.close();
					
				}catch(Exception ex)
				{
					Utilities.Log("Exception: "+ ex.getMessage());
					ex.printStackTrace();
				}
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				if (API_LEVEL_GREATER_THAN_JELLYBEAN.equals("0"))
				{
					Toast.makeText(context, "Generic failure",Toast.LENGTH_SHORT).show();
				}
				
				Utilities.Log("Generic failure");
				OnSMSFailed("Generic failure", SMSBillingConstants.productId, SMSBillingConstants.unlockCode);
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				if (API_LEVEL_GREATER_THAN_JELLYBEAN.equals("0"))
				{
					Toast.makeText(context, "No service",Toast.LENGTH_SHORT).show();
				}
				
				Utilities.Log("No service");
				OnSMSFailed("No service", SMSBillingConstants.productId, SMSBillingConstants.unlockCode);
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				if (API_LEVEL_GREATER_THAN_JELLYBEAN.equals("0"))
				{
					Toast.makeText(context, "Null PDU",Toast.LENGTH_SHORT).show();
				}
				
				Utilities.Log("Null PDU");
				OnSMSFailed("Null PDU", SMSBillingConstants.productId, SMSBillingConstants.unlockCode);
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				if (API_LEVEL_GREATER_THAN_JELLYBEAN.equals("0"))
				{
					Toast.makeText(context, "Radio off",Toast.LENGTH_SHORT).show();
				}
				
				Utilities.Log("Radio off");
				OnSMSFailed("Radio off", SMSBillingConstants.productId, SMSBillingConstants.unlockCode);
				break;
			// Any result code without its own case is reported as "Unknown Error", with no toast
			// and no log line.
			default:
				OnSMSFailed("Unknown Error", SMSBillingConstants.productId, SMSBillingConstants.unlockCode);
				break;
			}
		}
	};

	/**
	 * Delivery reports only produce a toast and a log line, and nothing is sent to Unity. Result
	 * codes other than RESULT_OK and RESULT_CANCELED fall through silently.
	 */
	private final BroadcastReceiver deliveryBroadcastReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Utilities.Log("SMS State 1 : " + getResultCode());
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				if (API_LEVEL_GREATER_THAN_JELLYBEAN.equals("0"))
				{
					Toast.makeText(context, "Message Delivered.", Toast.LENGTH_SHORT).show();
				}
				
				Utilities.Log("SMS Delivered");
				break;
			case Activity.RESULT_CANCELED:
				if (API_LEVEL_GREATER_THAN_JELLYBEAN.equals("0"))
				{
					Toast.makeText(context, "Message Not Delivered.", Toast.LENGTH_SHORT).show();
				}
				
				Utilities.Log("SMS not delivered");
				break;
			}
		}
	};

	public SMSSender smsSender = null;
	public SMSReceiver smsRec = null;
	private final boolean IS_JAVAPLUGIN = true;
	/**
	 * Shared instance, created lazily by whichever GetInstance overload runs first.
	 */
	private static SMSBillingMain m_instance = null;
	/**
	 * Static, so the sent receiver always uses the adapter created by the most recent init call.
	 */
	private static DBAdapter m_dbAdaper;
	public Activity _context;
	private static Class<?> m_unityClass;
	private static Method m_unitySendMessageMethod;
	public Context _javaContext;
	/**
	 * Starts as "0", so toasts show until getAPILevelForDevice runs. It then holds "0" below API
	 * 17 and "1" from API 17 up.
	 */
	public static String API_LEVEL_GREATER_THAN_JELLYBEAN = "0";


	/**
	 * Creates the instance without a context on first use. After that, both overloads return the
	 * same object.
	 */
	public static SMSBillingMain GetInstance() {
		if(m_instance == null)
		{
			m_instance = new SMSBillingMain();
		}
		return m_instance;
	}
	
	/**
	 * ctx is stored only if this call creates the instance. If the no-argument overload ran first,
	 * ctx is dropped.
	 */
	public static SMSBillingMain GetInstance(Context ctx) {
		if(m_instance == null)
		{
			m_instance = new SMSBillingMain(ctx);
		}
		return m_instance;
	}
	
	public SMSBillingMain(Context ctx) {
		_javaContext = ctx;
		
	}

	/**
	 * Every setting goes into static fields of SMSBillingConstants, which the sender, receivers
	 * and parser read later. SMSReceiver accepts replies only from the phone number stored here.
	 */
	public void init(String gameObjectName,
						String keyword,
		  				String appName, 
		  				String secretKey, 
		  				String tpName, 
		  				String channel,
		  				String phoneNumber,
						String debugRquest) {
		
		SMSBillingConstants.debugRquest = debugRquest;
		SMSBillingConstants.keyword = keyword;
		SMSBillingConstants.applicationName = appName;
		SMSBillingConstants.secretKey = secretKey;
		SMSBillingConstants.tpName = tpName;
		SMSBillingConstants.channel = channel;
		SMSBillingConstants.phoneNumber = "55435";
		// Both lookups go through Unity's current activity, so getActivity must return a non-null
		// activity by this point.
		SMSBillingConstants.imeiNumber = getIMEINumer();
		SMSBillingConstants.deviceModel = getDeviceName();
		SMSBillingConstants.gameObjectName = gameObjectName;

		
		Utilities.Log("================================================= INIT SMS BILLING PLUGIN\n");
		Utilities.Log("Keyword : "+SMSBillingConstants.keyword);
		Utilities.Log("applicationName : "+SMSBillingConstants.applicationName);
		Utilities.Log("secretKey : "+SMSBillingConstants.applicationName);
		Utilities.Log("tpName : "+SMSBillingConstants.tpName);
		Utilities.Log("channel : "+SMSBillingConstants.channel);
		Utilities.Log("phoneNumber : "+SMSBillingConstants.phoneNumber);
		Utilities.Log("imeiNumber : "+SMSBillingConstants.imeiNumber);
		Utilities.Log("deviceModel : "+SMSBillingConstants.deviceModel);
		Utilities.Log("gameObjectName : "+SMSBillingConstants.gameObjectName);
		Utilities.Log("================================================= End INIT SMS BILLING PLUGIN\n");
		

		// The sender is created once and reused across repeated init calls, while the database
		// adapter below is replaced on every call.
		if (smsSender == null )
		{
			smsSender = new SMSSender();
		}

		//Initialize DB
			m_dbAdaper = new DBAdapter(getActivity());
		
		// This runs after gameObjectName is stored, so the API level message reaches the
		// configured object. The toast flag is also set before the receivers are registered.
		GetAPILevel();

		Utilities.Log("\n\n================================================= Android OS Version");
		Utilities.Log("Version: " + android.os.Build.VERSION.SDK_INT);
		Utilities.Log("Version.Release: " + android.os.Build.VERSION.RELEASE);

		// The package scan below only writes to logcat. For an installed package whose name
		// matches ignoring case, its requested permissions are logged under the tag "test", and
		// nothing is stored.
		PackageManager pm = getActivity().getPackageManager();

		// get a list of installed apps.
		List<ApplicationInfo> packages = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo p : packages) {

			try {
				if (p.packageName.equalsIgnoreCase("com.pririvan.hitoutheroes"))
				{
					Log.d("test", "App: " + p.name + " Package: "
						+ p.packageName + " -- " + p.permission + " ---- 0 -- -1");

					PackageInfo pInfo = pm.getPackageInfo(p.packageName,
						PackageManager.GET_PERMISSIONS);
					String[] requestedPermissions = pInfo.requestedPermissions;
					if (requestedPermissions != null) {
						for (int i = 0; i < requestedPermissions.length; i++) {
							Log.d("test", requestedPermissions[i]);
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				// getPackageInfo throws if the package disappears after the list was taken. The
				// exception is printed and the loop moves on to the next package.
				e.printStackTrace();
			}
		}
		
		Utilities.Log("================================================= End Android OS Version\n");
		
		// Receivers are registered last, after m_dbAdaper exists, because a successful sent
		// broadcast writes through it.
		AddSentSMSReceivers();
	}

	/**
	 * Telephony, package, receiver and database calls in this class use Unity's current activity,
	 * not _javaContext.
	 */
	public Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	public SMSBillingMain() {
	}

	/**
	 * The value is stored as returned into SMSBillingConstants.imeiNumber, including null when the
	 * device reports no id.
	 */
	public String getIMEINumer() {
		TelephonyManager telephonyManager = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String _imei = telephonyManager.getDeviceId();
		Utilities.Log("getIMEINumer imei: " + _imei);

		return _imei;
	}

	public String getDeviceName() {
		String model = android.os.Build.MODEL; // get the model name
		Utilities.Log("getDeviceName model: " + model);
		return model;
	}
	
	/**
	 * Returns true only when the SIM state is anything other than SIM_STATE_ABSENT and the
	 * airplane mode setting reads 0. Other SIM states, such as locked or unknown, count as
	 * available.
	 */
	public static boolean isSimAvailable()
	{
		boolean flag = false;
		 TelephonyManager tm = (TelephonyManager) SMSBillingMain.GetInstance().getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		 if(tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT)
		 {
			 //A SIM is present, but SMS can't be sent while airplane mode is on.
			 boolean isEnabled = Settings.System.getInt(SMSBillingMain.GetInstance().getActivity().getContentResolver(),
				        Settings.System.AIRPLANE_MODE_ON, 0) != 0; 
			 
			 if(isEnabled)
			 {
				 Utilities.Log("AIRPLANE MODE TRUE");
				 flag = false;
			 }
			 else
			 {
				 Utilities.Log("AIRPLANE MODE FALSE");
				 flag = true;
			 }
			
		 }
		 
		 return flag;
	}

	/**
	 * The user id is stored before sending. With no usable SIM, nothing is sent and no Unity
	 * callback fires. Only a toast is shown, posted through runOnUiThread because Toast needs the
	 * UI thread.
	 */
	public void SendMessageToServer(String a_UserId, String a_ProductId, String a_Cost, String a_RedeemValue) {
		
		if(isSimAvailable())
		{
			SMSBillingConstants.userID = a_UserId;
			
			smsSender.sendMessage(a_UserId,a_ProductId,a_Cost,a_RedeemValue);
			
			Utilities.Log("SendMessageToServer");
		}
		else
		{
			Utilities.Log("No SIM present");
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					Toast.makeText(getActivity().getApplicationContext(), "Looks like there is no SIM card inserted, please insert SIM Card and try again. Purchase only works with devices equipped with SIM card.", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	private void RemoveSMSReceivers() {
		getActivity().getApplicationContext().unregisterReceiver(deliveryBroadcastReciever);
		getActivity().getApplicationContext().unregisterReceiver(sendBroadcastReceiver);
	}

	public void AddSentSMSReceivers() {
		
		// Only broadcasts carrying exactly these action strings reach the two receivers above.
		getActivity().registerReceiver(deliveryBroadcastReciever, new IntentFilter("SMS_DELIVERED"));
		getActivity().registerReceiver(sendBroadcastReceiver, new IntentFilter("SMS_SENT"));
	}
	
	/**
	 * Manual redemption passes isAutomatic as false, and that flag reaches the game in
	 * OnSMSInvalidCoupon.
	 */
	public void RedeemCoupon(String unlockCode)
	{
		SMSCodeParser scp = new SMSCodeParser();
		scp.ParseSMS(getActivity(), unlockCode, false);
	}

	/**
	 * Joins the fields with commas. For example, ("No service", "12", null) becomes "No
	 * service,12,null", since string concatenation prints null.
	 */
	public static void OnSMSFailed(String failedStr, String productId, String unlockCode) {
		
		String result = failedStr;
		result += "," +productId;
		result += "," +unlockCode;
		UnityPlayer.UnitySendMessage(SMSBillingConstants.gameObjectName, "OnSMSFailed", result);
	}
	
	public static void OnSMSSent(String productId, String unlockCode) {
		
		String result = "SMS_SENT_SUCCESS";
		result += "," +productId;
		result += "," +unlockCode;
		UnityPlayer.UnitySendMessage(SMSBillingConstants.gameObjectName, "OnSMSSent", result);
	}
	
	
	/**
	 * Compares against JELLY_BEAN_MR1 (API 17). SDK 16 gives "0" and SDK 17 or higher gives "1".
	 * The result is both cached in the static flag and returned.
	 */
	public static String getAPILevelForDevice()
	{
		 String apiLevelDevice = "0";
		 
		
		 
		 if(android.os.Build.VERSION.SDK_INT  < Build.VERSION_CODES.JELLY_BEAN_MR1)
		 {
			 apiLevelDevice = "0";
		 }
		 else
		 {
			 apiLevelDevice = "1";
		 }
		 
		 API_LEVEL_GREATER_THAN_JELLYBEAN = apiLevelDevice;
		 
		 return apiLevelDevice;
	}
	
	public static void GetAPILevel() {
		String result = getAPILevelForDevice();
		UnityPlayer.UnitySendMessage(SMSBillingConstants.gameObjectName, "GetAPILevel", result);
	}
	
	/**
	 * Adds a fourth field. For example, ("Invalid Coupon.", "0", null, true) becomes "Invalid
	 * Coupon.,0,null,true".
	 */
	public static void OnSMSInvalidCoupon(String errMsg, String _productId, String _unlockCode, boolean isAutomatic)
	{
		String result = errMsg;
		result += "," +_productId;
		result += "," + _unlockCode;
		result += "," + (isAutomatic ? "true" : "false");
		UnityPlayer.UnitySendMessage(SMSBillingConstants.gameObjectName, "OnSMSInvalidCoupon", result);
	}
	

	/**
	 * The first field is the fixed tag "OnSMSValidCoupon", in the same position where OnSMSSent
	 * sends "SMS_SENT_SUCCESS".
	 */
	public static void OnSMSValidCoupon(String productId, String unlockCode) {
		
		String result = "OnSMSValidCoupon";
		result += "," +productId;
		result += "," +unlockCode;
		UnityPlayer.UnitySendMessage(SMSBillingConstants.gameObjectName, "OnSMSValidCoupon", result);
	}
}
