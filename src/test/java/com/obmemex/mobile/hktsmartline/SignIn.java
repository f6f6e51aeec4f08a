package com.obmemex.mobile.hktsmartline;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.StartupActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWindow;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: signs in through the app's own screens against the stand-in server, so that the
 * stored state is what a real sign-in leaves. Use it from tests that extend standin.StandIn.
 */
public final class SignIn {
    /** How long a sign-in's background work may take. */
    public static final long TIMEOUT_MS = 20000;

    private SignIn() {
    }

    /**
     * Launches the app from its launcher intent, accepts the first-run terms, types loginId and
     * password into the login screen, clicks Sign in and waits until the login screen starts its
     * next screen (LogoActivity, or ChangePasswordActivity / DevicePinActivity when the server asks).
     * Returns that screen's intent. Fails with the message of the login's dialog when it shows one.
     * The app must be signed out (a signed-in launcher opens the main tabs): sign out first, e.g.
     * with the More tab's logout.
     */
    public static Intent as(String loginId, String password) {
        LoginActivity login = openLogin();
        Intent next = submit(login, loginId, password);
        if (next == null) {
            throw new AssertionError("Sign-in of " + loginId + " stopped at: " + text(ShadowDialog.getLatestDialog()));
        }
        return next;
    }

    /**
     * Types loginId and password into the login screen, clicks Sign in and waits until it starts its
     * next screen, whose intent it returns, or shows a dialog (then it returns null; the dialog is
     * ShadowDialog.getLatestDialog()). A dialog left showing is dismissed first, as its OK would.
     */
    public static Intent submit(LoginActivity login, String loginId, String password) {
        if (showing(ShadowDialog.getLatestDialog())) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        ((EditText) login.findViewById(R.id.login_id)).setText(loginId);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        login.findViewById(R.id.login_login_btn).performClick();
        Intent[] next = {null};
        waitFor(() -> (next[0] = nextAppScreen(login)) != null || showing(ShadowDialog.getLatestDialog()),
                "the login screen to start its next screen or show a dialog");
        return next[0];
    }

    /**
     * Lets the phone allow what the login checks (phone state and numbers, the overlay, no battery
     * optimisation), gives it an active Wi-Fi network, then launches the app from its launcher
     * intent and follows it to the login screen, whose first-run terms it accepts when they show.
     */
    public static LoginActivity openLogin() {
        Application app = RuntimeEnvironment.getApplication();
        allowPhone(app);
        setNetwork(true);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens that earlier steps started and no one opened
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity startup = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        Intent toLogin = nextAppScreen(startup);
        if (toLogin == null || !LoginActivity.class.getName().equals(toLogin.getComponent().getClassName())) {
            throw new AssertionError("The launcher did not open the login screen (signed in already?) but " + toLogin);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        Dialog terms = ShadowDialog.getLatestDialog();
        if (showing(terms) && terms.findViewById(R.id.accept_button) != null) {
            terms.findViewById(R.id.accept_button).performClick();
            idle();
        }
        return login;
    }

    /** Grants the runtime permissions that the login and the screens after it check. */
    public static void allowPhone(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /** Gives the phone a connected Wi-Fi network as its active one, or none. */
    public static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** The next screen of this app that the activity started (other apps' screens are skipped), or null. */
    public static Intent nextAppScreen(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                return next;
            }
        }
        return null;
    }

    /** Runs the main looper's due tasks once. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper, with short sleeps for the app's background threads, until condition
     * holds; fails after TIMEOUT_MS naming what it waited for.
     */
    public static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** True when the dialog exists and shows. */
    public static boolean showing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    /** The text of a TextView of the screen. */
    public static String text(android.app.Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts that the dialog shows (its message first), for assertions and failure messages. */
    public static String text(Dialog dialog) {
        if (dialog == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /*
     * The main tabs (a TabActivity) under Robolectric. Its own TabActivity and TabHost shadows put
     * the tabs on a TabHost apart from the layout's, so the layout's TabWidget has no tab views and
     * the main tabs fail at their first getChildTabViewAt. robolectric.properties names these four
     * shadows for every test: the framework's own TabActivity, TabHost and TabSpec run; only the
     * tab's activity is not started (TabContent records its intent).
     */

    /** Lets the framework's TabActivity run (its TabHost is the layout's). */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    /** Lets the framework's TabHost run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** Lets the framework's TabSpec run. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Starts no tab activity: records the intent of each tab shown, by its tag, and shows an empty window. */
    @Implements(LocalActivityManager.class)
    public static class TabContent {
        /** The intents of the tabs shown, by tab tag, in the order first shown (static: clear it in the test). */
        public static final Map<String, Intent> shown = new LinkedHashMap<>();

        @RealObject
        private LocalActivityManager real;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            shown.put(id, intent);
            return ShadowWindow.create((Context) ReflectionHelpers.getField(real, "mParent"));
        }
    }
}
