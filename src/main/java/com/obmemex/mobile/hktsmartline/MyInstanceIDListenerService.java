/*
 * Holds the FCM registration token in the static refreshedToken and passes new tokens to back-end
 * registrations. onNewToken caches the token and calls sendRegistrationToServer. That method stops
 * when no call-through mobile number is stored. For feature groups "1" or "3", and only with the
 * debug multi-device flag on, it may look up the mobile number and register for call
 * notifications. For voicemail or eFax users it registers the token through GCMServerUtilities.
 * generationToken and getFcmTokenFromServer fetch the token asynchronously into the cache, and
 * getToken reads the cache with a synchronous fallback.
 */
package com.obmemex.mobile.hktsmartline;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.obmemex.mobile.hktsmartline.activity.OfficeCallIndicatorActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.FCMTokenCallback;
import com.obmemex.mobile.hktsmartline.util.Constants;

/**
 * Firebase Instance ID Service
 *
 */
public class MyInstanceIDListenerService extends FirebaseMessagingService {
    private final String FGNAME_REACH_ME_EVERYWHERE = "1";
    private final String FGNAME_OUT_OF_TOWN = "3";
    private static String senderId = "YOUR_FCM_SENDER_ID";
    /**
     * Null until a token is received or fetched; onNewToken, generationToken, getToken and
     * getFcmTokenFromServer all write it.
     */
    public static String refreshedToken;

    public MyInstanceIDListenerService() {
    }

    @Override
    public void onNewToken(String token) {
        Log.e("NEW_TOKEN", token);
        refreshedToken = token;
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        DataManipulate dataManipulate = new DataManipulate(this);
        // With an empty call-through number, nothing is registered, and the new token lives only
        // in refreshedToken.
        if (dataManipulate.getCallThroughMobileNumber().equals("")) {
            return;
        }

        if (dataManipulate.getFeatureGroup().equalsIgnoreCase(FGNAME_REACH_ME_EVERYWHERE) || dataManipulate.getFeatureGroup().equalsIgnoreCase(FGNAME_OUT_OF_TOWN)) {
            if (Constants.debugMultiDevicesLabel) {
                SharedPreferences pref = getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // The flag defaults to true, so the first refresh tries the lookup. A failed
                // lookup stores false, and this method never sets it back to true.
                boolean todoGetMobileNumberAPI = pref.getBoolean(String.valueOf(Constants.getMobileNumberAPI), true);
                if (!Constants.release) {
                    Log.d("On-the-go", "todoGetMobileNumberAPI: " + todoGetMobileNumberAPI);
                }

                if (todoGetMobileNumberAPI) {
                    String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(this, dataManipulate, "MyInstanceIDListenerService");
                    if(!Constants.release) {
                        Log.d("On-the-go", "getMobileNumberResult: " + getMobileNumberResult);
                    }
                    // Only a result of exactly "0" counts as success and leads to registering the
                    // token for call notifications.
                    if (getMobileNumberResult!=null && getMobileNumberResult.equals("0")) {
                        OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(this, dataManipulate, token,null);
                    } else {
                        if(!Constants.release) {
                            Log.d("On-the-go", "Get mobile number failed.");
                        }
                        editor.putBoolean(String.valueOf(Constants.getMobileNumberAPI), false);
                        editor.apply();
                    }
                }
            }
        }

        // This check runs whatever the feature-group block did, so a group "1" user with voicemail
        // on triggers both registrations.
        if (dataManipulate.getVoicemail().equals("TRUE") || dataManipulate.getEfaxStatus().equals("active")) {
            // Reads the cache instead of the parameter; when called from onNewToken they are the
            // same, since refreshedToken was just set.
            String fcmToken = getToken();
            if(!Constants.release)  Log.d("On-the-go", "FCMIntentService Fujitsu onRegistered " + fcmToken);
            GCMServerUtilities.register(this, fcmToken);
        }
    }

    /**
     * Generation new Token
     */
    public static void generationToken(FCMTokenCallback callback){
        // Exactly one of onFail or onSuccess is called, after the task completes; the cache is
        // updated before onSuccess.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                callback.onFail();
                return;
            }
            String result = task.getResult();

            refreshedToken = result;
            if(!Constants.release) Log.d("On-the-go","new fcm refreshedToken: "+refreshedToken);
            callback.onSuccess(result);
        });
    }

    /**
     * Synchronous: returns the cache when set, else asks FirebaseInstanceId. If that also yields
     * null, it returns "" and leaves the cache null, so the next call tries again.
     */
    public  static String getToken() {
        if (refreshedToken == null) {
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if(!Constants.release) Log.d("On-the-go","get FCM token: "+refreshedToken);
            if (refreshedToken == null) {
                if(!Constants.release) Log.d("On-the-go"," FCM token is also null");
                return "";
            }
        }
        return refreshedToken;
    }

    /**
     * Get Fcm Token From Server
     */
    public static void getFcmTokenFromServer(){
        // Fire-and-forget: on failure the cache is left unchanged, and callers get no signal of
        // when, or whether, refreshedToken was updated.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            if(!Constants.release) Log.d("On-the-go","Get FCM Token From Server Fail.");
                            return;
                        }

                        // Get new FCM registration token
                        String fcmToken = task.getResult();
                        if(!Constants.release) Log.d("On-the-go","Get FCM Token From Server: " + fcmToken);
                        refreshedToken = fcmToken;
                    }
                });
    }
}
