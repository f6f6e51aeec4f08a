package com.obmemex.mobile.notification

import android.graphics.Bitmap

/**
 * One notification waiting in NotificationUtils' queue.
 */
class NotificationBean {
    var type: String = ""
    var title: String = ""
    var msg: String = ""
    var headIcon: Bitmap? = null
}
