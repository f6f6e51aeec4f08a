package com.obmemex.mobile.hktsmartline.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SwitchCompat;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import java.util.Arrays;
import java.util.List;

/**
 * Base screen for the multi-step setup flow. It holds the views of every step, the service flags
 * and the result codes the steps report. onCreate binds the views and starts loading the
 * subscribed services.
 */
public class AbstractSetupActivity extends CustomActivity  {
    private static final int SESSION_ID_CALL_FAIL = 9002;
    protected static final String URL_REGEX = "^\\w+://.*";

    /**
     * These flags are static, so they are shared by every instance in the process and keep their
     * values after this activity is destroyed.
     */
    public static boolean needSwitchToSetup = false;
    public static boolean needForceLogout = false;
    public static boolean goBackFromSetupToKeypad = false;

    SharedPreferences sp;
    SharedPreferences.Editor editor;

    ScrollView stepNumberSetting;
    TextView numSetupHeader, numSetupSuccessNotify, idapCallForwardTitle;
    EditText firstNameInput, lastNameInput, callThruNumInput;
    LinearLayout idapCallForwardPart1, callThruLayout, ngn3CallForwardPart1;
    /**
     * Holds a mode value; its values are not defined in this class.
     */
    int doctorPhoneMode;
    private ProgressDialog mCallThroughDialog;

    //IDAP version
    ScrollView stepIdapCallForward;
    ToggleButton idapCallForwardPart1WarningToggleBtn;
    TextView idapCallForwardDetails1;
    TextView idapCallForwardDetails2;

    //NGN3 version
    ScrollView stepNgn3CallForward;
    ToggleButton ngn3CallForwardPart1WarningToggleBtn;

    /**
     * These step views stay null until onCreate binds them, so they must not be used before then.
     */
    ScrollView stepVmPhoneSys = null;
    TextView vmPhoneSysTitle = null;
    TextView vmPhoneSysPartTitle = null;
    LinearLayout vmPhoneSysPart1 = null;
    LinearLayout vmPhoneSysPart2 = null;
    TextView vmPhoneSysPart2ForwardNum = null;
    CheckBox vmPhoneSysPart2WarningCheckBox = null;

    ScrollView stepMobileForward = null;
    TextView mobileForwardPartTitle = null;
    LinearLayout mobileForwardPart1 = null;
    LinearLayout mobileForwardPart2 = null;
    TextView mobileForwardPart2ForwardNum = null;
    CheckBox mobileForwardPart2WarningCheckBox = null;
    TextView mobileForwardPart2Note1 = null;
    TextView mobileForwardPart2Note2 = null;
    ScrollView stepOneCommPortalPwd = null;
    TextView oneCommPortalPwdPartTitle = null;
    EditText oneCommPortalPwdInput = null;
    TextView idapCallForwardDetails = null;
    ScrollView stepVoicemailLanguage = null;
    View naviNext = null;
    ImageView imageNext = null;
    protected ImageButton naviBack = null;
    ImageButton naviLogout = null;
    TextView labelOfficeCallTitle = null;
    ImageView labelOfficeCallBtn = null;
    SwitchCompat labelOfficeCallSwitch = null;
    ScrollView labelOfficeCallLayout = null;
    ScrollView doctorNumberScrollview = null;
    EditText directNumberEdittext = null;
    Spinner phoneSystemModelSpinner = null;
    EditText phoneSystemNumberEdittext = null;
    EditText phonebookUrlEdittext = null;
    List<String> spinner_values = null;
    SwitchCompat vmEnglishSwitch = null;
    SwitchCompat vmCantoneseSwitch = null;
    SwitchCompat vmPutonghuaSwitch = null;
    ArrayAdapter<String> phoneSystemAdapter = null;

    String ForceDefineMobileNumber = null;
    String PredefinedMobileNumber = null;

    /**
     * Every service flag stays false until the subscribed services have been loaded, so checks
     * that run earlier see no services.
     */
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
    boolean allowLogout = false;

    DataManipulate dm = null;

    //A List to hold the page to be show
    protected List<Integer> availablePage = null;

    //Mark down current step in setup
    protected int currentStep = 0;
    private int totalStep = 3;

    int callForwardAsyncFailAtAPIIndex = 0 ;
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
     * Group names are compared as strings; "NA" stands for no group selected.
     */
    private final String FGNAME_NONE = "NA";
    private final String FGNAME_REACH_ME_EVERYWHERE = "1";
    private final String FGNAME_IN_A_MEETING = "2";
    private final String FGNAME_OUT_OF_TOWN = "3";
    private final String FGNAME_PRIVATE_LIFE = "4";
    private final int PUSH_NOTIFICATION_FAIL = 6000;
    private final int PUSH_NOTIFICATION_SUCCESS = 6001;

    //For testing only
    private boolean testOnlyTwoPage = false;
    protected boolean testOnlyOnePage = false;
    private boolean testsippwlogin = true;
    private Boolean InDoctorSetUp= false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, otherwise every lookup
        // returns null and the first setter call throws.
        setContentView(R.layout.activity_setup);

        //For SharedPreference Setting Initialization
        sp = getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
        // Edits made through this editor are only stored after apply or commit is called on it.
        editor = sp.edit();

        // Cleared on entry so a request to open setup is only acted on once.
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
        // OR-ing in the underline flag keeps the view's existing paint flags, such as
        // anti-aliasing, instead of replacing them.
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
        vmEnglishSwitch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The three voicemail language switches act as a radio group: turning one on
                // clears the other two and disables itself, so it cannot be switched off again.
                // The only way to change the language is to pick another one, which keeps at most
                // one checked.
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
                // Same exclusive rule as the English switch, with Cantonese as the locked choice.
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
                // Same exclusive rule as the English switch, with Putonghua as the locked choice.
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
        // Arrays.asList returns a fixed-size list backed by the array, so add or remove on
        // spinner_values throws UnsupportedOperationException.
        spinner_values = Arrays.asList(getResources().getStringArray(R.array.pabx_model_spinner_value));

        // dm must exist before the OneComm check below and before the background task starts.
        dm = new DataManipulate(this);
        // The null check comes first so a missing flag does not throw; the match is exact and
        // case-sensitive, so "true", null or any other value falls to note2.
        if(dm.getIsOneCommUser() != null &&  dm.getIsOneCommUser().equals("TRUE")){
            vmPhoneSysTitle.setText(getString(R.string.setup_vm_setup_note1));
        }else{
            vmPhoneSysTitle.setText(getString(R.string.setup_vm_setup_note2));
        }

        //Load the subscribed services in the background
        new SetupSubscribedServiceAsyncTask().execute();
    }

    /**
     * Replaces the number-entry header and call-through input with the success notice. It also
     * reveals the office-call labelling section that the user continues with.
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

}
