/*
 * Handles a push-triggered SIP login: doSipReg records the incoming call number and appearance in
 * static fields, then starts an AsyncTask that fetches the user profile and, for softphone
 * accounts, renews the SIP credentials. On success the background step saves status and SIP
 * details to the app's shared preferences. The main-thread step then turns auto start on and calls
 * MobileSipService's HTTPS login, unless the connection is mobile data and 3G VoIP is disallowed.
 * A failed server connection turns auto start off.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;

import org.linphone.NetworkManager;

/**
 * <h1>PushMessageUtilities</h1>
 * Support the functionalities of PushMessage background services<br>
 * <br>
 * <br>
 * <b>Interface</b>
 * <ul>
 * <li>{@link #doSipReg(Context, String, String)} Perform Sip login function</li>
 * </ul>
 * <br>
 * <br>
 */
public final class PushMessageUtilities {


	public static boolean isNewIncoming = false;
	public static String incomingCallNumber; // The incoming call number from a PN
	public static String appearance; // The recent call appearance

	/**
	 * These are the result codes that doInBackground returns and onPostExecute matches; of them,
	 * the task only ever produces ACCOUNT_NORMAL, NO_INTERNET_CONNECTION and ACCOUNT_NOT_CHECK.
	 */
	private static final int NO_INTERNET_CONNECTION = 2002;

	private static final int ACCOUNT_NORMAL = 0;
	private static final int ACCOUNT_SUSPENDED = 5011;
	private static final int ACCOUNT_TOS = 5012;
	private static final int ACCOUNT_TERMINATED = 5013;
	private static final int ACCOUNT_IDD_TIDD = 5014;
	private static final int ACCOUNT_NOT_CHECK = 5015;
	private static final int ACCOUNT_INVALID_DEVICE_PIN = 5016;
	private static final int ACCOUNT_INVALID_PASSWORD = 5017;


	/**
	 * This will perform SIP login function<br>
	 * 
	 * @param context
	 *            Application context
	 * @param incomingCallNumber
	 *            The incoming call number
	 * @param appearance
	 *            A String represent recent call appearance
	 */
	public static void doSipReg(Context context, String incomingCallNumber, String appearance) {
		if (!Constants.release)
			Log.d("On-the-go", "PushMessageUtilities, doSipReg");
		if (!Constants.release)
			Log.d("On-the-go", "(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = f 2");
		NetworkManager.CHANGE_TO_CONNECTING = false;

		// Both values are written before the task starts, so each call replaces the values from
		// any earlier push.
		PushMessageUtilities.incomingCallNumber = incomingCallNumber;
		PushMessageUtilities.appearance = appearance;

		// The context is passed as the task's only parameter and read back as params[0].
		new SipRegAsyncTask().execute(context);
	}

	private static class SipRegAsyncTask extends AsyncTask<Object, Void, Integer> {
		DataManipulate data;
		/**
		 * Both fields are set in doInBackground and then read in onPostExecute, which AsyncTask
		 * runs afterwards on the main thread.
		 */
		Context ctx;

		protected void onPreExecute() {
			super.onPreExecute();
			if (!Constants.release)
				Log.d("On-the-go", "PushMessageUtilities, First Async Task Start");
		};

		@Override
		protected Integer doInBackground(Object... params) {
			ctx = (Context) params[0];
			data = new DataManipulate(ctx);
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
					ctx, data.getPID(), data.getUID(), data.getPwd(), data.getDevicePin());
			DataManipulate dataManipulate = new DataManipulate(ctx);
			ModifySipCredentials sipCredentials;
			// The check is case-sensitive: only "TRUE" renews the SIP password; any other value
			// leaves sipCredentials null, which later forces ACCOUNT_NOT_CHECK.
			if (dataManipulate.getSoftphone().equals("TRUE")) {
				sipCredentials = PlatformAPI.renewSipPassword(ctx, data.getPID(),
						data.getUID(), data.getPwd(), data.getDevicePin());
			}
			else sipCredentials = null;
			if (userProfile.isConnectServerFailedFlag()) {
				return NO_INTERNET_CONNECTION;
			} else {

				if (!Constants.release)
					Log.d("On-the-go",
							"PushMessageUtilities - auto retrieve profile " + userProfile.getResultCode() + " - "
									+ userProfile.getMessage());
				// Success needs result code "0" from both calls and a non-empty SIP password; for
				// example, a profile with code "0" but credentials with code "1" returns
				// ACCOUNT_NOT_CHECK, and nothing is saved.
				if (userProfile != null && "0".equals(userProfile.getResultCode())
						&& sipCredentials != null && "0".equals(sipCredentials.getResultCode()) &&
						sipCredentials.getSipPwd() != null && !sipCredentials.getSipPwd().equals("")) {
					if (!Constants.release)
						Log.d("On-the-go", "PushMessageUtilities - auto retrieve profile success");

					// Writes to the same preferences file that PhoneProfiles reads; apply() saves
					// in the background and reports no failure.
					SharedPreferences.Editor editor = ctx.getSharedPreferences(
							"com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE).edit();
					editor.putString("status", userProfile.getStatus());
					editor.putString("iddstatus", userProfile.getIddStatus());
					editor.putString("sipNumber",
							sipCredentials.getSipPhoneNum());
					editor.putString("sipAuthUser",
							sipCredentials.getSipAuthUsr());
					editor.putString("sbcDomain",
							sipCredentials.getSbcDomain());
					editor.putString("sipPwd", sipCredentials.getSipPwd());
					editor.apply();

					return ACCOUNT_NORMAL;
				} else {
					if (!Constants.release)
						Log.d("On-the-go", "PushMessageUtilities - auto retrieve profile fail");
					// since no sip info is found from server, so do not do
					// register
					return ACCOUNT_NOT_CHECK;
				}
			}
		}

		protected void onPostExecute(Integer result) {
			if (!Constants.release)
				Log.d("On-the-go", "userProfile.getResultCode = " + result);
			// ACCOUNT_NOT_CHECK matches none of the branches, so in that case auto start is left
			// unchanged.
			if (result != null && result.equals(ACCOUNT_NORMAL)) {
				if (!Constants.release)
					Log.d("On-the-go", "PushMessageUtilities - First Async Task Success");
				if (!Constants.release)
					Log.d("On-the-go", "PushMessageUtilities - Start Sip Reg");
				DialPadActivity.turnAutoStartOn(ctx, true);
				// status 2 is a mobile data connection
				if (AppUtil.getDataConnectionStatus(ctx) == 2
						&& (AppUtil.getDataConnectionStatus(ctx) != 2 || data
								.getAllow3GVoip().equals("FALSE"))) {
					// Reached only when the status is 2 and getAllow3GVoip() returns "FALSE"; with
					// status 2 and any other value, or with a different status, the login goes
					// ahead.
					if (!Constants.release)
						Log.d("On-the-go", "PushMessageUtilities - Cannot do sip reg in 3G");
					return;
				} else {

					// The handler is tied to the main looper, so anything posted to it runs on the
					// UI thread.
					MobileSipService.getInstance().httpsLogin(ctx, new Handler(Looper.getMainLooper()));

					if (!Constants.release)
						Log.d("On-the-go", "check incoming call");
				}
			} else if (result != null && result.equals(NO_INTERNET_CONNECTION)) {
				if (!Constants.release)
					Log.d("On-the-go",
							"PushMessageUtilities - Cannot do sip reg, no internet connection");
				DialPadActivity.turnAutoStartOn(ctx, false);
			} else if (result != null && !result.equals(ACCOUNT_NOT_CHECK)) {
				if (!Constants.release)
					Log.d("On-the-go",
							"PushMessageUtilities - Cannot do sip reg, no any account information");
				DialPadActivity.turnAutoStartOn(ctx, false);
			}

			super.onPostExecute(result);
		}
	}
}
