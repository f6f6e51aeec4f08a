/*
 * Lists the countries whose codes appear in the IDD whitelist string from DataManipulate. onCreate
 * shows a dialog when that string is empty. Otherwise setupCountryWhitelist matches each code
 * against the country_code resource array and builds the rows, and displayStatus binds them to the
 * list.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.SimpleAdapter;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IDDCountryWhitelistActivity extends ListActivity{
	private DataManipulate dm = null;
	private List<HashMap<String, String>> countryWhitelistMap;
	private final int EMPTY_LIST = 6480;
	
	private final String COUNTRY_NAME = "CountryName";
	private final String COUNTRY_PREFIX = "CountryPrefix";
	private String whitelistStr = "";	
	
	
// ***** Life Cycle *****
@Override
protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	setContentView(R.layout.idd_management_country_whitelist);
	
	dm = new DataManipulate(IDDCountryWhitelistActivity.this);
	whitelistStr = dm.getIddWhiteList();

	// Only an exactly empty string takes the dialog path. countryWhitelistMap is never built in
	// that case, so displayStatus must not run.
	if (whitelistStr.equals("")){ // empty list, show a dialog
		 showDialog(EMPTY_LIST);
	}  else {
		
		setupCountryWhitelist();
		displayStatus();
	}
	
} // End of onCreate()

//Update UI
private void displayStatus() {
	// The keys here and the view ids below are paired by position: the prefix goes to the prefix
	// view and the name to the name view.
	String[] cList = {COUNTRY_PREFIX, COUNTRY_NAME};
	
	SimpleAdapter listAdapter =  new SimpleAdapter(
			IDDCountryWhitelistActivity.this,
			countryWhitelistMap,
			R.layout.country_code_item,
			cList,
			new int[] {
				R.id.country_code_item_prefix,
				R.id.country_code_item_name
				});
	getListView().setAdapter(listAdapter);
}

private void setupCountryWhitelist() {
	countryWhitelistMap = new ArrayList<HashMap<String, String>>();
	
	String[] countryCodeArray = getResources().getStringArray(R.array.country_code);
	String[] countryNameArray = getResources().getStringArray(R.array.country_name);
	
	if(!Constants.release) Log.d("On-the-go", "Code Size: " + countryCodeArray.length + "  Name Size: " + countryNameArray.length);

	// For example, "852,86" splits into "852" and "86", and these are compared as "+852" and "+86"
	// against every array entry. Rows follow whitelist order. A code with no match adds nothing,
	// and a code matching several entries adds one row per match.
	String[] tempWhiteListStr = whitelistStr.split(",");

	for(String code: tempWhiteListStr) {
		for(int i=0; i<countryCodeArray.length;i++) {
			if(countryCodeArray[i].equals("+" + code)) {
				HashMap<String, String> element = new HashMap<String, String>();
				// The name is looked up at the matching code's index, so both resource arrays must
				// keep the same length and order.
				element.put(COUNTRY_NAME, countryNameArray[i].trim());
				element.put(COUNTRY_PREFIX, countryCodeArray[i].trim());
				countryWhitelistMap.add(element);
			}
		}	
	}
}

// ***** Dialog rendering *****
@Override
protected Dialog onCreateDialog(int id) {
	
	Dialog dialog = null;

	// Any id other than EMPTY_LIST gets a null dialog. The OK button only dismisses.
	if (id == EMPTY_LIST) {
		dialog = new AlertDialog.Builder(IDDCountryWhitelistActivity.this)
		.setMessage(R.string.idd_mgnt_country_whitelist_emptylist)
		.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			
			// ***** Interface Callback *****
			public void onClick(DialogInterface dialog, int which) {
				
			} // End of onClick()
		}) // End of setPositiveButton()
		.create();
	}	
	
	return dialog;

} // End of onCreateDialog()
}
