// Stand-in for the app's backend (shared state, data file and helpers), for local runs and tests; not the real service.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import stub.server.StubServer.Fail;
import stub.server.StubServer.Req;

import javax.crypto.Cipher;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Everything the server keeps. All access happens under the instance's monitor. */
final class Store {

    final String base;
    final JSONObject data;
    private final KeyPair keys;
    final SecureRandom random = new SecureRandom();
    private int seq = 1000;

    final Map<String, JSONObject> users = new HashMap<>();          // uid -> account
    final Map<String, String[]> sessions = new HashMap<>();          // token -> {uid, "live"|"displaced"}
    final Map<String, Map<Integer, String[]>> sms = new HashMap<>(); // mobile -> type -> {code, expiresMillis}
    final Map<String, String> lastSms = new HashMap<>();
    final Map<String, Long> uploadTokens = new HashMap<>();
    final Map<String, byte[][]> files = new HashMap<>();             // key -> {contentType, bytes}
    final List<JSONObject> members = new ArrayList<>();              // family members, field "ownerUid"
    final List<JSONObject> bookings = new ArrayList<>();             // appointments of the four kinds
    final List<JSONObject> surveys = new ArrayList<>();              // folic surveys
    final List<JSONObject> folicFollows = new ArrayList<>();
    final List<JSONObject> pregnancyFollows = new ArrayList<>();
    final Map<String, LinkedHashSet<String>> favourites = new HashMap<>();
    final List<JSONObject> userMessages = new ArrayList<>();         // messages made for one user
    final Map<String, Set<String>> readMessages = new HashMap<>();
    final Map<String, Set<String>> deletedMessages = new HashMap<>();
    final List<JSONObject> advice = new ArrayList<>();
    final Map<String, String> aliases = new HashMap<>();             // push cid -> uid

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    static final String[] KIND = {"", "预防接种", "叶酸领取", "母子建档", "儿童体检"};
    static final String[] DEPARTMENT = {"", "预防保健科", "孕期保健科", "妇幼保健科", "儿童保健科"};

    Store(String base) {
        this.base = base;
        this.data = JSON.parseObject(readDataFile().replace("${baseUrl}", base), Feature.OrderedField);
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024, random);
            keys = gen.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        data.getJSONObject("appConfig").getJSONObject("common")
                .put("publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
    }

    // ------------------------------------------------------------------ data file

    /** stubs/server/data.json: system property stub.server.data, else found from the working dir or the class location. */
    private static String readDataFile() {
        try {
            String prop = System.getProperty("stub.server.data", System.getenv("STUB_SERVER_DATA"));
            List<File> tries = new ArrayList<>();
            if (prop != null && !prop.isEmpty()) tries.add(new File(prop));
            tries.add(new File("stubs/server/data.json"));
            tries.add(new File("data.json"));
            try {
                File dir = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                for (int i = 0; i < 6 && dir != null; i++, dir = dir.getParentFile()) {
                    tries.add(new File(dir, "stubs/server/data.json"));
                    tries.add(new File(dir, "data.json"));
                }
            } catch (Exception ignored) {
                // no code source: fall through to the class path
            }
            for (File f : tries) {
                if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            }
            try (InputStream in = Store.class.getResourceAsStream("data.json")) {
                if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stubs/server/data.json", e);
        }
        throw new IllegalStateException("stubs/server/data.json not found (set -Dstub.server.data=...)");
    }

    JSONArray list(String key) {
        JSONArray a = data.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    // ------------------------------------------------------------------ request helpers

    static Fail fail(int code, String msg) {
        return new Fail(code, msg);
    }

    static String need(Req r, String key, String msg) {
        String v = r.p(key);
        if (v == null || v.isEmpty()) throw fail(1, msg);
        return v;
    }

    static String str(JSONObject o, String... keys) {
        if (o == null) return "";
        for (String k : keys) {
            Object v = o.get(k);
            if (v != null && !String.valueOf(v).trim().isEmpty()) return String.valueOf(v).trim();
        }
        return "";
    }

    static int intOf(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** The signed-in account of the access-token header: 10 when empty, 11 when unknown, 13 when displaced (told once; the session then ends). */
    JSONObject user(Req r) {
        String token = r.token();
        if (token.isEmpty()) throw fail(10, "请先登录");
        String[] s = sessions.get(token);
        if (s == null || !users.containsKey(s[0])) throw fail(11, "登录已过期，请重新登录");
        if ("displaced".equals(s[1])) {
            sessions.remove(token);
            throw fail(13, "账户在其他设备登录, 请重新登录");
        }
        return users.get(s[0]);
    }

    /** Like user(r) but null for an absent or invalid token. */
    JSONObject userOpt(Req r) {
        String[] s = sessions.get(r.token());
        return s == null || !"live".equals(s[1]) ? null : users.get(s[0]);
    }

    JSONObject userByMobile(String mobile) {
        for (JSONObject u : users.values()) if (mobile.equals(u.getString("mobile"))) return u;
        return null;
    }

    String newSession(JSONObject u) {
        String uid = u.getString("uid");
        for (String[] s : sessions.values()) if (s[0].equals(uid)) s[1] = "displaced";
        String token = hex(16);
        sessions.put(token, new String[]{uid, "live"});
        return token;
    }

    void dropSessions(String uid) {
        sessions.values().removeIf(s -> s[0].equals(uid));
    }

    /** The user as the app's User entity reads it. */
    JSONObject userJson(JSONObject u, boolean withAddress) {
        JSONObject o = new JSONObject(true);
        o.put("registerid", u.getString("uid"));
        o.put("mobilephone", u.getString("mobile"));
        o.put("nickname", u.getString("nickname"));
        o.put("headphoto", u.getString("headphoto"));
        o.put("gender", u.getString("gender"));
        o.put("birthday", u.getString("birthday"));
        o.put("age", ageYears(u.getString("birthday")));
        boolean identified = "1".equals(u.getString("identifyStatus"));
        o.put("identifyStatus", identified ? "1" : "0");
        if (identified) {
            o.put("name", u.getString("name"));
            o.put("personcard", u.getString("personcard"));
            o.put("identifyType", "01");
        }
        o.put("childCount", (int) members.stream().filter(m -> u.getString("uid").equals(m.getString("ownerUid")) && isChild(m)).count());
        o.put("hospitalId", u.getString("hospitalId"));
        if (withAddress && u.get("address") != null) o.put("customerAddressDto", u.get("address"));
        return o;
    }

    // ------------------------------------------------------------------ SMS

    String makeSms(String mobile, int type) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        sms.computeIfAbsent(mobile, k -> new HashMap<>()).put(type, new String[]{code, String.valueOf(System.currentTimeMillis() + 10 * 60_000)});
        lastSms.put(mobile, code);
        // Nothing is sent to the phone here: the code is only printed to this console, so a local
        // run reads it from this log line or from lastSms.
        System.out.println("[SMS] to " + mobile + " (type " + type + "): 验证码 " + code);
        return code;
    }

    /** Checks a code of the given type; consume=true spends it. */
    void checkSms(String mobile, int type, String code, boolean consume) {
        if (code == null || code.isEmpty()) throw fail(1, "请输入验证码");
        Map<Integer, String[]> byType = sms.get(mobile);
        String[] c = byType == null ? null : byType.get(type);
        if (c == null || !c[0].equals(code) || Long.parseLong(c[1]) < System.currentTimeMillis()) throw fail(1, "验证码错误或已失效");
        if (consume) byType.remove(type);
    }

    // ------------------------------------------------------------------ crypto

    String decryptPassword(String enc) {
        if (enc == null || enc.isEmpty()) throw fail(1, "请输入密码");
        String s = enc.trim().replace(' ', '+').replace("\n", "").replace("\r", "");
        List<byte[]> candidates = new ArrayList<>();
        try {
            candidates.add(Base64.getDecoder().decode(s));
        } catch (IllegalArgumentException ignored) {
        }
        try {
            candidates.add(Base64.getUrlDecoder().decode(s));
        } catch (IllegalArgumentException ignored) {
        }
        if (s.matches("[0-9a-fA-F]+") && s.length() % 2 == 0) {
            byte[] b = new byte[s.length() / 2];
            for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
            candidates.add(b);
        }
        for (byte[] b : candidates) {
            try {
                Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                return new String(c.doFinal(b), StandardCharsets.UTF_8);
            } catch (Exception ignored) {
                // try the next reading
            }
        }
        throw fail(1, "密码解密失败，请重新获取配置后再试");
    }

    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    int nextInt() {
        return ++seq;
    }

    // ------------------------------------------------------------------ people, dates, places

    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) return false;
        return parseDay(id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14)) != null;
    }

    /** "1" male, "2" female, from an 18-digit ID card. */
    static String sexOfId(String id) {
        return (id.charAt(16) - '0') % 2 == 1 ? "1" : "2";
    }

    static String birthOfId(String id) {
        return id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14);
    }

    static LocalDate parseDay(String s) {
        if (s == null) return null;
        String t = s.trim().replace('年', '-').replace('月', '-').replace("日", "").replace('/', '-').replace('.', '-');
        if (t.length() > 10) t = t.substring(0, 10);
        String[] p = t.split("-");
        if (p.length != 3) return null;
        try {
            return LocalDate.of(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
        } catch (Exception e) {
            return null;
        }
    }

    static LocalDate today() {
        return LocalDate.now();
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String week(LocalDate d) {
        return WEEK[d.getDayOfWeek().getValue() - 1];
    }

    static String ageYears(String birth) {
        LocalDate b = parseDay(birth);
        return b == null ? "" : String.valueOf(Math.max(0, Period.between(b, today()).getYears()));
    }

    /** "2岁3个月" / "8个月" / "15天" */
    static String ageText(String birth) {
        LocalDate b = parseDay(birth);
        if (b == null) return "";
        Period p = Period.between(b, today());
        if (p.isNegative()) return "0天";
        if (p.getYears() > 0) return p.getYears() + "岁" + (p.getMonths() > 0 ? p.getMonths() + "个月" : "");
        if (p.getMonths() > 0) return p.getMonths() + "个月";
        return p.getDays() + "天";
    }

    static boolean isChild(JSONObject member) {
        LocalDate b = parseDay(member.getString("birthDate"));
        return b != null && Period.between(b, today()).getYears() < 18;
    }

    /** The population registry entry of an ID number (data file "persons"), or null. */
    JSONObject person(String idNumber) {
        if (idNumber == null) return null;
        for (Object o : list("persons")) {
            JSONObject p = (JSONObject) o;
            if (idNumber.equalsIgnoreCase(p.getString("idNumber"))) return p;
        }
        return null;
    }

    JSONObject street(String code) {
        if (code == null || code.isEmpty()) return null;
        for (Object o : list("streets")) {
            JSONObject s = (JSONObject) o;
            if (code.equals(s.getString("dmxz"))) return s;
        }
        return null;
    }

    String streetName(String code) {
        JSONObject s = street(code);
        return s == null ? "" : s.getString("dmxzmc");
    }

    JSONObject hospital(String id) {
        if (id == null) return null;
        for (Object o : list("hospitals")) {
            JSONObject h = (JSONObject) o;
            if (id.equals(h.getString("menuId"))) return h;
        }
        return null;
    }

    // ------------------------------------------------------------------ paging

    /** {"content":[...],"more":bool,"more_params":{"pageNo":..,"pageSize":..}}; pages come from pageNo/pageSize. */
    static JSONObject page(Req r, List<?> all) {
        int size = Math.max(1, intOf(r.p("pageSize") == null ? "" : r.p("pageSize"), 10));
        int no = Math.max(1, intOf(r.p("pageNo") == null ? "" : r.p("pageNo"), 1));
        int from = Math.min(all.size(), (no - 1) * size);
        int to = Math.min(all.size(), from + size);
        JSONObject o = new JSONObject(true);
        o.put("content", new JSONArray(new ArrayList<>(all.subList(from, to))));
        boolean more = to < all.size();
        o.put("more", more);
        JSONObject mp = new JSONObject(true);
        mp.put("pageNo", String.valueOf(no + 1));
        mp.put("pageSize", String.valueOf(size));
        o.put("more_params", more ? mp : new JSONObject());
        return o;
    }

    static JSONObject content(List<?> all) {
        JSONObject o = new JSONObject(true);
        o.put("content", new JSONArray(new ArrayList<>(all)));
        o.put("more", false);
        o.put("more_params", new JSONObject());
        return o;
    }

    // ------------------------------------------------------------------ messages

    void addMessage(String uid, int type, String title, String content, String jumpUrl) {
        JSONObject m = new JSONObject(true);
        m.put("id", nextId("um"));
        m.put("receiverUid", uid);
        m.put("type", type);
        m.put("title", title);
        m.put("content", content);
        m.put("jumpUrl", jumpUrl == null ? "" : jumpUrl);
        m.put("createTime", now());
        m.put("notifierUid", "system");
        userMessages.add(m);
    }

    // ------------------------------------------------------------------ identity review (test hook)

    boolean decideIdentity(String mobile, boolean passed) {
        JSONObject u = userByMobile(mobile);
        if (u == null || u.getJSONObject("identify") == null) return false;
        applyIdentity(u, passed ? 1 : 3, passed ? "" : str(data.getJSONObject("identityReview"), "rejectReason"));
        return true;
    }

    void applyIdentity(JSONObject u, int status, String desc) {
        JSONObject id = u.getJSONObject("identify");
        id.put("status", status);
        id.put("desc", desc);
        if (status == 1) {
            String card = id.getString("personcard");
            u.put("identifyStatus", "1");
            u.put("name", id.getString("name"));
            u.put("personcard", card);
            u.put("gender", sexOfId(card));
            u.put("birthday", birthOfId(card));
            addMessage(u.getString("uid"), 6, "实名认证通过", "您的实名认证已通过审核。", "");
        } else if (status == 3) {
            addMessage(u.getString("uid"), 6, "实名认证未通过", "您的实名认证未通过审核：" + desc, "");
        }
    }

    // ------------------------------------------------------------------ booking review (test hook)

    JSONObject bookingByOrder(String orderNum) {
        for (JSONObject b : bookings) if (orderNum != null && orderNum.equals(b.getString("orderNum"))) return b;
        return null;
    }

    boolean reviewBooking(String orderNum, boolean passed) {
        JSONObject b = bookingByOrder(orderNum);
        if (b == null) return false;
        int kind = b.getIntValue("kind");
        String uid = b.getString("uid");
        b.put("status", passed ? 1 : 2);
        b.put("reason", passed ? "" : str(data.getJSONObject("bookingReview"), "rejectReason"));
        int msgType = kind == 2 ? 3 : kind == 3 ? 7 : kind == 1 ? 1 : 2;
        addMessage(uid, msgType, KIND[kind] + (passed ? "审核通过" : "审核未通过"),
                "您的" + KIND[kind] + "预约（" + orderNum + "）" + (passed ? "已审核通过。" : "未通过审核：" + b.getString("reason")), "");
        if (passed && kind == 2) pushFolicFollow(b, 3);
        if (passed && kind == 3) startPregnancyFollow(b);
        return true;
    }

    /** A folic follow-up questionnaire (3 or 6 months) pushed to the booking's account. */
    void pushFolicFollow(JSONObject booking, int months) {
        JSONObject subject = booking.getJSONObject("subject");
        JSONObject f = new JSONObject(true);
        f.put("id", nextInt());
        f.put("registerId", booking.getString("uid"));
        f.put("bookingId", booking.getString("id"));
        f.put("userName", subject.getString("name"));
        f.put("personcard", subject.getString("documentNumber"));
        f.put("telephone", subject.getString("mobile"));
        f.put("hospitalId", booking.getString("hospitalId"));
        f.put("questionnairesType", months);
        f.put("followStatus", 0);
        f.put("fillStatus", 0);
        f.put("pushTime", today().format(DAY));
        f.put("fillTime", "");
        folicFollows.add(f);
        addMessage(booking.getString("uid"), 5, "叶酸随访", (months == 3 ? "三个月" : "六个月") + "叶酸随访问卷已推送，请及时填写。",
                "healthcloud://app/folicFollowList");
    }

    /** Opens the pregnancy follow-up of a passed mother-child file and pushes the periods already due. */
    void startPregnancyFollow(JSONObject booking) {
        String followId = nextId("pf");
        booking.put("followDuringPregnancyId", followId);
        LocalDate lmp = parseDay(str(booking.getJSONObject("subject"), "lastMenstruationTime"));
        int weeks = lmp == null ? 0 : (int) (java.time.temporal.ChronoUnit.DAYS.between(lmp, today()) / 7);
        int[] startWeek = {0, 16, 21, 28, 37};
        for (int period = 1; period <= 4; period++) {
            if (period == 1 || weeks >= startWeek[period]) pushPregnancyPeriod(booking, followId, period);
        }
    }

    void pushPregnancyPeriod(JSONObject booking, String followId, int period) {
        for (JSONObject p : pregnancyFollows)
            if (followId.equals(p.getString("followDuringPregnancyId")) && p.getIntValue("pregnancyPeriod") == period) return;
        JSONObject p = new JSONObject(true);
        p.put("id", nextId("pp"));
        p.put("uid", booking.getString("uid"));
        p.put("followDuringPregnancyId", followId);
        p.put("pregnancyPeriod", period);
        p.put("displayContent", str(data.getJSONObject("pregnancyPeriods"), String.valueOf(period)));
        p.put("create", true);
        p.put("createDate", today().format(DAY));
        p.put("type", 0);
        p.put("hospitalId", booking.getString("hospitalId"));
        pregnancyFollows.add(p);
        addMessage(booking.getString("uid"), 4, "孕期随访", p.getString("displayContent") + "问卷已推送，请及时填写。",
                "healthcloud://app/pregnancyFollowList");
    }

    // ------------------------------------------------------------------ files and pages

    /** {contentType, bytes} of an uploaded file, or a generated placeholder PNG under static/. */
    byte[][] file(String key) {
        byte[][] f = files.get(key);
        if (f != null) return f;
        if (key.startsWith("static/") && key.endsWith(".png")) {
            String name = key.substring(7, key.length() - 4);
            int w = 120, h = 120;
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("_(\\d{1,4})x(\\d{1,4})$").matcher(name);
            if (m.find()) {
                w = Math.max(1, Integer.parseInt(m.group(1)));
                h = Math.max(1, Integer.parseInt(m.group(2)));
            }
            return new byte[][]{"image/png".getBytes(StandardCharsets.UTF_8), png(w, h, name.hashCode())};
        }
        return null;
    }

    /** A solid PNG whose colour follows the seed. */
    static byte[] png(int w, int h, int seed) {
        int rgb = colour((seed & 0x7fffffff) % 360);
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        ihdr[0] = (byte) (w >>> 24); ihdr[1] = (byte) (w >>> 16); ihdr[2] = (byte) (w >>> 8); ihdr[3] = (byte) w;
        ihdr[4] = (byte) (h >>> 24); ihdr[5] = (byte) (h >>> 16); ihdr[6] = (byte) (h >>> 8); ihdr[7] = (byte) h;
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /** A light colour of the given hue (0-359), as 0xRRGGBB. */
    static int colour(int hue) {
        double c = 0.9 * 0.45, x = c * (1 - Math.abs((hue / 60.0) % 2 - 1)), m = 0.9 - c;
        double[][] sectors = {{c, x, 0}, {x, c, 0}, {0, c, x}, {0, x, c}, {x, 0, c}, {c, 0, x}};
        double[] v = sectors[hue / 60];
        return ((int) ((v[0] + m) * 255) << 16) | ((int) ((v[1] + m) * 255) << 8) | (int) ((v[2] + m) * 255);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        int n = body.length;
        out.writeBytes(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.writeBytes(t);
        out.writeBytes(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    /** Plain HTML for /pages/NAME (data file "pages") and /pages/article/ID. */
    String page(String name) {
        String title;
        String body;
        if (name.startsWith("article/")) {
            JSONObject a = article(name.substring(8));
            if (a == null) return null;
            title = a.getString("title");
            body = "<p class=\"date\">" + esc(a.getString("date")) + "</p><img src=\"" + esc(a.getString("thumb")) + "\"/><p>"
                    + esc(a.getString("content")).replace("\n", "</p><p>") + "</p>";
            // The page's share button calls the app's JavaScript bridge (JsCallBack.share) with the Share fields.
            JSONObject share = new JSONObject(true);
            share.put("title", title);
            share.put("desc", a.getString("desc"));
            share.put("url", base + "/pages/article/" + a.getString("id"));
            share.put("thumb", a.getString("thumb"));
            body += "<script>var share = " + share.toJSONString().replace("</", "<\\/") + ";</script>"
                    + "<button onclick=\"JsCallBack.share(JSON.stringify(share))\">分享</button>";
        } else {
            JSONObject p = data.getJSONObject("pages").getJSONObject(name);
            if (p == null) return null;
            title = p.getString("title");
            body = "<p>" + esc(p.getString("body")).replace("\n", "</p><p>") + "</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    JSONObject article(String id) {
        for (Object o : list("articles")) {
            JSONObject a = (JSONObject) o;
            if (a.getString("id").equals(id)) return a;
        }
        return null;
    }

    static boolean workDay(JSONObject hospital, LocalDate d) {
        JSONArray days = hospital.getJSONArray("workDays");
        if (days == null) return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
        return days.contains(d.getDayOfWeek().getValue());
    }

    static Set<String> set(Map<String, Set<String>> m, String uid) {
        return m.computeIfAbsent(uid, k -> new HashSet<>());
    }
}
