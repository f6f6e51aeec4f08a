package com.obmemex.mobile.hktsmartline.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;
import com.obmemex.mobile.hktsmartline.AbstractIFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.linphone.NetworkCallBack;
import org.linphone.NetworkManager;

/**
 * Presence-management modes. Each mode method runs a fixed order of server calls and stops at the
 * first failure. It returns 2006 and stores the failing step number in
 * callForwardAsyncFailAtAPIIndex. Local DataManipulate state changes only after every step has
 * succeeded.
 */
public class CallMgntPresenceMgntActivity extends CustomActivity {
	
	public static boolean alreadySipReg;
	/**
	 * Static, and never cleared on success by these methods, so it holds the step number of the
	 * last recorded failure.
	 */
	public static int callForwardAsyncFailAtAPIIndex; 
	DataManipulate dm;

	
	/**
	 * Out-of-town mode. Returns 2009 on success, 2016 when refused on cellular, 2017 for an
	 * authorization status from XSP, and 2006 for other failures. regId must not be null; an empty
	 * regId skips step 8 and the mode is still set. A failure part way through leaves earlier
	 * server changes in place but the stored mode unchanged.
	 */
	public static int outOfTownMode(DataManipulate dataManipulate, String regId, Context context){
		
		//do not set out of town mode and return error if datamobile is not allow for voip phone call
				if(dataManipulate.getAllow3GVoip().equalsIgnoreCase("true")==false){
					// This runs before any server call, so the 2016 refusal changes nothing on the
					// server.
					if(AppUtil.getDataConnectionStatus(context)== 2){
						return 2016; //set out of town, under cellular connect and not 3g Voip is error
					}
				}
				
			// for FMC/Comm.Save User
				if (dataManipulate.getSoftphone().equals("TRUE")) { // is Softphone FMC
		
					// 1.SCA ON, set "Shared Call Appearance" ON
					if (Constants.release == false) {
						Log.d("On-the-go", "PresMgnt - Out of Town - 1.SCA ON (ONLY for Comm.Save User)");
					}
					// call API SCA ON		
					if( callAPIShallCallAppearance(true,dataManipulate) == false){
						callForwardAsyncFailAtAPIIndex = 1;
						return 2006;
					}
				}
				
				// With Recording or BroadWorks Anywhere on, SIM ring is turned off through the
				// Anywhere toggle instead of the direct SimultaneousRingPersonal PUT.
				if( dataManipulate.getAllowSIMRing().equals("TRUE") ){ // is allow Sim Ring
						if ((dataManipulate.getRecording().equals("TRUE")==false) &&
							(dataManipulate.getBroadworkAnywhere().equalsIgnoreCase("TRUE")==false))
							{
							// 2.SIM RING OFF
							if (Constants.release == false) {
								Log.d("On-the-go", "PresMgnt - Out of Town - 2.SIM Ring OFF");
							}
							// call API sending SIM RING OFF
		
							String getRequestURL = "/com.broadsoft.xsi-actions/v2.0/user/"
									+ dataManipulate.getXSIUserName()
									+ "/services/SimultaneousRingPersonal";
		
							String encodedAuthString = dataManipulate
									.getEncodedAuthXSP();
							String ansConfirmationStr = dataManipulate
									.getAnswerConfirmationRequired();
		
							String lastUseSimRingNumber = dataManipulate.getlastUseSimRingNumber();
		
							// The "off" body still carries the last used SIM ring number and the
							// answer-confirmation flag.
							String xmlString = setupHttpSimRingXML(false,
									lastUseSimRingNumber, ansConfirmationStr,dataManipulate);
		
							HttpXSPUtil httpXSPUtil = new HttpXSPUtil(
									"https://xsp.provider.example", getRequestURL,
									encodedAuthString, xmlString);
							int putXSP = httpXSPUtil.runPut(context);
		
							// 1104 is a step failure (index 2). 1105 returns 2017 without setting
							// an index. Any other result goes on to step 3.
							if (putXSP == 1104) {
								callForwardAsyncFailAtAPIIndex = 2;
								return 2006;
							} else if (putXSP == 1105) {
								return 2017;
							} 			
		
							// 3.Switch OFF SIM RING WhiteList
							if (Constants.release == false) {
								Log.d("On-the-go", "PresMgnt - Out of Town - 3.Switch OFF SIM RING WhiteList");
							}
							// call API PUT SIM RING: DISABLE ALL WhiteList
							if( callAPISimRingPersonalModifyCriteria(false,dataManipulate) == false){
								callForwardAsyncFailAtAPIIndex = 3;
								return 2006;
							}
						}else{ // broad work anywhere exist
							// 1.disable send sim ring and whitelist setting 
							if (Constants.release == false) {
								Log.d("On-the-go", "PresMgnt - Out of Town - 1.Disable Broadworks Anywhere");
							}
							
							AbstractConstants.XSPStatusEnum getXspStatus = HttpXSPUtil
							.broadworksAnywhereToggleSimRing(context, false,dataManipulate.getlastUseSimRingNumber() );
							
							// FALSE is a step failure and E401 returns 2017. Any other status
							// continues.
							if(getXspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
								callForwardAsyncFailAtAPIIndex = 2;
								return 2006;
							}else if(getXspStatus.equals(AbstractConstants.XSPStatusEnum.E401)){
								return 2017;
							}			
		
						}			
								
			
				}
				
			// 4.callFwd CFA disactive, CFB disactive, CFNA disactive	===> INVOKE API
				if (Constants.release == false) {
					Log.d("On-the-go", "PresMgnt - Out of Town - 4-1.callFwd CFA disactive");
				}
				// CFA is cleared for every user. CFB and CFNA are cleared only when isOneCommUser
				// is non-null and not "true" in any case. Step 5 below needs exactly "FALSE":
				// "false" clears CFB/CFNA but skips step 5, and null skips both.
				if( callAPICallFwd("CFA", "", "disactive",dataManipulate) == false){
					callForwardAsyncFailAtAPIIndex = 4;
					return 2006;
				}
				if( dataManipulate.getIsOneCommUser() != null && !dataManipulate.getIsOneCommUser().equalsIgnoreCase("true")){ // is normal user
		
					if (Constants.release == false) {
						Log.d("On-the-go", "PresMgnt - Out of Town - 4-2.callFwd CFB disactive");
					}
					if( callAPICallFwd("CFB", "", "disactive",dataManipulate) == false){
						callForwardAsyncFailAtAPIIndex = 4;
						return 2006;
					}
					if (Constants.release == false) {
						Log.d("On-the-go", "PresMgnt - Out of Town - 4-3.callFwd CFNA disactive");
					}
					if( callAPICallFwd("CFNA", "", "disactive",dataManipulate) == false){
						callForwardAsyncFailAtAPIIndex = 4;
						return 2006;
					}
				}
				
			// 5.User Voice Messaging Setting CFBCFNA ON
				if( "FALSE".equals(dataManipulate.getIsOneCommUser()) ){ // "FALSE" mean normal user
					if (Constants.release == false) {
						Log.d("On-the-go", "PresMgnt - Out of Town - 5.User Voice Messaging Setting CFBCFNA "+ "ON");
					}
					if( callAPIUserModifyVoiceManagement("CFBCFNA", "ON",dataManipulate) == false){
						callForwardAsyncFailAtAPIIndex = 5;
						return 2006;
					}
				}	
				
			// 6.User Voice Messaging Setting VM OFF
				if (Constants.release == false) {
					Log.d("On-the-go", "PresMgnt - Out of Town - 6.User Voice Messaging Setting VM OFF");
				}
				
				if( callAPIUserModifyVoiceManagement("VM", "OFF",dataManipulate) == false){
					callForwardAsyncFailAtAPIIndex = 6;
					return 2006;
				}		
			
			// 7.set Feature Group to 3
				if (Constants.release == false) {
					Log.d("On-the-go", "PresMgnt - Out of Town - 7.set Feature Group to 3");
				}
				if( callAPISetFeatureGroup("3",dataManipulate) == false){
					callForwardAsyncFailAtAPIIndex = 7;
					return 2006;
				}
		
			// 8.DeRegister Broadsoft Push Notification
				if(Constants.debugMultiDevicesLabel){
					if (Constants.release == false) {
						Log.d("On-the-go", "PresMgnt - Out of Town - 8.DeRegister Broadsoft Push Notification");
					}
					
					// regId.equals needs a non-null regId.
					if(regId.equals("")){
						if (Constants.release == false) {
							Log.d("On-the-go", "PresMgnt - Out of Town - 8. regId is empty");
						}
						
					}else{
						String[] getMobileNumber = {"CallMgntPresenceMgntActivity"};
						String getMobileNumberResult; 
						
						getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(context,dataManipulate , getMobileNumber[0]);
						if (Constants.release == false) {
							Log.d("On-the-go", "getMobileNumberResult: " + getMobileNumberResult);
						}
						// Only the exact result "0" counts as success. This return leaves
						// callForwardAsyncFailAtAPIIndex unchanged.
						if (getMobileNumberResult == null || !getMobileNumberResult.equals("0") ){
							if (Constants.release == false) {
								Log.d("On-the-go", "Get mobile number failed.");		
							}
							return 2006;
						}
						
						// Unlike step 2, E401 here gives 2006 with index 8 rather than 2017.
						AbstractConstants.XSPStatusEnum getXspStatus = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(context, dataManipulate, regId, "3");
						if(getXspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
							callForwardAsyncFailAtAPIIndex = 8;
							return 2006;
						}else if(getXspStatus.equals(AbstractConstants.XSPStatusEnum.E401)){
							callForwardAsyncFailAtAPIIndex = 8;
							return 2006;							
						}					
						
					}
				}
	
				if (Constants.release == false) {
					Log.d("On-the-go",
							"PresMgntMode setSelectedPresMgntMode: MODE_FOREIGN ");
				}	
				
				// These local writes happen only after every server step above has succeeded.
				dataManipulate.setSelectedPresMgntMode("MODE_FOREIGN");
				dataManipulate.setSimultaneousRingStatus(1);					
				
				dataManipulate.setFeatureGroup("3");
				
				return 2009; 
	}

	
		
	/**
	 * Both the activity and the application resources are updated, so strings loaded through
	 * either context follow the new locale. The whole argument is taken as the language part of
	 * the Locale.
	 */
	private void setApplicationLanguage(String locale) {

		Resources activityRes = getResources();
		Configuration activityConf = activityRes.getConfiguration();
		Locale newLocale = new Locale(locale);
		activityConf.setLocale(newLocale);
		activityRes.updateConfiguration(activityConf, activityRes.getDisplayMetrics());

		Resources applicationRes = getApplicationContext().getResources();
		Configuration applicationConf = applicationRes.getConfiguration();
		applicationConf.setLocale(newLocale);
		applicationRes.updateConfiguration(applicationConf, applicationRes.getDisplayMetrics());
	}
	
	private Timer timer;
	
    // Dismisses the call forward dialog after 7 seconds
    private void DelayTimer() {
        // run() executes on the Timer's own thread, not the UI thread. Cancelling after the
        // dismiss lets that thread end.
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
            	dismissCallForwardDialog();
            	timer.cancel();
            }
        };
        // Each call replaces the field. The task cancels whichever timer the field holds when it
        // runs.
        timer = new Timer("disconnectTimer1");

        long delay = 7000L;
        timer.schedule(task, delay);

    }
	
	/**
	 * On API 21+, registers a NetworkCallback for a request with default capabilities. The
	 * callback goes in a static field of AbstractIFMCInternetCallTabActivity so
	 * unregBroadcastReceiver can remove it.
	 */
	public void regBroadcastReceiver() {
		alreadySipReg = true;
		if (Constants.release == false) {
			Log.d("On-the-go","regBroadcastReceiver");
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { 
			ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

			if( conMgr != null ){
				NetworkRequest.Builder builder = new NetworkRequest.Builder();

				AbstractIFMCInternetCallTabActivity.mNetworkCallBack = new NetworkCallBack(this);
				conMgr.registerNetworkCallback(builder.build(), AbstractIFMCInternetCallTabActivity.mNetworkCallBack);
			}
		}else{
			if (alreadySipReg == false) {
		
			AbstractIFMCInternetCallTabActivity.mBroadcastreceiver = new NetworkManager();
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(AbstractIFMCInternetCallTabActivity.mBroadcastreceiver, filter, RECEIVER_EXPORTED);
			}
		}
	}


	/**
	 * Each stored callback or receiver is removed only if present and then set to null, so a
	 * second call does nothing.
	 */
	public void unregBroadcastReceiver() {
		if (Constants.release == false) {
			Log.d("On-the-go","unregBroadcastReceiver");
		}
		alreadySipReg = false;
	if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { 
		ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if( connMgr != null && AbstractIFMCInternetCallTabActivity.mNetworkCallBack != null){					
			connMgr.unregisterNetworkCallback(AbstractIFMCInternetCallTabActivity.mNetworkCallBack);
			AbstractIFMCInternetCallTabActivity.mNetworkCallBack = null;
		}
	}else{
		if(AbstractIFMCInternetCallTabActivity.mBroadcastreceiver != null){
			unregisterReceiver(AbstractIFMCInternetCallTabActivity.mBroadcastreceiver);
			AbstractIFMCInternetCallTabActivity.mBroadcastreceiver = null; 
		}
		}
	}

	
	/**
	 * "VM" clears all forwarding and turns voicemail on. Any other value must be non-empty,
	 * numeric and not blocked, or the method returns 2004 or 2013 before any server call. Every
	 * failure before step 2 uses index 1. Returns 2008 on success.
	 */
	private int inAMeettingMode(String meetingNumberTemp){
		String meetingNumber = meetingNumberTemp;
	
			if( meetingNumber.equals("VM") ){ // if select VOICE MAIL as Call Forwarding
				
			// 1-1.callFwd CFA disactive
				if (Constants.release == false) {
					Log.d("On-the-go", "PresMgnt - In a Meeting - 1-1.callFwd CFA disactive");			
				}
				
				if( callAPICallFwd("CFA", "", "disactive",dm) == false){
					callForwardAsyncFailAtAPIIndex = 1;
					return 2006;
				}
				if( dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true")){ // if is normal user : not one Comm user
					// 1-2.callFwd CFB disactive				
					if (Constants.release == false) {
						Log.d("On-the-go", "PresMgnt - In a Meeting - 1-2.callFwd CFB disactive");
					}
					if( callAPICallFwd("CFB", "", "disactive",dm) == false){
						callForwardAsyncFailAtAPIIndex = 1;
						return 2006;
					}
				
			// 1-3.callFwd CFNA disactive
					if (Constants.release == false) {
						Log.d("On-the-go", "PresMgnt - In a Meeting - 1-3.callFwd CFNA disactive");
					}
					if( callAPICallFwd("CFNA", "", "disactive",dm) == false){
						callForwardAsyncFailAtAPIIndex = 1;
						return 2006;
					}
				}
					
				// 1-4.User Modify Voice Management VM ON
				if (Constants.release == false) {
					Log.d("On-the-go", "PresMgnt - In a Meeting - 1-4.User Modify Voice Management VM ON");
				}
				if( callAPIUserModifyVoiceManagement("VM", "ON",dm) == false){
					callForwardAsyncFailAtAPIIndex = 1;
					return 2006;
				}
				
				// The empty string marks the voicemail choice for the final state update below.
				meetingNumber = "";		
			} else{ // else forward to a number
				if( (meetingNumber == null) || meetingNumber.equals("") ){
					return 2004;
				}else
					if ( checkDestinationIsNumber(meetingNumber) == false) {
						return 2004;
					}else{
						
						String phoneNumberString;					
						
						phoneNumberString= meetingNumber;
	
					// 0.Check if the meetingNumber is blocked
						
						if (CallNumberProcess.isCallNumberBlocked(meetingNumber,this)) {
							return 2013;
						}
						
						if (CallNumberProcess.isNumberBlocked(meetingNumber,this)) {
							return 2013;
						}
						
						
				
					// 1-1.callFwd CFA disactive
						if (Constants.release == false) {
							Log.d("On-the-go", "PresMgnt - In a Meeting - 1-1.callFwd CFA disactive");
						}
						if( callAPICallFwd("CFA", "", "disactive",dm) == false){
							callForwardAsyncFailAtAPIIndex = 1;
							return 2006;
						}	
						if( dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true")){				
							
					// 1-2.callFwd CFB disactive
							if (Constants.release == false) {
								Log.d("On-the-go", "PresMgnt - In a Meeting - 1-2.callFwd CFB disactive");
							}
							if( callAPICallFwd("CFB", "", "disactive",dm) == false){
								callForwardAsyncFailAtAPIIndex = 1;
								return 2006;
							}		
					// 1-3.callFwd CFNA disactive
							if (Constants.release == false) {
								Log.d("On-the-go", "PresMgnt - In a Meeting - 1-3.callFwd CFNA disactive");
							}
							if( callAPICallFwd("CFNA", "", "disactive",dm) == false){
								callForwardAsyncFailAtAPIIndex = 1;
								return 2006;
							}				
						}
						
					// 1-4.callFwd CFA active	==> API	
						
						if (Constants.release == false) {
							Log.d("On-the-go", "PresMgnt - In a Meeting - 1-4.callFwd CFA active to "+ phoneNumberString);
						}
						// CFA is pointed at the number only after CFA, and for normal users CFB
						// and CFNA, have been cleared.
						if( callAPICallFwd("CFA", phoneNumberString, "active",dm) == false){
							callForwardAsyncFailAtAPIIndex = 1;
							return 2006;
						}
									
					}
			}
			
			// 2.SIM RING OFF
	// Check SIM RING		
			if( (dm.getRecording().equals("TRUE") == false) &&
					(dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE") == false ))
				{					
					// Same Recording/Anywhere split as outOfTownMode. On this path only the
					// whitelist is switched off; there is no SIM ring PUT.
					if (Constants.release == false) {
						Log.d("On-the-go", "PresMgnt - In a Meeting - 2.Switch OFF SIM RING WhiteList");
					}
				
					if( callAPISimRingPersonalModifyCriteria(false,dm) == false){
						callForwardAsyncFailAtAPIIndex = 2;
						return 2006;
					}						
				} else{ // broad work anywhere exist				
					// 2.delete the VIP list, then modify it with criteria Any
					if (Constants.release == false) {
						Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 2.Modify VIP List with Criteria is Any");
					}
					// The VIP list is deleted first, and the modify with criteria Any runs only if
					// the delete neither failed nor returned E401.
					AbstractConstants.XSPStatusEnum getXspStatus = HttpXSPUtil
							.broadworksAnywhereDeleteVIPList(this, dm.getlastUseSimRingNumber() );
					if(getXspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
						callForwardAsyncFailAtAPIIndex = 2;
						return 2006;
					}else if(getXspStatus.equals(AbstractConstants.XSPStatusEnum.E401)){
						return 2017;
					}
		
					AbstractConstants.XSPStatusEnum getXspStatusAnswer =	HttpXSPUtil
							.broadworksAnywhereModifyVIPList(this, dm.getlastUseSimRingNumber(),false,null );
					
					if(getXspStatusAnswer.equals(AbstractConstants.XSPStatusEnum.FALSE)){
						callForwardAsyncFailAtAPIIndex = 2;
						return 2006;
					}
		
				}	
		
			// 3.SCA OFF, set "Shared Call Appearance" OFF
			//ONLY for Comm.Save User
			if (dm.getSoftphone().equals("TRUE")) { // is Softphone FMC
				if (Constants.release == false) {
					Log.d("On-the-go", "PresMgnt - In a Meeting - 3.SCA OFF (ONLY for Comm.Save User)");
				}
				// call API SCA OFF
				if( callAPIShallCallAppearance(false,dm) == false){
					callForwardAsyncFailAtAPIIndex = 3;
					return 2006;
				}
			} 	
			
			// 4.setCSBizCat to 3
			if (Constants.release == false) {
				Log.d("On-the-go", "PresMgnt - In a Meeting - 4.setCSBizCat to 3");
			}		
			// call API setCSBizCat: 3
			if( callAPISetCSBizCategory("3",dm) == false){
				callForwardAsyncFailAtAPIIndex = 4;
				return 2006;
			}	
		
			// 5.Set Feature Group to 2
				if (Constants.release == false) {
					Log.d("On-the-go", "PresMgnt - In a Meeting - 5.Set Feature Group to 2");
				}		
				
				if( callAPISetFeatureGroup("2",dm) == false){
					callForwardAsyncFailAtAPIIndex = 5;
					return 2006;
				}		
		
		
			// 6.DeRegister Broadsoft Push Notification 
				if(Constants.debugMultiDevicesLabel){		
					if (Constants.release == false) {
						Log.d("On-the-go",
							"PresMgnt - In a Meeting - 6.DeRegister Broadsoft Push Notification");
					}
					// An empty token skips deregistration; the mode is still set below.
					String regId = MyInstanceIDListenerService.getToken();
					if (regId.equals("")) {
		
						if (Constants.release == false) {
							Log.d("On-the-go", "PresMgnt - In a Meeting - 6. regId is empty");
						}
		
					} else {	
						String[] getMobileNumber  = { "CallMgntPresenceMgntActivity" };
						String getMobileNumberResult;
						getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(this, dm ,getMobileNumber[0]);
						if (Constants.release == false) {
							Log.d("On-the-go", "getMobileNumberResult: " + getMobileNumberResult);
						}
						if (getMobileNumberResult != null
								&& getMobileNumberResult.equals("0")) {
							// no error
						} else{
							if (Constants.release == false) {			
									Log.d("On-the-go", "Get mobile number failed.");		
							}	
							return 2006;
						}
						
						AbstractConstants.XSPStatusEnum getXspStatus = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification
									( this, dm, regId, "2");
						if(getXspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
							callForwardAsyncFailAtAPIIndex = 6;
							return 2006;
						}else if(getXspStatus.equals(AbstractConstants.XSPStatusEnum.E401)){
							callForwardAsyncFailAtAPIIndex = 6;
							return 2006;							
						}
					}
				}			
			
			if(meetingNumber.equals("")){ // meeting number is VOICEMAIL type
				
				if (Constants.release == false) {
					Log.d("On-the-go", "Call Forwarding to VM: Setting Meeting Status FALSE, MeetingNumber remains: " + dm.getLastUseMeetingNumber());
				}			
	
				// Voicemail keeps LastUseMeetingNumber as it was. A real number is stored as both
				// last used and last selected.
				dm.setMeetingStatus("FALSE");
				dm.setLastSelectedMeetingSetting("VM");
			}else{ // meeting number is real number:
				
				if (Constants.release == false) {
					Log.d("On-the-go", "Call Forwarding to " + meetingNumber + ": Setting Meeting Status TRUE, MeetingNumber change: " + meetingNumber);
				}
				
				dm.setMeetingStatus("TRUE");
				dm.setLastUseMeetingNumber(meetingNumber);				
				dm.setLastSelectedMeetingSetting(meetingNumber);
			}
			if (Constants.release == false) {
				Log.d("On-the-go", "PresMgntMode setSelectedPresMgntMode: MODE_MEETING ");
			}
			dm.setSelectedPresMgntMode("MODE_MEETING");		
		
			dm.setFeatureGroup("2");
		
			return 2008;
	}

	/**
	 * Shows the dialog, POSTs the enable flag, then reads the result back with a GET. Every
	 * failure path dismisses the dialog before alerting. firstTime goes through so an expired
	 * session is handled differently on the first and the second attempt.
	 */
	public void setMetaSwitchFindMeFollowMeAndRules(final boolean firstTime, final boolean enable, final int pmMode, final String callForwardNumber) {
		showCallForwardDialog();		

		final String callThroughNumber = dm.getCallThroughMobileNumber();
		
		PlatformAPI.metaSwitchFindMeFollowMeAndRules (this, 
				callThroughNumber, 
				enable, "POST", new ApiResultCallback() {
			
			
			@Override
			public void onSuccessResult(int errorCode, String result ) {
				getMetaSwitchFindMeFollowMeAndRules(firstTime, callThroughNumber, enable, pmMode, callForwardNumber);
		
			}

			@Override
			public void onFailResult(int errorCode, String result) {
				dismissCallForwardDialog();
				showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1, errorCode);
			}
		});		
	}

	/**
	 * The GET result is judged by substring. Only when none of the markers appears does it go on
	 * to CFA handling. pmMode 2008 is the code inAMeettingMode returns on success.
	 */
	public void getMetaSwitchFindMeFollowMeAndRules(final boolean firstTime, String callThroughNumber, final boolean enable, final int pmMode, final String callForwardNumber){
		PlatformAPI.metaSwitchFindMeFollowMeAndRules(this, callThroughNumber, false, "GET", new ApiResultCallback() {
			
			@Override
			public void onSuccessResult(int errorCode, String result ) {
				
				// contains() is case-sensitive: "updateErrors" does not match "errors". A result
				// holding both reaches the "errors" branch first.
				if(result.contains("sessionExpired")){
					
					if(firstTime){
						if (Constants.release == false) {
							Log.d("On-the-go","Session ID is expired first time.");
						}
						// Only on the first attempt is a new session id requested. A second expiry
						// ends with the alert.
						callApiGetMsSessionId(CallMgntPresenceMgntActivity.this, enable, pmMode, callForwardNumber);
					}else{
						if (Constants.release == false) {
							Log.d("On-the-go","Session ID is expired second time.");
						}
						dismissCallForwardDialog();
						showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1, errorCode);
					}
					
				}else if(result.contains("errors")){
					if (Constants.release == false) {
						Log.d("On-the-go","Unknown errors.");
					}
					dismissCallForwardDialog();
					showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1, errorCode);
				}else if(result.contains("updateErrors")){
					if (Constants.release == false) {
						Log.d("On-the-go","update errors.");
					}
					dismissCallForwardDialog();
					showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1, errorCode);
				}else{
					if (Constants.release == false) {
						Log.d("On-the-go","metaSwitchFindMeFollowMeAndRules post again success");
					}

					// CFA is cancelled only when the feature group is not "2" and the mode is not
					// 2008. Otherwise CFA/CFNA/VM forwarding is set to callForwardNumber.
					if(!dm.getFeatureGroup().equalsIgnoreCase( "2" ) &&
							pmMode != 2008 ){
						metaSwitchCancelCFA(pmMode);
						
					}else{
						
						metaSwitchSetCfaCfnaVm(pmMode, callForwardNumber);
						
					}					
										
				}
			}
			
			@Override
			public void onFailResult(int errorCode, String result) {
				dismissCallForwardDialog();
				showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1, errorCode);
			}
		});	
		
	}	
	
}
