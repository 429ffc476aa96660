/*
 * Builds a profile header and a menu of entries, where each entry either opens an activity, opens
 * a guide URL, or shows a "service closed" toast. The user's profile is fetched again through
 * UserManager on every resume and on each real-name-status event. It is then drawn from
 * UserManager's cached user into the avatar, the name and the status badge. The fragment
 * subscribes to EventBus in initView and unsubscribes in onDestroy; in between, a logout event
 * scrolls the page back to the top.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.User;
import com.belvalin.hs.healthcloudcp.patient.entity.event.LogoutEvent;
import com.belvalin.hs.healthcloudcp.patient.entity.event.UpdateRealNameStatusEvent;

/**
 * One click listener serves every menu entry and the avatar; onClick tells them apart by view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private ScrollView scrollView;

    private CircleImageView avatarView;

    private TextView nameView;

    private TextView identifyStatusView;

    private TextView appointView;

    private TextView followView;

    private TextView assessView;

    private TextView questionView;

    private TextView familyView;

    private TextView doctorView;

    private TextView askView;

    private TextView docSuggestView;

    private TextView messageView;

    private TextView collectView;

    private TextView payView;

    private TextView exchangeView;

    private TextView settingView;

    private TextView barcodeView;

    private TextView feedbackView;

    private TextView aboutView;

    private TextView userGuideView;

    /**
     * Created in initData and used by showUserInfo to load the avatar, so initData must have run
     * before a user-info fetch succeeds.
     */
    private ImageLoader imageLoader;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // With a null root, the inflater does not apply the layout_ attributes of the layout's own
        // root view.
        return inflater.inflate(R.layout.fragment_mime, null);
    }

    @Override
    protected void initView() {
        // Pairs with unregister in onDestroy(). It runs before initViews(), so the view fields can
        // still be null at this point.
        EventBus.getDefault().register(this);
        initViews();
    }

    /**
     * Public entry point for other code to force the same reload that onResume and the real-name
     * event trigger; it does nothing while logged out.
     */
    public void refreshUserInfo() {
        loadUserInfo();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imageLoader = new ImageLoader(activity);
    }

    @Override
    public void onClick(View v) {
        // Stays null only in the toast, URL and unknown-id branches, and those all return early,
        // so startActivity2 is reached only with a built intent.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.txt_appoint:
                intent = new Intent(activity, MyAppointActivity.class);
                break;
            case R.id.txt_follow:
                intent = new Intent(activity, MyFollowUpActivity.class);
                break;
            // The assessment, doctor, ask, doctor-suggestion, payment and exchange entries only
            // show the service_is_closed toast and open nothing.
            case R.id.txt_assess:
                ViewUtils.showToast(activity, R.string.service_is_closed);
                return;
            case R.id.txt_question:
                intent = new Intent(activity, MyQuestionnaireActivity.class);
                break;
            case R.id.txt_family:
                intent = new Intent(activity, BabyListActivity.class);
                break;
            case R.id.txt_doctor:
                ViewUtils.showToast(activity, R.string.service_is_closed);
                return;
            case R.id.txt_ask:
                ViewUtils.showToast(activity, R.string.service_is_closed);
                return;
            case R.id.txt_doc_suggest:
                ViewUtils.showToast(activity, R.string.service_is_closed);
                return;
            case R.id.ll_message:
                intent = new Intent(activity, MessageActivity.class);
                break;
            case R.id.ll_collect:
                intent = new Intent(activity, MyCollectActivity.class);
                break;
            case R.id.ll_pay:
                ViewUtils.showToast(activity, R.string.service_is_closed);
                return;
            case R.id.ll_exchange:
                ViewUtils.showToast(activity, R.string.service_is_closed);
                return;
            case R.id.ll_setting:
                intent = new Intent(activity, SettingActivity.class);
                break;
            case R.id.ll_barcode:
                intent = new Intent(activity, InviteFriendsActivity.class);
                break;
            // Opens the guide page URL from the common app config instead of an activity, then
            // returns without building an intent.
            case R.id.ll_user_guide:
                IntentUtil.openUrl(activity, AppConfigManager.getInstance().getCommon().userGuideH5Url);
                return;
            case R.id.ll_feedback:
                intent = new Intent(activity, SubmitSuggestActivity.class);
                break;
            case R.id.ll_about:
                intent = new Intent(activity, AboutCPActivity.class);
                break;
            case R.id.iv_avatar:
                intent = new Intent(activity, UserInfoActivity.class);
                break;
            // Any other view id returns without starting anything.
            default:
                return;
        }
        startActivity2(intent);
    }

    private void initViews() {

        // When DeviceUtils2 reports immersive mode, the header gets top padding equal to the
        // status bar height.
        if (DeviceUtils2.isImmersive(activity)) {
            View userView = findViewById2(R.id.ll_user);
            userView.setPadding(0, DeviceUtils2.getStatusBarHeight(), 0, 0);
        }

        // Each menu entry below is cast to TextView, so the layout must declare these ids as
        // TextView or a subclass, or the cast fails at runtime.
        avatarView = (CircleImageView) findViewById2(R.id.iv_avatar);
        nameView = (TextView) findViewById2(R.id.tv_name);
        identifyStatusView = (TextView) findViewById2(R.id.txt_identify_status);
        appointView = (TextView) findViewById2(R.id.txt_appoint);
        appointView.setOnClickListener(this);
        followView = (TextView) findViewById2(R.id.txt_follow);
        followView.setOnClickListener(this);
        assessView = (TextView) findViewById2(R.id.txt_assess);
        assessView.setOnClickListener(this);
        questionView = (TextView) findViewById2(R.id.txt_question);
        questionView.setOnClickListener(this);
        familyView = (TextView) findViewById2(R.id.txt_family);
        familyView.setOnClickListener(this);
        doctorView = (TextView) findViewById2(R.id.txt_doctor);
        doctorView.setOnClickListener(this);
        askView = (TextView) findViewById2(R.id.txt_ask);
        askView.setOnClickListener(this);
        docSuggestView = (TextView) findViewById2(R.id.txt_doc_suggest);
        docSuggestView.setOnClickListener(this);
        // scrollView is kept only for the logout handler and gets no click listener.
        scrollView = (ScrollView) findViewById2(R.id.scroll_view);
        messageView = (TextView) findViewById2(R.id.ll_message);
        messageView.setOnClickListener(this);
        collectView = (TextView) findViewById2(R.id.ll_collect);
        collectView.setOnClickListener(this);
        payView = (TextView) findViewById2(R.id.ll_pay);
        payView.setOnClickListener(this);
        exchangeView = (TextView) findViewById2(R.id.ll_exchange);
        exchangeView.setOnClickListener(this);
        settingView = (TextView) findViewById2(R.id.ll_setting);
        settingView.setOnClickListener(this);
        barcodeView = (TextView) findViewById2(R.id.ll_barcode);
        barcodeView.setOnClickListener(this);
        feedbackView = (TextView) findViewById2(R.id.ll_feedback);
        feedbackView.setOnClickListener(this);
        aboutView = (TextView) findViewById2(R.id.ll_about);
        aboutView.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        userGuideView = (TextView) findViewById2(R.id.ll_user_guide);
        userGuideView.setOnClickListener(this);
    }

    private void loadUserInfo() {
        // A logged-out user gets no fetch, so the header keeps whatever it last showed.
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }

        // Only a successful fetch redraws the header: onSuccess runs the base ToastCallback
        // handler first, then redraws from UserManager's cached user rather than from the user
        // argument; shouldShowToast is overridden to return false.
        UserManager.getInstance().fetchUserInfo(new ToastCallback<User>() {
            @Override
            public void onSuccess(User user) {
                super.onSuccess(user);
                showUserInfo();
            }

            @Override
            public boolean shouldShowToast() {
                return false;
            }
        });

    }

    /**
     * EventBus finds this handler by its onEvent name and LogoutEvent parameter; the null check
     * covers an event that arrives before initViews has found scrollView.
     */
    public void onEvent(LogoutEvent event) {
        if (scrollView != null) {// 滑到顶部
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    /**
     * A change in real-name status starts a fresh fetch, so the name and the status badge are
     * recomputed.
     */
    public void onEvent(UpdateRealNameStatusEvent event) {
        loadUserInfo();
    }

    private void showUserInfo() {
        User user = UserManager.getInstance().getUser();
        imageLoader.display(avatarView, user.avatar, R.mipmap.ic_default_user);
        // The real name is shown only when identifyStatus is exactly "1" and the name is
        // non-empty; otherwise the nickname, or an empty string. Example: status "1", an empty
        // name and nick_name "Ann" give "Ann".
        nameView.setText("1".equals(user.identifyStatus) && !TextUtils.isEmpty(user.name) ? user.name
                : TextUtils.isEmpty(user.nick_name) ? "" : user.nick_name);

        identifyStatusView.setText(UserManager.getInstance().getIdentifyStatusText());

        // Only the exact string "0" counts as not verified; any other value, including null or
        // "1", takes the verified branch and sets UserManager's identify status to true.
        if ("0".equals(user.identifyStatus)) {
            identifyStatusView.setCompoundDrawables(null, null, null, null);
            identifyStatusView.setText("未实名");
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_identify);
            // setCompoundDrawables needs the drawable's bounds already set, so they are set here
            // to its minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            identifyStatusView.setCompoundDrawables(null, null, drawable, null);
            identifyStatusView.setText("已实名");
            UserManager.getInstance().setIdentifyStatus(true);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads user info each time onResume() runs, after super.onResume().
        loadUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register in initView.
        EventBus.getDefault().unregister(this);
    }

}
