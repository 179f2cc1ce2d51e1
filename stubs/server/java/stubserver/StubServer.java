package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the app's backend: an HTTP server on 127.0.0.1 (free port) answering every API
 * route with the envelope {"code":0,"msg":"","data":...}.
 * <ul>
 * <li>Plain reads: an entry "METHOD path" in stubs/server/data.json (path relative to api.url,
 * e.g. "GET session/user"); its value is the reply's data.</li>
 * <li>Routes that change state: a {@link Handler} registered in {@link #routes()} (one line per
 * area, pointing at that area's routes class). It may read and change {@link #data}, which lives
 * in memory; throwing {@link Fail} answers with that code and message.</li>
 * <li>Web pages: files under stubs/server/web/ are served under web.url, and over HTTPS under
 * {@link #secureUrl()} + "web/" (a certificate for 127.0.0.1 in stubs/server/stub.p12, which the JVM
 * is made to trust). "{img}" in any reply stands for the HTTPS address of stubs/server/web/img/.</li>
 * <li>Object storage (the OSS uploader's endpoint): PUT /bucket/key keeps the body in {@link #objects}
 * when the request carries an issued security token (see {@link #ossTokens}); else 403.</li>
 * <li>Stored uploads, as the upload credentials' prefixUrl addresses them: GET /cos/bucket/key over HTTPS answers
 * the file that the COS stand-in wrote under the system property cos.root, else the object kept from OSS.</li>
 * </ul>
 * {@link #start()} starts it once per JVM and sets the system properties api.url and web.url (and cos.root
 * where none is set).
 * Requests are handled on a thread pool.
 */
public final class StubServer {

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** Thrown by a handler to answer with a non-zero code. */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** Query, form and JSON-body parameters together. */
        public final Map<String, String> params = new LinkedHashMap<>();
        public String body = "";

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }
    }

    private static StubServer instance;

    private static final File ROOT = new File(System.getProperty("basedir", "."), "stubs/server");

    public final Gson gson = new Gson();
    /** The data file's entries, changed in memory by handlers. */
    public final Map<String, JsonElement> data = new ConcurrentHashMap<>();
    /** Stored uploads by "bucket/key", and the security tokens handed out for them. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    public final Set<String> ossTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final HttpsServer secure;
    private volatile Request lastRequest;

    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        System.setProperty("api.url", instance.baseUrl() + "app/");
        System.setProperty("web.url", instance.baseUrl() + "web/");
        System.setProperty("im.url", instance.baseUrl() + "app/im/");
        if (System.getProperty("cos.root") == null) {
            try {
                System.setProperty("cos.root", Files.createTempDirectory("cos").toString());
            } catch (IOException e) {
                throw new IllegalStateException("no folder for cos.root", e);
            }
        }
        return instance;
    }

    private StubServer() throws IOException {
        JsonObject file = JsonParser.parseString(
                new String(Files.readAllBytes(new File(ROOT, "data.json").toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : file.entrySet()) data.put(e.getKey(), e.getValue());
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app/", this::api);
        server.createContext("/web/", this::web);
        server.createContext("/", this::objectStore);
        ExecutorService pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
        SSLContext tls = trustedContext();
        secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        secure.createContext("/web/", this::web);
        secure.createContext("/cos/", this::storedUpload);
        secure.setExecutor(pool);
        secure.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop(0);
            secure.stop(0);
        }));
    }

    /**
     * The stand-in's certificate and key, made the JVM's default trust for HTTPS clients. Robolectric
     * puts Conscrypt first among the security providers, with which the JDK's TLS can't set up its
     * named groups; they are set up here once without it.
     */
    private static SSLContext trustedContext() throws IOException {
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        try (InputStream in = Files.newInputStream(new File(ROOT, "stub.p12").toPath())) {
            char[] password = "stubpass".toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            tls.createSSLEngine();
            SSLContext.setDefault(tls);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException("stubs/server/stub.p12", e);
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
        }
    }

    /** Each area registers its handlers here, one line each. */
    private void routes() {
        SessionRoutes.register(this);
        JuvenileRoutes.register(this);
        LoginRoutes.register(this);
        UserRoutes.register(this);
        UpdateRoutes.register(this);
        RankRoutes.register(this);
        SquareRoutes.register(this);
        LiveRoutes.register(this);
        EffectsRoutes.register(this);
        ImRoutes.register(this);
    }

    public void route(String method, String path, Handler handler) {
        handlers.put(method + " " + path, handler);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String secureUrl() {
        return "https://127.0.0.1:" + secure.getAddress().getPort() + "/";
    }

    /**
     * The user whose token the request's "token" header carries (before its "|sign"): the data file's session user
     * or one that login/phone registered; for any other token, code 1001 as for an expired login.
     */
    public JsonObject user(Request request) {
        String header = request.header("token");
        String token = header == null ? "" : header.split("\\|", -1)[0];
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (!e.getKey().equals("GET session/user") && !e.getKey().startsWith("user ")) continue;
            JsonElement own = e.getValue().getAsJsonObject().get("token");
            if (!token.isEmpty() && own != null && token.equals(own.getAsString())) return e.getValue().getAsJsonObject();
        }
        throw new Fail(1001, "login expired");
    }

    /** The last API request received (for checking what the app sent). */
    public Request lastRequest() {
        return lastRequest;
    }

    private void api(HttpExchange ex) throws IOException {
        Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath().substring("/app/".length()));
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            req.headers.put(h.getKey(), String.join(",", h.getValue()));
        }
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        try (InputStream in = ex.getRequestBody()) {
            req.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String type = req.header("Content-Type");
        if (type != null && type.contains("json") && !req.body.isEmpty()) {
            JsonElement json = JsonParser.parseString(req.body);
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    req.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
        } else {
            parseForm(req.body, req.params);
        }
        lastRequest = req;

        String key = req.method + " " + req.path;
        JsonObject envelope = new JsonObject();
        int status = 200;
        try {
            Handler handler = handlers.get(key);
            JsonElement reply;
            // the pool's threads share data: handlers change it one at a time, and a reply is a copy
            synchronized (data) {
                if (handler != null) {
                    reply = gson.toJsonTree(handler.handle(req));
                } else if (data.containsKey(key)) {
                    reply = data.get(key).deepCopy();
                } else {
                    status = 404;
                    throw new Fail(404, "no stand-in route " + key);
                }
            }
            envelope.addProperty("code", 0);
            envelope.addProperty("msg", "");
            envelope.add("data", reply);
        } catch (Fail f) {
            envelope.addProperty("code", f.code);
            envelope.addProperty("msg", f.getMessage());
        } catch (Exception e) {
            status = 500;
            envelope.addProperty("code", 500);
            envelope.addProperty("msg", String.valueOf(e));
        }
        send(ex, status, "application/json; charset=utf-8",
                envelope.toString().replace("{img}", secureUrl() + "web/img/").getBytes(StandardCharsets.UTF_8));
    }

    private void web(HttpExchange ex) throws IOException {
        File file = new File(new File(ROOT, "web"), ex.getRequestURI().getPath().substring("/web/".length()));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(new File(ROOT, "web").getCanonicalPath())) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".js") ? "application/javascript" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private void storedUpload(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/cos/".length());
        File root = new File(System.getProperty("cos.root"));
        File file = new File(root, key);
        byte[] bytes = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())
                ? Files.readAllBytes(file.toPath()) : objects.get(key);
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/octet-stream", bytes);
        }
    }

    private void objectStore(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring(1);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (!"PUT".equals(ex.getRequestMethod()) || token == null || !ossTokens.contains(token) || auth == null || !auth.startsWith("OSS ")) {
            send(ex, 403, "application/xml", ("<Error><Code>AccessDenied</Code><Message>" + ex.getRequestMethod() + " " + key
                    + " refused</Message></Error>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        objects.put(key, body);
        ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
        send(ex, 200, "application/xml", new byte[0]);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
