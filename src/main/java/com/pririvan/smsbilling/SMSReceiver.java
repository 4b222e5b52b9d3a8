/*
 * Receives SMS broadcasts and keeps only parts whose sender address equals
 * SMSBillingConstants.phoneNumber. From each matching body it takes the seven characters that
 * start two positions after the first colon, and passes them to SMSCodeParser as an automatic
 * redemption. getCostOfProductID maps product ids 11 to 20 to fixed costs.
 */
package com.pririvan.smsbilling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = null;

		String str = "";
		SMSCodeParser scp = new SMSCodeParser();
		Utilities.Log("============================== SMS Initial ");
		
		if (bundle != null) {
			// Each entry is one raw PDU, and each is parsed and checked separately, so a reply
			// split across parts is examined part by part.
			Object[] pdus = (Object[]) bundle.get("pdus");
			msgs = new SmsMessage[pdus.length];
			for (int i = 0; i < msgs.length; i++) {
				msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				
				if(msgs[i].getOriginatingAddress().equals(SMSBillingConstants.phoneNumber))
				{
					str += msgs[i].getOriginatingAddress();
					str += ":";
					str += msgs[i].getMessageBody();
					
					String serverResponse = msgs[i].getMessageBody();
					
					// Example: for the body "Code: AB12CD3", the colon is at 4, so index becomes 6
					// and substring(6, 13) gives "AB12CD3". If fewer than seven characters follow,
					// substring throws StringIndexOutOfBoundsException.
					int index = serverResponse.indexOf(":");
					
					if(index != -1)
					{
						// the 7-character unlock code follows ": "
						index = index + 2;
						
						String unlockCode = serverResponse.substring(index, index+7);
						
						Utilities.Log("============================== SMS Arrived ");
						Utilities.Log("Phone Number : " + msgs[i].getOriginatingAddress());
						Utilities.Log("Message Body : " + msgs[i].getMessageBody());
						Utilities.Log("unlockCode In SMS : " + unlockCode);
						scp.ParseSMS(context,unlockCode, true);
					}
				}
			}
			Utilities.Log("==============EXCEPTION!!! ================ SMS Arrived ");
			Utilities.Log("============================== SMS Arrived ");
		}
	}	
	
	/**
	 * Returns the cost as a string. For example, 13 gives "20", and any id outside 11 to 20 gives
	 * "0".
	 */
	public String getCostOfProductID(int prodID)
	{
		int cost = 0;
		
		switch(prodID)
		{
			case 11 :
				cost = 5;
				break;
				
			case 12 :
				cost = 10;
				break;
				
			case 13 :
				cost = 20;
				break;
				
			case 14 :
				cost = 30;
				break;
				
			case 15 :
				cost = 50;
				break;
				
			case 16 :
				cost = 100;
				break;
				
			case 17 :
				cost = 200;
				break;
				
			case 18 :
				cost = 300;
				break;
				
			case 19 : 
				cost = 500;
				break;
				
			case 20 : 
				cost = 1000;
				break;
				
			default:
				break;
				
		}
		
		return String.valueOf(cost);
		
	}

}
