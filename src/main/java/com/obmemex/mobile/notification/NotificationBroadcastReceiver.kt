package com.obmemex.mobile.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.obmemex.mobile.hktsmartline.util.PushMessageUtilities

import org.linphone.InCallScreen
import org.linphone.LinphoneService
import org.linphone.core.Call
import org.linphone.core.Reason

/**
 * Answers NotificationUtils' broadcasts: the decline button of the incoming-call notification
 * (CALL_ACTION with CALL_ACTION_STATUS false) and the removal of a notification (REFRESH).
 */
class NotificationBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.getStringExtra(NotificationUtils.TYPE_NAME)) {
            NotificationUtils.TYPE_CALL_ACTION ->
                if (!intent.getBooleanExtra(NotificationUtils.TYPE_CALL_ACTION_STATUS, false)) decline()
            NotificationUtils.TYPE_REFRESH -> NotificationUtils.refreshSmsNotification(context)
        }
    }

    private fun decline() {
        NotificationUtils.clearByType(NotificationUtils.TYPE_INCOMING_CALL)
        if (PushMessageUtilities.isNewIncoming) {
            // A pushed call: its page is closed, as when the caller gives up.
            val dialer = InCallScreen.getDialer()
            if (dialer != null) {
                dialer.reject()
            } else {
                PushMessageUtilities.isNewIncoming = false
                LinphoneService.instanceOrNull()?.closeIncomingCallPage()
            }
        } else {
            LinphoneService.instanceOrNull()?.linphoneCore?.calls
                ?.firstOrNull { it.state == Call.State.IncomingReceived }
                ?.decline(Reason.Busy)
        }
    }
}
