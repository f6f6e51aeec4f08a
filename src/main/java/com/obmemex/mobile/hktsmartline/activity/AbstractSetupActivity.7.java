package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;

/**
 * Base for the setup screens. Background tasks here move the wizard on by increasing currentStep
 * and calling displayPage only when they succeed; any failure leaves the step unchanged and shows
 * a dialog.
 */
public class AbstractSetupActivity extends CustomActivity {
   
   /**
    * Starts as null and is read by both tasks and by setMsFeatureGroupOrBizCategory, so it must be
    * set before any of them runs.
    */
   DataManipulate dm = null;
   //	current step number
   protected int currentStep = 0;

   int callForwardAsyncFailAtAPIIndex = 0;
   
   //  get Meta Switch session id, then call setMetaSwitchFindMeFollowMeAndRules again
   public void callApiGetMsSessionId(final Context context, final String finalCallThruNumber, final String finalSimRingNumber)
   {
       DataManipulate dataManipulate = new DataManipulate(context) ;

       // Gets a new session with the stored fixed number and password, then on success repeats the
       // find-me/follow-me request with the same two numbers; a failure goes straight to the
       // shared failure dialog.
       PlatformAPI.metaSwitchGetSessionId(context,
               dataManipulate.getFixedNumber(), dataManipulate.getMetaSwitchUserPw(),
               new ApiResultCallback() {
                   @Override
                   public void onFailResult(int resultCode, String resultMsg) {
                       if(!Constants.release)
                       {
                           Log.d("On-the-go", "callApiGetMsSessionId fail") ;
                       }

                       // Session failure uses the same alert path as a failed find-me/follow-me
                       // call, so the progress dialog is closed and the result code is shown.
                       metaSwitchSetFMFMFail(resultCode);
                   }

                   @Override
                   public void onSuccessResult(int resultCode, String resultMsg) {

                       //                  retry
                       if(!Constants.release)
                       {
                           Log.d("On-the-go", "callApiGetMsSessionId success, call api setMetaSwitchFindMeFollowMeAndRules again.") ;
                       }

                       setMetaSwitchFindMeFollowMeAndRules(false, finalCallThruNumber, finalSimRingNumber);
                   }
               }) ;
   }

   public void metaSwitchSetFMFMFail(int resultCode)
   {
       dismissCallThroughDialog();

       if(!Constants.release)
       {
           Log.d("On-the-go", "callThruFailMessage: " + DialPadActivity.callThruFailMessage);
       }

       // A stored failure message of five characters or fewer is treated as unusable, and the
       // default string is shown instead. For example, "Error" (5 chars) shows the default, while
       // "Number invalid" is trimmed and shown as it is.
       showAlertDialog(DialPadActivity.callThruFailMessage.equals("")
               || DialPadActivity.callThruFailMessage.length() <= 5 ? getString(R.string.keypad_call_thru_enter_mobile_set_fail)
               : DialPadActivity.callThruFailMessage.trim(), 1, resultCode);

       // The message is static and shared, so it is cleared after use; otherwise the next failure
       // would show a stale message.
       DialPadActivity.callThruFailMessage = "";
   }

   public void setMsFeatureGroupOrBizCategory(final ApiResultCallback apiResultCallback)
   {
       // Two updates run in sequence: first the feature group is set to "1", then, only after that
       // succeeds, the category is set to "3". A callback result other than 200 is passed on as a
       // failure, even through onSuccessResult.
       PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(this, "1", null, new ApiResultCallback() {
           @Override
           public void onFailResult(int resultCode, String resultMsg) {
               apiResultCallback.onFailResult(resultCode, resultMsg) ;
           }

           @Override
           public void onSuccessResult(int resultCode, String resultMsg) {

               if(resultCode == 200)
               {
                   PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(AbstractSetupActivity.this, null, "3", new ApiResultCallback() {
                       @Override
                       public void onFailResult(int resultCode, String resultMsg) {
                           apiResultCallback.onFailResult(resultCode, resultMsg) ;
                       }

                       @Override
                       public void onSuccessResult(int resultCode, String resultMsg) {

                           if(resultCode == 200)
                           {
                               // Local state changes only after both server updates return 200, so
                               // a failure part-way leaves the stored mode and password flag
                               // unchanged.
                               dm.setSelectedPresMgntMode("MODE_EVERYWHERE");

                               // The must-change-password flag is cleared only when it is exactly
                               // "TRUE"; any other value is left as it is.
                               if(dm.getIsAccountMustChangePassword().equals("TRUE"))
                               {
                                   dm.setIsAccountMustChangePassword("FALSE");
                               }

                               CallMgntPresenceMgntActivity.generatePresMgntNotification(AbstractSetupActivity.this,
                                       CallMgntPresenceMgntActivity.NotiType.MODE_EVERYWHERE);
                               // The caller's success callback runs last, after the local mode,
                               // the password flag and the notification are updated.
                               apiResultCallback.onSuccessResult(resultCode, resultMsg) ;
                           }
                           else {
                               apiResultCallback.onFailResult(resultCode, resultMsg) ;
                           }
                       }
                   });

               }
               else{
                   apiResultCallback.onFailResult(resultCode, resultMsg) ;
               }
           }
       });
   }

   @Override
   public void finish() {
      super.finish();
      // Called after super.finish() so that this slide animation replaces the default exit
      // transition of the closing activity.
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
   }
   
   /**
    * Non-cancelable: only OK closes it. Source and response code are added in brackets, so "Set
    * failed", 1 and 500 become "Set failed(1)(500)".
    */
   public void showAlertDialog(String msg, int source, int responseCode)
   {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);  
      alertDialogBuilder.setCancelable(false);
   
      alertDialogBuilder.setMessage(msg + "(" + source + ")" +"(" + responseCode + ")");
   
      alertDialogBuilder.setPositiveButton(R.string.common_ok,
         new DialogInterface.OnClickListener() {
            @Override
           public void onClick(DialogInterface arg0, int arg1) {
         //do nothing
           }
         });
      
      AlertDialog alertDialog = alertDialogBuilder.create();
      alertDialog.show();
   }
   
   /*************************************
    * push Notification Register start
    *************************************/
   private class pushNotificationRegOrUnRegisterAsyncTask extends AsyncTask<Object, Void, Integer>
   {
      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         showCallThroughDialog();
      }
      
      @Override
      protected Integer doInBackground(Object... arg0) {
         
         if(!Constants.release)
         {
            Log.d("On-the-go", "pushNotificationRegOrUnRegisterAsyncTask, Check Connection");
         }
         //Check Internet Connection
         if (!AppUtil.hasDataConnection(AbstractSetupActivity.this))
         {
            // Result codes go to onPostExecute: 7001 means no connection, 6000 means failure, 7500
            // means unauthorized, and 6001 means success.
            return 7001;
         }else{
            
            // get Google Registration id.
            String regId = MyInstanceIDListenerService.getToken();
            // Without a push token, neither registering nor unregistering is possible, so this
            // counts as a failure.
            if(regId == null || "".equals(regId))
            {
               if(!Constants.release)
               {
                  Log.d("On-the-go", "pushNotificationRegOrUnRegisterAsyncTask, regId is empty");
               }
               
               return 6000; //null regId
               
            }else{
               
               // get mobile number
               String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(AbstractSetupActivity.this, dm, "AbstractSetupActivity");
               
               if(!Constants.release)
               {
                  Log.d("On-the-go", "getMobileNumberResult: " + getMobileNumberResult);
               }
               
               // Register or unregister only runs when getting the mobile number returns exactly
               // "0"; null or any other code is a failure.
               if(getMobileNumberResult != null && getMobileNumberResult.equals("0"))
               {
                  AbstractConstants.XSPStatusEnum pushResult;
                  
                  // When the office call indicator is off, this only unregisters push; otherwise
                  // the notification registration decides between register and unregister.
                  if(dm.getOfficeCallIndicator().equalsIgnoreCase("OFFICE_CALL_INDICATOR_OFF"))
                  {
                     // un-register for Push Notification
                     GCMServerUtilities gcm = new GCMServerUtilities();
                     pushResult = gcm.pushNotificationUnregister(AbstractSetupActivity.this, regId);
                  }else{
                     // register/un-register for Broadsoft Notification
                     pushResult =  OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(AbstractSetupActivity.this, dm, regId, null);
                  }
                  
                  // return result of services
                  if(pushResult.equals(AbstractConstants.XSPStatusEnum.FALSE))
                  {
                     return 6000;
                  }else if(pushResult.equals(AbstractConstants.XSPStatusEnum.E401) ){
                     return 7500;
                  }else{
                     // Any status other than FALSE or E401 counts as success.
                     return 6001;
                  }
                  
               }
               else
               {
                  if(!Constants.release)
                  {
                     Log.d("On-the-go", "Get mobile number failed.");
                  }
                  
                  return 6000;
               }
               
            }
            
         }
      }
      
      @Override
      protected void onPostExecute(Integer result) 
      {
         super.onPostExecute(result);

         // The progress dialog from onPreExecute is closed first, so an error dialog never appears
         // on top of it.
         dismissCallThroughDialog();
         
         if(result.equals(7001)){
            
            if(!Constants.release)
            {
               Log.d("On-the-go", "pushNotificationRegOrUnRegisterAsyncTask, NO_INTERNET_CONNECTION");
            }
            showDialog(7001);
            
         }else if(result.equals(6000)){
            
            if(!Constants.release)
            {
               Log.d("On-the-go", "pushNotificationRegOrUnRegisterAsyncTask, REG_OR_UNREG_PUSH_NOTIFICATION_FAIL");
            }
            showDialog(6000);
            
         }else if(result.equals(7500)){
           
           if(!Constants.release)
           {
              Log.d("On-the-go", "pushNotificationRegOrUnRegisterAsyncTask, XSP_ERROR_UNAUTHORIZED_FAIL");
           }
           // Unauthorized shows the same dialog as a general failure; only the log line is
           // different.
           showDialog(6000);
         }else if(result.equals(6001)){
            
            if(!Constants.release)
            {
               Log.d("On-the-go", "pushNotificationRegOrUnRegisterAsyncTask, REG_OR_UNREG_PUSH_NOTIFICATION_SUCCESS");
            }
            // Only success moves the wizard to the next page.
            currentStep++;
            displayPage(currentStep);
         }
      }

   }
   
   protected class UserModifyVoiceManagementAsyncTask extends AsyncTask<Object, Void, Integer>
   {
      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         showCallThroughDialog();
      }
      
      @Override
      protected Integer doInBackground(Object... arg0) {
         
         // This value is only logged; later steps read the setting from dm again.
         String voicemailSetting = dm.getIdapEnableCallForward();

         if(!Constants.release)
         {
            Log.d("On-the-go", "UserModifyVoiceManagement - voicemailSetting: " + voicemailSetting);
         }
         
         // The connection is checked before any network call, so there is no profile refresh when
         // offline.
         if(!AppUtil.hasDataConnection(AbstractSetupActivity.this))
         {
            return 7001;
         }else{
            
            // call API autoRetrieveUserProfileSmartLineWithRetrvProfile5 API to refresh the profile
           UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
                  AbstractSetupActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(),
                  dm.getDevicePin());
            
            if(!Constants.release)
            {
               Log.d("On-the-go", "UserModifyVoiceManagement - ResultCode:" + userProfile.getResultCode() + userProfile.getMessage());
            }
            
            if(userProfile != null && "0".equals(userProfile.getResultCode()) ){
               
               if(!Constants.release)
               {
                  Log.d("On-the-go", "UserModifyVoiceManagement - Retrieve profile Succeed");
               }
               
               // These profile fields are written to dm before the feature group is read back
               // below, so the mode mapping uses the refreshed value, not the stored one.
               dm.setStatus(userProfile.getStatus());
               dm.setIddStatus(userProfile.getIddStatus());
               dm.setFeatureGroup(userProfile.getFeatureGroup());
               
               // Without presence management, this step counts as success and no voice-management
               // API is called.
               if(dm.getAllowPresenceMgt().equals("TRUE")) // user allow to use Call Mgnt services
               {
                  String resultCode = callAPISetIDAPStatus(dm.getIdapEnableCallForward(), dm);
                  
                  // A null result means the call did not finish. "1008" and "1016" have their own
                  // dialogs, and any other code that is not "0" is a plain failure.
                  if(resultCode == null)
                  {
                     return 7017;
                  }else if(resultCode.equals("1008")){        
                     return 7012;
                  }else if(resultCode.equals("1016")){
                     return 7011;
                  }else{
                     if(resultCode.equals("0"))
                     {
                        // check Feature Group Mode
                        String fgName = dm.getFeatureGroup();
                        if(!Constants.release)
                        {
                           Log.d("On-the-go", "UserModifyVoiceManagement - FGNAME: " + fgName);
                        }
                        
                        if(fgName == null || fgName.equals(""))
                        {
                           return 7017;
                        }else{
                           
                           // Feature group codes map to modes: "1" everywhere, "2" meeting, "3"
                           // foreign, "4" private, "NA" none. Any other value, empty, or null
                           // gives 7017 without any call.
                           if(fgName.equals("1"))
                           {
                              if(!Constants.release)
                              {
                                 Log.d("On-the-go", "UserModifyVoiceManagement - FGNAME: FGNAME_REACH_ME_EVERYWHERE");
                              }
                              
                              dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
                              
                           }else if(fgName.equals("2")){
                              
                              if(!Constants.release)
                              {
                                 Log.d("On-the-go", "UserModifyVoiceManagement - FGNAME: FGNAME_IN_A_MEETING");
                              }
                              
                              dm.setSelectedPresMgntMode("MODE_MEETING");
                              
                          }else if(fgName.equals("3")){
                              
                              if(!Constants.release)
                              {
                                 Log.d("On-the-go", "UserModifyVoiceManagement - FGNAME: FGNAME_OUT_OF_TOWN");
                              }
                              
                              dm.setSelectedPresMgntMode("MODE_FOREIGN");
                              
                          }else if(fgName.equals("4")){
                             
                              if(!Constants.release)
                              {
                                 Log.d("On-the-go", "UserModifyVoiceManagement - FGNAME: FGNAME_PRIVATE_LIFE");
                              }
                              
                              dm.setSelectedPresMgntMode("MODE_PRIVATE");
                              
                          }else if(fgName.equals("NA")){
                              
                              if(!Constants.release)
                              {
                                 Log.d("On-the-go", "UserModifyVoiceManagement - FGNAME: FGNAME_NONE");
                              }
                              
                              dm.setSelectedPresMgntMode("MODE_NONE");
                              
                          }else{
                             
                                 return 7017;
                          }
                        }
                        
                        // call User modify voice management service
                        String actualFGMode = dm.getSelectedPresMgntMode();
                        
                        if(actualFGMode.equals("MODE_EVERYWHERE") || actualFGMode.equals("MODE_PRIVATE"))
                         {
                           // Call forwarding is turned on only if the user is an IDAP user or the
                           // line is VACANT, and call forward is enabled. For example, IsIDAPUser
                           // "FALSE", LineFeature "VACANT" and IdapEnableCallForward "TRUE" give
                           // "ON"; the same values with "FALSE" for call forward give "OFF".
                           String callForward = (dm.getIsIDAPUser().equals("TRUE") || dm.getLineFeature().equals("VACANT") ) &&
                                 dm.getIdapEnableCallForward().equals("TRUE")
                                 ? "ON" : "OFF";
                           
                           if(!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("CFBCFNA", callForward, dm))
                           {
                              // Records which voice-management call failed; the value is kept in
                              // the field after this task returns 7017.
                              callForwardAsyncFailAtAPIIndex = 4;
                              return 7017;
                           }
                        
                           if(!Constants.release)
                           {
                              Log.d("On-the-go", "CFBCFNA " + callForward + " Success");
                           }
                           
                           // Voicemail is always turned off in these modes, after call forwarding
                           // is set; if the CFBCFNA call fails, this call is skipped.
                           if(!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("VM", "OFF", dm))
                           {
                              callForwardAsyncFailAtAPIIndex = 5;
                              return 7017;
                           }
                           else{
                              
                              if(!Constants.release)
                              {
                                 Log.d("On-the-go", "VM OFF Success");
                              }
                              
                              return 7016;
                           }

                        }
                        else if(actualFGMode.equals("MODE_FOREIGN"))
                        {
                           // ON CFBCFNA
                           if(!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("CFBCFNA", "ON", dm))
                           {
                              callForwardAsyncFailAtAPIIndex = 5;
                              return 7017;
                           }
                        
                           if(!Constants.release)
                           {
                              Log.d("On-the-go", "CFBCFNA ON Success");
                           }
                           
                           // OFF VM
                           if(!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("VM", "OFF", dm))
                           {
                              callForwardAsyncFailAtAPIIndex = 6;
                              return 7017;
                           }
                           else{
                              
                              if(!Constants.release)
                              {
                                 Log.d("On-the-go", "VM OFF Success");
                              }
                              
                              return 7016;
                           }

                        }
                        else if(actualFGMode.equals("MODE_MEETING"))
                        {
                           //Call XSP API for check CFA status
                           String encodedStringXSP = dm.getEncodedAuthXSP();
                           // This branch asks the server for the current call-forwarding-always
                           // state, because meeting mode depends on it rather than only on the
                           // feature group.
                           String forwardURLPart = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/callforwardingalways";
                           HttpXSPUtil httpXSPUtil = new HttpXSPUtil("https://xsp.voiceportal.example", forwardURLPart, encodedStringXSP);
                           
                           HttpResponse httpResponseResult = httpXSPUtil.runGetResponse(getApplicationContext());
                           
                           if(httpResponseResult != null)
                           {
                              if(httpResponseResult.getStatusLine().getStatusCode() == 200 )
                              {
                                 if(!Constants.release)
                                 {
                                    Log.d("On-the-go", "Call OK, with 200 responseCode, " + httpResponseResult.getStatusLine().getReasonPhrase());
                                 }
                                 
                                 String currentMeetingNumber = null;
                                 
                                 InputStream in = null;
                                 try{
                                    in = httpResponseResult.getEntity().getContent();
                                    
                                    if(!Constants.release)
                                    {
                                       Log.d("On-the-go", "UserModifyVoiceManagement - httpGetResult is not NULL");
                                    }
                        
                                     //  get meeting mode from Broadsoft
                                     DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                                     Document doc = dBuilder.parse(in);
                                     doc.getDocumentElement().normalize();
                                     
                                     // A missing "active" element makes item(0) null, and the
                                     // exception it throws is caught below and turns into 7017.
                                     String msgStatus = doc.getElementsByTagName("active").item(0).getTextContent();
                                     
                                     // forwardToPhoneNumber is optional, so currentMeetingNumber
                                     // stays null when the element is absent, and that null is
                                     // what gets stored as the last meeting number.
                                     if(doc.getElementsByTagName("forwardToPhoneNumber").item(0) != null )
                                     {
                                        currentMeetingNumber = doc.getElementsByTagName("forwardToPhoneNumber").item(0).getTextContent();
                                     }
                                     
                                     if(!Constants.release)
                                     {
                                        Log.d("On-the-go", "XML active: " + msgStatus);
                                     }
                                     
                                     if(!Constants.release)
                                     {
                                        Log.d("On-the-go", "XML address: " + currentMeetingNumber);
                                     }
                                     
                                     if(msgStatus.equals("true"))
                                     {
                                        // User is in Meeting Mode
                                        dm.setMeetingStatus("TRUE");
                                        dm.setLastUseMeetingNumber(currentMeetingNumber);
                                        
                                     }else{
                                        // User is not in Meeting mode
                                        dm.setMeetingStatus("FALSE");
                                     }
                                  
                                  } catch (Exception e) {
                                     
                                     if(!Constants.release)
                                     {
                                        Log.d("On-the-go", "UserModifyVoiceManagement - httpGetResult is not NULL, but exception  " + e.getLocalizedMessage());
                                     }
                                     return 7017;
                                     
                                  }finally{
                                     // A return in finally replaces any earlier outcome, so a
                                     // failed close gives 7017 even after a successful parse.
                                     try {
                                        if(in != null)
                                        {
                                           in.close();
                                        }
                                     } catch (IOException e) {
                                        e.printStackTrace();
                                        return 7017;
                                     }
                                  }
                                  
                                  // The meeting status read here was written by the parse just
                                  // above; only a user who is not in a meeting gets voicemail
                                  // turned on.
                                  if(dm.getMeetingStatus().equals("FALSE"))
                                  {
                                     if(!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("VM", "ON", dm))
                                     {
                                        callForwardAsyncFailAtAPIIndex = 1;
                                        return 7017;
                                     }
                                     else{
                                        
                                        if(!Constants.release)
                                        {
                                           Log.d("On-the-go", "VM ON Success");
                                        }
                                        
                                        return 7016;
                                     }
                                     
                                  }else{
                                     //in meeting mode
                                     return 7016;
                                  }
                                 
                              }else if(httpResponseResult.getStatusLine().getStatusCode() == 401 ){
                                 // 401: unauthorized
                                 if(!Constants.release)
                                 {
                                    Log.d("On-the-go", "Call Fail, with code " + httpResponseResult.getStatusLine().getStatusCode()
                                          + " Reason: " + httpResponseResult.getStatusLine().getReasonPhrase()
                                          + " Entity: " + httpResponseResult.getEntity());
                                 }
                                 
                                 // An unauthorized response returns 7500 instead of the general
                                 // failure 7017.
                                 return 7500;
                                 
                              }else{
                                 
                                 if(!Constants.release)
                                 {
                                    Log.d("On-the-go", "Call Fail, with code " + httpResponseResult.getStatusLine().getStatusCode()
                                          + " Reason: " + httpResponseResult.getStatusLine().getReasonPhrase()
                                          + " Entity: " + httpResponseResult.getEntity());
                                 }
                                 
                                 return 7017; 
                              }
                              
                           }else{
                              
                              if(!Constants.release)
                              {
                                 Log.d("On-the-go", "UserModifyVoiceManagement - HttpResponse is  NULL");
                              }
                              
                              return 7017;
                           }
                           
                        }
                        // MODE_NONE - do nothing
                        else{
                           return 7016;
                        }
                     }
                     else
                     {
                        return 7017;
                     }
                  }
                  
               }else{
                  if(!Constants.release)
                  {
                     Log.d("On-the-go", "NOT Subscribed: Presence Mgnt - No API needed to be call");
                  }
                  
                  return 7016;
               }
               
            }else if(userProfile != null && "1008".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("Matched") ){
               
               return 7012;
               
            }else if(userProfile != null && "1016".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("devicePIN") ){

               return 7011;
               
            }else{
               return 7017;
            }
         }
      }
      
      /**
       * Results 7001, 7012, 7011 and 7017 show their matching dialogs; only 7016 moves to the next
       * page.
       */
      @Override
      protected void onPostExecute(Integer result) {
         super.onPostExecute(result);
         
         dismissCallThroughDialog();
         
         if(result.equals(7001))
         {
            showDialog(7001);
            
         }else if(result.equals(7012)){
            
            showDialog(7012);
            
         }else if(result.equals(7011)){
            
            showDialog(7011);
            
         }else if(result.equals(7017)){
            
            if(!Constants.release)
            {
               Log.d("On-the-go", "SET_IDAP_VOICEMAIL_SETTING_FAIL");
            }
            showDialog(7017);
            
         }else if(result.equals(7016)){
            
            if(!Constants.release)
            {
               Log.d("On-the-go", "SET_IDAP_VOICEMAIL_SETTING_SUCCESS");
            }
            currentStep++;
            displayPage(currentStep);
         }
      }
   }
   /*************************************
    * User Modify VM end
    *************************************/

   private void displayStatus() {
   }
}
