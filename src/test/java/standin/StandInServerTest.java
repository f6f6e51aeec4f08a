/*
 * Posts the app's login form to the StandInServer over HTTPS with the JDK's HttpsURLConnection and
 * checks that the reply's result code follows the password held in the account map. The login
 * helper is static so StandInSandboxTest can reuse it.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * The stand-in server answers a login over HTTPS from the accounts it holds; the JVM trusts its
 * certificate through the trust store setting alone.
 */
public class StandInServerTest extends StandIn {

    @Test
    public void loginChecksThePasswordThatTheServerHolds() throws Exception {
        // With the held password the reply carries the account's pid and uid.
        String right = login("voip@example.com", "voip1234");
        assertTrue(right, right.contains("<resultCode>0000</resultCode>"));
        assertTrue(right, right.contains("<pid>P1001</pid>") && right.contains("<uid>U1001</uid>"));

        String wrong = login("voip@example.com", "voip12345");
        assertTrue(wrong, wrong.contains("<resultCode>1008</resultCode>") && wrong.contains("Matched DN"));

        // The server reads the password from the account map on each request, so this change
        // applies to the very next login.
        StandInServer.account("voip@example.com").put("pw", "changed99");
        assertTrue(login("voip@example.com", "voip1234").contains("<resultCode>1008</resultCode>"));
        assertTrue(login("voip@example.com", "changed99").contains("<resultCode>0000</resultCode>"));
    }

    /** Posts the app's login form to the server and returns the reply. */
    static String login(String id, String pw) throws Exception {
        // The cast holds only because the smartline.server address is an https one.
        HttpsURLConnection conn = (HttpsURLConnection) new URL(System.getProperty("smartline.server")
                + "/ifmcServices_v2/ifmcServlet?action=reqLogin4").openConnection();
        // The fields are URL-encoded, so the "@" in the ID reaches the server intact.
        byte[] form = ("loginID=" + URLEncoder.encode(id, "UTF-8") + "&pw=" + URLEncoder.encode(pw, "UTF-8")
                + "&devicePIN=NULL&loginType=manu&serviceName=OnTheGo").getBytes(StandardCharsets.UTF_8);
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The body is written and closed before the response code is read, which sends the
        // request.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form);
        }
        assertEquals(200, conn.getResponseCode());
        // getSSLSession returns an Optional; the reply must have come over TLS 1.2.
        assertEquals("TLSv1.2", conn.getSSLSession().get().getProtocol());
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            in.transferTo(reply);
        }
        return reply.toString(StandardCharsets.UTF_8);
    }
}
