// Stand-in for the app's backend (family members, hospitals and time slots, the four kinds of booking, folic surveys, folic and pregnancy follow-ups), for local runs and tests; not the real service.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stub.server.StubServer.Req;
import stub.server.StubServer.Route;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.server.Store.DAY;
import static stub.server.Store.DEPARTMENT;
import static stub.server.Store.KIND;
import static stub.server.Store.fail;
import static stub.server.Store.need;
import static stub.server.Store.str;

/** Booking kinds (= the app's appointment type codes): 1 vaccine, 2 folic acid, 3 mother-child file, 4 child check. */
final class Care {

    private static final String HU = "/health-user/api/";
    private static final String AU = "/app-user/api/";
    private static final String[] ORDER_PREFIX = {"", "YM", "YS", "MZ", "TJ"};
    private final Store s;

    Care(Store s) {
        this.s = s;
    }

    void register(Map<String, Route> r) {
        r.put(HU + "family/verificationOfIdentity", this::verifyIdentity);
        r.put(HU + "family/mergeMemberInfo", this::mergeMember);
        r.put(HU + "family/getFamilyList", this::familyList);
        r.put(HU + "family/deleteMember", this::deleteMember);

        r.put(HU + "hospital/checkHospitalList", this::hospitals);
        r.put(HU + "hospital/checkHospitalListByInfo", this::hospitalsByInfo);
        r.put(HU + "appointmentTime/getDateList", this::dates);
        r.put(HU + "appointmentTime/getTimeList", this::times);
        r.put(HU + "community/getWarmPrompt", q -> {
            JSONObject o = new JSONObject();
            o.put("warmPrompt", prompt(q.p("name"), q.p("menuId")));
            return o;
        });

        r.put(HU + "planImmunization/getPlanImmunizationChildList", q -> childList(q, 1));
        r.put(HU + "childExamination/getChildExaminationChildList", q -> childList(q, 4));
        r.put(HU + "child/firstAppointment", this::firstAppointment);
        r.put(HU + "common/appointment/checkReservation", this::checkReservation);
        r.put(HU + "common/appointment/checkList", this::checkList);
        r.put(HU + "common/appointment/checkDate", this::checkDate);
        r.put(HU + "planImmunization/save", q -> saveChildBooking(q, 1));
        r.put(HU + "childExamination/save", q -> saveChildBooking(q, 4));
        r.put(HU + "planImmunization/cancelReservation", q -> cancel(q, 1));
        r.put(HU + "childExamination/cancelReservation", q -> cancel(q, 4));

        r.put(HU + "folic/isVerifyInfo", q -> {
            checkProposer(s.user(q), q.body());
            return 1;
        });
        r.put(HU + "folic/reservation", this::folicReservation);
        r.put(HU + "folic/checkReservationInfo", this::folicRebook);
        r.put(HU + "folic/isHasReservation", q -> {
            String uid = s.user(q).getString("uid");
            return s.bookings.stream().anyMatch(b -> b.getIntValue("kind") == 2 && uid.equals(b.getString("uid")));
        });
        r.put(HU + "folic/surveyList", q -> surveyQuestions(null));
        r.put(HU + "folic/checkSurveyByUid", this::surveyByUid);
        r.put(HU + "folic/checkSurveyDtoList", this::surveyByReservation);
        r.put(HU + "folic/saveSurvey", this::saveSurvey);

        r.put(HU + "verification/checkInfos", this::checkIdCards);
        r.put(HU + "motherAndChildFile/isVerifyInfo", q -> {
            checkMother(s.user(q), q.body());
            return 1;
        });
        r.put(HU + "motherAndChildFile/save", this::saveArchive);
        r.put(HU + "motherAndChildFile/check", this::archiveCards);

        r.put(HU + "folicfollowup/list", this::folicFollowList);
        r.put(HU + "folicfollowup/getFollowUpDetailBefore", this::folicFollowBefore);
        r.put(HU + "folicfollowup/getFollowUpDetailById", this::folicFollowDetail);
        r.put(HU + "folicfollowup/save", this::folicFollowSave);

        r.put(AU + "followDuringPregnancy/getPregnancyPeriodList", this::periods);
        r.put(AU + "followDuringPregnancy/getPregnancyPeriodInfoList", this::periods);
        r.put(AU + "followDuringPregnancy/getQuestionList", this::pregnancyQuestions);
        r.put(AU + "followDuringPregnancy/getAbnormalList", q -> s.list("pregnancyAbnormalList"));
        r.put(AU + "followDuringPregnancy/saveTerminate", this::saveNormalFollow);
        r.put(AU + "followDuringPregnancy/savePregnancy", q -> saveEndFollow(q, 2));
        r.put(AU + "followDuringPregnancy/saveDeliver", q -> saveEndFollow(q, 3));
        r.put(HU + "followDuringPregnancy/checkInfo", this::pregnancyDetail);
    }

    // ================================================================== family

    private static String uid(JSONObject u) {
        return u.getString("uid");
    }

    private List<JSONObject> family(JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : s.members) if (uid(u).equals(m.getString("ownerUid"))) out.add(m);
        return out;
    }

    private JSONObject member(JSONObject u, String id) {
        for (JSONObject m : family(u)) if (m.getString("id").equals(id)) return m;
        return null;
    }

    private JSONObject activeBooking(String memberId, int kind) {
        for (JSONObject b : s.bookings)
            if (b.getIntValue("kind") == kind && memberId.equals(b.getString("memberId")) && b.getIntValue("status") == 0) return b;
        return null;
    }

    private boolean hasActiveBooking(JSONObject m) {
        return activeBooking(m.getString("id"), 1) != null || activeBooking(m.getString("id"), 4) != null;
    }

    /** A member as the app's BabyInfo reads it (both spellings of card type / number, street codes and names). */
    private JSONObject memberJson(JSONObject m) {
        JSONObject o = new JSONObject(true);
        o.putAll(m);
        o.remove("ownerUid");
        o.put("memberId", m.getString("id"));
        o.put("userId", m.getString("ownerUid"));
        o.put("cardType", m.getString("certType"));
        o.put("cardNo", m.getString("certType"));
        o.put("cardNum", m.getString("number"));
        o.put("documentNumber", m.getString("number"));
        o.put("age", Store.ageYears(m.getString("birthDate")));
        o.put("childAge", Store.ageText(m.getString("birthDate")));
        o.put("status", hasActiveBooking(m) ? "1" : "0");
        for (String side : new String[]{"permanent", "present"}) {
            String code = m.getString(side + "StreetCode");
            o.put(side + "StreetCode", code);
            if (str(o, side + "StreetName").isEmpty()) o.put(side + "StreetName", s.streetName(code));
        }
        return o;
    }

    /** A registry person as BabyInfo (informationSources "0": the name comes from the registry). */
    private JSONObject personAsMember(JSONObject p) {
        JSONObject o = new JSONObject(true);
        o.put("informationSources", "0");
        o.put("name", p.getString("name"));
        o.put("sex", p.getString("sex"));
        o.put("birthDate", p.getString("birthDate"));
        o.put("mobile", p.getString("mobile"));
        o.put("cardType", "01");
        o.put("cardNo", "01");
        o.put("cardNum", p.getString("idNumber"));
        o.put("documentNumber", p.getString("idNumber"));
        o.put("nation", p.getString("nation"));
        o.put("nationality", p.getString("nationality"));
        o.put("job", p.getString("job"));
        o.put("education", p.getString("education"));
        o.put("age", Store.ageYears(p.getString("birthDate")));
        o.put("childAge", Store.ageText(p.getString("birthDate")));
        for (String side : new String[]{"permanent", "present"}) {
            String code = p.getString(side + "StreetCode");
            String name = s.streetName(code);
            o.put(side + "StreetCode", code);
            o.put(side + "StreetName", name);
            o.put(side + "AddressCode", code);
            o.put("an" + Character.toUpperCase(side.charAt(0)) + side.substring(1) + "AddressCode", code);
            o.put("an" + Character.toUpperCase(side.charAt(0)) + side.substring(1) + "DistrictCode", "110114000000");
            o.put(side + "DistrictCode", "110114000000");
            o.put(side + "Address", p.getString(side + "Address"));
            o.put(side + "AllAddress", "北京市昌平区" + name + p.getString(side + "Address"));
        }
        o.putAll(verifyFields(p));
        return o;
    }

    /** A registry person as the app's VerifyResultEntity (short field names). */
    private JSONObject verifyFields(JSONObject p) {
        JSONObject o = new JSONObject(true);
        o.put("informationSources", 0);
        o.put("zjlx", "01");
        o.put("cardType", "01");
        o.put("xm", p.getString("name"));
        o.put("xb", p.getString("sex"));
        o.put("csrq", p.getString("birthDate"));
        o.put("zjhm", p.getString("idNumber"));
        o.put("sjhm", p.getString("mobile"));
        o.put("gj", p.getString("nationality"));
        o.put("gjmc", p.getString("nationalityName"));
        o.put("mz", p.getString("nation"));
        o.put("mzmc", p.getString("nationName"));
        o.put("zy", p.getString("job"));
        o.put("zymc", p.getString("jobName"));
        o.put("wh", p.getString("education"));
        o.put("whmc", p.getString("educationName"));
        o.put("farmer", p.getString("farmer"));
        String[][] sides = {{"permanent", "hjd", "hkdz"}, {"present", "jzd", "jzdz"}};
        for (String[] side : sides) {
            String code = p.getString(side[0] + "StreetCode");
            o.put(side[2], p.getString(side[0] + "Address"));
            o.put(side[1] + "xng", s.streetName(code));
            o.put(side[1] + "xngbm", code);
            o.put(side[1] + "xia", "昌平区");
            o.put(side[1] + "xiabm", "110114000000");
            o.put(side[1] + "jw", s.streetName(code));
            o.put(side[1] + "jwbm", code);
            o.put(side[1] + "zxxxx", "北京市昌平区" + s.streetName(code) + p.getString(side[0] + "Address"));
        }
        return o;
    }

    /** Without type: looks a person up for the family form (BabyInfo). type=2: folic eligibility (VerifyResultEntity). */
    private Object verifyIdentity(Req r) {
        JSONObject u = s.user(r);
        String number = need(r, "cardNum", "请输入证件号码").toUpperCase();
        String type = r.p("cardType");
        if ((type == null || type.isEmpty() || "01".equals(type)) && !Store.validIdCard(number)) throw fail(1, "请输入正确的证件号码");
        if ("2".equals(r.p("type"))) {
            if ((type == null || type.isEmpty() || "01".equals(type)) && !"2".equals(Store.sexOfId(number))) throw fail(1, "申请人必须为女性");
            if (pendingBy(2, number, null) != null) throw fail(1000, "该证件已有待审核的叶酸领取预约，请勿重复申请");
        } else {
            for (JSONObject m : family(u)) if (number.equals(m.getString("number"))) throw fail(1, "该成员已在您的家庭中");
        }
        JSONObject p = s.person(number);
        return p == null ? null : personAsMember(p);
    }

    private Object mergeMember(Req r) {
        JSONObject u = s.user(r);
        JSONObject b = r.body();
        String id = str(b, "id", "memberId");
        JSONObject m = id.isEmpty() ? null : member(u, id);
        if (!id.isEmpty() && m == null) throw fail(1, "家庭成员不存在");
        String number = str(b, "cardNum", "documentNumber").toUpperCase();
        String certType = str(b, "cardType", "cardNo");
        if (certType.isEmpty()) certType = "01";
        if (number.isEmpty() && m != null) number = m.getString("number");
        if (number.isEmpty()) throw fail(1, "请输入证件号码");
        if ("01".equals(certType) && !Store.validIdCard(number)) throw fail(1, "请输入正确的身份证号码");
        if (!number.matches("[A-Za-z0-9]+")) throw fail(1, "证件号码只能包括字母和数字");
        for (JSONObject other : family(u))
            if (other != m && number.equals(other.getString("number"))) throw fail(1, "该成员已在您的家庭中");
        JSONObject n = new JSONObject(true);
        if (m != null) n.putAll(m);
        for (Map.Entry<String, Object> e : b.entrySet())
            if (e.getValue() != null && !(e.getValue() instanceof String && ((String) e.getValue()).isEmpty())) n.put(e.getKey(), e.getValue());
        JSONObject p = s.person(number);
        if (p != null) {
            n.put("name", p.getString("name"));
            n.put("informationSources", "0");
        } else if (str(n, "informationSources").isEmpty()) {
            n.put("informationSources", "1");
        }
        if (str(n, "name").isEmpty() || str(n, "sex").isEmpty() || str(n, "birthDate").isEmpty() || str(n, "mobile").isEmpty())
            throw fail(1, "请填写完整信息");
        LocalDate birth = n.getString("birthDate").matches("\\d{4}-\\d{1,2}-\\d{1,2}") ? Store.parseDay(n.getString("birthDate")) : null;
        if (birth == null || birth.isAfter(Store.today())) throw fail(1, "出生日期不正确");
        n.put("birthDate", birth.format(DAY));
        n.put("id", m != null ? m.getString("id") : s.nextId("fm"));
        n.put("ownerUid", uid(u));
        n.put("certType", certType);
        n.put("number", number);
        n.put("permanentStreetCode", str(n, "permanentStreetCode", "permanentAddressCode", "anPermanentAddressCode"));
        n.put("presentStreetCode", str(n, "presentStreetCode", "presentAddressCode", "anPresentAddressCode"));
        for (String k : new String[]{"memberId", "userId", "cardType", "cardNo", "cardNum", "documentNumber", "status", "age", "childAge"}) n.remove(k);
        if (m != null) s.members.set(s.members.indexOf(m), n);
        else s.members.add(n);
        r.msg = "保存成功";
        return memberJson(n);
    }

    /** queryType "1" = children only, "2" = adults only, "4" / "5" = adult women / men; any other value gives both lists. */
    private Object familyList(Req r) {
        JSONObject u = s.user(r);
        String type = r.p("queryType");
        JSONArray adults = new JSONArray();
        JSONArray children = new JSONArray();
        for (JSONObject m : family(u)) {
            if (Store.isChild(m)) {
                children.add(memberJson(m));
            } else if (!("4".equals(type) && !"2".equals(m.getString("sex"))) && !("5".equals(type) && !"1".equals(m.getString("sex")))) {
                adults.add(memberJson(m));
            }
        }
        boolean adultsOnly = "2".equals(type) || "4".equals(type) || "5".equals(type);
        JSONObject o = new JSONObject(true);
        o.put("adultList", "1".equals(type) ? new JSONArray() : adults);
        o.put("childList", adultsOnly ? new JSONArray() : children);
        return o;
    }

    private Object deleteMember(Req r) {
        JSONObject u = s.user(r);
        JSONObject m = member(u, need(r, "memberId", "请选择家庭成员"));
        if (m == null) throw fail(1, "家庭成员不存在");
        if (hasActiveBooking(m)) throw fail(1000, "您已预约接种，请预约结束后删除宝宝/成员");
        s.members.remove(m);
        r.msg = "删除成功";
        return null;
    }

    // ================================================================== hospitals, dates, slots

    private static JSONObject hospitalJson(JSONObject h) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"menuId", "communityName", "nameForShort", "telephone", "address", "streetCode", "imageUrl"}) o.put(k, h.get(k));
        return o;
    }

    private static boolean serves(JSONObject h, String street) {
        JSONArray codes = h.getJSONArray("streetCode");
        return street != null && !street.isEmpty() && codes != null && codes.contains(street);
    }

    /**
     * HospitalData: list (paged; type 10 = only the hospitals serving presentStreet, the street the user filtered by),
     * recommendList (hospitals serving the present or household street).
     */
    private Object hospitals(Req r) {
        List<JSONObject> all = new ArrayList<>();
        JSONArray recommend = new JSONArray();
        boolean byStreet = "10".equals(r.p("type"));
        for (Object o : s.list("hospitals")) {
            JSONObject h = (JSONObject) o;
            if (!byStreet || serves(h, r.p("presentStreet"))) all.add(hospitalJson(h));
            if (serves(h, r.p("presentStreet")) || serves(h, r.p("permanentStreet"))) recommend.add(hospitalJson(h));
        }
        JSONObject page = Store.page(r, all);
        JSONObject out = new JSONObject(true);
        out.put("list", page.get("content"));
        String pageNo = r.p("pageNo");
        out.put("recommendList", pageNo == null || pageNo.isEmpty() || "1".equals(pageNo) ? recommend : new JSONArray());
        out.put("more", page.get("more"));
        out.put("more_params", page.get("more_params"));
        return out;
    }

    private Object hospitalsByInfo(Req r) {
        String info = r.p("info") == null ? "" : r.p("info");
        List<JSONObject> found = new ArrayList<>();
        for (Object o : s.list("hospitals")) {
            JSONObject h = (JSONObject) o;
            if (str(h, "communityName").contains(info) || str(h, "nameForShort").contains(info) || str(h, "address").contains(info))
                found.add(hospitalJson(h));
        }
        return Store.page(r, found);
    }

    private JSONObject needHospital(String id) {
        JSONObject h = s.hospital(id);
        if (h == null) throw fail(1, "医院不存在");
        return h;
    }

    private static int kindOf(String type) {
        int k = Store.intOf(type == null ? "" : type, 0);
        if (k < 1 || k > 4) throw fail(1, "预约类型不正确");
        return k;
    }

    private JSONArray slots(JSONObject h, int kind) {
        JSONObject own = h.getJSONObject("timeSlots");
        JSONArray a = own == null ? null : own.getJSONArray(String.valueOf(kind));
        if (a == null) a = s.data.getJSONObject("timeSlots").getJSONArray(String.valueOf(kind));
        return a == null ? new JSONArray() : a;
    }

    /** Bookable days: from tomorrow, data "bookingDays" calendar days, the hospital's work days only. */
    private List<LocalDate> bookableDays(JSONObject h) {
        List<LocalDate> out = new ArrayList<>();
        int days = s.data.getIntValue("bookingDays");
        for (int i = 1; i <= (days <= 0 ? 14 : days); i++) {
            LocalDate d = Store.today().plusDays(i);
            if (Store.workDay(h, d)) out.add(d);
        }
        return out;
    }

    private int used(String hospitalId, int kind, String date, String period, String exceptId) {
        int n = 0;
        for (JSONObject b : s.bookings)
            if (b.getIntValue("kind") == kind && hospitalId.equals(b.getString("hospitalId")) && date.equals(b.getString("date"))
                    && period.equals(b.getString("period")) && b.getIntValue("status") <= 1 && !b.getString("id").equals(exceptId)) n++;
        return n;
    }

    private Object dates(Req r) {
        JSONObject h = needHospital(need(r, "hospitalId", "请选择医院"));
        int kind = kindOf(r.p("type"));
        List<JSONObject> list = new ArrayList<>();
        for (LocalDate d : bookableDays(h)) {
            JSONObject o = new JSONObject(true);
            o.put("day_time", d.format(java.time.format.DateTimeFormatter.ofPattern("MM-dd")));
            o.put("week", Store.week(d));
            o.put("year_day_time", d.format(DAY));
            list.add(o);
        }
        JSONObject out = Store.content(list);
        JSONObject extras = new JSONObject();
        extras.put("warmPrompt", prompt(DEPARTMENT[kind], h.getString("menuId")));
        out.put("extras", extras);
        return out;
    }

    /** AppointTimeEntity list; status 1 full, 2 tight (two or fewer left), 3 open. */
    private Object times(Req r) {
        JSONObject h = needHospital(need(r, "hospitalId", "请选择医院"));
        int kind = kindOf(r.p("type"));
        LocalDate d = Store.parseDay(need(r, "dates", "请选择日期"));
        if (d == null) throw fail(1, "日期不正确");
        boolean open = bookableDays(h).contains(d);
        List<JSONObject> list = new ArrayList<>();
        for (Object o : slots(h, kind)) {
            JSONObject slot = (JSONObject) o;
            int left = Math.max(0, slot.getIntValue("capacity") - used(h.getString("menuId"), kind, d.format(DAY), slot.getString("timeShowOut"), ""));
            JSONObject t = new JSONObject(true);
            t.put("timeShowOut", slot.getString("timeShowOut"));
            t.put("stock", String.valueOf(left));
            t.put("vaccineNames", str(slot, "vaccineNames"));
            t.put("is_work", open ? 1 : 0);
            t.put("status", left <= 0 ? 1 : left <= 2 ? 2 : 3);
            list.add(t);
        }
        return Store.content(list);
    }

    /** Checks hospital, day and slot; 1999 when the slot is full. Returns {date, week}. */
    private String[] takeSlot(int kind, String hospitalId, String date, String period, String exceptId) {
        JSONObject h = needHospital(hospitalId);
        LocalDate d = Store.parseDay(date);
        if (d == null) throw fail(1, "请选择预约日期");
        if (!bookableDays(h).contains(d)) throw fail(1, "所选日期不可预约，请重新选择");
        JSONObject slot = null;
        for (Object o : slots(h, kind)) if (((JSONObject) o).getString("timeShowOut").equals(period)) slot = (JSONObject) o;
        if (slot == null) throw fail(1, "请选择预约时间段");
        if (used(hospitalId, kind, d.format(DAY), period, exceptId) >= slot.getIntValue("capacity"))
            throw fail(1999, "该时段已约满，请重新选择预约时间");
        return new String[]{d.format(DAY), Store.week(d)};
    }

    /** Warm prompt by department name (data "warmPrompts"); ${hospital} becomes the hospital's name. */
    private String prompt(String department, String hospitalId) {
        JSONObject prompts = s.data.getJSONObject("warmPrompts");
        String text = department == null ? null : prompts.getString(department);
        if (text == null) text = prompts.getString("default");
        JSONObject h = s.hospital(hospitalId);
        return text.replace("${hospital}", h == null ? "本社区卫生服务中心" : h.getString("communityName"));
    }

    // ================================================================== bookings: common

    /** A rejected booking being re-booked moves to the new time and back to review; otherwise a new booking. */
    private JSONObject rebookOrNew(JSONObject u, int kind, JSONObject existing, String hospitalId, String[] day, String period) {
        if (existing == null) return newBooking(u, kind, hospitalId, day, period);
        place(existing, hospitalId, day, period);
        existing.put("status", 0);
        existing.put("reason", "");
        return existing;
    }

    private JSONObject newBooking(JSONObject u, int kind, String hospitalId, String[] day, String period) {
        JSONObject b = new JSONObject(true);
        b.put("id", s.nextId("b"));
        b.put("kind", kind);
        b.put("uid", uid(u));
        b.put("status", 0);
        b.put("reason", "");
        b.put("orderNum", ORDER_PREFIX[kind] + Store.today().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + s.nextInt());
        b.put("created", Store.now());
        place(b, hospitalId, day, period);
        s.bookings.add(b);
        return b;
    }

    private void place(JSONObject b, String hospitalId, String[] day, String period) {
        b.put("hospitalId", hospitalId);
        b.put("hospitalName", s.hospital(hospitalId).getString("communityName"));
        b.put("date", day[0]);
        b.put("week", day[1]);
        b.put("period", period);
    }

    private JSONObject ownBooking(JSONObject u, String id) {
        for (JSONObject b : s.bookings) if (b.getString("id").equals(id) && uid(u).equals(b.getString("uid"))) return b;
        return null;
    }

    /** A pending (or, for mother-child files, passed) booking of this kind for a card number. */
    private JSONObject pendingBy(int kind, String number, String exceptId) {
        for (JSONObject b : s.bookings) {
            if (b.getIntValue("kind") != kind || b.getString("id").equals(exceptId)) continue;
            int st = b.getIntValue("status");
            if ((st == 0 || (kind == 3 && st == 1)) && number.equalsIgnoreCase(str(b.getJSONObject("subject"), "documentNumber"))) return b;
        }
        return null;
    }

    /** Vaccine / child check bookings whose day has passed become "missed" (4), as the detail screens read it. */
    private void markMissed() {
        for (JSONObject b : s.bookings) {
            int k = b.getIntValue("kind");
            LocalDate d = Store.parseDay(b.getString("date"));
            if ((k == 1 || k == 4) && b.getIntValue("status") == 0 && d != null && d.isBefore(Store.today())) b.put("status", 4);
        }
    }

    /** The list tab a booking's own status falls under: vaccine / child check tab 2 holds 2 and 3 (cancelled), tab 3 holds 4 (missed). */
    private static int tabOf(int kind, int status) {
        if (kind != 1 && kind != 4) return status;
        return status == 3 ? 2 : status == 4 ? 3 : status;
    }

    private Object checkList(Req r) {
        JSONObject u = s.user(r);
        int kind = kindOf(r.p("type"));
        int status = Store.intOf(r.p("status") == null ? "" : r.p("status"), 0);
        markMissed();
        List<JSONObject> list = new ArrayList<>();
        for (int i = s.bookings.size() - 1; i >= 0; i--) {
            JSONObject b = s.bookings.get(i);
            if (b.getIntValue("kind") != kind || !uid(u).equals(b.getString("uid")) || tabOf(kind, b.getIntValue("status")) != status) continue;
            JSONObject h = s.hospital(b.getString("hospitalId"));
            JSONObject o = new JSONObject(true);
            o.put("id", b.getString("id"));
            o.put("hospitalName", b.getString("hospitalName"));
            o.put("hospitalAddress", h == null ? "" : h.getString("address"));
            o.put("hospitalId", b.getString("hospitalId"));
            o.put("department", DEPARTMENT[kind]);
            o.put("name", str(b.getJSONObject("subject"), "name"));
            o.put("documentNumber", str(b.getJSONObject("subject"), "documentNumber"));
            o.put("reservationDate", b.getString("date"));
            o.put("week", b.getString("week"));
            o.put("reservationTime", b.getString("period"));
            o.put("status", String.valueOf(b.getIntValue("status")));
            o.put("orderNum", b.getString("orderNum"));
            list.add(o);
        }
        return Store.page(r, list);
    }

    /** MyAppointDetailEntity of one booking (id, type, uid). */
    private Object checkDate(Req r) {
        JSONObject u = s.user(r);
        markMissed();
        JSONObject b = ownBooking(u, need(r, "id", "缺少预约编号"));
        if (b == null) throw fail(1, "预约不存在");
        int kind = b.getIntValue("kind");
        JSONObject subject = b.getJSONObject("subject");
        JSONObject submit = b.getJSONObject("submit");
        JSONObject h = s.hospital(b.getString("hospitalId"));
        JSONObject o = new JSONObject(true);
        o.put("id", b.getString("id"));
        o.put("orderNum", b.getString("orderNum"));
        o.put("status", b.getIntValue("status"));
        o.put("reason", b.getString("reason"));
        o.put("name", str(subject, "name"));
        o.put("sex", str(subject, "sex"));
        o.put("cardNo", str(subject, "cardNo"));
        o.put("documentNumber", str(subject, "documentNumber"));
        o.put("hospitalId", b.getString("hospitalId"));
        o.put("hospitalName", b.getString("hospitalName"));
        o.put("hospitalAddress", h == null ? "" : h.getString("address"));
        o.put("department", DEPARTMENT[kind]);
        o.put("reservationDate", b.getString("date"));
        o.put("week", b.getString("week"));
        o.put("reservationTime", b.getString("period"));
        o.put("isCreatDay", Store.today().format(DAY).equals(b.getString("date")) ? "1" : "0");
        o.put("warmPrompt", prompt(DEPARTMENT[kind], b.getString("hospitalId")));
        o.put("lastMenstruationTime", str(subject, "lastMenstruationTime"));
        if (kind == 1 || kind == 4) {
            o.put("motherName", str(submit, "motherName"));
            o.put("motherCardNo", str(submit, "motherCardNo"));
            o.put("motherDocumentNumber", str(submit, "motherDocumentNumber"));
            o.put("motherTelephone", str(submit, "motherTelephone"));
        } else {
            o.put("motherName", str(subject, "name"));
            o.put("motherCardNo", str(subject, "cardNo"));
            o.put("motherDocumentNumber", str(subject, "documentNumber"));
            o.put("motherTelephone", str(subject, "mobile"));
        }
        return o;
    }

    // ================================================================== vaccine and child check (kinds 1 and 4)

    private Object childList(Req r, int kind) {
        JSONObject u = s.user(r);
        markMissed();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : family(u)) {
            if (!Store.isChild(m)) continue;
            JSONObject b = activeBooking(m.getString("id"), kind);
            JSONObject o = new JSONObject(true);
            o.put("childId", m.getString("id"));
            o.put("name", m.getString("name"));
            o.put("sex", m.getString("sex"));
            o.put("childAge", Store.ageText(m.getString("birthDate")));
            o.put("avatarUrl", str(m, "avatarUrl"));
            o.put("cardNo", m.getString("certType"));
            o.put("documentNumber", m.getString("number"));
            o.put("informationSources", Store.intOf(str(m, "informationSources"), 1));
            o.put("permanentStreetCode", m.getString("permanentStreetCode"));
            o.put("presentStreetCode", m.getString("presentStreetCode"));
            o.put("type", KIND[kind]);
            o.put("status", b == null ? 0 : 1);
            o.put("state", b == null ? 0 : 1);
            if (b != null) {
                o.put("id", b.getString("id"));
                o.put("hospitalName", b.getString("hospitalName"));
                o.put("reservationDate", b.getString("date"));
                o.put("week", b.getString("week"));
                o.put("reservationTimePeriod", b.getString("period"));
                o.put("appointtime", b.getString("date") + " " + b.getString("period"));
            }
            list.add(o);
        }
        return Store.content(list);
    }

    /** CheckFirstReservation: result true (with a question to confirm) when the child never booked this kind here. */
    private Object firstAppointment(Req r) {
        JSONObject u = s.user(r);
        int kind = "1".equals(r.p("type")) ? 1 : 4;
        String childId = need(r, "childId", "请选择儿童");
        String hospitalId = r.p("hospitalId") == null ? "" : r.p("hospitalId");
        boolean before = s.bookings.stream().anyMatch(b -> b.getIntValue("kind") == kind && childId.equals(b.getString("memberId"))
                && uid(u).equals(b.getString("uid")) && (hospitalId.isEmpty() || hospitalId.equals(b.getString("hospitalId"))));
        JSONObject o = new JSONObject(true);
        o.put("result", !before);
        o.put("msg", before ? "" : str(s.data.getJSONObject("firstAppointmentNotice"), String.valueOf(kind)));
        return o;
    }

    /** 1000 when every child of the account already holds a booking of this kind. */
    private Object checkReservation(Req r) {
        JSONObject u = s.user(r);
        int kind = kindOf(r.p("type"));
        markMissed();
        List<JSONObject> children = new ArrayList<>();
        for (JSONObject m : family(u)) if (Store.isChild(m)) children.add(m);
        if ((kind == 1 || kind == 4) && !children.isEmpty() && children.stream().allMatch(m -> activeBooking(m.getString("id"), kind) != null))
            throw fail(1000, "您的宝宝均已预约" + KIND[kind] + "，请在“我的预约”中查看");
        return true;
    }

    /** VaccineSubmitInfo; with the id of a pending booking it moves that booking to the new time. */
    private Object saveChildBooking(Req r, int kind) {
        JSONObject u = s.user(r);
        JSONObject in = r.body();
        String id = str(in, "id");
        JSONObject existing = id.isEmpty() ? null : ownBooking(u, id);
        if (existing != null && existing.getIntValue("kind") != kind) existing = null;
        if (!id.isEmpty() && existing == null) throw fail(1, "预约不存在");
        if (existing != null && existing.getIntValue("status") != 0) throw fail(1, "该预约当前不可修改");
        String childId = existing != null ? existing.getString("memberId") : str(in, "childId");
        JSONObject child = member(u, childId);
        if (child == null) throw fail(1, "请选择需要预约的儿童");
        if (existing == null && activeBooking(childId, kind) != null) throw fail(1000, child.getString("name") + "已预约" + KIND[kind] + "，请勿重复预约");
        JSONObject submit = new JSONObject(true);
        if (existing != null) submit.putAll(existing.getJSONObject("submit"));
        for (Map.Entry<String, Object> e : in.entrySet()) if (e.getValue() != null && !"".equals(e.getValue())) submit.put(e.getKey(), e.getValue());
        if (str(submit, "motherName").isEmpty() || str(submit, "motherDocumentNumber").isEmpty() || str(submit, "motherTelephone").isEmpty())
            throw fail(1, "请输入必填信息");
        if ("01".equals(str(submit, "motherCardNo")) && !Store.validIdCard(str(submit, "motherDocumentNumber").toUpperCase()))
            throw fail(1, "请输入正确的证件号码");
        String hospitalId = str(in, "hospitalId");
        if (hospitalId.isEmpty() && existing != null) hospitalId = existing.getString("hospitalId");
        String period = str(in, "reservationTimePeriod");
        String[] day = takeSlot(kind, hospitalId, str(in, "reservationDate"), period, existing == null ? "" : existing.getString("id"));
        JSONObject b;
        if (existing != null) {
            b = existing;
            place(b, hospitalId, day, period);
            r.msg = "修改成功";
        } else {
            b = newBooking(u, kind, hospitalId, day, period);
            b.put("memberId", childId);
            r.msg = "预约成功";
        }
        JSONObject subject = new JSONObject(true);
        subject.put("name", child.getString("name"));
        subject.put("sex", child.getString("sex"));
        subject.put("cardNo", child.getString("certType"));
        subject.put("documentNumber", child.getString("number"));
        subject.put("birthDate", child.getString("birthDate"));
        b.put("subject", subject);
        b.put("submit", submit);
        s.addMessage(uid(u), kind == 1 ? 1 : 2, KIND[kind] + (existing != null ? "预约已修改" : "预约成功"),
                child.getString("name") + "已预约" + b.getString("hospitalName") + " " + b.getString("date") + " " + b.getString("week") + " " + period
                        + "的" + KIND[kind] + "，预约编号" + b.getString("orderNum") + "。", "");
        JSONObject o = new JSONObject(true);
        o.put("id", b.getString("id"));
        o.put(kind == 1 ? "planImmunizationNum" : "childExaminationNum", b.getString("orderNum"));
        o.put("status", "0");
        o.put("hospitalId", hospitalId);
        o.put("hospitalName", b.getString("hospitalName"));
        o.put("departmentName", DEPARTMENT[kind]);
        o.put("reservationDate", b.getString("date"));
        o.put("reservationTimePeriods", period);
        o.put("childId", childId);
        for (String k : new String[]{"motherName", "motherCardNo", "motherDocumentNumber", "motherTelephone", "fatherName", "fatherCardNo",
                "fatherDocumentNumber", "fatherTelephone"}) o.put(k, str(submit, k));
        JSONObject childDto = new JSONObject(true);
        childDto.put("id", childId);
        childDto.put("userId", uid(u));
        childDto.put("sex", child.getString("sex"));
        childDto.put("childAge", Store.ageText(child.getString("birthDate")));
        childDto.put("birthDate", child.getString("birthDate"));
        childDto.put("cardNo", child.getString("certType"));
        childDto.put("documentNumber", child.getString("number"));
        childDto.put("informationSources", str(child, "informationSources"));
        childDto.put("permanentAddress", str(child, "permanentAllAddress", "permanentAddress"));
        childDto.put("presentAddress", str(child, "presentAllAddress", "presentAddress"));
        o.put("childDto", childDto);
        return o;
    }

    private Object cancel(Req r, int kind) {
        JSONObject u = s.user(r);
        JSONObject b = ownBooking(u, need(r, "id", "缺少预约编号"));
        if (b == null || b.getIntValue("kind") != kind) throw fail(1, "预约不存在");
        markMissed();
        if (b.getIntValue("status") != 0) throw fail(1, "该预约当前不可取消");
        if (Store.today().format(DAY).equals(b.getString("date"))) throw fail(1, "预约当天不可取消");
        b.put("status", 2);
        b.put("reason", need(r, "reason", "请输入取消原因"));
        s.addMessage(uid(u), kind == 1 ? 1 : 2, KIND[kind] + "预约已取消", "您已取消预约编号为" + b.getString("orderNum") + "的" + KIND[kind] + "预约。", "");
        r.msg = "取消成功";
        return true;
    }

    // ================================================================== folic acid (kind 2)

    /** Checks YslqSubmitInfo.proposerDto; returns it. */
    private JSONObject checkProposer(JSONObject u, JSONObject in) {
        JSONObject p = in.getJSONObject("proposerDto");
        if (p == null || str(p, "name").isEmpty() || str(p, "cardNo").isEmpty() || str(p, "tel").isEmpty()) throw fail(1, "请输入必填项");
        String number = str(p, "cardNo").toUpperCase();
        String type = str(p, "cardTypeNo");
        if ((type.isEmpty() || "01".equals(type)) && !Store.validIdCard(number)) throw fail(1, "请输入正确的证件号码");
        if ("1".equals(str(p, "sex")) || ((type.isEmpty() || "01".equals(type)) && "1".equals(Store.sexOfId(number))))
            throw fail(1, "申请人必须为女性");
        if (!str(p, "tel").matches("1\\d{10}")) throw fail(1, "请输入正确的联系电话");
        JSONObject mine = rebookTarget(u, in, 2);
        if (pendingBy(2, number, mine == null ? null : mine.getString("id")) != null)
            throw fail(1000, "该证件已有待审核的叶酸领取预约，请勿重复申请");
        return p;
    }

    /** The account's own booking of this kind named by id / reservationId (a re-booking), or null. */
    private JSONObject rebookTarget(JSONObject u, JSONObject in, int kind) {
        for (String k : new String[]{"id", "reservationId"}) {
            JSONObject b = ownBooking(u, str(in, k));
            if (b != null && b.getIntValue("kind") == kind) return b;
        }
        return null;
    }

    private Object folicReservation(Req r) {
        JSONObject u = s.user(r);
        JSONObject in = r.body();
        JSONObject p = checkProposer(u, in);
        JSONObject dto = in.getJSONObject("folicReservationDto");
        String period = str(dto, "reservationTime");
        String hospitalId = str(in, "hospitalId");
        JSONObject existing = rebookTarget(u, in, 2);
        if (existing != null && existing.getIntValue("status") == 1) throw fail(1, "该预约已审核通过，无需重新预约");
        String[] day = takeSlot(2, hospitalId, str(dto, "reservationDate"), period, existing == null ? "" : existing.getString("id"));
        JSONObject b = rebookOrNew(u, 2, existing, hospitalId, day, period);
        JSONObject subject = new JSONObject(true);
        subject.put("name", str(p, "name"));
        subject.put("sex", "2");
        subject.put("cardNo", str(p, "cardTypeNo").isEmpty() ? "01" : str(p, "cardTypeNo"));
        subject.put("documentNumber", str(p, "cardNo").toUpperCase());
        subject.put("mobile", str(p, "tel"));
        subject.put("birthDate", str(p, "birth"));
        b.put("subject", subject);
        b.put("submit", in);
        JSONObject survey = in.getJSONObject("surveyResultDto");
        if (survey != null && !str(survey, "answers").isEmpty()) storeSurvey(u, survey, b.getString("id"));
        s.addMessage(uid(u), 3, "叶酸领取预约已提交", str(p, "name") + "的叶酸领取预约已提交，等待审核。预约编号" + b.getString("orderNum") + "。", "");
        r.msg = "提交成功";
        JSONObject o = new JSONObject(true);
        o.put("orderNum", b.getString("orderNum"));
        o.put("proposerName", str(p, "name"));
        o.put("hospitalName", b.getString("hospitalName"));
        o.put("reservationDateTime", day[0] + " " + day[1] + " " + period);
        o.put("tips", prompt("叶酸领取", hospitalId));
        return o;
    }

    /** FolicRebookEntity: the applicant of a booking (by order number) as FamilyMemberDto. */
    private Object folicRebook(Req r) {
        JSONObject u = s.user(r);
        JSONObject b = s.bookingByOrder(need(r, "orderNum", "缺少预约编号"));
        if (b == null || !uid(u).equals(b.getString("uid")) || b.getIntValue("kind") != 2) throw fail(1, "预约不存在");
        JSONObject p = b.getJSONObject("submit").getJSONObject("proposerDto");
        JSONObject m = new JSONObject(true);
        m.put("name", str(p, "name"));
        m.put("sex", str(p, "sex").isEmpty() ? "2" : str(p, "sex"));
        m.put("cardType", str(p, "cardTypeNo").isEmpty() ? "01" : str(p, "cardTypeNo"));
        m.put("cardNum", str(p, "cardNo"));
        m.put("birthDate", str(p, "birth"));
        m.put("mobile", str(p, "tel"));
        m.put("nation", str(p, "nation"));
        m.put("nationality", str(p, "nationality"));
        m.put("education", str(p, "culture"));
        m.put("job", str(p, "profession"));
        m.put("informationSources", Store.intOf(str(p, "informationSources"), 1));
        m.put("permanentAddress", str(p, "householdAddr"));
        m.put("permanentStreetCode", str(p, "permanetStreetCode"));
        m.put("permanentStreetName", s.streetName(str(p, "permanetStreetCode")));
        m.put("anPermanentAddressCode", str(p, "anPermanentAddressCode"));
        m.put("anPermanentDistrictCode", str(p, "anPermanentDistrictCode"));
        m.put("permanentAllAddress", str(p, "householdAddr"));
        m.put("presentAddress", str(p, "presentAddr"));
        m.put("presentStreetCode", str(p, "presentStreetCode"));
        m.put("presentStreetName", s.streetName(str(p, "presentStreetCode")));
        m.put("anPresentAddressCode", str(p, "anPresentAddressCode"));
        m.put("anPresentDistrictCode", str(p, "anPresentDistrictCode"));
        m.put("presentAllAddress", str(p, "presentAddr"));
        JSONObject o = new JSONObject();
        o.put("familyMemberDto", m);
        return o;
    }

    // ------------------------------------------------------------------ folic survey

    /** The survey (data "folicSurvey") as YslqQuestion list, options ticked from the answers (question id -> option id). */
    private JSONArray surveyQuestions(JSONObject answers) {
        JSONArray out = new JSONArray();
        for (Object o : s.list("folicSurvey")) {
            JSONObject q = (JSONObject) o;
            JSONObject c = new JSONObject(true);
            c.put("id", q.getString("id"));
            c.put("question", q.getString("question"));
            JSONArray opts = new JSONArray();
            for (Object x : q.getJSONArray("surveyOption")) {
                JSONObject opt = new JSONObject(true);
                opt.putAll((JSONObject) x);
                opt.put("checkBox", answers != null && opt.getString("id").equals(answers.getString(q.getString("id"))) ? 1 : 0);
                opts.add(opt);
            }
            c.put("surveyOption", opts);
            out.add(c);
        }
        return out;
    }

    private Object surveyByUid(Req r) {
        String uid = uid(s.user(r));
        JSONObject last = null;
        for (JSONObject sv : s.surveys) if (uid.equals(sv.getString("uid"))) last = sv;
        return last == null ? new JSONArray() : surveyQuestions(last.getJSONObject("answers"));
    }

    private Object surveyByReservation(Req r) {
        JSONObject u = s.user(r);
        String id = need(r, "id", "缺少预约编号");
        for (JSONObject sv : s.surveys)
            if (id.equals(sv.getString("reservationId")) && uid(u).equals(sv.getString("uid"))) return surveyQuestions(sv.getJSONObject("answers"));
        return new JSONArray();
    }

    private Object saveSurvey(Req r) {
        JSONObject u = s.user(r);
        JSONObject in = r.body();
        String reservationId = str(in, "reservationId");
        for (JSONObject sv : s.surveys)
            if (uid(u).equals(sv.getString("uid")) && reservationId.equals(sv.getString("reservationId"))) throw fail(1, "问卷已提交，不能重复提交");
        storeSurvey(u, in, reservationId);
        r.msg = "问卷提交成功";
        return null;
    }

    private void storeSurvey(JSONObject u, JSONObject in, String reservationId) {
        String[] ids = str(in, "surveyIds").split(",");
        String[] answers = str(in, "answers").split(",");
        if (ids.length != answers.length) throw fail(1, "问卷答案不完整");
        JSONObject map = new JSONObject(true);
        for (int i = 0; i < ids.length; i++) map.put(ids[i].trim(), answers[i].trim());
        for (Object o : s.list("folicSurvey")) {
            JSONObject q = (JSONObject) o;
            String a = map.getString(q.getString("id"));
            boolean valid = a != null && q.getJSONArray("surveyOption").stream().anyMatch(x -> a.equals(((JSONObject) x).getString("id")));
            if (!valid) throw fail(1, "请完整填写问卷内容");
        }
        JSONObject sv = new JSONObject(true);
        sv.put("uid", uid(u));
        sv.put("reservationId", reservationId == null ? "" : reservationId);
        sv.put("answers", map);
        sv.put("created", Store.now());
        s.surveys.add(sv);
    }

    // ================================================================== mother-child file (kind 3)

    /** VerifyIDCardsData: [0] the woman, [1] the husband; each gets personnelInformationDto from the registry (null if unknown). */
    private Object checkIdCards(Req r) {
        s.user(r);
        JSONArray list = r.body().getJSONArray("verificationList");
        if (list == null || list.size() < 2) throw fail(1, "请输入孕妇和丈夫的证件号码");
        String[][] who = {{"孕妇", "2"}, {"丈夫", "1"}};
        JSONArray out = new JSONArray();
        for (int i = 0; i < 2; i++) {
            JSONObject c = list.getJSONObject(i);
            String number = str(c, "num").toUpperCase();
            String type = str(c, "cardNo");
            if (number.isEmpty()) throw fail(1, "请输入" + who[i][0] + "证件号码");
            if ((type.isEmpty() || "01".equals(type)) && (!Store.validIdCard(number) || !who[i][1].equals(Store.sexOfId(number))))
                throw fail(1, "请输入正确的" + who[i][0] + "证件号码");
            if (i == 0 && pendingBy(3, number, null) != null) throw fail(1000, "该孕妇已有母子建档预约，请勿重复预约");
            JSONObject p = s.person(number);
            JSONObject o = new JSONObject(true);
            o.put("cardNo", type.isEmpty() ? "01" : type);
            o.put("num", number);
            o.put("type", String.valueOf(i + 1));
            o.put("personnelInformationDto", p == null ? null : verifyFields(p));
            out.add(o);
        }
        JSONObject o = new JSONObject();
        o.put("verificationList", out);
        return o;
    }

    private JSONObject checkMother(JSONObject u, JSONObject in) {
        JSONObject m = in.getJSONObject("motherInfo");
        if (m == null || str(m, "name").isEmpty() || str(m, "documentNumber").isEmpty() || str(m, "contactNumber").isEmpty()
                || str(m, "lastMenstruationTime").isEmpty()) throw fail(1, "请输入必填项");
        String number = str(m, "documentNumber").toUpperCase();
        if ((str(m, "cardNo").isEmpty() || "01".equals(str(m, "cardNo"))) && !Store.validIdCard(number)) throw fail(1, "请输入正确的孕妇证件号码");
        if (!str(m, "contactNumber").matches("1\\d{10}")) throw fail(1, "请输入正确的联系电话");
        LocalDate lmp = Store.parseDay(str(m, "lastMenstruationTime"));
        if (lmp == null || ChronoUnit.DAYS.between(lmp, Store.today()) <= 42) throw fail(1, "孕妇末次月经时间须大于6周，才能预约母子建档");
        JSONObject mine = rebookTarget(u, in, 3);
        if (pendingBy(3, number, mine == null ? null : mine.getString("id")) != null) throw fail(1000, "该孕妇已有母子建档预约，请勿重复预约");
        return m;
    }

    private Object saveArchive(Req r) {
        JSONObject u = s.user(r);
        JSONObject in = r.body();
        JSONObject m = checkMother(u, in);
        JSONObject f = in.getJSONObject("fatherInfo");
        if (f == null || str(f, "name").isEmpty() || str(f, "documentNumber").isEmpty()) throw fail(1, "请输入必填项");
        JSONObject existing = rebookTarget(u, in, 3);
        if (existing != null && existing.getIntValue("status") == 1) throw fail(1, "该建档已审核通过，无需重新预约");
        String hospitalId = str(in, "hospitalId");
        String period = str(in, "reservationTimePeriod");
        String[] day = takeSlot(3, hospitalId, str(in, "reservationDate"), period, existing == null ? "" : existing.getString("id"));
        JSONObject b = rebookOrNew(u, 3, existing, hospitalId, day, period);
        JSONObject subject = new JSONObject(true);
        subject.put("name", str(m, "name"));
        subject.put("sex", "2");
        subject.put("cardNo", str(m, "cardNo").isEmpty() ? "01" : str(m, "cardNo"));
        subject.put("documentNumber", str(m, "documentNumber").toUpperCase());
        subject.put("mobile", str(m, "contactNumber"));
        subject.put("birthDate", str(m, "birthDate"));
        subject.put("lastMenstruationTime", str(m, "lastMenstruationTime"));
        b.put("subject", subject);
        b.put("submit", in);
        s.addMessage(uid(u), 7, "母子建档预约已提交", str(m, "name") + "的母子建档预约已提交，等待审核。预约编号" + b.getString("orderNum") + "。", "");
        r.msg = "提交成功";
        JSONObject o = new JSONObject();
        o.put("motherChildFileNum", b.getString("orderNum"));
        return o;
    }

    /**
     * A submitted mother / husband (MzjdSubmitInfo) in the registry's person shape, so that a re-book gets the
     * fields a first booking gets; code names come from the registry where its codes are the ones sent.
     */
    private JSONObject asPerson(JSONObject p, String sex) {
        JSONObject registry = s.person(str(p, "documentNumber"));
        JSONObject o = new JSONObject(true);
        String[][] codes = {{"nationality", "nationality"}, {"nation", "nation"}, {"job", "occupation"}, {"education", "degreeEducation"}};
        for (String[] c : codes) {
            o.put(c[0], str(p, c[1]));
            if (registry != null && str(p, c[1]).equals(registry.getString(c[0]))) o.put(c[0] + "Name", registry.getString(c[0] + "Name"));
        }
        o.put("name", str(p, "name"));
        o.put("sex", str(p, "sex").isEmpty() ? sex : str(p, "sex"));
        o.put("birthDate", str(p, "birthDate"));
        o.put("idNumber", str(p, "documentNumber"));
        o.put("mobile", str(p, "contactNumber"));
        // The form sends "1" for 本市农业户口 and ticks it again for "true".
        if (p.containsKey("cityAgriculturalHouseholdRegister")) o.put("farmer", String.valueOf("1".equals(str(p, "cityAgriculturalHouseholdRegister"))));
        o.put("permanentStreetCode", str(p, "anPermanentAddressCode", "permanentAddressCode"));
        o.put("permanentAddress", str(p, "permanentAddress"));
        o.put("presentStreetCode", str(p, "anPresentAddressCode", "presentAddressCode"));
        o.put("presentAddress", str(p, "presentAddress"));
        return o;
    }

    /** VerifyIDCardsData rebuilt from a stored mother-child file booking (for re-booking). */
    private Object archiveCards(Req r) {
        JSONObject u = s.user(r);
        JSONObject b = ownBooking(u, need(r, "id", "缺少预约编号"));
        if (b == null || b.getIntValue("kind") != 3) throw fail(1, "预约不存在");
        JSONArray out = new JSONArray();
        String[] keys = {"motherInfo", "fatherInfo"};
        for (int i = 0; i < 2; i++) {
            JSONObject p = b.getJSONObject("submit").getJSONObject(keys[i]);
            JSONObject v = verifyFields(asPerson(p, i == 0 ? "2" : "1"));
            v.put("informationSources", Store.intOf(str(p, "informationSources"), 1));
            v.put("zjlx", str(p, "cardNo").isEmpty() ? "01" : str(p, "cardNo"));
            v.put("cardType", v.getString("zjlx"));
            JSONObject c = new JSONObject(true);
            c.put("cardNo", v.getString("zjlx"));
            c.put("num", v.getString("zjhm"));
            c.put("type", String.valueOf(i + 1));
            c.put("personnelInformationDto", v);
            out.add(c);
        }
        JSONObject o = new JSONObject();
        o.put("verificationList", out);
        return o;
    }

    // ================================================================== folic follow-ups

    private JSONObject ownFollow(JSONObject u, String id) {
        for (JSONObject f : s.folicFollows)
            if (String.valueOf(f.getIntValue("id")).equals(id) && uid(u).equals(f.getString("registerId"))) return f;
        return null;
    }

    private Object folicFollowList(Req r) {
        String uid = uid(s.user(r));
        List<JSONObject> list = new ArrayList<>();
        for (int i = s.folicFollows.size() - 1; i >= 0; i--) {
            JSONObject f = s.folicFollows.get(i);
            if (!uid.equals(f.getString("registerId"))) continue;
            JSONObject o = new JSONObject(true);
            o.putAll(f);
            o.remove("answers");
            o.remove("bookingId");
            list.add(o);
        }
        return Store.page(r, list);
    }

    /** The answers of the account's earlier (3-month) questionnaire, to prefill a 6-month one. */
    private Object folicFollowBefore(Req r) {
        JSONObject u = s.user(r);
        JSONObject f = ownFollow(u, need(r, "recordId", "缺少随访编号"));
        if (f == null) throw fail(1, "随访记录不存在");
        JSONObject before = null;
        for (JSONObject x : s.folicFollows)
            if (x != f && uid(u).equals(x.getString("registerId")) && x.getIntValue("questionnairesType") == 3 && x.getJSONObject("answers") != null) before = x;
        if (before == null) return null;
        JSONObject o = new JSONObject(true);
        o.putAll(before.getJSONObject("answers"));
        o.put("recordId", String.valueOf(before.getIntValue("id")));
        o.put("userName", before.getString("userName"));
        o.put("personCard", before.getString("personcard"));
        o.put("telephone", before.getString("telephone"));
        o.put("fillTime", before.getString("fillTime"));
        o.put("questionnairesType", "3");
        o.put("isEditor", "0");
        return o;
    }

    private Object folicFollowDetail(Req r) {
        JSONObject u = s.user(r);
        JSONObject f = ownFollow(u, need(r, "id", "缺少随访编号"));
        if (f == null) throw fail(1, "随访记录不存在");
        JSONObject o = new JSONObject(true);
        if (f.getJSONObject("answers") != null) o.putAll(f.getJSONObject("answers"));
        o.put("recordId", String.valueOf(f.getIntValue("id")));
        o.put("userName", f.getString("userName"));
        o.put("fillTime", f.getString("fillTime"));
        o.put("questionnairesType", String.valueOf(f.getIntValue("questionnairesType")));
        return o;
    }

    /** fillStatus 0: the 3/6-month questionnaire; fillStatus 2 (pregnant, outcome pending): the outcome. */
    private Object folicFollowSave(Req r) {
        JSONObject u = s.user(r);
        JSONObject in = r.body();
        JSONObject f = ownFollow(u, str(in, "recordId"));
        if (f == null) throw fail(1, "随访记录不存在");
        int fill = f.getIntValue("fillStatus");
        if (fill == 1) throw fail(1, "该问卷已填写");
        JSONObject answers = f.getJSONObject("answers") == null ? new JSONObject(true) : f.getJSONObject("answers");
        if (fill == 0) {
            if (str(in, "startTime").isEmpty()) throw fail(1, "请选择开始服用时间");
            if (f.getIntValue("questionnairesType") == 6 && str(in, "endTime").isEmpty()) throw fail(1, "请选择停止服用时间");
            if (str(in, "takeDay").isEmpty()) throw fail(1, "请输入天数");
            String pregnant = str(in, "ispregnant");
            if (!pregnant.equals("0") && !pregnant.equals("1")) throw fail(1, "请选择是否怀孕");
            if (pregnant.equals("1") && (str(in, "afterTakePregnantMonth").isEmpty() || str(in, "lastPeriodTime").isEmpty()))
                throw fail(1, "请填写怀孕信息");
            for (String k : new String[]{"startTime", "endTime", "takeDay", "ispregnant", "afterTakePregnantMonth", "lastPeriodTime"})
                if (!str(in, k).isEmpty()) answers.put(k, str(in, k));
            f.put("fillStatus", pregnant.equals("1") ? 2 : 1);
            if (pregnant.equals("0") && f.getIntValue("questionnairesType") == 3) {
                JSONObject booking = null;
                for (JSONObject b : s.bookings) if (b.getString("id").equals(f.getString("bookingId"))) booking = b;
                if (booking != null) s.pushFolicFollow(booking, 6);
            }
        } else {
            boolean delivered = !str(in, "deliveryTime").isEmpty() && !str(in, "deliveryType").isEmpty();
            boolean aborted = !str(in, "abortionDate").isEmpty();
            if (!delivered && !aborted) throw fail(1, "请填写妊娠结局");
            for (String k : new String[]{"pregnancyStatus", "abortionDate", "deliveryTime", "deliveryType", "isBirthDefect", "defectType"})
                if (!str(in, k).isEmpty()) answers.put(k, str(in, k));
            f.put("fillStatus", 1);
        }
        answers.put("questionnairesType", String.valueOf(f.getIntValue("questionnairesType")));
        f.put("answers", answers);
        f.put("fillTime", Store.today().format(DAY));
        f.put("followStatus", 1);
        r.msg = "提交成功";
        return null;
    }

    // ================================================================== pregnancy follow-ups

    private Object periods(Req r) {
        String uid = uid(s.user(r));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : s.pregnancyFollows) {
            if (!uid.equals(p.getString("uid"))) continue;
            JSONObject o = new JSONObject(true);
            o.putAll(p);
            o.remove("uid");
            o.remove("questionDtoList");
            o.remove("answerDtoList");
            list.add(o);
        }
        return Store.page(r, list);
    }

    private JSONObject ownPeriod(JSONObject u, String followId, int period) {
        for (JSONObject p : s.pregnancyFollows)
            if (uid(u).equals(p.getString("uid")) && p.getString("followDuringPregnancyId").equals(followId) && p.getIntValue("pregnancyPeriod") == period) return p;
        throw fail(1, "随访问卷不存在");
    }

    private static JSONArray questionCopy(JSONArray questions) {
        return JSON.parseArray(questions.toJSONString());
    }

    private Object pregnancyQuestions(Req r) {
        JSONObject u = s.user(r);
        String followId = need(r, "followDuringPregnancyId", "缺少随访编号");
        int period = Store.intOf(need(r, "pregnancyPeriod", "缺少孕期"), 0);
        ownPeriod(u, followId, period);
        JSONObject o = new JSONObject(true);
        o.put("followDuringPregnancyId", followId);
        o.put("pregnancyPeriod", period);
        o.put("userId", uid(u));
        o.put("questionDtoList", questionCopy(s.list("pregnancyQuestions")));
        return o;
    }

    /** Normal pregnancy (saveTerminate, despite the name): every question needs one ticked option. */
    private Object saveNormalFollow(Req r) {
        JSONObject u = s.user(r);
        JSONObject in = r.body();
        JSONObject p = ownPeriod(u, str(in, "followDuringPregnancyId"), in.getIntValue("pregnancyPeriod"));
        if (!p.getBooleanValue("create")) throw fail(1, "该随访已填写");
        JSONArray sent = in.getJSONArray("questionDtoList");
        Map<String, JSONObject> byId = new LinkedHashMap<>();
        if (sent != null) for (Object o : sent) byId.put(((JSONObject) o).getString("id"), (JSONObject) o);
        for (Object o : s.list("pregnancyQuestions")) {
            JSONObject q = (JSONObject) o;
            JSONObject a = byId.get(q.getString("id"));
            boolean ticked = a != null && a.getJSONArray("option") != null
                    && a.getJSONArray("option").stream().anyMatch(x -> "1".equals(((JSONObject) x).getString("checkBox")));
            if (!ticked) throw fail(1, "请完善" + q.getString("name") + "！");
        }
        close(p, 1);
        p.put("questionDtoList", sent);
        int next = p.getIntValue("pregnancyPeriod") + 1;
        if (next <= 5) {
            JSONObject booking = null;
            for (JSONObject b : s.bookings) if (p.getString("followDuringPregnancyId").equals(b.getString("followDuringPregnancyId"))) booking = b;
            if (booking != null) s.pushPregnancyPeriod(booking, p.getString("followDuringPregnancyId"), next);
        }
        r.msg = "提交成功";
        return null;
    }

    /** type 2 = pregnancy ended (savePregnancy), 3 = delivered (saveDeliver); no further periods are pushed. */
    private Object saveEndFollow(Req r, int type) {
        JSONObject u = s.user(r);
        JSONObject in = r.body();
        JSONObject p = ownPeriod(u, str(in, "followDuringPregnancyId"), in.getIntValue("pregnancyPeriod"));
        if (!p.getBooleanValue("create")) throw fail(1, "该随访已填写");
        JSONArray answers = in.getJSONArray("answerDtoList");
        if (answers == null || answers.isEmpty()) throw fail(1, "请完善随访内容");
        for (Object o : answers) {
            JSONObject a = (JSONObject) o;
            if (str(a, "questionId").isEmpty() || str(a, "answer").isEmpty()) throw fail(1, "请完善随访内容");
        }
        close(p, type);
        p.put("answerDtoList", answers);
        s.pregnancyFollows.removeIf(x -> x != p && x.getBooleanValue("create") && p.getString("followDuringPregnancyId").equals(x.getString("followDuringPregnancyId")));
        r.msg = "提交成功";
        return null;
    }

    private static void close(JSONObject p, int type) {
        p.put("create", false);
        p.put("type", type);
        p.put("createDate", Store.today().format(DAY));
    }

    /** PregnancyFollowDetailEntity of one filled period (id). */
    private Object pregnancyDetail(Req r) {
        JSONObject u = s.user(r);
        String id = need(r, "id", "缺少随访编号");
        for (JSONObject p : s.pregnancyFollows) {
            if (!id.equals(p.getString("id")) || !uid(u).equals(p.getString("uid"))) continue;
            JSONObject o = new JSONObject(true);
            o.put("questionDtoList", p.getJSONArray("questionDtoList") == null ? new JSONArray() : p.getJSONArray("questionDtoList"));
            o.put("answerDtoList", p.getJSONArray("answerDtoList") == null ? new JSONArray() : p.getJSONArray("answerDtoList"));
            return o;
        }
        throw fail(1, "随访记录不存在");
    }
}
