/*
 * Builds and sends a billing text message for one purchase. sendMessage stores the lowercased
 * purchase details, a new unlock code and a transaction ID in static fields of
 * SMSBillingConstants, where other code can read them. It then builds a content ID and signs the
 * message with an MD5 hash over those values plus a secret key. The comma-separated text goes to
 * the configured number through the default SmsManager, and any failure is logged rather than
 * thrown.
 */
package com.pririvan.smsbilling;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SMSSender extends SMSBillingMain
{
 	/**
 	 * Returns the digest as 32 lowercase hex characters, or null if the platform has no MD5
 	 * provider; the input is encoded with the platform default charset.
 	 */
 	public String MD5(String toBeConverted)
    {
          
          try
          {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] bytesOfMessage = toBeConverted.getBytes();
                byte[] thedigest = md.digest(bytesOfMessage);
                
                StringBuffer hexItems = new StringBuffer();
                
                for(int i = 0; i < thedigest.length; i++)
                hexItems.append(Integer.toHexString(thedigest[i] & 0xff | 0x100).substring(1, 3));
				
				return hexItems.toString();
          }
          
          catch (NoSuchAlgorithmException nsae)
          {
        	  nsae.printStackTrace();
          }
          
          return null;
    }
	
    public void sendMessage(String userID, String productID, String cost, String redeemValue)
    {
    	String SENT = "SMS_SENT";
    	String DELIVERED = "SMS_DELIVERED";
    	
    	try
    	{
    		String SMSText;
    		
        	// These values stay in shared static fields after this call, so later reads see the
        	// most recent purchase.
        	SMSBillingConstants.unlockCode                    = Utilities.encryptServerKey(Utilities.generateRandomString(6).toLowerCase());
        	SMSBillingConstants.userID  						= userID.toLowerCase();
        	SMSBillingConstants.productId                     = productID.toLowerCase();
        	SMSBillingConstants.cost                          = cost.toLowerCase();
        	SMSBillingConstants.redeemValue                   = redeemValue.toLowerCase();
        	SMSBillingConstants.transactionID                 = Utilities.generateTransactionID();
        	
            Utilities.Log("=============================================== SEND MESSAGE\n");
            
            Utilities.Log("unlockCode: " + SMSBillingConstants.unlockCode);
            Utilities.Log("userID: " + SMSBillingConstants.userID);
            Utilities.Log("productId: " + SMSBillingConstants.productId);
            Utilities.Log("cost: " + SMSBillingConstants.cost);
            Utilities.Log("redeemValue: " + SMSBillingConstants.redeemValue);
            Utilities.Log("transactionID: " + SMSBillingConstants.transactionID);
            
            Utilities.Log("=============================================== END SEND MESSAGE\n");
            
        	// generating content id
        	String contentId = SMSBillingConstants.applicationName + Utilities.generateRandomNumber(4);
        	
        	// generating key
        	String keyforMD5 = "";
        	
        	// The key uses cost exactly as the caller passed it, the same value placed in the
        	// text, not the lowercased copy.
        	keyforMD5 = contentId + SMSBillingConstants.unlockCode + cost + 
        	  	        SMSBillingConstants.tpName + SMSBillingConstants.transactionID + 
        	  	        SMSBillingConstants.secretKey;
        	
        	// key to be sent
        	String hashKey = MD5(keyforMD5);
        	
        	// The field order here is the wire format, with the hash always last.
        	SMSText = SMSBillingConstants.keyword + "," + contentId + "," + 
                      SMSBillingConstants.unlockCode + "," + cost + "," +
                      SMSBillingConstants.deviceModel + "," + SMSBillingConstants.imeiNumber + "," +
                      SMSBillingConstants.channel + "," + SMSBillingConstants.tpName + "," +
                      SMSBillingConstants.userID + "," + SMSBillingConstants.transactionID + "," +
                      SMSBillingConstants.productId + "," + hashKey;
            
            Utilities.Log(SMSText);

            SmsManager smsManager = SmsManager.getDefault();

            // A null service centre address makes the default one be used; both broadcasts use
            // request code 0 and no flags.
            smsManager.sendTextMessage(SMSBillingConstants.phoneNumber, null, SMSText,
                    PendingIntent.getBroadcast(getActivity(), 0, new Intent(SENT), 0),
                    PendingIntent.getBroadcast(getActivity(), 0, new Intent(DELIVERED), 0));
            
            Utilities.Log("SMS SENT SUCCESSFULLY");
    	}
    	
    	catch(Exception e)
    	{
    		// Any exception above lands here, including a null argument reaching toLowerCase, and
    		// the caller gets no signal.
    		Utilities.Log("FAILED TO SENT SMS");
    		
    		e.printStackTrace();
    	}
    }
}
