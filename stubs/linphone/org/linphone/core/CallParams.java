package org.linphone.core;

/**
 * Stands in for the linphone SDK's CallParams: the media settings of a call of the stand-in Core.
 */
public class CallParams {
    private boolean videoEnabled;

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    /** The stand-in measures no bandwidth, so it never asks for the low-bandwidth mode. */
    public boolean isLowBandwidthEnabled() {
        return false;
    }
}
