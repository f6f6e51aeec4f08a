/*
 * Reacts to Android network changes by keeping the app's Linphone SIP session usable, and
 * re-checks the account with the server before turning SIP login back on. When a network appears
 * or is lost, it either nudges an existing Linphone core to re-register or starts an HTTPS login
 * through MobileSipService. reconnectSIP and doSipReg start one of two AsyncTasks, which fetch the
 * user profile, store SIP credentials and account status in shared preferences, and return an int
 * code. Each task's onPostExecute turns that code into UI and service actions: enable auto-start
 * and log in, show an alert, or log out to LoginActivity. Static flags on other classes are shared
 * state read and reset here.
 */
package org.linphone;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.OneCommSimultaneousActivity;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.Core;

/**
 * Registered with ConnectivityManager so the system calls onAvailable and onLost on network
 * changes; the public methods are also called directly by other classes to trigger registration.
 */
public class NetworkCallBack extends ConnectivityManager.NetworkCallback {

    /**
     * Used by every callback, task, timer and dialog below, so it must stay valid for the whole
     * time this callback is registered.
     */
    private Context context;
    /**
     * Set to true in onAvailable and read by the delayed check in disconnectTimer to decide
     * whether the connection came back within the delay.
     */
    private boolean isAvailable;
    /**
     * Holds the last network passed to onAvailable as text; onLost only logs it.
     */
    private String availableNetwork;
    public final String FGNAME_OUT_OF_TOWN="3";
    /**
     * The int result codes below are returned by the tasks' doInBackground and matched one by one
     * in onPostExecute, so each must keep a distinct value or the wrong branch would run.
     */
    private final int NO_INTERNET_CONNECTION = 2002;
    public static final int VOIP_3G_NOT_ALLOWED = 2016;
    private final int ACCOUNT_NORMAL = 0;
    private final int ACCOUNT_SUSPENDED = 5011;
    private final int ACCOUNT_TOS = 5012;
    private final int ACCOUNT_TERMINATED = 5013;
    private final int ACCOUNT_IDD_TIDD = 5014;
    private final int ACCOUNT_NOT_CHECK = 5015;
    private final int ACCOUNT_INVALID_DEVICE_PIN =5016;
    private final int ACCOUNT_INVALID_PASSWORD =5017;

    public static final int PRES_MGNT_SUCCESS_FOREIGN=2009;
    public static final int PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL=2017;

    /**
     * Cached Linphone core, fetched again from LinphoneService.getLc() before each use because the
     * service may have replaced or not yet created it.
     */
    private Core lLinphoneCore;
    /**
     * Written only by reconnectSIP and read through NetworkCallBack.this by
     * turnIncomingConnectionOnTask, so that task must not run before reconnectSIP has set it.
     */
    private DataManipulate dataStorage;
    private ConnectivityManager conn;
    private NetworkInfo lNetworkInfo;
    /**
     * Holds the disconnect timer so that its own task can cancel it after its single run and free
     * the timer thread.
     */
    private Timer timer;
    private Timer disconnectTimer;
    /**
     * Public snapshot of whether Linphone was in a call at the last onAvailable or onLost; other
     * readers see only that last value.
     */
    public boolean isInCall;


    public NetworkCallBack(Context context) {
        super();
        this.context = context;
    }

    /**
     * Handles a newly usable network: with no ready Linphone service it starts a fresh login, with
     * a ready one it refreshes the existing session.
     */
    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        if(!Constants.release)
            Log.d("On-the-go","NetworkCallback onAvailable");
        // Record availability first so a pending disconnect timer task sees the network as back
        // and does nothing.
        isAvailable = true;
        availableNetwork = network.toString();

        // changetooutoftown is set elsewhere to suppress this reconnect for one network change; it
        // is cleared at the end of this method.
        if(!LinphoneService.isready()&& !CallMgntPresenceMgntActivity.changetooutoftown) {
            if(!Constants.release)
                Log.d("On-the-go","NetworkCallback onAvailable, reconnect with sipunreg");
            DialPadActivity.turnAutoStartOn(context, true);
            // The login gets a Handler on the main looper so its results are delivered on the UI
            // thread, whatever thread the system uses for this callback.
            MobileSipService.getInstance().httpsLogin(context, new Handler(Looper.getMainLooper()));

        }
        // Checked again rather than using else, so readiness is read a second time after the login
        // call above.
        if(LinphoneService.isready()&& !CallMgntPresenceMgntActivity.changetooutoftown) {
            if(!Constants.release)
                Log.d("On-the-go","NetworkCallback onAvailable, reconnect without sipunreg");
            lLinphoneCore = LinphoneService.getLc();
            if(lLinphoneCore!=null) {
                // During a call the session is kept and only the transport is reset; outside a
                // call re-registering is enough.
                isInCall = lLinphoneCore.inCall();
                if (isInCall) {
                    if (!Constants.release)
                        Log.d("On-the-go", "Change network state: setNetworkReachable");
                    if (!Constants.release)
                        Log.d("On-the-go", "NetworkCallback isInCall");

                    // The false-then-true pair pushes the core through an unreachable and
                    // reachable transition so it rebuilds its network state on the new network
                    // instead of keeping the old one.
                    lLinphoneCore.setNetworkReachable(false);
                    lLinphoneCore.setNetworkReachable(true);
                }
                else {
                if (!Constants.release)
                    Log.d("On-the-go", "NetworkCallback isnotInCall");

                    // With no call active, a fresh REGISTER is sent on each account so the server
                    // learns the new address.
                    lLinphoneCore.refreshRegisters();
                }
            }
        }
        // Cleared unconditionally so the suppression applies to exactly one onAvailable callback.
        CallMgntPresenceMgntActivity.changetooutoftown = false;
    }

    /**
     * Handles the loss of a network only while MobileSipService reports a connection; otherwise
     * there is no session to refresh and nothing happens.
     */
    @Override
    public void onLost(Network network) {
        super.onLost(network);
        if(!Constants.release)
            Log.d("On-the-go","NetworkCallback onLost");

        if(!Constants.release)
            Log.d("On-the-go","NetworkCallback onLost availableNetwork: "+ availableNetwork);

        if (MobileSipService.getInstance().isConnected()) {
            lLinphoneCore =  LinphoneService.getLc();

            if(lLinphoneCore!=null)
            {

                // DNS search is enabled before the refresh so the re-registration below can
                // resolve server names again.
                lLinphoneCore.setDnsSearchEnabled(true);
                isInCall = lLinphoneCore.inCall();
                if (isInCall) {
                    if (!Constants.release)
                        Log.d("On-the-go", "NetworkCallback isInCall");
                    if (!Constants.release)
                        Log.d("On-the-go", "NetworkCallback onLost reconnect");
                    if (!Constants.release)
                        Log.d("On-the-go", "Change network state: setNetworkReachable");
                    // Same unreachable/reachable pulse as in onAvailable, keeping the active call
                    // alive across the switch.
                    lLinphoneCore.setNetworkReachable(false);
                    lLinphoneCore.setNetworkReachable(true);
                }
                else {
                    if (!Constants.release)
                        Log.d("On-the-go", "NetworkCallback isnotInCall");
                    // Outside a call the registrations are refreshed on whatever network remains.
                    lLinphoneCore.refreshRegisters();

                }

            }

        }
    }

    /**
     * Starts the account check and SIP re-enable flow, but only when there is a data connection
     * and the SIP service is not connected. It calls AsyncTask.execute, so it must be called on
     * the main thread.
     */
    public void reconnectSIP(Context context) {

        if(AppUtil.hasDataConnection(context) ) {

            // Sets the outer field that turnIncomingConnectionOnTask reads, so this assignment
            // must come before the task is started below.
            dataStorage = new DataManipulate(context);

            if (!MobileSipService.getInstance().isConnected() ||
                    (dataStorage.getCallMethodSelected().equals("CALL_METHOD_BASIC")
                            && !MobileSipService.getInstance().isConnected())) {
                // The plan check returns a string; null means the answer is not known yet, so
                // nothing is changed.
                String isCustomerForeign = CloudBucket.isUnlimitedPlan(context);
                if (isCustomerForeign == null) {
                    return;
                }
                // The comparison ignores case: for example "TRUE" or "true" both set notAllowVoIP
                // and skip the reconnect.
                if (!isCustomerForeign.equalsIgnoreCase("true")) {
                    // Clears a previous VoIP block and dismisses its dialog if it is still
                    // showing, since the reconnect is about to proceed.
                    if (CloudBucket.notAllowVoIP) {
                        CloudBucket.notAllowVoIP = false;
                        AlertDialog cbe = CloudBucket.getDialog();

                        if (cbe != null) {
                            if (cbe.isShowing()) {
                                cbe.dismiss();
                            }
                        }
                    }
                    // Reset before the task starts so other code does not treat the state as still
                    // connecting.
                    NetworkManager.CHANGE_TO_CONNECTING = false;
                    new turnIncomingConnectionOnTask().execute();

                } else {
                    // Leaves notAllowVoIP set so other code can show or keep its block on VoIP.
                    CloudBucket.notAllowVoIP = true;
                }
            }
        }
    }


    /**
     * Scans every running service for the SmartLineService class name and returns true on the
     * first match; an empty list returns false.
     */
    private boolean isCommSaveServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.obmemex.mobile.hktsmartline.service.SmartLineService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Starts SIP registration when the SIP service is not connected, except when both the CommSave
     * role flag and the traveler-app flag are set.
     */
    public void test()
    {
        DataManipulate dataStorage = new DataManipulate(context);

        if(!MobileSipService.getInstance().isConnected()) {
            if(!Constants.release)
                Log.d("On-the-go","doSipReg");
            // The role flag is compared ignoring case, while getOpenBizTravelerApp is used as a
            // boolean.
            if(!(dataStorage.getHaveCommSaveRole().equalsIgnoreCase("TRUE") && dataStorage.getOpenBizTravelerApp())) {
                // Any exception from starting the registration is caught and only logged in debug
                // builds, so callers never see it.
                try {
                    doSipReg(dataStorage);
                }
                catch(Exception e) {
                    if(!Constants.release)
                        Log.d("On-the-go","Error Occur ");
                }
            }
        }
    }

    /**
     * Resets the connecting flag, then starts SipRegAsyncTask unless the stored platform matches
     * the one value this class checks; it must run on the main thread because of execute.
     */
    public void doSipReg(DataManipulate dataStorage)
    {
        if(!Constants.release)
            Log.d("On-the-go","doSipReg");
        if(!Constants.release)
            Log.d("On-the-go","(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = f 2");
        NetworkManager.CHANGE_TO_CONNECTING = false;
        if (!(dataStorage.getPlatform().equals("metaswitch"))) {

            new SipRegAsyncTask().execute();

        }
    }


    /**
     * Resolves a fixed host name and returns true when the lookup succeeds; any resolution failure
     * or other exception returns false.
     */
    private boolean isInternetAvailableMicro() {
        try {
            InetAddress ipAddr = InetAddress.getByName("microsoft.com");
            return !ipAddr.equals("");

        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Returns true when a running service has the NetWorkCheckingService class name, used before
     * stopping it on account termination.
     */
    private boolean isNetWorkCheckingServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans for the same service class name as isCommSaveServiceRunning and returns true on the
     * first match.
     */
    private boolean isSmartLineServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.obmemex.mobile.hktsmartline.service.SmartLineService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Runs the auto-start and login steps one second later on the calling thread's looper, so it
     * must be called from a thread that has a Looper.
     */
    private void DelayReconnectSip()
    {
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DialPadActivity.turnAutoStartOn(context, true);
                MobileSipService.getInstance().httpsLogin(context, new Handler(Looper.getMainLooper()));
            }
        }, 1000);
    }

    /**
     * Schedules a single check 5000 ms later: if no network has come back by then, the Linphone
     * session is shut down. Each call replaces the timer field with a new Timer.
     */
    private void disconnectTimer()
    {
        if(!Constants.release)
            Log.d("On-the-go","--NetworkCallback--disconnect timer");
        TimerTask disconnectTimerTask = new TimerTask() {

            public void run() {

                // Reads the flag once so the whole run uses a single value even if onAvailable
                // changes it meanwhile.
                boolean networkAvailable = isAvailable;
                if(!networkAvailable) {
                    conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (conn != null) {
                        // A null active network means the device still has no connection after the
                        // delay.
                        lNetworkInfo = conn.getActiveNetworkInfo();
                        if (lNetworkInfo == null) {
                            // no active network: drop the call or unregister
                            if (LinphoneService.isready()) {
                                lLinphoneCore = LinphoneService.getLc();

                                if (lLinphoneCore != null) {
                                    // Marks the core unreachable first, so it stops retrying on a
                                    // dead network before calls are ended or registrations
                                    // dropped.
                                    lLinphoneCore.setNetworkReachable(false);
                                    // In a call, all calls are terminated; otherwise the account
                                    // is unregistered through doSipUnreg.
                                    if(lLinphoneCore.inCall())
                                    {
                                        lLinphoneCore.terminateAllCalls();
                                    }
                                    else
                                    {
                                        OneCommSimultaneousActivity.doSipUnreg(context);
                                    }
                                }
                            }
                        }
                        // Every path cancels the timer, so its thread ends after this one run.
                        timer.cancel();

                    } else {
                        lNetworkInfo = null;
                        timer.cancel();
                    }
                }
                else
                {
                    timer.cancel();
                }
            }
        };
        String timerName = "disconnectTimer";
        // A named Timer runs its task on its own background thread, not on the main thread.
        timer = new Timer(timerName);
        timer.schedule(disconnectTimerTask, 5000L);
    }

    /**
     * Re-checks the account before SIP is turned back on: it fetches the profile, maps the outcome
     * to one result code and acts on it on the UI thread. It reads the outer dataStorage set by
     * reconnectSIP.
     */
    public class turnIncomingConnectionOnTask extends AsyncTask<Void,Void,Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * Runs on a background thread and returns the first matching code: no server contact, VoIP
         * over mobile data not allowed, then account codes by platform.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            UserProfile userProfile;
            ModifySipCredentials sipCredentials = null;
            DataManipulate dataStorage = new DataManipulate(context);

            // The profile is fetched with the stored PID, UID, password and device PIN, and its
            // result is used without a null check.
            userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(context,dataStorage.getPID(),
                    dataStorage.getUID(),dataStorage.getPwd(),
                    dataStorage.getDevicePin());

            // A failed server connection returns NO_INTERNET_CONNECTION before any stored value is
            // touched.
            if(userProfile.isConnectServerFailedFlag()==true)
            {
                return NO_INTERNET_CONNECTION;
            }
            else
            {
                // Status 2 is the value compared here; with it and Allow3GVoip equal to "FALSE",
                // the task returns VOIP_3G_NOT_ALLOWED.
                if((AppUtil.getDataConnectionStatus(NetworkCallBack.this.context) == 2)
                        && NetworkCallBack.this.dataStorage.getAllow3GVoip().equals("FALSE")) {
                    return VOIP_3G_NOT_ALLOWED;
                }

                // On this platform the SIP details come from the profile itself; on others they
                // come from a separate password renewal call.
                if(NetworkCallBack.this.dataStorage.getPlatform().equals("metaswitch"))
                {
                    if(!Constants.release)
                        Log.d("On-the-go","turnIncomingConnectionOnTask - auto retrieve profile "+userProfile.getResultCode() + " - "+userProfile.getMessage());
                    if(userProfile!=null && "0".equals(userProfile.getResultCode()))
                    {
                        if(!Constants.release)
                            Log.d("On-the-go","auto retrieve profile success");
                        // Profile values are written to the app's private preferences, where other
                        // code reads the SIP number, user, domain and password.
                        SharedPreferences settings = context.getSharedPreferences("com.obmemex.mobile.hktsmartline",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();

                        editor.putString("status", userProfile.getStatus());
                        editor.putString("iddstatus",userProfile.getIddStatus());
                        editor.putString("sipNumber",userProfile.getMsUserName());
                        editor.putString("sipAuthUser", userProfile.getMsUserName());
                        editor.putString("sbcDomain",userProfile.getSbcDomain());
                        editor.putString("sipPwd",userProfile.getSipPwd());
                        // commit writes synchronously, which is acceptable here because
                        // doInBackground is off the main thread.
                        editor.commit();

                        // Status is read back from preferences: putString with a null value
                        // removes the key, so a null status falls back to "active" and gives
                        // ACCOUNT_NORMAL.
                        String status = settings.getString("status","active");
                        String iddStatus = settings.getString("iddstatus","active");

                        // In this task "tos" folds into ACCOUNT_SUSPENDED and the IDD status is
                        // not checked, unlike SipRegAsyncTask.
                        if (status.equalsIgnoreCase("terminated")) {

                            return ACCOUNT_TERMINATED;
                        } else if (status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos") || status.equalsIgnoreCase("tos")) {
                            return ACCOUNT_SUSPENDED;
                        } else {
                            return ACCOUNT_NORMAL;
                        }

                    } else if (userProfile != null && userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched DN")) {

                        // Reached for result "1008" whose message contains "Matched DN"; both must
                        // match, so "1008" with another message gives ACCOUNT_NOT_CHECK.
                        return ACCOUNT_INVALID_PASSWORD;
                    } else if (userProfile != null && userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN")) {

                        return ACCOUNT_INVALID_DEVICE_PIN;
                    }else
                    {
                        if(!Constants.release)
                            Log.d("On-the-go","auto retrieve profile fail");
                        // Any other result code, such as "1016" without "devicePIN" in the
                        // message, ends here.
                        return ACCOUNT_NOT_CHECK;
                    }

                } else {

                    // Credentials are renewed only when the softphone flag is "TRUE"; otherwise
                    // sipCredentials stays null and the success branch below cannot be taken.
                    if(new DataManipulate(context).getSoftphone().equals("TRUE"))
                        sipCredentials = PlatformAPI.renewSipPassword(context,dataStorage.getPID(),
                                dataStorage.getUID(),dataStorage.getPwd(),
                                dataStorage.getDevicePin());

                    if (!Constants.release && sipCredentials != null)
                        Log.d("On-the-go", "renewSipPwd - getSipAuthUsr " + sipCredentials.getSipAuthUsr());
                    if (!Constants.release && sipCredentials != null)
                        Log.d("On-the-go", "renewSipPwd - getSipPhoneNum " + sipCredentials.getSipPhoneNum());
                    if(!Constants.release)
                        Log.d("On-the-go","turnIncomingConnectionOnTask - auto retrieve profile "+userProfile.getResultCode() + " - "+userProfile.getMessage());

                    // Success needs both calls to return "0" and a non-empty SIP password; for
                    // example a profile "0" with credentials "0" but an empty password falls
                    // through to the error checks.
                    if (userProfile != null && "0".equals(userProfile.getResultCode()) &&
                            (sipCredentials != null && "0".equals(sipCredentials.getResultCode()) && sipCredentials.getSipPwd() != null && !sipCredentials.getSipPwd().equals(""))) {
                        if (!Constants.release)
                            Log.d("On-the-go", "auto retrieve profile success");

                        SharedPreferences settings = context.getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("status", userProfile.getStatus());
                        editor.putString("iddstatus", userProfile.getIddStatus());
                        // Here the SIP number, user and domain come from the renewed credentials,
                        // not from the profile.
                        editor.putString("sipNumber",sipCredentials.getSipPhoneNum());
                        editor.putString("sipAuthUser", sipCredentials.getSipAuthUsr());
                        editor.putString("sbcDomain", sipCredentials.getSbcDomain());
                        editor.putString("sipPwd", sipCredentials.getSipPwd());
                        editor.commit();

                        String status = settings.getString("status", "active");
                        String iddStatus = settings.getString("iddstatus", "active");

                        // Same status mapping as above: "terminated" is checked before the
                        // suspended group, and the IDD status is ignored.
                        if (status.equalsIgnoreCase("terminated")) {

                            return ACCOUNT_TERMINATED;
                        } else if (status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos") || status.equalsIgnoreCase("tos")) {
                            return ACCOUNT_SUSPENDED;
                        } else {
                            return ACCOUNT_NORMAL;
                        }
                    } else if (userProfile != null && userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched DN")) {

                        return ACCOUNT_INVALID_PASSWORD;
                    } else if (userProfile != null && userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN")) {

                        return ACCOUNT_INVALID_DEVICE_PIN;
                    }else
                    {
                        if(!Constants.release)
                            Log.d("On-the-go","auto retrieve profile fail");
                        return ACCOUNT_NOT_CHECK;
                    }

                }
            }
        }

        /**
         * Runs on the UI thread with the code from doInBackground; the password and device-PIN
         * codes leave everything unchanged.
         */
        @Override
        protected void onPostExecute(Integer resultCode) {

            if(!Constants.release)
                Log.d("On-the-go","userProfile.getResultCode2 = "+resultCode);
            // On a normal account auto-start is enabled and the HTTPS login begins, with results
            // posted to the main looper.
            if(resultCode!=null && resultCode.equals(ACCOUNT_NORMAL))
            {
                if(!Constants.release)
                    Log.d("On-the-go","First Async Task Success");
                DialPadActivity.isTurnOnContinue = true;
                if(!Constants.release)
                    Log.d("On-the-go","Start Sip Reg");
                DialPadActivity.turnAutoStartOn(context, true);
                MobileSipService.getInstance().httpsLogin(context, new Handler(Looper.getMainLooper()));

            } else if(resultCode!=null && resultCode.equals(ACCOUNT_INVALID_PASSWORD)) {

            }else if(resultCode!=null && resultCode.equals(ACCOUNT_INVALID_DEVICE_PIN)) {

            }else if(resultCode==null || resultCode.equals(ACCOUNT_NOT_CHECK)) {
                // A null or unchecked result turns auto-start off, so no login is attempted.
                DialPadActivity.isTurnOnContinue = false;
                DialPadActivity.turnAutoStartOn(context, false);
            }
            else {
                // For VoIP over mobile data, an open SIP connection is closed; the non-IDD step
                // just below then turns auto-start off again.
                if(resultCode!=null && resultCode.equals(VOIP_3G_NOT_ALLOWED)) {
                    DialPadActivity.turnAutoStartOn(context, true);

                    if(MobileSipService.getInstance().isConnected()) {
                        MobileSipService.getInstance().close(context);
                    }
                }

                // Every remaining code except ACCOUNT_IDD_TIDD disables auto-start, including
                // NO_INTERNET_CONNECTION and ACCOUNT_SUSPENDED.
                if(!resultCode.equals(ACCOUNT_IDD_TIDD)) {
                    DialPadActivity.isTurnOnContinue = false;
                    DialPadActivity.turnAutoStartOn(context, false);
                }
                // ACCOUNT_IDD_TIDD keeps auto-start on and still logs in.
                if (resultCode.equals(ACCOUNT_IDD_TIDD)) {

                        DialPadActivity.isTurnOnContinue = true;
                        DialPadActivity.turnAutoStartOn(context, true);
                        MobileSipService.getInstance().httpsLogin(context, new Handler(Looper.getMainLooper()));

                } else if(resultCode.equals(ACCOUNT_TERMINATED) ) {
                    // A terminated account is marked logged out, its background services stopped,
                    // and the login screen opened with the stored login ID.
                    dataStorage.setIsLogin("NO");

                    if(!Constants.release){
                        Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
                    }
                    // Each stop is guarded by a running-service check, so a service that is not
                    // running is left alone.
                    if (isNetWorkCheckingServiceRunning()) {
                        context.stopService(new Intent(context, NetWorkCheckingService.class));
                    }

                    if (isCommSaveServiceRunning()) {
                        context.stopService(new Intent(context, SmartLineService.class));
                    }

                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("LOGIN_ID", dataStorage.getLoginID());
                    context.startActivity(intent);

                }
            }

            super.onPostExecute(resultCode);

        }
    }

    /**
     * Used by doSipReg on other platforms: it checks the account like
     * turnIncomingConnectionOnTask, but the mobile-data rule is applied after the check and every
     * failure is reported in a dialog.
     */
    private class SipRegAsyncTask extends AsyncTask<Void,Void,Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(!Constants.release)
                Log.d("On-the-go","First Async Task Start");
        }
        /**
         * Runs on a background thread; unlike turnIncomingConnectionOnTask it reads only its own
         * DataManipulate and never the outer field.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            ModifySipCredentials sipCredentials = null;
            UserProfile userProfile;
            DataManipulate dataStorage = new DataManipulate(context);

            userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(context,dataStorage.getPID(),
                    dataStorage.getUID(),dataStorage.getPwd(),
                    dataStorage.getDevicePin());

            // A failed server connection returns NO_INTERNET_CONNECTION before any credential
            // renewal is attempted.
            if(userProfile.isConnectServerFailedFlag()==true)
            {
                return NO_INTERNET_CONNECTION;
            }
            else
            {
                // Renewal runs only for softphone "TRUE"; without it sipCredentials stays null and
                // the success branch is skipped.
                if(new DataManipulate(context).getSoftphone().equals("TRUE"))
                    sipCredentials = PlatformAPI.renewSipPassword(context,dataStorage.getPID(),
                            dataStorage.getUID(),dataStorage.getPwd(),
                            dataStorage.getDevicePin());

                if(!Constants.release && sipCredentials != null)
                    Log.d("On-the-go","ModifySipCredentials result code = " + sipCredentials.getResultCode());
                if(!Constants.release)
                    Log.d("On-the-go","turnIncomingConnectionOnTask - auto retrieve profile "+userProfile.getResultCode() + " - "+userProfile.getMessage());
                // Success again needs both results "0" and a non-empty SIP password from the
                // renewal.
                if(userProfile!=null && "0".equals(userProfile.getResultCode()) &&
                        (sipCredentials!=null && "0".equals(sipCredentials.getResultCode()) && sipCredentials.getSipPwd()!=null && !sipCredentials.getSipPwd().equals("")))
                {
                    if(!Constants.release)
                        Log.d("On-the-go","auto retrieve profile success");
                    SharedPreferences settings = context.getSharedPreferences("com.obmemex.mobile.hktsmartline",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("status", userProfile.getStatus());
                    editor.putString("iddstatus",userProfile.getIddStatus());
                    editor.putString("sipNumber",sipCredentials.getSipPhoneNum());
                    editor.putString("sipAuthUser", sipCredentials.getSipAuthUsr());
                    editor.putString("sbcDomain",sipCredentials.getSbcDomain());
                    editor.putString("sipPwd",sipCredentials.getSipPwd());
                    // apply updates the in-memory preferences at once, so the getString calls
                    // below already see the new values.
                    editor.apply();

                    // A key removed by a null value reads back as "active", which leads to
                    // ACCOUNT_NORMAL unless the IDD status matches.
                    String status = settings.getString("status","active");
                    String iddStatus = settings.getString("iddstatus","active");

                    // Order matters: terminated, then "tos" as its own code, then suspended, then
                    // the IDD check.
                    if(status.equalsIgnoreCase("terminated"))
                    {
                        return ACCOUNT_TERMINATED;
                    }
                    else if(status.equalsIgnoreCase("tos"))
                    {
                        return ACCOUNT_TOS;
                    }
                    else if(status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos"))
                    {
                        return ACCOUNT_SUSPENDED;
                    }
                    else if (iddStatus.contains("tidd") || iddStatus.contains("Tidd") || iddStatus.contains("TIDD") ) {
                        // Matches "tidd" in three exact casings; for example status "active" with
                        // an IDD status containing "Tidd" returns ACCOUNT_IDD_TIDD, because the
                        // status checks failed first.
                        return ACCOUNT_IDD_TIDD;
                    } else
                    {
                        return ACCOUNT_NORMAL;
                    }

                }
                else if ( userProfile!=null&&userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched DN")) {

                    return ACCOUNT_INVALID_PASSWORD;
                }else if( userProfile!=null&&userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN") ){

                    return ACCOUNT_INVALID_DEVICE_PIN;

                }

                else
                {

                    if(!Constants.release)
                        Log.d("On-the-go","auto retrieve profile fail, fail result code = "+userProfile.getResultCode());
                    return ACCOUNT_NOT_CHECK;

                }

            }
        }

        /**
         * Runs on the UI thread and chooses between logging in, doing nothing, and showing a
         * non-cancelable alert for the returned code.
         */
        @Override
        protected void onPostExecute(Integer resultCode) {
            DataManipulate dm = new DataManipulate(context);
            if(!Constants.release)
                Log.d("On-the-go","userProfile.getResultCode = "+resultCode);

            // A normal account turns auto-start on first, so it stays on even when the mobile-data
            // rule below blocks the login.
            if(resultCode!=null && resultCode.equals(ACCOUNT_NORMAL))
            {
                if(!Constants.release)
                    Log.d("On-the-go","First Async Task Success, Start Sip Reg");

                DialPadActivity.turnAutoStartOn(context, true);

                // on mobile data, only log in when VoIP over 3G is allowed
                if((AppUtil.getDataConnectionStatus(context) == 2) && dm.getAllow3GVoip().equals("FALSE"))
                {

                }
                else
                {
                    // Reached when not on status 2 or when Allow3GVoip is anything but "FALSE".
                    MobileSipService.getInstance().httpsLogin(context, new Handler(Looper.getMainLooper()));
                }
            }
            else if(resultCode!=null && resultCode.equals(ACCOUNT_INVALID_PASSWORD))
            {

            }
            else if(resultCode!=null && resultCode.equals(ACCOUNT_INVALID_DEVICE_PIN))
            {

            }
            else
            {
                // One builder is shared by both dialog branches and styled with the app's alert
                // theme.
                AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder
                        (context, R.style.SmartlineAlertDialogStyle);

                // An unchecked result shows a failure message, then turns auto-start off.
                if(resultCode!=null && resultCode.equals(ACCOUNT_NOT_CHECK))
                {
                    if(resultCode == NO_INTERNET_CONNECTION)
                    {
                        alertDlgBuilder.setMessage(R.string.common_fail_connect_to_server_msg);
                    }
                    else
                    {
                        alertDlgBuilder.setMessage(R.string.ifmc_dialpad_incoming_call_fail);
                    }

                    alertDlgBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });

                    AlertDialog alertDialog = alertDlgBuilder
                            .create();
                    // Non-cancelable, so the dialog closes only through its OK button.
                    alertDialog.setCancelable(false);
                    alertDialog.show();

                    // Runs right after show() returns, without waiting for the user to press OK.
                    DialPadActivity.turnAutoStartOn(context, false);
                }
                else
                {

                    // The message follows the code; a code with no matching message still shows
                    // the dialog, with only an OK button.
                    if(resultCode == NO_INTERNET_CONNECTION)
                    {
                        alertDlgBuilder.setMessage(R.string.common_fail_connect_to_server_msg);
                    }
                    else if(resultCode.equals(ACCOUNT_TERMINATED))
                    {
                        alertDlgBuilder.setMessage(R.string.account_terminated);
                    }
                    else if(resultCode.equals(ACCOUNT_TOS))
                    {
                        alertDlgBuilder.setMessage(R.string.account_tos);
                    }
                    else if(resultCode.equals(ACCOUNT_IDD_TIDD))
                    {
                        alertDlgBuilder.setMessage(R.string.account_iddstatus_not_active);
                    }
                    else if(resultCode.equals(ACCOUNT_SUSPENDED))
                    {
                        alertDlgBuilder.setMessage(R.string.account_suspended);
                    }


                    // Auto-start is turned off for every code here except ACCOUNT_IDD_TIDD.
                    if(!resultCode.equals(ACCOUNT_IDD_TIDD))
                    {
                        DialPadActivity.turnAutoStartOn(context, false);
                    }

                    // For ACCOUNT_IDD_TIDD the login waits until the user presses OK, which
                    // re-enables auto-start and starts the HTTPS login.
                    if (resultCode.equals(ACCOUNT_IDD_TIDD)) {

                        // Runs on the UI thread when OK is pressed, so the login Handler again
                        // uses the main looper.
                        alertDlgBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if(!Constants.release)
                                    Log.d("On-the-go","First Async Task Success, Start Sip Reg");

                                DialPadActivity.turnAutoStartOn(context, true);
                                MobileSipService.getInstance().httpsLogin(context, new Handler(Looper.getMainLooper()));

                            }
                        });


                    } else if(resultCode.equals(ACCOUNT_TERMINATED) ) {
                        // For a terminated account the logout happens only after the user presses
                        // OK.
                        alertDlgBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // dm is the local instance captured by this listener, not the
                                // outer dataStorage field.
                                dm.setIsLogin("NO");

                                if(!Constants.release){
                                    Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
                                }
                                if (isNetWorkCheckingServiceRunning()) {
                                    context.stopService(new Intent(context, NetWorkCheckingService.class));
                                }

                                if (isSmartLineServiceRunning()) {
                                    context.stopService(new Intent(context, SmartLineService.class));
                                }

                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.putExtra("LOGIN_ID", dm.getLoginID());
                                context.startActivity(intent);
                            }
                        });

                    } else {

                        // All other codes only close the dialog on OK.
                        alertDlgBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                    }

                    AlertDialog alertDialog = alertDlgBuilder
                            .create();
                    // Not cancelable, so the user must acknowledge the message before continuing.
                    alertDialog.setCancelable(false);
                    alertDialog.show();

                }

            }
            super.onPostExecute(resultCode);

        }
    }

}
