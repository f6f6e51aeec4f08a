/*
 * Lets the user turn two settings on or off: an office call label backed by push notification
 * registration, and answer confirmation on the simultaneous ring service. Each switch change opens
 * a confirmation dialog. OK starts an AsyncTask that checks the data connection and calls the
 * account and XSP services off the main thread. The task returns an int code that onPostExecute
 * turns into a stored value, a switch state and a dialog id for onCreateDialog. displayStatus sets
 * both switches from the values DataManipulate returns. The confirm flags must be cleared around
 * every programmatic setChecked so the listeners do not open another dialog.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.CustomDialog.IosDialog;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The work runs in three inner AsyncTask classes that share the dm field, both switches, the
 * confirm flags and one progress dialog with the activity; they touch the switches only in
 * onPreExecute and onPostExecute, which run on the main thread.
 */
public class OfficeCallIndicatorActivity extends CustomActivity {
    /**
     * Set in onCreate; the instance methods and the tasks read it, so none of them may run before
     * onCreate.
     */
    DataManipulate dm = null;

    ImageView imgLableNotification = null;
    ImageView imgAnswerConf = null;

    /**
     * Checked when the stored office call indicator is PUSH_NOTIFICATION; huntingSwitch below is
     * checked when answer confirmation is stored as TRUE.
     */
    SwitchCompat labelOfficeCallSwitch = null;
    SwitchCompat huntingSwitch = null;

    // When false, programmatic switch changes do not open the confirmation dialogs
    public boolean confirmLabelOfficeCallSwitch = true;
    public boolean confirmHuntingSwitch = true;

    /**
     * Result codes, used both as AsyncTask return values and as dialog ids for showDialog; they
     * differ from each other and from the ids 1 to 3 that onCreateDialog uses for account status
     * alerts.
     */
    private final int NO_INTERNET_CONNECTION = 2002;
    private final int SET_ANSWER_CONF_FAIL = 2006;
    private final int SET_ANSWER_CONF_UNAUTHORIZED_FAIL = 4000;
    private final int SET_ANSWER_CONF_SUCCESS = 2007;
    /**
     * The ON and OFF success codes tell onPostExecute which value to store; both end in the
     * SET_ANSWER_CONF_SUCCESS dialog.
     */
    private final int SET_ANSWER_CONF_ON_SUCCESS = 2008;
    private final int SET_ANSWER_CONF_OFF_SUCCESS = 2009;
    private final int ACCOUNT_INVALID_DEVICE_PIN = 5016;
    private final int ACCOUNT_INVALID_PASSWORD = 5017;
    private final int PUSH_NOTIFICATION_FAIL = 6000;
    /**
     * onCreateDialog has no case for this code; the push tasks show the PUSH_NOTIFICATION_FAIL
     * dialog for it instead.
     */
    private final int XSP_ERROR_UNAUTHORIZED_FAIL = 6001;
    private final int PUSH_NOTIFICATION_SUCCESS = 6002;
    public final String FGNAME_OUT_OF_TOWN = "3";

    /**
     * Set by showUpdateSIMRingSettingDialog and cleared to null by
     * dismissUpdateSIMRingSettingDialog; all three tasks use this one field.
     */
    private ProgressDialog mUpdateSIMRingSettingDialog;

    @Override
    protected void onCreate(Bundle savedInstanseState) {
        super.onCreate(savedInstanseState);

        AppUtil.hideTitle(this);

        setContentView(R.layout.activity_office_call_indicator);

        if (!Constants.release) Log.d("On-the-go", "OfficeCallIndicatorActivity onCreate");

        // Must exist before displayStatus, which reads the stored values through it.
        dm = new DataManipulate(this);

        labelOfficeCallSwitch = this.findViewById(R.id.switch_btn_label_office_call);
        huntingSwitch = this.findViewById(R.id.switch_btn_hunting_call);

        // Runs before the listeners are attached, so setting the initial switch states opens no
        // confirmation dialog.
        displayStatus();

        // Checking the label switch asks to register for push notifications, unchecking asks to
        // unregister; when the confirm flag is false the change is a programmatic revert and
        // nothing else happens.
        labelOfficeCallSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && confirmLabelOfficeCallSwitch) {
                showEnableLableNotificationConfirmDlg();
            } else {
                if (!isChecked && confirmLabelOfficeCallSwitch) {
                    showDisableLableNotificationConfirmDlg();
                }
            }
        });

        // Turning the hunting switch on always passes TRUE with VOICE_NOTIFICATION, so the enable
        // dialog shows the voice notification prompt.
        huntingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && confirmHuntingSwitch) {
                showEnableAnswerConfirmationConfirmDlg("TRUE", "VOICE_NOTIFICATION");
            } else {
                if (!isChecked && confirmHuntingSwitch) {
                    showDisableAnswerConfirmationConfirmDlg();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Maps stored strings to switch states, ignoring case: PUSH_NOTIFICATION checks the label
     * switch and any other value unchecks it; TRUE checks the hunting switch. Once the listeners
     * exist, a call that changes a switch fires its listener, so callers that must not prompt
     * clear the matching confirm flag first.
     */
    private void displayStatus() {
        if (dm.getOfficeCallIndicator().equalsIgnoreCase("PUSH_NOTIFICATION")) {
            labelOfficeCallSwitch.setChecked(true);
        } else{
            labelOfficeCallSwitch.setChecked(false);
        }

        if (dm.getAnswerConfirmationRequired().equalsIgnoreCase("TRUE")) {
            huntingSwitch.setChecked(true);
        } else{
            huntingSwitch.setChecked(false);
        }

    }

    /**
     * Picks the prompt from officeCallIndicatorSel by case-insensitive match; a value outside the
     * three known ones leaves the prompt empty. OK passes both arguments unchanged to
     * ToggleAnswerConfirmAsyncTask; Cancel unchecks the switch again.
     */
    public void showEnableAnswerConfirmationConfirmDlg(final String answerConf, final String officeCallIndicatorSel) {
        String promptMsg = "";
        if (officeCallIndicatorSel.equalsIgnoreCase("PUSH_NOTIFICATION")) {
            promptMsg = getString(R.string.setting_office_call_indicator_enable_push_noti_prompt);
        } else if (officeCallIndicatorSel.equalsIgnoreCase("VOICE_NOTIFICATION")) {
            promptMsg = getString(R.string.setting_office_call_indicator_enable_voice_noti_prompt);
        } else if (officeCallIndicatorSel.equalsIgnoreCase("PUSH_AND_VOICE_NOTIFICATION")) {
            promptMsg = getString(R.string.setting_office_call_indicator_enable_push_and_voice_noti_prompt);
        }

        // Not cancelable, so the dialog ends only through OK or Cancel, and each of those settles
        // the switch.
        new IosDialog(OfficeCallIndicatorActivity.this, "MESSAGE_DIALOG", promptMsg, "MESSAGE_DIALOG_NO_ICON")
                .setCancelable(false)
                .setPositiveButton(getString(R.string.common_ok), v -> {
                    if (!Constants.release) Log.d("On-the-go", "Answer Confirmation ON");
                    new ToggleAnswerConfirmAsyncTask().execute(answerConf, officeCallIndicatorSel);
                })
                .setNegativeButton(getString(R.string.common_cancel), v -> {
                    // Clearing the flag first keeps the listener from opening the disable dialog
                    // when the switch flips back; it is set again right after so later taps still
                    // prompt.
                    confirmHuntingSwitch = false;
                    huntingSwitch.setChecked(false);
                    confirmHuntingSwitch = true;
                })
                .middlePopUpBuilder(() -> {}, "")
                .show();
    }

    /**
     * Turning answer confirmation off sends FALSE with OFFICE_CALL_INDICATOR_OFF; Cancel re-checks
     * the switch under the same flag guard as the enable dialog.
     */
    public void showDisableAnswerConfirmationConfirmDlg() {
        new IosDialog(OfficeCallIndicatorActivity.this, "MESSAGE_DIALOG", getString(R.string.setting_office_call_indicator_disable_prompt), "MESSAGE_DIALOG_NO_ICON")
                .setCancelable(false)
                .setPositiveButton(getString(R.string.common_ok), v -> {
                    if (!Constants.release) Log.d("On-the-go", "Answer Confirmation OFF");
                    new ToggleAnswerConfirmAsyncTask().execute("FALSE", "OFFICE_CALL_INDICATOR_OFF");
                })
                .setNegativeButton(getString(R.string.common_cancel), v -> {
                    confirmHuntingSwitch = false;
                    huntingSwitch.setChecked(true);
                    confirmHuntingSwitch = true;
                })
                .middlePopUpBuilder(() -> {}, "")
                .show();
    }

    /**
     * With Constants.debugMultiDevicesLabel set, OK registers through
     * pushNotificationRegisterAsyncTask; otherwise it only stores PUSH_NOTIFICATION and refreshes
     * the switches, with no network call.
     */
    public void showEnableLableNotificationConfirmDlg() {
        new IosDialog(OfficeCallIndicatorActivity.this, "MESSAGE_DIALOG", getString(R.string.setting_office_call_indicator_enable_label_noti_prompt), "MESSAGE_DIALOG_NO_ICON")
                .setCancelable(false)
                .setPositiveButton(getString(R.string.common_ok), v -> {
                    if (Constants.debugMultiDevicesLabel) {
                        new pushNotificationRegisterAsyncTask().execute();
                    } else {
                        dm.setOfficeCallIndicator("PUSH_NOTIFICATION");
                        // When reached from the switch listener the switch is already checked, so
                        // this refresh does not fire the listener again.
                        displayStatus();
                    }
                })
                .setNegativeButton(getString(R.string.common_cancel), v -> {
                    confirmLabelOfficeCallSwitch = false;
                    labelOfficeCallSwitch.setChecked(false);
                    confirmLabelOfficeCallSwitch = true;
                })
                .middlePopUpBuilder(() -> {}, "")
                .show();
    }

    /**
     * Mirror of the enable dialog: OK unregisters through pushNotificationUnregisterAsyncTask or,
     * without the debug flag, just stores OFFICE_CALL_INDICATOR_OFF; Cancel re-checks the switch.
     */
    public void showDisableLableNotificationConfirmDlg() {
        new IosDialog(OfficeCallIndicatorActivity.this, "MESSAGE_DIALOG", getString(R.string.setting_office_call_indicator_disable_label_noti_prompt), "MESSAGE_DIALOG_NO_ICON")
                .setCancelable(false)
                .setPositiveButton(getString(R.string.common_ok), v -> {
                    if (Constants.debugMultiDevicesLabel) {
                        new pushNotificationUnregisterAsyncTask().execute();
                    }else{
                        dm.setOfficeCallIndicator("OFFICE_CALL_INDICATOR_OFF");
                        displayStatus();
                    }
                })
                .setNegativeButton(getString(R.string.common_cancel), v -> {
                    confirmLabelOfficeCallSwitch = false;
                    labelOfficeCallSwitch.setChecked(true);
                    confirmLabelOfficeCallSwitch = true;
                })
                .setMessageDialogIcon("MESSAGE_DIALOG_NO_ICON")
                .middlePopUpBuilder(() -> {}, "")
                .show();
    }

    /**
     * Creates a new progress dialog only when none is showing, so a task started while another
     * runs reuses the visible one instead of stacking a second. The title and message are the
     * answer confirmation texts for all three tasks.
     */
    private void showUpdateSIMRingSettingDialog() {
        if (mUpdateSIMRingSettingDialog == null || !mUpdateSIMRingSettingDialog.isShowing()) {
            mUpdateSIMRingSettingDialog = new ProgressDialog(this,R.style.SmartlineProgressDialogStyle);
            mUpdateSIMRingSettingDialog.setTitle(getString(R.string.setting_answer_conf_required));
            mUpdateSIMRingSettingDialog.setMessage(getString(R.string.setting_answer_conf_required_loading));
            mUpdateSIMRingSettingDialog.setCancelable(false);
            mUpdateSIMRingSettingDialog.show();
        }
    }
    /**
     * Dismisses and drops the dialog, so the next show call builds a fresh one; when nothing is
     * showing it does nothing.
     */
    private void dismissUpdateSIMRingSettingDialog() {
        if (mUpdateSIMRingSettingDialog != null && mUpdateSIMRingSettingDialog.isShowing()) {
            mUpdateSIMRingSettingDialog.dismiss();
            mUpdateSIMRingSettingDialog = null;
        }
    }

    /**
     * Chooses between registering and unregistering the push token regId and returns the
     * XSPStatusEnum of whichever call it made. Callers treat FALSE as failure and E401 as an
     * unauthorized reply.
     */
    public static AbstractConstants.XSPStatusEnum regOrDeRegBroadsoftNotification(Context context, DataManipulate dm, String regId, String fgnameOverride) {
        ArrayList<String> vipListArrayList = CallMgntPresenceMgntActivity.getVIPListArrayListForBroadworksAnywhere(dm);
        String officeCallIndicatorSel = dm.getOfficeCallIndicator();
        String fgname = dm.getFeatureGroup();
        int simRingStatus = dm.getSimultaneousRingStatus();

        // Without the debug flag no network call is made and TRUE is returned, which callers treat
        // as success.
        if(!Constants.debugMultiDevicesLabel)
            return AbstractConstants.XSPStatusEnum.TRUE;

        // A null or empty override keeps the stored feature group.
        if (fgnameOverride != null && !fgnameOverride.equalsIgnoreCase(""))
            fgname = fgnameOverride;

        // Registering is possible only here: groups 1, 3 and 6 register, 2 and 7 unregister, and 4
        // and 0 depend on further state. Group 3 enters even when the indicator is not
        // PUSH_NOTIFICATION. Example: indicator OFFICE_CALL_INDICATOR_OFF with group 3 registers,
        // while the same indicator with group 1 goes to the outer else and unregisters.
        if (officeCallIndicatorSel.equalsIgnoreCase("PUSH_NOTIFICATION") || fgname.equalsIgnoreCase("3")) {

            if (fgname.equalsIgnoreCase("1")) {
                if (!Constants.release) Log.d("BroadsoftRegId :", regId);
                GCMServerUtilities gcmServerUtilities = new GCMServerUtilities();
                return gcmServerUtilities.pushNotificationRegister(context, regId);

            } else if (fgname.equalsIgnoreCase("2")) {
                GCMServerUtilities gcmServerUtilities = new GCMServerUtilities();
                return gcmServerUtilities.pushNotificationUnregister(context, regId);

            } else if (fgname.equalsIgnoreCase("3")) {
                GCMServerUtilities gcmServerUtilities = new GCMServerUtilities();
                return gcmServerUtilities.pushNotificationRegister(context, regId);

            } else if (fgname.equalsIgnoreCase("4")) {
                // Group 4 registers only when the VIP list has at least one entry; a null or empty
                // list unregisters.
                if (vipListArrayList == null || vipListArrayList.size() == 0) {
                    GCMServerUtilities gcmServerUtilities = new GCMServerUtilities();
                    return gcmServerUtilities.pushNotificationUnregister(context, regId);
                } else {
                    GCMServerUtilities gcmServerUtilities = new GCMServerUtilities();
                    return gcmServerUtilities.pushNotificationRegister(context, regId);
                }
            } else if (fgname.equalsIgnoreCase("6")) {
                GCMServerUtilities gcmServerUtilities = new GCMServerUtilities();
                return gcmServerUtilities.pushNotificationRegister(context, regId);

            } else if (fgname.equalsIgnoreCase("7")) {
                GCMServerUtilities gcmServerUtilities = new GCMServerUtilities();
                return gcmServerUtilities.pushNotificationUnregister(context, regId);

            } else if (fgname.equalsIgnoreCase("0")) {
                // Group 0 registers only when the simultaneous ring status is 0; any other status,
                // for example 1, unregisters.
                if (simRingStatus == 0) {
                    GCMServerUtilities gcmServerUtilities = new GCMServerUtilities();
                    return gcmServerUtilities.pushNotificationRegister(context, regId);
                } else {
                    GCMServerUtilities gcmServerUtilities = new GCMServerUtilities();
                    return gcmServerUtilities.pushNotificationUnregister(context, regId);
                }
            } else {
                // Any other group, including NA, unregisters.
                GCMServerUtilities gcmServerUtilities = new GCMServerUtilities();
                return gcmServerUtilities.pushNotificationUnregister(context, regId);
            }
        } else {
            // An indicator other than PUSH_NOTIFICATION with a group other than 3 always
            // unregisters.
            GCMServerUtilities gcmServerUtilities = new GCMServerUtilities();
            return gcmServerUtilities.pushNotificationUnregister(context, regId);
        }
    }

    /**
     * Runs on the background thread of ToggleAnswerConfirmAsyncTask. It retrieves the user
     * profile, stores its feature group and maps the group to a presence mode. An XSP PUT carrying
     * the new answer confirmation value is sent only in the EVERYWHERE or PRIVATE mode with a
     * saved simultaneous ring number. Every other accepted path returns the ON or OFF success code
     * for answerConf without a server write, so the caller just stores the value.
     */
    public int reEnableSimRing(String answerConf) {
        int rc;
        if (!Constants.release) Log.d("On-the-go", "reEnableSimRing - Check Account Status");
        UserProfile up = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(OfficeCallIndicatorActivity.this,dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

        // Result code 0 means the profile was retrieved; any other code or a null profile goes to
        // the error mapping at the end.
        if (up != null && "0".equals(up.getResultCode())) {
            if (!Constants.release) Log.d("On-the-go", "reEnableSimRing - Retrieve profile Succeed");
            // The feature group is stored before it is checked, so it stays saved even when the
            // group is unknown and the method fails.
            dm.setFeatureGroup(up.getFeatureGroup());

            String fgname = dm.getFeatureGroup();
            if (!Constants.release) Log.d("On-the-go", "reEnableSimRing - FGNAME: " + fgname);

            String urlPath="";
            String encodedAuth="";
            String simultaneousNumber="";
            String xmlSetup="";
            String answerConfirmation="";

            // A null or empty group fails without touching the presence mode.
            if (fgname != null && !fgname.equals("")) {

                // Each known group sets the stored presence mode, with 0 and NA both meaning none;
                // any other value returns SET_ANSWER_CONF_FAIL before a mode is set.
                switch (fgname) {

                    case "1":
                        if (!Constants.release) Log.d("On-the-go", "reEnableSimRing - FGNAME: FGNAME_REACH_ME_EVERYWHERE");
                        dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
                        break;

                    case "2":
                        if (!Constants.release) Log.d("On-the-go", "reEnableSimRing - FGNAME: FGNAME_IN_A_MEETING");
                        dm.setSelectedPresMgntMode("MODE_MEETING");
                        break;

                    case "3":
                        if (!Constants.release) Log.d("On-the-go", "reEnableSimRing - FGNAME: FGNAME_OUT_OF_TOWN");
                        dm.setSelectedPresMgntMode("MODE_FOREIGN");
                        break;

                    case "4":
                        if (!Constants.release) Log.d("On-the-go", "reEnableSimRing - FGNAME: FGNAME_PRIVATE_LIFE");
                        dm.setSelectedPresMgntMode("MODE_PRIVATE");
                        break;

                    case "0":
                        if (!Constants.release) Log.d("On-the-go", "reEnableSimRing - FGNAME: FGNAME_NONE");
                        dm.setSelectedPresMgntMode("MODE_NONE");
                        break;

                    case "NA":
                        if (!Constants.release) Log.d("On-the-go", "reEnableSimRing - FGNAME: FGNAME_NONE");
                        dm.setSelectedPresMgntMode("MODE_NONE");
                        break;

                    default:
                        return SET_ANSWER_CONF_FAIL;
                }
                String currentMode = dm.getSelectedPresMgntMode();

                // Modes other than EVERYWHERE and PRIVATE need no server change, so the result
                // only reports which value to store. Example: group 2 sets MODE_MEETING, and
                // answerConf FALSE returns SET_ANSWER_CONF_OFF_SUCCESS.
                if (!currentMode.equals("MODE_EVERYWHERE") && !currentMode.equals("MODE_PRIVATE")) {
                    if (answerConf.equalsIgnoreCase("TRUE")) {
                        return SET_ANSWER_CONF_ON_SUCCESS;
                    } else {
                        return SET_ANSWER_CONF_OFF_SUCCESS;
                    }
                } else {
                    // Without a saved simultaneous ring number there is nothing to rewrite, so
                    // this also returns success without a request.
                    if (dm.getlastUseSimRingNumber().equals("")) {
                        if (answerConf.equalsIgnoreCase("TRUE")) {
                            return SET_ANSWER_CONF_ON_SUCCESS;
                        } else {
                            return SET_ANSWER_CONF_OFF_SUCCESS;
                        }
                    } else {

                        simultaneousNumber = dm.getlastUseSimRingNumber();
                        // The XSI path uses the stored XSI user name; the body comes from
                        // OneCommSimultaneousActivity with the ring status test (true when the
                        // status is 0), the saved number and the lower-cased answer confirmation
                        // value.
                        urlPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";
                        encodedAuth=dm.getEncodedAuthXSP();

                        // Lower case is used for the XML body; the comparison further down ignores
                        // case, so TRUE and true give the same result code.
                        answerConfirmation = answerConf.toLowerCase();
                        xmlSetup = OneCommSimultaneousActivity.setupHttpSimRingXML(dm.getSimultaneousRingStatus() == 0, simultaneousNumber, answerConfirmation, dm);

                        HttpXSPUtil httpXSPUtil = new HttpXSPUtil(Constants.XSP_HOST, urlPath, encodedAuth, xmlSetup);

                        rc = httpXSPUtil.runPut(this);
                        // Only an XSP error (1104) or an unauthorized reply (1105) counts as failure
                        if(rc == 1104) {
                            return SET_ANSWER_CONF_FAIL;
                        }
                        else if(rc == 1105){
                            return SET_ANSWER_CONF_UNAUTHORIZED_FAIL;
                        }
                        if (answerConfirmation.equalsIgnoreCase("TRUE")) {
                            return SET_ANSWER_CONF_ON_SUCCESS;
                        } else {
                            return SET_ANSWER_CONF_OFF_SUCCESS;
                        }
                    }
                }
            } else {
                return SET_ANSWER_CONF_FAIL;
            }

        } else {
            // Code 1008 whose message contains Matched maps to a wrong password, and code 1016
            // whose message contains devicePIN maps to a wrong device PIN; anything else,
            // including a null profile, is a plain failure.
            if (up != null && up.getResultCode() != null && up.getResultCode().equals("1008") && up.getMessage().contains("Matched")) {
                if (!Constants.release) Log.d("On-the-go", "auto retrieve profile fail - 1008 - Password incorrect");
                return ACCOUNT_INVALID_PASSWORD;
            } else if (up != null && up.getResultCode() != null && up.getResultCode().equals("1016") && up.getMessage().contains("devicePIN")) {
                if (!Constants.release) Log.d("On-the-go", "auto retrieve profile fail - 1016 - Device Pin Invalid");
                return ACCOUNT_INVALID_DEVICE_PIN;
            } else {
                return SET_ANSWER_CONF_FAIL;
            }
        }
    }

    /**
     * Builds and shows an IosDialog for each known id and returns null; with a null result
     * showDialog keeps nothing for the id, so each showDialog call runs this again. Ids 1 to 3 are
     * the account status codes from pushNotificationRegisterAsyncTask, and the others are the
     * result codes declared above. An id with no case shows nothing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            // Status 1 (suspended) and 2 (tos) only inform; both buttons just close the dialog.
            case 1:
                new IosDialog(OfficeCallIndicatorActivity.this, "MESSAGE_DIALOG", getString(R.string.account_suspended), "MESSAGE_DIALOG_WARNING_ICON")
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.common_ok), v -> {})
                        .setNegativeButton(getString(R.string.common_cancel), v -> {})
                        .middlePopUpBuilder(() -> {}, "")
                        .show();
                break;
            case 2:
                new IosDialog(OfficeCallIndicatorActivity.this, "MESSAGE_DIALOG", getString(R.string.account_tos), "MESSAGE_DIALOG_WARNING_ICON")
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.common_ok), v -> {})
                        .setNegativeButton(getString(R.string.common_cancel), v -> {})
                        .middlePopUpBuilder(() -> {}, "")
                        .show();
                break;
            // Terminated account: OK calls AccountAuthenIncorrectLogout with AUTH_FAIL_PASSWORD
            // and then forceLogOut, which opens LoginActivity and closes this screen.
            case 3:
                new IosDialog(OfficeCallIndicatorActivity.this, "MESSAGE_DIALOG", getString(R.string.account_terminated), "MESSAGE_DIALOG_WARNING_ICON")
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.common_ok), v -> {
                            AppUtil.AccountAuthenIncorrectLogout(OfficeCallIndicatorActivity.this,dm, "AUTH_FAIL_PASSWORD");
                            forceLogOut();
                        })
                        .setNegativeButton(getString(R.string.common_cancel), v -> {})
                        .middlePopUpBuilder(() -> {},  "")
                        .show();
                break;

            case NO_INTERNET_CONNECTION:
                new IosDialog(OfficeCallIndicatorActivity.this, "MESSAGE_DIALOG", getString(R.string.call_mgnt_presence_mgnt_connection_no_internet), "MESSAGE_DIALOG_WARNING_ICON")
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.common_ok), v -> {}).setNegativeButton(getString(R.string.common_cancel), v -> {})
                        .middlePopUpBuilder(() -> {}, "")
                        .show();
                break;
            // Wrong password or device PIN: OK calls AccountAuthenIncorrectLogout with the
            // matching reason and closes this screen without opening LoginActivity.
            case ACCOUNT_INVALID_PASSWORD:
                new IosDialog(OfficeCallIndicatorActivity.this, "MESSAGE_DIALOG", getString(R.string.account_auth_fail_pwd), "MESSAGE_DIALOG_WARNING_ICON")
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.common_ok), v -> {
                            AppUtil.AccountAuthenIncorrectLogout(OfficeCallIndicatorActivity.this,dm, "AUTH_FAIL_PASSWORD");
                            finish();
                        })
                        .setNegativeButton(getString(R.string.common_cancel), v -> {})
                        .middlePopUpBuilder(() -> {}, "")
                        .show();
                break;
            case ACCOUNT_INVALID_DEVICE_PIN:
                new IosDialog(OfficeCallIndicatorActivity.this, "MESSAGE_DIALOG", getString(R.string.account_auth_fail_dpin), "MESSAGE_DIALOG_WARNING_ICON")
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.common_ok), v -> {
                            AppUtil.AccountAuthenIncorrectLogout(OfficeCallIndicatorActivity.this,dm, "AUTH_FAIL_DEVICE_PIN");
                            finish();
                        })
                        .setNegativeButton(getString(R.string.common_cancel), v -> {})
                        .middlePopUpBuilder(() -> {}, "")
                        .show();
                break;
            // Failure and success share one builder; the id picks both the message and the icon,
            // and only an OK button is offered.
            case SET_ANSWER_CONF_FAIL:
            case SET_ANSWER_CONF_SUCCESS:
                new IosDialog(OfficeCallIndicatorActivity.this, "MESSAGE_DIALOG", getString(id == SET_ANSWER_CONF_FAIL
                        ? R.string.setting_answer_conf_required_update_fail : R.string.setting_answer_conf_required_update_success),
                        id == SET_ANSWER_CONF_FAIL ? "MESSAGE_DIALOG_WARNING_ICON" : "MESSAGE_DIALOG_SUCCESS_ICON")
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.common_ok), v -> {})
                        .middlePopUpBuilder(() -> {}, "")
                        .show();
                break;
            // Shown for each push registration or unregistration failure, including an empty token
            // and an unauthorized XSP reply.
            case PUSH_NOTIFICATION_FAIL:
                new IosDialog(OfficeCallIndicatorActivity.this, "MESSAGE_DIALOG", getString(R.string.setting_office_call_indicator_reg_or_dereg_fail), "MESSAGE_DIALOG_WARNING_ICON")
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.common_ok), v -> {}).setNegativeButton(getString(R.string.common_cancel), v -> {})
                        .middlePopUpBuilder(() -> {}, "")
                        .show();
                break;


        }
        return null;
    }

    /**
     * Sets answer confirmation on the server. It takes two String arguments, the requested value
     * (TRUE or FALSE) and the indicator selection, and returns one of the result codes.
     * onPostExecute stores the new value only on an ON or OFF success.
     */
    private class ToggleAnswerConfirmAsyncTask extends AsyncTask<Object, Void, Integer> {
        String answerConfStr;
        String officeCallIndicatorSel;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showUpdateSIMRingSettingDialog();
        }
        @Override
        protected Integer doInBackground(Object... objects) {
            if (!Constants.release) Log.d("On-the-go", "Check Connection");
            // The requested value is kept in a field because onPostExecute needs it to undo the
            // switch after a lost connection.
            answerConfStr = (String)objects[0];
            officeCallIndicatorSel = (String)objects[1];

            if(!AppUtil.hasDataConnection(OfficeCallIndicatorActivity.this)) {
                return NO_INTERNET_CONNECTION;
            } else {
                int setResult = SET_ANSWER_CONF_FAIL;

                // With recording exactly TRUE or getBroadworkAnywhere TRUE in any case, the toggle
                // goes through the Anywhere calls; otherwise reEnableSimRing does the work.
                if (dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
                    String dn = HttpXSPUtil.broadworksAnywhereGetDN(OfficeCallIndicatorActivity.this);

                    // A null number fails and E401 gives the unauthorized code; in both cases
                    // nothing is stored.
                    if(dn == null)
                        return SET_ANSWER_CONF_FAIL;

                    if(dn.equalsIgnoreCase("E401"))
                        return SET_ANSWER_CONF_UNAUTHORIZED_FAIL;

                    // The number is saved before the toggle, so it stays saved even if the toggle
                    // then fails.
                    dm.setLastUseSimRingNumber(dn);

                    boolean on = answerConfStr.equalsIgnoreCase("TRUE");

                    AbstractConstants.XSPStatusEnum xspse = HttpXSPUtil.broadworksAnywhereToggleAnswerConfirmationRequired(OfficeCallIndicatorActivity.this, on);

                    // Only FALSE counts as failure here; any other status returns the ON or OFF
                    // success code for the requested value.
                    if(xspse.equals(AbstractConstants.XSPStatusEnum.FALSE))
                    {
                        return SET_ANSWER_CONF_FAIL;
                    }
                    else if(on) {
                        return SET_ANSWER_CONF_ON_SUCCESS;
                    } else {
                        return SET_ANSWER_CONF_OFF_SUCCESS;
                    }
                } else {
                    setResult = reEnableSimRing(answerConfStr);
                    return setResult;
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissUpdateSIMRingSettingDialog();

            // No connection means nothing was sent, so the switch goes back to the opposite of the
            // request: a TRUE request unchecks it and FALSE re-checks it, while the stored value
            // is untouched.
            if (result.equals(NO_INTERNET_CONNECTION)) {
                if (!Constants.release) Log.d("On-the-go", "NO_INTERNET_CONNECTION");
                if (Objects.equals(answerConfStr, "TRUE")) {
                    confirmHuntingSwitch = false;
                    huntingSwitch.setChecked(false);
                    confirmHuntingSwitch = true;
                } else{
                    confirmHuntingSwitch = false;
                    huntingSwitch.setChecked(true);
                    confirmHuntingSwitch = true;
                }
                showDialog(NO_INTERNET_CONNECTION);
            } else if (result.equals(SET_ANSWER_CONF_UNAUTHORIZED_FAIL)) {
                if (!Constants.release) Log.d("On-the-go", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
                // The alert comes from HttpStatusCodeHandler because onCreateDialog has no case
                // for this code; the switch and stored value are not changed here.
                new HttpStatusCodeHandler(OfficeCallIndicatorActivity.this).showUnauthorizedAlert();

            } else if (result.equals(SET_ANSWER_CONF_FAIL)) {
                // the switch goes back to the stored setting, which the failure left as it was
                confirmHuntingSwitch = false;
                displayStatus();
                confirmHuntingSwitch = true;
                showDialog(SET_ANSWER_CONF_FAIL);
            } else if (result.equals(SET_ANSWER_CONF_SUCCESS)) {
                showDialog(SET_ANSWER_CONF_SUCCESS);
            } else if (result.equals(SET_ANSWER_CONF_ON_SUCCESS)) {
                // ON and OFF success store the new value before displayStatus, so the switch
                // matches it; both show the same success dialog.
                dm.setAnswerConfirmationRequired("TRUE");
                showDialog(SET_ANSWER_CONF_SUCCESS);
                displayStatus();
            } else if (result.equals(SET_ANSWER_CONF_OFF_SUCCESS)) {
                dm.setAnswerConfirmationRequired("FALSE");
                showDialog(SET_ANSWER_CONF_SUCCESS);
                displayStatus();
            } else if (result == ACCOUNT_INVALID_PASSWORD) {
                // These two codes come only from reEnableSimRing's profile check; their dialogs
                // end in logout and closing the screen.
                showDialog(ACCOUNT_INVALID_PASSWORD);
            } else if (result == ACCOUNT_INVALID_DEVICE_PIN) {
                showDialog(ACCOUNT_INVALID_DEVICE_PIN);
            }
        }
    }

    /**
     * Registers this device for office call push notifications after checking the connection and
     * the account. It returns an account status of 1 to 3, a password or PIN code, or a push
     * result code.
     */
    private class pushNotificationRegisterAsyncTask extends AsyncTask<Object, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showUpdateSIMRingSettingDialog();
        }
        @Override
        protected Integer doInBackground(Object... objects) {
            if (!Constants.release) Log.d("On-the-go", "pushNotificationRegisterAsyncTask, Check Connection");

            if(!AppUtil.hasDataConnection(OfficeCallIndicatorActivity.this)) {
                return NO_INTERNET_CONNECTION;
            } else {
                if (!Constants.release) Log.d("On-the-go", "pushNotificationRegisterAsyncTask - Check Account Status");
                UserProfile up = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(OfficeCallIndicatorActivity.this,dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
                if (!Constants.release && up != null) Log.d("On-the-go", "pushNotificationRegisterAsyncTask - ResultCode:" + up.getResultCode() + up.getMessage());

                // For a retrieved profile the status is stored; terminated, tos and suspended or
                // suspended-tos return 3, 2 and 1, which are also the dialog ids, and any other
                // status continues to registration.
                if (up != null && "0".equals(up.getResultCode())) {
                    if (!Constants.release) Log.d("On-the-go", "pushNotificationRegisterAsyncTask - Retrieve profile Succeed");
                    dm.setStatus(up.getStatus());
                    String status = dm.getStatus();
                    if (status.equalsIgnoreCase("terminated")) {
                        return 3;
                    } else if (status.equalsIgnoreCase("tos")) {
                        return 2;
                    } else if (status.equalsIgnoreCase("suspended")||status.equalsIgnoreCase("suspended-tos")) {
                        return 1;
                    }
                } else if (up != null && "1008".equals(up.getResultCode()) && up.getMessage().contains("Matched")) {
                    return ACCOUNT_INVALID_PASSWORD;
                } else if (up != null && "1016".equals(up.getResultCode()) && up.getMessage().contains("devicePIN")) {
                    return ACCOUNT_INVALID_DEVICE_PIN;
                }

                // Stored before registering because regOrDeRegBroadsoftNotification reads the
                // indicator and can only register when it is PUSH_NOTIFICATION or the group is 3;
                // onPostExecute resets it on failure.
                dm.setOfficeCallIndicator("PUSH_NOTIFICATION");

                String regId = MyInstanceIDListenerService.getToken();

                // Without a push token there is nothing to register, so this fails with the stored
                // value already set.
                if (regId.equals("")) {
                    if (!Constants.release) Log.d("On-the-go", "pushNotificationRegisterAsyncTask, regId is empty");
                    return PUSH_NOTIFICATION_FAIL;
                } else {

                    String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(OfficeCallIndicatorActivity.this, dm, "OfficeCallIndicatorActivity");
                    if (!Constants.release) Log.d("On-the-go", "getMobileNumberResult: " + getMobileNumberResult);

                    // Registration is tried only when the mobile number call returns exactly 0;
                    // null or any other string fails.
                    if (getMobileNumberResult != null && getMobileNumberResult.equals("0")) {
                        // A null override uses the stored feature group, so the call made may be
                        // an unregister, for example with group 2; success of either call returns
                        // PUSH_NOTIFICATION_SUCCESS.
                        AbstractConstants.XSPStatusEnum xspse = regOrDeRegBroadsoftNotification(OfficeCallIndicatorActivity.this, dm, regId, null);
                        if (xspse.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
                            return PUSH_NOTIFICATION_FAIL;
                        } else if (xspse.equals(AbstractConstants.XSPStatusEnum.E401)) {
                            return XSP_ERROR_UNAUTHORIZED_FAIL;
                        }else
                            return PUSH_NOTIFICATION_SUCCESS;
                    } else {
                        if (!Constants.release) Log.d("On-the-go", "Get mobile number failed.");
                        return PUSH_NOTIFICATION_FAIL;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissUpdateSIMRingSettingDialog();

            // No connection returned before the stored value was changed, so only the switch is
            // unchecked.
            if (result.equals(NO_INTERNET_CONNECTION)) {
                if (!Constants.release) Log.d("On-the-go", "pushNotificationRegisterAsyncTask, NO_INTERNET_CONNECTION");
                confirmLabelOfficeCallSwitch = false;
                labelOfficeCallSwitch.setChecked(false);
                confirmLabelOfficeCallSwitch = true;
                showDialog(NO_INTERNET_CONNECTION);
            } else if (result.equals(PUSH_NOTIFICATION_FAIL)) {
                if (!Constants.release) Log.d("On-the-go", "pushNotificationRegisterAsyncTask, REG_PUSH_NOTIFICATION_FAIL");
                // Failure undoes the PUSH_NOTIFICATION value stored in doInBackground and unchecks
                // the switch.
                dm.setOfficeCallIndicator("OFFICE_CALL_INDICATOR_OFF");
                confirmLabelOfficeCallSwitch = false;
                labelOfficeCallSwitch.setChecked(false);
                confirmLabelOfficeCallSwitch = true;
                showDialog(PUSH_NOTIFICATION_FAIL);

            } else if (result.equals(XSP_ERROR_UNAUTHORIZED_FAIL)) {
                if (!Constants.release) Log.d("On-the-go", "pushNotificationRegisterAsyncTask, XSP_ERROR_UNAUTHORIZED_FAIL");
                // An unauthorized reply is handled like a failure and shows the same dialog.
                dm.setOfficeCallIndicator("OFFICE_CALL_INDICATOR_OFF");
                confirmLabelOfficeCallSwitch = false;
                labelOfficeCallSwitch.setChecked(false);
                confirmLabelOfficeCallSwitch = true;
                showDialog(PUSH_NOTIFICATION_FAIL);

            } else if (result.equals(PUSH_NOTIFICATION_SUCCESS)) {
                if (!Constants.release) Log.d("On-the-go", "pushNotificationRegisterAsyncTask, REG_PUSH_NOTIFICATION_SUCCESS");
                // When started from the switch it is already checked and the stored value is
                // PUSH_NOTIFICATION, so displayStatus leaves it on.
                displayStatus();
            } else {
                // Account status (1 to 3) or password/PIN failure: the stored setting was not changed.
                confirmLabelOfficeCallSwitch = false;
                labelOfficeCallSwitch.setChecked(false);
                confirmLabelOfficeCallSwitch = true;
                // result doubles as the dialog id: 1, 2 and 3 pick the suspended, tos and
                // terminated alerts, and the two account codes pick the password or PIN alerts.
                showDialog(result);
            }
        }
    }

    /**
     * Unregisters the push token after a connection check. Unlike registration it checks no
     * account status and calls pushNotificationUnregister directly, so the feature group plays no
     * part.
     */
    private class pushNotificationUnregisterAsyncTask extends AsyncTask<Object, Void, Integer> {
      @Override
      protected void onPreExecute() {
          super.onPreExecute();
          showUpdateSIMRingSettingDialog();
      }
      @Override
      protected Integer doInBackground(Object... objects) {
          if (!Constants.release) Log.d("On-the-go", "pushNotificationUnregisterAsyncTask, Check Connection");

          if(!AppUtil.hasDataConnection(OfficeCallIndicatorActivity.this)) {
              return NO_INTERNET_CONNECTION;
          } else {
              // OFF is stored before the call; onPostExecute restores PUSH_NOTIFICATION if
              // unregistering fails.
              dm.setOfficeCallIndicator("OFFICE_CALL_INDICATOR_OFF");

              String regId = MyInstanceIDListenerService.getToken();

              if (regId.equals("")) {
                  if (!Constants.release) Log.d("On-the-go", "pushNotificationUnregisterAsyncTask, regId is empty");
                  return PUSH_NOTIFICATION_FAIL;
              } else {
                  AbstractConstants.XSPStatusEnum xspse = new GCMServerUtilities().pushNotificationUnregister(OfficeCallIndicatorActivity.this, regId);

                  // FALSE and E401 are failures; any other status counts as success.
                  if (xspse.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
                      return PUSH_NOTIFICATION_FAIL;
                  } else if (xspse.equals(AbstractConstants.XSPStatusEnum.E401)) {
                      return XSP_ERROR_UNAUTHORIZED_FAIL;
                  } else {
                      if (!Constants.release) Log.d("Show me regId", regId);
                      return PUSH_NOTIFICATION_SUCCESS;
                  }
              }
          }
      }

      @Override
      protected void onPostExecute(Integer result) {
          super.onPostExecute(result);
          dismissUpdateSIMRingSettingDialog();

          // No connection returned before the stored value changed, so only the switch is
          // re-checked.
          if (result.equals(NO_INTERNET_CONNECTION)) {
              if (!Constants.release) Log.d("On-the-go", "pushNotificationUnregisterAsyncTask, NO_INTERNET_CONNECTION");
              confirmLabelOfficeCallSwitch = false;
              labelOfficeCallSwitch.setChecked(true);
              confirmLabelOfficeCallSwitch = true;
              showDialog(NO_INTERNET_CONNECTION);

          } else if (result.equals(PUSH_NOTIFICATION_FAIL)) {
              if (!Constants.release) Log.d("On-the-go", "pushNotificationUnregisterAsyncTask, UNREG_PUSH_NOTIFICATION_FAIL");
              // Failure restores PUSH_NOTIFICATION and re-checks the switch, so the screen again
              // matches the stored value.
              dm.setOfficeCallIndicator("PUSH_NOTIFICATION");
              confirmLabelOfficeCallSwitch = false;
              labelOfficeCallSwitch.setChecked(true);
              confirmLabelOfficeCallSwitch = true;
              showDialog(PUSH_NOTIFICATION_FAIL);
          } else if (result.equals(XSP_ERROR_UNAUTHORIZED_FAIL)) {
              if (!Constants.release) Log.d("On-the-go", "pushNotificationUnregisterAsyncTask, XSP_ERROR_UNAUTHORIZED_FAIL");
              dm.setOfficeCallIndicator("PUSH_NOTIFICATION");
              confirmLabelOfficeCallSwitch = false;
              labelOfficeCallSwitch.setChecked(true);
              confirmLabelOfficeCallSwitch = true;
              showDialog(PUSH_NOTIFICATION_FAIL);
          } else if (result.equals(PUSH_NOTIFICATION_SUCCESS)) {
              if (!Constants.release) Log.d("On-the-go", "pushNotificationUnregisterAsyncTask, UNREG_PUSH_NOTIFICATION_SUCCESS");
              // The stored value is now OFF and the switch was unchecked by the user, so the
              // refresh leaves the label switch off.
              displayStatus();
          }
      }
    }

    /**
     * Adds the slide animation to every close of this screen, including those from the logout
     * dialogs and forceLogOut.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Opens LoginActivity and then closes this screen through finish, so the slide animation
     * applies.
     */
    private void forceLogOut() {
        Intent intent = new Intent(OfficeCallIndicatorActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

}
