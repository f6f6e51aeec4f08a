/*
 * Lets the user store an office Wi-Fi SSID and records whether the current network matches it.
 * Confirm saves the status and typed SSID, then compares them with the active Wi-Fi network; edit
 * clears the status. displayStatus maps the stored status onto which widgets are enabled, and runs
 * on resume and after each button.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class OfficeConnectActivity extends CustomActivity {
	
	DataManipulate dm = null;
	EditText ssid_editText;
	Button edit_btn, confirm_btn ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.office_connect);
		
		dm = new DataManipulate(OfficeConnectActivity.this);
		ssid_editText = (EditText) findViewById(R.id.ssid_editText);
		edit_btn = (Button) findViewById(R.id.edit_btn);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		
		// Starts disabled; onResume follows onCreate and calls displayStatus, which sets the real
		// button states.
		edit_btn.setEnabled(false);
		edit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dm.setOfficeConnectStatus(false);
				displayStatus();
			}
		}) ;
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dm.setOfficeConnectStatus(true);
				dm.setOfficeConnectSSID(ssid_editText.getText().toString());
				
				if (!Constants.release) Log.d("On-the-go","Checking in office for next time use.");

				ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				// A missing active network, a disconnected one or a non-Wi-Fi type all record "not
				// in office".
				boolean isConnected = info != null && info.isConnectedOrConnecting();

				if(isConnected) {
					if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						// Android reports the SSID wrapped in double quotes when it decodes as
						// UTF-8, so quotes are stripped before comparing.
						String ssid = removeQuotes(wifiInfo.getSSID());
						// The SSID was saved just above, so this is an exact, case-sensitive check
						// of the typed text against the current network.
						if (ssid.equals(dm.getOfficeConnectSSID())) {
							dm.setOfficeConnectLasttimeInOffice(true);
						} else {
							dm.setOfficeConnectLasttimeInOffice(false);
						}
					} else {
						dm.setOfficeConnectLasttimeInOffice(false);
					}
				} else {
					dm.setOfficeConnectLasttimeInOffice(false);
				}
				if (!Constants.release) Log.d("On-the-go","Currently in office: " + dm.getOfficeConnectLasttimeInOffice());
				displayStatus();
			}
		}) ;

	}
	
	/**
	 * Strips one leading and one trailing quote only when the string starts and ends with one and
	 * has at least two characters, e.g. "\"Office\"" becomes Office; the pattern's dot skips
	 * newlines, so such strings stay unchanged.
	 */
	public static String removeQuotes(String str) {
		if (str.matches("\".{0,}\"")) return str.substring(1, str.length() - 1);
		return str;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		displayStatus();
	}
	
	/**
	 * A true status shows the SSID locked with only edit enabled; false makes the field editable
	 * with only confirm enabled.
	 */
	private void displayStatus(){
		
		if(dm.getOfficeConnectStatus()){
			ssid_editText.setText(dm.getOfficeConnectSSID());
			ssid_editText.setEnabled(false);
			edit_btn.setEnabled(true);
			confirm_btn.setEnabled(false);
		}else{
			ssid_editText.setText(dm.getOfficeConnectSSID());
			ssid_editText.setEnabled(true);
			edit_btn.setEnabled(false);
			confirm_btn.setEnabled(true);
		}
		
	}

	
}
