/*
 * Shows a one-time alert, once NetWorkCheckingService.isShowAlertHK has been raised, asking
 * whether to switch call presence to the "everywhere" option. The activity only hosts the dialog
 * and always finishes itself. On a locked device it records the last registration location as
 * "Overseas" instead and leaves the flag set.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.List;

public class TransparentActivityAlertBackHK extends CustomActivity {
    /**
     * Public static so other screens can tell that the presence screen was opened from this alert;
     * set here only by the Yes button and never reset in this class.
     */
    public static boolean isDirectFromBackHKAlert = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Constants.release)
            Log.d("On-the-go", "TransparentActivityAlertBackHK - oncreate");

        if (!Constants.release)
            Log.d("On-the-go", "TransparentActivityAlertBackHK - isShowAlertHK = " + NetWorkCheckingService.isShowAlertHK);

        // With the flag down there is nothing to show, so the activity closes at once; the return
        // keeps the rest of onCreate from running after finish.
        if (!NetWorkCheckingService.isShowAlertHK) {
            finish();
            return;
        }

        // When locked, the flag is not cleared, so the alert can still appear on a later launch
        // after unlock.
        if (checkIfDeviceLocked()) {
            new DataManipulate(getBaseContext()).setLastRegLocation("Overseas");
            finish();
        } else {

            // Cleared before the dialog appears so another launch does not show a second alert;
            // Yes, No and cancel all finish the activity.
            NetWorkCheckingService.isShowAlertHK = false;

            new AlertDialog.Builder(TransparentActivityAlertBackHK.this)
                    .setMessage(R.string.arrive_hk_alert)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            isDirectFromBackHKAlert = true;
                            intentToSelectReachMeEverywhere();
                            dialog.dismiss();
                            finish();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    finish();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    finish();
                }
            }).show();
        }
    }


    /**
     * inKeyguardRestrictedInputMode is true while the keyguard is up, which is treated as locked.
     */
    private boolean checkIfDeviceLocked() {
        boolean isDeviceLocked = false;
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
        isDeviceLocked = keyguardManager.inKeyguardRestrictedInputMode();
        if (isDeviceLocked) {
            if (!Constants.release)
                Log.d("On-the-go", "AlertHK - Device is Locked");
        } else {
            if (!Constants.release)
                Log.d("On-the-go", "AlertHK - Device is NOT Locked");
        }
        return isDeviceLocked;
    }

    private void intentToSelectReachMeEverywhere() {
        Intent intent = new Intent(this, CallMgntPresenceMgntActivity.class);
        // The extra tells CallMgntPresenceMgntActivity which action to perform on opening.
        intent.putExtra("INTENT_ACTION_KEY", CallMgntPresenceMgntActivity.INTENT_ACTION_SELECT_EVERYWHERE);
        startActivity(intent);
    }

    /**
     * Walks the installed applications for the one whose package name matches this app's, ignoring
     * case, and starts its launcher intent if it has one.
     */
    private void startCommSaveApplication() {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        String myPackageId = getApplicationContext().getPackageName().toLowerCase();
        if (!Constants.release)
            Log.d("On-the-go", "My packageID: " + myPackageId);

        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.toLowerCase().equals(myPackageId)) {
                Intent launchIntent = pm.getLaunchIntentForPackage(packageInfo.packageName);
                if (launchIntent != null) {
                    if (!Constants.release)
                        Log.d("On-the-go", "AlertHK - startCommSaveApplication");
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(launchIntent);
                }
            }
        }
    }
}
