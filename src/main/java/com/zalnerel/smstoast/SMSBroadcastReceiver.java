/*
 * Handles incoming SMS broadcasts by rebuilding the message text from the PDUs in the intent
 * extras and looking up the sender's display name in contacts. When the "toast" preference is on,
 * it shows a styled SuperToast with the sender and the text. Preferences stored as numeric strings
 * choose the animation, duration, background, text size and position. An exception thrown during
 * lookup or display is shown as a plain short Toast instead.
 */
package com.zalnerel.smstoast;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.view.Gravity;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.SuperToast.Animations;
import com.github.johnpersano.supertoasts.SuperToast.Background;

import java.io.File;

public class SMSBroadcastReceiver extends BroadcastReceiver {
	SharedPreferences sharedPrefs;
	private static final int RESULT_SETTINGS = 1;
	/**
	 * Assigned only when the "animation" preference is 0 to 3; for any other value the field keeps
	 * whatever it already holds.
	 */
	Animations animation;
	int duration;
	File ob;
	int var;
	@Override
	public void onReceive(Context context, Intent intent) {
	    Bundle bundle = intent.getExtras();        
	    SmsMessage[] msgs = null;
	    String str = "";        
	    // With no extras nothing is parsed and no toast is shown.
	    if (bundle != null)
		   {
		       //---retrieve the SMS message received---
		       Object[] pdus = (Object[]) bundle.get("pdus");
		       // The "pdus" extra holds one byte array per message part, so the array size equals
		       // the number of parts.
		       msgs = new SmsMessage[pdus.length];           
		       for (int i=0; i<msgs.length; i++){
		           msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
		           // Parts of a multipart message are appended in order; one toast shows them all.
		           str += msgs[i].getMessageBody();
		           // Tabs, newlines and carriage returns in the text gathered so far become
		           // spaces, so "Hi\nthere" turns into "Hi there" and only the line break in the
		           // toast layout splits the text.
		           str = str.replaceAll("[\\t\\n\\r]"," ");
		           // Lookup and display happen only on the last part, so a multipart message
		           // produces a single toast.
		           if (i < msgs.length - 1) continue;
		           // Shown as the name when no contact row matches.
		           String sender=" ";
		           try {            
			            // Drops the first three characters of the address, so "+15550100" becomes
			            // "5550100". An address shorter than three characters throws and ends in
			            // the error toast.
			            String number = msgs[i].getOriginatingAddress().substring(3);
			            String[] projection = new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME };
			            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			            ContentResolver cr = context.getContentResolver(); 
			            Cursor cursor = cr.query(uri, projection, null, null, null);
	
			            try {
			            	// Only the first matching contact's DISPLAY_NAME is used.
			            	if (cursor != null && cursor.getCount() > 0) {
				                cursor.moveToNext();
				                sender=cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
					        } 
			            } finally {
			                // Runs even if reading the row fails, so the cursor is closed on every
			                // path.
			                if (cursor != null) { 
			                    cursor.close(); 
			                }             
			            }
		           sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
					
		       if(sharedPrefs.getBoolean("toast", true))
		    	{
			    	  	// Each choice is stored as a string and parsed here; a non-numeric value
			    	  	// throws NumberFormatException, which is caught below.
			    	  	int value =Integer.parseInt( sharedPrefs.getString("animation","4"));
			    	  	SuperToast superToast = new SuperToast(context);
						if(value==0)
						{
							animation=Animations.FADE;
						}
						else
							if(value==1)
							{
								animation=Animations.FLYIN;
							}
							else
								if(value==2)
								{
									animation=Animations.POPUP;
								}
								else
									if(value==3)
									{
										animation=Animations.SCALE;
									}
						
				    		// 0, 1 and 2 map to short, medium and long; any other value, including
				    		// the default 4, leaves the library's duration.
				    		int duration= Integer.parseInt(sharedPrefs.getString("duration","4"));
							if(duration==0)
							{
								superToast.setDuration(SuperToast.Duration.SHORT);
							}
							else
								if(duration==1)
								{
									superToast.setDuration(SuperToast.Duration.MEDIUM);
								}
								else
									if(duration==2)
									{
										superToast.setDuration(SuperToast.Duration.LONG);
									}
	
							// Codes 0 to 6 run black, gray, green, blue, red, purple, orange, so
							// the default 4 gives red.
							int background= Integer.parseInt( sharedPrefs.getString("background","4"));   	  
							if(background==0)
							{
								superToast.setBackground(Background.BLACK);
							}
		    	  			else
		    	  				if(background==1)
		    	  				{
		    	  					superToast.setBackground(Background.GRAY);
		    	  				}
		    	  				else
		    	  					if(background==2)
					    	  		{
					    	  			superToast.setBackground(Background.GREEN);
					    	  		}
		    	  					else
					    	  			if(background==3)
					    	  			{
					    	  				superToast.setBackground(Background.BLUE);
					    	  			}
					    	  			else
							    	  		if(background==4)
					    	  				{
							    	  			superToast.setBackground(Background.RED);
					    	  				}
					    	  				else
					    	  					if(background==5)
					    	  					{
					    	  						superToast.setBackground(Background.PURPLE);
					    	  					}
					    	  					else
					    	  						if(background==6)
					    	  						{
					    	  							superToast.setBackground(Background.ORANGE);
					    	  						}
					    	  
					    	  // Any value other than 0 to 2, including the default 4, leaves the
					    	  // library's text size.
					    	  int textsize= Integer.parseInt( sharedPrefs.getString("textsize","4"));
					    	  if(textsize==0)
					    	  {
					    		  
					    		  superToast.setTextSize(SuperToast.TextSize.SMALL); 
					    	  }
					    	  else
					    		  if(textsize==1)
					    		  {
					    			  superToast.setTextSize(SuperToast.TextSize.MEDIUM); 
					    		  }
					    		  else	
					    			  if(textsize==2)
									  {
										  superToast.setTextSize(SuperToast.TextSize.LARGE);
									  }
					    	  
					    	   // Codes 0 to 2 place the toast at the top, center or bottom, each
					    	   // with an x offset of 3 and a y offset of 0.
					    	   int gravity= Integer.parseInt(sharedPrefs.getString("gravity","4"));
					    	   if(gravity==0)
				    			{
				    				superToast.setGravity(Gravity.TOP, 3,0);
				    			}
				    			else
				    				if(gravity==1)
				    				{
				    					superToast.setGravity(Gravity.CENTER, 3,0);
				    				}
				    				else
				    					if(gravity==2)
				    					{
				    						superToast.setGravity(Gravity.BOTTOM, 3,0);
				    					}
	
	
					    	   if(sharedPrefs.getBoolean("showimage", true))
								{
									superToast.setIcon(R.drawable.abc_low,SuperToast.IconPosition.LEFT);
								}
					    	  
					    	  // Sender "Ann" at 5550100 sending "Hi there" gives "Sender :
					    	  // Ann(5550100)" then "Message :Hi there" on the next line.
					    	  superToast.setText("Sender : "+sender+"("+number+")"+"\nMessage :"+str);
		    	  			  superToast.setAnimations(animation);
				    	      superToast.show();	
		    	}
			        } catch (Exception ex) {
			            // Reports the exception text in a short system toast instead of letting it
			            // escape onReceive.
			            Toast.makeText(context, "Error :"+ex, Toast.LENGTH_SHORT).show();
			        }	   
		       }         
	    } 
	}
}
