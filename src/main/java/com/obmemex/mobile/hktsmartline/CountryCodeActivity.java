/*
 * Lets the user pick a country dialling code and, where that country has area codes, an area code
 * under it, then returns the chosen prefix to the caller. onCreate fills a filterable list from
 * CountryCodeHandler. A tap either returns the code at once or opens AreaCodeActivity for a
 * result. onActivityResult then passes that combined prefix on as this activity's own result under
 * the "prefix" key.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CountryCodeActivity extends ListActivity{
	
	private EditText searchField = null;
	private CountryCodeHandler handle = null;
	private ListView listview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_code);
		// The handler stored in this field is the one onListItemClick later uses to look up area
		// codes.
		handle = CountryCodeHandler.getInstance(this);
		listview = getListView();
		
		searchField = (EditText)findViewById(R.id.country_code_search_box);
		searchField.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable editable) {
				if (!Constants.release) Log.d("On-the-go", "afterTextChanged , text = " + editable.toString());
				
				SimpleAdapter simpleAdpt = (SimpleAdapter)listview.getAdapter();
				// The adapter is set at the end of onCreate, so it exists before any text can be
				// typed; the filter narrows its rows to those matching the typed text.
				simpleAdpt.getFilter().filter(editable.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before,
					int count) {}
			
		});
	
		//Try to get all datas
		CountryCodeHandler handle = CountryCodeHandler.getInstance(this);
		ArrayList<CountryCode> allCountryCode = handle.getCountryCodes();		
		ArrayList<String> country = new ArrayList<String>();
		ArrayList<String> code = new ArrayList<String>();		
				
		// country and code stay parallel: index i of each comes from the same CountryCode.
		for(CountryCode countryCode : allCountryCode){
			country.add(countryCode.getCountryName());
			code.add(countryCode.getCode());
			if (!Constants.release) Log.d("On-the-go", countryCode.getCountryName());
		}

		String[] item = country.toArray(new String[country.size()]);
		String[] itemCode = code.toArray(new String[code.size()]);
		
		String[] from = new String[] {"prefix", "name"};
		int[] to = new int[] {R.id.country_code_item_prefix, R.id.country_code_item_name}; 
		List<HashMap<String, String>> data = new ArrayList<HashMap<String,String>>();
		for(int i = 0; i < item.length; i++){
			HashMap<String,String> obj = new HashMap<String,String>();
			// Codes are trimmed here, so the prefix read back from a tapped row carries no
			// padding.
			obj.put("prefix", itemCode[i].trim());
			obj.put("name", item[i].trim());
			data.add(obj);
		}
		SimpleAdapter sa = new SimpleAdapter(this, data, R.layout.country_code_item, from, to);
		listview.setAdapter(sa);
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		if (!Constants.release) Log.d("On-the-go", "position = " + position + ",id=" + id);
		TextView prefix = (TextView) v.findViewById(R.id.country_code_item_prefix);
		// Reading from the tapped row's view keeps the right code even when filtering has shifted
		// positions.
		String pressed = prefix.getText().toString();
		if (!Constants.release) Log.d("On-the-go", "pressed = " + pressed);
		
		Intent intent = new Intent();
		
		/* Open the area code list when the country has area codes */
		ArrayList<AreaCode> areaCodes = handle.getAreaCodes(pressed);
		// A non-null list means the country has area codes. AreaCodeActivity, started with request
		// code 1003, gets the country code and returns it joined with the chosen area code.
		if(areaCodes != null){
			Intent intentAreaCode = new Intent(this, AreaCodeActivity.class);
			intentAreaCode.putExtra("prefix", pressed);
			startActivityForResult(intentAreaCode, 1003);						
		}else{
			// With no area codes, the country code alone becomes the result.
			intent.putExtra("prefix", pressed);
			setResult(RESULT_OK, intent);
			finish();
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (!Constants.release) Log.d("On-the-go", "resultCode = " + resultCode);
		
		// Only RESULT_OK is relayed, whatever the request code. Any other result, such as the user
		// backing out of the area list, keeps this list open for another pick.
		if (resultCode == RESULT_OK) {
			//get here return string from the Finishing Activity
			// Initiate a new Intent
			Intent intent = new Intent();
			Bundle extras = data.getExtras();
			// Passes on the child's combined prefix, for example "4420", under the key the caller
			// reads.
			intent.putExtra("prefix", extras.getString("prefix"));
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
}
