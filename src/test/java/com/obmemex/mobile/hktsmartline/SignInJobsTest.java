/*
 * Drives the app's sign-in flows end to end under Robolectric: each test builds the app's
 * activities one at a time, hands each one the Intent the previous screen started, and checks
 * which screen comes next, what the last dialog says, and what DataManipulate and the
 * StandInServer accounts hold afterwards. Sign-ins go through the SignIn helper, whose submit
 * returns null when an attempt stops at a message. The private helpers launch, afterLogo and
 * signOut wrap the startup screen, the logo timer and the logout. State passes between steps
 * through what DataManipulate stores, static fields such as LoginActivity.isFirstSetup and
 * StartupActivity.fromNoti, and the server's account maps, which tests edit directly to set up
 * their cases.
 */
package com.obmemex.mobile.hktsmartline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.activity.ChangePasswordActivity;
import com.obmemex.mobile.hktsmartline.activity.DevicePinActivity;
import com.obmemex.mobile.hktsmartline.activity.HandleMessagingNotification;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.LogoActivity;
import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.activity.SettingActivity;
import com.obmemex.mobile.hktsmartline.activity.SetupActivity;
import com.obmemex.mobile.hktsmartline.activity.StartupActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * Start, sign in, change password and the main tabs: run from the launcher through the app's
 * own screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest extends standin.StandIn {

    /**
     * The one Robolectric application for every step; a DataManipulate built on it after a step
     * reads what the app stored during that step.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signed out the launcher opens the login screen, signed in the main tabs; a notification's relaunch opens its tab. */
    @Test
    public void launcherOpensLoginWhenSignedOutAndMainTabsWhenSignedIn() {
        // Nothing is signed in yet, so the startup screen forwards to the login.
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());

        // After this sign-in the same launch path leads to the main tabs instead.
        SignIn.as("voip@example.com", "voip1234");
        assertEquals(IFMCInternetCallTabActivity.class.getName(), launch().getComponent().getClassName());

        // a voicemail notification's click: HandleMessagingNotification relaunches the app
        Activity handler = Robolectric.buildActivity(HandleMessagingNotification.class).setup().get();
        // The handler does not open the tabs itself; it starts StartupActivity, whose Intent is
        // replayed on the next line.
        Intent startup = SignIn.nextAppScreen(handler);
        assertEquals(StartupActivity.class.getName(), startup.getComponent().getClassName());
        // StartupActivity is built with the handler's Intent, so what that Intent carries reaches
        // the tabs Intent, which then selects the voicemail tab rather than the keypad home tab.
        Intent tabs = SignIn.nextAppScreen(Robolectric.buildActivity(StartupActivity.class, startup).setup().get());
        IFMCInternetCallTabActivity main = Robolectric.buildActivity(IFMCInternetCallTabActivity.class, tabs).setup().get();
        assertEquals("voicemail", main.getTabHost().getCurrentTabTag());
        // The notification marker is a static field, so it is checked to be back to null once the
        // tabs have opened; a leftover value would outlive this launch.
        assertNull(StartupActivity.fromNoti);
    }

    /**
     * A sign-in opens the logo screen, then the setup wizard on the first login of the
     * account; a later one opens the main tabs: five tabs in order, enabled by the subscription,
     * on the home tab, with the background services started.
     */
    @Test
    public void signInOpensSetupOnFirstLoginAndMainTabsAfter() {
        // The sign-in returns the logo screen's Intent, not the next screen directly.
        Intent logo = SignIn.as("voip@example.com", "voip1234");
        assertEquals(LogoActivity.class.getName(), logo.getComponent().getClassName());
        // The setup wizard follows the logo because this is the account's first login in this app
        // state.
        assertEquals(SetupActivity.class.getName(), afterLogo(logo).getComponent().getClassName());
        DataManipulate dm = new DataManipulate(app);
        // The login stores "YES" and the XSI user name the server returned for this account.
        assertEquals("YES", dm.getIsLogin());
        assertEquals("21230001", dm.getXSIUserName());

        // The static flag outlives the sign-out below, so it is set here rather than by running
        // the wizard's screens.
        LoginActivity.isFirstSetup = false; // as the wizard leaves it at its end
        signOut();
        // Changed on the server before signing in again, so the new subscription reaches the app
        // only through the second login's reply.
        StandInServer.account("voip@example.com").put("voicemail", "FALSE"); // voicemail no longer subscribed
        Intent next = afterLogo(SignIn.as("voip@example.com", "voip1234"));
        assertEquals(IFMCInternetCallTabActivity.class.getName(), next.getComponent().getClassName());

        // TabContent.shown maps a tab tag to the Intent its content was built from; it is cleared
        // so that only this activity's tabs fill it.
        SignIn.TabContent.shown.clear();
        ActivityController<IFMCInternetCallTabActivity> controller = Robolectric.buildActivity(IFMCInternetCallTabActivity.class, next).setup();
        IFMCInternetCallTabActivity main = controller.get();
        TabWidget tabs = main.getTabWidget();
        List<String> titles = new ArrayList<>();
        List<Boolean> enabled = new ArrayList<>();
        // Reads each tab view's label and enabled state in order, so the two lists line up index
        // by index with the tabs.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.textTab)).getText().toString());
            enabled.add(tabs.getChildTabViewAt(i).isEnabled());
        }
        // Five tabs in this fixed order; index 3 is voicemail and index 4 settings, which the taps
        // below rely on.
        assertEquals(Arrays.asList(app.getString(R.string.tab_title_presmgnt), app.getString(R.string.tab_title_recents),
                app.getString(R.string.tab_title_keypad), app.getString(R.string.tab_title_voicemail),
                app.getString(R.string.tab_title_settings)), titles);
        // SIM ring, no call-through, softphone, no voicemail
        assertEquals(Arrays.asList(true, false, true, false, true), enabled);
        // The home tab after a normal sign-in is the keypad, the third tab, not the first.
        assertEquals("keypad", main.getTabHost().getCurrentTabTag());
        tap(tabs.getChildTabViewAt(3)); // the disabled voicemail tab, which carries the badge
        // The disabled tab ignores the touch, so the current tab stays on the keypad.
        assertEquals("keypad", main.getTabHost().getCurrentTabTag());
        tap(tabs.getChildTabViewAt(4));
        // The settings tab's tag is "more", not "settings".
        assertEquals("more", main.getTabHost().getCurrentTabTag());
        // The keypad tab's content is DialPadActivity.
        assertEquals(DialPadActivity.class.getName(), SignIn.TabContent.shown.get("keypad").getComponent().getClassName());

        // the "NEW" badge on the voicemail tab: on a push message's broadcast, and on resume while one is unread
        assertFalse(main.haveNotiBadge.isShown());
        new DataManipulate(app).setHaveVMNoti("TRUE"); // as a voicemail push message leaves it
        // This broadcast action tells the open tabs to re-read the unread flag; SignIn.idle lets
        // the queued broadcast be delivered before the badge is checked.
        app.sendBroadcast(new Intent("com.obmemex.mobile.hktsmartline.intent.updatenotibadge"));
        SignIn.idle();
        assertTrue(main.haveNotiBadge.isShown());
        // A pause and resume with the flag still set keeps the badge; clearing the flag and
        // resuming again hides it, so the resume itself re-reads the flag.
        controller.pause().resume();
        assertTrue(main.haveNotiBadge.isShown());
        new DataManipulate(app).setHaveVMNoti("FALSE");
        controller.pause().resume();
        assertFalse(main.haveNotiBadge.isShown());

        List<String> services = new ArrayList<>();
        // Drains every service start Robolectric recorded; containsAll allows other services and
        // any order.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.containsAll(Arrays.asList(SmartLineService.class.getName(),
                NetWorkCheckingService.class.getName())));
    }

    /**
     * Declining the first-run terms closes the login; an empty ID, an ID without "@", a wrong
     * password, an unknown ID (whose Help opens the user guide) and a terminated account each give
     * their message, and nothing signs in.
     */
    @Test
    public void declinedTermsCloseTheLoginAndWrongEntriesGiveTheirMessages() {
        // SignIn.allowPhone runs before LoginActivity is built, so its effect is in place when the
        // activity sets up.
        SignIn.allowPhone(app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh login screen shows the first-run terms dialog; its decline button finishes the
        // activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.decline_button).performClick();
        assertTrue(login.isFinishing());

        // A second login screen for the entry checks below.
        login = SignIn.openLogin();
        // submit returns null when the attempt ends at a dialog instead of opening a screen;
        // message() then reads that dialog's first line.
        assertNull(SignIn.submit(login, "", "voip1234"));
        assertEquals(app.getString(R.string.login_error_userid_empty), message());
        // An ID without "@" gets its own message, apart from the empty case.
        assertNull(SignIn.submit(login, "voip.example.com", "voip1234"));
        assertEquals(app.getString(R.string.login_error_userid_invalid), message());
        // A known ID with a wrong password gets the password message, not the generic one.
        assertNull(SignIn.submit(login, "voip@example.com", "wrong123"));
        assertEquals(app.getString(R.string.account_auth_fail_pwd), message());
        // an unknown ID: the generic message, whose Help opens the user guide
        assertNull(SignIn.submit(login, "nobody@example.com", "voip1234"));
        assertEquals(app.getString(R.string.login_error_login_incorrect), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A one-element array lets the lambda keep the Intent it polls for, as a lambda can't
        // assign a local variable.
        Intent[] guide = {null};
        // The guide is started after the Help button's click, so activity starts are polled until
        // one is recorded.
        SignIn.waitFor(() -> (guide[0] = shadowOf(app).getNextStartedActivity()) != null, "the user guide");
        // The guide opens as a PDF view Intent, not as one of the app's screens.
        assertEquals(Intent.ACTION_VIEW, guide[0].getAction());
        assertEquals("application/pdf", guide[0].getType());
        assertNull(SignIn.submit(login, "terminated@example.com", "term1234"));
        assertEquals(app.getString(R.string.account_terminated), message());
        // None of the five failed submits may leave the login state at "YES".
        assertNotEquals("YES", new DataManipulate(app).getIsLogin());
    }

    /** Without a connection, the stored account signs in offline with its password only. */
    @Test
    public void offlineSignInTakesTheStoredAccountOnly() {
        // One online sign-in stores the account and password that the offline check compares
        // against.
        SignIn.as("voip@example.com", "voip1234");
        signOut();
        LoginActivity login = SignIn.openLogin();
        // The network goes off only after the login screen is open.
        SignIn.setNetwork(false);

        // Offline, the stored ID with a wrong password gets the generic incorrect message, not the
        // password message of the online case.
        assertNull(SignIn.submit(login, "voip@example.com", "wrong123"));
        assertEquals(app.getString(R.string.login_error_login_incorrect), message());
        // An ID other than the stored one can't be checked offline and gets the no-connection
        // message.
        assertNull(SignIn.submit(login, "callthrough@example.com", "call1234"));
        assertEquals(app.getString(R.string.login_error_no_connection), message());

        // The right password still returns null: the offline sign-in first asks for confirmation,
        // and the logo screen follows only after the positive button.
        assertNull(SignIn.submit(login, "voip@example.com", "voip1234"));
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignIn.idle();
        assertEquals(LogoActivity.class.getName(), SignIn.nextAppScreen(login).getComponent().getClassName());
        assertEquals("YES", new DataManipulate(app).getIsLogin());
    }

    /** An account with a device PIN: the PIN screen, then the login again with the PIN. */
    @Test
    public void devicePinIsAskedAndTheLoginRunsAgainWithIt() {
        LoginActivity login = SignIn.openLogin();
        // This account's login asks for a device PIN, so submit stops at the message that the PIN
        // was sent.
        assertNull(SignIn.submit(login, "pin@example.com", "pin12345"));
        assertEquals(app.getString(R.string.device_pin_sent_okay), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the OK button lets the login start the PIN screen.
        SignIn.idle();
        Intent pinIntent = SignIn.nextAppScreen(login);
        assertEquals(DevicePinActivity.class.getName(), pinIntent.getComponent().getClassName());
        // The PIN screen gets the account's contact address in "emailStr", which differs from the
        // login ID.
        assertEquals("pin.owner@example.com", pinIntent.getStringExtra("emailStr"));

        DevicePinActivity pin = Robolectric.buildActivity(DevicePinActivity.class, pinIntent).setup().get();
        ((EditText) pin.findViewById(R.id.device_pin_input)).setText("482916");
        // OK finishes the PIN screen with a result instead of starting another screen.
        pin.findViewById(R.id.device_pin_ok_btn).performClick();
        assertTrue(pin.isFinishing());
        // Robolectric doesn't pass results between separately built activities, so the PIN
        // screen's result code and Intent are handed to the login here.
        shadowOf(login).receiveResult(pinIntent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        Intent[] next = {null};
        // The login then runs again with the PIN, and its next screen is polled for until one is
        // recorded.
        SignIn.waitFor(() -> (next[0] = SignIn.nextAppScreen(login)) != null, "the login with the PIN");
        assertEquals(LogoActivity.class.getName(), next[0].getComponent().getClassName());
        // The entered PIN is stored in the app.
        assertEquals("482916", new DataManipulate(app).getDevicePin());
    }

    /** Forgot password sends the reset for a known address and tells when it fails. */
    @Test
    public void forgotPasswordSendsTheReset() {
        LoginActivity login = SignIn.openLogin();
        ((EditText) login.findViewById(R.id.login_id)).setText("voip@example.com");
        // The forgot-password prompt takes the ID already typed into the login field.
        login.findViewById(R.id.login_forget_pwd).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for a showing dialog other than the prompt, since the reply only appears once the
        // reset request has been answered.
        SignIn.waitFor(() -> ShadowDialog.getLatestDialog() != prompt && SignIn.showing(ShadowDialog.getLatestDialog()), "the reply");
        assertEquals(app.getString(R.string.forget_pwd_success), message());
    }

    /** A password that must change is changed at login; the server then takes only the new one. */
    @Test
    public void passwordThatMustChangeIsChangedAtLogin() {
        // This account's sign-in returns the change-password screen instead of the logo screen.
        Intent change = SignIn.as("mustchange@example.com", "temp1234");
        assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
        ((EditText) screen.findViewById(R.id.update_pw_old_pw_edit)).setText("temp1234");
        ((EditText) screen.findViewById(R.id.update_pw_new_pw_edit)).setText("fresh5678");
        ((EditText) screen.findViewById(R.id.update_pw_re_new_pw_edit)).setText("fresh5678");
        // Saving sends the change and then signs in, which the wait below sees as the logo screen.
        screen.findViewById(R.id.save_btn).performClick();
        Intent[] next = {null};
        SignIn.waitFor(() -> (next[0] = SignIn.nextAppScreen(screen)) != null, "the change");
        assertEquals(LogoActivity.class.getName(), next[0].getComponent().getClassName());
        // The server's account now holds the new password.
        assertEquals("fresh5678", StandInServer.account("mustchange@example.com").get("pw"));
        assertEquals("YES", new DataManipulate(app).getIsLogin());

        signOut();
        LoginActivity login = SignIn.openLogin();
        // After the logout the old password gets the password message, and the new one opens the
        // logo screen at once.
        assertNull(SignIn.submit(login, "mustchange@example.com", "temp1234"));
        assertEquals(app.getString(R.string.account_auth_fail_pwd), message());
        assertEquals(LogoActivity.class.getName(), SignIn.submit(login, "mustchange@example.com", "fresh5678").getComponent().getClassName());
    }

    /** From Settings the password changes on the server and in the app, which then signs in with the new one only. */
    @Test
    public void passwordIsChangedFromSettings() {
        SignIn.as("voip@example.com", "voip1234");
        // SettingActivity is built on its own; the tabs aren't needed for this path.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_change_pwd_btn).performClick();
        Intent change = SignIn.nextAppScreen(settings);
        // "FROM" marks a change from Settings; that path ends in a dialog, so the test waits for
        // one instead of a next screen.
        assertEquals("SETTING", change.getStringExtra("FROM"));
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
        ((EditText) screen.findViewById(R.id.update_pw_old_pw_edit)).setText("voip1234");
        ((EditText) screen.findViewById(R.id.update_pw_new_pw_edit)).setText("newpass99");
        ((EditText) screen.findViewById(R.id.update_pw_re_new_pw_edit)).setText("newpass99");
        screen.findViewById(R.id.save_btn).performClick();
        SignIn.waitFor(() -> SignIn.showing(ShadowDialog.getLatestDialog()), "the change");
        // contains, not equals: the success text is only part of the dialog's message.
        assertTrue(SignIn.text(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.change_password_success2)));
        assertEquals("newpass99", StandInServer.account("voip@example.com").get("pw"));
        // Both the server's account and the app's stored password now hold the new value.
        assertEquals("newpass99", new DataManipulate(app).getPwd());
    }

    /**
     * When the server no longer takes the stored password (changed elsewhere), the
     * change of password logs out, and the main tabs then return to the login screen.
     */
    @Test
    public void passwordChangedElsewhereForcesTheLogout() {
        SignIn.as("voip@example.com", "voip1234");
        // The tabs are open before the server password changes, so their resume below is what
        // meets the logout.
        ActivityController<IFMCInternetCallTabActivity> tabs =
                Robolectric.buildActivity(IFMCInternetCallTabActivity.class).setup();
        // Changing the password on the server leaves the app's stored one out of date.
        StandInServer.account("voip@example.com").put("pw", "elsewhere1");

        // The change screen is built with the Settings extra directly, not through
        // SettingActivity.
        Intent change = new Intent(app, ChangePasswordActivity.class).putExtra("FROM", "SETTING");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
        ((EditText) screen.findViewById(R.id.update_pw_old_pw_edit)).setText("voip1234");
        ((EditText) screen.findViewById(R.id.update_pw_new_pw_edit)).setText("newpass99");
        ((EditText) screen.findViewById(R.id.update_pw_re_new_pw_edit)).setText("newpass99");
        screen.findViewById(R.id.save_btn).performClick();
        // The server refuses the stored password, so the change stops at the password message.
        SignIn.waitFor(() -> SignIn.showing(ShadowDialog.getLatestDialog()), "the account check");
        assertTrue(SignIn.text(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.account_auth_fail_pwd)));
        // The dialog's positive_btn finishes the change screen and logs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertTrue(screen.isFinishing());
        // The change never reached the server, which still holds the password set there.
        assertEquals("elsewhere1", StandInServer.account("voip@example.com").get("pw"));

        // Resuming the tabs after the logout sends them to the login and finishes them.
        tabs.pause().resume();
        assertEquals(LoginActivity.class.getName(), SignIn.nextAppScreen(tabs.get()).getComponent().getClassName());
        assertTrue(tabs.get().isFinishing());
        // A fresh launch also reaches the login, so the logout was stored.
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    /** A finger's tap in the middle of the view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same moment at the view's centre make a tap; SignIn.idle then runs
        // whatever the tap posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        SignIn.idle();
    }

    /** A server version above the app's blocks the main tabs. */
    @Test
    public void serverVersionAboveTheAppsBlocksTheMainTabs() {
        // The server reports an Android app version above this build's, which the tabs meet when
        // they are created.
        StandInServer.account("voip@example.com").put("slAppVerAndroid", "4.0");
        SignIn.as("voip@example.com", "voip1234");
        IFMCInternetCallTabActivity main = Robolectric.buildActivity(IFMCInternetCallTabActivity.class).setup().get();
        AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the first line is compared; more text follows after a newline.
        assertEquals(app.getString(R.string.version_expired), SignIn.text(expired).split("\n")[0]);
        // The negative button closes the tabs instead of going on.
        expired.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        SignIn.idle();
        assertTrue(main.isFinishing());
    }

    private Intent launch() {
        // StartupActivity is built with the package's launcher Intent, as a tap on the app icon
        // would start it, and the screen it opens is returned.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return SignIn.nextAppScreen(Robolectric.buildActivity(StartupActivity.class, launcher).setup().get());
    }

    /** The screen that the logo screen opens when its time is up. */
    private Intent afterLogo(Intent logo) {
        LogoActivity screen = Robolectric.buildActivity(LogoActivity.class, logo).setup().get();
        // Advancing the main looper two seconds lets the logo screen's delayed start run before
        // nextAppScreen reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return SignIn.nextAppScreen(screen);
    }

    /** Logout from the More tab. */
    private void signOut() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.logout_btn).performClick();
        // The logout waits for confirmation in a dialog whose positive_btn confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        SignIn.idle();
        // The logout stores "NO", which the later launches depend on.
        assertEquals("NO", new DataManipulate(app).getIsLogin());
        assertEquals(LoginActivity.class.getName(), SignIn.nextAppScreen(more).getComponent().getClassName());
    }

    /** The first line (the message) of the dialog shown last. */
    private static String message() {
        // split keeps the first line; text without a newline comes back whole.
        return SignIn.text(ShadowDialog.getLatestDialog()).split("\n")[0];
    }
}
