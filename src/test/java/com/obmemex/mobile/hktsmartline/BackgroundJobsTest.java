/*
 * Robolectric tests that drive the app's background paths against StandInServer. They cover data
 * messages handed to MyFcmListenerService, the FCM token refresh, a pushed call that brings up SIP
 * and the in-call screen, NetWorkCheckingService reacting to telephony call and service states,
 * and the company logo download, followed by error paths. Each test first signs in with SignIn.as,
 * then plays system events through Robolectric shadows and lets queued work run with SignIn.idle
 * or SignIn.waitFor before it asserts. Services that a test starts are kept in fields so that
 * stopServices can tear them down afterwards.
 */
package com.obmemex.mobile.hktsmartline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.HandleGeneralNotification;
import com.obmemex.mobile.hktsmartline.activity.HandleMessagingNotification;
import com.obmemex.mobile.hktsmartline.activity.LogoActivity;
import com.obmemex.mobile.hktsmartline.activity.StartupActivity;
import com.obmemex.mobile.hktsmartline.activity.TransparentActivityAlertBackHK;
import com.obmemex.mobile.hktsmartline.activity.TransparentActivityAlertNativeIncall;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.DownloadLogoService;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.InCallScreen;
import org.linphone.LinphoneService;
import org.linphone.core.Call;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import standin.StandIn;
import standin.StandInServer;

/** Push messages, network checking and the company logo. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends StandIn {
    private static final String ID = "push@example.com";
    private static final String PW = "push1234";

    private final Application app = RuntimeEnvironment.getApplication();
    private final DataManipulate dm = new DataManipulate(app);
    /**
     * Shadow of the telephony manager; setting its call state or service state is how the tests
     * play phone events to NetWorkCheckingService.
     */
    private final ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
    /**
     * Set only by the tests that start this service; null tells stopServices there is nothing to
     * stop.
     */
    private ServiceController<NetWorkCheckingService> checking;
    private ServiceController<LinphoneService> sip;

    @After
    public void stopServices() {
        if (checking != null) {
            // The phone goes back to idle while the checking service still listens, so it sees the
            // call end before it is destroyed.
            phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
            checking.destroy();
        }
        if (sip != null) {
            // Destroying LinphoneService calls shutdown, which posts the clearing of its instance
            // to the main looper; idling lets that post run before the next test.
            sip.destroy();
            SignIn.idle();
        }
    }

    @Test
    public void faxInMessageBecomesItsNotificationAndOpensTheVoicemailTab() {
        SignIn.as(ID, PW);
        push("data1", "FAXIN", "alert", "You get a fax message from 21234567");

        Notification fax = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1011);
        assertEquals("You get a fax message from 21234567", fax.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("TRUE", dm.getHaveFaxNoti());
        assertTrue("no badge update", shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.obmemex.mobile.hktsmartline.intent.updatenotibadge".equals(i.getAction())));
        // A later voicemail notice must leave the fax notification's PendingIntent uncancelled, so
        // tapping the fax notice still works.
        push("data1", "VMIN", "alert", "You get a voice message from 21234567");
        assertFalse("a voicemail notice cancelled the fax notice's tap", shadowOf(fax.contentIntent).isCanceled());

        // The tap goes through HandleMessagingNotification, then StartupActivity, then the tab
        // activity, which must open on its voicemail tab.
        HandleMessagingNotification tap = Robolectric.buildActivity(HandleMessagingNotification.class,
                shadowOf(fax.contentIntent).getSavedIntent()).setup().get();
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, SignIn.nextAppScreen(tap)).setup().get();
        Intent tabs = SignIn.nextAppScreen(startup);
        assertEquals(IFMCInternetCallTabActivity.class.getName(), tabs.getComponent().getClassName());
        IFMCInternetCallTabActivity main = Robolectric.buildActivity(IFMCInternetCallTabActivity.class, tabs).setup().get();
        assertEquals("voicemail", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void newTokenIsRegisteredWithThePushRegistryAndXsi() {
        SignIn.as(ID, PW);
        dm.setCallThroughMobileNumber("96230016"); // as the setup wizard leaves it
        // A fresh service instance receives the new token directly, as it would from the messaging
        // library.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onNewToken("token-16");

        // account returns the server's stored fields for this login, so the test reads what each
        // registration wrote.
        Map<String, String> account = StandInServer.account(ID);
        assertEquals("token-16", account.get("nts.token"));
        assertEquals("21230016@pccwone.com_smartline", account.get("pushRegistration.id"));
        assertEquals("token-16", account.get("pushRegistration.token"));
    }

    @Test
    public void pushedNewCallRingsThroughSipAndTheRingOverlayNamesTheCaller() {
        SignIn.as(ID, PW);
        dm.setFeatureGroup("3"); // out of town, as the presence tab leaves it
        shadowOf(app.getSystemService(ConnectivityManager.class)).setBackgroundDataSetting(true);
        // A NEWCALL push: callingNumber is a SIP URI, and callId names the call that the later
        // CALLUPD refers to.
        push("type", "NEWCALL", "callingNumber", "sip:21239999@sbc.example", "appearance", "2", "callId", "c16");

        // A one-element array lets the wait lambda store the started service intent it finds.
        Intent[] login = {null};
        SignIn.waitFor(() -> (login[0] = shadowOf(app).getNextStartedService()) != null, "the SIP login");
        assertEquals(LinphoneService.class.getName(), login[0].getComponent().getClassName());
        // startCommand runs register(), which sets network reachability and adds the stored SIP
        // account.
        sip = Robolectric.buildService(LinphoneService.class, login[0]).create().startCommand(0, 1);
        SignIn.idle();
        assertTrue(MobileSipService.getInstance().isConnected());
        // With a pushed call pending, LinphoneService opens the in-call screen once registration
        // reports Ok.
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(InCallScreen.class.getName(), offer.getComponent().getClassName());
        InCallScreen screen = Robolectric.buildActivity(InCallScreen.class, offer).setup().get();

        // the office call also rings the mobile: the overlay names the pushed caller
        checking = Robolectric.buildService(NetWorkCheckingService.class).create();
        // The same caller now rings the mobile's own line, and the overlay must show the bare
        // number, not the SIP URI it was pushed as.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "21239999");
        SignIn.idle();
        assertEquals(app.getString(R.string.new_call_push_message_text, "21239999"),
                ((TextView) PhoneStateReceiver.contactWindow.findViewById(R.id.contactText)).getText().toString());
        // Back to idle, the overlay counts as closed.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertFalse(PhoneStateReceiver.contactWindowPopped);

        // answered elsewhere: the call update closes the offer
        push("type", "CALLUPD", "callId", "c16");
        // Lets the CALLUPD handling run before the offer screen is checked.
        SignIn.idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void networkOperatorOutsideHongKongIsBroadcastAndBackInHongKongAlerts() {
        SignIn.as(ID, PW);
        // Boot completed must start NetWorkCheckingService, which the test then builds from the
        // started intent.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        SignIn.idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NetWorkCheckingService.class.getName(), started.getComponent().getClassName());
        checking = Robolectric.buildService(NetWorkCheckingService.class, started).create();

        // The tests vary only the numeric operator code of an in-service state, so the location
        // recorded comes from that code.
        phone.setServiceState(operator("45400"));
        SignIn.idle();
        assertEquals("HK", dm.getLastRegLocation());
        phone.setServiceState(operator("310260"));
        SignIn.idle();
        assertTrue("no out-of-Hong-Kong broadcast", shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.obmemex.mobile.hktsmartline.intent.outofhongkong".equals(i.getAction())));
        assertEquals("Overseas", dm.getLastRegLocation());

        dm.setSelectedPresMgntMode("MODE_FOREIGN"); // out of town, as the presence tab leaves it
        // Coming back while the foreign presence mode is set raises the back-in-Hong-Kong alert
        // activity.
        phone.setServiceState(operator("45400"));
        SignIn.idle();
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivityAlertBackHK.class.getName(), alert.getComponent().getClassName());
        TransparentActivityAlertBackHK back = Robolectric.buildActivity(TransparentActivityAlertBackHK.class, alert).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignIn.idle();
        assertEquals(CallMgntPresenceMgntActivity.INTENT_ACTION_SELECT_EVERYWHERE, SignIn.nextAppScreen(back).getIntExtra("INTENT_ACTION_KEY", 0));
    }

    @Test
    public void nativeCallDuringASipCallPausesItAndResumesItAfter() {
        SignIn.as(ID, PW);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setBackgroundDataSetting(true);
        // Here SIP is started directly, with no push, so the intent carries nothing.
        sip = Robolectric.buildService(LinphoneService.class).create().startCommand(0, 1);
        SignIn.idle();
        // Places an outgoing SIP call; after idling it must be in StreamsRunning before the native
        // call arrives.
        MobileSipService.getInstance().call("21239999", app, false);
        SignIn.idle();
        Call call = LinphoneService.getLc().getCurrentCall();
        assertEquals(Call.State.StreamsRunning, call.getState());

        checking = Robolectric.buildService(NetWorkCheckingService.class).create();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "91234567");
        // Moves the main looper clock 1.5 seconds on rather than only draining it, so the delayed
        // handling of the ringing has run before the alert is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(TransparentActivityAlertNativeIncall.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Answering the native call pauses the SIP call, and going idle afterwards resumes the
        // same call object.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "91234567");
        SignIn.idle();
        assertEquals(Call.State.Paused, call.getState());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        SignIn.idle();
        assertEquals(Call.State.StreamsRunning, call.getState());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void logoActivityDownloadsTheCompanyLogoAndShowsItNextTime() throws Exception {
        // SignIn.as returns the intent that the login leads to, and the logo screen is built with
        // it.
        LogoActivity screen = Robolectric.buildActivity(LogoActivity.class, SignIn.as(ID, PW)).setup().get();
        Intent download = shadowOf(screen).getNextStartedService();
        assertEquals(DownloadLogoService.class.getName(), download.getComponent().getClassName());
        DownloadLogoService service = Robolectric.buildService(DownloadLogoService.class, download).create().get();
        // The test waits until the service stops itself, which marks the end of the download.
        SignIn.waitFor(() -> shadowOf(service).isStoppedBySelf(), "the logo download to end");

        assertEquals("companyLogo.png", dm.getCompanyLogoFileName());
        // The saved file must equal, byte for byte, what the logo URL serves.
        try (InputStream served = new URL(dm.getCompanyLogoUrl()).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(app.getFilesDir(), "companyLogo.png").toPath()));
        }
        // The saved URL and a non-empty saved date are what a later start compares with the
        // current logo.
        assertEquals(dm.getCompanyLogoUrl(), dm.getSavedCompanyLogoUrl());
        assertFalse(dm.getSavedCompanyLogoDate().isEmpty());

        // the next sign-in's logo screen shows the saved logo (16 x 16), with the phone's own graphics
        LogoActivity next = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertEquals(16, ((ImageView) next.findViewById(R.id.logo_image)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void faxFailedMessageOpensTheAppWhenItsTapIsAloneInItsTask() {
        SignIn.as(ID, PW);
        push("data1", "FAXFAIL", "alert", "Your fax failed to arrive at the remote fax machine");
        Notification failed = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1014);
        assertNotNull(failed);

        // Fakes a task that holds only HandleGeneralNotification, as when nothing of the app runs
        // behind the notification tap.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 1;
        task.topActivity = new ComponentName(app, HandleGeneralNotification.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        HandleGeneralNotification tap = Robolectric.buildActivity(HandleGeneralNotification.class,
                shadowOf(failed.contentIntent).getSavedIntent()).setup().get();
        // Alone in its task, the tap screen must start StartupActivity and finish itself.
        assertEquals(StartupActivity.class.getName(), SignIn.nextAppScreen(tap).getComponent().getClassName());
        assertTrue(tap.isFinishing());
    }

    // Error paths

    @Test
    public void stoppedNetworkCheckingHearsNoMoreCallStates() {
        SignIn.as(ID, PW);
        // Kept out of the checking field, so stopServices neither changes the call state nor
        // destroys this service a second time.
        ServiceController<NetWorkCheckingService> stopped = Robolectric.buildService(NetWorkCheckingService.class).create();
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        stopped.destroy();
        // After destroy, a ringing state must not reach the service, so isNativeIncall stays
        // false.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "91234567");
        assertFalse(NetWorkCheckingService.isNativeIncall);
        // Leaves the phone idle for the next test, as stopServices would.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
    }

    @Test
    @Config(shadows = OverlayNeedsPermission.class)
    public void refusedOverlayIsNotRemovedWhenTheCallIsAnswered() {
        SignIn.as(ID, PW);
        push("type", "NEWCALL", "callingNumber", "sip:21239999@sbc.example", "appearance", "2", "callId", "c16");
        // The overlay permission is refused after the push and before the phone rings, so with
        // OverlayNeedsPermission in place the overlay window cannot be added.
        ShadowSettings.setCanDrawOverlays(false);
        checking = Robolectric.buildService(NetWorkCheckingService.class).create();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "21239999");
        SignIn.idle();
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "21239999");
        // Reaching this assertion shows that answering did not fail on an overlay that was never
        // added.
        assertTrue(NetWorkCheckingService.isNativeIncall);
    }

    /** The phone's window manager: an overlay window needs the user's overlay permission. */
    @Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
    public static class OverlayNeedsPermission extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // Only overlay windows are checked; any other window goes on to the standard shadow.
            if (((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    && !Settings.canDrawOverlays(RuntimeEnvironment.getApplication())) {
                throw new WindowManager.BadTokenException("permission denied for window type 2038");
            }
            super.addView(view, params);
        }
    }

    /** Hands a data message to the app's messaging service as the push host does. */
    private void push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("push@fcm.googleapis.com");
        // Arguments are read in pairs, with keys at even indexes and values at odd ones; an odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Each message gets a fresh service instance whose onMessageReceived is called directly.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(message.build());
    }

    private static ServiceState operator(String numeric) {
        ServiceState state = new ServiceState();
        state.setState(ServiceState.STATE_IN_SERVICE);
        // The long and short operator names stay fixed, so only the numeric code differs between
        // states.
        state.setOperatorName("operator", "op", numeric);
        return state;
    }
}
