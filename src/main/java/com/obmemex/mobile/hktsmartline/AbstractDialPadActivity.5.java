package com.obmemex.mobile.hktsmartline;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import com.obmemex.mobile.hktsmartline.api.ApiIntResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.api.UserProfileCallback;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallHistory;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;
import java.util.List;
import java.util.Locale;
import org.linphone.InCallScreen;
import org.linphone.LinphoneService;

/**
 * Dial pad screen logic for internet calls. It covers number rewriting, whitelist and private-mode
 * handling, account status checks, and SIP reconnection.
 */
public class AbstractDialPadActivity extends CustomActivity implements
		View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {

	/**
	 * @category Static variable
	 */
	public static int CURRENT_DIAL_BUTTON = 1;
	private boolean checkStatusBtnAOnCall;
	private String tempTargetNumForCheckStatus;

	/**
	 * Static, so the flag is shared by every instance of this activity.
	 */
	private static boolean isActivityShowing = false;

	public boolean keepLoopingIndicator;
	public boolean isUpdateIndiThreadWorking;
	private Thread checkNetQuaPauseTimeThread;

	private boolean isConnectionReceiverRegistered = false;
	private ConnectionChangeReceiver connectionChangeReceiver;


	protected EditText numberPadEdittext = null;
	private ProgressDialog mProgressDialog;
	private ProgressDialog mChangeToBWAnywhere;


	private RelativeLayout dialPadTitle;


	/**
	 * Data Storage
	 */
	protected DataManipulate dataStorage = null;
	
	public void makeInternetCall() {
		// inits
		String target = numberPadEdittext.getText().toString();
		target = PhoneNumberUtils.stripSeparators(target);
		boolean is_within_white_list = false;
		String number_section = null;

		// International forms are rewritten to a "0060" prefix before anything else. For example,
		// "+441234" becomes "0060441234" and "001441234" becomes "0060441234". "+852" and "+800"
		// numbers keep their leading "+".
		if (target.startsWith("+852")) {
			// Bypass +852
		} else	if (target.startsWith("+") && !target.startsWith("+800")) {
			// Convert as international call
			target = "0060" + target.substring(1);
		} else if (target.startsWith("001") && !target.startsWith("+001800")) {
			target = "0060" + target.substring(3);
		}

			// Only numbers in an international form get a section. Local numbers leave it null and
			// skip the whitelist check below.
			if (target.startsWith("0060")) {
				number_section = target.substring(4);
			} else if (target.startsWith("+")) {
				number_section = target.substring(1);
			} else if (target.startsWith("001")) {
				number_section = target.substring(3);
			}

			if (number_section != null) {
				is_within_white_list = true;
			}

			if (Constants.useWhiteList) {
				// The alert is shown and the method returns before dialling. The typed number
				// stays in the field so the user can edit it.
				if (is_within_white_list && !CallNumberProcess.isWithinWhitelist(
						number_section, this)) {
					if (!Constants.release) {
						Log.d("On-the-go", "No White List is Found, block from calling");
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
					String message = getString(R.string.idd_prefix_blocking_countrycode_message);
					builder.setMessage(message)
					.setPositiveButton("OK", null);
					AlertDialog dialog = builder.create();
					dialog.show();
					return;
				}
			}

			// Private Mode Call
			if (dataStorage.getPrivateCall().equals("YES")) {
				if (!Constants.release) {
					Log.d("On-the-go", "Using Private Call - Current target is - " + target);
				}
				// Private mode strips any 852 prefix and prepends "133". For example,
				// "+85291234567" becomes "91234567" and then "13391234567". A "0060" target is not
				// stripped, so it becomes "1330060...".
				if (target.startsWith("+852")) {
					target = target.substring(4);
				} else if (target.startsWith("00852")) {
					target = target.substring(5);
				} else if (target.startsWith("852")) {
					target = target.substring(3);
				}
				if (!Constants.release) {
					Log.d("On-the-go", "Using Private Call - Changed target is - " + target);
				}
				target = "133" + target;
				if (!Constants.release) {
					Log.d("On-the-go", "Using Private Call - Final target is - " + target);
				}
			}

		MobileSipService.getInstance().call(target, this, false);

		// The field is cleared only after the call is placed. Running afterTextChanged with the
		// empty text keeps dependent views in step with the field.
		numberPadEdittext.setText("");

		afterTextChanged(numberPadEdittext.getText());
	}

	protected void displayInternetCallKeypad() {
		// CURRENT_DIAL_BUTTON is static, so every instance and any other class reading it sees the
		// last mode chosen.
		CURRENT_DIAL_BUTTON = 1;
		dialPadTitle.setBackgroundResource(R.color.background_voip_title);
	}

	protected void displayCallBackKeypad() {
		CURRENT_DIAL_BUTTON = 2;
		dialPadTitle.setBackgroundResource(R.color.background_title);
	}

	private boolean isNetWorkCheckingServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Services are matched by fully qualified class name string. Renaming or moving the
		// service class stops this from finding it.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService"
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private boolean isCommSaveServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.obmemex.mobile.hktsmartline.service.SmartLineService"
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public boolean isIncomingConnectionActivated() {

		return MobileSipService.getInstance().isConnected();
	}

	/*
	 * Register connection change broadcast receiver
	 */
	private void registerConnectionReceiver() {
		if (!Constants.release) {
			Log.d("On-the-go", "registerConnectionReceiver");
		}
		connectionChangeReceiver = new ConnectionChangeReceiver();
		IntentFilter connectionChangeIntentFilter = new IntentFilter();
		connectionChangeIntentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.logindisconnected");
		connectionChangeIntentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.logindisconnecting");
		connectionChangeIntentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.callforwardsucceed");
		connectionChangeIntentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.loginfinished");
		connectionChangeIntentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.registrationsuccess");
		connectionChangeIntentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.registrationfail");
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
		registerReceiver(connectionChangeReceiver,connectionChangeIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		isConnectionReceiverRegistered = true;
	}
	
	/*
	 * Unregister connection change broadcast receiver
	 */
	private void unregisterConnectionReceiver() {
		if (!Constants.release) {
			Log.d("On-the-go", "unregisterConnectionReceiver");
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. Callers should check isConnectionReceiverRegistered before calling this.
		if (connectionChangeReceiver != null)
			unregisterReceiver(connectionChangeReceiver);
		// The flag is reset even when no receiver object exists, so a later register starts from a
		// clean state.
		isConnectionReceiverRegistered = false;
	}

	public void handleInternetCall(boolean isOpenFromIncomingCall) {

		// inits
		String number = PhoneNumberUtils.stripSeparators(numberPadEdittext.getText().toString());

		if (!Constants.release) {
			Log.d("On-the-go", "handleInternetCall target= " + number);
		}
		// An empty entry does not dial. It fills the field with the last internet call instead.
		if (number != null && number.trim().length() == 0) {
			showLastVoipCall();
		} else {
			// With connection status 2 and 3G VoIP not allowed, any open SIP connection is closed
			// before the refusal is shown.
			if (AppUtil.getDataConnectionStatus(this) == 2
					&& dataStorage.getAllow3GVoip().equals("FALSE")) {

				// Close the SIP connection
				if (MobileSipService.getInstance().isConnected()) {
					MobileSipService.getInstance().close(this);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
		        builder.setMessage(getResources().getString(R.string.not_allow_3g_voip))
		                .setPositiveButton("OK", null);
		        AlertDialog dialog = builder.create();
		        dialog.show();

				return;
			}
			String unlimitedPlanStatus = CloudBucket.isUnlimitedPlan(AbstractDialPadActivity.this);
			// A null plan status shows dialog 6. Only the string "true", in any case, shows dialog
			// 7001. Any other value goes on to the connection check.
			if (unlimitedPlanStatus == null) {
				showDialog(6);
			}else if (unlimitedPlanStatus.equalsIgnoreCase("true")) {
					showDialog(7001);
			} else {
				if (isIncomingConnectionActivated()) {
					if (!Constants.release) {
						Log.d("On-the-go", "Make Call While Connected");
					}
					// The flag and target are kept in fields rather than passed to the task. They
					// are set even when a transfer is on and no task starts.
					checkStatusBtnAOnCall = true;
					tempTargetNumForCheckStatus = number;
					if (!InCallScreen.transferOn) {
						new VOIPCheckStatusTask().execute();
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
			        builder.setMessage(getResources().getString(R.string.internet_call_make_call_not_connected)+"("+LinphoneService.errorCode+")")
			                .setPositiveButton("OK", null);
			        AlertDialog dialog = builder.create();
			        dialog.show();
				}
			}
		}
	}

	/**
	 * Returns 13 for no data connection and 0 for an active account. It returns 1 to 3 for account
	 * status and 8 to 12 for IDD status. It returns 7 for a password mismatch (1008), 6 for a
	 * device PIN error (1016), and 5 for any other failure. The profile comes back as a return
	 * value, so this method blocks for the length of the request.
	 */
	public static int callAPICheckAccountStatus(Context con, DataManipulate dataStorage){
		int resultCode = 0;

		if (!AppUtil.hasDataConnection(con)) {
			return 13;
		}

		UserProfile myUserProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(con, dataStorage
				.getPID(), dataStorage.getUID(), dataStorage.getPwd(), dataStorage.getDevicePin());

		if (myUserProfile != null && "0".equals(myUserProfile.getResultCode())) {// Get result successfully

			if (!Constants.release) {
				Log.d("On-the-go", "auto retrieve profile success");
			}

			// The fetched statuses and whitelist are stored before they are evaluated. Later reads
			// of dataStorage therefore see the new values whatever code is returned.
			dataStorage.setStatus(myUserProfile.getStatus());
			dataStorage.setIddStatus(myUserProfile.getIddStatus());
			dataStorage.setIddWhiteList(myUserProfile.getIDDWhiteList());
			dataStorage.setIdapEnableCallForward(myUserProfile.getIdapStatus());
			String resultStatus = dataStorage.getStatus();
			String iddStatus = dataStorage.getIddStatus();

			// Account status is tested before IDD status. A terminated or suspended account
			// reports that code even when the IDD status would also match.
			if (resultStatus.equalsIgnoreCase("terminated")) {
				//return terminated
				resultCode = 3;
			} else if (resultStatus.equalsIgnoreCase("tos")) {
				//return tos
				resultCode = 2;
			} else if (resultStatus.equalsIgnoreCase("suspended") ||
					   resultStatus.equalsIgnoreCase("suspended-tos")) {
				//return suspended
				resultCode = 1;
			} else if (iddStatus.equalsIgnoreCase("suspend")) {
				//return iddSuspend
				resultCode = 8;
			} else if (iddStatus.equalsIgnoreCase("tidd")) {
				//return iddTerminated
				resultCode = 9;
			} else if (iddStatus.equalsIgnoreCase("suspend-tidd")) {
				//return iddSuspendTerminated
				resultCode = 10;
			} else if (iddStatus.equalsIgnoreCase("inactive-tidd")) {
				// return iddInactiveTerminated
				resultCode = 11;
			} else if (iddStatus.equalsIgnoreCase("inactive")) {
				// return iddInactive
				resultCode = 12;
			}

		} else {// Get Errors

			if (myUserProfile != null && myUserProfile.getResultCode()!=null &&  myUserProfile.getResultCode().equals("1008") &&  myUserProfile.getMessage().contains("Matched DN")) {
				resultCode = 7;
				if (!Constants.release) {
					Log.d("On-the-go", "auto retrieve profile fail - 1008 - Password incorrect");
				}
			}else if (myUserProfile != null && myUserProfile.getResultCode()!=null &&  myUserProfile.getResultCode().equals("1016") &&  myUserProfile.getMessage().contains("devicePIN")) {
				resultCode = 6;
				if (!Constants.release) {
					Log.d("On-the-go", "auto retrieve profile fail - 1016 - Device Pin Invalid");
				}
			}else{
				resultCode = 5;
				if (!Constants.release) {
					Log.d("On-the-go", "auto retrieve profile fail");
				}
			}

		}
		return resultCode;
	}

	/**
	 * Reports the same codes as callAPICheckAccountStatus, but through the callback. A request
	 * failure maps to 5.
	 */
	public static void callRetrofitAPICheckAccountStatus(Context con, DataManipulate dataStorage, final ApiIntResultCallback apiIntResultCallback){
		if (!AppUtil.hasDataConnection(con)) {
			apiIntResultCallback.onFailResult(13);
		}
		PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(con, dataStorage.getPID(), dataStorage.getUID(), dataStorage.getPwd()
				, dataStorage.getDevicePin()
				, new UserProfileCallback() {
					@Override
					public void onFailResult(int code, String message) {
						if (!Constants.release) {
							Log.d("On-the-go", "auto retrieve profile fail");
						}
						apiIntResultCallback.onFailResult(5);
					}

					@Override
					public void onSuccessResult(int code, String message,
												UserProfile myUserProfile) {
						if (myUserProfile != null && "0".equals(myUserProfile.getResultCode())) {// Get result successfully

							if (!Constants.release) {
								Log.d("On-the-go", "auto retrieve profile success");
							}

							dataStorage.setStatus(myUserProfile.getStatus());
							dataStorage.setIddStatus(myUserProfile.getIddStatus());
							dataStorage.setIddWhiteList(myUserProfile.getIDDWhiteList());
							dataStorage.setIdapEnableCallForward(myUserProfile.getIdapStatus());
							String resultStatus = dataStorage.getStatus();
							String iddStatus = dataStorage.getIddStatus();

							if (resultStatus.equalsIgnoreCase("terminated")) {
								//return terminated
								apiIntResultCallback.onFailResult(3);
							} else if (resultStatus.equalsIgnoreCase("tos")) {
								//return service cancelled
								apiIntResultCallback.onFailResult(2);
							} else if (resultStatus.equalsIgnoreCase("suspended") ||
									resultStatus.equalsIgnoreCase("suspended-tos")) {
								//return service suspended
								apiIntResultCallback.onFailResult(1);
							} else if (iddStatus.equalsIgnoreCase("suspend")) {
								//return iddSuspend
								apiIntResultCallback.onFailResult(8);
							} else if (iddStatus.equalsIgnoreCase("tidd")) {
								//return iddTerminated
								apiIntResultCallback.onFailResult(9);
							} else if (iddStatus.equalsIgnoreCase("suspend-tidd")) {
								//return iddSuspendTerminated
								apiIntResultCallback.onFailResult(10);
							} else if (iddStatus.equalsIgnoreCase("inactive-tidd")) {
								// return iddInactiveTerminated
								apiIntResultCallback.onFailResult(11);
							} else if (iddStatus.equalsIgnoreCase("inactive")) {
								// return iddInactive
								apiIntResultCallback.onFailResult(12);
							}

							apiIntResultCallback.onSucessResult(200, 0);
						} else {// Get Errors

							if (myUserProfile != null && myUserProfile.getResultCode()!=null &&  myUserProfile.getResultCode().equals("1008") &&  myUserProfile.getMessage().contains("Matched DN")) {
								if (!Constants.release) {
									Log.d("On-the-go", "auto retrieve profile fail - 1008 - Password incorrect");
								}
								apiIntResultCallback.onFailResult(7);
							}else if (myUserProfile != null && myUserProfile.getResultCode()!=null &&  myUserProfile.getResultCode().equals("1016") &&  myUserProfile.getMessage().contains("devicePIN")) {
								if (!Constants.release) {
									Log.d("On-the-go", "auto retrieve profile fail - 1016 - Device Pin Invalid");
								}
								apiIntResultCallback.onFailResult(6);
							}else{
								if (!Constants.release) {
									Log.d("On-the-go", "auto retrieve profile fail");
								}
								apiIntResultCallback.onFailResult(5);
							}

						}
					}
				});
	}

	public static void turnAutoStartOn(Context context, boolean on) {
		if (!Constants.release) {
			Log.d("On-the-go", "(autoConnectTimer) turnAutoStartOn, on: " + on);
		}
		// Both keys get the same value. apply updates the in-memory preferences at once and writes
		// to disk in the background. The application context avoids holding onto a short-lived
		// context.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
		editor.putBoolean("on", on);
		editor.putBoolean("PREF_AUTOSTART", on);
		editor.apply();
	}

	public void showLastVoipCall() {

		CallHistoryUtil rs = new CallHistoryUtil(this);
		rs.open();
		String lastCall = "";

		List lastCallList = rs.getHistoryByDirection(1004, 1);
		if (!Constants.release) {
			Log.d("On-the-go", "showLastVoipCall lastCallList==null: "
					+ (lastCallList == null));
		}
		if (lastCallList != null && lastCallList.size() > 0) {
			if (!Constants.release) {
				Log.d("On-the-go",
						"showLastVoipCall lastCallList != null && lastCallList.size() > 0");
			}
			// Only the first entry is used. A null or empty list, or a null entry, leaves the
			// field empty.
			CallHistory callHistory = (CallHistory) lastCallList.get(0);
			if (callHistory != null) {
				lastCall = callHistory.getReceiverID();
			} else {
				lastCall = "";
			}
		}

		rs.close();
		if (!Constants.release) {
			Log.d("On-the-go", "showLastVoipCall lastCall: " + lastCall);
		}

		numberPadEdittext.setText(lastCall);
		afterTextChanged(numberPadEdittext.getText());
		// The cursor is moved to the end so further typing appends to the restored number.
		numberPadEdittext.setSelection(numberPadEdittext.getText().length());
		numberPadEdittext.setCursorVisible(true);

	}

	public void dismissCheckStatusDialog() {
		// Dismissal happens only while the activity is showing. The reference is nulled so the
		// next check builds a fresh dialog.
		if (isActivityShowing && 
				mProgressDialog != null && mProgressDialog.isShowing()) {	
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void startShowPreCallIndicator() {
		keepLoopingIndicator = true;
	}

	private void stopShowPreCallIndicator() {		
		keepLoopingIndicator = false;		
	}

	public void changeToBWAnywhere(Context con){
		DataManipulate dataStorage = new DataManipulate(con);

		if (!Constants.release) {
			Log.d("On-the-go", "ChangeToBWAnywhere - BroadworkAnywhere Status: " + dataStorage.getBroadworkAnywhere());
		}
		// The update task starts only when the stored value is "FALSE", in any case. Any other
		// value, including "TRUE", leaves the setting alone.
		if (dataStorage.getBroadworkAnywhere().equalsIgnoreCase("FALSE")) {
			if (!Constants.release) {
				Log.d("On-the-go", "ChangeToBWAnywhere - Start Change To Broadwork Anywhere");
			}
			new ChangeToBWAnywhereAsyncTask().execute();
		}
	}

	private void showChangeToBWAnywhereDialog() {
		// A new dialog is created only when none is on screen, so repeated calls do not stack
		// dialogs.
		if (mChangeToBWAnywhere == null || (mChangeToBWAnywhere != null && !mChangeToBWAnywhere.isShowing()) ) {
			mChangeToBWAnywhere = new ProgressDialog(AbstractDialPadActivity.this, R.style.SmartlineProgressDialogStyle);
			mChangeToBWAnywhere.setProgressStyle(3);
			mChangeToBWAnywhere.setTitle(getString(R.string.call_mgnt_fixed_line_load_title));
			mChangeToBWAnywhere.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
			// The dialog cannot be cancelled by the user. dismissChangeToBWAnywhereDialog must
			// close it.
			mChangeToBWAnywhere.setCancelable(false);
			mChangeToBWAnywhere.show();
		}
	}
	
	private void dismissChangeToBWAnywhereDialog() {
		if (mChangeToBWAnywhere != null && mChangeToBWAnywhere.isShowing()) {
			mChangeToBWAnywhere.dismiss();
			mChangeToBWAnywhere= null;
		}
	}

	public void checkNetworkQualityPauseTime() {

		// Calling again restarts the 5-second window. The previous thread is interrupted and
		// replaced rather than left to clear the flag on its own schedule.
		if (checkNetQuaPauseTimeThread != null) {
			checkNetQuaPauseTimeThread.interrupt();
			checkNetQuaPauseTimeThread = null;
		}

		// Clears the indicator update flag once 5 seconds have passed
		checkNetQuaPauseTimeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 5 * 1000L * 1000 * 1000 = 5,000,000,000 ns, i.e. 5 seconds. The long literal
				// keeps the product from overflowing int. nanoTime is monotonic, so wall-clock
				// changes do not shorten or stretch the wait.
				final long checkTime = (long) (5 * 1000L * 1000 * 1000);
				long currentTime = System.nanoTime();
				while (checkNetQuaPauseTimeThread != null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// The check runs after each 1-second sleep, so the flag clears between 5 and
					// about 6 seconds after start.
					if (System.nanoTime() - currentTime >= checkTime) {
						checkNetQuaPauseTimeThread.interrupt();
						checkNetQuaPauseTimeThread = null;
						isUpdateIndiThreadWorking = false;
					}
				}
			}
		});
		checkNetQuaPauseTimeThread.start();
	}

	/**
	 * Returns "0" on success and "1016" or "1008" for PIN or password errors. It returns null for
	 * every other result, so callers can tell these cases apart from a generic failure.
	 */
	public static String callAPISetBWAnywhere(String bwAnywhere, DataManipulate dataStorage) {
		String profileID = dataStorage.getPID();
		String userID = dataStorage.getUID();
		String pw = dataStorage.getPwd();
		String devicePIN = dataStorage.getDevicePin();
		// Anything other than exactly "TRUE" is sent as "FALSE". For example, "true" is sent as
		// "FALSE".
		if (!bwAnywhere.equals("TRUE")) {
			bwAnywhere = "FALSE";
		}

		// The password and device PIN are masked in the log. Only identifiers and the flag are
		// written.
		if(!Constants.release){ Log.d("On-the-go", "setBWAnywhereResult - profileID:"+profileID+" userID:"+userID+" pw:***"+" bwAnywhere:"+bwAnywhere+" devicePIN:***"); }
		CommonXmlResult result = PlatformAPI.setBWAnywhere(profileID, userID, pw, bwAnywhere, devicePIN);
		String resultCode = result.getResultCode();
		String message = result.getMessage();

		if(!Constants.release){ Log.d("On-the-go", "setBWAnywhereResult Result Code: "+ resultCode); }
		if(!Constants.release){ Log.d("On-the-go", "setBWAnywhereResult Result Message: "+ message); }

		if (resultCode!=null && resultCode.equals("0")) {
			if(!Constants.release){ Log.d("On-the-go", "setBWAnywhereResult return true with "+resultCode+" Message: "+message); }
			return resultCode;
		}
		if(!Constants.release){ Log.i("On-the-go", "setBWAnywhereResult return false: "+resultCode+" "+message); }
		if (resultCode != null && resultCode.equals("1016") && message.contains("devicePIN")) {
			// for wrong device pin
			return resultCode;
		} else if (resultCode != null && resultCode.equals("1008") && message.contains("Matched DN")) {
			// for incorrect password
			return resultCode;
		}
		return null;
	}

	/**
	 * Both the activity's and the application's resources get the new locale. Strings loaded
	 * through either context then use the same language.
	 */
	private void setApplicationLanguage(String language) {
		Resources resources = getResources();
	    Configuration configuration = resources.getConfiguration();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		configuration.setLocale(new Locale(language));
		resources.updateConfiguration(configuration, displayMetrics);
		
        Context contextWithAppID = getApplicationContext();
        Resources resourcesWithAppID = contextWithAppID.getResources();
        Configuration configWithAppID = resourcesWithAppID.getConfiguration();
        configWithAppID.setLocale(new Locale(language));
        resourcesWithAppID.updateConfiguration(configWithAppID, resourcesWithAppID.getDisplayMetrics());
	}

	// Turns auto start on and logs in to SIP again
	public void reconnectSIP(){
		DialPadActivity.turnAutoStartOn(
				AbstractDialPadActivity.this,
				true
		);
		// The handler is bound to the main looper, so anything posted to it runs on the UI thread.
		MobileSipService.getInstance().httpsLogin(AbstractDialPadActivity.this, new Handler(Looper.getMainLooper()));
	}
}
