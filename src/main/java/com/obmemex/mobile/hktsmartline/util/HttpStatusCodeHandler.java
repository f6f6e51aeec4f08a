package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.content.Intent;

import com.obmemex.mobile.hktsmartline.CustomDialog.IosDialog;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

/**
 * Answers to HTTP status codes of the XSP (BroadWorks) server that every screen handles alike.
 */
public class HttpStatusCodeHandler {

    private final Context context;

    public HttpStatusCodeHandler(Context context) {
        this.context = context;
    }

    /**
     * XSP answered 401: the stored XSP login no longer fits the account. The alert says so, and its
     * OK logs out (as for a wrong password) and opens the login screen in place of the app's
     * screens.
     */
    public void showUnauthorizedAlert() {
        new IosDialog(context, IosDialog.MESSAGE_DIALOG, context.getString(R.string.account_auth_fail_pwd), "MESSAGE_DIALOG_WARNING_ICON")
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common_ok), view -> {
                    DataManipulate dm = new DataManipulate(context);
                    AppUtil.AccountAuthenIncorrectLogout(context, dm, "AUTH_FAIL_PASSWORD");
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("LOGIN_ID", dm.getLoginID());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                })
                .middlePopUpBuilder(() -> {
                }, "")
                .show();
    }
}
