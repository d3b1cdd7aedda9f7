/*
 * Reacts to incoming SMS broadcasts while the "aan_uit" preference is on. Each message's sender
 * address is looked up in the contacts, and a phrase is built from the contact name plus the
 * chosen before or after text, or from a default text for unknown senders. The phrase goes to
 * TextToSpeechService as a start-command extra. No state is kept between broadcasts.
 */
package be.tc.smsvn.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.util.Log;

public class SMSReceived extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		//SharedPreferences
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		//Alleen als de app aan staat
		boolean aan = sharedPreferences.getBoolean("aan_uit", false);
	
		// "aan_uit" defaults to false, so nothing is spoken until the user switches it on.
		if (aan)
		 {
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
			 {	
				SmsMessage[] messages = getMessagesFromIntent(intent);
				for (SmsMessage message : messages)
				 {
					String wie = message.getOriginatingAddress();
					
					//Naam van de afzender opzoeken in de contacten
					
					String contact = getContactName(context, wie);
					// With keuze "1", messageBeforePref "SMS from" and contact "Mum" give "SMS
					// from Mum". Keuze "2" puts the name first. Any other value leaves tospeak
					// null.
					String tospeak = null;  //wat er nu terug voorgelezen gaat worden
					if (contact != null)
					 {
						String keuze = sharedPreferences.getString("keuze", "1");
						if (keuze.equals("1"))
						 {
							String messageToSpeak = sharedPreferences.getString("messageBeforePref", "");
							tospeak = messageToSpeak + " " + contact;
						 }
						else
						 {
							if (keuze.equals("2"))
							 {
								String messageToSpeak = sharedPreferences.getString("messageAfterPref", "");
								tospeak = contact + " " + messageToSpeak;
							 }
						 }
					 }
					else
					 {
						// Unknown senders get only the default text; the number itself is never
						// spoken.
						tospeak = sharedPreferences.getString("defaultMessagePref", "");
					 }
					
					// One service start is made per SmsMessage, so every PDU in the broadcast gets
					// its own start request.
					Intent in = new Intent(context, TextToSpeechService.class);
					in.putExtra("be.tc.smsvn.listener.tospeak", tospeak);
					context.startService(in);
				 }
			 } 
		 }
	}

	/**
	 * Builds one SmsMessage per entry of the "pdus" extra, in order. On any exception it logs and
	 * returns the array as far as it got, or null if the failure came before allocation.
	 */
	private SmsMessage[] getMessagesFromIntent(android.content.Intent intent) 
	 { 
      SmsMessage[] receivedSMS = null;
      Bundle bdl = intent.getExtras(); 
       try{ 
               Object pdus[] = (Object[]) bdl.get("pdus");
               receivedSMS = new SmsMessage[pdus.length];
               for(int n=0; n < pdus.length; n++)
            	{ 
                       receivedSMS[n] = SmsMessage.createFromPdu((byte[]) pdus[n]);
            	} 
       }
       catch(Exception e){ 
              Log.e("GetMessages", "fail", e); 
       }
       return receivedSMS;
	 }
	
	/**
	 * Appends the encoded address to PhoneLookup's filter URI so the contacts provider matches the
	 * number. Returns the first row's display name, or null when the cursor is null or empty, and
	 * closes the cursor before returning.
	 */
	public String getContactName(Context context, String fromAddress) 
	 {
	    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, 
	                          Uri.encode(fromAddress));
	    Cursor cursor = context.getContentResolver().query(uri, 
	            new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
	    if (cursor == null) {
	        return null;
	    }
	    String contactName = null;
	    if(cursor.moveToFirst()) {
	        contactName = cursor.getString(0);
	    }
	    cursor.close();
	    return contactName;
	 }
}
