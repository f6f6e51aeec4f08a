/*
 * Gets a MetaSwitch session id through PlatformAPI with the user name and password held by
 * DataManipulate, and asks the user for a new MetaSwitch password when that fails. The dialog path
 * stores the new password encrypted in shared preferences and retries through a new instance of
 * this class. While the retry runs it shows a progress dialog, then an alert with the result.
 * checkSessionId and checkSessionIdExpired are light checks on a stored id and on response text.
 * Every dialog method needs a Context that can host a window, such as an Activity.
 */
package com.obmemex.mobile.hktsmartline.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.CryptoServices;

public class MetaSwitchSessionId {
    /**
     * Shared by showProgressDialog and dismissProgressDialog; null when no progress dialog is
     * held.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Fire-and-forget form: a success is only logged, whatever its status code, and any failure
     * opens the change-password dialog.
     */
    public void getMetaSwitchSessionId(Context context) {
        final DataManipulate dataManipulate = new DataManipulate(context);

        String msUserName = dataManipulate.getMetaSwitchUserName();
        String msUserPw = dataManipulate.getMetaSwitchUserPw();
        PlatformAPI.metaSwitchGetSessionId(context, msUserName, msUserPw, new ApiResultCallback() {
            @Override
            public void onSuccessResult(int statusCode, String responseBody) {
                if (!Constants.release) {
                    Log.d("On-the-go", "metaSwitchGetSessionId success");
                }
            }

            @Override
            public void onFailResult(int statusCode, String message) {
                if (!Constants.release) {
                    Log.d("On-the-go", "metaSwitchGetSessionId fail,msg: " + message);
                }

                showChangeMetaPwDialog(context);
            }
        });
    }

    /**
     * Unlike the other overload, this one forwards a success with a status other than 200 as a
     * failure, with the body as the message; a 204, for example, becomes onFailResult(204, body).
     */
    public void getMetaSwitchSessionId(Context context, final ApiResultCallback apiResultCallback) {
        final DataManipulate dataManipulate = new DataManipulate(context);
        String msUserName = dataManipulate.getMetaSwitchUserName();
        String msUserPw = dataManipulate.getMetaSwitchUserPw();

        if (!Constants.release) {
            Log.d("On-the-go", "msUserName: " + msUserName);
        }

        PlatformAPI.metaSwitchGetSessionId(context, msUserName, msUserPw, new ApiResultCallback() {
            @Override
            public void onSuccessResult(int statusCode, String responseBody) {
                if (!Constants.release) {
                    Log.d("On-the-go", "metaSwitchGetSessionId success");
                }

                if (statusCode == 200) {
                    apiResultCallback.onSuccessResult(statusCode, responseBody);
                } else {
                    apiResultCallback.onFailResult(statusCode, responseBody);
                }
            }

            @Override
            public void onFailResult(int statusCode, String message) {
                if (!Constants.release) {
                    Log.d("On-the-go", "metaSwitchGetSessionId fail,msg: " + message);
                }

                // A failure always opens the change-password dialog, so a retry started from that
                // dialog that fails again prompts the user a second time as well as reporting the
                // failure.
                showChangeMetaPwDialog(context);

                apiResultCallback.onFailResult(statusCode, message);
            }
        });
    }

    /**
     * Returns false when the id under Constants.sessionid is missing or empty, and true otherwise;
     * the id is not checked with the server.
     */
    public Boolean checkSessionId(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sp = context.getSharedPreferences("com.obmemex.mobile.hktsmartline", 0);
        String sessionId = sp.getString(Constants.sessionid, "");

        if (sessionId.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Refetches only when contextStr contains "sessionExpired", using the overload that reports
     * nothing back; contextStr must not be null.
     */
    public void checkSessionIdExpired(Context context, String contextStr) {
        if (contextStr.contains("sessionExpired")) {
            getMetaSwitchSessionId(context);
        }
    }

    /**
     * Neither the back key nor a tap outside closes this dialog; only OK or Cancel do, and Cancel
     * stores nothing.
     */
    public void showChangeMetaPwDialog(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.SmartlineAlertDialogStyle);
        alertDialogBuilder.setTitle(context.getString(R.string.metaswitch_change_meta_pw));
        alertDialogBuilder.setMessage(context.getString(R.string.metaswitch_change_meta_pw_prompt));
        alertDialogBuilder.setCancelable(false);
        AlertDialog.Builder builder = alertDialogBuilder;
        // Both input fields are built from the builder's themed context, so they take on the
        // dialog style.
        Context mContext = builder.getContext();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding is in pixels, not dp.
        layout.setPadding(30, 0, 30, 0);

        final EditText pwInput = new EditText(mContext);
        Context mContext2 = builder.getContext();

        final EditText rePwinput = new EditText(mContext2);
        layout.addView(pwInput);
        pwInput.setSingleLine();
        pwInput.setHint("MetaSwitch password");
        pwInput.setHintTextColor(context.getResources().getColor(R.color.color_gray));
        // The password variation masks the typed characters.
        pwInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwInput.setSelection(pwInput.getText().length());
        layout.addView(rePwinput);
        rePwinput.setSingleLine();
        rePwinput.setHint("re-enter MetaSwitch password");
        rePwinput.setHintTextColor(context.getResources().getColor(R.color.color_gray));
        rePwinput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        rePwinput.setSelection(rePwinput.getText().length());

        builder.setView(layout);

        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newPw1 = pwInput.getText().toString();
                String newPw2 = rePwinput.getText().toString();

                // Two empty fields count as a match and are saved and tried like any other
                // password.
                if (newPw1.equals(newPw2)) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(pwInput.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(rePwinput.getWindowToken(), 0);

                    // Only the CryptoServices output is stored, under "localMsUserPw"; the plain
                    // password is not saved.
                    String encryptedMsUserPw = CryptoServices.aesEncryptedByMasterKey(newPw1);
                    SharedPreferences sp = context.getSharedPreferences("com.obmemex.mobile.hktsmartline", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("localMsUserPw", encryptedMsUserPw);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background.
                    editor.apply();

                    // The progress dialog belongs to this instance while the retry runs on a new
                    // one, so the callbacks below dismiss this instance's dialog.
                    showProgressDialog(context);
                    new MetaSwitchSessionId().getMetaSwitchSessionId(context, new ApiResultCallback() {
                        @Override
                        public void onSuccessResult(int statusCode, String responseBody) {
                            dismissProgressDialog();
                            showLocalMetaPwAlertDialog(context, context.getString(R.string.change_password_success2));
                        }

                        @Override
                        public void onFailResult(int statusCode, String message) {
                            dismissProgressDialog();
                            showLocalMetaPwAlertDialog(context, context.getString(R.string.change_password_failed));
                        }
                    });
                } else {
                    // On a mismatch nothing is saved and no request is sent; the prompt has
                    // already closed, so only this alert remains.
                    showLocalMetaPwAlertDialog(context, context.getString(R.string.change_password_newpwd_or_newpwd_re_enter_not_match));
                }
            }
        });

        // A null listener only closes the dialog.
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.show();
    }

    /**
     * Plain message alert; its OK listener adds nothing to the dialog's own close.
     */
    private void showLocalMetaPwAlertDialog(Context context, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.SmartlineAlertDialogStyle);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.show();
    }

    private void showProgressDialog(Context context) {
        // Creates a dialog only when none is held or the held one is not showing, so a second call
        // while one is visible does nothing.
        if (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing())) {
            mProgressDialog = new ProgressDialog(context, R.style.SmartlineProgressDialogStyle);
            mProgressDialog.setTitle(context.getString(R.string.setting_meta_change_password));
            mProgressDialog.setMessage(context.getString(R.string.setting_meta_change_password_load_updating));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // Clears the field after dismissing, so the next showProgressDialog builds a new dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
