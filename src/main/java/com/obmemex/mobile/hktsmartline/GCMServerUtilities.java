/*
 * Registers and unregisters the device's push token with two services. The first is a notification
 * provider reached by a form-encoded POST, whose XML reply carries a result code. The second is a
 * profile endpoint reached through HttpXSPUtil with the stored XSP credentials. Each call reads
 * login details from DataManipulate and writes the outcome back as a stored registration flag.
 * register retries I/O failures with a doubling delay. callAPIGetMobileNumber checks name
 * resolution of two hosts and reads the network operator before asking PlatformAPI for the mobile
 * number.
 */
package com.obmemex.mobile.hktsmartline;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.w3c.dom.Document;

/**
 * Helper class used to communicate with the push notification servers.
 */
public final class GCMServerUtilities {

	/**
	 * register makes at most three attempts, sleeping between them but not after the last one.
	 */
	private static final int MAX_ATTEMPTS = 3;
	private static final int BACKOFF_MILLI_SECONDS = 1000;
	private static final Random random = new Random();

	/**
	 * Register this account/device pair within the server.
	 * 
	 * @return whether the registration succeeded or not.
	 */
	public static boolean register(Context context, final String regId) {
		if (!Constants.release)Log.d("On-the-go", "registering Fujitsu server (regId = "
						+ regId + ")");

		Map<String, String> params = new HashMap<String, String>();
		boolean result = false;

		DataManipulate dm = new DataManipulate(context);
		String fcmLoginEmail = dm.getLoginID();
		String fcmLoginPwd = dm.getPwd();

		if (!Constants.release)Log.d("On-the-go", "fcmLoginEmail: " + fcmLoginEmail);
		if (!Constants.release)Log.d("On-the-go", "fcmLoginPwd: ***");

		params.put("token", regId);
		params.put("email", fcmLoginEmail);
		params.put("password", fcmLoginPwd);
		params.put("applicationid", "HKTSmartLine2");

		if (!Constants.release)Log.d("On-the-go", "Fujitsu APPLICATION_ID:HKTSmartLine2");

		// The random jitter is picked once per call, so the first wait is 1000 to 1999 ms and each
		// retry doubles it. For example, a 1500 ms first wait is followed by 3000 ms.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

		// A post that completes returns at once with its result, even when that result is false.
		// Only IOExceptions other than an unknown host lead to another attempt.
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			if (!Constants.release)Log.d("On-the-go", "Attempt #" + i + " to register");
			try {
				result = post(Constants.host("https://nts.hkt-smartline.com:8080") + "/nts/NotiProvider/ARegister", params);
				// Stores the outcome as the text true or false.
				dm.setRegisteredFujitsu(String.valueOf(result));

				return result;
			} catch (UnknownHostException e) {
				// UnknownHostException is caught before IOException, so an unresolvable host ends
				// the attempts at once. It returns false and leaves the stored flag unchanged.
				e.printStackTrace();
				return result;
			} catch (IOException e) {
				if (!Constants.release)Log.d("On-the-go", "Failed to register on attempt " + i,
						e);
				// After the third failure the loop exits and false is returned.
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					if (!Constants.release)Log.d("On-the-go", "Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					if (!Constants.release)Log.d("On-the-go",
							"Thread interrupted: abort remaining retries!");
					// Restores the interrupt status so callers can still see it, then gives up on
					// the remaining attempts.
					Thread.currentThread().interrupt();
					return result;
				}
				backoff *= 2;
			}
		}
		return result;
	}

	/**
	 * Unregister this account/device pair within the server.
	 */
	public static void unregister(Context context, final String regId) {
		if (!Constants.release)Log.d("On-the-go", "unregistering Fujitsu (regId = " + regId + ")");

		Map<String, String> params = new HashMap<String, String>();
		
		DataManipulate dm = new DataManipulate(context);
		String fcmLoginEmail = dm.getLoginID();
		String fcmLoginPwd = dm.getPwd();

		if (!Constants.release)Log.d("On-the-go", "fcmLoginEmail: " + fcmLoginEmail);
		if (!Constants.release)Log.d("On-the-go", "fcmLoginPwd: ***");

		params.put("token", regId);
		params.put("email", fcmLoginEmail);
		params.put("password", fcmLoginPwd);
		params.put("applicationid", "HKTSmartLine2");

		if (!Constants.release)Log.d("On-the-go", "Fujitsu APPLICATION_ID:HKTSmartLine2");

		random.nextInt(1000);
		
		// A single attempt with no retries. On IOException the failure is ignored and the stored
		// flag stays as it was. The post's boolean result is not checked, so the flag becomes
		// FALSE whenever the server answers 200, whatever result code it returns.
		try {
			post(Constants.host("https://nts.hkt-smartline.com:8080") + "/nts/NotiProvider/AUnregister", params);
			dm.setRegisteredFujitsu("FALSE");
		} catch (IOException e) {
		}
	}

	/**
	 * Creates a new registration for the NEW_CALL and CALL_UPD events by posting an XML body to
	 * the user's profile path. The outcome is stored as the new-call registration flag.
	 */
	public AbstractConstants.XSPStatusEnum pushNotificationRegister(Context context, String registrationId) {
		DataManipulate dm = new DataManipulate(context);

		String path = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/profile/pushnotificationregistrations/new";

		if (!Constants.release)Log.d("On-the-go", "Path: https://xsp.pccwone.com" + path);

		String userToken = dm.getEncodedAuthXSP();

		if (!Constants.release)Log.d("On-the-go", "BROADSOFT APPLICATION ID: " + "com.obmemex.onthego2");
		
		String appVersion = AppUtil.getAppVersion(context);
		// Strips the SL;v prefix so only the version number is sent; for example, SL;v2.1 becomes
		// 2.1.
		appVersion = appVersion.replace("SL;v", "");
		
		// Registration id: a fixed label in multi-device debugging, otherwise the Android ID
		String androidId;
		if (Constants.debugMultiDevicesLabel) {
			androidId = dm.getBwUsername() + "@pccwone.com" + "_smartline";
		} else {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		
		
		String paramBody = HttpXSPUtil.setupHttpPushNotificationRegistrationsXML(
				"com.obmemex.onthego2",
				appVersion,
				androidId,
				Build.VERSION.RELEASE,
				registrationId,
				"NEW_CALL", "CALL_UPD");

		HttpXSPUtil util = new HttpXSPUtil(Constants.XSP_HOST, path, userToken, paramBody);
		Log.d("On-the-go", "Reach me anywhere url=" + Constants.XSP_HOST+path);

		// runPost returns its own status codes rather than HTTP ones. 1103 is treated as success,
		// 1105 as an authorization failure, and anything else as a plain failure.
		int statusCode = util.runPost(context);

		if(statusCode == 1103) {
			if (!Constants.release)Log.d("On-the-go", "Push Notification Register succeeded.");

			dm.setRegisteredNewCall("TRUE");
			return AbstractConstants.XSPStatusEnum.TRUE;
		} else {
			if (!Constants.release)Log.d("On-the-go", "Push Notification Register failed.");
			dm.setRegisteredNewCall("FALSE");

			if(statusCode == 1105)
				return AbstractConstants.XSPStatusEnum.E401;
			else return AbstractConstants.XSPStatusEnum.FALSE;
		}
	}

	/**
	 * Deletes the registration that matches the device id. The push token is added as a query
	 * parameter only when multi-device debugging is off.
	 */
	public AbstractConstants.XSPStatusEnum pushNotificationUnregister(Context context, String registrationId) {

		DataManipulate dm = new DataManipulate(context);
		String path = "";
		String authHeader = dm.getEncodedAuthXSP();
		if (!Constants.release)Log.d("On-the-go", "pushNotificationUnregisterAPI called");

		if (Constants.debugMultiDevicesLabel) {
			String appUsername = dm.getBwUsername();
			String androidId =  appUsername + "@pccwone.com" + "_smartline";
			path = "/com.broadsoft.xsi-actions/v2.0/user/"+ dm.getXSIUserName() + "/profile/pushnotificationregistrations?registrationId=<regId>";
			// The placeholder is filled by plain text substitution, with no URL encoding.
			path = path.replace("<regId>", androidId);
		} else {
			String androidId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
			path = "/com.broadsoft.xsi-actions/v2.0/user/"+ dm.getXSIUserName() + "/profile/pushnotificationregistrations?registrationId=<regId>&token=<tokenId>";
			path = path.replace("<regId>", androidId);
			path = path.replace("<tokenId>", registrationId);
		}

		HttpXSPUtil util = new HttpXSPUtil(Constants.XSP_HOST, path, authHeader);
		HttpResponse response = util.runDeleteResponse(context);

		// A null response counts as failure and leaves the stored flag unchanged.
		if(response != null) {
			int statusCode = response.getStatusLine().getStatusCode();

			// 200 or 201 count as success and clear the new-call flag. 401 maps to E401 and any
			// other code to FALSE, and neither of those touches the flag.
			if(statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_CREATED) {
				if (!Constants.release)Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
				if (!Constants.release)Log.d("On-the-go", "Call OK, with 200 responseCode, " + String.valueOf(response.getEntity()));

				if (!Constants.release)Log.d("On-the-go", "pushNotificationUnregister - Push Notification Unregister succeeded.");
				dm.setRegisteredNewCall("FALSE");
				return AbstractConstants.XSPStatusEnum.TRUE;
			} else {
				if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
					if (!Constants.release)Log.d("On-the-go", "Call Fail, with code " + response.getStatusLine().getStatusCode() 
							+ " Reason: " + response.getStatusLine().getReasonPhrase() 
							+ " Entity: " + String.valueOf(response.getEntity()));
					if (!Constants.release)Log.d("On-the-go", "pushNotificationUnregister - Push Notification Unregister failed.");
					return AbstractConstants.XSPStatusEnum.E401;
				} else {
					if (!Constants.release)Log.d("On-the-go", "Call Fail, with " + response.getStatusLine().getStatusCode() 
							+ response.getStatusLine().getReasonPhrase());
					if (!Constants.release)Log.d("On-the-go", "pushNotificationUnregister - Push Notification Unregister failed.");
					return AbstractConstants.XSPStatusEnum.FALSE;
				}
			}
		} else {
			if (!Constants.release)Log.d("On-the-go", "pushNotificationUnregister - HttpResponse is  NULL");
			if (!Constants.release)Log.d("On-the-go", "pushNotificationUnregister - Push Notification Unregister failed.");
			return AbstractConstants.XSPStatusEnum.FALSE;
		}
	}

	/**
	 * Issue a POST request to the server.
	 * 
	 * @param endpoint
	 *            POST address.
	 * @param params
	 *            request parameters.
	 * 
	 * @return whether the server answered with result code "0".
	 */
	private static boolean post(String endpoint, Map<String, String> params)
			throws IOException {
		// Throws IOException for transport errors or a non-200 status, and register uses that to
		// decide whether to retry. Returns true only when the XML reply's resultcode element reads
		// 0.
		URL url;
		boolean returnValue = false;
		try {
			url = new URL(endpoint);
		} catch (MalformedURLException e) {
			// A malformed endpoint surfaces as an unchecked exception, which register does not
			// catch.
			throw new IllegalArgumentException("invalid url: " + endpoint);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		// Builds key=value pairs joined by &, with each side URL-encoded as UTF-8. HashMap
		// iteration gives the fields no fixed order. A null value is sent as the text null.
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
			Map.Entry<String, String> param = iterator.next();
			bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();
		HttpURLConnection conn = null;

		try {

			conn = (HttpURLConnection) url.openConnection();
			
			Log.d("On-the-go", "FCM URL:" + url);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// The length is counted in encoded bytes, not characters, so it matches what is
			// written to the stream.
			conn.setRequestProperty("Content-Length",
					"" + Integer.toString(body.getBytes("UTF-8").length));
			conn.setRequestProperty("Content-Language", "en-US");

			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			if (!Constants.release)Log.d("On-the-go", "URL Protocal is: " + url.getProtocol());

			DataOutputStream wr = new DataOutputStream(
					conn.getOutputStream());

			wr.write(body.getBytes("UTF-8"));
			wr.flush();
			wr.close();

			System.out.println("return code1: " + conn.getResponseCode());

			int status = conn.getResponseCode();

			// Any status other than 200 becomes an IOException, so register retries it.
			if (status != 200) {
				throw new IOException("Post failed with error code " + status);
			}

			InputStream inputStream = conn.getInputStream();

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			try {
				// Rejects documents that carry a DOCTYPE when the parser supports this feature. If
				// it does not, parsing goes ahead without the restriction.
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// parser does not support the feature
			}
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputStream);
			doc.getDocumentElement().normalize();

			// A reply without a resultcode or message element makes item(0) null. The resulting
			// NullPointerException is caught by the generic handler below, which returns false
			// instead of throwing.
			String resultCode = doc.getElementsByTagName("resultcode").item(0)
					.getTextContent();
			String resultMessage = doc.getElementsByTagName("message").item(0)
					.getTextContent();

			if (!Constants.release)Log.d("On-the-go", "XML Result Code: " + resultCode);
			if (!Constants.release)Log.d("On-the-go", "XML Message: " + resultMessage);
			if (resultCode.equals("0")) {
				returnValue = true;
			}
			else {
				returnValue = false;
			}

		} catch (IOException e) {
			// I/O errors are rethrown for the retry logic in register, while parse and other
			// errors are logged and yield false.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			returnValue = false;
		} finally {
			// The connection is released on every path, including when an error is rethrown.
			if (conn != null) {
				conn.disconnect();
			}
		}

		return returnValue;
	}

	/** Checks whether microsoft.com can be resolved. */
	private static boolean isInternetAvailableMicro() {
		boolean returnValue = false;

		// Any lookup failure, for example having no network, yields false.
		try {
			InetAddress ip = InetAddress.getByName("microsoft.com");
			if (ip.equals("")) {
				returnValue = false;
			} else {
				returnValue = true;
			}
		} catch (Exception e) {
			returnValue = false;
		}

		return returnValue;
	}

	/** Checks whether google.com can be resolved. */
	public static boolean isInternetAvailableGoogle() {
		boolean returnValue = false;

		// Any lookup failure yields false; the check costs one blocking name lookup.
		try {
			InetAddress ip = InetAddress.getByName("google.com");
			if (ip.equals("")) {
				returnValue = false;
			} else {
				returnValue = true;
			}
		} catch (Exception e) {
			returnValue = false;
		}

		return returnValue;
	}

	/**
	 * Returns the result code "0" on success. Returns null otherwise, including when no code comes
	 * back. The two host checks perform blocking name lookups before the API call is made.
	 */
	public static String callAPIGetMobileNumber(Context context, DataManipulate dm ,String activity) {
		String returnValue = null;

		String profileID = dm.getPID();
		String userID = dm.getUID();
		String pw = dm.getPwd();
		String devicePIN = dm.getDevicePin();

		boolean connectedMicro = isInternetAvailableMicro();
		boolean connectedGoogle = isInternetAvailableGoogle();

		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);		
		// getNetworkOperator gives the numeric MCC and MNC of the current network, or an empty
		// string when the device is not registered on one.
		String networkOperator = telManager.getNetworkOperator();

		if (!Constants.release)Log.d("On-the-go", "getMobileNumberResult - profileID:" + profileID + " userID:" + userID
				+ " pw:***" + " devicePIN:***" + " activity:" + activity);

		if (!Constants.release)Log.d("On-the-go", "getMobileNumberResult - To Microsoft: " + connectedMicro
				+ " ,To Google: " + connectedGoogle
				+ " ,networkOperator: " + networkOperator);

		// The connectivity results and the operator are passed along with the stored profile,
		// user, password and device PIN.
		CommonXmlResult resultMobileNumber = PlatformAPI.getMobileNumber(context, profileID,
				userID, pw, devicePIN, activity, connectedMicro,
				connectedGoogle, networkOperator);

		String resultCode = resultMobileNumber.getResultCode();
		String resultMessage = resultMobileNumber.getMessage();

		if (!Constants.release)Log.d("On-the-go", "getMobileNumberResult Result Code: " + resultCode);
		if (!Constants.release)Log.d("On-the-go", "getMobileNumberResult Result Message: " + resultMessage);

		if ((resultCode != null) && (resultCode.equals("0"))) {
			if (!Constants.release)Log.d("On-the-go", "getMobileNumberResult return true with " + resultCode
					+ " Message: " + resultMessage);

			returnValue = resultCode;
		} else {
			if (!Constants.release)Log.d("On-the-go", "getMobileNumberResult return false: " + resultCode
					+ " " + resultMessage);

			returnValue = null;
		}

		return returnValue;
	}

}
