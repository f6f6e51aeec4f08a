/*
 * On any broadcast it receives, starts NetWorkCheckingService and SmartLineService, but only when
 * the stored login flag is exactly "YES"; otherwise it does nothing.
 */
package com.obmemex.mobile.hktsmartline.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DataManipulate dataStorage = new DataManipulate(context);
        // equals is called on this value, so getIsLogin must not return null here.
        String isLogin = dataStorage.getIsLogin();
        if (!Constants.release)
            Log.d("On-the-go", "BOOT_RECEIVER -- IS_LOGIN = " + isLogin);
        // check user is login
        if (isLogin.equals("YES")) {
            // start service if is login
            Intent intent1 = new Intent(context, NetWorkCheckingService.class);
            // Both services are started with plain explicit Intents carrying no extras.
            context.startService(intent1);
            context.startService(new Intent(context, SmartLineService.class));

        }
    }


}
