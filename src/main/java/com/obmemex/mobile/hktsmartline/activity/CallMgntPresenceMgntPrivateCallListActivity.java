/*
 * Keeps a list of up to ten VIP numbers with names, shown as index-aligned rows, and sends it to
 * the call server. Entries come from a manual-entry dialog or the phone's contact picker. Each
 * addition fills the first empty row and starts UpdateSIMRingWhiteListAsyncTask, which validates
 * the rows, refreshes the user profile, updates either the SIM ring criteria or the Broadworks
 * Anywhere VIP list, and saves the result through DataManipulate. displayStatus reads the saved
 * lists back into the rows on every resume and after a successful update, and results reach the
 * user as dialog ids handled by onCreateDialog.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.CustomDialog.IosDialog;
import com.obmemex.mobile.hktsmartline.CustomDialog.VipCallListDialogCallback;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * In this screen, the user can maintain a personal VIP white list used by the PRIVATE presence mode.
 */
public class CallMgntPresenceMgntPrivateCallListActivity extends CustomActivity {


	Button addVipBtn;

	/**
	 * Row containers: layoutArr index n matches phone number row n and name row n, and
	 * displayStatus hides a container when its saved number is "NA".
	 */
	LinearLayout layout0;
	LinearLayout layout1;
	LinearLayout layout2;
	LinearLayout layout3;
	LinearLayout layout4;
	LinearLayout layout5;
	LinearLayout layout6;
	LinearLayout layout7;
	LinearLayout layout8;
	LinearLayout layout9;
	/**
	 * vipLogo is shown when the saved number list holds no comma; listLayout is shown otherwise.
	 */
	ImageView vipLogo;
	LinearLayout listLayout;

	Button confirmBtn = null;
	Button cancelBtn = null;

	/**
	 * Each phoneNum/name/contactPhoneNum triple forms one row, and the setup methods copy the
	 * triples in order 0 to 9 into the index-aligned lists used everywhere else.
	 */
	TextView phoneNum0 = null; 
	TextView name0 = null;
	ImageButton contactPhoneNum0 = null; 

	TextView phoneNum1 = null; 
	TextView name1 = null;
	ImageButton contactPhoneNum1 = null; 

	TextView phoneNum2 = null; 
	TextView name2 = null;
	ImageButton contactPhoneNum2 = null; 

	TextView phoneNum3 = null; 
	TextView name3 = null;
	ImageButton contactPhoneNum3 = null; 

	TextView phoneNum4 = null; 
	TextView name4 = null;
	ImageButton contactPhoneNum4 = null; 

	TextView phoneNum5 = null; 
	TextView name5 = null;
	ImageButton contactPhoneNum5 = null; 

	TextView phoneNum6 = null; 
	TextView name6 = null;
	ImageButton contactPhoneNum6 = null; 

	TextView phoneNum7 = null; 
	TextView name7 = null;
	ImageButton contactPhoneNum7 = null; 

	TextView phoneNum8 = null; 
	TextView name8 = null;
	ImageButton contactPhoneNum8 = null; 

	TextView phoneNum9 = null; 
	TextView name9 = null;
	ImageButton contactPhoneNum9 = null; 

	/**
	 * Result codes returned by the background task, also used as dialog ids through showDialog and
	 * onCreateDialog, so every value must stay distinct, including XSP_UNAUTHORIZED_FAIL.
	 */
	private final int NO_INTERNET_CONNECTION = 5001;
	private final int INVALID_NUMBER = 5002;
	private final int EMPTY_LIST = 5003;
	private final int UPDATE_WHITELIST_FAIL = 5004;
	private final int UPDATE_WHITELIST_SUCCESS = 5005;
	private final int ACCOUNT_INVALID_DEVICE_PIN = 5006;
	private final int ACCOUNT_INVALID_PASSWORD = 5007;
	/**
	 * Request code checked in onActivityResult for a result carrying a number and a row index; the
	 * phone contact picker uses the literal 3001 instead.
	 */
	private final int PRES_MGNT_ALERT_INTENT = 2001;
	private final int XSP_UNAUTHORIZED_FAIL = 2002;

	/**
	 * Zero-based row of the first invalid number. It is written in the background task and read in
	 * onPostExecute; -1 means no invalid row, and showInvalidRowDialog resets it to -1.
	 */
	private int invalidNumIndex = -1;
	DataManipulate dm = null;

	/**
	 * Saved lists with brackets and spaces stripped, e.g. "[111, NA]" becomes "111,NA".
	 */
	String savedNumberWhiteList = "";
	String savedNameWhiteList = "";

	/**
	 * Index-aligned row lists: element i of each list belongs to row i, and every loop in the task
	 * and in displayStatus relies on that alignment.
	 */
	List<TextView> phoneNumEditTextArr = null;
	List<TextView> nameTextArr = null;
	List<LinearLayout> layoutArr = null;
	List<ImageButton> phoneNumContactBtnArr = null;

	/**
	 * Progress dialog shown while the task runs; it is null when none is showing.
	 */
	private ProgressDialog mUpdateWhiteListDialog;

	public final String FGNAME_OUT_OF_TOWN = "3";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_call_list);

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		addVipBtn = (Button) findViewById(R.id.add_btn);
		addVipBtn.setOnClickListener(v -> addVipDialog());
		// The row lists copy the current field references, so they are built after setupID and
		// hold whatever those fields contain at that moment.
		setupID();
		setupEditTextArr();
		setupNameTextArr();
		setupLayoutArr();
		// dm backs both displayStatus and the background task, so it must exist before onResume
		// runs.
		dm = new DataManipulate(this);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Reloading here refreshes the rows each time the screen returns, including after the
		// contact picker closes.
		displayStatus();
	}

	private void setupID()
	{
	}

	

	private void setupEditTextArr()
	{
		// Each setup method discards any previous list before rebuilding, so calling it again
		// yields a fresh ten-entry list rather than appending another ten.
		if(phoneNumEditTextArr != null)
		{
			phoneNumEditTextArr.clear();
			phoneNumEditTextArr = null;
		}

		phoneNumEditTextArr = new ArrayList<TextView>();
		phoneNumEditTextArr.add(phoneNum0);
		phoneNumEditTextArr.add(phoneNum1);
		phoneNumEditTextArr.add(phoneNum2);
		phoneNumEditTextArr.add(phoneNum3);
		phoneNumEditTextArr.add(phoneNum4);
		phoneNumEditTextArr.add(phoneNum5);
		phoneNumEditTextArr.add(phoneNum6);
		phoneNumEditTextArr.add(phoneNum7);
		phoneNumEditTextArr.add(phoneNum8);
		phoneNumEditTextArr.add(phoneNum9);
	}

	private void setupNameTextArr()
	{
		if(nameTextArr != null)
		{
			nameTextArr.clear();
			nameTextArr = null;
		}

		nameTextArr = new ArrayList<TextView>();
		nameTextArr.add(name0);
		nameTextArr.add(name1);
		nameTextArr.add(name2);
		nameTextArr.add(name3);
		nameTextArr.add(name4);
		nameTextArr.add(name5);
		nameTextArr.add(name6);
		nameTextArr.add(name7);
		nameTextArr.add(name8);
		nameTextArr.add(name9);
	}

	private void setupLayoutArr()
	{
		if(layoutArr != null)
		{
			layoutArr.clear();
			layoutArr = null;
		}

		layoutArr = new ArrayList<LinearLayout>();
		layoutArr.add(layout0);
		layoutArr.add(layout1);
		layoutArr.add(layout2);
		layoutArr.add(layout3);
		layoutArr.add(layout4);
		layoutArr.add(layout5);
		layoutArr.add(layout6);
		layoutArr.add(layout7);
		layoutArr.add(layout8);
		layoutArr.add(layout9);
	}

	private void setupImageBtnArr()
	{
		if(phoneNumContactBtnArr != null)
		{
			phoneNumContactBtnArr.clear();
			phoneNumContactBtnArr = null;
		}
	
		phoneNumContactBtnArr = new ArrayList<ImageButton>();
		phoneNumContactBtnArr.add(contactPhoneNum0);
		phoneNumContactBtnArr.add(contactPhoneNum1);
		phoneNumContactBtnArr.add(contactPhoneNum2);
		phoneNumContactBtnArr.add(contactPhoneNum3);
		phoneNumContactBtnArr.add(contactPhoneNum4);
		phoneNumContactBtnArr.add(contactPhoneNum5);
		phoneNumContactBtnArr.add(contactPhoneNum6);
		phoneNumContactBtnArr.add(contactPhoneNum7);
		phoneNumContactBtnArr.add(contactPhoneNum8);
		phoneNumContactBtnArr.add(contactPhoneNum9);
	}

	

	

	/**
	 * Confirm uploads the current rows through the background task; cancel closes the screen with
	 * the slide animation from finish.
	 */
	private void setupOnclickListener()
	{
		confirmBtn.setOnClickListener(v -> // Handle clicks for confirmBtn
				new UpdateSIMRingWhiteListAsyncTask().execute());

		cancelBtn.setOnClickListener(v -> // Handle clicks for cancelBtn
				CallMgntPresenceMgntPrivateCallListActivity.this.finish());
	}


	/**
	 * Offers the ways to add a VIP. The personal phone book option launches the system contact
	 * picker with request code 3001, and onActivityResult turns its result into a new row and an
	 * upload.
	 */
	public void addVipDialog() {
		DataManipulate dm = new DataManipulate(this);
		new IosDialog(this,"ADD_VIP").setCancelable(false).setBottomNegativeButton("Cancel", null).corporatePhoneBookControl(dm).vipAddPhoneBookBuilder(new VipCallListDialogCallback() {
			@Override
			public void personalPhoneBook() {
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				CallMgntPresenceMgntPrivateCallListActivity.this.startActivityForResult(intent, 3001);
			}

			@Override
			public void addNewNumber() {
				addNewNumberDialog();
			}

			@Override
			public void corporatePhoneBook() {

			}
		}).show();
	}

	/**
	 * Manual entry of a name and number. Confirming writes them into the first row whose number
	 * text is empty and then uploads all rows; if every row is filled, nothing is written but the
	 * upload still runs.
	 */
	public void addNewNumberDialog() {
		IosDialog iosDialog = new IosDialog(this,"VIP_ADD_NUM");
		iosDialog.setCancelable(false);
		iosDialog.setCancelable(false);
		iosDialog.setPositiveButton(getString(R.string.common_confirm), v -> {
			String name = iosDialog.getVipName();
			String number = iosDialog.getVipNumber();
			if(!Constants.release) Log.d("On-the-go", "name: "+name);
			if(!Constants.release) Log.d("On-the-go", "number: "+number);
			for(int i = 0; i < phoneNumEditTextArr.size();i++ ){
				if(phoneNumEditTextArr.get(i).getText().toString().equals("")){
					phoneNumEditTextArr.get(i).setText(number);
					nameTextArr.get(i).setText(name);
					// Setting i to the size ends the loop, so only the first empty row is filled.
					i = phoneNumEditTextArr.size();
				}
			}

			new UpdateSIMRingWhiteListAsyncTask().execute();
		});
		iosDialog.setNegativeButton(getString(R.string.common_cancel), v -> {});
		iosDialog.middlePopUpBuilder(()->{},"VIP_ADD_NUM").show();
	}

	/**
	 * Rebuilds the rows from the saved lists, which are stored as List.toString output padded with
	 * "NA" to ten entries. Row i shows number i and the URI-decoded name i, or is hidden when the
	 * number is "NA". For example, "[111, 222, NA, ...]" shows rows 0 and 1 and hides the rest.
	 */
	private void displayStatus()
	{
		savedNumberWhiteList = dm.getVipCallNumberWhitelist();
		savedNumberWhiteList = savedNumberWhiteList.replace("[","");
		savedNumberWhiteList = savedNumberWhiteList.replace("]","");
		savedNumberWhiteList = savedNumberWhiteList.replace(" ","");

		savedNameWhiteList = dm.getVipCallNameWhitelist();
		savedNameWhiteList = savedNameWhiteList.replace("[","");
		savedNameWhiteList = savedNameWhiteList.replace("]","");
		// Names are stored URI-encoded, so they carry no raw spaces; this strip removes only the
		// spaces after the separators.
		savedNameWhiteList = savedNameWhiteList.replace(" ","");

		if(!Constants.release) Log.d("On-the-go", "Saved VIP name Call List: "+savedNameWhiteList);

		if(!Constants.release) Log.d("On-the-go", "Saved VIP number Call List: "+savedNumberWhiteList);

		// A list without a comma cannot be one written by the task, which always saves ten
		// entries; the empty logo is shown for it.
		if(!savedNumberWhiteList.contains(","))
		{
			vipLogo.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
		}
		else{
			vipLogo.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);

			String[] numberArr = savedNumberWhiteList.split(",");
			// nameArr is indexed with the same i as numberArr, so both saved lists must keep the
			// same length and order.
			String[] nameArr = savedNameWhiteList.split(",");

			for(int i = 0; i < numberArr.length; i++)
			{
				if(!numberArr[i].equals("NA"))
				{
					layoutArr.get(i).setVisibility(View.VISIBLE);
					phoneNumEditTextArr.get(i).setText(numberArr[i]);
					nameTextArr.get(i).setText(Uri.decode(nameArr[i]));
				}
				else{
					layoutArr.get(i).setVisibility(View.GONE);
				}
			}
		}

	}


	private void showUpdateWhiteListDialog()
	{
		// A new progress dialog is created only when none is showing, so repeated calls never
		// stack dialogs.
		if(this.mUpdateWhiteListDialog == null || (this.mUpdateWhiteListDialog != null && !this.mUpdateWhiteListDialog.isShowing()))
		{
			this.mUpdateWhiteListDialog = ProgressDialog.show(CallMgntPresenceMgntPrivateCallListActivity.this,
					getString(R.string.call_mgnt_presence_mgnt_detail_private_setting), getString(R.string.call_mgnt_presence_mgnt_private_whitelist_dialog) );
		}
	}

	private void dismissUpdateWhiteListDialog()
	{
		if(this.mUpdateWhiteListDialog != null && this.mUpdateWhiteListDialog.isShowing())
		{
			this.mUpdateWhiteListDialog.dismiss();
			// Clearing the reference lets the next showUpdateWhiteListDialog create a fresh
			// dialog.
			this.mUpdateWhiteListDialog = null;
		}
	}

	/**
	 * This Async task is used to update white list and mobile number
	 * including validate the accessibility of internet
	 */
	private class UpdateSIMRingWhiteListAsyncTask extends AsyncTask<Object, Void, Integer>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The progress dialog is shown on the UI thread before doInBackground starts.
			showUpdateWhiteListDialog();
		}

		@Override
		protected Integer doInBackground(Object... params)
		{
			// Starts as a failure, so only a run that passes every server step reaches
			// UPDATE_WHITELIST_SUCCESS.
			int doReturn = UPDATE_WHITELIST_FAIL;

			// check connection before calling any API
			if(!Constants.release) Log.d("On-the-go", "Check Connection");
			if(AppUtil.hasDataConnection(CallMgntPresenceMgntPrivateCallListActivity.this))
			{
				List<String> phoneNumberValidArr = new ArrayList<String>();
				List<String> nameValidArr = new ArrayList<String>();

				boolean empty = false;
				// Rows are scanned in order. Blank rows are skipped and valid numbers are packed
				// to the front, so row positions can shift: rows "111", "", "222" give ["111",
				// "222"].
				for(int i = 0; i < phoneNumEditTextArr.size(); i++)
				{
					// Spaces and dashes are removed before validation, e.g. "9123-45 67" becomes
					// "91234567".
					String phoneNumSettings = phoneNumEditTextArr.get(i).getText().toString().replace(" ","");
					phoneNumSettings = phoneNumSettings.replace("-","");
					String nameSettings = nameTextArr.get(i).getText().toString();
					if(!Constants.release) Log.d("On-the-go", "Index "+ i + ", Input: "+phoneNumSettings);

					if(!phoneNumSettings.equals("")) // not empty input
					{
						// The first invalid row stops the whole task, so nothing is sent to the
						// server and nothing is saved.
						if(DialPadActivity.checkDestinationIsNumber(phoneNumSettings)) // is number
						{
							phoneNumberValidArr.add(phoneNumSettings);
							nameValidArr.add(Uri.encode(nameSettings));
						}
						else // is invalid
						{
							invalidNumIndex = i;
							doReturn = INVALID_NUMBER;
							if(!Constants.release) Log.d("On-the-go", "invalidNumIndex " + invalidNumIndex);
							return doReturn;
						}
					}
				}

				// An empty list selects the delete calls and the "off" settings in the steps below
				// instead of the update calls.
				if(phoneNumberValidArr.size() == 0)
				{
					empty = true;
				}


				// The profile is refreshed before any change. Result code "0" copies status fields
				// into dm, the two authentication codes stop with a specific dialog, a null result
				// fails, and any other code continues with the update.
				UserProfile retrvProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
						CallMgntPresenceMgntPrivateCallListActivity.this,
						dm.getPID(),
						dm.getUID(),
						dm.getPwd(),
						dm.getDevicePin());

				if(!Constants.release && retrvProfile != null) Log.d("On-the-go", "UpdateSIMRingWhiteListAsyncTask - retrvProfile ResultCode:" + retrvProfile.getResultCode() + retrvProfile.getMessage());

				if(retrvProfile != null && "0".equals(retrvProfile.getResultCode()))
				{
					if(!Constants.release) Log.d("On-the-go", "UpdateSIMRingWhiteListAsyncTask - Retrieve profile Succeed");

					dm.setStatus(retrvProfile.getStatus());
					dm.setIddStatus(retrvProfile.getIddStatus());
					dm.setIdapEnableCallForward(retrvProfile.getIdapStatus());

				}
				else if (retrvProfile != null && "1008".equals(retrvProfile.getResultCode()) && retrvProfile.getMessage().contains("Matched"))
				{
					return ACCOUNT_INVALID_PASSWORD ;
				}

				else if (retrvProfile != null && "1016".equals(retrvProfile.getResultCode()) && retrvProfile.getMessage().contains("devicePIN"))
				{
					return ACCOUNT_INVALID_DEVICE_PIN;
				}

				else if (retrvProfile == null)
				{
					return UPDATE_WHITELIST_FAIL;
				}


				// Pads both lists with "NA" up to the row count of ten, so callAPIUpdateWhiteList
				// can read indexes 0 to 9 and displayStatus can hide unused rows; two valid
				// numbers get eight "NA" entries.
				for (int i = phoneNumberValidArr.size(); i < phoneNumEditTextArr.size(); i++)
				{
					phoneNumberValidArr.add("NA");
					nameValidArr.add("NA");
				}

				if(!Constants.release) Log.d("On-the-go", "ValidNumList="+phoneNumberValidArr.toString()+empty);
				// SIM ring is used when neither recording nor Broadworks Anywhere is set to
				// "TRUE"; otherwise the Broadworks Anywhere branch runs.
				if(!dm.getRecording().equals("TRUE") && !dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) // use SIM ring
				{
					if(!empty)
					{
						if(!callAPIUpdateWhiteList(phoneNumberValidArr))
						{
							return UPDATE_WHITELIST_FAIL;
						}
					}
					else
					{
						if(!callAPIDeleteWhiteList())
						{
							return UPDATE_WHITELIST_FAIL;
						}
					}

					if(!Constants.release) Log.d("On-the-go","SelectedMode: "+dm.getSelectedPresMgntMode());
					// need also modify SIM Ring whitelist, if mode is private call
					if(dm.getSelectedPresMgntMode().equals("MODE_PRIVATE"))
					{
						if(!empty)
						{
							// Activates the SIM ring criteria when there are numbers and
							// deactivates it when the list is empty.
							if(!callAPISimRingPersonalModifyCriteria(true))
							{
								return UPDATE_WHITELIST_FAIL;
							}
						}
						else
						{
							if(!callAPISimRingPersonalModifyCriteria(false))
							{
								return UPDATE_WHITELIST_FAIL;
							}
						}

						// After the criteria change, the SIM ring settings for the last used SIM
						// ring number are rewritten with an HTTP PUT to the XSI
						// SimultaneousRingPersonal resource, with the flag following whether the
						// list is empty.
						String lastUseSimRingNumber = dm.getlastUseSimRingNumber();
						String simRingUrl = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";
						String authEncode = dm.getEncodedAuthXSP();
						String answerConfirmationRequired = dm.getAnswerConfirmationRequired();

						String jsonObject = null;

						if(!empty)
						{
							jsonObject = OneCommSimultaneousActivity.setupHttpSimRingXML(true, lastUseSimRingNumber, answerConfirmationRequired, dm);
						}
						else
						{
							jsonObject = OneCommSimultaneousActivity.setupHttpSimRingXML(false, lastUseSimRingNumber, answerConfirmationRequired, dm);
						}

						HttpXSPUtil httpSimRingObj = new HttpXSPUtil(Constants.XSP_HOST, simRingUrl, authEncode, jsonObject);

						// Any status other than the two checked below counts as success.
						int httpStatus = httpSimRingObj.runPut(CallMgntPresenceMgntPrivateCallListActivity.this.getApplicationContext());

						// 1104: request failed, 1105: unauthorized
						if(httpStatus == 1104){
							return UPDATE_WHITELIST_FAIL;
						}
						else if(httpStatus == 1105){
							return XSP_UNAUTHORIZED_FAIL;
						}
					}
				}
				else  // use Broadworks Anywhere
				{


					if(!Constants.release) Log.d("On-the-go","SelectedMode: "+dm.getSelectedPresMgntMode());
					// if mode is private call, also update the Broadworks Anywhere VIP list
					if(dm.getSelectedPresMgntMode().equals("MODE_PRIVATE"))
					{
						// 1. Modify the VIP list with criteria is "Specified Only" and add new VIP list.
						ArrayList<String> modifiedVIPList = CallMgntPresenceMgntActivity.getVIPListArrayListForBroadworksAnywhereInside(phoneNumberValidArr.toString());
						if(!Constants.release) Log.d("On-the-go","Modify VIP List with Criteria is \"Specified Only\"");
						// The old VIP list is deleted before the new one is written. A FALSE or
						// E401 delete stops the task, while the following modify is checked only
						// for FALSE.
						AbstractConstants.XSPStatusEnum deleteStatus = HttpXSPUtil.broadworksAnywhereDeleteVIPList(CallMgntPresenceMgntPrivateCallListActivity.this, dm.getlastUseSimRingNumber());
						if(deleteStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
							return UPDATE_WHITELIST_FAIL;
						}
						else if(deleteStatus.equals(AbstractConstants.XSPStatusEnum.E401)){
							return XSP_UNAUTHORIZED_FAIL;
						}
						else if(HttpXSPUtil.broadworksAnywhereModifyVIPList(CallMgntPresenceMgntPrivateCallListActivity.this, dm.getlastUseSimRingNumber(), true, modifiedVIPList).equals(AbstractConstants.XSPStatusEnum.FALSE))
						{
							return UPDATE_WHITELIST_FAIL;
						}

						// 2. Enabled Broadworks Anywhere
						if(!Constants.release) Log.d("On-the-go", "Enable Broadworks Anywhere");

						// Broadworks Anywhere simultaneous ring is turned on only when the
						// converted VIP list has entries, and turned off for an empty list.
						boolean broadworksAnywhereOn = modifiedVIPList.size() != 0;


						if(HttpXSPUtil.broadworksAnywhereToggleSimRing(CallMgntPresenceMgntPrivateCallListActivity.this, broadworksAnywhereOn, dm.getlastUseSimRingNumber()).equals(AbstractConstants.XSPStatusEnum.FALSE))
						{
							return UPDATE_WHITELIST_FAIL;
						}
					}
				}

				// Saving happens only after every server step has succeeded, so the stored lists
				// match the server. They use List.toString format with URI-encoded names and "NA"
				// padding, which is what displayStatus parses.
				dm.setVipCallNameWhitelist(nameValidArr.toString());
				dm.setVipCallNumberWhitelist(phoneNumberValidArr.toString());
				if(!Constants.release) Log.d("On-the-go", "Valid Num List" + phoneNumberValidArr.toString());

				// With this flag on, push notification registration is refreshed after the update.
				// An empty token skips the step, while a failed mobile number lookup or a FALSE or
				// E401 registration result fails the task even though the list is already saved.
				if(Constants.debugMultiDevicesLabel)
				{
					String regId = MyInstanceIDListenerService.getToken();
					if(!Constants.release) Log.d("On-the-go", "Register/DeRegister Broadsoft Push Notification");
					// Retrieve mobile from userProfile Before deRegister Broadsoft Push Notification
					if(regId.equals(""))
					{
						if(!Constants.release) Log.d("On-the-go", "regId is empty");
					}
					else
					{
						String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(CallMgntPresenceMgntPrivateCallListActivity.this, dm, "CallMgntPresenceMgntPrivateCallListActivity");
						if(!Constants.release) Log.d("On-the-go", "getMobileNumberResult: "+getMobileNumberResult);

						if(getMobileNumberResult != null && getMobileNumberResult.equals("0"))
						{
							AbstractConstants.XSPStatusEnum notificationStatus = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(CallMgntPresenceMgntPrivateCallListActivity.this, dm, regId, null);
							if(notificationStatus.equals(AbstractConstants.XSPStatusEnum.FALSE))
							{
								return UPDATE_WHITELIST_FAIL;
							}
							else if(notificationStatus.equals(AbstractConstants.XSPStatusEnum.E401))
							{
								return XSP_UNAUTHORIZED_FAIL;
							}
						}
						else
						{
							if(!Constants.release) Log.d("On-the-go", "Get mobile number failed.");
							return UPDATE_WHITELIST_FAIL;
						}
					}
				}

				doReturn = UPDATE_WHITELIST_SUCCESS;

			}
			else
			{
				doReturn = NO_INTERNET_CONNECTION;
			}

			return doReturn;
		}

		@Override
		protected void onPostExecute(Integer integer)
		{
			super.onPostExecute(integer);
			// The progress dialog is dismissed before any result dialog is shown.
			dismissUpdateWhiteListDialog();

			if(integer.equals(NO_INTERNET_CONNECTION))
			{
				if(!Constants.release) Log.d("On-the-go", "NO_INTERNET_CONNECTION");

				// showDialog creates each dialog once through onCreateDialog and reuses it on
				// later calls with the same id.
				CallMgntPresenceMgntPrivateCallListActivity.this.showDialog(NO_INTERNET_CONNECTION);
			}
			else if(integer.equals(INVALID_NUMBER))
			{
				// The invalid-number dialog is built fresh each time because its message names the
				// row.
				showInvalidRowDialog(invalidNumIndex);
			}
			else if(integer.equals(EMPTY_LIST))
			{
				CallMgntPresenceMgntPrivateCallListActivity.this.showDialog(EMPTY_LIST);
			}
			else if(integer.equals(XSP_UNAUTHORIZED_FAIL)){
				showDialog(XSP_UNAUTHORIZED_FAIL);
			}
			else if(integer.equals(UPDATE_WHITELIST_FAIL))
			{
				CallMgntPresenceMgntPrivateCallListActivity.this.showDialog(UPDATE_WHITELIST_FAIL);
			}
			else if(integer.equals(UPDATE_WHITELIST_SUCCESS))
			{
				// On success the rows are reloaded from the saved lists, which packs the valid
				// numbers to the top and hides the "NA" rows.
				displayStatus();
				CallMgntPresenceMgntPrivateCallListActivity.this.showDialog(UPDATE_WHITELIST_SUCCESS);
			}
			else if(integer.equals(ACCOUNT_INVALID_PASSWORD)) {
				CallMgntPresenceMgntPrivateCallListActivity.this.showDialog(ACCOUNT_INVALID_PASSWORD);
			}
			else if(integer.equals(ACCOUNT_INVALID_DEVICE_PIN)) {
				CallMgntPresenceMgntPrivateCallListActivity.this.showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			}


		}

	}
	/**
	 * Updates the SIM ring personal white list with the ten given numbers.
	 */
	private boolean callAPIUpdateWhiteList(List<String> phoneNumberValidArr)
	{
		// Reads the account credentials from dm for the call. The list must hold at least ten
		// entries, which the task guarantees by padding with "NA".
		String pid = dm.getPID();
		String uid = dm.getUID();
		String pwd = dm.getPwd();
		String broadWorkUserId = dm.getBwUsername();
		String devicePIN = dm.getDevicePin();

		CommonXmlResult simRingPersonalModifyWhiteListlt = PlatformAPI.simRingPersonalModifyWhiteListSmartLine(pid, uid, pwd, 
				broadWorkUserId,
				phoneNumberValidArr.get(0),
				phoneNumberValidArr.get(1),
				phoneNumberValidArr.get(2),
				phoneNumberValidArr.get(3),
				phoneNumberValidArr.get(4),
				phoneNumberValidArr.get(5),
				phoneNumberValidArr.get(6),
				phoneNumberValidArr.get(7),
				phoneNumberValidArr.get(8),
				phoneNumberValidArr.get(9),
				devicePIN);
		// Success is result code "0"; a null code or any other value returns false and makes the
		// task fail.
		String updateWhiteListResult = simRingPersonalModifyWhiteListlt.getResultCode();

		if(!Constants.release) Log.d("On-the-go", "UpdateWhiteList Result Code: " + updateWhiteListResult);
		if(updateWhiteListResult != null && updateWhiteListResult.equals("0"))
		{
			if(!Constants.release) Log.d("On-the-go", "UpdateWhiteList return true" + simRingPersonalModifyWhiteListlt.getMessage());
			return true;
		}
		else
		{
			if(!Constants.release) Log.d("On-the-go", "UpdateWhiteList return false: " + simRingPersonalModifyWhiteListlt.getMessage());
			return false;
		}
	}

	/**
	 * Deletes the SIM ring personal criteria (white list).
	 */
	private boolean callAPIDeleteWhiteList()
	{
		// Used when the list is empty: it removes the server criteria rather than writing ten "NA"
		// entries.
		String pid = dm.getPID();
		String uid = dm.getUID();
		String pwd = dm.getPwd();
		String broadWorkUserId = dm.getBwUsername();
		String devicePIN = dm.getDevicePin();

		CommonXmlResult simRingPersonalDeleteCriteria = PlatformAPI.simRingPersonalDeleteCriteria(pid, uid, pwd, 
				broadWorkUserId,
				devicePIN);
		String deleteWhiteListResult = simRingPersonalDeleteCriteria.getResultCode();

		if(!Constants.release) Log.d("On-the-go", "deleteWhiteListResult Result Code: " + deleteWhiteListResult);
		if(deleteWhiteListResult != null && deleteWhiteListResult.equals("0"))
		{
			if(!Constants.release) Log.d("On-the-go", "deleteWhiteListResult return true" + simRingPersonalDeleteCriteria.getMessage());
			return true;
		}
		else
		{
			if(!Constants.release) Log.d("On-the-go", "deleteWhiteListResult return false: " + simRingPersonalDeleteCriteria.getMessage());
			return false;
		}
	}
	/**
	 * Activates or deactivates the SIM ring personal criteria.
	 */
	private boolean callAPISimRingPersonalModifyCriteria(boolean onOff)
	{
		String pid = dm.getPID();
		String uid = dm.getUID();
		String pwd = dm.getPwd();
		String broadWorkUserId = dm.getBwUsername();
		// true maps to "active" and false to "disactive", which is sent as the criteria type.
		String simringType = onOff ? "active" : "disactive";
		String devicePIN = dm.getDevicePin();

		CommonXmlResult simRingPersonalModifyCriteria = PlatformAPI.simRingPersonalModifyCriteriaSmartLine(pid, uid, pwd, 
				broadWorkUserId,
				simringType,
				devicePIN);
		String simRingModeResult = simRingPersonalModifyCriteria.getResultCode();

		if(!Constants.release) Log.d("On-the-go", "simRingPersonalModifyCriteriaResult Result Code: " + simRingModeResult);
		if(simRingModeResult != null && simRingModeResult.equals("0"))
		{
			if(!Constants.release) Log.d("On-the-go", "simRingPersonalModifyCriteriaResult return true: " + simRingPersonalModifyCriteria.getMessage());
			return true;
		}
		else
		{
			if(!Constants.release) Log.d("On-the-go", "simRingPersonalModifyCriteriaResult return false: " + simRingPersonalModifyCriteria.getMessage());
			return false;
		}
	}



	/**
	 * 	Show this dialog when there are invalid number.
	 * 	This dialog will locate to the input box.
	 * 
	 * @param index : the row of number edittext of invalid number
	 */
	final private void showInvalidRowDialog(final int index)
	{
		// The row shown to the user is one-based, e.g. index 2 appears as row 3.
		String message = String.format(getString(R.string.call_mgnt_presence_mgnt_private_whitelist_invalid_number)
				, String.valueOf(index+1));
		AlertDialog.Builder dialog = new AlertDialog.Builder(CallMgntPresenceMgntPrivateCallListActivity.this);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.common_ok, new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
				// Moves focus to the offending row so the user can correct it.
				phoneNumEditTextArr.get(index).requestFocus();
			}
		});

		AlertDialog timeNotValidDialog = dialog.create();
		timeNotValidDialog.show();
		// Reset so that a later run starts with no invalid row recorded.
		invalidNumIndex = -1;
	}

	/**
	 * close the opening software keyboard
	 */
	private void closeSoftKeyboard(EditText v)
	{
		// Hides the keyboard attached to the window that holds the given field.
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * deal with the return data from the contact number selection
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(!Constants.release) Log.d("On-the-go", "onActivityResult in VIP Call - requestCode=" + requestCode + " resultCode:" + resultCode);
		// This path writes the returned number into the row named by the extra and does not start
		// an upload.
		if(requestCode == PRES_MGNT_ALERT_INTENT && resultCode == RESULT_OK) // selection complete
		{
			String result_data_str = null;
			String result_row_str = null;

			if(data == null)
			{
				return;
			}

			result_data_str = data.getStringExtra("CONTACT_RESULT_NUMBER");
			result_row_str = data.getStringExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE");

			if(!Constants.release) Log.d("On-the-go", "result data String = " + result_data_str);
			if(!Constants.release) Log.d("On-the-go", "result row String = " + result_row_str);

			// The row extra must parse to a row number from 0 to 9; Integer.parseInt throws on a
			// missing or non-numeric value.
			phoneNumEditTextArr.get(Integer.parseInt(result_row_str)).setText(result_data_str);


		}
		else if(requestCode == 3001 && resultCode == -1) {
			if (data == null) {
				return;
			}
			Uri contactUri = data.getData();
			// The picker returns a phone data row, so the number and display name columns can be
			// read directly from it.
			Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
			// Retrieve data only for the first row. You'll have to do cursor.moveToNext
			// to retrieve data from all rows.
			if(cursor.moveToFirst()) {
				String noSpace = "";
				int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				// Spaces are removed here; dashes are removed later during validation.
				String phoneNum = cursor.getString(phoneIndex).replace(" ", noSpace);

				// Uses the same first-empty-row fill as manual entry, followed by an upload of all
				// rows.
				for(int i = 0; i < phoneNumEditTextArr.size();i++ ){
					if(phoneNumEditTextArr.get(i).getText().toString().equals("")){
						phoneNumEditTextArr.get(i).setText(phoneNum);
						nameTextArr.get(i).setText(contactName);
						i = phoneNumEditTextArr.size();
					}
				}
				new UpdateSIMRingWhiteListAsyncTask().execute();
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}

	}

	/**
	 * Show different dialog base on the response
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Dialogs returned here are cached per id by Activity.showDialog, so their messages must
		// not depend on per-call data.
		Dialog dialog = null;

		switch(id)
		{
			case XSP_UNAUTHORIZED_FAIL:  //401 unauthorized
				// For an unauthorized result, HttpStatusCodeHandler shows the shared alert and no
				// dialog is returned.
				if (!Constants.release)
					Log.d("On-the-go", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
				HttpStatusCodeHandler httpStatusCodeHandler = new HttpStatusCodeHandler(this);
				httpStatusCodeHandler.showUnauthorizedAlert();
				break;
			case NO_INTERNET_CONNECTION:
				dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.call_mgnt_presence_mgnt_private_whitelist_no_internet)
						.setPositiveButton(R.string.common_ok,null).create();
				break;

			case EMPTY_LIST:
				dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.call_mgnt_presence_mgnt_private_whitelist_empty_list)
						.setCancelable(false)
						.setPositiveButton(R.string.common_ok,null).create();
				break;

			case UPDATE_WHITELIST_FAIL:
				dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.call_mgnt_presence_mgnt_private_whitelist_fail)
						.setCancelable(false)
						.setPositiveButton(R.string.common_ok,null).create();
				break;
			case UPDATE_WHITELIST_SUCCESS:
				dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.call_mgnt_presence_mgnt_private_whitelist_success)
						.setCancelable(false)
						.setPositiveButton(R.string.common_ok,null).create();

				break;

			case ACCOUNT_INVALID_PASSWORD:
				dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.account_auth_fail_pwd)
						.setPositiveButton(R.string.common_ok,null).create();
				break;

			case ACCOUNT_INVALID_DEVICE_PIN:
				dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.account_auth_fail_dpin)
						.setPositiveButton(R.string.common_ok,null).create();
				break;





		}

		return dialog;
	}



	@Override
	public void finish()
	{
		super.finish();
		// The slide animation applies on every finish, including the cancel button.
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
