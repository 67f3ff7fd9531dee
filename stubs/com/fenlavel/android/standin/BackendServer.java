// A stand-in for the app's REST backend, which can't be had. It serves only the calls the app
// makes and keeps all its state in memory. Pushes are not sent: they are queued per push id
// (regid) and drained with takePushes().
package com.fenlavel.android.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    // JSON shapes; transient fields are server-side state that Gson leaves out.
    static class User {
        String id, name, mobile, ccode;
        Integer gender;
        String avatar, fname, lname, bio, url;
        transient String login, password, deviceId, regid;
        transient int verified;
        transient List<Contact> contacts = new ArrayList<>();
        transient Set<String> friends = new LinkedHashSet<>();
    }

    static class Beep {
        String Id, Content;
        int Type;
        String ById, CreatedDate, SenderAvatarUri;
        String[] To;
    }

    static class Contact {
        String name, mobile;
    }

    // Thrown by a handler to answer with an HTTP error code and a false StatusResponse.
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code) {
            this.code = code;
        }
    }

    private static final Set<String> AUTHED = new HashSet<>(Arrays.asList(
            "POST /mobileNoVerfiy", "GET /user/profile", "GET /user/profile/*", "POST /profile",
            "POST /profile/contacts", "GET /user/friends", "POST /registerpushclient",
            "POST /beep", "GET /beep/*", "POST /upload"));

    private final int port;
    private final String baseUrl;
    private final Gson gson = new Gson();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byLogin = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Beep> beeps = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    private int nextBeep = 1;
    private int nextFile = 1;
    private byte[] placeholder;
    private HttpServer server;

    public BackendServer(int port) {
        this.port = port;
        this.baseUrl = "http://127.0.0.1:" + port + "/";
    }

    public void start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 96 * 96; i++) {
            img.setRGB(i % 96, i / 96, 0x9E9E9E);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        placeholder = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized List<Map<String, String>> takePushes(String regid) {
        List<Map<String, String>> queued = pushes.remove(regid);
        return queued != null ? queued : new ArrayList<>();
    }

    // Handlers return bytes (a stored file) or an object that is answered as JSON.
    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        Object answer;
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                answer = route(ex.getRequestMethod(), path, ex.getRequestHeaders(), body);
            }
        } catch (Failure f) {
            code = f.code;
            answer = status(false);
        } catch (RuntimeException e) { // a malformed body
            code = 400;
            answer = status(false);
        }
        boolean raw = answer instanceof byte[];
        byte[] bytes = raw ? (byte[]) answer : gson.toJson(answer).getBytes(UTF_8);
        try {
            String type = raw ? mimeType(path) : "application/json; charset=UTF-8";
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
        } finally {
            ex.close();
        }
    }

    private Object route(String method, String path, Headers headers, byte[] body) {
        String key = method + " " + path;
        String arg = null;
        for (String prefix : new String[] {"/user/profile/", "/beep/", "/fileshare/"}) {
            if (path.startsWith(prefix) && path.length() > prefix.length()) {
                key = method + " " + prefix + "*";
                arg = path.substring(prefix.length());
            }
        }
        if (key.equals("POST /login")) {
            return login(headers.getFirst("Authorization"));
        } else if (key.equals("GET /fileshare/*")) {
            return check(arg.equals("avatar.png") ? placeholder : files.get(arg), 404);
        }
        require(AUTHED.contains(key), 404);
        String auth = headers.getFirst("Authorization");
        User me = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        require(me != null, 401);
        String text = key.equals("POST /upload") ? "" : new String(body, UTF_8);
        Map<String, String> form = parseForm(text);
        switch (key) {
        case "POST /mobileNoVerfiy":
            me.verified = Integer.parseInt(form.get("verified"));
            me.mobile = form.get("mno");
            me.ccode = form.get("ccode");
            return status(true);
        case "GET /user/profile":
            return me;
        case "GET /user/profile/*":
            return check(users.get(arg), 404);
        case "POST /profile":
            return updateProfile(me, check(gson.fromJson(text, User.class), 400));
        case "POST /profile/contacts":
            return uploadContacts(me, check(gson.fromJson(text, Contact[].class), 400));
        case "GET /user/friends":
            List<User> friends = new ArrayList<>();
            for (String id : me.friends) {
                friends.add(users.get(id));
            }
            return friends;
        case "POST /registerpushclient":
            me.deviceId = form.get("deviceid");
            me.regid = form.get("regid");
            return status(true);
        case "POST /beep":
            int type = Integer.parseInt(form.get("type"));
            return beep(me, type, form.get("content"), form.get("to"));
        case "GET /beep/*":
            return check(beeps.get(arg), 404);
        default: // POST /upload
            return upload(headers.getFirst("Content-Type"), body);
        }
    }

    private Object login(String auth) {
        require(auth != null && auth.startsWith("Basic "), 401);
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Failure(401);
        }
        int colon = pair.indexOf(':');
        require(colon > 0, 401);
        String login = pair.substring(0, colon);
        String password = pair.substring(colon + 1);
        User user = byLogin.get(login);
        if (user == null) {
            user = new User();
            user.id = String.valueOf(users.size() + 1);
            user.name = user.login = login;
            user.password = password;
            users.put(user.id, user);
            byLogin.put(login, user);
        }
        require(user.password.equals(password), 401);
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return Collections.singletonMap("access_token", token);
    }

    private Object updateProfile(User me, User in) {
        me.fname = in.fname != null ? in.fname : me.fname;
        me.lname = in.lname != null ? in.lname : me.lname;
        me.gender = in.gender != null ? in.gender : me.gender;
        me.bio = in.bio != null ? in.bio : me.bio;
        me.url = in.url != null ? in.url : me.url;
        me.avatar = in.avatar != null ? in.avatar : me.avatar;
        // the name follows the first and last name once either is set
        String name = (trim(me.fname) + " " + trim(me.lname)).trim();
        me.name = name.isEmpty() ? me.login : name;
        return status(true);
    }

    private Object uploadContacts(User me, Contact[] contacts) {
        me.contacts = new ArrayList<>(Arrays.asList(contacts));
        for (User u : users.values()) {
            String number = digits(u.mobile).replaceFirst("^0+", "");
            for (Contact c : contacts) {
                boolean match = c != null && digits(c.mobile).endsWith(number);
                if (!number.isEmpty() && match) {
                    u.friends.add(me.id);
                    if (me.friends.add(u.id)) {
                        queuePush(u, "type", "1", "id", me.id);
                    }
                    break;
                }
            }
        }
        return status(true, "arg_status", "done");
    }

    private Object beep(User me, int type, String content, String to) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = iso.format(new Date());
        Set<String> ids = new LinkedHashSet<>();
        for (String id : trim(to).split(",")) {
            if (users.containsKey(id.trim())) {
                ids.add(id.trim());
            }
        }
        if (ids.isEmpty()) {
            return status(false, "arg_status", "unknown recipient");
        }
        for (String id : ids) {
            Beep b = new Beep();
            b.Id = String.valueOf(nextBeep++);
            b.Content = content == null ? "" : content;
            b.Type = type;
            b.ById = me.id;
            b.CreatedDate = now;
            boolean noAvatar = trim(me.avatar).isEmpty();
            b.SenderAvatarUri = noAvatar ? baseUrl + "fileshare/avatar.png" : me.avatar;
            b.To = new String[] {id};
            beeps.put(b.Id, b);
            queuePush(users.get(id), "type", "0", "beepid", b.Id);
        }
        return status(true, "arg_status", "done");
    }

    // Keeps the part named "file" of a multipart/form-data body, working on the raw bytes.
    private Object upload(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return status(false);
        }
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(ISO_8859_1);
        // parts follow "--boundary"; all but the first also have a CRLF before it
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2; // just past "--boundary"
            int headEnd = indexOf(body, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0 || body[start] == '-') { // no more parts, or the closing "--boundary--"
                break;
            }
            String head = new String(body, start, headEnd - start, UTF_8);
            if ("file".equals(param(head, "name"))) {
                // keep a short alphanumeric extension, if the filename has one
                String filename = trim(param(head, "filename"));
                String ext = filename.replaceAll("^.*?(\\.[A-Za-z0-9]{1,8})?$", "$1");
                String name = nextFile++ + ext;
                files.put(name, Arrays.copyOfRange(body, headEnd + 4, next));
                return status(true, "url", name);
            }
            pos = next + 2;
        }
        return status(false);
    }

    private void queuePush(User to, String... extras) {
        if (!trim(to.regid).isEmpty()) {
            pushes.computeIfAbsent(to.regid, k -> new ArrayList<>()).add(pairs(extras));
        }
    }

    // A StatusResponse; extras are given as key, value, ...
    private static Map<String, Object> status(boolean ok, String... extras) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", ok);
        answer.put("extras", pairs(extras));
        return answer;
    }

    private static Map<String, String> pairs(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void require(boolean ok, int code) {
        if (!ok) {
            throw new Failure(code);
        }
    }

    // The value, or, when it is null, an answer with the given error code.
    private static <T> T check(T value, int code) {
        require(value != null, code);
        return value;
    }

    // The value of key="..." in a part's Content-Disposition header, or null.
    private static String param(String head, String key) {
        String regex = "(?im)^content-disposition:.*?[; ]" + key + "=\"([^\"]*)\"";
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        try {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"),
                        kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        } catch (IOException | IllegalArgumentException e) {
            // not a form body (JSON, multipart): the fields read so far are kept
        }
        return form;
    }

    private static String mimeType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        return p.matches(".*\\.jpe?g") ? "image/jpeg"
                : p.endsWith(".png") ? "image/png" : "application/octet-stream";
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
