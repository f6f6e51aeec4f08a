package org.linphone;

import org.linphone.core.Call;

/**
 * Marks a listener of the SIP layer. LinphoneService hands each call state to the call screen
 * through LinphoneOnCallStateChangedListener.
 */
public interface LinphoneSimpleListener {

    interface LinphoneOnCallStateChangedListener extends LinphoneSimpleListener {
        void onCallStateChanged(Call call, Call.State state, String message);
    }
}
