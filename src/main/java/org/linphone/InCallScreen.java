/*
 * Runs the in-call screen over a Linphone Core: it shows either the incoming-call reply panel or
 * the in-call buttons, routes audio between speaker and earpiece, sends DTMF, and holds, swaps,
 * merges and transfers calls. onCreate builds the views, fetches the core from LinphoneService and
 * may answer or decline at once from an intent extra, and onResume re-syncs the views to the
 * current call. callState and onCallStateChanged react to later state changes and update the
 * CallCard view. When PushMessageUtilities.isNewIncoming is set, a pushed "fake" incoming view is
 * shown instead: answer places a new call and reject only closes the view. Several static fields
 * are shared with other screens (instance, theDialer, transferOn, lowVersion, transferNumber,
 * started), and the proximity listener and its wake lock live from entering call mode until
 * stopProxymitySensor.
 */
package org.linphone;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.obmemex.android.common.widget.SlidingTab;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.PushMessageUtilities;
import com.obmemex.mobile.notification.NotificationUtils;
import com.obmemex.mobile.sip.util.Contact;
import com.obmemex.mobile.sip.util.ContactsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.linphone.core.AudioDevice;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.GlobalState;
import org.linphone.core.ProxyConfig;
import org.linphone.core.Reason;
import org.linphone.core.RegistrationState;
import org.linphone.mediastream.video.capture.hwconf.Hacks;

/**
 * Implements the click, sensor and call-state listener interfaces, so the activity itself receives
 * button clicks, proximity readings and call state changes.
 */
public class InCallScreen extends CallScreen implements LinphoneSimpleListener.LinphoneOnCallStateChangedListener,
        View.OnClickListener, SensorEventListener {
    /**
     * Set in onCreate only when LinphoneService is ready. onStop and onResume return early when it
     * is null, but onClick, reject, answer and callState dereference it directly and so rely on
     * onCreate having set it.
     */
    private Core lLinphoneCore;
    /**
     * A reading counts as near when it is non-negative, below 5.0 and below the sensor's maximum
     * range. For example, 3.0 on a sensor whose maximum is 8.0 is near, while 5.0 or 8.0 is far.
     */
    static final float PROXIMITY_THRESHOLD = 5.0f;
    private LayoutInflater inflater;
    TextView mCodec;
    TextView mStats;
    private AudioManager mAudioManager;
    CallCard mCallCard;
    private TableLayout callsList;//debugConferenceCall
    private LinearLayout numpad;
    private LinearLayout inCallBtns;
    private Button hiddenBtn;
    private Button diaPadDrawerButton;
    private View clearCallButton, callButton;
    private ImageView clearCallImage, callImage;
    private ImageView dialButton;
    private TextView keypadText;
    private ToggleButton speakerButton, muteButton, holdButton, conferenceButton;
    private ToggleButton mergeCallButton;
    private ToggleButton startVideoButton;
    private TextView speakerText, muteText, holdCallText, mergeCallText;
    private ToggleButton swapButton;
    private LinearLayout swapLayout, holdLayout, mergeCallLayout;
    private TextView swapText;

    private ImageView addCallButton;
    private LinearLayout addCallLayout;
    private ImageView callTransferButton;
    private TextView addCallText;
    private TextView transferCallText;
    private RelativeLayout inCallButtons;
    /**
     * onPause sets running to false and interrupts waitThread when one is present.
     */
    Thread waitThread;
    boolean running;
    /**
     * True once onCreate has stored an activity in instance.
     */
    public static final boolean isInstanciated() {
        return instance != null;
    }

    /**
     * Throws a RuntimeException instead of returning null, so callers that may run before onCreate
     * should test isInstanciated first.
     */
    public static final InCallScreen instance() {
        if (instance != null)
            return instance;
        throw new RuntimeException("InCallScreen not instantiated yet");
    }
    private static InCallScreen instance;

    /**
     * True between onStart and onStop.
     */
    public static boolean started;
    /**
     * Set to true in onPause; no shown code resets it to false.
     */
    public static boolean isElapsedTimeRunning;

    public Thread myThread;
    /**
     * onStart sets this to true so that onSensorChanged drops the first proximity reading after
     * each start.
     */
    boolean first;
    SensorManager sensorManager;
    Sensor proximitySensor;
    /**
     * The system screen-off timeout saved by screenOff(true), in ms. A value of 0 means nothing is
     * saved.
     */
    int oldtimeout;
    PowerManager pm;
    /**
     * onDestroy releases this lock if it is held.
     */
    static PowerManager.WakeLock screenWakeLock;
    /**
     * Proximity wake lock, created lazily on the first sensor event. It is acquired on a near
     * reading and released on a far reading or in stopProxymitySensor.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Non-null marks the proximity listener as started. startProxymitySensor uses it to avoid
     * registering twice, and stopProxymitySensor clears it. Because the field is static, it is
     * shared by every instance of the screen.
     */
    private static SensorEventListener mSensorEventListener;

    final boolean useIncomingCallWidgetInterface = false;
    private boolean isConferenceRunning = false;

    /**
     * Does nothing when the device has a proximity sensor. Otherwise, true saves the system
     * timeout and lowers it to SCREEN_OFF_TIMEOUT, and false puts the saved value back. Writing
     * Settings.System requires the app to hold write-settings permission.
     */
    void screenOff(boolean value) {
        ContentResolver lContentResolver = getContentResolver();
        if (proximitySensor != null)
            return;
        if (value)
        {
            // Saves only when nothing is saved yet, so a second call with true cannot overwrite
            // the real timeout with 12000.
            if (oldtimeout == 0)
            {
                // The 60000 default is used when the setting is absent.
                oldtimeout = Settings.System.getInt(lContentResolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
                Settings.System.putInt(lContentResolver, Settings.System.SCREEN_OFF_TIMEOUT, SCREEN_OFF_TIMEOUT);
            }
        } else
        {
            // Covers a lost save: if oldtimeout is 0 but the system still reads 12000 (for
            // example, a new instance after screenOff(true)), 60000 is restored as a default.
            if (oldtimeout == 0 && Settings.System.getInt(lContentResolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000) == SCREEN_OFF_TIMEOUT)
                oldtimeout = 60000;
            if (oldtimeout != 0)
            {
                Settings.System.putInt(lContentResolver, Settings.System.SCREEN_OFF_TIMEOUT, oldtimeout);
                oldtimeout = 0;
            }
        }
    }

    /**
     * Codes that mHandler.handleMessage switches on.
     */
    final int MSG_ANSWER = 1;
    final int MSG_ANSWER_SPEAKER = 2;
    final int MSG_BACK = 3;
    final int MSG_TICK = 4;
    final int MSG_QUIT = 5;
    final int MSG_QUIT_FAKE_VIEW = 6;
    /**
     * 12 s expressed in ms; screenOff writes it into the system screen-off timeout.
     */
    final int SCREEN_OFF_TIMEOUT = 12 * 1000;

    /**
     * Request code passed to startActivityForResult when VideoCallFragment is opened.
     */
    static int VIDEO_VIEW_ACTIVITY = 100;

    /**
     * Static registry shared across instances. addListener skips an entry already present by
     * equals, and removeListener drops one matching entry.
     */
    private static List<LinphoneSimpleListener> simpleListeners = new ArrayList<LinphoneSimpleListener>();

    public static void addListener(LinphoneSimpleListener listener) {
        if (!simpleListeners.contains(listener)) {
            simpleListeners.add(listener);
        }
    }

    public static void removeListener(LinphoneSimpleListener listener) {
        simpleListeners.remove(listener);
    }

    /**
     * Returns the registered listeners of the given type. The unchecked cast is guarded by the
     * isInstance test on each entry.
     */
    private <T> List<T> getSimpleListeners(Class<T> dataClass) {
        List<T> list = new ArrayList<T>();
        for (LinphoneSimpleListener data : simpleListeners) {
            if (dataClass.isInstance(data)) {
                list.add((T) data);
            }
        }
        return list;
    }

    /**
     * On leaving the foreground, stops the call timer, rebuilds the debug call list and clears
     * started. If a core exists, it then makes the core treat the network as lost and regained,
     * turns auto-start on and starts an HTTPS login on a main-looper handler. moveBack also calls
     * this method directly.
     */
    @Override
    public void onStop(){
        super.onStop();

        // mCallCard is assigned in initInCallScreen, which onCreate runs before its early-finish
        // check, so it exists here even when the core does not.
        if(mCallCard.mElapsedTime!=null){
            mCallCard.mElapsedTime.stop();
        }

        refreshCallList();

        started = false;
        // When onCreate finished early because the service was not ready, the core is null and the
        // reconnect steps below are skipped.
        if(lLinphoneCore==null)
            return;
        // Setting reachability to false and then true makes the core drop and re-establish its
        // network state.
        lLinphoneCore.setNetworkReachable(false);
        lLinphoneCore.setNetworkReachable(true);

        DialPadActivity.turnAutoStartOn(this,true);
        MobileSipService.getInstance().httpsLogin(this,new Handler(Looper.getMainLooper()));
    }

    @Override
    public void onStart(){
        super.onStart();
        // Re-arms the skip of the first proximity event for this start.
        first = true;
        started = true;
    }

    /**
     * Stops the wait thread and the proximity listener. Stopping the listener also restores the
     * screen and releases the proximity wake lock, so the screen is not dimmed while paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (waitThread != null) {
            running = false;
            waitThread.interrupt();
        }
        stopProxymitySensor();
        isElapsedTimeRunning = true;
    }

    /**
     * Alias for the activity, used inside lambdas and for system service lookups.
     */
    Context mContext = this;

    /**
     * Created with the default constructor, so it is bound to the thread that builds the activity.
     * MSG_BACK calls moveBack, MSG_QUIT_FAKE_VIEW hides the reply panel and then finishes, and
     * MSG_QUIT finishes. callState sends MSG_QUIT with a 500 ms delay, so the final state stays
     * visible briefly.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BACK:
                    moveBack();
                    break;
                case MSG_QUIT_FAKE_VIEW:
                    mIncomingCallReplyPanel.setVisibility(View.GONE);
                    finish();
                    break;
                case MSG_QUIT:
                    finish();
                    break;
            }
        }
    };

    // Shows the incoming call panel for a pushed call while the SIP registration is "Ok"
    Runnable myRunnable = () -> {
        // Polls the registration state once a second. After each sleep, while regState is still
        // "Ok", it shows the same pushed-call panel and card that onResume shows, and then calls
        // myThread.stop().
        while (LinphoneService.instance().lastUpdatedSipStatus.regState.equals("Ok")) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!Constants.release)
                Log.d("On-the-go", "InCallScreen regState: " + LinphoneService.instance().lastUpdatedSipStatus.regState);
            this.mIncomingCallReplyPanel.setVisibility(View.VISIBLE);
            mCallCard.mPauseCallingState.setText("Calling...");
            inCallButtons.setVisibility(View.GONE);
            mCallCard.displayMainCallStatus(Call.State.IncomingReceived);
            setupFakeCallCard(PushMessageUtilities.incomingCallNumber);
            myThread.stop();
        }
    };

    /**
     * Runs onStop directly without finishing the activity, so only the stop-time work (timer,
     * network toggle, login) happens.
     */
    void moveBack() {
        onStop();
    }

    /**
     * Clears the incoming-call notification and returns when there is no core. Otherwise it
     * handles a pending old-SDK transfer, shows the pushed-call panel if one is pending, finishes
     * when there are no calls, and leaves a conference untouched. Otherwise it sets the panel,
     * buttons, card and speaker and mute toggles from the current call's state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!Constants.release)
            Log.d("On-the-go","InCallScreen onResume");
        NotificationUtils.Companion.clearByType("INCOMING_CALL");
        if(lLinphoneCore==null)
            return;

        // The debug call table is shown only when the core holds two or more calls.
        if(callsList != null) {
            if(lLinphoneCore.getCalls().length>1)
                callsList.setVisibility(View.VISIBLE);
            else
                callsList.setVisibility(View.INVISIBLE);
        }

        // Set by the transfer button on SDK 20 and below, where the dial pad is started without a
        // result. The target is read from the call card's numpad number, and lowVersion is cleared
        // so the dialog appears only once.
        if(lowVersion == true) {
            if (!mCallCard.mNumpadNumber.getText().toString().equals("")) {
                lowVersion = false;
                new AlertDialog.Builder(this).setMessage("Your call will be transfer.")
                        .setPositiveButton("OK", (dialog, which) -> {
                            Call call = lLinphoneCore.getCurrentCall();
                            // Throws NullPointerException if there is no current call when OK is
                            // pressed.
                            Objects.requireNonNull(call);
                            call.transfer(String.valueOf(mCallCard.mNumpadNumber.getText()));
                            dialog.dismiss();
                        })
                        .show();
            }
        }

        // Blocks the UI thread for 200 ms before the push and call state are read.
        try {
            Thread.sleep(200);
        }catch (InterruptedException e) {

        }

        // A pushed call with no SIP call yet shows the reply panel, hides the in-call buttons,
        // marks the card as IncomingReceived, fills it from the pushed number and returns.
        if(PushMessageUtilities.isNewIncoming){
            if(!Constants.release)
                Log.d("On-the-go", "InCallScreen regState: "+LinphoneService.instance().lastUpdatedSipStatus.regState);

                if (!Constants.release)
                    Log.d("On-the-go", "InCallScreen regState: " + LinphoneService.instance().lastUpdatedSipStatus.regState);
                mIncomingCallReplyPanel.setVisibility(View.VISIBLE);
                mCallCard.mPauseCallingState.setText("Calling...");
                inCallButtons.setVisibility(View.GONE);

                mCallCard.displayMainCallStatus(Call.State.IncomingReceived);
                setupFakeCallCard(PushMessageUtilities.incomingCallNumber);
            return;
        }
        else {
            refreshCallList();

            // The second test reads as "no calls at all", so the screen finishes only when the
            // core is neither in a call nor holding any calls.
            if (!lLinphoneCore.inCall() && !(lLinphoneCore.getCallsNb() != 0)) {
                finish();
                return;
            }

            // In a conference there is no single current call to display, so the views are left as
            // they are.
            if(lLinphoneCore.isInConference()) {
                Call[] calls = LinphoneService.getLc().getCalls();
                if(!Constants.release)
                    Log.d("On-the-go", "LinphoneCall length"+calls.length);
                return;
            }

            Call call = lLinphoneCore.getCurrentCall();
            // In debug-conference mode, a missing current call falls back to the last call in the
            // list. For example, with two calls, index 1 is used.
            if(call==null && Constants.debugConferenceCall)
                call = LinphoneService.getLc().getCalls()[lLinphoneCore.getCallsNb()-1];
            if(call==null)
                return;
            Call.State state = call.getState();
            if(!Constants.release)
                Log.d("On-the-go", "######### onResume: state -> " + state.toString() + " is in call" + lLinphoneCore.inCall());
            // Outgoing and active states hide the reply panel, show the in-call buttons and start
            // the proximity listener. OutgoingProgress also shows "Calling..." in place of the
            // timer.
            if (state == Call.State.OutgoingInit || state == Call.State.OutgoingRinging
                || state == Call.State.Connected || state == Call.State.StreamsRunning
                    || state == Call.State.OutgoingProgress || state == Call.State.OutgoingEarlyMedia) {
                mIncomingCallReplyPanel.setVisibility(View.GONE);
                if(state== Call.State.OutgoingProgress){
                    mCallCard.mElapsedTime.setVisibility(View.GONE);
                    mCallCard.mPauseCallingState.setVisibility(View.VISIBLE);
                    mCallCard.mPauseCallingState.setText("Calling...");
                }
                inCallButtons.setVisibility(View.VISIBLE);
                startProxymitySensor();
            } else if (state == Call.State.IncomingReceived) {
                mIncomingCallReplyPanel.setVisibility(View.VISIBLE);
                mCallCard.mPauseCallingState.setText("Calling...");
                inCallButtons.setVisibility(View.GONE);
            }
            // Released is skipped because that call is gone and has no status to display.
            if(state!= Call.State.Released) {
                mCallCard.displayMainCallStatus(state);
            }
            configureMuteAndSpeakerButtons();

            // Fills the card only when the service is ready and the core is in a call or holds
            // calls.
            if (LinphoneService.isready() && (LinphoneService.getLc().inCall() || (lLinphoneCore.getCallsNb() != 0)) && call != null) {
                setupCallCard(call);
            }
            mHandler.sendEmptyMessage(MSG_TICK);
        }
    }

    /**
     * Looks up every view and wires the listeners. It must run after setContentView and before any
     * code touches these fields. onCreate calls it before checking the service, so the fields
     * exist even when the activity finishes at once.
     */
    public void initInCallScreen() {
        if(!Constants.release)
            Log.d("On-the-go", "onCreate, initInCallScreen");
        if(Constants.debugConferenceCall) {
            inflater = LayoutInflater.from(this);
            callsList = (TableLayout) findViewById(R.id.callsTableLayout);
        }
        numpad = (LinearLayout)findViewById(R.id.number_pad_layout);
        inCallBtns = (LinearLayout)findViewById(R.id.inCallButtons3);
        hiddenBtn = (Button) findViewById(R.id.hidden_btn);
        mInCallPanel = (ViewGroup) findViewById(R.id.inCallPanel);
        mMainFrame = (ViewGroup) findViewById(R.id.mainFrame);
        mCallCard = (CallCard) mInCallPanel.findViewById(R.id.callCard);
        mCallCard.reset();

        mIncomingCallWidget = (SlidingTab) findViewById(R.id.incomingCallWidget);
        mIncomingCallReplyPanel = (LinearLayout) findViewById(R.id.incomingCallReplyPanel);
        Button refuseCall = (Button) findViewById(R.id.incoming_reject_button);
        Button answerCall = (Button) findViewById(R.id.incoming_accept_button);

        // When a pushed call is pending, the answer label gets a trailing ".".
        String newVoiceMessage = "";
        if(PushMessageUtilities.isNewIncoming){
            newVoiceMessage = ".";
        }
        // Uses the Wi-Fi label when getDataConnectionStatus returns 1, and the 3G label otherwise.
        answerCall.setText(AppUtil.getDataConnectionStatus(this) == 1?getResources().getString(R.string.ifmc_incoming_call_wifi)+newVoiceMessage:getResources().getString(R.string.ifmc_incoming_call_3g)+newVoiceMessage);

        refuseCall.setOnClickListener(v -> {
            mIncomingCallReplyPanel.setVisibility(View.GONE);
            reject();
        });

        answerCall.setOnClickListener(v -> {
            Log.d("On-the-go", "Answer call button pressed");
            inCallButtons.setVisibility(View.VISIBLE);
            mIncomingCallReplyPanel.setVisibility(View.GONE);
            answer();
        });

        mStats = (TextView) findViewById(R.id.stats);
        mCodec = (TextView) findViewById(R.id.codec);


        // mDisplayMap is static, so each onCreate writes the same twelve keys again without
        // growing the map. onClick uses it to detect keypad presses and to look up the DTMF
        // character.
        mDisplayMap.put(R.id.ifmc_one, '1');
        mDisplayMap.put(R.id.ifmc_two, '2');
        mDisplayMap.put(R.id.ifmc_three, '3');
        mDisplayMap.put(R.id.ifmc_four, '4');
        mDisplayMap.put(R.id.ifmc_five, '5');
        mDisplayMap.put(R.id.ifmc_six, '6');
        mDisplayMap.put(R.id.ifmc_seven, '7');
        mDisplayMap.put(R.id.ifmc_eight, '8');
        mDisplayMap.put(R.id.ifmc_nine, '9');
        mDisplayMap.put(R.id.ifmc_zero, '0');
        mDisplayMap.put(R.id.ifmc_pound, '#');
        mDisplayMap.put(R.id.ifmc_star, '*');

        // Map the buttons to handlers
        for (int viewId : mDisplayMap.keySet()) {
            findViewById(viewId).setOnClickListener(this);
        }
        if(Constants.debugConferenceCall)
            callsList.setVisibility(View.VISIBLE);

        DataManipulate dm = new DataManipulate(this);
        clearCallButton = (View) findViewById(R.id.clearCallButton);
        clearCallImage = (ImageView) findViewById(R.id.clearCallImage);
        callButton = (View) findViewById(R.id.callButton);
        callImage = (ImageView) findViewById(R.id.callImage);

        dialButton = (ImageView)findViewById(R.id.keypad_button);
        keypadText = (TextView)findViewById(R.id.keypad_text);
        speakerButton = (ToggleButton)findViewById(R.id.speaker_button);
        speakerText = (TextView)findViewById(R.id.speaker_text);
        muteButton = (ToggleButton)findViewById(R.id.mute_button);
        muteText = (TextView)findViewById(R.id.mute_text);
        addCallButton = (ImageView)findViewById(R.id.add_call_button);
        addCallLayout = (LinearLayout) findViewById(R.id.add_call_layout);
        mergeCallButton = (ToggleButton)findViewById(R.id.merge_call_button);
        mergeCallLayout = (LinearLayout) findViewById(R.id.merge_call_layout);
        mergeCallText = (TextView) findViewById(R.id.merge_call_text);
        addCallText = (TextView)findViewById(R.id.add_call_text);
        holdButton = (ToggleButton)findViewById(R.id.hold_button);
        holdLayout = (LinearLayout) findViewById(R.id.hold_button_layout);
        holdCallText = (TextView)findViewById(R.id.hold_text);
        holdButton.setEnabled(true);
        holdButton.setClickable(true);
        swapButton = (ToggleButton)findViewById(R.id.swap_button);
        swapLayout = (LinearLayout) findViewById(R.id.swap_button_layout);
        swapText = (TextView) findViewById(R.id.swap_text);
        callTransferButton = (ImageView)findViewById(R.id.transfer_button);
        transferCallText = (TextView)findViewById(R.id.transfer_text);
        inCallButtons = (RelativeLayout)findViewById(R.id.inCallButtons);
        // Only the exact string "TRUE" enables add-call and transfer. Any other value, including
        // "true", disables and greys both buttons.
        if(dm.getIsOneCommUser().equals("TRUE")) {
            addCallButton.setEnabled(true);
            addCallButton.setClickable(true);
            callTransferButton.setEnabled(true);
            callTransferButton.setClickable(true);
            addCallText.setTextColor(ContextCompat.getColor(this, R.color.white));
            transferCallText.setTextColor(ContextCompat.getColor(this, R.color.white));
            addCallButton.setBackgroundResource(R.drawable.incall_addcall_btn_off);
            callTransferButton.setBackgroundResource(R.drawable.incall_transfer_btn_off);
        }
        else {
            addCallButton.setEnabled(false);
            addCallButton.setClickable(false);
            callTransferButton.setEnabled(false);
            callTransferButton.setClickable(false);
            addCallText.setTextColor(ContextCompat.getColor(this, R.color.ios_gray));
            transferCallText.setTextColor(ContextCompat.getColor(this, R.color.ios_gray));
            addCallButton.setBackgroundResource(R.drawable.incall_addcall_btn_disable);
            callTransferButton.setBackgroundResource(R.drawable.incall_transfer_btn_disable);
        }
        clearCallButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        dialButton.setOnClickListener(this);
        hiddenBtn.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        addCallButton.setOnClickListener(this);
        callTransferButton.setOnClickListener(this);
        holdButton.setOnClickListener(this);
        mergeCallButton.setOnClickListener(this);
        swapButton.setOnClickListener(this);
    }


    /**
     * Keypad ids are handled first: while in a call, the digit is appended to the card, sent
     * in-band as DTMF and played locally for 10 ms. Every id then also goes through the switch,
     * where keypad ids reach default.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (mDisplayMap.containsKey(id)) {
            if(lLinphoneCore.inCall()) {
                if(!Constants.release)
                    Log.d("On-the-go", "send dtmf");
                if(mDisplayMap.get(id)!=null) {
                    appendDigit(mDisplayMap.get(id));
                    Call call = lLinphoneCore.getCurrentCall();
                    // Throws if the core reports no current call.
                    Objects.requireNonNull(call);
                    call.sendDtmf(mDisplayMap.get(id));
                    lLinphoneCore.playDtmf(mDisplayMap.get(id), 10);
                }
            }
        }

        switch (id) {
            case R.id.callButton:
                // Only a callType of "TRANSFER_CALL" acts on a press. Because equals is called on
                // callType, it must be set before this button is pressed.
                if(callType.equals("TRANSFER_CALL")) {
                new AlertDialog.Builder(this).setMessage("Your call will be transfer.")
                        .setPositiveButton("OK", (dialog, which) -> {
                            Call call = lLinphoneCore.getCurrentCall();
                            Objects.requireNonNull(call);
                            call.transfer(String.valueOf(mCallCard.mNumpadNumber.getText()));
                            dialog.dismiss();
                        })
                        .show();}
                break;
            case R.id.clearCallButton:
                // In conference-debug mode hangUp also covers a conference with no current call.
                // Otherwise the current call is terminated, or hangUp is used when there is none.
                if(Constants.debugConferenceCall)
                    hangUp();
                else {
                    Call call = lLinphoneCore.getCurrentCall();
                    if (call != null)
                        call.terminate();
                    else
                        hangUp();
                }
                break;

            case R.id.merge_call_button:
                // Merging needs at least two calls. After addAllToConference, the merge, swap and
                // transfer buttons are disabled and greyed, and callState re-enables transfer once
                // the call count drops to one.
                if(lLinphoneCore.getCallsNb()>1) {
                    if(!Constants.release)
                        Log.d("On-the-go", "Start add all to conference");
                    lLinphoneCore.addAllToConference();
                    mergeCallButton.setEnabled(false);
                    swapButton.setEnabled(false);
                    callTransferButton.setEnabled(false);
                    mergeCallButton.setBackgroundResource(R.drawable.incall_merged_btn_disable);
                    swapButton.setBackgroundResource(R.drawable.incall_swap_btn_disable);
                    callTransferButton.setBackgroundResource(R.drawable.incall_transfer_btn_disable);
                    mergeCallText.setTextColor(ContextCompat.getColor(this, R.color.ios_gray));
                    swapText.setTextColor(ContextCompat.getColor(this, R.color.ios_gray));
                    transferCallText.setTextColor(ContextCompat.getColor(this, R.color.ios_gray));
                    // enterConference() is called while building this message. The log line is not
                    // gated by Constants.release, so the call runs on every merge.
                    Log.d("On-the-go", "ConferenceSize = "+lLinphoneCore.getConferenceSize() + "," + lLinphoneCore.enterConference());
                    if(!Constants.release)
                        Log.d("On-the-go", "End add all to conference");
                }
                break;
            case R.id.swap_button:
                // Applies pauseOrResumeCall to each call. For example, with A running and B
                // paused, A is paused and B resumed, which swaps the active call.
                if(LinphoneService.isready()) {
                    Call[] calls = LinphoneService.getLc().getCalls();
                    for (Call lCall : calls)
                        pauseOrResumeCall(lCall);
                }
                break;
            // Opens the call tab screen in a new task, with showAddCallDial set so that it offers
            // the add-call dialer.
            case R.id.add_call_button:
                IFMCInternetCallTabActivity.showAddCallDial = true;
                Intent AddCallintent = new Intent(this, IFMCInternetCallTabActivity.class);
                AddCallintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(AddCallintent);
                break;
            case R.id.transfer_button:
                // Only acts while in a call. On SDK above 20, the result comes back to
                // onActivityResult with request code 1001. On older SDKs, lowVersion is set and
                // onResume completes the transfer.
                if(lLinphoneCore.inCall()) {
                    IFMCInternetCallTabActivity.showAddCallDial = true;
                    transferOn = true;
                    Intent intent = new Intent(this, DialPadActivity.class);
                    if (Build.VERSION.SDK_INT > 20) {
                        startActivityForResult(intent, 1001);
                    } else {
                        lowVersion =true;
                        startActivity(intent);
                    }
                    if (!Constants.release)
                        Log.d("Get in Transfer Call", "true");
                }
                    break;

            // Shows the numpad and the dialed-number line in place of the main buttons and the
            // elapsed timer.
            case R.id.keypad_button:
                numpad.setVisibility(View.VISIBLE);
                inCallBtns.setVisibility(View.GONE);
                hiddenBtn.setVisibility(View.VISIBLE);

                mCallCard.mElapsedTime.setVisibility(View.GONE);
                mCallCard.mNumpadLayout.setVisibility(View.VISIBLE);
                break;

            // Reverses the keypad view, shows the clear-call button instead of the call button and
            // clears any typed digits.
            case R.id.hidden_btn:
                numpad.setVisibility(View.GONE);
                inCallBtns.setVisibility(View.VISIBLE);
                hiddenBtn.setVisibility(View.GONE);

                callButton.setVisibility(View.GONE);
                callImage.setVisibility(View.GONE);
                clearCallButton.setVisibility(View.VISIBLE);
                clearCallImage.setVisibility(View.VISIBLE);

                mCallCard.mElapsedTime.setVisibility(View.VISIBLE);
                mCallCard.mNumpadLayout.setVisibility(View.GONE);
                mCallCard.mNumpadNumber.setText("");
                break;

            // A ToggleButton flips its checked state before the click listener runs, so isChecked
            // already gives the new choice.
            case R.id.speaker_button:
                if(speakerButton.isChecked()) {
                    routeAudioToSpeaker();
                    speakerText.setTextColor(ContextCompat.getColor(this, R.color.keypad_text_green));
                }
                else {
                    routeAudioToReceiver();
                    speakerText.setTextColor(ContextCompat.getColor(this, R.color.white));
                }
                break;

            // Checked means muted, so the microphone is disabled and the label turns green.
            case R.id.mute_button:
                if(muteButton.isChecked()) {
                    muteText.setTextColor(ContextCompat.getColor(this, R.color.keypad_text_green));
                    lLinphoneCore.setMicEnabled(false);
                }
                else {
                    muteText.setTextColor(ContextCompat.getColor(this, R.color.white));
                    lLinphoneCore.setMicEnabled(true);
                }
                break;

            // Acts only on the first call in the core's list, and throws if the list is empty. The
            // button is disabled and re-enabled after 100 ms on resume or 1300 ms on pause, so
            // taps within that window are ignored. The card reads "Pausing" in both directions.
            case R.id.hold_button:
                mCallCard.mPauseCallingState.setText("Pausing");
                if(holdButton.isChecked()) {
                    holdCallText.setTextColor(ContextCompat.getColor(this, R.color.keypad_text_green));
                }
                else {
                    holdCallText.setTextColor(ContextCompat.getColor(this, R.color.white));
                }
                holdButton.setEnabled(false);
                if(lLinphoneCore.getCalls()[0].getState()== Call.State.Paused) {
                    lLinphoneCore.getCalls()[0].resume();
                    if(!Constants.release)
                        Log.d("On-the-go", "Networkmanager: compare current call object: " + lLinphoneCore.getCalls()[0].toString());
                    holdButton.postDelayed(() -> holdButton.setEnabled(true), 100);
                }
                else {
                    lLinphoneCore.getCalls()[0].pause();
                    holdButton.postDelayed(() -> holdButton.setEnabled(true), 1300);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the core's output to each Speaker-type device it lists. If several are listed, the last
     * one wins; if none is listed, the output is left unchanged.
     */
    public void routeAudioToSpeaker() {

        // Check the phone mode
        int audioManagerMode = mAudioManager.getMode();
        boolean isSpeakerOn = mAudioManager.isSpeakerphoneOn();

        if(!Constants.release)
            Log.d("On-the-go", "routing to speaker: 1. InCallScreen");
        AudioDevice[] devices = lLinphoneCore.getAudioDevices();
        for (int i = 0; i < devices.length; i++) {
            if(!Constants.release)
                Log.d("On-the-go", "routeAudioToSpeaker getType: " + devices[i].getType());
            if (devices[i].getType() == AudioDevice.Type.Speaker) {
                lLinphoneCore.setOutputAudioDevice(devices[i]);
            }
        }

        audioManagerMode = mAudioManager.getMode();
        isSpeakerOn = mAudioManager.isSpeakerphoneOn();

    }

    /**
     * Sets the core's output to each Earpiece-type device it lists, so the last match wins. With
     * no earpiece, the output is left unchanged.
     */
    public void routeAudioToReceiver() {
        AudioDevice[] devices = lLinphoneCore.getAudioDevices();
        for (AudioDevice device : devices) {
            if(!Constants.release)
                Log.d("On-the-go", "routeAudioToReceiver getType: " + device.getType());
            if (device.getType() == AudioDevice.Type.Earpiece) {
                lLinphoneCore.setOutputAudioDevice(device);
            }
        }
    }

    /**
     * Consumes BACK while the core is in a call, so the key cannot leave the screen during a call.
     * Key-up of the volume keys is always consumed, and any other key returns false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (LinphoneService.isready() && LinphoneService.getLc().inCall()) {
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return false;
    }

    /**
     * Builds "LinphoneAndroid/<versionCode> (Linphone/<core version>; <device> <model>
     * Android/<sdk>)". For example, versionCode 42 on SDK 30 gives "LinphoneAndroid/42
     * (Linphone/<v>; <device> <model> Android/30)". Throws NameNotFoundException if the app's own
     * package info cannot be read.
     */
    public String getUserAgent() throws PackageManager.NameNotFoundException {
        StringBuilder ua = new StringBuilder();
        ua.append("LinphoneAndroid/" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        ua.append(" (")
                .append("Linphone/" + LinphoneService.getLc().getVersion()+ "; ")
                .append(Build.DEVICE + " " + Build.MODEL + " Android/" + Build.VERSION.SDK_INT).append(")");
        if(!Constants.release)
            Log.d("On-the-go", "UserAgent: "+ua.toString());
        return ua.toString();
    }


// Dialing related stuff

    void appendDigit(char c) {
        mCallCard.mNumpadNumber.getText().append(c);
    }

    /**
     * Maps keypad view ids to DTMF characters. It is static, so it is shared by all instances.
     */
    private static final HashMap<Integer, Character> mDisplayMap =
            new HashMap<Integer, Character>();

    private static final HashMap<Character, Integer> mToneMap =
            new HashMap<Character, Integer>();

    public static NotificationManager mNotificationManager = null;

    /**
     * Set when a transfer starts from the transfer button, and cleared when the transfer is
     * confirmed in onActivityResult.
     */
    public static boolean transferOn = false;
    /**
     * Marks a transfer started on SDK 20 or below. onResume completes it and clears the flag.
     */
    public static boolean lowVersion = false;

    EditText mDigits;
    /**
     * Holds the answer and decline buttons. It is visible while a call, real or pushed, is
     * incoming.
     */
    private LinearLayout mIncomingCallReplyPanel;

    private SlidingTab mIncomingCallWidget;
    ViewGroup mInCallPanel;
    ViewGroup mMainFrame;

    /**
     * Stores the instance and lets the window show over the lock screen, turn the screen on and
     * keep it on. SDK 27 and above use setShowWhenLocked instead of the flag. requestWindowFeature
     * has to come before setContentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        Window win = getWindow();
        if(Build.VERSION.SDK_INT < 27)
            win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        else
            setShowWhenLocked(true);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(!Constants.release)
            Log.d("On-the-go", "InCallScreen oncreate");
        setContentView(com.obmemex.mobile.hktsmartline.R.layout.activity_incall);

        mAudioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));

        // If music is playing, a pause command is broadcast to the music service before the call
        // UI takes over.
        boolean isMusicPlaying = mAudioManager.isMusicActive();
        if (isMusicPlaying){
            if(!Constants.release)
                Log.d("On-the-go", "AudioManager Mode is: " + mAudioManager.getMode());
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            sendBroadcast(i);
        }

        // Views are set up before the service check, so later lifecycle callbacks can use them
        // even if the activity finishes here.
        initInCallScreen();

        // The core is only fetched when the service is ready. Otherwise (a notification opened
        // the screen after the service had gone) there is no call to show.
        if(LinphoneService.isready())
            lLinphoneCore = LinphoneService.instance().getLinphoneCore();
        else {
            finish();
            return;
        }

        // Uses the default proximity sensor, which is null on devices without one. screenOff
        // relies on that null case.
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

        // theDialer is cleared again in onDestroy. currentCall starts as the first call the core
        // holds, if any.
        theDialer = this;
        if(lLinphoneCore!=null&&lLinphoneCore.getCalls().length!=0) {
            this.currentCall = lLinphoneCore.getCalls()[0];
        }

        // A "key" extra of "accept" answers just as the answer button does. "decline" clears the
        // incoming notification and rejects. Any other value does nothing.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            String value = bundle.getString("key");
            Log.d("On-the-go","InCallScreen oncreate value: "+value);
            if(Objects.equals(value, "accept")) {
                Log.d("On-the-go", "Answer call button pressed");
                inCallButtons.setVisibility(View.VISIBLE);
                mIncomingCallReplyPanel.setVisibility(View.GONE);
                answer();
            }
            else if (Objects.equals(value, "decline")){
                NotificationUtils.Companion.clearByType("INCOMING_CALL");
                reject();
            }
        }
    }

    /**
     * Releases the screen wake lock if held. Clearing theDialer turns hideScreen into a no-op and
     * lets a later Released state finish the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (screenWakeLock != null) {
            if (screenWakeLock.isHeld()) {
                screenWakeLock.release();
            }
        }
        theDialer = null;
        currentCall = null;
    }

    public Call currentCall;
    public String callType;

    /**
     * For a pushed call, clears the push flag, closes the incoming page and posts
     * MSG_QUIT_FAKE_VIEW, which hides the panel and finishes. Otherwise, declines the current call
     * with Reason.Busy, which throws if there is no current call.
     */
    public void reject() {

        if(!Constants.release)
            Log.d("On-the-go", "reject call");
        if(!Constants.release)
            Log.d("On-the-go", "getCurrentCall: " + lLinphoneCore.getCurrentCall());

        if(PushMessageUtilities.isNewIncoming){
            endFakeIncomingView();
            mHandler.sendEmptyMessage(MSG_QUIT_FAKE_VIEW);
        } else {
            Call call = lLinphoneCore.getCurrentCall();
            Objects.requireNonNull(call);
            call.decline(Reason.Busy);
            inCallButtons.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Logs an analytics event first. For a pushed call, it ends the fake view and places a new
     * call to a fixed prefix followed by PushMessageUtilities.appearance, then returns. Otherwise,
     * it accepts the current call only while an incoming invite is pending.
     */
    public void answer() {
        PlatformAPI.FirebaseAnalyticsLog(this,"Answer Call[VoIP]");

        if(PushMessageUtilities.isNewIncoming) {
            if(!Constants.release)
                Log.d("On-the-go", "PushMessage answer call");

            endFakeIncomingView();
            MobileSipService.getInstance().call("#0322" + PushMessageUtilities.appearance, mContext,false);
            return;
        }
        if (lLinphoneCore.isIncomingInvitePending()) {
            try {
                Call call = lLinphoneCore.getCurrentCall();
                Objects.requireNonNull(call);
                call.accept();
                mCallCard.displayMainCallStatus(Call.State.Connected);
            } catch (Exception e) {
                Call call = lLinphoneCore.getCurrentCall();
                Objects.requireNonNull(call);
                call.terminate();
            }
        }
    }

    /**
     * Consumes BACK while in a call. When soft volume applies, each volume key press changes the
     * software volume by one step, +1 or -1. The event is still passed to super.onKeyDown
     * afterwards.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        if (keycode == KeyEvent.KEYCODE_BACK) {
            if (LinphoneService.isready() && LinphoneService.getLc().inCall()) {
                return true;
            }
        }

        if (((keycode == KeyEvent.KEYCODE_VOLUME_UP) || (keycode == KeyEvent.KEYCODE_VOLUME_DOWN))
                && (Hacks.needSoftvolume() || MobileSipService.getInstance().useSoftvolume(this))) {
            if (keycode == KeyEvent.KEYCODE_VOLUME_UP) {
                LinphoneService.instance().adjustSoftwareVolume(1);
            } else if (keycode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                LinphoneService.instance().adjustSoftwareVolume(-1);
            }
        }

        return super.onKeyDown(keycode, event);
    }

    /**
     * 0.1f dims the window, and -1f (no override) returns to the user's brightness.
     */
    void setScreenBacklight(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Drops the first event after each onStart. After that, it dims the window on a near reading
     * and restores brightness on a far one, using the same near rule as the proximity wake lock.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean isNear;


        if (first) {
            // Ignore the first event
            first = false;
            return;
        }

        if (event.values[0] >= 0 && event.values[0] < PROXIMITY_THRESHOLD && event.values[0] < event.sensor.getMaximumRange()) {
            isNear = true;

        } else {
            isNear = false;
        }
        // For example, with a maximum range of 8.0, a value of 3.0 dims to 0.1 and a value of 8.0
        // restores normal brightness.
        setScreenBacklight(isNear ? 0.1f : -1f);
    }

    /**
     * Returns the screen stored in onCreate, or null after onDestroy.
     */
    public static InCallScreen getDialer() {
        return theDialer;
    }

    private static InCallScreen theDialer;

    public void displayStatus(Core lc, String status) {

    }

    public void globalState(Core lc, GlobalState state, String message) {

    }

    public void registrationState(Core lc, ProxyConfig proxy, RegistrationState state, String message) {

    }

    /**
     * Starts by choosing the button set from the call count. It then shows the new state on the
     * card and applies per-state handling (call mode, error toasts, quitting, resuming in debug
     * mode). Finally it rebuilds the debug call list.
     */
    public void callState(Core core, Call call, Call.State state, String message) {

        // For example, with two calls, merge and swap are shown and hold and add are hidden, and
        // the card switches to its conference layout.
        if(lLinphoneCore.getCalls().length>1) {
            addCallLayout.setVisibility(View.GONE);
            mergeCallLayout.setVisibility(View.VISIBLE);
            swapLayout.setVisibility(View.VISIBLE);
            holdLayout.setVisibility(View.GONE);
            showHideConferenceUI("show");
            if(!Constants.release)
                Log.d("On-the-go", "come to merge call");
        }
        else {
            addCallLayout.setVisibility(View.VISIBLE);
            mergeCallLayout.setVisibility(View.GONE);
            swapLayout.setVisibility(View.GONE);
            holdLayout.setVisibility(View.VISIBLE);
            // Re-enables transfer, which the merge button disables.
            callTransferButton.setEnabled(true);
            callTransferButton.setClickable(true);
            transferCallText.setTextColor(ContextCompat.getColor(this, R.color.white));
            callTransferButton.setBackgroundResource(R.drawable.incall_transfer_btn_off);
            showHideConferenceUI("hide");
        }

        if(!Constants.release)
            Log.d("On-the-go", "JAM:incall screen receive callState "
                + "STATE=" + state + " message=" + message);

        if(state!= Call.State.Released) {
            mCallCard.displayMainCallStatus(state);
        }

        // In debug-conference mode, once no calls remain the screen leaves call mode and quits
        // after 500 ms.
        if(LinphoneService.getLc().getCallsNb()==0 && Constants.debugConferenceCall) {
            exitCallMode();
            DialPadActivity.isIncallMode = false;
            mHandler.sendEmptyMessageDelayed(MSG_QUIT, 500);
            mIncomingCallReplyPanel.setVisibility(View.GONE);
            return;
        }

        // enterIncalMode routes audio according to the speaker toggle, and then the earpiece is
        // forced anyway for a new outgoing call.
        if(state == Call.State.OutgoingInit){
            enterIncalMode(core);
            routeAudioToReceiver();
            setupCallCard(call);
            inCallButtons.setVisibility(View.VISIBLE);
        } else if (state == Call.State.IncomingReceived) {
            setupCallCard(call);
        } else if (state == Call.State.Connected) {
           DialPadActivity.isIncallMode = true;
                enterIncalMode(core);

        } else if (state == Call.State.Error) {
            if(!Constants.release)
                Log.d("On-the-go","ErrorMessage InCallScreen = "+message);

            // The test is case-sensitive, so only a message containing lowercase "busy" shows the
            // busy toast. Any other error shows the generic one.
            if(message.contains("busy"))
                Toast.makeText(this, R.string.call_busy, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(this, R.string.call_error, Toast.LENGTH_LONG).show();

            if(Constants.debugConferenceCall)
                hangUp();

            exitCallMode();
            DialPadActivity.isIncallMode = false;
            finish();
        } else if (state == Call.State.End)
        {
            // Outside conference-debug mode, End terminates the call that ended and quits after
            // 500 ms.
            if (!Constants.debugConferenceCall) {
                // Leaves call mode, terminates the call that ended and posts a delayed quit, so
                // the card shows the end state for 500 ms.
                exitCallMode();
                DialPadActivity.isIncallMode = false;
                Objects.requireNonNull(call);
                call.terminate();

                mHandler.sendEmptyMessageDelayed(MSG_QUIT, 500);
                mIncomingCallReplyPanel.setVisibility(View.GONE);
            }
            else {
                // After one call of several ends, resumes the current call, or the first remaining
                // call when there is no current call. Its name is then shown in the main number
                // field through callId -1.
                if (lLinphoneCore.getCalls().length > 0) {
                    if (lLinphoneCore.getCurrentCall() == null) {
                        lLinphoneCore.getCalls()[0].resume();
                        setContactName(lLinphoneCore.getCalls()[0], -1);
                    } else {
                        lLinphoneCore.getCurrentCall().resume();
                        setContactName(lLinphoneCore.getCurrentCall(), -1);
                    }
                }
                else if (lLinphoneCore != null && lLinphoneCore.getCurrentCall() != null)
                    lLinphoneCore.getCurrentCall().terminate();
            }
        }
        else if (state == Call.State.Released){
            // Finishes only when no screen is registered as dialer, which is the state after
            // onDestroy.
            if (getDialer() == null)
                finish();
        }
        else if(state == Call.State.OutgoingEarlyMedia){
            // Early media is played through the earpiece, and the in-call buttons are shown before
            // the call connects.
            routeAudioToReceiver();

            inCallButtons.setVisibility(View.VISIBLE);

        }

        refreshCallList();
    }

    /**
     * Posted with a 0 ms delay, so it runs after the current message. VideoCallFragment.launched
     * prevents a second launch until it is cleared.
     */
    private void startVideoView(final int callId) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (VideoCallFragment.launched) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(InCallScreen.this, VideoCallFragment.class);

                startActivityForResult(intent, VIDEO_VIEW_ACTIVITY);
                VideoCallFragment.launched = true;
            }
        }, 0);

    }

    /**
     * Cancels the unregister countdown 1 s later. It then looks the number up in contacts, trying
     * the same query once more if the first returns null, and fills the card. Missing contact
     * fields are passed as null.
     */
    private void setupCallCard(Call call) {
        String phoneNumber = MobileSipService.getInstance().getPhoneNumber(call);
        new Handler().postDelayed(() -> {
            MobileSipService.cancelUnregSipCountDownTimer();
        }, 1000);
        if(!Constants.release) {
            if(!Constants.release)
                Log.d("On-the-go", "JAM:incall screen setupCallCard name=" + phoneNumber);
        }
        Contact contact = ContactsUtils.getInstance().queryByPhoneNumber(this, phoneNumber);
        mCallCard.isupdateFromOutside = true;
        mCallCard.mPhoneNumber.setText(phoneNumber);
        if (contact == null) {
            contact = ContactsUtils.getInstance().queryByPhoneNumber(this, phoneNumber);
        }
        mCallCard.updateCallCardInfo(this, phoneNumber, contact == null ? null : contact.displayName,
                contact == null ? null : contact.label, contact == null ? null : contact.photo);
    }

    /**
     * Routes audio according to the speaker toggle, points the volume keys at the voice-call
     * stream and starts the proximity listener.
     */
    private void enterIncalMode(Core core) {

        if (speakerButton.isChecked()) {
            routeAudioToSpeaker();
        } else {
            routeAudioToReceiver();
        }

        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        startProxymitySensor();
    }

    /**
     * Undoes enterIncalMode: the volume keys return to the default stream, the speaker toggle is
     * cleared, audio goes to the earpiece and the proximity listener stops.
     */
    private void exitCallMode() {
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        speakerButton.setChecked(false);
        routeAudioToReceiver();
        stopProxymitySensor();
    }

    /**
     * The mute toggle mirrors the core's microphone state. The speaker toggle follows
     * AudioManager: SDK 4 and below check the normal-mode routing, and later SDKs check
     * isSpeakerphoneOn.
     */
    private void configureMuteAndSpeakerButtons() {

        muteButton.setChecked(!LinphoneService.instance().getLinphoneCore().isMicEnabled());
        if ((Integer.parseInt(Build.VERSION.SDK) <= 4
                && mAudioManager.getRouting(AudioManager.MODE_NORMAL) == AudioManager.ROUTE_SPEAKER)
                || (Integer.parseInt(Build.VERSION.SDK) > 4
                && mAudioManager.isSpeakerphoneOn())) {
            if(!Constants.release)
                Log.d("On-the-go", "configureMuteAndSpeakerButtons: "+mAudioManager.getRouting(AudioManager.MODE_NORMAL));
            if(!Constants.release)
                Log.d("On-the-go", "mAudioManager.isSpeakerphoneOn(): "+mAudioManager.isSpeakerphoneOn());
            speakerButton.setChecked(true);
            speakerText.setTextColor(ContextCompat.getColor(this, R.color.keypad_text_green));
        }
        else {
            speakerButton.setChecked(false);
            speakerText.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /**
     * Hidden means fullscreen, brightness 0.1 and an invisible main frame and button area. Not
     * hidden clears fullscreen, restores brightness and shows both again.
     */
    void hiddenScreen(boolean hidden) {

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (hidden) {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            lp.screenBrightness = 0.1f;
            mMainFrame.setVisibility(View.INVISIBLE);

        } else {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            lp.screenBrightness = -1f;
            mMainFrame.setVisibility(View.VISIBLE);

        }
        getWindow().setAttributes(lp);

        mMainFrame.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        ((ViewGroup)findViewById(R.id.inCallButtons)).setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Synchronized with stopProxymitySensor. It registers the listener on the first proximity
     * sensor at UI rate. Without a sensor, the listener is still stored but not registered, so
     * later calls return early until stop clears it.
     */
    protected synchronized void startProxymitySensor() {
        if(!Constants.release)
            Log.d("On-the-go","startProxymitySensor");
        if (mSensorEventListener != null) {
            if(!Constants.release)
                Log.i("On-the-go", "proximity sensor already active");
            return;
        }
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_PROXIMITY);

        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Events with a zero timestamp are ignored.
                if (event.timestamp == 0)
                    return;

                if(!Constants.release)
                    Log.d("On-the-go", "Proximity sensor report ["
                        + event.values[0] + "] , for max range ["
                        + event.sensor.getMaximumRange() + "]");

                PowerManager localPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // Created once and reused. While it is held, the system turns the screen off for
                // as long as the sensor reads near.
                if (mWakeLock == null)
                    mWakeLock = localPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "simplewakelock:wakelocktag");
                PowerManager.WakeLock wl = mWakeLock;

                // Near readings acquire the lock and far readings release it. isHeld checks stop a
                // reading from acquiring twice or releasing a lock that is not held.
                if (event.values[0] >= 0
                        && event.values[0] < PROXIMITY_THRESHOLD && event.values[0] < event.sensor.getMaximumRange()) {
                    if (!wl.isHeld())
                        wl.acquire(); // released on a far reading or when the sensor stops
                } else if (wl.isHeld())
                    wl.release();
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
            }
        };

        if (sensors.size() > 0) {
            Sensor sensor = sensors.get(0);
            sensorManager.registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI);
            if(!Constants.release)
                Log.i("On-the-go", "Proximity sensor detected, registering");
        }
    }

    /**
     * Unregisters the listener and clears it so startProxymitySensor can register again. It then
     * restores the screen through hideScreen(false) and releases the proximity wake lock if held.
     */
    protected synchronized void stopProxymitySensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(mSensorEventListener);
            mSensorEventListener = null;
        }
        hideScreen(false);
        PowerManager localPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = mWakeLock;
        if (wl != null && wl.isHeld())
        {
            wl.release();
        }
    }

    private static boolean preventVolumeBarToDisplay = false;

    /**
     * Goes through the static dialer, so it does nothing once onDestroy has cleared theDialer.
     */
    protected void hideScreen(boolean hidden) {

        if (getDialer() != null) {
            getDialer().hiddenScreen(hidden);
        }

    }

    /**
     * Works on the first call in the core's list. With displayVideo false and isInitiator true, it
     * sends an update with video disabled. With displayVideo true, it only logs when the remote
     * side requests low bandwidth.
     */
    private void switchVideo(final boolean displayVideo, final boolean isInitiator) {
        final Call call = LinphoneService.getLc().getCalls()[0];
        if (call == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!displayVideo) {
                    if(isInitiator) {
                        final CallParams params = call.getCurrentParams();
                        params.setVideoEnabled(false);
                        call.update(params);
                    }
                } else {
                    if (call.getRemoteParams().isLowBandwidthEnabled()) {
                        if(!Constants.release)
                            Log.d("On-the-go", "Too Low Bandwidth, Cannot support");

                    }
                }
            }
        });
    }

    /**
     * Finishes when the core holds no calls. IncomingReceived fills the card and returns.
     * StreamsRunning calls switchVideo(false, false) and unmutes the speaker of the current call,
     * throwing if there is no current call.
     */
    @Override
    public void onCallStateChanged(Call call, Call.State state, String message) {

        if (LinphoneService.getLc().getCallsNb() == 0) {
            finish();
            return;
        }

        if (state == Call.State.IncomingReceived) {
            setupCallCard(call);
            return;
        } else if (state == Call.State.StreamsRunning) {
            call.getCurrentParams().isVideoEnabled();
            switchVideo(false, false);

            Call lCall = LinphoneService.getLc().getCurrentCall();
            Objects.requireNonNull(lCall);
            lCall.setSpeakerMuted(false);

            enableAndRefreshInCallActions();
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(!Constants.release)
                    Log.d("On-the-go", "===================InCallScreen====allow to transfer");
            }
        });
    }

    /**
     * Fills the card for a pushed call from the pushed number, with the same contact lookup and
     * retry as setupCallCard but without cancelling the countdown timer.
     */
    private void setupFakeCallCard(String name) {
        if(!Constants.release && !Constants.release)
            Log.d("On-the-go", "setupFakeCallCard name=" + name);

        Contact contact = ContactsUtils.getInstance().queryByPhoneNumber(this, name);
        mCallCard.isupdateFromOutside = true;
        mCallCard.mPhoneNumber.setText(name);
        if (contact == null) {
            contact = ContactsUtils.getInstance().queryByPhoneNumber(this, name);
        }
        mCallCard.updateCallCardInfo(this, name, contact == null ? null : contact.displayName,
                contact == null ? null : contact.label, contact == null ? null : contact.photo);
    }

    /**
     * Clears the push flag first, so later answer, reject and onResume calls take the SIP path.
     */
    private void endFakeIncomingView(){
        PushMessageUtilities.isNewIncoming = false;
        LinphoneService.instance().closeIncomingCallPage();
    }

    /**
     * @brief: Check the current active call state
     */

    public static boolean isCallRunning(Call call) {

        if (call == null) {
            if(!Constants.release)
                Log.d("On-the-go", "incallscreen call is null");
            return false;
        }

        final Call.State state = call.getState();
        if(!Constants.release)
            Log.d("On-the-go", "incallscreen call state:" + state);

        // Only these five states count as running. Paused, Pausing, ringing and early states do
        // not, which decides what pauseOrResumeCall does.
        boolean ret = (state == Call.State.Connected || state == Call.State.Updating
                || state == Call.State.UpdatedByRemote || state == Call.State.StreamsRunning  || state == Call.State.Resuming);
        return ret;
    }

    /**
     * Runs only in debug-conference mode with the table present. It empties the table and redraws
     * each call with its index, 0 for the first call.
     */
    public void refreshCallList() {
        if(!Constants.debugConferenceCall)
            return;
        if(callsList == null)
            return;
        callsList.removeAllViews();
        if (LinphoneService.isready() && LinphoneService.getLc().getCallsNb() == 0) {
            return;
        }
        if (LinphoneService.isready()) {
            Call[] calls = LinphoneService.getLc().getCalls();
            int callId=0;
            for (Call lCall : calls) {
                if(!Constants.release)
                    Log.d("On-the-go", "LinphoneCall: "+callId);
                displayCall(lCall, callId);
                callId++;
            }
        }
        callsList.invalidate();
    }

    /**
     * Indexes 0 and 1 map to the card's two conference rows. A third call or more gets no row.
     */
    private void displayCall(Call call, int callId) {
        setContactName(call, callId);
        registerCallDurationTimer(call, callId);
    }

    /**
     * A running call in a conference is removed from it, and the conference is left once one or no
     * members remain. A running call outside a conference is paused, and a paused call is resumed.
     * Null and other states are left alone.
     */
    public void pauseOrResumeCall(Call call) {
        if(!Constants.release)
            Log.d("On-the-go", "pauseOrResumeCall");
        Core lc = LinphoneService.getLc();
        if (call != null) {
            if (isCallRunning(call)) {

                if (call.getConference() != null) {
                    lc.removeFromConference(call);
                    if(lc.getConferenceSize()<=1)
                        lc.leaveConference();
                } else {
                    call.pause();
                }
            }
            else if(call.getState()==Call.State.Paused) {
                call.resume();
            }
        }
    }

    /**
     * Shows the contact's display name, or the raw number when no contact matches. callId 0 and 1
     * write to the two conference rows and -1 to the main number. Any other id changes nothing.
     */
    private void setContactName(Call call, int callId) {
        TextView name = null;
        String number = MobileSipService.getInstance().getPhoneNumber(call);
        if(!Constants.release)
            Log.d("On-the-go","LinphoneCall number: "+number);
        Contact contact;
        contact = ContactsUtils.getInstance().queryByPhoneNumber(this, number);
        // Fall back to the phone number when no contact matches
        String contactName = number;
        if(contact!=null)
            contactName = contact.displayName;

        if(callId==0)
            name = mCallCard.mConferencePhoneNumber;
        else if(callId==1)
            name = mCallCard.mConferencePhoneNumber2;
        else if(callId==-1)
            name = mCallCard.mPhoneNumber;
        if(name != null)
            name.setText(contactName);
    }

    /**
     * For the second call in OutgoingProgress, shows "Calling" instead of a timer. Returns when
     * the call has no duration and is not streaming. Otherwise, it sets the row's timer to the
     * call duration and shows "Pausing" in its place while that call is paused.
     */
    private void registerCallDurationTimer(Call call, int callId) {
        int callDuration = call.getDuration();
        TextView tv = null;
        Chronometer chronometer = null;

        if(!Constants.release)
            Log.d("On-the-go","call.getState(): "+call.getState());
        if(callId == 1){
            if(call.getState() ==Call.State.OutgoingProgress){
                tv = (TextView) findViewById(R.id.pauseCallingState2);
                chronometer = (Chronometer) findViewById(R.id.conferenceElapsedTime2);
                tv.setVisibility(View.VISIBLE);
                chronometer.setVisibility(View.GONE);
                tv.setText("Calling");
            }
        }

        if (callDuration == 0 && call.getState() != Call.State.StreamsRunning) {
            return;
        }
        else {
            if (callId == 0) {
                chronometer = (Chronometer) findViewById(R.id.conferenceElapsedTime);
                // Duration is in seconds, so the base is moved back by duration × 1000 ms. For
                // example, 65 s puts the base 65000 ms earlier and the timer shows 01:05.
                chronometer.setBase(SystemClock.elapsedRealtime() - 1000 * callDuration);
                tv = (TextView) findViewById(R.id.pauseCallingState);
            } else if (callId == 1) {
                chronometer = (Chronometer) findViewById(R.id.conferenceElapsedTime2);
                chronometer.setBase(SystemClock.elapsedRealtime() - 1000 * callDuration);
                tv = (TextView) findViewById(R.id.pauseCallingState2);
            }
        }

        if(chronometer!=null) {
            // Reads the call again by index from the core's list, which refreshCallList walks in
            // the same order.
            if (lLinphoneCore.getCalls()[callId].getState() == Call.State.Paused) {
                chronometer.stop();
                chronometer.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                tv.setText("Pausing");
            } else {
                tv.setVisibility(View.GONE);
                chronometer.setVisibility(View.VISIBLE);
                chronometer.start();
            }
        }
    }

    /**
     * Terminates the current call. When there is none, all calls are terminated; the conference
     * case differs only in its log text.
     */
    private void hangUp() {
        Call currentCall = lLinphoneCore.getCurrentCall();
        if(!Constants.release)
            Log.d("On-the-go", "currentCall: "+currentCall);
        if(currentCall!=null)
        {
            if(!Constants.release)
                Log.d("On-the-go", "terminateCall");
            currentCall.terminate();
        } else if (lLinphoneCore.isInConference()) {
            if(!Constants.release)
                Log.d("On-the-go", "terminateConference");
            lLinphoneCore.terminateAllCalls();
        }
        else {
            lLinphoneCore.terminateAllCalls();
        }
    }
    /**
     * Holds the transfer target returned by the dial pad.
     */
    public static String transferNumber = "";

    /**
     * Any request code with RESULT_OK is treated as a transfer result. The "transferNumber" extra
     * is read, and after the user confirms, the current call is transferred and both transfer
     * flags are cleared. Other result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(!Constants.release)
            Log.i("On-the-go","Entered onActivityResult()");
        if(!Constants.release)
            Log.d("On-the-go","current resultCode"+resultCode);
        if(!Constants.release)
            Log.d("On-the-go","RESULT_OK resultCode-1");
        if(resultCode==RESULT_OK) {
            Log.d("On-the-go", "RESULT=OK and DO transfer");
            transferNumber = data.getStringExtra("transferNumber");
                new AlertDialog.Builder(this).setMessage("Your call will be transfer.")
                        .setPositiveButton("OK", (dialog, which) -> {
                            IFMCInternetCallTabActivity.showAddCallDial = false;
                            transferOn = false;
                            Call call = lLinphoneCore.getCurrentCall();
                            Objects.requireNonNull(call);
                            call.transfer(transferNumber);

                            IFMCInternetCallTabActivity.showAddCallDial = false;
                            transferOn = false;
                            dialog.dismiss();
                        })
                        .show();
        }
    }

    /**
     * Only the exact string "show" selects the conference card layout; any other value selects the
     * single-call layout.
     */
    private void showHideConferenceUI(String i){
        if(i.equals("show")) {
            mCallCard.callCardConferenceLayout.setVisibility(View.VISIBLE);
            mCallCard.callCardPersonalLayout.setVisibility(View.GONE);
        }
        else {
            mCallCard.callCardConferenceLayout.setVisibility(View.GONE);
            mCallCard.callCardPersonalLayout.setVisibility(View.VISIBLE);
        }
    }

    private void enableAndRefreshInCallActions() {
    }
}
