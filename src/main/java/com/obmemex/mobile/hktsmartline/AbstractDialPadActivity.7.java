package com.obmemex.mobile.hktsmartline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.Constants;
import org.linphone.LinphoneService;

public class AbstractDialPadActivity extends CustomActivity implements
		View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {

	protected EditText numberPadEdittext = null;
	protected DataManipulate dataStorage = null;

	private ProgressDialog mProgressDialog;
	private static boolean isActivityShowing;
	public static boolean isTurnOnContinue = false;

	public static int failToShow = 0;

	public static boolean isOndemandInternetCall = false;

	public DialogInterface.OnClickListener helpButtonListener;

	/**
	 * Its background step does nothing. The work happens on the main thread: before it, the flag
	 * is set, the progress dialog may be shown and auto-start is turned on. After it, the HTTPS
	 * login is started with a handler bound to the main looper.
	 */
	private class onDemandInternetCallTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			isOndemandInternetCall = true;

			// The progress dialog is only created while the activity is showing. A dialog that is
			// already visible is reused rather than stacked.
			if (isActivityShowing) {
				if (mProgressDialog == null
						|| (mProgressDialog != null && !mProgressDialog
								.isShowing())) {
					mProgressDialog = new ProgressDialog(
							AbstractDialPadActivity.this,
							R.style.SmartlineProgressDialogStyle);
					mProgressDialog
							.setProgressStyle(3);
					mProgressDialog
							.setMessage(getString(R.string.dialpad_keypad_loading));
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
				}
			}

			AbstractDialPadActivity.turnAutoStartOn(
					AbstractDialPadActivity.this, true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			MobileSipService.getInstance().httpsLogin(
					AbstractDialPadActivity.this, new Handler(Looper.getMainLooper()));
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

	}

	// Sets the business category and then turns on incoming internet calls.
	class turnIncomingBtnOnAfterLoginTask extends
			AsyncTask<String, Void, String> {
		boolean isActivePhoneOn = false;
		boolean isIncomingCallOn = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Constants.release) {
				Log.d("On-the-go", "Second Async Task Start");
			}
			// Only the exact text "YES", in any letter case, counts as on. Any other value counts
			// as off.
			isActivePhoneOn = (dataStorage.getActivePhoneStatus()
					.equalsIgnoreCase("YES")) ? true : false;
			isIncomingCallOn = (dataStorage.getIncomingInternetCallStatus()
					.equalsIgnoreCase("YES")) ? true : false;
		}

		@Override
		protected String doInBackground(String... params) {
			if (CallMgntPresenceMgntActivity.callAPISetCSBizCategory(
					"3", dataStorage)) {
				return "0";
			} else {
				return "SET_BIZ_CAT_FAIL";
			}
		}

		/**
		 * All return value are string
		 */
		@Override
		protected void onPostExecute(String ActiveOrDeactiveResult) {

			if (!Constants.release) {
				Log.d("On-the-go", "Incoming Button ActiveOrDeactiveResult = "
						+ ActiveOrDeactiveResult);
			}

			// Only "0", "0005" and "0006" take the success path. Anything else takes the failure
			// path, including SET_BIZ_CAT_FAIL from the background step.
			if ("0".equals(ActiveOrDeactiveResult) == false
					&& "0005".equals(ActiveOrDeactiveResult) == false
					&& "0006".equals(ActiveOrDeactiveResult) == false) {
				if (!Constants.release) {
					Log.d("On-the-go", "Second Async Task FAIL");
				}
				AbstractDialPadActivity.turnAutoStartOn(
						AbstractDialPadActivity.this, false);
				stopShowPreCallIndicator();
				setIncomingCallStatusText1(
						getString(R.string.keypad_headerbar_status_text_connecting),
						Color.RED);

				// The dialog is dismissed only while the activity is showing. Otherwise the
				// reference is kept.
				if (isActivityShowing && mProgressDialog != null
						&& mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

				// CONNECT_SERVER_FAIL and SET_BIZ_CAT_FAIL each get their own message. Every other
				// failure code shares the generic incoming-call message.
				String errorMSG = (ActiveOrDeactiveResult
						.equals("CONNECT_SERVER_FAIL")) ? getString(R.string.common_fail_connect_to_server_msg)
						: (ActiveOrDeactiveResult.equals("SET_BIZ_CAT_FAIL")) ? getString(R.string.cssl_set_bizcat_fail)
								: getString(R.string.ifmc_dialpad_incoming_call_fail);
				if (!Constants.release
						&& !ActiveOrDeactiveResult.equals("CONNECT_SERVER_FAIL")
						&& !ActiveOrDeactiveResult.equals("SET_BIZ_CAT_FAIL")) {
					Log.d("On-the-go", "failsipreg2");
				}

				// If reconnecting throws, the user is sent back to the lite menu and failToShow is
				// set to 1. The SIP service is closed afterwards on both paths.
				try {
					reconnectSIP();
				} catch (Exception e) {
					returnToLiteMenu();
					failToShow = 1;
				}

				MobileSipService.getInstance().close(
						AbstractDialPadActivity.this);
			} else {
				isTurnOnContinue = false;
				if (!Constants.release) {
					Log.d("On-the-go", "Second Async Task Success");
				}
				// The notification is posted only when the SIP login status is 0.
				if (MobileSipService.loginStatus == 0) {
					LinphoneService
							.makeNotification(
									AbstractDialPadActivity.this,
									1,
									0, null);
				}

				// A failure to show the success dialog is swallowed, so the keypad, stored status,
				// auto-start and indicator are still updated.
				try {
					showIncomingCallSuccessAlertDialog();
				} catch (Exception e) {
				}
				displayInternetCallKeypad();
				dataStorage.setIncomingInternetCallStatus("YES");
				AbstractDialPadActivity.turnAutoStartOn(
						AbstractDialPadActivity.this, true);
				startShowPreCallIndicator();

				if (isActivityShowing && mProgressDialog != null
						&& mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
			super.onPostExecute(ActiveOrDeactiveResult);
		}
	}

	// Result: 0 active, 1 suspended, 3 terminated, 5 unknown failure,
	// 6 invalid device PIN, 7 wrong password.
	private class checkStatusTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Unlike the other tasks, this one shows the progress dialog without checking whether
			// the activity is showing.
			if (mProgressDialog == null || !mProgressDialog.isShowing()) {
				mProgressDialog = new ProgressDialog(
						AbstractDialPadActivity.this,
						R.style.SmartlineProgressDialogStyle);
				mProgressDialog.setProgressStyle(3);
				mProgressDialog
						.setMessage(getString(R.string.dialpad_keypad_loading));
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Credentials come from a fresh DataManipulate. After a successful retrieval, the
			// account status is read from dataStorage.
			DataManipulate dataManipulate = new DataManipulate(
					getApplicationContext());

			UserProfile userProfile = PlatformAPI
					.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
							AbstractDialPadActivity.this,
							dataManipulate.getPID(), dataManipulate.getUID(),
							dataManipulate.getPwd(),
							dataManipulate.getDevicePin());

			if (!Constants.release) {
				Log.d("On-the-go",
						"Auto Retrieve Profile Result = "
								+ userProfile.getResultCode());
			}

			int returnResult = 0;

			// Any result code other than "0" is a failure. Code 1008 with "Matched" in the message
			// maps to 7, code 1016 with "devicePIN" maps to 6, and anything else maps to 5.
			if (userProfile == null
					|| "0".equals(userProfile.getResultCode()) == false) {
				if (userProfile.getResultCode() != null
						&& userProfile.getResultCode().equals("1008")
						&& userProfile.getMessage().contains("Matched")) {
					if (!Constants.release) {
						Log.d("On-the-go",
								"auto retrieve profile fail - 1008 - Password incorrect");
					}
					returnResult = 7;
				} else if (userProfile.getResultCode() != null
						&& userProfile.getResultCode().equals("1016")
						&& userProfile.getMessage().contains("devicePIN")) {
					if (!Constants.release) {
						Log.d("On-the-go",
								"auto retrieve profile fail - 1016 - Device Pin Invalid");
					}
					returnResult = 6;
				} else {
					if (!Constants.release) {
						Log.d("On-the-go", "auto retrieve profile fail");
					}
					returnResult = 5;
				}
			} else {
				if (!Constants.release) {
					Log.d("On-the-go", "auto retrieve profile success");
				}

				String stringUserStatus = dataStorage.getStatus();
				String stringInfoIddStatus = dataStorage.getIddStatus();

				// Status matching ignores letter case. "terminated" maps to 3; "suspended",
				// "suspended-tos" and "tos" map to 1; any other status maps to 0.
				if (stringUserStatus.equalsIgnoreCase("terminated")) {
					returnResult = 3;
				} else if (stringUserStatus.equalsIgnoreCase("suspended")
						|| stringUserStatus.equalsIgnoreCase("suspended-tos")
						|| stringUserStatus.equalsIgnoreCase("tos")) {
					returnResult = 1;
				} else {
					returnResult = 0;
				}
			}

			return returnResult;
		}

		protected void onPostExecute(Integer userProfile) {
			if (!Constants.release) {
				Log.d("On-the-go", "userProfile.getResultCode3 = "
						+ userProfile);
			}
			// Results 7 and 6 each open the dialog with the same number as the result. Result 0
			// starts the call-through with the number currently in the pad.
			if (userProfile != null && userProfile == 7) {
				showDialog(7);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			} else if (userProfile != null && userProfile == 6) {
				showDialog(6);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			} else if (userProfile != null && userProfile.equals(0)) {
				if (!Constants.release) {
					Log.d("On-the-go",
							"First Async Task Success - Start Call Thru Async Task");
				}
				String strNumberPad = numberPadEdittext.getText().toString();
				new CallThroughAsyncTask().execute(false, strNumberPad);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AbstractDialPadActivity.this,
						R.style.SmartlineAlertDialogStyle);
				// Result 5 and a null result both fall to the unknown-problem dialog with a help
				// button. Every other code gets a dialog that cannot be cancelled.
				if (userProfile != null && !userProfile.equals(5)) {
					if (userProfile.equals(3)) {
						builder.setMessage(R.string.account_terminated);
					} else if (userProfile.equals(2)) {
						builder.setMessage(R.string.account_tos);
					} else if (userProfile.equals(4)) {
						builder.setMessage(R.string.account_iddstatus_not_active);
					} else if (userProfile.equals(1)) {
						builder.setMessage(R.string.account_suspended);
					}

					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}

					if (userProfile.equals(4)) {
						builder.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (!Constants.release) {
											Log.d("On-the-go",
													"First Async Task Success - Start Call Thru Async Task");
										}
										String strNumberPad = numberPadEdittext
												.getText().toString();
										new CallThroughAsyncTask().execute(
												false, strNumberPad);
									}
								});
					} else if (userProfile.equals(3)) {
						builder.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Confirming a terminated account logs the user out. It
										// stops both services, opens the login screen with the
										// stored login ID, and finishes this activity.
										dataStorage.setIsLogin("NO");
										stopService(new Intent(
												AbstractDialPadActivity.this,
												NetWorkCheckingService.class));
										stopService(new Intent(
												AbstractDialPadActivity.this,
												SmartLineService.class));
										Intent intent = new Intent(
												AbstractDialPadActivity.this,
												LoginActivity.class);
										intent.putExtra("LOGIN_ID",
												dataStorage.getLoginID());
										startActivity(intent);
										setResult(RESULT_OK, intent);
										finish();
									}
								});
					} else {
						builder.setPositiveButton(R.string.common_ok, null);
					}
					builder.setCancelable(false);
					builder.show();
				} else {
					builder.setMessage(R.string.account_unknown_problem);
					builder.setPositiveButton(R.string.common_ok, null);
					builder.setNeutralButton(R.string.common_help,
							helpButtonListener);
					builder.show();
					// In this branch the alert is shown before the progress dialog is dismissed.
					// The other branches dismiss it first.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				}
			}

			super.onPostExecute(userProfile);
		}
	}

}
