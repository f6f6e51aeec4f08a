package com.obmemex.mobile.hktsmartline.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.RetryAlarmReceiver;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;

import org.linphone.InCallScreen;
import org.linphone.LinphoneService;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.ProxyConfig;

/**
 * The app's VoIP front (a singleton, not an Android Service): logs the stored SIP account in by
 * starting LinphoneService, places calls, unregisters when asked or after the background
 * countdown, and retries a failed registration through RetryAlarmReceiver.
 */
public class MobileSipService {

    /** loginStatus / LinphoneService.errorCode values. */
    public static final int LOGIN_NONE = -1;
    public static final int LOGIN_OK = 0;
    public static final int LOGIN_REG_FAILED = 1;
    public static final int LOGIN_VOIP_NOT_ALLOWED = 2;

    private static final int MAX_LOGIN_RETRY = 3;
    private static final long LOGIN_RETRY_DELAY = 30 * 1000;

    private static MobileSipService instance;
    private static CountDownTimer unregSipCountDownTimer;

    public static int loginStatus = LOGIN_NONE;
    /** Set when the SIP registration failed; the dial pad clears it when it shows the line off. */
    public static boolean directFromSipRegFail = false;
    /** Registration retries by alarm since the last success. */
    public int loginRetryCount = 0;

    public static synchronized MobileSipService getInstance() {
        if (instance == null)
            instance = new MobileSipService();
        return instance;
    }

    /** Registered at the SBC. */
    public boolean isConnected() {
        return LinphoneService.isready() && "Ok".equals(LinphoneService.instance().lastUpdatedSipStatus.regState);
    }

    /**
     * Logs the stored SIP account in: starts LinphoneService, or registers again when it runs.
     * The result comes as the registrationsuccess / registrationfail broadcasts (LinphoneService);
     * the handler's thread tells loginfinished, or notallowunlimitedplan when VoIP is barred.
     */
    public void httpsLogin(Context context, Handler handler) {
        final Context app = context.getApplicationContext();
        if (!Constants.release)
            Log.d("On-the-go", "MobileSipService httpsLogin");
        if (CloudBucket.notAllowVoIP) {
            loginStatus = LinphoneService.errorCode = LOGIN_VOIP_NOT_ALLOWED;
            handler.post(() -> LinphoneService.sendIntent(app, "notallowunlimitedplan"));
            return;
        }
        if (LinphoneService.isready())
            LinphoneService.instance().register();
        else
            app.startService(new Intent(app, LinphoneService.class));
        handler.post(() -> LinphoneService.sendIntent(app, "loginfinished"));
    }

    public void reLogin(Context context) {
        httpsLogin(context, new Handler(Looper.getMainLooper()));
    }

    /** After a failed registration, RetryAlarmReceiver logs in again, up to MAX_LOGIN_RETRY times. */
    public void setRetryAlarm(Context context) {
        if (loginRetryCount >= MAX_LOGIN_RETRY)
            return;
        PendingIntent retry = PendingIntent.getBroadcast(context, 0, new Intent(context, RetryAlarmReceiver.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + LOGIN_RETRY_DELAY, retry);
    }

    /** Unregisters, ends any call and stops LinphoneService. */
    public void close(Context context) {
        cancelUnregSipCountDownTimer();
        if (!LinphoneService.isready())
            return;
        if (!Constants.release)
            Log.d("On-the-go", "MobileSipService close");
        LinphoneService.sendIntent(context, "logindisconnecting");
        LinphoneService.instance().shutdown();
        context.stopService(new Intent(context, LinphoneService.class));
    }

    /**
     * Places a VoIP call to "number" and returns whether it was started. A native call in
     * progress blocks it (nativeincall broadcast).
     */
    public boolean call(String number, Context context, boolean video) {
        if (!LinphoneService.isready())
            return false;
        if (NetWorkCheckingService.isNativeIncall) {
            LinphoneService.sendIntent(context, "nativeincall");
            return false;
        }
        CallParams params = LinphoneService.getLc().createCallParams(null);
        params.setVideoEnabled(video);
        Call call = LinphoneService.getLc().inviteWithParams(number, params);
        if (call == null)
            return false;
        // A placed call ends an add-call dial: the main tabs show their tab bar again after it.
        IFMCInternetCallTabActivity.showAddCallDial = false;
        return true;
    }

    public void openIncallScreen(Context context) {
        Intent intent = new Intent(context, InCallScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The far end's number: "sip:21234567@sbc" gives "21234567"; null for no call. */
    public String getPhoneNumber(Call call) {
        if (call == null)
            return null;
        String address = call.getRemoteAddressAsString();
        int at = address.indexOf('@');
        return address.substring(address.indexOf(':') + 1, at < 0 ? address.length() : at);
    }

    /**
     * The number as the user knows it: the dial pad sends international numbers as "0060" +
     * country code (CallNumberProcess.callNumberMapping), shown again with "+". A null number
     * stands for the current call's.
     */
    public String shouldRestoreMapPhoneNumber(String number) {
        if (number == null && LinphoneService.isready())
            number = getPhoneNumber(LinphoneService.getLc().getCurrentCall());
        if (number != null && number.startsWith("0060"))
            return "+" + number.substring(4);
        return number;
    }

    /** The volume keys step the engine's gain where the device's call volume is fixed. */
    public boolean useSoftvolume(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isVolumeFixed();
    }

    /** Set by DialPadActivity.turnAutoStartOn. */
    public boolean isAutoStart(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getBoolean("PREF_AUTOSTART", false);
    }

    /**
     * The SIP account stored at login: number, authentication user, password, the SBC's domain
     * and port.
     */
    public ProxyConfig getSipAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
        int port;
        try {
            port = Integer.parseInt(sp.getString("sipPort", "5060"));
        } catch (NumberFormatException e) {
            port = 5060;
        }
        return new ProxyConfig(new DataManipulate(context).getSipNumber(), sp.getString("sipAuthUser", ""),
                sp.getString("sipPwd", ""), sp.getString("sbcDomain", ""), port);
    }

    /**
     * Unregisters once the app has stayed in the background for millisInFuture, unless a call
     * is up by then. Started when the dial pad pauses, cancelled when it resumes.
     */
    public static void startUnregSipCountDownTimer(final Context context, long millisInFuture, long countDownInterval) {
        cancelUnregSipCountDownTimer();
        final Context app = context.getApplicationContext();
        unregSipCountDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                unregSipCountDownTimer = null;
                if (LinphoneService.isready() && LinphoneService.getLc().getCallsNb() > 0)
                    return;
                getInstance().close(app);
            }
        };
        unregSipCountDownTimer.start();
    }

    public static void cancelUnregSipCountDownTimer() {
        if (unregSipCountDownTimer != null) {
            unregSipCountDownTimer.cancel();
            unregSipCountDownTimer = null;
        }
    }
}
