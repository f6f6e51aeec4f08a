/*
 * Drives the presence, call forwarding, simultaneous ring, call method, office connect and QR code
 * screens under Robolectric, then checks the result in the account map that StandInServer.account
 * returns for the signed-in login. Each test signs in through SignIn, builds a first screen,
 * clicks its buttons and fills the latest dialog. The private helpers then follow the app's own
 * path: open waits for the next started activity and builds it from that intent, returnResult
 * hands a finished child's result back to its parent, and awaitWork waits for the newest shown
 * ProgressDialog to go. Call order matters: a child must be finishing before returnResult, and
 * awaitWork must come right after the click whose task it waits on, because it picks the progress
 * dialog shown at that moment.
 */
package com.obmemex.mobile.hktsmartline;

import static com.obmemex.mobile.hktsmartline.SignIn.showing;
import static com.obmemex.mobile.hktsmartline.SignIn.waitFor;
import static com.obmemex.mobile.hktsmartline.SignIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obmemex.mobile.hktsmartline.activity.CallForwardActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMethodSettingActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntFixedLineForwardActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntMeetingActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntPrivateActivity;
import com.obmemex.mobile.hktsmartline.activity.OfficeCallIndicatorActivity;
import com.obmemex.mobile.hktsmartline.activity.OfficeConnectActivity;
import com.obmemex.mobile.hktsmartline.activity.OneCommSimultaneousActivity;
import com.obmemex.mobile.hktsmartline.activity.PresenceManagementDetails;
import com.obmemex.mobile.hktsmartline.activity.PrivateCallListActivity;
import com.obmemex.mobile.hktsmartline.activity.QrcodeActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.OfficeConnectNetworkReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import standin.StandInServer;

/** The presence modes, call forwarding, simultaneous ring, call method, office call indicator and QR code. */
@RunWith(RobolectricTestRunner.class)
public class PresenceJobsTest extends standin.StandIn {

    /** The meeting screen's new number reaches the meeting mode, which forwards the office line to it. */
    @Test
    public void meetingScreenNumberForwardsTheLine() {
        // presenceTab returns only after the tab's first enquiry is done, so the clicks below act
        // on loaded state.
        CallMgntPresenceMgntActivity tab = presenceTab("presence@example.com", "pres1234");
        Map<String, String> account = StandInServer.account("presence@example.com");
        // The meeting mode is chosen on the tab first, and the account's featureGroup reads "2"
        // once that task ends.
        tab.findViewById(R.id.pm_in_a_meeting_btn).performClick();
        awaitWork();
        assertEquals("2", account.get("featureGroup"));
        // The tab starts the meeting screen itself, and open builds it from that intent, so any
        // extras the tab adds are kept.
        Activity meeting = open(tab, CallMgntPresenceMgntMeetingActivity.class);
        meeting.findViewById(R.id.pm_in_a_meeting_edit).performClick();
        // No other dialog was shown after the edit click, so the latest dialog is the number
        // entry.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.in_a_meeting_phone_num_input)).setText("62231201");
        edit.findViewById(R.id.positive_btn).performClick();
        // Confirming only finishes the meeting screen with its result; the forwarding is applied
        // when the tab handles that result, which is why the account is checked after returnResult
        // and awaitWork and not after the OK click.
        returnResult(meeting, tab);
        awaitWork();
        assertEquals("true", account.get("cfaActive"));
        assertEquals("62231201", account.get("cfaNumber"));
        // A second meeting screen shows the number too, so the number is read back and not just
        // left in the first screen's views.
        Activity again = open(tab, CallMgntPresenceMgntMeetingActivity.class);
        assertEquals("62231201", text(again, R.id.pm_in_a_meeting_mobile_number));
        // The tab marks the meeting mode as the chosen one with its image.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.pm_in_a_meeting_img).getVisibility());
    }

    /**
     * The office / private mode rings the Anywhere location for the VIP list alone; a number
     * added on the VIP list screen of its detail screen becomes the location's criteria; a new
     * number of the detail screen becomes the location's number.
     */
    @Test
    public void privateModeRingsTheVipList() {
        CallMgntPresenceMgntActivity tab = presenceTab("presence@example.com", "pres1234");
        Map<String, String> account = StandInServer.account("presence@example.com");
        // The reach-me-at-office button picks the private mode, after which featureGroup reads
        // "4".
        tab.findViewById(R.id.pm_reach_me_at_office_btn).performClick();
        awaitWork();
        assertEquals("4", account.get("featureGroup"));
        Activity privateMode = open(tab, CallMgntPresenceMgntPrivateActivity.class);
        // The private screen shows the mobile number 91231201, which is also the key of the
        // Anywhere location checked below as anywhere.91231201.
        assertEquals("91231201", text(privateMode, R.id.pm_private_mobile_number));
        privateMode.findViewById(R.id.pm_private_vip_list_btn).performClick();
        PrivateCallListActivity vips = open(privateMode, PrivateCallListActivity.class);
        vips.findViewById(R.id.add_btn).performClick();
        // The add button opens a choice dialog, and its add-new-number entry opens the VIP entry
        // dialog, which then becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_add_new_num).performClick();
        Dialog vip = ShadowDialog.getLatestDialog();
        ((EditText) vip.findViewById(R.id.vip_name_input)).setText("Chan, Tai Man");
        ((EditText) vip.findViewById(R.id.vip_phone_number_input)).setText("64231201");
        vip.findViewById(R.id.positive_btn).performClick();
        vips.findViewById(R.id.vip_call_list_save).performClick();
        // Saving runs in the background, and the progress bar going out of view is the test's only
        // sign that the save has ended.
        waitFor(() -> vips.findViewById(R.id.vip_list_progressBar).getVisibility() != View.VISIBLE, "the VIP list to save");
        // The criteria string ends with the "Specified Only" choice and the one VIP number,
        // 64231201, that was just typed.
        assertEquals("21231201|Specified Only|64231201", account.get("anywhere.91231201.criteria"));
        assertEquals("true", account.get("anywhere.91231201.active"));
        RecyclerView list = vips.findViewById(R.id.vip_list_recycle_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // A fresh PrivateCallListActivity, built with no intent, still lists the VIP, so the list
        // is kept beyond the screen that saved it and not only in its adapter.
        RecyclerView saved = Robolectric.buildActivity(PrivateCallListActivity.class).setup().get()
                .findViewById(R.id.vip_list_recycle_list);
        assertEquals("Chan, Tai Man", ((TextView) saved.getChildAt(0).findViewById(R.id.vip_list_name)).getText().toString());

        privateMode.findViewById(R.id.pm_private_edit_btn).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) edit.findViewById(R.id.sv)).getChildAt(0)).setText("66123402");
        edit.findViewById(R.id.positive_btn).performClick();
        // The private screen finishes by itself after the number is confirmed, and returnResult
        // asserts that it is finishing, so this wait has to come first.
        waitFor(privateMode::isFinishing, "the private screen to return its number");
        returnResult(privateMode, tab);
        awaitWork();
        // Once the tab applies the result, the account's Anywhere location list holds only the new
        // number, and the device's last simultaneous ring number matches it.
        assertEquals("66123402", account.get("anywhere.locations"));
        assertEquals("66123402", new DataManipulate(tab).getlastUseSimRingNumber()); // the mode applied it
    }

    /**
     * On a MetaSwitch account: the meeting mode sends every call to voicemail through
     * CommPortal's settings and the platform's feature group; a number of the meeting screen
     * forwards them there, through CommPortal too.
     */
    @Test
    public void metaSwitchMeetingGoesToVoicemail() {
        // This login is the MetaSwitch account; its CommPortal settings are stored as JSON text
        // under cp.-prefixed keys, so the checks use contains on fragments.
        CallMgntPresenceMgntActivity tab = presenceTab("metaoffice@example.com", "meta1203");
        Map<String, String> account = StandInServer.account("metaoffice@example.com");
        tab.findViewById(R.id.pm_in_a_meeting_btn).performClick();
        // There is no awaitWork after the click here; the checks below come after open, which
        // waits until the tab has started the meeting screen.
        Activity meeting = open(tab, CallMgntPresenceMgntMeetingActivity.class);
        assertEquals("2", account.get("featureGroup"));
        // A disabled find-me-follow-me and a call transfer time of 0 with UseDefault false are the
        // two CommPortal settings through which the mode sends every call to voicemail.
        assertTrue(account.get("cp.Meta_Subscriber_Find-me-follow-me").contains("\"Enabled\":false"));
        assertTrue(account.get("cp.Meta_Subscriber_Voicemail").contains("\"CallTransferTime\":{\"UseDefault\":false,\"Value\":0}"));
        // The meeting screen reflects that state with its forward-to-voicemail box checked.
        assertTrue(((CheckBox) meeting.findViewById(R.id.forward_to_vm_image)).isChecked());
        // enterNumber confirms the number in the meeting screen's own dialog; as on the other
        // account, the tab applies it once the result is handed back.
        enterNumber(meeting, R.id.pm_in_a_meeting_edit, R.id.in_a_meeting_phone_num_input, "63998877");
        returnResult(meeting, tab);
        // The unconditional forwarding is checked only after the meeting screen has been opened
        // again from the tab.
        open(tab, CallMgntPresenceMgntMeetingActivity.class);
        assertTrue(account.get("cp.Meta_Subscriber_UnconditionalCallForwarding").contains("\"Number\":\"63998877\""));
    }

    /**
     * Call forwarding set on its screen from the office call menu; the screen shows its success
     * and closes on OK; the menu reads it back.
     */
    @Test
    public void callForwardScreenForwardsAllCalls() {
        SignIn.as("onecomm@example.com", "comm1234");
        Map<String, String> account = StandInServer.account("onecomm@example.com");
        ActivityController<PresenceManagementDetails> menu = Robolectric.buildActivity(PresenceManagementDetails.class).setup();
        // The menu runs a query on setup behind a progress bar; clicking before the bar is gone
        // could act on state that has not loaded.
        awaitProgressBar(menu.get());
        menu.get().findViewById(R.id.cfa_btn).performClick();
        CallForwardActivity forward = open(menu.get(), CallForwardActivity.class);
        forward.findViewById(R.id.call_forward_mobile_edit_btn).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.call_fwd_phone_num_input)).setText("63231202");
        edit.findViewById(R.id.positive_btn).performClick();
        awaitWork();
        // The success message comes after the task ends, so the wait needs both an AlertDialog and
        // that it is showing, because the latest dialog may still be the closed entry dialog or
        // the progress dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && showing(ShadowDialog.getLatestDialog()), "the success message");
        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        // The screen waits for the user and must stay open until OK is pressed on the message.
        assertFalse(forward.isFinishing());
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(forward::isFinishing, "the forwarding screen to close");
        // Forwarding all calls also leaves voicemail redirection off and featureGroup at "0".
        assertEquals("true", account.get("cfaActive"));
        assertEquals("63231202", account.get("cfaNumber"));
        assertEquals("false", account.get("alwaysRedirectToVoiceMail"));
        assertEquals("0", account.get("featureGroup"));
        // Pausing and resuming makes the menu query again, so the preview shows the number read
        // back from the account.
        menu.pause().resume();
        awaitProgressBar(menu.get());
        assertEquals("63231202", text(menu.get(), R.id.cfa_preview));
    }

    /** On the fixed line: the line's call forwarding feature forwards all calls to the number. */
    @Test
    public void fixedLineForwardsAllCalls() {
        SignIn.as("presence@example.com", "pres1234");
        CallMgntFixedLineForwardActivity fixedLine = Robolectric.buildActivity(CallMgntFixedLineForwardActivity.class).setup().get();
        // The fixed line screen loads the line's features on setup; awaitWork waits for that
        // progress dialog before the forwarding row is clicked.
        awaitWork();
        fixedLine.findViewById(R.id.group_call_mgnt_fixed_line_cf_cfa).performClick();
        // This row opens a plain AlertDialog, so it is confirmed through BUTTON_POSITIVE and not
        // through a positive_btn view.
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.call_mgnt_fixed_line_alert_popup_edittext)).setText("65231201");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitWork();
        String line = StandInServer.account("presence@example.com").get("lineFeature");
        // The line's features are one semicolon-separated string; both "CFU: A;" and the CFUACTDN
        // entry with the number must be in it, and the string itself is the failure message.
        assertTrue(line, line.contains("CFU: A;") && line.contains("CFUACTDN: 65231201;"));
        assertTrue(text(fixedLine, R.id.txt_call_mgnt_fixed_line_cf_cfa_status).contains("65231201"));
    }

    /** The simultaneous ring screen rings the mobile through its BroadWorks Anywhere location. */
    @Test
    public void simultaneousRingOnTheMobile() {
        SignIn.as("onecomm@example.com", "comm1234");
        Map<String, String> account = StandInServer.account("onecomm@example.com");
        ActivityController<PresenceManagementDetails> menu = Robolectric.buildActivity(PresenceManagementDetails.class).setup();
        awaitProgressBar(menu.get());
        menu.get().findViewById(R.id.simultaneous_ring_btn).performClick();
        OneCommSimultaneousActivity simRing = open(menu.get(), OneCommSimultaneousActivity.class);
        simRing.findViewById(R.id.sim_ring_mobile_call_btn).performClick();
        awaitWork();
        // The mobile button sets the ring and then closes the screen, so the wait on isFinishing
        // covers the time after the progress dialog goes.
        waitFor(simRing::isFinishing, "the simultaneous ring screen to close");
        // The Anywhere location keyed by the mobile number 91231202 is switched on with the
        // criteria "21231202|Any|0", while featureGroup stays "0".
        assertEquals("true", account.get("anywhere.91231202.active"));
        assertEquals("21231202|Any|0", account.get("anywhere.91231202.criteria"));
        assertEquals("0", account.get("featureGroup"));
        menu.pause().resume();
        awaitProgressBar(menu.get());
        // After a resume the menu's preview shows the fixed simultaneous-mobile label string, not
        // a number.
        assertEquals(menu.get().getString(R.string.onecomm_presence_mgnt_simultaneous_mobile), text(menu.get(), R.id.simultaneous_ring_preview));
    }

    /**
     * The office call indicator turns answer confirmation on at the Anywhere location; the
     * call method goes to basic; office connect keeps the office Wi-Fi, and leaving it asks to turn
     * the presence mode to reach me anywhere.
     */
    @Test
    public void officeCallIndicatorCallMethodAndOfficeConnect() {
        Map<String, String> account = StandInServer.account("presence@example.com");
        // The account is changed before SignIn.as, so the value is already in place for every
        // request of this session.
        account.put("allowCallThrough", "TRUE");
        SignIn.as("presence@example.com", "pres1234");
        OfficeCallIndicatorActivity indicator = Robolectric.buildActivity(OfficeCallIndicatorActivity.class).setup().get();
        SwitchCompat answerConfirmation = indicator.findViewById(R.id.switch_btn_hunting_call);
        answerConfirmation.performClick();
        // Switching answer confirmation on first asks for confirmation, and only the dialog's
        // positive button sends the change.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        awaitWork();
        assertEquals("true", account.get("anywhere.91231201.answerConfirmationRequired"));
        // The switch stays on here because the update succeeded; the failure test shows it is
        // turned back off when the update fails.
        assertTrue(answerConfirmation.isChecked());

        CallMethodSettingActivity method = Robolectric.buildActivity(CallMethodSettingActivity.class).setup().get();
        // Choosing the basic call method also asks for confirmation; once confirmed, the basic
        // tick shows and the advanced one is gone.
        method.findViewById(R.id.call_method_setting_basic_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertEquals(View.VISIBLE, method.findViewById(R.id.img_call_method_setting_basic).getVisibility());
        assertEquals(View.GONE, method.findViewById(R.id.img_call_method_setting_adv).getVisibility());

        WifiManager wifi = (WifiManager) indicator.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // ShadowWifiInfo.newInstance gives a connection info the shadow can edit; its SSID is set
        // and it is put back, so getConnectionInfo reports the office network.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        WifiInfo office = wifi.getConnectionInfo();
        shadowOf(office).setSSID("Office-1201");
        shadowOf(wifi).setConnectionInfo(office);
        OfficeConnectActivity connect = Robolectric.buildActivity(OfficeConnectActivity.class).setup().get();
        ((EditText) connect.findViewById(R.id.ssid_editText)).setText("Office-1201");
        connect.findViewById(R.id.confirm_btn).performClick();
        // After the office SSID is confirmed, the edit button is enabled.
        assertTrue(connect.findViewById(R.id.edit_btn).isEnabled());
        SignIn.setNetwork(false);
        // With the network marked as down, the receiver is called directly with a connectivity
        // intent, as the system would call it on a change, and is given the office connect screen
        // as its context.
        new OfficeConnectNetworkReceiver().onReceive(connect, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver's prompt is read by its notification id, 1016, and its text must mention
        // Reach Me Anywhere.
        Notification prompt = shadowOf((NotificationManager) connect.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1016);
        assertTrue(shadowOf(prompt).getContentText().toString().contains("Reach Me Anywhere"));
    }

    /** A scanned QR code seats the user at its desk as a flexible seating guest. */
    @Test
    public void qrCodeSeatsTheGuestAtItsDesk() throws Exception {
        SignIn.as("onecomm@example.com", "comm1234");
        // The camera permission is granted before the scanner screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QrcodeActivity scanner = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        // scan gives the text straight to the screen's result handler, so no camera frames are
        // needed.
        scan(scanner, "desk-0801@example.com");
        awaitWork();
        // The desk id that was scanned becomes the account's flexible seating host id.
        assertEquals("desk-0801@example.com", StandInServer.account("onecomm@example.com").get("flexibleSeating.hostUserId"));
        assertEquals(scanner.getString(R.string.onecomm_qrcode_login_success), message(ShadowDialog.getLatestDialog()));
    }

    /** Hands a scanned text to the screen's result handler, as the scanner does. */
    private static void scan(QrcodeActivity scanner, String code) throws Exception {
        // mResultHandler is a private field of QrcodeActivity, so it is read by reflection; the
        // zxing Result carries only the text and the QR_CODE format, with no raw bytes or result
        // points.
        Field handler = QrcodeActivity.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        ((ZXingScannerView.ResultHandler) handler.get(scanner)).handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    /**
     * Refused numbers say why and change nothing: an empty meeting number stays on the meeting
     * screen, a number of the meeting block list comes back refused by the mode, an empty
     * forwarding number stays on the forwarding screen, which says so when forwarding is switched
     * off with no data connection.
     */
    @Test
    public void refusedNumbersGiveTheirMessages() {
        CallMgntPresenceMgntActivity tab = presenceTab("presence@example.com", "pres1234");
        Map<String, String> account = StandInServer.account("presence@example.com");
        tab.findViewById(R.id.pm_in_a_meeting_btn).performClick();
        awaitWork();
        Activity meeting = open(tab, CallMgntPresenceMgntMeetingActivity.class);
        // An empty number is refused by the dialog itself: enterNumber returns the invalid-number
        // message and the meeting screen stays open.
        assertEquals(tab.getString(R.string.call_mgnt_fixed_line_prompt_invalid_number), enterNumber(meeting, R.id.pm_in_a_meeting_edit, R.id.in_a_meeting_phone_num_input, ""));
        assertFalse(meeting.isFinishing());
        // 999 gets past the dialog's check and is only refused once the tab applies it, with the
        // meeting block message; forwarding stays off and voicemail redirection stays on.
        enterNumber(meeting, R.id.pm_in_a_meeting_edit, R.id.in_a_meeting_phone_num_input, "999");
        returnResult(meeting, tab);
        awaitWork();
        assertEquals(tab.getString(R.string.call_mgnt_presence_mgnt_prompt_block_meeting_number), message(ShadowDialog.getLatestDialog()));
        assertEquals("false", account.get("cfaActive"));
        assertEquals("true", account.get("alwaysRedirectToVoiceMail"));

        // With type "cfb" the screen works on the setting that the account keeps as cfbActive,
        // which the empty number must leave at "false".
        Intent cfb = new Intent(tab, CallForwardActivity.class).putExtra("type", "cfb");
        CallForwardActivity forward = Robolectric.buildActivity(CallForwardActivity.class, cfb).setup().get();
        assertEquals(tab.getString(R.string.call_mgnt_fixed_line_prompt_invalid_number), enterNumber(forward, R.id.call_forward_mobile_edit_btn, R.id.call_fwd_phone_num_input, ""));
        assertFalse(forward.isFinishing());
        assertEquals("false", account.get("cfbActive"));
        // With no network, switching forwarding off shows the no-internet message.
        SignIn.setNetwork(false);
        forward.findViewById(R.id.call_forward_disable_btn).performClick();
        awaitWork();
        assertEquals(tab.getString(R.string.call_mgnt_presence_mgnt_connection_no_internet), message(ShadowDialog.getLatestDialog()));
    }

    /**
     * Failures keep the setting and say so: a QR code of an unknown desk, answer confirmation on a
     * line that has no Anywhere location.
     */
    @Test
    public void failuresKeepTheSettingAndSaySo() throws Exception {
        Map<String, String> account = StandInServer.account("onecomm@example.com");
        SignIn.as("onecomm@example.com", "comm1234");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QrcodeActivity scanner = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        scan(scanner, "desk-0999@example.com");
        awaitWork();
        // The unknown desk is answered with 404, shown as the fail string with "(404)" appended,
        // and no host id is stored.
        assertEquals(scanner.getString(R.string.onecomm_qrcode_login_fail) + "(404)", message(ShadowDialog.getLatestDialog()));
        assertEquals(null, account.get("flexibleSeating.hostUserId"));

        // Removing the account's Anywhere locations leaves answer confirmation with nothing to
        // update, so the change fails.
        account.remove("anywhere.locations");
        OfficeCallIndicatorActivity indicator = Robolectric.buildActivity(OfficeCallIndicatorActivity.class).setup().get();
        SwitchCompat answerConfirmation = indicator.findViewById(R.id.switch_btn_hunting_call);
        answerConfirmation.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        awaitWork();
        assertEquals(indicator.getString(R.string.setting_answer_conf_required_update_fail), message(ShadowDialog.getLatestDialog()));
        // On failure the switch is set back to off.
        assertFalse(answerConfirmation.isChecked());
    }

    /** Opens the screen's number dialog, enters the number and confirms; returns the message that follows. */
    private static String enterNumber(Activity screen, int editButton, int input, String number) {
        screen.findViewById(editButton).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(input)).setText(number);
        edit.findViewById(R.id.positive_btn).performClick();
        // SignIn.idle lets the OK click's handling run before the latest dialog is read.
        SignIn.idle();
        Dialog after = ShadowDialog.getLatestDialog();
        // If the latest dialog is still the entry dialog, nothing new was shown and null is
        // returned; otherwise the first line of the new dialog's text is returned, for example the
        // invalid-number message for an empty number.
        return after == edit ? null : message(after);
    }

    private static String message(Dialog dialog) {
        // Only the first line of the dialog's text is kept, so any lines under the message do not
        // affect the checks.
        return SignIn.text(dialog).split("\n")[0];
    }

    /** Waits until the screen's progress bar is gone. */
    private static void awaitProgressBar(Activity activity) {
        // Settings-style menus show their query behind progress_bar, and this waits until it is no
        // longer visible.
        waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE, "the screen's query");
    }

    /** Signs in and opens the presence tab, once its enquiry is done. */
    private static CallMgntPresenceMgntActivity presenceTab(String loginId, String password) {
        SignIn.as(loginId, password);
        // The tab runs its enquiry on setup, and awaitWork waits for that enquiry's progress
        // dialog.
        CallMgntPresenceMgntActivity tab = Robolectric.buildActivity(CallMgntPresenceMgntActivity.class).setup().get();
        awaitWork();
        return tab;
    }

    /** Lets the last click act, then waits until the progress dialog of the task that it started is gone. */
    private static void awaitWork() {
        SignIn.idle();
        Dialog progress = null;
        // The loop keeps the last ProgressDialog in the order getShownDialogs returns, which is
        // the newest one; other dialog types are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progress = dialog instanceof ProgressDialog ? dialog : progress;
        }
        // task is a final copy of progress so the lambda can capture it.
        Dialog task = progress;
        waitFor(() -> !showing(task), "the screen's task");
    }

    /** Waits for the screen that activity starts next and builds it from that intent (as the app starts it). */
    private static <T extends Activity> T open(Activity activity, Class<T> screen) {
        // next is a one-slot array so the lambda can store the started intent it reads.
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, "a screen to start");
        // The component check fails at once if the app started a different screen from the one
        // expected.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** Hands the finished child's result to the parent that started it for a result. */
    private static void returnResult(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        // receiveResult uses the child's own starting intent to find the request the parent made,
        // then delivers the child's result code and result intent to it.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

}
