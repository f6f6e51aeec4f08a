package com.obmemex.mobile.hktsmartline.activity;

import android.os.AsyncTask;
import android.util.Log;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import java.util.ArrayList;
import java.util.List;

public class AbstractSetupActivity extends CustomActivity {

	boolean haveSIMRing = false;
	boolean haveCallThru = false;
	boolean haveVMIntegration = false;
	boolean haveAltNum = false;
	boolean haveCommSaveRole = false;
	boolean haveIdap = false;
	boolean haveOneCommRole = false;
	boolean haveVoicemail = false;
	boolean haveSoftPhone = false;
	boolean allowPresenceMgnt = false;

	DataManipulate dm = null;

	protected List<Integer> availablePage = null;
	protected int currentStep = 0;

	/*
	 *  Async Task: Add callThrough Alias
	 */
	protected class UserAddAliasListAsyncTask extends AsyncTask<Object, Void, Integer> {
		
		@Override
		protected void onPreExecute () {
			super.onPreExecute();
			
			showCallThroughDialog();
			
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// params[0] must be a String and holds the number to add.
			String phoneNumber = (String) params[0];	
			if (!Constants.release)
				Log.d("On-the-go","add Alias: phoneNumber "+  phoneNumber);
			
			// Check if user input phoneNumber is valided //
			if (phoneNumber == null || phoneNumber.equals("") || !DialPadActivity.checkDestinationIsNumber(phoneNumber))
				return 7006;
			
			// Remove 852 from phone number
			phoneNumber = CallNumberProcess.remove852(phoneNumber);
			
			// check mobile number prefix
			if (!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(phoneNumber)) {
				return 7006;
			}
			
			// check blocked list
			if (CallNumberProcess.isNumberBlocked(phoneNumber, AbstractSetupActivity.this)
					|| CallNumberProcess.isCallNumberBlocked(phoneNumber, AbstractSetupActivity.this))
				return 7003;
			
			// check data connection
			if (!AppUtil.hasDataConnection(AbstractSetupActivity.this))
				return 7001;

			// add alias
			String result = callAPIUserAddAliasList(phoneNumber);
			if (result == null)
				return 7009;
			
			// Server code 1008 maps to dialog 7012 and 1016 maps to 7011, the same mapping the
			// profile retrieval uses. A null or unknown result gives 7009.
			if (result.equals("1008"))
				return 7012;
			
			if (result.equals("1016"))
				return 7011;
			
			// alias added
			if (result.equals("0"))
				return 7010;
			
			return 7009;
		}
		
		@Override
		protected void onPostExecute(Integer errorID) {
			super.onPostExecute(errorID);
			
			dismissCallThroughDialog();
			
			if (errorID.equals(7001)){
				showDialog(7001);
			}
			else if (errorID.equals(7006)){
				showDialog(7006);
			}
			else if (errorID.equals(7003)){
				showDialog(7003);
			}
			else if (errorID.equals(7012)){
				showDialog(7012);
			}
			else if (errorID.equals(7011)){
				showDialog(7011);
			}
			else if (errorID.equals(7009)){
				showDialog(7009);
			}
			else if (errorID.equals(7010)){
				// Only a successful add moves the wizard to the next page.
				currentStep++;
				displayPage(currentStep);
			}
		}
	}
	
	/*
	 *  Async Task: Setup Subscribed Service
	 */
	private class SetupSubscribedServiceAsyncTask extends AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showRetrieveLineTypeDialog();	
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// The up-front connection check only applies to voicemail users. For others, a lost
			// link shows up later as a failed profile or line type call.
			if (dm.getVoicemail().equals("TRUE") && !AppUtil.hasDataConnection(AbstractSetupActivity.this))
				return 7001;

			// restricted account states are returned as they are
			int accountStatusRes = DialPadActivity.callAPICheckAccountStatus(AbstractSetupActivity.this, dm);
			// Account states 1, 2, 3, 5, 6 and 7 are passed straight back as results.
			// onPostExecute shows dialog 7012 for 7, dialog 7011 for 6, dialog 3 for 3, and dialog
			// 1 for both 1 and 2.
			if (accountStatusRes == 3 
					|| accountStatusRes == 2 
					|| accountStatusRes == 1
					|| accountStatusRes == 7 
					|| accountStatusRes == 6
					|| accountStatusRes == 5){
				return accountStatusRes;
			}
			
			// check if have SIM ring
			if (dm.getAllowSIMRing().equals("TRUE")) {
				if (!Constants.release) Log.d("On-the-go","Subscribed: SIM Ring");
				haveSIMRing = true;
			}
			
			// check if have call through
			if (dm.getAllowCallThrough().equals("TRUE")) {
				if (!Constants.release) Log.d("On-the-go","Subscribed: Call Thru");
				haveCallThru = true;
			}
			
			// check if have VMIntegration
			if(dm.getVmIntegrationBox().equals("TRUE")){
				if (!Constants.release) Log.d("On-the-go","Subscribed: haveVMIntegration");
				haveVMIntegration = true;
			}
			
			// check if have SoftPhone
			if(dm.getSoftphone().equals("TRUE")){
				if (!Constants.release) Log.d("On-the-go","Subscribed: haveSoftPhone");
				haveSoftPhone = true;
			}
			
			// check if allow presence management
			if(dm.getAllowPresenceMgt().equals("TRUE")){
				if (!Constants.release) Log.d("On-the-go","Subscribed: allowPresenceMgnt");
				allowPresenceMgnt = true;
			}

			
			// check if have alternative number
			haveAltNum = dm.getAlternativeNumber().equals("TRUE") ? true : false;
			
			// check if have CommSave role
			haveCommSaveRole = dm.getHaveCommSaveRole().equals("TRUE") ? true : false;
			
			// check if OneComm user
			haveOneCommRole = dm.getIsOneCommUser().equals("TRUE") ? true : false;
			
			// check if have voicemail
			haveVoicemail = dm.getVoicemail().equals("TRUE") ? true : false;
			
			// Retrieve user profile
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
					AbstractSetupActivity.this,
					dm.getPID(),
					dm.getUID(),
					dm.getPwd(),
					dm.getDevicePin());

			// Using "0".equals sends a null result code to the failure branch.
			if (userProfile!=null && "0".equals(userProfile.getResultCode())){

				if (!Constants.release) Log.d("On-the-go","SetupSubscribedServiceAsyncTask - Retrieve profile Succeed");

				// Store Data
				dm.setUserFirstName(userProfile.getUserFName());
				dm.setUserLastName(userProfile.getUserLName());

				// Get Line Type
				String lineFeature = getLineType(false,
						dm,
						dm.getPID(),
						dm.getUID(),
						dm.getPwd(),
						dm.getBwUsername(),
						dm.getDevicePin());
				
				// Check Line Type result
				if (lineFeature != null) {
					if (!Constants.release) Log.d("On-the-go","SetupSubscribedServiceAsyncTask - Line Feature has been updated - "+ lineFeature);
					
					// Update line feature
					dm.setLineFeature(lineFeature);
					
					if (!Constants.release) Log.d("On-the-go","Line Type - Get Line Type - "+ dm.getLineFeature());
					
					// Check if have Idap
					if (dm.getIsIDAPUser().equals("TRUE"))
						haveIdap  = true;
					
					if (!Constants.release)
						Log.d("On-the-go","haveSIMRing:"+haveSIMRing+",haveCallThru:"+haveCallThru+",haveVMIntegration:"+haveVMIntegration
								+",haveAltNum:"+haveAltNum+",haveCommSave:"+haveCommSaveRole
								+",haveIdap:"+haveIdap);

					//Split Page according to userProfile
					if (availablePage != null){
						availablePage.clear();
						availablePage = null;
					}
					
					// The list is rebuilt from scratch on every run. The order of the add calls
					// below fixes the list order: 8, then 1 and 2, then 7, 10 and 9.
					availablePage = new ArrayList<Integer>();
					
					// On metaswitch the portal password step is marked as not needed, so page 8 is
					// never added, even for OneComm users.
					if (dm.getPlatform().equals("metaswitch")) {
						dm.setNeedSetPortalPassword("FALSE");
					} else if (haveOneCommRole) {
						availablePage.add(8);
					}
					
					if (haveSIMRing || haveCallThru) {
						availablePage.add(1);
						
						if (!dm.getPlatform().equals("metaswitch")) {
							availablePage.add(2);
						}
					}
					
					if (haveIdap)
						availablePage.add(7);

					// Check unactivated
					if(dm.getLineFeature().equals("VACANT") && dm.getIsSL_User().equals("TRUE")){
						availablePage.add(10);
					}

					// Voicemail page is not shown on the metaswitch platform
					if (haveVoicemail && !"metaswitch".equals(dm.getPlatform())) {
						availablePage.add(9);				
					}				
					
					if (!Constants.release)
						Log.d("On-the-go","Available Page: "+availablePage.toString());

					return 7015;

				} else {
					// A missing line feature is reported as no connection (7001) when the link is
					// down, and as 7013 otherwise.
					if (!AppUtil.hasDataConnection(AbstractSetupActivity.this))
						return 7001;
					
					if (!Constants.release) Log.d("On-the-go","SetupSubscribedServiceAsyncTask - GetLineFeature fail");

					return 7013;
				}


			} else {

				// Code 1008 only counts as a wrong password when the message contains "Matched",
				// and 1016 only counts as a bad device PIN when it contains "devicePIN". Anything
				// else becomes 7028.
				if(userProfile != null && userProfile.getResultCode() != null && (userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched"))){
					if (!Constants.release) Log.d("On-the-go","auto retrieve profile fail - 1008 - Password incorrect");
					return 7012;
				}else if (userProfile != null && userProfile.getResultCode() != null && (userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN"))){
					if (!Constants.release) Log.d("On-the-go","auto retrieve profile fail - 1016 - Device Pin Invalid");
					return 7011;
				}else{
					return 7028;
				}
			}	
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			dismissRetrieveLineTypeDialog();

			if (result.equals(7001)){
				showDialog(7001);
			} else if (result.equals(7012) || result.equals(7)) {
				showDialog(7012);
			} else if (result.equals(7011) || result.equals(6)) {
				showDialog(7011);
			} else if (result.equals(7013)){
				showDialog(7013);
			} else if (result.equals(7025)){
				showDialog(7025);
			} else if (result.equals(7014)){
				showDialog(7014);
			} else if (result.equals(3)){
				showDialog(3);
			} else if (result.equals(2) || result.equals(1)){
				showDialog(1);
			} else if (result.equals(7028)){
				showDialog(7028);
			} else if (result.equals(7015)) {
				// set Listener
				setupCallThruNumInputListener();
				setupButtonListener();
				// Display resumes at the current step. It is not reset after the page list is
				// rebuilt.
				displayPage(currentStep);
			}
		}
	}

	/*
	 *  Async Task: Set One Comm Password
	 */
	protected class SetOneCommPortalPasswordAsyncTask extends AsyncTask<Object, Void, Integer> {
		
		@Override
		protected void onPreExecute () {
			super.onPreExecute();
			
			showCallThroughDialog();
			
		}

		@Override
		protected Integer doInBackground(Object... params) {
			String password = (String) params[0];	
			if (!Constants.release)
				Log.d("On-the-go","set OneComm portal password");
			
			// Check if user input password is valid
			if (password == null || password.equals("") || !DialPadActivity.checkDestinationIsNumber(password))
				return 7018;
			
			// check data connection
			if (!AppUtil.hasDataConnection(AbstractSetupActivity.this))
				return 7001;

			// set password
			int statusCode = callAPISetBwPassword(password, dm);
			
			// The set-password call returns dialog ids directly. Any code other than these three
			// falls through to the profile re-fetch, and that re-fetch decides between 7021 and
			// 7020.
			if (statusCode == 7012)
				return 7012;
			
			if (statusCode == 7011)
				return 7011;
			
			if (statusCode == 7019)
				return 7019;
			
			// Retrieve user profile
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
					AbstractSetupActivity.this,
					dm.getPID(),
					dm.getUID(),
					dm.getPwd(),
					dm.getDevicePin());
			
			if (!Constants.release && userProfile != null){
				Log.d("On-the-go","set OneComm portal password - retrvProfile ResultCode:"+userProfile.getResultCode()+userProfile.getMessage());
			}
			

			// The portal password stored locally is taken from the fresh profile, not from the
			// user's input.
			if (userProfile!=null && "0".equals(userProfile.getResultCode())){

				if (!Constants.release) Log.d("On-the-go","set OneComm portal password - Retrieve profile Succeed");

				// Store Data
				dm.setBwPassword(userProfile.getBwPassword());				
				dm.setStatus(userProfile.getStatus());
				dm.setIddStatus(userProfile.getIddStatus());
				
				return 7021;
				
			} else {
				return 7020;
			}
		}
		
		@Override
		protected void onPostExecute(Integer errorID) {
			super.onPostExecute(errorID);
			
			dismissCallThroughDialog();
			
			if (errorID.equals(7001)){
				showDialog(7001);
			}
			else if (errorID.equals(7018)){
				showDialog(7018);
			}
			else if (errorID.equals(7019)){
				showDialog(7019);
			}
			else if (errorID.equals(7012)){
				showDialog(7012);
			}
			else if (errorID.equals(7011)){
				showDialog(7011);
			}
			else if (errorID.equals(7020)){
				showDialog(7020);
			}
			else if (errorID.equals(7021)){
				
				// The flag is cleared only after the profile re-fetch succeeds, so a failed
				// attempt keeps the password step pending.
				dm.setNeedSetPortalPassword("FALSE");
				
				currentStep++;
				displayPage(currentStep);
			}
		}
	}
	

}
