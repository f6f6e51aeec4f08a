package org.linphone.core;

/**
 * Stands in for the linphone SDK's AudioDevice: a sound output that the stand-in Core lists.
 */
public class AudioDevice {

    public enum Type { Earpiece, Speaker }

    private final Type type;

    AudioDevice(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
