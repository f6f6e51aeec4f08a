package com.obmemex.mobile.hktsmartline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import java.util.ArrayList;
import org.linphone.LinphoneService;

public class AbstractDialPadActivity extends CustomActivity implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {

    protected DataManipulate dataStorage = null;
    /**
     * Static, so it holds across instances. True while a turn-on attempt is in progress.
     */
    public static boolean isTurnOnContinue;

    private static DialPadActivity instance;
    /**
     * Static, so it is shared by every instance. Progress-dialog handling checks it before
     * touching the dialog.
     */
    private static boolean isActivityShowing;
    SharedPreferences.Editor editor;
    private ProgressDialog mProgressDialog;

    public boolean isHasPermissions(String... permissions) {
        // Below API 23 permissions are granted at install time, so every check succeeds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String permission : permissions) {
            if (!isHasPermission(permission))
                return false;
        }
        return true;
    }

    private boolean isHasPermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return ActivityCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissions(Object obj, int requestCode, String... permissions) {
        ArrayList<String> permissionList = new ArrayList<String>();
        // Only permissions not yet granted are requested. If all are already granted, no request
        // is made and no callback follows.
        for (String permission : permissions)
            if ( !isHasPermissions( permission ) ) {
                permissionList.add( permission );
            }
        if (permissionList.size() > 0) {
            if (obj instanceof Activity) {
                Activity activity = (Activity) obj;
                // When this activity is hosted inside a TabActivity, the request goes through the
                // parent, so the result arrives in the parent's onRequestPermissionsResult rather
                // than here.
                ActivityCompat.requestPermissions(activity.getParent() == null ||
                        !(activity.getParent() instanceof TabActivity) ?
                        activity : activity.getParent(), permissionList.toArray(new String[0]), requestCode);
            } else if (obj instanceof Fragment) {
                Fragment f = (Fragment) obj;
                // A nested fragment asks through its parent fragment, so the parent receives the
                // permission callback.
                Fragment fragment = f.getParentFragment() != null ? f.getParentFragment() : f;
                fragment.requestPermissions(permissionList.toArray(new String[0]), requestCode);
            } else {
                // Thrown only when something still needs requesting; a wrong object type with
                // every permission granted passes silently.
                throw new RuntimeException("the object must be Activity or Fragment");
            }
        }
    }


    /**
     * Runs once SIP registration succeeds. It clears isTurnOnContinue, records incoming calls as
     * "YES", turns auto start on and starts the pre-call indicator.
     */
    public void metaSwitchTurnIncomingBtnOnAfterLoginTask() {

        isTurnOnContinue = false;
        if (!Constants.release) Log.d("On-the-go", "Second Async Task Success");
        // The notification is posted only when loginStatus is 0.
        if (MobileSipService.loginStatus == 0) {
            LinphoneService.makeNotification(this, 1, 0, null);
        }
        try {
            // Any failure while showing the dialog is swallowed so the remaining steps still run.
            showIncomingCallSuccessAlertDialog();
        } catch (Exception e) {
        }

        displayInternetCallKeypad();
        dataStorage.setIncomingInternetCallStatus("YES");
        DialPadActivity.turnAutoStartOn(this, true);


        startShowPreCallIndicator();

        // The reference is nulled so the next turnIncomingConnectionOnTask builds a fresh dialog.
        if (isActivityShowing) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }


    }

    /**
     * The progress dialog is closed first so the success alert is not left behind it.
     */
    public void showIncomingCallSuccessAlertDialog() {
        if (isActivityShowing) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
        // The SIP number is formatted into the success message.
        builder.setMessage(String.format(getString(R.string.ifmc_dialpad_incoming_call_success), dataStorage.getSipNumber()));
        builder.setPositiveButton("OK", null);
        builder.setCancelable(false);
        builder.show();

    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves every key event to the view's default handling.
        return false;
    }




    /**
     * Refetches the user profile behind the call-through dialog. The outcome is only logged.
     */
    class updateHostTabAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // show processing dialog
            showCallThroughDialog();
        }

        @Override
        protected String doInBackground(String... params) {

            String hostTab = params[0];

            UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(AbstractDialPadActivity.this, dataStorage.getPID(), dataStorage.getUID(), dataStorage.getPwd(), dataStorage.getDevicePin());

            if (userProfile != null && "0".equals(userProfile.getResultCode())) {
                return "SET_PROFILE_SUCCESS";
            } else {
                return "SET_PROFILE_FAIL";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // dismiss processing dialog
            dismissCallThroughDialog();

            if (result.equals("SET_PROFILE_FAIL")) {
                if (!Constants.release) Log.d("On-the-go", "updateHostTabAsyncTask - SET_PROFILE_FAIL");
            } else if (result.equals("SET_PROFILE_SUCCESS")) {
                if (!Constants.release) Log.d("On-the-go", "updateHostTabAsyncTask - SET_PROFILE_SUCCESS");
            }
        }
    }

    /**
     * Sends the business category to the platform and stores it locally only if that call
     * succeeds.
     */
    class updateBizCategoryAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // show processing dialog
            showCallThroughDialog();
        }

        @Override
        protected String doInBackground(String... params) {

            String bizCategory = params[0];

            if (CallMgntPresenceMgntActivity.callAPISetCSBizCategory(bizCategory, dataStorage)) {
                dataStorage.setBizCategory(bizCategory);
                return "SET_BIZ_CAT_SUCCESS";
            } else {
                return "SET_BIZ_CAT_FAIL";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // dismiss processing dialog
            dismissCallThroughDialog();

            if (result.equals("SET_BIZ_CAT_FAIL")) {
                if (!Constants.release) Log.d("On-the-go", "updateBizCategoryAsyncTask - SET_BIZ_CAT_FAIL");
            } else if (result.equals("SET_BIZ_CAT_SUCCESS")) {
                if (!Constants.release) Log.d("On-the-go", "updateBizCategoryAsyncTask - SET_BIZ_CAT_SUCCESS");
            }
        }
    }

    /**
     * Runs before SIP registration. It refreshes the profile and SIP credentials, then either
     * starts login or shows the matching account alert.
     */
    public class turnIncomingConnectionOnTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!Constants.release) Log.d("On-the-go", "isActivityShowing && (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing())): " + (isActivityShowing && (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing()))));
            if (!Constants.release) Log.d("On-the-go", "isActivityShowing: " + isActivityShowing);
            if (!Constants.release) Log.d("On-the-go", "mProgressDialog != null : " + (mProgressDialog != null));
            if (mProgressDialog != null)
                Log.d("On-the-go", "mProgressDialog.isShowing() : " + (mProgressDialog.isShowing()));


            if (isActivityShowing) {
                // A new dialog is created only when none is showing, so repeated runs don't stack
                // spinners. Nothing is shown while the activity is hidden.
                if (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing())) {
                    mProgressDialog = new ProgressDialog(AbstractDialPadActivity.this, R.style.SmartlineProgressDialogStyle);
                    mProgressDialog.setProgressStyle(3);
                    mProgressDialog.setMessage(getString(R.string.dialpad_keypad_loading));
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                }
            }


            // Set before the background work starts. onPostExecute clears it on failure paths and
            // keeps it set when SIP login proceeds.
            isTurnOnContinue = true;

            if (!Constants.release) Log.d("On-the-go", "First Async Task Start");

        }

        // Result codes: 0 ok, 1 suspended, 3 terminated, 5 profile failure, 6 device PIN error,
        // 7 matched DN error, 2001 server unreachable, 2062 VoIP over mobile data not allowed
        @Override
        protected Integer doInBackground(Void... params) {


            // This local copy shadows the dataStorage field for the rest of doInBackground.
            DataManipulate dataStorage = new DataManipulate(getApplicationContext());

            UserProfile userProfile = null;
            try {
                userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(AbstractDialPadActivity.this, dataStorage.getPID(), dataStorage.getUID(), dataStorage.getPwd(), dataStorage.getDevicePin());
            } catch (Exception e) {
            }
            // A failed server connection returns 2001 before any other outcome is considered.
            if(userProfile != null && userProfile.isConnectServerFailedFlag()){
                return 2001;
            }


            // This check runs after the profile fetch but before the platform branch, so 2062 wins
            // over every profile result except 2001. It reads the field-level dataStorage, not the
            // local one created above.
            if (AppUtil.getDataConnectionStatus(AbstractDialPadActivity.this) == 2 && AbstractDialPadActivity.this.dataStorage.getAllow3GVoip().equals("FALSE")) {
                return 2062;
            }

            if (dataStorage.getPlatform().equals("metaswitch")) {
                // If the fetch threw or returned null, this branch skips all checks and reports 0,
                // so SIP login still starts.
                if (userProfile != null) {
                    if ("0".equals(userProfile.getResultCode())) {

                        if (!Constants.release) Log.d("On-the-go", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.getResultCode() + " - " + userProfile.getMessage());


                        if (!Constants.release) Log.d("On-the-go", "auto retrieve profile success");


                        SharedPreferences sharedPreferences = getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("status", userProfile.getStatus());
                        editor.putString("iddstatus", userProfile.getIddStatus());
                        editor.putString("sipNumber", userProfile.getMsUserName());
                        // On metaswitch the SIP number and the auth user are both the profile's
                        // MsUserName.
                        editor.putString("sipAuthUser", userProfile.getMsUserName());
                        editor.putString("sbcDomain", userProfile.getSbcDomain());
                        editor.putString("sipPwd", userProfile.getSipPwd());
                        // commit() writes synchronously; the status read back below comes from the
                        // values just stored.
                        editor.commit();
                        //Add account status

                        String accStatus = sharedPreferences.getString("status", "active");
                        String iddStatus = sharedPreferences.getString("iddstatus","active");

                        // Status matching ignores case. Terminated maps to 3; suspended,
                        // suspended-tos and tos map to 1; any other status leads to 0.
                        if (accStatus.equalsIgnoreCase("terminated")) {
                            return 3;
                        } else if (accStatus.equalsIgnoreCase("suspended") || accStatus.equalsIgnoreCase("suspended-tos") || accStatus.equalsIgnoreCase("tos")) {
                            return 1;
                        }


                    } else if ("1008".equals(userProfile.getResultCode()) && "Matched DN".contains(userProfile.getMessage())) {
                        // The message must be a substring of "Matched DN", not contain it, for
                        // code 7.
                        return 7;
                    } else if ("1016".equals(userProfile.getResultCode()) && "devicePIN".contains(userProfile.getMessage())) {
                        // Same rule as above: the message must be a substring of "devicePIN" for
                        // code 6.
                        return 6;
                    } else {
                        if (!Constants.release) Log.d("On-the-go", "auto retrieve profile fail");
                        return 5;
                    }
                }

                return 0;
            } // get SIP Auth ID, Password and SBC from HKTMS
            else {

                ModifySipCredentials modifySipCredentials = null;

                DataManipulate dataMa = new DataManipulate(AbstractDialPadActivity.this);

                // Credentials are renewed only when the softphone flag is "TRUE".
                if (dataMa.getSoftphone().equals("TRUE")) {
                    modifySipCredentials = PlatformAPI.renewSipPassword(AbstractDialPadActivity.this, dataStorage.getPID(), dataStorage.getUID(), dataStorage.getPwd(), dataStorage.getDevicePin());
                }


                if (!Constants.release) Log.d("On-the-go", "ModifySipCredentials result code = " + modifySipCredentials.getResultCode());
                if (!Constants.release) Log.d("On-the-go", "renewSipPwd - getSipAuthUsr " + modifySipCredentials.getSipAuthUsr());
                if (!Constants.release) Log.d("On-the-go", "renewSipPwd - getSipPhoneNum " + modifySipCredentials.getSipPhoneNum());

                if (!Constants.release) Log.d("On-the-go", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.getResultCode() + " - " + userProfile.getMessage());
                if (userProfile != null) {
                    // Success needs both result codes to be "0" and a non-empty renewed password.
                    // Otherwise the profile result code alone decides between 7, 6 and 5.
                    if ("0".equals(userProfile.getResultCode()) && modifySipCredentials != null && "0".equals(modifySipCredentials.getResultCode()) && modifySipCredentials.getSipPwd() != null && !modifySipCredentials.getSipPwd().equals("")) {

                        if (!Constants.release) Log.d("On-the-go", "auto retrieve profile success");
                        SharedPreferences sharedPreferences = getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("status", userProfile.getStatus());
                        editor.putString("iddstatus", userProfile.getIddStatus());
                        editor.putString("sipNumber", modifySipCredentials.getSipPhoneNum());
                        editor.putString("sipAuthUser", modifySipCredentials.getSipAuthUsr());
                        editor.putString("sbcDomain", modifySipCredentials.getSbcDomain());
                        editor.putString("sipPwd", modifySipCredentials.getSipPwd());
                        // apply() updates the in-memory map at once, so the read below already
                        // sees the new status.
                        editor.apply();
                        //Add account status

                        String accStatus = sharedPreferences.getString("status", "active");
                        String iddStatus = sharedPreferences.getString("iddstatus","active");

                        if (accStatus.equalsIgnoreCase("terminated")) {
                            return 3;
                        } else if (accStatus.equalsIgnoreCase("suspended") || accStatus.equalsIgnoreCase("suspended-tos") || accStatus.equalsIgnoreCase("tos")) {
                            return 1;
                        }

                    } else if ("1008".equals(userProfile.getResultCode()) && "Matched DN".contains(userProfile.getMessage())) {
                        return 7;
                    } else if ("1016".equals(userProfile.getResultCode()) && "devicePIN".contains(userProfile.getMessage())) {
                        return 6;
                    } else {
                        if (!Constants.release) Log.d("On-the-go", "auto retrieve profile fail");
                        return 5;
                    }
                }

                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer userProfile) {


            if (!Constants.release) Log.d("On-the-go", "userProfile.getResultCode2 = " + userProfile);

            // Result 0 starts SIP login through MobileSipService with a main-looper handler;
            // success is handled later by metaSwitchTurnIncomingBtnOnAfterLoginTask.
            if (userProfile != null && userProfile.equals(0)) {
                if (!Constants.release) Log.d("On-the-go", "First Async Task Success, Start Sip Reg");
                isTurnOnContinue = true;
                DialPadActivity.turnAutoStartOn(AbstractDialPadActivity.this, true);
                MobileSipService.getInstance().httpsLogin(AbstractDialPadActivity.this, new Handler(Looper.getMainLooper()));

            } else if (userProfile != null && userProfile.equals(7)) {

                // The result code doubles as the dialog id.
                showDialog(7);

            } else if (userProfile != null && userProfile.equals(6)) {

                showDialog(6);

            } else {

                final AlertDialog.Builder builder = new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle);

                // Code 5, and a null result, skip the alert and go straight to reconnectSIP.
                if (userProfile != null && !userProfile.equals(5)) {
                    if (userProfile.equals(3)) {
                        builder.setMessage(R.string.account_terminated);
                    } else if (userProfile.equals(2)) {
                        builder.setMessage(R.string.account_tos);
                    } else if (userProfile.equals(4)) {
                        builder.setMessage(R.string.account_iddstatus_not_active);
                    } else if (userProfile.equals(1)) {
                        builder.setMessage(R.string.account_suspended);
                    } else if(userProfile.intValue() == 2001) {
                        builder.setMessage(R.string.common_fail_connect_to_server_msg);
                    } else if (userProfile != null && userProfile.equals(2062)) {
                        if (!Constants.release) Log.d("On-the-go", "getAllow3GVoip is false, so cannot make call with 3g connection");
                        DialPadActivity.turnAutoStartOn(AbstractDialPadActivity.this, true);

                        if (MobileSipService.getInstance().isConnected()) {
                            MobileSipService.getInstance().close(AbstractDialPadActivity.this);
                        }

                        builder.setMessage(R.string.not_allow_3g_voip);
                    }

                    // Every alert code except 4 aborts the turn-on: clears the flag, closes the
                    // spinner, turns auto start off and shows "connecting" in red.
                    if (!userProfile.equals(4)) {
                        isTurnOnContinue = false;

                        if (isActivityShowing) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                        }


                        DialPadActivity.turnAutoStartOn(AbstractDialPadActivity.this, false);

                        stopShowPreCallIndicator();
                        setIncomingCallStatusText1(getString(R.string.keypad_headerbar_status_text_connecting), Color.RED);
                    }


                    // For code 4, pressing OK continues with SIP login, the same steps as result
                    // 0.
                    if (userProfile.equals(4)) {
                        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (!Constants.release) Log.d("On-the-go", "First Async Task Success, Start Sip Reg");
                                isTurnOnContinue = true;
                                DialPadActivity.turnAutoStartOn(AbstractDialPadActivity.this, true);
                                MobileSipService.getInstance().httpsLogin(AbstractDialPadActivity.this, new Handler(Looper.getMainLooper()));
                            }
                        });
                    } else if (userProfile.equals(3)) {
                        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // After termination the user is marked logged out and the
                                // background services are stopped. The login screen then opens
                                // with the stored login ID, and this activity finishes.
                                dataStorage.setIsLogin("NO");

                                if (!Constants.release) Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
                                if (isNetWorkCheckingServiceRunning()) {
                                    stopService(new Intent(AbstractDialPadActivity.this, NetWorkCheckingService.class));
                                }

                                if (isCommSaveServiceRunning()) {
                                    stopService(new Intent(AbstractDialPadActivity.this, SmartLineService.class));
                                }

                                final Intent loginIntent = new Intent(AbstractDialPadActivity.this, LoginActivity.class);
                                loginIntent.putExtra("LOGIN_ID", dataStorage.getLoginID());
                                startActivity(loginIntent);
                                setResult(Activity.RESULT_OK, loginIntent);
                                finish();
                            }
                        });
                    } else {
                        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                returnToLiteMenu();
                            }
                        });
                    }
                    builder.setCancelable(false);
                    builder.show();

                } else {
                    if (userProfile.intValue() == 2001) {
                        builder.setMessage(R.string.common_fail_connect_to_server_msg);
                    }
                    reconnectSIP();
                    isTurnOnContinue = false;

                    DialPadActivity.turnAutoStartOn(AbstractDialPadActivity.this, false);

                    stopShowPreCallIndicator();
                    setIncomingCallStatusText1(getString(R.string.keypad_headerbar_status_text_connecting), Color.RED);
                }
            }

            // Called last so every branch above has run first.
            super.onPostExecute(userProfile);
        }


    }

    public void setIncomingCallStatusText1(String text, int color){}


    private void returnToLiteMenu() {
    }



}
