/*
 * Checks the More tab, Settings, IDD management and saved number screens under Robolectric,
 * against the account map of StandInServer for one login and against what the device stores
 * through DataManipulate and PhoneNoDbHelper. Each test signs in through SignIn, changes the
 * account map where it needs a server state, builds a screen and drives its buttons and dialogs.
 * Before asserting, it waits with SignIn.waitFor on a progress bar, a dialog or a stored value.
 * The helpers at the end hold the shared flows: openSettings waits out Settings' status refresh,
 * forwardTo and save fill and confirm entries, and latestMessage and figures read what a screen
 * shows.
 */
package com.obmemex.mobile.hktsmartline;

import static com.obmemex.mobile.hktsmartline.SignIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.obmemex.mobile.hktsmartline.activity.AboutUsActivity;
import com.obmemex.mobile.hktsmartline.activity.IDDCountryWhitelistActivity;
import com.obmemex.mobile.hktsmartline.activity.IDDManagementActivity;
import com.obmemex.mobile.hktsmartline.activity.IDDManagementInOutUsageActivity;
import com.obmemex.mobile.hktsmartline.activity.IDDManagementMinuteCounterActivity;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.activity.PhoneNoAddActivity;
import com.obmemex.mobile.hktsmartline.activity.PhoneNoEditActivity;
import com.obmemex.mobile.hktsmartline.activity.SettingActivity;
import com.obmemex.mobile.hktsmartline.activity.StartupActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.model.PhoneNo;
import com.obmemex.mobile.hktsmartline.service.DownloadLogoService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.sqlite.PhoneNoDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandIn;
import standin.StandInServer;

/** The More tab, Settings, IDD management and saved numbers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends StandIn {
    /**
     * The one login used by every test here; changes to its server state go through
     * StandInServer.account(ID).
     */
    private static final String ID = "more@example.com";
    private static final String PW = "more1234";

    /**
     * The application context, used for strings, services, files and the device's stores.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logoutStopsTheServicesAndOpensTheLoginScreenSignedOut() {
        SignIn.as(ID, PW);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // This drains the record of services stopped during sign-in and setup, so the set built
        // after logout holds only the stops that logout caused.
        while (shadowOf(app).getNextStoppedService() != null) {
            // only the stops of the logout count
        }
        more.findViewById(R.id.logout_btn).performClick();
        // Logout asks for confirmation first, and only its positive button signs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();

        Intent next = SignIn.nextAppScreen(more);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is given the login id as LOGIN_ID.
        assertEquals(ID, next.getStringExtra("LOGIN_ID"));
        assertTrue(more.isFinishing());
        Set<String> stopped = new HashSet<>();
        for (Intent service; (service = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(service.getComponent().getClassName());
        }
        // All three services must be among the stops, and the set is printed as the failure
        // message.
        assertTrue(stopped.toString(), stopped.contains(NetWorkCheckingService.class.getName())
                && stopped.contains(SmartLineService.class.getName()) && stopped.contains(DownloadLogoService.class.getName()));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A launch through the package's launcher intent starts StartupActivity, which now goes to
        // the login screen, so the signed-out state was stored and not just shown.
        Activity startup = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        assertEquals(LoginActivity.class.getName(), SignIn.nextAppScreen(startup).getComponent().getClassName());
    }

    @Test
    public void moreTabOpensSettingsTheUserGuideFromTheServerAndAbout() throws Exception {
        SignIn.as(ID, PW);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // The More tab shows the account's line number, 21230007 for this login.
        assertEquals("21230007", ((TextView) more.findViewById(R.id.setting_commsave_number)).getText().toString());

        more.findViewById(R.id.account_settings_btn).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(more).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Settings is started for a result with REQUEST_LOGOUT, the result that the
        // terminated-account test shows Settings returning; clearing the started list makes the
        // next read see the About screen.
        assertEquals(MoreActivity.REQUEST_LOGOUT, settings.requestCode);
        shadowOf(more).clearNextStartedActivities();

        more.findViewById(R.id.about_us_btn).performClick();
        Intent about = shadowOf(more).getNextStartedActivity();
        // About is told it comes from MORE and shows the build's version name after "Version ".
        assertEquals("MORE", about.getStringExtra("FROM"));
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals("Version " + BuildConfig.VERSION_NAME, ((TextView) aboutUs.findViewById(R.id.about_us_version)).getText().toString());

        more.findViewById(R.id.user_guide_btn).performClick();
        Intent[] viewer = {null};
        SignIn.waitFor(() -> (viewer[0] = shadowOf(more).getNextStartedActivity()) != null, "the user guide's viewer");
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("application/pdf", viewer[0].getType());
        // The user guide is fetched in the background and saved under PDF_PATH in the files
        // directory before the viewer starts; reading it as ISO-8859-1 maps every byte to one
        // char, so the PDF header and the escaped title can be searched as text.
        String pdf = new String(Files.readAllBytes(new File(app.getFilesDir(), MoreActivity.OpenPDFAsyncTask.PDF_PATH).toPath()),
                StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("(User Guide \\(English\\))"));
    }

    @Test
    public void eFaxAutoForwardIsWrittenToTheServerAndReadBackOnResume() {
        SignIn.as(ID, PW);
        SettingActivity settings = openSettings();
        // Before any address is set, the row shows the common n/a string.
        assertEquals(app.getString(R.string.common_na), text(settings, R.id.efax_setting_auto_fwd_email));
        settings.findViewById(R.id.switch_btn_efax_auto_fwd_to_email).performClick();
        forwardTo("office.example.com");
        // office.example.com is refused as invalid, and OK on that message opens the entry again
        // for forwardTo to fill.
        assertEquals(app.getString(R.string.efax_forward_email_invalid_address), SignIn.text(ShadowDialog.getLatestDialog()).split("\n")[0]);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick(); // OK opens the entry again
        forwardTo("office@example.com");
        // The server write is awaited first and the progress bar after it, since the screen can
        // still be updating once the server has the address.
        SignIn.waitFor(() -> "office@example.com".equals(StandInServer.account(ID).get("efax.autoForwardEmailList")),
                "the eFax server to keep the address");
        SignIn.waitFor(() -> settings.findViewById(R.id.progress_bar).getVisibility() == View.GONE, "the update");

        // Clearing the local copy makes the next Settings screen show the address only if it reads
        // it from the server.
        new DataManipulate(app).setEfaxAutoForwardEmailList(""); // the next screen reads it from the server
        SettingActivity again = openSettings();
        assertEquals("office@example.com", text(again, R.id.efax_setting_auto_fwd_email));
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_btn_efax_auto_fwd_to_email)).isChecked());
    }

    @Test
    public void settingsOfAnAccountTerminatedSinceLoginSayItAndSignOut() {
        SignIn.as(ID, PW);
        // The account is terminated after sign-in, so only the refresh that Settings runs on setup
        // can find it; the alert that was latest before setup is kept so the refresh's own dialog
        // can be told apart from it.
        StandInServer.account(ID).put("status", "terminated");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SignIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, "the status refresh's dialog");
        assertEquals(app.getString(R.string.account_terminated), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignIn.idle();
        assertTrue(settings.isFinishing());
        // OK on that dialog closes Settings with RESULT_OK and the login id, and the device's
        // login flag becomes "NO".
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(ID, shadowOf(settings).getResultIntent().getStringExtra("LOGIN_ID"));
        assertEquals("NO", new DataManipulate(app).getIsLogin());
    }

    @Test
    public void fmiGatewayIsWrittenToTheServerAndReadBackToDeleteIt() {
        SignIn.as(ID, PW);
        DataManipulate dm = new DataManipulate(app);
        dm.setCallThroughMobileNumber("91234571"); // the mobile number that the setup wizard stores
        Map<String, String> account = StandInServer.account(ID);

        // Settings shows the FMI switch off at first, since the account has no gateway yet.
        SwitchCompat fmi = fmiSwitch(openSettings());
        assertFalse(fmi.isChecked());
        fmi.performClick();
        // The local flag is the wait condition because the gateway is added in the background; the
        // stored mobile number then becomes the account's linePort.
        SignIn.waitFor(() -> dm.getAllowFmiGateWay(), "the gateway to be added");
        assertEquals("91234571", account.get("linePort"));

        // A new Settings screen must show the switch on, and switching it off empties linePort
        // again.
        fmi = fmiSwitch(openSettings());
        assertTrue(fmi.isChecked());
        fmi.performClick();
        SignIn.waitFor(() -> !dm.getAllowFmiGateWay(), "the gateway to be deleted");
        assertEquals("", account.get("linePort"));
    }

    @Test
    public void fmiGatewayRefusedWithoutMobileNumberPutsTheSwitchBack() {
        SignIn.as(ID, PW);
        SwitchCompat fmi = fmiSwitch(openSettings());
        fmi.performClick();
        // With no mobile number stored, adding the gateway fails with the FMI error, the switch
        // flips back, and neither the local flag nor linePort changes.
        SignIn.waitFor(() -> SignIn.text(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.fmi_error_message)),
                "the FMI error");
        assertFalse(fmi.isChecked());
        assertFalse(new DataManipulate(app).getAllowFmiGateWay());
        assertEquals("", StandInServer.account(ID).get("linePort"));
    }

    @Test
    public void iddManagementShowsTheCallMinutesOfTheServer() {
        SignIn.as(ID, PW);
        // The minsO.monthCounter value of 251 feeds the figures below: "251 of 600 minutes used"
        // on the quota screen and "251 minutes" on the usage screen.
        StandInServer.account(ID).put("minsO.monthCounter", "251");
        Intent intent = new Intent(app, IDDManagementActivity.class).putExtra("from", "IDDMORE");
        IDDManagementActivity idd = Robolectric.buildActivity(IDDManagementActivity.class, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        SignIn.waitFor(() -> !loading.isShowing(), "the call minutes");
        // The loading dialog must still be the latest after it closes, so the minutes loaded with
        // no error dialog.
        assertTrue(ShadowDialog.getLatestDialog() == loading);

        idd.findViewById(R.id.llayout_idd_mgnt_monthly_quota_bar).performClick();
        // figures builds the minute counter screen from the intent the quota bar started and
        // returns its text.
        String quota = figures(IDDManagementMinuteCounterActivity.class, shadowOf(idd).getNextStartedActivity());
        assertTrue(quota, quota.contains("Line: 21230007") && quota.contains("This month: 251 of 600 minutes used (extra minutes: 30)")
                && quota.contains("Today: 12 of 60") && quota.contains("This month: 47 of 300"));

        idd.findViewById(R.id.llayout_idd_mgnt_inout_usage_bar).performClick();
        String usage = figures(IDDManagementInOutUsageActivity.class, shadowOf(idd).getNextStartedActivity());
        assertTrue(usage, usage.contains("This month: 251 minutes") && usage.contains("Incoming calls (line 21230007)\nThis month: 47 minutes"));

        idd.findViewById(R.id.llayout_idd_mgnt_whitelist_country_bar).performClick();
        IDDCountryWhitelistActivity whitelist = Robolectric.buildActivity(IDDCountryWhitelistActivity.class,
                shadowOf(idd).getNextStartedActivity()).setup().get();
        // Whitelist rows are maps read in adapter order, so the expected list checks their order
        // too.
        ListView list = whitelist.getListView();
        List<String> countries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            countries.add(row.get("CountryPrefix") + " " + row.get("CountryName"));
        }
        assertEquals(Arrays.asList("+1 Canada", "+1 United States", "+44 United Kingdom", "+86 China"), countries);
    }

    @Test
    public void iddManagementWithoutCallMinutesSaysSoAndCloses() {
        SignIn.as(ID, PW);
        // Without minsT.monthLimit the account has no monthly limit, which the screen reports as
        // unknown before closing on OK.
        StandInServer.account(ID).remove("minsT.monthLimit");
        Intent intent = new Intent(app, IDDManagementActivity.class).putExtra("from", "IDDMORE");
        IDDManagementActivity idd = Robolectric.buildActivity(IDDManagementActivity.class, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The wait ends once an alert other than the loading dialog is the latest.
        SignIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != loading, "the failure");
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.idd_mgnt_unknown_limit), shadowOf(failure).getMessage().toString());
        failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignIn.idle();
        assertTrue(idd.isFinishing());
    }

    @Test
    public void savedNumberIsAddedEditedAndDeleted() {
        SignIn.as(ID, PW);
        PhoneNoAddActivity add = Robolectric.buildActivity(PhoneNoAddActivity.class).setup().get();
        save(add, R.id.phone_no_add_phone_number, "+442071234567", R.id.phone_no_add_description, "London office",
                R.id.phone_no_add_save_btn);
        assertEquals(app.getString(R.string.phone_no_add_succeeded_msg), latestMessage());
        // A successful save stores exactly one row, with the description as typed.
        List<PhoneNo> saved = PhoneNoDbHelper.queryAll(app);
        assertEquals(1, saved.size());
        assertEquals("London office", saved.get(0).getDescription());

        // The edit screen takes the number, description and row id as extras, and the id picks
        // which row it updates.
        Intent intent = new Intent(app, PhoneNoEditActivity.class).putExtra("phone_number", saved.get(0).getPhoneNumber())
                .putExtra("description", saved.get(0).getDescription()).putExtra("id", saved.get(0).getId());
        PhoneNoEditActivity edit = Robolectric.buildActivity(PhoneNoEditActivity.class, intent).setup().get();
        assertEquals("+442071234567", ((EditText) edit.findViewById(R.id.phone_no_edit_phone_number)).getText().toString());
        save(edit, R.id.phone_no_edit_phone_number, "+14155550100", R.id.phone_no_edit_description, "San Francisco office",
                R.id.phone_no_edit_save_btn);
        // The row is updated in place under the same id, and the success alert's OK then closes
        // the screen.
        PhoneNo edited = PhoneNoDbHelper.queryById(app, saved.get(0).getId());
        assertEquals("+14155550100", edited.getPhoneNumber());
        assertEquals("San Francisco office", edited.getDescription());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignIn.idle();
        assertTrue(edit.isFinishing());

        // The rebuilt screen comes from the first intent, so it still carries the old number; the
        // delete message names that number, and queryAll returns null rather than an empty list
        // once no rows remain.
        edit = Robolectric.buildActivity(PhoneNoEditActivity.class, intent).setup().get();
        edit.findViewById(R.id.phone_no_edit_delete).performClick();
        assertEquals("Phone number +442071234567 is deleted.", latestMessage());
        assertNull(PhoneNoDbHelper.queryAll(app));
    }

    @Test
    public void badSavedNumbersAreRefused() {
        SignIn.as(ID, PW);
        PhoneNoAddActivity add = Robolectric.buildActivity(PhoneNoAddActivity.class).setup().get();
        // Each case is typed into the same add screen, and its number is the failure label, so a
        // broken case names its own input.
        String[][] refusals = {
            {"", app.getString(R.string.phone_no_add_phone_number_empty)},
            {"0012025550100", app.getString(R.string.idd_prefix_activePhone_alert)}, // the account's IDD prefix
            {"0060312345678", app.getString(R.string.idd_prefix_activePhone_alert)},
            {"+33142685300", app.getString(R.string.idd_prefix_blocking_countrycode_message)}, // not on the whitelist
        };
        for (String[] refusal : refusals) {
            save(add, R.id.phone_no_add_phone_number, refusal[0], R.id.phone_no_add_description, "x", R.id.phone_no_add_save_btn);
            assertEquals(refusal[0], refusal[1], latestMessage());
            // Dismissing the alert keeps a stale message from being read as the next case's
            // refusal.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // None of the refused numbers was stored, while +85221230001 is accepted on the same
        // screen afterwards.
        assertNull(PhoneNoDbHelper.queryAll(app));
        save(add, R.id.phone_no_add_phone_number, "+85221230001", R.id.phone_no_add_description, "x", R.id.phone_no_add_save_btn);
        assertEquals(app.getString(R.string.phone_no_add_succeeded_msg), latestMessage());
    }

    /** Opens Settings as the More tab does and waits for its status refresh to end. */
    private SettingActivity openSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View progress = settings.findViewById(R.id.progress_bar);
        // Settings runs a status refresh on setup behind progress_bar, and callers only act once
        // that bar is gone.
        SignIn.waitFor(() -> progress.getVisibility() == View.GONE, "the status refresh");
        return settings;
    }

    /** Types the address into the auto-forward entry dialog and confirms it. */
    private static void forwardTo(String address) {
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.call_fwd_email_input)).setText(address);
        entry.findViewById(R.id.positive_btn).performClick();
        // SignIn.idle lets the confirm click's handling run before the caller reads the next
        // dialog.
        SignIn.idle();
    }


    private static SwitchCompat fmiSwitch(SettingActivity settings) {
        // The FMI row must be visible, so a test fails here and not on a click of a hidden switch.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_mobile_fmi_layout).getVisibility());
        return settings.findViewById(R.id.setting_switch_btn_mobile_fmi);
    }

    /** The figures that an IDD management screen started by intent shows. */
    private static String figures(Class<? extends Activity> screen, Intent intent) {
        // A null intent means the bar's click started no screen; both minute screens show their
        // figures in idd_mgnt_figures_text.
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        return ((TextView) activity.findViewById(R.id.idd_mgnt_figures_text)).getText().toString();
    }

    private static void save(Activity screen, int numberField, String number, int descriptionField, String description, int saveButton) {
        ((EditText) screen.findViewById(numberField)).setText(number);
        ((EditText) screen.findViewById(descriptionField)).setText(description);
        // The save click's checks and messages are handled after SignIn.idle, so the caller can
        // read the resulting alert at once.
        screen.findViewById(saveButton).performClick();
        SignIn.idle();
    }

    private static String latestMessage() {
        // Only the newest AlertDialog is read, so messages shown in other dialog types are not
        // seen here.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
