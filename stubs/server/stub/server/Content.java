// Stand-in for the app's backend (app config, streets, home, service icons, articles and favourites, messages, health tab and records), for local runs and tests; not the real service.
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stub.server.StubServer.Req;
import stub.server.StubServer.Route;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.server.Store.fail;
import static stub.server.Store.need;
import static stub.server.Store.str;

final class Content {

    private static final String HU = "/health-user/api/";
    private static final String AU = "/app-user/api/";
    private static final String CP = "/changping-user/api/";
    private final Store s;
    private final Map<String, Integer> views = new HashMap<>();

    Content(Store s) {
        this.s = s;
    }

    void register(Map<String, Route> r) {
        r.put(HU + "common/appConfig", q -> s.data.getJSONObject("appConfig"));
        r.put(HU + "common/getByUpperDmxz", this::streets);
        r.put(HU + "customer/wdyyghAdress", q -> {
            JSONObject o = new JSONObject();
            o.put("wdyyghUrl", s.data.getString("wdyyghUrl"));
            return o;
        });
        r.put(AU + "home", this::home);


        r.put(HU + "home/article/categoryList", this::categories);
        r.put(HU + "home/article/findArticleByCategroyId", this::articles);
        r.put(HU + "home/article/info", this::articleInfo);
        r.put(HU + "articleFavorite/addAndDel", this::toggleFavourite);
        r.put(CP + "articleFavorite/addAndDel", this::toggleFavourite);
        r.put(HU + "articleFavorite/list", this::favourites);
        r.put(CP + "articleFavorite/checkIsFavor", q -> {
            JSONObject u = s.userOpt(q);
            return u != null && s.favourites.getOrDefault(u.getString("uid"), new LinkedHashSet<>()).contains(need(q, "id", "缺少文章编号"));
        });

        r.put(AU + "message/center", this::messageCenter);
        r.put(AU + "message/list", this::messageList);
        r.put(AU + "message/prompt", this::messagePrompt);
        r.put(AU + "message/updateReadStatus", this::readMessages);
        r.put(AU + "message/delete", this::deleteMessages);

        r.put(AU + "healthTab/getHealthTab", this::healthTab);
        r.put(AU + "healthTab/searchHealthProject", this::searchHealth);
        r.put(HU + "healthRecord/basicInfo", this::basicInfo);
        r.put(HU + "healthRecord/outpatientInfo", q -> records(q, "outpatient", "hospitalName", "time"));
        r.put(HU + "healthRecord/hospitalizationInfo", q -> records(q, "hospitalization", "hospitalName", "hospitalizationTime"));
        r.put(HU + "healthRecord/getMedicinalInfo", q -> records(q, "medication", "yljgmc", "jzsj"));
        r.put(HU + "healthRecord/getRisReport", q -> records(q, "ris", "yljgjc", "jcsj"));
        r.put(HU + "healthRecord/getLisReport", q -> records(q, "lis", "yljgmc", "jyrq"));
        r.put(HU + "healthRecord/medicalHistoryInfo", q -> records(q, "history", null, null));
    }

    private Object streets(Req r) {
        String upper = need(r, "upperDmxz", "缺少上级区划代码");
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list("streets")) if (upper.equals(((JSONObject) o).getString("upper_dmxz"))) out.add((JSONObject) o);
        return Store.content(out);
    }

    // ------------------------------------------------------------------ home (HomeDataEntity and HomeEntity read the same answer)

    private Object home(Req r) {
        JSONObject u = s.userOpt(r);
        JSONObject cfg = s.data.getJSONObject("home");
        JSONObject o = new JSONObject(true);
        o.put("banners", cfg.getJSONArray("banners"));
        o.put("advertisements", cfg.getJSONArray("banners"));
        o.put("services", homeServices());
        o.put("functionIcons", s.list("services"));
        JSONArray info = new JSONArray();
        for (Object id : cfg.getJSONArray("articleIds")) {
            JSONObject a = s.article(String.valueOf(id));
            if (a != null) info.add(articleItem(a));
        }
        o.put("information", info);
        JSONObject rec = s.article(cfg.getString("recommendArticleId"));
        o.put("informationForRecomm", rec == null ? new JSONObject() : articleItem(rec));
        int missed = 0;
        boolean folic = false, pregnancy = false;
        if (u != null) {
            String uid = u.getString("uid");
            for (JSONObject b : s.bookings) if (uid.equals(b.getString("uid")) && b.getIntValue("status") == 4) missed++;
            folic = s.folicFollows.stream().anyMatch(f -> uid.equals(f.getString("registerId")) && f.getIntValue("fillStatus") != 1);
            pregnancy = s.pregnancyFollows.stream().anyMatch(p -> uid.equals(p.getString("uid")) && p.getBooleanValue("create"));
        }
        JSONObject msg = new JSONObject(true);
        msg.put("hasNewFolicFollowRecord", folic);
        msg.put("hasNewDuringPregnancy", pregnancy);
        msg.put("missedContractNum", missed);
        o.put("homeMessageList", new JSONArray(List.of(msg)));
        o.put("missedContractNum", String.valueOf(missed));
        return o;
    }

    /** Data "home.services": service ids (copied with their sub-services, serviceType "3" for level 3, "2" for level 2) and "more". */
    private JSONArray homeServices() {
        JSONArray out = new JSONArray();
        for (Object id : s.data.getJSONObject("home").getJSONArray("services")) {
            if ("more".equals(id)) {
                JSONObject more = s.data.getJSONObject("home").getJSONObject("more");
                out.add(more);
                continue;
            }
            JSONObject n = node(s.list("services"), String.valueOf(id));
            if (n == null) continue;
            JSONObject c = new JSONObject(true);
            c.putAll(n);
            c.put("serviceType", n.getIntValue("level") == 3 ? "3" : "2");
            out.add(c);
        }
        return out;
    }

    private static JSONObject node(JSONArray list, String id) {
        if (list == null) return null;
        for (Object o : list) {
            JSONObject n = (JSONObject) o;
            if (id.equals(n.getString("id"))) return n;
            JSONObject found = node(n.getJSONArray("listItem"), id);
            if (found != null) return found;
        }
        return null;
    }

    // ------------------------------------------------------------------ articles and favourites

    private Object categories(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list("articleCategories")) if (!"0".equals(((JSONObject) o).getString("isVisable"))) out.add((JSONObject) o);
        return Store.content(out);
    }

    /** ArticleItem as the app reads it; the page is served under /pages/article/ID. */
    private JSONObject articleItem(JSONObject a) {
        JSONObject o = new JSONObject(true);
        String id = a.getString("id");
        o.put("id", id);
        o.put("article_id", id);
        o.put("title", a.getString("title"));
        o.put("desc", a.getString("desc"));
        o.put("thumb", a.getString("thumb"));
        o.put("recommImageUrl", a.getString("recommImageUrl"));
        o.put("img_type", a.getIntValue("img_type"));
        o.put("date", a.getString("date"));
        o.put("pv", String.valueOf(views.getOrDefault(id, a.getIntValue("pv"))));
        o.put("contentType", a.getString("contentType"));
        o.put("url", s.base + "/pages/article/" + id);
        o.put("contentUrlForWeChat", s.base + "/pages/article/" + id);
        return o;
    }

    private Object articles(Req r) {
        String cat = need(r, "categoryId", "缺少分类编号");
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list("articles")) if (cat.equals(((JSONObject) o).getString("categoryId"))) out.add(articleItem((JSONObject) o));
        return Store.page(r, out);
    }

    /** ArticalDetailEntity plus the WebViewResponse flags (canFavorite, isfavorite). Counts a view. */
    private Object articleInfo(Req r) {
        JSONObject a = s.article(need(r, "id", "缺少文章编号"));
        if (a == null) throw fail(1, "文章不存在");
        String id = a.getString("id");
        views.put(id, views.getOrDefault(id, a.getIntValue("pv")) + 1);
        JSONObject o = articleItem(a);
        JSONObject u = s.userOpt(r);
        o.put("canFavorite", true);
        o.put("isfavorite", u != null && s.favourites.getOrDefault(u.getString("uid"), new LinkedHashSet<>()).contains(id));
        return o;
    }

    private Object toggleFavourite(Req r) {
        JSONObject u = s.user(r);
        JSONObject a = s.article(need(r, "id", "缺少文章编号"));
        if (a == null) throw fail(1, "文章不存在");
        LinkedHashSet<String> fav = s.favourites.computeIfAbsent(u.getString("uid"), k -> new LinkedHashSet<>());
        if (fav.remove(a.getString("id"))) {
            r.msg = "已取消收藏";
        } else {
            fav.add(a.getString("id"));
            r.msg = "收藏成功";
        }
        return null;
    }

    private Object favourites(Req r) {
        JSONObject u = s.user(r);
        List<String> ids = new ArrayList<>(s.favourites.getOrDefault(u.getString("uid"), new LinkedHashSet<>()));
        List<JSONObject> out = new ArrayList<>();
        for (int i = ids.size() - 1; i >= 0; i--) {
            JSONObject a = s.article(ids.get(i));
            if (a != null) out.add(articleItem(a));
        }
        return Store.page(r, out);
    }

    // ------------------------------------------------------------------ messages

    /** Broadcast messages of the data file plus the account's own, newest first, without deleted ones. */
    private List<JSONObject> messages(JSONObject u) {
        String uid = u.getString("uid");
        Set<String> deleted = Store.set(s.deletedMessages, uid);
        Set<String> read = Store.set(s.readMessages, uid);
        List<JSONObject> all = new ArrayList<>();
        List<Object> sources = new ArrayList<>(s.list("messages"));
        sources.addAll(s.userMessages);
        java.util.Collections.reverse(sources); // newer first among equal times (the sort below is stable)
        for (Object o : sources) {
            JSONObject m = (JSONObject) o;
            String receiver = m.getString("receiverUid");
            if ((receiver != null && !receiver.equals(uid)) || deleted.contains(m.getString("id"))) continue;
            JSONObject c = new JSONObject(true);
            c.putAll(m);
            c.put("receiverUid", uid);
            c.put("notifierUid", str(m, "notifierUid").isEmpty() ? "system" : m.getString("notifierUid"));
            c.put("jumpUrl", str(m, "jumpUrl"));
            c.put("isRead", read.contains(m.getString("id")) ? 1 : 0);
            c.put("delFlag", "0");
            all.add(c);
        }
        all.sort(Comparator.comparing((JSONObject m) -> m.getString("createTime")).reversed());
        return all;
    }

    private Object messageCenter(Req r) {
        List<JSONObject> all = messages(s.user(r));
        List<JSONObject> out = new ArrayList<>();
        JSONObject names = s.data.getJSONObject("messageTypes");
        for (String type : names.keySet()) {
            JSONObject latest = null;
            boolean unread = false;
            for (JSONObject m : all) {
                if (!type.equals(m.getString("type"))) continue;
                if (latest == null) latest = m;
                if (m.getIntValue("isRead") == 0) unread = true;
            }
            if (latest == null) continue;
            JSONObject o = new JSONObject(true);
            o.put("type", Integer.parseInt(type));
            o.put("title", names.getString(type));
            o.put("content", latest.getString("title"));
            o.put("jumpUrl", latest.getString("jumpUrl"));
            o.put("date", latest.getString("createTime"));
            o.put("isRead", unread ? 0 : 1);
            out.add(o);
        }
        return Store.content(out);
    }

    private Object messageList(Req r) {
        String type = need(r, "type", "缺少消息类型");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : messages(s.user(r))) if (type.equals(m.getString("type"))) out.add(m);
        return Store.page(r, out);
    }

    private Object messagePrompt(Req r) {
        int unread = 0;
        for (JSONObject m : messages(s.user(r))) if (m.getIntValue("isRead") == 0) unread++;
        JSONObject o = new JSONObject(true);
        o.put("unreadCount", unread);
        o.put("hasUnread", unread > 0);
        return o;
    }

    private static List<String> ids(String csv) {
        List<String> out = new ArrayList<>();
        for (String id : (csv == null ? "" : csv).split(",")) if (!id.trim().isEmpty()) out.add(id.trim());
        return out;
    }

    private Object readMessages(Req r) {
        JSONObject u = s.user(r);
        Set<String> mine = new HashSet<>();
        for (JSONObject m : messages(u)) mine.add(m.getString("id"));
        for (String id : ids(need(r, "ids", "缺少消息编号"))) if (mine.contains(id)) Store.set(s.readMessages, u.getString("uid")).add(id);
        return null;
    }

    /** By ids, or all of one type. */
    private Object deleteMessages(Req r) {
        JSONObject u = s.user(r);
        List<String> ids = ids(r.p("ids"));
        String type = r.p("type");
        if (ids.isEmpty() && (type == null || type.isEmpty())) throw fail(1, "请选择要删除的消息");
        int n = 0;
        for (JSONObject m : messages(u)) {
            if (ids.contains(m.getString("id")) || (ids.isEmpty() && type.equals(m.getString("type")))) {
                Store.set(s.deletedMessages, u.getString("uid")).add(m.getString("id"));
                n++;
            }
        }
        if (n == 0) throw fail(1, "消息不存在");
        r.msg = "删除成功";
        return null;
    }

    // ------------------------------------------------------------------ health tab and records

    private Object healthTab(Req r) {
        JSONObject u = s.user(r);
        boolean identified = "1".equals(u.getString("identifyStatus"));
        JSONObject person = new JSONObject(true);
        person.put("infoIco", str(u, "headphoto"));
        person.put("infoName", identified ? u.getString("name") : str(u, "nickname"));
        person.put("cetified", identified ? "1" : "0");
        person.put("age", Store.ageYears(u.getString("birthday")));
        person.put("familyRelationShip", "本人");
        JSONObject o = new JSONObject(true);
        o.put("personInfo", person);
        o.put("menu", s.data.getJSONObject("healthTab"));
        return o;
    }

    private Object searchHealth(Req r) {
        String kw = r.p("keyWord") == null ? "" : r.p("keyWord");
        JSONArray out = new JSONArray();
        JSONArray groups = s.data.getJSONObject("healthTab").getJSONArray("children");
        for (Object g : groups) {
            for (Object c : ((JSONObject) g).getJSONArray("children")) {
                JSONObject item = (JSONObject) c;
                if (item.getString("menuName").contains(kw)) out.add(item);
            }
        }
        return out;
    }

    /** The identified account's registry person; refuses accounts that are not identified. */
    private JSONObject recordOwner(JSONObject u) {
        if (!"1".equals(u.getString("identifyStatus"))) throw fail(1, "请先完成实名认证");
        return s.person(u.getString("personcard"));
    }

    private Object basicInfo(Req r) {
        JSONObject u = s.user(r);
        JSONObject p = recordOwner(u);
        JSONObject health = p == null ? null : p.getJSONObject("health");
        JSONObject o = new JSONObject(true);
        o.put("name", u.getString("name"));
        o.put("sex", u.getString("gender"));
        o.put("birthday", u.getString("birthday"));
        o.put("card", u.getString("personcard"));
        o.put("cardType", "居民身份证");
        o.put("phone", u.getString("mobile"));
        o.put("headphoto", str(u, "headphoto"));
        if (health != null && health.getJSONObject("basicInfo") != null) o.putAll(health.getJSONObject("basicInfo"));
        o.put("isExist", health != null);
        return o;
    }

    /** A record list of the person (data "persons[].health.KIND"), filtered by hospital name and date range, paged. */
    private Object records(Req r, String kind, String hospitalField, String timeField) {
        JSONObject p = recordOwner(s.user(r));
        JSONArray list = p == null || p.getJSONObject("health") == null ? null : p.getJSONObject("health").getJSONArray(kind);
        List<JSONObject> out = new ArrayList<>();
        String hospital = r.p("hospitalName");
        LocalDate from = Store.parseDay(r.p("startTime"));
        LocalDate to = Store.parseDay(r.p("endTime"));
        if (list != null) {
            for (Object o : list) {
                JSONObject rec = (JSONObject) o;
                if (hospitalField != null && hospital != null && !hospital.isEmpty() && !str(rec, hospitalField).contains(hospital)) continue;
                LocalDate d = timeField == null ? null : Store.parseDay(str(rec, timeField));
                if (d != null && from != null && d.isBefore(from)) continue;
                if (d != null && to != null && d.isAfter(to)) continue;
                out.add(rec);
            }
        }
        return Store.page(r, out);
    }
}
