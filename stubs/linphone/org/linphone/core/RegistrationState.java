package org.linphone.core;

/**
 * Stands in for the linphone SDK's RegistrationState: where the account's registration at the SBC
 * stands. The app shows toString(); "Ok" is registered.
 */
public enum RegistrationState {
    None, Progress, Ok, Cleared, Failed
}
