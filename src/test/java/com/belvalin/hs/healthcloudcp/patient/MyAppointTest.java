/*
 * Robolectric tests for the "my appointments" screens, run against the backend that the AppTest
 * base exposes as server. The static helpers create data directly through PatientApi, so no
 * booking wizard is needed: answer turns a callback call into a plain return value, addMember
 * creates a family member, and firstSlot and bookChild create bookings. Each test logs in first
 * and then seeds its bookings. It opens the MyAppointActivity menu, follows a kind into the tabbed
 * AppointActivity list, and opens a row into that kind's detail screen. From there it cancels,
 * changes the time or re-books. Calls on server move a booking's day into the past or set its
 * review result between these steps.
 */
package com.belvalin.hs.healthcloudcp.patient;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloudcp.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.entity.BabyInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.MzjdSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.VaccineSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.YslqReappointEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.YslqSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.mzjd.MzjdAppointActivity;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.yslq.YslqAppointActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.MyAppointActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.myappoint.AppointActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.myappoint.MyAppointCancelActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.myappoint.MyAppointModifyActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.myappoint.MyChildCheckedAppointDetailActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.myappoint.MyFetusAppointDetailActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.myappoint.MyFolicAcidAppointDetailActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.myappoint.MyVaccineAppointDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static com.belvalin.hs.healthcloudcp.patient.BookingTest.HOSPITAL;
import static com.belvalin.hs.healthcloudcp.patient.BookingTest.atStep;
import static com.belvalin.hs.healthcloudcp.patient.BookingTest.next;
import static com.belvalin.hs.healthcloudcp.patient.BookingTest.pickDate;
import static com.belvalin.hs.healthcloudcp.patient.BookingTest.pickHospital;
import static com.belvalin.hs.healthcloudcp.patient.BookingTest.submit;
import static com.belvalin.hs.healthcloudcp.patient.BookingTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** List my appointments, detail, cancel, change the time, re-book rejected bookings. */
@RunWith(RobolectricTestRunner.class)
public class MyAppointTest extends AppTest {

    /**
     * Used as the mother's document number in the vaccine and folic bookings, and compared later
     * against the re-booking prefill.
     */
    static final String MOTHER_ID = "110114199203150026";
    /**
     * Document number of the child member that each test adds before booking for it.
     */
    static final String CHILD_ID = "110114202205100035";

    /** Runs one of the app's PatientApi calls and waits for its answer (null when refused). */
    static JSONObject answer(Consumer<ToastCallback<JSONObject>> call) {
        // One-element arrays let the anonymous callback write results that the enclosing method
        // reads back. out[0] stays null when onSuccess never runs, so a refused call returns null
        // and the caller's chained getString fails with a NullPointerException.
        JSONObject[] out = new JSONObject[1];
        boolean[] done = {false};
        call.accept(new ToastCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                out[0] = data;
            }

            @Override
            public void onFinish() {
                // Setting done in onFinish rather than onSuccess means a failed call still ends
                // the wait, and the null result is what the caller sees.
                done[0] = true;
            }
        });
        // waitFor polls the flag; if it reports false, the test fails here and not later on a null
        // answer.
        assertTrue(waitFor(() -> done[0]));
        return out[0];
    }

    /** Adds a family member through PatientApi.mergeMemberInfo; returns its id. */
    static String addMember(String idNumber, String name, String sex, String birthDate) {
        // Only the document number, name, sex and birth date vary between calls; contact number,
        // address text and address codes are fixed so the server accepts the member.
        BabyInfo b = new BabyInfo();
        b.cardNo = "01";
        b.documentNumber = idNumber;
        b.name = name;
        b.gender = sex;
        b.birthDate = birthDate;
        b.mobile = "13900000001";
        b.permanentAllAddress = b.presentAllAddress = "北京市昌平区城北街道1号院";
        b.anPermanentAddressCode = b.anPresentAddressCode = "110114001000";
        // The new member's id comes from the "id" field of the answer and is what bookChild
        // expects as childId.
        return answer(cb -> new PatientApi().mergeMemberInfo(b, cb)).getString("id");
    }

    /** The first open day and slot of a hospital for a booking kind: {date, period}. */
    static String[] firstSlot(String hospitalId, String kind) {
        // Takes the first entry of the hospital's open dates for this kind. An empty "content"
        // array makes getJSONObject(0) throw, which fails the test before any booking is tried.
        String day = answer(cb -> new PatientApi().getAppointmentDates(hospitalId, kind, cb))
                .getJSONArray("content").getJSONObject(0).getString("year_day_time");
        JSONArray times = answer(cb -> new PatientApi().getAppointmentTimes(hospitalId, day, kind, cb)).getJSONArray("content");
        // Walks that day's periods in order and returns the first whose status is not 1. For
        // example, statuses [1, 1, 0] select the third period, and its timeShowOut text becomes
        // the period string.
        for (int i = 0; i < times.size(); i++) {
            if (times.getJSONObject(i).getIntValue("status") != 1) return new String[]{day, times.getJSONObject(i).getString("timeShowOut")};
        }
        // Reached when every period of the first open day has status 1.
        throw new AssertionError("no free slot");
    }

    /** Books a vaccination (vaccine) or child check for the child through PatientApi; returns the booking id. */
    static String bookChild(String childId, boolean vaccine) {
        // Kind "1" is used for a vaccination and "4" for a child check. The same hospital id is
        // used for the slot lookup and the submit, so the slot belongs to the booked hospital.
        String[] slot = firstSlot("h001", vaccine ? "1" : "4");
        VaccineSubmitInfo s = new VaccineSubmitInfo();
        s.childId = childId;
        s.hospitalId = "h001";
        s.reservationDate = slot[0];
        s.reservationTimePeriod = slot[1];
        s.motherName = "王丽";
        s.motherCardNo = "01";
        s.motherDocumentNumber = MOTHER_ID;
        s.motherTelephone = "13900000001";
        // One PatientApi instance serves both branches; the lambda picks the save call, and either
        // answer's "id" is returned as the booking id.
        PatientApi api = new PatientApi();
        return answer(cb -> { if (vaccine) api.saveVaccineReservation(s, cb); else api.saveChildExamination(s, cb); }).getString("id");
    }

    private AppointActivity openList(String kind) {
        // setup() creates and resumes the menu. Idling the main looper runs its posted work before
        // the label is clicked.
        MyAppointActivity menu = Robolectric.buildActivity(MyAppointActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(menu, kind);
        // follow hands back the screen the menu started, here the list for the clicked kind.
        return follow(menu);
    }

    /**
     * Passing false switches pages without the smooth-scroll animation, so the chosen tab is
     * current as soon as the call returns.
     */
    private static void showTab(AppointActivity list, int tab) {
        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(tab, false);
    }

    private AppointActivity openList(String kind, int tab) {
        AppointActivity list = openList(kind);
        showTab(list, tab);
        return list;
    }

    /** The texts of one tab's page. */
    private static List<String> page(AppointActivity list, int tab) {
        // Idles first so the pager has attached the fragment for the tab before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The tag follows the "android:switcher:<pager id>:<position>" form that
        // FragmentPagerAdapter gives its pages, so a tab is found by its position.
        Fragment f = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        return visibleTexts(f.getView());
    }

    private <T extends Activity> T openRow(AppointActivity list, String text) {
        // The list fills asynchronously, so the row text must appear before it can be clicked; the
        // started detail screen is returned with the caller's chosen type.
        assertTrue(waitFor(() -> find(list.getWindow().getDecorView(), text) != null));
        click(list, text);
        return follow(list);
    }

    @Test
    public void bookingsListByTypeAndStatusAndOpenTheirDetail() {
        // Seeds one vaccination and one child check for the same child, and no folic booking, so
        // each kind's list shows a different result.
        login("13800000001");
        String child = addMember(CHILD_ID, "李小宝", "1", "2022-05-10");
        bookChild(child, true);
        bookChild(child, false);

        AppointActivity vaccine = openList("预防接种");
        assertTrue(waitFor(() -> page(vaccine, 0).contains("李小宝")));
        assertTrue(page(vaccine, 0).contains("已预约"));
        assertTrue(page(vaccine, 0).contains("预防保健科"));
        AppointActivity check = openList("儿童体检");
        assertTrue(waitFor(() -> page(check, 0).contains("李小宝")));
        assertTrue(page(check, 0).contains("儿童保健科"));
        AppointActivity folic = openList("叶酸领取");
        // The folic list has no bookings, so its first tab shows only the empty-list text.
        assertTrue(waitFor(() -> page(folic, 0).contains("暂无数据")));

        // A booked vaccination's detail offers both cancel and change-time actions, and its tips
        // name the booked hospital.
        MyVaccineAppointDetailActivity detail = openRow(vaccine, "李小宝");
        assertTrue(waitFor(() -> visibleTexts(detail).contains("预约单状态：已预约")));
        assertTrue(visibleTexts(detail).contains("取消预约"));
        assertTrue(visibleTexts(detail).contains("修改时间"));
        assertTrue(waitFor(() -> ((TextView) detail.findViewById(R.id.tv_tips_content)).getText().toString().contains("城北社区卫生服务中心")));
    }

    @Test
    public void cancelWithAReasonMovesTheBookingToTheCancelledTab() {
        login("13800000001");
        bookChild(addMember(CHILD_ID, "李小宝", "1", "2022-05-10"), true);
        AppointActivity list = openList("预防接种");
        MyVaccineAppointDetailActivity detail = openRow(list, "李小宝");
        assertTrue(waitFor(() -> visibleTexts(detail).contains("取消预约")));
        click(detail, "取消预约");
        MyAppointCancelActivity cancel = follow(detail);

        // "Other" with nothing typed is refused by the form.
        cancel.findViewById(R.id.rb_other_reason).performClick();
        cancel.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入取消原因", ShadowToast.getTextOfLatestToast());

        // Typing a reason after choosing "other" makes the same submit pass the form check.
        type(cancel, R.id.et_cancel_reason, "孩子生病了");
        cancel.findViewById(R.id.btn_submit).performClick();
        // Once the cancel screen finishes, the detail it was started from reloads and shows the
        // cancelled status and the typed reason.
        assertTrue(waitFor(cancel::isFinishing));
        assertTrue(waitFor(() -> visibleTexts(detail).contains("预约单状态：已取消")));
        assertTrue(visibleTexts(detail).contains("孩子生病了"));

        // The cancelled tab now holds it, the booked tab and the no-show tab don't.
        showTab(list, 2);
        assertTrue(waitFor(() -> page(list, 2).contains("李小宝") && page(list, 2).contains("已取消")));
        // Waits so that the other tabs have loaded; asserting absence on a page that has not
        // fetched yet would pass for the wrong reason.
        settle(1000);
        assertFalse(page(list, 0).contains("李小宝"));
        assertFalse(page(list, 3).contains("李小宝"));
    }

    @Test
    public void bookingsWhoseDayPassedAreListedAndShownAsMissed() {
        login("13800000001");
        String child = addMember(CHILD_ID, "李小宝", "1", "2022-05-10");
        // letBookingDayPass returns true when the server moved that booking's day into the past;
        // both kinds are seeded so both lists can be checked.
        assertTrue(server.letBookingDayPass(bookChild(child, true)));
        assertTrue(server.letBookingDayPass(bookChild(child, false)));

        // Tab 3 holds bookings whose day passed without a visit.
        AppointActivity vaccine = openList("预防接种", 3);
        assertTrue(waitFor(() -> page(vaccine, 3).contains("李小宝") && page(vaccine, 3).contains("已爽约")));
        MyVaccineAppointDetailActivity detail = openRow(vaccine, "李小宝");
        assertTrue(waitFor(() -> visibleTexts(detail).contains("预约单状态：已爽约")));
        // A missed booking keeps the tips block visible but offers no cancel action.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_tips).getVisibility());
        assertFalse(visibleTexts(detail).contains("取消预约"));
        settle(1000);
        // A missed booking must not show up in the cancelled tab.
        assertFalse(page(vaccine, 2).contains("李小宝"));

        // The same missed state is checked on the child-check detail screen.
        MyChildCheckedAppointDetailActivity check = openRow(openList("儿童体检", 3), "李小宝");
        assertTrue(waitFor(() -> visibleTexts(check).contains("预约单状态：已爽约")));
    }

    @Test
    public void changeTheTimeOfABooking() {
        login("13800000001");
        bookChild(addMember(CHILD_ID, "李小宝", "1", "2022-05-10"), true);
        AppointActivity list = openList("预防接种");
        MyVaccineAppointDetailActivity detail = openRow(list, "李小宝");
        assertTrue(waitFor(() -> visibleTexts(detail).contains("修改时间")));
        click(detail, "修改时间");
        MyAppointModifyActivity modify = follow(detail);

        // Days from the booked one up to six after it: take the next day and its first free slot.
        RadioGroup days = modify.findViewById(R.id.rg_date_container);
        assertTrue(waitFor(() -> days.getChildCount() > 1));
        // The first day button is the booked day, enabled and already checked when the change
        // screen opens.
        assertTrue(days.getChildAt(0).isEnabled() && days.getChildAt(0).getId() == days.getCheckedRadioButtonId());
        // The button text has two lines, and the second line is the day. The final list check
        // looks for it between a "-" and a space in a row's date.
        String newDay = ((RadioButton) days.getChildAt(1)).getText().toString().split("\n")[1];
        days.getChildAt(1).performClick();
        RecyclerView slots = modify.findViewById(R.id.recycler_view);
        // Periods for the newly chosen day load asynchronously; the first listed period is taken.
        assertTrue(waitFor(() -> slots.getChildCount() > 0));
        slots.getChildAt(0).performClick();
        modify.findViewById(R.id.btn_next).performClick();
        // The confirmation dialog's continue button moves on to the summary step, which shows the
        // child's name.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续预约");
        assertTrue(waitFor(() -> visibleTexts(modify).contains("李小宝")));
        // The second press of the same button submits the change, and the screen finishes on
        // success.
        modify.findViewById(R.id.btn_next).performClick();
        assertTrue(waitFor(modify::isFinishing));

        AppointActivity again = openList("预防接种");
        // A fresh list shows the booking under the new day.
        assertTrue(waitFor(() -> page(again, 0).stream().anyMatch(t -> t.contains("-" + newDay + " "))));
    }

    @Test
    public void rejectedFolicBookingReopensTheWizardPrefilled() {
        login("13800000001");
        // Kind "2" is the one the folic booking uses here.
        String[] slot = firstSlot("h001", "2");
        YslqSubmitInfo s = new YslqSubmitInfo();
        s.hospitalId = "h001";
        s.folicReservationDto.reservationDate = slot[0];
        s.folicReservationDto.reservationTime = slot[1];
        s.proposerDto.name = "王丽";
        s.proposerDto.sex = "2";
        s.proposerDto.cardTypeNo = "01";
        s.proposerDto.cardNo = MOTHER_ID;
        s.proposerDto.tel = "13900000001";
        s.proposerDto.birth = "1992-03-15";
        s.proposerDto.householdAddr = "北京市昌平区城北街道1号院";
        s.proposerDto.permanetStreetCode = "110114001000";
        // The folic booking's id comes back as "orderNum". It is the key that setBookingReview
        // takes.
        String order = answer(cb -> new PatientApi().submitFolicReservation(s, cb)).getString("orderNum");
        // false sets the review to rejected, which moves the booking into tab 2 of the folic list.
        assertTrue(server.setBookingReview(order, false));

        MyFolicAcidAppointDetailActivity detail = openRow(openList("叶酸领取", 2), "王丽");
        assertTrue(waitFor(() -> visibleTexts(detail).contains("预约单状态：未通过")));
        click(detail, "重新预约");
        // The re-book action starts the wizard asynchronously, so the test waits until a start is
        // recorded before following it.
        assertTrue(waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
        YslqAppointActivity wizard = follow(detail);
        assertTrue(visibleTexts(wizard).contains("叶酸领取预约"));
        // The wizard carries the rejected booking as a serializable "reappoint_info" extra. Its
        // person fields must match the name and document number that were sent.
        YslqReappointEntity prefill = (YslqReappointEntity) wizard.getIntent().getSerializableExtra("reappoint_info");
        assertEquals("王丽", prefill.personnelInformationDto.xm);
        assertEquals(MOTHER_ID, prefill.personnelInformationDto.zjhm);
    }

    @Test
    public void rejectedMotherChildFileReopensTheWizardPrefilled() {
        login("13800000001");
        // Kind "3" is the one this booking uses; its first free period is reused later to pick the
        // same slot in the wizard.
        String[] slot = firstSlot("h001", "3");
        MzjdSubmitInfo s = new MzjdSubmitInfo();
        s.hospitalId = "h001";
        s.reservationDate = slot[0];
        s.reservationTimePeriod = slot[1];
        // As the wizard's forms send the registry's woman and husband.
        MzjdSubmitInfo.MotherInfo m = s.motherInfo;
        m.name = "王丽";
        m.cardNo = "01";
        m.documentNumber = MOTHER_ID;
        m.birthDate = "1992-03-15";
        m.contactNumber = "13900000001";
        // Counting back from today keeps the date 60 days old whenever the test runs.
        m.lastMenstruationTime = LocalDate.now().minusDays(60).toString();
        m.cityAgriculturalHouseholdRegister = "1";
        m.nationality = "156";
        m.nation = "01";
        m.occupation = "40000";
        m.degreeEducation = "20";
        m.permanentAddress = m.presentAddress = "鼓楼南街5号";
        m.permanentAddressCode = m.anPermanentAddressCode = m.presentAddressCode = m.anPresentAddressCode = "110114001000";
        m.anPermanentDistrictCode = m.anPresentDistrictCode = "110114000000";
        MzjdSubmitInfo.FatherInfo f = s.fatherInfo;
        f.name = "李强";
        f.cardNo = "01";
        f.documentNumber = "110114199007200014";
        f.birthDate = "1990-07-20";
        f.contactNumber = "13900000002";
        f.permanentAddress = f.presentAddress = "龙华园2号楼";
        f.permanentAddressCode = f.anPermanentAddressCode = f.presentAddressCode = f.anPresentAddressCode = "110114006000";
        f.anPermanentDistrictCode = f.anPresentDistrictCode = "110114000000";
        // "motherChildFileNum" serves both as the review key and as the number shown on the
        // wizard's final screen.
        String order = answer(cb -> new PatientApi().saveMzjdInfo(s, cb)).getString("motherChildFileNum");

        // Passed: the detail offers the file requirements page of the app config.
        boolean[] config = {false};
        // The app config is loaded before the passed detail opens, because the detail's
        // requirements link comes from it.
        AppConfigManager.getInstance().loadConfig(new AppConfigManager.AppConfigCallback() {
            public void onSuccess() { config[0] = true; }
            public void onError() { }
        });
        assertTrue(waitFor(() -> config[0]));
        // true marks the file as passed, which lists it under tab 1.
        assertTrue(server.setBookingReview(order, true));
        MyFetusAppointDetailActivity passed = openRow(openList("母子建档", 1), "王丽");
        assertTrue(waitFor(() -> visibleTexts(passed).contains("建档须知")));
        click(passed, "建档须知");
        // getNextStartedActivity also consumes the record of the link's start, so a later peek on
        // this detail does not see it.
        assertTrue(shadowOf(passed).getNextStartedActivity().getDataString().endsWith("/pages/documentationRequirements"));

        // Rejected: re-book.
        assertTrue(server.setBookingReview(order, false));
        MyFetusAppointDetailActivity detail = openRow(openList("母子建档", 2), "王丽");
        assertTrue(waitFor(() -> visibleTexts(detail).contains("预约单状态：未通过")));
        click(detail, "重新预约");
        assertTrue(waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
        MzjdAppointActivity wizard = follow(detail);
        assertTrue(visibleTexts(wizard).contains("母子建档预约"));
        pickHospital(wizard, HOSPITAL);
        // Choosing the hospital loads the time step; the same period text taken from firstSlot is
        // clicked once it shows.
        assertTrue(waitFor(() -> atStep(wizard, "选择预约时间") && find(BookingTest.page(wizard, 1), slot[1]) != null));
        click(BookingTest.page(wizard, 1), slot[1]);
        // The confirmation tips box must be ticked before the time step lets the wizard move on.
        tick(wizard, 1, R.id.cb_confirm_appointment_tips);
        next(wizard, 1);

        // Both forms come back as they were sent; the last period is asked again.
        assertTrue(waitFor(() -> atStep(wizard, "填写孕妇信息")));
        View mother = BookingTest.page(wizard, 2);
        // The mother form is filled from the rejected file: the sent address is shown after its
        // street's region names, and coded fields are shown as their display labels.
        assertTrue(visibleTexts(mother).containsAll(Arrays.asList("王丽", "北京市昌平区城北街道鼓楼南街5号", "汉族", "大学本科")));
        assertTrue(((RadioButton) mother.findViewById(R.id.rb_pragnent_bsnyhj_yes)).isChecked());
        // The last period is not prefilled, so the same date of 60 days ago is picked again before
        // moving on.
        pickDate(mother.findViewById(R.id.rl_pragnent_menstrual), LocalDate.now().minusDays(60));
        next(wizard, 2);
        assertTrue(waitFor(() -> atStep(wizard, "填写丈夫信息")));
        assertTrue(visibleTexts(BookingTest.page(wizard, 3)).containsAll(Arrays.asList("李强", "北京市昌平区回龙观街道龙华园2号楼")));
        next(wizard, 3);
        assertTrue(atStep(wizard, "预约信息确认"));
        // submit returns the view of the final screen, which shows the same file number as before
        // rather than a new one.
        assertTrue(visibleTexts(submit(wizard)).contains(order));
        // The ticked 本市农业户口 went back as such.
        MzjdSubmitInfo resent = ReflectionHelpers.getField(wizard, "submitInfo");
        assertEquals("1", resent.motherInfo.cityAgriculturalHouseholdRegister);

        // The same booking is back under 待审核, and 未通过 is empty.
        AppointActivity list = openList("母子建档");
        assertTrue(waitFor(() -> page(list, 0).contains("王丽")));
        showTab(list, 2);
        // Waits so that tab 2 has fetched before its absence is asserted.
        settle(1000);
        assertFalse(page(list, 2).contains("王丽"));
    }
}
