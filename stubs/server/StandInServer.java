/*
 * Stand-in for the game's server, its analytics collector and the APK version file, which are
 * not here. It answers the app's login, session and pre-check calls on 127.0.0.1 from the request
 * and the users in stubs/server/users.tsv (new users live in memory only), keeps each report's
 * screenshot under target/reports/, and logs every request.
 * Run from the repo root: java stubs/server/StandInServer.java [port]   (default port 8765)
 * Settings (Java system property, else env var): newLoginEnabled / NEW_LOGIN_ENABLED (true),
 * apkVersion / APK_VERSION ("33"), onlineUsers / ONLINE_USERS (1500), joiningBonusAmount /
 * JOINING_BONUS_AMOUNT (50), usersFile / USERS_FILE (stubs/server/users.tsv).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Requests are served one at a time, since handle is synchronized and every handler reads and
 * writes the same static users, sessions and otps tables. main must finish loading settings and
 * the whitespace-separated users file before the server starts, and the file's tenth column, when
 * not "-", seeds an open session for that user. handle merges query and form parameters (query
 * values win), cookies and any multipart parts, then route dispatches on the exact path. Each
 * login path ends in loggedIn, which sets the cookies that /api/session later checks, and every
 * JSON reply is assembled by ok, fail and str and written by send.
 */
public class StandInServer {

    static class User {
        int id, status, mobileStatus, blocked;
        String email, mobile, password, google, facebook;
    }

    static final List<User> users = new ArrayList<>();
    static final Map<String, Integer> sessions = new HashMap<>();   // sessionId -> userId
    static final Map<String, String> otps = new HashMap<>();        // mobile -> otp
    static final Random random = new Random();
    static int nextId = 1001;

    static boolean newLoginEnabled;
    static String apkVersion;
    static int onlineUsers, joiningBonus;

    static String setting(String prop, String env, String def) {
        String v = System.getProperty(prop);
        if (v == null) v = System.getenv(env);
        return v != null ? v : def;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        newLoginEnabled = Boolean.parseBoolean(setting("newLoginEnabled", "NEW_LOGIN_ENABLED", "true"));
        apkVersion = setting("apkVersion", "APK_VERSION", "33");
        onlineUsers = Integer.parseInt(setting("onlineUsers", "ONLINE_USERS", "1500"));
        joiningBonus = Integer.parseInt(setting("joiningBonusAmount", "JOINING_BONUS_AMOUNT", "50"));
        String file = setting("usersFile", "USERS_FILE", "stubs/server/users.tsv");
        for (String line : Files.readAllLines(Paths.get(file))) {
            String[] f = line.trim().split("\\s+");
            if (line.trim().isEmpty() || f[0].startsWith("#")) continue;
            User u = new User();
            u.id = Integer.parseInt(f[0]);
            u.email = val(f[1]);
            u.mobile = val(f[2]);
            u.password = val(f[3]);
            u.status = Integer.parseInt(f[4]);
            u.mobileStatus = Integer.parseInt(f[5]);
            u.blocked = Integer.parseInt(f[6]);
            u.google = val(f[7]);
            u.facebook = val(f[8]);
            if (val(f[9]) != null) sessions.put(f[9], u.id);
            users.add(u);
            nextId = Math.max(nextId, u.id + 1);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        log("Stand-in server on http://127.0.0.1:" + port + " with " + users.size() + " users from " + file
                + " (newLoginEnabled=" + newLoginEnabled + ", apkVersion=" + apkVersion + ")");
    }

    static String val(String s) {
        return s.equals("-") ? null : s;
    }

    static void log(String s) {
        System.out.println(s);
        System.out.flush();
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] raw = ex.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = type != null && type.startsWith("multipart/form-data");
            log(ex.getRequestMethod() + " " + path + (query != null ? "?" + query : "") + (multipart ? " multipart, "
                    + raw.length + " bytes" : body.isEmpty() ? "" : " " + body.replaceAll("[\r\n]+", " ")));
            Map<String, String> p = new HashMap<>();
            parseForm(query, p);
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(body, p);
            Map<String, String> cookies = new HashMap<>();
            String cookieHeader = ex.getRequestHeaders().getFirst("Cookie");
            if (cookieHeader != null) {
                for (String c : cookieHeader.split(";")) {
                    int i = c.indexOf('=');
                    if (i > 0) cookies.putIfAbsent(c.substring(0, i).trim(), c.substring(i + 1).trim());
                }
            }
            route(ex, path, body, multipart ? multipart(raw, type) : new HashMap<>(), p, cookies);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{\"status\":{\"success\":false}}");
        } finally {
            ex.close();
        }
    }

    static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            p.putIfAbsent(k, v);   // a repeated key keeps its first value
        }
    }

    /** The parts of a multipart/form-data body by name, each part's bytes as sent. */
    static Map<String, byte[]> multipart(byte[] raw, String type) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(raw, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;   // the first has no CRLF
        while (at >= -2) {
            int head = at + delimiter.length + 2;                       // past the delimiter and its CRLF
            int next = indexOf(raw, delimiter, head);
            int data = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            if (next < 0 || data < 0 || data > next) break;
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(new String(raw, head, data - head, StandardCharsets.ISO_8859_1));
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(raw, data + 4, next));
            at = next;
        }
        return parts;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            int j = 0;
            while (j < b.length && a[i + j] == b[j]) j++;
            if (j == b.length) return i;
        }
        return -1;
    }

    static void route(HttpExchange ex, String path, String body, Map<String, byte[]> parts, Map<String, String> p,
                      Map<String, String> cookies) throws IOException {
        switch (path) {
            case "/api/prelogin": {
                boolean enabled = p.containsKey("newLoginEnabled") ? Boolean.parseBoolean(p.get("newLoginEnabled")) : newLoginEnabled;
                send(ex, 200, "{\"status\":{\"success\":true},\"data\":{\"newLoginEnabled\":" + enabled
                        + ",\"shouldNotSmartlook\":true}}");
                return;
            }
            case "/api/precheck":
                send(ex, 200, "{\"status\":{\"success\":true},\"data\":{\"onlineUsers\":" + (onlineUsers + sessions.size())
                        + ",\"joiningBonusAmount\":" + joiningBonus + ",\"newLoginEnabled\":" + newLoginEnabled
                        + ",\"shouldNotSmartlook\":true}}");
                return;
            case "/api/session":
                send(ex, 200, "{\"status\":{\"success\":" + sessions.containsKey(cookies.get("sessionId")) + "}}");
                return;
            case "/apk/version.json":
                send(ex, 200, "{\"version\":\"" + apkVersion + "\",\"md5\":\"d41d8cd98f00b204e9800998ecf8427e\","
                        + "\"forceUpdateAppVersion\":0,\"forceUpdateTimeEnabled\":\"false\",\"forceUpdateDateEnabled\":\"false\","
                        + "\"forceUpdateTime\":\"\",\"forceUpdateDate\":\"\"}");
                return;
            case "/api/user/status": {
                User u = find(p);
                if (u == null) {
                    send(ex, 404, fail(404, "User not found"));
                    return;
                }
                send(ex, 200, ok("\"status\":" + u.status + ",\"mobileStatus\":" + u.mobileStatus + ",\"mobile\":" + str(u.mobile)
                        + ",\"email\":" + str(u.email) + ",\"userId\":" + u.id + ",\"isUserBlocked\":" + u.blocked));
                return;
            }
            case "/api/login":
                login(ex, p, cookies);
                return;
            case "/api/register": {
                if (byEmail(p.get("email")) != null) {
                    send(ex, 200, fail(409, "Email already registered"));
                    return;
                }
                if (byMobile(p.get("mobile")) != null) {
                    send(ex, 200, fail(409, "Mobile number already registered"));
                    return;
                }
                User u = create(p.get("email"), p.get("mobile"), 2, 1);
                u.password = p.get("password");
                loggedIn(ex, u, false, cookies);
                return;
            }
            case "/api/mobile/validate": {
                String mobile = p.getOrDefault("mobile", "");
                User owner = byMobile(mobile);
                User self = find(p);
                if (!mobile.matches("\\d{10}")) send(ex, 200, fail(1005, "Invalid mobile number"));
                else if (owner != null && owner != self) send(ex, 200, fail(1006, "Mobile number already registered"));
                else send(ex, 200, "{\"status\":{\"success\":true,\"errors\":[]}}");
                return;
            }
            case "/api/otp/generate": {
                String otp = String.format("%04d", random.nextInt(10000));
                otps.put(p.get("mobile"), otp);
                log("OTP for " + p.get("mobile") + ": " + otp);
                send(ex, 200, "{\"status\":{\"success\":true}}");
                return;
            }
            case "/api/otp/login":
                otpLogin(ex, p, cookies);
                return;
            case "/forgot-password": {
                byte[] html = "<html><body><p>Forgot password: the stand-in server sends no reset mail.</p></body></html>"
                        .getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, html.length);
                ex.getResponseBody().write(html);
                return;
            }
            case "/api/report": {
                byte[] ticket = parts.get("ticketId"), screenshot = parts.get("screenshot");
                if (ticket == null || ticket.length == 0 || screenshot == null || screenshot.length == 0) {
                    send(ex, 400, fail(400, "ticketId and screenshot are required"));
                    return;
                }
                String ticketId = new String(ticket, StandardCharsets.UTF_8);
                Path file = Paths.get("target", "reports", ticketId.replaceAll("[^\\w.-]", "_") + ".png");
                Files.createDirectories(file.getParent());
                Files.write(file, screenshot);
                log("report: ticket " + ticketId + ", screenshot " + file + ", " + screenshot.length + " bytes");
                send(ex, 200, "{\"status\":{\"success\":true}}");
                return;
            }
            case "/events/generic":
                log("event: " + body);
                send(ex, 200, "{\"status\":{\"success\":true,\"msg\":\"ok\"}}");
                return;
            default:
                send(ex, 404, "{\"status\":{\"success\":false}}");
        }
    }

    static void login(HttpExchange ex, Map<String, String> p, Map<String, String> cookies) throws IOException {
        User u;
        boolean created = false;
        if (p.containsKey("email_or_mobile")) {
            String id = p.get("email_or_mobile");
            u = byEmail(id) != null ? byEmail(id) : byMobile(id);
            if (u == null) {
                send(ex, 200, fail(404, "User not found"));
                return;
            }
            if (u.password == null || !u.password.equals(p.get("password"))) {
                send(ex, 200, fail(1002, "Wrong password"));
                return;
            }
        } else if (p.containsKey("googleAuthToken")) {
            u = byGoogle(p.get("googleAuthToken"));
            if (u == null) {
                u = create(null, null, 3, 1);
                u.email = "user" + u.id + "@example.com";
                u.google = p.get("googleAuthToken");
                created = true;
            }
        } else if (p.containsKey("facebookAuthToken")) {
            u = byFacebook(p.get("facebookAuthToken"));
            if (u == null && p.get("email") == null) {
                send(ex, 200, fail(1010, "Email not found"));
                return;
            }
            if (u == null) {
                u = byEmail(p.get("email"));
                if (u == null) {
                    u = create(p.get("email"), null, 3, 1);
                    created = true;
                }
                u.facebook = p.get("facebookAuthToken");
            }
        } else {
            u = find(p);
            if (u == null) {
                send(ex, 200, fail(404, "User not found"));
                return;
            }
        }
        if (u.blocked == 1) {
            send(ex, 200, fail(1003, "User is blocked"));
            return;
        }
        loggedIn(ex, u, created, cookies);
    }

    static void otpLogin(HttpExchange ex, Map<String, String> p, Map<String, String> cookies) throws IOException {
        String mobile = p.get("mobile");
        if (mobile == null || !otps.containsKey(mobile) || !otps.get(mobile).equals(p.get("otp"))) {
            send(ex, 200, fail(1020, "Wrong OTP entered"));
            return;
        }
        otps.remove(mobile);
        boolean created = false;
        User u = find(p);
        if (u == null) {
            u = create(p.get("email"), mobile, 3, 2);
            u.google = p.get("googleAuthToken");
            u.facebook = p.get("facebookAuthToken");
            created = true;
        }
        if (u.blocked == 1) {
            send(ex, 200, fail(1003, "User is blocked"));
            return;
        }
        if (u.mobile == null || u.mobile.equals(mobile)) {
            u.mobile = mobile;
            u.mobileStatus = 2;
        }
        loggedIn(ex, u, created, cookies);
    }

    /** The user named by email, googleAuthToken/tokenId, facebookAuthToken/accessToken or mobile. */
    static User find(Map<String, String> p) {
        if (p.get("email") != null) return byEmail(p.get("email"));
        if (p.get("googleAuthToken") != null) return byGoogle(p.get("googleAuthToken"));
        if (p.get("tokenId") != null) return byGoogle(p.get("tokenId"));
        if (p.get("facebookAuthToken") != null) return byFacebook(p.get("facebookAuthToken"));
        if (p.get("accessToken") != null) return byFacebook(p.get("accessToken"));
        return byMobile(p.get("mobile"));
    }

    static User byEmail(String v) {
        for (User u : users) if (v != null && v.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    static User byMobile(String v) {
        for (User u : users) if (v != null && v.equals(u.mobile)) return u;
        return null;
    }

    static User byGoogle(String v) {
        for (User u : users) if (v != null && v.equals(u.google)) return u;
        return null;
    }

    static User byFacebook(String v) {
        for (User u : users) if (v != null && v.equals(u.facebook)) return u;
        return null;
    }

    static User create(String email, String mobile, int status, int mobileStatus) {
        User u = new User();
        u.id = nextId++;
        u.email = email == null || email.isEmpty() ? null : email;
        u.mobile = mobile == null || mobile.isEmpty() ? null : mobile;
        u.status = status;
        u.mobileStatus = mobileStatus;
        users.add(u);
        log("created user " + u.id + " email=" + u.email + " mobile=" + u.mobile);
        return u;
    }

    /** Issues a new session and answers with the user's data and the session cookies. */
    static void loggedIn(HttpExchange ex, User u, boolean created, Map<String, String> cookies) throws IOException {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, u.id);
        String deviceId = cookies.getOrDefault("deviceId", UUID.randomUUID().toString());
        String[][] set = {{"userId", String.valueOf(u.id)}, {"sessionId", sessionId}, {"deviceId", deviceId},
                {"interactionId", UUID.randomUUID().toString()}};
        for (String[] c : set) ex.getResponseHeaders().add("Set-Cookie", c[0] + "=" + c[1] + "; Path=/");
        send(ex, 200, ok("\"userId\":" + u.id + ",\"autoRegistered\":" + created + ",\"mobile\":" + str(u.mobile)
                + ",\"email\":" + str(u.email)));
    }

    static String ok(String data) {
        return "{\"status\":{\"success\":true,\"errors\":[]},\"data\":{" + data + "}}";
    }

    static String fail(int code, String message) {
        return "{\"status\":{\"success\":false,\"errors\":[{\"code\":" + code + ",\"message\":" + str(message) + "}]}}";
    }

    static String str(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
        log("  -> " + code + " " + json);
    }
}
