/*
 * Drives the article screens of the patient app under Robolectric against the test server at
 * server.baseUrl(). The tests cover category paging, loading more by pulling up, opening articles,
 * favouriting, the favourites list and sharing through the JavaScript bridge. Static helpers build
 * the main window on the articles tab, find the page the pager currently shows, scroll to and tap
 * a row, and replay a pull-up gesture. The tests combine these helpers with AppTest's click,
 * follow, waitFor and visibleTexts. Tests that favourite log in with one account, so the server
 * keeps favourite state per that account.
 */
package com.belvalin.hs.healthcloudcp.patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloudcp.patient.module.JsCallBack;
import com.belvalin.hs.healthcloudcp.patient.module.MainActivity;
import com.belvalin.hs.healthcloudcp.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.MyCollectActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.PwdLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse and read articles, favourite one while reading, my favourites, share a page. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends AppTest {

    /**
     * Account used by the favourite tests; login(MOBILE) makes the favourite requests act on this
     * account's list.
     */
    private static final String MOBILE = "13800000050";

    /** The category page the pager shows. */
    static View shownPage(Activity main) {
        // A ViewPager keeps neighbouring pages attached as children, so child order doesn't reveal
        // the shown page.
        ViewPager pager = main.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The shown page sits at current item times pager width; for example, item 2 in a 1080
            // px pager is the child whose left is 2160. If no child matches, as before layout, the
            // method returns null, which is why articles() waits for a non-null page.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) return page;
        }
        return null;
    }

    static RecyclerView shownList(Activity main) {
        // Dereferences shownPage without a check, so it is only called after a wait has seen a
        // page.
        return shownPage(main).findViewById(R.id.recycler_view);
    }

    /** Main window on the articles tab, its first category loaded. */
    static MainActivity articles() {
        // setup() runs create, start and resume, so the tab views exist before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.container_tab_home_1).performClick();
        // The first category's list arrives asynchronously; a known title in the shown page marks
        // it as loaded.
        assertTrue(waitFor(() -> shownPage(main) != null && visibleTexts(shownPage(main)).contains("孕早期的饮食要点")));
        return main;
    }

    /** Scrolls the shown list to the row and taps it; returns the screen it opens. */
    static <T extends Activity> T openArticle(MainActivity main, int position, String title) {
        // scrollToPosition only requests a scroll; idling the main looper runs the layout that
        // binds the row, so click can find its title text.
        shownList(main).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        click(shownPage(main), title);
        // follow builds the screen that main started, and the caller's type parameter fixes its
        // class.
        return follow(main);
    }

    /** Drags the list up past its last row, as a finger does to load the next page. */
    static void pullUp(PullToRefreshView pull) {
        RecyclerView list = pull.findViewById(R.id.recycler_view);
        // Putting the last row on screen first makes the drag count as a pull from the bottom
        // rather than a plain scroll.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The finger goes down at the horizontal centre, 20 px above the bottom. Ten moves 10 ms
        // apart raise it 40 px each, 400 px in all, and it lifts at 120 ms.
        float x = pull.getWidth() / 2f, y = pull.getHeight() - 20;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    static String loadedUrl(WebViewActivity web) {
        // Robolectric's WebView shadow records the URL given to loadUrl without rendering
        // anything.
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void categoriesArePagedAndArticlesOpen() {
        MainActivity main = articles();
        click(main, "儿童保健");
        assertTrue(waitFor(() -> visibleTexts(shownPage(main)).contains("接种疫苗后的护理")));
        assertFalse(visibleTexts(shownPage(main)).contains("孕早期的饮食要点"));

        click(main, "孕育知识");
        assertTrue(waitFor(() -> visibleTexts(shownPage(main)).contains("孕早期的饮食要点")));
        // The first load brings 10 rows; pulling up fetches the next page and brings the total to
        // 12.
        assertEquals(10, shownList(main).getAdapter().getItemCount());
        pullUp((PullToRefreshView) shownPage(main));
        assertTrue(waitFor(() -> shownList(main).getAdapter().getItemCount() == 12));

        // contentType "2": the in-app page of contentUrlForWeChat, which can be favourited
        WebViewActivity web = openArticle(main, 11, "孕期运动指南");
        // Position 11 only exists after the pull-up, since it is the last of the 12 rows.
        assertEquals(server.baseUrl() + "/pages/article/a112", loadedUrl(web));
        assertTrue(visibleTexts(web).contains("收藏"));
        // other types: the article's url, opened as a link
        web = openArticle(main, 10, "母乳喂养的好处");
        assertEquals(server.baseUrl() + "/pages/article/a111", loadedUrl(web));
        assertFalse(visibleTexts(web).contains("收藏"));
    }

    @Test
    public void anArticleIsFavouritedWhileReading() {
        WebViewActivity web = openArticle(articles(), 2, "产检时间表一览");
        click(web, "收藏");
        // Without a login, tapping favourite starts the password login screen instead of sending a
        // request.
        assertEquals(PwdLoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        login(MOBILE);
        web = openArticle(articles(), 2, "产检时间表一览");
        settle(1500); // the page asks whether the article is a favourite on opening
        click(web, "收藏");
        // Copied into a new variable because web is reassigned and the lambda needs an effectively
        // final one.
        WebViewActivity reading = web;
        assertTrue(waitFor(() -> visibleTexts(reading).contains("已收藏")));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        // A newly built main window and page read the favourite state back from the server, so the
        // label shows the article as already favourited.
        WebViewActivity again = openArticle(articles(), 2, "产检时间表一览");
        assertTrue(waitFor(() -> visibleTexts(again).contains("已收藏")));
        click(again, "已收藏");
        assertTrue(waitFor(() -> visibleTexts(again).contains("收藏")));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesAreListedOpenedAndRemoved() {
        login(MOBILE);
        WebViewActivity reading = openArticle(articles(), 2, "产检时间表一览");
        settle(1500);
        click(reading, "收藏");
        assertTrue(waitFor(() -> visibleTexts(reading).contains("已收藏")));

        // A fresh main window is built to reach the favourites entry on another tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_home_4).performClick();
        click(main, "我的收藏");
        MyCollectActivity list = follow(main);
        assertTrue(waitFor(() -> visibleTexts(list).contains("产检时间表一览")));

        // read from the list: un-favouriting the page takes the row away, favouriting it again brings it back
        click(list, "产检时间表一览");
        WebViewActivity web = follow(list);
        assertTrue(waitFor(() -> visibleTexts(web).contains("已收藏")));
        click(web, "已收藏");
        // The list screen stays alive behind the page and updates its rows when the page changes
        // the favourite, without being reopened.
        assertTrue(waitFor(() -> visibleTexts(list).contains("您还没有收藏")));
        click(web, "收藏");
        assertTrue(waitFor(() -> visibleTexts(list).contains("产检时间表一览")));
        assertFalse(visibleTexts(list).contains("您还没有收藏"));

        // Swiping row 0 opens its menu, which brings up the delete confirmation checked below.
        FamilyTest.swipeMenu(list.findViewById(R.id.recycler_view), 0);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(visibleTexts(dialog).contains("您确定要删除该文章收藏吗？"));
        click(dialog, "确定");
        assertTrue(waitFor(() -> visibleTexts(list).contains("您还没有收藏")));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());

        // A newly built list reloads from the server, confirming that the removal was stored
        // there.
        MyCollectActivity again = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        assertTrue(waitFor(() -> visibleTexts(again).contains("您还没有收藏")));
    }

    @Test
    public void aPageIsSharedThroughTheJsBridge() throws IOException {
        WebViewActivity web = openArticle(articles(), 0, "孕前为什么要补充叶酸，医生为您详细解答。");
        // Gets the Java object the activity registered under the script name JsCallBack.
        JsCallBack page = (JsCallBack) shadowOf((WebView) web.findViewById(R.id.web_view)).getJavascriptInterface("JsCallBack");
        // The page's 分享 button hands its share data to the bridge (Robolectric's WebView runs no script).
        String html = new String(new URL(loadedUrl(web)).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("<button onclick=\"JsCallBack.share(JSON.stringify(share))\">分享</button>"));
        // 12 is the length of "var share = ", so the substring is the object literal up to
        // ";</script>", passed to share as the button's script would pass it.
        page.share(html.substring(html.indexOf("var share = ") + 12, html.indexOf(";</script>")));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        ShadowAlertDialog chooser = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("分享到", chooser.getTitle().toString());
        // Chooser items are tapped by index, so the index of the label is looked up in the item
        // list.
        chooser.clickOnItem(Arrays.asList(chooser.getItems()).indexOf("微信朋友圈"));

        List<Platform.ShareParams> shared = ShareSDK.getPlatform("WechatMoments").getShared();
        // The last recorded share parameters are the ones this tap produced.
        Platform.ShareParams last = shared.get(shared.size() - 1);
        assertEquals("孕前为什么要补充叶酸", last.title);
        assertEquals("孕前为什么要补充叶酸，医生为您详细解答。", last.text);
        assertEquals(server.baseUrl() + "/pages/article/a101", last.url);
        assertEquals(server.baseUrl() + "/files/static/article_a101_240x160.png", last.imageUrl);
    }
}
