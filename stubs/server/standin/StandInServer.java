package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the carrier's servers, which can't be reached here: one HTTPS server on
 * 127.0.0.1 that keeps its state in memory and answers from it. Its accounts come from
 * accounts.txt beside this file. Each service is one handler class, reached by its path prefix.
 *
 * start() sets the system property "smartline.server" (read by the app's AbstractConstants at
 * class init, so start the server before any app class runs) and makes the JVM trust the server's
 * self-signed certificate (javax.net.ssl.trustStore). Under Robolectric each sandbox loads its own
 * copy of this class, so the running server and its accounts are kept in the system properties:
 * every copy sees the same ones.
 */
public class StandInServer {
    private static final String ACCOUNTS_KEY = "standin.accounts";
    private static final String PASSWORD = "standin";

    /** Starts the server once per JVM and returns its base URL, e.g. https://127.0.0.1:40123. */
    public static String start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(ACCOUNTS_KEY) != null) {
                return System.getProperty("smartline.server");
            }
            try {
                File dir = new File(buildDir(), "standin");
                File keyStore = new File(dir, "server.p12");
                File trustStore = new File(dir, "truststore.p12");
                if (!keyStore.exists() || !trustStore.exists()) {
                    makeCertificate(dir, keyStore, trustStore);
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(keyStore)) {
                    keys.load(in, PASSWORD.toCharArray());
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                keyManagers.init(keys, PASSWORD.toCharArray());
                SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
                tls.init(keyManagers.getKeyManagers(), null, null);

                HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(tls) {
                    @Override
                    public void configure(HttpsParameters params) {
                        // TLS 1.2: the app's trust manager accepts only the auth types it names
                        SSLParameters ssl = tls.getDefaultSSLParameters();
                        ssl.setProtocols(new String[] {"TLSv1.2"});
                        params.setSSLParameters(ssl);
                    }
                });
                // one handler per service, by path prefix
                PlatformApi platform = new PlatformApi();
                server.createContext("/ifmcServices_v2/", exchange -> handle(exchange, platform));
                server.createContext("/NgnServiceWeb/", exchange -> handle(exchange, platform));
                standin.Files files = new standin.Files(); // java.nio.file.Files is imported here
                server.createContext("/products/", exchange -> handle(exchange, files));
                server.createContext("/on-the-go/", exchange -> handle(exchange, files));
                Xsi xsi = new Xsi();
                server.createContext("/com.broadsoft.xsi-actions/", exchange -> handle(exchange, xsi));
                server.createContext("/nts/NotiProvider/", exchange -> handle(exchange, new PushRegistry()));
                server.createContext("/company/", exchange -> handle(exchange, new CompanyFiles()));
                CommPortal commPortal = new CommPortal();
                server.createContext("/login", exchange -> handle(exchange, commPortal));
                server.createContext("/session", exchange -> handle(exchange, commPortal));
                server.createContext("/efax/", exchange -> handle(exchange, new Efax()));
                server.setExecutor(Executors.newCachedThreadPool(task -> {
                    Thread thread = new Thread(task, "stand-in server");
                    thread.setDaemon(true);
                    return thread;
                }));

                String url = "https://127.0.0.1:" + server.getAddress().getPort();
                System.setProperty("smartline.server", url);
                System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
                System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
                System.getProperties().put(ACCOUNTS_KEY, accounts);
                reset();
                Mail.start(); // the eFax and voicemail mailboxes, after the accounts that name them
                server.start();
                firstHandshake(server.getAddress().getPort(), trustStore);
                return url;
            } catch (Exception e) {
                System.getProperties().remove(ACCOUNTS_KEY);
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
    }

    /**
     * The accounts by login id; each account maps its field names (the reply element names, plus
     * pw, devicePIN and the other fields named in accounts.txt) to their values. Changes here are
     * what the server answers next.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, String>> accounts() {
        Map<String, Map<String, String>> accounts = (Map<String, Map<String, String>>) System.getProperties().get(ACCOUNTS_KEY);
        if (accounts == null) {
            throw new IllegalStateException("stand-in server not started");
        }
        return accounts;
    }

    /** The account with this login id (case ignored), or null. */
    public static Map<String, String> account(String loginId) {
        for (Map.Entry<String, Map<String, String>> account : accounts().entrySet()) {
            if (account.getKey().equalsIgnoreCase(loginId)) {
                return account.getValue();
            }
        }
        return null;
    }

    /**
     * Reloads the accounts from accounts.txt: a block starts with "[login id]" and holds
     * "field = value" lines; the block "[*]" gives its fields to every account that does not set
     * them; "${server}" in a value stands for the server's base URL; "#" starts a comment line.
     */
    public static synchronized void reset() throws IOException {
        File file = new File(System.getProperty("basedir", System.getProperty("user.dir")), "stubs/server/accounts.txt");
        Map<String, Map<String, String>> blocks = new LinkedHashMap<>();
        Map<String, String> block = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                block = new LinkedHashMap<>();
                blocks.put(line.substring(1, line.length() - 1).trim(), block);
            } else if (block != null && line.contains("=")) {
                int eq = line.indexOf('=');
                block.put(line.substring(0, eq).trim(),
                        line.substring(eq + 1).trim().replace("${server}", System.getProperty("smartline.server")));
            } else {
                throw new IOException(file + ": not a field: " + line);
            }
        }
        Map<String, String> defaults = blocks.remove("*");
        Map<String, Map<String, String>> accounts = accounts();
        accounts.clear();
        for (Map.Entry<String, Map<String, String>> entry : blocks.entrySet()) {
            Map<String, String> account = new ConcurrentHashMap<>();
            if (defaults != null) {
                account.putAll(defaults);
            }
            account.putAll(entry.getValue());
            accounts.put(entry.getKey(), account);
        }
    }

    /** The request's query and form (x-www-form-urlencoded body) parameters. */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), form);
        List<String> type = exchange.getRequestHeaders().get("Content-Type");
        if (type != null && type.get(0).startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(exchange), StandardCharsets.UTF_8), form);
        }
        return form;
    }

    /** The request body. */
    public static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Sends a reply with this status, content type and body, and closes the exchange. */
    public static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs handler; a failure in it is answered with status 500 and its stack trace. */
    private static void handle(HttpExchange exchange, HttpHandler handler) throws IOException {
        try {
            handler.handle(exchange);
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            reply(exchange, 500, "text/plain; charset=UTF-8", trace.toString());
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** The build folder: the parent of the test classes folder that holds this class, else target. */
    private static File buildDir() throws Exception {
        URL self = ClassLoader.getSystemResource("standin/StandInServer.class");
        if (self != null && self.getProtocol().equals("file")) {
            return new File(self.toURI()).getParentFile().getParentFile().getParentFile();
        }
        return new File("target");
    }

    /**
     * Makes one TLS connection to the server with the JDK's own TLS. Robolectric puts Conscrypt
     * first among the security providers, and the JDK's TLS (the server's) fails to set up its
     * tables through it (unhandled ECFieldF2m); so they are set up here, once per JVM, while
     * Conscrypt is out of the list.
     */
    private static void firstHandshake(int port, File trustStore) throws Exception {
        Provider[] providers = Security.getProviders();
        Provider conscrypt = providers[0].getName().equals("Conscrypt") ? providers[0] : null;
        if (conscrypt != null) {
            Security.removeProvider(conscrypt.getName());
        }
        try {
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(trustStore)) {
                trusted.load(in, PASSWORD.toCharArray());
            }
            TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trust.init(trusted);
            SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
            client.init(null, trust.getTrustManagers(), null);
            try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket("127.0.0.1", port)) {
                socket.startHandshake();
            }
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
    }

    /** A self-signed RSA certificate for 127.0.0.1 and localhost made with keytool, and a trust store holding it. */
    private static void makeCertificate(File dir, File keyStore, File trustStore) throws Exception {
        dir.mkdirs();
        keyStore.delete();
        File keytool = new File(System.getProperty("java.home"), "bin/keytool");
        Process process = new ProcessBuilder(keytool.exists() ? keytool.getPath() : "keytool",
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost",
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", keys.getCertificate("standin"));
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, PASSWORD.toCharArray());
        }
    }
}
