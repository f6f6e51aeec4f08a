/*
 * Handles the out-of-town presence mode screen. onCreate sets the layout, creates a
 * DataManipulate, and starts a background thread. The thread unregisters the push token through
 * GCMServerUtilities when the voicemail flag is "TRUE" or the eFax status is "active".
 * onCreateDialog builds the dialogs for the two ids in the companion object. The invalid device
 * PIN dialog logs the account out and returns to LoginActivity.
 */
package com.obmemex.mobile.hktsmartline.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import com.obmemex.mobile.hktsmartline.GCMServerUtilities
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService
import com.obmemex.mobile.hktsmartline.R
import com.obmemex.mobile.hktsmartline.api.DataManipulate
import com.obmemex.mobile.hktsmartline.util.AppUtil
import com.obmemex.mobile.hktsmartline.util.Constants

/**
 * This is for the out-of-town presence management mode.
 *
 */
class CallMgntPresenceMgntForeignActivity : Activity() {

    companion object {
        /**
         * Dialog ids used by onCreateDialog to pick which alert to build.
         */
        private const val NOT_ALLOW_UNLIMITED_PLAN = 7001

        private const val ACCOUNT_INVALID_DEVICE_PIN = 7002
    }

    var llForeignDetail: LinearLayout? = null
    var imgForeignDetail: ImageView? = null
    var commSaveIcon: ImageView? = null

    var commSavePackage: String = "com.obmemex.mobile.ifmc"
    var dm: DataManipulate? = null

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is turned into false.
     */
    private val isCommSaveInstalled: Boolean
        get() {
            val packageManager = packageManager
            try {
                packageManager.getPackageInfo(commSavePackage, PackageManager.GET_ACTIVITIES)
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }

            return true
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pm_out_of_town)
        dm = DataManipulate(this@CallMgntPresenceMgntForeignActivity)
        // Runs apart from the main thread so that onCreate returns without waiting for the
        // unregister calls. The thread uses its own DataManipulate instance instead of dm.
        Thread(Runnable {
            //For unregister broadcast token
            val manipulate = DataManipulate(this@CallMgntPresenceMgntForeignActivity)

            if (manipulate.getVoicemail()=="TRUE"||manipulate.getEfaxStatus()=="active"){
                val regID = MyInstanceIDListenerService.getToken()
                if (!Constants.release) Log.d("On-the-go", "FCMIntentService logout onUnregistered "+regID)
                // The same token is unregistered in two steps: first through the static
                // unregister, then through an instance's pushNotificationUnregister.
                GCMServerUtilities.unregister(this@CallMgntPresenceMgntForeignActivity, regID)
                val gcm = GCMServerUtilities()
                gcm.pushNotificationUnregister(this@CallMgntPresenceMgntForeignActivity, regID)
            }
        }).start()

    }

    /**
     * The row is first reset to gray and clickable, then set to green and not clickable only when
     * the mode is MODE_FOREIGN. This way, any other mode leaves the row selectable.
     */
    private fun displayStatus() {
        if (!Constants.release) Log.d("On-the-go", "Displaying Status........................")
        val selectedPresMgntMode = dm!!.getSelectedPresMgntMode()
        llForeignDetail!!.isClickable = true
        imgForeignDetail!!.setImageResource(R.drawable.indi_gray)
        if (selectedPresMgntMode == "MODE_FOREIGN") {
            imgForeignDetail!!.setImageResource(R.drawable.indi_green)
            llForeignDetail!!.isClickable = false
        }
    }

    override fun onCreateDialog(id: Int): Dialog {
        var dialog: Dialog? = null
        when (id) {
            NOT_ALLOW_UNLIMITED_PLAN -> {
                if (!Constants.release) Log.d("On-the-go", "It is a unlimited plan, cannot use VoIP.")
                dialog = AlertDialog.Builder(this)
                    .setMessage(R.string.cloud_buckey_not_allow_unlimited_plan_text)
                    .setPositiveButton(R.string.common_ok, DialogInterface.OnClickListener { dialog, id ->
                    })
                    .setCancelable(false)
                    .create()
            }
            // The account is logged out through AppUtil before forceLogOut opens the login screen.
            // The dialog cannot be cancelled, so OK is the only way out of it.
            ACCOUNT_INVALID_DEVICE_PIN -> dialog = AlertDialog.Builder(this).setMessage(R.string.account_auth_fail_dpin)
                .setCancelable(false).setPositiveButton(R.string.common_ok,
                    DialogInterface.OnClickListener { dialog, which ->
                        AppUtil.AccountAuthenIncorrectLogout(
                            this@CallMgntPresenceMgntForeignActivity,
                            dm,
                            "AUTH_FAIL_DEVICE_PIN"
                        )
                        forceLogOut()
                    }).create()
        }
        return dialog!!
    }

    public override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /**
     * LoginActivity is started first, and then this screen finishes with the slide animation.
     */
    private fun forceLogOut() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }
}
