package org.linphone.mediastream.video.capture.hwconf;

/**
 * Stands in for the linphone SDK's Hacks: device quirks of the media engine. The stand-in knows of
 * no device whose call volume the volume keys cannot set.
 */
public class Hacks {
    public static boolean needSoftvolume() {
        return false;
    }
}
