/*
 * Lets the user view and change the Reach Me Anywhere number. On creation the screen shows the
 * last used sim-ring number, but only when the selected presence mode is MODE_EVERYWHERE.
 * showAlert opens an input dialog whose contact button starts ContactActivity for a result.
 * onActivityResult passes the picked number and mode back into showAlert, so the dialog opens
 * again already filled in. Pressing enable returns the typed number to the calling screen as the
 * INPUT_SIM_RING_NUMBER extra and closes this activity.
 */
package com.obmemex.mobile.hktsmartline.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.obmemex.mobile.hktsmartline.ContactActivity
import com.obmemex.mobile.hktsmartline.CustomActivity
import com.obmemex.mobile.hktsmartline.R
import com.obmemex.mobile.hktsmartline.api.DataManipulate
import com.obmemex.mobile.hktsmartline.util.Constants

/**
 * This is for the Presence Management > Reach Me Anywhere
 */

class CallMgntPresenceMgntEverywhereActivity : CustomActivity() {
    var txtEverywhereNumber: TextView? = null
    /**
     * Request code for the ContactActivity launch; onActivityResult only handles results that
     * carry this code.
     */
    private val PRES_MGNT_ALERT_INTENT = 2001
    /**
     * The only action value for which showAlert fills in and shows the dialog.
     */
    private val SELECT_REACH_ME_EVERYWHERE = "SELECT_REACH_ME_EVERYWHERE"
    var dm: DataManipulate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pm_reach_me_anywhere)
        txtEverywhereNumber = findViewById<TextView>(R.id.pm_reach_me_anywhere_mobile_number)
        dm = DataManipulate(this@CallMgntPresenceMgntEverywhereActivity)
        displayStatus()
    }

    /**
     * Shows the number only when one is stored and the mode matches. For example, a stored number
     * with the mode MODE_FOREIGN still shows the N/A text, and so does an empty stored number.
     */
    private fun displayStatus() {
        val lastNumber = dm!!.getlastUseSimRingNumber()
        if (lastNumber != "") {
            if (!(dm!!.getSelectedPresMgntMode() == "MODE_EVERYWHERE")) {
                txtEverywhereNumber!!.setText(getString(R.string.common_na))
                return
            }
            txtEverywhereNumber!!.text = lastNumber
            return
        }
        txtEverywhereNumber!!.setText(getString(R.string.common_na))
    }

    /**
     * For forcing the system to close the soft keyboard.
     *
     * @param input The widget where the keyboard shows first.
     */
    private fun closeSoftKeyboard(input: EditText) {
        val inputManager = getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputManager.hideSoftInputFromWindow(input.windowToken, 0)
    }



    /**
     * preNumber takes priority over the stored number when it is not null or empty. For any action
     * other than SELECT_REACH_ME_EVERYWHERE, the dialog is built but never shown.
     */
    fun showAlert(action: String?,preNumber:String?) {
        val
                presMgntAlert = AlertDialog.Builder(this).create()
        val win = presMgntAlert.window
        // The keyboard is forced open in this dialog, so every exit path calls closeSoftKeyboard
        // before the dialog is dismissed.
        win!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupLayout = inflater.inflate(R.layout.call_mgnt_fixed_line_forward_alert_popup, null)
        val alertText = popupLayout
            .findViewById<View>(R.id.call_mgnt_fixed_line_alert_popup_text) as TextView
        val popupEditText = popupLayout
            .findViewById<View>(R.id.call_mgnt_fixed_line_alert_popup_edittext) as EditText
        val popupContactButton = popupLayout
            .findViewById<View>(R.id.call_mgnt_fixed_line_alert_popup_contact_btn) as ImageButton
        (popupLayout.findViewById<View>(R.id.call_mgnt_fixed_line_alert_popup_voicemail_btn) as ImageButton)
            .visibility = View.INVISIBLE
        popupContactButton.setOnClickListener {
            // The keyboard is hidden and the dialog dismissed before leaving for the contact
            // picker, so neither stays on screen.
            closeSoftKeyboard(popupEditText)
            presMgntAlert.dismiss()
            val intent = Intent(
                this@CallMgntPresenceMgntEverywhereActivity,
                ContactActivity::class.java
            )
            intent.putExtra("SELECT", "CALL_MGNT_PRES_MGNT")
            // The current action goes to the picker as CF_MODE; the mode read back in
            // onActivityResult decides whether the reopened dialog is shown.
            intent.putExtra("CF_MODE", action)
            if (!Constants.release) Log.d("On-the-go", "showAlert CF_MODE - $action")
            startActivityForResult(intent, PRES_MGNT_ALERT_INTENT)
        }
        if (action == SELECT_REACH_ME_EVERYWHERE) {
            presMgntAlert
                .setTitle(getString(R.string.call_mgnt_presence_mgnt_everywhere))
            alertText
                .setText(
                    getString(R.string.call_mgnt_presence_mgnt_everywhere_confirm_text)
                )

            val newPreviousNumber = dm!!.getlastUseSimRingNumber()
            if (!Constants.release) Log.d("On-the-go", "Prenumber = $preNumber")
            if (!Constants.release) Log.d("On-the-go", "currentNumber = $newPreviousNumber")
            if (preNumber != null && preNumber != "") {
                if (!Constants.release) Log.d("On-the-go", "Setting inputText = $preNumber")
                popupEditText.setText(preNumber.toString())
            } else if (newPreviousNumber != null && newPreviousNumber != "NA" && !newPreviousNumber.equals(
                    "voicemail", ignoreCase = true
                )
            ) {
                if (!Constants.release) Log.d("On-the-go", "Setting inputText = $newPreviousNumber")
                popupEditText.setText(newPreviousNumber)
            } else {
                if (!Constants.release) Log.d("On-the-go", "Setting inputText = empty")
                popupEditText.setText("")
            }

            // Puts the cursor after any pre-filled text so the user can edit it straight away.
            popupEditText.setSelection(popupEditText.text.length)
            presMgntAlert.setButton(
                AlertDialog.BUTTON_POSITIVE,
                getString(R.string.common_enable),
                DialogInterface.OnClickListener { dialog, which ->
                    val newNumber = popupEditText.text.toString()
                    val resultIntent = Intent()
                    // The text is passed on as typed, even when it is empty; this activity does no
                    // checks on it.
                    resultIntent.putExtra("INPUT_SIM_RING_NUMBER", newNumber)
                    setResult(RESULT_OK, resultIntent)
                    // The overridden finish plays the slide-out animation when the dialog closes
                    // the screen.
                    finish()
                    closeSoftKeyboard(popupEditText)
                    presMgntAlert.dismiss()
                }
            )
            // The listener is empty, so Cancel only closes the dialog and the activity stays open.
            presMgntAlert.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.common_cancel),
                DialogInterface.OnClickListener { dialog, which -> })

            presMgntAlert.setView(popupLayout)
            presMgntAlert.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (!Constants.release) Log.d(
            "On-the-go",
            "onActivityResult in Everywhere - requestCode=" + requestCode
                    + " resultCode:" + resultCode
        )
        when (requestCode) {
            // Results other than RESULT_OK, such as backing out of the picker, are ignored and the
            // dialog stays closed.
            PRES_MGNT_ALERT_INTENT -> if (resultCode == RESULT_OK) {
                val resultDataString = data
                    ?.getStringExtra("CONTACT_RESULT_NUMBER")
                var resultModeString = data
                    ?.getStringExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE")
                if (!Constants.release) Log.d("On-the-go", "result data String = $resultDataString")
                if (!Constants.release) Log.d("On-the-go", "result mode String = $resultModeString")
                showAlert(resultModeString, resultDataString)
            }
        }
    }

    /**
     * Every call to finish, from any path, plays the slide animation.
     */
    public override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }


}
