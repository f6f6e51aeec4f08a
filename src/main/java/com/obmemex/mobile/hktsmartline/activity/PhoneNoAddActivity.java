/*
 * Lets the user enter a phone number and description and stores them as a new PhoneNo through
 * PhoneNoDbHelper.insert. onCreate loads two comma-separated lists from DataManipulate: blocked
 * IDD prefixes, which fall back to the idd_prefix resource array, and an optional country-code
 * white list, which stays null when none is stored. The save listener checks the number in a fixed
 * order: empty, then "0060" and the IDD prefixes, then the white list for "+" numbers. The first
 * failing check shows an alert and stops. Results go through numbered dialogs from onCreateDialog,
 * and every exit path runs goBackToPhoneNoList.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.model.PhoneNo;
import com.obmemex.mobile.hktsmartline.sqlite.PhoneNoDbHelper;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.Collections;

public class PhoneNoAddActivity extends CustomActivity {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; they must stay distinct.
	 */
	private final static int PHONE_NUMBER_EMPTY = 1;
	private final static int ACTION_SUCCEEDED = 2;
	private final static int ACTION_FAILED = 3;
	private Button backBtn, saveBtn, cancelBtn;
	private EditText phoneNumber, description;
	private String phoneNumberStr, descriptionStr;
	private Resources mResources;
	/**
	 * Prefixes a saved number must not start with; filled in onCreate before any click can read
	 * it.
	 */
	private ArrayList<String> iddPrefixes = null;
	/**
	 * Country codes accepted after a leading "+"; null rather than empty when nothing is stored,
	 * which switches the white list check off.
	 */
	private ArrayList<String> whiteListCode = null;
	private DataManipulate dataStorage = null;
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.hideTitle(this);
		setContentView(R.layout.phone_no_add);

		phoneNumber = (EditText) findViewById(R.id.phone_no_add_phone_number);
		description = (EditText) findViewById(R.id.phone_no_add_description);

		backBtn = (Button) findViewById(R.id.phone_no_add_back);
		saveBtn = (Button) findViewById(R.id.phone_no_add_save_btn);
		cancelBtn = (Button) findViewById(R.id.phone_no_add__cancel_btn);

		// init resources
		dataStorage = new DataManipulate(this);
		mResources = getResources();
		
		iddPrefixes = new ArrayList<String>();	
		
		String iddPrefixString = dataStorage.getIddPrefix();
		//use the stored prefixes if present, otherwise the local defaults
		if (iddPrefixString != null && !"".equals(iddPrefixString)){
			if (!Constants.release)
				Log.d("On-the-go", "iddPrefixString = "+iddPrefixString);
			// Entries are kept as split, without trimming; an inner empty entry such as in
			// "001,,002" becomes "", and every string starts with "", so it would block every
			// number.
			String [] iddString = iddPrefixString.split(",");
			Collections.addAll(iddPrefixes, iddString);
		}
		else{			
			Collections.addAll(iddPrefixes, mResources.getStringArray(R.array.idd_prefix));
		}				
		
		//Prepare whiteListCode
		whiteListCode = new ArrayList<String>();	
		
		String iddWhiteListString = dataStorage.getIddWhiteList();
		//use the stored white list if present, otherwise no white list check
		if (iddWhiteListString != null && !"".equals(iddWhiteListString)){
			if (!Constants.release)
				Log.d("On-the-go", "white List Code String = "+iddWhiteListString);
			String [] iddString = iddWhiteListString.split(",");
			Collections.addAll(whiteListCode, iddString);
		}
		else{
			if (!Constants.release)
				Log.d("On-the-go", "white List Code String is empty.");
			// The save listener's whiteListCode != null test depends on this null to skip the
			// white list check.
			whiteListCode = null;
		}
				
		// set click listeners
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// hide soft key board
				InputMethodManager inputManager = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard before any alert so it does not cover the dialog.
				inputManager.hideSoftInputFromWindow(phoneNumber
						.getWindowToken(), 0);

				phoneNumberStr = phoneNumber.getText().toString();
				descriptionStr = description.getText().toString();

				if (AppUtil.isNullOrEmpty(phoneNumberStr)) {
					showDialog(PHONE_NUMBER_EMPTY);
				} else {
					
					// Checked before the configurable prefixes, so a number starting "0060" is
					// rejected even when the stored list lacks it.
					if (phoneNumberStr.startsWith("0060")){
						new AlertDialog.Builder(context).setMessage(R.string.idd_prefix_activePhone_alert).setPositiveButton("OK", null).create().show();
						return;
					}

					// The first matching prefix shows the alert and returns without saving; e.g.
					// with prefixes 001 and 002, "0021234" is rejected on 002.
					for (String iddPrefix : iddPrefixes) {

						if (phoneNumberStr.startsWith(iddPrefix)) {		
							new AlertDialog.Builder(context).setMessage(R.string.idd_prefix_activePhone_alert).setPositiveButton("OK", null).create().show();
							return;
						}					
					}
					
					// Only "+" numbers are checked, and only when Constants.useWhiteList is set;
					// e.g. "+85291234567" gives inputCountryCode "85291234567".
					if (Constants.useWhiteList && phoneNumberStr.startsWith("+")){
						
						String inputCountryCode = phoneNumberStr.substring(1);
						boolean foundWhiteList = false;
						
						if (whiteListCode != null){
						
							for (String whiteListCodeString : whiteListCode) {						
								
								// A prefix match, so code "1" accepts any number beginning "+1";
								// the loop does not break, so later matches only add log lines.
								if (inputCountryCode.startsWith(whiteListCodeString)){
									if (!Constants.release)
										Log.d("On-the-go", "White List Code found: "+whiteListCodeString);
									foundWhiteList = true;
								}					
							}
							
							// 852 is accepted here, but this sits inside the null test, so with no
							// stored list every "+" number passes anyway.
							if (inputCountryCode.startsWith("852")){
								if (!Constants.release)
									Log.d("On-the-go", "White List Code found: 852");
								foundWhiteList = true;
							}
							
							if (!foundWhiteList){
								if (!Constants.release)
									Log.d("On-the-go", "No White List is Found, block from calling");
								new AlertDialog.Builder(context).setMessage(R.string.idd_prefix_blocking_countrycode_message).setPositiveButton("OK", null).create().show();
								return;
							}
							
						}
						
					}

					// ready to save
					PhoneNo phoneNoObj = new PhoneNo();
					phoneNoObj.setPhoneNumber(phoneNumberStr);
					phoneNoObj.setDescription(descriptionStr);

					// The boolean result picks the dialog: OK on success leaves the screen, while
					// OK on failure keeps the entered text for another try.
					if (PhoneNoDbHelper.insert(PhoneNoAddActivity.this,
							phoneNoObj)) {
						showDialog(ACTION_SUCCEEDED);
					} else {
						showDialog(ACTION_FAILED);
					}
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackToPhoneNoList();
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackToPhoneNoList();
			}
		});
	}

	public void goBackToPhoneNoList() {
		
		// When the static flag is set, this screen opens IFMCInternetCallTabActivity instead of
		// just returning; clearing the flag makes later exits plain finishes.
		if(TutorialActivity.addAndBackToKeypad){
			Intent intent = new Intent(this, IFMCInternetCallTabActivity.class);
			startActivity(intent);
			TutorialActivity.addAndBackToKeypad =  false;
			finish();
		}else{	
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog keeps the dialog returned for each id and reuses it on later calls; an
		// unknown id returns null.
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		case PHONE_NUMBER_EMPTY:
			builder = new AlertDialog.Builder(this);
			dialog = builder.setMessage(R.string.phone_no_add_phone_number_empty)
					.setPositiveButton(R.string.common_ok, null).create();
			break;
		case ACTION_SUCCEEDED:
			builder = new AlertDialog.Builder(this);
			dialog = builder.setMessage(R.string.phone_no_add_succeeded_msg)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									goBackToPhoneNoList();
								}
							}).create();
			break;
		case ACTION_FAILED:
			builder = new AlertDialog.Builder(this);
			dialog = builder.setMessage(R.string.phone_no_add_failed_msg)
					.setPositiveButton(R.string.common_ok, null).create();
			break;
		}
		return dialog;
	}	
}
