/*
 * Robolectric tests of the message centre, message detail, invite, feedback, about and settings
 * screens and of push handling, all for one logged-in account. Most tests start from mine, which
 * logs in, opens the Mine tab and waits for the account name and the common config. Helpers climb
 * from a shown text to its clickable row, read that row's unread dot, find an image by its
 * drawable resource, simulate a long press on the main looper, confirm the latest dialog, and
 * rebuild the web screen an activity started so the loaded URL can be read. Server-side effects
 * such as read flags, deletes and real-name status are checked by building fresh activities that
 * load them again.
 */
package com.belvalin.hs.healthcloudcp.patient;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.ShareHelper;
import com.belvalin.hs.healthcloudcp.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.module.MainActivity;
import com.belvalin.hs.healthcloudcp.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.MessageDetailActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.MessageActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Read messages, delete messages, invite friends, feedback, about, settings, and the push receiver. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest extends AppTest {

    /**
     * The account every test logs into. mine expects the shown user name to end with its last four
     * digits.
     */
    private static final String MOBILE = "13800000054";

    /** The list row (the clickable view) that shows the text. */
    private static View row(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull("nothing clickable shows " + text, v);
        return v;
    }

    private static boolean unread(Activity activity, String text) {
        // The dot is looked up inside the row itself, so each row reports its own read state
        // rather than the first dot on the screen.
        return row(activity, text).findViewById(R.id.v_msg_unread).getVisibility() == View.VISIBLE;
    }

    /** The image view under root that shows the drawable resource, or null. */
    private static View icon(View root, int resId) {
        // The shadow records which resource a drawable was created from, so the match is by
        // resource id and not by pixels. The search is depth-first, with root checked first.
        if (root instanceof ImageView && ((ImageView) root).getDrawable() != null
                && shadowOf(((ImageView) root).getDrawable()).getCreatedFromResId() == resId) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = icon(((ViewGroup) root).getChildAt(i), resId);
            if (found != null) return found;
        }
        return null;
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    private static void longPress(View v) {
        // Both events share one down time, so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the looper clock past the long-press timeout, plus 100 ms of margin, runs the
        // pending long-press callback while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs the work posted by the up event, such as the dialog the long press opens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the latest confirm dialog after checking its message. */
    private static void confirm(String message) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The message is checked before the click, so a wrong dialog fails here instead of being
        // confirmed.
        assertTrue(visibleTexts(dialog).toString(), visibleTexts(dialog).contains(message));
        dialog.findViewById(com.belvalin.hs.healthcloud.common.R.id.btn_confirm_right).performClick();
    }

    /** The Mine tab of the main window, logged in. */
    private MainActivity mine() {
        login(MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_home_4).performClick();
        // Waiting for the common config as well means it has loaded before a test taps entries
        // that may depend on it.
        assertTrue(waitFor(() -> visibleTexts(main).contains("用户0054") && AppConfigManager.getInstance().getCommon() != null));
        return main;
    }

    /** The page the web screen the activity started last loads. */
    private static String opened(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The started intent may name no class. resolveActivity finds the class that handles it,
        // and setComponent makes the intent explicit before WebViewActivity is built with it.
        next.setComponent(new ComponentName(app(), app().getPackageManager().resolveActivity(next, 0).activityInfo.name));
        Activity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void messagesAreListedByTypeAndReadOnTap() {
        MainActivity main = mine();
        main.findViewById(R.id.ll_message).performClick();
        MessageActivity center = follow(main);
        assertTrue(waitFor(() -> find(center.getWindow().getDecorView(), "系统消息") != null));
        assertTrue(visibleTexts(center).contains("预防接种"));
        // The message type starts unread, shown by the dot in its row.
        assertTrue(unread(center, "系统消息"));

        row(center, "系统消息").performClick();
        MessageDetailActivity detail = follow(center);
        assertTrue(visibleTexts(detail).contains("系统消息"));
        assertTrue(waitFor(() -> find(detail.getWindow().getDecorView(), "欢迎使用") != null));
        assertTrue(unread(detail, "春季传染病防控提示") && unread(detail, "欢迎使用"));

        // A message with a link opens it; each tapped message is reported read.
        row(detail, "春季传染病防控提示").performClick();
        // A message that carries a link starts a web screen for it; opened consumes that intent.
        assertEquals(server.baseUrl() + "/pages/helpCenter", opened(detail));
        assertTrue(waitFor(() -> !unread(detail, "春季传染病防控提示")));
        row(detail, "欢迎使用").performClick();
        assertTrue(waitFor(() -> !unread(detail, "欢迎使用")));
        // The message without a link starts nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Back on the centre, the reload from the server shows the type read; the other type stays unread.
        MessageActivity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertTrue(waitFor(() -> find(again.getWindow().getDecorView(), "系统消息") != null));
        assertFalse(unread(again, "系统消息"));
        assertTrue(unread(again, "预防接种"));
    }

    @Test
    public void messagesAreDeletedOneThenAllOfAType() {
        login(MOBILE);
        // Type 6 with its title opens the detail screen directly, without going through the
        // centre.
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                new Intent(app(), MessageDetailActivity.class).putExtra("key_type", 6).putExtra("key_title", "系统消息")).setup().get();
        assertTrue(waitFor(() -> find(detail.getWindow().getDecorView(), "欢迎使用") != null));

        // A long press (held, then released) asks to delete; it opens no link.
        longPress(row(detail, "春季传染病防控提示"));
        confirm("确定要删除此条消息吗?");
        // The long press did not also count as a tap, so no link was opened.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(waitFor(() -> find(detail.getWindow().getDecorView(), "春季传染病防控提示") == null));
        assertNotNull(find(detail.getWindow().getDecorView(), "欢迎使用"));
        // The row that moved up is read as itself.
        row(detail, "欢迎使用").performClick();
        assertTrue(waitFor(() -> !unread(detail, "欢迎使用")));

        // The title bar's delete-all icon.
        View deleteAll = icon(detail.getWindow().getDecorView(), R.mipmap.icon_msg_empty);
        deleteAll.performClick();
        confirm("确定要删除全部消息吗?");
        assertTrue(waitFor(() -> find(detail.getWindow().getDecorView(), "欢迎使用") == null));
        // With the list empty, the delete-all icon is hidden.
        assertEquals(View.GONE, deleteAll.getVisibility());

        // The server kept both deletes: the centre lists only the other type.
        MessageActivity center = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertTrue(waitFor(() -> find(center.getWindow().getDecorView(), "预防接种") != null));
        assertNull(find(center.getWindow().getDecorView(), "系统消息"));
    }

    @Test
    public void inviteShowsTheDownloadQrCodeAndShares() throws Exception {
        MainActivity main = mine();
        main.findViewById(R.id.ll_barcode).performClick();
        Activity invite = follow(main);
        assertEquals("邀请好友", visibleTexts(invite).get(0));
        // Decoding the QR image: the pixels become an ARGB int array, RGBLuminanceSource turns
        // them into luminance, HybridBinarizer turns that into bits, and QRCodeReader reads the
        // text.
        Bitmap qr = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(server.baseUrl() + "/pages/download", text);

        Platform wechat = ShareSDK.getPlatform(ShareHelper.WECHAT);
        Platform qq = ShareSDK.getPlatform(ShareHelper.QQ);
        // Counts are taken first, so shares recorded earlier on the shared platforms do not affect
        // the result.
        int wechatBefore = wechat.getShared().size();
        int qqBefore = qq.getShared().size();
        invite.findViewById(R.id.tv_weixin_share).performClick();
        // Two quick clicks add only one share, so a repeated click is not sent again.
        invite.findViewById(R.id.tv_weixin_share).performClick();
        invite.findViewById(R.id.tv_qq_share).performClick();
        assertEquals(wechatBefore + 1, wechat.getShared().size());
        assertEquals(qqBefore + 1, qq.getShared().size());
        // The new share is the entry at index wechatBefore, right after the ones already counted.
        Platform.ShareParams sent = wechat.getShared().get(wechatBefore);
        assertEquals(text, sent.url);
        assertEquals("社区健康服务", sent.title);
    }

    @Test
    public void feedbackNeedsContentThenIsSent() {
        MainActivity main = mine();
        main.findViewById(R.id.ll_feedback).performClick();
        Activity suggest = follow(main);
        // The phone field is filled from the logged-in account.
        assertEquals(MOBILE, ((EditText) suggest.findViewById(R.id.et_phone)).getText().toString());
        ((EditText) suggest.findViewById(R.id.et_content)).setText("   ");
        suggest.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入建议内容！", ShadowToast.getTextOfLatestToast());
        assertFalse(suggest.isFinishing());

        // A refused submission shows the server's message and keeps the form.
        ((EditText) suggest.findViewById(R.id.et_content)).setText("希望增加夜间门诊的预约");
        ((EditText) suggest.findViewById(R.id.et_email)).setText("not-an-email");
        suggest.findViewById(R.id.btn_submit).performClick();
        assertTrue(waitFor(() -> "邮箱格式不正确".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(suggest.isFinishing());

        ((EditText) suggest.findViewById(R.id.et_email)).setText("");
        suggest.findViewById(R.id.btn_submit).performClick();
        assertTrue(waitFor(suggest::isFinishing));
        assertEquals("提交成功，感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionAndItsPages() {
        MainActivity main = mine();
        main.findViewById(R.id.ll_about).performClick();
        Activity about = follow(main);
        assertTrue(visibleTexts(about).contains("关于昌平健康云"));
        TextView version = about.findViewById(R.id.tv_wanda_version);
        // The version text fills in after the screen opens, hence the wait.
        assertTrue(waitFor(() -> "1.0".equals(version.getText().toString())));
        about.findViewById(R.id.rl_version_update).performClick();
        assertEquals(server.baseUrl() + "/pages/updateDesc", opened(about));
        about.findViewById(R.id.tv_user_agreement).performClick();
        assertEquals(server.baseUrl() + "/pages/userAgreement", opened(about));
    }

    @Test
    public void settingsTogglePushClearCacheAndOpenServiceAndHelp() {
        MainActivity main = mine();
        main.findViewById(R.id.ll_user_guide).performClick();
        assertEquals(server.baseUrl() + "/pages/userGuide", opened(main));
        main.findViewById(R.id.ll_setting).performClick();
        Activity setting = follow(main);
        TextView cacheSize = setting.findViewById(R.id.tv_clear_cache);
        // The cache size is shown as digits, two decimals and an M, for example 0.00M after
        // clearing.
        assertTrue(waitFor(() -> cacheSize.getText().toString().matches("\\d+\\.\\d\\dM")));

        // Push off: nothing is delivered; on again: messages arrive.
        View toggle = setting.findViewById(R.id.switch_notify);
        toggle.performClick();
        // sendPayload returns false while push is off and true once it is turned back on.
        assertFalse(PushManager.getInstance().sendPayload(app(), "{\"title\":\"t\"}"));
        toggle.performClick();
        assertTrue(PushManager.getInstance().sendPayload(app(), "{\"title\":\"t\"}"));

        // Clear the cache: the image cache empties and the size is read again.
        assertTrue(new File(app().getCacheDir(), "image_cache").list().length > 0);
        setting.findViewById(R.id.rl_clear_cache).performClick();
        confirm("是否清除应用缓存？");
        assertTrue(waitFor(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> "0.00M".equals(cacheSize.getText().toString())));

        setting.findViewById(R.id.ll_help_center).performClick();
        assertEquals(server.baseUrl() + "/pages/helpCenter", opened(setting));

        setting.findViewById(R.id.rl_customer_service).performClick();
        Activity service = follow(setting);
        assertTrue(visibleTexts(service).containsAll(Arrays.asList("联系客服", "010-12345678", "service@example.com")));
        service.findViewById(R.id.rl_hotline).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The hotline dialog shows the number with a call button, and confirming it starts a dial
        // intent.
        assertTrue(visibleTexts(dialog).containsAll(Arrays.asList("010-12345678", "拨打")));
        confirm("010-12345678");
        Intent dial = shadowOf(service).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-12345678", dial.getDataString());
    }

    private static List<Notification> notifications() {
        // Every notification posted through the NotificationManager, as Robolectric records them.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushedMessageShowsANotificationThatOpensItsLink() throws Exception {
        mine();
        String link = server.baseUrl() + "/pages/helpCenter";
        assertTrue(PushManager.getInstance().sendPayload(app(),
                "{\"title\":\"接种提醒\",\"content\":\"明天上午接种\",\"url\":\"" + link + "\"}"));
        // Exactly one notification is expected from the single push.
        assertTrue(waitFor(() -> notifications().size() == 1));
        Notification n = notifications().get(0);
        assertEquals("接种提醒", shadowOf(n).getContentTitle().toString());
        assertEquals("明天上午接种", shadowOf(n).getContentText().toString());
        // Sending the content PendingIntent starts its activity, which the application shadow
        // records.
        n.contentIntent.send();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), app().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        Activity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void pushedRealNameResultUpdatesMine() {
        MainActivity main = mine();
        assertTrue(visibleTexts(main).contains("未实名"));
        final boolean[] sent = {false};
        UserManager.getInstance().identify("王丽", "110114199203150026", "f", "b", "h", new ToastCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                sent[0] = true;
            }
        });
        assertTrue(waitFor(() -> sent[0]));
        // The server marks the submitted real-name request as approved, and the push below reports
        // that result.
        assertTrue(server.setRealNameStatus(MOBILE, true));

        JSONObject payload = new JSONObject();
        payload.put("title", "实名认证通过");
        payload.put("content", "您的实名认证已通过审核。");
        // params is itself a JSON string nested inside the payload, not a nested object.
        payload.put("params", "{\"result\":\"1\"}");
        assertTrue(PushManager.getInstance().sendPayload(app(), payload.toJSONString()));
        // The push makes the Mine tab show the verified name and status, and UserManager reports
        // the user as identified.
        assertTrue(waitFor(() -> visibleTexts(main).contains("王丽") && visibleTexts(main).contains("已实名")));
        assertTrue(UserManager.getInstance().isIdentified());
    }
}
