/*
 * Stand-in back office, part of BackendServer (tests only): the in-memory state and every endpoint of the
 * real servers the app calls. Item field names are listed in BackendServer.
 */
package com.welrafen.yrktp.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Api {
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** A business error: answered as HTTP 200 with this status and message. */
    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg, null, false, false);
            this.status = status;
        }
    }

    /** seed.json: what only the real back office creates. */
    static final class Seed {
        String tel;
        Doctor doctor;
        List<Map<String, String>> routine;
        List<Plan> plans;
        List<Msg> messages;
        Pack app, firmware;
        Map<String, Map<String, String>> pages;
        Map<String, String> problems;
    }

    static final class Doctor {
        Map<String, String> info;
        List<String> am, pm;
        int visits;
    }

    static final class Plan {
        String id, title, doctor;
        int start, days;
        List<Map<String, String>> scheme, acute;
        List<Taken> acuteTaken;
    }

    /** An as-needed dose the clinic recorded: drug id, days from today, time of day. */
    static final class Taken {
        String id, time;
        int day;
    }

    static final class Msg {
        String id, title, txt;
        int type, hours;
        List<String> img;
    }

    static final class Pack {
        String android, version, file;
        Map<String, String> entries;
    }

    static final class User {
        final Map<String, String> f = new LinkedHashMap<>();
        String password, token;
        Map<String, Object> ring;
        final List<Report> reports = new ArrayList<>();
        final List<Map<String, Object>> pfts = new ArrayList<>(), bookings = new ArrayList<>(), quests = new ArrayList<>();
        final List<Intake> intakes = new ArrayList<>();
        final Set<String> read = new HashSet<>();
    }

    static final class Report {
        String id;
        long up, stime, etime;
        double[] spo, hr;
        final Map<String, Object> figs = new LinkedHashMap<>();
    }

    static final class Intake {
        LocalDateTime at = LocalDateTime.now();
        String type, planid, drugid;
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String IMG = "http://app.example/img/", DL = "http://app.example/download/",
            PAGE = "http://api.service.example/api/Page/", HTML = "text/html; charset=utf-8";
    private static final String[] WEEK = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    private static final String[] PROFILE = {"rname", "idcard", "visitid", "sex", "birthday", "height", "weight", "height_a",
            "weight_a", "nation", "pef", "smoking_history", "comorbidities", "device_token", "device_mac", "safe_value", "evalue"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    Seed seed;
    final Map<String, String> lastCode = new HashMap<>();
    String newestCode;
    private final Map<String, User> users = new LinkedHashMap<>(), tokens = new HashMap<>();
    private final Map<String, Object[]> codes = new HashMap<>();
    private final Map<String, Report> reportsById = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private int seq = 1, uidSeq = 10001;

    Api() {
        try (Reader r = new InputStreamReader(seedStream(), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(r, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("seed.json unreadable", e);
        }
        files.put(seed.app.file.toLowerCase(Locale.ROOT), zip(seed.app.entries));
        files.put(seed.firmware.file.toLowerCase(Locale.ROOT), zip(seed.firmware.entries));
    }

    /** Tests: the back office's data under this key of seed.json replaced by json (users and their state stay). */
    void reseed(String key, String json) {
        JsonObject s = GSON.toJsonTree(seed).getAsJsonObject();
        s.add(key, JsonParser.parseString(json));
        seed = GSON.fromJson(s, Seed.class);
    }

    private static InputStream seedStream() throws IOException {
        InputStream in = Api.class.getResourceAsStream("seed.json");
        return in != null ? in : new FileInputStream("stubs/host/com/welrafen/yrktp/host/seed.json");
    }

    Reply handle(String rawPath, Map<String, String> p) {
        String path = rawPath.toLowerCase(Locale.ROOT).replaceAll("(.)/+$", "$1");
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            return image(path.substring(5, path.length() - 4));
        }
        if (path.startsWith("/download/") && files.containsKey(path.substring(10))) {
            String name = path.substring(10);
            return new Reply(200, name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/zip", files.get(name));
        }
        if (path.startsWith("/api/page/")) {
            return page(path.substring(10), rawPath.substring(10));
        }
        Object out;
        try {
            out = path.startsWith("/api/") ? route(path, p) : null;
        } catch (Fail f) {
            out = map("status", f.status, "msg", f.getMessage(), "data", null);
        }
        if (out == null) {
            return new Reply(404, "text/plain; charset=utf-8", ("no such path: " + rawPath).getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private Object route(String path, Map<String, String> p) {
        switch (path) {
            case "/api/users/sendcode": {
                String phone = phone(p.get("phone")), type = need(p, "type"), code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone + "#" + type, new Object[]{code, System.currentTimeMillis() + 10 * 60 * 1000});
                lastCode.put(phone, code);
                newestCode = code;
                System.out.println("[server] code for " + phone + " : " + code + " (type " + type + ")");
                return ok("验证码已发送", null);
            }
            case "/api/users/quick_login": {
                String phone = phone(p.get("phone"));
                checkCode(phone, "4", p.get("vcode"));
                User u = signIn(users.containsKey(phone) ? users.get(phone) : newUser(phone));
                return u.f.get("idcard") == null ? ok(u.token, null) : ok("登录成功", profile(u));
            }
            case "/api/users/login": {
                User u = users.get(phone(p.get("phone")));
                check(u != null, "该手机号未注册");
                check(u.password != null, "该账号未设置密码，请使用验证码登录");
                check(u.password.equals(p.get("password")), "密码错误");
                return ok("登录成功", profile(signIn(u)));
            }
            case "/api/users/register": {
                String phone = phone(p.get("phone")), pw = password(p.get("password"));
                check(!users.containsKey(phone), "该手机号已注册");
                checkCode(phone, "1", p.get("vcode"));
                User u = newUser(phone);
                u.password = pw;
                return ok("注册成功", profile(signIn(u)));
            }
            case "/api/users/forgetpassword": {
                String phone = phone(p.get("phone")), pw = password(p.get("password"));
                check(users.containsKey(phone), "该手机号未注册");
                checkCode(phone, "2", p.get("vcode"));
                users.get(phone).password = pw;
                return ok("密码已重置，请重新登录", null);
            }
            case "/api/center/commponproblem": {
                String name = seed.problems.get(p.get("category")); // a category without a page: an empty list
                return ok("获取成功", map("tel", seed.tel, "list", name == null ? Collections.emptyList()
                        : Collections.singletonList(map("url", PAGE + name + ".html", "title", seed.pages.get(name).get("title")))));
            }
            default:
                return routeUser(path, p);
        }
    }

    private Object routeUser(String path, Map<String, String> p) {
        User u = tokens.get(p.get("token"));
        if (u == null) {
            throw new Fail(101, "登录已失效，请重新登录");
        }
        switch (path) {
            case "/api/users/getuserinfo":
                return ok("获取成功", profile(u));
            case "/api/users/editinfo":
                for (String k : PROFILE) {
                    if (p.containsKey(k)) {
                        u.f.put(k, clean(k, p.get(k).trim()));
                    }
                }
                return ok("修改成功", profile(u));
            case "/api/users/changepassword": {
                String pw = password(p.get("password"));
                check(u.password == null || u.password.equals(p.get("oldpassword")), "原密码错误");
                u.password = pw;
                return ok("密码修改成功", null);
            }
            case "/api/users/changephone": {
                String phone = phone(p.get("phone"));
                check(!users.containsKey(phone), "该手机号已被注册");
                checkCode(phone, "3", p.get("vcode"));
                users.remove(u.f.get("phone"));
                u.f.put("phone", phone);
                users.put(phone, u);
                return ok("手机号修改成功", profile(u));
            }
            case "/api/users/cancellation":
                users.remove(u.f.get("phone"));
                tokens.remove(u.token);
                return ok("账号已注销", null);
            case "/api/center/redpointhint":
                return ok("获取成功", map("msg", String.valueOf(unread(u))));
            case "/api/users/getringinfo":
                return ok(u.ring == null ? "未绑定戒指" : "获取成功", u.ring);
            case "/api/users/ringbinding":
                return ringBinding(u, p);
            case "/api/users/getversion": {
                boolean android = "1".equals(p.get("type"));
                return ok("获取成功", map("android", android ? seed.app.android : "", "filepath", android ? DL + seed.app.file : ""));
            }
            case "/api/users/getfirmware": {
                String have = p.get("fir_version");
                return ok("获取成功", map("version", seed.firmware.version, "filepath", DL + seed.firmware.file, "name", seed.firmware.file,
                        "update", have != null && newer(seed.firmware.version, have) ? "1" : "0"));
            }
            case "/api/center/mymsg":
                return myMsg(u, p);
            case "/api/center/msgdetails": {
                Msg m = seed.messages.stream().filter(x -> x.id.equals(p.get("msgid"))).findFirst().orElseThrow(() -> new Fail(1, "消息不存在"));
                u.read.add(m.id);
                return ok("获取成功", map("id", m.id, "title", m.title, "txt", m.txt, "ctime", msgTime(m),
                        "imgpath", m.img == null || m.img.isEmpty() ? null : m.img));
            }
            case "/api/center/mydoctor":
                return ok("获取成功", myDoctor(u));
            case "/api/appiontment/appiontmentdoctor":
                return book(u, p);
            case "/api/center/appointmentrec": {
                List<Map<String, Object>> all = new ArrayList<>(u.bookings);
                Collections.reverse(all);
                return ok("获取成功", map("list", page(all, p.get("page"), 10)));
            }
            case "/api/center/medicineplan": {
                List<Object> plans = new ArrayList<>();
                for (Plan pl : seed.plans) {
                    plans.add(map("id", pl.id, "title", pl.title, "sdate", start(pl).toString(), "edate", end(pl).toString(),
                            "doctor", pl.doctor, "scheme", pl.scheme, "acute", pl.acute));
                }
                return ok("获取成功", map("list", plans));
            }
            case "/api/scheme/getroutine": {
                List<Object> out = new ArrayList<>();
                for (Map<String, String> d : seed.routine) {
                    out.add(with(d, "status", taken(u, null, LocalDate.now()) ? "1" : "0"));
                }
                return ok("获取成功", out);
            }
            case "/api/scheme/takemedicine":
                return takeMedicine(u, p);
            case "/api/center/usemedicinerec":
                return medicineRec(u, p);
            case "/api/center/usemedicinedetail":
                return medicineDetail(u, p);
            case "/api/center/sub_questionnaire": {
                String title = need(p, "title"), score = String.valueOf(integer(need(p, "score")));
                Object result;
                try {
                    result = GSON.fromJson(need(p, "result"), List.class);
                } catch (RuntimeException e) {
                    throw new Fail(1, "问卷结果格式错误");
                }
                Map<String, Object> q = map("id", next(), "title", title, "score", score, "result", result, "ctime", now());
                u.quests.add(q);
                return ok("提交成功", map("id", q.get("id"), "score", score));
            }
            case "/api/scheme/report":
                return ok("上传成功", map("rid", report(u, p).id));
            case "/api/scheme/myreport":
                return myReport(u, p);
            case "/api/users/getreportlog":
                return reportLog(u, p);
            case "/api/scheme/pft":
                return pft(u, p);
            default:
                return null;
        }
    }

    // ---- account ----

    private User newUser(String phone) {
        User u = new User();
        String uid = String.valueOf(uidSeq++);
        u.f.put("uid", uid);
        u.f.put("phone", phone);
        for (String k : PROFILE) {
            u.f.put(k, "");
        }
        u.f.put("idcard", null);
        u.f.put("sex", "0");
        u.f.put("pef", "0");
        u.f.put("safe_value", "0");
        u.f.put("evalue", "0");
        u.f.put("avator", IMG + "avatar/" + uid + ".png");
        u.f.put("doctorid", seed.doctor.info.get("uid"));
        // past weekly visits the clinic booked for the patient (the last one missed)
        for (int i = seed.doctor.visits; i > 0; i--) {
            LocalDate day = LocalDate.now().minusWeeks(i);
            u.bookings.add(map("id", next(), "date", day.toString(), "apm", "1", "status", i == 1 ? "3" : "2",
                    "doctor", seed.doctor.info.get("rname"), "ctime", day.minusDays(3).atTime(9, 0).format(TIME)));
        }
        for (Plan pl : seed.plans) {
            for (Taken t : pl.acuteTaken) {
                Intake i = new Intake();
                i.at = LocalDate.now().plusDays(t.day).atTime(LocalTime.parse(t.time));
                i.type = "1";
                i.planid = pl.id;
                i.drugid = t.id;
                u.intakes.add(i);
            }
        }
        users.put(phone, u);
        return u;
    }

    private User signIn(User u) {
        tokens.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u);
        return u;
    }

    private Map<String, Object> profile(User u) {
        Map<String, Object> m = new LinkedHashMap<>(u.f);
        m.put("token", u.token);
        m.put("msg", String.valueOf(unread(u)));
        return m;
    }

    /** Values as the readers need them: sex "1"/"2" ("0" unknown), pef a whole number, an empty idcard unset. */
    private static String clean(String key, String v) {
        switch (key) {
            case "sex":
                return "男".equals(v) || "1".equals(v) ? "1" : "女".equals(v) || "2".equals(v) ? "2" : "0";
            case "pef":
                try {
                    return String.valueOf(Math.round(Double.parseDouble(v)));
                } catch (NumberFormatException e) {
                    return "0";
                }
            case "idcard":
                return v.isEmpty() ? null : v;
            default:
                return v;
        }
    }

    private void checkCode(String phone, String type, String vcode) {
        Object[] c = codes.get(phone + "#" + type);
        check(c != null && c[0].equals(vcode == null ? "" : vcode.trim()), "验证码错误");
        codes.remove(phone + "#" + type);
        check((Long) c[1] >= System.currentTimeMillis(), "验证码已过期，请重新获取");
    }

    private static String phone(String s) {
        check(s != null && s.trim().matches("1\\d{10}"), "请输入正确的手机号");
        return s.trim();
    }

    private static String password(String s) {
        check(s != null && s.length() >= 6, "密码长度不能少于6位");
        return s;
    }

    private Object ringBinding(User u, Map<String, String> p) {
        if ("2".equals(p.get("type"))) {
            u.ring = null;
            u.f.put("device_mac", "");
            u.f.put("device_token", "");
            return ok("解绑成功", null);
        }
        check("1".equals(p.get("type")), "参数错误");
        u.ring = map("size", p.get("size"), "sn", need(p, "sn"), "mac", need(p, "mac"), "fir_version", p.get("fir_version"),
                "hw_version", p.get("hw_version"), "device_token", p.get("device_token"));
        u.f.put("device_mac", p.get("mac"));
        if (p.get("device_token") != null) {
            u.f.put("device_token", p.get("device_token"));
        }
        return ok("绑定成功", u.ring);
    }

    /** Dotted version a newer than b. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    private static int num(String s) {
        String d = s.replaceAll("\\D", "");
        return d.isEmpty() || d.length() > 9 ? 0 : Integer.parseInt(d);
    }

    // ---- messages and doctor ----

    private Object myMsg(User u, Map<String, String> p) {
        List<Msg> all = new ArrayList<>();
        for (Msg m : seed.messages) {
            if (blank(p.get("type")) || String.valueOf(m.type).equals(p.get("type").trim())) {
                all.add(m);
            }
        }
        all.sort((a, b) -> Integer.compare(a.hours, b.hours));
        List<Object> out = new ArrayList<>();
        for (Msg m : page(all, p.get("page"), 10)) {
            out.add(map("id", m.id, "type", String.valueOf(m.type), "title", m.title, "txt", m.txt, "ctime", msgTime(m),
                    "isread", u.read.contains(m.id) ? "1" : "0"));
        }
        return ok("获取成功", map("list", out));
    }

    private static String msgTime(Msg m) {
        return LocalDateTime.now().minusHours(m.hours).withSecond(0).format(TIME);
    }

    private int unread(User u) {
        return (int) seed.messages.stream().filter(m -> !u.read.contains(m.id)).count();
    }

    /** The user's doctor with 7 days from tomorrow: the weekly am/pm schedule and this user's bookings (none without a schedule). */
    private Object myDoctor(User u) {
        Doctor d = seed.doctor;
        if (!d.info.get("uid").equals(u.f.get("doctorid"))) {
            return map();
        }
        List<Object> days = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            LocalDate day = LocalDate.now().plusDays(i);
            String w = WEEK[day.getDayOfWeek().getValue() - 1];
            days.add(map("week", w, "date", day.format(DateTimeFormatter.ofPattern("MM-dd")), "dates", day.toString(),
                    "isam", d.am.contains(w) ? "1" : "0", "ispm", d.pm.contains(w) ? "1" : "0",
                    "amstatus", slot(u, day, "1", d.am.contains(w)), "pmstatus", slot(u, day, "2", d.pm.contains(w))));
        }
        Map<String, Object> out = new LinkedHashMap<>(d.info);
        if (!d.am.isEmpty() || !d.pm.isEmpty()) {
            out.put("visitDay", days);
        }
        return out;
    }

    private static String slot(User u, LocalDate day, String apm, boolean sits) {
        Map<String, Object> b = booking(u, day, apm);
        return b != null ? (String) b.get("status") : sits ? "0" : "";
    }

    private static Map<String, Object> booking(User u, LocalDate day, String apm) {
        return u.bookings.stream().filter(b -> day.toString().equals(b.get("date")) && apm.equals(b.get("apm"))).findFirst().orElse(null);
    }

    private Object book(User u, Map<String, String> p) {
        Doctor d = seed.doctor;
        check(d.info.get("uid").equals(p.get("uid")) && d.info.get("uid").equals(u.f.get("doctorid")), "医生不存在");
        LocalDate day = day(need(p, "date"));
        String apm = need(p, "apm");
        check("1".equals(apm) || "2".equals(apm), "参数错误");
        check(day.isAfter(LocalDate.now()) && !day.isAfter(LocalDate.now().plusDays(7)), "只能预约未来七天内的门诊");
        check(("1".equals(apm) ? d.am : d.pm).contains(WEEK[day.getDayOfWeek().getValue() - 1]), "医生该时段不出诊");
        check(booking(u, day, apm) == null, "该时段已预约");
        Map<String, Object> b = map("id", next(), "date", day.toString(), "apm", apm, "status", "1", "doctor", d.info.get("rname"), "ctime", now());
        u.bookings.add(b);
        return ok("预约成功，等待医生确认", b);
    }

    // ---- medication ----

    private Plan plan(String id) {
        return seed.plans.stream().filter(pl -> pl.id.equals(id == null ? "" : id.trim())).findFirst()
                .orElseThrow(() -> new Fail(1, "用药方案不存在"));
    }

    private static LocalDate start(Plan pl) {
        return LocalDate.now().plusDays(pl.start);
    }

    private static LocalDate end(Plan pl) {
        return start(pl).plusDays(pl.days - 1);
    }

    /** [from, to] clipped to the plan and to today; from > to means no day. */
    private static LocalDate[] range(Plan pl, String sdate, String edate) {
        LocalDate s = blank(sdate) ? start(pl) : day(sdate), e = blank(edate) ? LocalDate.now() : day(edate);
        LocalDate last = end(pl).isBefore(LocalDate.now()) ? end(pl) : LocalDate.now();
        return new LocalDate[]{s.isBefore(start(pl)) ? start(pl) : s, e.isAfter(last) ? last : e};
    }

    /** Intake of this type for the plan (or for no plan in particular), on that day (null: any day). */
    private static boolean matches(Intake i, Plan pl, String type, LocalDate day) {
        return i.type.equals(type) && (pl == null || i.planid.isEmpty() || i.planid.equals(pl.id))
                && (day == null || i.at.toLocalDate().equals(day));
    }

    private static boolean taken(User u, Plan pl, LocalDate day) {
        return u.intakes.stream().anyMatch(i -> matches(i, pl, "0", day));
    }

    /** One day's doses of a plan: its scheme (taken or not) and the as-needed doses of that day. */
    private static List<Object> doses(User u, Plan pl, LocalDate day) {
        List<Object> out = new ArrayList<>();
        if (day.isBefore(start(pl)) || day.isAfter(end(pl))) {
            return out;
        }
        for (Map<String, String> d : pl.scheme) {
            out.add(with(d, "status", taken(u, pl, day) ? "1" : "0"));
        }
        for (Intake i : u.intakes) {
            for (Map<String, String> a : pl.acute) {
                if (matches(i, pl, "1", day) && a.get("id").equals(i.drugid)) {
                    Map<String, Object> m = with(a, "num", "1");
                    m.put("time", i.at.format(DateTimeFormatter.ofPattern("HH:mm")));
                    m.put("status", "1");
                    out.add(m);
                }
            }
        }
        return out;
    }

    /** type "0": the routine dose taken now (as-needed doses come from the clinic's records). planid is optional. */
    private Object takeMedicine(User u, Map<String, String> p) {
        Intake i = new Intake();
        i.type = need(p, "type");
        i.planid = blank(p.get("planid")) ? "" : plan(p.get("planid")).id;
        check("0".equals(i.type), "参数错误");
        u.intakes.add(i);
        return ok("服药已记录", null);
    }

    private Object medicineRec(User u, Map<String, String> p) {
        check("2".equals(p.get("type")), "参数错误");
        Plan pl = plan(p.get("planid"));
        LocalDate[] r = range(pl, p.get("sdate"), p.get("edate"));
        int done = 0, not = 0;
        for (LocalDate d = r[0]; !d.isAfter(r[1]); d = d.plusDays(1)) {
            if (taken(u, pl, d)) {
                done++;
            } else {
                not++;
            }
        }
        List<Object> acute = new ArrayList<>();
        for (Map<String, String> a : pl.acute) {
            long n = u.intakes.stream().filter(i -> matches(i, pl, "1", null) && a.get("id").equals(i.drugid)
                    && !i.at.toLocalDate().isBefore(r[0]) && !i.at.toLocalDate().isAfter(r[1])).count();
            if (n > 0) {
                acute.add(map("name", a.get("name"), "num", String.valueOf(n)));
            }
        }
        return ok("获取成功", map("untotal", String.valueOf(not), "already", String.valueOf(done), "acuteMedicine", acute, "scheme", pl.scheme));
    }

    private Object medicineDetail(User u, Map<String, String> p) {
        Plan pl = plan(p.get("planid"));
        if ("4".equals(p.get("type"))) {
            return ok("获取成功", doses(u, pl, day(need(p, "datestr"))));
        }
        check("3".equals(p.get("type")), "参数错误");
        LocalDate[] r = range(pl, p.get("sdate"), p.get("edate"));
        List<LocalDate> days = new ArrayList<>();
        for (LocalDate d = r[1]; !d.isBefore(r[0]); d = d.minusDays(1)) {
            days.add(d);
        }
        List<Object> rows = new ArrayList<>();
        for (LocalDate d : page(days, p.get("page"), 10)) {
            rows.add(map("ctime", d.toString(), "scheme", doses(u, pl, d)));
        }
        return ok("获取成功", map("list", rows));
    }

    // ---- reports and PFT ----

    /** Stores the figures and the raw record (initdata) the app sends; figures it leaves out are computed from the spo / heart_rate series. */
    private Report report(User u, Map<String, String> p) {
        Report r = new Report();
        r.spo = series(p.get("spo"));
        r.hr = series(p.get("heart_rate"));
        check(r.spo.length > 0 || r.hr.length > 0, "没有可上传的数据");
        r.stime = lng(p.get("stime"));
        r.etime = lng(p.get("etime"));
        check(r.stime > 0 && r.etime >= r.stime, "测量时间无效");
        int n = Math.max(r.spo.length, r.hr.length);
        double step = r.etime > r.stime ? (r.etime - r.stime) / (double) n : 1;
        double[] spo = valid(r.spo), hr = valid(r.hr);
        figure(r, p, "oxygen_average", Arrays.stream(spo).average().orElse(0));
        figure(r, p, "oxygen_lowest", Arrays.stream(spo).min().orElse(0));
        figure(r, p, "oxygen_reduction_index", odi(spo, step));
        figure(r, p, "heart_rate_average", Arrays.stream(hr).average().orElse(0));
        figure(r, p, "heart_rate_lowest", Arrays.stream(hr).min().orElse(0));
        figure(r, p, "heart_rate_highest", Arrays.stream(hr).max().orElse(0));
        figure(r, p, "monitoring_duration", r.etime - r.stime);
        List<String> dur = new ArrayList<>(), rate = new ArrayList<>();
        for (int t : new int[]{95, 90, 85, 80}) {
            long below = Arrays.stream(spo).filter(x -> x < t).count();
            dur.add(fmt(below * step));
            rate.add(fmt(spo.length == 0 ? 0 : 100.0 * below / spo.length));
        }
        r.figs.put("spo_duration", four(p.get("spo_duration"), dur));
        r.figs.put("spo_rate", four(p.get("spo_rate"), rate));
        r.figs.put("initdata", p.get("initdata"));
        r.id = next();
        r.up = System.currentTimeMillis();
        u.reports.add(r);
        reportsById.put(r.id, r);
        return r;
    }

    private static void figure(Report r, Map<String, String> p, String key, double computed) {
        r.figs.put(key, blank(p.get(key)) ? fmt(computed) : p.get(key).trim());
    }

    /** The app's own "a,b,c,d" when sent, else the computed list; always 4 entries (order 95/90/85/80). */
    private static List<String> four(String sent, List<String> computed) {
        if (blank(sent)) {
            return computed;
        }
        List<String> out = new ArrayList<>();
        for (String s : sent.split(",")) {
            out.add(s.trim());
        }
        while (out.size() < 4) {
            out.add("0");
        }
        return out;
    }

    /** Latest report, or the neighbour of rid by measuring time (shift -1 older, 1 newer); data null past the end. */
    private Object myReport(User u, Map<String, String> p) {
        List<Report> all = new ArrayList<>(u.reports);
        all.sort((a, b) -> a.stime != b.stime ? Long.compare(a.stime, b.stime) : Integer.compare(integer(a.id), integer(b.id)));
        int at = all.size() - 1;
        if (!blank(p.get("rid"))) {
            at = all.indexOf(reportsById.get(p.get("rid").trim()));
            check(at >= 0, "报告不存在");
            at += Integer.signum(blank(p.get("shift")) ? 0 : integer(p.get("shift")));
        }
        if (at < 0 || at >= all.size()) {
            return ok(all.isEmpty() ? "暂无报告" : "已经到尽头了", null);
        }
        Report r = all.get(at);
        Map<String, Object> out = map("rid", r.id, "stime", String.valueOf(r.stime), "etime", String.valueOf(r.etime));
        out.putAll(r.figs);
        out.put("spo_img", IMG + "report/" + r.id + "_spo.png");
        out.put("heart_rate_img", IMG + "report/" + r.id + "_hr.png");
        return ok("获取成功", out);
    }

    /** Reports and PFT results, newest upload first, paged by pageSize (default 10). */
    private Object reportLog(User u, Map<String, String> p) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Report r : u.reports) {
            all.add(map("id", r.id, "type", "1", "ctime", LocalDateTime.ofInstant(Instant.ofEpochMilli(r.up), ZoneId.systemDefault()).format(TIME),
                    "title", "血氧报告"));
        }
        for (Map<String, Object> t : u.pfts) {
            all.add(map("id", t.get("id"), "type", "2", "ctime", t.get("ctime"), "title", "肺功能检测"));
        }
        all.sort((a, b) -> Integer.compare(integer((String) b.get("id")), integer((String) a.get("id"))));
        int size = blank(p.get("pageSize")) ? 10 : Math.max(1, integer(p.get("pageSize")));
        return ok("获取成功", map("list", page(all, p.get("page"), size), "pageSize", String.valueOf(size)));
    }

    /** Stores one result (all sent fields); with page and no fev1 it lists the stored results instead. */
    private Object pft(User u, Map<String, String> p) {
        if (!p.containsKey("fev1") && p.containsKey("page")) {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> t : u.pfts) {
                if (blank(p.get("isother")) || p.get("isother").trim().equals(t.get("isother"))) {
                    all.add(0, t);
                }
            }
            return ok("获取成功", map("list", page(all, p.get("page"), 10)));
        }
        check(!blank(p.get("pef")) && !blank(p.get("fev1")), "检测数据不完整");
        Map<String, Object> t = map("id", next());
        p.forEach((k, v) -> {
            if (!"token".equals(k)) {
                t.put(k, v.trim());
            }
        });
        t.put("ctime", now());
        u.pfts.add(t);
        return ok("上传成功", t);
    }

    // ---- pages and files ----

    private Reply page(String lower, String raw) {
        String name = lower.replaceAll("\\.html$", ""), token = null;
        int t = name.indexOf("/token/");
        if (t >= 0) {
            token = raw.substring(t + 7, name.length());
            name = name.substring(0, t);
        }
        Map<String, String> pg = seed.pages.get(name);
        if (pg == null) {
            return new Reply(404, HTML, html("页面不存在", "").getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder body = new StringBuilder();
        User u = token == null ? null : tokens.get(token);
        if (token != null && u == null) {
            body.append("<p>登录已失效，请重新登录</p>");
        } else if (u != null) {
            body.append("<p>患者：").append(esc(u.f.get("rname"))).append("（ID：").append(u.f.get("uid")).append("）</p>").append(pg.get("body"));
            if ("questionnaire".equals(name)) {
                body.append("<table border=\"1\"><tr><th>问卷</th><th>得分</th><th>时间</th></tr>");
                for (Map<String, Object> q : u.quests) {
                    body.append("<tr><td>").append(esc((String) q.get("title"))).append("</td><td>").append(q.get("score"))
                            .append("</td><td>").append(q.get("ctime")).append("</td></tr>");
                }
                body.append("</table>");
            }
        } else {
            body.append(pg.get("body"));
        }
        return new Reply(200, HTML, html(pg.get("title"), body.toString()).getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** report/<rid>_spo|_hr: chart of the stored series; anything else: a solid colour. */
    private Reply image(String name) {
        Report r = name.startsWith("report/") ? reportsById.get(name.substring(7).replaceAll("_.*", "")) : null;
        byte[] png = r == null ? Png.solid(name.hashCode()) : name.endsWith("_spo") ? Png.chart(r.spo, 0x2e86de) : Png.chart(r.hr, 0xe74c3c);
        return new Reply(200, "image/png", png);
    }

    private static byte[] zip(Map<String, String> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- small helpers ----

    private static void check(boolean ok, String msg) {
        if (!ok) {
            throw new Fail(1, msg);
        }
    }

    private static Map<String, Object> ok(String msg, Object data) {
        return map("status", 0, "msg", msg, "data", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> with(Map<String, String> item, String key, String value) {
        Map<String, Object> m = new LinkedHashMap<>(item);
        m.put(key, value);
        return m;
    }

    private static <T> List<T> page(List<T> all, String page, int size) {
        int from = (Math.max(1, blank(page) ? 1 : integer(page)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static String need(Map<String, String> p, String key) {
        check(!blank(p.get(key)), "缺少参数" + key);
        return p.get(key).trim();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s.trim());
    }

    private static int integer(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, "参数格式错误：" + s);
        }
    }

    private static long lng(String s) {
        try {
            return blank(s) ? 0 : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "yyyy-MM-dd", also unpadded "yyyy-M-d", "/" separators and a time part after a space. */
    private static LocalDate day(String s) {
        String[] a = s.trim().split("[ T]")[0].split("[-/.]");
        try {
            return LocalDate.of(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
        } catch (RuntimeException e) {
            throw new Fail(1, "日期格式错误：" + s);
        }
    }

    private String next() {
        return String.valueOf(seq++);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** "96, 97, 95" → numbers; blanks and non-numbers are dropped. */
    private static double[] series(String s) {
        return s == null ? new double[0] : Arrays.stream(s.split(",")).map(String::trim)
                .filter(x -> x.matches("-?\\d+(\\.\\d+)?")).mapToDouble(Double::parseDouble).toArray();
    }

    /** Readings > 0 (0 marks no reading). */
    private static double[] valid(double[] v) {
        return Arrays.stream(v).filter(x -> x > 0).toArray();
    }

    /** Oxygen desaturation index: drops of >= 3 points below the mean of the preceding minute, per hour. */
    private static double odi(double[] v, double step) {
        int events = 0, window = (int) Math.max(1, 60 / step);
        boolean inEvent = false;
        for (int i = 1; i < v.length; i++) {
            double base = Arrays.stream(v, Math.max(0, i - window), i).average().orElse(0);
            boolean drop = v[i] <= base - 3;
            events += drop && !inEvent ? 1 : 0;
            inEvent = drop;
        }
        double hours = v.length * step / 3600;
        return hours <= 0 ? 0 : events / hours;
    }

    private static String fmt(double d) {
        double r = Math.round(d * 10) / 10.0;
        return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
    }
}
