package org.linphone;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.PushMessageUtilities;
import com.obmemex.mobile.notification.NotificationUtils;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

import java.util.HashMap;

/**
 * Owns the SIP engine while VoIP is on. MobileSipService.httpsLogin starts it and close() stops
 * it. It registers the stored SIP account, keeps the registration state, tells the screens by
 * broadcast, hands each call state to the call screen and opens that screen for a new call, posts
 * the incoming-call notification and writes each call to the call history.
 */
public class LinphoneService extends Service implements Core.Listener {

    /** Connection code of a VoIP call in CallHistory; Recents labels it "internet". */
    private static final int CONNECTION_VOIP = 1007;

    private static LinphoneService instance;

    /** Why the last login or registration failed: the MobileSipService.LOGIN_* code. */
    public static int errorCode;

    public final SipStatus lastUpdatedSipStatus = new SipStatus();
    private Core core;
    private final HashMap<Call, Long> callStartTimes = new HashMap<Call, Long>();

    public static class SipStatus {
        /** Name of the last RegistrationState reported: "Ok" is registered; null before any. */
        public String regState;
    }

    public static boolean isready() {
        return instance != null;
    }

    public static LinphoneService instance() {
        if (instance != null)
            return instance;
        throw new RuntimeException("LinphoneService not instantiated yet");
    }

    public static LinphoneService instanceOrNull() {
        return instance;
    }

    public static Core getLc() {
        return instance().getLinphoneCore();
    }

    public Core getLinphoneCore() {
        return core;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        core = new Core(this);
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        register();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        shutdown();
        super.onDestroy();
    }

    /** Registers the stored SIP account on the network the device has now. */
    public void register() {
        core.setNetworkReachable(AppUtil.getDataConnectionStatus(this) != AppUtil.DATA_CONNECTION_NONE);
        core.addProxyConfig(MobileSipService.getInstance().getSipAccount(this));
    }

    /**
     * Ends the calls and unregisters. The service stops counting as ready once the engine has
     * told the app of all that, so the call screen still finds the core for the last states.
     */
    public void shutdown() {
        core.terminateAllCalls();
        core.clearProxyConfig();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (instance == this)
                instance = null;
        });
    }

    @Override
    public void onRegistrationStateChanged(Core lc, ProxyConfig proxy, RegistrationState state, String message) {
        if (!Constants.release)
            Log.d("On-the-go", "LinphoneService registration: " + state + " " + message);
        lastUpdatedSipStatus.regState = state.toString();
        if (state == RegistrationState.Ok) {
            MobileSipService.loginStatus = MobileSipService.LOGIN_OK;
            MobileSipService.getInstance().loginRetryCount = 0;
            sendIntent(this, "registrationsuccess");
            // A call pushed to the office line is offered once SIP can pick it up.
            if (PushMessageUtilities.isNewIncoming) {
                MobileSipService.getInstance().openIncallScreen(this);
                NotificationUtils.Companion.makeNotification(NotificationUtils.TYPE_INCOMING_CALL,
                        getString(R.string.card_title_incoming_call), PushMessageUtilities.incomingCallNumber);
            }
        } else if (state == RegistrationState.Failed) {
            MobileSipService.loginStatus = errorCode = MobileSipService.LOGIN_REG_FAILED;
            MobileSipService.directFromSipRegFail = true;
            sendIntent(this, "registrationfail");
            MobileSipService.getInstance().setRetryAlarm(this);
        } else if (state == RegistrationState.Cleared) {
            sendIntent(this, "logindisconnected");
        }
    }

    @Override
    public void onCallStateChanged(Core lc, Call call, Call.State state, String message) {
        if (!Constants.release)
            Log.d("On-the-go", "LinphoneService call: " + call + " " + message);
        boolean incoming = call.getDir() == Call.Dir.Incoming;
        if (state == Call.State.OutgoingInit || state == Call.State.IncomingReceived) {
            callStartTimes.put(call, System.currentTimeMillis());
            MobileSipService.getInstance().openIncallScreen(this);
        }
        if (state == Call.State.IncomingReceived) {
            NotificationUtils.Companion.makeNotification(NotificationUtils.TYPE_INCOMING_CALL,
                    getString(R.string.card_title_incoming_call), displayNumber(call));
        } else if (incoming && (state == Call.State.Connected || state == Call.State.End)) {
            NotificationUtils.Companion.clearByType(NotificationUtils.TYPE_INCOMING_CALL);
        } else if (state == Call.State.Released) {
            saveCallHistory(call, incoming);
        }

        InCallScreen dialer = InCallScreen.getDialer();
        if (dialer != null) {
            dialer.callState(lc, call, state, message);
            dialer.onCallStateChanged(call, state, message);
        }
    }

    private String displayNumber(Call call) {
        MobileSipService sip = MobileSipService.getInstance();
        return sip.shouldRestoreMapPhoneNumber(sip.getPhoneNumber(call));
    }

    private void saveCallHistory(Call call, boolean incoming) {
        Long start = callStartTimes.remove(call);
        String number = displayNumber(call);
        CallHistoryUtil history = new CallHistoryUtil(this);
        history.open();
        history.createCallHistory(CONNECTION_VOIP, String.valueOf(call.getDuration()),
                String.valueOf(start != null ? start : System.currentTimeMillis()), incoming,
                incoming ? number : "", incoming ? "" : number);
        history.close();
    }

    /** Closes the offer of a pushed call (the incoming-call notification). */
    public void closeIncomingCallPage() {
        NotificationUtils.Companion.clearByType(NotificationUtils.TYPE_INCOMING_CALL);
    }

    /** One volume-key step on the engine's playback gain (dB). */
    public void adjustSoftwareVolume(int steps) {
        core.setPlaybackGainDb(core.getPlaybackGainDb() + steps);
    }

    /**
     * Posts a notification: id 1 is the keep-alive one saying that incoming VoIP calls are on
     * (NotificationUtils' running notification). titleRes 0 means the app name, a null text the
     * "incoming calls on" message.
     */
    public static void makeNotification(Context context, int id, int titleRes, String text) {
        String title = context.getString(titleRes != 0 ? titleRes : R.string.app_name);
        if (text == null)
            text = String.format(context.getString(R.string.ifmc_dialpad_incoming_call_success),
                    new DataManipulate(context).getSipNumber());
        NotificationUtils.Companion.makeNotification(id == 1 ? NotificationUtils.TYPE_RUNNING
                : NotificationUtils.TYPE_NORMAL, title, text);
    }

    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /** Sends com.obmemex.mobile.hktsmartline.intent.<action> to this app's receivers. */
    public static void sendIntent(Context context, String action) {
        Intent intent = new Intent("com.obmemex.mobile.hktsmartline.intent." + action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
