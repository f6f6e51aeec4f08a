/*
 * Shows an IDD management screen whose three tappable bars open the in/out usage, minute counter
 * and country whitelist screens, and refreshes account and call-minute data in the background when
 * it is entered with a "from" extra of "IDDMORE". onResume starts GetCallMinsAsyncTask. The task
 * checks connectivity, fetches the user profile again to catch blocking account or IDD statuses
 * and sign-in failures, and then fetches call minutes into the DataManipulate instance dm. A
 * second fetch is added when the ICFS2 role flag is "TRUE". The task returns an int code, and
 * onPostExecute turns it into a managed dialog through showDialog and onCreateDialog. Most dialogs
 * close the screen on OK; the terminated and sign-in failure dialogs log the user out first.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CallMinsInfo;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class IDDManagementActivity extends Activity {
	public static final String currentDisplaySelection = "IDD_MGNT_DISPLAY_SELECTION_OFFICELINE";
	
	/**
	 * IDD-status result codes. doInBackground returns them, and onCreateDialog reuses the same
	 * values as dialog ids, so every code in this class must stay distinct from the others.
	 */
	private static final int ACCOUNT_IDDSTATUS_SUSPEND = 3701;
	private static final int ACCOUNT_IDDSTATUS_TIDD = 3702;
	private static final int ACCOUNT_IDDSTATUS_SUSPEND_TIDD = 3703;
	private static final int ACCOUNT_IDDSTATUS_INACTIVE_TIDD = 3704;
	private static final int ACCOUNT_IDDSTATUS_INACTIVE = 3705;
	/**
	 * Returned when the device has no data connection; its dialog closes the screen on OK.
	 */
	private final int NO_INTERNET_CONNECTION = 2002;
	
	/**
	 * Account-level and fetch outcome codes, also used as dialog ids.
	 */
	private final int ACCOUNT_SUSPENDED = 3601;
	private final int ACCOUNT_TOS = 3602;
	private final int ACCOUNT_TERMINATED = 3603;
	private final int ACCOUNT_NOT_CHECK = 3605;
	private final int ACCOUNT_INVALID_DEVICE_PIN = 3606;
	private final int ACCOUNT_INVALID_PASSWORD = 3607;
	private final int GET_CALL_MINS_SUCCESS = 3608;
	private final int GET_CALL_MINS_FAIL = 3609;
	
	/**
	 * Dialog id used only by the whitelist bar when the stored whitelist is an empty string; the
	 * background task never returns it.
	 */
	private final int EMPTY_LIST = 3610;
	
	/**
	 * Holds the progress dialog shown while the task runs so it can be dismissed afterwards; it is
	 * null whenever no dialog from this screen is showing.
	 */
	private ProgressDialog mGetCallMinsDialog;
	
	private LinearLayout llayoutMinuteCounter = null;
	private LinearLayout llayoutMonthlyQuota = null;
	private LinearLayout llayoutInOutUsage = null;
	private LinearLayout llayoutCountryWhitelist = null;
	
	/**
	 * Holds the stored credentials, statuses and minute counters that the task reads and updates
	 * and that the dialogs pass on to logout.
	 */
	private DataManipulate dm = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.idd_management);
		
		// dm must be created before onResume runs, because the task and the click listeners read
		// it.
		dm = new DataManipulate(IDDManagementActivity.this);
		
		llayoutInOutUsage = (LinearLayout) findViewById(R.id.llayout_idd_mgnt_inout_usage_bar);
		// The in/out usage bar always opens its screen, with no status check first.
		llayoutInOutUsage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IDDManagementActivity.this, IDDManagementInOutUsageActivity.class);
				
				startActivity(intent);
			}
		});
		
		llayoutMonthlyQuota = (LinearLayout) findViewById(R.id.llayout_idd_mgnt_monthly_quota_bar);
		// The monthly quota bar opens the minute counter screen, which presumably shows the
		// counters the task stores in dm.
		llayoutMonthlyQuota.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IDDManagementActivity.this, IDDManagementMinuteCounterActivity.class);
				
				startActivity(intent);
			}
		});
		
		llayoutCountryWhitelist = (LinearLayout) findViewById(R.id.llayout_idd_mgnt_whitelist_country_bar);
		llayoutCountryWhitelist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty stored whitelist shows the EMPTY_LIST dialog instead of opening the
				// whitelist screen.
				if (dm.getIddWhiteList().equals("")) {
					showDialog(EMPTY_LIST);
				}
				else {
					Intent intent = new Intent(IDDManagementActivity.this, IDDCountryWhitelistActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The task runs only when the launching intent carries "from" equal to "IDDMORE", in any
		// letter case.
		String fromWhichActivity = getIntent().getStringExtra("from");
		
		if (null != fromWhichActivity  && fromWhichActivity.equalsIgnoreCase("IDDMORE")) {
			if (!Constants.release)
				Log.d("On-the-go", "Enter this page from: " + fromWhichActivity.toString());
			
			// Clearing the extra stops later onResume calls, such as returning from a child
			// screen, from running the fetch and progress dialog again.
			getIntent().putExtra("from", "");
			
			new GetCallMinsAsyncTask().execute();
		}
	}
	
	/**
	 * Runs the full check-and-fetch sequence off the UI thread. doInBackground returns one result
	 * code, and onPostExecute maps that code to a dialog on the UI thread.
	 */
	private class GetCallMinsAsyncTask extends AsyncTask<Object, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Runs on the UI thread before doInBackground, so the progress dialog is up before any
			// network work starts.
			showGetCallMinsDialog();
		}
		
		@Override
		protected Integer doInBackground(Object... params) {
			
			if (!Constants.release) Log.d("On-the-go","GetCallMinsAsyncTask - Check Connection");
			
			// Without a connection the task stops here, before any API call.
			if (!AppUtil.hasDataConnection(IDDManagementActivity.this)) {
				return NO_INTERNET_CONNECTION;
			}
			
			if (!Constants.release) Log.d("On-the-go","GetCallMinsAsyncTask - Check Account Status");
			
			// Checks the account again with the stored profile id, user id, password and device
			// PIN.
			UserProfile profile = PlatformAPI.autoRetrieveUserProfileSmartLine(dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
			
			// A result code of "0" means the profile was read. Status and IDD status are written
			// to dm before they are checked, so dm holds fresh values even when a blocking status
			// ends the task.
			if (profile!= null && "0".equals(profile.getResultCode())) {
				
				if (!Constants.release) Log.d("On-the-go", "GetCallMinsAsyncTask - Retrieve profile Succeed");
				
				dm.setStatus(profile.getStatus());
				dm.setIddStatus(profile.getIddStatus());
				String status = dm.getStatus();
				String iddStatus   = dm.getIddStatus();
				
				// Account status is checked before IDD status. For example, status "tos" with IDD
				// status "tidd" returns ACCOUNT_TOS. The matches are whole-string and
				// case-insensitive, so "suspended-tos" gives ACCOUNT_SUSPENDED, not ACCOUNT_TOS.
				if(status.equalsIgnoreCase("terminated")) {
					return ACCOUNT_TERMINATED;
				}
				else if(status.equalsIgnoreCase("tos")) {
					return ACCOUNT_TOS;
				}
				else if(status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos")) {
					return ACCOUNT_SUSPENDED;
				}
				else if(iddStatus.equalsIgnoreCase("suspend") || iddStatus.equalsIgnoreCase("suspend")){
					//do nothing here
				}
				else if(iddStatus.equalsIgnoreCase("tidd")) {
					return ACCOUNT_IDDSTATUS_TIDD;
				}
				else if(iddStatus.equalsIgnoreCase("suspend-tidd")) {
					return ACCOUNT_IDDSTATUS_SUSPEND_TIDD;
				}
				else if(iddStatus.equalsIgnoreCase("inactive-tidd")) {
					return ACCOUNT_IDDSTATUS_INACTIVE_TIDD;
				}
				else if(iddStatus.equalsIgnoreCase("inactive")) {
					return ACCOUNT_IDDSTATUS_INACTIVE;
				}
			}
			else if (profile!= null && "1008".equals(profile.getResultCode()) && profile.getMessage().contains("Matched")) {
				return ACCOUNT_INVALID_PASSWORD;
			}
			else if (profile!= null && "1016".equals(profile.getResultCode()) && profile.getMessage().contains("devicePIN")) {
				return ACCOUNT_INVALID_DEVICE_PIN;
			}
			else {

				// Every other outcome, including a null profile or an unmatched error code,
				// becomes ACCOUNT_NOT_CHECK.
				return ACCOUNT_NOT_CHECK;
			}
			
			// Reached only after a successful profile check with no blocking account or IDD
			// status.
			if (!Constants.release) Log.d("On-the-go", "GetCallMinsAsyncTask - All pre-check is done");
			
			// The primary fetch uses the stored BroadWorks-style username and writes the primary
			// counters into dm.
			String result = callAPIGetCallMins(dm.getBwUsername(), dm);
			
			if (result != null && result.equals("0")) {
				// The ICFS2 fetch runs only when the flag is exactly "TRUE" (case-sensitive) and
				// the primary fetch succeeded. Success needs both to return "0"; if the primary
				// fetch fails, the second one is skipped.
				if (dm.getHaveIcfs2Role().equals("TRUE")) {
					String icfs2Result = callAPIGetIcfs2CallMins(dm.getIcfs2BwUsername(),dm);
					if (icfs2Result != null && icfs2Result.equals("0"))
						return GET_CALL_MINS_SUCCESS;
					else 
						return GET_CALL_MINS_FAIL;
				}
				else {
					return GET_CALL_MINS_SUCCESS;
				}
			}
			else {
				return GET_CALL_MINS_FAIL;
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// The progress dialog is dismissed first so the result dialog is not hidden behind it.
			dismissQueryLoadingDialog();
			
			// result is a boxed Integer, so equals compares it with each autoboxed int code.
			if (result.equals(NO_INTERNET_CONNECTION)) {
				showDialog(NO_INTERNET_CONNECTION);
			}
			else if (result.equals(ACCOUNT_TERMINATED)) {
				showDialog(ACCOUNT_TERMINATED);
			}
			else if (result.equals(ACCOUNT_TOS)) {
				showDialog(ACCOUNT_TOS);
			}
			else if (result.equals(ACCOUNT_IDDSTATUS_SUSPEND)) {
				showDialog(ACCOUNT_IDDSTATUS_SUSPEND);
			}
			else if(result.equals(ACCOUNT_IDDSTATUS_TIDD))
			{
				showDialog(ACCOUNT_IDDSTATUS_TIDD);
			}
			else if(result.equals(ACCOUNT_IDDSTATUS_SUSPEND_TIDD))
			{
				showDialog(ACCOUNT_IDDSTATUS_SUSPEND_TIDD);
			}
			else if(result.equals(ACCOUNT_IDDSTATUS_INACTIVE_TIDD))
			{
				showDialog(ACCOUNT_IDDSTATUS_INACTIVE_TIDD);
			}
			else if(result.equals(ACCOUNT_IDDSTATUS_INACTIVE))
			{
				showDialog(ACCOUNT_IDDSTATUS_INACTIVE);
			}
			else if (result.equals(ACCOUNT_SUSPENDED)) {
				showDialog(ACCOUNT_SUSPENDED);
			}
			else if (result.equals(ACCOUNT_NOT_CHECK)) {

				// ACCOUNT_NOT_CHECK has no dialog of its own and shows the same message as a
				// failed fetch.
				if (!Constants.release) Log.d("On-the-go","QueryLineFeatureAsyncTask - ACCOUNT_NOT_CHECK");
				
				showDialog(GET_CALL_MINS_FAIL);
			}
			else if (result.equals(ACCOUNT_INVALID_PASSWORD)) {
				if (!Constants.release) Log.d("On-the-go","QueryLineFeatureAsyncTask - ACCOUNT_INVALID_PASSWORD");
				
				showDialog(ACCOUNT_INVALID_PASSWORD);
			}
			else if (result.equals(ACCOUNT_INVALID_DEVICE_PIN)) {
				if (!Constants.release) Log.d("On-the-go","QueryLineFeatureAsyncTask - ACCOUNT_INVALID_DEVICE_PIN");
				
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			}
			else if (result.equals(GET_CALL_MINS_FAIL)) {
				showDialog(GET_CALL_MINS_FAIL);
			}
			else if (result.equals(GET_CALL_MINS_SUCCESS)) {
				// do nothing
			}
		}
	}
	
	/**
	 * Show the dialog while data is fetching
	 */
	private void showGetCallMinsDialog() {
		// Creates a new dialog only when none exists or the old one is hidden, so repeated calls
		// never stack two progress dialogs.
		if (mGetCallMinsDialog == null || (mGetCallMinsDialog != null && !mGetCallMinsDialog.isShowing())) {
			mGetCallMinsDialog = ProgressDialog.show(IDDManagementActivity.this,
					getString(R.string.idd_more_idd_mgnt_title),
					getString(R.string.common_loading));
		}
	}
	
	/**
	 * Dismiss the Dialog
	 */
	private void dismissQueryLoadingDialog() {
		// The field is set to null after dismissing, so the next showGetCallMinsDialog builds a
		// new dialog.
		if (mGetCallMinsDialog != null && mGetCallMinsDialog.isShowing()) {
			mGetCallMinsDialog.dismiss();
			mGetCallMinsDialog = null;
		}
	}
	
	/**
	 * Static, so it needs only the dm passed in. On result code "0" it copies nine counter fields
	 * into dm's primary minute-counter setters and returns "0". On any other code it returns the
	 * server code unchanged (possibly null) and leaves dm's counters as they were.
	 */
	public static String callAPIGetCallMins(String bwUserName, DataManipulate dm) {// 0 means correct
		String profileId = dm.getPID();
		String userId = dm.getUID();
		String pw = dm.getPwd();
		String devicePIN = dm.getDevicePin();
		
		if (!Constants.release) Log.d("On-the-go", "callMinsInfo - profileID:" + profileId + " userID:"
				+ userId + " bwUsername:" + bwUserName);
		
		// The sixth argument "O" is the only difference from the ICFS2 call, apart from the
		// username passed in.
		CallMinsInfo callMinsInfo = PlatformAPI.getCallMins(profileId, userId, pw, bwUserName, "1", "O", devicePIN);
		String resultCode = callMinsInfo.getResultCode();
		String resultMessage = callMinsInfo.getMessage();
		
		if (!Constants.release) Log.d("On-the-go", "callMinsInfo Result Code: " + resultCode);
		if (!Constants.release) Log.d("On-the-go", "callMinsInfo Result Message: " + resultMessage);
		
		// A null result code is treated as a failure, and null is returned to the caller, which
		// the task counts as GET_CALL_MINS_FAIL.
		if (resultCode != null && resultCode.equals("0")) {
			if (!Constants.release) Log.d("On-the-go", "callMinsInfo return true with "+resultCode);
			
			dm.setMinCounterCallDirection(callMinsInfo.getCallDirection());
			dm.setMinCounterCallType(callMinsInfo.getCallType());
			dm.setMinCounterDayCounter(callMinsInfo.getDayCounter());
			dm.setMinCounterDayLimit(callMinsInfo.getDayLimit());
			dm.setMinCounterMonthCounter(callMinsInfo.getMonthCounter());
			dm.setMinCounterMonthLimit(callMinsInfo.getMonthLimit());
			dm.setMinCounterMonthExtra(callMinsInfo.getMonthExtra());
			dm.setMinCounterMonthResetDay(callMinsInfo.getMonthResetDay());
			dm.setMinCounterUserPhoneNum(callMinsInfo.getUserPhoneNum());
			
			return "0";
		} else {
			if (!Constants.release) Log.i("On-the-go", "callMinsInfo return false: "+resultCode+" "+callMinsInfo.getMessage());
			return resultCode;
		}
	}
	
	/**
	 * Mirrors callAPIGetCallMins but passes "T" and writes into the Icfs2 setters, so the two sets
	 * of counters in dm never overwrite each other.
	 */
	public static String callAPIGetIcfs2CallMins(String bwUserName, DataManipulate dm) {// 0 means correct
		String profileId = dm.getPID();
		String userId = dm.getUID();
		String pw = dm.getPwd();
		String devicePIN = dm.getDevicePin();
		
		if (!Constants.release) Log.d("On-the-go", "callMinsInfo Icfs2 - profileID:" + profileId + " userID:"
				+ userId + " bwUsername:" + bwUserName);
		
		CallMinsInfo callMinsInfo = PlatformAPI.getCallMins(profileId, userId, pw, bwUserName, "1", "T", devicePIN);
		String resultCode = callMinsInfo.getResultCode();
		String resultMessage = callMinsInfo.getMessage();
		
		if (!Constants.release) Log.d("On-the-go", "callMinsInfo Icfs2 Result Code: " + resultCode);
		if (!Constants.release) Log.d("On-the-go", "callMinsInfo Icfs2 Result Message: " + resultMessage);
		
		if (resultCode != null && resultCode.equals("0")) {
			if (!Constants.release) Log.d("On-the-go", "callMinsInfo Icfs2 return true with "+resultCode);
			
			dm.setIcfs2MinCounterCallDirection(callMinsInfo.getCallDirection());
			dm.setIcfs2MinCounterCallType(callMinsInfo.getCallType());
			dm.setIcfs2MinCounterDayCounter(callMinsInfo.getDayCounter());
			dm.setIcfs2MinCounterDayLimit(callMinsInfo.getDayLimit());
			dm.setIcfs2MinCounterMonthCounter(callMinsInfo.getMonthCounter());
			dm.setIcfs2MinCounterMonthLimit(callMinsInfo.getMonthLimit());
			dm.setIcfs2MinCounterMonthExtra(callMinsInfo.getMonthExtra());
			dm.setIcfs2MinCounterMonthResetDay(callMinsInfo.getMonthResetDay());
			dm.setIcfs2MinCounterUserPhoneNum(callMinsInfo.getUserPhoneNum());
			
			return "0";
		} else {
			if (!Constants.release) Log.i("On-the-go", "callMinsInfo Icfs2 return false: "+resultCode+" "+callMinsInfo.getMessage());
			return resultCode;
		}
	}
	
	/**
	 * Closes this screen and returns to whichever activity is below it on the back stack.
	 */
	private void backToMorePage() {
		finish();
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;

		switch (id) {

		case NO_INTERNET_CONNECTION:
			dialog = new AlertDialog.Builder(IDDManagementActivity.this)
					.setMessage(R.string.idd_mgnt_no_connection)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							backToMorePage();
						}
					})
					.create();
			break;
			
			case ACCOUNT_TERMINATED:
				dialog = new AlertDialog.Builder(IDDManagementActivity.this)
				.setMessage(R.string.account_terminated)
				.setCancelable(false)
				.setPositiveButton(R.string.common_ok, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// A terminated account is logged out with the "AUTH_FAIL_PASSWORD" reason
						// before the screen finishes.
						AppUtil.AccountAuthenIncorrectLogout(IDDManagementActivity.this, dm, "AUTH_FAIL_PASSWORD");
						finish();
					}
				})
				.create();
				break;
				
			case ACCOUNT_TOS:
				dialog = new AlertDialog.Builder(IDDManagementActivity.this)
	               .setMessage(R.string.account_tos)
	               .setCancelable(false)
	               .setPositiveButton(R.string.common_ok, 
	               		new DialogInterface.OnClickListener() {
	               			public void onClick(DialogInterface dialog, int id) {
	               				backToMorePage();
	               			}
	               		})
	               .create();
				break;
				
			case ACCOUNT_SUSPENDED:
				dialog = new AlertDialog.Builder(IDDManagementActivity.this)
	               .setMessage(R.string.account_suspended)
	               .setCancelable(false)
	               .setPositiveButton(R.string.common_ok, 
	               		new DialogInterface.OnClickListener() {
	               			public void onClick(DialogInterface dialog, int id) {
	               				backToMorePage();
	               			}
	               		})
	               .create();
				break;
			
			case ACCOUNT_IDDSTATUS_TIDD:
				dialog = new AlertDialog.Builder(IDDManagementActivity.this)
	               .setMessage(R.string.account_iddstatus_tidd)
	               .setCancelable(false)
	               .setPositiveButton(R.string.common_ok, 
	               		new DialogInterface.OnClickListener() {
	               			public void onClick(DialogInterface dialog, int id) {
	               				backToMorePage();
	               			}
	               		})
	               .create();
				break;
			
			case ACCOUNT_IDDSTATUS_SUSPEND_TIDD:
				dialog = new AlertDialog.Builder(IDDManagementActivity.this)
	               .setMessage(R.string.account_iddstatus_suspend_tidd)
	               .setCancelable(false)
	               .setPositiveButton(R.string.common_ok, 
	               		new DialogInterface.OnClickListener() {
	               			public void onClick(DialogInterface dialog, int id) {
	               				backToMorePage();
	               			}
	               		})
	               .create();
				break;
			
			case ACCOUNT_IDDSTATUS_INACTIVE_TIDD:
				dialog = new AlertDialog.Builder(IDDManagementActivity.this)
	               .setMessage(R.string.account_iddstatus_inactive_tidd)
	               .setCancelable(false)
	               .setPositiveButton(R.string.common_ok, 
	               		new DialogInterface.OnClickListener() {
	               			public void onClick(DialogInterface dialog, int id) {
	               				backToMorePage();
	               			}
	               		})
	               .create();
				break;
			
			case ACCOUNT_IDDSTATUS_INACTIVE:
				dialog = new AlertDialog.Builder(IDDManagementActivity.this)
	               .setMessage(R.string.account_iddstatus_inactive)
	               .setCancelable(false)
	               .setPositiveButton(R.string.common_ok, 
	               		new DialogInterface.OnClickListener() {
	               			public void onClick(DialogInterface dialog, int id) {
	               				backToMorePage();
	               			}
	               		})
	               .create();
				break;
			
			// Also shown for ACCOUNT_NOT_CHECK; OK closes the screen.
			case GET_CALL_MINS_FAIL:
				dialog = new AlertDialog.Builder(IDDManagementActivity.this)
                   .setMessage(R.string.idd_mgnt_unknown_limit)
                   .setCancelable(false)
                   .setPositiveButton(R.string.common_ok,
            		            new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        backToMorePage();
                                    }
                                })
                   .create();
				break;
				
			case ACCOUNT_INVALID_PASSWORD:
				dialog = new AlertDialog.Builder(IDDManagementActivity.this)
                   .setMessage(R.string.account_auth_fail_pwd)
                   .setCancelable(false)
                   .setPositiveButton(R.string.common_ok,
            		            new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    	// The logout uses dm, so the stored credentials come from
                                    	// the same instance the task used.
                                    	AppUtil.AccountAuthenIncorrectLogout(IDDManagementActivity.this, dm, "AUTH_FAIL_PASSWORD");
										finish();
                                    }
                                })
                   .create();
				break;
				
			case ACCOUNT_INVALID_DEVICE_PIN:
				dialog = new AlertDialog.Builder(IDDManagementActivity.this)
                   .setMessage(R.string.account_auth_fail_dpin)
                   .setCancelable(false)
                   .setPositiveButton(R.string.common_ok,
            		            new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    	// Same flow as the password case, but passes the
                                    	// "AUTH_FAIL_DEVICE_PIN" reason.
                                    	AppUtil.AccountAuthenIncorrectLogout(IDDManagementActivity.this, dm, "AUTH_FAIL_DEVICE_PIN");
										finish();
                                    }
                                })
                   .create();
				break;
			// The only dialog that can be cancelled; its OK button just dismisses it and the user
			// stays on this screen.
			case EMPTY_LIST:
				dialog = new AlertDialog.Builder(IDDManagementActivity.this)
					.setMessage(R.string.idd_mgnt_country_whitelist_emptylist)
					.setPositiveButton(R.string.common_ok, 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							})
					.create();
				break;
				
		}

		return dialog;
	}

	
}
