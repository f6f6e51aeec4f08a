/*
 * Logs in to the CommPortal host and stores the returned session id in the app's
 * SharedPreferences. getSessionId posts a task to the main looper. That task starts a worker
 * thread, which reads the stored user name, decrypts the stored password and calls
 * apigetSessionId. apigetSessionId form-encodes the two values, POSTs them, reads the whole reply
 * into one string and saves everything after its first eight characters. Errors inside the request
 * are printed and swallowed, so callers get no return value and must read the preference later to
 * see whether a session id arrived.
 */
package com.obmemex.mobile.hktsmartline.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.CryptoServices;
import com.obmemex.mobile.hktsmartline.util.newMyTrustManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SessionId {

    /**
     * Captured by sessionIdTask and passed to apigetSessionId for both DataManipulate and
     * SharedPreferences access.
     */
    private Context ctx;

    /**
     * Runs on the main thread but only spawns a new Thread, so the blocking HTTP request is kept
     * off the main thread.
     */
    private final Runnable sessionIdTask = new Runnable() {
        @Override
        public void run() {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<String, String>();
                    DataManipulate dataManipulate = new DataManipulate(ctx);
                    String authUser = dataManipulate.getMetaSwitchUserName();
                    // The password is kept encrypted in storage and is decrypted with the master
                    // key only here, just before it goes into the form.
                    String authPassword = CryptoServices.aesDecryptByMasterKey(dataManipulate.getMetaSwitchUserPw());

                    map.put("DirectoryNumber", authUser);
                    map.put("Password", authPassword);
                    // The two map keys become the form field names, and the query string fixes the
                    // login API version sent to the host.
                    apigetSessionId(Constants.COMMPORTAL_HOST + "/login?version=9.4", map,ctx);
                }
            }).start();

        }
    };

    public SessionId(Context ctx){
        this.ctx = ctx;
    }

    /**
     * Returns at once; the session id, if any, appears in SharedPreferences some time later, after
     * the worker thread finishes.
     */
    public  void getSessionId(){
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(sessionIdTask);
    }

    /**
     * Delegates server-certificate checks to the platform's default X509 trust manager, so a chain
     * passes only if the system trust store accepts it.
     */
    static class MyTrustManager implements X509TrustManager {

        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {

            defaultTrustManager().checkServerTrusted(chain, authType);
        }

        /**
         * Initialising the factory with a null KeyStore selects the system default trust store; a
         * new factory is built on every call and the first X509TrustManager it offers is returned,
         * or a CertificateException is thrown if none exists.
         */
        private static X509TrustManager defaultTrustManager() throws CertificateException {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException("Certificate not valid or trusted.", e);
            }
            throw new CertificateException("Certificate not valid or trusted.");
        }


        public void checkClientTrusted(X509Certificate[] chain,String authType) throws CertificateException
        {

        }



        /**
         * Falls back to an empty array instead of throwing when the default trust manager cannot
         * be obtained.
         */
        public X509Certificate[] getAcceptedIssuers() {

            try {
                return defaultTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }

        }

    }

    /**
     * Its static getStringFromInputStream is the helper apigetSessionId uses to read the login
     * reply.
     */
    public static class InputStreamToStringExample {

        public static void main(String[] args) throws IOException {
            // intializing a string
            String initialString = "file content..blah blah";
            // convert String into InputStream
            InputStream is = new ByteArrayInputStream(initialString.getBytes());
            // read it with BufferedReader
            String result = getStringFromInputStream(is);
            System.out.println(result);
            System.out.println("Done");

        }

        /**
         * Concatenates lines without separators, so "ab\ncd" becomes "abcd"; on an IOException it
         * returns whatever was read before the failure, and the reader is closed in finally either
         * way.
         */
        private static String getStringFromInputStream(InputStream is) {

            BufferedReader br = null;
            StringBuilder sb = new StringBuilder();

            String line;
            try {

                br = new BufferedReader(new InputStreamReader(is));
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return sb.toString();

        }

    }

    private static String encodeFormValue(String value) {
        try {
            // String.valueOf turns a null value into the literal text "null" before encoding;
            // UTF-8 is a charset every JVM must support, so the catch branch is not expected to
            // run.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void apigetSessionId(String URL, Map<String, String> ReServiceParam, Context ctx)
    {
        // Edits are staged on this editor and committed only after a 200 reply has been read
        // successfully.
        SharedPreferences settings = ctx.getSharedPreferences("com.obmemex.mobile.hktsmartline",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        URL url = null;
        try {

            url = new URL(URL);

        } catch (MalformedURLException ex) {

            // Thrown before the try block, so a bad URL ends the worker thread with this exception
            // instead of being printed and swallowed.
            throw new IllegalArgumentException(

                    "invalid url: " + URL);

        }



        StringBuilder bodyBuilder = new StringBuilder();

        // HashMap gives no fixed iteration order, so DirectoryNumber may come before or after
        // Password in the body.
        Iterator<Map.Entry<String, String>> iterator = ReServiceParam.entrySet().iterator();



        while (iterator.hasNext()) {

            Map.Entry<String, String> param = iterator.next();

            bodyBuilder.append(encodeFormValue(param.getKey()))

                    .append('=')
                    .append(encodeFormValue(param.getValue()));

            // Adds '&' only between pairs, giving e.g. "DirectoryNumber=123&Password=a%26b" with
            // no trailing separator.
            if (iterator.hasNext()) {

                bodyBuilder.append('&');

            }

        }

        String body = bodyBuilder.toString();
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) url.openConnection();
            Log.d("On-the-go", "getSessionid URL:"+url);
            // Create the form content
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            // URL-encoded text is pure ASCII, so this byte count equals the number of characters
            // that writeBytes sends.
            conn.setRequestProperty("Content-Length",
                    "" + Integer.toString(body.getBytes().length));
            conn.setRequestProperty("Content-Language", "en-US");
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);

            if(!Constants.release){
                Log.d("On-the-go","URL Protocal is: "+url.getProtocol());
            }


            // Only HTTPS connections get a custom TLS socket factory, built from newMyTrustManager
            // with no client key managers; plain HTTP skips this block.
            if (url.getProtocol().equals("https")) {



                TrustManager[] trustManagers = {new newMyTrustManager()};

                final SSLContext sslContext = SSLContext.getInstance( "TLS" );

                sslContext.init(new KeyManager[0], trustManagers, new SecureRandom());

                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);

            }

            //Post Data
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream ());

            // writeBytes sends the low byte of each char, which is exact here because the encoded
            // body holds only ASCII.
            wr.writeBytes(body);
            wr.flush();

            wr.close();
            if(!Constants.release) {
                Log.d("On-the-go", "return code: " + conn.getResponseCode());

            }
            // check response code
            int responseCode = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, is treated as failure; the
            // exception goes to the catch below and nothing is stored.
            if (responseCode != 200) {

                throw new IOException("Post failed with error code "+responseCode);
            }
            InputStream response = conn.getInputStream();
            InputStreamToStringExample converter =  new InputStreamToStringExample();
            String responseString = converter.getStringFromInputStream(response);
            if(!Constants.release) {
                Log.d("On-the-go", "response -----" + responseString);
            }

            //handle session id
            edit.putString(AbstractConstants.sessionid, responseString.substring(8));
            // apply writes to disk asynchronously, so a reader immediately after may still see the
            // in-memory value only.
            edit.apply();
            if(!Constants.release) {
                Log.d("On-the-go", "Sessionid = " + AbstractConstants.sessionid);
            }

        } catch (Exception e) {

            // Network, TLS, HTTP-status and parsing failures all end here and are only printed;
            // callers receive no signal.
            e.printStackTrace();

        } finally {

            // Runs on both success and failure so the connection is released whenever it was
            // opened.
            if (conn != null) {

                conn.disconnect();

            }
        }
    }
}
