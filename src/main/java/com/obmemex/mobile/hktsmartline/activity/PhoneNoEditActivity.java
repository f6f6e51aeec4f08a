/*
 * Edits or deletes one stored PhoneNo. Its id, number and description arrive as intent extras and
 * prefill the two fields. onCreate loads the blocked IDD prefixes from DataManipulate, falling
 * back to the idd_prefix resource array, and an optional country-code white list, left null when
 * none is stored. Save checks the edited number in a fixed order: empty, then "0060" and the
 * prefixes, then the white list for "+" numbers. If all pass, it calls PhoneNoDbHelper.update with
 * the same id. Delete calls PhoneNoDbHelper.delete for that id, and both paths end through
 * goBackToPhoneNoList.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.model.PhoneNo;
import com.obmemex.mobile.hktsmartline.sqlite.PhoneNoDbHelper;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.Collections;

/**
 *the phone number edit page
 */
public class PhoneNoEditActivity extends CustomActivity {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; they must stay distinct.
	 */
	private final static int PHONE_NUMBER_EMPTY = 1;
	private final static int ACTION_SUCCEEDED = 2;
	private final static int ACTION_FAILED = 3;
	private Button backBtn, saveBtn, deleteBtn, cancelBtn;
	private EditText phoneNumber, description;
	private String phoneNumberStr, descriptionStr;
	/**
	 * Row id from the "id" extra, shared by update and delete; Bundle.getInt yields 0 when the
	 * extra is absent.
	 */
	private int id;
	private Resources mResources;
	private DataManipulate dataStorage = null;
	Context context = this;
	private ArrayList<String> iddPrefixes = null;
	private ArrayList<String> whiteListCode = null;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.hideTitle(this);
		setContentView(R.layout.phone_no_edit);

		phoneNumber = (EditText) findViewById(R.id.phone_no_edit_phone_number);
		description = (EditText) findViewById(R.id.phone_no_edit_description);

		deleteBtn = (Button) findViewById(R.id.phone_no_edit_delete);
		saveBtn = (Button) findViewById(R.id.phone_no_edit_save_btn);
		backBtn = (Button) findViewById(R.id.phone_no_edit_back);
		cancelBtn = (Button) findViewById(R.id.phone_no_edit_cancel_btn);

		// init values
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with them or the next line throws.
		phoneNumberStr = bundle.getString("phone_number");
		descriptionStr = bundle.getString("description");
		id = bundle.getInt("id");
		// Prefills the fields so an unchanged save writes back the same number and description.
		phoneNumber.setText(phoneNumberStr);
		description.setText(descriptionStr);
		
		// init resources
		dataStorage = new DataManipulate(this);
		mResources = getResources();
		iddPrefixes = new ArrayList<String>();	
		
		String iddPrefixString = dataStorage.getIddPrefix();
		//use the stored prefixes if present, otherwise the local defaults
		if (iddPrefixString != null && !"".equals(iddPrefixString)){
			if (!Constants.release)
				Log.d("On-the-go", "iddPrefixString = "+iddPrefixString);
			// Entries are kept as split, without trimming; an inner empty entry such as "001,,002"
			// yields "", which every number starts with, so every save would be blocked.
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
			// The white list test in the save listener checks for null, so this skips the
			// country-code check entirely.
			whiteListCode = null;
		}

		// set click listeners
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

		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// hide soft key board
				InputMethodManager inputManager = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard before any alert so it does not cover the dialog.
				inputManager.hideSoftInputFromWindow(phoneNumber
						.getWindowToken(), 0);

				// Overwrites the values taken from the extras; after a save click, the delete
				// message shows the typed number rather than the original.
				phoneNumberStr = phoneNumber.getText().toString();
				descriptionStr = description.getText().toString();

				if (AppUtil.isNullOrEmpty(phoneNumberStr)) {
					showDialog(PHONE_NUMBER_EMPTY);
				} else {
					
					// Checked before the configurable prefixes, so a number starting "0060" is
					// refused even when the stored list lacks it.
					if (phoneNumberStr.startsWith("0060")){
						new AlertDialog.Builder(context).setMessage(R.string.idd_prefix_activePhone_alert).setPositiveButton("OK", null).create().show();
						return;
					}
					
					// The first matching prefix shows the alert and returns; e.g. with prefixes
					// 001 and 002, "0029876" stops on 002 and nothing is updated.
					for (String iddPrefix : iddPrefixes) {

						if (phoneNumberStr.startsWith(iddPrefix)) {		
							new AlertDialog.Builder(context).setMessage(R.string.idd_prefix_activePhone_alert).setPositiveButton("OK", null).create().show();
							return;
						}					
					}
					
					// Only "+" numbers with Constants.useWhiteList set are checked; "+6598765432"
					// gives inputCountryCode "6598765432", matched by prefix against each listed
					// code.
					if (Constants.useWhiteList && phoneNumberStr.startsWith("+")){
						
						String inputCountryCode = phoneNumberStr.substring(1);
						boolean foundWhiteList = false;
			
						if (whiteListCode != null){
							
							for (String whiteListCodeString : whiteListCode) {						
								
								// A prefix test without break, so code "65" accepts "+65..." and
								// any longer code starting 65; later matches only log.
								if (inputCountryCode.startsWith(whiteListCodeString)){
									if (!Constants.release)
										Log.d("On-the-go", "White List Code found: "+whiteListCodeString);
									foundWhiteList = true;
								}					
							}
							

							// 852 passes here regardless of the list, but only inside the null
							// test; with no stored list, any "+" number is saved.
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
					// Carries the id from the extras so update targets the row this screen was
					// opened for.
					phoneNoObj.setId(id);

					// The boolean result picks the dialog: OK on success closes the screen, while
					// OK on failure leaves the edits for another try.
					if (PhoneNoDbHelper.update(PhoneNoEditActivity.this,
							phoneNoObj)) {
						showDialog(ACTION_SUCCEEDED);
					} else {
						showDialog(ACTION_FAILED);
					}
				}
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Deletes at once with no confirmation; if delete returns false, nothing is shown
				// and the screen stays open.
				if (PhoneNoDbHelper.delete(PhoneNoEditActivity.this, id)) {
					String message = "Phone number " + phoneNumberStr
							+ " is deleted.";
					// Built and shown directly, not through onCreateDialog, so a new dialog is
					// made on each delete; its OK closes the screen.
					new AlertDialog.Builder(
							PhoneNoEditActivity.this).setMessage(message)
							.setPositiveButton(R.string.common_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											goBackToPhoneNoList();
										}
									}).show();
				}
			}
		});
	}

	/**
	 * Only finishes, returning to whichever activity started this one.
	 */
	public void goBackToPhoneNoList() {
		
		finish();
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
