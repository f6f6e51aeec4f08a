/*
 * Runs the setup wizard shown after login. SetupSubscribedServiceAsyncTask checks the account and
 * loads the profile and line type in the background. It then sets the service flags and builds
 * availablePage, a list of page ids in display order, and only after that installs the button
 * listeners and shows the page for currentStep. The Next handler switches on the page id at
 * currentStep and either advances at once or starts a background task; each task raises
 * currentStep and calls displayPage only on success, and on failure passes its int result code to
 * showDialog, where the same code serves as the dialog id. When currentStep leaves the list in
 * either direction, displayPage closes the wizard, and every result is stored through the shared
 * DataManipulate instance dm.
 */
package com.obmemex.mobile.hktsmartline.activity;

import static com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum.E401;
import static com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum.FALSE;
import static com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum.TRUE;
import static com.obmemex.mobile.hktsmartline.util.Constants.release;
import static com.obmemex.mobile.hktsmartline.util.HttpXSPUtil.broadworksAnywhereDeleteVIPList;
import static com.obmemex.mobile.hktsmartline.util.HttpXSPUtil.broadworksAnywhereModifyVIPList;
import static com.obmemex.mobile.hktsmartline.util.HttpXSPUtil.broadworksAnywhereToggleSimRing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.appcompat.widget.SwitchCompat;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.GetFMIGatewayRequest;
import com.obmemex.mobile.hktsmartline.model.GetUserRequest;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import com.orhanobut.logger.Logger;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.http.HttpResponse;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Base screen for the multi-step setup flow. It holds the views of every step, the service flags
 * and the result codes the steps report. onCreate binds the views and starts loading the
 * subscribed services.
 *
 * Base screen of the setup wizard, which shows one page at a time. availablePage maps each step
 * index, counted from 0, to a page id from 1 to 11, and displayPage switches on that id.
 *
 * Paged setup wizard. availablePage lists the page ids in display order and currentStep indexes
 * into that list, so the Next handler works on page ids rather than step numbers.
 *
 * Shared helpers for setup screens: static wrappers around PlatformAPI calls that turn result
 * codes into return values, plus the call-thru failure dialog.
 *
 * Shared base for the setup screens. It builds the numbered alert dialogs, handles the back key as
 * page navigation or logout, and runs the find-me-follow-me POST-then-GET sequence. Page display,
 * retry and logout come from the methods it calls (displayPage, performRetrySetupSubService,
 * performLogout).
 *
 * Base for the setup screens. Background tasks here move the wizard on by increasing currentStep
 * and calling displayPage only when they succeed; any failure leaves the step unchanged and shows
 * a dialog.
 *
 * Base for setup pages. The service flags decide which numbers are validated and sent, and the
 * tasks advance currentStep on success.
 */
public class SetupActivity extends CustomActivity  {
    /**
     * Dialog id that onCreateDialog maps to the session-call failure message; like the result
     * codes below, it is a plain int handed to showDialog.
     */
    private static final int SESSION_ID_CALL_FAIL = 9002;
    protected static final String URL_REGEX = "^\\w+://.*";

    /**
     * Static, so its value outlives this activity instance. onCreate clears it on every creation,
     * and the metaswitch branch of page 2 clears it again.
     */
    public static boolean needSwitchToSetup = false;
    /**
     * Set only by performLogout, just before finish; nothing in this class clears it again.
     */
    public static boolean needForceLogout = false;
    /**
     * Set by displayPage when the wizard runs past its pages while the Back button is not shown;
     * nothing in this class sets it back to false.
     */
    public static boolean goBackFromSetupToKeypad = false;

    /**
     * Preferences file named after the package. The doctor page writes "doctorcallmode" through
     * editor, and the language task reads "LANGUAGE" from sp; the one editor is reused for every
     * commit.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    /**
     * Page 1 is the ScrollView stepNumberSetting; numSetupHeader and numSetupSuccessNotify swap
     * places, so the same page shows either the number input or the success note.
     */
    ScrollView stepNumberSetting;
    TextView numSetupHeader, numSetupSuccessNotify, idapCallForwardTitle;
    // user input
    EditText firstNameInput, lastNameInput, callThruNumInput;
    LinearLayout idapCallForwardPart1, callThruLayout, ngn3CallForwardPart1;
    int doctorPhoneMode;
    /**
     * One progress dialog shared by every task and by the metaswitch callbacks. The show helpers
     * create a new one only when none is showing, and the dismiss helpers null the field, so these
     * helpers never stack two dialogs.
     */
    private ProgressDialog mCallThroughDialog;

    //IDAP version
    ScrollView stepIdapCallForward;
    /**
     * Read by Next on page 7 to store IdapEnableCallForward as "TRUE" or "FALSE" before
     * UserModifyVoiceManagementAsyncTask runs; displayPage sets it from the stored value each time
     * page 7 is shown.
     */
    ToggleButton idapCallForwardPart1WarningToggleBtn;
    TextView idapCallForwardDetails1;
    TextView idapCallForwardDetails2;

    //NGN3 version
    ScrollView stepNgn3CallForward;
    /**
     * Plays the same role for page 10; displayPage also sets its on and off labels.
     */
    ToggleButton ngn3CallForwardPart1WarningToggleBtn;

    /**
     * Views of pages 3 and 4, which share one ScrollView and differ only in whether part 1 or part
     * 2 is visible.
     */
    ScrollView stepVmPhoneSys = null;
    TextView vmPhoneSysTitle = null;
    TextView vmPhoneSysPartTitle = null;
    LinearLayout vmPhoneSysPart1 = null;
    LinearLayout vmPhoneSysPart2 = null;
    TextView vmPhoneSysPart2ForwardNum = null;
    /**
     * Gates Next on page 4: Next advances only while it is checked, and the Back button of its
     * warning dialog unchecks it again.
     */
    CheckBox vmPhoneSysPart2WarningCheckBox = null;

    /**
     * Views of pages 5 and 6, split into part 1 and part 2 inside one ScrollView, as on the
     * voicemail pages.
     */
    ScrollView stepMobileForward = null;
    TextView mobileForwardPartTitle = null;
    LinearLayout mobileForwardPart1 = null;
    LinearLayout mobileForwardPart2 = null;
    TextView mobileForwardPart2ForwardNum = null;
    CheckBox mobileForwardPart2WarningCheckBox = null;
    TextView mobileForwardPart2Note1 = null;
    TextView mobileForwardPart2Note2 = null;
    /**
     * Page 8. The password typed here goes to SetOneCommPortalPasswordAsyncTask, which accepts
     * only input that DialPadActivity.checkDestinationIsNumber accepts.
     */
    ScrollView stepOneCommPortalPwd = null;
    TextView oneCommPortalPwdPartTitle = null;
    EditText oneCommPortalPwdInput = null;
    TextView idapCallForwardDetails = null;
    ScrollView stepVoicemailLanguage = null;
    /**
     * Footer Next area. imageNext inside it shows the next icon, or the confirm icon on the last
     * entry of availablePage.
     */
    View naviNext = null;
    ImageView imageNext = null;
    /**
     * Its visibility also serves as state. displayPage hides it while a number or portal password
     * is still missing, and modifySimRingNumber, the retry dialogs and
     * SetBroadWorksMobileNumberAsyncTask read isShown to tell a first setup from a later edit.
     */
    protected ImageButton naviBack = null;
    ImageButton naviLogout = null;
    TextView labelOfficeCallTitle = null;
    ImageView labelOfficeCallBtn = null;
    /**
     * Page 2. Next stores the office call indicator as "PUSH_NOTIFICATION" when this is checked
     * and as "OFFICE_CALL_INDICATOR_OFF" when it is not.
     */
    SwitchCompat labelOfficeCallSwitch = null;
    ScrollView labelOfficeCallLayout = null;
    /**
     * Views of page 11, the doctor page: direct number, PBX model spinner, PBX number and
     * phonebook URL.
     */
    ScrollView doctorNumberScrollview = null;
    EditText directNumberEdittext = null;
    Spinner phoneSystemModelSpinner = null;
    EditText phoneSystemNumberEdittext = null;
    EditText phonebookUrlEdittext = null;
    /**
     * The values behind the PBX model spinner. indexOf turns the stored DoctorPabxMode into a
     * spinner position, so this array and the label array R.array.pabx_model_spinner must list the
     * models in the same order.
     */
    List<String> spinner_values = null;
    /**
     * The three voicemail language switches of page 9, which their click listeners in onCreate
     * turn into one choice.
     */
    SwitchCompat vmEnglishSwitch = null;
    SwitchCompat vmCantoneseSwitch = null;
    SwitchCompat vmPutonghuaSwitch = null;
    /**
     * Rebuilt each time page 11 is shown and reset to null whenever displayPage switches pages.
     */
    ArrayAdapter<String> phoneSystemAdapter = null;

    /**
     * Read from dm on each display of page 1. "TRUE" locks the input to the predefined number;
     * "FALSE" or null leaves it editable.
     */
    String ForceDefineMobileNumber = null;
    String PredefinedMobileNumber = null;

    /**
     * Every service flag stays false until the subscribed services have been loaded, so checks
     * that run earlier see no services.
     */
	// SIM Ring / Call Thru
    boolean haveSIMRing = false;
    boolean haveCallThru = false;
    boolean haveVMIntegration = false;
    boolean haveAltNum = false;
    boolean haveCommSaveRole = false;
    boolean haveIdap = false;
    boolean haveOneCommRole = false;
    boolean haveVoicemail = false;
    boolean haveSoftPhone = false;
    boolean allowPresenceMgnt = false;
    /**
     * Set by displayPage while a number or portal password is still missing. While it is true the
     * back key logs out instead of stepping back, and no code here sets it back to false.
     */
    boolean allowLogout = false;

    /**
     * Created in onCreate. Every loaded profile value and every setting saved by the wizard is
     * read from and written to this instance.
     */
    DataManipulate dm = null;

    //A List to hold the page to be show
    protected List<Integer> availablePage = null;

    //Mark down current step in setup
	/**
	 * Index passed to displayPage. A successful save moves it forward by one and the back key
	 * moves it back by one, for example from 2 to 1.
	 */
   //	current step number
    protected int currentStep = 0;
    private int totalStep = 3;

	// Appended to the call-thru failure message when non-zero.
    int callForwardAsyncFailAtAPIIndex = 0 ;
    /**
     * Counts onItemSelected calls, so the jump to the PBX number field happens only from the
     * second call on. Because it is a field, the count is not reset when page 11 is shown again.
     */
    private int spinnerCount =0;

    //Response Code define
    protected final int NO_INTERNET_CONNECTION = 7001;
    private final int MOBILE_NUMBER_NO_VALID = 7002;
    protected final int MOBILE_NUMBER_BLOCKED = 7003;
    protected final int MOBILE_NUMBER_SET_FAIL = 7004;
    protected final int XSP_ERROR_UNAUTHORIZED_FAIL = 7500;
    protected final int MOBILE_NUMBER_SET_SUCCESS = 7005;
    protected final int MOBILE_NUMBER_NOT_HK_NUM = 7006;
    protected final int MOBILE_NUMBER_USER_PROFILE_SET_FAIL = 7026;
    private final int VM_PHONE_SYS_WARNING_ALERT =7007;
    private final int MOBILE_FORWARD_WARNING_ALERT =7008;
    private final int ADD_ALIAS_FAIL = 7009;
    private final int ADD_ALIAS_SUCCESS = 7010;
    protected final int ACCOUNT_INVALID_DEVICE_PIN = 7011;
    protected final int ACCOUNT_INVALID_PASSWORD = 7012;
    private final int RETRV_LINE_TYPE_FAIL = 7013;
    private final int RETRV_LINE_TYPE_INVALID = 7014;
    private final int RETRV_LINE_TYPE_SUCCESS = 7015;
    private final int SET_IDAP_VOICEMAIL_SETTING_SUCCESS = 7016;
    private final int SET_IDAP_VOICEMAIL_SETTING_FAIL = 7017;
    protected final int SET_ONECOMM_PORTAL_PASSWORD_INVALID_INPUT = 7018;
    protected final int SET_ONECOMM_PORTAL_PASSWORD_INVALID_BW_PASSWORD = 7019;
    protected final int SET_ONECOMM_PORTAL_PASSWORD_FAIL = 7020;
    protected final int SET_ONECOMM_PORTAL_PASSWORD_SUCCESS = 7021;
    protected final int SETUP_NO_VALID_SELECTION=7022;
    private final int MODIFY_USER_LANGUAGE_REQUEST_FAIL = 7023;
    private final int MODIFY_USER_LANGUAGE_REQUEST_SUCCESS = 7024;
    private final int RETRV_USER_REQUEST_FAIL = 7025;
    private final int MODIFY_LANGUAGE_OUT_OF_TOWN_FAIL=7027;
    private final int RETRIEVE_USER_PROFILE_FAIL=7028;
    private final int SET_REACH_ME_ANYWHERE_FAIL=7029;
    protected final int FMI_GATEWAY_SET_FAIL = 8001;
    private final int PRES_MGNT_SUCCESS_EVERYWHERE = 2001;
    /**
     * Feature group names. UserModifyVoiceManagementAsyncTask compares the profile's feature group
     * against the same literal strings "1" to "4" and "NA".
     */
    private final String FGNAME_NONE = "NA";
    private final String FGNAME_REACH_ME_EVERYWHERE = "1";
    private final String FGNAME_IN_A_MEETING = "2";
    private final String FGNAME_OUT_OF_TOWN = "3";
    private final String FGNAME_PRIVATE_LIFE = "4";
    /**
     * Outcomes of pushNotificationRegOrUnRegisterAsyncTask; only PUSH_NOTIFICATION_SUCCESS moves
     * the wizard on.
     */
    private final int PUSH_NOTIFICATION_FAIL = 6000;
    private final int PUSH_NOTIFICATION_SUCCESS = 6001;

    //For testing only
    private boolean testOnlyTwoPage = false;
    /**
     * When true, a saved number shows the success note on page 1 instead of moving to the next
     * page; both number-saving paths check it.
     */
    protected boolean testOnlyOnePage = false;
    private boolean testsippwlogin = true;
    /**
     * Set to true when page 11 is shown; afterwards it is only written to the debug log.
     */
    private Boolean InDoctorSetUp= false;

    /**
     * Binds the views of all pages at once, because the pages are sections of one layout switched
     * by visibility, then starts SetupSubscribedServiceAsyncTask. Until that task succeeds no Next
     * or Back handler is set and no page is shown, so the load must finish before any other method
     * here is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        //For SharedPreference Setting Initialization
        sp = getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
        editor = sp.edit();

        // Cleared on every creation of the wizard, whatever value an earlier run left.
        needSwitchToSetup = false;

        //Assign first step (number setting) to current view
        stepNumberSetting = (ScrollView) findViewById(R.id.setup_number_setting);
        numSetupHeader = (TextView) findViewById(R.id.setup_mobile_num_header);
        callThruNumInput = (EditText) findViewById(R.id.setup_call_thru_number);
        firstNameInput = (EditText) findViewById(R.id.setup_first_name_edittext);
        lastNameInput = (EditText) findViewById(R.id.setup_last_name_edittext);
        callThruLayout = (LinearLayout) findViewById(R.id.setup_call_thru);
        numSetupSuccessNotify = (TextView) findViewById(R.id.setup_mobile_num_success_notify);

        //IDAP version
        stepIdapCallForward = (ScrollView) findViewById(R.id.setup_idap_call_forward_option);
        idapCallForwardTitle = (TextView) findViewById(R.id.setup_idap_call_forward_option_title);
        idapCallForwardPart1 = (LinearLayout) findViewById(R.id.layout_idap_call_forward_option_part1);
        idapCallForwardPart1WarningToggleBtn  = (ToggleButton) findViewById(R.id.setup_idap_call_forward_option_part1_warning_toggleBtn);
        idapCallForwardDetails1 = (TextView)findViewById(R.id.setup_idap_call_forward_option_part1_details1);
        idapCallForwardDetails2 = (TextView)findViewById(R.id.setup_idap_call_forward_option_part1_details2);

        //NGN3 version
        stepNgn3CallForward = (ScrollView) findViewById(R.id.setup_ngn3_call_forward_option);
        ngn3CallForwardPart1 = (LinearLayout) findViewById(R.id.layout_ngn3_call_forward_option_part1);
        ngn3CallForwardPart1WarningToggleBtn = (ToggleButton) findViewById(R.id.setup_ngn3_call_forward_option_part1_warning_toggleBtn);
        idapCallForwardDetails = (TextView)findViewById(R.id.setup_ngn3_call_forward_option_part1_details);

        stepVmPhoneSys = (ScrollView) findViewById(R.id.setup_vm_phone_sys);
        vmPhoneSysTitle = (TextView) findViewById(R.id.setup_vm_lang_msg1);
        vmPhoneSysPart1 = (LinearLayout) findViewById(R.id.layout_setup_vm_phone_sys_part1);
        vmPhoneSysPart2 = (LinearLayout) findViewById(R.id.layout_setup_vm_phone_sys_part2);
        vmPhoneSysPart2ForwardNum = (TextView) findViewById(R.id.setup_vm_phone_sys_part2_forward_num);
        vmPhoneSysPart2WarningCheckBox = (CheckBox) findViewById(R.id.setup_vm_phone_sys_part2_warning_checkbox);
        vmPhoneSysPartTitle = (TextView) findViewById(R.id.setup_vm_phone_sys_title);
        // The voicemail and mobile forward titles are drawn underlined by adding
        // UNDERLINE_TEXT_FLAG to their existing paint flags.
        vmPhoneSysPartTitle.setPaintFlags(vmPhoneSysPartTitle.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);

        stepMobileForward = (ScrollView) findViewById(R.id.setup_mobile_forward);
        mobileForwardPart1 = (LinearLayout) findViewById(R.id.layout_setup_mobile_forward_part1);
        mobileForwardPart2 = (LinearLayout) findViewById(R.id.layout_setup_mobile_forward_part2);
        mobileForwardPart2ForwardNum = (TextView) findViewById(R.id.setup_mobile_forward_part2_forward_num);
        mobileForwardPart2WarningCheckBox = (CheckBox) findViewById(R.id.setup_mobile_forward_part2_warning_checkbox);
        mobileForwardPartTitle = (TextView) findViewById(R.id.setup_mobile_forward_title);
        mobileForwardPartTitle.setPaintFlags(mobileForwardPartTitle.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);

        mobileForwardPart2Note1 = (TextView) findViewById(R.id.setup_mobile_forward_part2_note1);
        mobileForwardPart2Note2 = (TextView) findViewById(R.id.setup_mobile_forward_part2_note2);
        mobileForwardPart2Note1.setPaintFlags(vmPhoneSysPartTitle.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
        mobileForwardPart2Note2.setPaintFlags(vmPhoneSysPartTitle.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);

        stepOneCommPortalPwd = (ScrollView) findViewById(R.id.setup_onecomm_portal_pwd);
        oneCommPortalPwdPartTitle = (TextView) findViewById(R.id.setup_onecomm_portal_pwd_title);
        oneCommPortalPwdInput = (EditText) findViewById(R.id.setup_onecomm_portal_pwd_input);

        stepVoicemailLanguage = (ScrollView) findViewById(R.id.setup_vm_lang);
        naviNext = findViewById(R.id.setup_footer_navi_right);
        imageNext = (ImageView) findViewById(R.id.image_next);
        naviBack = (ImageButton) findViewById(R.id.setup_footer_navi_left);
        naviLogout = (ImageButton) findViewById(R.id.setup_footer_navi_logout);
        labelOfficeCallSwitch = (SwitchCompat)findViewById(R.id.switch_btn_label_office_call);
        labelOfficeCallSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {


            }
        });
        vmEnglishSwitch = (SwitchCompat)findViewById(R.id.switch_btn_vm_english);
        vmCantoneseSwitch = (SwitchCompat)findViewById(R.id.switch_btn_vm_cantonese);
        vmPutonghuaSwitch = (SwitchCompat)findViewById(R.id.switch_btn_vm_putonghua);
        // A switch checked by touch unchecks the other two and disables itself, so it cannot be
        // unchecked again by touch; the other two are enabled again. Switches checked by
        // displayPage stay enabled, and Next on page 9 shows SETUP_NO_VALID_SELECTION when none is
        // checked.
        vmEnglishSwitch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(vmEnglishSwitch.isChecked()) {
                    vmCantoneseSwitch.setChecked(false);
                    vmPutonghuaSwitch.setChecked(false);
                    vmEnglishSwitch.setEnabled(false);
                    vmCantoneseSwitch.setEnabled(true);
                    vmPutonghuaSwitch.setEnabled(true);

                }
            }
        });
        vmCantoneseSwitch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(vmCantoneseSwitch.isChecked()) {
                    vmEnglishSwitch.setChecked(false);
                    vmPutonghuaSwitch.setChecked(false);
                    vmEnglishSwitch.setEnabled(true);
                    vmCantoneseSwitch.setEnabled(false);
                    vmPutonghuaSwitch.setEnabled(true);
                }
            }
        });
        vmPutonghuaSwitch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(vmPutonghuaSwitch.isChecked()) {
                    vmEnglishSwitch.setChecked(false);
                    vmCantoneseSwitch.setChecked(false);
                    vmEnglishSwitch.setEnabled(true);
                    vmCantoneseSwitch.setEnabled(true);
                    vmPutonghuaSwitch.setEnabled(false);
                }
            }
        });

        labelOfficeCallLayout = (ScrollView) findViewById((R.id.setup_label_office_call));
        doctorNumberScrollview =(ScrollView) findViewById(R.id.setup_doctor_number_setting);
        directNumberEdittext =(EditText) findViewById(R.id.edittext_setup_direct_number);
        phoneSystemModelSpinner = (Spinner) findViewById(R.id.spinner_phone_system_model);
        phoneSystemNumberEdittext = (EditText) findViewById(R.id.edittext_phone_system_number);
        phonebookUrlEdittext = (EditText) findViewById(R.id.edittext_phonebook_url);
        // Loaded once here; the matching display labels are loaded on page 11 from
        // R.array.pabx_model_spinner.
        spinner_values = Arrays.asList(getResources().getStringArray(R.array.pabx_model_spinner_value));

        dm = new DataManipulate(this);
        // The null check covers a missing OneComm flag; any value other than "TRUE", null
        // included, selects the second voicemail note.
        if(dm.getIsOneCommUser() != null &&  dm.getIsOneCommUser().equals("TRUE")){
            vmPhoneSysTitle.setText(getString(R.string.setup_vm_setup_note1));
        }else{
            vmPhoneSysTitle.setText(getString(R.string.setup_vm_setup_note2));
        }

        //Load the subscribed services in the background
        new SetupSubscribedServiceAsyncTask().execute();
    }

    /**
     * Used when testOnlyOnePage is set. Instead of leaving page 1, it hides the input parts and
     * shows the success note and the office call label section in their place.
     */
    protected void displayNumberSetupSuccessNotify(){
        numSetupHeader.setVisibility(View.GONE);
        callThruLayout.setVisibility(View.GONE);
        numSetupSuccessNotify.setVisibility(View.VISIBLE);
        labelOfficeCallLayout.setVisibility((View.VISIBLE));
    }

    private void setupCallThruNumInputListener(){
        callThruNumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }



    /**
     * Shows the page availablePage.get(step) after hiding all others. A step outside 0 to size-1
     * ends the wizard: it reaches size after the last Next and -1 after Back on the first page.
     * For example, with availablePage [8, 1, 2, 9], step 3 shows page 9 with the confirm icon and
     * step 4 closes the screen. First it decides whether Back is shown and whether the back key
     * logs out.
     */
    protected void displayPage(int step) {
        // With SIM ring or call-through subscribed but no number saved yet, Back is hidden and the
        // back key logs out, so until a number is saved the user can only go forward or log out.
        if (dm.getAllowSIMRing().equals("TRUE") || dm.getAllowCallThrough().equals("TRUE")) {
            if (dm.getCallThroughMobileNumber().equals("")) {
                naviBack.setVisibility(View.INVISIBLE);
                allowLogout = true;
            }
        }

        if (!Constants.release) Log.d("On-the-go", "IFMCInternetTab onCreate, haveOneCommRole: " + dm.getIsOneCommUser().equals("TRUE") + " needSetPortalPwd: " + dm.getNeedSetPortalPassword());
        // A pending OneComm portal password has the same effect. Once
        // SetOneCommPortalPasswordAsyncTask clears NeedSetPortalPassword this check no longer
        // hides Back, but no code here shows it again either.
        if (dm.getIsOneCommUser().equals("TRUE") && dm.getNeedSetPortalPassword().equals("TRUE")) {
            naviBack.setVisibility(View.INVISIBLE);
            allowLogout = true;
        }

        if (!Constants.release) Log.d("On-the-go", "step page: " + step);
        if (!Constants.release) Log.d("On-the-go", "availablePage size: " + availablePage.size());

        // Step -1 also fails this check, so Back on the first page closes the wizard just as
        // finishing it does.
        if (step >= 0 && step < availablePage.size()) {
            String imageURI;
            // For example, with three pages, steps 0 and 1 show the next icon and step 2 shows the
            // confirm icon.
            if (step == availablePage.size() - 1) imageURI = "drawable/ic_btn_circle_confirm";
            else imageURI = "drawable/ic_btn_circle_next";

            // Finds the drawable by its name at run time, so the two drawable names must stay
            // exactly as written here.
            final int resourceID = getResources().getIdentifier(imageURI, null, getPackageName());
            Drawable myImage = getResources().getDrawable(resourceID);
            imageNext.setImageDrawable(myImage);

            // Every page section is hidden first because all of them live in one layout; the
            // switch below then makes the one for this page visible.
            stepNumberSetting.setVisibility(View.GONE);
            stepIdapCallForward.setVisibility(View.GONE);
            stepNgn3CallForward.setVisibility(View.GONE);
            stepVmPhoneSys.setVisibility(View.GONE);
            stepMobileForward.setVisibility(View.GONE);
            stepOneCommPortalPwd.setVisibility(View.GONE);
            stepVoicemailLanguage.setVisibility(View.GONE);
            doctorNumberScrollview.setVisibility(View.GONE);
            labelOfficeCallLayout.setVisibility(View.GONE);
            phoneSystemAdapter = null;

            // The value is a page id from 1 to 11, not a step number; the switch below works on
            // page ids.
            int page = availablePage.get(step);
            if (!Constants.release) Log.d("On-the-go", "Display Page: " + page);
            switch (page) {
                case 1: // call-through number input
                    stepNumberSetting.setVisibility(View.VISIBLE);
                    numSetupHeader.setVisibility(View.VISIBLE);
                    callThruLayout.setVisibility(View.VISIBLE);
                    numSetupSuccessNotify.setVisibility(View.GONE);
                    labelOfficeCallLayout.setVisibility(View.GONE);
                    displayStatus();
                    if (!Constants.release) Log.d("On-the-go", "Call Thru Num is: " + dm.getCallThroughMobileNumber());
                    if (!Constants.release) Log.d("On-the-go", "Sim Ring Num is: " + dm.getlastUseSimRingNumber());

                    // Read again on each display. When a call-through number is saved, null or
                    // "FALSE" puts it in the field. "TRUE" puts the predefined number in even when
                    // none is saved, and makes the field unfocusable with a dark background.
                    ForceDefineMobileNumber = dm.getForceDefineMobileNumber();

                    if (!dm.getCallThroughMobileNumber().equals("")) {
                        if (ForceDefineMobileNumber != null) {
                            if (ForceDefineMobileNumber.equals("FALSE")) callThruNumInput.setText(dm.getCallThroughMobileNumber());
                        } else callThruNumInput.setText(dm.getCallThroughMobileNumber());
                    }

                    // The names come from the profile loaded by SetupSubscribedServiceAsyncTask,
                    // or from the latest refresh after a save on page 1.
                    firstNameInput.setText(dm.getUserFirstName());
                    lastNameInput.setText(dm.getUserLastName());

                    if (ForceDefineMobileNumber != null) {
                        if (ForceDefineMobileNumber.equals("TRUE")) {
                            callThruNumInput.setText(dm.getPredefinedMobileNumber());
                            callThruNumInput.setFocusable(false);
                            callThruNumInput.setBackgroundResource(R.drawable.edit_text_dark_grey);
                        } else {
                            callThruNumInput.setFocusable(true);
                            callThruNumInput.setBackgroundResource(R.drawable.edit_text);
                        }
                    }

                    break;

                case 2: // office call label setting
                    stepNumberSetting.setVisibility(View.GONE);
                    numSetupHeader.setVisibility(View.GONE);
                    callThruLayout.setVisibility(View.GONE);
                    numSetupSuccessNotify.setVisibility(View.VISIBLE);
                    labelOfficeCallLayout.setVisibility(View.VISIBLE);

                    // The switch mirrors the stored indicator; only "PUSH_NOTIFICATION", in any
                    // letter case, turns it on.
                    if (dm.getOfficeCallIndicator().equalsIgnoreCase("PUSH_NOTIFICATION")) labelOfficeCallSwitch.setChecked(true);
                    else labelOfficeCallSwitch.setChecked(false);

                    break;

                case 3: // voicemail phone system, part 1
                    stepVmPhoneSys.setVisibility(View.VISIBLE);
                    vmPhoneSysPart1.setVisibility(View.VISIBLE);
                    vmPhoneSysPart2.setVisibility(View.GONE);
                    break;

                case 4: // voicemail phone system, part 2
                    stepVmPhoneSys.setVisibility(View.VISIBLE);
                    vmPhoneSysPart1.setVisibility(View.GONE);
                    vmPhoneSysPart2.setVisibility(View.VISIBLE);
                    vmPhoneSysPart2ForwardNum.setText(dm.getSipNumber());
                    // The listener is set again on each display. Checking the box opens the
                    // warning dialog, whose Back button unchecks it.
                    vmPhoneSysPart2WarningCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) showDialog(VM_PHONE_SYS_WARNING_ALERT);
                        }
                    });
                    break;

                case 5: // mobile forward, part 1
                    stepMobileForward.setVisibility(View.VISIBLE);
                    mobileForwardPart1.setVisibility(View.VISIBLE);
                    mobileForwardPart2.setVisibility(View.GONE);
                    break;

                case 6: // mobile forward, part 2
                    stepMobileForward.setVisibility(View.VISIBLE);
                    mobileForwardPart1.setVisibility(View.GONE);
                    mobileForwardPart2.setVisibility(View.VISIBLE);
                    mobileForwardPart2ForwardNum.setText(dm.getCallThroughMobileNumber());
                    mobileForwardPart2WarningCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) showDialog(MOBILE_FORWARD_WARNING_ALERT);
                        }
                    });
                    break;

                case 7: // IDAP call forward
                    stepIdapCallForward.setVisibility(View.VISIBLE);
                    idapCallForwardPart1.setVisibility(View.VISIBLE);
                    // The format string gets the SIP number for both of its arguments.
                    idapCallForwardDetails1.setText(String.format(getString(R.string.setup_idap_call_forward_option_intro3), dm.getSipNumber(), dm.getSipNumber()));

                    // The toggle shows the stored IdapEnableCallForward; only the exact text
                    // "TRUE" turns it on here, while page 10 ignores letter case.
                    if (dm.getIdapEnableCallForward().equals("TRUE")) idapCallForwardPart1WarningToggleBtn.setChecked(true);
                    else idapCallForwardPart1WarningToggleBtn.setChecked(false);
                    break;

                case 8: // One Comm portal password
                    stepOneCommPortalPwd.setVisibility(View.VISIBLE);
                    break;

                case 9: // voicemail language
                    stepVoicemailLanguage.setVisibility(View.VISIBLE);

                    if (!Constants.release) Log.d("On-the-go", "voicemailLanguageRbtnGroup: " + dm.getUserRequestLanguage());

                    // The stored language is compared with the localized option labels, and any
                    // other value, including an empty one, checks English. Next on page 9 sends
                    // the fixed words "English", "Cantonese" or "Putonghua", and the language task
                    // stores that word, so a stored value matches only where a label equals that
                    // word.
                    if (dm.getUserRequestLanguage().equals(getString(R.string.setup_vm_lang_option1))) vmEnglishSwitch.setChecked(true);
                    else if (dm.getUserRequestLanguage().equals(getString(R.string.setup_vm_lang_option2))) vmCantoneseSwitch.setChecked(true);
                    else if (dm.getUserRequestLanguage().equals(getString(R.string.setup_vm_lang_option3))) vmPutonghuaSwitch.setChecked(true);
                    else vmEnglishSwitch.setChecked(true);

                    break;

                case 10: // NGN3 call forward
                    stepNgn3CallForward.setVisibility(View.VISIBLE);
                    // The text is set by hand here because setTextOn and setTextOff come only
                    // after setChecked, so their labels apply from the next toggle on.
                    if (dm.getIdapEnableCallForward().equalsIgnoreCase("TRUE")) {
                        ngn3CallForwardPart1WarningToggleBtn.setChecked(true);
                        ngn3CallForwardPart1WarningToggleBtn.setText(getString(R.string.common_on));
                    } else {
                        ngn3CallForwardPart1WarningToggleBtn.setChecked(false);
                        ngn3CallForwardPart1WarningToggleBtn.setText(getString(R.string.common_off));
                    }
                    ngn3CallForwardPart1WarningToggleBtn.setTextOff(getString(R.string.common_off));
                    ngn3CallForwardPart1WarningToggleBtn.setTextOn(getString(R.string.common_on));
                    break;
            case 11: // doctor setup

                // Marks that the doctor page has been reached; the flag is read only by a debug
                // log in the spinner listener.
                InDoctorSetUp =true;
                doctorNumberScrollview.setVisibility(View.VISIBLE);
                directNumberEdittext.setVisibility(View.VISIBLE);
                phoneSystemModelSpinner.setVisibility(View.VISIBLE);
                phoneSystemNumberEdittext.setVisibility(View.VISIBLE);
                phonebookUrlEdittext.setVisibility(View.VISIBLE);

                // A new adapter over the display labels is attached on each display of page 11.
                phoneSystemAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.pabx_model_spinner));
                phoneSystemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                phoneSystemModelSpinner.setAdapter(phoneSystemAdapter);

                // A saved value fills its field only when it is non-empty; an empty stored value
                // leaves whatever the field held before.
                if (!dm.getFixedNumber().equalsIgnoreCase("")) {
                    directNumberEdittext.setText(dm.getFixedNumber());
                }

              // The stored model is looked up in spinner_values and its index becomes the spinner
              // position, which relies on the value and label arrays sharing one order.
              if(!dm.getDoctorPabxMode().equalsIgnoreCase("")){
                 int pos = spinner_values.indexOf(dm.getDoctorPabxMode());

                 phoneSystemModelSpinner.setSelection(pos);
              }


              if (!dm.getDoctorPabxPrimeNum().equalsIgnoreCase("")) {

                  phoneSystemNumberEdittext.setText(dm.getDoctorPabxPrimeNum());
              }

              if(!dm.getDoctorPhoneBookUrl().equalsIgnoreCase("")){

                  phonebookUrlEdittext.setText(dm.getDoctorPhoneBookUrl());
              }





                // The keyboard's Next action on the direct number field hides the keyboard and
                // opens the PBX model spinner. Returning true consumes every editor action,
                // including ones other than Next.
                directNumberEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            hideKeyboard();
                            view.clearFocus();
                            phoneSystemModelSpinner.requestFocus();
                            phoneSystemModelSpinner.performClick();
                        }

                        return true;
                    }
                });

                // From its second call on, each selection moves focus to the PBX number field and
                // asks for the keyboard; every call, the first included, then stores the chosen
                // model under "doctorcallmode".
                phoneSystemModelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        // the first call comes from the initial selection, not from the user
                        if (++spinnerCount > 1)  {
                            phoneSystemNumberEdittext.requestFocus();
                            phoneSystemNumberEdittext.performClick();

                            showKeyboard(phoneSystemNumberEdittext);

                        }



                        // Positions 0 to 9 map to fixed "doctorcallmode" strings written with
                        // commit(), which saves at once. A position outside 0 to 9 stores nothing;
                        // for example, position 2 stores "Alcatel - ref SH".
                        switch (position) {

                            case 0:
                                if(!Constants.release) Log.d("On-the-go","InDoctorMode value    "+ InDoctorSetUp);
                                editor.putString("doctorcallmode", "Alcatel");
                                editor.commit();
                                if(!Constants.release) Log.d("On-the-go","doctor phone mode1:"+ sp.getString("doctorcallmode",null));

                                break;
                            case 1:
                                editor.putString("doctorcallmode", "Alcatel - ref EH");
                                editor.commit();
                                if(!Constants.release) Log.d("On-the-go","doctor phone mode2:"+ sp.getString("doctorcallmode",null));

                                break;
                            case 2:
                                editor.putString("doctorcallmode", "Alcatel - ref SH");
                                editor.commit();
                                if(!Constants.release) Log.d("On-the-go","doctor phone mode3:"+ sp.getString("doctorcallmode",null));

                                break;

                            case 3:
                                editor.putString("doctorcallmode", "Alcatel - ref TWAH");
                                editor.commit();
                                if(!Constants.release) Log.d("On-the-go","doctor phone mode4:"+ sp.getString("doctorcallmode",null));

                                break;

                            case 4:
                                editor.putString("doctorcallmode", "Alcatel - ref BBH");
                                editor.commit();
                                if(!Constants.release) Log.d("On-the-go","doctor phone mode4:"+ sp.getString("doctorcallmode",null));

                                break;

                            case 5:
                                editor.putString("doctorcallmode", "Alcatel - ref POH");
                                editor.commit();
                                if(!Constants.release) Log.d("On-the-go","doctor phone mode5:"+ sp.getString("doctorcallmode",null));

                                break;

                            case 6:
                                editor.putString("doctorcallmode", "Alcatel - ref CCH");
                                editor.commit();
                                if(!Constants.release) Log.d("On-the-go","doctor phone mode6:"+ sp.getString("doctorcallmode",null));

                                break;

                            case 7:
                                editor.putString("doctorcallmode", "Alcatel - ref GH");
                                editor.commit();
                                if(!Constants.release) Log.d("On-the-go","doctor phone mode7:"+ sp.getString("doctorcallmode",null));

                                break;

                            case 8:
                                editor.putString("doctorcallmode", "Alcatel - ref FYKH");
                                editor.commit();
                                if(!Constants.release) Log.d("On-the-go","doctor phone mode8:"+ sp.getString("doctorcallmode",null));

                                break;

                            case 9:
                                editor.putString("doctorcallmode", "Alcatel - ref QMH");
                                editor.commit();
                                if(!Constants.release) Log.d("On-the-go","doctor phone mode9:"+ sp.getString("doctorcallmode",null));

                                break;

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Stores the mode of the spinner's current position with the same mapping
                        // as onItemSelected; a position outside 0 to 9, such as
                        // AdapterView.INVALID_POSITION (-1), stores nothing.
                        int i = parent.getSelectedItemPosition();
                        switch (i) {

                            case 0:
                                editor.putString("doctorcallmode", "Alcatel");
                                editor.commit();
                                break;
                            case 1:
                                editor.putString("doctorcallmode", "Alcatel - ref EH");
                                editor.commit();
                                break;

                            case 2:
                                editor.putString("doctorcallmode", "Alcatel - ref SH");
                                editor.commit();
                                break;

                            case 3:
                                editor.putString("doctorcallmode", "Alcatel - ref TWAH");
                                editor.commit();
                                break;

                            case 4:
                                editor.putString("doctorcallmode", "Alcatel - ref BBH");
                                editor.commit();
                                break;

                            case 5:
                                editor.putString("doctorcallmode", "Alcatel - ref POH");
                                editor.commit();
                                break;

                            case 6:
                                editor.putString("doctorcallmode", "Alcatel - ref CCH");
                                editor.commit();
                                break;

                            case 7:
                                editor.putString("doctorcallmode", "Alcatel - ref GH");
                                editor.commit();
                                break;

                            case 8:
                                editor.putString("doctorcallmode", "Alcatel - ref FYKH");
                                editor.commit();
                                break;

                            case 9:
                                editor.putString("doctorcallmode", "Alcatel - ref QMH");
                                editor.commit();
                                break;

                        }

                    }
                });


                break;
            }

        } else {
            // The step is outside the page list, either past the end or before the start.
            if (!Constants.release) Log.d("On-the-go", "naviBack shown? " + naviBack.isShown());
            // Back is hidden when displayPage found no saved number or a pending portal password;
            // in that case goBackFromSetupToKeypad is set before the wizard closes.
            if (!naviBack.isShown()) {
                if (!Constants.release) Log.d("On-the-go", "Go back to Keypad");
                goBackFromSetupToKeypad = true;
            }
            // A first setup ends on the main tabs, whatever its last page.
            if (LoginActivity.isFirstSetup) {
                // The flag is cleared before the main tabs start, so a later run of the wizard
                // outside a first setup only finishes.
                LoginActivity.isFirstSetup = false;
                startActivity(new Intent(this, IFMCInternetCallTabActivity.class));
            }
            // The overridden finish below adds the slide-out animation.
            this.finish();
        }
    }

    /**
     * Builds the caption from the step index and the page count. For step 1 with four pages it
     * gives the step label, "2", the "of" label and "4", joined by single spaces.
     */
    private String formatPageText(int step) {
        return getString(R.string.setup_text_step) + " " + (step + 1) + " " + getString(R.string.setup_text_of) + " " + availablePage.size();
    }


    /**
     * Sends the three USSD forward requests from a background thread because of the sleeps: each
     * ACTION_CALL intent is started, then the thread waits 3 seconds before sending the next.
     * ACTION_CALL needs the CALL_PHONE permission.
     */
    private void runUSSDCallForward(final String callFwdNumber) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // dial the USSD codes for forwarding on busy (67), no reply (61) and not reachable (62)
                String ussdStr = "tel:**67*" + (callFwdNumber) + Constants.ussdHash;
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(ussdStr));
                startActivity(callIntent);
                // An interrupt only ends the wait early; the next request is still sent.
                try {Thread.sleep(3000);} catch (InterruptedException e1) {e1.printStackTrace();}

                String ussdStr61 = "tel:**61*" + (callFwdNumber) + Constants.ussdHash;
                Intent callIntent61 = new Intent(Intent.ACTION_CALL);
                callIntent61.setData(Uri.parse(ussdStr61));
                startActivity(callIntent61);
                try {Thread.sleep(3000);} catch (InterruptedException e1) {e1.printStackTrace();}

                String ussdStr62 = "tel:**62*" + (callFwdNumber) + Constants.ussdHash;
                Intent callIntent62 = new Intent(Intent.ACTION_CALL);
                callIntent62.setData(Uri.parse(ussdStr62));
                startActivity(callIntent62);
            }
        }).start();
    }

    /**
     * Called after each successful load. setOnClickListener replaces any earlier handler, so a
     * retry leaves one handler per button. Next switches on the page id at currentStep rather than
     * on the step number, so a case runs the same wherever its page sits in the list.
     */
    protected void setupButtonListener() {

        naviNext.setOnClickListener(v -> {
            // Assumes availablePage is set and currentStep is within its range; both hold once the
            // load task has shown a page.
            switch (availablePage.get(currentStep)) {
                case 1:
                    if (!Constants.release)
                        Log.d("On-the-go", "currentPage: case 1");
                    // Old error marks are cleared first, so only the field that fails this time
                    // shows one.
                    callThruNumInput.setError(null);
                    lastNameInput.setError(null);
                    firstNameInput.setError(null);

                    //Input field validation
                    final String finalCallThruNum = callThruNumInput.getText().toString().trim();
                    // The number must be exactly 8 characters long and pass
                    // checkDestinationIsNumber. For example "91234567" continues, while "9123456"
                    // or "85291234567" puts the error on the number field.
                    if (!finalCallThruNum.equals("") && finalCallThruNum.length() == 8
                            && CallNumberProcess.checkDestinationIsNumber(finalCallThruNum)) {
                        // The SIM ring number is read from the same field, so both numbers sent to
                        // the platform are the one entered value.
                        final String finalSimRingNum = callThruNumInput.getText().toString().trim();
                        // firstName and lastName travel as params 2 and 3 of
                        // SetBroadWorksMobileNumberAsyncTask, which names them broadworkUsername
                        // and broadworkPassword and passes them to callAPIUpdateUserProfile as
                        // first and last name.
                        final String firstName = firstNameInput.getText().toString().trim();
                        final String lastName = lastNameInput.getText().toString().trim();
                        if (!Constants.release)
                            Log.d("On-the-go", "Name: " + firstName + " " + lastName);
                        // The literal texts "First Name" and "Last Name" count as empty, as a
                        // blank field does. The first failing field gets focus and an error mark,
                        // and nothing is sent.
                        if (firstName.equals("") || firstName.equals("First Name")) {
                            firstNameInput.requestFocus();
                            firstNameInput.setError(getString(R.string.setup_number_setting_firstname));
                        } else if (lastName.equals("") || lastName.equals("Last Name")) {
                            lastNameInput.requestFocus();
                            lastNameInput.setError(getString(R.string.setup_number_setting_lastname));
                        } else {
                            // An analytics event with app, device and account values is logged
                            // each time the input passes validation: before any save, and whether
                            // or not the save later succeeds.
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                            Bundle bundle = new Bundle();
                            bundle.putString("version", AppUtil.getAppVersion(this));
                            bundle.putString("deviceName", AppUtil.getModel());
                            bundle.putString("serviceName", Constants.API_SERVICENAME);
                            bundle.putString("PID", dm.getPID());
                            bundle.putString("softPhone", dm.getSoftphone());
                            bundle.putString("os", AppUtil.getDeviceOS());
                            bundle.putString("featureGroup", dm.getFeatureGroup());
                            bundle.putString("bizCategory", dm.getBizCategory());
                            // basicMode is "true" only when the selected call method is
                            // "CALL_METHOD_BASIC".
                            if (dm.getCallMethodSelected().equals("CALL_METHOD_BASIC")) {
                                bundle.putString("basicMode", "true");
                            } else {
                                bundle.putString("basicMode", "false");
                            }

                            firebaseAnalytics.logEvent("setupActivity", bundle);

                            // On metaswitch the progress dialog is shown here and closed by the
                            // metaSwitch callbacks. With no call-through number saved yet, the
                            // feature group and business category are set first, and a failure
                            // there shows its message with source 8 and the error code.
                            if (dm.getPlatform().equals("metaswitch")) {
                                showCallThroughDialog();
                                if (dm.getCallThroughMobileNumber().equals("")) {
                                    setMsFeatureGroupOrBizCategory(new ApiResultCallback() {
                                        @Override
                                        public void onFailResult(int errorCode, String errorMessage) {
                                            dismissCallThroughDialog();
                                            showAlertDialog("Set Feature Group fail.", 8, errorCode);
                                        }

                                        @Override
                                        public void onSuccessResult(int statusCode, String data) {
                                            metaSwitchSetMobileNumber(finalCallThruNum, finalSimRingNum);
                                        }
                                    });
                                } else {
                                    metaSwitchSetMobileNumber(finalCallThruNum, finalSimRingNum);
                                }
                            } else {
                                //Call API to setup broadworks mobile number
                                new SetBroadWorksMobileNumberAsyncTask().execute(finalCallThruNum, finalSimRingNum, firstName, lastName);
                            }
                        }
                    } else {
                        // The same number error covers an empty, wrong-length or non-numeric
                        // entry.
                        callThruNumInput.requestFocus();
                        callThruNumInput.setError(getString(
                                R.string.call_mgnt_presence_mgnt_prompt_everywhere_number_error_prompt));
                    }
                    break;
                // Page 2 stores the switch as the office call indicator first, so the choice stays
                // saved even if the registration below fails.
                case 2:
                    if (labelOfficeCallSwitch.isChecked()) {
                        dm.setOfficeCallIndicator("PUSH_NOTIFICATION");
                    } else {
                        dm.setOfficeCallIndicator("OFFICE_CALL_INDICATOR_OFF");
                    }
                    String platform = dm.getPlatform();
                    // With the multi-device label on, BroadWorks users register or unregister push
                    // notifications and move on only when that succeeds. Metaswitch users, and
                    // everyone when the label is off, move on at once.
                    if (Constants.debugMultiDevicesLabel) {
                        if (platform.equals("metaswitch")) {
                            needSwitchToSetup = false;
                            displayPage(++currentStep);
                        } else {
                            new pushNotificationRegOrUnRegisterAsyncTask().execute();
                        }
                    } else {
                        displayPage(++currentStep);
                    }
                    break;
                // Pages 3 and 5 carry no input and only advance.
                case 3:
                    displayPage(++currentStep);
                    break;
                case 4:
                    // Without the warning box checked, Next on page 4 does nothing and shows no
                    // message.
                    if (vmPhoneSysPart2WarningCheckBox.isChecked()) {
                        displayPage(++currentStep);
                    }
                    break;
                case 5:
                    displayPage(++currentStep);
                    break;
                case 6:
                    // Page 6 adds the saved call-through number as an alias; the task validates
                    // the number again and advances only on success.
                    new UserAddAliasListAsyncTask()
                            .execute(dm.getCallThroughMobileNumber());
                    break;
                case 7:
                    // The toggle is stored before the task starts because
                    // UserModifyVoiceManagementAsyncTask reads IdapEnableCallForward from dm.
                    if (idapCallForwardPart1WarningToggleBtn.isChecked()) {
                        dm.setIdapEnableCallForward("TRUE");
                    } else {
                        dm.setIdapEnableCallForward("FALSE");
                    }
                    new UserModifyVoiceManagementAsyncTask().execute();
                    break;
                case 8:
                    if (dm.getPlatform().equals("metaswitch")) {
                        //Just display current page
                        displayPage(currentStep);
                    } else {
                        //Call api for O1C portal
                        final String password = oneCommPortalPwdInput.getText().toString().trim();
                        // The password is validated inside the task; here the trimmed text is
                        // passed on unchanged.
                        new SetOneCommPortalPasswordAsyncTask().execute(password);
                    }
                    break;
                case 9:
                    // The checked switch selects the fixed word sent to the platform. With none
                    // checked, the SETUP_NO_VALID_SELECTION dialog shows and the page stays.
                    String selectedLanguage;
                    //English
                    if (vmEnglishSwitch.isChecked()) {
                        selectedLanguage = "English";
                    }
                    //Cantonese
                    else if (vmCantoneseSwitch.isChecked()) {
                        selectedLanguage = "Cantonese";
                    }
                    //Putonghua
                    else if (vmPutonghuaSwitch.isChecked()) {
                        selectedLanguage = "Putonghua";
                    } else {
                        showDialog(SETUP_NO_VALID_SELECTION);
                        break;
                    }
                    if (!Constants.release)
                        Log.d("On-the-go", "selectedLanguage " + selectedLanguage);
                    new ModifyUserLanguageRequestAsyncTask().execute(selectedLanguage);
                    break;
                case 10:
                    // Page 10 stores the NGN3 toggle the same way page 7 stores its own, and runs
                    // the same task.
                    if (ngn3CallForwardPart1WarningToggleBtn.isChecked()) {
                        dm.setIdapEnableCallForward("TRUE");
                    } else {
                        dm.setIdapEnableCallForward("FALSE");
                    }
                    new UserModifyVoiceManagementAsyncTask().execute();
                    break;
            }

        });
        // Back steps down with no lower bound; from step 0 it reaches -1, and displayPage then
        // closes the wizard.
        naviBack.setOnClickListener(v -> {
            displayPage(--currentStep);
        });
        // Logout here only sets needForceLogout and finishes this screen.
        naviLogout.setOnClickListener(v -> {
            performLogout();
        });
    }

    /**
     * Builds a new non-cancelable progress dialog only when none is showing, so the user cannot
     * dismiss it while a request runs; a call made while one is showing keeps that one.
     */
    protected void showCallThroughDialog() {
        if (mCallThroughDialog == null || (mCallThroughDialog != null && !mCallThroughDialog.isShowing())) {
            mCallThroughDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
            mCallThroughDialog.setProgressStyle(3);
            mCallThroughDialog.setTitle(getString(R.string.setup_title));
            mCallThroughDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
            mCallThroughDialog.setCancelable(false);
            mCallThroughDialog.show();
        }
    }

    /**
     * The field is nulled after dismissing, so the next show builds a new dialog.
     */
    protected void dismissCallThroughDialog() {
        if (mCallThroughDialog != null && mCallThroughDialog.isShowing()) {
            mCallThroughDialog.dismiss();
            mCallThroughDialog = null;
        }
    }

    /**
     * Fetches the gateway entry first, which stores its line port in data. An empty line port
     * means there is nothing to delete and counts as success; otherwise success means the delete
     * returned "0". A failed fetch returns false without deleting.
     */
    public boolean callAPIDelFMIGateWay(DataManipulate data) {
        String getFMIGatewayRequestResult = callAPIgetFMIGatewayRequest(data);
        if ("0".equals(getFMIGatewayRequestResult)) {
            if (data.getFmiLinePort().equals("")) {
                if (!Constants.release)
                    Log.d("On-the-go", "callAPIDelFMIGateWay, linePort number is empty, no need to delete number.");
                return true;
            } else {
                return "0".equals(callAPIdelFMIGatewayRequest(data, data.getFmiLinePort()));
            }
        } else {
            return false;
        }
    }

    /**
     * Fetches, then replaces. With no stored line port only the add runs and the delete counts as
     * "0"; with one, the old port is deleted and the new number added. All three results must be
     * "0": fetch "0", delete "0" and add null give false. The fetch result is checked only at the
     * end, after delete and add have run.
     */
    public boolean callAPIFMIGateWay(String phone) {
        String getFMIGatewayRequestResult = callAPIgetFMIGatewayRequest(dm);
        String delFMIGatewayRequestResult = null;
        String addFMIGatewayRequestResult = null;
        if (dm.getFmiLinePort() == null || "".equals(dm.getFmiLinePort())) {
            addFMIGatewayRequestResult = callAPIaddFMIGatewayRequest(dm, phone);
            delFMIGatewayRequestResult = "0";
        } else {
            delFMIGatewayRequestResult = callAPIdelFMIGatewayRequest(dm, dm.getFmiLinePort());
            addFMIGatewayRequestResult = callAPIaddFMIGatewayRequest(dm, phone);
        }

        if (getFMIGatewayRequestResult == null || delFMIGatewayRequestResult == null || addFMIGatewayRequestResult == null) {
            if (!Constants.release)
                Log.d("On-the-go", "FMIGateway result code is null");
            return false;
        }

        if ("0".equals(getFMIGatewayRequestResult)
                && "0".equals(delFMIGatewayRequestResult)
                && "0".equals(addFMIGatewayRequestResult)) {
            if (!Constants.release)
                Log.d("On-the-go", "FMIGateway success");
            return true;
        } else {
            if (!Constants.release)
                Log.d("On-the-go", "FMIGateway result code is not 0");
            return false;
        }
    }

    /**
     * Uses the same dialog field and settings as showCallThroughDialog;
     * SetupSubscribedServiceAsyncTask shows it around the subscribed-service load.
     */
    private void showRetrieveLineTypeDialog() {
        if (mCallThroughDialog == null ||
                (mCallThroughDialog != null && !mCallThroughDialog.isShowing())) {
            mCallThroughDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
            mCallThroughDialog.setProgressStyle(3);
            mCallThroughDialog.setTitle(getString(R.string.setup_title));
            mCallThroughDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
            mCallThroughDialog.setCancelable(false);
            mCallThroughDialog.show();
        }
    }

    private void dismissRetrieveLineTypeDialog() {
        if (mCallThroughDialog != null &&
                mCallThroughDialog.isShowing()) {
            mCallThroughDialog.dismiss();
            mCallThroughDialog = null;
        }
    }

    /**
     * No logout request is made here; the static flag is set and the activity finishes with its
     * slide animation.
     */
    protected void performLogout() {
        needForceLogout = true;
        finish();
    }

    /**
     * A retry reruns the whole load, including the account status check and the rebuild of
     * availablePage, while currentStep keeps its value.
     */
    private void performRetrySetupSubService() {
        new SetupSubscribedServiceAsyncTask().execute();
    }

    /**
     * Updates the simultaneous ring number through XSI
     */
    public AbstractConstants.XSPStatusEnum modifySimRingNumber(String mobNum) {
        // Reads the current SimultaneousRingPersonal settings over XSI to learn whether the
        // service is active, then PUTs XML for mobNum to the same URI. Returns TRUE on success,
        // E401 for a 401 on the GET or a put result of 1105, and FALSE for every other failure.
        String subscriberInfo = "";
        int responseCode = 0;
        HttpResponse httpGetResult;

        String auth = dm.getEncodedAuthXSP();

        String uri = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";

        HttpXSPUtil getUtil = new HttpXSPUtil(Constants.XSP_HOST, uri, auth);
        // runGetResponse gives null when no response came back, which ends in FALSE below.
        httpGetResult = getUtil.runGetResponse(getApplicationContext());

        if (httpGetResult != null) {
            responseCode = httpGetResult.getStatusLine().getStatusCode();
            switch (responseCode) {
                case 200:
                    // Call OK
                    if (!Constants.release)
                        Log.d("On-the-go", "Call OK, with 200 responseCode, " + httpGetResult.getStatusLine().getReasonPhrase());
                    // Get & Parse xml
                    InputStream webRSP = null;
                    try {
                        webRSP = httpGetResult.getEntity().getContent();
                        if (!Constants.release)
                            Log.d("On-the-go", "modifySimRingNumber - httpGetResult is not NULL");
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(webRSP);
                        doc.getDocumentElement().normalize();
                        NodeList activeElementList = doc.getElementsByTagName("active");
                        // Only the first "active" element is read. A response without one throws
                        // inside the try and returns FALSE.
                        subscriberInfo = activeElementList.item(0).getTextContent();
                        if (!Constants.release)
                            Log.d("On-the-go", "XML active: " + subscriberInfo);
                    } catch (Exception e) {
                        if (!Constants.release)
                            Log.d("On-the-go", "modifySimRingNumber - httpGetResult is not NULL, but exception  " + e.getLocalizedMessage());
                        // The finally block still closes the stream before this FALSE is returned.
                        return AbstractConstants.XSPStatusEnum.FALSE;
                    } finally {
                        try {
                            if (webRSP != null) {
                                webRSP.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            return AbstractConstants.XSPStatusEnum.FALSE;
                        }
                    }

                    // The stored answer-confirmation setting goes to the XML builder in lower
                    // case.
                    String noA = dm.getAnswerConfirmationRequired().toLowerCase();
                    String xml;
                    // When the service is active on the server the XML is built with true. When it
                    // is inactive, the XML is built with false only if a number was saved before
                    // and Back is shown, as on a later edit, and with true otherwise. Example: a
                    // first setup with "false" from the server and Back hidden builds it with
                    // true.
                    if (subscriberInfo.equalsIgnoreCase("TRUE")) {
                        // default is active, so use enable
                        xml = OneCommSimultaneousActivity.setupHttpSimRingXML(true, mobNum, noA, dm);
                    } else {
                        // default is not active, so check old linePort and turn
                        // to inactive case or create only
                        if ((!dm.getCallThroughMobileNumber().equals("")) && naviBack.isShown()) {
                            // had been set linePort before
                            xml = OneCommSimultaneousActivity.setupHttpSimRingXML(false, mobNum, noA, dm);
                        } else {
                            // otherwise enable
                            xml = OneCommSimultaneousActivity.setupHttpSimRingXML(true, mobNum, noA, dm);
                        }
                    }

                    if (!Constants.release)
                        Log.d("On-the-go", "modifySimRingNumber - xml= " + xml);
                    HttpXSPUtil putUtil = new HttpXSPUtil(Constants.XSP_HOST, uri, auth, xml);
                    // Only put results 1104 and 1105 count as failures here; every other value
                    // falls through to TRUE.
                    int result = putUtil.runPut(this);
                    if (result == 1104) {
                        return AbstractConstants.XSPStatusEnum.FALSE;
                    } else if (result == 1105) {
                        return AbstractConstants.XSPStatusEnum.E401;
                    }

                    break;
                case 401:
                    if (!Constants.release) {
                        Log.d("On-the-go", "Call Fail, with code " + httpGetResult.getStatusLine().getStatusCode()
                                + " Reason: " + httpGetResult.getStatusLine().getReasonPhrase()
                                + " Entity: " + httpGetResult.getEntity());
                    }
                    // A 401 on the GET returns E401 before any PUT is sent.
                    return AbstractConstants.XSPStatusEnum.E401;
                default:
                    if (!Constants.release) {
                        Log.d("On-the-go", "Call Fail, with code " + httpGetResult.getStatusLine().getStatusCode()
                                + " Reason: " + httpGetResult.getStatusLine().getReasonPhrase()
                                + " Entity: " + httpGetResult.getEntity());
                    }
                    // Any other status fails without sending the PUT.
                    return AbstractConstants.XSPStatusEnum.FALSE;
            }
        } else {
            if (!Constants.release)
                Log.d("On-the-go", "modifySimRingNumber - HttpResponse is  NULL");
            return AbstractConstants.XSPStatusEnum.FALSE;
        }
        return AbstractConstants.XSPStatusEnum.TRUE;
    }

    // ------------------------------ PresMgnt : Begin --------------------------------

    private XSPStatusEnum runAnywhereMode(String simRingNumber) {
        // Applies reach-me-anywhere in a fixed order; the first failing step returns FALSE or E401
        // and leaves the later steps undone. A failure records its step in
        // callForwardAsyncFailAtAPIIndex: 1 for the toggle, 2 for the VIP list or criteria, 3 for
        // CFA, 5 for either voice management call, 6 for SCA, 7 for the category, 8 for the
        // feature group and 9 for push. The index stays set until showDialogCallThruSetFail
        // appends and clears it.
        XSPStatusEnum modActiveResult;

        // 1. Launch BW Anywhere
        // 1.1 Active Anywhere
        if (dm.getRecording().equals("TRUE") ||
                dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
            if (!release)
                Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 1.Enable Broadworks Anywhere");
            // Calls the Anywhere sim-ring toggle with true for simRingNumber; an E401 here returns
            // without setting the step index.
            modActiveResult = broadworksAnywhereToggleSimRing(this, true, simRingNumber);
            if (modActiveResult.equals(FALSE)) {
                this.callForwardAsyncFailAtAPIIndex = 1;
                return FALSE;
            } else if (modActiveResult.equals(E401)) {
                return E401;
            }
        }

        // 2. Modify the VIP List
        if (dm.getRecording().equals("TRUE") ||
                dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
            if (!release)
                Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 2.Modify VIP List with Criteria is Any");
            // The VIP list for the number is deleted and then written again with false and null as
            // its criteria arguments.
            modActiveResult = broadworksAnywhereDeleteVIPList(this, simRingNumber);
            if (modActiveResult.equals(FALSE)) {
                this.callForwardAsyncFailAtAPIIndex = 2;
                return FALSE;
            } else if (modActiveResult.equals(E401)) {
                return E401;
            }

            modActiveResult = broadworksAnywhereModifyVIPList(this, simRingNumber, false, null);
            if (modActiveResult.equals(FALSE)) {
                this.callForwardAsyncFailAtAPIIndex = 2;
                return FALSE;
            }
        } else {
            if (!release) Log.d("On-the-go", "Setup - Reach me Anywhere - 2.Switch OFF SIM Ring WhiteList");
            // Without Anywhere or recording, the personal simultaneous ring criteria are switched
            // off instead.
            if (!OneCommSimultaneousActivity.callAPISimRingPersonalModifyCriteria(false, dm)) {
                this.callForwardAsyncFailAtAPIIndex = 2;
                return FALSE;
            }
        }

        // 3. Un-regist CFA
        if (!release) Log.d("On-the-go", "Setup - Reach me Anywhere - 3.callFwd CFA disactive");
        // Call forwarding always is deactivated with an empty forward number.
        if (!OneCommSimultaneousActivity.callAPICallFwd("CFA", "", "disactive", dm)) {
            this.callForwardAsyncFailAtAPIIndex = 3;
            return FALSE;
        }

        // 4. User Modify Voice Management Setting (CFBCFNA)
        // 4.1. the value of CFBCFNA is depending on (a) hasIDAP (b) line Feature (c) idapEnableCallFwd
        String voiceMessaging = "OFF";
        // CFBCFNA is "ON" only for an IDAP user or a VACANT line whose IdapEnableCallForward is
        // "TRUE"; for example, a VACANT line with the flag "FALSE" gets "OFF".
        if (dm.getIsIDAPUser().equals("TRUE") || dm.getLineFeature().equals("VACANT")) {
            if (dm.getIdapEnableCallForward().equals("TRUE")) {
                voiceMessaging = "ON";
            }
        }

        if (!release)
            Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 4.User Voice Messaging Setting CFBCFNA " + voiceMessaging);
        if (!OneCommSimultaneousActivity.callAPIUserModifyVoiceManagement("CFBCFNA", voiceMessaging, dm)) {
            this.callForwardAsyncFailAtAPIIndex = 5;
            return FALSE;
        }

        // 5. User Modify Voice Management Setting (VM)
        if (!release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 5.User Voice Messaging Setting VM OFF");
        if (!OneCommSimultaneousActivity.callAPIUserModifyVoiceManagement("VM", "OFF", dm)) {
            this.callForwardAsyncFailAtAPIIndex = 5;
            return FALSE;
        }

        // 6.SCA OFF (ONLY for Comm.Save User)
        if (dm.getSoftphone().equals("TRUE")) {
            // The shared call appearance step runs only when the softphone flag is "TRUE".
            if (!release)
                Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 6.SCA OFF (ONLY for Comm.Save User)");
            if (!CallMgntPresenceMgntActivity.callAPIShallCallAppearance(false, dm)) {
                this.callForwardAsyncFailAtAPIIndex = 6;
                return FALSE;
            }
        }

        //7. set CSBizCategory
        if (!release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 7.setCSBizCat to 3");
        // Category "3" and feature group "1" are the values setMsFeatureGroupOrBizCategory also
        // sends on metaswitch, and UserModifyVoiceManagementAsyncTask reads feature group "1" back
        // as MODE_EVERYWHERE.
        if (!OneCommSimultaneousActivity.callAPISetCSBizCategory("3", dm)) {
            this.callForwardAsyncFailAtAPIIndex = 7;
            return FALSE;
        }

        //8. set feature group
        if (!release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 8.Set Feature Group to 1");
        if (!OneCommSimultaneousActivity.callAPISetFeatureGroup("1", dm)) {
            this.callForwardAsyncFailAtAPIIndex = 8;
            return FALSE;
        }

        /**
         * Multiple Devices Support
         * 9. Register Broadsoft Push Notification regId at the time when choosing reach me anywhere
         */
        if (Constants.debugMultiDevicesLabel) {
            if (!release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 9.Register Broadsoft Push Notification");
            // An empty push token skips registration without failing the mode; with any other
            // token the registration must succeed.
            String regId = MyInstanceIDListenerService.getToken();
            if ("".equals(regId)) {
                if (!release) Log.d("On-the-go", "PresMgnt - Reach me Anywhere - 9. regId is empty");
            } else {
                modActiveResult = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(this, dm, regId, "1");
                if (modActiveResult.equals(FALSE)) {
                    this.callForwardAsyncFailAtAPIIndex = 9;
                    return FALSE;
                } else if (modActiveResult.equals(E401)) {
                    this.callForwardAsyncFailAtAPIIndex = 9;
                    return E401;
                }
            }
        }

        //Set attribute
        dm.setLastUseSimRingNumber(simRingNumber);
        // Local state changes only after every remote step has succeeded, so a failed run leaves
        // the previous number and mode stored.
        dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
        OneCommSimultaneousActivity.generatePresMgntNotification(this, CallMgntPresenceMgntActivity.NotiType.MODE_EVERYWHERE);

        return TRUE;
    }

    // ------------------------------ PresMgnt : End --------------------------------

    // ------------------------------------------------------
    // ----------------------- API CALL ---------------------
    // ------------------------------------------------------


    /**
     * Description:
     * userAddAliasList adds the given phone number as an alias of the user.
     */
    private String callAPIUserAddAliasList(String bwUsername) {
        // Adds the given number as an alias through the platform API; the parameter carries the
        // phone number. Returns "0" on success, "1008" only when the message contains "Matched",
        // and "1016" only when it contains "devicePIN". Anything else gives null, including a 1008
        // or 1016 with another message.
        String profileID_enc = dm.getPID();
        String userID_enc = dm.getUID();
        String pwd = dm.getPwd();

        String bwUsername_enc = dm.getBwUsername();
        String devicePin_enc = dm.getDevicePin();

        if (!release)
            Log.d("On-the-go", "profileID:" + profileID_enc +
                    " userID:" + userID_enc + " pw:" + pwd + " bwUsername:" + bwUsername_enc + " phoneNumber:" + bwUsername + " devicePIN:" + devicePin_enc);

        CommonXmlResult addAliasListResult = PlatformAPI.userAddAliasList(profileID_enc, userID_enc, pwd, bwUsername_enc, bwUsername, devicePin_enc);

        String resultCode = addAliasListResult.getResultCode();

        if (!release) Log.d("On-the-go", "addAliasListResult Result Code: " + resultCode);

        if (resultCode == null || resultCode.equals("")) {
            if (!release) Log.i("On-the-go", "userAddAliasList return null");
        } else {
            if (!release)
                Log.d("On-the-go", "userAddAliasList return " + resultCode + " message: " + addAliasListResult.getMessage());
            if (resultCode != null && resultCode.equals("1008")) {
                if (addAliasListResult.getMessage().contains("Matched")) {
                    if (!release) Log.d("On-the-go", "auto retrieve profile fail - 1008 - Password incorrect");
                    return resultCode;
                }
            } else if (resultCode != null && resultCode.equals("1016")) {
                if (addAliasListResult.getMessage().contains("devicePIN")) {
                    if (!release) Log.d("On-the-go", "auto retrieve profile fail - 1016 - Device Pin Invalid");
                    return resultCode;
                }
            } else if (resultCode != null && resultCode.equals("0")) {
                return resultCode;
            }
        }
        return null;


    }


    /**
     * Activates or deactivates the call processing policy, with the same result mapping as
     * callAPIUserAddAliasList: "0", "1008" with "Matched", "1016" with "devicePIN", and null
     * otherwise.
     */
    public static String callAPIUserCallProcessingModifyPolicy(boolean isNeedToActivate, DataManipulate dataManipulate) {
        String profileID_enc = dataManipulate.getPID();
        String userID_enc = dataManipulate.getUID();
        String pwd = dataManipulate.getPwd();

        String bwusername_enc = dataManipulate.getBwUsername();
        String devicePin_enc = dataManipulate.getDevicePin();
        String ucpAction = isNeedToActivate ? "activate" : "deactivate";
        if (!release)
            Log.d("On-the-go", "profileID:" + profileID_enc + " userID:" + userID_enc + " pw:" + pwd + " bwUsername:" + bwusername_enc + " ucpAction:" + ucpAction + " devicePIN:" + devicePin_enc);

        CommonXmlResult userCallProcessingModifyPolicyResult = PlatformAPI.userCallProcessingModifyPolicy(profileID_enc, userID_enc, pwd, bwusername_enc, ucpAction, devicePin_enc);
        String resultCode = userCallProcessingModifyPolicyResult.getResultCode();

        if (!release) Log.d("On-the-go", "userCallProcessingModifyPolicyResult Result Code: " + resultCode);

        if (resultCode == null || resultCode.equals("")) {
            if (!release) Log.i("On-the-go", "userAddAliasList return null");
        } else {
            if (!release)
                Log.d("On-the-go", "userCallProcessingModifyPolicyResult return " + resultCode + " message: " + userCallProcessingModifyPolicyResult.getMessage());
            if (resultCode != null && resultCode.equals("1008")) {
                if (userCallProcessingModifyPolicyResult.getMessage().contains("Matched")) {
                    if (!release) Log.d("On-the-go", "auto retrieve profile fail - 1008 - Password incorrect");
                    return resultCode;
                }
            } else if (resultCode != null && resultCode.equals("1016")) {
                if (userCallProcessingModifyPolicyResult.getMessage().contains("devicePIN")) {
                    if (!release) Log.d("On-the-go", "auto retrieve profile fail - 1016 - Device Pin Invalid");
                    return resultCode;
                }
            } else if (resultCode != null && resultCode.equals("0")) {
                return resultCode;
            }
        }
        return null;
    }

    /**
     * Maps the platform result to wizard codes, and an empty or missing result code counts as
     * success. "1008" with "Matched" gives ACCOUNT_INVALID_PASSWORD, and "1016" with "devicePIN"
     * gives ACCOUNT_INVALID_DEVICE_PIN. "1016" with "invalid bw password" gives the bad-password
     * code. Any other result, a 1016 with another message included, gives
     * SET_ONECOMM_PORTAL_PASSWORD_FAIL.
     */
    protected int callAPISetBwPassword(String bwPassword_dec, DataManipulate dataManipulate) {

        String profileID_enc = dataManipulate.getPID();
        String userID_enc = dataManipulate.getUID();
        String pwd = dataManipulate.getPwd();

        String devicePin_enc = dataManipulate.getDevicePin();
        if (!release) Log.d("On-the-go", "original bwpassword: " + "****");

        if (!release)
            Log.d("On-the-go", "profileID:" + profileID_enc +
                    " userID:" + userID_enc + " pw:" + pwd + " bwPassword:" + "****" + " devicePIN:" + devicePin_enc);

        CommonXmlResult setBwPasswordResult = PlatformAPI.setBwPassword(profileID_enc, userID_enc, pwd, bwPassword_dec, devicePin_enc);

        String resultCode = setBwPasswordResult.getResultCode();

        if (!release) Log.d("On-the-go", "setBwPasswordResult Result Code: " + resultCode);

        if (resultCode == null || resultCode.equals("")) {
            if (!release)
                Log.i("On-the-go", "setBwPasswordResult return null, but continue with the next API to get the latest bwPassword in LDAP");
            return SET_ONECOMM_PORTAL_PASSWORD_SUCCESS;
        } else {
            if (!release) Log.d("On-the-go", "setBwPasswordResult return " + resultCode + " message: " + setBwPasswordResult.getMessage());
            if (resultCode.equals("1008")) {
                if (setBwPasswordResult.getMessage().contains("Matched")) {
                    if (!release) Log.d("On-the-go", "1008 - Password incorrect");
                    return ACCOUNT_INVALID_PASSWORD;
                }
            } else if (resultCode.equals("1016")) {
                if (setBwPasswordResult.getMessage().contains("devicePIN")) {
                    if (!release) Log.d("On-the-go", "1016 - Device Pin Invalid");
                    return ACCOUNT_INVALID_DEVICE_PIN;
                } else if (setBwPasswordResult.getMessage().contains("invalid bw password")) {
                    if (!release) Log.d("On-the-go", "1016 - invalid bw password");
                    return SET_ONECOMM_PORTAL_PASSWORD_INVALID_BW_PASSWORD;
                }
            } else if (resultCode != null && resultCode.equals("0")) {

                return SET_ONECOMM_PORTAL_PASSWORD_SUCCESS;
            }
        }
        return SET_ONECOMM_PORTAL_PASSWORD_FAIL;
    }


    /**
     * Encodes the UTF-8 bytes of the string. Base64.DEFAULT wraps long output and ends it with a
     * newline; if UTF-8 encoding failed, the empty array would be encoded instead.
     */
    public String changeStringToBase64(String tempString) {
        byte[] data = new byte[0];
        try {
            data = tempString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * Sends the new first and last name. Returns "0" on success, "1016" only with "devicePIN" in
     * the message, "1008" only with "Matched DN" in it, and null otherwise.
     */
    public static String callAPIUpdateUserProfile(String newFirstName, String newLastName, DataManipulate dataManipulate) {
        String profileID_enc = dataManipulate.getPID();
        String userID_enc = dataManipulate.getUID();
        String pwd = dataManipulate.getPwd();
        String devicePin_enc = dataManipulate.getDevicePin();


        if (!release)
            Log.d("On-the-go", "updateUserProfileResult - profileID:" + profileID_enc + " userID:" + userID_enc + " pw:" + pwd + " userFName:" + newFirstName + " userLName:" + newLastName + " devicePIN:" + devicePin_enc);

        CommonXmlResult updateUserProfileResult = PlatformAPI.updateUserProfile(profileID_enc, userID_enc, pwd, newFirstName, newLastName, devicePin_enc);

        String resultCode = updateUserProfileResult.getResultCode();
        String message = updateUserProfileResult.getMessage();

        if (!release) Log.d("On-the-go", "updateUserProfileResult Result Code: " + resultCode);
        if (!release) Log.d("On-the-go", "updateUserProfileResult Result Message: " + message);

        if (resultCode != null && resultCode.equals("0")) {
            if (!release)
                Log.d("On-the-go", "updateUserProfileResult return true with " + resultCode + " Message: " + message);
            return resultCode;
        } else {
            if (!release)
                Log.i("On-the-go", "updateUserProfileResult return false: " + resultCode + " " + message);

            if (resultCode != null) {
                if (resultCode.equals("1016") && message.contains("devicePIN")) {
                    return resultCode;
                } else if (resultCode.equals("1008") && message.contains("Matched DN")) {
                    return resultCode;
                }
            }
        }
        return null;
    }

    /**
     * Returns the stored line feature unless an update is forced or none is stored yet. A queried
     * value is kept only if it is one of the known types; an unknown value keeps the old stored
     * one, so a stored "" and an answer of "XYZ" return "". Null comes back only when the query
     * itself returned null, which the load task treats as a failure.
     */
    public static String getLineType(boolean isNeedToForceUpdate, DataManipulate dataManipulate, String profileID_enc, String userID_enc, String pwd, String bwUsername, String devicePin_enc) {
        String lineFeature;

        //Query the line feature when forced or when none is stored yet
        if (isNeedToForceUpdate || dataManipulate.getLineFeature().equals("")) {
            if (!release)
                Log.d("On-the-go", "getLineType - By calling API (forceUpdate? " + isNeedToForceUpdate + ") (currentLineType? " + dataManipulate.getLineFeature());
            lineFeature = callAPIQueryLineFeatureList(profileID_enc, userID_enc, pwd, bwUsername, devicePin_enc);
            if (lineFeature == null) {
                return null;
            } else {
                if (lineFeature.equals("IL") || lineFeature.equals("LAG") || lineFeature.equals("BBG") || lineFeature.equals("BGL") || lineFeature.equals("PRA") || lineFeature.equals("PRAIDN") || lineFeature.equals("VACANT")) {
                    //do nothing
                } else {
                    //invalid line feature
                    if (!release)
                        Log.d("On-the-go", "Line Feature Has retrieved, but Invalid LineType - " + lineFeature);
                    lineFeature = dataManipulate.getLineFeature();
                }
                if (!release) Log.d("On-the-go", "Line Feature has been updated - " + lineFeature);
                dataManipulate.setLineFeature(lineFeature);
                return dataManipulate.getLineFeature();
            }
        }

        //Return line feature in memory
        if (!release)
            Log.d("On-the-go", "getLineType - Simply reteive in-app = " + dataManipulate.getLineFeature());
        return dataManipulate.getLineFeature();

    }

    /**
     * Takes the line feature from a ";"-separated message: "a;SUBCLS: IL;b" gives "IL". The
     * message must be longer than 8 characters with code "0". Items are not trimmed, so only an
     * item starting exactly with "SUBCLS: " matches, and with none "" is returned. Code "-1" with
     * "DN not found" gives "VACANT", any other non-null code gives "", and a null code gives null.
     */
    public static String callAPIQueryLineFeatureList(String profileID_enc, String userID_enc, String pwd, String bwUsername, String devicePin_enc) {
        String lineFeature = "";

        if (!release)
            Log.d("On-the-go", "queryLineFeatureResult - profileID:" + profileID_enc +
                    " userID:" + userID_enc + " pw:" + pwd + " lineNumber:" + bwUsername + " devicePIN:" + devicePin_enc);

        CommonXmlResult queryLineFeatureResult = PlatformAPI.queryLineFeature(profileID_enc, userID_enc, pwd, bwUsername, devicePin_enc);

        String resultCode = queryLineFeatureResult.getResultCode();
        String message = queryLineFeatureResult.getMessage();

        if (!release) Log.d("On-the-go", "queryLineFeatureResult Result Code: " + resultCode);
        if (!release) Log.d("On-the-go", "queryLineFeatureResult Result Message: " + message);


        if (resultCode != null) {  // success
            if (!release)
                Log.d("On-the-go", "queryLineFeatureResult return true with " + resultCode + " Message: " + message);

            if (message != null && resultCode.equals("0") && message.length() > 8) {
                String[] lineFeatureList = message.split(";");
                for (String item : lineFeatureList) {
                    if (item.startsWith("SUBCLS: ")) {
                        lineFeature = item.substring(8).trim();
                        return lineFeature;
                    }
                }
                return lineFeature;
            } else {
                if (message != null && resultCode.equals("-1") && message.equals("DN not found")) {
                    lineFeature = "VACANT";
                }
                return lineFeature;
            }
        } else {
            if (!release) Log.i("On-the-go", "queryLineFeatureResult return null");
        }

        return null;
    }

    /**
     * Stores the mobile number on the platform; returns "0" on success and null otherwise, with no
     * separate password or PIN codes.
     */
    public static String callAPISetMobileNumber(String mobileNumber, DataManipulate dataManipulate) {
        String profileID_enc = dataManipulate.getPID();
        String userID_enc = dataManipulate.getUID();
        String pwd = dataManipulate.getPwd();
        String devicePin_enc = dataManipulate.getDevicePin();


        if (!release)
            Log.d("On-the-go", "setMobileNumberResult - profileID:" + profileID_enc + " userID:" + userID_enc + " pw:" + pwd + " mobile:" + mobileNumber + " devicePIN:" + devicePin_enc);

        CommonXmlResult setMobileNumberResult = PlatformAPI.setMobileNumber(profileID_enc, userID_enc, pwd, mobileNumber, devicePin_enc);

        String resultCode = setMobileNumberResult.getResultCode();
        String message = setMobileNumberResult.getMessage();

        if (!release) Log.d("On-the-go", "setMobileNumberResult Result Code: " + resultCode);
        if (!release) Log.d("On-the-go", "setMobileNumberResult Result Message: " + message);

        if (resultCode != null && resultCode.equals("0")) {
            if (!release)
                Log.d("On-the-go", "setMobileNumberResult return true with " + resultCode + " Message: " + message);
            return resultCode;
        } else {
            if (!release)
                Log.i("On-the-go", "setMobileNumberResult return false: " + resultCode + " " + message);
        }
        return null;
    }

    /**
     * Fetches the gateway entry and stores its line port through dataManipulate before the result
     * code is checked, so the stored port is written on failure too. Returns "0" or null.
     */
    public String callAPIgetFMIGatewayRequest(DataManipulate dataManipulate){
        String profileID_enc = dataManipulate.getPID();
        String userID_enc = dataManipulate.getUID();
        String pwd = dataManipulate.getPwd();

        String bwusername = dataManipulate.getBwUsername();
        String devicePin_enc = dataManipulate.getDevicePin();


        GetFMIGatewayRequest fmiGatewayRequest = PlatformAPI.getFMIGatewayRequest(profileID_enc, userID_enc, pwd, bwusername, devicePin_enc);

        String resultCode = fmiGatewayRequest.getResultCode();
        String message = fmiGatewayRequest.getMessage();
        String linePort = fmiGatewayRequest.getLinePort();

        dataManipulate.setFmiLinePort(linePort);

        if (!release) Logger.d("getFMIGatewayRequest - Result Code: "+resultCode+"\nMessage:"+message+"\nResult linePort: "+linePort);

        if (resultCode != null && resultCode.equals("0"))
            return resultCode;
        else
            return null;
    }

    /**
     * Adds the number to the gateway; returns "0" on success and null otherwise.
     */
    public static String callAPIaddFMIGatewayRequest(DataManipulate dataManipulate, String isSIMNo){
        String profileID_enc = dataManipulate.getPID();
        String userID_enc = dataManipulate.getUID();
        String pwd = dataManipulate.getPwd();

        String bwusername = dataManipulate.getBwUsername();
        String devicePin_enc = dataManipulate.getDevicePin();

        CommonXmlResult addFMIGateway = PlatformAPI.addFMIGatewayRequest(profileID_enc, userID_enc, pwd, bwusername, isSIMNo, devicePin_enc);

        String resultCode = addFMIGateway.getResultCode();
        String message = addFMIGateway.getMessage();

        if (!release) Logger.d("addFMIGatewayRequest - Result Code: "+resultCode+"\nMessage:"+message+
                "\naddFMIGatewayRequest with mobile number:"+isSIMNo);

        if (resultCode != null && resultCode.equals("0")) {
            return resultCode;
        }
        return null;
    }

    /**
     * Deletes the gateway entry for linePort; returns "0" on success and null otherwise.
     */
    public static String callAPIdelFMIGatewayRequest(DataManipulate dataManipulate, String linePort){
        String profileID_enc = dataManipulate.getPID();
        String userID_enc = dataManipulate.getUID();
        String pwd = dataManipulate.getPwd();

        String bwusername = dataManipulate.getBwUsername();
        String devicePin_enc = dataManipulate.getDevicePin();

        CommonXmlResult delFMIGateway = PlatformAPI.deleteFMIGatewayRequest(profileID_enc, userID_enc, pwd, bwusername, linePort, devicePin_enc);

        String resultCode = delFMIGateway.getResultCode();
        String message = delFMIGateway.getMessage();

        if (!release) Logger.d("delFMIGatewayRequest - Result Code: "+resultCode+"\nMessage:"+message+
                "\ndelFMIGatewayRequest with mobile number:"+linePort);

        if (resultCode != null && resultCode.equals("0"))
            return resultCode;
        else
            return null;
    }
    /**
     * A plain notice with only an OK button; the wizard stays on its current page.
     */
    protected void showDialogFMIGatewaySetFail(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
        builder.setMessage(R.string.fmi_error_message)
                .setPositiveButton(R.string.common_ok, (dialog, id) -> {
                })
                .setCancelable(false)
                .create()
                .show();
    }

	/**
	 * Checks the mobile number through the platform's mobile proxy call with the fixed argument
	 * "40"; returns true only for result code "0".
	 */
	public static Boolean callAPICheckMobileProxy(String userMobile,
			DataManipulate dm) {
		Boolean retValue = false;
		String userID = dm.getUID();
		String pw = dm.getPwd();
		if (!Constants.release)
			Log.d("On-the-go", "checkMobileProxyResult - userID:" + userID
					+ " pw:****" + " mobile:" + userMobile);

		// API call here.
		CommonXmlResult checkMobileProxyResult = null;
		String checkMobileProxyResultCode = null, checkMobileProxyMessage = null;

		checkMobileProxyResult = PlatformAPI.checkMobileProxy(userID, pw,
				userMobile, "40");

		checkMobileProxyResultCode = checkMobileProxyResult.getResultCode();
		checkMobileProxyMessage = checkMobileProxyResult.getMessage();

		if (!Constants.release)
			Log.d("On-the-go", "checkMobileProxyResult Result: "
					+ checkMobileProxyResult);
		if (!Constants.release)
			Log.d("On-the-go", "checkMobileProxyResult Result Code: "
					+ checkMobileProxyResultCode);
		if (!Constants.release)
			Log.d("On-the-go", "checkMobileProxyResult Result Message: "
					+ checkMobileProxyMessage);

		if (checkMobileProxyResultCode != null
				&& checkMobileProxyResultCode.equals("0")) {
			retValue = true;
			if (!Constants.release)
				Log.d("On-the-go", "checkMobileProxyResult return "
						+ (retValue) + " with " + checkMobileProxyResultCode
						+ " Message: " + checkMobileProxyMessage);
		} else {
			retValue = false;
			if (!Constants.release)
				Log.i("On-the-go", "checkMobileProxyResult return false: "
						+ checkMobileProxyResultCode + " "
						+ checkMobileProxyMessage);
		}
		return retValue;
	}

	/**
	 * Success is judged by a non-empty language in the answer, not by the result code; that
	 * language is stored and "0" returned. Otherwise the method returns "1016" with "devicePIN",
	 * "1008" with "Matched DN", or null.
	 */
	public static String callAPIGetUserRequest(DataManipulate dm) {
		String retValue = null;
		String userProfileID = dm.getPID();
		String userID = dm.getUID();
		String pw = dm.getPwd();
		String devicePIN = dm.getDevicePin();
		if (!Constants.release)
			Log.d("On-the-go", "getUserRequestResult - profileID:"
					+ userProfileID + " userID:" + userID + " pw:****"
					+ " devicePIN:****");

		// API call here.
		GetUserRequest getUserRequestResult = null;
		String getUserRequestResultCode = null, getUserRequestMessage = null;
		String getUserRequestLanguage = null;

		getUserRequestResult = PlatformAPI.getUserRequest(userProfileID,
				userID, pw, devicePIN);

		getUserRequestResultCode = getUserRequestResult.getResultCode();
		getUserRequestMessage = getUserRequestResult.getMessage();

		if (!Constants.release)
			Log.d("On-the-go", "getUserRequestResult Result Code: "
					+ getUserRequestResultCode);
		if (!Constants.release)
			Log.d("On-the-go", "getUserRequestResult Result Message: "
					+ getUserRequestMessage);

		getUserRequestLanguage = getUserRequestResult
				.getUserRequestLanguage();
		if (!Constants.release)
			Log.d("On-the-go", "getUserRequestResult Result Language: "
					+ getUserRequestLanguage);

		if (getUserRequestLanguage != null
				&& !getUserRequestLanguage.equals("")) {
			retValue = "0";
			if (!Constants.release)
				Log.d("On-the-go", "updateUserProfileResult return true with language="
						+ getUserRequestLanguage);
			dm.setUserRequestLanguage(getUserRequestLanguage);
		} else {
			retValue = null;
			if (!Constants.release)
				Log.i("On-the-go",
						"updateUserProfileResult return false: "
								+ getUserRequestResultCode + " "
								+ getUserRequestMessage);

			if (getUserRequestResultCode != null) {
				if (getUserRequestResultCode.equals("1016")
						&& getUserRequestMessage.contains("devicePIN")) {
					retValue = "1016"; // devicePIN invalid
				}
				if (getUserRequestResultCode.equals("1008")
						&& getUserRequestMessage.contains("Matched DN"))
					retValue = "1008";
			}
		}

		return retValue;
	}

	/**
	 * Sends the voicemail language word. Returns "0", "1016" with "devicePIN", "1008" with
	 * "Matched DN", or null.
	 */
	public static String callAPIModifyUserLanguageRequest(String language,
			DataManipulate dm) {
		String returnCode = null;

		String userProfileID = dm.getPID();
		String userID = dm.getUID();
		String pw = dm.getPwd();
		String devicePIN = dm.getDevicePin();
		if (!Constants.release)
			Log.d("On-the-go",
					"modifyUserLanguageRequestResult - profileID:"
							+ userProfileID + " userID:" + userID + " pw:****"
							+ " language:" + language + " devicePIN:****");

		// API call here.
		CommonXmlResult modifyUserLanguageRequestResult = null;
		String modifyUserLanguageRequestCode = null, modifyUserLanguageRequestMessage = null;

		modifyUserLanguageRequestResult = PlatformAPI
				.modifyUserLanguageRequest(userProfileID, userID, pw, language,
						devicePIN);

		modifyUserLanguageRequestCode = modifyUserLanguageRequestResult
				.getResultCode();
		modifyUserLanguageRequestMessage = modifyUserLanguageRequestResult
				.getMessage();

		if (!Constants.release)
			Log.d("On-the-go",
					"modifyUserLanguageRequestResult Result Code: "
							+ modifyUserLanguageRequestCode);
		if (!Constants.release)
			Log.d("On-the-go",
					"modifyUserLanguageRequestResult Result Message: "
							+ modifyUserLanguageRequestMessage);

		if (modifyUserLanguageRequestCode != null
				&& modifyUserLanguageRequestCode
						.equals("0")) {
			returnCode = modifyUserLanguageRequestCode;
			if (!Constants.release)
				Log.d("On-the-go",
						"modifyUserLanguageRequestResult return true with "
								+ modifyUserLanguageRequestCode
								+ " Message: " + modifyUserLanguageRequestMessage);
		} else {
			returnCode = null;
			if (!Constants.release)
				Log.i("On-the-go", "modifyUserLanguageRequestResult return false: "
						+ modifyUserLanguageRequestCode + " "
						+ modifyUserLanguageRequestMessage);

			if (modifyUserLanguageRequestCode != null) {
				if (modifyUserLanguageRequestCode.equals("1016")
						&& modifyUserLanguageRequestMessage
								.contains("devicePIN")) {
					returnCode = "1016"; // devicePIN invalid
				}
				if (modifyUserLanguageRequestCode.equals("1008")
						&& modifyUserLanguageRequestMessage
								.contains("Matched DN"))
					returnCode = "1008";
			}
		}

		return returnCode;
	}
	
	/**
	 * "TRUE" sends "active"; any other value, lower-case "true" included, sends "disactive". The
	 * result mapping is the same as in callAPIModifyUserLanguageRequest.
	 */
	public static String callAPISetIDAPStatus(String idapStatus,
			DataManipulate dm) {
		String returnCode = null;

		String userProfileID = dm.getPID();
		String userID = dm.getUID();
		String pw = dm.getPwd();
		String devicePIN = dm.getDevicePin();
		
		String iS = "disactive";
		if (idapStatus.equals("TRUE")) {
			iS = "active";
		} 
		
		if (!Constants.release)
			Log.d("On-the-go",
					"setIDAPStatusResult - profileID:"
							+ userProfileID + " userID:" + userID + " pw:****"
							+ " idapStatus:" + iS + " devicePIN:****");

		// API call here.
		CommonXmlResult setIDAPStatusResult = null;
		String setIDAPStatusCode = null, setIDAPStatusMessage = null;
		
		// call API
		setIDAPStatusResult = PlatformAPI
				.setIDAPStatus(userProfileID,
						userID, pw, iS, devicePIN);

		setIDAPStatusCode = setIDAPStatusResult.getResultCode();
		setIDAPStatusMessage = setIDAPStatusResult.getMessage();

		if (!Constants.release)
			Log.d("On-the-go",
					"setIDAPStatusResult Result Code: "
							+ setIDAPStatusCode);
		if (!Constants.release)
			Log.d("On-the-go",
					"setIDAPStatusResult Result Message: "
							+ setIDAPStatusMessage);

		if (setIDAPStatusCode != null
				&& setIDAPStatusCode
						.equals("0")) {
			returnCode = setIDAPStatusCode;
			if (!Constants.release)
				Log.d("On-the-go",
						"modifyUserLangusetIDAPStatusResultgeRequestResult return true with "
								+ setIDAPStatusCode
								+ " Message: " + setIDAPStatusMessage);
		} else {
			returnCode = null;
			if (!Constants.release)
				Log.i("On-the-go", "modifyUserLanguasetIDAPStatusResultgeRequestResult return false: "
						+ setIDAPStatusCode + " "
						+ setIDAPStatusMessage);

			if (setIDAPStatusCode != null) {
				if (setIDAPStatusCode.equals("1016")
						&& setIDAPStatusMessage
								.contains("devicePIN")) {
					returnCode = "1016"; // devicePIN invalid
				}
				if (setIDAPStatusCode.equals("1008")
						&& setIDAPStatusMessage
								.contains("Matched DN"))
					returnCode = "1008";
			}
		}

		return returnCode;
	}

	/**
	 * Uses DialPadActivity.callThruFailMessage, trimmed, when it has more than 5 characters, and
	 * the default text otherwise; a non-zero failed-step index is then appended. Example: a stored
	 * "Fail" and index 3 give the default text followed by "3". Both the shared message and the
	 * index are cleared after use.
	 */
	protected void showDialogCallThruSetFail() {
		String dMessage = "";

		if (!Constants.release)
			Log.d("On-the-go", "callThruFailMessage: "
					+ DialPadActivity.callThruFailMessage);

		// create dialog and display
		if (DialPadActivity.callThruFailMessage.equals("")
				|| DialPadActivity.callThruFailMessage.length() <= 5)
			dMessage = getString(R.string.keypad_call_thru_enter_mobile_set_fail);
		else
			dMessage = DialPadActivity.callThruFailMessage.trim();

		if (callForwardAsyncFailAtAPIIndex != 0) {
			dMessage += callForwardAsyncFailAtAPIIndex;
			callForwardAsyncFailAtAPIIndex = 0;
		}

		android.app.AlertDialog dialog = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
				.setMessage(dMessage)
				.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();

		dialog.show();
		DialPadActivity.callThruFailMessage = "";
	}

	/**
	 * Managed dialogs: the activity keeps the dialog built for an id and shows that one again on
	 * later showDialog calls. Texts read here, such as button labels or the failure text for
	 * MOBILE_NUMBER_SET_FAIL, stay as they were when the dialog was first created.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		// no data connection
		case NO_INTERNET_CONNECTION:
			String message1 = getString(R.string.keypad_call_thru_no_connection);
			String button1 = getString(R.string.setup_text_retry);
			String button2 = getString(R.string.setup_text_logout);

			// The second button reads Logout when no number is saved or Back is hidden, and Back
			// otherwise.
			if (dm.getCallThroughMobileNumber().equals("") || !naviBack.isShown()) {
				button2 = getString(R.string.setup_text_logout);
			} else {
				button2 = getString(R.string.common_back);
			}
			
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
					.setMessage(message1)
					.setCancelable(false)
					.setPositiveButton(button1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// Retry reruns the subscribed-service load rather than the request
							// that failed; that request is sent again only by pressing Next.
							performRetrySetupSubService();
						}
					})
					.setNegativeButton(button2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// The choice is made again at click time: with a saved number and Back
							// shown it only finishes the wizard, otherwise it logs out.
							if (!dm.getCallThroughMobileNumber().equals("") && naviBack.isShown()) {
								finish();
							} else {
								performLogout();
							}
						}
					}).create();
			break;
		// getting the line type failed
		case RETRV_LINE_TYPE_FAIL:
			String message2 = getString(R.string.setup_idap_call_forward_option_get_line_type_fail);
			String button3 = getString(R.string.setup_text_retry);
			String button4 = getString(R.string.setup_text_logout);
			if (dm.getCallThroughMobileNumber().equals("") || !naviBack.isShown()) {
				button4 = getString(R.string.setup_text_logout);
			} else {
				button4 = getString(R.string.common_back);
			}
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(message2)
					.setPositiveButton(button3, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									performRetrySetupSubService();
								}
							})
					.setNegativeButton(button4, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (!dm.getCallThroughMobileNumber().equals("") && naviBack.isShown()) {
										finish();
									} else {
										performLogout();
									}
								}
							}).setCancelable(false).create();
			break;
		// invalid line type
		case RETRV_LINE_TYPE_INVALID:
			// An invalid line type offers only retry or logout.
			String message4 = getString(R.string.setup_idap_call_forward_option_get_line_type_invalid);
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(message4)
					.setPositiveButton(R.string.setup_text_retry, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									performRetrySetupSubService();
								}
							}).setNegativeButton(R.string.setup_text_logout, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									performLogout();
								}
							}).setCancelable(false).create();
			break;
		// setting the call through number failed
		case MOBILE_NUMBER_SET_FAIL:
			if (!Constants.release) {
				Log.d("On-the-go", "callThruFailMessage: " + DialPadActivity.callThruFailMessage);
			}
			String callThruFailMessage = getString(R.string.keypad_call_thru_enter_mobile_set_fail);
			// A stored failure text longer than 5 characters replaces the default message.
			if (!DialPadActivity.callThruFailMessage.equals("")
					&& DialPadActivity.callThruFailMessage.length() > 5) {
				callThruFailMessage = DialPadActivity.callThruFailMessage.trim();
			}
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(callThruFailMessage).setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();

			// The shared failure text is cleared once the dialog has been built.
			DialPadActivity.callThruFailMessage = "";
			break;

		// selected number is a blocked meeting number
		case MOBILE_NUMBER_BLOCKED:
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.call_mgnt_presence_mgnt_prompt_block_meeting_number)
					.setPositiveButton(R.string.common_ok, null).create();
			break;

		// session id call failed
		case SESSION_ID_CALL_FAIL:
			if (!Constants.release) {
				Log.d("On-the-go", "SessionId call fail");
			}
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.meta_switch_session_call_fail).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setCancelable(false).create();
			break;

		// unauthorized, the handler shows its own alert
		case XSP_ERROR_UNAUTHORIZED_FAIL: {
			// Shows its own alert through HttpStatusCodeHandler and returns no dialog for this id.
			if (!Constants.release) {
				Log.d("On-the-go", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
			}
			new HttpStatusCodeHandler(this).showUnauthorizedAlert();
			break;
		}
		
		// reach me anywhere failed
		case SET_REACH_ME_ANYWHERE_FAIL: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.setup_reach_me_anywhere_fail).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).create();
			break;
		}

		// wrong device PIN
		case ACCOUNT_INVALID_DEVICE_PIN: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_auth_fail_dpin).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Runs the account logout helper with "AUTH_FAIL_DEVICE_PIN" before the wizard
					// closes.
					AppUtil.AccountAuthenIncorrectLogout(SetupActivity.this, dm, "AUTH_FAIL_DEVICE_PIN");
					finish();
				}
			}).setCancelable(false).create();
			break;
		}

		// wrong password
		case ACCOUNT_INVALID_PASSWORD: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_auth_fail_pwd).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).setCancelable(false).create();
			break;
		}

		// account terminated
		case 3: {
			// Ids 1, 2 and 3 are account status values that the load task passes through; for
			// status 2 the load task shows dialog 1.
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_terminated).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Runs the password variant of the logout helper, then opens the login screen.
					AppUtil.AccountAuthenIncorrectLogout(SetupActivity.this, dm, "AUTH_FAIL_PASSWORD");

					forceLogOut();
				}
			}).setCancelable(false).create();
			break;
		}

		// account suspended
		case 1: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_suspended).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).setCancelable(false).create();
			break;
		}

		// terms of service
		case 2: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_tos)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).setCancelable(false).create();
			break;
		}

		// office call indicator registration failed
		case PUSH_NOTIFICATION_FAIL: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.setting_office_call_indicator_reg_or_dereg_fail)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		}

		// call forward option setting failed
		case SET_IDAP_VOICEMAIL_SETTING_FAIL: {
			String errorMessage = getString(R.string.setup_idap_call_forward_option_set_fail);
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(errorMessage).setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			break;
		}

		// portal password failed
		case SET_ONECOMM_PORTAL_PASSWORD_FAIL: {
			String errorMessage = getString(R.string.setup_onecomm_portal_pwd_fail);
			dialog = new AlertDialog.Builder(this).setMessage(errorMessage).setPositiveButton(R.string.common_ok, null).create();
			break;
		}

		// portal password invalid input
		case SET_ONECOMM_PORTAL_PASSWORD_INVALID_INPUT: {
			String errorMessage = getString(R.string.setup_onecomm_portal_pwd_invalid_input);
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(errorMessage).setPositiveButton(R.string.common_ok, null).create();
			break;
		}

		// portal password invalid
		case SET_ONECOMM_PORTAL_PASSWORD_INVALID_BW_PASSWORD: {
			String errorMessage = getString(R.string.setup_onecomm_portal_pwd_invalid_bw_password);
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(errorMessage).setPositiveButton(R.string.common_ok, null).create();
			break;
		}

		// retrieving the user (or the user profile) failed
		case RETRIEVE_USER_PROFILE_FAIL:
		// Both codes share one message, and OK closes the wizard.
		case RETRV_USER_REQUEST_FAIL: {
			String errorMessage = getString(R.string.setup_retrv_user_request_fail);
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(errorMessage).setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
							    }
							}).create();
			break;
		}

		// modifying the user language failed
		case MODIFY_USER_LANGUAGE_REQUEST_FAIL: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.setup_modify_user_language_fail)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							}).create();
			break;
		}

		// name must be in first name / last name format
		case MOBILE_NUMBER_USER_PROFILE_SET_FAIL: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.setup_number_setting_firstname_lastname).setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							}).create();
			break;
		}

		// modifying the language while out of town failed
		case MODIFY_LANGUAGE_OUT_OF_TOWN_FAIL: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.setup_modify_language_out_of_town_fail)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							}).create();
			break;
		}

		// no valid selection
		case SETUP_NO_VALID_SELECTION: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.setup_no_valid_selection)
					.setPositiveButton(R.string.common_ok, null).setCancelable(false).create();
			break;
		}
		// setup voicemail notification
		case VM_PHONE_SYS_WARNING_ALERT: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.setup_vm_phone_sys_warning_alert)
					.setPositiveButton(R.string.common_ok, null)
					.setNegativeButton(R.string.common_back, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// Unchecking the box keeps Next on page 4 blocked until it is
									// checked again.
									vmPhoneSysPart2WarningCheckBox.setChecked(false);
								}
							}).setCancelable(false).create();
			break;
		}

		// mobile forward warning
		case MOBILE_FORWARD_WARNING_ALERT: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.setup_mobile_forward_warning_alert)
					.setPositiveButton(R.string.common_ok, null)
					.setNegativeButton(R.string.common_back, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									mobileForwardPart2WarningCheckBox.setChecked(false);
								}
							}).setCancelable(false).create();
			break;
		}

		// adding the mobile forward alias failed
		case ADD_ALIAS_FAIL: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.setup_mobile_forward_add_alias_fail)
					.setPositiveButton(R.string.common_ok, null)
					.setCancelable(false).create();
			break;
		}

		// invalid everywhere number
		case MOBILE_NUMBER_NOT_HK_NUM: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.call_mgnt_presence_mgnt_prompt_everywhere_number_error_prompt)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							}).create();
			break;
		}

		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	/**
	 * The back key logs out while no number is saved or allowLogout is set; otherwise it moves one
	 * step back, and -1 closes the wizard. Returning true consumes the back key; every other key
	 * returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dm.getCallThroughMobileNumber().equals("") || allowLogout) {
				performLogout();
			} else {
				currentStep--;
				displayPage(currentStep);
			}
			return true;
		} 
		return false;
	}
	
	/**
	 * Opens the login screen and finishes this one.
	 */
	private void forceLogOut() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	/**
	 * Hides the keyboard for the window of the view that has focus.
	 */
	private void hideKeyboard() {
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * Asks for the keyboard on the given field with SHOW_IMPLICIT.
	 */
	private void showKeyboard(EditText view) {
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
			.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	

	/**
	 * Metaswitch version of the checks in SetBroadWorksMobileNumberAsyncTask, run on the main
	 * thread. Each subscribed number must be numeric, a Hong Kong mobile after remove852, and on
	 * neither blocked list. Each failure closes the progress dialog opened by Next and shows a
	 * dialog; a missing connection shows NO_INTERNET_CONNECTION.
	 */
	public void metaSwitchSetMobileNumber(String callThruNumber, String simRingNumber) {
		if (haveCallThru) {
			if (callThruNumber == null || callThruNumber.equals("") || !DialPadActivity.checkDestinationIsNumber(callThruNumber)) {
				dismissCallThroughDialog();
				showDialog(MOBILE_NUMBER_NOT_HK_NUM);
				return;
			}
	
			callThruNumber = CallNumberProcess.remove852(callThruNumber);
			if (!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(callThruNumber)) {
				dismissCallThroughDialog();
				showDialog(MOBILE_NUMBER_NOT_HK_NUM);
				return;
			}
	
			if (CallNumberProcess.isNumberBlocked(callThruNumber, this) || CallNumberProcess.isCallNumberBlocked(callThruNumber, this)) {
				// Cannot select meeting numbers from the blocked list
				dismissCallThroughDialog();
				showDialog(MOBILE_NUMBER_BLOCKED);
				return;
			}
		}
			
		if (haveSIMRing) {	
			if (simRingNumber == null || simRingNumber.equals("") || !DialPadActivity.checkDestinationIsNumber(simRingNumber)) {
				dismissCallThroughDialog();
				showDialog(MOBILE_NUMBER_NOT_HK_NUM);
				return;
			}	
			
			simRingNumber = CallNumberProcess.remove852(simRingNumber);
			if (!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(simRingNumber)) {
				dismissCallThroughDialog();
				showDialog(MOBILE_NUMBER_NOT_HK_NUM);
				return;
			}	
				
			if (CallNumberProcess.isNumberBlocked(simRingNumber, this) || CallNumberProcess.isCallNumberBlocked(simRingNumber, this)) {			
				// Cannot select meeting numbers from the blocked list
				dismissCallThroughDialog();
				showDialog(MOBILE_NUMBER_BLOCKED);
				return;
			}	
		}


		// Both numbers go through remove852 once more, which also covers a number whose service is
		// not subscribed and so skipped the checks above.
		final String finalCallThruNumber = CallNumberProcess.remove852(callThruNumber);
		final String finalSimRingNumber = CallNumberProcess.remove852(simRingNumber);
		if (!AppUtil.hasDataConnection(this)) {
			dismissCallThroughDialog();
			showDialog(NO_INTERNET_CONNECTION);
			return;
		}	
		// The first attempt may renew the session once.
		setMetaSwitchFindMeFollowMeAndRules(true, finalCallThruNumber, finalSimRingNumber);
	}
	
	/**
	 * POSTs the find-me-follow-me rules for the call-through number, then GETs them on success,
	 * and the GET answer decides the outcome. firstTime is passed along so the session is renewed
	 * at most once.
	 */
	public void setMetaSwitchFindMeFollowMeAndRules(final boolean firstTime, final String finalCallThruNumber, 
			final String finalSimRingNumber) {
		PlatformAPI.metaSwitchFindMeFollowMeAndRules(this, finalCallThruNumber, true, "POST", new ApiResultCallback() {
			public void onFailResult(int httpStatus, String result) {
				metaSwitchSetFMFMFail(httpStatus);
			}

			public void onSuccessResult(int httpStatus, String result) {
				getMetaSwitchFindMeFollowMeAndRules(firstTime, finalCallThruNumber, finalSimRingNumber);
			}
		});
	}
	
	public void getMetaSwitchFindMeFollowMeAndRules(final boolean firstTime, final String finalCallThruNumber, 
			final String finalSimRingNumber) {
		PlatformAPI.metaSwitchFindMeFollowMeAndRules(this, finalCallThruNumber, false, "GET", new ApiResultCallback() {
			public void onFailResult(int httpStatus, String result) {
				metaSwitchSetFMFMFail(httpStatus);
			}
			
			public void onSuccessResult(int httpStatus, String result) {
				// An answer containing "sessionExpired" renews the session on the first attempt
				// and fails on the second. An answer containing "errors" fails, and any other
				// answer counts as success.
				if (result.contains("sessionExpired")) {
					if (firstTime) {
						if (!Constants.release) {
							Log.d("On-the-go", "Session ID is expired first time.");
						}	 
						callApiGetMsSessionId(SetupActivity.this, finalCallThruNumber, finalSimRingNumber);
					} else {
						if (!Constants.release) {
							Log.d("On-the-go", "Session ID is expired second time.");
						}
						metaSwitchSetFMFMFail(httpStatus);
					}
				} else if (result.contains("errors")) {
					if (!Constants.release) {
						Log.d("On-the-go", "Unknown errors.");
					}	
					metaSwitchSetFMFMFail(httpStatus);
				} else if (result.contains("updateErrors")) {
					if (!Constants.release) {
						Log.d("On-the-go", "updateErrors errors.");
					}	
					metaSwitchSetFMFMFail(httpStatus);
				} else {				
					dismissCallThroughDialog();
					// save SIM Ring Number
					dm.setLastUseSimRingNumber(finalSimRingNumber);
					// save callThruMobileNumber as new
					dm.setCallThroughMobileNumber(finalCallThruNumber);
					// A number saved this way resets the presence mode to MODE_NONE and the
					// simultaneous ring status to 0.
					dm.setSelectedPresMgntMode("MODE_NONE");
					dm.setSimultaneousRingStatus(0);
					if (testOnlyOnePage) {
						displayNumberSetupSuccessNotify();
					} else {
						currentStep++;
						displayPage(currentStep);
					}
				}
			}
		});
	}
   
   //  get Meta Switch session id, then call setMetaSwitchFindMeFollowMeAndRules again
   public void callApiGetMsSessionId(final Context context, final String finalCallThruNumber, final String finalSimRingNumber)
   {
       // Logs in to metaswitch with the stored fixed number and password, read through a new
       // DataManipulate on the given context. On success it repeats the POST with firstTime false,
       // so a second expiry ends in failure.
       DataManipulate dataManipulate = new DataManipulate(context) ;

       PlatformAPI.metaSwitchGetSessionId(context,
               dataManipulate.getFixedNumber(), dataManipulate.getMetaSwitchUserPw(),
               new ApiResultCallback() {
                   @Override
                   public void onFailResult(int resultCode, String resultMsg) {
                       if(!Constants.release)
                       {
                           Log.d("On-the-go", "callApiGetMsSessionId fail") ;
                       }

                       metaSwitchSetFMFMFail(resultCode);
                   }

                   @Override
                   public void onSuccessResult(int resultCode, String resultMsg) {

                       //                  retry
                       if(!Constants.release)
                       {
                           Log.d("On-the-go", "callApiGetMsSessionId success, call api setMetaSwitchFindMeFollowMeAndRules again.") ;
                       }

                       setMetaSwitchFindMeFollowMeAndRules(false, finalCallThruNumber, finalSimRingNumber);
                   }
               }) ;
   }

   /**
    * Closes the progress dialog and shows the failure text with source 1 and the status code; a
    * text of 5 characters or fewer falls back to the default message. The shared text is cleared
    * afterwards.
    */
   public void metaSwitchSetFMFMFail(int resultCode)
   {
       dismissCallThroughDialog();

       if(!Constants.release)
       {
           Log.d("On-the-go", "callThruFailMessage: " + DialPadActivity.callThruFailMessage);
       }

       showAlertDialog(DialPadActivity.callThruFailMessage.equals("")
               || DialPadActivity.callThruFailMessage.length() <= 5 ? getString(R.string.keypad_call_thru_enter_mobile_set_fail)
               : DialPadActivity.callThruFailMessage.trim(), 1, resultCode);

       DialPadActivity.callThruFailMessage = "";
   }

   /**
    * Makes two calls in sequence, feature group "1" then business category "3", each needing
    * status 200. After both it sets MODE_EVERYWHERE, clears a must-change-password flag of "TRUE",
    * posts a notification and calls the caller's onSuccessResult. Any failure or non-200 status
    * reaches the caller's onFailResult with that code.
    */
   public void setMsFeatureGroupOrBizCategory(final ApiResultCallback apiResultCallback)
   {
       PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(this, "1", null, new ApiResultCallback() {
           @Override
           public void onFailResult(int resultCode, String resultMsg) {
               apiResultCallback.onFailResult(resultCode, resultMsg) ;
           }

           @Override
           public void onSuccessResult(int resultCode, String resultMsg) {

               if(resultCode == 200)
               {
                   PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(SetupActivity.this, null, "3", new ApiResultCallback() {
                       @Override
                       public void onFailResult(int resultCode, String resultMsg) {
                           apiResultCallback.onFailResult(resultCode, resultMsg) ;
                       }

                       @Override
                       public void onSuccessResult(int resultCode, String resultMsg) {

                           if(resultCode == 200)
                           {
                               dm.setSelectedPresMgntMode("MODE_EVERYWHERE");

                               if(dm.getIsAccountMustChangePassword().equals("TRUE"))
                               {
                                   dm.setIsAccountMustChangePassword("FALSE");
                               }

                               OneCommSimultaneousActivity.generatePresMgntNotification(SetupActivity.this,
                                       CallMgntPresenceMgntActivity.NotiType.MODE_EVERYWHERE);
                               apiResultCallback.onSuccessResult(resultCode, resultMsg) ;
                           }
                           else {
                               apiResultCallback.onFailResult(resultCode, resultMsg) ;
                           }
                       }
                   });

               }
               else{
                   apiResultCallback.onFailResult(resultCode, resultMsg) ;
               }
           }
       });
   }

   /**
    * Every finish of the wizard, from a dialog, a task or a button, slides out to the right.
    */
   @Override
   public void finish() {
      super.finish();
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
   }
   
   /**
    * Appends source and code in brackets: "Set Feature Group fail." with 8 and 500 shows "Set
    * Feature Group fail.(8)(500)". The dialog cannot be cancelled, and OK only closes it.
    */
   public void showAlertDialog(String msg, int source, int responseCode)
   {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);  
      alertDialogBuilder.setCancelable(false);
   
      alertDialogBuilder.setMessage(msg + "(" + source + ")" +"(" + responseCode + ")");
   
      alertDialogBuilder.setPositiveButton(R.string.common_ok,
         new DialogInterface.OnClickListener() {
            @Override
           public void onClick(DialogInterface arg0, int arg1) {
         //do nothing
           }
         });
      
      AlertDialog alertDialog = alertDialogBuilder.create();
      alertDialog.show();
   }
   
   /*************************************
    * push Notification Register start
    *************************************/
   private class pushNotificationRegOrUnRegisterAsyncTask extends AsyncTask<Object, Void, Integer>
   {
      /**
       * Shows the progress dialog before the background work; onPostExecute closes it whatever the
       * result.
       */
      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         showCallThroughDialog();
      }
      
      @Override
      protected Integer doInBackground(Object... arg0) {
         
         // Needs a connection, a push token and a successful mobile number lookup, and each
         // missing one gives its failure code. FALSE from the service gives
         // PUSH_NOTIFICATION_FAIL, E401 gives XSP_ERROR_UNAUTHORIZED_FAIL, and any other result
         // gives success.
         if(!Constants.release)
         {
            Log.d("On-the-go", "pushNotificationRegOrUnRegisterAsyncTask, Check Connection");
         }
         //Check Internet Connection
         if (!AppUtil.hasDataConnection(SetupActivity.this))
         {
            return NO_INTERNET_CONNECTION;
         }else{
            
            // get Google Registration id.
            String regId = MyInstanceIDListenerService.getToken();
            if(regId == null || "".equals(regId))
            {
               if(!Constants.release)
               {
                  Log.d("On-the-go", "pushNotificationRegOrUnRegisterAsyncTask, regId is empty");
               }
               
               return PUSH_NOTIFICATION_FAIL; //null regId
               
            }else{
               
               // get mobile number
               String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(SetupActivity.this, dm, "SetupActivity");
               
               if(!Constants.release)
               {
                  Log.d("On-the-go", "getMobileNumberResult: " + getMobileNumberResult);
               }
               
               if(getMobileNumberResult != null && getMobileNumberResult.equals("0"))
               {
                  AbstractConstants.XSPStatusEnum pushResult;
                  
                  // "OFFICE_CALL_INDICATOR_OFF", in any letter case, unregisters push; any other
                  // value registers with BroadSoft, passing null where runAnywhereMode passes "1".
                  if(dm.getOfficeCallIndicator().equalsIgnoreCase("OFFICE_CALL_INDICATOR_OFF"))
                  {
                     // un-register for Push Notification
                     GCMServerUtilities gcm = new GCMServerUtilities();
                     pushResult = gcm.pushNotificationUnregister(SetupActivity.this, regId);
                  }else{
                     // register/un-register for Broadsoft Notification
                     pushResult =  OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(SetupActivity.this, dm, regId, null);
                  }
                  
                  // return result of services
                  if(pushResult.equals(AbstractConstants.XSPStatusEnum.FALSE))
                  {
                     return PUSH_NOTIFICATION_FAIL;
                  }else if(pushResult.equals(AbstractConstants.XSPStatusEnum.E401) ){
                     return XSP_ERROR_UNAUTHORIZED_FAIL;
                  }else{
                     return PUSH_NOTIFICATION_SUCCESS;
                  }
                  
               }
               else
               {
                  if(!Constants.release)
                  {
                     Log.d("On-the-go", "Get mobile number failed.");
                  }
                  
                  return PUSH_NOTIFICATION_FAIL;
               }
               
            }
            
         }
      }
      
      @Override
      protected void onPostExecute(Integer result) 
      {
         super.onPostExecute(result);

         dismissCallThroughDialog();
         
         if(result.equals(NO_INTERNET_CONNECTION)){
            
            if(!Constants.release)
            {
               Log.d("On-the-go", "pushNotificationRegOrUnRegisterAsyncTask, NO_INTERNET_CONNECTION");
            }
            // The retry on this dialog reloads the wizard data; it does not repeat the
            // registration.
            showDialog(NO_INTERNET_CONNECTION);
            
         }else if(result.equals(PUSH_NOTIFICATION_FAIL)){
            
            if(!Constants.release)
            {
               Log.d("On-the-go", "pushNotificationRegOrUnRegisterAsyncTask, REG_OR_UNREG_PUSH_NOTIFICATION_FAIL");
            }
            showDialog(PUSH_NOTIFICATION_FAIL);
            
         }else if(result.equals(XSP_ERROR_UNAUTHORIZED_FAIL)){
           
           if(!Constants.release)
           {
              Log.d("On-the-go", "pushNotificationRegOrUnRegisterAsyncTask, XSP_ERROR_UNAUTHORIZED_FAIL");
           }
           // An unauthorized result shows the same push failure dialog as a plain failure.
           showDialog(PUSH_NOTIFICATION_FAIL);
         }else if(result.equals(PUSH_NOTIFICATION_SUCCESS)){
            
            if(!Constants.release)
            {
               Log.d("On-the-go", "pushNotificationRegOrUnRegisterAsyncTask, REG_OR_UNREG_PUSH_NOTIFICATION_SUCCESS");
            }
            // Only success moves the wizard to the next page.
            currentStep++;
            displayPage(currentStep);
         }
      }

   }
   
   /**
    * Refreshes the profile. When presence management is allowed, it then sets the IDAP status from
    * IdapEnableCallForward and applies the voice management settings for the current feature
    * group. Feature group "3" gives MODE_FOREIGN with CFBCFNA ON and VM OFF, "2" gives
    * MODE_MEETING and reads call forwarding always, and "NA" gives MODE_NONE with no further
    * calls. An unknown or empty feature group fails.
    */
   protected class UserModifyVoiceManagementAsyncTask extends AsyncTask<Object, Void, Integer>
   {
      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         showCallThroughDialog();
      }
      
      @Override
      protected Integer doInBackground(Object... arg0) {
         
         // Read only for the debug log; the calls below read the flag from dm again.
         String voicemailSetting = dm.getIdapEnableCallForward();

         if(!Constants.release)
         {
            Log.d("On-the-go", "UserModifyVoiceManagement - voicemailSetting: " + voicemailSetting);
         }
         
         if(!AppUtil.hasDataConnection(SetupActivity.this))
         {
            return NO_INTERNET_CONNECTION;
         }else{
            
            // call API autoRetrieveUserProfileSmartLineWithRetrvProfile5 API to refresh the profile
           UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
                  SetupActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(),
                  dm.getDevicePin());
            
            if(!Constants.release && userProfile != null)
            {
               Log.d("On-the-go", "UserModifyVoiceManagement - ResultCode:" + userProfile.getResultCode() + userProfile.getMessage());
            }
            
            if(userProfile != null && "0".equals(userProfile.getResultCode()) ){
               
               if(!Constants.release)
               {
                  Log.d("On-the-go", "UserModifyVoiceManagement - Retrieve profile Succeed");
               }
               
               // Status, IDD status and feature group are stored before the presence check, so
               // they stay updated even when a later step fails.
               dm.setStatus(userProfile.getStatus());
               dm.setIddStatus(userProfile.getIddStatus());
               dm.setFeatureGroup(userProfile.getFeatureGroup());
               
               // Without presence management no setting is sent, and the page counts as saved.
               if(dm.getAllowPresenceMgt().equals("TRUE")) // user allow to use Call Mgnt services
               {
                  // The IDAP status follows the toggle stored by page 7 or page 10.
                  String resultCode = callAPISetIDAPStatus(dm.getIdapEnableCallForward(), dm);
                  
                  if(resultCode == null)
                  {
                     return SET_IDAP_VOICEMAIL_SETTING_FAIL;
                  }else if(resultCode.equals("1008")){        
                     return ACCOUNT_INVALID_PASSWORD;
                  }else if(resultCode.equals("1016")){
                     return ACCOUNT_INVALID_DEVICE_PIN;
                  }else{
                     if(resultCode.equals("0"))
                     {
                        // check Feature Group Mode
                        String fgName = dm.getFeatureGroup();
                        if(!Constants.release)
                        {
                           Log.d("On-the-go", "UserModifyVoiceManagement - FGNAME: " + fgName);
                        }
                        
                        if(fgName == null || fgName.equals(""))
                        {
                           return SET_IDAP_VOICEMAIL_SETTING_FAIL;
                        }else{
                           
                           // Each known feature group overwrites the stored presence mode before
                           // the settings for that mode are sent.
                           if(fgName.equals("1"))
                           {
                              if(!Constants.release)
                              {
                                 Log.d("On-the-go", "UserModifyVoiceManagement - FGNAME: FGNAME_REACH_ME_EVERYWHERE");
                              }
                              
                              dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
                              
                           }else if(fgName.equals("2")){
                              
                              if(!Constants.release)
                              {
                                 Log.d("On-the-go", "UserModifyVoiceManagement - FGNAME: FGNAME_IN_A_MEETING");
                              }
                              
                              dm.setSelectedPresMgntMode("MODE_MEETING");
                              
                          }else if(fgName.equals("3")){
                              
                              if(!Constants.release)
                              {
                                 Log.d("On-the-go", "UserModifyVoiceManagement - FGNAME: FGNAME_OUT_OF_TOWN");
                              }
                              
                              dm.setSelectedPresMgntMode("MODE_FOREIGN");
                              
                          }else if(fgName.equals("4")){
                             
                              if(!Constants.release)
                              {
                                 Log.d("On-the-go", "UserModifyVoiceManagement - FGNAME: FGNAME_PRIVATE_LIFE");
                              }
                              
                              dm.setSelectedPresMgntMode("MODE_PRIVATE");
                              
                          }else if(fgName.equals("NA")){
                              
                              if(!Constants.release)
                              {
                                 Log.d("On-the-go", "UserModifyVoiceManagement - FGNAME: FGNAME_NONE");
                              }
                              
                              dm.setSelectedPresMgntMode("MODE_NONE");
                              
                          }else{
                             
                                 return SET_IDAP_VOICEMAIL_SETTING_FAIL;
                          }
                        }
                        
                        // call User modify voice management service
                        String actualFGMode = dm.getSelectedPresMgntMode();
                        
                        // MODE_EVERYWHERE and MODE_PRIVATE send CFBCFNA by the same rule as
                        // runAnywhereMode, then VM OFF; a CFBCFNA failure records step 4 and a VM
                        // failure step 5.
                        if(actualFGMode.equals("MODE_EVERYWHERE") || actualFGMode.equals("MODE_PRIVATE"))
                         {
                           String callForward = (dm.getIsIDAPUser().equals("TRUE") || dm.getLineFeature().equals("VACANT") ) &&
                                 dm.getIdapEnableCallForward().equals("TRUE")
                                 ? "ON" : "OFF";
                           
                           if(!OneCommSimultaneousActivity.callAPIUserModifyVoiceManagement("CFBCFNA", callForward, dm))
                           {
                              callForwardAsyncFailAtAPIIndex = 4;
                              return SET_IDAP_VOICEMAIL_SETTING_FAIL;
                           }
                        
                           if(!Constants.release)
                           {
                              Log.d("On-the-go", "CFBCFNA " + callForward + " Success");
                           }
                           
                           if(!OneCommSimultaneousActivity.callAPIUserModifyVoiceManagement("VM", "OFF", dm))
                           {
                              callForwardAsyncFailAtAPIIndex = 5;
                              return SET_IDAP_VOICEMAIL_SETTING_FAIL;
                           }
                           else{
                              
                              if(!Constants.release)
                              {
                                 Log.d("On-the-go", "VM OFF Success");
                              }
                              
                              return SET_IDAP_VOICEMAIL_SETTING_SUCCESS;
                           }

                        }
                        else if(actualFGMode.equals("MODE_FOREIGN"))
                        {
                           // ON CFBCFNA
                           if(!OneCommSimultaneousActivity.callAPIUserModifyVoiceManagement("CFBCFNA", "ON", dm))
                           {
                              // MODE_FOREIGN records 5 for a CFBCFNA failure and 6 for a VM
                              // failure.
                              callForwardAsyncFailAtAPIIndex = 5;
                              return SET_IDAP_VOICEMAIL_SETTING_FAIL;
                           }
                        
                           if(!Constants.release)
                           {
                              Log.d("On-the-go", "CFBCFNA ON Success");
                           }
                           
                           // OFF VM
                           if(!OneCommSimultaneousActivity.callAPIUserModifyVoiceManagement("VM", "OFF", dm))
                           {
                              callForwardAsyncFailAtAPIIndex = 6;
                              return SET_IDAP_VOICEMAIL_SETTING_FAIL;
                           }
                           else{
                              
                              if(!Constants.release)
                              {
                                 Log.d("On-the-go", "VM OFF Success");
                              }
                              
                              return SET_IDAP_VOICEMAIL_SETTING_SUCCESS;
                           }

                        }
                        else if(actualFGMode.equals("MODE_MEETING"))
                        {
                           //Call XSP API for check CFA status
                           String encodedStringXSP = dm.getEncodedAuthXSP();
                           // MODE_MEETING first reads call forwarding always over XSI to learn
                           // whether a meeting forward is active.
                           String forwardURLPart = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/callforwardingalways";
                           HttpXSPUtil httpXSPUtil = new HttpXSPUtil(Constants.XSP_HOST, forwardURLPart, encodedStringXSP);
                           
                           HttpResponse httpResponseResult = httpXSPUtil.runGetResponse(getApplicationContext());
                           
                           if(httpResponseResult != null)
                           {
                              if(httpResponseResult.getStatusLine().getStatusCode() == 200 )
                              {
                                 if(!Constants.release)
                                 {
                                    Log.d("On-the-go", "Call OK, with 200 responseCode, " + httpResponseResult.getStatusLine().getReasonPhrase());
                                 }
                                 
                                 String currentMeetingNumber = null;
                                 
                                 InputStream in = null;
                                 try{
                                    in = httpResponseResult.getEntity().getContent();
                                    
                                    if(!Constants.release)
                                    {
                                       Log.d("On-the-go", "UserModifyVoiceManagement - httpGetResult is not NULL");
                                    }
                        
                                     //  get meeting mode from Broadsoft
                                     DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                                     Document doc = dBuilder.parse(in);
                                     doc.getDocumentElement().normalize();
                                     
                                     // A missing "active" element throws and ends in
                                     // SET_IDAP_VOICEMAIL_SETTING_FAIL. forwardToPhoneNumber is
                                     // optional, and the meeting number stays null when it is
                                     // absent.
                                     String msgStatus = doc.getElementsByTagName("active").item(0).getTextContent();
                                     
                                     if(doc.getElementsByTagName("forwardToPhoneNumber").item(0) != null )
                                     {
                                        currentMeetingNumber = doc.getElementsByTagName("forwardToPhoneNumber").item(0).getTextContent();
                                     }
                                     
                                     if(!Constants.release)
                                     {
                                        Log.d("On-the-go", "XML active: " + msgStatus);
                                     }
                                     
                                     if(!Constants.release)
                                     {
                                        Log.d("On-the-go", "XML address: " + currentMeetingNumber);
                                     }
                                     
                                     // Only the exact text "true" counts as being in a meeting,
                                     // and the meeting number is stored only then.
                                     if(msgStatus.equals("true"))
                                     {
                                        // User is in Meeting Mode
                                        dm.setMeetingStatus("TRUE");
                                        dm.setLastUseMeetingNumber(currentMeetingNumber);
                                        
                                     }else{
                                        // User is not in Meeting mode
                                        dm.setMeetingStatus("FALSE");
                                     }
                                  
                                  } catch (Exception e) {
                                     
                                     if(!Constants.release)
                                     {
                                        Log.d("On-the-go", "UserModifyVoiceManagement - httpGetResult is not NULL, but exception  " + e.getLocalizedMessage());
                                     }
                                     return SET_IDAP_VOICEMAIL_SETTING_FAIL;
                                     
                                  }finally{
                                     try {
                                        if(in != null)
                                        {
                                           in.close();
                                        }
                                     } catch (IOException e) {
                                        e.printStackTrace();
                                        return SET_IDAP_VOICEMAIL_SETTING_FAIL;
                                     }
                                  }
                                  
                                  // Voicemail is turned ON only when no meeting forward is active;
                                  // an active one is left as it is and counts as success. A
                                  // failure records step 1.
                                  if(dm.getMeetingStatus().equals("FALSE"))
                                  {
                                     if(!OneCommSimultaneousActivity.callAPIUserModifyVoiceManagement("VM", "ON", dm))
                                     {
                                        callForwardAsyncFailAtAPIIndex = 1;
                                        return SET_IDAP_VOICEMAIL_SETTING_FAIL;
                                     }
                                     else{
                                        
                                        if(!Constants.release)
                                        {
                                           Log.d("On-the-go", "VM ON Success");
                                        }
                                        
                                        return SET_IDAP_VOICEMAIL_SETTING_SUCCESS;
                                     }
                                     
                                  }else{
                                     //in meeting mode
                                     return SET_IDAP_VOICEMAIL_SETTING_SUCCESS;
                                  }
                                 
                              }else if(httpResponseResult.getStatusLine().getStatusCode() == 401 ){
                                 // 401: unauthorized
                                 if(!Constants.release)
                                 {
                                    Log.d("On-the-go", "Call Fail, with code " + httpResponseResult.getStatusLine().getStatusCode()
                                          + " Reason: " + httpResponseResult.getStatusLine().getReasonPhrase()
                                          + " Entity: " + httpResponseResult.getEntity());
                                 }
                                 
                                 return XSP_ERROR_UNAUTHORIZED_FAIL;
                                 
                              }else{
                                 
                                 if(!Constants.release)
                                 {
                                    Log.d("On-the-go", "Call Fail, with code " + httpResponseResult.getStatusLine().getStatusCode()
                                          + " Reason: " + httpResponseResult.getStatusLine().getReasonPhrase()
                                          + " Entity: " + httpResponseResult.getEntity());
                                 }
                                 
                                 return SET_IDAP_VOICEMAIL_SETTING_FAIL; 
                              }
                              
                           }else{
                              
                              if(!Constants.release)
                              {
                                 Log.d("On-the-go", "UserModifyVoiceManagement - HttpResponse is  NULL");
                              }
                              
                              return SET_IDAP_VOICEMAIL_SETTING_FAIL;
                           }
                           
                        }
                        // MODE_NONE - do nothing
                        else{
                           return SET_IDAP_VOICEMAIL_SETTING_SUCCESS;
                        }
                     }
                     else
                     {
                        return SET_IDAP_VOICEMAIL_SETTING_FAIL;
                     }
                  }
                  
               }else{
                  if(!Constants.release)
                  {
                     Log.d("On-the-go", "NOT Subscribed: Presence Mgnt - No API needed to be call");
                  }
                  
                  return SET_IDAP_VOICEMAIL_SETTING_SUCCESS;
               }
               
            }else if(userProfile != null && "1008".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("Matched") ){
               
               return ACCOUNT_INVALID_PASSWORD;
               
            }else if(userProfile != null && "1016".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("devicePIN") ){

               return ACCOUNT_INVALID_DEVICE_PIN;
               
            }else{
               return SET_IDAP_VOICEMAIL_SETTING_FAIL;
            }
         }
      }
      
      @Override
      protected void onPostExecute(Integer result) {
         super.onPostExecute(result);
         
         // The dialog is closed first; only SET_IDAP_VOICEMAIL_SETTING_SUCCESS moves the wizard
         // on.
         dismissCallThroughDialog();
         
         if(result.equals(NO_INTERNET_CONNECTION))
         {
            showDialog(NO_INTERNET_CONNECTION);
            
         }else if(result.equals(ACCOUNT_INVALID_PASSWORD)){
            
            showDialog(ACCOUNT_INVALID_PASSWORD);
            
         }else if(result.equals(ACCOUNT_INVALID_DEVICE_PIN)){
            
            showDialog(ACCOUNT_INVALID_DEVICE_PIN);
            
         }else if(result.equals(SET_IDAP_VOICEMAIL_SETTING_FAIL)){
            
            if(!Constants.release)
            {
               Log.d("On-the-go", "SET_IDAP_VOICEMAIL_SETTING_FAIL");
            }
            showDialog(SET_IDAP_VOICEMAIL_SETTING_FAIL);
            
         }else if(result.equals(SET_IDAP_VOICEMAIL_SETTING_SUCCESS)){
            
            if(!Constants.release)
            {
               Log.d("On-the-go", "SET_IDAP_VOICEMAIL_SETTING_SUCCESS");
            }
            // Success moves to the next entry of availablePage, or past the end, which closes the
            // wizard.
            currentStep++;
            displayPage(currentStep);
         }
      }
   }
   /*************************************
    * User Modify VM end
    *************************************/

   private void displayStatus() {
   }

	/*
	 *  Async Task: Add callThrough Alias
	 */
	protected class UserAddAliasListAsyncTask extends AsyncTask<Object, Void, Integer> {
		
		/**
		 * Shows the progress dialog; onPostExecute closes it. In between, the number is checked,
		 * passed through remove852, rejected if it is not a mobile number or is blocked, and the
		 * alias is added only when a connection exists.
		 */
		@Override
		protected void onPreExecute () {
			super.onPreExecute();
			
			showCallThroughDialog();
			
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// The number arrives as the first parameter; Next on page 6 passes the saved
			// call-through number.
			String phoneNumber = (String) params[0];	
			if (!Constants.release)
				Log.d("On-the-go","add Alias: phoneNumber "+  phoneNumber);
			
			// Check if user input phoneNumber is valided //
			if (phoneNumber == null || phoneNumber.equals("") || !DialPadActivity.checkDestinationIsNumber(phoneNumber))
				return MOBILE_NUMBER_NOT_HK_NUM;
			
			// Remove 852 from phone number
			phoneNumber = CallNumberProcess.remove852(phoneNumber);
			
			// check mobile number prefix
			if (!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(phoneNumber)) {
				return MOBILE_NUMBER_NOT_HK_NUM;
			}
			
			// check blocked list
			if (CallNumberProcess.isNumberBlocked(phoneNumber, SetupActivity.this)
					|| CallNumberProcess.isCallNumberBlocked(phoneNumber, SetupActivity.this))
				return MOBILE_NUMBER_BLOCKED;
			
			// check data connection
			if (!AppUtil.hasDataConnection(SetupActivity.this))
				return NO_INTERNET_CONNECTION;

			// add alias
			String result = callAPIUserAddAliasList(phoneNumber);
			// A null API result is a failure, as is any code other than "0", "1008" or "1016".
			if (result == null)
				return ADD_ALIAS_FAIL;
			
			if (result.equals("1008"))
				return ACCOUNT_INVALID_PASSWORD;
			
			if (result.equals("1016"))
				return ACCOUNT_INVALID_DEVICE_PIN;
			
			// alias added
			if (result.equals("0"))
				return ADD_ALIAS_SUCCESS;
			
			return ADD_ALIAS_FAIL;
		}
		
		@Override
		protected void onPostExecute(Integer errorID) {
			super.onPostExecute(errorID);
			
			dismissCallThroughDialog();
			
			if (errorID.equals(NO_INTERNET_CONNECTION)){
				showDialog(NO_INTERNET_CONNECTION);
			}
			else if (errorID.equals(MOBILE_NUMBER_NOT_HK_NUM)){
				showDialog(MOBILE_NUMBER_NOT_HK_NUM);
			}
			else if (errorID.equals(MOBILE_NUMBER_BLOCKED)){
				showDialog(MOBILE_NUMBER_BLOCKED);
			}
			else if (errorID.equals(ACCOUNT_INVALID_PASSWORD)){
				showDialog(ACCOUNT_INVALID_PASSWORD);
			}
			else if (errorID.equals(ACCOUNT_INVALID_DEVICE_PIN)){
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			}
			else if (errorID.equals(ADD_ALIAS_FAIL)){
				showDialog(ADD_ALIAS_FAIL);
			}
			else if (errorID.equals(ADD_ALIAS_SUCCESS)){
				currentStep++;
				displayPage(currentStep);
			}
		}
	}
	
	/*
	 *  Async Task: Setup Subscribed Service
	 */
	private class SetupSubscribedServiceAsyncTask extends AsyncTask<Object, Void, Integer> {

		/**
		 * Shows the loading dialog. Until this task reaches its success branch, no Next or Back
		 * handler exists, so only the back key and the dialogs act.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showRetrieveLineTypeDialog();	
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// The connection is checked up front only for voicemail subscribers; for other
			// accounts a missing connection surfaces through the calls below.
			if (dm.getVoicemail().equals("TRUE") && !AppUtil.hasDataConnection(SetupActivity.this))
				return NO_INTERNET_CONNECTION;

			// restricted account states are returned as they are
			int accountStatusRes = DialPadActivity.callAPICheckAccountStatus(SetupActivity.this, dm);
			// Account states 1, 2, 3, 5, 6 and 7 are passed straight back as results.
			// onPostExecute shows dialog 7012 for 7, dialog 7011 for 6, dialog 3 for 3, dialog
			// 1 for both 1 and 2, and dialog 7028 for 5.
			if (accountStatusRes == 3 
					|| accountStatusRes == 2 
					|| accountStatusRes == 1
					|| accountStatusRes == 7 
					|| accountStatusRes == 6
					|| accountStatusRes == 5){
				return accountStatusRes;
			}
			
			// check if have SIM ring
			if (dm.getAllowSIMRing().equals("TRUE")) {
				// haveSIMRing, haveCallThru, haveVMIntegration, haveSoftPhone and
				// allowPresenceMgnt are only ever set to true here, so a retry keeps a true value
				// from an earlier run. The four flags set with the conditional operator below are
				// assigned on every run.
				if (!Constants.release) Log.d("On-the-go","Subscribed: SIM Ring");
				haveSIMRing = true;
			}
			
			// check if have call through
			if (dm.getAllowCallThrough().equals("TRUE")) {
				if (!Constants.release) Log.d("On-the-go","Subscribed: Call Thru");
				haveCallThru = true;
			}
			
			// check if have VMIntegration
			if(dm.getVmIntegrationBox().equals("TRUE")){
				if (!Constants.release) Log.d("On-the-go","Subscribed: haveVMIntegration");
				haveVMIntegration = true;
			}
			
			// check if have SoftPhone
			if(dm.getSoftphone().equals("TRUE")){
				if (!Constants.release) Log.d("On-the-go","Subscribed: haveSoftPhone");
				haveSoftPhone = true;
			}
			
			// check if allow presence management
			if(dm.getAllowPresenceMgt().equals("TRUE")){
				if (!Constants.release) Log.d("On-the-go","Subscribed: allowPresenceMgnt");
				allowPresenceMgnt = true;
			}

			
			// check if have alternative number
			haveAltNum = dm.getAlternativeNumber().equals("TRUE") ? true : false;
			
			// check if have CommSave role
			haveCommSaveRole = dm.getHaveCommSaveRole().equals("TRUE") ? true : false;
			
			// check if OneComm user
			haveOneCommRole = dm.getIsOneCommUser().equals("TRUE") ? true : false;
			
			// check if have voicemail
			haveVoicemail = dm.getVoicemail().equals("TRUE") ? true : false;
			
			// Retrieve user profile
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
					SetupActivity.this,
					dm.getPID(),
					dm.getUID(),
					dm.getPwd(),
					dm.getDevicePin());

			// On success the names are stored before the line type is read, so page 1 can show
			// them even if the line type step fails. getLineType is called unforced and reuses a
			// stored line feature without a query.
			if (userProfile!=null && "0".equals(userProfile.getResultCode())){

				if (!Constants.release) Log.d("On-the-go","SetupSubscribedServiceAsyncTask - Retrieve profile Succeed");

				// Store Data
				dm.setUserFirstName(userProfile.getUserFName());
				dm.setUserLastName(userProfile.getUserLName());

				// Get Line Type
				String lineFeature = getLineType(false,
						dm,
						dm.getPID(),
						dm.getUID(),
						dm.getPwd(),
						dm.getBwUsername(),
						dm.getDevicePin());
				
				// Check Line Type result
				if (lineFeature != null) {
					if (!Constants.release) Log.d("On-the-go","SetupSubscribedServiceAsyncTask - Line Feature has been updated - "+ lineFeature);
					
					// Update line feature
					dm.setLineFeature(lineFeature);
					
					if (!Constants.release) Log.d("On-the-go","Line Type - Get Line Type - "+ dm.getLineFeature());
					
					// Check if have Idap
					if (dm.getIsIDAPUser().equals("TRUE"))
						haveIdap  = true;
					
					if (!Constants.release)
						Log.d("On-the-go","haveSIMRing:"+haveSIMRing+",haveCallThru:"+haveCallThru+",haveVMIntegration:"+haveVMIntegration
								+",haveAltNum:"+haveAltNum+",haveCommSave:"+haveCommSaveRole
								+",haveIdap:"+haveIdap);

					//Split Page according to userProfile
					if (availablePage != null){
						// The old list is cleared and replaced, so every successful load builds
						// the page list from scratch.
						availablePage.clear();
						availablePage = null;
					}
					
					availablePage = new ArrayList<Integer>();
					
					// The order of the adds is the display order. A BroadWorks OneComm user with
					// call-through, IDAP and voicemail on line IL gets [8, 1, 2, 7, 9]. A
					// metaswitch user with SIM ring and voicemail gets [1], since metaswitch skips
					// pages 8, 2 and 9 and clears the portal password need.
					if (dm.getPlatform().equals("metaswitch")) {
						dm.setNeedSetPortalPassword("FALSE");
					} else if (haveOneCommRole) {
						availablePage.add(8);
					}
					
					if (haveSIMRing || haveCallThru) {
						availablePage.add(1);
						
						if (!dm.getPlatform().equals("metaswitch")) {
							availablePage.add(2);
						}
					}
					
					if (haveIdap)
						availablePage.add(7);

					// Check unactivated
					if(dm.getLineFeature().equals("VACANT") && dm.getIsSL_User().equals("TRUE")){
						// Page 10 is added for a VACANT line of an SL user, after page 7 when both
						// apply.
						availablePage.add(10);
					}

					// Voicemail page is not shown on the metaswitch platform
					if (haveVoicemail && !"metaswitch".equals(dm.getPlatform())) {
						availablePage.add(9);				
					}				
					
					if (!Constants.release)
						Log.d("On-the-go","Available Page: "+availablePage.toString());

					// The list can be empty when no service applies; displayPage(0) then closes
					// the wizard at once.
					return RETRV_LINE_TYPE_SUCCESS;

				} else {
					// A null line type counts as no connection when the connection is gone, and as
					// a line type failure otherwise.
					if (!AppUtil.hasDataConnection(SetupActivity.this))
						return NO_INTERNET_CONNECTION;
					
					if (!Constants.release) Log.d("On-the-go","SetupSubscribedServiceAsyncTask - GetLineFeature fail");

					return RETRV_LINE_TYPE_FAIL;
				}


			} else {

				// Password and PIN failures need both the code and the matching message text;
				// everything else is a profile failure.
				if(userProfile != null && userProfile.getResultCode() != null && (userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched"))){
					if (!Constants.release) Log.d("On-the-go","auto retrieve profile fail - 1008 - Password incorrect");
					return ACCOUNT_INVALID_PASSWORD;
				}else if (userProfile != null && userProfile.getResultCode() != null && (userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN"))){
					if (!Constants.release) Log.d("On-the-go","auto retrieve profile fail - 1016 - Device Pin Invalid");
					return ACCOUNT_INVALID_DEVICE_PIN;
				}else{
					return RETRIEVE_USER_PROFILE_FAIL;
				}
			}	
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// The loading dialog closes before any result dialog or page is shown.
			dismissRetrieveLineTypeDialog();

			if (result.equals(NO_INTERNET_CONNECTION)){
				showDialog(NO_INTERNET_CONNECTION);
			} else if (result.equals(ACCOUNT_INVALID_PASSWORD) || result.equals(7)) {
				showDialog(ACCOUNT_INVALID_PASSWORD);
			} else if (result.equals(ACCOUNT_INVALID_DEVICE_PIN) || result.equals(6)) {
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			} else if (result.equals(RETRV_LINE_TYPE_FAIL)){
				showDialog(RETRV_LINE_TYPE_FAIL);
			} else if (result.equals(RETRV_USER_REQUEST_FAIL)){
				showDialog(RETRV_USER_REQUEST_FAIL);
			} else if (result.equals(RETRV_LINE_TYPE_INVALID)){
				showDialog(RETRV_LINE_TYPE_INVALID);
			} else if (result.equals(3)){
				showDialog(3);
			} else if (result.equals(2) || result.equals(1)){
				showDialog(1);
			} else if (result.equals(RETRIEVE_USER_PROFILE_FAIL) || result.equals(5)){
				showDialog(RETRIEVE_USER_PROFILE_FAIL);
			} else if (result.equals(RETRV_LINE_TYPE_SUCCESS)) {
				// set Listener
				setupCallThruNumInputListener();
				setupButtonListener();
				// currentStep keeps its value across retries, so a retry returns to the same
				// index, which is now looked up in the rebuilt list.
				displayPage(currentStep);
			}
		}
	}

	/*
	 *  Async Task: Set One Comm Password
	 */
	protected class SetOneCommPortalPasswordAsyncTask extends AsyncTask<Object, Void, Integer> {
		
		@Override
		protected void onPreExecute () {
			super.onPreExecute();
			
			showCallThroughDialog();
			
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// The password must be non-empty and pass DialPadActivity.checkDestinationIsNumber;
			// "123456" is sent, while "abc123" gives the invalid-input dialog.
			String password = (String) params[0];	
			if (!Constants.release)
				Log.d("On-the-go","set OneComm portal password");
			
			// Check if user input password is valid
			if (password == null || password.equals("") || !DialPadActivity.checkDestinationIsNumber(password))
				return SET_ONECOMM_PORTAL_PASSWORD_INVALID_INPUT;
			
			// check data connection
			if (!AppUtil.hasDataConnection(SetupActivity.this))
				return NO_INTERNET_CONNECTION;

			// set password
			int statusCode = callAPISetBwPassword(password, dm);
			
			// Only these three results stop here. SET_ONECOMM_PORTAL_PASSWORD_FAIL from the call
			// does not, and the outcome then depends on the profile refresh below.
			if (statusCode == ACCOUNT_INVALID_PASSWORD)
				return ACCOUNT_INVALID_PASSWORD;
			
			if (statusCode == ACCOUNT_INVALID_DEVICE_PIN)
				return ACCOUNT_INVALID_DEVICE_PIN;
			
			if (statusCode == SET_ONECOMM_PORTAL_PASSWORD_INVALID_BW_PASSWORD)
				return SET_ONECOMM_PORTAL_PASSWORD_INVALID_BW_PASSWORD;
			
			// Retrieve user profile
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
					SetupActivity.this,
					dm.getPID(),
					dm.getUID(),
					dm.getPwd(),
					dm.getDevicePin());
			
			if (!Constants.release && userProfile != null){
				Log.d("On-the-go","set OneComm portal password - retrvProfile ResultCode:"+userProfile.getResultCode()+userProfile.getMessage());
			}
			

			// On success the stored password is taken from the refreshed profile, not from the
			// typed input, together with status and IDD status.
			if (userProfile!=null && "0".equals(userProfile.getResultCode())){

				if (!Constants.release) Log.d("On-the-go","set OneComm portal password - Retrieve profile Succeed");

				// Store Data
				dm.setBwPassword(userProfile.getBwPassword());				
				dm.setStatus(userProfile.getStatus());
				dm.setIddStatus(userProfile.getIddStatus());
				
				return SET_ONECOMM_PORTAL_PASSWORD_SUCCESS;
				
			} else {
				return SET_ONECOMM_PORTAL_PASSWORD_FAIL;
			}
		}
		
		@Override
		protected void onPostExecute(Integer errorID) {
			super.onPostExecute(errorID);
			
			dismissCallThroughDialog();
			
			if (errorID.equals(NO_INTERNET_CONNECTION)){
				showDialog(NO_INTERNET_CONNECTION);
			}
			else if (errorID.equals(SET_ONECOMM_PORTAL_PASSWORD_INVALID_INPUT)){
				showDialog(SET_ONECOMM_PORTAL_PASSWORD_INVALID_INPUT);
			}
			else if (errorID.equals(SET_ONECOMM_PORTAL_PASSWORD_INVALID_BW_PASSWORD)){
				showDialog(SET_ONECOMM_PORTAL_PASSWORD_INVALID_BW_PASSWORD);
			}
			else if (errorID.equals(ACCOUNT_INVALID_PASSWORD)){
				showDialog(ACCOUNT_INVALID_PASSWORD);
			}
			else if (errorID.equals(ACCOUNT_INVALID_DEVICE_PIN)){
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			}
			else if (errorID.equals(SET_ONECOMM_PORTAL_PASSWORD_FAIL)){
				showDialog(SET_ONECOMM_PORTAL_PASSWORD_FAIL);
			}
			else if (errorID.equals(SET_ONECOMM_PORTAL_PASSWORD_SUCCESS)){
				
				// Clearing the flag stops displayPage from hiding Back for this reason on later
				// pages.
				dm.setNeedSetPortalPassword("FALSE");
				
				currentStep++;
				displayPage(currentStep);
			}
		}
	}
	
	/**
	 * Saves the page 1 numbers on BroadWorks. It validates each subscribed number and updates the
	 * profile names, then sets either the BroadWorks Anywhere location, for Anywhere or recording
	 * accounts, or the mobility and simultaneous ring numbers over XSI. Last it stores the mobile
	 * number on the platform and, for OneComm users, the gateway entry, applying reach-me-anywhere
	 * on a first setup on the way.
	 */
	protected class SetBroadWorksMobileNumberAsyncTask extends
			AsyncTask<Object, Void, Integer> {
		/**
		 * Captured on the main thread in onPreExecute, so the background code can tell a first
		 * setup, where Back is hidden, from a later edit.
		 */
		private boolean naviBackIsShown;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Show dialog
			showCallThroughDialog();
			naviBackIsShown = naviBack.isShown();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			Integer returnCode = 0;
			String callThruNumber = (String) params[0];
			String simRingNumber = (String) params[1];
			// Params 2 and 3 hold the first and last name entered on page 1.
			String broadworkUsername = (String) params[2];
			String broadworkPassword = (String) params[3];

			if (!Constants.release)
				Log.d("On-the-go", "set number: callThruNumber "
						+ callThruNumber);
			if (!Constants.release)
				Log.d("On-the-go", "set number: simRingNumber " + simRingNumber);

			// A subscribed service's number must be numeric, a Hong Kong mobile after remove852,
			// and on neither blocked list; the first failing check returns its code.
			if (haveCallThru) {
				// validate not empty and a number
				if (callThruNumber == null || callThruNumber.equals("")
						|| !(DialPadActivity.checkDestinationIsNumber(callThruNumber))) {
					return MOBILE_NUMBER_NOT_HK_NUM;
				}
				// validate if HK number
				callThruNumber = CallNumberProcess.remove852(callThruNumber);
				if (!(CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(callThruNumber))) {
					return MOBILE_NUMBER_NOT_HK_NUM;
				}
				// validate for black list
				if (CallNumberProcess.isNumberBlocked(callThruNumber, SetupActivity.this)
						|| CallNumberProcess.isCallNumberBlocked(callThruNumber, SetupActivity.this)) {
					returnCode = MOBILE_NUMBER_BLOCKED;
					return returnCode;
				}
			}

			if (haveSIMRing) {
				// validate not empty and a number
				if (simRingNumber == null || simRingNumber.equals("")
						|| !(DialPadActivity.checkDestinationIsNumber(simRingNumber))) {
					return MOBILE_NUMBER_NOT_HK_NUM;
				}
				
				// validate if HK number
				simRingNumber = CallNumberProcess.remove852(simRingNumber);
				if (!(CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(simRingNumber))) {
					return MOBILE_NUMBER_NOT_HK_NUM;
				}
				
				// validate for black list
				if (CallNumberProcess.isNumberBlocked(simRingNumber, SetupActivity.this)
						|| CallNumberProcess.isCallNumberBlocked(simRingNumber, SetupActivity.this)) {
					returnCode = MOBILE_NUMBER_BLOCKED;
					return returnCode;
				}
			}
			// Numbers of services that are not subscribed skipped the checks above and only go
			// through remove852 here.
			callThruNumber = CallNumberProcess.remove852(callThruNumber);
			simRingNumber = CallNumberProcess.remove852(simRingNumber);

			// checking device has network connection
			if (!AppUtil.hasDataConnection(SetupActivity.this)) {
				returnCode = NO_INTERNET_CONNECTION;
				return returnCode;
			}
			
			// update the user profile, then refresh it by profile 5
			String retrvProfileResult = callAPIUpdateUserProfile(
					broadworkUsername, broadworkPassword, dm);

			// A null result from the profile update falls through to
			// MOBILE_NUMBER_USER_PROFILE_SET_FAIL at the end, as does any code other than "0",
			// "1008" or "1016".
			if (retrvProfileResult != null){
				if (retrvProfileResult.equals("0")) {
					UserProfile retrvProfile5 = PlatformAPI.
							autoRetrieveUserProfileSmartLineWithRetrvProfile5(SetupActivity.this, dm.getPID(),
									dm.getUID(), dm.getPwd(), dm.getDevicePin());					
					
					if (!Constants.release)
						Logger.d("SetBroadWorksMobileNumberAsyncTask\nretrvProfile ResultCode: " + retrvProfile5.getResultCode() + "\nretrvProfile Message:" + retrvProfile5.getMessage());
					
					// A refresh that fails with any other code leaves the stored values as they
					// were, and the save goes on.
					if (retrvProfile5 != null
							&& "0".equals(retrvProfile5.getResultCode())) {
						dm.setStatus(retrvProfile5.getStatus());
						dm.setIddStatus(retrvProfile5.getIddStatus());
						dm.setUserFirstName(retrvProfile5.getUserFName());
						dm.setUserLastName(retrvProfile5.getUserLName());
						dm.setBroadworkAnywhere(retrvProfile5.getBwAnywhere());
					} else {
						if (retrvProfile5 != null
								&& "1008".equals(retrvProfile5.getResultCode())
								&& retrvProfile5.getMessage().contains("Matched")) {
							returnCode = ACCOUNT_INVALID_PASSWORD;
							return returnCode;
						}
						if (retrvProfile5 != null
								&& "1016".equals(retrvProfile5.getResultCode())
								&& retrvProfile5.getMessage().contains("devicePIN")) {
							returnCode = ACCOUNT_INVALID_DEVICE_PIN;
							return returnCode;
						}
					}
					
					// Anywhere or recording accounts set the number as the BroadWorks Anywhere
					// location; all other accounts go through mobility and simultaneous ring.
					if (dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
						if (haveCallThru || haveSIMRing) {
							// Both stored numbers take the SIM ring value here.
							dm.setLastUseSimRingNumber(simRingNumber);
							dm.setCallThroughMobileNumber(simRingNumber);
							// Call Broadworks Anywhere - Get DN Address
							String oldDN = HttpXSPUtil.broadworksAnywhereGetDN(SetupActivity.this);
							// The old location decides the next call: null fails, "E401" means
							// unauthorized, "" adds a new location, and any other number is
							// changed to the new one.
							if(oldDN == null){
								if (!Constants.release)
									Log.d("On-the-go", "SetBroadWorksMobileNumberAsyncTask - broadworksAnywhereGetDN result: oldDN is null ");
								returnCode = MOBILE_NUMBER_SET_FAIL;
								return returnCode;
							} else if(oldDN.equalsIgnoreCase("E401")){
								returnCode = XSP_ERROR_UNAUTHORIZED_FAIL;
								return returnCode;
							} else{
								if (!Constants.release)
									Log.d("On-the-go", "SetBroadWorksMobileNumberAsyncTask - broadworksAnywhereGetDN result: oldDN: " + oldDN);
							}
							
							if(oldDN.equals("")){
								if (!Constants.release)
									Log.d("On-the-go", "SetBroadWorksMobileNumberAsyncTask - going to add number for broadworks anywhere.");
								// No Broadworks Anywhere number yet
								AbstractConstants.XSPStatusEnum xspStatusEnum = HttpXSPUtil.broadworksAnywhereAddNewNumber(SetupActivity.this, simRingNumber);
								if(xspStatusEnum.equals(AbstractConstants.XSPStatusEnum.FALSE)){
									returnCode = MOBILE_NUMBER_SET_FAIL;
									return returnCode;
								}
							} else{
								if (!Constants.release)
									Log.d("On-the-go", "SetBroadWorksMobileNumberAsyncTask - going to modify number for broadworks anywhere.");
								// For user already set broadwork anywhere number
								AbstractConstants.XSPStatusEnum xspStatusEnum = HttpXSPUtil.broadworksAnywhereModifyPhoneNumber(SetupActivity.this, oldDN, simRingNumber);
								if(xspStatusEnum.equals(AbstractConstants.XSPStatusEnum.FALSE)){
									returnCode = MOBILE_NUMBER_SET_FAIL;
									return returnCode;
								}
							}
							
							// The number was stored just above, so with a non-empty number the
							// Back visibility captured in onPreExecute decides: when it was
							// hidden, as on a first setup, reach-me-anywhere is applied.
							if (dm.getCallThroughMobileNumber().equals("") || !naviBackIsShown) {
								AbstractConstants.XSPStatusEnum runAnywhereMode = runAnywhereMode(dm.getlastUseSimRingNumber());
							    if(runAnywhereMode.equals(AbstractConstants.XSPStatusEnum.FALSE)){
							    	returnCode = SET_REACH_ME_ANYWHERE_FAIL;
									return returnCode;
							    }else if(runAnywhereMode.equals(AbstractConstants.XSPStatusEnum.E401)){
							    	returnCode = XSP_ERROR_UNAUTHORIZED_FAIL;
									return returnCode;
							    }
							}
							
						}
						
						// Call Broadworks Anywhere - Get Detail
						String answerConfirmation = HttpXSPUtil.broadworksAnywhereGetSimRingDetial(SetupActivity.this, simRingNumber);
						// The answer-confirmation setting for the number is fetched and stored;
						// null fails and "E401" is unauthorized. This runs even when neither
						// call-through nor SIM ring is subscribed.
						if (answerConfirmation == null) {
							returnCode = MOBILE_NUMBER_SET_FAIL;
							return returnCode;
						} else if (answerConfirmation.equalsIgnoreCase("E401")) {
							returnCode = XSP_ERROR_UNAUTHORIZED_FAIL;
							return returnCode;
						} else {
							dm.setAnswerConfirmationRequired(answerConfirmation);
						}

					} else {					
						// Call Thru - Set Mobile Number
						if (haveCallThru) {
							// Call-through writes the number to BroadWorks mobility. A put result
							// of 1103 stores it locally, 1105 means unauthorized, and any other
							// result fails.
							String authency = dm.getEncodedAuthXSP();
							String url = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/broadworksmobility";
							
							if (!Constants.release)
								Log.d("On-the-go", "call API setupHttpBroadWorksMobilityXML, URL: https://xsp.provider.example" + url);
							String setupHttpBroadWorksMobilityXML = HttpXSPUtil.setupHttpBroadWorksMobilityXML(callThruNumber);
							int httpPutResult = new HttpXSPUtil(Constants.XSP_HOST, url, authency, setupHttpBroadWorksMobilityXML).runPut(getApplicationContext());
							if (!Constants.release)
								Log.d("On-the-go","httpPutResult");

							if (httpPutResult == 1103) {
								dm.setCallThroughMobileNumber(callThruNumber);
								if (!Constants.release)
									Log.d("On-the-go", "Call Thru - Set Mobile Number OKAY");
							} else if (httpPutResult == 1105) {
								return XSP_ERROR_UNAUTHORIZED_FAIL;
							} else {
								return MOBILE_NUMBER_SET_FAIL;
							}
						} else {
							// Without call-through the number is stored locally with no request.
							dm.setCallThroughMobileNumber(callThruNumber);
						}

						// Call Thru - Set SIM Ring Number
						if (haveSIMRing) {
							if (!Constants.release)
								Log.d("On-the-go","Call Thru - Set SIM Ring Number = Call Thru Number");
							// Stored before modifySimRingNumber, which is passed the value read
							// back from dm.
							dm.setLastUseSimRingNumber(simRingNumber);
							AbstractConstants.XSPStatusEnum xspStatusEnum = modifySimRingNumber(dm.getlastUseSimRingNumber());
							if(xspStatusEnum.equals(AbstractConstants.XSPStatusEnum.E401)){
								returnCode = XSP_ERROR_UNAUTHORIZED_FAIL;
								return returnCode;
							} else if(xspStatusEnum.equals(AbstractConstants.XSPStatusEnum.FALSE)){
								return MOBILE_NUMBER_SET_FAIL;
							} else{
								// As in the Anywhere branch, reach-me-anywhere is applied when no
								// number is stored or Back was hidden.
								if (dm.getCallThroughMobileNumber().equals("") || !naviBackIsShown) {
								    AbstractConstants.XSPStatusEnum runAnywhereMode = runAnywhereMode(dm.getlastUseSimRingNumber());
								    if(runAnywhereMode.equals(AbstractConstants.XSPStatusEnum.FALSE)){
								    	returnCode = SET_REACH_ME_ANYWHERE_FAIL;
										return returnCode;
								    } else if(runAnywhereMode.equals(AbstractConstants.XSPStatusEnum.E401)){
								    	returnCode = XSP_ERROR_UNAUTHORIZED_FAIL;
										return returnCode;
								    }
								}
							}
							if (!Constants.release)
								Log.d("On-the-go","Call Thru - API Call Successfully - Set SIM Ring Number = Call Thru Number");
						} else {
							// SIM ring is not active: only keep the number locally
							dm.setLastUseSimRingNumber(simRingNumber);
						}
					}
					// The platform mobile number is set last, after the XSI steps. On success,
					// IsOneCommUser "FALSE" finishes, "TRUE" also adds or deletes the gateway
					// entry as getAllowFmiGateWay says, and any other value gives
					// FMI_GATEWAY_SET_FAIL. Example: "TRUE" with the gateway not allowed and no
					// stored line port has nothing to delete and succeeds.
					String setMobileResult = callAPISetMobileNumber(callThruNumber, dm);
					if (setMobileResult != null
							&& setMobileResult.equals("0")) {
						//not to call FMI if One Comm User FALSE
						if (dm.getIsOneCommUser().equals("FALSE")) {
							returnCode = MOBILE_NUMBER_SET_SUCCESS;
						} else if (dm.getIsOneCommUser().equals("TRUE")) {//to check wheather user want to allow/disable IFMC
							boolean intCallinGWResult = dm.getAllowFmiGateWay() == true ? 
									callAPIFMIGateWay(callThruNumber) : callAPIDelFMIGateWay(dm);
								if (intCallinGWResult){
									returnCode = MOBILE_NUMBER_SET_SUCCESS;
								} else {
									returnCode = FMI_GATEWAY_SET_FAIL;
								}						
						} else {
							returnCode = FMI_GATEWAY_SET_FAIL;
						}
						return returnCode;
					} else {
						return MOBILE_NUMBER_SET_FAIL;
					}
				} else if(retrvProfileResult.equals("1008")){
					returnCode = ACCOUNT_INVALID_PASSWORD;
					return returnCode;
				} else if(retrvProfileResult.equals("1016")){
					returnCode = ACCOUNT_INVALID_DEVICE_PIN;
					return returnCode;
				}
			}
			return MOBILE_NUMBER_USER_PROFILE_SET_FAIL;
			
		}

		@Override
		protected void onPostExecute(Integer returnCode) {
			super.onPostExecute(returnCode);
			// The progress dialog closes before any result dialog. A number failure goes through
			// showDialogCallThruSetFail, so the failed-step index is appended to its text.
			dismissCallThroughDialog();
			if (returnCode.equals(NO_INTERNET_CONNECTION)) {
				// The retry on this dialog reruns the subscribed-service load, not the number
				// save.
				showDialog(NO_INTERNET_CONNECTION);
			}else if (returnCode.equals(MOBILE_NUMBER_NOT_HK_NUM)){
				showDialog(MOBILE_NUMBER_NOT_HK_NUM);
			} else if (returnCode.equals(MOBILE_NUMBER_BLOCKED)) {
				showDialog(MOBILE_NUMBER_BLOCKED);
			} else if (returnCode.equals(XSP_ERROR_UNAUTHORIZED_FAIL)) {
				showDialog(XSP_ERROR_UNAUTHORIZED_FAIL);
			} else if (returnCode.equals(MOBILE_NUMBER_SET_FAIL)) {
				showDialogCallThruSetFail();
			} else if (returnCode.equals(FMI_GATEWAY_SET_FAIL)){
				showDialogFMIGatewaySetFail();
			} else if (returnCode.intValue() == MOBILE_NUMBER_USER_PROFILE_SET_FAIL) {
				showDialog(MOBILE_NUMBER_USER_PROFILE_SET_FAIL);
			}else if (returnCode.equals(MOBILE_NUMBER_SET_SUCCESS)) {
				// testOnlyOnePage keeps the user on page 1 with the success note.
				if (SetupActivity.this.testOnlyOnePage) {
					displayNumberSetupSuccessNotify();
				}
				else {
					SetupActivity.this.currentStep++;
					displayPage(SetupActivity.this.currentStep);
				}
			}else if (returnCode.equals(ACCOUNT_INVALID_PASSWORD)) {
				showDialog(ACCOUNT_INVALID_PASSWORD);
			}else if (returnCode.equals(ACCOUNT_INVALID_DEVICE_PIN)) {
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			} else if (returnCode.equals(SET_REACH_ME_ANYWHERE_FAIL)) {
				showDialog(SET_REACH_ME_ANYWHERE_FAIL);
			}
		}
	}

	/**
	 * Sends the chosen voicemail language; softphone-only accounts, without presence management or
	 * SIM ring, also switch to out-of-town mode. On success it stores the language, applies the
	 * app locale again when multiLanguage is on, and moves on.
	 */
	protected class ModifyUserLanguageRequestAsyncTask extends AsyncTask<Object, Void, Integer> {
		/**
		 * Kept in a field so onPostExecute can store the language that was sent.
		 */
		String selectedLanguage = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Show dialog
			showCallThroughDialog();
		}
		
		@Override
		protected Integer doInBackground(Object... params) {
			
			selectedLanguage = (String) params[0];
			String modifyResult = callAPIModifyUserLanguageRequest(selectedLanguage, dm);
			Integer returnCode = MODIFY_USER_LANGUAGE_REQUEST_FAIL;
			
			if (modifyResult != null && (modifyResult.equals("0"))) {
				returnCode = MODIFY_USER_LANGUAGE_REQUEST_SUCCESS;
				// Out-of-town results map as follows: 2016 passes through to its dialog in
				// onPostExecute, 2017 becomes unauthorized, 2009 counts as success, and anything
				// else gives MODIFY_LANGUAGE_OUT_OF_TOWN_FAIL.
				if (haveSoftPhone && !allowPresenceMgnt && !haveSIMRing) {
					String tempGcmRegisterID = MyInstanceIDListenerService.getToken();

					int outOfTownModeResult = CallMgntPresenceMgntActivity.outOfTownMode(dm, tempGcmRegisterID, SetupActivity.this);
					
					if (outOfTownModeResult == 2016) {
						returnCode = 2016;
					} else if (outOfTownModeResult == 2017) {
						returnCode = XSP_ERROR_UNAUTHORIZED_FAIL;
					} else if (outOfTownModeResult == 2009) {
						returnCode = MODIFY_USER_LANGUAGE_REQUEST_SUCCESS;
					} else {
						returnCode = MODIFY_LANGUAGE_OUT_OF_TOWN_FAIL;
					}
				} else {
					returnCode = MODIFY_USER_LANGUAGE_REQUEST_SUCCESS;
				}
				
			} else if(modifyResult != null && modifyResult.equals("1008")){
				// A password or PIN failure replaces the default code; any other result stays
				// MODIFY_USER_LANGUAGE_REQUEST_FAIL.
				returnCode = ACCOUNT_INVALID_PASSWORD;
			}else if(modifyResult != null && modifyResult.equals("1016")){
				returnCode = ACCOUNT_INVALID_DEVICE_PIN;
			}
			
			return returnCode;
		}

		@Override
		protected void onPostExecute(Integer returnCode) {
			super.onPostExecute(returnCode);
			dismissCallThroughDialog();
			
			if (!Constants.release)
				Log.d("On-the-go", "part result: " + returnCode);
			if (returnCode.intValue() == ACCOUNT_INVALID_PASSWORD) {
				showDialog(ACCOUNT_INVALID_PASSWORD);
			} else if (returnCode.intValue() == ACCOUNT_INVALID_DEVICE_PIN) {
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			} else if (returnCode.intValue() == MODIFY_USER_LANGUAGE_REQUEST_FAIL) {
				showDialog(MODIFY_USER_LANGUAGE_REQUEST_FAIL);
			} else if (returnCode.intValue() == MODIFY_LANGUAGE_OUT_OF_TOWN_FAIL) {
				showDialog(MODIFY_LANGUAGE_OUT_OF_TOWN_FAIL);
			} else if (returnCode.intValue() == 2016) {
				// VoIP on 3G is not allowed
				CallMgntPresenceMgntActivity.showDialogVOIP_3G_NOT_ALLOWED(SetupActivity.this);
			} else if (returnCode.intValue() == MODIFY_USER_LANGUAGE_REQUEST_SUCCESS) {
				// The voicemail language is stored only after the server has accepted it.
				dm.setUserRequestLanguage(selectedLanguage);
				// The app locale comes from the "LANGUAGE" preference, not from the voicemail
				// language; a missing value reads as "default" and falls to English below.
				String languageToLoad  = sp.getString("LANGUAGE", "default");
				if (Constants.multiLanguage) {
					Configuration config = new Configuration();
					// "en", and any value other than "zh", selects English; only "zh" selects
					// Chinese.
					if(languageToLoad.equals("en")) { 
						Locale locale = new Locale("en"); 
						Locale.setDefault(locale);
						Configuration localeConfig = getBaseContext().getResources().getConfiguration();
						localeConfig.locale = locale; 
						getBaseContext().getResources().updateConfiguration(localeConfig, getBaseContext().getResources().getDisplayMetrics());
						
					} else if(languageToLoad.equals("zh")) { 
						Locale locale = new Locale("zh"); 
						Locale.setDefault(locale);
						Configuration localeConfig = getBaseContext().getResources().getConfiguration();
						localeConfig.locale = locale; 
						getBaseContext().getResources().updateConfiguration(localeConfig, getBaseContext().getResources().getDisplayMetrics());
						
					} else { 
						Locale locale = new Locale("en"); 
						Locale.setDefault(locale);
						Configuration localeConfig = getBaseContext().getResources().getConfiguration();
						localeConfig.locale = locale; 
						getBaseContext().getResources().updateConfiguration(localeConfig, getBaseContext().getResources().getDisplayMetrics());

					}
					getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
					// the language step ends a first setup on the main tabs itself
					if (LoginActivity.isFirstSetup)
					{
						LoginActivity.isFirstSetup = false;
						Intent mainScreenIntent = 
	                			new Intent(SetupActivity.this, IFMCInternetCallTabActivity.class);
	                	mainScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                	finish();
			            startActivity(mainScreenIntent);
					}
					
					else
					{
						// reload the setting screen with the new language
						Intent mainScreenIntent = new Intent(SetupActivity.this, SettingActivity.class);
						mainScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		            	finish();
		            	startActivity(mainScreenIntent);
					}
					
				}
				// Also runs after either restart above, and is the only way forward when
				// multiLanguage is off; on the last page it closes the wizard.
				SetupActivity.this.currentStep++;
				displayPage(SetupActivity.this.currentStep);
			} else if (returnCode.intValue() == XSP_ERROR_UNAUTHORIZED_FAIL) {
				showDialog(XSP_ERROR_UNAUTHORIZED_FAIL);
			}
		}
	}

}
