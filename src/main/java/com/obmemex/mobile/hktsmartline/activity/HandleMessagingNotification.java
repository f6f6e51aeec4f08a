/*
 * Sets StartupActivity.fromNoti to "FAXIN", brings StartupActivity forward and closes itself.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class HandleMessagingNotification extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        
	    StartupActivity.fromNoti = "FAXIN";
	    if(!Constants.release) Log.d("On-the-go", "HandleNotification oncreate: " + StartupActivity.fromNoti);
	    
	    Intent in = new Intent();
	    in.setClass(getApplicationContext(), StartupActivity.class);
	    // CLEAR_TOP together with SINGLE_TOP removes any activities above an existing
	    // StartupActivity. The intent then goes to that instance instead of creating a new one.
	    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(in);
        finish();
	} // End of onCreate()

} // End of Class HandleMessagingNotification
