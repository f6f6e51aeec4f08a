package com.obmemex.mobile.hktsmartline.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Checks the account's status with the platform once an hour while the user is logged in, and
 * leaves what the screens must tell the user in alertStatusPrompt: 0 nothing, 1 suspended,
 * 2 terms of service, 3 IDD not active, 4 terminated. The screens set it back to 0 on OK.
 */
public class SmartLineService extends Service {
    private static final long CHECK_PERIOD = 60 * 60 * 1000;

    public static int alertStatusPrompt = 0;
    public static Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timer == null) {
            // The first check is due one period after the last login, which checked the account.
            long lastLogin = getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE).getLong("lastLoginTime", 0);
            long delay = Math.max(0, lastLogin + CHECK_PERIOD - System.currentTimeMillis());
            timer = new Timer("SmartLineService");
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkAccountStatus();
                }
            }, delay, CHECK_PERIOD);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /** Runs on the timer's thread. */
    void checkAccountStatus() {
        DataManipulate dm = new DataManipulate(this);
        if (!dm.getIsLogin().equals("YES"))
            return;
        UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(this,
                dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
        if (!"0".equals(userProfile.getResultCode()))
            return;
        String status = String.valueOf(userProfile.getStatus());
        String iddStatus = String.valueOf(userProfile.getIddStatus());
        if (!Constants.release)
            Log.d("On-the-go", "SmartLineService status: " + status + ", iddStatus: " + iddStatus);
        if (status.equalsIgnoreCase("terminated"))
            alertStatusPrompt = 4;
        else if (status.equalsIgnoreCase("suspended"))
            alertStatusPrompt = 1;
        else if (status.equalsIgnoreCase("suspended-tos") || status.equalsIgnoreCase("tos"))
            alertStatusPrompt = 2;
        else if (iddStatus.toLowerCase().contains("inactive"))
            alertStatusPrompt = 3;
    }

    public static void updateLastLoginTime(Context context) {
        context.getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE).edit()
                .putLong("lastLoginTime", System.currentTimeMillis()).apply();
    }

    /** "Samsung SM-F916B": maker and model, at least 6 characters (EfaxActivity takes 6). */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String name = model.toLowerCase().startsWith(manufacturer.toLowerCase()) ? model : manufacturer + " " + model;
        if (name.length() > 0)
            name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        return String.format("%-6s", name);
    }
}
