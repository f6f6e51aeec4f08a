/*
 * Hosts the app's five-tab main screen, each tab running its own activity, and gates which tabs
 * can be used from subscription flags held by DataManipulate. onCreate applies the saved language,
 * builds the tabs, picks the opening tab, starts two background services if they are not already
 * running and registers a receiver that shows a NEW badge. onResume runs on every return to the
 * screen. It re-applies the language, checks the app version, may force a logout, and re-handles
 * the notification that launched the app. It then re-enables tabs from the current flags. Static
 * fields (the TabHost, the visibility flag, the add-call flag) let other classes switch tabs or
 * query state without a reference to this activity.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.OneCommSimultaneousActivity;
import com.obmemex.mobile.hktsmartline.activity.IDDCallLogsActivity;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.MessagingOptionActivity;
import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.activity.SetupActivity;
import com.obmemex.mobile.hktsmartline.activity.StartupActivity;
import com.obmemex.mobile.hktsmartline.activity.TransparentActivityAlertBackHK;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.VersionUtil;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import org.linphone.NetworkCallBack;
import org.linphone.NetworkManager;
import org.linphone.core.Core;

public class IFMCInternetCallTabActivity extends TabActivity {
    /**
     * Pattern for the stored last-prompt time: 14 digits running from year down to seconds with no
     * separators, formatted and parsed in the default time zone.
     */
    public static final String dateFormat = "yyyyMMddHHmmss";
    /**
     * Read from preferences only in onCreate, so onResume re-applies the language captured when
     * this activity was created, not any value saved later.
     */
    String locale;
    SharedPreferences sp;
    DataManipulate dataManipulate;

    /**
     * The tab strip (android.R.id.tabs) that the badge below is attached to.
     */
    TabWidget tabsBadge = null;
    /**
     * Shown when a voicemail or fax notification is pending, either from flags checked in onResume
     * or from the update broadcast; only onResume hides it.
     */
    BadgeView haveNotiBadge = null;

    /**
     * Static, so it describes whichever instance was resumed or paused last; set true in onResume
     * and false in onPause.
     */
    private static boolean activityVisible;
    private UpdateNotificationBadgeReceiver updateNotificationBadgeReceiver = null;

    public static Intent displayKeypadType;
    /**
     * Static, so it outlives the activity instance; onResume hides the whole tab bar while it is
     * true, and onDestroy resets it to false.
     */
    public static boolean showAddCallDial;
    /**
     * Static so switchTab can reach it from other classes; it stays null until the first onCreate
     * runs.
     */
    static TabHost lTabHost;
    static TabHost.TabSpec myTabSpec;

    public static Timer timer;
    public static Timer timer2;

    public final String FGNAME_OUT_OF_TOWN = "3";
    public static NetworkManager mBroadcastreceiver;
    public static NetworkCallBack mNetworkCallBack;
    private Core mLinphoneCore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same preference file name must be used wherever the LANGUAGE key is written, or this
        // read falls back to "default".
        sp = getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
        locale = sp.getString("LANGUAGE", "default");

        dataManipulate = new DataManipulate(this);

        // Only "en" and "zh" are recognised; any other stored value, including "default", ends in
        // English. Each branch also sets the JVM default locale and the base context's
        // configuration, on top of the activity and application resources that
        // setApplicationLanguage updates.
        if (Constants.multiLanguage) {
            switch (locale) {
                case "en":
                    setApplicationLanguage("en");
                    Locale localeEn = new Locale("en");
                    Locale.setDefault(localeEn);
                    Configuration configEn = getBaseContext().getResources().getConfiguration();
                    configEn.locale = localeEn;
                    getBaseContext().getResources().updateConfiguration(configEn, getBaseContext().getResources().getDisplayMetrics());
                    break;

                case "zh":
                    setApplicationLanguage("zh");
                    Locale localeZh = new Locale("zh");
                    Locale.setDefault(localeZh);
                    Configuration configZh = getBaseContext().getResources().getConfiguration();
                    configZh.locale = localeZh;
                    getBaseContext().getResources().updateConfiguration(configZh, getBaseContext().getResources().getDisplayMetrics());
                    break;

                default:
                    setApplicationLanguage("en");
                    Locale localeDefault = new Locale("en");
                    Locale.setDefault(localeDefault);
                    Configuration configDefault = getBaseContext().getResources().getConfiguration();
                    configDefault.locale = localeDefault;
                    getBaseContext().getResources().updateConfiguration(configDefault, getBaseContext().getResources().getDisplayMetrics());
                    break;
            }
        }

        AppUtil.hideTitle(this);

        if (!Constants.release) Log.d("On-the-go", "IFMCInternetCallTabActivity onCreate");

        setContentView(R.layout.ifmc_maintab);

        // Get TabHost Refference
        lTabHost = getTabHost();

        // Add the tabs
        setUpTabs();

        // Highlight the text of the selected tab
        lTabHost.setOnTabChangedListener(tabId -> {
            // Resets every tab to a white background and gray title first, so the tab that was
            // selected before loses its highlight.
            for (int i = 0; i <lTabHost.getTabWidget().getChildCount(); i++)
            {
                lTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.color.white);
                ((TextView) lTabHost.getTabWidget().getChildAt(i).findViewById(R.id.textTab)).setTextColor(this.getResources().getColor(R.color.ios_gray));
            }

            // The selected tab also keeps a white background, so only its title colour
            // (background_title) marks it as current.
            lTabHost.getTabWidget().getChildAt(lTabHost.getCurrentTab()).setBackgroundResource(R.color.white);
            ((TextView) lTabHost.getTabWidget().getChildAt(lTabHost.getCurrentTab()).findViewById(R.id.textTab)).setTextColor(this.getResources().getColor(R.color.background_title));
        });

        if (!Constants.release) Log.d("On-the-go", "Main Tab -- voicemail fromNoti: " + StartupActivity.fromNoti);
        // Picks the opening tab from the notification that launched the app: fax-in or
        // voicemail-in opens "voicemail", SETLANGUAGE opens "more", and any other value opens the
        // stored home tab. fromNoti is not cleared here, because onResume runs next and clears it.
        if (StartupActivity.fromNoti != null) {
            switch (StartupActivity.fromNoti) {
                case "FAXIN":
                case "VMIN":
                    lTabHost.setCurrentTabByTag("voicemail");
                    break;
                case "SETLANGUAGE":
                    lTabHost.setCurrentTabByTag("more");
                    break;
                // Unlike onResume, FAXOK and FAXFAIL fall through to the default here, so a fresh
                // start still lands on the home tab.
                case "FAXOK":
                case "FAXFAIL":
                default:
                    lTabHost.setCurrentTabByTag(dataManipulate.getHomeTabPage());
                    break;
            }
        }
        else {
            lTabHost.setCurrentTabByTag(dataManipulate.getHomeTabPage());
        }

        // Start the services if they are not running yet
        if (!Constants.release) Log.i("NetWorkCheckingService", "start the service after start IFMCInternetCallTabActivity");

        if (!Constants.release) Log.d("On-the-go", "isCommSaveServiceRunning = " + isCommSaveServiceRunning());

        // Both checks go through ActivityManager's running-service list, so a service already
        // running from an earlier launch is not started a second time.
        if (!isCommSaveServiceRunning()) {
            if (!Constants.release) Log.d("On-the-go", "starting CommSaveService in InternetCall");

            startService(new Intent(this, SmartLineService.class));
        }

        if (!Constants.release) Log.d("On-the-go", "isNetWorkCheckingServiceRunning = " + isNetWorkCheckingServiceRunning());

        if (!isNetWorkCheckingServiceRunning()) {
            if (!Constants.release) Log.d("On-the-go", "starting NetWorkCheckingService in InternetCall");

            startService(new Intent(this, NetWorkCheckingService.class));
        }

        // Set notification badge to tab icon
        tabsBadge = this.findViewById(android.R.id.tabs);
        // The third argument is the tab index, and index 3 is the voicemail tab in the order
        // setUpTabs adds tabs (callmgnt 0, recents 1, keypad 2, voicemail 3, more 4).
        haveNotiBadge = new BadgeView(this, tabsBadge, 3); // badge on the voicemail tab
        haveNotiBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        haveNotiBadge.setBadgeMargin(3, 0);
        haveNotiBadge.setText("NEW");
        haveNotiBadge.setTextSize(11);

        // register update noti badge broadcast receiver
        updateNotificationBadgeReceiver = new UpdateNotificationBadgeReceiver();

        // Create an Intent filter
        IntentFilter intentFilter = new IntentFilter();

        // Add Actions
        intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.updatenotibadge");

        // Register the broadcast receiver
        registerReceiver(updateNotificationBadgeReceiver, intentFilter, Context.RECEIVER_EXPORTED);

        // A OneComm user who still must set a portal password is sent to the "more" tab.
        // SetupActivity.needSwitchToSetup makes onResume repeat the switch each time it runs while
        // the flag stays set.
        boolean haveOneCommRole = false;

        if (dataManipulate.getIsOneCommUser().equals("TRUE")) {
            haveOneCommRole = true;

            if (!Constants.release) Log.d("On-the-go", "Subscribed: OneComm User");
        }

        // Check user needs to set up the portal password or not
        if (!Constants.release) Log.d("On-the-go", "IFMCInternetTab onCreate, haveOneCommRole: " + haveOneCommRole + " needSetPortalPwd: " + dataManipulate.getNeedSetPortalPassword());

        // The string compare means getNeedSetPortalPassword must return a non-null value. It only
        // matters when haveOneCommRole is true, because && skips it otherwise.
        if (haveOneCommRole && dataManipulate.getNeedSetPortalPassword().equals("TRUE")) {
            SetupActivity.needSwitchToSetup = true;
            lTabHost.setCurrentTabByTag("more");
        }
    }

    /**
     * Inflates tabhost_row and fills its image view (found by the id passed as layoutResId) and
     * its title view (found by mTitleId), then uses that view as the tab's indicator. It returns
     * the same spec so calls can be chained into setContent.
     */
    public TabHost.TabSpec setIndicator(Context context, TabHost.TabSpec spec, int layoutResId, int imageResourceId, String message, int mTitleId) {
        View tabIndicator = LayoutInflater.from(context).inflate(R.layout.tabhost_row, null);
        ImageView showimg = tabIndicator.findViewById(layoutResId);
        showimg.setImageDrawable(getResources().getDrawable(imageResourceId));
        TextView mTitle = tabIndicator.findViewById(mTitleId);
        mTitle.setText(message);

        return spec.setIndicator(tabIndicator);
    }

    // Method to add tabs
    protected void setUpTabs() {
        // Create tabs for Activity
        lTabHost.addTab(   setIndicator(   this,
                lTabHost.newTabSpec("callmgnt"),
                R.id.imgTab,
                R.drawable.ic_tab_favourite,
                getString(R.string.tab_title_presmgnt),
                R.id.textTab).setContent(new Intent(this, CallMgntPresenceMgntActivity.class)));

        // Insertion order fixes the tab indices that onResume, the badge and switchTab rely on;
        // reordering these calls changes which tab each index enables.
        lTabHost.addTab(   setIndicator(   this,
                lTabHost.newTabSpec("recents"),
                R.id.imgTab,
                R.drawable.ic_tab_recent,
                getString(R.string.tab_title_recents),
                R.id.textTab).setContent(new Intent(this, IDDCallLogsActivity.class)));

        // Index 2: onResume enables this keypad tab from the presence mode and call method, not
        // from a plain subscription flag.
        lTabHost.addTab(setIndicator(this,
                lTabHost.newTabSpec("keypad"),
                R.id.imgTab,
                R.drawable.ic_tab_keypad,
                getString(R.string.tab_title_keypad),
                R.id.textTab).setContent(new Intent(this, DialPadActivity.class)));

        // Index 3: the badge is attached here, and onResume enables it when voicemail or eFax is
        // active.
        lTabHost.addTab(   setIndicator(   this,
                lTabHost.newTabSpec("voicemail"),
                R.id.imgTab,
                R.drawable.ic_tab_voicemail,
                getString(R.string.tab_title_voicemail),
                R.id.textTab).setContent(new Intent(this, MessagingOptionActivity.class)));

        // Index 4: onResume never disables this tab, so it stays usable for every user, and it is
        // also where the forced portal-password setup leads.
        lTabHost.addTab(   setIndicator(   this,
                lTabHost.newTabSpec("more"),
                R.id.imgTab,
                R.drawable.ic_tab_more,
                getString(R.string.tab_title_settings),
                R.id.textTab).setContent(new Intent(this, MoreActivity.class)));
    }

    // Check app version and ask user to download or not
    private void checkAppVersionUpdate() {
        // Only statuses 3 and 2 lead to a dialog; any other value does nothing. Status 3 offers
        // only the store or leaving the app, while status 2 prompts at most about once per 24
        // hours.
        final int versionStatus = VersionUtil.getAppVersionStatus(this);

        // Version expired then user needs to download the apps
        if (versionStatus == 3) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.version_expired);

            // Not cancelable, so Back cannot dismiss the dialog; the user must tap Yes or No, and
            // both end by finishing the activity.
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.obmemex.mobile.hktsmartline"));
                    // FLAG_ACTIVITY_NO_HISTORY keeps the store page out of the back stack, so
                    // leaving the store does not return to it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    finish();
                }
            });
            alertDialog.show();

        } else if (versionStatus == 2) {
            // Version is 24 hours then prompt download dialog again
            Date lastPromptCompleteDate = getLastPromptTime(this);

            // No prompt time has been stored yet, or the stored one failed to parse. The dialog is
            // shown and the time is written at once, without waiting for a button. The re-read
            // gives a time from moments ago, so the 24-hour check below does not show a second
            // dialog.
            if (lastPromptCompleteDate == null) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.version_available);

                alertDialog.setCancelable(false);
                alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateLastPromptTime(IFMCInternetCallTabActivity.this);
                    }
                });

                alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateLastPromptTime(IFMCInternetCallTabActivity.this);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.obmemex.mobile.hktsmartline"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }
                });
                alertDialog.show();
                // show() does not block, so this write happens before the user answers. Each
                // button then writes the time again when tapped.
                updateLastPromptTime(IFMCInternetCallTabActivity.this);
                lastPromptCompleteDate = getLastPromptTime(this);
            }

            // From here on, lastPromptCompleteDate is non-null only if the stored string parses;
            // both paths above depend on getLastPromptTime succeeding.
            long lastPromptDate = lastPromptCompleteDate.getTime();
            long currentDate = Calendar.getInstance().getTime().getTime();

            // 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int before it widens to long.
            long dayInMileSecond = 24 * 60 * 60 * 1000;

            // Example: prompt stored at 10:00:00, now 09:59:00 the next day, so the difference is
            // 86,340,000 ms, below the limit, and no dialog appears. At 10:00:00 or later the
            // dialog shows again. Unlike the status 3 dialog, neither button finishes the activity
            // here.
            if ((currentDate - lastPromptDate) >= dayInMileSecond) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.version_available);

                alertDialog.setCancelable(false);
                alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateLastPromptTime(IFMCInternetCallTabActivity.this);
                    }
                });
                alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateLastPromptTime(IFMCInternetCallTabActivity.this);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.obmemex.mobile.hktsmartline"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * Sets the locale on both the activity's resources and the application context's resources, so
     * strings loaded through either context follow the chosen language.
     */
    public void setApplicationLanguage(String lang) {

        Resources resource = getResources();
        Configuration configuration = resource.getConfiguration();
        Locale locale = new Locale(lang);
        configuration.setLocale(locale);
        resource.updateConfiguration(configuration, resource.getDisplayMetrics());

        Resources resource2 = getApplicationContext().getResources();
        Configuration configuration2 = resource2.getConfiguration();
        configuration2.setLocale(locale);
        resource2.updateConfiguration(configuration2, resource2.getDisplayMetrics());
    }

    /**
     * Opens the login screen and finishes this activity. finish() does not return from the caller,
     * so the rest of onResume still runs afterwards.
     */
    private void forceLogOut() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Stores the current local time as a 14-digit string, for example something of the form
     * yyyyMMddHHmmss, through DataManipulate. It is static so it can be called with any Context.
     */
    public static void updateLastPromptTime(Context context) {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat createDateFormat = new SimpleDateFormat(dateFormat);
        String lastPromptDateStr = createDateFormat.format(date);

        if (!Constants.release) Log.d("On-the-go", "Updated: Last Prompt Time is = " + lastPromptDateStr);

        DataManipulate dataManipulate = new DataManipulate(context);
        dataManipulate.setUpdatePromptDate(lastPromptDateStr);
    }

    /**
     * Returns null when nothing is stored or the stored text does not parse with the same pattern;
     * checkAppVersionUpdate treats null as "never prompted".
     */
    public static Date getLastPromptTime (Context context) {
        DataManipulate dataManipulate = new DataManipulate(context);
        String lastPromptDateStr = dataManipulate.getUpdatePromptDate();

        if (lastPromptDateStr == null) {
            return null;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(IFMCInternetCallTabActivity.dateFormat);
        Date lastPromptDate = null;

        // A parse failure is logged and turned into null instead of being thrown to the caller.
        try {
            lastPromptDate = dateFormat.parse(lastPromptDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        if (!Constants.release) Log.d("On-the-go", "getLastPromptTime  = " + lastPromptDate.toLocaleString());
        return lastPromptDate;
    }

    /**
     * Matches on both class name and package, so a service with the same class name from another
     * package does not count. Integer.MAX_VALUE asks for the whole list of running services.
     */
    private boolean isCommSaveServiceRunning() {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (SmartLineService.class.getName().equals(
                    service.service.getClassName())) {
                if (service.service.getPackageName().equals(this.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same lookup as isCommSaveServiceRunning, but for NetWorkCheckingService.
     */
    private boolean isNetWorkCheckingServiceRunning() {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (NetWorkCheckingService.class.getName().equals(
                    service.service.getClassName())) {
                if (service.service.getPackageName().equals(this.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only a user who is both a call-through user and a softphone subscriber gets the stored user
     * choice. A call-through-only user always gets CALL_METHOD_ADV, and everyone else gets
     * CALL_METHOD_BASIC. The comparisons put the literal first, so null flags count as not TRUE.
     */
    private String getCurrentCallMethod() {
        String allowCallThruStr = dataManipulate.getAllowCallThrough();
        String isSubscriberStr = dataManipulate.getSoftphone();

        // Example: allowCallThrough "FALSE" and softphone "TRUE" skip both TRUE tests and return
        // CALL_METHOD_BASIC.
        if ("TRUE".equals(allowCallThruStr) && "TRUE".equals(isSubscriberStr)) {
            return dataManipulate.getCallMethodSelected();
        } else if ("TRUE".equals(allowCallThruStr)) { // CT
            return "CALL_METHOD_ADV";
        } else { // SIM
            return "CALL_METHOD_BASIC";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Same mapping as in onCreate, repeated so the language is re-applied when the screen
        // returns to the foreground.
        if (Constants.multiLanguage) {
            if (locale.equals("en")){
                setApplicationLanguage("en");
                Locale localeEn = new Locale("en");
                Locale.setDefault(localeEn);
                Configuration configEn = getBaseContext().getResources().getConfiguration();
                configEn.locale = localeEn;
                getBaseContext().getResources().updateConfiguration(configEn, getBaseContext().getResources().getDisplayMetrics());
            } else if (locale.equals("zh")) {
                setApplicationLanguage("zh");
                Locale localeZh = new Locale("zh");
                Locale.setDefault(localeZh);
                Configuration configZh = getBaseContext().getResources().getConfiguration();
                configZh.locale = localeZh;
                getBaseContext().getResources().updateConfiguration(configZh, getBaseContext().getResources().getDisplayMetrics());
            } else {
                setApplicationLanguage("en");
                Locale localeDefault = new Locale("en");
                Locale.setDefault(localeDefault);
                Configuration configDefault = getBaseContext().getResources().getConfiguration();
                configDefault.locale = localeDefault;
                getBaseContext().getResources().updateConfiguration(configDefault, getBaseContext().getResources().getDisplayMetrics());
            }
        }

        if (!Constants.release) Log.d("On-the-go", "IFMCInternetCallTabActivity onResume");

        // Check app version status when user switch back the app
        checkAppVersionUpdate();

        // User is required force log out when reponse return true
        if (dataManipulate.getNeedForceLogout().equals("TRUE") ||
                dataManipulate.getNeedForceChangeDevicePin().equals("TRUE")) {
            // Triggered by either a force-logout flag or a forced device-PIN change; the checks
            // below still run on this instance.
            forceLogOut();
        }

        // Same mapping as onCreate, except FAXOK and FAXFAIL leave the current tab alone. Clearing
        // fromNoti afterwards makes a notification switch tabs only on this one resume.
        if (StartupActivity.fromNoti != null) {
            switch (StartupActivity.fromNoti) {
                case "FAXIN":
                case "VMIN":
                    lTabHost.setCurrentTabByTag("voicemail");
                    break;
                case "SETLANGUAGE":
                    lTabHost.setCurrentTabByTag("more");
                    break;
                // Result notifications for fax send do not move the user off the tab they are on.
                case "FAXOK":
                case "FAXFAIL":
                    break;
                default:
                    lTabHost.setCurrentTabByTag(dataManipulate.getHomeTabPage());
                    break;
            }
            // Without this reset, every later resume would jump back to the notification's tab.
            StartupActivity.fromNoti = null;
        }

        // These two checks come after the notification handling, so they override its tab choice;
        // the back-HK alert check comes last and wins.
        if (SetupActivity.needSwitchToSetup) {
            lTabHost.setCurrentTabByTag("more");
        }

        if (TransparentActivityAlertBackHK.isDirectFromBackHKAlert) {
            if (!Constants.release) Log.d("On-the-go", "AlertHK - IFMCInternetCallTabActivity onResume - switch back to keypad");
            getTabHost().setCurrentTabByTag("keypad");
        }

        // The badge is shown or hidden from the stored flags on every resume; the broadcast
        // receiver can only show it.
        if (dataManipulate.getHaveVMNoti().equals("TRUE") || dataManipulate.getHaveFaxNoti().equals("TRUE")) {
            if (!Constants.release) Log.d("On-the-go", "IFMCMainTab show badge, have VM or Fax Noti received");
            haveNotiBadge.show();
        } else {
            if (!Constants.release) Log.d("On-the-go", "IFMCMainTab hide badge, no noti received");
            haveNotiBadge.hide();
        }

        // Disable the Tabs from the beginning
        lTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
        // Tabs 0 to 3 start disabled on each resume and are re-enabled below from the current
        // flags; tab 4 ("more") is never disabled.
        lTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
        lTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
        lTabHost.getTabWidget().getChildTabViewAt(3).setEnabled(false);

        // Each flag is true only when the stored value equals the exact string "TRUE", except
        // eFax, which must equal "active".
        boolean allowSIMRing = false;
        boolean allowCallThru = false;
        boolean allowPresMgnt = false;
        boolean allowFeatMgnt = false;
        boolean allowVM = false;
        boolean allowFax = false;
        boolean allowOneComm = false;

        if (dataManipulate.getAllowSIMRing().equals("TRUE")) {
            allowSIMRing = true;
            if (!Constants.release) Log.d("On-the-go", "Subscribed: SIM Ring");
        }
        if (dataManipulate.getAllowCallThrough().equals("TRUE")) {
            allowCallThru = true;
            if (!Constants.release) Log.d("On-the-go", "Subscribed: Call Thru");
        }
        if (dataManipulate.getAllowPresenceMgt().equals("TRUE")) {
            allowPresMgnt = true;
            if (!Constants.release) Log.d("On-the-go", "Subscribed: Presence Mgnt");
        }
        if(dataManipulate.isFeatureMgtSubscriber().equals("TRUE")) {
            allowFeatMgnt = true;
            if (!Constants.release) Log.d("On-the-go", "Subscribed: Feature Mgnt");
        }
        if (dataManipulate.getVoicemail().equals("TRUE")) {
            allowVM = true;
            if (!Constants.release) Log.d("On-the-go", "Subscribed: Voicemail");
        }
        if (dataManipulate.getEfaxStatus().equals("active")) {
            allowFax = true;
            if (!Constants.release) Log.d("On-the-go", "Subscribed: eFax");
        }
        if (dataManipulate.getIsOneCommUser().equals("TRUE")) {
            allowOneComm = true;
            if (!Constants.release) Log.d("On-the-go", "Subscribed: OneComm User");
        }

        // Several flags can enable the same tab. Tab 0 is enabled by SIM ring, presence
        // management, feature management or OneComm. Tab 1 is enabled by call-through or OneComm.
        // Tab 3 is enabled by voicemail or eFax. A tab stays disabled only if none of its flags is
        // set.
        if (allowSIMRing) {
            lTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true);
        }

        if (allowCallThru) {
            lTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true);
        }

        if (allowOneComm) {
            lTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true); // Allow Recent tab for OneComm users
        }

        if (allowPresMgnt || allowOneComm) {
            lTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true);
        }

        if (allowFeatMgnt) {
            lTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true);
        }

        if (allowVM) {
            lTabHost.getTabWidget().getChildTabViewAt(3).setEnabled(true);
        }

        if (allowFax) {
            lTabHost.getTabWidget().getChildTabViewAt(3).setEnabled(true);
        }

        // ---------- Enable or Disable the Dialer Tabs ----------//

        String modeForeignPresMgntMode = dataManipulate.getSelectedPresMgntMode();

        // Foreign presence mode enables the keypad whatever the call method; the null check keeps
        // a missing mode from throwing.
        if (modeForeignPresMgntMode != null && modeForeignPresMgntMode.equals("MODE_FOREIGN")) {
            // Enable the Keypad Tab
            lTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(true);
        } else {
            // Example: a stored choice of CALL_METHOD_ADV for a user with call-through "TRUE"
            // enables the keypad. A stored choice that is neither BASIC nor ADV, or null, touches
            // nothing, so the keypad stays disabled from the step above.
            String methodSelected = getCurrentCallMethod();

            // With CALL_METHOD_BASIC the keypad depends on the softphone flag, compared here
            // without regard to case, unlike the exact compare in getCurrentCallMethod.
            if (methodSelected != null && methodSelected.equals("CALL_METHOD_BASIC")) {
                if (dataManipulate.getSoftphone().equalsIgnoreCase("TRUE")) {
                    // Enable the Keypad Tab
                    lTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(true);
                } else {
                    // Disable the Keypad Tab
                    lTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
                }
            } else if (methodSelected != null && methodSelected.equals("CALL_METHOD_ADV")) {
                // With CALL_METHOD_ADV the keypad depends on the call-through flag, again compared
                // without regard to case.
                if (dataManipulate.getAllowCallThrough().equalsIgnoreCase("TRUE")) {
                    // Enable the Keypad Tab
                    lTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(true);
                } else {
                    // Disable the Keypad Tab
                    lTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
                }
            }
        }

        // Marks this screen as visible for isActivityVisible until onPause clears the flag.
        activityResumed();
        // A new AppPromotion is created and its timer started on every resume, not only on the
        // first one.
        AppPromotion appPromotion = new AppPromotion(this);
        appPromotion.startPromotionTimer();

        // While an add-call dial is in progress the whole tab bar is hidden; placing its call
        // (MobileSipService.call) or Back on the keypad resets the flag.
        if (showAddCallDial) {
            // GONE removes the tab bar from the layout entirely, not just from view.
            lTabHost.getTabWidget().setVisibility(View.GONE);
        } else {
            lTabHost.getTabWidget().setVisibility(View.VISIBLE);
        }
    }

    // Shows the notification badge when an update broadcast arrives
    public class UpdateNotificationBadgeReceiver extends BroadcastReceiver {
        /**
         * Registered only for the update-badge action, so the action check normally passes; it can
         * only show the badge, never hide it.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Get the action
            final String action = intent.getAction();
            // Is it the right action?
            if (action.equals("com.obmemex.mobile.hktsmartline.intent.updatenotibadge")) {
                // Badge changes are views, so they are posted to the UI thread of this activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!Constants.release) Log.d("On-the-go", "IFMCInternetCallTab receive update noti badge intent");
                        haveNotiBadge.show();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!Constants.release) Log.d("On-the-go", "IFMCMainTab onDestroy");

        // Clearing the static flag here stops a later instance from starting with the tab bar
        // hidden.
        showAddCallDial = false;

        // Setting the field to null after unregistering keeps a second onDestroy path from
        // unregistering the same receiver twice.
        if (updateNotificationBadgeReceiver != null) {
            unregisterReceiver(updateNotificationBadgeReceiver);
            updateNotificationBadgeReceiver = null;
        }

        String deviceName = SmartLineService.getDeviceName();

        if (!Constants.release) Log.d("On-the-go", "deviceName: " + deviceName);

        // SIP unregistration is skipped for two exact device names and any name starting with
        // "Samsung SM-F900". For all other devices it runs only when the SIP service is connected
        // or NetworkManager reports it is changing to connecting.
        if (!deviceName.equals("Samsung SM-F9260") &&
                !deviceName.equals("Samsung SM-F916B") &&
                !deviceName.startsWith("Samsung SM-F900")) {

            // MobileSipService.getInstance() is used directly, so its instance must exist by the
            // time this activity is destroyed.
            if (MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) {
                if (!Constants.release) Log.d("On-the-go", "doSipUnreg");
                OneCommSimultaneousActivity.doSipUnreg(this);
            }
        }

    }

    @Override
    protected void onPause() {
        if (!Constants.release) Log.d("On-the-go", "IFMCMainTab onPause");
        super.onPause();
        // Cleared after super.onPause, so isActivityVisible reports false from then until the next
        // onResume.
        activityPaused();
    }

    /**
     * Lets other classes change tabs by index (see the order in setUpTabs); it does nothing before
     * the first onCreate has set lTabHost.
     */
    public static void switchTab(int i) {
        if (lTabHost != null) {
            lTabHost.setCurrentTab(i);
        }
    }

    /**
     * Reflects the last onResume or onPause of any instance of this activity, not of a given one.
     */
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
