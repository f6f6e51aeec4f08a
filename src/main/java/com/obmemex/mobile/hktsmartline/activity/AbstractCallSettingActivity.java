/*
 * Builds a call settings screen whose toggles read and write values stored in DataManipulate. The
 * toggles cover private call, answer confirmation, a traveler app option and an FMI gateway.
 * onCreate reads the stored flags to decide which rows are shown and which checkbox image each row
 * draws, then attaches click listeners. Private call and the traveler option are changed directly
 * on the UI thread. Answer confirmation and FMI gateway changes each run through an AsyncTask:
 * onPreExecute shows a progress dialog, doInBackground makes the server calls and returns an int
 * result code, and onPostExecute dismisses the dialog and updates the checkbox and stored flag
 * only for success codes. These int constants are the single channel between the background work
 * and the UI handlers.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.GetFMIGatewayRequest;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import org.linphone.NetworkManager;

/**
 * Subclasses can override setContentViewWrapper to supply another layout. Whatever layout is set
 * must hold every view id that onCreate looks up, or the casts and calls on the found views will
 * fail.
 */
public class AbstractCallSettingActivity extends CustomActivity
{
	private LinearLayout privateCallLayout;
	private ImageView privateCallImg;
	private LinearLayout answerConfLayout;
	private ImageView answerConfImg;
	private LinearLayout callMethodLayout;
	private LinearLayout openbizTraveler;
	private LinearLayout fmiGateWay;
	private ImageView openbizTravelerCheckBox;
	private ImageView fmiGateWayCheckBox;
	private TextView answerConfText;
	
	/**
	 * Created in onCreate and shared by every listener and by both AsyncTasks, which read and
	 * write it from their background threads as well as from onPostExecute. It is null until
	 * onCreate runs.
	 */
	DataManipulate dataManipulate = null;
	
	/**
	 * Each field holds null whenever no progress dialog is being tracked. The matching dismiss
	 * helper nulls the field again, so the next show builds a fresh dialog.
	 */
	private ProgressDialog mUpdateSIMRingSettingDialog;
	private ProgressDialog fmiGateWayDialog;
	
	//Progress Dialog ErrorID
	private final int NO_INTERNET_CONNECTION = 2001;
	/**
	 * These result codes travel through one Integer result in both AsyncTasks and are matched in
	 * onPostExecute, so every value must stay distinct from all the others declared here.
	 */
	private final int SET_ANSWER_CONF_FAIL = 2006;
	private final int SET_ANSWER_CONF_UNAUTHORIZED_FAIL = 4000;
	private final int SET_ANSWER_CONF_SUCCESS = 2007;
	private final int SET_ANSWER_CONF_ON_SUCCESS = 2008;
	private final int SET_ANSWER_CONF_OFF_SUCCESS = 2009;
	private final int ACCOUNT_INVALID_DEVICE_PIN = 2011;
	private final int ACCOUNT_INVALID_PASSWORD = 2012;
	private final int ACCOUNT_SUSPENDED = 2013;	
	private final int ACCOUNT_TOS = 2014;
	private final int ACCOUNT_TERMINATED = 2015;
	
	private final int FMI_API_CALL_FAIL = 4001;
	private final int FMI_API_CALL_SUCCESS = 4002;
	
	/**
	 * Request code for starting CallMethodSettingActivity; onActivityResult matches on it to reset
	 * the traveler checkbox image.
	 */
	private final int SET_BIZTRAVELER_UNCHECK = 3000;
	/**
	 * Compared with the stored feature group in onCreate. When it matches and the simultaneous
	 * ring status is 1, the answer confirmation row is locked.
	 */
	public final String FGNAME_OUT_OF_TOWN = "3";
	
	/**
	 * Called from onCreate before any findViewById, so an override must set its content view here
	 * rather than later.
	 */
	protected void setContentViewWrapper()  {
		setContentView(R.layout.call_setting);		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWrapper();
		if (!Constants.release)
			Log.d("On-the-go", "CallSettingActivity onCreate");
		
		// Must exist before any stored flag is read below, since every branch of onCreate depends
		// on it.
		dataManipulate = new DataManipulate(this);
		
		//Private Call
		privateCallLayout = (LinearLayout)findViewById(R.id.setting_private_call_group);
		privateCallImg = (ImageView)findViewById(R.id.setting_private_call);
		//Answer Confirmation
		answerConfImg = (ImageView)findViewById(R.id.setting_answer_conf);
		answerConfLayout = (LinearLayout)findViewById(R.id.setting_answer_conf_group);
		answerConfText = (TextView)findViewById(R.id.setting_answer_conf_text);
		
		callMethodLayout = (LinearLayout)findViewById(R.id.call_setting_call_method);
		
		openbizTraveler = (LinearLayout)findViewById(R.id.setting_open_biz_traveler_group);
		fmiGateWay = (LinearLayout)findViewById(R.id.setting_mobile_fmi_group);
		
		
		// An account offer of 1 hides the answer confirmation row, but the checkbox image and
		// listener logic below still run against the hidden views.
		int accountOffer = CallMgntPresenceMgntActivity.getAccountOffer(this);
		if (!Constants.release)
			Log.d("On-the-go", "Account Offer: " + accountOffer);
		if (accountOffer == 1) {
			answerConfLayout.setVisibility(View.GONE);
		}
		
		// The stored flag is a string, and any letter case of TRUE counts as on. Every other
		// value, including an empty string, draws the unchecked box.
		if(dataManipulate.getAnswerConfirmationRequired().equalsIgnoreCase("TRUE")){
			answerConfImg.setImageResource(R.drawable.white_checkbox_select);
		}else{
			answerConfImg.setImageResource(R.drawable.white_checkbox);
		}
		
		// The private call row is hidden unless call-through or softphone is exactly the string
		// TRUE. Unlike the answer confirmation check above, these comparisons are case-sensitive.
		if(!dataManipulate.getAllowCallThrough().equals("TRUE") 
				&& !dataManipulate.getSoftphone().equals("TRUE")){
				privateCallLayout.setVisibility(View.GONE);
		}
		
		// Only the exact string YES draws the checked image; the stored value is not changed here.
		if (dataManipulate.getPrivateCall().equals("YES")) {	//Private Call
			privateCallImg.setImageResource(R.drawable.white_checkbox_select);
		}
		else {
			privateCallImg.setImageResource(R.drawable.white_checkbox);
		}
		
		//Private call always ON for business login IDs
		if (dataManipulate.getLoginID().contains("business.telecom.example")) {
			if (!Constants.release)
				Log.d("On-the-go", "Private Call is always ON");
			// For these login IDs the stored setting is rewritten to YES each time the screen
			// opens, and the image is shown disabled so taps do not toggle it.
			privateCallImg.setImageResource(R.drawable.white_checkbox_select_disabled);
			dataManipulate.setPrivateCall("YES");
			privateCallImg.setEnabled(false);							//disabled and unclickable for private call
			privateCallImg.setClickable(false);
		}
		
		//Metaswitch platform check no longer changes the behaviour
		"metaswitch".equals(dataManipulate.getPlatform());
		
		// With simultaneous ring status 1 and the out-of-town feature group, the row is greyed out
		// and its checkbox hidden. No listeners are attached in that case, so answer confirmation
		// cannot be changed from this screen.
		if (dataManipulate.getSimultaneousRingStatus() == 1 && dataManipulate.getFeatureGroup().equalsIgnoreCase(FGNAME_OUT_OF_TOWN)) {
			answerConfLayout.setClickable(false);
			answerConfImg.setVisibility(View.INVISIBLE);
			answerConfText.setTextColor(Color.DKGRAY);
		} else {
			// A tap only opens a confirmation dialog. The stored flag and the image change later,
			// in ToggleAnswerConfirmAsyncTask.onPostExecute, and only when the server update
			// succeeds.
			answerConfImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dataManipulate.getAnswerConfirmationRequired().equalsIgnoreCase("TRUE")){
						if (!Constants.release)
							Log.d("On-the-go", "Answer Confirmation FALSE");
						showDisableAnswerConfirmationConfirmDlg();
					}else{
						if (!Constants.release)
							Log.d("On-the-go", "Answer Confirmation TRUE");
						if (!Constants.release)
							Log.d("On-the-go", "Answer Confirmation Confirm?");
						showEnableAnswerConfirmationConfirmDlg();
					}
				}
			});
			
			// A tap on the row outside the checkbox opens OfficeCallIndicatorActivity instead of
			// toggling the setting.
			answerConfLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AbstractCallSettingActivity.this, OfficeCallIndicatorActivity.class);
					startActivity(intent);
				}
			});
		}
		
		//Mobile User check biz traveller status
		openbizTravelerCheckBox = (ImageView) findViewById(R.id.setting_open_biz_traveler_imageview);
		// The traveler option is offered only when both the comm-save role and softphone flags are
		// TRUE in any letter case. Otherwise the whole row is hidden and no listener is attached.
		if (dataManipulate.getHaveCommSaveRole().equalsIgnoreCase("TRUE")
				&& dataManipulate.getSoftphone().equalsIgnoreCase("TRUE")) {
			if (dataManipulate.getOpenBizTravelerApp()) {
				openbizTravelerCheckBox.setImageResource(R.drawable.white_checkbox_select);
			}
			else {
				openbizTravelerCheckBox.setImageResource(R.drawable.white_checkbox);
			}
			
			// Both turning on and turning off are refused with a message while the presence mode
			// is MODE_FOREIGN. Turning on is also refused while the call method is
			// CALL_METHOD_BASIC. The stored flag changes only when neither refusal applies.
			openbizTravelerCheckBox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (dataManipulate.getOpenBizTravelerApp()) {
						//If turn off Biz Traveler, check whether user is Out of Town Preference.
						if (dataManipulate.getSelectedPresMgntMode().equals("MODE_FOREIGN")) {
							new AlertDialog.Builder(AbstractCallSettingActivity.this)
								.setMessage(R.string.setting_open_biz_traveler_turn_off_at_out_of_town)
								.setPositiveButton(R.string.common_ok, null)
								.create().show();
						} else {
							dataManipulate.setOpenBizTravelerApp(false);
						}
					}
					else {
						//If turn on Biz Traveler, check whether user is Out of Town Preference.
						if (dataManipulate.getSelectedPresMgntMode().equals("MODE_FOREIGN")) {
							new AlertDialog.Builder(AbstractCallSettingActivity.this)
								.setMessage(R.string.setting_open_biz_traveler_turn_on_at_out_of_town)
								.setPositiveButton(R.string.common_ok, null)
								.create().show();
						} else {
							if (dataManipulate.getCallMethodSelected().equals("CALL_METHOD_BASIC")) {
								new AlertDialog.Builder(AbstractCallSettingActivity.this)
									.setMessage(R.string.setting_open_biz_traveler_in_basic_mode)
									.setPositiveButton(R.string.common_ok, null)
									.create().show();
							} else {
								dataManipulate.setOpenBizTravelerApp(true);
								// After enabling, a SIP connection that is up or in the middle of
								// connecting is unregistered through
								// OneCommSimultaneousActivity.doSipUnreg.
								if (MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) {
									if (!Constants.release)
										Log.d("On-the-go", "doSipUnreg");
									OneCommSimultaneousActivity.doSipUnreg(AbstractCallSettingActivity.this);
								}
							}
						}
					}
					
					// The image is redrawn from the stored flag rather than from the branch taken,
					// so a refused tap leaves the checkbox looking exactly as before.
					if (dataManipulate.getOpenBizTravelerApp()) {
						openbizTravelerCheckBox.setImageResource(R.drawable.white_checkbox_select);
					}
					else {
						openbizTravelerCheckBox.setImageResource(R.drawable.white_checkbox);
					}
					
					return;
				}
			});
		}
		else {
			openbizTraveler.setVisibility(View.GONE);
		}
		
		//FMI gateway
		if (dataManipulate.getIsOneCommUser().equals("TRUE")) {
			fmiGateWay.setVisibility(View.VISIBLE);
			
			fmiGateWayCheckBox = (ImageView) findViewById(R.id.setting_mobile_fmi_imageview);
			if (dataManipulate.getAllowFmiGateWay()) {
				fmiGateWayCheckBox.setImageResource(R.drawable.white_checkbox_select);
			}
			else {
				fmiGateWayCheckBox.setImageResource(R.drawable.white_checkbox);
			}
			
			fmiGateWayCheckBox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Every tap starts a new task. The task's progress dialog cannot be cancelled
					// and covers the screen while it is showing.
					new fmiGateWayAsyncTask().execute();
				}
			});
		} else {
			fmiGateWay.setVisibility(View.GONE);
		}
		
		// Turning private call off takes effect at once. Turning it on waits for the Yes button in
		// showPrivateCallConfirmDlg.
		privateCallImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dataManipulate.getPrivateCall().equals("YES")){//Private Call
					privateCallImg.setImageResource(R.drawable.white_checkbox);
					dataManipulate.setPrivateCall("NO");
					if (!Constants.release)
						Log.d("On-the-go", "Private Call OFF");
				}else{
					if (!Constants.release)
						Log.d("On-the-go", "Private Call Confirm?");
					showPrivateCallConfirmDlg();
				}
			}
		});
		
		// Started for a result, so that onActivityResult can clear the traveler checkbox image
		// when the call method screen returns RESULT_OK.
		callMethodLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AbstractCallSettingActivity.this, CallMethodSettingActivity.class);
				startActivityForResult(intent, SET_BIZTRAVELER_UNCHECK);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SET_BIZTRAVELER_UNCHECK:
			if (resultCode == RESULT_OK) {
				if (!Constants.release) {
					Log.d("On-the-go", "Get intent from call method");
				}
				ImageView openbizTravelerCheckBox = (ImageView) findViewById(R.id.setting_open_biz_traveler_imageview);
				openbizTravelerCheckBox.setImageResource(R.drawable.white_checkbox);
			}
			break;
		}
	}
	
	/**
	 * A dialog is built only for NO_INTERNET_CONNECTION and FMI_API_CALL_FAIL. Any other code
	 * leaves the dialog null, so nothing is shown.
	 */
	public void showAlertDialog(int error_code) {
        Dialog dialog = null;
        switch (error_code) {
            case NO_INTERNET_CONNECTION:            
                dialog = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
                .setMessage(R.string.common_no_data_connection)
                .setPositiveButton(R.string.common_ok, null)
                .create();
                break;
                
            case FMI_API_CALL_FAIL:
            	dialog = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
                .setMessage(R.string.fmi_error_message)
                .setPositiveButton(R.string.common_ok, null)
                .create();
            	break;

        }
        if (dialog != null) {
            dialog.show();
        }
    }
	
	/**
	 * The dialog is not cancelable, so the user must choose Yes or No. Only Yes stores YES and
	 * draws the checked image; No leaves both unchanged.
	 */
	public void showPrivateCallConfirmDlg(){
		new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
		.setMessage(R.string.setting_private_call_confirm_msg)
		.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!Constants.release)
					Log.d("On-the-go", "Private Call ON");
				privateCallImg.setImageResource(R.drawable.white_checkbox_select);
				dataManipulate.setPrivateCall("YES");
			}
		})		
		.setNegativeButton(R.string.common_no, null)
		.setCancelable(false)
		.show();
	}
	
	public void showEnableForceTunnelConfirmDlg(){
		new AlertDialog.Builder(AbstractCallSettingActivity.this)
		.setMessage(R.string.setting_force_tunnel_enable_prompt)
		.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.setNegativeButton(R.string.common_no, null)
		.show();
	}
	
	public void showCancelForceTunnelConfirmDlg(){
		new AlertDialog.Builder(AbstractCallSettingActivity.this)
		.setMessage(R.string.setting_force_tunnel_cancel_prompt)
		.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.setNegativeButton(R.string.common_no, null)
		.show();
	}

	/**
	 * Yes starts ToggleAnswerConfirmAsyncTask with TRUE. The image and stored flag are not changed
	 * here but in the task's onPostExecute.
	 */
	public void showEnableAnswerConfirmationConfirmDlg(){
		new AlertDialog.Builder(AbstractCallSettingActivity.this)
		.setMessage(R.string.setting_answer_conf_required_enable_prompt)
		.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!Constants.release)
					Log.d("On-the-go", "Answer Confirmation ON");
				new ToggleAnswerConfirmAsyncTask().execute("TRUE");
			}
		})
		.setNegativeButton(R.string.common_no, null)
		.show();
	}
	
	/**
	 * Yes starts ToggleAnswerConfirmAsyncTask with FALSE. As with enabling, the stored flag only
	 * changes if the task returns SET_ANSWER_CONF_OFF_SUCCESS.
	 */
	public void showDisableAnswerConfirmationConfirmDlg(){
		new AlertDialog.Builder(AbstractCallSettingActivity.this)
		.setMessage(R.string.setting_answer_conf_required_disable_prompt)
		.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!Constants.release)
					Log.d("On-the-go", "Answer Confirmation OFF");
				new ToggleAnswerConfirmAsyncTask().execute("FALSE");
			}
		})
		.setNegativeButton(R.string.common_no, null)
		.show();
	}
	/**
	 * 	ProgressDialog for enable answer confirmation 
	 * 
	 */
	private void showUpdateSIMRingSettingDialog() {
        // Show progress dialog and ensure there is only one progress dialog
        // displayed.
        if (mUpdateSIMRingSettingDialog == null
                || (mUpdateSIMRingSettingDialog != null && !mUpdateSIMRingSettingDialog.isShowing()))
        	mUpdateSIMRingSettingDialog = ProgressDialog.show(this, getString(R.string.setting_answer_conf_required)
        			, getString(R.string.setting_answer_conf_required_loading));
    }
    
    /**
     * A dialog that is not showing is left in the field. A showing one is dismissed and the field
     * nulled, so the next show call creates a new dialog.
     */
    private void dismissUpdateSIMRingSettingDialog() {
        if (mUpdateSIMRingSettingDialog != null
                && mUpdateSIMRingSettingDialog.isShowing()) {
        	mUpdateSIMRingSettingDialog.dismiss();
        	mUpdateSIMRingSettingDialog = null;
        }
    }
    
    private void showFmiGateWayDialog() {
        // Show progress dialog and ensure there is only one progress dialog
        // displayed.
        if (fmiGateWayDialog == null
                || (fmiGateWayDialog != null && !fmiGateWayDialog.isShowing())) {
        	// A new, non-cancelable dialog is built only when none is showing. A second task
        	// started while one is visible reuses that visible dialog instead of stacking another.
        	fmiGateWayDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
        	fmiGateWayDialog.setProgressStyle(3);
        	fmiGateWayDialog.setMessage(getString(R.string.setting_answer_conf_required_loading));
        	fmiGateWayDialog.setTitle(getString(R.string.setting_fmi_gate_way_required));
        	fmiGateWayDialog.setCancelable(false);
        	fmiGateWayDialog.show();
        }
    }
    
    private void dismissFmiGateWayDialog() {
        if (fmiGateWayDialog != null
                && fmiGateWayDialog.isShowing()) {
        	fmiGateWayDialog.dismiss();
        	fmiGateWayDialog = null;
        }
    }
    
    /**
     * Takes one String parameter, TRUE or FALSE, and returns one of the result codes declared
     * above. onPostExecute runs on the UI thread and is the only place the image and stored flag
     * change.
     */
    private class ToggleAnswerConfirmAsyncTask extends AsyncTask<Object, Void, Integer>{
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showUpdateSIMRingSettingDialog();
		}
		
		@Override
		protected Integer doInBackground(Object... params) {
			if (!Constants.release)
				Log.d("On-the-go", "Check Connection");
			
			
			// Without a data connection no server call is made and NO_INTERNET_CONNECTION is
			// returned straight away.
			if(AppUtil.hasDataConnection(AbstractCallSettingActivity.this)){
				
				boolean recording = dataManipulate.getRecording().equals("TRUE");
				
				String answerConfirmationRequired = (String)params[0];
				int reEnableSimRingResult = SET_ANSWER_CONF_FAIL;
				
				//BroadworkAnywhere Login
				if (recording || dataManipulate.getBroadworkAnywhere().equalsIgnoreCase("TRUE")){
					String simultaneousRingNumber = HttpXSPUtil.broadworksAnywhereGetDN(AbstractCallSettingActivity.this);
					// A null number means failure. The exact string E401, in any letter case, maps
					// to SET_ANSWER_CONF_UNAUTHORIZED_FAIL, which onPostExecute shows as an
					// unauthorized alert.
					if(simultaneousRingNumber == null){
						return SET_ANSWER_CONF_FAIL;
					}else if(simultaneousRingNumber.equalsIgnoreCase("E401")){
						//Encoded password is incorrect
						return SET_ANSWER_CONF_UNAUTHORIZED_FAIL;
					}
					// The fetched number is stored before the toggle call, so it stays saved even
					// if the toggle then fails.
					dataManipulate.setLastUseSimRingNumber(simultaneousRingNumber);
					boolean answerConfirmBoolean = answerConfirmationRequired.equalsIgnoreCase("TRUE");
					
					// Only XSPStatusEnum.FALSE counts as failure. Any other status returns the ON
					// or OFF success code that matches the requested value, e.g. a request of TRUE
					// gives SET_ANSWER_CONF_ON_SUCCESS.
					if(HttpXSPUtil.broadworksAnywhereToggleAnswerConfirmationRequired(AbstractCallSettingActivity.this, answerConfirmBoolean)
							.equals(AbstractConstants.XSPStatusEnum.FALSE)){
						reEnableSimRingResult = SET_ANSWER_CONF_FAIL;
					}else{
						reEnableSimRingResult = answerConfirmBoolean ? SET_ANSWER_CONF_ON_SUCCESS : SET_ANSWER_CONF_OFF_SUCCESS;
					}
				}else{
					reEnableSimRingResult = reEnableSimRing(answerConfirmationRequired);
				}
				
				return reEnableSimRingResult;
			}
			else {
				return NO_INTERNET_CONNECTION;
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            
            // The dialog is dismissed before any result is handled, so it closes on every outcome,
            // failures included.
            dismissUpdateSIMRingSettingDialog();
            
            if (result.equals(NO_INTERNET_CONNECTION)) {
                if (!Constants.release) {
					Log.d("On-the-go", "NO_INTERNET_CONNECTION");
				}
                showDialog(NO_INTERNET_CONNECTION);
            } else if (result.equals(SET_ANSWER_CONF_UNAUTHORIZED_FAIL)) {
				if (!Constants.release) {
					Log.d("On-the-go", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
				}
				new HttpStatusCodeHandler(AbstractCallSettingActivity.this).showUnauthorizedAlert();
			}
			else if (result.equals(SET_ANSWER_CONF_FAIL)) {
                showDialog(SET_ANSWER_CONF_FAIL);
            } 
			else if (result.equals(SET_ANSWER_CONF_SUCCESS)) {
                showDialog(SET_ANSWER_CONF_SUCCESS);
            } 
			else if (result.equals(SET_ANSWER_CONF_ON_SUCCESS)) {
				// Only the ON and OFF success codes update both the image and the stored flag.
				// SET_ANSWER_CONF_SUCCESS itself changes neither.
				answerConfImg.setImageResource(R.drawable.white_checkbox_select);
				dataManipulate.setAnswerConfirmationRequired("TRUE");
				showDialog(SET_ANSWER_CONF_SUCCESS);
			}
			else if (result.equals(SET_ANSWER_CONF_OFF_SUCCESS)) {
				answerConfImg.setImageResource(R.drawable.white_checkbox);
				dataManipulate.setAnswerConfirmationRequired("FALSE");
				showDialog(SET_ANSWER_CONF_SUCCESS);
			}
            else if (result==ACCOUNT_INVALID_PASSWORD) {
                showDialog(ACCOUNT_INVALID_PASSWORD);
            }
            else if (result==ACCOUNT_INVALID_DEVICE_PIN) {
                showDialog(ACCOUNT_INVALID_DEVICE_PIN);
            }
        }
	}
    
    /**
     * 	This is to re enable sim ring (Answer Confirmation)
     * 	@param answerConfirmationRequired - required answer confirmation
     * 	@return result after enable sim ring
     */
    public int reEnableSimRing(String answerConfirmationRequired){
    	// Called from doInBackground. It starts as a failure and overwrites the result only on
    	// paths that reach the server update or skip it.
    	int reEnableSimRingResult = SET_ANSWER_CONF_FAIL;
    	if (!Constants.release)
			Log.d("On-the-go", "reEnableSimRing - Check Account Status");
		UserProfile response =  PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5
				(this, dataManipulate.getPID(), dataManipulate.getUID(), dataManipulate.getPwd(),
						dataManipulate.getDevicePin());
		
		// The profile counts as retrieved only when the result code is exactly 0. The returned
		// feature group is stored first and then read back from storage.
		if (response != null && "0".equals(response.getResultCode())) {
			if (!Constants.release)
				Log.d("On-the-go", "reEnableSimRing - Retrieve profile Succeed");
			//Save FeatureGroup in Data Manipulate
			dataManipulate.setFeatureGroup(response.getFeatureGroup());
			
			String fgname = dataManipulate.getFeatureGroup();
			
			if (!Constants.release)
				Log.d("On-the-go", "reEnableSimRing - FGNAME: " + fgname);
			// A null or empty feature group fails before any presence mode is stored.
			if (fgname == null || fgname.equals("")) {
				return SET_ANSWER_CONF_FAIL;
			}
			else {
				// Feature group maps to presence mode: 1 to EVERYWHERE, 2 to MEETING, 3 to
				// FOREIGN, 4 to PRIVATE, and NA or 0 to NONE; any other value fails. For example,
				// 3 stores MODE_FOREIGN, skips the server update below and returns the success
				// code for the request.
				if (fgname.equals("1")) {					
					if (!Constants.release)
						Log.d("On-the-go", "reEnableSimRing - FGNAME: FGNAME_REACH_ME_EVERYWHERE");
					dataManipulate.setSelectedPresMgntMode("MODE_EVERYWHERE");
				}
				else if (fgname.equals("2")) {
					if (!Constants.release)
						Log.d("On-the-go", "reEnableSimRing - FGNAME: FGNAME_IN_A_MEETING");
					dataManipulate.setSelectedPresMgntMode("MODE_MEETING");
				}
				else if (fgname.equals("3")) {
					if (!Constants.release)
						Log.d("On-the-go", "reEnableSimRing - FGNAME: FGNAME_OUT_OF_TOWN");
					dataManipulate.setSelectedPresMgntMode("MODE_FOREIGN");
				}
				else if (fgname.equals("4")) {
					if (!Constants.release)
						Log.d("On-the-go", "reEnableSimRing - FGNAME: FGNAME_PRIVATE_LIFE");
					dataManipulate.setSelectedPresMgntMode("MODE_PRIVATE");
				}
				else if (fgname.equals("NA") || fgname.equals("0")) {
					if (!Constants.release)
						Log.d("On-the-go", "reEnableSimRing - FGNAME: FGNAME_NONE");
					dataManipulate.setSelectedPresMgntMode("MODE_NONE");
				}
				else
					return SET_ANSWER_CONF_FAIL;
				
			String presenceMode = dataManipulate.getSelectedPresMgntMode();
			// Only the EVERYWHERE and PRIVATE modes push a simultaneous ring update to the server.
			// The other modes just report success for the requested value.
			if (presenceMode.equals("MODE_EVERYWHERE") ||
					presenceMode.equals("MODE_PRIVATE")) {
				// With no last-used number there is nothing to update, so the requested value is
				// reported as success without any server call.
				if (dataManipulate.getlastUseSimRingNumber().equals("")) {
					return answerConfirmationRequired.equalsIgnoreCase("TRUE") ? SET_ANSWER_CONF_ON_SUCCESS : SET_ANSWER_CONF_OFF_SUCCESS;
				}
				
				String simultaneousRingNumber = dataManipulate.getlastUseSimRingNumber();
				
				// A stored status of 0 becomes true here. That boolean is what setupHttpSimRingXML
				// receives.
				boolean simultaneousRingStatus = dataManipulate.getSimultaneousRingStatus() == 0;
						
				// Reset Simultaneous Ring (Answer Confirmation) with the required setting
				String action = "/com.broadsoft.xsi-actions/v2.0/user/" + dataManipulate.getXSIUserName() + "/services/SimultaneousRingPersonal";
				String userEncodedCredential = dataManipulate.getEncodedAuthXSP();
				// Lowercased so the XML carries true or false. The success check below ignores
				// case, so it still matches a request of TRUE.
				String answerConfirmationRequiredParam = answerConfirmationRequired.toLowerCase();
				
				String xml = OneCommSimultaneousActivity.setupHttpSimRingXML(simultaneousRingStatus, simultaneousRingNumber, answerConfirmationRequiredParam, dataManipulate);
				
				HttpXSPUtil setSimultaneousRingPersonalUtil = new HttpXSPUtil(Constants.XSP_HOST, action, userEncodedCredential, xml);
		        // A runPut result of 1104 is treated as failure and 1105 as unauthorized. Every
		        // other value counts as success.
		        int result = setSimultaneousRingPersonalUtil.runPut(this);
				
				if (result == 1104){
		            reEnableSimRingResult = SET_ANSWER_CONF_FAIL;
		        }
				else if (result == 1105){
		            return SET_ANSWER_CONF_UNAUTHORIZED_FAIL;
		        }
				else{
					// Set Answer Confirmation to what the user requires
					reEnableSimRingResult = answerConfirmationRequiredParam.equalsIgnoreCase("TRUE") ? SET_ANSWER_CONF_ON_SUCCESS : SET_ANSWER_CONF_OFF_SUCCESS;
				}
			}
			else {
				reEnableSimRingResult = answerConfirmationRequired.equalsIgnoreCase("TRUE") ? SET_ANSWER_CONF_ON_SUCCESS : SET_ANSWER_CONF_OFF_SUCCESS;
			}
				
			return reEnableSimRingResult;
			}
		}
		else {
			// When the result code is not 0, code 1008 with a message containing Matched gives
			// ACCOUNT_INVALID_PASSWORD, and 1016 with devicePIN gives ACCOUNT_INVALID_DEVICE_PIN.
			// A null response or any other result gives SET_ANSWER_CONF_FAIL.
			if (response != null && response.getResultCode() != null && response.getResultCode().equals("1008") 
					&& response.getMessage().contains("Matched")) {	// password incorrect
				if (!Constants.release)
					Log.d("On-the-go", "auto retrieve profile fail - 1008 - Password incorrect");
				return ACCOUNT_INVALID_PASSWORD;
			}
			else if (response != null && response.getResultCode() != null && response.getResultCode().equals("1016") 
					&& response.getMessage().contains("devicePIN")) {	// device PIN invalid
				if (!Constants.release)
					Log.d("On-the-go", "auto retrieve profile fail - 1016 - Device Pin Invalid");
				return ACCOUNT_INVALID_DEVICE_PIN;
			}
			else
				return SET_ANSWER_CONF_FAIL;
		}
    }
    
    /**
     * Flips the FMI gateway. If it is allowed now, the existing line port is removed; otherwise
     * the call-through mobile number is added. The stored flag changes only after the server calls
     * report success.
     */
    protected class fmiGateWayAsyncTask extends AsyncTask<Object, Void, Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showFmiGateWayDialog();
		}
		
		@Override
		protected Integer doInBackground(Object... params) {
			// Both values are read once at the start, so the branch taken depends on the flag as
			// it was when the tap happened.
			boolean allowFmiGateWay = dataManipulate.getAllowFmiGateWay();
			String callThruNumber = dataManipulate.getCallThroughMobileNumber();
			
			//remove original mobile one gateway
			if (allowFmiGateWay) {
				// get fmi FMIGateWay list
				String getGatewayResultCode = callAPIgetFMIGatewayRequest(dataManipulate);
				if (!Constants.release) {
					Log.d("On-the-go", "dataManipulate.getFmiLinePort(): " + dataManipulate.getFmiLinePort());
				}
				if ("0".equals(getGatewayResultCode)) {
					// delete original mobile
					if(!dataManipulate.getFmiLinePort().equals("")) {
						String delGatewayResultCode = SetupActivity.callAPIdelFMIGatewayRequest(dataManipulate,dataManipulate.getFmiLinePort());
						if("0".equals(delGatewayResultCode)) {
							dataManipulate.setAllowFmiGateWay(false);
						}
						else {
							return FMI_API_CALL_FAIL;
						}
					}
					else {
						dataManipulate.setAllowFmiGateWay(false);
					}			
					return FMI_API_CALL_SUCCESS;
				}
				else {
					return FMI_API_CALL_FAIL;
				}			
			//add one gateway
			} else {
				// callAPIFMIGateWay works on its own DataManipulate instance, so the flag on the
				// shared instance is set here once it returns true.
				if(callAPIFMIGateWay(callThruNumber)){
					dataManipulate.setAllowFmiGateWay(true);
				} else {
					return FMI_API_CALL_FAIL;
				}
				return FMI_API_CALL_SUCCESS;
			}			
		}
		
		@Override
		protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // After dismissing the dialog, the checkbox image is redrawn from the stored flag, so
            // it shows the state left by the server calls.
            dismissFmiGateWayDialog();
            if (result.equals(NO_INTERNET_CONNECTION)) {
                showAlertDialog(NO_INTERNET_CONNECTION);
            }  
            else if (result.equals(FMI_API_CALL_FAIL)) {
				showAlertDialog(FMI_API_CALL_FAIL);
			} else 	if (result.equals(FMI_API_CALL_SUCCESS)) {
				if (dataManipulate.getAllowFmiGateWay()) {
					fmiGateWayCheckBox.setImageResource(R.drawable.white_checkbox_select);
				} else {
					fmiGateWayCheckBox.setImageResource(R.drawable.white_checkbox);
				}	
				showAlertDialog(FMI_API_CALL_SUCCESS);
			}
        }
    }
    
    /**
	 * call FMIGatewayRequest API to replace the gateway mobile number
	 * 
	 * @param mobileNumber - number value to insert
	 * @return result of add number
	 */
	public boolean callAPIFMIGateWay(String mobileNumber) {
		// A fresh DataManipulate is built, and the line port that callAPIgetFMIGatewayRequest
		// stores is read back from this same instance.
		DataManipulate dm= new DataManipulate(this);
		// get fmi FMIGateWay list
		String getGatewayResultCode = callAPIgetFMIGatewayRequest(dm);		
		String delGatewayResultCode;
		String addGatewayResultCode;
		if (!Constants.release)
			Log.d("On-the-go", "dm.getFmiLinePort(): " + dm.getFmiLinePort());
		// With no existing port, deletion counts as done with code 0 and the number is added
		// directly. With an existing port, it is deleted first and the add is skipped when the
		// delete returned null.
		if (dm.getFmiLinePort()==null || "".equals(dm.getFmiLinePort())) {
			// no original mobile
			delGatewayResultCode = "0";
			
			// add new mobile
			addGatewayResultCode = callAPIaddFMIGatewayRequest(dm, mobileNumber);

		} else {
			// have original mobile
			// delete original mobile
			delGatewayResultCode = callAPIdelFMIGatewayRequest(dm,dm.getFmiLinePort());

			// add new mobile only when the original one was removed
			addGatewayResultCode = delGatewayResultCode == null ? null : callAPIaddFMIGatewayRequest(dm, mobileNumber);
		}		
		
		// The helpers return 0 on success and null otherwise, so a null anywhere means failure.
		// For example, get 0 and delete null leaves add null and returns false; a null from get
		// also returns false even though delete and add still ran.
		if ( getGatewayResultCode == null || delGatewayResultCode == null || addGatewayResultCode == null ) {
			if (!Constants.release)
				Log.d("On-the-go", "FMIGateway result code is null");
			return false;			
		}	
		
		if( "0".equals(getGatewayResultCode) && "0".equals(delGatewayResultCode) && "0".equals(addGatewayResultCode)) {
			if (!Constants.release)
				Log.d("On-the-go", "FMIGateway success");
			return true;			
		} else {
			if (!Constants.release)
				Log.d("On-the-go", "FMIGateway result code is not 0");
			return false;
		}	
	}

    
    /**
	 * call BroadWorks getFMIGatewayRequest API on server, get resultLineport
	 * 
	 * @param dm - data manipulate
	 * @return String - resultCode
	 * 
	 */
	public String callAPIgetFMIGatewayRequest(DataManipulate dm) {
		// Any null or non-0 result code comes back as null, so callers only ever see 0 or null.
		String resultCode = null;
		String message = null;
		GetFMIGatewayRequest response = PlatformAPI.getFMIGatewayRequest(dm.getPID(), dm.getUID(), dm.getPwd(), dm.getBwUsername(), dm.getDevicePin());
		resultCode = response.getResultCode();
		message = response.getMessage();
		
		// The line port is stored whatever the result code is, so this call replaces the stored
		// port even when it reports failure.
		dm.setFmiLinePort(response.getLinePort());

		if (!Constants.release) {
			Logger.d("getFMIGatewayRequest - Result Code: " + resultCode 
					+ "\nMessage:" + message
					+ "\nResult linePort: " + response.getLinePort());
		}
		
		if (resultCode != null && resultCode.equals("0")) {
			return resultCode;
		} else {
			return null;
		}
	}
    
    /**
	 * call BroadWorks addFMIGatewayRequest API on server
	 * 
	 * @param dm
	 *            - data manipulate
	 * @return String - resultCode
	 * 
	 */
	public static String callAPIaddFMIGatewayRequest(DataManipulate dm,String mobileNumber) {
		// Static, so it keeps no state of its own: it takes credentials from the given instance
		// and returns 0 on success, or null otherwise.
		String resultCode = null;
		String message = null;
		
		CommonXmlResult response = PlatformAPI.addFMIGatewayRequest(dm.getPID(), dm.getUID(), dm.getPwd(), dm.getBwUsername(), mobileNumber, dm.getDevicePin());
		resultCode = response.getResultCode();
		message = response.getMessage();
	    
	    if (!Constants.release) {
			Logger.d("addFMIGatewayRequest - Result Code: " + resultCode 
					+ "\nMessage:" + message
					+ "\naddFMIGatewayRequest with mobile number:" + mobileNumber);
		}
		
		if (resultCode != null && resultCode.equals("0")) {
			return resultCode;
		} else {
			return null;
		}
	}
	
	/**
	 * call BroadWorks delFMIGatewayRequest API on server
	 * 
	 * @param dm
	 *            - data manipulate
	 * @return String - resultCode
	 * 
	 */
	public static String callAPIdelFMIGatewayRequest(DataManipulate dm,String mobileNumber) {
		// Callers in this class pass the stored line port as mobileNumber, and that port is the
		// entry removed. Like the add call, it returns 0 on success and null otherwise.
		String resultCode = null;
		String message = null;
		CommonXmlResult response = PlatformAPI.deleteFMIGatewayRequest(dm.getPID(), dm.getUID(), dm.getPwd(), dm.getBwUsername(), mobileNumber, dm.getDevicePin());
		resultCode = response.getResultCode();
	    message = response.getMessage();
	    
	    
	    if (!Constants.release) {
			Logger.d("delFMIGatewayRequest - Result Code: " + resultCode 
					+ "\nMessage:" + message
					+ "\ndelFMIGatewayRequest with mobile number:" + mobileNumber);
		}
		
		if (resultCode != null && resultCode.equals("0")) {
			return resultCode;
		} else {
			return null;
		}
	}
}
