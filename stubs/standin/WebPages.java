/*
 * Stand-in for the app's web server, which cannot be had: the pages of ServerConstants.WebServer
 * (sign-in, profile setup, uploads, report, map data) on http://localhost:3080, the stored
 * pictures served back, and an answer in the shape of WeChat's token service. In memory; it shares
 * the accounts of StandInServer, which starts it.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;


/**
 * /service?op=..&act=.. takes a form (urlencoded or multipart) and answers JSON with "code" 200 on
 * success. Pictures are kept in memory and served at /uploadfile/N.jpg.
 */
final class WebPages {

    static final int PORT = 3080;
    static final String ROOT = "http://" + StandInServer.HOST + ":" + PORT;

    private final StandInServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    /** Counts on across restarts, so that a URL never names two different pictures. */
    private static int nextPhotoId = 1;
    private HttpServer http;
    /** The portrait of every new account until it uploads its own. */
    StandInServer.Photo defaultAvatar;

    WebPages(StandInServer server) {
        this.server = server;
    }

    void start() throws IOException {
        defaultAvatar = store(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_AVATAR_FILE)));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        http.createContext("/service", this::service);
        http.createContext("/sns/oauth2/access_token", this::weChatToken);
        http.createContext("/uploadfile/", this::file);
        http.start();
    }

    void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    // ------------------------------------------------------------------ pages

    private void service(HttpExchange ex) throws IOException {
        Map<String, Object> p = params(ex);
        String page = p.get("op") + "/" + p.get("act");
        JSONObject reply;
        synchronized (server) {
            switch (page) {
            case "user/auth":
                reply = auth(p, 0);
                break;
            case "user/oauth":
                reply = auth(p, intOf(p.get("regtype"), 0));
                break;
            case "user/jauth":
                reply = jauth(p);
                break;
            case "user/setup":
                reply = setup(p);
                break;
            case "user/avatar":
                reply = avatar(p);
                break;
            case "user/addablum":
                reply = addAlbum(p);
                break;
            case "user/report":
                reply = report(p);
                break;
            case "sync/latlngs":
                reply = latlngs();
                break;
            default:
                reply = StandInServer.code(404);
            }
        }
        answer(ex, 200, "application/json; charset=utf-8",
                reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** Finds or creates the account of (regtype, openid): 0 is a guest by device id. */
    private JSONObject auth(Map<String, Object> p, int regtype) {
        String openid = str(p.get("openid"));
        if (openid == null || openid.isEmpty()) {
            return StandInServer.code(400);
        }
        StandInServer.Account a = server.findByOpenid(regtype, openid);
        if (a == null) {
            a = server.newAccount();
            a.openid = openid;
            a.regtype = regtype;
        }
        if (p.get("token") != null) {
            a.token = str(p.get("token"));
        }
        return userReply(a);
    }

    /** Registers a classic id (from getjijiUID) with its password. */
    private JSONObject jauth(Map<String, Object> p) {
        String id = str(p.get("jijiuid"));
        String password = str(p.get("password"));
        if (id == null || id.isEmpty() || password == null || password.isEmpty()) {
            return StandInServer.code(400);
        }
        if (server.findByUsername(id) != null) {
            return StandInServer.code(409);
        }
        StandInServer.Account a = server.newAccount();
        a.username = id;
        a.password = password;
        a.regtype = 0;
        return userReply(a);
    }

    private static JSONObject userReply(StandInServer.Account a) {
        JSONObject r = StandInServer.ok();
        r.put("userid", a.userid);
        return r;
    }

    /** The first profile: nickname, numbers and the avatar picture. */
    private JSONObject setup(Map<String, Object> p) {
        StandInServer.Account a = server.accounts.get(str(p.get("userid")));
        if (a == null) {
            return StandInServer.code(404);
        }
        if (p.get("nickname") != null) {
            a.nickname = str(p.get("nickname"));
        }
        a.sex = intOf(p.get("sex"), a.sex);
        a.emotional = intOf(p.get("emotional"), a.emotional);
        a.jobtype = intOf(p.get("jobtype"), a.jobtype);
        a.agestage = intOf(p.get("agestage"), a.agestage);
        a.desire = intOf(p.get("desire"), a.desire);
        a.completed = true;
        return avatarReply(a, p.get("avatar"));
    }

    private JSONObject avatar(Map<String, Object> p) {
        StandInServer.Account a = server.accounts.get(str(p.get("userid")));
        if (a == null) {
            return StandInServer.code(404);
        }
        return avatarReply(a, p.get("avatar"));
    }

    /** Stores the picture as the avatar; answers {code, data: {avatar, avatars: Album}}. */
    private JSONObject avatarReply(StandInServer.Account a, Object picture) {
        if (picture instanceof byte[] && ((byte[]) picture).length > 0) {
            a.avatarPhoto = store((byte[]) picture);
            a.avatar = a.avatarPhoto.url;
        }
        JSONObject data = new JSONObject();
        data.put("avatar", a.avatar);
        if (a.avatarPhoto != null) {
            data.put("avatars", StandInServer.album(a.avatarPhoto));
        }
        JSONObject r = StandInServer.ok();
        r.put("data", data);
        return r;
    }

    /** Adds the uploaded picture (any file part) to the user's album. */
    private JSONObject addAlbum(Map<String, Object> p) {
        StandInServer.Account a = server.accounts.get(str(p.get("userid")));
        if (a == null) {
            return StandInServer.code(404);
        }
        byte[] picture = null;
        for (Object v : p.values()) {
            if (v instanceof byte[] && ((byte[]) v).length > 0) {
                picture = (byte[]) v;
            }
        }
        if (picture == null) {
            return StandInServer.code(400);
        }
        StandInServer.Photo photo = store(picture);
        a.albums.add(photo);
        JSONObject r = StandInServer.ok();
        r.put("id", String.valueOf(photo.id));
        r.put("did", a.userid);
        r.put("album", photo.url);
        r.put("maxalbum", photo.url);
        r.put("inputtime", String.valueOf(photo.inputtime));
        return r;
    }

    /** Records the report (uid: who reports, id: the reported, t: its kind). */
    private JSONObject report(Map<String, Object> p) {
        if (server.accounts.get(str(p.get("id"))) == null) {
            JSONObject r = StandInServer.code(404);
            r.put("error", "no such user");
            return r;
        }
        JSONObject rec = new JSONObject();
        rec.put("uid", str(p.get("uid")));
        rec.put("id", str(p.get("id")));
        rec.put("t", str(p.get("t")));
        rec.put("times", StandInServer.now());
        server.reports.add(rec);
        return StandInServer.ok();
    }

    /** The areas as MapUtils reads them: {code, data: [{id, name, longitude, latitude}]}. */
    private JSONObject latlngs() {
        JSONArray data = new JSONArray();
        for (JSONObject a : server.areas) {
            JSONObject o = new JSONObject();
            o.put("id", a.get("id"));
            o.put("name", a.get("name"));
            o.put("longitude", a.get("longitude"));
            o.put("latitude", a.get("latitude"));
            data.add(o);
        }
        JSONObject r = StandInServer.ok();
        r.put("data", data);
        return r;
    }

    /** Answers as WeChat's token service: the code given becomes the user's openid. */
    private void weChatToken(HttpExchange ex) throws IOException {
        // Only the code parameter is read here; the appid, secret and grant_type that WeChat's
        // service requires are ignored, so any caller is answered without its app being checked.
        Map<String, Object> p = params(ex);
        String code = str(p.get("code"));
        JSONObject r = new JSONObject();
        // Only an empty or missing code gives 40029 in this stub, while WeChat also answers 40029
        // for a code that has expired or has already been used once. Here any non-empty code
        // succeeds, as often as it is sent.
        if (code == null || code.isEmpty()) {
            r.put("errcode", 40029);
            r.put("errmsg", "invalid code");
        } else {
            r.put("access_token", "wxtoken_" + code);
            r.put("expires_in", 7200);
            r.put("refresh_token", "wxrefresh_" + code);
            // The openid is built from the code, so each new code yields a new openid and
            // therefore a new account in auth. WeChat instead returns the same openid for a given
            // user and app on every login, whatever code was issued.
            r.put("openid", "wx_" + code);
            r.put("scope", "snsapi_userinfo");
        }
        answer(ex, 200, "application/json; charset=utf-8", r.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** Serves a stored picture. */
    private void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] data;
        synchronized (server) {
            data = files.get(path);
        }
        if (data == null) {
            answer(ex, 404, "text/plain", new byte[0]);
            return;
        }
        boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        answer(ex, 200, png ? "image/png" : "image/jpeg", data);
    }

    private StandInServer.Photo store(byte[] picture) {
        StandInServer.Photo photo = new StandInServer.Photo();
        photo.id = nextPhotoId++;
        String path = "/uploadfile/" + photo.id + ".jpg";
        files.put(path, picture);
        photo.url = ROOT + path;
        photo.inputtime = StandInServer.now();
        return photo;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** Query and body parameters: text as String, file parts as byte[]. */
    private static Map<String, Object> params(HttpExchange ex) throws IOException {
        Map<String, Object> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0];
            parseMultipart(body, boundary.replace("\"", "").trim(), p);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String form, Map<String, Object> p) throws IOException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, Object> p) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2; // past the delimiter and its CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = next - 2; // the CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerParam(headers, "name");
            if (name != null) {
                boolean isFile = headerParam(headers, "filename") != null;
                p.put(name, isFile ? content : new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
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

    private static void answer(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static String str(Object o) {
        return o instanceof String ? (String) o : null;
    }

    private static Integer intOf(Object o, Integer fallback) {
        try {
            return o instanceof String ? Integer.valueOf(((String) o).trim()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
