package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obmemex.mobile.hktsmartline.ContactActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;
import java.util.ArrayList;

// Call management presence settings: shows the current presence mode, the call forwarding
// progress and alert dialogs, and parses the VIP whitelist.
public class CallMgntPresenceMgntActivity extends CustomActivity {

	/*
	 * TABLE: CALL MANAGEMENT (Presence Management) ITEM (1/4): Everywhere ITEM
	 * (2/4): In A Meeting ITEM (3/4): In another country ITEM (4/4): Privacy Mode
	 */

	// Presence Management
	/* ITEM (1/4) : Everywhere */
	RelativeLayout llCallMgntEverywhere;
	TextView txtCallMgntEverywhere;
	ImageView imgCallMgntEverywhere;

	/* ITEM (2/4) : Into a meeting */
	RelativeLayout llCallMgntMeeting;
	TextView txtCallMgntMeeting;
	ImageView imgCallMgntMeeting;

	/* ITEM (3/4) : In another country */
	RelativeLayout llCallMgntForeign;
	TextView txtCallMgntForeign;
	ImageView imgCallMgntForeign;

	/* ITEM (4/4) : Privacy Mode */
	RelativeLayout llCallMgntPrivate;
	TextView txtCallMgntPrivate;
	ImageView imgCallMgntPrivate;

	DataManipulate dm;

	/**
	 * Task: Displaying on-the-go information interface
	 *
	 * Task: displayStatus
	 */
	private void displayStatus() {
		if (!Constants.release) Log.d("On-the-go", "Displaying Status........................");

		String mode=dm.getSelectedPresMgntMode();

		imgCallMgntEverywhere.setVisibility(View.INVISIBLE);
		imgCallMgntMeeting.setVisibility(View.INVISIBLE);
		imgCallMgntForeign.setVisibility(View.INVISIBLE);
		imgCallMgntPrivate.setVisibility(View.INVISIBLE);

		// All icons are hidden first so that at most one shows. An unknown mode leaves none
		// visible, and a null mode throws in the string switch.
		switch(mode){
			case "MODE_EVERYWHERE":
				imgCallMgntEverywhere.setVisibility(View.VISIBLE);
				break;
			case "MODE_MEETING":
				imgCallMgntMeeting.setVisibility(View.VISIBLE);
				break;
			case "MODE_FOREIGN":
				imgCallMgntForeign.setVisibility(View.VISIBLE);
				break;
			case "MODE_PRIVATE":
				imgCallMgntPrivate.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}

		//Enable all
		llCallMgntEverywhere.setClickable(true); txtCallMgntEverywhere.setTextColor(Color.BLACK);
		llCallMgntMeeting.setClickable(true); txtCallMgntMeeting.setTextColor(Color.BLACK);
		llCallMgntForeign.setClickable(true); txtCallMgntForeign.setTextColor(Color.BLACK);
		llCallMgntPrivate.setClickable(true); txtCallMgntPrivate.setTextColor(Color.BLACK);
		
		// Only offers 1 and 2 disable rows. Any other value leaves all four clickable.
		int accountOffer = CallMgntPresenceMgntActivity.getAccountOffer(this);
		//Disable some service
		if(accountOffer==1){
			llCallMgntEverywhere.setClickable(false); txtCallMgntEverywhere.setTextColor(Color.LTGRAY);
			llCallMgntMeeting.setClickable(false); txtCallMgntMeeting.setTextColor(Color.LTGRAY);
			llCallMgntForeign.setClickable(false); txtCallMgntForeign.setTextColor(Color.LTGRAY);
			llCallMgntPrivate.setClickable(false); txtCallMgntPrivate.setTextColor(Color.LTGRAY);
		}else if(accountOffer==2){
			llCallMgntMeeting.setClickable(false); txtCallMgntMeeting.setTextColor(Color.LTGRAY);
			llCallMgntForeign.setClickable(false); txtCallMgntForeign.setTextColor(Color.LTGRAY);
		}
		
		//special handling when the VoIP mode is INACTIVE, disable the In Another Country feature
		if(dm.getSoftphone().equals("TRUE")){
			// This runs after the account offer checks, so the softphone flag alone decides
			// Foreign. "TRUE" (case-sensitive) re-enables it even when offer 1 or 2 disabled it.
			llCallMgntForeign.setClickable(true); txtCallMgntForeign.setTextColor(Color.BLACK);
		}else{
			llCallMgntForeign.setClickable(false); txtCallMgntForeign.setTextColor(Color.LTGRAY);
		}
		
	}

	private ProgressDialog mCallForwardDialog;

	/**
	 * Shows a blocking progress dialog while a call forward update runs.
	 */
	private void showCallForwardDialog() {
		// A new dialog is built only when none is showing, so repeated calls never stack dialogs.
		if (mCallForwardDialog == null || (mCallForwardDialog != null && !mCallForwardDialog.isShowing())) {
			mCallForwardDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);

			mCallForwardDialog.setProgressStyle(3);
			mCallForwardDialog.setTitle(getString(R.string.call_mgnt_fixed_line_load_title));
			mCallForwardDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
			// The back key cannot close this dialog, so dismissCallForwardDialog must be called on
			// every outcome.
			mCallForwardDialog.setCancelable(false);
			mCallForwardDialog.show();
		}
	}
	
	public void dismissCallForwardDialog() {
		if (mCallForwardDialog != null && mCallForwardDialog.isShowing()) {
			mCallForwardDialog.dismiss();
			// Cleared so the next show builds a fresh dialog.
			mCallForwardDialog = null;
		}
	}

	//Task: showAlert
	//Display Dialog based on inputted value (SELECT_REACH_ME_EVERYWHERE or SELECT_IN_A_MEETING)
	public void showAlert(final String FixedLine, String prenumber) {
		
		AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).create();
		// The keyboard opens with the dialog, which is why every button other than Cancel hides it
		// before leaving.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View call_mgnt_fixed_line_alert_popup_layout;
		
		call_mgnt_fixed_line_alert_popup_layout = inflater.inflate(R.layout.call_mgnt_fixed_line_forward_alert_popup, null);

		
		final TextView alertText = (TextView) call_mgnt_fixed_line_alert_popup_layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_text);
		final EditText inputText = (EditText) call_mgnt_fixed_line_alert_popup_layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_edittext);
		final ImageButton contactBtn = (ImageButton) call_mgnt_fixed_line_alert_popup_layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_contact_btn);
		final ImageButton voicemailBtn = (ImageButton) call_mgnt_fixed_line_alert_popup_layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_voicemail_btn);
		
		voicemailBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				closeSoftKeyboard(inputText);
				// Voicemail forwarding sends an empty number with "VM" and "disactive".
				alertDialog.dismiss();
				//handling forward to Voicemail Mailbox
				new CallForwardAsyncTask().execute(FixedLine,"","VM","disactive");

			}
		});
		
		contactBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				closeSoftKeyboard(inputText);
				alertDialog.dismiss();
				Intent intent = new Intent(CallMgntPresenceMgntActivity.this,ContactActivity.class);
				intent.putExtra("SELECT", "CALL_MGNT_PRES_MGNT");
				
				//add cf_mode for contact 
				intent.putExtra("CF_MODE", FixedLine);
				if (!Constants.release) Log.d("On-the-go", "showAlert CF_MODE - " + FixedLine);
				// Request code 2001 identifies this contact pick in the activity result.
				startActivityForResult(intent, 2001);
			}
		});

		//Display Dialog based on inputted value
		String currentNumber = "";
		// Only the Everywhere and Meeting choices get a dialog.
		if(FixedLine.equals("SELECT_REACH_ME_EVERYWHERE")){

			//Task: Display Dialog For 'everywhere'
			voicemailBtn.setVisibility(View.INVISIBLE);
			alertDialog.setTitle(getString(R.string.call_mgnt_presence_mgnt_everywhere));
			
			alertText.setText(getString(R.string.call_mgnt_presence_mgnt_everywhere_confirm_text));

			currentNumber = dm.getlastUseSimRingNumber();

			
		}else if(FixedLine.equals("SELECT_IN_A_MEETING")){

			//Task: Display Dialog For 'in a meeting'
			alertDialog.setTitle(getString(R.string.call_mgnt_presence_mgnt_meeting));
			
			alertText.setText(getString(R.string.call_mgnt_presence_mgnt_meeting_confirm_text));

			String pres = dm.getSelectedPresMgntMode();
			// The number is prefilled only when meeting mode is already active and its destination
			// is a number.
			if(pres.equals("MODE_MEETING")){
				String activePhone = dm.getActivePhone();
				//Show MeetingNumber instead of [NA]
				if(checkDestinationIsNumber(activePhone)){
					currentNumber = activePhone;
				}
			}

		}else{
			// Any other value returns here, and the dialog is never shown.
			return;
		}
		
		//Form Prompt input according to showAlert() input, prenumber is preferred, show contactBtn anyway.
		//If prenumber is not input parameter then use currentNumber unless VM
		if (!Constants.release) Log.d("On-the-go", "Prenumber = "+prenumber);
		if (!Constants.release) Log.d("On-the-go", "currentNumber = "+currentNumber);
		// The prefill order is prenumber, then the current number unless it is "NA" or "Voicemail"
		// (in any case), otherwise empty.
		if (prenumber != null && !prenumber.equals("")) {
			//use result of contactBtn click event()=prenumber come with function input parameter
			if (!Constants.release) Log.d("On-the-go", "Setting inputText = " + prenumber);
			inputText.setText(prenumber);

		} else if (currentNumber != null && !currentNumber.equals("NA") && !currentNumber.equalsIgnoreCase("Voicemail")) {
			if (!Constants.release) Log.d("On-the-go", "Setting inputText = " + currentNumber);
			inputText.setText(currentNumber);

		} else {
			//Everywhere: keep be VoiceMailBox, set [VoiceMail] as empty
			if (!Constants.release) Log.d("On-the-go", "Setting inputText = empty");
			inputText.setText("");
		}
		
		// Moves the cursor past the prefilled number so typing appends to it.
		inputText.setSelection(inputText.getText().length());
		
		alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.common_enable),
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				String inputNumber = inputText.getText().toString();
				
				closeSoftKeyboard(inputText);

				// Everywhere passes only the mode and number. Meeting adds "CFA" and "active".
				if(FixedLine.equals("SELECT_REACH_ME_EVERYWHERE")){
					new CallForwardAsyncTask().execute(FixedLine, inputNumber);
				
				}else if(FixedLine.equals("SELECT_IN_A_MEETING")){
					new CallForwardAsyncTask().execute(FixedLine,inputNumber,"CFA", "active");
				}
								
				return;
			}});
		
		alertDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.common_cancel),
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}});
		
		alertDialog.setView(call_mgnt_fixed_line_alert_popup_layout);
		alertDialog.show();
    }
	
	/**
	 * Hides the keyboard opened for the input field.
	 */
	private void closeSoftKeyboard(EditText inputText){
		InputMethodManager imm = (InputMethodManager)this.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
	}

	public static ArrayList<String> getVIPListArrayListForBroadworksAnywhere(DataManipulate dataManipulate){
		String sVipCallWhitelistList=dataManipulate.getVipCallWhitelist();
		ArrayList<String> vipArrayList=getVIPListArrayListForBroadworksAnywhereInside(sVipCallWhitelistList);
		return vipArrayList;
	}

	public static ArrayList<String> getVIPListArrayListForBroadworksAnywhereInside(String sVipCallWhitelistList){
		ArrayList<String>vipArrayList=new ArrayList<String>();//list of String number
		// Brackets and spaces are stripped, then the text is split on commas and "NA" entries are
		// dropped. For example "[123, NA, 456]" gives ["123", "456"], and "[]" or "" gives an
		// empty list. A null argument throws here.
		String sVipCallWhitelistCleanUp=sVipCallWhitelistList.replace("[", "");
		sVipCallWhitelistCleanUp=sVipCallWhitelistCleanUp.replace("]", "");
		sVipCallWhitelistCleanUp=sVipCallWhitelistCleanUp.replace(" ", "");

		if(!sVipCallWhitelistCleanUp.equals("")){
			// Spaces inside an entry are removed as well, so "[12 34]" gives "1234". An empty item
			// between two commas, as in "1,,2", is kept as "".
			String[] itmArray=sVipCallWhitelistCleanUp.split(",");
			for(String itm:itmArray){
				if(!itm.equals("NA")){
					vipArrayList.add(itm);
				}
			}
		}

		return vipArrayList;
	}

}
