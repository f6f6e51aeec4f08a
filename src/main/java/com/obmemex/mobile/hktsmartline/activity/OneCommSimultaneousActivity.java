/*
 * Drives a screen with three simultaneous-ring choices (mobile, internet, off) and the
 * presence-mode changes behind them, turning each tap into a chain of remote calls. On one
 * platform a tap runs UpdateMobileForwardStateAsyncTask; on the metaSwitch platform it runs the
 * callback chain in metaSwitchUpdateMobileForwardState. Presence modes go through
 * CallForwardAsyncTask, which runs numbered API steps and stops at the first failure, recording
 * the step in the shared callForwardAsyncFailAtAPIIndex and the server code in
 * callForwardAsyncFailErrorCode. Background work returns int codes that onPostExecute handles
 * inline or passes to showDialog, which builds the dialog in onCreateDialog. Persistent state
 * lives in DataManipulate, and displayStatus redraws the selection from the stored ring status on
 * every resume.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.ContactActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.ActiveOrDeactiveResult;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.DownloadLogoService;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.linphone.NetworkManager;
import org.w3c.dom.Document;

import static com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity.callForwardAsyncFailAtAPIIndex;
import static com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode;

/**
 * The dm field must be set in onCreate before any click listener, displayStatus call or task
 * touches it, since all of them read it; the two AsyncTask inner classes also read it from their
 * background threads.
 */
public class OneCommSimultaneousActivity extends CustomActivity {

	    /**
	     * OneComm - Presence Management -  CONSTANCES
	     */

	    public enum NotiType {
	        /**
	         * Kinds of ongoing notification generatePresMgntNotification can post; OTHERS reaches
	         * that method's default branch and leaves the message text empty.
	         */
	        MODE_EVERYWHERE,
	        MODE_MEETING,
	        MODE_FOREIGN,
	        MODE_PRIVATE,
	        OTHERS;
	    }
	    /**
	     * Request code for the contact picker started from showAlert; when it comes back with
	     * RESULT_OK and data, onActivityResult reopens the alert with the returned mode and
	     * number.
	     */
	    private final int      PRES_MGNT_ALERT_INTENT              = 2001;
	    /**
	     * Values from 2001 up serve both as dialog ids for showDialog and as task results; they
	     * must stay distinct from the small account codes (1 to 7) that
	     * UpdateMobileForwardStateAsyncTask returns unchanged from callAPICheckAccountStatus.
	     */
	    protected final int    NO_INTERNET_CONNECTION              = 2002;
	    private final int      NOT_ALLOW_3G_DATA                   = 2003;

	    private final int      PRES_MGNT_INVALID_NUMBER            = 2004;
	    private final int      PRES_MGNT_INVALID_MOBILE_NUMBER     = 2005;
	    protected final int    PRES_MGNT_FAIL                      = 2006;
	    private final int      PRES_MGNT_SUCCESS_EVERYWHERE        = 2007;
	    private final int      PRES_MGNT_SUCCESS_MEETING           = 2008;
	    private final int      PRES_MGNT_SUCCESS_FOREIGN           = 2009;
	    private final int      PRES_MGNT_SUCCESS_PRIVATE           = 2010;
	    private final int      PRES_MGNT_ENQUIRY_FAIL              = 2011;
	    private final int      PRES_MGNT_ENQUIRY_SUCCESS           = 2012;


	    private final int      PRES_MGNT_BLOCK_NUM_MEETING           = 2013;
	    /**
	     * Returned by UpdateMobileForwardStateAsyncTask when there is no data connection;
	     * onPostExecute passes it to showDialog, and its dialog finishes the activity, whereas the
	     * OK of NO_INTERNET_CONNECTION leaves the user on this screen.
	     */
	    protected final int    NO_INTERNET_CONNECTION_ENQUIRY        = 2014;
	    private final int      NEED_SETUP_NUMBER                     = 2015;

	    /**
	     * Tested in UpdateMobileForwardStateAsyncTask.onPostExecute, where it opens
	     * CallMgntPresenceMgntActivity's own dialog; it can arrive there as an outOfTownMode
	     * result passed through unchanged.
	     */
	    private final int      VOIP_3G_NOT_ALLOWED                 = 2016;
	    protected final int    XSP_UNAUTHORIZED_FAIL               = 2017;

	    /**
	     * ONECOMM_CALL_FORWARD_SUCCESS makes UpdateMobileForwardStateAsyncTask finish the screen;
	     * ONECOMM_CALL_FORWARD_FAIL opens the generic mobile-forward failure dialog.
	     */
	    protected final int    ONECOMM_CALL_FORWARD_FAIL           = 4005;
	    protected final int    ONECOMM_CALL_FORWARD_SUCCESS        = 4006;

	    /**
	     * The dialogs for these two ids are non-cancelable and send the user back to
	     * IFMCInternetCallTabActivity.
	     */
	    private final int      RETRV_LINE_TYPE_FAIL                = 7013;
	    private final int      RETRV_LINE_TYPE_INVALID             = 7014;

	    /**
	     * Selection keys passed as the first argument of CallForwardAsyncTask and as showAlert's
	     * selectAction; doInBackground compares them with equals, so the exact text is what links
	     * the dialogs, the picker extras and the task branches.
	     */
	    private final String ENQUIRY_CURRENT_STATE    = "ENQUIRY_CURRENT_STATE";
	    private final String SELECT_REACH_ME_EVERYWHERE          = "SELECT_REACH_ME_EVERYWHERE";
	    private final String SELECT_REACH_ME_EVERYWHERE_DISABLE   = "SELECT_REACH_ME_EVERYWHERE_DISABLE";
	    private final String SELECT_IN_A_MEETING    = "SELECT_IN_A_MEETING";
	    private final String SELECT_OUT_OF_TOWN    = "SELECT_OUT_OF_TOWN";
	    private final String SELECT_PRIVATE_LIFE    = "SELECT_PRIVATE_LIFE";

	    /**
	     * Feature-group values sent through callAPISetFeatureGroup, one per presence mode; the two
	     * sim-ring cases in UpdateMobileForwardStateAsyncTask send "0" directly instead of one of
	     * these.
	     */
	    private final String FGNAME_NONE   = "NA";
	    private final String FGNAME_REACH_ME_EVERYWHERE   = "1";
	    private final String FGNAME_IN_A_MEETING    = "2";
	    private final String FGNAME_OUT_OF_TOWN    = "3";
	    private final String FGNAME_PRIVATE_LIFE    = "4";

	    /**
	     * Business category sent by callAPISetCSBizCategory in the everywhere (enable and
	     * disable), meeting and private-life flows; the out-of-town flow has no business-category
	     * step.
	     */
	    private final String CSBIZCAT = "3";

	    /**
	     * Dialog ids for confirmations whose OK starts CallForwardAsyncTask;
	     * SELECT_REACH_ME_EVERYWHERE_DISABLE_ID is also what CallForwardAsyncTask returns for an
	     * empty everywhere number, and onPostExecute passes it to showDialog.
	     */
	    private final int SELECT_OUT_OF_TOWN_ID              = 3003;
	    private final int SELECT_PRIVATE_LIFE_ID             = 3004;

	    private final int SELECT_REACH_ME_EVERYWHERE_DISABLE_ID = 3005;
	    /**
	     * Its dialog reads the stored mode when it is built and calls removeDialog on OK, so the
	     * next showDialog with this id builds a new dialog carrying the mode name current at that
	     * time.
	     */
	    private final int SELECT_PRESENCE_MODE_CHANGED          = 3006;

	    /**
	     * Request codes for the per-mode detail screens; onActivityResult turns the number each
	     * one returns into a new CallForwardAsyncTask run for that mode.
	     */
	    private final int INTENT_REQ_EVERYWHERE = 4011;
	    private final int INTENT_REQ_MEETING = 4012;
	    private final int INTENT_REQ_FOREIGN = 4013;
	    private final int INTENT_REQ_PRIVATE = 4014;

	    /**
	     * Account result codes produced by the profile checks in SipRegAsyncTask and
	     * CallForwardAsyncTask; the ones with a case in onCreateDialog lead to logout, the keypad
	     * tab or a plain OK.
	     */
	    protected final int ACCOUNT_NORMAL = 0;
	    protected final int ACCOUNT_SUSPENDED = 5011;
	    protected final int ACCOUNT_TOS = 5012;
	    protected final int ACCOUNT_TERMINATED = 5013;
	    protected final int ACCOUNT_IDD_TIDD = 5014;
	    protected final int ACCOUNT_NOT_CHECK = 5015;
	    protected final int ACCOUNT_INVALID_DEVICE_PIN = 5016;
	    protected final int ACCOUNT_INVALID_PASSWORD = 5017;

	    /**
	     * SIP_ACCOUNT_NORMAL means the profile fetch and the SIP password renewal both returned
	     * "0" with a non-empty password, after which registration starts; SIP_ACCOUNT_PROBLEM's
	     * dialog closes this screen.
	     */
	    private final int SIP_ACCOUNT_PROBLEM = 6011;
	    private final int SIP_ACCOUNT_NORMAL = 6012;

	    /**
	     * Call forward setting /XSP related: the failing step and error code are those of
	     * CallMgntPresenceMgntActivity (imported), which its failure dialog shows.
	     */

	    /** [START] Presence Management - (Sim Ring) */
	    LinearLayout llSimRingMobile = null;
	    /**
	     * Each choice is a clickable row, a label whose colour shows whether the choice is allowed
	     * and a tick image; displayStatus makes only the tick of the stored status visible.
	     */
	    TextView txtSimRingMobile = null;
	    ImageView imgSimRingMobile = null;

	    LinearLayout llSimRingInternet = null;
	    TextView txtSimRingInternet = null;
	    ImageView imgSimRingInternet = null;

	    LinearLayout llSimRingOff = null;
	    TextView txtSimRingOff = null;
	    ImageView imgSimRingOff = null;
	    /** [END] Presence Management - (Sim Ring) */

	    private ProgressDialog mCallForwardDialog;
	    /**
	     * Preference store shared by every method here; created in onCreate and then read on the
	     * UI thread and from the tasks' background threads alike.
	     */
	    DataManipulate dm = null;

	    public static final String INTENT_ACTION_KEY = "INTENT_ACTION_KEY";
	    public static final int INTENT_ACTION_SELECT_EVERYWHERE = 6001;

	    private boolean startFromSelectTab    = true;
	    /**
	     * Wires the three rows: each click picks the metaSwitch callback chain or
	     * UpdateMobileForwardStateAsyncTask by the stored platform, passing 0 for mobile, 1 for
	     * internet and 2 for off. The same numbers are stored by setSimultaneousRingStatus and
	     * read back by displayStatus.
	     */
	    @Override
	    protected void onCreate(Bundle savedInstanceState){
	        super.onCreate(savedInstanceState);
	    	setContentView(R.layout.activity_sim_ring);
		    // Created before the listeners are attached, because each listener reads
		    // dm.getPlatform() on every click.
		    dm = new DataManipulate(this);
            /** [START] Presence Management (Sim Ring) */
	        imgSimRingMobile = (ImageView) findViewById(R.id.img_sim_ring_mobile);
	        txtSimRingMobile = (TextView) findViewById(R.id.txt_sim_ring_mobile);
	        llSimRingMobile = (LinearLayout) findViewById(R.id.sim_ring_mobile_call_btn);
	        // The non-cancelable progress dialog opened by onPreExecute or by
	        // metaSwitchUpdateMobileForwardState covers the screen while the request runs, so
	        // further taps cannot reach the rows until it is dismissed.
	        llSimRingMobile.setOnClickListener(v -> {
	            if (dm.getPlatform().equals("metaswitch")) {
	                metaSwitchUpdateMobileForwardState(0, OneCommSimultaneousActivity.this);
	            } else
	            new UpdateMobileForwardStateAsyncTask().execute(0);
	        });

	        imgSimRingInternet = (ImageView) findViewById(R.id.img_sim_ring_internet);
	        txtSimRingInternet = (TextView) findViewById(R.id.txt_sim_ring_internet);
	        llSimRingInternet = (LinearLayout) findViewById(R.id.sim_ring_internet_call_btn);
	        llSimRingInternet.setOnClickListener(v -> {
	            if (dm.getPlatform().equals("metaswitch")) {
	                    metaSwitchUpdateMobileForwardState(1, OneCommSimultaneousActivity.this);
	            } else
	            new UpdateMobileForwardStateAsyncTask().execute(1);
	        });

	        imgSimRingOff = (ImageView) findViewById(R.id.img_sim_ring_off);
	        txtSimRingOff = (TextView) findViewById(R.id.txt_sim_ring_off);
	        llSimRingOff = (LinearLayout) findViewById(R.id.sim_ring_off_btn);
	        llSimRingOff.setOnClickListener(v -> {
	            if (dm.getPlatform().equals("metaswitch")) {
	               metaSwitchUpdateMobileForwardState(2, OneCommSimultaneousActivity.this);
	            } else
	            new UpdateMobileForwardStateAsyncTask().execute(2);
	        });
            /** [END] Presence Management (Sim Ring) */
	    }

	    /**
	     * Redraws the ticks from stored state each time the screen comes to the front, e.g. on
	     * return from a detail screen started for a result.
	     */
	    @Override
	    protected void onResume() {
	        super.onResume();
	        displayStatus();
	    }

	    /**
	     * Reads the SimultaneousRingPersonal service with a blocking GET and caches active,
	     * address and answerConfirmationRequired through setOneCommMobileFwdStatus, so it must run
	     * off the UI thread. Returns TRUE after caching, E401 for HTTP 401, and FALSE for a null
	     * response, any other status code or a parse error.
	     */
	    public static AbstractConstants.XSPStatusEnum getSimRingStatus(DataManipulate dm, Context context) {
	        String userAuth = dm.getEncodedAuthXSP();
	        String URI = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/" + "SimultaneousRingPersonal";
	        HttpXSPUtil httpsxspUtill = new HttpXSPUtil(Constants.XSP_HOST, URI, userAuth);

	        // A null response means the request did not produce a reply at all; it is reported as
	        // FALSE below, not as E401.
	        final HttpResponse response = httpsxspUtill.runGetResponse(context);

	        if (response != null) {
	            if (response.getStatusLine().getStatusCode() == 200) {
	                if (!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());

	                InputStream httpGetResult = null;
	                try {
	                    httpGetResult = response.getEntity().getContent();

	                    if (!Constants.release) Log.d("On-the-go", "getSimRingActiveStatus - httpGetResult is not NULL");

	                    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	                    Document doc = db.parse(httpGetResult);
	                    doc.getDocumentElement().normalize();

	                    // If the active element is missing, item(0) is null and the call throws;
	                    // the catch below turns that into FALSE without caching anything.
	                    String activeStatus = doc.getElementsByTagName("active").item(0).getTextContent();

	                    // Address and answerConfirmationRequired are optional: they default to
	                    // empty and "false", so a service with no ring location is still cached.
	                    String simRingAddress = doc.getElementsByTagName("address").item(0)!=null?doc.getElementsByTagName("address").item(0).getTextContent():"";

	                    //Add answerConfirmationRequired to Shared Preference
	                    String answerConfirmationRequired = doc.getElementsByTagName("answerConfirmationRequired").item(0)!=null?doc.getElementsByTagName("answerConfirmationRequired").item(0).getTextContent():"false";
	                    dm.setOneCommMobileFwdStatus(activeStatus, simRingAddress, answerConfirmationRequired);
	                    if (!Constants.release) Log.d("On-the-go", "XML active: " + activeStatus);
	                    if (!Constants.release) Log.d("On-the-go", "XML address: " + simRingAddress);
	                    if (!Constants.release) Log.d("On-the-go", "XML answerConfirmationRequired: " + answerConfirmationRequired);

	                    // The return value is held while finally runs; if closing the stream
	                    // throws, the return inside the catch replaces it with FALSE.
	                    return AbstractConstants.XSPStatusEnum.TRUE;

	                } catch (Exception e) {
	                    if (!Constants.release) Log.d("On-the-go", "EnquiryPresenceMgntStatus - httpGetResult is not NULL, but exception  " + e.getLocalizedMessage());
	                    return AbstractConstants.XSPStatusEnum.FALSE;
	                } finally {
	                    try {
	                        if (httpGetResult != null) httpGetResult.close();
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                        return AbstractConstants.XSPStatusEnum.FALSE;
	                    }
	                }

	            } else if (response.getStatusLine().getStatusCode() == 401) {
	                if (!Constants.release) {
	                    Log.d("On-the-go", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
	                }
	                return AbstractConstants.XSPStatusEnum.E401;
	            } else {
	                if (!Constants.release) {
	                    Log.d("On-the-go", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
	                }

	                return AbstractConstants.XSPStatusEnum.FALSE;
	            }

	        } else {
	            if (!Constants.release) Log.d("On-the-go", "getSimRingActiveStatus - HttpResponse is  NULL");

	            return AbstractConstants.XSPStatusEnum.FALSE;
	        }
	    }

	    /**
	     * Switches SimultaneousRingPersonal on or off while reusing the stored address and
	     * answer-confirmation flag, so the destination number stays the same. It makes a blocking
	     * network call and is only called from doInBackground here. The body is built by
	     * setupHttpSimRingXML.
	     */
	    public static AbstractConstants.XSPStatusEnum updateSimRingStatus(boolean status, DataManipulate dm, Context context) {

	        String userAuth = dm.getEncodedAuthXSP();
	        String URI = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/" + "SimultaneousRingPersonal";
	        // Reuses the address cached by getSimRingStatus; when it is empty, setupHttpSimRingXML
	        // builds the no-location body with active false, whatever status was asked for.
	        String simRingNumber = dm.getOneCommMobileFwdAddress();
	        String answerConfirmationRequired = dm.getOneCommMobileFwdAnswerConfReq();
	        String simRingRequestBody = OneCommSimultaneousActivity.setupHttpSimRingXML(status, simRingNumber, answerConfirmationRequired, dm);

	        if (!Constants.release) Log.d("On-the-go", "XML: " + simRingRequestBody);
	        HttpXSPUtil httpsxspUtill = new HttpXSPUtil(Constants.XSP_HOST, URI, userAuth, simRingRequestBody);
	        int httpResponseCode = httpsxspUtill.runPut(context);

	        // Maps runPut's codes: 1104 gives FALSE and 1105 gives E401; every other value counts
	        // as TRUE, which is why the callers follow up with getSimRingStatus to read the state
	        // back.
	        if (httpResponseCode == 1104) return AbstractConstants.XSPStatusEnum.FALSE;
	        else if (httpResponseCode == 1105) return AbstractConstants.XSPStatusEnum.E401;
	        else return AbstractConstants.XSPStatusEnum.TRUE;
	    }

	    /**
	     * Hides all three ticks, then shows the one for the stored status (0 mobile, 1 internet, 2
	     * off; any other value shows none). All rows are then made clickable and black again
	     * before the flags grey some out, so a row disabled on an earlier call returns once its
	     * flag changes.
	     */
	    private void displayStatus(){

	        if (!Constants.release) Log.d("On-the-go", "Displaying Status........................");

	        imgSimRingMobile.setVisibility(View.INVISIBLE);
	        imgSimRingInternet.setVisibility(View.INVISIBLE);
	        imgSimRingOff.setVisibility(View.INVISIBLE);


	        switch (dm.getSimultaneousRingStatus()) {

	            case 0:
	                imgSimRingMobile.setVisibility(View.VISIBLE);
	                break;
	            case 1:
	                imgSimRingInternet.setVisibility(View.VISIBLE);

	                break;
	            case 2:
	                imgSimRingOff.setVisibility(View.VISIBLE);
	                break;
	        }

	        llSimRingMobile.setClickable(true);
	        txtSimRingMobile.setTextColor(Color.BLACK);

	        llSimRingInternet.setClickable(true);
	        txtSimRingInternet.setTextColor(Color.BLACK);

	        llSimRingOff.setClickable(true);
	        txtSimRingOff.setTextColor(Color.BLACK);

	        // Compared with the exact text FALSE; any other value, lowercase included, leaves the
	        // row enabled. The same holds for the softphone test below.
	        if (dm.getAllowSIMRing().equals("FALSE")) {
	            llSimRingMobile.setClickable(false);
	            txtSimRingMobile.setTextColor(Color.DKGRAY);
	        }

	        if (dm.getSoftphone().equals("FALSE")) {
	            llSimRingInternet.setClickable(false);
	            txtSimRingInternet.setTextColor(Color.DKGRAY);
	        }

	    }

	    /**
	     * Builds a new dialog only when none is showing, so overlapping requests share one dialog
	     * and the first dismissCallForwardDialog closes it for all of them.
	     */
	    protected void showCallForwardDialog() {
	        if (mCallForwardDialog == null || (mCallForwardDialog != null && !mCallForwardDialog.isShowing())) {
	            mCallForwardDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
	            mCallForwardDialog.setTitle(getString(R.string.call_mgnt_fixed_line_load_title));
	            mCallForwardDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
	            mCallForwardDialog.setCancelable(false);
	            mCallForwardDialog.show();
	        }
	    }

	    /**
	     * Clears the field after dismissing so the next show builds a fresh dialog; when no dialog
	     * is showing it does nothing.
	     */
	    protected void dismissCallForwardDialog() {
	        if (mCallForwardDialog != null && mCallForwardDialog.isShowing()) {
	            mCallForwardDialog.dismiss();
	            mCallForwardDialog = null;
	        }
	    }

	    /**
	     * Prompts for a number for the everywhere or meeting mode; any other selectAction returns
	     * before the dialog is shown. The field is filled from prenumber (a contact just picked),
	     * else from the stored number for the mode unless it is NA or Voicemail, else left empty.
	     * The buttons start CallForwardAsyncTask, forward the meeting mode to voicemail, or open
	     * ContactActivity, whose result comes back through onActivityResult.
	     */
	    public void showAlert(String selectAction, String prenumber) {

	        final AlertDialog presMgntAlert = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).create();
	        // Requests the soft keyboard together with the dialog, since the main action in it is
	        // typing a number.
	        presMgntAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

	        LayoutInflater alertInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View alertPopupView = alertInflater.inflate(R.layout.call_mgnt_fixed_line_forward_alert_popup, null);

	        TextView alertText = (TextView) alertPopupView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_text);

	      	final EditText inputText = (EditText) alertPopupView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_edittext);
	      	final ImageButton contactBtn = (ImageButton) alertPopupView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_contact_btn);
	      	final ImageButton voicemailBtn = (ImageButton) alertPopupView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_voicemail_btn);

	      	voicemailBtn.setOnClickListener(new View.OnClickListener() {
	              @Override
	              public void onClick(View v) {
	                 closeSoftKeyboard(inputText);
	                 presMgntAlert.dismiss();
	                 CallForwardAsyncTask ca = new CallForwardAsyncTask();
	                 // CallForwardAsyncTask reads only the first two arguments; the number VM
	                 // sends the meeting flow into its voicemail branch. The button is hidden for
	                 // the everywhere mode, so only the meeting mode reaches this.
	                 ca.execute(selectAction, "VM", "VM", "disactive");
	              }
	          });

	      	contactBtn.setOnClickListener(new View.OnClickListener() {
	              @Override
	              public void onClick(View v) {
	                  closeSoftKeyboard(inputText);
	                  presMgntAlert.dismiss();
	                  Intent intentSelectContact = new Intent(OneCommSimultaneousActivity.this, ContactActivity.class);
	                  intentSelectContact.putExtra("SELECT", "CALL_MGNT_PRES_MGNT");
	                  intentSelectContact.putExtra("CF_MODE", selectAction);
	                  if (!Constants.release) Log.d("On-the-go", "showAlert CF_MODE - "+selectAction);
	                    // The mode travels with the picker intent; onActivityResult later reopens
	                    // this alert using the mode and number extras the picker returns.
	                    startActivityForResult(intentSelectContact, PRES_MGNT_ALERT_INTENT);
	              }
	          });


	      	String preSelectedUseNumber = "";
	        if (selectAction.equals(SELECT_REACH_ME_EVERYWHERE)) {

	        	// INVISIBLE hides the voicemail button for the everywhere mode while keeping its
	        	// space in the layout.
	        	voicemailBtn.setVisibility(View.INVISIBLE);
		        presMgntAlert.setTitle(getString(R.string.call_mgnt_presence_mgnt_everywhere));
		        alertText.setText(getString(R.string.call_mgnt_presence_mgnt_everywhere_confirm_text));

		        preSelectedUseNumber = dm.getlastUseSimRingNumber();
		    } else if (selectAction.equals(SELECT_IN_A_MEETING)){
		    	presMgntAlert.setTitle(getString(R.string.call_mgnt_presence_mgnt_meeting));
		    	alertText.setText(getString(R.string.call_mgnt_presence_mgnt_meeting_confirm_text));

		    	// Prefills the meeting number only when the meeting mode is already active and the
		    	// active phone contains just digits, + and -; e.g. "2345-6789" passes, while "VM"
		    	// does not.
		    	if(dm.getSelectedPresMgntMode().equals("MODE_MEETING") && checkDestinationIsNumber(dm.getActivePhone())){
		    		preSelectedUseNumber=dm.getActivePhone();
		    	}
		    } else {
		    	return;
		    }

	        if(!Constants.release) Log.d("On-the-go", "Prenumber = "+prenumber);
	      	if(!Constants.release) Log.d("On-the-go", "currentNumber = "+preSelectedUseNumber);
			if ( prenumber != null && !prenumber.equals("")) {

				if (!Constants.release) Log.d("On-the-go", "Setting inputText = "+prenumber);
				inputText.setText(prenumber.toString());

			} else if (preSelectedUseNumber != null && !preSelectedUseNumber.equals("NA") && !(preSelectedUseNumber.equalsIgnoreCase("Voicemail"))) {

				if (!Constants.release) Log.d("On-the-go", "Setting inputText = "+preSelectedUseNumber);
				inputText.setText(preSelectedUseNumber);

			} else {
				if (!Constants.release) Log.d("On-the-go", "Setting inputText = empty");
				inputText.setText("");
			}
			// Puts the cursor after any prefilled text.
			inputText.setSelection(inputText.getText().length());

	       	presMgntAlert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.common_enable), new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) {
	             
	                // The raw text is sent; trimming and the numeric and mobile-number checks
	                // happen inside CallForwardAsyncTask on its background thread.
	                String text = inputText.getText().toString();
	                closeSoftKeyboard(inputText);
	                if (selectAction.equals(SELECT_REACH_ME_EVERYWHERE)) {
	                	CallForwardAsyncTask ca = new CallForwardAsyncTask();
			            ca.execute(selectAction, text);
	                } else if (selectAction.equals(SELECT_IN_A_MEETING)) {
		            	CallForwardAsyncTask ca = new CallForwardAsyncTask();
		            	ca.execute(selectAction, text, "CFA", "active");
	                }
		         }
		         
	        });
	       	
	       	// The empty handler is enough, because the dialog dismisses itself when one of its
	       	// buttons is pressed.
	       	presMgntAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) {
	             }
	        });
	       	
	       	presMgntAlert.setView(alertPopupView);
	       	presMgntAlert.show();
	    }

	    /**
	     * Hides the keyboard using the field's window token; the callers do this before dismissing
	     * the dialog that holds the field.
	     */
	    private void closeSoftKeyboard(EditText mEditText) {
	        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	    }

	    /**
	     * Builds the dialog for an id passed to showDialog; the activity caches the result per id,
	     * so values read here stay fixed until removeDialog. Ids without a case return null, and
	     * for XSP_UNAUTHORIZED_FAIL the alert is shown by HttpStatusCodeHandler while this method
	     * still returns null.
	     */
	    @Override
	    protected Dialog onCreateDialog(int id) {
	        Dialog dialog = null;

	        AlertDialog.Builder builder = null;

	        switch(id) {

	            case ACCOUNT_SUSPENDED:
	                builder = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle);
	                builder.setMessage(R.string.account_suspended);
	                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface di, int arg1) {
	                        // A suspended account ends the visit to this screen by returning to
	                        // the keypad tab.
	                        backToKeypad();
	                    }
	                });
	                dialog = builder.create();
	                break;

	            case ACCOUNT_TOS:
	                builder = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle);
	                builder.setMessage(R.string.account_tos);
	                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface di, int arg1) {
	                        backToKeypad();
	                    }
	                });
	                dialog = builder.create();
	                break;

	            case ACCOUNT_TERMINATED:
	                builder = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle);
	                builder.setMessage(R.string.account_terminated);
	                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface di, int arg1) {
	                        // Terminated account: marks the user logged out, stops the three
	                        // background services, clears the update prompt date and cancels the
	                        // posted notifications, including 7023 used by
	                        // generatePresMgntNotification, before opening login.
	                        dm.setIsLogin("NO");
	                        if (!Constants.release) Log.d("NetWorkCheckingService","stop the NetWorkCheckingService and SmartLineService");
	                        boolean result = stopService(new Intent(OneCommSimultaneousActivity.this, NetWorkCheckingService.class));
	                        stopService(new Intent(OneCommSimultaneousActivity.this, SmartLineService.class));
	                        if (!Constants.release) Log.d("NetWorkCheckingService","stop result: " + result);
	                        stopService(new Intent(OneCommSimultaneousActivity.this, DownloadLogoService.class));
	                        if (!Constants.release) Log.d("NetWorkCheckingService","stop DownloadLogoService Class");

	                        dm.setUpdatePromptDate(null);

	                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	                        mNotificationManager.cancel(1001);
	                        mNotificationManager.cancel(1011);
	                        mNotificationManager.cancel(1012);
	                        mNotificationManager.cancel(1013);
	                        mNotificationManager.cancel(1014);
	                        mNotificationManager.cancel(7023);
	                        forceLogOut();
	                    }
	                });
	                builder.setNegativeButton(R.string.common_cancel, null);
	                dialog = builder.create();
	                break;

	            case ACCOUNT_IDD_TIDD:
	                builder = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle);
	                builder.setMessage(R.string.account_iddstatus_not_active);
	                // Informational only; OK just dismisses.
	                builder.setPositiveButton(R.string.common_ok, null);
	                dialog = builder.create();
	                break;

	            case ACCOUNT_INVALID_DEVICE_PIN:
	                dialog = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle)
	                    .setMessage(R.string.account_auth_fail_dpin)
	                    .setCancelable(false)
	                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface di, int arg1) {
	                            // Non-cancelable, so back cannot dismiss it; the only way out is
	                            // the logout through AppUtil with a reason tag, followed by
	                            // forceLogOut.
	                            AppUtil.AccountAuthenIncorrectLogout(OneCommSimultaneousActivity.this, dm, "AUTH_FAIL_DEVICE_PIN");
	                            forceLogOut();
	                        }
	                    })
	                    .create();
	                break;

	            case ACCOUNT_INVALID_PASSWORD:
	                dialog = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle)
	                    .setMessage(R.string.account_auth_fail_pwd)
	                    .setCancelable(false)
	                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface di, int arg1) {
	                            AppUtil.AccountAuthenIncorrectLogout(OneCommSimultaneousActivity.this, dm, "AUTH_FAIL_PASSWORD");
	                            forceLogOut();
	                        }
	                    })
	                    .create();
	                break;

	            case SIP_ACCOUNT_PROBLEM:
	                dialog = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle)
	                    .setMessage(R.string.internet_call_renew_sip_password_fail)
	                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface di, int arg1) {
	                            // Closes this screen without logging out.
	                            finish();
	                        }
	                    })
	                    .create();
	                break;

                case PRES_MGNT_SUCCESS_EVERYWHERE:
	                builder = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle);
                    builder.setMessage(R.string.call_mgnt_presence_mgnt_prompt_success);
	                builder.setPositiveButton(R.string.common_ok, null);
	                dialog = builder.create();
                    break;

                case NEED_SETUP_NUMBER:
	                builder = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle);
                    builder.setMessage(R.string.setup_warning);
                    builder.setCancelable(false);
	                builder.setPositiveButton(R.string.common_go, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Raises SetupActivity's static needSwitchToSetup flag, then returns
                            // to the keypad tab.
                            SetupActivity.needSwitchToSetup = true;
                            backToKeypad();
                        }
                    });
	                dialog = builder.create();
                    break;


                case PRES_MGNT_BLOCK_NUM_MEETING:
	                builder = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle);
                    builder.setMessage(R.string.call_mgnt_presence_mgnt_prompt_block_meeting_number);
	                builder.setPositiveButton(R.string.common_ok, null);
	                dialog = builder.create();
                    break;

	            case PRES_MGNT_INVALID_NUMBER:
	                builder = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle);
	                builder.setMessage(R.string.call_mgnt_presence_mgnt_prompt_invalid_number);
	                builder.setPositiveButton(R.string.common_ok, null);
	                dialog = builder.create();
	                break;

	            case PRES_MGNT_INVALID_MOBILE_NUMBER:
	                builder = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle);
	                builder.setTitle(R.string.call_mgnt_presence_mgnt_everywhere);
	                builder.setMessage(R.string.call_mgnt_presence_mgnt_prompt_everywhere_number_error_prompt);
	                builder.setPositiveButton(R.string.common_ok, null);
	                dialog = builder.create();
	                break;
	                
	            case RETRV_LINE_TYPE_FAIL:
	                builder = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle);
	                builder.setMessage(R.string.setup_idap_call_forward_option_get_line_type_fail);
	                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            backToKeypad();
                        }
                    });
	                builder.setCancelable(false);
	                dialog = builder.create();
	                break;
	                
	            case RETRV_LINE_TYPE_INVALID:
	                builder = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle);
	                builder.setMessage(R.string.setup_idap_call_forward_option_get_line_type_invalid);
	                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            backToKeypad();
                        }
                    });
	                builder.setCancelable(false);
	                dialog = builder.create();
	                break;
	            	
	            // Non-cancelable; OK leaves for the keypad tab.
	            case PRES_MGNT_ENQUIRY_FAIL:
	            	dialog = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle)
			            .setMessage(R.string.call_mgnt_presence_mgnt_prompt_enquiry_fail)
			            .setCancelable(false)
			            .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            backToKeypad();
	                    }})
			       	    .create();
	            	break;
	            	
	            // Shown when CallForwardAsyncTask finds no data connection or when the internet
	            // case of UpdateMobileForwardStateAsyncTask sees the profile fetch's
	            // connection-failure flag; OK keeps the user on this screen.
	            case NO_INTERNET_CONNECTION:
	            	dialog = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle)
		                .setMessage(R.string.call_mgnt_presence_mgnt_connection_no_internet)
		                .setCancelable(false)
		                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            // DO NOTHING
	                    }})
	                .create();
	            	break;

	            case NO_INTERNET_CONNECTION_ENQUIRY:
	            	dialog = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle)
		                .setMessage(R.string.call_mgnt_presence_mgnt_connection_no_internet)
		                .setCancelable(false)
		                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            finish();
	                    }})
		                .create();
	            	break;

                // Non-cancelable; OK closes the screen.
                case NOT_ALLOW_3G_DATA:
	                builder = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle);
                    builder.setMessage(R.string.call_mgnt_presence_mgnt_connection_not_allow_3g_data_voip);
                    builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setCancelable(false);
	                dialog = builder.create();
                    break;

                case XSP_UNAUTHORIZED_FAIL:
                    if (!Constants.release)
                        Log.d("On-the-go", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
                    // Shows the unauthorized alert directly instead of returning a dialog; dialog
                    // stays null for this id.
                    HttpStatusCodeHandler httpStatusCodeHandler = new HttpStatusCodeHandler(OneCommSimultaneousActivity.this);
                    httpStatusCodeHandler.showUnauthorizedAlert();
                    break;

                case ONECOMM_CALL_FORWARD_FAIL:
	            	dialog = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle)
                    .setMessage(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg)
                    .setPositiveButton(R.string.common_ok, null)
                    .create();
	            	break;

                // Confirmation for out of town; OK starts CallForwardAsyncTask with only the
                // selection, which is all that branch reads.
                case SELECT_OUT_OF_TOWN_ID:
	                dialog = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle)
                    .setTitle(R.string.call_mgnt_presence_mgnt_foreign)
                    .setMessage(R.string.call_mgnt_presence_mgnt_foreign_confirm_text)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface di, int arg1) {
                            CallForwardAsyncTask ca = new CallForwardAsyncTask();
				            ca.execute(SELECT_OUT_OF_TOWN);
			            }
	                })
                    .setNegativeButton(R.string.common_cancel, null)
                    .create();
	            	break;

                case SELECT_PRIVATE_LIFE_ID:
	            	dialog = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle)
                    .setTitle(R.string.call_mgnt_presence_mgnt_private)
                    .setMessage(R.string.call_mgnt_presence_mgnt_private_confirm_text)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface di, int arg1) {
		                    CallForwardAsyncTask ca = new CallForwardAsyncTask();
                            // Passes the last used sim ring number; the private-life branch trims
                            // it and needs 8 characters starting with 5, 6, 8 or 9, otherwise it
                            // returns PRES_MGNT_INVALID_NUMBER.
                            ca.execute(SELECT_PRIVATE_LIFE, dm.getlastUseSimRingNumber());
	                    }
	                })
                    .setNegativeButton(R.string.common_cancel, null)
                    .create();
	                break;

                case SELECT_PRESENCE_MODE_CHANGED:
					// Maps the stored mode to its display name case-insensitively; a null or
					// unknown mode leaves presModeString null, which String.format prints as
					// "null".
					String presMode = dm.getSelectedPresMgntMode();
	                String presModeString = null;
					if(!Constants.release) Log.d("On-the-go", "PresMgntMode SELECT_PRESENCE_MODE_CHANGED presMode: "+presMode);
					if (presMode != null && presMode.equalsIgnoreCase("MODE_EVERYWHERE")) presModeString = getString(R.string.call_mgnt_presence_mgnt_everywhere);
	                else if (presMode != null && presMode.equalsIgnoreCase("MODE_MEETING")) presModeString = getString(R.string.call_mgnt_presence_mgnt_meeting);
	                else if (presMode != null && presMode.equalsIgnoreCase("MODE_FOREIGN")) presModeString = getString(R.string.call_mgnt_presence_mgnt_foreign);
	                else if (presMode != null && presMode.equalsIgnoreCase("MODE_PRIVATE")) presModeString = getString(R.string.call_mgnt_presence_mgnt_private);
					if(!Constants.release) Log.d("On-the-go", "PresMgntMode SELECT_PRESENCE_MODE_CHANGED presModeString: "+presModeString);
	                dialog = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle)
		                .setMessage(String.format(getString(R.string.call_mgnt_presence_mode_changed),presModeString))
		                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                backToKeypad();
                                // Removing the cached dialog after OK means the next showDialog
                                // rebuilds it with the mode current at that moment.
                                removeDialog(SELECT_PRESENCE_MODE_CHANGED);
                            }
                        })
		                .setCancelable(false)
		                .create();
		            break;
	        }

	        return dialog;
	    }

		/**
		 * True when every character is a digit, + or -; e.g. "+852-9123" is true and "9123 4567"
		 * is false because of the space. An empty string has no characters and returns true, so
		 * callers test for empty on their own. Character.isDigit also accepts non-ASCII digits.
		 */
		public boolean checkDestinationIsNumber(String destination) {
			char[] checkList = destination.toCharArray();
			for (char d : checkList) {
				if (!Character.isDigit(d) && !String.valueOf(d).equals("+") && !String.valueOf(d).equals("-"))
					return false;
			}
			return true;
		}
	    
	    /**
	     * True for exactly 8 characters starting with 5, 6, 8 or 9; only the first character and
	     * the length are checked. Example: "91234567" is true, "21234567" and "9123456" are false.
	     * The everywhere flow passes input through CallNumberProcess.remove852 first; the
	     * private-life flow does not.
	     */
	    public static boolean checkDestinationIsHKMobileNumber(String destination) {
	        if (!destination.startsWith("5") && !destination.startsWith("6") && !destination.startsWith("8") && !destination.startsWith("9"))
	            return false;
	        return (destination.length() == 8);
	    }

	    /**
	     * Opens login and finishes; callers do their own logout steps before calling it.
	     */
	    private void forceLogOut() {
	        startActivity(new Intent(this, LoginActivity.class));
	        finish();
	    }

	    /**
	     * Checks the account before SIP registration: fetches the profile, on the non-metaSwitch
	     * platform also renews the SIP password when softphone is on, saves the returned values to
	     * shared preferences and returns an account code. Started by doSipReg; onPostExecute
	     * starts registration on ACCOUNT_NORMAL and shows a dialog otherwise.
	     */
	    private class SipRegAsyncTask extends AsyncTask<Void, Void, Integer> {
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            if (!Constants.release) Log.d("On-the-go", "First Async Task Start");
	        }

	        @Override
	        protected Integer doInBackground(Void... params) {
	            // This local dm shadows the field; the platform test below reaches the field
	            // through OneCommSimultaneousActivity.this.dm.
	            DataManipulate dm = new DataManipulate(getApplicationContext());

	            //1. Auto Retrieve Profile
	            UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(OneCommSimultaneousActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

	            //New Sip Connection Fail
	            if (userProfile.isConnectServerFailedFlag()) {
	                // A server-connection failure is returned before the platform split and before
	                // any result code is looked at.
	                return NO_INTERNET_CONNECTION;
	            }

	            if (OneCommSimultaneousActivity.this.dm.getPlatform().equals("metaswitch")) {
	                if (userProfile != null && "0".equals(userProfile.getResultCode())) {
	                    if (!Constants.release) Log.d("On-the-go", "auto retrieve profile success");
	                    // Written with apply, which persists asynchronously, but the getString
	                    // below already sees the new status because SharedPreferences updates its
	                    // in-memory values at once.
	                    SharedPreferences pref = getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("status", userProfile.getStatus());
                        editor.putString("iddstatus", userProfile.getIddStatus());
                        editor.putString("sipNumber", userProfile.getMsUserName());
                        editor.putString("sipAuthUser", userProfile.getMsUserName());
                        editor.putString("sbcDomain", userProfile.getSbcDomain());
                        editor.putString("sipPwd", userProfile.getSipPwd());
                        editor.apply();


	                    // Defaults to active when no status is stored; terminated gives
	                    // ACCOUNT_TERMINATED, and suspended, suspended-tos and tos all give
	                    // ACCOUNT_SUSPENDED, compared case-insensitively.
	                    String accountStatus = pref.getString("status", "active");
	                    if (accountStatus.equalsIgnoreCase("terminated")) {
	                        return ACCOUNT_TERMINATED;
	                    } else if (accountStatus.equalsIgnoreCase("suspended")) {
	                        return ACCOUNT_SUSPENDED;
	                    } else if(accountStatus.equalsIgnoreCase("suspended-tos")){
	                        return ACCOUNT_SUSPENDED;
	                    } else if(accountStatus.equalsIgnoreCase("tos")){
	                        return ACCOUNT_SUSPENDED;
	                    } else {
	                        return ACCOUNT_NORMAL;
	                    }
	                }else if(userProfile != null && userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched DN")) {
	                    // Result 1008 with Matched DN in the message is treated as a wrong
	                    // password and 1016 with devicePIN as a wrong device PIN; any other
	                    // failure falls through to ACCOUNT_NOT_CHECK.
	                    return ACCOUNT_INVALID_PASSWORD;
	                }else if(userProfile != null && userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN")) {
	                    return ACCOUNT_INVALID_DEVICE_PIN;
	                }

	                if (!Constants.release) Log.d("On-the-go", "auto retrieve profile fail");

	                return ACCOUNT_NOT_CHECK;
	            }else{

                    ModifySipCredentials sipCredentials = null;
                    //2. Renew Sip Password
                    DataManipulate dm2 = new DataManipulate(OneCommSimultaneousActivity.this);
                    // Renewal runs only when softphone is TRUE; otherwise sipCredentials stays
                    // null, the success test below fails, and unless a password or PIN error
                    // matches, the task ends with SIP_ACCOUNT_PROBLEM.
                    if(dm2.getSoftphone().equals("TRUE")){
                        sipCredentials = PlatformAPI.renewSipPassword(OneCommSimultaneousActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
                    }
                    if (!Constants.release) Log.d("On-the-go", "ModifySipCredentials result code = " + (sipCredentials != null ? sipCredentials.getResultCode() : null));

                    if (!Constants.release) Log.d("On-the-go", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.getResultCode() + " - " + userProfile.getMessage());
                    if (!Constants.release) Log.d("On-the-go", "turnIncomingConnectionOnTask - renewSipPwd, result code:  " + (sipCredentials != null ? sipCredentials.getResultCode() + " - " + sipCredentials.getMessage() : null));

                    // Success needs "0" from both calls and a non-empty SIP password; the returned
                    // number, auth user, domain and password then replace the stored values.
                    if (userProfile != null && "0".equals(userProfile.getResultCode()) && sipCredentials != null && "0".equals(sipCredentials.getResultCode()) && sipCredentials.getSipPwd() != null && !sipCredentials.getSipPwd().equals("")) {

                        if (!Constants.release) Log.d("On-the-go", "auto retrieve profile success");

                        SharedPreferences pref = getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("status", userProfile.getStatus());
                        editor.putString("iddstatus", userProfile.getIddStatus());
                        editor.putString("sipNumber", sipCredentials.getSipPhoneNum());
                        editor.putString("sipAuthUser", sipCredentials.getSipAuthUsr());
                        editor.putString("sbcDomain", sipCredentials.getSbcDomain());
                        editor.putString("sipPwd", sipCredentials.getSipPwd());
                        editor.apply();

                        String accountStatus = pref.getString("status", "active");
                        String idapAccountStatus = pref.getString("iddstatus", "active");
                        if (accountStatus.equalsIgnoreCase("terminated")) {
                            return ACCOUNT_TERMINATED;
                        } else if (accountStatus.equalsIgnoreCase("suspended")) {
                            return ACCOUNT_SUSPENDED;
                        } else if(accountStatus.equalsIgnoreCase("suspended-tos")){
                            return ACCOUNT_SUSPENDED;
                        } else if(accountStatus.equalsIgnoreCase("tos")){
                            return ACCOUNT_SUSPENDED;
                        } else {
                            return ACCOUNT_NORMAL;
                        }

                    }else if(userProfile != null && userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched DN")) {
                        return ACCOUNT_INVALID_PASSWORD;
                    }else if(userProfile != null && userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN")) {
                        return ACCOUNT_INVALID_DEVICE_PIN;
                    }

                    // Renewal succeeded but the profile result matched no known error, giving
                    // ACCOUNT_NOT_CHECK; every other outcome is SIP_ACCOUNT_PROBLEM.
                    if (sipCredentials != null && "0".equals(sipCredentials.getResultCode())) {
                        if (!Constants.release) Log.d("On-the-go", "auto retrieve profile fail");
                        return ACCOUNT_NOT_CHECK;
                    }
                    return SIP_ACCOUNT_PROBLEM;
                }
	        }

	        /**
	         * Runs on the UI thread. ACCOUNT_NORMAL starts registration; wrong password, wrong PIN
	         * and SIP problems go through onCreateDialog; all other codes build a one-off
	         * non-cancelable dialog here.
	         */
	        @Override
	        protected void onPostExecute(Integer result) {

	            if (!Constants.release) Log.d("On-the-go", "userProfile.getResultCode = "+result);

                if (result != null && result.equals(ACCOUNT_NORMAL)) {

                    startSipRegAfterCheckAccount();
                }else if (result != null && result.equals(ACCOUNT_INVALID_PASSWORD)) {

	                showDialog(ACCOUNT_INVALID_PASSWORD);
                }else if (result != null && result.equals(ACCOUNT_INVALID_DEVICE_PIN)) {

	                showDialog(ACCOUNT_INVALID_DEVICE_PIN);
                }else if (result != null && result.equals(SIP_ACCOUNT_PROBLEM)) {

                    showDialog(SIP_ACCOUNT_PROBLEM);
                } else {
	                AlertDialog.Builder builder = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle);

                    if (result != null && !result.equals(ACCOUNT_NOT_CHECK)) {
                        if (result == NO_INTERNET_CONNECTION) {
                            builder.setMessage(R.string.common_fail_connect_to_server_msg);
                        } else if (result.equals(ACCOUNT_TERMINATED)) {
                            builder.setMessage(R.string.account_terminated);
                        } else if (result.equals(ACCOUNT_TOS)) {
                            builder.setMessage(R.string.account_tos);
                        }else if (result.equals(ACCOUNT_IDD_TIDD)) {
                            builder.setMessage(R.string.account_iddstatus_not_active);
                        }else if (result.equals(ACCOUNT_SUSPENDED)) {
                            builder.setMessage(R.string.account_suspended);
                        }

                        // The IDD case leaves auto start alone until its OK, which turns it on and
                        // logs in; every other code in this branch turns auto start off at once.
                        if (!result.equals(ACCOUNT_IDD_TIDD))
	                        DialPadActivity.turnAutoStartOn(OneCommSimultaneousActivity.this, false);

                        if (result.equals(ACCOUNT_IDD_TIDD)) {
                            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!Constants.release)
                                        Log.d("On-the-go", "First Async Task Success, Start Sip Reg");
	                                DialPadActivity.turnAutoStartOn(OneCommSimultaneousActivity.this, true);
	                                MobileSipService.getInstance().httpsLogin(OneCommSimultaneousActivity.this, new Handler(Looper.getMainLooper()));
                                }
                            });
                        }else if (result.equals(ACCOUNT_TERMINATED)) {
                            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Terminated: clears the login flag, stops only those of the
                                    // two services that are running, opens login with the stored
                                    // login id, sets that intent as the result and finishes.
                                    dm.setIsLogin("NO");
                                    if (!Constants.release) Log.d("NetWorkCheckingService","stop the NetWorkCheckingService");

                                    if (isNetWorkCheckingServiceRunning())
                                        stopService(new Intent(OneCommSimultaneousActivity.this, NetWorkCheckingService.class));

                                    if (isSmartLineServiceRunning())
                                        stopService(new Intent(OneCommSimultaneousActivity.this, SmartLineService.class));

                                    Intent loginIntent = new Intent (OneCommSimultaneousActivity.this, LoginActivity.class);
                                    loginIntent.putExtra("LOGIN_ID",dm.getLoginID());
                                    startActivity(loginIntent);
                                    setResult(RESULT_OK,loginIntent);
                                    finish();
                                }
                            });
                        }else {
                            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // DO NOTHING
                                }
                            });
                        }
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        // Only ACCOUNT_NOT_CHECK or a null result reaches this branch, so the
                        // message shown is the incoming-call failure text, followed by auto start
                        // being turned off.
                        if (result != null && result == NO_INTERNET_CONNECTION) {
                            builder.setMessage(R.string.common_fail_connect_to_server_msg);
                        } else {
                            builder.setMessage(R.string.ifmc_dialpad_incoming_call_fail);
                        }
                        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // DO NOTHING
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                        DialPadActivity.turnAutoStartOn(OneCommSimultaneousActivity.this, false);
                    }
	            }
	            super.onPostExecute(result);
	        }
	    }

	    /**
	     * Applies a sim-ring choice on the non-metaSwitch platform: checks the data connection and
	     * the account, then runs a fixed chain of remote calls for action 0 (mobile), 1 (internet)
	     * or 2 (off), returning the first failure code or ONECOMM_CALL_FORWARD_SUCCESS.
	     */
	    private class UpdateMobileForwardStateAsyncTask extends AsyncTask<Object, Void, Integer> {
	        /**
	         * Defaults to 2 until doInBackground stores the argument; the value stored by
	         * setSimultaneousRingStatus on success is this field.
	         */
	        int action = 2;

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            showCallForwardDialog();
	        }

	        @Override
	        protected Integer doInBackground(Object... params) {
	            action = (int)params[0];

	            //-Pre-Check Network to ensure connection
	            if (!Constants.release) Log.d("On-the-go", "UpdateMobileForwardStateAsyncTask - Check Connection");
	            if (!AppUtil.hasDataConnection(OneCommSimultaneousActivity.this))
	                return NO_INTERNET_CONNECTION_ENQUIRY;

	            //- Pre-Check Account Status
	            int checkAccountResult = DialPadActivity.callAPICheckAccountStatus(OneCommSimultaneousActivity.this, dm);

	            // these account check codes stop the update and are handled in onPostExecute
	            if (checkAccountResult == 3 || checkAccountResult == 2 || checkAccountResult == 1
	               || checkAccountResult == 7 || checkAccountResult == 6 || checkAccountResult == 5) {

	                // These codes end the task and are read in onPostExecute: 7 opens the
	                // wrong-password dialog, 6 the wrong-PIN dialog, 1 and 2 the suspended dialog,
	                // 3 the terminated dialog and 5 the forward-failure dialog; any other value
	                // continues.
	                return checkAccountResult;
	            }

	            if (!Constants.release) Log.d("On-the-go", "UpdateMobileForwardStateAsyncTask - All pre-check is done");

	            switch (action) {

	                // Mobile Call
                    case 0: {
		                // The sim-ring toggle runs only when SIM ring is allowed. With recording
		                // and the anywhere flag both off it PUTs the SimultaneousRingPersonal
		                // service; otherwise it goes through the anywhere helpers in HttpXSPUtil.
		                // When SIM ring is not allowed, the remaining steps below still run.
		                if (dm.getAllowSIMRing().equals("TRUE")) {
		                    if (!dm.getRecording().equalsIgnoreCase("TRUE")) {
		                        dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE");
		                    }

		                    if (!dm.getRecording().equalsIgnoreCase("TRUE") && !dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
				                AbstractConstants.XSPStatusEnum xspStatusEnum = updateSimRingStatus(true, dm, OneCommSimultaneousActivity.this);
				                if (xspStatusEnum.equals(AbstractConstants.XSPStatusEnum.FALSE)){
					                return ONECOMM_CALL_FORWARD_FAIL;
				                }else if (xspStatusEnum.equals(AbstractConstants.XSPStatusEnum.E401)){
					                return XSP_UNAUTHORIZED_FAIL;
				                }

				                //Confirmation Request
				                if (getSimRingStatus(dm, getApplicationContext()).equals(AbstractConstants.XSPStatusEnum.FALSE)){
					                // The GET after the PUT re-caches the service state; only a
					                // FALSE result stops the task here.
					                return ONECOMM_CALL_FORWARD_FAIL;
				                }
		                    } else {
		                        // The anywhere path looks up the number to ring, stores it as the
		                        // last used sim ring number and toggles with that number; a null
		                        // lookup is a failure, and the text E401 means unauthorized.
		                        String simRingDN = HttpXSPUtil.broadworksAnywhereGetDN(OneCommSimultaneousActivity.this);
		                        if (simRingDN == null) {
		                            return ONECOMM_CALL_FORWARD_FAIL;
		                        }
		                        if (simRingDN.equalsIgnoreCase("E401")) {
		                            return XSP_UNAUTHORIZED_FAIL;
		                        }
		                        dm.setLastUseSimRingNumber(simRingDN);
		                        if (HttpXSPUtil.broadworksAnywhereToggleSimRing(OneCommSimultaneousActivity.this, true, dm.getlastUseSimRingNumber()).equals(AbstractConstants.XSPStatusEnum.FALSE)) {
		                            return ONECOMM_CALL_FORWARD_FAIL;
		                        }
		                    }
		                }

		                // Same recording/anywhere split as above, but not gated by the SIM-ring
		                // permission: one call turns the whitelist criteria off, or on the
		                // anywhere path the VIP list is deleted and then modified. Failures record
		                // step 2 for the shared failure dialog.
		                if (!dm.getRecording().equals("TRUE") && !dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
		                    if (!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 2.Switch OFF SIM Ring WhiteList");
		                    if (!callAPISimRingPersonalModifyCriteria(false, dm)) {
		                        callForwardAsyncFailAtAPIIndex = 2;
		                        return PRES_MGNT_FAIL;
		                    }
		                } else {
		                    if (!Constants.release)
		                        Log.d("On-the-go", "API2  - Switch off SIM RING WhiteList - Modify VIP List with Criteria is Any");

		                    AbstractConstants.XSPStatusEnum xspStatusEnum = HttpXSPUtil.broadworksAnywhereDeleteVIPList(OneCommSimultaneousActivity.this, dm.getlastUseSimRingNumber());

		                    if (xspStatusEnum.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
		                        callForwardAsyncFailAtAPIIndex = 2;
		                        return PRES_MGNT_FAIL;
		                    } else if (xspStatusEnum.equals(AbstractConstants.XSPStatusEnum.E401)) {
		                        return XSP_UNAUTHORIZED_FAIL;
		                    }

		                    if (HttpXSPUtil.broadworksAnywhereModifyVIPList(OneCommSimultaneousActivity.this, dm.getlastUseSimRingNumber(), false, null).equals(AbstractConstants.XSPStatusEnum.FALSE)) {
		                        callForwardAsyncFailAtAPIIndex = 2;
		                        return PRES_MGNT_FAIL;
		                    }
		                }

		                // With softphone on, shared call appearance is turned off, recorded as
		                // step 1 on failure.
		                if (dm.getSoftphone().equals("TRUE") && !CallMgntPresenceMgntActivity.callAPIShallCallAppearance(false, dm)) {
		                    callForwardAsyncFailAtAPIIndex = 1;
		                    return PRES_MGNT_FAIL;
		                }

		                // Unregisters before the feature-group call, so a failure after this point
		                // leaves SIP already unregistered and auto start off.
		                doSipUnreg();

		                if (!OneCommSimultaneousActivity.callAPISetFeatureGroup("0", dm)) {
		                    return ONECOMM_CALL_FORWARD_FAIL;
		                }

		                // Only when the multi-device flag is on: with a non-empty push token and
		                // "0" from the mobile-number lookup, registers with type "6" (the off case
		                // uses "7"). An empty token skips this step without failing the task.
		                if (Constants.debugMultiDevicesLabel) {
		                    if (!Constants.release) Log.d("On-the-go", "UpdateMobileForwardStateAsyncTask - Register Broadsoft Push Notification");

		                    String token = MyInstanceIDListenerService.getToken();

		                    if (token.equals("")) {
		                        if (!Constants.release)
		                            Log.d("On-the-go", "UpdateMobileForwardStateAsyncTask, regId is empty");
		                    } else {
		                        String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(OneCommSimultaneousActivity.this, dm, "OneCommSimultaneousActivity");
		                        if (!Constants.release)
		                            Log.d("On-the-go", "getMobileNumberResult: "+getMobileNumberResult);
		                        if (getMobileNumberResult!=null && getMobileNumberResult.equals("0")) {

		                            AbstractConstants.XSPStatusEnum broadsoftNotificationResult = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(OneCommSimultaneousActivity.this, dm, token, "6");

		                            if (broadsoftNotificationResult.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
		                                return ONECOMM_CALL_FORWARD_FAIL;
		                            } else if (broadsoftNotificationResult.equals(AbstractConstants.XSPStatusEnum.E401)) {
		                                return ONECOMM_CALL_FORWARD_FAIL;
		                            }

		                        } else {
		                            if (!Constants.release) Log.d("On-the-go", "Get mobile number failed.");
		                            return ONECOMM_CALL_FORWARD_FAIL;
		                        }
		                    }
		                }

		                // Success clears the presence mode and stores 0 as the ring status, which
		                // displayStatus shows on return.
		                dm.setSelectedPresMgntMode("MODE_NONE");
		                dm.setSimultaneousRingStatus(action);
		                break;
                    }

		            // Internet Call
	                case 1: {
	                    // When the mode is already MODE_FOREIGN nothing is sent and the task
	                    // returns success. Otherwise outOfTownMode sets up the mode, SIP
	                    // registration starts, and the profile and SIP password are fetched again
	                    // to refresh the stored credentials.
	                    if (!dm.getSelectedPresMgntMode().equals("MODE_FOREIGN")) {
	                        String token = MyInstanceIDListenerService.getToken();
	                        int outOfTownResult = CallMgntPresenceMgntActivity.outOfTownMode(dm, token, OneCommSimultaneousActivity.this);
	                        if (outOfTownResult == XSP_UNAUTHORIZED_FAIL) {
	                            return XSP_UNAUTHORIZED_FAIL;
	                        }
	                        // Any result other than PRES_MGNT_SUCCESS_FOREIGN is passed on
	                        // unchanged for onPostExecute to map.
	                        if (outOfTownResult != PRES_MGNT_SUCCESS_FOREIGN) {
	                            return outOfTownResult;
	                        }

	                        doSipReg();
	                        if (!Constants.release) Log.d("On-the-go", "doSipReg");
	                        if (!Constants.release) Log.d("On-the-go", "(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = f 2");
	                        // doSipReg has already cleared CHANGE_TO_CONNECTING; it is cleared
	                        // again here after it returns.
	                        NetworkManager.CHANGE_TO_CONNECTING = false;

	                        UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(OneCommSimultaneousActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

	                        ModifySipCredentials sipCredentials = null;
	                        if (new DataManipulate(OneCommSimultaneousActivity.this).getSoftphone().equals("TRUE")) {
	                            sipCredentials = PlatformAPI.renewSipPassword(OneCommSimultaneousActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
	                        }
	                        if (!Constants.release) Log.d("On-the-go", "ModifySipCredentials result code = " + sipCredentials.getResultCode());

	                        if (userProfile.isConnectServerFailedFlag()) {
	                            return NO_INTERNET_CONNECTION;
	                        }

	                        if (!Constants.release) Log.d("On-the-go", "UpdateMobileForwardStateAsyncTask - auto retrieve profile " + userProfile.getResultCode() + " - " + userProfile.getMessage());
	                        if (!Constants.release) Log.d("On-the-go", "UpdateMobileForwardStateAsyncTask - renewSipPwd, result code:  " + sipCredentials.getResultCode() + " - " + sipCredentials.getMessage());

	                        // Success stores the credentials with commit, a blocking write that
	                        // suits this background thread, and returns SIP_ACCOUNT_NORMAL;
	                        // onPostExecute then starts registration and finishes the screen when
	                        // that goes ahead.
	                        if (userProfile != null && "0".equals(userProfile.getResultCode()) && sipCredentials != null && "0".equals(sipCredentials.getResultCode()) && sipCredentials.getSipPwd() != null && !sipCredentials.getSipPwd().equals("")) {
	                            if (!Constants.release) Log.d("On-the-go", "auto retrieve profile success");

	                            SharedPreferences.Editor editor = getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE).edit();
	                            editor.putString("status", userProfile.getStatus());
	                            editor.putString("iddstatus", userProfile.getIddStatus());
	                            editor.putString("sipNumber", sipCredentials.getSipPhoneNum());
	                            editor.putString("sipAuthUser", sipCredentials.getSipAuthUsr());
	                            editor.putString("sbcDomain", sipCredentials.getSbcDomain());
	                            editor.putString("sipPwd", sipCredentials.getSipPwd());
	                            editor.commit();
	                            return SIP_ACCOUNT_NORMAL;
	                        }

	                        // Same fallback as SipRegAsyncTask: renewal worked but the profile did
	                        // not, giving ACCOUNT_NOT_CHECK; anything else is SIP_ACCOUNT_PROBLEM.
	                        if (sipCredentials != null && "0".equals(sipCredentials.getResultCode())) {
	                            if (!Constants.release) Log.d("On-the-go", "auto retrieve profile fail");
	                            return ACCOUNT_NOT_CHECK;
	                        }
	                        return SIP_ACCOUNT_PROBLEM;
	                    }
	                    break;
	                }

	                // Off
	                case 2:
	                {
		                // Off: the same sim-ring toggle as the mobile case but to inactive, then
		                // SCA off, unregistering, feature group "0" and push deregistration;
		                // unlike the mobile case there is no whitelist step.
		                if (dm.getAllowSIMRing().equals("TRUE")) {

			                if (!dm.getRecording().equalsIgnoreCase("TRUE") && !dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {

				                AbstractConstants.XSPStatusEnum xspStatusEnum = updateSimRingStatus(false, dm, OneCommSimultaneousActivity.this);
				                if (xspStatusEnum.equals(AbstractConstants.XSPStatusEnum.FALSE)){
					                return ONECOMM_CALL_FORWARD_FAIL;
				                }else if (xspStatusEnum.equals(AbstractConstants.XSPStatusEnum.E401)){
					                return XSP_UNAUTHORIZED_FAIL;
				                }

				                //Confirmation Request
				                if (getSimRingStatus(dm, getApplicationContext()).equals(AbstractConstants.XSPStatusEnum.FALSE)){
					                return ONECOMM_CALL_FORWARD_FAIL;
				                }
			                }else{
				                String simRingDN = HttpXSPUtil.broadworksAnywhereGetDN(OneCommSimultaneousActivity.this);
				                if (simRingDN == null) {
				                    return ONECOMM_CALL_FORWARD_FAIL;
				                }
				                if (simRingDN.equalsIgnoreCase("E401")) {
				                    return XSP_UNAUTHORIZED_FAIL;
				                }
				                dm.setLastUseSimRingNumber(simRingDN);
				                if (HttpXSPUtil.broadworksAnywhereToggleSimRing(OneCommSimultaneousActivity.this, false, dm.getlastUseSimRingNumber()).equals(AbstractConstants.XSPStatusEnum.FALSE)) {
				                    return ONECOMM_CALL_FORWARD_FAIL;
				                }
			                }

		                }

		                if (dm.getSoftphone().equals("TRUE") && !CallMgntPresenceMgntActivity.callAPIShallCallAppearance(false, dm)) {
			                callForwardAsyncFailAtAPIIndex = 1;
			                return PRES_MGNT_FAIL;
		                }

		                doSipUnreg();

		                if (!OneCommSimultaneousActivity.callAPISetFeatureGroup("0", dm)) {
			                return ONECOMM_CALL_FORWARD_FAIL;
		                }


		                if (Constants.debugMultiDevicesLabel) {
			                if (!Constants.release) Log.d("On-the-go", "UpdateMobileForwardStateAsyncTask - Sim Ring Off - DeRegister Broadsoft Push Notification");

			                String token = MyInstanceIDListenerService.getToken();

			                if (token.equals("")) {
				                if (!Constants.release)
					                Log.d("On-the-go", "UpdateMobileForwardStateAsyncTask - Sim Ring Off - regId is empty");
			                } else {

				                String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(OneCommSimultaneousActivity.this, dm, "OneCommSimultaneousActivity");
				                if (!Constants.release)
				                	Log.d("On-the-go", "getMobileNumberResult: "+getMobileNumberResult);
				                if (getMobileNumberResult!=null && getMobileNumberResult.equals("0")) {

					                AbstractConstants.XSPStatusEnum broadsoftNotificationResult = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(OneCommSimultaneousActivity.this, dm, token, "7");

					                if (broadsoftNotificationResult.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
						                return ONECOMM_CALL_FORWARD_FAIL;
					                } else if (broadsoftNotificationResult.equals(AbstractConstants.XSPStatusEnum.E401)) {
						                return ONECOMM_CALL_FORWARD_FAIL;
					                }

				                } else {
					                if (!Constants.release) Log.d("On-the-go", "Get mobile number failed.");
					                return ONECOMM_CALL_FORWARD_FAIL;
				                }
			                }
		                }

		                // Success clears the presence mode and stores 2 as the ring status.
		                dm.setSelectedPresMgntMode("MODE_NONE");

		                dm.setSimultaneousRingStatus(action);
		                break;
	                }
	            }
	            // Reached by every case that did not return early, including action 1 with the
	            // mode already foreign and any action outside 0 to 2.
	            return ONECOMM_CALL_FORWARD_SUCCESS;
	        }

	        /**
	         * Maps the result on the UI thread: success finishes the screen, the small account
	         * codes open account dialogs, SIP_ACCOUNT_NORMAL starts registration and finishes only
	         * when it went ahead, and any other code is passed to showDialog as the id.
	         */
	        @Override
	        protected void onPostExecute(Integer result) {
	            super.onPostExecute(result);
	            dismissCallForwardDialog();


                if(result.equals(NO_INTERNET_CONNECTION)){
                    showDialog(NO_INTERNET_CONNECTION);
                } else if(result.equals(VOIP_3G_NOT_ALLOWED)){
                    CallMgntPresenceMgntActivity.showDialogVOIP_3G_NOT_ALLOWED(OneCommSimultaneousActivity.this);
                } else if(result.equals(XSP_UNAUTHORIZED_FAIL)){
                    showDialog(XSP_UNAUTHORIZED_FAIL);

                } else if(result.equals(PRES_MGNT_FAIL)){
                    CallMgntPresenceMgntActivity.showDialogPRES_MGNT_FAIL(OneCommSimultaneousActivity.this);

                } else if(result.equals(ONECOMM_CALL_FORWARD_SUCCESS)){
                    finish();

                } else if(result.equals(ONECOMM_CALL_FORWARD_FAIL) || result.equals(5)){
                    // Account check code 5 shares the forward-failure dialog.
                    showDialog(ONECOMM_CALL_FORWARD_FAIL);

                } else if(result.equals(7) || result.equals(6)){
                    showDialog(result.equals(7) ? ACCOUNT_INVALID_PASSWORD : ACCOUNT_INVALID_DEVICE_PIN);

                } else if(result.equals(2) || result.equals(1)){
                    showDialog(ACCOUNT_SUSPENDED);

                } else if(result.equals(3)){
                    showDialog(ACCOUNT_TERMINATED);
                } else if (result.equals(SIP_ACCOUNT_PROBLEM)) {

                    showDialog(SIP_ACCOUNT_PROBLEM);

                } else if (result.equals(SIP_ACCOUNT_NORMAL)) {
		            if (startSipRegAfterCheckAccount())
			            finish();

                }
				else {
                    // Other codes, such as NO_INTERNET_CONNECTION_ENQUIRY, go to onCreateDialog by
                    // id.
                    showDialog(result);
                }
	        }
	    }

	    /**
	     * Selection of (Sim Ring) Activity Task Implementations
	     *
	     */
	    private class CallForwardAsyncTask extends AsyncTask<Object, Void, Integer> {

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            showCallForwardDialog();
	        }

	        @Override
	        protected Integer doInBackground(Object... params) {
				// params[0] is the selection key and params[1], where read, the number. The data
				// connection and account are checked first, then the branch for the selection runs
				// its numbered API steps; a failing step records its number in
				// callForwardAsyncFailAtAPIIndex and returns PRES_MGNT_FAIL.
				String selection = (String) params[0];

					//-Pre-Check Network to ensure connection
					if (!AppUtil.hasDataConnection(OneCommSimultaneousActivity.this))
						return NO_INTERNET_CONNECTION;

					if (!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask - Check Account Status");
					// Blocking profile fetch; status and IDD status are saved into dm only when
					// the result is "0".
					UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(OneCommSimultaneousActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
					if (!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask - Check Account Status - ResultCode:" + userProfile.getResultCode()+userProfile.getMessage());
					if (userProfile != null && "0".equals(userProfile.getResultCode())) {
						if (!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask - Check Account Status - Retrieve profile Succeed");

						dm.setStatus(userProfile.getStatus());
						dm.setIddStatus(userProfile.getIddStatus());

						String accountStatus = dm.getStatus();
						String iddAccountStatus = dm.getIddStatus();

						// A profile fetch that fails with any code other than the two handled below
						// does not stop the flow.
						if (accountStatus.equalsIgnoreCase("terminated")) {
							return ACCOUNT_TERMINATED;

						} else if (accountStatus.equalsIgnoreCase("tos")) {
							// tos is tested before suspended, so here it returns ACCOUNT_TOS,
							// whereas SipRegAsyncTask maps tos to ACCOUNT_SUSPENDED.
							return ACCOUNT_TOS;

						} else if (accountStatus.equalsIgnoreCase("suspended") || accountStatus.equalsIgnoreCase("suspended-tos")) {
							return ACCOUNT_SUSPENDED;

						} else if (iddAccountStatus.contains("tidd") || iddAccountStatus.contains("Tidd") || iddAccountStatus.contains("TIDD")) {
							// a TIDD status does not stop the update
						}

					} else if (userProfile != null && "1008".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("Matched")) {
						// Here the message only has to contain Matched, a looser test than the
						// Matched DN check in SipRegAsyncTask.
						return ACCOUNT_INVALID_PASSWORD;

					} else if (userProfile != null && "1016".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("devicePIN")) {
						return ACCOUNT_INVALID_DEVICE_PIN;
					}

					String lineType = dm.getLineFeature();
					if (!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask - LineType = " + lineType);

	            if(selection.equals(SELECT_REACH_ME_EVERYWHERE)) {

	            	// Trimmed first, so " 91234567 " becomes "91234567". An empty input passes
	            	// checkDestinationIsNumber, having no characters, and then returns
	            	// SELECT_REACH_ME_EVERYWHERE_DISABLE_ID, which onPostExecute passes to
	            	// showDialog.
	            	String inputMobileNo = ((String)params[1]).trim();
	            	if(inputMobileNo!=null && checkDestinationIsNumber(inputMobileNo)) {

		                if(inputMobileNo.equals("")){
		                	return SELECT_REACH_ME_EVERYWHERE_DISABLE_ID;
		                }
		                // The output of remove852 is what gets checked below and what is stored as
		                // the last used number on success.
		                inputMobileNo = CallNumberProcess.remove852(inputMobileNo);

		                if (checkDestinationIsHKMobileNumber(inputMobileNo)) {

		                    // API 1 - Select Reach me Everywhere Sim Ring Switch On
                            if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 1.SIM Ring ON");

							// Step 1 builds its own PUT instead of calling updateSimRingStatus, so
							// the address is the typed number and the confirmation flag comes from
							// getAnswerConfirmationRequired rather than from the cached service
							// values.
							String userAuth = dm.getEncodedAuthXSP();
							String URI = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/" + "SimultaneousRingPersonal";
							String simRingNumber = inputMobileNo;

							String answerConfirmationRequired = dm.getAnswerConfirmationRequired();

							String simRingRequestBody = setupHttpSimRingXML(true, simRingNumber, answerConfirmationRequired, dm);
							HttpXSPUtil httpsxspUtill = new HttpXSPUtil(Constants.XSP_HOST, URI, userAuth, simRingRequestBody);
							int httpResponseCode = httpsxspUtill.runPut(getApplicationContext());

							// 1104 fails step 1 and 1105 is reported as unauthorized; any other
							// code continues to step 2.
							if (httpResponseCode == 1104) {
								callForwardAsyncFailAtAPIIndex = 1;
								return PRES_MGNT_FAIL;
							} else if (httpResponseCode == 1105) {
								return XSP_UNAUTHORIZED_FAIL;
							}


		                    // API 2 - Select Reach me Everywhere Switch OFF SIM RING WhiteList
                            if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 2.Switch OFF SIM Ring WhiteList");
		                    if (!callAPISimRingPersonalModifyCriteria(false, dm)) {
			                   callForwardAsyncFailAtAPIIndex = 2;
			                   
			                   return PRES_MGNT_FAIL;
		                    }
		                    
		                    // API 3-1 - Select Reach me Everywhere, Call Fwd OFF All
		                    if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 3-1.callFwd CFA disactive");
		                    // Unconditional forwarding is always turned off; busy and no-answer
		                    // forwarding are turned off only when the OneComm flag is set and not
		                    // true, so a null flag skips them. All three share step number 3.
		                    if (!callAPICallFwd("CFA", "", "disactive", dm)) {
			                    callForwardAsyncFailAtAPIIndex = 3;
			                    return PRES_MGNT_FAIL;
		                    }

		                    if (dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
			                    if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 3-2.callFwd CFB disactive");
			                    if (!callAPICallFwd("CFB", "", "disactive", dm)) {
				                    callForwardAsyncFailAtAPIIndex = 3;
				                    return PRES_MGNT_FAIL;
			                    }

			                    if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 3-3.callFwd CFNA disactive");
			                    if (!callAPICallFwd("CFNA", "", "disactive", dm)) {
				                    callForwardAsyncFailAtAPIIndex = 3;
				                    return PRES_MGNT_FAIL;
			                    }
		                    }

		                    // API 4 - Select Reach me Everywhere, User Voice Messaging Setting for IDAP and Mobile User
		                    String voicemail = null;
		                    // Busy/no-answer voice messaging is ON only for IDAP users or VACANT
		                    // lines that also have call forward enabled; e.g. IDAP TRUE with call
		                    // forward FALSE gives OFF.
		                    if((dm.getIsIDAPUser().equals("TRUE") || dm.getLineFeature().equals("VACANT"))&&dm.getIdapEnableCallForward().equals("TRUE")){
			                   voicemail = "ON";
		                    }else{
			                    voicemail = "OFF";
		                    }

		                    if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 4.User Voice Messaging Setting CFBCFNA "+voicemail);
							if (!callAPIUserModifyVoiceManagement("CFBCFNA", voicemail, dm)) {
			                    callForwardAsyncFailAtAPIIndex = 4;
			                    
			                    return PRES_MGNT_FAIL;
		                    }
		                    
		                    // API 5 - Select Reach me Everywhere, User Voice Messaging Setting VM OFF
                            if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 5.User Voice Messaging Setting VM OFF");
		                    // Voicemail itself is then turned off as step 5.
		                    if (!callAPIUserModifyVoiceManagement("VM", "OFF", dm)) {
			                    callForwardAsyncFailAtAPIIndex = 5;
			                    
			                    return PRES_MGNT_FAIL;
		                    }
		                    
		                    // API 6 - Select Reach me Everywhere, SCA OFF
		                    if(dm.getSoftphone().equals("TRUE")) {
			                    if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 6.SCA OFF (ONLY for Comm.Save User)");
			                    if (!CallMgntPresenceMgntActivity.callAPIShallCallAppearance(false, dm)) {
				                    callForwardAsyncFailAtAPIIndex = 6;
				                    
				                    return PRES_MGNT_FAIL;
			                    }
		                    }

		                    // API 7 - Select Reach me Everywhere, setCSBizCategory
                            if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 7.setCSBizCat to "+CSBIZCAT);
                            // Steps 7 and 8 set the business category and the feature group; each
                            // helper stores the failing platform result in
                            // callForwardAsyncFailErrorCode.
                            if (!callAPISetCSBizCategory(CSBIZCAT, dm)) {
                                callForwardAsyncFailAtAPIIndex = 7;

                                return PRES_MGNT_FAIL;
                            }

		                    // API 8 - Select Reach me Everywhere, setFeatureGroup
                            if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 8.Set Feature Group to "+FGNAME_REACH_ME_EVERYWHERE);
                            if (!callAPISetFeatureGroup(FGNAME_REACH_ME_EVERYWHERE, dm)) {
                                callForwardAsyncFailAtAPIIndex = 8;

                                return PRES_MGNT_FAIL;
                            }

                            // The number and the mode are stored only after every step succeeded,
                            // so a failure leaves the previous values for the next prefill.
                            dm.setLastUseSimRingNumber(inputMobileNo);
							if(!Constants.release) Log.d("On-the-go", "PresMgntMode setSelectedPresMgntMode: MODE_EVERYWHERE ");
		                    dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
		                    
		                    return PRES_MGNT_SUCCESS_EVERYWHERE;

		                } else {			        
		                    // Numeric input that is not a mobile number, e.g. "23456789", ends
		                    // here; non-numeric input returns PRES_MGNT_INVALID_NUMBER instead.
		                    return PRES_MGNT_INVALID_MOBILE_NUMBER;
		                }
		                
	            	} else {	        
	            		return PRES_MGNT_INVALID_NUMBER;	
	            	}	                
	            
	            }else if (selection.equals(SELECT_REACH_ME_EVERYWHERE_DISABLE)){
		                
	                if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere Disable - 1.SIM Ring OFF");

					// Disabling repeats the everywhere sequence with an empty address, which makes
					// setupHttpSimRingXML send active false with no ring locations.
					String userAuth = dm.getEncodedAuthXSP();
					String URI = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/" + "SimultaneousRingPersonal";
					String simRingNumber = "";
					String answerConfirmationRequired = dm.getAnswerConfirmationRequired();

					String simRingRequestBody = setupHttpSimRingXML(false, simRingNumber, answerConfirmationRequired, dm);
					HttpXSPUtil httpsxspUtill = new HttpXSPUtil(Constants.XSP_HOST, URI, userAuth, simRingRequestBody);
					int httpResponseCode = httpsxspUtill.runPut(getApplicationContext());

					// Stricter than the enable path: any code other than 1103 fails step 1,
					// including 1105, which here leads to the general failure dialog rather than
					// the unauthorized one.
					if (httpResponseCode != 1103) {
						callForwardAsyncFailAtAPIIndex = 1;
						return PRES_MGNT_FAIL;
					}

	                // API 2 - Select Reach me Everywhere Disable Switch OFF SIM RING WhiteList
	                if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere Disable - 2.Switch OFF SIM RING WhiteList");
		            if (!callAPISimRingPersonalModifyCriteria(false, dm)) {
			            callForwardAsyncFailAtAPIIndex = 2;
			            return PRES_MGNT_FAIL;
		            }
		            
		            // API 3-1 - Select Reach me Everywhere Disable, Call Fwd OFF All
                    if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere Disable - 3-1.callFwd CFA disactive");
                    if (!callAPICallFwd("CFA", "", "disactive", dm)) {
                        callForwardAsyncFailAtAPIIndex = 3;
                        return PRES_MGNT_FAIL;
                    }
                    if (dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
                        if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere Disable - 3-2.callFwd CFB disactive");
                        if (!callAPICallFwd("CFB", "", "disactive", dm)) {
                            callForwardAsyncFailAtAPIIndex = 3;
                            return PRES_MGNT_FAIL;
                        }
                        if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere Disable - 3-3.callFwd CFNA disactive");
                        if (!callAPICallFwd("CFNA", "", "disactive", dm)) {
                            callForwardAsyncFailAtAPIIndex = 3;
                            return PRES_MGNT_FAIL;
                        }
                    }

		            // API 4 - Select Reach me Everywhere Disable, User Voice Messaging Setting for IDAP and Mobile User
				    String voicemail = null;
					if((dm.getIsIDAPUser().equals("TRUE") || dm.getLineFeature().equals("VACANT"))&& dm.getIdapEnableCallForward().equals("TRUE")){
					   voicemail = "ON";
					}else{
		                voicemail = "OFF";
	                }
					if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere Disable - 4.User Voice Messaging Setting CFBCFNA "+voicemail);
					if (!callAPIUserModifyVoiceManagement("CFBCFNA", voicemail, dm)) {
					    callForwardAsyncFailAtAPIIndex = 4;
					    return PRES_MGNT_FAIL;
				     }
				        
				     // API 5 - Select Reach me Everywhere Disable, User Voice Messaging Setting VM OFF
				     if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere Disable - 5.User Voice Messaging Setting VM OFF");
				     if (!callAPIUserModifyVoiceManagement("VM", "OFF", dm)) {
				        callForwardAsyncFailAtAPIIndex = 5;
				        return PRES_MGNT_FAIL;
				     }
				        
				     // API 6 - Select Reach me Everywhere Disable, SCA OFF
				     if(dm.getSoftphone().equals("TRUE")) {
				     	 if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere Disable - 6.SCA OFF (ONLY for Comm.Save User)");
					     if (!CallMgntPresenceMgntActivity.callAPIShallCallAppearance(false, dm)) {
					        callForwardAsyncFailAtAPIIndex = 6;
					        return PRES_MGNT_FAIL;
					     }
				     }

				     // API 7 - Select Reach me Everywhere Disable, setCSBizCat
				     if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere Disable - 7.setCSBizCat to "+CSBIZCAT);
				     if (!callAPISetCSBizCategory(CSBIZCAT, dm)) {
				          callForwardAsyncFailAtAPIIndex = 7;
				          return PRES_MGNT_FAIL;
				     }
					        
				     // API 8 - Select Reach me Everywhere Disable, setFeatureGroup
				     if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere Disable - 8.Set Feature Group to "+FGNAME_REACH_ME_EVERYWHERE);
				     if (!callAPISetFeatureGroup(FGNAME_REACH_ME_EVERYWHERE, dm)) {
				          callForwardAsyncFailAtAPIIndex = 8;
				          return PRES_MGNT_FAIL;
				     }
				     
		            // Mode - Reach me Everywhere Disable
                    dm.setLastUseSimRingNumber("");
				    if(!Constants.release) Log.d("On-the-go", "PresMgntMode setSelectedPresMgntMode: MODE_EVERYWHERE ");
		            dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
		            
		            return PRES_MGNT_SUCCESS_EVERYWHERE;
		            
	            }else if (selection.equals(SELECT_IN_A_MEETING)){
	            	// Meeting: the number VM forwards to voicemail by clearing forwarding and
	            	// turning VM on; any other value must be non-empty, numeric and not blocked,
	            	// and becomes the CFA target. Every failure in this first part records step 1.
	            	String meetingNumber = (String)params[1];
	            	
			        if(meetingNumber.equals("VM")){
                        if(!Constants.release) Log.d("On-the-go", "PresMgnt - In a Meeting - 1-1.callFwd CFA disactive");
		            	if (!callAPICallFwd("CFA", "", "disactive", dm)) {
		                    callForwardAsyncFailAtAPIIndex = 1;                 
		                    return PRES_MGNT_FAIL;
		               }
		            	if (dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
		                     if(!Constants.release) Log.d("On-the-go", "PresMgnt - In a Meeting - 1-2.callFwd CFB disactive");
		                     if (!callAPICallFwd("CFB", "", "disactive", dm)) {
		                         callForwardAsyncFailAtAPIIndex = 1;                 
		                         return PRES_MGNT_FAIL;
		                     }
		                     if(!Constants.release) Log.d("On-the-go", "PresMgnt - In a Meeting - 1-3.callFwd CFNA disactive");
		                     if (!callAPICallFwd("CFNA", "", "disactive", dm)) {
			                     callForwardAsyncFailAtAPIIndex = 1;
			                     return PRES_MGNT_FAIL;
		                     }
		                 }
		            	
		                if(!Constants.release) Log.d("On-the-go", "PresMgnt - In a Meeting - 1-4.User Modify Voice Management VM ON");
		                if (!callAPIUserModifyVoiceManagement("VM", "ON", dm)) {
		                    callForwardAsyncFailAtAPIIndex = 1;                    
		                    return PRES_MGNT_FAIL;
		                }
		                // Emptied so the end of the branch records a voicemail meeting rather than
		                // a meeting number.
		                meetingNumber = "";
			           
			        } else {		            
		                if( meetingNumber == null || meetingNumber.equals("") 
		                     || !checkDestinationIsNumber(meetingNumber)) {

		                    return PRES_MGNT_INVALID_NUMBER; 
		                }

		                // Both block lists in CallNumberProcess are checked; a hit on either
		                // returns PRES_MGNT_BLOCK_NUM_MEETING before any remote call is made.
		                if (CallNumberProcess.isCallNumberBlocked(meetingNumber,OneCommSimultaneousActivity.this)) {
			                return PRES_MGNT_BLOCK_NUM_MEETING;
		                }
			                
			            if (CallNumberProcess.isNumberBlocked(meetingNumber,OneCommSimultaneousActivity.this)) {
			                return PRES_MGNT_BLOCK_NUM_MEETING;
			            }
                        if(!Constants.release) Log.d("On-the-go", "PresMgnt - In a Meeting - 1-1.callFwd CFA disactive");
			             if (!callAPICallFwd("CFA", "", "disactive", dm)) {
			                   callForwardAsyncFailAtAPIIndex = 1;
			                   return PRES_MGNT_FAIL;
			             }
     	            	if (dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
		                     if(!Constants.release) Log.d("On-the-go", "PresMgnt - In a Meeting - 1-2.callFwd CFB disactive");
		                     if (!callAPICallFwd("CFB", "", "disactive", dm)) {
		                         callForwardAsyncFailAtAPIIndex = 1;                 
		                         return PRES_MGNT_FAIL;
		                     }
		                     if(!Constants.release) Log.d("On-the-go", "PresMgnt - In a Meeting - 1-3.callFwd CFNA disactive");
		                     if (!callAPICallFwd("CFNA", "", "disactive", dm)) {
			                     callForwardAsyncFailAtAPIIndex = 1;
			                     return PRES_MGNT_FAIL;
		                     }
		                 }
     	            	
			            if(!Constants.release) Log.d("On-the-go", "PresMgnt - In a Meeting - 1-4.callFwd CFA active to "+meetingNumber);
			            // CFA was cleared just above and is now set active to the meeting number.
			            if (!callAPICallFwd("CFA", meetingNumber, "active", dm)) {
			                  callForwardAsyncFailAtAPIIndex = 1;
			                  return PRES_MGNT_FAIL;
			            }
			        }
			        
	            	if(!Constants.release) Log.d("On-the-go", "PresMgnt - In a Meeting - 2.Switch OFF SIM RING WhiteList");
	            	// Shared tail for both meeting choices: whitelist off (step 2), SCA off for
	            	// softphone users (3), business category (4) and feature group
	            	// FGNAME_IN_A_MEETING (5).
	            	if (!callAPISimRingPersonalModifyCriteria(false, dm)) {
	            	    callForwardAsyncFailAtAPIIndex = 2;
	            	    return PRES_MGNT_FAIL;
	            	}
	            	
	            	if(dm.getSoftphone().equals("TRUE")) {
	            		if(!Constants.release) Log.d("On-the-go", "PresMgnt - In a Meeting - 3.SCA OFF (ONLY for Comm.Save User)");
	            		if (!CallMgntPresenceMgntActivity.callAPIShallCallAppearance(false, dm)) {
	            		    callForwardAsyncFailAtAPIIndex = 3;
	            		   return PRES_MGNT_FAIL;
	            		}
	            	}

	            //  API 4 - In a Meeting, setCSBizCategory 3
	            	if(!Constants.release) Log.d("On-the-go", "PresMgnt - In a Meeting - 4.setCSBizCat to "+CSBIZCAT);
	                if (!callAPISetCSBizCategory(CSBIZCAT, dm)) {
	                   callForwardAsyncFailAtAPIIndex = 4;
	                   return PRES_MGNT_FAIL;
	                }
	                 
	            //  API 5 - In a Meeting, setFeatureGroup 2
	            	if(!Constants.release) Log.d("On-the-go", "PresMgnt - In a Meeting - 5.Set Feature Group to "+FGNAME_IN_A_MEETING);
            	    if (!callAPISetFeatureGroup(FGNAME_IN_A_MEETING, dm)) {
            	    	callForwardAsyncFailAtAPIIndex = 5;
            	       return PRES_MGNT_FAIL;
            	    }
                  	        
            	    // Voicemail keeps the previous meeting number and sets meeting status FALSE; a
            	    // number becomes the last used meeting number with status TRUE. Both record
            	    // the choice as the last selected meeting setting.
            	    if(meetingNumber.equals("")) {
                        if(!Constants.release) Log.d("On-the-go", "Call Forwarding to VM: Setting Meeting Status FALSE, MeetingNumber remains: "+dm.getLastUseMeetingNumber());
                        dm.setMeetingStatus("FALSE");
                        dm.setLastSelectedMeetingSetting("VM");
                    } else {
                        if(!Constants.release) Log.d("On-the-go", "Call Forwarding to "+meetingNumber+": Setting Meeting Status TRUE, MeetingNumber change: "+meetingNumber);
                        dm.setMeetingStatus("TRUE");
				        dm.setLastUseMeetingNumber(meetingNumber);
                        dm.setLastSelectedMeetingSetting(meetingNumber);
					}
                    
                    if(!Constants.release) Log.d("On-the-go", "PresMgntMode setSelectedPresMgntMode: MODE_MEETING ");
	                dm.setSelectedPresMgntMode("MODE_MEETING");
	                return PRES_MGNT_SUCCESS_MEETING;
            
	            }else if (selection.equals(SELECT_OUT_OF_TOWN)){
                    // Out of town turns shared call appearance on for softphone users, the
                    // opposite of the other modes, and then turns sim ring off.
                    if (dm.getSoftphone().equals("TRUE")) {
                        if (!Constants.release)
                            Log.d("On-the-go", "PresMgnt - Out of Town - 1.SCA ON (ONLY for Comm.Save User)");

                        if (!CallMgntPresenceMgntActivity.callAPIShallCallAppearance(true, dm)) {
                            callForwardAsyncFailAtAPIIndex = 1;
                            return PRES_MGNT_FAIL;
                        }
                    }

					// API 2 - Select Foreign, Sim Ring Switch OFF
					if (!Constants.release) Log.d("On-the-go", "PresMgnt - Out of Town - 2.SIM Ring OFF");

					String userAuth = dm.getEncodedAuthXSP();
					String URI = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/" + "SimultaneousRingPersonal";
					String simRingNumber = dm.getlastUseSimRingNumber();

					String answerConfirmationRequired = dm.getAnswerConfirmationRequired();

					// The last used number stays in the body, so the ring location is kept while
					// inactive; if that number is empty the no-location body is sent instead.
					String simRingRequestBody = setupHttpSimRingXML(false, simRingNumber, answerConfirmationRequired, dm);
					HttpXSPUtil httpsxspUtill = new HttpXSPUtil(Constants.XSP_HOST, URI, userAuth, simRingRequestBody);

					int httpResponseCode = httpsxspUtill.runPut(getApplicationContext());

					if (httpResponseCode == 1104) {
						callForwardAsyncFailAtAPIIndex = 2;
						return PRES_MGNT_FAIL;
					} else if (httpResponseCode == 1105) {
						return XSP_UNAUTHORIZED_FAIL;
					}

                    if (!Constants.release)
                        Log.d("On-the-go", "PresMgnt - Out of Town - 3.Switch OFF SIM RING WhiteList");

					if (!callAPISimRingPersonalModifyCriteria(false, dm)) {
						callForwardAsyncFailAtAPIIndex = 3;
						return PRES_MGNT_FAIL;
					}

                    //  API 4 - Select Foreign, Call Fwd OFF
                    if(!Constants.release) Log.d("On-the-go", "PresMgnt - Out of Town - 4-1.callFwd CFA disactive");
                    if (!callAPICallFwd("CFA", "", "disactive", dm)) {
                        callForwardAsyncFailAtAPIIndex = 4;
                        return PRES_MGNT_FAIL;
                    }
                    if (dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
                        if (!Constants.release)
                            Log.d("On-the-go", "PresMgnt - Out of Town - 4-2.callFwd CFB disactive");
                        if (!callAPICallFwd("CFB", "", "disactive", dm)) {
                            callForwardAsyncFailAtAPIIndex = 4;
                            return PRES_MGNT_FAIL;
                        }
                        if (!Constants.release)
                            Log.d("On-the-go", "PresMgnt - Out of Town - 4-3.callFwd CFNA disactive");
                        if (!callAPICallFwd("CFNA", "", "disactive", dm)) {
                            callForwardAsyncFailAtAPIIndex = 4;
                            return PRES_MGNT_FAIL;
                        }
                    }

                    //  API 5 - Select Foreign, User Modify Voice Management (CFBCFNA ON)
                    if(!Constants.release) Log.d("On-the-go", "PresMgnt - Out of Town - 5.User Voice Messaging Setting CFBCFNA ON");
                    // Busy/no-answer voice messaging is always ON in this mode, without the IDAP
                    // test the other modes apply.
                    if (!callAPIUserModifyVoiceManagement("CFBCFNA", "ON", dm)) {
                        callForwardAsyncFailAtAPIIndex = 5;

                        return PRES_MGNT_FAIL;
                    }

                    //  API 6 - Select Foreign, User Modify Voice Management (VM OFF)
                    if(!Constants.release) Log.d("On-the-go", "PresMgnt - Out of Town - 6.User Voice Messaging Setting VM OFF");
                    if (!callAPIUserModifyVoiceManagement("VM", "OFF", dm)) {
                        callForwardAsyncFailAtAPIIndex = 6;

                        return PRES_MGNT_FAIL;
                    }

                    //  API 7 - Select Foreign, Set Feature Group to 3
                    if(!Constants.release) Log.d("On-the-go", "PresMgnt - Out of Town - 7.set Feature Group to "+FGNAME_OUT_OF_TOWN);
                    // No business-category step in this mode; the feature group is set as step 7.
                    if (!callAPISetFeatureGroup(FGNAME_OUT_OF_TOWN, dm)) {
                        callForwardAsyncFailAtAPIIndex = 7;

                        return PRES_MGNT_FAIL;
                    }

                    if(!Constants.release) Log.d("On-the-go", "PresMgntMode setSelectedPresMgntMode: MODE_FOREIGN ");
                    dm.setSelectedPresMgntMode("MODE_FOREIGN");

	                return PRES_MGNT_SUCCESS_FOREIGN;

	            }else if (selection.equals(SELECT_PRIVATE_LIFE)){
	            	// Private life needs an 8-character mobile number; unlike the everywhere flow,
	            	// remove852 is not applied, and a failing check returns
	            	// PRES_MGNT_INVALID_NUMBER.
	            	String inputMobileNo = ((String)params[1]).trim();
	            	if(inputMobileNo!=null && checkDestinationIsHKMobileNumber(inputMobileNo)) {

                        if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach Me at Office - 1.SIM Ring ON");

						String userAuth = dm.getEncodedAuthXSP();
						String URI = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/" + "SimultaneousRingPersonal";

						String simRingNumber = inputMobileNo;
						String answerConfirmationRequired = dm.getAnswerConfirmationRequired();

						// Sim ring is turned on only when the saved VIP whitelist has a real
						// entry, and the same test drives the criteria call in step 2. Example:
						// "[NA, 91234567]" gives true, "[NA, NA]" gives false.
						boolean simRingActive = isVIPWhiteListValid();

						String simRingRequestBody = setupHttpSimRingXML(simRingActive, simRingNumber, answerConfirmationRequired, dm);

						HttpXSPUtil httpsxspUtill = new HttpXSPUtil(Constants.XSP_HOST, URI, userAuth, simRingRequestBody);
						int httpResponseCode = httpsxspUtill.runPut(getApplicationContext());

						if (httpResponseCode == 1104) {
							callForwardAsyncFailAtAPIIndex = 1;
							return PRES_MGNT_FAIL;

						} else if (httpResponseCode == 1105) {
							return XSP_UNAUTHORIZED_FAIL;
						}

                        // isVIPWhiteListValid reads dm on each call, so the log and the criteria
                        // call get the same answer as above unless the whitelist changes in
                        // between.
                        if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach Me at Office - 2.Switch ON SIM RING WhiteList - WhiteListValid?"+isVIPWhiteListValid());
                        if (!(callAPISimRingPersonalModifyCriteria(isVIPWhiteListValid(), dm))) {
		                    callForwardAsyncFailAtAPIIndex = 2;                 
		                    return PRES_MGNT_FAIL;
		                }


                        if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach Me at Office - 3-1.callFwd CFA disactive");
			            if (!(callAPICallFwd("CFA", "", "disactive", dm))) {
			                  callForwardAsyncFailAtAPIIndex = 3;                 
			                  return PRES_MGNT_FAIL;
			            }
                        if (dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
                            if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach Me at Office - 3-2.callFwd CFB disactive");
                            if (!(callAPICallFwd("CFB", "", "disactive", dm))) {
                                callForwardAsyncFailAtAPIIndex = 3;
                                return PRES_MGNT_FAIL;
                            }

                            if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach Me at Office - 3-3.callFwd CFNA disactive");
                            if (!(callAPICallFwd("CFNA", "", "disactive", dm))) {
                                callForwardAsyncFailAtAPIIndex = 3;
                                return PRES_MGNT_FAIL;
                            }
                        }

				        // API 4 - Select Reach me at Office, User Voice Messaging Setting for IDAP and Mobile User
						String voicemail = null;
						if((dm.getIsIDAPUser().equals("TRUE") || dm.getLineFeature().equals("VACANT"))&&dm.getIdapEnableCallForward().equals("TRUE")){
							voicemail = "ON";
						}else{
							voicemail = "OFF";
						}

                        if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me at Office - 4.User Voice Messaging Setting CFBCFNA "+voicemail);
                        if (!callAPIUserModifyVoiceManagement("CFBCFNA", voicemail, dm)) {
		                    callForwardAsyncFailAtAPIIndex = 4;                    
		                    return PRES_MGNT_FAIL;
		                }
                        if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me at Office - 5.User Voice Messaging Setting VM OFF");
		                if (!callAPIUserModifyVoiceManagement("VM", "OFF", dm)) {
		                    callForwardAsyncFailAtAPIIndex = 5;                 
		                    return PRES_MGNT_FAIL;
		                }

					    // API 6 - Reach me at Office, SCA OFF
                        if(dm.getSoftphone().equals("TRUE")) {
					    	if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me at Office - 6.SCA OFF (ONLY for Comm.Save User)");
					    	if (!CallMgntPresenceMgntActivity.callAPIShallCallAppearance(false, dm)) {
					    	    callForwardAsyncFailAtAPIIndex = 6;
					    	    return PRES_MGNT_FAIL;
					    	}
                        }
					    
					    // API 7 - Reach me at Office, setCSBizCategory
                        if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me at Office - 7.setCSBizCat to "+CSBIZCAT);
                        if (!callAPISetCSBizCategory(CSBIZCAT, dm)) {
                            callForwardAsyncFailAtAPIIndex = 7;
                            return PRES_MGNT_FAIL;
                        }
					    	        
					    // API 8 - Reach me at Office, setFeatureGroup
                        if(!Constants.release) Log.d("On-the-go", "PresMgnt - Reach me at Office - 8.Set Feature Group to "+FGNAME_PRIVATE_LIFE);
                        if (!callAPISetFeatureGroup(FGNAME_PRIVATE_LIFE, dm)) {
                            callForwardAsyncFailAtAPIIndex = 8;
                            return PRES_MGNT_FAIL;
                        }

						dm.setLastUseSimRingNumber(inputMobileNo);

						if(!Constants.release) Log.d("On-the-go", "PresMgntMode setSelectedPresMgntMode: MODE_PRIVATE ");
						dm.setSelectedPresMgntMode("MODE_PRIVATE");

                        return PRES_MGNT_SUCCESS_PRIVATE;

                    }else {
	            		return PRES_MGNT_INVALID_NUMBER;
	            	}

	            }
                // Reached only for a selection that matches none of the branches above.
                return PRES_MGNT_FAIL;
	        }
	        
	        /**
	         * Redraws the ticks, then adjusts SIP: a foreign success registers if not connected;
	         * an everywhere, meeting or private success unregisters if connected or while
	         * CHANGE_TO_CONNECTING is set. The result then selects a dialog, a detail screen with
	         * a notification, or an account dialog.
	         */
	        @Override
	        protected void onPostExecute(Integer result) {
	        	super.onPostExecute(result);
	            dismissCallForwardDialog();
	            displayStatus();
	            //-- ACTIVATE OR DEACTIVATE SIP
				if (!Constants.release) Log.d("On-the-go", "MobileSipService.getInstance().isConnected(): "+MobileSipService.getInstance().isConnected());
				if (!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask result: "+result);

	            if (result!=null && result.equals(PRES_MGNT_SUCCESS_FOREIGN)) {
					if (MobileSipService.getInstance().isConnected() == false){
						if (!Constants.release) Log.d("On-the-go", "doSipReg");
						doSipReg();
					}

	            } else if (result != null && (result.equals(PRES_MGNT_SUCCESS_EVERYWHERE) || result.equals(PRES_MGNT_SUCCESS_MEETING) || result.equals(PRES_MGNT_SUCCESS_PRIVATE))
	            		&& (MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING)) {
					if (!Constants.release) Log.d("On-the-go", "doSipUnreg");
	            	doSipUnreg();
	            }
	            if(result.equals(NO_INTERNET_CONNECTION)){
	                showDialog(NO_INTERNET_CONNECTION);
	            } else if(result.equals(PRES_MGNT_INVALID_MOBILE_NUMBER)){
	            	showDialog(PRES_MGNT_INVALID_MOBILE_NUMBER);
	            	
	            } else if(result.equals(PRES_MGNT_INVALID_NUMBER)){
	            	showDialog(PRES_MGNT_INVALID_NUMBER);
	            	
	            } else if(result.equals(PRES_MGNT_BLOCK_NUM_MEETING)){
	            	showDialog(PRES_MGNT_BLOCK_NUM_MEETING);
	            	
	            } else if(result.equals(SELECT_REACH_ME_EVERYWHERE_DISABLE_ID)){
	            	showDialog(SELECT_REACH_ME_EVERYWHERE_DISABLE_ID);
	            	
	            }else if(result.equals(XSP_UNAUTHORIZED_FAIL)){
	            	showDialog(XSP_UNAUTHORIZED_FAIL);
	            	
	            }else if(result.equals(PRES_MGNT_FAIL)){
	            	CallMgntPresenceMgntActivity.showDialogPRES_MGNT_FAIL(OneCommSimultaneousActivity.this);
	            	
            	}else if(result.equals(PRES_MGNT_SUCCESS_EVERYWHERE)){
					// A successful everywhere or private-life change clears the
					// must-change-password flag.
					if(dm.getIsAccountMustChangePassword().equals("TRUE")) {
						dm.setIsAccountMustChangePassword("FALSE");
                    }
	                // The detail screen is opened for a result; a number returned from it runs
	                // this task again through onActivityResult.
	                Intent intentSimRing = new Intent(OneCommSimultaneousActivity.this, CallMgntPresenceMgntEverywhereActivity.class);
	                startActivityForResult(intentSimRing, INTENT_REQ_EVERYWHERE);
	                generatePresMgntNotification(OneCommSimultaneousActivity.this, NotiType.MODE_EVERYWHERE);
                    if("true".equalsIgnoreCase(dm.getIsOneCommUser())){
						if (!Constants.release) Log.d("On-the-go", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
					}

            	}else if(result.equals(PRES_MGNT_SUCCESS_MEETING)){
	                Intent intentMeeting = new Intent(OneCommSimultaneousActivity.this, CallMgntPresenceMgntMeetingActivity.class);
	                startActivityForResult(intentMeeting, INTENT_REQ_MEETING);
	                generatePresMgntNotification(OneCommSimultaneousActivity.this, NotiType.MODE_MEETING);
                    if(dm.getIsOneCommUser().equalsIgnoreCase("true")){
						if (!Constants.release) Log.d("On-the-go", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
					}

            	}else if(result.equals(PRES_MGNT_SUCCESS_FOREIGN)){
                    generatePresMgntNotification(OneCommSimultaneousActivity.this, NotiType.MODE_FOREIGN);
                    if(dm.getIsOneCommUser().equalsIgnoreCase("true")){
						if (!Constants.release) Log.d("On-the-go", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
					}

            	}else if(result.equals(PRES_MGNT_SUCCESS_PRIVATE)){
					if(dm.getIsAccountMustChangePassword().equals("TRUE")) {
						dm.setIsAccountMustChangePassword("FALSE");
					}
	                Intent intentPriLife = new Intent(OneCommSimultaneousActivity.this, CallMgntPresenceMgntPrivateActivity.class);
	                startActivityForResult(intentPriLife, INTENT_REQ_PRIVATE);
	                generatePresMgntNotification(OneCommSimultaneousActivity.this, NotiType.MODE_PRIVATE);
                    if(dm.getIsOneCommUser().equalsIgnoreCase("true")){
						if (!Constants.release) Log.d("On-the-go", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
					}
            	}else if(result.equals(ACCOUNT_TOS)){
            		showDialog(ACCOUNT_TOS);
                }else if(result.equals(ACCOUNT_SUSPENDED)){
            		showDialog(ACCOUNT_SUSPENDED);
                }else if(result.equals(ACCOUNT_TERMINATED)){
            		showDialog(ACCOUNT_TERMINATED);
                }else if(result.equals(ACCOUNT_INVALID_PASSWORD)){
					if (!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask - Check Account Status - " +
							"ACCOUNT_INVALID_PASSWORD");
                    showDialog(ACCOUNT_INVALID_PASSWORD);
                }else if(result.equals(ACCOUNT_INVALID_DEVICE_PIN)){
					if (!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask - Check Account Status - " +
							"ACCOUNT_INVALID_DEVICE_PIN");
                    showDialog(ACCOUNT_INVALID_DEVICE_PIN);
                }
            }
	    }
	    
	    /**
	     * Starts the call tab activity and finishes this one; used by dialogs that end the visit
	     * to this screen.
	     */
	    private void backToKeypad(){
	        Intent backToKeypadIntent=new Intent(OneCommSimultaneousActivity.this, IFMCInternetCallTabActivity.class);
		    startActivity(backToKeypadIntent);
		    finish();
	    }

	    /**
	     * Routes returned numbers back into the flows: a picked contact reopens showAlert with its
	     * mode and number, and each detail screen starts CallForwardAsyncTask for its mode. A null
	     * number extra does nothing.
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);  
	        if(!Constants.release) Log.d("On-the-go", "onActivityResult in MENU - requestCode="+requestCode+ " resultCode:" + resultCode);
	        
	        startFromSelectTab = false;
	     
	        if(requestCode == PRES_MGNT_ALERT_INTENT && resultCode == RESULT_OK){

		        // RESULT_OK without data leaves the screen as it is.
		        if(data == null){ 		        
		            return;
		        }else{
		            String resultData = data.getStringExtra("CONTACT_RESULT_NUMBER");
		            String resultMode = data.getStringExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE");
		            if(!Constants.release) Log.d("On-the-go", "result data String = "+resultData);
		            if(!Constants.release) Log.d("On-the-go", "result mdoe String = "+resultMode);
		            showAlert(resultMode, resultData);	
		        }
		    	
	        } else if (requestCode == INTENT_REQ_EVERYWHERE && resultCode == RESULT_OK && data != null){
		    	if(!Constants.release) Log.d("On-the-go", "INTENT_REQ_EVERYWHERE + RESULT_OK - CallForwardAsyncTask");
		    	Bundle extra = data.getExtras();
		    	String simRingNumber = extra.getString("INPUT_SIM_RING_NUMBER");
		    	if(simRingNumber!=null){
		            CallForwardAsyncTask ca = new CallForwardAsyncTask();
		            ca.execute(SELECT_REACH_ME_EVERYWHERE, simRingNumber);
		        }
		        
	        } else if (requestCode == INTENT_REQ_MEETING && resultCode == RESULT_OK && data != null){
		    	if(!Constants.release) Log.d("On-the-go", "INTENT_REQ_MEETING + RESULT_OK - CallForwardAsyncTask");
		    	Bundle extra = data.getExtras();
		    	String meetingChoiceNum = extra.getString("MEETING_CHOICE_NUMBER");
		    	if(meetingChoiceNum!=null){
		    		// VM and a number both go to the meeting flow, where the value VM selects the
		    		// voicemail branch.
		    		if(meetingChoiceNum.equals("VM")){
		    			CallForwardAsyncTask ca = new CallForwardAsyncTask();
		            	ca.execute(SELECT_IN_A_MEETING,"VM");
		    		} else {
		    			CallForwardAsyncTask ca = new CallForwardAsyncTask();
		            	ca.execute(SELECT_IN_A_MEETING,meetingChoiceNum);
		    		}
		    	}
		    	
	        } else if (requestCode == INTENT_REQ_FOREIGN && resultCode == RESULT_OK && data != null){
		    	if(!Constants.release) Log.d("On-the-go", "INTENT_REQ_FOREIGN + RESULT_OK - CallForwardAsyncTask");
		    	Bundle extra = data.getExtras();
		    	String forignChoiceNum = extra.getString("FOREIGN_CHOICE_NUMBER");
			    String activeFwdBusyNoAns = extra.getString("FOREIGN_ACTIVE_STATUS");

		    	if(forignChoiceNum!=null) {
				    if (forignChoiceNum.equals("VM")) {
					    CallForwardAsyncTask ca = new CallForwardAsyncTask();
					    // The out-of-town branch reads only the selection, so the number and
					    // status arguments are not used by the task.
					    ca.execute(SELECT_OUT_OF_TOWN, "VM", activeFwdBusyNoAns );
				    } else {
					    CallForwardAsyncTask ca = new CallForwardAsyncTask();
					    ca.execute(SELECT_OUT_OF_TOWN, forignChoiceNum, activeFwdBusyNoAns);
				    }
			    }

	        } else if (requestCode == INTENT_REQ_PRIVATE && resultCode == RESULT_OK){
		    	if(!Constants.release) Log.d("On-the-go", "INTENT_REQ_PRIVATE + RESULT_OK - CallForwardAsyncTask");
		    	Bundle extra = data.getExtras();
		    	String simRingNumber = extra.getString("INPUT_SIM_RING_NUMBER");
		    	if(simRingNumber!=null){
		            CallForwardAsyncTask ca = new CallForwardAsyncTask();
		            ca.execute(SELECT_PRIVATE_LIFE, simRingNumber);
		        }
		    }
	    }
	    
	    /**
	     * Builds the XML body for the SimultaneousRingPersonal PUT. An empty number gives a fixed
	     * body with active false and a nil location list, whatever simRingActive is; otherwise one
	     * location with the number and the lower-cased confirmation flag. Example: (true,
	     * "91234567", "TRUE") gives active true, address 91234567 and answerConfirmationRequired
	     * true.
	     */
	    public static String setupHttpSimRingXML(boolean simRingActive, String simRingNumber, String answerConfirmationRequired, DataManipulate dm) {
	        
	        String simRingRequestBody;
	        String simRingActiveString;
	        
	        if (simRingActive){
	            simRingActiveString = "true";
	        } else {
	            simRingActiveString = "false";
	        }

	        // Lower-cased, so "TRUE" becomes "true" in the body.
	        String answerConfirmationRequiredString = answerConfirmationRequired.toLowerCase();

	        if(!Constants.release) Log.d("On-the-go", "setupHttpSimRingXML: " + simRingActiveString + " simRingNumber: " + simRingNumber);

	        if (simRingNumber.equals("")) {
	            simRingRequestBody = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
	                + "<SimultaneousRingPersonal xmlns=\"http://schema.broadsoft.com/xsi\">"
	                + "<active>false</active>"
	                + "<incomingCalls>Do not Ring if on a Call</incomingCalls>"
	                + "<simRingLocations xs:nil=\"true\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" />"
	                + "</SimultaneousRingPersonal>";
	    
	        } else {
		        simRingRequestBody = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
	                + "<SimultaneousRingPersonal xmlns=\"http://schema.broadsoft.com/xsi\">"
	                + "<active>" + simRingActiveString + "</active>"
	                + "<incomingCalls>Do not Ring if on a Call</incomingCalls>"
	                + "<simRingLocations>"
	                    + "<simRingLocation>"
	                    + "<address>" + simRingNumber + "</address>"
	                    + "<answerConfirmationRequired>" + answerConfirmationRequiredString + "</answerConfirmationRequired>"
	                    + "</simRingLocation>"
	                + "</simRingLocations>"
	                + "</SimultaneousRingPersonal>";
	        }
	        
	        return simRingRequestBody;
	    }
	    
	    /**
	     * Blocking platform call; returns true only for result "0". On any other result, null
	     * included, it stores that result in the shared callForwardAsyncFailErrorCode for the
	     * failure dialog, so the last failing helper's code is the one shown.
	     */
	    public static boolean callAPISetFeatureGroup(String featureGrouoName, DataManipulate dm) {
	        CommonXmlResult setFeatureGroupResult = null;
	        String setFeatureGroupRspCode = null;
	        boolean isSetFeatureGroupSuccess = false;
	        
	        setFeatureGroupResult = PlatformAPI.setFeatureGroup(dm.getPID(), dm.getUID(), dm.getPwd(), featureGrouoName, dm.getDevicePin());
	        setFeatureGroupRspCode = setFeatureGroupResult.getResultCode();
	         
	        if(!Constants.release) Log.d("On-the-go", "setFeatureGroup Result Code: "+setFeatureGroupRspCode);
	        	
	        if (setFeatureGroupRspCode!=null && setFeatureGroupRspCode.equals("0")) {
	        	if(!Constants.release) Log.d("On-the-go", "setFeatureGroup return true");
	            isSetFeatureGroupSuccess = true;
	           
	        } else {
	        	if(!Constants.release) Log.d("On-the-go", "setFeatureGroup return false: "+setFeatureGroupResult.getMessage());
	            callForwardAsyncFailErrorCode = setFeatureGroupRspCode;
	        }
	        
	        return isSetFeatureGroupSuccess;
	    }
	    
	    /**
	     * Same pattern as callAPISetFeatureGroup, for the business category flag: true only for
	     * "0", otherwise the code is stored for the failure dialog.
	     */
	    public static boolean callAPISetCSBizCategory(String csBizCategoryFlag, DataManipulate dm) {
	        CommonXmlResult setCSBizCategoryResult = null;
	        String setCSBizCategoryRspCode = null;
	        boolean isSetCSBizCategorySuccess = false;
	        
	        setCSBizCategoryResult = PlatformAPI.setCSBizCategory(dm.getPID(), dm.getUID(), dm.getPwd(), csBizCategoryFlag, dm.getDevicePin());
	        setCSBizCategoryRspCode = setCSBizCategoryResult.getResultCode();
	         
	        if(!Constants.release) Log.d("On-the-go", "setCSBizCategory Result Code: "+setCSBizCategoryRspCode);
	        	
	        if (setCSBizCategoryRspCode!=null && setCSBizCategoryRspCode.equals("0")) {
	            if(!Constants.release) Log.d("On-the-go", "setCSBizCategory return true");
	            isSetCSBizCategorySuccess = true;
	           
	        } else {
	        	if(!Constants.release) Log.d("On-the-go", "setCSBizCategory return false: "+setCSBizCategoryResult.getMessage());
	        	callForwardAsyncFailErrorCode = setCSBizCategoryRspCode;
	        }
	        
	        return isSetCSBizCategorySuccess;
	    }
	    
	    /**
	     * criteriaIsAny chooses the operation text, true sending active and false disactive, and
	     * the call uses dm's bw username; success and error recording follow the same "0" rule as
	     * the other helpers.
	     */
	    public static boolean callAPISimRingPersonalModifyCriteria(boolean criteriaIsAny, DataManipulate dm) {
	    	CommonXmlResult simRingPersonalModifyCriteriaResult = null;
	    	String simRingPersonalModifyCriteriaRspCode = null;
	    	boolean isSimRingPersonalModifyCriteriaSuccess = false;
	    	
	    	String opr = criteriaIsAny ? "active" : "disactive";
	    	simRingPersonalModifyCriteriaResult = PlatformAPI.simRingPersonalModifyCriteriaSmartLine(dm.getPID(), dm.getUID(), dm.getPwd(), dm.getBwUsername(), opr, dm.getDevicePin());
	        simRingPersonalModifyCriteriaRspCode = simRingPersonalModifyCriteriaResult.getResultCode();
	         
	        if(!Constants.release) Log.d("On-the-go", "simRingPersonalModifyCriteriaResult Result Code: "+simRingPersonalModifyCriteriaRspCode);
	        	
	        if (simRingPersonalModifyCriteriaRspCode!=null && simRingPersonalModifyCriteriaRspCode.equals("0")) {
	            if(!Constants.release) Log.d("On-the-go", "simRingPersonalModifyCriteriaResult return true: "+simRingPersonalModifyCriteriaResult.getMessage());
	            isSimRingPersonalModifyCriteriaSuccess = true;   
	        } else {
	        	if(!Constants.release) Log.d("On-the-go", "simRingPersonalModifyCriteriaResult return false: "+simRingPersonalModifyCriteriaResult.getMessage());
	        	callForwardAsyncFailErrorCode = simRingPersonalModifyCriteriaRspCode;
	        }
	        
	        return isSimRingPersonalModifyCriteriaSuccess;
	    }
	    
	    
	    /**
	     * Sets one forward type (CFA, CFB and CFNA are used here) with a number and active or
	     * disactive; callers send an empty number when disabling. Result "0" is success; any other
	     * code is stored in callForwardAsyncFailErrorCode.
	     */
	    public static boolean callAPICallFwd(String cfType, String cfNumber, String cfAction, DataManipulate dm) {
	    	  CommonXmlResult callFwdResult = null;
		      String callFwdRspCode = null;
		      boolean callFwdResultSuccess = false;
			  String profileID = dm.getPID();
			  String userID = dm.getUID();
			  String pw = dm.getPwd();
			  String devicePIN = dm.getDevicePin();
			  if(!Constants.release) Log.d("On-the-go", "profileID:"+profileID+" userID:"+userID+" cfType:"+cfType+" cfNumber:"+cfNumber+" cfAction:"+cfAction);
	          callFwdResult = PlatformAPI.callFwdSmartLine(profileID, userID, pw, cfType, cfNumber, cfAction, devicePIN);
	          callFwdRspCode = callFwdResult.getResultCode();
	      
	          if(!Constants.release) Log.d("On-the-go", "callFwdResult Result Code: "+callFwdRspCode);
	        	
	          if (callFwdRspCode!=null && callFwdRspCode.equals("0")) {
	        	  if(!Constants.release) Log.d("On-the-go", "callAPIActPhone return true with "+callFwdRspCode);
	        	  callFwdResultSuccess = true;
	        	  
	          } else {
			        if(!Constants.release) Log.i("On-the-go", "callAPIActPhone return false: "+callFwdRspCode + " " + callFwdResult.getMessage());
				    callForwardAsyncFailErrorCode = callFwdRspCode;                           
	          }
	        
	        return callFwdResultSuccess;
	    }

        /**
         * Changes one voice-management setting (CFBCFNA or VM as used here) to ON or OFF for dm's
         * bw username; result "0" is success, any other code is stored for the failure dialog.
         */
        public static boolean callAPIUserModifyVoiceManagement(String type, String vmAction, DataManipulate dm) {
            CommonXmlResult userModifyVoiceManagementResult = null;
            String userModifyVoiceManagementRspCode = null;
            boolean userModifyVoiceManagementResultSuccess = false;

			String profileID = dm.getPID();
			String userID = dm.getUID();
			String pw = dm.getPwd();
			String bwUsername = dm.getBwUsername();
			String devicePIN = dm.getDevicePin();
			if (!Constants.release)
                Log.d("On-the-go", "profileID:" + profileID + " userID:" + userID + " bwUsername:" + bwUsername + " type:" + type + " vmAction:" + vmAction);
            userModifyVoiceManagementResult = PlatformAPI.userModifyVoiceManagement(profileID, userID, pw,  bwUsername, type, vmAction, devicePIN);
            userModifyVoiceManagementRspCode = userModifyVoiceManagementResult.getResultCode();

            if (!Constants.release)
                Log.d("On-the-go", "userModifyVoiceManagementResult Result Code: " + userModifyVoiceManagementRspCode);

            if (userModifyVoiceManagementRspCode != null && userModifyVoiceManagementRspCode.equals("0")) {
                if (!Constants.release)
                    Log.d("On-the-go", "userModifyVoiceManagementResult return true with " + userModifyVoiceManagementRspCode);
                userModifyVoiceManagementResultSuccess = true;

            } else {
                if (!Constants.release)
                    Log.i("On-the-go", "userModifyVoiceManagementResult return false: " + userModifyVoiceManagementRspCode + " " + userModifyVoiceManagementResult.getMessage());
                callForwardAsyncFailErrorCode = userModifyVoiceManagementRspCode;
            }

            return userModifyVoiceManagementResultSuccess;
        }
	    
	    
	    /**
	     * active sends CFA with the number, disactive sends empty type and number fields, both
	     * matched case-insensitively; results "0" and "0005" both count as success, any other code
	     * is stored for the failure dialog.
	     */
	    public static boolean callAPISetActivePhone(String activePhoneNum, String apAction, DataManipulate dm) {
	    	 ActiveOrDeactiveResult actPhoneResult = null;
		     String actPhoneRspCode = null;
		     boolean actPhoneResultSuccess = false;
			 String profileID = dm.getPID();
			 String userID = dm.getUID();
			 String pw = dm.getPwd();
			 String devicePIN = dm.getDevicePin();
			 if(!Constants.release) Log.d("On-the-go", "profileID:"+profileID+" userID:"+userID+" activePhoneNum:"+activePhoneNum+" apAction:"+apAction);
	        if (apAction.equalsIgnoreCase("active")) {
		         actPhoneResult = PlatformAPI.actPhoneWithDevicePin(profileID, userID, pw, "", "", "CFA", activePhoneNum, apAction, devicePIN);
		    } else if (apAction.equalsIgnoreCase("disactive")) {
		    	 actPhoneResult = PlatformAPI.actPhoneWithDevicePin(profileID, userID, pw, "", "", "", "", apAction, devicePIN);
		    }
	        actPhoneRspCode = actPhoneResult.getResultCode();
	      
	        if(!Constants.release) Log.d("On-the-go", "actPhoneWithDevicePin Result Code: "+actPhoneRspCode);
	        	
	        if (actPhoneRspCode!=null && (actPhoneRspCode.equals("0") || actPhoneRspCode.equals("0005"))) {
	        	if(!Constants.release) Log.d("On-the-go", "actPhoneWithDevicePin return true with "+actPhoneRspCode);
	        	actPhoneResultSuccess = true;
	        	     
	        } else {
			    if(!Constants.release) Log.i("On-the-go", "actPhoneWithDevicePin return false: "+actPhoneRspCode + " " + actPhoneResult.getMessage());
				callForwardAsyncFailErrorCode = actPhoneRspCode;
	        }
	        
	        return actPhoneResultSuccess;
	    }
	    
	    /**
	     * Strips brackets and spaces from the stored list text and returns true when it contains a
	     * comma and any entry other than NA. A single entry has no comma and returns false; e.g.
	     * "[91234567]" is false, "[NA, 91234567]" is true.
	     */
	    public static boolean isVIPWhiteListValid(DataManipulate dm) {
	    	boolean validWhiteListPresent = false;
	    	String vipWhiteListStr = dm.getVipCallWhitelist().replace("[", "").replace("]", "").replace(" ", "");
	        if(!Constants.release) Log.d("On-the-go", "Saved VIP Call List: "+vipWhiteListStr);
	    			
	        if(vipWhiteListStr.contains(",")){
                String [] vipWhiteList = vipWhiteListStr.split(",");
                for(int i = 0; i < vipWhiteList.length ; i++){
                	if(!vipWhiteList[i].equals("NA")){
                		validWhiteListPresent = true;
                		break;
                	}
                }
	        }
	        		        
	        return validWhiteListPresent;
	    }

	    /**
	     * Instance shortcut over the field dm, used by the private-life flow.
	     */
	    private boolean isVIPWhiteListValid() { return isVIPWhiteListValid(dm); }

        /**
         * Adjusts a notification to the ringer mode: silent clears sound and vibration, vibrate
         * clears sound and adds default vibration, normal adds default sound and, when the system
         * says notifications should vibrate, default vibration as well. It only changes fields;
         * the caller posts the notification.
         */
        public static void setNotificationParams(Context context, Notification n){
	        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
           
		    switch(am.getRingerMode()){
			    case AudioManager.RINGER_MODE_SILENT:
                    if(!Constants.release) Log.d("On-the-go", "CURRENT RINGER MODE: SILENT");
                    n.sound = null;
                    n.vibrate = null;
                    break;
                    
                case AudioManager.RINGER_MODE_VIBRATE: 
                    if(!Constants.release) Log.d("On-the-go", "CURRENT RINGER MODE: VIBRATE");
                    n.sound = null;
                	n.defaults |= Notification.DEFAULT_VIBRATE;
                    break;

		        case AudioManager.RINGER_MODE_NORMAL:
                    n.defaults |= Notification.DEFAULT_SOUND;

				    boolean vibrateWhenRinging = am.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION);

                    if (vibrateWhenRinging) {
                        if(!Constants.release) Log.d("On-the-go", "CURRENT RINGER MODE: NORMAL + VIBRATE "+vibrateWhenRinging);
                        n.defaults |= Notification.DEFAULT_VIBRATE;

                    } else {
                        if(!Constants.release) Log.d("On-the-go", "CURRENT RINGER MODE: NORMAL + VIBRATE "+vibrateWhenRinging);
                        n.vibrate = null;
                    }
                    break;
		    	}
		    }

		/**
		 * Posts an ongoing, silent notification for the new mode under id 7023, replacing any
		 * earlier one, only when the OneComm flag is set and not true; a null flag posts nothing.
		 * On Android O and later a low-importance channel is created first, and a tap opens
		 * HandleGeneralNotification.
		 */
		public static void generatePresMgntNotification(Context context, NotiType notiType){

            DataManipulate dm = new DataManipulate(context);
			String isOneComm = dm.getIsOneCommUser();
			if(isOneComm != null && !isOneComm.equalsIgnoreCase("true")){
				long when = System.currentTimeMillis();
				CharSequence from = context.getString(R.string.app_name);

				String channelId = "my_channel_01";
				CharSequence channelName = context.getString(R.string.channel_name);
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					// Creating a channel whose id already exists does not make a second channel,
					// so this can run on every post.
					NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
					mNotificationManager.createNotificationChannel(channel);
				}

				String msg = "";
				Intent intent = new Intent(context, HandleGeneralNotification.class);
				PendingIntent pendingIntent;

				switch (notiType) {
					case MODE_EVERYWHERE:
						msg = context.getString(R.string.call_mgnt_presence_mgnt_noti_text_everywhere);
						break;
					case MODE_MEETING:
						msg = context.getString(R.string.call_mgnt_presence_mgnt_noti_text_meeting);
						break;
					case MODE_FOREIGN:
						msg = context.getString(R.string.call_mgnt_presence_mgnt_noti_text_foreign);
						break;
					case MODE_PRIVATE:
						msg = context.getString(R.string.call_mgnt_presence_mgnt_noti_text_private);
						break;
					default:
						break;
				}

				Notification.Builder builder;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					builder = new Notification.Builder(context, channelId);
				} else {
					builder = new Notification.Builder(context);
				}
				builder.setSmallIcon(R.drawable.noti_icon);
				builder.setContentTitle(from);
				builder.setContentText(msg);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					builder.setChannelId(channelId).build();
				}
				builder.setWhen(when);
				builder.setSound(null);
				builder.setVibrate(null);
				builder.setOngoing(true);
				builder.setAutoCancel(false);

				// CLEAR_TOP with SINGLE_TOP brings an existing HandleGeneralNotification forward,
				// clearing activities above it, instead of stacking a new instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// Android 12 and later require an explicit mutability flag on a PendingIntent, so
				// FLAG_IMMUTABLE is added there; CANCEL_CURRENT replaces any earlier intent with
				// request code 0.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
					pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				} else {
					pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				}

				builder.setContentIntent(pendingIntent);
				mNotificationManager.notify(7023, builder.build());
			}
	    }

		/**
		 * Overload taking the other activity's NotiType, converted by constant name; a name
		 * missing from this enum makes valueOf throw IllegalArgumentException.
		 */
		public static void generatePresMgntNotification(Context context, CallMgntPresenceMgntActivity.NotiType notiType){ generatePresMgntNotification(context, NotiType.valueOf(notiType.name())); }

		/**
		 * Clears the static CHANGE_TO_CONNECTING flag, then starts SipRegAsyncTask, which checks
		 * the account before registering.
		 */
		public void doSipReg() {

			if (!Constants.release) Log.d("On-the-go", "doSipReg, (autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = f 2");
			NetworkManager.CHANGE_TO_CONNECTING = false;

			SipRegAsyncTask sipRegAsyncTask = new SipRegAsyncTask();
			sipRegAsyncTask.execute();
		}

		public void doSipUnreg() { doSipUnreg(this); }

		/**
		 * Sets CHANGE_TO_CONNECTING, turns auto start off, cancels notification 1 and closes the
		 * SIP service; CallForwardAsyncTask.onPostExecute treats a set flag as a reason to
		 * unregister again.
		 */
		public static void doSipUnreg(Context context) {
			if (!Constants.release) Log.d("On-the-go", "doSipUnreg, (autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = t 3");
			NetworkManager.CHANGE_TO_CONNECTING = true;
			DialPadActivity.turnAutoStartOn(context, false);

			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(1);

			MobileSipService.getInstance().close(context);
		}

		/**
		 * Scans running services by class name; on newer Android versions getRunningServices
		 * returns only the caller's own services, which includes these app services.
		 */
		private boolean isNetWorkCheckingServiceRunning() {
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if ("com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService".equals(service.service.getClassName())) {
					return true;
				}
			}
			return false;
		}

		private boolean isSmartLineServiceRunning() {
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if ("com.obmemex.mobile.hktsmartline.service.SmartLineService".equals(service.service.getClassName())) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Turns auto start on first. On mobile data without 3G VoIP permission it shows a dialog
		 * whose OK finishes the screen and returns false, with auto start still on; otherwise it
		 * starts the HTTPS login on the main looper and returns true.
		 */
		private boolean startSipRegAfterCheckAccount(){
			if (!Constants.release) Log.d("On-the-go", "First Async Task Success");
			if (!Constants.release) Log.d("On-the-go", "Start Sip Reg");

			DialPadActivity.turnAutoStartOn(OneCommSimultaneousActivity.this, true);

			// mobile data connection without 3G VoIP permission
			if (AppUtil.getDataConnectionStatus(this) == 2 && dm.getAllow3GVoip().equals("FALSE")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(OneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle);
				builder.setMessage(getResources().getString(R.string.not_allow_3g_voip));
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.create().show();
                return false;
			}

			MobileSipService.getInstance().httpsLogin(this, new Handler(Looper.getMainLooper()));
			return true;
		}

		/**
		 * Callback chain for the metaSwitch platform: posts the find-me-follow-me rules with the
		 * call-through number, then for internet sets the feature group and registers SIP, and for
		 * mobile and off clears CFNA when the feature group is "2" before unregistering. Success
		 * ends by storing the action, redrawing and dismissing the dialog; each failure dismisses
		 * it and calls showAlertDialog.
		 */
		public void metaSwitchUpdateMobileForwardState(int action, Context context){
            showCallForwardDialog();
            DataManipulate dm = new DataManipulate(this);
            final String finalCallThruNumber=dm.getCallThroughMobileNumber();
            if (action == 1){
                // Internet posts the rules with active false, as off does; only the mobile choice
                // sends true.
                setMetaSwitchFindMeFollowMeAndRules(true, finalCallThruNumber, false, new ApiResultCallback() {
                    @Override
                    public void onFailResult(int ResultCode, String resultMessage) {
                        dismissCallForwardDialog();
                        showAlertDialog(getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg), ResultCode);
                    }

                    @Override
                    public void onSuccessResult(int ResultCode, String body) {

						setMSFeatureGroupOrBizCategory(OneCommSimultaneousActivity.this, action, new ApiResultCallback() {
							@Override
							public void onFailResult(int ResultCode, String ResultMessage) {
								dismissCallForwardDialog();
								showAlertDialog(getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg), ResultCode);
							}

							@Override
							public void onSuccessResult(int ResultCode, String body) {
								// Sets MODE_FOREIGN and status 1 while registration and the
								// notification run, then resets the mode to MODE_NONE and the
								// status to the action, which is 1 here.
								if (!dm.getSelectedPresMgntMode().equals("MODE_FOREIGN")) {

									dm.setSelectedPresMgntMode("MODE_FOREIGN");
									dm.setSimultaneousRingStatus(1);

									if (MobileSipService.getInstance().isConnected() == false) {
										if (!Constants.release) Log.d("On-the-go", "doSipReg");
										// Registration is skipped only when the comm-save role is
										// TRUE and getOpenBizTravelerApp is true; any exception
										// from doSipReg is caught and logged so the rest of the
										// success path still runs.
										if (!dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE") || !dm.getOpenBizTravelerApp()) {
											try {
												doSipReg();
											} catch (Exception e) {
												if (!Constants.release) Log.d("On-the-go", "Error Occur ");
											}
										}
									}
									generatePresMgntNotification(context, NotiType.MODE_FOREIGN);
									dm.setSelectedPresMgntMode("MODE_NONE");
									dm.setSimultaneousRingStatus(action);
									displayStatus();
									dismissCallForwardDialog();

								}
							}
						});
                    }
                });
            }else if (action == 0){
                setMetaSwitchFindMeFollowMeAndRules(true, finalCallThruNumber, true, new ApiResultCallback() {
                    @Override
                    public void onFailResult(int ResultCode, String resultMessage) {
                        dismissCallForwardDialog();
                        showAlertDialog(resultMessage, ResultCode);
                    }

					@Override
					public void onSuccessResult(int ResultCode, String body) {
						// Feature group "2", the FGNAME_IN_A_MEETING value, needs CFNA cleared
						// through OneCommCallForwardingActivity's helper, called on a new instance
						// with this activity as context, before unregistering.
						if (dm.getFeatureGroup().equals("2")) {
							OneCommCallForwardingActivity abstractOneCommCallForwardingActivity = new OneCommCallForwardingActivity();
							abstractOneCommCallForwardingActivity.setApiMetaSwitchCallForwarding(OneCommSimultaneousActivity.this, "CFNA", "", "disactive", true, new ApiResultCallback()  {
								@Override
								public void onFailResult(int ResultCode, String resultMessage) {
									dismissCallForwardDialog();
									showAlertDialog(getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg), ResultCode);
								}

								@Override
								public void onSuccessResult(int ResultCode, String body) {
									doSipUnreg();

									dm.setSelectedPresMgntMode("MODE_NONE");
									dm.setSimultaneousRingStatus(action);
									displayStatus();
									dismissCallForwardDialog();
								}
							});
						} else {
							doSipUnreg();
							dm.setSelectedPresMgntMode("MODE_NONE");
							dm.setSimultaneousRingStatus(action);

							displayStatus();

							dismissCallForwardDialog();
						}
					}

                });
            }else if (action == 2){
                setMetaSwitchFindMeFollowMeAndRules(true, finalCallThruNumber, false, new ApiResultCallback() {
                    @Override
                    public void onFailResult(int ResultCode, String resultMessage) {
                        dismissCallForwardDialog();
                        showAlertDialog(resultMessage, ResultCode);
                    }

                    @Override
                    public void onSuccessResult(int ResultCode, String body) {
						if (dm.getFeatureGroup().equals("2")) {
							OneCommCallForwardingActivity abstractOneCommCallForwardingActivity = new OneCommCallForwardingActivity();
							abstractOneCommCallForwardingActivity.setApiMetaSwitchCallForwarding(OneCommSimultaneousActivity.this, "CFNA", "", "disactive", true, new ApiResultCallback()  {
								@Override
								public void onFailResult(int ResultCode, String resultMessage) {
									dismissCallForwardDialog();
									showAlertDialog(getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg), ResultCode);
								}

								@Override
								public void onSuccessResult(int ResultCode, String body) {
									doSipUnreg();

									dm.setSelectedPresMgntMode("MODE_NONE");
									dm.setSimultaneousRingStatus(action);
									displayStatus();
									dismissCallForwardDialog();
								}
							});
						} else {
							doSipUnreg();
							dm.setSelectedPresMgntMode("MODE_NONE");
							dm.setSimultaneousRingStatus(action);

							displayStatus();

							dismissCallForwardDialog();
						}
                    }
                });
            }

        }

		/**
		 * POSTs the rules; a POST success goes on to getMetaSwitchFindMeFollowMeAndRules, which
		 * inspects the GET body for errors. getApi true allows one session renewal and retry.
		 */
		public void setMetaSwitchFindMeFollowMeAndRules(boolean getApi, String finalCallThruNumber, boolean active, ApiResultCallback resultCallback){
			PlatformAPI.metaSwitchFindMeFollowMeAndRules(this,finalCallThruNumber, active, "POST", new ApiResultCallback() {
				@Override
				public void onFailResult(int ResultCode, String ResultMessage) {
					// The server's message is replaced by the generic forward-failure text; only
					// the result code is passed on.
					resultCallback.onFailResult(ResultCode, getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg));
				}

				@Override
				public void onSuccessResult(int ResultCode, String body) {
					getMetaSwitchFindMeFollowMeAndRules(getApi, finalCallThruNumber, active, resultCallback);
				}
			});
		}

		/**
		 * Classifies the GET body by text: sessionExpired renews the session and retries once when
		 * getApi is true and fails otherwise; updateErrors or errors fail with a suffix; anything
		 * else succeeds. The GET always passes false for active, which is only carried into a
		 * retry.
		 */
		public void getMetaSwitchFindMeFollowMeAndRules(boolean getApi, String finalCallThruNumber, boolean active, ApiResultCallback resultCallback){
					PlatformAPI.metaSwitchFindMeFollowMeAndRules(this, finalCallThruNumber, false, "GET", new ApiResultCallback() {
						@Override
						public void onFailResult(int ResultCode, String ResultMessage) {
							resultCallback.onFailResult(ResultCode, getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg));
						}

						@Override
						public void onSuccessResult(int ResultCode, String body) {
							if (body.contains("sessionExpired")) {
								if (getApi){
									if (!Constants.release) Log.d("On-the-go", "Session ID is expired first time.");
									callApiGetMsSessionId(OneCommSimultaneousActivity.this, finalCallThruNumber, active, resultCallback);
								} else {
									if (!Constants.release) Log.d("On-the-go", "Session ID is expired second time.");
									resultCallback.onFailResult(ResultCode, getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg));
								}
							} else if (body.contains("updateErrors")) {
								if (!Constants.release) Log.d("On-the-go", "update errors.");
								resultCallback.onFailResult(ResultCode, getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg) + ": update errors.");
							} else if (body.contains("errors")) {
								if (!Constants.release) Log.d("On-the-go", "Unknown errors.");
								resultCallback.onFailResult(ResultCode, getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg) + ": Unknown errors.");
							} else {
								if (!Constants.release) Log.d("On-the-go", "metaSwitchFindMeFollowMe post again success");
								resultCallback.onSuccessResult(ResultCode, body);
								}
						}
					});
		}


		/**
		 * Fetches a new session with the fixed number and stored password, then reposts with
		 * getApi false so a second expiry fails instead of looping. Trace: POST ok, GET expired,
		 * new session, POST again, GET expired again, failure.
		 */
		public void callApiGetMsSessionId(Context context, String finalCallThruNumber, boolean active, ApiResultCallback resultCallback){
			DataManipulate dm = new DataManipulate(context);
			PlatformAPI.metaSwitchGetSessionId(context,dm.getFixedNumber(), dm.getMetaSwitchUserPw(), new ApiResultCallback() {
				@Override
				public void onFailResult(int ResultCode, String resultMessage) {
					if(!Constants.release) Log.d("On-the-go", "callApiGetMsSessionId fail");
					resultCallback.onFailResult(ResultCode, getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg));
				}
				@Override
				public void onSuccessResult(int ResultCode, String body) {
					if(!Constants.release) Log.d("On-the-go", "callApiGetMsSessionId success, call api setMetaSwitchFindMeFollowMeAndRules again.");
					setMetaSwitchFindMeFollowMeAndRules(false, finalCallThruNumber, active, resultCallback);
				}
			});
		}

		/**
		 * Maps the action to a feature group: 0 and 2 give "0", 1 gives "3" (the
		 * FGNAME_OUT_OF_TOWN value) and anything else null; the business category argument is
		 * always null. Failures carry the feature-group failure text.
		 */
		public void setMSFeatureGroupOrBizCategory(Context context, int action, ApiResultCallback resultCallback) {

			String featureGroup = "0";

			if (action == 0)
				featureGroup = "0";
			else if (action == 1)
				featureGroup =  "3";
			else if (action == 2)
				featureGroup =  "0";
			else
				featureGroup = null;

			PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(context, featureGroup, null, new ApiResultCallback() {
				@Override
				public void onFailResult(int ResultCode, String ResultMessage) {
					resultCallback.onFailResult(ResultCode, getString(R.string.meta_switch_set_fg_or_bizcategory_fail));
				}
				@Override
				public void onSuccessResult(int ResultCode, String body) {
					resultCallback.onSuccessResult(ResultCode, body);
				}
			});

		}

		/**
		 * Non-cancelable message with the code appended in parentheses; e.g. message "Failed" with
		 * code 500 shows "Failed(500)".
		 */
		public void showAlertDialog(String message, int code){
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
			builder.setCancelable(false);
			builder.setMessage(message+"("+code+")");
			builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// DO NOTHING
				}
			});
			builder.create().show();
		}
	}
