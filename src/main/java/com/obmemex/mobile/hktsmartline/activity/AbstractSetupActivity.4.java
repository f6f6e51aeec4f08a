package com.obmemex.mobile.hktsmartline.activity;

import static com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum.E401;
import static com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum.FALSE;
import static com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum.TRUE;
import static com.obmemex.mobile.hktsmartline.util.Constants.release;
import static com.obmemex.mobile.hktsmartline.util.HttpXSPUtil.broadworksAnywhereDeleteVIPList;
import static com.obmemex.mobile.hktsmartline.util.HttpXSPUtil.broadworksAnywhereModifyVIPList;
import static com.obmemex.mobile.hktsmartline.util.HttpXSPUtil.broadworksAnywhereToggleSimRing;

import android.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import com.orhanobut.logger.Logger;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.GetFMIGatewayRequest;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum;
import com.obmemex.mobile.hktsmartline.util.Constants;
import java.io.UnsupportedEncodingException;

public class AbstractSetupActivity extends CustomActivity {
    DataManipulate dm = null;
    int callForwardAsyncFailAtAPIIndex = 0;

    // ------------------------------ PresMgnt : Begin --------------------------------

    private XSPStatusEnum runAnywhereMode(String simRingNumber) {
        // Runs the Reach me Anywhere steps in order and stops at the first failure. It returns
        // TRUE only when every step passed. On FALSE, callForwardAsyncFailAtAPIIndex holds the
        // number of the failing step. E401 from step 1, from the VIP delete in step 2 or from step
        // 9 is passed straight back, and only step 9 also records its index for it.
        XSPStatusEnum modActiveResult;

        // 1. Launch BW Anywhere
        // 1.1 Active Anywhere
        if (dm.getRecording().equals("TRUE") ||
                dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
            if (!release)
                Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 1.Enable Broadworks Anywhere");
            // This step runs only when recording is exactly "TRUE" or Anywhere is "TRUE" in any
            // letter case; otherwise it is skipped and the flow goes to the SIM Ring branch of
            // step 2.
            modActiveResult = broadworksAnywhereToggleSimRing(this, true, simRingNumber);
            if (modActiveResult.equals(FALSE)) {
                this.callForwardAsyncFailAtAPIIndex = 1;
                return FALSE;
            } else if (modActiveResult.equals(E401)) {
                return E401;
            }
        }

        // 2. Modify the VIP List
        if (dm.getRecording().equals("TRUE") ||
                dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
            if (!release)
                Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 2.Modify VIP List with Criteria is Any");
            // The VIP list for this number is deleted before the modify call, and a FALSE from the
            // delete stops the flow before modify is sent.
            modActiveResult = broadworksAnywhereDeleteVIPList(this, simRingNumber);
            if (modActiveResult.equals(FALSE)) {
                this.callForwardAsyncFailAtAPIIndex = 2;
                return FALSE;
            } else if (modActiveResult.equals(E401)) {
                return E401;
            }

            // Only FALSE is checked here, so any other result, E401 included, carries on to step
            // 3.
            modActiveResult = broadworksAnywhereModifyVIPList(this, simRingNumber, false, null);
            if (modActiveResult.equals(FALSE)) {
                this.callForwardAsyncFailAtAPIIndex = 2;
                return FALSE;
            }
        } else {
            if (!release) Log.d("On-the-go", "Setup - Reach me Anywhere - 2.Switch OFF SIM Ring WhiteList");
            // Users without recording or Anywhere get their SIM Ring personal criteria switched
            // off instead of the VIP list update, and a failure still records step 2.
            if (!CallMgntPresenceMgntActivity.callAPISimRingPersonalModifyCriteria(false, dm)) {
                this.callForwardAsyncFailAtAPIIndex = 2;
                return FALSE;
            }
        }

        // 3. Un-regist CFA
        if (!release) Log.d("On-the-go", "Setup - Reach me Anywhere - 3.callFwd CFA disactive");
        // CFA is deactivated with an empty destination so that calls are not forwarded
        // unconditionally while ringing everywhere.
        if (!CallMgntPresenceMgntActivity.callAPICallFwd("CFA", "", "disactive", dm)) {
            this.callForwardAsyncFailAtAPIIndex = 3;
            return FALSE;
        }

        // 4. User Modify Voice Management Setting (CFBCFNA)
        // 4.1. the value of CFBCFNA is depending on (a) hasIDAP (b) line Feature (c) idapEnableCallFwd
        String voiceMessaging = "OFF";
        // CFBCFNA is ON only when the user is IDAP or the line is VACANT, and IDAP call forward is
        // also "TRUE". For example, a non-IDAP user on an IL line stays OFF even with call forward
        // enabled.
        if (dm.getIsIDAPUser().equals("TRUE") || dm.getLineFeature().equals("VACANT")) {
            if (dm.getIdapEnableCallForward().equals("TRUE")) {
                voiceMessaging = "ON";
            }
        }

        if (!release)
            Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 4.User Voice Messaging Setting CFBCFNA " + voiceMessaging);
        if (!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("CFBCFNA", voiceMessaging, dm)) {
            // A failure here records index 5, the same value as step 5.
            this.callForwardAsyncFailAtAPIIndex = 5;
            return FALSE;
        }

        // 5. User Modify Voice Management Setting (VM)
        if (!release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 5.User Voice Messaging Setting VM OFF");
        if (!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("VM", "OFF", dm)) {
            this.callForwardAsyncFailAtAPIIndex = 5;
            return FALSE;
        }

        // 6.SCA OFF (ONLY for Comm.Save User)
        if (dm.getSoftphone().equals("TRUE")) {
            if (!release)
                Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 6.SCA OFF (ONLY for Comm.Save User)");
            // This step only runs when softphone is "TRUE".
            if (!CallMgntPresenceMgntActivity.callAPIShallCallAppearance(false, dm)) {
                this.callForwardAsyncFailAtAPIIndex = 6;
                return FALSE;
            }
        }

        //7. set CSBizCategory
        if (!release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 7.setCSBizCat to 3");
        if (!CallMgntPresenceMgntActivity.callAPISetCSBizCategory("3", dm)) {
            this.callForwardAsyncFailAtAPIIndex = 7;
            return FALSE;
        }

        //8. set feature group
        if (!release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 8.Set Feature Group to 1");
        if (!CallMgntPresenceMgntActivity.callAPISetFeatureGroup("1", dm)) {
            this.callForwardAsyncFailAtAPIIndex = 8;
            return FALSE;
        }

        /**
         * Multiple Devices Support
         * 9. Register Broadsoft Push Notification regId at the time when choosing reach me anywhere
         */
        if (Constants.debugMultiDevicesLabel) {
            // This step only runs when Constants.debugMultiDevicesLabel is set. An empty token
            // skips registration without failing the mode change, but a null token is not caught
            // here, because "".equals(null) is false.
            if (!release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 9.Register Broadsoft Push Notification");
            String regId = MyInstanceIDListenerService.getToken();
            if ("".equals(regId)) {
                if (!release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 9. regId is empty");
            } else {
                modActiveResult = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(this, dm, regId, "1");
                if (modActiveResult.equals(FALSE)) {
                    this.callForwardAsyncFailAtAPIIndex = 9;
                    return FALSE;
                } else if (modActiveResult.equals(E401)) {
                    this.callForwardAsyncFailAtAPIIndex = 9;
                    return E401;
                }
            }
        }

        //Set attribute
        dm.setLastUseSimRingNumber(simRingNumber);
        // The number and mode are saved only after every step has passed, so a failed run leaves
        // the previously stored mode and number unchanged.
        dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
        CallMgntPresenceMgntActivity.generatePresMgntNotification(this, CallMgntPresenceMgntActivity.NotiType.MODE_EVERYWHERE);

        return TRUE;
    }

    // ------------------------------ PresMgnt : End --------------------------------

    // ------------------------------------------------------
    // ----------------------- API CALL ---------------------
    // ------------------------------------------------------


    /**
     * Description:
     * userAddAliasList adds the given phone number as an alias of the user.
     */
    private String callAPIUserAddAliasList(String bwUsername) {
        // Returns "0" on success. It returns "1008" only when the message contains "Matched" and
        // "1016" only when it contains "devicePIN". Every other outcome gives null, including an
        // empty code and those codes with other messages.
        String profileID_enc = dm.getPID();
        String userID_enc = dm.getUID();
        String pwd = dm.getPwd();

        String bwUsername_enc = dm.getBwUsername();
        String devicePin_enc = dm.getDevicePin();

        if (!release)
            Log.d("On-the-go", "profileID:" + profileID_enc +
                    " userID:" + userID_enc + " pw:" + pwd + " bwUsername:" + bwUsername_enc + " phoneNumber:" + bwUsername + " devicePIN:" + devicePin_enc);

        // The parameter is sent as the alias number, while the stored Broadworks username
        // identifies the account that receives it.
        CommonXmlResult addAliasListResult = PlatformAPI.userAddAliasList(profileID_enc, userID_enc, pwd, bwUsername_enc, bwUsername, devicePin_enc);

        String resultCode = addAliasListResult.getResultCode();

        if (!release) Log.d("On-the-go", "addAliasListResult Result Code: " + resultCode);

        if (resultCode == null || resultCode.equals("")) {
            if (!release) Log.i("On-the-go", "userAddAliasList return null");
        } else {
            if (!release)
                Log.d("On-the-go", "userAddAliasList return " + resultCode + " message: " + addAliasListResult.getMessage());
            if (resultCode != null && resultCode.equals("1008")) {
                if (addAliasListResult.getMessage().contains("Matched")) {
                    if (!release) Log.d("On-the-go", "auto retrieve profile fail - 1008 - Password incorrect");
                    return resultCode;
                }
            } else if (resultCode != null && resultCode.equals("1016")) {
                if (addAliasListResult.getMessage().contains("devicePIN")) {
                    if (!release) Log.d("On-the-go", "auto retrieve profile fail - 1016 - Device Pin Invalid");
                    return resultCode;
                }
            } else if (resultCode != null && resultCode.equals("0")) {
                return resultCode;
            }
        }
        return null;


    }


    public static String callAPIUserCallProcessingModifyPolicy(boolean isNeedToActivate, DataManipulate dataManipulate) {
        // Same return rule as callAPIUserAddAliasList: "0", "1008" with "Matched", "1016" with
        // "devicePIN", otherwise null.
        String profileID_enc = dataManipulate.getPID();
        String userID_enc = dataManipulate.getUID();
        String pwd = dataManipulate.getPwd();

        String bwusername_enc = dataManipulate.getBwUsername();
        String devicePin_enc = dataManipulate.getDevicePin();
        String ucpAction = isNeedToActivate ? "activate" : "deactivate";
        if (!release)
            Log.d("On-the-go", "profileID:" + profileID_enc + " userID:" + userID_enc + " pw:" + pwd + " bwUsername:" + bwusername_enc + " ucpAction:" + ucpAction + " devicePIN:" + devicePin_enc);

        CommonXmlResult userCallProcessingModifyPolicyResult = PlatformAPI.userCallProcessingModifyPolicy(profileID_enc, userID_enc, pwd, bwusername_enc, ucpAction, devicePin_enc);
        String resultCode = userCallProcessingModifyPolicyResult.getResultCode();

        if (!release) Log.d("On-the-go", "userCallProcessingModifyPolicyResult Result Code: " + resultCode);

        if (resultCode == null || resultCode.equals("")) {
            if (!release) Log.i("On-the-go", "userAddAliasList return null");
        } else {
            if (!release)
                Log.d("On-the-go", "userCallProcessingModifyPolicyResult return " + resultCode + " message: " + userCallProcessingModifyPolicyResult.getMessage());
            if (resultCode != null && resultCode.equals("1008")) {
                if (userCallProcessingModifyPolicyResult.getMessage().contains("Matched")) {
                    if (!release) Log.d("On-the-go", "auto retrieve profile fail - 1008 - Password incorrect");
                    return resultCode;
                }
            } else if (resultCode != null && resultCode.equals("1016")) {
                if (userCallProcessingModifyPolicyResult.getMessage().contains("devicePIN")) {
                    if (!release) Log.d("On-the-go", "auto retrieve profile fail - 1016 - Device Pin Invalid");
                    return resultCode;
                }
            } else if (resultCode != null && resultCode.equals("0")) {
                return resultCode;
            }
        }
        return null;
    }

    protected int callAPISetBwPassword(String bwPassword_dec, DataManipulate dataManipulate) {

        // Maps the platform result to an app code. A null or empty code and "0" both give 7021, so
        // the caller goes on to fetch the current password. "1008" with "Matched" gives 7012.
        // "1016" gives 7011 for "devicePIN" and 7019 for "invalid bw password". Anything else
        // gives 7020.
        String profileID_enc = dataManipulate.getPID();
        String userID_enc = dataManipulate.getUID();
        String pwd = dataManipulate.getPwd();

        String devicePin_enc = dataManipulate.getDevicePin();
        // The new password is masked in debug logs, and only the plain value is sent to the
        // platform.
        if (!release) Log.d("On-the-go", "original bwpassword: " + "****");

        if (!release)
            Log.d("On-the-go", "profileID:" + profileID_enc +
                    " userID:" + userID_enc + " pw:" + pwd + " bwPassword:" + "****" + " devicePIN:" + devicePin_enc);

        CommonXmlResult setBwPasswordResult = PlatformAPI.setBwPassword(profileID_enc, userID_enc, pwd, bwPassword_dec, devicePin_enc);

        String resultCode = setBwPasswordResult.getResultCode();

        if (!release) Log.d("On-the-go", "setBwPasswordResult Result Code: " + resultCode);

        if (resultCode == null || resultCode.equals("")) {
            if (!release)
                Log.i("On-the-go", "setBwPasswordResult return null, but continue with the next API to get the latest bwPassword in LDAP");
            return 7021;
        } else {
            if (!release) Log.d("On-the-go", "setBwPasswordResult return " + resultCode + " message: " + setBwPasswordResult.getMessage());
            if (resultCode.equals("1008")) {
                if (setBwPasswordResult.getMessage().contains("Matched")) {
                    if (!release) Log.d("On-the-go", "1008 - Password incorrect");
                    return 7012;
                }
            } else if (resultCode.equals("1016")) {
                if (setBwPasswordResult.getMessage().contains("devicePIN")) {
                    if (!release) Log.d("On-the-go", "1016 - Device Pin Invalid");
                    return 7011;
                } else if (setBwPasswordResult.getMessage().contains("invalid bw password")) {
                    if (!release) Log.d("On-the-go", "1016 - invalid bw password");
                    return 7019;
                }
            } else if (resultCode != null && resultCode.equals("0")) {

                return 7021;
            }
        }
        return 7020;
    }


    public String changeStringToBase64(String tempString) {
        // UTF-8 is always supported, so the empty fallback array is not expected to be used. A
        // null input throws. Base64.DEFAULT wraps long output and ends with a newline; for
        // example, "ab" gives "YWI=\n".
        byte[] data = new byte[0];
        try {
            data = tempString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static String callAPIUpdateUserProfile(String newFirstName, String newLastName, DataManipulate dataManipulate) {
        // Returns "0" on success. "1016" is returned only with "devicePIN" in the message, and
        // "1008" only with "Matched DN", which is a narrower match than the other callers use.
        // Everything else gives null.
        String profileID_enc = dataManipulate.getPID();
        String userID_enc = dataManipulate.getUID();
        String pwd = dataManipulate.getPwd();
        String devicePin_enc = dataManipulate.getDevicePin();


        if (!release)
            Log.d("On-the-go", "updateUserProfileResult - profileID:" + profileID_enc + " userID:" + userID_enc + " pw:" + pwd + " userFName:" + newFirstName + " userLName:" + newLastName + " devicePIN:" + devicePin_enc);

        CommonXmlResult updateUserProfileResult = PlatformAPI.updateUserProfile(profileID_enc, userID_enc, pwd, newFirstName, newLastName, devicePin_enc);

        String resultCode = updateUserProfileResult.getResultCode();
        String message = updateUserProfileResult.getMessage();

        if (!release) Log.d("On-the-go", "updateUserProfileResult Result Code: " + resultCode);
        if (!release) Log.d("On-the-go", "updateUserProfileResult Result Message: " + message);

        if (resultCode != null && resultCode.equals("0")) {
            if (!release)
                Log.d("On-the-go", "updateUserProfileResult return true with " + resultCode + " Message: " + message);
            return resultCode;
        } else {
            if (!release)
                Log.i("On-the-go", "updateUserProfileResult return false: " + resultCode + " " + message);

            if (resultCode != null) {
                if (resultCode.equals("1016") && message.contains("devicePIN")) {
                    return resultCode;
                } else if (resultCode.equals("1008") && message.contains("Matched DN")) {
                    return resultCode;
                }
            }
        }
        return null;
    }

    public static String getLineType(boolean isNeedToForceUpdate, DataManipulate dataManipulate, String profileID_enc, String userID_enc, String pwd, String bwUsername, String devicePin_enc) {
        String lineFeature;

        //Query the line feature when forced or when none is stored yet
        if (isNeedToForceUpdate || dataManipulate.getLineFeature().equals("")) {
            if (!release)
                Log.d("On-the-go", "getLineType - By calling API (forceUpdate? " + isNeedToForceUpdate + ") (currentLineType? " + dataManipulate.getLineFeature());
            lineFeature = callAPIQueryLineFeatureList(profileID_enc, userID_enc, pwd, bwUsername, devicePin_enc);
            if (lineFeature == null) {
                return null;
            } else {
                // Only these line types are accepted. Any other result, including the empty string
                // the query returns for a failed or unparsable response, keeps the previously
                // stored value.
                if (lineFeature.equals("IL") || lineFeature.equals("LAG") || lineFeature.equals("BBG") || lineFeature.equals("BGL") || lineFeature.equals("PRA") || lineFeature.equals("PRAIDN") || lineFeature.equals("VACANT")) {
                    //do nothing
                } else {
                    //invalid line feature
                    if (!release)
                        Log.d("On-the-go", "Line Feature Has retrieved, but Invalid LineType - " + lineFeature);
                    lineFeature = dataManipulate.getLineFeature();
                }
                if (!release) Log.d("On-the-go", "Line Feature has been updated - " + lineFeature);
                dataManipulate.setLineFeature(lineFeature);
                return dataManipulate.getLineFeature();
            }
        }

        //Return line feature in memory
        if (!release)
            Log.d("On-the-go", "getLineType - Simply reteive in-app = " + dataManipulate.getLineFeature());
        return dataManipulate.getLineFeature();

    }

    public static String callAPIQueryLineFeatureList(String profileID_enc, String userID_enc, String pwd, String bwUsername, String devicePin_enc) {
        // Returns null only when the result code itself is null. A non-zero code, a message of 8
        // characters or fewer, or a message with no SUBCLS item gives "". Code "-1" with "DN not
        // found" gives "VACANT".
        String lineFeature = "";

        if (!release)
            Log.d("On-the-go", "queryLineFeatureResult - profileID:" + profileID_enc +
                    " userID:" + userID_enc + " pw:" + pwd + " lineNumber:" + bwUsername + " devicePIN:" + devicePin_enc);

        CommonXmlResult queryLineFeatureResult = PlatformAPI.queryLineFeature(profileID_enc, userID_enc, pwd, bwUsername, devicePin_enc);

        String resultCode = queryLineFeatureResult.getResultCode();
        String message = queryLineFeatureResult.getMessage();

        if (!release) Log.d("On-the-go", "queryLineFeatureResult Result Code: " + resultCode);
        if (!release) Log.d("On-the-go", "queryLineFeatureResult Result Message: " + message);


        if (resultCode != null) {  // success
            if (!release)
                Log.d("On-the-go", "queryLineFeatureResult return true with " + resultCode + " Message: " + message);

            // The message is split on ';' and the first item starting with the 8-character prefix
            // "SUBCLS: " supplies the value. For example, "SUBCLS: PRA;X" gives "PRA". An item
            // with a leading space after the ';' does not match.
            if (message != null && resultCode.equals("0") && message.length() > 8) {
                String[] lineFeatureList = message.split(";");
                for (String item : lineFeatureList) {
                    if (item.startsWith("SUBCLS: ")) {
                        lineFeature = item.substring(8).trim();
                        return lineFeature;
                    }
                }
                return lineFeature;
            } else {
                if (message != null && resultCode.equals("-1") && message.equals("DN not found")) {
                    lineFeature = "VACANT";
                }
                return lineFeature;
            }
        } else {
            if (!release) Log.i("On-the-go", "queryLineFeatureResult return null");
        }

        return null;
    }

    /**
     * Returns "0" on success and null for any other code, without distinguishing password or PIN
     * errors.
     */
    public static String callAPISetMobileNumber(String mobileNumber, DataManipulate dataManipulate) {
        String profileID_enc = dataManipulate.getPID();
        String userID_enc = dataManipulate.getUID();
        String pwd = dataManipulate.getPwd();
        String devicePin_enc = dataManipulate.getDevicePin();


        if (!release)
            Log.d("On-the-go", "setMobileNumberResult - profileID:" + profileID_enc + " userID:" + userID_enc + " pw:" + pwd + " mobile:" + mobileNumber + " devicePIN:" + devicePin_enc);

        CommonXmlResult setMobileNumberResult = PlatformAPI.setMobileNumber(profileID_enc, userID_enc, pwd, mobileNumber, devicePin_enc);

        String resultCode = setMobileNumberResult.getResultCode();
        String message = setMobileNumberResult.getMessage();

        if (!release) Log.d("On-the-go", "setMobileNumberResult Result Code: " + resultCode);
        if (!release) Log.d("On-the-go", "setMobileNumberResult Result Message: " + message);

        if (resultCode != null && resultCode.equals("0")) {
            if (!release)
                Log.d("On-the-go", "setMobileNumberResult return true with " + resultCode + " Message: " + message);
            return resultCode;
        } else {
            if (!release)
                Log.i("On-the-go", "setMobileNumberResult return false: " + resultCode + " " + message);
        }
        return null;
    }

    public String callAPIgetFMIGatewayRequest(DataManipulate dataManipulate){
        String profileID_enc = dataManipulate.getPID();
        String userID_enc = dataManipulate.getUID();
        String pwd = dataManipulate.getPwd();

        String bwusername = dataManipulate.getBwUsername();
        String devicePin_enc = dataManipulate.getDevicePin();


        GetFMIGatewayRequest fmiGatewayRequest = PlatformAPI.getFMIGatewayRequest(profileID_enc, userID_enc, pwd, bwusername, devicePin_enc);

        String resultCode = fmiGatewayRequest.getResultCode();
        String message = fmiGatewayRequest.getMessage();
        String linePort = fmiGatewayRequest.getLinePort();

        // The line port is stored before the result code is checked, so a failed response also
        // overwrites the stored port, possibly with null.
        dataManipulate.setFmiLinePort(linePort);

        if (!release) Logger.d("getFMIGatewayRequest - Result Code: "+resultCode+"\nMessage:"+message+"\nResult linePort: "+linePort);

        // Returns "0" only on success, otherwise null.
        if (resultCode != null && resultCode.equals("0"))
            return resultCode;
        else
            return null;
    }

    /**
     * The given number is passed through unchanged as the gateway SIM number, and the method
     * returns "0" on success, otherwise null.
     */
    public static String callAPIaddFMIGatewayRequest(DataManipulate dataManipulate, String isSIMNo){
        String profileID_enc = dataManipulate.getPID();
        String userID_enc = dataManipulate.getUID();
        String pwd = dataManipulate.getPwd();

        String bwusername = dataManipulate.getBwUsername();
        String devicePin_enc = dataManipulate.getDevicePin();

        CommonXmlResult addFMIGateway = PlatformAPI.addFMIGatewayRequest(profileID_enc, userID_enc, pwd, bwusername, isSIMNo, devicePin_enc);

        String resultCode = addFMIGateway.getResultCode();
        String message = addFMIGateway.getMessage();

        if (!release) Logger.d("addFMIGatewayRequest - Result Code: "+resultCode+"\nMessage:"+message+
                "\naddFMIGatewayRequest with mobile number:"+isSIMNo);

        if (resultCode != null && resultCode.equals("0")) {
            return resultCode;
        }
        return null;
    }

    public static String callAPIdelFMIGatewayRequest(DataManipulate dataManipulate, String linePort){
        String profileID_enc = dataManipulate.getPID();
        String userID_enc = dataManipulate.getUID();
        String pwd = dataManipulate.getPwd();

        String bwusername = dataManipulate.getBwUsername();
        String devicePin_enc = dataManipulate.getDevicePin();

        // The line port selects the gateway entry to remove, and the method returns "0" on
        // success, otherwise null.
        CommonXmlResult delFMIGateway = PlatformAPI.deleteFMIGatewayRequest(profileID_enc, userID_enc, pwd, bwusername, linePort, devicePin_enc);

        String resultCode = delFMIGateway.getResultCode();
        String message = delFMIGateway.getMessage();

        if (!release) Logger.d("delFMIGatewayRequest - Result Code: "+resultCode+"\nMessage:"+message+
                "\ndelFMIGatewayRequest with mobile number:"+linePort);

        if (resultCode != null && resultCode.equals("0"))
            return resultCode;
        else
            return null;
    }
    protected void showDialogFMIGatewaySetFail(){
        // The dialog cannot be dismissed by back or outside touch, so the user must press OK,
        // which only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
        builder.setMessage(R.string.fmi_error_message)
                .setPositiveButton(R.string.common_ok, (dialog, id) -> {
                })
                .setCancelable(false)
                .create()
                .show();
    }


}
