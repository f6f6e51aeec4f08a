/*
 * Shows and changes the three call-forwarding settings of a fixed line: forward all (CFA), forward
 * on busy (CFB) and forward on no reply (CFNR), each to a number or to voicemail. On create,
 * QueryLineFeatureAsyncTask re-checks the account profile and then calls
 * callAPIQueryLineFeatureList, which parses the server's feature list into string flags kept in
 * DataManipulate. displayStatus reads those flags back to enable rows and set their status text.
 * Tapping a row opens showAlert, whose buttons start CallForwardAsyncTask with a SelectAction and
 * a number, "Voicemail" or "NA". On success that task writes the new flags into dm itself, so
 * displayStatus shows the change without another query. A contact pick goes out through
 * ContactActivity, and onActivityResult reopens the dialog with the picked number.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.ContactActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.DownloadLogoService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;

/**
 * Uses the Activity showDialog/onCreateDialog mechanism, so each result constant below also serves
 * as a dialog id, and every id passed to showDialog must have a case in onCreateDialog.
 */
public class CallMgntFixedLineForwardActivity extends CustomActivity {
	/**
	 * Request code for the contact picker started from the dialog; onActivityResult acts only on
	 * this code. These private final ints are compile-time constants, which onCreateDialog needs
	 * in order to use them as case labels.
	 */
	private final int CALL_MGNT_FIXED_LINE_FORWARD_ALERT_INTENT = 2001;
	private final int NO_INTERNET_CONNECTION = 2002;
	private final int NOT_ALLOW_3G_DATA = 2003;
	/**
	 * Result codes from CallForwardAsyncTask.doInBackground, passed straight to showDialog, so
	 * they must stay distinct from the account and query codes.
	 */
	private final int CALL_MGNT_FIXED_LINE_FORWARD_CF_INVALID_NUMBER = 2004;
	private final int CALL_MGNT_FIXED_LINE_FORWARD_CF_FAIL = 2005;
	private final int CALL_MGNT_FIXED_LINE_FORWARD_CF_SUCCESS = 2006;
	
	/**
	 * Outcomes of the feature query; LINE_FEATURE_QUERY_FAIL is also the id of a dialog whose OK
	 * closes this screen.
	 */
	private final int LINE_FEATURE_QUERY_FAIL = 4001;
	private final int LINE_FEATURE_QUERY_SUCCESS = 4002;
	
	/**
	 * Feature names sent to activateLineFeat and deactivateLineFeat. The constant names say CFA
	 * and CFB but the values sent are CFU and CFBL; the V-prefixed values are the voicemail
	 * variants.
	 */
	private final String CF_FEATURE_CFA = "CFU";
	private final String CF_FEATURE_CFB = "CFBL";
	private final String CF_FEATURE_CFNR = "CFNR";
	private final String CF_FEATURE_VCFA = "VCFU";
	private final String CF_FEATURE_VCFB = "VCFBL";
	private final String CF_FEATURE_VCFNR = "VCFNR";
	private final String CF_FEATURE_PARAM_VM = "VM";

	/**
	 * Compared only inside CallForwardAsyncTask to choose between the activate and deactivate
	 * calls; these labels are never sent to the server.
	 */
	private final String CF_ACTION_ACTIVE = "ACTIVE";
	private final String CF_ACTION_DEACTIVE = "DEACTIVATE";
	
	public static String result = null;
	
	/**
	 * One progress dialog shared by both async tasks; showCallForwardDialog and
	 * dismissCallForwardDialog keep at most one of them visible.
	 */
	private ProgressDialog mCallForwardDialog;
	
	/**
	 * Each forwarding type has a row container, a header and a status text, and the enable methods
	 * change all three together.
	 */
	LinearLayout llFixLineFwdCfa = null;
	TextView llFixLineFwdCfaHeader = null;
	TextView llFixLineFwdCfaStatus = null;
	
	LinearLayout llFixLineFwdCfb = null;
	TextView llFixLineFwdCfbStatus = null;
	TextView llFixLineFwdCfbHeader = null;
	
	LinearLayout llFixLineFwdCfnr = null;
	TextView llFixLineFwdCfnrStatus = null;
	TextView llFixLineFwdCfnrHeader = null;
	
	  
	/**
	 * Store for credentials and forwarding state. In this class each flag holds "NA", "TRUE" or
	 * "FALSE", and each number holds digits, "Voicemail" or an empty string.
	 */
	DataManipulate dm = null;
	
	/**
	 * Account-check outcomes shared by both tasks and also used as dialog ids.
	 */
	private final int ACCOUNT_SUSPENDED = 3001;
    private final int ACCOUNT_TOS = 3002;
    private final int ACCOUNT_TERMINATED = 3003;
    private final int ACCOUNT_IDD_TIDD = 3004;
    private final int ACCOUNT_NOT_CHECK = 3005;
    private final int ACCOUNT_INVALID_DEVICE_PIN = 3006;
    private final int ACCOUNT_INVALID_PASSWORD = 3007;
	
	public final String FGNAME_OUT_OF_TOWN = "3";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.call_mgnt_fixed_line_forward);
		
		// Created before any listener or task is set up, because every later step reads from dm or
		// writes to it.
		dm = new DataManipulate(this);
		
		llFixLineFwdCfaHeader = (TextView) findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfa);
		llFixLineFwdCfaStatus = (TextView) findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfa_status);
		
		llFixLineFwdCfa = (LinearLayout) findViewById(R.id.group_call_mgnt_fixed_line_cf_cfa);
		// Each row passes its mode name, which must match a SelectAction constant because
		// showAlert uses valueOf; the empty second argument means no number is pre-filled.
		llFixLineFwdCfa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAlert("CF_CFA", "");
			}
		});

		llFixLineFwdCfbHeader = (TextView) findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfb);
		llFixLineFwdCfbStatus = (TextView) findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfb_status);
		
		llFixLineFwdCfb = (LinearLayout) findViewById(R.id.group_call_mgnt_fixed_line_cf_cfb);
		llFixLineFwdCfb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAlert("CF_CFB", "");
			}
		});

		llFixLineFwdCfnrHeader = (TextView) findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfnr);
		llFixLineFwdCfnrStatus = (TextView) findViewById(R.id.txt_call_mgnt_fixed_line_cf_cfnr_status);
		
		llFixLineFwdCfnr = (LinearLayout) findViewById(R.id.group_call_mgnt_fixed_line_cf_cfnr);
		llFixLineFwdCfnr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAlert("CF_CFNR", "");
			}
		});
		
		// Fetches the current settings from the server. Until it finishes, the displayStatus call
		// in onResume shows whatever dm held from before.
		new QueryLineFeatureAsyncTask().execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Repaints from stored state every time the screen comes back, for example after the
		// contact picker closes.
		displayStatus();
	}

	/**
	 * Enabled rows get light grey status text, a white header and accept clicks. Disabled rows
	 * turn dark grey and ignore taps, so the user cannot open showAlert for a disabled row.
	 */
	private void enableCfaSetting(boolean setClickable) {
		if(setClickable) {
			llFixLineFwdCfa.setClickable(true);
			llFixLineFwdCfaStatus.setTextColor(Color.parseColor("#BEBEBE"));
			llFixLineFwdCfaHeader.setTextColor(Color.parseColor("#FFFFFF"));
		}else{
			llFixLineFwdCfa.setClickable(false);
			llFixLineFwdCfaStatus.setTextColor(Color.DKGRAY);
			llFixLineFwdCfaHeader.setTextColor(Color.DKGRAY);
		}
	}
	
	/**
	 * Same pattern as enableCfaSetting, applied to the busy row.
	 */
	private void enableCfbSetting(boolean setClickable) {
		if(setClickable) {
			llFixLineFwdCfb.setClickable(true);
			llFixLineFwdCfbStatus.setTextColor(Color.parseColor("#BEBEBE"));
			llFixLineFwdCfbHeader.setTextColor(Color.parseColor("#FFFFFF"));
		}else{
			llFixLineFwdCfb.setClickable(false);
			llFixLineFwdCfbStatus.setTextColor(Color.DKGRAY);
			llFixLineFwdCfbHeader.setTextColor(Color.DKGRAY);
		}
	}
	
	/**
	 * Same pattern as enableCfaSetting, applied to the no-reply row.
	 */
	private void enableCfnrSetting(boolean setClickable) {
		if(setClickable) {
			llFixLineFwdCfnr.setClickable(true);
			llFixLineFwdCfnrStatus.setTextColor(Color.parseColor("#BEBEBE"));
			llFixLineFwdCfnrHeader.setTextColor(Color.parseColor("#FFFFFF"));
		}else{
			llFixLineFwdCfnr.setClickable(false);
			llFixLineFwdCfnrStatus.setTextColor(Color.DKGRAY);
			llFixLineFwdCfnrHeader.setTextColor(Color.DKGRAY);
		}
	}

	/**
	 * Builds the screen only from dm and makes no network call. An action value of "NA" means the
	 * last query did not list that feature, because callAPIQueryLineFeatureList resets every flag
	 * to "NA" before it parses.
	 */
	private void displayStatus() {
		
		String cfcfaAction = dm.getFeatMgntCfCfaAction();
		String cfcfbAction = dm.getFeatMgntCfCfbAction();
		String cfcfnrAction = dm.getFeatMgntCfCfnrAction();
		String cfccfaAction = dm.getFeatMgntCfCcfaAction();
		String cfccfbAction = dm.getFeatMgntCfCcfbAction();
		String cfccfnrAction = dm.getFeatMgntCfCcfnrAction();
		String cfCfaNumber = dm.getFeatMgntCfCfa();
		String cfCfbNumber = dm.getFeatMgntCfCfb();
		String cfCfnrNumber = dm.getFeatMgntCfCfnr();
		String cfvcfaAction = dm.getFeatMgntCfVcfaAction();
		String cfvcfbAction = dm.getFeatMgntCfVcfbAction();
		String cfvcfnrAction = dm.getFeatMgntCfVcfnrAction();

		// These debug logs run only when Constants.release is false, and they read dm again
		// instead of using the locals.
		if(!Constants.release) Log.d("On-the-go", "cfcfaAction = " + dm.getFeatMgntCfCfaAction());
		if(!Constants.release) Log.d("On-the-go", "cfcfbAction = " + dm.getFeatMgntCfCfbAction());
		if(!Constants.release) Log.d("On-the-go", "cfcfnrAction = " + dm.getFeatMgntCfCfnrAction());
		if(!Constants.release) Log.d("On-the-go", "cfccfaAction = " + dm.getFeatMgntCfCcfaAction());
		if(!Constants.release) Log.d("On-the-go", "cfccfbAction = " + dm.getFeatMgntCfCcfbAction());
		if(!Constants.release) Log.d("On-the-go", "cfccfnrAction = " + dm.getFeatMgntCfCcfnrAction());
		if(!Constants.release) Log.d("On-the-go", "cfCfaNumber = " + dm.getFeatMgntCfCfa());
		if(!Constants.release) Log.d("On-the-go", "cfCfbNumber = " + dm.getFeatMgntCfCfb());
		if(!Constants.release) Log.d("On-the-go", "cfCfnrNumber = " + dm.getFeatMgntCfCfnr());
		if(!Constants.release) Log.d("On-the-go", "cfvcfaAction = " + dm.getFeatMgntCfVcfaAction());
		if(!Constants.release) Log.d("On-the-go", "cfvcfbAction = " + dm.getFeatMgntCfVcfbAction());
		if(!Constants.release) Log.d("On-the-go", "cfvcfnrAction = " + dm.getFeatMgntCfVcfnrAction());
		
		// All rows start disabled and only supported rows are enabled again, so no row stays
		// clickable from an earlier repaint.
		enableCfaSetting(false);
		enableCfbSetting(false);
		enableCfnrSetting(false);
		
		// A row is usable when its number feature is listed and its C flag (CCFU, CCFBL or CCFNR)
		// is "TRUE", or when its voicemail variant is listed at all. Example: CFU "FALSE", CCFU
		// "FALSE" and VCFU "NA" leave the row disabled; changing only VCFU to "FALSE" enables it.
		if((!cfcfaAction.equals("NA") && cfccfaAction.equals("TRUE"))
				|| (!cfvcfaAction.equals("NA"))){
			enableCfaSetting(true);
		}
		if((!cfcfbAction.equals("NA") && cfccfbAction.equals("TRUE"))
				|| (!cfvcfbAction.equals("NA"))){
			enableCfbSetting(true);
		}
		if((!cfcfnrAction.equals("NA") && cfccfnrAction.equals("TRUE"))
				|| (!cfvcfnrAction.equals("NA"))){
			enableCfnrSetting(true);
		}
		
		// The row shows as forwarded when either the number flag or the voicemail flag is "TRUE".
		// The text says "Voicemail" when the voicemail flag is set or the stored number is empty;
		// otherwise it shows the stored number.
		if(cfcfaAction != null && (cfcfaAction.equals("TRUE") || cfvcfaAction.equals("TRUE"))){
			if(!cfCfaNumber.equals("") && !cfvcfaAction.equals("TRUE") ){
				llFixLineFwdCfaStatus.setText(this.getString(R.string.call_mgnt_fixed_line_status_forwarded, cfCfaNumber));
			}else{
				llFixLineFwdCfaStatus.setText(this.getString(R.string.call_mgnt_fixed_line_status_forwarded, "Voicemail"));
			}
			// While forward-all is active, the busy and no-reply rows are disabled again,
			// overriding the enabling above.
			enableCfbSetting(false);
			enableCfnrSetting(false);
		}else{
			llFixLineFwdCfaStatus.setText(this.getString(R.string.call_mgnt_fixed_line_status_disabled));
		}
		
		// Busy forwarding uses the same status rule, but it does not lock the other rows.
		if(cfcfbAction != null && (cfcfbAction.equals("TRUE") || cfvcfbAction.equals("TRUE"))){
			if(!cfCfbNumber.equals("") && !cfvcfbAction.equals("TRUE") ){
				llFixLineFwdCfbStatus.setText(this.getString(R.string.call_mgnt_fixed_line_status_forwarded, cfCfbNumber));
			}else{
				llFixLineFwdCfbStatus.setText(this.getString(R.string.call_mgnt_fixed_line_status_forwarded, "Voicemail"));
			}
		}else{
			llFixLineFwdCfbStatus.setText(this.getString(R.string.call_mgnt_fixed_line_status_disabled));
		}
		
		// No-reply forwarding uses the same status rule as busy forwarding.
		if(cfcfnrAction != null && (cfcfnrAction.equals("TRUE") || cfvcfnrAction.equals("TRUE"))){
			if(!cfCfnrNumber.equals("")  && !cfvcfnrAction.equals("TRUE") ){
				llFixLineFwdCfnrStatus.setText(this.getString(R.string.call_mgnt_fixed_line_status_forwarded, cfCfnrNumber));
			}else{
				llFixLineFwdCfnrStatus.setText(this.getString(R.string.call_mgnt_fixed_line_status_forwarded, "Voicemail"));
			}
		}else{
			llFixLineFwdCfnrStatus.setText(this.getString(R.string.call_mgnt_fixed_line_status_disabled));
		}
	}

	/**
	 * Modes passed to CallForwardAsyncTask. In this class the three plain modes come from the row
	 * taps, and the V modes are chosen only by the Disable button when the voicemail radio is
	 * checked.
	 */
	private enum SelectAction {
		CF_CFA, CF_CFB, CF_CFNR, CF_VCFA, CF_VCFB, CF_VCFNR
	};
	
	/**
	 * Loads the current settings in three steps: a connectivity check, a profile re-fetch that
	 * screens out blocked accounts, and then the feature query. It returns an int code that
	 * onPostExecute maps to a dialog or a repaint.
	 */
	private class QueryLineFeatureAsyncTask extends AsyncTask<Object, Void, Integer> {

		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner covers the screen for the whole query.
			showCallForwardDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
		
			if(!Constants.release) Log.d("On-the-go", "QueryLineFeatureAsyncTask - Check Connection");
			// With no data connection the task returns before any server call, and the dialog for
			// this code closes the screen.
			if(!AppUtil.hasDataConnection(CallMgntFixedLineForwardActivity.this)){
				return NO_INTERNET_CONNECTION;
			}
			
			if(!Constants.release) Log.d("On-the-go", "QueryLineFeatureAsyncTask - Check Account Status");
			// Authenticates again with the stored credentials; result code "0" means a profile
			// came back.
			UserProfile up = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(CallMgntFixedLineForwardActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

			if(up !=null && "0".equals(up.getResultCode())){
				if(!Constants.release) Log.d("On-the-go", "QueryLineFeatureAsyncTask - Retrieve profile Succeed");
				// Status is stored in dm first and then read back for the checks below.
				dm.setStatus(up.getStatus());
				dm.setIddStatus(up.getIddStatus());

				String userStatus = dm.getStatus();
				String iddStatus = dm.getIddStatus();

				// A terminated, tos, suspended or suspended-tos status, compared ignoring case,
				// ends the task before the feature query.
				if(userStatus.equalsIgnoreCase("terminated")){
					return ACCOUNT_TERMINATED;
				}else if(userStatus.equalsIgnoreCase("tos")){
					return ACCOUNT_TOS;
				}else if(userStatus.equalsIgnoreCase("suspended") || userStatus.equalsIgnoreCase("suspended-tos")){
					return ACCOUNT_SUSPENDED;
				}else if(iddStatus.contains("tidd") || iddStatus.contains("Tidd") || iddStatus.contains("TIDD" )){
				}
				
				if(!Constants.release) Log.d("On-the-go", "QueryLineFeatureAsyncTask - All pre-check is done");
					// The query runs only for accounts that passed the checks above. Any result
					// other than "0", including null, counts as failure.
					String result = callAPIQueryLineFeatureList(dm);
					if(result != null && result.equals("0")) {
						return LINE_FEATURE_QUERY_SUCCESS;
					} else {
					return LINE_FEATURE_QUERY_FAIL;
				}
			}else if( null!=up && "1008".equals(up.getResultCode()) && up.getMessage().contains("Matched")){
				return ACCOUNT_INVALID_PASSWORD;
			}else if( null!=up && "1016".equals(up.getResultCode()) && up.getMessage().contains("devicePIN")){
				return ACCOUNT_INVALID_DEVICE_PIN;
			}else{
				return ACCOUNT_NOT_CHECK;
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// The spinner is closed before any result dialog or repaint.
			dismissCallForwardDialog();
			
			// The boxed Integer is compared with equals, so each int constant is autoboxed; the
			// codes are distinct, so the order of the branches does not matter.
			if (result.equals(NO_INTERNET_CONNECTION))
			{
					showDialog(NO_INTERNET_CONNECTION);
			}
			else if(result.equals(ACCOUNT_TERMINATED))
			{
				showDialog(ACCOUNT_TERMINATED);
			}
			else if(result.equals(ACCOUNT_TOS))
			{
				showDialog(ACCOUNT_TOS);
			}
			else if(result.equals(ACCOUNT_SUSPENDED))
			{
				showDialog(ACCOUNT_SUSPENDED);
			}
			else if(result.equals(ACCOUNT_NOT_CHECK))
			{
				if(!Constants.release) Log.d("On-the-go", "QueryLineFeatureAsyncTask - ACCOUNT_NOT_CHECK");
				// An account that could not be checked gets the same query-failed dialog, whose OK
				// closes this screen.
				showDialog(LINE_FEATURE_QUERY_FAIL);
			}
			else if(result.equals(ACCOUNT_INVALID_PASSWORD)){
				if(!Constants.release) Log.d("On-the-go", "QueryLineFeatureAsyncTask - ACCOUNT_INVALID_PASSWORD");
				showDialog(ACCOUNT_INVALID_PASSWORD);
			}
			else if(result.equals(ACCOUNT_INVALID_DEVICE_PIN)){
				if(!Constants.release) Log.d("On-the-go", "QueryLineFeatureAsyncTask - ACCOUNT_INVALID_DEVICE_PIN");
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			}
			else if (result.equals(LINE_FEATURE_QUERY_FAIL))
			{
					showDialog(LINE_FEATURE_QUERY_FAIL);
			}
			else if (result.equals(LINE_FEATURE_QUERY_SUCCESS))
			{
				// On success only a repaint is needed, because dm already holds the parsed flags.
				displayStatus();
			}
			
		}
	}
	
	/**
	 * Applies one change chosen in showAlert. params[0] is a SelectAction and params[1] is a
	 * number, "Voicemail" to forward to voicemail, or "NA" to turn forwarding off.
	 */
	private class CallForwardAsyncTask extends AsyncTask<Object, Void, Integer> {

		/**
		 * Holds the server code of a failed activate or deactivate call; onPostExecute adds it to
		 * the failure message. Only the failure branch sets it, so it stays null on every other
		 * path.
		 */
		String errorCode = null;
		
		protected void onPreExecute() {
			super.onPreExecute();
			showCallForwardDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {

			String action= "";
			String feature = "";
			String featureParameter = "";
			// The callers in showAlert fix the order and types of the parameters; any other order
			// would fail these casts.
			SelectAction selectAction = (SelectAction) params[0];
			String number = (String)params[1];
			
			if(!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask - Check if input is valid");
			
			// Input is checked before any network call. Empty input fails. Any other character
			// than digits, '+' and '-' fails, unless the whole input is "Voicemail" or "NA" in any
			// letter case. Example: "+852-1234" passes, while "12 34" fails on the space.
			if ( number == null || number.equals("") ){
				return CALL_MGNT_FIXED_LINE_FORWARD_CF_INVALID_NUMBER;
			}else{				
				if(!checkDestinationIsNumber(number) && !number.equalsIgnoreCase("Voicemail") && !number.equalsIgnoreCase("NA")) {
					return CALL_MGNT_FIXED_LINE_FORWARD_CF_INVALID_NUMBER;
				}
			}
			
			if(!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask - Check Connection");
			// A missing connection returns before the profile call; here its dialog also closes
			// the screen.
			if(!AppUtil.hasDataConnection(CallMgntFixedLineForwardActivity.this)){
				return NO_INTERNET_CONNECTION;
			}
			
			if(!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask - Check Account Status");
			UserProfile up = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(CallMgntFixedLineForwardActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
			if(up != null && "0".equals(up.getResultCode())) {
				if(!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask - Retrieve profile Succeed");
				dm.setStatus(up.getStatus());
				dm.setIddStatus(up.getIddStatus());

				String userStatus = dm.getStatus();
				String iddStatus = dm.getIddStatus();
				
				// The same account checks as the query task run before any change is sent.
				if(userStatus.equalsIgnoreCase("terminated")){
					return ACCOUNT_TERMINATED;
				}else if(userStatus.equalsIgnoreCase("tos")){
					return ACCOUNT_TOS;
				}else if(userStatus.equalsIgnoreCase("suspended") || userStatus.equalsIgnoreCase("suspended-tos")){
					return ACCOUNT_SUSPENDED;
				}else if(iddStatus.contains("tidd") || iddStatus.contains("Tidd") || iddStatus.contains("TIDD" )){
				}
				
				if(!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask - All pre-check is done");
				
				// forwarding to voicemail uses the voicemail variant of the feature
				if(selectAction.CF_CFA == selectAction){
					feature = number.equalsIgnoreCase("Voicemail") ? CF_FEATURE_VCFA : CF_FEATURE_CFA;
				}else if(selectAction.CF_CFB == selectAction){
					feature = number.equalsIgnoreCase("Voicemail") ? CF_FEATURE_VCFB : CF_FEATURE_CFB;
				}else if(selectAction.CF_CFNR == selectAction){
					feature = number.equalsIgnoreCase("Voicemail") ? CF_FEATURE_VCFNR : CF_FEATURE_CFNR;
				}else if(selectAction.CF_VCFA == selectAction){
					feature = CF_FEATURE_VCFA;
				}else if(selectAction.CF_VCFB == selectAction){
					feature = CF_FEATURE_VCFB;
				}else if(selectAction.CF_VCFNR == selectAction){
					feature = CF_FEATURE_VCFNR;
				}
				
				// Only a real number becomes featureParameter, after it passes through
				// CallNumberProcess.remove852. "Voicemail" activates with an empty parameter, and
				// "NA" deactivates.
				if(number.equalsIgnoreCase("Voicemail")){
					action = CF_ACTION_ACTIVE;
				}else if(number.equalsIgnoreCase("NA")) {
					action = CF_ACTION_DEACTIVE;
				}else{
					action = CF_ACTION_ACTIVE;
					featureParameter = CallNumberProcess.remove852(number);
				}
				
				if(!Constants.release) Log.d("On-the-go", "Prepared parameter = action="+action+"&feature="+feature+"&featureParameter="+featureParameter);
				
				String result = "";
				// Activation sends the feature together with its parameter; deactivation sends
				// only the feature.
				if(action.equals(CF_ACTION_ACTIVE)){
					result = callAPIActivateLineFeature(feature, featureParameter, dm);
				}else{
					result = callAPIDeactivateLineFeature(feature, dm);
				}
				
				// On success the new state is written locally instead of querying again. The
				// number and voicemail flags stay mutually exclusive: activating one sets the
				// other to "FALSE", and deactivating clears both flags and the stored number.
				if(result != null && result.equals("0")) {
					switch(selectAction){
						case CF_CFA:
							if(action.equals(CF_ACTION_ACTIVE)){
								if(number.equalsIgnoreCase("Voicemail")){
									dm.setFeatMgntCfVcfaAction("TRUE");
									dm.setFeatMgntCfCfaAction("FALSE");
									// Stores the literal "Voicemail" as the number, the same value
									// the query parser stores for an active VCFU; showAlert skips
									// this value when it pre-fills the field.
									dm.setFeatMgntCfCfa(number);
								}else{
									dm.setFeatMgntCfVcfaAction("FALSE");
									dm.setFeatMgntCfCfaAction("TRUE");
									// Stores the processed featureParameter that was sent, not the
									// raw input.
									dm.setFeatMgntCfCfa(featureParameter);
								}
							}else{
								// Deactivation clears both flags locally, whichever feature was
								// sent.
								dm.setFeatMgntCfVcfaAction("FALSE");
								dm.setFeatMgntCfCfaAction("FALSE");
								dm.setFeatMgntCfCfa("");
							}
							break;
						case CF_CFB:
							if(action.equals(CF_ACTION_ACTIVE)){
								if(number.equalsIgnoreCase("Voicemail")){
									dm.setFeatMgntCfVcfbAction("TRUE");
									dm.setFeatMgntCfCfbAction("FALSE");
									dm.setFeatMgntCfCfb(number);
								}else{
									dm.setFeatMgntCfVcfbAction("FALSE");
									dm.setFeatMgntCfCfbAction("TRUE");
									dm.setFeatMgntCfCfb(featureParameter);
								}
							}else{
									dm.setFeatMgntCfVcfbAction("FALSE");
									dm.setFeatMgntCfCfbAction("FALSE");
									dm.setFeatMgntCfCfb("");
							}
							break;
						case CF_CFNR:
							if(action.equals(CF_ACTION_ACTIVE)){
								if(number.equalsIgnoreCase("Voicemail")){
									dm.setFeatMgntCfVcfnrAction("TRUE");
									dm.setFeatMgntCfCfnrAction("FALSE");
									dm.setFeatMgntCfCfnr(number);
								}else{
									dm.setFeatMgntCfVcfnrAction("FALSE");
									dm.setFeatMgntCfCfnrAction("TRUE");
									dm.setFeatMgntCfCfnr(featureParameter);
								}
							}else{
								dm.setFeatMgntCfVcfnrAction("FALSE");
								dm.setFeatMgntCfCfnrAction("FALSE");
								dm.setFeatMgntCfCfnr("");
							}
							break;
						case CF_VCFA:
							if(action.equals(CF_ACTION_ACTIVE)){
								dm.setFeatMgntCfVcfaAction("TRUE");
								dm.setFeatMgntCfCfaAction("FALSE");
								dm.setFeatMgntCfCfa(number);
							}else{
								dm.setFeatMgntCfVcfaAction("FALSE");
								dm.setFeatMgntCfCfaAction("FALSE");
								dm.setFeatMgntCfCfa("");
							}
							break;
						case CF_VCFB:
							if(action.equals(CF_ACTION_ACTIVE)){
								dm.setFeatMgntCfVcfbAction("TRUE");
								dm.setFeatMgntCfCfbAction("FALSE");
								dm.setFeatMgntCfCfb(number);
							}else{
								dm.setFeatMgntCfVcfbAction("FALSE");
								dm.setFeatMgntCfCfbAction("FALSE");
								dm.setFeatMgntCfCfb("");
							}
							break;
						case CF_VCFNR:
							if(action.equals(CF_ACTION_ACTIVE)){
								dm.setFeatMgntCfVcfnrAction("TRUE");
								dm.setFeatMgntCfCfnrAction("FALSE");
								dm.setFeatMgntCfCfnr(number);
							}else{
								dm.setFeatMgntCfVcfnrAction("FALSE");
								dm.setFeatMgntCfCfnrAction("FALSE");
								dm.setFeatMgntCfCfnr("");
							}
							break;
					}
					// A single success code covers every mode; onPostExecute repaints from dm
					// first.
					return CALL_MGNT_FIXED_LINE_FORWARD_CF_SUCCESS;
				} else {
					if(!Constants.release) Log.d("On-the-go", "Result Code is: " + result);
					// Keeps the server code for the failure message. If the result was null, the
					// message gets no suffix.
					errorCode = result;
					return CALL_MGNT_FIXED_LINE_FORWARD_CF_FAIL;
				}
			}else if( null!=up && "1008".equals(up.getResultCode()) && up.getMessage().contains("Matched")){
				return ACCOUNT_INVALID_PASSWORD;
			}else if( null!=up && "1016".equals(up.getResultCode()) && up.getMessage().contains("devicePIN")){
				return ACCOUNT_INVALID_DEVICE_PIN;
			}else{
				return ACCOUNT_NOT_CHECK;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			dismissCallForwardDialog();
			// The repaint runs before any dialog, so a success shows at once; after a failure dm's
			// forwarding fields are unchanged and the old state stays on screen.
			displayStatus();
			
			if (result.equals(NO_INTERNET_CONNECTION))
			{
					showDialog(NO_INTERNET_CONNECTION);
			}
			else if(result.equals(ACCOUNT_TERMINATED))
			{
				showDialog(ACCOUNT_TERMINATED);
			}
			else if(result.equals(ACCOUNT_TOS))
			{
				showDialog(ACCOUNT_TOS);
			}
			else if(result.equals(ACCOUNT_SUSPENDED))
			{
				showDialog(ACCOUNT_SUSPENDED);
			}
			else if(result.equals(ACCOUNT_NOT_CHECK))
			{
				if(!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask - ACCOUNT_NOT_CHECK");
				// An account that could not be checked reuses the failure message. errorCode is
				// still null on this path, so no code is appended.
				showDialogCallForwardFail(errorCode);
			}
			else if (result.equals(CALL_MGNT_FIXED_LINE_FORWARD_CF_INVALID_NUMBER))
			{
				showDialog(CALL_MGNT_FIXED_LINE_FORWARD_CF_INVALID_NUMBER);
			}
			else if (result.equals(CALL_MGNT_FIXED_LINE_FORWARD_CF_FAIL))
			{
				// A fresh dialog is built so the error code can differ each time, because
				// showDialog reuses the first dialog built for an id.
				showDialogCallForwardFail(errorCode);
			}
			else if (result.equals(CALL_MGNT_FIXED_LINE_FORWARD_CF_SUCCESS))
			{
				showDialog(CALL_MGNT_FIXED_LINE_FORWARD_CF_SUCCESS);
			}
			else if(result.equals(ACCOUNT_INVALID_PASSWORD)){
				if(!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask - ACCOUNT_INVALID_PASSWORD");
				showDialog(ACCOUNT_INVALID_PASSWORD);
			}
			else if(result.equals(ACCOUNT_INVALID_DEVICE_PIN)){
				if(!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask - ACCOUNT_INVALID_DEVICE_PIN");
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			}
		}
	}
	
	/**
	 * Builds the edit dialog for one forwarding type. mode must name a SelectAction constant,
	 * since valueOf throws IllegalArgumentException for any other string. When savedDisplayNum is
	 * non-empty it replaces the stored number as the pre-filled text. The buttons start
	 * CallForwardAsyncTask; nothing in dm changes here.
	 */
	public void showAlert(String mode, String savedDisplayNum) {

		final String selectMode = mode;
		final AlertDialog featMgntAlert = new AlertDialog.Builder(this).create();
		
		LayoutInflater factory = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View v = factory.inflate(R.layout.call_mgnt_fixed_line_forward_alert_popup, null);
		final SelectAction selectAction = SelectAction.valueOf(mode);
		
        TextView label = (TextView)v.findViewById(R.id.call_mgnt_fixed_line_alert_popup_text);
        final TextView details = (TextView)v.findViewById(R.id.call_mgnt_fixed_line_alert_popup_details);
        final EditText inputText = (EditText)v.findViewById(R.id.call_mgnt_fixed_line_alert_popup_edittext);
        final ImageButton addContact = (ImageButton)v.findViewById(R.id.call_mgnt_fixed_line_alert_popup_contact_btn); 
        final ImageButton   addVoicemail = (ImageButton)v.findViewById(R.id.call_mgnt_fixed_line_alert_popup_voicemail_btn);
        final RadioButton rdBtnChoiceCustomNum = (RadioButton)v.findViewById(R.id.call_mgnt_fixed_line_alert_popup_number_radiobtn);
        final RadioButton rdBtnChoiceVoicemail = (RadioButton)v.findViewById(R.id.call_mgnt_fixed_line_alert_popup_voicemail_radiobtn);

        // Typing selects the custom-number radio. count is the number of inserted characters, so a
        // deletion alone leaves the selection as it was.
        inputText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(!Constants.release) Log.d("On-the-go", "onTextChanged " + count);
				if(count != 0) rdBtnChoiceCustomNum.setChecked(true);
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if(!Constants.release) Log.d("On-the-go", "beforeTextChanged");
				
			}
			
			public void afterTextChanged(Editable s) {
				if(!Constants.release) Log.d("On-the-go", "afterTextChanged");
				
			}
		});
		
      // Closes this dialog and opens the contact picker, passing the mode under CF_MODE;
      // onActivityResult later reopens the dialog using extras from the returned intent. Typed
      // text is not carried over.
      addContact.setOnClickListener(new View.OnClickListener() {
      	
        	public void onClick(View v) {
        		
        		closeSoftKeyboard(inputText);
        		featMgntAlert.dismiss();
			        		
            	Intent intent = new Intent(CallMgntFixedLineForwardActivity.this , ContactActivity.class);
            	intent.putExtra("SELECT", "CALL_MGNT_FIXED_LINE_FORWARD");
            	intent.putExtra("CF_MODE", selectMode);
            	startActivityForResult(intent, CALL_MGNT_FIXED_LINE_FORWARD_ALERT_INTENT);
          	}
      });
      
      // The voicemail button applies the change at once with the same selectAction, without
      // waiting for the Enable button.
      addVoicemail.setOnClickListener(new View.OnClickListener() {

      	
        	public void onClick(View v) {
        		
        		closeSoftKeyboard(inputText);
        		
        		new CallForwardAsyncTask().execute( selectAction, "Voicemail");
        		featMgntAlert.dismiss();	        		
        		
          	}
      });

             
        // Decides which choices are allowed for this type. The number input is allowed when both
        // the feature flag and its C flag are not "NA", and voicemail when the V flag is not "NA".
        // Unlike displayStatus, the C flag does not have to be "TRUE" here.
        boolean isAllowUserChangeNumber = false;
        boolean isAllowUserChangeVoicemail = false;
        String CF = "";
        switch (selectAction) {
	        case CF_CFA:
				if(!Constants.release) Log.d("On-the-go", "selectAction: CF_CFA");

	        	featMgntAlert.setTitle(this.getString(R.string.call_mgnt_fixed_line_cf_cfa));
	        	label.setText(this.getString(R.string.call_mgnt_fixed_line_prompt_cfa));
	        	// CF holds the stored number, which may be a number, "Voicemail" or empty. It
	        	// decides the pre-fill and whether a Disable button is offered.
	        	CF = dm.getFeatMgntCfCfa();
	        	
	    		// Only the forward-all dialog shows the details text; the busy and no-reply
	    		// dialogs hide it.
	    		details.setVisibility(View.VISIBLE);
	    		
	        	if(!dm.getFeatMgntCfCfaAction().equals("NA") && !dm.getFeatMgntCfCcfaAction().equals("NA")) {
	        		isAllowUserChangeNumber = true;
	        	}else{
	        		isAllowUserChangeNumber = false;
	        	}
	        	
	        	if(!dm.getFeatMgntCfVcfaAction().equals("NA")) {
	        		isAllowUserChangeVoicemail = true;
	        	}else{
	        		isAllowUserChangeVoicemail = false;
	        	}	        	
	        	
	        	break;
	        case CF_CFB:
				if(!Constants.release) Log.d("On-the-go", "selectAction: CF_CFB");

	        	featMgntAlert.setTitle(this.getString(R.string.call_mgnt_fixed_line_cf_cfb));
	        	label.setText(this.getString(R.string.call_mgnt_fixed_line_prompt_cfb));
	        	CF = dm.getFeatMgntCfCfb();
	        	
	        	if (!dm.getFeatMgntCfCfbAction().equals("NA") && !dm.getFeatMgntCfCcfbAction().equals("NA")) {
	        		isAllowUserChangeNumber = true;
	        	}else{
	        		isAllowUserChangeNumber = false;
	        	}
	        	
	        	if(!dm.getFeatMgntCfVcfbAction().equals("NA")) {
	        		isAllowUserChangeVoicemail = true;
	        	}else{
	        		isAllowUserChangeVoicemail = false;
	        	}  
	        	
	        	details.setVisibility(View.GONE);
	        	
	        	break;
	        case CF_CFNR:
				if(!Constants.release) Log.d("On-the-go", "selectAction: CF_CFNR");

	        	featMgntAlert.setTitle(this.getString(R.string.call_mgnt_fixed_line_cf_cfnr));
	        	label.setText(this.getString(R.string.call_mgnt_fixed_line_prompt_cfnr));
	        	CF = dm.getFeatMgntCfCfnr();
	        	
	        	if (!dm.getFeatMgntCfCfnrAction().equals("NA") && !dm.getFeatMgntCfCcfnrAction().equals("NA")) {
	        		isAllowUserChangeNumber = true;
	        	}else{
	        		isAllowUserChangeNumber = false;
	        	}
	        	
	        	if(!dm.getFeatMgntCfVcfnrAction().equals("NA")) {
	        		isAllowUserChangeVoicemail = true;
	        	}else{
	        		isAllowUserChangeVoicemail = false;
	        	}
	        	
	        	details.setVisibility(View.GONE);
	        	
	        	break;
	        // Any other mode leaves the title and label unset and allows both choices. CF stays
	        // empty, so no Disable button is added.
	        default:
	        	isAllowUserChangeNumber = true;
	        	isAllowUserChangeVoicemail = true;
	        	break;
        }
        
		if(!Constants.release) Log.d("On-the-go", "Prenumber = "+savedDisplayNum);
		if(!Constants.release) Log.d("On-the-go", "currentNumber = "+ CF);

		  // The pre-fill prefers the picked contact number, then a stored real number, and
		  // otherwise leaves the field empty with voicemail preselected. The TextWatcher is
		  // already attached, so a non-empty setText also checks the number radio. Example: stored
		  // "Voicemail" and no picked number give an empty field with the voicemail radio on.
		  if(savedDisplayNum != null && !savedDisplayNum.equals("") ){
			  if(!Constants.release) Log.d("On-the-go", "Setting inputText = "+savedDisplayNum);
			  inputText.setText(savedDisplayNum.toString());
	      }else if(CF != null && !CF.equals("NA") && !CF.equals("") && !CF.equalsIgnoreCase("Voicemail")){
			  if(!Constants.release) Log.d("On-the-go", "Setting inputText = "+CF);
			  inputText.setText(CF);
	      }else{
			  if(!Constants.release) Log.d("On-the-go", "Setting inputText = empty");
			  inputText.setText("");
			  rdBtnChoiceVoicemail.setChecked(true);
	      }

        // A disallowed choice is unchecked as well as disabled, so the Enable handler cannot act
        // on a choice the line does not allow.
        if(isAllowUserChangeNumber) {
        	rdBtnChoiceCustomNum.setEnabled(true);
        	inputText.setEnabled(true);
        	addContact.setEnabled(true);
        } else {
        	rdBtnChoiceCustomNum.setChecked(false);
        	rdBtnChoiceCustomNum.setEnabled(false);
        	inputText.setEnabled(false);
        	addContact.setEnabled(false);
        }
        if(isAllowUserChangeVoicemail) {
        	rdBtnChoiceVoicemail.setEnabled(true);
        } else {
        	rdBtnChoiceVoicemail.setChecked(false);
        	rdBtnChoiceVoicemail.setEnabled(false);
        }
        
        // Enable sends the typed text when the number radio is checked and "Voicemail" otherwise,
        // including when neither radio is checked. The text is validated inside the task, so an
        // empty field ends in the invalid-number dialog.
        featMgntAlert.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.common_enable), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            	String number =  "";
            		if( rdBtnChoiceCustomNum.isChecked() ) {  
            			number = inputText.getText().toString();
            			closeSoftKeyboard(inputText);
            			
            			new CallForwardAsyncTask().execute( selectAction, number);
            			
            		} else {
            			closeSoftKeyboard(inputText);
            	    	new CallForwardAsyncTask().execute( selectAction, "Voicemail");
            		}
            }
        });
          
       // Disable is offered only when a number or "Voicemail" is stored for this type.
       if(CF != null && !CF.equals("")) {
        featMgntAlert.setButton(DialogInterface.BUTTON_NEUTRAL, this.getString(R.string.common_disable), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
          
            	closeSoftKeyboard(inputText);
            	
            	SelectAction selectAction2 = selectAction;
            	
        		// If the voicemail radio is checked when Disable is pressed, the request targets
        		// the voicemail feature through a V mode; otherwise it targets the number feature.
        		// Either way the task receives "NA" and deactivates.
        		switch (selectAction) {
		        case CF_CFA:
		        	if(rdBtnChoiceVoicemail.isChecked()) {
		        		selectAction2 = SelectAction.CF_VCFA;
		        	}
		        	break;
		        case CF_CFB:
		        	if(rdBtnChoiceVoicemail.isChecked()) {
		        		selectAction2 = SelectAction.CF_VCFB;
		        	}
		        	break;
		        case CF_CFNR:
		        	if(rdBtnChoiceVoicemail.isChecked()) {
		        		selectAction2 = SelectAction.CF_VCFNR;
		        	}
	        	}
        		new CallForwardAsyncTask().execute( selectAction2, "NA");
        		
            }
        });
       }
       
        // Cancel only closes the dialog; nothing is sent.
        featMgntAlert.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        featMgntAlert.setView(v);
        
        featMgntAlert.show();

        
        // Keeps the two radios mutually exclusive by unchecking the other one. These listeners are
        // attached after setup, so the pre-selection above does not trigger them.
        rdBtnChoiceCustomNum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if ( isChecked ){
					if(!Constants.release) Log.d("On-the-go", "rBtnChoiceCustomNum isChecked");
					rdBtnChoiceVoicemail.setChecked(false);
				}else{
					if(!Constants.release) Log.d("On-the-go", "rBtnChoiceCustomNum notChecked");
				}
			}
		});
        
        rdBtnChoiceVoicemail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if ( isChecked ){
					if(!Constants.release) Log.d("On-the-go", "rBtnChoiceVoicemail isChecked");
					rdBtnChoiceCustomNum.setChecked(false);
				}else{
					if(!Constants.release) Log.d("On-the-go", "rBtnChoiceVoicemail notChecked");
				}
				
			}
		});
        
	}
	
	/**
	 * A new spinner is created only when none is showing, so the two tasks share one; a spinner
	 * that was already closed gets replaced.
	 */
	private void showCallForwardDialog() {
		if( mCallForwardDialog == null || (mCallForwardDialog != null && !mCallForwardDialog.isShowing()) )
			mCallForwardDialog = ProgressDialog.show(CallMgntFixedLineForwardActivity.this, getString(R.string.call_mgnt_fixed_line_load_title), getString(R.string.call_mgnt_fixed_line_load_updating));
	}

	/**
	 * The field is set to null after dismissing, so the next show creates a fresh dialog.
	 */
	private void dismissCallForwardDialog() {
		if(mCallForwardDialog != null && mCallForwardDialog.isShowing()) {
			mCallForwardDialog.dismiss();
			mCallForwardDialog = null;
		}
	}
	
	/**
	 * Hides the soft keyboard by using the number field's window token.
	 */
	private void closeSoftKeyboard(EditText editTxt) {

		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    mgr.hideSoftInputFromWindow(editTxt.getWindowToken(),0);
		
	}
	
	/**
	 * Adds the server code to the failure text when there is one: code "1234" gives the failure
	 * text followed by " - 1234". A null code shows the text alone.
	 */
	private void showDialogCallForwardFail(String errorCode) {
		if(!Constants.release) Log.d("On-the-go", "ErrorCode:"+errorCode);
		
		String showMessage = "";
		
		if(errorCode != null) {
			showMessage = this.getString(R.string.call_mgnt_fixed_line_prompt_cf_fail) + " - " + errorCode;
		}else{
			showMessage = this.getString(R.string.call_mgnt_fixed_line_prompt_cf_fail);
		}
		
		new AlertDialog.Builder(this).setMessage( showMessage )
		.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { }
		}).create().show();
		
	}
	
	/**
	 * Builds the dialog for each id given to showDialog. Android caches a dialog after its first
	 * build, so these messages must stay fixed. The OK buttons for no connection, suspended, tos,
	 * query failure and both auth failures close the screen; success and invalid number only close
	 * the dialog.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
    	switch (id) {
    	case CALL_MGNT_FIXED_LINE_FORWARD_CF_INVALID_NUMBER:
    		return new AlertDialog.Builder(this).setMessage(R.string.call_mgnt_fixed_line_prompt_invalid_number).setPositiveButton(R.string.common_ok, null).create();
    	case CALL_MGNT_FIXED_LINE_FORWARD_CF_FAIL:
    		return new AlertDialog.Builder(this).setMessage(R.string.call_mgnt_fixed_line_prompt_cf_fail).setPositiveButton(R.string.common_ok, null).create();
    	case CALL_MGNT_FIXED_LINE_FORWARD_CF_SUCCESS:
    		return new AlertDialog.Builder(this).setMessage(R.string.call_mgnt_fixed_line_prompt_cf_success).setPositiveButton(R.string.common_ok, null).create();
    	case NO_INTERNET_CONNECTION:
    		return new AlertDialog.Builder(this).setMessage(R.string.call_mgnt_fixed_line_connection_no_internet).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog,int which) {finish();}}).create();
    	// A terminated account is marked logged out. The code stops the listed background
    	// services, clears the update prompt date, cancels the listed notification ids, returns
    	// RESULT_OK with the login id to the caller and then closes. The dialog cannot be
    	// cancelled, so the user must press OK.
    	case ACCOUNT_TERMINATED:
    		return new AlertDialog.Builder(this).setMessage(R.string.account_terminated).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
    			dm.setIsLogin("NO");
            	 
    			if(!Constants.release) Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService and SmartLineService");   		
        		boolean result = stopService(new Intent(CallMgntFixedLineForwardActivity.this, NetWorkCheckingService.class));
        		stopService(new Intent(CallMgntFixedLineForwardActivity.this, SmartLineService.class));
        		if(!Constants.release) Log.d("NetWorkCheckingService", "stop result: "+result);
        		stopService(new Intent(CallMgntFixedLineForwardActivity.this, DownloadLogoService.class));
        		if(!Constants.release) Log.d("NetWorkCheckingService", "stop DownloadLogoService Class");
    		
          	 dm.setUpdatePromptDate(null);
          	 NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
             mNotificationManager.cancel(1001);
             mNotificationManager.cancel(1011);
             mNotificationManager.cancel(1012);
             mNotificationManager.cancel(1013);
             mNotificationManager.cancel(1014);  
             mNotificationManager.cancel(7023);
             
             Intent intent = new Intent(CallMgntFixedLineForwardActivity.this ,LoginActivity.class);  
             intent.putExtra("LOGIN_ID", dm.getLoginID());
             setResult(RESULT_OK, intent);
             
    		 finish();} }).setCancelable(false).create();   	
    	case ACCOUNT_SUSPENDED:
    		return new AlertDialog.Builder(this).setMessage(R.string.account_suspended).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {finish();} }).create();   	
    	case ACCOUNT_TOS:
    		return new AlertDialog.Builder(this).setMessage(R.string.account_tos).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {finish();}} ).create();   	
    	case ACCOUNT_INVALID_DEVICE_PIN:
	    	// Both auth failures go through AppUtil.AccountAuthenIncorrectLogout with a reason tag
	    	// before the screen closes.
	    	return new AlertDialog.Builder(this).setMessage(R.string.account_auth_fail_dpin).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {AppUtil.AccountAuthenIncorrectLogout(CallMgntFixedLineForwardActivity.this, dm, "AUTH_FAIL_DEVICE_PIN"); finish();}} ).create();
		case ACCOUNT_INVALID_PASSWORD:
			return new AlertDialog.Builder(this).setMessage(R.string.account_auth_fail_pwd).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {AppUtil.AccountAuthenIncorrectLogout(CallMgntFixedLineForwardActivity.this, dm, "AUTH_FAIL_PASSWORD");finish();}} ).create();
		case LINE_FEATURE_QUERY_FAIL:
			return new AlertDialog.Builder(this).setMessage(R.string.call_mgnt_fixed_line_prompt_cf_query_fail).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog,int which) {finish();}}).create();
    	}
    	// Any id without a case returns null, and showDialog then shows nothing.
    	return null;
    }
	
	/**
	 * Checks characters only: it accepts digits, '+' and '-' in any order and count, so "--+"
	 * passes. An empty string returns true, which is why CallForwardAsyncTask tests for emptiness
	 * first. Character.isDigit also accepts non-ASCII Unicode digits.
	 */
	public boolean checkDestinationIsNumber(String dest) {
		char[] destCharArray = dest.toCharArray();
		for(char c : destCharArray) {
			if(!Character.isDigit(c) && !String.valueOf(c).equals("+") && !String.valueOf(c).equals("-")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Static, blocking network call, so it must run off the UI thread, as
	 * QueryLineFeatureAsyncTask does. It returns "0" after rewriting every forwarding field in dm;
	 * otherwise it returns the server's result code, which may be null.
	 */
	public static String callAPIQueryLineFeatureList(DataManipulate dm) {

		String result = "";
		String resultCode = "";
		String resultMsg = "";
		
		// Each ';'-separated entry is matched with startsWith against a tag that includes the
		// space after the colon. Entries are not trimmed before matching, so an entry must start
		// with its tag exactly. No tag is a prefix of another, so the order of the else-if chain
		// does not affect which tag matches.
		String LINE_FEATURE_LIST_RESULT_AC_SUCCESS_TAG = "SUBCLS: ";
		String CF_CFA_RESULT_AC_SUCCESS_TAG_CFU = "CFU: ";
		String CF_CFA_RESULT_AC_SUCCESS_TAG_CCFU = "CCFU: ";
		String CF_CFA_RESULT_AC_SUCCESS_TAG_CFUACTDN = "CFUACTDN: ";
		String CF_CFB_RESULT_AC_SUCCESS_TAG_CFBL = "CFBL: ";
		String CF_CFB_RESULT_AC_SUCCESS_TAG_CCFBL = "CCFBL: ";
		String CF_CFB_RESULT_AC_SUCCESS_TAG_BLACTDN = "BLACTDN: ";
		String CF_CFNR_RESULT_AC_SUCCESS_TAG_CFNR = "CFNR: ";
		String CF_CFNR_RESULT_AC_SUCCESS_TAG_CCFNR = "CCFNR: ";
		String CF_CFNR_RESULT_AC_SUCCESS_TAG_NRACTDN = "NRACTDN: ";
		String CF_CFA_RESULT_AC_SUCCESS_TAG_VCFU = "VCFU: ";
		String CF_CFB_RESULT_AC_SUCCESS_TAG_VCFBL = "VCFBL: ";
		String CF_CFNR_RESULT_AC_SUCCESS_TAG_VCFNR = "VCFNR: ";
		
		String trimmedResultCode = "";
		
		String bwUsername = dm.getBwUsername();
		
		if(!Constants.release) Log.d("On-the-go", "queryLineFeatureResult - profileID:"+dm.getPID()+" userID:"+dm.getUID()+" lineNumber:"+bwUsername);
				
		// Credentials and the line's username are read from dm on every call.
		CommonXmlResult commonXmlResult = PlatformAPI.queryLineFeature(dm.getPID(), dm.getUID(), dm.getPwd(), bwUsername, dm.getDevicePin());
		
			resultCode = commonXmlResult.getResultCode();
			resultMsg = commonXmlResult.getMessage();
		
			if (!Constants.release) Log.d("On-the-go", "queryLineFeatureResult Result Code: " + resultCode);
			if (!Constants.release) Log.d("On-the-go", "queryLineFeatureResult Result Message: " + resultMsg);
			
			// Parsing needs code "0" and a message longer than 8 characters. If the code is "0"
			// but the message is 8 characters or fewer, the else branch returns that same "0", so
			// callers see success while dm keeps its earlier values.
			if(resultCode!=null && resultMsg!=null && resultCode.equals("0") && resultMsg.length() > 8){
			  if(!Constants.release) Log.d("On-the-go", "queryLineFeatureResult return true with " + resultCode + " Message: " + resultMsg);
			  String[] resultLine = null;
			  
			  // Every field is reset first, flags to "NA" and numbers to an empty string, so a
			  // feature missing from the reply reads as unsupported in displayStatus and
			  // showAlert.
			  dm.setFeatMgntCfCfaAction("NA");
			  dm.setFeatMgntCfCcfaAction("NA");
			  dm.setFeatMgntCfCfa("");
			  dm.setFeatMgntCfCfbAction("NA");
			  dm.setFeatMgntCfCcfbAction("NA");
			  dm.setFeatMgntCfCfb("");
			  dm.setFeatMgntCfCfnrAction("NA");
			  dm.setFeatMgntCfCcfnrAction("NA");
			  dm.setFeatMgntCfCfnr("");
			  dm.setFeatMgntCfVcfaAction("NA");
			  dm.setFeatMgntCfVcfbAction("NA");
			  dm.setFeatMgntCfVcfnrAction("NA");
			  
			  // Example: "CFU: A;CFUACTDN: 21234567;VCFU: D" gives CFU "TRUE", number 21234567 and
			  // VCFU "FALSE", while CCFU stays "NA". displayStatus then enables the row because
			  // VCFU is listed, and shows it as forwarded to that number.
			  resultLine = resultMsg.split(";");
			  
			  for ( String line : resultLine )
			  {
				  if (line.startsWith(LINE_FEATURE_LIST_RESULT_AC_SUCCESS_TAG))
				  {
					  // The SUBCLS value is stored, trimmed, as the line feature string.
					  dm.setLineFeature(line.substring(LINE_FEATURE_LIST_RESULT_AC_SUCCESS_TAG.length()).trim());
				  }else if (line.startsWith(CF_CFA_RESULT_AC_SUCCESS_TAG_CFU))
				  {	/*
					   * possible value is 
					   * "A"
					   * "D"
					   */
					  String value = line.substring(CF_CFA_RESULT_AC_SUCCESS_TAG_CFU.length()).trim();
				  
					  // Only "A" and "D" change a flag; any other value leaves it at "NA".
					  if ( value.equals("A"))
						  dm.setFeatMgntCfCfaAction("TRUE");
					  else if ( value.equals("D"))
						  dm.setFeatMgntCfCfaAction("FALSE");
				  }else if (line.startsWith(CF_CFA_RESULT_AC_SUCCESS_TAG_CCFU))
				  { 
					  String value = line.substring(CF_CFA_RESULT_AC_SUCCESS_TAG_CCFU.length()).trim();
				
					  if ( value.equals("A"))
						  dm.setFeatMgntCfCcfaAction("TRUE");
					  else if ( value.equals("D"))
						  dm.setFeatMgntCfCcfaAction("FALSE");
				  }else if (line.startsWith(CF_CFA_RESULT_AC_SUCCESS_TAG_CFUACTDN))
				  {
					  // The forward number is stored as the server sent it, trimmed of surrounding
					  // whitespace.
					  dm.setFeatMgntCfCfa(line.substring(CF_CFA_RESULT_AC_SUCCESS_TAG_CFUACTDN.length()).trim());
				  }else if ( line.startsWith(CF_CFB_RESULT_AC_SUCCESS_TAG_CFBL))
				  {	/*
					   * possible value is 
					   * "A"
					   * "D"
					   */
					  String value = line.substring(CF_CFB_RESULT_AC_SUCCESS_TAG_CFBL.length()).trim();
				  
					  if ( value.equals("A"))
						  dm.setFeatMgntCfCfbAction("TRUE");
					  else if ( value.equals("D"))
						  dm.setFeatMgntCfCfbAction("FALSE");
				  }else if ( line.startsWith(CF_CFB_RESULT_AC_SUCCESS_TAG_CCFBL))
				  {	/*
					   * possible value is 
					   * "A"
					   * "D"
					   */
					  String value = line.substring(CF_CFB_RESULT_AC_SUCCESS_TAG_CCFBL.length()).trim();
					  
					  if ( value.equals("A"))
						  dm.setFeatMgntCfCcfbAction("TRUE");
					  else if ( value.equals("D"))
						  dm.setFeatMgntCfCcfbAction("FALSE");
				  }else if (line.startsWith(CF_CFB_RESULT_AC_SUCCESS_TAG_BLACTDN))
				  {
					  dm.setFeatMgntCfCfb(line.substring(CF_CFB_RESULT_AC_SUCCESS_TAG_BLACTDN.length()).trim());
				  }else if ( line.startsWith(CF_CFNR_RESULT_AC_SUCCESS_TAG_CFNR))
				  {	/*
					   * possible value is 
					   * "A"
					   * "D"
					   */
					  String value = line.substring(CF_CFNR_RESULT_AC_SUCCESS_TAG_CFNR.length()).trim();
				  
					  if ( value.equals("A"))
						  dm.setFeatMgntCfCfnrAction("TRUE");
					  else if ( value.equals("D"))
						  dm.setFeatMgntCfCfnrAction("FALSE");
				  }else if ( line.startsWith(CF_CFNR_RESULT_AC_SUCCESS_TAG_CCFNR))
				  {	/*
					   * possible value is 
					   * "A"
					   * "D"
					   */
					  String value = line.substring(CF_CFNR_RESULT_AC_SUCCESS_TAG_CCFNR.length()).trim();
					  
					  if ( value.equals("A"))
						  dm.setFeatMgntCfCcfnrAction("TRUE");
					  else if ( value.equals("D"))
						  dm.setFeatMgntCfCcfnrAction("FALSE");
				  }else if (line.startsWith(CF_CFNR_RESULT_AC_SUCCESS_TAG_NRACTDN))
				  {
					  dm.setFeatMgntCfCfnr(line.substring(CF_CFNR_RESULT_AC_SUCCESS_TAG_NRACTDN.length()).trim());
				  }else if (line.startsWith(CF_CFA_RESULT_AC_SUCCESS_TAG_VCFU))
				  {	/*
					   * possible value is 
					   * "A"
					   * "D"
					   */
					  String value = line.substring(CF_CFA_RESULT_AC_SUCCESS_TAG_VCFU.length()).trim();
				  
					  // An active voicemail variant overwrites the stored number with "Voicemail",
					  // so entry order matters: a CFUACTDN entry that comes after "VCFU: A"
					  // replaces that value again.
					  if ( value.equals("A")){
						  dm.setFeatMgntCfVcfaAction("TRUE");
						  dm.setFeatMgntCfCfa("Voicemail");
					  }else if ( value.equals("D"))
						  dm.setFeatMgntCfVcfaAction("FALSE");
				  }else if ( line.startsWith(CF_CFB_RESULT_AC_SUCCESS_TAG_VCFBL))
				  {	/*
					   * possible value is 
					   * "A"
					   * "D"
					   */
					  String value = line.substring(CF_CFB_RESULT_AC_SUCCESS_TAG_VCFBL.length()).trim();
					  
					  if ( value.equals("A")){
						  dm.setFeatMgntCfVcfbAction("TRUE");
						  dm.setFeatMgntCfCfb("Voicemail");
					  }else if ( value.equals("D"))
						  dm.setFeatMgntCfVcfbAction("FALSE");
				  }else if ( line.startsWith(CF_CFNR_RESULT_AC_SUCCESS_TAG_VCFNR))
				  {	/*
					   * possible value is 
					   * "A"
					   * "D"
					   */
					  String value = line.substring(CF_CFNR_RESULT_AC_SUCCESS_TAG_VCFNR.length()).trim();
					  
					  if ( value.equals("A")){
						  dm.setFeatMgntCfVcfnrAction("TRUE");
						  dm.setFeatMgntCfCfnr("Voicemail");
					  }else if ( value.equals("D"))
						  dm.setFeatMgntCfVcfnrAction("FALSE");
				  }
			  }				  
			  // "0" is returned only after the whole reply has been parsed into dm.
			  result = "0";
		  }else{
			  if(!Constants.release) Log.i("On-the-go", "queryLineFeatureResult return false: " + resultCode +" "+ resultMsg);
			  trimmedResultCode = resultCode;
			  result = trimmedResultCode;
		  }
		
		return result;
	}
	
	/**
	 * Blocking call that switches one forwarding feature on with its parameter. It returns "0" on
	 * success and otherwise the server's code, which may be null. It does not touch dm's
	 * forwarding fields; CallForwardAsyncTask updates them after a success.
	 */
	public static String callAPIActivateLineFeature(String feature, String featureParameter, DataManipulate dm) 
	{
		String result = "";
		String resultCode = "";
		String resultMsg = "";
		
		String trimmedResultCode = "";
		
		String bwUsername = dm.getBwUsername();
		
		if(!Constants.release) Log.d("On-the-go", "activateLineFeatureResult - profileID:" + dm.getPID() + " userID:" + dm.getUID() + " lineNumber:" + bwUsername + " feature:"+feature+" featureParameter:"+featureParameter);
				
		CommonXmlResult commonXmlResult = PlatformAPI.activateLineFeat(dm.getPID(), dm.getUID(), dm.getPwd(), bwUsername, feature, featureParameter, dm.getDevicePin());
		resultCode = commonXmlResult.getResultCode();
		resultMsg = commonXmlResult.getMessage();
		
		if (!Constants.release) Log.d("On-the-go", "activateLineFeatureResult Result Code: " + resultCode);
		if (!Constants.release) Log.d("On-the-go", "activateLineFeatureResult Result Message: " + resultMsg);		
		
		// Only the result code decides success; the message is read just for logging.
		if(resultCode!=null && resultCode.equals("0")){
			if(!Constants.release) Log.d("On-the-go", "activateLineFeatureResult return true with " + resultCode);
			result = "0";
		}else{
			if(!Constants.release) Log.i("On-the-go", "activateLineFeatureResult return false: " + resultCode +" "+ commonXmlResult.getMessage());
			trimmedResultCode = resultCode;
			result = trimmedResultCode;
		}
		return result;		
	}
	
	/**
	 * Same contract as callAPIActivateLineFeature, but only the feature name is sent.
	 */
	public static String callAPIDeactivateLineFeature(String feature, DataManipulate dm) 
	{
		String result = "";
		String resultCode = "";
		String resultMsg = "";
		String trimmedResultCode = "";
		
		String bwUsername = dm.getBwUsername();
		
		if(!Constants.release) Log.d("On-the-go", "deactivateLineFeatureResult - profileID:" + dm.getPID() + " userID:" + dm.getUID() + " lineNumber:" + bwUsername + " feature:"+feature);
				
		CommonXmlResult commonXmlResult = PlatformAPI.deactivateLineFeat(dm.getPID(), dm.getUID(), dm.getPwd(), bwUsername, feature, dm.getDevicePin());
		resultCode = commonXmlResult.getResultCode();
		resultMsg = commonXmlResult.getMessage();

		if (!Constants.release) Log.d("On-the-go", "deactivateLineFeatureResult Result Code: " + resultCode);
		if (!Constants.release) Log.d("On-the-go", "deactivateLineFeatureResult Result Message: " + resultMsg);		
		
		if(resultCode!=null && resultCode.equals("0")){
			if(!Constants.release) Log.d("On-the-go", "deactivateLineFeatureResult return true with " + resultCode);
			result = "0";
		}else{
			if(!Constants.release) Log.i("On-the-go", "deactivateLineFeatureResult return false: " + resultCode +" "+ commonXmlResult.getMessage());
			trimmedResultCode = resultCode;
			result = trimmedResultCode;
		}
		
		return result;		
	}
	
	/**
	 * Returning from the contact picker reopens the edit dialog with the picked number pre-filled;
	 * a cancelled pick or a null intent does nothing. A null number falls back to the stored one
	 * in showAlert, and the returned mode must name a SelectAction constant.
	 */
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CALL_MGNT_FIXED_LINE_FORWARD_ALERT_INTENT){
            if (resultCode == RESULT_OK) {
                if(data == null) {
                	return;
                }

                String numString = data.getStringExtra("CONTACT_RESULT_NUMBER");
                String selectModeString = data.getStringExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE");
                		
                if(!Constants.release) Log.d("On-the-go", "result data String = " + numString);
                if(!Constants.release) Log.d("On-the-go", "result mdoe String = " + selectModeString);
                
                showAlert(selectModeString, numString); 
            }
        }

	}

}
