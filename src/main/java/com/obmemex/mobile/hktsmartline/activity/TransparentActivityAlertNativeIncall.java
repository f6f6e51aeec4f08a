package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.util.Constants;

/**
 * Transparent host for the alert that a mobile (native) call is ringing while a SmartLine call is
 * on. Started by NetWorkCheckingService and LiteVersionMenu; closing the alert finishes it.
 */
public class TransparentActivityAlertNativeIncall extends CustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Constants.release)
            Log.d("On-the-go", "TransparentActivityAlertNativeIncall - isNativeIncall = " + NetWorkCheckingService.isNativeIncall);

        // The native call may have ended during the service's delay: then there is nothing to tell.
        if (!NetWorkCheckingService.isNativeIncall) {
            finish();
            return;
        }

        new AlertDialog.Builder(TransparentActivityAlertNativeIncall.this)
                .setMessage(R.string.native_incall_alert)
                .setPositiveButton(R.string.common_ok, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
