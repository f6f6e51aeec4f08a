/*
 * Checks that the app's own networking reaches the StandInServer from inside Robolectric: first
 * the plain JVM login of StandInServerTest, then the app's login address and HttpAndHttpsUtils
 * with its XML handler, with the right PIN and a wrong one.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpAndHttpsUtils;
import com.obmemex.mobile.hktsmartline.xml.CommonXMLContentHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/**
 * The same login inside Robolectric's sandbox: the app's addresses point at the stand-in server
 * and its HTTPS client trusts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StandInSandboxTest extends StandIn {

    @Test
    public void appLoginReachesTheStandInServer() throws Exception {
        // The plain login sends devicePIN as NULL, so this account's reply carries a different
        // code than the PIN logins below.
        assertTrue(StandInServerTest.login("pin@example.com", "pin12345").contains("<resultCode>0008</resultCode>"));

        // The app's login address must begin with the smartline.server address.
        assertTrue(Constants.URL_LOGIN, Constants.URL_LOGIN.startsWith(System.getProperty("smartline.server") + "/"));
        HashMap<String, String> form = new HashMap<>();
        form.put("loginID", "pin@example.com");
        form.put("pw", "pin12345");
        // The PIN is read from the server's account map, so the form holds exactly the PIN the
        // server expects.
        form.put("devicePIN", StandInServer.account("pin@example.com").get("devicePIN"));
        CommonXmlResult result = new CommonXmlResult();
        new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(form, Constants.URL_LOGIN, "pin@example.com", "pin12345",
                new CommonXMLContentHandler(result));
        assertEquals("0000", result.getResultCode());

        // The same result object is reused, so the code read next is the one from this wrong-PIN
        // request.
        form.put("devicePIN", "000000");
        new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(form, Constants.URL_LOGIN, "pin@example.com", "pin12345",
                new CommonXMLContentHandler(result));
        assertEquals("1016", result.getResultCode());
    }
}
