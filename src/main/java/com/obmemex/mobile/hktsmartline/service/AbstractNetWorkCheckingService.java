/*
 * Background service that watches the phone's telephony state. Service-state changes become within
 * or out of Hong Kong broadcasts by mobile country code, and its own ConnectionChangeReceiver
 * turns those into a stored registration location and, on return to Hong Kong in foreign mode, an
 * alert screen. Call-state changes reach phoneState through a PhoneStateListener below API 31 or a
 * TelephonyCallback from 31 on; a native call going off-hook pauses the active Linphone SIP call,
 * going idle resumes a single paused call, and a native call ringing during a SIP call opens an
 * alert. Listeners and receivers are registered in onCreate and removed in onDestroy.
 */
package com.obmemex.mobile.hktsmartline.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obmemex.mobile.hktsmartline.PhoneStateReceiver;
import com.obmemex.mobile.hktsmartline.activity.TransparentActivityAlertBackHK;
import com.obmemex.mobile.hktsmartline.activity.TransparentActivityAlertNativeIncall;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.linphone.LinphoneService;
import org.linphone.core.Call;
import org.linphone.core.Core;

public abstract class AbstractNetWorkCheckingService extends Service {

	SharedPreferences sharedPreferences;
	/**
	 * Last ServiceState state code seen by MyPhoneStateListener; the state parameter of phoneState
	 * shadows it.
	 */
	public int state;
	
	ConnectivityManager connectivityManager;
	NetworkInfo networkInfo;
	
	
	private TelephonyManager mTelephonyManager;
	
	private MyPhoneStateListener myPhoneStateListener;
	private MyPhoneCallStateListener myPhoneCallStateListener;
	
	String getNetworkCountryIso = "";
	private static final String debug_tag = "NetWorkCheckingService";
	
	protected DataManipulate dm;
	String networkCountryIso = "";
	
	/**
	 * Set at off-hook only when a SIP call was active; a non-null value at idle is what triggers
	 * the resume, after which it is cleared.
	 */
	private Core lLinphoneCore;
	private Call currentCall = null;
	/**
	 * True from ringing or off-hook until the next idle.
	 */
	public static boolean isNativeIncall = false;
	/**
	 * Set true when the back-to-Hong-Kong alert is started; nothing in this class resets it.
	 */
	public static boolean isShowAlertHK = false;

	private int playBackLevel = -1;
	/**
	 * Updated at ringing and off-hook; at idle it becomes idle only if the previous state was
	 * off-hook, so a call that rang and was never answered leaves it at ringing.
	 */
	private int prev_state;
	public final String FGNAME_OUT_OF_TOWN = "3";
	private ConnectionChangeReceiver connectionChangeReceiver  = null;
	private final int NO_INTERNET_CONNECTION = 2002;
	
	/**
	 * True only when the TelephonyCallback was registered, so onDestroy unregisters only what
	 * onCreate registered.
	 */
	private boolean callStateListenerRegistered = false;

	/* Implementation for Android 12(API 31) or above */
	private final CallStateListener callStateListener =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new CallStateListener() {
				// TelephonyCallback reports no number, so null is passed as incomingNumber.
				@Override
				public void onCallStateChanged(int state) {
					phoneState(state, null);
				}
			} : null;

	/* Implementation for Android 11(API 30) or lower */
	private final PhoneStateListener phoneStateListener =
			Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					phoneState(state, incomingNumber);
				}
			} : null;

	public abstract String saveLastNativeCallLog(String callType,  String callStartTime);

	/**
	 * Joins TelephonyCallback with its CallStateListener interface so one anonymous object can be
	 * passed to registerTelephonyCallback; both types exist only from API 31, which is why the
	 * field is built only there.
	 */
	private abstract static class CallStateListener extends TelephonyCallback
			implements TelephonyCallback.CallStateListener {
		@Override
		public abstract void onCallStateChanged(int state);
	}

	@Override
	public void onCreate(){
		super.onCreate();
		if(!Constants.release) Log.i(debug_tag, "start the servcie");
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Set before the listeners are registered: a callback may tell the current state at once.
		dm = new DataManipulate(getBaseContext());

		myPhoneStateListener = new MyPhoneStateListener();
		myPhoneCallStateListener = new MyPhoneCallStateListener();
		// The service state (the network operator, for in or out of Hong Kong) is observed on every
		// API level. On API 31+ call state is observed only if READ_PHONE_STATE is granted when the
		// service is created.
		mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				if (!Constants.release) Log.i(debug_tag, "checkSelfPermission is true");
				mTelephonyManager.registerTelephonyCallback(getMainExecutor(), callStateListener);
				callStateListenerRegistered = true;
			}
		} else {
			mTelephonyManager.listen(myPhoneCallStateListener, android.telephony.PhoneStateListener.LISTEN_CALL_STATE);
		}
		
		sharedPreferences = getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
		
		
		connectionChangeReceiver = new ConnectionChangeReceiver();
		// Registered not exported, so only broadcasts sent inside this app, such as those from
		// MyPhoneStateListener, reach it; the unknown-operator action is not in the filter and is
		// ignored here.
		IntentFilter inFil = new IntentFilter();
		inFil.addAction("com.obmemex.mobile.hktsmartline.intent.withinhongkong");
		inFil.addAction("com.obmemex.mobile.hktsmartline.intent.outofhongkong");
		registerReceiver(connectionChangeReceiver, inFil, RECEIVER_NOT_EXPORTED);
		// While signed in, joining the selected Wi-Fi updates the doctor phonebook.
		WiFiConnectionCallback.regWiFiConnectionCallback(getApplicationContext());
	    
	}
	
	@Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy(){
		
		// Both LISTEN_NONE calls run on every API level; the TelephonyCallback is unregistered
		// only if it was registered.
		mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		mTelephonyManager.listen(myPhoneCallStateListener, android.telephony.PhoneStateListener.LISTEN_NONE);
		if (callStateListenerRegistered) mTelephonyManager.unregisterTelephonyCallback(callStateListener);
		WiFiConnectionCallback.unregWiFiConnectionCallback(getApplicationContext());
		if(connectionChangeReceiver != null){
			// The exception from unregisterReceiver is ignored, so a receiver already removed does
			// not break shutdown.
			try{
				unregisterReceiver(connectionChangeReceiver);
				connectionChangeReceiver = null;
			}catch(Exception e){
				//Intentionally left blank
			}
		}
		
		super.onDestroy();
	}

	/**
	 * Acts only while in service. The mobile country code is the first three digits of the
	 * operator numeric: "45400" gives "454" and a within-Hong-Kong broadcast, "46000" gives "460"
	 * and an out-of-Hong-Kong one, and a null or shorter value gives the unknown-operator
	 * broadcast.
	 */
	class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			if (!Constants.release) Log.i(debug_tag, serviceState.toString());
			super.onServiceStateChanged(serviceState);
			state = serviceState.getState();
			if (state == ServiceState.STATE_IN_SERVICE) {
				String currentMobileCountryCode = null;
				String operatorNumeric = serviceState.getOperatorNumeric();				
				if(operatorNumeric != null){
					try{
						// A numeric under three characters throws here and leaves the code null.
						currentMobileCountryCode = serviceState.getOperatorNumeric().substring(0, 3);
					}catch (IndexOutOfBoundsException e) {
					}
				}

				if("454".equals(currentMobileCountryCode)) {
					Intent alertWithinService = new Intent();
					alertWithinService.setAction("com.obmemex.mobile.hktsmartline.intent.withinhongkong");
					AbstractNetWorkCheckingService.this.getApplicationContext().sendBroadcast(alertWithinService);
				} else if(currentMobileCountryCode != null) {
					Intent alertOutOfService = new Intent();
					alertOutOfService.setAction("com.obmemex.mobile.hktsmartline.intent.outofhongkong");
					AbstractNetWorkCheckingService.this.getApplicationContext().sendBroadcast(alertOutOfService);
				} else {
					Intent alertUnknownOperator = new Intent();
					alertUnknownOperator.setAction("com.obmemex.mobile.hktsmartline.intent.unknownoperator");
					AbstractNetWorkCheckingService.this.getApplicationContext().sendBroadcast(alertUnknownOperator);
				}
			}
		}
	}
	
	class MyPhoneCallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			phoneState(state, incomingNumber);
		}

	}

	/**
	 * Shared handler for both call-state paths. Each call makes a new PhoneStateReceiver and
	 * passes it the matching EXTRA_STATE string with dm.getSimRingCallFrom(), so dm must be set
	 * before any callback arrives.
	 */
	public void phoneState(int state, String incomingNumber) {

		PhoneStateReceiver phoneStateReceiver = new PhoneStateReceiver();

		switch(state){
			case TelephonyManager.CALL_STATE_IDLE:
				if(!Constants.release) Log.d("On-the-go", "Native Call IDLE");
				isNativeIncall = false;
				phoneStateReceiver.receiveCallsForAndroid12(TelephonyManager.EXTRA_STATE_IDLE,dm.getSimRingCallFrom(),this);

				// A SIP call still up when the native call ends gets its in-call screen opened
				// again.
				if(LinphoneService.isready() && LinphoneService.instance().getLinphoneCore().inCall()){
					MobileSipService.getInstance().openIncallScreen(getApplicationContext());
				}

				// lLinphoneCore is non-null only if off-hook found a SIP call; exactly one paused
				// call is resumed, and with none or several nothing is resumed.
				if(LinphoneService.isready() && lLinphoneCore != null){

					if(!Constants.release) Log.d("On-the-go", "Linphone state: " + LinphoneService.instance().getLinphoneCore().getCalls());
					if(!Constants.release) Log.d("On-the-go", "Linphone is ready");
					Collection<Call.State> col = Arrays.asList(Call.State.Paused);
					List<Call> pausedCalls = getCallsInState(lLinphoneCore,col);
					if(!Constants.release) Log.d("On-the-go", "return from getCallsInState");
					if (pausedCalls != null && pausedCalls.size() == 1) {
						if(!Constants.release) Log.d("On-the-go", "after check pausedCalls");
						pausedCalls.get(0).resume();
					}
					lLinphoneCore = null;
				}

				// Blocks the thread delivering the callback for one second before the last
				// outgoing call is read.
				SystemClock.sleep(1000);
				String lastSLOutgoingFrom = dm.getLastOutgoingCallBySL();
				if (prev_state == TelephonyManager.CALL_STATE_OFFHOOK) {
					prev_state = state;
					if (!Constants.release) Log.d("On-the-go", "Answered Call which is ended");
					if (!Constants.release) Log.d("On-the-go", "prev_state: TelephonyManager.CALL_STATE_OFFHOOK");
				}
				if (!Constants.release) Log.d("On-the-go","PhoneStateListener dm.getLastOutgoingCallBySL(): "+lastSLOutgoingFrom);
				if(!lastSLOutgoingFrom.equals("")) {
					if (!Constants.release) Log.d("On-the-go","PhoneStateListener last call is made in Smartlink");
				}
				
				break;
				
				
			// If a SIP call is active, the alert screen is posted 1.5 seconds later on the Looper
			// of the thread running this callback.
			case TelephonyManager.CALL_STATE_RINGING:
				prev_state=state;
				phoneStateReceiver.receiveCallsForAndroid12(TelephonyManager.EXTRA_STATE_RINGING,dm.getSimRingCallFrom(),this);

				if (!Constants.release) Log.d("On-the-go", "Native Incoming Call received and ringing");
				isNativeIncall = true;				
				if(LinphoneService.isready() && LinphoneService.instance().getLinphoneCore().inCall()){
					if (!Constants.release) Log.d("On-the-go", "Native Incoming Call ++ Smartline isIncall");
					Handler handler = new Handler();
					handler.postDelayed(nativeIncallRunnable, 1500);
				} 
				
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				prev_state=state;

				phoneStateReceiver.receiveCallsForAndroid12(TelephonyManager.EXTRA_STATE_OFFHOOK,dm.getSimRingCallFrom(),this);

				if (!Constants.release) Log.d("On-the-go", "Native Call OFFHOOK");
				isNativeIncall = true;
				
				// Keeps the core so that idle knows to resume; with no current call nothing is
				// paused here, but the core is still kept, so idle may resume a call that was
				// paused some other way.
				if(LinphoneService.isready() && LinphoneService.instance().getLinphoneCore().inCall()){

					lLinphoneCore = LinphoneService.instance().getLinphoneCore();
					currentCall = lLinphoneCore.getCurrentCall();

					if (!Constants.release) Log.d("On-the-go", "Current Call = " + currentCall);
					if (currentCall != null)
					{
						currentCall.pause();

						if (!Constants.release) Log.d("On-the-go", "Native Call OFFHOOK - pausedCalls: " + currentCall.pause());

					}
					
				}
				
				break;
				
		}
	}

	/**
	 * Copies the core's call array into a new modifiable list.
	 */
	public final static List<Call> getLinphoneCalls(Core lc) {
		if (!Constants.release) Log.d("On-the-go", "Return getLinphoneCalls");

		List<Call> calls = new ArrayList<Call>(Arrays.asList(lc.getCalls()));

		if (!Constants.release) Log.d("On-the-go", "Return getLinphoneCalls");

		return calls;
	}

	/**
	 * Returns an empty list, never null, when no call matches; phoneState passes only Paused.
	 */
	public final static List<Call> getCallsInState(Core lc, Collection<Call.State> states) {
		List<Call> foundCalls = new ArrayList<Call>();

		List<Call> lcs = getLinphoneCalls(lc);
		for (Call call : lcs) {
			if (states.contains(call.getState()))
				foundCalls.add(call);
		}
		if (!Constants.release) Log.d("On-the-go", "Return getCallsInState");

		return foundCalls;
	}

	/**
	 * Stores the duration and date of the most recent outgoing call from the system call log under
	 * the number passed in, not the number in the log. Returns without writing when READ_CALL_LOG
	 * is not granted or the log has no outgoing call.
	 */
	public void putCallNumberInDb(String lastNumber) {
		if(!Constants.release) Log.d("On-the-go","returned from local call");
		String duration = "";
		String date = "";
		Cursor mCursor = null;
		ContentResolver cr = this.getContentResolver();
		// Permission check
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// From API 29 the selection, limit of one and newest-first order go in a query Bundle;
		// before that the limit is appended to the sort order string.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Bundle bundle = new Bundle();
			bundle.putString(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION, android.provider.CallLog.Calls.TYPE + " = " + android.provider.CallLog.Calls.OUTGOING_TYPE);
			bundle.putInt(android.content.ContentResolver.QUERY_ARG_LIMIT, 1);
			bundle.putInt(android.content.ContentResolver.QUERY_ARG_OFFSET, 0);
			bundle.putString(android.content.ContentResolver.QUERY_ARG_SQL_SORT_ORDER, android.provider.CallLog.Calls.DATE + " DESC");
			mCursor = cr.query(
						android.provider.CallLog.Calls.CONTENT_URI,
						new String[] { android.provider.CallLog.Calls.NUMBER, android.provider.CallLog.Calls.DATE, android.provider.CallLog.Calls.DURATION },
						bundle,
						null);
		}
		else {
			mCursor = cr.query(
					android.provider.CallLog.Calls.CONTENT_URI,
					new String[] { android.provider.CallLog.Calls.NUMBER, android.provider.CallLog.Calls.DATE, android.provider.CallLog.Calls.DURATION },
					android.provider.CallLog.Calls.TYPE + " = " + android.provider.CallLog.Calls.OUTGOING_TYPE,
					null,
					android.provider.CallLog.Calls.DATE + " DESC" + " LIMIT 1");

		}
		if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();

            // get outgoing call information
            duration = mCursor.getString(2);
            date = mCursor.getString(1);

            // save outgoing call log
            CallHistoryUtil callHistoryUtil = new CallHistoryUtil(
							this);
            callHistoryUtil.open();
            callHistoryUtil.createCallHistory(
            				1003,
            				duration, date, false, lastNumber, "");
            callHistoryUtil.close();
        }
		if (mCursor != null) mCursor.close();

	}
	
	
	/**
	 * Runs 1.5 seconds after a native call rings during a SIP call. FLAG_ACTIVITY_NEW_TASK is
	 * needed to start an activity from a Service context.
	 */
	private Runnable nativeIncallRunnable = new Runnable() {
		@Override
		public void run() {
			Intent intent=new Intent(AbstractNetWorkCheckingService.this, TransparentActivityAlertNativeIncall.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			if (!Constants.release) Log.d("On-the-go", "Native Incoming Call ++ Runnable");
		}
	};

	/**
	 * Started service only; binding returns no interface.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Out of Hong Kong changes a stored "HK" to "Overseas" and keeps any other value. Within Hong
	 * Kong acts only when the stored location is not already "HK", so repeated broadcasts do
	 * nothing after the first.
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.outofhongkong")){
				if (!Constants.release) Log.d("On-the-go", "NetworkCheckingService -- INTENT_ALERT_OUT_OF_HK");
				if(dm.getLastRegLocation().equals("HK")) dm.setLastRegLocation("Overseas");
				
			}else if(intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.withinhongkong")){
				if (!Constants.release) Log.d("On-the-go", "NetworkCheckingService -- INTENT_ALERT_WITHIN_HK");
				if(!dm.getLastRegLocation().equals("HK")) {
					dm.setLastRegLocation("HK");
				
					if (!Constants.release) Log.d("On-the-go", "NetworkCheckingService -- startActivity -- TransparentActivityAlertBackHK");
					if (!Constants.release) Log.d("On-the-go", "AppUtil.hasDataConnection(context): " + AppUtil.hasDataConnection(context));
					if (!Constants.release) Log.d("On-the-go", "dm.getBackToHKInHK(): " + dm.getBackToHKInHK());
					// The alert applies only in MODE_FOREIGN: with a data connection the alert
					// opens and BackToHKInHK is stored as "FALSE"; without one only "TRUE" is
					// stored.
					if("MODE_FOREIGN".equals(dm.getSelectedPresMgntMode())) {
						if (AppUtil.hasDataConnection(context)){
							dm.setBackToHKInHK("FALSE");
							Intent i = new Intent(context, TransparentActivityAlertBackHK.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							isShowAlertHK = true;
							startActivity(i);
						}else{
							dm.setBackToHKInHK("TRUE");
						}
					}
				}
				
			}
		}
		
		
	}


}
