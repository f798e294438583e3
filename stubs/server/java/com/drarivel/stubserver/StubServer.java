/*
 * Stand-in for the app's server: a small working replacement for the server behind
 * net/AppService, UserService, MatchService and InformationService. It is not the real server.
 * This class is the HTTP plumbing; StubData holds the state and answers the calls.
 *
 * Seed account: phone 13800138000, password 123456 (a ready token for it: "seed-token-u1").
 * Captcha codes are printed to System.out ("[stub-server] captcha ...") instead of an SMS.
 * Listens on 127.0.0.1 only. Run: java com.drarivel.stubserver.StubServer [port] (default 18080).
 */
package com.drarivel.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {
    private final HttpServer server;
    private final ExecutorService executor;
    // 每个实例从 seed.json 重新开始
    private final StubData data = new StubData();
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server with fresh state on 127.0.0.1:port (0 picks a free port, see getPort).
     */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.server.start();
            log("listening on http://127.0.0.1:" + s.getPort() + "/");
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The captcha code last sent to phone: what the log shows instead of an SMS. */
    public String captcha(String phone) {
        return data.captchaCode(phone);
    }

    /** The feedback texts the app has sent, oldest first. */
    public List<String> feedback() {
        return data.feedbackTexts();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    static void log(String msg) {
        System.out.println("[stub-server] " + msg);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // "//img/a.png" (a base ending in "/" joined with "/img/a.png") is the same as "/img/a.png";
            // the raw target is read as it came, since URI takes "//img" for a host
            String[] target = ex.getRequestURI().toString().split("\\?", 2);
            String path = URLDecoder.decode(target[0].replaceAll("/+", "/").substring(1), "UTF-8");
            Map<String, String> query = parseQuery(target.length > 1 ? target[1] : null);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
            byte[] body = readAll(ex.getRequestBody());

            if (path.startsWith("common/")) {
                api(ex, path, query, body, base);
            } else if (path.matches("img/[\\w-]+\\.png") && "GET".equals(ex.getRequestMethod())) {
                String name = path.substring(4, path.length() - 4);
                send(ex, 200, "image/png", pngs.computeIfAbsent(name, StubServer::png));
            } else if (path.startsWith("upload/") && data.upload(path.substring(7)) != null) {
                byte[] b = data.upload(path.substring(7));
                send(ex, 200, imageType(b), b);
            } else if (path.startsWith("share/") && data.sharePage(path.substring(6), query.get("id")) != null) {
                String html = data.sharePage(path.substring(6), query.get("id"));
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /**
     * Every call answers HTTP 200 with an HttpResult; refusals carry a non-zero errcode.
     */
    private void api(HttpExchange ex, String path, Map<String, String> query, byte[] body, String base)
            throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject result;
        try {
            JsonObject json = new JsonObject();
            Map<String, StubData.Part> parts = new HashMap<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                parts = parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (body.length > 0) {
                JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                if (!e.isJsonObject()) {
                    throw new StubData.Refusal(400, "请求内容应为JSON对象", null);
                }
                json = e.getAsJsonObject();
            }
            synchronized (data) {
                result = data.call(path.substring(7), ex.getRequestMethod(), query, json, parts, base);
            }
        } catch (StubData.Refusal r) {
            result = new JsonObject();
            result.addProperty("errcode", r.code);
            result.addProperty("error", r.getMessage());
            result.addProperty("fieldname", r.field);
        } catch (JsonParseException e) {
            result = new JsonObject();
            result.addProperty("errcode", 400);
            result.addProperty("error", "请求内容不是有效的JSON");
        }
        log(ex.getRequestMethod() + " /" + path + " -> errcode " + result.get("errcode"));
        send(ex, 200, "application/json; charset=utf-8", StubData.GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                } else if (!kv.isEmpty()) {
                    q.put(URLDecoder.decode(kv, "UTF-8"), "");
                }
            }
        }
        return q;
    }

    /**
     * Splits a multipart/form-data body into its parts, keyed by part name.
     */
    static Map<String, StubData.Part> parseMultipart(byte[] body, String boundary) {
        Map<String, StubData.Part> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next - 2; // 去掉分隔符前的 CRLF
                StubData.Part p = new StubData.Part();
                p.filename = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                p.filename = p.filename.equals(head) ? null : p.filename;
                p.data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
                parts.put(head.replaceAll("(?s).*[;\\s]name=\"([^\"]*)\".*", "$1"), p);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B') return "image/webp";
        return "application/octet-stream";
    }

    /**
     * A small PNG made here for seed images: a colour taken from the name, with a lighter band.
     * Names starting with "avatar" are square.
     */
    static byte[] png(String name) {
        boolean square = name.startsWith("avatar");
        int w = square ? 120 : 480, h = square ? 120 : 270;
        // 色相取自名字, 饱和度与亮度固定
        // 哈希先打散, 只差一个字符的名字 (同一相册的图片) 颜色也明显不同
        float hue = (name.hashCode() * 0x9E3779B1 >>> 16) / 65536f * 6, f = hue - (int) hue;
        int hi = 200, lo = 80, up = (int) (lo + (hi - lo) * f), down = (int) (hi - (hi - lo) * f);
        int[][] rgb = {{hi, up, lo}, {down, hi, lo}, {lo, hi, up}, {lo, down, hi}, {up, lo, hi}, {hi, lo, down}};
        int r = rgb[(int) hue][0], g = rgb[(int) hue][1], b = rgb[(int) hue][2];
        byte[] raw = new byte[h * (w * 3 + 1)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // 无滤波
            boolean band = y > h * 2 / 3;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (band ? (r + 255) / 2 : r);
                raw[i++] = (byte) (band ? (g + 255) / 2 : g);
                raw[i++] = (byte) (band ? (b + 255) / 2 : b);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] payload) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(payload);
        out.write(ByteBuffer.allocate(4).putInt(payload.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(payload, 0, payload.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
