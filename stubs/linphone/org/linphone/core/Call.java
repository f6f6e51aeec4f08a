package org.linphone.core;

import android.os.SystemClock;

/**
 * Stands in for the linphone SDK's Call: one call of the stand-in Core. Each action checks the
 * call's state, returns 0 when done and -1 when the state does not allow it, and the Core tells
 * the app of each new state.
 */
public class Call {

    public enum State {
        IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
        Connected, StreamsRunning, Pausing, Paused, Resuming, Updating, UpdatedByRemote,
        Error, End, Released
    }

    public enum Dir { Outgoing, Incoming }

    private final Core core;
    private final Dir dir;
    private final String remoteAddress;
    private State state;
    CallParams params = new CallParams();
    private long connectedAt = -1;
    private long endedAt = -1;
    /** The core whose conference this call is in, or null. */
    Core conference;

    Call(Core core, Dir dir, String remoteAddress) {
        this.core = core;
        this.dir = dir;
        this.remoteAddress = remoteAddress;
    }

    public State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
        if (state == State.Connected && connectedAt < 0)
            connectedAt = SystemClock.elapsedRealtime();
        if ((state == State.End || state == State.Error) && endedAt < 0)
            endedAt = SystemClock.elapsedRealtime();
    }

    public Dir getDir() {
        return dir;
    }

    /** "sip:number@domain" of the far end. */
    public String getRemoteAddressAsString() {
        return remoteAddress;
    }

    public int accept() {
        if (state != State.IncomingReceived)
            return -1;
        core.pauseOthers(this);
        core.change(this, State.Connected, "Connected");
        return 0;
    }

    public int decline(Reason reason) {
        if (state != State.IncomingReceived)
            return -1;
        core.change(this, State.End, "Call declined: " + reason);
        return 0;
    }

    public int terminate() {
        if (state == State.End || state == State.Error || state == State.Released)
            return -1;
        core.change(this, State.End, "Call terminated");
        return 0;
    }

    public int pause() {
        if (state != State.StreamsRunning && state != State.Connected)
            return -1;
        core.change(this, State.Pausing, "Pausing call");
        return 0;
    }

    public int resume() {
        if (state != State.Paused)
            return -1;
        core.pauseOthers(this);
        core.change(this, State.Resuming, "Resuming call");
        return 0;
    }

    /** Blind transfer: the far end is sent to "number" and this call ends. */
    public int transfer(String number) {
        if (state != State.StreamsRunning && state != State.Connected && state != State.Paused)
            return -1;
        core.change(this, State.End, "Call transferred to " + number);
        return 0;
    }

    public int update(CallParams newParams) {
        if (state != State.StreamsRunning)
            return -1;
        params = newParams;
        core.change(this, State.Updating, "Updating call");
        return 0;
    }

    /** No media path here, so the tones go nowhere. */
    public void sendDtmf(char dtmf) {
    }

    public void setSpeakerMuted(boolean muted) {
    }

    /** Seconds since the call was answered, up to its end. */
    public int getDuration() {
        if (connectedAt < 0)
            return 0;
        long until = endedAt >= 0 ? endedAt : SystemClock.elapsedRealtime();
        return (int) ((until - connectedAt) / 1000);
    }

    public CallParams getCurrentParams() {
        return params;
    }

    /** The far end's side: audio only. */
    public CallParams getRemoteParams() {
        return new CallParams();
    }

    public Core getConference() {
        return conference;
    }

    @Override
    public String toString() {
        return "Call " + dir + " " + remoteAddress + " " + state;
    }
}
