package com.obmemex.mobile.hktsmartline.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Paged setup wizard. availablePage lists the page ids in display order and currentStep indexes
 * into that list, so the Next handler works on page ids rather than step numbers.
 */
public class AbstractSetupActivity extends CustomActivity {

    private ProgressDialog mCallThroughDialog;

    protected ImageButton naviBack = null;
    View naviNext = null;
    ImageButton naviLogout = null;

    // user input
    EditText callThruNumInput;
    EditText lastNameInput;
    EditText firstNameInput;
    EditText oneCommPortalPwdInput = null;

    ToggleButton ngn3CallForwardPart1WarningToggleBtn;
    ToggleButton idapCallForwardPart1WarningToggleBtn;
    CheckBox vmPhoneSysPart2WarningCheckBox = null;

    SwitchCompat labelOfficeCallSwitch = null;
    SwitchCompat vmEnglishSwitch = null;
    SwitchCompat vmCantoneseSwitch = null;
    SwitchCompat vmPutonghuaSwitch = null;

    DataManipulate dm = null;
    protected List<Integer> availablePage = null;
    protected int currentStep = 0;

    public static boolean needForceLogout = false;
    public static boolean needSwitchToSetup = false;

    protected void setupButtonListener() {

        naviNext.setOnClickListener(v -> {
            // The switch is on the page id at the current step, not on currentStep itself. Ids not
            // in availablePage never run, and an id outside 1..10 makes Next do nothing.
            switch (availablePage.get(currentStep)) {
                case 1:
                    if (!Constants.release)
                        Log.d("On-the-go", "currentPage: case 1");
                    // Errors are cleared first so that only the field failing this pass shows a
                    // message.
                    callThruNumInput.setError(null);
                    lastNameInput.setError(null);
                    firstNameInput.setError(null);

                    //Input field validation
                    final String finalCallThruNum = callThruNumInput.getText().toString().trim();
                    // Accepts exactly 8 characters that checkDestinationIsNumber approves. Empty
                    // input also fails the length test.
                    if (!finalCallThruNum.equals("") && finalCallThruNum.length() == 8
                            && CallNumberProcess.checkDestinationIsNumber(finalCallThruNum)) {
                        // Read from the same field as finalCallThruNum, so both arguments carry
                        // the same trimmed text.
                        final String finalSimRingNum = callThruNumInput.getText().toString().trim();
                        final String firstName = firstNameInput.getText().toString().trim();
                        final String lastName = lastNameInput.getText().toString().trim();
                        if (!Constants.release)
                            Log.d("On-the-go", "Name: " + firstName + " " + lastName);
                        // The literal hint text "First Name" counts as unfilled. Fields are
                        // checked in order number, first name, last name, and only the first
                        // failure gets focus.
                        if (firstName.equals("") || firstName.equals("First Name")) {
                            firstNameInput.requestFocus();
                            firstNameInput.setError(getString(R.string.setup_number_setting_firstname));
                        } else if (lastName.equals("") || lastName.equals("Last Name")) {
                            lastNameInput.requestFocus();
                            lastNameInput.setError(getString(R.string.setup_number_setting_lastname));
                        } else {
                            // The analytics event is logged before any platform call, so it is
                            // recorded even when setup later fails.
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                            Bundle bundle = new Bundle();
                            bundle.putString("version", AppUtil.getAppVersion(this));
                            bundle.putString("deviceName", AppUtil.getModel());
                            bundle.putString("serviceName", Constants.API_SERVICENAME);
                            bundle.putString("PID", dm.getPID());
                            bundle.putString("softPhone", dm.getSoftphone());
                            bundle.putString("os", AppUtil.getDeviceOS());
                            bundle.putString("featureGroup", dm.getFeatureGroup());
                            bundle.putString("bizCategory", dm.getBizCategory());
                            // basicMode is "true" only for the exact value "CALL_METHOD_BASIC".
                            if (dm.getCallMethodSelected().equals("CALL_METHOD_BASIC")) {
                                bundle.putString("basicMode", "true");
                            } else {
                                bundle.putString("basicMode", "false");
                            }

                            firebaseAnalytics.logEvent("setupActivity", bundle);

                            // On metaswitch the progress dialog is shown before the API calls.
                            // With no stored call-through number, the feature group or biz
                            // category is set first and the mobile number only after that
                            // succeeds; on failure the dialog is dismissed and an alert is shown.
                            // Other platforms go through the BroadWorks task with both names.
                            if (dm.getPlatform().equals("metaswitch")) {
                                showCallThroughDialog();
                                if (dm.getCallThroughMobileNumber().equals("")) {
                                    setMsFeatureGroupOrBizCategory(new ApiResultCallback() {
                                        @Override
                                        public void onFailResult(int errorCode, String errorMessage) {
                                            dismissCallThroughDialog();
                                            showAlertDialog("Set Feature Group fail.", 8, errorCode);
                                        }

                                        @Override
                                        public void onSuccessResult(int statusCode, String data) {
                                            metaSwitchSetMobileNumber(finalCallThruNum, finalSimRingNum);
                                        }
                                    });
                                } else {
                                    metaSwitchSetMobileNumber(finalCallThruNum, finalSimRingNum);
                                }
                            } else {
                                //Call API to setup broadworks mobile number
                                new SetBroadWorksMobileNumberAsyncTask().execute(finalCallThruNum, finalSimRingNum, firstName, lastName);
                            }
                        }
                    } else {
                        callThruNumInput.requestFocus();
                        callThruNumInput.setError(getString(
                                R.string.call_mgnt_presence_mgnt_prompt_everywhere_number_error_prompt));
                    }
                    break;
                case 2:
                    if (labelOfficeCallSwitch.isChecked()) {
                        dm.setOfficeCallIndicator("PUSH_NOTIFICATION");
                    } else {
                        dm.setOfficeCallIndicator("OFFICE_CALL_INDICATOR_OFF");
                    }
                    String platform = dm.getPlatform();
                    // Without debugMultiDevicesLabel the page always advances directly. With it
                    // set, metaswitch clears needSwitchToSetup and advances, and other platforms
                    // hand over to the push registration task instead of advancing here.
                    if (Constants.debugMultiDevicesLabel) {
                        if (platform.equals("metaswitch")) {
                            needSwitchToSetup = false;
                            displayPage(++currentStep);
                        } else {
                            new pushNotificationRegOrUnRegisterAsyncTask().execute();
                        }
                    } else {
                        displayPage(++currentStep);
                    }
                    break;
                case 3:
                    displayPage(++currentStep);
                    break;
                case 4:
                    // The page does not advance until the checkbox is ticked, and no message is
                    // shown.
                    if (vmPhoneSysPart2WarningCheckBox.isChecked()) {
                        displayPage(++currentStep);
                    }
                    break;
                case 5:
                    displayPage(++currentStep);
                    break;
                case 6:
                    new UserAddAliasListAsyncTask()
                            .execute(dm.getCallThroughMobileNumber());
                    break;
                case 7:
                    // Pages 7 and 10 write the same call forward setting, each from its own
                    // toggle.
                    if (idapCallForwardPart1WarningToggleBtn.isChecked()) {
                        dm.setIdapEnableCallForward("active");
                    } else {
                        dm.setIdapEnableCallForward("disactive");
                    }
                    new UserModifyVoiceManagementAsyncTask().execute();
                    break;
                case 8:
                    // On metaswitch the current page is redisplayed without advancing.
                    if (dm.getPlatform().equals("metaswitch")) {
                        //Just display current page
                        displayPage(currentStep);
                    } else {
                        //Call api for O1C portal
                        final String password = oneCommPortalPwdInput.getText().toString().trim();
                        new SetOneCommPortalPasswordAsyncTask().execute(password);
                    }
                    break;
                case 9:
                    // If several switches are on, the first in the order English, Cantonese,
                    // Putonghua wins.
                    String selectedLanguage;
                    //English
                    if (vmEnglishSwitch.isChecked()) {
                        selectedLanguage = "English";
                    }
                    //Cantonese
                    else if (vmCantoneseSwitch.isChecked()) {
                        selectedLanguage = "Cantonese";
                    }
                    //Putonghua
                    else if (vmPutonghuaSwitch.isChecked()) {
                        selectedLanguage = "Putonghua";
                    } else {
                        // With no language chosen, dialog 7022 is shown and break leaves the
                        // switch before any request is sent.
                        showDialog(7022);
                        break;
                    }
                    if (!Constants.release)
                        Log.d("On-the-go", "selectedLanguage " + selectedLanguage);
                    new ModifyUserLanguageRequestAsyncTask().execute(selectedLanguage);
                    break;
                case 10:
                    if (ngn3CallForwardPart1WarningToggleBtn.isChecked()) {
                        dm.setIdapEnableCallForward("active");
                    } else {
                        dm.setIdapEnableCallForward("disactive");
                    }
                    new UserModifyVoiceManagementAsyncTask().execute();
                    break;
            }

        });
        naviBack.setOnClickListener(v -> {
            displayPage(--currentStep);
        });
        naviLogout.setOnClickListener(v -> {
            performLogout();
        });
    }

    protected void showCallThroughDialog() {
        // A new dialog is created only when none is showing, so repeated calls never stack
        // dialogs.
        if (mCallThroughDialog == null || (mCallThroughDialog != null && !mCallThroughDialog.isShowing())) {
            mCallThroughDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
            mCallThroughDialog.setProgressStyle(3);
            mCallThroughDialog.setTitle(getString(R.string.setup_title));
            mCallThroughDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
            mCallThroughDialog.setCancelable(false);
            mCallThroughDialog.show();
        }
    }

    protected void dismissCallThroughDialog() {
        if (mCallThroughDialog != null && mCallThroughDialog.isShowing()) {
            mCallThroughDialog.dismiss();
            // The reference is dropped so the next show builds a fresh dialog.
            mCallThroughDialog = null;
        }
    }

    /**
     * Returns true only when the get request returns "0" and there is either no line port to
     * remove (empty string) or the delete also returns "0". The line port is read after the get
     * request.
     */
    public boolean callAPIDelFMIGateWay(DataManipulate data) {
        String getFMIGatewayRequestResult = callAPIgetFMIGatewayRequest(data);
        if ("0".equals(getFMIGatewayRequestResult)) {
            if (data.getFmiLinePort().equals("")) {
                if (!Constants.release)
                    Log.d("On-the-go", "callAPIDelFMIGateWay, linePort number is empty, no need to delete number.");
                return true;
            } else {
                return "0".equals(callAPIdelFMIGatewayRequest(data, data.getFmiLinePort()));
            }
        } else {
            return false;
        }
    }

    /**
     * The get request always runs first, but its result is checked only after delete and add have
     * been sent. Delete is skipped when no line port is stored, and counts as "0" in that case.
     * Add runs whatever delete returned. All three results must be "0"; any null gives false.
     */
    public boolean callAPIFMIGateWay(String phone) {
        String getFMIGatewayRequestResult = callAPIgetFMIGatewayRequest(dm);
        String delFMIGatewayRequestResult = null;
        String addFMIGatewayRequestResult = null;
        if (dm.getFmiLinePort() == null || "".equals(dm.getFmiLinePort())) {
            addFMIGatewayRequestResult = callAPIaddFMIGatewayRequest(dm, phone);
            delFMIGatewayRequestResult = "0";
        } else {
            delFMIGatewayRequestResult = callAPIdelFMIGatewayRequest(dm, dm.getFmiLinePort());
            addFMIGatewayRequestResult = callAPIaddFMIGatewayRequest(dm, phone);
        }

        if (getFMIGatewayRequestResult == null || delFMIGatewayRequestResult == null || addFMIGatewayRequestResult == null) {
            if (!Constants.release)
                Log.d("On-the-go", "FMIGateway result code is null");
            return false;
        }

        if ("0".equals(getFMIGatewayRequestResult)
                && "0".equals(delFMIGatewayRequestResult)
                && "0".equals(addFMIGatewayRequestResult)) {
            if (!Constants.release)
                Log.d("On-the-go", "FMIGateway success");
            return true;
        } else {
            if (!Constants.release)
                Log.d("On-the-go", "FMIGateway result code is not 0");
            return false;
        }
    }

    /**
     * Shares mCallThroughDialog with the call-through dialog, so this and showCallThroughDialog
     * never show two dialogs at once, and either dismiss method closes whichever one is showing.
     */
    private void showRetrieveLineTypeDialog() {
        if (mCallThroughDialog == null ||
                (mCallThroughDialog != null && !mCallThroughDialog.isShowing())) {
            mCallThroughDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
            mCallThroughDialog.setProgressStyle(3);
            mCallThroughDialog.setTitle(getString(R.string.setup_title));
            mCallThroughDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
            mCallThroughDialog.setCancelable(false);
            mCallThroughDialog.show();
        }
    }

    private void dismissRetrieveLineTypeDialog() {
        if (mCallThroughDialog != null &&
                mCallThroughDialog.isShowing()) {
            mCallThroughDialog.dismiss();
            mCallThroughDialog = null;
        }
    }

    protected void performLogout() {
        // The static flag is set before finish() so it is already true when this activity closes.
        needForceLogout = true;
        finish();
    }

    private void performRetrySetupSubService() {
        new SetupSubscribedServiceAsyncTask().execute();
    }

    /**
     * Updates the simultaneous ring number through XSI
     */
    public AbstractConstants.XSPStatusEnum modifySimRingNumber(String mobNum) {
        // Starts empty so that a failed read cannot match "TRUE".
        String subscriberInfo = "";
        int responseCode = 0;
        HttpResponse httpGetResult;

        String auth = dm.getEncodedAuthXSP();

        String uri = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";

        HttpXSPUtil getUtil = new HttpXSPUtil("https://xsp.example", uri, auth);
        httpGetResult = getUtil.runGetResponse(getApplicationContext());

        if (httpGetResult != null) {
            responseCode = httpGetResult.getStatusLine().getStatusCode();
            switch (responseCode) {
                case 200:
                    // Call OK
                    if (!Constants.release)
                        Log.d("On-the-go", "Call OK, with 200 responseCode, " + httpGetResult.getStatusLine().getReasonPhrase());
                    // Get & Parse xml
                    InputStream webRSP = null;
                    try {
                        webRSP = httpGetResult.getEntity().getContent();
                        if (!Constants.release)
                            Log.d("On-the-go", "modifySimRingNumber - httpGetResult is not NULL");
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(webRSP);
                        doc.getDocumentElement().normalize();
                        NodeList activeElementList = doc.getElementsByTagName("active");
                        subscriberInfo = activeElementList.item(0).getTextContent();
                        if (!Constants.release)
                            Log.d("On-the-go", "XML active: " + subscriberInfo);
                    } catch (Exception e) {
                        if (!Constants.release)
                            Log.d("On-the-go", "modifySimRingNumber - httpGetResult is not NULL, but exception  " + e.getLocalizedMessage());
                        return AbstractConstants.XSPStatusEnum.FALSE;
                    } finally {
                        // A failure while closing the stream also returns FALSE, even when parsing
                        // succeeded.
                        try {
                            if (webRSP != null) {
                                webRSP.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            return AbstractConstants.XSPStatusEnum.FALSE;
                        }
                    }

                    // Lower-cased before being passed into the XML builder.
                    String noA = dm.getAnswerConfirmationRequired().toLowerCase();
                    String xml;
                    // An active value of "true" in any letter case always re-enables. Otherwise
                    // the outcome depends on a stored call-through number and on whether the back
                    // button is currently visible.
                    if (subscriberInfo.equalsIgnoreCase("TRUE")) {
                        // default is active, so use enable
                        xml = CallMgntPresenceMgntActivity.setupHttpSimRingXML(true, mobNum, noA, dm);
                    } else {
                        // default is not active, so check old linePort and turn
                        // to inactive case or create only
                        if ((!dm.getCallThroughMobileNumber().equals("")) && naviBack.isShown()) {
                            // had been set linePort before
                            xml = CallMgntPresenceMgntActivity.setupHttpSimRingXML(false, mobNum, noA, dm);
                        } else {
                            // otherwise enable
                            xml = CallMgntPresenceMgntActivity.setupHttpSimRingXML(true, mobNum, noA, dm);
                        }
                    }

                    if (!Constants.release)
                        Log.d("On-the-go", "modifySimRingNumber - xml= " + xml);
                    HttpXSPUtil putUtil = new HttpXSPUtil("https://xsp.example", uri, auth, xml);
                    int result = putUtil.runPut(this);
                    // 1104 maps to FALSE and 1105 to E401. Every other PUT result breaks out of
                    // the switch and ends as TRUE.
                    if (result == 1104) {
                        return AbstractConstants.XSPStatusEnum.FALSE;
                    } else if (result == 1105) {
                        return AbstractConstants.XSPStatusEnum.E401;
                    }

                    break;
                // An authorisation failure on the GET is reported as E401, separately from other
                // failures.
                case 401:
                    if (!Constants.release) {
                        Log.d("On-the-go", "Call Fail, with code " + httpGetResult.getStatusLine().getStatusCode()
                                + " Reason: " + httpGetResult.getStatusLine().getReasonPhrase()
                                + " Entity: " + httpGetResult.getEntity());
                    }
                    return AbstractConstants.XSPStatusEnum.E401;
                default:
                    if (!Constants.release) {
                        Log.d("On-the-go", "Call Fail, with code " + httpGetResult.getStatusLine().getStatusCode()
                                + " Reason: " + httpGetResult.getStatusLine().getReasonPhrase()
                                + " Entity: " + httpGetResult.getEntity());
                    }
                    return AbstractConstants.XSPStatusEnum.FALSE;
            }
        } else {
            if (!Constants.release)
                Log.d("On-the-go", "modifySimRingNumber - HttpResponse is  NULL");
            return AbstractConstants.XSPStatusEnum.FALSE;
        }
        return AbstractConstants.XSPStatusEnum.TRUE;
    }

}
