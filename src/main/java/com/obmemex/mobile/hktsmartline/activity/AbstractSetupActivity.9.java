package com.obmemex.mobile.hktsmartline.activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageButton;
import com.orhanobut.logger.Logger;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import java.util.Locale;

/**
 * Base for setup pages. The service flags decide which numbers are validated and sent, and the
 * tasks advance currentStep on success.
 */
public class AbstractSetupActivity extends CustomActivity {
	DataManipulate dm = null;
	boolean haveSIMRing = false;
	boolean haveCallThru = false;
	boolean haveSoftPhone = false;
	boolean allowPresenceMgnt = false;
	protected int currentStep = 0;
	protected boolean testOnlyOnePage;
	protected ImageButton naviBack = null;
	SharedPreferences sp;
	
	/**
	 * Params in order: call-through number, SIM ring number, Broadworks username, password. The
	 * result is an int code that onPostExecute maps to a dialog; 7005 means success.
	 */
	protected class SetBroadWorksMobileNumberAsyncTask extends
			AsyncTask<Object, Void, Integer> {
		private boolean naviBackIsShown;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Show dialog
			showCallThroughDialog();
			// Read here on the UI thread, since doInBackground runs on a worker thread. It later
			// decides whether anywhere mode is run: only when no call-through number is stored yet
			// or the back button was hidden.
			naviBackIsShown = naviBack.isShown();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			Integer returnCode = 0;
			String callThruNumber = (String) params[0];
			String simRingNumber = (String) params[1];
			String broadworkUsername = (String) params[2];
			String broadworkPassword = (String) params[3];

			if (!Constants.release)
				Log.d("On-the-go", "set number: callThruNumber "
						+ callThruNumber);
			if (!Constants.release)
				Log.d("On-the-go", "set number: simRingNumber " + simRingNumber);

			// Validation runs only for enabled services. Checks go in this order: empty or
			// non-numeric gives 7006, then the number is stripped of 852 and must be an HK mobile
			// (7006), then blocked numbers give 7003.
			if (haveCallThru) {
				// validate not empty and a number
				if (callThruNumber == null || callThruNumber.equals("")
						|| !(DialPadActivity.checkDestinationIsNumber(callThruNumber))) {
					return 7006;
				}
				// validate if HK number
				callThruNumber = CallNumberProcess.remove852(callThruNumber);
				if (!(CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(callThruNumber))) {
					return 7006;
				}
				// validate for black list
				if (CallNumberProcess.isNumberBlocked(callThruNumber, AbstractSetupActivity.this)
						|| CallNumberProcess.isCallNumberBlocked(callThruNumber, AbstractSetupActivity.this)) {
					returnCode = 7003;
					return returnCode;
				}
			}

			if (haveSIMRing) {
				// validate not empty and a number
				if (simRingNumber == null || simRingNumber.equals("")
						|| !(DialPadActivity.checkDestinationIsNumber(simRingNumber))) {
					return 7006;
				}
				
				// validate if HK number
				simRingNumber = CallNumberProcess.remove852(simRingNumber);
				if (!(CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(simRingNumber))) {
					return 7006;
				}
				
				// validate for black list
				if (CallNumberProcess.isNumberBlocked(simRingNumber, AbstractSetupActivity.this)
						|| CallNumberProcess.isCallNumberBlocked(simRingNumber, AbstractSetupActivity.this)) {
					returnCode = 7003;
					return returnCode;
				}
			}
			// Numbers of services that are off skipped the checks above, so both are stripped here
			// to give every later call the same form.
			callThruNumber = CallNumberProcess.remove852(callThruNumber);
			simRingNumber = CallNumberProcess.remove852(simRingNumber);

			// checking device has network connection
			if (!AppUtil.hasDataConnection(AbstractSetupActivity.this)) {
				returnCode = 7001;
				return returnCode;
			}
			
			// update the user profile, then refresh it by profile 5
			String retrvProfileResult = callAPIUpdateUserProfile(
					broadworkUsername, broadworkPassword, dm);

			if (retrvProfileResult != null){
				if (retrvProfileResult.equals("0")) {
					UserProfile retrvProfile5 = PlatformAPI.
							autoRetrieveUserProfileSmartLineWithRetrvProfile5(AbstractSetupActivity.this, dm.getPID(),
									dm.getUID(), dm.getPwd(), dm.getDevicePin());					
					
					if (!Constants.release)
						Logger.d("SetBroadWorksMobileNumberAsyncTask\nretrvProfile ResultCode: " + retrvProfile5.getResultCode() + "\nretrvProfile Message:" + retrvProfile5.getMessage());
					
					// Only a "0" result copies the refreshed fields into dm. Other codes, apart
					// from the two matched below, continue with the values dm already holds.
					if (retrvProfile5 != null
							&& "0".equals(retrvProfile5.getResultCode())) {
						dm.setStatus(retrvProfile5.getStatus());
						dm.setIddStatus(retrvProfile5.getIddStatus());
						dm.setUserFirstName(retrvProfile5.getUserFName());
						dm.setUserLastName(retrvProfile5.getUserLName());
						dm.setBroadworkAnywhere(retrvProfile5.getBwAnywhere());
					} else {
						if (retrvProfile5 != null
								&& "1008".equals(retrvProfile5.getResultCode())
								&& retrvProfile5.getMessage().contains("Matched")) {
							returnCode = 7012;
							return returnCode;
						}
						if (retrvProfile5 != null
								&& "1016".equals(retrvProfile5.getResultCode())
								&& retrvProfile5.getMessage().contains("devicePIN")) {
							returnCode = 7011;
							return returnCode;
						}
					}
					
					// There are two paths. When recording or Broadworks Anywhere is "TRUE", the
					// number is registered through Broadworks Anywhere. Otherwise it goes through
					// the mobility service and the SIM ring update.
					if (dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
						if (haveCallThru || haveSIMRing) {
							dm.setLastUseSimRingNumber(simRingNumber);
							dm.setCallThroughMobileNumber(simRingNumber);
							// Call Broadworks Anywhere - Get DN Address
							String oldDN = HttpXSPUtil.broadworksAnywhereGetDN(AbstractSetupActivity.this);
							// GetDN results: null gives 7004 and "E401" gives 7500. An empty
							// string means no number is registered yet, so it is added. Any other
							// value is the existing number and is modified.
							if(oldDN == null){
								if (!Constants.release)
									Log.d("On-the-go", "SetBroadWorksMobileNumberAsyncTask - broadworksAnywhereGetDN result: oldDN is null ");
								returnCode = 7004;
								return returnCode;
							} else if(oldDN.equalsIgnoreCase("E401")){
								returnCode = 7500;
								return returnCode;
							} else{
								if (!Constants.release)
									Log.d("On-the-go", "SetBroadWorksMobileNumberAsyncTask - broadworksAnywhereGetDN result: oldDN: " + oldDN);
							}
							
							if(oldDN.equals("")){
								if (!Constants.release)
									Log.d("On-the-go", "SetBroadWorksMobileNumberAsyncTask - going to add number for broadworks anywhere.");
								// No Broadworks Anywhere number yet
								AbstractConstants.XSPStatusEnum xspStatusEnum = HttpXSPUtil.broadworksAnywhereAddNewNumber(AbstractSetupActivity.this, simRingNumber);
								if(xspStatusEnum.equals(AbstractConstants.XSPStatusEnum.FALSE)){
									returnCode = 7004;
									return returnCode;
								}
							} else{
								if (!Constants.release)
									Log.d("On-the-go", "SetBroadWorksMobileNumberAsyncTask - going to modify number for broadworks anywhere.");
								// For user already set broadwork anywhere number
								AbstractConstants.XSPStatusEnum xspStatusEnum = HttpXSPUtil.broadworksAnywhereModifyPhoneNumber(AbstractSetupActivity.this, oldDN, simRingNumber);
								if(xspStatusEnum.equals(AbstractConstants.XSPStatusEnum.FALSE)){
									returnCode = 7004;
									return returnCode;
								}
							}
							
							if (dm.getCallThroughMobileNumber().equals("") || !naviBackIsShown) {
								AbstractConstants.XSPStatusEnum runAnywhereMode = runAnywhereMode(dm.getlastUseSimRingNumber());
							    if(runAnywhereMode.equals(AbstractConstants.XSPStatusEnum.FALSE)){
							    	returnCode = 7029;
									return returnCode;
							    }else if(runAnywhereMode.equals(AbstractConstants.XSPStatusEnum.E401)){
							    	returnCode = 7500;
									return returnCode;
							    }
							}
							
						}
						
						// Call Broadworks Anywhere - Get Detail
						String answerConfirmation = HttpXSPUtil.broadworksAnywhereGetSimRingDetial(AbstractSetupActivity.this, simRingNumber);
						if (answerConfirmation == null) {
							returnCode = 7004;
							return returnCode;
						} else if (answerConfirmation.equalsIgnoreCase("E401")) {
							returnCode = 7500;
							return returnCode;
						} else {
							dm.setAnswerConfirmationRequired(answerConfirmation);
						}

					} else {					
						// Call Thru - Set Mobile Number
						if (haveCallThru) {
							String authency = dm.getEncodedAuthXSP();
							String url = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/broadworksmobility";
							
							if (!Constants.release)
								Log.d("On-the-go", "call API setupHttpBroadWorksMobilityXML, URL: https://xsp.provider.example" + url);
							String setupHttpBroadWorksMobilityXML = HttpXSPUtil.setupHttpBroadWorksMobilityXML(callThruNumber);
							int httpPutResult = new HttpXSPUtil("https://xsp.provider.example", url, authency, setupHttpBroadWorksMobilityXML).runPut(getApplicationContext());
							if (!Constants.release)
								Log.d("On-the-go","httpPutResult");

							// PUT result 1103 means success and stores the number. 1105 maps to
							// 7500, and anything else maps to 7004.
							if (httpPutResult == 1103) {
								dm.setCallThroughMobileNumber(callThruNumber);
								if (!Constants.release)
									Log.d("On-the-go", "Call Thru - Set Mobile Number OKAY");
							} else if (httpPutResult == 1105) {
								return 7500;
							} else {
								return 7004;
							}
						} else {
							// Without the call-through service, the number is still stored
							// locally.
							dm.setCallThroughMobileNumber(callThruNumber);
						}

						// Call Thru - Set SIM Ring Number
						if (haveSIMRing) {
							if (!Constants.release)
								Log.d("On-the-go","Call Thru - Set SIM Ring Number = Call Thru Number");
							dm.setLastUseSimRingNumber(simRingNumber);
							AbstractConstants.XSPStatusEnum xspStatusEnum = modifySimRingNumber(dm.getlastUseSimRingNumber());
							if(xspStatusEnum.equals(AbstractConstants.XSPStatusEnum.E401)){
								returnCode = 7500;
								return returnCode;
							} else if(xspStatusEnum.equals(AbstractConstants.XSPStatusEnum.FALSE)){
								return 7004;
							} else{
								if (dm.getCallThroughMobileNumber().equals("") || !naviBackIsShown) {
								    AbstractConstants.XSPStatusEnum runAnywhereMode = runAnywhereMode(dm.getlastUseSimRingNumber());
								    if(runAnywhereMode.equals(AbstractConstants.XSPStatusEnum.FALSE)){
								    	returnCode = 7029;
										return returnCode;
								    } else if(runAnywhereMode.equals(AbstractConstants.XSPStatusEnum.E401)){
								    	returnCode = 7500;
										return returnCode;
								    }
								}
							}
							if (!Constants.release)
								Log.d("On-the-go","Call Thru - API Call Successfully - Set SIM Ring Number = Call Thru Number");
						} else {
							// SIM ring is not active: only keep the number locally
							dm.setLastUseSimRingNumber(simRingNumber);
						}
					}
					// Both paths end here. Only a "0" result from setting the mobile number counts
					// as success; null or any other value gives 7004.
					String setMobileResult = callAPISetMobileNumber(callThruNumber, dm);
					if (setMobileResult != null
							&& setMobileResult.equals("0")) {
						//not to call FMI if One Comm User FALSE
						if (dm.getIsOneCommUser().equals("FALSE")) {
							returnCode = 7005;
						} else if (dm.getIsOneCommUser().equals("TRUE")) {//to check wheather user want to allow/disable IFMC
							boolean intCallinGWResult = dm.getAllowFmiGateWay() == true ? 
									callAPIFMIGateWay(callThruNumber) : callAPIDelFMIGateWay(dm);
								if (intCallinGWResult){
									returnCode = 7005;
								} else {
									returnCode = 8001;
								}						
						} else {
							returnCode = 8001;
						}
						return returnCode;
					} else {
						return 7004;
					}
				} else if(retrvProfileResult.equals("1008")){
					returnCode = 7012;
					return returnCode;
				} else if(retrvProfileResult.equals("1016")){
					returnCode = 7011;
					return returnCode;
				}
			}
			return 7026;
			
		}

		/**
		 * The progress dialog is closed first. 7005 either shows the success notice in single-page
		 * test mode or advances to the next step. A code not listed here only closes the dialog.
		 */
		@Override
		protected void onPostExecute(Integer returnCode) {
			super.onPostExecute(returnCode);
			dismissCallThroughDialog();
			if (returnCode.equals(7001)) {
				showDialog(7001);
			}else if (returnCode.equals(7006)){
				showDialog(7006);
			} else if (returnCode.equals(7003)) {
				showDialog(7003);
			} else if (returnCode.equals(7500)) {
				showDialog(7500);
			} else if (returnCode.equals(7004)) {
				showDialogCallThruSetFail();
			} else if (returnCode.equals(8001)){
				showDialogFMIGatewaySetFail();
			} else if (returnCode.intValue() == 7026) {
				showDialog(7026);
			}else if (returnCode.equals(7005)) {
				if (AbstractSetupActivity.this.testOnlyOnePage) {
					displayNumberSetupSuccessNotify();
				}
				else {
					AbstractSetupActivity.this.currentStep++;
					displayPage(AbstractSetupActivity.this.currentStep);
				}
			}else if (returnCode.equals(7012)) {
				showDialog(7012);
			}else if (returnCode.equals(7011)) {
				showDialog(7011);
			} else if (returnCode.equals(7029)) {
				showDialog(7029);
			}
		}
	}

	/**
	 * Param 0 is the language code. The default of 7023 covers a null or unrecognised result from
	 * the language request.
	 */
	protected class ModifyUserLanguageRequestAsyncTask extends AsyncTask<Object, Void, Integer> {
		String selectedLanguage = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Show dialog
			showCallThroughDialog();
		}
		
		@Override
		protected Integer doInBackground(Object... params) {
			
			// Kept in a field so onPostExecute can store it on success.
			selectedLanguage = (String) params[0];
			String modifyResult = callAPIModifyUserLanguageRequest(selectedLanguage, dm);
			Integer returnCode = 7023;
			
			if (modifyResult != null && (modifyResult.equals("0"))) {
				returnCode = 7024;
				// Out-of-town mode is only set for soft-phone users with neither presence
				// management nor SIM ring. 2016 keeps its own code for the VoIP on 3G dialog, 2017
				// maps to 7500, 2009 counts as success, and anything else gives 7027.
				if (haveSoftPhone && !allowPresenceMgnt && !haveSIMRing) {
					String tempGcmRegisterID = MyInstanceIDListenerService.getToken();

					int outOfTownModeResult = CallMgntPresenceMgntActivity.outOfTownMode(dm, tempGcmRegisterID, AbstractSetupActivity.this);
					
					if (outOfTownModeResult == 2016) {
						returnCode = 2016;
					} else if (outOfTownModeResult == 2017) {
						returnCode = 7500;
					} else if (outOfTownModeResult == 2009) {
						returnCode = 7024;
					} else {
						returnCode = 7027;
					}
				} else {
					returnCode = 7024;
				}
				
			} else if(modifyResult != null && modifyResult.equals("1008")){
				returnCode = 7012;
			}else if(modifyResult != null && modifyResult.equals("1016")){
				returnCode = 7011;
			}
			
			return returnCode;
		}

		@Override
		protected void onPostExecute(Integer returnCode) {
			super.onPostExecute(returnCode);
			dismissCallThroughDialog();
			
			if (!Constants.release)
				Log.d("On-the-go", "part result: " + returnCode);
			if (returnCode.intValue() == 7012) {
				showDialog(7012);
			} else if (returnCode.intValue() == 7011) {
				showDialog(7011);
			} else if (returnCode.intValue() == 7023) {
				showDialog(7023);
			} else if (returnCode.intValue() == 7027) {
				showDialog(7027);
			} else if (returnCode.intValue() == 2016) {
				// VoIP on 3G is not allowed
				CallMgntPresenceMgntActivity.showDialogVOIP_3G_NOT_ALLOWED(AbstractSetupActivity.this);
			} else if (returnCode.intValue() == 7024) {
				dm.setUserRequestLanguage(selectedLanguage);
				// The locale comes from the "LANGUAGE" preference, not from selectedLanguage. Any
				// value other than "en" or "zh", including the "default" fallback, loads English.
				String languageToLoad  = sp.getString("LANGUAGE", "default");
				if (Constants.multiLanguage) {
					Configuration config = new Configuration();
					if(languageToLoad.equals("en")) { 
						Locale locale = new Locale("en"); 
						Locale.setDefault(locale);
						Configuration localeConfig = getBaseContext().getResources().getConfiguration();
						localeConfig.locale = locale; 
						getBaseContext().getResources().updateConfiguration(localeConfig, getBaseContext().getResources().getDisplayMetrics());
						
					} else if(languageToLoad.equals("zh")) { 
						Locale locale = new Locale("zh"); 
						Locale.setDefault(locale);
						Configuration localeConfig = getBaseContext().getResources().getConfiguration();
						localeConfig.locale = locale; 
						getBaseContext().getResources().updateConfiguration(localeConfig, getBaseContext().getResources().getDisplayMetrics());
						
					} else { 
						Locale locale = new Locale("en"); 
						Locale.setDefault(locale);
						Configuration localeConfig = getBaseContext().getResources().getConfiguration();
						localeConfig.locale = locale; 
						getBaseContext().getResources().updateConfiguration(localeConfig, getBaseContext().getResources().getDisplayMetrics());

					}
					getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
					// isFirstSetup is only reset once the language was set successfully
					if (AbstractLoginActivity.isFirstSetup)
					{
						AbstractLoginActivity.isFirstSetup = false;
						Intent mainScreenIntent = 
	                			new Intent(AbstractSetupActivity.this, IFMCInternetCallTabActivity.class);
	                	mainScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                	finish();
			            startActivity(mainScreenIntent);
					}
					
					else
					{
						// reload the setting screen with the new language
						Intent mainScreenIntent = new Intent(AbstractSetupActivity.this, SettingActivity.class);
						mainScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		            	finish();
		            	startActivity(mainScreenIntent);
					}
					
				}
				// Runs on every 7024, including when multiLanguage is off and no activity restart
				// happens.
				AbstractSetupActivity.this.currentStep++;
				displayPage(AbstractSetupActivity.this.currentStep);
			} else if (returnCode.intValue() == 7500) {
				showDialog(7500);
			}
		}
	}

}
