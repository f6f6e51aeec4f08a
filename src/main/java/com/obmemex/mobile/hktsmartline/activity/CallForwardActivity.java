/*
 * Lets the user change one kind of fixed-line call forwarding: forward to the stored mobile
 * number, to a newly typed number or to voicemail, or turn it off. The kind comes from the
 * launching intent's "type" extra on each resume. The four buttons route through callFwdMobile,
 * callFwdVm or callFwdDisable, which start PerformCallForwardAsyncTask unless the platform equals
 * one excluded value. The task checks the number, the connection and the account, then makes the
 * voice-management, call-forward and feature-group API calls in that order and saves the new state
 * through DataManipulate. Its integer result picks the dialog shown afterwards, and success closes
 * the activity.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.CustomDialog.IosDialog;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class CallForwardActivity extends CustomActivity {

    /**
     * Lower-case kind of forwarding ("cfa", "cfb" or "cfna") read from the intent in onResume. The
     * click handlers switch on it and map it to the upper-case CF_TYPE_* codes that the task and
     * the API use. Any other value makes the buttons do nothing.
     */
    String cfType;
    /**
     * Kept so showCallForwardDialog and dismissCallForwardDialog work on the same instance. It is
     * null until the first progress dialog is created and again after each dismissal.
     */
    private ProgressDialog mCallForwardDialog;

    TextView callFwdTitle;
    TextView callFwdMobileNumber;
    LinearLayout callFwdMobilebtn;
    LinearLayout callFwdMobileEditbtn;
    LinearLayout callFwdVmbtn;
    LinearLayout callFwdDisablebtn;

    /**
     * These result codes share one integer space with the account status codes 1, 2, 3, 5, 6 and 7
     * that doInBackground passes through. onPostExecute also reuses them as showDialog ids, so a
     * new code must not collide with those values.
     */
    protected final int NO_INTERNET_CONNECTION = 2002;
    protected final int ONECOMM_CALL_FORWARD_INVALID_NUMBER = 2004;
    protected final int ONECOMM_CALL_FORWARD_FAIL = 2005;
    protected final int ONECOMM_CALL_FORWARD_SUCCESS = 2006;
    protected final String CF_TYPE_CFA = "CFA";
    protected final String CF_TYPE_CFB = "CFB";
    protected final String CF_TYPE_CFNA = "CFNA";
    protected final String CF_TYPE_CFB_CFNA = "CFB_CFNA";
    protected final String CF_ACTION_VM = "vm";
    protected final String CF_ACTION_ACTIVE = "active";
    protected final String CF_ACTION_DISACTIVE = "disactive";
    protected final String CF_ACTION_DISACTIVE_SIM_RING_ON = "disactive_simring_on";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_forward);

        callFwdTitle =  findViewById(R.id.sim_ring_title);
        callFwdMobileNumber =  findViewById(R.id.txt_call_forward_mobile);

        callFwdMobilebtn = findViewById(R.id.call_forward_mobile_btn);
        callFwdMobileEditbtn = findViewById(R.id.call_forward_mobile_edit_btn);
        callFwdVmbtn = findViewById(R.id.call_forward_vm_btn);
        callFwdDisablebtn = findViewById(R.id.call_forward_disable_btn);

        // The click handlers below capture the three numbers read here. The buttons therefore act
        // on the values stored when the activity was created, while onResume rereads them only for
        // display.
        DataManipulate dataManipulate = new DataManipulate(this);
        dataManipulate.getOneCommCallFwdCfaActive();
        final String oneCommCallFwdCfaNumber = dataManipulate.getOneCommCallFwdCfaNumber();
        dataManipulate.getOneCommCallFwdCfaVoicemail();
        dataManipulate.getOneCommCallFwdCfbActive();
        final String oneCommCallFwdCfbNumber = dataManipulate.getOneCommCallFwdCfbNumber();
        dataManipulate.getOneCommCallFwdCfbVoicemail();
        dataManipulate.getOneCommCallFwdCfnaActive();
        final String oneCommCallFwdCfnaNumber = dataManipulate.getOneCommCallFwdCfnaNumber();
        dataManipulate.getOneCommCallFwdCfnaVoicemail();
        dataManipulate.getSelectedPresMgntMode();

        callFwdMobilebtn.setOnClickListener(view -> {
            switch (cfType) {
                case "cfa": callFwdMobile(oneCommCallFwdCfaNumber, "CFA"); break;
                case "cfb": callFwdMobile(oneCommCallFwdCfbNumber, "CFB"); break;
                case "cfna": callFwdMobile(oneCommCallFwdCfnaNumber, "CFNA"); break;
            }
        });
        callFwdMobileEditbtn.setOnClickListener(view -> {

            // Opens the number-entry dialog prefilled with the stored number for the current kind
            // and passes the upper-case type code.
            if (cfType.equals("cfa")){showIosAlert(CF_TYPE_CFA, oneCommCallFwdCfaNumber);}
            else if (cfType.equals("cfb")){showIosAlert(CF_TYPE_CFB ,oneCommCallFwdCfbNumber);}
            else if (cfType.equals("cfna")){showIosAlert(CF_TYPE_CFNA, oneCommCallFwdCfnaNumber);}
        });
        callFwdVmbtn.setOnClickListener(view -> {
            switch (cfType) {
                case "cfa": callFwdVm("CFA"); break;
                case "cfb": callFwdVm("CFB"); break;
                case "cfna": callFwdVm("CFNA"); break;
            }
        });
        callFwdDisablebtn.setOnClickListener(view -> {
            switch (cfType) {
                case "cfa": callFwdDisable("CFA"); break;
                case "cfb": callFwdDisable("CFB"); break;
                case "cfna": callFwdDisable("CFNA"); break;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the extras here rather than in onCreate still sets cfType before any button can
        // be pressed, because onResume runs before the activity becomes interactive.
        Bundle callFwdExtras = getIntent().getExtras();
        if (callFwdExtras != null)
        {
            cfType = callFwdExtras.getString("type");
            if (!Constants.release) {
                Log.d("On-the-go", "cfType: "+cfType);
            }
            DataManipulate dataManipulate = new DataManipulate(this);
            dataManipulate.getOneCommCallFwdCfaActive();
            final String oneCommCallFwdCfaNumber = dataManipulate.getOneCommCallFwdCfaNumber();
            dataManipulate.getOneCommCallFwdCfaVoicemail();
            dataManipulate.getOneCommCallFwdCfbActive();
            final String oneCommCallFwdCfbNumber = dataManipulate.getOneCommCallFwdCfbNumber();
            dataManipulate.getOneCommCallFwdCfbVoicemail();
            dataManipulate.getOneCommCallFwdCfnaActive();
            final String oneCommCallFwdCfnaNumber = dataManipulate.getOneCommCallFwdCfnaNumber();
            dataManipulate.getOneCommCallFwdCfnaVoicemail();
            dataManipulate.getSelectedPresMgntMode();
            switch (cfType) {
                case "cfa":
                    callFwdTitle.setText(R.string.call_mgnt_fixed_line_cf_cfa);
                    callFwdMobileNumber.setText(oneCommCallFwdCfaNumber);
                    // With no stored number the forward-to-mobile button is made unclickable, so a
                    // click cannot start a request with an empty number. A non-empty number
                    // re-enables it in case an earlier resume disabled it.
                    if (oneCommCallFwdCfaNumber.equals(""))
                    {
                        callFwdMobilebtn.setClickable(false);
                    }
                    else
                    {
                        callFwdMobilebtn.setClickable(true);
                    }
                    break;
                case "cfb":
                    callFwdTitle.setText(R.string.call_mgnt_fixed_line_cf_cfb);
                    callFwdMobileNumber.setText(oneCommCallFwdCfbNumber);
                    if (oneCommCallFwdCfbNumber.equals(""))
                    {
                        callFwdMobilebtn.setClickable(false);
                    }
                    else
                    {
                        callFwdMobilebtn.setClickable(true);
                    }
                    break;
                case "cfna":
                    callFwdTitle.setText(R.string.call_mgnt_fixed_line_cf_cfnr);
                    callFwdMobileNumber.setText(oneCommCallFwdCfnaNumber);
                    if (oneCommCallFwdCfnaNumber.equals(""))
                    {
                        callFwdMobilebtn.setClickable(false);
                    }
                    else
                    {
                        callFwdMobilebtn.setClickable(true);
                    }
                    break;
            }
        }

    }

    /**
     * The second argument is the upper-case type code, not a number. It becomes params[0] of the
     * task, followed by the number and the action "active". Nothing happens when the platform
     * equals the excluded value.
     */
    protected void callFwdMobile(String number, String cfa) {
        DataManipulate dataManipulate = new DataManipulate(this);
        String platform = dataManipulate.getPlatform();
        if (!"metaswitch".equals(platform)) {
            new PerformCallForwardAsyncTask().execute(cfa, number, "active");
        }
    }

    /**
     * Sends an empty number with action "vm". doInBackground turns this into voicemail ON with the
     * call forward itself disabled.
     */
    protected void callFwdVm(String cfa) {
        DataManipulate dataManipulate = new DataManipulate(this);
        String platform = dataManipulate.getPlatform();
        if (!"metaswitch".equals(platform)) {
            new PerformCallForwardAsyncTask().execute(cfa, "", "vm");
        }
    }

    /**
     * Sends an empty number with action "disactive", which doInBackground pairs with voice
     * management OFF for the same type.
     */
    protected void callFwdDisable(String cfa) {
        DataManipulate dataManipulate = new DataManipulate(this);
        String platform = dataManipulate.getPlatform();
        if (!platform.equals("metaswitch")) {
            new PerformCallForwardAsyncTask().execute(cfa, "", "disactive");
        }
    }

    /**
     * runOnUiThread runs this at once when it is already on the UI thread, as it is from
     * onPreExecute. The guard stops a second dialog from stacking on one already showing. The
     * dialog is not cancelable, so the user waits for onPostExecute to dismiss it.
     */
    protected void showCallForwardDialog() {
        runOnUiThread(() -> {
            if (mCallForwardDialog == null || !mCallForwardDialog.isShowing()) {


                mCallForwardDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
                mCallForwardDialog.setTitle(getString(R.string.call_mgnt_fixed_line_load_title));
                mCallForwardDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
                mCallForwardDialog.setCancelable(false);


                mCallForwardDialog.show();
            }
        });
    }

    /**
     * Takes three String params in a fixed order: the type code, the number and the action. The
     * Integer result is consumed by onPostExecute.
     */
    protected class PerformCallForwardAsyncTask extends AsyncTask<Object, Void, Integer> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCallForwardDialog();
        }

        @Override
        protected Integer doInBackground(Object... params) {
            String cfType = (String) params[0];
            String cfNumber = (String) params[1];
            String cfAction = (String) params[2];
            if (!Constants.release) {
                Log.d("On-the-go", "cfType: " + cfType + " cfNumber: " + cfNumber + " cfAction: " + cfAction);
            }
            // Separators are stripped before validation, and the stripped form is what is sent and
            // stored. For example, "9123 4567" becomes "91234567".
            cfNumber = android.telephony.PhoneNumberUtils.stripSeparators(cfNumber);

            // The checks run in order: number format, then data connection, then the
            // account-status API. Each failure returns its own code before any forwarding setting
            // is touched.
            if (!CallNumberProcess.checkDestinationIsNumber(cfNumber)) {
                return ONECOMM_CALL_FORWARD_INVALID_NUMBER;
            }
            if (!Constants.release) {
                Log.d("On-the-go", "PerformCallForwardAsyncTask - Check Connection");
            }
            if (!AppUtil.hasDataConnection(CallForwardActivity.this)) {
                return NO_INTERNET_CONNECTION;
            }

            DataManipulate dataManipulate = new DataManipulate(CallForwardActivity.this);
            int accountStatusErr = DialPadActivity.callAPICheckAccountStatus(CallForwardActivity.this, dataManipulate);
            // Only status codes 1, 2, 3, 5, 6 and 7 stop the task, and any other value lets the
            // update continue. onPostExecute shows the same dialog for 2 as for 1, and shows the
            // failure dialog for 5.
            if (accountStatusErr == 3 || accountStatusErr == 2 || accountStatusErr == 1 || accountStatusErr == 7 || accountStatusErr == 6 || accountStatusErr == 5) {
                return accountStatusErr;
            }
            if (!Constants.release) {
                Log.d("On-the-go", "PerformCallForwardAsyncTask - All pre-check is done");
            }

            String voiceMgntType = "";
            String voiceMgntAction = "";

            if (cfAction.equals(CF_ACTION_VM)) {
                // Forwarding to voicemail is switched on via voice management; the call forward itself is turned off
                switch (cfType) {
                    case CF_TYPE_CFA:
                        voiceMgntAction = "ON";
                        voiceMgntType = "VM";
                        break;

                    case CF_TYPE_CFB:
                        voiceMgntAction = "ON";
                        voiceMgntType = "VCFBL";
                        break;

                    case CF_TYPE_CFNA:
                        voiceMgntAction = "ON";
                        voiceMgntType = "VCFNA";
                        break;
                }
                // Rewriting the action makes the stored Active flag "false" while Voicemail
                // becomes "true". For example, ("CFB", "", "vm") sends VCFBL ON and then disables
                // CFB.
                cfAction = CF_ACTION_DISACTIVE;
            } else {
                // For "active" and "disactive", the voice-management type that matches the
                // forwarding kind is switched OFF before the call-forward request.
                switch (cfType) {
                    case CF_TYPE_CFA:
                        voiceMgntType = "VM";
                        voiceMgntAction = "OFF";
                        break;

                    case CF_TYPE_CFB:
                        voiceMgntType = "VCFBL";
                        voiceMgntAction = "OFF";
                        break;

                    case CF_TYPE_CFNA:
                        voiceMgntType = "VCFNA";
                        voiceMgntAction = "OFF";
                        break;
                }
            }
            // If the voice-management call fails, the call-forward request is never sent and
            // nothing is saved locally.
            if (!OneCommSimultaneousActivity.callAPIUserModifyVoiceManagement(voiceMgntType, voiceMgntAction, dataManipulate)) {
                return ONECOMM_CALL_FORWARD_FAIL;
            }

            // Local state is written only after the call-forward API succeeds. For ("CFA",
            // "91234567", "active") this stores active "true", voicemail "false" and the number
            // "91234567".
            if (OneCommSimultaneousActivity.callAPICallFwd(cfType, cfNumber, cfAction, dataManipulate)) {
                if (cfType.equals(CF_TYPE_CFA)) {
                    dataManipulate.setOneCommCallFwdCfaActive((cfAction.equals(CF_ACTION_ACTIVE)) ? "true" : "false");
                    dataManipulate.setOneCommCallFwdCfaVoicemail((voiceMgntAction.equals("ON")) ? "true" : "false");
                    dataManipulate.setOneCommCallFwdCfaNumber(cfNumber);
                } else if (cfType.equals(CF_TYPE_CFB)) {
                    dataManipulate.setOneCommCallFwdCfbActive((cfAction.equals(CF_ACTION_ACTIVE)) ? "true" : "false");
                    dataManipulate.setOneCommCallFwdCfbVoicemail((voiceMgntAction.equals("ON")) ? "true" : "false");
                    dataManipulate.setOneCommCallFwdCfbNumber(cfNumber);
                } else if (cfType.equals(CF_TYPE_CFNA)) {
                    dataManipulate.setOneCommCallFwdCfnaActive((cfAction.equals(CF_ACTION_ACTIVE)) ? "true" : "false");
                    dataManipulate.setOneCommCallFwdCfnaVoicemail((voiceMgntAction.equals("ON")) ? "true" : "false");
                    dataManipulate.setOneCommCallFwdCfnaNumber(cfNumber);
                }
                // The feature-group call runs after the local values are saved. If it fails, the
                // task reports failure even though the new forwarding settings are already stored.
                if (!OneCommSimultaneousActivity.callAPISetFeatureGroup("0", dataManipulate)) {
                    return ONECOMM_CALL_FORWARD_FAIL;
                }
                return ONECOMM_CALL_FORWARD_SUCCESS;
            }
            return ONECOMM_CALL_FORWARD_FAIL;
        }


        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before any result dialog is shown, so it never
            // covers the result.
            dismissCallForwardDialog();
            // Mapping by result: 1 and 2 both show dialog 1, and 3 shows dialog 3. 5 shows the
            // failure dialog. The invalid-number code, 6, 7 and any other value go to showDialog
            // with the code itself, and onCreateDialog then picks the message.
            if (result.equals(NO_INTERNET_CONNECTION)) {
                showDialog(NO_INTERNET_CONNECTION);
            } else if (result.equals(ONECOMM_CALL_FORWARD_SUCCESS)) {
                // The success dialog is shown first and the activity finishes when it is dismissed.
                new AlertDialog.Builder(CallForwardActivity.this).setMessage(R.string.call_mgnt_fixed_line_prompt_cf_success)
                        .setPositiveButton(R.string.common_ok, null)
                        .setOnDismissListener(dialogInterface -> CallForwardActivity.this.finish())
                        .create().show();
            } else if (result.equals(ONECOMM_CALL_FORWARD_FAIL) || result.equals(5)) {
                showDialog(ONECOMM_CALL_FORWARD_FAIL);
            } else if (result.equals(3)) {
                showDialog(3);
            } else if (result.equals(2) || result.equals(1)) {
                showDialog(1);
            } else {
                showDialog(result);
            }
        }

    }

    /**
     * The activity's managed-dialog mechanism calls this for showDialog ids and keeps each created
     * dialog per id, so an id's message is fixed after its first use. Ids without a branch, such
     * as ONECOMM_CALL_FORWARD_FAIL, fall through to the failure message.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        int message = id == NO_INTERNET_CONNECTION ? R.string.call_mgnt_presence_mgnt_connection_no_internet
                : id == ONECOMM_CALL_FORWARD_SUCCESS ? R.string.call_mgnt_fixed_line_prompt_cf_success
                : id == ONECOMM_CALL_FORWARD_INVALID_NUMBER ? R.string.call_mgnt_fixed_line_prompt_invalid_number
                : id == 1 ? R.string.account_suspended : id == 3 ? R.string.account_terminated
                : id == 6 ? R.string.account_auth_fail_dpin : id == 7 ? R.string.account_auth_fail_pwd
                : R.string.call_mgnt_fixed_line_prompt_cf_fail;
        return new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.common_ok, null).create();
    }

    /**
     * Clearing the field after dismissal lets the next showCallForwardDialog build a fresh dialog.
     */
    protected void dismissCallForwardDialog() {
        runOnUiThread(() -> {
            if (mCallForwardDialog != null && mCallForwardDialog.isShowing()) {
                mCallForwardDialog.dismiss();
                mCallForwardDialog = null;
            }
        });
    }

    /**
     * The cfType parameter here is the upper-case type code passed from the edit button, and it
     * shadows the lower-case field.
     */
    public void showIosAlert(String cfType, String number) {
        new DataManipulate(this);
        final IosDialog iosDialog = new IosDialog(this, "CALL_FORWARD");
        iosDialog.setCallFwdInputPhoneNumber(number);
        iosDialog.setCancelable(false);
        iosDialog.setCancelable(false);
        iosDialog.setPositiveButton(getString(R.string.common_confirm), view -> {
            // remove852 is applied to the typed text before validation.
            String selectedPhoneNumber = CallNumberProcess.remove852(iosDialog.getCallFwdInputPhoneNumber());
            // The result must be non-empty and at most eight characters. For example, "12345678"
            // is sent, while "123456789" shows the invalid-number alert and the dialog stays open.
            if (selectedPhoneNumber != null && !selectedPhoneNumber.equals("") && selectedPhoneNumber.length() <= 8) {
                if (!Constants.release) {
                    Log.d("On-the-go", "number: "+selectedPhoneNumber);
                }
                callFwdMobile(selectedPhoneNumber, cfType);
            }else {
                new AlertDialog.Builder(this).setMessage(R.string.call_mgnt_fixed_line_prompt_invalid_number).setCancelable(false).setPositiveButton(R.string.common_ok, (dialogInterface, i) -> {
                }).create().show();
            }
        });

        iosDialog.setNegativeButton(getString(R.string.common_cancel), view -> { });

        iosDialog.setPhoneBookBtn(view -> { });

        iosDialog.middlePopUpBuilder(() -> { }, "").show();
    }
}
