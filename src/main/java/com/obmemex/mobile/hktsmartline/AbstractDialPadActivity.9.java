package com.obmemex.mobile.hktsmartline;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.Constants;
import org.linphone.NetworkManager;

public class AbstractDialPadActivity extends CustomActivity implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener{
	
	/**
	 * These static flags are shared by every dialpad instance and survive activity recreation.
	 */
	public static int failToShow;
	public static boolean isOndemandInternetCall;
	public static boolean isTurnOnContinue;
	private static boolean isActivityShowing;
	private ProgressDialog mProgressDialog;
	protected DataManipulate dataStorage = null;
	
	/**
	 * Each broadcast action is matched by name, and its UI work is posted through runOnUiThread.
	 * Unmatched actions are ignored.
	 */
	private class ConnectionChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(final Context context, final Intent intent) {

			if(!Constants.release){
        		Log.d("On-the-go", "ConnectionChangeReceiver onReceive1");
        	}
			
			if (intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.logindisconnected")) {
				if(!Constants.release){
	        		Log.d("On-the-go", "INTENT_ALERT_LOGIN_DISCONNECTED1");
	        	}
				runOnUiThread(new Runnable() {
						
					public void run() {
						// Dismissed only while the activity is showing. The field is set to null
						// so later checks see no open dialog.
						if(isActivityShowing){
							if(mProgressDialog!=null && mProgressDialog.isShowing()){
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
						}
						
						String mPrestatus = dataStorage.getSelectedPresMgntMode();
									
						if ((NetworkManager.CHANGE_TO_CONNECTING)||
							(mPrestatus == "MODE_EVERYWHERE")||
							(mPrestatus == "MODE_MEETING")||
							(mPrestatus == "MODE_NONE")||
							(mPrestatus == "MODE_PRIVATE")){
							dataStorage.setIncomingInternetCallStatus("YES");
							
 	                	}else{
							dataStorage.setIncomingInternetCallStatus("NO");
							// Going to NO also clears the service's directFromSipRegFail flag.
							if(MobileSipService.directFromSipRegFail){
								MobileSipService.directFromSipRegFail = false;
							}
						}

						stopShowPreCallIndicator();
						setIncomingCallStatusText1(getString(R.string.keypad_headerbar_status_text_connecting), Color.RED);
					}
				});

			}else if (intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.logindisconnecting")) {
				runOnUiThread(new Runnable() {
					public void run() {
						if(!Constants.release){
			        		Log.d("On-the-go", "INTENT_ALERT_LOGIN_DISCONNECTING");
			        	}
						
						if(isActivityShowing){
							if(mProgressDialog!=null && mProgressDialog.isShowing()){
								mProgressDialog.dismiss();
								mProgressDialog = null;
								
								// The alert appears only when a progress dialog was open. It
								// cannot be cancelled, so the user must press OK, which only
								// closes it.
								AlertDialog.Builder builder = new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle);
					    		builder.setMessage(getString(R.string.ifmc_dialpad_incoming_call_fail));
					    		builder.setCancelable(false);
					    		builder.setPositiveButton(R.string.common_ok,
								 		new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												
											}
					    	    });
					    		builder.show();
							}
						}
					}
				});
			}else if(intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.loginfinished")){
				runOnUiThread(new Runnable() {
					
					public void run() {
						if(!Constants.release){
			        		Log.d("On-the-go", "INTENT_ALERT_LOGIN_FINISHED");
			        	}
					}
				});
			}else if (intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.callforwardsucceed")){ 
				// nothing to do on call forward success
			}else if (intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.registrationsuccess")){ 
				if(!Constants.release){
	        		Log.d("On-the-go", "INTENT_ALERT_REGISTRAION_SUCCESS");
	        	}
				
				runOnUiThread(new Runnable() {							
					public void run() {
						if(isOndemandInternetCall){
							int retCode = MobileSipService.loginStatus;
							try{Thread.sleep(1000);}catch (InterruptedException e) {e.printStackTrace();}
							
							makeInternetCall();
							// Cleared after dialling so a later registration success does not
							// place the call again.
							isOndemandInternetCall = false;
							
							if(isActivityShowing){
								if(mProgressDialog!=null && mProgressDialog.isShowing()){
									mProgressDialog.dismiss();
									mProgressDialog = null;
								}
							}
							
						}else{
							
							if(isTurnOnContinue){

								if(!Constants.release){
						    		Log.d("On-the-go","Sip Reg Success");
						    	}
								
								isTurnOnContinue = true;
								
								if(!Constants.release){
						    		Log.d("On-the-go","Calling Second Async Task");
						    	}
								
								// The metaswitch platform uses its own turn-on path. Other
								// platforms run the async task with the active phone.
								if(!dataStorage.getPlatform().equals("metaswitch")){
									turnIncomingBtnOnAfterLoginTask turnOnTask = new turnIncomingBtnOnAfterLoginTask();
									turnOnTask.execute(dataStorage.getActivePhone());
								}else{
									metaSwitchTurnIncomingBtnOnAfterLoginTask();
								}
								
							}
							else{
								// With no turn-on pending, a registration success only enables
								// auto start and shows the pre-call indicator.
								DialPadActivity.turnAutoStartOn(AbstractDialPadActivity.this, true);
								startShowPreCallIndicator();
							}
						}
					}
				});
			}else if (intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.registrationfail")){ 
				if(!Constants.release){
	        		Log.d("On-the-go", "INTENT_ALERT_REGISTRAION_FAIL");
	        	}
				
				runOnUiThread(new Runnable() {
					
					public void run() {
						// Registration failures are ignored while
						// NetworkManager.CHANGE_TO_CONNECTING is set, so none of the state resets
						// below run in that case.
						if (NetworkManager.CHANGE_TO_CONNECTING)
							 return;
							
						// Clearing this stops a later registration success from resuming the
						// pending turn-on.
						isTurnOnContinue = false;
						AlertDialog.Builder builder = new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle);
			    		if(isOndemandInternetCall){
			    			isOndemandInternetCall = false;
			    			builder.setMessage(R.string.ifmc_dialpad_make_internet_call_fail);
			    			// failToShow is set before showing. If the dialog cannot be shown, the
			    			// user is sent back to the lite menu instead.
			    			failToShow = 2;
			    			try{
			    				builder.show();
			    			}catch (Exception e) {
			    				returnToLiteMenu();
							}

			    		}else{

			    			if(!Constants.release){
					    		Log.d("On-the-go","failsipreg"); 
					    	}

			    			dismissCheckStatusDialog();
			    		}      
			    		// Both branches end the same way: SIP reconnects, incoming internet calls
			    		// are marked NO, auto start is turned off and the status shows connecting
			    		// in red.
			    		reconnectSIP();
			    		dataStorage.setIncomingInternetCallStatus("NO");
			    		DialPadActivity.turnAutoStartOn(AbstractDialPadActivity.this, false);
						stopShowPreCallIndicator();
						setIncomingCallStatusText1(getString(R.string.keypad_headerbar_status_text_connecting), Color.RED);
						
						if(isActivityShowing){
							if(mProgressDialog!=null && mProgressDialog.isShowing()){
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
						}
					}
				});
			}else if (intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.unknownoperator")){
				
				if(!Constants.release){
	        		Log.d("On-the-go", "INTENT_ALERT_UNKNOWN_OPERATOR");
	        	}
			}
		}
	}
	
		public class ChangeToBWAnywhereAsyncTask extends AsyncTask<Object, Void, Integer> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showChangeToBWAnywhereDialog();
			}
		}
}
