/*
 * Checks an unlock code against stored transactions. The code is first transformed by
 * Utilities.encryptDecryptedKeyFromServer, and the result is looked up in the database. A matching
 * record is deleted, so each stored code can be redeemed only once. Every outcome is reported
 * through SMSBillingMain's static Unity callbacks, and a toast is shown on the UI thread whenever
 * a stored record is found.
 */
package com.pririvan.smsbilling;

import android.content.Context;
import android.widget.Toast;

public class SMSCodeParser extends SMSReceiver {
	
	/**
	 * Reassigned on each ParseSMS call and closed on each of the three paths that finish without
	 * an exception.
	 */
	DBAdapter db;

	/**
	 * isAutomatic affects only the OnSMSInvalidCoupon message. A valid coupon is reported the same
	 * way whether it was typed in or read from an SMS.
	 */
	public void ParseSMS(Context context, String unlockCode, boolean isAutomatic) {
		db = new DBAdapter(SMSBillingMain.GetInstance().getActivity());
		db.open();

		String decryptedKey;
		String _unlockCodeFromDB;
		String productId;
		String outMessage = "Invalid Coupon. Please try again.";
		Utilities.Log("UnlockCode : " + unlockCode);
		
		decryptedKey = Utilities.encryptDecryptedKeyFromServer(unlockCode);
		
		if(decryptedKey != null)
		{
			Utilities.Log("Temp encryptDecryptedKeyFromServer : " + decryptedKey);
			// get Unlock Code and ProductID From DB
			_unlockCodeFromDB = db.getUnlockCode(decryptedKey);
			if (_unlockCodeFromDB != null) {
				
				productId = db.getProductID(_unlockCodeFromDB);

				// Deletion uses the lowercased code. Only a successful delete reports
				// OnSMSValidCoupon, so a coupon whose delete fails is reported as invalid even
				// though it was found.
				if (db.deleteParticularTransaction(_unlockCodeFromDB.toLowerCase())) {
					Utilities.Log("======================================== Record Deleted Successfully ");
					Utilities.Log("UnlockCode From DB : "+_unlockCodeFromDB.toLowerCase());
					Utilities.Log("productId : "+productId);
					Utilities.Log("======================================== END Record Deleted Successfully ");
					
					SMSBillingMain.GetInstance().getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									SMSBillingMain.GetInstance().getActivity()
											.getApplicationContext(),
									"Coupon Valid.",
									Toast.LENGTH_LONG).show();
						}
					});

					SMSBillingMain.OnSMSValidCoupon(productId, _unlockCodeFromDB);
				}
				else {
					Utilities.Log("======================================== Failed to delete record ");
					SMSBillingMain.GetInstance().getActivity()
							.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											SMSBillingMain.GetInstance().getActivity()
													.getApplicationContext(),
											"Coupon Invalid.",
											Toast.LENGTH_LONG).show();
								}
							});
					
					SMSBillingMain.OnSMSInvalidCoupon(outMessage, productId, _unlockCodeFromDB, isAutomatic);
				}
				
				db.close();
			}
			else {
				// No stored transaction matched the transformed key. The game gets product id "0"
				// and a null code, for example "Invalid Coupon.,0,null,true".
				Utilities.Log("============================== Invalid Coupon: " + isAutomatic);
				SMSBillingMain.OnSMSInvalidCoupon("Invalid Coupon.", "0", _unlockCodeFromDB, isAutomatic);
				db.close();
			}
		}
		else
		{
			Utilities.Log("============================== Invalid Coupon Enter: " + isAutomatic);
			// When the transform returns null, the code as entered is sent back with product id
			// "0".
			SMSBillingMain.OnSMSInvalidCoupon("Invalid Coupon.", "0", unlockCode, isAutomatic);
			db.close();
		}
	}
}
