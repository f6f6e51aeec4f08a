/*
 * Listens for connectivity broadcasts and handles each one on a new background thread. That thread
 * sets the shared static CHANGE_TO_CONNECTING flag when connectivity is lost, when the reported
 * network is disconnected, or when Wi-Fi has moved to another access point. previousNetworkID
 * keeps the last Wi-Fi network id seen across broadcasts. Nothing here sets the flag back to
 * false.
 */
package com.obmemex.mobile.hktsmartline.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class NetworkManager extends BroadcastReceiver{

	/**
	 * -1 means no Wi-Fi network has been seen yet, so the first Wi-Fi broadcast only records its
	 * id and does not count as a change.
	 */
	public static int previousNetworkID = -1;
	public static Boolean CHANGE_TO_CONNECTING = false;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Thread obtainCity = new Thread() {
			@Override
			public void run(){
				
				boolean hasChangeNwToWifi = false;
				NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if(!Constants.release) Log.d("On-the-go", "Network info [" + info.getType() + "] service");
				if(info.getType() == ConnectivityManager.TYPE_WIFI){
					if(!Constants.release) Log.d("On-the-go", "--NetworkManager--Current Connection is Wifi");
					
			    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					if(wifiManager != null){
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						if(wifiInfo != null){
							int networkId = wifiInfo.getNetworkId();
							if (!Constants.release) Log.d("On-the-go", "--NetworkManager--Wifi AP Network ID: " + networkId);
							if (!Constants.release) Log.d("On-the-go", "--NetworkManager--Previous Wifi AP Network ID: " + previousNetworkID);
							// Locking on the class keeps each compare-and-update of
							// previousNetworkID atomic when threads from several broadcasts
							// overlap. Example: with 3 stored and a new id of 5, a change is
							// flagged and 5 is stored. A later broadcast that still reports 5
							// finds no change.
							synchronized (NetworkManager.class) {
							if (previousNetworkID != -1){
								if (previousNetworkID != networkId){
									hasChangeNwToWifi = true;
									previousNetworkID = networkId;
								}else{
									hasChangeNwToWifi = false;
								}
							}else{
								hasChangeNwToWifi = false;
								previousNetworkID = networkId;
							}
							}
						}
					}
					
				}

				if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE) || 
						info.getState() == NetworkInfo.State.DISCONNECTED || hasChangeNwToWifi){
					if(!Constants.release) Log.d("On-the-go", "-----------!!!!!!making change to connection TRUE");
					CHANGE_TO_CONNECTING = true;	
				}

			}
		};
		
		obtainCity.start();
	}
	
}
