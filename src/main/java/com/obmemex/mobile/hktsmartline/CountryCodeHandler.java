/*
 * Loads country names with their dialing codes, and per-country area codes, from string-array
 * resources. The constructor fills static lists and a map once, and later reads go through a
 * lazily created shared instance. Country names and codes pair by index. Area entries are grouped
 * under their country code string.
 */
package com.obmemex.mobile.hktsmartline;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class CountryCodeHandler {
	/**
	 * Created on the first getInstance call; the Context passed to later calls is ignored.
	 */
	private static CountryCodeHandler countryCodeHandler;
	
	private static ArrayList<CountryCode> countryCodeMap = new ArrayList<CountryCode>();
	
	private static HashMap<String, ArrayList<AreaCode>> areaCodeMap = new HashMap<String, ArrayList<AreaCode>>();
	
	String[] country_names = null;
	String[] country_codes = null;
	
	private Context context = null;
	
	
	
	public CountryCodeHandler(Context activity) {
		context = activity.getApplicationContext();
		country_names = context.getResources().getStringArray(R.array.country_name);
		country_codes = context.getResources().getStringArray(R.array.country_code);
		
		// The loop runs over the name array, so the code array needs at least as many entries or
		// indexing throws.
		for(int i = 0; i < country_names.length; i++) {
			countryCodeMap.add(new CountryCode(country_names[i], country_codes[i]));
		}
		// area_country_code, area_name and area_code are read by index together, keyed by country code
		String[] area_countries = context.getResources().getStringArray(R.array.area_country_code);
		String[] area_names = context.getResources().getStringArray(R.array.area_name);
		String[] area_codes = context.getResources().getStringArray(R.array.area_code);
		for(int i = 0; i < area_names.length; i++) {
			// Each area entry is appended to the list for its country code, and that list is
			// created on first use. For example, two entries tagged with the same code end up in
			// one list, in resource order.
			areaCodeMap.computeIfAbsent(area_countries[i], k -> new ArrayList<AreaCode>()).add(new AreaCode(area_names[i], area_codes[i]));
		}
	}

	public static CountryCodeHandler getInstance(Context callback) {
		if(countryCodeHandler == null) {
			countryCodeHandler = new CountryCodeHandler(callback);
		}
		return countryCodeHandler;
	}
	
	public ArrayList<CountryCode> getCountryCodes() {
		return countryCodeMap;
	}
	
	public ArrayList<AreaCode> getAreaCodes(String countryCode) {
		// Returns null for a country code that had no area entries.
		return areaCodeMap.get(countryCode);
	}
	
	public String[] getCountryCodeArray() {
		return country_codes;
	}
	
}
