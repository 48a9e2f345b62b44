/*
 * Stand-in for the app's backend server (its JSON API and its question-paper file host), which
 * cannot be reached from here. It answers the app's calls (GET /courses.json?institute_id=,
 * /products/{id}.json and /subjects/{id}/syllabus.json; POST /contactMessages/add.json,
 * /userProfiles/add.json and /mobileAppInstalls/add.json) from a plain data file (default
 * stubs/server/data.json) and serves the paper images kept next to it under stubs/server/papers/.
 * JDK only, one source file, so it runs standalone:
 *
 *     java stubs/server/stubserver/StubServer.java [port] [dataFile]     (from the repo root)
 *
 * and tests start it in-process with StubServer.start(0, path), then read what it was sent.
 *
 * Data file: {"courses":[...], "subject_defaults":{...}, "products":[...]}. Courses are served as
 * they are written. A product's subjects are served with subject_defaults filled in for the fields
 * they leave out, qp_count and modules_count counted from their "question_papers" and "modules"
 * lists, and without "modules" (served by the syllabus call) and the papers' "restricted" mark.
 * A paper's image is the file at the paper's qp_url (".pdf" -> ".jpg") taken relative to the data
 * file's folder; a paper marked "restricted": true answers 403.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final Pattern PRODUCT = Pattern.compile("/products/([^/]+)\\.json");
    private static final Pattern SYLLABUS = Pattern.compile("/subjects/([^/]+)/syllabus\\.json");
    private static final String INSTALLS = "/mobileAppInstalls/add.json";
    /** Form posts the server accepts, with the name of the object in the answer. */
    private static final Map<String, String> POST_PATHS = new LinkedHashMap<>();
    static {
        POST_PATHS.put("/contactMessages/add.json", "contactMessage");
        POST_PATHS.put("/userProfiles/add.json", "userProfile");
        POST_PATHS.put(INSTALLS, "mobileAppInstall");
    }
    /** Order of the fields of a served subject (others follow, question_papers comes last). */
    private static final List<String> SUBJECT_KEYS = Arrays.asList("subject_id", "subject_name",
            "subject_abbr", "qp_count", "subject_shows_buy_solutions", "exam_date", "syllabus_scheme",
            "modules_count", "books_count", "qp_solved_count", "viva_ans_count", "imp_bookmarks_count",
            "freq_ques_count", "books_available", "is_solving_open");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private final List<Object> courses;
    private final Map<String, Map<String, Object>> products = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> subjects = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> papersByFile = new LinkedHashMap<>();
    private final Map<String, Object> subjectDefaults;
    private final List<Map<String, String>> allPosts = new ArrayList<>();
    private final List<String> postPaths = new ArrayList<>();
    private final List<Map<String, String>> installRecords = new ArrayList<>();

    private StubServer(int port, Path dataFile) throws IOException {
        Path data = dataFile.toAbsolutePath().normalize();
        dataDir = data.getParent();
        Map<String, Object> root = obj(Json.parse(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)));
        courses = list(root.get("courses"));
        subjectDefaults = root.containsKey("subject_defaults") ? obj(root.get("subject_defaults"))
                : new LinkedHashMap<String, Object>();
        for (Object p : list(root.get("products"))) {
            Map<String, Object> product = obj(p);
            products.put(str(product.get("product_id")), product);
            for (Object s : list(product.get("subjects"))) {
                Map<String, Object> subject = obj(s);
                subjects.put(str(subject.get("subject_id")), subject);
                for (Object q : list(subject.get("question_papers"))) {
                    Map<String, Object> paper = obj(q);
                    String file = imagePath(str(paper.get("qp_url")));
                    papersByFile.put(file, paper);
                    if (!Boolean.TRUE.equals(paper.get("restricted")) && !Files.isRegularFile(fileFor(file))) {
                        System.err.println("stub server: no image file for paper " + file);
                    }
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port), answering from dataFile. */
    public static StubServer start(int port, Path dataFile) throws IOException {
        StubServer s = new StubServer(port, dataFile);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Every form post to path, in order: its decoded fields plus "Authorization" when sent. */
    public synchronized List<Map<String, String>> posts(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = 0; i < allPosts.size(); i++) {
            if (postPaths.get(i).equals(path)) out.add(new LinkedHashMap<>(allPosts.get(i)));
        }
        return out;
    }

    /** The kept mobileAppInstalls records (one per mobile_device_id; a later post refreshes it). */
    public synchronized List<Map<String, String>> installs() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : installRecords) out.add(new LinkedHashMap<>(r));
        return out;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        StubServer s = start(port, data);
        System.out.println("stub server on http://127.0.0.1:" + s.port());
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            String method = ex.getRequestMethod();
            Matcher m;
            if (method.equals("POST") && POST_PATHS.containsKey(path)) {
                formPost(ex, path);
                Map<String, Object> saved = new LinkedHashMap<>();
                saved.put("saved", Boolean.TRUE);
                sendJson(ex, 200, single(POST_PATHS.get(path), saved));
            } else if (!method.equals("GET")) {
                notFound(ex);
            } else if (path.equals("/courses.json")) {
                String institute = query(ex).get("institute_id");
                List<Object> out = new ArrayList<>();
                for (Object c : courses) {
                    if (institute == null || institute.isEmpty()
                            || institute.equals(str(obj(c).get("institute_id")))) out.add(c);
                }
                sendJson(ex, 200, single("courses", out));
            } else if ((m = PRODUCT.matcher(path)).matches() && products.containsKey(m.group(1))) {
                sendJson(ex, 200, single("product", serveProduct(products.get(m.group(1)))));
            } else if ((m = SYLLABUS.matcher(path)).matches() && subjects.containsKey(m.group(1))) {
                sendJson(ex, 200, single("modules", list(subjects.get(m.group(1)).get("modules"))));
            } else if (papersByFile.containsKey(path)) {
                Path file = fileFor(path);
                if (Boolean.TRUE.equals(papersByFile.get(path).get("restricted"))) {
                    sendJson(ex, 403, single("error", "forbidden"));
                } else if (file.startsWith(dataDir) && Files.isRegularFile(file)) {
                    byte[] bytes = Files.readAllBytes(file);
                    ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                    ex.sendResponseHeaders(200, bytes.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(bytes);
                    }
                } else {
                    notFound(ex);
                }
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, single("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private Map<String, String> formPost(HttpExchange ex, String path) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> fields = decodeForm(body);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) fields.put("Authorization", auth);
        synchronized (this) {
            allPosts.add(fields);
            postPaths.add(path);
            if (path.equals(INSTALLS)) {
                Map<String, String> record = null;
                String id = fields.get("mobile_device_id");
                for (Map<String, String> r : installRecords) {
                    if (id != null && id.equals(r.get("mobile_device_id"))) record = r;
                }
                if (record == null) installRecords.add(new LinkedHashMap<>(fields));
                else record.putAll(fields);
            }
        }
        System.out.println("POST " + path + " " + fields);
        return fields;
    }

    private Map<String, Object> serveProduct(Map<String, Object> product) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : product.entrySet()) {
            if (!e.getKey().equals("subjects")) out.put(e.getKey(), e.getValue());
        }
        List<Object> subs = new ArrayList<>();
        for (Object s : list(product.get("subjects"))) subs.add(serveSubject(obj(s)));
        out.put("subjects", subs);
        return out;
    }

    private Map<String, Object> serveSubject(Map<String, Object> subject) {
        Map<String, Object> merged = new LinkedHashMap<>(subjectDefaults);
        merged.putAll(subject);
        List<Object> papers = new ArrayList<>();
        for (Object q : list(subject.get("question_papers"))) {
            Map<String, Object> paper = new LinkedHashMap<>(obj(q));
            paper.remove("restricted");
            papers.add(paper);
        }
        merged.put("qp_count", String.valueOf(papers.size()));
        merged.put("modules_count", String.valueOf(list(subject.get("modules")).size()));
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : SUBJECT_KEYS) if (merged.containsKey(k)) out.put(k, merged.get(k));
        for (Map.Entry<String, Object> e : merged.entrySet()) {
            String k = e.getKey();
            if (!out.containsKey(k) && !k.equals("modules") && !k.equals("question_papers")) out.put(k, e.getValue());
        }
        out.put("question_papers", papers);
        return out;
    }

    private static String imagePath(String qpUrl) {
        return qpUrl.endsWith(".pdf") ? qpUrl.substring(0, qpUrl.length() - 4) + ".jpg" : qpUrl;
    }

    private Path fileFor(String path) {
        return dataDir.resolve(path.replaceFirst("^/+", "")).normalize();
    }

    private static Map<String, String> query(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        return decodeForm(q == null ? "" : q);
    }

    private static Map<String, String> decodeForm(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void notFound(HttpExchange ex) throws IOException {
        sendJson(ex, 404, single("error", "not found"));
    }

    private static void sendJson(HttpExchange ex, int status, Object value) throws IOException {
        byte[] bytes = Json.write(value).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        if (!(o instanceof Map)) throw new IllegalArgumentException("data: expected an object, got " + o);
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o == null ? Collections.emptyList() : (List<Object>) o;
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }

    /** Minimal JSON: objects are LinkedHashMaps, arrays Lists, numbers BigDecimals. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) throws IOException {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) throw p.error("trailing text");
            return v;
        }

        private Object value() throws IOException {
            ws();
            if (i >= s.length()) throw error("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (peek('}')) return m;
                do {
                    ws();
                    if (i >= s.length() || s.charAt(i) != '"') throw error("expected a key");
                    String k = string();
                    if (!peek(':')) throw error("expected ':'");
                    m.put(k, value());
                } while (peek(','));
                if (!peek('}')) throw error("expected ',' or '}'");
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (peek(']')) return l;
                do {
                    l.add(value());
                } while (peek(','));
                if (!peek(']')) throw error("expected ',' or ']'");
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            try {
                return new BigDecimal(s.substring(start, i));
            } catch (NumberFormatException e) {
                i = start;
                throw error("bad value");
            }
        }

        private String string() throws IOException {
            StringBuilder b = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                if (i >= s.length()) throw error("unterminated string");
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw error("bad \\u escape");
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: b.append(e);
                }
            }
        }

        private boolean peek(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private IOException error(String what) {
            return new IOException("data file: " + what + " at offset " + i);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) b.append(',');
                    first = false;
                    write(o, b);
                }
                b.append(']');
            } else if (v instanceof Boolean || v instanceof Number) {
                b.append(v);
            } else {
                String s = v.toString();
                b.append('"');
                for (int k = 0; k < s.length(); k++) {
                    char c = s.charAt(k);
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
