/*
 * Lets the user switch between the "CALL_METHOD_BASIC" and "CALL_METHOD_ADV" call methods stored
 * through DataManipulate, asking for confirmation in an IosDialog before each write. onCreate
 * reads the allow-call-through and softphone flags, forces the stored choice to the one allowed
 * method when the user may not edit it, and then calls displayStatus, which redraws both rows from
 * the stored value after every change. Choosing basic first checks the cloud bucket plan. A null
 * answer or an unlimited plan goes through showDialog and onCreateDialog instead. SipRegAsyncTask
 * fetches the profile and renews the SIP credentials off the main thread, saves them, and maps the
 * outcome to an account code that onPostExecute turns into a SIP login, a warning or a logout.
 */
package com.obmemex.mobile.hktsmartline.activity

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.obmemex.mobile.hktsmartline.CustomActivity
import com.obmemex.mobile.hktsmartline.CustomDialog.DialogCallback
import com.obmemex.mobile.hktsmartline.CustomDialog.IosDialog
import com.obmemex.mobile.hktsmartline.DialPadActivity
import com.obmemex.mobile.hktsmartline.R
import com.obmemex.mobile.hktsmartline.api.DataManipulate
import com.obmemex.mobile.hktsmartline.api.PlatformAPI
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials
import com.obmemex.mobile.hktsmartline.service.MobileSipService
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService
import com.obmemex.mobile.hktsmartline.service.SmartLineService
import com.obmemex.mobile.hktsmartline.util.AppUtil
import com.obmemex.mobile.hktsmartline.util.CloudBucket
import com.obmemex.mobile.hktsmartline.util.Constants

import org.linphone.NetworkManager

class CallMethodSettingActivity: CustomActivity() {

    /**
     * Holds the stored call method. onCreate reads it before its fallback writes, so the
     * comparisons there see the value from before any correction; displayStatus re-reads it
     * afterwards.
     */
    private var callMethodSel: String? = null

    /**
     * Flags read from dm in onCreate. canEdit needs both to be exactly "TRUE", while the fallback
     * in onCreate compares them ignoring case.
     */
    internal var allowCallThru: String? = null
    internal var haveSoftphone: String? = null
    private lateinit var basicModeLayout: LinearLayout
    private lateinit var advModeLayout: LinearLayout
    /**
     * Result code for a usable account; the success path in onPostExecute tests for it.
     */
    private var ACCOUNT_NORMAL = 0
    /**
     * Codes returned by SipRegAsyncTask or passed to showDialog. They only need to differ from
     * each other and from NOT_ALLOW_UNLIMITED_PLAN so the branches in onPostExecute and
     * onCreateDialog can tell them apart.
     */
    private val NO_INTERNET_CONNECTION = 2002
    private val ACCOUNT_SUSPENDED = 5011
    private val ACCOUNT_TOS = 5012
    private val ACCOUNT_TERMINATED = 5013
    private val ACCOUNT_IDD_TIDD = 5014
    private val ACCOUNT_NOT_CHECK = 5015
    private val ACCOUNT_INVALID_DEVICE_PIN = 5016
    private val ACCOUNT_INVALID_PASSWORD = 5017
    private val SET_BIZTRAVELER_UNCHECK = 3000
    /**
     * Built in onCreate before any listener can run. The background task creates its own instance
     * from applicationContext for the credentials, but onPostExecute uses this one.
     */
    internal lateinit var dm: DataManipulate
    private lateinit var imgCallMtdBasic: ImageView
    private lateinit var imgCallMtdAdv: ImageView
    private lateinit var txtCallMtdBasic: TextView
    private lateinit var txtCallMtdAdv: TextView

    companion object {
        /**
         * Process-wide flag, set to true only when the user confirms basic mode. Nothing in this
         * class clears it.
         */
        var directedFromCallMethodSetting = false
        internal var NOT_ALLOW_UNLIMITED_PLAN = 7001
    }

    /**
     * Walks every running service reported by ActivityManager with no limit and matches the fully
     * qualified class name. It returns false when nothing matches, including on an empty list.
     * Used only before stopping the service in the terminated-account path.
     */
    private fun isNetWorkCheckingServiceRunning(): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService" == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Same scan as isNetWorkCheckingServiceRunning, matched against the SmartLineService class
     * name.
     */
    private fun isSmartLineServiceRunning(): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.obmemex.mobile.hktsmartline.service.SmartLineService" == service.service.className) {
                return true
            }
        }
        return false
    }

    val FGNAME_OUT_OF_TOWN = "3"

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppUtil.hideTitle(this)

        setContentView(R.layout.activity_call_method)

        if (!Constants.release) Log.d("On-the-go", "CallMethodSettingActivity onCreate")

        // Must be set before the listeners and the fallback below, because all of them read
        // settings through dm.
        dm = DataManipulate(this)
        callMethodSel = dm.callMethodSelected
        basicModeLayout = findViewById(R.id.call_method_setting_basic_btn)
        advModeLayout = findViewById(R.id.call_method_setting_adv_btn)
        imgCallMtdBasic = findViewById(R.id.img_call_method_setting_basic)
        imgCallMtdAdv = findViewById(R.id.img_call_method_setting_adv)
        txtCallMtdBasic = findViewById(R.id.txt_call_method_setting_basic)
        txtCallMtdAdv = findViewById(R.id.txt_call_method_setting_adv)

        basicModeLayout.setOnClickListener {
            // The plan check runs before any confirmation, so an unlimited plan never reaches the
            // basic-mode dialog.
            val isUnlimited = CloudBucket.isUnlimitedPlan(this)

            when {
                // An unknown plan is treated as a device PIN failure: that dialog's OK logs the
                // account out and closes the screen.
                isUnlimited == null -> {

                    showDialog(ACCOUNT_INVALID_DEVICE_PIN)
                    return@setOnClickListener
                }
                // "true" in any case blocks basic mode. The dialog's OK writes "CALL_METHOD_ADV"
                // instead.
                isUnlimited.equals("true", ignoreCase = true) -> {
                    showDialog(NOT_ALLOW_UNLIMITED_PLAN)
                    return@setOnClickListener
                }
                else -> {}
            }

            // With the role flag "TRUE" and the business traveler option open, a reminder appears
            // first. Only its OK leads to basicModeDialog, so the user confirms twice; Cancel
            // changes nothing.
            if (dm.haveCommSaveRole.equals("TRUE", ignoreCase = true)) {
                if (dm.openBizTravelerApp) {
                    val msg = getString(R.string.call_method_setting_prompt_basic_biz_traveler_reminder)
                    IosDialog(this@CallMethodSettingActivity, "MESSAGE_DIALOG", msg, "MESSAGE_DIALOG_NO_ICON")
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.common_ok)) {
                            if (!Constants.release) Log.d("On-the-go", "Click ok")
                            basicModeDialog()
                        }
                        .setNegativeButton(getString(R.string.common_cancel)) {}
                        .middlePopUpBuilder(DialogCallback {}, "")
                        .show()
                    return@setOnClickListener
                }
            }
            if (!Constants.release) Log.d("On-the-go", dm.haveCommSaveRole)
            if (!Constants.release) Log.d("On-the-go", dm.openBizTravelerApp.toString())
            basicModeDialog()
        }

        // Advanced mode skips the plan and role checks and goes straight to its confirmation.
        advModeLayout.setOnClickListener { advanceModeDialog() }



        /**
         * When the options cannot be changed, fall back to the call method that is allowed
         */

        allowCallThru = dm.allowCallThrough
        haveSoftphone = dm.softphone


        // Example: allowCallThru "FALSE", softphone "TRUE" and stored "CALL_METHOD_ADV" rewrites
        // the choice to basic. Softphone "FALSE", allowCallThru "TRUE" and stored basic rewrites
        // it to advanced. When both flags are "FALSE", nothing is rewritten. The !! calls throw if
        // either flag is null.
        if (!canEdit()) {
            if (allowCallThru!!.equals("FALSE", ignoreCase = true)) {
                if (haveSoftphone!!.equals("TRUE", ignoreCase = true)) {
                    if (callMethodSel == "CALL_METHOD_ADV") {
                        //change back to basic
                        dm.callMethodSelected = "CALL_METHOD_BASIC"
                    }
                }
            }
            if (haveSoftphone!!.equals("FALSE", ignoreCase = true)) {
                if (allowCallThru!!.equals("TRUE", ignoreCase = true)) {
                    if (callMethodSel == "CALL_METHOD_BASIC") {
                        dm.callMethodSelected = "CALL_METHOD_ADV"
                    }
                }
            }

            // displayStatus re-reads dm, so a value rewritten just above is what gets drawn.
            displayStatus()
        } else {
            displayStatus()
        }

    }

    /**
     * Clears NetworkManager.CHANGE_TO_CONNECTING before starting the task. The task's result then
     * drives dialogs and the SIP login on the main thread.
     */
    fun doSipReg() {
        if (!Constants.release) Log.d("On-the-go", "doSipReg")
        if (!Constants.release) Log.d("On-the-go", "(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = f 2")
        NetworkManager.CHANGE_TO_CONNECTING = false
        // start sip registration
        SipRegAsyncTask().execute()
    }

    /**
     * The comparison is case-sensitive: "true" or null for either flag leaves both rows disabled.
     */
    private fun canEdit(): Boolean {
        return "TRUE" == allowCallThru && "TRUE" == haveSoftphone
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * First resets both rows to a hidden tick and light gray text, then applies the enabled state,
     * then marks the selection. The selected row is always black with its tick, even when
     * disabled. A stored value that matches neither constant shows no tick.
     */
    private fun displayStatus() {
        callMethodSel = dm.callMethodSelected

        imgCallMtdBasic.visibility = View.GONE
        imgCallMtdAdv.visibility = View.GONE

        txtCallMtdBasic.setTextColor(Color.LTGRAY)
        txtCallMtdAdv.setTextColor(Color.LTGRAY)

        if (canEdit()) {
            advModeLayout.isEnabled = true
            basicModeLayout.isEnabled = true
            txtCallMtdBasic.setTextColor(Color.BLACK)
            txtCallMtdAdv.setTextColor(Color.BLACK)
        } else {
            advModeLayout.isEnabled = false
            basicModeLayout.isEnabled = false
        }

        if (callMethodSel == "CALL_METHOD_BASIC") {
            imgCallMtdBasic.visibility = View.VISIBLE
            txtCallMtdBasic.setTextColor(Color.BLACK)
        } else if (callMethodSel == "CALL_METHOD_ADV") {
            imgCallMtdAdv.visibility = View.VISIBLE
            txtCallMtdAdv.setTextColor(Color.BLACK)
        }
    }

    /**
     * OK writes basic, clears openBizTravelerApp, sets directedFromCallMethodSetting and redraws;
     * Cancel leaves everything unchanged. It is also opened after a successful registration in
     * onPostExecute.
     */
    internal fun basicModeDialog() {
        val msg = getString(R.string.call_method_setting_prompt_basic)
        IosDialog(this@CallMethodSettingActivity, "MESSAGE_DIALOG", msg, "MESSAGE_DIALOG_NO_ICON")
            .setCancelable(false)
            .setPositiveButton(getString(R.string.common_ok)) {
                directedFromCallMethodSetting = true
                dm.callMethodSelected = "CALL_METHOD_BASIC"
                dm.openBizTravelerApp = false
                displayStatus()
            }
            .setNegativeButton(getString(R.string.common_cancel)) {}
            .middlePopUpBuilder(DialogCallback {}, "")
            .show()
    }

    /**
     * Unlike basic mode, confirming advanced leaves openBizTravelerApp and
     * directedFromCallMethodSetting untouched.
     */
    private fun advanceModeDialog() {
        val msg = getString(R.string.call_method_setting_prompt_adv)
        IosDialog(this@CallMethodSettingActivity, "MESSAGE_DIALOG", msg, "MESSAGE_DIALOG_NO_ICON")
            .setCancelable(false)
            .setPositiveButton(getString(R.string.common_ok)) {
                dm.callMethodSelected = "CALL_METHOD_ADV"
                displayStatus()
            }
            .setNegativeButton(getString(R.string.common_cancel)) {}
            .middlePopUpBuilder(DialogCallback {}, "")
            .show()
    }

    override fun onBackPressed() {
        backBtnPress()
    }

    /**
     * The slide animation applies to every close, including the logout paths from the dialogs.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /**
     * With the business traveler option off, returns RESULT_OK with "bizTravelerIcon" set to
     * "uncheckBox". Otherwise no result is set, and the caller receives the default canceled
     * result.
     */
    private fun backBtnPress() {
        // the Business Traveler is not enabled:
        if (!dm.openBizTravelerApp) {
            val i = Intent(this@CallMethodSettingActivity, AbstractCallSettingActivity::class.java)
            i.putExtra("bizTravelerIcon", "uncheckBox")
            setResult(RESULT_OK, i)
        }

        finish()
    }

    /**
     * Builds and shows the IosDialog itself and returns null, so Activity keeps no dialog for the
     * id and every showDialog call runs this again.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        // Basic mode is refused for this plan. OK switches the stored method to advanced and
        // redraws; Cancel keeps the current choice.
        if (id == NOT_ALLOW_UNLIMITED_PLAN) {
            if (!Constants.release) Log.d("On-the-go", "It is a unlimited plan, cannot use VoIP.")

            val msg = getString(R.string.cloud_buckey_not_allow_unlimited_plan_text)
            IosDialog(this@CallMethodSettingActivity, "MESSAGE_DIALOG", msg, "MESSAGE_DIALOG_WARNING_ICON")
                .setCancelable(false)
                .setPositiveButton(getString(R.string.common_ok)) {
                    dm.callMethodSelected = "CALL_METHOD_ADV"
                    displayStatus()
                }
                .setNegativeButton(getString(R.string.common_cancel)) {}
                .middlePopUpBuilder(DialogCallback {}, "")
                .show()
        } else if (id == ACCOUNT_INVALID_PASSWORD || id == ACCOUNT_INVALID_DEVICE_PIN) {
            // OK logs the account out with the matching reason and closes the screen.
            val password = id == ACCOUNT_INVALID_PASSWORD
            // A single dialog serves both failures. Only the message text and the logout reason
            // passed to AccountAuthenIncorrectLogout differ.
            val msg = getString(if (password) R.string.account_auth_fail_pwd else R.string.account_auth_fail_dpin)
            IosDialog(this@CallMethodSettingActivity, "MESSAGE_DIALOG", msg, "MESSAGE_DIALOG_WARNING_ICON")
                .setCancelable(false)
                .setPositiveButton(getString(R.string.common_ok)) {
                    // The dialog is not cancelable and has no negative button, so it closes only
                    // through this logout.
                    AppUtil.AccountAuthenIncorrectLogout(this@CallMethodSettingActivity, dm, if (password) "AUTH_FAIL_PASSWORD" else "AUTH_FAIL_DEVICE_PIN")
                    finish()
                }
                .middlePopUpBuilder(DialogCallback {}, "")
                .show()
        }
        // Returning null is what makes showDialog a plain dispatcher for the dialogs built above.
        return null
    }

    internal inner class SipRegAsyncTask :
        AsyncTask<Void, Void, Int>() {

        override fun onPreExecute() {
            super.onPreExecute()
            if (!Constants.release) Log.d("On-the-go", "First Async Task Start")
        }

        /**
         * Both network calls finish before any result is checked. Credentials are renewed only
         * when softphone is "TRUE". Without that, the renewal response stays null, the success
         * branch cannot match, and even a profile code of "0" ends as ACCOUNT_NOT_CHECK.
         */
        override fun doInBackground(vararg params: Void): Int? {

            val dm = DataManipulate(applicationContext)

            val userProfile =
                PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
                    this@CallMethodSettingActivity,
                    dm.pid,
                    dm.uid,
                    dm.pwd,
                    dm.devicePin
                )
            var renewSipPasswordResponse: ModifySipCredentials? = null
            if (DataManipulate(this@CallMethodSettingActivity).softphone == "TRUE") {
                renewSipPasswordResponse =
                    PlatformAPI.renewSipPassword(
                        this@CallMethodSettingActivity,
                        dm.pid,
                        dm.uid,
                        dm.pwd,
                        dm.devicePin
                    )
            }


            // A connection failure takes priority over every result code.
            if (userProfile.isConnectServerFailedFlag) {
                return NO_INTERNET_CONNECTION
            }

            if (!Constants.release) Log.d("On-the-go", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.resultCode + " - " + userProfile.message)
            // Success needs both result codes to be "0" and a non-empty renewed SIP password.
            if ("0" == userProfile.resultCode && renewSipPasswordResponse != null && "0" == renewSipPasswordResponse.resultCode && renewSipPasswordResponse.sipPwd != null && renewSipPasswordResponse.sipPwd != "") {
                if (!Constants.release) Log.d("On-the-go", "auto retrieve profile success")
                // apply updates the in-memory preferences at once, so the getString below already
                // sees the new status. A null status removes the key, so the default "active" is
                // read and the result is ACCOUNT_NORMAL.
                val preferences = getSharedPreferences("com.obmemex.mobile.hktsmartline",
                    Context.MODE_PRIVATE
                )
                val editor = preferences.edit()

                editor.putString("status", userProfile.status)
                editor.putString("iddstatus",
                    userProfile.iddStatus)

                editor.putString("sipNumber",
                    renewSipPasswordResponse!!.sipPhoneNum)

                editor.putString("sipAuthUser",
                    renewSipPasswordResponse.sipAuthUsr)
                editor.putString("sbcDomain",
                    renewSipPasswordResponse.sbcDomain)
                editor.putString("sipPwd",
                    renewSipPasswordResponse.sipPwd)
                editor.apply()

                var status =
                    preferences.getString("status", "active")

                // Matching ignores case. "Terminated" gives 5013, "tos" gives 5012, "suspended" or
                // "suspended-tos" gives 5011, and any other value, such as "active", gives 0.
                when {
                    status.equals("Terminated", ignoreCase = true)
                    -> {
                        return ACCOUNT_TERMINATED
                    }
                    status.equals("tos", ignoreCase = true) -> {
                        return ACCOUNT_TOS
                    }
                    status.equals("suspended", ignoreCase = true) || status.equals("suspended-tos", ignoreCase = true) -> {
                        return ACCOUNT_SUSPENDED
                    }
                    else -> {
                        return ACCOUNT_NORMAL
                    }
                }
            } else if ("1008" == userProfile.resultCode && "Matched DN" in userProfile.message) {
                return ACCOUNT_INVALID_PASSWORD
            } else if ("1016" == userProfile.resultCode && "devicePIN" in userProfile.message) {
                return ACCOUNT_INVALID_DEVICE_PIN
            } else {
                if (!Constants.release) Log.d("On-the-go", "auto retrieve profile fail")
                return ACCOUNT_NOT_CHECK
            }
        }

        /**
         * The branches are checked in this order: normal, invalid password, invalid PIN, any other
         * code except ACCOUNT_NOT_CHECK, then the final branch for ACCOUNT_NOT_CHECK.
         */
        override fun onPostExecute(result: Int?) {
            if (!Constants.release) Log.d("On-the-go", "userProfile.getResultCode = ${result!!}")
            if (result != null && result == ACCOUNT_NORMAL) {
                if (!Constants.release) Log.d("On-the-go", "First Async Task Success")
                if (!Constants.release) Log.d("On-the-go", "Start Sip Reg")
                // Auto-start is switched on before the data-connection check, so it stays on even
                // when the warning below returns early.
                DialPadActivity.turnAutoStartOn(this@CallMethodSettingActivity, true)

                /** Check Return result and start sip */
                if (AppUtil.getDataConnectionStatus(this@CallMethodSettingActivity) == 2 && dm.allow3GVoip == "FALSE") {
                    // When getDataConnectionStatus returns 2 and allow3GVoip is "FALSE", the
                    // warning is shown and the method returns without logging in or opening the
                    // basic-mode dialog.
                    val message = getString(R.string.not_allow_3g_voip)
                    IosDialog(this@CallMethodSettingActivity, "MESSAGE_DIALOG", message, "MESSAGE_DIALOG_WARNING_ICON")
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.common_ok)) { }
                        .setNegativeButton(getString(R.string.common_cancel)) { }
                        .middlePopUpBuilder(DialogCallback {}, "")
                        .show()
                    return
                }

                // Starts the SIP login with a handler on the main looper, then clears the business
                // traveler option and asks the user to confirm basic mode.
                MobileSipService.getInstance().httpsLogin(this@CallMethodSettingActivity, Handler(Looper.getMainLooper()))


                dm.openBizTravelerApp = false
                basicModeDialog()
            } else if (result != null && result == ACCOUNT_INVALID_PASSWORD) {
                showDialog(ACCOUNT_INVALID_PASSWORD)
            } else if (result != null && result == ACCOUNT_INVALID_DEVICE_PIN) {
                showDialog(ACCOUNT_INVALID_DEVICE_PIN)
            } else if (result != null && result != ACCOUNT_NOT_CHECK) {
                // Codes without a case in the when keep an empty message.
                var alertMessage: String = ""
                when (result) {
                    NO_INTERNET_CONNECTION -> {
                        alertMessage =
                            getString(R.string.common_fail_connect_to_server_msg)
                    }
                    ACCOUNT_TERMINATED -> {
                        alertMessage =
                            getString(R.string.account_terminated)
                    }
                    ACCOUNT_IDD_TIDD -> {
                        alertMessage =
                            getString(R.string.account_iddstatus_not_active)
                    }
                    ACCOUNT_SUSPENDED       -> {
                        alertMessage =
                            getString(R.string.account_suspended)
                    }
                    ACCOUNT_TOS -> {
                        alertMessage =
                            getString(R.string.account_suspended)
                    }
                }

                // Every code except ACCOUNT_IDD_TIDD turns auto-start off before its dialog is
                // shown.
                if (result != ACCOUNT_IDD_TIDD) {
                    DialPadActivity.turnAutoStartOn(this@CallMethodSettingActivity, false)
                }

                if (result == ACCOUNT_IDD_TIDD) {
                    // For ACCOUNT_IDD_TIDD, OK still turns auto-start on and starts the SIP login.
                    IosDialog(this@CallMethodSettingActivity, "MESSAGE_DIALOG", alertMessage, "MESSAGE_DIALOG_WARNING_ICON").setCancelable(false)
                        .setPositiveButton(getString(R.string.common_ok)) {
                            if (!Constants.release) Log.d("On-the-go", "First Async Task Success")
                            if (!Constants.release) Log.d("On-the-go", "Start Sip Reg")
                            DialPadActivity.turnAutoStartOn(this@CallMethodSettingActivity, true)

                            MobileSipService.getInstance().httpsLogin(this@CallMethodSettingActivity, Handler(Looper.getMainLooper()))
                        }
                        .setNegativeButton(getString(R.string.common_cancel)) { }
                        .middlePopUpBuilder(DialogCallback {}, "")
                        .show()

                } else if (result == ACCOUNT_TERMINATED) {
                    // OK marks the account logged out, stops both services if they are running,
                    // opens LoginActivity with the stored login ID and closes this screen. Cancel
                    // only dismisses.
                    IosDialog(this@CallMethodSettingActivity, "MESSAGE_DIALOG", alertMessage, "MESSAGE_DIALOG_WARNING_ICON").setCancelable(false)
                        .setPositiveButton(getString(R.string.common_ok)) {
                            dm.isLogin = "NO"

                            if (!Constants.release) Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService")
                            if (isNetWorkCheckingServiceRunning()) {
                                stopService(Intent(
                                    this@CallMethodSettingActivity,
                                    NetWorkCheckingService::class.java))
                            }
                            if (isSmartLineServiceRunning()) {
                                stopService(Intent(
                                    this@CallMethodSettingActivity,
                                    SmartLineService::class.java))
                            }

                            val i = Intent(this@CallMethodSettingActivity,
                                LoginActivity::class.java)
                            i.putExtra("LOGIN_ID",
                                dm.loginID)
                            startActivity(i)
                            // The result intent is the same one used to start LoginActivity, so
                            // the caller also receives LOGIN_ID.
                            setResult(RESULT_OK, i)
                            this@CallMethodSettingActivity.finish()
                        }
                        .setNegativeButton(getString(R.string.common_cancel)) { }
                        .middlePopUpBuilder(DialogCallback {}, "")
                        .show()
                } else {
                    // For suspended and TOS accounts, either button just dismisses the warning.
                    IosDialog(this@CallMethodSettingActivity, "MESSAGE_DIALOG", alertMessage, "MESSAGE_DIALOG_WARNING_ICON").setCancelable(false)
                        .setPositiveButton(getString(R.string.common_ok)) { }
                        .setNegativeButton(getString(R.string.common_cancel)) { }
                        .middlePopUpBuilder(DialogCallback {}, "")
                        .show()
                }
            } else {
                var alertMessage: String? = null
                // Chooses the connection-failure text for NO_INTERNET_CONNECTION and the
                // incoming-call failure text for any other code reaching this branch.
                alertMessage = if (result != null && result == NO_INTERNET_CONNECTION) {
                    getString(R.string.common_fail_connect_to_server_msg)
                } else {
                    getString(R.string.ifmc_dialpad_incoming_call_fail)
                }

                // OK retries: it turns auto-start back on and starts the SIP login again.
                IosDialog(this@CallMethodSettingActivity, "MESSAGE_DIALOG", alertMessage, "MESSAGE_DIALOG_WARNING_ICON").setCancelable(false)
                    .setPositiveButton(getString(R.string.common_ok)) {
                        if (!Constants.release) Log.d("On-the-go", "First Async Task Success")
                        if (!Constants.release) Log.d("On-the-go", "Start Sip Reg")
                        DialPadActivity.turnAutoStartOn(this@CallMethodSettingActivity, true)

                        MobileSipService.getInstance().httpsLogin(this@CallMethodSettingActivity, Handler(Looper.getMainLooper()))

                    }
                    .setNegativeButton(getString(R.string.common_cancel)) { }
                    .middlePopUpBuilder(DialogCallback {}, "")
                    .show()
                // This runs right after show, before the user taps anything, so auto-start is off
                // until OK turns it back on.
                DialPadActivity.turnAutoStartOn(this@CallMethodSettingActivity, false)
            }

            super.onPostExecute(result)
        }

    }

}
