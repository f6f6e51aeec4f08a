/*
 * Shows a messaging options screen inside a tab host, with voicemail and eFax entries whose
 * enabled state and notification badges are recomputed from DataManipulate values on each resume
 * and on a badge-update broadcast. Tapping an entry opens its screen for a result. A VM_CALL
 * result carrying a number is stored as a dial bundle in DialPadActivity, and the parent tab host
 * then switches to the keypad tab. A nested AsyncTask re-fetches the user profile, saves account
 * and SIP settings to shared preferences and maps the account status to a local code. On
 * completion it either starts SIP registration or shows a dialog for that status.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

/**
 * Must be hosted by a TabActivity, because onActivityResult and onKeyDown cast getParent() to
 * TabActivity and switch tabs through its TabHost.
 */
public class MessagingOptionActivity extends CustomActivity {
	//request code
	public static int CHECK_VM = 1301;
	/**
	 * Request codes for startActivityForResult. Only CHECK_VM is tested in onActivityResult, and
	 * both buttons launch with it.
	 */
	public static int CHECK_EFAX = 1302;
	
	//return code
    public static int VM_CALL = 1303;
	
	/**
	 * Loading dialog shown while the profile task runs. It is set back to null on dismiss, so
	 * showCallForwardDialog builds a fresh one next time.
	 */
	private ProgressDialog mVoipLoadingDialog;
	private ImageView badgeVM = null;
	private ImageView badgeFax = null;
	
	private LinearLayout vmBtn;
	private LinearLayout efaxBtn;
	private TextView vmText = null;
	private TextView efaxText = null;
	/**
	 * Returned by the profile task when the server could not be reached. It is checked before any
	 * result code is looked at.
	 */
	private final int NO_INTERNET_CONNECTION = 2002;
	
	/**
	 * Local status codes returned by doInBackground and mapped to dialogs in onPostExecute.
	 * ACCOUNT_NORMAL is the only one that starts SIP registration straight away.
	 */
	private final int ACCOUNT_NORMAL = 0;
	private final int ACCOUNT_SUSPENDED = 5011;
	private final int ACCOUNT_TOS = 5012;
	private final int ACCOUNT_TERMINATED = 5013;
	private final int ACCOUNT_IDD_TIDD = 5014;
	private final int ACCOUNT_NOT_CHECK = 5015;
	private final int ACCOUNT_INVALID_DEVICE_PIN = 5016;
	private final int ACCOUNT_INVALID_PASSWORD = 5017;
	
	/**
	 * Takes the boolean returned by MobileSipService.call in makeInternetCall and is reset to
	 * false on every onResume.
	 */
	private boolean leaveToMakeCall = false;
	
    private int AUTO_SIP_UNREG_COUNT_DOWN_TIME = 30;
	/**
	 * Settings accessor created in onCreate. onResume, the badge receiver and onPostExecute all
	 * read it, so none of them may run before onCreate.
	 */
	DataManipulate dm = null;
	
	private UpdateNotificationBadgeReceiver updateNotificationBadgeReceiver = null;
	
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaging_option);
        
        dm = new DataManipulate(MessagingOptionActivity.this);
        
        badgeVM =(ImageView) findViewById(R.id.badge_voicemail);
		badgeFax =(ImageView) findViewById(R.id.badge_efax);
		
		//Listener
		vmBtn = (LinearLayout) findViewById(R.id.vm_btn);
		// REORDER_TO_FRONT brings an existing voicemail activity forward instead of stacking a new
		// one, and the "from" extra marks the launch as coming from this screen.
		vmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
            	Intent intent = new Intent(MessagingOptionActivity.this, IDDVoicemailActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            	intent.putExtra("from", "MSGOPT");
            	startActivityForResult(intent, CHECK_VM);
            }
        });
        
        efaxBtn = (LinearLayout) findViewById(R.id.efax_btn);
        efaxBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
            	Intent intent = new Intent(MessagingOptionActivity.this, EfaxActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            	intent.putExtra("from", "MSGOPT");
            	// Uses the same CHECK_VM request code as voicemail, so a VM_CALL result returned
            	// by the eFax screen also reaches the dial handling in onActivityResult.
            	startActivityForResult(intent, CHECK_VM);
            }
        });
        
        vmText = (TextView) findViewById(R.id.msg_opt_vm);
        efaxText = (TextView) findViewById(R.id.msg_opt_efax);
 
        
        // Registered once in onCreate for broadcasts with the badge-update action, so badges
        // refresh while this screen is already on display.
        updateNotificationBadgeReceiver = new UpdateNotificationBadgeReceiver();
        IntentFilter filter = new IntentFilter ();   	
    	filter.addAction("com.obmemex.mobile.hktsmartline.intent.updatenotibadge");        
    	registerReceiver (updateNotificationBadgeReceiver, filter, Context.RECEIVER_EXPORTED);
        
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if (!Constants.release) {
    		Log.d("On-the-go","MessagingOptionActivity onResume");
    	}
    	leaveToMakeCall = false;
    	
    	// A badge shows only when its stored flag is exactly "TRUE". Any other value, such as
    	// "true" or "FALSE", hides it.
    	if (dm.getHaveVMNoti().equals("TRUE")) {
    		badgeVM.setVisibility(View.VISIBLE);    		
    	} else {
    		badgeVM.setVisibility(View.GONE);    		
    	}

		if (dm.getHaveFaxNoti().equals("TRUE")) {
			badgeFax.setVisibility(View.VISIBLE);			
		} else {			
			badgeFax.setVisibility(View.GONE);
	    }

		// Both entries are first reset to black, clickable text. This re-enables a service that
		// became available since the last resume, and the checks below then grey out and disable
		// whatever is unavailable.
		vmText.setTextColor(Color.BLACK);
		vmBtn.setClickable(true);
		
		efaxText.setTextColor(Color.BLACK);
		efaxBtn.setClickable(true);
		
		if (!dm.getVoicemail().equals("TRUE")) { // Voicemail isn't subscribed.
			vmText.setTextColor(Color.LTGRAY);
			vmBtn.setClickable(false);
		}
		
		// The eFax label gets " - " plus the stored number only when the status is exactly
		// "active". Otherwise it shows the plain label in grey and the entry is disabled.
		if (!dm.getEfaxStatus().equals("active")) { // eFax is not activated.
			efaxText.setText(getString(R.string.msg_opt_efax));
			efaxText.setTextColor(Color.LTGRAY);
			efaxBtn.setClickable(false);
		} else {
			efaxText.setText(getString(R.string.msg_opt_efax) + " - " + dm.getEfaxNumber());
		}
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Acts only on CHECK_VM with result VM_CALL. A missing Intent or a missing "number" extra
    	// ends the method without dialing.
    	if(requestCode==CHECK_VM){
    		if (resultCode==VM_CALL) {
    			if(data==null) return;
        		
        		String viewNumber=data.getStringExtra("number");
        		if (viewNumber!=null) {
        			if (!Constants.release) {
        				Log.d("On-the-go","view Number = "+viewNumber);
        			}
        			
        			// The dial request goes through the static DialPadActivity.resumeBundle with
        			// action "dial". It is set before the tab switch that brings the keypad tab
        			// forward.
        			Bundle resumeBundle = new Bundle();
    				resumeBundle.putString("action","dial");
    				resumeBundle.putString("number", viewNumber);
    				DialPadActivity.resumeBundle = resumeBundle;
    				
    				TabActivity ta = (TabActivity) getParent();
    				ta.getTabHost().setCurrentTabByTag("keypad");
        		}
        	}          	    		
    	}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the configured home tab, and the activity finishes only when that tab is
		// already current. Other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			TabActivity ta = (TabActivity) getParent();
			String currentTabTag = ta.getTabHost().getCurrentTabTag();
			String homeTab = dm.getHomeTabPage();
			
			if(currentTabTag.equals(homeTab)) {
				finish();
			} else {
				ta.getTabHost().setCurrentTabByTag(homeTab);
			}
			// Returning true consumes the back key in both branches, so the default back handling
			// never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * When the SIP service is not connected, a non-cancelable alert with a no-op OK button is
	 * shown and no call is attempted.
	 */
	public void voiceMailVoipCall() {
		if(!MobileSipService.getInstance().isConnected()){
			new AlertDialog.Builder(MessagingOptionActivity.this, R.style.SmartlineAlertDialogStyle)
				.setCancelable(false)
				.setMessage(R.string.metaswitch_vm_call_fail)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.create()
				.show();
		}
		else {
			makeInternetCall();
		}
	}
	
	public void makeInternetCall() {		   
	    // Dials "*90" over SIP, and the boolean result is kept in leaveToMakeCall until the next
	    // onResume.
	    leaveToMakeCall = MobileSipService.getInstance().call("*90", this, false);
	}
	
	/**
	 * Scans every running service for this fully qualified class name. The terminated-account path
	 * uses it so that stopService is called only on services found running.
	 */
	private boolean isNetWorkCheckingServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	private boolean isSmartLineServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.obmemex.mobile.hktsmartline.service.SmartLineService".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Flow: onPreExecute shows the loading dialog, doInBackground fetches the profile and reduces
	 * it to one status code, and onPostExecute on the UI thread turns that code into SIP
	 * registration or a dialog.
	 */
	private class metaSwitchSipRegAsyncTask extends AsyncTask<Void, Void, Integer>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Constants.release) {
				Log.d("On-the-go","metaSwitchSipRegAsyncTask Start");
			}
			showCallForwardDialog();
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			
			
			
			// Reads the PID, UID, password and device PIN through a separate DataManipulate built
			// on the application context.
			DataManipulate dm = new DataManipulate(getApplicationContext());
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
					MessagingOptionActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(),
					dm.getDevicePin());
			
			// A connection failure is checked before any result code, so it returns
			// NO_INTERNET_CONNECTION whatever the profile contains.
			if(userProfile.isConnectServerFailedFlag()){
				return NO_INTERNET_CONNECTION;
			}
			
			
			
			if (!Constants.release) {
				Log.d("On-the-go","turnIncomingConnectionOnTask - auto retrieve profile " 
				+ userProfile.getResultCode() + " - " + userProfile.getMessage());
			}
			
			// Result code "0" is the success case. Any other code falls through to the credential
			// checks below.
			if(userProfile != null && "0".equals(userProfile.getResultCode())) {
				if (!Constants.release) {
					Log.d("On-the-go","auto retrieve profile success");
				}
				
				// store the retrieved account and SIP settings
				SharedPreferences mySharedPreference = 
    				getSharedPreferences("com.obmemex.mobile.hktsmartline", 0);
				SharedPreferences.Editor editor = mySharedPreference.edit();
				editor.putString("status", userProfile.getStatus());
				editor.putString("iddstatus", userProfile.getIddStatus());
					editor.putString("sipNumber", userProfile.getMsUserName());
					editor.putString("sipAuthUser", userProfile.getMsUserName());
					editor.putString("sbcDomain", userProfile.getSbcDomain());
					editor.putString("sipPwd", userProfile.getSipPwd());
				editor.commit();
				
				// Status and iddstatus are read back with "active" as the default, so a missing
				// value counts as a normal account.
				SharedPreferences p = getSharedPreferences("com.obmemex.mobile.hktsmartline", 0);				
				String status = p.getString("status", "active");
				String iddStatus = p.getString("iddstatus", "active");
				
				// Order decides the code. For example, status "suspended" with iddstatus "tidd"
				// returns ACCOUNT_SUSPENDED, and "suspended-tos" maps to ACCOUNT_SUSPENDED rather
				// than ACCOUNT_TOS because "tos" must match the whole string.
				if (status.equalsIgnoreCase("terminated")) {
					return ACCOUNT_TERMINATED;
				} else if (status.equalsIgnoreCase("tos")) {
					return ACCOUNT_TOS;
				} else if (status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos")) {
					return ACCOUNT_SUSPENDED;
				} else if (iddStatus.contains("tidd") || iddStatus.contains("Tidd") || iddStatus.contains("TIDD")) {
					return ACCOUNT_IDD_TIDD;
				} 
				
				return ACCOUNT_NORMAL;
			} else {
				// Code "1008" with "Matched DN" in the message maps to ACCOUNT_INVALID_PASSWORD,
				// and "1016" with "devicePIN" maps to ACCOUNT_INVALID_DEVICE_PIN. Every other
				// failure becomes ACCOUNT_NOT_CHECK.
				if (userProfile != null && userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched DN")) { // invalid mobile number
					return ACCOUNT_INVALID_PASSWORD;					
				} else if (userProfile != null && userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN")) { // invalid device pin
					return ACCOUNT_INVALID_DEVICE_PIN;
				} else {
					if (!Constants.release) {					
						Log.d("On-the-go","auto retrieve profile fail");					
					}
				Log.d("On-the-go","fail result code = "+userProfile.getResultCode());
					return ACCOUNT_NOT_CHECK;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (!Constants.release) {
				Log.d("On-the-go","userProfile.getResultCode = "+result);
			}
			if (result != null && result.equals(ACCOUNT_NORMAL)) {
				if (!Constants.release) {
					Log.d("On-the-go","First Async Task Success");
				}
		        // start sip reg
		        if (!Constants.release) {
					Log.d("On-the-go","Start Sip Reg");
				}
		        DialPadActivity.turnAutoStartOn(MessagingOptionActivity.this, true);
		        	
		        // 2 is the 3G data connection status
		        if (AppUtil.getDataConnectionStatus(MessagingOptionActivity.this) != 2 || 
	        		(AppUtil.getDataConnectionStatus(MessagingOptionActivity.this) == 2 && 
	        		!dm.getAllow3GVoip().equals("FALSE"))
	        			
	        		) 
	        	{
	        	MobileSipService.getInstance().httpsLogin(MessagingOptionActivity.this, new Handler(Looper.getMainLooper()));
	        	}
			} else {
				// These two codes double as dialog ids for Activity.showDialog, and both branches
				// return before the shared alert below is built.
				if (result != null && result.equals(ACCOUNT_INVALID_PASSWORD)) { // invalid mobile number
					showDialog(ACCOUNT_INVALID_PASSWORD);
					return;
				} else if (result != null && result.equals(ACCOUNT_INVALID_DEVICE_PIN)) { // invalid device pin
					showDialog(ACCOUNT_INVALID_DEVICE_PIN);
					return;
				} 
					
				AlertDialog.Builder builder = new AlertDialog.Builder(MessagingOptionActivity.this, R.style.SmartlineAlertDialogStyle);
				// Covers the server-failure and account-status codes. ACCOUNT_NOT_CHECK and a null
				// result go to the generic-failure branch further down.
				if (result != null && !result.equals(ACCOUNT_NOT_CHECK)) {
					if (result != null && result == NO_INTERNET_CONNECTION) {
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					} else if(result.equals(ACCOUNT_TERMINATED)){
						builder.setMessage(R.string.account_terminated);
					} else if(result.equals(ACCOUNT_TOS)){
						builder.setMessage(R.string.account_tos);
					} else if(result.equals(ACCOUNT_IDD_TIDD)){
						builder.setMessage(R.string.account_iddstatus_not_active);
					} else if(result.equals(ACCOUNT_SUSPENDED)){
						builder.setMessage(R.string.account_suspended);
					}
					
					// Every code here except ACCOUNT_IDD_TIDD turns auto-start off. For TIDD, the
					// OK button turns it on and starts HTTPS login, so registration still goes
					// ahead after the notice.
					if(!result.equals(ACCOUNT_IDD_TIDD)) {
						DialPadActivity.turnAutoStartOn(MessagingOptionActivity.this, false);
					}
					
					if(result.equals(ACCOUNT_IDD_TIDD)) {
						builder.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (!Constants.release) {
											Log.d("On-the-go","First Async Task Success, Start Sip Reg");
										}
										DialPadActivity.turnAutoStartOn(MessagingOptionActivity.this, true);
										MobileSipService.getInstance().httpsLogin(MessagingOptionActivity.this, new Handler(Looper.getMainLooper()));
									}
							});
					} else if(result.equals(ACCOUNT_TERMINATED)){
						builder.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {							
										// On a terminated account, OK marks the user logged out,
										// stops the two background services if they are running
										// and opens LoginActivity with the stored login ID before
										// finishing this screen.
										dm.setIsLogin("NO");
										if (!Constants.release) {
											Log.d("NetWorkCheckingService","stop the NetWorkCheckingService");
										}
										if (isNetWorkCheckingServiceRunning()) {
											stopService(new Intent(MessagingOptionActivity.this, NetWorkCheckingService.class));
										}
										
										if (isSmartLineServiceRunning()) {
											stopService(new Intent(MessagingOptionActivity.this, SmartLineService.class));
										}
										
										Intent intent = new Intent(MessagingOptionActivity.this, LoginActivity.class);
										intent.putExtra("LOGIN_ID", dm.getLoginID());
										startActivity(intent);
										setResult(RESULT_OK, intent);
										finish();
									}
							});
					} else {
						builder.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
							});
					}
					builder.setCancelable(false);
					builder.show();                            
				} else {
					if (result != null && result == NO_INTERNET_CONNECTION) {
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					} else {
						// Reached for ACCOUNT_NOT_CHECK or a null result, which show the
						// incoming-call failure message and turn auto-start off.
						builder.setMessage(R.string.ifmc_dialpad_incoming_call_fail);
					}
					builder.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
						});
					builder.setCancelable(false);
					builder.show();
					
					DialPadActivity.turnAutoStartOn(MessagingOptionActivity.this, false);
				}
			}
			// Closes the loading dialog opened in onPreExecute once the matching dialog or
			// registration has been started.
			dismissCallForwardDialog();
			super.onPostExecute(result);
		}	
	}
	
	private void showCallForwardDialog() {
		// A new dialog is built only when none is showing, so repeated calls never stack loading
		// dialogs.
		if (mVoipLoadingDialog == null || (mVoipLoadingDialog != null && !mVoipLoadingDialog.isShowing())) {
			mVoipLoadingDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
			mVoipLoadingDialog.setProgressStyle(3);
			mVoipLoadingDialog.setTitle(getString(R.string.call_mgnt_fixed_line_load_title));
			mVoipLoadingDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
			mVoipLoadingDialog.setCancelable(false);
			mVoipLoadingDialog.show();
		}
	}

	public void dismissCallForwardDialog() {
		// Clearing the reference after dismiss lets showCallForwardDialog's null test create a new
		// dialog next time.
		if (mVoipLoadingDialog != null && mVoipLoadingDialog.isShowing()) {
			mVoipLoadingDialog.dismiss();
			mVoipLoadingDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Only logs the destroy event, and only when Constants.release is false.
		super.onDestroy();
		if (!Constants.release) {
    		Log.d("On-the-go","MessagingOptionActivity oDestroy");
    	}
	}
	
	@Override
	protected void onPause() {
		// Only logs the pause event, and only when Constants.release is false.
		super.onPause();
		if (!Constants.release) {
    		Log.d("On-the-go","MessagingOptionActivity onPause");
    	}
	}
	
	/**
	 * Repaints both badges with the same "TRUE" rule as onResume whenever the badge-update action
	 * arrives.
	 */
	public class UpdateNotificationBadgeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			// Compares the action again before acting, and the view changes are posted with
			// runOnUiThread so they run on the main thread.
			if (intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.updatenotibadge")) {
				runOnUiThread(new Runnable() {
					public void run() {		
						if (!Constants.release) {
				    		Log.d("On-the-go","MessagingOptionActivity receive update noti badge intent");
				    	}						
						if (dm.getHaveVMNoti().equals("TRUE")) {
				    		badgeVM.setVisibility(View.VISIBLE);    		
				    	} else {
				    		badgeVM.setVisibility(View.GONE);    		
				    	}
		
						if (dm.getHaveFaxNoti().equals("TRUE")) {
							badgeFax.setVisibility(View.VISIBLE);			
						} else {
							badgeFax.setVisibility(View.GONE);
					    }
					}
				});
			}
		}
	}
}
