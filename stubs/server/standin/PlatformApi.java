package standin;

import com.obmemex.mobile.hktsmartline.util.CryptoServices;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stands in for the carrier's platform API (the iFMC servlet): a form POST to
 * /ifmcServices_v2/ifmcServlet?action=NAME, answered with an XML document whose elements are
 * resultCode, message and the fields of the reply (named as the app's models name them). It answers
 * from the accounts of StandInServer and changes them.
 */
public class PlatformApi implements HttpHandler {
    /** Account fields that a profile reply leaves out. */
    private static final List<String> NOT_PROFILE = Arrays.asList("pw", "devicePIN", "email", "mobile", "lineFeature");
    /** The credentials that the app puts, encrypted, in the forgot-password token. */
    private static final String API_CREDENTIALS = "API_USER,API_PASSWORD";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String SIP_PWD_LETTERS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInServer.form(exchange);
        String action = exchange.getRequestURI().getPath().endsWith("/account/profile/retrieve/details")
                ? "retrieveUserProfile5" : form.getOrDefault("action", "");
        Map<String, String> reply = new LinkedHashMap<>();
        answer(action, form, reply);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>\n");
        for (Map.Entry<String, String> field : reply.entrySet()) {
            xml.append("  <").append(field.getKey()).append('>').append(escape(field.getValue()))
                    .append("</").append(field.getKey()).append(">\n");
        }
        StandInServer.reply(exchange, 200, "text/xml; charset=UTF-8", xml.append("</result>\n").toString());
    }

    /** Fills reply with the answer to action. */
    private static void answer(String action, Map<String, String> form, Map<String, String> reply) {
        Map<String, String> account;
        switch (action) {
            case "reqLogin4":
                login(form, reply);
                break;
            case "forgetPassword":
                forgetPassword(form, reply);
                break;
            case "retrieveUserProfile":
            case "retrieveUserProfile5":
                if ((account = authorise(form, reply)) != null) {
                    result(reply, "0", "OK");
                    for (Map.Entry<String, String> field : account.entrySet()) {
                        if (!NOT_PROFILE.contains(field.getKey())) {
                            reply.put(field.getKey(), field.getValue());
                        }
                    }
                    // the app decrypts the MetaSwitch password with its master key
                    reply.put("msUserPwd", CryptoServices.aesEncryptedByMasterKey(account.get("msUserPwd")));
                }
                break;
            case "queryLineFeature":
                if (authorise(form, reply) != null) {
                    Map<String, String> line = null;
                    for (Map<String, String> other : StandInServer.accounts().values()) {
                        if (Objects.equals(other.get("bwUsername"), form.get("lineNumber"))) {
                            line = other;
                        }
                    }
                    if (line == null) {
                        result(reply, "-1", "DN not found");
                    } else {
                        result(reply, "0", line.get("lineFeature"));
                    }
                }
                break;
            case "setFeatureGroup":
                if ((account = authorise(form, reply)) != null) {
                    account.put("featureGroup", form.get("fgName"));
                    result(reply, "0", "OK");
                }
                break;
            case "setBwAnywhere":
                if ((account = authorise(form, reply)) != null) {
                    account.put("bwAnywhere", form.get("bwAnywhere"));
                    result(reply, "0", "OK");
                }
                break;
            case "changeUserPassword":
                if ((account = authorise(form, reply)) != null) {
                    if (form.getOrDefault("newPassword", "").isEmpty()) {
                        result(reply, "1", "newPassword is empty");
                    } else {
                        account.put("pw", form.get("newPassword"));
                        account.put("mustChange", "FALSE");
                        result(reply, "0", "Password changed");
                    }
                }
                break;
            case "modifySipCredentials":
                if ((account = authorise(form, reply)) != null) {
                    StringBuilder sipPwd = new StringBuilder();
                    while (sipPwd.length() < 12) {
                        sipPwd.append(SIP_PWD_LETTERS.charAt(RANDOM.nextInt(SIP_PWD_LETTERS.length())));
                    }
                    account.put("sipPwd", sipPwd.toString());
                    result(reply, "0", "OK");
                    reply.put("sipPwd", account.get("sipPwd"));
                    reply.put("sipAuthUsr", account.get("sipAuthUser"));
                    reply.put("sipPhoneNum", account.get("sipNumber"));
                    reply.put("sbcDomain", account.get("sbcDomain"));
                }
                break;
            case "getMobileNumber":
                if ((account = authorise(form, reply)) != null) {
                    result(reply, "0", "OK");
                    reply.put("mobile", account.get("mobile"));
                }
                break;
            default:
                result(reply, "-1", "Unknown action: " + action);
        }
    }

    /** reqLogin4: loginID, pw, devicePIN ("NULL" when the app has none). */
    private static void login(Map<String, String> form, Map<String, String> reply) {
        Map<String, String> account = StandInServer.account(form.get("loginID"));
        String pin = form.get("devicePIN");
        if (account == null) {
            result(reply, "1008", "No such user: " + form.get("loginID"));
        } else if (!account.get("pw").equals(form.get("pw"))) {
            result(reply, "1008", "Invalid credentials, Matched DN");
        } else if (account.get("status").equalsIgnoreCase("terminated")) {
            result(reply, "0007", "Account terminated");
        } else if (!account.get("devicePIN").isEmpty() && (pin == null || pin.isEmpty() || pin.equals("NULL"))) {
            result(reply, "0008", "Device PIN required, sent by email");
            reply.put("email", account.get("email"));
        } else if (!account.get("devicePIN").isEmpty() && !account.get("devicePIN").equals(pin)) {
            result(reply, "1016", "Invalid devicePIN");
        } else {
            result(reply, account.get("mustChange").equalsIgnoreCase("TRUE") ? "0001" : "0000", "OK");
            reply.put("pid", account.get("pid"));
            reply.put("uid", account.get("uid"));
            reply.put("role", account.get("accountRole"));
            reply.put("email", account.get("email"));
        }
    }

    /** forgetPassword: email and the app's encrypted authen token. */
    private static void forgetPassword(Map<String, String> form, Map<String, String> reply) {
        String email = form.getOrDefault("email", "");
        if (!API_CREDENTIALS.equals(CryptoServices.aesDecryptByMasterKey(form.get("authen")))) {
            result(reply, "1015", "authen not valid");
            return;
        }
        for (Map.Entry<String, Map<String, String>> account : StandInServer.accounts().entrySet()) {
            if (account.getKey().equalsIgnoreCase(email) || account.getValue().get("email").equalsIgnoreCase(email)) {
                result(reply, "0", "Password reset sent to " + email);
                return;
            }
        }
        result(reply, "1008", "No such user: " + email);
    }

    /**
     * The account of profileID and userID when the password (and the device PIN, if the account
     * has one) match; else null, with the failure in reply.
     */
    private static Map<String, String> authorise(Map<String, String> form, Map<String, String> reply) {
        // changing the password sends oldPassword instead of pw
        String pw = form.containsKey("oldPassword") ? form.get("oldPassword") : form.get("pw");
        for (Map<String, String> account : StandInServer.accounts().values()) {
            if (account.get("uid").equals(form.get("userID"))
                    && (form.get("profileID") == null || account.get("pid").equals(form.get("profileID")))) {
                if (!account.get("pw").equals(pw)) {
                    result(reply, "1008", "Invalid credentials, Matched DN");
                } else if (!account.get("devicePIN").isEmpty() && !account.get("devicePIN").equals(form.get("devicePIN"))) {
                    result(reply, "1016", "Invalid devicePIN");
                } else {
                    return account;
                }
                return null;
            }
        }
        result(reply, "1008", "No such user: " + form.get("userID"));
        return null;
    }

    private static void result(Map<String, String> reply, String code, String message) {
        reply.put("resultCode", code);
        reply.put("message", message);
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
