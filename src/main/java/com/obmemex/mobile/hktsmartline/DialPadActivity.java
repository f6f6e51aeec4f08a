package com.obmemex.mobile.hktsmartline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.obmemex.mobile.hktsmartline.CustomDialog.IosDialog;
import com.obmemex.mobile.hktsmartline.CustomDialog.PhonebookCallback;
import com.obmemex.mobile.hktsmartline.activity.CallMethodSettingActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.FavoritesActivity;
import com.obmemex.mobile.hktsmartline.activity.GroupCommonPhoneBookActivity;
import com.obmemex.mobile.hktsmartline.activity.GuidancePage;
import com.obmemex.mobile.hktsmartline.activity.IDDContactActivity;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.activity.OneCommSimultaneousActivity;
import com.obmemex.mobile.hktsmartline.activity.PersonalPhoneBookActivity;
import com.obmemex.mobile.hktsmartline.activity.SetupActivity;
import com.obmemex.mobile.hktsmartline.api.ApiIntResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.api.UserProfileCallback;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.EchoClient;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallHistory;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactCallLogModifier;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.apache.http.HttpResponse;
import org.linphone.InCallScreen;
import org.linphone.LinphoneService;
import org.linphone.NetworkCallBack;
import org.linphone.NetworkManager;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Base dial pad screen; it is registered as the click listener for its own call, contact and
 * favorite buttons, and it also implements the long-click and key listener interfaces.
 *
 * Base dial pad screen. It routes key presses into the number field and decides whether a dial
 * goes to emergency, call-through, VoIP, transfer or a phonebook, asking for the contacts
 * permission where needed.
 *
 * <p>Title: DialPadActivity</p>
 * <p>Description: The Java Class implements dial pad Activity related Features. For example : onClick, onLongClick object. </p>
 *
 * Dial pad screen logic for internet calls. It covers number rewriting, whitelist and private-mode
 * handling, account status checks, and SIP reconnection.
 *
 * Dial pad screen base. A call request runs a background profile check that returns an integer
 * code, and onPostExecute turns that code into a call or a dialog.
 */
@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class DialPadActivity extends CustomActivity implements android.view.View.OnClickListener,
		android.view.View.OnLongClickListener, android.view.View.OnKeyListener {

	public static final String CONTACT_DETAILS_RESULT_NUMBER = "CONTACT_RESULT_NUMBER";

	private static final int NOTIFICATION_REGISTRATION_STATUS = 1;
	private static final boolean alreadyStarted = false;

	public static CallMgntPresenceMgntActivity callmgn;
	public static Bundle resumeBundle = null;
	public static int validEchoId = -1;

	private String curPMMode;
	private RelativeLayout dialPadTitle;
	SharedPreferences.Editor editor;
	private Handler handler;
	public DialogInterface.OnClickListener helpButtonListener;
	SharedPreferences sp;

	// Phone keypad
	protected View callButton = null;
	protected ImageButton standardOfficeCallButton = null;

	private View contactButton = null;
	protected View favoriteButton = null;

	private final Drawable numberPadBackground = null;
	private final Drawable numberPadEmptyBackground = null;

    /**
     * Number Pad Edit Text Feld
     */
	protected EditText numberPadEdittext = null;

	/**
	 * Data Storage
	 */
	/* For Data Storage */
	protected DataManipulate dataStorage = null;

	private boolean needSetMobileNumber = false;
    /* Make call boolean in 0060 Call-thru */
	private boolean isCallThruMakeCall = false;

	private Resources mResources;
	// Dialog
	private ProgressDialog mProgressDialog;
	private ProgressDialog mChangeToBWAnywhere;
	private ProgressDialog mCallThroughDialog;
	AlertDialog enterMobileAlert = null;
	// Account status
	private static final int NOT_ALLOW_UNLIMITED_PLAN = 7001;
	private final int ACCOUNT_NORMAL = 0;
	private final int ACCOUNT_SUSPENDED = 1;
	private final int ACCOUNT_TOS = 2;
	private final int ACCOUNT_TERMINATED = 3;
	private final int ACCOUNT_IDD_TIDD = 4;
	private final int ACCOUNT_NOT_CHECK = 5;
	private final int ACCOUNT_INVALID_DEVICE_PIN = 6;
	private final int ACCOUNT_INVALID_PASSWORD = 7;

	public final int ACCOUNT_IDDSTATUS_SUSPEND = 8;
	public final int ACCOUNT_IDDSTATUS_TIDD = 9;
	public final int ACCOUNT_IDDSTATUS_SUSPEND_TIDD = 10;
	public final int ACCOUNT_IDDSTATUS_INACTIVE_TIDD = 11;
	public final int ACCOUNT_IDDSTATUS_INACTIVE = 12;

	// Call thru process message
	private final int NO_INTERNET_CONNECTION = 2001;
	private final int CALL_THROUGH_SUCCESS = 2002;
	private final int CALL_THROUGH_FAIL = 2003;
	private final int CALL_THROUGH_NO_SIM = 2004;
	private final int CALL_THROUGH_EMPTY_TARGET = 2005;
	private final int CALL_THROUGH_NATIVE_INCALL = 2006;
	private final int CALL_THROUGH_CALL_BLOCK = 2007;
	private final int CALL_THROUGH_WHITE_LIST_BLOCK = 2008;
	private final int CALL_THROUGH_MOBILE_NOT_SET = 2009;
	private final int CALL_THROUGH_ROAMING_WARNING = 2010;
	private final int CALL_THROUGH_WARN_IDD0060 = 2060;
	private final int CALL_THROUGH_WARN_2N_IDD_PREFIX = 2061;
	private final int VOIP_3G_NOT_ALLOWED = 2062;

	// Mobile number process message
	private final int MOBILE_NUMBER_NO_VALID = 2011;
	private final int MOBILE_NUMBER_SET_FAIL = 2012;
	private final int MOBILE_NUMBER_SET_SUCCESS = 2013;
	private final int NOT_ALLOW_CALL_THRU = 2014;
	private final int NEED_SETUP_NUMBER = 2015;
	private final int CALL_BACK_NUMBER_INVALID = 2016;
	private final int MOBILE_NUMBER_GET_FROM_SIMRING_FAIL = 2017;

	private final int XSP_UNAUTHORIZED_FAIL = 2029;
	private final int MOBILE_NUMBER_NOT_HK_NUM = 2019;
	private final int MOBILE_NUMBER_BLOCKED = 2020;
	private final int DISABLE_SIM_RING_FAIL = 2021;
	private final int DISABLE_BROADWORK_MOBILITY_FAIL = 2023;
	private final int CHANGE_TO_BROADWORK_ANYWHERE_SUCCESS = 2024;
	private final int ENABLE_BROADWORKS_ANYWHERE_FAIL = 2025;
	private final int UPDATE_BROADWORK_ANYWHERE_WHITELIST_FAIL = 2026;
	private final int DISABLE_BROADWORKS_ANYWHERE_FAIL = 2027;
	private final int SET_BW_ANYWHERE_FAIL = 2028;
	/**
	 * 999 and 112 are emergency numbers.
	 */
	private final static String tel999 = "999";
	private final static String tel112 = "112";
	private final static String telSimulate = "444";
	// Presence profiles
	private final String REACH_ME_EVERYWHERE = "1";
	private final String IN_A_MEETING = "2";
	public final String OUT_OF_TOWN = "3";
	private final String PRIVATE_LIFE = "4";

    /*
     * Private
     */
    // Set when the user continues past the call-thru roaming warning
	private boolean useRoaming = false;

	// Network quality indicator
	public boolean keepLoopingIndicator = false;
	public boolean isUpdateIndiThreadWorking = false;
	private final TextView networkQualityText = null;
	private final TextView networkQualitySummary = null;
	private final Thread checkNetQuaThread = null;
	private Thread checkNetQuaPauseTimeThread = null;
	public Timer networkIndiTimer = null;
	private final EchoClient echoClient = null;
	public int networkIndiRefreshTime = 30;

	private boolean inBackgroundState = false;
	private boolean checkStatusBtnAOnCall = false;
	private boolean checkStatusBtnAOnVideoCall = false;
	private boolean isConnectionReceiverRegistered = false;

	private final String CONNECT_SERVER_FAIL = "CONNECT_SERVER_FAIL";
	private final String SET_BIZ_CAT_FAIL = "SET_BIZ_CAT_FAIL";
	private final String SET_BIZ_CAT_SUCCESS = "SET_BIZ_CAT_SUCCESS";
	private final String SET_PROFILE_FAIL = "SET_PROFILE_FAIL";
	private final String SET_PROFILE_SUCCESS = "SET_PROFILE_SUCCESS";

	private final RelativeLayout callBackHeaderBar = null;
	private final RelativeLayout internetCallHeaderBar = null;
	private final TextView internetCallBackButton = null;

	private ConnectionChangeReceiver connectionChangeReceiver = null;
	private String tempTargetNumForCheckStatus = null;
	public boolean leaveToMakeCall = false;
	private final int AUTO_SIP_UNREG_COUNT_DOWN_TIME = 30;
	private boolean contactPermissionRequest = true;

	private static DialPadActivity instance = null;
	/**
	 * Static, so the flag is shared by every instance of this activity.
	 */
    /**
     * Static, so it is shared by every instance. Progress-dialog handling checks it before
     * touching the dialog.
     */
	private static boolean isActivityShowing = false;
	public final static boolean isInstanciated() {
		return instance != null;
	}

	/**
	 * Throws rather than returning null, so callers should check isInstanciated() before asking
	 * for the shared instance.
	 */
	public final static DialPadActivity instance() {
		if (instance != null) {
			return instance;
		}
		throw new RuntimeException("DialPadActivity not instantiated yet");
	}

	public static boolean isActivityShowing() {
		return isActivityShowing;
	}

	// current dial type
	/**
	 * @category Static variable
	 */
	public static int CURRENT_DIAL_BUTTON = 1;
	public static final int INTERNET_CALL_BUTTON = 1;
	public static final int CALLBACK_BUTTON = 2;
	public static final int IDD_BUTTON = 3;
	/**
	 * Static, so all instances share it. It holds the number waiting to be registered.
	 */
	public static String usingMobileNumber = "";
	public static String transferNumber = "";

	public static Timer timer;
	public static Timer timer2;
	
	/**
	 * These static flags are shared by every dialpad instance and survive activity recreation.
	 */
	public static int failToShow = 0;
	
	public static String callThruFailMessage = "";
    /**
     * Static, so it holds across instances. True while a turn-on attempt is in progress.
     */
	public static boolean isTurnOnContinue = false;
	public static boolean isOnDemandInternetCallIndicator;
	public static boolean isOndemandInternetCall = false;
	public static boolean isFinishFirstSetting;
	public static boolean isIncallMode;
    /* Outgoing target number */
    public static String outgoing_target;  // used in onActivityResult() for local call.
    /**
     * Static, so it is shared by every dial pad instance.
     */
	public static boolean keep_dial_num = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set new application language
		sp = this.getSharedPreferences("com.obmemex.mobile.hktsmartline",
				Activity.MODE_PRIVATE);
		editor = sp.edit();
		// Same preferences file as sp, read through a second handle.
		SharedPreferences prefs = this.getSharedPreferences(
				"com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
		// A missing key yields "default", which lands in the final branch.
		String locale = prefs.getString("LANGUAGE", "default");
		// Only "en" and "zh" are kept as chosen; any other stored value is rewritten as "en", so
		// after this block the key always holds one of those two.
		if (locale.equals("en")) {
			setApplicationLanguage("en");
			// The default locale and the base context configuration are both updated before
			// setContentView below, so the layout inflates with the chosen language.
			Locale locale2 = new Locale("en");
			Locale.setDefault(locale2);
			Configuration config = getBaseContext().getResources()
					.getConfiguration();
			config.locale = locale2;
			getBaseContext().getResources().updateConfiguration(config, null);
			// This local editor shadows the editor field; apply() writes asynchronously, so a read
			// of the file straight after may still see the old value.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("LANGUAGE", "en");
			editor.apply();
		} else if (locale.equals("zh")) {
			setApplicationLanguage("zh");
			Locale locale2 = new Locale("zh");
			Locale.setDefault(locale2);
			Configuration config = getBaseContext().getResources()
					.getConfiguration();
			config.locale = locale2;
			getBaseContext().getResources().updateConfiguration(config, null);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("LANGUAGE", "zh");
			editor.apply();

		} else {
			setApplicationLanguage("en");
			Locale locale2 = new Locale("en");
			Locale.setDefault(locale2);
			Configuration config = getBaseContext().getResources()
					.getConfiguration();
			config.locale = locale2;
			getBaseContext().getResources().updateConfiguration(config, null);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("LANGUAGE", "en");
			editor.apply();
		}

		// Use the RGBA_8888 window format
		Window window = getWindow();
		// Set before the content view is attached.
		window.setFormat(PixelFormat.RGBA_8888);

		setContentView(R.layout.activity_dialpad);
		dataStorage = new DataManipulate(this);

		// Get resources
		mResources = this.getResources();

		// Call button
		callButton = findViewById(R.id.dial_btn_call);
		callButton.setOnClickListener(this);
		standardOfficeCallButton = (ImageButton) findViewById(R.id.dial_btn_standard_office_call);
		standardOfficeCallButton.setOnClickListener(this);

		// DialPad title bar
		dialPadTitle = (RelativeLayout) findViewById(R.id.keypad_title_bar);

		// Contact and Favorite buttons
		contactButton = findViewById(R.id.dial_btn_contact_list);
		favoriteButton = findViewById(R.id.dial_btn_favorites);
		// While a call transfer is on, contact and favorite get no listener and are made
		// unclickable, so the user cannot leave the keypad for a list.
		if (!InCallScreen.transferOn) {
			contactButton.setOnClickListener(this);
			favoriteButton.setOnClickListener(this);
		} else {
			contactButton.setClickable(false);
			favoriteButton.setClickable(false);
		}

		numberPadEdittext = (EditText) findViewById(R.id.number_pad_edittext);
		// TYPE_NULL keeps the soft keyboard from opening, so digits arrive only through the
		// on-screen keypad.
		numberPadEdittext.setInputType(InputType.TYPE_NULL);

		// Setup keypad
		setupKeypad();

		// Help tool tip of DialPad
		helpButtonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any progress dialog still showing is dismissed and cleared first, so a later
				// null check does not treat a closed dialog as live.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				MoreActivity.OpenPDFAsyncTask pdfTask = new MoreActivity.OpenPDFAsyncTask(
						DialPadActivity.this);
				pdfTask.execute(Constants.user_guide_url);
			}
		};

	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if (!Constants.release) Log.d("On-the-go", "DialpadActivity onResume");

		int sdk_ver = Build.VERSION.SDK_INT;
		DataManipulate dm = new DataManipulate(this);
		
		if (!Constants.release) Log.d("On-the-go","alreadySipReg: " +CallMgntPresenceMgntActivity.alreadySipReg);
		if (!Constants.release) Log.d("On-the-go","getfeaturegroup: " +dm.getFeatureGroup());
		if (!Constants.release) Log.d("On-the-go","dm.getOpenBizTravelerApp(): " +dm.getOpenBizTravelerApp());
		if (!Constants.release) Log.d("On-the-go","dm.getCallMethodSelected(): " +dm.getCallMethodSelected());

		
		// Written before isUsingVOIP reads the call method below, so with both methods allowed the
		// metaswitch platform resolves to VoIP.
		if ("metaswitch".equals(dataStorage.getPlatform())) {
			dm.setCallMethodSelected("CALL_METHOD_BASIC");
		}
		
		// Registers the network callback only once: alreadySipReg is set before registering, and
		// onPause clears it when it unregisters the same callback.
		if(!CallMgntPresenceMgntActivity.alreadySipReg && 
				dm.getFeatureGroup().equals("3") &&
				!dm.getOpenBizTravelerApp()){
			CallMgntPresenceMgntActivity.alreadySipReg = true;
			CallMgntPresenceMgntActivity.changetooutoftown = true;
			if (!Constants.release) Log.d("On-the-go","regBroadcastReceiver");
			
			ConnectivityManager mConnectivityManager = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			// register network callback
			if (mConnectivityManager != null) {
				IFMCInternetCallTabActivity.mNetworkCallBack = new NetworkCallBack(this);
				NetworkRequest.Builder builder = new NetworkRequest.Builder();
				NetworkRequest request = builder.build();
				mConnectivityManager.registerNetworkCallback(request, IFMCInternetCallTabActivity.mNetworkCallBack);
			}
		}
		
		// True from onResume until the end of onPause.
		isActivityShowing = true;
		if (!Constants.release) Log.d("On-the-go","transferOn=      "+InCallScreen.transferOn);
		leaveToMakeCall = false;

		// Must be read before any isUsingVOIP call, which depends on it; onPause also reads it
		// without a null check.
		curPMMode = dataStorage.getSelectedPresMgntMode();

		SharedPreferences preferences = getSharedPreferences("com.obmemex.mobile.hktsmartline",
				Context.MODE_PRIVATE);
		// Only "en" and "zh" are stored choices; any other value falls back to English.
		String language_str = preferences.getString("LANGUAGE", "default");
		if (language_str.equals("en")) {
			setApplicationLanguage("en");
			Locale locale=new Locale("en");
			Locale.setDefault(locale);
			Configuration config=getBaseContext().getResources().getConfiguration();
			config.locale=locale;
			getBaseContext().getResources().updateConfiguration(config,null);
		} else if (language_str.equals("zh")) {
			setApplicationLanguage("zh");
			Locale locale=new Locale("zh");
			Locale.setDefault(locale);
			Configuration config=getBaseContext().getResources().getConfiguration();
			config.locale=locale;
			getBaseContext().getResources().updateConfiguration(config,null);
		} else { // default
			setApplicationLanguage("en");
			Locale locale=new Locale("en");
			Locale.setDefault(locale);
			Configuration config=getBaseContext().getResources().getConfiguration();
			config.locale=locale;
			getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		}

		// Codes 1 to 3 pick the message; any other non-zero code shows a dialog with no message.
		// The code is reset only on OK, so the prompt reappears on each resume until it is
		// acknowledged.
		int alertStatus = SmartLineService.alertStatusPrompt;
        if(alertStatus != 0)
        {
            AlertDialog.Builder dlg = new AlertDialog.Builder(DialPadActivity.this, R.style.SmartlineAlertDialogStyle);
            if(alertStatus == 1)
            {

                dlg.setMessage(R.string.account_suspended);
            }
            else if(alertStatus == 2)
            {
                dlg.setMessage(R.string.account_tos);
            }
            else if(alertStatus == 3)
			{
				dlg.setMessage(R.string.account_iddstatus_not_active);
			}
            dlg.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SmartLineService.alertStatusPrompt = 0;
                }
            });
            dlg.create().show();
        }



		
        if (dataStorage.getHaveCommSaveRole().equalsIgnoreCase("TRUE") &&
				dataStorage.getOpenBizTravelerApp() && 
				dataStorage.getSelectedPresMgntMode().equals("MODE_FOREIGN")) {
			LinearLayout voip = (LinearLayout) findViewById(R.id.dialpad_voip_by_biztraveler_layout);
			voip.setVisibility(View.VISIBLE);
			
			voip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			        AlertDialog.Builder dlg = new AlertDialog.Builder(DialPadActivity.this, R.style.SmartlineAlertDialogStyle);
			        dlg.setMessage(R.string.internet_call_using_biz_traveler);
			            
			        dlg.setPositiveButton(R.string.common_ok,null);
			        dlg.create().show();
				}
		    });
			
			
	        // Shown on every resume while these conditions hold, in addition to the click handler
	        // on the layout.
	        AlertDialog.Builder dlg = new AlertDialog.Builder(DialPadActivity.this, R.style.SmartlineAlertDialogStyle);
	        dlg.setMessage(R.string.internet_call_using_biz_traveler);
	            
	        dlg.setPositiveButton(R.string.common_ok,null);
	        dlg.create().show();
	        
		}else if(dataStorage.getHaveCommSaveRole().equalsIgnoreCase("TRUE") && 
				!dataStorage.getOpenBizTravelerApp() && 
				dataStorage.getSelectedPresMgntMode().equals("MODE_FOREIGN") &&
				dataStorage.getBizCategory().equals("1")){
		
			
	        // Non-cancelable, so the user must press OK, which starts the category update with
	        // "3".
	        final AlertDialog.Builder dlg = new AlertDialog.Builder(DialPadActivity.this, R.style.SmartlineAlertDialogStyle);
	        dlg.setCancelable(false);
	        dlg.setMessage(R.string.internet_call_using_on_the_go);
	            
	        dlg.setPositiveButton(R.string.common_ok,
					(dialog, which) -> new updateBizCategoryAsyncTask().execute("3"));
	        dlg.create().show();		        
		}else{	
			findViewById(R.id.dialpad_voip_by_biztraveler_layout).setVisibility(View.GONE);
		}

		// A null result shows a non-cancelable dialog and returns early, so the resume bundle, the
		// indicator timer and the mobile number popup are all skipped on this resume.
		if (isUsingVOIP() == null){
			dialPadTitle.setBackgroundResource(R.color.background_title);
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					DialPadActivity.this, R.style.SmartlineAlertDialogStyle);
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setMessage(R.string.keypad_call_thru_enter_mobile_not_allow);
			alertDialogBuilder.setPositiveButton(R.string.common_ok, (dialog, which) -> {
				dataStorage.setHomeTabPage("more");
				IFMCInternetCallTabActivity.switchTab(4);
			});
			alertDialogBuilder.create().show();
			return;
		}else if(isUsingVOIP() != null && isUsingVOIP() == true &&
				(!dataStorage.getHaveCommSaveRole().equalsIgnoreCase("TRUE") || !dataStorage.getOpenBizTravelerApp())){
			if (!Constants.release) Log.d("On-the-go","onResume isConnectionReceiverRegistered1: " +isConnectionReceiverRegistered);
			if (!Constants.release) Log.d("On-the-go","onResume isOndemandInternetCall: " +isOndemandInternetCall);
			if (!Constants.release) Log.d("On-the-go","onResume MobileSipService.getInstance().isConnected(): " +MobileSipService.getInstance().isConnected());
			if (!isConnectionReceiverRegistered) { // Handle the network changes
				registerConnectionReceiver();
			}
			displayInternetCallKeypad();
			if (!isOndemandInternetCall && MobileSipService.getInstance().isConnected()) {
				startShowPreCallIndicator();
			}
			if (!Constants.release) Log.d("On-the-go","onResume CHANGE_TO_CONNECTING: " +NetworkManager.CHANGE_TO_CONNECTING);
			if (!Constants.release) Log.d("On-the-go","onResume directedFromCallMethodSetting: " +CallMethodSettingActivity.Companion.getDirectedFromCallMethodSetting());
			if (!isOndemandInternetCall && !MobileSipService.getInstance().isConnected()) {
				CallMethodSettingActivity.Companion.setDirectedFromCallMethodSetting(false);
				if (!Constants.release) Log.d("On-the-go","Doing sip registration");
				if(AppUtil.hasDataConnection(this)){
					stopShowPreCallIndicator();
					setIncomingCallStatusText1(getString(R.string.keypad_headerbar_status_text_connecting), Color.RED);
					if (!Constants.release) Log.d("On-the-go","(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = f 1");
					// inBackgroundState is set true in onStop and false at the end of onResume.
					if (!inBackgroundState || !MobileSipService.getInstance().isConnected() ||
							(dataStorage.getCallMethodSelected().equals("CALL_METHOD_BASIC") && !MobileSipService.getInstance().isConnected())) {
						
						// Tri-state string: null shows dialog 6 and stops here; anything other
						// than "true" goes on to SIP registration; "true" sets notAllowVoIP and
						// shows the CloudBucket dialog without registering.
						String unlimitedPlan = CloudBucket.isUnlimitedPlan(this);
						if (unlimitedPlan == null) {
							showDialog(6);
							return;
						} else if (!unlimitedPlan.equalsIgnoreCase("true")) {
							// Clears a block left by an earlier "true" result and closes its
							// dialog before registering.
							if (CloudBucket.notAllowVoIP) {
								CloudBucket.notAllowVoIP = false;
								AlertDialog loadingDialog = CloudBucket.getDialog();
								if (loadingDialog != null && loadingDialog.isShowing()) {
		        					loadingDialog.dismiss();
								}
							}
							// Reset before the task starts; onPause reads this flag to decide
							// whether to start the unregister countdown.
							NetworkManager.CHANGE_TO_CONNECTING = false;
							new turnIncomingConnectionOnTask().execute();
						} else {
							CloudBucket.notAllowVoIP = true;
							AlertDialog loadingDialog = CloudBucket.getDialog();
							if (loadingDialog == null || !loadingDialog.isShowing()) {
								CloudBucket.setDialog(this);
								CloudBucket.showDialog();
							}
						}
					}
				}
			}// end of sip registration
		}else{//callthrough

			if (!Constants.release) Log.d("On-the-go","onResume isConnectionReceiverRegistered2: " +isConnectionReceiverRegistered);
			if (isConnectionReceiverRegistered) {
				unregisterConnectionReceiver();
			}			
			// In call-through mode a live SIP connection is closed and auto-start is turned off.
			displayCallBackKeypad();
			
			if(MobileSipService.getInstance().isConnected()){
				turnAutoStartOn(this, false);
				MobileSipService.getInstance().close(this);
			}	
		}
		
		if(resumeBundle!=null){
			String resumeBundleString = resumeBundle.getString("action");
			if (!Constants.release) Log.d("On-the-go","DialPadActivity onResume action = "+resumeBundleString);
			// The "dial" action strips separators from the number; "internet_call" uses the number
			// as given.
			if(resumeBundleString.equals("dial")) {
				if (!Constants.release) Log.d("On-the-go","resumeBundle = dial");
				String num_str = PhoneNumberUtils.stripSeparators(resumeBundle.getString("number"));
				numberPadEdittext.setText(num_str);
				afterTextChanged(numberPadEdittext.getText());
				numberPadEdittext.setSelection(numberPadEdittext.getText().length());
				numberPadEdittext.setCursorVisible(true);						
				keep_dial_num = true;
			}else if(resumeBundleString.equals("internet_call")) {
				if (!Constants.release) Log.d("On-the-go","resumeBundle = internet_call");
				if (!Constants.release) Log.d("On-the-go","resume_bundle, internet_call, number = "+resumeBundle.getString("number"));
				numberPadEdittext.setText(resumeBundle.getString("number"));
				afterTextChanged(numberPadEdittext.getText());
				numberPadEdittext.setSelection(numberPadEdittext.getText().length());
				numberPadEdittext.setCursorVisible(true);
		    
				// When incoming connection is already active the call is placed at once and the
				// pad is cleared; otherwise an on-demand registration is tried first.
				if(isIncomingConnectionActivated()){
					MobileSipService.getInstance().call(resumeBundle.getString("number"), this, false);
					numberPadEdittext.getText().clear();
					afterTextChanged(numberPadEdittext.getText());
				}else{
					if(AppUtil.hasDataConnection(this)){
						// Status 2 is mobile data, as in refreshNetworkIndi; "NO" for the 3G
						// client blocks the call entirely.
						if(AppUtil.getDataConnectionStatus(this)==2 && dataStorage.getAllow3GClient().equals("NO")){
							new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(getResources().getString(
									R.string.wifi_connction_required)).setPositiveButton("OK", null).create().show();
					
						}else{
							// Mobile data with 3G VoIP "FALSE" also drops any live SIP connection
							// and returns before the bundle is cleared.
							if(AppUtil.getDataConnectionStatus(this)==2 && dataStorage.getAllow3GVoip().equals("FALSE")){
								new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(getResources().getString(
									R.string.not_allow_3g_voip)).setPositiveButton("OK", null).create().show();
								if(MobileSipService.getInstance().isConnected()){
									MobileSipService.getInstance().close(this);
								}
								return;
							}else{
								new onDemandInternetCallTask().execute();
							}
						}
					}else{
						new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(getResources().getString(
							R.string.common_no_data_connection)).setPositiveButton("OK", null).create().show();
					}
				}		    		
			}
			// Cleared after handling so the same action is not replayed on the next resume.
			resumeBundle = null;
		}


			
		if (isUsingVOIP() != null && isUsingVOIP() == true) {
			if (MobileSipService.getInstance().isConnected()
					&& mProgressDialog != null && mProgressDialog.isShowing()) { 
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			keepLoopingIndicator = true;
			
			// Created only when null; onPause cancels and nulls it, so each resume has at most one
			// timer.
			if(networkIndiTimer == null){
				networkIndiTimer = new Timer();						
				// TimerTask runs on a background thread, so the refresh is posted to the UI
				// thread. The first run is after 500 ms, then every networkIndiRefreshTime ms,
				// which must be above zero or Timer.schedule throws.
				networkIndiTimer.schedule(new TimerTask() {
					@Override
						public void run() {
							runOnUiThread(
								() -> refreshNetworkIndi()
							);
					}
				}, 500, networkIndiRefreshTime);
			}
		}
		
		// An empty call-through mobile number prompts for one on every resume while
		// needSetMobileNumber is false.
		if(dataStorage.getCallThroughMobileNumber().equals("") && !needSetMobileNumber){
			if (!Constants.release) Log.d("On-the-go", "onResume, need to display enter mobile popup - number:"+
						dataStorage.getCallThroughMobileNumber() + " needSetMobileNumber" + needSetMobileNumber);
			displayEnterMobilePopup(usingMobileNumber);
		}
		// Stops any unregister countdown that onPause started.
		MobileSipService.cancelUnregSipCountDownTimer();
				
		if (!SetupActivity.needSwitchToSetup) {
			changeToBWAnywhere(this);
		}
		inBackgroundState = false;


		
	}

	private void refreshNetworkIndi() {
		
		// isUpdateIndiThreadWorking is set here and never cleared in this method, so only the
		// first tick after it is cleared elsewhere does any work.
		if (keepLoopingIndicator && isUpdateIndiThreadWorking == false) {
			if (!Constants.release) Log.d("On-the-go","Check Quality at OnResume");
			isUpdateIndiThreadWorking = true;
			if (!Constants.release) Log.d("On-the-go","Check Connection");
			
			if (!AppUtil.hasDataConnection(this)  ) {
				if (!Constants.release) Log.d("On-the-go","Not allow the check network quality - No Connection");
				LinphoneService.cancelNotification(this, 1);
				checkNetworkQualityPauseTime();
			} else {
				// mobile data without 3G client permission pauses the quality check
				if(AppUtil.getDataConnectionStatus(this)==2 && dataStorage.getAllow3GClient().equals("NO")){
					if (!Constants.release) Log.d("On-the-go","Not allow the check network quality - 3G + allow3GClient FALSE");
					checkNetworkQualityPauseTime();
				} else {
					if (!Constants.release) Log.d("On-the-go","Connection OKAY, start checkNetworkQuality");
					
				}
			} 
			
		}
		
	}

	@Override
	protected void onRestart() {
		if (!Constants.release) Log.d("On-the-go","DialPadActivity onRestart");
		super.onRestart();
	}
	@Override
	public void onStop(){
		super.onStop();
		
		inBackgroundState = true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!Constants.release) Log.d("On-the-go","DialPadActivity onDestroy");
		
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isConnectionReceiverRegistered) {
			if (!Constants.release) Log.d("On-the-go","onPause isConnectionReceiverRegistered run unregisterReceiver");
			unregisterConnectionReceiver();
		}

		if (networkIndiTimer != null) {
			if (!Constants.release) Log.d("On-the-go","refreshNetworkIndi cancel");
			// purge then cancel stops all pending refresh tasks before the reference is dropped.
			networkIndiTimer.purge();
			networkIndiTimer.cancel();
			networkIndiTimer = null;
		}


		if (!Constants.release) Log.d("On-the-go","curPMMode: "+curPMMode);
		if (!Constants.release) Log.d("On-the-go","MobileSipService.getInstance().isConnected: "+MobileSipService.getInstance().isConnected());
		if (!Constants.release) Log.d("On-the-go","MobileSipService.getInstance() CHANGE_TO_CONNECTING: "+NetworkManager.CHANGE_TO_CONNECTING);
		
		// Foreign mode keeps SIP registered while in the background.
		if(!curPMMode.equalsIgnoreCase("MODE_FOREIGN") && 
				(MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) ){
				if (!Constants.release) Log.d("On-the-go","Dialpad auto sip unreg start");
				if (!Constants.release) Log.d("On-the-go","Dialpad auto sip unreg start instance==null: "+(instance == null));
			
			// Registration is kept when leaving to place a call or when the simultaneous ring
			// status is 1.
			if (!leaveToMakeCall && dataStorage.getSimultaneousRingStatus() != 1){
				// 30 s countdown with 1 s ticks; onResume cancels it, so returning within 30 s
				// keeps the SIP registration.
				MobileSipService.startUnregSipCountDownTimer(this, 30000L, 1000L);
				
				// close the receiver -> in this case, network state change will not receive
				if (!Constants.release) Log.d("On-the-go","unregBroadcastReceiver");
				
				CallMgntPresenceMgntActivity.alreadySipReg = false;
				
				ConnectivityManager mConnectivityManager = null;
				mConnectivityManager = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				if (mConnectivityManager != null && IFMCInternetCallTabActivity.mNetworkCallBack != null) {
					mConnectivityManager.unregisterNetworkCallback(IFMCInternetCallTabActivity.mNetworkCallBack);
					IFMCInternetCallTabActivity.mNetworkCallBack = null;
				}
				
			}
		}

		isActivityShowing = false;
	}
	
	/**
	 * Three-way result: true means VoIP, false means call-through, null means neither is allowed.
	 * MODE_FOREIGN always means VoIP. With both call-through and softphone "TRUE", only
	 * CALL_METHOD_BASIC gives VoIP. Any other value pair, including null, gives null.
	 */
	private Boolean isUsingVOIP() {
		if (!Constants.release) Log.d("On-the-go", "Dialpad isUsingVOIP curPMMode: "+curPMMode);
		if(curPMMode!=null && curPMMode.equalsIgnoreCase("MODE_FOREIGN")){
			return true;
		}

		String allowCallThru = dataStorage.getAllowCallThrough();
		String haveSoftphone = dataStorage.getSoftphone();
		
		if (!Constants.release) Log.d("On-the-go", "Dialpad isUsingVOIP allowCallThru: "+allowCallThru);
		if (!Constants.release) Log.d("On-the-go", "Dialpad isUsingVOIP haveSoftphone: "+haveSoftphone);
		
		if ("TRUE".equals(allowCallThru)&&"TRUE".equals(haveSoftphone)){
			String call_method = dataStorage.getCallMethodSelected();
			return(call_method != null && call_method.equals("CALL_METHOD_BASIC"));
		} else if ("FALSE".equals(allowCallThru)&&"TRUE".equals(haveSoftphone)){
			return true;
		} else if ("TRUE".equals(allowCallThru)&&"FALSE".equals(haveSoftphone)){
			return false;
		} else if ("FALSE".equals(allowCallThru)&&"FALSE".equals(haveSoftphone)){
			return null;
		} else {
			return null;
		}
		
	}
	
	/**
	 * Setups the keypad.
	 */
	public void setupKeypad() {
		findViewById(R.id.ifmc_one).setOnClickListener(this);
		findViewById(R.id.ifmc_two).setOnClickListener(this);
		findViewById(R.id.ifmc_three).setOnClickListener(this);
		findViewById(R.id.ifmc_four).setOnClickListener(this);
		findViewById(R.id.ifmc_five).setOnClickListener(this);
		findViewById(R.id.ifmc_six).setOnClickListener(this);
		findViewById(R.id.ifmc_seven).setOnClickListener(this);
		findViewById(R.id.ifmc_eight).setOnClickListener(this);
		findViewById(R.id.ifmc_nine).setOnClickListener(this);
		
		findViewById(R.id.ifmc_zero).setOnClickListener(this);
		findViewById(R.id.ifmc_zero).setOnLongClickListener(this);

		findViewById(R.id.ifmc_star).setOnClickListener(this);

		findViewById(R.id.ifmc_pound).setOnClickListener(this);

		findViewById(R.id.ifmc_delete2).setOnLongClickListener(this);
		findViewById(R.id.ifmc_delete2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.dial_internet_call_back_btn: {
			IFMCInternetCallTabActivity.showAddCallDial = false;
			// With a call already active, the user is taken back to the in-call screen instead of
			// starting a new call tab.
			if (LinphoneService.isready() && (LinphoneService.instance().getLinphoneCore().inCall()
					|| LinphoneService.instance().getLinphoneCore().getCallsNb() > 0)) {
				// In Call
				MobileSipService.getInstance().openIncallScreen(DialPadActivity.this);
			} else {
				startActivity(new Intent(DialPadActivity.this, IFMCInternetCallTabActivity.class));
			}
			break;
		}
		case R.id.internet_call_guidance: {
			Intent intent = new Intent(this, GuidancePage.class);
			// NO_HISTORY keeps the guidance page off the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			break;
		}
		case R.id.ifmc_one: {
			if (!Constants.release)
				Log.d("On-the-go", "one pressed");
			keyPressed(KeyEvent.KEYCODE_1);
			break;
		}
		case R.id.ifmc_two: {
			if (!Constants.release)
				Log.d("On-the-go", "two pressed");
			keyPressed(KeyEvent.KEYCODE_2);
			break;
		}
		case R.id.ifmc_three: {
			if (!Constants.release)
				Log.d("On-the-go", "three pressed");
			keyPressed(KeyEvent.KEYCODE_3);
			break;
		}
		case R.id.ifmc_four: {
			if (!Constants.release)
				Log.d("On-the-go", "four pressed");
			keyPressed(KeyEvent.KEYCODE_4);
			break;
		}
		case R.id.ifmc_five: {
			if (!Constants.release)
				Log.d("On-the-go", "five pressed");
			keyPressed(KeyEvent.KEYCODE_5);
			break;
		}
		case R.id.ifmc_six: {
			if (!Constants.release)
				Log.d("On-the-go", "six pressed");
			keyPressed(KeyEvent.KEYCODE_6);
			break;
		}
		case R.id.ifmc_seven: {
			if (!Constants.release)
				Log.d("On-the-go", "seven pressed");
			keyPressed(KeyEvent.KEYCODE_7);
			break;
		}
		case R.id.ifmc_eight: {
			if (!Constants.release)
				Log.d("On-the-go", "eight pressed");
			keyPressed(KeyEvent.KEYCODE_8);
			break;
		}
		case R.id.ifmc_nine: {
			if (!Constants.release)
				Log.d("On-the-go", "nine pressed");
			keyPressed(KeyEvent.KEYCODE_9);
			break;
		}
		
		case R.id.ifmc_zero: {
			if (!Constants.release)
				Log.d("On-the-go", "zero pressed");
			keyPressed(KeyEvent.KEYCODE_0);
			break;
		}
		
		case R.id.ifmc_star: {
			if (!Constants.release)
				Log.d("On-the-go", "star pressed");
			keyPressed(KeyEvent.KEYCODE_STAR);
			break;
		}
		case R.id.ifmc_pound: {
			if (!Constants.release)
				Log.d("On-the-go", "pound pressed");
			keyPressed(KeyEvent.KEYCODE_POUND);
			break;
		}
		case R.id.ifmc_delete2: {
			if (!Constants.release)
				Log.d("On-the-go", "delete pressed");
			keyPressed(KeyEvent.KEYCODE_DEL);
			break;
		}
		
		case R.id.dial_btn_call: {
			if (!Constants.release)
				Log.d("On-the-go", "call pressed");

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
				
				// The first denial shows a plain notice and clears the flag; every later denial
				// shows the version that opens this app's settings page.
				if(contactPermissionRequest) {
					new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
					.setMessage("To enable the call , permission to access your contacts is required.")
					.setNeutralButton("OK", null)
					.show();		
					contactPermissionRequest = false;
				} else {
					new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
					.setMessage("To enable the call , permission to access your contacts is required.\n \nTo allow this app to access your contacts, please go to Phone Settings->Privacy->Contacts  and update the setting.")
					.setNeutralButton("OK", (dialog, which) -> {
						// Opens this app's own details page in system settings, where the contacts
						// permission can be turned on.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
						startActivity(intent);
					})
					.show();
				}
				return;
			}

			// The transfer flag is cleared before finishing so the next call press dials normally.
			// On low versions the number is handed back through a static field; otherwise it goes
			// back as the "transferNumber" result extra.
			if(InCallScreen.transferOn && InCallScreen.lowVersion){
				InCallScreen.transferOn = false;
				InCallScreen.transferNumber = numberPadEdittext.getText().toString().trim();
				finish();
			}
			else if(InCallScreen.transferOn && !InCallScreen.lowVersion){
				InCallScreen.transferOn = false;
				Intent result = getIntent();
				result.putExtra("transferNumber", numberPadEdittext.getText().toString().trim());
				if (!Constants.release) 
				{
					Log.d("On-the-go", "numberPadEdittext value:     " + numberPadEdittext.getText().toString().trim());
				}
				setResult(RESULT_OK, result);
				if (!Constants.release)
					Log.d("On-the-go", "DialPad RESULT_OK VALUE=" + RESULT_OK);
				finish();
			}
			else{
				String targetNumber = numberPadEdittext.getText().toString().trim();

				// An empty entry recalls the last call rather than dialling.
				if (targetNumber == null || (targetNumber != null && targetNumber.trim().length() == 0)) {
			    	if (!Constants.release)
			    		Log.d("On-the-go", "Native Call - target number is empty");
			    	showLastCall();
			    } else {		
		    		String number = isEmergencyNumber(targetNumber);
					
		    		if (number != null && !number.equals("")){
		    			if (!Constants.release)
		    				Log.d("On-the-go", "EMERGENCY NUMBER - " + number);
		    			showEmergencyCallPrompt(number);
		    		}else{	    			
		    			// The emergency check runs on the raw input, before the 852 prefix is
		    			// stripped.
		    			targetNumber = CallNumberProcess.remove852(targetNumber);
	
		    			// The toll-free prefixes must be tested before the general "+" and "001"
		    			// check, which would otherwise also match them and block the call.
		    			if (targetNumber.startsWith("001800") || targetNumber.startsWith("+800")){
		    				
		    				handleCall(targetNumber);
		    			} else if (targetNumber.startsWith("+")
		    					|| targetNumber.startsWith("001")) {
		    				// Other international numbers are not dialled here; a dialog is shown
		    				// instead.
		    				showDialog(CALL_THROUGH_WARN_IDD0060);
		    			} else {			
		    				handleCall(targetNumber);
		    			}
		    		}
			    }
			}


			break;
		}

		case R.id.dial_btn_standard_office_call: {
			if (!Constants.release)
				Log.d("On-the-go", "standard office call pressed");
			
			ArrayList<String> permissions = new ArrayList<>();
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
				String msgStr = this.getResources().getString(R.string.no_read_contacts_permission);
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
				.setMessage(msgStr)
				.setPositiveButton("OK", (dialog, which) -> {
					// Request code 1000 is matched in onRequestPermissionsResult, which opens the
					// corporate contact list once granted.
					requestPermissions(this, 1000, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
				});
				builder.create().show();
				return;
			}

			String targetNumber = numberPadEdittext.getText().toString().trim();

			if (targetNumber == null || (targetNumber != null && targetNumber.trim().length() == 0)) {

		    	if (!Constants.release)
		    		Log.d("On-the-go", "Native Call - target number is empty");
		    	showLastCall();
		    } else {
		    	
			    String number = isEmergencyNumber(targetNumber);
			    
				if (number != null && !number.equals("")){
					if (!Constants.release)
						Log.d("On-the-go", "EMERGENCY NUMBER - " + number);
					showEmergencyCallPrompt(number);
				}else{
					targetNumber = CallNumberProcess.remove852(targetNumber);
					standardOfficeCall(targetNumber);
				}
		    }		
			break;
		}	
		
		case R.id.dial_btn_contact_list: {
			IDDContactActivity.IDDContactMode = "contactlist";
			if(!Constants.release)
			Log.d("On-the-go", "contacts pressed");
			
			int permissionCheck = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_CONTACTS);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

				// OneComm users and metaswitch accounts get the phonebook chooser; everyone else
				// goes straight to the system contact picker.
				if (dataStorage.getIsOneCommUser().equals("TRUE") || "metaswitch".equals(dataStorage.getPlatform())) {				
					buttonPhonebook();
				} else {				
				  Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				  // Request code 3001 marks a pick from the system contacts; the in-app phonebooks
				  // use 1001.
				  startActivityForResult(intent, 3001);
			    }				
				
			}

			if (permissionCheck == PackageManager.PERMISSION_DENIED) {					
				
				if(contactPermissionRequest) {
					new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
					.setMessage("To enable contact list shortcut and enhanced call record info, permission to access your contacts is required.")
					.setNeutralButton("OK", null)
					.show();		
					contactPermissionRequest = false;
				} else {
					new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
					.setMessage("To enable contact list shortcut and enhanced call record info, permission to access your contacts is required.\n \nTo allow this app to access your contacts, please go to Phone Settings->Privacy->Contacts and update the setting.")
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
							startActivity(intent);
						}
					})
					.show();
				}
			}
			
			break;
		}
		case R.id.dial_btn_favorites: {
			// The mode is set before launching so the contact screens know they were opened from
			// favourites.
			IDDContactActivity.IDDContactMode = "favorites";
			buttonFavorites();
			break;
		}

		}

	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1000) {
			// Only the first result is checked, which is WRITE_CONTACTS in the request made from
			// the office call dialog.
			if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){				
				Intent iddIntent = new Intent(this, IDDContactActivity.class);
			    startActivity(iddIntent);
			}

		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	
	protected void handleCall(String targetNumber){
		// A null VoIP setting is treated as not using VoIP and falls through to the call-through
		// path.
		if(isUsingVOIP()!=null&&isUsingVOIP()){
			handleInternetCall(false);
		}else{
			// The flag is set before the task starts so the task can tell it was started from a
			// call press.
			isCallThruMakeCall = true;
			new checkStatusTask().execute();
		}
	}
	
	/**
	 * Here this only logs; the number is not dialled.
	 */
	protected void standardOfficeCall(String targetNumber){
		if (!Constants.release)
			Log.d("On-the-go", "standard office pressed");
	}
	
	protected void buttonPhonebook() {
		if (!Constants.release)
			Log.d("On-the-go", "Phonebook pressed");
		
		IosDialog iosDialog = new IosDialog(this, "PHONEBOOK");
		iosDialog.setCancelable(false)
		.setBottomNegativeButton("Cancel", null)
		.phoneBookBuilder(new PhonebookCallback() {

			@Override
			public void mobilePhonePhonebook() {
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				startActivityForResult(intent, 3001);
			}

			@Override
			public void corporatePhoneBook() {
				Intent corporatePhoneBook = new Intent(
						DialPadActivity.this, IDDContactActivity.class);
				startActivityForResult(corporatePhoneBook, 1001);

			}

			@Override
			public void groupCommonPhonebook() {
				Intent groupPhoneBook = new Intent(
						DialPadActivity.this, GroupCommonPhoneBookActivity.class);
				startActivityForResult(groupPhoneBook, 1001);
			}

			@Override
			public void personalPhonebook(){			
				Intent corporatePhoneBook = new Intent(
						DialPadActivity.this, PersonalPhoneBookActivity.class);
				startActivityForResult(corporatePhoneBook, 1001);				
			}
			
		}).show();

		
	}

	protected void buttonFavorites() {
		if (!Constants.release)
			Log.d("On-the-go", "favorites pressed");
		ActivityOptions options = ActivityOptions
				.makeCustomAnimation(getApplicationContext(),
						R.anim.slide_in_right, R.anim.slide_out_left);
		Intent intent = new Intent(this, FavoritesActivity.class);

		startActivityForResult(intent, 1001, options.toBundle());

	}


	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.ifmc_delete2: {
			if (!Constants.release)
				Log.d("On-the-go", "delete long pressed");
			// Clearing does not go through keyPressed, so the empty-field cursor handling is run
			// by hand.
			numberPadEdittext.getText().clear();
			afterTextChanged(numberPadEdittext.getText());
			break;
		}

		case R.id.ifmc_zero:
			if (!Constants.release)
				Log.d("On-the-go", "plus pressed");
			keyPressed(KeyEvent.KEYCODE_PLUS);
			break;
		}
		// Returning true consumes the long press, so the matching click does not also fire; a long
		// press on zero inserts only "+", not "0+".
		return true;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void afterTextChanged(Editable s) {
		// Once the field is empty the cursor is forced visible again.
		boolean hasText = numberPadEdittext.length() != 0;
		if (!hasText) {
			numberPadEdittext.setCursorVisible(true);

		}
	}
	
	
	
	  private void keyPressed(int keyCode) {
		  // A synthetic key-down is sent to the EditText so the digit is inserted, or the
		  // character deleted, at the cursor by the editor itself.
		  KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		  numberPadEdittext.onKeyDown(keyCode, event);
		  afterTextChanged(numberPadEdittext.getText());
	  }
	  
	  private void showEmergencyCallPrompt(final String number){
			new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(getString(R.string.keypad_call_thru_emergency_call))
			.setPositiveButton(R.string.common_ok, (dialog, which) -> {
				// Emergency numbers always go through the native dialler, with the same number for
				// both arguments.
				makeNativeCall(number, number);
				if (number.equals("999"))
					;
			})
			.create()
			.show();
		}
	  
	  private void show2NIDDPrefixBlockPrompt(String targetNumber){
			new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(getString(R.string.keypad_call_thru_warn_2n_iddprefix, targetNumber))
			.setPositiveButton(R.string.common_ok, (dialog, which) -> {
				
			})
			.create()
			.show();
	}
	  private void showCallThroughDialog(){		
			// A new dialog is built only when none is showing, so repeated calls never stack
			// progress dialogs.
			if(mCallThroughDialog == null || (mCallThroughDialog != null && !mCallThroughDialog.isShowing())){
				mCallThroughDialog = new ProgressDialog(DialPadActivity.this, R.style.SmartlineProgressDialogStyle);
				mCallThroughDialog.setProgressStyle(3);
				mCallThroughDialog.setTitle(getString(R.string.call_mgnt_fixed_line_load_title));
				mCallThroughDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
				mCallThroughDialog.setCancelable(false);
				mCallThroughDialog.show();		
			}
		}
	  
	  private void dismissCallThroughDialog(){		
			if(mCallThroughDialog !=null && mCallThroughDialog.isShowing()){
				mCallThroughDialog.dismiss();
				// Dropping the reference lets the next show build a fresh dialog.
				mCallThroughDialog = null;
			}
		}
	  
	  /**
	   * Posts the body to the call URL with Basic auth and returns the imrn text from the XML
	   * reply, or null when the element is empty or the request fails after the URL is built. Only
	   * a malformed URL escapes, as IllegalArgumentException.
	   */
	  public static String post(String url, Map<String,String> nameValuePairs, DataManipulate dataStorage, String toNumber, String fromNumber, Context context) throws IOException {
		    
		    URL request = null;
		    HttpURLConnection connection = null;
		    	try{
					// The two party numbers go into the query string exactly as passed, with no
					// URL encoding.
					request = new URL(url + "?callingPartyAddress=" + fromNumber
							+ "&calledPartyAddress=" + toNumber);
					if (!Constants.release)
						Log.d("On-the-go", "Call URL: " + request);
				} catch (MalformedURLException e) {
					throw new IllegalArgumentException("invalid url: " + url);
				}		    
		    	StringBuilder bodyBuilder = new StringBuilder();
		    	Iterator<Map.Entry<String, String>> iterator = nameValuePairs.entrySet().iterator();
			    while (iterator.hasNext()) 
		    	{
			        Map.Entry<String, String> param = iterator.next();
			        // Keys and values are written unencoded, joined as "k=v" with '&' only between
			        // entries; an empty map gives an empty body.
			        bodyBuilder.append(param.getKey()).append('=')
			              .append(param.getValue());
			        if (iterator.hasNext()) {
			            bodyBuilder.append('&');
			        }
			    }
				String userpass =  dataStorage.getEncodedAuthXSP();
			    String basicAuth = "Basic " + userpass;


				String body = bodyBuilder.toString();
				InputStream in = null;
			    context.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
		    	
			    try
			    {	
					connection = (HttpURLConnection) request.openConnection();	
					connection.setRequestProperty ("Authorization", basicAuth);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Language", "en-US");
					connection.setUseCaches(false);
					connection.setDoOutput(true);
					connection.setDoInput(true);
					//Send request
					DataOutputStream wr = new DataOutputStream (
					connection.getOutputStream());

					wr.writeBytes(body);
					wr.flush();
					wr.close();		
					
					if (!Constants.release){
						Log.d("On-the-go", "To URl: " + body
								+ "    return code: " 
								+ connection.getResponseCode() 
								+ connection.getResponseMessage());
					}
		
					//check the status code
					int statusCode = connection.getResponseCode();
					// Only 200 and 201 count as success; any other status is thrown and then
					// caught below, so the caller gets null.
					if(statusCode != 200 && statusCode != 201) {
						throw new IOException("Post failed with error code " + statusCode);
					}
					
					
					in = connection.getInputStream();	
							DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
							// Entity expansion is switched off so the server's XML cannot pull in
							// external or expanded entities.
							dbFactory.setExpandEntityReferences(false);
							try {
								dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
								dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (ParserConfigurationException ignored) {
								// not every parser supports these features
							}
			                DocumentBuilder dBuilder;
			                dBuilder = dbFactory.newDocumentBuilder();
			                Document doc = dBuilder.parse(in);
			                doc.getDocumentElement().normalize();
			                // If the response has no imrn element, item(0) is null and the call
			                // below throws; that exception is caught further down, so the method
			                // still returns null.
			                Node node = doc.getElementsByTagName("imrn").item(0);
			                String responeNumber = node.getTextContent();
							if (!Constants.release)
								Log.d("On-the-go", "XML IMRN: " + responeNumber);
			                if(responeNumber == null || responeNumber.equals("")){
			                	//No imrn value inside xml string
			                	return null;
			                }else
			                	return responeNumber;
			                 			
				}
		        catch(Exception e) {
		            e.printStackTrace();
		           
		        }
				finally {
					if(connection != null)
					connection.disconnect();
		        }
	    
		    return null;
		    
    }

    /**
     * Get the last outgoing number from the Database and show it on the Number Pad Edittext
     * 获取上一个拨出的号码
     */
    private void showLastCall() {
        // afterTextChanged is run by hand after setText so the pad's follow-up logic sees the new
        // number. The cursor then moves to the end.
        String last = dataStorage.getLastOutgoingNumber();
        numberPadEdittext.setText(last);
        this.afterTextChanged(numberPadEdittext.getText());
        numberPadEdittext.setSelection(numberPadEdittext.getText().length());
    }

    /*
     * Make native call
     * destination_num 目标号码
     * localCall_num 本地网号码
     */
    public void makeNativeCall(String destination_num, String localCall_num) {

        /* Add Contact */
        if (DialPadActivity.isEmergencyNumber(destination_num) == null) {
            // The SmartLine contact is written before the permission check, so it is added even
            // when the call is then blocked by a missing permission. Emergency numbers skip it.
            ContactCallLogModifier modifier = new ContactCallLogModifier(DialPadActivity.this, localCall_num);
            // 添加联系人
            if (!modifier.setContactForSmartLine()) {
                if (!Constants.release) Log.d("On-the-go", "addContact Fail");
            }
        }

        // 判断是否有 CALL_PHONE 权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == -1) {
            String alertMsg = getResources().getString(R.string.no_read_contacts_permission);

            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                    .setMessage(alertMsg)
                    .setPositiveButton("OK", (dialog, which) -> {
                        // 申请权限 （android.permission.CALL_PHONE） RequestRoleId 为 1000
                        DialPadActivity.this.requestPermissions(DialPadActivity.this, 1000, Manifest.permission.CALL_PHONE);
                    })
                    .create();
            alertDialog.show();
        } else {
            String phoneNumber = "tel:" + localCall_num;

            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse(phoneNumber);

            intent.setData(data);
            startActivity(intent);

            /* Call history (Call-thru - Native Call)
             * destination_num ：目标号码
             */
            dataStorage.setLastOutgoingCallBySL(destination_num, localCall_num);

            /* After dialing, make the number pad reset to default (empty) */
            numberPadEdittext.setText("");
            this.afterTextChanged(numberPadEdittext.getText());
        }
    }


    /**
     * Checks whether the dialed number is an emergency number; such numbers skip call-thru.
     *
     * @param number - The dialed number
     * @return null if the number is not an emergency number
     */
    public static String isEmergencyNumber(String number) {
        // Returns the matched number, or null if there is no match. Matching is exact after the
        // 852 removal, so anything with extra digits or spaces is not treated as emergency.
        String res = null;
        // Remove 852 if it has
        number = CallNumberProcess.remove852(number);

        // Emergency number: 999, 112, 444

        if (number.equals("999")) {
            res = "999";
        } else if (number.equals("112")) {
            res = "112";
        } else if (number.equals("444")) {
            res = "444";
        }

        if (res != null) {
            if (!Constants.release)
                Log.d("On-the-go", "SKIP CALL THRU, MAKE NATIVE CALL DIRECTLY");
        }
        return res;
    }

    /**
     * 将号码放入拨号盘输入框
     */
    public void inputcallnum(String CalledNum) {

        // Separators are stripped before the leading-zero rule below, so formatted numbers are
        // compared on digits.
        CalledNum = PhoneNumberUtils.stripSeparators(CalledNum);

        StringBuilder sb = new StringBuilder();
        String callnum = numberPadEdittext.getText().toString();
        // When the pad already holds digits, one leading 0 of the appended number is dropped, but
        // a leading 00 is kept. Example: pad "852" plus "0123" gives "852123", while pad "1" plus
        // "00123" gives "100123". An empty pad keeps the 0.
        if (callnum.length() > 0 && CalledNum.startsWith("0")
                && !CalledNum.startsWith("00"))
            CalledNum = CalledNum.substring(1);
        sb.append(callnum);
        sb.append(CalledNum);

        numberPadEdittext.setText(sb.toString());

        this.afterTextChanged(numberPadEdittext.getText());
        numberPadEdittext.setSelection(numberPadEdittext.getText().length());

        // Marks the pad number to be kept.
        keep_dial_num = true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode : RESULT_OK = -1

        if (requestCode == 1003) {
            if (!Constants.release) Log.d("On-the-go", "returned from local call");

            // Request 1003 is handled before the RESULT_OK check, so the newest outgoing call-log
            // row is recorded whatever result the dialer returned. Columns by index are 0 number,
            // 1 date, 2 duration, and only one row is read.
            Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION }, "type = " + CallLog.Calls.OUTGOING_TYPE, null, CallLog.Calls.DATE + " DESC LIMIT 1");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                CallHistoryUtil hisDB = new CallHistoryUtil(DialPadActivity.this);
                hisDB.open();
                // callType, duration, callDate, isDeleted, prepaidNum, calledNum
                hisDB.createCallHistory(1003, c.getString(2), c
                        .getString(1), false, "", outgoing_target);
                hisDB.close();
                // outgoing_target is cleared only when a call-log row was found. If the query is
                // empty, the old target stays for the next 1003 result.
                outgoing_target = null;
            }
            if (c != null) c.close();
        }

        if (resultCode != RESULT_OK) {
            return;
        }

        String thelastnumber = null;
        switch (requestCode) {

            case 1001:
                if (data == null || !data.hasExtra("CONTACT_RESULT_NUMBER") ||
                        data.getStringExtra("CONTACT_RESULT_NUMBER") == null) {
                    break;
                }

                // The CONTACT_RESULT_NUMBER extra is checked for presence and null above, so a
                // cancelled pick leaves the pad untouched.
                thelastnumber = PhoneNumberUtils.stripSeparators(data.getStringExtra("CONTACT_RESULT_NUMBER"));

                if (!numberPadEdittext.getText().toString().equals("")) {
                    numberPadEdittext.setText("");
                }
                // setText replaces the pad contents, so the picked number never gets appended to
                // earlier digits.
                numberPadEdittext.setText(thelastnumber);

                this.afterTextChanged(numberPadEdittext.getText());
                numberPadEdittext.setSelection(numberPadEdittext.getText().length());
                keep_dial_num = true;
                break;
            case 1002:
                String countryCode = null;
                Bundle extra = data.getExtras();
                if (extra != null) {
                    countryCode = extra.getString("prefix");
                }
                if (countryCode != null) {
                    String mobileNumber = numberPadEdittext.getText().toString();
                    String[] countryCodeArray = CountryCodeHandler.getInstance(this).getCountryCodeArray();
                    if (countryCodeArray != null && countryCodeArray.length > 0) {
                        for (int i = 0; i < countryCodeArray.length; i++) {
                            if (mobileNumber.startsWith(countryCodeArray[i])) {
                                // The backslash makes a leading "+" in the code match literally,
                                // because replaceFirst takes a regex. Only the first code in array
                                // order that prefixes the number is removed, so array order
                                // decides between overlapping codes.
                                mobileNumber = mobileNumber.replaceFirst("\\" + countryCodeArray[i], "");
                                break;
                            }
                        }
                    }

                    // Replace any existing country code with the selected prefix
                    numberPadEdittext.setText(countryCode + mobileNumber);

                    this.afterTextChanged(numberPadEdittext.getText());
                    numberPadEdittext.setSelection(numberPadEdittext.getText().length());
                }
                // keep_dial_num is set even when no prefix came back and the pad is left
                // unchanged.
                keep_dial_num = true;
                break;

            case 3001:
                // 从通讯录获取号码
                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phoneNumber = cursor.getString(phoneIndex);
                    // Only spaces are removed here. Other separators stay in the number.
                    phoneNumber = phoneNumber.replace(" ", "");
                    if (!numberPadEdittext.getText().toString().equals("")) {
                        numberPadEdittext.setText("");
                    }
                    numberPadEdittext.setText(phoneNumber);
                    this.afterTextChanged(numberPadEdittext.getText());
                    numberPadEdittext.setSelection(numberPadEdittext.getText().length());
                    keep_dial_num = true;
                }
                cursor.close();


                break;

            default:
                break;
        }
    }

    public static boolean checkDestinationIsNumber(String number) {
        // Starts true, so an empty string passes. "+" is accepted at any position and any number
        // of times. Character.isDigit also accepts non-ASCII digits.
        boolean rt = true;
        char[] array_num = number.toCharArray();
        for (char c : array_num) {
            if (!Character.isDigit(c) && !String.valueOf(c).equals("+")) {
                rt = false;
                break;
            }
        }
        return rt;
    }

    /*
     * Switch to the setup tab so the user can enter a mobile number
     */
    void displayEnterMobilePopup(String mMobileNumber) {
        // Only a case-insensitive "TRUE" setting switches to the "more" tab. Otherwise the popup
        // does nothing.
        if ("TRUE".equalsIgnoreCase(dataStorage.getAllowCallThrough())) {
            SetupActivity.needSwitchToSetup = true;
            ((TabActivity) this.getParent()).getTabHost().setCurrentTabByTag("more");
        }
    }

    /**
     * Override method for showing dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {

            case NEED_SETUP_NUMBER: {
                /* Setup empty */
                AlertDialog.Builder setupEmpty = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.setup_warning).setCancelable(false)
                        .setPositiveButton(R.string.common_go, new Dialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                SetupActivity.needSwitchToSetup = true;

                                ((TabActivity) DialPadActivity.this.getParent()).getTabHost().setCurrentTabByTag("more");
                            }
                        });

                dialog = setupEmpty.create();

                break;
            }

            case ACCOUNT_INVALID_DEVICE_PIN: {
                AlertDialog.Builder alertDpinDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.account_auth_fail_dpin)

                        .setCancelable(false)
                        .setPositiveButton(R.string.common_ok, new Dialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The authentication failure is recorded with its reason before
                                // the login screen replaces this activity.
                                AppUtil.AccountAuthenIncorrectLogout(DialPadActivity.this, dataStorage, "AUTH_FAIL_DEVICE_PIN");
                                forceLogOut();
                            }
                        });
                dialog = alertDpinDialog.create();

                break;
            }

            case ACCOUNT_INVALID_PASSWORD: {
                AlertDialog.Builder alertPasswordDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.account_auth_fail_pwd)

                        .setCancelable(false)
                        .setPositiveButton(R.string.common_ok, new Dialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The password failure is recorded with its reason before the
                                // forced logout.
                                AppUtil.AccountAuthenIncorrectLogout(DialPadActivity.this, dataStorage, "AUTH_FAIL_PASSWORD");
                                forceLogOut();
                            }
                        });
                dialog = alertPasswordDialog.create();

                break;
            }
            case 8:
            {
                AlertDialog.Builder alertStatusDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_idd_status_call_not_allow)

                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Dialog dismiss
                                    }
                                })
                        .setCancelable(false);
                dialog = alertStatusDialog.create();
                break;
            }

            case ACCOUNT_IDDSTATUS_INACTIVE:
            {
                AlertDialog.Builder alertStatusDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_idd_status_inactive)

                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Dialog dismiss
                                    }
                                })
                        .setCancelable(false);
                dialog = alertStatusDialog.create();
                break;
            }


            case NO_INTERNET_CONNECTION: {
                //Check Internet Connection
                AlertDialog.Builder alert3GFailDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.keypad_call_thru_no_connection)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_ok, null);
                dialog = alert3GFailDialog.create();

                break;
            }

            case CALL_THROUGH_FAIL: {
                AlertDialog.Builder alert3GFailDialog2 = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.keypad_call_thru_fail)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_ok, null);

                dialog = alert3GFailDialog2.create();
                break;
            }

            case CALL_THROUGH_NO_SIM: {
                AlertDialog.Builder alert3GFailDialog2 = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.keypad_call_thru_no_sim)
                        .setPositiveButton(R.string.common_ok, null);

                dialog = alert3GFailDialog2.create();
                break;
            }

            case MOBILE_NUMBER_NO_VALID: {
                AlertDialog.Builder enterDefaultMobileDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.keypad_call_thru_enter_mobile_error)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                displayEnterMobilePopup(usingMobileNumber);
                            }
                        });
                dialog = enterDefaultMobileDialog.create();
                break;
            }

            case MOBILE_NUMBER_SET_SUCCESS: {
                AlertDialog.Builder setDefaultSuccessDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.keypad_call_thru_enter_mobile_set_success)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismiss
                            }
                        });
                dialog = setDefaultSuccessDialog.create();
                break;
            }

            case NOT_ALLOW_CALL_THRU: {
                AlertDialog.Builder setDefaultNotAllowDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.keypad_call_thru_enter_mobile_not_allow)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do Nothing, Alert Dialog disappear.
                            }
                        });
                dialog = setDefaultNotAllowDialog.create();
                break;
            }

            case MOBILE_NUMBER_SET_FAIL: {
                if (!Constants.release) Log.d("On-the-go", "callThruFailMessage: " + callThruFailMessage);

                String msg;
                // Activity caches dialogs from onCreateDialog, so this message is fixed when the
                // dialog is first built. Messages of five characters or fewer, counting
                // surrounding spaces before the trim, fall back to the default string.
                if (!callThruFailMessage.equals("") && callThruFailMessage.length() > 5) {
                    msg = callThruFailMessage.trim();
                } else {
                    msg = getString(R.string.keypad_call_thru_enter_mobile_set_fail);
                }
                AlertDialog.Builder alertSetDefaultFailDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(msg)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                displayEnterMobilePopup(usingMobileNumber);
                            }
                        });
                dialog = alertSetDefaultFailDialog.create();
                // The message is consumed once it has gone into the dialog, so a later call-thru
                // failure does not reuse it.
                callThruFailMessage = "";
                break;
            }

            case CALL_BACK_NUMBER_INVALID: {
                AlertDialog.Builder verifyMobileNoIncorrectDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.keypad_call_back_number_invalid)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                /* Dialog will be dismissed automatically */
                            }
                        });
                dialog = verifyMobileNoIncorrectDialog.create();
                break;
            }

            case CALL_THROUGH_ROAMING_WARNING: {

                AlertDialog.Builder callthruRoamingDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.keypad_call_thru_roaming_warning)
                        .setPositiveButton(R.string.common_continue,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        isCallThruMakeCall = true;
                                        // isUsingVOIP() is tested for null before unboxing, so a
                                        // null result takes the call-thru path. isCallThruMakeCall
                                        // is set on both paths, and useRoaming only on the
                                        // call-thru path.
                                        if (isUsingVOIP() != null && isUsingVOIP()) {
                                            handleInternetCall(false);
                                        } else {
                                            useRoaming = true;
                                            isCallThruMakeCall = true;
                                            new checkStatusTask().execute();
                                        }

                                    }

                                })

                        .setNegativeButton(R.string.common_cancel, null);

                dialog = callthruRoamingDialog.create();

                break;
            }

            case CALL_THROUGH_WARN_IDD0060: {
                AlertDialog.Builder alertStatusDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.keypad_call_thru_warn_idd0060)
                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        isCallThruMakeCall = true;

                                        // A null from isUsingVOIP() is checked before unboxing and
                                        // sends the call down the call-thru status check.
                                        if (isUsingVOIP() != null && isUsingVOIP()) {
                                            handleInternetCall(false);
                                        } else {
                                            isCallThruMakeCall = true;
                                            new checkStatusTask().execute();
                                        }
                                    }

                                })
                        .setNegativeButton(R.string.common_cancel, null);
                dialog = alertStatusDialog.create();

                break;
            }

            /*
            * For IDD Country Code Blocking
            */
            case CALL_THROUGH_WHITE_LIST_BLOCK:
                AlertDialog.Builder alertIddCountrycodeBlockDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.idd_prefix_blocking_countrycode_message)
                        .setPositiveButton(R.string.common_ok, null);

                dialog = alertIddCountrycodeBlockDialog.create();
                break;

            /*
            * For Call Blocking
            */
            case CALL_THROUGH_CALL_BLOCK:
                AlertDialog.Builder alertCallBlockingDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.keypad_call_blocking_message)
                        .setPositiveButton(R.string.common_ok, null);

                dialog = alertCallBlockingDialog.create();

                break;

            case CALL_THROUGH_NATIVE_INCALL:
                AlertDialog alertNotAllowNativeDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.keypad_call_thru_native_incall)
                        .setPositiveButton(R.string.common_ok, null)
                        .create();
                dialog = alertNotAllowNativeDialog;
                break;

            case XSP_UNAUTHORIZED_FAIL:
                // This id shows its alert through HttpStatusCodeHandler and leaves dialog null.
                if (!Constants.release) Log.d("On-the-go", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");


                HttpStatusCodeHandler httpStatusCodeHandler = new HttpStatusCodeHandler(this);
                httpStatusCodeHandler.showUnauthorizedAlert();
                break;

            case 7001:
                if (!Constants.release) Log.d("On-the-go", "It is a unlimited plan, cannot use VoIP.");

                AlertDialog alertDirectCallBan = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.cloud_buckey_not_allow_unlimited_plan_text)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(false)
                        .create();

                dialog = alertDirectCallBan;
                break;

            default:
                break;
        }

        return dialog;
    }

    /**
     * Opens LoginActivity and finishes this activity, so back does not return to the pad.
     */
    private void forceLogOut() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Same message rule as dialog 2012, but a new dialog is built on every call, so the current
     * callThruFailMessage is always shown rather than a cached one.
     */
    private void showDialogCallThruSetFail() {
        String msg;
        if (!Constants.release) Log.d("On-the-go", "callThruFailMessage: " + callThruFailMessage);

        if (!callThruFailMessage.equals("") && callThruFailMessage.length() > 5) {
            msg = callThruFailMessage.trim();
        } else {
            msg = getString(R.string.keypad_call_thru_enter_mobile_set_fail);
        }
        AlertDialog.Builder alertSetDefaultFailDialog = new AlertDialog.Builder(DialPadActivity.this, R.style.SmartlineAlertDialogStyle)
                .setMessage(msg).setPositiveButton(R.string.common_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                displayEnterMobilePopup(usingMobileNumber);
                            }
                        });

        alertSetDefaultFailDialog.create().show();
        callThruFailMessage = "";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!Constants.release) Log.d("On-the-go", "KEYCODE_BACK Pressed");

            if (IFMCInternetCallTabActivity.showAddCallDial) {
                // The flag is cleared first, so a second back press takes the normal exit path.
                IFMCInternetCallTabActivity.showAddCallDial = false;
                // The core is only queried once LinphoneService reports ready. A live or pending
                // call reopens the in-call screen.
                if (LinphoneService.isready() &&
                        (LinphoneService.instance().getLinphoneCore().inCall() || LinphoneService.instance().getLinphoneCore().getCallsNb() > 0)) {
                    // 显示 对话中 页面
                    MobileSipService.getInstance().openIncallScreen(this);
                    // Returning false leaves the back key unconsumed after the in-call screen is
                    // opened.
                    return false;
                }
                Intent intent = new Intent(this, IFMCInternetCallTabActivity.class);
                startActivity(intent);
                return true;
            }
            // Without the add-call flag, back returns to the menu and closes this activity.
            returnToLiteMenu();
            finish();
            return true;
        }

        // Keys other than back are not consumed here.
        return false;
    }
	
	public void makeInternetCall() {
		// inits
		String target = numberPadEdittext.getText().toString();
		target = PhoneNumberUtils.stripSeparators(target);
		boolean is_within_white_list = false;
		String number_section = null;

		// International forms are rewritten to a "0060" prefix before anything else. For example,
		// "+441234" becomes "0060441234" and "001441234" becomes "0060441234". "+852" and "+800"
		// numbers keep their leading "+".
		if (target.startsWith("+852")) {
			// Bypass +852
		} else	if (target.startsWith("+") && !target.startsWith("+800")) {
			// Convert as international call
			target = "0060" + target.substring(1);
		} else if (target.startsWith("001") && !target.startsWith("001800")) {
			target = "0060" + target.substring(3);
		}

			// Only numbers in an international form get a section. Local numbers leave it null and
			// skip the whitelist check below.
			if (target.startsWith("0060")) {
				number_section = target.substring(4);
			} else if (target.startsWith("+")) {
				number_section = target.substring(1);
			} else if (target.startsWith("001")) {
				number_section = target.substring(3);
			}

			if (number_section != null) {
				is_within_white_list = true;
			}

			if (Constants.useWhiteList) {
				// The alert is shown and the method returns before dialling. The typed number
				// stays in the field so the user can edit it.
				if (is_within_white_list && !CallNumberProcess.isWithinWhitelist(
						number_section, this)) {
					if (!Constants.release) {
						Log.d("On-the-go", "No White List is Found, block from calling");
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
					String message = getString(R.string.idd_prefix_blocking_countrycode_message);
					builder.setMessage(message)
					.setPositiveButton("OK", null);
					AlertDialog dialog = builder.create();
					dialog.show();
					return;
				}
			}

			// Private Mode Call
			if (dataStorage.getPrivateCall().equals("YES")) {
				if (!Constants.release) {
					Log.d("On-the-go", "Using Private Call - Current target is - " + target);
				}
				// Private mode strips any 852 prefix and prepends "133". For example,
				// "+85291234567" becomes "91234567" and then "13391234567". A "0060" target is not
				// stripped, so it becomes "1330060...".
				if (target.startsWith("+852")) {
					target = target.substring(4);
				} else if (target.startsWith("00852")) {
					target = target.substring(5);
				} else if (target.startsWith("852")) {
					target = target.substring(3);
				}
				if (!Constants.release) {
					Log.d("On-the-go", "Using Private Call - Changed target is - " + target);
				}
				target = "133" + target;
				if (!Constants.release) {
					Log.d("On-the-go", "Using Private Call - Final target is - " + target);
				}
			}

		MobileSipService.getInstance().call(target, this, false);

		// The field is cleared only after the call is placed. Running afterTextChanged with the
		// empty text keeps dependent views in step with the field.
		numberPadEdittext.setText("");

		afterTextChanged(numberPadEdittext.getText());
	}

	protected void displayInternetCallKeypad() {
		// CURRENT_DIAL_BUTTON is static, so every instance and any other class reading it sees the
		// last mode chosen.
		CURRENT_DIAL_BUTTON = 1;
		dialPadTitle.setBackgroundResource(R.color.background_voip_title);
	}

	protected void displayCallBackKeypad() {
		CURRENT_DIAL_BUTTON = 2;
		dialPadTitle.setBackgroundResource(R.color.background_title);
	}

	private boolean isNetWorkCheckingServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Services are matched by fully qualified class name string. Renaming or moving the
		// service class stops this from finding it.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService"
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private boolean isCommSaveServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.obmemex.mobile.hktsmartline.service.SmartLineService"
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public boolean isIncomingConnectionActivated() {

		return MobileSipService.getInstance().isConnected();
	}

	/*
	 * Register connection change broadcast receiver
	 */
	private void registerConnectionReceiver() {
		if (!Constants.release) {
			Log.d("On-the-go", "registerConnectionReceiver");
		}
		connectionChangeReceiver = new ConnectionChangeReceiver();
		IntentFilter connectionChangeIntentFilter = new IntentFilter();
		connectionChangeIntentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.logindisconnected");
		connectionChangeIntentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.logindisconnecting");
		connectionChangeIntentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.callforwardsucceed");
		connectionChangeIntentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.loginfinished");
		connectionChangeIntentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.registrationsuccess");
		connectionChangeIntentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.registrationfail");
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
		registerReceiver(connectionChangeReceiver,connectionChangeIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		isConnectionReceiverRegistered = true;
	}
	
	/*
	 * Unregister connection change broadcast receiver
	 */
	private void unregisterConnectionReceiver() {
		if (!Constants.release) {
			Log.d("On-the-go", "unregisterConnectionReceiver");
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. Callers should check isConnectionReceiverRegistered before calling this.
		if (connectionChangeReceiver != null)
			unregisterReceiver(connectionChangeReceiver);
		// The flag is reset even when no receiver object exists, so a later register starts from a
		// clean state.
		isConnectionReceiverRegistered = false;
	}

	public void handleInternetCall(boolean isOpenFromIncomingCall) {

		// inits
		String number = PhoneNumberUtils.stripSeparators(numberPadEdittext.getText().toString());

		if (!Constants.release) {
			Log.d("On-the-go", "handleInternetCall target= " + number);
		}
		// An empty entry does not dial. It fills the field with the last internet call instead.
		if (number != null && number.trim().length() == 0) {
			showLastVoipCall();
		} else {
			// With connection status 2 and 3G VoIP not allowed, any open SIP connection is closed
			// before the refusal is shown.
			if (AppUtil.getDataConnectionStatus(this) == 2
					&& dataStorage.getAllow3GVoip().equals("FALSE")) {

				// Close the SIP connection
				if (MobileSipService.getInstance().isConnected()) {
					MobileSipService.getInstance().close(this);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
		        builder.setMessage(getResources().getString(R.string.not_allow_3g_voip))
		                .setPositiveButton("OK", null);
		        AlertDialog dialog = builder.create();
		        dialog.show();

				return;
			}
			String unlimitedPlanStatus = CloudBucket.isUnlimitedPlan(DialPadActivity.this);
			// A null plan status shows dialog 6. Only the string "true", in any case, shows dialog
			// 7001. Any other value goes on to the connection check.
			if (unlimitedPlanStatus == null) {
				showDialog(6);
			}else if (unlimitedPlanStatus.equalsIgnoreCase("true")) {
					showDialog(7001);
			} else {
				if (isIncomingConnectionActivated()) {
					if (!Constants.release) {
						Log.d("On-the-go", "Make Call While Connected");
					}
					// The flag and target are kept in fields rather than passed to the task. They
					// are set even when a transfer is on and no task starts.
					checkStatusBtnAOnCall = true;
					tempTargetNumForCheckStatus = number;
					if (!InCallScreen.transferOn) {
						new VOIPCheckStatusTask().execute();
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
			        builder.setMessage(getResources().getString(R.string.internet_call_make_call_not_connected)+"("+LinphoneService.errorCode+")")
			                .setPositiveButton("OK", null);
			        AlertDialog dialog = builder.create();
			        dialog.show();
				}
			}
		}
	}

	/**
	 * Returns 13 for no data connection and 0 for an active account. It returns 1 to 3 for account
	 * status and 8 to 12 for IDD status. It returns 7 for a password mismatch (1008), 6 for a
	 * device PIN error (1016), and 5 for any other failure. The profile comes back as a return
	 * value, so this method blocks for the length of the request.
	 */
	public static int callAPICheckAccountStatus(Context con, DataManipulate dataStorage){
		int resultCode = 0;

		if (!AppUtil.hasDataConnection(con)) {
			return 13;
		}

		UserProfile myUserProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(con, dataStorage
				.getPID(), dataStorage.getUID(), dataStorage.getPwd(), dataStorage.getDevicePin());

		if (myUserProfile != null && "0".equals(myUserProfile.getResultCode())) {// Get result successfully

			if (!Constants.release) {
				Log.d("On-the-go", "auto retrieve profile success");
			}

			// The fetched statuses and whitelist are stored before they are evaluated. Later reads
			// of dataStorage therefore see the new values whatever code is returned.
			dataStorage.setStatus(myUserProfile.getStatus());
			dataStorage.setIddStatus(myUserProfile.getIddStatus());
			dataStorage.setIddWhiteList(myUserProfile.getIDDWhiteList());
			dataStorage.setIdapEnableCallForward(myUserProfile.getIdapStatus());
			String resultStatus = dataStorage.getStatus();
			String iddStatus = dataStorage.getIddStatus();

			// Account status is tested before IDD status. A terminated or suspended account
			// reports that code even when the IDD status would also match.
			if (resultStatus.equalsIgnoreCase("terminated")) {
				//return terminated
				resultCode = 3;
			} else if (resultStatus.equalsIgnoreCase("tos")) {
				//return tos
				resultCode = 2;
			} else if (resultStatus.equalsIgnoreCase("suspended") ||
					   resultStatus.equalsIgnoreCase("suspended-tos")) {
				//return suspended
				resultCode = 1;
			} else if (iddStatus.equalsIgnoreCase("suspend")) {
				//return iddSuspend
				resultCode = 8;
			} else if (iddStatus.equalsIgnoreCase("tidd")) {
				//return iddTerminated
				resultCode = 9;
			} else if (iddStatus.equalsIgnoreCase("suspend-tidd")) {
				//return iddSuspendTerminated
				resultCode = 10;
			} else if (iddStatus.equalsIgnoreCase("inactive-tidd")) {
				// return iddInactiveTerminated
				resultCode = 11;
			} else if (iddStatus.equalsIgnoreCase("inactive")) {
				// return iddInactive
				resultCode = 12;
			}

		} else {// Get Errors

			if (myUserProfile != null && myUserProfile.getResultCode()!=null &&  myUserProfile.getResultCode().equals("1008") &&  myUserProfile.getMessage().contains("Matched DN")) {
				resultCode = 7;
				if (!Constants.release) {
					Log.d("On-the-go", "auto retrieve profile fail - 1008 - Password incorrect");
				}
			}else if (myUserProfile != null && myUserProfile.getResultCode()!=null &&  myUserProfile.getResultCode().equals("1016") &&  myUserProfile.getMessage().contains("devicePIN")) {
				resultCode = 6;
				if (!Constants.release) {
					Log.d("On-the-go", "auto retrieve profile fail - 1016 - Device Pin Invalid");
				}
			}else{
				resultCode = 5;
				if (!Constants.release) {
					Log.d("On-the-go", "auto retrieve profile fail");
				}
			}

		}
		return resultCode;
	}

	/**
	 * Reports the same codes as callAPICheckAccountStatus, but through the callback. A request
	 * failure maps to 5.
	 */
	public static void callRetrofitAPICheckAccountStatus(Context con, DataManipulate dataStorage, final ApiIntResultCallback apiIntResultCallback){
		if (!AppUtil.hasDataConnection(con)) {
			apiIntResultCallback.onFailResult(13);
			return;
		}
		PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(con, dataStorage.getPID(), dataStorage.getUID(), dataStorage.getPwd()
				, dataStorage.getDevicePin()
				, new UserProfileCallback() {
					@Override
					public void onFailResult(int code, String message) {
						if (!Constants.release) {
							Log.d("On-the-go", "auto retrieve profile fail");
						}
						apiIntResultCallback.onFailResult(5);
					}

					@Override
					public void onSuccessResult(int code, String message,
												UserProfile myUserProfile) {
						if (myUserProfile != null && "0".equals(myUserProfile.getResultCode())) {// Get result successfully

							if (!Constants.release) {
								Log.d("On-the-go", "auto retrieve profile success");
							}

							dataStorage.setStatus(myUserProfile.getStatus());
							dataStorage.setIddStatus(myUserProfile.getIddStatus());
							dataStorage.setIddWhiteList(myUserProfile.getIDDWhiteList());
							dataStorage.setIdapEnableCallForward(myUserProfile.getIdapStatus());
							String resultStatus = dataStorage.getStatus();
							String iddStatus = dataStorage.getIddStatus();

							if (resultStatus.equalsIgnoreCase("terminated")) {
								//return terminated
								apiIntResultCallback.onFailResult(3);
							} else if (resultStatus.equalsIgnoreCase("tos")) {
								//return service cancelled
								apiIntResultCallback.onFailResult(2);
							} else if (resultStatus.equalsIgnoreCase("suspended") ||
									resultStatus.equalsIgnoreCase("suspended-tos")) {
								//return service suspended
								apiIntResultCallback.onFailResult(1);
							} else if (iddStatus.equalsIgnoreCase("suspend")) {
								//return iddSuspend
								apiIntResultCallback.onFailResult(8);
							} else if (iddStatus.equalsIgnoreCase("tidd")) {
								//return iddTerminated
								apiIntResultCallback.onFailResult(9);
							} else if (iddStatus.equalsIgnoreCase("suspend-tidd")) {
								//return iddSuspendTerminated
								apiIntResultCallback.onFailResult(10);
							} else if (iddStatus.equalsIgnoreCase("inactive-tidd")) {
								// return iddInactiveTerminated
								apiIntResultCallback.onFailResult(11);
							} else if (iddStatus.equalsIgnoreCase("inactive")) {
								// return iddInactive
								apiIntResultCallback.onFailResult(12);
							} else {
								apiIntResultCallback.onSucessResult(200, 0);
							}
						} else {// Get Errors

							if (myUserProfile != null && myUserProfile.getResultCode()!=null &&  myUserProfile.getResultCode().equals("1008") &&  myUserProfile.getMessage().contains("Matched DN")) {
								if (!Constants.release) {
									Log.d("On-the-go", "auto retrieve profile fail - 1008 - Password incorrect");
								}
								apiIntResultCallback.onFailResult(7);
							}else if (myUserProfile != null && myUserProfile.getResultCode()!=null &&  myUserProfile.getResultCode().equals("1016") &&  myUserProfile.getMessage().contains("devicePIN")) {
								if (!Constants.release) {
									Log.d("On-the-go", "auto retrieve profile fail - 1016 - Device Pin Invalid");
								}
								apiIntResultCallback.onFailResult(6);
							}else{
								if (!Constants.release) {
									Log.d("On-the-go", "auto retrieve profile fail");
								}
								apiIntResultCallback.onFailResult(5);
							}

						}
					}
				});
	}

	public static void turnAutoStartOn(Context context, boolean on) {
		if (!Constants.release) {
			Log.d("On-the-go", "(autoConnectTimer) turnAutoStartOn, on: " + on);
		}
		// Both keys get the same value. apply updates the in-memory preferences at once and writes
		// to disk in the background. The application context avoids holding onto a short-lived
		// context.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
		editor.putBoolean("on", on);
		editor.putBoolean("PREF_AUTOSTART", on);
		editor.apply();
	}

	public void showLastVoipCall() {

		CallHistoryUtil rs = new CallHistoryUtil(this);
		rs.open();
		String lastCall = "";

		List lastCallList = rs.getHistoryByDirection(1004, 1);
		if (!Constants.release) {
			Log.d("On-the-go", "showLastVoipCall lastCallList==null: "
					+ (lastCallList == null));
		}
		if (lastCallList != null && lastCallList.size() > 0) {
			if (!Constants.release) {
				Log.d("On-the-go",
						"showLastVoipCall lastCallList != null && lastCallList.size() > 0");
			}
			// Only the first entry is used. A null or empty list, or a null entry, leaves the
			// field empty.
			CallHistory callHistory = (CallHistory) lastCallList.get(0);
			if (callHistory != null) {
				lastCall = callHistory.getReceiverID();
			} else {
				lastCall = "";
			}
		}

		rs.close();
		if (!Constants.release) {
			Log.d("On-the-go", "showLastVoipCall lastCall: " + lastCall);
		}

		numberPadEdittext.setText(lastCall);
		afterTextChanged(numberPadEdittext.getText());
		// The cursor is moved to the end so further typing appends to the restored number.
		numberPadEdittext.setSelection(numberPadEdittext.getText().length());
		numberPadEdittext.setCursorVisible(true);

	}

	public void dismissCheckStatusDialog() {
		// Dismissal happens only while the activity is showing. The reference is nulled so the
		// next check builds a fresh dialog.
		if (isActivityShowing && 
				mProgressDialog != null && mProgressDialog.isShowing()) {	
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void startShowPreCallIndicator() {
		keepLoopingIndicator = true;
	}

	private void stopShowPreCallIndicator() {		
		keepLoopingIndicator = false;		
	}

	public void changeToBWAnywhere(Context con){
		DataManipulate dataStorage = new DataManipulate(con);

		if (!Constants.release) {
			Log.d("On-the-go", "ChangeToBWAnywhere - BroadworkAnywhere Status: " + dataStorage.getBroadworkAnywhere());
		}
		// The update task starts only when the stored value is "FALSE", in any case. Any other
		// value, including "TRUE", leaves the setting alone.
		if (dataStorage.getBroadworkAnywhere().equalsIgnoreCase("FALSE")) {
			if (!Constants.release) {
				Log.d("On-the-go", "ChangeToBWAnywhere - Start Change To Broadwork Anywhere");
			}
			new ChangeToBWAnywhereAsyncTask().execute();
		}
	}

	private void showChangeToBWAnywhereDialog() {
		// A new dialog is created only when none is on screen, so repeated calls do not stack
		// dialogs.
		if (mChangeToBWAnywhere == null || (mChangeToBWAnywhere != null && !mChangeToBWAnywhere.isShowing()) ) {
			mChangeToBWAnywhere = new ProgressDialog(DialPadActivity.this, R.style.SmartlineProgressDialogStyle);
			mChangeToBWAnywhere.setProgressStyle(3);
			mChangeToBWAnywhere.setTitle(getString(R.string.call_mgnt_fixed_line_load_title));
			mChangeToBWAnywhere.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
			// The dialog cannot be cancelled by the user. dismissChangeToBWAnywhereDialog must
			// close it.
			mChangeToBWAnywhere.setCancelable(false);
			mChangeToBWAnywhere.show();
		}
	}
	
	private void dismissChangeToBWAnywhereDialog() {
		if (mChangeToBWAnywhere != null && mChangeToBWAnywhere.isShowing()) {
			mChangeToBWAnywhere.dismiss();
			mChangeToBWAnywhere= null;
		}
	}

	public void checkNetworkQualityPauseTime() {

		// Calling again restarts the 5-second window. The previous thread is interrupted and
		// replaced rather than left to clear the flag on its own schedule.
		if (checkNetQuaPauseTimeThread != null) {
			checkNetQuaPauseTimeThread.interrupt();
			checkNetQuaPauseTimeThread = null;
		}

		// Clears the indicator update flag once 5 seconds have passed
		checkNetQuaPauseTimeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 5 * 1000L * 1000 * 1000 = 5,000,000,000 ns, i.e. 5 seconds. The long literal
				// keeps the product from overflowing int. nanoTime is monotonic, so wall-clock
				// changes do not shorten or stretch the wait.
				final long checkTime = 5 * 1000L * 1000 * 1000;
				long currentTime = System.nanoTime();
				while (checkNetQuaPauseTimeThread != null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// The check runs after each 1-second sleep, so the flag clears between 5 and
					// about 6 seconds after start.
					if (System.nanoTime() - currentTime >= checkTime) {
						checkNetQuaPauseTimeThread.interrupt();
						checkNetQuaPauseTimeThread = null;
						isUpdateIndiThreadWorking = false;
					}
				}
			}
		});
		checkNetQuaPauseTimeThread.start();
	}

	/**
	 * Returns "0" on success and "1016" or "1008" for PIN or password errors. It returns null for
	 * every other result, so callers can tell these cases apart from a generic failure.
	 */
	public static String callAPISetBWAnywhere(String bwAnywhere, DataManipulate dataStorage) {
		String profileID = dataStorage.getPID();
		String userID = dataStorage.getUID();
		String pw = dataStorage.getPwd();
		String devicePIN = dataStorage.getDevicePin();
		// Anything other than exactly "TRUE" is sent as "FALSE". For example, "true" is sent as
		// "FALSE".
		if (!bwAnywhere.equals("TRUE")) {
			bwAnywhere = "FALSE";
		}

		// The password and device PIN are masked in the log. Only identifiers and the flag are
		// written.
		if(!Constants.release){ Log.d("On-the-go", "setBWAnywhereResult - profileID:"+profileID+" userID:"+userID+" pw:***"+" bwAnywhere:"+bwAnywhere+" devicePIN:***"); }
		CommonXmlResult result = PlatformAPI.setBWAnywhere(profileID, userID, pw, bwAnywhere, devicePIN);
		String resultCode = result.getResultCode();
		String message = result.getMessage();

		if(!Constants.release){ Log.d("On-the-go", "setBWAnywhereResult Result Code: "+ resultCode); }
		if(!Constants.release){ Log.d("On-the-go", "setBWAnywhereResult Result Message: "+ message); }

		if (resultCode!=null && resultCode.equals("0")) {
			if(!Constants.release){ Log.d("On-the-go", "setBWAnywhereResult return true with "+resultCode+" Message: "+message); }
			return resultCode;
		}
		if(!Constants.release){ Log.i("On-the-go", "setBWAnywhereResult return false: "+resultCode+" "+message); }
		if (resultCode != null && resultCode.equals("1016") && message.contains("devicePIN")) {
			// for wrong device pin
			return resultCode;
		} else if (resultCode != null && resultCode.equals("1008") && message.contains("Matched DN")) {
			// for incorrect password
			return resultCode;
		}
		return null;
	}

	/**
	 * Both the activity's and the application's resources get the new locale. Strings loaded
	 * through either context then use the same language.
	 */
	private void setApplicationLanguage(String language) {
		Resources resources = getResources();
	    Configuration configuration = resources.getConfiguration();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		configuration.setLocale(new Locale(language));
		resources.updateConfiguration(configuration, displayMetrics);
		
        Context contextWithAppID = getApplicationContext();
        Resources resourcesWithAppID = contextWithAppID.getResources();
        Configuration configWithAppID = resourcesWithAppID.getConfiguration();
        configWithAppID.setLocale(new Locale(language));
        resourcesWithAppID.updateConfiguration(configWithAppID, resourcesWithAppID.getDisplayMetrics());
	}

	// Turns auto start on and logs in to SIP again
	public void reconnectSIP(){
		DialPadActivity.turnAutoStartOn(
				DialPadActivity.this,
				true
		);
		// The handler is bound to the main looper, so anything posted to it runs on the UI thread.
		MobileSipService.getInstance().httpsLogin(DialPadActivity.this, new Handler(Looper.getMainLooper()));
	}

    public boolean isHasPermissions(String... permissions) {
        // Below API 23 permissions are granted at install time, so every check succeeds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String permission : permissions) {
            if (!isHasPermission(permission))
                return false;
        }
        return true;
    }

    private boolean isHasPermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return ActivityCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissions(Object obj, int requestCode, String... permissions) {
        ArrayList<String> permissionList = new ArrayList<String>();
        // Only permissions not yet granted are requested. If all are already granted, no request
        // is made and no callback follows.
        for (String permission : permissions)
            if ( !isHasPermissions( permission ) ) {
                permissionList.add( permission );
            }
        if (permissionList.size() > 0) {
            if (obj instanceof Activity) {
                Activity activity = (Activity) obj;
                // When this activity is hosted inside a TabActivity, the request goes through the
                // parent, so the result arrives in the parent's onRequestPermissionsResult rather
                // than here.
                ActivityCompat.requestPermissions(activity.getParent() == null ||
                        !(activity.getParent() instanceof TabActivity) ?
                        activity : activity.getParent(), permissionList.toArray(new String[0]), requestCode);
            } else if (obj instanceof Fragment) {
                Fragment f = (Fragment) obj;
                // A nested fragment asks through its parent fragment, so the parent receives the
                // permission callback.
                Fragment fragment = f.getParentFragment() != null ? f.getParentFragment() : f;
                fragment.requestPermissions(permissionList.toArray(new String[0]), requestCode);
            } else {
                // Thrown only when something still needs requesting; a wrong object type with
                // every permission granted passes silently.
                throw new RuntimeException("the object must be Activity or Fragment");
            }
        }
    }


    /**
     * Runs once SIP registration succeeds. It clears isTurnOnContinue, records incoming calls as
     * "YES", turns auto start on and starts the pre-call indicator.
     */
    public void metaSwitchTurnIncomingBtnOnAfterLoginTask() {

        isTurnOnContinue = false;
        if (!Constants.release) Log.d("On-the-go", "Second Async Task Success");
        // The notification is posted only when loginStatus is 0.
        if (MobileSipService.loginStatus == 0) {
            LinphoneService.makeNotification(this, 1, 0, null);
        }
        try {
            // Any failure while showing the dialog is swallowed so the remaining steps still run.
            showIncomingCallSuccessAlertDialog();
        } catch (Exception e) {
        }

        displayInternetCallKeypad();
        dataStorage.setIncomingInternetCallStatus("YES");
        DialPadActivity.turnAutoStartOn(this, true);


        startShowPreCallIndicator();

        // The reference is nulled so the next turnIncomingConnectionOnTask builds a fresh dialog.
        if (isActivityShowing) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }


    }

    /**
     * The progress dialog is closed first so the success alert is not left behind it.
     */
    public void showIncomingCallSuccessAlertDialog() {
        if (isActivityShowing) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
        // The SIP number is formatted into the success message.
        builder.setMessage(String.format(getString(R.string.ifmc_dialpad_incoming_call_success), dataStorage.getSipNumber()));
        builder.setPositiveButton("OK", null);
        builder.setCancelable(false);
        builder.show();

    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves every key event to the view's default handling.
        return false;
    }




    /**
     * Refetches the user profile behind the call-through dialog. The outcome is only logged.
     */
    class updateHostTabAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // show processing dialog
            showCallThroughDialog();
        }

        @Override
        protected String doInBackground(String... params) {

            String hostTab = params[0];

            UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(DialPadActivity.this, dataStorage.getPID(), dataStorage.getUID(), dataStorage.getPwd(), dataStorage.getDevicePin());

            if (userProfile != null && "0".equals(userProfile.getResultCode())) {
                return "SET_PROFILE_SUCCESS";
            } else {
                return "SET_PROFILE_FAIL";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // dismiss processing dialog
            dismissCallThroughDialog();

            if (result.equals("SET_PROFILE_FAIL")) {
                if (!Constants.release) Log.d("On-the-go", "updateHostTabAsyncTask - SET_PROFILE_FAIL");
            } else if (result.equals("SET_PROFILE_SUCCESS")) {
                if (!Constants.release) Log.d("On-the-go", "updateHostTabAsyncTask - SET_PROFILE_SUCCESS");
            }
        }
    }

    /**
     * Sends the business category to the platform and stores it locally only if that call
     * succeeds.
     */
    class updateBizCategoryAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // show processing dialog
            showCallThroughDialog();
        }

        @Override
        protected String doInBackground(String... params) {

            String bizCategory = params[0];

            if (OneCommSimultaneousActivity.callAPISetCSBizCategory(bizCategory, dataStorage)) {
                dataStorage.setBizCategory(bizCategory);
                return "SET_BIZ_CAT_SUCCESS";
            } else {
                return "SET_BIZ_CAT_FAIL";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // dismiss processing dialog
            dismissCallThroughDialog();

            if (result.equals("SET_BIZ_CAT_FAIL")) {
                if (!Constants.release) Log.d("On-the-go", "updateBizCategoryAsyncTask - SET_BIZ_CAT_FAIL");
            } else if (result.equals("SET_BIZ_CAT_SUCCESS")) {
                if (!Constants.release) Log.d("On-the-go", "updateBizCategoryAsyncTask - SET_BIZ_CAT_SUCCESS");
            }
        }
    }

    /**
     * Runs before SIP registration. It refreshes the profile and SIP credentials, then either
     * starts login or shows the matching account alert.
     */
    public class turnIncomingConnectionOnTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!Constants.release) Log.d("On-the-go", "isActivityShowing && (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing())): " + (isActivityShowing && (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing()))));
            if (!Constants.release) Log.d("On-the-go", "isActivityShowing: " + isActivityShowing);
            if (!Constants.release) Log.d("On-the-go", "mProgressDialog != null : " + (mProgressDialog != null));
            if (mProgressDialog != null)
                Log.d("On-the-go", "mProgressDialog.isShowing() : " + (mProgressDialog.isShowing()));


            if (isActivityShowing) {
                // A new dialog is created only when none is showing, so repeated runs don't stack
                // spinners. Nothing is shown while the activity is hidden.
                if (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing())) {
                    mProgressDialog = new ProgressDialog(DialPadActivity.this, R.style.SmartlineProgressDialogStyle);
                    mProgressDialog.setProgressStyle(3);
                    mProgressDialog.setMessage(getString(R.string.dialpad_keypad_loading));
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                }
            }


            // Set before the background work starts. onPostExecute clears it on failure paths and
            // keeps it set when SIP login proceeds.
            isTurnOnContinue = true;

            if (!Constants.release) Log.d("On-the-go", "First Async Task Start");

        }

        // Result codes: 0 ok, 1 suspended, 3 terminated, 5 profile failure, 6 device PIN error,
        // 7 matched DN error, 2001 server unreachable, 2062 VoIP over mobile data not allowed
        @Override
        protected Integer doInBackground(Void... params) {


            // This local copy shadows the dataStorage field for the rest of doInBackground.
            DataManipulate dataStorage = new DataManipulate(getApplicationContext());

            UserProfile userProfile = null;
            try {
                userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(DialPadActivity.this, dataStorage.getPID(), dataStorage.getUID(), dataStorage.getPwd(), dataStorage.getDevicePin());
            } catch (Exception e) {
            }
            // A failed server connection returns 2001 before any other outcome is considered.
            if(userProfile != null && userProfile.isConnectServerFailedFlag()){
                return 2001;
            }


            // This check runs after the profile fetch but before the platform branch, so 2062 wins
            // over every profile result except 2001. It reads the field-level dataStorage, not the
            // local one created above.
            if (AppUtil.getDataConnectionStatus(DialPadActivity.this) == 2 && DialPadActivity.this.dataStorage.getAllow3GVoip().equals("FALSE")) {
                return 2062;
            }

            if (dataStorage.getPlatform().equals("metaswitch")) {
                // If the fetch threw or returned null, this branch skips all checks and reports 0,
                // so SIP login still starts.
                if (userProfile != null) {
                    if ("0".equals(userProfile.getResultCode())) {

                        if (!Constants.release) Log.d("On-the-go", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.getResultCode() + " - " + userProfile.getMessage());


                        if (!Constants.release) Log.d("On-the-go", "auto retrieve profile success");


                        SharedPreferences sharedPreferences = getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("status", userProfile.getStatus());
                        editor.putString("iddstatus", userProfile.getIddStatus());
                        editor.putString("sipNumber", userProfile.getMsUserName());
                        // On metaswitch the SIP number and the auth user are both the profile's
                        // MsUserName.
                        editor.putString("sipAuthUser", userProfile.getMsUserName());
                        editor.putString("sbcDomain", userProfile.getSbcDomain());
                        editor.putString("sipPwd", userProfile.getSipPwd());
                        // commit() writes synchronously; the status read back below comes from the
                        // values just stored.
                        editor.commit();
                        //Add account status

                        String accStatus = sharedPreferences.getString("status", "active");
                        String iddStatus = sharedPreferences.getString("iddstatus","active");

                        // Status matching ignores case. Terminated maps to 3; suspended,
                        // suspended-tos and tos map to 1; any other status leads to 0.
                        if (accStatus.equalsIgnoreCase("terminated")) {
                            return 3;
                        } else if (accStatus.equalsIgnoreCase("suspended") || accStatus.equalsIgnoreCase("suspended-tos") || accStatus.equalsIgnoreCase("tos")) {
                            return 1;
                        }


                    } else if ("1008".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("Matched DN")) {
                        return 7;
                    } else if ("1016".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("devicePIN")) {
                        return 6;
                    } else {
                        if (!Constants.release) Log.d("On-the-go", "auto retrieve profile fail");
                        return 5;
                    }
                }

                return 0;
            } // get SIP Auth ID, Password and SBC from HKTMS
            else {

                ModifySipCredentials modifySipCredentials = null;

                DataManipulate dataMa = new DataManipulate(DialPadActivity.this);

                // Credentials are renewed only when the softphone flag is "TRUE".
                if (dataMa.getSoftphone().equals("TRUE")) {
                    modifySipCredentials = PlatformAPI.renewSipPassword(DialPadActivity.this, dataStorage.getPID(), dataStorage.getUID(), dataStorage.getPwd(), dataStorage.getDevicePin());
                }


                if (!Constants.release) Log.d("On-the-go", "ModifySipCredentials result code = " + modifySipCredentials.getResultCode());
                if (!Constants.release) Log.d("On-the-go", "renewSipPwd - getSipAuthUsr " + modifySipCredentials.getSipAuthUsr());
                if (!Constants.release) Log.d("On-the-go", "renewSipPwd - getSipPhoneNum " + modifySipCredentials.getSipPhoneNum());

                if (!Constants.release) Log.d("On-the-go", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.getResultCode() + " - " + userProfile.getMessage());
                if (userProfile != null) {
                    // Success needs both result codes to be "0" and a non-empty renewed password.
                    // Otherwise the profile result code alone decides between 7, 6 and 5.
                    if ("0".equals(userProfile.getResultCode()) && modifySipCredentials != null && "0".equals(modifySipCredentials.getResultCode()) && modifySipCredentials.getSipPwd() != null && !modifySipCredentials.getSipPwd().equals("")) {

                        if (!Constants.release) Log.d("On-the-go", "auto retrieve profile success");
                        SharedPreferences sharedPreferences = getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("status", userProfile.getStatus());
                        editor.putString("iddstatus", userProfile.getIddStatus());
                        editor.putString("sipNumber", modifySipCredentials.getSipPhoneNum());
                        editor.putString("sipAuthUser", modifySipCredentials.getSipAuthUsr());
                        editor.putString("sbcDomain", modifySipCredentials.getSbcDomain());
                        editor.putString("sipPwd", modifySipCredentials.getSipPwd());
                        // apply() updates the in-memory map at once, so the read below already
                        // sees the new status.
                        editor.apply();
                        //Add account status

                        String accStatus = sharedPreferences.getString("status", "active");
                        String iddStatus = sharedPreferences.getString("iddstatus","active");

                        if (accStatus.equalsIgnoreCase("terminated")) {
                            return 3;
                        } else if (accStatus.equalsIgnoreCase("suspended") || accStatus.equalsIgnoreCase("suspended-tos") || accStatus.equalsIgnoreCase("tos")) {
                            return 1;
                        }

                    } else if ("1008".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("Matched DN")) {
                        return 7;
                    } else if ("1016".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("devicePIN")) {
                        return 6;
                    } else {
                        if (!Constants.release) Log.d("On-the-go", "auto retrieve profile fail");
                        return 5;
                    }
                }

                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer userProfile) {


            if (!Constants.release) Log.d("On-the-go", "userProfile.getResultCode2 = " + userProfile);

            // Result 0 starts SIP login through MobileSipService with a main-looper handler;
            // success is handled later by metaSwitchTurnIncomingBtnOnAfterLoginTask.
            if (userProfile != null && userProfile.equals(0)) {
                if (!Constants.release) Log.d("On-the-go", "First Async Task Success, Start Sip Reg");
                isTurnOnContinue = true;
                DialPadActivity.turnAutoStartOn(DialPadActivity.this, true);
                MobileSipService.getInstance().httpsLogin(DialPadActivity.this, new Handler(Looper.getMainLooper()));

            } else if (userProfile != null && userProfile.equals(7)) {

                // The result code doubles as the dialog id.
                showDialog(ACCOUNT_INVALID_PASSWORD);

            } else if (userProfile != null && userProfile.equals(6)) {

                showDialog(ACCOUNT_INVALID_DEVICE_PIN);

            } else {

                final AlertDialog.Builder builder = new AlertDialog.Builder(DialPadActivity.this, R.style.SmartlineAlertDialogStyle);

                // Code 5, and a null result, skip the alert and go straight to reconnectSIP.
                if (userProfile != null && !userProfile.equals(5)) {
                    if (userProfile.equals(3)) {
                        builder.setMessage(R.string.account_terminated);
                    } else if (userProfile.equals(2)) {
                        builder.setMessage(R.string.account_tos);
                    } else if (userProfile.equals(4)) {
                        builder.setMessage(R.string.account_iddstatus_not_active);
                    } else if (userProfile.equals(1)) {
                        builder.setMessage(R.string.account_suspended);
                    } else if(userProfile.intValue() == 2001) {
                        builder.setMessage(R.string.common_fail_connect_to_server_msg);
                    } else if (userProfile != null && userProfile.equals(2062)) {
                        if (!Constants.release) Log.d("On-the-go", "getAllow3GVoip is false, so cannot make call with 3g connection");
                        DialPadActivity.turnAutoStartOn(DialPadActivity.this, true);

                        if (MobileSipService.getInstance().isConnected()) {
                            MobileSipService.getInstance().close(DialPadActivity.this);
                        }

                        builder.setMessage(R.string.not_allow_3g_voip);
                    }

                    // Every alert code except 4 aborts the turn-on: clears the flag, closes the
                    // spinner, turns auto start off and shows "connecting" in red.
                    if (!userProfile.equals(4)) {
                        isTurnOnContinue = false;

                        if (isActivityShowing) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                        }


                        DialPadActivity.turnAutoStartOn(DialPadActivity.this, false);

                        stopShowPreCallIndicator();
                        setIncomingCallStatusText1(getString(R.string.keypad_headerbar_status_text_connecting), Color.RED);
                    }


                    // For code 4, pressing OK continues with SIP login, the same steps as result
                    // 0.
                    if (userProfile.equals(4)) {
                        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (!Constants.release) Log.d("On-the-go", "First Async Task Success, Start Sip Reg");
                                isTurnOnContinue = true;
                                DialPadActivity.turnAutoStartOn(DialPadActivity.this, true);
                                MobileSipService.getInstance().httpsLogin(DialPadActivity.this, new Handler(Looper.getMainLooper()));
                            }
                        });
                    } else if (userProfile.equals(3)) {
                        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // After termination the user is marked logged out and the
                                // background services are stopped. The login screen then opens
                                // with the stored login ID, and this activity finishes.
                                dataStorage.setIsLogin("NO");

                                if (!Constants.release) Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
                                if (isNetWorkCheckingServiceRunning()) {
                                    stopService(new Intent(DialPadActivity.this, NetWorkCheckingService.class));
                                }

                                if (isCommSaveServiceRunning()) {
                                    stopService(new Intent(DialPadActivity.this, SmartLineService.class));
                                }

                                final Intent loginIntent = new Intent(DialPadActivity.this, LoginActivity.class);
                                loginIntent.putExtra("LOGIN_ID", dataStorage.getLoginID());
                                startActivity(loginIntent);
                                setResult(Activity.RESULT_OK, loginIntent);
                                finish();
                            }
                        });
                    } else {
                        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                returnToLiteMenu();
                            }
                        });
                    }
                    builder.setCancelable(false);
                    builder.show();

                } else {
                    if (userProfile.intValue() == 2001) {
                        builder.setMessage(R.string.common_fail_connect_to_server_msg);
                    }
                    reconnectSIP();
                    isTurnOnContinue = false;

                    DialPadActivity.turnAutoStartOn(DialPadActivity.this, false);

                    stopShowPreCallIndicator();
                    setIncomingCallStatusText1(getString(R.string.keypad_headerbar_status_text_connecting), Color.RED);
                }
            }

            // Called last so every branch above has run first.
            super.onPostExecute(userProfile);
        }


    }

    public void setIncomingCallStatusText1(String text, int color){}


    private void returnToLiteMenu() {
    }

	/**
	 * Its background step does nothing. The work happens on the main thread: before it, the flag
	 * is set, the progress dialog may be shown and auto-start is turned on. After it, the HTTPS
	 * login is started with a handler bound to the main looper.
	 */
	private class onDemandInternetCallTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			isOndemandInternetCall = true;

			// The progress dialog is only created while the activity is showing. A dialog that is
			// already visible is reused rather than stacked.
			if (isActivityShowing) {
				if (mProgressDialog == null
						|| (mProgressDialog != null && !mProgressDialog
								.isShowing())) {
					mProgressDialog = new ProgressDialog(
							DialPadActivity.this,
							R.style.SmartlineProgressDialogStyle);
					mProgressDialog
							.setProgressStyle(3);
					mProgressDialog
							.setMessage(getString(R.string.dialpad_keypad_loading));
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
				}
			}

			DialPadActivity.turnAutoStartOn(
					DialPadActivity.this, true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			MobileSipService.getInstance().httpsLogin(
					DialPadActivity.this, new Handler(Looper.getMainLooper()));
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

	}

	// Sets the business category and then turns on incoming internet calls.
	class turnIncomingBtnOnAfterLoginTask extends
			AsyncTask<String, Void, String> {
		boolean isActivePhoneOn = false;
		boolean isIncomingCallOn = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Constants.release) {
				Log.d("On-the-go", "Second Async Task Start");
			}
			// Only the exact text "YES", in any letter case, counts as on. Any other value counts
			// as off.
			isActivePhoneOn = (dataStorage.getActivePhoneStatus()
					.equalsIgnoreCase("YES")) ? true : false;
			isIncomingCallOn = (dataStorage.getIncomingInternetCallStatus()
					.equalsIgnoreCase("YES")) ? true : false;
		}

		@Override
		protected String doInBackground(String... params) {
			if (OneCommSimultaneousActivity.callAPISetCSBizCategory(
					"3", dataStorage)) {
				return "0";
			} else {
				return "SET_BIZ_CAT_FAIL";
			}
		}

		/**
		 * All return value are string
		 */
		@Override
		protected void onPostExecute(String ActiveOrDeactiveResult) {

			if (!Constants.release) {
				Log.d("On-the-go", "Incoming Button ActiveOrDeactiveResult = "
						+ ActiveOrDeactiveResult);
			}

			// Only "0", "0005" and "0006" take the success path. Anything else takes the failure
			// path, including SET_BIZ_CAT_FAIL from the background step.
			if ("0".equals(ActiveOrDeactiveResult) == false
					&& "0005".equals(ActiveOrDeactiveResult) == false
					&& "0006".equals(ActiveOrDeactiveResult) == false) {
				if (!Constants.release) {
					Log.d("On-the-go", "Second Async Task FAIL");
				}
				DialPadActivity.turnAutoStartOn(
						DialPadActivity.this, false);
				stopShowPreCallIndicator();
				setIncomingCallStatusText1(
						getString(R.string.keypad_headerbar_status_text_connecting),
						Color.RED);

				// The dialog is dismissed only while the activity is showing. Otherwise the
				// reference is kept.
				if (isActivityShowing && mProgressDialog != null
						&& mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

				// CONNECT_SERVER_FAIL and SET_BIZ_CAT_FAIL each get their own message. Every other
				// failure code shares the generic incoming-call message.
				String errorMSG = (ActiveOrDeactiveResult
						.equals("CONNECT_SERVER_FAIL")) ? getString(R.string.common_fail_connect_to_server_msg)
						: (ActiveOrDeactiveResult.equals("SET_BIZ_CAT_FAIL")) ? getString(R.string.cssl_set_bizcat_fail)
								: getString(R.string.ifmc_dialpad_incoming_call_fail);
				if (!Constants.release
						&& !ActiveOrDeactiveResult.equals("CONNECT_SERVER_FAIL")
						&& !ActiveOrDeactiveResult.equals("SET_BIZ_CAT_FAIL")) {
					Log.d("On-the-go", "failsipreg2");
				}

				// If reconnecting throws, the user is sent back to the lite menu and failToShow is
				// set to 1. The SIP service is closed afterwards on both paths.
				try {
					reconnectSIP();
				} catch (Exception e) {
					returnToLiteMenu();
					failToShow = 1;
				}

				MobileSipService.getInstance().close(
						DialPadActivity.this);
			} else {
				isTurnOnContinue = false;
				if (!Constants.release) {
					Log.d("On-the-go", "Second Async Task Success");
				}
				// The notification is posted only when the SIP login status is 0.
				if (MobileSipService.loginStatus == 0) {
					LinphoneService
							.makeNotification(
									DialPadActivity.this,
									1,
									0, null);
				}

				// A failure to show the success dialog is swallowed, so the keypad, stored status,
				// auto-start and indicator are still updated.
				try {
					showIncomingCallSuccessAlertDialog();
				} catch (Exception e) {
				}
				displayInternetCallKeypad();
				dataStorage.setIncomingInternetCallStatus("YES");
				DialPadActivity.turnAutoStartOn(
						DialPadActivity.this, true);
				startShowPreCallIndicator();

				if (isActivityShowing && mProgressDialog != null
						&& mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
			super.onPostExecute(ActiveOrDeactiveResult);
		}
	}

	// Result: 0 active, 1 suspended, 3 terminated, 5 unknown failure,
	// 6 invalid device PIN, 7 wrong password.
	private class checkStatusTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Unlike the other tasks, this one shows the progress dialog without checking whether
			// the activity is showing.
			if (mProgressDialog == null || !mProgressDialog.isShowing()) {
				mProgressDialog = new ProgressDialog(
						DialPadActivity.this,
						R.style.SmartlineProgressDialogStyle);
				mProgressDialog.setProgressStyle(3);
				mProgressDialog
						.setMessage(getString(R.string.dialpad_keypad_loading));
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Credentials come from a fresh DataManipulate. After a successful retrieval, the
			// account status is read from dataStorage.
			DataManipulate dataManipulate = new DataManipulate(
					getApplicationContext());

			UserProfile userProfile = PlatformAPI
					.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
							DialPadActivity.this,
							dataManipulate.getPID(), dataManipulate.getUID(),
							dataManipulate.getPwd(),
							dataManipulate.getDevicePin());

			if (!Constants.release) {
				Log.d("On-the-go",
						"Auto Retrieve Profile Result = "
								+ (userProfile != null ? userProfile.getResultCode() : null));
			}

			int returnResult = 0;

			// Any result code other than "0" is a failure. Code 1008 with "Matched" in the message
			// maps to 7, code 1016 with "devicePIN" maps to 6, and anything else maps to 5.
			if (userProfile == null
					|| "0".equals(userProfile.getResultCode()) == false) {
				if (userProfile != null && userProfile.getResultCode() != null
						&& userProfile.getResultCode().equals("1008")
						&& userProfile.getMessage().contains("Matched")) {
					if (!Constants.release) {
						Log.d("On-the-go",
								"auto retrieve profile fail - 1008 - Password incorrect");
					}
					returnResult = 7;
				} else if (userProfile != null && userProfile.getResultCode() != null
						&& userProfile.getResultCode().equals("1016")
						&& userProfile.getMessage().contains("devicePIN")) {
					if (!Constants.release) {
						Log.d("On-the-go",
								"auto retrieve profile fail - 1016 - Device Pin Invalid");
					}
					returnResult = 6;
				} else {
					if (!Constants.release) {
						Log.d("On-the-go", "auto retrieve profile fail");
					}
					returnResult = 5;
				}
			} else {
				if (!Constants.release) {
					Log.d("On-the-go", "auto retrieve profile success");
				}

				String stringUserStatus = dataStorage.getStatus();
				String stringInfoIddStatus = dataStorage.getIddStatus();

				// Status matching ignores letter case. "terminated" maps to 3; "suspended",
				// "suspended-tos" and "tos" map to 1; any other status maps to 0.
				if (stringUserStatus.equalsIgnoreCase("terminated")) {
					returnResult = 3;
				} else if (stringUserStatus.equalsIgnoreCase("suspended")
						|| stringUserStatus.equalsIgnoreCase("suspended-tos")
						|| stringUserStatus.equalsIgnoreCase("tos")) {
					returnResult = 1;
				} else {
					returnResult = 0;
				}
			}

			return returnResult;
		}

		protected void onPostExecute(Integer userProfile) {
			if (!Constants.release) {
				Log.d("On-the-go", "userProfile.getResultCode3 = "
						+ userProfile);
			}
			// Results 7 and 6 each open the dialog with the same number as the result. Result 0
			// starts the call-through with the number currently in the pad.
			if (userProfile != null && userProfile == 7) {
				showDialog(ACCOUNT_INVALID_PASSWORD);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			} else if (userProfile != null && userProfile == 6) {
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			} else if (userProfile != null && userProfile.equals(0)) {
				if (!Constants.release) {
					Log.d("On-the-go",
							"First Async Task Success - Start Call Thru Async Task");
				}
				String strNumberPad = numberPadEdittext.getText().toString();
				new CallThroughAsyncTask().execute(false, strNumberPad);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DialPadActivity.this,
						R.style.SmartlineAlertDialogStyle);
				// Result 5 and a null result both fall to the unknown-problem dialog with a help
				// button. Every other code gets a dialog that cannot be cancelled.
				if (userProfile != null && !userProfile.equals(5)) {
					if (userProfile.equals(3)) {
						builder.setMessage(R.string.account_terminated);
					} else if (userProfile.equals(2)) {
						builder.setMessage(R.string.account_tos);
					} else if (userProfile.equals(4)) {
						builder.setMessage(R.string.account_iddstatus_not_active);
					} else if (userProfile.equals(1)) {
						builder.setMessage(R.string.account_suspended);
					}

					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}

					if (userProfile.equals(4)) {
						builder.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (!Constants.release) {
											Log.d("On-the-go",
													"First Async Task Success - Start Call Thru Async Task");
										}
										String strNumberPad = numberPadEdittext
												.getText().toString();
										new CallThroughAsyncTask().execute(
												false, strNumberPad);
									}
								});
					} else if (userProfile.equals(3)) {
						builder.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Confirming a terminated account logs the user out. It
										// stops both services, opens the login screen with the
										// stored login ID, and finishes this activity.
										dataStorage.setIsLogin("NO");
										stopService(new Intent(
												DialPadActivity.this,
												NetWorkCheckingService.class));
										stopService(new Intent(
												DialPadActivity.this,
												SmartLineService.class));
										Intent intent = new Intent(
												DialPadActivity.this,
												LoginActivity.class);
										intent.putExtra("LOGIN_ID",
												dataStorage.getLoginID());
										startActivity(intent);
										setResult(RESULT_OK, intent);
										finish();
									}
								});
					} else {
						builder.setPositiveButton(R.string.common_ok, null);
					}
					builder.setCancelable(false);
					builder.show();
				} else {
					builder.setMessage(R.string.account_unknown_problem);
					builder.setPositiveButton(R.string.common_ok, null);
					builder.setNeutralButton(R.string.common_help,
							helpButtonListener);
					builder.show();
					// In this branch the alert is shown before the progress dialog is dismissed.
					// The other branches dismiss it first.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				}
			}

			super.onPostExecute(userProfile);
		}
	}


	/**
	 * Codes from doInBackground: 0 means dial, 1 suspended, 3 terminated, 5 any other profile
	 * failure, 6 result 1016 about devicePIN, 7 result 1008 about "Matched DN", 8 and 12 IDD
	 * status blocks, 2001 server connection failed, 2005 empty number, 2007 blocked number, 2016
	 * not a number.
	 */
	private class VOIPCheckStatusTask extends AsyncTask<Void, Void, Integer>{
		String otherOperatorPrefix = null;
		String calledPartyAddress =null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isActivityShowing){
				// A new progress dialog is made only when none is showing, so repeated requests do
				// not stack dialogs.
				if(mProgressDialog==null||(mProgressDialog!=null&&!mProgressDialog.isShowing())){
							mProgressDialog = new ProgressDialog(DialPadActivity.this,R.style.SmartlineProgressDialogStyle);
							mProgressDialog.setProgressStyle(3);
							mProgressDialog.setMessage(getString(R.string.dialpad_keypad_loading));
							mProgressDialog.setCancelable(false);
						mProgressDialog.show();
				}
			}
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// Takes the target number once at the start, so every check and the dialed number use
			// the same value.
			calledPartyAddress = tempTargetNumForCheckStatus;
			DataManipulate manipulate = new DataManipulate(getApplicationContext());
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(DialPadActivity.this, manipulate.getPID(), manipulate.getUID(), manipulate.getPwd(), manipulate.getDevicePin());	

			if(!Constants.release){
				Log.d("On-the-go", "Auto Retrieve Profile Result = " + (userProfile != null ? userProfile.getResultCode() : null));
			}
			if(userProfile != null && userProfile.isConnectServerFailedFlag()){
				return 2001;
			}else{
				if (userProfile !=null && "0".equals(userProfile.getResultCode())){
					if(!Constants.release){
						Log.d("On-the-go", "auto retrieve profile success");
					}
					String tempStatus = dataStorage.getStatus();
					// Terminated is checked before the suspended statuses. Any other status goes
					// on to the number checks.
					if(tempStatus.equalsIgnoreCase("terminated")){
						return 3;
					}
					else if(tempStatus.equalsIgnoreCase("suspended") || tempStatus.equalsIgnoreCase("suspended-tos")|| tempStatus.equalsIgnoreCase("tos")){
						return 1;
					}
					else{
						// A null or whitespace-only number gives 2005, and onPostExecute then
						// shows the last call instead of dialing.
						if(calledPartyAddress == null || (calledPartyAddress != null && calledPartyAddress.trim().length()==0)){

							if(!Constants.release){
								Log.d("On-the-go", "Native Call - target number is empty");
							}
							return 2005;
						}else if(!CallNumberProcess.checkDestinationIsNumber(calledPartyAddress)){
							return 2016;
						}else{
							if(CallNumberProcess.isCallNumberBlocked(calledPartyAddress, DialPadActivity.this)){
								if(!Constants.release){
									Log.d("On-the-go", "Native Call - target number with Blocking number");
								}
								return 2007;
							}
							//Mapping between static and mobile number
							calledPartyAddress = CallNumberProcess.callNumberMapping(calledPartyAddress);

							if(!Constants.release){
								Log.d("On-the-go", "Native Call - White List Target: "+calledPartyAddress );
							}
							// The IDD status is checked only for mapped numbers starting "0060".
							// Any other IDD status lets the call go ahead.
							if(calledPartyAddress.startsWith("0060")){
								String iddStatus = dataStorage.getIddStatus();
								if(iddStatus.equalsIgnoreCase("tidd")||iddStatus.equalsIgnoreCase("suspend-tidd")||iddStatus.equalsIgnoreCase("inactive-tidd")){
									return 8;
								}else if(iddStatus.equalsIgnoreCase("inactive")){
									return 12;
								}
							}

							//For Private Call, prefix the target number
							if(dataStorage.getPrivateCall().equals("YES")){
								if(!Constants.release){
									Log.d("On-the-go", "Native Call - Current target is - "+calledPartyAddress);
								}
								calledPartyAddress = "133"+calledPartyAddress;
							}
							if(!Constants.release){
								Log.d("On-the-go", "Native Call - Final Calling Number is - "+calledPartyAddress);
							}
							return 0;
						}
					}
				}else if(userProfile != null && userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched DN")){
					return 7;
				}else if(userProfile != null && userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN")){
					return 6;
				}else{
					if(!Constants.release){
						Log.d("On-the-go", "auto retrieve profile fail");
					}
					return 5;
				}
			}
		}




		@Override
		protected void onPostExecute(Integer userProfile) {
			if(!Constants.release){
				Log.d("On-the-go", "userProfile.getResultCode1 = " + userProfile);
			}
			if(userProfile!=null && userProfile.equals(0)){
				if(!Constants.release){
					Log.d("On-the-go", "First Async Task Success");
				}
				// Only one flag is acted on, and voice is checked before video. Only the voice
				// path saves the last outgoing number.
				if(checkStatusBtnAOnCall){
					if(!Constants.release){
						Log.d("On-the-go", "VOIPCheckStatusTask calledPartyAddress = " + calledPartyAddress);
					}
					leaveToMakeCall = MobileSipService.getInstance().call(calledPartyAddress, DialPadActivity.this, false);
					dataStorage.setLastOutgoingNumber(calledPartyAddress);
					// Clears the number, the flag and the input field after dialing, so the next
					// request starts empty. afterTextChanged is called directly to run the same
					// handling as a user edit.
					calledPartyAddress = null;
					checkStatusBtnAOnCall = false;
					numberPadEdittext.getText().clear();
					afterTextChanged(numberPadEdittext.getText());
					dismissCheckStatusDialog();
				}else if (checkStatusBtnAOnVideoCall){
					if(!Constants.release){
						Log.d("On-the-go", "VOIPCheckStatusTask tempTargetNumForCheckStatus = " + calledPartyAddress);
					}
					leaveToMakeCall = MobileSipService.getInstance().call(calledPartyAddress, DialPadActivity.this, true);
					calledPartyAddress = null;
					checkStatusBtnAOnVideoCall = false;
					numberPadEdittext.getText().clear();
					afterTextChanged(numberPadEdittext.getText());
					dismissCheckStatusDialog();
				}
			}else if(userProfile != null && userProfile == 2001){
				showDialog(NO_INTERNET_CONNECTION);
			}else if(userProfile != null && userProfile == 7){
				dismissCheckStatusDialog();
				showDialog(ACCOUNT_INVALID_PASSWORD);	
			}else if(userProfile != null && userProfile == 6){
				dismissCheckStatusDialog();
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);	
			}else{

				if(userProfile!=null && userProfile.equals(2007)){
					dismissCheckStatusDialog();
					showDialog(CALL_THROUGH_CALL_BLOCK);
				}else if(userProfile!=null && userProfile.equals(2008)){
					dismissCheckStatusDialog();
					showDialog(CALL_THROUGH_WHITE_LIST_BLOCK);
				}else if(userProfile!=null && userProfile.equals(2061)){
					dismissCheckStatusDialog();
					show2NIDDPrefixBlockPrompt(otherOperatorPrefix);
				}else  if(userProfile!=null && userProfile.equals(2016)){
					dismissCheckStatusDialog();
					showDialog(CALL_BACK_NUMBER_INVALID);
				}else if(userProfile!=null && userProfile.equals(2005)){
					dismissCheckStatusDialog();
					showLastCall();
				}
				else if(userProfile!=null && userProfile.equals(8)){
					dismissCheckStatusDialog();
					showLastCall();
					showDialog(8);
				}
				else if(userProfile!=null && userProfile.equals(12)){
					dismissCheckStatusDialog();
					showLastCall();
					showDialog(ACCOUNT_IDDSTATUS_INACTIVE);
				}
				else{
					AlertDialog.Builder builder = new AlertDialog.Builder(DialPadActivity.this, R.style.SmartlineAlertDialogStyle);
					// Code 5 and any code not matched above get the generic message with a help
					// button.
					if(userProfile != null && !userProfile.equals(5)){
						if(userProfile.equals(3)){
							builder.setMessage(R.string.account_terminated);
						}else if(userProfile.equals(2)){
							builder.setMessage(R.string.account_tos);
						}else if(userProfile.equals(4)){
							builder.setMessage(R.string.account_iddstatus_not_active);
						}else if(userProfile.equals(1)){
							builder.setMessage(R.string.account_suspended);				
						}
						// For code 4 the progress dialog stays up until OK is pressed. That OK
						// places the pending call and dismisses the dialog.
						if(!userProfile.equals(4)){
							dismissCheckStatusDialog();
						}
						if(userProfile.equals(4)){
							builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(!Constants.release){
										Log.d("On-the-go", "First Async Task Success");
									}
									if(checkStatusBtnAOnCall){
										leaveToMakeCall = MobileSipService.getInstance().call(calledPartyAddress, DialPadActivity.this, false);
										calledPartyAddress = null;
										checkStatusBtnAOnCall = false;
										numberPadEdittext.getText().clear();
										afterTextChanged(numberPadEdittext.getText());
										dismissCheckStatusDialog();
									}else if (checkStatusBtnAOnVideoCall){
										leaveToMakeCall = MobileSipService.getInstance().call(calledPartyAddress, DialPadActivity.this, true);
										calledPartyAddress = null;
										checkStatusBtnAOnVideoCall = false;
										numberPadEdittext.getText().clear();
										afterTextChanged(numberPadEdittext.getText());
										dismissCheckStatusDialog();
									}
								}
							});
						}else if(userProfile.equals(3)){
							// On a terminated account, OK logs the user out. It marks the user as
							// not logged in, stops the network service, turns autostart off,
							// closes SIP, opens login with the saved login ID and finishes this
							// screen.
							builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									dataStorage.setIsLogin("NO");
									if(!Constants.release)
										Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
									if(isNetWorkCheckingServiceRunning())
										stopService(new Intent(DialPadActivity.this,	NetWorkCheckingService.class));
									getSharedPreferences("com.obmemex.mobile.hktsmartline", 0);
									turnAutoStartOn(DialPadActivity.this, false);
									MobileSipService.getInstance().close(DialPadActivity.this);
									Intent i = new Intent(DialPadActivity.this,
											LoginActivity.class);
									i.putExtra("LOGIN_ID", dataStorage.getLoginID());
									startActivity(i);
									setResult(RESULT_OK, i);
									finish();
								}
							});
						}else{
							builder.setPositiveButton(R.string.common_ok, null);
						}
						// Not cancelable, so the user can only leave through the OK button's
						// action.
						builder.setCancelable(false);
						builder.show();
					}else{
						builder.setMessage(R.string.account_unknown_problem);
						builder.setPositiveButton(R.string.common_ok, null);
						builder.setNeutralButton(R.string.common_help, helpButtonListener);
						builder.show();
						dismissCheckStatusDialog();
					}
				}
			}
			super.onPostExecute(userProfile);
		}	

	}

	/**
	 * Sends usingMobileNumber to the BroadWorks mobility service with an Xsi PUT. It returns 2001
	 * with no data connection, 2013 on result 1103, 2029 on 1105 and 2012 otherwise.
	 */
	private class SetBroadWorksMobileNumberAsyncTask extends AsyncTask<Object, Void, Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCallThroughDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			if(!AppUtil.hasDataConnection(DialPadActivity.this)){
				return 2001;
			}
			// Cleared before the request, so it is false even when the PUT fails.
			needSetMobileNumber = false;
			String encodedAuthXSP = dataStorage.getEncodedAuthXSP();
			String apiPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dataStorage.getXSIUserName() + "/services/broadworksmobility";
			String setXML = HttpXSPUtil.setupHttpBroadWorksMobilityXML(usingMobileNumber);
			if(!Constants.release){
				Log.d("On-the-go", "Call Thru - Setting Mobile Number " + usingMobileNumber);
			}
			int result = new HttpXSPUtil(Constants.XSP_HOST, apiPath, encodedAuthXSP, setXML).runPut(getApplicationContext());
			// Only 1103 counts as success. Only then is the number saved and the shared static
			// field reset.
			if(result == 1103){
				dataStorage.setCallThroughMobileNumber(usingMobileNumber);
				usingMobileNumber = "";
				if(!Constants.release){
					Log.d("On-the-go", "Call Thru - Set Mobile Number OKAY");
				}
				return 2013;
			}else if(result == 1105){
				return 2029;
			}
			return 2012;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissCallThroughDialog();
			if(result.equals(2001)){
				showDialog(NO_INTERNET_CONNECTION);
			}else if(result.equals(2012)){
				showDialogCallThruSetFail();
			}else if(result.equals(2029)){
				showDialog(XSP_UNAUTHORIZED_FAIL);
			}else if(result.equals(2013)){
				// When a password change is still pending, a success seeds the last sim ring
				// number with the call-through number, but only if none is stored, and then clears
				// the pending flag.
				if(dataStorage.getIsAccountMustChangePassword().equals("TRUE")){
					if(dataStorage.getlastUseSimRingNumber().equals("")){
						dataStorage.setLastUseSimRingNumber(dataStorage.getCallThroughMobileNumber());
					}
					dataStorage.setIsAccountMustChangePassword("FALSE");
				}
				showDialog(MOBILE_NUMBER_SET_SUCCESS);
			}
		}
	}
	
	/**
	 * Each broadcast action is matched by name, and its UI work is posted through runOnUiThread.
	 * Unmatched actions are ignored.
	 */
	private class ConnectionChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(final Context context, final Intent intent) {

			if(!Constants.release){
        		Log.d("On-the-go", "ConnectionChangeReceiver onReceive1");
        	}
			
			if (intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.logindisconnected")) {
				if(!Constants.release){
	        		Log.d("On-the-go", "INTENT_ALERT_LOGIN_DISCONNECTED1");
	        	}
				runOnUiThread(new Runnable() {
						
					public void run() {
						// Dismissed only while the activity is showing. The field is set to null
						// so later checks see no open dialog.
						if(isActivityShowing){
							if(mProgressDialog!=null && mProgressDialog.isShowing()){
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
						}
						
						String mPrestatus = dataStorage.getSelectedPresMgntMode();
									
						if ((NetworkManager.CHANGE_TO_CONNECTING)||
							("MODE_EVERYWHERE".equals(mPrestatus))||
							("MODE_MEETING".equals(mPrestatus))||
							("MODE_NONE".equals(mPrestatus))||
							("MODE_PRIVATE".equals(mPrestatus))){
							dataStorage.setIncomingInternetCallStatus("YES");
							
 	                	}else{
							dataStorage.setIncomingInternetCallStatus("NO");
							// Going to NO also clears the service's directFromSipRegFail flag.
							if(MobileSipService.directFromSipRegFail){
								MobileSipService.directFromSipRegFail = false;
							}
						}

						stopShowPreCallIndicator();
						setIncomingCallStatusText1(getString(R.string.keypad_headerbar_status_text_connecting), Color.RED);
					}
				});

			}else if (intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.logindisconnecting")) {
				runOnUiThread(new Runnable() {
					public void run() {
						if(!Constants.release){
			        		Log.d("On-the-go", "INTENT_ALERT_LOGIN_DISCONNECTING");
			        	}
						
						if(isActivityShowing){
							if(mProgressDialog!=null && mProgressDialog.isShowing()){
								mProgressDialog.dismiss();
								mProgressDialog = null;
								
								// The alert appears only when a progress dialog was open. It
								// cannot be cancelled, so the user must press OK, which only
								// closes it.
								AlertDialog.Builder builder = new AlertDialog.Builder(DialPadActivity.this, R.style.SmartlineAlertDialogStyle);
					    		builder.setMessage(getString(R.string.ifmc_dialpad_incoming_call_fail));
					    		builder.setCancelable(false);
					    		builder.setPositiveButton(R.string.common_ok,
								 		new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												
											}
					    	    });
					    		builder.show();
							}
						}
					}
				});
			}else if(intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.loginfinished")){
				runOnUiThread(new Runnable() {
					
					public void run() {
						if(!Constants.release){
			        		Log.d("On-the-go", "INTENT_ALERT_LOGIN_FINISHED");
			        	}
					}
				});
			}else if (intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.callforwardsucceed")){ 
				// nothing to do on call forward success
			}else if (intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.registrationsuccess")){ 
				if(!Constants.release){
	        		Log.d("On-the-go", "INTENT_ALERT_REGISTRAION_SUCCESS");
	        	}
				
				runOnUiThread(new Runnable() {							
					public void run() {
						if(isOndemandInternetCall){
							int retCode = MobileSipService.loginStatus;
							try{Thread.sleep(1000);}catch (InterruptedException e) {e.printStackTrace();}
							
							makeInternetCall();
							// Cleared after dialling so a later registration success does not
							// place the call again.
							isOndemandInternetCall = false;
							
							if(isActivityShowing){
								if(mProgressDialog!=null && mProgressDialog.isShowing()){
									mProgressDialog.dismiss();
									mProgressDialog = null;
								}
							}
							
						}else{
							
							if(isTurnOnContinue){

								if(!Constants.release){
						    		Log.d("On-the-go","Sip Reg Success");
						    	}
								
								isTurnOnContinue = true;
								
								if(!Constants.release){
						    		Log.d("On-the-go","Calling Second Async Task");
						    	}
								
								// The metaswitch platform uses its own turn-on path. Other
								// platforms run the async task with the active phone.
								if(!dataStorage.getPlatform().equals("metaswitch")){
									turnIncomingBtnOnAfterLoginTask turnOnTask = new turnIncomingBtnOnAfterLoginTask();
									turnOnTask.execute(dataStorage.getActivePhone());
								}else{
									metaSwitchTurnIncomingBtnOnAfterLoginTask();
								}
								
							}
							else{
								// With no turn-on pending, a registration success only enables
								// auto start and shows the pre-call indicator.
								DialPadActivity.turnAutoStartOn(DialPadActivity.this, true);
								startShowPreCallIndicator();
							}
						}
					}
				});
			}else if (intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.registrationfail")){ 
				if(!Constants.release){
	        		Log.d("On-the-go", "INTENT_ALERT_REGISTRAION_FAIL");
	        	}
				
				runOnUiThread(new Runnable() {
					
					public void run() {
						// Registration failures are ignored while
						// NetworkManager.CHANGE_TO_CONNECTING is set, so none of the state resets
						// below run in that case.
						if (NetworkManager.CHANGE_TO_CONNECTING)
							 return;
							
						// Clearing this stops a later registration success from resuming the
						// pending turn-on.
						isTurnOnContinue = false;
						AlertDialog.Builder builder = new AlertDialog.Builder(DialPadActivity.this, R.style.SmartlineAlertDialogStyle);
			    		if(isOndemandInternetCall){
			    			isOndemandInternetCall = false;
			    			builder.setMessage(R.string.ifmc_dialpad_make_internet_call_fail);
			    			// failToShow is set before showing. If the dialog cannot be shown, the
			    			// user is sent back to the lite menu instead.
			    			failToShow = 2;
			    			try{
			    				builder.show();
			    			}catch (Exception e) {
			    				returnToLiteMenu();
							}

			    		}else{

			    			if(!Constants.release){
					    		Log.d("On-the-go","failsipreg"); 
					    	}

			    			dismissCheckStatusDialog();
			    		}      
			    		// Both branches end the same way: SIP reconnects, incoming internet calls
			    		// are marked NO, auto start is turned off and the status shows connecting
			    		// in red.
			    		reconnectSIP();
			    		dataStorage.setIncomingInternetCallStatus("NO");
			    		DialPadActivity.turnAutoStartOn(DialPadActivity.this, false);
						stopShowPreCallIndicator();
						setIncomingCallStatusText1(getString(R.string.keypad_headerbar_status_text_connecting), Color.RED);
						
						if(isActivityShowing){
							if(mProgressDialog!=null && mProgressDialog.isShowing()){
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
						}
					}
				});
			}else if (intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.unknownoperator")){
				
				if(!Constants.release){
	        		Log.d("On-the-go", "INTENT_ALERT_UNKNOWN_OPERATOR");
	        	}
			}
		}
	}


	/**
	 * Background task that switches the Broadworks Anywhere and SIM ring settings;
	 * the result is the id of the dialog to show.
	 */
	public class ChangeToBWAnywhereAsyncTask extends AsyncTask<Object, Void, Integer>
	{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showChangeToBWAnywhereDialog();
			}
		@Override
		protected Integer doInBackground(Object... params) {			

			DataManipulate dm = new DataManipulate(DialPadActivity.this);

			String XSIName = dm.getXSIUserName();                

			String sXSP_URL = "/com.broadsoft.xsi-actions/v2.0/user/" + XSIName +"/services/SimultaneousRingPersonal";
			String sXSPAuthorization_access = dm.getEncodedAuthXSP();

			if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - Check Connection");

			if(!AppUtil.hasDataConnection(DialPadActivity.this)){
				return 2001;
			}

			if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - AllowSIMRingStatus :" + dm.getAllowSIMRing());

			boolean setMobileToBW = false;

			if(dm.getAllowSIMRing().equals("TRUE")){

				String simRingNumber = null;

				if(!dm.getRecording().equals("TRUE")){
					HttpXSPUtil xspUtil = new HttpXSPUtil(Constants.XSP_HOST, sXSP_URL, sXSPAuthorization_access);
					HttpResponse httpResult = xspUtil.runGetResponse(getApplicationContext());
					if(httpResult != null){
						int code = httpResult.getStatusLine().getStatusCode();
						if(code==200){
							//Run Success
							if (!Constants.release)Log.d("On-the-go","Call OK, with " + code + " responseCode, " + httpResult.getStatusLine().getReasonPhrase());
							InputStream inputStream = null;
							try{
								inputStream = httpResult.getEntity().getContent();
								if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : httpGetResult is not NULL");
								if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional - httpGetResul: " + inputStream);

								// Parse the XML response with DOM
								DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
								DocumentBuilder db = dbf.newDocumentBuilder();
								Document doc = db.parse(inputStream);
								doc.getDocumentElement().normalize();

								String active = doc.getElementsByTagName("active").item(0).getTextContent();
								String address = "";

								if(doc.getElementsByTagName("address").item(0) != null){
									address = doc.getElementsByTagName("address").item(0).getTextContent();
								}

								simRingNumber = (address != null && !address.equals(""))? address : null;
								if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SimRing Persional XML active: " + active);
								if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SimRing Persional XML address: " + address);
							}catch(Exception e){
								if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : httpGetResult is not NULL, but exception " + e.getLocalizedMessage());
								e.printStackTrace();
								return 2017;
							}finally{

								try {
									if (inputStream != null) {
										inputStream.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
									return 2017;
								}
							}
						} else if(code == 401) {
							if (!Constants.release)Log.d("On-the-go","Call Fail, with code " + httpResult.getStatusLine().getStatusCode() + " Reason: " + httpResult.getStatusLine().getReasonPhrase() + " Entity: " + httpResult.getEntity());
							return 2029;
						} else{
							//Call Fail with other return code
							if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : httpGetResult is NULL");
							return 2017;
						}
					} else{
						//Call Fail for other unknown reasons
						if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional :  HttpResponse is  NULL");
						return 2017;
					}
				}else{

					simRingNumber = HttpXSPUtil.broadworksAnywhereGetDN(DialPadActivity.this);
					if(simRingNumber == null){
						return 2017;
					}else{
						if (simRingNumber.equalsIgnoreCase("E401")){
							return 2029;
						}else{
							simRingNumber = (simRingNumber != null && !simRingNumber.equals(""))? simRingNumber : null;
							if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SimRing Persional Number: " + simRingNumber);
						}
					}
				} 

				if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : SUCCESS");

				if (simRingNumber == null || simRingNumber.equals("")){
					if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber Fail, Mobile Number is Null");  			 		
					return 2012;
				}                    		

				HttpXSPUtil xspUtil;
				int runResult = 0;                    		

				if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - simRingNumber: " + simRingNumber);
				if(simRingNumber != null && !simRingNumber.equals("") && DialPadActivity.checkDestinationIsNumber(simRingNumber)){

					String simRingMobileNumber = CallNumberProcess.remove852(simRingNumber);

					boolean check = CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(simRingMobileNumber);

					if (!check){
						return 2019;
					}

					if(CallNumberProcess.isNumberBlocked(simRingMobileNumber, DialPadActivity.this) || CallNumberProcess.isCallNumberBlocked(simRingMobileNumber,DialPadActivity.this)){
						return 2020;
					}

					if(!AppUtil.hasDataConnection(DialPadActivity.this)){
						return 2001;
					} 						 
					dm.setLastUseSimRingNumber(simRingMobileNumber);
					dm.setCallThroughMobileNumber(simRingMobileNumber);

					String oldDN = HttpXSPUtil.broadworksAnywhereGetDN(DialPadActivity.this);
					if(oldDN == null){
						return 2012;
					}else{
						if (oldDN.equalsIgnoreCase("E401")){
							return 2029;
						}
					}
					if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - broadworksAnywhereGetDN result: oldDN: " + oldDN);
					if(oldDN.equals("")){
						if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to add number for broadworks anywhere.");    						
						if(HttpXSPUtil.broadworksAnywhereAddNewNumber(DialPadActivity.this, simRingMobileNumber).equals(XSPStatusEnum.FALSE)){
							//Number is added not success
							return 2012;
						}    							
					}else{
						if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to modify number for broadworks anywhere.");
						if(HttpXSPUtil.broadworksAnywhereModifyPhoneNumber(DialPadActivity.this, oldDN, simRingMobileNumber).equals(XSPStatusEnum.FALSE)){
							//Number is modified not success
							return 2012;
						}						
					}
					if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber : SUCCESS");
					String answerConfirmationRequired = dm.getAnswerConfirmationRequired();
					dm.getlastUseSimRingNumber();

					String xpsPutRequestBody = OneCommSimultaneousActivity.setupHttpSimRingXML(false, "", answerConfirmationRequired, dm);

					xspUtil = new HttpXSPUtil(Constants.XSP_HOST, sXSP_URL, sXSPAuthorization_access, xpsPutRequestBody);

					runResult = xspUtil.runPut(getApplicationContext());
					if (runResult == 1104){
						return 2021;
					}else if (runResult == 1105){
						return 2029;
					}else{
						if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - DisableSimRingPersonal : SUCCESS");
					}
					setMobileToBW = true;
				}else{
					return 2019;
				}
			}		

			if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - getAllowCallThrough : " + dm.getAllowCallThrough().equals("TRUE"));
			if(dm.getAllowCallThrough().equals("TRUE")){
				if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - setMobileToBW : " + setMobileToBW);
				if(!setMobileToBW){

					if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - GetCallThroughMobileNumber : " + dm.getCallThroughMobileNumber());
					if(!dm.getCallThroughMobileNumber().equals("")){
						String simRingNumber = dm.getCallThroughMobileNumber();

						if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - callThroughNumber: " + simRingNumber);
						if(simRingNumber != null && !simRingNumber.equals("") && DialPadActivity.checkDestinationIsNumber(simRingNumber)){

							String simRingMobileNumber = CallNumberProcess.remove852(simRingNumber);

							boolean check = CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(simRingMobileNumber);

							if (!check){
								return 2019;
							}

							if(CallNumberProcess.isNumberBlocked(simRingMobileNumber, DialPadActivity.this) || CallNumberProcess.isCallNumberBlocked(simRingMobileNumber,DialPadActivity.this)){
								return 2020;
							}

							if(!AppUtil.hasDataConnection(DialPadActivity.this)){
								return 2001;
							} 						 
							dm.setLastUseSimRingNumber(simRingMobileNumber);
							dm.setCallThroughMobileNumber(simRingMobileNumber);

							String oldDN = HttpXSPUtil.broadworksAnywhereGetDN(DialPadActivity.this);
							if(oldDN == null){
								return 2012;
							}else{
								if (oldDN.equalsIgnoreCase("E401")){
									return 2029;
								}
							}
							if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - broadworksAnywhereGetDN result: oldDN: " + oldDN);
							if(oldDN.equals("")){
								if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to add number for broadworks anywhere.");    						
								if(HttpXSPUtil.broadworksAnywhereAddNewNumber(DialPadActivity.this, simRingMobileNumber).equals(XSPStatusEnum.FALSE)){
									//Number is added not success
									return 2012;
								}    							
							}else{
								if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to modify number for broadworks anywhere.");
								if(HttpXSPUtil.broadworksAnywhereModifyPhoneNumber(DialPadActivity.this, oldDN, simRingMobileNumber).equals(XSPStatusEnum.FALSE)){
									//Number is modified not success
									return 2012;
								}						
							}
							if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber : SUCCESS");
						}else{
							return 2019;
						}
					}
				}
			}

			String result = DialPadActivity.callAPISetBWAnywhere("TRUE", dm);		

			if(result == null){
				return 2028;
			}else if(result.equals("1008")){
				return 7;
			} else if(result.equals("1016")) {
				return 6;
			}else if (result.equals("0")){
				if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - Set Broadwork Anywhere: SUCCESS");
				dm.setBroadworkAnywhere("TRUE");
			}else{
				return 2028;
			}

			if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - Now Feature Group: " + dm.getFeatureGroup());

			if(dm.getFeatureGroup().equals("1")){

				// Switch VIP List OFF
				AbstractConstants.XSPStatusEnum returnEnum = HttpXSPUtil.broadworksAnywhereDeleteVIPList(DialPadActivity.this, dm.getlastUseSimRingNumber());
				if(returnEnum.equals(XSPStatusEnum.FALSE)){
					return 2025;
				}else{
					if(returnEnum.equals(XSPStatusEnum.E401)){
						return 2029;
					}
				}

				if(HttpXSPUtil.broadworksAnywhereModifyVIPList(DialPadActivity.this, dm.getlastUseSimRingNumber(), false , null).equals(XSPStatusEnum.FALSE)){
					return 2025;
				}

				if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - Switch VIP List OFF: SUCCESS");

				// Enable Broadworks Anywhere
				if(HttpXSPUtil.broadworksAnywhereToggleSimRing(DialPadActivity.this, true, dm.getlastUseSimRingNumber()).equals(XSPStatusEnum.FALSE)){
					return 2025;
				}
				if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - Enable Broadworks Anywhere: SUCCESS");

			}else if(dm.getFeatureGroup().equals("4")){
				if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - IsVipWhiteListValid: " + OneCommSimultaneousActivity.isVIPWhiteListValid(dm));
				if(OneCommSimultaneousActivity.isVIPWhiteListValid(dm)){

					String lastUseSimRingNumber = dm.getlastUseSimRingNumber();
					// Replace the VIP list with the whitelist
					AbstractConstants.XSPStatusEnum result2 = HttpXSPUtil.broadworksAnywhereDeleteVIPList(DialPadActivity.this, lastUseSimRingNumber);  
					if(result2.equals(XSPStatusEnum.FALSE)){
						return 2026;
					}else{
						if(result2.equals(XSPStatusEnum.E401)){
							return 2029;
						}
					}
					if(HttpXSPUtil.broadworksAnywhereModifyVIPList(DialPadActivity.this, lastUseSimRingNumber, true , CallMgntPresenceMgntActivity.getVIPListArrayListForBroadworksAnywhere(dm)).equals(XSPStatusEnum.FALSE)){
						return 2026;
					}
					if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - Update Broadwork Anywhere whitelist: SUCCESS");

					// Enable Broadworks Anywhere
					if(HttpXSPUtil.broadworksAnywhereToggleSimRing(DialPadActivity.this, true, dm.getlastUseSimRingNumber()).equals(XSPStatusEnum.FALSE)){
						return 2025;
					}
					if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - Enable Broadworks Anywhere: SUCCESS");

				}else{

					// Disable Broadworks Anywhere
					AbstractConstants.XSPStatusEnum returnEnum3 = HttpXSPUtil.broadworksAnywhereToggleSimRing(DialPadActivity.this, false, dm.getlastUseSimRingNumber());

					if(returnEnum3.equals(XSPStatusEnum.FALSE)){
						return 2027;
					}else{
						if(returnEnum3.equals(XSPStatusEnum.E401)){
							return 2029;
						}
					}
					if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - Disable Broadworks Anywhere: SUCCESS");
				}

			}else{

				// Disable Broadworks Anywhere
				AbstractConstants.XSPStatusEnum returnEnum3 = HttpXSPUtil.broadworksAnywhereToggleSimRing(DialPadActivity.this, false, dm.getlastUseSimRingNumber());

				if(returnEnum3.equals(XSPStatusEnum.FALSE)){
					return 2027;
				}else{
					if(returnEnum3.equals(XSPStatusEnum.E401)){
						return 2029;
					}
				}
				if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - Disable Broadworks Anywhere: SUCCESS");
			}	        	

			return 2024;			
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			dismissChangeToBWAnywhereDialog();

			if(result.equals(2001)){
				showDialog(NO_INTERNET_CONNECTION);
			}else if(result.equals(2017)){
				showDialog(MOBILE_NUMBER_GET_FROM_SIMRING_FAIL);
			}else if(result.equals(2019)){
				showDialog(MOBILE_NUMBER_NOT_HK_NUM);
			}else if(result.equals(2020)){
				showDialog(MOBILE_NUMBER_BLOCKED);
			}else if(result.equals(2012)){
				showDialog(MOBILE_NUMBER_SET_FAIL);
			}else if(result.equals(2021)){
				showDialog(DISABLE_SIM_RING_FAIL);
			} else if(result.equals(2021)){
				showDialog(DISABLE_SIM_RING_FAIL);
			}else if(result.equals(2023)){
				showDialog(DISABLE_BROADWORK_MOBILITY_FAIL);
			}else if(result.equals(2025)){
				showDialog(ENABLE_BROADWORKS_ANYWHERE_FAIL);
			}else if(result.equals(2026)){
				showDialog(UPDATE_BROADWORK_ANYWHERE_WHITELIST_FAIL);
			}else if(result.equals(2027)){
				showDialog(DISABLE_BROADWORKS_ANYWHERE_FAIL);
			}else if(result.equals(2024)){
				showDialog(CHANGE_TO_BROADWORK_ANYWHERE_SUCCESS);
			}else if(result.equals(2029)){
				showDialog(XSP_UNAUTHORIZED_FAIL);
			}else if(result.equals(7) || result.equals(6)){
				showDialog(result);
			}
		}
	}

	/*
	 * ============================================ Call Through Logic
	 * ============================================
	 */

	// Validates the number, checks SIM and data state, optionally registers the
	// mobile number, requests an IMRN and then hands the result to the UI.
	private class CallThroughAsyncTask extends
			AsyncTask<Object, Void, Integer> {

		String calledPartyAddress = null;
		String callThroughImrn = null;
		String otherOperatorPrefix = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showCallThroughDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// params must be a Boolean followed by a String, or the casts throw.
			boolean call3g = (Boolean) params[0];

			// Remove separators from the dialled number first
			calledPartyAddress = PhoneNumberUtils
					.stripSeparators((String) params[1]);

			// Null or whitespace-only input returns 2005, which shows the last call instead of
			// dialling.
			if (calledPartyAddress == null
					|| (calledPartyAddress != null && calledPartyAddress.trim()
							.length() == 0)) {

				if (!Constants.release) {
					Log.d("On-the-go", "Native Call - target number is empty");
				}

				return 2005;
			}

			/*
			 * Checking if the special number have illegal digit
			 */
			if (!CallNumberProcess.checkDestinationIsNumber(calledPartyAddress)) {

				return 2016;
			}

			/*
			 * Checking not support no SIM case
			 */
			TelephonyManager telephonyManager = ((TelephonyManager) getSystemService("phone"));
			// Any state other than ready, including absent or locked, returns 2004.
			if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {

				return 2004;
			}

			if (CallNumberProcess.isCallNumberBlocked(calledPartyAddress,
					DialPadActivity.this)) {
				if (!Constants.release) {
					Log.d("On-the-go", "Native Call - target number with Blocking number");
				}
				return 2007;
			}

			/*
			 * Checking if network not available
			 */
			if (!AppUtil.hasDataConnection(DialPadActivity.this)) {

				return 2001;
			}

			// 2009 is returned only when no number is stored and no registration is pending.
			// onPostExecute then opens the mobile number entry popup.
			if (dataStorage.getCallThroughMobileNumber().equals("")
					&& !needSetMobileNumber) {

				return 2009;
			}

			// The blocking check above sees the stripped but unmapped number. The "0060" check and
			// everything after it use the mapped number.
			calledPartyAddress = CallNumberProcess.callNumberMapping(calledPartyAddress);

			if (!Constants.release) {
				Log.d("On-the-go", "Native Call - White List Target: " + calledPartyAddress);
			}

			if (calledPartyAddress.startsWith("0060")) {
				String iddStatus = dataStorage.getIddStatus();
				if (iddStatus.equalsIgnoreCase("tidd")
						|| iddStatus.equalsIgnoreCase("suspend-tidd")
						|| iddStatus.equalsIgnoreCase("inactive-tidd")) {

					return 8;
				} else if (iddStatus.equalsIgnoreCase("inactive")) {

					return 12;
				}
			}

			if (dataStorage.getPrivateCall().equals("YES")) {
				if (!Constants.release) {
					Log.d("On-the-go", "Native Call - Current target is - " + calledPartyAddress);
				}

				// The prefix is added after the "0060" check, so that check never sees it. The
				// prefixed number is what the IMRN request sends, what is saved as the last
				// outgoing number and what is dialled.
				calledPartyAddress = "133" + calledPartyAddress;
			}

			if (!Constants.release) {
				Log.d("On-the-go", "Native Call - Final Calling Number is - " + calledPartyAddress);
			}

			// The flag is cleared before the PUT is sent, so a failed registration is not retried
			// on the next call. With no stored number, the next call returns 2009 and asks for the
			// number again.
			if (needSetMobileNumber) {
				needSetMobileNumber = false;

				String encodedAuth = dataStorage.getEncodedAuthXSP();
				String actionUrl = "/com.broadsoft.xsi-actions/v2.0/user/"
						+ dataStorage.getXSIUserName()
						+ "/services/broadworksmobility";

				String bodyParam = HttpXSPUtil.setupHttpBroadWorksMobilityXML(usingMobileNumber);

				HttpXSPUtil httpUtil = new HttpXSPUtil(
						Constants.XSP_HOST, actionUrl, encodedAuth,
						bodyParam);

				int resultSetMobileNum = httpUtil.runPut(getApplicationContext());
				// Only 1103 counts as success. The stored number is saved before usingMobileNumber
				// is cleared. 1105 maps to 2029 and any other result to 2012.
				if (resultSetMobileNum == 1103) {

					dataStorage.setCallThroughMobileNumber(usingMobileNumber);
					usingMobileNumber = "";

					if (!Constants.release) {
						Log.d("On-the-go", "Call Thru - Set Mobile Number OKAY");
					}

				} else {

					if (resultSetMobileNum == 1105) {
						return 2029;
					}

					return 2012;
				}
			}

			if (!Constants.release) {
				Log.d("On-the-go", "Call Thru - Get IMRN");
			}

			String url = Constants.XSP_HOST
					+ "/com.broadsoft.xsi-actions/v2.0/user/"
					+ dataStorage.getXSIUserName() + "/calls/imrn";

			Map<String, String> m = new HashMap<String, String>();
			m.put("calledPartyAddress", calledPartyAddress);

			// This is read after any registration above, so a number registered in this run is
			// used.
			m.put("callingPartyAddress", dataStorage.getCallThroughMobileNumber());

			if (!Constants.release) {
				Log.d("On-the-go", "CALL THROUGH calledPartyAddress: "
						+ calledPartyAddress);
			}

			if (!Constants.release) {
				Log.d("On-the-go",
					"CALL THROUGH callingPartyAddress: "
						+ dataStorage.getCallThroughMobileNumber());
			}

			try {
				this.callThroughImrn = DialPadActivity.post(url, m,
						dataStorage, calledPartyAddress,
						dataStorage.getCallThroughMobileNumber(),
						DialPadActivity.this);

			} catch (Exception e) {
				// Network error
				e.printStackTrace();

				return 2003;
			}

			// A null or empty IMRN is reported as 2003, the same as a request exception.
			if (this.callThroughImrn == null
					|| this.callThroughImrn.equals("")) {

				return 2003;
			}

			if (!Constants.release) Log.d("On-the-go", "CALL THROUGH IMRN: " + callThroughImrn);

			return 2002;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			dismissCallThroughDialog();

			// Cases processing
			if (result.equals(2001)) {

				showDialog(NO_INTERNET_CONNECTION);

			} else if (result.equals(2005)) {

				showLastCall();

			} else if (result.equals(2006)) {

				showDialog(CALL_THROUGH_NATIVE_INCALL);

			} else if (result.equals(2004)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(DialPadActivity.this,
								R.style.SmartlineAlertDialogStyle));
				builder.setMessage(R.string.keypad_call_thru_no_sim);
				builder.setPositiveButton(R.string.common_ok, null);
				builder.show();

			} else if (result.equals(2007)) {

				showDialog(CALL_THROUGH_CALL_BLOCK);

			} else if (result.equals(2008)) {

				showDialog(CALL_THROUGH_WHITE_LIST_BLOCK);

			} else if (result.equals(2009)) {

				displayEnterMobilePopup(usingMobileNumber);

			} else if (result.equals(2012)) {

				showDialogCallThruSetFail();

			} else if (result.equals(2003)) {

				showDialog(CALL_THROUGH_FAIL);

			} else if (result.equals(2002)) {

				PlatformAPI.FirebaseAnalyticsLog(DialPadActivity.this, "Call[call through]");

				dataStorage.setLastOutgoingNumber(calledPartyAddress);
				isCallThruMakeCall = false;

				makeNativeCall(calledPartyAddress, callThroughImrn);

			} else if (result.equals(2016)) {

				showDialog(CALL_BACK_NUMBER_INVALID);

			} else if (result.equals(2010)) {

				showDialog(CALL_THROUGH_ROAMING_WARNING);

			} else if (result.equals(2061)) {

				show2NIDDPrefixBlockPrompt(otherOperatorPrefix);

			} else if (result.equals(2029)) {

				showDialog(XSP_UNAUTHORIZED_FAIL);

			} else if (result.equals(8)) {

				showDialog(8);

			} else if (result.equals(12)) {

				showDialog(ACCOUNT_IDDSTATUS_INACTIVE);

			}
		}
	}
}
