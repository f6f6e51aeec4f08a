package com.obmemex.mobile.hktsmartline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.LogoActivity;
import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.activity.SetupActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import standin.StandInServer;

/** The setup wizard that a first login opens (SetupActivity), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardJobsTest extends standin.StandIn {
    private static final String ID = "new@example.com";
    private static final String PASSWORD = "new12345";

    /**
     * Every page of a first login's wizard (portal password, mobile number and name, office-call
     * label, call forwarding of the vacant line, voicemail language) sets what it shows on the
     * server; the last opens the main tabs, and a later login skips the wizard.
     */
    @Test
    public void firstLoginWizardSetsEachStepAndOpensTheMainTabs() {
        SetupActivity setup = openWizard();
        Map<String, String> server = StandInServer.account(ID);

        page(setup, R.id.setup_onecomm_portal_pwd);
        type(setup, R.id.setup_onecomm_portal_pwd_input, "246810");
        next(setup);

        page(setup, R.id.setup_call_thru);
        assertEquals("246810", server.get("bwPassword"));
        type(setup, R.id.setup_call_thru_number, "91234567");
        type(setup, R.id.setup_first_name_edittext, "Siu Fung");
        type(setup, R.id.setup_last_name_edittext, "Cheung");
        next(setup);

        page(setup, R.id.setup_label_office_call);
        assertEquals("Siu Fung Cheung 91234567", server.get("userFName") + " " + server.get("userLName") + " " + server.get("mobile"));
        // SIM ring rings that mobile, in "reach me everywhere", with this phone registered for new-call pushes
        assertEquals("true 91234567 1", server.get("simRing.active") + " " + server.get("simRing.address") + " " + server.get("featureGroup"));
        assertTrue(server.toString(), server.keySet().stream().anyMatch(key -> key.startsWith("pushRegistration.")));
        CompoundButton label = setup.findViewById(R.id.switch_btn_label_office_call);
        assertTrue(label.isChecked());
        label.performClick();
        next(setup);

        page(setup, R.id.setup_ngn3_call_forward_option);
        assertFalse(server.keySet().stream().anyMatch(key -> key.startsWith("pushRegistration.")));
        assertEquals("OFFICE_CALL_INDICATOR_OFF", new DataManipulate(setup).getOfficeCallIndicator());
        CompoundButton callForward = setup.findViewById(R.id.setup_ngn3_call_forward_option_part1_warning_toggleBtn);
        assertFalse(callForward.isChecked());
        callForward.performClick();
        next(setup);

        page(setup, R.id.setup_vm_lang);
        assertEquals("TRUE true true", server.get("idapStatus") + " " + server.get("busyRedirectToVoiceMail")
                + " " + server.get("noAnswerRedirectToVoiceMail"));
        setup.findViewById(R.id.switch_btn_vm_cantonese).performClick();
        next(setup);

        Intent[] tabs = {null};
        SignIn.waitFor(() -> (tabs[0] = SignIn.nextAppScreen(setup)) != null || showing() && !progress(), "the main tabs");
        assertNotNull(SignIn.text(ShadowDialog.getLatestDialog()), tabs[0]);
        assertEquals(SignIn.text(ShadowDialog.getLatestDialog()), IFMCInternetCallTabActivity.class.getName(),
                tabs[0].getComponent().getClassName());
        assertEquals("Cantonese", server.get("userRequestLanguage"));

        signOut();
        assertEquals(IFMCInternetCallTabActivity.class.getName(), afterLogo(SignIn.as(ID, PASSWORD)).getComponent().getClassName());
    }

    /**
     * An empty mobile number is refused on the page, one that is no Hong Kong mobile number by the
     * wizard's check before anything is set; both keep the wizard on its page.
     */
    @Test
    public void refusedMobileNumberGivesItsMessage() {
        SetupActivity setup = openWizard();
        page(setup, R.id.setup_onecomm_portal_pwd);
        type(setup, R.id.setup_onecomm_portal_pwd_input, "246810");
        next(setup);
        page(setup, R.id.setup_call_thru);
        type(setup, R.id.setup_first_name_edittext, "Siu Fung");
        type(setup, R.id.setup_last_name_edittext, "Cheung");
        String message = setup.getString(R.string.call_mgnt_presence_mgnt_prompt_everywhere_number_error_prompt);

        next(setup);
        assertEquals(message, String.valueOf(((EditText) setup.findViewById(R.id.setup_call_thru_number)).getError()));

        type(setup, R.id.setup_call_thru_number, "21234567"); // a fixed line
        next(setup);
        SignIn.waitFor(() -> showing() && !progress(), "the wizard's message");
        assertEquals(message, SignIn.text(ShadowDialog.getLatestDialog()).split("\n")[0]);
        assertTrue(setup.findViewById(R.id.setup_call_thru).isShown());
        assertEquals("", StandInServer.account(ID).get("mobile"));
        assertEquals("", StandInServer.account(ID).get("userFName"));
    }

    /**
     * When the profile can't be read at the wizard's start for another reason than the password or
     * the device PIN (here the account is gone from the platform), the wizard says so and closes.
     */
    @Test
    public void unreadableProfileAtTheStartGivesItsMessage() {
        Intent logo = SignIn.as(ID, PASSWORD);
        Intent next = afterLogo(logo);
        StandInServer.accounts().remove(ID);
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, next).setup().get();
        SignIn.waitFor(() -> showing() && !progress(), "the wizard's message");
        assertEquals(setup.getString(R.string.setup_retrv_user_request_fail), SignIn.text(ShadowDialog.getLatestDialog()).split("\n")[0]);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        SignIn.idle();
        assertTrue(setup.isFinishing());
    }

    /**
     * A first setup on MetaSwitch, whose only page is the mobile number: a refused number (a fixed
     * line) stops at its message, with nothing sent; a mobile number is set through CommPortal and
     * the wizard ends on the main tabs.
     */
    @Test
    public void metaSwitchFirstSetupRefusesAFixedLineAndEndsOnTheMainTabs() {
        SetupActivity setup = openWizard("metaoffice@example.com", "meta1203");
        page(setup, R.id.setup_call_thru);
        type(setup, R.id.setup_first_name_edittext, "Hoi Ching");
        type(setup, R.id.setup_last_name_edittext, "Mak");
        type(setup, R.id.setup_call_thru_number, "21234567");
        next(setup);
        SignIn.waitFor(() -> showing() && !progress(), "the wizard's message");
        assertEquals(setup.getString(R.string.call_mgnt_presence_mgnt_prompt_everywhere_number_error_prompt), SignIn.text(ShadowDialog.getLatestDialog()).split("\n")[0]);
        assertFalse("a request still runs", ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();

        type(setup, R.id.setup_call_thru_number, "97652130");
        next(setup);
        Intent[] tabs = {null};
        SignIn.waitFor(() -> (tabs[0] = SignIn.nextAppScreen(setup)) != null || showing() && !progress(), "the main tabs");
        assertNotNull(SignIn.text(ShadowDialog.getLatestDialog()), tabs[0]);
        assertEquals(IFMCInternetCallTabActivity.class.getName(), tabs[0].getComponent().getClassName());
        assertEquals("97652130", new DataManipulate(setup).getCallThroughMobileNumber());
        assertFalse(LoginActivity.isFirstSetup);
    }

    @After
    public void forgetTheToken() {
        MyInstanceIDListenerService.refreshedToken = null; // static: the next test's phone has none yet
    }

    /** Signs in with the first-login account and opens the screen that the logo screen goes to. */
    private static SetupActivity openWizard() {
        return openWizard(ID, PASSWORD);
    }

    private static SetupActivity openWizard(String id, String password) {
        Intent logo = SignIn.as(id, password);
        // the push host hands the phone its new token, as it does after the login's deleteToken
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onNewToken("fcm-token-of-this-phone");
        Intent next = afterLogo(logo);
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SetupActivity.class, next).setup().get();
    }

    private static Intent afterLogo(Intent logo) {
        LogoActivity screen = Robolectric.buildActivity(LogoActivity.class, logo).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return SignIn.nextAppScreen(screen);
    }

    /** Logout from the More tab. */
    private static void signOut() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.logout_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        SignIn.idle();
        assertEquals("NO", new DataManipulate(RuntimeEnvironment.getApplication()).getIsLogin());
    }

    /** Waits until the wizard shows this page's view with no dialog; fails with a dialog's text. */
    private static void page(SetupActivity setup, int id) {
        SignIn.waitFor(() -> setup.findViewById(id).isShown() && !showing() || showing() && !progress(),
                "the page " + setup.getResources().getResourceEntryName(id));
        if (showing()) {
            throw new AssertionError("The wizard shows: " + SignIn.text(ShadowDialog.getLatestDialog()));
        }
    }

    private static boolean showing() {
        return SignIn.showing(ShadowDialog.getLatestDialog());
    }

    private static boolean progress() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog;
    }

    private static void type(SetupActivity setup, int id, String text) {
        ((EditText) setup.findViewById(id)).setText(text);
    }

    private static void next(SetupActivity setup) {
        setup.findViewById(R.id.setup_footer_navi_right).performClick();
    }
}
