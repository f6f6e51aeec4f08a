package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

/**
 * Stands in for MetaSwitch CommPortal, the web API of the MetaSwitch accounts (platform =
 * metaswitch): POST /login?version=9.4 with the form fields DirectoryNumber and Password opens a
 * session; GET /session{id}/line/data.js?version=9.4&data=NAME answers the data set NAME as JSON.
 * An account signs in with its msUserName (or fixedNumber) and msUserPwd; its open session is kept
 * in its field msSession, so a test that clears it makes the next request find the session expired.
 * The data comes from the same account fields as XSI's (callLogs, groupDirectory; see accounts.txt).
 */
public class CommPortal implements HttpHandler {
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/login")) {
            login(exchange);
        } else if (path.startsWith("/session") && path.endsWith("/line/data.js")) {
            Map<String, String> account = session(path.substring("/session".length(), path.indexOf('/', 1)));
            String data = StandInServer.form(exchange).getOrDefault("data", "");
            if (account == null) {
                StandInServer.reply(exchange, 200, "application/json", "{\"errors\":[{\"type\":\"sessionExpired\"}]}");
            } else if (data.equals("Meta_Subscriber_CallLists")) {
                callLists(exchange, account);
            } else if (data.equals("Meta_BusinessGroup_ChildrenList_Subscriber")) {
                subscribers(exchange, account);
            } else if (SETTINGS.keySet().containsAll(java.util.Arrays.asList(data.split(",")))) {
                settings(exchange, account, data.split(","));
            } else {
                StandInServer.reply(exchange, 404, "application/json", "{\"errors\":[{\"type\":\"unknownData\"}]}");
            }
        } else {
            StandInServer.reply(exchange, 404, "text/plain", "Not found: " + path);
        }
    }

    /**
     * /login: a new session for the account, answered as "session=ID&redirectDomain=HOST", the
     * host (this server) that the session's requests go to; 403 for wrong credentials.
     */
    private static void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInServer.form(exchange);
        String number = form.getOrDefault("DirectoryNumber", "");
        for (Map<String, String> account : StandInServer.accounts().values()) {
            if ("metaswitch".equals(account.get("platform")) && !number.isEmpty()
                    && (number.equals(account.get("msUserName")) || number.equals(account.get("fixedNumber")))) {
                if (!form.getOrDefault("Password", "").equals(account.get("msUserPwd"))) {
                    break;
                }
                String session = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
                account.put("msSession", session);
                String host = System.getProperty("smartline.server").replaceFirst("^https?://", "");
                StandInServer.reply(exchange, 200, "text/plain", "session=" + session + "&redirectDomain=" + host);
                return;
            }
        }
        StandInServer.reply(exchange, 403, "text/plain", "Login failed");
    }

    /** The account whose open session this is, or null. */
    private static Map<String, String> session(String id) {
        for (Map<String, String> account : StandInServer.accounts().values()) {
            if (!id.isEmpty() && id.equals(account.get("msSession"))) {
                return account;
            }
        }
        return null;
    }

    /**
     * Meta_Subscriber_CallLists: the account's calls as DialedCalls, AnsweredCalls and MissedCalls
     * (placed, received, missed), each call its DirectoryNumber and its DateTime ("dd-MMM-yy HH:mm").
     */
    private static void callLists(HttpExchange exchange, Map<String, String> account) throws IOException {
        List<String[]> calls = Xsi.entries(account, "callLogs");
        StringBuilder json = new StringBuilder("{\"data\":[{\"data\":{");
        String[][] lists = {{"DialedCalls", "placed"}, {"AnsweredCalls", "received"}, {"MissedCalls", "missed"}};
        for (int l = 0; l < lists.length; l++) {
            json.append(l == 0 ? "" : ",").append(quote(lists[l][0])).append(":{\"Call\":[");
            String separator = "";
            for (String[] call : calls) {
                if (call[0].equals(lists[l][1])) {
                    json.append(separator).append("{\"DateTime\":").append(quote(dateTime(call[4])))
                            .append(",\"DirectoryNumber\":").append(quote(call[2])).append('}');
                    separator = ",";
                }
            }
            json.append("]}");
        }
        StandInServer.reply(exchange, 200, "application/json", json.append("}}]}").toString());
    }

    /** Meta_BusinessGroup_ChildrenList_Subscriber: the subscribers of the account's business group. */
    private static void subscribers(HttpExchange exchange, Map<String, String> account) throws IOException {
        StringBuilder json = new StringBuilder("{\"data\":[{\"data\":{\"Subscriber\":[");
        String separator = "";
        for (String[] entry : Xsi.entries(account, "groupDirectory")) {
            json.append(separator).append("{\"DirectoryNumber\":").append(quote(entry[3]))
                    .append(",\"Name\":").append(quote((entry[1] + " " + entry[2]).trim()))
                    .append(",\"IntercomDialingCode\":").append(quote(entry[4])).append('}');
            separator = ",";
        }
        StandInServer.reply(exchange, 200, "application/json", json.append("]}}]}").toString());
    }

    /**
     * The subscriber's settings that the presence modes and call forwarding change, each with the
     * data it has until set.
     */
    private static final Map<String, String> SETTINGS = Map.of(
            "Meta_Subscriber_Find-me-follow-me", "{\"Subscribed\":{\"Value\":true},\"Enabled\":false}",
            "SubscriberFMFMRules", "{\"Rule\":[]}",
            "Meta_Subscriber_UnconditionalCallForwarding", "{\"Subscribed\":{\"Value\":true},\"Enabled\":false,\"Number\":\"\"}",
            "Meta_Subscriber_BusyCallForwarding", "{\"Subscribed\":{\"Value\":true},\"Enabled\":false,\"Number\":\"\"}",
            "Meta_Subscriber_DelayedCallForwarding", "{\"Subscribed\":{\"Value\":true},\"Enabled\":false,\"Number\":\"\"}",
            "Meta_Subscriber_Voicemail", "{\"Subscribed\":{\"Value\":true}}");

    /**
     * The settings data sets (SETTINGS): a POST sets those of its body ({"data":[{"dataType":NAME,
     * "data":{...}}, ...]}), kept as the account fields "cp.NAME"; a GET answers the sets it names,
     * in that order, as {"data":[{"dataType":NAME,"data":{...}}, ...]}.
     */
    private static void settings(HttpExchange exchange, Map<String, String> account, String[] names) throws IOException {
        if (exchange.getRequestMethod().equals("POST")) {
            try {
                org.json.JSONArray sets = new org.json.JSONObject(new String(StandInServer.body(exchange), java.nio.charset.StandardCharsets.UTF_8))
                        .getJSONArray("data");
                for (int i = 0; i < sets.length(); i++) {
                    String name = sets.getJSONObject(i).getString("dataType");
                    if (!SETTINGS.containsKey(name)) {
                        StandInServer.reply(exchange, 200, "application/json", "{\"updateErrors\":[{\"type\":\"unknownData\"}]}");
                        return;
                    }
                    account.put("cp." + name, sets.getJSONObject(i).getJSONObject("data").toString());
                }
            } catch (org.json.JSONException e) {
                StandInServer.reply(exchange, 400, "application/json", "{\"errors\":[{\"type\":\"badJson\"}]}");
                return;
            }
            StandInServer.reply(exchange, 200, "application/json", "{\"data\":[]}");
            return;
        }
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = 0; i < names.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"dataType\":").append(quote(names[i])).append(",\"data\":")
                    .append(account.getOrDefault("cp." + names[i], SETTINGS.get(names[i]))).append('}');
        }
        StandInServer.reply(exchange, 200, "application/json", json.append("]}").toString());
    }

    /** "2024-05-02T10:15:00.000+08:00" as "02-May-24 10:15". */
    private static String dateTime(String xsiTime) {
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return xsiTime.substring(8, 10) + "-" + months[Integer.parseInt(xsiTime.substring(5, 7)) - 1] + "-"
                + xsiTime.substring(2, 4) + " " + xsiTime.substring(11, 16);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
