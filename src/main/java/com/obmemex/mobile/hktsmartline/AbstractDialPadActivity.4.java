package com.obmemex.mobile.hktsmartline;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import androidx.core.content.ContextCompat;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.SetupActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactCallLogModifier;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import org.linphone.LinphoneService;

/**
 * <p>Title: AbstractDialPadActivity</p>
 * <p>Description: The Java Class implements dial pad Activity related Features. For example : onClick, onLongClick object. </p>
 */
public class AbstractDialPadActivity extends CustomActivity implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {
    protected DataManipulate dataStorage = null;

    /*
     * Private
     */

    // Set when the user continues past the call-thru roaming warning
    private boolean useRoaming;

    /* Make call boolean in 0060 Call-thru */
    private boolean isCallThruMakeCall = false;

    /* Outgoing target number */
    public static String outgoing_target;  // used in onActivityResult() for local call.

    /**
     * Static, so it is shared by every dial pad instance.
     */
    public static boolean keep_dial_num = false;

    /**
     * Number Pad Edit Text Feld
     */
    protected EditText numberPadEdittext = null;

    /**
     * Get the last outgoing number from the Database and show it on the Number Pad Edittext
     * 获取上一个拨出的号码
     */
    private void showLastCall() {
        // afterTextChanged is run by hand after setText so the pad's follow-up logic sees the new
        // number. The cursor then moves to the end.
        String last = dataStorage.getLastOutgoingNumber();
        numberPadEdittext.setText(last);
        this.afterTextChanged(numberPadEdittext.getText());
        numberPadEdittext.setSelection(numberPadEdittext.getText().length());
    }

    /*
     * Make native call
     * destination_num 目标号码
     * localCall_num 本地网号码
     */
    public void makeNativeCall(String destination_num, String localCall_num) {

        /* Add Contact */
        if (AbstractDialPadActivity.isEmergencyNumber(destination_num) == null) {
            // The SmartLine contact is written before the permission check, so it is added even
            // when the call is then blocked by a missing permission. Emergency numbers skip it.
            ContactCallLogModifier modifier = new ContactCallLogModifier(AbstractDialPadActivity.this, localCall_num);
            // 添加联系人
            if (!modifier.setContactForSmartLine()) {
                if (!Constants.release) Log.d("On-the-go", "addContact Fail");
            }
        }

        // 判断是否有 CALL_PHONE 权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == -1) {
            String alertMsg = getResources().getString(R.string.no_read_contacts_permission);

            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                    .setMessage(alertMsg)
                    .setPositiveButton("OK", (dialog, which) -> {
                        // 申请权限 （android.permission.CALL_PHONE） RequestRoleId 为 1000
                        AbstractDialPadActivity.this.requestPermissions(AbstractDialPadActivity.this, 1000, Manifest.permission.CALL_PHONE);
                    })
                    .create();
            alertDialog.show();
        } else {
            String phoneNumber = "tel:" + localCall_num;

            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse(phoneNumber);

            intent.setData(data);
            startActivity(intent);

            /* Call history (Call-thru - Native Call)
             * destination_num ：目标号码
             */
            dataStorage.setLastOutgoingCallBySL(destination_num, localCall_num);

            /* After dialing, make the number pad reset to default (empty) */
            numberPadEdittext.setText("");
            this.afterTextChanged(numberPadEdittext.getText());
        }
    }


    /**
     * Checks whether the dialed number is an emergency number; such numbers skip call-thru.
     *
     * @param number - The dialed number
     * @return null if the number is not an emergency number
     */
    public static String isEmergencyNumber(String number) {
        // Returns the matched number, or null if there is no match. Matching is exact after the
        // 852 removal, so anything with extra digits or spaces is not treated as emergency.
        String res = null;
        // Remove 852 if it has
        number = CallNumberProcess.remove852(number);

        // Emergency number: 999, 444

        if (number.equals("999")) {
            res = "999";
        } else if (number.equals("444")) {
            res = "444";
        }

        if (res != null) {
            if (!Constants.release)
                Log.d("On-the-go", "SKIP CALL THRU, MAKE NATIVE CALL DIRECTLY");
        }
        return res;
    }

    /**
     * 将号码放入拨号盘输入框
     */
    public void inputcallnum(String CalledNum) {

        // Separators are stripped before the leading-zero rule below, so formatted numbers are
        // compared on digits.
        CalledNum = PhoneNumberUtils.stripSeparators(CalledNum);

        StringBuilder sb = new StringBuilder();
        String callnum = numberPadEdittext.getText().toString();
        // When the pad already holds digits, one leading 0 of the appended number is dropped, but
        // a leading 00 is kept. Example: pad "852" plus "0123" gives "852123", while pad "1" plus
        // "00123" gives "100123". An empty pad keeps the 0.
        if (callnum.length() > 0 && CalledNum.startsWith("0")
                && !CalledNum.startsWith("00"))
            CalledNum = CalledNum.substring(1);
        sb.append(callnum);
        sb.append(CalledNum);

        numberPadEdittext.setText(sb.toString());

        this.afterTextChanged(numberPadEdittext.getText());
        numberPadEdittext.setSelection(numberPadEdittext.getText().length());

        // Marks the pad number to be kept.
        keep_dial_num = true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode : RESULT_OK = -1

        if (requestCode == 1003) {
            if (!Constants.release) Log.d("On-the-go", "returned from local call");

            // Request 1003 is handled before the RESULT_OK check, so the newest outgoing call-log
            // row is recorded whatever result the dialer returned. Columns by index are 0 number,
            // 1 date, 2 duration, and only one row is read.
            Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION }, "type = " + CallLog.Calls.OUTGOING_TYPE, null, CallLog.Calls.DATE + " DESC LIMIT 1");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                CallHistoryUtil hisDB = new CallHistoryUtil(AbstractDialPadActivity.this);
                hisDB.open();
                // callType, duration, callDate, isDeleted, prepaidNum, calledNum
                hisDB.createCallHistory(1003, c.getString(2), c
                        .getString(1), false, "", outgoing_target);
                hisDB.close();
                // outgoing_target is cleared only when a call-log row was found. If the query is
                // empty, the old target stays for the next 1003 result.
                outgoing_target = null;
            }
        }

        if (resultCode != RESULT_OK) {
            return;
        }

        String thelastnumber = null;
        switch (requestCode) {

            case 1001:
                if (data == null || !data.hasExtra("CONTACT_RESULT_NUMBER") ||
                        data.getStringExtra("CONTACT_RESULT_NUMBER") == null) {
                    break;
                }

                // The CONTACT_RESULT_NUMBER extra is checked for presence and null above, so a
                // cancelled pick leaves the pad untouched.
                thelastnumber = PhoneNumberUtils.stripSeparators(data.getStringExtra("CONTACT_RESULT_NUMBER"));

                if (!numberPadEdittext.getText().toString().equals("")) {
                    numberPadEdittext.setText("");
                }
                // setText replaces the pad contents, so the picked number never gets appended to
                // earlier digits.
                numberPadEdittext.setText(thelastnumber);

                this.afterTextChanged(numberPadEdittext.getText());
                numberPadEdittext.setSelection(numberPadEdittext.getText().length());
                keep_dial_num = true;
                break;
            case 1002:
                String countryCode = null;
                Bundle extra = data.getExtras();
                if (extra != null) {
                    countryCode = extra.getString("prefix");
                }
                if (countryCode != null) {
                    String mobileNumber = numberPadEdittext.getText().toString();
                    String[] countryCodeArray = CountryCodeHandler.getInstance(this).getCountryCodeArray();
                    if (countryCodeArray != null && countryCodeArray.length > 0) {
                        for (int i = 0; i < countryCodeArray.length; i++) {
                            if (mobileNumber.startsWith(countryCodeArray[i])) {
                                // The backslash makes a leading "+" in the code match literally,
                                // because replaceFirst takes a regex. Only the first code in array
                                // order that prefixes the number is removed, so array order
                                // decides between overlapping codes.
                                mobileNumber = mobileNumber.replaceFirst("\\" + countryCodeArray[i], "");
                                break;
                            }
                        }
                    }

                    // Replace any existing country code with the selected prefix
                    numberPadEdittext.setText(countryCode + mobileNumber);

                    this.afterTextChanged(numberPadEdittext.getText());
                    numberPadEdittext.setSelection(numberPadEdittext.getText().length());
                }
                // keep_dial_num is set even when no prefix came back and the pad is left
                // unchanged.
                keep_dial_num = true;
                break;

            case 3001:
                // 从通讯录获取号码
                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phoneNumber = cursor.getString(phoneIndex);
                    // Only spaces are removed here. Other separators stay in the number.
                    phoneNumber = phoneNumber.replace(" ", "");
                    if (!numberPadEdittext.getText().toString().equals("")) {
                        numberPadEdittext.setText("");
                    }
                    numberPadEdittext.setText(phoneNumber);
                    this.afterTextChanged(numberPadEdittext.getText());
                    numberPadEdittext.setSelection(numberPadEdittext.getText().length());
                    keep_dial_num = true;
                }
                cursor.close();


                break;

            default:
                break;
        }
    }

    public static boolean checkDestinationIsNumber(String number) {
        // Starts true, so an empty string passes. "+" is accepted at any position and any number
        // of times. Character.isDigit also accepts non-ASCII digits.
        boolean rt = true;
        char[] array_num = number.toCharArray();
        for (char c : array_num) {
            if (!Character.isDigit(c) && !String.valueOf(c).equals("+")) {
                rt = false;
                break;
            }
        }
        return rt;
    }

    public static String usingMobileNumber = "";

    /*
     * Switch to the setup tab so the user can enter a mobile number
     */
    void displayEnterMobilePopup(String mMobileNumber) {
        // Only a case-insensitive "TRUE" setting switches to the "more" tab. Otherwise the popup
        // does nothing.
        if ("TRUE".equalsIgnoreCase(dataStorage.getAllowCallThrough())) {
            SetupActivity.needSwitchToSetup = true;
            ((TabActivity) this.getParent()).getTabHost().setCurrentTabByTag("more");
        }
    }

    /**
     * Override method for showing dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {

            case 2015: {
                /* Setup empty */
                AlertDialog.Builder setupEmpty = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.setup_warning).setCancelable(false)
                        .setPositiveButton(R.string.common_go, new Dialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                SetupActivity.needSwitchToSetup = true;

                                ((TabActivity) AbstractDialPadActivity.this.getParent()).getTabHost().setCurrentTabByTag("more");
                            }
                        });

                dialog = setupEmpty.create();

                break;
            }

            case 6: {
                AlertDialog.Builder alertDpinDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.account_auth_fail_dpin)

                        .setCancelable(false)
                        .setPositiveButton(R.string.common_ok, new Dialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The authentication failure is recorded with its reason before
                                // the login screen replaces this activity.
                                AppUtil.AccountAuthenIncorrectLogout(AbstractDialPadActivity.this, dataStorage, "AUTH_FAIL_DEVICE_PIN");
                                forceLogOut();
                            }
                        });
                dialog = alertDpinDialog.create();

                break;
            }

            case 7: {
                AlertDialog.Builder alertPasswordDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.account_auth_fail_pwd)

                        .setCancelable(false)
                        .setPositiveButton(R.string.common_ok, new Dialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The password failure is recorded with its reason before the
                                // forced logout.
                                AppUtil.AccountAuthenIncorrectLogout(AbstractDialPadActivity.this, dataStorage, "AUTH_FAIL_PASSWORD");
                                forceLogOut();
                            }
                        });
                dialog = alertPasswordDialog.create();

                break;
            }
            case 8:
            {
                AlertDialog.Builder alertStatusDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_idd_status_call_not_allow)

                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Dialog dismiss
                                    }
                                })
                        .setCancelable(false);
                dialog = alertStatusDialog.create();
                break;
            }

            case 12:
            {
                AlertDialog.Builder alertStatusDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_idd_status_inactive)

                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Dialog dismiss
                                    }
                                })
                        .setCancelable(false);
                dialog = alertStatusDialog.create();
                break;
            }


            case 2001: {
                //Check Internet Connection
                AlertDialog.Builder alert3GFailDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.keypad_call_thru_no_connection)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_ok, null);
                dialog = alert3GFailDialog.create();

                break;
            }

            case 2003: {
                AlertDialog.Builder alert3GFailDialog2 = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.keypad_call_thru_fail)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_ok, null);

                dialog = alert3GFailDialog2.create();
                break;
            }

            case 2004: {
                AlertDialog.Builder alert3GFailDialog2 = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.keypad_call_thru_no_sim)
                        .setPositiveButton(R.string.common_ok, null);

                dialog = alert3GFailDialog2.create();
                break;
            }

            case 2011: {
                AlertDialog.Builder enterDefaultMobileDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.keypad_call_thru_enter_mobile_error)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                displayEnterMobilePopup(usingMobileNumber);
                            }
                        });
                dialog = enterDefaultMobileDialog.create();
                break;
            }

            case 2013: {
                AlertDialog.Builder setDefaultSuccessDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.keypad_call_thru_enter_mobile_set_success)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismiss
                            }
                        });
                dialog = setDefaultSuccessDialog.create();
                break;
            }

            case 2014: {
                AlertDialog.Builder setDefaultNotAllowDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.keypad_call_thru_enter_mobile_not_allow)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do Nothing, Alert Dialog disappear.
                            }
                        });
                dialog = setDefaultNotAllowDialog.create();
                break;
            }

            case 2012: {
                if (!Constants.release) Log.d("On-the-go", "callThruFailMessage: " + callThruFailMessage);

                String msg;
                // Activity caches dialogs from onCreateDialog, so this message is fixed when the
                // dialog is first built. Messages of five characters or fewer, counting
                // surrounding spaces before the trim, fall back to the default string.
                if (!callThruFailMessage.equals("") && callThruFailMessage.length() > 5) {
                    msg = callThruFailMessage.trim();
                } else {
                    msg = getString(R.string.keypad_call_thru_enter_mobile_set_fail);
                }
                AlertDialog.Builder alertSetDefaultFailDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(msg)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                displayEnterMobilePopup(usingMobileNumber);
                            }
                        });
                dialog = alertSetDefaultFailDialog.create();
                // The message is consumed once it has gone into the dialog, so a later call-thru
                // failure does not reuse it.
                callThruFailMessage = "";
                break;
            }

            case 2016: {
                AlertDialog.Builder verifyMobileNoIncorrectDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.keypad_call_back_number_invalid)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                /* Dialog will be dismissed automatically */
                            }
                        });
                dialog = verifyMobileNoIncorrectDialog.create();
                break;
            }

            case 2010: {

                AlertDialog.Builder callthruRoamingDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.keypad_call_thru_roaming_warning)
                        .setPositiveButton(R.string.common_continue,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        isCallThruMakeCall = true;
                                        // isUsingVOIP() is tested for null before unboxing, so a
                                        // null result takes the call-thru path. isCallThruMakeCall
                                        // is set on both paths, and useRoaming only on the
                                        // call-thru path.
                                        if (isUsingVOIP() != null && isUsingVOIP()) {
                                            handleInternetCall(false);
                                        } else {
                                            useRoaming = true;
                                            isCallThruMakeCall = true;
                                            new checkStatusTask().execute();
                                        }

                                    }

                                })

                        .setNegativeButton(R.string.common_cancel, null);

                dialog = callthruRoamingDialog.create();

                break;
            }

            case 2060: {
                AlertDialog.Builder alertStatusDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.keypad_call_thru_warn_idd0060)
                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        isCallThruMakeCall = true;

                                        // A null from isUsingVOIP() is checked before unboxing and
                                        // sends the call down the call-thru status check.
                                        if (isUsingVOIP() != null && isUsingVOIP()) {
                                            handleInternetCall(false);
                                        } else {
                                            isCallThruMakeCall = true;
                                            new checkStatusTask().execute();
                                        }
                                    }

                                })
                        .setNegativeButton(R.string.common_cancel, null);
                dialog = alertStatusDialog.create();

                break;
            }

            /*
            * For IDD Country Code Blocking
            */
            case 2008:
                AlertDialog.Builder alertIddCountrycodeBlockDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.idd_prefix_blocking_countrycode_message)
                        .setPositiveButton(R.string.common_ok, null);

                dialog = alertIddCountrycodeBlockDialog.create();
                break;

            /*
            * For Call Blocking
            */
            case 2007:
                AlertDialog.Builder alertCallBlockingDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.keypad_call_blocking_message)
                        .setPositiveButton(R.string.common_ok, null);

                dialog = alertCallBlockingDialog.create();

                break;

            case 2006:
                AlertDialog alertNotAllowNativeDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.keypad_call_thru_native_incall)
                        .setPositiveButton(R.string.common_ok, null)
                        .create();
                dialog = alertNotAllowNativeDialog;
                break;

            case 2029:
                // This id shows its alert through HttpStatusCodeHandler and leaves dialog null.
                if (!Constants.release) Log.d("On-the-go", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");


                HttpStatusCodeHandler httpStatusCodeHandler = new HttpStatusCodeHandler(this);
                httpStatusCodeHandler.showUnauthorizedAlert();
                break;

            case 7001:
                if (!Constants.release) Log.d("On-the-go", "It is a unlimited plan, cannot use VoIP.");

                AlertDialog alertDirectCallBan = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.cloud_buckey_not_allow_unlimited_plan_text)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(false)
                        .create();

                dialog = alertDirectCallBan;
                break;

            default:
                break;
        }

        return dialog;
    }

    /**
     * Opens LoginActivity and finishes this activity, so back does not return to the pad.
     */
    private void forceLogOut() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public static String callThruFailMessage = "";

    /**
     * Same message rule as dialog 2012, but a new dialog is built on every call, so the current
     * callThruFailMessage is always shown rather than a cached one.
     */
    private void showDialogCallThruSetFail() {
        String msg;
        if (!Constants.release) Log.d("On-the-go", "callThruFailMessage: " + callThruFailMessage);

        if (!callThruFailMessage.equals("") && callThruFailMessage.length() > 5) {
            msg = callThruFailMessage.trim();
        } else {
            msg = getString(R.string.keypad_call_thru_enter_mobile_set_fail);
        }
        AlertDialog.Builder alertSetDefaultFailDialog = new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle)
                .setMessage(msg).setPositiveButton(R.string.common_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                displayEnterMobilePopup(usingMobileNumber);
                            }
                        });

        alertSetDefaultFailDialog.create().show();
        callThruFailMessage = "";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!Constants.release) Log.d("On-the-go", "KEYCODE_BACK Pressed");

            if (IFMCInternetCallTabActivity.showAddCallDial) {
                // The flag is cleared first, so a second back press takes the normal exit path.
                IFMCInternetCallTabActivity.showAddCallDial = false;
                // The core is only queried once LinphoneService reports ready. A live or pending
                // call reopens the in-call screen.
                if (LinphoneService.isready() &&
                        (LinphoneService.instance().getLinphoneCore().inCall() || LinphoneService.instance().getLinphoneCore().getCallsNb() > 0)) {
                    // 显示 对话中 页面
                    MobileSipService.getInstance().openIncallScreen(this);
                    // Returning false leaves the back key unconsumed after the in-call screen is
                    // opened.
                    return false;
                }
                Intent intent = new Intent(this, IFMCInternetCallTabActivity.class);
                startActivity(intent);
                return true;
            }
            // Without the add-call flag, back returns to the menu and closes this activity.
            returnToLiteMenu();
            finish();
            return true;
        }

        // Keys other than back are not consumed here.
        return false;
    }
}
