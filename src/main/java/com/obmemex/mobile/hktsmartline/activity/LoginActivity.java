/*
 * Signs a user in and prepares the local state for that account. The sign-in button checks the
 * input and permissions, then checkConnection chooses between an online login, an offline login
 * against the stored encrypted password, or an error. An online login gets a login result, then
 * the profile, and writes the profile into the shared preferences; a different account first wipes
 * the previous account's databases, cached files and settings. Result codes and dialog ids share
 * one set of int constants that showDialog hands to onCreateDialog. Two login paths exist: a
 * callback chain from metaSwitchLogin, and the blocking LoginAsyncTask used by checkConnection,
 * the 3G dialogs and the device-PIN result.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.orhanobut.logger.Logger;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.ManualLoginCallBack;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.api.UserProfileCallback;
import com.obmemex.mobile.hktsmartline.base.MetaSwitchSessionId;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.LoginInfo;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.sqlite.FavoritesDBAdapter;
import com.obmemex.mobile.hktsmartline.sqlite.PhoneNoDbHelper;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.ChangeToBwAnywhere;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.CryptoServices;
import com.obmemex.mobile.hktsmartline.util.HttpDownloader;
import com.obmemex.mobile.hktsmartline.util.SetEchoServerHost;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.linphone.NetworkManager;

public class LoginActivity extends CustomActivity {

	// result code
	private static final int ID_OR_PWD_EMPTY = 1;
	/**
	 * These constants serve both as task result codes and as showDialog ids, and onCreateDialog
	 * builds one dialog per id.
	 */
	private static final int NO_DATA_CONNECTION = 2;
	private static final int LOGIN_INCORRECT = 3;
	private static final int LOGIN_SUCCESS = 4;
	private static final int CHANGING_USER = 5;
	private static final int MUST_CHANGE_PASSWORD = 6;
	private static final int FIRST_3G_LOGIN = 7;
	/**
	 * Must stay 8: LoginAsyncTask returns the literal 8, and onPostExecute and loginResultHandling
	 * test for the literal 8.
	 */
	private static final int DEVICE_PIN_REQUIRED = 8;
	/**
	 * Must stay 9, for the same reason as DEVICE_PIN_REQUIRED: the literal 9 is returned and
	 * tested elsewhere in this class.
	 */
	private static final int DEVICE_PIN_INVALID = 9;
	private static final int ACCOUNT_SUSPEND = 10;
	private static final int ACCOUNT_TOS = 11;
	private static final int ACCOUNT_SUSPEND_TOS = 12;
	private static final int ACCOUNT_TERMINATED = 13;
	private static final int NON_FIRST_3G_LOGIN = 14;
	private static final int LOGIN_WITH_LANDING_PAGE = 15;
	private static final int ID_EMPTY = 16;
	private static final int PWD_EMPTY = 17;
	private static final int ACCOUNT_IDD_TIDD = 18;
	private static final int ID_INVALID = 19;
	private static final int USING_WIFI_LOGIN = 20;
	private static final int OFFLINE_LOGIN_SUCCESS = 21;
	private static final int LOGIN_FAIL_SERVER = 22;
	private static final int LOGIN_ROLE_INCORRECT = 23;
	private static final int LOGIN_PASSWORD_INCORRECT = 24;
	private static final int LOGIN_LINE_TYPE_FAIL = 25;
	private static final int NO_PERMISSION = 26;

	// Forget Password Response
	private static final int FORGET_PWD_INVALID_EMAIL = 40;
	/**
	 * Values 40 to 43 stay apart from the 1 to 26 range because onCreateDialog switches on both
	 * sets in one statement.
	 */
	private static final int FORGET_PWD_SUCCESS = 41;
	private static final int FORGET_PWD_FAIL = 42;
	private static final int FORGET_PWD_NO_INTERNET = 43;

	/**
	 * Values 44 to 47 are the return values of the doctor phone directory helpers.
	 * CREATE_DIRECTORY_FAILED and DELETE_PHONEBOOK_FAILED are also dialog ids.
	 */
	protected static final int CREATE_DIRECTORY_FAILED = 44;
	protected static final int CREATE_DIRECTORY_SUCCESS = 45;
	protected static final int DELETE_PHONEBOOK_FAILED = 46;
	protected static final int DELETE_PHONEBOOK_SUCCESS = 47;
	private static final int LOGIN_INCORRECT_UNKNOWN_ERROR = 48;

	private ProgressBar progressBar;
	private Handler handler;
	private static final String FGNAME_REACH_ME_EVERYWHERE = "1";

	/**
	 * idStr and pwdStr are trimmed copies of these fields, taken when the sign-in button is
	 * tapped, and the login steps and dialogs read them later.
	 */
	private EditText idET;
	private EditText pwdET;
	private String idStr;
	private String pwdStr;

	/**
	 * Login id used to prefill the id field. onCreate resets it, so only the stored id of the
	 * current start is used.
	 */
	private static String prevIdStr = "";

	private ProgressDialog progressDlg;

	/**
	 * Set to true only after a login that wiped the previous account's data. It is static, so it
	 * outlives this activity.
	 */
	public static boolean isFirstSetup;
	/**
	 * Read once and reset by checkConnection, when an offline login names a different account than
	 * the stored one.
	 */
	public static boolean isUsingWifiLandingPage;
	/**
	 * Chosen by the login result: true for code "0001". startActivityToNext reads it to pick
	 * ChangePasswordActivity over LogoActivity.
	 */
	private boolean loginSuccessWithMustChangePwd = false;
	DataManipulate dataStorage = null;
	/**
	 * True after a PIN has been entered in DevicePinActivity. It lets the next login use the
	 * stored PIN even if the typed id differs from the saved one. Cancelling the PIN screen or
	 * confirming the role-error dialog sets it back to false.
	 */
	boolean newDevicePin = false;
	/**
	 * Set only from the device-PIN result. If the user then types a different id, the stored PIN
	 * is cleared before the login.
	 */
	private String tempCheckingLoginId;

	/**
	 * Email address the server returns with code "0008". It is passed to DevicePinActivity so the
	 * PIN screen knows where the PIN was sent.
	 */
	private String emailStr;
	private TextView forgetPwdBtn = null;

	String responseServer;

	/**
	 * The voicemail, fax and fax-trash preferences. A login by a different account clears all
	 * three.
	 */
	SharedPreferences sp_vm = null;
	SharedPreferences sp_efax = null;
	SharedPreferences sp_efax_trash = null;

	/**
	 * LogoName is the base name for a downloaded logo. targetFile is the stored logo file name; it
	 * is empty when no logo is saved and is reset after checkAndDeleteCompanyLogo deletes the
	 * file.
	 */
	private String LogoName = "";
	private String targetFile = "";

	/**
	 * Terms-of-use dialog shown on the first start; the accept button dismisses it.
	 */
	private AlertDialog dialog;
	SharedPreferences sp = null;
	/**
	 * True until the user accepts the terms once.
	 */
	boolean firstTimeStartCS = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		AppUtil.hideTitle(this);
		setContentView(R.layout.activity_login);

		dataStorage = new DataManipulate(this);
		sp_vm = getSharedPreferences("com.obmemex.mobile.hktsmartline.vm",
				MODE_PRIVATE);
		sp_efax = getSharedPreferences("com.obmemex.mobile.hktsmartline.efax",
				MODE_PRIVATE);
		sp_efax_trash = getSharedPreferences("com.obmemex.mobile.hktsmartline.efaxtrash",
				MODE_PRIVATE);


		targetFile = dataStorage.getCompanyLogoFileName();
		LogoName = "companyLogo";

		// data binding to component
		Button signInBtn = (Button) findViewById(R.id.login_login_btn);
		idET = (EditText) findViewById(R.id.login_id);
		pwdET = (EditText) findViewById(R.id.login_pwd);

		progressBar = (ProgressBar) findViewById(R.id.login_progressBar);

		sp = getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);

		firstTimeStartCS = sp.getBoolean("firstTimeStartCS", true);

		// On the first start, a dialog that cannot be cancelled forces a choice. Accept stores
		// firstTimeStartCS=false and closes the dialog; decline closes the login screen.
		if (firstTimeStartCS) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			LayoutInflater inflater = getLayoutInflater();
			View dialogLayout = inflater.inflate(R.layout.popup_terms_of_use, null);

			Button oneBtn = (Button) dialogLayout.findViewById(R.id.accept_button);
			Button twoBtn = (Button) dialogLayout.findViewById(R.id.decline_button);

			oneBtn.setOnClickListener(view -> {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("firstTimeStartCS", false);
				editor.apply();
				dialog.dismiss();
			});

			twoBtn.setOnClickListener(v -> finish());

			builder.setView(dialogLayout);
			builder.setCancelable(false);

			dialog = builder.create();
			dialog.show();

		}


		forgetPwdBtn = (TextView) findViewById(R.id.login_forget_pwd);
		forgetPwdBtn.setPaintFlags(forgetPwdBtn.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		// The forgot-password dialog is prefilled with whatever is currently in the id field.
		forgetPwdBtn.setOnClickListener(v -> showEnterEmailAlert(idET.getText().toString()));


		// Get login account
		prevIdStr = "";

		String loginID = dataStorage.getLoginID();

		if (!Constants.release) {
			Log.d("On-the-go", "loginID is = " + loginID);
		}

		// A stored id without "@" is not prefilled, so the id field starts empty.
		if (!AppUtil.isNullOrEmpty(loginID)) {
			if (loginID.contains("@")) {
				prevIdStr = loginID;
			}
		}

		idET.setText(prevIdStr);

		idET.setFocusable(true);
		pwdET.setFocusable(true);

		// Must be assigned before any account-status dialog is built, because onCreateDialog
		// passes this field to the OK buttons of the ACCOUNT_SUSPEND, ACCOUNT_TOS,
		// ACCOUNT_SUSPEND_TOS and ACCOUNT_IDD_TIDD dialogs. When the user confirms, the login
		// continues to the next screen.
		startActivityToNext = (dialogInterface, i) -> {

			if (!loginSuccessWithMustChangePwd) {
				goToLogoActivity();
			} else {
				goToChangePwdActivity();
			}
		};
		// Checks run in this order: both fields empty, the id empty, the password empty, an id
		// without "@", then the phone permission, and only then checkConnection. For example, the
		// input " a@b " is trimmed to "a@b" and passes.
		signInBtn.setOnClickListener(v -> {

			idStr = idET.getText().toString().trim();
			pwdStr = pwdET.getText().toString().trim();

			if (AppUtil.isNullOrEmpty(idStr) && AppUtil.isNullOrEmpty(pwdStr)) {
				showDialog(ID_OR_PWD_EMPTY);
			} else if (AppUtil.isNullOrEmpty(idStr)) {
				showDialog(ID_EMPTY);
			} else if (AppUtil.isNullOrEmpty(pwdStr)) {
				showDialog(PWD_EMPTY);
			} else if (!idStr.contains("@")) {
				if (!Constants.release) {
					Log.d("On-the-go", "Invalid email format");
				}
				showDialog(ID_INVALID);
			} else {
				// On API 23 to 29, READ_PHONE_STATE is required. From API 30, READ_PHONE_NUMBERS
				// is required. The value -1 is PackageManager.PERMISSION_DENIED. Below API 23, no
				// check is made.
				if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 29) {
					int result = ContextCompat.checkSelfPermission(this,
							Manifest.permission.READ_PHONE_STATE);

					if (result == -1) {
						showDialog(NO_PERMISSION);
						return;
					}
				} else if (Build.VERSION.SDK_INT >= 30) {
					int result = ContextCompat.checkSelfPermission(this,
							Manifest.permission.READ_PHONE_NUMBERS);

					if (result == -1) {
						showDialog(NO_PERMISSION);
						return;
					}
				}
				new checkConnection().execute();
			}
		});

		// From API 23, the code opens the overlay-permission settings if needed, then requests all
		// missing runtime permissions in one request with code 1000, then asks for the
		// battery-optimization exemption.
		if (Build.VERSION.SDK_INT >= 23) {
			if (!Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				startActivity(intent);
			}

			ArrayList<String> listPermissionsNeeded = new ArrayList<String>();
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == -1) {
				listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
				// WRITE_CONTACTS is added only when READ_CONTACTS is missing.
				listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
			}

			if(Build.VERSION.SDK_INT >= 26) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == -1) {
					listPermissionsNeeded.add(Manifest.permission.READ_PHONE_NUMBERS);
				}
			}

			if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == -1) {
				listPermissionsNeeded.add(Manifest.permission.READ_CALL_LOG);
			}

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1) {
				listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

			if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == -1) {
				listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}

			if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == -1) {
				listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == -1) {
					listPermissionsNeeded.add(Manifest.permission.POST_NOTIFICATIONS);
				}
			}

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == -1) {
				listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
			}

			if(Build.VERSION.SDK_INT >= 26) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == -1) {
					listPermissionsNeeded.add(Manifest.permission.READ_PHONE_NUMBERS);
				}
			}

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == -1) {
				listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
			}

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == -1) {
				listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
			}

			// The request is made only when at least one permission is missing.
			if (listPermissionsNeeded.size() != 0) {
				ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1000);
			}
			Intent intent = new Intent();
			String packageName = getPackageName();
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// The exemption screen opens only while the app is still subject to battery
			// optimization.
			if (!pm.isIgnoringBatteryOptimizations(packageName)) {
				intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + packageName));
				startActivity(intent);
			}
		}

		if (!Constants.release) {
			Log.d("On-the-go", "(Login) Last Reg Location is = " + dataStorage.getLastRegLocation());
		}
	}

	/**
	 * Returns true only when Google Play services report SUCCESS. For any other result, no dialog
	 * is shown to the user.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			googleAPI.isUserResolvableError(result);
		}
		return result == ConnectionResult.SUCCESS;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences(
				"com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sp.edit();
		// The flag is set to true and then read back, so the mobile-number lookup is re-enabled
		// every time this screen resumes.
		spEditor.putBoolean(String.valueOf(Constants.getMobileNumberAPI), true);
		spEditor.apply();
		Boolean todoGetMobileNumberAPI = sp.getBoolean(
				String.valueOf(Constants.getMobileNumberAPI), true);

		if (!Constants.release) {
			Log.d("On-the-go", "reset GetMobileNumberAPI, todoGetMobileNumberAPI: "
					+ todoGetMobileNumberAPI);
		}

		// Reaching the login screen clears any pending forced logout.
		dataStorage.setNeedForceLogout("FALSE");
		// The flag is cleared before DevicePinActivity starts, so this happens once. The stored
		// id, password and PIN email are passed under request 1001, which onActivityResult
		// handles.
		if (dataStorage.getNeedForceChangeDevicePin().equals("TRUE")) {
			dataStorage.setNeedForceChangeDevicePin("FALSE");
			Intent intent = new Intent(this, DevicePinActivity.class);
			intent.putExtra("idStr", dataStorage.getLoginID());
			intent.putExtra("pwdStr", dataStorage.getPwd());
			intent.putExtra("emailStr", dataStorage.getEmailDevicePin());
			startActivityForResult(intent, 1001);
		}

		// 4: account terminated
		if (SmartLineService.alertStatusPrompt == 4) {
			AlertDialog.Builder terminateAlertDialog = new AlertDialog.Builder(
					this, R.style.SmartlineAlertDialogStyle);
			terminateAlertDialog.setMessage(R.string.account_terminated);
			terminateAlertDialog.setCancelable(false);
			terminateAlertDialog.setPositiveButton(R.string.common_ok,
					(dialog, which) -> SmartLineService.alertStatusPrompt = 0);
			terminateAlertDialog.create().show();
		}
	}

	/**
	 * Chooses how the device PIN is sent. If a PIN was entered for a different id, the stored PIN
	 * is cleared and the login goes without it. If the saved id matches or a PIN was just entered,
	 * the stored PIN is used, unless it is null or empty. Any other id logs in without a PIN.
	 */
	public void metaSwitchLogin() {
		showProgressBar();
		if (!Constants.release) {
			Logger.d("Logging in with account = " + idStr + "\nUse v1.5 api w/ devicePIN Login\nidStr: " + idStr + " tempCheckingLoginId: " + tempCheckingLoginId);
		}
		if (tempCheckingLoginId != null
				&& !idStr.equalsIgnoreCase(tempCheckingLoginId)) {
			if (!Constants.release) {
				Log.d("On-the-go","previous account login failed, Using different account to login, devicePIN set to null");
			}
			dataStorage.setDevicePin(null);
			getManualLoginSmartline(idStr, pwdStr, null);
		} else if (idStr.equals(dataStorage.getLoginID()) || newDevicePin) {
			if (!Constants.release) {
				Log.d("On-the-go", "DevicePIN = " + dataStorage.getDevicePin());
			}
			// Both an empty PIN and a null PIN mean a login without a PIN, which leads the server
			// to the code "0008" flow.
			if (dataStorage.getDevicePin() != null && dataStorage.getDevicePin().equals("")) {
				getManualLoginSmartline(idStr, pwdStr, null);
			} else {
				if (dataStorage.getDevicePin() == null) {
					getManualLoginSmartline(idStr, pwdStr, null);
				} else if (dataStorage.getDevicePin() != null) {
					getManualLoginInfo();
				}
			}
		} else {
			if (!Constants.release) {
				Log.d("On-the-go","Using different account to login, devicePIN set to null");
			}
			getManualLoginSmartline(idStr, pwdStr, null);
		}
	}

	/**
	 * Logs in with the saved device PIN.
	 */
	public void getManualLoginInfo() {

		String modelNumber = AppUtil.getModel();
		String osVersion = AppUtil.getDeviceOS();
		// "auto" is passed as the time argument.
		String timeSecond = "auto";
		String uuid = "";

		// The device id comes from AppUtil.getUUID on API 29 and up, and from getIMEI below that.
		// getManualLoginSmartline and LoginAsyncTask choose it the same way.
		if(Build.VERSION.SDK_INT >= 29) {

			uuid = AppUtil.getUUID(this);

		} else {

			uuid = AppUtil.getIMEI(this);

		}
		String version = AppUtil.getAppVersion(LoginActivity.this);

		// A failure shows the HTTP-level status code in showAlertDialog. A success goes to
		// loginInfoResultHandling, which also handles result codes that mean a refused login.
		ManualLoginCallBack callback = new ManualLoginCallBack() {
			@Override
			public void onFailResult(int StatusCode, String Result) {
				showAlertDialog(StatusCode);
				dismissProgressBar();
			}

			@Override
			public void onSucessResult(int StatusCode, String Result,
									   LoginInfo loginInfo) {
				loginInfoResultHandling(loginInfo);
			}
		};

		PlatformAPI.getMetaSwitchUserPorfileByLoginId(this,idStr, pwdStr,
				dataStorage.getDevicePin(), timeSecond, modelNumber, osVersion,
				uuid, version, callback);
	}

	/**
	 * Turns the server's result code into the next step. The order of the tests matters: "0007"
	 * and "0008" are tested before the catch-all for codes starting with "0"; if the catch-all
	 * came first, those two would be treated as successful logins.
	 */
	public void loginInfoResultHandling(LoginInfo loginInfo) {
		if (loginInfo.isConnectServerFailedFlag()) {
			if (!Constants.release) {
				Log.e("iFMC", "Connect to server failed");
			}
			dismissProgressBar();
			showDialog(LOGIN_FAIL_SERVER);
		} else if (!loginInfo.isConnectServerFailedFlag()) {
			if (!Constants.release) {
				Log.d("On-the-go", "call API getManualLoginSmartline success");
			}
			if (!Constants.release) {
				Log.d("On-the-go","Login result is " + loginInfo.getResultCode() + " " + loginInfo.getMessage());
			}

			if (loginInfo.getResultCode() != null
					&& loginInfo.getResultCode().equals("0007")) {
				dismissProgressBar();
				if (!Constants.release) {
					Log.d("On-the-go","Login result Terminated with result "+ loginInfo.getResultCode());
				}
				showDialog(ACCOUNT_TERMINATED);
			} else if (loginInfo.getResultCode() != null
					&& loginInfo.getResultCode().equals("0008")) {
				dismissProgressBar();
				if (!Constants.release) {
					Log.d("On-the-go","Login result 0008 " + loginInfo.getMessage()
							+ " with Email " + loginInfo.getEmail());
				}
				// The email is stored both in the field and in DataManipulate, so
				// DevicePinActivity gets it from the dialog now and from onResume on a forced PIN
				// change.
				emailStr = loginInfo.getEmail();
				dataStorage.setEmailDevicePin(emailStr);
				showDialog(DEVICE_PIN_REQUIRED);
			} else if (loginInfo.getResultCode() != null
					&& loginInfo.getResultCode().equals("1016")) {
				if (!Constants.release) {
					Log.d("On-the-go", "Login result 1016 " + loginInfo.getMessage());
				}
				if (loginInfo.getMessage().contains("devicePIN")) {
					// Passing a null loginInfo works only because the result-9 branch of
					// loginResultHandling never reads it. That branch clears the stored PIN and
					// asks for a new one.
					loginResultHandling(DEVICE_PIN_INVALID, null);
				} else {
					dismissProgressBar();
					showDialog(LOGIN_INCORRECT);
				}
			} else if (loginInfo.getResultCode() != null
					&& loginInfo.getResultCode().equals("1008")) {
				dismissProgressBar();
				if (!Constants.release) {
					Log.d("On-the-go", "Login result 1008 " + loginInfo.getMessage());
				}
				// A "No Such Object" message is treated as an invalid device PIN, and a "Matched
				// DN" message as a wrong password. Any other 1008 message shows the generic
				// LOGIN_INCORRECT.
				if (loginInfo.getMessage().contains("No Such Object")) {
					loginResultHandling(DEVICE_PIN_INVALID, null);
				} else if (loginInfo.getMessage().contains("Matched DN")) {
					showDialog(LOGIN_PASSWORD_INCORRECT);
				} else {
					showDialog(LOGIN_INCORRECT);
				}
			}else if (loginInfo.getResultCode() != null
					&& loginInfo.getResultCode().equals("1015")) {
				dismissProgressBar();
				if (!Constants.release) {
					Log.d("On-the-go", "Login result 1015 " + loginInfo.getMessage());
				}
				// Only a 1015 message containing "role" gets the role dialog; other 1015 messages
				// show LOGIN_INCORRECT.
				if (!loginInfo.getMessage().contains("role")) {
					showDialog(LOGIN_INCORRECT);
				} else {
					showDialog(LOGIN_ROLE_INCORRECT);
				}
			} else if (loginInfo.getResultCode() != null
					&& loginInfo.getResultCode().startsWith("0")) {
				if (!Constants.release) {
					Log.d("On-the-go","Login result is start with 0 and result is "
							+ loginInfo.getResultCode());
				}
				if (!Constants.release) {
					Log.d("On-the-go", "Login PID is " + loginInfo.getPid());
				}
				if (!Constants.release) {
					Log.d("On-the-go", "Login UID is " + loginInfo.getUid());
				}
				// Any other code starting with "0" counts as a successful login, for example
				// "0000" or "0001". The login time is recorded before the profile is fetched. The
				// progress bar stays up, and the profile step dismisses it later.
				SmartLineService.updateLastLoginTime(this);
				getMetaSwitchProfileByProfileId(loginInfo);
			}else if (loginInfo.getResultCode() != null
					&& loginInfo.getResultCode().equals("1028")) {
				dismissProgressBar();
				if (!Constants.release) {
					Log.d("On-the-go", "Login result 1028 " + loginInfo.getMessage());
				}
				showDialog(LOGIN_INCORRECT);
			} else {
				dismissProgressBar();
				if (!Constants.release) {
					Log.d("On-the-go","Unknown Error, Login result is :"
							+ loginInfo.getResultCode());
				}
				// Unknown codes are shown to the user, for example as "...(1099)", through
				// showErrorMessageDialog.
				showErrorMessageDialog(loginInfo.getResultCode());
			}
		}
	}

	/**
	 * Starts the callback-based login with the device details. The callers in this class pass a
	 * null devicePin.
	 */
	public void getManualLoginSmartline(String account, String password,
										String devicePin) {

		String cellClass = AppUtil.getModel();
		String cellFirmware = AppUtil.getDeviceOS();
		String cellId = "";

		if(Build.VERSION.SDK_INT >= 29) {

			cellId = AppUtil.getUUID(this);

		} else {

			cellId = AppUtil.getIMEI(this);

		}

		String appVersion = AppUtil.getAppVersion(LoginActivity.this);

		ManualLoginCallBack callback = new ManualLoginCallBack() {
			@Override
			public void onFailResult(int StatusCode, String Result) {
				if (!Constants.release) {
					Log.d("On-the-go", "call API getManualLoginSmartline fail");
				}
				showAlertDialog(StatusCode);
				dismissProgressBar();
			}

			@Override
			public void onSucessResult(int StatusCode, String Result,
									   LoginInfo loginInfo) {
				loginInfoResultHandling(loginInfo);
			}
		};

		// Both callbacks end either in showAlertDialog or in loginInfoResultHandling, so the
		// progress bar is dismissed on every path.
		PlatformAPI.newManualLoginSmartLine(this, account, password, devicePin,
				cellClass, cellFirmware, cellId, appVersion, callback);
	}

	/**
	 * Fetches the profile for the login's PID and UID, writes it into the shared preferences, and
	 * finishes the login. A repeat login by the same account keeps its local data, and any other
	 * login wipes it first.
	 */
	public void getMetaSwitchProfileByProfileId(LoginInfo loginInfo) {

		UserProfileCallback callback = new UserProfileCallback() {
			@Override
			public void onFailResult(int StatusCode, String Result) {
				if (!Constants.release) {
					Log.d("On-the-go", "getMetaSwitchProfileByProfileId fail");
				}
				showAlertDialog(StatusCode);
				dismissProgressBar();
			}

			@Override
			public void onSuccessResult(int StatusCode, String Result,
										final UserProfile userProfile) {
				if (!Constants.release) {
					Log.d("On-the-go", "getMetaSwitchProfileByProfileId success");
				}
				if (!Constants.release) {
					Log.d("On-the-go", "UserProfile Status Code = " + StatusCode);
				}
				if (!Constants.release) {
					Log.d("On-the-go", "UserProfile Result = " + Result);
				}
				// Only the result code "0" stores anything. The codes "1026" with "device pin
				// invalid", and all others, are handled at the end of this callback.
				if ("0".equals(userProfile.getResultCode())) {
					if (!Constants.release) {
						Log.d("On-the-go", "Enter w/ userProfile result code = 0");
					}

					if (!Constants.release) {
						Log.d("On-the-go","manualRetrieveUserProfileSmartLineWithRetrvProfile5 - saving  BwPassword");
					}
					new DataManipulate(LoginActivity.this)
							.setBwPassword(userProfile.getBwPassword());

					SharedPreferences sp = getSharedPreferences(
							"com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
					// Values from the previous login. IS_FIRSTIME_LOGIN defaults to "YES", so an
					// install that has never logged in always takes the new-account branch.
					String getPrevLoginID = sp.getString("LOGIN_ID", "");
					String getFirsTimeLogin = sp.getString("IS_FIRSTIME_LOGIN",
							"YES");
					String getPrevUID = sp.getString("UID", "");
					SharedPreferences.Editor spEditor = sp.edit();

					// same account as the previous login

					if (idStr.equals(getPrevLoginID)
							&& getPrevUID
							.equalsIgnoreCase(userProfile.getServiceId())
							&& getFirsTimeLogin.equals("NO")) {
						if (!Constants.release) {
							Log.d("On-the-go", "Refresh LineType");
						}
						// call Refresh LineType

						final String[] lineType = {null};
						Thread thread = new Thread(() ->
								lineType[0] = SetupActivity.getLineType(true, dataStorage,
										userProfile.getProfileId(), userProfile.getServiceId(), pwdStr, userProfile.getBwUsername(), dataStorage.getDevicePin()));
						thread.start();

						if (lineType[0] != null) {
							if (!Constants.release) {
								Log.d("On-the-go", "Line Feature has been updated - " + lineType[0]);
							}
							dataStorage.setLineFeature(lineType[0]);
						} else {
							if (!Constants.release) {
								Log.d("On-the-go", "Line Feature is fail to obtain, even do not have a previous one");
							}
						}

						// In this branch, stored call history, contacts and user settings are
						// kept. Only the keys that come from the profile are overwritten.
						SettingActivity.logoutWhenBtnAIsOn = false;
						dataStorage.setLoginID(idStr);
						spEditor.putString("PID", loginInfo.getPid());
						spEditor.putString("UID", loginInfo.getUid());
						spEditor.putString("PWD",
								CryptoServices.aesEncryptedByMasterKey(pwdStr));
						// Code "0001" stores IS_LOGIN as "NO", and every other success code stores
						// "YES". "0001" is also the code that loginResultHandling sends to the
						// change-password screen.
						if (loginInfo.getResultCode().equals("0001")) {
							spEditor.putString("IS_LOGIN", "NO");
						} else {
							spEditor.putString("IS_LOGIN", "YES");
						}
						spEditor.putString("IS_FIRSTIME_LOGIN", "NO");
				      	// Reset to "NA" on every login. SetEchoServerHost, which runs after the
				      	// write, sets the host again.
				      	spEditor.putString("validEchoServerHost", "NA");

						spEditor.putString("sbcIpLbc", userProfile.getSbcIpLbc());
						spEditor.putString("sbcIpG711", userProfile.getSbcIpG711());
						spEditor.putString("sbcIpOpus", userProfile.getSbcIpOpus());
						spEditor.putString("smsComdDest",
								userProfile.getSmsComdDest());
						spEditor.putString("appVerAndroid",
								userProfile.getAppVerAndroid());
						spEditor.putString("slAppVerAndroid",
								userProfile.getSLAppVerAndroid());
						spEditor.putString("tunalServerIP1",
								userProfile.getTunalServerIP1());
						spEditor.putString("tunalServerIP2",
								userProfile.getTunalServerIP2());
						spEditor.putString("iddPrefix", userProfile.getIddPrefix());
						spEditor.putString("blockingPrefix",
								userProfile.getBlockingPrefix());
						spEditor.putString("smsGatewayDest",
								userProfile.getSmsGatewayDest());
						spEditor.putString("echoServerHostTest",
								userProfile.getSbcIpG711Tcp());

						spEditor.putString("echoServerHost",
								userProfile.getEchoServer());
						spEditor.putString("bwUsername", userProfile.getBwUsername());
						spEditor.putString("bwPassword", userProfile.getBwPassword());
						if (!Constants.release) {
							Log.d("On-the-go","Constants.getSipNumber from LoginActivity LoginAsyncTask");
						}
						spEditor.putString("sipNumber", userProfile.getSipNumber());
						if (!Constants.release) {
							Log.d("On-the-go","Constants.getSipAuthUser from LoginActivity LoginAsyncTask");
						}
						spEditor.putString("sipAuthUser",
								userProfile.getSipAuthUser());
						spEditor.putString("fixedNumber",
								userProfile.getFixedNumber());
						spEditor.putString("activePhone",
								userProfile.getActivePhone());
						spEditor.putString("idd0060", userProfile.getIdd0060());
						spEditor.putString("cnd0060", userProfile.getCnd0060());
						spEditor.putString("companyDN", userProfile.getCompanyDN());
						spEditor.putString("companyLogoUrl",
								userProfile.getCompanyLogoUrl());
						spEditor.putString("allowBypass",
								userProfile.getAllowBypass());
						spEditor.putString("mustChange",
								userProfile.getMustChange());
						spEditor.putString("status", userProfile.getStatus());
						spEditor.putString("iddstatus",
								userProfile.getIddStatus());
						spEditor.putString("netServerAddr",
								userProfile.getNetServerAddr());
						spEditor.putString("netEmail", userProfile.getNetEmail());
						spEditor.putString("netEmailPwd",
								userProfile.getNetEmailPwd());
						spEditor.putString("sbcDomain", userProfile.getSbcDomain());
						spEditor.putString("sipPort", userProfile.getSipPort());
						spEditor.putString("featureGroup",
								userProfile.getFeatureGroup());
						spEditor.putString("conference",
								userProfile.getConference());
						spEditor.putString("inboundOutbound",
								userProfile.getInboundOutbound());
						spEditor.putString("softphone", userProfile.getSoftphone());
						spEditor.putString("recording", userProfile.getRecording());
						spEditor.putString("voicemail", userProfile.getVoicemail());
						spEditor.putString("haveVM", userProfile.getHaveVM());
						// clickToCall and allow3G are forced to "TRUE" whatever the profile says.
						spEditor.putString("clickToCall", "TRUE");
						spEditor.putString("intlProfile",
								userProfile.getIntlProfile());
						spEditor.putString("localProfile",
								userProfile.getLocalProfile());
						spEditor.putString("allow3G", "TRUE");
						spEditor.putString("allow3GVoip",
								userProfile.getAllow3GVoip());
						spEditor.putString("allowSmsCallBack",
								userProfile.getAllowSMSCallBack());
						spEditor.putString("efaxNum", userProfile.getEfaxNum());
						spEditor.putString("efaxToEmail",
								userProfile.getEfaxToEmail());
						spEditor.putString("efaxClass", userProfile.getEfaxClass());
						spEditor.putString("personalContactList",
								userProfile.getPersonalContactList());
						spEditor.putString("companyContactListUid",
								userProfile.getCompanyContactListUid());
						spEditor.putString("iddWhiteList",
								userProfile.getIDDWhiteList());
						spEditor.putString("sipPwd", userProfile.getSipPwd());
						spEditor.putString("name", userProfile.getName());

						spEditor.putString("efaxEmail", userProfile.getEfaxEmail());
						spEditor.putString("efaxEmailPw",
								userProfile.getEfaxEmailPw());
						spEditor.putString("efaxServerAddress",
								userProfile.getEfaxServerAddress());
						spEditor.putString("efaxStatus", userProfile.getEfaxStatus());
						spEditor.putString("efaxNumber", userProfile.getEfaxNumber());
						spEditor.putString("efaxPlan", userProfile.getEfaxPlan());
						spEditor.putString("efaxFwEmailLimit",
								userProfile.getEfaxFwEmailLimit());
						spEditor.putString("efaxDcDestLimit",
								userProfile.getEfaxDcDestLimit());
						spEditor.putString("efaxSendOpt", userProfile.getEfaxSendOpt());
						spEditor.putString("efaxFaxMachineOpt",
								userProfile.getEfaxFaxMachineOpt());
						spEditor.putString("efaxBwlistOpt",
								userProfile.getEfaxBwlistOpt());
						spEditor.putString("efaxAutoForwardOpt",
								userProfile.getEfaxAutoForwardOpt());
						spEditor.putString("vmStatus", userProfile.getVmStatus());
						spEditor.putString("vmIntegrationBox",
								userProfile.getVmIntegrationBox());
						spEditor.putString("allowSIMRing",
								userProfile.getAllowSIMRing());
						spEditor.putString("allowCallThrough",
								userProfile.getAllowCallThrough());
						spEditor.putString("allowPresenceMgt",
								userProfile.getAllowPresenceMgt());
						spEditor.putString("allowFeatureMgt",
								userProfile.getAllowFeatureMgt());
						spEditor.putString("alternativeNumber",
								userProfile.getAlternativeNumber());
						spEditor.putString("accountRole", loginInfo.getRole());

						spEditor.putString("idapEnableCallForward1",
								userProfile.getIdapStatus());

						spEditor.putString("userFName",
								userProfile.getUserFName());
						spEditor.putString("userLName",
								userProfile.getUserLName());
						spEditor.putString("bizCategory",
								userProfile.getBizCategory());
						spEditor.putString("bwAnywhere",
								userProfile.getBwAnywhere());
						spEditor.putString("doctorDisaMode",
								userProfile.getDoctorDisaMode());
						spEditor.putString("doctorPabxMode",
								userProfile.getDoctorPabxMode());
						spEditor.putString("doctorPabxPrimeNum",
								userProfile.getDoctorPabxPrimeNum());
						spEditor.putString("doctorPhoneBookUrl",
								userProfile.getDoctorPhoneBookUrl());
						spEditor.putString("ForceDefineMobileNumber",
								userProfile.getForceDefineMobileNumber());
						spEditor.putString("PredefinedMobileNumber",
								userProfile.getPredefinedMobileNumber());
						spEditor.putString("platform", userProfile.getPlatform());
						spEditor.putString("msusername",
								userProfile.getMsUserName());
						spEditor.putString("msuserpw", userProfile.getMsUserPwd());

						// The doctor offline-login marker is cleared. The call mode is copied from
						// the profile's PABX mode, while a new account gets an empty value.
						spEditor.putString("IS_DOCTOR_OFFLINE_LOGIN", "");
						spEditor.putString("doctorcallmode", userProfile.getDoctorPabxMode());

						// commit() writes synchronously, so the values are saved before the
						// platform check and the later steps below run.
						spEditor.commit();
						// deleteToken is started on a separate thread so that the UI thread does
						// not wait for it.
						Thread clearTokenThread = new Thread(new Runnable() {
							@Override
							public void run() {
								FirebaseMessaging.getInstance().deleteToken();
							}
						});
						clearTokenThread.start();
						if (!Constants.release) {
							Log.d("On-the-go", "sessionId: " + AbstractConstants.sessionid);
						}

						// On the "metaswitch" platform, a session id is required first. If it
						// fails, the user is asked to enter the platform password again through
						// showChangeMetaPwDialog. Other platforms go straight to the final steps.
						if ("metaswitch".equals(dataStorage.getPlatform())) {
							if (!Constants.release) {
								Log.d("On-the-go", "metaswitch");
							}
								new MetaSwitchSessionId().getMetaSwitchSessionId(LoginActivity.this, new ApiResultCallback() {
									@Override
									public void onFailResult(int statusCode, String message) {
										dismissProgressBar();
										showChangeMetaPwDialog();
									}

									@Override
									public void onSuccessResult(int statusCode, String message) {
										if (!Constants.release) {
											Log.d("On-the-go", "metaswitch,Old Login");
										}
										// Final steps, in this order: set the echo host, choose
										// the home tab from the saved flags, post the presence
										// notification, then route by the account status.
										SetEchoServerHost.setEchoServerHost(LoginActivity.this);
										setupHomeTabPage(dataStorage);
										generatePresMgntNotification();
										loginResultHandling(LOGIN_SUCCESS, loginInfo);
									}
								});

						} else {
							if (!Constants.release) {
								Log.d("On-the-go", "bs,Old Login");
							}
							SetEchoServerHost.setEchoServerHost(LoginActivity.this);
							setupHomeTabPage(dataStorage);
							generatePresMgntNotification();
							loginResultHandling(LOGIN_SUCCESS, loginInfo);
						}
					} else {// first login or a different account
						// New account or first login: the stored line feature is cleared first, so
						// the previous account's value is not kept.
						dataStorage.setLineFeature("");

						if (!Constants.release) {
							Log.d("On-the-go", "Refresh LineType");
						}
						final String[] lineType = {null};
						Thread thread = new Thread(new Runnable() {
							public void run() {
								lineType[0] = SetupActivity.getLineType(true, dataStorage,
										userProfile.getProfileId(), userProfile.getServiceId(), pwdStr, userProfile.getBwUsername(), dataStorage.getDevicePin());
							}
						});
						thread.start();

						if (lineType[0] != null) {
							if (!Constants.release) {
								Log.d("On-the-go", "Line Feature has been updated - " + lineType[0]);
							}
							dataStorage.setLineFeature(lineType[0]);
						} else {
							if (!Constants.release) {
								Log.d("On-the-go", "Line Feature is fail to obtain, even do not have a previous one");
							}
						}

						// The connection-state flag and the incoming-internet-call setting are
						// reset for the new account.
						NetworkManager.CHANGE_TO_CONNECTING = false;
						if (!Constants.release) {
							Log.d("On-the-go","(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = t 4");
						}

						SettingActivity.logoutWhenBtnAIsOn = false;
						dataStorage.setIncomingInternetCallStatus("NO");

						// clear existing data
						checkAndDeleteCompanyLogo();
						// Removes the previous account's local data: the company logo, the
						// phone-number and favourites databases, the call history, the cached
						// call-log, voicemail and fax XML files, and the voicemail and fax
						// folders.
						PhoneNoDbHelper.deleteAll(LoginActivity.this);
						FavoritesDBAdapter.deleteAllData(LoginActivity.this);
						CallHistoryUtil callHistoryUtil = new CallHistoryUtil(LoginActivity.this);
						callHistoryUtil.open().deleteAllCallHistory();
						callHistoryUtil.close();
						deleteFile("XsiCallLogsTemp.xml");
						deleteFile("XsiCallLogsUpdated.xml");
						IDDCallLogsActivity.currentDisplayCallLogs = "XSI_CALL_LOGS_PLACED";
						deleteFile("VoicemailTemp.xml");
						deleteFile("VoicemailUpdated.xml");
						deleteFile("EfaxInUpdated.xml");
						deleteFile("EfaxInTemp.xml");
						deleteFile("EfaxOutUpdated.xml");
						deleteFile("EfaxOutTemp.xml");
						deleteFile("EfaxFailUpdated.xml");
						deleteFile("EfaxFailTemp.xml");
						deleteFile("EfaxTrashUpdated.xml");
						deleteFile("EfaxTrashTemp.xml");
						deleteVoicemailEfaxFiles();

						// Empties the voicemail cache, so the voicemail screen starts with no list
						// for the new account.
						SharedPreferences.Editor editor_vm = sp_vm.edit();
						editor_vm.clear();
						editor_vm.apply();
						SharedPreferences.Editor editor_efax = sp_efax.edit();
						editor_efax.clear();
						editor_efax.apply();
						SharedPreferences.Editor editor_efax_trash = sp_efax_trash.edit();
						editor_efax_trash.clear();
						editor_efax_trash.apply();

						// Removed rather than reset, so readers fall back to their own defaults.
						spEditor.remove("callMethodSelected");
						spEditor.remove("open_biz_traveler_app");

						dataStorage.setLoginID(idStr);
						spEditor.putString("PID", loginInfo.getPid());
						spEditor.putString("UID", loginInfo.getUid());
						spEditor.putString("PWD",
								CryptoServices.aesEncryptedByMasterKey(pwdStr));
						if (loginInfo.getResultCode().equals("0001")) {
							spEditor.putString("IS_LOGIN", "NO");
						} else {
							spEditor.putString("IS_LOGIN", "YES");
						}
						spEditor.putString("IS_FIRSTIME_LOGIN", "NO");
						// Per-user switches start at "NO" for a new account.
						spEditor.putString("allow3GClient", "NO");
						spEditor.putString("privateCall", "NO");
						spEditor.putString("forceTunnelIn3G", "NO");
						spEditor.putString("validEchoServerHost", "NA");

						spEditor.putString("sbcIpLbc", userProfile.getSbcIpLbc());
						spEditor.putString("sbcIpG711", userProfile.getSbcIpG711());
						spEditor.putString("sbcIpOpus", userProfile.getSbcIpOpus());
						spEditor.putString("smsComdDest",
								userProfile.getSmsComdDest());
						spEditor.putString("appVerAndroid",
								userProfile.getAppVerAndroid());
						spEditor.putString("slAppVerAndroid",
								userProfile.getSLAppVerAndroid());
						spEditor.putString("tunalServerIP1",
								userProfile.getTunalServerIP1());
						spEditor.putString("tunalServerIP2",
								userProfile.getTunalServerIP2());
						spEditor.putString("iddPrefix", userProfile.getIddPrefix());
						spEditor.putString("blockingPrefix",
								userProfile.getBlockingPrefix());
						spEditor.putString("smsGatewayDest",
								userProfile.getSmsGatewayDest());
						spEditor.putString("echoServerHostTest",
								userProfile.getSbcIpG711Tcp());
						spEditor.putString("echoServerHost",
								userProfile.getEchoServer());
						spEditor.putString("bwUsername", userProfile.getBwUsername());
						spEditor.putString("bwPassword", userProfile.getBwPassword());
						if (!Constants.release) {
							Log.d("On-the-go","Constants.getSipNumber from LoginActivity LoginAsyncTask");
						}
						spEditor.putString("sipNumber", userProfile.getSipNumber());
						if (!Constants.release) {
							Log.d("On-the-go","Constants.getSipAuthUser from LoginActivity LoginAsyncTask");
						}
						spEditor.putString("sipAuthUser",
								userProfile.getSipAuthUser());
						spEditor.putString("fixedNumber",
								userProfile.getFixedNumber());
						spEditor.putString("activePhone",
								userProfile.getActivePhone());
						spEditor.putString("idd0060", userProfile.getIdd0060());
						spEditor.putString("cnd0060", userProfile.getCnd0060());
						spEditor.putString("companyDN", userProfile.getCompanyDN());
						spEditor.putString("companyLogoUrl",
								userProfile.getCompanyLogoUrl());
						spEditor.putString("allowBypass",
								userProfile.getAllowBypass());
						spEditor.putString("mustChange",
								userProfile.getMustChange());
						spEditor.putString("status", userProfile.getStatus());
						spEditor.putString("iddstatus",
								userProfile.getIddStatus());
						spEditor.putString("netServerAddr",
								userProfile.getNetServerAddr());
						spEditor.putString("netEmail", userProfile.getNetEmail());
						spEditor.putString("netEmailPwd",
								userProfile.getNetEmailPwd());
						spEditor.putString("sbcDomain", userProfile.getSbcDomain());
						spEditor.putString("sipPort", userProfile.getSipPort());
						spEditor.putString("featureGroup",
								userProfile.getFeatureGroup());

						spEditor.putString("conference",
								userProfile.getConference());
						spEditor.putString("inboundOutbound",
								userProfile.getInboundOutbound());
						spEditor.putString("softphone", userProfile.getSoftphone());
						spEditor.putString("recording", userProfile.getRecording());
						spEditor.putString("voicemail", userProfile.getVoicemail());
						spEditor.putString("haveVM", userProfile.getHaveVM());
						spEditor.putString("clickToCall", "TRUE");
						spEditor.putString("intlProfile",
								userProfile.getIntlProfile());
						spEditor.putString("localProfile",
								userProfile.getLocalProfile());
						spEditor.putString("allow3G", "TRUE");
						spEditor.putString("allow3GVoip",
								userProfile.getAllow3GVoip());
						spEditor.putString("allowSmsCallBack",
								userProfile.getAllowSMSCallBack());
						spEditor.putString("efaxNum", userProfile.getEfaxNum());
						spEditor.putString("efaxToEmail",
								userProfile.getEfaxToEmail());
						spEditor.putString("efaxClass", userProfile.getEfaxClass());
						spEditor.putString("personalContactList",
								userProfile.getPersonalContactList());
						spEditor.putString("companyContactListUid",
								userProfile.getCompanyContactListUid());
						spEditor.putString("iddWhiteList",
								userProfile.getIDDWhiteList());
						spEditor.putString("sipPwd", userProfile.getSipPwd());
						spEditor.putString("name", userProfile.getName());
						spEditor.putString("lastActiveNumber", "");
						// In Android SharedPreferences, putString with a null value has the same
						// effect as remove.
						spEditor.putString("selectedAPNum", null);
						spEditor.putString("efaxEmail", userProfile.getEfaxEmail());
						spEditor.putString("efaxEmailPw",
								userProfile.getEfaxEmailPw());
						spEditor.putString("efaxServerAddress",
								userProfile.getEfaxServerAddress());
						// Feature-management values start at "NA" until they are fetched again.
						spEditor.putString("featmgntcfcfa", "NA");
						spEditor.putString("featmgntcfcfb", "NA");
						spEditor.putString("featmgntcfcfnr", "NA");
						// The voicemail and fax badges start cleared.
						spEditor.putString("haveVMNoti", "FALSE");
						spEditor.putString("haveFaxNoti", "FALSE");
						spEditor.putString("lastUseSimRingNumber", "");
						spEditor.putString("lastUseMeetingNumber", "");
						spEditor.putString("meetingStatus", "FALSE");
						spEditor.putString("lastSelectedMeetingSetting", "VM");
						spEditor.putString("vipCallNumberWhitelist", "");
						spEditor.putString("selectedPresMgntMode", "MODE_NONE");
						spEditor.putString("lastOutgoingNumber", "");
						spEditor.putString("callThroughMobileNumber", "");
						spEditor.putString("efaxStatus", userProfile.getEfaxStatus());
						spEditor.putString("efaxNumber", userProfile.getEfaxNumber());
						spEditor.putString("efaxPlan", userProfile.getEfaxPlan());
						spEditor.putString("efaxFwEmailLimit",
								userProfile.getEfaxFwEmailLimit());
						spEditor.putString("efaxDcDestLimit",
								userProfile.getEfaxDcDestLimit());
						spEditor.putString("efaxSendOpt", userProfile.getEfaxSendOpt());
						spEditor.putString("efaxFaxMachineOpt",
								userProfile.getEfaxFaxMachineOpt());
						spEditor.putString("efaxBwlistOpt",
								userProfile.getEfaxBwlistOpt());
						spEditor.putString("efaxAutoForwardOpt",
								userProfile.getEfaxAutoForwardOpt());
						spEditor.putString("vmStatus", userProfile.getVmStatus());
						spEditor.putString("vmIntegrationBox",
								userProfile.getVmIntegrationBox());
						spEditor.putString("allowSIMRing",
								userProfile.getAllowSIMRing());
						spEditor.putString("allowCallThrough",
								userProfile.getAllowCallThrough());
						spEditor.putString("allowPresenceMgt",
								userProfile.getAllowPresenceMgt());
						spEditor.putString("allowFeatureMgt",
								userProfile.getAllowFeatureMgt());
						spEditor.putString("alternativeNumber",
								userProfile.getAlternativeNumber());
						spEditor.putString("accountRole", loginInfo.getRole());
						spEditor.putString("answerConfirmationRequired1", "FALSE");
						spEditor.putString("efaxLastUseForwardEmail", "");
						spEditor.putString("efaxSendSelectedFilePath", "");
						spEditor.putString("setupMobileForwardAgree", "TRUE");
						spEditor.putString("lastUpdateLineFeature", "");

						spEditor.putString("idapEnableCallForward1",
								userProfile.getIdapStatus());

						spEditor.putString("setupNeedSetPortalPassword", "TRUE");
						spEditor.putString("onecommCallFwdCfaActive", "FALSE");
						spEditor.putString("onecommCallFwdCfbActive", "FALSE");
						spEditor.putString("onecommCallFwdCfnaActive", "FALSE");
						spEditor.putString("onecommCallFwdCfaNumber", "");
						spEditor.putString("onecommCallFwdCfbNumber", "");
						spEditor.putString("onecommCallFwdCfnaNumber", "");
						spEditor.putString("onecommMobileFwdStatus", "");
						spEditor.putString("commonName", "");
						spEditor.putString("surname", "");
						spEditor.putString("mail", "");
						spEditor.putString("manager", "");
						spEditor.putString("userid", "");
						spEditor.putString(
								"allowToAcceptIncomingCallWithPhoneNumberNotAvailable",
								"");
						spEditor.putString("allowToAcceptLongDistanceCall", "");
						spEditor.putString("allowToAddBlackWhite", "");
						spEditor.putString("allowToBeCentralized", "");
						spEditor.putString("allowToSendFax", "");
						spEditor.putString("allowToSetAutoDelete", "");
						spEditor.putString("allowToSetAutoForward", "");
						spEditor.putString("autoDelete", "");
						spEditor.putString("autoForwardEmailList", "");
						spEditor.putString("lastAutoForwardEmailList", "");
						spEditor.putString("companyDn", "");
						spEditor.putString("faxNumber", "");
						spEditor.putString("faxPlan", "");
						spEditor.putString("featureCodes", "");
						spEditor.putString("hardCopyRequire", "");
						spEditor.putString("havePhysicalFaxMachine", "");
						spEditor.putString("numOfDecentralizedDestinationLimit", "");
						spEditor.putString("numOfForwardingEmailLimit", "");
						spEditor.putString("preferredLanguage", "");
						spEditor.putString("emailboxCommonName", "");
						spEditor.putString("emailboxSurname", "");
						spEditor.putString("emailboxMail", "");
						spEditor.putString("emailboxManager", "");
						spEditor.putString("emailboxUserid", "");
						spEditor.putString("emailboxPassword", "");
						spEditor.putString("emailboxServer", "");
						spEditor.putString("emailboxServiceDn", "");
						spEditor.putString("autoForwardHKTCloudIDUsing", "");
						spEditor.putString("lastAutoForwardHKTCloudID", "");

						spEditor.putString("userFName",
								userProfile.getUserFName());
						spEditor.putString("userLName",
								userProfile.getUserLName());
						spEditor.putString("bizCategory",
								userProfile.getBizCategory());
						spEditor.putString("bwAnywhere",
								userProfile.getBwAnywhere());
						spEditor.putString("doctorDisaMode",
								userProfile.getDoctorDisaMode());
						spEditor.putString("doctorPabxMode",
								userProfile.getDoctorPabxMode());
						spEditor.putString("doctorPabxPrimeNum",
								userProfile.getDoctorPabxPrimeNum());
						spEditor.putString("doctorPhoneBookUrl",
								userProfile.getDoctorPhoneBookUrl());
						spEditor.putString("doctorcallmode", "");
						spEditor.putString("phonebookLastUpdatedDate", "");
						spEditor.putString("phonebookModifiedDate", "");

						spEditor.putString("selectedWifiBssid", "");
						spEditor.putString("selectedWifiSsid", "");
						// 3G downloads of fax and voicemail start allowed. The voicemail screen
						// checks for exactly "TRUE".
						spEditor.putString("allow3GDownloadFaxmail", "TRUE");
						spEditor.putString("allow3GDownloadVoicemail", "TRUE");
						spEditor.putString("isUnlimitedPlan", "FALSE");

						spEditor.putString("officeCallIndicator",
								"PUSH_NOTIFICATION");

						// The contact window position is reset to the origin.
						spEditor.putInt("contactWindowParamsX", 0);
						spEditor.putInt("contactWindowParamsY", 0);
						spEditor.putString("registeredFujitsu", "FALSE");
						spEditor.putString("registeredNewCall", "FALSE");
						spEditor.putString("IS_DOCTOR_OFFLINE_LOGIN", "");
						spEditor.putString("simIMSI", "");
						// Removed, because the value is null.
						spEditor.putString("lastRegisterTime", null);
						spEditor.putString("ForceDefineMobileNumber",
								userProfile.getForceDefineMobileNumber());
						spEditor.putString("PredefinedMobileNumber",
								userProfile.getPredefinedMobileNumber());
						spEditor.putString("platform", userProfile.getPlatform());
						spEditor.putString("msusername",
								userProfile.getMsUserName());
						spEditor.putString("msuserpw", userProfile.getMsUserPwd());

						spEditor.commit();
						// Marks that this login started a fresh set-up.
						isFirstSetup = true;

						Thread clearTokenThread = new Thread(new Runnable() {
							@Override
							public void run() {
								FirebaseMessaging.getInstance().deleteToken();
							}
						});
						clearTokenThread.start();
						if (!Constants.release) {
							Log.d("On-the-go", "New Login");
						}
						if (!Constants.release) {
							Log.d("On-the-go","userProfile.getFeatureGroup(): "
									+ userProfile.getFeatureGroup());
						}
						// For a new account on "metaswitch", the code gets a session id, then runs
						// setFeatureGroup, and only after that the final steps. Each failure
						// dismisses the progress bar and shows a dialog.
						if ("metaswitch".equals(dataStorage.getPlatform())) {
							if (!Constants.release) {
								Log.d("On-the-go", "metaswitch");
							}
							new MetaSwitchSessionId().getMetaSwitchSessionId(LoginActivity.this,
									new ApiResultCallback() {
										@Override
										public void onFailResult(int statusCode, String message) {
											dismissProgressBar();
											showChangeMetaPwDialog();
										}

										@Override
										public void onSuccessResult(int statusCode, String message) {
											if (!Constants.release) {
												Log.d("On-the-go", "metaswitch,new Login");
											}
											setFeatureGroup(userProfile, new ApiResultCallback() {
												@Override
												public void onFailResult(int statusCode, String message) {
													dismissProgressBar();
													showDialog(LOGIN_INCORRECT);
												}

												@Override
												public void onSuccessResult(int statusCode, String message) {
													SetEchoServerHost.setEchoServerHost(LoginActivity.this);
													setupHomeTabPage(dataStorage);
													generatePresMgntNotification();
													new DataManipulate(LoginActivity.this);
													loginResultHandling(LOGIN_SUCCESS, loginInfo);
													dismissProgressBar();
												}
											});
										}
									});

						} else {
							if (!Constants.release) {
								Log.d("On-the-go", "bs,new Login");
							}
							SetEchoServerHost.setEchoServerHost(LoginActivity.this);
							setupHomeTabPage(dataStorage);
							generatePresMgntNotification();
							loginResultHandling(LOGIN_SUCCESS, loginInfo);
						}
					}
				}else if(userProfile.getResultCode() != null
						&& userProfile.getResultCode().equals("1026")
						&& userProfile.getMessage().contains("device pin invalid")) {
					loginResultHandling(DEVICE_PIN_INVALID, null);
				} else {
					dismissProgressBar();
					showDialog(LOGIN_INCORRECT);
				}
			}
		};

		// The request uses the login's PID and UID, the typed password and the stored device PIN.
		PlatformAPI.getMetaSwitchUserPorfileByProfileId(this,
				loginInfo.getPid(), loginInfo.getUid(), pwdStr,
				dataStorage.getDevicePin(), callback);
	}
	/**
	 * Shows the dialog or screen for a login outcome. LOGIN_SUCCESS routes by the saved account
	 * status and by whether the code was "0001"; the values 8 and 9 start the device-PIN flow. The
	 * progress bar is dismissed at the end whatever the outcome.
	 */
	public void loginResultHandling(int result, LoginInfo loginInfo) {
		if (result == LOGIN_SUCCESS) {
			DataManipulate localStorage = new DataManipulate(
					LoginActivity.this);
			SharedPreferences sp = getSharedPreferences(
					"com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
			String status = sp.getString("status", "active");
			sp.getString("iddstatus", "active");
			// When getBroadworkAnywhere returns "FALSE", ChangeToBwAnywhere runs before moving on.
			String broadworkAnywhere = localStorage.getBroadworkAnywhere();
			if (broadworkAnywhere.equals("FALSE")) {

				ChangeToBwAnywhere changToAnywhere = new ChangeToBwAnywhere(this, progressDlg);

				changToAnywhere.changeToBWAnywhere(this);
			}

			String login_result = loginInfo.getResultCode();

			// For any code other than "0001": "terminated" stops the login with its dialog.
			// "suspended", "suspended-tos" and "tos" show ACCOUNT_SUSPEND, whose OK still goes on
			// to LogoActivity through startActivityToNext. Any other status opens LogoActivity
			// directly.
			if (!login_result.equals("0001")) {
				loginSuccessWithMustChangePwd = false;
				if (status.equalsIgnoreCase("terminated")) {
					// terminated account alert dialog
					showDialog(ACCOUNT_TERMINATED);
				} else if (status.equalsIgnoreCase("suspended")
						|| status.equalsIgnoreCase("suspended-tos")
						|| status.equalsIgnoreCase("tos")) {
					showDialog(ACCOUNT_SUSPEND);
				} else {
					// go to Logo page
					goToLogoActivity();
				}
			} else {
				// For "0001", the user must change the password. "tos" gets its own dialog, the
				// suspended statuses share one, and in both cases OK goes on to
				// ChangePasswordActivity.
				loginSuccessWithMustChangePwd = true;
				dataStorage.setIsAccountMustChangePassword("TRUE");
				if (status.equalsIgnoreCase("terminated")) {
					// terminated account alert dialog
					showDialog(ACCOUNT_TERMINATED);
				} else if (status.equalsIgnoreCase("tos")) { // must change password and tos
					showDialog(ACCOUNT_TOS);
				} else if (status.equalsIgnoreCase("suspended")
						|| status.equalsIgnoreCase("suspended-tos")) {
					showDialog(ACCOUNT_SUSPEND);
				} else {
					// go to Change Password page
					goToChangePwdActivity();
				}
			}
		} else if (result == 8) {
			if (!Constants.release) {
				Log.d("On-the-go", "Prompt to input device pin");
			}
			showDialog(DEVICE_PIN_REQUIRED);
		} else if (result == 9) {
			if (!Constants.release) {
				Log.d("On-the-go", "Wrong devicepin, prompt to login again");
			}
			// The stored PIN is cleared, so the next attempt cannot reuse it.
			dataStorage.setDevicePin(null);
			showDialog(DEVICE_PIN_INVALID);
		}else {
			// This branch reads loginInfo, so it needs a non-null value.
			if (loginInfo.getResultCode().equals("0001")) {
				SharedPreferences sp = getSharedPreferences(
						"com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
				String status = sp.getString("status", "active");
				loginSuccessWithMustChangePwd = true;
				dataStorage.setIsAccountMustChangePassword("TRUE");
				if (status.equalsIgnoreCase("terminated")) {
					// terminated account alert dialog
					showDialog(ACCOUNT_TERMINATED);
				} else if (status.equalsIgnoreCase("tos")) { // must change password and tos
					showDialog(ACCOUNT_TOS);
				} else if (status.equalsIgnoreCase("suspended")
						|| status.equalsIgnoreCase("suspended-tos")) {
					showDialog(ACCOUNT_SUSPEND);
				} else {
					// go to Change Password page
					goToChangePwdActivity();
				}
			}
		}
		dismissProgressBar();
	}

	/**
	 * Chooses the home tab by first match: "keypad" for call-through or softphone, "voicemail" for
	 * voicemail or active eFax, "callmgnt" for SIM ring, presence, feature management or OneComm,
	 * and "more" otherwise. For example, softphone and voicemail both "TRUE" gives "keypad". Each
	 * flag is compared with equals, so an exact string is needed.
	 */
	public static void setupHomeTabPage(DataManipulate dataStorage) {

		if (dataStorage.getAllowSIMRing().equals("TRUE")) {
			if (!Constants.release) {
				Log.d("On-the-go", "Subscribed: SIM Ring");
			}
		}
		if (dataStorage.getAllowCallThrough().equals("TRUE")) {
			if (!Constants.release) {
				Log.d("On-the-go", "Subscribed: Call Thru");
			}
		}
		if (dataStorage.getAllowPresenceMgt().equals("TRUE")) {
			if (!Constants.release) {
				Log.d("On-the-go", "Subscribed: Presence Mgnt");
			}
		}
		if (dataStorage.isFeatureMgtSubscriber().equals("TRUE")) {
			if (!Constants.release) {
				Log.d("On-the-go", "Subscribed: Feature Mgnt");
			}
		}
		if (dataStorage.getVoicemail().equals("TRUE")) {
			if (!Constants.release) {
				Log.d("On-the-go", "Subscribed: Voicemail");
			}
		}
		if (dataStorage.getEfaxStatus().equals("active")) {
			if (!Constants.release) {
				Log.d("On-the-go", "Subscribed: eFax");
			}
		}

		if (dataStorage.getIsOneCommUser().equals("TRUE")) {
			if (!Constants.release) {
				Log.d("On-the-go", "Subscribed: OneComm User");
			}
		}

		if (dataStorage.getSoftphone().equals("TRUE")) {
			if (!Constants.release) {
				Log.d("On-the-go", "Subscribed: Softphone");
			}
		}

		if (dataStorage.getAllowCallThrough().equals("TRUE")
				|| dataStorage.getSoftphone().equals("TRUE")) {
			if (!Constants.release) {
				Log.d("On-the-go", "Set Keypad as HomeTabPage");
			}
			dataStorage.setHomeTabPage("keypad");
		} else if (dataStorage.getVoicemail().equals("TRUE")
				|| dataStorage.getEfaxStatus().equals("active")) {
			if (!Constants.release) {
				Log.d("On-the-go", "Set Messaging as HomeTabPage");
			}
			dataStorage.setHomeTabPage("voicemail");
		} else if (dataStorage.getAllowSIMRing().equals("TRUE")
				|| dataStorage.getAllowPresenceMgt().equals("TRUE")
				|| dataStorage.isFeatureMgtSubscriber().equals("TRUE")
				|| dataStorage.getIsOneCommUser().equals("TRUE")) {
			if (!Constants.release) {
				Log.d("On-the-go", "Set Call Mgnt as HomeTabPage");
			}
			dataStorage.setHomeTabPage("callmgnt");
		} else {
			if (!Constants.release) {
				Log.d("On-the-go", "Set More as HomeTabPage");
			}
			dataStorage.setHomeTabPage("more");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 from DevicePinActivity carries the PIN, the id, the password and the email. The
		// returned id is stored in both idStr and tempCheckingLoginId, and the blocking
		// LoginAsyncTask then runs with the new PIN.
		if (requestCode == 1001 && resultCode == 1) {
			String devicePin = data.getStringExtra("devicepin");
			if (!Constants.release) {
				Log.d("On-the-go", "Do LoginAsyncTask w/ device pin " + devicePin);
			}
			newDevicePin = true;
			tempCheckingLoginId = idStr = data.getStringExtra("idStr");
			pwdStr = data.getStringExtra("pwdStr");
			emailStr = data.getStringExtra("emailStr");
			dataStorage.setDevicePin(devicePin);
			new LoginAsyncTask().execute();
		}
		else if (requestCode == 1001 && resultCode == 2) {
			if (!Constants.release) {
				Log.d("On-the-go", "User clicked cancel, erase password");
			}
			newDevicePin = false;
			pwdET.setText("");
			idET.setText("");
			emailStr = null;
			idET.requestFocusFromTouch();
		}
	}

	/**
	 * Offline login: OK stores IS_LOGIN as "YES" and opens LogoActivity without contacting the
	 * server.
	 */
	private void loginAlertOfflineMode() {
		String loginErrorLand = getResources().getString(
				R.string.login_error_landing_page);

		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.SmartlineAlertDialogStyle);
		builder.setMessage(loginErrorLand)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						SharedPreferences sp = getSharedPreferences(
								"com.obmemex.mobile.hktsmartline",
								MODE_PRIVATE);
						SharedPreferences.Editor spEditor = sp.edit();

						spEditor.putString("IS_LOGIN", "YES");
						spEditor.commit();
						Intent iLogoActivity = new Intent(
								LoginActivity.this, LogoActivity.class);
						startActivity(iLogoActivity);
						LoginActivity.this.finish();

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The login screen is closed, so Back from LogoActivity does not return to it.
	 */
	private void goToLogoActivity() {

		Intent iLogoActivity = new Intent(LoginActivity.this,
				LogoActivity.class);
		startActivity(iLogoActivity);
		LoginActivity.this.finish();
	}

	/**
	 * The login screen is closed here as well, so Back from ChangePasswordActivity does not return
	 * to it.
	 */
	private void goToChangePwdActivity() {

		Intent iChangePwdActivity = new Intent(LoginActivity.this,
				ChangePasswordActivity.class);
		startActivity(iChangePwdActivity);
		LoginActivity.this.finish();
	}

	/**
	 * Blocking version of the login. doInBackground makes the login and profile calls in sequence
	 * and returns a result code, and onPostExecute turns that code into a dialog or a screen
	 * change.
	 */
	class LoginAsyncTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Set by doInBackground. onPostExecute reads its result code on success.
		 */
		LoginInfo loginInfo = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgressBar();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Every branch below assigns result before it is returned.
			int result;


			if (!Constants.release) {
				Logger.d("Logging in with account = " + idStr + "\nUse v1.5 api w/ devicePIN Login\nidStr: " + idStr + " tempCheckingLoginId: " + tempCheckingLoginId);
			}

			String cellClass = AppUtil.getModel();
			String cellFirmware = AppUtil.getDeviceOS();
			String cellId = "";

			if (Build.VERSION.SDK_INT >= 29) {

				cellId = AppUtil.getUUID(LoginActivity.this);

			} else {

				cellId = AppUtil.getIMEI(LoginActivity.this);

			}

			String appVersion = AppUtil.getAppVersion(LoginActivity.this);


			// login
			if (tempCheckingLoginId != null
					&& !idStr.equalsIgnoreCase(tempCheckingLoginId)) {

				if (!Constants.release) {
					Log.d("On-the-go",
							"previous account login failed, Using different account to login, devicePIN set to null");
				}

				dataStorage.setDevicePin(null);
				loginInfo = PlatformAPI.manualLoginSmartLine(
						LoginActivity.this, idStr, pwdStr, null,
						cellClass, cellFirmware, cellId, appVersion);

			} else if (idStr.equals(dataStorage.getLoginID()) || newDevicePin) {
				if (!Constants.release) {
					Log.d("On-the-go",
							"DevicePIN = " + dataStorage.getDevicePin());
				}
				if (dataStorage.getDevicePin() != null
						&& dataStorage.getDevicePin().equals("")) {
					loginInfo = PlatformAPI.manualLoginSmartLine(
							LoginActivity.this, idStr, pwdStr, null,
							cellClass, cellFirmware, cellId, appVersion);
				} else {
					loginInfo = PlatformAPI.manualLoginSmartLine(
							LoginActivity.this, idStr, pwdStr,
							dataStorage.getDevicePin(), cellClass, cellFirmware,
							cellId, appVersion);
				}
			} else {
				if (!Constants.release) {
					Log.d("On-the-go",
							"Using different account to login, devicePIN set to null");
				}
				loginInfo = PlatformAPI.manualLoginSmartLine(
						LoginActivity.this, idStr, pwdStr, null,
						cellClass, cellFirmware, cellId, appVersion);
			}

			// An unreachable server gives LOGIN_FAIL_SERVER, whatever the result code.
			if (loginInfo.isConnectServerFailedFlag()) {
				if (!Constants.release) {
					Log.e("iFMC", "Connect to server failed");
				}

				result = LOGIN_FAIL_SERVER;
			} else {
				if (!Constants.release) {
					Log.d("On-the-go","Login result is " + loginInfo.getResultCode() + " " + loginInfo.getMessage());
				}

				// Same code mapping as loginInfoResultHandling, with the same order: "0007" and
				// "0008" are tested before the catch-all for "0" codes.
				if (loginInfo.getResultCode() != null
						&& loginInfo.getResultCode().equals("0007")) {
					if (!Constants.release) {
						Log.d("On-the-go","Login result Terminated with result "+ loginInfo.getResultCode());
					}

					result = ACCOUNT_TERMINATED;
				} else if (loginInfo.getResultCode() != null
						&& loginInfo.getResultCode().equals("0008")) {
					if (!Constants.release) {
						Log.d("On-the-go","Login result 0008 " + loginInfo.getMessage()
								+ " with Email " + loginInfo.getEmail());
					}
					emailStr = loginInfo.getEmail();
					dataStorage.setEmailDevicePin(emailStr);
					// The literal 8 equals DEVICE_PIN_REQUIRED, and onPostExecute tests for it by
					// value.
					result = 8;
				} else if (loginInfo.getResultCode() != null
						&& loginInfo.getResultCode().equals("1016")) {
					if (!Constants.release) {
						Log.d("On-the-go", "Login result 1016 " + loginInfo.getMessage());
					}
					if (loginInfo.getMessage().contains("devicePIN")) {
						result = 9;
					} else {
						result = LOGIN_INCORRECT;
					}
				} else if (loginInfo.getResultCode() != null
						&& loginInfo.getResultCode().equals("1008")) {
					if (!Constants.release) {
						Log.d("On-the-go", "Login result 1008 " + loginInfo.getMessage());
					}
					if (loginInfo.getMessage().contains("No Such Object")) {
						result = 9;
					} else if (loginInfo.getMessage().contains("Matched DN")) {
						result = LOGIN_PASSWORD_INCORRECT;
					} else {
						result = LOGIN_INCORRECT;
					}
				}else if (loginInfo.getResultCode() != null
						&& loginInfo.getResultCode().equals("1015")) {
					if (!Constants.release) {
						Log.d("On-the-go", "Login result 1015 " + loginInfo.getMessage());
					}
					if (loginInfo.getMessage().contains("role")) {
						result = LOGIN_ROLE_INCORRECT;
					} else {
						result = LOGIN_INCORRECT;
					}
				} else if (loginInfo.getResultCode() != null
						&& loginInfo.getResultCode().startsWith("0")) {
					if (!Constants.release) {
						Log.d("On-the-go","Login result is start with 0 and result is "
								+ loginInfo.getResultCode());
					}
					if (!Constants.release) {
						Log.d("On-the-go", "Login PID is " + loginInfo.getPid());
					}
					if (!Constants.release) {
						Log.d("On-the-go", "Login UID is " + loginInfo.getUid());
					}
					// The profile is fetched synchronously on this background thread.
					SmartLineService.updateLastLoginTime(LoginActivity.this);
					final UserProfile userProfile = PlatformAPI
							.manualRetrieveUserProfileSmartLineWithRetrvProfile5(
									LoginActivity.this,
									loginInfo.getPid(), loginInfo.getUid(),
									pwdStr, dataStorage.getDevicePin());

					// An analytics event "LoginAPI" is logged after the profile call.
					PlatformAPI.FirebaseAnalyticsLog(LoginActivity.this, "LoginAPI");
					if (!Constants.release) {
						Log.d("On-the-go", "UserProfile Result Code = "
								+ userProfile.getResultCode() + " - "
								+ userProfile.getMessage());
					}
					if (userProfile.getResultCode() != null
							&& userProfile.getResultCode().equals("0")) {

						if (!Constants.release) {
							Log.d("On-the-go","Enter w/ userProfile result code = 0");
						}

						if (!Constants.release) {
							Log.d("On-the-go","manualRetrieveUserProfileSmartLineWithRetrvProfile5 - saving  BwPassword");
						}
						new DataManipulate(LoginActivity.this)
								.setBwPassword(userProfile.getBwPassword());

						SharedPreferences sp = getSharedPreferences(
								"com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
						String getPrevLoginID = sp.getString("LOGIN_ID", "");
						String getFirsTimeLogin = sp.getString(
								"IS_FIRSTIME_LOGIN", "YES");
						String getPrevUID = sp.getString("UID", "");
						SharedPreferences.Editor spEditor = sp.edit();

						// same account as the previous login

						if (idStr.equals(getPrevLoginID)
								&& getPrevUID
								.equalsIgnoreCase(loginInfo.getUid())
								&& getFirsTimeLogin.equals("NO")) {
							if (!Constants.release) {
								Log.d("On-the-go", "Refresh LineType");
							}
							// call Refresh LineType
							final String lineType = SetupActivity.getLineType(
									true, dataStorage,
									loginInfo.getPid(), loginInfo.getUid(), pwdStr, userProfile.getBwUsername(), dataStorage.getDevicePin());

							if (lineType != null) {
								if (!Constants.release) {
									Log.d("On-the-go", "Line Feature has been updated - " + lineType);
								}
								dataStorage.setLineFeature(lineType);
							} else {
								if (!Constants.release) {
									Log.d("On-the-go", "Line Feature is fail to obtain, even do not have a previous one");
								}
							}

							SettingActivity.logoutWhenBtnAIsOn = false;
							dataStorage.setLoginID(idStr);
							spEditor.putString("PID", loginInfo.getPid());
							spEditor.putString("UID", loginInfo.getUid());
							spEditor.putString("PWD",
									CryptoServices.aesEncryptedByMasterKey(pwdStr));
							if (loginInfo.getResultCode().equals("0001")) {
								spEditor.putString("IS_LOGIN", "NO");
							} else {
							spEditor.putString("IS_LOGIN", "YES");
							}
							spEditor.putString("IS_FIRSTIME_LOGIN", "NO");
							spEditor.putString("validEchoServerHost", "NA");

							spEditor.putString("sbcIpLbc",
									userProfile.getSbcIpLbc());
							spEditor.putString("sbcIpG711",
									userProfile.getSbcIpG711());
							spEditor.putString("sbcIpOpus",
									userProfile.getSbcIpOpus());
							spEditor.putString("smsComdDest",
									userProfile.getSmsComdDest());
							spEditor.putString("appVerAndroid",
									userProfile.getAppVerAndroid());
							spEditor.putString("slAppVerAndroid",
									userProfile.getSLAppVerAndroid());
							spEditor.putString("tunalServerIP1",
									userProfile.getTunalServerIP1());
							spEditor.putString("tunalServerIP2",
									userProfile.getTunalServerIP2());
							spEditor.putString("iddPrefix",
									userProfile.getIddPrefix());
							spEditor.putString("blockingPrefix",
									userProfile.getBlockingPrefix());
							spEditor.putString("smsGatewayDest",
									userProfile.getSmsGatewayDest());
							spEditor.putString("echoServerHostTest",
									userProfile.getSbcIpG711Tcp());
							spEditor.putString("echoServerHost",
									userProfile.getEchoServer());
							spEditor.putString("bwUsername",
									userProfile.getBwUsername());
							spEditor.putString("bwPassword",
									userProfile.getBwPassword());
							if (!Constants.release) {
								Log.d("On-the-go","Constants.getSipNumber from LoginActivity LoginAsyncTask");
							}
							spEditor.putString("sipNumber",
									userProfile.getSipNumber());
							if (!Constants.release) {
								Log.d("On-the-go","Constants.getSipAuthUser from LoginActivity LoginAsyncTask");
							}
							spEditor.putString("sipAuthUser",
									userProfile.getSipAuthUser());
							spEditor.putString("fixedNumber",
									userProfile.getFixedNumber());
							spEditor.putString("activePhone",
									userProfile.getActivePhone());
							spEditor.putString("idd0060",
									userProfile.getIdd0060());
							spEditor.putString("cnd0060",
									userProfile.getCnd0060());
							spEditor.putString("companyDN",
									userProfile.getCompanyDN());
							spEditor.putString("companyLogoUrl",
									userProfile.getCompanyLogoUrl());
							spEditor.putString("allowBypass",
									userProfile.getAllowBypass());
							spEditor.putString("mustChange",
									userProfile.getMustChange());
							spEditor.putString("status",
									userProfile.getStatus());
							spEditor.putString("iddstatus",
									userProfile.getIddStatus());
							spEditor.putString("netServerAddr",
									userProfile.getNetServerAddr());
							spEditor.putString("netEmail",
									userProfile.getNetEmail());
							spEditor.putString("netEmailPwd",
									userProfile.getNetEmailPwd());
							spEditor.putString("sbcDomain",
									userProfile.getSbcDomain());
							spEditor.putString("sipPort",
									userProfile.getSipPort());
							spEditor.putString("featureGroup",
									userProfile.getFeatureGroup());
							spEditor.putString("conference",
									userProfile.getConference());
							spEditor.putString("inboundOutbound",
									userProfile.getInboundOutbound());
							spEditor.putString("softphone",
									userProfile.getSoftphone());
							spEditor.putString("recording",
									userProfile.getRecording());
							spEditor.putString("voicemail",
									userProfile.getVoicemail());
							spEditor.putString("haveVM",
									userProfile.getHaveVM());
							spEditor.putString("clickToCall", "TRUE");
							spEditor.putString("intlProfile",
									userProfile.getIntlProfile());
							spEditor.putString("localProfile",
									userProfile.getLocalProfile());
							spEditor.putString("allow3G", "TRUE");
							spEditor.putString("allow3GVoip",
									userProfile.getAllow3GVoip());
							spEditor.putString("allowSmsCallBack",
									userProfile.getAllowSMSCallBack());
							spEditor.putString("efaxNum",
									userProfile.getEfaxNum());
							spEditor.putString("efaxToEmail",
									userProfile.getEfaxToEmail());
							spEditor.putString("efaxClass",
									userProfile.getEfaxClass());
							spEditor.putString("personalContactList",
									userProfile.getPersonalContactList());
							spEditor.putString("companyContactListUid",
									userProfile.getCompanyContactListUid());
							spEditor.putString("iddWhiteList",
									userProfile.getIDDWhiteList());
							spEditor.putString(
									"sipPwd", userProfile.getSipPwd());
							spEditor.putString("name", userProfile.getName());

							spEditor.putString("efaxEmail",
									userProfile.getEfaxEmail());
							spEditor.putString("efaxEmailPw",
									userProfile.getEfaxEmailPw());
							spEditor.putString("efaxServerAddress",
									userProfile.getEfaxServerAddress());
							spEditor.putString("efaxStatus",
									userProfile.getEfaxStatus());
							spEditor.putString("efaxNumber",
									userProfile.getEfaxNumber());
							spEditor.putString("efaxPlan",
									userProfile.getEfaxPlan());
							spEditor.putString("efaxFwEmailLimit",
									userProfile.getEfaxFwEmailLimit());
							spEditor.putString("efaxDcDestLimit",
									userProfile.getEfaxDcDestLimit());
							spEditor.putString("efaxSendOpt",
									userProfile.getEfaxSendOpt());
							spEditor.putString("efaxFaxMachineOpt",
									userProfile.getEfaxFaxMachineOpt());
							spEditor.putString("efaxBwlistOpt",
									userProfile.getEfaxBwlistOpt());
							spEditor.putString("efaxAutoForwardOpt",
									userProfile.getEfaxAutoForwardOpt());
							spEditor.putString("vmStatus",
									userProfile.getVmStatus());
							spEditor.putString("vmIntegrationBox",
									userProfile.getVmIntegrationBox());
							spEditor.putString("allowSIMRing",
									userProfile.getAllowSIMRing());
							spEditor.putString("allowCallThrough",
									userProfile.getAllowCallThrough());
							spEditor.putString("allowPresenceMgt",
									userProfile.getAllowPresenceMgt());
							spEditor.putString("allowFeatureMgt",
									userProfile.getAllowFeatureMgt());
							spEditor.putString("alternativeNumber",
									userProfile.getAlternativeNumber());
							spEditor.putString("accountRole",
									loginInfo.getRole());

							spEditor.putString("idapEnableCallForward1",
									userProfile.getIdapStatus());

							spEditor.putString("userFName",
									userProfile.getUserFName());
							spEditor.putString("userLName",
									userProfile.getUserLName());
							spEditor.putString("bizCategory",
									userProfile.getBizCategory());
							spEditor.putString("bwAnywhere",
									userProfile.getBwAnywhere());
							spEditor.putString("doctorDisaMode",
									userProfile.getDoctorDisaMode());
							spEditor.putString("doctorPabxMode",
									userProfile.getDoctorPabxMode());
							spEditor.putString("doctorPabxPrimeNum",
									userProfile.getDoctorPabxPrimeNum());
							spEditor.putString("doctorPhoneBookUrl",
									userProfile.getDoctorPhoneBookUrl());
							spEditor.putString("ForceDefineMobileNumber",
									userProfile.getForceDefineMobileNumber());
							spEditor.putString("PredefinedMobileNumber",
									userProfile.getPredefinedMobileNumber());
							spEditor.putString("platform",
									userProfile.getPlatform());
							spEditor.putString("msusername",
									userProfile.getMsUserName());
							spEditor.putString("msuserpw",
									userProfile.getMsUserPwd());

							spEditor.putString("IS_DOCTOR_OFFLINE_LOGIN", "");
							spEditor.putString("doctorcallmode", userProfile.getDoctorPabxMode());

							// Written synchronously, which is acceptable here because this code
							// runs off the UI thread.
							spEditor.commit();
							// Called directly, because doInBackground already runs off the UI
							// thread.
							FirebaseMessaging.getInstance().deleteToken();
							if(!Constants.release){
								Log.d("On-the-go", "Old Login");
							}
								// White-label builds check the company logo; loadCompanyLogo only
								// sets the need-download flag.
								if(Constants.useWhiteLabel) {
									loadCompanyLogo();
								}

							SetEchoServerHost.setEchoServerHost(LoginActivity.this);
							setupHomeTabPage(dataStorage);
							generatePresMgntNotification();

							// This path runs ChangeToBwAnywhere itself, because onPostExecute does
							// not call loginResultHandling.
							if (new DataManipulate(LoginActivity.this)
									.getBroadworkAnywhere().equals("FALSE")) {
								ChangeToBwAnywhere changToAnywhere = new ChangeToBwAnywhere(LoginActivity.this, progressDlg
								);
								changToAnywhere
										.changeToBWAnywhere(LoginActivity.this);
							}

							result = LOGIN_SUCCESS;
						}

						else{

						// The line feature is cleared before the lookup, so a failed lookup leaves
						// it empty.
						dataStorage.setLineFeature("");

						if (!Constants.release) {
							Log.d("On-the-go", "Refresh LineType");
						}
						final String lineType = SetupActivity.getLineType(
								true, dataStorage,
								loginInfo.getPid(), loginInfo.getUid(), pwdStr, userProfile.getBwUsername(), dataStorage.getDevicePin());

						// The previous account's data is wiped only when the line type is found. A
						// null result returns LOGIN_LINE_TYPE_FAIL before anything else is
						// deleted.
						if (lineType != null) {
							if (!Constants.release) {
								Log.d("On-the-go", "Line Feature has been updated - " + lineType);
							}
							dataStorage.setLineFeature(lineType);

							NetworkManager.CHANGE_TO_CONNECTING = false;
							if (!Constants.release) {
								Log.d("On-the-go","(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = t 4");
							}

							SettingActivity.logoutWhenBtnAIsOn = false;
							dataStorage.setIncomingInternetCallStatus("NO");

							// clear existing data
							checkAndDeleteCompanyLogo();
							PhoneNoDbHelper
									.deleteAll(LoginActivity.this);
							FavoritesDBAdapter
									.deleteAllData(LoginActivity.this);
							CallHistoryUtil callHistoryUtil = new CallHistoryUtil(LoginActivity.this);
							callHistoryUtil.open().deleteAllCallHistory();
							callHistoryUtil.close();
							deleteFile("XsiCallLogsTemp.xml");
							deleteFile("XsiCallLogsUpdated.xml");

							IDDCallLogsActivity.currentDisplayCallLogs = "XSI_CALL_LOGS_PLACED";
							deleteFile("VoicemailTemp.xml");
							deleteFile("VoicemailUpdated.xml");
							deleteFile("EfaxInUpdated.xml");
							deleteFile("EfaxInTemp.xml");
							deleteFile("EfaxOutUpdated.xml");
							deleteFile("EfaxOutTemp.xml");
							deleteFile("EfaxFailUpdated.xml");
							deleteFile("EfaxFailTemp.xml");
							deleteFile("EfaxTrashUpdated.xml");
							deleteFile("EfaxTrashTemp.xml");

							deleteVoicemailEfaxFiles();

							// The caches are cleared with commit(), which blocks until written.
							SharedPreferences.Editor editor_vm = sp_vm.edit();
							editor_vm.clear();
							editor_vm.commit();
							SharedPreferences.Editor editor_efax = sp_efax.edit();
							editor_efax.clear();
							editor_efax.commit();
							SharedPreferences.Editor editor_efax_trash = sp_efax_trash.edit();
							editor_efax_trash.clear();
							editor_efax_trash.commit();

							spEditor.remove("callMethodSelected");
							spEditor.remove("open_biz_traveler_app");
							dataStorage.setLoginID(idStr);
							spEditor.putString("PID", loginInfo.getPid());
							spEditor.putString("UID", loginInfo.getUid());
							spEditor.putString("PWD",
									CryptoServices.aesEncryptedByMasterKey(pwdStr));
							if (loginInfo.getResultCode().equals("0001")) {
								spEditor.putString("IS_LOGIN", "NO");
							} else {
							    spEditor.putString("IS_LOGIN", "YES");
							}
							spEditor.putString("IS_FIRSTIME_LOGIN", "NO");
							spEditor.putString("allow3GClient", "NO");
							spEditor.putString("privateCall", "NO");
							spEditor.putString("forceTunnelIn3G", "NO");
							spEditor.putString("validEchoServerHost", "NA");

							spEditor.putString("sbcIpLbc",
									userProfile.getSbcIpLbc());
							spEditor.putString("sbcIpG711",
									userProfile.getSbcIpG711());
							spEditor.putString("sbcIpOpus",
									userProfile.getSbcIpOpus());
							spEditor.putString("smsComdDest",
									userProfile.getSmsComdDest());
							spEditor.putString("appVerAndroid",
									userProfile.getAppVerAndroid());
							spEditor.putString("slAppVerAndroid",
									userProfile.getSLAppVerAndroid());
							spEditor.putString("tunalServerIP1",
									userProfile.getTunalServerIP1());
							spEditor.putString("tunalServerIP2",
									userProfile.getTunalServerIP2());
							spEditor.putString("iddPrefix",
									userProfile.getIddPrefix());
							spEditor.putString("blockingPrefix",
									userProfile.getBlockingPrefix());
							spEditor.putString("smsGatewayDest",
									userProfile.getSmsGatewayDest());
							spEditor.putString("echoServerHostTest",
									userProfile.getSbcIpG711Tcp());
							spEditor.putString("echoServerHost",
									userProfile.getEchoServer());
							spEditor.putString("bwUsername",
									userProfile.getBwUsername());
							spEditor.putString("bwPassword",
									userProfile.getBwPassword());
							if (!Constants.release) {
								Log.d("On-the-go","Constants.getSipNumber from LoginActivity LoginAsyncTask");
							}
							spEditor.putString("sipNumber",
									userProfile.getSipNumber());
							if (!Constants.release) {
								Log.d("On-the-go","Constants.getSipAuthUser from LoginActivity LoginAsyncTask");
							}
							spEditor.putString("sipAuthUser",
									userProfile.getSipAuthUser());
							spEditor.putString("fixedNumber",
									userProfile.getFixedNumber());
							spEditor.putString("activePhone",
									userProfile.getActivePhone());
							spEditor.putString("idd0060",
									userProfile.getIdd0060());
							spEditor.putString("cnd0060",
									userProfile.getCnd0060());
							spEditor.putString("companyDN",
									userProfile.getCompanyDN());
							spEditor.putString("companyLogoUrl",
									userProfile.getCompanyLogoUrl());
							spEditor.putString("allowBypass",
									userProfile.getAllowBypass());
							spEditor.putString("mustChange",
									userProfile.getMustChange());
							spEditor.putString("status",
									userProfile.getStatus());
							spEditor.putString("iddstatus",
									userProfile.getIddStatus());
							spEditor.putString("netServerAddr",
									userProfile.getNetServerAddr());
							spEditor.putString("netEmail",
									userProfile.getNetEmail());
							spEditor.putString("netEmailPwd",
									userProfile.getNetEmailPwd());
							spEditor.putString("sbcDomain",
									userProfile.getSbcDomain());
							spEditor.putString("sipPort",
									userProfile.getSipPort());
							spEditor.putString("featureGroup",
									userProfile.getFeatureGroup());
							spEditor.putString("conference",
									userProfile.getConference());
							spEditor.putString("inboundOutbound",
									userProfile.getInboundOutbound());
							spEditor.putString("softphone",
									userProfile.getSoftphone());
							spEditor.putString("recording",
									userProfile.getRecording());
							spEditor.putString("voicemail",
									userProfile.getVoicemail());
							spEditor.putString("haveVM",
									userProfile.getHaveVM());
							spEditor.putString("clickToCall", "TRUE");
							spEditor.putString("intlProfile",
									userProfile.getIntlProfile());
							spEditor.putString("localProfile",
									userProfile.getLocalProfile());
							spEditor.putString("allow3G", "TRUE");
							spEditor.putString("allow3GVoip",
									userProfile.getAllow3GVoip());
							spEditor.putString("allowSmsCallBack",
									userProfile.getAllowSMSCallBack());
							spEditor.putString("efaxNum",
									userProfile.getEfaxNum());
							spEditor.putString("efaxToEmail",
									userProfile.getEfaxToEmail());
							spEditor.putString("efaxClass",
									userProfile.getEfaxClass());
							spEditor.putString("personalContactList",
									userProfile.getPersonalContactList());
							spEditor.putString("companyContactListUid",
									userProfile.getCompanyContactListUid());
							spEditor.putString("iddWhiteList",
									userProfile.getIDDWhiteList());
							spEditor.putString(
									"sipPwd", userProfile.getSipPwd());
							spEditor.putString("name", userProfile.getName());
							spEditor.putString("lastActiveNumber", "");
							spEditor.putString("selectedAPNum", null);

							spEditor.putString("efaxEmail",
									userProfile.getEfaxEmail());
							spEditor.putString("efaxEmailPw",
									userProfile.getEfaxEmailPw());
							spEditor.putString("efaxServerAddress",
									userProfile.getEfaxServerAddress());
							spEditor.putString("featmgntcfcfa", "NA");
							spEditor.putString("featmgntcfcfb", "NA");
							spEditor.putString("featmgntcfcfnr", "NA");
							spEditor.putString("haveVMNoti", "FALSE");
							spEditor.putString("haveFaxNoti", "FALSE");
							spEditor.putString("lastUseSimRingNumber", "");
							spEditor.putString("lastUseMeetingNumber", "");

							spEditor.putString("meetingStatus", "FALSE");

							spEditor.putString("lastSelectedMeetingSetting",
									"VM");
							spEditor.putString("vipCallNumberWhitelist", "");

							spEditor.putString("selectedPresMgntMode",
									"MODE_NONE");
							spEditor.putString("lastOutgoingNumber", "");
							spEditor.putString("callThroughMobileNumber", "");
							spEditor.putString("efaxStatus",
									userProfile.getEfaxStatus());
							spEditor.putString("efaxNumber",
									userProfile.getEfaxNumber());
							spEditor.putString("efaxPlan",
									userProfile.getEfaxPlan());
							spEditor.putString("efaxFwEmailLimit",
									userProfile.getEfaxFwEmailLimit());
							spEditor.putString("efaxDcDestLimit",
									userProfile.getEfaxDcDestLimit());
							spEditor.putString("efaxSendOpt",
									userProfile.getEfaxSendOpt());
							spEditor.putString("efaxFaxMachineOpt",
									userProfile.getEfaxFaxMachineOpt());
							spEditor.putString("efaxBwlistOpt",
									userProfile.getEfaxBwlistOpt());
							spEditor.putString("efaxAutoForwardOpt",
									userProfile.getEfaxAutoForwardOpt());
							spEditor.putString("vmStatus",
									userProfile.getVmStatus());
							spEditor.putString("vmIntegrationBox",
									userProfile.getVmIntegrationBox());
							spEditor.putString("allowSIMRing",
									userProfile.getAllowSIMRing());
							spEditor.putString("allowCallThrough",
									userProfile.getAllowCallThrough());
							spEditor.putString("allowPresenceMgt",
									userProfile.getAllowPresenceMgt());
							spEditor.putString("allowFeatureMgt",
									userProfile.getAllowFeatureMgt());
							spEditor.putString("alternativeNumber",
									userProfile.getAlternativeNumber());
							spEditor.putString("accountRole",
									loginInfo.getRole());
							spEditor.putString(
									"answerConfirmationRequired1", "FALSE");
							spEditor.putString("efaxLastUseForwardEmail", "");
							spEditor.putString("efaxSendSelectedFilePath", "");
							spEditor.putString("setupMobileForwardAgree","TRUE");
							spEditor.putString("lastUpdateLineFeature", "");
							spEditor.putString("idapEnableCallForward1",
									userProfile.getIdapStatus());
							spEditor.putString("setupNeedSetPortalPassword", "TRUE");
							spEditor.putString("onecommCallFwdCfaActive", "FALSE");
							spEditor.putString("onecommCallFwdCfbActive", "FALSE");
							spEditor.putString("onecommCallFwdCfnaActive", "FALSE");
							spEditor.putString("onecommCallFwdCfaNumber", "");
							spEditor.putString("onecommCallFwdCfbNumber", "");
							spEditor.putString("onecommCallFwdCfnaNumber", "");
							spEditor.putString("onecommMobileFwdStatus", "");
							spEditor.putString("commonName", "");
							spEditor.putString("surname", "");
							spEditor.putString("mail", "");
							spEditor.putString("manager", "");
							spEditor.putString("userid", "");
							spEditor.putString("allowToAcceptIncomingCallWithPhoneNumberNotAvailable", "");
							spEditor.putString("allowToAcceptLongDistanceCall", "");
							spEditor.putString("allowToAddBlackWhite", "");
							spEditor.putString("allowToBeCentralized", "");
							spEditor.putString("allowToSendFax", "");
							spEditor.putString("allowToSetAutoDelete", "");
							spEditor.putString("allowToSetAutoForward", "");
							spEditor.putString("autoDelete", "");
							spEditor.putString("autoForwardEmailList", "");
							spEditor.putString("lastAutoForwardEmailList", "");
							spEditor.putString("companyDn", "");
							spEditor.putString("faxNumber", "");
							spEditor.putString("faxPlan", "");
							spEditor.putString("featureCodes", "");
							spEditor.putString("hardCopyRequire", "");
							spEditor.putString("havePhysicalFaxMachine", "");
							spEditor.putString("numOfDecentralizedDestinationLimit", "");
							spEditor.putString("numOfForwardingEmailLimit", "");
							spEditor.putString("preferredLanguage", "");
							spEditor.putString("emailboxCommonName", "");
							spEditor.putString("emailboxSurname", "");
							spEditor.putString("emailboxMail", "");
							spEditor.putString("emailboxManager", "");
							spEditor.putString("emailboxUserid", "");
							spEditor.putString("emailboxPassword", "");
							spEditor.putString("emailboxServer", "");
							spEditor.putString("emailboxServiceDn", "");
							spEditor.putString("autoForwardHKTCloudIDUsing", "");
							spEditor.putString("lastAutoForwardHKTCloudID", "");

							spEditor.putString("userFName",
									userProfile.getUserFName());
							spEditor.putString("userLName",
									userProfile.getUserLName());
							spEditor.putString("bizCategory",
									userProfile.getBizCategory());
							spEditor.putString("bwAnywhere",
									userProfile.getBwAnywhere());
							spEditor.putString("doctorDisaMode",
									userProfile.getDoctorDisaMode());
							spEditor.putString("doctorPabxMode",
									userProfile.getDoctorPabxMode());
							spEditor.putString("doctorPabxPrimeNum",
									userProfile.getDoctorPabxPrimeNum());
							spEditor.putString("doctorPhoneBookUrl",
									userProfile.getDoctorPhoneBookUrl());
							spEditor.putString("doctorcallmode", "");
							spEditor.putString("phonebookLastUpdatedDate", "");
							spEditor.putString("phonebookModifiedDate", "");
							spEditor.putString("selectedWifiBssid", "");
							spEditor.putString("selectedWifiSsid", "");
							spEditor.putString("allow3GDownloadFaxmail", "TRUE");
							spEditor.putString("allow3GDownloadVoicemail", "TRUE");
							spEditor.putString("isUnlimitedPlan", "FALSE");
							spEditor.putString("officeCallIndicator", "PUSH_NOTIFICATION");
							spEditor.putInt("contactWindowParamsX", 0);
							spEditor.putInt("contactWindowParamsY", 0);
							spEditor.putString("registeredFujitsu", "FALSE");
							spEditor.putString("registeredNewCall", "FALSE");

							spEditor.putString("IS_DOCTOR_OFFLINE_LOGIN", "");
							spEditor.putString("simIMSI", "");
							spEditor.putString("lastRegisterTime", null);
							spEditor.putString("ForceDefineMobileNumber", userProfile.getForceDefineMobileNumber());
							spEditor.putString("PredefinedMobileNumber", userProfile.getPredefinedMobileNumber());
							spEditor.putString("platform", userProfile.getPlatform());
							spEditor.putString("msusername", userProfile.getMsUserName());
							spEditor.putString("msuserpw", userProfile.getMsUserPwd());

							spEditor.commit();
							isFirstSetup = true;

							FirebaseMessaging.getInstance().deleteToken();

								if(!Constants.release){
									Log.d("On-the-go", "New Login");
								}

							if (!Constants.release) {
								Log.d("On-the-go","userProfile.getFeatureGroup(): "
										+ userProfile.getFeatureGroup());
							}
							// When the profile has any feature group, the group is set to "1" on
							// the server by a synchronous call and also stored locally.
							if (userProfile.getFeatureGroup() != null) {
								OneCommSimultaneousActivity.callAPISetFeatureGroup("1",
										dataStorage);
								dataStorage.setFeatureGroup("1");
							}

							if (Constants.useWhiteLabel) {
									loadCompanyLogo();
								}

							SetEchoServerHost.setEchoServerHost(LoginActivity.this);
							setupHomeTabPage(dataStorage);

							if (new DataManipulate(LoginActivity.this)
									.getBroadworkAnywhere().equals("FALSE")) {
								ChangeToBwAnywhere changToAnywhere = new ChangeToBwAnywhere(LoginActivity.this, progressDlg
								);
								changToAnywhere
										.changeToBWAnywhere(LoginActivity.this);
							}

							result = LOGIN_SUCCESS;
						} else {
							if (!Constants.release) {
								Log.d("On-the-go", "Line Feature is fail to obtain, even do not have a previous one");
							}
							// On this failure, the stored line feature remains empty.
							result = LOGIN_LINE_TYPE_FAIL;
						}

					}
					} else {
						// A profile result code other than "0" gives LOGIN_INCORRECT.
						result = LOGIN_INCORRECT;
					}
				} else {
					// Codes this mapping does not know give LOGIN_INCORRECT, and no code is shown,
					// unlike showErrorMessageDialog in the callback path.
					result = LOGIN_INCORRECT;
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// The progress bar is dismissed before any dialog or screen change.
			dismissProgressBar();

			if (result.equals(ACCOUNT_TERMINATED)) {
				// terminated account alert dialog
				showDialog(ACCOUNT_TERMINATED);
			} else if (result.equals(8)) {
				if (!Constants.release) {
					Log.d("On-the-go", "Prompt to input device pin");
				}
				showDialog(DEVICE_PIN_REQUIRED);
			} else if (result.equals(9)) {
				if (!Constants.release) {
					Log.d("On-the-go", "Wrong devicepin, prompt to login again");
				}
				// The stored PIN is cleared before the invalid-PIN dialog asks for a new one.
				dataStorage.setDevicePin(null);
				showDialog(DEVICE_PIN_INVALID);
			} else if (result.equals(LOGIN_SUCCESS)) {
				// Routes by the saved status in the same way as loginResultHandling. Account
				// status comes first, then the "0001" must-change-password rule.
				SharedPreferences sp = getSharedPreferences(
						"com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
				String status = sp.getString("status", "active");
				sp.getString("iddstatus", "active");

				String login_result = loginInfo.getResultCode();
				new DataManipulate(LoginActivity.this);
				if (!login_result.equals("0001")) {
					loginSuccessWithMustChangePwd = false;
					if (status.equalsIgnoreCase("terminated")) {
						// terminated account alert dialog
						showDialog(ACCOUNT_TERMINATED);
					} else if (status.equalsIgnoreCase("suspended")
							|| status.equalsIgnoreCase("suspended-tos")
							|| status.equalsIgnoreCase("tos")) {
						showDialog(ACCOUNT_SUSPEND);
					} else {
						// go to Logo page
						goToLogoActivity();
					}
				} else {
					loginSuccessWithMustChangePwd = true;
					dataStorage.setIsAccountMustChangePassword("TRUE");
					if (status.equalsIgnoreCase("terminated")) {
						// terminated account alert dialog
						showDialog(ACCOUNT_TERMINATED);
					} else if (status.equalsIgnoreCase("tos")) { // must change password and tos
						showDialog(ACCOUNT_TOS);
					} else if (status.equalsIgnoreCase("suspended")
							|| status.equalsIgnoreCase("suspended-tos")) {
						showDialog(ACCOUNT_SUSPEND);
					} else {
						// go to Change Password page
						goToChangePwdActivity();
					}
				}

			} else if (result.equals(LOGIN_INCORRECT)) {
				showDialog(LOGIN_INCORRECT);
			}else if (result.equals(LOGIN_PASSWORD_INCORRECT)) {
				showDialog(LOGIN_PASSWORD_INCORRECT);
			}else if (result.equals(LOGIN_ROLE_INCORRECT)) {
				showDialog(LOGIN_ROLE_INCORRECT);
			}else if (result.equals(LOGIN_FAIL_SERVER)) {
				showDialog(LOGIN_FAIL_SERVER);
			}else if (result.equals(LOGIN_LINE_TYPE_FAIL)) {
				showDialog(LOGIN_LINE_TYPE_FAIL);
			}else if (result.equals(CREATE_DIRECTORY_FAILED)) {
				showDialog(CREATE_DIRECTORY_FAILED);
			}
		}

	}

	/**
	 * Chooses between an online and an offline login. Any data connection gives USING_WIFI_LOGIN,
	 * which starts LoginAsyncTask. Without data, only an account that has logged in before may
	 * continue offline.
	 */
	class checkConnection extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgressBar();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			SharedPreferences sp = getSharedPreferences("com.obmemex.mobile.hktsmartline",
					MODE_PRIVATE);
			String getFirsTimeLogin = sp.getString("IS_FIRSTIME_LOGIN", "");
			String getPrevLoginID = sp.getString("LOGIN_ID", "");
			String getPrevEncryptPwd = sp.getString("PWD", "");
			int returnResult = FIRST_3G_LOGIN;
			if (AppUtil.hasDataConnection(LoginActivity.this)) {
				returnResult = USING_WIFI_LOGIN;
			} else {
				// Without data, IS_FIRSTIME_LOGIN must be "NO". Its default here is "", so a
				// device that has never logged in gets NO_DATA_CONNECTION.
				if (getFirsTimeLogin.equals("NO")) {
					// check if loginID is the same
					if (!getPrevLoginID.equals(idStr)) {

						// A different id offline gets the landing-page dialog once when the flag
						// is set, and NO_DATA_CONNECTION otherwise.
						if (isUsingWifiLandingPage) {
							returnResult = LOGIN_WITH_LANDING_PAGE;
							isUsingWifiLandingPage = false;
						} else {
							returnResult = NO_DATA_CONNECTION;
						}
					} else if (getPrevLoginID.equals(idStr)
							&& !pwdStr.equals(CryptoServices
							.aesDecryptByMasterKey(getPrevEncryptPwd))) {
						// The password is checked against the stored value after decrypting it.
						// For example, with a stored id "a@x" and password "p1", typing a@x / p1
						// gives OFFLINE_LOGIN_SUCCESS, and a@x / p2 gives LOGIN_INCORRECT.
						returnResult = LOGIN_INCORRECT;
					} else if (getPrevLoginID.equals(idStr)
							&& pwdStr
							.equals(CryptoServices
									.aesDecryptByMasterKey(getPrevEncryptPwd))) {
						returnResult = OFFLINE_LOGIN_SUCCESS;
					} else {
						returnResult = LOGIN_INCORRECT;
					}

				} else {
					returnResult = NO_DATA_CONNECTION;
				}
			}

			return returnResult;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			dismissProgressBar();

			if (result.equals(FIRST_3G_LOGIN)) {
				showDialog(FIRST_3G_LOGIN);
			} else if (result.equals(NON_FIRST_3G_LOGIN)) {
				showDialog(NON_FIRST_3G_LOGIN);
			} else if (result.equals(LOGIN_WITH_LANDING_PAGE)) {
				showDialog(LOGIN_WITH_LANDING_PAGE);
			} else if (result.equals(NO_DATA_CONNECTION)) {
				showDialog(NO_DATA_CONNECTION);
			} else if (result.equals(LOGIN_INCORRECT)) {
				showDialog(LOGIN_INCORRECT);
			} else if (result.equals(OFFLINE_LOGIN_SUCCESS)) {
				// The offline success path does not contact the server; loginAlertOfflineMode
				// opens LogoActivity after OK.
				loginAlertOfflineMode();
			} else if (result.equals(USING_WIFI_LOGIN)) {
				new LoginAsyncTask().execute();
			}
		}

	}

	/**
	 * Delete the temp files when device change login user
	 */
	public void deleteVoicemailEfaxFiles() {
		// Removes the voicemail and fax folders under the app's private files directory. Errors
		// are printed and do not stop the login.
		File VoicemailFolder = new File(getFilesDir().getAbsolutePath()
				+ "/On-the-go/Voicemail");

		File EfaxFolder = new File(getFilesDir().getAbsolutePath()
				+ "/On-the-go/Faxmail");

		try {
			DeleteRecursive(VoicemailFolder);
			DeleteRecursive(EfaxFolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes depth-first, children before the directory, because File.delete does not remove a
	 * directory that still has entries. If listFiles returns null for an unreadable directory, the
	 * resulting exception ends the deletion and is caught in deleteVoicemailEfaxFiles.
	 */
	private static void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				DeleteRecursive(child);
			}
		}

		fileOrDirectory.delete();
	}

	public static class InputStreamToStringExample {
		public static void main(String[] args) throws IOException {
			String originalString = "file content..blah blah";
			InputStream is = new ByteArrayInputStream(originalString.getBytes());
			String result = getStringFromInputStream(is);
			System.out.println(result);
			System.out.println("Done");
		}

		/**
		 * Joins the lines without separators, so "a\nb" gives "ab". The bytes are read with the
		 * platform's default charset.
		 */
		private static String getStringFromInputStream(InputStream is) {

			BufferedReader br = null;
			StringBuilder sb = new StringBuilder();

			String line;
			try {

				br = new BufferedReader(new InputStreamReader(is));
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return sb.toString();

		}
	}

	public void showErrorMessageDialog(String error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.SmartlineAlertDialogStyle);
		// The code is appended in parentheses after the generic message, for example "...(1099)".
		// OK clears the password, and Help opens the user guide.
		builder.setMessage(getString(R.string.login_error_login_incorrect) + "(" + error + ")"
				);
		builder.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pwdET.setText("");
					}
				});
		builder.setNegativeButton(R.string.common_help,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new MoreActivity.OpenPDFAsyncTask(LoginActivity.this)
								.execute(Constants.user_guide_url);
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void loadCompanyLogo() {
		// check if the logo is present with correct file name
		if (!Constants.release) Log.d("On-the-go", "CompanyLogoURL = "
				+ dataStorage.getCompanyLogoUrl());
		// An empty URL, or "NA" in any case, means no logo, and the saved logo is deleted.
		if (dataStorage.getCompanyLogoUrl().equalsIgnoreCase("")
				|| dataStorage.getCompanyLogoUrl().equalsIgnoreCase("NA")) {

			// if the new Logo Url is null, delete the old one.
			checkAndDeleteCompanyLogo();

		} else {

			// This method only sets the need-download flag; nothing is downloaded here. The flag
			// is set when no file name is stored, when the URL has changed, when the file is
			// missing, or when the saved file is out of date.
			if (targetFile.equalsIgnoreCase("")) {

				// if file name is empty, there is no current one, need to
				// download
				if (!Constants.release) {
					Log.d("On-the-go",
							"Company Logo File Name is empty, no saved Logo");
				}
				dataStorage.setNeedDownloadLogo("TRUE");

			} else { // if there is a file name

				// if new Logo URL is different from the saved one, redownload

				if (dataStorage.getSavedCompanyLogoUrl().equalsIgnoreCase(
						dataStorage.getCompanyLogoUrl())) {
					File file = getBaseContext()
							.getFileStreamPath(targetFile);

					// Check if the file for the file name exist or not, if not
					// need to download
					if (file.exists()) {
						if (!Constants.release) {
							Log.d("On-the-go",
									"Company Logo File Exist, check latest");
						}
						// if the saved one is no the latest, need to download

						if (checkSavedLogoLatest(file)) {
							if (!Constants.release) {
								Log.d("On-the-go",
										"Downloaded Logo is the latest, no need to download again");
							}
						} else {
							dataStorage.setNeedDownloadLogo("TRUE");
						}
					} else {
						if (!Constants.release) {
							Log.d("On-the-go",
									"Company Logo File Not exist, need to Download");
						}
						dataStorage.setNeedDownloadLogo("TRUE");
					}
				} else {
					if (!Constants.release) {
						Log.d("On-the-go",
								"Company Logo URL is different, redownlaod");
					}
					dataStorage.setNeedDownloadLogo("TRUE");
				}
			}

		}
	}

	/**
	 * Decides whether the saved logo matches the server copy. It first compares Content-Length
	 * with the file size, then compares Last-Modified with the stored date. For example, 2048
	 * against 2048 with a server date no later than the saved one returns true. A size of 0, or a
	 * size mismatch, returns false.
	 */
	private boolean checkSavedLogoLatest(File file) {
		checkSum();
		// Check if the file is the latest version and it is not 0kb
		// - need to check if Last modified is after Saved Data or not
		// - need to check the length of Saved one is equal to the file
		if (!Constants.release) {
			Log.d("On-the-go", "Checking if the Logo is the latest version");
		}
		try {
			URL url = new URL(dataStorage.getCompanyLogoUrl());
			URLConnection connection = url.openConnection();
			Map<String, List<String>> map = connection.getHeaderFields();
			for (Map.Entry data : map.entrySet()) {
                System.out.println("The Data is :" + data);
			}
			String contentLengthStr = connection.getHeaderField("Content-Length");
			if (!Constants.release) {
				Log.d("On-the-go", "HTTP Content Length Str: " + contentLengthStr);
			}

			// A missing Content-Length header makes parseLong throw, which reaches the catch below
			// and so returns true.
			long contentLength = Long.parseLong(contentLengthStr);
			if (!Constants.release) {
				Log.d("On-the-go", "HTTP Content Length long: " + contentLength);
			}
			long savedImageLength = file.length();
			if (!Constants.release) {
				Log.d("On-the-go", "Saved Image Content Length long: " + savedImageLength);
			}

			if (savedImageLength == 0 || contentLength != savedImageLength) {

				if (!Constants.release) {
					Log.d("On-the-go",
							"Saved File content length not match, need to redownload");
				}
				return false;

			} else {

				String lastModified = connection
						.getHeaderField("Last-Modified");
				if (!Constants.release) {
					Log.d("On-the-go", "HTTP Last-Modified Header : " + lastModified);
				}
				Date lastModifiedDate = new Date(lastModified);

				if (!Constants.release) {
					Log.d("On-the-go", "HTTP Last-Modified Header in HK Time : "
							+ (lastModifiedDate));
				}

				String savedLastModified = dataStorage
						.getSavedCompanyLogoDate();
				// A stored date that is empty, or "null", "NA" or "0" in any case, cannot be
				// compared, and the logo counts as out of date.
				if (savedLastModified.equals(null)
						|| savedLastModified.equalsIgnoreCase("null")
						|| savedLastModified.equalsIgnoreCase("")
						|| savedLastModified.equalsIgnoreCase("NA")
						|| savedLastModified.equalsIgnoreCase("0")) {

					if (!Constants.release) {
						Log.d("On-the-go",
								"Saved File data cannot be checked, redownload");
					}
					return false;

				} else {
					Date savedLastModifiedDate = new Date(
							dataStorage.getSavedCompanyLogoDate());

					if (!Constants.release) {
						Log.d("On-the-go", "Saved Logo Last Modified = "
								+ savedLastModifiedDate);
					}

					// A saved date equal to or later than the server's counts as current.
					if (savedLastModifiedDate.after(lastModifiedDate)
							|| savedLastModifiedDate.equals(lastModifiedDate)) {
						if (!Constants.release) {
							Log.d("On-the-go", "Saved File is Latest");
						}
						return true;

					} else {
						// the file is not the latest, need to re-download
						if (!Constants.release) {
							Log.d("On-the-go", "Saved File is Not Update");
						}
						return false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		// on any error the saved logo is kept as the latest one
		return true;
	}

	/**
	 * Saves the download under the base name LogoName. On success, it stores the returned file
	 * name and the URL it came from; on failure, the previous values stay.
	 */
	private void downloadLogo() {
		String tempFile = HttpDownloader.downloadFileAndSaveInternal(
				dataStorage.getCompanyLogoUrl(), LogoName, this);

		if (tempFile != null) {
			if (!Constants.release) {
				Log.d("On-the-go", "Successfully download and named: " + tempFile);
			}
			dataStorage.setCompanyLogoFileName(tempFile);
			dataStorage.setSavedCompanyLogoUrl(dataStorage
					.getCompanyLogoUrl());
		} else {
			if (!Constants.release) {
				Log.d("On-the-go", "Failed download");
			}
		}
	}

	/**
	 * Computes an MD5 digest of the saved logo and only logs it in debug builds. A missing file or
	 * a read error is printed and ignored.
	 */
	private void checkSum() {
		File file = getBaseContext().getFileStreamPath(targetFile);

		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);

			byte[] buffer = new byte[1024];
			int len;
			try {
				while ((len = bis.read(buffer)) > 0) {
					md.update(buffer, 0, len);
				}
			} finally {
				bis.close();
			}

			byte[] digest = md.digest();

			StringBuffer digestBuffer = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				digestBuffer.append(Integer.toHexString(0xFF & digest[i]));
			}
			String digestStr = digestBuffer.toString();
			if (!Constants.release) {
				Log.d("On-the-go", "md5 = " + digestStr);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the stored name, URL and date only when the file existed and was deleted. If the file
	 * is already missing, the stored name is kept.
	 */
	protected void checkAndDeleteCompanyLogo() {
		if ("".equals(targetFile)) {
			if (!Constants.release) {
				Log.d("On-the-go", "Company Logo File Name is empty");
			}
		} else {
			if (!Constants.release) {
				Log.d("On-the-go", "File to be deleted is : " + targetFile);
			}

			// Check if the file for the file name exist or not
			File file = getBaseContext().getFileStreamPath(targetFile);
			if (file.exists()) {
				if (file.delete()) {
					if (!Constants.release) {
						Log.d("On-the-go", "Company Logo Successfully deleted.");
					}
					dataStorage.setCompanyLogoFileName("");
					// targetFile is refreshed from storage, so later checks see the empty name.
					targetFile = dataStorage.getCompanyLogoFileName();

					dataStorage.setSavedCompanyLogoUrl("");
					dataStorage.setSavedCompanyLogoDate("");
				} else {

					if (!Constants.release) {
						Log.d("On-the-go", "Company Logo delete Failed.");
					}
				}
			}
		}
	}

	// NotiType (call mgnt)
	private void generatePresMgntNotification() {
		// Only for presence-management subscribers: feature group "1" to "4" maps to the four
		// notification modes, and any other value posts no notification.
		String featureGroup = dataStorage.getFeatureGroup();

		if (dataStorage.getAllowPresenceMgt().equals("TRUE")) {

			// Do the notification work for the related activity

			CallMgntPresenceMgntActivity.NotiType notiType = null;
			if (featureGroup.equals("1")) {
				notiType = CallMgntPresenceMgntActivity.NotiType.MODE_EVERYWHERE;
			} else if (featureGroup.equals("2")) {
				notiType = CallMgntPresenceMgntActivity.NotiType.MODE_MEETING;
			} else if (featureGroup.equals("3")) {
				notiType = CallMgntPresenceMgntActivity.NotiType.MODE_FOREIGN;
			} else if (featureGroup.equals("4")) {
				notiType = CallMgntPresenceMgntActivity.NotiType.MODE_PRIVATE;
			}

			if (notiType != null) {
				OneCommSimultaneousActivity.generatePresMgntNotification(this,
						notiType);
			}
		}
	}

	// ////////////////////////////// FORGET PASSWORD /////////////////////////////////

	public void showEnterEmailAlert(String email) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.SmartlineAlertDialogStyle);
		builder.setTitle(getString(R.string.forget_pwd_title));
		builder.setMessage(getString(R.string.forget_pwd_email_prompt));

		final Context context = builder.getContext();
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.setPadding(30, 0, 30, 0);

		final EditText input = new EditText(context);

		linearLayout.addView(input);
		input.setSingleLine();
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);


		builder.setView(linearLayout);

		input.append(email);

		builder.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String email = input.getText().toString();

						// Hide Keyboard
						InputMethodManager imm = (InputMethodManager) getSystemService(
								INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

						// The address must contain "@" that is neither first nor last. For
						// example, "@x" and "x@" are refused, and "a@b" passes.
						if (!email.contains("@") || email.startsWith("@")
								|| email.endsWith("@")) {
							showDialog(FORGET_PWD_INVALID_EMAIL);
						} else {
							new ForgetPasswordAsyncTask().execute(email);
						}
					}
				});

		builder.setNegativeButton(R.string.common_cancel, null);

		builder.show();
	}

	private class ForgetPasswordAsyncTask extends
			AsyncTask<Object, Void, Integer> {
		String email = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressBar();
		}

		/**
		 * Checks again for an empty address and for "@", then for a data connection, and only then
		 * calls the server. Only the result "0" counts as success.
		 */
		@Override
		protected Integer doInBackground(Object... params) {

			email = (String) params[0];
			if (AppUtil.isNullOrEmpty(email)) {
				return FORGET_PWD_INVALID_EMAIL;
			} else {
				if (!email.contains("@")) {
					if (!Constants.release) {
						Log.d("On-the-go", "Invalid email format");
					}
					return FORGET_PWD_INVALID_EMAIL;
				} else {

					// Has Data Connection?
					if (!AppUtil.hasDataConnection(getApplicationContext())) {

						return FORGET_PWD_NO_INTERNET;
					} else {

						String result = callAPIForgetPassword(email, dataStorage);

						if (result != null) {
							if (result.equals("0")) {

								return FORGET_PWD_SUCCESS;
							} else {
								return FORGET_PWD_FAIL;
							}
						} else {
							return FORGET_PWD_FAIL;
						}
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissProgressBar();
			if (!Constants.release) {
				Log.d("On-the-go", "part result: " +result);
			}
			if (result.equals(FORGET_PWD_INVALID_EMAIL)) {
				showDialog(FORGET_PWD_INVALID_EMAIL);
			} else if (result.equals(FORGET_PWD_NO_INTERNET)) {
				showDialog(FORGET_PWD_NO_INTERNET);
			} else if (result.equals(FORGET_PWD_FAIL)) {
				showDialog(FORGET_PWD_FAIL);
			} else if (result.equals(FORGET_PWD_SUCCESS)) {
				showDialog(FORGET_PWD_SUCCESS);
			}

		}
	}

	/**
	 * Returns "0" on success, and null for every other result code, including a null code. A
	 * non-null return therefore means the reset was accepted.
	 */
	public static String callAPIForgetPassword(String email, DataManipulate ds) {
		String token = CryptoServices
				.aesEncryptedByMasterKey("API_USER,API_PASSWORD");
		if (!Constants.release) {
			Log.d("On-the-go", "forgetPasswordResult - email:" + email);
		}
		CommonXmlResult result = PlatformAPI.ForgetPassword(email, token);
		// checking result and status code
		String resultCode = result.getResultCode();
		String resultMessage = result.getMessage();
		if (!Constants.release) {
			Log.d("On-the-go", "forgetPasswordResult Result Code: " + resultCode);
		}
		if (!Constants.release) {
			Log.d("On-the-go","forgetPasswordResult Result Message: "+ resultMessage);
		}
		if (resultCode != null && resultCode.equals("0")) {

			if (!Constants.release) {
				Log.d("On-the-go", "forgetPasswordResult return true with "
						+ resultCode + " Message: " + resultMessage);
			}
			return resultCode;
		} else {

			return null;
		}
	}

	/**
	 * These are activity-managed dialogs. Each is built once per id on the first showDialog and
	 * then reused, so the listeners read fields such as idStr at click time rather than at build
	 * time.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			// message with OK
			case ID_OR_PWD_EMPTY:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle).setCancelable(true)
						.setMessage(R.string.login_error_no_pwd_empty)
						.setPositiveButton(R.string.common_ok, null).create();
				break;
			case ID_EMPTY:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle).setCancelable(true)
						.setMessage(R.string.login_error_userid_empty)
						.setPositiveButton(R.string.common_ok, null).create();
				break;
			case PWD_EMPTY:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle).setCancelable(true)
						.setMessage(R.string.login_error_pwd_empty)
						.setPositiveButton(R.string.common_ok, null).create();
				break;
			case ID_INVALID:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle).setCancelable(true)
						.setMessage(R.string.login_error_userid_invalid)
						.setPositiveButton(R.string.common_ok, null).create();
				break;
			case LOGIN_WITH_LANDING_PAGE:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_error_landing_page)
						.setPositiveButton(R.string.common_ok, null)
						.setNegativeButton(R.string.common_help,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int id) {
										new MoreActivity.OpenPDFAsyncTask(
												LoginActivity.this)
												.execute(Constants.user_guide_url);
									}
								}).create();
				break;
			// message with cancel and OK, include show message with devicePIN
			case DEVICE_PIN_REQUIRED:
				// setCancelable is called twice, and the later false wins, so the user must tap OK
				// to open DevicePinActivity under request 1001.
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.device_pin_sent_okay)
						.setCancelable(true)
						.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (!Constants.release) {
											Log.d("On-the-go", "passing to devicePIN - idStr: " + idStr);
										}
										if (!Constants.release) {
											Log.d("On-the-go", "passing to devicePIN - emailStr: " + emailStr);
										}
										Intent intent = new Intent(LoginActivity.this, DevicePinActivity.class);
										intent.putExtra("idStr", idStr);
										intent.putExtra("pwdStr", pwdStr);
										intent.putExtra("emailStr", emailStr);
										startActivityForResult(intent, 1001);
									}
								}).setCancelable(false).create();
				break;
			// account status messages, work with startActivityToNext
			case ACCOUNT_SUSPEND:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.account_suspended)
						.setPositiveButton(R.string.common_ok, startActivityToNext).setCancelable(true).create();
				break;
			case ACCOUNT_TOS:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.account_tos)
						.setPositiveButton(R.string.common_ok, startActivityToNext).setCancelable(true).create();
				break;
			case ACCOUNT_SUSPEND_TOS:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.account_suspended_tos)
						.setPositiveButton(R.string.common_ok, startActivityToNext).setCancelable(true).create();
				break;
			case ACCOUNT_IDD_TIDD:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.account_iddstatus_not_active)
						.setPositiveButton(R.string.common_ok, startActivityToNext).setCancelable(true).create();
				break;
			// OK has no listener, so a terminated account stays on the login screen.
			case ACCOUNT_TERMINATED:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.account_terminated)
						.setPositiveButton(R.string.common_ok, null).setCancelable(true).create();
				break;
			case DEVICE_PIN_INVALID:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.device_pin_wrong)
						.setCancelable(true)
						.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(LoginActivity.this, DevicePinActivity.class);
										intent.putExtra("idStr", idStr);
										intent.putExtra("pwdStr", pwdStr);
										intent.putExtra("emailStr", emailStr);
										startActivityForResult(intent, 1001);
									}
								}).setCancelable(false).create();
				break;
			// Yes starts the online login anyway; No shows NO_DATA_CONNECTION.
			case FIRST_3G_LOGIN:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_first_time_3g_login)
						.setPositiveButton(R.string.common_yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

										new LoginAsyncTask().execute();
									}
								})
						.setNegativeButton(R.string.common_no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										showDialog(NO_DATA_CONNECTION);
									}
								}).create();
				break;
			case NO_DATA_CONNECTION:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_error_no_connection)
						.setPositiveButton(R.string.common_ok, null)
						.setNegativeButton(R.string.common_help,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										new MoreActivity.OpenPDFAsyncTask(
												LoginActivity.this)
												.execute(Constants.user_guide_url);
									}
								}).create();
				break;
			case LOGIN_INCORRECT:

				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_error_login_incorrect)
						.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										pwdET.setText("");
									}
								})
						.setNegativeButton(R.string.common_help, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new MoreActivity.OpenPDFAsyncTask(LoginActivity.this).execute(Constants.user_guide_url);
							}
						}).create();
				break;
			case NON_FIRST_3G_LOGIN:

				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_non_first_time_3g_login)
						.setPositiveButton(R.string.common_yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

										new LoginAsyncTask().execute();
									}
								})
						.setNegativeButton(R.string.common_no,
								new DialogInterface.OnClickListener() {
									// No repeats checkConnection's offline test: the same stored
									// id and the decrypted password lead to the offline login, and
									// anything else shows LOGIN_INCORRECT.
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

										// get sp for saved loginID and pwd
										SharedPreferences sp = getSharedPreferences(
												"com.obmemex.mobile.hktsmartline",
												MODE_PRIVATE);
										String getPrevLoginID = sp.getString(
												"LOGIN_ID", "");
										String getPrevPWD = sp.getString("PWD",
												"");

										if (getPrevLoginID.equals(idStr)
												&& pwdStr
												.equals(CryptoServices
														.aesDecryptByMasterKey(getPrevPWD))) {

											if (!Constants.release) {
												Log.d("On-the-go",
														"3G Offline login mode");
											}
											loginAlertOfflineMode();

										} else {

											showDialog(LOGIN_INCORRECT);
										}

									}
								}).create();
				break;
			case LOGIN_FAIL_SERVER:

				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_error_login_fail_server)
						.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										pwdET.setText("");
									}
								})
						.setNegativeButton(R.string.common_help, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new MoreActivity.OpenPDFAsyncTask(LoginActivity.this).execute(Constants.user_guide_url);
							}
						}).create();
				break;
			case LOGIN_PASSWORD_INCORRECT:

				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.account_auth_fail_pwd)
						.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										pwdET.setText("");
									}
								}).create();
				break;

			case LOGIN_ROLE_INCORRECT:

				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_error_login_role_incorrect)
						.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										pwdET.setText("");
										// Resetting the flag means the next login does not reuse
										// the PIN entered for this id.
										newDevicePin = false;
									}
								}).setNegativeButton(R.string.common_help, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new MoreActivity.OpenPDFAsyncTask(LoginActivity.this).execute(Constants.user_guide_url);
							}
						}).create();
				break;
			case LOGIN_LINE_TYPE_FAIL:

				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_error_login_linetype_fail)
						.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										pwdET.setText("");
									}
								}).setNegativeButton(R.string.common_help, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new MoreActivity.OpenPDFAsyncTask(LoginActivity.this).execute(Constants.user_guide_url);
							}
						}).create();
				break;

			case CREATE_DIRECTORY_FAILED:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.login_error_create_dir_fail)
						.setCancelable(true)
						.setPositiveButton(R.string.common_ok, null).create();
				break;
			case DELETE_PHONEBOOK_FAILED:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.login_error_delete_phonebook_fail)
						.setCancelable(true)
						.setPositiveButton(R.string.common_ok, null).create();
				break;
			// Forget Password Alert
			case FORGET_PWD_INVALID_EMAIL:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.forget_pwd_invalid_email_prompt)
						.setPositiveButton(R.string.common_ok, null).setCancelable(true).create();
				break;
			case FORGET_PWD_SUCCESS:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.forget_pwd_success)
						.setPositiveButton(R.string.common_ok, null).create();
				break;
			case FORGET_PWD_FAIL:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.forget_pwd_fail)
						.setPositiveButton(R.string.common_ok, null).setCancelable(true).create();
				break;
			case FORGET_PWD_NO_INTERNET:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.forget_pwd_no_internet)
						.setPositiveButton(R.string.common_ok, null).create();
				break;
			case NO_PERMISSION:
				dialog = new AlertDialog.Builder(this,
						R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_error_login_no_permission)
						.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

										// When READ_PHONE_STATE is missing, READ_PHONE_STATE is
										// requested together with the two call-log permissions,
										// under request code 1000.
										ArrayList<String> listPermissionsNeeded = new ArrayList<String>();

										if (ContextCompat.checkSelfPermission(LoginActivity.this,
												Manifest.permission.READ_PHONE_STATE) == -1) {
											listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
											listPermissionsNeeded.add(Manifest.permission.READ_CALL_LOG);
											listPermissionsNeeded.add(Manifest.permission.WRITE_CALL_LOG);
										}

										if (listPermissionsNeeded.size() != 0) {
											String[] permissions = listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]);
											ActivityCompat.requestPermissions(LoginActivity.this, permissions, 1000);
										}
									}
								})
								.create();

				break;
			default:
				break;
		}

		// An id that is not listed returns null.
		return dialog;
	}

	/**
	 * Assigned in onCreate. It continues to ChangePasswordActivity when
	 * loginSuccessWithMustChangePwd is true, and to LogoActivity otherwise.
	 */
	public DialogInterface.OnClickListener startActivityToNext;

	// Create Phonebook Subfolder
	protected int createDoctorPhoneDirectory() {
		// Creates the folder under external storage. The result of mkdirs is not checked, so only
		// an exception gives CREATE_DIRECTORY_FAILED.
		try {
			// Create doctor phone directory
			String folderPath = Environment.getExternalStorageDirectory()
					+ "/smartline/doctor_phone";
			File doctorPhoneFolder = new File(folderPath);
			if (!doctorPhoneFolder.exists()) {
				if (!Constants.release) {
					Log.d("On-the-go", "Creating doctor phone directories.");
				}
				doctorPhoneFolder.mkdirs();
			}
			return CREATE_DIRECTORY_SUCCESS;
		} catch (Exception e) {
			if (!Constants.release) {
				Log.d("On-the-go", "Create Directory Fail");
			}
			e.printStackTrace();
			return CREATE_DIRECTORY_FAILED;
		}
	}

	// Delete Phonebook
	protected int deleteDoctorPhonebookFile() {
		// Looks for the file under the app's private files directory, not under the
		// external-storage folder that createDoctorPhoneDirectory creates. A missing file still
		// counts as success.
		try {

			File dest_p = new File(
					getFilesDir().getAbsolutePath()
							+ "/smartline/doctor_phone/PhoneBook.txt");
			if (dest_p.exists()) {
				if (!Constants.release) {
					Log.d("On-the-go", "Delete Phonebook File.");
				}
				dest_p.delete();
			}
			return DELETE_PHONEBOOK_SUCCESS;

		} catch (Exception e) {
			if (!Constants.release) {
				Log.d("On-the-go", "Delete Phonebook Fail");
			}
			e.printStackTrace();
			return DELETE_PHONEBOOK_FAILED;
		}
	}

	protected void clearDoctorPhoneDB() {
	}

	//ForceChangeMetaPwd
	public void checkMetaSwitchPwd() {
		// Runs after a new platform password has been saved. If a session id is obtained, the
		// whole login starts again through checkConnection; otherwise a failure message is shown.
		showProgressBar();
		new MetaSwitchSessionId().getMetaSwitchSessionId(LoginActivity.this,
				new ApiResultCallback() {
					@Override
					public void onFailResult(int statusCode, String message) {
						dismissProgressBar();
						showLocalMetaPwAlertDialog(getString(R.string.change_metaswitch_password_failed));

					}

					@Override
					public void onSuccessResult(int statusCode, String message) {
						new checkConnection().execute();
					}
				});
	}

	/**
	 * Copies each map entry into a JSON object, for example {"a":"1"}. A failed put is printed and
	 * that key is skipped.
	 */
	public static String getJSONString(Map<String, String> payloadMap) {
		JSONObject payload = new JSONObject();
		for (String key : payloadMap.keySet()) {
			try {
				payload.put(key, payloadMap.get(key));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return payload.toString();
	}
	/**
	 * Sets the feature group to "1" on the server; the userProfile argument is not read. Off the
	 * "metaswitch" platform, success is reported at once. On it, a fresh session id is obtained,
	 * metaSwitchSetCfaCfnaVm is started, and success is reported without waiting for its
	 * callbacks.
	 */
	public void setFeatureGroup(UserProfile userProfile, final ApiResultCallback apiResultCallback) {
		ApiResultCallback setApiResultCallback = new ApiResultCallback() {
			@Override
			public void onFailResult(int statusCode, String message) {
				if (!Constants.release) {
					Log.d("On-the-go", "setFeatureGroup return false, with message: " + message + " StatusCode: " + statusCode);
				}
				apiResultCallback.onFailResult(statusCode, message);
			}

			@Override
			public void onSuccessResult(int statusCode, String message) {
				if (!Constants.release) {
					Log.d("On-the-go", "setFeatureGroup return success.");
				}
				if (!"metaswitch".equals(dataStorage.getPlatform())) {
					apiResultCallback.onSuccessResult(statusCode, message);

				}else {
					new MetaSwitchSessionId().getMetaSwitchSessionId(LoginActivity.this,
							new ApiResultCallback() {
						@Override
						public void onFailResult(int statusCode, String message) {
							if (!Constants.release) {
								Log.d("On-the-go", "callAPImetaSwitchSessionId fail.");
							}
							apiResultCallback.onFailResult(statusCode, message);
						}

						@Override
						public void onSuccessResult(int statusCode, String message) {
							if (!Constants.release) {
								Log.d("On-the-go", "callAPImetaSwitchSessionId success.");
							}
							metaSwitchSetCfaCfnaVm(LoginActivity.this, true);
							apiResultCallback.onSuccessResult(statusCode, message);
						}
					});
				}
			}

		};
		PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(this, "1", null, setApiResultCallback);
	}

	/**
	 * Only when the profile has any feature group: the server call with "1" runs on a new thread,
	 * and "1" is stored locally straight away without waiting for the call.
	 */
	public void setFeatureGroup(UserProfile userProfile){

		if (userProfile.getFeatureGroup() != null) {
			final String featureGroup = "1";
			Thread thread = new Thread(new Runnable() {
				public void run() {
					OneCommSimultaneousActivity.callAPISetFeatureGroup(featureGroup,
							dataStorage);
				}
			});
			thread.start();
			dataStorage
					.setFeatureGroup(featureGroup);
		}
	}

	/**
	 * Posts the same settings twice in a row, then checks the second response. "sessionExpired"
	 * refreshes the session and retries once; firstTime=false caps this at one refresh. "errors",
	 * a second expiry, or any failure dismisses the progress bar and shows LOGIN_INCORRECT. Any
	 * other response stores feature group "1".
	 */
	public void metaSwitchSetCfaCfnaVm(final Context context, final boolean firstTime) {
		PlatformAPI.metaSwitchCfaCfnaVm(context, "POST","false","","false","","24", new ApiResultCallback() {
			@Override
			public void onFailResult(int statusCode, String message) {
				if (!Constants.release) {
					Log.d("On-the-go", "metaSwitchCancelCFA fail");
				}
                dismissProgressBar();
				showDialog(LOGIN_INCORRECT);
			}

			@Override
			public void onSuccessResult(int statusCode, String message) {

				PlatformAPI.metaSwitchCfaCfnaVm(context, "POST","false","","false","","24", new ApiResultCallback() {
					@Override
					public void onFailResult(int statusCode, String message) {
                        dismissProgressBar();
						showDialog(LOGIN_INCORRECT);
					}

					@Override
					public void onSuccessResult(int statusCode, String message) {
						if (!Constants.release) {
							Log.d("On-the-go", "metaSwitchSetCfa,Cfna,Vm success");
						}
						if (message.contains("sessionExpired")) {
								if (firstTime) {
									if (!Constants.release) {
										Log.d("On-the-go", "Session ID is expired first time.");
									}
									new MetaSwitchSessionId().getMetaSwitchSessionId(context,
											new ApiResultCallback() {
										@Override
										public void onFailResult(int statusCode, String message) {
											if (!Constants.release) {
												Log.d("On-the-go", "metaSwitchSessionId fail, sessionExpired");
											}
                                            dismissProgressBar();
											showDialog(LOGIN_INCORRECT);
										}

										@Override
										public void onSuccessResult(int statusCode, String message) {
											metaSwitchSetCfaCfnaVm(context, false);
										}
									});
								} else {
									if (!Constants.release) {
										Log.d("On-the-go", "Session ID is expired second time.");
									}
                                    dismissProgressBar();
									showDialog(LOGIN_INCORRECT);
								}
							} else if (message.contains("errors")) {
								if (!Constants.release) {
									Log.d("On-the-go", "Unknown errors.");
								}
                                dismissProgressBar();
								showDialog(LOGIN_INCORRECT);
							} else {
								if (!Constants.release) {
									Log.d("On-the-go", "metaSwitchCfaCfnaVm post again success");
								}
								dataStorage.setFeatureGroup("1");
							}
					}
				});
			}
		});
	}

	/**
	 * The dialog cannot be dismissed by tapping outside it; Cancel closes it. Matching entries,
	 * including two empty ones, are encrypted and stored as localMsUserPw, and checkMetaSwitchPwd
	 * then tries again.
	 */
	public void showChangeMetaPwDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.SmartlineAlertDialogStyle);
		builder.setTitle(getString(R.string.metaswitch_change_meta_pw));
		builder.setMessage(getString(R.string.metaswitch_change_meta_pw_prompt));
		builder.setCancelable(false);

		final Context context = builder.getContext();
		final Context context1 = builder.getContext();

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.setPadding(30, 0, 30, 0);

		final EditText pwInput = new EditText(context);
		final EditText rePwinput = new EditText(context1);

		linearLayout.addView(pwInput);
		pwInput.setSingleLine();
		pwInput.setHint("MetaSwitch password");
		pwInput.setHintTextColor(getResources().getColor(R.color.color_gray));
		pwInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwInput.setSelection(pwInput.getText().length());


		linearLayout.addView(rePwinput);
		rePwinput.setSingleLine();
		rePwinput.setHint("re-enter MetaSwitch password");
		rePwinput.setHintTextColor(getResources().getColor(R.color.color_gray));
		rePwinput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		rePwinput.setSelection(pwInput.getText().length());


		builder.setView(linearLayout);

		builder.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String pw = pwInput.getText().toString();

						String rePw = rePwinput.getText().toString();


						if (pw.equals(rePw)) {

							// Hide Keyboard
							InputMethodManager imm = (InputMethodManager) getSystemService(
									INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(pwInput.getWindowToken(), 0);
							imm.hideSoftInputFromWindow(rePwinput.getWindowToken(), 0);

							String encryptResult = CryptoServices.aesEncryptedByMasterKey(pw);

							SharedPreferences sp = getSharedPreferences(
									"com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
							SharedPreferences.Editor spEditor = sp.edit();

							spEditor.putString("localMsUserPw", encryptResult);
							spEditor.apply();

							checkMetaSwitchPwd();
						} else {

							showLocalMetaPwIncorrectAlertDialog();
						}
					}
				});

		builder.setNegativeButton(R.string.common_cancel, null);

		builder.show();
	}

	public void showLocalMetaPwAlertDialog(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this,
				R.style.SmartlineAlertDialogStyle);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.show();
	}

	/**
	 * The code is shown as " (code)" after the generic message. OK clears the password, and Help
	 * opens the user guide.
	 */
	public void showAlertDialog(int errorCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.SmartlineAlertDialogStyle);
		builder.setMessage(getString(R.string.login_error_login_incorrect) + " (" + errorCode + ")");
		builder.setNegativeButton(R.string.common_help,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new MoreActivity.OpenPDFAsyncTask(LoginActivity.this).execute(Constants.user_guide_url);
					}
				});
		builder.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						pwdET.setText("");
					}
				});

		builder.show();
	}

	public void showLocalMetaPwIncorrectAlertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this,
				R.style.SmartlineAlertDialogStyle);
		builder.setMessage(getString(R.string.change_password_newpwd_or_newpwd_re_enter_not_match));
		builder.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.show();
	}

	/**
	 * FLAG_NOT_TOUCHABLE blocks all touches while the bar is visible. Every show must be followed
	 * by dismissProgressBar, or the screen stays untouchable.
	 */
	public void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	public void dismissProgressBar() {
		progressBar.setVisibility(View.GONE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}
}
