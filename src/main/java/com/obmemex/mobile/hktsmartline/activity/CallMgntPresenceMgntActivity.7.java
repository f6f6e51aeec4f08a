/*
 * Queries a line's presence-management state off the UI thread and reports the outcome on it.
 * EnquiryPresenceMgntStatus.doInBackground reads credentials from the shared DataManipulate object
 * and fetches the user profile. It records status, feature group and related flags back into that
 * object, then may query XSI services for the simultaneous-ring and always-forward numbers and
 * refresh the line type. Every outcome is reduced to one integer code, which onPostExecute maps to
 * a dialog or, on success, to a notification for the stored mode, before calling displayStatus.
 * The success code 2012 is reached only after the mode string has been written to dm, and
 * onPostExecute relies on that.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.os.AsyncTask;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class CallMgntPresenceMgntActivity extends CustomActivity
{
    /**
     * Shared account store. It supplies credentials and platform flags to the background task and
     * receives the profile, sim-ring, meeting and line-type values it retrieves. onPostExecute
     * reads the mode back from it, so both the worker thread and the UI thread use this object.
     */
    DataManipulate dm;

    /**
     * Notification kinds passed to generatePresMgntNotification. onPostExecute picks one by
     * comparing the stored mode string with string literals that match the first four constant
     * names, so renaming a mode string means changing both the switch in doInBackground and those
     * comparisons.
     */
    public enum NotiType
    {
        MODE_EVERYWHERE,
        MODE_MEETING,
        MODE_FOREIGN,
        MODE_PRIVATE,
        OTHERS
    }

    /**
     * Background enquiry whose Integer result is a status code. doInBackground returns on the
     * first failure it meets, so each later step runs only when all earlier ones succeeded.
     */
    private class EnquiryPresenceMgntStatus extends AsyncTask<Object, Void, Integer>
    {
        /**
         * Runs the checks in a fixed order: connection, profile, account status, feature group,
         * optional sim-ring and meeting lookups, IDD flag, then line type. Example: an account
         * with status "active", feature group "2" and no IDD flag, with accountOffer 1 on a
         * platform other than "metaswitch", skips both XSI lookups, stores MODE_MEETING, and
         * returns 2012 once getLineType yields a value.
         */
        @Override
        protected Integer doInBackground(Object... params)
        {
            // Every Log.d in these tasks is wrapped in a Constants.release check, so the logs are
            // written only when that flag is false.
            if (!Constants.release)
            {
                Log.d("On-the-go", "EnquiryPresenceMgntStatus - Check Connection");
            }

            // Without a data connection no request is attempted, and 2014 is returned straight
            // away; onPostExecute shows dialog 2014 for it.
            if (!AppUtil.hasDataConnection(CallMgntPresenceMgntActivity.this))
            {
                return 2014;
            }
            else
            {
                if (!Constants.release)
                {
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - Check Account Status");
                }

                UserProfile rtn = null;
                // The profile is fetched synchronously and may come back null. The credentials
                // come from dm, so dm must already hold the PID, UID, password and device PIN.
                rtn = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(CallMgntPresenceMgntActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

                if (!Constants.release)
                {
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - ResultCode:" + (rtn == null ? "null" : rtn.getResultCode() + rtn.getMessage()));
                }

                // A null profile, or any result code other than "0", ends the task here, and the
                // message text decides between codes. For example, "1016" with a message
                // containing "devicePIN" returns 5016, while "1016" with any other message falls
                // through to 5015.
                if (rtn == null || !"0".equals(rtn.getResultCode()))
                {
                    if (rtn != null && "1008".equals(rtn.getResultCode()) && rtn.getMessage().contains("Matched"))
                    {
                        return 5017;
                    }
                    else
                    if (rtn != null && "1016".equals(rtn.getResultCode()) && rtn.getMessage().contains("devicePIN"))
                    {
                        return 5016;
                    }
                    else
                    {
                        return 5015;
                    }
                }
                else
                {
                    if (!Constants.release)
                    {
                        Log.d("On-the-go", "EnquiryPresenceMgntStatus - Retrieve profile Succeed");
                    }

                    // The profile's fields are stored in dm before the account status is judged.
                    // So even a terminated or suspended account leaves its status, IDD status,
                    // feature group, IDAP flag and business category in dm.
                    dm.setStatus(rtn.getStatus());
                    dm.setIddStatus(rtn.getIddStatus());
                    dm.setFeatureGroup(rtn.getFeatureGroup());

                    dm.setIdapEnableCallForward(rtn.getIdapStatus());

                    if (!Constants.release)
                    {
                        Log.d("On-the-go", "EnquiryPresenceMgntStatus - getBizCategory:" + rtn.getBizCategory());
                    }
                    dm.setBizCategory(rtn.getBizCategory());

                    String status = dm.getStatus();
                    dm.getIddStatus();

                    // Checked in this order, ignoring case: "terminated" returns 5013, "tos"
                    // returns 5012, and "suspended" or "suspended-tos" return 5011. onPostExecute
                    // shows dialog 5011 for both of the last two codes. Any other status continues
                    // to the feature-group step.
                    if (status.equalsIgnoreCase("terminated"))
                    {
                        return 5013;
                    }
                    else if (status.equalsIgnoreCase("tos"))
                    {
                        return 5012;
                    }
                    else if (status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos"))
                    {
                        return 5011;
                    }
                    else
                    {
                        String fgName = dm.getFeatureGroup();

                        if (!Constants.release)
                        {
                            Log.d("On-the-go", "EnquiryPresenceMgntStatus - FGNAME: " + fgName);
                        }

                        // A null or empty feature group returns 2011 without storing a mode, so dm
                        // keeps whatever mode it held before.
                        if (fgName != null && !fgName.equals(""))
                        {
                            String selectedPresenceManagement;

                            // Maps feature-group codes to mode strings: "1" to MODE_EVERYWHERE,
                            // "2" to MODE_MEETING, "3" to MODE_FOREIGN, and both "4" and "5" to
                            // MODE_PRIVATE. Any other non-empty value, such as "7", becomes
                            // MODE_NONE. That still allows success but matches none of the
                            // notification branches in onPostExecute.
                            switch (fgName)
                            {
                                case "1":
                                {
                                    if (!Constants.release)
                                    {
                                        Log.d("On-the-go", "EnquiryPresenceMgntStatus - FGNAME: " + "FGNAME_REACH_ME_EVERYWHERE");
                                    }
                                    selectedPresenceManagement = "MODE_EVERYWHERE";

                                    break;
                                }
                                case "2":
                                {
                                    if (!Constants.release)
                                    {
                                        Log.d("On-the-go", "EnquiryPresenceMgntStatus - FGNAME: " + "FGNAME_IN_A_MEETING");
                                    }
                                    selectedPresenceManagement = "MODE_MEETING";
                                    break;
                                }
                                case "3":
                                {
                                    if (!Constants.release)
                                    {
                                        Log.d("On-the-go", "EnquiryPresenceMgntStatus - FGNAME: " + "FGNAME_OUT_OF_TOWN");
                                    }
                                    selectedPresenceManagement = "MODE_FOREIGN";
                                    break;
                                }
                                case "4":
                                {
                                    if (!Constants.release)
                                    {
                                        Log.d("On-the-go", "EnquiryPresenceMgntStatus - FGNAME: " + "FGNAME_PRIVATE_LIFE");
                                    }
                                    selectedPresenceManagement = "MODE_PRIVATE";
                                    break;
                                }
                                case "5":
                                {
                                    if (!Constants.release)
                                    {
                                        Log.d("On-the-go", "EnquiryPresenceMgntStatus - FGNAME: " + "FGNAME_PRIVATE_LIFE (From Biz Traveler)");
                                    }
                                    selectedPresenceManagement = "MODE_PRIVATE";
                                    break;
                                }
                                default:
                                {
                                    if (!Constants.release)
                                    {
                                        Log.d("On-the-go", "EnquiryPresenceMgntStatus - FGNAME: " + "FGNAME_NONE " + fgName);
                                    }
                                    selectedPresenceManagement = "MODE_NONE";
                                    break;
                                }
                            }
                            // The mode is stored now, before any network lookup, so it stays in dm
                            // even when a later step fails.
                            dm.setSelectedPresMgntMode(selectedPresenceManagement);

                            // The value from getAccountOffer controls both optional XSI lookups
                            // below.
                            int accountOffer = getAccountOffer(CallMgntPresenceMgntActivity.this);

                            HttpResponse httpResult  = null;
                            String httpPath;

                            // Step 2 runs only when the platform is not "metaswitch" and
                            // accountOffer is 2 or 3. For example, offer 3 on another platform
                            // runs the sim-ring lookup and then the meeting lookup, offer 2 runs
                            // only the sim-ring lookup, and offer 1 runs neither.
                            boolean needStep2 = true;

                            if (dm.getPlatform().equals("metaswitch"))
                            {
                                needStep2 = false;
                            }
                            else if (accountOffer != 2 && accountOffer != 3)
                            {
                                needStep2 = false;
                            }

                            if (needStep2)
                            {
                                if (!Constants.release)
                                {
                                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - needStep2 - getSimRingNumber");
                                }

                                // Recording is compared with "TRUE" case-sensitively, BroadWorks
                                // Anywhere case-insensitively. If either is set, the number comes
                                // from broadworksAnywhereGetDN instead of the
                                // SimultaneousRingPersonal service.
                                if (dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE"))
                                {
                                    String simRingNumber = HttpXSPUtil.broadworksAnywhereGetDN(CallMgntPresenceMgntActivity.this);

                                    // A null result returns 2011, and "E401" in any case returns
                                    // 2017. An empty string is accepted silently: the last-used
                                    // sim-ring number is left unchanged and the task carries on.
                                    if (simRingNumber == null)
                                    {
                                        return 2011;
                                    }
                                    else if (simRingNumber.equalsIgnoreCase("E401"))
                                    {
                                        return 2017;
                                    }
                                    else if (!simRingNumber.equals(""))
                                    {
                                        dm.setLastUseSimRingNumber(simRingNumber);
                                    }

                                    if (!Constants.release)
                                    {
                                        Log.d("On-the-go", "simRingNumber: " + simRingNumber);
                                    }
                                }
                                else
                                {
                                    // Builds the SimultaneousRingPersonal path from the stored XSI
                                    // user name and sends a GET through HttpXSPUtil with the
                                    // stored XSP authorization.
                                    String authEncodeXSPUTF8 = dm.getEncodedAuthXSP();
                                    httpPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";

                                    httpResult = new HttpXSPUtil("https://xsp.carrier.example", httpPath, authEncodeXSPUTF8).runGetResponse(getApplicationContext());
                                    String simRingNumber = "";

                                    // A 200 response is parsed, 401 returns 2017, any other status
                                    // returns 2011, and a null response returns 2011.
                                    if (httpResult != null)
                                    {
                                        int responseCode = httpResult.getStatusLine().getStatusCode();
                                        if (responseCode == HttpURLConnection.HTTP_OK)
                                        {
                                            if (!Constants.release)
                                            {
                                                Log.d("On-the-go", "Call OK, with 200 responseCode, " + httpResult.getStatusLine().getReasonPhrase());
                                            }

                                            InputStream inputStream = null;
                                            try
                                            {
                                                inputStream = httpResult.getEntity().getContent();

                                                if (!Constants.release)
                                                {
                                                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - httpGetResult is not NULL");
                                                }

                                                // Parses the body as XML. The first "active" element
                                                // must exist, because calling getTextContent on a
                                                // missing item throws and the catch returns 2011.
                                                // The first "address" element, when present, is the
                                                // sim-ring number; otherwise an empty string is used
                                                // and dm is left unchanged.
                                                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                                                DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
                                                Document doc = documentBuilder.parse(inputStream);
                                                doc.getDocumentElement().normalize();

                                                NodeList nodeList1 = doc.getElementsByTagName("active");
                                                String active = nodeList1.item(0).getTextContent();

                                                NodeList nodeList2 = doc.getElementsByTagName("address");
                                                if (doc.getElementsByTagName("address").item(0) != null)
                                                    simRingNumber = nodeList2.item(0).getTextContent();
                                                else
                                                    simRingNumber = "";

                                                if (simRingNumber != null && !simRingNumber.equals(""))
                                                {
                                                    dm.setLastUseSimRingNumber(simRingNumber);
                                                }

                                                if (!Constants.release)
                                                {
                                                    Log.d("On-the-go", "XML active: " + active);
                                                }

                                                if (!Constants.release)
                                                {
                                                    Log.d("On-the-go", "XML address: " + simRingNumber);
                                                }
                                            }
                                            catch (Exception ex)
                                            {
                                                if (!Constants.release)
                                                {
                                                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - httpGetResult is not NULL, but exception " + ex.getLocalizedMessage());
                                                }
                                                ex.printStackTrace();
                                                return 2011;
                                            }
                                            finally
                                            {
                                                // The stream is closed whether parsing succeeded or
                                                // not. Because this block returns when close throws,
                                                // a close failure yields 2011 even after a
                                                // successful parse, overriding the normal path
                                                // onward.
                                                try
                                                {
                                                    if (inputStream != null)
                                                        inputStream.close();
                                                }
                                                catch (IOException e)
                                                {
                                                    e.printStackTrace();
                                                    return 2011;
                                                }
                                            }
                                        }
                                        else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
                                        {
                                            if (!Constants.release)
                                            {
                                                Log.d("On-the-go", "Call Fail, with code " + httpResult.getStatusLine().getStatusCode() + " Reason: " + httpResult.getStatusLine().getReasonPhrase() + " Entity: " + httpResult.getEntity());
                                            }

                                            return 2017;
                                        }
                                        else
                                        {
                                            if (!Constants.release)
                                            {
                                                Log.d("On-the-go", "Call Fail, with code " + httpResult.getStatusLine().getStatusCode() + " Reason: " + httpResult.getStatusLine().getReasonPhrase() + " Entity: " + httpResult.getEntity());
                                            }

                                            return 2011;
                                        }
                                    }
                                    else
                                    {
                                        if (!Constants.release)
                                        {
                                            Log.d("On-the-go", "EnquiryPresenceMgntStatus - httpGetResult is NULL");
                                        }

                                        return 2011;
                                    }
                                }
                            }

                            // Repeats the platform check and requires offer 3, so this runs only
                            // when the sim-ring step above also ran and did not return early. It
                            // asks the callforwardingalways service whether an always-forward is
                            // active and to what number.
                            if (!dm.getPlatform().equals("metaswitch") && accountOffer == 3)
                            {
                                if (!Constants.release)
                                {
                                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - needStep2 - getMeetingNumber");
                                }

                                String authEncodeXSPUTF8 = dm.getEncodedAuthXSP();
                                httpPath = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/callforwardingalways";

                                // Uses the same host, authorization and GET helper as the sim-ring
                                // query. meetingNumber starts empty and becomes null if the
                                // response has no forwardToPhoneNumber element.
                                httpResult = new HttpXSPUtil("https://xsp.carrier.example", httpPath, authEncodeXSPUTF8).runGetResponse(getApplicationContext());
                                String meetingNumber = "";

                                if (httpResult != null)
                                {
                                    int responseCode = httpResult.getStatusLine().getStatusCode();
                                    if (responseCode == HttpURLConnection.HTTP_OK)
                                    {
                                        if (!Constants.release)
                                        {
                                            Log.d("On-the-go", "Call OK, with 200 responseCode, " + httpResult.getStatusLine().getReasonPhrase());
                                        }

                                        InputStream inputStream = null;
                                        try
                                        {
                                            inputStream = httpResult.getEntity().getContent();

                                            if (!Constants.release)
                                            {
                                                Log.d("On-the-go", "EnquiryPresenceMgntStatus - httpGetResult is not NULL");
                                            }

                                            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                                            DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
                                            Document doc = documentBuilder.parse(inputStream);
                                            doc.getDocumentElement().normalize();

                                            NodeList nodeList1 = doc.getElementsByTagName("active");
                                            // As in the sim-ring step, a response without an
                                            // "active" element throws here and the catch returns
                                            // 2011.
                                            String active = nodeList1.item(0).getTextContent();

                                            NodeList nodeList2 = doc.getElementsByTagName("forwardToPhoneNumber");
                                            if (doc.getElementsByTagName("forwardToPhoneNumber").item(0) != null)
                                                meetingNumber = nodeList2.item(0).getTextContent();
                                            else
                                                meetingNumber = null;

                                            if (!Constants.release)
                                                Log.d("On-the-go", "XML active: " + active);

                                            if (!Constants.release)
                                                Log.d("On-the-go", "XML address: " + meetingNumber);

                                            // Only the exact text "true" marks the meeting active;
                                            // the forward number is then saved, and it may be
                                            // null. Any other value, such as "True" or "false",
                                            // sets the status to "FALSE" and leaves the last-used
                                            // meeting number as it was.
                                            if (active.equals("true"))
                                            {
                                                dm.setMeetingStatus("TRUE");
                                                dm.setLastUseMeetingNumber(meetingNumber);
                                            }
                                            else
                                                dm.setMeetingStatus("FALSE");

                                        }
                                        catch (Exception ex)
                                        {
                                            if (!Constants.release)
                                            {
                                                Log.d("On-the-go", "EnquiryPresenceMgntStatus - httpGetResult is not NULL, but exception " + ex.getLocalizedMessage());
                                            }
                                            ex.printStackTrace();
                                            return 2011;
                                        }
                                        finally
                                        {
                                            // Same rule as the sim-ring step: an IOException while
                                            // closing the stream returns 2011 from this finally
                                            // block, whatever the try produced.
                                            try
                                            {
                                                if (inputStream != null)
                                                    inputStream.close();
                                            }
                                            catch (IOException e)
                                            {
                                                e.printStackTrace();
                                                return 2011;
                                            }
                                        }
                                    }
                                    else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
                                    {
                                        // As before, 401 returns 2017, while other statuses or a
                                        // null response return 2011.
                                        if (!Constants.release)
                                        {
                                            Log.d("On-the-go", "Call Fail, with code " + httpResult.getStatusLine().getStatusCode() + " Reason: " + httpResult.getStatusLine().getReasonPhrase() + " Entity: " + httpResult.getEntity());
                                        }

                                        return 2017;
                                    }
                                    else
                                    {
                                        if (!Constants.release)
                                        {
                                            Log.d("On-the-go", "Call Fail, with code " + httpResult.getStatusLine().getStatusCode() + " Reason: " + httpResult.getStatusLine().getReasonPhrase() + " Entity: " + httpResult.getEntity());
                                        }

                                        return 2011;
                                    }
                                }
                                else
                                {
                                    if (!Constants.release)
                                    {
                                        Log.d("On-the-go", "EnquiryPresenceMgntStatus - httpGetResult is NULL");
                                    }

                                    return 2011;
                                }
                            }

                            // The IDD check runs after all lookups, so their values are already in
                            // dm when 5014 is returned. Only the substrings "tidd", "Tidd" and
                            // "TIDD" match; a mixed case such as "tIDD" does not.
                            String iddStatus = dm.getIddStatus();

                            if (iddStatus.contains("tidd") || iddStatus.contains("Tidd") || iddStatus.contains("TIDD"))
                            {
                                return 5014;
                            }
                            else
                            {
                                // On platforms other than "metaswitch", the line type is fetched
                                // again with the stored credentials and BroadWorks user name. A
                                // null result returns 7013; otherwise it is stored as the line
                                // feature. Metaswitch lines skip this and go straight to 2012.
                                if (!dm.getPlatform().equals("metaswitch"))
                                {
                                    if (!Constants.release)
                                        Log.d("On-the-go", "Enquiry PresMgnt - Refresh LineType");

                                    final String lineType = SetupActivity.getLineType(false, dm, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getBwUsername(), dm.getDevicePin());

                                    if (lineType == null)
                                    {
                                        if (!Constants.release)
                                            Log.d("On-the-go", "Enquiry PresMgnt - GetLineFeature fail");

                                        return 7013;
                                    }
                                    else
                                    {
                                        if (!Constants.release)
                                            Log.d("On-the-go", "Enquiry PresMgnt - Line Feature has been updated - " + lineType);

                                        dm.setLineFeature(lineType);
                                    }
                                }

                                // 2012 is the only success code. By now the mode, and where
                                // applicable the sim-ring and meeting values, are in dm for
                                // onPostExecute and displayStatus to read.
                                return 2012;
                            }
                        }
                        else
                        {
                            return 2011;
                        }
                    }
                }
            }
        }

        /**
         * Runs on the UI thread with the code from doInBackground. The call-forward dialog is
         * dismissed first, then each code shows its dialog, and some codes share one: 5012 shows
         * 5011, and 5015 shows 2011. displayStatus runs after every branch, including failures and
         * codes that match no branch.
         */
        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);

            dismissCallForwardDialog();

            if (result.equals(2014))
            {
                if (!Constants.release)
                {
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - NO_INTERNET_CONNECTION_ENQUIRY");
                }

                showDialog(2014);
            }
            else if (result.equals(5013))
            {
                showDialog(5013);
            }
            else if (result.equals(5012) || result.equals(5011))
            {
                showDialog(5011);
            }
            else if (result.equals(5014))
            {
                showDialog(5014);
            }
            else if (result.equals(5017))
            {
                if (!Constants.release)
                {
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - ACCOUNT_INVALID_PASSWORD");
                }

                showDialog(5017);
            }
            else if (result.equals(5016))
            {
                if (!Constants.release)
                {
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - ACCOUNT_INVALID_DEVICE_PIN");
                }

                showDialog(5016);
            }
            else if (result.equals(5015))
            {
                if (!Constants.release)
                {
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - ACCOUNT_NOT_CHECK");
                }

                showDialog(2011);
            }
            else if (result.equals(2017))
            {
                if (!Constants.release)
                {
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL");
                }

                showDialog(2017);
            }
            else if (result.equals(2011))
            {
                if (!Constants.release)
                {
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - PRES_MGNT_ENQUIRY_FAIL");
                }
                showDialog(2011);
            }
            else if (result.equals(7013))
            {
                if (!Constants.release)
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - RETRV_LINE_TYPE_FAIL");

                showDialog(7013);
            }
            else if (result.equals(7014))
            {
                if (!Constants.release)
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - RETRV_LINE_TYPE_INVALID");

                showDialog(7014);
            }
            else if (result.equals(2012))
            {
                if (!Constants.release)
                {
                    Log.d("On-the-go", "EnquiryPresenceMgntStatus - PRES_MGNT_ENQUIRY_SUCCESS");
                }

                // Only the four listed mode strings produce a notification. A stored MODE_NONE
                // reaches none of them, so success then just refreshes the display.
                String selectedPresMgntMode = dm.getSelectedPresMgntMode();

                if (selectedPresMgntMode.equals("MODE_EVERYWHERE"))
                {
                    generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_EVERYWHERE);
                }
                else if (selectedPresMgntMode.equals("MODE_MEETING"))
                {
                    generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_MEETING);
                }
                else if (selectedPresMgntMode.equals("MODE_FOREIGN"))
                {
                    generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_FOREIGN);
                }
                else if (selectedPresMgntMode.equals("MODE_PRIVATE"))
                {
                    generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_PRIVATE);
                }
            }

            // Called for every result, so the screen is redrawn from dm even after an error.
            displayStatus();
        }
    }

    /**
     * onPreExecute shows the call-forward dialog on the UI thread before background work starts.
     * dismissCallForwardDialog is called from EnquiryPresenceMgntStatus.onPostExecute.
     */
    private class CallForwardAsyncTask extends AsyncTask<Object,Void,Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCallForwardDialog();
        }

        @Override
        protected Integer doInBackground(Object... params) {
            return null;
        }
    }
}
