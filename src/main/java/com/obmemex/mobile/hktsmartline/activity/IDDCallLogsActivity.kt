/*
 * Shows the user's recent calls in a list and lets a tapped entry be sent to the keypad tab, with
 * data from either the "metaswitch" platform or an XSI call-log service. On resume the activity
 * picks a path by dm.platform. The "metaswitch" path checks or renews a session, fetches JSON and
 * splits it into dialed, answered and missed lists of JSON strings. The other path gets parsed XSI
 * lists through PlatformAPI, merges them and sorts them newest first. A second XSI path copies a
 * raw XML download to XsiCallLogsTemp.xml, then to XsiCallLogsUpdated.xml, and parses that file on
 * a background thread, so those three steps must run in that order. The All and Missed radio
 * buttons pick which cached list feeds a newly built adapter, and the companion object holds state
 * shared across instances, such as currentDisplayCallLogs and the date helpers used for row
 * labels.
 */
package com.obmemex.mobile.hktsmartline.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.TabActivity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.llollox.androidtoggleswitch.widgets.ToggleSwitch
import com.obmemex.mobile.hktsmartline.CustomActivity
import com.obmemex.mobile.hktsmartline.DialPadActivity
import com.obmemex.mobile.hktsmartline.Log.PrintLog
import com.obmemex.mobile.hktsmartline.R
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback
import com.obmemex.mobile.hktsmartline.api.CallLogCallback
import com.obmemex.mobile.hktsmartline.api.CallLogsCallback
import com.obmemex.mobile.hktsmartline.api.DataManipulate
import com.obmemex.mobile.hktsmartline.api.PlatformAPI
import com.obmemex.mobile.hktsmartline.base.MetaSwitchSessionId
import com.obmemex.mobile.hktsmartline.model.XsiCallLogsXmlResult
import com.obmemex.mobile.hktsmartline.util.AbstractConstants
import com.obmemex.mobile.hktsmartline.util.AppUtil
import com.obmemex.mobile.hktsmartline.util.HttpXsiCallLogsUtil
import com.obmemex.mobile.hktsmartline.util.XsiCallLogs
import com.obmemex.mobile.hktsmartline.xml.XsiCallLogsXMLContentHandler

import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.TimerTask

import javax.xml.parsers.SAXParserFactory

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xml.sax.InputSource

/**
 * Runs as a tab inside a TabActivity parent: pasteCallNumberToKeypad and onKeyDown cast parent to
 * TabActivity, so that cast throws ClassCastException if the activity is started outside a tab
 * host.
 */
class IDDCallLogsActivity : CustomActivity() {
    private var callLogsListView: ListView? = null
    private var dm: DataManipulate? = null
    private var xsiCallLogsAdaptor: XsiCallLogsAdapter? = null
    /**
     * Adapter for the "metaswitch" path; its items are the raw JSON text of single calls, which is
     * parsed again each time a row is drawn or tapped.
     */
    private var msXsiCallLogsAdaptor: IDDCallLogsActivity.msXsiCallLogsAdapter? = null
    private var radioButton: RadioGroup? = null
    private var allBtn: RadioButton? = null
    private var missedBtn: RadioButton? = null
    protected var inflater: LayoutInflater? = null
    private var progressBar: ProgressBar? = null
    private var getCallLogsThread: Thread? = null
    protected var isRefreshing: Boolean = false
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog; they lie well above the 1 to
     * 7 range used by the ACCOUNT_ ids, so the two sets never overlap.
     */
    private val NO_INTERNET_CONNECTION = 1658
    private val MAKE_CALL_NUMBER_BLOCK = 1661
    private val MAKE_CALL_NO_SIM = 1662
    private val MAKE_CALL_NATIVE_INCALL = 1663
    private val MAKE_CALL_WHITE_LIST_BLOCK = 1664
    private val MAKE_CALL_NOT_ALLOW_IDD_PREFIX = 1665
    private val MAKE_CALL_NUMBER_INVALID = 1666
    /**
     * Lists filled by the non-"metaswitch" paths; the All list is the three typed lists merged and
     * sorted with byDate. Null means nothing is loaded yet, which makes the radio handlers fall
     * back to decodeXsiCallLogs.
     */
    protected var callLogsAllList: List<XsiCallLogs>? = null
    protected var callLogsPlacedList: List<XsiCallLogs>? = null
    protected var callLogsReceivedList: List<XsiCallLogs>? = null
    protected var callLogsMissedList: List<XsiCallLogs>? = null
    private val pullDownLimit = 300
    private val STATE_PULL_TO_REFRESH = "STATE_PULL_TO_REFRESH"
    private val STATE_RELEASE_TO_REFRESH = "STATE_RELEASE_TO_REFRESH"
    private val STATE_REFRESHING = "STATE_REFRESHING"
    private val ACTION_PULLING = "PULLING"
    /**
     * Cache for haveCallThru(); it stays null until the first call reads dm.allowCallThrough, and
     * after that the value is fixed for this activity instance.
     */
    private var haveCallThru: Boolean? = null
    protected val ACTION_HIDING: String = "HIDING"
    private val ACTION_REFRESHING = "REFRESHING"
    private var lastTouchDownY = 0
    private var lastNewTouchY = 0
    private var isScrollingToRefresh = false
    private var refreshIndiText: TextView? = null
    private var refreshIndiLayout: RelativeLayout? = null
    private var action: String? = ""
    private var expandListViewOnTouchListener: View.OnTouchListener? = null
    private var task: TimerTask? = null
    /**
     * Shared by every row drawn by msXsiCallLogsAdapter; a row whose JSON names none of the three
     * call kinds keeps the value set by the row drawn before it.
     */
    var callType: Int = 0
    /**
     * Call-kind codes used by arrayConverter to pick the JSON key and by msXsiCallLogsAdapter to
     * pick the row style.
     */
    private val CALL_LOG_MISSED = 1
    private val CALL_LOG_ANSWERED = 2
    private val CALL_LOG_DIALED = 3
    /**
     * Per-kind lists for the "metaswitch" platform; each item is the JSON text of one call,
     * produced by arrayConverter.
     */
    protected var callLogMissed: List<String>? = null
    protected var callLogAnswered: List<String>? = null
    protected var callLogDialed: List<String>? = null
    lateinit var toggleSwitch: ToggleSwitch


    /**
     * Binds the views and the radio handler first, then returns early when call-through is off and
     * the platform is not "metaswitch". In that case rows are still loaded in onResume, but
     * tapping one does nothing because no item click listener is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recents)
        PrintLog.print("IDDCallLogsActivity onCreate")
        // Set here and in onResume and cleared in onPause, so it is true while this screen is the
        // running activity.
        isFromCallLog = true
        dm = DataManipulate(this)
        callLogsListView = findViewById<ListView>(R.id.xsi_call_logs_listview)
        inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        progressBar = findViewById<ProgressBar>(R.id.recents_progressBar)
        radioButton = this.findViewById<RadioGroup>(R.id.toggle)
        allBtn = this.findViewById<RadioButton>(R.id.All)
        missedBtn = this.findViewById<RadioButton>(R.id.Missed)

        radioButton?.setOnCheckedChangeListener { _, i ->
            when(i) {
                R.id.All -> allBtnContent()
                R.id.Missed -> missedBtnContent()
            }
        }
        if (!haveCallThru() && dm!!.platform != "metaswitch") {
            return
        }

        // A tap is resolved through whichever adapter the platform uses. The "metaswitch" branch
        // reads DirectoryNumber from the row JSON; a row without that key throws JSONException,
        // which is logged, and nothing is pasted.
        callLogsListView!!.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, i: Int, _: Long ->
                if (dm!!.platform == "metaswitch") {
                    val msXsiCallLogsEntry: String? =
                        msXsiCallLogsAdaptor!!.getItem(i)
                    try {
                        val outputInfo =  JSONObject(msXsiCallLogsEntry.toString())
                        val selectedNumber = outputInfo.getString("DirectoryNumber")
                        PrintLog.print("Selected Number: $selectedNumber")
                        if (selectedNumber != "") {
                            pasteCallNumberToKeypad(selectedNumber)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    val xsiCallLogsEntry =
                        xsiCallLogsAdaptor!!.getItem(i)
                    val selectedNumber = xsiCallLogsEntry!!.callNumber
                    PrintLog.print("Selected Number: $selectedNumber")
                    // Only a non-empty number is sent to the keypad, so a tap on an entry with a
                    // blank number has no effect.
                    if (selectedNumber != null && selectedNumber != "") {
                        pasteCallNumberToKeypad(selectedNumber)
                    }
                }
            }

    }

    override fun onPause() {
        super.onPause()
        isFromCallLog = false
    }

    /**
     * Checking allBtn here can fire the radio group listener and so run allBtnContent with
     * whatever lists are cached, before onResumeContent starts a fresh fetch that redraws the list
     * when it returns.
     */
    override fun onResume() {
        super.onResume()
        action = "resume"
        isFromCallLog = true
        allBtn?.isChecked = true
        missedBtn?.isChecked = false
        onResumeContent()
    }

    /**
     * Shows the progress bar and refreshes from the network; the "metaswitch" call passes
     * firstTime true, so one session renewal is allowed if the server reports an expired session.
     */
    private fun onResumeContent() {
        progressBar!!.visibility = View.VISIBLE
        if (dm!!.platform == "metaswitch") {
            callApiMsCallLog(currentDisplayCallLogs, true)
        } else {
            // Without a data connection no request is made; showDialog sends
            // NO_INTERNET_CONNECTION to onCreateDialog, which builds that dialog the first time
            // the id is shown.
            if (!AppUtil.hasDataConnection(this)) {
                progressBar!!.visibility = View.GONE
                showDialog(NO_INTERNET_CONNECTION)
            } else {
                PlatformAPI.callBSCallLogs(this, object : CallLogsCallback {
                    override fun onSuccessResult(
                        statusCode: Int,
                        result: String,
                        xsiCallLogsXmlResult: XsiCallLogsXmlResult
                    ) {
                        // The three typed lists are kept as received, and a separate merged list
                        // is sorted newest first for the All view. Example: two placed, one
                        // received and three missed calls give an All list of six entries ordered
                        // by call time.
                        callLogsPlacedList = xsiCallLogsXmlResult.callLogsPlacedList
                        callLogsReceivedList = xsiCallLogsXmlResult.callLogsReceivedList
                        callLogsMissedList = xsiCallLogsXmlResult.callLogsMissedList
                        val callLogsList: MutableList<XsiCallLogs> = ArrayList()
                        callLogsList.addAll(callLogsPlacedList!!)
                        callLogsList.addAll(callLogsReceivedList!!)
                        callLogsList.addAll(callLogsMissedList!!)
                        val callLogs =
                            callLogsList
                        // Collections.sort works in place, so callLogs and callLogsAllList end up
                        // as the same sorted list object.
                        Collections.sort(callLogs, byDate)
                        callLogsAllList = callLogs
                        PrintLog.print("Using API - callBSCallLogs callLogsPlacedList: $callLogsPlacedList")
                        PrintLog.print("Using API - callBSCallLogs callLogsReceivedList: $callLogsReceivedList")
                        PrintLog.print("Using API - callBSCallLogs callLogsMissedList: $callLogsMissedList")
                        PrintLog.print("Using API - callBSCallLogs callLogsAllList: $callLogsAllList")
                        updateDisplayXsiCallLogsList(callLogsAllList)
                        progressBar!!.visibility = View.GONE
                    }

                    // Messages from the call-log request are ignored, so when no success result
                    // arrives the progress bar stays visible.
                    override fun showMsg(statusCode: Int, msg: String) {}
                })
            }
        }
    }

    /**
     * True only when dm.isOneCommUser is "TRUE" in any letter case; null or any other text gives
     * false.
     */
    private val isOneCommUser: Boolean
        private get() {
            val isOneCommUser = dm!!.isOneCommUser
            return isOneCommUser != null && isOneCommUser.equals("TRUE", ignoreCase = true)
        }

    /**
     * Only the exact text "TRUE" counts, because == compares with case; "true" in lower case gives
     * false.
     */
    protected fun haveCallThru(): Boolean {
        if (haveCallThru == null) {
            if (dm!!.allowCallThrough == "TRUE") {
                PrintLog.print("haveCallThru: true")
                haveCallThru = true
            } else {
                PrintLog.print("haveCallThru: false")
                haveCallThru = false
            }
        }
        return haveCallThru!!
    }

    /**
     * Downloads the XSI call-log XML for dm.xsiUserName with dm.encodedAuthXSP and writes it to
     * XsiCallLogsTemp.xml in app-private storage. This is the first of three steps;
     * updateXsiCallLogsStorage and then decodeXsiCallLogs must follow before the data reaches the
     * list.
     */
    private fun callAPIXsiCallLogs() {
        progressBar!!.visibility = View.VISIBLE
        val msg = "/com.broadsoft.xsi-actions/v2.0/user/" +
                dm!!.xsiUserName +
                "/directories/CallLogs"
        Log.d("On-the-go", "Call Log url= " + AbstractConstants.XSP_HOST + msg)
        val getCallLogHttpXsiCallLogsUtil = HttpXsiCallLogsUtil(
            AbstractConstants.XSP_HOST,
            msg,
            dm!!.encodedAuthXSP
        )
        val inputStream = getCallLogHttpXsiCallLogsUtil.runGet(this)
        if (inputStream != null) {
            try {
                val temp = "XsiCallLogsTemp.xml"
                // The old file is deleted first because MODE_APPEND would otherwise add the new
                // XML after the previous download, leaving two documents in one file for the SAX
                // parser.
                val isOkDelTemp = deleteFile(temp)
                PrintLog.print("delete Temp File ok?:$isOkDelTemp")
                val mFileInputStream = openFileOutput(temp, Context.MODE_APPEND)
                val mOutputStreamWriter = OutputStreamWriter(mFileInputStream)
                // Copies up to 1024 characters per read; read returns -1 at the end of the stream,
                // and only the len characters actually read are appended, so a last chunk of 300
                // characters adds 300, not 1024.
                val buf = CharArray(1024)
                var len: Int
                val reader = InputStreamReader(inputStream)
                while (reader.read(buf).also { len = it } != -1) {
                    mOutputStreamWriter.append(String(buf, 0, len))
                }
                mOutputStreamWriter.flush()
                mOutputStreamWriter.close()
                mFileInputStream.flush()
                mFileInputStream.close()
                // The progress bar is hidden only when the copy finishes; an exception while
                // copying leaves it visible.
                progressBar!!.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } else {
            // A null stream from runGet skips the delete too, so the temp file still holds
            // whatever the last successful download wrote.
            PrintLog.print("callAPIXsiCallLogs inputStream is null")
        }
    }

    /**
     * Copies XsiCallLogsTemp.xml into XsiCallLogsUpdated.xml, again deleting the target first so
     * MODE_APPEND starts from an empty file. decodeXsiCallLogs reads only the updated file, so a
     * new download is not shown until this copy has run.
     */
    @Synchronized
    private fun updateXsiCallLogsStorage() {
        try {
            val inputFileStream = openFileInput("XsiCallLogsTemp.xml")
            val del = "XsiCallLogsUpdated.xml"
            val isOkDel = deleteFile(del)
            PrintLog.print("delete updated ok?:$isOkDel")
            val mFileOutputStream = openFileOutput(del, Context.MODE_APPEND)
            val mOutputStreamWriter = OutputStreamWriter(mFileOutputStream)
            val buf = CharArray(1024)
            var len: Int
            val reader = InputStreamReader(inputFileStream)
            while (reader.read(buf).also { len = it } != -1) {
                mOutputStreamWriter.append(String(buf, 0, len))
            }
            mOutputStreamWriter.flush()
            mOutputStreamWriter.close()
            mFileOutputStream.flush()
            mFileOutputStream.close()
            inputFileStream.close()
        } catch (e1: FileNotFoundException) {
            // A missing temp file means no download has been stored; the progress bar is hidden so
            // the screen does not keep showing a load.
            e1.printStackTrace()
            progressBar!!.visibility = View.GONE
        } catch (e1: IOException) {
            e1.printStackTrace()
        }
    }

    @Synchronized
    protected fun decodeXsiCallLogs(callLogCallback: CallLogCallback)  {
        val thread = Thread {
            val inputStream: FileInputStream
            try {
                inputStream = openFileInput("XsiCallLogsUpdated.xml")
                // XsiCallLogsXMLContentHandler fills this result object while the SAX reader walks
                // the file, and the typed lists are read from it once parse returns.
                val xsiCallLogsXmlResult = XsiCallLogsXmlResult(this)
                val xsiCallLogsContentHandler = XsiCallLogsXMLContentHandler(xsiCallLogsXmlResult)
                if (inputStream != null) {
                    try {
                        val spf = SAXParserFactory.newInstance()
                        val sp = spf.newSAXParser()
                        val xr = sp.xmlReader
                        xr.contentHandler = xsiCallLogsContentHandler
                        val inputSource = InputSource(BufferedReader(InputStreamReader(inputStream)))
                        xr.parse(inputSource)
                        // The typed lists are replaced only after a full parse; a parse error
                        // jumps to the catch, leaving the earlier lists in place, and the UI step
                        // below then shows those again.
                        callLogsPlacedList = xsiCallLogsXmlResult.callLogsPlacedList
                        callLogsReceivedList = xsiCallLogsXmlResult.callLogsReceivedList
                        callLogsMissedList = xsiCallLogsXmlResult.callLogsMissedList
                        val callLogsList: MutableList<XsiCallLogs> = ArrayList()
                        callLogsList.addAll(callLogsPlacedList!!)
                        callLogsList.addAll(callLogsReceivedList!!)
                        callLogsList.addAll(callLogsMissedList!!)
                        val callLogs =
                            callLogsList
                        Collections.sort(callLogs, byDate)
                        callLogsAllList = callLogs
                        PrintLog.print("callLogsAllList Size: " + callLogsAllList!!.size)
                        PrintLog.print("callLogsPlaced List value=$callLogsPlacedList")
                        PrintLog.print("callLogsReceived List value=$callLogsReceivedList")
                        PrintLog.print("callLogsMissed List value=$callLogsMissedList")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        try {
                            inputStream.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
                inputStream.close()

                // UI updates must run on the main thread
                runOnUiThread {
                    // Picks the list that matches the view key in currentDisplayCallLogs; a key
                    // outside the four listed leaves the shown list unchanged, while times and the
                    // callback still run.
                    when (currentDisplayCallLogs) {
                        "XSI_CALL_LOGS_ALL" -> updateDisplayXsiCallLogsList(callLogsAllList)
                        "XSI_CALL_LOGS_PLACED" -> updateDisplayXsiCallLogsList(callLogsPlacedList)
                        "XSI_CALL_LOGS_RECEIVED" -> updateDisplayXsiCallLogsList(callLogsReceivedList)
                        "XSI_CALL_LOGS_MISSED" -> updateDisplayXsiCallLogsList(callLogsMissedList)
                    }
                    // times counts finished decode runs across all instances, since it lives in
                    // the companion object.
                    times++
                    PrintLog.print("currentDisplayCallLOgs value =$currentDisplayCallLogs")
                    PrintLog.print("update info times =$times")
                    // The callback runs on the main thread after the list is swapped, which lets
                    // callers such as allBtnContent hide the progress bar there.
                    callLogCallback.onCall()
                    PrintLog.print("Time: decodeXsiCallLogs End: " + Date().time)
                }
            } catch (e1: FileNotFoundException) {
                e1.printStackTrace()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }
        thread.start()
    }

    /**
     * Builds a fresh msXsiCallLogsAdapter over the given JSON strings and attaches it; a null list
     * leaves the current adapter and rows as they are.
     */
    @Synchronized
    protected fun updateMsDisplayXsiCallLogsList(displayList: List<String>?) {
        PrintLog.print("Time: updateMsDisplayXsiCallLogsList Start: " + Date().time)
        if (displayList != null) {
            try {
                // The id passed here is a list view id, not a row layout; getView is overridden
                // and inflates xsi_call_logs_entry itself, so ArrayAdapter never uses that id to
                // build rows.
                msXsiCallLogsAdaptor = msXsiCallLogsAdapter(
                    this,
                    R.id.xsi_call_logs_listview, displayList
                )
                callLogsListView!!.visibility = View.INVISIBLE
                callLogsListView!!.adapter = msXsiCallLogsAdaptor
                msXsiCallLogsAdaptor!!.notifyDataSetChanged()
                callLogsListView!!.visibility = View.VISIBLE
                PrintLog.print("updateMsDisplayXsiCallLogsList msXsiCallLogsAdaptor: " + msXsiCallLogsAdaptor + "size=" + msXsiCallLogsAdaptor!!.count)
                PrintLog.print("updateMsDisplayXsiCallLogsList displayList: $displayList")
                PrintLog.print("adapter value count=" + callLogsListView!!.count)
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
        }
        PrintLog.print("Time: updateMsDisplayXsiCallLogsList End: " + Date().time)
    }

    /**
     * Same adapter swap as updateMsDisplayXsiCallLogsList but for parsed XsiCallLogs entries; an
     * exception while attaching is logged and the method returns before the end log line.
     */
    @Synchronized
    protected fun updateDisplayXsiCallLogsList(displayList: List<XsiCallLogs>?) {
        PrintLog.print("Time: updateDisplayXsiCallLogsList Start: " + Date().time)
        PrintLog.print("displayList: $displayList")
        if (displayList != null) {
            try {
                xsiCallLogsAdaptor = XsiCallLogsAdapter(
                    this,
                    R.id.xsi_call_logs_listview, displayList
                )
                callLogsListView!!.visibility = View.INVISIBLE
                callLogsListView!!.adapter = xsiCallLogsAdaptor
                xsiCallLogsAdaptor!!.notifyDataSetChanged()
                callLogsListView!!.visibility = View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
        }
        PrintLog.print("Time: updateDisplayXsiCallLogsList End: " + Date().time)
    }

    /**
     * Draws one XsiCallLogs entry per row and reuses convertView when the ListView offers one, so
     * every visibility and colour that depends on the entry has to be set again for each row.
     */
    protected inner class XsiCallLogsAdapter(
        context: Context?, textViewResourceId: Int, objects: List<XsiCallLogs>?,
    ) :
        ArrayAdapter<XsiCallLogs>(context!!, textViewResourceId, objects!!) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var v = convertView
            if (v == null) {
                v = inflater!!.inflate(R.layout.xsi_call_logs_entry, null)
            }
            val xsiCallLogsEntry = getItem(position)
            if (xsiCallLogsEntry != null) {
                val xsiCallLogsTypeImg =
                    v!!.findViewById<View>(R.id.xsi_call_logs_type_img) as ImageView
                val xsiCallLogsName = v.findViewById<View>(R.id.xsi_call_logs_phone_name) as TextView
                val xsiCallLogsNumber =
                    v.findViewById<View>(R.id.xsi_call_logs_phone_number) as TextView
                val xsiCallLogsDateTime =
                    v.findViewById<View>(R.id.xsi_call_logs_date_time) as TextView
                val xsiCallLogsDateDate =
                    v.findViewById<View>(R.id.xsi_call_logs_date_date) as TextView
                val logo =
                    v.findViewById<View>(R.id.xsi_call_logs_logo) as ImageView
                logo.setColorFilter(context.resources.getColor(R.color.recents_logo))
                // Placed and received rows set the icon back to VISIBLE because a reused view may
                // come from a missed row, where the icon was made INVISIBLE; INVISIBLE still keeps
                // the icon's space in the layout.
                when (xsiCallLogsEntry.callType) {
                    "XSI_CALL_LOGS_PLACED" -> {
                        xsiCallLogsTypeImg.visibility = View.VISIBLE
                        xsiCallLogsTypeImg.setImageResource(R.drawable.recents_outgoings)
                        xsiCallLogsTypeImg.setColorFilter(context.resources.getColor(R.color.recents_green))
                        xsiCallLogsName.setTextColor(Color.BLACK)
                        xsiCallLogsNumber.setTextColor(Color.BLACK)
                    }
                    "XSI_CALL_LOGS_RECEIVED" -> {
                        xsiCallLogsTypeImg.visibility = View.VISIBLE
                        xsiCallLogsTypeImg.setImageResource(R.drawable.recents_incomings)
                        xsiCallLogsTypeImg.setColorFilter(context.resources.getColor(R.color.recents_gray))
                        xsiCallLogsName.setTextColor(Color.BLACK)
                        xsiCallLogsNumber.setTextColor(Color.BLACK)
                    }
                    "XSI_CALL_LOGS_MISSED" -> {
                        xsiCallLogsTypeImg.visibility = View.INVISIBLE
                        xsiCallLogsName.setTextColor(Color.RED)
                        xsiCallLogsNumber.setTextColor(Color.RED)
                    }
                }
                // Local numbers are shown without their country code
                var callNumber = xsiCallLogsEntry.callCountryCode
                val callNumberValue = xsiCallLogsEntry.callNumber
                // Example: country code "852" with number "12345678" shows 12345678, while code
                // "44" with number "12345678" shows 4412345678, the two parts joined with nothing
                // between them.
                callNumber = if ((callNumber == "852")) {
                    callNumberValue
                } else {
                    callNumber + callNumberValue
                }
                xsiCallLogsNumber.text = callNumber
                // The names "Unavailable" and "Private" and an empty name fall back to showing the
                // number; any other name is shown instead of the number, so only one of the two
                // lines is visible.
                if ((xsiCallLogsEntry.callName == "Unavailable") || (xsiCallLogsEntry.callName == "Private") || (xsiCallLogsEntry.callName == "")) {
                    xsiCallLogsName.visibility = View.GONE
                    xsiCallLogsNumber.visibility = View.VISIBLE
                    xsiCallLogsName.text = ""
                } else {
                    xsiCallLogsName.visibility = View.VISIBLE
                    xsiCallLogsNumber.visibility = View.GONE
                    xsiCallLogsName.text = xsiCallLogsEntry.callName
                }
                //Display Time
                var formatedDate = ""
                // formatedDate holds the clock time here, as "h:mm a", for example 3:05 PM; it
                // stays empty when callFormatedTime is null.
                if (xsiCallLogsEntry.callFormatedTime != null) {
                    formatedDate =
                        AppUtil.formatDateToString(xsiCallLogsEntry.callFormatedTime!!, "h:mm a")
                }
                xsiCallLogsDateTime.text = formatedDate
                // displayDate
                var formatedTime =
                    ""
                var dayOfWeek = ""
                // Chooses one label by age: today shows only the time line, yesterday shows the
                // yesterday string, two to six days back shows the weekday name, and older calls
                // show dd/MM/yyyy. With a null callFormatedDate none of this runs and the row
                // keeps the visibilities of the view it was reused from.
                if (xsiCallLogsEntry.callFormatedDate != null) {
                    formatedTime = AppUtil.formatDateToString(
                        xsiCallLogsEntry.callFormatedDate!!,
                        "dd/MM/yyyy"
                    )
                    dayOfWeek = AppUtil.formatDateToString(
                        xsiCallLogsEntry.callFormatedDate!!,
                        "EEEE"
                    )
                    if (isToday(xsiCallLogsEntry.callFormatedDate!!)) {
                        xsiCallLogsDateTime.visibility = View.VISIBLE
                        xsiCallLogsDateDate.visibility = View.GONE
                    } else if (isYesterday(xsiCallLogsEntry.callFormatedDate!!)) {
                        xsiCallLogsDateTime.visibility = View.GONE
                        xsiCallLogsDateDate.visibility = View.VISIBLE
                        xsiCallLogsDateDate.text = getString(R.string.yesterday)
                    } else if (isThisWeek(xsiCallLogsEntry.callFormatedDate!!)) {
                        xsiCallLogsDateTime.visibility = View.GONE
                        xsiCallLogsDateDate.visibility = View.VISIBLE
                        xsiCallLogsDateDate.text = dayOfWeek
                    } else {
                        xsiCallLogsDateTime.visibility = View.GONE
                        xsiCallLogsDateDate.visibility = View.VISIBLE
                        xsiCallLogsDateDate.text = formatedTime
                    }
                }
            }
            return v!!
        }
    }
    // ########  Developed for MetaSwitch : Start ###################    
    protected inner class msXsiCallLogsAdapter(
        context: Context?,
        textViewResourceId: Int,
        objects: List<String>?
    ) : ArrayAdapter<String>(context!!, textViewResourceId, objects!!) {
        /**
         * Parses the row's JSON text each time it is drawn. The call kind is found by searching
         * the raw text for DialedCalls, MissedCalls or AnsweredCalls, which arrayConverter adds
         * only as the Type of the first element of each list.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            PrintLog.print("msXsiCallLogsAdapter position: $position")
            var view = convertView
            if (view == null) {
                view = inflater!!.inflate(R.layout.xsi_call_logs_entry, null)
            }
            val callLogEntry: String? = getItem(position)
            try {
                val outputInfo = JSONObject(
                    callLogEntry.toString()
                )
                PrintLog.print("msXsiCallLogsAdapter callLogEntry: $callLogEntry")
                if (callLogEntry != null) {
                    val xsiCallLogsTypeImg =
                        view!!.findViewById<View>(R.id.xsi_call_logs_type_img) as ImageView
                    val xsiCallLogsName =
                        view.findViewById<View>(R.id.xsi_call_logs_phone_name) as TextView
                    val xsiCallLogsNumber =
                        view.findViewById<View>(R.id.xsi_call_logs_phone_number) as TextView
                    val xsiCallLogsDateTime =
                        view.findViewById<View>(R.id.xsi_call_logs_date_time) as TextView
                    val xsiCallLogsDateDate =
                        view.findViewById<View>(R.id.xsi_call_logs_date_date) as TextView
                    // The time view is hidden for every row, so only the date part of DateTime
                    // shows even though both texts are set below.
                    xsiCallLogsDateTime.visibility = View.GONE
                    if (callLogEntry.contains("DialedCalls")) {
                        callType = CALL_LOG_DIALED
                    } else if (callLogEntry.contains("MissedCalls")) {
                        callType = CALL_LOG_MISSED
                    } else if (callLogEntry.contains("AnsweredCalls")) {
                        callType = CALL_LOG_ANSWERED
                    }

                    if (callType == CALL_LOG_DIALED) {
                        xsiCallLogsTypeImg.setImageResource(R.drawable.recents_outgoings)
                        xsiCallLogsName.setTextColor(Color.BLACK)
                        xsiCallLogsNumber.setTextColor(Color.BLACK)
                    } else if (callType == CALL_LOG_ANSWERED) {
                        xsiCallLogsTypeImg.setImageResource(R.drawable.recents_incomings)
                        xsiCallLogsName.setTextColor(Color.BLACK)
                        xsiCallLogsNumber.setTextColor(Color.BLACK)
                    } else if (callType == CALL_LOG_MISSED) {
                        xsiCallLogsTypeImg.visibility = View.GONE
                        xsiCallLogsName.setTextColor(Color.RED)
                        xsiCallLogsNumber.setTextColor(Color.RED)
                    }
                    // The name line is hidden for every row on this path, leaving the number, or
                    // "Private", as the row's text.
                    xsiCallLogsName.visibility = View.GONE

                    val dateTime = outputInfo.getString("DateTime")
                    PrintLog.print("DateTime: $dateTime")
                    // DateTime is split at fixed positions: characters 0 to 8 become the date
                    // text, character 9 is dropped, and the rest becomes the time text. Example: a
                    // 19-character value gives 9 characters of date and 9 of time.
                    val country = dateTime.substring(0, 9)
                    val time = dateTime.substring(10)
                    PrintLog.print("Date: $country")
                    PrintLog.print("Time: $time")
                    xsiCallLogsDateDate.text = country
                    xsiCallLogsDateTime.text = time

                    //Case for xsiCallLogsNumber
                    val xsiCallLogsNumberValue = outputInfo.getString("DirectoryNumber")
                    xsiCallLogsNumber.text = xsiCallLogsNumberValue
                }
            } catch (e: JSONException) {
                // DateTime is read before DirectoryNumber, so when only the number is missing the
                // date text is already set, and org.json's "No value for DirectoryNumber" message
                // turns the number line into Private. Any other JSON error leaves the row partly
                // filled.
                val message = e.message
                PrintLog.print("message: $message")
                if ("No value for DirectoryNumber" == message) {
                    PrintLog.print("private caller")
                    val text =
                        view!!.findViewById<View>(R.id.xsi_call_logs_phone_number) as TextView
                    text.text = "Private"
                }
            }
            return view!!
        }
    }

    /**
     * Makes sure a session exists, then requests the call log. firstTime limits renewal to one
     * attempt: an expired session on the first call asks callApiGetMsSessionId for a new one,
     * which calls back here with false, and a second expiry only logs.
     */
    fun callApiMsCallLog(currentDisplayCallLogs: String?, firstTime: Boolean) {
        val metaSwitchSessionId =
            MetaSwitchSessionId()
        if (!metaSwitchSessionId.checkSessionId(this)) {
            metaSwitchSessionId.getMetaSwitchSessionId(this)
        }
        PlatformAPI.getMetaSwitchCallLog(this, object : ApiResultCallback {
            override fun onSuccessResult(statusCode: Int, result: String) {
                if (result.contains("sessionExpired")) {
                    PrintLog.print("sessionExpired first time")
                    if (firstTime) {
                        callApiGetMsSessionId()
                    } else {
                        PrintLog.print("sessionExpired second time, end")
                    }
                } else {
                    PrintLog.print("getMetaSwitchCallLog success")
                    // Parsing and display happen in callLogResultHandling with the view key passed
                    // in, not the companion value at the time of the reply.
                    callLogResultHandling(result, currentDisplayCallLogs)
                }
            }

            // On failure only a log line is written; the progress bar shown by onResumeContent
            // stays visible.
            override fun onFailResult(statusCode: Int, msg: String) {
                PrintLog.print("getMetaSwitchCallLog fail")
            }
        })
    }

    /**
     * Expects the reply shaped as {"data":[{"data":"<JSON text>"}]}: the inner data is a string
     * holding a second JSON object, which is parsed again and split into the three kind lists by
     * arrayConverter.
     */
    fun callLogResultHandling(result: String?, currentDisplayCallLogs: String?) {
        val outerObject: JSONObject
        try {
            outerObject = JSONObject(result)
            val outerArray = outerObject.getJSONArray("data")
            val innerObject = outerArray.getJSONObject(0)
            val callLogFullData = innerObject.getString("data")
            val callLogs = JSONObject(callLogFullData)
            callLogDialed = arrayConverter(
                callLogs,
                CALL_LOG_DIALED
            )
            callLogAnswered = arrayConverter(callLogs, CALL_LOG_ANSWERED)
            callLogMissed = arrayConverter(callLogs, CALL_LOG_MISSED)
            // The "metaswitch" reply has no merged list, so both the All and Placed keys show the
            // dialed list; an unknown key still builds the lists but shows nothing new.
            when (currentDisplayCallLogs) {
                "XSI_CALL_LOGS_ALL", "XSI_CALL_LOGS_PLACED" -> {
                    updateMsDisplayXsiCallLogsList(callLogDialed)
                }
                "XSI_CALL_LOGS_RECEIVED" -> updateMsDisplayXsiCallLogsList(callLogAnswered)
                "XSI_CALL_LOGS_MISSED" -> updateMsDisplayXsiCallLogsList(callLogMissed)
            }
            // Reached only when the outer JSON steps succeed; a JSONException there leaves the
            // progress bar visible.
            progressBar!!.visibility = View.GONE
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Reads objData[key], parses that string as an object, takes its Call value as text and
     * rebuilds it as a JSON array whose first element carries a Type field. Example for dialed
     * calls: a Call text [{"DateTime":...},{...}] loses its first two characters "[{" and becomes
     * [{'Type': 'DialedCalls',"DateTime":...},{...}], so only the first element gains Type. Each
     * element is stored back as JSON text; any JSONException returns an empty list.
     */
    private fun arrayConverter(objData: JSONObject, type: Int): List<String> {
        val callList: MutableList<String> = ArrayList()
        try {
            val jsonStr: String?
            if (type == CALL_LOG_DIALED) {
                val callLogDialedSub = objData.getString("DialedCalls")
                val callLogDialedSubob = JSONObject(callLogDialedSub)
                val callLogDialed = callLogDialedSubob.getString("Call")
                jsonStr = "[{'Type': 'DialedCalls'," + callLogDialed.substring(2)
            } else if (type == CALL_LOG_ANSWERED) {
                val callLogAnsweredSub = objData.getString("AnsweredCalls")
                val callLogAnsweredSubob = JSONObject(callLogAnsweredSub)
                val callLogAnswered = callLogAnsweredSubob.getString("Call")
                jsonStr = "[{'Type': 'AnsweredCalls'," + callLogAnswered.substring(2)
            } else if (type == CALL_LOG_MISSED) {
                val callLogMissedSub = objData.getString("MissedCalls")
                val callLogMissedSubob = JSONObject(callLogMissedSub)
                val callLogMissed = callLogMissedSubob.getString("Call")
                jsonStr = "[{'Type': 'MissedCalls'," + callLogMissed.substring(2)
            } else {
                jsonStr = null
            }
            val array = JSONArray(jsonStr)
            var i = 0
            while (i < array.length()) {
                callList.add(array[i].toString())
                i++
            }
            PrintLog.print(" CallList: $callList")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return callList
    }

    /**
     * Logs in with fixedNumber and metaSwitchUserPw from a new DataManipulate, then retries
     * callApiMsCallLog with firstTime false and the companion currentDisplayCallLogs as view key;
     * a failure shows a dialog carrying the status code.
     */
    fun callApiGetMsSessionId() {
        val manipulate = DataManipulate(this)
        PlatformAPI.metaSwitchGetSessionId(
            this,
            manipulate.fixedNumber,
            manipulate.metaSwitchUserPw,
            object : ApiResultCallback {
                override fun onSuccessResult(statusCode: Int, result: String) {
                    PrintLog.print("callApiGetMsSessionId success")
                    callApiMsCallLog(currentDisplayCallLogs, false)
                }

                override fun onFailResult(statusCode: Int, msg: String) {
                    PrintLog.print("callApiGetMsSessionId fail")
                    showAlertDialog("callApiGetMsSessionId fail", statusCode)
                }
            })
    }

    /**
     * Shows the message followed by the status code in brackets, for example
     * "callApiGetMsSessionId fail(401)"; it is not cancelable, so only its OK button closes it.
     */
    fun showAlertDialog(message: String, statusCode: Int) {
        val mAlertDialog = AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
        mAlertDialog.setCancelable(false)
        mAlertDialog.setMessage(message + "(" + statusCode + ")")
        mAlertDialog.setPositiveButton(R.string.common_ok) { _, _ -> }
        mAlertDialog.create().show()
    }

    //####### END: MS ##############################################
    private fun pasteCallNumberToKeypad(selectedNumber: String?) {
        // The number reaches the keypad through the static DialPadActivity.resumeBundle with
        // action "dial", and the parent tab host then switches to the "keypad" tab; a null number
        // does nothing.
        if (selectedNumber != null) {
            PrintLog.print("calling Number: $selectedNumber")
            DialPadActivity.resumeBundle = Bundle()
            DialPadActivity.resumeBundle.putString("action", "dial")
            DialPadActivity.resumeBundle.putString("number", selectedNumber)
            (parent as TabActivity).tabHost.setCurrentTabByTag("keypad")
        }
    }

    /**
     * Opens LoginActivity and finishes this screen; the wrong-password and wrong-PIN dialogs call
     * it after AccountAuthenIncorrectLogout has run.
     */
    private fun forceLogOut() {
        val intent = Intent()
        intent.setClass(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Builds the dialog for a showDialog id: 1 to 7 match the ACCOUNT_ constants in the companion
     * object, 1658 and 1661 to 1666 match the fields above, and any other id returns null. The
     * framework calls this once per id and reuses the dialog on later showDialog calls.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        return if (id == NO_INTERNET_CONNECTION) {
            AlertDialog.Builder(this)
                .setMessage(R.string.keypad_call_thru_no_connection)
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok, null)
                .create()
        } else if (id == 3) { //ACCOUNT_TERMINATED
            // A terminated account runs AccountAuthenIncorrectLogout and then only finishes this
            // activity, while the wrong-password and wrong-PIN cases below also open LoginActivity
            // through forceLogOut.
            AlertDialog.Builder(this)
                .setMessage(R.string.account_terminated)
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok) { _: DialogInterface?, _: Int ->
                    AppUtil.AccountAuthenIncorrectLogout(
                        this,
                        dm,
                        "AUTH_FAIL_PASSWORD"
                    )
                    finish()
                }
                .create()
        } else if (id == 2) { //ACCOUNT_TOS
            AlertDialog.Builder(this)
                .setMessage(R.string.account_tos)
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok) { _: DialogInterface?, _: Int -> }
                .create()
        } else if (id == 1) { //ACCOUNT_SUSPENDED
            AlertDialog.Builder(this)
                .setMessage(R.string.account_suspended)
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok) { _: DialogInterface?, _: Int -> }
                .create()
        } else if (id == 4) { //ACCOUNT_IDD_TIDD
            AlertDialog.Builder(this)
                .setMessage(R.string.account_iddstatus_not_active)
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok) { _: DialogInterface?, _: Int -> }
                .create()
        } else if (id == 5) { //ACCOUNT_NOT_CHECK
            AlertDialog.Builder(this)
                .setMessage(R.string.account_unknown_problem)
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok) { _: DialogInterface?, _: Int -> }
                .create()
        } else if (id == 7) { //ACCOUNT_INVALID_PASSWORD
            AlertDialog.Builder(this)
                .setMessage(R.string.account_auth_fail_pwd)
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok) { _: DialogInterface?, _: Int ->
                    AppUtil.AccountAuthenIncorrectLogout(
                        this,
                        dm,
                        "AUTH_FAIL_PASSWORD"
                    )
                    forceLogOut()
                }
                .create()
        } else if (id == 6) { //ACCOUNT_INVALID_DEVICE_PIN
            AlertDialog.Builder(this)
                .setMessage(R.string.account_auth_fail_dpin)
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok) { _: DialogInterface?, _: Int ->
                    AppUtil.AccountAuthenIncorrectLogout(
                        this,
                        dm,
                        "AUTH_FAIL_DEVICE_PIN"
                    )
                    forceLogOut()
                }
                .create()
        } else if (id == MAKE_CALL_NOT_ALLOW_IDD_PREFIX) {
            // The call-related dialogs are cancelable, unlike the account and connection ones
            // above, and their OK button only closes them.
            AlertDialog.Builder(this)
                .setMessage(R.string.keypad_call_not_allow_idd_prefix)
                .setPositiveButton(R.string.common_ok, null)
                .create()
        } else if (id == MAKE_CALL_NUMBER_BLOCK) {
            AlertDialog.Builder(this)
                .setMessage(R.string.keypad_call_blocking_message)
                .setPositiveButton(R.string.common_ok, null)
                .create()
        } else if (id == MAKE_CALL_NO_SIM) {
            AlertDialog.Builder(this)
                .setMessage(R.string.keypad_call_thru_no_sim)
                .setPositiveButton(R.string.common_ok, null)
                .create()
        } else if (id == MAKE_CALL_NATIVE_INCALL) {
            AlertDialog.Builder(this)
                .setMessage(R.string.keypad_call_thru_native_incall)
                .setPositiveButton(R.string.common_ok, null)
                .create()
        } else if (id == MAKE_CALL_WHITE_LIST_BLOCK) {
            AlertDialog.Builder(this)
                .setMessage(R.string.idd_prefix_blocking_countrycode_message)
                .setPositiveButton(R.string.common_ok, null)
                .create()
        } else if (id == MAKE_CALL_NUMBER_INVALID) {
            (AlertDialog.Builder(this)
                .setMessage(R.string.keypad_call_back_number_invalid)
                .setPositiveButton(R.string.common_ok) { _: DialogInterface?, _: Int -> }).create()
        } else null
    }

    /**
     * On "metaswitch" the All tab shows the dialed list, as callLogResultHandling does; elsewhere
     * it uses the cached merged list, or starts decodeXsiCallLogs when none is cached and no
     * refresh is running. The checked button gets black text and the other white.
     */
    private fun allBtnContent() {
        if (dm!!.platform == "metaswitch") {
            updateMsDisplayXsiCallLogsList(callLogDialed)
        } else if (callLogsAllList != null) {
            updateDisplayXsiCallLogsList(callLogsAllList)
        } else {
            if (!isRefreshing) {
                decodeXsiCallLogs(object : CallLogCallback {
                    override fun onCall() {
                        progressBar!!.visibility = View.GONE
                    }
                })
            }
        }
        allBtn?.setTextColor(Color.BLACK)
        missedBtn?.setTextColor(Color.WHITE)
    }

    /**
     * Mirrors allBtnContent for missed calls; a null callLogMissed on "metaswitch" leaves the list
     * as it is, because updateMsDisplayXsiCallLogsList ignores null.
     */
    private fun missedBtnContent() {
        val manipulate = DataManipulate(this)
        if (manipulate.platform == "metaswitch") {
            updateMsDisplayXsiCallLogsList(callLogMissed)
        } else {
            if (callLogsMissedList != null) {
                updateDisplayXsiCallLogsList(callLogsMissedList)
            } else {
                if (!isRefreshing) {
                    decodeXsiCallLogs(object : CallLogCallback {
                        override fun onCall() {
                            progressBar!!.visibility = View.GONE
                        }
                    })
                }
            }
        }
        allBtn?.setTextColor(Color.WHITE)
        missedBtn?.setTextColor(Color.BLACK)
    }

    /**
     * Back goes to the tab named by dm.homeTabPage, or finishes when that tab is already current;
     * returning true stops the default back handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //Go to the home tab, or finish if already there
            val activity: TabActivity = parent as TabActivity
            val tabHost = activity.tabHost
            val CurrentTabTag = tabHost.currentTabTag
            val homeTabPage = dm!!.homeTabPage
            if (CurrentTabTag == homeTabPage) {
                finish()
            } else {
                activity.tabHost.setCurrentTabByTag(homeTabPage)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // Permission
    private fun isHasPermissions(vararg permissions: String): Boolean {
        // True only if every permission is granted; with no arguments the loop does not run and
        // the result is true.
        for (permission in permissions) {
            if (!isHasPermission(permission)) return false
        }
        return true
    }

    private fun isHasPermission(permission: String): Boolean {
        return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Requests only the permissions not yet granted, and nothing at all if every one is granted.
     * An activity inside a TabActivity asks through its parent, and a fragment asks through its
     * parent fragment, one level up; any other object throws RuntimeException, but only when some
     * permission is missing.
     */
    fun requestPermissions(`object`: Any?, requestCode: Int, vararg permissions: String) {
        val permissionList = ArrayList<String>()
        for (permission in permissions) {
            if (!isHasPermissions(permission)) {
                permissionList.add(permission)
            }
        }
        if (permissionList.size > 0) {
            if (`object` is Activity) {
                val activity = `object`
                ActivityCompat.requestPermissions(
                    if ((activity.parent != null) && (activity.parent is TabActivity)) activity.parent else activity,
                    permissionList.toTypedArray(),
                    requestCode
                )
            } else {
                if (`object` !is Fragment) {
                    throw RuntimeException("the object must be Activity or Fragment")
                }
                var fragment: Fragment? = `object`
                if (fragment!!.parentFragment != null) {
                    fragment = fragment.parentFragment
                }
                fragment!!.requestPermissions(permissionList.toTypedArray(), requestCode)
            }
        }
    }

    /**
     * State shared by all instances and readable from other classes; the ACCOUNT_ values match the
     * numeric ids handled in onCreateDialog.
     */
    companion object {
        private const val ACCOUNT_NORMAL = 0
        private const val ACCOUNT_SUSPENDED = 1
        private const val ACCOUNT_TOS = 2
        private const val ACCOUNT_TERMINATED = 3
        private const val ACCOUNT_IDD_TIDD = 4
        private const val ACCOUNT_NOT_CHECK = 5
        private const val ACCOUNT_INVALID_DEVICE_PIN = 6
        private const val ACCOUNT_INVALID_PASSWORD = 7

        @JvmField
        var isFromCallLog: Boolean = false
        @JvmField
        var times: Int = 0

        /**
         * View key that picks which list to show; it starts as "XSI_CALL_LOGS_ALL" and, being
         * static, keeps its value across instances.
         */
        @JvmField
        var currentDisplayCallLogs: String? = "XSI_CALL_LOGS_ALL"

        // Newest call first
        val byDate: Comparator<XsiCallLogs> = object : Comparator<XsiCallLogs> {
            // A date formatted as yyyy-MM-dd and a time as HH:mm are joined with no separator and
            // parsed with this pattern, which has no seconds, so two calls in the same minute
            // compare equal.
            var sdf = SimpleDateFormat("yyyy-MM-ddHH:mm")
            override fun compare(callLogEntry1: XsiCallLogs, callLogEntry2: XsiCallLogs): Int {
                val callTimeStr1 =
                    if (callLogEntry1.callFormatedTime != null) AppUtil.formatDateToString(
                        callLogEntry1.callFormatedTime!!,
                        "HH:mm"
                    ) else ""
                val callDateStr1 =
                    if (callLogEntry1.callFormatedDate != null) AppUtil.formatDateToString(
                        callLogEntry1.callFormatedDate!!,
                        "yyyy-MM-dd"
                    ) else ""
                val callTimeStr2 =
                    if (callLogEntry2.callFormatedTime != null) AppUtil.formatDateToString(
                        callLogEntry2.callFormatedTime!!,
                        "HH:mm"
                    ) else ""
                val callDateStr2 =
                    if (callLogEntry2.callFormatedDate != null) AppUtil.formatDateToString(
                        callLogEntry2.callFormatedDate!!,
                        "yyyy-MM-dd"
                    ) else ""
                var callDate1: Date? = null
                var callDate2: Date? = null
                try {
                    // parse with a ParsePosition returns null rather than throwing when the text
                    // does not match, such as when a missing date or time leaves a short or empty
                    // string; those entries get time 0 and sort after all dated ones.
                    callDate1 = sdf.parse(callDateStr1 + callTimeStr1, ParsePosition(0))
                    callDate2 = sdf.parse(callDateStr2 + callTimeStr2, ParsePosition(0))
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                val time1 = callDate1?.time ?: 0L
                val time2 = callDate2?.time ?: 0L
                // Descending order: the later call returns -1 and comes first. Example: calls at
                // 14:30 and 09:15 on the same day put the 14:30 call first.
                return if (time1 > time2) -1 else if (time1 < time2) 1 else 0
            }
        }

        /**
         * Adds two to six whole days to d and asks DateUtils.isToday; a call at 10:00 three days
         * ago, plus three days, lands today and returns true. getView tests isToday and
         * isYesterday before this, so the zero- and one-day cases are already handled.
         */
        fun isThisWeek(d: Date): Boolean {
            for (i in 2..6) {
                val dateAfterInt = d.time + i * 86400000L
                if (DateUtils.isToday(dateAfterInt)) {
                    return true
                }
            }
            return false
        }

        /**
         * True when d plus 24 hours falls on today's date in the device time zone, which holds for
         * any time during yesterday.
         */
        fun isYesterday(d: Date): Boolean {
            val dateAfterInt = d.time + 86400000L
            return (DateUtils.isToday(dateAfterInt))
        }

        fun isToday(d: Date): Boolean {
            return DateUtils.isToday(d.time)
        }
    }
}
