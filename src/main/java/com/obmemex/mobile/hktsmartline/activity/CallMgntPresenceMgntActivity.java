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

import com.obmemex.mobile.hktsmartline.AbstractDialPadActivity;
import com.obmemex.mobile.hktsmartline.AbstractIFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.Constants;
import java.util.Locale;
import java.util.Timer;

public class CallMgntPresenceMgntActivity extends CustomActivity {

    public static AbstractDialPadActivity Adial;
    public static AbstractIFMCInternetCallTabActivity tab;

    // Intent extra used to request an action when the screen is opened
    public static final String INTENT_ACTION_KEY = "INTENT_ACTION_KEY";
    /**
     * onResume compares the INTENT_ACTION_KEY extra against this value, and reads -1 when the
     * extra is absent.
     */
    public static final int INTENT_ACTION_SELECT_EVERYWHERE = 6001;

    // Presence management intent request codes (user selects which Call Mgnt to change) 
    private final int PRES_MGNT_ALERT_INTENT = 2001;

    // Presence management fail status  
    private final int NO_INTERNET_CONNECTION = 2002;
    private final int NOT_ALLOW_3G_DATA = 2003;    
    private final int PRES_MGNT_INVALID_NUMBER = 2004;
    private final int PRES_MGNT_INVALID_MOBILE_NUMBER = 2005;
    public static final int PRES_MGNT_FAIL = 2006;
    public static final int PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL = 2017;
    
    // Presence management success status  
    private final int PRES_MGNT_SUCCESS_EVERYWHERE = 2007;
    private final int PRES_MGNT_SUCCESS_MEETING = 2008;
    public static final int PRES_MGNT_SUCCESS_FOREIGN = 2009;
    private final int PRES_MGNT_SUCCESS_PRIVATE = 2010;
    private final int PRES_MGNT_ENQUIRY_FAIL = 2011;
    private final int PRES_MGNT_ENQUIRY_SUCCESS = 2012;   
    private final int PRES_MGNT_BLOCK_NUM_MEETING = 2013;   
    private final int NO_INTERNET_CONNECTION_ENQUIRY = 2014;
    private final int NEED_SETUP_NUMBER = 2015;
    public static final int VOIP_3G_NOT_ALLOWED = 2016;
    
    private static final int NOT_ALLOW_UNLIMITED_PLAN = 7001;
    private final int RETRV_LINE_TYPE_FAIL = 7013;
    private final int RETRV_LINE_TYPE_INVALID = 7014;

    // Call forward fail status
    private static final int FMFM_CALL_FAIL = 8001;
    private static final int SESSION_ID_CALL_FAIL = 8002;
    private static final int SET_FEATURE_GROUP_OR_BIZCATEGORY_FAIL = 8003;
    private static final int SET_CFA_FAIL = 8004;

    // Call forward choice  
    private final String ENQUIRY_CURRENT_STATE = "ENQUIRY_CURRENT_STATE";
    private final String SELECT_REACH_ME_EVERYWHERE = "SELECT_REACH_ME_EVERYWHERE";
    private final String SELECT_IN_A_MEETING = "SELECT_IN_A_MEETING";
    private final String SELECT_OUT_OF_TOWN = "SELECT_OUT_OF_TOWN";
    private final String SELECT_PRIVATE_LIFE = "SELECT_PRIVATE_LIFE";
    private final String FGNAME_NONE = "NA";
    private final String FGNAME_REACH_ME_EVERYWHERE = "1";
    private final String FGNAME_IN_A_MEETING = "2";
    public static final String FGNAME_OUT_OF_TOWN = "3";
    private final String FGNAME_PRIVATE_LIFE = "4";
    private final String FGNAME_FROM_BIZ_TRAVELER = "5";
    private final String CSBIZCAT = "3";

    // handler message choice  
    private final int SELECT_OUT_OF_TOWN_ID = 3003;
    private final int SELECT_PRIVATE_LIFE_ID = 3004;
    private final int SELECT_REACH_ME_EVERYWHERE_DISABLE_ID = 3005;
    private final int SELECT_PRESENCE_MODE_CHANGED = 3006;

    // intent request code for calling sub-activity  
    private final int INTENT_REQ_EVERYWHERE = 4011;
    private final int INTENT_REQ_MEETING = 4012;
    private final int INTENT_REQ_FOREIGN = 4013;
    private final int INTENT_REQ_PRIVATE = 4014;

    // account status
    private final int ACCOUNT_NORMAL = 0;
    private final int ACCOUNT_SUSPENDED = 5011;
    private final int ACCOUNT_TOS = 5012;
    private final int ACCOUNT_TERMINATED = 5013;
    private final int ACCOUNT_IDD_TIDD = 5014;
    private final int ACCOUNT_NOT_CHECK = 5015;
    private final int ACCOUNT_INVALID_DEVICE_PIN = 5016;
    private final int ACCOUNT_INVALID_PASSWORD = 5017;
    
    //Below are for finding the view for step 1
    RelativeLayout llCallMgntEverywhere = null;
    TextView txtCallMgntEverywhere = null;
    ImageView imgCallMgntEverywhere = null;
    
    //Below are for finding the view for step 2
    RelativeLayout llCallMgntMeeting = null;
    TextView txtCallMgntMeeting = null;
    ImageView imgCallMgntMeeting = null;
    
    //Below are for finding the view for step 3
    RelativeLayout llCallMgntForeign = null;
    TextView txtCallMgntForeign = null;
    ImageView imgCallMgntForeign = null;
    
    //Below are for finding the view for step 4
    RelativeLayout llCallMgntPrivate = null;
    TextView txtCallMgntPrivate = null;
    ImageView imgCallMgntPrivate = null;
    
    RelativeLayout customBtn = null;

    public static boolean alreadySipReg=false;

     public static boolean changetooutoftown=false;

    DataManipulate dm = null;

    private final String REACH_ME_EVERYWHERE = "1";
    public final String OUT_OF_TOWN = "3";
    private boolean startFromSelectTab = true;

    public static MobileSipService mobileSipService = null;
    private Context context;
    private ProgressDialog mCallForwardDialog;
    private Timer timer;
    private Timer timer2,timer3;
    /**
     * Static, so the failing step and error code are shared by every instance of this screen and
     * outlive it.
     */
    public static int callForwardAsyncFailAtAPIIndex;
    public static String callForwardAsyncFailErrorCode = "";

    // retrieve account offer from the stored SIM ring and presence management flags
    public static int getAccountOffer( Context c ){

		DataManipulate dataManipulate = new DataManipulate(c);
		String allowSIMRing = dataManipulate.getAllowSIMRing();
		String allowPresenceMgt = dataManipulate.getAllowPresenceMgt();
        int accountOffer = 0;

		// Flags are compared case-sensitively against "TRUE"/"FALSE". Both false gives 1, SIM ring
		// only gives 2, and both true gives 3. Any other pair, such as presence management without
		// SIM ring or an unexpected value, leaves the offer at 0.
		if( allowSIMRing.equals("FALSE") && allowPresenceMgt.equals("FALSE") )
    			accountOffer=1;
		else if( allowSIMRing.equals("TRUE") && allowPresenceMgt.equals("FALSE") )
    			accountOffer=2;
		else if( allowSIMRing.equals("TRUE") && allowPresenceMgt.equals("TRUE") )
    			accountOffer=3;
		
		// The offer and raw flags are logged only in non-release builds.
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
        SharedPreferences mysp = getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
        setContentView(R.layout.activity_presence_management);    
        dm = new DataManipulate(this);
        String currentLangue = mysp.getString("LANGUAGE", "default");
        // An unknown or missing stored language falls to the default branch. That branch applies
        // English and writes "en" back, so later reads take the "en" case.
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
        // One animation bundle is built here and reused by the everywhere and private click
        // handlers when they open their detail screens.
        Bundle bundle = ActivityOptions.makeCustomAnimation(
                getApplicationContext(), R.anim.slide_in_right,R.anim.slide_out_left).toBundle();

        imgCallMgntEverywhere = (ImageView) findViewById(R.id.pm_reach_me_anywhere_img);
        txtCallMgntEverywhere = (TextView) findViewById(R.id.pm_reach_me_anywhere_text);
        llCallMgntEverywhere = (RelativeLayout) findViewById(R.id.pm_reach_me_anywhere_btn);

        // If this mode is not active yet, the tap switches to it. If it is already active, the tap
        // opens its detail screen instead.
        llCallMgntEverywhere.setOnClickListener(v -> {

                DataManipulate dataManipulate = new DataManipulate(CallMgntPresenceMgntActivity.this);
                String platfrom = dataManipulate.getPlatform();

                if(!dataManipulate.getSelectedPresMgntMode().equals("MODE_EVERYWHERE")){

                    String lastUseSimRingNumber = dataManipulate.getlastUseSimRingNumber();
                    // Switching needs a stored SIM ring destination that is non-empty and passes
                    // the Hong Kong mobile check. Otherwise the user is asked to set one up first.
                    if( lastUseSimRingNumber.equals("") || !checkDestinationIsHKMobileNumber(lastUseSimRingNumber) ){
                        // show dialog and ask user to setup SimRing first
                        showDialog(NEED_SETUP_NUMBER);
                    }else{
                        	// The "metaswitch" platform is switched through find-me-follow-me
                        	// rules. Every other platform value goes through the call-forward task
                        	// with the stored number.
                        	if(platfrom.equals("metaswitch")){
                            setMetaSwitchFindMeFollowMeAndRules(true, true ,PRES_MGNT_SUCCESS_EVERYWHERE,"");
                        }else{
                        new CallForwardAsyncTask().execute(SELECT_REACH_ME_EVERYWHERE, lastUseSimRingNumber );
                        }
                    }

                }else{
                    // Already in this mode, so the result of the detail screen is returned under
                    // INTENT_REQ_EVERYWHERE.
                    Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntEverywhereActivity.class);
                    startActivityForResult(intent, INTENT_REQ_EVERYWHERE,bundle);
                }

        });        

        imgCallMgntMeeting = (ImageView) findViewById(R.id.pm_in_a_meeting_img);
        txtCallMgntMeeting = (TextView) findViewById(R.id.pm_in_a_meeting_text);
        llCallMgntMeeting = (RelativeLayout) findViewById(R.id.pm_in_a_meeting_btn);

        llCallMgntMeeting.setOnClickListener(v -> {
            // With recording on ("TRUE", any case), the meeting switch waits until the user
            // acknowledges the reminder.
            if(dm.getRecording().equalsIgnoreCase("TRUE")){

                // The dialog cannot be cancelled, so OK is the only way to dismiss it, and OK
                // always goes on to the meeting switch.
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

        // Same pattern as reach-me-everywhere: switch when not active, otherwise open the detail
        // screen under INTENT_REQ_PRIVATE.
        llCallMgntPrivate.setOnClickListener(v -> {
            DataManipulate dataManipulate = new DataManipulate(CallMgntPresenceMgntActivity.this);
            String platfrom = dataManipulate.getPlatform();

            if(!dataManipulate.getSelectedPresMgntMode().equals("MODE_PRIVATE")){

                String lastUseSimRingNumber = dataManipulate.getlastUseSimRingNumber();
                // The private mode also needs a valid Hong Kong mobile SIM ring number before it
                // can be selected.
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
            	Intent intent= new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntPrivateActivity.class);
            startActivityForResult(intent, INTENT_REQ_PRIVATE, bundle);
            }
        });        

        customBtn = (RelativeLayout) findViewById(R.id.custom);
        // The custom presence button is shown only when the One Comm flag is exactly "TRUE".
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
            // INVISIBLE rather than GONE keeps each icon's space, so the row layouts do not shift.
            imgCallMgntEverywhere.setVisibility(View.INVISIBLE);
            imgCallMgntForeign.setVisibility(View.INVISIBLE);
            imgCallMgntMeeting.setVisibility(View.INVISIBLE);
            imgCallMgntPrivate.setVisibility(View.INVISIBLE);
        }
    }

    public void outOfTownCheckOverlayDialog(){

        new AlertDialog.Builder(CallMgntPresenceMgntActivity.this,R.style.SmartlineAlertDialogStyle)
                .setMessage(R.string.confirm_overlay_message)
                .setPositiveButton(R.string.common_ok, (dialog, id) -> {
                     // The overlay permission screen exists from API 23 (M). On older versions, OK
                     // only closes the dialog.
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        // The "package:" URI opens this app's own entry in the overlay settings.
                        i.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(i);
                    }

                }).create().show();

    }
    public void outOfTownClick() {
        DataManipulate dataManipulate = new DataManipulate(CallMgntPresenceMgntActivity.this);
        String platfrom = dataManipulate.getPlatform();

        // Out of town needs no stored destination, so no number check comes before switching. The
        // call-forward task gets only the choice.
        if(!dataManipulate.getSelectedPresMgntMode().equals("MODE_FOREIGN")){
            if( platfrom.equals("metaswitch")){
                setMetaSwitchFindMeFollowMeAndRules(true,false,PRES_MGNT_SUCCESS_FOREIGN ,"");
            }else{
                new CallForwardAsyncTask().execute(SELECT_OUT_OF_TOWN);
            }
        } else {
            // When out of town is already active, the detail screen opens only if the comm-save
            // role is "TRUE" (any case) and the business traveler flag is set. Otherwise the tap
            // does nothing.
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
        DataManipulate dataManipulate = new DataManipulate(CallMgntPresenceMgntActivity.this);
        dataManipulate.getPlatform();

        // If meeting mode is not active, it is switched on using the last meeting setting. If it
        // is active, the meeting detail screen opens.
        if (!dataManipulate.getSelectedPresMgntMode().equals("MODE_MEETING")) {
            String lastSelectedMeetingSetting = dataManipulate.getLastSelectedMeetingSetting();
            dataManipulate.getMeetingStatus();
            String lastUseMeetingNumber = dataManipulate.getLastUseMeetingNumber();

            // A last setting of "VM" forwards to voicemail. Any other value forwards to the last
            // used meeting number as it is stored.
            if (lastSelectedMeetingSetting.equals("VM")) {
                // Voicemail is used unless its flag is exactly "FALSE".
                if(!dataManipulate.getVoicemail().equals("FALSE")) {

                    if (dataManipulate.getPlatform().equals("metaswitch")) {
                        setMetaSwitchFindMeFollowMeAndRules(true, false, PRES_MGNT_SUCCESS_MEETING, "");
                    } else {
                        new CallForwardAsyncTask().execute(SELECT_IN_A_MEETING,"VM");
                    }
                } else {
                    // Voicemail is unavailable here, so the meeting detail screen opens instead of
                    // switching directly.
                    Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntMeetingActivity.class);
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(
                            getApplicationContext(), R.anim.slide_in_right,R.anim.slide_out_left);

                    startActivityForResult(intent, INTENT_REQ_MEETING, options.toBundle());
                }
            } else {

                    // On "metaswitch" the meeting number is passed into the rules. Other platforms
                    // pass it to the call-forward task.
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



     @Override
     protected void onResume() {
         super.onResume();
         SharedPreferences mysp = getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
         // The language is read again on every resume, so a change saved to preferences while this
         // screen was paused takes effect when it returns.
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
             // The "en" and "zh" branches write synchronously with commit(), while the default
             // branch uses apply().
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

        Intent i = getIntent();
        // -1 marks "no requested action".
        int data = i.getIntExtra(INTENT_ACTION_KEY, -1);

        // A requested action replaces the usual status enquiry on this resume.
        if (i != null && data != -1) {
            if (data == INTENT_ACTION_SELECT_EVERYWHERE) {
                // Cleared so that the next resume without an action skips the enquiry once. That
                // resume then sets the flag back to true.
                startFromSelectTab = false;
                String lastUseSimRingNumber = dataManipulate.getlastUseSimRingNumber();

                // The requested switch to reach-me-everywhere needs the same valid Hong Kong
                // mobile SIM ring number as a manual tap.
                if( lastUseSimRingNumber.equals("") || !checkDestinationIsHKMobileNumber(lastUseSimRingNumber) ){
                    // show dialog and ask user to setup SimRing first
                    showDialog(NEED_SETUP_NUMBER);
                } else {
                    // The extra is removed only once forwarding starts, so the action is not
                    // repeated on later resumes.
                    i.removeExtra(INTENT_ACTION_KEY);
                    new CallForwardAsyncTask().execute(SELECT_REACH_ME_EVERYWHERE, lastUseSimRingNumber );
                }
            }
        } else {
            // The current presence state is fetched from the server only when the previous resume
            // did not carry an action.
            if (startFromSelectTab) {
                    new EnquiryPresenceMgntStatus().execute();
            }
            // Reset so every later plain resume runs the enquiry again.
            startFromSelectTab = true;
        }
    }
}
