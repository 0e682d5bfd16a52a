package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend server: JDK HttpServer, state in memory, seeded from
 * stubs/data/backend.json. POST /&lt;name&gt; (form) answers the call of that name from the state; GET
 * cpu/&lt;channel&gt;/&lt;appId&gt; and page/&lt;name&gt; serve small pages. Every scalar in a reply is a string.
 * Also stands in for the app's download host: set as the JVM's HTTP proxy (http.proxyHost/http.proxyPort),
 * it gets GET http://downloads.example/android/app.apk and serves the bytes of stubs/data/app.apk.
 */
public class BackendServer implements HttpHandler {

    /** All state; tests read and change it directly (synchronize on the server while requests run). */
    public static class State {
        public Map<String, String> settings = new LinkedHashMap<>(), codes = new LinkedHashMap<>();
        public List<Map<String, String>> huodonglist = new ArrayList<>(), users = new ArrayList<>(),
                devices = new ArrayList<>(), keys = new ArrayList<>(), grants = new ArrayList<>(),
                attendance = new ArrayList<>(), punches = new ArrayList<>(), reports = new ArrayList<>(),
                calls = new ArrayList<>(), unlocks = new ArrayList<>(), orders = new ArrayList<>(),
                requests = new ArrayList<>();
    }

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] MESSAGE_LIST_FIELDS = {"id", "userid", "type", "wuyeid", "ctime", "info", "bak",
            "state", "vid", "picurl", "to_userid", "happen_v", "name", "phone"};
    public final State state;
    /** The update package served at GET android/app.apk. */
    public final File apk;
    private final Random random = new Random();
    private HttpServer server;
    private String base;

    public BackendServer() throws IOException {
        String dir = System.getProperty("dmt.stubs");
        File seed = new File(dir == null ? "stubs" : dir, "data/backend.json");
        try (Reader reader = new InputStreamReader(new FileInputStream(seed), "UTF-8")) {
            state = gson.fromJson(reader, State.class);
        }
        apk = new File(seed.getParentFile(), "app.apk");
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer();
        backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend at " + backend.url());
    }

    /** Starts on port (0 = a free one); returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Params of every request to api, in order (each with the api name under "api"). */
    public synchronized List<Map<String, String>> requests(String api) {
        return all(state.requests, "api", api);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        p.putAll(form(in.hasNext() ? in.next() : ""));
        int status = 200;
        String type = "text/html; charset=utf-8";
        byte[] out;
        if (path.endsWith(".png")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            out = png.toByteArray();
            type = "image/png";
        } else if (path.startsWith("cpu/") || path.startsWith("page/")) {
            out = html(path).getBytes("UTF-8");
        } else if (path.equals("android/app.apk")) {
            out = Files.readAllBytes(apk.toPath());
            type = "application/vnd.android.package-archive";
        } else {
            Map<String, String> logged = new LinkedHashMap<>(p);
            logged.put("api", path);
            state.requests.add(logged);
            Object reply;
            try {
                Method m = getClass().getDeclaredMethod(path, Map.class);
                reply = m.invoke(this, p);
            } catch (NoSuchMethodException e) {
                reply = row("msg", "no such api");
                status = 404;
            } catch (IllegalAccessException | InvocationTargetException e) {
                reply = row("msg", String.valueOf(e.getCause()));
                status = 500;
            }
            out = gson.toJson(reply).getBytes("UTF-8");
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private String html(String path) {
        String name = path.startsWith("cpu/") ? "资讯" : path.substring(5).replaceAll("[^\\w.-]", "");
        String body = "<h1>" + name + "</h1>";
        if (path.startsWith("cpu/")) {
            body += "<a href=\"" + base + "page/news1.html\">小区新闻一</a><br>"
                    + "<a href=\"" + base + "page/news2.html\">小区新闻二</a>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>"
                + body + "</body></html>";
    }

    // ---- account ----

    private Object login(Map<String, String> p) {
        Map<String, String> u = userOrNew(value(p, "phone"), "");
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : new String[]{"and_app_v", "and_update_must", "and_update_info"}) {
            r.put(k, value(state.settings, k));
        }
        for (String k : new String[]{"phone", "userid", "dakaset", "nickname", "autounlock", "videointercomcount"}) {
            r.put(k, value(u, k));
        }
        List<Map<String, String>> events = new ArrayList<>();
        for (Map<String, String> e : state.huodonglist) {
            Map<String, String> c = new LinkedHashMap<>();
            for (Map.Entry<String, String> f : e.entrySet()) {
                c.put(f.getKey(), f.getValue().replace("{base}", base));
            }
            events.add(c);
        }
        r.put("huodonglist", events);
        return r;
    }

    private Object sendVerifyCode(Map<String, String> p) {
        return row("code", newCode(value(p, "phone")));
    }

    private Object getVerifyCode(Map<String, String> p) {
        return row("code", newCode(value(p, "mainuserphone")));
    }

    private Object changePhone(Map<String, String> p) {
        Map<String, String> u = find(state.users, "userid", value(p, "userid"));
        String phone = value(p, "newphone");
        if (u == null || phone.isEmpty() || !value(p, "code").equals(state.codes.get(phone))
                || find(state.users, "phone", phone) != null) {
            return row("msg", "fail");
        }
        state.codes.remove(phone);
        u.put("phone", phone);
        return row("msg", "ok");
    }

    private Object updateAutoUnlock(Map<String, String> p) {
        Map<String, String> u = find(state.users, "userid", value(p, "userid"));
        if (u == null) {
            return row("msg", "fail");
        }
        u.put("autounlock", value(p, "autounlock"));
        return row("msg", "ok");
    }

    private Object uploadRegistrationId(Map<String, String> p) {
        Map<String, String> u = find(state.users, "userid", value(p, "userid"));
        if (u != null) {
            u.put("registration_id", value(p, "registration_id"));
        }
        return row("msg", "ok");
    }

    private Object uploadDeviceInfo(Map<String, String> p) {
        return row("msg", "ok");
    }

    private Object getRongToken(Map<String, String> p) {
        String id = value(p, "ronguserid");
        return row("code", "200", "userId", id,
                "token", "rc." + id + "." + Integer.toHexString(("dmt-rongcloud|" + id).hashCode()));
    }

    private Object submitFeedback(Map<String, String> p) {
        return row("msg", "ok");
    }

    // ---- keys ----

    private Object queryUserKeys(Map<String, String> p) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> g : all(state.grants, "userid", value(p, "userid"))) {
            Map<String, String> k = find(state.keys, "keyid", g.get("keyid"));
            for (String id : k == null ? new String[0] : value(k, "devices").split(",")) {
                Map<String, String> d = find(state.devices, "deviceid", id);
                if (d == null) {
                    continue;
                }
                boolean pending = "1".equals(d.get("pwchange"));
                rows.add(row("utokid", g.get("utokid"), "keyid", k.get("keyid"), "wuyeid", k.get("wuyeid"),
                        "state", g.get("state"), "remark", g.get("remark"), "floornumber", k.get("floornumber"),
                        "title", d.get("title"), "info", "", "x", "", "y", "", "address", d.get("address"),
                        "deviceid", id, "danyuanhao", d.get("danyuanhao"), "userid", g.get("userid"),
                        "keycount", String.valueOf(all(state.grants, "keyid", k.get("keyid")).size()),
                        "ctime", g.get("ctime"), "roomnumber", k.get("roomnumber"),
                        "password", pending ? d.get("newpassword") : d.get("password"), "pwchange", d.get("pwchange"),
                        "addsubkey", g.get("userid").equals(k.get("mainuserid")) ? "1" : "0", "rssi", d.get("rssi"),
                        "reserved1", d.get("password"), "reserved2", "", "reserved3", "", "reserved4", "",
                        "reserved5", "", "reserved6", ""));
            }
        }
        return rows;
    }

    private Object getKeyList(Map<String, String> p) {
        List<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> owner = find(state.users, "phone", value(p, "mainuserphone"));
        for (Map<String, String> k : owner == null ? new ArrayList<Map<String, String>>()
                : all(state.keys, "mainuserid", owner.get("userid"))) {
            Map<String, String> g = grant(owner.get("userid"), k.get("keyid"));
            rows.add(row("utokid", value(g, "utokid"), "keyid", k.get("keyid"), "mainuserid", owner.get("userid"),
                    "kwuyeid", k.get("wuyeid"), "roomnumber", k.get("roomnumber"), "floornumber", k.get("floornumber"),
                    "remark", value(g, "remark"), "phone", owner.get("phone"), "name", owner.get("nickname"),
                    "kaddress", k.get("address"), "state", value(g, "state")));
        }
        return rows;
    }

    /** An application waits disabled ("0") until the owner enables it (updateKeyState). */
    private Object applyKey(Map<String, String> p) {
        String userid = value(p, "subuserid"), keyid = value(p, "keyid");
        if (find(state.users, "userid", userid) == null || find(state.keys, "keyid", keyid) == null) {
            return row("msg", "0");
        }
        if (grant(userid, keyid) != null) {
            return row("msg", "9");
        }
        state.grants.add(row("utokid", nextId(state.grants, "utokid"), "userid", userid, "keyid", keyid,
                "state", "0", "remark", value(p, "remark"), "ctime", now()));
        return row("msg", "1");
    }

    private Object queryKeyList(Map<String, String> p) {
        List<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> k = find(state.keys, "keyid", value(p, "keyid"));
        for (Map<String, String> g : k == null ? new ArrayList<Map<String, String>>()
                : all(state.grants, "keyid", k.get("keyid"))) {
            rows.add(row("id", g.get("utokid"), "userid", g.get("userid"), "keyid", k.get("keyid"),
                    "mainuserid", k.get("mainuserid"), "wuyeid", k.get("wuyeid"), "state", g.get("state"),
                    "roomnumber", k.get("roomnumber"), "remark", g.get("remark"),
                    "phone", value(find(state.users, "userid", g.get("userid")), "phone")));
        }
        return rows;
    }

    private Object addKey(Map<String, String> p) {
        String keyid = value(p, "keyid");
        if (find(state.keys, "keyid", keyid) == null || value(p, "phone").isEmpty()) {
            return row("msg", "0");
        }
        String userid = userOrNew(value(p, "phone"), value(p, "name")).get("userid");
        if (grant(userid, keyid) != null) {
            return row("msg", "9");
        }
        state.grants.add(row("utokid", nextId(state.grants, "utokid"), "userid", userid, "keyid", keyid,
                "state", "1", "remark", value(p, "remark"), "ctime", now()));
        return row("msg", "1");
    }

    private Object deleteKey(Map<String, String> p) {
        Map<String, String> g = find(state.grants, "utokid", value(p, "utokid"));
        return row("msg", g != null && state.grants.remove(g) ? "ok" : "fail");
    }

    private Object updateKeyState(Map<String, String> p) {
        Map<String, String> g = find(state.grants, "utokid", value(p, "utokid"));
        if (g == null) {
            return row("msg", "fail");
        }
        g.put("state", value(p, "state"));
        return row("msg", "ok");
    }

    private Object postKeyList(Map<String, String> p) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> k : all(state.keys, "wuyeid", value(p, "wuyeid"))) {
            rows.add(row("keyid", k.get("keyid"), "title", k.get("title"), "floornumber", k.get("floornumber"),
                    "roomnumber", k.get("roomnumber")));
        }
        return rows;
    }

    private Object createPayOrder(Map<String, String> p) {
        String type = value(p, "pay_for_ali_or_wx"), no = value(p, "out_trade_no");
        if (!"ali".equals(type) && !"wx".equals(type)) {
            return row("code", "fail");
        }
        String sign = Integer.toHexString((type + "|" + no).hashCode());
        state.orders.add(row("out_trade_no", no, "type", type, "state", "unpaid", "ctime", now()));
        String body = "ali".equals(type)
                ? "app_id=" + value(state.settings, "ali_appid") + "&out_trade_no=" + no + "&total_amount=0.01&subject=key&sign=" + sign
                : gson.toJson(Collections.singletonMap("parameterMap", row("appid", value(state.settings, "wx_appid"),
                        "noncestr", Long.toHexString(random.nextLong()), "package", "Sign=WXPay",
                        "partnerid", value(state.settings, "wx_partnerid"), "prepayid", "wx" + no, "sign", sign,
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000))));
        return row("code", "ok", "body", body);
    }

    // ---- door locks ----

    private Object uploadUnlockRecord(Map<String, String> p) {
        Map<String, String> r = new LinkedHashMap<>(p);
        r.put("ctime", now());
        state.unlocks.add(r);
        return row("msg", "ok");
    }

    private Object checkPasswordChange(Map<String, String> p) {
        return row("pwchange", "1".equals(value(find(state.devices, "deviceid", value(p, "deviceid")), "pwchange")) ? "1" : "0");
    }

    /** The key's doors with a pending change take their new password. */
    private Object confirmPasswordChange(Map<String, String> p) {
        Map<String, String> k = find(state.keys, "keyid", value(p, "keyid"));
        for (String id : k == null ? new String[0] : value(k, "devices").split(",")) {
            Map<String, String> d = find(state.devices, "deviceid", id);
            if (d != null && "1".equals(d.get("pwchange"))) {
                d.put("password", d.get("newpassword"));
                d.put("newpassword", "");
                d.put("pwchange", "0");
            }
        }
        return row("msg", "ok");
    }

    // ---- video intercom ----

    private Object queryDevices(Map<String, String> p) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (int j = 1; j <= 5; j++) {
            Map<String, String> d = find(state.devices, "deviceid", value(p, "deviceid" + j));
            if (d != null && !value(p, "deviceid" + j).isEmpty()) {
                rows.add(row("title", d.get("title"), "wuyeid", d.get("wuyeid"), "address", d.get("address"),
                        "deviceid", d.get("deviceid"), "password", d.get("password"), "danyuanhao", d.get("danyuanhao")));
            }
        }
        return rows;
    }

    private Object getRoomsByDevice(Map<String, String> p) {
        String id = value(p, "deviceid");
        Map<String, String> d = find(state.devices, "deviceid", id);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> k : state.keys) {
            if (d != null && ("," + k.get("devices") + ",").contains("," + id + ",")) {
                rows.add(row("title", d.get("title"), "floornumber", k.get("floornumber"), "roomnumber", k.get("roomnumber"),
                        "userid", k.get("mainuserid"), "wuyeid", k.get("wuyeid"), "keyid", k.get("keyid"),
                        "state", value(grant(k.get("mainuserid"), k.get("keyid")), "state")));
            }
        }
        return rows;
    }

    private Object notifyCallTimeout(Map<String, String> p) {
        return row("msg", "ok");
    }

    private Object uploadCallRecord(Map<String, String> p) {
        state.calls.add(row("id", nextId(state.calls, "id"), "visitoruserid", value(p, "visitoruserid"),
                "userid", value(p, "userid"), "state", value(p, "state"), "intertime", toEpochMillis(value(p, "intertime")),
                "endtime", toEpochMillis(value(p, "endtime")), "ktitlefloorroom_v", value(p, "ktitlefloorroom_v"),
                "wuyeid", value(p, "wuyeid"), "picurl", value(p, "picurl")));
        Map<String, String> callee = find(state.users, "userid", value(p, "userid"));
        if (callee != null && "1".equals(value(p, "state"))) {
            callee.put("videointercomcount", String.valueOf(Integer.parseInt(value(callee, "videointercomcount")) + 1));
        }
        return row("msg", "ok");
    }

    private Object queryCallRecordList(Map<String, String> p) {
        String userid = value(p, "userid");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> c : state.calls) {
            if (userid.equals(c.get("userid")) || userid.equals(c.get("visitoruserid"))) {
                rows.add(c);
            }
        }
        Collections.sort(rows, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return Long.compare(Long.parseLong(b.get("intertime")), Long.parseLong(a.get("intertime")));
            }
        });
        return page(rows, p);
    }

    /** The callee opens the caller's door: a type-2 unlock by the owner of registrationid. */
    private Object openDoor(Map<String, String> p) {
        state.unlocks.add(row("userid", value(find(state.users, "registration_id", value(p, "registrationid")), "userid"),
                "keyid", "", "state", "0", "type", value(p, "unlock_type"), "deviceid", value(p, "deviceid"),
                "to_userid", value(p, "to_userid"), "ctime", now()));
        return row("msg", "ok");
    }

    /** Stored with the fields it was sent (the "" key included), plus id, ctime, reporter's name/phone, wuyeid. */
    private Object sendReport(Map<String, String> p) {
        Map<String, String> r = new LinkedHashMap<>(p);
        Map<String, String> u = find(state.users, "userid", value(p, "userid"));
        r.put("id", nextId(state.reports, "id"));
        r.put("ctime", now());
        r.put("name", value(u, "nickname"));
        r.put("phone", value(u, "phone"));
        if (!r.containsKey("wuyeid")) {
            Map<String, String> g = find(state.grants, "userid", value(p, "userid"));
            r.put("wuyeid", value(find(state.keys, "keyid", value(g, "keyid")), "wuyeid"));
        }
        state.reports.add(r);
        return row("msg", "ok");
    }

    // ---- reports ----

    private Object queryOwnerInformList(Map<String, String> p) {
        List<Map<String, String>> rows = all(state.reports, "userid", value(p, "userid"));
        Collections.reverse(rows);
        return page(rows, p);
    }

    private Object postMessageList(Map<String, String> p) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : all(state.reports, "wuyeid", value(p, "wuyeid"))) {
            Map<String, String> item = new LinkedHashMap<>();
            for (String f : MESSAGE_LIST_FIELDS) {
                item.put(f, value(r, f));
            }
            rows.add(0, item);
        }
        return page(rows, p);
    }

    // ---- attendance ----

    private Object getAttendance(Map<String, String> p) {
        Map<String, Object> attr = new LinkedHashMap<>();
        attr.put("doordakalist", all(state.attendance, "userid", value(p, "userid")));
        List<Map<String, String>> others = new ArrayList<>();
        for (Map<String, String> a : state.attendance) {
            if (!value(p, "userid").equals(a.get("userid"))
                    && value(p, "userid").equals(value(find(state.keys, "keyid", a.get("keyid_daka")), "mainuserid"))) {
                others.add(a);
            }
        }
        attr.put("promainuserdakalist", others);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", "ok");
        r.put("data", now());
        r.put("attr", attr);
        return r;
    }

    private Object punchCard(Map<String, String> p) {
        if (find(state.attendance, "id", value(p, "dakaid")) == null) {
            return row("code", "fail");
        }
        state.punches.add(row("userid", value(p, "userid"), "dakaid", value(p, "dakaid"), "keyid", value(p, "keyid"),
                "wuyeid", value(p, "wuyeid"), "time", now()));
        return row("code", "ok");
    }

    /** One row per day of the month with a punch: first/last punch ("" until a second one). */
    private Object getMonthAttendance(Map<String, String> p) throws ParseException {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        TreeMap<String, List<Map<String, String>>> days = new TreeMap<>();
        for (Map<String, String> punch : all(state.punches, "userid", value(p, "userid"))) {
            String d = day.format(new Date(Long.parseLong(punch.get("time"))));
            if (d.startsWith(value(p, "month"))) {
                if (!days.containsKey(d)) {
                    days.put(d, new ArrayList<Map<String, String>>());
                }
                days.get(d).add(punch);
            }
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, String>>> e : days.entrySet()) {
            long first = Long.MAX_VALUE, last = 0;
            for (Map<String, String> punch : e.getValue()) {
                first = Math.min(first, Long.parseLong(punch.get("time")));
                last = Math.max(last, Long.parseLong(punch.get("time")));
            }
            Map<String, String> a = find(state.attendance, "id", e.getValue().get(0).get("dakaid"));
            rows.add(row("daka_time", String.valueOf(day.parse(e.getKey()).getTime()),
                    "shangban_time", value(a, "shangban_time"), "xiaban_time", value(a, "xiaban_time"),
                    "first_daka_time", String.valueOf(first), "last_daka_time", e.getValue().size() > 1 ? String.valueOf(last) : ""));
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", "ok");
        r.put("data", rows);
        return r;
    }

    // ---- helpers ----

    private String newCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        state.codes.put(phone, code);
        return code;
    }

    private Map<String, String> userOrNew(String phone, String nickname) {
        Map<String, String> u = find(state.users, "phone", phone);
        if (u == null) {
            u = row("userid", nextId(state.users, "userid"), "phone", phone, "nickname", nickname,
                    "autounlock", "0", "dakaset", "0", "videointercomcount", "0");
            state.users.add(u);
        }
        return u;
    }

    private Map<String, String> grant(String userid, String keyid) {
        for (Map<String, String> g : all(state.grants, "userid", userid)) {
            if (g.get("keyid").equals(keyid)) {
                return g;
            }
        }
        return null;
    }

    public static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        List<Map<String, String>> found = all(list, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public static List<Map<String, String>> all(List<Map<String, String>> list, String key, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> m : list) {
            if (value != null && value.equals(m.get(key))) {
                found.add(m);
            }
        }
        return found;
    }

    /** Value or "" (also for a null map). */
    private static String value(Map<String, String> m, String key) {
        String value = m == null ? null : m.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return m;
    }

    private static String nextId(List<Map<String, String>> list, String key) {
        long max = 0;
        for (Map<String, String> m : list) {
            max = Math.max(max, Long.parseLong(value(m, key).isEmpty() ? "0" : m.get(key)));
        }
        return String.valueOf(max + 1);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** "yyyy-MM-dd HH:mm:ss" (as the app sends times) to epoch ms. */
    private static String toEpochMillis(String time) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
        } catch (ParseException e) {
            return time.matches("\\d+") ? time : now();
        }
    }

    private static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> p) {
        int size = value(p, "pagesize").matches("\\d+") ? Integer.parseInt(p.get("pagesize")) : 20;
        int no = value(p, "pageno").matches("\\d+") ? Math.max(1, Integer.parseInt(p.get("pageno"))) : 1;
        int from = Math.min(rows.size(), (no - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body == null || body.isEmpty() ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }
}
