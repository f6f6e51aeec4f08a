package com.obmemex.mobile.hktsmartline.activity;
import android.os.AsyncTask;
import android.util.Log;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

// Presence management screen. The asynchronous call-forwarding task applies a chosen mode
// (reach me everywhere, in a meeting, out of town, private life) by checking the account and
// calling the platform APIs in order.
public class CallMgntPresenceMgntActivity extends CustomActivity {

	// Step of the last mode change that failed
	public static int callForwardAsyncFailAtAPIIndex;
	DataManipulate dm;

	/**
	 * what[0] is the selection. what[1] is the destination number or the meeting target date,
	 * depending on the mode. The result is a status code; 2006 means a step failed, and for most
	 * steps callForwardAsyncFailAtAPIIndex holds that step number from 1 to 9.
	 */
	private class CallForwardAsyncTask extends AsyncTask<Object, Void, Integer> {
		@Override
		protected Integer doInBackground(Object... what) {

			String selection = (String) what[0];

			// Checked before any network call, so no step runs while offline.
			if (!AppUtil.hasDataConnection(CallMgntPresenceMgntActivity.this))
				return 2002;

			if (!Constants.release)
				Log.d("On-the-go", "CallForwardAsyncTask - Check Account Status");

			////////////////////////////////////////////////////
			// Check Account Status
			////////////////////////////////////////////////////
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(CallMgntPresenceMgntActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

			if (!Constants.release && userProfile != null)
				Log.d("On-the-go", "CallForwardAsyncTask - Check Account Status" + " - ResultCode:" + userProfile.getResultCode() + userProfile.getMessage());

			// Any other result, including a null profile, is not treated as an error; the flow
			// goes on using the status, line feature and flags already held in dm.
			if ((userProfile != null) && ("0".equals(userProfile.getResultCode()))) {
				if (!Constants.release)
					Log.d("On-the-go", "CallForwardAsyncTask - Check Account Status" + " - Retrieve profile Succeed");

				dm.setStatus(userProfile.getStatus());
				dm.setIddStatus(userProfile.getIddStatus());
				String acctStatus = dm.getStatus();
				dm.getIddStatus();

				// These are exact, case-insensitive matches, so "suspended-tos" is caught by the
				// suspended test, not the "tos" test.
				if (acctStatus.equalsIgnoreCase("terminated"))
					return 5013;
				if (acctStatus.equalsIgnoreCase("tos"))
					return 5012;
				if ((acctStatus.equalsIgnoreCase("suspended")) || (acctStatus.equalsIgnoreCase("suspended-tos")))
					return 5011;
			} else if (userProfile != null && "1008".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("Matched")) {
					return 5017;
			} else if (userProfile != null && "1016".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("devicePIN")) {
				return 5016;
			}

			String lineType = dm.getLineFeature();

			if (!Constants.release)
				Log.d("On-the-go", "CallForwardAsyncTask - LineType = " + lineType);

			if (selection.equals("SELECT_REACH_ME_EVERYWHERE")) {
				String destination=null;

					// With recording or Broadworks Anywhere on, the destination comes from the
					// server and what[1] is ignored. The literal "E401" maps to the same 2017 as
					// an E401 status from later calls.
					if(dm.getRecording().equals("TRUE") ||
						dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")){
					destination = HttpXSPUtil.broadworksAnywhereGetDN(CallMgntPresenceMgntActivity.this);

					if(destination==null)
						return 2004;
					if(destination.equalsIgnoreCase("E401"))
						return 2017;
				}else
					destination = (String) what[1];

				// 2004 covers an empty or non-numeric destination; 2005 covers a number that is
				// not a Hong Kong mobile after "852" is removed.
				if ((destination == null) || (destination.equals(""))
						|| (!checkDestinationIsNumber(destination)))
					return 2004;

				// The trimmed, 852-less form is the one sent to the server and later stored as the
				// last SIM ring number.
				String destination852 = CallNumberProcess.remove852(destination.trim());

				if (!checkDestinationIsHKMobileNumber(destination852))
					return 2005;

				if(dm.getRecording().equals("TRUE") ||
						dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")){
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 1.Enable Broadworks Anywhere");
					AbstractConstants.XSPStatusEnum reStatus = HttpXSPUtil.broadworksAnywhereToggleSimRing(CallMgntPresenceMgntActivity.this, true, destination852);
					if(reStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
						// The failure index is set only before some 2006 returns and is never
						// cleared here, so it can still hold a value from an earlier run.
						callForwardAsyncFailAtAPIIndex = 1;
						return 2006;
					}else if(reStatus.equals(AbstractConstants.XSPStatusEnum.E401)) {
						return 2017;
					}
				} else {
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 1.SIM Ring ON");

					// Recall httpXSP - SimRing On
					String xspUri = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";
					String auth = dm.getEncodedAuthXSP();
					boolean state = true;
					String requestXml = setupHttpSimRingXML(state, destination852, dm.getAnswerConfirmationRequired(), dm);
					HttpXSPUtil httpxsp = new HttpXSPUtil("https://xsp.pccwone.com", xspUri, auth, requestXml);
					int SimRingStatusCode = httpxsp.runPut(getApplicationContext());
					// Status 1104 is reported as a step 1 failure and 1105 as 2017. Every other
					// status code counts as success.
					if (SimRingStatusCode == 1104) {
						callForwardAsyncFailAtAPIIndex = 1;
						return 2006;
					} else if (SimRingStatusCode == 1105) {
						return 2017;
					}
				}

				if((dm.getRecording().equals("TRUE") ||
						dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE"))) {
				if (!Constants.release)
					Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 2.Modify VIP List with Criteria is Any");
				AbstractConstants.XSPStatusEnum reStatus = HttpXSPUtil.broadworksAnywhereDeleteVIPList(CallMgntPresenceMgntActivity.this,destination852);

				if (reStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
					callForwardAsyncFailAtAPIIndex = 2;
					return 2006;
				} else if (reStatus.equals(AbstractConstants.XSPStatusEnum.E401)) {
					return 2017;
				}

				// Only FALSE stops the flow at this step; any other status, E401 included, goes on
				// to step 3.
				reStatus = HttpXSPUtil.broadworksAnywhereModifyVIPList(CallMgntPresenceMgntActivity.this, destination852, false, null);
					if (reStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
						callForwardAsyncFailAtAPIIndex = 2;
						return 2006;
					}

				}else {
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 2.Switch OFF SIM Ring WhiteList");
					if (!callAPISimRingPersonalModifyCriteria(false, dm)) {
						callForwardAsyncFailAtAPIIndex = 2;
						return 2006;
					}
				}

				if (!Constants.release)
					Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 3-1.callFwd CFA disactive");
				if (!callAPICallFwd("CFA", "", "disactive", dm)) {
					callForwardAsyncFailAtAPIIndex = 3;
					return 2006;
				}

				// CFB and CFNA are turned off for any value other than "true", ignoring case, but
				// only when the value is non-null.
				if((dm.getIsOneCommUser()!=null)&&(!dm.getIsOneCommUser().equalsIgnoreCase("true"))) {
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 3-2.callFwd CFB disactive");
					if (!callAPICallFwd("CFB", "", "disactive", dm)) {
						callForwardAsyncFailAtAPIIndex = 3;
						return 2006;
					}

					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 3-3.callFwd CFNA disactive");
					if (!callAPICallFwd("CFNA", "", "disactive", dm)) {
						callForwardAsyncFailAtAPIIndex = 3;
						return 2006;
					}
				}

				// Step 4 runs only when the flag is exactly "FALSE", which is narrower than the
				// test above.
				if (dm.getIsOneCommUser().equals("FALSE")) {
					String cfbcfnaSetting = "OFF";
					// CFBCFNA is set ON only for an IDAP user or a VACANT line, and then only when
					// IDAP call forward is enabled; otherwise it is set OFF.
					if (((dm.getIsIDAPUser().equals("TRUE")) || (dm.getLineFeature().equals("VACANT"))) && (dm.getIdapEnableCallForward().equals("TRUE"))) {
						cfbcfnaSetting = "ON";
					}
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 4.User Voice Messaging Setting CFBCFNA " + cfbcfnaSetting);
					if (!callAPIUserModifyVoiceManagement("CFBCFNA", cfbcfnaSetting, dm)) {
						callForwardAsyncFailAtAPIIndex = 4;
						return 2006;
					}
				}

				if (!Constants.release)
					Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 5.User Voice Messaging Setting VM OFF");
				if (!callAPIUserModifyVoiceManagement("VM", "OFF", dm)) {
					callForwardAsyncFailAtAPIIndex = 5;
					return 2006;
				}

				// Shared call appearance is turned off only for softphone lines.
				if (dm.getSoftphone().equals("TRUE")) {
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 6.SCA OFF (ONLY for Comm.Save User)");
					if (!callAPIShallCallAppearance(false, dm)) {
						callForwardAsyncFailAtAPIIndex = 6;
						return 2006;
					}
				}

				if (!Constants.release)
					Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 7.setCSBizCat to 3");
				if (!callAPISetCSBizCategory("3", dm)) {
					callForwardAsyncFailAtAPIIndex = 7;
					return 2006;
				}

				if (!Constants.release)
					Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 8.Set Feature Group to 1");
				if (!callAPISetFeatureGroup("1", dm)) {
					callForwardAsyncFailAtAPIIndex = 8;
					return 2006;
				}

				// Push registration is attempted only when this flag is set.
				if (Constants.debugMultiDevicesLabel) {
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 9.Register Broadsoft Push Notification");

					String regId = MyInstanceIDListenerService.getToken();

					// An empty token skips push registration and does not fail the mode change.
					// The mobile number lookup must return exactly "0", or 2006 is returned
					// without setting the failure index.
					if (regId.equals("")) {

						if (!Constants.release) {
							Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 9. regId is empty");
						}
					} else {

						String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(CallMgntPresenceMgntActivity.this, dm, "CallMgntPresenceMgntActivity");

						if (!Constants.release) {
							Log.d("On-the-go", "getMobileNumberResult: " + getMobileNumberResult);
						}

						if ((getMobileNumberResult == null) || (!getMobileNumberResult.equals("0"))) {

							if (!Constants.release) {
								Log.d("On-the-go", "Get mobile number failed.");
							}
							return 2006;
						}

						// The second argument matches the feature group set in step 8. Unlike
						// earlier steps, E401 here gives 2006 with index 9, not 2017.
						AbstractConstants.XSPStatusEnum reStatus = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(CallMgntPresenceMgntActivity.this, dm, regId, "1");
						if (reStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
							callForwardAsyncFailAtAPIIndex = 9;
							return 2006;
						} else if (reStatus.equals(AbstractConstants.XSPStatusEnum.E401)) {
							callForwardAsyncFailAtAPIIndex = 9;
							return 2006;
						}
					}
				}
				// Local state changes only after every remote step has succeeded. A failure
				// partway returns early and leaves the earlier remote changes applied, with the
				// stored mode and feature group unchanged.
				dm.setLastUseSimRingNumber(destination852);
				if (!Constants.release)
					Log.d("On-the-go", "PresMgntMode setSelectedPresMgntMode: MODE_EVERYWHERE ");
				dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
				dm.setFeatureGroup("1");

				return 2007;
			} else if (selection.equals("SELECT_IN_A_MEETING")) {
				String targetDate = (String) what[1];
				if (!Constants.release)
					Log.d("On-the-go", "target: " + targetDate);

				return inAMeettingMode(targetDate);

			} else if (selection.equals("SELECT_OUT_OF_TOWN")) {

				// A null answer gives 5016, the same code as a device PIN mismatch. An unlimited
				// plan gives 7001 and changes nothing.
				String roaming = CloudBucket.isUnlimitedPlan(CallMgntPresenceMgntActivity.this);
				if (roaming == null) {

					return 5016;
				} else if (roaming.equalsIgnoreCase("true")) {

					return 7001;
				}
				String pnsToken = MyInstanceIDListenerService.getToken();
				return outOfTownMode(dm, pnsToken, CallMgntPresenceMgntActivity.this);
			} else if (selection.equals("SELECT_PRIVATE_LIFE")) {

				// The private-life destination is only trimmed. "852" is not removed, and it must
				// already pass the Hong Kong mobile check.
				String destination = ((String) what[1]).trim();
				if ((destination == null) || (!checkDestinationIsHKMobileNumber(destination)))
					return 2004;

				if(dm.getRecording().equals("TRUE") || (dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE"))){
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach Me at Office" + " - 1.Enable Broadworks Anywhere");
					// In private mode, SIM ring is enabled only when the VIP white list is valid,
					// rather than always, as in the everywhere mode.
					AbstractConstants.XSPStatusEnum reStatus = HttpXSPUtil.broadworksAnywhereToggleSimRing(CallMgntPresenceMgntActivity.this, isVIPWhiteListValid(dm), destination);
					if (reStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
						callForwardAsyncFailAtAPIIndex = 1;
						return 2006;
					} else if (reStatus.equals(AbstractConstants.XSPStatusEnum.E401)) {
						return 2017;
					}
				} else {
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach Me at Office" + " - 1.SIM Ring ON");

					// Recall httpXSP - SimRing On
					String xspUri = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";
					String auth = dm.getEncodedAuthXSP();
					String answerConfirmationRequired = dm.getAnswerConfirmationRequired();
					String requestXml = setupHttpSimRingXML(isVIPWhiteListValid(dm), destination, answerConfirmationRequired, dm);
					HttpXSPUtil httpxsp = new HttpXSPUtil("https://xsp.pccwone.com", xspUri, auth, requestXml);
					int SimRingStatusCode = httpxsp.runPut(getApplicationContext());
					if (SimRingStatusCode == 1104) {
						callForwardAsyncFailAtAPIIndex = 1;
						return 2006;
					} else if (SimRingStatusCode == 1105) {
						return 2017;
					}
					if (!Constants.release) {
						Log.d("On-the-go", "PresMgnt - Reach Me at Office" + " - 2.Switch ON SIM RING WhiteList - WhiteListValid?" + isVIPWhiteListValid(dm));
					}

					if (!callAPISimRingPersonalModifyCriteria(isVIPWhiteListValid(dm), dm)) {
						callForwardAsyncFailAtAPIIndex = 2;
						return 2006;
					}
				}

				// The VIP list is deleted and then rebuilt in "specified only" form from dm. Only
				// FALSE stops the flow for either call.
				if((dm.getRecording().equals("TRUE")) ||
						(dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE"))){
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach Me at Office" + " - 2.Modify VIP List with Criteria is \"Specified Only\"");
					if(HttpXSPUtil.broadworksAnywhereDeleteVIPList(CallMgntPresenceMgntActivity.this, destination).equals(AbstractConstants.XSPStatusEnum.FALSE)){
						callForwardAsyncFailAtAPIIndex = 2;
						return 2006;
					}

					if(HttpXSPUtil.broadworksAnywhereModifyVIPList(CallMgntPresenceMgntActivity.this, destination, true, getVIPListArrayListForBroadworksAnywhere(dm)).equals(AbstractConstants.XSPStatusEnum.FALSE)){
						callForwardAsyncFailAtAPIIndex = 2;
						return 2006;
					}
				}

				if (!Constants.release)
					Log.d("On-the-go", "PresMgnt - Reach Me at Office" + " - 3-1.callFwd CFA disactive");
				if (!callAPICallFwd("CFA", "", "disactive", dm)) {
					callForwardAsyncFailAtAPIIndex = 3;
					return 2006;
				}

				if ((dm.getIsOneCommUser() != null) && (!dm.getIsOneCommUser().equalsIgnoreCase("true"))) {
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach Me at Office" + " - 3-2.callFwd CFB disactive");
					if (!callAPICallFwd("CFB", "", "disactive", dm)) {
						callForwardAsyncFailAtAPIIndex = 3;
						return 2006;
					}

					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach Me at Office" + " - 3-3.callFwd CFNA disactive");
					if (!callAPICallFwd("CFNA", "", "disactive", dm)) {
						callForwardAsyncFailAtAPIIndex = 3;
						return 2006;
					}
				}

				if (dm.getIsOneCommUser().equals("FALSE")) {
					String cfbcfnaSetting = "OFF";
					if (((dm.getIsIDAPUser().equals("TRUE")) || (dm.getLineFeature().equals("VACANT"))) && (dm.getIdapEnableCallForward().equals("TRUE"))) {
						cfbcfnaSetting = "ON";
					}
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me at Office" + " - 4.User Voice Messaging Setting CFBCFNA " + cfbcfnaSetting);
					if (!callAPIUserModifyVoiceManagement("CFBCFNA", cfbcfnaSetting, dm)) {
						callForwardAsyncFailAtAPIIndex = 4;
						return 2006;
					}
				}

				if (!Constants.release)
					Log.d("On-the-go", "PresMgnt - Reach me at Office" + " - 5.User Voice Messaging Setting VM OFF");
				if (!callAPIUserModifyVoiceManagement("VM", "OFF", dm)) {
					callForwardAsyncFailAtAPIIndex = 5;
					return 2006;
				}

				if (dm.getSoftphone().equals("TRUE")) {
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me at Office" + " - 6.SCA OFF (ONLY for Comm.Save User)");
					if (!callAPIShallCallAppearance(false, dm)) {
						callForwardAsyncFailAtAPIIndex = 6;
						return 2006;
					}
				}

				if (!Constants.release)
					Log.d("On-the-go", "PresMgnt - Reach me at Office" + " - 7.setCSBizCat to 3");
				if (!callAPISetCSBizCategory("3", dm)) {
					callForwardAsyncFailAtAPIIndex = 7;
					return 2006;
				}

				if (!Constants.release)
					Log.d("On-the-go", "PresMgnt - Reach me at Office" + " - 8.Set Feature Group to 4");
				if (!callAPISetFeatureGroup("4", dm)) {
					callForwardAsyncFailAtAPIIndex = 8;
					return 2006;
				}

				if (Constants.debugMultiDevicesLabel) {
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me at Office" + " - 9.Register/DeRegister Broadsoft Push Notification");

					String regId = MyInstanceIDListenerService.getToken();

					if (regId.equals("")) {
						if (!Constants.release) {
							Log.d("On-the-go", "PresMgnt - Reach me at Office" + " - 9. regId is empty");
						}
					} else {

						String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(CallMgntPresenceMgntActivity.this, dm, "CallMgntPresenceMgntActivity");

						if (!Constants.release) {
							Log.d("On-the-go", "getMobileNumberResult: " + getMobileNumberResult);
						}

						if ((getMobileNumberResult == null) || (!getMobileNumberResult.equals("0"))) {

							if (!Constants.release) {
								Log.d("On-the-go", "Get mobile number failed.");
							}
							return 2006;
						}
						// register or de-register as necessary
						AbstractConstants.XSPStatusEnum reStatus = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(CallMgntPresenceMgntActivity.this, dm, regId, "4");

						if (reStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
							callForwardAsyncFailAtAPIIndex = 9;
							return 2006;
						} else if (reStatus.equals(AbstractConstants.XSPStatusEnum.E401)) {
							callForwardAsyncFailAtAPIIndex = 9;
							return 2006;
						}
					}
				}

				dm.setLastUseSimRingNumber(destination);
				if (!Constants.release)
					Log.d("On-the-go", "PresMgntMode setSelectedPresMgntMode: MODE_PRIVATE ");
				dm.setSelectedPresMgntMode("MODE_PRIVATE");
				dm.setFeatureGroup("4");

				return 2010;
			}
			// An unrecognised selection returns 2006 without touching the failure index.
			return 2006;
		}
	}
}
