package com.obmemex.mobile.hktsmartline;

import static com.obmemex.mobile.hktsmartline.SignIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.notification.NotificationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.InCallScreen;
import org.linphone.LinphoneService;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** The dial pad, SIP registration, the in-call screen and the conference screen. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest extends standin.StandIn {
    /**
     * Serves both the system services and Robolectric's queues of started activities, started
     * services and sent broadcasts that the helpers drain.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller opened through open(), plus the main tabs in the add-call test, so
     * that closeEverything can shut all of them down.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set only by registerSip, so it stays null in tests that never register, which is why
     * closeEverything checks it.
     */
    private ServiceController<LinphoneService> sip;

    /** Background data is on, as on every phone since Android 4 (Robolectric starts with it off). */
    @Before
    public void allowBackgroundData() {
        // The cast to ConnectivityManager lets shadowOf return the connectivity shadow, which
        // holds the background-data setting.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
    }

    @After
    public void closeEverything() {
        // Screens are closed in the order they were opened, each one paused before it is stopped
        // and stopped before it is destroyed, following the activity lifecycle.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        if (sip != null) {
            sip.destroy();
        }
        // The unregister countdown belongs to no screen and is reached only through a static
        // method, so it is cancelled here.
        MobileSipService.cancelUnregSipCountDownTimer();
        SignIn.idle();
    }

    @Test
    public void voipCallFromThePadIsConnectedAndHungUp() {
        // Covers a whole VoIP call: dial, connect, hang up, then the recents list and the redial
        // of an empty pad.
        DialPadActivity pad = openPad("voip@example.com", "voip1234");
        registerSip();
        InCallScreen screen = dial(pad, "21234567");
        // The call is kept before hanging up so that its state can still be read after the core
        // has let it go.
        Call call = core().getCurrentCall();
        assertEquals(Call.State.StreamsRunning, call.getState());
        assertEquals("21234567", text(screen, R.id.phoneNumber));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.elapsedTime).getVisibility());
        assertEquals("21234567", new DataManipulate(app).getLastOutgoingNumber());

        screen.findViewById(R.id.clearCallButton).performClick();
        // Advances the main looper by one second, so that tasks posted with a delay inside that
        // window run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Call.State.Released, call.getState());
        assertEquals(0, core().getCallsNb());
        assertTrue(screen.isFinishing());
        // The recents screen's internet tab must now list exactly one entry, the call just ended.
        RecentsActivity recents = open(RecentsActivity.class);
        ((RadioButton) recents.findViewById(R.id.recents_internet_connection)).setChecked(true);
        assertEquals(1, ((ListView) recents.findViewById(R.id.recents_call_history_list)).getAdapter().getCount());

        // Pressing call on an empty pad does not dial; it refills the field with the last outgoing
        // number that DataManipulate stored above.
        pad.findViewById(R.id.dial_btn_call).performClick(); // with the pad empty
        assertEquals("21234567", ((EditText) pad.findViewById(R.id.number_pad_edittext)).getText().toString());
    }

    @Test
    public void callThroughCallDialsTheImrnFromXsi() {
        // A call-through account dials through the phone rather than through SIP, so this test
        // never calls registerSip.
        SignIn.as("callthrough@example.com", "call1234");
        // the mobile number that the setup wizard stores for call-through
        new DataManipulate(app).setCallThroughMobileNumber("91234568");
        // The SIM is set to ready before the pad opens.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        DialPadActivity pad = open(DialPadActivity.class);
        type(pad, "21234567");
        pad.findViewById(R.id.dial_btn_call).performClick();

        // The pad hands the phone an ACTION_CALL intent, and its tel: data carries the IMRN that
        // the server handed out.
        Intent dial = waitForStart(Intent.ACTION_CALL);
        String imrn = dial.getData().getSchemeSpecificPart();
        // The server files each IMRN under "imrn." plus its number, with the mobile and dialled
        // numbers joined by a space, here "91234568 21234567".
        assertEquals("91234568 21234567", StandInServer.account("callthrough@example.com").get("imrn." + imrn));
        // Once the call has been handed off, the pad field is empty again.
        assertEquals("", ((EditText) pad.findViewById(R.id.number_pad_edittext)).getText().toString());
    }

    @Test
    public void emergencyNumberGoesToThePhoneDialler() {
        DialPadActivity pad = openPad("voip@example.com", "voip1234");
        EditText number = pad.findViewById(R.id.number_pad_edittext);
        // A long press on zero types "+", so typing "12" next gives "+12". One delete click
        // removes a single character, leaving "+1", and a long press on delete clears the whole
        // field.
        pad.findViewById(R.id.ifmc_zero).performLongClick();
        type(pad, "12");
        assertEquals("+12", number.getText().toString());
        pad.findViewById(R.id.ifmc_delete2).performClick();
        assertEquals("+1", number.getText().toString());
        pad.findViewById(R.id.ifmc_delete2).performLongClick();
        assertEquals("", number.getText().toString());
        type(pad, "999");
        pad.findViewById(R.id.dial_btn_call).performClick();

        // Emergency numbers ask for confirmation first; the positive button then sends a plain
        // tel: call to the phone dialler.
        AlertDialog prompt = (AlertDialog) waitForDialog(pad.getString(R.string.keypad_call_thru_emergency_call));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("tel:999", waitForStart(Intent.ACTION_CALL).getDataString());

        // The field is cleared before the second emergency number is checked the same way.
        pad.findViewById(R.id.ifmc_delete2).performLongClick();
        type(pad, "112");
        pad.findViewById(R.id.dial_btn_call).performClick();
        prompt = (AlertDialog) waitForDialog(pad.getString(R.string.keypad_call_thru_emergency_call));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("tel:112", waitForStart(Intent.ACTION_CALL).getDataString());
    }

    @Test
    public void keypadRegistersSipAndShowsTheResultThenUnregistersWhenLeft() {
        openPad("voip@example.com", "voip1234");
        registerSip();
        assertTrue(MobileSipService.getInstance().isConnected());
        assertEquals("3", StandInServer.account("voip@example.com").get("bizCategory"));

        // The pad's controller is at index 0 because openPad made the first open() call of this
        // test.
        ActivityController<?> pad = screens.get(0);
        pad.pause();
        // With the pad paused, 31 seconds of main-looper time pass. By then SIP must be
        // disconnected and LinphoneService no longer ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(MobileSipService.getInstance().isConnected());
        assertFalse(LinphoneService.isready());
    }

    @Test
    public void incomingCallIsNotifiedAndAnswered() {
        openPad("voip@example.com", "voip1234");
        registerSip();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The core gets a call from 21234567, as if the network had delivered it.
        Call call = core().receiveIncomingCall("21234567");
        // A one-element array lets the lambda hand back the notification it found, because a
        // lambda can capture only effectively final locals.
        Notification[] ringing = {null};
        // The incoming-call notification is looked up by id 5, and the poll repeats until it
        // appears.
        SignIn.waitFor(() -> (ringing[0] = shadowOf(notifications).getNotification(5)) != null,
                "the incoming-call notification");
        assertEquals("21234567", ringing[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved intent inside the notification's full-screen PendingIntent opens the in-call
        // screen the way tapping the notification would.
        InCallScreen screen = open(InCallScreen.class, shadowOf(ringing[0].fullScreenIntent).getSavedIntent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.incomingCallReplyPanel).getVisibility());
        screen.findViewById(R.id.incoming_accept_button).performClick();
        SignIn.idle();
        assertEquals(Call.State.StreamsRunning, call.getState());
        // Answering the call must cancel notification 5.
        assertNull(shadowOf(notifications).getNotification(5));
        assertEquals(View.GONE, screen.findViewById(R.id.incomingCallReplyPanel).getVisibility());
        // the call card shows above the buttons: the caller's number is on the screen
        TextView number = screen.findViewById(R.id.phoneNumber);
        assertEquals("21234567", number.getText().toString());
        // getGlobalVisibleRect returns true only when part of the view is on screen, so the number
        // is not hidden behind the buttons.
        assertTrue(number.getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void conferenceScreenDialsHoldsTalksAndJoinsParties() {
        // The conference screen works through the server alone, with no SIP registration. Its
        // calls are read back from the account map.
        SignIn.as("voip@example.com", "voip1234");
        ConferenceActivity conference = open(ConferenceActivity.class);
        Map<String, String> server = StandInServer.account("voip@example.com");

        ((EditText) conference.findViewById(R.id.parti2_num)).setText("21234567");
        // act waits for each step's success dialog before going on, so the steps happen strictly
        // in order.
        act(conference, R.id.parti2_call, R.string.conference_dial_successful);
        ((EditText) conference.findViewById(R.id.parti3_num)).setText("21234568");
        act(conference, R.id.parti3_call, R.string.conference_dial_successful);
        // Dialling the second party has put the first one on hold. calls() lists entries as
        // "NUMBER STATE".
        assertEquals("21234567 held", calls(server).get(0));
        act(conference, R.id.parti2_talk, R.string.conference_talk_successful);
        act(conference, R.id.parti2_hold, R.string.conference_hold_successful);
        act(conference, R.id.btn_start_conf, R.string.conference_start_conf_successful);
        // Starting the conference moves both parties into the "conference" state.
        assertEquals("[21234567 conference, 21234568 conference]", calls(server).toString());

        ((EditText) conference.findViewById(R.id.parti1_num)).setText("21234569");
        act(conference, R.id.parti1_call, R.string.conference_dial_successful);
        act(conference, R.id.btn_add_conf_part, R.string.conference_add_conf_part_successful);
        assertEquals("[21234567 conference, 21234568 conference, 21234569 conference]", calls(server).toString());
        act(conference, R.id.btn_hold_conf, R.string.conference_hold_conf_successful);
        act(conference, R.id.btn_drop_conf_part, R.string.conference_drop_conf_part_successful);
        // Holding the conference and then dropping a party leaves the two remaining parties in
        // "conference-held".
        assertEquals("[21234567 conference-held, 21234568 conference-held]", calls(server).toString());
        act(conference, R.id.btn_drop_conf, R.string.conference_drop_conf_successful);
        // Dropping the conference removes every call entry from the account.
        assertEquals("[]", calls(server).toString());
    }

    @Test
    public void wrongPasswordAtSipTurnOnShowsTheLoginDialogInsteadOfRegistering() {
        SignIn.as("voip@example.com", "voip1234");
        // The server password is changed after sign-in, so the password the app stored no longer
        // matches when the keypad turns SIP on.
        StandInServer.account("voip@example.com").put("pw", "changed1");
        DialPadActivity pad = open(DialPadActivity.class);
        waitForDialog(pad.getString(R.string.account_auth_fail_pwd));
        Intent service;
        // Drains every queued service start and fails if any of them targets LinphoneService.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            assertFalse(service.toString(), LinphoneService.class.getName().equals(service.getComponent().getClassName()));
        }
    }

    @Test
    public void inCallScreenHoldsAddsSwapsAndMergesCalls() throws Exception {
        DialPadActivity pad = openPad("voip@example.com", "voip1234");
        registerSip();
        InCallScreen screen = dial(pad, "21234567");
        // The first call is kept so that its state can be followed through hold, swap and merge.
        Call first = core().getCurrentCall();
        screen.findViewById(R.id.hold_button).performClick();
        SignIn.idle();
        assertEquals(Call.State.Paused, first.getState());
        screen.findViewById(R.id.hold_button).performClick();
        SignIn.idle();
        assertEquals(Call.State.StreamsRunning, first.getState());
        screen.findViewById(R.id.mute_button).performClick();
        // The mute button turns the core's microphone off.
        assertFalse(core().isMicEnabled());
        screen.findViewById(R.id.keypad_button).performClick();
        screen.findViewById(R.id.ifmc_five).performClick();
        // Digits pressed on the in-call keypad show in numpadNumber.
        assertEquals("5", text(screen, R.id.numpadNumber));

        screen.findViewById(R.id.add_call_button).performClick();
        // Add call opens the main tabs instead of the in-call screen, with the static flag
        // showAddCallDial set.
        Intent addCall = waitForStart(null);
        assertEquals(IFMCInternetCallTabActivity.class.getName(), addCall.getComponent().getClassName());
        // Android brings the open main tabs forward (no second one, whose end would unregister SIP
        // when the next call brings the in-call screen forward over it)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(addCall.getComponent(), 0).launchMode);
        assertTrue(IFMCInternetCallTabActivity.showAddCallDial);
        // Built directly rather than through open(), because the test needs the controller itself
        // to pause and resume the tabs later. It is still added to screens so that it gets torn
        // down.
        ActivityController<IFMCInternetCallTabActivity> tabs = Robolectric.buildActivity(IFMCInternetCallTabActivity.class, addCall).setup();
        screens.add(tabs);
        // While the tabs are open for adding a call, the tab bar is hidden.
        assertEquals(View.GONE, tabs.get().getTabWidget().getVisibility());
        DialPadActivity keypad = open(DialPadActivity.class);
        type(keypad, "21234568");
        keypad.findViewById(R.id.dial_btn_call).performClick();
        // The test waits until the core holds two calls and the current one, the new one, is
        // streaming.
        SignIn.waitFor(() -> core().getCallsNb() == 2 && core().getCurrentCall().getState() == Call.State.StreamsRunning,
                "the second call to connect");
        Call second = core().getCurrentCall();
        assertEquals(Call.State.Paused, first.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.swap_button_layout).getVisibility());

        // Swap resumes the first call and holds the second.
        screen.findViewById(R.id.swap_button).performClick();
        SignIn.idle();
        assertEquals(Call.State.StreamsRunning, first.getState());
        assertEquals(Call.State.Paused, second.getState());
        screen.findViewById(R.id.merge_call_button).performClick();
        SignIn.idle();
        // Merging puts the core into a conference, and the core then reports a size of three.
        assertTrue(core().isInConference());
        assertEquals(Call.State.StreamsRunning, second.getState());
        assertEquals(3, core().getConferenceSize());

        // The tabs are paused, because the in-call screen now sits on top of them.
        tabs.pause(); // under the in-call screen
        // The end call button is pressed once per call. With call equal to 2, one call is left
        // afterwards; with call equal to 1, none are left.
        for (int call = 2; call > 0; call--) {
            screen.findViewById(R.id.clearCallButton).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(call - 1, core().getCallsNb());
        }
        assertTrue(screen.isFinishing());
        // Once the tabs resume, the keypad tab is selected again and the tab bar is visible.
        tabs.resume(); // the calls' end brings the main tabs back, with their tab bar
        assertEquals("keypad", tabs.get().getTabHost().getCurrentTabTag());
        assertEquals(View.VISIBLE, tabs.get().getTabWidget().getVisibility());
    }

    @Test
    public void transferTakesTheNumberTypedOnThePad() {
        DialPadActivity pad = openPad("voip@example.com", "voip1234");
        registerSip();
        InCallScreen screen = dial(pad, "21234567");
        Call call = core().getCurrentCall();
        screen.findViewById(R.id.transfer_button).performClick();
        // Transfer starts the keypad for a result, and this picks up the intent it used.
        Intent transfer = shadowOf(screen).getNextStartedActivityForResult().intent;
        DialPadActivity transferPad = open(DialPadActivity.class, transfer);
        // In transfer mode the favourites button cannot be clicked.
        assertFalse(transferPad.findViewById(R.id.dial_btn_favorites).isClickable());
        type(transferPad, "21234569");
        transferPad.findViewById(R.id.dial_btn_call).performClick();
        // Pressing call on the transfer pad finishes it with its result set, rather than dialling.
        assertTrue(transferPad.isFinishing());

        // The pad's result code and data are handed back to the in-call screen, which then asks
        // for confirmation in a dialog.
        shadowOf(screen).receiveResult(transfer, shadowOf(transferPad).getResultCode(), shadowOf(transferPad).getResultIntent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The confirmed number is kept in the static InCallScreen.transferNumber, and the original
        // call is released.
        assertEquals("21234569", InCallScreen.transferNumber);
        assertEquals(Call.State.Released, call.getState());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lostAndRegainedNetworkRegistersAgain() {
        SignIn.as("voip@example.com", "voip1234");
        // the feature group that the presence tab's out-of-town mode sets, for which the keypad
        // follows the network
        new DataManipulate(app).setFeatureGroup("3");
        open(DialPadActivity.class);
        registerSip();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Takes the first network callback that was registered with the connectivity manager.
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network wifi = cm.getActiveNetwork();
        // The callback gets the current network once, as it would when it is registered.
        // Registrations are counted only after this.
        callback.onAvailable(wifi); // the call on registering, which the keypad lets pass
        int registered = registrations();

        // The network is switched off and reported lost, then switched on and reported available
        // again.
        SignIn.setNetwork(false);
        callback.onLost(wifi);
        SignIn.idle();
        SignIn.setNetwork(true);
        callback.onAvailable(cm.getActiveNetwork());
        // Each change has to bring its own registration success, so the count must rise by at
        // least two.
        SignIn.waitFor(() -> registrations() >= registered + 2, "a registration on each change");
        assertTrue(MobileSipService.getInstance().isConnected());
    }

    @Test
    public void answerFromANotificationThatOutlivedTheSipServiceClosesTheScreen() {
        // Opens the in-call screen from the answer notification's intent with no SIP service
        // running; the screen must finish at once.
        InCallScreen screen = open(InCallScreen.class, NotificationUtils.Companion.getInCallScreenIntent(true));
        assertTrue(screen.isFinishing());
    }

    // helpers

    /** Signs in and opens the keypad tab's screen as the main tabs would. */
    private DialPadActivity openPad(String loginId, String password) {
        SignIn.as(loginId, password);
        return open(DialPadActivity.class);
    }

    private <T extends Activity> T open(Class<T> screen) {
        // The default intent just names the screen's class.
        return open(screen, new Intent(app, screen));
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, as if
        // the app had started it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Runs LinphoneService as Android would on the keypad's start request, and waits until the
     * keypad shows the registration's success.
     */
    private void registerSip() {
        // A one-element array carries the found intent out of the lambda.
        Intent[] start = {null};
        SignIn.waitFor(() -> (start[0] = nextStarted(LinphoneService.class.getName())) != null,
                "the keypad to start LinphoneService");
        // The service gets its create call, then a start command with flags 0 and start id 1,
        // using the keypad's own intent.
        sip = Robolectric.buildService(LinphoneService.class, start[0]).create().startCommand(0, 1);
        // The success text is formatted with the account's number, 21230001.
        String success = String.format(app.getString(R.string.ifmc_dialpad_incoming_call_success), "21230001");
        // The dialog is dismissed so that a later waitForDialog cannot match it again.
        waitForDialog(success).dismiss();
    }

    private Intent nextStarted(String service) {
        Intent next;
        // Drains the started-service queue. Entries that do not match are consumed and lost, and
        // entries without a component are skipped.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() != null && service.equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private Core core() {
        // Returns LinphoneService's core, which the tests read only after registerSip has started
        // the service.
        return LinphoneService.getLc();
    }

    /** Dials number on the keypad and opens the in-call screen that the call starts. */
    private InCallScreen dial(DialPadActivity pad, String number) {
        type(pad, number);
        pad.findViewById(R.id.dial_btn_call).performClick();
        return openInCallScreen();
    }

    /** How many registration successes LinphoneService has told. */
    private int registrations() {
        int count = 0;
        // Robolectric keeps every broadcast the app has sent, so each call recounts all
        // registration successes since the test began.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.obmemex.mobile.hktsmartline.intent.registrationsuccess".equals(sent.getAction())) {
                count++;
            }
        }
        return count;
    }

    /** Waits for the app to open the in-call screen and opens it. */
    private InCallScreen openInCallScreen() {
        // Takes the next activity start of any action and requires that it targets InCallScreen.
        Intent start = waitForStart(null);
        assertEquals(InCallScreen.class.getName(), start.getComponent().getClassName());
        return open(InCallScreen.class, start);
    }

    /** The next screen the app starts, with this action (null: any). */
    private Intent waitForStart(String action) {
        Intent[] started = {null};
        SignIn.waitFor(() -> {
            Intent next;
            // Activities that do not match are taken off the queue for good, so a later call will
            // not see them.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (action == null || action.equals(next.getAction())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        }, "a screen with action " + action);
        return started[0];
    }

    private void type(DialPadActivity pad, String digits) {
        // Key ids are indexed by digit value, so '7' - '0' = 7 selects ifmc_seven. digits must
        // hold only the characters 0 to 9.
        int[] keys = {R.id.ifmc_zero, R.id.ifmc_one, R.id.ifmc_two, R.id.ifmc_three, R.id.ifmc_four,
                R.id.ifmc_five, R.id.ifmc_six, R.id.ifmc_seven, R.id.ifmc_eight, R.id.ifmc_nine};
        for (char digit : digits.toCharArray()) {
            pad.findViewById(keys[digit - '0']).performClick();
        }
    }


    /** Waits for a showing dialog whose texts include message. */
    private Dialog waitForDialog(String message) {
        // Only the most recent dialog is checked: it must be showing and its texts must contain
        // message.
        SignIn.waitFor(() -> SignIn.showing(ShadowDialog.getLatestDialog())
                && SignIn.text(ShadowDialog.getLatestDialog()).contains(message), "a dialog saying " + message);
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a conference button and waits for the dialog that tells its result, then closes it. */
    private void act(ConferenceActivity conference, int button, int result) {
        conference.findViewById(button).performClick();
        // The success dialog is dismissed so that the next act waits for a new dialog instead of
        // matching this one.
        waitForDialog(conference.getString(result)).dismiss();
    }

    /** "NUMBER STATE" of each call the platform holds for the account, in the order of their callids. */
    private static List<String> calls(Map<String, String> account) {
        List<String> ids = new ArrayList<>();
        for (String key : account.keySet()) {
            // Keys that start with "call." are the ones that hold call entries.
            if (key.startsWith("call.")) {
                ids.add(key);
            }
        }
        // Keys are sorted by the number made from all their digits, so "call.10" (10) comes after
        // "call.9" (9), where plain string order would put it first.
        ids.sort((a, b) -> Integer.compare(Integer.parseInt(a.replaceAll("\\D", "")), Integer.parseInt(b.replaceAll("\\D", ""))));
        List<String> calls = new ArrayList<>();
        for (String id : ids) {
            calls.add(account.get(id));
        }
        return calls;
    }
}
