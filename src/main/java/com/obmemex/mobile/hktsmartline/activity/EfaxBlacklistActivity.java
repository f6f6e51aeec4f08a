/*
 * Lets the user look up or remove a phone number on the eFax blacklist kept by a remote HTTP
 * service. A button click checks the typed number against a pattern and starts an AsyncTask. The
 * task shows a progress spinner, sends a GET for a lookup or a DELETE for a removal to the
 * blacklist URL with the number appended and login headers from DataManipulate, then maps the
 * status code to a result id. onPostExecute passes that id to showDialog, which reaches
 * onCreateDialog and shows the matching alert. HTTPS goes through a client whose socket factory
 * uses its own TLS context layered over the platform trust manager.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.CustomDialog.DialogCallback;
import com.obmemex.mobile.hktsmartline.CustomDialog.IosDialog;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpEfaxAPIUtil;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class EfaxBlacklistActivity extends CustomActivity{
    /**
     * Created in onCreate before the click listeners are attached, and read by both tasks'
     * doInBackground for the login id and password headers.
     */
    DataManipulate dm = null;
    EditText phone_number_editText;
    Button efax_blacklist_search_btn,efax_blacklist_delete_btn;
    /**
     * Each spinner reference is set in its task's onPreExecute and cleared in onPostExecute, so
     * null means that task's spinner is not up.
     */
    private ProgressDialog mSearchDialog;
    private ProgressDialog mDeleteDialog;

    /**
     * These ids serve both as AsyncTask results and as showDialog ids, so they must stay distinct.
     * They must also stay final with constant initializers to remain valid case labels in
     * onCreateDialog.
     */
    private final int SEARCHBLACKLIST_OK = 1001;
    private final int SEARCHBLACKLIST_NOT_IN_LIST = 1005;
    private final int SEARCHBLACKLIST_FAIL = 1002;
    private final int DELETEBLACKLIST_OK = 1003;
    private final int DELETEBLACKLIST_NOT_IN_LIST = 1006;
    private final int DELETEBLACKLIST_FAIL = 1004;
    private final int INPUT_INVALID = 1007;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_efax_blacklist);
        dm = new DataManipulate(this);
        phone_number_editText = findViewById(R.id.phone_number_editText);
        efax_blacklist_search_btn = findViewById(R.id.efax_blacklist_search_btn);
        efax_blacklist_delete_btn = findViewById(R.id.efax_blacklist_delete_btn);

        efax_blacklist_search_btn.setOnClickListener(searchOnClickListener);
        efax_blacklist_delete_btn.setOnClickListener(deleteOnClickListener);
    }

    /**
     * Shows the alert for the id itself instead of building a Dialog. Returning null means the
     * activity stores no dialog for the id, so every later showDialog with that id reaches this
     * method again and a fresh alert appears. Ids not listed fall through the switch and show
     * nothing.
     */
    @Override
    protected Dialog onCreateDialog(int id){
        switch (id){
            case SEARCHBLACKLIST_OK:
                showIosMessageAlert(getString(R.string.efax_search_black_list_success),"MESSAGE_DIALOG_SUCCESS_ICON");
                break;
            // Both answers the service gives to a completed lookup (200 and 204) use the success
            // icon. Only failures and invalid input use the warning icon.
            case SEARCHBLACKLIST_NOT_IN_LIST:
                showIosMessageAlert(getString(R.string.efax_search_black_list_not_in_list),"MESSAGE_DIALOG_SUCCESS_ICON");
                break;
            case SEARCHBLACKLIST_FAIL:
                showIosMessageAlert(getString(R.string.efax_search_black_list_failed),"MESSAGE_DIALOG_WARNING_ICON");
                break;
            case DELETEBLACKLIST_OK:
                showIosMessageAlert(getString(R.string.efax_delete_black_list_success),"MESSAGE_DIALOG_SUCCESS_ICON");
                break;
            case DELETEBLACKLIST_NOT_IN_LIST:
                showIosMessageAlert(getString(R.string.efax_delete_black_list_not_in_list),"MESSAGE_DIALOG_SUCCESS_ICON");
                break;
            case DELETEBLACKLIST_FAIL:
                showIosMessageAlert(getString(R.string.efax_delete_black_list_failed),"MESSAGE_DIALOG_WARNING_ICON");
                break;
            case INPUT_INVALID:
                showIosMessageAlert(getString(R.string.efax_blacklist_input_invalid),"MESSAGE_DIALOG_WARNING_ICON");
                break;
        }
        return null;
    }

    /**
     * Reads the field at click time, so the number sent is whatever is typed at that moment.
     */
    private View.OnClickListener searchOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNumber = phone_number_editText.getText().toString();

            // matches needs the whole text to fit: at most one leading '+', then one or more
            // digits. "+85212345678" and "12345678" pass. "", "+", "852 1234" and "++852" fail and
            // show the invalid-input alert without calling the service.
            if (phoneNumber.matches("[+]{0,1}[0-9]{1,}")){
                // A new task is made per click, since an AsyncTask instance can be executed only
                // once.
                new EfaxSearchBlackListAsyncTask().execute(phoneNumber);
            }else{
                showDialog(INPUT_INVALID);
            }
        }
    };

    private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNumber = phone_number_editText.getText().toString();

            // Uses the same pattern as the lookup, so any number that can be looked up can also be
            // sent for removal.
            if (phoneNumber.matches("[+]{0,1}[0-9]{1,}")){
                new EfaxDeleteBlackListAsyncTask().execute(phoneNumber);
            }else{
                showDialog(INPUT_INVALID);
            }
        }
    };

    /**
     * Builds a non-cancelable IosDialog with OK and Cancel buttons and passes iconId through as
     * given. Both click handlers and the middlePopUpBuilder callback have empty bodies, so
     * pressing a button runs no code in this activity.
     */
    private void showIosMessageAlert(String message, String iconId) {
        new IosDialog(EfaxBlacklistActivity.this, "MESSAGE_DIALOG", message, iconId).setCancelable(false).setPositiveButton(
                getString(R.string.common_ok), new View.OnClickListener() {

                    public void onClick(View v) {

                    }
                }).setNegativeButton(getString(R.string.common_cancel), new View.OnClickListener() {

            public void onClick(View v) {
            }
        }).middlePopUpBuilder(new DialogCallback() {
            public void run() {

            }
        }, "").show();

    }


    /**
     * Builds an HttpClient that sends http on port 80 through plain sockets and https on port 443
     * through MySSLSocketFactory, with one thread-safe connection manager for both. It also writes
     * HTTP/1.1 and a UTF-8 content charset into the caller's parameters object. If any step
     * throws, the fallback DefaultHttpClient is built without those parameters and without the
     * custom factory.
     */
    public HttpClient getByPassCertificateHttpClient(
            HttpParams parameters) {
        try {
            KeyStore trustStore = null;
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty key store, since an unloaded store throws
            // KeyStoreException on use. The store is only handed to the superclass; the sockets
            // come from the overridden createSocket methods.
            trustStore.load(null, null);

            SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            // The browser-compatible verifier lets a wildcard such as *.a.com match names at any
            // depth, for example x.y.a.com.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpProtocolParams.setVersion(parameters, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(parameters, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // Each task builds its own client and manager, so the shutdown in a task's finally
            // block closes only that task's connections.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(parameters,
                    registry);

            return new DefaultHttpClient(ccm, parameters);
        } catch (final Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Keeps the Apache SSLSocketFactory interface but takes its sockets from its own TLS context.
     * That context's single trust manager adds chain, authType and leaf-date checks before handing
     * the chain to the platform verifier.
     */
    public class MySSLSocketFactory extends SSLSocketFactory {
        /**
         * The field initializer runs right after super(truststore) and before the constructor
         * body. Its checked NoSuchAlgorithmException is allowed only because the constructor
         * declares it.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException  {
            super(truststore);
            // platform trust store used to verify the server chain
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // Takes the first manager from the default factory as the X509 verifier that every
            // chain passing the local checks is finally given to.
            final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            TrustManager tm = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                // Runs during each TLS handshake. A thrown exception aborts the handshake and
                // makes httpClient.execute throw, which the tasks turn into their FAIL result.
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

                    // Null or empty input raises IllegalArgumentException rather than
                    // CertificateException; either one ends the handshake.
                    if(chain == null || chain.length == 0){
                        throw new IllegalArgumentException("Certificate is null or empty");
                    }

                    if ((authType == null) || (authType.length() == 0)) {
                        throw new IllegalArgumentException("AuthType is null or empty");
                    }
                    if (!Constants.release) Log.d("On-the-go", "AuthType: " + authType);
                    // Only these seven key-exchange names pass; "DH_anon", for example, is refused.
                    // TLS 1.3 ties no key exchange to the certificate and hands "GENERIC".
                    // Checking the leaf's dates first gives expired or not-yet-valid certificates
                    // one fixed message before the platform checks the full chain.
                    if (authType.equalsIgnoreCase("ECDHE_RSA") || authType.equalsIgnoreCase("ECDHE_ECDSA") || authType.equalsIgnoreCase("RSA") || authType.equalsIgnoreCase("ECDSA") || authType.equalsIgnoreCase("GENERIC")
                            || authType.equalsIgnoreCase("DHE_RSA") || authType.equalsIgnoreCase("DHE_DSS")) {
                        try {
                            // chain[0] is the server's own certificate, and checkValidity compares
                            // its validity dates with the current time.
                            chain[0].checkValidity();
                        } catch (Exception e) {
                            throw new java.security.cert.CertificateException("Certificate not valid or trusted.");
                        }
                        // Passes the same chain and authType on, so the platform still decides
                        // whether the chain reaches a trusted root.
                        defaultTrustManager.checkServerTrusted(chain, authType);
                    } else {
                        throw new java.security.cert.CertificateException("Cert is not trusted, authType not correct: " + authType);
                    }
                }

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };

            // Passes no key managers and the default random source, so the context offers no
            // client certificate and judges servers only through tm.
            sslContext.init(null, new TrustManager[] { tm }, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException, UnknownHostException {
            // Layers TLS over an already connected socket for the given host and port. autoClose
            // decides whether closing the TLS socket also closes the socket beneath it.
            return sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket from the same context, so direct connects also pass
            // through tm.
            return sslContext.getSocketFactory().createSocket();
        }

    }

    /**
     * Looks up one number, which params[0] must hold as a String. The result is one of the three
     * SEARCHBLACKLIST ids and reaches onPostExecute on the UI thread.
     */
    private class EfaxSearchBlackListAsyncTask extends AsyncTask<Object, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A spinner is built only when none is showing, so one still on screen is reused
            // rather than stacked.
            if(mSearchDialog == null || !mSearchDialog.isShowing()) {
                mSearchDialog = new ProgressDialog(EfaxBlacklistActivity.this, R.style.SmartlineProgressDialogStyle);
                mSearchDialog.setMessage(getString(R.string.common_processing_msg));
                mSearchDialog.setCancelable(false);
                mSearchDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Object... params) {
            Integer result = null;
            String phoneNumber = (String) params[0];
            // The number is appended unencoded, which works because the input pattern allows only
            // '+' and digits. For "+85212345678" the path ends in "/+85212345678".
            String urlString = Constants.URL_EFAX_BLACKLIST +"/"+phoneNumber;
            // Pairs each header name with its stored value. Values are sent whole, so any ':' or
            // ';' in them is kept.
            String[][] header = {{"userLoginId", String.valueOf(dm.getLoginID())}, {"password", String.valueOf(dm.getPwd())}};

            if (!Constants.release) Log.d("On-the-go", "Searching number in EFax blacklist. Number: " + phoneNumber);

            HttpParams httpParameters = HttpEfaxAPIUtil.setupHttpParams();

            // prepare client
            HttpClient httpClient = getByPassCertificateHttpClient(httpParameters);

            try {
                HttpGet httpGet = new HttpGet(urlString);
                String [][]head = header;
                for(int i=0; i < head.length; i++){
                    String []headDetail = head[i];
                    String headName = headDetail[0];
                    String headValue = headDetail[1];

                    // In non-release builds only the header name is logged; the header values are
                    // never written to the log.
                    if (!Constants.release) Log.d("On-the-go", "header: " + headName);
                    httpGet.addHeader(headName, headValue);
                }

                HttpResponse response = null;
                response = httpClient.execute(httpGet);

                // The outcome is decided by status code alone and no response body is read. Any
                // code other than 200 or 204, such as 401 or 500, counts as a failure.
                if (response.getStatusLine().getStatusCode() == 200) {
                    if (!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
                    result = SEARCHBLACKLIST_OK;
                }
                else if(response.getStatusLine().getStatusCode() == 204){
                    if (!Constants.release) Log.d("On-the-go", "Call OK, with 204 responseCode, " + response.getStatusLine().getReasonPhrase());
                    result = SEARCHBLACKLIST_NOT_IN_LIST;
                }
                else {
                    if (!Constants.release) Log.d("On-the-go", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
                    result = SEARCHBLACKLIST_FAIL;
                }

            }catch (Exception ex) {
                if (!Constants.release) Log.d("On-the-go", "Call Fail, with exception: " + ex.getMessage());
                // Any exception while building or executing the request also yields FAIL, so every
                // path through the try assigns a result.
                result = SEARCHBLACKLIST_FAIL;
            } finally {
                // Runs on every path and releases this task's connections; the client is not used
                // again afterwards.
                httpClient.getConnectionManager().shutdown();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Dismissing the spinner and clearing the reference lets the next onPreExecute build a
            // fresh one.
            if (mSearchDialog != null && mSearchDialog.isShowing()) {
                mSearchDialog.dismiss();
                mSearchDialog = null;
            }

            // result.equals boxes the int id, so ids are compared by value. result is not null
            // here, because doInBackground assigns it on every path that returns normally.
            if (result.equals(SEARCHBLACKLIST_OK)) {
                showDialog(SEARCHBLACKLIST_OK);
            } else if (result.equals(SEARCHBLACKLIST_NOT_IN_LIST)) {
                showDialog(SEARCHBLACKLIST_NOT_IN_LIST);
            } else if (result.equals(SEARCHBLACKLIST_FAIL)) {
                showDialog(SEARCHBLACKLIST_FAIL);
            }
        }
    }

    /**
     * Mirrors the lookup task but sends DELETE instead of GET and reports DELETEBLACKLIST ids. The
     * same header, status and spinner rules apply.
     */
    private class EfaxDeleteBlackListAsyncTask extends AsyncTask<Object, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(mDeleteDialog == null || (mDeleteDialog != null && !mDeleteDialog.isShowing())) {
                mDeleteDialog = new ProgressDialog(EfaxBlacklistActivity.this, R.style.SmartlineProgressDialogStyle);
                mDeleteDialog.setMessage(getString(R.string.common_processing_msg));
                mDeleteDialog.setCancelable(false);
                mDeleteDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Object... params) {
            Integer result = null;
            String phoneNumber = (String) params[0];
            // Uses the same URL as the lookup; only the HTTP method makes this a removal.
            String urlString = Constants.URL_EFAX_BLACKLIST +"/"+phoneNumber;
            String[][] header = {{"userLoginId", String.valueOf(dm.getLoginID())}, {"password", String.valueOf(dm.getPwd())}};

            if (!Constants.release) Log.d("On-the-go", "Deleting number in EFax blacklist. Number: " + phoneNumber);

            HttpParams httpParameters = HttpEfaxAPIUtil.setupHttpParams();

            // prepare client
            HttpClient httpClient = getByPassCertificateHttpClient(httpParameters);

            try {
                HttpDelete httpDelete = new HttpDelete(urlString);
                String [][]head = header;
                for(int i=0; i < head.length; i++){
                    String []headDetail = head[i];
                    String headName = headDetail[0];
                    String headValue = headDetail[1];

                    if (!Constants.release) Log.d("On-the-go", "header: " + headName);
                    httpDelete.addHeader(headName, headValue);
                }

                HttpResponse response = null;
                response = httpClient.execute(httpDelete);

                // A 200 maps to the removal-success message and a 204 to the not-in-list message;
                // the service tells the two apart by status alone.
                if (response.getStatusLine().getStatusCode() == 200) {
                    if (!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
                    result = DELETEBLACKLIST_OK;
                }
                else if(response.getStatusLine().getStatusCode() == 204){
                    if (!Constants.release) Log.d("On-the-go", "Call OK, with 204 responseCode, " + response.getStatusLine().getReasonPhrase());
                    result = DELETEBLACKLIST_NOT_IN_LIST;
                }
                else {
                    if (!Constants.release) Log.d("On-the-go", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
                    result = DELETEBLACKLIST_FAIL;
                }

            }catch (Exception ex) {
                if (!Constants.release) Log.d("On-the-go", "Call Fail, with exception: " + ex.getMessage());
                result = DELETEBLACKLIST_FAIL;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
                mDeleteDialog.dismiss();
                mDeleteDialog = null;
            }

            // Compares ids by value as in the lookup task, and onCreateDialog then shows the
            // removal message for the id.
            if (result.equals(DELETEBLACKLIST_OK)) {
                showDialog(DELETEBLACKLIST_OK);
            } else if (result.equals(DELETEBLACKLIST_NOT_IN_LIST)) {
                showDialog(DELETEBLACKLIST_NOT_IN_LIST);
            } else if (result.equals(DELETEBLACKLIST_FAIL)) {
                showDialog(DELETEBLACKLIST_FAIL);
            }
        }
    }
}
