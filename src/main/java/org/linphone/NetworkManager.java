/*
 * Reacts to connectivity broadcasts by refreshing the Linphone core's view of the network and
 * deciding whether to drop, hold or re-establish the SIP connection. onReceive works on its own
 * thread. A missing network schedules disconnectTimer, a lost or changed link closes the mobile
 * SIP service, and a connected idle link calls reconnectSIP. reconnectSIP checks the plan and
 * starts turnIncomingConnectionOnTask, which fetches the profile and SIP credentials into shared
 * preferences and maps them to a status code. onPostExecute then switches auto-start and login on
 * or off, or sends the user to the login screen. The static context must be set by onReceive
 * before the service checks or the task run, and reconnectSIP must assign dataStorage before the
 * task reads it.
 */
package org.linphone;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.Call;
import org.linphone.core.Core;

/**
 * Registered as a broadcast receiver. All network decisions start in onReceive, and the
 * account-check results come back through the inner AsyncTask.
 */
public class NetworkManager extends BroadcastReceiver {

	private ConnectivityManager conn;
	private NetworkInfo lNetworkInfo;
	private Core lLinphoneCore;
	private Call lLinphoneCall;
	public boolean isInCall;
	public boolean isReconnected = false;
	/**
	 * Set true whenever onReceive finds the link lost, changed or disconnected and closes the
	 * mobile SIP service. reconnectSIP sets it back to false just before starting the account
	 * check.
	 */
	public static Boolean CHANGE_TO_CONNECTING = false;
	/**
	 * timer drives the 100 ms loop in retrySipReg, and timer3 holds the one-shot check from
	 * disconnectTimer.
	 */
	private Timer timer,timer2,timer3;
	/**
	 * Static so the service checks and the AsyncTask, which have no Context parameter, can use the
	 * context of the most recent broadcast.
	 */
	private static Context context;
	/**
	 * Assigned in reconnectSIP before the task starts; doInBackground and onPostExecute read it
	 * for the platform, the 3G setting and the login ID.
	 */
	private DataManipulate dataStorage;
	private String inCallState;
	public boolean isIncoming;
	private String linphoneConfigFile;
	private String linphoneInitialConfigFile;
	private String pauseSoundFile;
	/**
	 * Network ID of the last Wi-Fi access point seen; -1 means none yet. Being static, it carries
	 * over between broadcasts even if a new receiver object handles each one.
	 */
	public static int previousNetworkID = -1;
	/**
	 * Set when a Wi-Fi broadcast reports an access point different from the stored one. It steers
	 * onReceive to the close-and-reconnect branch instead of a plain reachability refresh.
	 */
	boolean changeOfWifiAp = false;
	/**
	 * Result codes returned by doInBackground and acted on in onPostExecute; 2001 and 2062 sit
	 * outside the account range so the two kinds never collide.
	 */
	private final int VOIP_3G_NOT_ALLOWED = 2062;
	private final int NO_INTERNET_CONNECTION = 2001;
	/**
	 * Account states 0 to 5 that the status strings stored in preferences are mapped onto by
	 * doInBackground.
	 */
	private int ACCOUNT_NORMAL=0;
	private int ACCOUNT_SUSPENDED=1;
	private int ACCOUNT_TOS=2;
	private int ACCOUNT_TERMINATED=3;
	private int ACCOUNT_IDD_TIDD=4;
	private int ACCOUNT_NOT_CHECK=5;
	private final int ACCOUNT_INVALID_DEVICE_PIN=6;
	private final int ACCOUNT_INVALID_PASSWORD=7;
	// IDD status codes
	public final int ACCOUNT_IDDSTATUS_SUSPEND=8;
	public final int ACCOUNT_IDDSTATUS_TIDD=9;
	public final int ACCOUNT_IDDSTATUS_SUSPEND_TIDD=10;
	public final int ACCOUNT_IDDSTATUS_INACTIVE_TIDD=11;
	public final int ACCOUNT_IDDSTATUS_INACTIVE=12;


	/**
	 * Runs every step on a fresh thread, so onReceive returns at once. The final parameters are
	 * what let the anonymous thread reach the context and the intent.
	 */
	@Override
	public void onReceive(final Context context,final Intent intent) {

		new Thread() {
			public void run() {

			if (Constants.release == false) {
				Log.d("On-the-go", "Networkmanager start");
			}

			NetworkManager.context = context;

			NetworkInfo lNetworkInfo;
			// Only a null active network starts disconnectTimer. A missing ConnectivityManager
			// skips it and leaves lNetworkInfo null, so the rest of the handler does nothing.
			conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn != null) {
				lNetworkInfo = conn.getActiveNetworkInfo();
				if (lNetworkInfo != null);
				else {
					disconnectTimer(context);
				}
			}
			else {
				lNetworkInfo = null;
			}

			if (lNetworkInfo != null) {

				if (Constants.release == false) {
					Log.d("On-the-go", "Network info ["+ lNetworkInfo.getType() +"] linphone");
				}

				// isInCall is only refreshed when the service is ready and a core exists;
				// otherwise it keeps its value from an earlier broadcast on this object.
				if(LinphoneService.isready() ){
					lLinphoneCore  = LinphoneService.getLc();
					if(lLinphoneCore !=null){
						isInCall = lLinphoneCore.inCall();

						if (Constants.release == false) {
							Log.d("On-the-go", "Change network state: setNetworkReachable");
						}
						// Toggling reachability off and on makes the core drop its network state
						// and rebuild it on the current interface.
						lLinphoneCore.setNetworkReachable(false);
						lLinphoneCore.setNetworkReachable(true);
					}
				}
				
				if(isIncoming){
					if (lNetworkInfo.getState() == NetworkInfo.State.CONNECTED ) {
					}
				}

				// Reconnection is tried only outside a call, on a CONNECTED link, and only when
				// neither the mobile SIP service nor the Linphone service is up. It also runs
				// before the auto-start check below.
				if (!isInCall) {
					if (lNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
						if (!MobileSipService.getInstance().isConnected() && !LinphoneService.isready()) { 
							reconnectSIP(context);
						}
					}
				}

				if (lNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					if (Constants.release == false)
						Log.d("On-the-go", "--NetworkManager--Current Connection is Wifi");
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					if (wifiManager != null) {
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						if (wifiInfo != null) {
							int networkId = wifiInfo.getNetworkId();
							if (Constants.release == false)
								Log.d("On-the-go", "--NetworkManager--Wifi AP Network ID: " + networkId);
							if (Constants.release == false)
								Log.d("On-the-go", "--NetworkManager--Previous Wifi AP Network ID: " + previousNetworkID);

							// For example, if previousNetworkID is 3 and the new ID is 5, the
							// change is flagged and 5 is stored. The first Wi-Fi event after -1
							// only stores the ID.
							if (previousNetworkID != -1 && previousNetworkID != networkId) {
								previousNetworkID = networkId;
								changeOfWifiAp = true;
							}
							else {
								previousNetworkID = networkId;
							}
						}
					}
				}

				// With auto-start off, only the reachability refresh and the reconnect attempt
				// above take effect; the loss handling below is skipped.
				if (MobileSipService.getInstance().isAutoStart(context) == false) {
				return ;
				}

				// The refresh branch needs all three: no EXTRA_NO_CONNECTIVITY flag, a state other
				// than DISCONNECTED, and no access point change. For instance, moving from AP 3 to
				// AP 5 while connected still takes the else branch and closes the SIP service.
				if (Boolean.valueOf(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)==false)
						&&
					lNetworkInfo.getState() != (NetworkInfo.State.DISCONNECTED) &&
					!changeOfWifiAp
					) 
				{
					if (lNetworkInfo.getState() == (NetworkInfo.State.CONNECTED) && LinphoneService.isready())
					{
						LinphoneService.instance().getLinphoneCore().setNetworkReachable(false);
						LinphoneService.instance().getLinphoneCore().setNetworkReachable(true);
						}
				} else {
					// The core is only marked unreachable here, not toggled back, because the SIP
					// service is being closed.
					if (LinphoneService.isready()) {
						LinphoneService.instance().getLinphoneCore().setNetworkReachable(false);
					}
					
					if (Constants.release == false)
						Log.d("On-the-go", "-----------!!!!!!making change to connection TRUE");
					CHANGE_TO_CONNECTING = true;

					MobileSipService.getInstance().close(context);

				}
			}

			}
		}.start();
	}

	/**
	 * Polls every 100 ms from time zero on a thread named Iterator. It pumps the core with
	 * iterate() and cancels the timer once the last SIP status reports registration "Ok", setting
	 * isReconnected. A RuntimeException from iterate() also cancels the timer.
	 */
	private void retrySipReg(){

		TimerTask myTask = new TimerTask() {
			private long lastIterate;
			@Override
			public void run() {
				if (Constants.release == false) {
					Log.d("On-the-go", "--NetworkManager--Retrying sip reg");
				}
				
				long currentTime = System.currentTimeMillis();

				long delay = currentTime - lastIterate;

				if (delay  > 10 * 1000) {
					lastIterate = currentTime;
				}
				
				if(LinphoneService.isready()){
					if(LinphoneService.instance().lastUpdatedSipStatus.regState!=null
							&& LinphoneService.instance().lastUpdatedSipStatus.regState.equals("Ok")){

						
						if (Constants.release == false) {
							Log.d("On-the-go", "--NetworkManager--Sip reg ok, timer cancel");
						}
						isReconnected = true;
						
						timer.cancel();
						
					}
				}
				
				if(lLinphoneCore != null)
					try {
						lLinphoneCore.iterate();
					}catch(RuntimeException e){
						timer.cancel();
						e.printStackTrace();
					}
			}
		};

		timer = new java.util.Timer("Iterator");
		timer.schedule(myTask, 0, 100);
	}

	/**
	 * A one-shot check 9000 ms later. If there is still no active network, the core is marked
	 * unreachable and all calls end. Its own timer is cancelled on every path so its thread can exit.
	 */
	private void disconnectTimer(final Context context){
		if (Constants.release == false) {
			Log.d("On-the-go", "--NetworkManager--disconnect timer");
		}
		final Timer ownTimer = new java.util.Timer("disconnectTimer");
		TimerTask myTask = new TimerTask() {
			@Override
			public void run() {
				// Queries again after the delay, so a drop that recovers within 9 seconds leaves
				// calls running.
				conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (conn != null) {
					lNetworkInfo = conn.getActiveNetworkInfo();
					if (lNetworkInfo != null);
					else {
						if (LinphoneService.isready()) {
							lLinphoneCore = LinphoneService.getLc();
							if (lLinphoneCore != null) {
								lLinphoneCore.setNetworkReachable(false);
								if (lLinphoneCore.inCall()) {
									lLinphoneCore.terminateAllCalls();
								}
							}
						}
					}
					ownTimer.cancel();
				}
				else{
					lNetworkInfo = null;
					ownTimer.cancel();
				}

			}
		};
		timer3 = ownTimer;
		timer3.schedule(myTask, 9000);
	}


	/**
	 * Acts only when there is a data connection and the mobile SIP service is not connected. A
	 * null plan answer stops it. The value "true", in any case, sets notAllowVoIP and starts
	 * nothing. Any other value clears the flag, closes a dialog that is still showing, resets
	 * CHANGE_TO_CONNECTING and runs the account check.
	 */
	public void reconnectSIP(final Context context) {

		if (AppUtil.hasDataConnection(context)) {

			// Stored in the field, not a local, because the AsyncTask started below reads
			// dataStorage.
			dataStorage = new DataManipulate(context);

			/**
			** Auto register Mobile SIP profile in here
			**/
			if (MobileSipService.getInstance().isConnected() == false ||
					(dataStorage.getCallMethodSelected().equals("CALL_METHOD_BASIC") &&
					MobileSipService.getInstance().isConnected() == false)) {

				
				String unlimitedPlan = CloudBucket.isUnlimitedPlan(context);
				if (unlimitedPlan == null) return;
				
				if (unlimitedPlan.equalsIgnoreCase("true")) {
					CloudBucket.notAllowVoIP = true;
				} else{
					if (CloudBucket.notAllowVoIP) {
						CloudBucket.notAllowVoIP = false;
						AlertDialog dialog = CloudBucket.getDialog();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
					
					CHANGE_TO_CONNECTING=false;
					
					new turnIncomingConnectionOnTask().execute();
				}
			}
     	}
	}
	
	/**
	 * Scans every running service for an exact class-name match. It relies on the static context
	 * that onReceive sets.
	 */
	private boolean isNetWorkCheckingServiceRunning() {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService"
	                        .equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	private boolean isCommSaveServiceRunning() {
		ActivityManager manager = (ActivityManager) context .getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.obmemex.mobile.hktsmartline.service.SmartLineService"
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * generate metaswitch sip credential
	 */
	public class turnIncomingConnectionOnTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Checks run in order and return at the first match: a failed server contact returns 2001,
		 * then status 2 with Allow3GVoip "FALSE" returns 2062, and in both cases nothing is saved.
		 * After that the metaswitch branch or the credential-renewal branch runs.
		 */
		@Override
		protected Integer doInBackground(Void... param) {

			int accountStatus = 0;
			DataManipulate storage = new DataManipulate(context);
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(context, storage.getPID(), storage.getUID(), storage.getPwd(), storage.getDevicePin());

			if (userProfile.isConnectServerFailedFlag()){
				return NO_INTERNET_CONNECTION;
			}

			//check if allow for 3G VIP
        	if (AppUtil.getDataConnectionStatus(context) == 2 && dataStorage.getAllow3GVoip().equals("FALSE")) {
        		return VOIP_3G_NOT_ALLOWED;
        	}
        	
        	// On this platform the profile alone supplies the credentials, with the MS user name
        	// used for both the SIP number and the auth user.
        	if (dataStorage.getPlatform().equals("metaswitch")) {
        		
        		if (Constants.release == false) { 
    				Log.d("On-the-go", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.getResultCode() + " - " + userProfile.getMessage());
    			}
        		
        		
	        	if (userProfile != null && "0".equals(userProfile.getResultCode())) {
	        		
	        		if (Constants.release == false) {
	        			Log.d("On-the-go", "auto retrieve profile success");
	        		}
	        	
        			// Mode 0 is Context.MODE_PRIVATE. Values are committed synchronously, so they
        			// can be read back at once below.
        			SharedPreferences sharedPreferences = context.getSharedPreferences("com.obmemex.mobile.hktsmartline", 0);
        			SharedPreferences.Editor editor = sharedPreferences.edit();
        			editor.putString("status", userProfile.getStatus());
					editor.putString("iddstatus", userProfile.getIddStatus());
	                editor.putString("sipNumber", userProfile.getMsUserName());
	                editor.putString("sipAuthUser", userProfile.getMsUserName());
	                editor.putString("sbcDomain", userProfile.getSbcDomain());
	                editor.putString("sipPwd", userProfile.getSipPwd());
        			editor.commit();
        			
        			// Putting a null status removes the key, so a profile without a status reads
        			// back as "active" and maps to ACCOUNT_NORMAL.
        			String accountStatusstr = sharedPreferences.getString("status", "active");

    				sharedPreferences.getString("iddstatus", "active");

        			// Case-insensitive, so "Terminated" gives 3. "suspended", "suspended-tos" and
        			// "tos" give 1, and any other string gives 0.
        			if (accountStatusstr.equalsIgnoreCase("terminated")) {
        				accountStatus = ACCOUNT_TERMINATED;
        			} else if (accountStatusstr.equalsIgnoreCase("suspended") || (accountStatusstr.equalsIgnoreCase("suspended-tos") || accountStatusstr.equalsIgnoreCase("tos"))) {
        				accountStatus = ACCOUNT_SUSPENDED;
        			} else {
        				accountStatus = ACCOUNT_NORMAL;
        			}
        			
        			return accountStatus;
        			
        		} else if (userProfile != null && userProfile.getResultCode().equals("1008")
						&& userProfile.getMessage().contains("Matched DN")) {
               		// Code "1008" counts as a wrong password only when the message also contains
               		// "Matched DN"; otherwise it falls through to ACCOUNT_NOT_CHECK.
               		return ACCOUNT_INVALID_PASSWORD;
               	} else if (userProfile != null && userProfile.getResultCode().equals("1016") 
               			&& userProfile.getMessage().contains("devicePIN")) {
               		return ACCOUNT_INVALID_DEVICE_PIN;
               	} else {
		        	
		        	if (Constants.release == false) {
		    			Log.d("On-the-go", "auto retrieve profile fail");
		    		}
		        			
	       			accountStatus = ACCOUNT_NOT_CHECK;

		        	return accountStatus;
               	}
        	}
        		
    		ModifySipCredentials userProfileCredential = null;
    		
    		// New SIP credentials are requested only when the softphone setting is "TRUE". Without
    		// them userProfileCredential stays null, so the success branch below cannot match.
    		if (new DataManipulate(context).getSoftphone().equals("TRUE")) {

    			userProfileCredential = PlatformAPI.renewSipPassword(context, storage.getPID(), storage.getUID(), storage.getPwd(), storage.getDevicePin());
    		}

    		if (Constants.release == false && userProfileCredential != null) { 
				Log.d("On-the-go", "renewSipPwd - getSipAuthUsr " + userProfileCredential.getSipAuthUsr());
			}
    		
    		if (Constants.release == false && userProfileCredential != null) { 
				Log.d("On-the-go", "renewSipPwd - getSipPhoneNum " + userProfileCredential.getSipPhoneNum());
			}
    		
			if (Constants.release == false) { 
				Log.d("On-the-go", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.getResultCode() + " - " + userProfile.getMessage());
			}
        	// Success needs result code "0" on both the profile and the renewal, plus a non-empty
        	// SIP password. The stored number, auth user and domain then come from the renewal,
        	// not from the profile.
        	if (userProfile != null && "0".equals(userProfile.getResultCode()) 
        			&& userProfileCredential != null && "0".equals(userProfileCredential.getResultCode())
        			&& userProfileCredential.getSipPwd() != null && !userProfileCredential.getSipPwd().equals("")) {
        		
        		if (Constants.release == false) {
        			Log.d("On-the-go", "auto retrieve profile success");
        		}
        	
        			SharedPreferences sharedPreferences = context.getSharedPreferences("com.obmemex.mobile.hktsmartline", 0);
        			SharedPreferences.Editor editor = sharedPreferences.edit();
        			editor.putString("status", userProfile.getStatus());
					editor.putString("iddstatus", userProfile.getIddStatus());
	                editor.putString("sipNumber", userProfileCredential.getSipPhoneNum());
	                editor.putString("sipAuthUser", userProfileCredential.getSipAuthUsr());
	                editor.putString("sbcDomain", userProfileCredential.getSbcDomain());
	                editor.putString("sipPwd", userProfileCredential.getSipPwd());
        			editor.commit();
        			
        			String accountStatusstr = sharedPreferences.getString("status", "active");

					sharedPreferences.getString("iddstatus", "active");

        			if (accountStatusstr.equalsIgnoreCase("terminated")) {
        				accountStatus = ACCOUNT_TERMINATED;
        			} else if (accountStatusstr.equalsIgnoreCase("suspended") || (accountStatusstr.equalsIgnoreCase("suspended-tos") || accountStatusstr.equalsIgnoreCase("tos"))) {
        				accountStatus = ACCOUNT_SUSPENDED;
        			} else {
        				accountStatus = ACCOUNT_NORMAL;
        			}
        			
        			return accountStatus;
        			
        		} else if (userProfile != null && userProfile.getResultCode().equals("1008")
						&& userProfile.getMessage().contains("Matched DN")) {
               		return ACCOUNT_INVALID_PASSWORD;
               	} else if (userProfile != null && userProfile.getResultCode().equals("1016") 
               			&& userProfile.getMessage().contains("devicePIN")) {
               		return ACCOUNT_INVALID_DEVICE_PIN;
               	} else {
		        	
		        	if (Constants.release == false) {
		    			Log.d("On-the-go", "auto retrieve profile fail");
		    		}
		        			
	       			accountStatus = ACCOUNT_NOT_CHECK;

		        	return accountStatus;
               	}

		}

		/**
		 * Acts on the code returned by doInBackground. DialPadActivity.isTurnOnContinue and the
		 * auto-start setting end up on for 0 and 4, unchanged for 6 and 7, and off for every other
		 * code.
		 */
		@Override
		protected void onPostExecute(Integer userProfile) {
			if (Constants.release == false) { 
				Log.d("On-the-go", "userProfile.getResultCode2 = " + userProfile);
			}
			
			if (userProfile != null && userProfile.equals(ACCOUNT_NORMAL)) {
				
				if (Constants.release == false) {
					Log.d("On-the-go", "First Async Task Success");
				}
				
	    		DialPadActivity.isTurnOnContinue = true;
				
				if (Constants.release == false) {
					Log.d("On-the-go", "Start Sip Reg");
				}
				DialPadActivity.turnAutoStartOn(context, true);
				
        		// The handler is bound to the main looper, so the login's callbacks run on the UI
        		// thread.
        		MobileSipService.getInstance().httpsLogin(context, new Handler(Looper.getMainLooper()));
			} else if (userProfile != null && userProfile.equals(ACCOUNT_INVALID_PASSWORD)) {
				// Wrong password or device PIN leaves auto-start and the connection flag exactly
				// as they were.
				return;
			} else if(userProfile != null && userProfile.equals(ACCOUNT_INVALID_DEVICE_PIN)) {
				return;
			} else if(userProfile == null || userProfile.equals(ACCOUNT_NOT_CHECK)) {
				DialPadActivity.isTurnOnContinue = false;
				DialPadActivity.turnAutoStartOn(context, false);
			} else {
				// For 2062, auto-start is turned on and a connected mobile SIP session is closed.
				// The next check then turns auto-start off, since 2062 is not ACCOUNT_IDD_TIDD.
				if (userProfile.equals(VOIP_3G_NOT_ALLOWED)) {
					
					DialPadActivity.turnAutoStartOn(context, true);
					
					if (MobileSipService.getInstance().isConnected()) {
						MobileSipService.getInstance().close(context);
					}
				}

				if (!userProfile.equals(ACCOUNT_IDD_TIDD)) {
					DialPadActivity.isTurnOnContinue = false;
					DialPadActivity.turnAutoStartOn(context, false);
				}
        		
	        	if(userProfile.equals(ACCOUNT_IDD_TIDD)) {
	        		DialPadActivity.isTurnOnContinue = true;
					
	        		DialPadActivity.turnAutoStartOn(context, true);
	        		MobileSipService.getInstance().httpsLogin(context, new Handler(Looper.getMainLooper()));
	        	} 
	        	else if(userProfile.equals(ACCOUNT_TERMINATED)){
	        		// A terminated account is logged out: both background services are stopped if
	        		// running, and the login screen opens with the saved login ID.
	        		dataStorage.setIsLogin("NO");
	        		if (Constants.release == false) {
	    				Log.d("NetWorkCheckingService","stop the NetWorkCheckingService");
	    			}
	        		
	        		if (isNetWorkCheckingServiceRunning()) {
	        			context.stopService(new Intent(context, NetWorkCheckingService.class));
	        		}
					
					if (isCommSaveServiceRunning()) {
	        			context.stopService(new Intent(context, SmartLineService.class));
	        		}
					
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("LOGIN_ID", dataStorage.getLoginID());
					// Needed because the context comes from a broadcast, not an Activity, and
					// starting an activity from a non-activity context requires a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
			super.onPostExecute(userProfile);
		}
	}

}
