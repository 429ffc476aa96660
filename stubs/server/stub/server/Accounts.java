// Stand-in for the app's backend (accounts, SMS codes, tokens, real-name identity, uploads, push alias, advice), for local runs and tests; not the real service.
package stub.server;

import com.alibaba.fastjson.JSONObject;
import stub.server.StubServer.Req;
import stub.server.StubServer.Route;

import java.time.LocalDate;
import java.util.Map;

import static stub.server.Store.fail;
import static stub.server.Store.need;
import static stub.server.Store.str;

final class Accounts {

    private static final String CP = "/changping-user/api/";
    private static final String HU = "/health-user/api/";
    private final Store s;

    Accounts(Store s) {
        this.s = s;
    }

    void register(Map<String, Route> r) {
        r.put(CP + "customer/sendSMS", this::sendSms);
        r.put(CP + "customer/checkSMSCode", this::checkSms);
        r.put(CP + "customer/register", this::register);
        r.put(CP + "customer/login", this::login);
        r.put(CP + "customer/password/reset", this::resetPassword);
        r.put(CP + "customer/mobile/update", this::updateMobile);
        r.put(CP + "customer/loginOut", this::logout);
        r.put(CP + "customer/info", q -> s.userJson(s.user(q), true));
        r.put(CP + "customer/updateInfo", this::updateInfo);
        r.put(CP + "customer/identify", this::identify);
        r.put(HU + "customer/identifyStatus", q -> authStatus(s.user(q)));
        r.put(CP + "version/getVersionInfo", q -> s.data.getJSONObject("version"));
        r.put(CP + "common/getQiniuToken", this::uploadToken);
        r.put(CP + "common/upload", this::upload);
        r.put(CP + "advice/save", this::advice);
        r.put(CP + "push/bindAlias", this::bindAlias);
        r.put(HU + "push/unBindAlias", this::unbindAlias);
    }

    private static String mobile(Req r, String key) {
        String m = need(r, key, "请输入手机号").replace(" ", "");
        if (!m.matches("1\\d{10}")) throw fail(1, "手机号格式不正确");
        return m;
    }

    /** type 1 register, 2 code login, 3 password reset, 4 old mobile, 5 new mobile, 10 health records. */
    private Object sendSms(Req r) {
        String m = mobile(r, "mobile");
        int type = Store.intOf(need(r, "type", "缺少验证码类型"), -1);
        JSONObject u = s.userByMobile(m);
        if (type == 1 && u != null) throw fail(1, "该手机号已注册，请直接登录");
        if (type == 3 && u == null) throw fail(1, "该手机号尚未注册");
        if (type == 5 && u != null) throw fail(1, "该手机号已被其他账号绑定");
        s.makeSms(m, type);
        r.msg = "验证码已发送";
        return null;
    }

    private Object checkSms(Req r) {
        s.checkSms(mobile(r, "mobile"), Store.intOf(need(r, "type", "缺少验证码类型"), -1), r.p("code"), false);
        JSONObject o = new JSONObject();
        o.put("result", true);
        return o;
    }

    private String password(Req r) {
        String pwd = s.decryptPassword(r.p("password"));
        if (pwd.length() < 6 || pwd.length() > 32) throw fail(1, "密码长度应为6-32位");
        return pwd;
    }

    private Object register(Req r) {
        String m = mobile(r, "mobilephone");
        if (s.userByMobile(m) != null) throw fail(1, "该手机号已注册，请直接登录");
        String pwd = password(r);
        s.checkSms(m, 1, r.p("code"), true);
        JSONObject u = newUser(m);
        u.put("pwd", Store.sha256(u.getString("uid") + pwd));
        r.msg = "注册成功";
        return loginInfo(u);
    }

    private JSONObject newUser(String mobile) {
        JSONObject u = new JSONObject(true);
        u.put("uid", String.valueOf(s.nextInt() + 100000));
        u.put("mobile", mobile);
        u.put("nickname", "用户" + mobile.substring(7));
        u.put("identifyStatus", "0");
        u.put("created", Store.now());
        s.users.put(u.getString("uid"), u);
        return u;
    }

    /** Password login (mobilephone, password) or code login (mobilephone, code; first use makes the account). */
    private Object login(Req r) {
        String m = mobile(r, "mobilephone");
        JSONObject u = s.userByMobile(m);
        String enc = r.p("password");
        if (enc != null && !enc.isEmpty()) {
            if (u == null) throw fail(1, "该手机号尚未注册");
            String pwd = s.decryptPassword(enc);
            if (u.getString("pwd") == null || !u.getString("pwd").equals(Store.sha256(u.getString("uid") + pwd)))
                throw fail(1, "手机号或密码错误");
        } else {
            s.checkSms(m, 2, r.p("code"), true);
            if (u == null) u = newUser(m);
        }
        r.msg = "登录成功";
        return loginInfo(u);
    }

    private JSONObject loginInfo(JSONObject u) {
        JSONObject o = new JSONObject(true);
        o.put("customerDto", s.userJson(u, true));
        o.put("access-token", s.newSession(u));
        o.put("uid", u.getString("uid"));
        o.put("key", s.hex(8));
        return o;
    }

    /** updateIsAgainLogin=true (the forgotten-password path) ends every session of the account. */
    private Object resetPassword(Req r) {
        String m = mobile(r, "mobilephone");
        JSONObject u = s.userByMobile(m);
        if (u == null) throw fail(1, "该手机号尚未注册");
        String pwd = password(r);
        s.checkSms(m, 3, r.p("code"), true);
        u.put("pwd", Store.sha256(u.getString("uid") + pwd));
        if ("true".equalsIgnoreCase(r.p("updateIsAgainLogin"))) s.dropSessions(u.getString("uid"));
        r.msg = "密码设置成功";
        return null;
    }

    private Object updateMobile(Req r) {
        JSONObject u = s.user(r);
        String m = mobile(r, "new_mobile");
        JSONObject other = s.userByMobile(m);
        if (other != null && other != u) throw fail(1, "该手机号已被其他账号绑定");
        String oldCode = r.p("old_code");
        if (oldCode != null && !oldCode.isEmpty()) s.checkSms(u.getString("mobile"), 4, oldCode, true);
        s.checkSms(m, 5, r.p("new_code"), true);
        u.put("mobile", m);
        r.msg = "手机号修改成功";
        return s.userJson(u, true);
    }

    private Object logout(Req r) {
        s.sessions.remove(r.token());
        r.msg = "已退出登录";
        return null;
    }

    /** Form fields nickname, gender, birthday, headphoto; or a JSON body {customerAddressDto:{...}}. */
    private Object updateInfo(Req r) {
        JSONObject u = s.user(r);
        boolean identified = "1".equals(u.getString("identifyStatus"));
        JSONObject address = r.json == null ? null : r.json.getJSONObject("customerAddressDto");
        if (address != null) {
            JSONObject a = new JSONObject(true);
            a.putAll(address);
            a.put("id", str(u.getJSONObject("address"), "id").isEmpty() ? s.nextId("addr") : u.getJSONObject("address").getString("id"));
            a.put("registerid", u.getString("uid"));
            JSONObject regions = s.data.getJSONObject("regions");
            for (String level : new String[]{"province", "city", "county"})
                if (str(a, level + "Name").isEmpty() && regions.containsKey(str(a, level))) a.put(level + "Name", regions.getString(str(a, level)));
            if (str(a, "townName").isEmpty()) a.put("townName", s.streetName(str(a, "town")));
            if (str(a, "committeeName").isEmpty() && !str(a, "committee").equals(str(a, "town"))) a.put("committeeName", s.streetName(str(a, "committee")));
            u.put("address", a);
        }
        String nickname = r.p("nickname");
        if (nickname != null) {
            if (nickname.isEmpty() || nickname.length() > 20) throw fail(1, "昵称应为1-20个字");
            u.put("nickname", nickname);
        }
        String gender = r.p("gender");
        if (gender != null && !gender.isEmpty() && !gender.equals(u.getString("gender"))) {
            if (identified) throw fail(1, "实名用户不可修改性别");
            if (!gender.matches("[0129]")) throw fail(1, "性别不正确");
            u.put("gender", gender);
        }
        String birthday = r.p("birthday");
        if (birthday != null && !birthday.isEmpty() && !birthday.equals(u.getString("birthday"))) {
            if (identified) throw fail(1, "实名用户不可修改年龄");
            LocalDate d = Store.parseDay(birthday);
            if (d == null || d.isAfter(Store.today())) throw fail(1, "生日不正确");
            u.put("birthday", d.format(Store.DAY));
        }
        String photo = r.p("headphoto");
        if (photo != null && !photo.isEmpty()) u.put("headphoto", photo);
        r.msg = "修改成功";
        return s.userJson(u, true);
    }

    /** 0 to verify, 1 passed, 2 checking, 3 failed. */
    private JSONObject authStatus(JSONObject u) {
        JSONObject id = u.getJSONObject("identify");
        JSONObject o = new JSONObject(true);
        o.put("name", str(id, "name"));
        o.put("personcard", str(id, "personcard"));
        o.put("status", id == null ? 0 : id.getIntValue("status"));
        o.put("desc", str(id, "desc"));
        return o;
    }

    /** Kept as "checking" (2) unless the registry entry says review "passed"/"rejected", or a test decides it. */
    private Object identify(Req r) {
        JSONObject u = s.user(r);
        String name = need(r, "name", "请输入真实姓名");
        String card = need(r, "personcard", "请输入身份证号").toUpperCase();
        if (!Store.validIdCard(card)) throw fail(1, "请输入正确的身份证号");
        if (str(r.body(), "image3").isEmpty()) throw fail(1, "请上传手持身份证照片");
        JSONObject mine = u.getJSONObject("identify");
        if (mine != null && mine.getIntValue("status") == 1) throw fail(1, "您已完成实名认证");
        for (JSONObject other : s.users.values()) {
            JSONObject oid = other.getJSONObject("identify");
            if (other != u && oid != null && card.equals(oid.getString("personcard")) && oid.getIntValue("status") != 3)
                throw fail(1, "该身份证号已被其他账号认证");
        }
        JSONObject id = new JSONObject(true);
        id.put("name", name);
        id.put("personcard", card);
        id.put("image1", r.p("image1"));
        id.put("image2", r.p("image2"));
        id.put("image3", r.p("image3"));
        id.put("submitted", Store.now());
        u.put("identify", id);
        JSONObject person = s.person(card);
        String reason = str(s.data.getJSONObject("identityReview"), "rejectReason");
        if (person != null && !name.equals(person.getString("name"))) s.applyIdentity(u, 3, "姓名与身份证号码不一致");
        else if (person != null && "passed".equals(person.getString("review"))) s.applyIdentity(u, 1, "");
        else if (person != null && "rejected".equals(person.getString("review"))) s.applyIdentity(u, 3, reason);
        else s.applyIdentity(u, 2, "");
        r.msg = "提交成功";
        return authStatus(u);
    }

    private Object uploadToken(Req r) {
        s.user(r);
        String token = s.hex(12);
        long expires = System.currentTimeMillis() + 3600_000;
        s.uploadTokens.put(token, expires);
        JSONObject o = new JSONObject(true);
        o.put("token", token);
        o.put("expires", String.valueOf(expires / 1000));
        o.put("domain", s.base + "/files");
        o.put("uploadUrl", s.base + CP + "common/upload");
        return o;
    }

    /**
     * The bytes come as a multipart file part (any name) or as the raw body. Authorised by an
     * upload token (form field or query "token", or header "upload-token") or a live access-token.
     * data = the URL that serves the bytes back.
     */
    private Object upload(Req r) {
        String token = r.p("token");
        if (token == null || token.isEmpty()) token = r.headers.getFirst("upload-token");
        Long expires = token == null ? null : s.uploadTokens.get(token);
        boolean ok = expires != null && expires > System.currentTimeMillis();
        if (!ok) s.user(r);
        byte[] bytes;
        String filename;
        if (!r.parts.isEmpty()) {
            String part = r.parts.containsKey("file") ? "file" : r.parts.keySet().iterator().next();
            bytes = r.parts.get(part);
            filename = r.partNames.get(part);
        } else {
            bytes = r.contentType.startsWith("multipart/") ? new byte[0] : r.body;
            filename = r.p("key") == null ? "" : r.p("key");
        }
        if (bytes == null || bytes.length == 0) throw fail(1, "上传的文件为空");
        String type = sniff(bytes);
        String ext = type.endsWith("png") ? ".png" : type.endsWith("jpeg") ? ".jpg" : type.endsWith("gif") ? ".gif" : type.endsWith("webp") ? ".webp" : "";
        if (ext.isEmpty() && filename != null && filename.contains(".")) ext = filename.substring(filename.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "");
        String key = s.hex(10) + ext;
        s.files.put(key, new byte[][]{type.getBytes(java.nio.charset.StandardCharsets.UTF_8), bytes});
        return s.base + "/files/" + key;
    }

    private static String sniff(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (b.length > 11 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E') return "image/webp";
        return "application/octet-stream";
    }

    private Object advice(Req r) {
        JSONObject u = s.userOpt(r);
        String content = need(r, "adviceContent", "请输入建议内容！");
        String email = r.p("email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(1, "邮箱格式不正确");
        JSONObject a = new JSONObject(true);
        a.put("id", s.nextId("adv"));
        a.put("uid", u == null ? "" : u.getString("uid"));
        a.put("adviceContent", content);
        a.put("telephone", r.p("telephone"));
        a.put("email", email);
        a.put("createTime", Store.now());
        s.advice.add(a);
        r.msg = "提交成功，感谢您的宝贵意见";
        return null;
    }

    private Object bindAlias(Req r) {
        JSONObject u = s.user(r);
        String cid = need(r, "cid", "缺少cid");
        s.aliases.put(cid, u.getString("uid"));
        JSONObject o = new JSONObject();
        o.put("alias", u.getString("uid"));
        return o;
    }

    private Object unbindAlias(Req r) {
        String cid = r.p("cid");
        if (cid != null) s.aliases.remove(cid);
        String uid = r.p("uid");
        if (uid != null && !uid.isEmpty()) s.aliases.values().removeIf(uid::equals);
        return null;
    }
}
