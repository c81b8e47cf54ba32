// Stands in for the library's lending server, which can't be had here: it answers the app's
// book / magazine / audio borrow requests and its update check from a catalogue, and serves the
// files those answers name. JDK only (com.sun.net.httpserver). Run from the repository root:
//     java stubs/server/src/server/LibraryServer.java [dataDir] [port]
// (defaults: stubs/server/data, port 8080; port 0 picks a free one). Tests call LibraryServer.start.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LibraryServer {

    /** The success flag's JSON key, as LTransform reads it. */
    static final String SUCCESS = "success";
    /** The JSON key of the file address in bookInfo / magazine / videoInfo. */
    static final String DOWNLOAD_URL = "downloadUrl";
    /** The JSON key behind Magazine.getGuid(). */
    static final String MAGAZINE_GUID = "guid";
    /** Path and query name of the update check (ServiceUtils' newUpdateService().getAppVersion). */
    static final String UPDATE_PATH = "/api/app/version";
    static final String UPDATE_TOKEN = "apptoken";
    /** How far the time in an audio key may lie from the server's clock. */
    static final long KEY_WINDOW_SECONDS = 10 * 60;

    private final HttpServer http;
    private final Catalogue catalogue;

    private LibraryServer(Path dataDir, int port) throws IOException {
        this.catalogue = new Catalogue(dataDir);
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.http.createContext("/", this::handle);
        this.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "library-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static LibraryServer start(Path dataDir, int port) throws IOException {
        LibraryServer server = new LibraryServer(dataDir, port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** The link a catalogue item's QR code carries (what the app scans), or null for an unknown id. */
    public String link(String id) {
        Catalogue.Item item = catalogue.item(id);
        if (item == null) return null;
        switch (item.kind) {
            case "book": return baseUrl() + "/surl/b.ashx?b=2&id=" + id;
            case "magazine": return baseUrl() + "/surl/m.ashx?b=1&id=" + id;
            default: return baseUrl() + "/duoting?i=" + id + "&s=" + item.get("serviceId");
        }
    }

    public static void main(String[] args) throws IOException {
        Path dataDir = Paths.get(args.length > 0 ? args[0] : "stubs/server/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        LibraryServer server = start(dataDir, port);
        System.out.println("Library server on " + server.baseUrl() + " serving " + dataDir.toAbsolutePath());
        for (String id : server.catalogue.items.keySet()) {
            System.out.println("  " + id + "  " + server.link(id));
        }
        System.out.println("  update  " + server.baseUrl() + UPDATE_PATH + "?" + UPDATE_TOKEN + "=<token>");
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> q = query(rawQuery);
            String full = path + (rawQuery == null ? "" : "?" + rawQuery);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (path.equals("/api/custom/borrow/audio")) {
                sendJson(ex, audio(q, base, false));
            } else if (path.equals("/api/custom/borrow/audio/files")) {
                sendJson(ex, audio(q, base, true));
            } else if (path.equals(UPDATE_PATH)) {
                sendJson(ex, appVersion(q, base));
            } else if ("2".equals(q.get("b")) || full.contains("GetBookDownload") || full.contains("surl/b.ashx")) {
                sendJson(ex, borrow("book", q, base));
            } else if ("1".equals(q.get("b")) || full.contains("GetMagazineDownload") || full.contains("surl/m.ashx")) {
                sendJson(ex, borrow("magazine", q, base));
            } else {
                sendText(ex, 404, "not found: " + path);
            }
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- books and magazines

    /** BookDownload / MagazineDownload for GET <link>&DragonClientCode=…&clientcount=…&clientid=…. */
    private Map<String, Object> borrow(String kind, Map<String, String> q, String base) {
        Catalogue.Item item = catalogue.item(q.get("id"));
        if (item == null || !item.kind.equals(kind)) {
            return failure(("book".equals(kind) ? "图书" : "期刊") + "不存在：" + q.get("id"));
        }
        if (item.get("file").isEmpty()) {
            return success(); // listed with no file to lend: success, but no record
        }
        Map<String, Object> info = new LinkedHashMap<>();
        if (kind.equals("book")) {
            info.put("guid", item.get("guid"));
            info.put("bookName", item.get("name"));
            info.put("author", item.get("author"));
            info.put("category", item.get("category"));
            info.put("publishName", item.get("publisher"));
            info.put("note", item.get("note"));
            info.put("bookCover", base + "/files/" + item.get("cover"));
        } else {
            info.put(MAGAZINE_GUID, item.get("guid"));
            info.put("magazineName", item.get("name"));
            info.put("categoryName", item.get("category"));
            info.put("year", item.get("year"));
            info.put("issue", item.get("issue"));
            List<String> covers = new ArrayList<>();
            for (String c : item.get("covers").split(",")) covers.add(base + "/files/" + c.trim());
            info.put("coverPicList", String.join(",", covers));
            List<Object> articles = new ArrayList<>();
            for (String title : item.get("articles").split("\\|")) {
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("title", title.trim());
                articles.add(a);
            }
            info.put("articles", articles);
        }
        info.put("fileSize", catalogue.sizeKb(item.get("file")));
        info.put("expiredDay", Integer.parseInt(item.get("expiredDay")));
        info.put("expiredMessage", item.get("expiredMessage"));
        info.put(DOWNLOAD_URL, base + "/files/" + item.get("file"));

        Map<String, Object> r = success();
        r.put("unitName", catalogue.get("unit.name", ""));
        r.put(kind.equals("book") ? "bookInfo" : "magazine", info);
        return r;
    }

    // ---------------------------------------------------------------- audio

    /** VideoDownload (files = false) or VideoChildsDownload (files = true) for ?id=&key=&apptoken=. */
    private Map<String, Object> audio(Map<String, String> q, String base, boolean files) {
        Catalogue.Item item = catalogue.item(q.get("id"));
        if (item == null || !item.kind.equals("audio")) {
            return failure("有声读物不存在：" + q.get("id"));
        }
        if (!Crypto.checkAppToken(q.get("apptoken"))) {
            return failure("应用校验失败，请使用正版客户端");
        }
        String plain = Crypto.decrypt(q.get("key"));
        if (plain == null || plain.indexOf('|') < 0) {
            return failure("借阅密钥无效");
        }
        String serviceId = plain.substring(0, plain.lastIndexOf('|'));
        if (!serviceId.equals(item.get("serviceId"))) {
            return failure("借阅密钥与该有声读物不符");
        }
        long time;
        try {
            time = Long.parseLong(plain.substring(plain.lastIndexOf('|') + 1));
        } catch (NumberFormatException e) {
            return failure("借阅密钥无效");
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - time) > KEY_WINDOW_SECONDS) {
            return failure("借阅密钥已过期，请校准手机时间后重试");
        }

        Map<String, Object> r = success();
        if (!files) {
            int seconds = 0;
            long bytes = 0;
            for (Map<String, String> ch : item.chapters()) {
                seconds += catalogue.durationSeconds(ch.get("file"));
                bytes += catalogue.size(ch.get("file"));
            }
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("LimitDays", Integer.parseInt(item.get("limitDays")));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("guid", item.get("guid"));
            info.put("videoName", item.get("name"));
            info.put("videoCover", base + "/files/" + item.get("cover"));
            info.put("fileSize", (int) ((bytes + 1023) / 1024));
            info.put("videoTime", String.format("%02d:%02d", seconds / 60, seconds % 60));
            info.put("expiredMessage", item.get("expiredMessage"));
            info.put("Config", config);
            r.put("unitName", catalogue.get("unit.name", ""));
            r.put("videoInfo", info);
        } else {
            List<Object> childs = new ArrayList<>();
            for (Map<String, String> ch : item.chapters()) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("Title", ch.get("title"));
                c.put("Sequence", ch.get("sequence"));
                c.put("ImageUrl", base + "/files/" + item.get("cover"));
                c.put("Type", "audio");
                c.put("FileURL", base + "/files/" + ch.get("file"));
                c.put("Size", (int) catalogue.size(ch.get("file")));
                c.put("Duration", catalogue.durationSeconds(ch.get("file")));
                childs.add(c);
            }
            r.put("VideosChilds", childs);
        }
        return r;
    }

    // ---------------------------------------------------------------- update check

    private Map<String, Object> appVersion(Map<String, String> q, String base) {
        if (!Crypto.checkAppToken(q.get(UPDATE_TOKEN))) {
            return failure("应用校验失败");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("Version", catalogue.get("app.version", ""));
        data.put("Compatibility", catalogue.get("app.compatibility", ""));
        Map<String, Object> r = success();
        r.put("ver", Integer.parseInt(catalogue.get("app.ver", "0")));
        r.put("summary", catalogue.get("app.summary", ""));
        r.put("updateurl", base + "/files/" + catalogue.get("app.file", ""));
        r.put("Data", data);
        return r;
    }

    // ---------------------------------------------------------------- answers

    private static Map<String, Object> success() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put(SUCCESS, true);
        r.put("message", "");
        return r;
    }

    private static Map<String, Object> failure(String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put(SUCCESS, false);
        r.put("message", message);
        return r;
    }

    private static void sendJson(HttpExchange ex, Map<String, Object> body) throws IOException {
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A data file, from byte N on when asked with "Range: bytes=N-" (a resumed download). */
    private void serveFile(HttpExchange ex, String rawRelative) throws IOException {
        Path file = catalogue.file(decode(rawRelative));
        if (file == null || !Files.isRegularFile(file)) {
            sendText(ex, 404, "no such file: " + rawRelative);
            return;
        }
        long length = Files.size(file);
        long from = 0;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Long.parseLong(range.substring(6, range.length() - 1));
            if (from >= length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", contentType(file));
        ex.sendResponseHeaders(status, length - from);
        try (InputStream in = Files.newInputStream(file); OutputStream out = ex.getResponseBody()) {
            in.skip(from);
            in.transferTo(out);
        }
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString().toLowerCase();
        if (name.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- request helpers

    /** Query parameters, URL-decoded; the first of a repeated name counts. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            q.putIfAbsent(k, v);
        }
        return q;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- catalogue

    /** catalogue.properties (UTF-8) in the data folder, plus the files it names. */
    static class Catalogue {
        final Path dir;
        final Properties props = new Properties();
        final Map<String, Item> items = new TreeMap<>();

        Catalogue(Path dir) throws IOException {
            this.dir = dir.toAbsolutePath().normalize();
            try (Reader r = Files.newBufferedReader(this.dir.resolve("catalogue.properties"), StandardCharsets.UTF_8)) {
                props.load(r);
            }
            for (String key : props.stringPropertyNames()) {
                String[] parts = key.split("\\.");
                if (parts.length == 3 && parts[2].equals("name")
                        && (parts[0].equals("book") || parts[0].equals("magazine") || parts[0].equals("audio"))) {
                    items.put(parts[1], new Item(parts[0], parts[1]));
                }
            }
        }

        String get(String key, String def) {
            return props.getProperty(key, def);
        }

        Item item(String id) {
            return id == null ? null : items.get(id);
        }

        /** A path inside the data folder, or null when the name leaves it. */
        Path file(String relative) {
            Path p = dir.resolve(relative).normalize();
            return p.startsWith(dir) ? p : null;
        }

        long size(String relative) {
            try {
                return Files.size(file(relative));
            } catch (IOException e) {
                return 0;
            }
        }

        /** Size in KB, rounded up (the app multiplies fileSize by 1024). */
        int sizeKb(String relative) {
            return (int) ((size(relative) + 1023) / 1024);
        }

        /** Seconds of a PCM WAV file, from its header (data bytes / byte rate), rounded to the nearest. */
        int durationSeconds(String relative) {
            try {
                byte[] b = Files.readAllBytes(file(relative));
                long byteRate = le(b, 28, 4);
                int pos = 12;
                while (pos + 8 <= b.length) {
                    long len = le(b, pos + 4, 4);
                    if (b[pos] == 'd' && b[pos + 1] == 'a' && b[pos + 2] == 't' && b[pos + 3] == 'a') {
                        return byteRate == 0 ? 0 : (int) ((len + byteRate / 2) / byteRate);
                    }
                    pos += 8 + (int) len + (int) (len & 1);
                }
            } catch (IOException ignored) {
            }
            return 0;
        }

        private static long le(byte[] b, int off, int n) {
            long v = 0;
            for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[off + i] & 0xff);
            return v;
        }

        class Item {
            final String kind;
            final String id;

            Item(String kind, String id) {
                this.kind = kind;
                this.id = id;
            }

            String get(String field) {
                return props.getProperty(kind + "." + id + "." + field, "");
            }

            /** chapter.N.* for N = 1, 2, … while chapter.N.file exists. */
            List<Map<String, String>> chapters() {
                List<Map<String, String>> list = new ArrayList<>();
                for (int n = 1; !get("chapter." + n + ".file").isEmpty(); n++) {
                    Map<String, String> ch = new LinkedHashMap<>();
                    for (String f : new String[]{"title", "sequence", "file"}) ch.put(f, get("chapter." + n + "." + f));
                    list.add(ch);
                }
                return list;
            }
        }
    }

    // ---------------------------------------------------------------- key and token scheme

    /**
     * The scheme of the app's utilities.AESCrypt: AES/CBC/PKCS5Padding, key "LReaderAESKey128", IV
     * "LReaderAESIv0128" (UTF-8 bytes), cipher text as URL-safe Base64 without padding. The audio key
     * is encrypt(serviceId + "|" + unixSeconds); the app token (AESCrypt.createAppToken) is
     * encrypt("LReader|" + unixSeconds), checked by its prefix and its time.
     */
    static class Crypto {
        static final byte[] KEY = "LReaderAESKey128".getBytes(StandardCharsets.UTF_8);
        static final byte[] IV = "LReaderAESIv0128".getBytes(StandardCharsets.UTF_8);
        static final String APP_TOKEN_PREFIX = "LReader";

        static String encrypt(String text) {
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
                byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
                return Base64.getUrlEncoder().withoutPadding().encodeToString(encrypted);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The plain text, or null when the text is not something encrypt made. */
        static String decrypt(String text) {
            if (text == null || text.isEmpty()) return null;
            try {
                byte[] bytes = Base64.getUrlDecoder().decode(text);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
                return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException | GeneralSecurityException e) {
                return null;
            }
        }

        /** "<expected>|<unix seconds near now>" after decryption. */
        static boolean checkTimed(String token, String expected) {
            String plain = decrypt(token);
            if (plain == null || plain.lastIndexOf('|') < 0) return false;
            int bar = plain.lastIndexOf('|');
            if (!plain.substring(0, bar).equals(expected)) return false;
            try {
                long time = Long.parseLong(plain.substring(bar + 1));
                return Math.abs(System.currentTimeMillis() / 1000 - time) <= KEY_WINDOW_SECONDS;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        /** An app token (AESCrypt.createAppToken, also the update check's token). */
        static boolean checkAppToken(String token) {
            return checkTimed(token, APP_TOKEN_PREFIX);
        }
    }

    // ---------------------------------------------------------------- JSON

    /** Writes Map / List / String / Number / Boolean / null as JSON text. */
    static class Json {
        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(sb, value);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object v) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof String) {
                string(sb, (String) v);
            } else if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    string(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, o);
                }
                sb.append(']');
            } else {
                string(sb, v.toString());
            }
        }

        private static void string(StringBuilder sb, String s) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    case '\b': sb.append("\\b"); break;
                    case '\f': sb.append("\\f"); break;
                    default:
                        if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
