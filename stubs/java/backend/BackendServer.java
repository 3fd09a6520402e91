// Backend stand-in: stands in for the operator's charging platform (the server that commands
// the chargers) and for the PHP "service" and "car-info" hosts, so runs and tests never leave 127.0.0.1.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * HTTP server on 127.0.0.1 answering the app's API from an in-memory {@link Store}.
 * <ul>
 * <li>BASEURL paths are routed by path ("user/login.json"); the static "gladEyeKey" is ignored.</li>
 * <li>The PHP service host ("index.php?r=cs/cslist", reached through the JVM proxy settings with an
 * absolute URI) is routed as "svc:" + r; the car-info host ("index.php?/ajax/carlist&...") as "car:" +
 * its first query key without "/ajax/".</li>
 * <li>Replies use the envelope of notes/api.md 2.4; a non-empty unknown token is answered token-expired
 * (401) whatever the endpoint; a missing token is left to the route (public endpoints answer, user
 * endpoints fail with "请先登录").</li>
 * </ul>
 * Endpoints come from {@link Module} classes of this package, found on the class path.
 */
public final class BackendServer {

    private static final Object LOCK = new Object();
    private static HttpServer server;
    private static int boundPort;
    private static Store store;
    private static final Map<String, Route> routes = new LinkedHashMap<>();
    private static final Map<String, Route> prefixRoutes = new LinkedHashMap<>();
    private static final List<Module> modules = new ArrayList<>();

    private BackendServer() {
    }

    /** Where modules register their endpoints. */
    public static final class Registry {
        private final String owner;

        Registry(String owner) {
            this.owner = owner;
        }

        /** Registers a route under its key (a BASEURL path, "svc:r" or "car:key"). The first one wins. */
        public void add(String key, Route route) {
            if (routes.containsKey(key)) {
                System.err.println("[backend] " + owner + ": route " + key + " already registered, ignored");
                return;
            }
            routes.put(key, route);
        }

        /** Registers a route for every key that starts with the prefix (e.g. "pages/"). */
        public void addPrefix(String prefix, Route route) {
            prefixRoutes.put(prefix, route);
        }
    }

    /** Starts the server on the port unless it is already running; returns the port it listens on. */
    public static int startOnce(int port) {
        synchronized (LOCK) {
            if (server != null) {
                return boundPort;
            }
            try {
                if (store == null) {
                    store = new Store();
                    loadModules();
                    resetModules();
                }
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                s.createContext("/", new Handler());
                ExecutorService pool = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                });
                s.setExecutor(pool);
                s.start();
                server = s;
                boundPort = s.getAddress().getPort();
                System.out.println("[backend] stand-in listening on http://127.0.0.1:" + boundPort + "/ with "
                        + routes.size() + " routes");
                return boundPort;
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in cannot listen on 127.0.0.1:" + port, e);
            }
        }
    }

    /** Back to the seed data (users, sessions, codes, orders, module state). */
    public static void reset() {
        synchronized (LOCK) {
            if (routes.isEmpty()) {
                loadModules();
            }
            store = new Store();
            resetModules();
        }
    }

    /** The last SMS code the stand-in "sent" to the phone, or null. */
    public static String lastSmsCode(String phone) {
        synchronized (LOCK) {
            return store == null ? null : store.smsCodes.get(phone);
        }
    }

    /** Moves the stand-in's clock forward by ms: running charges grow, reservations become due. */
    public static void advance(long ms) {
        synchronized (LOCK) {
            store.advance(ms);
        }
    }

    /** Sets a stand-in switch (e.g. "versionCode" of the update check); cleared by reset(). */
    public static void setting(String key, String value) {
        synchronized (LOCK) {
            store.settings.put(key, value);
        }
    }

    /** The store, for modules and for code running in the server's own class loader. */
    public static Store store() {
        return store;
    }

    public static int port() {
        return boundPort;
    }

    /** Start command: java backend.BackendServer [port]. Runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 18080);
        startOnce(port);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------------ modules

    private static void loadModules() {
        List<String> names = new ArrayList<>();
        try {
            URL loc = BackendServer.class.getProtectionDomain().getCodeSource().getLocation();
            File f = new File(loc.toURI());
            if (f.isDirectory()) {
                String[] files = new File(f, "backend").list();
                if (files != null) {
                    for (String n : files) {
                        if (n.endsWith(".class") && !n.contains("$")) {
                            names.add("backend." + n.substring(0, n.length() - 6));
                        }
                    }
                }
            } else {
                try (JarFile jar = new JarFile(f)) {
                    Enumeration<JarEntry> en = jar.entries();
                    while (en.hasMoreElements()) {
                        String n = en.nextElement().getName();
                        if (n.startsWith("backend/") && n.endsWith(".class") && !n.contains("$")
                                && n.indexOf('/', 8) < 0) {
                            names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("[backend] cannot list modules: " + e);
        }
        Collections.sort(names);
        for (String n : names) {
            try {
                Class<?> c = Class.forName(n, true, BackendServer.class.getClassLoader());
                if (Module.class.isAssignableFrom(c) && !c.isInterface()
                        && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
                    Module m = (Module) c.getDeclaredConstructor().newInstance();
                    m.install(new Registry(c.getSimpleName()));
                    modules.add(m);
                }
            } catch (Throwable e) {
                System.err.println("[backend] module " + n + " not loaded: " + e);
            }
        }
    }

    private static void resetModules() {
        for (Module m : modules) {
            try {
                m.reset(store);
            } catch (Throwable e) {
                System.err.println("[backend] reset of " + m.getClass().getSimpleName() + " failed: " + e);
            }
        }
    }

    // ------------------------------------------------------------------------------------ HTTP

    private static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                serve(ex);
            } catch (Throwable e) {
                e.printStackTrace();
                try {
                    send(ex, 500, "application/json; charset=utf-8",
                            Json.write(Envelope.fail("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
                } catch (Throwable ignored) {
                    // connection gone
                }
            } finally {
                ex.close();
            }
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        if ("CONNECT".equalsIgnoreCase(method)) {
            // https through the proxy (e.g. the update check on an outside host): refused, nothing leaves here
            send(ex, 403, "text/plain", new byte[0]);
            return;
        }
        URI uri = ex.getRequestURI();
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null && uri.getHost() != null) {
            host = uri.getHost();
        }
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        String rawQuery = uri.getRawQuery();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(rawQuery, params);
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (contentType == null || contentType.toLowerCase().contains("x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (body.length > 0 && contentType.toLowerCase().contains("multipart/form-data")) {
            parseMultipart(body, contentType, params);
        }

        String key = routingKey(path, rawQuery, params);
        params.remove("gladEyeKey");

        Object result;
        synchronized (LOCK) {
            if (store == null) {
                store = new Store();
                resetModules();
            }
            Route route = routes.get(key);
            if (route == null) {
                for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
                    if (key.startsWith(e.getKey())) {
                        route = e.getValue();
                        break;
                    }
                }
            }
            if (route == null) {
                System.err.println("[backend] no route for " + method + " " + key + " (" + uri + ")");
                send(ex, 404, "application/json; charset=utf-8",
                        Json.write(Envelope.fail("接口不存在: " + key)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String token = params.get("token");
            if (token != null && !token.isEmpty() && !store.isKnownToken(token)) {
                result = Envelope.tokenExpired();
            } else {
                Req req = new Req(method, key, host, params, ex.getRequestHeaders(), store);
                try {
                    Object data = route.handle(req);
                    result = data instanceof Envelope || data instanceof Raw ? data : Envelope.ok(data);
                } catch (Fail f) {
                    result = new Envelope(f.code, f.getMessage(), f.infoCode, f.data);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = Envelope.fail("服务器错误: " + e.getMessage());
                }
            }
        }
        if (result instanceof Raw) {
            Raw raw = (Raw) result;
            send(ex, raw.status, raw.contentType, raw.body);
        } else {
            send(ex, 200, "application/json; charset=utf-8", Json.write(result).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** See the class comment. */
    static String routingKey(String path, String rawQuery, Map<String, String> params) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        if (p.endsWith("index.php")) {
            if (params.containsKey("r")) {
                return "svc:" + params.get("r");
            }
            if (rawQuery != null && !rawQuery.isEmpty()) {
                String first = rawQuery.split("&", 2)[0];
                int eq = first.indexOf('=');
                String k = decode(eq < 0 ? first : first.substring(0, eq));
                if (k.startsWith("/")) {
                    k = k.substring(1);
                }
                if (k.startsWith("ajax/")) {
                    k = k.substring(5);
                }
                params.remove(eq < 0 ? decode(first) : decode(first.substring(0, eq)));
                return "car:" + k;
            }
        }
        return decode(p);
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(k, v);
        }
    }

    /** Text parts of a multipart body become parameters; file parts are kept as "name.size". */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> into) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) {
                continue;
            }
            if (head.contains("filename=")) {
                into.put(m.group(1) + ".size", String.valueOf(value.length()));
            } else {
                into.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
