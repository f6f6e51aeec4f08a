package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the documents host (AbstractConstants.DOCS_HOST): a GET of one of the user guides
 * that the app names is answered with a small PDF made here, whose page shows the guide's title;
 * any other path is 404.
 */
public class Files implements HttpHandler {
    /** The documents by path, with the title that each shows. */
    private static final Map<String, String> DOCUMENTS = new LinkedHashMap<>();

    static {
        DOCUMENTS.put("/products/Unified_Communications/Userguide_OTG_Android-English.pdf", "User Guide (English)");
        DOCUMENTS.put("/products/Unified_Communications/Userguide_OTG_Android-Chinese.pdf", "User Guide (Chinese)");
        DOCUMENTS.put("/on-the-go/UserGuide_AND_Eng.pdf", "User Guide (English)");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String title = DOCUMENTS.get(exchange.getRequestURI().getPath());
        if (!exchange.getRequestMethod().equals("GET") || title == null) {
            StandInServer.reply(exchange, 404, "text/plain; charset=UTF-8", "Not found: " + exchange.getRequestURI().getPath());
            return;
        }
        byte[] pdf = pdf(title);
        exchange.getResponseHeaders().set("Content-Type", "application/pdf");
        exchange.sendResponseHeaders(200, pdf.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(pdf);
        }
    }

    /** A one-page PDF 1.4 document that shows title, with its cross-reference table. */
    static byte[] pdf(String title) {
        String text = "BT /F1 24 Tf 72 720 Td (" + title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
