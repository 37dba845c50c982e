// lemang.server.StubServer: the stand-in for the lemang REST server. It listens on
// 127.0.0.1:8080 (the hosts file beside it sends the app's host names there), answers /quickstart/api/v1/**
// through Api and serves photos under /quickstart/resources/**. One server per JVM: start() is idempotent.
package lemang.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single handler normalises repeated slashes, then answers GETs under the resources prefix with
 * stored bytes or the generated grey PNG, and turns requests under the API prefix into a Req
 * (decoded path segments, query map, Basic user and password) for Api.handle. Every request holds
 * the lock on the Api object, so requests run one at a time even with six pool threads. JSON or
 * argument errors become a 400 with a JSON message, and any other exception becomes a 500.
 */
public final class StubServer {
    static final String API = "/quickstart/api/v1/", RES = "/quickstart/resources";
    private static final String FLAG = "lemang.server.running"; // JVM-wide, also across Robolectric class loaders
    private static final byte[] PLACEHOLDER = png(160, 160);
    private static HttpServer server;
    private static ExecutorService pool;
    private static Api api;

    /** One request as Api sees it: path segments after /quickstart/api/v1/, decoded query, body, Basic user. */
    static final class Req {
        String method, ctype, user, pwd;
        String[] seg;
        final Map<String, String> q = new LinkedHashMap<>();
        byte[] body;
        String text() { return new String(body, StandardCharsets.UTF_8).trim(); }
        JSONObject json() throws JSONException { return text().isEmpty() ? null : new JSONObject(text()); }
    }

    static final class Res {
        final int code; final String type; final byte[] body;
        Res(int code, String type, String body) { this(code, type, body.getBytes(StandardCharsets.UTF_8)); }
        Res(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    public static synchronized void start() {
        if (server != null || System.getProperty(FLAG) != null) return;
        try {
            api = new Api(new JSONObject(new String(Files.readAllBytes(seedFile()), StandardCharsets.UTF_8)));
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("lemang.server.host", "127.0.0.1")), 8080), 64);
            server.createContext("/", StubServer::serve);
            server.setExecutor(pool = Executors.newFixedThreadPool(6, r -> { Thread t = new Thread(r, "lemang-server"); t.setDaemon(true); return t; }));
            server.start();
            System.setProperty(FLAG, "127.0.0.1:8080");
        } catch (IOException | JSONException e) {
            server = null;
            throw new IllegalStateException("lemang server stand-in failed to start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
        System.clearProperty(FLAG);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("lemang server stand-in listening on http://127.0.0.1:8080" + API);
        Thread.currentThread().join();
    }

    /** stubs/server/seed.json from the working directory (the project root), else near the class's own folder. */
    private static Path seedFile() throws IOException {
        List<Path> tries = new ArrayList<>(List.of(Paths.get(System.getProperty("lemang.seed", "stubs/server/seed.json"))));
        try {
            for (Path p = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()); p != null; p = p.getParent())
                tries.addAll(List.of(p.resolve("seed.json"), p.resolve("stubs/server/seed.json")));
        } catch (Exception ignored) { /* no code source inside some class loaders */ }
        for (Path p : tries) if (Files.isRegularFile(p)) return p;
        throw new FileNotFoundException("stubs/server/seed.json (working directory " + Paths.get("").toAbsolutePath() + ")");
    }

    private static void serve(HttpExchange x) {
        Res res;
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            String path = x.getRequestURI().getRawPath().replaceAll("/+", "/");
            if (path.startsWith(RES + "/") && x.getRequestMethod().equals("GET")) {
                String p = URLDecoder.decode(path.substring(RES.length()), "UTF-8");
                byte[] b;
                synchronized (api) { b = api.files.containsKey(p) ? api.files.get(p) : api.placeholder(p) ? PLACEHOLDER : null; }
                res = b == null ? new Res(404, "text/plain", "No such resource") : new Res(200, b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
            } else if (path.startsWith(API)) {
                Req r = new Req();
                r.method = x.getRequestMethod();
                r.body = body;
                r.ctype = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
                r.seg = path.substring(API.length()).replaceAll("/$", "").split("/", -1);
                for (int i = 0; i < r.seg.length; i++) r.seg[i] = URLDecoder.decode(r.seg[i], "UTF-8");
                String raw = x.getRequestURI().getRawQuery(), auth = x.getRequestHeaders().getFirst("Authorization");
                for (String kv : raw == null ? new String[0] : raw.split("&")) {
                    int e = kv.indexOf('=');
                    if (!kv.isEmpty()) r.q.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
                }
                if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
                    String up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                    r.user = up.replaceAll(":.*", "");
                    r.pwd = up.contains(":") ? up.substring(up.indexOf(':') + 1) : "";
                }
                synchronized (api) { res = api.handle(r); }
            } else {
                res = new Res(404, "text/plain", "Not found");
            }
        } catch (JSONException | IllegalArgumentException e) {
            res = new Res(400, "application/json", "{\"message\":" + JSONObject.quote("Bad request: " + e.getMessage()) + "}");
        } catch (Exception e) {
            e.printStackTrace();
            res = new Res(500, "text/plain", "Server error: " + e);
        }
        try {
            x.getResponseHeaders().set("Content-Type", res.type + (res.type.startsWith("image") ? "" : ";charset=UTF-8"));
            if (res.code == 401) x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"lemang\"");
            x.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
            if (res.body.length > 0) x.getResponseBody().write(res.body);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            x.close();
        }
    }

    /** Parts of a multipart/form-data body: name to String, or to byte[] for a part with a file name. */
    static Map<String, Object> multipart(Req r) {
        Map<String, Object> parts = new LinkedHashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.ctype);
        if (!bm.find()) return parts;
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), b = new byte[r.body.length + 2];
        b[0] = '\r'; b[1] = '\n'; // so that the first delimiter also starts with CRLF
        System.arraycopy(r.body, 0, b, 2, r.body.length);
        for (int at = find(b, delim, 0), next; at >= 0; at = next) {
            int start = at + delim.length, head = find(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            next = find(b, delim, start);
            if (next < 0 || head < 0 || head > next) break;
            String h = new String(b, start, head - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h);
            byte[] data = Arrays.copyOfRange(b, head + 4, next);
            if (name.find()) parts.put(name.group(1), h.contains("filename=") ? data : new String(data, StandardCharsets.UTF_8));
        }
        return parts;
    }

    private static int find(byte[] a, byte[] p, int from) {
        outer:
        for (int i = from; i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A plain grey PNG with a darker frame: the image of the resource paths the seed data names. */
    private static byte[] png(int w, int h) {
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                for (int y = 0; y < h; y++) {
                    d.write(0); // filter type of the row
                    for (int x = 0; x < w; x++) {
                        int v = x < 4 || y < 4 || x >= w - 4 || y >= h - 4 ? 0x90 : 0xd8;
                        d.write(v); d.write(v); d.write(v + 0x10);
                    }
                }
            }
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
        crc.update(data);
        d.writeInt(data.length); d.writeBytes(type); d.write(data); d.writeInt((int) crc.getValue());
    }
}
