/*
 * Queues notification requests and posts them one at a time from a chain of short-lived background
 * threads, about one second apart. makeNotification adds a NotificationBean to the shared
 * waitingList and starts a worker if none is active. Each worker takes the head of the list, calls
 * showNotification, sleeps and starts the next worker, until the list is empty. showNotification
 * first renumbers the active SMS notifications, then creates a channel for the type, posts a group
 * summary for SMS and normal types, and builds the notification with its tap, full-screen or
 * delete intents. clearByType removes notifications by their fixed ids or by the type suffix of
 * their channel id.
 */
package com.obmemex.mobile.notification

import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.obmemex.mobile.hktsmartline.DialPadActivity
import com.obmemex.mobile.hktsmartline.Application
import com.obmemex.mobile.hktsmartline.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.linphone.InCallScreen
import org.linphone.LinphoneService

class NotificationUtils {

    companion object {
        private const val TAG = "NotificationUtils"

        /**
         * Each type string also becomes the last segment of a channel id, and createNormalBuilder,
         * clearByType and refreshSmsNotification recover a notification's type by matching that
         * suffix with endsWith.
         */
        const val TYPE_CALL = "CALL";
        const val TYPE_SMS = "SMS";
        const val TYPE_NORMAL = "Notification";
        const val TYPE_RUNNING = "RUNNING";
        const val TYPE_REFRESH = "REFRESH";

        /**
         * Keys for the intent extras that carry the type, title and message to DialPadActivity and
         * NotificationBroadcastReceiver.
         */
        const val TYPE_NAME = "notificationType";
        const val TYPE_TITLE = "notificationTitle";
        const val TYPE_MSG = "notificationMsg";
        const val TYPE_INCOMING_CALL = "INCOMING_CALL";

        const val INTENT_KEY_NOT_CLEAR_ALL = "NOT_CLEAR_ALL"

        /**
         * The decline broadcast sets TYPE_NAME to TYPE_CALL_ACTION and TYPE_CALL_ACTION_STATUS to
         * false, and in-call screen intents carry their accept flag under the same key.
         */
        const val TYPE_CALL_ACTION = "CALL_ACTION";
        const val TYPE_CALL_ACTION_STATUS = "CALL_ACTION_STATUS";

        /**
         * Fixed ids make a new post of the same kind replace the previous one in place and let
         * clearByType cancel it directly. Every delete intent shares pendingDelRequestCode, so
         * with FLAG_UPDATE_CURRENT they all resolve to one PendingIntent.
         */
        private const val runningId = 1;
        private const val summarySmsId = 2;
        private const val summaryNormalId = 3;
        private const val notifyCallId = 4;
        private const val notifyCallingId = 5;
        private const val pendingDelRequestCode = 100

        /**
         * Shared by caller threads and the worker threads, so every read and change happens inside
         * synchronized(waitingList).
         */
        val waitingList = ArrayList<NotificationBean>();

        private const val channelIdPre = "com.obmemex.mobile.sip02.notification.channel";
        private const val channelRefreshIdPre = "com.obmemex.mobile.sip02.notification.channel.refresh";
        private const val groupIdPre = "com.obmemex.mobile.sip02.notification.group";
    
        fun isNotificationEnable(context: Context): Boolean {
            val notificationManagerCompat = NotificationManagerCompat.from(context)
            return notificationManagerCompat.areNotificationsEnabled()
        }

        /**
         * JvmOverloads also generates a Java overload without headIcon. The add and the
         * showRunning check happen under the same lock the worker holds when it finds the list
         * empty and clears the flag, so a bean added just after that point starts a new worker.
         */
        @JvmOverloads
        fun makeNotification(type: String,
                             title: String,
                             text: String,
                             headIcon: Bitmap? = null) {
            val bean = NotificationBean()
            bean.type = type
            bean.title = title
            bean.msg = text
            bean.headIcon = headIcon
            synchronized(waitingList) {
                waitingList.add(bean)
                if(!showRunning) {
                    runNotification();
                }
            }
        }

        /**
         * True while a worker chain is active, and set back to false only by a worker that finds
         * the list empty.
         */
        private var showRunning = false

        /**
         * Each call starts a new thread that handles at most one bean, and the chain goes on
         * because that thread calls this method again.
         */
        fun runNotification() {
            showRunning = true
            val thread = Thread(showNotificationRunnable)
            thread.start()
        }

        /**
         * Clearing showRunning inside the lock keeps makeNotification from seeing a running flag
         * after the last worker has quit. Example: three beans queued together appear about 0, 1
         * and 2 seconds later, each on its own thread. An interrupted sleep is ignored and the
         * chain goes on.
         */
        private val showNotificationRunnable: Runnable = Runnable {
            val bean = synchronized(waitingList) {
                if(waitingList.size > 0) waitingList.removeAt(0) else {
                    showRunning = false
                    null
                }
            }
            if(bean != null) {
                showNotification(bean);
                try {
                    Thread.sleep(1000)
                }catch(e: Exception){
                }
                runNotification();
            }
        }

        fun showNotification(nb: NotificationBean) {
            val context = Application.context;
            // Renumbers the SMS notifications that are already showing before the new one is
            // posted, so the new one is not in that count.
            refreshSmsNotification(context)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
            val channel = createChannel(notificationManager, nb.type);
            val groupID = groupIdPre + "." + nb.type;
            // Clock-based id taken from the absolute value of the low 32 bits of the current
            // millisecond time. The one-second spacing between queued posts keeps them from
            // sharing a millisecond.
            var notifyId = Math.abs(System.currentTimeMillis().toInt());
            // The number passed to setNumber: 2 for a call and 1 for every other type.
            val num = if(nb.type == TYPE_CALL) 2 else {
                1;
            }
            // Each summary keeps a fixed id, so repeated SMS or normal posts update one summary
            // for their group instead of adding more.
            if((nb.type == TYPE_SMS || nb.type == TYPE_NORMAL)) {
                val summaryBuilder = createSummaryBuilder(
                    context, channel.id,
                    groupID, nb.type
                );
                notificationManager.notify(
                    if(nb.type == TYPE_NORMAL) summaryNormalId else summarySmsId,
                    summaryBuilder.build()
                )
            }
            val builder = createNormalBuilder(
                context, channel.id,
                groupID, nb.title,
                nb.msg,
                num
            );
            createPendingIntent(context, nb, builder);
            // Call, incoming-call and running types swap the clock id for their fixed id, so only
            // one of each can be shown at a time.
            notifyId = when(nb.type) {
                TYPE_CALL -> notifyCallId;
                TYPE_INCOMING_CALL -> notifyCallingId;
                TYPE_RUNNING -> runningId;
                else -> notifyId;
            }
            Log.d(TAG, "notifyId:$notifyId")
            notificationManager.notify(
                notifyId,
                builder.build()
            );
            when(nb.type) {
                TYPE_CALL -> {
                }
                TYPE_INCOMING_CALL -> {

                }
                TYPE_SMS -> {

                }
                TYPE_RUNNING -> {

                }
                else -> {

                }
            }
        }

        /**
         * Builds the channel again on every post, with an id ending in the type, so each type has
         * its own channel. Running gets low importance and the others high. The vibration pattern
         * is a single zero-length delay, and the incoming-call channel has its sound cleared.
         */
        private fun createChannel(
            notificationManager: NotificationManager,
            type: String
        ): NotificationChannel {
            val importance = if(type == TYPE_RUNNING) NotificationManager.IMPORTANCE_LOW
            else  NotificationManager.IMPORTANCE_HIGH;
            val channel = NotificationChannel(
                channelIdPre + "." + type, type,
                importance
            )
            channel.setShowBadge(true);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.vibrationPattern = longArrayOf(0)
            channel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            if (type == TYPE_INCOMING_CALL) {
                channel.setSound(null, null)
            }
            notificationManager.createNotificationChannel(channel);
            return channel;
        }

        /**
         * Channel for reposted SMS notifications, with default importance and a name such as
         * "REFRESH-SMS". Its id still ends with the type, so reposts are still counted by
         * refreshSmsNotification and still matched by clearByType.
         */
        private fun createRefreshChannel(
            notificationManager: NotificationManager,
            type: String
        ): NotificationChannel {
            val channel = NotificationChannel(
                channelRefreshIdPre + "." + type, "${TYPE_REFRESH}-${type}",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setShowBadge(true);
            channel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(channel);
            return channel;
        }

        /**
         * Group summary whose InboxStyle summary text is the raw type string.
         */
        private fun createSummaryBuilder(
            context: Context, channelID: String,
            groupID: String,
            type: String
        ): NotificationCompat.Builder {
            val sBuilder = NotificationCompat.Builder(context, channelID)
                .setSmallIcon(R.drawable.ifmc_app_logo_bw)
                .setWhen(System.currentTimeMillis())
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(
                    NotificationCompat.InboxStyle()
                        .setSummaryText(type)
                )
                .setGroup(groupID)
                .setGroupSummary(true);
            return sBuilder;
        }

        /**
         * Works out the type from the channel id suffix and not from a bean, because the refresh
         * path passes only a channel id. Running gets low priority. Incoming calls are made
         * ongoing with the call category. All types except normal get an expandable BigTextStyle.
         */
        private fun createNormalBuilder(
            context: Context, channelID: String,
            groupID: String,
            title: String,
            msg: String,
            num: Int
        ): NotificationCompat.Builder {
            val importance = if(channelID.endsWith(TYPE_RUNNING))
                NotificationCompat.PRIORITY_LOW
            else
                NotificationCompat.PRIORITY_HIGH;


            var nBuilder = NotificationCompat.Builder(context, channelID)
                .setContentTitle(title)
                .setContentText(Html.fromHtml(msg,Html.FROM_HTML_MODE_LEGACY))
                .setSmallIcon(R.drawable.ifmc_app_logo_bw)
                .setPriority(importance)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setNumber(num)
                .setGroup(groupID)
                .setDefaults(NotificationCompat.DEFAULT_ALL)

            when {
                (channelID.endsWith(TYPE_INCOMING_CALL)) -> {
                    nBuilder.setOngoing(true).setCategory(Notification.CATEGORY_CALL)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC )
                }
                (!channelID.endsWith(TYPE_NORMAL)) -> {
                    nBuilder.setStyle(
                            NotificationCompat.BigTextStyle()
                                .setBigContentTitle(title)
                                .bigText(msg)
                        )
                }
            }
            return nBuilder
        }

        /**
         * Running notifications get no intents. On Android 12 and above a mutability flag must be
         * given explicitly, and FLAG_MUTABLE is chosen.
         */
        private fun createPendingIntent(
            context: Context,
            nb: NotificationBean,
            nBuilder: NotificationCompat.Builder
        ) {
            if (nb.type == TYPE_RUNNING) {
                return
            }

            val flag =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT

            // Request codes are seconds since the epoch, so with FLAG_UPDATE_CURRENT two
            // notifications posted in the same second share one content PendingIntent, and the
            // later extras overwrite the earlier ones.
            val requestCode = (System.currentTimeMillis() / 1000).toInt()

            if (nb.type == TYPE_INCOMING_CALL) {
                // Full-screen intent that opens InCallScreen. Together with the custom heads-up
                // view it forms the incoming-call UI.
                nBuilder.setFullScreenIntent(
                    PendingIntent.getActivity(
                        context,
                        requestCode,
                        getInCallScreenIntent(),
                        flag
                    ), true
                )
                nBuilder.setColor(Color.WHITE)
                nBuilder.setColorized(true)

                val remoteViews = RemoteViews(
                    context.packageName,
                    R.layout.layout_incoming_call_notification
                )

                remoteViews.setTextViewText(R.id.tv_incoming_call_name, nb.msg)
                remoteViews.setTextViewText(R.id.tv_incoming_call_label, nb.title)
                remoteViews.setTextViewText(
                    R.id.tv_incoming_call_time,
                    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(System.currentTimeMillis()))
                )
                remoteViews.setImageViewBitmap(R.id.iv_incoming_call_header,nb.headIcon)

                // The offsets +1 and +2 keep the answer and decline PendingIntents apart from the
                // full-screen one built in the same second.
                remoteViews.setOnClickPendingIntent(
                    R.id.btn_incoming_call_answer,
                    PendingIntent.getActivity(
                        context,
                        requestCode+1,
                        getInCallScreenIntent(true),
                        flag
                    )
                )


                val declineIntent = Intent(context, NotificationBroadcastReceiver::class.java)
                declineIntent.putExtra(TYPE_NAME, TYPE_CALL_ACTION)
                declineIntent.putExtra(TYPE_CALL_ACTION_STATUS, false)
                remoteViews.setOnClickPendingIntent(
                    R.id.btn_incoming_call_decline,
                    PendingIntent.getBroadcast(
                        context,
                        requestCode+2,
                        declineIntent,
                        flag
                    )
                )

                nBuilder.setCustomHeadsUpContentView(remoteViews)

            } else {
                // NEW_TASK is needed to start an activity from a non-activity context, and
                // CLEAR_TOP brings back an existing DialPadActivity instead of stacking a new one.
                val intent = Intent(context, DialPadActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
                // Extras let DialPadActivity know which notification was tapped and skip
                // clearing all.
                intent.putExtra(INTENT_KEY_NOT_CLEAR_ALL, true)
                intent.putExtra(TYPE_NAME, nb.type)
                intent.putExtra(TYPE_TITLE, nb.title)
                intent.putExtra(TYPE_MSG, nb.msg)

                nBuilder.setContentIntent(
                        PendingIntent.getActivity(context,
                        requestCode,
                        intent,
                        flag)
                )

                // Non-normal notifications tell NotificationBroadcastReceiver with a REFRESH
                // broadcast when they are dismissed.
                if (nb.type != TYPE_NORMAL) {
                    val intentDel = Intent(
                        context,
                        NotificationBroadcastReceiver::class.java
                    )
                    intentDel.putExtra(TYPE_NAME, TYPE_REFRESH)
                    nBuilder.setDeleteIntent(
                            PendingIntent.getBroadcast(
                            context,
                            pendingDelRequestCode,
                            intentDel,
                            flag
                        )
                    )
                }

            }
        }

        /**
         * The keyguard state is read when the intent is built, so a PendingIntent made from it
         * keeps that value. When accept is true the intent also gets the "accept" action, which
         * Intent.filterEquals compares, so it stays apart from the plain intent.
         */
        fun getInCallScreenIntent( accept: Boolean = false):  Intent{
            val keyguardManager: KeyguardManager = Application.context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager;
            val isKeyguardLocked: Boolean = keyguardManager.isKeyguardLocked()
            Log.d(TAG, "getInCallScreenIntent:${accept},isKeyguardLocked:$isKeyguardLocked")
            return Intent().apply {
                setClass(Application.context, InCallScreen::class.java)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if(accept){
                    putExtra("key","accept")
                    action= "accept"
                }
                putExtra("callingNo","callingNo")
                putExtra(TYPE_CALL_ACTION_STATUS, accept)
                putExtra("isKeyguardLocked",isKeyguardLocked)
            }
        }

        /**
         * No-argument form that cancels every notification of the app.
         */
        fun clearByType() {
            clearByType(null)
        }

        /**
         * A null type cancels all notifications. Call and incoming call are cancelled by their
         * fixed ids. Any other type cancels each active notification whose channel id ends with
         * it. For SMS that includes the summary and the refresh-channel reposts.
         */
        fun clearByType(type: String? = null) {
            val notificationManager = Application.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
            if (type == null) {
                notificationManager.cancelAll()
            } else if (type == TYPE_CALL) {
                notificationManager.cancel(notifyCallId)
            } else if (type == TYPE_INCOMING_CALL) {
                notificationManager.cancel(notifyCallingId)

            } else {
                notificationManager.activeNotifications.forEach {
                    if (it.notification.channelId.endsWith(type)) {
                        notificationManager.cancel(it.id)
                        // For running, the first match also calls stopForeground on the
                        // LinphoneService instance, if one exists, with that notification's id,
                        // and then the method returns.
                        if (TYPE_RUNNING == type) {
                            LinphoneService.instanceOrNull()?.stopForeground(it.id)
                            return
                        }
                    }
                }
            }
        }

        /**
         * Returns false when no SMS notification apart from the summary is showing, and true
         * otherwise.
         */
        fun refreshSmsNotification(context: Context): Boolean {

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
            val activeNotifications = notificationManager.activeNotifications

            var curTotal = 0;
            activeNotifications.forEach {
                if(it.notification.channelId.endsWith(TYPE_SMS)
                    && it.id != summarySmsId) {
                    curTotal++
                }
            }
            if(curTotal == 0) {
                return false;
            }
            Log.d(TAG, "notification-refresh curTotal:$curTotal|curSize:$curTotal|")
            // The first SMS notification in iteration order ends up with the counted total, and
            // every later one with 1. Example: three active SMS notifications with numbers
            // 1, 1, 1 become 3, 1, 1. Only the first is reposted, because the others already match.
            activeNotifications.forEach {
                if(it.notification.channelId.endsWith(TYPE_SMS)
                    && it.id != summarySmsId) {
                    val inBuilder = it.notification;
                    Log.d(TAG, "notification-refresh id:${it.id}|curNum:${inBuilder.number}|set:$curTotal|extras:${inBuilder.extras}")
                    if (inBuilder.number == curTotal) {
                        if (curTotal > 1) {
                            curTotal = 1
                        }
                    } else {
                        Log.d(TAG, "notification-refresh-reset")
                        // Reposts use the refresh channel, so they get default importance instead
                        // of the high importance of the SMS channel.
                        val channel = createRefreshChannel(notificationManager, TYPE_SMS)
                        val title = inBuilder.extras.getString(Notification.EXTRA_TITLE, "")
                        val msg = inBuilder.extras.getCharSequence(Notification.EXTRA_TEXT, "").toString()
                        val nBuilder = createNormalBuilder(
                            context, channel.id,
                            inBuilder.group, title,
                            msg, curTotal
                        );

                        // A bean is rebuilt from the title and text extras so that
                        // createPendingIntent attaches the usual DialPadActivity tap and REFRESH
                        // delete intents. No head icon is carried over.
                        val bean = NotificationBean()
                        bean.type = TYPE_SMS
                        bean.title = title
                        bean.msg = msg
                        createPendingIntent(context, bean, nBuilder);

                        if (curTotal > 1) {
                            curTotal = 1
                        }
                        // Posting under the same id replaces the old notification in place, and
                        // passing its group to createNormalBuilder keeps it under the summary.
                        notificationManager.notify(
                            it.id, nBuilder.build()
                        )
                    }
                }
            };
            return true;
        }

    }

    


}
