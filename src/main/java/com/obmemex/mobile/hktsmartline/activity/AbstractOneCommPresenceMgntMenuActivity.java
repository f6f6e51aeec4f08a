/*
 * Shows and edits call-forwarding and mobile-forwarding (simultaneous ring) state on a menu
 * screen, keeping its values through the DataManipulate field dm. onResume picks the back end: for
 * "metaswitch" it fetches forwarding through PlatformAPI callbacks and renews an expired session
 * once. Otherwise QueryCallForwardStateAsyncTask checks the connection and account, then queries
 * forwarding and simultaneous ring. The tasks return int codes that onPostExecute passes to
 * displayStatus or showDialog, and onCreateDialog turns those ids into alerts. A toggle tap asks
 * for confirmation, then UpdateMobileForwardStateAsyncTask writes the new state and re-reads it; a
 * QR code task checks status before opening QrcodeActivity or offering logout.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.orhanobut.logger.Logger;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.base.MetaSwitchSessionId;
import com.obmemex.mobile.hktsmartline.model.QrcodeInfo;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import com.obmemex.mobile.hktsmartline.xml.QrCodeInfoXMLContentHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Subclasses can use or override its protected views, codes and helpers. The state on screen is
 * not kept in fields: each displayStatus call reads it again from dm.
 */
public class AbstractOneCommPresenceMgntMenuActivity extends CustomActivity {
	/**
	 * Created in onCreate and shared by displayStatus, all three tasks and the dialog listeners;
	 * onResume builds a separate local instance for its own checks.
	 */
	protected DataManipulate dm;
	public static Timer timer;
	// Status Code
	protected final int NO_INTERNET_CONNECTION = 2002;
	/**
	 * These codes are both task results and showDialog ids. They sit apart from the account-status
	 * values 1, 2, 3, 5, 6 and 7, which the tasks can also return and onCreateDialog handles as
	 * literal cases.
	 */
	protected final int ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF = 3998;
	protected final int ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_SR = 3999;
	protected final int ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF_SR = 4000;
	protected final int ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL = 4001;
	protected final int ONECOMM_CALL_FORWARD_STATUS_QUERY_SUCCESS = 4002;
	protected final int ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL = 4009;

	/**
	 * MOBILE_FWD_ON and MOBILE_FWD_OFF are used only as dialog ids. The other two are also the
	 * results of UpdateMobileForwardStateAsyncTask.
	 */
	private final int MOBILE_FWD_ON = 4003;
	private final int MOBILE_FWD_OFF = 4004;
	private final int ONECOMM_CALL_FORWARD_FAIL = 4005;
	private final int ONECOMM_CALL_FORWARD_SUCCESS = 4006;

	// QRCode

	private final int ONECOMM_QRCODE_STATUS_SUCESS = 5001;
	/**
	 * 5002 and 5003 are dialog ids, while the success code only steers onPostExecute, since
	 * onCreateDialog has no case for it.
	 */
	private final int ONECOMM_QRCODE_STATUS_FAIL = 5002;
	private final int ONECOMM_QRCODE_LOGOUT = 5003;

	protected final int DOCTOR_PHONE_DISA_MODE = 4050;
	protected final int DOCTOR_PHONE_OFFLINE_LOGINED = 4060;

	protected TextView simultaneousRingStatus = null;
	protected TextView menuHeader = null;
	protected Button statusBtn = null;
	protected Button qrcodeBtn = null;

	/* Mobile Fwd */
	protected LinearLayout mobileFwdGroup = null;
	protected TextView mobileFwdTitle = null;

	/**
	 * displayStatus sets its checked state from stored values. The confirmation dialogs' cancel
	 * buttons and failed updates flip it back.
	 */
	private ToggleButton mobileFwdToogle = null;

	/* Call Fwd */
	private LinearLayout callFwdingGroup = null;
	private LinearLayout qrCodeBtn = null;
	private LinearLayout qrCodeView = null;
	private TextView callFwdTitle = null;
	protected TextView callFwdingCfa = null;
	protected TextView callFwdingCfb = null;
	protected TextView callFwdingCfna = null;

	protected final String CF_TYPE_CFA = "CFA";
	protected final String CF_TYPE_CFB = "CFB";
	protected final String CF_TYPE_CFNA = "CFNA";

	protected final String CF_ACTION_VM = "vm";
	protected final String CF_ACTION_ACTIVE = "active";
	protected final String CF_ACTION_DISACTIVE = "disactive";

	/**
	 * Progress dialogs are replaced rather than reused: show builds a new one when none is
	 * visible, and dismiss drops the reference.
	 */
	private ProgressDialog mCallForwardDialog;
	private ProgressDialog QrcodeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.onecomm_presence_mgnt_menu);
		// Created before the listeners are set and before onResume runs, so every task and dialog
		// listener finds it ready.
		dm = new DataManipulate(this);

		simultaneousRingStatus = (TextView) findViewById(R.id.onecomm_presence_mgnt_menu_mobile_fwd_status);
		statusBtn = (Button) findViewById(R.id.onecomm_presence_mgnt_menu_status_btn);
		menuHeader = (TextView) findViewById(R.id.onecomm_presence_mgnt_menu_header);

		/* Mobile Fwd */
		mobileFwdGroup = (LinearLayout) findViewById(R.id.onecomm_presence_mgnt_menu_mobile_fwd_group);
		mobileFwdToogle = (ToggleButton) findViewById(R.id.onecomm_presence_mgnt_menu_mobile_fwd_toggleButton);
		mobileFwdTitle = (TextView) findViewById(R.id.onecomm_presence_mgnt_menu_mobile_fwd_title);

		/* Call Fwd */
		callFwdingGroup = (LinearLayout) findViewById(R.id.onecomm_presence_mgnt_menu_call_fwding_group);

		/* QRCode */
		qrCodeBtn = (LinearLayout) findViewById(R.id.onecomm_presence_mgnt_menu_qrcode_btn);
		callFwdTitle = (TextView) findViewById(R.id.onecomm_presence_mgnt_menu_call_fwding_title);
		callFwdingCfa = (TextView) findViewById(R.id.onecomm_presence_mgnt_menu_call_fwding_cfa);
		callFwdingCfb = (TextView) findViewById(R.id.onecomm_presence_mgnt_menu_call_fwding_cfb);
		callFwdingCfna = (TextView) findViewById(R.id.onecomm_presence_mgnt_menu_call_fwding_cfna);

		// Nothing in this class makes the QR code row visible again, so its click listener only
		// fires if other code shows it.
		qrCodeBtn.setVisibility(View.GONE);
		// Called after all findViewById calls, because setupOnclickListener dereferences those
		// fields at once.
		setupOnclickListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		final DataManipulate dm = new DataManipulate(this);
		String platform = dm.getPlatform();
		// Only the exact string "FALSE" disables the status button; any other value, "false"
		// included, enables it with white text.
		if (dm.getAllowPresenceMgt().equals("FALSE")) {
			statusBtn.setEnabled(false);
			statusBtn.setTextColor(Color.GRAY);
		}else {
			statusBtn.setEnabled(true);
			statusBtn.setTextColor(Color.WHITE);
		}
		// The metaswitch path has no onPreExecute, so it shows the progress dialog here. Every
		// outcome getMetaSwitchCF handles dismisses it. Passing true allows one session renewal.
		if (platform.equals("metaswitch")) {
			showCallForwardDialog();
			getMetaSwitchCF(this, true);
		}  else {
			// execute returns at once, so displayStatus first draws the cached values while the
			// task runs; on success onPostExecute draws again with fresh ones.
			new QueryCallForwardStateAsyncTask().execute(); // for Broadsoft
			displayStatus();
		}
	}

	/**
	 * Lets a subclass that overrides onResume still reach the parent class's onResume without
	 * running this class's platform queries.
	 */
	protected void superOnResume(){
		super.onResume ();
	}
	private void setupOnclickListener() {
		mobileFwdGroup.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AbstractOneCommPresenceMgntMenuActivity.this,
						OneCommSimultaneousActivity.class);
				AbstractOneCommPresenceMgntMenuActivity.this.startActivity(intent);
			}
		});

		statusBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				final Intent intent = new Intent(AbstractOneCommPresenceMgntMenuActivity.this,
						CallMgntPresenceMgntActivity.class);
				AbstractOneCommPresenceMgntMenuActivity.this.startActivity(intent);
			}
		});

		callFwdingGroup.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				final Intent intent = new Intent(AbstractOneCommPresenceMgntMenuActivity.this,
						OneCommCallForwardingActivity.class);
				AbstractOneCommPresenceMgntMenuActivity.this.startActivity(intent);
			}
		});
		// Each tap starts a new task. Its onPreExecute shows a non-cancelable progress dialog that
		// stays up until onPostExecute dismisses it.
		qrCodeBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				new QrcodeStatusAsyncTask().execute();

			}
		});
		// By the time onClick runs, the toggle already shows the new state, so isChecked is the
		// requested state. The confirmation dialog's cancel button sets it back.
		mobileFwdToogle.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (!Constants.release)
					Log.d("On-the-go", "Toggle Button Changing to State: " + mobileFwdToogle.isChecked());
				if (mobileFwdToogle.isChecked()) {
					showDialog(MOBILE_FWD_ON);
				} else {
					showDialog(MOBILE_FWD_OFF);
				}
			}
		});
	}

	/**
	 * Redraws the toggle, the simultaneous-ring label and the three forwarding lines purely from
	 * dm values. It first resets the enabled and colour state, because the views keep whatever an
	 * earlier call set.
	 */
	protected void displayStatus() {

		mobileFwdToogle.setEnabled(true);
		mobileFwdTitle.setTextColor(Color.WHITE);

		String oneCommMobileFwdActive = dm.getOneCommMobileFwdActive();
		String presMgntMode = dm.getSelectedPresMgntMode();
		// Unchecked only when the forwarding flag is not "TRUE" and the mode is not meeting. For
		// example, flag "FALSE" with mode "MODE_MEETING" still shows checked.
		if (!oneCommMobileFwdActive.equals("TRUE") && !presMgntMode.equalsIgnoreCase("MODE_MEETING")) {
			mobileFwdToogle.setChecked(false);
		} else {
			mobileFwdToogle.setChecked(true);
		}

		final String oneCommCallFwdCfaActive = dm.getOneCommCallFwdCfaActive();
		final String oneCommCallFwdCfaNumber = dm.getOneCommCallFwdCfaNumber();
		final String cfaVoicemail = dm.getOneCommCallFwdCfaVoicemail();

		final String oneCommCallFwdCfbActive = dm.getOneCommCallFwdCfbActive();
		final String oneCommCallFwdCfbNumber = dm.getOneCommCallFwdCfbNumber();
		final String cfbVoicemail = dm.getOneCommCallFwdCfbVoicemail();

		final String oneCommCallFwdCfnaActive = dm.getOneCommCallFwdCfnaActive();
		final String oneCommCallFwdCfnaNumber = dm.getOneCommCallFwdCfnaNumber();
		final String cfnaVoicemail = dm.getOneCommCallFwdCfnaVoicemail();

		String mode = dm.getSelectedPresMgntMode();

		if (!Constants.release)
			Log.d("On-the-go", "CFA: " + oneCommCallFwdCfaActive + " " + oneCommCallFwdCfaNumber);
		if (!Constants.release)
			Log.d("On-the-go", "CFB: " + oneCommCallFwdCfbActive + " " + oneCommCallFwdCfbNumber);
		if (!Constants.release)
			Log.d("On-the-go", "CFNA: " + oneCommCallFwdCfnaActive + " " + oneCommCallFwdCfnaNumber);
		if (!Constants.release)
			Log.d("On-the-go", "cfaVoicemail: " + cfaVoicemail);

		// CFB
		if (oneCommCallFwdCfbActive.equals("TRUE")) {
			callFwdingCfb.setText(getString(R.string.onecomm_presence_mgnt_menu_cfb, oneCommCallFwdCfbNumber));
		} else if ((cfbVoicemail.equals("TRUE")) || "metaswitch".equals(dm.getPlatform())) {
			// On metaswitch an inactive CFB always reads as voicemail: active "FALSE" and
			// voicemail "FALSE" still show the voicemail label. Other platforms need the voicemail
			// flag to be "TRUE".
			callFwdingCfb.setText(getString(R.string.onecomm_presence_mgnt_menu_cfb,
					getString(R.string.onecomm_presence_mgnt_menu_cf_vm)));
		} else {
			callFwdingCfb.setText(getString(R.string.onecomm_presence_mgnt_menu_cfb,
					getString(R.string.onecomm_presence_mgnt_menu_cf_disable)));
		}

		// CFNA
		if (oneCommCallFwdCfnaActive.equals("TRUE")) {
			callFwdingCfna.setText(getString(R.string.onecomm_presence_mgnt_menu_cfna, oneCommCallFwdCfnaNumber));
		} else if ((cfnaVoicemail.equals("TRUE")) || "metaswitch".equals(dm.getPlatform())) {
			// Same rule as CFB: on metaswitch an inactive CFNA shows voicemail whatever its
			// voicemail flag holds.
			callFwdingCfna.setText(getString(R.string.onecomm_presence_mgnt_menu_cfna,
					getString(R.string.onecomm_presence_mgnt_menu_cf_vm)));
		} else {

			callFwdingCfna.setText(getString(R.string.onecomm_presence_mgnt_menu_cfna,
					getString(R.string.onecomm_presence_mgnt_menu_cf_disable)));
		}

		// CFA
		if (oneCommCallFwdCfaActive.equals("TRUE")) {
			// This block runs after the CFB and CFNA blocks. An active or voicemail CFA therefore
			// overwrites both of their lines with the disabled label, whatever their own flags
			// say.
			callFwdingCfa.setText(getString(R.string.onecomm_presence_mgnt_menu_cfa, oneCommCallFwdCfaNumber));
			callFwdingCfb.setText(getString(R.string.onecomm_presence_mgnt_menu_cfb,
					getString(R.string.onecomm_presence_mgnt_menu_cf_disable)));
			callFwdingCfna.setText(getString(R.string.onecomm_presence_mgnt_menu_cfna,
					getString(R.string.onecomm_presence_mgnt_menu_cf_disable)));
			// Active CFA locks the toggle itself as well as the group. The voicemail branch below
			// only locks the group.
			mobileFwdToogle.setEnabled(false);
			mobileFwdTitle.setTextColor(Color.DKGRAY);
			mobileFwdGroup.setClickable(false);

		} else if (cfaVoicemail.equals("TRUE")) {
			callFwdingCfa.setText(getString(R.string.onecomm_presence_mgnt_menu_cfa,
					getString(R.string.onecomm_presence_mgnt_menu_cf_vm)));
			callFwdingCfb.setText(getString(R.string.onecomm_presence_mgnt_menu_cfb,
					getString(R.string.onecomm_presence_mgnt_menu_cf_disable)));
			callFwdingCfna.setText(getString(R.string.onecomm_presence_mgnt_menu_cfna,
					getString(R.string.onecomm_presence_mgnt_menu_cf_disable)));

			//only mobileFwdGroup disabled, still can operate mobileFwdToogle
			mobileFwdTitle.setTextColor(Color.DKGRAY);
			mobileFwdGroup.setClickable(false);
		} else {
			callFwdingCfa.setText(getString(R.string.onecomm_presence_mgnt_menu_cfa,
					getString(R.string.onecomm_presence_mgnt_menu_cf_disable)));
			// Re-enables group clicks that an earlier call may have turned off; the toggle's
			// enabled state was already reset at the top.
			mobileFwdGroup.setClickable(true);
		}

		if (mode.equals("MODE_MEETING") && !"metaswitch".equals(dm.getPlatform())) { // Meeting
			// Applied last, so on non-metaswitch platforms meeting mode wins over the re-enable in
			// the CFA else-branch and locks mobile forwarding.
			mobileFwdToogle.setEnabled(false);
			mobileFwdTitle.setTextColor(Color.DKGRAY);
			mobileFwdGroup.setClickable(false);
		}
		
		// An exact "FALSE" greys the whole call-forwarding block. Any other value re-enables it
		// with a white title and light-grey lines.
		if (dm.getAllowPresenceMgt().equals("FALSE")) {
			callFwdingGroup.setEnabled(false);
			callFwdTitle.setEnabled(false);
			callFwdTitle.setTextColor(Color.DKGRAY);
			
			callFwdingCfa.setEnabled(false);
			callFwdingCfa.setTextColor(Color.DKGRAY);
			
			callFwdingCfb.setEnabled(false);
			callFwdingCfb.setTextColor(Color.DKGRAY);
			
			callFwdingCfna.setEnabled(false);
			callFwdingCfna.setTextColor(Color.DKGRAY);
		}else{
			callFwdingGroup.setEnabled(true);
			callFwdTitle.setEnabled(true);
			callFwdTitle.setTextColor(Color.WHITE);
			
			callFwdingCfa.setEnabled(true);
			callFwdingCfa.setTextColor(Color.LTGRAY);
			
			callFwdingCfb.setEnabled(true);
			callFwdingCfb.setTextColor(Color.LTGRAY);
			
			callFwdingCfna.setEnabled(true);
			callFwdingCfna.setTextColor(Color.LTGRAY);
		}
		
		int simRing = dm.getSimultaneousRingStatus();

		// 0 selects the mobile label and 1 the internet label; any other value, for example 2 or
		// -1, shows the off label.
		switch (simRing) {
			case 0:
				simultaneousRingStatus.setText(getString(R.string.onecomm_presence_mgnt_simultaneous_mobile));
				break;
			case 1:
				simultaneousRingStatus.setText(getString(R.string.onecomm_presence_mgnt_simultaneous_internet));
				break;
			default:
				simultaneousRingStatus.setText(getString(R.string.onecomm_presence_mgnt_simultaneous_off));
		}
	}

	// shows the loading progress dialog
	protected void showCallForwardDialog() {
		// A new dialog is built only when none is visible. Repeated calls leave the visible one in
		// place, and a single dismiss clears it.
		if (mCallForwardDialog == null
				|| (mCallForwardDialog != null && !mCallForwardDialog
						.isShowing())) {
			mCallForwardDialog = new ProgressDialog(this,
					R.style.SmartlineProgressDialogStyle);
			mCallForwardDialog
					.setTitle(getString(R.string.call_mgnt_fixed_line_load_title));
			mCallForwardDialog
					.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
			mCallForwardDialog.setCancelable(false);
			mCallForwardDialog.show();
		}
		return;
	}

	// dismisses the loading progress dialog
	protected void dismissCallForwardDialog() {
		// Clearing the reference makes the next show call build a fresh dialog.
		if (mCallForwardDialog != null && mCallForwardDialog.isShowing()) {
			mCallForwardDialog.dismiss();
			mCallForwardDialog = null;
		}
		return;
	}

	// QR Code
	protected void showQrcodeDialog() {
		// Same guard as showCallForwardDialog, applied to the QR code loading dialog.
		if (QrcodeDialog == null
				|| (QrcodeDialog != null && !QrcodeDialog.isShowing())) {
			QrcodeDialog = new ProgressDialog(this,
					R.style.SmartlineProgressDialogStyle);
			QrcodeDialog
					.setMessage(getString(R.string.dialpad_keypad_loading));
			QrcodeDialog.setCancelable(false);
			QrcodeDialog.show();
		}
		return;
	}

	protected void dismissQrcodeDialog() {
		if (QrcodeDialog != null && QrcodeDialog.isShowing()) {
			QrcodeDialog.dismiss();
			QrcodeDialog = null;
		}
		return;
	}

	/**
	 * GETs the user's SimultaneousRingPersonal service from XSP with the encoded auth, parses the
	 * XML and stores active, address and answerConfirmationRequired through dm. It returns TRUE
	 * only after a 200 with a parsed "active" element and a clean stream close, and E401 for a
	 * 401. A null response, any other status or any parse error gives FALSE. It is static so both
	 * tasks can call it from doInBackground with their dm.
	 */
	public static XSPStatusEnum getSimRingStatus(DataManipulate dm, Context c) {

		String loginID = dm.getEncodedAuthXSP();
		String xspURL = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";
		HttpResponse httpResult = new HttpXSPUtil(Constants.XSP_HOST, xspURL, loginID).runGetResponse(c);

		// Starting at FALSE covers the null-response branch, which sets nothing else.
		XSPStatusEnum result = XSPStatusEnum.FALSE;

		if (httpResult != null) {
			if (httpResult.getStatusLine().getStatusCode() == 200) {
				if (!Constants.release)
					Log.d("On-the-go", "Call OK, with " + HttpStatus.SC_OK + " responseCode, " + httpResult.getStatusLine().getReasonPhrase());
				InputStream httpGetResult = null;
				try {

					httpGetResult = httpResult.getEntity().getContent();
					if (!Constants.release)
						Log.d("On-the-go", "getSimRingActiveStatus - httpGetResult is not NULL");

					DocumentBuilderFactory dbFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					Document doc = dBuilder.parse(httpGetResult);
					doc.getDocumentElement().normalize();
					// The "active" element is required. If it is missing, item(0) is null and the
					// call throws; the catch turns that into FALSE and nothing is stored.
					String active = doc.getElementsByTagName("active").item(0)
							.getTextContent();


					// Optional elements take defaults when absent: address becomes empty and
					// answerConfirmationRequired becomes "false".
					String address ="";
					if(doc.getElementsByTagName("address").item(0) != null){
				    	address = doc.getElementsByTagName("address").item(0).getTextContent();
					}

					String answerConfirmationRequired = "false";	
					if(doc.getElementsByTagName("answerConfirmationRequired").item(0) != null){
				    	answerConfirmationRequired = doc.getElementsByTagName("answerConfirmationRequired").item(0).getTextContent();
					}

					dm.setOneCommMobileFwdStatus(active, address,
							answerConfirmationRequired);
					if (!Constants.release)
						Log.d("On-the-go", "XML active: " + active);
					if (!Constants.release)
						Log.d("On-the-go", "XML address: " + address);
					if (!Constants.release)
						Log.d("On-the-go", "XML answerConfirmationRequired: "
								+ answerConfirmationRequired);


					result = XSPStatusEnum.TRUE;

				} catch (Exception e) {
					if (!Constants.release)
						Log.d("On-the-go", "EnquiryPresenceMgntStatus - httpGetResult is not NULL, but exception  " + e.getLocalizedMessage());
					result = XSPStatusEnum.FALSE;
				} finally {
					// Closing runs on every path out of the try, and a close failure turns even a
					// parsed TRUE into FALSE.
					try {
						if (httpGetResult != null) httpGetResult.close();
					} catch (IOException e) {
						e.printStackTrace();
						result = XSPStatusEnum.FALSE;
					}
				}
				
			} else if (httpResult.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED){//401
					if (!Constants.release)
						Log.d("On-the-go", "Call Fail, with code " + httpResult.getStatusLine().getStatusCode()+" Reason: " + httpResult.getStatusLine().getReasonPhrase()+" Entity: " + httpResult.getEntity());
					result = XSPStatusEnum.E401;
			} else {//other cases
				if (!Constants.release)
					Log.d("On-the-go", "Call Fail, with code " + httpResult.getStatusLine().getStatusCode()+" Reason: " + httpResult.getStatusLine().getReasonPhrase()+" Entity: " + httpResult.getEntity());
				result = XSPStatusEnum.FALSE;
			}
				
			
		} else {
			if (!Constants.release)
				Log.d("On-the-go", "getSimRingActiveStatus - HttpResponse is  NULL");
		}
		return result;
	}

	/**
	 * PUTs XML built by OneCommSimultaneousActivity.setupHttpSimRingXML from the requested flag
	 * and the stored address and confirmation setting, to the same service URL getSimRingStatus
	 * reads. The runPut code maps 1104 to FALSE and 1105 to E401; any other value, for example
	 * 200, counts as TRUE.
	 */
	public static XSPStatusEnum updateSimRingStatus(boolean active, DataManipulate dm, Context c) {
		String loginID = dm.getEncodedAuthXSP();
		String xspURL = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";
		String xmlContent = OneCommSimultaneousActivity.setupHttpSimRingXML(active, dm.getOneCommMobileFwdAddress(),
				dm.getOneCommMobileFwdAnswerConfReq(), dm);
		if (!Constants.release)
			Log.d("On-the-go", "XML: " + xmlContent);
		int httpResult = new HttpXSPUtil(Constants.XSP_HOST, xspURL, loginID, xmlContent).runPut(c);

		if (httpResult == 1104) {
			return XSPStatusEnum.FALSE;
		} else if(httpResult == 1105) {
			return XSPStatusEnum.E401;
		} else {
			return XSPStatusEnum.TRUE;
		}
	}

	/**
	 * Loads forwarding and simultaneous-ring state for the non-metaswitch path. The two flags
	 * record partial failures. They are written in doInBackground and read in onPostExecute, which
	 * AsyncTask runs on the main thread after doInBackground has finished.
	 */
	private class QueryCallForwardStateAsyncTask extends
			AsyncTask<Object, Void, Integer> {
		boolean retrvCallForwardFail = false;
		boolean retrvSimRingFail = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCallForwardDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {

			// Check Internet Connection
			if (!Constants.release)
				Log.d("On-the-go",
						"QueryCallForwardStateAsyncTask - Check Connection");
			// Checked before any network call; with no connection the task returns 2002 and only
			// the no-connection alert appears.
			if (!AppUtil.hasDataConnection(AbstractOneCommPresenceMgntMenuActivity.this)) {
				return NO_INTERNET_CONNECTION;
			} else {// Connected
				// Local names for account-status values. onCreateDialog has literal cases for 1,
				// 2, 3, 6 and 7, while onPostExecute treats 5 as a query failure.
				final int TERMINATED = 3;
				final int TOS_ACKNOWLEDGE = 2;
				final int MODE_OFFLINE = 1;
				final int AUTH_FAIL_PASSWORD = 7;
				final int AUTH_FAIL_DEVICE_PIN = 6;
				final int AUTH_FAIL_UNKNOWN = 5;

				// Check if Account Allow
				int checkAccountStatus = DialPadActivity
						.callAPICheckAccountStatus(AbstractOneCommPresenceMgntMenuActivity.this,
								dm);

				// Any of these statuses ends the task before the forwarding query, and the status
				// value itself becomes the dialog id.
				if (checkAccountStatus == TERMINATED
						|| checkAccountStatus == TOS_ACKNOWLEDGE
						|| checkAccountStatus == MODE_OFFLINE
						|| checkAccountStatus == AUTH_FAIL_PASSWORD
						|| checkAccountStatus == AUTH_FAIL_DEVICE_PIN
						|| checkAccountStatus == AUTH_FAIL_UNKNOWN) {
					return checkAccountStatus;
				}
				if (!Constants.release) {
					Log.d("On-the-go",
							"QueryCallForwardStateAsyncTask - All pre-check is done");

				}
				XSPStatusEnum cfResult = OneCommCallForwardingActivity
						.enquiryOneCommCallForwardStatus(
								AbstractOneCommPresenceMgntMenuActivity.this.dm, getApplicationContext());
				// A 401 stops the task at once, skipping the voice-management and sim ring calls.
				// A FALSE only sets the flag, so the remaining queries still run.
				if(cfResult == XSPStatusEnum.E401){
					return ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL;
				}else if (cfResult == XSPStatusEnum.FALSE) {
					retrvCallForwardFail = true;
				}

				// This runs even after a FALSE above; either failure sets the same call-forwarding
				// flag.
				boolean cfUserVoiceRequestSuccess = OneCommCallForwardingActivity
						.callAPIGetUserVoiceManagementRequest(dm);

				if (!cfUserVoiceRequestSuccess) {
					retrvCallForwardFail = true;
				}

				// Sim ring is looked up only when the allow flag is exactly "TRUE". With recording
				// or anywhere on, the number comes from broadworksAnywhereGetDN instead. A null DN
				// fails the query without setting either flag, so the generic failure dialog
				// appears.
				if (dm.getAllowSIMRing().equals("TRUE")) {
					if (dm.getRecording().equalsIgnoreCase("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
						String dn = HttpXSPUtil.broadworksAnywhereGetDN(AbstractOneCommPresenceMgntMenuActivity.this);
						if (dn == null) {
							return ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL;
						} else {
							dm.setLastUseSimRingNumber(dn);
						}
					} else{
						XSPStatusEnum simRingResult = getSimRingStatus(dm, AbstractOneCommPresenceMgntMenuActivity.this);
						// Only a FALSE result marks the sim ring lookup as failed.
						if(simRingResult == XSPStatusEnum.FALSE) {
							retrvSimRingFail = true;
						}
					}
				}

				// Either flag yields 4001, and onPostExecute reads the flags to pick the specific
				// message.
				if (retrvCallForwardFail || retrvSimRingFail) {
					return ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL;
				}
				return ONECOMM_CALL_FORWARD_STATUS_QUERY_SUCCESS;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Dismissed first, so the progress dialog is gone before any alert or redraw.
			dismissCallForwardDialog();
			// Integer.equals against the int constants boxes them, so codes compare by value.
			if (result.equals(NO_INTERNET_CONNECTION)) {
				showDialog(NO_INTERNET_CONNECTION);
			} else if (result.equals(ONECOMM_CALL_FORWARD_STATUS_QUERY_SUCCESS)) {
				displayStatus();
			} else if (result.equals(ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL)) {
				showDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL);
			}else if (result.equals(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL)
					|| result.equals(5)) { // auth fail unknown
				// Status 5 also arrives here; it returns before either flag is set, so it gets the
				// generic dialog. For a real query failure: CF and sim ring both failed gives
				// 4000, naming both sections; only CF gives 3998; only sim ring gives 3999.
				if (retrvCallForwardFail && retrvSimRingFail) {
					showDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF_SR);
				} else if (retrvCallForwardFail) {
					showDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF);
				} else if (retrvSimRingFail) {
					showDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_SR);
				} else {
					showDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL);
				}
			} else {
				// What remains are the account statuses 1, 2, 3, 6 and 7, each matched by a
				// literal case in onCreateDialog.
				showDialog(result);
			}

		}
	}

	/**
	 * Writes a new mobile-forwarding state, then re-reads it before displayStatus redraws. The
	 * active field holds the requested state passed through execute(true) or execute(false).
	 */
	private class UpdateMobileForwardStateAsyncTask extends
			AsyncTask<Object, Void, Integer> {

		boolean active = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCallForwardDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// params[0] must be a Boolean. It is stored first so onPostExecute can revert the
			// toggle even after an early return such as no connection.
			active = (Boolean) params[0];

			// Check Internet Connection
			if (!Constants.release)
				Log.d("On-the-go", "UpdateMobileForwardStateAsyncTask - Check Connection");
			if (!AppUtil.hasDataConnection(AbstractOneCommPresenceMgntMenuActivity.this)) {
				return NO_INTERNET_CONNECTION;
			} else {// Connected
				final int TERMINATED = 3;
				final int TOS_ACKNOWLEDGE = 2;
				final int MODE_OFFLINE = 1;
				final int AUTH_FAIL_PASSWORD = 7;
				final int AUTH_FAIL_DEVICE_PIN = 6;
				final int AUTH_FAIL_UNKNOWN = 5;
				// Check if Account Allow
				int checkAccountStatus = DialPadActivity
						.callAPICheckAccountStatus(AbstractOneCommPresenceMgntMenuActivity.this,
								dm);
				if (checkAccountStatus == TERMINATED || checkAccountStatus == TOS_ACKNOWLEDGE || checkAccountStatus == MODE_OFFLINE // Negative
						|| checkAccountStatus == AUTH_FAIL_PASSWORD // Negative
						|| checkAccountStatus == AUTH_FAIL_DEVICE_PIN // Negative
						|| checkAccountStatus == AUTH_FAIL_UNKNOWN) {
					return checkAccountStatus;
				}
				if (!Constants.release)
					Log.d("On-the-go", "UpdateMobileForwardStateAsyncTask - All pre-check is done");

				// The sim ring write comes before the feature group call and the refresh. A
				// failure at any step returns 4005 and skips the later steps.
				XSPStatusEnum simRingResult = updateSimRingStatus(active, dm, AbstractOneCommPresenceMgntMenuActivity.this);
				if (simRingResult == XSPStatusEnum.FALSE) {
					return ONECOMM_CALL_FORWARD_FAIL;
				} else if(simRingResult == XSPStatusEnum.E401){
					return ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL;
				}

				// A fixed "0" is passed as the rejected-calls setting on every toggle.
				String rejectedCalls = "0";
				boolean result = OneCommSimultaneousActivity.callAPISetFeatureGroup(rejectedCalls, dm);
				if (!result) {
					return ONECOMM_CALL_FORWARD_FAIL;
				}

				// Same refresh choice as the query task: a DN lookup when recording or anywhere is
				// on, otherwise getSimRingStatus, which stores the parsed values through dm before
				// displayStatus runs. A failed refresh here also reports 4005.
				if (dm.getRecording().equalsIgnoreCase("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
					String dn = HttpXSPUtil
							.broadworksAnywhereGetDN(AbstractOneCommPresenceMgntMenuActivity.this);
					if (dn == null) {
						return ONECOMM_CALL_FORWARD_FAIL;
					} else {
						dm.setLastUseSimRingNumber(dn);
					}
				} else{
					XSPStatusEnum xResult = getSimRingStatus(dm, AbstractOneCommPresenceMgntMenuActivity.this);
					if (xResult == XSPStatusEnum.FALSE) {
						return ONECOMM_CALL_FORWARD_FAIL;
					}
				}

				return ONECOMM_CALL_FORWARD_SUCCESS;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			dismissCallForwardDialog();
			// The toggle already shows the requested state when the task starts, so on any result
			// but success it is flipped back to the state before the tap.
			if (!result.equals(ONECOMM_CALL_FORWARD_SUCCESS)) {
				mobileFwdToogle.setChecked(!active);
			}

			if (result.equals(NO_INTERNET_CONNECTION)) {
				showDialog(NO_INTERNET_CONNECTION);
			} else if (result.equals(ONECOMM_CALL_FORWARD_SUCCESS)) {
				displayStatus();
			} else if (result.equals(ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL)) {
				showDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL);
			} else if (result.equals(ONECOMM_CALL_FORWARD_FAIL)
					|| result.equals(5)) { // auth fail unknown
				// Status 5 reuses the update-failure dialog.
				showDialog(ONECOMM_CALL_FORWARD_FAIL);
			} else {
				showDialog(result);
			}
		}

	}

	// QRCode

	private class QrcodeStatusAsyncTask extends
			AsyncTask<Object, Void, Integer> {
		/**
		 * Set only when the status call fails; onPostExecute checks it before the result code.
		 */
		boolean retrvQrcodeStatusFail = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showQrcodeDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Check Internet Connection
			if (!Constants.release)
				Log.d("On-the-go",
						"QrcodeStatusAsyncTask - Check Connection");
			if (!AppUtil.hasDataConnection(AbstractOneCommPresenceMgntMenuActivity.this)) {
				return NO_INTERNET_CONNECTION;
			} else {// Connected

				// The editor works on the private preferences file named after the package.
				// hostUserId is written with apply only after a successful status call.
				SharedPreferences.Editor qrcodeEditor = getSharedPreferences(
						"com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE)
						.edit();
				QrcodeInfo qrcodeInfo = new QrcodeInfo();
				// The content handler fills qrcodeInfo during this call, so getHostUserId is read
				// only after a true result.
				boolean qrcodeResult = QrcodeActivity.HttpGetQrcodeStatus(
						new QrCodeInfoXMLContentHandler(qrcodeInfo), getApplicationContext());
				if (!qrcodeResult) {
					retrvQrcodeStatusFail = true;
					return ONECOMM_QRCODE_STATUS_FAIL;
				} else {
					
					  qrcodeEditor.putString("hostUserId",
					  qrcodeInfo.getHostUserId()); qrcodeEditor.apply();
				}

				return ONECOMM_QRCODE_STATUS_SUCESS;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissQrcodeDialog();
			if (result.equals(NO_INTERNET_CONNECTION)) {
				showDialog(NO_INTERNET_CONNECTION);
			} else if (retrvQrcodeStatusFail) {
				// The flag is only set alongside a 5002 return, so this branch and that code lead
				// to the same fail dialog.
				showDialog(ONECOMM_QRCODE_STATUS_FAIL);
			} else if (result.equals(ONECOMM_QRCODE_STATUS_SUCESS)) {
				DataManipulate dm = new DataManipulate(AbstractOneCommPresenceMgntMenuActivity.this);
				if (!Constants.release)
					Log.d("On-the-go", "QrcodeStatusAsyncTask - getHostUserId: "
							+ dm.getHostUserId());
				// Any stored host user id other than the literal "hostUserId" brings up the logout
				// prompt; an equal value opens QrcodeActivity.
				if (!dm.getHostUserId().equals("hostUserId")) {
					showDialog(ONECOMM_QRCODE_LOGOUT);
				} else {
					final Intent intent = new Intent(
							AbstractOneCommPresenceMgntMenuActivity.this, QrcodeActivity.class);
					AbstractOneCommPresenceMgntMenuActivity.this.startActivity(intent);
				}
			}
		}
	}

	/**
	 * With Activity-managed dialogs, showDialog calls this the first time an id is shown and
	 * reuses the returned dialog after that, so each alert here is built once per activity
	 * instance. Ids without a case, and the two success codes, return null.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {

		Dialog dialog = null;

		switch (dialogId) {
		case NO_INTERNET_CONNECTION:
			dialog = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(
							R.string.onecomm_presence_mgnt_menu_no_connection)
					.setPositiveButton(R.string.common_ok, null)
					.setCancelable(false).create();
			break;

		// Events cause status code to Update Display
		case ONECOMM_CALL_FORWARD_STATUS_QUERY_SUCCESS:
		case ONECOMM_CALL_FORWARD_SUCCESS:
			break;

		// No dialog is returned here; the alert comes from
		// HttpStatusCodeHandler.showUnauthorizedAlert instead.
		case ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL:
			if (!Constants.release) Log.d("On-the-go", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
			HttpStatusCodeHandler httpStatusCodeHandler = new HttpStatusCodeHandler(this);
			httpStatusCodeHandler.showUnauthorizedAlert();
			break;
		case ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF_SR:
			// The call-forwarding and mobile-forwarding labels, joined with " and ", fill the
			// known-failure template so the message names both sections.
			String onecomm_presence_mgnt_menu_enquiry_fail_cfsr_msg = getString(
					R.string.onecomm_presence_mgnt_menu_enquiry_known_fail,
					getString(R.string.onecomm_presence_mgnt_menu_call_fwding)
							+ " and "
							+ getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd));
			dialog = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(onecomm_presence_mgnt_menu_enquiry_fail_cfsr_msg)
					.setPositiveButton(R.string.common_ok, null)
					.setCancelable(false).create();
			break;
		case ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF:
			String onecomm_presence_mgnt_menu_enquiry_fail_cf_msg = getString(
					R.string.onecomm_presence_mgnt_menu_enquiry_known_fail,
					getString(R.string.onecomm_presence_mgnt_menu_call_fwding));
			dialog = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(onecomm_presence_mgnt_menu_enquiry_fail_cf_msg)
					.setPositiveButton(R.string.common_ok, null)
					.setCancelable(false).create();
			break;
		case ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_SR:
			String onecomm_presence_mgnt_menu_enquiry_fail_sr_msg = getString(
					R.string.onecomm_presence_mgnt_menu_enquiry_known_fail,
					getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd));
			dialog = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(onecomm_presence_mgnt_menu_enquiry_fail_sr_msg)
					.setPositiveButton(R.string.common_ok, null)
					.setCancelable(false).create();
			break;
		case ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL:
			dialog = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(
							R.string.onecomm_presence_mgnt_menu_enquiry_unknown_fail)
					.setPositiveButton(R.string.common_ok, null)
					.setCancelable(false).create();
			break;
		case ONECOMM_CALL_FORWARD_FAIL:
			dialog = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(
							R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg)
					.setPositiveButton(R.string.common_ok, null)
					.setCancelable(false).create();
			break;

		// The literal cases match account statuses that the tasks return directly. 7 and 6 log out
		// through AppUtil with a reason string, then open LoginActivity through forceLogOut.
		case 7: // auth fail password
			dialog = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.account_auth_fail_pwd)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppUtil.AccountAuthenIncorrectLogout(AbstractOneCommPresenceMgntMenuActivity.this, dm,
									"AUTH_FAIL_PASSWORD");
							forceLogOut();

						}

					}).create();
			break;
		case 6: // auth fail device pin
			dialog = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.account_auth_fail_dpin)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppUtil.AccountAuthenIncorrectLogout(AbstractOneCommPresenceMgntMenuActivity.this, dm,
									"AUTH_FAIL_DEVICE_PIN");
							forceLogOut();
						}
					}).create();
			break;
		// A terminated account also logs out, passing the same "AUTH_FAIL_PASSWORD" reason string
		// as case 7.
		case 3: // terminated
			dialog = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.account_terminated)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppUtil.AccountAuthenIncorrectLogout(AbstractOneCommPresenceMgntMenuActivity.this, dm,
									"AUTH_FAIL_PASSWORD");
							forceLogOut();
						}

					}).create();
			break;
		// The terms-of-service and offline cases only close the alert; the user stays on this
		// screen.
		case 2: // terms of service acknowledge
			dialog = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.account_tos)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}

					}).create();
			break;
		case 1: // offline mode
			dialog = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.account_suspended)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}

					}).create();
			break;
		// OK starts the update with true, and Cancel unchecks the toggle that the tap had just
		// checked. Because the dialog is reused, the listeners read the mobileFwdToogle field
		// rather than captured state.
		case MOBILE_FWD_ON:

			dialog = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.onecomm_presence_mgnt_menu_mobile_fwd_on_msg)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new UpdateMobileForwardStateAsyncTask().execute(true);
						}
					})
					.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mobileFwdToogle.setChecked(false);
						}
					}).create();
			break;
		// Mirror of the on case: OK runs the update with false, and Cancel re-checks the toggle.
		case MOBILE_FWD_OFF:

			dialog = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.onecomm_presence_mgnt_menu_mobile_fwd_off_msg)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new UpdateMobileForwardStateAsyncTask().execute(false);
						}
					})
					.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mobileFwdToogle.setChecked(true);
						}
					}).create();
			break;
			
			// QRCode
		case ONECOMM_QRCODE_STATUS_FAIL:
			dialog = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.onecomm_qrcode_status_fail)
					.setPositiveButton(R.string.common_ok, null)
					.setCancelable(false).create();
			
			break;
		// OK runs QrcodeActivity.APIQrcodeLogout on a new thread instead of the main thread;
		// Cancel only closes.
		case ONECOMM_QRCODE_LOGOUT:
			dialog = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(
							R.string.onecomm_qrcode_logout)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new Thread(new Runnable() {
								public void run() {
									if (QrcodeActivity.APIQrcodeLogout(AbstractOneCommPresenceMgntMenuActivity.this)) {
										// Looper.prepare gives this worker thread a message queue,
										// which Toast needs when created off the main thread;
										// Looper.loop then runs that queue so the toast is shown.
										Looper.prepare();
										Toast.makeText(getApplicationContext(), "QRCode logout success", Toast.LENGTH_LONG).show();
										Looper.loop();
									} else {
										Looper.prepare();
										Toast.makeText(getApplicationContext(), "QRCode logout failed", Toast.LENGTH_LONG).show();
										Looper.loop();
									}
								}
							}).start();
						}
					}).setNegativeButton(R.string.common_cancel, null).create();

			break;
		default:

		}

		return dialog;
	}

	/**
	 * Back goes to the home tab, or closes the activity if it is already there. Assumes the
	 * activity is hosted in a TabActivity, since getParent is cast without a check. Keys other than
	 * back go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Navigate to home tab
			TabActivity parentActivity = (TabActivity) getParent();
			String currentTab = parentActivity.getTabHost()
					.getCurrentTabTag();
			String homeTabPage = dm.getHomeTabPage();
			if (currentTab.equals(homeTabPage)) {
				finish();
			} else {
				parentActivity.getTabHost().setCurrentTabByTag(
						homeTabPage);
			}
			// Returning true in both branches keeps the default back handling from also running.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fetches metaswitch forwarding and hands a good response to metaSwitchCFPostResultHandling.
	 * isFirst allows one session renewal: the first "sessionExpired" gets a new session id and
	 * calls this again with false, and a second one gives up. Each failure path dismisses the
	 * call-forward dialog and shows the unknown-failure alert with the response code.
	 */
	public void getMetaSwitchCF(Context context, boolean isFirst) {
		PlatformAPI.getMetaSwitchCallForwarding(context, new ApiResultCallback() {

			@Override
			public void onFailResult(int responseCode, String reason) {
				if (!Constants.release)
					Log.d("On-the-go", "MetaSwitch response code = " + responseCode);
				dismissCallForwardDialog();
				showAlertDialog(
						getString(R.string.onecomm_presence_mgnt_menu_enquiry_unknown_fail), String.valueOf(responseCode));
			}

			@Override
			public void onSuccessResult(int responseCode, String response) {
				try {
					// This is parsed before the expiry check. A response without a non-empty "data"
					// array, an expired-session one included, ends with the failure alert below.
					JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
					JSONObject data = jsonArray.getJSONObject(0);
					// The field count is only logged and does not affect the flow.
					int dataLength = data.length();

					if (!Constants.release)
						Log.d("On-the-go", "Immediate Forwarding data length: " + dataLength);

					// Any occurrence of "sessionExpired" in the raw response text counts, wherever
					// it appears.
					if (response.contains("sessionExpired")) {
						// no sessionId should get new sessionId. this function will be triggered after get new sessionId.
						if (isFirst) {
							if (!Constants.release)
								Log.d("On-the-go", "sessionExpired first time");
							new MetaSwitchSessionId().getMetaSwitchSessionId(context, new ApiResultCallback() {

								public void onFailResult(int responseCode, String reason) {
									showAlertDialog(getString(R.string.onecomm_presence_mgnt_menu_enquiry_unknown_fail),
											String.valueOf(responseCode));
									dismissCallForwardDialog();
								}

								public void onSuccessResult(int responseCode, String response) {
									// Only a 200 from the session call leads to a retry; any other
									// code, for example 500, ends with the failure alert.
									if (responseCode == 200) {//get new sessionid success
										getMetaSwitchCF(context, false);
									} else {
										dismissCallForwardDialog();
										showAlertDialog(getString(R.string.onecomm_presence_mgnt_menu_enquiry_unknown_fail),
												String.valueOf(responseCode));
									}
								}
							});

						} else {
							// sessionId expired twice, give up and report the failure
							dismissCallForwardDialog();
							showAlertDialog(getString(R.string.onecomm_presence_mgnt_menu_enquiry_unknown_fail),
									String.valueOf(responseCode));
							if (!Constants.release)
								Log.d("On-the-go", "sessionExpired second time,end");
						}
					} else {
						if (!Constants.release)
							Log.d("On-the-go", "Get MetaSwitchSessionId success");
						// already get SessionId

						// run get data process
						metaSwitchCFPostResultHandling(jsonArray, data, dm);
						// Dismissed only after handling, so the dialog stays up while the values
						// are stored and displayStatus redraws.
						dismissCallForwardDialog();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					dismissCallForwardDialog();
					showAlertDialog(getString(R.string.onecomm_presence_mgnt_menu_enquiry_unknown_fail), String.valueOf(responseCode));
				}
			}
		});
	}

	/**
	 * Reads three entries by position: index 0 immediate (CFA), 1 busy (CFB), 2 no answer (CFNA).
	 * Each holds a "data" object with "Number" and "Enabled". All six reads come before any store,
	 * so a missing key or fewer than three entries throws before dm is touched. displayStatus is
	 * then skipped and the exception is only printed.
	 */
	public void metaSwitchCFPostResultHandling(JSONArray jsonArray, JSONObject data, DataManipulate dm) {
		try {
			if (!Constants.release)
				Log.d("On-the-go", "Immediate Forwarding data result: " + data.getString("data"));
			// The parameter is reassigned from the array entry to its inner "data" object; the
			// next two entries reuse the same variable.
			data = data.getJSONObject("data");
			String cfaNumber = data.getString("Number");
			String cfaActive = data.getString("Enabled");

			data = jsonArray.getJSONObject(1);
			if (!Constants.release)
				Log.d("On-the-go", "Busy Forwarding data result: " + data.getString("data"));
			data = data.getJSONObject("data");
			String cfbNumber = data.getString("Number");
			String cfbActive = data.getString("Enabled");

			data = jsonArray.getJSONObject(2);
			if (!Constants.release)
				Log.d("On-the-go", "No Answer Forwarding data result: " + data.getString("data"));
			data = data.getJSONObject("data");
			String cfnaNumber = data.getString("Number");
			String cfnaActive = data.getString("Enabled");

			if (!Constants.release)
				Logger.d("Immediate Forwarding Number: " + cfaNumber + "\n" +
						"Immediate Forwarding cfAction: " + cfaActive + "\n" +
						"Busy Forwarding Number: " + cfbNumber + "\n" +
						"Busy Forwarding cfAction: " + cfbActive + "\n" +
						"No Answer Forwarding Number: " + cfnaNumber + "\n" +
						"No Answer Forwarding cfAction: " + cfnaActive);

			// Only the exact string "true" stores "true"; any other value, for example "True" or
			// "1", stores "false". Numbers are stored as received.
			if (cfaActive.equals("true")) {
				dm.setOneCommCallFwdCfaActive("true");
			} else {
				dm.setOneCommCallFwdCfaActive("false");
			}
			dm.setOneCommCallFwdCfaNumber(cfaNumber);

			if (cfbActive.equals("true")) {
				dm.setOneCommCallFwdCfbActive("true");
			} else {
				dm.setOneCommCallFwdCfbActive("false");
			}
			dm.setOneCommCallFwdCfbNumber(cfbNumber);

			if (cfnaActive.equals("true")) {
				dm.setOneCommCallFwdCfnaActive("true");
			} else {
				dm.setOneCommCallFwdCfnaActive("false");
			}
			dm.setOneCommCallFwdCfnaNumber(cfnaNumber);

			// Redraws only after all six values are stored.
			displayStatus();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the code in parentheses with no space, so a message with code 500 becomes
	 * "message(500)"; a null code leaves the message unchanged. The alert cannot be cancelled, and
	 * its OK button only closes it.
	 */
	public void showAlertDialog(String message, String code) {
		if (code != null) {
			message = message + "(" + code + ")";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Same non-cancelable alert, without the code suffix.
	 */
	public void showAlertDialogWithNoStatusCode(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Starts LoginActivity, then finishes this activity so it leaves the back stack.
	 */
	private void forceLogOut() {
		final Intent intent;
		intent = new Intent(AbstractOneCommPresenceMgntMenuActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

}
