package com.obmemex.mobile.hktsmartline;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import java.util.HashMap;
import java.util.Map;

public class AbstractDialPadActivity extends CustomActivity implements View.OnClickListener,
		View.OnLongClickListener, View.OnKeyListener {

	/**
	 * Static, so all instances share it. It holds the number waiting to be registered.
	 */
	public static String usingMobileNumber = "";

	/* For Data Storage */
	protected DataManipulate dataStorage = null;

	private boolean needSetMobileNumber = false;

	private boolean isCallThruMakeCall = false;

	/*
	 * ============================================ Call Through Logic
	 * ============================================
	 */

	// Validates the number, checks SIM and data state, optionally registers the
	// mobile number, requests an IMRN and then hands the result to the UI.
	private class CallThroughAsyncTask extends
			AsyncTask<Object, Void, Integer> {

		String calledPartyAddress = null;
		String callThroughImrn = null;
		String otherOperatorPrefix = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showCallThroughDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// params must be a Boolean followed by a String, or the casts throw.
			boolean call3g = (Boolean) params[0];

			// Remove separators from the dialled number first
			calledPartyAddress = PhoneNumberUtils
					.stripSeparators((String) params[1]);

			// Null or whitespace-only input returns 2005, which shows the last call instead of
			// dialling.
			if (calledPartyAddress == null
					|| (calledPartyAddress != null && calledPartyAddress.trim()
							.length() == 0)) {

				if (!Constants.release) {
					Log.d("On-the-go", "Native Call - target number is empty");
				}

				return 2005;
			}

			/*
			 * Checking if the special number have illegal digit
			 */
			if (!CallNumberProcess.checkDestinationIsNumber(calledPartyAddress)) {

				return 2016;
			}

			/*
			 * Checking not support no SIM case
			 */
			TelephonyManager telephonyManager = ((TelephonyManager) getSystemService("phone"));
			// Any state other than ready, including absent or locked, returns 2004.
			if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {

				return 2004;
			}

			if (CallNumberProcess.isCallNumberBlocked(calledPartyAddress,
					AbstractDialPadActivity.this)) {
				if (!Constants.release) {
					Log.d("On-the-go", "Native Call - target number with Blocking number");
				}
				return 2007;
			}

			/*
			 * Checking if network not available
			 */
			if (!AppUtil.hasDataConnection(AbstractDialPadActivity.this)) {

				return 2001;
			}

			// 2009 is returned only when no number is stored and no registration is pending.
			// onPostExecute then opens the mobile number entry popup.
			if (dataStorage.getCallThroughMobileNumber().equals("")
					&& !needSetMobileNumber) {

				return 2009;
			}

			// The blocking check above sees the stripped but unmapped number. The "0060" check and
			// everything after it use the mapped number.
			calledPartyAddress = CallNumberProcess.callNumberMapping(calledPartyAddress);

			if (!Constants.release) {
				Log.d("On-the-go", "Native Call - White List Target: " + calledPartyAddress);
			}

			if (calledPartyAddress.startsWith("0060")) {
				String prefixCode = dataStorage.getIddStatus();
				if (prefixCode.equalsIgnoreCase("tidd")
						|| prefixCode.equalsIgnoreCase("suspend-tidd")
						|| prefixCode.equalsIgnoreCase("inactive-tidd")) {

					return 8;
				} else if (prefixCode.equalsIgnoreCase("inactive")) {

					return 12;
				}
			}

			if (dataStorage.getPrivateCall().equals("YES")) {
				if (!Constants.release) {
					Log.d("On-the-go", "Native Call - Current target is - " + calledPartyAddress);
				}

				// The prefix is added after the "0060" check, so that check never sees it. The
				// prefixed number is what the IMRN request sends, what is saved as the last
				// outgoing number and what is dialled.
				calledPartyAddress = "133" + calledPartyAddress;
			}

			if (!Constants.release) {
				Log.d("On-the-go", "Native Call - Final Calling Number is - " + calledPartyAddress);
			}

			// The flag is cleared before the PUT is sent, so a failed registration is not retried
			// on the next call. With no stored number, the next call returns 2009 and asks for the
			// number again.
			if (needSetMobileNumber) {
				needSetMobileNumber = false;

				String encodedAuth = dataStorage.getEncodedAuthXSP();
				String actionUrl = "/com.broadsoft.xsi-actions/v2.0/user/"
						+ dataStorage.getXSIUserName()
						+ "/services/broadworksmobility";

				String bodyParam = HttpXSPUtil.setupHttpBroadWorksMobilityXML(usingMobileNumber);

				HttpXSPUtil httpUtil = new HttpXSPUtil(
						"https://xsp.provider.example", actionUrl, encodedAuth,
						bodyParam);

				int resultSetMobileNum = httpUtil.runPut(getApplicationContext());
				// Only 1103 counts as success. The stored number is saved before usingMobileNumber
				// is cleared. 1105 maps to 2029 and any other result to 2012.
				if (resultSetMobileNum == 1103) {

					dataStorage.setCallThroughMobileNumber(usingMobileNumber);
					usingMobileNumber = "";

					if (!Constants.release) {
						Log.d("On-the-go", "Call Thru - Set Mobile Number OKAY");
					}

				} else {

					if (resultSetMobileNum == 1105) {
						return 2029;
					}

					return 2012;
				}
			}

			if (!Constants.release) {
				Log.d("On-the-go", "Call Thru - Get IMRN");
			}

			String url = "https://xsp.provider.example"
					+ "/com.broadsoft.xsi-actions/v2.0/user/"
					+ dataStorage.getXSIUserName() + "/calls/imrn";

			Map<String, String> m = new HashMap<String, String>();
			m.put("calledPartyAddress", calledPartyAddress);

			// This is read after any registration above, so a number registered in this run is
			// used.
			m.put("callingPartyAddress", dataStorage.getCallThroughMobileNumber());

			if (!Constants.release) {
				Log.d("On-the-go", "CALL THROUGH calledPartyAddress: "
						+ calledPartyAddress);
			}

			if (!Constants.release) {
				Log.d("On-the-go",
					"CALL THROUGH callingPartyAddress: "
						+ dataStorage.getCallThroughMobileNumber());
			}

			try {
				this.callThroughImrn = AbstractDialPadActivity.post(url, m,
						dataStorage, calledPartyAddress,
						dataStorage.getCallThroughMobileNumber(),
						AbstractDialPadActivity.this);

			} catch (Exception e) {
				// Network error
				e.printStackTrace();

				return 2003;
			}

			// A null or empty IMRN is reported as 2003, the same as a request exception.
			if (this.callThroughImrn == null
					|| this.callThroughImrn.equals("")) {

				return 2003;
			}

			if (!Constants.release) Log.d("On-the-go", "CALL THROUGH IMRN: " + callThroughImrn);

			return 2002;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			dismissCallThroughDialog();

			// Cases processing
			if (result.equals(2001)) {

				showDialog(2001);

			} else if (result.equals(2005)) {

				showLastCall();

			} else if (result.equals(2006)) {

				showDialog(2006);

			} else if (result.equals(2004)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(AbstractDialPadActivity.this,
								R.style.SmartlineAlertDialogStyle));
				builder.setMessage(R.string.keypad_call_thru_no_sim);
				builder.setPositiveButton(R.string.common_ok, null);
				builder.show();

			} else if (result.equals(2007)) {

				showDialog(2007);

			} else if (result.equals(2008)) {

				showDialog(2008);

			} else if (result.equals(2009)) {

				displayEnterMobilePopup(usingMobileNumber);

			} else if (result.equals(2012)) {

				showDialogCallThruSetFail();

			} else if (result.equals(2003)) {

				showDialog(2003);

			} else if (result.equals(2002)) {

				PlatformAPI.FirebaseAnalyticsLog(AbstractDialPadActivity.this, "Call[call through]");

				dataStorage.setLastOutgoingNumber(calledPartyAddress);
				isCallThruMakeCall = false;

				makeNativeCall(calledPartyAddress, callThroughImrn);

			} else if (result.equals(2016)) {

				showDialog(2016);

			} else if (result.equals(2010)) {

				showDialog(2010);

			} else if (result.equals(2061)) {

				show2NIDDPrefixBlockPrompt(otherOperatorPrefix);

			} else if (result.equals(2029)) {

				showDialog(2029);

			} else if (result.equals(8)) {

				showDialog(8);

			} else if (result.equals(12)) {

				showDialog(12);

			}
		}
	}

};
