/*
 * Lets the user choose where calls go while they are in a meeting: to a typed or picked number, or
 * to voicemail. The caller gets the choice back as the "MEETING_CHOICE_NUMBER" extra with
 * RESULT_OK, and then the screen closes. The stored meeting status, last used number, mode and
 * voicemail flag all come from DataManipulate. displayStatus and fwdMobile turn that state into
 * the two checkboxes and their text colours. showIosAlert opens the number dialog. Numbers picked
 * from the phone book (request 3001) or from ContactActivity (request 2001) come back through
 * onActivityResult, which reopens that dialog prefilled.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obmemex.mobile.hktsmartline.ContactActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.CustomDialog.IosDialog;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;

/**
 * Screen that edits the in-a-meeting forwarding choice and returns it to the activity that started
 * it.
 */
public class CallMgntPresenceMgntMeetingActivity extends CustomActivity {

    /**
     * Request code used by showAlert's contact button when it starts ContactActivity;
     * onActivityResult matches on it.
     */
    private final int PRES_MGNT_ALERT_INTENT = 2001;
    /**
     * Prompt value that this screen's handlers pass to showIosAlert.
     */
    private final String SELECT_IN_A_MEETING = "SELECT_IN_A_MEETING";

    LinearLayout llMeetingDetail = null;
    TextView txtMeetingNumber = null;
    TextView fwdMobileMsg,fwdVmMsg1,fwdVmMsg2;
    CheckBox forwardToMobileImg,forwardToVmImg;
    Button editBtn;
    /**
     * Shared source of stored state for every method here; onCreate must create it before
     * displayStatus or showIosAlert read from it.
     */
    DataManipulate dm = null;
    boolean allowForwardToMobile;
    boolean allowForwardToVm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm_in_a_meeting);

        // Created before the mode check and displayStatus below, because both read from it.
        dm = new DataManipulate(this);
        String selectedPresMgntMode = dm.getSelectedPresMgntMode();

        // When the stored mode is not meeting mode, the number dialog opens at once so a number
        // can be entered straight away.
        if (!selectedPresMgntMode.equals("MODE_MEETING")) {
            showIosAlert(SELECT_IN_A_MEETING,"");

        }
        txtMeetingNumber = (TextView) findViewById(R.id.pm_in_a_meeting_mobile_number);
        forwardToMobileImg = (CheckBox ) findViewById(R.id.forward_to_mobile_image);
        forwardToVmImg = (CheckBox ) findViewById(R.id.forward_to_vm_image);
        editBtn = (Button) findViewById(R.id.pm_in_a_meeting_edit);
        fwdMobileMsg = (TextView) findViewById(R.id.pm_fwd_mobile_msg);
        fwdVmMsg1 = (TextView) findViewById(R.id.pm_fwd_vm_msg1);
        fwdVmMsg2 = (TextView) findViewById(R.id.pm_fwd_vm_msg2);
        // CompoundButton toggles itself before onClick runs. Tapping an already checked mobile box
        // therefore unchecks it, and the else branch checks it again. When voicemail was the
        // checked box, voicemail is cleared and either branch opens the number dialog.
        forwardToMobileImg.setOnClickListener(v -> {
            if (forwardToVmImg.isChecked()) {
                forwardToVmImg.setChecked(false);
                if (txtMeetingNumber.getText() == "") {
                    showIosAlert(SELECT_IN_A_MEETING,"");
                }else{
                    showIosAlert(SELECT_IN_A_MEETING,"");
                }
            }
            else{
                forwardToMobileImg.setChecked(true);
            }
        });

        // The reverse case: if mobile was checked, tapping voicemail returns an empty number and
        // finishes straight away. If voicemail was already checked, the click's own toggle is
        // undone so it stays checked.
        forwardToVmImg.setOnClickListener(v -> {
            if (forwardToMobileImg.isChecked()) {
                forwardToMobileImg.setChecked(false);
                Intent data = new Intent();
                data.putExtra("MEETING_CHOICE_NUMBER", "");
                setResult(RESULT_OK, data);
                finish();
            }else {
                forwardToVmImg.setChecked(true);
            }

        });
        // Opens the dialog prefilled from the stored number; fwdMobile(false) makes this button
        // unclickable while voicemail is shown.
        editBtn.setOnClickListener(v -> {
            showIosAlert(SELECT_IN_A_MEETING,"");
        });


        // Draws the first state after all views and listeners exist, since displayStatus touches
        // those views.
        displayStatus();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws each time the screen returns to the foreground, for example after a contact
        // picker, so the checkboxes match stored state again.
        displayStatus();
    }

    /**
     * Chooses one of three cases. Meeting mode with status "FALSE" shows voicemail. Meeting mode
     * with "TRUE" shows mobile. Any other mode shows mobile with an N/A label. The last line then
     * writes the stored number into the label in every case, so the N/A text is replaced.
     */
    private void displayStatus(){

        String meetingStatus = dm.getMeetingStatus();
        String meetingNumStr = dm.getLastUseMeetingNumber();
        String currentMode = dm.getSelectedPresMgntMode();

        // Debug logging runs only when Constants.release is false; the same guard appears
        // throughout.
        if (!Constants.release) {
            Log.d("On-the-go", "meetingNum: " + meetingNumStr + "meetingStatus: " + meetingStatus + "currentMode: " + currentMode);
        }

        if (meetingStatus.equals("FALSE") && currentMode.equals("MODE_MEETING")) {
            fwdMobile(false);
        }else if(meetingStatus.equals("TRUE") && currentMode.equals("MODE_MEETING")){
            txtMeetingNumber.setText(meetingNumStr);
            fwdMobile(true);
        }else{
            txtMeetingNumber.setText(getString(R.string.common_na));
            fwdMobile(true);
        }
        txtMeetingNumber.setText(meetingNumStr);
    }

    /**
     * true highlights the forward-to-mobile side and enables the edit button; false greys that
     * side, disables editing and highlights the voicemail text. In both cases exactly one checkbox
     * ends up checked.
     */
    public void fwdMobile(boolean status){

        if (status) {
            forwardToVmImg.setChecked(false);
            forwardToMobileImg.setChecked(true);
            fwdMobileMsg.setTextColor(ContextCompat.getColor(this, R.color.black));
            txtMeetingNumber.setTextColor(ContextCompat.getColor(this, R.color.background_title));
            editBtn.setTextColor(ContextCompat.getColor(this, R.color.granblue_to_grey_design));
            editBtn.setClickable(true);
            fwdVmMsg1.setTextColor(ContextCompat.getColor(this, R.color.color_gray));
            fwdVmMsg2.setTextColor(ContextCompat.getColor(this, R.color.color_gray));

        }else {
            forwardToVmImg.setChecked(true);
            forwardToMobileImg.setChecked(false);
            fwdMobileMsg.setTextColor(ContextCompat.getColor(this, R.color.color_gray));
            txtMeetingNumber.setTextColor(ContextCompat.getColor(this, R.color.color_gray));
            editBtn.setTextColor(ContextCompat.getColor(this, R.color.color_gray));
            // Blocks editing the number while voicemail is the displayed choice.
            editBtn.setClickable(false);
            fwdVmMsg1.setTextColor(ContextCompat.getColor(this, R.color.black));
            fwdVmMsg2.setTextColor(ContextCompat.getColor(this, R.color.background_title));
        }

    }


    /**
     * Hides the soft keyboard using the window token of the given field.
     */
    private void closeSoftKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * Prefill order: a non-empty contactNumber wins; otherwise every remaining branch uses the
     * stored last meeting number. Confirm validates and returns, Cancel redraws the checkboxes,
     * and the phone-book button starts the picker.
     */
    public void showIosAlert(String prompt, String contactNumber) {
        String meetingNumStr = dm.getLastUseMeetingNumber();;
        String meetingStatus = dm.getMeetingStatus();

        IosDialog iosDialog = new IosDialog(this,"IN_A_MEETING_ALERT");

        if(contactNumber != null && !contactNumber.equals("")){
            iosDialog.setMeetingInputPhoneNumber(contactNumber);
        }else if(meetingStatus.equals("TRUE")){
            iosDialog.setMeetingInputPhoneNumber(meetingNumStr);
        }else if(meetingStatus.equals("FALSE") && dm.getSelectedPresMgntMode().equals("MODE_MEETING")){
            iosDialog.setMeetingInputPhoneNumber(meetingNumStr);
        }else{
            iosDialog.setMeetingInputPhoneNumber(meetingNumStr);
        }



        iosDialog.setCancelable(false);
        iosDialog.setCancelable(false);
        iosDialog.setPositiveButton(getString(R.string.common_confirm), view -> {
            // Passes the entry through CallNumberProcess.remove852, then rejects null, empty or
            // longer-than-8 results. An 8-character result passes and a 9-character one shows the
            // invalid-number alert.
            String meetingChoiceNumber = CallNumberProcess.remove852(iosDialog.getMeetingInputPhoneNumber());
            if (meetingChoiceNumber == null|| meetingChoiceNumber.equals("") ||meetingChoiceNumber.length() > 8) {
                new AlertDialog.Builder(CallMgntPresenceMgntMeetingActivity.this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.call_mgnt_fixed_line_prompt_invalid_number).setCancelable(false)
                        .setPositiveButton(R.string.common_ok, (dialog, id) -> {
                        })
                        .create().show();
                // After a rejection, the checkboxes are reset to stored state, because the tap
                // that opened the dialog may have changed them.
                displayStatus();
            } else {
                // Only a number that passed the check is returned, after which the screen
                // finishes.
                Intent data = new Intent();
                data.putExtra("MEETING_CHOICE_NUMBER", meetingChoiceNumber);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // Cancel returns nothing and restores the checkboxes to stored state.
        iosDialog.setNegativeButton(getString(R.string.common_cancel), view -> {
            displayStatus();
        });
        // Picks a phone-number row; onActivityResult handles request 3001 and reopens this dialog
        // with that number.
        iosDialog.setPhoneBookBtn((view)->{
            Intent mPickContact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(mPickContact, 3001);
        });

        iosDialog.middlePopUpBuilder(() ->{

        }, "IN_A_MEETING_ALERT").show();



    }

    /**
     * AlertDialog version of the picker, with two radio choices: a custom number or voicemail. The
     * mode argument is only forwarded to ContactActivity as "CF_MODE" when the contact button is
     * used.
     */
    public void showAlert(final String mode,String contactNumber) {
        //Alert Dialog View Initialized
        AlertDialog inACallDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(
                R.layout.call_mgnt_presence_mgnt_meeting_alert_popup, null);

        String meetingStatus = dm.getMeetingStatus();

        //Radio Button
        final RadioButton rBtnChoiceCustomNum = (RadioButton) dialogLayout.findViewById(R.id.rbtn_choice_custom_number);
        final EditText choiceCustomNum = (EditText) dialogLayout
                .findViewById(R.id.choice_custom_number_edittext);
        ImageButton contactBtn = (ImageButton) dialogLayout
                .findViewById(R.id.choice_custom_number_contact_btn);

        //Radio Button
        final RadioButton rBtnChoiceVoicemail = (RadioButton) dialogLayout
                .findViewById(R.id.rbtn_choice_voicemail);
        RelativeLayout groupChoiceVoicemail = (RelativeLayout) dialogLayout.findViewById(R.id.group_choice_voicemail);
        //Input
        choiceCustomNum.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!Constants.release)
                    Log.d("On-the-go", "onTextChanged " + count);
                if (count != 0)
                    rBtnChoiceCustomNum.setChecked(true);

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(!Constants.release)
                    Log.d("On-the-go", "beforeTextChanged");
            }

            public void afterTextChanged(Editable s) {
                if(!Constants.release)
                    Log.d("On-the-go", "afterTextChanged");
            }
        });

        inACallDialog.setTitle(getString(R.string.call_mgnt_presence_mgnt_meeting));
        String currentNumber = dm.getLastUseMeetingNumber();

        if(!Constants.release)
            Log.d("On-the-go", "Prenumber = " + contactNumber);
        if(!Constants.release)
            Log.d("On-the-go", "currentNumber = " + currentNumber);


        // Same prefill order as showIosAlert. In meeting mode with status "FALSE", voicemail is
        // preselected while the stored number still fills the field.
        if (contactNumber != null && !contactNumber.equals("")) {
            if(!Constants.release)
                Log.d("On-the-go", "Setting inputText = " + contactNumber);
            choiceCustomNum.setText(contactNumber);
        } else {
            if (meetingStatus.equals("TRUE")) {
                if(!Constants.release)
                    Log.d("On-the-go", "Setting inputText = " + currentNumber);
                choiceCustomNum.setText(currentNumber);
            } else if(meetingStatus.equals("FALSE") && dm.getSelectedPresMgntMode().equals("MODE_MEETING")){
                if(!Constants.release)
                    Log.d("On-the-go", "Setting inputText = " + currentNumber + " + RadioButton to Voicemail");
                choiceCustomNum.setText(currentNumber);
                rBtnChoiceVoicemail.setChecked(true);
                rBtnChoiceCustomNum.setChecked(false);
            } else{
                if(!Constants.release)
                    Log.d("On-the-go", "Setting inputText = " + currentNumber);
                choiceCustomNum.setText(currentNumber);
            }

        }
        // Puts the cursor after the prefilled number.
        choiceCustomNum.setSelection(choiceCustomNum.getText().length());

        //Alert Dialog Button
        inACallDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.common_enable),
                (dialog, id) -> {
                    // result starts empty, so choosing voicemail skips remove852. The empty string
                    // passes the null and length check and is returned as the number.
                    String result = "";
                    if (rBtnChoiceVoicemail.isChecked()) {
                        rBtnChoiceVoicemail.setChecked(true);
                        rBtnChoiceCustomNum.setChecked(false);

                    } else
                        result = CallNumberProcess.remove852(choiceCustomNum.getText().toString());

                    // Only null or results over 8 characters are refused here. An empty custom
                    // entry is not checked separately.
                    if (result == null || result.length() > 8) {

                        new AlertDialog.Builder(CallMgntPresenceMgntMeetingActivity.this,
                                R.style.SmartlineAlertDialogStyle)
                                .setMessage(R.string.call_mgnt_fixed_line_prompt_invalid_number)
                                .setCancelable(false)
                                .setPositiveButton(R.string.common_ok,
                                        (dialog1, id1) -> {
                                        })
                                .create().show();
                    } else {
                        Intent data = new Intent();
                        data.putExtra("MEETING_CHOICE_NUMBER", result);
                        setResult(RESULT_OK, data);

                        // The activity finishes first; then the keyboard is hidden and the dialog
                        // dismissed, while the field still has a window token.
                        finish();
                        closeSoftKeyboard(choiceCustomNum);
                        inACallDialog.dismiss();
                    }
                });

        // Cancel only closes the whole screen when the voicemail flag is "FALSE" and the mode is
        // not meeting mode; otherwise only the dialog goes away.
        inACallDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.common_cancel), (dialog, id) -> {
            if(dm.getVoicemail().equals("FALSE") && !dm.getSelectedPresMgntMode().equals("MODE_MEETING")){
                finish();
                closeSoftKeyboard(choiceCustomNum);
                inACallDialog.dismiss();
            }
        });

        inACallDialog.setView(dialogLayout);
        inACallDialog.show();

        // getButton returns the button only after show(), so the disabling has to come after it.
        // Enable stays off while the field is empty and voicemail is unchecked, until one of the
        // radio listeners below turns it back on.
        if (choiceCustomNum.getText().length() == 0 && !rBtnChoiceVoicemail.isChecked())
            inACallDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setEnabled(false);


        // Closes this dialog before starting ContactActivity with request 2001. The result reopens
        // showIosAlert, not this dialog, with the picked number.
        contactBtn.setOnClickListener(view -> {
            closeSoftKeyboard(choiceCustomNum);
            inACallDialog.dismiss();
            Intent newIntent = new Intent(CallMgntPresenceMgntMeetingActivity.this, ContactActivity.class);
            newIntent.putExtra("SELECT", "CALL_MGNT_PRES_MGNT");
            newIntent.putExtra("CF_MODE", mode);
            if (!Constants.release)
                Log.d("On-the-go", "showAlert CF_MODE - " + mode);
            startActivityForResult(newIntent, PRES_MGNT_ALERT_INTENT);
        });

        // Each radio listener clears the other button so only one choice is selected, and
        // re-enables the Enable button disabled above.
        rBtnChoiceCustomNum.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if(!Constants.release)
                    Log.d("On-the-go", "rBtnChoiceCustomNum isChecked");
                rBtnChoiceVoicemail.setChecked(false);
                inACallDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
            else
            {
                if(!Constants.release)
                    Log.d("On-the-go", "rBtnChoiceCustomNum notChecked");

            }
        });
        // Mirrors the custom-number listener for the voicemail choice.
        rBtnChoiceVoicemail.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if(!Constants.release)
                    Log.d("On-the-go", "rBtnChoiceVoicemail isChecked");
                rBtnChoiceCustomNum.setChecked(false);
                inACallDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
            else
            {
                if(!Constants.release)
                    Log.d("On-the-go", "rBtnChoiceVoicemail notChecked");

            }
        });

        // Tapping anywhere on the voicemail row selects voicemail, unless the row is made
        // unclickable below.
        groupChoiceVoicemail.setOnClickListener(v -> {
            rBtnChoiceVoicemail.setChecked(true);
        });

        // Runs after the listeners are attached, so checking the custom radio here also fires its
        // listener and enables the Enable button. The voicemail option is then greyed and
        // disabled.
        if (dm.getVoicemail().equals("FALSE")) {
            rBtnChoiceVoicemail.setChecked(false);
            rBtnChoiceCustomNum.setChecked(true);
            TextView voiceMailText  = (TextView)dialogLayout.findViewById(R.id.choice_voicemail_text);
            voiceMailText.setTextColor(Color.DKGRAY);
            rBtnChoiceVoicemail.setEnabled(false);
            groupChoiceVoicemail.setClickable(false);

        }
    }

    /**
     * Both handled request codes reopen showIosAlert with the chosen number. A null intent or a
     * non-OK result does nothing, and the screen stays as displayStatus left it in onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentResults) {
        super.onActivityResult(requestCode, resultCode, intentResults);
        if (!Constants.release)
            Log.d("On-the-go", "onActivityResult in Meeting - requestCode=" + requestCode
                    + " resultCode:" + resultCode);

        if (requestCode == PRES_MGNT_ALERT_INTENT && resultCode == RESULT_OK) {
            if (intentResults == null) {
                return;
            } else {
                // ContactActivity sends back the number and a mode; the mode is passed on as the
                // dialog prompt.
                String showNumber = intentResults.getStringExtra("CONTACT_RESULT_NUMBER");
                String selectMode = intentResults.getStringExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE");
                if (!Constants.release)
                    Log.d("On-the-go", "result data String = " + showNumber);
                if (!Constants.release)
                    Log.d("On-the-go", "result mode String = " + selectMode);
                showIosAlert(selectMode,showNumber);

            }
        }else if (requestCode == 3001 && resultCode == RESULT_OK) {
            if (intentResults == null) {
                return;
            } else{

                Uri uri = intentResults.getData();
                // Reads the picked row; a first row is needed before the NUMBER column can be
                // read.
                Cursor cursor = getContentResolver().query(uri,
                        null, null, null, null);
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    // Spaces are removed before prefilling, so "1234 5678" becomes "12345678" and
                    // fits the 8-character check.
                    String phoneNo = cursor.getString(columnIndex).replace(" ", "");
                    if (!Constants.release)
                        Log.d("On-the-go", "phoneNo = " + phoneNo);
                    showIosAlert(SELECT_IN_A_MEETING,phoneNo);

                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        }

    }

    /**
     * Every finish from this screen, including those in the dialog handlers, plays the
     * slide-out-right transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
