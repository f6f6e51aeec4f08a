/*
 * Turns FCM data messages into status-bar notifications and incoming-call state for a logged-in
 * user. onMessageReceived reads type, alert, data1 and callingNumber from the data map and routes
 * the message by keyword. Fax and voicemail events go to generateNotification. A NEWCALL event may
 * start SIP registration through PushMessageUtilities and records the caller and arrival time. A
 * CALLUPD event clears the incoming-call notification and closes the pending call screen. The
 * static callId and PushMessageUtilities.isNewIncoming carry state from the NEWCALL path to the
 * CALLUPD path.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obmemex.mobile.hktsmartline.activity.HandleGeneralNotification;
import com.obmemex.mobile.hktsmartline.activity.HandleMessagingNotification;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.PushMessageUtilities;
import com.obmemex.mobile.notification.NotificationUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.linphone.InCallScreen;
import org.linphone.LinphoneService;

/**
 * Handles FCM data messages. Nothing is shown or stored unless the user is logged in. Each message
 * takes the first branch whose test matches, checked in source order. It is the one service that
 * the manifest registers for FCM, so a new token reaches MyInstanceIDListenerService.onNewToken
 * through it.
 */
public class MyFcmListenerService extends MyInstanceIDListenerService {

    /**
     * Feature-group value that, together with the softphone setting, opens the path that registers
     * SIP for an incoming call.
     */
    public final String FGNAME_OUT_OF_TOWN = "3";
    /**
     * Overwritten by every NEWCALL message that reaches the callId assignment; being public
     * static, it stays readable from other classes after this service instance is gone.
     */
    public static String callId;
    String senderName, appearance, callingNo, callTo;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final String from = remoteMessage.getFrom();
        Map<String, String> map = remoteMessage.getData();
        Log.d("On-the-go", "Type: " + from);
        Log.d("On-the-go", "Data: " + map);
        String type, alert, badge;
        String data1, callingNumber;
        // An absent key leaves the local null, and each routing test below checks for null before
        // calling toUpperCase or contains on it.
        type = map.get("type") == null ? null : map.get("type");
        alert = map.get("alert") == null ? null : map.get("alert");
        badge = map.get("badge") == null ? null : map.get("badge");
        data1 = map.get("data1") == null ? null : map.get("data1");
        callingNumber = map.get("callingNumber") == null ? null : map.get("callingNumber");
        // Debug output is written only when Constants.release is false; the same guard recurs
        // throughout both files.
        if (!Constants.release) {
            Log.d("On-the-go", "MyFCMListenerService onMessage " + alert + " badge: " + badge + " data1: " + data1);
        }

        DataManipulate dma = new DataManipulate(this);
        // getIsLogin must equal exactly "YES"; any other value drops the message with no
        // notification and no stored change.
        if (!dma.getIsLogin().equals("YES")) {
            if (!Constants.release) {
                Log.d("On-the-go", "Received Notification, but user is not login, ignore");
            }
            return;
        }
        // Generate Notification
        if ((data1 != null && data1.toUpperCase().contains("FAXIN")) || (alert != null && alert.contains("get a fax message from"))) {
            // Only notify while eFax is active
            if (dma.getEfaxStatus().equals("active")) {
                // The flag is stored before the broadcast, so a receiver that re-reads it on the
                // badge-update action already sees "TRUE".
                dma.setHaveFaxNoti("TRUE");
                sendUpdateNotiBroadcast();
                generateNotification(this, NotiType.FAX_IN, alert);
            }
        } else if (data1 != null && data1.toUpperCase().contains("VMIN")) {
            // Voicemail notices are posted only when the voicemail setting is "TRUE". The keyword
            // test is case-insensitive: data1 "VmIn_42" becomes "VMIN_42" and matches.
            if (dma.getVoicemail().equals("TRUE")) {
                dma.setHaveVMNoti("TRUE");
                sendUpdateNotiBroadcast();
                generateNotification(this, NotiType.VM_IN, alert);
            }
        } else if (data1 != null && data1.toUpperCase().contains("FAXOK")) {
            // Outgoing-fax results, like incoming faxes, are shown only while eFax is "active",
            // but they set no badge flag and send no broadcast.
            if (dma.getEfaxStatus().equals("active")) {
                generateNotification(this, NotiType.FAX_OUT_OK, alert);
            }
        } else if ((data1 != null && data1.toUpperCase().contains("FAXFAIL")) || (alert != null && alert.contains("failed to arrive at the remote"))) {
            if (dma.getEfaxStatus().equals("active")) {
                generateNotification(this, NotiType.FAX_OUT_FAIL, alert);
            }
        } else if (type != null && type.toUpperCase().contains("NEWCALL") && callingNumber != null) {
            // Receive new incoming SIM ring push notification
            String callFrom = callingNumber.split(":")[1].split("@")[0];
            // callFrom, computed just above, is the part between the first ':' and the following
            // '@'; for example "sip:85212345678@host" gives "85212345678".
            if (!Constants.release) {
                Log.d("On-the-go", "MyFCMListenerService sim ring push message type: " + type + " call from: " + callFrom);
                String appearance = map.get("appearance");
                Log.d("On-the-go", "appearance value=" + appearance);
                Log.d("On-the-go", "check Condition=" + dma.getOpenBizTravelerApp());
                String callHalf = map.get("callId").toString();
                Log.d("On-the-go", "callhalf value=" + callHalf);
            }

            callId = "";
            // The id pushed with the call is kept in the static field, where code outside this
            // service can read it.
            callId = map.get("callId").toString();

            Log.d("On-the-go", "MobileSipService.getInstance().isConnected() = " + MobileSipService.getInstance().isConnected());
            // To handle incoming SIM ring call
            if (dma.getSoftphone().equals("TRUE")) {
                // To handle user selected softphone as default
                if (dma.getFeatureGroup().equalsIgnoreCase(FGNAME_OUT_OF_TOWN) && !dma.getOpenBizTravelerApp()) {
                    // SIP registration is attempted only when all of these hold: softphone is
                    // "TRUE", the feature group is "3", the traveler app is not open, and either
                    // MobileSipService is disconnected or LinphoneService is not ready.
                    if (!MobileSipService.getInstance().isConnected() || !LinphoneService.isready()) {
                        // To Handle when softphone is out of service
                        String callingNum = map.get("appearance");
                        // The number used for registration comes from the "appearance" entry, not
                        // callingNumber. An empty or absent appearance skips registration, but the
                        // time and caller are still stored below.
                        Log.d("On-the-go", "Out of Service Get In Here");
                        if (callingNum == null || callingNum.equalsIgnoreCase("")) {
                            /* Empty calling num -> Nothing to do */
                        } else {
                            // isUnlimitedPlan acts as three-way: null or "true" in any case
                            // returns before the push time and caller are stored; any other value
                            // goes on to register.
                            String isUnlimitedPlan = CloudBucket.isUnlimitedPlan(this);
                            if (isUnlimitedPlan == null) {
                                /* Not allow */
                                if (!Constants.release) {
                                    Log.d("On-the-go", "MyFCMListenerService, account have invalid device pin");
                                }
                                return;
                            } else if (isUnlimitedPlan.equalsIgnoreCase("true")) {
                                /* Not allow */
                                if (!Constants.release) {
                                    Log.d("On-the-go", "MyFCMListenerService, user is in unlimited plan");
                                }
                                generateNotification(this, NotiType.UNLIMITED_PLAN, getString(R.string.new_call_push_message_is_unlimited_plan_text));
                                return;
                            } else {
                                // The flag is raised before doSipReg, so a CALLUPD that arrives
                                // later knows a call screen may be waiting to be closed.
                                PushMessageUtilities.isNewIncoming = true;
                                PushMessageUtilities.doSipReg(this, callFrom, callingNum);
                            }
                        }
                    }
                }
            }

            Calendar c = Calendar.getInstance();
            Date d = c.getTime();
            SimpleDateFormat newFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // Formatted with the default locale and time zone; a push at 14:05:09 yields a
            // 14-digit string ending in "140509".
            String nonBirtdate = newFormat.format(d);
            dma.setPushMessageComingTime(nonBirtdate);
            dma.setSimRingCallFrom(callFrom);
        } else if (type != null && type.toUpperCase().contains("CALLUPD")) {
            if (!Constants.release) {
                Log.d("On-the-go", "FCMIntentService sim ring push message type: " + type);
            }
            // The incoming-call notification is cleared on every CALLUPD, even when no call screen
            // was opened.
            NotificationUtils.Companion.clearByType("INCOMING_CALL");
            // To update the incoming call screen to hang up
            if (PushMessageUtilities.isNewIncoming) {
                if (!Constants.release) {
                    Log.d("On-the-go", "FCMIntentService, close the fake incoming call view ");
                }
                if (InCallScreen.getDialer() != null) {
                    InCallScreen.getDialer().reject();
                } else {
                    PushMessageUtilities.isNewIncoming = false;
                }
            }
        } else {
            // Catches anything that failed the earlier tests, including a NEWCALL message without
            // callingNumber, and posts the alert text as it is, which may be null.
            generateNotification(this, NotiType.OTHERS, alert);
        }
    }

    /**
     * Each constant maps to its own icon, handler activity and fixed notification id in
     * generateNotification.
     */
    private enum NotiType {
        FAX_IN, VM_IN, FAX_OUT_OK, FAX_OUT_FAIL, OTHERS, UNLIMITED_PLAN
    }

    /**
     * The broadcast carries no extras; a receiver must re-read the stored fax or voicemail flags
     * to update the badge.
     */
    private void sendUpdateNotiBroadcast() {
        Intent i = new Intent();
        i.setAction("com.obmemex.mobile.hktsmartline.intent.updatenotibadge");
        sendBroadcast(i);
    }

    private static void generateNotification(Context context, NotiType notiType, String message) {
        long when = System.currentTimeMillis();
        String app_name = context.getString(R.string.app_name);
        String channelName = context.getString(R.string.channel_name);
        Intent notIntent = null;

        // On API 26 and later, the channel is created on every call; repeating the call with the
        // same id keeps the importance already set. At low importance the post itself makes no
        // sound, so sound and vibration come from setNotificationParams.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("my_channel_01", channelName, NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);
        }

        // Ids are fixed per type, so notify replaces an earlier notification of the same type. For
        // example, two fax-in pushes leave one notification showing the latest alert.
        int notification_id = 0;
        int noti_icon = R.drawable.ic_email;
        switch (notiType) {
            case FAX_IN:
                noti_icon = R.drawable.ic_email;
                notIntent = new Intent(context, HandleMessagingNotification.class);
                notIntent.putExtra("fromNoti", "FAXIN");
                notification_id = 1011;
                break;
            case VM_IN:
                noti_icon = R.drawable.icon_vm;
                notIntent = new Intent(context, HandleMessagingNotification.class);
                notIntent.putExtra("fromNoti", "VMIN");
                notification_id = 1012;
                break;
            case FAX_OUT_OK:
                noti_icon = R.drawable.ic_email;
                notIntent = new Intent(context, HandleGeneralNotification.class);
                notIntent.putExtra("fromNoti", "FAXOK");
                notification_id = 1013;
                break;
            case FAX_OUT_FAIL:
                noti_icon = R.drawable.ic_email;
                notIntent = new Intent(context, HandleGeneralNotification.class);
                notIntent.putExtra("fromNoti", "FAXFAIL");
                notification_id = 1014;
                break;
            case UNLIMITED_PLAN:
                noti_icon = R.drawable.noti_icon;
                notIntent = new Intent(context, HandleGeneralNotification.class);
                notIntent.putExtra("fromNoti", "UNLIMITEDPLAN");
                notification_id = 1018;
                break;
            case OTHERS:
                noti_icon = android.R.drawable.ic_menu_info_details;
                notIntent = new Intent(context, HandleGeneralNotification.class);
                notIntent.putExtra("fromNoti", "OTHERS");
                notification_id = 1015;
                break;
            default:
                noti_icon = 0;
                break;
        }
        Notification.Builder noti;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Builders from before API 26 take no channel id.
            noti = new Notification.Builder(context, "my_channel_01");
        } else {
            noti = new Notification.Builder(context);
        }
        noti.setSmallIcon(noti_icon).setContentTitle(app_name).setContentText(message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            noti.setChannelId("my_channel_01").build();
        }
        // With auto-cancel off, tapping opens the handler activity but leaves the notification in
        // the shade until the user clears it or a post with the same id replaces it.
        noti.setWhen(when).setShowWhen(true).setLights(1, 0, 15000).setAutoCancel(false);

        // If the handler activity is already in the task, activities above it are finished, and a
        // top instance receives onNewIntent instead of being recreated.
        notIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent p_i;
        int mask;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mask = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // Android 12 and later require an explicit mutability flag. Each type uses its
            // notification id as request code, and extras do not count toward PendingIntent
            // matching. So with FLAG_CANCEL_CURRENT, a new notification cancels only the tap
            // intent of an earlier one of the same type.
            p_i = PendingIntent.getActivity(context, notification_id, notIntent, mask);
        } else {
            // Before Android 12 no mutability flag is passed; FLAG_CANCEL_CURRENT still replaces
            // the earlier tap intent that has the same request code.
            p_i = PendingIntent.getActivity(context, notification_id, notIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        noti.setContentIntent(p_i);
        // Sound or vibration is started just before the notification is posted.
        setNotificationParams(context);
        mNotificationManager.notify(notification_id, noti.build());
    }

    /**
     * Gives audible or haptic feedback by ringer mode. Vibrate mode gives a 500 ms one-shot at the
     * default amplitude (-1 is VibrationEffect.DEFAULT_AMPLITUDE), silent mode gives nothing, and
     * normal mode plays the default notification sound. Any other mode does nothing.
     */
    public static void setNotificationParams(Context mContext) {
        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        switch (mAudioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                if (!Constants.release) {
                    Log.d("On-the-go", "CURRENT RINGER MODE: VIBRATE");
                }
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(500, -1));
                } else {
                    vibrator.vibrate(500);
                }
                break;
            case AudioManager.RINGER_MODE_SILENT:
                if (!Constants.release) {
                    Log.d("On-the-go", "CURRENT RINGER MODE: SILENT");
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Notification.Builder builder = new Notification.Builder(mContext);
                // Any exception from looking up or playing the ringtone is printed and swallowed,
                // so the notification is still posted.
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(mContext.getApplicationContext(), notification);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // In normal mode, the extra 500 ms vibration depends on
                // AudioManager.shouldVibrate, and the vibrator service is null-checked before use.
                boolean isPhoneVibrate = mAudioManager.shouldVibrate(AudioManager.VIBRATE_SETTING_ON);
                if (isPhoneVibrate) {
                    /**
                     * Vibrate phone for 0.5 second
                     */
                    if (!Constants.release) {
                        Log.d("On-the-go", "CURRENT RINGER MODE: NORMAL + VIBRATE " + isPhoneVibrate);
                    }
                    Vibrator vibrate = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    if(vibrate != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrate.vibrate(VibrationEffect.createOneShot(500, -1));
                        } else {
                            vibrate.vibrate(500);
                        }
                    }

                } else {
                    if (!Constants.release) {
                        Log.d("On-the-go", "CURRENT RINGER MODE: NORMAL + VIBRATE " + isPhoneVibrate);
                    }
                    builder.setVibrate(null);
                }
                break;
            default:
                break;
        }
    }
}
