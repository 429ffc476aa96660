// Stand-in for the app's backend (HTTP plumbing, routing and the public surface), for local runs and tests; not the real service.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance = one server on 127.0.0.1 with its own fresh state (read from data.json at start).
 * Every API answer is HTTP 200 with {"code":int,"msg":string,"data":...}; code 0 is success.
 * Besides the API paths it serves /files/... (uploaded bytes and generated placeholder PNGs)
 * and /pages/... (plain HTML pages that the data file links to).
 */
public final class StubServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();

    private StubServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        this.base = "http://127.0.0.1:" + http.getAddress().getPort();
        this.store = new Store(base);
        new Accounts(store).register(routes);
        new Care(store).register(routes);
        new Content(store).register(routes);
    }

    /** Binds 127.0.0.1 only; port 0 picks any free port. */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            StubServer server = new StubServer(http, pool);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            // Started from a daemon thread so that the dispatcher thread is a daemon too and a
            // forgotten stop() never keeps a test JVM alive.
            Thread starter = new Thread(http::start, "stub-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return server;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting the stub server", e);
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot bind port " + port, e);
        }
    }

    /** e.g. "http://127.0.0.1:PORT" */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code made for this mobile (any type), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            return store.lastSms.get(mobile);
        }
    }

    /** Decides the pending real-name submission of the account with this mobile. False if there is none. */
    public boolean setRealNameStatus(String mobile, boolean passed) {
        synchronized (store) {
            return store.decideIdentity(mobile, passed);
        }
    }

    /** Reviews a folic-acid or mother-child-file booking by its order number (passed or rejected). */
    public boolean setBookingReview(String orderNum, boolean passed) {
        synchronized (store) {
            return store.reviewBooking(orderNum, passed);
        }
    }

    /** Lets the day of a booking pass, as time would: its date becomes yesterday. False if there is none. */
    public boolean letBookingDayPass(String bookingId) {
        synchronized (store) {
            for (JSONObject b : store.bookings) {
                if (b.getString("id").equals(bookingId)) {
                    b.put("date", Store.today().minusDays(1).toString());
                    return true;
                }
            }
            return false;
        }
    }

    /** Publishes a new release in the app config's update data (appConfig.appUpdate), as a release console would. */
    public void publishUpdate(int versionCode, String versionName, boolean force) {
        synchronized (store) {
            JSONObject update = store.data.getJSONObject("appConfig").getJSONObject("appUpdate");
            update.put("versionCode", versionCode);
            update.put("versionName", versionName);
            update.put("isForce", force);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer server = start(port);
        System.out.println(server.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ plumbing

    interface Route {
        Object handle(Req r);
    }

    /** A refusal: becomes {"code":code,"msg":msg,"data":null}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: query, form or JSON body, multipart parts, headers. */
    static final class Req {
        String method;
        String path;
        Headers headers;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, byte[]> parts = new LinkedHashMap<>();
        final Map<String, String> partNames = new HashMap<>();
        JSONObject json;
        byte[] body = new byte[0];
        String contentType = "";
        String msg = "";

        /** A parameter from the query, the form, or the JSON body's top level. */
        String p(String key) {
            String v = query.get(key);
            if (v == null) v = form.get(key);
            if (v == null && json != null && json.get(key) != null) {
                Object o = json.get(key);
                v = o instanceof String ? (String) o : JSON.toJSONString(o);
            }
            return v == null ? null : v.trim();
        }

        String token() {
            String t = headers.getFirst("access-token");
            return t == null ? "" : t.trim();
        }

        /** The posted object: the JSON body, or all plain parameters as an object. */
        JSONObject body() {
            if (json != null) return json;
            JSONObject o = new JSONObject(true);
            o.putAll(query);
            o.putAll(form);
            return o;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())) {
                if (path.startsWith("/files/")) {
                    byte[][] file;
                    synchronized (store) {
                        file = store.file(path.substring("/files/".length()));
                    }
                    if (file == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                    else send(ex, 200, new String(file[0], StandardCharsets.UTF_8), file[1]);
                    return;
                }
                if (path.startsWith("/pages/")) {
                    String html;
                    synchronized (store) {
                        html = store.page(path.substring("/pages/".length()));
                    }
                    if (html == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                    else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            int code = 0;
            String msg;
            Object data = null;
            try {
                Req r = parse(ex);
                Route route = routes.get(r.path);
                if (route == null) throw new Fail(404, "接口不存在：" + r.path);
                synchronized (store) {
                    data = route.handle(r);
                }
                msg = r.msg;
            } catch (IOException bad) {
                code = 400;
                msg = "请求格式错误";
            } catch (Fail f) {
                code = f.code;
                msg = f.getMessage();
                data = null;
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 500;
                msg = "服务器内部错误";
                data = null;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("{\"code\":").append(code).append(",\"msg\":").append(JSON.toJSONString(msg == null ? "" : msg))
                    .append(",\"data\":").append(data == null ? "null" : JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect))
                    .append('}');
            send(ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        while (r.path.length() > 1 && r.path.endsWith("/")) r.path = r.path.substring(0, r.path.length() - 1);
        r.headers = ex.getRequestHeaders();
        decodeForm(ex.getRequestURI().getRawQuery(), r.query);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            r.body = out.toByteArray();
        }
        String ct = r.headers.getFirst("Content-Type");
        r.contentType = ct == null ? "" : ct.toLowerCase();
        if (r.body.length == 0) return r;
        String text = new String(r.body, StandardCharsets.UTF_8);
        if (r.contentType.startsWith("multipart/form-data")) {
            parseMultipart(r, ct);
        } else if (r.contentType.contains("json") || (!r.contentType.contains("urlencoded") && text.trim().startsWith("{"))) {
            try {
                r.json = JSON.parseObject(text);
            } catch (RuntimeException e) {
                throw new IOException("bad JSON body", e);
            }
        } else if (r.contentType.contains("urlencoded") || r.contentType.isEmpty() || r.contentType.startsWith("text/")) {
            decodeForm(text, r.form);
        }
        return r;
    }

    private static void decodeForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Minimal multipart/form-data reader: text parts go to form, file parts to parts. */
    private static void parseMultipart(Req r, String contentType) {
        int bi = contentType.toLowerCase().indexOf("boundary=");
        if (bi < 0) return;
        String boundary = contentType.substring(bi + 9).trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.indexOf('"', 1));
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.body;
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(b, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String head = new String(b, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the delimiter
            byte[] content = java.util.Arrays.copyOfRange(b, dataStart, Math.max(dataStart, dataEnd));
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (name == null) name = "file";
            if (filename != null) {
                r.parts.put(name, content);
                r.partNames.put(name, filename);
            } else {
                r.form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String seg : head.split("[;\r\n]")) {
            seg = seg.trim();
            if (seg.startsWith(key + "=")) {
                String v = seg.substring(key.length() + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
