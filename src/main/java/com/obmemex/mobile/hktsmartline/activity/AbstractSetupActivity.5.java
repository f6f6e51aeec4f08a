package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.GetUserRequest;
import com.obmemex.mobile.hktsmartline.util.Constants;

/**
 * Shared helpers for setup screens: static wrappers around PlatformAPI calls that turn result
 * codes into return values, plus the call-thru failure dialog.
 */
public class AbstractSetupActivity extends CustomActivity {

	// Appended to the call-thru failure message when non-zero.
	int callForwardAsyncFailAtAPIIndex = 0;

	/**
	 * Returns true only when the result code is exactly "0". A null code or any other code gives
	 * false.
	 */
	public static Boolean callAPICheckMobileProxy(String userMobile,
			DataManipulate dm) {
		Boolean retValue = false;
		String userID = dm.getUID();
		String pw = dm.getPwd();
		// Password and device PIN are masked even in debug logs; release builds skip these logs
		// entirely.
		if (!Constants.release)
			Log.d("On-the-go", "checkMobileProxyResult - userID:" + userID
					+ " pw:****" + " mobile:" + userMobile);

		// API call here.
		CommonXmlResult checkMobileProxyResult = null;
		String checkMobileProxyResultCode = null, checkMobileProxyMessage = null;

		checkMobileProxyResult = PlatformAPI.checkMobileProxy(userID, pw,
				userMobile, "40");

		checkMobileProxyResultCode = checkMobileProxyResult.getResultCode();
		checkMobileProxyMessage = checkMobileProxyResult.getMessage();

		if (!Constants.release)
			Log.d("On-the-go", "checkMobileProxyResult Result: "
					+ checkMobileProxyResult);
		if (!Constants.release)
			Log.d("On-the-go", "checkMobileProxyResult Result Code: "
					+ checkMobileProxyResultCode);
		if (!Constants.release)
			Log.d("On-the-go", "checkMobileProxyResult Result Message: "
					+ checkMobileProxyMessage);

		if (checkMobileProxyResultCode != null
				&& checkMobileProxyResultCode.equals("0")) {
			retValue = true;
			if (!Constants.release)
				Log.d("On-the-go", "checkMobileProxyResult return "
						+ (retValue) + " with " + checkMobileProxyResultCode
						+ " Message: " + checkMobileProxyMessage);
		} else {
			retValue = false;
			if (!Constants.release)
				Log.i("On-the-go", "checkMobileProxyResult return false: "
						+ checkMobileProxyResultCode + " "
						+ checkMobileProxyMessage);
		}
		return retValue;
	}

	/**
	 * Returns "0" when a non-empty language came back, "1016" or "1008" for the recognised
	 * failures, and null otherwise.
	 */
	public static String callAPIGetUserRequest(DataManipulate dm) {
		String retValue = null;
		String userProfileID = dm.getPID();
		String userID = dm.getUID();
		String pw = dm.getPwd();
		String devicePIN = dm.getDevicePin();
		if (!Constants.release)
			Log.d("On-the-go", "getUserRequestResult - profileID:"
					+ userProfileID + " userID:" + userID + " pw:****"
					+ " devicePIN:****");

		// API call here.
		GetUserRequest getUserRequestResult = null;
		String getUserRequestResultCode = null, getUserRequestMessage = null;
		String getUserRequestLanguage = null;

		getUserRequestResult = PlatformAPI.getUserRequest(userProfileID,
				userID, pw, devicePIN);

		getUserRequestResultCode = getUserRequestResult.getResultCode();
		getUserRequestMessage = getUserRequestResult.getMessage();

		if (!Constants.release)
			Log.d("On-the-go", "getUserRequestResult Result Code: "
					+ getUserRequestResultCode);
		if (!Constants.release)
			Log.d("On-the-go", "getUserRequestResult Result Message: "
					+ getUserRequestMessage);

		getUserRequestLanguage = getUserRequestResult
				.getUserRequestLanguage();
		if (!Constants.release)
			Log.d("On-the-go", "getUserRequestResult Result Language: "
					+ getUserRequestLanguage);

		if (getUserRequestLanguage != null
				&& !getUserRequestLanguage.equals("")) {
			// Success here is judged by a non-empty language, not by the result code. The language
			// is stored in dm only on this path.
			retValue = "0";
			if (!Constants.release)
				Log.d("On-the-go", "updateUserProfileResult return true with language="
						+ getUserRequestLanguage);
			dm.setUserRequestLanguage(getUserRequestLanguage);
		} else {
			retValue = null;
			if (!Constants.release)
				Log.i("On-the-go",
						"updateUserProfileResult return false: "
								+ getUserRequestResultCode + " "
								+ getUserRequestMessage);

			if (getUserRequestResultCode != null) {
				// A 1016 or 1008 code is passed back only when the message also names its cause.
				// These codes with other text, or any other failure, return null.
				if (getUserRequestResultCode.equals("1016")
						&& getUserRequestMessage.contains("devicePIN")) {
					retValue = "1016"; // devicePIN invalid
				}
				if (getUserRequestResultCode.equals("1008")
						&& getUserRequestMessage.contains("Matched DN"))
					retValue = "1008";
			}
		}

		return retValue;
	}

	/**
	 * Returns "0" on success, "1016" or "1008" for the recognised failures, and null otherwise.
	 * Callers compare the string, not a boolean.
	 */
	public static String callAPIModifyUserLanguageRequest(String language,
			DataManipulate dm) {
		String returnCode = null;

		String userProfileID = dm.getPID();
		String userID = dm.getUID();
		String pw = dm.getPwd();
		String devicePIN = dm.getDevicePin();
		if (!Constants.release)
			Log.d("On-the-go",
					"modifyUserLanguageRequestResult - profileID:"
							+ userProfileID + " userID:" + userID + " pw:****"
							+ " language:" + language + " devicePIN:****");

		// API call here.
		CommonXmlResult modifyUserLanguageRequestResult = null;
		String modifyUserLanguageRequestCode = null, modifyUserLanguageRequestMessage = null;

		modifyUserLanguageRequestResult = PlatformAPI
				.modifyUserLanguageRequest(userProfileID, userID, pw, language,
						devicePIN);

		modifyUserLanguageRequestCode = modifyUserLanguageRequestResult
				.getResultCode();
		modifyUserLanguageRequestMessage = modifyUserLanguageRequestResult
				.getMessage();

		if (!Constants.release)
			Log.d("On-the-go",
					"modifyUserLanguageRequestResult Result Code: "
							+ modifyUserLanguageRequestCode);
		if (!Constants.release)
			Log.d("On-the-go",
					"modifyUserLanguageRequestResult Result Message: "
							+ modifyUserLanguageRequestMessage);

		if (modifyUserLanguageRequestCode != null
				&& modifyUserLanguageRequestCode
						.equals("0")) {
			returnCode = modifyUserLanguageRequestCode;
			if (!Constants.release)
				Log.d("On-the-go",
						"modifyUserLanguageRequestResult return true with "
								+ modifyUserLanguageRequestCode
								+ " Message: " + modifyUserLanguageRequestMessage);
		} else {
			returnCode = null;
			if (!Constants.release)
				Log.i("On-the-go", "modifyUserLanguageRequestResult return false: "
						+ modifyUserLanguageRequestCode + " "
						+ modifyUserLanguageRequestMessage);

			if (modifyUserLanguageRequestCode != null) {
				// Same mapping as the user request: 1016 needs "devicePIN" in the message and 1008
				// needs "Matched DN"; anything else stays null.
				if (modifyUserLanguageRequestCode.equals("1016")
						&& modifyUserLanguageRequestMessage
								.contains("devicePIN")) {
					returnCode = "1016"; // devicePIN invalid
				}
				if (modifyUserLanguageRequestCode.equals("1008")
						&& modifyUserLanguageRequestMessage
								.contains("Matched DN"))
					returnCode = "1008";
			}
		}

		return returnCode;
	}
	
	/**
	 * Returns "0" on success, "1016" or "1008" for the recognised failures, and null otherwise.
	 * idapStatus is mapped before the call.
	 */
	public static String callAPISetIDAPStatus(String idapStatus,
			DataManipulate dm) {
		String returnCode = null;

		String userProfileID = dm.getPID();
		String userID = dm.getUID();
		String pw = dm.getPwd();
		String devicePIN = dm.getDevicePin();
		
		// Only an exact, case-sensitive "TRUE" sends "active". "true", "FALSE" or any other value
		// sends "disactive". idapStatus must not be null.
		String iS = "disactive";
		if (idapStatus.equals("TRUE")) {
			iS = "active";
		} 
		
		if (!Constants.release)
			Log.d("On-the-go",
					"setIDAPStatusResult - profileID:"
							+ userProfileID + " userID:" + userID + " pw:****"
							+ " idapStatus:" + iS + " devicePIN:****");

		// API call here.
		CommonXmlResult setIDAPStatusResult = null;
		String setIDAPStatusCode = null, setIDAPStatusMessage = null;
		
		// call API
		setIDAPStatusResult = PlatformAPI
				.setIDAPStatus(userProfileID,
						userID, pw, iS, devicePIN);

		setIDAPStatusCode = setIDAPStatusResult.getResultCode();
		setIDAPStatusMessage = setIDAPStatusResult.getMessage();

		if (!Constants.release)
			Log.d("On-the-go",
					"setIDAPStatusResult Result Code: "
							+ setIDAPStatusCode);
		if (!Constants.release)
			Log.d("On-the-go",
					"setIDAPStatusResult Result Message: "
							+ setIDAPStatusMessage);

		if (setIDAPStatusCode != null
				&& setIDAPStatusCode
						.equals("0")) {
			returnCode = setIDAPStatusCode;
			if (!Constants.release)
				Log.d("On-the-go",
						"modifyUserLangusetIDAPStatusResultgeRequestResult return true with "
								+ setIDAPStatusCode
								+ " Message: " + setIDAPStatusMessage);
		} else {
			returnCode = null;
			if (!Constants.release)
				Log.i("On-the-go", "modifyUserLanguasetIDAPStatusResultgeRequestResult return false: "
						+ setIDAPStatusCode + " "
						+ setIDAPStatusMessage);

			if (setIDAPStatusCode != null) {
				if (setIDAPStatusCode.equals("1016")
						&& setIDAPStatusMessage
								.contains("devicePIN")) {
					returnCode = "1016"; // devicePIN invalid
				}
				if (setIDAPStatusCode.equals("1008")
						&& setIDAPStatusMessage
								.contains("Matched DN"))
					returnCode = "1008";
			}
		}

		return returnCode;
	}

	protected void showDialogCallThruSetFail() {
		String dMessage = "";

		if (!Constants.release)
			Log.d("On-the-go", "callThruFailMessage: "
					+ DialPadActivity.callThruFailMessage);

		// create dialog and display
		if (DialPadActivity.callThruFailMessage.equals("")
				|| DialPadActivity.callThruFailMessage.length() <= 5)
			dMessage = getString(R.string.keypad_call_thru_enter_mobile_set_fail);
		else
			dMessage = DialPadActivity.callThruFailMessage.trim();

		// The index is appended with no separator, so "Failed" with index 2 shows "Failed2". It is
		// reset so the next dialog does not repeat it.
		if (callForwardAsyncFailAtAPIIndex != 0) {
			dMessage += callForwardAsyncFailAtAPIIndex;
			callForwardAsyncFailAtAPIIndex = 0;
		}

		android.app.AlertDialog dialog = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
				.setMessage(dMessage)
				.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							// Nothing to do on OK; the button only dismisses the dialog.
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();

		dialog.show();
		// Cleared after showing so a later failure does not reuse this text. The next call relies
		// on it being non-null.
		DialPadActivity.callThruFailMessage = "";
	}

}
