/*
 * Drives the follow-up screens of the patient app under Robolectric. Each test logs in one account
 * and creates a booking through the app's own api classes, either a folic-acid booking (bookFolic)
 * or a mother-child file (bookArchive). It then marks that booking as passed on the server,
 * because the follow-ups the test checks only exist after that. Tests then either walk the screens
 * or call the api directly. They check toasts, which activities finish, the intents started, and
 * the period records the server returns. The helpers share two patterns: call blocks on an
 * asynchronous ToastCallback until onFinish, and open, row and findList find a list row by its
 * visible text, tap it and build the activity it started.
 */
package com.belvalin.hs.healthcloudcp.patient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloudcp.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloudcp.patient.api.FolicFollowupApi;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.api.PregnancyFollowApi;
import com.belvalin.hs.healthcloudcp.patient.entity.FolicFollowQuestionEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.MzjdSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.PregnancyFollowNormalData;
import com.belvalin.hs.healthcloudcp.patient.entity.PregnancyFollowStopFinishData;
import com.belvalin.hs.healthcloudcp.patient.entity.YslqSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.mzjd.MzjdAppointActivity;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.yslq.YslqAppointActivity;
import com.belvalin.hs.healthcloudcp.patient.module.follow.folic.FolicFollowListActivity;
import com.belvalin.hs.healthcloudcp.patient.module.follow.pregnancy.InputBloodPressureActivity;
import com.belvalin.hs.healthcloudcp.patient.module.follow.pregnancy.PregnancyFollowListActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.MessageDetailActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.MyFollowUpActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.MyQuestionnaireActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The folic-acid questionnaire, folic follow-ups (fill, outcome, history) and pregnancy follow-ups (list, fill, read). */
@RunWith(RobolectricTestRunner.class)
public class FollowUpTest extends AppTest {
    /**
     * The one account every test in this class logs in with; bookFolic also sends it as the
     * applicant's phone and bookArchive as the mother's contact number.
     */
    private static final String MOBILE = "13800000110";

    @Test
    public void folicQuestionnaireNeedsEveryAnswerAndIsThenReadOnly() {
        login(MOBILE);
        bookFolic();
        MyQuestionnaireActivity entry = Robolectric.buildActivity(MyQuestionnaireActivity.class).setup().get();
        // The entry row is polled until shown before the tap, so the screen's asynchronous load
        // has finished and the click reaches a laid-out row.
        assertTrue(waitFor(() -> entry.findViewById(R.id.ll_yswj).isShown()));
        entry.findViewById(R.id.ll_yswj).performClick();
        // The survey is built from the intent the entry screen just started, not from a fresh
        // intent, so whatever extras the entry passed reach it.
        Activity survey = follow(entry);
        ViewGroup questions = survey.findViewById(R.id.ll_container);
        // Six question views are expected; the indices 0 to 5 used by option below depend on this
        // count.
        assertTrue(waitFor(() -> questions.getChildCount() == 6));

        // Questions 0 to 4 get option index 1 and question 5 is left empty, so the first submit
        // must be refused.
        for (int i = 0; i < 5; i++) option(questions, i, 1).performClick();
        survey.findViewById(R.id.btn_next).performClick();
        assertEquals("请完整填写问卷内容", ShadowToast.getTextOfLatestToast());
        // The toast plus the screen still open together prove the incomplete submit never reached
        // the server.
        assertFalse(survey.isFinishing());
        // Answering the last question with option index 2 completes the set; the submit then
        // finishes the screen once the save returns.
        option(questions, 5, 2).performClick();
        survey.findViewById(R.id.btn_next).performClick();
        assertTrue(waitFor(survey::isFinishing));

        // Reopening from the same entry shows the stored answers read-only: no next button, and
        // question 5 still has option 2 checked but disabled.
        entry.findViewById(R.id.ll_yswj).performClick();
        Activity again = follow(entry);
        ViewGroup saved = again.findViewById(R.id.ll_container);
        assertTrue(waitFor(() -> saved.getChildCount() == 6));
        assertEquals(View.GONE, again.findViewById(R.id.btn_next).getVisibility());
        assertTrue(((RadioButton) option(saved, 5, 2)).isChecked());
        assertFalse(option(saved, 5, 2).isEnabled());
    }

    @Test
    public void folicFollowUpFromItsMessageOffersFolicAgainWhenNotPregnantAfterSixMonths() {
        login(MOBILE);
        bookFolic();
        // The message screen is given the type and title extras directly; it is expected to list
        // the follow-up message that bookFolic caused to be pushed.
        MessageDetailActivity messages = Robolectric.buildActivity(MessageDetailActivity.class,
                new Intent().putExtra("key_type", 5).putExtra("key_title", "随访消息")).setup().get();
        RecyclerView rows = messages.findViewById(R.id.brv_list);
        assertTrue(waitFor(() -> row(rows, "三个月叶酸随访问卷已推送，请及时填写。") != null));
        row(rows, "三个月叶酸随访问卷已推送，请及时填写。").performClick();
        // Tapping the message starts the folic list; building the list from this exact intent
        // keeps any extras the message row attached.
        Intent link = shadowOf(messages).getNextStartedActivity();
        assertEquals(FolicFollowListActivity.class.getName(), link.getComponent().getClassName());
        // Kept as a controller rather than an activity so it can be paused and resumed after the
        // first answer.
        ActivityController<FolicFollowListActivity> list = Robolectric.buildActivity(FolicFollowListActivity.class, link).setup();

        Activity threeMonths = open(list.get(), "三个月随访问卷");
        // Three-month answer: start date today, 90 days taken, and rb_is_pregnancy2 selected; this
        // path finishes the screen without any dialog.
        pickDate(threeMonths, R.id.rl_start_time);
        ((EditText) threeMonths.findViewById(R.id.et_day)).setText("90");
        threeMonths.findViewById(R.id.rb_is_pregnancy2).performClick();
        threeMonths.findViewById(R.id.btn_submit).performClick();
        assertTrue(waitFor(threeMonths::isFinishing));

        // Pause and resume make the list reload on resume so the six-month item can be found.
        list.pause().resume();
        Activity sixMonths = open(list.get(), "六个月随访问卷");
        TextView start = sixMonths.findViewById(R.id.tv_start_time_select);
        // The start date is carried over from the three-month answer; the pattern uses \d+ so a
        // month or day with or without a leading zero, such as 2024-3-1 or 2024-03-01, both match.
        assertTrue("the 3-month answer is prefilled", waitFor(() -> start.getText().toString().matches("\\d{4}-\\d+-\\d+")));
        assertEquals(View.VISIBLE, sixMonths.findViewById(R.id.rl_stop_time).getVisibility());
        pickDate(sixMonths, R.id.rl_stop_time);
        ((EditText) sixMonths.findViewById(R.id.et_day)).setText("180");
        sixMonths.findViewById(R.id.rb_is_pregnancy2).performClick();
        sixMonths.findViewById(R.id.btn_submit).performClick();
        // The wait requires btn_confirm_right, so the date-wheel dialog opened by pickDate, which
        // is also a latest dialog, cannot be mistaken for the confirm dialog.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_right) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_right).performClick();
        // Confirming starts the folic booking screen again and finishes the follow-up in the same
        // tap, so no wait is needed for isFinishing.
        assertEquals(YslqAppointActivity.class.getName(), shadowOf(sixMonths).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sixMonths.isFinishing());
    }

    @Test
    public void pregnantAtFollowUpIsSentToTheMotherChildFileAndReportsTheOutcome() {
        login(MOBILE);
        bookFolic();
        // A plain list without a message intent; the row is still found by its text.
        ActivityController<FolicFollowListActivity> list = Robolectric.buildActivity(FolicFollowListActivity.class).setup();
        Activity question = open(list.get(), "三个月随访问卷");
        // Pregnant answer: 60 days taken, pregnant in month 2 after starting, last menses today.
        pickDate(question, R.id.rl_start_time);
        ((EditText) question.findViewById(R.id.et_day)).setText("60");
        ((EditText) question.findViewById(R.id.et_after_month)).setText("2");
        pickDate(question, R.id.rl_last_menses);
        question.findViewById(R.id.btn_submit).performClick();
        // As at the six-month step, waiting for btn_confirm_right skips the date-wheel dialog left
        // from pickDate.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_right) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_right).performClick();
        // The pregnant path leads to the mother-child file booking instead of another folic
        // booking.
        assertEquals(MzjdAppointActivity.class.getName(), shadowOf(question).getNextStartedActivity().getComponent().getClassName());

        // Rebuilt rather than resumed; the new list must show the record that now waits for its
        // outcome.
        list = Robolectric.buildActivity(FolicFollowListActivity.class).setup();
        Activity outcome = open(list.get(), "待补充");
        // Choosing rg_pregnancy_result1 makes the delivery date required, so submitting without it
        // is refused with the toast below.
        outcome.findViewById(R.id.rg_pregnancy_result1).performClick();
        outcome.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择分娩日期", ShadowToast.getTextOfLatestToast());
        pickDate(outcome, R.id.rl_delivery_time);
        // The delivery-type wheel is confirmed at its default entry, which the next line expects
        // to read 活产.
        outcome.findViewById(R.id.rl_delivery_type).performClick();
        confirmWheel();
        assertEquals("活产", ((TextView) outcome.findViewById(R.id.tv_delivery_type_select)).getText().toString());
        outcome.findViewById(R.id.btn_submit).performClick();
        assertTrue(waitFor(outcome::isFinishing));

        FolicFollowListActivity after = Robolectric.buildActivity(FolicFollowListActivity.class).setup().get();
        Activity detail = open(after, "已填写");
        // The detail text comes from et_after_month = 2 above, shown as 服药后第2个月怀孕.
        assertTrue(waitFor(() -> visibleTexts(detail).contains("服药后第2个月怀孕")));
    }

    @Test
    public void myFolicFollowUpHistoryShowsTheAnswersGiven() {
        login(MOBILE);
        bookFolic();
        // The answers are saved through the api directly, in order three-month, six-month,
        // outcome, so only the history screens are exercised.
        FolicFollowupApi api = new FolicFollowupApi();
        // firstFollowId is asked before each save: filling the three-month record makes the
        // six-month one the first unfilled entry.
        FolicFollowQuestionEntity three = answers(firstFollowId(), "0");
        call(cb -> api.saveFollowUp(three, cb));
        FolicFollowQuestionEntity six = answers(firstFollowId(), "1");
        // Only the six-month answer carries an end date; answers does not set one.
        six.endTime = "2024-9-1";
        call(cb -> api.saveFollowUp(six, cb));
        // The outcome reuses the six-month record id and sends only outcome fields.
        FolicFollowQuestionEntity outcome = new FolicFollowQuestionEntity();
        outcome.recordId = six.recordId;
        outcome.pregnancyStatus = "1";
        outcome.deliveryTime = "2025-3-1";
        outcome.deliveryType = "1";
        outcome.isBirthDefect = "0";
        call(cb -> api.saveFollowUp(outcome, cb));

        MyFollowUpActivity mine = Robolectric.buildActivity(MyFollowUpActivity.class).setup().get();
        Activity history = open(mine, "叶酸随访");
        Activity detail = open(history, "六个月随访问卷");
        // Waiting for 180天 (takeDay for pregnant = "1") ensures the detail has loaded before the
        // texts are read once.
        assertTrue(waitFor(() -> visibleTexts(detail).contains("180天")));
        List<String> texts = visibleTexts(detail);
        // Every expected text traces to the saves above: 2024-3-1 start, 2024-9-1 end, 服药后第2个月怀孕
        // from month 2; texts.toString() is the failure message so a miss shows what was on
        // screen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2024-3-1", "2024-9-1", "是", "服药后第2个月怀孕", "分娩", "死产", "无")));
    }

    @Test
    public void myPregnancyFollowUpsListTheFilledOnesReadOnly() {
        login(MOBILE);
        // A last period 30 weeks back makes the 28-36 week follow-up due as well as the 16-20 week
        // one.
        bookArchive(30);
        PregnancyFollowApi api = new PregnancyFollowApi();
        // The first period's question list is fetched and sent back unchanged through
        // saveTerminate, which the list later shows as 已填写.
        JSONObject first = period(1);
        PregnancyFollowNormalData normal = ((JSONObject) call(cb -> api.getQuestionList(first.getString("followDuringPregnancyId"), 1, cb)))
                .toJavaObject(PregnancyFollowNormalData.class);
        call(cb -> api.saveTerminate(normal, cb));
        PregnancyFollowStopFinishData delivered = new PregnancyFollowStopFinishData();
        delivered.followDuringPregnancyId = first.getString("followDuringPregnancyId");
        // Delivery answers for period 3 are plain questionId/answer pairs; the hospital and time
        // strings here are the texts checked in the detail below.
        delivered.pregnancyPeriod = 3;
        String[][] answers = {{"2000001", "2000001001"}, {"20000011", "2000001100"}, {"2000002", "2025-01-02 08:30"}, {"2000003", "区妇幼保健院"}};
        for (String[] a : answers) {
            PregnancyFollowStopFinishData.QAEntity qa = new PregnancyFollowStopFinishData.QAEntity();
            qa.questionId = a[0];
            qa.answer = a[1];
            delivered.answerDtoList.add(qa);
        }
        call(cb -> api.saveDeliver(delivered, cb));

        MyFollowUpActivity mine = Robolectric.buildActivity(MyFollowUpActivity.class).setup().get();
        Activity list = open(mine, "孕期随访");
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Waiting for the later row first ensures the list has loaded before the 16-20 week row is
        // inspected.
        assertTrue(waitFor(() -> row(rows, "28-36周随访") != null));
        assertTrue(visibleTexts(row(rows, "16-20周随访")).contains("已填写"));

        Activity birth = open(list, "28-36周随访");
        assertTrue(waitFor(() -> visibleTexts(birth).contains("区妇幼保健院")));
        assertTrue(visibleTexts(birth).contains("2025-01-02 08:30"));
        // The saved answer selected option 2 and the detail shows it checked but disabled, so the
        // screen cannot change it.
        assertTrue(((RadioButton) birth.findViewById(R.id.rb_option2)).isChecked());
        assertFalse(((RadioButton) birth.findViewById(R.id.rb_option1)).isChecked());
        assertFalse(birth.findViewById(R.id.rb_options_1).isEnabled());

        Activity normalDetail = open(list, "16-20周随访");
        assertTrue(waitFor(() -> visibleTexts(normalDetail).contains("自觉症状")));
        // The first option of the normal form is disabled too, so both filled kinds open
        // read-only.
        assertFalse(((ViewGroup) normalDetail.findViewById(R.id.rg_options)).getChildAt(0).isEnabled());
    }

    @Test
    public void normalPregnancyFollowUpTakesABloodPressureInRange() {
        login(MOBILE);
        // At 18 weeks the 16-20 week follow-up is the one to fill.
        bookArchive(18);
        PregnancyFollowListActivity list = Robolectric.buildActivity(PregnancyFollowListActivity.class).setup().get();
        Activity status = open(list, "16-20周随访");
        // rb_zcrs picks the normal form; follow builds the form the status screen started.
        status.findViewById(R.id.rb_zcrs).performClick();
        Activity normal = follow(status);
        RecyclerView questions = normal.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> row(questions, "血压") != null));
        View pressure = row(questions, "血压");
        ((ViewGroup) pressure.findViewById(R.id.rg_options)).getChildAt(1).performClick();
        pressure.findViewById(R.id.ll_click_line).performClick();
        Intent input = shadowOf(normal).getNextStartedActivity();
        Activity bp = Robolectric.buildActivity(
                InputBloodPressureActivity.class, input).setup().get();
        ((EditText) bp.findViewById(R.id.et_high_blood_pressure)).setText("260");
        ((EditText) bp.findViewById(R.id.et_low_blood_pressure)).setText("80");
        bp.findViewById(R.id.btn_next).performClick();
        assertEquals("只允许输入属于[30,250]之间的整数。", ShadowToast.getTextOfLatestToast());
        assertFalse(bp.isFinishing());
        ((EditText) bp.findViewById(R.id.et_high_blood_pressure)).setText("120");
        bp.findViewById(R.id.btn_next).performClick();
        assertTrue(bp.isFinishing());
        // Robolectric does not deliver activity results by itself; receiveResult passes the input
        // screen's result code and intent back to the form, which then shows 120/80.
        shadowOf(normal).receiveResult(input, shadowOf(bp).getResultCode(), shadowOf(bp).getResultIntent());
        assertEquals("120/80", ((TextView) pressure.findViewById(R.id.tv_blood_pressure)).getText().toString());

        // The submit button sits at the end of the list, so it is only findable after scrolling to
        // the last item and letting it lay out.
        questions.scrollToPosition(questions.getAdapter().getItemCount() - 1);
        assertTrue(waitFor(() -> normal.findViewById(R.id.btn_next) != null));
        normal.findViewById(R.id.btn_next).performClick();
        assertTrue(waitFor(normal::isFinishing));
        // Finishing the form also finishes the status chooser that opened it.
        assertTrue("the chooser closes", status.isFinishing());
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertTrue("the list reloads", waitFor(() -> row(rows, "16-20周随访") != null
                && visibleTexts(row(rows, "16-20周随访")).contains("已填写")));
        // Period 1 now has type 1; the termination and delivery tests expect 2 and 3 for their
        // paths.
        assertEquals(1, period(1).getIntValue("type"));
    }

    @Test
    public void earlyPregnancyFollowUpCanReportATermination() {
        login(MOBILE);
        // A one-element array lets the anonymous callback set the flag; onError leaves it false,
        // so a failed load makes the wait time out and the assertion fail.
        boolean[] config = {false};
        AppConfigManager.getInstance().loadConfig(new AppConfigManager.AppConfigCallback() {
            @Override
            public void onSuccess() {
                config[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        assertTrue("the app config, as loaded at start", waitFor(() -> config[0]));
        // At 10 weeks the status chooser's rb_zzrs reads 终止妊娠, while at 30 weeks it reads 已分娩.
        bookArchive(10);
        PregnancyFollowListActivity list = Robolectric.buildActivity(PregnancyFollowListActivity.class).setup().get();
        Activity status = open(list, "16-20周随访");
        assertEquals("终止妊娠", ((TextView) status.findViewById(R.id.rb_zzrs)).getText().toString());
        status.findViewById(R.id.rb_zzrs).performClick();
        Activity stop = follow(status);
        // Validation runs in order: the termination type is asked for before the time.
        stop.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择终止妊娠类型", ShadowToast.getTextOfLatestToast());
        stop.findViewById(R.id.rb_options_1).performClick();
        stop.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择流产时间", ShadowToast.getTextOfLatestToast());
        stop.findViewById(R.id.et_time).performClick();
        confirmWheel();
        stop.findViewById(R.id.btn_next).performClick();
        assertTrue(waitFor(stop::isFinishing));
        // Once finished, the form starts a link whose path must end in the requirements page.
        Intent requirements = shadowOf(stop).getNextStartedActivity();
        assertTrue("the requirements page opens", requirements.getDataString().endsWith("/pages/terminalPregnancyRequirements"));
        assertEquals(2, period(1).getIntValue("type"));
    }

    @Test
    public void latePregnancyFollowUpReportsADelivery() {
        login(MOBILE);
        bookArchive(30);
        PregnancyFollowListActivity list = Robolectric.buildActivity(PregnancyFollowListActivity.class).setup().get();
        Activity status = open(list, "28-36周随访");
        assertEquals("已分娩", ((TextView) status.findViewById(R.id.rb_zzrs)).getText().toString());
        status.findViewById(R.id.rb_zzrs).performClick();
        Activity finish = follow(status);
        finish.findViewById(R.id.rb_options_1).performClick();
        // 有 first, then corrected to 无: only the answers shown are sent.
        finish.findViewById(R.id.rb_option1).performClick();
        finish.findViewById(R.id.rb_option2).performClick();
        finish.findViewById(R.id.btn_next).performClick();
        // With the options answered, the missing delivery time is the first thing refused.
        assertEquals("请选择分娩时间", ShadowToast.getTextOfLatestToast());
        finish.findViewById(R.id.rl_select_time).performClick();
        confirmWheel();
        ((EditText) finish.findViewById(R.id.et_select_hospital)).setText("区妇幼保健院");
        finish.findViewById(R.id.btn_next).performClick();
        // The reminder dialog appears on submit; only confirming it lets the screen finish.
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(reminder.getWindow().getDecorView()).contains("请您及时到社区卫生服务中心办理儿童免疫接种本和儿童保健记录本"));
        reminder.findViewById(R.id.btn_confirm_right).performClick();
        assertTrue(waitFor(finish::isFinishing));
        // The delivered state is recorded on period 3, the late period, not on period 1.
        assertEquals(3, period(3).getIntValue("type"));
    }

    // ------------------------------------------------------------------ helpers

    /** Runs one call of the app's api and returns its data as the stand-in sent it. */
    private Object call(Consumer<ToastCallback> request) {
        // Arrays of one let the anonymous callback write back; out[0] stays null unless onSuccess
        // ran.
        Object[] out = {null};
        boolean[] done = {false};
        request.accept(new ToastCallback() {
            @Override
            public void onSuccess(Object data) {
                out[0] = data;
            }

            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        // The wait ends on onFinish, not onSuccess, so the returned value is read only after the
        // callback has completed.
        assertTrue(waitFor(() -> done[0]));
        return out[0];
    }

    /** {hospitalId, day, period} with a free slot for the booking kind (2 folic acid, 3 mother-child file). */
    private String[] slot(int kind) {
        // Hospitals are tried in list order; for each only its first date is checked, and the
        // first time with stock > 0 wins. With hospital A's first date full and B's first date
        // holding a time with stock 2, B's id, date and time are returned.
        PatientApi api = new PatientApi();
        JSONObject hospitals = (JSONObject) call(cb -> api.checkHospitalListByInfo(String.valueOf(kind), "", "", "", null, cb));
        for (Object h : hospitals.getJSONArray("content")) {
            String id = ((JSONObject) h).getString("menuId");
            JSONObject days = (JSONObject) call(cb -> api.getAppointmentDates(id, String.valueOf(kind), cb));
            // Only index 0 is read, so a hospital whose first date is full is skipped even if
            // later dates have room.
            String day = days.getJSONArray("content").getJSONObject(0).getString("year_day_time");
            JSONObject times = (JSONObject) call(cb -> api.getAppointmentTimes(id, day, String.valueOf(kind), cb));
            for (Object t : times.getJSONArray("content")) {
                if (((JSONObject) t).getIntValue("stock") > 0) return new String[]{id, day, ((JSONObject) t).getString("timeShowOut")};
            }
        }
        throw new AssertionError("no free slot");
    }

    /** A folic-acid booking, passed by the reviewer: the 3-month follow-up is pushed. */
    private void bookFolic() {
        // The slot array is {hospitalId, day, period}, so slot[2] is the time text, not an id.
        String[] slot = slot(2);
        YslqSubmitInfo info = new YslqSubmitInfo();
        info.hospitalId = slot[0];
        info.folicReservationDto.reservationDate = slot[1];
        info.folicReservationDto.reservationTime = slot[2];
        info.proposerDto.name = "李芳";
        info.proposerDto.sex = "2";
        info.proposerDto.cardTypeNo = "01";
        info.proposerDto.cardNo = "110114199003070021";
        info.proposerDto.tel = MOBILE;
        JSONObject result = (JSONObject) call(cb -> new PatientApi().submitFolicReservation(info, cb));
        // The booking is marked as passed on the server; the method returns false when it cannot
        // match the order number, which fails the test here.
        assertTrue(server.setBookingReview(result.getString("orderNum"), true));
    }

    /** A mother-child file of a woman whose last period was weeksAgo weeks ago, passed: the periods due are pushed. */
    private void bookArchive(int weeksAgo) {
        String[] slot = slot(3);
        MzjdSubmitInfo info = new MzjdSubmitInfo();
        info.hospitalId = slot[0];
        info.reservationDate = slot[1];
        info.reservationTimePeriod = slot[2];
        info.motherInfo.name = "王丽";
        info.motherInfo.cardNo = "01";
        info.motherInfo.documentNumber = "110114199308150065";
        info.motherInfo.contactNumber = MOBILE;
        // LocalDate.toString gives yyyy-MM-dd; with weeksAgo = 30 the date lies 210 days before
        // the run, so the periods due depend on that offset and not on a fixed date.
        info.motherInfo.lastMenstruationTime = LocalDate.now().minusWeeks(weeksAgo).toString();
        info.fatherInfo.name = "张强";
        info.fatherInfo.cardNo = "01";
        info.fatherInfo.documentNumber = "110114198901010018";
        JSONObject result = (JSONObject) call(cb -> new PatientApi().saveMzjdInfo(info, cb));
        assertTrue(server.setBookingReview(result.getString("motherChildFileNum"), true));
    }

    /** The id of the newest folic follow-up still to fill, from the app's list call. */
    private int firstFollowId() {
        // No filter and TYPE_NONE; the first entry in list order with fillStatus 0 is taken.
        JSONObject list = (JSONObject) call(cb -> new FolicFollowupApi().getFollowUpList(null, FolicFollowupApi.TYPE_NONE, cb));
        for (Object o : list.getJSONArray("content")) {
            if (((JSONObject) o).getIntValue("fillStatus") == 0) return ((JSONObject) o).getIntValue("id");
        }
        throw new AssertionError("no follow-up to fill");
    }

    /**
     * pregnant "0" gives 90 days and no pregnancy fields; "1" gives 180 days, month 2 and last
     * period 2024-5-1. Both use start 2024-3-1.
     */
    private static FolicFollowQuestionEntity answers(int id, String pregnant) {
        FolicFollowQuestionEntity q = new FolicFollowQuestionEntity();
        q.recordId = String.valueOf(id);
        q.startTime = "2024-3-1";
        q.takeDay = pregnant.equals("1") ? "180" : "90";
        q.ispregnant = pregnant;
        if (pregnant.equals("1")) {
            q.afterTakePregnantMonth = "2";
            q.lastPeriodTime = "2024-5-1";
        }
        return q;
    }

    /** The pregnancy period of the account as the app's list call returns it, or null. */
    private JSONObject period(int period) {
        // The "MY" scope asks for the account's own periods; null is returned when no entry has
        // that period number.
        JSONObject list = (JSONObject) call(cb -> new PregnancyFollowApi().getPregnancyPeriods(null, "MY", cb));
        for (Object o : list.getJSONArray("content")) {
            if (((JSONObject) o).getIntValue("pregnancyPeriod") == period) return (JSONObject) o;
        }
        return null;
    }

    /** The option button of question q (0-based) and option o on the folic survey screen. */
    private static View option(ViewGroup questions, int q, int o) {
        // Question q is the q-th child of the container and o counts the children of its
        // rg_options group, so o = 2 is the third button.
        return ((RadioGroup) questions.getChildAt(q).findViewById(R.id.rg_options)).getChildAt(o);
    }

    /** The shown row of a list that displays the text, or null. */
    private static View row(RecyclerView list, String text) {
        // Only attached children of the RecyclerView are searched, so a row scrolled off screen is
        // not found; matching is by substring and the first matching row in child order wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            for (String t : visibleTexts(child)) {
                if (t.contains(text)) return child;
            }
        }
        return null;
    }

    /** Taps the row showing the text on the screen's list once it has loaded and builds the screen it opens. */
    private static Activity open(Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        // Both the list and the row are polled, since the list may appear and fill at different
        // times.
        assertTrue(text, waitFor(() -> findList(root) != null && row(findList(root), text) != null));
        row(findList(root), text).performClick();
        Activity next = follow(screen);
        // follow must have found a started activity; a tap that started nothing fails here.
        assertNotNull(next);
        return next;
    }

    private static RecyclerView findList(View view) {
        // Depth-first, the first shown RecyclerView wins; hidden lists, such as those on other
        // pages, are skipped.
        if (view instanceof RecyclerView && view.isShown()) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the date picker of the row and takes the date it shows (today). */
    private static void pickDate(Activity screen, int rowId) {
        // No wheel is turned, so the picker's default date is what gets confirmed.
        screen.findViewById(rowId).performClick();
        confirmWheel();
    }

    private static void confirmWheel() {
        // The id comes from the common module's R, where the wheel picker's layout lives.
        ShadowDialog.getLatestDialog().findViewById(com.belvalin.hs.healthcloud.common.R.id.wheel_ok).performClick();
    }
}
