package com.obmemex.mobile.hktsmartline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.obmemex.mobile.hktsmartline.activity.CallMethodSettingActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.SetupActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.linphone.InCallScreen;
import org.linphone.LinphoneService;
import org.linphone.NetworkCallBack;
import org.linphone.NetworkManager;

public class AbstractDialPadActivity extends CustomActivity implements View.OnClickListener,
		View.OnLongClickListener, View.OnKeyListener {
	
	public static boolean isOndemandInternetCall = false;
	
	private static DialPadActivity instance = null;
	public boolean leaveToMakeCall;
	public static Bundle resumeBundle = null;
	public boolean keepLoopingIndicator;
	public boolean isUpdateIndiThreadWorking;
	public Timer networkIndiTimer;
	public int networkIndiRefreshTime;
	protected EditText numberPadEdittext = null;
	protected DataManipulate dataStorage = null;
	private boolean needSetMobileNumber = false;
	private static boolean isActivityShowing = false;
	public static boolean keep_dial_num = false;
	public static String usingMobileNumber = "";

	private boolean isConnectionReceiverRegistered = false;
	private boolean inBackgroundState;
	
	private String curPMMode;

	private ProgressDialog mProgressDialog;
	
	private RelativeLayout dialPadTitle;
	
	@Override
	protected void onResume() {
		super.onResume();

		if (!Constants.release) Log.d("On-the-go", "DialpadActivity onResume");

		int sdk_ver = Build.VERSION.SDK_INT;
		DataManipulate dm = new DataManipulate(this);
		
		if (!Constants.release) Log.d("On-the-go","alreadySipReg: " +CallMgntPresenceMgntActivity.alreadySipReg);
		if (!Constants.release) Log.d("On-the-go","getfeaturegroup: " +dm.getFeatureGroup());
		if (!Constants.release) Log.d("On-the-go","dm.getOpenBizTravelerApp(): " +dm.getOpenBizTravelerApp());
		if (!Constants.release) Log.d("On-the-go","dm.getCallMethodSelected(): " +dm.getCallMethodSelected());

		
		// Written before isUsingVOIP reads the call method below, so with both methods allowed the
		// metaswitch platform resolves to VoIP.
		if ("metaswitch".equals(dataStorage.getPlatform())) {
			dm.setCallMethodSelected("CALL_METHOD_BASIC");
		}
		
		// Registers the network callback only once: alreadySipReg is set before registering, and
		// onPause clears it when it unregisters the same callback.
		if(!CallMgntPresenceMgntActivity.alreadySipReg && 
				dm.getFeatureGroup().equals("3") &&
				!dm.getOpenBizTravelerApp()){
			CallMgntPresenceMgntActivity.alreadySipReg = true;
			CallMgntPresenceMgntActivity.changetooutoftown = true;
			if (!Constants.release) Log.d("On-the-go","regBroadcastReceiver");
			
			ConnectivityManager mConnectivityManager = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			// register network callback
			if (mConnectivityManager != null) {
				AbstractIFMCInternetCallTabActivity.mNetworkCallBack = new NetworkCallBack(this);
				NetworkRequest.Builder builder = new NetworkRequest.Builder();
				NetworkRequest request = builder.build();
				mConnectivityManager.registerNetworkCallback(request, AbstractIFMCInternetCallTabActivity.mNetworkCallBack);
			}
		}
		
		// True from onResume until the end of onPause.
		isActivityShowing = true;
		if (!Constants.release) Log.d("On-the-go","transferOn=      "+InCallScreen.transferOn);
		leaveToMakeCall = false;

		// Must be read before any isUsingVOIP call, which depends on it; onPause also reads it
		// without a null check.
		curPMMode = dataStorage.getSelectedPresMgntMode();

		SharedPreferences preferences = getSharedPreferences("com.obmemex.mobile.hktsmartline",
				Context.MODE_PRIVATE);
		// Only "en" and "zh" are stored choices; any other value falls back to English.
		String language_str = preferences.getString("LANGUAGE", "default");
		if (language_str.equals("en")) {
			setApplicationLanguage("en");
			Locale locale=new Locale("en");
			Locale.setDefault(locale);
			Configuration config=getBaseContext().getResources().getConfiguration();
			config.locale=locale;
			getBaseContext().getResources().updateConfiguration(config,null);
		} else if (language_str.equals("zh")) {
			setApplicationLanguage("zh");
			Locale locale=new Locale("zh");
			Locale.setDefault(locale);
			Configuration config=getBaseContext().getResources().getConfiguration();
			config.locale=locale;
			getBaseContext().getResources().updateConfiguration(config,null);
		} else { // default
			setApplicationLanguage("en");
			Locale locale=new Locale("en");
			Locale.setDefault(locale);
			Configuration config=getBaseContext().getResources().getConfiguration();
			config.locale=locale;
			getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		}

		// Codes 1 to 3 pick the message; any other non-zero code shows a dialog with no message.
		// The code is reset only on OK, so the prompt reappears on each resume until it is
		// acknowledged.
		int alertStatus = SmartLineService.alertStatusPrompt;
        if(alertStatus != 0)
        {
            AlertDialog.Builder dlg = new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle);
            if(alertStatus == 1)
            {

                dlg.setMessage(R.string.account_suspended);
            }
            else if(alertStatus == 2)
            {
                dlg.setMessage(R.string.account_tos);
            }
            else if(alertStatus == 3)
			{
				dlg.setMessage(R.string.account_iddstatus_not_active);
			}
            dlg.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SmartLineService.alertStatusPrompt = 0;
                }
            });
            dlg.create().show();
        }



		
        if (dataStorage.getHaveCommSaveRole().equalsIgnoreCase("TRUE") &&
				dataStorage.getOpenBizTravelerApp() && 
				dataStorage.getSelectedPresMgntMode().equals("MODE_FOREIGN")) {
			LinearLayout voip = (LinearLayout) findViewById(R.id.dialpad_voip_by_biztraveler_layout);
			voip.setVisibility(View.VISIBLE);
			
			voip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			        AlertDialog.Builder dlg = new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle);
			        dlg.setMessage(R.string.internet_call_using_biz_traveler);
			            
			        dlg.setPositiveButton(R.string.common_ok,null);
			        dlg.create().show();
				}
		    });
			
			
	        // Shown on every resume while these conditions hold, in addition to the click handler
	        // on the layout.
	        AlertDialog.Builder dlg = new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle);
	        dlg.setMessage(R.string.internet_call_using_biz_traveler);
	            
	        dlg.setPositiveButton(R.string.common_ok,null);
	        dlg.create().show();
	        
		}else if(dataStorage.getHaveCommSaveRole().equalsIgnoreCase("TRUE") && 
				!dataStorage.getOpenBizTravelerApp() && 
				dataStorage.getSelectedPresMgntMode().equals("MODE_FOREIGN") &&
				dataStorage.getBizCategory().equals("1")){
		
			
	        // Non-cancelable, so the user must press OK, which starts the category update with
	        // "3".
	        final AlertDialog.Builder dlg = new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle);
	        dlg.setCancelable(false);
	        dlg.setMessage(R.string.internet_call_using_on_the_go);
	            
	        dlg.setPositiveButton(R.string.common_ok,
					(dialog, which) -> new updateBizCategoryAsyncTask().execute("3"));
	        dlg.create().show();		        
		}else{	
			findViewById(R.id.dialpad_voip_by_biztraveler_layout).setVisibility(View.GONE);
		}

		// A null result shows a non-cancelable dialog and returns early, so the resume bundle, the
		// indicator timer and the mobile number popup are all skipped on this resume.
		if (isUsingVOIP() == null){
			dialPadTitle.setBackgroundResource(R.color.background_title);
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle);
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setMessage(R.string.keypad_call_thru_enter_mobile_not_allow);
			alertDialogBuilder.setPositiveButton(R.string.common_ok, (dialog, which) -> {
				dataStorage.setHomeTabPage("more");
				IFMCInternetCallTabActivity.switchTab(3);
			});
			alertDialogBuilder.create().show();
			return;
		}else if(isUsingVOIP() != null && isUsingVOIP() == true &&
				(!dataStorage.getHaveCommSaveRole().equalsIgnoreCase("TRUE") || !dataStorage.getOpenBizTravelerApp())){
			if (!Constants.release) Log.d("On-the-go","onResume isConnectionReceiverRegistered1: " +isConnectionReceiverRegistered);
			if (!Constants.release) Log.d("On-the-go","onResume isOndemandInternetCall: " +isOndemandInternetCall);
			if (!Constants.release) Log.d("On-the-go","onResume MobileSipService.getInstance().isConnected(): " +MobileSipService.getInstance().isConnected());
			if (!isConnectionReceiverRegistered) { // Handle the network changes
				registerConnectionReceiver();
			}
			displayInternetCallKeypad();
			if (!isOndemandInternetCall && MobileSipService.getInstance().isConnected()) {
				startShowPreCallIndicator();
			}
			if (!Constants.release) Log.d("On-the-go","onResume CHANGE_TO_CONNECTING: " +NetworkManager.CHANGE_TO_CONNECTING);
			if (!Constants.release) Log.d("On-the-go","onResume directedFromCallMethodSetting: " +CallMethodSettingActivity.Companion.getDirectedFromCallMethodSetting());
			if (!isOndemandInternetCall && !MobileSipService.getInstance().isConnected()) {
				CallMethodSettingActivity.Companion.setDirectedFromCallMethodSetting(false);
				if (!Constants.release) Log.d("On-the-go","Doing sip registration");
				if(AppUtil.hasDataConnection(this)){
					stopShowPreCallIndicator();
					setIncomingCallStatusText1(getString(R.string.keypad_headerbar_status_text_connecting), Color.RED);
					if (!Constants.release) Log.d("On-the-go","(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = f 1");
					// inBackgroundState is set true in onStop and false at the end of onResume.
					if (!inBackgroundState || !MobileSipService.getInstance().isConnected() ||
							(dataStorage.getCallMethodSelected().equals("CALL_METHOD_BASIC") && !MobileSipService.getInstance().isConnected())) {
						
						// Tri-state string: null shows dialog 6 and stops here; anything other
						// than "true" goes on to SIP registration; "true" sets notAllowVoIP and
						// shows the CloudBucket dialog without registering.
						String unlimitedPlan = CloudBucket.isUnlimitedPlan(this);
						if (unlimitedPlan == null) {
							showDialog(6);
							return;
						} else if (!unlimitedPlan.equalsIgnoreCase("true")) {
							// Clears a block left by an earlier "true" result and closes its
							// dialog before registering.
							if (CloudBucket.notAllowVoIP) {
								CloudBucket.notAllowVoIP = false;
								AlertDialog loadingDialog = CloudBucket.getDialog();
								if (loadingDialog != null && loadingDialog.isShowing()) {
		        					loadingDialog.dismiss();
								}
							}
							// Reset before the task starts; onPause reads this flag to decide
							// whether to start the unregister countdown.
							NetworkManager.CHANGE_TO_CONNECTING = false;
							new turnIncomingConnectionOnTask().execute();
						} else {
							CloudBucket.notAllowVoIP = true;
							AlertDialog loadingDialog = CloudBucket.getDialog();
							if (loadingDialog == null || !loadingDialog.isShowing()) {
								CloudBucket.setDialog(this);
								CloudBucket.showDialog();
							}
						}
					}
				}
			}// end of sip registration
		}else{//callthrough

			if (!Constants.release) Log.d("On-the-go","onResume isConnectionReceiverRegistered2: " +isConnectionReceiverRegistered);
			if (isConnectionReceiverRegistered) {
				unregisterConnectionReceiver();
			}			
			// In call-through mode a live SIP connection is closed and auto-start is turned off.
			displayCallBackKeypad();
			
			if(MobileSipService.getInstance().isConnected()){
				turnAutoStartOn(this, false);
				MobileSipService.getInstance().close(this);
			}	
		}
		
		if(resumeBundle!=null){
			String resumeBundleString = resumeBundle.getString("action");
			if (!Constants.release) Log.d("On-the-go","DialPadActivity onResume action = "+resumeBundleString);
			// The "dial" action strips separators from the number; "internet_call" uses the number
			// as given.
			if(resumeBundleString.equals("dial")) {
				if (!Constants.release) Log.d("On-the-go","resumeBundle = dial");
				String num_str = PhoneNumberUtils.stripSeparators(resumeBundle.getString("number"));
				numberPadEdittext.setText(num_str);
				afterTextChanged(numberPadEdittext.getText());
				numberPadEdittext.setSelection(numberPadEdittext.getText().length());
				numberPadEdittext.setCursorVisible(true);						
				keep_dial_num = true;
			}else if(resumeBundleString.equals("internet_call")) {
				if (!Constants.release) Log.d("On-the-go","resumeBundle = internet_call");
				if (!Constants.release) Log.d("On-the-go","resume_bundle, internet_call, number = "+resumeBundle.getString("number"));
				numberPadEdittext.setText(resumeBundle.getString("number"));
				afterTextChanged(numberPadEdittext.getText());
				numberPadEdittext.setSelection(numberPadEdittext.getText().length());
				numberPadEdittext.setCursorVisible(true);
		    
				// When incoming connection is already active the call is placed at once and the
				// pad is cleared; otherwise an on-demand registration is tried first.
				if(isIncomingConnectionActivated()){
					MobileSipService.getInstance().call(resumeBundle.getString("number"), this, false);
					numberPadEdittext.getText().clear();
					afterTextChanged(numberPadEdittext.getText());
				}else{
					if(AppUtil.hasDataConnection(this)){
						// Status 2 is mobile data, as in refreshNetworkIndi; "NO" for the 3G
						// client blocks the call entirely.
						if(AppUtil.getDataConnectionStatus(this)==2 && dataStorage.getAllow3GClient().equals("NO")){
							new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(getResources().getString(
									R.string.wifi_connction_required)).setPositiveButton("OK", null).create().show();
					
						}else{
							// Mobile data with 3G VoIP "FALSE" also drops any live SIP connection
							// and returns before the bundle is cleared.
							if(AppUtil.getDataConnectionStatus(this)==2 && dataStorage.getAllow3GVoip().equals("FALSE")){
								new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(getResources().getString(
									R.string.not_allow_3g_voip)).setPositiveButton("OK", null).create().show();
								if(MobileSipService.getInstance().isConnected()){
									MobileSipService.getInstance().close(this);
								}
								return;
							}else{
								new onDemandInternetCallTask().execute();
							}
						}
					}else{
						new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(getResources().getString(
							R.string.common_no_data_connection)).setPositiveButton("OK", null).create().show();
					}
				}		    		
			}
			// Cleared after handling so the same action is not replayed on the next resume.
			resumeBundle = null;
		}


			
		if (isUsingVOIP() != null && isUsingVOIP() == true) {
			if (MobileSipService.getInstance().isConnected()
					&& mProgressDialog != null && mProgressDialog.isShowing()) { 
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			keepLoopingIndicator = true;
			
			// Created only when null; onPause cancels and nulls it, so each resume has at most one
			// timer.
			if(networkIndiTimer == null){
				networkIndiTimer = new Timer();						
				// TimerTask runs on a background thread, so the refresh is posted to the UI
				// thread. The first run is after 500 ms, then every networkIndiRefreshTime ms,
				// which must be above zero or Timer.schedule throws.
				networkIndiTimer.schedule(new TimerTask() {
					@Override
						public void run() {
							runOnUiThread(
								() -> refreshNetworkIndi()
							);
					}
				}, 500, networkIndiRefreshTime);
			}
		}
		
		// An empty call-through mobile number prompts for one on every resume while
		// needSetMobileNumber is false.
		if(dataStorage.getCallThroughMobileNumber().equals("") && !needSetMobileNumber){
			if (!Constants.release) Log.d("On-the-go", "onResume, need to display enter mobile popup - number:"+
						dataStorage.getCallThroughMobileNumber() + " needSetMobileNumber" + needSetMobileNumber);
			displayEnterMobilePopup(usingMobileNumber);
		}
		// Stops any unregister countdown that onPause started.
		MobileSipService.cancelUnregSipCountDownTimer();
				
		if (!SetupActivity.needSwitchToSetup) {
			changeToBWAnywhere(this);
		}
		inBackgroundState = false;


		
	}

	private void refreshNetworkIndi() {
		
		// isUpdateIndiThreadWorking is set here and never cleared in this method, so only the
		// first tick after it is cleared elsewhere does any work.
		if (keepLoopingIndicator && isUpdateIndiThreadWorking == false) {
			if (!Constants.release) Log.d("On-the-go","Check Quality at OnResume");
			isUpdateIndiThreadWorking = true;
			if (!Constants.release) Log.d("On-the-go","Check Connection");
			
			if (!AppUtil.hasDataConnection(this)  ) {
				if (!Constants.release) Log.d("On-the-go","Not allow the check network quality - No Connection");
				LinphoneService.cancelNotification(this, 1);
				checkNetworkQualityPauseTime();
			} else {
				// mobile data without 3G client permission pauses the quality check
				if(AppUtil.getDataConnectionStatus(this)==2 && dataStorage.getAllow3GClient().equals("NO")){
					if (!Constants.release) Log.d("On-the-go","Not allow the check network quality - 3G + allow3GClient FALSE");
					checkNetworkQualityPauseTime();
				} else {
					if (!Constants.release) Log.d("On-the-go","Connection OKAY, start checkNetworkQuality");
					
				}
			} 
			
		}
		
	}

	@Override
	protected void onRestart() {
		if (!Constants.release) Log.d("On-the-go","DialPadActivity onRestart");
		super.onRestart();
	}
	@Override
	public void onStop(){
		super.onStop();
		
		inBackgroundState = true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!Constants.release) Log.d("On-the-go","DialPadActivity onDestroy");
		
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isConnectionReceiverRegistered) {
			if (!Constants.release) Log.d("On-the-go","onPause isConnectionReceiverRegistered run unregisterReceiver");
			unregisterConnectionReceiver();
		}

		if (networkIndiTimer != null) {
			if (!Constants.release) Log.d("On-the-go","refreshNetworkIndi cancel");
			// purge then cancel stops all pending refresh tasks before the reference is dropped.
			networkIndiTimer.purge();
			networkIndiTimer.cancel();
			networkIndiTimer = null;
		}


		if (!Constants.release) Log.d("On-the-go","curPMMode: "+curPMMode);
		if (!Constants.release) Log.d("On-the-go","MobileSipService.getInstance().isConnected: "+MobileSipService.getInstance().isConnected());
		if (!Constants.release) Log.d("On-the-go","MobileSipService.getInstance() CHANGE_TO_CONNECTING: "+NetworkManager.CHANGE_TO_CONNECTING);
		
		// Foreign mode keeps SIP registered while in the background.
		if(!curPMMode.equalsIgnoreCase("MODE_FOREIGN") && 
				(MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) ){
				if (!Constants.release) Log.d("On-the-go","Dialpad auto sip unreg start");
				if (!Constants.release) Log.d("On-the-go","Dialpad auto sip unreg start instance==null: "+(instance == null));
			
			// Registration is kept when leaving to place a call or when the simultaneous ring
			// status is 1.
			if (!leaveToMakeCall && dataStorage.getSimultaneousRingStatus() != 1){
				// 30 s countdown with 1 s ticks; onResume cancels it, so returning within 30 s
				// keeps the SIP registration.
				MobileSipService.startUnregSipCountDownTimer(this, 30000L, 1000L);
				
				// close the receiver -> in this case, network state change will not receive
				if (!Constants.release) Log.d("On-the-go","unregBroadcastReceiver");
				
				CallMgntPresenceMgntActivity.alreadySipReg = false;
				
				ConnectivityManager mConnectivityManager = null;
				mConnectivityManager = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				if (mConnectivityManager != null && AbstractIFMCInternetCallTabActivity.mNetworkCallBack != null) {
					mConnectivityManager.unregisterNetworkCallback(AbstractIFMCInternetCallTabActivity.mNetworkCallBack);
					AbstractIFMCInternetCallTabActivity.mNetworkCallBack = null;
				}
				
			}
		}

		super.onPause();
		isActivityShowing = false;
	}
	
	/**
	 * Three-way result: true means VoIP, false means call-through, null means neither is allowed.
	 * MODE_FOREIGN always means VoIP. With both call-through and softphone "TRUE", only
	 * CALL_METHOD_BASIC gives VoIP. Any other value pair, including null, gives null.
	 */
	private Boolean isUsingVOIP() {
		if (!Constants.release) Log.d("On-the-go", "Dialpad isUsingVOIP curPMMode: "+curPMMode);
		if(curPMMode!=null && curPMMode.equalsIgnoreCase("MODE_FOREIGN")){
			return true;
		}

		String allowCallThru = dataStorage.getAllowCallThrough();
		String haveSoftphone = dataStorage.getSoftphone();
		
		if (!Constants.release) Log.d("On-the-go", "Dialpad isUsingVOIP allowCallThru: "+allowCallThru);
		if (!Constants.release) Log.d("On-the-go", "Dialpad isUsingVOIP haveSoftphone: "+haveSoftphone);
		
		if ("TRUE".equals(allowCallThru)&&"TRUE".equals(haveSoftphone)){
			String call_method = dataStorage.getCallMethodSelected();
			return(call_method != null && call_method.equals("CALL_METHOD_BASIC"));
		} else if ("FALSE".equals(allowCallThru)&&"TRUE".equals(haveSoftphone)){
			return true;
		} else if ("TRUE".equals(allowCallThru)&&"FALSE".equals(haveSoftphone)){
			return false;
		} else if ("FALSE".equals(allowCallThru)&&"FALSE".equals(haveSoftphone)){
			return null;
		} else {
			return null;
		}
		
	}


	
}
