/*
 * Routes notification taps by the int extra "NotiNumber": 1 opens the dial pad, 2 settings and 3
 * call management. Any other value, including a missing extra read as 0, starts nothing, and this
 * activity itself stays open showing its layout.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;

public class NotificationClickHandler extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.notification_layout);
		super.onCreate(savedInstanceState);
		
		int number = this.getIntent().getIntExtra("NotiNumber", 0);
		
		Log.d("PendingInent number", number+"");
		
		switch(number){
		case 1:
			Intent i = new Intent(this, DialPadActivity.class);
			startActivity(i);
			break;
		case 2:
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		case 3: 
			Intent i3 = new Intent(this, CallMgntPresenceMgntActivity.class);
			startActivity(i3);
			break;
		default : 
			break;
		}
	}
	
}
