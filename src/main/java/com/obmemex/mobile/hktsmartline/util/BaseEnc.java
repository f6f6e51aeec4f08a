/*
 * Base64-encodes a string's bytes in the platform default charset as one line with no breaks
 * (NO_WRAP), logging the result outside release builds.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.util.Base64;
import android.util.Log;

public class BaseEnc {
	public static String getBASE64(String input) {
		byte[] byt = input.getBytes();
		String output = Base64.encodeToString(byt, Base64.NO_WRAP);
		if (!Constants.release) {
			Log.d("On-the-go", "Base64 Encoded String : " + output);
		}
		return output;
	}
}
