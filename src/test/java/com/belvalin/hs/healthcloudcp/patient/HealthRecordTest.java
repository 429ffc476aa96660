package com.belvalin.hs.healthcloudcp.patient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.module.MainActivity;
import com.belvalin.hs.healthcloudcp.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloudcp.patient.module.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.health.BasicInfoActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.health.CheckReportActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.health.ClinicRecordActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.health.DrugInformationActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.health.HealthProjectSearchActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.health.HealthProjectSearchResultActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.health.HospitalRecordActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.health.InspectionReportActivity;
import com.belvalin.hs.healthcloudcp.patient.module.record.HealthDetailActivity;
import com.belvalin.hs.healthcloudcp.patient.module.record.HealthDocumentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Health records: the Health tab and opening an item, the record screens, overview and history, search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class HealthRecordTest extends AppTest {
    /**
     * A different account from the follow-up tests, so records and verification state here stay
     * apart from that class.
     */
    private static final String MOBILE = "13912340001";

    /**
     * Storage is granted before each test, so no screen in this class stops at a permission
     * request.
     */
    @Before
    public void grantStorage() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void loginVerified() {
        login(MOBILE);
        verify();
    }

    /** Passes real-name verification as 王丽, whom the stand-in's registry knows and passes. */
    private void verify() {
        // Verifies with an identity the server knows and passes, so record screens show that
        // person's data.
        identify("王丽", "110114199203150026");
        confirmIdentity();
    }

    private void identify(String name, String card) {
        final boolean[] done = {false};
        // done is set only in onSuccess, so a failed identify makes waitFor time out;
        // super.onSuccess keeps ToastCallback's own handling.
        UserManager.getInstance().identify(name, card, "f", "b", "h", new ToastCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                done[0] = true;
            }
        });
        assertTrue(waitFor(() -> done[0]));
    }

    /** The real-name screen reads the passed review and records it in the app. */
    private void confirmIdentity() {
        AuthChooseActivity chooser = Robolectric.buildActivity(AuthChooseActivity.class).setup().get();
        // Building the chooser makes the app load the verification status; isIdentified turning
        // true is the sign it was stored.
        assertTrue(waitFor(() -> UserManager.getInstance().isIdentified()));
        // The intent the chooser starts is taken off the started-activity queue so later checks of
        // started activities do not see it.
        shadowOf(chooser).getNextStartedActivity();
    }

    /** The Health tab of the main window, loaded. */
    private MainActivity healthTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tab_home_2 selects the Health tab; its 基本信息 item appearing shows the tab has loaded.
        main.findViewById(R.id.tab_home_2).performClick();
        assertTrue(waitFor(() -> find(main.getWindow().getDecorView(), "基本信息") != null));
        return main;
    }

    /** Opens the app link as the Health tab's items do and builds the screen it resolves to. */
    private static <T extends Activity> T open(String link) {
        // ACTION_VIEW limited to the app's package resolves the link to its own activity, as the
        // tab items do.
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).setPackage(app().getPackageName());
        intent.setComponent(intent.resolveActivity(app().getPackageManager()));
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the row that shows the text (the nearest clickable view around it). */
    private static void tap(View root, String text) {
        click(root, text);
        // Idling the main looper runs work the click posted, such as a dialog or a started
        // activity, before the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog must exist and be showing; a dismissed one would make later findViewById calls
        // act on a closed window.
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** Types into the filter box and presses Enter. */
    private static void search(Activity a, String text) {
        EditText edit = a.findViewById(R.id.title_edit);
        // The box is polled until enabled, as search input is refused before then.
        assertTrue(waitFor(edit::isEnabled));
        shadowOf(a).setCurrentFocus(edit);
        edit.setText(text);
        // Both Enter down and Enter up are sent, so a key listener reacting to either one fires.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Opens a date field's picker, turns the wheels to the day (day 1-28) and confirms. */
    private static void pickDate(Activity a, int field, int year, int month, int day) {
        a.findViewById(field).performClick();
        View d = dialogView();
        ((NumberPicker) d.findViewById(R.id.wheel_1)).setValue(year - 1999);
        ((NumberPicker) d.findViewById(R.id.wheel_2)).setValue(month - 1);
        ((NumberPicker) d.findViewById(R.id.wheel_3)).setValue(day - 1);
        d.findViewById(R.id.wheel_ok).performClick();
    }

    private static int rows(Activity a, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(list)).getAdapter();
        // A list with no adapter yet counts as 0 rows, so waitFor can poll before the screen binds
        // its list.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The shown image view with that picture (the title bar's actions have no id). */
    private static View icon(View root, int picture) {
        // Subtrees that are not VISIBLE are pruned, so hidden copies of an icon are skipped.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the resource id the drawable was created from, not on a view id.
        if (root instanceof ImageView && ((ImageView) root).getDrawable() != null
                && shadowOf(((ImageView) root).getDrawable()).getCreatedFromResId() == picture) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = icon(((ViewGroup) root).getChildAt(i), picture);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void healthTabAsksTheSmsCodeOnceADayThenOpensTheItem() {
        loginVerified();
        MainActivity main = healthTab();
        List<String> texts = visibleTexts(main);
        // The Health tab shows the verified name, the verified label and the visits item before
        // any code is asked.
        assertTrue(texts.toString(), texts.contains("王丽") && texts.contains("已认证") && texts.contains("就医记录"));

        tap(main.getWindow().getDecorView(), "基本信息");
        View dialog = dialogView();
        // The login code is saved so a new code on the server proves the dialog's send button sent
        // a fresh SMS.
        String loginCode = server.lastSmsCode(MOBILE);
        dialog.findViewById(R.id.health_tv_sendSms).performClick();
        assertTrue(waitFor(() -> !loginCode.equals(server.lastSmsCode(MOBILE))));
        // The countdown row showing confirms the send was accepted by the dialog.
        assertTrue(waitFor(() -> dialog.findViewById(R.id.health_rl_count).getVisibility() == View.VISIBLE));
        ((EditText) dialog.findViewById(R.id.health_edit_verifycode)).setText(server.lastSmsCode(MOBILE));
        dialog.findViewById(R.id.btn_confirm_right).performClick();
        // peekNextStartedActivity waits without consuming the intent, which follow then takes.
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        BasicInfoActivity info = follow(main);
        // Basic info opens through its app link, the same one the open helper uses.
        assertEquals("healthcloud://app/basicInfo", info.getIntent().getDataString());

        // Checked within the last 24 hours: the next record item opens at once.
        ShadowDialog.reset();
        // ShadowDialog.reset above makes assertNull prove that no new dialog appeared for this
        // item.
        tap(main.getWindow().getDecorView(), "就诊信息");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(ClinicRecordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void basicInfoShowsThePersonsRecordAndOffersToCall() {
        login(MOBILE);
        // A different person is identified and marked as passed on the server before the chooser
        // reads the status.
        identify("李强", "110114199007200014");
        assertTrue(server.setRealNameStatus(MOBILE, true));
        confirmIdentity();
        BasicInfoActivity a = open("healthcloud://app/basicInfo");
        assertTrue(waitFor(() -> "李强".equals(((TextView) a.findViewById(R.id.txt_name)).getText().toString())));
        List<String> texts = visibleTexts(a);
        assertTrue(texts.toString(), texts.contains("110114199007200014") && texts.contains("O型")
                && texts.contains("回龙观社区卫生服务中心") && texts.contains("1990-07-20") && texts.contains(MOBILE));
        // The sex icon is checked by the resource its drawable came from.
        assertEquals(R.mipmap.icon_boy, shadowOf(((ImageView) a.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());

        a.findViewById(R.id.tv_phone).performClick();
        View dialog = dialogView();
        // The dialog shows the number that the dial intent below must carry.
        assertTrue(visibleTexts(dialog).contains("10086"));
        tap(dialog, "是");
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void visitsNarrowByHospitalAndDates() {
        loginVerified();
        ClinicRecordActivity a = open("healthcloud://app/clinicRecord");
        // Four visits unfiltered; each filter below narrows the same list and the filters combine:
        // hospital gives 3, the start date 2, the end date 1.
        assertTrue(waitFor(() -> rows(a, R.id.rv_clinic_record) == 4));
        assertTrue(visibleTexts(a).contains("早孕"));

        search(a, "区医院");
        assertTrue(waitFor(() -> rows(a, R.id.rv_clinic_record) == 3));
        assertFalse(visibleTexts(a).contains("孕前检查"));

        pickDate(a, R.id.tv_time_search_start, 2023, 6, 1);
        assertTrue(waitFor(() -> rows(a, R.id.rv_clinic_record) == 2));
        pickDate(a, R.id.tv_time_search_end, 2023, 12, 31);
        assertTrue(waitFor(() -> rows(a, R.id.rv_clinic_record) == 1));
        // The chosen date is shown without zero padding, 2023-6-1.
        assertEquals("2023-6-1", ((TextView) a.findViewById(R.id.tv_time_search_start)).getText().toString());
        List<String> texts = visibleTexts(a);
        assertTrue(texts.toString(), texts.contains("上呼吸道感染") && !texts.contains("早孕"));
        // findViewById on the list returns the first row's badge, which is the one row left.
        ImageView badge = a.findViewById(R.id.rv_clinic_record).findViewById(R.id.iv_type);
        assertEquals(R.mipmap.common, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void hospitalStaysListTheRecords() {
        loginVerified();
        HospitalRecordActivity a = open("healthcloud://app/hospitalRecord");
        assertTrue(waitFor(() -> rows(a, R.id.rv_hosital_record) == 1));
        List<String> texts = visibleTexts(a);
        assertTrue(texts.toString(), texts.contains("急性阑尾炎") && texts.contains("注意休息，一周后门诊复查")
                && texts.contains("2023-03-01"));
    }

    @Test
    public void medicationListsTheDrugsOfEachVisit() {
        loginVerified();
        DrugInformationActivity a = open("healthcloud://app/drugInformation");
        assertTrue(waitFor(() -> rows(a, R.id.drug_recycler) == 2));
        List<String> texts = visibleTexts(a);
        assertTrue(texts.toString(), texts.contains("叶酸片") && texts.contains("对乙酰氨基酚片") && texts.contains("复方甘草片")
                && texts.contains("急诊"));
        // The 急诊 label uses the stc2 color; find returns the first view with that text.
        assertEquals(a.getResources().getColor(R.color.stc2), ((TextView) find(a.getWindow().getDecorView(), "急诊")).getCurrentTextColor());
    }

    @Test
    public void imagingReportsShowFindingsAndOpenTheImage() {
        loginVerified();
        CheckReportActivity a = open("healthcloud://app/checkReport");
        assertTrue(waitFor(() -> rows(a, R.id.check_report_recycler) == 2));
        List<String> texts = visibleTexts(a);
        assertTrue(texts.toString(), texts.contains("产科B超") && texts.contains("宫内早孕，单活胎") && texts.contains("腹部CT平扫"));

        tap(a.getWindow().getDecorView(), "查看影像");
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The image link reaches the WebViewActivity only as extras, so their text form is
        // searched for the file name.
        assertTrue(web.getExtras().toString(), web.getExtras().toString().contains("report_ris_600x800.png"));
    }

    @Test
    public void labReportsFlagValuesOutOfRange() {
        loginVerified();
        InspectionReportActivity a = open("healthcloud://app/inspectionReport");
        assertTrue(waitFor(() -> rows(a, R.id.inspection_report_recycler) == 1));
        List<String> texts = visibleTexts(a);
        assertTrue(texts.toString(), texts.contains("血常规") && texts.contains("尿常规") && texts.contains("105"));
        // The parent of the item's name label is its row, which holds that item's flag.
        View low = (View) find(a.getWindow().getDecorView(), "血红蛋白").getParent();
        ImageView flag = low.findViewById(R.id.item_category_report_flag);
        assertEquals(View.VISIBLE, flag.getVisibility());
        assertEquals(R.mipmap.icon_value_low, shadowOf(flag.getDrawable()).getCreatedFromResId());
        View normal = (View) find(a.getWindow().getDecorView(), "白细胞计数").getParent();
        // A value in range hides the flag entirely rather than showing another icon.
        assertEquals(View.GONE, normal.findViewById(R.id.item_category_report_flag).getVisibility());
    }

    @Test
    public void documentOpensThePastHistoryTab() {
        loginVerified();
        HealthDocumentActivity doc = open("healthcloud://app/healthDocument");
        assertTrue(waitFor(() -> visibleTexts(doc).contains("王丽")));
        assertTrue(visibleTexts(doc).contains("北京市昌平区城北街道鼓楼南街5号"));

        tap(doc.getWindow().getDecorView(), "病史信息");
        // Tapping 病史信息 opens the detail on page index 1, the history page.
        HealthDetailActivity detail = follow(doc);
        assertEquals(1, ((android.support.v4.view.ViewPager) detail.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(waitFor(() -> visibleTexts(detail.findViewById(R.id.ll_allergy_history)).contains("青霉素")));
        // Comparing the list's toString pins both the text and that it is the only entry.
        assertEquals("[阑尾切除术（2023-03）]", visibleTexts(detail.findViewById(R.id.ll_surgery_history)).toString());
        assertEquals("[父亲：高血压]", visibleTexts(detail.findViewById(R.id.ll_family_history)).toString());
        // Each history section shows its none label only when it is empty.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_allergy_history_none).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_injury_history_none).getVisibility());
    }

    @Test
    public void searchFindsAProjectAndOpensIt() {
        loginVerified();
        MainActivity main = healthTab();
        // The search icon has no id, so it is found by its picture.
        icon(main.getWindow().getDecorView(), R.mipmap.ic_search_white).performClick();
        HealthProjectSearchActivity input = follow(main);
        assertEquals("health", input.getIntent().getStringExtra("FROM"));
        search(input, "报告");
        // Pressing Enter in the search input opens the result screen.
        HealthProjectSearchResultActivity result = follow(input);
        assertTrue(waitFor(() -> rows(result, R.id.recycler_view) == 3));

        tap(result.getWindow().getDecorView(), "体检报告");
        // A closed item only shows the toast, while an open one starts its screen.
        assertEquals("服务暂未开通，敬请关注", ShadowToast.getTextOfLatestToast());
        tap(result.getWindow().getDecorView(), "检验报告");
        assertEquals(InspectionReportActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordsRefuseUnverifiedClosedItemsAndAnEmptyCode() {
        login(MOBILE);
        MainActivity main = healthTab();
        View root = main.getWindow().getDecorView();
        // Without verification the Health tab shows the unverified label.
        assertTrue(visibleTexts(main).contains("未认证"));

        tap(root, "体检报告");
        assertEquals("服务暂未开通，敬请关注", ShadowToast.getTextOfLatestToast());
        // The closed item is refused before any verification check and starts nothing.
        assertNull(shadowOf(main).peekNextStartedActivity());

        tap(root, "用药信息");
        View gate = dialogView();
        assertTrue(visibleTexts(gate).contains("您好，查看健康档案，需要您先实名认证"));
        // The gate's 去实名 leads to the real-name chooser.
        tap(gate, "去实名");
        assertEquals(AuthChooseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The stand-in keeps the records for verified accounts only.
        DrugInformationActivity drugs = open("healthcloud://app/drugInformation");
        assertTrue(waitFor(() -> visibleTexts(drugs).contains("请先完成实名认证")));

        // Verifying later updates the same main window, so root still reaches the tab.
        verify();
        tap(root, "用药信息");
        View dialog = dialogView();
        dialog.findViewById(R.id.btn_confirm_right).performClick();
        // An empty code is refused in the dialog, and nothing is started.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }
}
