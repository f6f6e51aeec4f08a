/*
 * Shows the user's current call-forwarding and simultaneous-ring settings and opens the screens
 * that change them. Each time the activity resumes, QueryCallForwardStateAsyncTask blocks touches
 * behind a progress bar and checks connectivity and account status. It then queries call
 * forwarding, voice management and simultaneous ring, and those queries store their results
 * through DataManipulate. On success, displayStatus reads the stored values back to fill the
 * preview labels and to enable or disable the busy and no-answer rows. Otherwise, the task maps
 * its result code and its two failure flags to a dialog id.
 */
package com.obmemex.mobile.hktsmartline.activity

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.obmemex.mobile.hktsmartline.CustomActivity
import com.obmemex.mobile.hktsmartline.DialPadActivity
import com.obmemex.mobile.hktsmartline.R
import com.obmemex.mobile.hktsmartline.api.DataManipulate
import com.obmemex.mobile.hktsmartline.util.AbstractConstants
import com.obmemex.mobile.hktsmartline.util.AppUtil
import com.obmemex.mobile.hktsmartline.util.Constants
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import javax.xml.parsers.DocumentBuilderFactory

class PresenceManagementDetails : CustomActivity() {

    private lateinit var simRingBtn: LinearLayout
    private lateinit var cfaBtn: LinearLayout
    private lateinit var cfbBtn: LinearLayout
    private lateinit var cfnaBtn: LinearLayout
    private lateinit var simRingPreview: TextView
    private lateinit var cfaPreview: TextView
    private lateinit var cfbPreview: TextView
    private lateinit var cfnaPreview: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var cfbText: TextView
    private lateinit var cfnaText: TextView
    /**
     * These values are sent as the "type" extra to CallForwardActivity, so one screen serves all
     * three forwarding kinds.
     */
    private var CFA = "cfa"
    private var CFB = "cfb"
    private var CFNA = "cfna"

    /**
     * The background task returns these result codes, and they are reused as dialog ids for
     * showDialog. The FAIL_CF, FAIL_SR and FAIL_CF_SR ids let the dialog say which query failed.
     */
    private val NO_INTERNET_CONNECTION = 2001
    protected val ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF = 3998
    protected val ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_SR = 3999
    protected val ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF_SR = 4000
    protected val ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL = 4001
    protected val ONECOMM_CALL_FORWARD_STATUS_QUERY_SUCCESS = 4002
    protected val ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL = 4009

    /**
     * Only binds views and click handlers. Loading the data happens in onResume, so it repeats
     * every time the screen comes back into view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_office_call_management)
        simRingBtn = findViewById(R.id.simultaneous_ring_btn)
        cfaBtn = findViewById(R.id.cfa_btn)
        cfbBtn = findViewById(R.id.cfb_btn)
        cfnaBtn = findViewById(R.id.cfna_btn)
        simRingPreview = findViewById(R.id.simultaneous_ring_preview)
        cfaPreview = findViewById(R.id.cfa_preview)
        cfbPreview = findViewById(R.id.cfb_preview)
        cfnaPreview = findViewById(R.id.cfna_preview)

        progressBar = findViewById(R.id.progress_bar)
        cfbText = findViewById(R.id.cfb_text)
        cfnaText = findViewById(R.id.cfna_text)
        simRingBtn.setOnClickListener { showSimRingPage() }

        cfaBtn.setOnClickListener { callForwardActivity(CFA) }

        cfbBtn.setOnClickListener { callForwardActivity(CFB) }

        cfnaBtn.setOnClickListener { callForwardActivity(CFNA) }
    }

    /**
     * Runs a fresh query on every resume, so after the user returns from CallForwardActivity or
     * OneCommSimultaneousActivity the previews show what was just changed. A new task instance is
     * needed each time because an AsyncTask can execute only once.
     */
    override fun onResume() {
        super.onResume()
        QueryCallForwardStateAsyncTask().execute()
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches while the query runs, so no row can be
     * opened with stale data. dismissProgressBar must clear the flag, or the screen stays
     * unresponsive.
     */
    fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    fun dismissProgressBar() {
        progressBar.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    private fun showSimRingPage() {
        val intent = Intent(this, OneCommSimultaneousActivity::class.java)
        startActivity(intent)
    }

    private fun callForwardActivity(type: String) {
        val intent = Intent(this, CallForwardActivity::class.java)
        intent.putExtra("type", type)
        startActivity(intent)
    }

    /**
     * Setting isClickable to false blocks the row's click listener, and the base_text_color greys
     * its label. displayStatus turns both rows back on before deciding which to disable.
     */
    private fun enableCfbSetting(enable: Boolean) {
        cfbBtn.isClickable = enable
        if (enable) {
            cfbText.setTextColor(resources.getColor(R.color.black))
        } else {
            cfbText.setTextColor(resources.getColor(R.color.base_text_color))
        }
    }

    private fun enableCfnaSetting(enable: Boolean) {
        cfnaBtn.isClickable = enable
        if (enable) {
            cfnaText.setTextColor(resources.getColor(R.color.black))
        } else {
            cfnaText.setTextColor(resources.getColor(R.color.base_text_color))
        }
    }

     /**
      * Reads only the values the background task stored in DataManipulate, so it must run after a
      * successful query; it makes no network calls itself.
      */
     fun displayStatus() {
        val dm = DataManipulate(this)
        val cfaActive = dm.oneCommCallFwdCfaActive
        val cfaNumber = dm.oneCommCallFwdCfaNumber
        val cfaVoicemail = dm.oneCommCallFwdCfaVoicemail

        val cfbActive = dm.oneCommCallFwdCfbActive
        val cfbNumber = dm.oneCommCallFwdCfbNumber
        val cfbVoicemail = dm.oneCommCallFwdCfbVoicemail

        val cfnaActive = dm.oneCommCallFwdCfnaActive
        val cfnaNumber = dm.oneCommCallFwdCfnaNumber
        val cfnaVoicemail = dm.oneCommCallFwdCfnaVoicemail
        val selectedMode = dm.selectedPresMgntMode
        val simRingMode = dm.simultaneousRingStatus
        if (!Constants.release) {
            Logger.d(
                "cfaActive = $cfaActive\ncfaNumber = $cfaNumber\n" +
                        "cfaVoicemail = $cfaVoicemail\ncfbActive = $cfbActive\ncfbNumber = $cfbNumber\n" +
                        "cfbVoicemail = $cfbVoicemail\ncfnaActive = $cfnaActive\ncfnaNumber = $cfnaNumber\n" +
                        "cfnaVoicemail = $cfnaVoicemail\nselectedMode = $selectedMode\nsimRing = $simRingMode"
            )
        }

        //Reset CF settings
        enableCfbSetting(true)
        enableCfnaSetting(true)
        //CF Preview display info
        if (cfaActive == "TRUE") {
            // Unconditional forwarding overrides busy and no-answer, so when it is on, to a number
            // or to voicemail, those rows are greyed and unclickable. An active number wins over
            // voicemail. Example: cfaActive "TRUE" and cfaNumber "12345" show 12345 and disable
            // both rows.
            cfaPreview.text = cfaNumber
            enableCfbSetting(false)
            enableCfnaSetting(false)
        } else if (cfaVoicemail == "TRUE") {
            cfaPreview.text = getString(R.string.onecomm_presence_mgnt_menu_cf_vm)
            enableCfbSetting(false)
            enableCfnaSetting(false)
        } else {
            cfaPreview.text = getString(R.string.onecomm_presence_mgnt_menu_cf_disable)
        }

        // Uses the same precedence as CFA: an active number wins over voicemail, and any value
        // other than the exact string "TRUE" in both counts as disabled. Busy and no-answer do not
        // change the clickability of other rows.
        if (cfbActive == "TRUE") {
            cfbPreview.text = cfbNumber
        } else if (cfbVoicemail == "TRUE") {
            cfbPreview.text = getString(R.string.onecomm_presence_mgnt_menu_cf_vm)
        } else {
            cfbPreview.text = getString(R.string.onecomm_presence_mgnt_menu_cf_disable)
        }

        if (cfnaActive == "TRUE") {
            cfnaPreview.text = cfnaNumber
        } else if (cfnaVoicemail == "TRUE") {
            cfnaPreview.text = getString(R.string.onecomm_presence_mgnt_menu_cf_vm)
        } else {
            cfnaPreview.text = getString(R.string.onecomm_presence_mgnt_menu_cf_disable)
        }


        //Simultaneous Ring Preview display info
        when (dm.simultaneousRingStatus) {
            0 ->                             // Mobile
                simRingPreview.text =
                    getString(R.string.onecomm_presence_mgnt_simultaneous_mobile)
            1 ->                             // Internet
                simRingPreview.text =
                    getString(R.string.onecomm_presence_mgnt_simultaneous_internet)
            // Status 2 and any unknown value both show the off label.
            2 ->
                simRingPreview.text =
                    getString(R.string.onecomm_presence_mgnt_simultaneous_off)
            else ->                             // Off
                simRingPreview.text =
                    getString(R.string.onecomm_presence_mgnt_simultaneous_off)
        }
    }

    //Sim Ring
    fun getSimRingStatus(dm: DataManipulate, context: Context): AbstractConstants.XSPStatusEnum {
        // Queries simultaneous ring over XSI for dm.xsiUserName and, on success, stores the active
        // flag, address and confirmation flag through dm.setOneCommMobileFwdStatus. Returns E401
        // for HTTP 401, TRUE only when the XML was parsed and stored, and FALSE for no response,
        // any other status or a parse error. It does network I/O, so it must run off the main
        // thread, as doInBackground does.
        var httpGetResult: InputStream? = null
        val xspAuth = dm.encodedAuthXSP
        val xspReq = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.xsiUserName + "/services/SimultaneousRingPersonal"
        val httpUtil = HttpXSPUtil(AbstractConstants.XSP_HOST, xspReq, xspAuth)
        val response = httpUtil.runGetResponse(context)
        // A null response means no HTTP exchange completed, and it is reported as FALSE rather
        // than E401.
        if (response == null) {
            if (!Constants.release) {
                Log.d("On-the-go", "getSimRingActiveStatus - HttpResponse is  NULL")
            }
            return AbstractConstants.XSPStatusEnum.FALSE
        } else {
            // Only 200 falls through to the parsing below; both other branches return before the
            // try.
            when (response.statusLine.statusCode) {
                HttpURLConnection.HTTP_OK -> if (!Constants.release) {
                    Log.d(
                        "On-the-go",
                        "Call OK, with 200 responseCode, " + response.statusLine.reasonPhrase
                    )
                }
                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    if (!Constants.release) {
                        Log.d(
                            "On-the-go",
                            "Call Fail, with code " + response.statusLine.statusCode.toString() + " Reason: " + response.statusLine.reasonPhrase + " Entity: " + response.entity?.toString()
                        )
                    }
                    return AbstractConstants.XSPStatusEnum.E401
                }
                else -> {
                    if (!Constants.release) {
                        Log.d(
                            "On-the-go",
                            "Call Fail, with code " + response.statusLine.statusCode.toString() + " Reason: " + response.statusLine.reasonPhrase + " Entity: " + response.entity?.toString()
                        )
                    }
                    return AbstractConstants.XSPStatusEnum.FALSE
                }
            }
            try {
                httpGetResult = response.entity.content
                if (!Constants.release) {
                    Log.d("On-the-go", "getSimRingActiveStatus - httpGetResult is not NULL")
                }
                val dbFactory = DocumentBuilderFactory.newInstance()
                val dBuilder = dbFactory.newDocumentBuilder()
                val doc = dBuilder.parse(httpGetResult)
                doc.documentElement.normalize()
                // If the active element is missing, item(0) is null and textContent throws. The
                // catch swallows that, and the method ends at the final FALSE.
                val activeStatus = doc.getElementsByTagName("active").item(0).textContent
                // Address and answerConfirmationRequired are optional: a missing address stores
                // "", and a missing confirmation stores "false".
                val address =
                    if (doc.getElementsByTagName("address").item(0) == null) "" else doc.getElementsByTagName(
                        "address"
                    ).item(0).textContent
                val answerConfirmationRequired =
                    if (doc.getElementsByTagName("answerConfirmationRequired").item(0) == null) "false" else doc.getElementsByTagName(
                        "answerConfirmationRequired"
                    ).item(0).textContent
                dm.setOneCommMobileFwdStatus(
                    activeStatus,
                    address,
                    answerConfirmationRequired
                )
                if (!Constants.release) {
                    Log.d("On-the-go", "XML active: $activeStatus")
                }
                if (!Constants.release) {
                    Log.d("On-the-go", "XML address: $address")
                }
                if (!Constants.release) {
                    Log.d(
                        "On-the-go",
                        "XML answerConfirmationRequired: $answerConfirmationRequired"
                    )
                }
                return AbstractConstants.XSPStatusEnum.TRUE
            } catch (e: Exception) {
                if (!Constants.release) {
                    Log.d(
                        "On-the-go",
                        "EnquiryPresenceMgntStatus - httpGetResult is not NULL, but exception  " + e.localizedMessage
                    )
                }
            } finally {
                try {
                    httpGetResult?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    // a failed close reports the query as failed
                    return AbstractConstants.XSPStatusEnum.FALSE
                }
            }
        }
        return AbstractConstants.XSPStatusEnum.FALSE
    }


    /**
     * Declared as an inner class so it can reach the activity's views, dialog ids and
     * getSimRingStatus. The two flags are set in doInBackground and read in onPostExecute to
     * choose the failure dialog.
     */
    private inner class QueryCallForwardStateAsyncTask : AsyncTask<Any?, Void?, Int>() {
        internal var retrvCallForwardFail = false
        internal var retrvSimRingFail = false

        override fun onPreExecute() {
            super.onPreExecute()
            showProgressBar()
        }

        /**
         * The order matters: connectivity first, then account status, then forwarding and voice
         * management, then simultaneous ring. An early return skips every later query, so the
         * flags reflect only the queries that ran.
         */
        override fun doInBackground(vararg arg0: Any?): Int {
            if (!Constants.release) {
                Log.d("On-the-go", "QueryCallForwardStateAsyncTask - Check Connection")
            }
            if (!AppUtil.hasDataConnection(this@PresenceManagementDetails))
                return NO_INTERNET_CONNECTION
            val dm = DataManipulate(this@PresenceManagementDetails)
            // These account-check codes end the task at once and go straight to onPostExecute; any
            // other value lets the queries proceed.
            val callFlag = DialPadActivity.callAPICheckAccountStatus(this@PresenceManagementDetails, dm)
            if (callFlag == 3
                || callFlag == 2
                || callFlag == 1
                || callFlag == 7
                || callFlag == 6
                || callFlag == 5
            ) {
                return callFlag
            }
            if (!Constants.release) {
                Log.d("On-the-go", "QueryCallForwardStateAsyncTask - All pre-check is done")
            }
            // post query for call status
            val checkCFStatus = OneCommCallForwardingActivity.enquiryOneCommCallForwardStatus(
                dm,
                applicationContext
            )
            // An unauthorized forwarding query aborts everything else. FALSE only marks the
            // failure and continues, so simultaneous ring is still queried.
            if (checkCFStatus == AbstractConstants.XSPStatusEnum.E401) {
                return ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL
            } else if (checkCFStatus == AbstractConstants.XSPStatusEnum.FALSE) {
                // query failed for CF status
                this.retrvCallForwardFail = true
            }
            // A failure here sets the same flag as the forwarding enquiry, so the dialog cannot
            // tell which of the two failed.
            if (!OneCommCallForwardingActivity.callAPIGetUserVoiceManagementRequest(dm)) {
                // query failed for CF status
                this.retrvCallForwardFail = true
            }
            // Simultaneous ring is queried only when the account allows it. allowSIMRing must be
            // exactly "TRUE", while recording and broadworkAnywhere are compared ignoring case.
            if (dm.allowSIMRing == "TRUE") {
                //check is it Broadworks Anywhere
                if (dm.recording.equals("TRUE", ignoreCase = true)
                    || dm.broadworkAnywhere.equals("TRUE", ignoreCase = true)
                ) {
                    // In this branch the number comes from HttpXSPUtil.broadworksAnywhereGetDN
                    // instead of getSimRingStatus. A null ends the task with the general FAIL
                    // code, which onPostExecute then refines using whichever flag is already set.
                    val anothermobileNum =
                        HttpXSPUtil.broadworksAnywhereGetDN(this@PresenceManagementDetails)
                            ?: return ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL
                    dm.lastUseSimRingNumber = anothermobileNum
                } else {
                    //step get Sim Ring value
                    if (getSimRingStatus(dm, this@PresenceManagementDetails) == AbstractConstants.XSPStatusEnum.FALSE) {
                        // query failed for Sim Ring status
                        this.retrvSimRingFail = true
                    }
                }
            }
            // Example: if forwarding succeeds but getSimRingStatus returns FALSE, retrvSimRingFail
            // becomes true, the task returns FAIL, and onPostExecute shows the FAIL_SR dialog.
            return if (!(this.retrvCallForwardFail || this.retrvSimRingFail)) {
                ONECOMM_CALL_FORWARD_STATUS_QUERY_SUCCESS
            } else {
                ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL
            }
        }

        /**
         * Dismisses the progress bar before any branch, so touches are restored whether or not a
         * dialog follows.
         */
        override fun onPostExecute(result: Int) {
            super.onPostExecute(result)
            dismissProgressBar()
            if (result == NO_INTERNET_CONNECTION) {
                showDialog(NO_INTERNET_CONNECTION)
            } else if (result != ONECOMM_CALL_FORWARD_STATUS_QUERY_SUCCESS) {
                if (result == ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL) {
                    showDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL)
                } else if (result == ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL || result == 5) {
                    // Account-check code 5 is handled like a general failure. When the task
                    // returns 5 before any query, neither flag is set, so the plain FAIL dialog
                    // appears.
                    if (this.retrvCallForwardFail && this.retrvSimRingFail) {
                        showDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF_SR)
                    } else if (this.retrvCallForwardFail) {
                        showDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF)
                    } else if (this.retrvSimRingFail) {
                        showDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_SR)
                    } else {
                        showDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL)
                    }
                } else {
                    // Any other code, such as account-check codes 1, 2, 3, 6 or 7, is passed
                    // straight through as the dialog id.
                    showDialog(result)
                }
            } else {
                // Only a full success refreshes the previews; after any failure the labels keep
                // whatever text they already had.
                displayStatus()
            }
        }
    }

}
