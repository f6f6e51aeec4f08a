package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stands in for the eFax API (AbstractConstants.EFAX_HOST), which can't be reached here. Every call
 * names the user in the headers userLoginId and password (the account's login id and pw):
 * - GET /efax/setting/profile: the eFax profile, from the account's "efax." fields (one element
 *   each) and an emailbox block naming its fax mailbox (efaxEmail, efaxEmailPw, efaxServerAddress);
 * - POST /efax/setting/autoforward: an XML update of the profile; the fields it names replace the
 *   profile's, and an auto-forward list it leaves out is cleared;
 * - GET and DELETE /efax/blacklist/NUMBER: 200 when the number is on the account's blacklist
 *   (efaxBlacklist, comma-separated; DELETE takes it off), 204 when it is not;
 * - POST /efax/send/upload: one multipart file part; the file is kept as efaxUpload.NAME (its type
 *   and size) and the reply's renameTo gives NAME;
 * - POST /efax/send: an XML fax of recipients and uploaded files; a fax that the profile allows
 *   (allowToSendFax) is kept, one line a fax, in efaxSent; else the status tells why and the
 *   header error-message carries "message=..." as the app reads it.
 */
public class Efax implements HttpHandler {
    private static final AtomicInteger NEXT_FILE = new AtomicInteger(1);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> account = StandInServer.account(String.valueOf(exchange.getRequestHeaders().getFirst("userLoginId")));
        if (account == null || !account.get("pw").equals(exchange.getRequestHeaders().getFirst("password"))) {
            StandInServer.reply(exchange, 401, "text/plain", "");
        } else if (path.equals("/efax/setting/profile") && method.equals("GET")) {
            StandInServer.reply(exchange, 200, "text/xml; charset=UTF-8", profile(account));
        } else if (path.equals("/efax/setting/autoforward") && method.equals("POST")) {
            Element update = xml(StandInServer.body(exchange));
            account.put("efax.autoForwardEmailList", "");
            account.put("efax.cloudForwardEmailList", "");
            for (Node field = update.getFirstChild(); field != null; field = field.getNextSibling()) {
                if (field instanceof Element) {
                    account.put("efax." + field.getNodeName(), field.getTextContent().trim());
                }
            }
            StandInServer.reply(exchange, 200, "text/xml", "");
        } else if (path.startsWith("/efax/blacklist/") && (method.equals("GET") || method.equals("DELETE"))) {
            List<String> blacklist = new ArrayList<>(Arrays.asList(account.getOrDefault("efaxBlacklist", "").split(",")));
            boolean listed = blacklist.remove(path.substring("/efax/blacklist/".length()));
            if (listed && method.equals("DELETE")) {
                account.put("efaxBlacklist", String.join(",", blacklist));
            }
            StandInServer.reply(exchange, listed ? 200 : 204, "text/plain", "");
        } else if (path.equals("/efax/send/upload") && method.equals("POST")) {
            upload(exchange, account);
        } else if (path.equals("/efax/send") && method.equals("POST")) {
            send(exchange, account);
        } else {
            StandInServer.reply(exchange, 404, "text/plain", "no such eFax call: " + method + " " + path);
        }
    }

    private static String profile(Map<String, String> account) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<EfaxPersonalServiceUser>\n");
        for (Map.Entry<String, String> field : account.entrySet()) {
            if (field.getKey().startsWith("efax.")) {
                element(xml, field.getKey().substring(5), field.getValue());
            }
        }
        xml.append("<emailbox>");
        element(xml, "mail", account.get("efaxEmail"));
        element(xml, "userid", account.get("efaxEmail"));
        element(xml, "password", account.get("efaxEmailPw"));
        element(xml, "server", account.get("efaxServerAddress"));
        return xml.append("</emailbox>\n</EfaxPersonalServiceUser>\n").toString();
    }

    /** Keeps the one file of a multipart/form-data upload and answers the name it is kept under. */
    private static void upload(HttpExchange exchange, Map<String, String> account) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(StandInServer.body(exchange), StandardCharsets.ISO_8859_1);
        int start = body.indexOf(boundary);
        int headersEnd = body.indexOf("\r\n\r\n", start);
        int end = body.indexOf("\r\n" + boundary, headersEnd);
        if (start < 0 || headersEnd < 0 || end < 0 || !body.substring(start, headersEnd).contains("filename=\"")) {
            StandInServer.reply(exchange, 400, "text/plain", "no file part");
            return;
        }
        String headers = body.substring(start, headersEnd);
        String name = headers.substring(headers.indexOf("filename=\"") + 10);
        name = name.substring(0, name.indexOf('"'));
        String fileType = headers.contains("application/pdf") ? "application/pdf" : "image/jpeg";
        String keptAs = NEXT_FILE.getAndIncrement() + "_" + name + (fileType.equals("application/pdf") ? ".pdf" : ".jpg");
        account.put("efaxUpload." + keptAs, fileType + " " + (end - headersEnd - 4) + " bytes");
        StandInServer.reply(exchange, 200, "text/xml", "<file-upload renameTo=\"" + keptAs + "\"/>");
    }

    /** Keeps a fax whose recipients are numbers and whose files were uploaded. */
    private static void send(HttpExchange exchange, Map<String, String> account) throws IOException {
        Element fax = xml(StandInServer.body(exchange));
        List<String> recipients = texts(fax, "recipient");
        List<String> files = texts(fax, "file");
        String error = null;
        int status = 200;
        if (!"true".equalsIgnoreCase(account.get("efax.allowToSendFax"))) {
            status = 403;
            error = "Sending faxes is not allowed for this user";
        } else if (recipients.isEmpty() || files.isEmpty()) {
            status = 400;
            error = "A fax needs a recipient and a file";
        } else {
            for (String file : files) {
                if (!account.containsKey("efaxUpload." + file)) {
                    status = 400;
                    error = "File not uploaded: " + file;
                }
            }
        }
        if (error != null) {
            exchange.getResponseHeaders().set("error-message", "status=" + status + ";message=" + error);
            StandInServer.reply(exchange, status, "text/plain", "");
            return;
        }
        String sent = account.getOrDefault("efaxSent", "");
        account.put("efaxSent", sent + "to=" + String.join(",", recipients) + ";files=" + String.join(",", files) + "\n");
        StandInServer.reply(exchange, 200, "text/xml", "");
    }

    private static List<String> texts(Element parent, String tag) {
        List<String> texts = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            texts.add(nodes.item(i).getTextContent().trim());
        }
        return texts;
    }

    private static Element xml(byte[] body) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("not XML: " + e);
        }
    }

    private static void element(StringBuilder xml, String name, String value) {
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append('<').append(name).append('>').append(text).append("</").append(name).append(">\n");
    }
}
