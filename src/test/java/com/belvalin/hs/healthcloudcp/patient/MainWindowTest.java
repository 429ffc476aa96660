/*
 * Robolectric tests that drive the patient app's main window through its tabs, service list,
 * searches, banners and update prompt, checking which activity it asks to start, which page a web
 * screen loads, and what toasts and dialogs show. Most tests begin with start, which builds
 * MainActivity and waits until the home and service lists hold entries. The helpers read the pager
 * position, peek at the next started intent without consuming it, collect the texts of the latest
 * showing dialog, and search the view tree depth-first for the title bar or for a visible
 * clickable image. Login state and server data, such as a published update or an existing
 * reservation, are set before the screens that read them are built, because those screens read
 * them while loading.
 */
package com.belvalin.hs.healthcloudcp.patient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.entity.BabyInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.VaccineSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.module.MainActivity;
import com.belvalin.hs.healthcloudcp.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointIdentityActivity;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.vaccine.AppointImmunityActivity;
import com.belvalin.hs.healthcloudcp.patient.module.launch.SplashActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.home.HomeProjectSearchActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.home.ServiceSearchFragment;
import com.belvalin.hs.healthcloudcp.patient.module.main.service.ServiceProjectSearchResultActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.service.SubServiceActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.PwdLoginActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.VerifyCodeLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main window: tabs and exit, update prompt, services, service search, home and home search. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest extends AppTest {

    /** MainActivity as the splash starts it, once home and service tab show the stand-in's data. */
    private MainActivity start() {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views exist and their loads have begun before any check runs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both lists must hold their entries before a test clicks into them. The condition is
        // passed as a lambda so that waitFor can evaluate it more than once rather than reading
        // the lists a single time.
        assertTrue(waitFor(() -> find(main.findViewById(R.id.pull_home), "更多") != null
                && find(main.findViewById(R.id.elv_service), "预约服务") != null));
        return main;
    }

    /** Types into the search box and presses the enter key. */
    private static void enter(Activity activity, String text) {
        EditText edit = activity.findViewById(R.id.title_edit);
        edit.setText(text);
        edit.requestFocus();
        // The shadow's current focus is what Activity.getCurrentFocus returns, so code that reads
        // the focused view sees this edit box.
        shadowOf(activity).setCurrentFocus(edit);
        // Both the down and the up event are sent, so a key listener that acts on either action
        // sees the enter key.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static String nextActivity(Activity activity) {
        // Peeking leaves the intent queued, so a later getNextStartedActivity or follow still
        // finds it. The result is null when nothing was started or the intent has no component, as
        // with an intent that carries only a URI.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    private static List<String> dialogTexts() {
        // getLatestDialog still returns a dialog after it has been dismissed, so the isShowing
        // check is what makes null mean that no dialog is on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : visibleTexts(dialog.getWindow().getDecorView());
    }

    private static int tab(MainActivity main) {
        // As the tests use it, page 0 is home, 1 services and 3 news, while pages 2 and 4 open
        // only for a logged-in user.
        return ((ViewPager) main.findViewById(R.id.pager_main)).getCurrentItem();
    }

    @Test
    public void tabsSwitchLoginTabsNeedLoginAndBackTwiceExits() {
        MainActivity main = start();
        assertEquals(0, tab(main));
        // A null latest dialog means no dialog of any kind was created while the main window
        // started.
        assertNull("no update prompt while the config has no newer version", ShadowDialog.getLatestDialog());

        main.findViewById(R.id.tab_home_1).performClick();
        assertEquals(1, tab(main));
        assertEquals("服务", visibleTexts(titleBar(main.getWindow().getDecorView())).get(0));
        // The container with suffix 1 switches to page 3, not page 1, so view ids do not map
        // directly to page indexes.
        main.findViewById(R.id.container_tab_home_1).performClick();
        assertEquals(3, tab(main));
        assertEquals("资讯", visibleTexts(titleBar(main.getWindow().getDecorView())).get(0));

        // Health and Mine: a logged-out user goes to the login screen and the tab stays
        main.findViewById(R.id.tab_home_2).performClick();
        // nextActivity only peeks, so the following getNextStartedActivity removes the login
        // intent and the next check cannot see it again.
        assertEquals(PwdLoginActivity.class.getName(), nextActivity(main));
        shadowOf(main).getNextStartedActivity();
        // With this flag set, the login screen chosen for a logged-out user is the verify-code one
        // rather than the password one.
        DataUtils.putBoolean(main, "key_has_verifycode_login", true);
        main.findViewById(R.id.tab_home_4).performClick();
        assertEquals(VerifyCodeLoginActivity.class.getName(), nextActivity(main));
        shadowOf(main).getNextStartedActivity();
        // The pager is still on page 3: a tab that needs login starts the login screen without
        // switching pages.
        assertEquals(3, tab(main));

        // Once logged in, the same two tabs switch pages, and returning to home starts no screen
        // at all.
        login("13800000301");
        main.findViewById(R.id.tab_home_2).performClick();
        assertEquals(2, tab(main));
        main.findViewById(R.id.tab_home_4).performClick();
        assertEquals(4, tab(main));
        main.findViewById(R.id.tab_home_0).performClick();
        assertEquals(0, tab(main));
        assertNull(nextActivity(main));

        // The first back press only shows the toast and keeps the activity. A second press sent
        // straight after finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void updatePromptShowsWhenTheConfigHasANewerVersion() {
        int installed = DeviceUtils2.getVersionCode(app());
        // The published version code is one above the installed code, so the app sees a newer
        // version; false marks the update as not forced.
        server.publishUpdate(installed + 1, "1.1", false);
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DataUtils.putInt(app(), "key_version_code", installed);

        // The package's launch intent is the one a launcher sends, so the splash runs its normal
        // start-up path.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup().get();
        // The splash hands off to another activity. follow then builds that activity, which shows
        // the update dialog on top of itself.
        assertTrue(waitFor(() -> nextActivity(splash) != null));
        MainActivity main = follow(splash);
        List<String> texts = dialogTexts();
        assertNotNull(texts);
        assertTrue(texts.toString(), texts.contains("发现新版本 1.1"));
        assertTrue(texts.contains("1. 新增母子建档预约\n2. 优化预约流程"));

        // "立即更新" hands the download link to the system and closes the prompt (not forced)
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_ok).performClick();
        // Because the update is not forced, the click both starts a view intent for the download
        // page and closes the prompt, so dialogTexts is null again.
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/pages/download", download.getDataString());
        assertNull(dialogTexts());
    }

    @Test
    public void serviceIconOpensItsSubServicesOrItsLink() {
        MainActivity main = start();
        main.findViewById(R.id.tab_home_1).performClick();
        ExpandableListView list = main.findViewById(R.id.elv_service);

        // An item with a plain link starts WebViewActivity with the page URL as the intent data.
        click(list, "预约挂号");
        assertEquals(WebViewActivity.class.getName(), nextActivity(main));
        assertEquals(server.baseUrl() + "/pages/registration", shadowOf(main).getNextStartedActivity().getDataString());

        // Selecting group 2 brings the third group into the list's view, and waitFor then confirms
        // its item has been laid out and can be clicked.
        list.setSelectedGroup(2);
        assertTrue(waitFor(() -> find(list, "健康评估") != null));
        click(list, "健康评估");
        // This item has child services, so instead of a link it opens a sub-service screen that
        // lists them with the group name.
        SubServiceActivity sub = follow(main);
        assertTrue(visibleTexts(sub).containsAll(java.util.Arrays.asList("健康评估", "体质测评", "慢病风险评估")));
        assertEquals(View.VISIBLE, sub.findViewById(R.id.vp_page).getVisibility());

        click(sub.findViewById(R.id.rv_sub_service), "体质测评");
        WebViewActivity web = follow(sub);
        // getLastLoadedUrl shows that the web screen loaded the child item's own link.
        assertEquals(server.baseUrl() + "/pages/constitution", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void serviceSearchFindsServicesByKeyword() {
        MainActivity main = start();
        main.findViewById(R.id.tab_home_1).performClick();
        // The service tab's search entry is the first visible clickable image found under its
        // title bar.
        findClickableImage(titleBar(main.getWindow().getDecorView())).performClick();
        Activity search = follow(main);
        assertEquals("输入服务项目", ((EditText) search.findViewById(R.id.title_edit)).getHint().toString());

        // A keyword of spaces starts nothing, which suggests the input is trimmed before the
        // check.
        enter(search, "  ");
        assertNull("a blank keyword is ignored", nextActivity(search));
        enter(search, "随访");
        // The keyword appears in the search screen's history before its result screen is followed.
        assertNotNull("kept in the search history", find(search.findViewById(R.id.ll_history), "随访"));
        ServiceProjectSearchResultActivity result = follow(search);
        View list = result.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> visibleTexts(list).contains("叶酸随访") && visibleTexts(list).contains("孕期随访")));
        assertFalse(visibleTexts(list).contains("预防接种"));

        // On the result screen a blank keyword is refused with a toast instead of being ignored
        // silently.
        enter(result, "");
        assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());
        enter(result, "体检");
        // The second search replaces the list: the new match appears and the earlier match is
        // gone.
        assertTrue(waitFor(() -> visibleTexts(list).contains("儿童体检") && !visibleTexts(list).contains("叶酸随访")));

        // the found service keeps its rules: logged out, it asks for login first
        click(list, "儿童体检");
        assertEquals(PwdLoginActivity.class.getName(), nextActivity(result));
    }

    /**
     * Pre-order, depth-first search that returns the first TitleBar it meets, checking root itself
     * first, or null. Hidden views are searched as well.
     */
    private static View titleBar(View root) {
        if (root instanceof TitleBar) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = titleBar(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same search order, but a view that is not VISIBLE ends the search of its whole subtree. A
     * match must be an ImageView that has a click listener.
     */
    private static View findClickableImage(View root) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof ImageView && root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findClickableImage(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homeShowsTheStandInsDataAndHomeSearchFindsHealthAndServices() {
        // Logging in before start makes home load this user's data, including the unread-message
        // dot.
        login("13800000304");
        MainActivity main = start();
        assertTrue("unread messages", waitFor(() -> main.findViewById(R.id.v_home_message_dot).getVisibility() == View.VISIBLE));
        View home = main.findViewById(R.id.pull_home);
        List<String> texts = visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("预防接种", "儿童体检", "叶酸领取", "母子建档", "健康评估", "更多",
                "孕早期的饮食要点", "孕前为什么要补充叶酸", "宝宝疫苗接种时间表", "高血压患者的日常管理")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.vp_home_banner).getVisibility());
        // This home entry switches the pager to the services page rather than starting a screen.
        click(home, "更多");
        assertEquals(1, tab(main));
        main.findViewById(R.id.tab_home_0).performClick();

        main.findViewById(R.id.tv_home_search).performClick();
        Activity search = follow(main);
        // A one-character keyword matches both a service and a health record, so the all-results
        // list shows both kinds.
        enter(search, "检");
        HomeProjectSearchActivity results = follow(search);
        View all = results.findViewById(R.id.home_all_search);
        assertTrue(waitFor(() -> visibleTexts(all).contains("儿童体检") && visibleTexts(all).contains("检查报告")));

        enter(results, " ");
        assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());
        enter(results, "接种");
        assertTrue(waitFor(() -> visibleTexts(all).contains("预防接种") && !visibleTexts(all).contains("检查报告")));
        // the services tab, opened after the new search, lists what the new keyword finds
        results.findViewById(R.id.home_search_txt_service_more).performClick();
        assertEquals(2, ((ViewPager) results.findViewById(R.id.vp_home_search)).getCurrentItem());
        ServiceSearchFragment services = null;
        // The loop keeps the last ServiceSearchFragment it finds among the manager's fragments.
        for (android.support.v4.app.Fragment f : results.getSupportFragmentManager().getFragments()) {
            if (f instanceof ServiceSearchFragment) {
                services = (ServiceSearchFragment) f;
            }
        }
        View servicesView = services.getView();
        // The fragment's list reflects the second keyword: the new match is present and the first
        // keyword's service is absent.
        assertTrue(waitFor(() -> visibleTexts(servicesView).contains("预防接种") && !visibleTexts(servicesView).contains("儿童体检")));
    }

    @Test
    public void serviceItemRulesForClosedLoginAndRealName() {
        MainActivity main = start();
        main.findViewById(R.id.tab_home_1).performClick();
        ExpandableListView list = main.findViewById(R.id.elv_service);

        // For a logged-out user this item starts the login screen before anything else.
        click(list, "叶酸随访");
        assertEquals("isLogin 0 needs login", PwdLoginActivity.class.getName(), nextActivity(main));
        shadowOf(main).getNextStartedActivity();

        login("13800000302");
        click(list, "叶酸随访");
        // A logged-in user without real-name status gets this four-text dialog, compared in order,
        // and no screen is started.
        assertEquals(java.util.Arrays.asList("提示", "实名认证以后，继续进行预约", "放弃预约", "去实名").toString(), String.valueOf(dialogTexts()));
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(nextActivity(main));
        // On the service tab this booking item skips the real-name check and opens the identity
        // step directly.
        click(list, "叶酸领取");
        assertEquals("the booking links need no real name here", AppointIdentityActivity.class.getName(), nextActivity(main));
        shadowOf(main).getNextStartedActivity();

        list.setSelectedGroup(2);
        assertTrue(waitFor(() -> find(list, "家医服务") != null));
        // A service that is not open only shows a toast and starts nothing.
        click(list, "家医服务");
        assertEquals("服务暂未开通，敬请关注", ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity(main));

        // the home icons ask every not real-named user to get real-named first, booking links too
        click(main.findViewById(R.id.pull_home), "预防接种");
        // The same kind of item on home is stopped by a real-name prompt instead, and again
        // nothing is started.
        assertTrue(String.valueOf(dialogTexts()).contains("您还未实名，请先去实名！"));
        assertNull(nextActivity(main));
    }

    @Test
    public void reservationCheckRefusalKeepsTheBookingClosed() {
        String mobile = "13800000303";
        login(mobile);
        PatientApi api = new PatientApi();
        // One-element arrays let the anonymous callbacks store their results, because captured
        // locals must be effectively final.
        final String[] childId = new String[1];
        BabyInfo baby = new BabyInfo();
        baby.name = "小宝";
        baby.gender = "1";
        // The birth date is one year before today, for example 2023-05-10 when today is
        // 2024-05-10.
        baby.birthDate = LocalDate.now().minusYears(1).toString();
        baby.mobile = mobile;
        baby.cardType = "02";
        baby.cardNum = "B20230001";
        api.mergeMemberInfo(baby, new ToastCallback<BabyInfo>() {
            @Override
            public void onSuccess(BabyInfo saved) {
                childId[0] = saved.id;
            }
        });
        assertTrue(waitFor(() -> childId[0] != null));
        LocalDate day = LocalDate.now().plusDays(1);
        // Moves forward to the first weekday after today; from a Friday the loop skips Saturday
        // and Sunday and stops on Monday.
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.plusDays(1);
        }
        VaccineSubmitInfo booking = new VaccineSubmitInfo();
        booking.childId = childId[0];
        booking.hospitalId = "h001";
        booking.reservationDate = day.toString();
        booking.reservationTimePeriod = "08:00-09:00";
        booking.motherName = "王芳";
        booking.motherCardNo = "02";
        booking.motherDocumentNumber = "E20230001";
        booking.motherTelephone = mobile;
        final boolean[] booked = new boolean[1];
        api.saveVaccineReservation(booking, new ToastCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                booked[0] = true;
            }
        });
        // The reservation must exist on the server before the main window loads, so the vaccine
        // check below finds it.
        assertTrue(waitFor(() -> booked[0]));

        MainActivity main = start();
        main.findViewById(R.id.tab_home_1).performClick();
        click(main.findViewById(R.id.elv_service), "预防接种");
        // Every child already has a vaccine booking, so the item refuses with a toast and starts
        // nothing.
        assertTrue(waitFor(() -> "您的宝宝均已预约预防接种，请在“我的预约”中查看".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(nextActivity(main));
        // the child examination is not booked yet: its check passes and the booking opens
        click(main.findViewById(R.id.elv_service), "儿童体检");
        assertTrue(waitFor(() -> nextActivity(main) != null));
        // The examination check passes, and the started intent carries the app-link URI as its
        // data.
        assertEquals("healthcloud://app/appointExamination?type=1", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void linksOpenWebPagesHereAndAppLinksTheirScreen() {
        MainActivity main = start();
        // The banner container's first child is the pager, and its children are the individual
        // banners in order.
        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.vp_home_banner)).getChildAt(0);
        banners.getChildAt(0).performClick();
        Intent appLink = shadowOf(main).getNextStartedActivity();
        // An app-link banner starts the screen that handles the URI, and the URI stays on the
        // intent.
        assertEquals(AppointImmunityActivity.class.getName(), appLink.getComponent().getClassName());
        assertEquals("healthcloud://app/appointImmunity?type=0", appLink.getDataString());

        banners.getChildAt(1).performClick();
        WebViewActivity web = follow(main);
        // A web-link banner opens WebViewActivity, which loads that banner's page.
        assertEquals(server.baseUrl() + "/pages/adIntro", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
