/*
 * Lets the user change the account password: the button handler validates the three fields
 * locally, then checkStatusTask fetches the profile to confirm the account status, and only a
 * normal status (or confirming the IDD/TIDD dialog) starts ChangePasswordAsyncTask, which sends
 * the change to the platform. Every outcome is reported through showDialog ids handled in
 * onCreateDialog, while the tasks' pre- and post-execute callbacks toggle the progress bar. The
 * FROM intent extra splits two flows: "SETTING" ends with a success dialog, while any other value
 * also re-fetches the full profile with the new password, rewrites the shared preferences, clears
 * stored numbers, favorites and call history, and restarts at LogoActivity. Outside the SETTING
 * flow the back key is ignored.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.CustomDialog.IosDialog;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.sqlite.FavoritesDBAdapter;
import com.obmemex.mobile.hktsmartline.sqlite.PhoneNoDbHelper;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.SetEchoServerHost;

public class ChangePasswordActivity extends CustomActivity  {
	
	/**
	 * Activity-wide accessor for stored account data, built in onCreate; the dialogs and
	 * checkStatusTask read status and login state through it, while the click handler and each
	 * background task also build their own DataManipulate.
	 */
	private DataManipulate dataManipulate = null;

	/**
	 * Result codes returned by checkStatusTask.doInBackground and dispatched in its onPostExecute.
	 * ACCOUNT_INVALID_DEVICE_PIN (16) and ACCOUNT_INVALID_PASSWORD (17) are also passed to
	 * showDialog, so they must stay distinct from the dialog ids declared below.
	 */
	private int ACCOUNT_NORMAL = 10;
	private int ACCOUNT_SUSPENDED = 11;
	private int ACCOUNT_TOS = 12;
	private int ACCOUNT_TERMINATED = 13;
	private int ACCOUNT_IDD_TIDD = 14;

	private int ACCOUNT_NOT_CHECK = 15;
	private final int ACCOUNT_INVALID_DEVICE_PIN = 16;
	private final int ACCOUNT_INVALID_PASSWORD = 17;

	/**
	 * Trimmed field contents captured on each click; ChangePasswordAsyncTask reads newPwdStr from
	 * its background thread, so it must be set before that task runs.
	 */
	private String oldPwdStr;
	private String newPwdStr ;
	private String newPwdReenterStr;

	/**
	 * Dialog ids for showDialog and onCreateDialog, each unique within the switch.
	 * INCORRECT_OLD_PASSWORD shares the value 10 with ACCOUNT_NORMAL, which stays harmless only
	 * while ACCOUNT_NORMAL is never used as a dialog id.
	 */
	private static final int NOT_MATCH = 2;
	private static final int EITHER_IS_EMPTY = 1;
	private static final int FAILED = 4;
	private static final int SUCCESS = 5;
	private static final int INCORRECT_PASSWORD_LENGTH = 6;
	private static final int INCORRECT_PASSWORD_CHARACTER = 7;
	private static final int NO_DATA_CONNECTION = 3;
	private static final int WIFI_MODE_ONLY = 8;
	private static final int INAPP_3G_CLIENT_OFF = 9 ;
	private static final int INCORRECT_OLD_PASSWORD = 10 ;


	private EditText oldPwdET, newPwdET, newPwdReenterET;
	private Button okButton;
	private ProgressBar progressBar;
	private ProgressDialog progressDlg;
	/**
	 * Value of the FROM extra; "SETTING" selects the settings flow, while null or any other value
	 * selects the flow that rebuilds the whole profile after the change.
	 */
	private String from;
	
	public final String FGNAME_OUT_OF_TOWN = "3";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.hideTitle(this);
		// requestWindowFeature must run before setContentView; Android throws if a window feature
		// is requested after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_pw);

		from = getIntent().getStringExtra("FROM");

		okButton = (Button) this.findViewById(R.id.save_btn);
		oldPwdET = (EditText) this.findViewById(R.id.update_pw_old_pw_edit);
		newPwdET = (EditText) this.findViewById(R.id.update_pw_new_pw_edit);
		newPwdReenterET = (EditText) this.findViewById(R.id.update_pw_re_new_pw_edit);
		progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
		dataManipulate = new DataManipulate(this);

		// The first failing check chooses the single dialog shown. Example: old "x", new "abcd",
		// re-entered "abcd": the fields are non-empty and match, then length 4 is below 6, so
		// INCORRECT_PASSWORD_LENGTH is shown and the character and old-password checks are never
		// reached.
		okButton.setOnClickListener(view -> {
			closeSoftKeyboard();
			// Trimming drops leading and trailing spaces before any check, so " abc123 " is
			// validated and sent as "abc123".
			oldPwdStr = oldPwdET.getText().toString().trim();
			newPwdStr = newPwdET.getText().toString().trim();
			newPwdReenterStr = newPwdReenterET.getText().toString().trim();
			// Local accessor used for the stored password and the two 3G flags below.
			DataManipulate manipulate = new DataManipulate(ChangePasswordActivity.this);

			// from is tested for emptiness first so a missing extra goes to the else branch
			// instead of throwing on equals.
			if (!AppUtil.isNullOrEmpty(from) && from.equals("SETTING")) {
				if (!AppUtil.isNullOrEmpty(newPwdStr) && !AppUtil.isNullOrEmpty(newPwdReenterStr) && !AppUtil.isNullOrEmpty(oldPwdStr)) {
					if (!newPwdStr.equals(newPwdReenterStr)) {
						showDialog(NOT_MATCH);
					} else if (newPwdStr.length() < 6 || newPwdStr.length() > 20) {
						showDialog(INCORRECT_PASSWORD_LENGTH);
					} else if (!checkPasswordIsCharater(newPwdStr)) {
						showDialog(INCORRECT_PASSWORD_CHARACTER);
					} else if (!manipulate.getPwd().equals(oldPwdStr)){
						showDialog(INCORRECT_OLD_PASSWORD);
					} else if (!AppUtil.hasDataConnection(ChangePasswordActivity.this)) {
						showDialog(NO_DATA_CONNECTION);
					} else if (AppUtil.hasDataConnection(ChangePasswordActivity.this)) {
						// The SETTING flow also inspects the connection status: 1 proceeds
						// straight to the status check; 2 is refused with WIFI_MODE_ONLY when
						// allow3GServer is "FALSE" (any case), otherwise with INAPP_3G_CLIENT_OFF
						// when allow3GClient is exactly "NO"; every other combination falls
						// through to the status check. When both flags block, the server message
						// wins.
						if (AppUtil.getDataConnectionStatus(ChangePasswordActivity.this) == 1) {
							new checkStatusTask().execute();
						} else if (AppUtil.getDataConnectionStatus(ChangePasswordActivity.this) == 2
								&& manipulate.getAllow3GServer().equalsIgnoreCase("FALSE")) {
							showDialog(WIFI_MODE_ONLY);
						} else if (AppUtil.getDataConnectionStatus(ChangePasswordActivity.this) == 2
								&& manipulate.getAllow3GClient().equals("NO")) {
							showDialog(INAPP_3G_CLIENT_OFF);
						} else
							// check the account status before changing the password
							new checkStatusTask().execute();
					}
				} else {
					showDialog(EITHER_IS_EMPTY);
				}
			} else {
				// Same checks as the SETTING branch minus the connection-status tests, so any data
				// connection is accepted here.
				if (!AppUtil.isNullOrEmpty(newPwdStr) && !AppUtil.isNullOrEmpty(newPwdReenterStr) && !AppUtil.isNullOrEmpty(oldPwdStr)) {
					if (!newPwdStr.equals(newPwdReenterStr)) {
						showDialog(NOT_MATCH);
					} else if (newPwdStr.length() < 6 || newPwdStr.length() > 20) {
						showDialog(INCORRECT_PASSWORD_LENGTH);
					} else if (!checkPasswordIsCharater(newPwdStr)) {
						showDialog(INCORRECT_PASSWORD_CHARACTER);
					} else if (!manipulate.getPwd().equals(oldPwdStr)){
						showDialog(INCORRECT_OLD_PASSWORD);
					} else if (!AppUtil.hasDataConnection(ChangePasswordActivity.this)) {
						showDialog(NO_DATA_CONNECTION);
					} else {
						// check the account status before changing the password
						new checkStatusTask().execute();
					}
				} else {
					showDialog(EITHER_IS_EMPTY);
				}
			}
		});
	}
	
	/**
	 * Returns true only if every char passes Character.isLetter or Character.isDigit, which accept
	 * Unicode letters and digits, not just ASCII. "abc123" passes; "abc_123" stops at '_' and
	 * fails. An empty string returns true, so callers rely on the earlier emptiness and length
	 * checks.
	 */
	public boolean checkPasswordIsCharater(String newPwdStr) {
		boolean result = true;
		char[] passwordCharater = newPwdStr.toCharArray();
		for (char parCharaterArry : passwordCharater) {
			if (!Character.isLetter(parCharaterArry) && !Character.isDigit(parCharaterArry)) {
				result = false;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Hides the keyboard using the focused view's window token; with no focused view there is no
	 * token, so nothing is done.
	 */
	private void closeSoftKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		if (v != null)
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Sends the password change and, outside the SETTING flow, rebuilds the local profile;
	 * doInBackground returns only SUCCESS or FAILED for onPostExecute.
	 */
	class ChangePasswordAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			DataManipulate manipulate = new DataManipulate(ChangePasswordActivity.this);

			// get prefs
			String tmpPID = manipulate.getPID();
			String tmpLoginID = manipulate.getUID();
			String pwd = manipulate.getPwd();
			String devicePin = manipulate.getDevicePin();

			// The stored old password authenticates the request and newPwdStr, set by the click
			// handler, is the replacement.
			CommonXmlResult change_pw_result = PlatformAPI.changeUserPasswordSmartLine(tmpPID, tmpLoginID, pwd,
					newPwdStr, devicePin);
			
			// A connection failure maps straight to FAILED without looking at the result code.
			if(change_pw_result.isConnectServerFailedFlag()){
				if (!Constants.release) {
					Log.e("iFMC", "Connect to server failed");
				}
				return FAILED;
			}

			// check if result == 0(means success)
			if ((change_pw_result.getResultCode() != null) && change_pw_result.getResultCode().equals("0")) {

				// update password in sharedPreferences
				manipulate.setPwd(newPwdStr);

				UserProfile userProfile;

				// The new password is already stored at this point, so in the other flow a failed
				// profile fetch below still leaves the new password saved while returning FAILED.
				if (!AppUtil.isNullOrEmpty(from) && from.equals("SETTING")) {
					return SUCCESS;
				} else {

					// call manualRetrieveUserProfile api
					userProfile = PlatformAPI.manualRetrieveUserProfileSmartLineWithRetrvProfile5(
							ChangePasswordActivity.this, tmpPID, tmpLoginID, newPwdStr, devicePin);
					// The profile is fetched with newPwdStr, matching the password just saved; a
					// null or non-"0" result code returns FAILED with no preference writes.
					if (userProfile.getResultCode() != null && userProfile.getResultCode().equals("0")) {

						// set IS_LOGIN flag
						SharedPreferences auto_retrieve_sharedpref = ChangePasswordActivity.this
								.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
						// All writes go through one editor and take effect at the commit below;
						// login flags are set to fixed values and the mobile-related settings
						// reset before the profile fields are copied in.
						SharedPreferences.Editor editor = auto_retrieve_sharedpref.edit();
						editor.putString("IS_LOGIN", "YES");
						editor.putString("IS_FIRSTIME_LOGIN", "NO");
						editor.putString("MOBILE_NO", "");
						editor.putString("MOBILE_PWD", "");
						editor.putString("MOBILE_CALL_FORWARD", "NO");
						editor.putString("allow3GClient", "NO");
						editor.putString("privateCall", "NO");
						editor.putString("forceTunnelIn3G", "NO");
						editor.putString("validEchoServerHost", "NA");

						// Stored phone numbers and favorites are wiped here, before the editor is
						// committed.
						PhoneNoDbHelper.deleteAll(ChangePasswordActivity.this);
						FavoritesDBAdapter.deleteAllData(ChangePasswordActivity.this);

						// Each profile field is copied under its own key; a null getter result
						// stores null, which SharedPreferences.Editor treats as removing that key.
						editor.putString("sbcIpLbc", userProfile.getSbcIpLbc());
						editor.putString("sbcIpG711", userProfile.getSbcIpG711());
						editor.putString("sbcIpOpus", userProfile.getSbcIpOpus());
						editor.putString("smsComdDest", userProfile.getSmsComdDest());
						editor.putString("appVerAndroid", userProfile.getAppVerAndroid());
						editor.putString("slAppVerAndroid", userProfile.getSLAppVerAndroid());
						editor.putString("tunalServerIP1", userProfile.getTunalServerIP1());
						editor.putString("tunalServerIP2", userProfile.getTunalServerIP2());
						editor.putString("iddPrefix", userProfile.getIddPrefix());
						editor.putString("blockingPrefix", userProfile.getBlockingPrefix());
						editor.putString("smsGatewayDest", userProfile.getSmsGatewayDest());
						editor.putString("echoServerHostTest", userProfile.getSbcIpG711Tcp());
						editor.putString("echoServerHost", userProfile.getEchoServer());

						// BW
						editor.putString("bwUsername", userProfile.getBwUsername());
						editor.putString("bwPassword", userProfile.getBwPassword());
						if (!Constants.release) {
							Log.d("On-the-go",
									"Constants.getSipNumber from ChangePasswordActivity LoginAsyncTask");
						}
						editor.putString("sipNumber", userProfile.getSipNumber());
						if (!Constants.release) {
							Log.d("On-the-go",
									"Constants.sipAuthUser from ChangePasswordActivity LoginAsyncTask");
						}
						editor.putString("sipAuthUser", userProfile.getSipAuthUser());

						editor.putString("fixedNumber", userProfile.getFixedNumber());

						editor.putString("activePhone", userProfile.getActivePhone());


						editor.putString("idd0060", userProfile.getIdd0060());
						editor.putString("cnd0060", userProfile.getCnd0060());
						editor.putString("companyDN", userProfile.getCompanyDN());
						editor.putString("companyLogoUrl", userProfile.getCompanyLogoUrl());
						editor.putString("allowBypass", userProfile.getAllowBypass());
						editor.putString("mustChange", userProfile.getMustChange());
						editor.putString("status", userProfile.getStatus());
						editor.putString("iddstatus", userProfile.getIddStatus());
						editor.putString("netServerAddr", userProfile.getNetServerAddr());
						editor.putString("netEmail", userProfile.getNetEmail());
						editor.putString("netEmailPwd", userProfile.getNetEmailPwd());

						editor.putString("sbcDomain", userProfile.getSbcDomain());

						editor.putString("sipPort", userProfile.getSipPort());

						editor.putString("featureGroup", userProfile.getFeatureGroup());
						editor.putString("conference", userProfile.getConference());
						editor.putString("inboundOutbound", userProfile.getInboundOutbound());
						editor.putString("softphone", userProfile.getSoftphone());
						editor.putString("recording", userProfile.getRecording());
						editor.putString("voicemail", userProfile.getVoicemail());
						editor.putString("haveVM", userProfile.getHaveVM());
						// clickToCall is written as a fixed "TRUE" rather than taken from the
						// profile, as is allow3G below.
						editor.putString("clickToCall", "TRUE");
						editor.putString("intlProfile", userProfile.getIntlProfile());
						editor.putString("localProfile", userProfile.getLocalProfile());

						editor.putString("allow3G", "TRUE");
						editor.putString("allow3GVoip", userProfile.getAllow3GVoip());
						editor.putString("allowSmsCallBack", userProfile.getAllowSMSCallBack());
						editor.putString("efaxNum", userProfile.getEfaxNum());
						editor.putString("efaxToEmail", userProfile.getEfaxToEmail());
						editor.putString("efaxClass", userProfile.getEfaxClass());

						editor.putString("personalContactList", userProfile.getPersonalContactList());
						editor.putString("companyContactListUid", userProfile.getCompanyContactListUid());

						editor.putString("iddWhiteList", userProfile.getIDDWhiteList());

						editor.putString("sipPwd", userProfile.getSipPwd());
						editor.putString("name", userProfile.getName());
						// eFax
						editor.putString("efaxEmail", userProfile.getEfaxEmail());
						editor.putString("efaxEmailPw", userProfile.getEfaxEmailPw());
						editor.putString("efaxServerAddress", userProfile.getEfaxServerAddress());
						editor.putString("efaxStatus", userProfile.getEfaxStatus());
						editor.putString("efaxNumber", userProfile.getEfaxNumber());
						editor.putString("efaxPlan", userProfile.getEfaxPlan());
						editor.putString("efaxFwEmailLimit", userProfile.getEfaxFwEmailLimit());
						editor.putString("efaxDcDestLimit", userProfile.getEfaxDcDestLimit());
						editor.putString("efaxSendOpt", userProfile.getEfaxSendOpt());
						editor.putString("efaxFaxMachineOpt", userProfile.getEfaxFaxMachineOpt());
						editor.putString("efaxBwlistOpt", userProfile.getEfaxBwlistOpt());
						editor.putString("efaxAutoForwardOpt", userProfile.getEfaxAutoForwardOpt());

						// vmStatus
						editor.putString("vmStatus", userProfile.getVmStatus());

						editor.putString("vmIntegrationBox", userProfile.getVmIntegrationBox());
						editor.putString("allowSIMRing", userProfile.getAllowSIMRing());
						editor.putString("allowCallThrough", userProfile.getAllowCallThrough());
						editor.putString("allowPresenceMgt", userProfile.getAllowPresenceMgt());

						editor.putString("allowFeatureMgt", userProfile.getAllowFeatureMgt());

						editor.putString("alternativeNumber", userProfile.getAlternativeNumber());

						editor.putString("userFName", userProfile.getUserFName());
						editor.putString("userLName", userProfile.getUserLName());

						editor.putString("bizCategory", userProfile.getBizCategory());

						editor.putString("bwAnywhere", userProfile.getBwAnywhere());

						editor.putString("doctorDisaMode", userProfile.getDoctorDisaMode());
						editor.putString("doctorPabxMode", userProfile.getDoctorPabxMode());
						editor.putString("doctorPabxPrimeNum", userProfile.getDoctorPabxPrimeNum());
						editor.putString("doctorPhoneBookUrl", userProfile.getDoctorPhoneBookUrl());
						// doctorcallmode is filled from getDoctorPabxMode, the same getter used
						// for doctorPabxMode above, so both keys hold the same value.
						editor.putString("doctorcallmode", userProfile.getDoctorPabxMode());
						
						editor.putString("platform", userProfile.getPlatform());


						editor.putString("msusername", userProfile.getMsUserName());
						editor.putString("msuserpw", userProfile.getMsUserPwd());
						// commit writes synchronously, which is acceptable on this background
						// thread and ensures the saved profile is in place before the echo server
						// host and home tab setup run.
						editor.commit();
						// set the echo server host after the profile is saved
						SetEchoServerHost.setEchoServerHost(ChangePasswordActivity.this);
						LoginActivity.setupHomeTabPage(manipulate);

						// clear the call history
						CallHistoryUtil historyUtil = new CallHistoryUtil(ChangePasswordActivity.this);
						// open() is called first and deleteAllCallHistory runs on the helper it
						// returns.
						historyUtil.open().deleteAllCallHistory();
						return SUCCESS;
					} else {
						return FAILED;
					}
				}
			} else {
				// change password failed
				return FAILED;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissProgressDlg();
			if(result == SUCCESS){
				showDialog(SUCCESS);
			}else if(result == FAILED){
				showDialog(FAILED);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDlg();
		}
	}

	/**
	 * Progress is shown with the layout's ProgressBar; both tasks show it in onPreExecute and hide
	 * it in onPostExecute.
	 */
	public void showProgressDlg() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void dismissProgressDlg() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Boolean cancelable = false;
		
		boolean is_english_flag = false;		
		SharedPreferences ui_language_sharedpref = getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
		// LANGUAGE falls back to "default" when unset; only "en" and "zh" are recognised below.
		String langToShow = ui_language_sharedpref.getString("LANGUAGE", "default");
		if(langToShow.equals("en")){
			is_english_flag = true;		
		}
		
		// User guide opened by the Help buttons: English unless the language is "zh", so "fr" or
		// "default" also get the English guide.
		String pdfUrl = Constants.DOCS_HOST + "/products/Unified_Communications/Userguide_OTG_Android-English.pdf";
		
		if(!is_english_flag) {
			if(langToShow.equals("zh")) {
				pdfUrl =  Constants.DOCS_HOST + "/products/Unified_Communications/Userguide_OTG_Android-Chinese.pdf";
			}
		}

		// Copied into a final local so the Help lambdas can capture it.
		final String userGuideUrl = pdfUrl;
		
		switch (id) {
		// Mismatch, length, character and old-password errors clear all three fields on either
		// button, so the user re-enters everything.
		case NOT_MATCH:
			new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.change_password_newpwd_or_newpwd_re_enter_not_match), "MESSAGE_DIALOG_WARNING_ICON")
					.setCancelable(cancelable)
					.setPositiveButton(getString(R.string.common_ok), view -> {
                        oldPwdET.setText("");
                        newPwdET.setText("");
                        newPwdReenterET.setText("");
                    })
					.setNegativeButton(getString(R.string.common_cancel), view -> {
                        oldPwdET.setText("");
                        newPwdET.setText("");
                        newPwdReenterET.setText("");
                    })
					.middlePopUpBuilder(() -> {
                    }, "")
					.show();
			break;
		// Unlike the other validation errors, neither button clears the fields here.
		case EITHER_IS_EMPTY:
			new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.change_password_newpwd_or_newpwd_re_enter_empty), "MESSAGE_DIALOG_WARNING_ICON")
					.setCancelable(cancelable)
					.setPositiveButton(getString(R.string.common_ok), view -> {
                    })
					.setNegativeButton(getString(R.string.common_cancel), view -> {
                    })
					.middlePopUpBuilder(() -> {
                    }, "")
					.show();
			break;
		case FAILED:
			// OK only closes the dialog; Exit, outside the SETTING flow, marks the user logged out
			// both in the raw preference and through dataManipulate before closing the screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
			builder.setMessage(R.string.change_password_failed).setPositiveButton(R.string.common_ok, null).setCancelable(false)
					.setNeutralButton("Exit", (dialog1, which) -> {
						// Calling equals on the constant keeps this null-safe when FROM was
						// absent.
						if(!"SETTING".equals(from)){
							SharedPreferences user_info_config_share = getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
							SharedPreferences.Editor editor = user_info_config_share.edit();
							editor.putString("IS_LOGIN", "NO");
							editor.apply();

							dataManipulate.setIsLogin("NO");
						}
						finish();
					});
			dialog = builder.create();
			break;
		case SUCCESS:
			// The SETTING flow shows a message whose OK closes this screen; the other flow shows
			// nothing and goes straight to LogoActivity, finishing this activity so it is not
			// returned to.
			if (!AppUtil.isNullOrEmpty(from) && from.equals("SETTING")) {
				new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.change_password_success2), "MESSAGE_DIALOG_NO_ICON")
						.setCancelable(cancelable)
						.setPositiveButton(getString(R.string.common_ok), view -> {
                            finish();
                        })
						.setNegativeButton(getString(R.string.common_help), view -> {
                        })
						.middlePopUpBuilder(() -> {
                        }, "")
						.show();
			} else {
				startActivity(new Intent(this, LogoActivity.class));
				finish();
			}
			break;
		case INCORRECT_PASSWORD_LENGTH:
			new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.change_password_incorrect_pwd_length), "MESSAGE_DIALOG_WARNING_ICON")
					.setCancelable(cancelable)
					.setPositiveButton(getString(R.string.common_ok), view -> {
                        oldPwdET.setText("");
                        newPwdET.setText("");
                        newPwdReenterET.setText("");
                    })
					.setNegativeButton(getString(R.string.common_cancel), view -> {
                        oldPwdET.setText("");
                        newPwdET.setText("");
                        newPwdReenterET.setText("");
                    })
					.middlePopUpBuilder(() -> {
                    }, "")
					.show();
			break;
		case INCORRECT_PASSWORD_CHARACTER:
			new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.change_password_incorrect_pwd_character), "MESSAGE_DIALOG_WARNING_ICON")
					.setCancelable(cancelable)
					.setPositiveButton(getString(R.string.common_ok), view -> {
                        oldPwdET.setText("");
                        newPwdET.setText("");
                        newPwdReenterET.setText("");
                    })
					.setNegativeButton(getString(R.string.common_cancel), view -> {
                        oldPwdET.setText("");
                        newPwdET.setText("");
                        newPwdReenterET.setText("");
                    })
					.middlePopUpBuilder(() -> {
                    }, "")
					.show();
			break;
		// Connection-related errors offer Help, which opens the user guide PDF through
		// MoreActivity.OpenPDFAsyncTask with userGuideUrl; the same applies to the two 3G cases
		// below.
		case NO_DATA_CONNECTION:
			new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.change_password_no_connection), "MESSAGE_DIALOG_WARNING_ICON")
					.setCancelable(cancelable)
					.setPositiveButton(getString(R.string.common_ok), view -> {
                    })
					.setNegativeButton(getString(R.string.common_help), view -> {
						MoreActivity.OpenPDFAsyncTask openPDFAsyncTask = new MoreActivity.OpenPDFAsyncTask(this);
                        openPDFAsyncTask.execute(userGuideUrl);
                    })
					.middlePopUpBuilder(() -> {
                    }, "")
					.show();
			break;
		case WIFI_MODE_ONLY :
			new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.change_password_wifi_only), "MESSAGE_DIALOG_WARNING_ICON")
					.setCancelable(cancelable)
					.setPositiveButton(getString(R.string.common_ok), view -> {
                    })
					.setNegativeButton(getString(R.string.common_help), view -> {
						MoreActivity.OpenPDFAsyncTask openPDFAsyncTask = new MoreActivity.OpenPDFAsyncTask(this);
                        openPDFAsyncTask.execute(userGuideUrl);
                    })
					.middlePopUpBuilder(() -> {
                    }, "")
					.show();
			break;
		case INAPP_3G_CLIENT_OFF:
			new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.change_password_3g_not_allow), "MESSAGE_DIALOG_WARNING_ICON")
					.setCancelable(cancelable)
					.setPositiveButton(getString(R.string.common_ok), view -> {
                    })
					.setNegativeButton(getString(R.string.common_help), view -> {
						MoreActivity.OpenPDFAsyncTask openPDFAsyncTask = new MoreActivity.OpenPDFAsyncTask(this);
                        openPDFAsyncTask.execute(userGuideUrl);
                    })
					.middlePopUpBuilder(() -> {
                    }, "")
					.show();
			break;
		case INCORRECT_OLD_PASSWORD:
			new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.change_password_incorrect_old_pwd), "MESSAGE_DIALOG_WARNING_ICON")
					.setCancelable(cancelable)
					.setPositiveButton(getString(R.string.common_ok), view -> {
                        oldPwdET.setText("");
                        newPwdET.setText("");
                        newPwdReenterET.setText("");
                    })
					.setNegativeButton(getString(R.string.common_cancel), view -> {
                        oldPwdET.setText("");
                        newPwdET.setText("");
                        newPwdReenterET.setText("");
                    })
					.middlePopUpBuilder(() -> {
                    }, "")
					.show();
			break;
		// OK logs out through AppUtil.AccountAuthenIncorrectLogout with a reason string, then
		// closes this screen; the Help button here has an empty handler. The invalid-password case
		// below works the same way.
		case ACCOUNT_INVALID_DEVICE_PIN:
			new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.account_auth_fail_dpin), "MESSAGE_DIALOG_WARNING_ICON")
					.setCancelable(cancelable)
					.setPositiveButton(getString(R.string.common_ok), view -> {
                        AppUtil.AccountAuthenIncorrectLogout(this, dataManipulate, "AUTH_FAIL_DEVICE_PIN");
						finish();
                    })
					.setNegativeButton(getString(R.string.common_help), view -> {
                    })
					.middlePopUpBuilder(() -> {
                    }, "")
					.show();
			break;
		case ACCOUNT_INVALID_PASSWORD:
			new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.account_auth_fail_pwd), "MESSAGE_DIALOG_WARNING_ICON")
					.setCancelable(cancelable)
					.setPositiveButton(getString(R.string.common_ok), view -> {
                        AppUtil.AccountAuthenIncorrectLogout(this, dataManipulate, "AUTH_FAIL_PASSWORD");
						finish();
                    })
					.setNegativeButton(getString(R.string.common_help), view -> {
                    })
					.middlePopUpBuilder(() -> {
                    }, "")
					.show();
			break;
		default:
			break;
		}
		// Null for every case except FAILED, whose dialog showDialog then displays and caches.
		return dialog;
	}

	/**
	 * Checks the account status before the password is changed.
	 */
	private class checkStatusTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Dispatches on the status code. ACCOUNT_NORMAL chains straight into
		 * ChangePasswordAsyncTask, whose onPreExecute shows the progress bar again right after it
		 * is hidden here.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissProgressDlg();
			if (!Constants.release) {
				Log.d("On-the-go", "userProfile.getResultCode = " + result);
			}

			if (result != null && result.equals(ACCOUNT_NORMAL)) {
				if (!Constants.release) {
					Log.d("On-the-go", "First Async Task Success");
				}

				new ChangePasswordAsyncTask().execute();
			} else if (result == ACCOUNT_INVALID_PASSWORD) {
				dismissProgressDlg();
				showDialog(ACCOUNT_INVALID_PASSWORD);
			} else if (result == ACCOUNT_INVALID_DEVICE_PIN) {
				dismissProgressDlg();
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this,R.style.SmartlineAlertDialogStyle);

				// A null result or ACCOUNT_NOT_CHECK shows a generic problem message and stops;
				// this builder is not made non-cancelable, unlike the status dialogs below.
				if (result == null || result.equals(ACCOUNT_NOT_CHECK)) {
					builder.setMessage(R.string.account_unknown_problem);
					builder.setPositiveButton(R.string.common_ok,  null);
					builder.show();
					dismissProgressDlg();
					return;
				}

				if (result.equals(ACCOUNT_TERMINATED)) {
					builder.setMessage(R.string.account_terminated);
				} else if (result.equals(ACCOUNT_IDD_TIDD)) {
					builder.setMessage(R.string.account_iddstatus_not_active);
				} else if (result.equals(ACCOUNT_SUSPENDED) || result.equals(ACCOUNT_TOS)) {
					builder.setMessage(R.string.account_suspended);
				}

				// For IDD/TIDD the progress bar stays visible while the dialog waits, since
				// pressing OK continues into the password change.
				if (!result.equals(ACCOUNT_IDD_TIDD)) {
					dismissProgressDlg();
				}

				if (result.equals(ACCOUNT_IDD_TIDD)) {
					// IDD/TIDD does not block: confirming the dialog runs the change anyway.
					builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!Constants.release) {
								Log.d("On-the-go", "First Async Task Success but TIDD");
							}

							new ChangePasswordActivity.ChangePasswordAsyncTask().execute();
						}
					});
				} else if (result.equals(ACCOUNT_TERMINATED)) {
					// Terminated: OK logs out, stops each of the two services only if it is
					// running, hands the login ID to LoginActivity, and finishes.
					builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dataManipulate.setIsLogin("NO");
							if (!Constants.release) {
								Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
							}
							if (isNetWorkCheckingServiceRunning()) {
								Intent stopNetWorkCheckingServiceIntent = new Intent(ChangePasswordActivity.this,
										NetWorkCheckingService.class);
								stopService(stopNetWorkCheckingServiceIntent);
							}
							if (isCommSaveServiceRunning()) {
								Intent nm = new Intent(ChangePasswordActivity.this, SmartLineService.class);
								stopService(nm);
							}

							Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
							intent.putExtra("LOGIN_ID", dataManipulate.getLoginID());
							startActivity(intent);
							setResult(RESULT_OK, intent);
							finish();

						}
					});
				} else {
					// Suspended and TOS only inform; OK leaves the user on this screen with the
					// fields unchanged.
					builder.setPositiveButton(R.string.common_ok, null);
				}
				builder.setCancelable(false);
				builder.show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDlg();
		}

		/**
		 * Fetches the profile with the stored credentials. Failures map by result code and message
		 * text: "1008" with "Matched" gives ACCOUNT_INVALID_PASSWORD, "1016" with "devicePIN"
		 * gives ACCOUNT_INVALID_DEVICE_PIN, and anything else, including a null profile, gives
		 * ACCOUNT_NOT_CHECK.
		 */
		@Override
		protected Integer doInBackground(Void... params) {

			// get the latest account status
			DataManipulate dataManipulate = new DataManipulate(getApplicationContext());
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(ChangePasswordActivity.this,
					dataManipulate.getPID(), dataManipulate.getUID(), dataManipulate.getPwd(), dataManipulate.getDevicePin());

			if (!Constants.release) {
				Log.d("On-the-go", "Auto Retrieve Profile Result = " + (userProfile == null ? null : userProfile.getResultCode()));
			}

			if (userProfile == null || !"0".equals(userProfile.getResultCode())) {
				if (userProfile != null && (userProfile.getResultCode() != null) && userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched")) {
					if (!Constants.release) {
						Log.d("On-the-go", "auto retrieve profile fail - 1008 - Password incorrect");
					}

					return ACCOUNT_INVALID_PASSWORD;
				}
				if (userProfile != null && (userProfile.getResultCode() != null) && userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN")) {
					if (!Constants.release) {
						Log.d("On-the-go", "auto retrieve profile fail - 1016 - Device Pin Invalid");
					}

					return ACCOUNT_INVALID_DEVICE_PIN;
				}
				if (!Constants.release) {
					Log.d("On-the-go", "auto retrieve profile fail");
				}

				return ACCOUNT_NOT_CHECK;
			} else {
				if (!Constants.release) {
					Log.d("On-the-go", "auto retrieve profile success");
				}


				// On success the status is read through the activity's dataManipulate from stored
				// data, not from the returned userProfile.
				String accountStatus = ChangePasswordActivity.this.dataManipulate.getStatus();
				ChangePasswordActivity.this.dataManipulate.getIddStatus();

				// Whole-string, case-insensitive matches: "Terminated" gives ACCOUNT_TERMINATED,
				// "tos" gives ACCOUNT_TOS, "suspended" or "suspended-tos" gives ACCOUNT_SUSPENDED;
				// any other value, such as "active", counts as ACCOUNT_NORMAL.
				if (accountStatus.equalsIgnoreCase("terminated")) {
					return ACCOUNT_TERMINATED;
				} else if (accountStatus.equalsIgnoreCase("tos")) {
					return ACCOUNT_TOS;
				} else if(accountStatus.equalsIgnoreCase("suspended") || accountStatus.equalsIgnoreCase("suspended-tos")){
					return ACCOUNT_SUSPENDED;
				}
				else {
					return ACCOUNT_NORMAL;
				}
			}

		}
	}
	
	
	
	// used to stop the running services
	private boolean isCommSaveServiceRunning() {
	    // Scans the running services for one whose class is SmartLineService in this app's
	    // package; the terminated-account handler uses the result to decide whether stopService is
	    // needed.
	    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {	        
	        if (SmartLineService.class.getName().equals(service.service.getClassName())) {
	            if (service.service.getPackageName().equals(getPackageName())) {
	                return true;
	            }
	        }
	    }
	    return false;
	}
	
	/**
	 * Same scan as isCommSaveServiceRunning, matching NetWorkCheckingService instead.
	 */
	private boolean isNetWorkCheckingServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	    	
	        if (NetWorkCheckingService.class.getName().equals(service.service.getClassName())) {
	            if (service.service.getPackageName().equals(getPackageName())) {
	                return true;
	            }
	        }
	    }
	    return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Outside the SETTING flow the back key is consumed; returning true skips the default
		// handling that would finish the activity.
		if(!"SETTING".equals(from)){
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(progressDlg!=null){
			if(progressDlg.isShowing()){
				progressDlg.cancel();
			}
		}
	}
	@Override
	public void finish() {
		super.finish();
		// Runs on every call to finish, including those from dialog buttons and the success path,
		// so leaving this screen that way always uses the slide transition.
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);


	}
}
