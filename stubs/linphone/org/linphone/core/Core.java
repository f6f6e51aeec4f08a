package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the linphone SDK's Core, the SIP and audio engine, which this machine lacks.
 * Written from the app's calls. It sends no SIP and plays no sound: it keeps the account and the
 * network state that the app gives it, registers "at the SBC" when the account is complete and
 * the network is reachable, and moves each call through the states that the app waits for.
 * Every change is told to the Listener on the main looper, in order, so a test drives the engine
 * with ShadowLooper.idleMainLooper() (or one step with runOneTask()).
 */
public class Core {

    /** What the engine tells the app; the app's LinphoneService implements it. */
    public interface Listener {
        void onRegistrationStateChanged(Core core, ProxyConfig proxy, RegistrationState state, String message);
        void onCallStateChanged(Core core, Call call, Call.State state, String message);
    }

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Call> calls = new CopyOnWriteArrayList<Call>();
    private final AudioDevice[] audioDevices = {
            new AudioDevice(AudioDevice.Type.Earpiece), new AudioDevice(AudioDevice.Type.Speaker)};
    private ProxyConfig proxy;
    private boolean networkReachable = true;
    private boolean micEnabled = true;
    private boolean echoCancellationEnabled;
    private boolean inConference;
    private float playbackGainDb;

    public Core(Listener listener) {
        this.listener = listener;
    }

    public String getVersion() {
        return "stand-in";
    }

    /** Events are already handed to the main looper, so there is nothing to pump here. */
    public void iterate() {
    }

    // Registration

    /** Takes the account and registers it, replacing any account held before. */
    public void addProxyConfig(ProxyConfig cfg) {
        proxy = cfg;
        refreshRegisters();
    }

    /** Unregisters and forgets the account. */
    public void clearProxyConfig() {
        if (proxy != null) {
            setRegistration(proxy, RegistrationState.Cleared, "Unregistration done");
            proxy = null;
        }
    }

    public ProxyConfig getDefaultProxyConfig() {
        return proxy;
    }

    /** Sends the registration again; the SBC answers one main-looper turn later. */
    public void refreshRegisters() {
        final ProxyConfig cfg = proxy;
        if (cfg == null)
            return;
        setRegistration(cfg, RegistrationState.Progress, "Refresh registration");
        handler.post(() -> {
            if (cfg != proxy || cfg.getState() != RegistrationState.Progress)
                return;
            if (!networkReachable)
                setRegistration(cfg, RegistrationState.Failed, "Network unreachable");
            else if (!cfg.isComplete())
                setRegistration(cfg, RegistrationState.Failed, "Unauthorized");
            else
                setRegistration(cfg, RegistrationState.Ok, "Registration successful");
        });
    }

    /** Losing the network loses the registration; getting it back registers again. */
    public void setNetworkReachable(boolean reachable) {
        if (networkReachable == reachable)
            return;
        networkReachable = reachable;
        if (proxy == null)
            return;
        if (reachable)
            refreshRegisters();
        else
            setRegistration(proxy, RegistrationState.None, "Network unreachable");
    }

    /** No name resolution here: the SBC is "reached" by the account's domain as it is. */
    public void setDnsSearchEnabled(boolean enabled) {
    }

    private void setRegistration(final ProxyConfig cfg, final RegistrationState state, final String message) {
        cfg.state = state;
        handler.post(() -> listener.onRegistrationStateChanged(this, cfg, state, message));
    }

    private boolean isRegistered() {
        return proxy != null && proxy.getState() == RegistrationState.Ok;
    }

    // Calls

    /** Places a call; it fails with Error when the account is not registered. */
    public Call invite(String number) {
        return inviteWithParams(number, new CallParams());
    }

    /** Media settings for a new call, or for an update of "call"; the stand-in starts them empty. */
    public CallParams createCallParams(Call call) {
        return new CallParams();
    }

    /** Places a call with the given media settings, as invite does. */
    public Call inviteWithParams(String number, CallParams params) {
        String domain = proxy != null ? proxy.getDomain() : "";
        Call call = new Call(this, Call.Dir.Outgoing, "sip:" + number + "@" + domain);
        call.params = params;
        pauseOthers(call);
        calls.add(call);
        change(call, Call.State.OutgoingInit, "Starting outgoing call");
        return call;
    }

    /**
     * The far end rings this phone: "from" is its number or SIP address. Only a registered
     * account can be reached, so it returns null otherwise.
     */
    public Call receiveIncomingCall(String from) {
        if (!isRegistered())
            return null;
        String address = from.startsWith("sip:") ? from : "sip:" + from + "@" + proxy.getDomain();
        Call call = new Call(this, Call.Dir.Incoming, address);
        calls.add(call);
        change(call, Call.State.IncomingReceived, "Incoming call");
        return call;
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    /** The newest call that is not on hold, or null. */
    public Call getCurrentCall() {
        Call current = null;
        for (Call call : calls) {
            if (call.getState() != Call.State.Paused && call.getState() != Call.State.Pausing)
                current = call;
        }
        return current;
    }

    public boolean inCall() {
        return getCurrentCall() != null || inConference;
    }

    public boolean isIncomingInvitePending() {
        for (Call call : calls) {
            if (call.getState() == Call.State.IncomingReceived)
                return true;
        }
        return false;
    }

    public void terminateAllCalls() {
        for (Call call : calls)
            call.terminate();
    }

    /**
     * Sets the call's state now and tells the listener on the main looper. The engine's own next
     * step (a remote answer, a hold acknowledged ...) follows one looper turn later; an ended call
     * leaves the list and is released at once.
     */
    void change(final Call call, final Call.State state, final String message) {
        call.setState(state);
        handler.post(() -> listener.onCallStateChanged(this, call, state, message));
        if (state == Call.State.End || state == Call.State.Error) {
            calls.remove(call);
            call.conference = null;
            if (calls.isEmpty())
                inConference = false;
            change(call, Call.State.Released, "Call released");
            return;
        }
        final Call.State next = nextState(state);
        if (next != null) {
            handler.post(() -> {
                if (call.getState() == state)
                    change(call, next, next == Call.State.Error ? "Not registered" : next.toString());
            });
        }
    }

    private Call.State nextState(Call.State state) {
        switch (state) {
            case OutgoingInit:
                return isRegistered() ? Call.State.OutgoingProgress : Call.State.Error;
            case OutgoingProgress:
                return Call.State.OutgoingRinging;
            case OutgoingRinging:
                return Call.State.Connected; // the far end answers
            case Connected:
            case Resuming:
            case Updating:
                return Call.State.StreamsRunning;
            case Pausing:
                return Call.State.Paused;
            default:
                return null;
        }
    }

    /** One call talks at a time, except calls that share the conference. */
    void pauseOthers(Call call) {
        for (Call other : calls) {
            if (other != call && (other.conference == null || call.conference == null)
                    && (other.getState() == Call.State.StreamsRunning || other.getState() == Call.State.Connected))
                other.pause();
        }
    }

    // Conference

    public int addAllToConference() {
        inConference = true;
        for (Call call : calls)
            call.conference = this;
        for (Call call : calls)
            call.resume();
        return 0;
    }

    public int enterConference() {
        inConference = true;
        return 0;
    }

    public int leaveConference() {
        inConference = false;
        return 0;
    }

    public boolean isInConference() {
        return inConference;
    }

    /** Members plus this phone while it takes part. */
    public int getConferenceSize() {
        int size = inConference ? 1 : 0;
        for (Call call : calls) {
            if (call.conference != null)
                size++;
        }
        return size;
    }

    /** The call leaves the conference and is put on hold. */
    public int removeFromConference(Call call) {
        call.conference = null;
        return call.pause();
    }

    // Audio: no sound device here, so these keep the settings only.

    public void setMicEnabled(boolean enabled) {
        micEnabled = enabled;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public void playDtmf(char dtmf, int durationMs) {
    }

    public AudioDevice[] getAudioDevices() {
        return audioDevices;
    }

    public void setOutputAudioDevice(AudioDevice device) {
    }

    public void setPlaybackGainDb(float gain) {
        playbackGainDb = gain;
    }

    public float getPlaybackGainDb() {
        return playbackGainDb;
    }

    public void setEchoCancellationEnabled(boolean enabled) {
        echoCancellationEnabled = enabled;
    }

    public boolean isEchoCancellationEnabled() {
        return echoCancellationEnabled;
    }

    public void resetEchoCancellationCalibration() {
    }

    /** Calibration needs a speaker and a microphone; without them nothing is measured. */
    public int startEchoCancellerCalibration() {
        return -1;
    }

    /** Echo delay in ms; -1: never measured. */
    public int getEchoCancellationCalibration() {
        return -1;
    }

    public boolean isEchoCancellerCalibrationRequired() {
        return true;
    }
}
