/*
 * Shows and changes three call-forwarding settings of a fixed line: always (CFA), busy (CFB) and
 * no answer (CFNA). displayStatus draws each row from values cached in DataManipulate, and a tap
 * opens showAlert, whose enable and disable buttons choose a number or voicemail and pass (type,
 * number, action) to one of two paths picked by the stored platform. For platform "metaswitch" the
 * callback chain in MetaPerformCallForward and setApiMetaSwitchCallForwarding runs; for any other
 * platform PerformCallForwardAsyncTask makes blocking calls on a worker thread. Both paths write
 * the outcome back to the cache and show an outcome dialog that onCreateDialog builds from an id.
 * The static helpers read the voicemail flags and the XSP forwarding state into the cache, and
 * httppostCF posts one forwarding setting as JSON.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.ContactActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiIntResultCallback;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.base.MetaSwitchSessionId;
import com.obmemex.mobile.hktsmartline.model.UserVoiceManagementRequest;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The row views and dm are assigned in onCreate and read by the click listeners, displayStatus and
 * the tasks, so none of those may run before onCreate has finished.
 */
public class OneCommCallForwardingActivity extends CustomActivity {
	/**
	 * Request code for the contact picker, matched again in onActivityResult.
	 */
	private final int                    ONECOMM_CALL_FORWARD_ALERT_INTENT               = 2001;
	/**
	 * Dialog ids, also returned as task results. They stay above the account status codes 1–7.
	 */
	protected final int                    NO_INTERNET_CONNECTION               = 2002;
	/**
	 * Returned by PerformCallForwardAsyncTask before any network call when the stripped number
	 * fails the digit check; MetaPerformCallForward shows it directly.
	 */
	protected final int                    ONECOMM_CALL_FORWARD_INVALID_NUMBER             = 2004;
	/**
	 * Also stands in for account status 5, which has no dialog of its own. Its dialog finishes the
	 * activity on OK.
	 */
	protected final int                    ONECOMM_CALL_FORWARD_FAIL                       = 2005;
	protected final int                    ONECOMM_CALL_FORWARD_UNAUTHORIZED_FAIL                       = 2008;
	/**
	 * Result of a completed change; both onPostExecute methods redraw the rows with displayStatus
	 * before showing it.
	 */
	protected final int                    ONECOMM_CALL_FORWARD_SUCCESS                       = 2006;
	/**
	 * Has its own case in onCreateDialog, whose OK button finishes the activity.
	 */
	protected final int                    METASWITCH_FAIL                       = 2007;
	private final int                    ONECOMM_CALL_FORWARD_STATUS_QUERY_SUCCESS               = 4002;

	/**
	 * Type codes are compared with equals and used as switch labels; httppostCF matches the same
	 * literal text "CFA", "CFB" and "CFNA".
	 */
	protected final String CF_TYPE_CFA                             = "CFA";
	protected final String CF_TYPE_CFB                             = "CFB";
	protected final String CF_TYPE_CFNA                            = "CFNA";
	/**
	 * Used only for the combined row's title and prompt. None of the voicemail or store switches
	 * has a case for it, so a change made with this type writes nothing to the cache.
	 */
	protected final String CF_TYPE_CFB_CFNA                        = "CFB_CFNA";
	/**
	 * Chosen by the voicemail radio button. PerformCallForwardAsyncTask replaces it with
	 * "disactive" before sending, while the platform "metaswitch" paths send it unchanged and
	 * httppostCF turns it into Enabled false.
	 */
	protected final String CF_ACTION_VM                           = "vm";
	/**
	 * The only action stored as Active "true" and the only one httppostCF sends as Enabled true.
	 */
	protected final String CF_ACTION_ACTIVE                       = "active";
	/**
	 * "vm" is never sent as stored state. It is rewritten to "disactive" with voicemail on.
	 */
	protected final String CF_ACTION_DISACTIVE                    = "disactive";
	protected final String CF_ACTION_DISACTIVE_SIM_RING_ON                    = "disactive_simring_on";

	/**
	 * Each forwarding type has a row layout that takes the taps, a header and a status line; the
	 * enable methods grey both texts and displayStatus writes the status.
	 */
	LinearLayout llOneCommCallFwdCfa      = null;
	TextView     oneCommCallFwdCfaHeader  = null;
	TextView     oneCommCallFwdCfaStatus  = null;

	LinearLayout llOneCommCallFwdCfb      = null;
	TextView     oneCommCallFwdCfbHeader  = null;
	TextView     oneCommCallFwdCfbStatus  = null;

	LinearLayout llOneCommCallFwdCfna      = null;
	/**
	 * Row for the combined busy and no-answer type, hidden in onCreate.
	 */
	LinearLayout llOneCommCallFwdCfbCfna      = null;
	TextView     oneCommCallFwdCfnaHeader  = null;
	TextView     oneCommCallFwdCfbCfnaHeader  = null;
	TextView     oneCommCallFwdCfnaStatus  = null;
	TextView     oneCommCallFwdCfbCfnaStatus  = null;

	/**
	 * Created in onCreate and shared by displayStatus, the alert, PerformCallForwardAsyncTask and
	 * the account dialogs; several other methods build their own DataManipulate instead.
	 */
	DataManipulate       dm                                     = null;

	/**
	 * Static, so one value is shared by all instances; it holds the body of the latest httppostCF
	 * reply.
	 */
	public static String result;
	/**
	 * Progress dialog of JsonTask, kept apart from mCallForwardDialog.
	 */
	ProgressDialog pd;
	TextView txtJson;


	boolean sessionideffective = false;
	private boolean backFromSelectNumber = false;

	/**
	 * Each row listener reads the stored number when tapped, not when onCreate ran, so the alert
	 * shows values saved after this point.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; requested
		// afterwards it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_mgnt_fixed_line_forward);
		dm = new DataManipulate(this);

		// The layout must contain every id looked up here, or the setOnClickListener call on a
		// missing row layout throws.
		oneCommCallFwdCfaHeader = (TextView)findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfa);
		oneCommCallFwdCfaStatus = (TextView)findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfa_status);
		llOneCommCallFwdCfa = (LinearLayout) findViewById(R.id.group_call_mgnt_fixed_line_cf_cfa);
		// setOnClickListener also makes the row clickable, so every row starts tappable until
		// displayStatus locks it.
		llOneCommCallFwdCfa.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlert(CF_TYPE_CFA, dm.getOneCommCallFwdCfaNumber());
			}
		});

		oneCommCallFwdCfbHeader = (TextView)findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfb);
		oneCommCallFwdCfbStatus = (TextView)findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfb_status);
		llOneCommCallFwdCfb = (LinearLayout) findViewById(R.id.group_call_mgnt_fixed_line_cf_cfb);
		llOneCommCallFwdCfb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlert(CF_TYPE_CFB, dm.getOneCommCallFwdCfbNumber());
			}
		});

		oneCommCallFwdCfnaHeader = (TextView)findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfnr);
		oneCommCallFwdCfnaStatus = (TextView)findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfnr_status);
		llOneCommCallFwdCfna = (LinearLayout) findViewById(R.id.group_call_mgnt_fixed_line_cf_cfnr);
		llOneCommCallFwdCfna.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlert(CF_TYPE_CFNA, dm.getOneCommCallFwdCfnaNumber());
			}
		});

		//metaswitch part:
		oneCommCallFwdCfbCfnaHeader = (TextView)findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfb_cfna);
		oneCommCallFwdCfbCfnaStatus = (TextView)findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfb_cfna_status);
		llOneCommCallFwdCfbCfna = (LinearLayout) findViewById(R.id.group_call_mgnt_fixed_line_cf_cfb_cfna);
		// This row starts hidden; no code in this class shows it.
		llOneCommCallFwdCfbCfna.setVisibility(View.GONE);
		llOneCommCallFwdCfbCfna.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The combined busy/no-answer row, hidden in onCreate, is prefilled with the
				// stored no-answer number.
				showAlert(CF_TYPE_CFB_CFNA, dm.getOneCommCallFwdCfnaNumber());
			}
		});
	}

	@Override
	protected void onResume() {
			super.onResume();

			// The rows are refreshed from stored values on every resume, including the return from
			// the contact picker.
			displayStatus();
	}

	/**
	 * Locking a row stops taps as well as greying its text. Unlocking restores the normal colours.
	 */
	protected void enableCfaSetting(boolean enable) {
		// #FFFFFF for the header and #BEBEBE for the status are the normal colours; the CFB and
		// CFNA methods use the same pair.
		if (enable) {
			llOneCommCallFwdCfa.setClickable(true);
			oneCommCallFwdCfaHeader.setTextColor(Color.parseColor("#FFFFFF"));
			oneCommCallFwdCfaStatus.setTextColor(Color.parseColor("#BEBEBE"));
		} else {
			// A row that is not clickable ignores taps, so its listener from onCreate does not run
			// while the row is locked.
			llOneCommCallFwdCfa.setClickable(false);
			oneCommCallFwdCfaHeader.setTextColor(Color.DKGRAY);
			oneCommCallFwdCfaStatus.setTextColor(Color.DKGRAY);
		}
	}

	/**
	 * Same lock and colour scheme as enableCfaSetting, applied to the busy row.
	 */
	protected void enableCfbSetting(boolean enable) {
		if (enable) {
			llOneCommCallFwdCfb.setClickable(true);
			oneCommCallFwdCfbHeader.setTextColor(Color.parseColor("#FFFFFF"));
			oneCommCallFwdCfbStatus.setTextColor(Color.parseColor("#BEBEBE"));
		} else {
			llOneCommCallFwdCfb.setClickable(false);
			oneCommCallFwdCfbHeader.setTextColor(Color.DKGRAY);
			oneCommCallFwdCfbStatus.setTextColor(Color.DKGRAY);
		}
	}

	/**
	 * Same lock and colour scheme, applied to the no-answer row.
	 */
	protected void enableCfnaSetting(boolean enable) {
		if (enable) {
			llOneCommCallFwdCfna.setClickable(true);
			oneCommCallFwdCfnaHeader.setTextColor(Color.parseColor("#FFFFFF"));
			oneCommCallFwdCfnaStatus.setTextColor(Color.parseColor("#BEBEBE"));
		} else {
			llOneCommCallFwdCfna.setClickable(false);
			oneCommCallFwdCfnaHeader.setTextColor(Color.DKGRAY);
			oneCommCallFwdCfnaStatus.setTextColor(Color.DKGRAY);
		}
	}

	/**
	 * Redraws the three status lines from the nine cached strings and decides which rows may be
	 * tapped, with no network call. Each flag must equal "TRUE" exactly, case included; any other
	 * value, empty included, falls to the next branch.
	 */
	protected void displayStatus() {
		String strOneCommCallFwdCfaActive = dm.getOneCommCallFwdCfaActive();
		String strOneCommCallFwdCfaNumber = dm.getOneCommCallFwdCfaNumber();
		String strOneCommCallFwdCfaVoicemail = dm.getOneCommCallFwdCfaVoicemail();

		String strOneCommCallFwdCfbActive = dm.getOneCommCallFwdCfbActive();
		String strOneCommCallFwdCfbNumber = dm.getOneCommCallFwdCfbNumber();
		String strOneCommCallFwdCfbVoicemail = dm.getOneCommCallFwdCfbVoicemail();

		String strOneCommCallFwdCfnaActive = dm.getOneCommCallFwdCfnaActive();
		String strOneCommCallFwdCfnaNumber = dm.getOneCommCallFwdCfnaNumber();
		String strOneCommCallFwdCfnaVoicemail = dm.getOneCommCallFwdCfnaVoicemail();

		if (!Constants.release) {
			Log.d("On-the-go", "CFA: active:" + strOneCommCallFwdCfaActive
					+ " number:" + strOneCommCallFwdCfaNumber + " vm:" + strOneCommCallFwdCfaVoicemail);
		}

		if (!Constants.release) {
			Log.d("On-the-go", "CFB: active:" + strOneCommCallFwdCfbActive
					+ " number:" + strOneCommCallFwdCfbNumber + " vm:" + strOneCommCallFwdCfbVoicemail);
		}

		if (!Constants.release) {
			Log.d("On-the-go", "CFNA: active:" + strOneCommCallFwdCfnaActive
					+ " number:" + strOneCommCallFwdCfnaNumber + " vm:" + strOneCommCallFwdCfnaVoicemail);
		}

		// All three rows are unlocked first, so clearing CFA releases CFB and CFNA again on the
		// next refresh.
		enableCfaSetting(true);
		enableCfbSetting(true);
		enableCfnaSetting(true);
		// an active CFA overrides CFB and CFNA, so those settings are locked while it is on
		if(strOneCommCallFwdCfaActive.equals("TRUE")){
			// The forwarding number fills the format argument of the status string.
			oneCommCallFwdCfaStatus.setText(getString(R.string.call_mgnt_fixed_line_status_forwarded, strOneCommCallFwdCfaNumber));
			enableCfbSetting(false);
			enableCfnaSetting(false);
		}else if(strOneCommCallFwdCfaVoicemail.equals("TRUE")){
			oneCommCallFwdCfaStatus.setText(getString(R.string.call_mgnt_fixed_line_status_forwarded, getString(R.string.call_mgnt_fixed_line_status_vm)));
			enableCfbSetting(false);
			enableCfnaSetting(false);
		}else{
			oneCommCallFwdCfaStatus.setText(getString(R.string.call_mgnt_fixed_line_status_disabled));
		}

		// Unlike CFA, the busy and no-answer branches never lock another row.
		if(strOneCommCallFwdCfbActive.equals("TRUE")){
			oneCommCallFwdCfbStatus.setText(getString(R.string.call_mgnt_fixed_line_status_forwarded, strOneCommCallFwdCfbNumber));
		}else if(strOneCommCallFwdCfbVoicemail.equals("TRUE") || "metaswitch".equals(dm.getPlatform())){
			oneCommCallFwdCfbStatus.setText(getString(R.string.call_mgnt_fixed_line_status_forwarded, getString(R.string.call_mgnt_fixed_line_status_vm)));
		}else{
			oneCommCallFwdCfbStatus.setText(getString(R.string.call_mgnt_fixed_line_status_disabled));
		}

		// Same three-way choice as the busy row: number first, then voicemail or platform
		// "metaswitch", then disabled.
		if(strOneCommCallFwdCfnaActive.equals("TRUE")){
			oneCommCallFwdCfnaStatus.setText(getString(R.string.call_mgnt_fixed_line_status_forwarded, strOneCommCallFwdCfnaNumber));
		}else if(strOneCommCallFwdCfnaVoicemail.equals("TRUE")|| "metaswitch".equals(dm.getPlatform())){
			oneCommCallFwdCfnaStatus.setText(getString(R.string.call_mgnt_fixed_line_status_forwarded, getString(R.string.call_mgnt_fixed_line_status_vm)));
		}else{
			oneCommCallFwdCfnaStatus.setText(getString(R.string.call_mgnt_fixed_line_status_disabled));
		}
	}


	/**
	 * Read and written only inside runOnUiThread runnables, so every access stays on the UI
	 * thread.
	 */
	private ProgressDialog mCallForwardDialog;

	protected void showCallForwardDialog(){
		// Posted to the UI thread so background callbacks can call it safely. A new dialog is
		// built only when none is showing, so repeated calls never stack dialogs.
		runOnUiThread(new Runnable() {
			public void run() {
				// A dialog that is set but no longer showing counts as absent and is replaced by a
				// new one.
				if (mCallForwardDialog == null || ((mCallForwardDialog != null)
						&& (!mCallForwardDialog.isShowing()))) {
					mCallForwardDialog = new ProgressDialog(OneCommCallForwardingActivity.this,R.style.SmartlineProgressDialogStyle);

					// Not cancelable, so the user cannot close the spinner; only
					// dismissCallForwardDialog removes it.
					mCallForwardDialog.setTitle(getString(R.string.call_mgnt_fixed_line_load_title));
					mCallForwardDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
					mCallForwardDialog.setCancelable(false);
					mCallForwardDialog.show();
				}
			}
		});
	}

	/**
	 * Posted to the UI thread like the show method, so show and dismiss calls from a background
	 * thread run in the order they were posted.
	 */
	protected void dismissCallForwardDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mCallForwardDialog != null && mCallForwardDialog.isShowing()) {
					mCallForwardDialog.dismiss();
					// Cleared after dismissal so the next show builds a new dialog.
					mCallForwardDialog = null;
				}
			}});
	}

	/**
	 * Called on the UI thread from the alert buttons. Checks run in order: number, data
	 * connection, account status, then the platform calls. Each failure path dismisses the
	 * progress dialog and shows one outcome dialog, and success redraws the rows before its
	 * dialog.
	 */
	public void MetaPerformCallForward(final String cfType, String cfNumber, final String finalCfAction) {

		// Shown before the checks, so even an invalid number briefly opens the progress dialog
		// before the error dialog replaces it.
		showCallForwardDialog();

		if (!Constants.release) {
			Log.d("On-the-go", "cfType: " + cfType + " cfNumber: " + cfNumber
					+ " cfAction: " + finalCfAction);
		}
		// Separators such as spaces and dashes are stripped before the check. The voicemail and
		// disable paths pass "", so the check also runs on an empty number.
		final String finalCfNumber = PhoneNumberUtils.stripSeparators(cfNumber);

		// The number check comes before the connection check, so an invalid entry is reported even
		// when offline.
		if (!CallNumberProcess.checkDestinationIsNumber(finalCfNumber)) {
			dismissCallForwardDialog();
			showDialog(ONECOMM_CALL_FORWARD_INVALID_NUMBER);
			return;
		}

		// A missing connection stops the change here, before the account check sends anything.
		if (!AppUtil.hasDataConnection(OneCommCallForwardingActivity.this)) {
			dismissCallForwardDialog();
			showDialog(NO_INTERNET_CONNECTION);
			return;
		}

		if (!Constants.release) {
			Log.d("On-the-go", "MetaPerformCallForward - Check Connection");
		}

		// The account status is checked before any forwarding change. Codes 1 and 2 share dialog
		// 1, while 3, 6 and 7 show their own dialogs. Code 5 and any other code show the fail dialog.
		DialPadActivity.callRetrofitAPICheckAccountStatus(OneCommCallForwardingActivity.this, new DataManipulate(OneCommCallForwardingActivity.this), new ApiIntResultCallback() {
			@Override
			public void onFailResult(int resultCode) {
				// account status codes are shown with the matching account dialogs of onCreateDialog
				if (resultCode == 3) {
					dismissCallForwardDialog();
					showDialog(3);
				} else if ((resultCode == 1) || (resultCode == 2)){
					dismissCallForwardDialog();
					showDialog(1);
				} else if (resultCode == 7) {
					dismissCallForwardDialog();
					showDialog(7);
				}  else if (resultCode == 6) {
					dismissCallForwardDialog();
					showDialog(6);
				}  else if (resultCode == 5) {
					dismissCallForwardDialog();
					showDialog(ONECOMM_CALL_FORWARD_FAIL);

				} else {
					dismissCallForwardDialog();
					showDialog(ONECOMM_CALL_FORWARD_FAIL);
				}
			}

			@Override
			public void onSucessResult(int code, int detail) {

			if (!Constants.release) {
				Log.d("On-the-go", "MetaPerformCallForward - All pre-check is done");
			}

			// firstTime true allows exactly one session renewal inside
			// setApiMetaSwitchCallForwarding.
			setApiMetaSwitchCallForwarding(OneCommCallForwardingActivity.this, cfType, finalCfNumber, finalCfAction, true, new ApiResultCallback() {
				@Override
				public void onFailResult(int resultCode, String resultDescription) {
					// Any failure from the forwarding, session renewal or feature-group step ends
					// here with the generic fail dialog, whatever code it carried.
					dismissCallForwardDialog();
					showDialog(ONECOMM_CALL_FORWARD_FAIL);
				}

				@Override
				public void onSuccessResult(int resultCode, String resultDescription) {
					// The local cache is written only after both the forwarding call and the
					// feature-group call succeed. For voicemail and disable the saved number is
					// the empty string that was passed in.
					String cfAction = finalCfAction;
					String strVoicemail = "";
					final DataManipulate dataManipulate = new DataManipulate(OneCommCallForwardingActivity.this);

					if (cfAction.equals(CF_ACTION_VM)) {
						// All three cases give the same value; the switch only limits the mapping
						// to the three known types.
						switch (cfType) {
							case CF_TYPE_CFA:
								strVoicemail = "ON";
								break;
							case CF_TYPE_CFB:
								strVoicemail = "ON";
								break;
							case CF_TYPE_CFNA:
								strVoicemail = "ON";
								break;
						}
						// Voicemail is stored as forwarding off plus voicemail on: "vm" becomes
						// "disactive", so the Active flag below is saved as "false" and the
						// Voicemail flag as "true".
						cfAction = CF_ACTION_DISACTIVE;
					} else {
						// Setting the voice mail.
						switch (cfType) {
							case CF_TYPE_CFA:
								strVoicemail = "OFF";
								break;
							case CF_TYPE_CFB:
								strVoicemail = "OFF";
								break;
							case CF_TYPE_CFNA:
								strVoicemail = "OFF";
								break;
						}
					}

					// Example: CFB with action "active" and number "23456789" stores Active
					// "true", Voicemail "false" and Number "23456789"; voicemail on CFNA stores
					// Active "false", Voicemail "true" and Number "".
					switch (cfType) {
						case CF_TYPE_CFA:
							dataManipulate
									.setOneCommCallFwdCfaActive(cfAction
											.equals(CF_ACTION_ACTIVE) ? "true"
											: "false");
							dataManipulate
									.setOneCommCallFwdCfaVoicemail(strVoicemail
											.equals("ON") ? "true" : "false");
							dataManipulate
									.setOneCommCallFwdCfaNumber(finalCfNumber);
							break;
						case CF_TYPE_CFB:
							dataManipulate
									.setOneCommCallFwdCfbActive(cfAction
											.equals(CF_ACTION_ACTIVE) ? "true"
											: "false");
							dataManipulate
									.setOneCommCallFwdCfbVoicemail(strVoicemail
											.equals("ON") ? "true" : "false");
							dataManipulate
									.setOneCommCallFwdCfbNumber(finalCfNumber);
							break;
						case CF_TYPE_CFNA:
							dataManipulate
									.setOneCommCallFwdCfnaActive(cfAction
											.equals(CF_ACTION_ACTIVE) ? "true"
											: "false");
							dataManipulate
									.setOneCommCallFwdCfnaVoicemail(strVoicemail
											.equals("ON") ? "true" : "false");
							dataManipulate
									.setOneCommCallFwdCfnaNumber(finalCfNumber);
							break;
					}
					// The cache is written first so displayStatus shows the new state, and the
					// progress dialog is gone before the success dialog appears.
					dismissCallForwardDialog();
					displayStatus();
					showDialog(ONECOMM_CALL_FORWARD_SUCCESS);
				}
			});
			}
		});
	}

	/**
	 * The result reaches resultCallback exactly once, through a success or a failure, after at
	 * most one session renewal and one retry.
	 */
	public void setApiMetaSwitchCallForwarding(final Context ctx, final String cfType, final String cfNumber, final String cfAction, final boolean firstTime, final ApiResultCallback resultCallback) {
		// The platform call takes the action before the number, unlike this method's own parameter
		// order.
		PlatformAPI.setMetaSwitchCallForwarding(ctx, "POST", cfType, cfAction, cfNumber, new ApiResultCallback() {
			@Override
			public void onFailResult(int resultCode, String resultDescription) {

				if (!Constants.release) {
					Log.d("On-the-go", "setMetaSwitchCallForwarding fail");
				}

				resultCallback.onFailResult(resultCode, OneCommCallForwardingActivity.result);

			}

			@Override
			public void onSuccessResult(int resultCode, String resultDescription) {

				// A reply that succeeds but whose body contains "sessionExpired" counts as an
				// expired session. With firstTime set, the session is renewed once and the call
				// repeats with firstTime false. A second expiry fails instead of renewing again,
				// so the retry can never loop.
				if (resultDescription.contains("sessionExpired")) {
					if (firstTime) {

						if (!Constants.release) {
							Log.d("On-the-go", "sessionExpired first time");
						}

						// renew the session once and retry
						new MetaSwitchSessionId().getMetaSwitchSessionId(ctx, new ApiResultCallback() {
							@Override
							public void onFailResult(int resultCode, String resultDescription) {
								if (!Constants.release) {
									Log.d("On-the-go", "setMetaSwitchCallForwarding fail, sessionExpired");
								}
								// A failed renewal is reported with the renewal's own code and
								// description.
								resultCallback.onFailResult(resultCode, resultDescription);
							}

							@Override
							public void onSuccessResult(int resultCode, String resultDescription) {
								// The retry passes firstTime false, so a second expiry ends in the
								// failure branch below.
								setApiMetaSwitchCallForwarding(ctx, cfType, cfNumber, cfAction, false, resultCallback);
							}
						});
					} else {
						if (!Constants.release) {
							Log.d("On-the-go", "sessionExpired second time");
						}
						resultCallback.onFailResult(resultCode, resultDescription);
					}
				} else {
					// After forwarding is set, the feature group is set to "0". The caller hears
					// of success only when both calls succeed.
					PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(ctx, "0", null, new ApiResultCallback() {
						@Override
						public void onFailResult(int resultCode, String resultDescription) {
							if (!Constants.release) {
								Log.d("On-the-go", "setMetaSwitchFeatureGroupOrBizCategory fail");
							}
							resultCallback.onFailResult(resultCode, resultDescription);
						}

						@Override
						public void onSuccessResult(int resultCode, String resultDescription) {
							// Success reports the feature-group call's code and description, not
							// those of the forwarding call.
							resultCallback.onSuccessResult(resultCode, resultDescription);
						}
					});
				}
			}
		});
	}
		
	/**
	 * Builds a fresh dialog on every call, so reopening it after the contact picker starts from
	 * cfNumber and the stored flags, not from earlier edits. The radio state is set in three
	 * steps: stored number, platform rule, then the listeners.
	 */
	public void showAlert(final String cfType, final String cfNumber){
		final AlertDialog callFwdAlert = new AlertDialog.Builder(this).create();
		LayoutInflater inflater =
					(LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = 
				inflater.inflate(R.layout.call_mgnt_fixed_line_forward_alert_popup, null);
		final TextView textView = (TextView)view.findViewById(R.id.call_mgnt_fixed_line_alert_popup_text);
		final EditText editTextView = (EditText)view.findViewById(R.id.call_mgnt_fixed_line_alert_popup_edittext);
		final ImageButton btnContact = (ImageButton)view.findViewById(R.id.call_mgnt_fixed_line_alert_popup_contact_btn);
		final RadioButton rBtnChoiceCustomNum = (RadioButton)view.findViewById(R.id.call_mgnt_fixed_line_alert_popup_number_radiobtn);
		final RadioButton rBtnChoiceVoicemail = (RadioButton)view.findViewById(R.id.call_mgnt_fixed_line_alert_popup_voicemail_radiobtn);

		editTextView.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!Constants.release) {
					Log.d("On-the-go", "onTextChanged " + count);
				}
				// A nonzero count means characters were inserted. Typing selects the number
				// choice, while deletions leave the selection alone.
				if (count != 0){
					rBtnChoiceCustomNum.setChecked(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				if (!Constants.release) {
					Log.d("On-the-go", "beforeTextChanged");
				}
			}

			public void afterTextChanged(Editable s) {
				if (!Constants.release) {
					Log.d("On-the-go", "afterTextChanged");
				}
			}

		});
		
		btnContact.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The alert closes before the contact picker opens. onActivityResult reopens it
				// with the picked number and the mode echoed back from CF_MODE.
				closeSoftKeyboard(editTextView);
				callFwdAlert.dismiss();
				Intent i = new Intent(OneCommCallForwardingActivity.this, ContactActivity.class);
				i.putExtra("SELECT", "CALL_MGNT_FIXED_LINE_FORWARD");
				i.putExtra("CF_MODE", cfType);
				// The request code lets onActivityResult match this picker's result.
				startActivityForResult(i, ONECOMM_CALL_FORWARD_ALERT_INTENT);
			}
			
		});
		
		// A type matching none of the four leaves the dialog untitled and the prompt as the layout
		// set it.
		if(cfType.equals(CF_TYPE_CFA)){
			callFwdAlert.setTitle(getString(R.string.call_mgnt_fixed_line_cf_cfa));
			textView.setText(getString(R.string.call_mgnt_fixed_line_prompt_cfa));
		}else if(cfType.equals(CF_TYPE_CFB)){
			callFwdAlert.setTitle(getString(R.string.call_mgnt_fixed_line_cf_cfb));
			textView.setText(getString(R.string.call_mgnt_fixed_line_prompt_cfb));
		}else if(cfType.equals(CF_TYPE_CFNA)){
			callFwdAlert.setTitle(getString(R.string.call_mgnt_fixed_line_cf_cfnr));
			textView.setText(getString(R.string.call_mgnt_fixed_line_prompt_cfnr));
		}else if(cfType.equals(CF_TYPE_CFB_CFNA)){
			callFwdAlert.setTitle(getString(R.string.call_mgnt_fixed_line_cf_cfb_cfna));
			textView.setText(getString(R.string.call_mgnt_fixed_line_prompt_cfb_cfna));
		}
		
		// A stored number preselects the number choice. Without one, voicemail is preselected only
		// when the voicemail flag is exactly "TRUE"; otherwise voicemail is disabled.
		if(!cfNumber.equals("")){
			editTextView.setText(cfNumber);	
			rBtnChoiceVoicemail.setChecked(false);
			rBtnChoiceVoicemail.setEnabled(true);
			rBtnChoiceVoicemail.setClickable(true);
			rBtnChoiceCustomNum.setChecked(true);
		}else{
			// Reads the account-wide voicemail flag from getVoicemail, not the per-type flags that
			// displayStatus shows.
			DataManipulate dataManipulate = new DataManipulate(this);
			editTextView.setText("");
			if(dataManipulate.getVoicemail().equals("TRUE")){
				rBtnChoiceVoicemail.setChecked(true);
				rBtnChoiceVoicemail.setEnabled(true);
				rBtnChoiceVoicemail.setClickable(true);
				rBtnChoiceCustomNum.setChecked(false);
			}else{
				rBtnChoiceVoicemail.setChecked(false);
				rBtnChoiceVoicemail.setEnabled(false);
				rBtnChoiceVoicemail.setClickable(false);
				rBtnChoiceCustomNum.setChecked(true);
			}
		}

		// on metaswitch voicemail is always selectable, except for CFA
		if ("metaswitch".equals(dm.getPlatform())) {
			rBtnChoiceVoicemail.setEnabled(true);
			rBtnChoiceVoicemail.setClickable(true);

			// For CFA the number choice is forced even when voicemail was preselected above,
			// because the voicemail button is disabled here and hidden further down.
			if(cfType.equals(CF_TYPE_CFA)) {
				rBtnChoiceCustomNum.setChecked(true);
				rBtnChoiceVoicemail.setChecked(false);
				rBtnChoiceVoicemail.setEnabled(false);
				rBtnChoiceVoicemail.setClickable(false);
			}
		}
		
		// The enable handler reads the radio buttons when pressed, so choices made after show are
		// honoured.
		callFwdAlert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_enable),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						positiveButtonInAlert(editTextView, rBtnChoiceCustomNum, rBtnChoiceVoicemail, cfType);
					}
				});
		// The disable button is offered everywhere except metaswitch CFB and CFNA, where an
		// unforwarded line is shown as going to voicemail.
		if (!"metaswitch".equals(dm.getPlatform()) || cfType.equals(CF_TYPE_CFA)) {
			callFwdAlert.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.common_disable),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							neutralButtonInAlert(editTextView, cfType);

						}
					});
		}


		if ("metaswitch".equals(dm.getPlatform())) {
			if(cfType.equals(CF_TYPE_CFA)){
				// Hidden as well as disabled, so the metaswitch CFA dialog offers only a number.
				rBtnChoiceVoicemail.setVisibility(View.GONE);
			}
		}

		// The empty listener is enough, since an AlertDialog dismisses itself after any of its
		// buttons is pressed.
		callFwdAlert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.common_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		// The custom view is attached before show, which builds the dialog's layout from it.
		callFwdAlert.setView(view);

		callFwdAlert.show();

		// The listeners are attached only after the initial setChecked calls above, so those
		// presets do not fire them.
		CompoundButton.OnCheckedChangeListener rrBtnChoiceCustomNumListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!Constants.release) {
					Log.d("On-the-go", "numberRadioBtn" + " setOnCheckedChangeListener");
				}
				if (isChecked){

					if (!Constants.release) {
						Log.d("On-the-go", "rBtnChoiceCustomNum" + " isChecked");
					}
					// Selecting one choice clears the other, which keeps at most one selected.
					rBtnChoiceVoicemail.setChecked(false);
				} else {
					if (!Constants.release) {
						Log.d("On-the-go", "rBtnChoiceCustomNum" + " notChecked");
					}
				}
			}
		};
		rBtnChoiceCustomNum.setOnCheckedChangeListener(rrBtnChoiceCustomNumListener);

		CompoundButton.OnCheckedChangeListener radioButtonListener2 = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (!Constants.release) {
					Log.d("On-the-go", "voicemailRadioBtn" + " setOnCheckedChangeListener");
				}

				if (isChecked){
					if (!Constants.release) {
						Log.d("On-the-go", "rBtnChoiceVoicemail" + " isChecked");
					}
					// Mirror of the number listener; the two clear each other. setChecked(false)
					// on a button that is already unchecked fires no listener, so the pair cannot
					// loop.
					rBtnChoiceCustomNum.setChecked(false);
				} else {
					if (!Constants.release) {
						Log.d("On-the-go", "rBtnChoiceVoicemail" + " notChecked");
					}
				}
			}
		};
		rBtnChoiceVoicemail.setOnCheckedChangeListener(radioButtonListener2);

	}
	
	/**
	 * The text box is passed for its content and to close the keyboard; the radio buttons are read
	 * when the enable button is pressed.
	 */
	protected void positiveButtonInAlert(EditText editTextView, RadioButton cfNumber, RadioButton cfVoicemail, String cfType){
		DataManipulate dataManipulate = new DataManipulate(this);
		String platform = dataManipulate.getPlatform();
		// The number choice takes precedence. If neither choice is checked, pressing enable does
		// nothing.
		if(cfNumber.isChecked()){
			// Taken raw; separators are stripped later by whichever path handles it.
			String cfNumberString = editTextView.getText().toString();
			closeSoftKeyboard(editTextView);
			if ("metaswitch".equals(platform)) {
				MetaPerformCallForward(cfType, cfNumberString, CF_ACTION_ACTIVE);
			} else {
				// A new task object for each press, since an AsyncTask instance can run only once.
				new PerformCallForwardAsyncTask().execute(cfType, cfNumberString, CF_ACTION_ACTIVE);
			}
		}else if(cfVoicemail.isChecked()){
			closeSoftKeyboard(editTextView);
			if ("metaswitch".equals(platform)) {
				MetaPerformCallForward(cfType, "", CF_ACTION_VM);
			} else {
				new PerformCallForwardAsyncTask().execute(cfType, "", CF_ACTION_VM);
			}
		}
	}

	/**
	 * Disabling always sends an empty number with the "disactive" action.
	 */
	protected void neutralButtonInAlert(EditText editTextView, String cfType){
		DataManipulate dataManipulate = new DataManipulate(this);
		String platform = dataManipulate.getPlatform();
		closeSoftKeyboard(editTextView);

		if (platform.equals("metaswitch"))  {
			// Disable sends "", so after success the platform "metaswitch" path stores an empty
			// number with Active and Voicemail both "false".
			MetaPerformCallForward(cfType, "", CF_ACTION_DISACTIVE);
		} else {
			new PerformCallForwardAsyncTask().execute(cfType, "", CF_ACTION_DISACTIVE);
		}
	}

	/**
	 * Closes the keyboard of the window that holds the edit box; called before a network path
	 * starts or the picker opens.
	 */
	protected void closeSoftKeyboard(EditText editTextView){
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
	}

	/**
	 * Parameters are (type, number, action), passed as Objects and cast back to String. The
	 * Integer result is a dialog id from this class or an account status code, which onPostExecute
	 * maps to a dialog.
	 */
	protected class PerformCallForwardAsyncTask extends AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground starts.
			showCallForwardDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			String cfType = (String) params[0];
			String cfNumber = (String) params[1];
			String cfAction = (String) params[2];

			if (!Constants.release) {
				Log.d("On-the-go", "cfType: " + cfType + " cfNumber: " + cfNumber
						+ " cfAction: " + cfAction);
			}

			cfNumber = PhoneNumberUtils.stripSeparators(cfNumber);

			// As in MetaPerformCallForward, the number is checked before the connection, so an
			// invalid entry is reported even when offline.
			if (!CallNumberProcess.checkDestinationIsNumber(cfNumber)) {
				return ONECOMM_CALL_FORWARD_INVALID_NUMBER;
			}

			if (!Constants.release) {
				Log.d("On-the-go", "PerformCallForwardAsyncTask - Check Connection");
			}

			if (!AppUtil.hasDataConnection(OneCommCallForwardingActivity.this)) {
				return NO_INTERNET_CONNECTION;
			} else {
				// Check account status still normal before proceed
				int accountStatus = DialPadActivity.callAPICheckAccountStatus(OneCommCallForwardingActivity.this, dm);
				// Codes 1, 2, 3, 5, 6 and 7 stop the change and reach onPostExecute unchanged; any
				// other status, 4 included, continues.
				if (accountStatus == 3 || accountStatus == 2 || accountStatus == 1
						|| accountStatus == 7 || accountStatus == 6 || accountStatus == 5) {
					return accountStatus;
				} else {
					if (!Constants.release) {
						Log.d("On-the-go", "PerformCallForwardAsyncTask - All pre-check is done");
					}
					// cfName and strVoicemail stay "" for a type outside the three known ones.
					String cfName = "";
					String strVoicemail = "";

					// Each type has its own voicemail name; CFA uses "VM". The "vm" action turns
					// into "disactive" so forwarding is switched off while voicemail is on.
					if (cfAction.equals(CF_ACTION_VM)) {
						switch (cfType) {
							case CF_TYPE_CFA:
								cfName = "VM";
								strVoicemail = "ON";
								break;
							case CF_TYPE_CFB:
								cfName = "VCFBL";
								strVoicemail = "ON";
								break;
							case CF_TYPE_CFNA:
								cfName = "VCFNA";
								strVoicemail = "ON";
								break;
						}
						cfAction = CF_ACTION_DISACTIVE;
					} else {
						// Setting the voice mail.
						switch (cfType) {
							case CF_TYPE_CFA:
								cfName = "VM";
								strVoicemail = "OFF";
								break;
							case CF_TYPE_CFB:
								cfName = "VCFBL";
								strVoicemail = "OFF";
								break;
							case CF_TYPE_CFNA:
								cfName = "VCFNA";
								strVoicemail = "OFF";
								break;
						}
					}

					// Voicemail routing is changed first. If that fails, forwarding is never
					// touched and the task returns the fail code.
					if (!OneCommSimultaneousActivity.callAPIUserModifyVoiceManagement(cfName, strVoicemail, dm)) {
						return ONECOMM_CALL_FORWARD_FAIL;
					} else {
						// Forwarding is sent with the rewritten action, so a voicemail request
						// reaches the server as "disactive".
						if (OneCommSimultaneousActivity.callAPICallFwd(cfType, cfNumber, cfAction, dm)) {
							// The cache is updated as soon as forwarding succeeds, before the
							// feature-group call. A later feature-group failure still leaves these
							// stored values in place.
							if (cfType.equals(CF_TYPE_CFA)) {
								dm.setOneCommCallFwdCfaActive(cfAction.equals(CF_ACTION_ACTIVE) ? "true" : "false");
								dm.setOneCommCallFwdCfaVoicemail(strVoicemail.equals("ON") ? "true" : "false");
								dm.setOneCommCallFwdCfaNumber(cfNumber);
							} else if (cfType.equals(CF_TYPE_CFB)) {
								dm.setOneCommCallFwdCfbActive(cfAction.equals(CF_ACTION_ACTIVE) ? "true" : "false");
								dm.setOneCommCallFwdCfbVoicemail(strVoicemail.equals("ON") ? "true" : "false");
								dm.setOneCommCallFwdCfbNumber(cfNumber);
							} else if (cfType.equals(CF_TYPE_CFNA)) {
								dm.setOneCommCallFwdCfnaActive(cfAction.equals(CF_ACTION_ACTIVE) ? "true" : "false");
								dm.setOneCommCallFwdCfnaVoicemail(strVoicemail.equals("ON") ? "true" : "false");
								dm.setOneCommCallFwdCfnaNumber(cfNumber);
							}
							// Once forwarding has gone through, only this last step decides
							// between SUCCESS and FAIL.
							if (!OneCommSimultaneousActivity.callAPISetFeatureGroup("0" , dm)) {
								return ONECOMM_CALL_FORWARD_FAIL;
							} else {
								return ONECOMM_CALL_FORWARD_SUCCESS;
							}


						} else {
							return ONECOMM_CALL_FORWARD_FAIL;
						}
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissCallForwardDialog();
			if (result.equals(NO_INTERNET_CONNECTION)) {
				showDialog(NO_INTERNET_CONNECTION);
			}
			else if (result.equals(ONECOMM_CALL_FORWARD_SUCCESS)) {
				displayStatus();
				showDialog(ONECOMM_CALL_FORWARD_SUCCESS);
			}
			else if (result.equals(ONECOMM_CALL_FORWARD_FAIL) ||
					result.equals(5)) {
				showDialog(ONECOMM_CALL_FORWARD_FAIL);
			} else if (result.equals(3)) {
				showDialog(3);
			}  else if (result.equals(2) ||
					result.equals(1)) {
				showDialog(1);
			}else {
				showDialog(result);
			}
		}

	}


	/**
	 * Posts through httppostCF instead of the callback chain. Unlike the other paths, it makes no
	 * digit check on the number and no account-status check.
	 */
	protected class MetaPerformCallForwardAsyncTask extends AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCallForwardDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Parameters as in PerformCallForwardAsyncTask: type, number, action.
			String cfType = (String) params[0];
			String cfNumber = (String) params[1];
			String cfAction = (String) params[2];

			if (!Constants.release) {
				Log.d("On-the-go", "cfType: " + cfType + " cfNumber: " + cfNumber
						+ " cfAction: " + cfAction);
			}

			cfNumber = PhoneNumberUtils.stripSeparators(cfNumber);

			if (!Constants.release) {
				Log.d("On-the-go", "MetaPerformCallForwardAsyncTask - Check Connection");
			}

			if (!AppUtil.hasDataConnection(OneCommCallForwardingActivity.this)) {
				return NO_INTERNET_CONNECTION;
			} else {
				if (!Constants.release) {
					Log.d("On-the-go", "PerformCallForwardAsyncTask - All pre-check is done");
				}
				String strVoicemail = "";

				// Stays false unless httppostCF returns normally with HTTP 200.
				boolean posted = false;

				String cfType2 = cfType.toString();
				String cfAction2 = cfAction.toString();
				DataManipulate dataManipulate = new DataManipulate(OneCommCallForwardingActivity.this);
				// An IOException leaves posted false, so the task ends with the fail code. The
				// voicemail mapping below runs either way but is stored only when posted is true.
				try {
					posted = httppostCF(cfType2, cfNumber, cfAction2, OneCommCallForwardingActivity.this);
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The voicemail mapping runs after the post, so httppostCF received the original
				// action, "vm" included.
				if (cfAction.equals(CF_ACTION_VM)) {
					switch (cfType) {
						case CF_TYPE_CFA:
							strVoicemail = "ON";
							break;
						case CF_TYPE_CFB:
							strVoicemail = "ON";
							break;
						case CF_TYPE_CFNA:
							strVoicemail = "ON";
							break;
					}
					cfAction = CF_ACTION_DISACTIVE;
				} else {
					// Setting the voice mail.
					switch (cfType) {
						case CF_TYPE_CFA:
							strVoicemail = "OFF";
							break;
						case CF_TYPE_CFB:
							strVoicemail = "OFF";
							break;
						case CF_TYPE_CFNA:
							strVoicemail = "OFF";
							break;
					}
				}

				// Same store mapping as MetaPerformCallForward, reached only when httppostCF saw
				// HTTP 200.
				if (posted) {
					switch (cfType) {
						case CF_TYPE_CFA:
							dataManipulate
									.setOneCommCallFwdCfaActive(cfAction
											.equals(CF_ACTION_ACTIVE) ? "true"
											: "false");
							dataManipulate
									.setOneCommCallFwdCfaVoicemail(strVoicemail
											.equals("ON") ? "true" : "false");
							dataManipulate
									.setOneCommCallFwdCfaNumber(cfNumber);
							break;
						case CF_TYPE_CFB:
							dataManipulate
									.setOneCommCallFwdCfbActive(cfAction
											.equals(CF_ACTION_ACTIVE) ? "true"
											: "false");
							dataManipulate
									.setOneCommCallFwdCfbVoicemail(strVoicemail
											.equals("ON") ? "true" : "false");
							dataManipulate
									.setOneCommCallFwdCfbNumber(cfNumber);
							break;
						case CF_TYPE_CFNA:
							dataManipulate
									.setOneCommCallFwdCfnaActive(cfAction
											.equals(CF_ACTION_ACTIVE) ? "true"
											: "false");
							dataManipulate
									.setOneCommCallFwdCfnaVoicemail(strVoicemail
											.equals("ON") ? "true" : "false");
							dataManipulate
									.setOneCommCallFwdCfnaNumber(cfNumber);
							break;
					}
					// This callback arrives on its own, so SUCCESS is returned without waiting for
					// it. A feature-group failure shows the fail dialog later, after the success
					// dialog.
					PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(OneCommCallForwardingActivity.this, "0", null, new ApiResultCallback() {
						@Override
						public void onFailResult(int resultCode, String resultDescription) {
							showDialog(ONECOMM_CALL_FORWARD_FAIL);
						}

						@Override
						public void onSuccessResult(int resultCode, String resultDescription) {

						}
					});

					return ONECOMM_CALL_FORWARD_SUCCESS;
				} else {
					return ONECOMM_CALL_FORWARD_FAIL;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissCallForwardDialog();
			if (result.equals(NO_INTERNET_CONNECTION)) {
				showDialog(NO_INTERNET_CONNECTION);
			}
			else if (result.equals(ONECOMM_CALL_FORWARD_SUCCESS)) {
				displayStatus();
				showDialog(ONECOMM_CALL_FORWARD_SUCCESS);
			}
			else if (result.equals(ONECOMM_CALL_FORWARD_FAIL) ||
					result.equals(5)) {
				showDialog(ONECOMM_CALL_FORWARD_FAIL);
			} else if (result.equals(3)) {
				showDialog(3);
			} else if (result.equals(2) ||
					result.equals(1)) {
				showDialog(1);
			}else {
				showDialog(result);
			}
		}

	}



	/**
	 * Stores the three voicemail flags only when all three values in the reply are non-null and
	 * non-empty. Otherwise nothing is written and it returns false.
	 */
	public static boolean callAPIGetUserVoiceManagementRequest(DataManipulate dataManipulate) {

		boolean result = false;
		// Profile id, user id, password and device PIN all come from the cache and go into the
		// request unchanged.
		String profileID = dataManipulate.getPID();
		String userID = dataManipulate.getUID();
		String password = dataManipulate.getPwd();
		String devicePIN = dataManipulate.getDevicePin();
		if (!Constants.release) {
			// The password and device PIN are masked in the log.
			Log.d("On-the-go", "profileID:" + profileID + " userID:" + userID + " pw:***"
					+ " devicePIN:***");
		}

		UserVoiceManagementRequest obj = PlatformAPI.getUserVoiceManagementRequest(profileID,
				userID, password, devicePIN);

		// A null reply object skips straight to the false result.
		if (obj !=  null) {
			String userVoiceMgntReqAlwaysVoicemail = obj.getUserVoiceMgntReqAlwaysVoicemail();
			String userVoiceMgntReqBusyVoicemail  = obj.getUserVoiceMgntReqBusyVoicemail();
			String userVoiceMgntReqNoAnswerVoicemail = obj.getUserVoiceMgntReqNoAnswerVoicemail();

			// Example: always "true", busy "" and no answer "false" store nothing and return
			// false, because one empty value blocks all three.
			if (userVoiceMgntReqAlwaysVoicemail !=  null && !userVoiceMgntReqAlwaysVoicemail.equals("")
					&& userVoiceMgntReqBusyVoicemail !=  null && !userVoiceMgntReqBusyVoicemail.equals("")
					&& userVoiceMgntReqNoAnswerVoicemail !=  null && !userVoiceMgntReqNoAnswerVoicemail.equals("")){
				if (!Constants.release) {
					Log.d("On-the-go", "callAPIGetUserVoiceManagementRequest alwaysToVoicemail: " + userVoiceMgntReqAlwaysVoicemail);
				}
				if (!Constants.release) {
					Log.d("On-the-go", "callAPIGetUserVoiceManagementRequest busyToVoicemail: " + userVoiceMgntReqBusyVoicemail);
				}
				if (!Constants.release) {
					Log.d("On-the-go", "callAPIGetUserVoiceManagementRequest noAnswerToVoicemail: " + userVoiceMgntReqNoAnswerVoicemail);
				}
				// Values are stored as the server returned them, with no change of case.
				dataManipulate.setOneCommCallFwdCfaVoicemail(userVoiceMgntReqAlwaysVoicemail);
				dataManipulate.setOneCommCallFwdCfbVoicemail(userVoiceMgntReqBusyVoicemail);
				dataManipulate.setOneCommCallFwdCfnaVoicemail(userVoiceMgntReqNoAnswerVoicemail);
				result = true;
			}
		}
		// On failure the log shows the reply's result code and message, or "null" when no reply
		// object came back.
		if (!result) {
			if (!Constants.release) {
				Log.i("On-the-go", "callAPIGetUserVoiceManagementRequest return false: "
						+ (obj != null ? obj.getResultCode() + " " + obj.getMessage() : "null"));
			}
		}
		return result;
	}

	/**
	 * Queries the three forwarding services in a fixed order: always, busy, no answer. Each
	 * request is sent only if the one before returned 200. Only the first request maps 401 to
	 * E401. Any other code, a null response or a parse error gives FALSE. Values from the services
	 * that already succeeded stay stored.
	 */
	public static AbstractConstants.XSPStatusEnum enquiryOneCommCallForwardStatus(DataManipulate dataManipulate, Context context) {

		// Reused by the three reads; each finally block closes the stream opened by its own
		// request.
		InputStream webEntity = null;

		String XSP_HOST = Constants.XSP_HOST;

		String encodedAuthXSP = dataManipulate.getEncodedAuthXSP();

		//**** Call Forward Always API ****

		String XSP_PATH = "/com.broadsoft.xsi-actions/v2.0/user/" + dataManipulate.getXSIUserName() + "/services/callforwardingalways";

		// A new HttpXSPUtil for each request; a null from runGetResponse counts as failure.
		HttpXSPUtil httpsGetTask = new HttpXSPUtil(XSP_HOST, XSP_PATH, encodedAuthXSP);
		HttpResponse httpResponse = httpsGetTask.runGetResponse(context);

		if (httpResponse !=  null)
		{
			int responseCode = httpResponse.getStatusLine().getStatusCode();

			// A 200 continues to the busy read inside this case, so the three requests nest rather
			// than run one after another.
			switch (responseCode) {
				case 200:
					if (!Constants.release) {
						Log.d("On-the-go", "Call OK, with 200 responseCode, " + httpResponse.getStatusLine().getReasonPhrase());

					}
					try {
						// getContent gives the reply stream, which the finally block below closes.
						webEntity = httpResponse.getEntity().getContent();

						if (!Constants.release) {
							Log.d("On-the-go", "updateOneCommCallForwardStatus - httpGetResult is not NULL");
						}


						DocumentBuilderFactory dbf = DocumentBuilderFactory
								.newInstance();
						// Entity references in the reply are left unexpanded while parsing.
						dbf.setExpandEntityReferences(false);

						DocumentBuilder db = dbf.newDocumentBuilder();
						Document document = db.parse(webEntity);
						// normalize merges adjacent text nodes, so getTextContent returns each
						// value in one piece.
						document.getDocumentElement().normalize();

						NodeList active = document
								.getElementsByTagName("active");
						// A reply without an active element makes item(0) null. The catch below
						// turns that into FALSE.
						String activeStr = active.item(0).getTextContent();

						// A missing forwardToPhoneNumber element stores an empty number rather
						// than failing.
						String phoneNumberStr = "";
						if ( document.getElementsByTagName("forwardToPhoneNumber").item(0) != null) {
							NodeList phone = document
									.getElementsByTagName("forwardToPhoneNumber");
							phoneNumberStr = phone.item(0).getTextContent();
						}

						if (!Constants.release) {
							Log.d("On-the-go", "CFA XML active: " + activeStr);
						}
						if (!Constants.release) {
							Log.d("On-the-go", "CFA XML phoneNumber: " + phoneNumberStr);
						}

						// Stored as the XML text, for example "true" or "false", with no change of
						// case.
						dataManipulate.setOneCommCallFwdCfaActive(activeStr);
						dataManipulate.setOneCommCallFwdCfaNumber(phoneNumberStr);

					} catch (Exception e) {
						if (!Constants.release) {
							Log.d("On-the-go", "updateOneCommCallForwardStatus - httpGetResult is not NULL, but exception  " + e.getLocalizedMessage());
						}
						return AbstractConstants.XSPStatusEnum.FALSE;
					}
					finally {
						// A return inside finally replaces any result of the try, so a failed
						// close turns an otherwise good read into FALSE.
						try {
							webEntity.close();
						} catch (IOException e) {
							e.printStackTrace();
							return AbstractConstants.XSPStatusEnum.FALSE;
						}
					}

					// **** Call Forward Busy API ****
					XSP_PATH = "/com.broadsoft.xsi-actions/v2.0/user/" + dataManipulate.getXSIUserName() + "/services/callforwardingbusy";

					httpsGetTask = new HttpXSPUtil(XSP_HOST, XSP_PATH, encodedAuthXSP);
					httpResponse = httpsGetTask.runGetResponse(context);
					if (httpResponse !=  null)
					{
						responseCode = httpResponse.getStatusLine().getStatusCode();

						switch (responseCode) {
							case 200:
								if (!Constants.release) {
									Log.d("On-the-go", "Call OK, with 200 responseCode, " + httpResponse.getStatusLine().getReasonPhrase());

								}
								try {
									webEntity = httpResponse.getEntity().getContent();

									if (!Constants.release) {
										Log.d("On-the-go", "updateOneCommCallForwardStatus - httpGetResult is not NULL");
									}

									DocumentBuilderFactory dbf = DocumentBuilderFactory
											.newInstance();
									dbf.setExpandEntityReferences(false);

									DocumentBuilder db = dbf.newDocumentBuilder();
									Document document = db.parse(webEntity);
									document.getDocumentElement().normalize();

									NodeList active = document
											.getElementsByTagName("active");
									String activeStr = active.item(0).getTextContent();

									String phoneNumberStr = "";
									if ( document.getElementsByTagName("forwardToPhoneNumber").item(0) != null)

									{
										NodeList phone = document
												.getElementsByTagName("forwardToPhoneNumber");
										phoneNumberStr = phone.item(0).getTextContent();
									}
									if (!Constants.release) {
										Log.d("On-the-go", "CFB XML active: " + activeStr);
									}
									if (!Constants.release) {
										Log.d("On-the-go", "CFB XML phoneNumber: " + phoneNumberStr);
									}
									// Same parsing rules as the always read: a missing active
									// element fails, and a missing number stores "".
									dataManipulate.setOneCommCallFwdCfbActive(activeStr);
									dataManipulate.setOneCommCallFwdCfbNumber(phoneNumberStr);

								} catch (Exception e) {
									if (!Constants.release) {
										Log.d("On-the-go", "updateOneCommCallForwardStatus - httpGetResult is not NULL, but exception  " + e.getLocalizedMessage());
									}
									return AbstractConstants.XSPStatusEnum.FALSE;
								}
								finally {
									try {
										webEntity.close();
									} catch (IOException e) {
										e.printStackTrace();
										return AbstractConstants.XSPStatusEnum.FALSE;
									}
								}

								// **** Call Forward no Answer API ****
								XSP_PATH = "/com.broadsoft.xsi-actions/v2.0/user/" + dataManipulate.getXSIUserName() + "/services/callforwardingnoanswer";

								httpsGetTask = new HttpXSPUtil(XSP_HOST, XSP_PATH, encodedAuthXSP);
								httpResponse = httpsGetTask.runGetResponse(context);
								if (httpResponse !=  null)
								{
									responseCode = httpResponse.getStatusLine().getStatusCode();

									switch (responseCode) {
										case 200:
											if (!Constants.release) {
												Log.d("On-the-go", "Call OK, with 200 responseCode, " + httpResponse.getStatusLine().getReasonPhrase());

											}
											try {
												webEntity = httpResponse.getEntity().getContent();

												if (!Constants.release) {
													Log.d("On-the-go", "updateOneCommCallForwardStatus - httpGetResult is not NULL");
												}

												DocumentBuilderFactory dbf = DocumentBuilderFactory
														.newInstance();
												dbf.setExpandEntityReferences(false);

												DocumentBuilder db = dbf.newDocumentBuilder();
												Document document = db.parse(webEntity);
												document.getDocumentElement().normalize();

												NodeList active = document
														.getElementsByTagName("active");
												String activeStr = active.item(0).getTextContent();

												String phoneNumberStr = "";
												if ( document.getElementsByTagName("forwardToPhoneNumber").item(0) != null)
												{
													NodeList phone = document
															.getElementsByTagName("forwardToPhoneNumber");
													phoneNumberStr = phone.item(0).getTextContent();
												}

												if (!Constants.release) {
													Log.d("On-the-go", "CFNA XML active: " + activeStr);
												}
												if (!Constants.release) {
													Log.d("On-the-go", "CFNA XML phoneNumber: " + phoneNumberStr);
												}

												dataManipulate.setOneCommCallFwdCfnaActive(activeStr);
												dataManipulate.setOneCommCallFwdCfnaNumber(phoneNumberStr);

											} catch (Exception e) {
												if (!Constants.release) {
													Log.d("On-the-go", "updateOneCommCallForwardStatus - httpGetResult is not NULL, but exception  " + e.getLocalizedMessage());
												}
												return AbstractConstants.XSPStatusEnum.FALSE;
											}
											finally {
												try {
													webEntity.close();
												} catch (IOException e) {
													e.printStackTrace();
													return AbstractConstants.XSPStatusEnum.FALSE;
												}
											}
											// Each break leaves one level of the nesting; after
											// the last one the method falls through to TRUE.
											break;
										default:
											if (!Constants.release) {
												Log.d("On-the-go", "Call Fail, with code " + httpResponse.getStatusLine().getStatusCode()
														+ " Reason: " + httpResponse.getStatusLine().getReasonPhrase()
														+ " Entity: " + httpResponse.getEntity());
											}
											return AbstractConstants.XSPStatusEnum.FALSE;
									}
								} else {
									if (!Constants.release) {
										Log.d("On-the-go", "updateOneCommCallForwardStatus - HttpResponse is  NULL");
									}
									return AbstractConstants.XSPStatusEnum.FALSE;
								}

								break;
							default:
								if (!Constants.release) {
									Log.d("On-the-go", "Call Fail, with code " + httpResponse.getStatusLine().getStatusCode()
											+ " Reason: " + httpResponse.getStatusLine().getReasonPhrase()
											+ " Entity: " + httpResponse.getEntity());
								}
								return AbstractConstants.XSPStatusEnum.FALSE;
						}
					} else {
						if (!Constants.release) {
							Log.d("On-the-go", "updateOneCommCallForwardStatus - HttpResponse is  NULL");
						}
						return AbstractConstants.XSPStatusEnum.FALSE;
					}
					break;
				case 401:
					if (!Constants.release) {
						Log.d("On-the-go", "Call Fail, with code " + httpResponse.getStatusLine().getStatusCode()
								+ " Reason: " + httpResponse.getStatusLine().getReasonPhrase()
								+ " Entity: " + httpResponse.getEntity());
					}
					return AbstractConstants.XSPStatusEnum.E401;
				default:
					if (!Constants.release) {
						Log.d("On-the-go", "Call Fail, with code " + httpResponse.getStatusLine().getStatusCode()
								+ " Reason: " + httpResponse.getStatusLine().getReasonPhrase()
								+ " Entity: " + httpResponse.getEntity());
					}
					return AbstractConstants.XSPStatusEnum.FALSE;
			}
		} else {
			if (!Constants.release) {
				Log.d("On-the-go", "updateOneCommCallForwardStatus - HttpResponse is  NULL");
			}
			return AbstractConstants.XSPStatusEnum.FALSE;
		}

		// Reached only after all three reads returned 200 and parsed; every other path returns
		// earlier.
		return AbstractConstants.XSPStatusEnum.TRUE;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;
		// Dialog ids 2002–2008 are outcome dialogs and 1–7 are account-status dialogs. Android
		// caches each dialog by id after the first build.
		switch (id) {
			// OK finishes the activity, and since the dialog is not cancelable, back cannot close
			// it.
			case NO_INTERNET_CONNECTION:
				alertDialog = new android.app.AlertDialog.Builder(OneCommCallForwardingActivity.this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.call_mgnt_presence_mgnt_connection_no_internet)
						.setCancelable(false)
						.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										finish();
									}
								}).create();

				break;

			case ONECOMM_CALL_FORWARD_FAIL:
				// OK finishes the activity, so a failed change leaves this screen.
				alertDialog = new android.app.AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
				.setMessage(R.string.call_mgnt_fixed_line_prompt_cf_query_fail)
				.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).setCancelable(false).create();
				break;

			// The only dialog here that keeps the activity open, so the user can correct the
			// number.
			case ONECOMM_CALL_FORWARD_INVALID_NUMBER:
				// It stays cancelable and its OK button has no listener, so pressing it only
				// closes the dialog.
				alertDialog = new android.app.AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.call_mgnt_fixed_line_prompt_invalid_number)
						.setPositiveButton(R.string.common_ok, null).create();
				break;

			case METASWITCH_FAIL:
				alertDialog = new android.app.AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.metaswitch_fail)
						.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int whichButton) {
										finish();
									}
								}).setCancelable(false).create();
				break;

			// account suspended
			case 1:
				// OK finishes the activity without logging out, as the terms-of-service dialog
				// below also does.
				alertDialog = new android.app.AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
				.setMessage(R.string.account_suspended)
				.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).setCancelable(false).create();

				break;

			// account terminated
			case 3:
				alertDialog = new android.app.AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
				.setMessage(R.string.account_terminated)
				.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Only this case opens the login screen through forceLogOut;
								// dialogs 6 and 7 call the same logout helper but then just
								// finish.
								AppUtil.AccountAuthenIncorrectLogout(OneCommCallForwardingActivity.this, dm, "AUTH_FAIL_PASSWORD");
								forceLogOut();
							}
						}).setCancelable(false).create();

				break;

			// terms of service
			case 2:
				alertDialog = new android.app.AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
				.setMessage(R.string.account_tos)
				.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).setCancelable(false).create();
				break;

			// incorrect device PIN
			case 6:
				// Logs out with the device-PIN reason and finishes, without opening the login
				// screen.
				alertDialog = new android.app.AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
				.setMessage(R.string.account_auth_fail_dpin)
				.setCancelable(false)
				.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								AppUtil.AccountAuthenIncorrectLogout(OneCommCallForwardingActivity.this, dm, "AUTH_FAIL_DEVICE_PIN");
								finish();
							}
						}).create();
				break;

			// incorrect password
			case 7:
				// Same as the device-PIN dialog but logs out with the password reason.
				alertDialog = new android.app.AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
				.setMessage(R.string.account_auth_fail_pwd)
				.setCancelable(false)
				.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								AppUtil.AccountAuthenIncorrectLogout(OneCommCallForwardingActivity.this, dm, "AUTH_FAIL_PASSWORD");
								finish();
							}
						}).create();
				break;
		}
		// An id without a case returns null.
		return alertDialog;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (!Constants.release) {
			Log.d("On-the-go", "onActivityResult");
		}

		// Set for any returned result, whether or not a number was picked.
		backFromSelectNumber = true;
		// Only the contact-picker request with RESULT_OK reopens the alert.
		if ((requestCode == ONECOMM_CALL_FORWARD_ALERT_INTENT) && (resultCode == RESULT_OK)) {
			// A cancelled picker or missing data leaves the alert closed.
			if (data == null) return;

			String resultString = data.getStringExtra("CONTACT_RESULT_NUMBER");
			String mode = data.getStringExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE");

			if (!Constants.release) {
				Log.d("On-the-go", "result data String = " + resultString);
			}
			if (!Constants.release) {
				Log.d("On-the-go", "result mdoe String = " + mode);
			}
			// The type comes back from the picker in the result extras, so the reopened alert
			// matches the row that opened it.
			showAlert(mode, resultString);
		}
	}

	/**
	 * The login screen starts before this activity finishes.
	 */
	private void forceLogOut(){
		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Blocking network call, so it runs on a worker thread: Android rejects network access on the
	 * main thread. Returns true only for HTTP 200.
	 */
	public static boolean httppostCF(String type, String number, String action, Context context) throws IOException{

		int resultcode = 0;
		// Read from the app's private preferences file named after the package.
		SharedPreferences loginInfo = context.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
		String sessionid = loginInfo.getString(Constants.sessionid, "");


		// The data type is kept in a static shared field. A type other than CFA, CFB or CFNA
		// leaves whatever value the previous call set.
		switch (type) {
			case "CFA":
				AbstractConstants.metaswitchCF = "Meta_Subscriber_UnconditionalCallForwarding";
				break;
			case "CFB":
				AbstractConstants.metaswitchCF ="Meta_Subscriber_BusyCallForwarding";
				break;
			case "CFNA":
				AbstractConstants.metaswitchCF ="Meta_Subscriber_DelayedCallForwarding";
				break;
		}

		// One value drives both UseDefault and Enabled in the JSON body below.
		String state = "true";

		// Only the action "active" enables forwarding. "disactive" and "vm" both send false for
		// Enabled and UseDefault.
		if (action.equals("active"))
			state = "true";
		else
			state = "false";


		// The route domain saved in preferences is used when present; COMMPORTAL_HOST is only the
		// default.
		String commport = loginInfo.getString(Constants.routeDomain,
				Constants.COMMPORTAL_HOST);

		// The session id is appended right after "/session" with no separator. For example, id
		// "abc" with CFB gives ".../sessionabc/line/data?data=Meta_Subscriber_BusyCallForwarding".
		String url = commport + "/session" + sessionid + "/line/data?data=" + AbstractConstants.metaswitchCF;

		if (!Constants.release) {
			Log.d("On-the-go", "httppostCF url: " + url);
		}

		// Example: CFA, action "active" and number "23456789" send dataType
		// Meta_Subscriber_UnconditionalCallForwarding, UseDefault and Enabled true, and Number
		// "23456789"; a disable sends both false with Number "".
		String stringSetting = "{\n" +
				"    \"data\": [\n" +
				"        {\n" +
				"            \"dataType\": " + "\"" + AbstractConstants.metaswitchCF + "\"," + "\n" +
				"            \"data\": {\n" +
				"                \"Subscribed\": {\n" +
				"                    \"Value\": {\n" +
				"                        \"_\": true\n" +
				"                    }\n" +
				"                },\n" +
				"                \"Variant\": {\n" +
				"                    \"_Default\": \"Fixed number\",\n" +
				"                    \"UseDefault\": {\n" +
				"                        \"_\": " + state + "\n" +
				"                    },\n" +
				"                    \"Value\": {\n" +
				"                        \"_\": \"Fixed number\"\n" +
				"                    }\n" +
				"                },\n" +
				"                \"Enabled\": {\n" +
				"                    \"_\": " + state + "\n" +
				"                },\n" +
				"                \"Number\": {\n" +
				"                    \"_\": " + "\"" + number + "\"" + "\n" +
				"                }\n" +
				"            }\n" +
				"        }\n" +
				"    ]\n" +
				"}\n";

		{
			// A new client for each call, shut down after the reply is read; execute throws
			// IOException to the caller.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new StringEntity(stringSetting));
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse response = httpClient.execute(httpPost);
			// The reply body goes into the static result field, which the fail path of
			// setApiMetaSwitchCallForwarding hands on.
			result = EntityUtils.toString(response.getEntity());
			// The status is read after the body has been consumed into result.
			resultcode = response.getStatusLine().getStatusCode();
			if (!Constants.release) {
				Log.d("On-the-go", "resultcode of post " + AbstractConstants.metaswitchCF + ": " + resultcode);
			}
			System.out.println(result);
			httpClient.getConnectionManager().shutdown();
		}
		// Any status other than 200, 201 and 204 included, returns false.
		if (resultcode == 200)
			return true;
		else
			return false;
	}
	/**
	 * Fetches the URL given as its first parameter and writes the body into txtJson, with a
	 * progress dialog shown meanwhile.
	 */
	private class JsonTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A new dialog replaces pd on each run.
			pd = new ProgressDialog(OneCommCallForwardingActivity.this);
			pd.setMessage("Please wait");
			pd.setCancelable(false);
			pd.show();

		}

		/**
		 * Returns the whole body with a newline after each line, or null on a bad URL or read
		 * failure.
		 */
		protected String doInBackground(String... params) {


			HttpURLConnection connection = null;
			BufferedReader reader = null;

			try {
				URL url = new URL(params[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				InputStream stream = connection.getInputStream();

				reader = new BufferedReader(new InputStreamReader(stream));

				StringBuffer buffer = new StringBuffer();
				String line = "";

				// readLine drops line terminators and each line gets "\n" back, so a body "a\r\nb"
				// becomes "a\nb\n".
				while ((line = reader.readLine()) != null) {
					buffer.append(line + "\n");
					Log.d("Response: ", "> " + line);

				}

				return buffer.toString();


			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Disconnects and closes the reader on every path, including errors.
				if (connection != null) {
					connection.disconnect();
				}
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed only if still showing.
			if (pd.isShowing()){
				pd.dismiss();
			}
			// A null result from a failed fetch is passed to setText as is.
			txtJson.setText(result);
		}
	}
}
