/*
 * Lets the user switch call handling among four presence modes (everywhere, in a meeting, out of
 * town, private) and marks the one that is active. A row click either opens the detail screen for
 * the mode already in use or applies a new mode. When the platform value is "metaswitch", the
 * change runs as a chain of PlatformAPI callbacks that starts at
 * setMetaSwitchFindMeFollowMeAndRules. On other platforms CallForwardAsyncTask makes ordered
 * blocking API calls and returns a status code, which onPostExecute turns into a dialog or a
 * detail screen. onResume usually runs EnquiryPresenceMgntStatus, which reloads the account and
 * feature group, stores the matching mode and calls displayStatus. Both paths share the
 * DataManipulate field dm, one progress dialog, the static failure step and code read by
 * showDialogPRES_MGNT_FAIL, and network listeners kept in static fields of
 * IFMCInternetCallTabActivity.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.Constants;
import java.util.Locale;
import java.util.Timer;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import com.obmemex.mobile.hktsmartline.ContactActivity;
import java.util.ArrayList;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.view.KeyEvent;
import com.obmemex.mobile.hktsmartline.service.DownloadLogoService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import java.util.TimerTask;
import org.linphone.NetworkCallBack;
import org.linphone.NetworkManager;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.http.HttpResponse;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;

/**
 * Presence management screen.
 * Handles presence selection and related user prompts.
 */
public class CallMgntPresenceMgntActivity extends CustomActivity {

    public static DialPadActivity Adial;
    public static IFMCInternetCallTabActivity tab;

    // Intent extra used to request an action when the screen is opened
    public static final String INTENT_ACTION_KEY = "INTENT_ACTION_KEY";
    /**
     * onResume acts on this action value only. With it, the screen applies Everywhere with the
     * stored SIM ring number as soon as it resumes, without waiting for a row click.
     */
    public static final int INTENT_ACTION_SELECT_EVERYWHERE = 6001;

    // Presence management intent request codes (user selects which Call Mgnt to change) 
    private final int PRES_MGNT_ALERT_INTENT = 2001;

    // Presence management fail status  
    private final int NO_INTERNET_CONNECTION = 2002;
    private final int NOT_ALLOW_3G_DATA = 2003;    
    /**
     * PRES_MGNT_INVALID_NUMBER and PRES_MGNT_INVALID_MOBILE_NUMBER come back from
     * CallForwardAsyncTask when a destination fails checkDestinationIsNumber or
     * checkDestinationIsHKMobileNumber. Each has its own message in onCreateDialog.
     */
    private final int PRES_MGNT_INVALID_NUMBER = 2004;
    private final int PRES_MGNT_INVALID_MOBILE_NUMBER = 2005;
    /**
     * Public and static because the static outOfTownMode returns it.
     * CallForwardAsyncTask.onPostExecute answers it with showDialogPRES_MGNT_FAIL, which adds the
     * step number stored in callForwardAsyncFailAtAPIIndex.
     */
    public static final int PRES_MGNT_FAIL = 2006;
    /**
     * Returned when runPut gives 1105, when an XSP helper gives E401, or when a GET answers HTTP
     * 401. onCreateDialog hands this id to HttpStatusCodeHandler instead of building a dialog of
     * its own.
     */
    public static final int PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL = 2017;
    
    // Presence management success status  
    private final int PRES_MGNT_SUCCESS_EVERYWHERE = 2007;
    /**
     * The four success codes 2007 to 2010 also serve as the pmMode argument on the "metaswitch"
     * path. There metaSwitchPmResultHandle compares them with PMMD_GO_HK_WIFI__2007,
     * PMMD_CALL_FORWARD__2008, PMMD_HOME_WIFI_NETWORK__2009 and PMINT_MOBILE_DATA_NETWORK, which
     * hold the same numbers, so Everywhere is 2007, Meeting 2008, Out of town 2009 and Private
     * 2010.
     */
    private final int PRES_MGNT_SUCCESS_MEETING = 2008;
    public static final int PRES_MGNT_SUCCESS_FOREIGN = 2009;
    private final int PRES_MGNT_SUCCESS_PRIVATE = 2010;
    private final int PRES_MGNT_ENQUIRY_FAIL = 2011;
    private final int PRES_MGNT_ENQUIRY_SUCCESS = 2012;   
    private final int PRES_MGNT_BLOCK_NUM_MEETING = 2013;   
    /**
     * Kept apart from NO_INTERNET_CONNECTION. Both show the same message, but the enquiry's dialog
     * finishes the screen on OK, while the mode-change dialog only closes.
     */
    private final int NO_INTERNET_CONNECTION_ENQUIRY = 2014;
    /**
     * Shown when Everywhere or Private is chosen while no stored SIM ring number passes
     * checkDestinationIsHKMobileNumber. Its OK button raises the setup flag and goes back through
     * the tab activity.
     */
    private final int NEED_SETUP_NUMBER = 2015;
    /**
     * Returned by outOfTownMode when 3G VoIP is not allowed and the data connection status is 2.
     * It is shown through the static showDialogVOIP_3G_NOT_ALLOWED rather than as a managed
     * dialog.
     */
    public static final int VOIP_3G_NOT_ALLOWED = 2016;
    
    /**
     * CallForwardAsyncTask and onCreateDialog use the literal 7001, which equals this value, for
     * the unlimited-plan answer in the out of town branch.
     */
    private static final int NOT_ALLOW_UNLIMITED_PLAN = 7001;
    /**
     * Returned by EnquiryPresenceMgntStatus when SetupActivity.getLineType gives null. The dialogs
     * for this id and for RETRV_LINE_TYPE_INVALID both go back to the keypad on OK.
     */
    private final int RETRV_LINE_TYPE_FAIL = 7013;
    private final int RETRV_LINE_TYPE_INVALID = 7014;

    // Call forward fail status
    private static final int FMFM_CALL_FAIL = 8001;
    /**
     * These ids only have messages in onCreateDialog. The "metaswitch" callbacks report their
     * failures through showAlertDialog with a step number and the API result code instead.
     */
    private static final int SESSION_ID_CALL_FAIL = 8002;
    private static final int SET_FEATURE_GROUP_OR_BIZCATEGORY_FAIL = 8003;
    private static final int SET_CFA_FAIL = 8004;

    // Call forward choice  
    private final String ENQUIRY_CURRENT_STATE = "ENQUIRY_CURRENT_STATE";
    /**
     * CallForwardAsyncTask.doInBackground compares its first argument with string literals equal
     * to these values. A new choice therefore needs both a value here and a branch there; an
     * unmatched string ends in PRES_MGNT_FAIL.
     */
    private final String SELECT_REACH_ME_EVERYWHERE = "SELECT_REACH_ME_EVERYWHERE";
    private final String SELECT_IN_A_MEETING = "SELECT_IN_A_MEETING";
    private final String SELECT_OUT_OF_TOWN = "SELECT_OUT_OF_TOWN";
    private final String SELECT_PRIVATE_LIFE = "SELECT_PRIVATE_LIFE";
    private final String FGNAME_NONE = "NA";
    /**
     * Feature group values. The mode paths send "1" for Everywhere, "2" for Meeting, "3" for Out
     * of town and "4" for Private. The enquiry also maps "5" to Private, and any other non-empty
     * value to MODE_NONE.
     */
    private final String FGNAME_REACH_ME_EVERYWHERE = "1";
    private final String FGNAME_IN_A_MEETING = "2";
    public static final String FGNAME_OUT_OF_TOWN = "3";
    private final String FGNAME_PRIVATE_LIFE = "4";
    private final String FGNAME_FROM_BIZ_TRAVELER = "5";
    /**
     * The Everywhere, Meeting and Private paths call callAPISetCSBizCategory with the literal "3",
     * which equals this value.
     */
    private final String CSBIZCAT = "3";

    // handler message choice  
    private final int SELECT_OUT_OF_TOWN_ID = 3003;
    /**
     * Dialog ids for onCreateDialog. SELECT_OUT_OF_TOWN_ID and SELECT_PRIVATE_LIFE_ID build
     * confirmation dialogs whose OK button starts CallForwardAsyncTask.
     */
    private final int SELECT_PRIVATE_LIFE_ID = 3004;
    private final int SELECT_REACH_ME_EVERYWHERE_DISABLE_ID = 3005;
    /**
     * Its dialog puts the current mode name into its message and removes itself after OK, so the
     * next showDialog for this id rebuilds the text with the new mode.
     */
    private final int SELECT_PRESENCE_MODE_CHANGED = 3006;

    // intent request code for calling sub-activity  
    private final int INTENT_REQ_EVERYWHERE = 4011;
    /**
     * onActivityResult tells the detail screens apart by these codes. INTENT_REQ_MEETING reads the
     * extra MEETING_CHOICE_NUMBER; the others read INPUT_SIM_RING_NUMBER.
     */
    private final int INTENT_REQ_MEETING = 4012;
    private final int INTENT_REQ_FOREIGN = 4013;
    private final int INTENT_REQ_PRIVATE = 4014;

    // account status
    private final int ACCOUNT_NORMAL = 0;
    /**
     * ACCOUNT_NORMAL is 0, the success value of both SIP registration tasks. The other values are
     * returned by the tasks and reused as dialog ids, so each needs a case in onCreateDialog or a
     * branch in the task's onPostExecute.
     */
    private final int ACCOUNT_SUSPENDED = 5011;
    private final int ACCOUNT_TOS = 5012;
    private final int ACCOUNT_TERMINATED = 5013;
    private final int ACCOUNT_IDD_TIDD = 5014;
    private final int ACCOUNT_NOT_CHECK = 5015;
    private final int ACCOUNT_INVALID_DEVICE_PIN = 5016;
    private final int ACCOUNT_INVALID_PASSWORD = 5017;
    
	/*
	 * TABLE: CALL MANAGEMENT (Presence Management) ITEM (1/4): Everywhere ITEM
	 * (2/4): In A Meeting ITEM (3/4): In another country ITEM (4/4): Privacy Mode
	 */
	// Presence Management
	/* ITEM (1/4) : Everywhere */
    //Below are for finding the view for step 1
    RelativeLayout llCallMgntEverywhere = null;
    /**
     * Row views for the four modes. The layout takes the click, the text turns light grey when
     * displayStatus disables the row, and the image marks the active mode.
     */
    TextView txtCallMgntEverywhere = null;
    ImageView imgCallMgntEverywhere = null;
    
	/* ITEM (2/4) : Into a meeting */
    //Below are for finding the view for step 2
    RelativeLayout llCallMgntMeeting = null;
    TextView txtCallMgntMeeting = null;
    ImageView imgCallMgntMeeting = null;
    
	/* ITEM (3/4) : In another country */
    //Below are for finding the view for step 3
    RelativeLayout llCallMgntForeign = null;
    TextView txtCallMgntForeign = null;
    ImageView imgCallMgntForeign = null;
    
	/* ITEM (4/4) : Privacy Mode */
    //Below are for finding the view for step 4
    RelativeLayout llCallMgntPrivate = null;
    TextView txtCallMgntPrivate = null;
    ImageView imgCallMgntPrivate = null;
    
    /**
     * Row that opens PresenceManagementDetails. onCreate shows it only when getIsOneCommUser
     * returns exactly "TRUE" and removes it from the layout otherwise.
     */
    RelativeLayout customBtn = null;

    /**
     * Static, so one value is shared by every instance. regBroadcastReceiver sets it and, below
     * API 21, registers a receiver only when it was false before the call; unregBroadcastReceiver
     * clears it.
     */
    public static boolean alreadySipReg=false;

     /**
      * Set to true at the end of onPostExecute in both SIP registration tasks, on every path that
      * reaches that point.
      */
     public static boolean changetooutoftown=false;

    /**
     * Created in onCreate and read by the click handlers, the dialogs and the tasks.
     * SipRegAsyncTask and metaSwitchSipRegAsyncTask declare their own local dm in doInBackground,
     * while their onPostExecute reads this field.
     */
    DataManipulate dm = null;

    private final String REACH_ME_EVERYWHERE = "1";
    public final String OUT_OF_TOWN = "3";
    /**
     * True means the next onResume runs EnquiryPresenceMgntStatus. onActivityResult sets it false,
     * so the resume right after a detail screen skips the enquiry, and onResume then sets it back
     * to true.
     */
    private boolean startFromSelectTab = true;

    public static MobileSipService mobileSipService = null;
    private Context context;
    /**
     * One progress dialog shared by every task and callback chain. showCallForwardDialog reuses it
     * while it is showing, and dismissCallForwardDialog drops the reference once it has closed it.
     */
    private ProgressDialog mCallForwardDialog;
    /**
     * Set only by DelayTimer, which makes a new Timer on each call and cancels it from inside its
     * own task.
     */
    private Timer timer;
    private Timer timer2,timer3;
	/**
	 * Static, and never cleared on success by these methods, so it holds the step number of the
	 * last recorded failure.
	 */
	// Step of the last mode change that failed
    public static int callForwardAsyncFailAtAPIIndex;
    /**
     * Result code of the last failed shared call appearance call, set by
     * callAPIShallCallAppearance. showDialogPRES_MGNT_FAIL appends it after the step number, and
     * its OK button resets it to the empty string.
     */
    public static String callForwardAsyncFailErrorCode = "";

    // retrieve account offer from the stored SIM ring and presence management flags
    public static int getAccountOffer( Context c ){

		DataManipulate dataManipulate = new DataManipulate(c);
		String allowSIMRing = dataManipulate.getAllowSIMRing();
		String allowPresenceMgt = dataManipulate.getAllowPresenceMgt();
        // The values must match the exact upper-case strings. For example, "TRUE"/"FALSE" gives 2
        // and "TRUE"/"TRUE" gives 3, while "FALSE"/"TRUE", or any other spelling, matches no
        // branch and leaves 0. displayStatus treats 0 like 3 and leaves every row enabled.
        int accountOffer = 0;

		if( allowSIMRing.equals("FALSE") && allowPresenceMgt.equals("FALSE") )
    			accountOffer=1;
		else if( allowSIMRing.equals("TRUE") && allowPresenceMgt.equals("FALSE") )
    			accountOffer=2;
		else if( allowSIMRing.equals("TRUE") && allowPresenceMgt.equals("TRUE") )
    			accountOffer=3;
		
		if(!Constants.release){
		Log.d("On-the-go", "Account Offer : " + accountOffer +
				" allowSimRing= " + allowSIMRing + " allowPresMgnt= " + allowPresenceMgt );
		}
		    		
		return accountOffer;
    }

    /* Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language key comes from the same preferences file that the SIP registration tasks
        // write account data into. "default" stands in when the key is missing.
        SharedPreferences mysp = getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
        setContentView(R.layout.activity_presence_management);    
        dm = new DataManipulate(this);
        String currentLangue = mysp.getString("LANGUAGE", "default");
        // Each branch applies the locale through setApplicationLanguage, then again through
        // Locale.setDefault and the base context configuration, and writes the key back. A missing
        // or unknown value is therefore stored as "en" from here on.
        switch (currentLangue){
            case "en":
                setApplicationLanguage("en");
                Locale localize = new Locale("en");
                Locale.setDefault(localize);
                Configuration configuration = getBaseContext().getResources().getConfiguration();
                configuration.locale = localize;
                getBaseContext().getResources().updateConfiguration(configuration, null);
                SharedPreferences.Editor editor = mysp.edit();
                editor.putString("LANGUAGE", "en");
                editor.apply();
                break;
            case "zh":
                setApplicationLanguage("zh");
                Locale localize2 = new Locale("zh");
                Locale.setDefault(localize2);
                Configuration configuration2 = getBaseContext().getResources().getConfiguration();
                configuration2.locale = localize2;
                getBaseContext().getResources().updateConfiguration(configuration2, null);
                SharedPreferences.Editor editor2 = mysp.edit();
                editor2.putString("LANGUAGE", "zh");
                editor2.apply();
                break;
            default:
                setApplicationLanguage("en");
                Locale localize3 = new Locale("en");
                Locale.setDefault(localize3);
                Configuration configuration3 = getBaseContext().getResources().getConfiguration();
                configuration3.locale = localize3;
                getBaseContext().getResources().updateConfiguration(configuration3, null);
                SharedPreferences.Editor editor3 = mysp.edit();
                editor3.putString("LANGUAGE", "en");
                editor3.apply();
                break;
        }
        // Slide animation bundle built once and reused by the Everywhere and Private detail
        // launches below. The meeting and foreign launches build their own options.
        Bundle bundle = ActivityOptions.makeCustomAnimation(
                getApplicationContext(), R.anim.slide_in_right,R.anim.slide_out_left).toBundle();

        // Views are looked up once here. displayStatus later changes their visibility,
        // clickability and text colour on every refresh.
        imgCallMgntEverywhere = (ImageView) findViewById(R.id.pm_reach_me_anywhere_img);
        txtCallMgntEverywhere = (TextView) findViewById(R.id.pm_reach_me_anywhere_text);
        llCallMgntEverywhere = (RelativeLayout) findViewById(R.id.pm_reach_me_anywhere_btn);

        // Everywhere row. When this mode is not active the click applies it. Otherwise it opens
        // the Everywhere detail screen, and a number that screen returns is applied through
        // onActivityResult.
        llCallMgntEverywhere.setOnClickListener(v -> {

                DataManipulate dataManipulate = new DataManipulate(CallMgntPresenceMgntActivity.this);
                String platfrom = dataManipulate.getPlatform();

                // The mode compared here is the one that EnquiryPresenceMgntStatus and each
                // successful mode change passed to setSelectedPresMgntMode.
                if(!dataManipulate.getSelectedPresMgntMode().equals("MODE_EVERYWHERE")){

                    String lastUseSimRingNumber = dataManipulate.getlastUseSimRingNumber();
                    // The stored number must be non-empty and pass
                    // checkDestinationIsHKMobileNumber, which needs 8 characters starting with 4
                    // to 9. "91234567" passes; "21234567" or "" shows the setup dialog instead.
                    if( lastUseSimRingNumber.equals("") || !checkDestinationIsHKMobileNumber(lastUseSimRingNumber) ){
                        // show dialog and ask user to setup SimRing first
                        showDialog(NEED_SETUP_NUMBER);
                    }else{
                        	// On "metaswitch" the change goes through the callback chain with
                        	// enable true and pmMode 2007. The stored number is not passed there;
                        	// the chain uses the account's call-through number.
                        	if(platfrom.equals("metaswitch")){
                            setMetaSwitchFindMeFollowMeAndRules(true, true ,PRES_MGNT_SUCCESS_EVERYWHERE,"");
                        }else{
                        // Other platforms run the blocking XSP steps in CallForwardAsyncTask, with
                        // the stored SIM ring number as the destination.
                        new CallForwardAsyncTask().execute(SELECT_REACH_ME_EVERYWHERE, lastUseSimRingNumber );
                        }
                    }

                }else{
                    Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntEverywhereActivity.class);
                    startActivityForResult(intent, INTENT_REQ_EVERYWHERE,bundle);
                }

        });        

        imgCallMgntMeeting = (ImageView) findViewById(R.id.pm_in_a_meeting_img);
        txtCallMgntMeeting = (TextView) findViewById(R.id.pm_in_a_meeting_text);
        llCallMgntMeeting = (RelativeLayout) findViewById(R.id.pm_in_a_meeting_btn);

        // Meeting row. When recording is "TRUE" in any case, a reminder that cannot be cancelled
        // must be acknowledged before inAMeetingClick runs; otherwise inAMeetingClick runs at
        // once.
        llCallMgntMeeting.setOnClickListener(v -> {
            if(dm.getRecording().equalsIgnoreCase("TRUE")){

                new AlertDialog.Builder(CallMgntPresenceMgntActivity.this,R.style.SmartlineAlertDialogStyle)
                        .setCancelable(false)
                        .setMessage(R.string.call_mgnt_presence_mgnt_meeting_no_recording_remind)
                        .setPositiveButton( R.string.common_ok, (dialog, id) -> {
                            inAMeetingClick();
                        } ).create().show();


            }else{
                inAMeetingClick();
            }

        });
        
        imgCallMgntForeign = (ImageView) findViewById(R.id.pm_out_of_town_img);
        txtCallMgntForeign = (TextView) findViewById(R.id.pm_out_of_town_text);

        dm.getPlatform();
         llCallMgntForeign = (RelativeLayout) findViewById(R.id.pm_out_of_town_btn);

        llCallMgntForeign.setOnClickListener(v -> outOfTownClick());

        imgCallMgntPrivate = (ImageView) findViewById(R.id.pm_reach_me_at_office_img);
        txtCallMgntPrivate = (TextView) findViewById(R.id.pm_reach_me_at_office_text);
        llCallMgntPrivate = (RelativeLayout) findViewById(R.id.pm_reach_me_at_office_btn);

        // Private row, which mirrors the Everywhere row. The "metaswitch" call passes enable false
        // and pmMode 2010, and the task branch is SELECT_PRIVATE_LIFE.
        llCallMgntPrivate.setOnClickListener(v -> {
            DataManipulate dataManipulate = new DataManipulate(CallMgntPresenceMgntActivity.this);
            String platfrom = dataManipulate.getPlatform();

            // The setup check is the same as for Everywhere. A stored number such as "61234567"
            // passes and is sent as the private destination.
            if(!dataManipulate.getSelectedPresMgntMode().equals("MODE_PRIVATE")){

                String lastUseSimRingNumber = dataManipulate.getlastUseSimRingNumber();
                if( lastUseSimRingNumber.equals("") || !checkDestinationIsHKMobileNumber(lastUseSimRingNumber) ){
                    // show dialog and ask user to setup SimRing first
                    showDialog(NEED_SETUP_NUMBER);
                }else{
                         if(platfrom.equals("metaswitch")){
                        setMetaSwitchFindMeFollowMeAndRules(true,false,PRES_MGNT_SUCCESS_PRIVATE ,"");
                    }else{
                    new CallForwardAsyncTask().execute(SELECT_PRIVATE_LIFE, lastUseSimRingNumber );
                    }
                }
            }else{
            	// Already in Private, the detail screen opens. A number it returns is applied
            	// through onActivityResult under INTENT_REQ_PRIVATE.
            	Intent intent= new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntPrivateActivity.class);
            startActivityForResult(intent, INTENT_REQ_PRIVATE, bundle);
            }
        });        

        customBtn = (RelativeLayout) findViewById(R.id.custom);
        // Case-sensitive comparison, so "true" in lower case hides the row.
        if(dm.getIsOneCommUser().equals("TRUE")){
            customBtn.setVisibility(View.VISIBLE);
        }else{
            customBtn.setVisibility(View.GONE);
        }

        customBtn.setOnClickListener(view ->
                startActivity( new Intent(CallMgntPresenceMgntActivity.this, PresenceManagementDetails.class))
        );

        // One Comm users do not see the mode icons
        if(dm.getIsOneCommUser().equals("TRUE")){
            // displayStatus later makes the stored mode's icon visible whatever this flag says, so
            // after an enquiry one icon shows again.
            imgCallMgntEverywhere.setVisibility(View.INVISIBLE);
            imgCallMgntForeign.setVisibility(View.INVISIBLE);
            imgCallMgntMeeting.setVisibility(View.INVISIBLE);
            imgCallMgntPrivate.setVisibility(View.INVISIBLE);
        }
    }

    public void outOfTownCheckOverlayDialog(){

        // OK opens the system overlay permission page for this package on API 23 and later. On
        // older versions OK only closes the dialog. There is no cancel button.
        new AlertDialog.Builder(CallMgntPresenceMgntActivity.this,R.style.SmartlineAlertDialogStyle)
                .setMessage(R.string.confirm_overlay_message)
                .setPositiveButton(R.string.common_ok, (dialog, id) -> {
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        i.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(i);
                    }

                }).create().show();

    }
    public void outOfTownClick() {
        // Out of town row. When the mode is not active it is applied. When it is active, the
        // foreign detail screen opens only if getHaveCommSaveRole returns "TRUE" in any case and
        // getOpenBizTravelerApp is true; otherwise the click does nothing.
        DataManipulate dataManipulate = new DataManipulate(CallMgntPresenceMgntActivity.this);
        String platfrom = dataManipulate.getPlatform();

        if(!dataManipulate.getSelectedPresMgntMode().equals("MODE_FOREIGN")){
            // Unlike Everywhere and Private, no stored number is required. The task branch reads
            // no destination, and outOfTownMode switches SIM ring off instead.
            if( platfrom.equals("metaswitch")){
                setMetaSwitchFindMeFollowMeAndRules(true,false,PRES_MGNT_SUCCESS_FOREIGN ,"");
            }else{
                new CallForwardAsyncTask().execute(SELECT_OUT_OF_TOWN);
            }
        } else {
            if(dataManipulate.getHaveCommSaveRole().equalsIgnoreCase("TRUE")){

                if(dataManipulate.getOpenBizTravelerApp()) {
                        Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntForeignActivity.class);
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(
                            getApplicationContext(), R.anim.slide_in_right,R.anim.slide_out_left);

                    startActivityForResult(intent, INTENT_REQ_FOREIGN, options.toBundle());
                }

            }
        }
    }



    private void inAMeetingClick() {
        // Applies Meeting from the last stored choice. It opens the meeting detail screen when the
        // mode is already active, or when the last choice was voicemail and getVoicemail returns
        // "FALSE".
        DataManipulate dataManipulate = new DataManipulate(CallMgntPresenceMgntActivity.this);
        dataManipulate.getPlatform();

        if (!dataManipulate.getSelectedPresMgntMode().equals("MODE_MEETING")) {
            String lastSelectedMeetingSetting = dataManipulate.getLastSelectedMeetingSetting();
            dataManipulate.getMeetingStatus();
            String lastUseMeetingNumber = dataManipulate.getLastUseMeetingNumber();

            // A last choice of "VM" means voicemail. inAMeettingMode and metaswitchCallInAMeeting
            // store "VM" for a voicemail choice and the number itself for a number choice.
            if (lastSelectedMeetingSetting.equals("VM")) {
                // Any value other than exactly "FALSE" lets the voicemail choice be applied
                // directly. "FALSE" sends the user to the meeting screen to pick again.
                if(!dataManipulate.getVoicemail().equals("FALSE")) {

                    if (dataManipulate.getPlatform().equals("metaswitch")) {
                        // The empty forward number makes metaSwitchSetCfaCfnaVm send flag "false"
                        // with cfnaVm "0", and makes metaswitchCallInAMeeting store the voicemail
                        // choice.
                        setMetaSwitchFindMeFollowMeAndRules(true, false, PRES_MGNT_SUCCESS_MEETING, "");
                    } else {
                        // inAMeettingMode treats the literal "VM" as the voicemail choice and
                        // clears forwarding before turning voicemail on.
                        new CallForwardAsyncTask().execute(SELECT_IN_A_MEETING,"VM");
                    }
                } else {
                    // The meeting screen returns its choice as MEETING_CHOICE_NUMBER.
                    // onActivityResult turns an empty choice into "VM".
                    Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntMeetingActivity.class);
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(
                            getApplicationContext(), R.anim.slide_in_right,R.anim.slide_out_left);

                    startActivityForResult(intent, INTENT_REQ_MEETING, options.toBundle());
                }
            } else {

                    // Any other last choice reuses the last meeting number. On other platforms
                    // inAMeettingMode returns PRES_MGNT_INVALID_NUMBER if that number is empty or
                    // holds characters other than digits, + and -.
                    if (dataManipulate.getPlatform().equals("metaswitch")) {
                        setMetaSwitchFindMeFollowMeAndRules(true, false, PRES_MGNT_SUCCESS_MEETING, lastUseMeetingNumber);
                    } else {
                        new CallForwardAsyncTask().execute(SELECT_IN_A_MEETING,lastUseMeetingNumber);
                    }
            }
        } else {
                    Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntMeetingActivity.class);
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(
                            getApplicationContext(), R.anim.slide_in_right,R.anim.slide_out_left);
                    startActivityForResult(intent, INTENT_REQ_MEETING, options.toBundle());
        }
    }



    /**
     * A number that a detail screen (or the contact picker of showAlert) returns applies the mode
     * that asked for it, on MetaSwitch as the click handlers apply it; the meeting screen returns ""
     * for voicemail, which the meeting mode takes as "VM". The resume that follows skips its enquiry.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set before the result check, so even a cancelled detail screen makes the next onResume
        // skip the enquiry.
        startFromSelectTab = false;
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The request code decides which extra holds the number. For PRES_MGNT_ALERT_INTENT it is
        // read too, but only the contact extras are used.
        String number = data.getStringExtra(requestCode == INTENT_REQ_MEETING ? "MEETING_CHOICE_NUMBER" : "INPUT_SIM_RING_NUMBER");
        if (requestCode == PRES_MGNT_ALERT_INTENT) {
            showAlert(data.getStringExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE"), data.getStringExtra("CONTACT_RESULT_NUMBER"));
        } else if (number != null && dm.getPlatform().equals("metaswitch")) {
            // On "metaswitch" every non-alert request code with a number lands here. Meeting maps
            // to pmMode 2008 with the number, Everywhere to 2007 with enable true, and any other
            // code to 2010 with an empty number.
            boolean meeting = requestCode == INTENT_REQ_MEETING;
            setMetaSwitchFindMeFollowMeAndRules(true, requestCode == INTENT_REQ_EVERYWHERE, meeting ? PRES_MGNT_SUCCESS_MEETING
                    : requestCode == INTENT_REQ_EVERYWHERE ? PRES_MGNT_SUCCESS_EVERYWHERE : PRES_MGNT_SUCCESS_PRIVATE, meeting ? number : "");
        } else if (number != null && (requestCode == INTENT_REQ_EVERYWHERE || requestCode == INTENT_REQ_PRIVATE)) {
            // Other platforms pass the returned number straight to the task. A result for
            // INTENT_REQ_FOREIGN matches no branch here and is ignored.
            new CallForwardAsyncTask().execute(requestCode == INTENT_REQ_EVERYWHERE ? SELECT_REACH_ME_EVERYWHERE : SELECT_PRIVATE_LIFE, number);
        } else if (number != null && requestCode == INTENT_REQ_MEETING) {
            // An empty meeting choice is turned into "VM", so inAMeettingMode takes its voicemail
            // branch rather than rejecting the empty number.
            new CallForwardAsyncTask().execute(SELECT_IN_A_MEETING, number.equals("") ? "VM" : number);
        }
    }

     @Override
     protected void onResume() {
         super.onResume();
         // Repeats the onCreate language handling on every resume, so a language stored by another
         // screen applies on return. The en and zh branches save with commit; the fallback saves
         // with apply.
         SharedPreferences mysp = getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
         String currentLangue = mysp.getString("LANGUAGE", "default");
         if(currentLangue.equals("en")){
             setApplicationLanguage("en");
             Locale localize = new Locale("en");
             Locale.setDefault(localize);
             Configuration configuration = getBaseContext().getResources().getConfiguration();
             configuration.locale = localize;
             getBaseContext().getResources().updateConfiguration(configuration, null);
             SharedPreferences.Editor editor = mysp.edit();
             editor.putString("LANGUAGE", "en");
             editor.commit();
         }else if(currentLangue.equals("zh")){
             setApplicationLanguage("zh");
             Locale localize = new Locale("zh");
             Locale.setDefault(localize);
             Configuration configuration = getBaseContext().getResources().getConfiguration();
             configuration.locale = localize;
             getBaseContext().getResources().updateConfiguration(configuration, null);
             SharedPreferences.Editor editor = mysp.edit();
             editor.putString("LANGUAGE", "zh");
             editor.commit();
         }else{
             setApplicationLanguage("en");
             Locale localize = new Locale("en");
             Locale.setDefault(localize);
             Configuration configuration = getBaseContext().getResources().getConfiguration();
             configuration.locale = localize;
             getBaseContext().getResources().updateConfiguration(configuration, null);
             SharedPreferences.Editor editor = mysp.edit();
             editor.putString("LANGUAGE", "en");
             editor.apply();
         }

        DataManipulate dataManipulate = new DataManipulate(CallMgntPresenceMgntActivity.this);
        dataManipulate.getPlatform();

        // The action extra is removed only after the number check passes. While no valid number is
        // stored, every resume shows the setup dialog again.
        Intent i = getIntent();
        int data = i.getIntExtra(INTENT_ACTION_KEY, -1);

        // An extra value other than -1 and 6001 does nothing here and leaves startFromSelectTab as
        // it was.
        if (i != null && data != -1) {
            if (data == INTENT_ACTION_SELECT_EVERYWHERE) {
                // Cleared so this pass does not also start an enquiry. This branch does not reach
                // the reset to true in the else branch below.
                startFromSelectTab = false;
                String lastUseSimRingNumber = dataManipulate.getlastUseSimRingNumber();

                if( lastUseSimRingNumber.equals("") || !checkDestinationIsHKMobileNumber(lastUseSimRingNumber) ){
                    // show dialog and ask user to setup SimRing first
                    showDialog(NEED_SETUP_NUMBER);
                } else {
                    i.removeExtra(INTENT_ACTION_KEY);
                    if (dataManipulate.getPlatform().equals("metaswitch")) {
                        setMetaSwitchFindMeFollowMeAndRules(true, true, PRES_MGNT_SUCCESS_EVERYWHERE, "");
                    } else {
                        new CallForwardAsyncTask().execute(SELECT_REACH_ME_EVERYWHERE, lastUseSimRingNumber );
                    }
                }
            }
        } else {
            // False only right after onActivityResult. Otherwise the enquiry refreshes the stored
            // mode and feature group and ends in displayStatus.
            if (startFromSelectTab) {
                    new EnquiryPresenceMgntStatus().execute();
            }
            startFromSelectTab = true;
        }
    }

// Call management presence settings: shows the current presence mode, the call forwarding
// progress and alert dialogs, and parses the VIP whitelist.
	/**
	 * Task: Displaying on-the-go information interface
	 *
	 * Task: displayStatus
	 */
	private void displayStatus() {
		if (!Constants.release) Log.d("On-the-go", "Displaying Status........................");

		// Rebuilds the four rows from stored values: one icon for the stored mode (none for
		// MODE_NONE or an unknown value), then clickability from getAccountOffer, then the Out of
		// town row from getSoftphone.
		String mode=dm.getSelectedPresMgntMode();

		// All icons are hidden and all rows re-enabled first, so a previous mode, offer or
		// softphone value does not carry over to this refresh.
		imgCallMgntEverywhere.setVisibility(View.INVISIBLE);
		imgCallMgntMeeting.setVisibility(View.INVISIBLE);
		imgCallMgntForeign.setVisibility(View.INVISIBLE);
		imgCallMgntPrivate.setVisibility(View.INVISIBLE);

		switch(mode){
			case "MODE_EVERYWHERE":
				imgCallMgntEverywhere.setVisibility(View.VISIBLE);
				break;
			case "MODE_MEETING":
				imgCallMgntMeeting.setVisibility(View.VISIBLE);
				break;
			case "MODE_FOREIGN":
				imgCallMgntForeign.setVisibility(View.VISIBLE);
				break;
			case "MODE_PRIVATE":
				imgCallMgntPrivate.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}

		//Enable all
		llCallMgntEverywhere.setClickable(true); txtCallMgntEverywhere.setTextColor(Color.BLACK);
		llCallMgntMeeting.setClickable(true); txtCallMgntMeeting.setTextColor(Color.BLACK);
		llCallMgntForeign.setClickable(true); txtCallMgntForeign.setTextColor(Color.BLACK);
		llCallMgntPrivate.setClickable(true); txtCallMgntPrivate.setTextColor(Color.BLACK);
		
		// Offer 1 disables all four rows, offer 2 disables Meeting and Out of town, and offer 3 or
		// 0 leaves every row enabled.
		int accountOffer = CallMgntPresenceMgntActivity.getAccountOffer(this);
		//Disable some service
		if(accountOffer==1){
			llCallMgntEverywhere.setClickable(false); txtCallMgntEverywhere.setTextColor(Color.LTGRAY);
			llCallMgntMeeting.setClickable(false); txtCallMgntMeeting.setTextColor(Color.LTGRAY);
			llCallMgntForeign.setClickable(false); txtCallMgntForeign.setTextColor(Color.LTGRAY);
			llCallMgntPrivate.setClickable(false); txtCallMgntPrivate.setTextColor(Color.LTGRAY);
		}else if(accountOffer==2){
			llCallMgntMeeting.setClickable(false); txtCallMgntMeeting.setTextColor(Color.LTGRAY);
			llCallMgntForeign.setClickable(false); txtCallMgntForeign.setTextColor(Color.LTGRAY);
		}
		
		//special handling when the VoIP mode is INACTIVE, disable the In Another Country feature
		if(dm.getSoftphone().equals("TRUE")){
			// This check runs last and overrides the offer. With offer 1 and softphone "TRUE", Out
			// of town is the only clickable row; with softphone not "TRUE" it is disabled even
			// under offer 3.
			llCallMgntForeign.setClickable(true); txtCallMgntForeign.setTextColor(Color.BLACK);
		}else{
			llCallMgntForeign.setClickable(false); txtCallMgntForeign.setTextColor(Color.LTGRAY);
		}
		
	}

	private void showCallForwardDialog() {
		// A new dialog is made only when none exists or the old one is not showing, so overlapping
		// tasks share one visible dialog. It cannot be cancelled and stays until
		// dismissCallForwardDialog runs.
		if (mCallForwardDialog == null || (mCallForwardDialog != null && !mCallForwardDialog.isShowing())) {
			mCallForwardDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);

			mCallForwardDialog.setProgressStyle(3);
			mCallForwardDialog.setTitle(getString(R.string.call_mgnt_fixed_line_load_title));
			mCallForwardDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
			mCallForwardDialog.setCancelable(false);
			mCallForwardDialog.show();
		}
	}
	
	public void dismissCallForwardDialog() {
		// Clearing the reference lets the next showCallForwardDialog build a fresh dialog. A call
		// when nothing is showing does nothing, so the several dismiss calls along one chain are
		// harmless.
		if (mCallForwardDialog != null && mCallForwardDialog.isShowing()) {
			mCallForwardDialog.dismiss();
			mCallForwardDialog = null;
		}
	}

	//Task: showAlert
	//Display Dialog based on inputted value (SELECT_REACH_ME_EVERYWHERE or SELECT_IN_A_MEETING)
	public void showAlert(final String FixedLine, String prenumber) {
		
		// Built fresh on each call. FixedLine values other than the two handled strings return
		// before the dialog is shown. prenumber is the number the contact picker sent back through
		// onActivityResult, or null on a first call.
		AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).create();
		// Asks for the keyboard to open together with the dialog, so the number field can be
		// edited at once.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View call_mgnt_fixed_line_alert_popup_layout;
		
		call_mgnt_fixed_line_alert_popup_layout = inflater.inflate(R.layout.call_mgnt_fixed_line_forward_alert_popup, null);

		
		final TextView alertText = (TextView) call_mgnt_fixed_line_alert_popup_layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_text);
		final EditText inputText = (EditText) call_mgnt_fixed_line_alert_popup_layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_edittext);
		final ImageButton contactBtn = (ImageButton) call_mgnt_fixed_line_alert_popup_layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_contact_btn);
		final ImageButton voicemailBtn = (ImageButton) call_mgnt_fixed_line_alert_popup_layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_voicemail_btn);
		
		voicemailBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Hides the keyboard before dismissing, then sends "VM" as what[1].
				// CallForwardAsyncTask reads only what[0] and what[1], so the meeting mode takes
				// the voicemail branch of inAMeettingMode.
				closeSoftKeyboard(inputText);
				// Voicemail forwarding sends "VM" as the meeting target, with "VM" and "disactive".
				alertDialog.dismiss();
				//handling forward to Voicemail Mailbox
				new CallForwardAsyncTask().execute(FixedLine,"VM","VM","disactive");

			}
		});
		
		contactBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				closeSoftKeyboard(inputText);
				alertDialog.dismiss();
				// Opens the contact picker with the mode as CF_MODE. Its result arrives in
				// onActivityResult under PRES_MGNT_ALERT_INTENT, which calls showAlert again with
				// the mode and the picked number.
				Intent intent = new Intent(CallMgntPresenceMgntActivity.this,ContactActivity.class);
				intent.putExtra("SELECT", "CALL_MGNT_PRES_MGNT");
				
				//add cf_mode for contact 
				intent.putExtra("CF_MODE", FixedLine);
				if (!Constants.release) Log.d("On-the-go", "showAlert CF_MODE - " + FixedLine);
				startActivityForResult(intent, PRES_MGNT_ALERT_INTENT);
			}
		});

		//Display Dialog based on inputted value
		String currentNumber = "";
		if(FixedLine.equals("SELECT_REACH_ME_EVERYWHERE")){

			//Task: Display Dialog For 'everywhere'
			voicemailBtn.setVisibility(View.INVISIBLE);
			// Everywhere hides the voicemail button; only the meeting dialog offers it.
			alertDialog.setTitle(getString(R.string.call_mgnt_presence_mgnt_everywhere));
			
			alertText.setText(getString(R.string.call_mgnt_presence_mgnt_everywhere_confirm_text));

			// For Everywhere, the number to prefill is the stored SIM ring number.
			currentNumber = dm.getlastUseSimRingNumber();

			
		}else if(FixedLine.equals("SELECT_IN_A_MEETING")){

			//Task: Display Dialog For 'in a meeting'
			alertDialog.setTitle(getString(R.string.call_mgnt_presence_mgnt_meeting));
			
			alertText.setText(getString(R.string.call_mgnt_presence_mgnt_meeting_confirm_text));

			String pres = dm.getSelectedPresMgntMode();
			// For Meeting, the number to prefill comes from getActivePhone, and only when Meeting
			// is already the stored mode and the value holds only digits, + and -. Otherwise it
			// stays empty.
			if(pres.equals("MODE_MEETING")){
				String activePhone = dm.getActivePhone();
				//Show MeetingNumber instead of [NA]
				if(checkDestinationIsNumber(activePhone)){
					currentNumber = activePhone;
				}
			}

		}else{
			return;
		}
		
		//Form Prompt input according to showAlert() input, prenumber is preferred, show contactBtn anyway.
		//If prenumber is not input parameter then use currentNumber unless VM
		if (!Constants.release) Log.d("On-the-go", "Prenumber = "+prenumber);
		if (!Constants.release) Log.d("On-the-go", "currentNumber = "+currentNumber);
		// Prefill order: a picked number first, then currentNumber unless it is "NA" or
		// "Voicemail" in any case, else an empty field. Example: prenumber null with currentNumber
		// "91234567" prefills "91234567".
		if (prenumber != null && !prenumber.equals("")) {
			//use result of contactBtn click event()=prenumber come with function input parameter
			if (!Constants.release) Log.d("On-the-go", "Setting inputText = " + prenumber);
			inputText.setText(prenumber);

		} else if (currentNumber != null && !currentNumber.equals("NA") && !currentNumber.equalsIgnoreCase("Voicemail")) {
			if (!Constants.release) Log.d("On-the-go", "Setting inputText = " + currentNumber);
			inputText.setText(currentNumber);

		} else {
			//Everywhere: keep be VoiceMailBox, set [VoiceMail] as empty
			if (!Constants.release) Log.d("On-the-go", "Setting inputText = empty");
			inputText.setText("");
		}
		
		// Puts the cursor after the prefilled text, so typing continues at the end.
		inputText.setSelection(inputText.getText().length());
		
		alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.common_enable),
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// The number is read when the button is pressed, not when the dialog opened. The
				// meeting call passes two more values that CallForwardAsyncTask does not read.
				String inputNumber = inputText.getText().toString();
				
				closeSoftKeyboard(inputText);

				if(FixedLine.equals("SELECT_REACH_ME_EVERYWHERE")){
					new CallForwardAsyncTask().execute(FixedLine, inputNumber);
				
				}else if(FixedLine.equals("SELECT_IN_A_MEETING")){
					new CallForwardAsyncTask().execute(FixedLine,inputNumber,"CFA", "active");
				}
								
				return;
			}});
		
		alertDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.common_cancel),
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}});
		
		alertDialog.setView(call_mgnt_fixed_line_alert_popup_layout);
		alertDialog.show();
    }
	
	private void closeSoftKeyboard(EditText inputText){
		// Hides the keyboard through the field's window token. Every button of showAlert calls it
		// first, so the keyboard does not stay open over the next screen or progress dialog.
		InputMethodManager imm = (InputMethodManager)this.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
	}

	public static ArrayList<String> getVIPListArrayListForBroadworksAnywhere(DataManipulate dataManipulate){
		// Reads the whitelist string from DataManipulate and parses it below. The Private path
		// passes the list to broadworksAnywhereModifyVIPList.
		String sVipCallWhitelistList=dataManipulate.getVipCallWhitelist();
		ArrayList<String> vipArrayList=getVIPListArrayListForBroadworksAnywhereInside(sVipCallWhitelistList);
		return vipArrayList;
	}

	public static ArrayList<String> getVIPListArrayListForBroadworksAnywhereInside(String sVipCallWhitelistList){
		ArrayList<String>vipArrayList=new ArrayList<String>();//list of String number
		// Strips every [, ] and space, splits on commas and drops "NA" items. Example: "[91234567,
		// NA, 61234567]" gives [91234567, 61234567]; "[]" or "" gives an empty list; a null input
		// throws on the first replace.
		String sVipCallWhitelistCleanUp=sVipCallWhitelistList.replace("[", "");
		sVipCallWhitelistCleanUp=sVipCallWhitelistCleanUp.replace("]", "");
		sVipCallWhitelistCleanUp=sVipCallWhitelistCleanUp.replace(" ", "");

		if(!sVipCallWhitelistCleanUp.equals("")){
			// String.split drops trailing empty items, but an empty item between two commas is
			// kept as "" in the list.
			String[] itmArray=sVipCallWhitelistCleanUp.split(",");
			for(String itm:itmArray){
				if(!itm.equals("NA")){
					vipArrayList.add(itm);
				}
			}
		}

		return vipArrayList;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs. Activity.showDialog calls this once per id and reuses the result
		// afterwards, so any text fixed here stays until removeDialog. An id with no case leaves
		// dialog null.
		AlertDialog.Builder builder = new AlertDialog.Builder(this,	R.style.SmartlineAlertDialogStyle);
		Dialog dialog = null;
		switch (id) {
		case PRES_MGNT_SUCCESS_EVERYWHERE:
			dialog = builder.setMessage(R.string.call_mgnt_presence_mgnt_prompt_success).setPositiveButton(R.string.common_ok, null).create();
			break;
		case PRES_MGNT_INVALID_NUMBER:
			dialog = builder.setMessage(R.string.call_mgnt_presence_mgnt_prompt_invalid_number).setPositiveButton(R.string.common_ok, null).create();
			break;
		case ACCOUNT_IDD_TIDD:
			dialog = builder.setMessage(R.string.account_iddstatus_not_active).setPositiveButton(R.string.common_ok, null).create();
			break;
		case ACCOUNT_INVALID_DEVICE_PIN:
			// The invalid device PIN and invalid password dialogs both log out through
			// AppUtil.AccountAuthenIncorrectLogout with their own reason string, then open the
			// login screen. Neither can be cancelled.
			dialog = builder.setMessage(R.string.account_auth_fail_dpin).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int which) {
                    AppUtil.AccountAuthenIncorrectLogout(CallMgntPresenceMgntActivity.this, dm, "AUTH_FAIL_DEVICE_PIN");
		        	forceLogOut();
		        }
		    }).create();
			break;
			case ACCOUNT_INVALID_PASSWORD:
				dialog = builder.setMessage(R.string.account_auth_fail_pwd).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {
                        AppUtil.AccountAuthenIncorrectLogout(CallMgntPresenceMgntActivity.this, dm, "AUTH_FAIL_PASSWORD");
			        	forceLogOut();
			        }
			    }).create();
				break;
			case RETRV_LINE_TYPE_FAIL:
				// Both line-type dialogs return to the tab activity on OK and cannot be cancelled,
				// so the screen is left once the line type cannot be read.
				dialog = builder.setMessage(R.string.setup_idap_call_forward_option_get_line_type_fail).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	backToKeypad();
			        }
			    }).setCancelable(false).create();
				break;
			case RETRV_LINE_TYPE_INVALID:
				dialog = builder.setMessage(R.string.setup_idap_call_forward_option_get_line_type_invalid).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	backToKeypad();
			        }
			    }).setCancelable(false).create();
				break;
		case ACCOUNT_SUSPENDED:
			// The tasks also map ACCOUNT_TOS results to this id. OK only closes the dialog and the
			// screen stays open.
			dialog = builder.setMessage(R.string.account_suspended).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	
		        }
		    }).create();
			break;
		case ACCOUNT_TOS:
			dialog = builder.setMessage(R.string.account_tos).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	backToKeypad();
		        }
		    }).create();
			break;
		case ACCOUNT_TERMINATED:
			// OK logs the user out. It sets login to "NO", stops the network checking, SmartLine
			// and logo services, clears the update prompt date, cancels the app's notifications by
			// id and opens the login screen. Cancel only closes the dialog.
			dialog = builder.setMessage(R.string.account_terminated).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int which) {
						dm.setIsLogin("NO");
						if(!Constants.release)
							Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService and SmartLineService");
						boolean stopServiceResult = stopService(new Intent(CallMgntPresenceMgntActivity.this, NetWorkCheckingService.class));
						stopService(new Intent(CallMgntPresenceMgntActivity.this, SmartLineService.class));
						if(!Constants.release)
							Log.d("NetWorkCheckingService", "stop result: "+stopServiceResult);

						stopService(new Intent(CallMgntPresenceMgntActivity.this, DownloadLogoService.class));
						if (!Constants.release)
							Log.d("NetWorkCheckingService", "stop DownloadLogoService Class");

						dm.setUpdatePromptDate(null);
						NotificationManager mnotiManager = (NotificationManager) CallMgntPresenceMgntActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
						mnotiManager.cancel(1001);
						mnotiManager.cancel(1011);
						mnotiManager.cancel(1012);
						mnotiManager.cancel(1013);
						mnotiManager.cancel(1014);
						mnotiManager.cancel(7023);
						forceLogOut();
		        }
		    }).setNegativeButton(R.string.common_cancel, null).create();
			break;
		// The ids from here to SET_CFA_FAIL log a line and show a fixed message whose OK button
		// does nothing. They cannot be cancelled.
		case FMFM_CALL_FAIL:
			if(!Constants.release)
				Log.d("On-the-go", "FMFM post fail");
			dialog = builder.setMessage(R.string.meta_switch_fmfm_call_fail).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setCancelable(false).create();
			break;
		case SESSION_ID_CALL_FAIL:
			if(!Constants.release)
				Log.d("On-the-go", "SessionId call fail");
			dialog = builder.setMessage(R.string.meta_switch_session_call_fail).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setCancelable(false).create();
			break;
		case SET_FEATURE_GROUP_OR_BIZCATEGORY_FAIL:
			if(!Constants.release)
				Log.d("On-the-go", "set fg group or bizcategory fail");
			dialog = builder.setMessage(R.string.meta_switch_set_fg_or_bizcategory_fail).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setCancelable(false).create();
			break;
		case SET_CFA_FAIL:
			if(!Constants.release)
				Log.d("On-the-go", "set cfa fail");
			dialog = builder.setMessage(R.string.meta_switch_set_fg_or_bizcategory_fail).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setCancelable(false).create();
			break;
		case SELECT_PRESENCE_MODE_CHANGED:
			// The mode name is fixed when the dialog is built. removeDialog in the OK handler
			// makes the next showDialog pick up the new mode. A mode outside the four leaves
			// presModeString null, which String.format writes as "null".
			String presMode = dm.getSelectedPresMgntMode();
			if(!Constants.release)
				Log.d("On-the-go", "PresMgntMode SELECT_PRESENCE_MODE_CHANGED presMode: "+presMode);
			String presModeString = null;
			if (presMode != null && presMode.equalsIgnoreCase("MODE_EVERYWHERE"))
				presModeString = getString(R.string.call_mgnt_presence_mgnt_everywhere);
			else if (presMode != null && presMode.equalsIgnoreCase("MODE_MEETING"))
				presModeString = getString(R.string.call_mgnt_presence_mgnt_meeting);
			else if (presMode != null && presMode.equalsIgnoreCase("MODE_FOREIGN"))
				presModeString = getString(R.string.call_mgnt_presence_mgnt_foreign);
			else if (presMode != null && presMode.equalsIgnoreCase("MODE_PRIVATE"))
				presModeString = getString(R.string.call_mgnt_presence_mgnt_private);
			if(!Constants.release)
				Log.d("On-the-go", "PresMgntMode SELECT_PRESENCE_MODE_CHANGED presModeString: "+presModeString);

			dialog = builder
					.setMessage(String.format(getString(R.string.call_mgnt_presence_mode_changed), presModeString))
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							backToKeypad();
							CallMgntPresenceMgntActivity.this
									.removeDialog(SELECT_PRESENCE_MODE_CHANGED);
						}
					}).setCancelable(false).create();
			break;
		// Same value as NOT_ALLOW_UNLIMITED_PLAN. CallForwardAsyncTask returns it when
		// CloudBucket.isUnlimitedPlan gives "true" in any case.
		case 7001:
			if(!Constants.release)
				Log.d("On-the-go", "It is a unlimited plan, cannot use VoIP.");
			dialog = builder.setMessage(R.string.cloud_buckey_not_allow_unlimited_plan_text).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    			}
    		}).setCancelable(false).create();
			break;
		// This case shows its own alert through HttpStatusCodeHandler and leaves dialog null.
		case PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL:
			if(!Constants.release)
				Log.d("On-the-go", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
			(new HttpStatusCodeHandler(this)).showUnauthorizedAlert();
			break;
			
		case PRES_MGNT_INVALID_MOBILE_NUMBER:
				dialog = builder.setTitle(R.string.call_mgnt_presence_mgnt_everywhere).setMessage(R.string.call_mgnt_presence_mgnt_prompt_everywhere_number_error_prompt).setPositiveButton(R.string.common_ok, null).create();
				break;
		case SELECT_OUT_OF_TOWN_ID:
			// Confirmation dialogs that start CallForwardAsyncTask only after OK. The Private one
			// reads the stored SIM ring number at the moment OK is pressed.
			dialog = builder.setTitle(R.string.call_mgnt_presence_mgnt_foreign).setMessage(R.string.call_mgnt_presence_mgnt_foreign_confirm_text).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					new CallForwardAsyncTask().execute("SELECT_OUT_OF_TOWN");
				}
			}).setNegativeButton(R.string.common_cancel, null).create();
			break;
		case SELECT_PRIVATE_LIFE_ID:
			dialog = builder.setTitle(R.string.call_mgnt_presence_mgnt_private).setMessage(R.string.call_mgnt_presence_mgnt_private_confirm_text).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					new CallForwardAsyncTask().execute("SELECT_PRIVATE_LIFE", dm.getlastUseSimRingNumber());
				}
			}).setNegativeButton(R.string.common_cancel, null).create();
			break;
		case PRES_MGNT_ENQUIRY_FAIL:
			// Also used for ACCOUNT_NOT_CHECK from the enquiry. OK returns to the tab activity,
			// and the dialog cannot be cancelled.
			dialog = builder.setMessage(R.string.call_mgnt_presence_mgnt_prompt_enquiry_fail).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int which) {
					backToKeypad();
		        }
		    }).create();
			break;
		case NO_INTERNET_CONNECTION:
			dialog = builder.setMessage(R.string.call_mgnt_presence_mgnt_connection_no_internet).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			break;
		case NO_INTERNET_CONNECTION_ENQUIRY:
			// Enquiry version of the no-internet dialog. OK finishes this screen, while the
			// mode-change version just closes.
			dialog = builder.setMessage(R.string.call_mgnt_presence_mgnt_connection_no_internet).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					CallMgntPresenceMgntActivity.this.finish();
				}
			}).create();

			break;
		case PRES_MGNT_BLOCK_NUM_MEETING:
			dialog = builder.setMessage(R.string.call_mgnt_presence_mgnt_prompt_block_meeting_number).setPositiveButton(R.string.common_ok, null).create();
			break;
		case NEED_SETUP_NUMBER:
			// OK sets the static SetupActivity.needSwitchToSetup flag and then goes back to the
			// tab activity.
			dialog = builder.setMessage(R.string.setup_warning).setCancelable(false).setPositiveButton(R.string.common_go, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					SetupActivity.needSwitchToSetup = true;
					backToKeypad();
				}
			}).create();
			break;
		}
		return dialog;
	}



	public void showAlertDialog(String text, int errorCode1, int errorCode2){
		// Non-cancelable alert used by the "metaswitch" callbacks. errorCode1 is the step number
		// and errorCode2 the API result code, so text "X" with 3 and 500 reads "X(3)(500)".
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle);
		builder.setCancelable(false);
		builder.setMessage(text+"("+errorCode1+")("+errorCode2+")");
		builder.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	public static void showDialogPRES_MGNT_FAIL(final Context m_context) {
		// Static, so it can be shown with any context. The suffix depends on the stored code: for
		// step 4, null gives "(4-#)", "E1" gives "(4-E1)" and "" gives "(4)".
		String alertMessage = null;
		if (callForwardAsyncFailErrorCode == null) {
			alertMessage = m_context.getString(R.string.call_mgnt_presence_mgnt_prompt_fail)
					+ "(" + callForwardAsyncFailAtAPIIndex + "-#)";
		} else if (!callForwardAsyncFailErrorCode.equals("")) {
			alertMessage = m_context.getString(R.string.call_mgnt_presence_mgnt_prompt_fail)
					+ "(" + callForwardAsyncFailAtAPIIndex + "-" + callForwardAsyncFailErrorCode + ")";
		} else {
			alertMessage = m_context.getString(R.string.call_mgnt_presence_mgnt_prompt_fail)
					+ "(" + callForwardAsyncFailAtAPIIndex + ")";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(m_context, R.style.SmartlineAlertDialogStyle);
		builder
				.setMessage(alertMessage)
				.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Resetting the code means a later failure that sets no code shows
								// only its step. The step number itself is left as it is.
								callForwardAsyncFailErrorCode = "";
							}
						});
		builder.create().show();
	}

	public static void showDialogVOIP_3G_NOT_ALLOWED(final Context m_context) {
		// Static helper built on the caller's context. It cannot be cancelled, and OK only closes
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context, R.style.SmartlineAlertDialogStyle);
		builder
				.setMessage(R.string.call_mgnt_presence_mgnt_connection_not_allow_3g_data_voip)
				.setCancelable(false)
				.setPositiveButton(R.string.common_ok, null);
		builder.create().show();
	}

	public boolean checkDestinationIsNumber(String number){
		// Accepts only digits, '+' and '-', in any order. "+852-91234567" passes and "9123 4567"
		// fails on the space. "" passes because the loop never runs, so callers test for empty
		// first.
		for (char ch : number.toCharArray()) {
			if(!Character.isDigit(ch) && !String.valueOf(ch).equals("+") && !String.valueOf(ch).equals("-")){
				return false;
			}
		}
		return true;
	}
	
	public static boolean checkDestinationIsHKMobileNumber(String dest){
		// Checks only the first character, which must be 4 to 9, and the length, which must be
		// exactly 8. The other characters are not tested here. "91234567" gives true; "912345678"
		// and "31234567" give false.
		if( dest.startsWith("4")
		    || dest.startsWith("5")
		    || dest.startsWith("6")
		    || dest.startsWith("7")
		    || dest.startsWith("8")
		    || dest.startsWith("9")){
			if(dest.length()==8){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
    /**
     * Navigates back to the dialpad screen.
     */
	private void backToKeypad(){
		Intent intent = new Intent(CallMgntPresenceMgntActivity.this, IFMCInternetCallTabActivity.class);
		startActivity(intent);
		CallMgntPresenceMgntActivity.this.finish();
	}

    /**
     * Navigates back to the login screen after a forced logout.
     */
	private void forceLogOut(){
		Intent intent = new Intent(CallMgntPresenceMgntActivity.this, LoginActivity.class);
		startActivity(intent);
    	CallMgntPresenceMgntActivity.this.finish();
	}

	/**
	 * Handles back navigation within the parent tab host.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// Inside a TabActivity, back on the home tab finishes this screen, and back on any
			// other tab switches to the home tab from getHomeTabPage. Without a parent the screen
			// finishes. Returning true consumes the key in every case.
			TabActivity parentTab = ((TabActivity) this.getParent());
			if (parentTab != null) {
				String currentTabTag = parentTab.getTabHost().getCurrentTabTag();
				String homeTabPage = dm.getHomeTabPage();
				if (currentTabTag.equals(homeTabPage)) {
					finish();
				} else {
					parentTab.getTabHost().setCurrentTabByTag(homeTabPage);
				}
			} else {
				finish();
			}
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Runs the out of town steps in order on the calling thread, each one a blocking API call. The
	 * first failure returns PRES_MGNT_FAIL with its step (1 to 8) in
	 * callForwardAsyncFailAtAPIIndex, or returns the unauthorized code. Only after every step
	 * succeeds are the mode, SIM ring status 1 and feature group "3" stored.
	 */
	public static int outOfTownMode(DataManipulate dataManipulate, String regId, Context context){
		
		//do not set out of town mode and return error if datamobile is not allow for voip phone call
				if(dataManipulate.getAllow3GVoip().equalsIgnoreCase("true")==false){
					// With getAllow3GVoip not "true" in any case, connection status 2 is rejected
					// before any API call. With any other status this flag is not checked.
					if(AppUtil.getDataConnectionStatus(context)== 2){
						return VOIP_3G_NOT_ALLOWED; //set out of town, under cellular connect and not 3g Voip is error
					}
				}
				
			// for FMC/Comm.Save User
				if (dataManipulate.getSoftphone().equals("TRUE")) { // is Softphone FMC
		
					// 1.SCA ON, set "Shared Call Appearance" ON
					if (Constants.release == false) {
						Log.d("On-the-go", "PresMgnt - Out of Town - 1.SCA ON (ONLY for Comm.Save User)");
					}
					// call API SCA ON		
					if( callAPIShallCallAppearance(true,dataManipulate) == false){
						callForwardAsyncFailAtAPIIndex = 1;
						return PRES_MGNT_FAIL;
					}
				}
				
				// SIM ring is switched off only for accounts where getAllowSIMRing returns "TRUE";
				// otherwise steps 2 and 3 are skipped.
				if( dataManipulate.getAllowSIMRing().equals("TRUE") ){ // is allow Sim Ring
						// Without recording and without the anywhere flag, SIM ring is turned off
						// with a PUT and its whitelist criteria are cleared. With either flag,
						// broadworksAnywhereToggleSimRing turns it off for the stored number.
						if ((dataManipulate.getRecording().equals("TRUE")==false) &&
							(dataManipulate.getBroadworkAnywhere().equalsIgnoreCase("TRUE")==false))
							{
							// 2.SIM RING OFF
							if (Constants.release == false) {
								Log.d("On-the-go", "PresMgnt - Out of Town - 2.SIM Ring OFF");
							}
							// call API sending SIM RING OFF
		
							String getRequestURL = "/com.broadsoft.xsi-actions/v2.0/user/"
									+ dataManipulate.getXSIUserName()
									+ "/services/SimultaneousRingPersonal";
		
							String encodedAuthString = dataManipulate
									.getEncodedAuthXSP();
							String ansConfirmationStr = dataManipulate
									.getAnswerConfirmationRequired();
		
							String lastUseSimRingNumber = dataManipulate.getlastUseSimRingNumber();
		
							// setupHttpSimRingXML gets state false, the stored SIM ring number and
							// the stored answer-confirmation value for the PUT body.
							String xmlString = OneCommSimultaneousActivity.setupHttpSimRingXML(false,
									lastUseSimRingNumber, ansConfirmationStr,dataManipulate);
		
							HttpXSPUtil httpXSPUtil = new HttpXSPUtil(
									Constants.XSP_HOST, getRequestURL,
									encodedAuthString, xmlString);
							// From runPut, 1104 fails step 2 and 1105 returns the unauthorized
							// code without a step number. Any other value lets the steps go on.
							int putXSP = httpXSPUtil.runPut(context);
		
							if (putXSP == 1104) {
								callForwardAsyncFailAtAPIIndex = 2;
								return PRES_MGNT_FAIL;
							} else if (putXSP == 1105) {
								return PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL;
							} 			
		
							// 3.Switch OFF SIM RING WhiteList
							if (Constants.release == false) {
								// Step 3 clears the SIM ring whitelist criteria by passing false.
								Log.d("On-the-go", "PresMgnt - Out of Town - 3.Switch OFF SIM RING WhiteList");
							}
							// call API PUT SIM RING: DISABLE ALL WhiteList
							if( OneCommSimultaneousActivity.callAPISimRingPersonalModifyCriteria(false,dataManipulate) == false){
								callForwardAsyncFailAtAPIIndex = 3;
								return PRES_MGNT_FAIL;
							}
						}else{ // broad work anywhere exist
							// 1.disable send sim ring and whitelist setting 
							if (Constants.release == false) {
								Log.d("On-the-go", "PresMgnt - Out of Town - 1.Disable Broadworks Anywhere");
							}
							
							AbstractConstants.XSPStatusEnum getXspStatus = HttpXSPUtil
							.broadworksAnywhereToggleSimRing(context, false,dataManipulate.getlastUseSimRingNumber() );
							
							// FALSE counts as a step 2 failure. E401 returns the unauthorized code
							// without setting a step.
							if(getXspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
								callForwardAsyncFailAtAPIIndex = 2;
								return PRES_MGNT_FAIL;
							}else if(getXspStatus.equals(AbstractConstants.XSPStatusEnum.E401)){
								return PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL;
							}			
		
						}			
								
			
				}
				
			// 4.callFwd CFA disactive, CFB disactive, CFNA disactive	===> INVOKE API
				if (Constants.release == false) {
					Log.d("On-the-go", "PresMgnt - Out of Town - 4-1.callFwd CFA disactive");
				}
				// CFA is turned off for every user. CFB and CFNA are turned off only when
				// getIsOneCommUser is non-null and not "true" in any case, and all three count as
				// step 4.
				if( OneCommSimultaneousActivity.callAPICallFwd("CFA", "", "disactive",dataManipulate) == false){
					callForwardAsyncFailAtAPIIndex = 4;
					return PRES_MGNT_FAIL;
				}
				if( dataManipulate.getIsOneCommUser() != null && !dataManipulate.getIsOneCommUser().equalsIgnoreCase("true")){ // is normal user
		
					if (Constants.release == false) {
						Log.d("On-the-go", "PresMgnt - Out of Town - 4-2.callFwd CFB disactive");
					}
					if( OneCommSimultaneousActivity.callAPICallFwd("CFB", "", "disactive",dataManipulate) == false){
						callForwardAsyncFailAtAPIIndex = 4;
						return PRES_MGNT_FAIL;
					}
					if (Constants.release == false) {
						Log.d("On-the-go", "PresMgnt - Out of Town - 4-3.callFwd CFNA disactive");
					}
					if( OneCommSimultaneousActivity.callAPICallFwd("CFNA", "", "disactive",dataManipulate) == false){
						callForwardAsyncFailAtAPIIndex = 4;
						return PRES_MGNT_FAIL;
					}
				}
				
			// 5.User Voice Messaging Setting CFBCFNA ON
				if( "FALSE".equals(dataManipulate.getIsOneCommUser()) ){ // "FALSE" mean normal user
					// Step 5 needs exactly "FALSE". A lower-case "false" runs the CFB and CFNA
					// calls above but skips this one.
					if (Constants.release == false) {
						Log.d("On-the-go", "PresMgnt - Out of Town - 5.User Voice Messaging Setting CFBCFNA "+ "ON");
					}
					if( OneCommSimultaneousActivity.callAPIUserModifyVoiceManagement("CFBCFNA", "ON",dataManipulate) == false){
						callForwardAsyncFailAtAPIIndex = 5;
						return PRES_MGNT_FAIL;
					}
				}	
				
			// 6.User Voice Messaging Setting VM OFF
				if (Constants.release == false) {
					Log.d("On-the-go", "PresMgnt - Out of Town - 6.User Voice Messaging Setting VM OFF");
				}
				
				// Voicemail is turned off for every user, as step 6.
				if( OneCommSimultaneousActivity.callAPIUserModifyVoiceManagement("VM", "OFF",dataManipulate) == false){
					callForwardAsyncFailAtAPIIndex = 6;
					return PRES_MGNT_FAIL;
				}		
			
			// 7.set Feature Group to 3
				if (Constants.release == false) {
					Log.d("On-the-go", "PresMgnt - Out of Town - 7.set Feature Group to 3");
				}
				if( OneCommSimultaneousActivity.callAPISetFeatureGroup("3",dataManipulate) == false){
					callForwardAsyncFailAtAPIIndex = 7;
					return PRES_MGNT_FAIL;
				}
		
			// 8.DeRegister Broadsoft Push Notification
				if(Constants.debugMultiDevicesLabel){
					// Step 8 runs only when debugMultiDevicesLabel is true. An empty push token
					// skips it without failing the change.
					if (Constants.release == false) {
						Log.d("On-the-go", "PresMgnt - Out of Town - 8.DeRegister Broadsoft Push Notification");
					}
					
					if(regId.equals("")){
						if (Constants.release == false) {
							Log.d("On-the-go", "PresMgnt - Out of Town - 8. regId is empty");
						}
						
					}else{
						String[] getMobileNumber = {"CallMgntPresenceMgntActivity"};
						String getMobileNumberResult; 
						
						getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(context,dataManipulate , getMobileNumber[0]);
						if (Constants.release == false) {
							Log.d("On-the-go", "getMobileNumberResult: " + getMobileNumberResult);
						}
						// A result that is null or not "0" fails the change at this point.
						if (getMobileNumberResult == null || !getMobileNumberResult.equals("0") ){
							if (Constants.release == false) {
								Log.d("On-the-go", "Get mobile number failed.");		
							}
							return PRES_MGNT_FAIL;
						}
						
						// Passes "3", the out of town feature group, to the register or deregister
						// helper. FALSE and E401 both count as a step 8 failure here.
						AbstractConstants.XSPStatusEnum getXspStatus = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(context, dataManipulate, regId, "3");
						if(getXspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
							callForwardAsyncFailAtAPIIndex = 8;
							return PRES_MGNT_FAIL;
						}else if(getXspStatus.equals(AbstractConstants.XSPStatusEnum.E401)){
							callForwardAsyncFailAtAPIIndex = 8;
							return PRES_MGNT_FAIL;							
						}					
						
					}
				}
	
				if (Constants.release == false) {
					Log.d("On-the-go",
							"PresMgntMode setSelectedPresMgntMode: MODE_FOREIGN ");
				}	
				
				// Stored only after every API step returned without failure, so a failed change
				// leaves the previous mode in place for displayStatus.
				dataManipulate.setSelectedPresMgntMode("MODE_FOREIGN");
				dataManipulate.setSimultaneousRingStatus(1);					
				
				dataManipulate.setFeatureGroup("3");
				
				return PRES_MGNT_SUCCESS_FOREIGN; 
	}

	
		
	private void setApplicationLanguage(String locale) {

		// Sets the locale on both the activity's and the application's resources, so strings read
		// through getApplicationContext follow the same language as the screen.
		Resources activityRes = getResources();
		Configuration activityConf = activityRes.getConfiguration();
		Locale newLocale = new Locale(locale);
		activityConf.setLocale(newLocale);
		activityRes.updateConfiguration(activityConf, activityRes.getDisplayMetrics());

		Resources applicationRes = getApplicationContext().getResources();
		Configuration applicationConf = applicationRes.getConfiguration();
		applicationConf.setLocale(newLocale);
		applicationRes.updateConfiguration(applicationConf, applicationRes.getDisplayMetrics());
	}
	
    // Dismisses the call forward dialog after 7 seconds
    private void DelayTimer() {
        // The task runs on the Timer's own thread 7000 ms after scheduling. It dismisses the
        // progress dialog and then cancels the timer, so the thread ends.
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
            	dismissCallForwardDialog();
            	timer.cancel();
            }
        };
        timer = new Timer("disconnectTimer1");

        long delay = 7000L;
        timer.schedule(task, delay);

    }
	
	/**
	 * On API 21+, registers a NetworkCallback for a request with default capabilities. The
	 * callback goes in a static field of IFMCInternetCallTabActivity so
	 * unregBroadcastReceiver can remove it.
	 */
	public void regBroadcastReceiver() {
		// The old flag value is saved before the flag is set. The pre-21 branch therefore
		// registers a receiver only on the first call since the last unregBroadcastReceiver.
		boolean wasSipReg = alreadySipReg;
		alreadySipReg = true;
		if (Constants.release == false) {
			Log.d("On-the-go","regBroadcastReceiver");
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { 
			ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

			if( conMgr != null ){
				NetworkRequest.Builder builder = new NetworkRequest.Builder();

				// Any earlier callback in the static field is unregistered first, so only one
				// stays registered, whichever screen registered it.
				if (IFMCInternetCallTabActivity.mNetworkCallBack != null) {
					conMgr.unregisterNetworkCallback(IFMCInternetCallTabActivity.mNetworkCallBack);
				}
				IFMCInternetCallTabActivity.mNetworkCallBack = new NetworkCallBack(this);
				conMgr.registerNetworkCallback(builder.build(), IFMCInternetCallTabActivity.mNetworkCallBack);
			}
		}else{
			if (wasSipReg == false) {
		
			IFMCInternetCallTabActivity.mBroadcastreceiver = new NetworkManager();
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(IFMCInternetCallTabActivity.mBroadcastreceiver, filter, RECEIVER_EXPORTED);
			}
		}
	}


	public void unregBroadcastReceiver() {
		if (Constants.release == false) {
			Log.d("On-the-go","unregBroadcastReceiver");
		}
		// Clearing the flag lets the next regBroadcastReceiver register again. Nulling the static
		// fields makes a second unregister call do nothing.
		alreadySipReg = false;
	if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { 
		ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if( connMgr != null && IFMCInternetCallTabActivity.mNetworkCallBack != null){					
			connMgr.unregisterNetworkCallback(IFMCInternetCallTabActivity.mNetworkCallBack);
			IFMCInternetCallTabActivity.mNetworkCallBack = null;
		}
	}else{
		if(IFMCInternetCallTabActivity.mBroadcastreceiver != null){
			unregisterReceiver(IFMCInternetCallTabActivity.mBroadcastreceiver);
			IFMCInternetCallTabActivity.mBroadcastreceiver = null; 
		}
		}
	}

	
	/**
	 * Runs the meeting steps for a number or the literal "VM" on the task's background thread. It
	 * returns at the first failure, with the step (1 to 6) in callForwardAsyncFailAtAPIIndex or a
	 * validation code. Only at the end are meeting status, last choice, mode and feature group "2"
	 * stored.
	 */
	private int inAMeettingMode(String meetingNumberTemp){
		String meetingNumber = meetingNumberTemp;
	
			// For voicemail, forwarding is cleared and voicemail turned on, all counted as step 1.
			// meetingNumber is then set to "" to mark the voicemail case for the storing at the
			// end.
			if( meetingNumber.equals("VM") ){ // if select VOICE MAIL as Call Forwarding
				
			// 1-1.callFwd CFA disactive
				if (Constants.release == false) {
					Log.d("On-the-go", "PresMgnt - In a Meeting - 1-1.callFwd CFA disactive");			
				}
				
				if( OneCommSimultaneousActivity.callAPICallFwd("CFA", "", "disactive",dm) == false){
					callForwardAsyncFailAtAPIIndex = 1;
					return PRES_MGNT_FAIL;
				}
				if( dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true")){ // if is normal user : not one Comm user
					// 1-2.callFwd CFB disactive				
					if (Constants.release == false) {
						Log.d("On-the-go", "PresMgnt - In a Meeting - 1-2.callFwd CFB disactive");
					}
					if( OneCommSimultaneousActivity.callAPICallFwd("CFB", "", "disactive",dm) == false){
						callForwardAsyncFailAtAPIIndex = 1;
						return PRES_MGNT_FAIL;
					}
				
			// 1-3.callFwd CFNA disactive
					if (Constants.release == false) {
						Log.d("On-the-go", "PresMgnt - In a Meeting - 1-3.callFwd CFNA disactive");
					}
					if( OneCommSimultaneousActivity.callAPICallFwd("CFNA", "", "disactive",dm) == false){
						callForwardAsyncFailAtAPIIndex = 1;
						return PRES_MGNT_FAIL;
					}
				}
					
				// 1-4.User Modify Voice Management VM ON
				if (Constants.release == false) {
					Log.d("On-the-go", "PresMgnt - In a Meeting - 1-4.User Modify Voice Management VM ON");
				}
				if( OneCommSimultaneousActivity.callAPIUserModifyVoiceManagement("VM", "ON",dm) == false){
					callForwardAsyncFailAtAPIIndex = 1;
					return PRES_MGNT_FAIL;
				}
				
				meetingNumber = "";		
			} else{ // else forward to a number
				// A number must be non-empty, hold only digits, + and -, and pass both
				// CallNumberProcess block checks before any API call is made.
				if( (meetingNumber == null) || meetingNumber.equals("") ){
					return PRES_MGNT_INVALID_NUMBER;
				}else
					if ( checkDestinationIsNumber(meetingNumber) == false) {
						return PRES_MGNT_INVALID_NUMBER;
					}else{
						
						String phoneNumberString;					
						
						// Either block check returns PRES_MGNT_BLOCK_NUM_MEETING before any
						// forwarding is touched, and its dialog tells the user the number is
						// blocked.
						phoneNumberString= meetingNumber;
	
					// 0.Check if the meetingNumber is blocked
						
						if (CallNumberProcess.isCallNumberBlocked(meetingNumber,this)) {
							return PRES_MGNT_BLOCK_NUM_MEETING;
						}
						
						if (CallNumberProcess.isNumberBlocked(meetingNumber,this)) {
							return PRES_MGNT_BLOCK_NUM_MEETING;
						}
						
						
				
					// 1-1.callFwd CFA disactive
						if (Constants.release == false) {
							Log.d("On-the-go", "PresMgnt - In a Meeting - 1-1.callFwd CFA disactive");
						}
						if( OneCommSimultaneousActivity.callAPICallFwd("CFA", "", "disactive",dm) == false){
							callForwardAsyncFailAtAPIIndex = 1;
							return PRES_MGNT_FAIL;
						}	
						if( dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true")){				
							
					// 1-2.callFwd CFB disactive
							if (Constants.release == false) {
								Log.d("On-the-go", "PresMgnt - In a Meeting - 1-2.callFwd CFB disactive");
							}
							if( OneCommSimultaneousActivity.callAPICallFwd("CFB", "", "disactive",dm) == false){
								callForwardAsyncFailAtAPIIndex = 1;
								return PRES_MGNT_FAIL;
							}		
					// 1-3.callFwd CFNA disactive
							if (Constants.release == false) {
								Log.d("On-the-go", "PresMgnt - In a Meeting - 1-3.callFwd CFNA disactive");
							}
							if( OneCommSimultaneousActivity.callAPICallFwd("CFNA", "", "disactive",dm) == false){
								callForwardAsyncFailAtAPIIndex = 1;
								return PRES_MGNT_FAIL;
							}				
						}
						
					// 1-4.callFwd CFA active	==> API	
						
						if (Constants.release == false) {
							Log.d("On-the-go", "PresMgnt - In a Meeting - 1-4.callFwd CFA active to "+ phoneNumberString);
						}
						// CFA is cleared first and then set active to the number, all counted as
						// step 1. CFB and CFNA are cleared only when getIsOneCommUser is not
						// "true".
						if( OneCommSimultaneousActivity.callAPICallFwd("CFA", phoneNumberString, "active",dm) == false){
							callForwardAsyncFailAtAPIIndex = 1;
							return PRES_MGNT_FAIL;
						}
									
					}
			}
			
			// 2.SIM RING OFF
	// Check SIM RING		
			if( (dm.getRecording().equals("TRUE") == false) &&
					(dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE") == false ))
				{					
					// Without recording and without the anywhere flag, only the SIM ring whitelist
					// criteria are turned off, as step 2.
					if (Constants.release == false) {
						Log.d("On-the-go", "PresMgnt - In a Meeting - 2.Switch OFF SIM RING WhiteList");
					}
				
					if( OneCommSimultaneousActivity.callAPISimRingPersonalModifyCriteria(false,dm) == false){
						callForwardAsyncFailAtAPIIndex = 2;
						return PRES_MGNT_FAIL;
					}						
				} else{ // broad work anywhere exist				
					// 2.delete the VIP list, then modify it with criteria Any
					if (Constants.release == false) {
						Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 2.Modify VIP List with Criteria is Any");
					}
					// With either flag, the VIP list is deleted and then rewritten with criteria
					// false and no list. FALSE from either call fails step 2, and E401 from the
					// delete returns the unauthorized code.
					AbstractConstants.XSPStatusEnum getXspStatus = HttpXSPUtil
							.broadworksAnywhereDeleteVIPList(this, dm.getlastUseSimRingNumber() );
					if(getXspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
						callForwardAsyncFailAtAPIIndex = 2;
						return PRES_MGNT_FAIL;
					}else if(getXspStatus.equals(AbstractConstants.XSPStatusEnum.E401)){
						return PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL;
					}
		
					AbstractConstants.XSPStatusEnum getXspStatusAnswer =	HttpXSPUtil
							.broadworksAnywhereModifyVIPList(this, dm.getlastUseSimRingNumber(),false,null );
					
					if(getXspStatusAnswer.equals(AbstractConstants.XSPStatusEnum.FALSE)){
						callForwardAsyncFailAtAPIIndex = 2;
						return PRES_MGNT_FAIL;
					}
		
				}	
		
			// 3.SCA OFF, set "Shared Call Appearance" OFF
			//ONLY for Comm.Save User
			if (dm.getSoftphone().equals("TRUE")) { // is Softphone FMC
				// Shared call appearance is turned off only for softphone users, as step 3. A
				// failed call also stores its result code for the failure dialog.
				if (Constants.release == false) {
					Log.d("On-the-go", "PresMgnt - In a Meeting - 3.SCA OFF (ONLY for Comm.Save User)");
				}
				// call API SCA OFF
				if( callAPIShallCallAppearance(false,dm) == false){
					callForwardAsyncFailAtAPIIndex = 3;
					return PRES_MGNT_FAIL;
				}
			} 	
			
			// 4.setCSBizCat to 3
			if (Constants.release == false) {
				// Step 4 sets the biz category "3" and step 5 the feature group "2", in that
				// order.
				Log.d("On-the-go", "PresMgnt - In a Meeting - 4.setCSBizCat to 3");
			}		
			// call API setCSBizCat: 3
			if( OneCommSimultaneousActivity.callAPISetCSBizCategory("3",dm) == false){
				callForwardAsyncFailAtAPIIndex = 4;
				return PRES_MGNT_FAIL;
			}	
		
			// 5.Set Feature Group to 2
				if (Constants.release == false) {
					Log.d("On-the-go", "PresMgnt - In a Meeting - 5.Set Feature Group to 2");
				}		
				
				if( OneCommSimultaneousActivity.callAPISetFeatureGroup("2",dm) == false){
					callForwardAsyncFailAtAPIIndex = 5;
					return PRES_MGNT_FAIL;
				}		
		
		
			// 6.DeRegister Broadsoft Push Notification 
				if(Constants.debugMultiDevicesLabel){		
					if (Constants.release == false) {
						Log.d("On-the-go",
							"PresMgnt - In a Meeting - 6.DeRegister Broadsoft Push Notification");
					}
					String regId = MyInstanceIDListenerService.getToken();
					// An empty push token skips step 6 without failing. A failed mobile number
					// lookup returns PRES_MGNT_FAIL before the helper is called with group "2".
					if (regId.equals("")) {
		
						if (Constants.release == false) {
							Log.d("On-the-go", "PresMgnt - In a Meeting - 6. regId is empty");
						}
		
					} else {	
						String[] getMobileNumber  = { "CallMgntPresenceMgntActivity" };
						String getMobileNumberResult;
						getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(this, dm ,getMobileNumber[0]);
						if (Constants.release == false) {
							Log.d("On-the-go", "getMobileNumberResult: " + getMobileNumberResult);
						}
						if (getMobileNumberResult != null
								&& getMobileNumberResult.equals("0")) {
							// no error
						} else{
							if (Constants.release == false) {			
									Log.d("On-the-go", "Get mobile number failed.");		
							}	
							return PRES_MGNT_FAIL;
						}
						
						AbstractConstants.XSPStatusEnum getXspStatus = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification
									( this, dm, regId, "2");
						if(getXspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
							callForwardAsyncFailAtAPIIndex = 6;
							return PRES_MGNT_FAIL;
						}else if(getXspStatus.equals(AbstractConstants.XSPStatusEnum.E401)){
							callForwardAsyncFailAtAPIIndex = 6;
							return PRES_MGNT_FAIL;							
						}
					}
				}			
			
			// Example: a choice of "91234567" stores status TRUE and "91234567" as both the last
			// meeting number and the last choice, so inAMeetingClick reuses that number next time.
			// "VM" stores status FALSE and keeps the old number.
			if(meetingNumber.equals("")){ // meeting number is VOICEMAIL type
				
				if (Constants.release == false) {
					Log.d("On-the-go", "Call Forwarding to VM: Setting Meeting Status FALSE, MeetingNumber remains: " + dm.getLastUseMeetingNumber());
				}			
	
				dm.setMeetingStatus("FALSE");
				dm.setLastSelectedMeetingSetting("VM");
			}else{ // meeting number is real number:
				
				if (Constants.release == false) {
					Log.d("On-the-go", "Call Forwarding to " + meetingNumber + ": Setting Meeting Status TRUE, MeetingNumber change: " + meetingNumber);
				}
				
				dm.setMeetingStatus("TRUE");
				dm.setLastUseMeetingNumber(meetingNumber);				
				dm.setLastSelectedMeetingSetting(meetingNumber);
			}
			if (Constants.release == false) {
				Log.d("On-the-go", "PresMgntMode setSelectedPresMgntMode: MODE_MEETING ");
			}
			dm.setSelectedPresMgntMode("MODE_MEETING");		
		
			dm.setFeatureGroup("2");
		
			return PRES_MGNT_SUCCESS_MEETING;
	}

	/**
	 * Starts the "metaswitch" chain. A POST sets the rules with enable, and its success triggers
	 * the GET in getMetaSwitchFindMeFollowMeAndRules. firstTime is true from the click handlers
	 * and false only on the retry after a new session id.
	 */
	public void setMetaSwitchFindMeFollowMeAndRules(final boolean firstTime, final boolean enable, final int pmMode, final String callForwardNumber) {
		showCallForwardDialog();		

		// The call-through mobile number is used for both the POST and the GET, whichever number
		// the mode itself uses.
		final String callThroughNumber = dm.getCallThroughMobileNumber();
		
		PlatformAPI.metaSwitchFindMeFollowMeAndRules (this, 
				callThroughNumber, 
				enable, "POST", new ApiResultCallback() {
			
			
			@Override
			public void onSuccessResult(int errorCode, String result ) {
				getMetaSwitchFindMeFollowMeAndRules(firstTime, callThroughNumber, enable, pmMode, callForwardNumber);
		
			}

			@Override
			public void onFailResult(int errorCode, String result) {
				dismissCallForwardDialog();
				// Any failure in this part of the chain is reported as step 1 with the API result
				// code.
				showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1, errorCode);
			}
		});		
	}

	public void getMetaSwitchFindMeFollowMeAndRules(final boolean firstTime, String callThroughNumber, final boolean enable, final int pmMode, final String callForwardNumber){
		// The GET is sent with enable false. Only its body is inspected, by substring, in the
		// order below.
		PlatformAPI.metaSwitchFindMeFollowMeAndRules(this, callThroughNumber, false, "GET", new ApiResultCallback() {
			
			@Override
			public void onSuccessResult(int errorCode, String result ) {
				
				// An expired session triggers one fresh session id and a full restart with
				// firstTime false. A second expiry ends with the step 1 alert, so the chain cannot
				// loop. A body containing "errors" or "updateErrors" also fails as step 1, and
				// anything else counts as success.
				if(result.contains("sessionExpired")){
					
					if(firstTime){
						if (Constants.release == false) {
							Log.d("On-the-go","Session ID is expired first time.");
						}
						callApiGetMsSessionId(CallMgntPresenceMgntActivity.this, enable, pmMode, callForwardNumber);
					}else{
						if (Constants.release == false) {
							Log.d("On-the-go","Session ID is expired second time.");
						}
						dismissCallForwardDialog();
						showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1, errorCode);
					}
					
				}else if(result.contains("errors")){
					if (Constants.release == false) {
						Log.d("On-the-go","Unknown errors.");
					}
					dismissCallForwardDialog();
					showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1, errorCode);
				}else if(result.contains("updateErrors")){
					if (Constants.release == false) {
						Log.d("On-the-go","update errors.");
					}
					dismissCallForwardDialog();
					showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1, errorCode);
				}else{
					if (Constants.release == false) {
						Log.d("On-the-go","metaSwitchFindMeFollowMeAndRules post again success");
					}

					// Example: leaving Everywhere (feature group "1") for Private (2010) goes to
					// metaSwitchCancelCFA. When the stored group is "2", or the target is Meeting
					// (2008, equal to PMMD_CALL_FORWARD__2008), the chain sets CFA, CFNA and VM
					// instead.
					if(!dm.getFeatureGroup().equalsIgnoreCase( "2" ) &&
							pmMode != 2008 ){
						metaSwitchCancelCFA(pmMode);
						
					}else{
						
						metaSwitchSetCfaCfnaVm(pmMode, callForwardNumber);
						
					}					
										
				}
			}
			
			@Override
			public void onFailResult(int errorCode, String result) {
				dismissCallForwardDialog();
				showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1, errorCode);
			}
		});	
		
	}	

// Presence management: MetaSwitch call-forwarding requests and the resulting presence mode changes.
    private final static int PMINT_MOBILE_DATA_NETWORK = 2010;

    /**
     * Values passed to setSimultaneousRingStatus. The Private and voicemail meeting paths pass the
     * literal 2 instead.
     */
    public final static int ALLOW_FROM_BACKGROUND = 1;
    public final static int NOT_ALLOW_FROM_BACKGROUND = 0;

    public final static int PMMD_GO_HK_WIFI__2007 = 2007;
    public final static int PMMD_CALL_FORWARD__2008 = 2008;
    public final static int PMMD_HOME_WIFI_NETWORK__2009 = 2009;


    /**
     * Passed to generatePresMgntNotification to pick the notification that matches the mode after
     * a change or an enquiry.
     */
    public enum NotiType { MODE_EVERYWHERE, MODE_MEETING, MODE_FOREIGN, MODE_PRIVATE, OTHERS }

    /** MetaSwitch get session id*/
    public void callApiGetMsSessionId(final Context context , final boolean enable, final int pmMode, final String callForwardNumber) {

        // Gets a session with the stored fixed line number and password. Success restarts
        // setMetaSwitchFindMeFollowMeAndRules with firstTime false; failure ends the chain with
        // the step 1 alert.
        DataManipulate dataManipulate = new DataManipulate(context);
        String fixedLineNumber = dataManipulate.getFixedNumber();
        String  metaSwitchUserPw= dataManipulate.getMetaSwitchUserPw();

        PlatformAPI.metaSwitchGetSessionId(context, fixedLineNumber,metaSwitchUserPw, new ApiResultCallback() {


            @Override
            public void onFailResult(int resultCode, String resultMessage) {

                if (!Constants.release)
                    Log.d("On-the-go", "callApiGetMsSessionId fail");

                dismissCallForwardDialog();
                showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1,resultCode);

            }

            @Override
            public void onSuccessResult(int resultCode, String resultMessage) {
                if (!Constants.release)
                    Log.d("On-the-go", "callApiGetMsSessionId success, call api setMetaSwitchFindMeFollowMeAndRules again.");

                setMetaSwitchFindMeFollowMeAndRules(false, enable, pmMode, callForwardNumber);

            }

        });
    }


    /** Use MetaSwitch cancel CFA*/
    public void metaSwitchCancelCFA(final int pmMode) {

        // Success hands an empty forward number to metaSwitchPmResultHandle. Failure is reported
        // as step 3 and closes the progress dialog.
        PlatformAPI.metaSwitchCancelCFA(this, "POST", new ApiResultCallback() {

            @Override
            public void onFailResult(int resultCode, String resultMessage) {

                if (!Constants.release) Log.d("On-the-go", "metaSwitchCancelCFA fail");

                dismissCallForwardDialog();

                showAlertDialog(getString(R.string.meta_switch_set_cf_fail), 3,resultCode);

            }

            @Override
            public void onSuccessResult(int resultCode, String resultMessage) {

                if (!Constants.release) Log.d("On-the-go", "metaSwitchCancelCFA success");

                // The empty number passed on means this path never stores a meeting number.
                metaSwitchPmResultHandle(pmMode, "");

            }

        });



    }

    /** Use MetaSwitch set CFA, CFNA and VM*/
    public void metaSwitchSetCfaCfnaVm(final int pmMode, final String callForwardNumber) {

        // Values sent by pmMode: any mode but 2008 sends flag "false" with cfnaVm "24"; Meeting
        // with a number sends "true" with "24"; Meeting with "" sends "false" with "0".
        String flag = "false";

        //default CFNA to VM: 24 sec
        String cfnaVm = "24";

        if (pmMode == PMMD_CALL_FORWARD__2008) {

            flag = "true";

            if (callForwardNumber.equals("")) {
                //Goto VM : cfnaVm:0 sec
                cfnaVm = "0";
                flag = "false";
            }
        }

        PlatformAPI.metaSwitchCfaCfnaVm( this, "POST",flag, callForwardNumber,"false", "", cfnaVm, new ApiResultCallback() {

            @Override
            public void onFailResult(int resultCode, String resultMessage) {

                if (!Constants.release) Log.d("On-the-go", "metaSwitchCfaCfnaVm fail");

                dismissCallForwardDialog();

                showAlertDialog(getString(R.string.meta_switch_set_cf_fail), 3,resultCode);

            }

            @Override
            public void onSuccessResult(int resultCode, String resultMessage) {

                if (!Constants.release) Log.d("On-the-go", "metaSwitchCfaCfnaVm,Cfna,Vm success");

                // The forward number is passed on so metaswitchCallInAMeeting can tell voicemail
                // ("") from a real number.
                metaSwitchPmResultHandle(pmMode, callForwardNumber);

            }

        });




    }

    public void metaSwitchPmResultHandle(final int pmMode,final  String callForwardNumber) {

        // Two independent checks. The first either sets feature group "3" for Out of town or
        // unregisters SIP for every other mode. The second runs the feature group call, then the
        // biz category call, for Everywhere, Meeting or Private. The progress dialog stays up
        // until the last callback dismisses it.
        if (pmMode == PMMD_HOME_WIFI_NETWORK__2009) {
            PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(this, "3", null, new ApiResultCallback() {

                @Override
                public void onFailResult(int resultCode, String resultMessage) {
                    dismissCallForwardDialog();

                    showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 7,resultCode);
                }

                @Override
                public void onSuccessResult(int resultCode, String resultMessage) {

                    // Mode and SIM ring status change only after the feature group call succeeded,
                    // so a failure leaves the stored mode as it was.
                    dm.setSelectedPresMgntMode("MODE_FOREIGN");
                    dm.setSimultaneousRingStatus(ALLOW_FROM_BACKGROUND);

                    //Do Pjsip Registration
                    if (!MobileSipService.getInstance().isConnected() ) {
                        if (!Constants.release)
                            Log.d("On-the-go","doSipReg");
                        // SIP registration starts here unless getHaveCommSaveRole is "TRUE" and
                        // getOpenBizTravelerApp is true. Those users get the foreign detail screen
                        // below instead.
                        if(!dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE") || !dm.getOpenBizTravelerApp()){
                            try {
                                doSipReg();
                            } catch (Exception e) {
                                if(!Constants.release)
                                    Log.d("On-the-go","Error Occur ");

                            }
                        }
                    }

                    if (dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE") && dm.getOpenBizTravelerApp()){
                        Intent terms_intent	= new Intent(CallMgntPresenceMgntActivity.this,CallMgntPresenceMgntForeignActivity.class);
                        startActivityForResult(terms_intent,INTENT_REQ_FOREIGN);
                    }
                    OneCommSimultaneousActivity.generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_FOREIGN);
                    if(dm.getIsOneCommUser().equalsIgnoreCase("true")) {
                        if(!Constants.release)
                            Log.d("On-the-go"," showDialog(SELECT_PRESENCE_MODE_CHANGED);");
                    }
                    dismissCallForwardDialog();
                }
            });


        }
        else {

            // NetworkManager.CHANGE_TO_CONNECTING covers a registration that is still in progress;
            // doSipReg resets it to false.
            if (MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) {

                if (!Constants.release)
                    Log.d("On-the-go","doSipUnreg");
                OneCommSimultaneousActivity.doSipUnreg(this);
            }
        }


        if (pmMode == PMMD_GO_HK_WIFI__2007) {

            // Each chain sends its feature group in the second argument first and "3" in the third
            // argument next. Each call reports its own step number on failure: 8 and 7 for
            // Everywhere.
            PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(this, "1", null, new ApiResultCallback() {
                @Override
                public void onFailResult(int resultCode, String resultMessage) {
                    dismissCallForwardDialog();
                    showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 8, resultCode);
                }

                @Override
                public void onSuccessResult(int resultCode, String resultMessage) {

                    PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(CallMgntPresenceMgntActivity.this, null, "3", new ApiResultCallback() {
                        @Override
                        public void onFailResult(int resultCode, String resultMessage) {
                            dismissCallForwardDialog();
                            showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 7, resultCode);
                        }

                        @Override
                        public void onSuccessResult(int resultCode, String resultMessage) {
                            dm.setSelectedPresMgntMode("MODE_EVERYWHERE");

                            if(dm.getIsAccountMustChangePassword().equals("TRUE"))
                            {
                                dm.setIsAccountMustChangePassword("FALSE");
                            }

                            Intent terms_intent	= new Intent(CallMgntPresenceMgntActivity.this,CallMgntPresenceMgntEverywhereActivity.class);
                            startActivityForResult(terms_intent,INTENT_REQ_EVERYWHERE);
                            OneCommSimultaneousActivity.generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_EVERYWHERE);

                            // When SIM ring is allowed the status becomes
                            // NOT_ALLOW_FROM_BACKGROUND (0); otherwise it becomes
                            // ALLOW_FROM_BACKGROUND (1).
                            if(dm.getAllowSIMRing().equals("TRUE"))
                                dm.setSimultaneousRingStatus(NOT_ALLOW_FROM_BACKGROUND);
                            else
                                dm.setSimultaneousRingStatus(ALLOW_FROM_BACKGROUND);

                            unregBroadcastReceiver();

                            if(dm.getIsOneCommUser().equalsIgnoreCase("true")) {
                                if(!Constants.release)
                                    Log.d("On-the-go"," showDialog(SELECT_PRESENCE_MODE_CHANGED);");
                            }
                            dismissCallForwardDialog();
                        }
                    });
                }
            });
        } else if (pmMode == PMMD_CALL_FORWARD__2008) {

            // Meeting reports steps 5 and 4 for its two calls. On success metaswitchCallInAMeeting
            // stores the choice and opens the meeting screen.
            PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(this, "2", null, new ApiResultCallback() {
                @Override
                public void onFailResult(int resultCode, String resultMessage) {
                    dismissCallForwardDialog();
                    showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 5,resultCode);
                }

                @Override
                public void onSuccessResult(int resultCode, String resultMessage) {

                    PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(CallMgntPresenceMgntActivity.this, null, "3", new ApiResultCallback() {
                        @Override
                        public void onFailResult(int resultCode, String resultMessage) {
                            dismissCallForwardDialog();
                            showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 4,resultCode);
                        }

                        @Override
                        public void onSuccessResult(int resultCode, String resultMessage) {
                            metaswitchCallInAMeeting(callForwardNumber);
                        }
                    });
                }
            });
        }else if (pmMode == PMINT_MOBILE_DATA_NETWORK) {

            // Private uses group "4" and reports steps 8 and 7. On success it sets SIM ring status
            // 2 before unregistering the network listener.
            PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(this, "4", null, new ApiResultCallback() {
                @Override
                public void onFailResult(int resultCode, String resultMessage) {
                    dismissCallForwardDialog();
                    showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 8,resultCode);
                }

                @Override
                public void onSuccessResult(int resultCode, String resultMessage) {

                    PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(CallMgntPresenceMgntActivity.this, null, "3", new ApiResultCallback() {
                        @Override
                        public void onFailResult(int resultCode, String resultMessage) {
                            dismissCallForwardDialog();
                            showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 7, resultCode);

                        }

                        @Override
                        public void onSuccessResult(int resultCode, String resultMessage) {
                            dm.setSelectedPresMgntMode("MODE_PRIVATE");

                            if(dm.getIsAccountMustChangePassword().equals("TRUE"))
                            {
                                dm.setIsAccountMustChangePassword("FALSE");
                            }

                            Intent terms_intent	= new Intent(CallMgntPresenceMgntActivity.this,CallMgntPresenceMgntPrivateActivity.class);
                            startActivityForResult(terms_intent,INTENT_REQ_PRIVATE);
                            OneCommSimultaneousActivity.generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_PRIVATE);
                            dm.setSimultaneousRingStatus(2);

                            if(dm.getIsOneCommUser().equalsIgnoreCase("true")) {
                                if(!Constants.release)
                                    Log.d("On-the-go"," showDialog(SELECT_PRESENCE_MODE_CHANGED);");
                            }

                            unregBroadcastReceiver();
                            dismissCallForwardDialog();
                        }
                    });
                }
            });
        }


    }

    /* metaswitch: Call forward a number to meeting */
    public void metaswitchCallInAMeeting(String meetingNumber) {

        // Dismisses first because this is the end of the Meeting chain. The screen it opens
        // returns through onActivityResult with INTENT_REQ_MEETING.
        dismissCallForwardDialog();

        // An empty number selects voicemail: status FALSE, last choice "VM", CFNA voicemail "true"
        // and SIM ring status 2. The last meeting number is kept for next time.
        if (meetingNumber.equals("")) {
            //restore to VM only; the last meeting number stays unchanged
            if (!Constants.release)
                Log.d("On-the-go", "Call Forwarding to VM: Setting Meeting Status FALSE, MeetingNumber remains: " + dm.getLastUseMeetingNumber());
            dm.setMeetingStatus("FALSE");
            dm.setLastSelectedMeetingSetting("VM");
            dm.setOneCommCallFwdCfnaVoicemail("true");
            dm.setSimultaneousRingStatus(2);

        } else {
            //use new meeting number
            if (!Constants.release)
                Log.d("On-the-go", "Call Forwarding to " + meetingNumber + ": Setting Meeting Status TRUE, MeetingNumber change: " + meetingNumber);
            dm.setMeetingStatus("TRUE");
            dm.setLastUseMeetingNumber(meetingNumber);
            dm.setLastSelectedMeetingSetting(meetingNumber);
        }

        if (!Constants.release) Log.d("On-the-go", "PresMgntMode setSelectedPresMgntMode: MODE_MEETING ");
        // Feature group "2" and MODE_MEETING are stored for both branches, since the server calls
        // in metaSwitchPmResultHandle have already succeeded by now.
        dm.setFeatureGroup("2");
        dm.setSelectedPresMgntMode("MODE_MEETING");
        Intent terms_intent = new Intent(this, CallMgntPresenceMgntMeetingActivity.class);
        startActivityForResult(terms_intent, INTENT_REQ_MEETING);
        OneCommSimultaneousActivity.generatePresMgntNotification(this, NotiType.MODE_MEETING);


        // Example: after the voicemail branch the status is 2, not 1, so the network listener is
        // removed. After a number choice the status is left as it was and decides on its own.
        if (dm.getSimultaneousRingStatus() != ALLOW_FROM_BACKGROUND) {
            unregBroadcastReceiver();
        }

        if (dm.getIsOneCommUser().equalsIgnoreCase("true")) {
            if (!Constants.release)
                Log.d("On-the-go", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
        }


    }

	/**
	 * Reloads the account from the server, in order: account status, then the feature group that
	 * decides the stored mode, then SIM ring number, meeting forwarding, IDD status and line type.
	 * It returns one code, which onPostExecute turns into a dialog or notification before calling
	 * displayStatus.
	 */
	private class EnquiryPresenceMgntStatus extends AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCallForwardDialog();
		}
        @Override
        protected Integer doInBackground(Object... params)
        {
            if (!Constants.release)
            {
                Log.d("On-the-go", "EnquiryPresenceMgntStatus - Check Connection");
            }

            // Without a data connection the task stops at once, and its dialog finishes the
            // screen.
            if (!AppUtil.hasDataConnection(CallMgntPresenceMgntActivity.this))
            {
                return NO_INTERNET_CONNECTION_ENQUIRY;
            }
            else
            {
                if (!Constants.release)
                {
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - Check Account Status");
                }

                UserProfile rtn = null;
                // Blocking profile call on the background thread, using the stored login values.
                rtn = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(CallMgntPresenceMgntActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

                if (!Constants.release && rtn != null)
                {
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - ResultCode:" + rtn.getResultCode() + rtn.getMessage());
                }

                // A failed profile call is told apart only by code and message. "1008" with
                // "Matched" maps to ACCOUNT_INVALID_PASSWORD, "1016" with "devicePIN" to
                // ACCOUNT_INVALID_DEVICE_PIN, and anything else, a null profile included, to
                // ACCOUNT_NOT_CHECK.
                if (rtn == null || !"0".equals(rtn.getResultCode()))
                {
                    if (rtn != null && "1008".equals(rtn.getResultCode()) && rtn.getMessage().contains("Matched"))
                    {
                        return ACCOUNT_INVALID_PASSWORD;
                    }
                    else
                    if (rtn != null && "1016".equals(rtn.getResultCode()) && rtn.getMessage().contains("devicePIN"))
                    {
                        return ACCOUNT_INVALID_DEVICE_PIN;
                    }
                    else
                    {
                        return ACCOUNT_NOT_CHECK;
                    }
                }
                else
                {
                    if (!Constants.release)
                    {
                        Log.d("On-the-go", "EnquiryPresenceMgntStatus - Retrieve profile Succeed");
                    }

                    // These values are stored before the status checks, so a terminated or
                    // suspended account still updates them.
                    dm.setStatus(rtn.getStatus());
                    dm.setIddStatus(rtn.getIddStatus());
                    dm.setFeatureGroup(rtn.getFeatureGroup());

                    dm.setIdapEnableCallForward(rtn.getIdapStatus());

                    if (!Constants.release)
                    {
                        Log.d("On-the-go", "EnquiryPresenceMgntStatus - getBizCategory:" + rtn.getBizCategory());
                    }
                    dm.setBizCategory(rtn.getBizCategory());

                    String status = dm.getStatus();
                    dm.getIddStatus();

                    // Status checks ignore case. "tos" and "suspended" return different codes, but
                    // both end in the same suspended dialog in onPostExecute.
                    if (status.equalsIgnoreCase("terminated"))
                    {
                        return ACCOUNT_TERMINATED;
                    }
                    else if (status.equalsIgnoreCase("tos"))
                    {
                        return ACCOUNT_TOS;
                    }
                    else if (status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos"))
                    {
                        return ACCOUNT_SUSPENDED;
                    }
                    else
                    {
                        String fgName = dm.getFeatureGroup();

                        if (!Constants.release)
                        {
                            Log.d("On-the-go", "EnquiryPresenceMgntStatus - FGNAME: " + fgName);
                        }

                        // An empty or null feature group ends with PRES_MGNT_ENQUIRY_FAIL and
                        // leaves the stored mode unchanged.
                        if (fgName != null && !fgName.equals(""))
                        {
                            String selectedPresenceManagement;

                            switch (fgName)
                            {
                                case "1":
                                {
                                    if (!Constants.release)
                                    {
                                        Log.d("On-the-go", "EnquiryPresenceMgntStatus - FGNAME: " + "FGNAME_REACH_ME_EVERYWHERE");
                                    }
                                    selectedPresenceManagement = "MODE_EVERYWHERE";

                                    break;
                                }
                                case "2":
                                {
                                    if (!Constants.release)
                                    {
                                        Log.d("On-the-go", "EnquiryPresenceMgntStatus - FGNAME: " + "FGNAME_IN_A_MEETING");
                                    }
                                    selectedPresenceManagement = "MODE_MEETING";
                                    break;
                                }
                                case "3":
                                {
                                    if (!Constants.release)
                                    {
                                        Log.d("On-the-go", "EnquiryPresenceMgntStatus - FGNAME: " + "FGNAME_OUT_OF_TOWN");
                                    }
                                    selectedPresenceManagement = "MODE_FOREIGN";
                                    break;
                                }
                                case "4":
                                {
                                    if (!Constants.release)
                                    {
                                        Log.d("On-the-go", "EnquiryPresenceMgntStatus - FGNAME: " + "FGNAME_PRIVATE_LIFE");
                                    }
                                    selectedPresenceManagement = "MODE_PRIVATE";
                                    break;
                                }
                                case "5":
                                {
                                    if (!Constants.release)
                                    {
                                        Log.d("On-the-go", "EnquiryPresenceMgntStatus - FGNAME: " + "FGNAME_PRIVATE_LIFE (From Biz Traveler)");
                                    }
                                    selectedPresenceManagement = "MODE_PRIVATE";
                                    break;
                                }
                                default:
                                {
                                    if (!Constants.release)
                                    {
                                        Log.d("On-the-go", "EnquiryPresenceMgntStatus - FGNAME: " + "FGNAME_NONE " + fgName);
                                    }
                                    selectedPresenceManagement = "MODE_NONE";
                                    break;
                                }
                            }
                            // The mode is stored before the SIM ring and meeting lookups, so it
                            // stays updated even when a later step fails.
                            dm.setSelectedPresMgntMode(selectedPresenceManagement);

                            int accountOffer = getAccountOffer(CallMgntPresenceMgntActivity.this);

                            HttpResponse httpResult  = null;
                            String httpPath;

                            // The SIM ring number is fetched only on platforms other than
                            // "metaswitch" and only for offers 2 and 3. The meeting lookup below
                            // needs offer 3.
                            boolean needStep2 = true;

                            if (dm.getPlatform().equals("metaswitch"))
                            {
                                needStep2 = false;
                            }
                            else if (accountOffer != 2 && accountOffer != 3)
                            {
                                needStep2 = false;
                            }

                            if (needStep2)
                            {
                                if (!Constants.release)
                                {
                                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - needStep2 - getSimRingNumber");
                                }

                                if (dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE"))
                                {
                                    // null fails the enquiry, "E401" returns the unauthorized
                                    // code, and "" keeps the stored number; any other value
                                    // replaces it.
                                    String simRingNumber = HttpXSPUtil.broadworksAnywhereGetDN(CallMgntPresenceMgntActivity.this);

                                    if (simRingNumber == null)
                                    {
                                        return PRES_MGNT_ENQUIRY_FAIL;
                                    }
                                    else if (simRingNumber.equalsIgnoreCase("E401"))
                                    {
                                        return PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL;
                                    }
                                    else if (!simRingNumber.equals(""))
                                    {
                                        dm.setLastUseSimRingNumber(simRingNumber);
                                    }

                                    if (!Constants.release)
                                    {
                                        Log.d("On-the-go", "simRingNumber: " + simRingNumber);
                                    }
                                }
                                else
                                {
                                    String authEncodeXSPUTF8 = dm.getEncodedAuthXSP();
                                    httpPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";

                                    // GET of the SIM ring service. A 200 body is parsed for its
                                    // first active and address elements, 401 gives the
                                    // unauthorized code, and any other status or a missing
                                    // response fails.
                                    httpResult = new HttpXSPUtil(Constants.XSP_HOST, httpPath, authEncodeXSPUTF8).runGetResponse(getApplicationContext());
                                    String simRingNumber = "";

                                    if (httpResult != null)
                                    {
                                        int responseCode = httpResult.getStatusLine().getStatusCode();
                                        if (responseCode == HttpURLConnection.HTTP_OK)
                                        {
                                            if (!Constants.release)
                                            {
                                                Log.d("On-the-go", "Call OK, with 200 responseCode, " + httpResult.getStatusLine().getReasonPhrase());
                                            }

                                            InputStream inputStream = null;
                                            try
                                            {
                                                inputStream = httpResult.getEntity().getContent();

                                                if (!Constants.release)
                                                {
                                                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - httpGetResult is not NULL");
                                                }

                                                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                                                DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
                                                Document doc = documentBuilder.parse(inputStream);
                                                doc.getDocumentElement().normalize();

                                                NodeList nodeList1 = doc.getElementsByTagName("active");
                                                // The active value is read only for logging. A body
                                                // without that element throws here and ends as
                                                // PRES_MGNT_ENQUIRY_FAIL through the catch.
                                                String active = nodeList1.item(0).getTextContent();

                                                NodeList nodeList2 = doc.getElementsByTagName("address");
                                                if (doc.getElementsByTagName("address").item(0) != null)
                                                    simRingNumber = nodeList2.item(0).getTextContent();
                                                else
                                                    simRingNumber = "";

                                                // An empty or missing address keeps the previously
                                                // stored SIM ring number.
                                                if (simRingNumber != null && !simRingNumber.equals(""))
                                                {
                                                    dm.setLastUseSimRingNumber(simRingNumber);
                                                }

                                                if (!Constants.release)
                                                {
                                                    Log.d("On-the-go", "XML active: " + active);
                                                }

                                                if (!Constants.release)
                                                {
                                                    Log.d("On-the-go", "XML address: " + simRingNumber);
                                                }
                                            }
                                            catch (Exception ex)
                                            {
                                                if (!Constants.release)
                                                {
                                                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - httpGetResult is not NULL, but exception " + ex.getLocalizedMessage());
                                                }
                                                ex.printStackTrace();
                                                return PRES_MGNT_ENQUIRY_FAIL;
                                            }
                                            finally
                                            {
                                                // A return inside finally replaces any result of the
                                                // try or catch, so a failed close also ends as
                                                // PRES_MGNT_ENQUIRY_FAIL.
                                                try
                                                {
                                                    if (inputStream != null)
                                                        inputStream.close();
                                                }
                                                catch (IOException e)
                                                {
                                                    e.printStackTrace();
                                                    return PRES_MGNT_ENQUIRY_FAIL;
                                                }
                                            }
                                        }
                                        else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
                                        {
                                            if (!Constants.release)
                                            {
                                                Log.d("On-the-go", "Call Fail, with code " + httpResult.getStatusLine().getStatusCode() + " Reason: " + httpResult.getStatusLine().getReasonPhrase() + " Entity: " + httpResult.getEntity());
                                            }

                                            return PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL;
                                        }
                                        else
                                        {
                                            if (!Constants.release)
                                            {
                                                Log.d("On-the-go", "Call Fail, with code " + httpResult.getStatusLine().getStatusCode() + " Reason: " + httpResult.getStatusLine().getReasonPhrase() + " Entity: " + httpResult.getEntity());
                                            }

                                            return PRES_MGNT_ENQUIRY_FAIL;
                                        }
                                    }
                                    else
                                    {
                                        if (!Constants.release)
                                        {
                                            Log.d("On-the-go", "EnquiryPresenceMgntStatus - httpGetResult is NULL");
                                        }

                                        return PRES_MGNT_ENQUIRY_FAIL;
                                    }
                                }
                            }

                            if (!dm.getPlatform().equals("metaswitch") && accountOffer == 3)
                            {
                                if (!Constants.release)
                                {
                                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - needStep2 - getMeetingNumber");
                                }

                                String authEncodeXSPUTF8 = dm.getEncodedAuthXSP();
                                httpPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/callforwardingalways";

                                // Same GET and parse pattern for the always-forward service. Here
                                // active "true" marks the meeting as on and stores
                                // forwardToPhoneNumber, which is null when that element is
                                // missing.
                                httpResult = new HttpXSPUtil(Constants.XSP_HOST, httpPath, authEncodeXSPUTF8).runGetResponse(getApplicationContext());
                                String meetingNumber = "";

                                if (httpResult != null)
                                {
                                    int responseCode = httpResult.getStatusLine().getStatusCode();
                                    if (responseCode == HttpURLConnection.HTTP_OK)
                                    {
                                        if (!Constants.release)
                                        {
                                            Log.d("On-the-go", "Call OK, with 200 responseCode, " + httpResult.getStatusLine().getReasonPhrase());
                                        }

                                        InputStream inputStream = null;
                                        try
                                        {
                                            inputStream = httpResult.getEntity().getContent();

                                            if (!Constants.release)
                                            {
                                                Log.d("On-the-go", "EnquiryPresenceMgntStatus - httpGetResult is not NULL");
                                            }

                                            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                                            DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
                                            Document doc = documentBuilder.parse(inputStream);
                                            doc.getDocumentElement().normalize();

                                            NodeList nodeList1 = doc.getElementsByTagName("active");
                                            String active = nodeList1.item(0).getTextContent();

                                            NodeList nodeList2 = doc.getElementsByTagName("forwardToPhoneNumber");
                                            if (doc.getElementsByTagName("forwardToPhoneNumber").item(0) != null)
                                                meetingNumber = nodeList2.item(0).getTextContent();
                                            else
                                                meetingNumber = null;

                                            if (!Constants.release)
                                                Log.d("On-the-go", "XML active: " + active);

                                            if (!Constants.release)
                                                Log.d("On-the-go", "XML address: " + meetingNumber);

                                            // Any value other than exactly "true" sets meeting
                                            // status FALSE and keeps the last meeting number.
                                            if (active.equals("true"))
                                            {
                                                dm.setMeetingStatus("TRUE");
                                                dm.setLastUseMeetingNumber(meetingNumber);
                                            }
                                            else
                                                dm.setMeetingStatus("FALSE");

                                        }
                                        catch (Exception ex)
                                        {
                                            if (!Constants.release)
                                            {
                                                Log.d("On-the-go", "EnquiryPresenceMgntStatus - httpGetResult is not NULL, but exception " + ex.getLocalizedMessage());
                                            }
                                            ex.printStackTrace();
                                            return PRES_MGNT_ENQUIRY_FAIL;
                                        }
                                        finally
                                        {
                                            try
                                            {
                                                if (inputStream != null)
                                                    inputStream.close();
                                            }
                                            catch (IOException e)
                                            {
                                                e.printStackTrace();
                                                return PRES_MGNT_ENQUIRY_FAIL;
                                            }
                                        }
                                    }
                                    else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
                                    {
                                        if (!Constants.release)
                                        {
                                            Log.d("On-the-go", "Call Fail, with code " + httpResult.getStatusLine().getStatusCode() + " Reason: " + httpResult.getStatusLine().getReasonPhrase() + " Entity: " + httpResult.getEntity());
                                        }

                                        return PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL;
                                    }
                                    else
                                    {
                                        if (!Constants.release)
                                        {
                                            Log.d("On-the-go", "Call Fail, with code " + httpResult.getStatusLine().getStatusCode() + " Reason: " + httpResult.getStatusLine().getReasonPhrase() + " Entity: " + httpResult.getEntity());
                                        }

                                        return PRES_MGNT_ENQUIRY_FAIL;
                                    }
                                }
                                else
                                {
                                    if (!Constants.release)
                                    {
                                        Log.d("On-the-go", "EnquiryPresenceMgntStatus - httpGetResult is NULL");
                                    }

                                    return PRES_MGNT_ENQUIRY_FAIL;
                                }
                            }

                            String iddStatus = dm.getIddStatus();

                            // An IDD status containing "tidd" in any of three spellings returns
                            // ACCOUNT_IDD_TIDD before the line type refresh.
                            if (iddStatus.contains("tidd") || iddStatus.contains("Tidd") || iddStatus.contains("TIDD"))
                            {
                                return ACCOUNT_IDD_TIDD;
                            }
                            else
                            {
                                if (!dm.getPlatform().equals("metaswitch"))
                                {
                                    if (!Constants.release)
                                        Log.d("On-the-go", "Enquiry PresMgnt - Refresh LineType");

                                    // The line type is refreshed only on platforms other than
                                    // "metaswitch". A null result stops the enquiry with
                                    // RETRV_LINE_TYPE_FAIL; otherwise the value is stored.
                                    final String lineType = SetupActivity.getLineType(false, dm, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getBwUsername(), dm.getDevicePin());

                                    if (lineType == null)
                                    {
                                        if (!Constants.release)
                                            Log.d("On-the-go", "Enquiry PresMgnt - GetLineFeature fail");

                                        return RETRV_LINE_TYPE_FAIL;
                                    }
                                    else
                                    {
                                        if (!Constants.release)
                                            Log.d("On-the-go", "Enquiry PresMgnt - Line Feature has been updated - " + lineType);

                                        dm.setLineFeature(lineType);
                                    }
                                }

                                return PRES_MGNT_ENQUIRY_SUCCESS;
                            }
                        }
                        else
                        {
                            return PRES_MGNT_ENQUIRY_FAIL;
                        }
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);

            // Runs on the UI thread. The progress dialog closes first, each failure code maps to a
            // managed dialog, and displayStatus runs last for every result, so the rows show
            // whatever was stored even after a failure.
            dismissCallForwardDialog();

            if (result.equals(NO_INTERNET_CONNECTION_ENQUIRY))
            {
                if (!Constants.release)
                {
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - NO_INTERNET_CONNECTION_ENQUIRY");
                }

                showDialog(NO_INTERNET_CONNECTION_ENQUIRY);
            }
            else if (result.equals(ACCOUNT_TERMINATED))
            {
                showDialog(ACCOUNT_TERMINATED);
            }
            else if (result.equals(ACCOUNT_TOS) || result.equals(ACCOUNT_SUSPENDED))
            {
                showDialog(ACCOUNT_SUSPENDED);
            }
            else if (result.equals(ACCOUNT_IDD_TIDD))
            {
                showDialog(ACCOUNT_IDD_TIDD);
            }
            else if (result.equals(ACCOUNT_INVALID_PASSWORD))
            {
                if (!Constants.release)
                {
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - ACCOUNT_INVALID_PASSWORD");
                }

                showDialog(ACCOUNT_INVALID_PASSWORD);
            }
            else if (result.equals(ACCOUNT_INVALID_DEVICE_PIN))
            {
                if (!Constants.release)
                {
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - ACCOUNT_INVALID_DEVICE_PIN");
                }

                showDialog(ACCOUNT_INVALID_DEVICE_PIN);
            }
            else if (result.equals(ACCOUNT_NOT_CHECK))
            {
                if (!Constants.release)
                {
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - ACCOUNT_NOT_CHECK");
                }

                // ACCOUNT_NOT_CHECK reuses the enquiry-fail dialog, which returns to the tab
                // activity on OK.
                showDialog(PRES_MGNT_ENQUIRY_FAIL);
            }
            else if (result.equals(PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL))
            {
                if (!Constants.release)
                {
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL");
                }

                showDialog(PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL);
            }
            else if (result.equals(PRES_MGNT_ENQUIRY_FAIL))
            {
                if (!Constants.release)
                {
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - PRES_MGNT_ENQUIRY_FAIL");
                }
                showDialog(PRES_MGNT_ENQUIRY_FAIL);
            }
            else if (result.equals(RETRV_LINE_TYPE_FAIL))
            {
                if (!Constants.release)
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - RETRV_LINE_TYPE_FAIL");

                showDialog(RETRV_LINE_TYPE_FAIL);
            }
            else if (result.equals(RETRV_LINE_TYPE_INVALID))
            {
                if (!Constants.release)
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - RETRV_LINE_TYPE_INVALID");

                showDialog(RETRV_LINE_TYPE_INVALID);
            }
            else if (result.equals(PRES_MGNT_ENQUIRY_SUCCESS))
            {
                if (!Constants.release)
                {
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - PRES_MGNT_ENQUIRY_SUCCESS");
                }

                // Success raises the notification for the stored mode. MODE_NONE raises none.
                String selectedPresMgntMode = dm.getSelectedPresMgntMode();

                if (selectedPresMgntMode.equals("MODE_EVERYWHERE"))
                {
                    OneCommSimultaneousActivity.generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_EVERYWHERE);
                }
                else if (selectedPresMgntMode.equals("MODE_MEETING"))
                {
                    OneCommSimultaneousActivity.generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_MEETING);
                }
                else if (selectedPresMgntMode.equals("MODE_FOREIGN"))
                {
                    OneCommSimultaneousActivity.generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_FOREIGN);
                }
                else if (selectedPresMgntMode.equals("MODE_PRIVATE"))
                {
                    OneCommSimultaneousActivity.generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_PRIVATE);
                }
            }

            displayStatus();
        }
	}

	/** Registers SIP after the account check of the platform's own task. */
	public void doSipReg() {
		// Resets the connecting flag, then starts the task that matches the platform. Both tasks
		// end by registering the network listener and refreshing the rows, unless they stop early
		// on a password or device PIN failure.
		NetworkManager.CHANGE_TO_CONNECTING = false;
		if ("metaswitch".equals(new DataManipulate(this).getPlatform())) {
			new metaSwitchSipRegAsyncTask().execute();
		} else {
			new SipRegAsyncTask().execute();
		}
	}

	private boolean isNetWorkCheckingServiceRunning() {
		return isServiceRunning(NetWorkCheckingService.class);
	}

	private boolean isSmartLineServiceRunning() {
		return isServiceRunning(SmartLineService.class);
	}

	private boolean isServiceRunning(Class<?> serviceClass) {
		// Compares class names against the running services list from ActivityManager. The
		// terminated-account handlers use it to decide whether a service needs stopping.
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** Turns the shared call appearance on or off; a failure keeps the result code for the dialog. */
	public static boolean callAPIShallCallAppearance(boolean on, DataManipulate dm) {
		// Sends "active" or "disactive" for the stored SIP number with the stored credentials.
		// Only result code "0" counts as success.
		CommonXmlResult result = PlatformAPI.sharedCallAppearance(dm.getPID(), dm.getUID(), dm.getPwd(), dm.getBwUsername(),
				dm.getSipNumber(), on ? "active" : "disactive", dm.getDevicePin());
		if ("0".equals(result.getResultCode())) {
			return true;
		}
		callForwardAsyncFailErrorCode = result.getResultCode();
		return false;
	}

	/*
	 * Result codes: 0 success, 2002 server unreachable, 5011 suspended, 5012 tos,
	 * 5013 terminated, 5014 IDD not active, 5015 other failure, 5016 device PIN outdated,
	 * 5017 matched DN.
	 */
	private class SipRegAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Constants.release) {
				Log.d("On-the-go", "First Async Task Start");
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer resultCode = null;
			// Local DataManipulate for the background thread. onPostExecute uses the activity's dm
			// field instead.
			DataManipulate dm = new DataManipulate(getApplicationContext());
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
					CallMgntPresenceMgntActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

			// A failed server connection gives 2002 before any other check is made.
			if (userProfile.isConnectServerFailedFlag()) {
				resultCode = 2002;
			} else {
				String softphone = new DataManipulate(CallMgntPresenceMgntActivity.this).getSoftphone();
				ModifySipCredentials modifySipCredentials = null;

				// Credentials are renewed only for softphone users. For others
				// modifySipCredentials stays null, so the success test below fails and the result
				// comes from the profile code alone, usually ACCOUNT_NOT_CHECK.
				if (softphone.equals("TRUE")) {
					modifySipCredentials = PlatformAPI.renewSipPassword(
							CallMgntPresenceMgntActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
				}
				if (!Constants.release) {
					Log.d("On-the-go", "ModifySipCredentials result code = "
							+ (modifySipCredentials != null ? modifySipCredentials.getResultCode() : null));
				}

				if (!Constants.release) {
					Log.d("On-the-go", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.getResultCode() + " - " + userProfile.getMessage());
				}
				if (userProfile != null && "0".equals(userProfile.getResultCode())
						&& modifySipCredentials != null && "0".equals(modifySipCredentials.getResultCode()) && modifySipCredentials.getSipPwd() != null
						&& !modifySipCredentials.getSipPwd().equals("")) {
					if (!Constants.release) {
						Log.d("On-the-go", "auto retrieve profile success");
					}

					// Writes the status and SIP credentials to the app preferences file. apply
					// updates the in-memory values at once, so the reads just below see the new
					// status.
					SharedPreferences sharedPreferences = getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("status",userProfile.getStatus());
					editor.putString("iddstatus",userProfile.getIddStatus());
					editor.putString("sipNumber",modifySipCredentials.getSipPhoneNum());
					editor.putString("sipAuthUser", modifySipCredentials.getSipAuthUsr());
					editor.putString("sbcDomain", modifySipCredentials.getSbcDomain());
					editor.putString("sipPwd", modifySipCredentials.getSipPwd());
					editor.apply();
					String ss = sharedPreferences.getString("status","active");
					String iddstatus = sharedPreferences.getString("iddstatus","active");
					// Checks run in order terminated, tos, suspended, then the IDD status. 0 means
					// ready to register.
					if(ss.equalsIgnoreCase(("terminated"))){
						return ACCOUNT_TERMINATED;
					}
					if(ss.equalsIgnoreCase(("tos"))){
						return ACCOUNT_TOS;
					}
					if(ss.equalsIgnoreCase(("suspended"))||(ss.equalsIgnoreCase(("suspended-tos")))){
						return ACCOUNT_SUSPENDED;
					}
					if(iddstatus.contains("tidd") || iddstatus.contains("Tidd") || iddstatus.contains("TIDD")){
						return ACCOUNT_IDD_TIDD;
					}
					return  0;
				} else {
					if (userProfile != null && userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched DN")) {
						resultCode = ACCOUNT_INVALID_PASSWORD;
					} else if (userProfile != null && userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN")) {
						resultCode = ACCOUNT_INVALID_DEVICE_PIN;
					} else {
						if (!Constants.release) {
							Log.d("On-the-go", "auto retrieve profile fail, fail result code = " + userProfile.getResultCode());
						}
						resultCode = ACCOUNT_NOT_CHECK;
					}
				}

			}
			return resultCode;
		}

    @Override
		protected void onPostExecute(Integer resultCode) {
			if (!Constants.release) {
				Log.d("On-the-go", "userProfile.getResultCode = " + resultCode);
			}
			// On 0, auto-start is turned on and the MobileSipService login starts, unless the data
			// connection status is 2 and getAllow3GVoip is "FALSE".
			if (resultCode != null && resultCode.equals(0)) {
				if (!Constants.release) {
					Log.d("On-the-go", "First Async Task Success, Start Sip Reg");
				}

				DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, true);

				if (AppUtil.getDataConnectionStatus(CallMgntPresenceMgntActivity.this) != 2	|| (AppUtil.getDataConnectionStatus(CallMgntPresenceMgntActivity.this) == 2 && !dm.getAllow3GVoip().equals("FALSE"))) {
					MobileSipService.getInstance().httpsLogin(CallMgntPresenceMgntActivity.this, new Handler(Looper.getMainLooper()));
				}
			} else {
				// Password and device PIN failures show their managed dialogs and return at once.
				// That skips the listener registration and status refresh at the end.
				if (resultCode != null && resultCode.equals(ACCOUNT_INVALID_PASSWORD)) {// Matched DN
					showDialog(ACCOUNT_INVALID_PASSWORD);
					return;
				} else if (resultCode != null && resultCode.equals(ACCOUNT_INVALID_DEVICE_PIN)) {// Device Pin Outdated
					showDialog(ACCOUNT_INVALID_DEVICE_PIN);
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(CallMgntPresenceMgntActivity.this, R.style.SmartlineAlertDialogStyle);
				// Every other non-null code except ACCOUNT_NOT_CHECK gets the message for its
				// case. 2002 lands here as well, with the connect-fail text.
				if (resultCode != null && !resultCode.equals(ACCOUNT_NOT_CHECK)) {

					if (resultCode == 2002) {
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					} else if (resultCode.equals(ACCOUNT_TERMINATED)){
						builder.setMessage(R.string.account_terminated);
					} else if (resultCode.equals(ACCOUNT_TOS)){
						builder.setMessage(R.string.account_tos);
					}else if (resultCode.equals(ACCOUNT_IDD_TIDD)){
						builder.setMessage(R.string.account_iddstatus_not_active);
					}else if (resultCode.equals(ACCOUNT_SUSPENDED)){
						builder.setMessage(R.string.account_suspended);
					}
					// Auto-start is turned off for every case but ACCOUNT_IDD_TIDD. That case's OK
					// button turns auto-start back on and starts the login anyway.
					if (!resultCode.equals(ACCOUNT_IDD_TIDD)) {
						DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, false);
					}
					if (resultCode.equals(ACCOUNT_IDD_TIDD)) {
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (!Constants.release) {
									Log.d("On-the-go", "First Async Task Success, Start Sip Reg");
								}

								DialPadActivity.turnAutoStartOn(
										CallMgntPresenceMgntActivity.this, true);

                                MobileSipService.getInstance().httpsLogin(CallMgntPresenceMgntActivity.this, new Handler(Looper.getMainLooper()));
							}
                        });
					} else if (resultCode.equals(ACCOUNT_TERMINATED)) {
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Terminated: OK sets login to "NO", stops the network checking
								// and SmartLine services if they are running, opens login with the
								// login id, sets RESULT_OK and finishes.
								dm.setIsLogin("NO");
								
								if(!Constants.release){
									Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
								}
								if (isNetWorkCheckingServiceRunning()) {
									stopService(new Intent(CallMgntPresenceMgntActivity.this, NetWorkCheckingService.class));
								}
								
								if(isSmartLineServiceRunning()){
									stopService(new Intent(CallMgntPresenceMgntActivity.this, SmartLineService.class));
								}
								
								Intent myIntent = new Intent(CallMgntPresenceMgntActivity.this, LoginActivity.class);
								myIntent.putExtra("LOGIN_ID", dm.getLoginID());
								startActivity(myIntent);
								setResult(Activity.RESULT_OK, myIntent);
								finish();
							}
						});
					} else {
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
					}
					builder.setCancelable(false);

					builder.show();

				} else {
					// ACCOUNT_NOT_CHECK gets the incoming call failure text and turns auto-start
					// off.
					if (resultCode == 2002) {
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					} else {
						builder.setMessage(R.string.ifmc_dialpad_incoming_call_fail);
					}
					builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					builder.setCancelable(false);

					builder.show();

					DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, false);
				}
			}
			// Reached for every result except the two early returns, failures included.
			changetooutoftown=true;
			regBroadcastReceiver();

			dismissCallForwardDialog();
			displayStatus();
			super.onPostExecute(resultCode);
		}
	}

	/**
	 * Same flow as SipRegAsyncTask for the "metaswitch" platform, but the SIP credentials come
	 * straight from the profile and no password renewal is requested.
	 */
	private class metaSwitchSipRegAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Constants.release) {
				Log.d("On-the-go", "metaSwitchSipRegAsyncTask Start");
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {

			Integer resultCode = null;
			DataManipulate dm = new DataManipulate(getApplicationContext());
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(CallMgntPresenceMgntActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

			if (userProfile.isConnectServerFailedFlag()) {
				resultCode = 2002;
			} else {

				if (!Constants.release) {
					Log.d("On-the-go", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.getResultCode() + " - " + userProfile.getMessage());
				}
				// Success here needs only result code "0"; no separate credential call is made.
				if (userProfile != null && "0".equals(userProfile.getResultCode())) {
						if (!Constants.release) {
							Log.d("On-the-go", "auto retrieve profile success");
						}

						SharedPreferences sharedPreferences = getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("status",userProfile.getStatus());
						editor.putString("iddstatus",userProfile.getIddStatus());
						// getMsUserName fills both the SIP number and the auth user.
						editor.putString("sipNumber",userProfile.getMsUserName());
						editor.putString("sipAuthUser", userProfile.getMsUserName());
						editor.putString("sbcDomain", userProfile.getSbcDomain());
						editor.putString("sipPwd", userProfile.getSipPwd());
						editor.apply();
						String ss = sharedPreferences.getString("status","active");
						String iddstatus = sharedPreferences.getString("iddstatus","active");
						if(ss.equalsIgnoreCase(("terminated"))){
							return ACCOUNT_TERMINATED;
						}
						if(ss.equalsIgnoreCase(("tos"))){
							return ACCOUNT_TOS;
						}
						if(ss.equalsIgnoreCase(("suspended"))||(ss.equalsIgnoreCase(("suspended-tos")))){
							return ACCOUNT_SUSPENDED;
						}
						if(iddstatus.contains("tidd") || iddstatus.contains("Tidd") || iddstatus.contains("TIDD")){
							return ACCOUNT_IDD_TIDD;
						}
						return 0;
				} else {
					if (userProfile != null && userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched DN")) {
						resultCode = ACCOUNT_INVALID_PASSWORD;
					} else if (userProfile != null && userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN")) {
						resultCode = ACCOUNT_INVALID_DEVICE_PIN;
					} else {
						if (!Constants.release) {
							Log.d("On-the-go", "auto retrieve profile fail, fail result code = " + userProfile.getResultCode());
						}
						resultCode = ACCOUNT_NOT_CHECK;
					}
				}

			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer resultCode) {
			if (!Constants.release) {
				Log.d("On-the-go", "userProfile.getResultCode = " + resultCode);
			}
			// Result handling below matches SipRegAsyncTask.onPostExecute case for case, including
			// the early returns and the listener registration at the end.
			if (resultCode != null && resultCode.equals(0)) {
				if (!Constants.release) {
					Log.d("On-the-go", "First Async Task Success, Start Sip Reg");
				}

				DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, true);

				if (AppUtil.getDataConnectionStatus(CallMgntPresenceMgntActivity.this) != 2 || (AppUtil.getDataConnectionStatus(CallMgntPresenceMgntActivity.this) == 2 && !dm.getAllow3GVoip().equals("FALSE"))) {
					MobileSipService.getInstance().httpsLogin(CallMgntPresenceMgntActivity.this, new Handler(Looper.getMainLooper()));
				}
			} else {
				if (resultCode != null && resultCode.equals(ACCOUNT_INVALID_PASSWORD)) {// Matched DN
					showDialog(ACCOUNT_INVALID_PASSWORD);
					return;
				} else if (resultCode != null && resultCode.equals(ACCOUNT_INVALID_DEVICE_PIN)) {// Device Pin Outdated
					showDialog(ACCOUNT_INVALID_DEVICE_PIN);
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(CallMgntPresenceMgntActivity.this, R.style.SmartlineAlertDialogStyle);
				if (resultCode != null && !resultCode.equals(ACCOUNT_NOT_CHECK)) {

					if (resultCode == 2002) {
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					} else if (resultCode.equals(ACCOUNT_TERMINATED)){
						builder.setMessage(R.string.account_terminated);
					} else if (resultCode.equals(ACCOUNT_TOS)){
						builder.setMessage(R.string.account_tos);
					}else if (resultCode.equals(ACCOUNT_IDD_TIDD)){
						builder.setMessage(R.string.account_iddstatus_not_active);
					}else if (resultCode.equals(ACCOUNT_SUSPENDED)){
						builder.setMessage(R.string.account_suspended);
					}

					if (!resultCode.equals(ACCOUNT_IDD_TIDD)) {
						DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, false);
					}

					if (resultCode.equals(ACCOUNT_IDD_TIDD)) {
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (!Constants.release) {
									Log.d("On-the-go", "First Async Task Success, Start Sip Reg");
								}

								DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, true);

								MobileSipService.getInstance().httpsLogin(CallMgntPresenceMgntActivity.this, new Handler(Looper.getMainLooper()));
							}
						});
					} else if (resultCode.equals(ACCOUNT_TERMINATED)) {
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dm.setIsLogin("NO");
								
								if(!Constants.release){
									Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
								}
								if (isNetWorkCheckingServiceRunning()) {
									stopService(new Intent(CallMgntPresenceMgntActivity.this, NetWorkCheckingService.class));
								}
								
								if(isSmartLineServiceRunning()){
									stopService(new Intent(CallMgntPresenceMgntActivity.this, SmartLineService.class));
								}
								
								Intent myIntent = new Intent(CallMgntPresenceMgntActivity.this, LoginActivity.class);
								myIntent.putExtra("LOGIN_ID", dm.getLoginID());
								startActivity(myIntent);
								setResult(Activity.RESULT_OK, myIntent);
								finish();
							}
						});
					} else {
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
					}
					builder.setCancelable(false);

					builder.show();

				} else {
					if (resultCode == 2002) {
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					} else {
						builder.setMessage(R.string.ifmc_dialpad_incoming_call_fail);
					}
					builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					builder.setCancelable(false);

					builder.show();

					DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, false);
				}
			}
			changetooutoftown=true;
			regBroadcastReceiver();

			dismissCallForwardDialog();
			displayStatus();
			super.onPostExecute(resultCode);
		}

	}

// Presence management screen. The asynchronous call-forwarding task applies a chosen mode
// (reach me everywhere, in a meeting, out of town, private life) by checking the account and
// calling the platform APIs in order.
    private class CallForwardAsyncTask extends AsyncTask<Object,Void,Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCallForwardDialog();
        }
		@Override
		protected Integer doInBackground(Object... what) {

			// what[0] is the mode string. what[1] is the destination for Everywhere and Private
			// and the number or "VM" for Meeting; Out of town reads nothing more.
			String selection = (String) what[0];

			// Without data nothing is changed, and the no-internet dialog follows.
			if (!AppUtil.hasDataConnection(CallMgntPresenceMgntActivity.this))
				return NO_INTERNET_CONNECTION;

			if (!Constants.release)
				Log.d("On-the-go", "CallForwardAsyncTask - Check Account Status");

			////////////////////////////////////////////////////
			// Check Account Status
			////////////////////////////////////////////////////
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(CallMgntPresenceMgntActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

			if (!Constants.release && userProfile != null)
				Log.d("On-the-go", "CallForwardAsyncTask - Check Account Status" + " - ResultCode:" + userProfile.getResultCode() + userProfile.getMessage());

			// Only a successful profile can stop the change because of account status. Other
			// failed profiles, except "1008" with "Matched" and "1016" with "devicePIN", and a
			// null profile too, let the mode change go ahead.
			if ((userProfile != null) && ("0".equals(userProfile.getResultCode()))) {
				if (!Constants.release)
					Log.d("On-the-go", "CallForwardAsyncTask - Check Account Status" + " - Retrieve profile Succeed");

				dm.setStatus(userProfile.getStatus());
				dm.setIddStatus(userProfile.getIddStatus());
				String acctStatus = dm.getStatus();
				dm.getIddStatus();

				if (acctStatus.equalsIgnoreCase("terminated"))
					return ACCOUNT_TERMINATED;
				if (acctStatus.equalsIgnoreCase("tos"))
					return ACCOUNT_TOS;
				if ((acctStatus.equalsIgnoreCase("suspended")) || (acctStatus.equalsIgnoreCase("suspended-tos")))
					return ACCOUNT_SUSPENDED;
			} else if (userProfile != null && "1008".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("Matched")) {
					return ACCOUNT_INVALID_PASSWORD;
			} else if (userProfile != null && "1016".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("devicePIN")) {
				return ACCOUNT_INVALID_DEVICE_PIN;
			}

			// The line type is only logged here. The CFBCFNA decision below reads getLineFeature
			// again.
			String lineType = dm.getLineFeature();

			if (!Constants.release)
				Log.d("On-the-go", "CallForwardAsyncTask - LineType = " + lineType);

			if (selection.equals("SELECT_REACH_ME_EVERYWHERE")) {
				String destination=null;

					// With recording or the anywhere flag, the destination is the one the server
					// already holds, not what[1]. A null lookup counts as an invalid number and
					// "E401" as unauthorized.
					if(dm.getRecording().equals("TRUE") ||
						dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")){
					destination = HttpXSPUtil.broadworksAnywhereGetDN(CallMgntPresenceMgntActivity.this);

					if(destination==null)
						return PRES_MGNT_INVALID_NUMBER;
					if(destination.equalsIgnoreCase("E401"))
						return PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL;
				}else
					destination = (String) what[1];

				// Validation in order: the destination must be non-empty with only digits, + and
				// -, and then the trimmed value after remove852 must pass
				// checkDestinationIsHKMobileNumber.
				if ((destination == null) || (destination.equals(""))
						|| (!checkDestinationIsNumber(destination)))
					return PRES_MGNT_INVALID_NUMBER;

				String destination852 = CallNumberProcess.remove852(destination.trim());

				if (!checkDestinationIsHKMobileNumber(destination852))
					return PRES_MGNT_INVALID_MOBILE_NUMBER;

				if(dm.getRecording().equals("TRUE") ||
						dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")){
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 1.Enable Broadworks Anywhere");
					AbstractConstants.XSPStatusEnum reStatus = HttpXSPUtil.broadworksAnywhereToggleSimRing(CallMgntPresenceMgntActivity.this, true, destination852);
					if(reStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
						callForwardAsyncFailAtAPIIndex = 1;
						return PRES_MGNT_FAIL;
					}else if(reStatus.equals(AbstractConstants.XSPStatusEnum.E401)) {
						return PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL;
					}
				} else {
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 1.SIM Ring ON");

					// Recall httpXSP - SimRing On
					String xspUri = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";
					String auth = dm.getEncodedAuthXSP();
					boolean state = true;
					String requestXml = OneCommSimultaneousActivity.setupHttpSimRingXML(state, destination852, dm.getAnswerConfirmationRequired(), dm);
					HttpXSPUtil httpxsp = new HttpXSPUtil(Constants.XSP_HOST, xspUri, auth, requestXml);
					// From runPut, 1104 fails step 1 and 1105 returns the unauthorized code. Other
					// values go on to step 2.
					int SimRingStatusCode = httpxsp.runPut(getApplicationContext());
					if (SimRingStatusCode == 1104) {
						callForwardAsyncFailAtAPIIndex = 1;
						return PRES_MGNT_FAIL;
					} else if (SimRingStatusCode == 1105) {
						return PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL;
					}
				}

				// Step 2 sets the VIP list to criteria any through the anywhere helpers, or turns
				// the SIM ring whitelist criteria off.
				if((dm.getRecording().equals("TRUE") ||
						dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE"))) {
				if (!Constants.release)
					Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 2.Modify VIP List with Criteria is Any");
				AbstractConstants.XSPStatusEnum reStatus = HttpXSPUtil.broadworksAnywhereDeleteVIPList(CallMgntPresenceMgntActivity.this,destination852);

				if (reStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
					callForwardAsyncFailAtAPIIndex = 2;
					return PRES_MGNT_FAIL;
				} else if (reStatus.equals(AbstractConstants.XSPStatusEnum.E401)) {
					return PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL;
				}

				reStatus = HttpXSPUtil.broadworksAnywhereModifyVIPList(CallMgntPresenceMgntActivity.this, destination852, false, null);
					if (reStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
						callForwardAsyncFailAtAPIIndex = 2;
						return PRES_MGNT_FAIL;
					}

				}else {
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 2.Switch OFF SIM Ring WhiteList");
					if (!OneCommSimultaneousActivity.callAPISimRingPersonalModifyCriteria(false, dm)) {
						callForwardAsyncFailAtAPIIndex = 2;
						return PRES_MGNT_FAIL;
					}
				}

				if (!Constants.release)
					Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 3-1.callFwd CFA disactive");
				if (!OneCommSimultaneousActivity.callAPICallFwd("CFA", "", "disactive", dm)) {
					callForwardAsyncFailAtAPIIndex = 3;
					return PRES_MGNT_FAIL;
				}

				if((dm.getIsOneCommUser()!=null)&&(!dm.getIsOneCommUser().equalsIgnoreCase("true"))) {
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 3-2.callFwd CFB disactive");
					if (!OneCommSimultaneousActivity.callAPICallFwd("CFB", "", "disactive", dm)) {
						callForwardAsyncFailAtAPIIndex = 3;
						return PRES_MGNT_FAIL;
					}

					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 3-3.callFwd CFNA disactive");
					if (!OneCommSimultaneousActivity.callAPICallFwd("CFNA", "", "disactive", dm)) {
						callForwardAsyncFailAtAPIIndex = 3;
						return PRES_MGNT_FAIL;
					}
				}

				// CFBCFNA is "ON" only when the IDAP user flag is "TRUE" or the line feature is
				// "VACANT", and IDAP call forward is also "TRUE". Example: IDAP user "FALSE", line
				// "VACANT", forward "TRUE" gives "ON".
				if (dm.getIsOneCommUser().equals("FALSE")) {
					String cfbcfnaSetting = "OFF";
					if (((dm.getIsIDAPUser().equals("TRUE")) || (dm.getLineFeature().equals("VACANT"))) && (dm.getIdapEnableCallForward().equals("TRUE"))) {
						cfbcfnaSetting = "ON";
					}
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 4.User Voice Messaging Setting CFBCFNA " + cfbcfnaSetting);
					if (!OneCommSimultaneousActivity.callAPIUserModifyVoiceManagement("CFBCFNA", cfbcfnaSetting, dm)) {
						callForwardAsyncFailAtAPIIndex = 4;
						return PRES_MGNT_FAIL;
					}
				}

				if (!Constants.release)
					Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 5.User Voice Messaging Setting VM OFF");
				if (!OneCommSimultaneousActivity.callAPIUserModifyVoiceManagement("VM", "OFF", dm)) {
					callForwardAsyncFailAtAPIIndex = 5;
					return PRES_MGNT_FAIL;
				}

				if (dm.getSoftphone().equals("TRUE")) {
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 6.SCA OFF (ONLY for Comm.Save User)");
					if (!callAPIShallCallAppearance(false, dm)) {
						callForwardAsyncFailAtAPIIndex = 6;
						return PRES_MGNT_FAIL;
					}
				}

				if (!Constants.release)
					Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 7.setCSBizCat to 3");
				if (!OneCommSimultaneousActivity.callAPISetCSBizCategory("3", dm)) {
					callForwardAsyncFailAtAPIIndex = 7;
					return PRES_MGNT_FAIL;
				}

				if (!Constants.release)
					Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 8.Set Feature Group to 1");
				if (!OneCommSimultaneousActivity.callAPISetFeatureGroup("1", dm)) {
					callForwardAsyncFailAtAPIIndex = 8;
					return PRES_MGNT_FAIL;
				}

				// Step 9 runs only when debugMultiDevicesLabel is set and registers push with
				// group "1". FALSE and E401 both fail as step 9, and an empty token skips the
				// step.
				if (Constants.debugMultiDevicesLabel) {
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 9.Register Broadsoft Push Notification");

					String regId = MyInstanceIDListenerService.getToken();

					if (regId.equals("")) {

						if (!Constants.release) {
							Log.d("On-the-go", "PresMgnt - Reach me Anywhere" + " - 9. regId is empty");
						}
					} else {

						String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(CallMgntPresenceMgntActivity.this, dm, "CallMgntPresenceMgntActivity");

						if (!Constants.release) {
							Log.d("On-the-go", "getMobileNumberResult: " + getMobileNumberResult);
						}

						if ((getMobileNumberResult == null) || (!getMobileNumberResult.equals("0"))) {

							if (!Constants.release) {
								Log.d("On-the-go", "Get mobile number failed.");
							}
							return PRES_MGNT_FAIL;
						}

						AbstractConstants.XSPStatusEnum reStatus = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(CallMgntPresenceMgntActivity.this, dm, regId, "1");
						if (reStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
							callForwardAsyncFailAtAPIIndex = 9;
							return PRES_MGNT_FAIL;
						} else if (reStatus.equals(AbstractConstants.XSPStatusEnum.E401)) {
							callForwardAsyncFailAtAPIIndex = 9;
							return PRES_MGNT_FAIL;
						}
					}
				}
				// The number after remove852, the mode and feature group "1" are stored only after
				// every step succeeds.
				dm.setLastUseSimRingNumber(destination852);
				if (!Constants.release)
					Log.d("On-the-go", "PresMgntMode setSelectedPresMgntMode: MODE_EVERYWHERE ");
				dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
				dm.setFeatureGroup("1");

				return PRES_MGNT_SUCCESS_EVERYWHERE;
			} else if (selection.equals("SELECT_IN_A_MEETING")) {
				String targetDate = (String) what[1];
				if (!Constants.release)
					Log.d("On-the-go", "target: " + targetDate);

				// Validation and all the Meeting steps live in inAMeettingMode, run here on the
				// background thread.
				return inAMeettingMode(targetDate);

			} else if (selection.equals("SELECT_OUT_OF_TOWN")) {

				// A null answer returns 5016, which onPostExecute matches to
				// ACCOUNT_INVALID_DEVICE_PIN, and "true" returns 7001 for the unlimited-plan
				// dialog. Any other answer goes on to outOfTownMode with the push token.
				String roaming = CloudBucket.isUnlimitedPlan(CallMgntPresenceMgntActivity.this);
				if (roaming == null) {

					return 5016;
				} else if (roaming.equalsIgnoreCase("true")) {

					return 7001;
				}
				String pnsToken = MyInstanceIDListenerService.getToken();
				return outOfTownMode(dm, pnsToken, CallMgntPresenceMgntActivity.this);
			} else if (selection.equals("SELECT_PRIVATE_LIFE")) {

				// The private destination is only trimmed and checked with
				// checkDestinationIsHKMobileNumber, not with checkDestinationIsNumber.
				String destination = ((String) what[1]).trim();
				if ((destination == null) || (!checkDestinationIsHKMobileNumber(destination)))
					return PRES_MGNT_INVALID_NUMBER;

				if(dm.getRecording().equals("TRUE") || (dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE"))){
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach Me at Office" + " - 1.Enable Broadworks Anywhere");
					// isVIPWhiteListValid decides whether SIM ring is on, for both the anywhere
					// toggle and the PUT, and whether the whitelist criteria are applied in step
					// 2.
					AbstractConstants.XSPStatusEnum reStatus = HttpXSPUtil.broadworksAnywhereToggleSimRing(CallMgntPresenceMgntActivity.this, OneCommSimultaneousActivity.isVIPWhiteListValid(dm), destination);
					if (reStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
						callForwardAsyncFailAtAPIIndex = 1;
						return PRES_MGNT_FAIL;
					} else if (reStatus.equals(AbstractConstants.XSPStatusEnum.E401)) {
						return PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL;
					}
				} else {
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach Me at Office" + " - 1.SIM Ring ON");

					// Recall httpXSP - SimRing On
					String xspUri = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";
					String auth = dm.getEncodedAuthXSP();
					String answerConfirmationRequired = dm.getAnswerConfirmationRequired();
					String requestXml = OneCommSimultaneousActivity.setupHttpSimRingXML(OneCommSimultaneousActivity.isVIPWhiteListValid(dm), destination, answerConfirmationRequired, dm);
					HttpXSPUtil httpxsp = new HttpXSPUtil(Constants.XSP_HOST, xspUri, auth, requestXml);
					int SimRingStatusCode = httpxsp.runPut(getApplicationContext());
					if (SimRingStatusCode == 1104) {
						callForwardAsyncFailAtAPIIndex = 1;
						return PRES_MGNT_FAIL;
					} else if (SimRingStatusCode == 1105) {
						return PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL;
					}
					if (!Constants.release) {
						Log.d("On-the-go", "PresMgnt - Reach Me at Office" + " - 2.Switch ON SIM RING WhiteList - WhiteListValid?" + OneCommSimultaneousActivity.isVIPWhiteListValid(dm));
					}

					if (!OneCommSimultaneousActivity.callAPISimRingPersonalModifyCriteria(OneCommSimultaneousActivity.isVIPWhiteListValid(dm), dm)) {
						callForwardAsyncFailAtAPIIndex = 2;
						return PRES_MGNT_FAIL;
					}
				}

				// With recording or the anywhere flag, the VIP list is rebuilt with criteria true
				// and the list parsed by getVIPListArrayListForBroadworksAnywhere. Only FALSE
				// fails the step here.
				if((dm.getRecording().equals("TRUE")) ||
						(dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE"))){
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach Me at Office" + " - 2.Modify VIP List with Criteria is \"Specified Only\"");
					if(HttpXSPUtil.broadworksAnywhereDeleteVIPList(CallMgntPresenceMgntActivity.this, destination).equals(AbstractConstants.XSPStatusEnum.FALSE)){
						callForwardAsyncFailAtAPIIndex = 2;
						return PRES_MGNT_FAIL;
					}

					if(HttpXSPUtil.broadworksAnywhereModifyVIPList(CallMgntPresenceMgntActivity.this, destination, true, getVIPListArrayListForBroadworksAnywhere(dm)).equals(AbstractConstants.XSPStatusEnum.FALSE)){
						callForwardAsyncFailAtAPIIndex = 2;
						return PRES_MGNT_FAIL;
					}
				}

				if (!Constants.release)
					Log.d("On-the-go", "PresMgnt - Reach Me at Office" + " - 3-1.callFwd CFA disactive");
				if (!OneCommSimultaneousActivity.callAPICallFwd("CFA", "", "disactive", dm)) {
					callForwardAsyncFailAtAPIIndex = 3;
					return PRES_MGNT_FAIL;
				}

				if ((dm.getIsOneCommUser() != null) && (!dm.getIsOneCommUser().equalsIgnoreCase("true"))) {
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach Me at Office" + " - 3-2.callFwd CFB disactive");
					if (!OneCommSimultaneousActivity.callAPICallFwd("CFB", "", "disactive", dm)) {
						callForwardAsyncFailAtAPIIndex = 3;
						return PRES_MGNT_FAIL;
					}

					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach Me at Office" + " - 3-3.callFwd CFNA disactive");
					if (!OneCommSimultaneousActivity.callAPICallFwd("CFNA", "", "disactive", dm)) {
						callForwardAsyncFailAtAPIIndex = 3;
						return PRES_MGNT_FAIL;
					}
				}

				if (dm.getIsOneCommUser().equals("FALSE")) {
					String cfbcfnaSetting = "OFF";
					if (((dm.getIsIDAPUser().equals("TRUE")) || (dm.getLineFeature().equals("VACANT"))) && (dm.getIdapEnableCallForward().equals("TRUE"))) {
						cfbcfnaSetting = "ON";
					}
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me at Office" + " - 4.User Voice Messaging Setting CFBCFNA " + cfbcfnaSetting);
					if (!OneCommSimultaneousActivity.callAPIUserModifyVoiceManagement("CFBCFNA", cfbcfnaSetting, dm)) {
						callForwardAsyncFailAtAPIIndex = 4;
						return PRES_MGNT_FAIL;
					}
				}

				if (!Constants.release)
					Log.d("On-the-go", "PresMgnt - Reach me at Office" + " - 5.User Voice Messaging Setting VM OFF");
				if (!OneCommSimultaneousActivity.callAPIUserModifyVoiceManagement("VM", "OFF", dm)) {
					callForwardAsyncFailAtAPIIndex = 5;
					return PRES_MGNT_FAIL;
				}

				if (dm.getSoftphone().equals("TRUE")) {
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me at Office" + " - 6.SCA OFF (ONLY for Comm.Save User)");
					if (!callAPIShallCallAppearance(false, dm)) {
						callForwardAsyncFailAtAPIIndex = 6;
						return PRES_MGNT_FAIL;
					}
				}

				if (!Constants.release)
					Log.d("On-the-go", "PresMgnt - Reach me at Office" + " - 7.setCSBizCat to 3");
				if (!OneCommSimultaneousActivity.callAPISetCSBizCategory("3", dm)) {
					callForwardAsyncFailAtAPIIndex = 7;
					return PRES_MGNT_FAIL;
				}

				if (!Constants.release)
					Log.d("On-the-go", "PresMgnt - Reach me at Office" + " - 8.Set Feature Group to 4");
				if (!OneCommSimultaneousActivity.callAPISetFeatureGroup("4", dm)) {
					callForwardAsyncFailAtAPIIndex = 8;
					return PRES_MGNT_FAIL;
				}

				if (Constants.debugMultiDevicesLabel) {
					if (!Constants.release)
						Log.d("On-the-go", "PresMgnt - Reach me at Office" + " - 9.Register/DeRegister Broadsoft Push Notification");

					String regId = MyInstanceIDListenerService.getToken();

					if (regId.equals("")) {
						if (!Constants.release) {
							Log.d("On-the-go", "PresMgnt - Reach me at Office" + " - 9. regId is empty");
						}
					} else {

						String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(CallMgntPresenceMgntActivity.this, dm, "CallMgntPresenceMgntActivity");

						if (!Constants.release) {
							Log.d("On-the-go", "getMobileNumberResult: " + getMobileNumberResult);
						}

						if ((getMobileNumberResult == null) || (!getMobileNumberResult.equals("0"))) {

							if (!Constants.release) {
								Log.d("On-the-go", "Get mobile number failed.");
							}
							return PRES_MGNT_FAIL;
						}
						// register or de-register as necessary
						AbstractConstants.XSPStatusEnum reStatus = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(CallMgntPresenceMgntActivity.this, dm, regId, "4");

						if (reStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
							callForwardAsyncFailAtAPIIndex = 9;
							return PRES_MGNT_FAIL;
						} else if (reStatus.equals(AbstractConstants.XSPStatusEnum.E401)) {
							callForwardAsyncFailAtAPIIndex = 9;
							return PRES_MGNT_FAIL;
						}
					}
				}

				// The trimmed destination, without remove852, is stored as the SIM ring number.
				dm.setLastUseSimRingNumber(destination);
				if (!Constants.release)
					Log.d("On-the-go", "PresMgntMode setSelectedPresMgntMode: MODE_PRIVATE ");
				dm.setSelectedPresMgntMode("MODE_PRIVATE");
				dm.setFeatureGroup("4");

				return PRES_MGNT_SUCCESS_PRIVATE;
			}
			// Reached only for a mode string that matches none of the four branches.
			return PRES_MGNT_FAIL;
		}


        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            
    		// When the stored feature group is "3" or getOpenBizTravelerApp is true, the network
    		// listener is kept, and the dialog dismissal and refresh wait 2000 ms on the UI
    		// thread. Otherwise the listener is removed and the refresh happens at once.
    		if((!dm.getFeatureGroup().equalsIgnoreCase("3")) && !(dm.getOpenBizTravelerApp())){

    			unregBroadcastReceiver();
    			dismissCallForwardDialog();
    			displayStatus();
            
    		}else{
    			// delay closing the dialog and refreshing the status
    			Handler handler = new Handler();
    			handler.postDelayed(new Runnable() {
        			public void run() {
        				dismissCallForwardDialog();
        				displayStatus();
        			}
        		}, 2000);

    		}
    		
    		if(!Constants.release) Log.d("On-the-go", "MobileSipService.getInstance().isConnected(): "+MobileSipService.getInstance().isConnected());
            if(!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask result: "+result);
            
            // Only a successful Out of town result starts SIP registration. Every other result,
            // failures included, unregisters SIP if it is connected or connecting.
            if (result!=null && result.equals(PRES_MGNT_SUCCESS_FOREIGN)) {
                if (!MobileSipService.getInstance().isConnected()) {
                    if(!Constants.release) Log.d("On-the-go", "doSipReg");
                    if (!dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE") || !dm.getOpenBizTravelerApp()){
                        try {
                            doSipReg();
                        } catch (Exception e) {
                            if(!Constants.release) Log.d("On-the-go", "Error Occur ");
                        }
                    }
                }
            } else {
                if (MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) {
                	if(!Constants.release) Log.d("On-the-go", "doSipUnreg");
                	OneCommSimultaneousActivity.doSipUnreg(CallMgntPresenceMgntActivity.this);
                }
            }
            
            // Custom transition
            ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.slide_in_right, R.anim.slide_out_left);
			Bundle bundle = options.toBundle();
            
            // Failure dialogs. VOIP_3G_NOT_ALLOWED and PRES_MGNT_FAIL use the static helpers, so
            // their text, including the failed step, is built each time; the rest are managed
            // dialogs.
            if(result.equals(NO_INTERNET_CONNECTION)){
                showDialog(NO_INTERNET_CONNECTION);
            }
            else if(result.equals(VOIP_3G_NOT_ALLOWED)) {
                showDialogVOIP_3G_NOT_ALLOWED(CallMgntPresenceMgntActivity.this);
            }
            else if(result.equals(PRES_MGNT_INVALID_MOBILE_NUMBER)) {
                showDialog(PRES_MGNT_INVALID_MOBILE_NUMBER);

            }
            else if(result.equals(PRES_MGNT_INVALID_NUMBER)) {
                showDialog(PRES_MGNT_INVALID_NUMBER);
            }        
            else if(result.equals(PRES_MGNT_BLOCK_NUM_MEETING)) {
                showDialog(PRES_MGNT_BLOCK_NUM_MEETING);
            }
            else if(result.equals(SELECT_REACH_ME_EVERYWHERE_DISABLE_ID)) {
                showDialog(SELECT_REACH_ME_EVERYWHERE_DISABLE_ID);
            }
            else if(result.equals(PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL)) {
                showDialog(PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL);
            }
            else if(result.equals(PRES_MGNT_FAIL)) {
                showDialogPRES_MGNT_FAIL(CallMgntPresenceMgntActivity.this);
            }
            else if(result.equals(PRES_MGNT_SUCCESS_EVERYWHERE) ) {
            	
            	// Success on Everywhere and Private clears the must-change-password flag. Each
            	// success opens its mode's detail screen for a result and raises its notification.
            	if(dm.getIsAccountMustChangePassword().equals("TRUE")){
            		dm.setIsAccountMustChangePassword("FALSE");
            	}
            	
                Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntEverywhereActivity.class);
                startActivityForResult(intent, INTENT_REQ_EVERYWHERE, bundle);
                
                OneCommSimultaneousActivity.generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_EVERYWHERE);
                
                if(dm.getIsOneCommUser().equalsIgnoreCase("true")){
                    if(!Constants.release) Log.d("On-the-go"," showDialog(SELECT_PRESENCE_MODE_CHANGED);");
                }
                
            }
            else if(result.equals(PRES_MGNT_SUCCESS_MEETING) ) {
                Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntMeetingActivity.class);
                startActivityForResult(intent, INTENT_REQ_MEETING, bundle);
                OneCommSimultaneousActivity.generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_MEETING);
                
                if(dm.getIsOneCommUser().equalsIgnoreCase("true")){
                    if(!Constants.release) Log.d("On-the-go"," showDialog(SELECT_PRESENCE_MODE_CHANGED);");
                }
            }
            else if(result.equals(PRES_MGNT_SUCCESS_FOREIGN) ) {
                // Out of town opens its detail screen only when getHaveCommSaveRole is "TRUE" in
                // any case and getOpenBizTravelerApp is true. The notification is raised for
                // everyone.
                if(dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE") && dm.getOpenBizTravelerApp()){
                    Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntForeignActivity.class);
                    startActivityForResult(intent, INTENT_REQ_FOREIGN, bundle);
                }
                OneCommSimultaneousActivity.generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_FOREIGN);
                if(dm.getIsOneCommUser().equalsIgnoreCase("true")){
                    if(!Constants.release) Log.d("On-the-go"," showDialog(SELECT_PRESENCE_MODE_CHANGED);");
                }
            }
            else if(result.equals(PRES_MGNT_SUCCESS_PRIVATE) ) {
            	
            	if(dm.getIsAccountMustChangePassword().equals("TRUE")){
            		
            		dm.setIsAccountMustChangePassword("FALSE");
            		
            	}
            	
                Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntPrivateActivity.class);
                startActivityForResult(intent, INTENT_REQ_PRIVATE, bundle);
                OneCommSimultaneousActivity.generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_PRIVATE);
                if(dm.getIsOneCommUser().equalsIgnoreCase("true")){
                    if(!Constants.release) Log.d("On-the-go"," showDialog(SELECT_PRESENCE_MODE_CHANGED);");
                }
                
            }
            else if(result.equals(ACCOUNT_TERMINATED)) {
                showDialog(ACCOUNT_TERMINATED);
            } 
            // 5011 and 5012 share one dialog
            else if(result.equals(ACCOUNT_SUSPENDED) || result.equals(ACCOUNT_TOS)) {
                showDialog(ACCOUNT_SUSPENDED);
            }
            else if(result.equals(ACCOUNT_INVALID_PASSWORD)) {
                if(!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask - Check Account Status - ACCOUNT_INVALID_PASSWORD");                
                showDialog(ACCOUNT_INVALID_PASSWORD);
            }
            else if(result.equals(ACCOUNT_INVALID_DEVICE_PIN)) {
                if(!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask - Check Account Status - ACCOUNT_INVALID_DEVICE_PIN");                
                showDialog(ACCOUNT_INVALID_DEVICE_PIN);
            }
            else if(result.equals(7001)) {
                showDialog(7001);
            }
            
        }
    }
}
