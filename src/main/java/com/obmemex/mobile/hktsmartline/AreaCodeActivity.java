/*
 * Shows the area codes of one country chosen earlier and hands back the country prefix joined with
 * the tapped area code. The country prefix arrives in the "prefix" extra. onCreate builds the list
 * once from CountryCodeHandler, and the search box narrows it through the adapter's filter. A tap
 * ends the activity with RESULT_OK and the combined prefix under the same "prefix" key.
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

/*
 * ------------------------------------------------------------------------------
 * This activity will display the Area Code list after press Country Code
 * ------------------------------------------------------------------------------
 */
public class AreaCodeActivity extends ListActivity{
	
	private EditText searchField = null;
	private CountryCodeHandler handle = null;
	/**
	 * Country prefix passed in by the caller; it forms the first part of the prefix this activity
	 * returns.
	 */
	private String selectedCountryCode = null;
	private ListView listview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_code);		
		Bundle extras = getIntent().getExtras();
		selectedCountryCode = extras.getString("prefix");
		
		// Without a country prefix there is nothing to look up or combine, so the activity asks to
		// close.
		if(selectedCountryCode == null || selectedCountryCode.length() == 0){
			finish();
		}
		
		handle = CountryCodeHandler.getInstance(this);	
		listview = getListView();
		
		searchField = (EditText)findViewById(R.id.area_code_search_box);
		searchField.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable editable) {
				if (!Constants.release) Log.d("On-the-go", "afterTextChanged , text = " + editable.toString());
				
				// The adapter is set only when getAreaCodes returns a list, so it is checked
				// before filtering.
				SimpleAdapter simpleAdpt = (SimpleAdapter)listview.getAdapter();
				if (simpleAdpt != null) simpleAdpt.getFilter().filter(editable.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before,
					int count) {}
			
		});
	
		//Try to get all datas		
		ArrayList<AreaCode> allCountryCode = handle.getAreaCodes(selectedCountryCode);		
		
		if(allCountryCode != null){
			ArrayList<String> area = new ArrayList<String>();
			ArrayList<String> code = new ArrayList<String>();		
					
			for(AreaCode areaCode : allCountryCode){
				area.add(areaCode.getAreaName());
				code.add(areaCode.getCode());
			}
	
			// item and itemCode stay parallel: index i of each holds the name and code of the same
			// AreaCode.
			String[] item = area.toArray(new String[area.size()]);
			String[] itemCode = code.toArray(new String[code.size()]);
			String[] from = new String[] {"prefix", "name"};
			int[] to = new int[] {R.id.area_code_item_prefix, R.id.area_code_item_name}; 
			List<HashMap<String, String>> data = new ArrayList<HashMap<String,String>>();
			for(int i = 0; i < item.length; i++){
				HashMap<String,String> obj = new HashMap<String,String>();
				// The map keys match the from array, so "prefix" fills the prefix TextView and
				// "name" fills the name TextView. Values are trimmed, so the text read back on a
				// tap has no padding.
				obj.put("prefix", itemCode[i].trim());
				obj.put("name", item[i].trim());
				data.add(obj);
			}
			SimpleAdapter sa = new SimpleAdapter(this, data, R.layout.area_code_item, from, to);
			this.getListView().setAdapter(sa);
		}	
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent();
		TextView prefix = (TextView) v.findViewById(R.id.area_code_item_prefix);
		// Reading the code from the tapped row's own view gives the right code even after
		// filtering has changed which entry sits at this position.
		String pressed = prefix.getText().toString().trim();
		// For example, country prefix "44" and tapped code "20" give "4420".
		String rtnPrefix = selectedCountryCode + pressed;
		
		if (!Constants.release) Log.d("On-the-go", "rtnPrefix =" + rtnPrefix);
		intent.putExtra("prefix", rtnPrefix);
		setResult(RESULT_OK, intent);
		finish();
	}

}
