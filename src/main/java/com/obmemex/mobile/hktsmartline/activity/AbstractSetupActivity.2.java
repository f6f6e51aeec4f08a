package com.obmemex.mobile.hktsmartline.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;
import java.util.List;

/**
 * Base screen of the setup wizard, which shows one page at a time. availablePage maps each step
 * index, counted from 0, to a page id from 1 to 11, and displayPage switches on that id.
 */
public class AbstractSetupActivity extends CustomActivity {
    /**
     * Set to true only in displayPage, when the wizard runs past its range while the back button
     * is not shown. Nothing in this class clears it.
     */
    public static boolean goBackFromSetupToKeypad = false;

    ScrollView stepNumberSetting;
    TextView numSetupHeader;
    EditText callThruNumInput;
    EditText lastNameInput;
    EditText firstNameInput;
    LinearLayout callThruLayout;


    ScrollView stepIdapCallForward;
    LinearLayout idapCallForwardPart1;
    TextView idapCallForwardDetails1;
    ToggleButton idapCallForwardPart1WarningToggleBtn;

    ScrollView stepNgn3CallForward;
    ToggleButton ngn3CallForwardPart1WarningToggleBtn;

    TextView numSetupSuccessNotify;

    ScrollView stepVmPhoneSys = null;
    LinearLayout vmPhoneSysPart1 = null;
    LinearLayout vmPhoneSysPart2 = null;
    TextView vmPhoneSysPart2ForwardNum = null;
    CheckBox vmPhoneSysPart2WarningCheckBox = null;

    ScrollView stepMobileForward = null;
    LinearLayout mobileForwardPart1 = null;
    LinearLayout mobileForwardPart2 = null;
    TextView mobileForwardPart2ForwardNum = null;
    CheckBox mobileForwardPart2WarningCheckBox = null;

    ScrollView stepOneCommPortalPwd = null;
    ScrollView stepVoicemailLanguage = null;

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



    ImageView imageNext = null;
    protected ImageButton naviBack = null;

    /**
     * Ordered page ids for this wizard run. Its size is the number of steps, and the last index
     * gets the confirm icon instead of next.
     */
    protected List<Integer> availablePage = null;

    String ForceDefineMobileNumber = null;
    boolean allowLogout = false;

    DataManipulate dm = null;

    SharedPreferences.Editor editor;
    SharedPreferences sp;

    /**
     * Counts onItemSelected calls on the doctor-model spinner. It is never reset in this class.
     */
    private int spinnerCount = 0;



    /**
     * Null until page 11 has been shown and true after that. In this class it is only written to
     * the log.
     */
    private Boolean InDoctorSetUp;



    /**
     * Shows the page for one step index. An index outside 0 to size-1 closes the activity instead
     * of showing a page.
     */
    protected void displayPage(int step) {
        // A user allowed SIM ring or call-through who has no call-through number yet gets no back
        // button, and allowLogout is set. These checks never make the button visible again or
        // reset allowLogout.
        if (dm.getAllowSIMRing().equals("TRUE") || dm.getAllowCallThrough().equals("TRUE")) {
            if (dm.getCallThroughMobileNumber().equals("")) {
                naviBack.setVisibility(View.INVISIBLE);
                allowLogout = true;
            }
        }

        if (!Constants.release) Log.d("On-the-go", "IFMCInternetTab onCreate, haveOneCommRole: " + dm.getIsOneCommUser().equals("TRUE") + " needSetPortalPwd: " + dm.getNeedSetPortalPassword());
        // One Comm users who still have to set a portal password are held in the wizard the same
        // way.
        if (dm.getIsOneCommUser().equals("TRUE") && dm.getNeedSetPortalPassword().equals("TRUE")) {
            naviBack.setVisibility(View.INVISIBLE);
            allowLogout = true;
        }

        if (!Constants.release) Log.d("On-the-go", "step page: " + step);
        if (!Constants.release) Log.d("On-the-go", "availablePage size: " + availablePage.size());

        // With 4 pages, steps 0 to 3 show a page, while step 4 or -1 goes to the else branch and
        // finishes.
        if (step >= 0 && step < availablePage.size()) {
            String imageURI;
            // With 4 pages, only step 3 shows the confirm icon.
            if (step == availablePage.size() - 1) imageURI = "@drawable/ic_btn_circle_confirm";
            else imageURI = "@drawable/ic_btn_circle_next";

            // The icon is resolved by name at run time, so renaming either drawable breaks this
            // lookup without a compile error.
            final int resourceID = getResources().getIdentifier(imageURI, null, getPackageName());
            Drawable myImage = getResources().getDrawable(resourceID);
            imageNext.setImageDrawable(myImage);

            // Every step container is hidden first, so exactly one is made visible below. A new
            // page's container must be added to this list too.
            stepNumberSetting.setVisibility(View.GONE);
            stepIdapCallForward.setVisibility(View.GONE);
            stepNgn3CallForward.setVisibility(View.GONE);
            stepVmPhoneSys.setVisibility(View.GONE);
            stepMobileForward.setVisibility(View.GONE);
            stepOneCommPortalPwd.setVisibility(View.GONE);
            stepVoicemailLanguage.setVisibility(View.GONE);
            doctorNumberScrollview.setVisibility(View.GONE);
            labelOfficeCallLayout.setVisibility(View.GONE);
            // Cleared on every page change. Only page 11 builds it again.
            phoneSystemAdapter = null;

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

                    ForceDefineMobileNumber = dm.getForceDefineMobileNumber();

                    // The stored number is prefilled only when the force flag is null or "FALSE".
                    // With "TRUE", the block below replaces it with the predefined number.
                    if (!dm.getCallThroughMobileNumber().equals("")) {
                        if (ForceDefineMobileNumber != null) {
                            if (ForceDefineMobileNumber.equals("FALSE")) callThruNumInput.setText(dm.getCallThroughMobileNumber());
                        } else callThruNumInput.setText(dm.getCallThroughMobileNumber());
                    }

                    firstNameInput.setText(dm.getUserFirstName());
                    lastNameInput.setText(dm.getUserLastName());

                    // A null flag leaves the field's focusability and background as they already
                    // were.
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

                    // The match ignores case. Any other value, including an empty one, leaves the
                    // switch off.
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
                    // The listener is set again each time this page is shown, and the new one
                    // replaces the old. Only checking the box opens the dialog; unchecking it does
                    // nothing.
                    vmPhoneSysPart2WarningCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) showDialog(7007);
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
                            if (isChecked) showDialog(7008);
                        }
                    });
                    break;

                case 7: // IDAP call forward
                    stepIdapCallForward.setVisibility(View.VISIBLE);
                    idapCallForwardPart1.setVisibility(View.VISIBLE);
                    // The SIP number fills both placeholders of the format string.
                    idapCallForwardDetails1.setText(String.format(getString(R.string.setup_idap_call_forward_option_intro3), dm.getSipNumber(), dm.getSipNumber()));

                    // This is an exact, case-sensitive match. Page 10 reads the same flag ignoring
                    // case.
                    if (dm.getIdapEnableCallForward().equals("TRUE")) idapCallForwardPart1WarningToggleBtn.setChecked(true);
                    else idapCallForwardPart1WarningToggleBtn.setChecked(false);
                    break;

                case 8: // One Comm portal password
                    stepOneCommPortalPwd.setVisibility(View.VISIBLE);
                    break;

                case 9: // voicemail language
                    stepVoicemailLanguage.setVisibility(View.VISIBLE);

                    if (!Constants.release) Log.d("On-the-go", "voicemailLanguageRbtnGroup: " + dm.getUserRequestLanguage());

                    // An empty or unknown language falls back to English.
                    if (dm.getUserRequestLanguage().equals(getString(R.string.setup_vm_lang_option1))) vmEnglishSwitch.setChecked(true);
                    else if (dm.getUserRequestLanguage().equals(getString(R.string.setup_vm_lang_option2))) vmCantoneseSwitch.setChecked(true);
                    else if (dm.getUserRequestLanguage().equals(getString(R.string.setup_vm_lang_option3))) vmPutonghuaSwitch.setChecked(true);
                    else vmEnglishSwitch.setChecked(true);

                    break;

                case 10: // NGN3 call forward
                    stepNgn3CallForward.setVisibility(View.VISIBLE);
                    if (dm.getIdapEnableCallForward().equalsIgnoreCase("TRUE")) {
                        ngn3CallForwardPart1WarningToggleBtn.setChecked(true);
                        // The label is set directly here because textOn and textOff are only
                        // assigned below. Later toggles use those two strings.
                        ngn3CallForwardPart1WarningToggleBtn.setText(getString(R.string.common_on));
                    } else {
                        ngn3CallForwardPart1WarningToggleBtn.setChecked(false);
                        ngn3CallForwardPart1WarningToggleBtn.setText(getString(R.string.common_off));
                    }
                    ngn3CallForwardPart1WarningToggleBtn.setTextOff(getString(R.string.common_off));
                    ngn3CallForwardPart1WarningToggleBtn.setTextOn(getString(R.string.common_on));
                    break;
            case 11: // doctor setup

                InDoctorSetUp =true;
                doctorNumberScrollview.setVisibility(View.VISIBLE);
                directNumberEdittext.setVisibility(View.VISIBLE);
                phoneSystemModelSpinner.setVisibility(View.VISIBLE);
                phoneSystemNumberEdittext.setVisibility(View.VISIBLE);
                phonebookUrlEdittext.setVisibility(View.VISIBLE);

                // The adapter is rebuilt from the string array each time this page is shown. The
                // order of that array must match the position-to-mode switch in the listener
                // below.
                phoneSystemAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.pabx_model_spinner));
                phoneSystemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                phoneSystemModelSpinner.setAdapter(phoneSystemAdapter);

                // Empty stored values leave the field as it is.
                if (!dm.getFixedNumber().equalsIgnoreCase("")) {
                    directNumberEdittext.setText(dm.getFixedNumber());
                }

              if(!dm.getDoctorPabxMode().equalsIgnoreCase("")){
                 // The stored mode is looked up in spinner_values by equals, not in the adapter's
                 // array, so both lists must share the same order.
                 int pos = spinner_values.indexOf(dm.getDoctorPabxMode());

                 phoneSystemModelSpinner.setSelection(pos);
              }


              if (!dm.getDoctorPabxPrimeNum().equalsIgnoreCase("")) {

                  phoneSystemNumberEdittext.setText(dm.getDoctorPabxPrimeNum());
              }

              if(!dm.getDoctorPhoneBookUrl().equalsIgnoreCase("")){

                  phonebookUrlEdittext.setText(dm.getDoctorPhoneBookUrl());
              }





                // Pressing Next on the keyboard moves focus to the spinner and opens its dropdown.
                // Returning true consumes every editor action, not only Next.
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

                phoneSystemModelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        // the first call comes from the initial selection, not from the user
                        if (++spinnerCount > 1)  {
                            // Focus and the keyboard move to the number field only from the second
                            // selection onward.
                            phoneSystemNumberEdittext.requestFocus();
                            phoneSystemNumberEdittext.performClick();

                            showKeyboard(phoneSystemNumberEdittext);

                        }



                        // Each selection is written at once under "doctorcallmode". commit writes
                        // synchronously on the calling thread. A position above 9 leaves the
                        // stored mode unchanged.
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
                        // Stores the mode for the spinner's current position, with the same
                        // mapping as onItemSelected. Both switches must be kept in step.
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
            // Leaving the wizard with the back button hidden, as on first setup, marks a return to
            // the keypad. isShown is also false when any ancestor view is not visible.
            if (!Constants.release) Log.d("On-the-go", "naviBack shown? " + naviBack.isShown());
            if (!naviBack.isShown()) {
                if (!Constants.release) Log.d("On-the-go", "Go back to Keypad");
                goBackFromSetupToKeypad = true;
            }
            this.finish();
        }
    }

    /**
     * With step 0 and 4 pages, the text reads as the step string, then 1, then the "of" string,
     * then 4.
     */
    private String formatPageText(int step) {
        return getString(R.string.setup_text_step) + " " + (step + 1) + " " + getString(R.string.setup_text_of) + " " + availablePage.size();
    }


    /**
     * Runs on its own thread because of the sleeps. The three calls go out about 3 seconds apart,
     * so the whole sequence takes around 6 seconds.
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
                // Spaces the requests 3 seconds apart. If the thread is interrupted, the trace is
                // printed and the next call is made straight away.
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
}
