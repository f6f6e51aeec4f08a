package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Stands in for the host of a company's files that the profile points at: a GET (or HEAD) of
 * /company/<profile id>/logo.png (the account's companyLogoUrl) gives a small PNG made here, and
 * /company/<profile id>/PhoneBook.txt (its doctorPhoneBookUrl) the directory made from the
 * accounts that share that phonebook URL: one tab-separated line per account (user id, extension,
 * number, email, last name, first name). Both carry Content-Length and Last-Modified (the server's
 * start). Anything else is 404.
 */
public class CompanyFiles implements HttpHandler {
    private static final String STARTED = httpDate(new Date());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Map<String, String> account = parts.length == 4 ? byProfileId(parts[2]) : null;
        byte[] body = null;
        String type = null;
        if (account != null && parts[3].equals("logo.png") && account.get("companyLogoUrl").endsWith("/logo.png")) {
            body = logo(account);
            type = "image/png";
        } else if (account != null && parts[3].equals("PhoneBook.txt") && account.get("doctorPhoneBookUrl").endsWith("/PhoneBook.txt")) {
            body = phoneBook(account).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=UTF-8";
        }
        boolean head = exchange.getRequestMethod().equals("HEAD");
        if (body == null || !(head || exchange.getRequestMethod().equals("GET"))) {
            StandInServer.reply(exchange, 404, "text/plain; charset=UTF-8", "Not found: " + exchange.getRequestURI().getPath());
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Last-Modified", STARTED);
        exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        exchange.sendResponseHeaders(200, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> byProfileId(String profileId) {
        for (Map<String, String> account : StandInServer.accounts().values()) {
            if (profileId.equals(account.get("profileId"))) {
                return account;
            }
        }
        return null;
    }

    /** A 16 x 16 PNG filled with a colour taken from the account's profile id. */
    private static byte[] logo(Map<String, String> account) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, account.get("profileId").hashCode() & 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The accounts whose doctorPhoneBookUrl is this account's, one tab-separated line each. */
    private static String phoneBook(Map<String, String> account) {
        StringBuilder text = new StringBuilder();
        for (Map<String, String> other : StandInServer.accounts().values()) {
            if (account.get("doctorPhoneBookUrl").equals(other.get("doctorPhoneBookUrl"))) {
                text.append(other.get("uid")).append('\t')
                        .append('\t').append(other.get("fixedNumber")).append('\t').append(other.get("email"))
                        .append('\t').append(other.get("userLName")).append('\t').append(other.get("userFName")).append('\n');
            }
        }
        return text.toString();
    }

    private static String httpDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
