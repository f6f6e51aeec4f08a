package org.linphone.core;

/**
 * Stands in for the linphone SDK's Reason: why a call is declined.
 */
public enum Reason {
    Busy
}
