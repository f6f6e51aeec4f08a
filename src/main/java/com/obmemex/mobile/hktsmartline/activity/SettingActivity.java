/*
 * Shows and edits the account settings screen. onCreate binds each row and switch to the values
 * stored by a DataManipulate instance and attaches the listeners. onResume refreshes the
 * call-method label and starts QueryCallForwardStateAsyncTask; on success that task calls
 * displayStatus, which paints the forwarding, download, Efax and simultaneous ring rows from the
 * refreshed stored values. Network work runs in AsyncTask subclasses that return int result codes,
 * and their onPostExecute turns each code into a dialog through showDialog/onCreateDialog or
 * showIosDialog. Switches share boolean confirm… flags: code that sets a switch itself clears the
 * flag first so the listener ignores that change, then sets it back.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.CustomDialog.IosDialog;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.base.MetaSwitchSessionId;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.GetFMIGatewayRequest;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.DownloadLogoService;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.CryptoServices;
import com.obmemex.mobile.hktsmartline.util.HttpEfaxAPIUtil;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.linphone.LinphoneService;
import org.linphone.NetworkManager;
import org.linphone.core.Core;
import org.w3c.dom.Document;

/**
 * Every listener, lambda and AsyncTask below is an inner class working on this activity's fields,
 * so the UI thread and background work share state. The doInBackground bodies read and write
 * dataManipulate and usingMobileNumber off the main thread. The onPostExecute bodies then update
 * views and show dialogs on the main thread.
 */
public class SettingActivity extends CustomActivity {
	public SettingActivity() {
	}

	/**
	 * Kept so displayEnterMobilePopup can return early while an earlier popup is still on screen,
	 * instead of stacking a second one on top.
	 */
	AlertDialog enterMobileAlert = null;
	/**
	 * Holds the number typed in the mobile number popup. It is set before validation so the retry
	 * dialogs can refill the raw input, and passed through CallNumberProcess.remove852 before the
	 * task starts. SetBroadWorksMobileNumberAsyncTask reads it on its background thread and resets
	 * it to "" only after a successful PUT.
	 */
	String usingMobileNumber = "";
	/**
	 * Passed as the single parameter of SetBroadWorksMobileNumberAsyncTask. Only CALL_THRU_ACTIVE
	 * is compared there, so any other value, including CALL_THRU_DISACTIVE, takes the deactivate
	 * branch.
	 */
	String CALL_THRU_ACTIVE = "active";
	String CALL_THRU_DISACTIVE = "disactive";
	/**
	 * Static flag set to true by performLogout when a SIP connection is up or connecting. Nothing
	 * in this class sets it back to false.
	 */
	public static Boolean logoutWhenBtnAIsOn = false;

	private TextView languageText, callThurNumber;
	protected LinearLayout callMethodBtn;
	protected TextView callMethodPreview;
	protected LinearLayout simRingLayout, cfaLayout, cfbLayout, cfnaLayout, officeCallIndicatorLayout;
	protected TextView simRingPreview, cfaPreview, cfbPreview, cfnaPreview;
	private TextView textAutoFwdTitle;
	private TextView textAutoFwdEmail;
	private TextView textAutoDeleteTitle;
	private Button changeCallThruNumBtn;
	private LinearLayout changeMetaPwdBtn;
	private Button changeMetaPwdButton;
	private LinearLayout officeConnectLayout;
	private LinearLayout forceTunnelIn3GLayout;
	private SharedPreferences sp;
	/**
	 * Each progress dialog is created by its show… method only when none is showing, and nulled by
	 * its dismiss… method. The next show therefore always builds a fresh dialog.
	 */
	private ProgressDialog mProgressDialog, mUpdateSIMRingSettingDialog, fmiGateWayDialog;
	private ProgressDialog mCallThroughDialog;
	private String loginId;
	private ProgressBar progressBar;
	DataManipulate dataManipulate;
	public LinearLayout officeCallManagementLayout;
	public LinearLayout openBizTraveler;
	public LinearLayout simultaneousRingLayout;
	public LinearLayout mobileFMILayout;
	/**
	 * Feature group value that reEnableSimRing maps to MODE_FOREIGN. The logout confirmation also
	 * compares it to decide whether to unregister the network callback or broadcast receiver.
	 */
	public final String FGNAME_OUT_OF_TOWN = "3";
	SwitchCompat privateCallSwitch = null;
	SwitchCompat mobileFMISwitch = null;
	SwitchCompat openBizTravelerSwitch = null;
	private LinearLayout efaxBlacklistLayout;
	private TextView efaxBlacklistText;
	SwitchCompat openVmDownloadSwitch = null;
	SwitchCompat openEfaxDownloadSwitch = null;
	SwitchCompat updateAutoFwdEmailSwitch = null;
	private TextView autoFwdHKTCloudTitle;
	private TextView autoFwdHKTCloudID;
	SwitchCompat autoFwdHKTCloudUpdateSwitch = null;
	SwitchCompat autoDeleteSwitch = null;
	/**
	 * Guard flags for the switch listeners. True means a change came from the user and must be
	 * acted on. Every programmatic setChecked in this class clears the matching flag first and
	 * restores it to true afterwards, so the listener ignores the change.
	 */
	public boolean confirmPrivateCallSwitch = true, confirmOpenBizTravelerSwitch = true, confirmMobileFMISwitch = true, confirmOpenAutoEmailCallFwd = true, confirmOpenAutoFwdHKTCloudUpdate = true, confirmOpenAutoDeleteSwitch = true;
	private ProgressDialog progressDlg;

	/**
	 * Result codes of QueryCallForwardStateAsyncTask, also used as showIosDialog ids.
	 * doInBackground never returns the _CF, _SR and _CF_SR variants. onPostExecute picks them from
	 * retrvCallForwardFail and retrvSimRingFail when the plain failure code arrives.
	 */
	protected final int ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF = 3998;
	protected final int ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_SR = 3999;
	protected final int ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF_SR = 4000;
	protected final int ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL = 4001;
	protected final int ONECOMM_CALL_FORWARD_STATUS_QUERY_SUCCESS = 4002;
	protected final int ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL = 4009;

	/**
	 * These ids share one integer space with the 2001–2015 ids below, and onCreateDialog and
	 * showIosDialog switch on them, so the compiler rejects duplicate case values. PRIVATE_CALL_ON
	 * is 6011, which GetEfaxProfileAsyncTask also receives from callAPIGetEfaxUserProfile with a
	 * different meaning. That value is only compared there and never passed to showIosDialog.
	 */
	private final int XSP_UNAUTHORIZED_FAIL = 2016;
	private final int AUTO_FWD_SET_INVALID_EMAIL = 6004;
	private final int SAVE_EFAX_PERSONAL_UPDATE_FAIL = 6005;
	private final int SAVE_EFAX_PERSONAL_UPDATE_SUCCESS = 6006;
	private final int AUTO_DELETE_PROMPT_ON = 6007; // set auto-delete confirm ON
	private final int AUTO_DELETE_PROMPT_OFF = 6008; // set auto-delete confirm OFF
	private final int AUTO_FWD_PROMPT_OFF = 6009;
	private final int AUTO_FWD_HKT_CLOUD_DISABLE_PROMPT = 6010;
	private final int PRIVATE_CALL_ON = 6011; // 2-stage confirm for private call switch
	private final int FMI_API_CALL_FAIL = 9001;
	private final int FMI_API_CALL_SUCCESS = 9002;

	/**
	 * Builds the whole screen once. It loads the layout and stored settings, attaches a listener
	 * to each row and switch, and decides row visibility from the account flags. It ends by
	 * opening SetupActivity on top when SetupActivity.needSwitchToSetup is set. Live server values
	 * are painted later by displayStatus after the onResume query.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.hideTitle(this);
		// The no-title feature has to be requested before setContentView; Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_settings);
		dataManipulate = new DataManipulate(this);

		// This preferences handle is used only by the logout confirmation, to blank the
		// doctorcallmode entry after performLogout.
		sp = this.getSharedPreferences("com.obmemex.mobile.hktsmartline",
				Context.MODE_PRIVATE);

		// Clears the static first-setup marker each time the screen is created.
		if (firstTimeSetup == true) {
			firstTimeSetup = false;
		}

		// Built once and reused by the change-password, mobile setup, call method and office call
		// indicator launches. The other launches in this class start without the slide animation.
		final Bundle animation = ActivityOptions.makeCustomAnimation(
				this.getApplicationContext(), R.anim.slide_in_right,
				R.anim.slide_out_left).toBundle();

		LinearLayout changePwdBtn = (LinearLayout) findViewById(R.id.setting_change_pwd_btn);
		changePwdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isActiveAccount already shows the suspended or terminated dialog on its way to
				// false, so returning here leaves the tap with no further effect.
				if (!isActiveAccount()) {
					return;
				}
				Intent changePwdIntent = new Intent(
						SettingActivity.this,
						ChangePasswordActivity.class);
				changePwdIntent.putExtra("FROM", "SETTING");
				startActivity(changePwdIntent, animation);
			}
		});

		LinearLayout languageBtn = (LinearLayout) findViewById(R.id.setting_language_btn);

		final LinearLayout mobileNumSetupBtn = (LinearLayout) findViewById(R.id.setting_mobile_num_setup_btn);

		mobileNumSetupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isActiveAccount()) {
					return;
				}
				Intent setupMobileNumIntent = new Intent(
						SettingActivity.this, SetupActivity.class);
				setupMobileNumIntent.putExtra("FROM", "SETTING");
				startActivity(setupMobileNumIntent, animation);
			}
		});

		LinearLayout echoSetupBtn = (LinearLayout) findViewById(R.id.setting_echo_setup_btn);
		echoSetupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets any stored echo calibration, starts a new calibration and turns echo
				// cancellation on, in that order. The debug lines then log the resulting
				// calibration value and flags.
				Core lc = LinphoneService.instance().getLinphoneCore();
				lc.resetEchoCancellationCalibration();
				lc.startEchoCancellerCalibration();
				lc.setEchoCancellationEnabled(true);
				if (!Constants.release)
					Log.d("On-the-go", "getEchoCancellationCalibration: "
							+ lc.getEchoCancellationCalibration());
				if (!Constants.release)
					Log.d("On-the-go", "isEchoCancellationEnabled: "
							+ lc.isEchoCancellationEnabled());
				if (!Constants.release)
					Log.d("On-the-go", "isEchoCancellerCalibrationRequired: "
							+ lc.isEchoCancellerCalibrationRequired());
			}
		});

		LinearLayout efaxLayout = (LinearLayout) findViewById(R.id.setting_efax_layout);
		LinearLayout vmLayout = (LinearLayout) findViewById(R.id.setting_vm_layout);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		callMethodBtn = (LinearLayout) findViewById(R.id.setting_call_method_btn);
		callMethodBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent callSettingIntent = new Intent(SettingActivity.this, CallMethodSettingActivity.class);
				startActivity(callSettingIntent, animation);
			}
		});
		callMethodPreview = (TextView)findViewById(R.id.call_method_preview);
		
		officeCallIndicatorLayout = (LinearLayout) findViewById(R.id.setting_office_call_indicator_btn);
		officeCallIndicatorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent officeIntent = new Intent(SettingActivity.this, OfficeCallIndicatorActivity.class);
				startActivity(officeIntent, animation);
			}
		});
		
		privateCallSwitch = (SwitchCompat) findViewById(R.id.switch_btn_private_call);
		// The initial state is set before the listener is attached, so this setChecked triggers no
		// confirmation.
		privateCallSwitch.setChecked(dataManipulate.getPrivateCall().equals("YES") ? true : false);

		// Private call is always ON for commsave accounts
		String userLoginID = dataManipulate.getLoginID();
		// The check is null-safe by order of evaluation. With a null login ID,
		// Objects.equals(null, "") is false, so the first test passes, but null != null fails and
		// the block is skipped. For a matching ID the switch is forced on and locked before its
		// listener exists, so no confirmation appears.
		if (!Objects.equals(userLoginID, "") && userLoginID != null) {
			if (userLoginID.contains("commsave.carrier.example")) {
				if (!Constants.release)
					Log.d("On-the-go", "Private Call is always ON");
				privateCallSwitch.setChecked(true);
				dataManipulate.setPrivateCall("YES");
                privateCallSwitch.setEnabled(false);
                privateCallSwitch.setClickable(false);
			}
		}
		// Acts on the stored value rather than isChecked. With YES stored, the switch is forced
		// off with the guard cleared and NO is stored. With NO stored, the switch stays checked
		// while the PRIVATE_CALL_ON dialog asks for confirmation: OK stores YES, and Cancel
		// unchecks it under the guard. Any other stored value does nothing.
		privateCallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String currentStatus = dataManipulate.getPrivateCall();
				if (currentStatus.equals("YES") && confirmPrivateCallSwitch) {
					confirmPrivateCallSwitch = false;
					privateCallSwitch.setChecked(false);
					confirmPrivateCallSwitch = true;
					
					dataManipulate.setPrivateCall("NO");
					if (!Constants.release)
						Log.d("On-the-go", "Private Call OFF");
				} else if (currentStatus.equals("NO") && confirmPrivateCallSwitch) {
					if (!Constants.release)
						Log.d("On-the-go", "Private Call Confirm?");
					// 2-stage confirm for private call switch
					showIosDialog(PRIVATE_CALL_ON);
				}
			}
		});
			
		openBizTraveler = (LinearLayout) findViewById(R.id.setting_open_biz_traveler_layout);
		// The row is shown only when both the role flag and the softphone flag equal TRUE,
		// ignoring case.
		if(dataManipulate.getHaveCommSaveRole().equalsIgnoreCase("TRUE") && dataManipulate.getSoftphone().equalsIgnoreCase("TRUE")) {
			openBizTraveler.setVisibility(View.VISIBLE);
		} else {
			openBizTraveler.setVisibility(View.GONE);
		}
		openBizTravelerSwitch = (SwitchCompat) findViewById(R.id.setting_switch_btn_open_biz_traveler);
		openBizTravelerSwitch.setChecked(dataManipulate.getOpenBizTravelerApp());
		// Direction comes from the stored flag, not from isChecked. Turning off is refused in
		// MODE_FOREIGN, where a warning appears and the switch is put back on. Turning on is
		// refused in MODE_FOREIGN or CALL_METHOD_BASIC, where a warning appears and the switch is
		// put back off. Otherwise the new value is stored, and enabling it also calls doSipUnreg
		// when SIP is connected or connecting.
		openBizTravelerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				boolean status = dataManipulate.getOpenBizTravelerApp();
				Boolean cancelableBaby = false;				
				if (status && confirmOpenBizTravelerSwitch) {
					if (dataManipulate.getSelectedPresMgntMode().equals("MODE_FOREIGN")) {
						new IosDialog(SettingActivity.this, "MESSAGE_DIALOG", getString(R.string.setting_open_biz_traveler_turn_off_at_out_of_town), "MESSAGE_DIALOG_WARNING_ICON")
						.setCancelable(cancelableBaby).setPositiveButton(getString(R.string.common_ok), v -> {})
						.setNegativeButton(getString(R.string.common_cancel), v -> {})
						.middlePopUpBuilder(() -> {}, "").show();
						
						// The warning does not change the stored value, so the switch is pushed
						// back to match it, with the guard cleared so this call skips the branch
						// above.
						confirmOpenBizTravelerSwitch = false;
						openBizTravelerSwitch.setChecked(true);
						confirmOpenBizTravelerSwitch = true;
						
					} else {
						dataManipulate.setOpenBizTravelerApp(false);
					}
				} else if (!dataManipulate.getOpenBizTravelerApp() && confirmOpenBizTravelerSwitch) {
					if (dataManipulate.getSelectedPresMgntMode().equals("MODE_FOREIGN")) {
						new IosDialog(SettingActivity.this, "MESSAGE_DIALOG", getString(R.string.setting_open_biz_traveler_turn_on_at_out_of_town), "MESSAGE_DIALOG_WARNING_ICON")
						.setCancelable(cancelableBaby).setPositiveButton(getString(R.string.common_ok), v -> {})
						.setNegativeButton(getString(R.string.common_cancel), v -> {})
						.middlePopUpBuilder(() -> {}, "").show();
						
						confirmOpenBizTravelerSwitch = false;
						openBizTravelerSwitch.setChecked(false);
						confirmOpenBizTravelerSwitch = true;
							
					} else if (dataManipulate.getCallMethodSelected().equals("CALL_METHOD_BASIC")) { 
						new IosDialog(SettingActivity.this, "MESSAGE_DIALOG", getString(R.string.setting_open_biz_traveler_in_basic_mode), "MESSAGE_DIALOG_WARNING_ICON")
						.setCancelable(cancelableBaby).setPositiveButton(getString(R.string.common_ok), v -> {})
						.setNegativeButton(getString(R.string.common_cancel), v -> {})
						.middlePopUpBuilder(() -> {}, "").show();
						
						confirmOpenBizTravelerSwitch = false;
						openBizTravelerSwitch.setChecked(false);
						confirmOpenBizTravelerSwitch = true;	
					} else {
						dataManipulate.setOpenBizTravelerApp(true);
						// Unregistering SIP only happens while a connection exists or
						// NetworkManager reports one is being made; when idle, only the flag
						// changes.
						if (MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) {
							if (!Constants.release) {
								Log.d("On-the-go", "doSipUnreg");
							}
							OneCommSimultaneousActivity.doSipUnreg(SettingActivity.this);
						}
					}
				}
			}
		});
		
		openVmDownloadSwitch = (SwitchCompat) findViewById(R.id.switch_btn_vm_download);
		openVmDownloadSwitch.setChecked(Objects.equals(dataManipulate.getAllow3GDownloadVoicemail(), "TRUE") ? true : false);
		// No guard flag and no use of isChecked: each change of the switch, from the user or from
		// setChecked, flips the stored TRUE/FALSE string once. The switch and the stored value
		// stay in step only while every change goes through this toggle.
		openVmDownloadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (Objects.equals(dataManipulate.getAllow3GDownloadVoicemail(), "TRUE")) {
					dataManipulate.setAllow3GDownloadVoicemail("FALSE");
				} else { 
					dataManipulate.setAllow3GDownloadVoicemail("TRUE");
				}
			}
		});
		
		openEfaxDownloadSwitch = (SwitchCompat) findViewById(R.id.switch_btn_efax_download);
		openEfaxDownloadSwitch.setChecked(Objects.equals(dataManipulate.getAllow3GDownloadFaxmail(), "TRUE") ? true : false);
		// Same toggle pattern as the voicemail switch, applied to the faxmail download flag.
		openEfaxDownloadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (Objects.equals(dataManipulate.getAllow3GDownloadFaxmail(), "TRUE")) {
					dataManipulate.setAllow3GDownloadFaxmail("FALSE");
				} else { 
					dataManipulate.setAllow3GDownloadFaxmail("TRUE");
				}
			}
		});		
		
		// Efax auto forward to email
		textAutoFwdTitle = (TextView) findViewById(R.id.efax_setting_auto_fwd_title);
		textAutoFwdEmail = (TextView) findViewById(R.id.efax_setting_auto_fwd_email);
		updateAutoFwdEmailSwitch = (SwitchCompat) findViewById(R.id.switch_btn_efax_auto_fwd_to_email);
		// An empty stored forward list means the user is enabling, so the entry dialog opens. A
		// non-empty list means disabling, so the confirm prompt opens. The switch keeps its tapped
		// state until a save succeeds and displayStatus repaints it, or until a Cancel button
		// reverts it.
		updateAutoFwdEmailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isAutoForwardEmailEmpty() && confirmOpenAutoEmailCallFwd) {
					showAutoForwardToEmailAlert(); //use IOS Dialog
				} else if (!isAutoForwardEmailEmpty() && confirmOpenAutoEmailCallFwd) {
					showConfirmDisableAutoForward();
				}
			}
		});	

		// HKT Cloud
		autoFwdHKTCloudTitle = (TextView) findViewById(R.id.efax_setting_auto_fwd_HKT_Cloud_title);
		autoFwdHKTCloudID = (TextView) findViewById(R.id.efax_setting_auto_fwd_HKT_Cloud_ID);
		autoFwdHKTCloudUpdateSwitch = (SwitchCompat) findViewById(R.id.switch_btn_efax_auto_fwd_to_cloud);
		// Same enable/disable choice as the email switch, keyed on whether a cloud ID is currently
		// stored. An empty string means enable.
		autoFwdHKTCloudUpdateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (dataManipulate.getAutoForwardHKTCloudIDUsing().equals("") && confirmOpenAutoFwdHKTCloudUpdate) {
					showEnterHKTCloudIDAlert();	
				} else if (!dataManipulate.getAutoForwardHKTCloudIDUsing().equals("") && confirmOpenAutoFwdHKTCloudUpdate){
					showConfirmDisableAutoForwardHKTCloud();			
				}
			}
		});	

		// Efax Auto Delete
		textAutoDeleteTitle = (TextView) findViewById(R.id.efax_setting_auto_delete_title);
		autoDeleteSwitch = (SwitchCompat) findViewById(R.id.switch_btn_efax_auto_del);
		// Stored "true", ignoring case, means the tap is a request to turn auto-delete off; any
		// other value means turn it on. Nothing is saved until OK in the prompt runs the save
		// task, and Cancel reverts the switch.
		autoDeleteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (dataManipulate.getEfaxAutoDelete().equalsIgnoreCase("true") && confirmOpenAutoDeleteSwitch) {
					showIosDialog(AUTO_DELETE_PROMPT_OFF);
				} else if (!dataManipulate.getEfaxAutoDelete().equalsIgnoreCase("true") && confirmOpenAutoDeleteSwitch) {
					showIosDialog(AUTO_DELETE_PROMPT_ON);
				}
			}
		});

		efaxBlacklistText = (TextView) findViewById(R.id.efaxBlacklistText);
		efaxBlacklistLayout = (LinearLayout) findViewById(R.id.efax_number_blacklist_btn);
		// Whether this row reacts is set later in displayStatus from the blacklist permission
		// flag.
		efaxBlacklistLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iEfaxBlacklist = new Intent(SettingActivity.this, EfaxBlacklistActivity.class);
				startActivity(iEfaxBlacklist);
			}
		});

		mobileFMILayout = (LinearLayout) findViewById(R.id.setting_mobile_fmi_layout);
		// The FMI row appears only when the stored OneComm flag is exactly TRUE.
		if(dataManipulate.getIsOneCommUser().equals("TRUE")) {
			mobileFMILayout.setVisibility(View.VISIBLE);
		} else {
			mobileFMILayout.setVisibility(View.GONE);
		}
		mobileFMISwitch = (SwitchCompat) findViewById(R.id.setting_switch_btn_mobile_fmi);
		mobileFMISwitch.setChecked(dataManipulate.getAllowFmiGateWay());
		// Every user toggle starts fmiGateWayAsyncTask. That task reads the stored gateway flag to
		// decide whether to remove or add the gateway, and its onPostExecute resets the switch
		// under the guard when the call fails.
		mobileFMISwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(confirmMobileFMISwitch == true){
					//call for set Fmi gateway(on/off)
					new fmiGateWayAsyncTask().execute();
				}
			}
		});
		officeCallManagementLayout = (LinearLayout) findViewById(R.id.office_call_management_layout);
		simultaneousRingLayout = (LinearLayout) findViewById(R.id.simultaneous_ring_layout);
		// Both management sections start hidden and nothing in this class shows them again.
		simultaneousRingLayout.setVisibility(View.GONE);
		officeCallManagementLayout.setVisibility(View.GONE);
		
		simRingLayout = (LinearLayout) findViewById(R.id.simultaneous_ring_btn);
		simRingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					showSimRingPage();
			}
		});
		simRingPreview = (TextView)findViewById(R.id.simultaneous_ring_preview);
				
		cfaPreview = (TextView)findViewById(R.id.cfa_preview);
		cfbPreview = (TextView)findViewById(R.id.cfb_preview);
		cfnaPreview = (TextView)findViewById(R.id.cfna_preview);		
		cfaLayout = (LinearLayout) findViewById(R.id.cfa_btn);
		// The three forwarding rows open the same screen. Only the type extra, cfa, cfb or cfna,
		// tells it which forwarding kind to edit.
		cfaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callForwardActivity("cfa");
			}
		});
		cfbLayout = (LinearLayout) findViewById(R.id.cfb_btn);
		cfbLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callForwardActivity("cfb");
			}
		});
		cfnaLayout = (LinearLayout) findViewById(R.id.cfna_btn);
		cfnaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callForwardActivity("cfna");
			}
		});
		
		changeMetaPwdBtn = (LinearLayout) findViewById(R.id.setting_change_meta_pwd_btn);
		// Constant-first equals keeps a null platform value from throwing; only the exact value
		// metaswitch shows the row.
		if ("metaswitch".equals(dataManipulate.getPlatform())) {
			changeMetaPwdBtn.setVisibility(View.VISIBLE);
		} else {
			changeMetaPwdBtn.setVisibility(View.GONE);
		}

		changeMetaPwdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChangeMetaPwDialog();
			}
		});


		int accountOffer;
		// The offer value is only logged here.
		accountOffer = CallMgntPresenceMgntActivity.getAccountOffer(this);
		if (!Constants.release)
			Log.d("On-the-go", "Account Offer: " + accountOffer);

		// The mobile number setup row disappears only when SIM ring, call-through and OneComm are
		// all not TRUE. Any one of them keeps it visible.
		if (!dataManipulate.getAllowSIMRing().equals("TRUE")
				&& !dataManipulate.getAllowCallThrough().equals("TRUE")
				&& !dataManipulate.getIsOneCommUser().equals("TRUE")) {
			mobileNumSetupBtn.setVisibility(View.GONE);
		}
		
		updateCallThurText();

		// Private Call is always ON
		if (dataManipulate.getLoginID() != null) {
			if(dataManipulate.getLoginID().contains("commsave.carrier.example")){
				if (!Constants.release) {
					Log.d("On-the-go", "Private Call is always ON");
				}
				dataManipulate.setPrivateCall("YES");
			} 
		} 	

		// The language row is shown only for multi-language builds on a non-metaswitch platform;
		// in all other cases it keeps its layout visibility.
		if (Constants.multiLanguage && !"metaswitch".equals(dataManipulate.getPlatform())) { 
			languageBtn.setVisibility(View.VISIBLE);
			languageBtn.setEnabled(false);
			languageBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent languageIntent = new Intent(
							SettingActivity.this, LanguageActivity.class);
					startActivity(languageIntent);
				}
			});
		}

		String curLang = dataManipulate.getLanguage();
		languageText = (TextView) findViewById(R.id.setting_language_preview);
		// Only zh selects the Chinese label; every other stored language code shows English.
		if (curLang.equals("zh")) {
			languageText
			.setText(R.string.language_chinese);
		} else {
			languageText.setText(R.string.language_english);
		}

		// Efax settings appear only for the status active. The voicemail block below is only ever
		// hidden; when the status is active it keeps its layout default.
		if(!dataManipulate.getEfaxStatus().equals("active")) {
			efaxLayout.setVisibility(View.GONE);
		} else {
			efaxLayout.setVisibility(View.VISIBLE);
		}

		if(!dataManipulate.getVmStatus().equals("active")) {
			vmLayout.setVisibility(View.GONE);
		}

		// When another screen left needSwitchToSetup set, setup opens straight away over this
		// screen with FROM=SETTING.
		if (SetupActivity.needSwitchToSetup) {
			Intent setupIntent = new Intent(SettingActivity.this, SetupActivity.class);
			setupIntent.putExtra("FROM", "SETTING");
			startActivity(setupIntent);
		}		
	}

	/**
	 * Opens the forwarding editor with the given type in the type extra. The callers here pass
	 * cfa, cfb or cfna.
	 */
	public void callForwardActivity(String type) {
		Intent forwardingIntent = new Intent(this, CallForwardActivity.class);
		forwardingIntent.putExtra("type", type);
		startActivity(forwardingIntent);		
	}

	//Check the current auto forward email is empty or not
	private boolean isAutoForwardEmailEmpty() {
		boolean result = true;
		String currentAutoForwardEmail = dataManipulate.getEfaxAutoForwardEmailList();
		if (currentAutoForwardEmail != null && !currentAutoForwardEmail.equals("")) {
			result = false;
		}
		return result;
	}

	/**
	 * Local logout, in this order: blank the session ID and mark not logged in; close SIP if it is
	 * connected or connecting; stop the three services; clear the update prompt date and the
	 * listed notifications; then hand LOGIN_ID back through setResult before finish. setResult has
	 * to come before finish for the caller to receive it.
	 */
	private void performLogout() {
		SharedPreferences.Editor editor = getSharedPreferences("com.obmemex.mobile.hktsmartline",
				MODE_PRIVATE).edit();
		editor.putString(AbstractConstants.sessionid, "");
		editor.apply();
		// Reset the login status
		dataManipulate.setIsLogin("NO");

		// CHANGE_TO_CONNECTING is set and auto-start turned off before the SIP service closes, and
		// notification 1 is cancelled along with it.
		if (MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) {
			logoutWhenBtnAIsOn = true;
			NetworkManager.CHANGE_TO_CONNECTING = true;
			DialPadActivity.turnAutoStartOn(this, false);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
			MobileSipService.getInstance().close(this);
		}

		if (!Constants.release)
			Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService and SmartLineService");
		boolean networkServiceExist = stopService(new Intent(this, NetWorkCheckingService.class));
		stopService(new Intent(this, SmartLineService.class));
		if (!Constants.release)
			Log.d("NetWorkCheckingService", "stop result: " + networkServiceExist);
		stopService(new Intent(this, DownloadLogoService.class));
		if (!Constants.release)  
			Log.d("NetWorkCheckingService", "stop DownloadLogoService Class");

		dataManipulate.setUpdatePromptDate(null);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(1001);
		manager.cancel(1011);
		manager.cancel(1012);
		manager.cancel(1013);
		manager.cancel(1014);
		manager.cancel(1015);
		manager.cancel(7023);

		Intent intent = new Intent(getApplicationContext(),
				LoginActivity.class);
		// The login ID is not cleared by this method, so it is still readable here after the
		// session ID was blanked.
		intent.putExtra("LOGIN_ID", dataManipulate.getLoginID());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Runs on every return to the screen. It refreshes the call method label, performs a pending
	 * forced logout and stops there, otherwise starts the status query. It then finishes when a
	 * forced logout or forced device PIN change is flagged.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String presentCallMethod = dataManipulate.getCallMethodSelected();
		if (presentCallMethod != null) {
			// Only the two known method values change the label; any other value leaves the
			// previous text.
			if (presentCallMethod.equals("CALL_METHOD_BASIC")) { 
				callMethodPreview.setText(getString(R.string.call_method_setting_basic));
			} else if (presentCallMethod.equals("CALL_METHOD_ADV")) { 
				callMethodPreview.setText(getString(R.string.call_method_setting_adv));
			}
		} 
		// Force Logout from SetupActivity
		if (SetupActivity.needForceLogout) {
			SetupActivity.needForceLogout = false;
			performLogout();
			return;
		}
		new QueryCallForwardStateAsyncTask().execute();

		if (dataManipulate.getNeedForceLogout().equals("TRUE")
				|| dataManipulate.getNeedForceChangeDevicePin().equals("TRUE")) {
			finish();
		}
	}

	// Query the simultaneous ring status and store it
	public static AbstractConstants.XSPStatusEnum getSimRingStatus(DataManipulate dm, Context applicationContext) {
		AbstractConstants.XSPStatusEnum simRingEnuryStatus = AbstractConstants.XSPStatusEnum.FALSE;
		String encodedAuth = dm.getEncodedAuthXSP();
		String XSI_actions_path_dir = "/com.broadsoft.xsi-actions/v2.0/user/"
				+ dm.getXSIUserName() + "/services/SimultaneousRingPersonal";

		HttpXSPUtil httpUtils = new HttpXSPUtil(
				Constants.XSP_HOST, XSI_actions_path_dir,
				encodedAuth);
		HttpResponse httpResponse = httpUtils.runGetResponse(applicationContext);
		if (httpResponse != null) {
			int _code = httpResponse.getStatusLine().getStatusCode();
			if (_code == HttpStatus.SC_OK) {
				if (!Constants.release)
					Log.d("On-the-go", "Call OK, with 200 responseCode, "
							+ httpResponse.getStatusLine().getReasonPhrase());

				InputStream httpGetResult = null;
				try {
					httpGetResult = httpResponse.getEntity().getContent();
					if (!Constants.release)
						Log.d("On-the-go",
								"getSimRingActiveStatus - httpGetResult is not NULL");
					DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
							.newInstance();
					// Entity references in the reply are not expanded while parsing.
					documentBuilderFactory.setExpandEntityReferences(false);
					DocumentBuilder documentBuilder = documentBuilderFactory
							.newDocumentBuilder();
					Document doc = documentBuilder.parse(httpGetResult);
					doc.getDocumentElement().normalize();
					// When no active element exists, item(0) is null and getTextContent throws;
					// the catch below turns that into FALSE before anything is stored.
					String xml_active = doc.getElementsByTagName("active")
							.item(0).getTextContent(); // active element must exist
					// Optional elements fall back to defaults. A reply with only
					// <active>true</active> stores active true, address "" and answer confirmation
					// false.
					String xml_address = "";
					String xml_answerConf = "false";
					if(doc.getElementsByTagName("address").item(0) != null) {
						xml_address = doc.getElementsByTagName("address")
								.item(0).getTextContent();
					}
					
					if(doc.getElementsByTagName("answerConfirmationRequired").item(0) != null) {
						xml_answerConf = doc.getElementsByTagName("answerConfirmationRequired")
								.item(0).getTextContent();
					}
					
					
					dm.setOneCommMobileFwdStatus(xml_active, xml_address, xml_answerConf);
					simRingEnuryStatus = AbstractConstants.XSPStatusEnum.TRUE;

					if (!Constants.release)
						Log.d("On-the-go", "XML active: " + xml_active);
					if (!Constants.release)
						Log.d("On-the-go", "XML address: " + xml_address);
					if (!Constants.release)
						Log.d("On-the-go", "XML answerConfirmationRequired: "
								+ xml_answerConf);
				} catch (Exception e) {
					if (!Constants.release)
						Log.d("On-the-go",
								"EnquiryPresenceMgntStatus - httpGetResult is not NULL, but exception  "
										+ e.getLocalizedMessage());
					simRingEnuryStatus = AbstractConstants.XSPStatusEnum.FALSE;
				} finally {
					try {
						if (httpGetResult != null) httpGetResult.close();
					} catch (IOException e) {
						e.printStackTrace();
						simRingEnuryStatus = AbstractConstants.XSPStatusEnum.FALSE;
					}
				}
			} else if (_code == HttpStatus.SC_UNAUTHORIZED) {
				if (!Constants.release)
					Log.d("On-the-go", "Call Fail, with code "
							+ httpResponse.getStatusLine().getStatusCode()
							+ " Reason: "
							+ httpResponse.getStatusLine().getReasonPhrase()
							+ " Entity: " + httpResponse.getEntity());
				simRingEnuryStatus = AbstractConstants.XSPStatusEnum.E401;
			} else {
				if (!Constants.release)
					Log.d("On-the-go", "Call Fail, with code "
							+ httpResponse.getStatusLine().getStatusCode()
							+ " Reason: "
							+ httpResponse.getStatusLine().getReasonPhrase()
							+ " Entity: " + httpResponse.getEntity());
				simRingEnuryStatus = AbstractConstants.XSPStatusEnum.FALSE;
			}
		} else {
			if (!Constants.release)
				Log.d("On-the-go",
						"getSimRingActiveStatus - HttpResponse is  NULL");
			simRingEnuryStatus = AbstractConstants.XSPStatusEnum.FALSE;
		}
		return simRingEnuryStatus;
	}
	
	/**
	 * Repaints every setting row from stored values using its own DataManipulate, so it shows
	 * whatever the last query or save wrote. It must run on the main thread and is called from
	 * onPostExecute of the query and save tasks. Each switch change made here is wrapped in its
	 * guard flag so no confirmation prompt opens.
	 */
	public void displayStatus() {
		DataManipulate dataManipulate = new DataManipulate(this);
		String cfaActive = dataManipulate.getOneCommCallFwdCfaActive();
		String cfaNo = dataManipulate.getOneCommCallFwdCfaNumber();
		String cfaVm = dataManipulate.getOneCommCallFwdCfaVoicemail();
		
		String cfbActive = dataManipulate.getOneCommCallFwdCfbActive();
		String cfbNo = dataManipulate.getOneCommCallFwdCfbNumber();
		String cfbVm = dataManipulate.getOneCommCallFwdCfbVoicemail();
		
		String cfnaActive = dataManipulate.getOneCommCallFwdCfnaActive();
		String cfnaNo = dataManipulate.getOneCommCallFwdCfnaNumber();
		String cfnaVm = dataManipulate.getOneCommCallFwdCfnaVoicemail();
		
		String selectedMode = dataManipulate.getSelectedPresMgntMode();
		String allowToDownloadVoicemail = dataManipulate.getAllow3GDownloadVoicemail();
		String allowToDownloadFaxmail = dataManipulate.getAllow3GDownloadFaxmail();
		String allowToSetAutoForward = dataManipulate.getEfaxAllowToSetAutoForward();
		
		String featureCodes = dataManipulate.getFeatureCodes();
		
		String allowToSetAutoDelete = dataManipulate.getEfaxAllowToSetAutoDelete();
		String allowToAddBlackWhiteList = dataManipulate.getEfaxAllowToAddBlackWhite();

		int simRingMode = dataManipulate.getSimultaneousRingStatus();

		if (!Constants.release) Logger.d(
				"cfaActive = " + cfaActive + "\n" + 
						"cfaNumber = " + cfaNo + "\n" + 
						"cfaVoicemail = " + cfaVm + "\n" +
						"cfbActive = " + cfbActive + "\n" + 
						"cfbNumber = " + cfbNo + "\n" +
						"cfbVoicemail = " + cfbVm + "\n" +
						"cfnaActive = " + cfnaActive + "\n" +
						"cfnaNumber = " + cfnaNo + "\n" +
						"cfnaVoicemail = " + cfnaVm + "\n" +
						"selectedMode = " + selectedMode + "\n" +
						"allow3GDownloadVoicemail = " + allowToDownloadVoicemail + "\n" +
						"allow3GDownloadFaxmail = " + allowToDownloadFaxmail + "\n" +
						"allowToSetAutoForward = " + allowToSetAutoForward + "\n" +
						"featureCodes = " + featureCodes + "\n" +
						"allowToSetAutoDelete = " + allowToSetAutoDelete + "\n" +
						"efaxAllowToAddBlackWhite = " + allowToAddBlackWhiteList + "\n" +
						"simRing = " + simRingMode);
		
		// Call Forwarding Display
		if (cfaActive.equals("TRUE")) {
			cfaPreview.setText(cfaNo);
		} else {
			if (cfaVm.equals("TRUE")) {
				cfaPreview.setText(this.getString(R.string.onecomm_presence_mgnt_menu_cf_vm));
			} else {
				cfaPreview.setText(this.getString(R.string.onecomm_presence_mgnt_menu_cf_disable));
			}
		}
		
		if (cfbActive.equals("TRUE")) {
			cfbPreview.setText(cfbNo);
		} else {
			if (cfbVm.equals("TRUE")) {
				cfbPreview.setText(this.getString(R.string.onecomm_presence_mgnt_menu_cf_vm));
			} else {
				cfbPreview.setText(this.getString(R.string.onecomm_presence_mgnt_menu_cf_disable));
			}
		}
		
		if (cfnaActive.equals("TRUE")) {
			cfnaPreview.setText(cfnaNo);
		} else {
			if (cfnaVm.equals("TRUE")) {
				cfnaPreview.setText(this.getString(R.string.onecomm_presence_mgnt_menu_cf_vm));
			} else {
				cfnaPreview.setText(this.getString(R.string.onecomm_presence_mgnt_menu_cf_disable));
			}
		}
		

		// update voice mail download button status
		if (allowToDownloadVoicemail.equalsIgnoreCase("TRUE")) {
			openVmDownloadSwitch.setChecked(true);
		} else {
			openVmDownloadSwitch.setChecked(false);
		}

		// update Efax download button status
		if (allowToDownloadFaxmail.equalsIgnoreCase("TRUE")) {
			openEfaxDownloadSwitch.setChecked(true);
		} else {
			openEfaxDownloadSwitch.setChecked(false);
		}	

		// Setting for Auto Call Forward To Email
		if (!Constants.release) 
			Log.d("On-the-go", "allowToSetAutoForward: " + allowToSetAutoForward);
		// Permission is the string true, ignoring case. Without it the switch is disabled and
		// unchecked and the email shows N/A in grey. With it, a stored list turns the switch on
		// and shows the list.
		if (allowToSetAutoForward.equalsIgnoreCase("true")) {
			textAutoFwdTitle.setTextColor(Color.BLACK);
			updateAutoFwdEmailSwitch.setEnabled(true);
			updateAutoFwdEmailSwitch.setClickable(true);
			String autoForwardEmail = dataManipulate.getEfaxAutoForwardEmailList();
			if (autoForwardEmail != null && !autoForwardEmail.equals("")) {
				confirmOpenAutoEmailCallFwd = false; // suppress the switch listener while setting the state
				updateAutoFwdEmailSwitch.setChecked(true);
				confirmOpenAutoEmailCallFwd = true;
				textAutoFwdEmail.setText(autoForwardEmail);
				textAutoFwdEmail.setTextColor(ContextCompat.getColor(this, R.color.background_title));
			} else {
				confirmOpenAutoEmailCallFwd = false;
				updateAutoFwdEmailSwitch.setChecked(false);
				confirmOpenAutoEmailCallFwd = true;
				textAutoFwdEmail.setText(getString(R.string.common_na));
				textAutoFwdEmail.setTextColor(Color.LTGRAY);
			}

		} else {
			textAutoFwdTitle.setTextColor(Color.LTGRAY);
			updateAutoFwdEmailSwitch.setEnabled(false);
			updateAutoFwdEmailSwitch.setClickable(false);
			confirmOpenAutoEmailCallFwd = false;
			updateAutoFwdEmailSwitch.setChecked(false);
			confirmOpenAutoEmailCallFwd = true;
			textAutoFwdEmail.setText(getString(R.string.common_na));
			textAutoFwdEmail.setTextColor(Color.LTGRAY);
		}

		// Setting for HKT Cloud support, only for accounts with "allow-to-set-cloud-forward-email"
		if (featureCodes.contains("allow-to-set-cloud-forward-email")) { 
			autoFwdHKTCloudTitle.setTextColor(Color.BLACK);
			autoFwdHKTCloudUpdateSwitch.setClickable(true);
			String autoForwardHKTCloudID = dataManipulate.getAutoForwardHKTCloudIDUsing();
			if (autoForwardHKTCloudID.equals("")) {
				confirmOpenAutoFwdHKTCloudUpdate = false;
				autoFwdHKTCloudUpdateSwitch.setChecked(false);
				confirmOpenAutoFwdHKTCloudUpdate = true;
				autoFwdHKTCloudID.setText(getString(R.string.common_na));
				autoFwdHKTCloudID.setTextColor(Color.LTGRAY);
			} else {
				confirmOpenAutoFwdHKTCloudUpdate = false;
				autoFwdHKTCloudUpdateSwitch.setChecked(true);
				confirmOpenAutoFwdHKTCloudUpdate = true;
				autoFwdHKTCloudID.setText(autoForwardHKTCloudID);
				autoFwdHKTCloudID.setTextColor(ContextCompat.getColor(this, R.color.background_title));
			}
		} else {
			autoFwdHKTCloudTitle.setTextColor(Color.LTGRAY);
			autoFwdHKTCloudUpdateSwitch.setClickable(false);
			confirmOpenAutoFwdHKTCloudUpdate = false;
			autoFwdHKTCloudUpdateSwitch.setChecked(false);
			confirmOpenAutoFwdHKTCloudUpdate = true;
			autoFwdHKTCloudID.setText(getString(R.string.common_na));
			autoFwdHKTCloudID.setTextColor(Color.LTGRAY);
		}
		// HKT Cloud forwarding is then always shown as disabled
		autoFwdHKTCloudTitle.setTextColor(Color.LTGRAY);
		autoFwdHKTCloudUpdateSwitch.setClickable(false);
		confirmOpenAutoFwdHKTCloudUpdate = false;
		autoFwdHKTCloudUpdateSwitch.setChecked(false);
		confirmOpenAutoFwdHKTCloudUpdate = true;
		autoFwdHKTCloudID.setText(getString(R.string.common_na));
		autoFwdHKTCloudID.setTextColor(Color.LTGRAY);

		// Setting for Auto del
		if (allowToSetAutoDelete.equalsIgnoreCase("true")) {
			textAutoDeleteTitle.setTextColor(Color.BLACK);
			autoDeleteSwitch.setClickable(true);
			autoDeleteSwitch.setEnabled(true);
			if (dataManipulate.getEfaxAutoDelete().equalsIgnoreCase("true")) {
				confirmOpenAutoDeleteSwitch = false;
				autoDeleteSwitch.setChecked(true);
				confirmOpenAutoDeleteSwitch = true;
			} else {
				confirmOpenAutoDeleteSwitch = false;
				autoDeleteSwitch.setChecked(false);
				confirmOpenAutoDeleteSwitch = true;
			}
		} else {
			textAutoDeleteTitle.setTextColor(Color.LTGRAY);
			autoDeleteSwitch.setClickable(false);
			autoDeleteSwitch.setEnabled(false);
			confirmOpenAutoDeleteSwitch = false;
			autoDeleteSwitch.setChecked(false);
			confirmOpenAutoDeleteSwitch = true;
		}

		// Without the permission the row turns grey and stops responding to taps, but its listener
		// stays attached.
		if (allowToAddBlackWhiteList.equalsIgnoreCase("true")) {
			efaxBlacklistText.setTextColor(Color.BLACK);
			efaxBlacklistLayout.setClickable(true);
		} else {
			efaxBlacklistText.setTextColor(Color.LTGRAY);
			efaxBlacklistLayout.setClickable(false);
		}
		
		// Status 0 shows the mobile label, 1 the internet label, 2 the off label, and any other
		// value, for example 5, also shows off.
		switch (dataManipulate.getSimultaneousRingStatus()) {
		case 0:
			simRingPreview.setText(this.getString(R.string.onecomm_presence_mgnt_simultaneous_mobile));
			break;
		case 1:
			simRingPreview.setText(this.getString(R.string.onecomm_presence_mgnt_simultaneous_internet));
			break;
		case 2:
			simRingPreview.setText(this.getString(R.string.onecomm_presence_mgnt_simultaneous_off));
			break;
		default:
			simRingPreview.setText(this.getString(R.string.onecomm_presence_mgnt_simultaneous_off));
			break;
		}
	}

	/**
	 * Opens the call-through number popup unless one is already showing. On OK the checks run in
	 * order: empty input asks to deactivate; input that is not a number reports invalid; input
	 * that is not an HK mobile after remove852 reports that; otherwise the number goes through
	 * remove852 and the task runs with CALL_THRU_ACTIVE. The error dialogs' OK reopens this popup
	 * with the typed text.
	 */
	void displayEnterMobilePopup(String originalMobileNum) {
		if (enterMobileAlert != null && enterMobileAlert.isShowing()) {
			return;
		}

		// setup alert and view
		enterMobileAlert = new AlertDialog.Builder(this).create();
		enterMobileAlert.setTitle("Call Number Setup");
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(
				R.layout.dialpad_enter_mobile_alert_popup, null);
		final TextView message = (TextView) layout
				.findViewById(R.id.txt_dialpad_enter_mobile_alert_popup);
		final EditText editText = (EditText) layout
				.findViewById(R.id.editText_dialpad_enter_mobile_alert_popup);

		message.setText(getString(R.string.setting_call_thru_enter_mobile_prompt));
		editText.setText(originalMobileNum);

		// ok button
		enterMobileAlert.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(R.string.common_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String mobilenumber = editText.getText().toString();

						// before removing 852
						usingMobileNumber = mobilenumber;
						// An empty entry is a request to turn call-through off. The confirm dialog
						// for MOBILE_NUMBER_SET_DISACTIVE starts the task with
						// CALL_THRU_DISACTIVE.
						if (usingMobileNumber.equals("")) {
							showDialog(MOBILE_NUMBER_SET_DISACTIVE);
							return;
						} else if (!DialPadActivity
								.checkDestinationIsNumber(usingMobileNumber)) {
							showDialog(MOBILE_NUMBER_NO_VALID);
						} else if (!CallMgntPresenceMgntActivity
								.checkDestinationIsHKMobileNumber(CallNumberProcess
										.remove852(mobilenumber))) {
							showDialog(MOBILE_NUMBER_NOT_HK_NUM);
						} else {
							usingMobileNumber = CallNumberProcess
									.remove852(usingMobileNumber);
							new SetBroadWorksMobileNumberAsyncTask()
							.execute(CALL_THRU_ACTIVE);
						}
					}
				});

		// cancel button
		enterMobileAlert.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.common_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		enterMobileAlert.setView(layout);
		enterMobileAlert.show();
	}

	/**
	 * Shows the spinner and makes the window ignore touches until dismissProgressBar clears the
	 * flag. Every task that calls this calls the dismiss in onPostExecute on every result path.
	 */
	public void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

	}

	public void dismissProgressBar() {
		progressBar.setVisibility(View.GONE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	/**
	 * Sets or clears the call-through mobile number on the server, then aligns the simultaneous
	 * ring number with it. The result code is turned into a dialog on the main thread. params[0]
	 * must be a String, CALL_THRU_ACTIVE or anything else for deactivate, and the number itself is
	 * read from usingMobileNumber.
	 */
	protected class SetBroadWorksMobileNumberAsyncTask extends
	AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCallThroughDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Without a data connection the task stops before any request is made.
			if (!AppUtil.hasDataConnection(SettingActivity.this)) {
				return NO_INTERNET_CONNECTION;
			}

			if (!Constants.release)
				Log.d("On-the-go",
						"SetBroadWorksMobileNumberAsyncTask - Check Account Status");
			UserProfile userProfile = PlatformAPI
					.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
							SettingActivity.this,
							dataManipulate.getPID(), dataManipulate.getUID(),
							dataManipulate.getPwd(),
							dataManipulate.getDevicePin());
			if (!Constants.release && userProfile != null)
				Log.d("On-the-go",
						"SetBroadWorksMobileNumberAsyncTask - ResultCode:"
								+ userProfile.getResultCode()
								+ userProfile.getMessage());

			// A result code 0 leads to the account-status checks. A 1008 whose message contains
			// Matched, or a 1016 whose message contains devicePIN, ends the task. Any other
			// outcome, including a null profile or another code, falls through to the PUT below.
			if (userProfile != null && "0".equals(userProfile.getResultCode())) {
				if (!Constants.release)
					Log.d("On-the-go",
							"SetBroadWorksMobileNumberAsyncTask - Retrieve profile Succeed");
				dataManipulate.setStatus(userProfile.getStatus());
				dataManipulate.setIddStatus(userProfile.getIddStatus());
				dataManipulate.setDoctorPhoneCallMode(userProfile.getDoctorPabxMode());

				final String status = dataManipulate.getStatus();
				final String iddStatus = dataManipulate.getIddStatus();

				// Terminated, tos, and suspended or suspended-tos each stop the task with their
				// own code, compared ignoring case. Other statuses continue, and an IDD status
				// containing tidd in any of the three spellings continues the same way.
				if (status.equalsIgnoreCase("terminated")) {
					return ACCOUNT_TERMINATED;
				} else if (status.equalsIgnoreCase("tos")) {
					return ACCOUNT_TOS;
				} else if (status.equalsIgnoreCase("suspended")|| status.equalsIgnoreCase("suspended-tos")) {
					return ACCOUNT_SUSPENDED;
				} else if (iddStatus.contains("tidd")|| iddStatus.contains("Tidd") || iddStatus.contains("TIDD")) {
				}
			} else if (userProfile != null	&& "1008".equals(userProfile.getResultCode())&& userProfile.getMessage().contains("Matched")) {
				return ACCOUNT_INVALID_PASSWORD;
			} else if (userProfile != null&& "1016".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("devicePIN")) {
				return ACCOUNT_INVALID_DEVICE_PIN;
			}
			String callThruState = (String) params[0];

			String encodedAuth = dataManipulate.getEncodedAuthXSP();
			String baseurl = Constants.XSP_HOST;

			String XSI_actions_path_dir = "/com.broadsoft.xsi-actions/v2.0/user/"
					+ dataManipulate.getXSIUserName()
					+ "/services/broadworksmobility";
			// Both branches PUT to the same mobility path. From runPut, 1103 is treated as
			// success, 1105 as unauthorized, and any other value as failure. Only success updates
			// the stored number and clears usingMobileNumber.
			if (callThruState.equals(CALL_THRU_ACTIVE)) {
				String putXML = HttpXSPUtil
						.setupHttpBroadWorksMobilityXML(usingMobileNumber);
				HttpXSPUtil httpServicesBM = new HttpXSPUtil(baseurl, XSI_actions_path_dir, encodedAuth, putXML);
				int putResult = httpServicesBM.runPut(getApplicationContext());

				if (putResult == 1103) {
					dataManipulate.setCallThroughMobileNumber(usingMobileNumber);
					usingMobileNumber = "";
				} else if (putResult == 1105) {
					return XSP_UNAUTHORIZED_FAIL;
				} else {
					return MOBILE_NUMBER_SET_FAIL;
				}
				if (!Constants.release) Log.d("On-the-go", "Call Thru - Set Mobile Number OKAY");
			} else {
				// The deactivate body is the fixed XML from
				// setupDisactiveHttpBroadWorksMobilityXML, and success stores "" as the
				// call-through number.
				String putXML = setupDisactiveHttpBroadWorksMobilityXML();
				HttpXSPUtil httpServicesBM = new HttpXSPUtil(baseurl, XSI_actions_path_dir, encodedAuth,putXML);
				int putResult = httpServicesBM.runPut(getApplicationContext());

				if (putResult == 1103) {
					dataManipulate.setCallThroughMobileNumber("");
					usingMobileNumber = "";
				} else if (putResult == 1105) {
					return XSP_UNAUTHORIZED_FAIL;
				} else {
					return MOBILE_NUMBER_SET_FAIL;
				}
				if (!Constants.release) Log.d("On-the-go", "Call Thru - Set Mobile Number OKAY");
			}

			// Update SIM Ring Number Record
			if (!Constants.release)
				Log.d("On-the-go", "Call Thru - Set SIM Ring Number = Call Thru Number");
			// Either way, the stored call-through number becomes the last simultaneous ring number
			// before modifySimRingNumber pushes it. After a deactivation both are "", so
			// modifySimRingNumber is called with "". TRUE from it means overall success, E401
			// means unauthorized, and anything else means failure.
			dataManipulate.setLastUseSimRingNumber(dataManipulate.getCallThroughMobileNumber());
			XSPStatusEnum result = modifySimRingNumber(dataManipulate.getlastUseSimRingNumber());

			if (result == XSPStatusEnum.TRUE)
				return MOBILE_NUMBER_SET_SUCCESS;
			else if (result == XSPStatusEnum.E401)
				return XSP_UNAUTHORIZED_FAIL;
			else
				return MOBILE_NUMBER_SET_FAIL;

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissCallThroughDialog();
			if (result.equals(NO_INTERNET_CONNECTION)) {
				showIosDialog(NO_INTERNET_CONNECTION);
			} else if (result.equals(XSP_UNAUTHORIZED_FAIL)) {
				showDialog(XSP_UNAUTHORIZED_FAIL);
			} else if (result.equals(MOBILE_NUMBER_SET_FAIL)) {
				showDialogCallThruSetFail();
			} else if (result.equals(MOBILE_NUMBER_SET_SUCCESS)) {
				updateCallThurText();
				if (dataManipulate.getIsAccountMustChangePassword().equals(
						"TRUE")) {
					if (dataManipulate.getlastUseSimRingNumber().equals("")) {
						dataManipulate
						.setLastUseSimRingNumber(dataManipulate
								.getCallThroughMobileNumber());
					}
					dataManipulate.setIsAccountMustChangePassword("FALSE");
				}
				showDialog(MOBILE_NUMBER_SET_SUCCESS);
			} else if (result.equals(ACCOUNT_TERMINATED)) {
				showDialog(ACCOUNT_TERMINATED);
			} else if (result.equals(ACCOUNT_TOS)) {
				showDialog(ACCOUNT_TOS);
			} else if (result.equals(ACCOUNT_SUSPENDED)) {
				showDialog(ACCOUNT_SUSPENDED);
			} else if (result.equals(ACCOUNT_INVALID_PASSWORD)) {
				if (!Constants.release)
					Log.d("On-the-go",
							"SetBroadWorksMobileNumberAsyncTask - ACCOUNT_INVALID_PASSWORD");
				showDialog(ACCOUNT_INVALID_PASSWORD);
			} else if (result.equals(ACCOUNT_INVALID_DEVICE_PIN)) {
				if (!Constants.release)
					Log.d("On-the-go",
							"SetBroadWorksMobileNumberAsyncTask - ACCOUNT_INVALID_DEVICE_PIN");
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			}
		}
	}

	/**
	 * The condition reads as: no dialog yet, or a dialog that is not showing. && binds tighter
	 * than ||, so the null check guards isShowing. Used by the password change flow.
	 */
	protected void showProgressDialog() {
		if (mProgressDialog == null || mProgressDialog != null&& !mProgressDialog.isShowing()) {
			mProgressDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
			mProgressDialog.setTitle(getString(R.string.setting_meta_change_password));
			mProgressDialog.setMessage(getString(R.string.setting_meta_change_password_load_updating));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	protected void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Same create-only-when-not-showing rule as showProgressDialog, for the call-through task.
	 */
	private void showCallThroughDialog() {
		if (mCallThroughDialog == null || mCallThroughDialog != null&& !mCallThroughDialog.isShowing()) {
			mCallThroughDialog = ProgressDialog.show(this,
					getString((R.string.call_mgnt_fixed_line_load_title)),
					getString(R.string.call_mgnt_fixed_line_load_updating));
		}
	}

	private void dismissCallThroughDialog() {
		if (mCallThroughDialog != null && mCallThroughDialog.isShowing()) {
			mCallThroughDialog.dismiss();
			mCallThroughDialog = null;
		}
	}

	private void updateCallThurText() {
	}

	/**
	 * Logout confirmation. Yes first starts a background thread that removes the push token from
	 * the notification servers when voicemail is TRUE or Efax is active. It then tears down
	 * network monitoring when needed, cancels the SmartLineService timer, stops that service and
	 * calls performLogout. The background thread runs alongside these steps and may still be
	 * working after finish.
	 */
	public void showLogoutConfirmDlg() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this, R.style.SmartlineAlertDialogStyle);
		dialog.setMessage(R.string.setting_logout_confirmation);
		dialog.setPositiveButton(R.string.common_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable() {
							public void run() {
								DataManipulate dataManipulate = new DataManipulate(SettingActivity.this);
								if (dataManipulate.getVoicemail().equals("TRUE") || dataManipulate.getEfaxStatus().equals("active")) {
									final String regId = MyInstanceIDListenerService.getToken();
									//remove entry from GCM server
									if (!Constants.release) 
										Log.d("On-the-go", "FCMIntentService logout onUnregistered " + regId);
									GCMServerUtilities.unregister(SettingActivity.this, regId);	
									GCMServerUtilities gcmUtil = new GCMServerUtilities();
									gcmUtil.pushNotificationUnregister(SettingActivity.this, regId);
								}

							}
						}).start();

						// Unregister the network callback / broadcast receiver
						if (CallMgntPresenceMgntActivity.alreadySipReg && dataManipulate.getFeatureGroup().equalsIgnoreCase(FGNAME_OUT_OF_TOWN) && !dataManipulate.getOpenBizTravelerApp())
						{
							if (!Constants.release)	Log.d("On-the-go", "unregBroadcastReceiver");
							CallMgntPresenceMgntActivity.alreadySipReg = false;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

								if (connectivityManager != null) {
									if (IFMCInternetCallTabActivity.mNetworkCallBack != null) {
										connectivityManager.unregisterNetworkCallback(IFMCInternetCallTabActivity.mNetworkCallBack);
										IFMCInternetCallTabActivity.mNetworkCallBack = null;
									}
								}
							} else if (IFMCInternetCallTabActivity.mBroadcastreceiver != null ) {
								unregisterReceiver(IFMCInternetCallTabActivity.mBroadcastreceiver);
								IFMCInternetCallTabActivity.mBroadcastreceiver = null;
							}
						}

						// The timer is cancelled, its cancelled tasks purged, and the static field
						// nulled so no other code reuses a dead timer.
						if (SmartLineService.timer != null) {
							SmartLineService.timer.cancel();
							SmartLineService.timer.purge();
							SmartLineService.timer = null;
						}
						stopService(new Intent(SettingActivity.this, SmartLineService.class));
						performLogout();

						// commit writes synchronously. This still runs after performLogout,
						// because finish only schedules the activity's end.
						sp.edit().putString("doctorcallmode", "")
						.commit();
						
					}
				});
		dialog.setNegativeButton(R.string.common_no, null);
		dialog.setCancelable(false);

		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	public void showEnableForceTunnelConfirmDlg() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.setting_force_tunnel_enable_prompt);
		dialog.setPositiveButton(R.string.common_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.setNegativeButton(R.string.common_no, null);

		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	public void showCancelForceTunnelConfirmDlg() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.setting_force_tunnel_cancel_prompt);
		dialog.setPositiveButton(R.string.common_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.setNegativeButton(R.string.common_no, null);

		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	/**
	 * Yes turns answer confirmation on through UpdateSIMRingSettingAsyncTask with TRUE. The stored
	 * flag changes only when that task reports success.
	 */
	public void showEnableAnswerConfirmationConfirmDlg() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.setting_answer_conf_required_enable_prompt);
		dialog.setPositiveButton(R.string.common_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!Constants.release) Log.d("On-the-go", "Answer Confirmation ON");
						// setSIMRingNumber
						new UpdateSIMRingSettingAsyncTask().execute("TRUE");
					}
				});
		dialog.setNegativeButton(R.string.common_no, null);

		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	/**
	 * Yes turns answer confirmation off through the same task with FALSE.
	 */
	public void showDisableAnswerConfirmationConfirmDlg() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.setting_answer_conf_required_disable_prompt);
		dialog.setPositiveButton(R.string.common_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!Constants.release) 
							Log.d("On-the-go", "Answer Confirmation OFF");
						// setSIMRingNumber
						new UpdateSIMRingSettingAsyncTask().execute("FALSE");
					}
				});
		dialog.setNegativeButton(R.string.common_no, null);

		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	private final int NO_INTERNET_CONNECTION = 2001;
	private final int MOBILE_NUMBER_NO_VALID = 2002;
	private final int MOBILE_NUMBER_SET_DISACTIVE = 2003;
	private final int MOBILE_NUMBER_SET_FAIL = 2004;
	private final int MOBILE_NUMBER_SET_SUCCESS = 2005;
	private final int SET_ANSWER_CONF_FAIL = 2006;
	private final int SET_ANSWER_CONF_SUCCESS = 2007;
	private final int SET_ANSWER_CONF_ON_SUCCESS = 2008;
	private final int SET_ANSWER_CONF_OFF_SUCCESS = 2009;
	private final int MOBILE_NUMBER_NOT_HK_NUM = 2010;
	private final int ACCOUNT_INVALID_DEVICE_PIN = 2011;
	private final int ACCOUNT_INVALID_PASSWORD = 2012;
	private final int ACCOUNT_SUSPENDED = 2013;
	private final int ACCOUNT_TOS = 2014;
	private final int ACCOUNT_TERMINATED = 2015;
	private final int SET_BIZTRAVELER_UNCHECK = 3000;
	
	/**
	 * Activity.showDialog keeps a non-null result per id and calls this method again only while it
	 * returns null. The AlertDialog cases are therefore built once per activity instance and
	 * reused. The IosDialog cases show themselves and return null, so they are rebuilt, with fresh
	 * text, on every showDialog call.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Boolean cancelableBaby = false;
		switch (id) {
		case NO_INTERNET_CONNECTION:
			new IosDialog(SettingActivity.this, "MESSAGE_DIALOG", getString(R.string.keypad_call_thru_no_connection), "MESSAGE_DIALOG_WARNING_ICON")
			.setCancelable(cancelableBaby).setPositiveButton(getString(R.string.common_ok), v -> {})
			.setNegativeButton(getString(R.string.common_cancel), v -> {})
			.middlePopUpBuilder(() -> {}, "").show();
			break;
		case MOBILE_NUMBER_NO_VALID:
			// OK reopens the entry popup prefilled with the rejected input, so the user can
			// correct it.
			new IosDialog(SettingActivity.this, "MESSAGE_DIALOG", getString(R.string.keypad_call_thru_enter_mobile_error), "MESSAGE_DIALOG_WARNING_ICON")
			.setCancelable(cancelableBaby).setPositiveButton(getString(R.string.common_ok), v -> displayEnterMobilePopup(usingMobileNumber))
			.setNegativeButton(getString(R.string.common_cancel), v -> {})
			.middlePopUpBuilder(() -> {}, "").show();
			break;
		case MOBILE_NUMBER_SET_DISACTIVE:
			new IosDialog(SettingActivity.this, "MESSAGE_DIALOG", getString(R.string.setting_call_thru_enter_mobile_disactive_confirm), "MESSAGE_DIALOG_WARNING_ICON")
			.setCancelable(cancelableBaby).setPositiveButton(getString(R.string.common_ok), v -> new SetBroadWorksMobileNumberAsyncTask().execute(CALL_THRU_DISACTIVE))
			.setNegativeButton(getString(R.string.common_cancel), v -> {})
			.middlePopUpBuilder(() -> {}, "").show();
			break;
		case MOBILE_NUMBER_SET_FAIL:
			if (!Constants.release) Log.d("On-the-go", "callThruFailMessage: "+ DialPadActivity.callThruFailMessage);
			String callThruFailMessage;
			// A server message is used only when it is non-empty and longer than five characters.
			// A five-character message such as Error falls back to the generic failure string. The
			// static message is then blanked so it is not shown again on the next failure.
			if (!DialPadActivity.callThruFailMessage.equals("")&& DialPadActivity.callThruFailMessage.length() > 5) {
				callThruFailMessage = DialPadActivity.callThruFailMessage.trim();
			} else {
				callThruFailMessage = getString(R.string.keypad_call_thru_enter_mobile_set_fail);
			}
			
			new IosDialog(SettingActivity.this, "MESSAGE_DIALOG", callThruFailMessage, "MESSAGE_DIALOG_WARNING_ICON")
			.setCancelable(cancelableBaby).setPositiveButton(getString(R.string.common_ok), v -> displayEnterMobilePopup(usingMobileNumber))
			.setNegativeButton(getString(R.string.common_cancel), v -> {})
			.middlePopUpBuilder(() -> {}, "").show();
			DialPadActivity.callThruFailMessage = "";
			break;
		case MOBILE_NUMBER_SET_SUCCESS:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.keypad_call_thru_enter_mobile_set_success)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			break;
		case SET_ANSWER_CONF_FAIL:
			dialog = new AlertDialog.Builder(this)
			.setMessage(
					R.string.setting_answer_conf_required_update_fail)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).create();
			break;
		case SET_ANSWER_CONF_SUCCESS:
			dialog = new AlertDialog.Builder(this)
			.setMessage(
					R.string.setting_answer_conf_required_update_success)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).create();
			break;
		case MOBILE_NUMBER_NOT_HK_NUM:
			new IosDialog(SettingActivity.this, "MESSAGE_DIALOG", getString(R.string.call_mgnt_presence_mgnt_prompt_everywhere_number_error_prompt), "MESSAGE_DIALOG_WARNING_ICON")
			.setCancelable(cancelableBaby).setPositiveButton(getString(R.string.common_ok), v -> displayEnterMobilePopup(usingMobileNumber))
			.setNegativeButton(getString(R.string.common_cancel), v -> {})
			.middlePopUpBuilder(() -> {}, "").show();
			break;

		case ACCOUNT_INVALID_DEVICE_PIN:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.account_auth_fail_dpin)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			break;
		case ACCOUNT_INVALID_PASSWORD:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.account_auth_fail_pwd)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			break;
		case ACCOUNT_SUSPENDED:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.account_suspended)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			break;
		case ACCOUNT_TOS:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.account_tos)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			break;
		case ACCOUNT_TERMINATED:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.account_terminated)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
				// Cancel leaves the account logged in; only OK goes on to performLogout.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Performs the same local logout as the other logouts here: stops the services,
					// cancels the notifications, and returns RESULT_OK with LOGIN_ID to the caller.
					performLogout();
				}
			}).setNegativeButton(R.string.common_cancel, null).create();
			break;
		case XSP_UNAUTHORIZED_FAIL:
			if (!Constants.release)
				Log.d("On-the-go",
						"XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
			// The handler shows its own unauthorized alert, so this case returns null and runs
			// again on each showDialog call.
			HttpStatusCodeHandler httpStatusCodeHandler = new HttpStatusCodeHandler(this);
			httpStatusCodeHandler.showUnauthorizedAlert();
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Used by the call-through task. Message choice and clearing follow the same rule as the
	 * MOBILE_NUMBER_SET_FAIL dialog. usingMobileNumber still holds the failed input here, because
	 * only success resets it, so OK reopens the popup with it.
	 */
	private void showDialogCallThruSetFail() {
		if (!Constants.release)
			Log.d("On-the-go", "callThruFailMessage: "
					+ DialPadActivity.callThruFailMessage);
		String callThruFailMessage;
		if (!DialPadActivity.callThruFailMessage.equals("")
				&& DialPadActivity.callThruFailMessage.length() > 5) {
			callThruFailMessage = DialPadActivity.callThruFailMessage.trim();
		} else {
			callThruFailMessage = getString(R.string.keypad_call_thru_enter_mobile_set_fail);
		}
		new AlertDialog.Builder(this)
		.setMessage(callThruFailMessage)
		.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				displayEnterMobilePopup(usingMobileNumber);
			}
		}).create().show();
		DialPadActivity.callThruFailMessage = "";
	}

	/**
	 * Changes the answer-confirmation setting on the server. params[0] must be the String TRUE or
	 * FALSE. On success the stored flag is updated before the confirmation dialog is shown.
	 */
	private class UpdateSIMRingSettingAsyncTask extends AsyncTask<Object, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showUpdateSIMRingSettingDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			if (!Constants.release)
				Log.d("On-the-go", "Check Connection");
			if (!AppUtil.hasDataConnection(SettingActivity.this)) {
				return NO_INTERNET_CONNECTION;
			}
			String answerConfirmation = (String) params[0];

			int result = reEnableSimRing(answerConfirmation);
			if (result == XSP_UNAUTHORIZED_FAIL) {
				return XSP_UNAUTHORIZED_FAIL;
			} else {
				return result;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissUpdateSIMRingSettingDialog();
			if (result.equals(NO_INTERNET_CONNECTION)) {
				if (!Constants.release)
					Log.d("On-the-go", "NO_INTERNET_CONNECTION");
				showIosDialog(NO_INTERNET_CONNECTION);
			} else if (result.equals(SET_ANSWER_CONF_FAIL)) {
				showDialog(SET_ANSWER_CONF_FAIL);
			} else if (result.equals(SET_ANSWER_CONF_SUCCESS)) {
				showDialog(SET_ANSWER_CONF_SUCCESS);
			} else if (result.equals(SET_ANSWER_CONF_ON_SUCCESS)) {
				// The two ON/OFF success codes store the new flag and then share the generic
				// success dialog.
				dataManipulate.setAnswerConfirmationRequired("TRUE");
				showDialog(SET_ANSWER_CONF_SUCCESS);
			} else if (result.equals(SET_ANSWER_CONF_OFF_SUCCESS)) {
				dataManipulate.setAnswerConfirmationRequired("FALSE");
				showDialog(SET_ANSWER_CONF_SUCCESS);
			} else if (result.intValue() == ACCOUNT_INVALID_PASSWORD) {
				showDialog(ACCOUNT_INVALID_PASSWORD);
			} else if (result.intValue() == ACCOUNT_INVALID_DEVICE_PIN) {
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			} else if (result.intValue() == XSP_UNAUTHORIZED_FAIL) {
				showDialog(XSP_UNAUTHORIZED_FAIL);
			}
		}

	}

	private void showUpdateSIMRingSettingDialog() {
		if (mUpdateSIMRingSettingDialog == null
				|| mUpdateSIMRingSettingDialog != null
				&& !mUpdateSIMRingSettingDialog.isShowing()) {
			mUpdateSIMRingSettingDialog = ProgressDialog.show(this,
					getString(R.string.setting_answer_conf_required),getString(R.string.setting_answer_conf_required_loading));
		}
	}

	private void dismissUpdateSIMRingSettingDialog() {
		if (mUpdateSIMRingSettingDialog != null
				&& mUpdateSIMRingSettingDialog.isShowing()) {
			mUpdateSIMRingSettingDialog.dismiss();
			mUpdateSIMRingSettingDialog = null;
		}
	}

	/**
	 * Blocking: refreshes the profile, maps the feature group to a presence mode, and only for
	 * MODE_EVERYWHERE or MODE_PRIVATE with a stored last ring number PUTs the ring entry. Other
	 * modes, or an empty number, return the ON/OFF success code without any PUT. For example,
	 * feature group 2 becomes MODE_MEETING and returns SET_ANSWER_CONF_ON_SUCCESS for TRUE.
	 */
	public int reEnableSimRing(String answerConfirmationRequired) {
		if (!Constants.release)
			Log.d("On-the-go", "reEnableSimRing - Check Account Status");
		UserProfile userProfile = PlatformAPI
				.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
						SettingActivity.this, dataManipulate.getPID(),
						dataManipulate.getUID(), dataManipulate.getPwd(),
						dataManipulate.getDevicePin());
		if (userProfile == null
				|| !"0".equals(userProfile.getResultCode())) {
			// Only the same two credential failures as the call-through task get their own codes;
			// every other profile failure, including a null profile, becomes SET_ANSWER_CONF_FAIL.
			if (userProfile != null && userProfile.getResultCode() != null) {
				if (userProfile.getResultCode().equals("1008")
						&& userProfile.getMessage().contains("Matched")) {
					if (!Constants.release)
						Log.d("On-the-go",
								"auto retrieve profile fail - 1008 - Password incorrect");
					return ACCOUNT_INVALID_PASSWORD;
				} else if (userProfile.getResultCode().equals("1016")
						&& userProfile.getMessage().contains("devicePIN")) {
					if (!Constants.release)
						Log.d("On-the-go",
								"auto retrieve profile fail - 1016 - Device Pin Invalid");
					return ACCOUNT_INVALID_DEVICE_PIN;
				}
			}
			return SET_ANSWER_CONF_FAIL;
		}

		if (!Constants.release)
			Log.d("On-the-go", "reEnableSimRing - Retrieve profile Succeed");

		dataManipulate.setFeatureGroup(userProfile.getFeatureGroup());
		String FGNAME = dataManipulate.getFeatureGroup();
		if (!Constants.release)
			Log.d("On-the-go", "reEnableSimRing - FGNAME: " + FGNAME);
		// Blank, a single space and the literal text null all count as a missing feature group.
		// Values 1–4, NA and 0 each select a mode, and anything else fails.
		if (FGNAME == null || FGNAME.equals("")
				|| FGNAME.equals("null") || FGNAME.equals(" ")) {
			return SET_ANSWER_CONF_FAIL;
		} else if (FGNAME.equals("1")) {
			if (!Constants.release)
				Log.d("On-the-go", "reEnableSimRing - FGNAME: FGNAME_REACH_ME_EVERYWHERE");
			dataManipulate.setSelectedPresMgntMode("MODE_EVERYWHERE");
		} else if (FGNAME.equals("2")) {
			if (!Constants.release)
				Log.d("On-the-go", "reEnableSimRing - FGNAME: FGNAME_IN_A_MEETING");
			dataManipulate.setSelectedPresMgntMode("MODE_MEETING");
		} else if (FGNAME.equals(FGNAME_OUT_OF_TOWN)) {
			if (!Constants.release)
				Log.d("On-the-go", "reEnableSimRing - FGNAME: FGNAME_OUT_OF_TOWN");
			dataManipulate.setSelectedPresMgntMode("MODE_FOREIGN");
		} else if (FGNAME.equals("4")) {
			if (!Constants.release)
				Log.d("On-the-go", "reEnableSimRing - FGNAME: FGNAME_PRIVATE_LIFE");
			dataManipulate.setSelectedPresMgntMode("MODE_PRIVATE");
		} else if (FGNAME.equals("NA") || FGNAME.equals("0")) {
			if (!Constants.release)
				Log.d("On-the-go", "reEnableSimRing - FGNAME: FGNAME_NONE");
			dataManipulate.setSelectedPresMgntMode("MODE_NONE");
		} else {
			return SET_ANSWER_CONF_FAIL;
		}

		String selectedPresMgntMode = dataManipulate.getSelectedPresMgntMode();
		if (!(selectedPresMgntMode.equals("MODE_EVERYWHERE") || selectedPresMgntMode.equals("MODE_PRIVATE"))) {
			if (answerConfirmationRequired.equalsIgnoreCase("TRUE"))
				return SET_ANSWER_CONF_ON_SUCCESS;
			else
				return SET_ANSWER_CONF_OFF_SUCCESS;
		}

		if (dataManipulate.getlastUseSimRingNumber().equals("")) {
			if (answerConfirmationRequired.equalsIgnoreCase("TRUE"))
				return SET_ANSWER_CONF_ON_SUCCESS;
			else
				return SET_ANSWER_CONF_OFF_SUCCESS;
		}

		String simRingNumber = dataManipulate.getlastUseSimRingNumber();

		String encodedAuthXSP = dataManipulate.getEncodedAuthXSP();
		String XSI_actions_path_dir = "/com.broadsoft.xsi-actions/v2.0/user/"
				+ dataManipulate.getXSIUserName()
				+ "/services/SimultaneousRingPersonal";
		String baseurlXSI = Constants.XSP_HOST;

		// The value is lowercased before it goes into the XML; the comparisons below ignore case,
		// so they still match.
		answerConfirmationRequired = answerConfirmationRequired.toLowerCase();
		String simRingXML = OneCommSimultaneousActivity.setupHttpSimRingXML(true, simRingNumber, answerConfirmationRequired, dataManipulate);
		HttpXSPUtil httpUtil = new HttpXSPUtil(baseurlXSI, XSI_actions_path_dir, encodedAuthXSP, simRingXML);
		int return_code = httpUtil.runPut(this);

		// From runPut, 1104 is treated as failure, 1105 as unauthorized, and every other value as
		// success.
		if (return_code == 1104) {
			return SET_ANSWER_CONF_FAIL;
		} else if (return_code == 1105) {
			return XSP_UNAUTHORIZED_FAIL;
		} else {
			if (answerConfirmationRequired.equalsIgnoreCase("TRUE"))
				return SET_ANSWER_CONF_ON_SUCCESS;
			else
				return SET_ANSWER_CONF_OFF_SUCCESS;
		}
	}

	/**
	 * Blocking. It GETs the current simultaneous ring entry and reads its active flag, then PUTs
	 * the entry back with that same active state, the given number and the stored
	 * answer-confirmation flag. GET and PUT replies map to TRUE, FALSE or E401. A parse or close
	 * failure returns FALSE before any PUT is sent.
	 */
	public AbstractConstants.XSPStatusEnum modifySimRingNumber(String simRingNumber) {
		AbstractConstants.XSPStatusEnum rst_status = AbstractConstants.XSPStatusEnum.FALSE;
		String encodedAuthXSP = dataManipulate.getEncodedAuthXSP();

		// Step one - check current simultaneous status
		String baseurlXSP = Constants.XSP_HOST;
		String XSI_actions_path_dir = "/com.broadsoft.xsi-actions/v2.0/user/"
				+ dataManipulate.getXSIUserName()
				+ "/services/SimultaneousRingPersonal";

		HttpXSPUtil httpUtilGet = new HttpXSPUtil(baseurlXSP,
				XSI_actions_path_dir, encodedAuthXSP);
		HttpResponse httpResponse = httpUtilGet.runGetResponse(getApplicationContext());
		if (httpResponse != null) {
			int _code = httpResponse.getStatusLine().getStatusCode();
			if (_code == HttpStatus.SC_OK) {
				if (!Constants.release)
					Log.d("On-the-go", "Call OK, with 200 responseCode, "+ httpResponse.getStatusLine().getReasonPhrase());

				InputStream httpGetResult = null;
				String xml_active = "";
				try {
					httpGetResult = httpResponse.getEntity().getContent();
					if (!Constants.release)
						Log.d("On-the-go","modifySimRingNumber - httpGetResult is not NULL");
					DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
					documentBuilderFactory.setExpandEntityReferences(false);
					DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
					Document doc = documentBuilder.parse(httpGetResult);
					doc.getDocumentElement().normalize();

					xml_active = doc.getElementsByTagName("active").item(0).getTextContent(); // active element must exist

					if (!Constants.release)
						Log.d("On-the-go", "XML active: " + xml_active);
				} catch (Exception e) {
					if (!Constants.release)
						Log.d("On-the-go","modifySimRingNumber - httpGetResult is not NULL, but exception "+ e.getLocalizedMessage());
					e.printStackTrace();
					return rst_status = AbstractConstants.XSPStatusEnum.FALSE;
				} finally {
					try {
						if (httpGetResult != null) httpGetResult.close();
					} catch (IOException e) {
						e.printStackTrace();
						return rst_status = AbstractConstants.XSPStatusEnum.FALSE;
					}
				}

				String answerConfirmationRequired = dataManipulate.getAnswerConfirmationRequired();
				answerConfirmationRequired = answerConfirmationRequired
						.toLowerCase();
				String httpSimRingXML;
				// Keeps the server's on/off state unchanged while replacing the number. For
				// example, active true builds the XML with true; any other text, including false,
				// builds it with false.
				if (xml_active.equalsIgnoreCase("TRUE")) {
					httpSimRingXML = OneCommSimultaneousActivity.setupHttpSimRingXML(true, /*"TRUE" for active*/ simRingNumber,
							answerConfirmationRequired, dataManipulate);
				} else {
					httpSimRingXML = OneCommSimultaneousActivity.setupHttpSimRingXML(false, /*"False" for disable*/ simRingNumber,
							answerConfirmationRequired, dataManipulate);
				}

				if (!Constants.release)
					Log.d("On-the-go", "modifySimRingNumber - xml= " + httpSimRingXML);

				HttpXSPUtil httpServicesSimRing = new HttpXSPUtil(
						baseurlXSP, XSI_actions_path_dir, encodedAuthXSP,
						httpSimRingXML);

				int return_code = -1;
				return_code = httpServicesSimRing.runPut(this);
				if (return_code == 1104)
					return rst_status = AbstractConstants.XSPStatusEnum.FALSE;
				else if (return_code == 1105)
					return rst_status = AbstractConstants.XSPStatusEnum.E401;
				else
					return rst_status = AbstractConstants.XSPStatusEnum.TRUE;
			} else if (_code == HttpStatus.SC_UNAUTHORIZED) {
				if (!Constants.release)
					Log.d("On-the-go", "Call Fail, with code "
							+ httpResponse.getStatusLine().getStatusCode()
							+ " Reason: "
							+ httpResponse.getStatusLine().getReasonPhrase()
							+ " Entity: " + httpResponse.getEntity());
				rst_status = AbstractConstants.XSPStatusEnum.E401;
			} else {
				if (!Constants.release)
					Log.d("On-the-go", "Call Fail, with code "
							+ httpResponse.getStatusLine().getStatusCode()
							+ " Reason: "
							+ httpResponse.getStatusLine().getReasonPhrase()
							+ " Entity: " + httpResponse.getEntity());
				rst_status = AbstractConstants.XSPStatusEnum.FALSE;
			}
		} else {
			if (!Constants.release)
				Log.d("On-the-go", "modifySimRingNumber - httpGetResult is NULL");
			rst_status = AbstractConstants.XSPStatusEnum.FALSE;
		}

		return rst_status;
	}

	/**
	 * Refreshes all server-side settings behind this screen before displayStatus paints them. The
	 * two flags are set in doInBackground and read in onPostExecute; AsyncTask makes background
	 * writes visible to onPostExecute, so they need no extra synchronisation.
	 */
	private class QueryCallForwardStateAsyncTask extends
	AsyncTask<Object, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressBar();
		}

		boolean retrvCallForwardFail = false;
		boolean retrvSimRingFail = false;

		@Override
		protected Integer doInBackground(Object... params) {
			if (!Constants.release)
				Log.d("On-the-go",
						"QueryCallForwardStateAsyncTask - Check Connection");

			if (!AppUtil.hasDataConnection(SettingActivity.this)) {
				return NO_INTERNET_CONNECTION;
			}
			
			final DataManipulate dm = new DataManipulate(SettingActivity.this);
			
			// Check Account Status
			final int status = DialPadActivity
					.callAPICheckAccountStatus(SettingActivity.this, dm);
			if ((status == 3)
					|| (status == 2)
					|| (status == 1)
					|| (status == 7)
					|| (status == 6)
					|| (status == 5)) {
				return status;
			}
			
			if (!Constants.release)
				Log.d("On-the-go",
						"QueryCallForwardStateAsyncTask - All pre-check is done");
			
			XSPStatusEnum result = OneCommCallForwardingActivity
					.enquiryOneCommCallForwardStatus(dm,
							getApplicationContext());

			// Unauthorized stops the task; a FALSE only marks the forwarding part as failed and
			// the query goes on, so the later steps still run.
			if (result == XSPStatusEnum.E401)
				return ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL;
			else if (result == XSPStatusEnum.FALSE)
				retrvCallForwardFail = true;
			
			// EFax/Vm Profile
			if (!OneCommCallForwardingActivity.callAPIGetUserVoiceManagementRequest(dm)) {
				retrvCallForwardFail = true;
			}
			
			// The ring number is only looked at when SIM ring is allowed. With recording or
			// anywhere enabled, the DN lookup supplies the number, and a null lookup ends the task
			// as a plain failure. Otherwise getSimRingStatus stores the ring state. Only its FALSE
			// result sets the flag: an E401 from it neither sets the flag nor ends the task.
			if (dm.getAllowSIMRing().equals("TRUE")) {
				if (dm.getRecording().equalsIgnoreCase("TRUE")) {
					String broadworkAnywhereNumber = HttpXSPUtil.broadworksAnywhereGetDN(SettingActivity.this);
					if (broadworkAnywhereNumber == null) {
						return ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL;
					} else {
						dm.setLastUseSimRingNumber(broadworkAnywhereNumber);
					}
				} else if (dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
					String broadworkAnywhereNumber = HttpXSPUtil.broadworksAnywhereGetDN(SettingActivity.this);
					if (broadworkAnywhereNumber == null) {
						return ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL;
					} else {
						dm.setLastUseSimRingNumber(broadworkAnywhereNumber);
					}
				} else {
					XSPStatusEnum simRingResult = getSimRingStatus(dm, SettingActivity.this);
					if (simRingResult  == AbstractConstants.XSPStatusEnum.FALSE) {
							retrvSimRingFail = true;
					}

				}
			}
			
			// Success needs both parts to have succeeded. Then, for an active Efax account, a
			// profile fetch that returns 6012 takes precedence over the success code.
			if (retrvCallForwardFail == false && retrvSimRingFail == false) {
				if (dataManipulate.getEfaxStatus().equals("active") && HttpEfaxAPIUtil.callAPIGetEfaxUserProfile(dataManipulate, SettingActivity.this) == 6012)
					return 6012;
				
				return ONECOMM_CALL_FORWARD_STATUS_QUERY_SUCCESS;
			} else {
				return ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL;
			}
		}

		@Override
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);
			dismissProgressBar();
			if (status.equals(NO_INTERNET_CONNECTION))
				showIosDialog(NO_INTERNET_CONNECTION);
			else if (status.equals(ONECOMM_CALL_FORWARD_STATUS_QUERY_SUCCESS))
				displayStatus();
			else if (status.equals(ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL))
				showIosDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL);
			else if (status.equals(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL) || status.equals(5)) {
				
				if (retrvCallForwardFail == true && retrvSimRingFail == true)
					showIosDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF_SR);
				else if (retrvCallForwardFail == true)
					showIosDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF);
				else if (retrvSimRingFail == true)
					showIosDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_SR);
				else
					showIosDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL);
			} else if (status.equals(6012))
				showIosDialog(6012);
			// the account check's codes, shown by their dialogs
			else if (status.equals(3))
				showDialog(ACCOUNT_TERMINATED);
			else if (status.equals(2))
				showDialog(ACCOUNT_TOS);
			else if (status.equals(1))
				showDialog(ACCOUNT_SUSPENDED);
			else if (status.equals(7))
				showDialog(ACCOUNT_INVALID_PASSWORD);
			else if (status.equals(6))
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			else 
				showDialog(status.intValue());

		}
	}

	/**
	 * Refreshes only the Efax profile. 6011 from the API repaints through displayStatus, and 6012
	 * shows the profile failure dialog. Any other code just hides the spinner.
	 */
	public class GetEfaxProfileAsyncTask extends AsyncTask<Object, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressBar();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			if (!AppUtil.hasDataConnection(SettingActivity.this)) {
				return NO_INTERNET_CONNECTION;
			}
			return HttpEfaxAPIUtil.callAPIGetEfaxUserProfile(dataManipulate, SettingActivity.this);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissProgressBar();
			if (result.equals(NO_INTERNET_CONNECTION))
				showIosDialog(NO_INTERNET_CONNECTION);
			else if (result.equals(6012))
				showIosDialog(6012);
			else if (result.equals(6011))
				displayStatus();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Back finishes this screen, using the overridden finish with its slide animation, and starts
	 * the tab activity in a new task. The marker in StartupActivity.fromNoti is set first, so it
	 * is in place before that activity starts.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			StartupActivity.fromNoti = "SETLANGUAGE";
			intent.setClass(SettingActivity.this,
					IFMCInternetCallTabActivity.class);
			startActivity(intent);
		}
		// Back is consumed here. Other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Static and cleared by onCreate; nothing in this class sets it to true.
	 */
	public static boolean firstTimeSetup = false;

	/**
	 * Password change dialog with two masked fields. Whatever the input, an AlertDialog positive
	 * button closes the dialog, so validation errors appear in a separate message and the typed
	 * text is lost. Valid input is encrypted and stored as localMsUserPw before a session ID is
	 * requested. Each callback dismisses the progress dialog and shows a result message.
	 */
	public void showChangeMetaPwDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
		alert.setTitle(getString(R.string.metaswitch_change_meta_pw));
		alert.setMessage(getString(R.string.metaswitch_change_meta_pw_prompt));
		alert.setCancelable(false);
		
		// Builder.getContext returns a context with the dialog theme, so both fields are created
		// with it to match the dialog.
		final Context context1 = alert.getContext();
		final Context context2 = alert.getContext();
		
		final LinearLayout linearlayout = new LinearLayout(this);
		linearlayout.setOrientation(1);
		linearlayout.setGravity(1);
		linearlayout.setPadding(30, 0, 30, 0);

		final EditText metaPassword = new EditText(context1);
		final EditText reMetaPw = new EditText(context2);

		linearlayout.addView(metaPassword);
		metaPassword.setSingleLine();
		metaPassword.setHint("MetaSwitch password");
		metaPassword.setHintTextColor(getResources().getColor(R.color.color_gray));
		metaPassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		metaPassword.setSelection(metaPassword.getText().length());

		linearlayout.addView(reMetaPw);
		reMetaPw.setSingleLine();
		reMetaPw.setHint("re-enter MetaSwitch password");
		reMetaPw.setHintTextColor(getResources().getColor(R.color.color_gray));
		reMetaPw.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		reMetaPw.setSelection(reMetaPw.getText().length());

		alert.setView(linearlayout);

		alert.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

						String msUserPw = metaPassword.getText().toString();
						String rsMsUserPw1 = reMetaPw.getText().toString();

						// Empty fields are reported before mismatches. For example, "" and ""
						// reports empty, while "ab" and "ac" reports not matching.
						if (msUserPw.equals("") || rsMsUserPw1.equals("")) { 
							showLocalMetaPwAlertDialog(getString(R.string.change_password_newpwd_or_newpwd_re_enter_empty));

						} else if (!msUserPw.equals(rsMsUserPw1)) { 
							showLocalMetaPwAlertDialog(getString(R.string.change_password_newpwd_or_newpwd_re_enter_not_match));
							

						} else if (msUserPw == null || rsMsUserPw1 == null || msUserPw.equals("") || rsMsUserPw1.equals("")) {
							 
							showLocalMetaPwAlertDialog(getString(R.string.change_password_newpwd_or_newpwd_re_enter_empty));

						} else {
							showProgressDialog();
							InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							manager.hideSoftInputFromWindow(metaPassword.getWindowToken(), 0);
							manager.hideSoftInputFromWindow(reMetaPw.getWindowToken(), 0);
							// The plain password never reaches preferences: only the output of
							// aesEncryptedByMasterKey is written, and apply saves it in the
							// background.
							String cryptedMetaPw = CryptoServices.aesEncryptedByMasterKey(msUserPw);
	
							SharedPreferences.Editor editor = getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE).edit();
							editor.putString("localMsUserPw", cryptedMetaPw);
							editor.apply();
							
							final MetaSwitchSessionId metaSwitchSessionId = new MetaSwitchSessionId();
							metaSwitchSessionId.getMetaSwitchSessionId(SettingActivity.this, new ApiResultCallback() {
								@Override
								public void onFailResult(int resultCode,String result) {
									
									dismissProgressDialog();
									
									showLocalMetaPwAlertDialog(getString(R.string.change_password_failed));
								}

								@Override
								public void onSuccessResult(int resultCode,String result) {

									dismissProgressDialog();
									
									showLocalMetaPwAlertDialog(getString(R.string.change_password_success2));

								}
							});
							
						}
					}
				});


		alert.setNegativeButton(R.string.common_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		alert.show();

	}

	/**
	 * AlertDialog form of the two-stage private call confirmation: Yes stores YES, No unchecks the
	 * switch. Both change the switch under the guard. The PRIVATE_CALL_ON case in showIosDialog
	 * does the same with an IosDialog.
	 */
	public void showPrivateCallConfirmDlg() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this, R.style.SmartlineAlertDialogStyle);
		dialog.setMessage(R.string.setting_private_call_confirm_msg);
		dialog.setPositiveButton(R.string.common_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!Constants.release) 
							Log.d("On-the-go", "Private Call ON");
						confirmPrivateCallSwitch = false;
						privateCallSwitch.setChecked(true);
						confirmPrivateCallSwitch = true;
						
						dataManipulate.setPrivateCall("YES");
					}
				});
		dialog.setNegativeButton(R.string.common_no, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmPrivateCallSwitch = false;
						privateCallSwitch.setChecked(false);
						confirmPrivateCallSwitch = true;
					}
				});
		dialog.setCancelable(false);

		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	/**
	 * Message-only dialog with no icon; both buttons just close it. The password flow uses it for
	 * validation and result messages.
	 */
	public void showLocalMetaPwAlertDialog(String message) { 
		new IosDialog(this, "MESSAGE_DIALOG", message, "MESSAGE_DIALOG_NO_ICON").setCancelable(false)
		.setPositiveButton(getString(R.string.common_ok), v -> {})
		.setNegativeButton(getString(R.string.common_cancel), v -> {})
		.middlePopUpBuilder(() -> {}, "").show();
	}


	/**
	 * Suspended, suspended-tos and tos all show the suspended dialog, and terminated shows its own
	 * dialog; each returns false. For example, a stored TOS, matched ignoring case, gives the
	 * suspended dialog. Any other status, including an empty one, counts as active.
	 */
	private boolean isActiveAccount() {
		String status = dataManipulate.getStatus();
		if (status.equalsIgnoreCase("suspended") ||	status.equalsIgnoreCase("suspended-tos")|| status.equalsIgnoreCase("tos")) {
			showDialog(ACCOUNT_SUSPENDED);
			return false;
		} else if (status.equalsIgnoreCase("terminated")) {
			showDialog(ACCOUNT_TERMINATED);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Toggles the mobile FMI gateway in the background, choosing the direction from the stored
	 * flag. When on, it reads the gateway and deletes the stored line port if there is one. When
	 * off, it adds the gateway for the call-through number. The stored flag changes only on
	 * success.
	 */
	protected class fmiGateWayAsyncTask extends AsyncTask<Object ,  Void ,Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showFmiGateWayDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			boolean isFmiGateWay = dataManipulate.getAllowFmiGateWay();
			String guiOldFeatureMobileNubmer = dataManipulate.getCallThroughMobileNumber();

			if (isFmiGateWay == true) { // fmi gateway currently is checked 
				String result = callAPIgetFMIGatewayRequest(dataManipulate);
				if (!Constants.release)	Log.d("On-the-go","dataManipulate.getFmiLinePort(): " + dataManipulate.getFmiLinePort());
				// A successful read with no line port counts as already removed: the flag is
				// cleared without a delete call.
				if ("0".equals(result)) { 
					if (!dataManipulate.getFmiLinePort().equals("")) {
						result = SetupActivity.callAPIdelFMIGatewayRequest(dataManipulate, dataManipulate.getFmiLinePort());
						if ("0".equals(result)) {
							dataManipulate.setAllowFmiGateWay(false); // set fmi gateway uncheck
							return FMI_API_CALL_SUCCESS;
						} else {
							return FMI_API_CALL_FAIL;
						}
					} else {
						dataManipulate.setAllowFmiGateWay(false); // set fmi gateway uncheck
						return FMI_API_CALL_SUCCESS;
					}
				} else {
					return FMI_API_CALL_FAIL;
				}
			} else {
				if(callAPIFMIGateWay(guiOldFeatureMobileNubmer) == true){
					dataManipulate.setAllowFmiGateWay(true); // set fmi gateway check
					return FMI_API_CALL_SUCCESS;
				} else {
					return FMI_API_CALL_FAIL;
				}
			}
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissFmiGateWayDialog();
			// With no connection, the switch is forced unchecked. On an API failure, it goes back
			// to the saved gateway flag. On success, the switch keeps the position from the tap.
			if(result.equals(NO_INTERNET_CONNECTION)){
				confirmMobileFMISwitch = false;
				mobileFMISwitch.setChecked(false);
				confirmMobileFMISwitch = true;
				showIosDialog(NO_INTERNET_CONNECTION);
			} else if(result.equals(FMI_API_CALL_FAIL)) {
				confirmMobileFMISwitch = false;
				mobileFMISwitch.setChecked(dataManipulate.getAllowFmiGateWay());
				confirmMobileFMISwitch = true;
				showIosDialog(FMI_API_CALL_FAIL);
			} else if(result.equals(FMI_API_CALL_SUCCESS)) {
				showIosDialog(FMI_API_CALL_SUCCESS);
			} 
		}	
	}
	
	/**
	 * Same create-only-when-not-showing rule as the other progress dialogs; it cannot be
	 * cancelled, so it stays until the task dismisses it.
	 */
	private void showFmiGateWayDialog() {
		if (fmiGateWayDialog == null
				|| (fmiGateWayDialog != null && !fmiGateWayDialog.isShowing())) {
			fmiGateWayDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
			fmiGateWayDialog.setProgressStyle(3);
			fmiGateWayDialog.setMessage(getString(R.string.setting_answer_conf_required_loading));
			fmiGateWayDialog.setTitle(getString(R.string.setting_fmi_gate_way_required));
			fmiGateWayDialog.setCancelable(false);
			fmiGateWayDialog.show();
		}
	}
	
	private void dismissFmiGateWayDialog() {
		if (fmiGateWayDialog != null && fmiGateWayDialog.isShowing()) {
			fmiGateWayDialog.dismiss();
			fmiGateWayDialog = null;
		}
	}

	/**
	 * Blocking. The line port from the reply is stored before the result is checked, so even a
	 * failed read overwrites the stored port. Returns "0" on success and null for any other or
	 * missing code.
	 */
	public String callAPIgetFMIGatewayRequest(DataManipulate dataManipulate) {
		String result = null;
		GetFMIGatewayRequest response = PlatformAPI.getFMIGatewayRequest(
				dataManipulate.getPID(), dataManipulate.getUID(),
				dataManipulate.getPwd(), dataManipulate.getBwUsername(),
				dataManipulate.getDevicePin());

		result = response.getResultCode();
		String message = response.getMessage();
		dataManipulate.setFmiLinePort(response.getLinePort());

		if (!Constants.release)
			Logger.d("getFMIGatewayRequest - Result Code: " + result + "\n" + "Message:"
					+ message + "\nResult linePort: "
					+ response.getLinePort());

		if (result != null && result.equals("0")) {
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Blocking. Adds the gateway for the given number and returns "0" only when the reply code is
	 * 0, otherwise null.
	 */
	public static String callAPIaddFMIGatewayRequest(DataManipulate dataManipulate, String mobileNumber) {

		String result = null;
		CommonXmlResult response = PlatformAPI.addFMIGatewayRequest(dataManipulate.getPID(),
				dataManipulate.getUID(), dataManipulate.getPwd(), dataManipulate.getBwUsername(),
				mobileNumber, dataManipulate.getDevicePin());

		result = response.getResultCode();
		String message = response.getMessage();

		if (!Constants.release)
			Logger.d("addFMIGatewayRequest - Result Code: " + result + "\n" +
					"Message:" + message + "\naddFMIGatewayRequest with mobile number:" +
					mobileNumber);

		if (result != null && result.equals("0")) {
			return result; // return result code
		} else {
			return null;
		}
	}

	/**
	 * Blocking. Deletes the gateway entry for the given value, which callers here pass as the
	 * stored line port. Returns "0" or null, like the add call.
	 */
	public static String callAPIdelFMIGatewayRequest(DataManipulate dataManipulate, String mobileNumber) {

		String result = null;
		CommonXmlResult response = PlatformAPI.deleteFMIGatewayRequest(dataManipulate.getPID(),
				dataManipulate.getUID(), dataManipulate.getPwd(), dataManipulate.getBwUsername(),
				mobileNumber, dataManipulate.getDevicePin());

		result = response.getResultCode();
		String message = response.getMessage();

		if (!Constants.release)
			Logger.d("delFMIGatewayRequest - Result Code: " + result + "\n" +
					"Message:" + message + "\ndelFMIGatewayRequest with mobile number:" +
					mobileNumber);

		if (result != null && result.equals("0")) {
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Runs get, delete and add in sequence, using a fresh DataManipulate so the port stored by the
	 * get is read back. Add always runs, even when an earlier step failed, but only three "0"
	 * results return true. For example, with no line port, delete is skipped with "0", so the
	 * result rests on get and add.
	 */
	public boolean callAPIFMIGateWay(String oldMobileNubmer) {
		DataManipulate dataManipulate = new DataManipulate(this);
		String oldFeatureMobileNubmer = oldMobileNubmer;
		String deleteResultCode = "0";
		String newFeatureMobileNubmer = null;

		String getResultCode = callAPIgetFMIGatewayRequest(dataManipulate);

		if (!Constants.release)
			Log.d("On-the-go", "dm.getFmiLinePort(): " + dataManipulate.getFmiLinePort());
		if (dataManipulate.getFmiLinePort() != null && !"".equals(dataManipulate.getFmiLinePort())) {
			deleteResultCode = callAPIdelFMIGatewayRequest(
					dataManipulate, dataManipulate.getFmiLinePort());
			newFeatureMobileNubmer = oldFeatureMobileNubmer;
		} else {
			deleteResultCode = "0";
			newFeatureMobileNubmer = oldFeatureMobileNubmer;
		}

		String addResultCode = callAPIaddFMIGatewayRequest(
				dataManipulate, newFeatureMobileNubmer);
		if (getResultCode != null && deleteResultCode != null
				&& addResultCode != null) {
			if ("0".equals(getResultCode) && "0".equals(deleteResultCode)
					&& "0".equals(addResultCode)) {
				if (!Constants.release)
					Log.d("On-the-go", "FMIGateway success");
				return true;
			} else {
				if (!Constants.release)
					Log.d("On-the-go", "FMIGateway result code is not 0");
				return false;
			}
		} else {
			if (!Constants.release)
				Log.d("On-the-go", "FMIGateway result code is null");
			return false;
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////// Simultaneous ring Onecomm ////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void showSimRingPage() {
		// Opens the simultaneous ring editor; the new values show up here after the next onResume
		// query.
		Intent simultaneousRingIntent = new Intent(SettingActivity.this, OneCommSimultaneousActivity.class);
		startActivity(simultaneousRingIntent);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////// Auto-forward to email ////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public AlertDialog.Builder showEnterEmailAlert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.setting_efax_setting_auto_fwd));
		alert.setMessage(getString(R.string.setting_efax_input_auto_fwd_email));
		final EditText input = new EditText(this);
		input.setPadding(20, 0, 20, 0);
		input.setSingleLine();
		input.setInputType(32);
		String previousString = dataManipulate.getLastEfaxAutoForwardEmailList();
		if (previousString != null && !previousString.trim().equals("")) {
			input.setText(previousString);
		}
		alert.setView(input);
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// setText inside onTextChanged calls this watcher again, but the second pass finds
				// nothing to strip, so the recursion stops. The cursor is moved back to the end.
				// For example, typing a,b@c;d leaves ab@cd.
				String tempStr = input.getText().toString();
				String filterStr = stringFilter(tempStr);
				if (!tempStr.equals(filterStr)) {
					input.setText(filterStr);
					input.setSelection(input.getText().length());
				}
			}
		});
		alert.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						String autoForwardEmail = input.getText().toString();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
						if (!autoForwardEmail.contains("@")) {
							showIosDialog(AUTO_FWD_SET_INVALID_EMAIL); //show ios dialog
						} else {							
							new SetSaveEfaxPersonalServiceEmailAsyncTask().execute(autoForwardEmail, dataManipulate.getEfaxAutoDelete(), dataManipulate.getAutoForwardHKTCloudIDUsing());
						}
					}
				});
		alert.setNegativeButton(R.string.common_cancel, null);
		return alert;
	}
	// removes "," and ";" from the input
	public static String stringFilter(String str) throws PatternSyntaxException {
		// Compiles the pattern on every call. For example, x;y,z becomes xyz, and text without
		// either character comes back unchanged.
		String regEx = "[,;]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");

	}

	private void showConfirmDisableAutoForward() {
		showIosDialog(AUTO_FWD_PROMPT_OFF);
	}

	private void showConfirmDisableAutoForwardHKTCloud() {
		showIosDialog(AUTO_FWD_HKT_CLOUD_DISABLE_PROMPT);
	}

	/**
	 * Saves all three Efax settings in one POST: params are the email list, auto-delete and cloud
	 * ID, all Strings. Every caller passes the current values of the two it does not change. On
	 * success the stored copies are updated, and displayStatus repaints before the success dialog.
	 */
	public class SetSaveEfaxPersonalServiceEmailAsyncTask extends AsyncTask<Object, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressBar();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			if (!AppUtil.hasDataConnection(SettingActivity.this)) {
				return NO_INTERNET_CONNECTION;
			}
			String baseurl = Constants.URL_EFAX_SETTING_AUTO_FORWARD_PATH;
			// The header carries the login ID and password as semicolon-separated fields, in the
			// form the Efax endpoint receives them.
			String headerStr = "userLoginId:" + dataManipulate.getLoginID()
					+ ";password:" + dataManipulate.getPwd() + ";";

			String autoForwardEmail = (String) params[0];
			String autoDelete = (String) params[1];
			String HKTCloudID = (String) params[2];
			// An empty email becomes a single space before the XML is built. The XML builder trims
			// it away and omits the list, and the trim below stores "" again. For example,
			// disableAutoForward's "" goes out as no list element and is stored as "".
			if (autoForwardEmail.isEmpty()) {
				autoForwardEmail = " ";
			}
			String xmlStr = setupEfaxAutoForwardEmailXML(dataManipulate.getEfaxUserId(), autoForwardEmail, autoDelete, HKTCloudID);
			if (!Constants.release) 
				Log.d("On-the-go", "SetSaveEfaxPersonalServiceEmailAsyncTask xmlStr: " + xmlStr);

			int putResult = new HttpEfaxAPIUtil(baseurl, headerStr, xmlStr).runPost();

			// Any reply other than 1103 fails without touching stored values, so the screen keeps
			// showing the old settings.
			if (putResult  != 1103) {
				return SAVE_EFAX_PERSONAL_UPDATE_FAIL;
			}
			autoForwardEmail = autoForwardEmail.trim(); // remove the placeholder space
			dataManipulate.setEfaxAutoForwardEmailList(autoForwardEmail);
			dataManipulate.setEfaxAutoDelete(autoDelete);
			dataManipulate.setAutoForwardHKTCloudIDUsing(HKTCloudID);
			// The last-used email and cloud ID are only replaced by non-empty values, so after
			// disabling, the next entry dialog is still prefilled with the previous value.
			if (autoForwardEmail != null && !autoForwardEmail.isEmpty()) {
				dataManipulate.setLastEfaxAutoForwardEmailList(autoForwardEmail);
			}
			if (!HKTCloudID.equals("")) {
				dataManipulate.setLastAutoForwardHKTCloudID(HKTCloudID);
			}
			return SAVE_EFAX_PERSONAL_UPDATE_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissProgressBar();
			if (result.equals(NO_INTERNET_CONNECTION))
				showIosDialog(NO_INTERNET_CONNECTION);
			else if (result.equals(SAVE_EFAX_PERSONAL_UPDATE_FAIL))
				showIosDialog(SAVE_EFAX_PERSONAL_UPDATE_FAIL);
			else if (result.equals(SAVE_EFAX_PERSONAL_UPDATE_SUCCESS)) {
				displayStatus();
				showIosDialog(SAVE_EFAX_PERSONAL_UPDATE_SUCCESS);
			}
		}
	}

	/**
	 * Builds the update body with fixed values for the call-acceptance, hard-copy and language
	 * fields. autoDelete is lowercased. An email list that is null or blank after trimming omits
	 * autoForwardEmailList, and an empty cloud ID omits cloudForwardEmailList.
	 */
	private String setupEfaxAutoForwardEmailXML(String userId, String autoForwardEmail, String autoDelete, String HKTCloudID) {
		StringBuilder builder = new StringBuilder();
		builder.append("<EfaxPersonalServiceUserUpdate>")
		.append("<userid>").append(userId).append("</userid>")
		.append("<allowToAcceptIncomingCallWithPhoneNumberNotAvailable>").append("false").append("</allowToAcceptIncomingCallWithPhoneNumberNotAvailable>")
		.append("<allowToAcceptLongDistanceCall>").append("false").append("</allowToAcceptLongDistanceCall>")
		.append("<autoDelete>").append(autoDelete.toLowerCase()).append("</autoDelete>") //efax auto delete
		.append(autoForwardEmail == null || autoForwardEmail.trim().equals("") ? "" : "<autoForwardEmailList>" + autoForwardEmail + "</autoForwardEmailList>")
		.append(HKTCloudID.equals("") ? "" : "<cloudForwardEmailList>" + HKTCloudID + "</cloudForwardEmailList>") // only one HKT Cloud ID
		.append("<hardCopyRequire>").append("true").append("</hardCopyRequire>")
		.append("<preferredLanguage>").append("en_US").append("</preferredLanguage>")
		.append("</EfaxPersonalServiceUserUpdate>");
		return builder.toString();
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////// Auto-forward to email END ////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void disableAutoForward() {
		new SetSaveEfaxPersonalServiceEmailAsyncTask().execute("", dataManipulate.getEfaxAutoDelete(), dataManipulate.getAutoForwardHKTCloudIDUsing());
	}

	/**
	 * Clears only the cloud ID and passes the current email list and auto-delete through
	 * unchanged.
	 */
	private void disableAutoForwardHKTCloud() {
		new SetSaveEfaxPersonalServiceEmailAsyncTask().execute(dataManipulate.getEfaxAutoForwardEmailList(), dataManipulate.getEfaxAutoDelete(), "");
	}

	/**
	 * Email entry dialog prefilled with the last saved list. Confirm requires an @: without one,
	 * the invalid-email dialog appears, and its OK reopens this dialog. With one, the save task
	 * runs with the current auto-delete and cloud values. Cancel unchecks the switch under the
	 * guard.
	 */
	public void showAutoForwardToEmailAlert() {
		final DataManipulate dataManipulate = new DataManipulate(this);
		IosDialog iosDialog = new IosDialog(this, "AUTO_FORWARD_TO_EMAIL");
		iosDialog.setAutoFwdInputEmail(dataManipulate.getLastEfaxAutoForwardEmailList());
		final IosDialog finalIosDialog = iosDialog;
		iosDialog.setCancelable(false);
		iosDialog.setCancelable(false);
		iosDialog.setPositiveButton(getString(R.string.common_confirm), v -> {
			String autoForwardEmail = finalIosDialog.getAutoFwdInputEmail();
			if (!Constants.release)
				Log.d("On-the-go", "email input: " + autoForwardEmail);
			if (!autoForwardEmail.contains("@")) {
				showIosDialog(AUTO_FWD_SET_INVALID_EMAIL); //show ios dialog
			} else { 
				if (!Constants.release)
					Log.d("On-the-go", "email: " + autoForwardEmail);
				new SetSaveEfaxPersonalServiceEmailAsyncTask().execute(autoForwardEmail, dataManipulate.getEfaxAutoDelete(), dataManipulate.getAutoForwardHKTCloudIDUsing());
			}
		});
		iosDialog.setNegativeButton(getString(R.string.common_cancel), v -> {
			confirmOpenAutoEmailCallFwd = false; 
			updateAutoFwdEmailSwitch.setChecked(false);
			confirmOpenAutoEmailCallFwd = true; 
		});
		iosDialog.middlePopUpBuilder(() -> {}, "").show();
	}

	public void showEnterHKTCloudIDAlert() {
		// Prefilled when a cloud ID was saved before. The input is read with getFwdInput and sent
		// as is, keeping the current email and auto-delete.
		final DataManipulate dataManipulate = new DataManipulate(this);
		IosDialog iosDialog = new IosDialog(this, "ENTER_HKT_CLOUD_ID");
		String previousString = dataManipulate.getLastAutoForwardHKTCloudID();
		if (!previousString.equals("")){
			iosDialog.setFwdInput(previousString);
		}
		final IosDialog finalIosDialog = iosDialog;
		iosDialog.setCancelable(false);
		iosDialog.setCancelable(false);
		iosDialog.setPositiveButton(getString(R.string.common_confirm), v -> {
			String autoForwardEmail = finalIosDialog.getFwdInput();
			if (!Constants.release)
				Log.d("On-the-go", "HKTCloudID: " + autoForwardEmail);
			// one ID only, no email check needed
			new SetSaveEfaxPersonalServiceEmailAsyncTask().execute(dataManipulate.getEfaxAutoForwardEmailList(), dataManipulate.getEfaxAutoDelete(), autoForwardEmail);
		});
		iosDialog.setNegativeButton(getString(R.string.common_cancel), v -> {
			confirmOpenAutoFwdHKTCloudUpdate = false; 
			autoFwdHKTCloudUpdateSwitch.setChecked(false);
			confirmOpenAutoFwdHKTCloudUpdate = true; 
		});
		iosDialog.middlePopUpBuilder(() -> {}, "").show();
	}
	
	/**
	 * Every exit from this screen, including logout and the back key, plays the reverse slide
	 * animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Builds and shows an IosDialog for a known id. Ids with no case here, for example
	 * FMI_API_CALL_SUCCESS, fall to default and show nothing. Informational dialogs close on
	 * either button; the confirm cases either start the save task or put the switch back under its
	 * guard.
	 */
	public void showIosDialog(int diaId) {
		IosDialog iosDialog = null;
		String desc = "";

		switch (diaId) {

		case NO_INTERNET_CONNECTION:
			iosDialog = new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.common_no_data_connection),
					"MESSAGE_DIALOG_WARNING_ICON"); 
			iosDialog.setCancelable(false);
			iosDialog.setPositiveButton(getString(R.string.common_ok), v -> {})
			.setNegativeButton(getString(R.string.common_cancel), v -> {});
			iosDialog.middlePopUpBuilder(() -> {}, "").show();
			break;

		case ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL:
			iosDialog = new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.keypad_call_thru_enter_mobile_set_fail),
					"MESSAGE_DIALOG_WARNING_ICON"); 
			iosDialog.setCancelable(false);
			iosDialog.setPositiveButton(getString(R.string.common_ok), v -> {})
			.setNegativeButton(getString(R.string.common_cancel), v -> {});
			iosDialog.middlePopUpBuilder(() -> {}, "").show();
			break;

			// show which query failed in the Setting page
		case ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF:
			desc = getString(R.string.onecomm_presence_mgnt_menu_enquiry_known_fail, getString(R.string.onecomm_presence_mgnt_menu_call_fwding));
			iosDialog = new IosDialog(this, "MESSAGE_DIALOG", desc, "MESSAGE_DIALOG_WARNING_ICON"); 
			iosDialog.setCancelable(false);
			iosDialog.setPositiveButton(getString(R.string.common_ok), v -> {})
			.setNegativeButton(getString(R.string.common_cancel), v -> {});
			iosDialog.middlePopUpBuilder(() -> {}, "").show();
			break;

		case ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_SR:
			desc = getString(R.string.onecomm_presence_mgnt_menu_enquiry_known_fail, getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd));
			iosDialog = new IosDialog(this, "MESSAGE_DIALOG", desc, "MESSAGE_DIALOG_WARNING_ICON"); 
			iosDialog.setCancelable(false);
			iosDialog.setPositiveButton(getString(R.string.common_ok), v -> {})
			.setNegativeButton(getString(R.string.common_cancel), v -> {});
			iosDialog.middlePopUpBuilder(() -> {}, "").show();
			break;

		case ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL:
			iosDialog = new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.onecomm_presence_mgnt_menu_enquiry_unknown_fail),
					"MESSAGE_DIALOG_WARNING_ICON"); 
			iosDialog.setCancelable(false);
			iosDialog.setPositiveButton(getString(R.string.common_ok), v -> {})
			.setNegativeButton(getString(R.string.common_cancel), v -> {});
			iosDialog.middlePopUpBuilder(() -> {}, "").show();
			break;

		case ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF_SR:
			// Both failed areas appear in one message, their labels joined with the word and.
			desc = getString(R.string.onecomm_presence_mgnt_menu_enquiry_known_fail, getString(R.string.onecomm_presence_mgnt_menu_call_fwding) + " and " + getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd));
			iosDialog = new IosDialog(this, "MESSAGE_DIALOG", desc, "MESSAGE_DIALOG_WARNING_ICON"); 
			iosDialog.setCancelable(false);
			iosDialog.setPositiveButton(getString(R.string.common_ok), v -> {})
			.setNegativeButton(getString(R.string.common_cancel), v -> {});
			iosDialog.middlePopUpBuilder(() -> {}, "").show();
			break;
			
		case AUTO_FWD_SET_INVALID_EMAIL:
			iosDialog = new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.efax_forward_email_invalid_address),
					"MESSAGE_DIALOG_WARNING_ICON"); 
			iosDialog.setCancelable(false);
			// OK returns to the email entry dialog for another try; Cancel gives up and unchecks
			// the switch.
			iosDialog.setPositiveButton(getString(R.string.common_ok), v -> showAutoForwardToEmailAlert())
			.setNegativeButton(getString(R.string.common_cancel), v -> {
				confirmOpenAutoEmailCallFwd = false; 
				updateAutoFwdEmailSwitch.setChecked(false);
				confirmOpenAutoEmailCallFwd = true; 
			});
			iosDialog.middlePopUpBuilder(() -> {}, "").show();
			break;

		case SAVE_EFAX_PERSONAL_UPDATE_FAIL:
			iosDialog = new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.setting_efax_personal_update_fail),
					"MESSAGE_DIALOG_WARNING_ICON"); 
			iosDialog.setCancelable(false);
			iosDialog.setPositiveButton(getString(R.string.common_ok), v -> {})
			.setNegativeButton(getString(R.string.common_cancel), v -> {});
			iosDialog.middlePopUpBuilder(() -> {}, "").show();
			break;

		case SAVE_EFAX_PERSONAL_UPDATE_SUCCESS:
			iosDialog = new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.setting_efax_personal_update_success),
					"MESSAGE_DIALOG_SUCCESS_ICON"); 
			iosDialog.setCancelable(false);
			iosDialog.setPositiveButton(getString(R.string.common_ok), v -> {})
			.setNegativeButton(getString(R.string.common_cancel), v -> {});
			iosDialog.middlePopUpBuilder(() -> {}, "").show();
			break;

		case AUTO_DELETE_PROMPT_ON: 
			iosDialog = new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.setting_efax_setting_auto_delete_prompt_on),
					"MESSAGE_DIALOG_WARNING_ICON"); 
			iosDialog.setCancelable(false);
			// OK saves auto-delete as true with the current email list and cloud ID; Cancel
			// unchecks the switch, since it was tapped on.
			iosDialog.setPositiveButton(getString(R.string.common_ok),
					v -> new SetSaveEfaxPersonalServiceEmailAsyncTask().execute(dataManipulate.getEfaxAutoForwardEmailList(), "true", dataManipulate.getAutoForwardHKTCloudIDUsing()))
			.setNegativeButton(getString(R.string.common_cancel), v -> {
				confirmOpenAutoDeleteSwitch = false;
				autoDeleteSwitch.setChecked(false);
				confirmOpenAutoDeleteSwitch = true;
			});
			iosDialog.middlePopUpBuilder(() -> {}, "").show();
			break;	

		case AUTO_DELETE_PROMPT_OFF: 
			iosDialog = new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.setting_efax_setting_auto_delete_prompt_off),
					"MESSAGE_DIALOG_WARNING_ICON"); 
			iosDialog.setCancelable(false);
			// Mirror of the ON prompt: OK saves false, and Cancel puts the switch back on.
			iosDialog.setPositiveButton(getString(R.string.common_ok),
					v -> new SetSaveEfaxPersonalServiceEmailAsyncTask().execute(dataManipulate.getEfaxAutoForwardEmailList(), "false", dataManipulate.getAutoForwardHKTCloudIDUsing()))
			.setNegativeButton(getString(R.string.common_cancel), v -> {
				confirmOpenAutoDeleteSwitch = false;
				autoDeleteSwitch.setChecked(true);
				confirmOpenAutoDeleteSwitch = true;
			});
			iosDialog.middlePopUpBuilder(() -> {}, "").show();
			break;

		case AUTO_FWD_PROMPT_OFF:
			iosDialog = new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.setting_efax_auto_fwd_prompt_off),
					"MESSAGE_DIALOG_WARNING_ICON"); 
			iosDialog.setCancelable(false);
			// OK clears the email list through disableAutoForward; Cancel puts the switch back on,
			// since the list is still set.
			iosDialog.setPositiveButton(getString(R.string.common_ok), v -> disableAutoForward())
			.setNegativeButton(getString(R.string.common_cancel), v -> {
				confirmOpenAutoEmailCallFwd = false; 
				updateAutoFwdEmailSwitch.setChecked(true);
				confirmOpenAutoEmailCallFwd = true; 
			});
			iosDialog.middlePopUpBuilder(() -> {}, "").show();
			break;

		case AUTO_FWD_HKT_CLOUD_DISABLE_PROMPT:
			iosDialog = new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.setting_efax_auto_fwd_HKT_Cloud_prompt_off),
					"MESSAGE_DIALOG_NO_ICON"); 
			iosDialog.setCancelable(false);
			iosDialog.setPositiveButton(getString(R.string.common_ok), v -> disableAutoForwardHKTCloud())
			.setNegativeButton(getString(R.string.common_cancel), v -> {
				confirmOpenAutoFwdHKTCloudUpdate = false; 
				autoFwdHKTCloudUpdateSwitch.setChecked(true);
				confirmOpenAutoFwdHKTCloudUpdate = true; 
			});
			iosDialog.middlePopUpBuilder(() -> {}, "").show();
			break;

		case PRIVATE_CALL_ON:
			iosDialog = new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.setting_private_call_confirm_msg),
					"MESSAGE_DIALOG_WARNING_ICON"); 
			iosDialog.setCancelable(false);
			iosDialog.setPositiveButton(getString(R.string.common_ok), v -> {
				if (!Constants.release) 
					Log.d("On-the-go", "Private Call ON");
				confirmPrivateCallSwitch = false;
				privateCallSwitch.setChecked(true);
				confirmPrivateCallSwitch = true;
				
				dataManipulate.setPrivateCall("YES");
			})
			.setNegativeButton(getString(R.string.common_cancel), v -> {
				confirmPrivateCallSwitch = false;
				privateCallSwitch.setChecked(false);
				confirmPrivateCallSwitch = true;
			});
			iosDialog.middlePopUpBuilder(() -> {}, "").show();
			break;

		case HttpEfaxAPIUtil.GET_EFAX_PROFILE_FAIL:
			iosDialog = new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.efax_get_profile_fail),
					"MESSAGE_DIALOG_WARNING_ICON");
			iosDialog.setCancelable(false);
			iosDialog.setPositiveButton(getString(R.string.common_ok), v -> {})
			.setNegativeButton(getString(R.string.common_cancel), v -> {});
			iosDialog.middlePopUpBuilder(() -> {}, "").show();
			break;

			// mobile FMI API failed
		case FMI_API_CALL_FAIL:
			iosDialog = new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.fmi_error_message),
					"MESSAGE_DIALOG_WARNING_ICON"); 
			iosDialog.setCancelable(false);
			iosDialog.setPositiveButton(getString(R.string.common_ok), v -> {})
			.setNegativeButton(getString(R.string.common_cancel), v -> {});
			iosDialog.middlePopUpBuilder(() -> {}, "").show();
			break;

		default:
			break;
		}
	}

	/**
	 * Single-button message dialog with the icon chosen by the caller.
	 */
	public void showIosMessageAlert(String message, String icon) {
		IosDialog iosDialog = new IosDialog(this, "MESSAGE_DIALOG", message, icon);
		iosDialog.setCancelable(false);
		iosDialog.setPositiveButton(getString(R.string.common_ok), v -> {});
		iosDialog.middlePopUpBuilder(() -> {}, "").show();
	}

	
	/**
	 * Fixed body used to switch call-through off: active is false and the mobile number element is
	 * sent as nil.
	 */
	public static String setupDisactiveHttpBroadWorksMobilityXML() {
		String xmlInfo = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<BroadWorksMobility xmlns=\"http://schema.broadsoft.com/xsi\">"
				+ "<active>false</active>"
				+ "<mobilePhoneNumber xs:nil=\"true\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" /></BroadWorksMobility>";
		return xmlInfo;
	}

}
