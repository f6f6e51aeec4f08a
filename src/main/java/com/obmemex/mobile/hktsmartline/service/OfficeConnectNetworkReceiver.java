/*
 * On each network broadcast, works out whether the device is on the office Wi-Fi whose SSID the
 * user saved. When that in-office state differs from the one stored last time, it saves the new
 * state and may post a notification suggesting a Presence Management mode. Nothing happens unless
 * the user is logged in and Office Connect is switched on. Because the last state is stored, the
 * prompt appears only when the state changes, not on every broadcast.
 */
package com.obmemex.mobile.hktsmartline.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.activity.HandleGeneralNotification;
import com.obmemex.mobile.hktsmartline.activity.OfficeConnectActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class OfficeConnectNetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Login status, Office Connect settings, the saved SSID and the presence mode are all read
        // and written through this one DataManipulate instance.
        DataManipulate dataManipulate = new DataManipulate(context);

        //1. check login status
        if(!dataManipulate.getIsLogin().equals("YES")){
            return;
        }

        //2. check office connect on/off status
        if(!dataManipulate.getOfficeConnectStatus()){
            return;
        }

        //3.  check networks
        if(!Constants.release) Log.d("On-the-go", "Checking in office");
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        boolean isInOffice = false;
        boolean isConnected = false;

        // A null active network means there is no connection. A network that is still connecting
        // counts as connected, so an associating Wi-Fi can already be matched.
        if (info != null && info.isConnectedOrConnecting()) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        if(!Constants.release) Log.d("On-the-go", "is connected: " + isConnected);
        if (isConnected){
            if(!Constants.release) Log.d("On-the-go", "netwrok type is wifi: " +  (info.getType() == ConnectivityManager.TYPE_WIFI) );
            if(info.getType() == ConnectivityManager.TYPE_WIFI){
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if(!Constants.release) Log.d("On-the-go", "wifiInfo.getSSID(): " +  wifiInfo.getSSID());
                if(!Constants.release) Log.d("On-the-go", "saved SSID:  " + dataManipulate.getOfficeConnectSSID());
                // The platform may report the SSID wrapped in double quotes, so it goes through
                // removeQuotes before the comparison. Mobile data or no connection leaves
                // isInOffice false.
                isInOffice = OfficeConnectActivity.removeQuotes(wifiInfo.getSSID()).equals(dataManipulate.getOfficeConnectSSID());
            }
        }

        if(!Constants.release) Log.d("On-the-go", "Currently in office: " + isInOffice);

        //judge if changes
        if ( isInOffice != dataManipulate.getOfficeConnectLasttimeInOffice() ){
            //record last in office status
            dataManipulate.setOfficeConnectLasttimeInOffice(isInOffice);
            //check PM notification changes
            checkPMNotification(isInOffice, dataManipulate, context);

        }
    }

    /**
     * Suggests the mode that matches the location: private when in the office and everywhere when
     * out. No notification is posted if the selected mode already matches.
     */
    private void checkPMNotification(boolean isInOffice, DataManipulate dataManipulate, Context context){
        if (isInOffice){
            if (!dataManipulate.getSelectedPresMgntMode().equals("MODE_PRIVATE")){
                // show notification to turn PM to private
                showPMNotification("MODE_PRIVATE",context);
            }
        }else{
            if (!dataManipulate.getSelectedPresMgntMode().equals("MODE_EVERYWHERE")){
                // show notification to turn PM to everywhere
                showPMNotification("MODE_EVERYWHERE",context);
            }
        }
    }

    private void showPMNotification(String mode, Context context){
        @SuppressWarnings("deprecation")
        final long when = System.currentTimeMillis();
        String text = "";
        String appName = context.getString(R.string.app_name);
        String channel_name = context.getString(R.string.channel_name);
        NotificationManager noti_managet = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The same channel id is used at creation, in the builder and in setChannelId.
            // Creating a channel whose id already exists does not add a second channel.
            String CHANNEL_ID = "my_channel_01";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    channel_name,
                    NotificationManager.IMPORTANCE_LOW);
            noti_managet.createNotificationChannel(channel);
        }
        Intent myIntent = new Intent(context, HandleGeneralNotification.class);

        // Only the two modes that checkPMNotification passes set the text; any other string would
        // leave it empty.
        switch (mode){
            case "MODE_EVERYWHERE":
                text = "You are out of office now. Please turn Presence Management mode to Reach Me Anywhere.";
                break;
            case "MODE_PRIVATE":
                text = "You are in office now. Please turn Presence Management mode to Reach Me at Office.";
                break;
        }

        Notification.Builder noti_builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //Android 8.0 and above require a notification channel
            noti_builder = new Notification.Builder(context,"my_channel_01");
        } else {
            noti_builder = new Notification.Builder(context);
        }
        noti_builder.setSmallIcon(R.drawable.noti_icon);
        noti_builder.setContentTitle(appName);
        noti_builder.setContentText(text);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            noti_builder.setChannelId("my_channel_01").build();
        noti_builder.setWhen(when);
        noti_builder.setSound(null);
        noti_builder.setVibrate(null);
        noti_builder.setAutoCancel(false);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = null;
        // Android 12 and later reject a PendingIntent without a mutability flag, so FLAG_IMMUTABLE
        // is added there. FLAG_CANCEL_CURRENT replaces any earlier pending intent with request
        // code 0.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        noti_builder.setContentIntent(pendingIntent);
        // The fixed id 1016 makes each new prompt replace the previous one instead of stacking.
        noti_managet.notify(1016, noti_builder.build());

    }


}
