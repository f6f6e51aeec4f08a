package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class CallMgntPresenceMgntActivity extends CustomActivity {
	DataManipulate dm;

	public static boolean changetooutoftown;

	/**
	 * Only the setup step is defined here: it shows the call-forward dialog, which the SIP
	 * registration tasks dismiss in their onPostExecute.
	 */
	private class EnquiryPresenceMgntStatus extends AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCallForwardDialog();
		}
	}

	/*
	 * Result codes: 0 success, 2002 server unreachable, 5011 suspended, 5012 tos,
	 * 5013 terminated, 5014 IDD not active, 5015 other failure, 5016 device PIN outdated,
	 * 5017 matched DN.
	 */
	private class SipRegAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Constants.release) {
				Log.d("On-the-go", "First Async Task Start");
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer resultCode = null;
			// This local dm hides the activity's dm field. The code in onPostExecute and the
			// dialog buttons reads the field, not this one.
			DataManipulate dm = new DataManipulate(getApplicationContext());
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
					CallMgntPresenceMgntActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

			// A connection failure returns 2002 at once, before the SIP password is renewed and
			// before any preference is written.
			if (userProfile.isConnectServerFailedFlag()) {
				resultCode = 2002;
			} else {
				String softphone = new DataManipulate(CallMgntPresenceMgntActivity.this).getSoftphone();
				ModifySipCredentials modifySipCredentials = null;

				// SIP credentials are renewed only when the softphone flag is exactly "TRUE". In
				// any other case modifySipCredentials stays null, so the check below fails even if
				// the profile result is "0". The task then returns 5015, 5016 or 5017.
				if (softphone.equals("TRUE")) {
					modifySipCredentials = PlatformAPI.renewSipPassword(
							CallMgntPresenceMgntActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
				}
				if (!Constants.release) {
					Log.d("On-the-go", "ModifySipCredentials result code = "
							+ (modifySipCredentials != null ? modifySipCredentials.getResultCode() : null));
				}

				if (!Constants.release) {
					Log.d("On-the-go", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.getResultCode() + " - " + userProfile.getMessage());
				}
				// Success needs both calls to return "0" and a non-empty SIP password.
				if (userProfile != null && "0".equals(userProfile.getResultCode())
						&& modifySipCredentials != null && "0".equals(modifySipCredentials.getResultCode()) && modifySipCredentials.getSipPwd() != null
						&& !modifySipCredentials.getSipPwd().equals("")) {
					if (!Constants.release) {
						Log.d("On-the-go", "auto retrieve profile success");
					}

					SharedPreferences sharedPreferences = getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("status",userProfile.getStatus());
					editor.putString("iddstatus",userProfile.getIddStatus());
					editor.putString("sipNumber",modifySipCredentials.getSipPhoneNum());
					editor.putString("sipAuthUser", modifySipCredentials.getSipAuthUsr());
					editor.putString("sbcDomain", modifySipCredentials.getSbcDomain());
					editor.putString("sipPwd", modifySipCredentials.getSipPwd());
					// apply() updates the in-memory preferences before it returns, so the reads
					// below see these values. Putting a null status removes the key, so the read
					// falls back to "active" and passes the checks.
					editor.apply();
					String ss = sharedPreferences.getString("status","active");
					String iddstatus = sharedPreferences.getString("iddstatus","active");
					// The order matters because the first match wins. Terminated is checked before
					// tos, then suspended, and the IDD status last. Status matches are exact apart
					// from case. The IDD check is a substring match in these three casings only.
					if(ss.equalsIgnoreCase(("terminated"))){
						return 5013;
					}
					if(ss.equalsIgnoreCase(("tos"))){
						return 5012;
					}
					if(ss.equalsIgnoreCase(("suspended"))||(ss.equalsIgnoreCase(("suspended-tos")))){
						return 5011;
					}
					if(iddstatus.contains("tidd") || iddstatus.contains("Tidd") || iddstatus.contains("TIDD")){
						return 5014;
					}
					return  0;
				} else {
					// 1008 maps to 5017 only if the message contains "Matched DN". 1016 maps to
					// 5016 only if it contains "devicePIN". Any other failure becomes 5015.
					if (userProfile != null && userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched DN")) {
						resultCode = 5017;
					} else if (userProfile != null && userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN")) {
						resultCode = 5016;
					} else {
						if (!Constants.release) {
							Log.d("On-the-go", "auto retrieve profile fail, fail result code = " + userProfile.getResultCode());
						}
						resultCode = 5015;
					}
				}

			}
			return resultCode;
		}

    @Override
		protected void onPostExecute(Integer resultCode) {
			if (!Constants.release) {
				Log.d("On-the-go", "userProfile.getResultCode = " + resultCode);
			}
			if (resultCode != null && resultCode.equals(0)) {
				if (!Constants.release) {
					Log.d("On-the-go", "First Async Task Success, Start Sip Reg");
				}

				DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, true);

				// When the connection status is 2, login runs only if allow3GVoip is not "FALSE".
				// Any other status always logs in.
				if (AppUtil.getDataConnectionStatus(CallMgntPresenceMgntActivity.this) != 2	|| (AppUtil.getDataConnectionStatus(CallMgntPresenceMgntActivity.this) == 2 && !dm.getAllow3GVoip().equals("FALSE"))) {
					MobileSipService.getInstance().httpsLogin(CallMgntPresenceMgntActivity.this, new Handler(Looper.getMainLooper()));
				}
			} else {
				// 5017 and 5016 return here. They skip the flag update, the receiver registration,
				// the dialog dismissal and the status refresh at the end of this method.
				if (resultCode != null && resultCode.equals(5017)) {// Matched DN
					showDialog(5017);
					return;
				} else if (resultCode != null && resultCode.equals(5016)) {// Device Pin Outdated
					showDialog(5016);
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(CallMgntPresenceMgntActivity.this, R.style.SmartlineAlertDialogStyle);
				// A null result or 5015 takes the generic-failure branch below. Every other code
				// gets an account-specific message.
				if (resultCode != null && !resultCode.equals(5015)) {

					if (resultCode == 2002) {
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					} else if (resultCode.equals(5013)){
						builder.setMessage(R.string.account_terminated);
					} else if (resultCode.equals(5012)){
						builder.setMessage(R.string.account_tos);
					}else if (resultCode.equals(5014)){
						builder.setMessage(R.string.account_iddstatus_not_active);
					}else if (resultCode.equals(5011)){
						builder.setMessage(R.string.account_suspended);
					}
					// Auto-start is turned off for every code here except 5014. An inactive IDD
					// status still lets registration go ahead once the user confirms.
					if (!resultCode.equals(5014)) {
						DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, false);
					}
					if (resultCode.equals(5014)) {
						// Pressing OK on the IDD notice turns auto-start on and logs in. It does
						// this without the connection-status check used on the success path.
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (!Constants.release) {
									Log.d("On-the-go", "First Async Task Success, Start Sip Reg");
								}

								DialPadActivity.turnAutoStartOn(
										CallMgntPresenceMgntActivity.this, true);

                                MobileSipService.getInstance().httpsLogin(CallMgntPresenceMgntActivity.this, new Handler(Looper.getMainLooper()));
							}
                        });
					} else if (resultCode.equals(5013)) {
						// A terminated account is logged out. The services are stopped, the login
						// screen opens with the stored login ID, and this activity finishes.
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dm.setIsLogin("NO");
								
								if(!Constants.release){
									Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
								}
								if (isNetWorkCheckingServiceRunning()) {
									stopService(new Intent(CallMgntPresenceMgntActivity.this, NetWorkCheckingService.class));
								}
								
								if(isSmartLineServiceRunning()){
									stopService(new Intent(CallMgntPresenceMgntActivity.this, SmartLineService.class));
								}
								
								Intent myIntent = new Intent(CallMgntPresenceMgntActivity.this, LoginActivity.class);
								myIntent.putExtra("LOGIN_ID", dm.getLoginID());
								startActivity(myIntent);
								setResult(Activity.RESULT_OK, myIntent);
								finish();
							}
						});
					} else {
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
					}
					// The dialog cannot be cancelled, so the OK handler is the only way out. This
					// matters for 5013 and 5014, whose handlers do the follow-up work.
					builder.setCancelable(false);

					builder.show();

				} else {
					if (resultCode == 2002) {
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					} else {
						builder.setMessage(R.string.ifmc_dialpad_incoming_call_fail);
					}
					builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					builder.setCancelable(false);

					builder.show();

					DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, false);
				}
			}
			// This runs for every outcome except 5016 and 5017, including failures.
			changetooutoftown=true;
			regBroadcastReceiver();

			dismissCallForwardDialog();
			displayStatus();
			super.onPostExecute(resultCode);
		}
	}

	public enum NotiType {
		MODE_EVERYWHERE, MODE_MEETING, MODE_FOREIGN, MODE_PRIVATE, OTHERS
	};

	/**
	 * This follows SipRegAsyncTask, but no SIP password is renewed. The SIP credentials come
	 * straight from the retrieved profile.
	 */
	private class metaSwitchSipRegAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Constants.release) {
				Log.d("On-the-go", "metaSwitchSipRegAsyncTask Start");
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {

			Integer resultCode = null;
			DataManipulate dm = new DataManipulate(getApplicationContext());
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(CallMgntPresenceMgntActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

			if (userProfile.isConnectServerFailedFlag()) {
				resultCode = 2002;
			} else {

				if (!Constants.release) {
					Log.d("On-the-go", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.getResultCode() + " - " + userProfile.getMessage());
				}
				// Success depends only on the profile result being "0". No second credential call
				// has to succeed.
				if (userProfile != null && "0".equals(userProfile.getResultCode())) {
						if (!Constants.release) {
							Log.d("On-the-go", "auto retrieve profile success");
						}

						SharedPreferences sharedPreferences = getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("status",userProfile.getStatus());
						editor.putString("iddstatus",userProfile.getIddStatus());
						// The SIP number and the auth user are both stored as the profile's user
						// name.
						editor.putString("sipNumber",userProfile.getMsUserName());
						editor.putString("sipAuthUser", userProfile.getMsUserName());
						editor.putString("sbcDomain", userProfile.getSbcDomain());
						editor.putString("sipPwd", userProfile.getSipPwd());
						editor.apply();
						// These read back the values just applied. A null status or IDD status
						// removes the key, and the read then yields "active".
						String ss = sharedPreferences.getString("status","active");
						String iddstatus = sharedPreferences.getString("iddstatus","active");
						// The order is the same as in SipRegAsyncTask: terminated, tos, suspended,
						// then IDD. The first match returns.
						if(ss.equalsIgnoreCase(("terminated"))){
							return 5013;
						}
						if(ss.equalsIgnoreCase(("tos"))){
							return 5012;
						}
						if(ss.equalsIgnoreCase(("suspended"))||(ss.equalsIgnoreCase(("suspended-tos")))){
							return 5011;
						}
						if(iddstatus.contains("tidd") || iddstatus.contains("Tidd") || iddstatus.contains("TIDD")){
							return 5014;
						}
						return 0;
				} else {
					// The profile failure codes map the same way as in SipRegAsyncTask: 1008 to
					// 5017, 1016 to 5016, anything else to 5015.
					if (userProfile != null && userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched DN")) {
						resultCode = 5017;
					} else if (userProfile != null && userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN")) {
						resultCode = 5016;
					} else {
						if (!Constants.release) {
							Log.d("On-the-go", "auto retrieve profile fail, fail result code = " + userProfile.getResultCode());
						}
						resultCode = 5015;
					}
				}

			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer resultCode) {
			if (!Constants.release) {
				Log.d("On-the-go", "userProfile.getResultCode = " + resultCode);
			}
			if (resultCode != null && resultCode.equals(0)) {
				if (!Constants.release) {
					Log.d("On-the-go", "First Async Task Success, Start Sip Reg");
				}

				DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, true);

				// Status 2 needs allow3GVoip to be anything other than "FALSE" before login. Other
				// statuses always log in.
				if (AppUtil.getDataConnectionStatus(CallMgntPresenceMgntActivity.this) != 2 || (AppUtil.getDataConnectionStatus(CallMgntPresenceMgntActivity.this) == 2 && !dm.getAllow3GVoip().equals("FALSE"))) {
					MobileSipService.getInstance().httpsLogin(CallMgntPresenceMgntActivity.this, new Handler(Looper.getMainLooper()));
				}
			} else {
				// These early returns skip the shared clean-up at the end of this method,
				// including dismissing the call-forward dialog.
				if (resultCode != null && resultCode.equals(5017)) {// Matched DN
					showDialog(5017);
					return;
				} else if (resultCode != null && resultCode.equals(5016)) {// Device Pin Outdated
					showDialog(5016);
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(CallMgntPresenceMgntActivity.this, R.style.SmartlineAlertDialogStyle);
				if (resultCode != null && !resultCode.equals(5015)) {

					if (resultCode == 2002) {
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					} else if (resultCode.equals(5013)){
						builder.setMessage(R.string.account_terminated);
					} else if (resultCode.equals(5012)){
						builder.setMessage(R.string.account_tos);
					}else if (resultCode.equals(5014)){
						builder.setMessage(R.string.account_iddstatus_not_active);
					}else if (resultCode.equals(5011)){
						builder.setMessage(R.string.account_suspended);
					}

					// Auto-start stays on only for 5014. Its OK button then turns auto-start on
					// and logs in.
					if (!resultCode.equals(5014)) {
						DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, false);
					}

					if (resultCode.equals(5014)) {
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (!Constants.release) {
									Log.d("On-the-go", "First Async Task Success, Start Sip Reg");
								}

								DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, true);

								MobileSipService.getInstance().httpsLogin(CallMgntPresenceMgntActivity.this, new Handler(Looper.getMainLooper()));
							}
						});
					} else if (resultCode.equals(5013)) {
						// Confirming a terminated account logs the user out, stops both services
						// if they are running, and returns to the login screen.
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dm.setIsLogin("NO");
								
								if(!Constants.release){
									Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
								}
								if (isNetWorkCheckingServiceRunning()) {
									stopService(new Intent(CallMgntPresenceMgntActivity.this, NetWorkCheckingService.class));
								}
								
								if(isSmartLineServiceRunning()){
									stopService(new Intent(CallMgntPresenceMgntActivity.this, SmartLineService.class));
								}
								
								Intent myIntent = new Intent(CallMgntPresenceMgntActivity.this, LoginActivity.class);
								myIntent.putExtra("LOGIN_ID", dm.getLoginID());
								startActivity(myIntent);
								setResult(Activity.RESULT_OK, myIntent);
								finish();
							}
						});
					} else {
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
					}
					builder.setCancelable(false);

					builder.show();

				} else {
					if (resultCode == 2002) {
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					} else {
						builder.setMessage(R.string.ifmc_dialpad_incoming_call_fail);
					}
					builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					builder.setCancelable(false);

					builder.show();

					DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, false);
				}
			}
			// This is reached by every result except 5016 and 5017.
			changetooutoftown=true;
			regBroadcastReceiver();

			dismissCallForwardDialog();
			displayStatus();
			super.onPostExecute(resultCode);
		}

	}
}
