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
import java.util.concurrent.atomic.AtomicInteger;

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
    /** The next callid that dial allocates. */
    private static final AtomicInteger NEXT_CALL_ID = new AtomicInteger(1);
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
                    if (line == null || line.get("lineFeature").isEmpty()) { // empty: not yet on the switch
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
            case "getFMIGatewayRequest":
            case "addFMIGatewayRequest":
            case "deleteFMIGatewayRequest":
                if ((account = authorise(form, reply)) != null) {
                    fmiGateway(action, account, form.getOrDefault("linePort", ""), reply);
                }
                break;
            case "getCallMins":
                if ((account = authorise(form, reply)) != null) {
                    callMins(account, form, reply);
                }
                break;
            // the setup wizard's settings: each keeps the value it is sent
            case "updateUserProfile":
                store(form, reply, "userFName", "userFName", "userLName", "userLName");
                break;
            case "setMobileNumber":
                store(form, reply, "mobile", "mobile");
                break;
            case "setBwPassword":
                store(form, reply, "bwPassword", "bwPassword");
                break;
            case "modifyUserLanguageRequest":
                store(form, reply, "userRequestLanguage", "language");
                break;
            case "setCsBizCat":
                store(form, reply, "bizCategory", "bizCat");
                break;
            case "sharedCallAppearance":
                store(form, reply, "sharedCallAppearance", "scaAction");
                break;
            case "simRingPersonalModifyCriteria":
                store(form, reply, "simRingCriteria", "srmAction");
                break;
            case "setIdapStatus":
                if ((account = authorise(form, reply)) != null) {
                    // the profile tells it as TRUE / FALSE, which is what the app compares with
                    account.put("idapStatus", "active".equals(form.get("idapStatus")) ? "TRUE" : "FALSE");
                    result(reply, "0", "OK");
                }
                break;
            case "userModifyVoiceMgnt":
                if ((account = authorise(form, reply)) != null) {
                    voiceManagement(account, form.getOrDefault("type", ""), "ON".equals(form.get("vmAction")), reply);
                }
                break;
            case "callForwarding":
                if ((account = authorise(form, reply)) != null) {
                    String cf = form.getOrDefault("cfType", "").toLowerCase();
                    account.put(cf + "Active", String.valueOf("active".equals(form.get("cfAction"))));
                    account.put(cf + "Number", form.getOrDefault("cfNumber", ""));
                    result(reply, "0", "OK");
                }
                break;
            // presence, call forwarding and line features
            case "getUserVoiceManagementRequest":
                if ((account = authorise(form, reply)) != null) {
                    result(reply, "0", "OK");
                    for (String when : new String[] {"always", "busy", "noAnswer"}) {
                        reply.put(when + "RedirectToVoiceMail", account.getOrDefault(when + "RedirectToVoiceMail", "false"));
                    }
                }
                break;
            case "simRingPersonalModifyWhitelist":
            case "simRingPersonalDeleteCriteria":
                if ((account = authorise(form, reply)) != null) {
                    simRingWhitelist(account, form, reply);
                }
                break;
            case "activateLineFeature":
            case "deactivateLineFeature":
                if ((account = authorise(form, reply)) != null) {
                    lineFeature(action.startsWith("activate"), form, reply);
                }
                break;
            case "metaswitchProfileUpdate": // sends profileID and pw, no userID
                account = null;
                for (Map<String, String> each : StandInServer.accounts().values()) {
                    if (each.get("pid").equals(form.get("profileID")) && each.get("pw").equals(form.get("pw"))) {
                        account = each;
                    }
                }
                if (account == null) {
                    result(reply, "1008", "Invalid credentials, Matched DN");
                } else {
                    account.put(form.containsKey("fgName") ? "featureGroup" : "bizCategory",
                            form.containsKey("fgName") ? form.get("fgName") : form.getOrDefault("bizCat", ""));
                    result(reply, "0", "OK");
                }
                break;
            // the conference screen's calls, held by the platform
            case "dial":
            case "hold":
            case "talk":
            case "drop":
            case "confStart":
            case "confHold":
            case "confTalk":
            case "confDrop":
            case "confAddPart":
            case "confDropPart":
                if ((account = authorise(form, reply)) != null) {
                    calls(action, account, form, reply);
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

    /**
     * The mobile FMI gateway of the line: one line port (the mobile number it rings), kept in the
     * account field linePort. get tells it, add sets it (refused when it is empty or one is set),
     * delete removes it when it names the one set.
     */
    private static void fmiGateway(String action, Map<String, String> account, String linePort, Map<String, String> reply) {
        String current = account.getOrDefault("linePort", "");
        if (action.startsWith("get")) {
            result(reply, "0", "OK");
            reply.put("linePort", current);
        } else if (action.startsWith("add") && linePort.isEmpty()) {
            result(reply, "1", "linePort is empty");
        } else if (action.startsWith("add") && !current.isEmpty()) {
            result(reply, "2", "The line has a gateway port already: " + current);
        } else if (action.startsWith("add")) {
            account.put("linePort", linePort);
            result(reply, "0", "OK");
        } else if (current.isEmpty() || !current.equals(linePort)) {
            result(reply, "3", "No gateway port " + linePort);
        } else {
            account.put("linePort", "");
            result(reply, "0", "OK");
        }
    }

    /**
     * getCallMins: the IDD minute counters of the line bwUsername for callDirection ("O" outgoing,
     * "T" the ICFS2 line), from the account fields "mins<direction>.<counter>"; a direction the
     * account has no counters for is refused.
     */
    private static void callMins(Map<String, String> account, Map<String, String> form, Map<String, String> reply) {
        String direction = form.getOrDefault("callDirection", "");
        String prefix = "mins" + direction + ".";
        if (!account.containsKey(prefix + "monthLimit")) {
            result(reply, "1", "No call minutes for direction " + direction);
            return;
        }
        result(reply, "0", "OK");
        reply.put("callDirection", direction);
        reply.put("callType", form.get("callType"));
        for (String counter : Arrays.asList("dayCounter", "dayLimit", "monthCounter", "monthLimit", "monthExtra", "monthResetDay")) {
            reply.put(counter, account.get(prefix + counter));
        }
        reply.put("userPhoneNum", form.get("bwUsername"));
    }

    /**
     * Stores the request's parameters in the account's fields: fieldAndParam holds pairs of an
     * account field and the parameter whose value it takes.
     */
    private static void store(Map<String, String> form, Map<String, String> reply, String... fieldAndParam) {
        Map<String, String> account = authorise(form, reply);
        if (account != null) {
            for (int i = 0; i < fieldAndParam.length; i += 2) {
                account.put(fieldAndParam[i], form.getOrDefault(fieldAndParam[i + 1], ""));
            }
            result(reply, "0", "OK");
        }
    }

    /**
     * userModifyVoiceMgnt: type VM turns the redirection of every call to voicemail on or off,
     * CFBCFNA that of busy and unanswered calls; kept as "true"/"false" in the fields that
     * getUserVoiceManagementRequest tells.
     */
    private static void voiceManagement(Map<String, String> account, String type, boolean on, Map<String, String> reply) {
        if (type.equals("VM")) {
            account.put("alwaysRedirectToVoiceMail", String.valueOf(on));
        } else if (type.equals("CFBCFNA")) {
            account.put("busyRedirectToVoiceMail", String.valueOf(on));
            account.put("noAnswerRedirectToVoiceMail", String.valueOf(on));
        } else if (type.equals("VCFBL") || type.equals("VCFNA")) { // busy or unanswered calls alone
            account.put(type.equals("VCFBL") ? "busyRedirectToVoiceMail" : "noAnswerRedirectToVoiceMail", String.valueOf(on));
        } else {
            result(reply, "1", "Unknown type: " + type);
            return;
        }
        result(reply, "0", "OK");
    }

    /**
     * simRingPersonalModifyWhitelist: the numbers (phoneNumber1..10, "NA" for none) for which the
     * SIM ring rings, kept as "simRing.whitelist" ("," between; a number that is not digits is
     * refused); simRingPersonalDeleteCriteria empties it.
     */
    private static void simRingWhitelist(Map<String, String> account, Map<String, String> form, Map<String, String> reply) {
        List<String> numbers = new java.util.ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            String number = form.getOrDefault("phoneNumber" + i, "NA");
            if (!number.equals("NA") && !number.matches("\\+?[0-9]+")) {
                result(reply, "1", "Invalid phoneNumber" + i + ": " + number);
                return;
            }
            if (!number.equals("NA")) {
                numbers.add(number);
            }
        }
        account.put("simRing.whitelist", String.join(",", numbers));
        result(reply, "0", "OK");
    }

    /**
     * activateLineFeature / deactivateLineFeature: turns a forwarding feature of the line
     * lineNumber (CFU, CFBL, CFNR or their voicemail forms VCFU, VCFBL, VCFNR) on ("A", with the
     * number featureParameter) or off ("D") in the line's lineFeature, which queryLineFeature tells.
     */
    private static void lineFeature(boolean on, Map<String, String> form, Map<String, String> reply) {
        String feature = form.getOrDefault("feature", "");
        String dnTag = feature.equals("CFU") ? "CFUACTDN" : feature.equals("CFBL") ? "BLACTDN" : feature.equals("CFNR") ? "NRACTDN" : null;
        String number = form.getOrDefault("featureParameter", "");
        Map<String, String> line = null;
        for (Map<String, String> other : StandInServer.accounts().values()) {
            if (Objects.equals(other.get("bwUsername"), form.get("lineNumber")) && !other.get("lineFeature").isEmpty()) {
                line = other;
            }
        }
        if (line == null) {
            result(reply, "-1", "DN not found");
        } else if (!Arrays.asList("CFU", "CFBL", "CFNR", "VCFU", "VCFBL", "VCFNR").contains(feature)
                || (on && dnTag != null && !number.matches("\\+?[0-9]+"))) {
            result(reply, "1", "Invalid feature or number: " + feature + " " + number);
        } else {
            Map<String, String> features = new LinkedHashMap<>();
            for (String segment : line.get("lineFeature").split(";")) {
                int colon = segment.indexOf(':');
                features.put(segment.substring(0, colon).trim(), segment.substring(colon + 1).trim());
            }
            features.put(feature, on ? "A" : "D");
            if (dnTag != null) {
                features.put(dnTag, on ? number : "");
            }
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> segment : features.entrySet()) {
                text.append(text.length() == 0 ? "" : ";").append(segment.getKey()).append(": ").append(segment.getValue());
            }
            line.put("lineFeature", text.toString());
            result(reply, "0", "OK");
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

    /**
     * The calls that the platform sets up for the user (the conference screen). Each is kept in the
     * account field "call.CALLID" = "NUMBER STATE", STATE being talking, held, conference or
     * conference-held; one call or the conference talks at a time, the others are held. dial calls
     * cNumber and answers the new callid; hold, talk and drop act on callid; confStart joins the
     * calls of callidStr ("id1;id2...", at least two) in the conference; confHold, confTalk and
     * confDrop act on the conference; confAddPart brings callid into it, confDropPart drops callid
     * from it. An action that the call's state does not allow is refused with resultCode 1.
     */
    private static void calls(String action, Map<String, String> account, Map<String, String> form, Map<String, String> reply) {
        String callid = form.getOrDefault("callid", "");
        String state = callState(account, callid);
        String conference = null;
        for (Map.Entry<String, String> field : account.entrySet()) {
            if (field.getKey().startsWith("call.") && field.getValue().endsWith(" conference-held")) {
                conference = "conference-held";
            } else if (field.getKey().startsWith("call.") && field.getValue().endsWith(" conference")) {
                conference = "conference";
            }
        }
        boolean done;
        switch (action) {
            case "dial":
                String number = form.getOrDefault("cNumber", "");
                done = number.matches("\\+?[0-9]+");
                if (done) {
                    holdOthers(account);
                    callid = "call" + NEXT_CALL_ID.getAndIncrement();
                    account.put("call." + callid, number + " talking");
                    reply.put("callid", callid);
                }
                break;
            case "hold":
                done = setCallState(account, callid, "talking".equals(state), "held");
                break;
            case "talk":
                done = "held".equals(state) && holdOthers(account) && setCallState(account, callid, true, "talking");
                break;
            case "drop":
                done = state != null && !state.startsWith("conference") && account.remove("call." + callid) != null;
                break;
            case "confStart":
                List<String> ids = Arrays.asList(form.getOrDefault("callidStr", "").split(";"));
                done = conference == null && ids.size() >= 2;
                for (String id : ids) {
                    String each = callState(account, id);
                    done &= each != null && !each.startsWith("conference");
                }
                if (done) {
                    holdOthers(account);
                    for (String id : ids) {
                        setCallState(account, id, true, "conference");
                    }
                }
                break;
            case "confHold":
                done = "conference".equals(conference) && setConference(account, "conference-held");
                break;
            case "confTalk":
                done = "conference-held".equals(conference) && holdOthers(account) && setConference(account, "conference");
                break;
            case "confDrop":
                done = conference != null;
                account.entrySet().removeIf(field -> field.getKey().startsWith("call.") && field.getValue().contains(" conference"));
                break;
            case "confAddPart":
                // the party joins and the conference talks with it
                done = conference != null && state != null && !state.startsWith("conference") && holdOthers(account)
                        && setCallState(account, callid, true, "conference-held") && setConference(account, "conference");
                break;
            default: // confDropPart
                done = state != null && state.startsWith("conference") && account.remove("call." + callid) != null;
        }
        if (done) {
            result(reply, "0", "OK");
        } else {
            reply.remove("callid");
            result(reply, "1", action + " not possible: call " + callid + " is " + (state == null ? "unknown" : state)
                    + (conference == null ? ", no conference" : ", conference " + conference));
        }
    }

    /** The state of the user's call callid, or null when there is none. */
    private static String callState(Map<String, String> account, String callid) {
        String call = account.get("call." + callid);
        return call == null ? null : call.substring(call.indexOf(' ') + 1);
    }

    /** Sets the call's state when allowed; tells whether it did. */
    private static boolean setCallState(Map<String, String> account, String callid, boolean allowed, String state) {
        String call = account.get("call." + callid);
        if (!allowed || call == null) {
            return false;
        }
        account.put("call." + callid, call.substring(0, call.indexOf(' ')) + " " + state);
        return true;
    }

    /** Sets the state of every call in the conference. */
    private static boolean setConference(Map<String, String> account, String state) {
        for (Map.Entry<String, String> field : account.entrySet()) {
            if (field.getKey().startsWith("call.") && field.getValue().contains(" conference")) {
                setCallState(account, field.getKey().substring(5), true, state);
            }
        }
        return true;
    }

    /** Puts the talking call or conference on hold, before another one talks. */
    private static boolean holdOthers(Map<String, String> account) {
        for (Map.Entry<String, String> field : account.entrySet()) {
            if (field.getKey().startsWith("call.") && field.getValue().endsWith(" talking")) {
                setCallState(account, field.getKey().substring(5), true, "held");
            } else if (field.getKey().startsWith("call.") && field.getValue().endsWith(" conference")) {
                setCallState(account, field.getKey().substring(5), true, "conference-held");
            }
        }
        return true;
    }

    private static void result(Map<String, String> reply, String code, String message) {
        reply.put("resultCode", code);
        reply.put("message", message);
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
