/*
 * Keeps saved phone profiles from the app's private shared preferences under keys phoneProfile0 to
 * phoneProfile4, plus an active number held only in memory. The constructor loads the stored
 * values once; addPhoneProfile writes a new key to storage but leaves phoneNumbers as it was
 * loaded.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class PhoneProfiles {
	private String defaultPhoneNumber = "55550000";

	private String activePhoneNumber = "55550000";

	private static String phoneProfileNamePrefix = "phoneProfile";

	private static int numberOfProfiles = 5;

	Context context;

	SharedPreferences sp;

	private ArrayList<String> phoneNumbers;

	public PhoneProfiles(Context context) {
		this.context = context;
		sp = this.context.getSharedPreferences("com.obmemex.mobile.hktsmartline",
				Context.MODE_PRIVATE);
		phoneNumbers = new ArrayList<String>();
		// Missing keys are skipped, so with only phoneProfile0 and phoneProfile3 stored the list
		// has two entries; each entry is the whole stored value, with name and number joined by
		// "[[[]]]".
		for (int i = 0; i < numberOfProfiles; i++) {
			String tmp = sp.getString(phoneProfileNamePrefix + i, null);
			if (tmp != null)
				phoneNumbers.add(tmp);
		}
	}

	public int getCount() {
		return phoneNumbers.size();
	}

	public ArrayList<String> getPhoneNumbers() {
		// Returns the live list, so a caller that changes it changes this object's contents.
		return phoneNumbers;
	}

	public String getActivePhoneNumber() {
		return activePhoneNumber;
	}

	public String getDefaultPhoneNumber() {
		return defaultPhoneNumber;
	}

	public void setActivePhoneNumber(String activePhoneNumber) {
		this.activePhoneNumber = activePhoneNumber;
	}

	public void addPhoneProfile(String itemName, String phoneNumber) {
		SharedPreferences.Editor editor = sp.edit();
		int size = 0;
		while (sp.contains(phoneProfileNamePrefix + size))
			size++;
		// The key index is the first unused one: with phoneProfile0 and phoneProfile1 stored the
		// entry goes to phoneProfile2. The value joins name and number with "[[[]]]".
		editor.putString(phoneProfileNamePrefix + size, itemName + "[[[]]]" + phoneNumber);
		editor.commit();
	}

}
