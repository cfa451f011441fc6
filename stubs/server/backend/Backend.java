// Stand-in of the app's backend server, for running and testing the app on this machine.
// JDK only: answers are computed from data.txt and the request; users, codes, sessions, profiles,
// head images and feedback live in memory while it runs. Start by hand from the project root with
// `java stubs/server/backend/Backend.java [port] [data file]`.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    static final Charset UTF8 = StandardCharsets.UTF_8, LATIN1 = StandardCharsets.ISO_8859_1;
    static final String JSON = "application/json; charset=UTF-8", HTML = "text/html; charset=UTF-8";
    static final int PAGE_SIZE = 5;
    static final String GUEST = "tourists";
    /** Manifest columns that the answer nests under 预配船单报文信息. */
    static final List<String> MESSAGE_FIELDS = List.of("预配船单报文号", "预配船单状态", "中心收到时间");
    static final List<String> SESSION_METHODS = List.of("pf.user.info", "pf.user.edit", "pf.user.edit.sign",
            "pf.user.edit.card", "pf.user.sign.out", "pf.user.info.headimg");

    static class User {
        String password, name = "", email = "", sign = "", card = "";
        byte[] headImage;
        final List<String[]> feedback = new ArrayList<>();
    }

    record Session(String phone, String pwd) {}

    private final Map<String, List<Map<String, String>>> data;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private int port;

    private Backend(Map<String, List<Map<String, String>>> data) {
        this.data = data;
    }

    public static Backend start(int port, String dataFile) throws IOException {
        Backend backend = new Backend(load(Path.of(dataFile)));
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.port = backend.server.getAddress().getPort();
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** The last verification code the SMS stand-in sent to this phone, or null. */
    public synchronized String sentCode(String phone) {
        return codes.get(phone);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        String file = args.length > 1 ? args[1] : "stubs/server/backend/data.txt";
        start(port, file);
        System.out.println("Backend listening on http://127.0.0.1:" + port + "/ with data from " + file);
    }

    // ---- data file ----------------------------------------------------------------------------

    /** Sections "[name]<TAB>columns..." followed by tab-separated rows; # lines are comments. */
    static Map<String, List<Map<String, String>>> load(Path file) throws IOException {
        Map<String, List<Map<String, String>>> sections = new HashMap<>();
        List<Map<String, String>> rows = null;
        String[] columns = {};
        for (String line : Files.readAllLines(file, UTF8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split("\t", -1);
            if (cells[0].startsWith("[")) {
                columns = Arrays.copyOfRange(cells, 1, cells.length);
                rows = new ArrayList<>();
                sections.put(cells[0].substring(1, cells[0].length() - 1), rows);
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) row.put(columns[i], i < cells.length ? cells[i].trim() : "");
            rows.add(row);
        }
        return sections;
    }

    private List<Map<String, String>> rows(String section, Predicate<Map<String, String>> filter) {
        return data.getOrDefault(section, List.of()).stream().filter(filter).toList();
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            Map<String, Object> answer = path.startsWith("/query/") ? query(path.substring(7), params) : null;
            if (path.equals("/api/user")) send(ex, 200, JSON, json(user(form(new String(body, UTF8)))));
            else if (path.equals("/api/user/headimg"))
                send(ex, 200, JSON, json(headImage(ex.getRequestHeaders().getFirst("Content-Type"), body)));
            else if (path.equals("/api/news")) send(ex, 200, JSON, json(news(form(new String(body, UTF8)))));
            else if (path.equals("/api/feedback")) send(ex, 200, JSON, json(feedback(form(new String(body, UTF8)))));
            else if (path.equals("/news/detail")) newsPage(ex, params.getOrDefault("id", ""));
            else if (path.equals("/help")) helpPage(ex);
            else if (path.startsWith("/img/") && path.endsWith(".png")) send(ex, 200, "image/png", png(path.substring(5)));
            else if (answer != null) send(ex, 200, JSON, json(answer));
            else send(ex, 404, HTML, page("Not found", List.of(escape(path))));
        } catch (RuntimeException e) {
            send(ex, 500, HTML, page("Error", List.of(escape(e.toString()))));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(UTF8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Decodes an application/x-www-form-urlencoded body or query string. */
    static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text == null) return fields;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, UTF8), URLDecoder.decode(value, UTF8));
        }
        return fields;
    }

    // ---- JSON ---------------------------------------------------------------------------------

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static Map<String, Object> reply(int code) {
        return obj("code", code);
    }

    static Map<String, Object> reply(int code, Object data) {
        return obj("code", code, "data", data);
    }

    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    static void write(StringBuilder out, Object value) {
        if (value instanceof Map<?, ?> map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : map.entrySet()) {
                out.append(sep);
                write(out, String.valueOf(e.getKey()));
                out.append(':');
                write(out, e.getValue());
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof List<?> list) {
            out.append('[');
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) out.append(',');
                write(out, list.get(i));
            }
            out.append(']');
        } else if (value instanceof Number) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : String.valueOf(value).toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        }
    }

    /**
     * Parses the lenient JSON of the args field: keys quoted or bare, values quoted strings with
     * escapes or bare tokens up to the next , or }. Anything unreadable gives an empty map.
     */
    static Map<String, String> args(String text) {
        Map<String, String> map = new HashMap<>();
        int[] pos = {text == null ? -1 : text.indexOf('{')};
        if (pos[0]++ < 0) return map;
        while (true) {
            String key = token(text, pos, ":}");
            if (pos[0] >= text.length() || text.charAt(pos[0]) == '}') break;
            pos[0]++;
            map.put(key, token(text, pos, ",}"));
            if (pos[0] >= text.length() || text.charAt(pos[0]++) == '}') break;
        }
        return map;
    }

    /** Reads a quoted or bare token at pos, leaving pos on the stop character that follows it. */
    static String token(String text, int[] pos, String stops) {
        while (pos[0] < text.length() && Character.isWhitespace(text.charAt(pos[0]))) pos[0]++;
        StringBuilder out = new StringBuilder();
        if (pos[0] < text.length() && text.charAt(pos[0]) == '"') {
            for (pos[0]++; pos[0] < text.length() && text.charAt(pos[0]) != '"'; pos[0]++) {
                char c = text.charAt(pos[0]);
                if (c == '\\' && pos[0] + 1 < text.length()) {
                    c = text.charAt(++pos[0]);
                    int simple = "nrtbf".indexOf(c);
                    if (simple >= 0) c = "\n\r\t\b\f".charAt(simple);
                    else if (c == 'u' && pos[0] + 4 < text.length()) {
                        c = (char) Integer.parseInt(text.substring(pos[0] + 1, pos[0] + 5), 16);
                        pos[0] += 4;
                    }
                }
                out.append(c);
            }
            pos[0]++;
            while (pos[0] < text.length() && stops.indexOf(text.charAt(pos[0])) < 0) pos[0]++;
            return out.toString();
        }
        while (pos[0] < text.length() && stops.indexOf(text.charAt(pos[0])) < 0) out.append(text.charAt(pos[0]++));
        return out.toString().trim();
    }

    // ---- users --------------------------------------------------------------------------------

    private Map<String, Object> user(Map<String, String> form) {
        String method = form.getOrDefault("method", "");
        Map<String, String> a = args(form.get("args"));
        String phone = a.getOrDefault("phone", ""), password = a.getOrDefault("password", "");
        User user = users.get(phone);
        switch (method) {
            case "pf.user.login.ic.phone" -> {
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                System.out.println("SMS " + phone + " " + code);
                return reply(100);
            }
            case "pf.user.sign.up" -> {
                if (user != null) return reply(500);
                if (!codeMatches(phone, a)) return reply(300);
                user = new User();
                user.password = password;
                users.put(phone, user);
                return reply(100, newSession(phone));
            }
            case "pf.user.login" -> {
                return user != null && user.password.equals(password) ? reply(100, newSession(phone)) : reply(200);
            }
            case "pf.user.edit.pwd" -> {
                if (user == null || !codeMatches(phone, a)) return reply(300);
                user.password = password;
                return reply(100);
            }
            default -> {
                if (!SESSION_METHODS.contains(method)) return reply(404);
            }
        }
        Session session = session(form);
        if (session == null) return reply(201);
        User current = users.get(session.phone());
        return switch (method) {
            case "pf.user.info" -> reply(100, obj("UserName", current.name, "Sign", current.sign,
                    "UserPhoneNum", session.phone(), "UserEmail", current.email, "Card", current.card));
            case "pf.user.edit" -> {
                current.name = a.getOrDefault("name", current.name);
                current.email = a.getOrDefault("email", current.email);
                yield reply(100);
            }
            case "pf.user.edit.sign" -> {
                current.sign = a.getOrDefault("sign", current.sign);
                yield reply(100);
            }
            case "pf.user.edit.card" -> {
                current.card = a.getOrDefault("card", current.card);
                yield reply(100);
            }
            case "pf.user.sign.out" -> {
                sessions.remove(form.containsKey("token") ? form.get("token") : form.get("Token"));
                yield reply(100);
            }
            default -> current.headImage == null ? reply(300)
                    : reply(100, Base64.getEncoder().encodeToString(current.headImage));
        };
    }

    private boolean codeMatches(String phone, Map<String, String> a) {
        return codes.containsKey(phone) && codes.get(phone).equals(a.get("code"));
    }

    private Map<String, Object> newSession(String phone) {
        Session session = new Session(phone, hex(8));
        String token = hex(16);
        sessions.put(token, session);
        return obj("token", token, "pwd", session.pwd());
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** The live session named by the token (or Token) and pwd fields, or null. */
    private Session session(Map<String, String> form) {
        String token = form.containsKey("token") ? form.get("token") : form.get("Token");
        Session session = token == null || token.equals(GUEST) ? null : sessions.get(token);
        return session != null && session.pwd().equals(form.get("pwd")) ? session : null;
    }

    /** Multipart upload of the head image: the args part's body is the image. */
    private Map<String, Object> headImage(String contentType, byte[] body) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        Map<String, String> parts = m.find() ? multipart(new String(body, LATIN1), "--" + m.group(1)) : Map.of();
        Session session = session(parts);
        if (session == null) return reply(201);
        users.get(session.phone()).headImage = parts.getOrDefault("args", "").getBytes(LATIN1);
        return reply(100);
    }

    /** Splits a multipart body (read as ISO-8859-1, so bytes map 1:1 to chars) into name -> body. */
    static Map<String, String> multipart(String body, String delimiter) {
        Map<String, String> parts = new HashMap<>();
        Pattern name = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
        int at = body.indexOf(delimiter);
        while (at >= 0 && !body.startsWith("--", at + delimiter.length())) {
            int headers = body.indexOf("\r\n", at) + 2, start = body.indexOf("\r\n\r\n", headers);
            int end = start < 0 ? -1 : body.indexOf("\r\n" + delimiter, start + 4);
            if (end < 0) break;
            Matcher m = name.matcher(body.substring(headers, start));
            if (m.find()) parts.put(m.group(1), body.substring(start + 4, end));
            at = end + 2;
        }
        return parts;
    }

    private Map<String, Object> feedback(Map<String, String> form) {
        if (!form.getOrDefault("method", "").equals("pf.feedback.list")) return reply(404);
        Session session = session(form);
        if (session == null) return reply(201);
        Map<String, String> a = args(form.get("args"));
        String type = URLDecoder.decode(a.getOrDefault("type", ""), UTF8);
        String message = URLDecoder.decode(a.getOrDefault("message", ""), UTF8);
        users.get(session.phone()).feedback.add(new String[] {type, message});
        return reply(100);
    }

    // ---- news and pages -----------------------------------------------------------------------

    private Map<String, Object> news(Map<String, String> form) {
        List<Map<String, String>> items = new ArrayList<>(rows("news", r -> true));
        items.sort(Comparator.comparing((Map<String, String> r) -> r.get("ctime")).reversed());
        List<Object> out = new ArrayList<>();
        switch (form.getOrDefault("method", "")) {
            case "pf.news.info" -> {
                int page;
                try {
                    page = Integer.parseInt(args(form.get("args")).getOrDefault("rows", "0"));
                } catch (NumberFormatException e) {
                    page = 0;
                }
                if (page >= 0) items.stream().skip((long) page * PAGE_SIZE).limit(PAGE_SIZE).forEach(r -> out.add(obj(
                        "NewsTitle", r.get("title"), "NewsTitleImges", imageUrl(r), "CTime", r.get("ctime"), "NewsId", r.get("id"))));
            }
            case "pf.news.info.imges" -> {
                for (Map<String, String> r : items)
                    if (r.get("banner").equals("y")) out.add(obj("NewsTitleImges", imageUrl(r), "NewsId", r.get("id")));
            }
            default -> {
                return reply(404);
            }
        }
        return reply(0, out);
    }

    private String imageUrl(Map<String, String> item) {
        return "http://127.0.0.1:" + port + "/img/news" + item.get("id") + ".png";
    }

    private void newsPage(HttpExchange ex, String id) throws IOException {
        List<Map<String, String>> found = rows("news", r -> r.get("id").equals(id));
        if (found.isEmpty()) {
            send(ex, 404, HTML, page("Not found", List.of(escape("No news item " + id))));
            return;
        }
        Map<String, String> r = found.get(0);
        send(ex, 200, HTML, page(r.get("title"), List.of(r.get("ctime"), "<img src=\"/img/news" + r.get("id")
                + ".png\" style=\"max-width:100%\">", escape(r.get("text")))));
    }

    private void helpPage(HttpExchange ex) throws IOException {
        List<String> lines = new ArrayList<>();
        for (Map<String, String> r : rows("help", r -> true)) lines.add(escape(r.get("text")));
        send(ex, 200, HTML, page("帮助", lines));
    }

    /** A page with an escaped title and paragraphs given as HTML. */
    static String page(String title, List<String> paragraphs) {
        StringBuilder out = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + escape(title)
                + "</title></head><body><h3>" + escape(title) + "</h3>\n");
        for (String p : paragraphs) out.append("<p>").append(p).append("</p>\n");
        return out.append("</body></html>\n").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A solid 320x160 PNG whose colour is derived from the name. */
    static byte[] png(String name) throws IOException {
        int[] pixels = new int[320 * 160];
        Arrays.fill(pixels, ((name.hashCode() * 0x9E3779B1) >>> 8) | 0x202020);
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 320, 160, pixels, 0, 320);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.setUseCache(false);
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- queries ------------------------------------------------------------------------------

    /** The answer of /query/NAME, or null for an unknown query. */
    private Map<String, Object> query(String name, Map<String, String> q) {
        String no = q.getOrDefault("no", "").trim();
        return switch (name) {
            case "tgzt" -> obj("list", events("declarations", no));
            case "jzx" -> obj("list", events("containers", no));
            case "ypcd" -> {
                String bl = q.getOrDefault("bl", "").trim(), vessel = q.getOrDefault("vessel", "").trim();
                String voyage = q.getOrDefault("voyage", "").trim();
                Predicate<Map<String, String>> match = r -> r.get("提单号").equalsIgnoreCase(bl)
                        && (vessel.isEmpty() || r.get("船名").equalsIgnoreCase(vessel))
                        && (voyage.isEmpty() || r.get("航次").equalsIgnoreCase(voyage));
                List<Object> manifests = new ArrayList<>();
                for (Map<String, String> r : rows("manifests", match)) {
                    Map<String, Object> flat = new LinkedHashMap<>(r), message = new LinkedHashMap<>();
                    for (String field : MESSAGE_FIELDS) message.put(field, flat.remove(field));
                    flat.put("预配船单报文信息", message);
                    manifests.add(flat);
                }
                yield obj("海关回执船名航次列表", rows("receipts", match), "预配船单船名航次列表", manifests);
            }
            case "xhtd" -> {
                String box = q.getOrDefault("xh", "").trim(), bl = q.getOrDefault("tdh", "").trim();
                yield obj("list", rows("boxes", r -> !(box + bl).isEmpty()
                        && (box.isEmpty() || r.get("箱号").equalsIgnoreCase(box))
                        && (bl.isEmpty() || r.get("提单号").equalsIgnoreCase(bl))));
            }
            case "spmc" -> {
                String goods = q.getOrDefault("name", "").trim();
                yield obj("list", rows("goods", r -> !goods.isEmpty() && r.get("商品名称").contains(goods)));
            }
            case "spbm" -> {
                String code = q.getOrDefault("code", "").trim();
                yield obj("list", rows("goods", r -> !code.isEmpty() && r.get("商品编码").startsWith(code)));
            }
            default -> null;
        };
    }

    /** The memo/time events of one declaration or container, oldest first. */
    private List<Object> events(String section, String no) {
        List<Object> out = new ArrayList<>();
        rows(section, r -> r.get("no").equalsIgnoreCase(no)).stream()
                .sorted(Comparator.comparing((Map<String, String> r) -> r.get("time")))
                .forEach(r -> out.add(obj("memo", r.get("memo"), "time", r.get("time"))));
        return out;
    }
}
