/*
 * Static helpers used across the app for network checks, telephony and device identifiers, date
 * and duration formatting, and logout cleanup. hasDataConnection tests a configured host over WiFi
 * to tell real access from a landing page, while getDataConnectionStatus only classifies the
 * active network type. isHKTSim parses the operator code against fixed MCC/MNC constants and calls
 * checkIfSimIsEsim only for its log output. getIMSI falls back to getUUID on Android 10 and later,
 * so both can return the same UUID kept in shared preferences. AccountAuthenIncorrectLogout closes
 * the SIP session, services and notifications and records the logout reason through
 * DataManipulate.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import androidx.core.app.ActivityCompat;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.DownloadLogoService;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;
import org.linphone.NetworkManager;

public class AppUtil {

    /**
     * Mobile country code compared with the first three digits of the operator code in isHKTSim.
     */
    public static final int HONGKONG_MCC = 454;
    /**
     * Boxed Integer array so that Arrays.asList yields a List<Integer> and contains(mnc) can
     * autobox and match; with an int[] the list would hold the array itself. Entries are compared
     * after parseInt, so an MNC written "02" matches 2.
     */
    public static final Integer[] HKT_MNC = {0, 2, 10, 16, 18, 19, 20};

    /**
     * Result codes of getDataConnectionStatus; NONE also covers having no active network or having
     * background data turned off.
     */
    public static final int DATA_CONNECTION_WIFI = 1;
    public static final int DATA_CONNECTION_3G = 2;
    public static final int DATA_CONNECTION_NONE = 3;

    /* ---------------[Start] Landing page checking, for WiFi ---------------*/
    /**
     * 有網絡回true，否則回false
     *
     * @param context
     * @return boolean
     */
    public static boolean hasDataConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null and the method returns false before any probe.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo == null)
            return false;

        int netType = netInfo.getType();
        netInfo.getSubtype();
        if (!Constants.release) {
            Log.d("On-the-go", "netType = " + netType);
        }
        // On WiFi the connected flag is trusted only after a connection to Constants.IFMC_HOST is
        // set up with 2-second connect and read timeouts.
        if (netType == ConnectivityManager.TYPE_WIFI) {
            HttpURLConnection urlConnection = null;
            boolean isAtWiFiLandingPage = false;
            try {
                URL url = new URL(Constants.IFMC_HOST);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(2000);
                urlConnection.setReadTimeout(2000);

                // A different host than requested means the WiFi redirected to a landing page
                if (!url.getHost().equals(urlConnection.getURL().getHost()))
                    isAtWiFiLandingPage = true;

                if (!Constants.release) {
                    Log.d("On-the-go", "url.getHost = " + url.getHost());
                }
                if (!Constants.release) {
                    Log.d("On-the-go", "urlConnection.getURL().getHost = " + urlConnection.getURL().getHost());
                }

            } catch (SocketTimeoutException e) {
                // A timeout makes the WiFi count as having no data connection.
                if (!Constants.release) {
                    Log.d("On-the-go", "SocketTimeoutException Localized Message: " + e.getLocalizedMessage());
                }
                if (!Constants.release) {
                    Log.d("On-the-go", "SocketTimeoutException Message: " + e.getMessage());
                }
                return false;

            } catch (IOException e) {
                if (!Constants.release) {
                    Log.d("On-the-go", "IOException Localized Message: " + e.getLocalizedMessage());
                }
                if (!Constants.release) {
                    Log.d("On-the-go", "IOException Message: " + e.getMessage());
                }
                // Messages containing unreachable in any of these casings, or timed out, return
                // false; any other IOException falls through to the landing-page and isConnected
                // checks below.
                if (e.getMessage().contains("unreachable") || e.getMessage().contains("Unreachable") || e.getMessage().contains("UNREACHABLE")) {
                    if (!Constants.release) {
                        Log.d("On-the-go", "Using Wifi but no internet access");
                    }
                    return false;
                } else if (e.getMessage().contains("timed out")) {

                    if (!Constants.release) {
                        Log.d("On-the-go", "Using Wifi but connection timed out");
                    }
                    return false;
                }
            } finally {
                urlConnection.disconnect();
            }

            // A detected landing page sets the static LoginActivity.isUsingWifiLandingPage to
            // true, which this class never resets, and reports no connection even though WiFi is
            // up.
            if (isAtWiFiLandingPage) {
                if (!Constants.release) {
                    Log.d("On-the-go", "Using Wifi with Landing Page");
                }
                LoginActivity.isUsingWifiLandingPage = true;
                return false;
            }
            return netInfo.isConnected();
        }
        // Mobile networks are not probed; any other network type returns false.
        if (netType == ConnectivityManager.TYPE_MOBILE) {
            return netInfo.isConnected();
        }
        return false;
    }
    /* ---------------[End] Landing page checking, for WiFi ---------------*/

    public static int getDataConnectionStatus(Context c) {

        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Returns NONE when there is no active network or the background data setting is off,
        // before the type is looked at.
        if (netInfo == null || !cm.getBackgroundDataSetting()) {

            return DATA_CONNECTION_NONE;
        }
        int netType = netInfo.getType();
        int netSubType = netInfo.getSubtype();
        if (!Constants.release) {
            Log.d("On-the-go", "######NetType: " + netType);
        }
        if (!Constants.release) {
            Log.d("On-the-go", "######NetSubType: " + netSubType);
        }
        // Only the WiFi and mobile types are mapped; every mobile subtype reports 3G, and the
        // subtype is only logged.
        if (netType == ConnectivityManager.TYPE_WIFI) {

            return DATA_CONNECTION_WIFI;
        }
        if (netType == ConnectivityManager.TYPE_MOBILE) {

            return DATA_CONNECTION_3G;
        }

        return DATA_CONNECTION_NONE;
    }

    /**
     * To check if current mobile data is in roaming mode
     *
     * @param context
     * @return True if in roaming
     */
    static boolean isRoaming(final Context context) {
        // Reflects the roaming state that TelephonyManager reports for the current network.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.isNetworkRoaming();
    }


    /**
     * Only writes each active subscription's carrier and SIM kind to standard output; it returns
     * nothing, and without READ_PHONE_STATE permission it exits silently.
     */
    public static void checkIfSimIsEsim(Context context) {

        final SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        if (subscriptionManager != null) {
            // Permission check for READ_PHONE_STATE
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Retrieve the active subscription list
            List<SubscriptionInfo> activeSubscriptions = subscriptionManager.getActiveSubscriptionInfoList();

            // Check if there are any active subscriptions
            if (activeSubscriptions != null && !activeSubscriptions.isEmpty()) {
                for (SubscriptionInfo subscriptionInfo : activeSubscriptions) {

                    // Below API 28 isEmbedded is unavailable, so every SIM is reported as
                    // physical.
                    boolean isEsim = false;
                    // Check if the SIM card from the subscription is an eSIM (API level 28+)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        isEsim = subscriptionInfo.isEmbedded();
                    }
                    String carrierName = subscriptionInfo.getCarrierName().toString();

                    if (isEsim) {
                        System.out.println("The SIM card from carrier " + carrierName + " is an eSIM.");
                    } else {
                        System.out.println("The SIM card from carrier " + carrierName + " is a physical SIM.");
                    }
                }
            } else {
                System.out.println("No active SIM cards found.");
            }
        } else {
            System.out.println("Unable to access SubscriptionManager.");
        }
    }


    /**
     * Returns true only when the operator code has MCC 454 and an MNC listed in HKT_MNC; an empty
     * operator code gives false.
     */
    static boolean isHKTSim(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        List<Integer> hktMncList = Arrays.asList(HKT_MNC);
        final String networkOperator = telephonyManager.getNetworkOperator();
        if (!TextUtils.isEmpty(networkOperator)) {
            // The first three digits are the MCC and the rest the MNC: "45416" gives mcc 454 and
            // mnc 16, which is in the list, so the result is true.
            int mcc = Integer.parseInt(networkOperator.substring(0, 3));
            int mnc = Integer.parseInt(networkOperator.substring(3));
            if (!Constants.release)
                Log.d("On-the-go", "networkOperator: " + networkOperator);
            if (!Constants.release)
                Log.d("On-the-go", "Sim MNC: " + mnc);
            if (!Constants.release)
                Log.d("On-the-go", "Sim mcc: " + mcc);
            // Called for its log output only; it does not affect the return value.
            checkIfSimIsEsim(context);


            if (mcc == HONGKONG_MCC) {
                if (hktMncList.contains(mnc))
                    return true;
            }
        }
        return false;
    }


    /**
     * 隐藏标题
     *
     * @param context
     */
    public static void hideTitle(Context context) {
        // requestWindowFeature(int featureId) 讓我們可以自行決定是否要去除/加入 action bar
        Activity activity = (Activity) context;
        // The context must be an Activity, or the cast throws, and requestWindowFeature must run
        // before the activity's content view is set, or Android throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 时间格式化
     *
     * @param seconds
     * @return String
     */
    public static String formatTime(int seconds) {
        String time = "";
        // Seconds are the remainder, and hours appear only when at least one full hour exists,
        // with each part padded to two digits: 125 gives "02:05", while 3725 gives 5 seconds, 62
        // minutes and hour 1, then minutes 2, so "01:02:05".
        int temp = seconds % 60;
        int temp_min = (seconds - temp) / 60;
        int hour = temp_min / 60;
        if (hour > 0) {
            if (hour < 10) {
                time = "0" + hour + ":";
            } else {
                time = hour + ":";
            }
            temp_min = temp_min % 60;
        }
        if (temp_min < 10) {
            time += "0" + temp_min + ":";
        } else {
            time += temp_min + ":";
        }
        if (temp < 10) {
            time += "0" + temp;
        } else {
            time += temp;
        }
        if (time.equals("")) {
            time = "00:00";
        }
        return time;
    }

    /**
     * 时间格式化
     *
     * @param date
     * @return yyyy-MM-dd
     */
    public static String formatDateToyyyyMMdd(final Date date) {
        // A new SimpleDateFormat per call means no formatter instance is shared between threads;
        // it uses the default locale and time zone, and the date must not be null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    /**
     * 时间格式化
     *
     * @param date
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateToyyyyMMddHHmmss(final Date date) {
        if(date==null) return null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * 时间格式化
     *
     * @param dateStr
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static Date formatyyyyMMddHHmmssToDate(String dateStr) {
        if (dateStr == null || dateStr.equals("")) {
            return null;
        }
        // Returns null for null, empty or unparseable input; parsing is lenient by default, so an
        // out-of-range field such as month 13 rolls into the next year.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return formatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 时间格式化
     *
     * @param date
     * @param strPattern
     * @return to any date pattern
     */
    public static Date formatStringToDate(String date, final String strPattern) {

        if (date == null || date.equals("")) {
            return null;
        }
        // The caller's pattern must be valid, since an IllegalArgumentException from a bad pattern
        // is not caught here, while a parse failure yields null.
        SimpleDateFormat formatter = new SimpleDateFormat(strPattern);
        try {
            return formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String formatDateToString(final Date date, final String strPattern) {

        if (date == null) {
            return null;
        }
        // Both a bad pattern and a formatting failure are caught here and turned into null.
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(strPattern);
            return formatter.format(date);
        } catch (Exception e) {
            return null;
        }

    }

    public static boolean isNullOrEmpty(String value) {
        // Whitespace-only strings count as empty because the value is trimmed before the
        // comparison.
        if (value == null || "".equals(value.trim())) {
            return true;
        } else
            return false;
    }

    /// Get MSISDN
    public static String getDeviceMSISDN(Context context) {
        String MSISDN;
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        MSISDN = telephonyManager.getLine1Number();
        if (!Constants.release) {
            Log.d("On-the-go", "MSISDN: " + MSISDN);
        }
        // A null or empty line number becomes "", and any other value is trimmed, so a
        // whitespace-only number also ends up "".
        if (MSISDN == null || MSISDN.equals("") || MSISDN.length() == 0) {
            MSISDN = "";
        } else {
            MSISDN = MSISDN.trim();
        }
        return MSISDN;
    }

    public static String getIMEI(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String IMEI = telephonyManager.getDeviceId();
        // A null device ID is returned as "" so callers always get a string.
        if (IMEI == null) {
            IMEI = "";
        }
        return IMEI;
    }

    /**
     * Generates a random UUID on the first call and stores it under the key uuid, so later calls
     * return the same value while the app's preferences are kept.
     */
    public static String getUUID(Context context) {
        final String PREFS_NAME = "com.obmemex.mobile.hktsmartline";
        // Mode 0x0000 is MODE_PRIVATE; apply updates the in-memory preferences at once and writes
        // to disk asynchronously.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0x0000);
        SharedPreferences.Editor editor = settings.edit();
        String UUID = settings.getString("uuid", "");
        if (UUID == null || UUID.equals("")) {
            UUID = java.util.UUID.randomUUID().toString();
            editor.putString("uuid", UUID);
            editor.apply();
        }
        return UUID;
    }

    /// Device model
    public static String getModel() {
        String brand;
        String model;
        String deviceModel;

        brand = Build.BRAND;
        brand = brand.trim();

        model = Build.MODEL;
        model = model.trim();

        if (brand == null || model == null) {
            deviceModel = "";
        } else {
            // The brand is upper-cased and joined to the model with a hyphen, so brand "acme" and
            // model "X1" give "ACME-X1".
            deviceModel = brand.toUpperCase() + "-" + model;
        }

        return deviceModel;
    }

    /// Device OS
    public static String getDeviceOS() {
        String release;
        String deviceOS;

        release = Build.VERSION.RELEASE;
        release = release.trim();

        if (release == null) {
            deviceOS = "";
        } else {
            // The result is "ANDROID-" followed by the trimmed release string.
            deviceOS = "ANDROID-" + release;
        }
        return deviceOS;
    }

    /// App version
    public static String getAppVersion(Context context) {


        ComponentName thisActivity;
        PackageInfo info;
        String versionName;
        versionName = "";

        String postfixVersionName = "v";
        // The prefix depends on the one-comm flag from DataManipulate: a case-insensitive "true"
        // gives "NW;v", anything else gives "SL;v".
        DataManipulate dataManipulate = new DataManipulate(context);
        if (dataManipulate.getIsOneCommUser().equalsIgnoreCase("true")) {
            postfixVersionName = "NW;v";
        } else {
            postfixVersionName = "SL;v";
        }

        try {
            // get app version
            thisActivity = new ComponentName(context, context.getClass());
            info = context.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "0.0.0";
        }
        return postfixVersionName + versionName;
    }

    /**
     * Logs the user out after an authentication failure: closes SIP if it is up, marks the user
     * logged out, stops three services, cancels notifications, then sets a follow-up flag based on
     * the reason string.
     */
    public static void AccountAuthenIncorrectLogout(Context context, DataManipulate dataManipulate, String isAutLogout) {

        // The SIP block runs when the service is connected or when
        // NetworkManager.CHANGE_TO_CONNECTING is already true, and it leaves that flag set to
        // true.
        if (MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) {
            NetworkManager.CHANGE_TO_CONNECTING = true;

            DialPadActivity.turnAutoStartOn(context, false);

            NotificationManager notificationManager = null;

            final String NOTIF_ID_CHANNEL = "my_channel_01";
            /** CLOSE KEEP ALIVE **/
            String channel_name = context.getString(R.string.channel_name);
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from API 26; the channel is registered with low
            // importance before notification 1 is cancelled and the SIP service is closed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(NOTIF_ID_CHANNEL, channel_name, NotificationManager.IMPORTANCE_LOW));
            }
            notificationManager.cancel(1);
            MobileSipService.getInstance().close(context);
        }

        // The login state is set to NO before the services stop; only the NetWorkCheckingService
        // stop result is kept, and only for logging.
        dataManipulate.setIsLogin("NO");
        boolean stopSvcResult;
        if (!Constants.release) {
            Log.d("On-the-go", "AccountPasswordIncorrectLogout - stop the NetWorkCheckingService and SmartLineService");
        }

        stopSvcResult = context.stopService(new Intent(context, NetWorkCheckingService.class));
        context.stopService(new Intent(context, SmartLineService.class));
        if (!Constants.release) {
            Log.d("On-the-go", "AccountPasswordIncorrectLogout - stop result: " + stopSvcResult);
        }

        context.stopService(new Intent(context, DownloadLogoService.class));
        if (!Constants.release) {
            Log.d("On-the-go", "AccountPasswordIncorrectLogout - stop DownloadLogoService Class");
        }
        dataManipulate.setUpdatePromptDate(null);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // These fixed notification IDs are cancelled on every call, unlike ID 1, which is
        // cancelled only when SIP was up; other IDs are left alone.
        notificationManager.cancel(1001);
        notificationManager.cancel(1011);
        notificationManager.cancel(1012);
        notificationManager.cancel(1013);
        notificationManager.cancel(1014);
        notificationManager.cancel(1015);
        notificationManager.cancel(7023);


        // AUTH_FAIL_DEVICE_PIN sets the force-change-device-PIN flag and AUTH_FAIL_PASSWORD sets
        // the force-logout flag; any other reason logs out without setting either.
        if (isAutLogout.equals("AUTH_FAIL_DEVICE_PIN"))
            dataManipulate.setNeedForceChangeDevicePin("TRUE");
        else if (isAutLogout.equals("AUTH_FAIL_PASSWORD"))
            dataManipulate.setNeedForceLogout("TRUE");

    }


    /**
     * 获取应用程序名称
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        // Falls back to "(unknown)" when the package's application info cannot be found.
        String applicationName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
        if (!Constants.release) {
            Log.d("On-the-go", "ApplicationName: " + applicationName);
        }
        return applicationName;
    }

    static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        InetAddressUtils.isIPv4Address(inetAddress.getHostAddress());
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }
        return null;
    }

    public static String getIMSI(Context context) {

        String IMSI;
        // From API 29 the stored UUID from getUUID stands in for the subscriber ID; below that, a
        // null or empty subscriber ID becomes "" and any other is trimmed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) { // Android 10
            IMSI = getUUID(context);
            IMSI = IMSI.trim();
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            IMSI = telephonyManager.getSubscriberId();
            if (!Constants.release) {
                Log.d("On-the-go", "IMSI: " + IMSI);
            }
            if (IMSI == null || IMSI.equals("") || IMSI.length() == 0) {
                IMSI = "";
            } else {
                IMSI = IMSI.trim();
            }
        }
        return IMSI;
    }

    /**
     * 把null转换为空字符串
     *
     * @param value
     * @return
     */
    public static String ifNullConvertToEmptyString(String value) {
        if (value == null) {
            value = "";
        }
        return value;
    }


}
