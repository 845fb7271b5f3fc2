/*
 * Stand-in for the app's push server, which cannot be had: a Pomelo-style gate (port 3014) and
 * connector (port 3010) in memory on this machine, speaking one JSON object a line over TCP
 * (request {"id","route","body"}, reply {"id","body"}, push {"route","body"}). It also starts the
 * stand-in for the web server (WebPages, port 3080). Seed data: stubs/standin/seed.json; every new
 * account's portrait until it sets its own: stubs/standin/default_avatar.png.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The gate answers queryEntry with the connector's host and port; the connector keeps accounts,
 * rooms, messages and follows in memory and pushes room events to the other members. Start it with
 * main (a person) or start()/stop() (tests, in their own JVM). Every handler runs under the
 * server's lock.
 */
public final class StandInServer {

    public static final String HOST = "localhost";
    public static final int GATE_PORT = 3014;
    public static final int CONNECTOR_PORT = 3010;
    /** Read relative to the working directory, which is the project root. */
    public static final String SEED_FILE = "stubs/standin/seed.json";
    public static final String DEFAULT_AVATAR_FILE = "stubs/standin/default_avatar.png";

    /** Room kinds, as the app reads MUDResp.types. */
    static final int ROOM_PRIVATE = 0;
    static final int ROOM_PROVINCE = 1;
    static final int ROOM_TAG = 2;

    private static final int EXPLORE_PAGE = 20;
    private static final int MEMBER_PAGE = 20;
    private static final int HISTORY_PAGE = 10;
    private static final int FRIEND_PAGE = 20;
    private static final int FATE_COUNT = 10;
    private static final int TAG_BATCH = 6;

    private static StandInServer running;
    /** While false, the gate has no connector to hand out and refuses with 500. */
    private static volatile boolean connectorUp = true;

    // ---- seed
    final List<JSONObject> tags = new ArrayList<>();
    final List<JSONObject> areas = new ArrayList<>();

    // ---- state
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<String, Conn> online = new HashMap<>();
    final List<JSONObject> reports = new ArrayList<>();
    /** How many requests each route has had, so that a run can see what a screen asked for. */
    private final Map<String, Integer> served = new HashMap<>();
    private int nextUserId = 10001;
    private int nextJijiId = 600001;
    private final Random random = new Random();

    // ---- sockets
    private final List<ServerSocket> listeners = new ArrayList<>();
    private final List<Thread> acceptors = new ArrayList<>();
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private WebPages web;

    /** One user of the app. */
    static final class Account {
        String userid;
        String username;
        String password;
        String openid;
        Integer regtype;
        String token;
        String pkey;
        String nickname;
        String avatar;
        Photo avatarPhoto;
        Integer sex;
        Integer age;
        Integer emotional;
        Integer jobtype;
        Integer agestage;
        Integer desire;
        String job;
        String city;
        String birthday;
        String school;
        String sign;
        Integer pid;
        boolean completed;
        final List<Integer> tags = new ArrayList<>();
        final List<Photo> albums = new ArrayList<>();
        final Map<String, Long> follows = new LinkedHashMap<>();
        final Set<String> blocked = new LinkedHashSet<>();
        final Set<String> histories = new LinkedHashSet<>();
        final List<JSONObject> offline = new ArrayList<>();
        final Map<String, Integer> readRows = new HashMap<>();
    }

    /** One stored image. */
    static final class Photo {
        int id;
        String url;
        long inputtime;
    }

    /** A chat room: private (a pair), a province's group, or a tag's group. */
    static final class Room {
        String mudid;
        int types;
        final Set<String> users = new LinkedHashSet<>();
        final List<Msg> msgs = new ArrayList<>();
    }

    /** A message of a room; rows counts from 1 within its room. */
    static final class Msg {
        long rows;
        String userid;
        String toid;
        String msg;
        int types;
        long times;
        final Set<String> praisers = new LinkedHashSet<>();
    }

    // ------------------------------------------------------------------ life cycle

    /** Starts the gate, the connector and the web pages; a second call while running does nothing. */
    public static synchronized void start() throws IOException {
        if (running != null) {
            return;
        }
        StandInServer server = new StandInServer();
        server.loadSeed();
        try {
            server.listen(GATE_PORT, true);
            server.listen(CONNECTOR_PORT, false);
            server.web = new WebPages(server);
            server.web.start();
        } catch (IOException e) {
            server.shutdown();
            throw e;
        }
        running = server;
    }

    /** Stops everything and drops all state. */
    public static synchronized void stop() {
        if (running != null) {
            running.shutdown();
            running = null;
        }
    }

    /** Takes the connector out of the gate's answers, or puts it back. */
    public static void setConnectorUp(boolean up) {
        connectorUp = up;
    }

    /** The running server, or null. */
    public static synchronized StandInServer get() {
        return running;
    }

    /** Pushes "exception" to a signed-in user, as the real server does when its socket breaks. */
    public static void pushException(String userid) {
        StandInServer server = get();
        if (server != null) {
            synchronized (server) {
                server.push(userid, "exception", new JSONObject());
            }
        }
    }

    /** How many requests the route has had since the start. */
    public static int served(String route) {
        StandInServer server = get();
        if (server == null) {
            return 0;
        }
        synchronized (server) {
            return server.served.getOrDefault(route, 0);
        }
    }

    /** The reports received so far (uid, id, t, times), oldest first. */
    public static List<JSONObject> reports() {
        StandInServer server = get();
        if (server == null) {
            return new ArrayList<>();
        }
        synchronized (server) {
            return new ArrayList<>(server.reports);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server: gate " + HOST + ":" + GATE_PORT + ", connector "
                + HOST + ":" + CONNECTOR_PORT + ", web " + WebPages.ROOT);
        Thread.currentThread().join();
    }

    private void loadSeed() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8);
        JSONObject seed = JSON.parseObject(text);
        for (Object o : seed.getJSONArray("tags")) {
            tags.add((JSONObject) o);
        }
        for (Object o : seed.getJSONArray("areas")) {
            areas.add((JSONObject) o);
        }
    }

    private void listen(int port, boolean gate) throws IOException {
        final ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        listeners.add(ss);
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Conn c = new Conn(ss.accept(), gate);
                    conns.add(c);
                    c.start();
                } catch (IOException e) {
                    // closed by shutdown
                }
            }
        }, "standin-" + port);
        t.setDaemon(true);
        t.start();
        acceptors.add(t);
    }

    private void shutdown() {
        for (ServerSocket ss : listeners) {
            try {
                ss.close();
            } catch (IOException e) {
                // already closed
            }
        }
        // A socket closed during accept frees its port only once the accepting thread leaves.
        for (Thread t : acceptors) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        for (Conn c : conns) {
            c.close();
        }
        if (web != null) {
            web.stop();
        }
    }

    // ------------------------------------------------------------------ connections

    /** One client socket; after login it belongs to a user. */
    private final class Conn extends Thread {
        private final Socket socket;
        private final boolean gate;
        private OutputStream out;
        String userid;

        Conn(Socket socket, boolean gate) {
            super("standin-conn");
            setDaemon(true);
            this.socket = socket;
            this.gate = gate;
        }

        @Override
        public void run() {
            // Lines are read at once with no handshake or heartbeat, unlike Pomelo's own protocol,
            // which frames each packet with a type and length header and begins with a handshake.
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                out = socket.getOutputStream();
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    JSONObject packet = JSON.parseObject(line);
                    String route = packet.getString("route");
                    JSONObject body = packet.getJSONObject("body");
                    JSONObject reply;
                    synchronized (StandInServer.this) {
                        served.merge(route, 1, Integer::sum);
                        reply = handle(this, route, body != null ? body : new JSONObject());
                    }
                    // Every line gets a reply, even one without an id, whereas a Pomelo notify is
                    // never answered.
                    JSONObject answer = new JSONObject();
                    answer.put("id", packet.get("id"));
                    answer.put("body", reply);
                    send(answer);
                }
            } catch (IOException | RuntimeException e) {
                // the client went away or sent something unreadable
            } finally {
                close();
            }
        }

        /** On failure only the socket is closed; the reading thread then cleans up. */
        synchronized void send(JSONObject packet) {
            try {
                if (out != null) {
                    out.write((packet.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            conns.remove(this);
            synchronized (StandInServer.this) {
                if (userid != null && online.get(userid) == this) {
                    online.remove(userid);
                }
            }
        }
    }

    /** Sends a push {route, body} to a user if connected. */
    private void push(String userid, String route, JSONObject body) {
        Conn c = online.get(userid);
        if (c != null) {
            JSONObject packet = new JSONObject();
            packet.put("route", route);
            packet.put("body", body);
            c.send(packet);
        }
    }

    private void pushOthers(Room room, String from, String route, JSONObject body) {
        for (String uid : room.users) {
            if (!uid.equals(from)) {
                push(uid, route, body);
            }
        }
    }

    // ------------------------------------------------------------------ routes

    private JSONObject handle(Conn c, String route, JSONObject b) {
        if (c.gate) {
            if ("gate.gateHandler.queryEntry".equals(route)) {
                if (!connectorUp) {
                    return code(500);
                }
                JSONObject r = ok();
                r.put("host", HOST);
                r.put("port", CONNECTOR_PORT);
                return r;
            }
            return code(404);
        }
        switch (route) {
        case "connector.entryHandler.getjijiUID":
            return getJijiUID();
        case "connector.entryHandler.login":
            return login(c, b);
        case "connector.profilesHandler.online": {
            JSONObject r = ok();
            r.put("quan", online.size());
            return r;
        }
        default:
        }
        Account me = c.userid != null ? accounts.get(c.userid) : null;
        if (me == null) {
            return code(401);
        }
        switch (route) {
        case "connector.profilesHandler.getuse":
            return getUse(me, b);
        case "connector.userHandler.set_user_info":
            return setUserInfo(me, b);
        case "connector.userHandler.getalbum":
            return getAlbum(me, b);
        case "connector.userHandler.tag_list":
            return tagList(b);
        case "connector.userHandler.tag_use_upd":
            return tagUseUpd(me, b);
        case "connector.profilesHandler.fate":
            return fate(me);
        case "connector.profilesHandler.historys":
            return addHistory(me, b);
        case "connector.profilesHandler.gethistorys":
            return getHistorys(me);
        case "connector.profilesHandler.delhistorys":
            me.histories.clear();
            return ok();
        case "connector.friendsHandler.addfd":
            return follow(me, b);
        case "connector.friendsHandler.delfd":
            return unfollow(me, b);
        case "connector.friendsHandler.melike":
            return friendList(me, b, 1);
        case "connector.friendsHandler.helike":
            return friendList(me, b, 2);
        case "connector.friendsHandler.likes":
            return friendList(me, b, 3);
        case "connector.worldHandler.explore2":
            return explore(me, b);
        case "connector.worldHandler.hi":
            return sayHi(me, b);
        case "connector.worldHandler.defriend":
            return defriend(me, b);
        case "connector.mudHandler.create":
            return createRoom(me, b);
        case "connector.mudHandler.add":
            return joinRoom(me, rooms.get(b.getString("mudid")));
        case "connector.mudHandler.addmudpro":
            return joinProvince(me, b);
        case "connector.mudHandler.push":
            return sendToRoom(me, b);
        case "connector.mudHandler.praise":
            return praise(me, b);
        case "connector.mudHandler.msglist":
            return msgList(me, b);
        case "connector.mudHandler.revise":
            return revise(me, b);
        case "connector.mudHandler.exit":
            return exitRoom(me, b);
        case "connector.mudHandler.list":
            return listRooms(me);
        case "connector.mudHandler.info":
            return roomInfo(b);
        case "chat.chatHandler.send":
            return chat(me, b);
        default:
            return code(404);
        }
    }

    // ---- accounts

    /** Creates an account with a new user id, a default nickname and the default portrait. */
    Account newAccount() {
        Account a = new Account();
        a.userid = String.valueOf(nextUserId++);
        a.nickname = "用户" + a.userid;
        a.avatar = web.defaultAvatar.url;
        accounts.put(a.userid, a);
        return a;
    }

    Account findByOpenid(Integer regtype, String openid) {
        for (Account a : accounts.values()) {
            if (openid != null && openid.equals(a.openid)
                    && (regtype == null || regtype.equals(a.regtype))) {
                return a;
            }
        }
        return null;
    }

    Account findByUsername(String username) {
        for (Account a : accounts.values()) {
            if (username != null && username.equals(a.username)) {
                return a;
            }
        }
        return null;
    }

    private JSONObject getJijiUID() {
        String id;
        do {
            id = String.valueOf(nextJijiId++);
        } while (findByUsername(id) != null);
        JSONObject r = ok();
        r.put("jijiuid", id);
        return r;
    }

    /** By username + password, else by userid, else by openid. */
    private JSONObject login(Conn c, JSONObject b) {
        Account a;
        String username = b.getString("username");
        if (username != null && !username.isEmpty()) {
            a = findByUsername(username);
            if (a == null || a.password == null || !a.password.equals(b.getString("password"))) {
                return code(403);
            }
        } else if (b.getString("userid") != null && !b.getString("userid").isEmpty()) {
            a = accounts.get(b.getString("userid"));
        } else {
            a = findByOpenid(null, b.getString("openid"));
        }
        if (a == null) {
            return code(404);
        }
        if (b.getString("token") != null) {
            a.token = b.getString("token");
        }
        a.pkey = UUID.randomUUID().toString().replace("-", "");
        if (c.userid != null && online.get(c.userid) == c) {
            online.remove(c.userid);
        }
        c.userid = a.userid;
        online.put(a.userid, c);

        JSONObject data = new JSONObject();
        data.put("userid", a.userid);
        data.put("avatar", a.avatar);
        data.put("nickname", a.nickname);
        data.put("emotional", a.emotional);
        data.put("sex", a.sex);
        data.put("iscompleted", a.completed ? 1 : 0);
        data.put("pkey", a.pkey);
        data.put("msg", new JSONArray(new ArrayList<Object>(a.offline)));
        a.offline.clear();
        JSONObject r = ok();
        r.put("data", data);
        return r;
    }

    // ---- profiles

    private JSONObject getUse(Account me, JSONObject b) {
        Account a = target(me, b);
        if (a == null) {
            return code(404);
        }
        JSONObject d = new JSONObject();
        d.put("userid", a.userid);
        d.put("username", a.username);
        d.put("nickname", a.nickname);
        d.put("job", a.job);
        d.put("sex", a.sex);
        d.put("age", a.age);
        d.put("emotional", a.emotional);
        d.put("avatar", a.avatar);
        d.put("city", cityOf(a));
        d.put("birthday", a.birthday);
        d.put("school", a.school);
        d.put("sign", a.sign);
        if (a.avatarPhoto != null) {
            d.put("avatars", album(a.avatarPhoto));
        }
        JSONArray mudtags = new JSONArray();
        for (Integer tid : a.tags) {
            JSONObject t = findTag(tid);
            if (t != null) {
                mudtags.add(tagJson(t));
            }
        }
        d.put("mudtags", mudtags);
        d.put("openqq", Integer.valueOf(2).equals(a.regtype) ? 1 : 0);
        d.put("openwb", Integer.valueOf(1).equals(a.regtype) ? 1 : 0);
        d.put("openwx", Integer.valueOf(3).equals(a.regtype) ? 1 : 0);
        JSONObject r = ok();
        r.put("data", d);
        return r;
    }

    private JSONObject setUserInfo(Account me, JSONObject b) {
        if (b.containsKey("nickname")) {
            me.nickname = b.getString("nickname");
        }
        if (b.containsKey("sign")) {
            me.sign = b.getString("sign");
        }
        if (b.containsKey("sex")) {
            me.sex = b.getInteger("sex");
        }
        if (b.containsKey("age")) {
            me.age = b.getInteger("age");
        }
        if (b.containsKey("emotional")) {
            me.emotional = b.getInteger("emotional");
        }
        if (b.containsKey("job")) {
            me.job = b.getString("job");
        }
        if (b.containsKey("city")) {
            me.city = b.getString("city");
        }
        if (b.containsKey("birthday")) {
            me.birthday = b.getString("birthday");
        }
        if (b.containsKey("school")) {
            me.school = b.getString("school");
        }
        return ok();
    }

    private JSONObject getAlbum(Account me, JSONObject b) {
        Account a = target(me, b);
        if (a == null) {
            return code(404);
        }
        JSONArray list = new JSONArray();
        for (Photo p : a.albums) {
            list.add(album(p));
        }
        JSONObject r = ok();
        r.put("data", list);
        return r;
    }

    /** The Album shape: id, album (picture URL), maxalbum (same picture), inputtime (seconds). */
    static JSONObject album(Photo p) {
        JSONObject o = new JSONObject();
        o.put("id", p.id);
        o.put("album", p.url);
        o.put("maxalbum", p.url);
        o.put("inputtime", p.inputtime);
        return o;
    }

    /** The user named by body.userid, or the caller when none is named. */
    private Account target(Account me, JSONObject b) {
        String uid = b.getString("userid");
        return uid == null || uid.isEmpty() ? me : accounts.get(uid);
    }

    /** The short profile of user lists (User, FellowInfo, SimpleProfile): id, nickname, avatar. */
    private static JSONObject userJson(Account a) {
        JSONObject o = new JSONObject();
        o.put("userid", a.userid);
        o.put("nickname", a.nickname);
        o.put("avatar", a.avatar);
        return o;
    }

    private String cityOf(Account a) {
        return a.city != null ? a.city : areaName(a.pid);
    }

    // ---- tags and areas

    /** A batch of TAG_BATCH tags of the type, picked at random on each call. */
    private JSONObject tagList(JSONObject b) {
        Integer types = b.getInteger("types");
        int wanted = types != null ? types : 1;
        List<JSONObject> ofType = new ArrayList<>();
        for (JSONObject t : tags) {
            if (t.getIntValue("types") == wanted) {
                ofType.add(t);
            }
        }
        Collections.shuffle(ofType, random);
        JSONArray list = new JSONArray();
        for (JSONObject t : ofType.subList(0, Math.min(TAG_BATCH, ofType.size()))) {
            list.add(tagJson(t));
        }
        JSONObject r = ok();
        r.put("list", list);
        return r;
    }

    private static JSONObject tagJson(JSONObject t) {
        JSONObject o = new JSONObject();
        o.put("tid", t.get("tid"));
        o.put("title", t.get("title"));
        o.put("ioc", t.get("ioc"));
        return o;
    }

    private JSONObject findTag(Integer tid) {
        for (JSONObject t : tags) {
            if (tid != null && tid.equals(t.getInteger("tid"))) {
                return t;
            }
        }
        return null;
    }

    /** Sets the caller's tags and joins each tag's room. */
    private JSONObject tagUseUpd(Account me, JSONObject b) {
        JSONArray tids = b.getJSONArray("tids");
        me.tags.clear();
        JSONArray mudroom = new JSONArray();
        if (tids != null) {
            for (Object o : tids) {
                Integer tid = o == null ? null : Integer.valueOf(o.toString());
                if (findTag(tid) == null || me.tags.contains(tid)) {
                    continue;
                }
                me.tags.add(tid);
                Room room = room("t_" + tid, ROOM_TAG);
                enter(me, room);
                JSONObject base = new JSONObject();
                base.put("mudid", room.mudid);
                base.put("mrows", room.msgs.size());
                base.put("userct", room.users.size());
                JSONArray users = new JSONArray();
                for (String uid : room.users) {
                    users.add(Integer.valueOf(uid));
                }
                base.put("users", users);
                base.put("types", room.types);
                JSONObject m = new JSONObject();
                m.put("tid", tid);
                m.put("mudroom", base);
                mudroom.add(m);
            }
        }
        me.completed = true;
        JSONObject r = ok();
        r.put("mudroom", mudroom);
        return r;
    }

    JSONObject area(Integer id) {
        for (JSONObject a : areas) {
            if (id != null && id.equals(a.getInteger("id"))) {
                return a;
            }
        }
        return null;
    }

    private String areaName(Integer id) {
        JSONObject a = area(id);
        return a != null ? a.getString("name") : null;
    }

    // ---- discovery

    private List<Account> others(Account me) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a != me && !me.blocked.contains(a.userid) && !a.blocked.contains(me.userid)) {
                list.add(a);
            }
        }
        return list;
    }

    /**
     * The users of a province, a page (p, from 0) at a time; 404 when it has none. A pid also
     * records it as the caller's province; with no pid a province that has other users is picked
     * at random.
     */
    private JSONObject explore(Account me, JSONObject b) {
        Integer pid = b.getInteger("pid");
        int page = b.getInteger("p") != null ? Math.max(0, b.getInteger("p")) : 0;
        if (pid != null && area(pid) == null) {
            return code(404);
        }
        if (pid != null) {
            me.pid = pid;
        } else {
            List<Integer> peopled = new ArrayList<>();
            for (Account a : others(me)) {
                if (a.pid != null && !peopled.contains(a.pid)) {
                    peopled.add(a.pid);
                }
            }
            pid = peopled.isEmpty() ? areas.get(random.nextInt(areas.size())).getInteger("id")
                    : peopled.get(random.nextInt(peopled.size()));
        }
        List<Account> people = new ArrayList<>();
        for (Account a : others(me)) {
            if (pid.equals(a.pid)) {
                people.add(a);
            }
        }
        if (people.isEmpty()) {
            // nobody there: an error, so that callers do not pick from an empty list
            return code(404);
        }
        JSONArray list = new JSONArray();
        for (int i = page * EXPLORE_PAGE; i < people.size() && i < (page + 1) * EXPLORE_PAGE; i++) {
            Account a = people.get(i);
            JSONObject o = userJson(a);
            o.put("city", cityOf(a));
            o.put("status", online.containsKey(a.userid) ? 1 : 3);
            JSONArray albums = new JSONArray();
            for (Photo photo : a.albums) {
                albums.add(album(photo));
            }
            o.put("albums", albums);
            list.add(o);
        }
        JSONObject r = ok();
        r.put("pid", pid);
        r.put("numbers", people.size());
        r.put("list", list);
        return r;
    }

    private JSONObject fate(Account me) {
        List<Account> list = others(me);
        Collections.shuffle(list, random);
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.size() && i < FATE_COUNT; i++) {
            JSONObject o = userJson(list.get(i));
            o.put("sign", list.get(i).sign);
            o.put("city", cityOf(list.get(i)));
            out.add(o);
        }
        JSONObject r = ok();
        r.put("list", out);
        return r;
    }

    /** Opens (or reuses) the private room with the user and says "Hi!" in it. */
    private JSONObject sayHi(Account me, JSONObject b) {
        Account other = accounts.get(b.getString("userid"));
        if (other == null || other == me) {
            return code(404);
        }
        Room room = privateRoom(me, other);
        post(me, room, other.userid, "Hi!", 1);
        return ok();
    }

    private JSONObject defriend(Account me, JSONObject b) {
        Account other = accounts.get(b.getString("userid"));
        if (other == null) {
            return code(404);
        }
        me.blocked.add(other.userid);
        me.follows.remove(other.userid);
        return ok();
    }

    // ---- histories

    private JSONObject addHistory(Account me, JSONObject b) {
        Account other = accounts.get(b.getString("userid"));
        if (other == null) {
            return code(404);
        }
        me.histories.remove(other.userid);
        me.histories.add(other.userid);
        return ok();
    }

    private JSONObject getHistorys(Account me) {
        JSONArray list = new JSONArray();
        for (String uid : me.histories) {
            list.add(userJson(accounts.get(uid)));
        }
        JSONObject r = ok();
        r.put("list", list);
        return r;
    }

    // ---- follows

    private JSONObject follow(Account me, JSONObject b) {
        Account other = accounts.get(b.getString("userid"));
        if (other == null || other == me) {
            return code(404);
        }
        if (me.follows.containsKey(other.userid)) {
            return code(201);
        }
        me.follows.put(other.userid, now());
        return ok();
    }

    private JSONObject unfollow(Account me, JSONObject b) {
        Account other = accounts.get(b.getString("userid"));
        if (other == null) {
            return code(404);
        }
        me.follows.remove(other.userid);
        return ok();
    }

    /**
     * type 1: whom I follow; 2: who follow me; 3: both ways. Pages of p from 0, as FollowsFragment
     * asks for them; a page past the end answers 201.
     */
    private JSONObject friendList(Account me, JSONObject b, int type) {
        List<JSONObject> all = new ArrayList<>();
        for (Account a : accounts.values()) {
            boolean mine = me.follows.containsKey(a.userid);
            boolean theirs = a.follows.containsKey(me.userid);
            if (type == 1 && mine || type == 2 && theirs || type == 3 && mine && theirs) {
                JSONObject f = userJson(a);
                f.put("other", mine && theirs ? 1 : 0);
                f.put("times", type == 2 ? a.follows.get(me.userid) : me.follows.get(a.userid));
                all.add(f);
            }
        }
        int page = b.getInteger("p") != null ? Math.max(0, b.getInteger("p")) : 0;
        JSONArray data = new JSONArray();
        for (int i = page * FRIEND_PAGE; i < all.size() && i < (page + 1) * FRIEND_PAGE; i++) {
            data.add(all.get(i));
        }
        if (data.isEmpty()) {
            // no more to page: the app stops paging on 201
            return code(201);
        }
        JSONObject r = ok();
        r.put("data", data);
        r.put("max", all.size());
        return r;
    }

    // ---- rooms

    private Room room(String mudid, int types) {
        Room room = rooms.get(mudid);
        if (room == null) {
            room = new Room();
            room.mudid = mudid;
            room.types = types;
            rooms.put(mudid, room);
        }
        return room;
    }

    private Room privateRoom(Account a, Account b) {
        Room room = room(privateRoomId(a, b), ROOM_PRIVATE);
        room.users.add(a.userid);
        room.users.add(b.userid);
        return room;
    }

    /** Adds the user; tells the others (onMudAdd) when the user is new to the room. */
    private void enter(Account me, Room room) {
        if (room.users.add(me.userid)) {
            JSONObject body = new JSONObject();
            body.put("mudid", room.mudid);
            body.put("userid", me.userid);
            body.put("types", room.types);
            pushOthers(room, me.userid, "onMudAdd", body);
        }
    }

    private JSONObject roomJson(Room room) {
        JSONObject o = new JSONObject();
        o.put("mudid", room.mudid);
        o.put("types", room.types);
        o.put("users", new JSONArray(new ArrayList<Object>(room.users)));
        o.put("userct", room.users.size());
        o.put("rows", (long) room.msgs.size());
        o.put("online", onlineIn(room));
        return o;
    }

    private int onlineIn(Room room) {
        int n = 0;
        for (String uid : room.users) {
            if (online.containsKey(uid)) {
                n++;
            }
        }
        return n;
    }

    private JSONObject roomReply(Room room) {
        JSONObject r = roomJson(room);
        r.put("code", 200);
        return r;
    }

    private JSONObject createRoom(Account me, JSONObject b) {
        Account other = accounts.get(b.getString("userid"));
        if (other == null || other == me) {
            return code(404);
        }
        boolean isNew = !rooms.containsKey(privateRoomId(me, other));
        Room room = privateRoom(me, other);
        if (isNew) {
            JSONObject body = new JSONObject();
            body.put("mudid", room.mudid);
            body.put("userid", me.userid);
            body.put("types", room.types);
            push(other.userid, "onMudCreate", body);
        }
        return roomReply(room);
    }

    private static String privateRoomId(Account a, Account b) {
        boolean aFirst = Long.parseLong(a.userid) < Long.parseLong(b.userid);
        return "p_" + (aFirst ? a.userid + "_" + b.userid : b.userid + "_" + a.userid);
    }

    private JSONObject joinRoom(Account me, Room room) {
        if (room == null) {
            return code(404);
        }
        if (room.types == ROOM_PRIVATE && !room.users.contains(me.userid)) {
            return code(403);
        }
        enter(me, room);
        return roomReply(room);
    }

    /** The province's group room, "g_" + province id; joining also makes it the user's province. */
    private JSONObject joinProvince(Account me, JSONObject b) {
        Integer pid = b.getInteger("provinceid");
        if (area(pid) == null) {
            return code(404);
        }
        me.pid = pid;
        Room room = room("g_" + pid, ROOM_PROVINCE);
        enter(me, room);
        return roomReply(room);
    }

    private Msg post(Account me, Room room, String toid, String text, int types) {
        Msg m = new Msg();
        m.rows = room.msgs.size() + 1;
        m.userid = me.userid;
        m.toid = toid;
        m.msg = text;
        m.types = types;
        m.times = now();
        room.msgs.add(m);
        JSONObject body = new JSONObject();
        body.put("mudid", room.mudid);
        body.put("userid", me.userid);
        body.put("rows", m.rows);
        body.put("types", m.types);
        body.put("msg", m.msg);
        body.put("toid", m.toid);
        body.put("times", m.times);
        pushOthers(room, me.userid, "onMudChat", body);
        return m;
    }

    private JSONObject sendToRoom(Account me, JSONObject b) {
        Room room = rooms.get(b.getString("mudid"));
        if (room == null) {
            return code(404);
        }
        if (!room.users.contains(me.userid)) {
            return code(403);
        }
        Integer types = b.getInteger("types");
        Msg m = post(me, room, b.getString("toid"), b.getString("content"), types != null ? types : 1);
        JSONObject r = ok();
        r.put("cid", b.getString("cid"));
        r.put("rows", m.rows);
        return r;
    }

    private Msg findMsg(Room room, Long rows) {
        if (room == null || rows == null || rows < 1 || rows > room.msgs.size()) {
            return null;
        }
        return room.msgs.get((int) (rows - 1));
    }

    private JSONObject praise(Account me, JSONObject b) {
        Room room = rooms.get(b.getString("mudid"));
        Msg m = findMsg(room, b.getLong("rows"));
        if (m == null) {
            return code(404);
        }
        if (m.praisers.add(me.userid)) {
            JSONObject body = new JSONObject();
            body.put("mudid", room.mudid);
            body.put("userid", me.userid);
            body.put("rows", m.rows);
            body.put("times", now());
            body.put("avatar", me.avatar);
            pushOthers(room, me.userid, "onMudPraise", body);
        }
        return ok();
    }

    /** The messages with rows in (rows, rows + p], p defaulting to 10, oldest first. */
    private JSONObject msgList(Account me, JSONObject b) {
        Room room = rooms.get(b.getString("mudid"));
        if (room == null) {
            return code(404);
        }
        long from = b.getLong("rows") != null ? b.getLong("rows") : room.msgs.size() - HISTORY_PAGE;
        int count = b.getInteger("p") != null && b.getInteger("p") > 0 ? b.getInteger("p") : HISTORY_PAGE;
        JSONArray list = new JSONArray();
        for (long row = Math.max(1, from + 1); row <= from + count && row <= room.msgs.size(); row++) {
            Msg m = room.msgs.get((int) (row - 1));
            JSONObject o = new JSONObject();
            o.put("rows", m.rows);
            o.put("msg", m.msg);
            o.put("times", m.times);
            o.put("types", m.types);
            o.put("toid", m.toid);
            o.put("userid", m.userid);
            o.put("mypraise", m.praisers.contains(me.userid) ? 1 : 0);
            o.put("praise", m.praisers.size());
            JSONArray users = new JSONArray();
            for (String uid : m.praisers) {
                Account a = accounts.get(uid);
                JSONObject u = new JSONObject();
                u.put("userid", a.userid);
                u.put("nickname", a.nickname);
                u.put("avatar", a.avatar);
                users.add(u);
            }
            o.put("users", users);
            list.add(o);
        }
        JSONObject r = ok();
        r.put("mudlist", list);
        return r;
    }

    /** Records how far the caller has read a room. */
    private JSONObject revise(Account me, JSONObject b) {
        Room room = rooms.get(b.getString("mudid"));
        if (room == null) {
            return code(404);
        }
        Integer rows = b.getInteger("rows");
        me.readRows.put(room.mudid, rows != null ? rows : room.msgs.size());
        return ok();
    }

    private JSONObject exitRoom(Account me, JSONObject b) {
        Room room = rooms.get(b.getString("mudid"));
        if (room == null || !room.users.remove(me.userid)) {
            return code(404);
        }
        JSONObject body = new JSONObject();
        body.put("mudid", room.mudid);
        body.put("userid", me.userid);
        pushOthers(room, me.userid, "onMudExit", body);
        return ok();
    }

    private JSONObject listRooms(Account me) {
        JSONArray list = new JSONArray();
        for (Room room : rooms.values()) {
            if (room.users.contains(me.userid)) {
                list.add(roomJson(room));
            }
        }
        JSONObject r = ok();
        r.put("mudlist", list);
        return r;
    }

    /** The room with one page (p, from 1) of its member ids; userct is the whole count. */
    private JSONObject roomInfo(JSONObject b) {
        Room room = rooms.get(b.getString("mudid"));
        if (room == null) {
            return code(404);
        }
        int page = b.getInteger("p") != null ? Math.max(1, b.getInteger("p")) : 1;
        List<String> all = new ArrayList<>(room.users);
        JSONObject info = roomJson(room);
        info.put("users", new JSONArray(new ArrayList<Object>(
                all.subList(Math.min(all.size(), (page - 1) * MEMBER_PAGE),
                        Math.min(all.size(), page * MEMBER_PAGE)))));
        JSONObject r = ok();
        r.put("mudlist", info);
        return r;
    }

    // ---- one-to-one chat

    /** Pushes onChat to the receiver, or keeps it for the receiver's next login. */
    private JSONObject chat(Account me, JSONObject b) {
        Account other = accounts.get(b.getString("toid"));
        if (other == null) {
            return code(404);
        }
        if (other.blocked.contains(me.userid)) {
            return code(403);
        }
        Integer types = b.getInteger("types");
        JSONObject body = new JSONObject();
        body.put("foid", me.userid);
        body.put("msg", b.getString("content"));
        body.put("times", now());
        body.put("types", types != null ? types : 1);
        if (online.containsKey(other.userid)) {
            push(other.userid, "onChat", body);
        } else {
            body.put("mid", UUID.randomUUID().toString());
            body.put("toid", other.userid);
            other.offline.add(body);
        }
        return ok();
    }

    // ---- helpers

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static JSONObject code(int code) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        return r;
    }

    static JSONObject ok() {
        return code(200);
    }
}
