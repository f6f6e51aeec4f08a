/*
 * changeToBWAnywhere starts a fresh AsyncTask each time it is called. onPreExecute shows the
 * dialog, and doInBackground runs every step in order, returning either "done" or a text naming
 * the first failure. onPostExecute logs that text and dismisses the dialog. The two static helpers
 * give the background step the SIM ring personal XSI path and the current SIM ring number. The
 * task reads and writes the account's state only through DataManipulate, which it creates anew
 * inside the task.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.OneCommSimultaneousActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Moves an account whose profile says bwAnywhere "FALSE" onto BroadWorks Anywhere: the mobile
 * number of SIM ring (or else the call-through number) becomes the Anywhere number and SIM ring
 * personal is switched off, the platform records bwAnywhere "TRUE", and Anywhere's own ringing is
 * switched off. It runs on a worker thread, so it may be started from any thread; the first step
 * that fails ends it, and the outcome is only logged.
 */
public class ChangeToBwAnywhere {

    private final Context context;
    private final ProgressDialog progressDialog;

    /** progressDialog, when not null, is shown while the change runs. */
    public ChangeToBwAnywhere(Context context, ProgressDialog progressDialog) {
        this.context = context;
        this.progressDialog = progressDialog;
    }

    /**
     * A null context falls back to the one given to the constructor.
     */
    public void changeToBWAnywhere(Context context) {
        new ChangeToBWAnywhereAsyncTask(context != null ? context : this.context).execute();
    }

    private class ChangeToBWAnywhereAsyncTask extends AsyncTask<Void, Void, String> {
        private final Context context;

        ChangeToBWAnywhereAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog != null) {
                // The show is posted to the main looper, because onPreExecute runs on whichever
                // thread called execute, and a dialog must be shown on the main thread.
                new Handler(Looper.getMainLooper()).post(progressDialog::show);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            DataManipulate dm = new DataManipulate(context);
            if (!AppUtil.hasDataConnection(context)) {
                return "no data connection";
            }
            // There are three cases. With SIM ring, its number is required. Without it, the
            // call-through number is used only when call-through is allowed and the number is
            // non-empty. Otherwise number stays null: the Anywhere and SIM ring steps are skipped,
            // and the task goes straight to the platform update.
            boolean simRing = dm.getAllowSIMRing().equals("TRUE");
            String number = null;
            if (simRing) {
                number = simRingNumber(context, dm);
                // From simRingNumber, null means the read failed and "" means no number is set;
                // either one stops the task.
                if (number == null || number.equals("")) {
                    return "no SIM ring number";
                }
            } else if (dm.getAllowCallThrough().equals("TRUE") && !dm.getCallThroughMobileNumber().equals("")) {
                number = dm.getCallThroughMobileNumber();
            }

            if (number != null) {
                if (!CallNumberProcess.checkDestinationIsNumber(number)) {
                    return "not a Hong Kong mobile number: " + number;
                }
                String mobile = CallNumberProcess.remove852(number);
                if (!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(mobile)) {
                    return "not a Hong Kong mobile number: " + mobile;
                }
                if (CallNumberProcess.isNumberBlocked(mobile, context) || CallNumberProcess.isCallNumberBlocked(mobile, context)) {
                    return "number blocked: " + mobile;
                }
                // The mobile form is stored here, before any server write, so it stays stored even
                // if a later step fails.
                dm.setLastUseSimRingNumber(mobile);
                dm.setCallThroughMobileNumber(mobile);

                String oldDN = HttpXSPUtil.broadworksAnywhereGetDN(context);
                // E401 is the text returned on an HTTP 401. "" means there is no Anywhere number
                // yet, so it is added; any other value is replaced by mobile.
                if (oldDN == null || oldDN.equalsIgnoreCase("E401")) {
                    return "reading the Anywhere number failed: " + oldDN;
                }
                XSPStatusEnum set = oldDN.equals("")
                        ? HttpXSPUtil.broadworksAnywhereAddNewNumber(context, mobile)
                        : HttpXSPUtil.broadworksAnywhereModifyPhoneNumber(context, oldDN, mobile);
                if (set != XSPStatusEnum.TRUE) {
                    return "setting the Anywhere number failed: " + set;
                }

                if (simRing) {
                    String xml = OneCommSimultaneousActivity.setupHttpSimRingXML(false, "", dm.getAnswerConfirmationRequired(), dm);
                    // The PUT counts as done only when runPut returns 1103; any other code ends
                    // the task.
                    int put = new HttpXSPUtil(AbstractConstants.XSP_HOST, simRingPath(dm), dm.getEncodedAuthXSP(), xml).runPut(context);
                    if (put != 1103) {
                        return "switching SIM ring personal off failed: " + put;
                    }
                }
            }

            // Only the reply "0" counts as success, and only then is the local bwAnywhere flag set
            // to "TRUE".
            String result = DialPadActivity.callAPISetBWAnywhere("TRUE", dm);
            if (!"0".equals(result)) {
                return "setting bwAnywhere failed: " + result;
            }
            dm.setBroadworkAnywhere("TRUE");

            // This uses the number stored at the earlier step when there was one; on the no-number
            // path it uses whatever number was stored before.
            XSPStatusEnum off = HttpXSPUtil.broadworksAnywhereToggleSimRing(context, false, dm.getlastUseSimRingNumber());
            return off == XSPStatusEnum.TRUE ? "done" : "switching Anywhere ringing off failed: " + off;
        }

        @Override
        protected void onPostExecute(String result) {
            // The result only reaches the log, and only in a non-release build; callers get no
            // outcome.
            if (!Constants.release) Log.d("On-the-go", "ChangeToBwAnywhere: " + result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The same path serves both the GET that reads SIM ring personal and the PUT that switches it
     * off.
     */
    private static String simRingPath(DataManipulate dm) {
        return "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";
    }

    /**
     * The SIM ring mobile number: the Anywhere number when calls are recorded, else the address of
     * SIM ring personal. "" when none is set, null when it can't be read.
     */
    private static String simRingNumber(Context context, DataManipulate dm) {
        // With recording on, the Anywhere number is used instead. An E401 reply becomes null, and
        // a null reply stays null.
        if (dm.getRecording().equals("TRUE")) {
            String dn = HttpXSPUtil.broadworksAnywhereGetDN(context);
            return "E401".equalsIgnoreCase(dn) ? null : dn;
        }
        InputStream in = new HttpXSPUtil(AbstractConstants.XSP_HOST, simRingPath(dm), dm.getEncodedAuthXSP()).runGet(context);
        if (in == null) {
            return null;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            // Only the first "address" element is read; if there is none, the result is "",
            // meaning no number is set.
            Node address = doc.getElementsByTagName("address").item(0);
            return address == null ? "" : address.getTextContent().trim();
        } catch (Exception e) {
            if (!Constants.release) Log.d("On-the-go", "ChangeToBwAnywhere SIM ring personal: " + e);
            return null;
        } finally {
            // The stream is closed whether parsing succeeds or throws, and any close error is
            // ignored.
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
