package com.obmemex.mobile.hktsmartline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

/**
 * Dial pad screen base. A call request runs a background profile check that returns an integer
 * code, and onPostExecute turns that code into a call or a dialog.
 */
public class AbstractDialPadActivity extends CustomActivity implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {
	private static boolean isActivityShowing = false;
	public static String usingMobileNumber="";
	protected EditText numberPadEdittext = null;
	protected DataManipulate dataStorage = null;
	private boolean needSetMobileNumber = false;
	private boolean checkStatusBtnAOnCall, checkStatusBtnAOnVideoCall;
	private String tempTargetNumForCheckStatus;
	private ProgressDialog mProgressDialog;
	public boolean leaveToMakeCall=false;
	public DialogInterface.OnClickListener helpButtonListener;


	/**
	 * Codes from doInBackground: 0 means dial, 1 suspended, 3 terminated, 5 any other profile
	 * failure, 6 result 1016 about devicePIN, 7 result 1008 about "Matched DN", 8 and 12 IDD
	 * status blocks, 2001 server connection failed, 2005 empty number, 2007 blocked number, 2016
	 * not a number.
	 */
	private class VOIPCheckStatusTask extends AsyncTask<Void, Void, Integer>{
		String otherOperatorPrefix = null;
		String calledPartyAddress =null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isActivityShowing){
				// A new progress dialog is made only when none is showing, so repeated requests do
				// not stack dialogs.
				if(mProgressDialog==null||(mProgressDialog!=null&&!mProgressDialog.isShowing())){
							mProgressDialog = new ProgressDialog(AbstractDialPadActivity.this,R.style.SmartlineProgressDialogStyle);
							mProgressDialog.setProgressStyle(3);
							mProgressDialog.setMessage(getString(R.string.dialpad_keypad_loading));
							mProgressDialog.setCancelable(false);
						mProgressDialog.show();
				}
			}
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// Takes the target number once at the start, so every check and the dialed number use
			// the same value.
			calledPartyAddress = tempTargetNumForCheckStatus;
			DataManipulate manipulate = new DataManipulate(getApplicationContext());
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(AbstractDialPadActivity.this, manipulate.getPID(), manipulate.getUID(), manipulate.getPwd(), manipulate.getDevicePin());	

			if(!Constants.release){
				Log.d("On-the-go", "Auto Retrieve Profile Result = " + userProfile.getResultCode());
			}
			if(userProfile.isConnectServerFailedFlag()){
				return 2001;
			}else{
				if (userProfile !=null && "0".equals(userProfile.getResultCode())){
					if(!Constants.release){
						Log.d("On-the-go", "auto retrieve profile success");
					}
					String tempStatus = dataStorage.getStatus();
					// Terminated is checked before the suspended statuses. Any other status goes
					// on to the number checks.
					if(tempStatus.equalsIgnoreCase("terminated")){
						return 3;
					}
					else if(tempStatus.equalsIgnoreCase("suspended") || tempStatus.equalsIgnoreCase("suspended-tos")|| tempStatus.equalsIgnoreCase("tos")){
						return 1;
					}
					else{
						// A null or whitespace-only number gives 2005, and onPostExecute then
						// shows the last call instead of dialing.
						if(calledPartyAddress == null || (calledPartyAddress != null && calledPartyAddress.trim().length()==0)){

							if(!Constants.release){
								Log.d("On-the-go", "Native Call - target number is empty");
							}
							return 2005;
						}else if(!CallNumberProcess.checkDestinationIsNumber(calledPartyAddress)){
							return 2016;
						}else{
							if(CallNumberProcess.isCallNumberBlocked(calledPartyAddress, AbstractDialPadActivity.this)){
								if(!Constants.release){
									Log.d("On-the-go", "Native Call - target number with Blocking number");
								}
								return 2007;
							}
							//Mapping between static and mobile number
							calledPartyAddress = CallNumberProcess.callNumberMapping(calledPartyAddress);

							if(!Constants.release){
								Log.d("On-the-go", "Native Call - White List Target: "+calledPartyAddress );
							}
							// The IDD status is checked only for mapped numbers starting "0060".
							// Any other IDD status lets the call go ahead.
							if(calledPartyAddress.startsWith("0060")){
								String iddStatus = dataStorage.getIddStatus();
								if(iddStatus.equalsIgnoreCase("tidd")||iddStatus.equalsIgnoreCase("suspend-tidd")||iddStatus.equalsIgnoreCase("inactive-tidd")){
									return 8;
								}else if(iddStatus.equalsIgnoreCase("inactive")){
									return 12;
								}
							}

							//For Private Call, prefix the target number
							if(dataStorage.getPrivateCall().equals("YES")){
								if(!Constants.release){
									Log.d("On-the-go", "Native Call - Current target is - "+calledPartyAddress);
								}
								calledPartyAddress = "133"+calledPartyAddress;
							}
							if(!Constants.release){
								Log.d("On-the-go", "Native Call - Final Calling Number is - "+calledPartyAddress);
							}
							return 0;
						}
					}
				}else if(userProfile != null && userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched DN")){
					return 7;
				}else if(userProfile != null && userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN")){
					return 6;
				}else{
					if(!Constants.release){
						Log.d("On-the-go", "auto retrieve profile fail");
					}
					return 5;
				}
			}
		}




		@Override
		protected void onPostExecute(Integer userProfile) {
			if(!Constants.release){
				Log.d("On-the-go", "userProfile.getResultCode1 = " + userProfile);
			}
			if(userProfile!=null && userProfile.equals(0)){
				if(!Constants.release){
					Log.d("On-the-go", "First Async Task Success");
				}
				// Only one flag is acted on, and voice is checked before video. Only the voice
				// path saves the last outgoing number.
				if(checkStatusBtnAOnCall){
					if(!Constants.release){
						Log.d("On-the-go", "VOIPCheckStatusTask calledPartyAddress = " + calledPartyAddress);
					}
					leaveToMakeCall = MobileSipService.getInstance().call(calledPartyAddress, AbstractDialPadActivity.this, false);
					dataStorage.setLastOutgoingNumber(calledPartyAddress);
					// Clears the number, the flag and the input field after dialing, so the next
					// request starts empty. afterTextChanged is called directly to run the same
					// handling as a user edit.
					calledPartyAddress = null;
					checkStatusBtnAOnCall = false;
					numberPadEdittext.getText().clear();
					afterTextChanged(numberPadEdittext.getText());
					dismissCheckStatusDialog();
				}else if (checkStatusBtnAOnVideoCall){
					if(!Constants.release){
						Log.d("On-the-go", "VOIPCheckStatusTask tempTargetNumForCheckStatus = " + calledPartyAddress);
					}
					leaveToMakeCall = MobileSipService.getInstance().call(calledPartyAddress, AbstractDialPadActivity.this, true);
					calledPartyAddress = null;
					checkStatusBtnAOnVideoCall = false;
					numberPadEdittext.getText().clear();
					afterTextChanged(numberPadEdittext.getText());
					dismissCheckStatusDialog();
				}
			}else if(userProfile != null && userProfile == 2001){
				showDialog(2001);
			}else if(userProfile != null && userProfile == 7){
				dismissCheckStatusDialog();
				showDialog(7);	
			}else if(userProfile != null && userProfile == 6){
				dismissCheckStatusDialog();
				showDialog(6);	
			}else{

				if(userProfile!=null && userProfile.equals(2007)){
					dismissCheckStatusDialog();
					showDialog(2007);
				}else if(userProfile!=null && userProfile.equals(2008)){
					dismissCheckStatusDialog();
					showDialog(2008);
				}else if(userProfile!=null && userProfile.equals(2061)){
					dismissCheckStatusDialog();
					show2NIDDPrefixBlockPrompt(otherOperatorPrefix);
				}else  if(userProfile!=null && userProfile.equals(2016)){
					dismissCheckStatusDialog();
					showDialog(2016);
				}else if(userProfile!=null && userProfile.equals(2005)){
					dismissCheckStatusDialog();
					showLastCall();
				}
				else if(userProfile!=null && userProfile.equals(8)){
					dismissCheckStatusDialog();
					showLastCall();
					showDialog(8);
				}
				else if(userProfile!=null && userProfile.equals(12)){
					dismissCheckStatusDialog();
					showLastCall();
					showDialog(12);
				}
				else{
					AlertDialog.Builder builder = new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle);
					// Code 5 and any code not matched above get the generic message with a help
					// button.
					if(userProfile != null && !userProfile.equals(5)){
						if(userProfile.equals(3)){
							builder.setMessage(R.string.account_terminated);
						}else if(userProfile.equals(2)){
							builder.setMessage(R.string.account_tos);
						}else if(userProfile.equals(4)){
							builder.setMessage(R.string.account_iddstatus_not_active);
						}else if(userProfile.equals(1)){
							builder.setMessage(R.string.account_suspended);				
						}
						// For code 4 the progress dialog stays up until OK is pressed. That OK
						// places the pending call and dismisses the dialog.
						if(!userProfile.equals(4)){
							dismissCheckStatusDialog();
						}
						if(userProfile.equals(4)){
							builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(!Constants.release){
										Log.d("On-the-go", "First Async Task Success");
									}
									if(checkStatusBtnAOnCall){
										leaveToMakeCall = MobileSipService.getInstance().call(calledPartyAddress, AbstractDialPadActivity.this, false);
										calledPartyAddress = null;
										checkStatusBtnAOnCall = false;
										numberPadEdittext.getText().clear();
										afterTextChanged(numberPadEdittext.getText());
										dismissCheckStatusDialog();
									}else if (checkStatusBtnAOnVideoCall){
										leaveToMakeCall = MobileSipService.getInstance().call(calledPartyAddress, AbstractDialPadActivity.this, true);
										calledPartyAddress = null;
										checkStatusBtnAOnVideoCall = false;
										numberPadEdittext.getText().clear();
										afterTextChanged(numberPadEdittext.getText());
										dismissCheckStatusDialog();
									}
								}
							});
						}else if(userProfile.equals(3)){
							// On a terminated account, OK logs the user out. It marks the user as
							// not logged in, stops the network service, turns autostart off,
							// closes SIP, opens login with the saved login ID and finishes this
							// screen.
							builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									dataStorage.setIsLogin("NO");
									if(!Constants.release)
										Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
									if(isNetWorkCheckingServiceRunning())
										stopService(new Intent(AbstractDialPadActivity.this,	NetWorkCheckingService.class));
									getSharedPreferences("com.obmemex.mobile.hktsmartline", 0);
									turnAutoStartOn(AbstractDialPadActivity.this, false);
									MobileSipService.getInstance().close(AbstractDialPadActivity.this);
									Intent i = new Intent(AbstractDialPadActivity.this,
											LoginActivity.class);
									i.putExtra("LOGIN_ID", dataStorage.getLoginID());
									startActivity(i);
									setResult(RESULT_OK, i);
									finish();
								}
							});
						}else{
							builder.setPositiveButton(R.string.common_ok, null);
						}
						// Not cancelable, so the user can only leave through the OK button's
						// action.
						builder.setCancelable(false);
						builder.show();
					}else{
						builder.setMessage(R.string.account_unknown_problem);
						builder.setPositiveButton(R.string.common_ok, null);
						builder.setNeutralButton(R.string.common_help, helpButtonListener);
						builder.show();
						dismissCheckStatusDialog();
					}
				}
			}
			super.onPostExecute(userProfile);
		}	

	}

	/**
	 * Sends usingMobileNumber to the BroadWorks mobility service with an Xsi PUT. It returns 2001
	 * with no data connection, 2013 on result 1103, 2029 on 1105 and 2012 otherwise.
	 */
	private class SetBroadWorksMobileNumberAsyncTask extends AsyncTask<Object, Void, Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCallThroughDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			if(!AppUtil.hasDataConnection(AbstractDialPadActivity.this)){
				return 2001;
			}
			// Cleared before the request, so it is false even when the PUT fails.
			needSetMobileNumber = false;
			String encodedAuthXSP = dataStorage.getEncodedAuthXSP();
			String apiPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dataStorage.getXSIUserName() + "/services/broadworksmobility";
			String setXML = HttpXSPUtil.setupHttpBroadWorksMobilityXML(usingMobileNumber);
			if(!Constants.release){
				Log.d("On-the-go", "Call Thru - Setting Mobile Number " + usingMobileNumber);
			}
			int result = new HttpXSPUtil("https://xsp.carrier.example", apiPath, encodedAuthXSP, setXML).runPut(getApplicationContext());
			// Only 1103 counts as success. Only then is the number saved and the shared static
			// field reset.
			if(result == 1103){
				dataStorage.setCallThroughMobileNumber(usingMobileNumber);
				usingMobileNumber = "";
				if(!Constants.release){
					Log.d("On-the-go", "Call Thru - Set Mobile Number OKAY");
				}
				return 2013;
			}else if(result == 1105){
				return 2029;
			}
			return 2012;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissCallThroughDialog();
			if(result.equals(2001)){
				showDialog(2001);
			}else if(result.equals(2012)){
				showDialogCallThruSetFail();
			}else if(result.equals(2029)){
				showDialog(2029);
			}else if(result.equals(2013)){
				// When a password change is still pending, a success seeds the last sim ring
				// number with the call-through number, but only if none is stored, and then clears
				// the pending flag.
				if(dataStorage.getIsAccountMustChangePassword().equals("TRUE")){
					if(dataStorage.getlastUseSimRingNumber().equals("")){
						dataStorage.setLastUseSimRingNumber(dataStorage.getCallThroughMobileNumber());
					}
					dataStorage.setIsAccountMustChangePassword("FALSE");
				}
				showDialog(2013);
			}
		}
	}
}
