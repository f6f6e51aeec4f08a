package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Stands in for the push notification registry (NTS): a form POST to
 * /nts/NotiProvider/ARegister or /AUnregister with token, email (the login id), password and
 * applicationid, answered with <result><resultcode>0</resultcode><message>..</message></result>.
 * A registration is kept in the account as its field "nts.token" (removed again by AUnregister).
 */
public class PushRegistry implements HttpHandler {
    private static final String APPLICATION_ID = "HKTSmartLine2";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInServer.form(exchange);
        String path = exchange.getRequestURI().getPath();
        Map<String, String> account = StandInServer.account(form.getOrDefault("email", ""));
        String code;
        String message;
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.reply(exchange, 405, "text/plain", "POST only");
            return;
        } else if (account == null || !account.get("pw").equals(form.get("password"))) {
            code = "1";
            message = "Invalid email or password";
        } else if (!APPLICATION_ID.equals(form.get("applicationid"))) {
            code = "2";
            message = "Unknown application";
        } else if (form.getOrDefault("token", "").isEmpty()) {
            code = "3";
            message = "No token";
        } else if (path.endsWith("/ARegister")) {
            account.put("nts.token", form.get("token"));
            code = "0";
            message = "Registered";
        } else if (path.endsWith("/AUnregister")) {
            if (form.get("token").equals(account.get("nts.token"))) {
                account.remove("nts.token");
            }
            code = "0";
            message = "Unregistered";
        } else {
            StandInServer.reply(exchange, 404, "text/plain", "No such service: " + path);
            return;
        }
        StandInServer.reply(exchange, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<result><resultcode>" + code + "</resultcode><message>" + message + "</message></result>\n");
    }
}
