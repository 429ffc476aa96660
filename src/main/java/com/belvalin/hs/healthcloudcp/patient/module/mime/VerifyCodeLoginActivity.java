/*
 * Drives login with a phone number plus an SMS code. initViews builds the layout and wires clicks
 * and keyboard listeners. onInitialize, which needs those views, pre-fills the number, adds text
 * watchers that keep the login and send buttons in step with the inputs, and reconnects to the
 * shared countdown. Sending a code calls UserManager.sendSms and starts the countdown; logging in
 * calls UserManager.fastLogin and opens MainActivity. Separately, the logo shrinks when an input
 * gains focus and grows back when the visible window height jumps.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloud.common.util.ToastHelper;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.ClearEditText;
import com.belvalin.hs.healthcloud.common.view.PhoneClearEditText;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.BaseApp;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.User;
import com.belvalin.hs.healthcloudcp.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.healthcloudcp.patient.entity.event.ResetPasswordEvent;
import com.belvalin.hs.healthcloudcp.patient.module.MainActivity;
import com.belvalin.hs.healthcloudcp.patient.module.launch.TutorialActivity;

/**
 * Verification-code login screen. The login button is enabled only when the phone number passes
 * IdCardUtil.isValidMobile and the code is exactly 6 characters. The SMS countdown is kept in
 * CountdownManager under the key "login", so it survives this activity being recreated.
 */
public class VerifyCodeLoginActivity extends BaseActivity implements View.OnClickListener {
    private Button loginButton;
    private TextView registerView;
    private TextView pwdLoginView;

    private PhoneClearEditText mobileEdit;
    private ClearEditText verifyCodeEdit;

    private RelativeLayout countLayout;
    private TextView countText;
    private TextView sendSmsView;

    private TitleBar titleBar3;

    /**
     * Both watchers recompute these two flags together, and the login button is enabled only when
     * both are true.
     */
    public boolean codeValid;
    public boolean phoneValid;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        setSwipeBackEnabled(false);

        // A mobile passed in the intent wins; otherwise the number last stored under user_mobile
        // is used.
        String mobile = getIntent().getStringExtra("mobile");
        if (TextUtils.isEmpty(mobile)) {
            String phoneNum = DataUtils.getString(BaseApp.getInstance(),"user_mobile");
            mobileEdit.setText(phoneNum);
        } else {
            mobileEdit.setText(mobile);
        }
        // The send-code link only needs non-empty text here, with colour tc4 when empty and tc5
        // otherwise; the stricter mobile check happens in sendVerifyCode.
        sendSmsView.setEnabled(!mobileEdit.getText().toString().isEmpty());
        sendSmsView.setTextColor(mobileEdit.getText().toString().isEmpty() ?
                getResources().getColor(R.color.tc4) : getResources().getColor(R.color.tc5));
        // Starts disabled even when a number was pre-filled, since no code has been typed yet.
        loginButton.setEnabled(false);

        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed before validating, so a number shown in grouped form still
                // passes IdCardUtil.isValidMobile.
                phoneValid = IdCardUtil.isValidMobile(mobileEdit.getText().toString().replace(" ", ""));
                // Exactly six characters is valid: "12345" and "1234567" give false, "123456"
                // gives true; the empty check only short-cuts to false.
                codeValid = verifyCodeEdit.getText().toString().isEmpty() ? false : verifyCodeEdit.getText().toString().length() == 6 ? true : false;
                loginButton.setEnabled(phoneValid && codeValid ? true : false);

                // Only the number watcher updates the send-code link, because only the number
                // affects it.
                sendSmsView.setEnabled(!mobileEdit.getText().toString().isEmpty());
                sendSmsView.setTextColor(mobileEdit.getText().toString().isEmpty() ?
                        getResources().getColor(R.color.tc4) : getResources().getColor(R.color.tc5));
            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The phone check is repeated here so the button state is right even when only the
                // code changed.
                phoneValid = IdCardUtil.isValidMobile(mobileEdit.getText().toString().replace(" ", ""));
                codeValid = verifyCodeEdit.getText().toString().isEmpty() ? false : verifyCodeEdit.getText().toString().length() == 6 ? true : false;
                loginButton.setEnabled(phoneValid && codeValid ? true : false);
            }
        });
        // Replaces any listener left under "login" by an earlier instance of this screen, so that
        // ticks and finish update this screen's views.
        CountdownManager.getInstance().setListener("login", new CountdownManager.CountdownListener() {
            @Override
            public void onTick2(long millis) {
                // Shows whole seconds, rounding down: 42900 ms left shows "42s".
                countText.setText(millis / 1000 + "s");
            }

            @Override
            public void onFinished() {
                sendSmsView.setVisibility(View.VISIBLE);
                countLayout.setVisibility(View.GONE);
                // The right padding is widened back to 85dp while the send link is visible;
                // showCountdown narrows it to 51dp while the countdown text shows.
                verifyCodeEdit.setPadding(
                        verifyCodeEdit.getPaddingLeft(), verifyCodeEdit.getPaddingTop(),
                        ViewUtils.dpToPx(85), verifyCodeEdit.getPaddingBottom());
                sendSmsView.setText("重新获取");
            }
        });
        // A countdown still running, for example from before the screen was recreated, is picked
        // up again: showCountdown restarts it with its remaining time, which also attaches the
        // listener just registered.
        if (CountdownManager.getInstance().isCounting("login")) {
            showCountdown();
        }
    }

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole app through BaseApp.stop rather than returning to a previous
        // screen.
        finish();
        BaseApp.getInstance().stop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pwd_login://密码登录
                ToastHelper.showToast(this, "JkyLoginVerificationCodeLoginPasswordLogin");
                String mUserNameStr = mobileEdit.getText().toString().replace(" ", "");

                // An invalid number is not carried to the password screen; an empty extra is sent
                // instead.
                if (!IdCardUtil.isValidMobile(mUserNameStr)) {
                    mUserNameStr = "";
                }

                startActivity(new Intent(this, PwdLoginActivity.class).putExtra("mobile", mUserNameStr));
                // This screen closes here, whereas the register branch leaves it on the back
                // stack.
                finish();
                break;


            case R.id.btn_register://注册账号
                ToastHelper.showToast(this, "JkyLoginVerificationCodeLoginRegisteredAccount");

                startActivity(new Intent(this, RegisterWithPwdActivity.class).putExtra("register_type", true));
                break;


            case R.id.btn_next://登录
                ToastHelper.showToast(this, "JkyLoginVerificationCodeLoginLogin");
                submitLogin();

                break;
            case R.id.tv_sendSms://发送验证码
                ToastHelper.showToast(this, "JkyLoginVerificationCodeLogin");

                sendVerifyCode();
                break;
        }
    }

    @Override
    public void onEvent(AccountChangeEvent event) {
        // Only a login event closes this screen; CLEAR_TOP removes activities above MainActivity
        // if it is already in the task.
        if (event.isLogin) {
            ViewUtils.dismissLoadingDialog(this);
            startActivity(new Intent(VerifyCodeLoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    public void onEvent(ResetPasswordEvent event) {
        finish();
    }

    @Override
    protected boolean needsStatusBarView() {
        return false;
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    private void submitLogin() {
        String mUserNameStr = mobileEdit.getText().toString().replace(" ", "");
        String mPwdStr = verifyCodeEdit.getText().toString();

        // Only emptiness is checked here; the six-character rule is applied through the login
        // button's enabled state.
        if (TextUtils.isEmpty(mPwdStr)) {
            ViewUtils.showToast(this, "验证码不能为空！");
            return;
        }

        // The number and code are written onto the user object held by UserManager, which
        // fastLogin then receives.
        User user = UserManager.getInstance().getUser();
        user.verify_code = mPwdStr;
        user.mobile = mUserNameStr;
        UserManager.getInstance().fastLogin(user, new ToastCallback() {

            @Override
            public void onStart() {
                super.onStart();
                ViewUtils.showLoadingDialog(VerifyCodeLoginActivity.this);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);

                // These two flags record that the last successful login used a code rather than a
                // password.
                DataUtils.putBoolean(VerifyCodeLoginActivity.this, "key_has_pwd_login", false);
                DataUtils.putBoolean(VerifyCodeLoginActivity.this, "key_has_verifycode_login", true);

                startActivity(new Intent(VerifyCodeLoginActivity.this, MainActivity.class));

                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!isFinishing()) {
                    ViewUtils.dismissLoadingDialog(VerifyCodeLoginActivity.this);
                }
            }
        });

    }

    private void sendVerifyCode() {
        String mobile = mobileEdit.getText().toString().replace(" ", "");
        // The full mobile check runs here because the send link is enabled for any non-empty text.
        if (!IdCardUtil.isValidMobile(mobile)) {
            ViewUtils.showToast(this, "手机号不正确");
            return;
        }

        UserManager.getInstance().sendSms(mobile, UserManager.loginTypePassword, new ToastCallback<JSONObject>() {
            @Override
            public void onStart() {
                super.onStart();
                ViewUtils.showLoadingDialog(VerifyCodeLoginActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ViewUtils.dismissLoadingDialog(VerifyCodeLoginActivity.this);
                // The countdown starts only when dataLoaded is set; otherwise the send link stays
                // visible for another try.
                if (dataLoaded) {
                    showCountdown();
                }
            }
        });
    }

    /**
     * Swaps the send link for the countdown and narrows the code field's right padding to 51dp to
     * fit it. It then starts or resumes the "login" timer, and CountdownManager picks either the
     * remaining time or a fresh 60 seconds.
     */
    private void showCountdown() {
        sendSmsView.setVisibility(View.GONE);
        countLayout.setVisibility(View.VISIBLE);
        verifyCodeEdit.setPadding(verifyCodeEdit.getPaddingLeft(), verifyCodeEdit.getPaddingTop(), ViewUtils.dpToPx(51), verifyCodeEdit.getPaddingBottom());
        CountdownManager.getInstance().startCountdown("login");
    }

    @Override
    protected boolean shouldWrapContent() {
        return false;
    }

    @Override
    protected void initViews() {
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // With a user already logged in, updateUserSession is called with null and the screen
        // finishes, while the layout below is still set up.
        if (UserManager.getInstance().isLoggedIn()) {
            UserManager.getInstance().updateUserSession(null);
            finish();
        }
        TutorialActivity.recordVersionCode(this);

        setContentView(R.layout.activity_login);
        logoView = findViewById(R.id.iv_logo);
        loginButton = (Button) findViewById(R.id.btn_next);
        registerView = (TextView) findViewById(R.id.btn_register);
        pwdLoginView = (TextView) findViewById(R.id.btn_pwd_login);

        countLayout = (RelativeLayout) findViewById(R.id.rl_count);
        countText = (TextView) findViewById(R.id.tv_count);
        sendSmsView = (TextView) findViewById(R.id.tv_sendSms);

        mobileEdit = (PhoneClearEditText) findViewById(R.id.edit_mobile);
        verifyCodeEdit = (ClearEditText) findViewById(R.id.edit_verifycode);


        titleBar3 = (TitleBar) findViewById(R.id.custom_titlebar);

        titleBar3.setImmersive(DeviceUtils2.isImmersive(this));
        titleBar3.setLeftImageResource(R.mipmap.ic_back_gray);
        titleBar3.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        loginButton.setOnClickListener(this);
        sendSmsView.setOnClickListener(this);
        pwdLoginView.setOnClickListener(this);
        registerView.setOnClickListener(this);


        initKeyboardListeners();
    }

    /**
     * windowHeight is the last seen visible-frame height and stays 0 until the first layout pass
     * sets a baseline; keyboardThreshold starts at 86dp and is replaced by the logo's height when
     * an input gains focus.
     */
    private int windowHeight;
    private View logoView;
    private int keyboardThreshold;
    private View decorView;

    private void animateHeight(final View v, final int from, final int to) {
        // The animator counts from 1 to 100 and each value becomes a fraction: going from 200 to
        // 0, value 50 gives 0.5 and a height of 100 px; the first frame is already 1% of the way.
        ValueAnimator animator = ValueAnimator.ofInt(1, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float frac = ((Number) animation.getAnimatedValue()).intValue() / 100f;
                // The new height in the layout params has no effect until requestLayout runs the
                // next layout pass.
                v.getLayoutParams().height = evaluator.evaluate(frac, from, to);
                v.requestLayout();
            }
        });
        animator.setDuration(500).start();
    }

    private void initKeyboardListeners() {
        keyboardThreshold = ViewUtils.dpToPx(86);
        decorView = getWindow().getDecorView();
        // Fires on every layout pass of the window, including those caused by the visible frame
        // changing size.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboardVisibility();
            }
        });
        mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // getHeight() != 0 stops a second collapse while the logo is already hidden; the
                // saved height is what checkKeyboardVisibility restores and uses as its threshold.
                if (hasFocus && logoView.getHeight() != 0) {
                    keyboardThreshold = logoView.getHeight();
                    animateHeight(logoView, keyboardThreshold, 0);
                }
            }
        });

        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && logoView.getHeight() != 0) {
                    keyboardThreshold = logoView.getHeight();
                    animateHeight(logoView, keyboardThreshold, 0);
                }
            }
        });
    }

    private void checkKeyboardVisibility() {
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        int windowHeight2 = r.height();
        if (windowHeight == 0) {
            windowHeight = windowHeight2;
        } else if (windowHeight != windowHeight2) {
            // Only growth larger than the threshold restores the logo: with a 300 px logo, going
            // from 1100 to 1920 px animates it back to 300 px, while a shrink only updates the
            // baseline. Focus is cleared so that tapping an input later fires onFocusChange again
            // and collapses the logo.
            if (windowHeight2 - windowHeight > keyboardThreshold) {
                animateHeight(logoView, 0, keyboardThreshold);
                mobileEdit.clearFocus();
                verifyCodeEdit.clearFocus();
            }
            windowHeight = windowHeight2;
        }
    }
}
