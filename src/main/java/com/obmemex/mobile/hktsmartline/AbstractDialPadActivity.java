package com.obmemex.mobile.hktsmartline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.EchoClient;
import java.util.Locale;
import java.util.Timer;
import org.linphone.InCallScreen;

/**
 * Base dial pad screen; it is registered as the click listener for its own call, contact and
 * favorite buttons, and it also implements the long-click and key listener interfaces.
 */
public class AbstractDialPadActivity extends CustomActivity implements android.view.View.OnClickListener,
		android.view.View.OnLongClickListener, android.view.View.OnKeyListener {

	public static final String CONTACT_DETAILS_RESULT_NUMBER = "CONTACT_RESULT_NUMBER";

	private static final int NOTIFICATION_REGISTRATION_STATUS = 1;
	private static final boolean alreadyStarted = false;

	public static CallMgntPresenceMgntActivity callmgn;
	public static Bundle resumeBundle;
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

	protected EditText numberPadEdittext = null;

	protected DataManipulate dataStorage = null;

	private boolean needSetMobileNumber = false;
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
	public static int CURRENT_DIAL_BUTTON = 1;
	public static final int INTERNET_CALL_BUTTON = 1;
	public static final int CALLBACK_BUTTON = 2;
	public static final int IDD_BUTTON = 3;
	public static String usingMobileNumber = "";
	public static String transferNumber = "";

	public static Timer timer;
	public static Timer timer2;
	
	public static int failToShow;
	
	public static String callThruFailMessage = "";
	public static boolean isTurnOnContinue;
	public static boolean isOnDemandInternetCallIndicator;
	public static boolean isOndemandInternetCall;
	public static boolean isFinishFirstSetting;
	public static boolean isIncallMode;
	public static String outgoing_target;
	public static boolean keep_dial_num;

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
						AbstractDialPadActivity.this);
				pdfTask.execute();
			}
		};

	}
}
