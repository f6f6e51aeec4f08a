package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.model.CompanyPhoneBookXmlResult;
import com.obmemex.mobile.hktsmartline.xml.CompanyPhoneBookXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.XMLContentHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Synchronous HTTP(S) calls to the platform: a form POST (x-www-form-urlencoded, UTF-8) whose XML
 * reply is parsed into an XMLContentHandler. Run it off the main thread.
 */
public class HttpAndHttpsUtils {
    private static final int TIMEOUT_CONNECTION = 30000;
    private static final int TIMEOUT_SOCKET = 30000;

    /**
     * Posts params to url and parses the reply into handler. When the server cannot be reached or
     * answers with an error status, the handler's result gets connectServerFailedFlag = true.
     * userID is only logged; the credentials travel in params.
     */
    public void sendRequestAndProcessXmlResult(HashMap<String, String> params, String url, String userID, String pw,
                                               XMLContentHandler handler) {
        InputStream in = getInputStream(params, url, userID, pw);
        handler.getCommonXmlResult().setConnectServerFailedFlag(in == null);
        if (in != null) {
            parse(in, handler);
        }
    }

    /**
     * Posts params to url, saves the reply as CompanyPhoneBookUpdated.xml (the stored company
     * phone book that IDDContactActivity reads) and parses it into result.
     */
    public void sendRequestAndProcessXmlResultForCompanyPhoneBook(HashMap<String, String> params, String url,
            String userID, String pw, CompanyPhoneBookXmlResult result, Context ctx) {
        InputStream in = getInputStream(params, url, userID, pw);
        byte[] reply = null;
        if (in != null) {
            try (InputStream body = in) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = body.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                reply = bytes.toByteArray();
                try (FileOutputStream file = ctx.openFileOutput("CompanyPhoneBookUpdated.xml", Context.MODE_PRIVATE)) {
                    file.write(reply);
                }
            } catch (IOException e) {
                if (!Constants.release) Log.d("On-the-go", "Company phone book - read failed: " + e);
                reply = null;
            }
        }
        result.setConnectServerFailedFlag(reply == null);
        if (reply != null) {
            parse(new ByteArrayInputStream(reply), new CompanyPhoneBookXMLContentHandler(result));
        }
    }

    /**
     * Opens the reply of url: a GET when params is null, else a form POST of params. Returns null
     * when the server cannot be reached or answers with an error status.
     */
    public InputStream getInputStream(HashMap<String, String> params, String url, String user, String pw) {
        if (!Constants.release) Log.d("On-the-go", "HttpAndHttpsUtils - " + (params == null ? "GET " : "POST ") + url + " user: " + user);
        try {
            HttpURLConnection conn = getConnection(new URL(url));
            if (params != null) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    String value = param.getValue() == null ? "" : param.getValue();
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
                byte[] body = form.toString().getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            return conn.getInputStream();
        } catch (IOException e) {
            if (!Constants.release) Log.d("On-the-go", "HttpAndHttpsUtils - connect server failed: " + e);
            return null;
        }
    }

    /**
     * A connection to url: an HttpsURLConnection for an https URL, with the timeouts used here.
     */
    public static HttpURLConnection getConnection(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT_CONNECTION);
        conn.setReadTimeout(TIMEOUT_SOCKET);
        return conn;
    }

    /**
     * Parses the XML in into handler and closes in. A read failure part-way sets the result's
     * connectServerFailedFlag; a reply that is not XML leaves the result as parsed so far.
     */
    private static void parse(InputStream in, XMLContentHandler handler) {
        try (InputStream xml = in) {
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(xml));
        } catch (IOException e) {
            if (!Constants.release) Log.d("On-the-go", "HttpAndHttpsUtils - reply read failed: " + e);
            handler.getCommonXmlResult().setConnectServerFailedFlag(true);
        } catch (Exception e) {
            if (!Constants.release) Log.d("On-the-go", "HttpAndHttpsUtils - reply is not XML: " + e);
        }
    }
}
