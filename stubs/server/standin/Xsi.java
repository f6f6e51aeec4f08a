package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for BroadSoft XSI (the XSP's xsi-actions interface): requests to
 * /com.broadsoft.xsi-actions/v2.0/user/USER/RESOURCE, authorised by Basic "USER:password" where USER
 * is an account's bwUsername and the password its bwPassword. It answers from the accounts of
 * StandInServer and keeps what it sets up in them (under keys with a dot, such as imrn.NUMBER).
 * Dispatch is by resource path, one method per resource.
 */
public class Xsi implements HttpHandler {
    private static final String PREFIX = "/com.broadsoft.xsi-actions/v2.0/user/";
    private static final String NS = "http://schema.broadsoft.com/xsi";
    /** The next IMRN: routing numbers are handed out from this block. */
    private static final AtomicInteger NEXT_IMRN = new AtomicInteger(35790001);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith(PREFIX) || path.indexOf('/', PREFIX.length()) < 0) {
            error(exchange, 404, "Not found: " + path);
            return;
        }
        String user = path.substring(PREFIX.length(), path.indexOf('/', PREFIX.length()));
        String resource = path.substring(PREFIX.length() + user.length());
        Map<String, String> account = authorise(exchange, user);
        if (account == null) {
            error(exchange, 401, "Unauthorized");
            return;
        }
        String method = exchange.getRequestMethod();
        if (resource.equals("/calls/imrn") && method.equals("POST")) {
            imrn(exchange, account);
        } else if (resource.endsWith("directories/CallLogs")) {
            callLogs(exchange, account);
        } else if (resource.endsWith("directories/Group")) {
            groupDirectory(exchange, account);
        } else if (resource.endsWith("directories/groupcommon") || resource.endsWith("directories/personal")) {
            commonPhoneList(exchange, account, resource.substring(resource.lastIndexOf('/') + 1));
        } else if (resource.equals("/services/SimultaneousRingPersonal")) {
            simultaneousRingPersonal(exchange, account);
        } else if (resource.startsWith("/profile/pushnotificationregistrations")) {
            pushNotificationRegistrations(exchange, account, resource);
        } else if (resource.matches("/services/callforwarding(always|busy|noanswer)")) {
            callForwarding(exchange, account, resource);
        } else if (resource.equals("/services/broadworksmobility")) {
            broadWorksMobility(exchange, account);
        } else if (resource.startsWith("/services/broadworksanywhere")) {
            broadWorksAnywhere(exchange, account, resource.substring("/services/broadworksanywhere".length()));
        } else if (resource.equals("/services/flexibleseatingguest")) {
            flexibleSeatingGuest(exchange, account);
        } else {
            error(exchange, 404, "No such resource: " + method + " " + resource);
        }
    }

    /**
     * POST /calls/imrn?callingPartyAddress=MOBILE&calledPartyAddress=TARGET: allocates a routing
     * number that takes the call from the user's mobile to the target, and keeps it as
     * "imrn.NUMBER" = "MOBILE TARGET".
     */
    private static void imrn(HttpExchange exchange, Map<String, String> account) throws IOException {
        Map<String, String> form = StandInServer.form(exchange);
        String calling = form.getOrDefault("callingPartyAddress", "");
        String called = form.getOrDefault("calledPartyAddress", "");
        if (calling.isEmpty() || called.isEmpty()) {
            error(exchange, 400, "callingPartyAddress and calledPartyAddress are required");
            return;
        }
        String imrn = String.valueOf(NEXT_IMRN.getAndIncrement());
        account.put("imrn." + imrn, calling + " " + called);
        StandInServer.reply(exchange, 201, "application/xml; charset=UTF-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<IMRN xmlns=\"" + NS + "\"><imrn>" + imrn + "</imrn></IMRN>\n");
    }

    /**
     * directories/CallLogs: the account's calls (field callLogs, see accounts.txt) in their placed,
     * received and missed sections, in the order held.
     */
    private static void callLogs(HttpExchange exchange, Map<String, String> account) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CallLogs xmlns=\"http://schema.broadsoft.com/xsi\">");
        List<String[]> calls = entries(account, "callLogs");
        for (String type : new String[] {"placed", "received", "missed"}) {
            xml.append('<').append(type).append('>');
            for (int i = 0; i < calls.size(); i++) {
                String[] call = calls.get(i);
                if (call[0].equals(type)) {
                    xml.append("<callLogsEntry>").append(element("countryCode", call[1]))
                            .append(element("phoneNumber", call[2])).append(element("name", call[3]))
                            .append(element("time", call[4])).append(element("callLogId", account.get("bwUsername") + ":" + i))
                            .append("</callLogsEntry>");
                }
            }
            xml.append("</").append(type).append('>');
        }
        StandInServer.reply(exchange, 200, "text/xml; charset=UTF-8", xml.append("</CallLogs>\n").toString());
    }

    /** directories/Group?start=&results=: a page of the account's group directory (field groupDirectory). */
    private static void groupDirectory(HttpExchange exchange, Map<String, String> account) throws IOException {
        page(exchange, entries(account, "groupDirectory"), "Group", "directoryDetails",
                new String[] {"userId", "firstName", "lastName", "number", "extension", "emailAddress"});
    }

    /**
     * directories/groupcommon and directories/personal?start=&results=: a page of the account's
     * group common or personal phone list (fields groupcommonDirectory, personalDirectory), each
     * entry a commonPhoneEntry, as the app's phone book screens read both.
     */
    private static void commonPhoneList(HttpExchange exchange, Map<String, String> account, String directory) throws IOException {
        page(exchange, entries(account, directory + "Directory"), directory.equals("personal") ? "Personal" : "GroupCommon",
                "commonPhoneEntry", new String[] {"name", "number"});
    }

    /**
     * One page of a directory: start is 1-based, results the number of entries asked for. The
     * document follows the XML declaration on one line.
     */
    private static void page(HttpExchange exchange, List<String[]> entries, String root, String entry, String[] fields)
            throws IOException {
        Map<String, String> query = StandInServer.form(exchange);
        int start = Math.max(1, Integer.parseInt(query.getOrDefault("start", "1")));
        int results = Integer.parseInt(query.getOrDefault("results", String.valueOf(entries.size())));
        List<String[]> page = entries.subList(Math.min(start - 1, entries.size()), Math.min(start - 1 + results, entries.size()));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + " xmlns=\"http://schema.broadsoft.com/xsi\">")
                .append(element("startIndex", String.valueOf(start)))
                .append(element("numberOfRecords", String.valueOf(page.size())))
                .append(element("totalAvailableRecords", String.valueOf(entries.size()))).append("<groupDirectory>");
        for (String[] values : page) {
            xml.append('<').append(entry).append('>');
            for (int i = 0; i < fields.length && i < values.length; i++) {
                if (!values[i].isEmpty()) {
                    xml.append(element(fields[i], values[i]));
                }
            }
            xml.append("</").append(entry).append('>');
        }
        xml.append("</groupDirectory></").append(root).append(">\n");
        StandInServer.reply(exchange, 200, "text/xml; charset=UTF-8", xml.toString());
    }

    /** The entries of a list field of the account: entries split by ";", their values by "|". */
    static List<String[]> entries(Map<String, String> account, String field) {
        List<String[]> entries = new ArrayList<>();
        for (String entry : account.getOrDefault(field, "").split(";")) {
            if (!entry.trim().isEmpty()) {
                String[] values = entry.split("\\|", -1);
                for (int i = 0; i < values.length; i++) {
                    values[i] = values[i].trim();
                }
                entries.add(values);
            }
        }
        return entries;
    }

    private static String element(String name, String text) {
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    /**
     * GET / PUT /services/SimultaneousRingPersonal: whether it is active and its one ring location
     * (address, answer confirmation), kept as "simRing.active", "simRing.address",
     * "simRing.answerConfirmationRequired"; a PUT with a nil location list clears the address.
     */
    private static void simultaneousRingPersonal(HttpExchange exchange, Map<String, String> account) throws IOException {
        if (exchange.getRequestMethod().equals("PUT")) {
            org.w3c.dom.Document doc = document(exchange);
            if (doc == null) {
                return;
            }
            for (String field : new String[] {"active", "address", "answerConfirmationRequired"}) {
                account.put("simRing." + field, text(doc, field, field.equals("address") ? "" : "false"));
            }
            StandInServer.reply(exchange, 200, "application/xml; charset=UTF-8", "");
            return;
        }
        String address = account.getOrDefault("simRing.address", "");
        StandInServer.reply(exchange, 200, "application/xml; charset=UTF-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SimultaneousRingPersonal xmlns=\"" + NS + "\"><active>"
                        + account.getOrDefault("simRing.active", "false") + "</active><incomingCalls>Do not Ring if on a Call</incomingCalls>"
                        + (address.isEmpty() ? "" : "<simRingLocations><simRingLocation><address>" + address
                        + "</address><answerConfirmationRequired>" + account.getOrDefault("simRing.answerConfirmationRequired", "false")
                        + "</answerConfirmationRequired></simRingLocation></simRingLocations>")
                        + "</SimultaneousRingPersonal>\n");
    }

    /**
     * POST /profile/pushnotificationregistrations/new registers a device (its registrationId) with
     * its push token, kept as "pushRegistration.id" and "pushRegistration.token" (one device);
     * DELETE /profile/pushnotificationregistrations?registrationId=ID&token=TOKEN removes it (none
     * left is also done).
     */
    private static void pushNotificationRegistrations(HttpExchange exchange, Map<String, String> account, String resource) throws IOException {
        String method = exchange.getRequestMethod();
        if (method.equals("POST") && resource.equals("/profile/pushnotificationregistrations/new")) {
            org.w3c.dom.Document doc = document(exchange);
            if (doc == null) {
                return;
            }
            org.w3c.dom.Node id = doc.getElementsByTagName("registrationId").item(0);
            org.w3c.dom.Node token = doc.getElementsByTagName("token").item(0);
            if (id == null || token == null || id.getTextContent().trim().isEmpty() || token.getTextContent().trim().isEmpty()) {
                error(exchange, 400, "registrationId and token are required");
                return;
            }
            account.put("pushRegistration.id", id.getTextContent().trim());
            account.put("pushRegistration.token", token.getTextContent().trim());
        } else if (method.equals("DELETE") && resource.equals("/profile/pushnotificationregistrations")) {
            Map<String, String> query = StandInServer.form(exchange);
            if (query.getOrDefault("registrationId", "").equals(account.get("pushRegistration.id"))
                    && (!query.containsKey("token") || query.get("token").equals(account.get("pushRegistration.token")))) {
                account.remove("pushRegistration.id");
                account.remove("pushRegistration.token");
            }
        } else {
            error(exchange, 405, method + " is not allowed on " + resource);
            return;
        }
        StandInServer.reply(exchange, 200, "application/xml; charset=UTF-8", "");
    }

    /**
     * GET /services/callforwardingalways, callforwardingbusy, callforwardingnoanswer: the forwarding
     * that the platform's callForwarding action set (fields cfaActive/cfaNumber, cfbActive/cfbNumber,
     * cfnaActive/cfnaNumber).
     */
    private static void callForwarding(HttpExchange exchange, Map<String, String> account, String resource) throws IOException {
        String kind = resource.substring("/services/callforwarding".length());
        String cf = kind.equals("always") ? "cfa" : kind.equals("busy") ? "cfb" : "cfna";
        String root = kind.equals("always") ? "CallForwardingAlways" : kind.equals("busy") ? "CallForwardingBusy" : "CallForwardingNoAnswer";
        String number = account.getOrDefault(cf + "Number", "");
        StandInServer.reply(exchange, 200, "application/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root
                + " xmlns=\"" + NS + "\">" + element("active", account.getOrDefault(cf + "Active", "false"))
                + (number.isEmpty() ? "" : element("forwardToPhoneNumber", number)) + "</" + root + ">\n");
    }

    /**
     * GET / PUT /services/broadworksmobility: whether mobility is active and the mobile number that
     * it rings, kept as "mobility.active" and "mobility.mobilePhoneNumber" (a nil number clears it).
     */
    private static void broadWorksMobility(HttpExchange exchange, Map<String, String> account) throws IOException {
        if (exchange.getRequestMethod().equals("PUT")) {
            org.w3c.dom.Document doc = document(exchange);
            if (doc == null) {
                return;
            }
            account.put("mobility.active", text(doc, "active", "false"));
            account.put("mobility.mobilePhoneNumber", text(doc, "mobilePhoneNumber", ""));
            StandInServer.reply(exchange, 200, "application/xml; charset=UTF-8", "");
            return;
        }
        StandInServer.reply(exchange, 200, "application/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<BroadWorksMobility xmlns=\""
                + NS + "\">" + element("active", account.getOrDefault("mobility.active", "false")) + "<phonesToRing>Fixed</phonesToRing>"
                + element("mobilePhoneNumber", account.getOrDefault("mobility.mobilePhoneNumber", "")) + "</BroadWorksMobility>\n");
    }

    /**
     * /services/broadworksanywhere[/location[/DN[/criteria[/NAME]]]]: the user's BroadWorks Anywhere
     * locations, kept as "anywhere.locations" (their numbers, "," between) and per location
     * "anywhere.DN.active", "anywhere.DN.answerConfirmationRequired" and "anywhere.DN.criteria"
     * (its one call criteria: "NAME|SELECTION|NUMBER,NUMBER"). GET of the service lists the
     * locations; POST location adds one; GET / PUT location/DN read and change it (active, answer
     * confirmation, a new phoneNumber); POST location/DN/criteria sets its criteria (which numbers
     * it rings for: "Any" or "Specified Only" those of its phoneNumberList); DELETE
     * location/DN/criteria/NAME removes it. An unknown location is 404.
     */
    private static void broadWorksAnywhere(HttpExchange exchange, Map<String, String> account, String path) throws IOException {
        String method = exchange.getRequestMethod();
        List<String> locations = new ArrayList<>();
        for (String dn : account.getOrDefault("anywhere.locations", "").split(",")) {
            if (!dn.trim().isEmpty()) {
                locations.add(dn.trim());
            }
        }
        String[] parts = path.split("/");
        String dn = parts.length > 2 ? parts[2] : null;
        if (path.isEmpty() && method.equals("GET")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<BroadWorksAnywhere xmlns=\"" + NS + "\">"
                    + "<alertAllLocationsForClickToDialCalls>false</alertAllLocationsForClickToDialCalls><locations>");
            for (String location : locations) {
                xml.append("<location>").append(element("phoneNumber", location))
                        .append(element("active", account.getOrDefault("anywhere." + location + ".active", "false"))).append("</location>");
            }
            StandInServer.reply(exchange, 200, "application/xml; charset=UTF-8", xml.append("</locations></BroadWorksAnywhere>\n").toString());
            return;
        }
        if (path.equals("/location") && method.equals("POST")) {
            org.w3c.dom.Document doc = document(exchange);
            if (doc == null) {
                return;
            }
            String number = text(doc, "phoneNumber", "");
            if (!number.matches("\\+?[0-9]+") || locations.contains(number)) {
                error(exchange, 400, "Invalid or existing location: " + number);
                return;
            }
            locations.add(number);
            account.put("anywhere.locations", String.join(",", locations));
            account.put("anywhere." + number + ".active", text(doc, "active", "true"));
            account.put("anywhere." + number + ".answerConfirmationRequired", text(doc, "answerConfirmationRequired", "false"));
            StandInServer.reply(exchange, 201, "application/xml; charset=UTF-8", "");
            return;
        }
        if (dn == null || !parts[1].equals("location") || !locations.contains(dn)) {
            error(exchange, 404, "No such location: " + method + " " + path);
            return;
        }
        String key = "anywhere." + dn + ".";
        if (parts.length == 3 && method.equals("GET")) {
            StandInServer.reply(exchange, 200, "application/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<BroadWorksAnywhereLocation xmlns=\""
                    + NS + "\">" + element("phoneNumber", dn) + element("active", account.getOrDefault(key + "active", "false"))
                    + element("answerConfirmationRequired", account.getOrDefault(key + "answerConfirmationRequired", "false"))
                    + "</BroadWorksAnywhereLocation>\n");
        } else if (parts.length == 3 && method.equals("PUT")) {
            org.w3c.dom.Document doc = document(exchange);
            if (doc == null) {
                return;
            }
            for (String field : new String[] {"active", "answerConfirmationRequired"}) {
                if (doc.getElementsByTagName(field).getLength() > 0) {
                    account.put(key + field, text(doc, field, "false"));
                }
            }
            String number = text(doc, "phoneNumber", dn);
            if (!number.equals(dn)) {
                locations.set(locations.indexOf(dn), number);
                account.put("anywhere.locations", String.join(",", locations));
                for (String field : new String[] {"active", "answerConfirmationRequired", "criteria"}) {
                    String value = account.remove(key + field);
                    if (value != null) {
                        account.put("anywhere." + number + "." + field, value);
                    }
                }
            }
            StandInServer.reply(exchange, 200, "application/xml; charset=UTF-8", "");
        } else if (parts.length == 4 && parts[3].equals("criteria") && method.equals("POST")) {
            org.w3c.dom.Document doc = document(exchange);
            if (doc == null) {
                return;
            }
            List<String> numbers = new ArrayList<>();
            org.w3c.dom.NodeList nodes = doc.getElementsByTagName("phoneNumber");
            for (int i = 0; i < nodes.getLength(); i++) {
                numbers.add(nodes.item(i).getTextContent().trim());
            }
            account.put(key + "criteria", text(doc, "criteriaName", "") + "|" + text(doc, "fromDnCriteriaSelection", "Any")
                    + "|" + String.join(",", numbers));
            StandInServer.reply(exchange, 201, "application/xml; charset=UTF-8", "");
        } else if (parts.length == 5 && parts[3].equals("criteria") && method.equals("DELETE")) {
            String criteria = account.getOrDefault(key + "criteria", "");
            if (criteria.startsWith(parts[4] + "|")) {
                account.remove(key + "criteria");
            }
            StandInServer.reply(exchange, 200, "application/xml; charset=UTF-8", "");
        } else {
            error(exchange, 405, method + " is not allowed on " + path);
        }
    }

    /**
     * GET / PUT /services/flexibleseatingguest: the host (desk) that the user, as a flexible seating
     * guest, is associated with, kept as "flexibleSeating.hostUserId"; a PUT names a host of the
     * account's list "flexibleSeating.hosts" ("," between), or a nil hostUserId to leave it. An
     * unknown host is 404.
     */
    private static void flexibleSeatingGuest(HttpExchange exchange, Map<String, String> account) throws IOException {
        if (exchange.getRequestMethod().equals("PUT")) {
            org.w3c.dom.Document doc = document(exchange);
            if (doc == null) {
                return;
            }
            String host = text(doc, "hostUserId", "");
            if (!host.isEmpty() && !java.util.Arrays.asList(account.getOrDefault("flexibleSeating.hosts", "").split(",")).contains(host)) {
                error(exchange, 404, "No such host: " + host);
                return;
            }
            account.put("flexibleSeating.hostUserId", host);
            StandInServer.reply(exchange, 200, "application/xml; charset=UTF-8", "");
            return;
        }
        String host = account.getOrDefault("flexibleSeating.hostUserId", "");
        StandInServer.reply(exchange, 200, "application/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<FlexibleSeatingGuest xmlns=\""
                + NS + "\">" + element("active", String.valueOf(!host.isEmpty())) + "<enableAssociationLimit>false</enableAssociationLimit>"
                + (host.isEmpty() ? "" : element("hostUserId", host)) + "</FlexibleSeatingGuest>\n");
    }

    /** The request body as an XML document, or null after answering 400. */
    private static org.w3c.dom.Document document(HttpExchange exchange) throws IOException {
        try {
            return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new java.io.ByteArrayInputStream(StandInServer.body(exchange)));
        } catch (Exception e) {
            error(exchange, 400, "Not an XML document: " + e.getMessage());
            return null;
        }
    }

    /** The trimmed text of the document's first element of this name, or def when there is none. */
    private static String text(org.w3c.dom.Document doc, String name, String def) {
        org.w3c.dom.Node node = doc.getElementsByTagName(name).item(0);
        return node == null ? def : node.getTextContent().trim();
    }

    /** The account whose bwUsername is user, when the Basic authorization names it with its bwPassword. */
    private static Map<String, String> authorise(HttpExchange exchange, String user) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String credentials;
        try {
            credentials = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (Map<String, String> account : StandInServer.accounts().values()) {
            if (user.equals(account.get("bwUsername"))) {
                return credentials.equals(user + ":" + account.get("bwPassword")) ? account : null;
            }
        }
        return null;
    }

    /** An XSI error reply: ErrorInfo with the English summary that the app shows. */
    private static void error(HttpExchange exchange, int status, String summary) throws IOException {
        StandInServer.reply(exchange, status, "application/xml; charset=UTF-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ErrorInfo xmlns=\"" + NS + "\"><summary>" + summary
                        + "</summary><summaryEnglish>" + summary + "</summaryEnglish></ErrorInfo>\n");
    }
}
