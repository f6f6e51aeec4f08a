package org.linphone.core;

/**
 * Stands in for the linphone SDK's GlobalState, the engine's own life cycle. The app only names it
 * (InCallScreen.globalState); the stand-in Core is on as long as it exists.
 */
public enum GlobalState {
    On
}
