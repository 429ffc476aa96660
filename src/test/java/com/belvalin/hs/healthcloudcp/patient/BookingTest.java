/*
 * Exercises the booking flows of the patient app: the vaccination and child-check wizards,
 * folic-acid collection, mother-child file, outpatient registration, the identity steps' refusals
 * and refusals the server returns at submit time. Wizards are reached through app links opened by
 * IntentUtil or through a service icon, and their steps are addressed by the fragment tags the
 * pager adapter gives, with step 0 for the hospital, step 1 for the time slot and step 4 for
 * confirmation. A typical test logs in, passes real-name verification, adds family members, then
 * picks hospital and slot, walks the middle steps, submits and checks the success screen. State
 * shared across steps lives in the UserManager singleton, the server's account data and each
 * wizard's submitInfo.
 */
package com.belvalin.hs.healthcloudcp.patient;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.view.wheelview.WheelPicker;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.YslqSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.module.MainActivity;
import com.belvalin.hs.healthcloudcp.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointIdentityActivity;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.MZJDAppointIdentityActivity;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.mzjd.MzjdAppointActivity;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.vaccine.VaccineAppointActivity;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.yslq.YslqAppointActivity;
import com.belvalin.hs.healthcloudcp.patient.module.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.ServiceFragment;
import com.belvalin.hs.healthcloudcp.patient.module.mime.MyAppointActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import static com.belvalin.hs.healthcloudcp.patient.FamilyTest.clickTitleAction;
import static com.belvalin.hs.healthcloudcp.patient.FamilyTest.returnResult;
import static com.belvalin.hs.healthcloudcp.patient.MyAppointTest.addMember;
import static com.belvalin.hs.healthcloudcp.patient.MyAppointTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Vaccination, child check, folic acid, mother-child file, hospital search, outpatient registration link;
 * the wizards' refusals (missing or wrong fields, a man where a woman is asked, a street the
 * hospital doesn't serve, a slot that fills up) and the real-name rule of the booking links.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AppTest {

    /** 王丽: in the stand-in's registry, living in 城北街道, which 城北社区卫生服务中心 serves. */
    static final String MOTHER = "110114199203150026";
    /**
     * Registry ID numbers reused across tests; the folic step refuses FATHER with the toast that
     * the applicant must be a woman.
     */
    static final String FATHER = "110114199007200014";
    static final String CHILD = "110114202205100035";
    /**
     * The hospital picked in the wizards, expected on every success screen.
     */
    static final String HOSPITAL = "城北社区卫生服务中心";

    /** Passes real-name verification as 王丽 (the stand-in's registry knows and passes her). */
    private void verify() {
        // The one-element array lets the anonymous callback set a flag that the lambda below can
        // read.
        boolean[] done = {false};
        // The wait is for onFinish only, whatever the result; the following wait on isIdentified
        // shows whether verification passed.
        UserManager.getInstance().identify("王丽", MOTHER, "f", "b", "h", new ToastCallback() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        assertTrue(waitFor(() -> done[0]));
        // Builds the real-name choice screen, then waits until UserManager reports the user as
        // identified.
        Robolectric.buildActivity(AuthChooseActivity.class).setup();
        assertTrue(waitFor(() -> UserManager.getInstance().isIdentified()));
        // getNextStartedActivity removes one intent per call, so the empty loop drains the queue
        // and later checks only see intents started after verification.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the real-name screen opens its result screen
        }
    }

    private void loginVerified() {
        // Same account in every test that calls this, so members and bookings live under it.
        login("13800000001");
        verify();
    }

    private void addChildAndMother() {
        addMember(CHILD, "李小宝", "1", "2022-05-10");
        addMember(MOTHER, "王丽", "2", "1992-03-15");
    }

    /** Opens an app link as a service icon does (IntentUtil, the manifest's filters) and builds the screen. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T openLink(String link) {
        // IntentUtil starts an activity from the application context; the intent's component name
        // picks the class to build.
        IntentUtil.openUrl(app(), link);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        try {
            // The intent itself is passed to buildActivity, so the screen sees the link's data and
            // extras just as it would when started normally.
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view of one step of a wizard (its pager keeps a fragment per step). */
    static View page(FragmentActivity wizard, int step) {
        // "android:switcher:<pager id>:<position>" is the tag a FragmentPagerAdapter gives its
        // fragments; getView throws a NullPointerException if that step's fragment isn't attached
        // yet.
        return wizard.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + step).getView();
    }

    static boolean atStep(Activity wizard, String title) {
        // The step progress view shows the current step's title, so finding the title there serves
        // as the check for which step is open.
        return visibleTexts(wizard.findViewById(R.id.step_progress_view)).contains(title);
    }

    static void next(FragmentActivity wizard, int step) {
        page(wizard, step).findViewById(R.id.btn_next).performClick();
    }

    /**
     * setChecked changes the box directly, running any change listener without a click.
     */
    static void tick(FragmentActivity wizard, int step, int box) {
        ((CheckBox) page(wizard, step).findViewById(box)).setChecked(true);
    }

    static void pickHospital(FragmentActivity wizard, String name) {
        // Hospitals load asynchronously, so the row must exist before it can be tapped.
        assertTrue(waitFor(() -> find(page(wizard, 0), name) != null));
        click(page(wizard, 0), name);
    }

    /** Waits for the time step to show the label, then picks the slot. */
    static void pickSlot(FragmentActivity wizard, String label, String period) {
        // The label carries the free places in brackets, for example "有号 （5）"; waiting for it
        // ensures the time step has loaded that day's slots.
        assertTrue(waitFor(() -> atStep(wizard, "选择预约时间") && visibleTexts(page(wizard, 1)).contains(label)));
        click(page(wizard, 1), period);
    }

    static List<String> dialogTexts() {
        return visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static void answerDialog(String button) {
        // The latest dialog stays reported after it is dismissed, so the wait requires it to be
        // showing and to hold the wanted button.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogTexts().contains(button)));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Submits the last step and builds the success screen it opens. */
    static Activity submit(FragmentActivity wizard) {
        // getNextStartedActivity consumes intents one at a time; draining first means the peek
        // below only sees the success screen.
        while (shadowOf(wizard).getNextStartedActivity() != null) {
            // screens opened earlier (family picker, search) are not what we wait for
        }
        next(wizard, 4);
        // Submission is asynchronous; peek waits without consuming, so follow still gets the
        // intent.
        assertTrue(waitFor(() -> shadowOf(wizard).peekNextStartedActivity() != null));
        return follow(wizard);
    }

    /** The success screen shows the result, whom and where, and the order number the stand-in made today. */
    static void assertBooked(Activity success, String result, String name, String orderPrefix) {
        List<String> texts = visibleTexts(success);
        assertTrue(texts.toString(), texts.contains(result) && texts.contains(name) && texts.contains(HOSPITAL));
        String order = ((TextView) success.findViewById(R.id.tv_appoint_order)).getText().toString();
        // The order number is the prefix, today's date as yyyyMMdd (BASIC_ISO_DATE) and one or
        // more digits; the prefix names the service, for example "YM" for vaccination.
        assertTrue(order, order.matches(orderPrefix + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "\\d+"));
    }

    /** The child and parents steps of the vaccination / child check wizard, up to the confirmation. */
    private void childAndParents(VaccineAppointActivity wizard) {
        // Step 2 lists the family's children once they load; the tips box must be ticked before
        // next is accepted.
        assertTrue(waitFor(() -> atStep(wizard, "选择或添加宝宝") && find(page(wizard, 2), "李小宝") != null));
        click(page(wizard, 2), "李小宝");
        tick(wizard, 2, R.id.cb_confirm_appointment_tips_vaccine);
        next(wizard, 2);
        // First booking of this child here: confirm the papers asked for.
        answerDialog("是");

        assertTrue(atStep(wizard, "完善父母信息"));
        // Pressing next with no mother chosen is refused with the required-fields toast.
        next(wizard, 3);
        assertEquals("请输入必填信息", toast());
        page(wizard, 3).findViewById(R.id.rl_mother_name).performClick();
        // The mother row opens the family picker; the mother is picked there and returnResult
        // hands the choice back to the wizard.
        Activity family = follow(wizard);
        assertTrue(waitFor(() -> find(family.getWindow().getDecorView(), "王丽") != null));
        click(family, "王丽");
        returnResult(wizard, family);
        next(wizard, 3);
        assertTrue(atStep(wizard, "预约信息确认"));
    }

    static View serviceTab(MainActivity main) {
        // The service tab is found by fragment type, because the main window holds several tab
        // fragments; if none is a ServiceFragment the test fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ServiceFragment) return f.getView();
        }
        throw new AssertionError("no service tab");
    }

    @Test
    public void vaccinationIsBookedFromItsServiceIconAfterRealName() {
        login("13800000001");
        addChildAndMother();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_home_1).performClick();
        View services = serviceTab(main);
        assertTrue(waitFor(() -> find(services, "预防接种") != null));
        click(services, "预防接种");
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        // The icon opens a screen that starts the wizard in turn, so follow is called twice to
        // reach it.
        VaccineAppointActivity wizard = follow(follow(main));

        pickHospital(wizard, HOSPITAL);
        // Free places in brackets; a full slot can't be picked.
        pickSlot(wizard, "有号 （5）", "10:00-11:00");
        assertTrue(visibleTexts(page(wizard, 1)).contains("约满 （0）"));
        // The slot tapped by pickSlot is the full one, so nothing is selected and next asks for a
        // time period before 08:00-09:00 is picked.
        next(wizard, 1);
        assertEquals("请选择预约时间段", toast());
        click(page(wizard, 1), "08:00-09:00");

        // The service list says this booking needs real name: a user without it is sent to verify.
        next(wizard, 1);
        assertTrue(dialogTexts().contains("实名认证以后，继续进行预约"));
        answerDialog("去实名");
        // Choosing to verify starts the real-name screen while the wizard stays at the time step,
        // so the test verifies and presses next again.
        assertEquals(AuthChooseActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(atStep(wizard, "选择预约时间"));
        verify();
        next(wizard, 1);
        // Once verified, next shows which vaccines the community gives in that slot and asks the
        // user to confirm.
        assertTrue(dialogTexts().contains("该时段本社区接种： 乙肝疫苗、卡介苗请您确定是否继续预约？"));
        answerDialog("继续预约");

        childAndParents(wizard);
        Activity success = submit(wizard);
        assertBooked(success, "预约成功", "李小宝", "YM");
        // Part of the success text arrives after the screen opens, so the wait checks for it
        // inside any visible text.
        assertTrue(waitFor(() -> visibleTexts(success).stream().anyMatch(t -> t.contains("接种后留观30分钟"))));

        // Every child is booked now: the icon says so and opens nothing.
        click(services, "预防接种");
        assertTrue(waitFor(() -> "您的宝宝均已预约预防接种，请在“我的预约”中查看".equals(toast())));
        // Null means the icon started no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void childCheckIsBookedAtAHospitalFoundByName() {
        loginVerified();
        addChildAndMother();
        // The link opens a screen that starts the wizard with type=1; the wizard is built from
        // that forwarded intent.
        Activity trampoline = openLink("healthcloud://app/appointExamination?type=1");
        ActivityController<VaccineAppointActivity> controller =
                Robolectric.buildActivity(VaccineAppointActivity.class, shadowOf(trampoline).getNextStartedActivity()).setup();
        VaccineAppointActivity wizard = controller.get();
        assertTrue(visibleTexts(wizard).contains("儿童体检预约"));

        // The title bar's search: hospitals by name, one tap goes back into the wizard at the time step.
        clickTitleAction(wizard);
        Activity search = follow(wizard);
        EditText keyword = search.findViewById(R.id.title_edit);
        keyword.setText("城北");
        // The Enter key-up on the focused field starts the search, which opens a results screen.
        shadowOf(search).setCurrentFocus(keyword);
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Activity results = follow(search);
        assertTrue(waitFor(() -> find(results.getWindow().getDecorView(), HOSPITAL) != null));
        // The keyword filters out hospitals whose names don't match.
        assertNull(find(results.getWindow().getDecorView(), "回龙观社区卫生服务中心"));
        click(results, HOSPITAL);
        Intent back = shadowOf(results).getNextStartedActivity();
        assertEquals(VaccineAppointActivity.class.getName(), back.getComponent().getClassName());
        // Tapping a result starts the wizard again; delivering that intent through newIntent keeps
        // the existing wizard and its steps, which then open at the time step.
        controller.newIntent(back);

        pickSlot(wizard, "有号 （4）", "08:00-09:30");
        next(wizard, 1);
        childAndParents(wizard);
        assertBooked(submit(wizard), "预约成功", "李小宝", "TJ");
    }

    /** The folic-acid identity step with the woman's ID number, and the wizard it opens. */
    private YslqAppointActivity folicWizard(AppointIdentityActivity identity) {
        // type comes from AppTest and fills the field; the identity check runs asynchronously,
        // hence the wait before following.
        type(identity, R.id.et_certificate_number, MOTHER);
        identity.findViewById(R.id.btn_next).performClick();
        assertTrue(waitFor(() -> shadowOf(identity).peekNextStartedActivity() != null));
        return follow(identity);
    }

    @Test
    public void folicAcidCollectionIsBooked() {
        loginVerified();
        AppointIdentityActivity identity = openLink("healthcloud://app/appointFolic?from=yslq");
        YslqAppointActivity wizard = folicWizard(identity);
        // The street filter: only the hospitals serving 城北街道 stay.
        assertTrue(waitFor(() -> find(page(wizard, 0), "回龙观社区卫生服务中心") != null));
        page(wizard, 0).findViewById(R.id.rl_street).performClick();
        Activity streets = follow(wizard);
        assertTrue(waitFor(() -> find(streets.getWindow().getDecorView(), "城北街道") != null));
        click(streets, "城北街道");
        returnResult(wizard, streets);
        assertTrue(waitFor(() -> find(page(wizard, 0), "回龙观社区卫生服务中心") == null));
        pickHospital(wizard, HOSPITAL);
        pickSlot(wizard, "有号 （10）", "08:30-11:30");
        next(wizard, 1);
        // The tips box is unticked at first, so next is refused with a reminder to read the tips.
        assertEquals("请确认已阅读温馨提示内容", toast());
        tick(wizard, 1, R.id.cb_confirm_appointment_tips);
        next(wizard, 1);

        // The applicant comes filled in from the registry record the identity step verified.
        assertTrue(atStep(wizard, "填写申请人信息"));
        assertTrue(visibleTexts(page(wizard, 2)).contains("王丽"));
        next(wizard, 2);
        assertTrue(waitFor(() -> atStep(wizard, "确认知情同意书")));
        // Next on the consent step stays disabled until the consent box is ticked.
        assertFalse("consent is ticked first", page(wizard, 3).findViewById(R.id.btn_next).isEnabled());
        tick(wizard, 3, R.id.cb_confirm);
        next(wizard, 3);
        assertTrue(atStep(wizard, "预约信息确认"));
        assertBooked(submit(wizard), "提交成功", "王丽", "YS");
        // After a successful submission the identity screen closes too.
        assertTrue(waitFor(identity::isFinishing));
    }

    static void pickDate(View row, LocalDate day) {
        row.performClick();
        // The row opens a date wheel; the latest dialog is cast to WheelPicker to set its date.
        WheelPicker picker = (WheelPicker) ShadowDialog.getLatestDialog();
        // The day becomes a Date at local midnight in the default zone; OK then confirms the
        // choice.
        picker.setCurrentDate(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        picker.findViewById(R.id.wheel_ok).performClick();
    }

    @Test
    public void motherChildFileIsBooked() {
        loginVerified();
        MZJDAppointIdentityActivity identity = openLink("healthcloud://app/appointArchives?from=mzjd");
        type(identity, R.id.et_pragnancy_certificate_number, MOTHER);
        type(identity, R.id.et_husband_certificate_number, FATHER);
        identity.findViewById(R.id.btn_next).performClick();
        assertTrue(waitFor(() -> shadowOf(identity).peekNextStartedActivity() != null));
        MzjdAppointActivity wizard = follow(identity);
        pickHospital(wizard, HOSPITAL);
        pickSlot(wizard, "有号 （8）", "08:00-11:00");
        tick(wizard, 1, R.id.cb_confirm_appointment_tips);
        next(wizard, 1);

        // The woman and her husband come from the registry; the last period is asked, more than six weeks ago.
        assertTrue(atStep(wizard, "填写孕妇信息"));
        View mother = page(wizard, 2);
        assertTrue(visibleTexts(mother).contains("王丽"));
        // 30 days is under six weeks (42 days), so next is refused with the toast; 60 days passes.
        pickDate(mother.findViewById(R.id.rl_pragnent_menstrual), LocalDate.now().minusDays(30));
        next(wizard, 2);
        assertEquals("孕妇末次月经时间须大于6周，才能预约母子建档", toast());
        pickDate(mother.findViewById(R.id.rl_pragnent_menstrual), LocalDate.now().minusDays(60));
        next(wizard, 2);
        assertTrue(waitFor(() -> atStep(wizard, "填写丈夫信息")));
        // The husband's name comes from the registry record for FATHER entered on the identity
        // step.
        assertTrue(visibleTexts(page(wizard, 3)).contains("李强"));
        next(wizard, 3);
        assertTrue(atStep(wizard, "预约信息确认"));
        assertBooked(submit(wizard), "提交成功", "王丽", "MZ");
        assertTrue(waitFor(identity::isFinishing));
    }

    @Test
    public void outpatientRegistrationOpensTheAddressTheServerGives() {
        login("13800000001");
        MyAppointActivity menu = Robolectric.buildActivity(MyAppointActivity.class).setup().get();
        // Idling lets the menu load its data from the server before its entry is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(menu, "预约挂号");
        assertTrue(waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null));
        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The registration address comes from the server; the app opens it in its web screen.
        assertEquals(server.baseUrl() + "/pages/registration", page.getDataString());
    }

    @Test
    public void identityStepsRefuseMissingWrongAndMaleNumbers() {
        AppointIdentityActivity folic = openLink("healthcloud://app/appointFolic?from=yslq");
        folic.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入证件号码", toast());
        // Differs from MOTHER only in the last digit, and is refused as a wrong number.
        type(folic, R.id.et_certificate_number, "110114199203150027");
        folic.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入正确的证件号码", toast());
        type(folic, R.id.et_certificate_number, FATHER);
        folic.findViewById(R.id.btn_next).performClick();
        assertEquals("申请人必须为女性", toast());

        MZJDAppointIdentityActivity file = openLink("healthcloud://app/appointArchives?from=mzjd");
        file.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入孕妇证件号码", toast());
        type(file, R.id.et_pragnancy_certificate_number, MOTHER);
        file.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入丈夫证件号码", toast());
        // With the two numbers swapped, the wife's number is checked first and refused; once it is
        // corrected, the husband's number is refused. Presence is checked before correctness, wife
        // before husband.
        type(file, R.id.et_pragnancy_certificate_number, FATHER);
        type(file, R.id.et_husband_certificate_number, MOTHER);
        file.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入正确的孕妇证件号码", toast());
        type(file, R.id.et_pragnancy_certificate_number, MOTHER);
        file.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入正确的丈夫证件号码", toast());
        // None of the refusals started a screen.
        assertNull(shadowOf(folic).getNextStartedActivity());
        assertNull(shadowOf(file).getNextStartedActivity());
    }

    @Test
    public void aSlotFilledMeanwhileAndAStreetOutsideTheHospitalSendTheApplicantBack() {
        loginVerified();
        YslqAppointActivity wizard = folicWizard(openLink("healthcloud://app/appointFolic?from=yslq"));
        pickHospital(wizard, HOSPITAL);
        // The slot has a single free place, which the competing booking below takes.
        pickSlot(wizard, "紧张 （1）", "13:30-16:30");
        tick(wizard, 1, R.id.cb_confirm_appointment_tips);
        next(wizard, 1);
        next(wizard, 2);
        assertTrue(waitFor(() -> atStep(wizard, "确认知情同意书")));
        next(wizard, 3);

        // Another applicant takes the last place of that slot before this one submits.
        YslqSubmitInfo other = new YslqSubmitInfo();
        other.hospitalId = wizard.submitInfo.hospitalId;
        other.folicReservationDto.reservationDate = wizard.submitInfo.folicReservationDto.reservationDate;
        other.folicReservationDto.reservationTime = "13:30-16:30";
        other.proposerDto.name = "张敏";
        other.proposerDto.sex = "2";
        other.proposerDto.cardTypeNo = "01";
        other.proposerDto.cardNo = "110114199511020047";
        other.proposerDto.tel = "13900000003";
        answer(cb -> new PatientApi().submitFolicReservation(other, cb));

        // Submitting now is refused as full; the wizard goes back to the time step, where the slot
        // shows zero places.
        next(wizard, 4);
        assertTrue(waitFor(() -> "该时段已约满，请重新选择预约时间".equals(toast())));
        assertTrue(atStep(wizard, "选择预约时间"));
        assertTrue(waitFor(() -> visibleTexts(page(wizard, 1)).contains("约满 （0）")));
        assertNull(shadowOf(wizard).getNextStartedActivity());

        // A hospital that doesn't serve her household street is refused at the applicant step.
        wizard.onBackPressed();
        pickHospital(wizard, "回龙观社区卫生服务中心");
        pickSlot(wizard, "紧张 （1）", "13:30-16:30");
        next(wizard, 1);
        next(wizard, 2);
        // This hospital doesn't serve the applicant's household street, so the applicant step
        // refuses and the consent step never opens.
        assertEquals("请选择户籍地址街道所属医院", toast());
        assertFalse(atStep(wizard, "确认知情同意书"));
    }
}
