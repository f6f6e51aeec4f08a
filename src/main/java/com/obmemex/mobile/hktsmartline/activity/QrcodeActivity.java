/*
 * Scans a QR code with the camera and uses its text to sign the current user in as a guest on a
 * flexible-seating service, through an HTTP PUT of an XML body built by HttpXSPUtil. The scanner's
 * result handler starts QrcodeLoginAsyncTask. That task shows a progress dialog, checks the data
 * connection, calls APIQrcodeLogin off the main thread and maps the HTTP status to a result code.
 * onPostExecute opens a managed dialog whose id is that code, and onCreateDialog builds its
 * message from the status text the task left in qrcodeLoginStatusCode. Static helpers beside the
 * login send the matching logout PUT, and a GET whose XML reply is parsed into a caller's handler.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import com.obmemex.mobile.hktsmartline.xml.XMLContentHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import retrofit2.Retrofit;

public class QrcodeActivity extends Activity {
    private ProgressDialog pd;
    private ZXingScannerView scannerView;
    private boolean mFlash;
    private static final int REQUEST_CAMERA = 1;
    /**
     * Each of these three codes serves twice: as the integer a QrcodeLoginAsyncTask returns and as
     * the dialog id passed to showDialog and matched in onCreateDialog, so their values must stay
     * distinct.
     */
    protected final int NO_INTERNET_CONNECTION = 2002;
    private final int ONECOMM_QRCODE_LOGIN_SUCESS = 5001;
    private final int ONECOMM_QRCODE_LOGIN_FAIL = 5002;
    /**
     * Written by the background task and read on the main thread by onCreateDialog to append the
     * status in brackets to the failure message; holds the HTTP status as text, or "T" for status
     * 1107.
     */
    String qrcodeLoginStatusCode;  

    /**
     * Called with each decoded barcode; its raw text is passed unchanged as the QR id to a new
     * login task.
     */
    private ZXingScannerView.ResultHandler mResultHandler = new ZXingScannerView.ResultHandler() {
        @Override
        public void handleResult(Result rawResult) {

            String mResult = rawResult.getText();
            new QrcodeLoginAsyncTask().execute(mResult);
        }
    };

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.qr_code);


        scannerView = (ZXingScannerView) findViewById(R.id.scannerView);
        scannerView.setResultHandler(mResultHandler);

        // Runtime permission applies only on API 23 and above; below that nothing is requested
        // here.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkPermission()) {
                Toast.makeText(getApplicationContext(), "Permission already granted!", Toast.LENGTH_LONG).show();
            } else {
                requestPermission();
            }
        }
    }


    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerView.setResultHandler(mResultHandler);
        // The camera runs only between onResume and onPause, so it is released whenever the
        // activity leaves the foreground.
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An empty result array means the request was interrupted, and nothing is shown.
                if (grantResults.length > 0) {
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (cameraAccepted) {
                        Toast.makeText(getApplicationContext(), "Permission Granted, Now you can access camera", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access and camera", Toast.LENGTH_LONG).show();
                        if (Build.VERSION.SDK_INT >= 23) {
                            // This is true after a denial without "don't ask again"; the OK button
                            // then repeats the request with the same code, whose answer comes back
                            // to this method.
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= 23) {
                                                    requestPermissions(new String[]{android.Manifest.permission.CAMERA},
                                                            REQUEST_CAMERA);
                                                }
                                            }
                                        });
                                return;
                            }
                        }

                    }
                }
                break;
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(QrcodeActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Runs one login attempt per scanned code; QrcodeLoginFail marks a failed attempt so
     * onPostExecute can choose the failure dialog without comparing codes.
     */
    private class QrcodeLoginAsyncTask extends AsyncTask<String, Void, Integer> {
        boolean QrcodeLoginFail = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String qrcodeID = params[0];

            if (!Constants.release) {
                Log.d("On-the-go", "QrcodeLoginAsyncTask - Check Connection");
            }
            // Without a data connection no request is sent and the no-connection code is returned.
            if (!AppUtil.hasDataConnection(QrcodeActivity.this)) {
                return NO_INTERNET_CONNECTION;
            } else {
                qrcodeLoginStatusCode = String.valueOf(APIQrcodeLogin(qrcodeID, QrcodeActivity.this));
                // Example: status 1107 sets the failure flag and replaces the stored text with
                // "T", so the dialog ends in "(T)"; status 404 keeps "404" and ends in "(404)";
                // only 200 counts as success.
                if(qrcodeLoginStatusCode.equals("1107"))
                {
                    QrcodeLoginFail = true;
                    qrcodeLoginStatusCode = "T";
                    return ONECOMM_QRCODE_LOGIN_FAIL;
                }
                else if (!qrcodeLoginStatusCode.equals("200")) {
                    QrcodeLoginFail = true;
                    return ONECOMM_QRCODE_LOGIN_FAIL;
                } else {
                    return ONECOMM_QRCODE_LOGIN_SUCESS;
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissProgressDialog();

            // The connection case is tested first because the failure flag stays false there;
            // equals works because the int constant is autoboxed to Integer.
            if (result.equals(NO_INTERNET_CONNECTION)) {
                // showDialog builds the dialog through onCreateDialog the first time an id is used
                // and shows that same instance for later calls with the id.
                showDialog(NO_INTERNET_CONNECTION);
            } else if(QrcodeLoginFail){
                showDialog(ONECOMM_QRCODE_LOGIN_FAIL);
            }else if(result.equals(ONECOMM_QRCODE_LOGIN_SUCESS))
            {
                showDialog(ONECOMM_QRCODE_LOGIN_SUCESS);
            }
        }
    }

    protected void showProgressDialog() {
        // A new dialog is made only when none is showing, so repeated calls never stack two
        // spinners; it cannot be cancelled by the user and closes only through
        // dismissProgressDialog.
        if (pd == null || (pd != null && !pd.isShowing())) {
            pd = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
            pd.setMessage(getString(R.string.qrcode_loading));
            pd.setCancelable(false);
            pd.show();
        }
    }
    protected void dismissProgressDialog() {
        if (pd != null && pd.isShowing()) {
            // Clearing pd lets the next showProgressDialog call create a fresh dialog.
            pd.dismiss();
            pd = null;
        }
    }
	/*------------------- otg presence qrcode PUT process Start -------------------------------------------*/

    public static final String BASE_URL = Constants.QRCODE_XSI_HOST;
    public static Retrofit retrofit = null;

    /**
     * Sends the scanned id to the flexibleseatingguest service of the stored XSI user, authorised
     * with the encoded XSP credentials from DataManipulate. It returns the status from newRunPut
     * unchanged; both branches differ only in logging. For user "abc" the path is
     * "/com.broadsoft.xsi-actions/v2.0/user/abc/services/flexibleseatingguest", prefixed by
     * BASE_URL. The task calls it from doInBackground.
     */
    public static int APIQrcodeLogin(String qrid, Context context) {
        DataManipulate instance = new DataManipulate(context);
        String url = "/com.broadsoft.xsi-actions/v2.0/user/" + instance.getXSIUserName()
                + "/services/flexibleseatingguest";
        String authorization = instance.getEncodedAuthXSP();

        if (!Constants.release) {
            Log.d("On-the-go", "APIQrcodeLogin - qrid: " + qrid);
        }

        String xmlString = HttpXSPUtil.setupHttpQrcodeloginXML(qrid);

        HttpXSPUtil httpXSPUtil2 = new HttpXSPUtil(BASE_URL, url, authorization, xmlString);

        Log.d("On-the-go", "APIQrcodeLogin url = " + BASE_URL + url);
        int qrcodeLoginStatusCode = httpXSPUtil2.newRunPut(context);

        if (qrcodeLoginStatusCode == 200) {
            if (!Constants.release) {
                Log.d("On-the-go", "APIQrcodeLogin - OK");
            }
            return qrcodeLoginStatusCode;
        } else {
            if (!Constants.release) {
                Log.d("On-the-go", "APIQrcodeLogin - Fail" + qrcodeLoginStatusCode);
            }
            return qrcodeLoginStatusCode;
        }
    }

    /**
     * Same endpoint and credentials as the login, with the logout XML body; the status is reduced
     * to a boolean that is true only for 200.
     */
    public static boolean APIQrcodeLogout(Context context) {
        DataManipulate instance = new DataManipulate(context);

        String url = "/com.broadsoft.xsi-actions/v2.0/user/" + instance.getXSIUserName()
                + "/services/flexibleseatingguest";

        String authorization = instance.getEncodedAuthXSP();

        if (!Constants.release) {
            Log.d("On-the-go", "--APIQrcodeLogout--");
        }

        String xmlString = HttpXSPUtil.setupHttpQrcodelogoutXML();

        HttpXSPUtil httpXSPUtil2 = new HttpXSPUtil(BASE_URL, url, authorization, xmlString);

        Log.d("On-the-go", "APIQrcodeLogout url = " + BASE_URL + url);
        int qrcodeLogoutStatusCode = httpXSPUtil2.newRunPut(context);

        if (qrcodeLogoutStatusCode == 200) {
            if (!Constants.release) {
                Log.d("On-the-go", "APIQrcodeLogout - OK");
            }
            return true;
        } else {
            if (!Constants.release) {
                Log.d("On-the-go", "APIQrcodeLogout - Fail with" + qrcodeLogoutStatusCode);
            }
            return false;
        }
    }

    /**
     * Issues a GET on the same endpoint and parses the reply with SAX into the given handler. It
     * returns false only when runGet gives no stream, after setting the handler's
     * connect-server-failed flag. Otherwise it clears that flag and returns true even when parsing
     * throws, so callers learn the outcome from the handler's content.
     */
    public static boolean HttpGetQrcodeStatus(XMLContentHandler handler, Context context) {
        DataManipulate instance = new DataManipulate(context);

        String url = "/com.broadsoft.xsi-actions/v2.0/user/" + instance.getXSIUserName()
                + "/services/flexibleseatingguest";

        String authorization = instance.getEncodedAuthXSP();

        if (!Constants.release) {
            Log.d("On-the-go", "--APIGetQrcodeStatus--");
        }

        String xmlString = HttpXSPUtil.setupHttpQrcodelogoutXML();

        HttpXSPUtil httpXSPUtil2 = new HttpXSPUtil(BASE_URL, url, authorization, xmlString);

        Log.d("On-the-go", "APIGetQrcodeStatus url = " + BASE_URL + url);
        Boolean result = true;
        InputStream inputStream = httpXSPUtil2.runGet(context);

        if (inputStream == null) {
            if (!Constants.release) {
                Log.d("On-the-go", "APIGetQrcodeStatus inputStream is null");
            }
            handler.getCommonXmlResult().setConnectServerFailedFlag(true);
            return false;
        }
        handler.getCommonXmlResult().setConnectServerFailedFlag(false);
        try {
            SAXParserFactory sPF = SAXParserFactory.newInstance();
            SAXParser sP = sPF.newSAXParser();
            XMLReader xR = sP.getXMLReader();
            // External general and parameter entities are turned off, so the parser does not fetch
            // entities referenced from the server's XML.
            xR.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xR.setContentHandler(handler);
            xR.parse(new InputSource(new BufferedReader(new InputStreamReader(inputStream))));
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = true;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
	/*------------------- otg presence qrcode GET process End ---------------------------------------------*/

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the dialog for each of the three ids; for any other id the message stays null.
        // Every dialog's OK button finishes the activity, so after a result the user returns to
        // the previous screen.
        String message = null;
        Dialog dialog = null;

        switch (id) {
            case NO_INTERNET_CONNECTION:
                message = getString(R.string.onecomm_presence_mgnt_menu_no_connection);
                break;
            case ONECOMM_QRCODE_LOGIN_SUCESS:
                message = getString(R.string.onecomm_qrcode_login_success);
                break;
            case ONECOMM_QRCODE_LOGIN_FAIL:
                // Example: with qrcodeLoginStatusCode "403" the message is the failure string
                // followed by "(403)".
                message = getString(R.string.onecomm_qrcode_login_fail) + "(" + qrcodeLoginStatusCode + ")";

                break;

            default:
                break;
        }
        dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                .setMessage(message).setPositiveButton(R.string.common_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                QrcodeActivity.this.finish();

                            }
                        }
                ).create();
        return dialog;
    }


/**
 * Shows the progress dialog, hands the scanned text to PlatformAPI.qrcodeLogin and dismisses the
 * dialog as soon as that call returns, all on the calling thread.
 */
public void newQrcodeLogin(String mResult) {

    showProgressDialog();
    PlatformAPI.qrcodeLogin(this, mResult);
    dismissProgressDialog();



}

}
