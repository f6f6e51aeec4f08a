/*
 * Three Robolectric tests check the app's core plumbing without any screen. The first parses a
 * user profile reply with SAX into UserProfile. The second has DataManipulate store and read back
 * account values through the app's SharedPreferences file. The third has HttpAndHttpsUtils post a
 * form to a local HttpServer and parse the XML reply into CommonXmlResult. Each test builds its
 * own objects; apart from the preferences file of the Robolectric application, no state is shared.
 */
package com.obmemex.mobile.hktsmartline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.HttpAndHttpsUtils;
import com.obmemex.mobile.hktsmartline.xml.CommonXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.UserProfileXMLContentHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.xml.parsers.SAXParserFactory;

/**
 * The platform reply parsing, the stored account values and the form POST to the platform. They
 * need only a Context, so they run with a plain Application rather than the app's own.
 */
@RunWith(RobolectricTestRunner.class)

public class CoreTest {

    @Test
    public void profileReplyFillsUserProfile() throws Exception {
        // Every element the handler maps appears once, so each getter below must return its
        // element's text unchanged, including the upper-case TRUE and the semicolon-separated
        // list.
        String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<userProfile>\n"
                + "  <resultCode>0</resultCode>\n  <message>OK</message>\n"
                + "  <sipNumber>85221234567</sipNumber>\n  <bwUsername>21234567@bw.example</bwUsername>\n"
                + "  <status>active</status>\n  <accountRole>cs_user</accountRole>\n"
                + "  <slAppVerAndroid>2.1</slAppVerAndroid>\n  <iddWhiteList>001;0060</iddWhiteList>\n"
                + "  <bwAnywhere>TRUE</bwAnywhere>\n</userProfile>";
        UserProfile profile = new UserProfile();
        // A fresh SAX reader is wired to the handler, which writes into profile during parse, so
        // the profile is read only after parse returns.
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(new UserProfileXMLContentHandler(profile));
        reader.parse(new InputSource(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8))));

        assertEquals("0", profile.getResultCode());
        assertEquals("OK", profile.getMessage());
        assertEquals("85221234567", profile.getSipNumber());
        assertEquals("21234567@bw.example", profile.getBwUsername());
        assertEquals("active", profile.getStatus());
        assertEquals("cs_user", profile.getAccountRole());
        assertEquals("2.1", profile.getSLAppVerAndroid());
        assertEquals("001;0060", profile.getIDDWhiteList());
        assertEquals("TRUE", profile.getBwAnywhere());
    }

    @Test
    public void storedAccountValuesReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        DataManipulate dm = new DataManipulate(context);
        // Login ID and password go through DataManipulate's setters; the other keys are written
        // straight into the same preferences file below.
        dm.setLoginID("user@example.com");
        dm.setPwd("secret12");
        // keys as the login screen writes them
        context.getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE).edit()
                .putString("PID", "p-1").putString("UID", "u-1")
                .putString("bwUsername", "21234567").putString("bwPassword", "bwpw").commit();

        // A second DataManipulate over the same Context must see both kinds of writes, so the
        // getters read the preferences file rather than values held in the first object.
        DataManipulate again = new DataManipulate(context);
        assertEquals("user@example.com", again.getLoginID());
        assertEquals("secret12", again.getPwd());
        // The raw PWD entry must differ from the plain password while getPwd still returns the
        // plain one, so the password is stored in another form and turned back on reading.
        assertNotEquals("secret12", context.getSharedPreferences("com.obmemex.mobile.hktsmartline",
                Context.MODE_PRIVATE).getString("PWD", ""));
        assertEquals("p-1", again.getPID());
        assertEquals("u-1", again.getUID());
        // The XSI user name is read from the bwUsername key written above.
        assertEquals("21234567", again.getXSIUserName());
        assertEquals("MjEyMzQ1Njc6Yndwdw==", again.getEncodedAuthXSP());
        // No fixed number was stored, and the getter then gives an empty string rather than null.
        assertEquals("", again.getFixedNumber());
    }

    @Test
    public void formPostParsesReplyAndFlagsUnreachableServer() throws Exception {
        // Port 0 lets the system pick a free port on loopback; the URL below reads it back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ifmc", exchange -> {
            Map<String, String> form = new HashMap<>();
            // The \A delimiter makes the whole request body a single token.
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            for (String pair : body.split("&")) {
                // A limit of 2 keeps any further = inside the value, and URL decoding then
                // restores &, =, space and the non-ASCII character.
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            // resultCode 0 comes back only when the method, the form content type and both decoded
            // fields all match; any mismatch yields 9 and fails the assertion below.
            boolean ok = exchange.getRequestMethod().equals("POST")
                    && exchange.getRequestHeaders().getFirst("Content-Type").startsWith("application/x-www-form-urlencoded")
                    && "user@example.com".equals(form.get("loginID")) && "p&w=1 \u5bc6".equals(form.get("pw"));
            // The reply echoes the decoded password as the message, with & escaped so the XML
            // stays well formed. The client must therefore get the same string back after URL
            // encoding, UTF-8 decoding and XML parsing.
            byte[] reply = ("<result><resultCode>" + (ok ? "0" : "9") + "</resultCode><message>"
                    + form.get("pw").replace("&", "&amp;") + "</message></result>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("loginID", "user@example.com");
            params.put("pw", "p&w=1 \u5bc6");
            CommonXmlResult result = new CommonXmlResult();
            new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/ifmc", "user@example.com", "p&w=1 \u5bc6",
                    new CommonXMLContentHandler(result));
            assertEquals("0", result.getResultCode());
            assertEquals("p&w=1 \u5bc6", result.getMessage());
            // A reply that arrived and parsed leaves the connect-failure flag false.
            assertFalse(result.isConnectServerFailedFlag());
        } finally {
            server.stop(0);
        }

        // Opening and then closing a ServerSocket yields a port that nothing listens on, so the
        // connection below is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        CommonXmlResult failed = new CommonXmlResult();
        // With empty params and null credentials the request cannot connect. The flag is set and
        // the handler never runs, so resultCode stays null.
        new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(new HashMap<>(),
                "http://127.0.0.1:" + closedPort + "/ifmc", null, null, new CommonXMLContentHandler(failed));
        assertTrue(failed.isConnectServerFailedFlag());
        assertEquals(null, failed.getResultCode());
    }
}
