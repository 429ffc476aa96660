/*
 * Drives one screen that either registers a new account or resets a forgotten password, chosen by
 * the boolean "register_type" extra read in onInitialize. initViews binds the views and the title
 * bar, and onInitialize fills the phone field and wires the text watchers, input filters and
 * countdown listener. The next button is enabled only while all four fields pass
 * updateButtonState. submitPassword then validates the password and stores it in the password
 * field. In register mode it calls registerUser; otherwise it runs the chain checkVerifyCode →
 * doLogin (password reset) → loginWithUser, which opens MainActivity. A global-layout listener and
 * focus listeners collapse the logo while a field has focus and restore it when the visible window
 * grows.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.ClearEditText;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.User;
import com.belvalin.hs.healthcloudcp.patient.entity.event.ResetPasswordEvent;
import com.belvalin.hs.healthcloudcp.patient.module.MainActivity;
import com.belvalin.hs.healthcloudcp.patient.module.WebViewActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册页面
 */
public class RegisterWithPwdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound in initViews; every later method assumes initViews has already run, or these
     * references are null.
     */
    private EditText mobileEdit, verifyCodeEdit;
    private TextView btnVerifyCode;
    private RelativeLayout countLayout;
    private TextView countText;
    private ClearEditText pwdEdit, confirmPwdEdit;
    private ImageView pwdVisibleToggle, pwdVisibleToggle2;
    private Button btnNext;

    private UserManager userManager;
    /**
     * True in register mode, false in reset-password mode; it selects the button text, the SMS
     * type constant, the countdown key and the submit branch.
     */
    private boolean isRegister;
    /**
     * Written only by submitPassword after all checks pass, and read later by registerUser and
     * checkVerifyCode; those two must not run before it is set.
     */
    private String password;
    private View logoView;
    private ScrollView scrollView;
    private LinearLayout contractLayout;
    private TitleBar titleBar;
    /**
     * Starts at 86dp, but each focus listener overwrites it with the logo's measured height. It
     * then serves both as the height to restore the logo to and as the growth threshold in
     * handleLayoutChange.
     */
    private int keyboardHeight;
    /**
     * Last visible-frame height seen by handleLayoutChange; 0 means no baseline has been recorded
     * yet.
     */
    private int lastWindowHeight;
    private View decorView;

    /**
     * Boxed flags recomputed together on every text change; they are read only inside
     * updateButtonState.
     */
    private Boolean phoneValid, codeValid, pwdValid, confirmValid;

    /**
     * Rejects a whole inserted chunk when the source text contains any character in
     * U+4E00..U+9FA5, by returning "" instead of null. The regex is matched against the full
     * source rather than only start..end, so pasting "ab中" drops all three characters.
     */
    public InputFilter chineseFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            Pattern pattern = Pattern.compile("^.*[\u4E00-\u9FA5]+.*$");
            Matcher matcher = pattern.matcher(source.toString());
            if (matcher.matches()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Scans only source[start, end) and drops the whole insertion if any char is a surrogate (half
     * of a supplementary character such as most emoji) or is in the OTHER_SYMBOL category.
     * Returning null keeps the input unchanged.
     */
    public InputFilter symbolFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE
                        || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Only presence and shape are checked here: a valid mobile after removing spaces, a code of
     * exactly 6 characters, and non-empty password fields. Password strength and equality are
     * checked later, in submitPassword.
     */
    private void updateButtonState() {
        phoneValid = IdCardUtil.isValidMobile(mobileEdit.getText().toString().replace(" ", ""));
        codeValid = !verifyCodeEdit.getText().toString().isEmpty() && verifyCodeEdit.getText().toString().length() == 6;
        pwdValid = !TextUtils.isEmpty(pwdEdit.getText().toString());
        confirmValid = !TextUtils.isEmpty(confirmPwdEdit.getText().toString());

        btnNext.setEnabled(phoneValid && codeValid && pwdValid && confirmValid);
    }

    /**
     * Spaces are stripped before validation, so "138 0000 0000" is sent as "13800000000". An
     * invalid number shows a toast and sends nothing.
     */
    private void sendVerifyCode() {
        String mobile = mobileEdit.getText().toString().replace(" ", "");
        if (IdCardUtil.isValidMobile(mobile)) {
            // Register mode passes loginTypeSms and reset mode passes loginTypeRegister. The
            // loading dialog is tied to the callback's start and finish.
            userManager.sendSms(mobile, isRegister ? UserManager.loginTypeSms : UserManager.loginTypeRegister, new ToastCallback<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    ViewUtils.showLoadingDialog(RegisterWithPwdActivity.this);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    ViewUtils.dismissLoadingDialog(RegisterWithPwdActivity.this);
                    // The countdown starts only when dataLoaded is set at finish, so a failed send
                    // leaves the resend button visible.
                    if (dataLoaded) {
                        showCountdown();
                    }
                }
            });
        } else {
            ViewUtils.showToast(this, "手机号不正确");
        }
    }

    /**
     * Swaps the send button for the countdown view. It is also called from onInitialize to resume
     * a countdown still running under the same key.
     */
    private void showCountdown() {
        btnVerifyCode.setVisibility(View.GONE);
        countLayout.setVisibility(View.VISIBLE);
        // Narrows the right padding to 51dp so the text does not run under the smaller countdown
        // label; onFinished restores 85dp for the button.
        verifyCodeEdit.setPadding(verifyCodeEdit.getPaddingLeft(), verifyCodeEdit.getPaddingTop(), ViewUtils.dpToPx(51), verifyCodeEdit.getPaddingBottom());

        // The key separates the register and reset-password timers inside the shared
        // CountdownManager, so a timer running in one mode does not block the other.
        CountdownManager.getInstance().startCountdown(isRegister ? "register" : "forget_pwd");
    }

    /**
     * Builds the request from the stripped mobile, the raw code field and the password stored by
     * submitPassword.
     */
    private void registerUser() {

        final String mobile = mobileEdit.getText().toString().replace(" ", "");
        final String yzm = verifyCodeEdit.getText().toString();
        User user = new User();
        user.mobile = mobile;
        user.verify_code = yzm;
        user.pwd = password;

        userManager.register(user, new ToastCallback<User>() {
            @Override
            public void onStart() {
                super.onStart();
                ViewUtils.showLoadingDialog(RegisterWithPwdActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ViewUtils.dismissLoadingDialog(RegisterWithPwdActivity.this);
                // On success, marks first login as done, deletes the saved phone draft so the next
                // visit starts empty, and closes the screen.
                if (dataLoaded) {
                    DataUtils.putBoolean(RegisterWithPwdActivity.this, "key_isfirst_login", false);
                    DataUtils.remove(RegisterWithPwdActivity.this, "input_mobile");
                    finish();
                }
            }
        });
    }

    /**
     * Interpolates the view's layout height from h1 to h2 over 500ms. The animator's 1..100 value
     * is mapped to a fraction of 0.01..1.0, and IntEvaluator computes h1 + fraction*(h2-h1),
     * truncated.
     */
    private void animateHeight(final View view, final int h1, final int h2) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator mEvaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example with h1=200, h2=0: value 1 gives 198 on the first frame, value 50 gives
                // 100, and value 100 gives exactly 0. The sequence never emits h1 itself.
                float fraction = ((Integer) animation.getAnimatedValue()).intValue() / 100f;
                // 设置view的高度
                view.getLayoutParams().height = mEvaluator.evaluate(fraction, h1, h2);
                view.requestLayout();
            }
        });
        valueAnimator.setDuration(500).start();
    }

    @Override
    protected void onInitialize(Bundle bundle) {
        // Defaults to reset-password mode when the extra is absent.
        isRegister = getIntent().getBooleanExtra("register_type", false);
        userManager = UserManager.getInstance();
        if (isRegister) {
            btnNext.setText("注册");
            // Register mode prefills the phone draft saved on back navigation. Reset mode prefers
            // the "mobile" extra and falls back to the stored user mobile when the extra is null
            // or empty.
            String input_mobile = DataUtils.getString(this, "input_mobile");
            contractLayout.setVisibility(View.VISIBLE);
            mobileEdit.setText(input_mobile);
        } else {
            btnNext.setText("完成");
            String mobile = getIntent().getStringExtra("mobile");
            if (TextUtils.isEmpty(mobile)) {
                mobileEdit.setText(DataUtils.getString(this, "user_mobile"));
            } else {
                mobileEdit.setText(mobile);
            }
        }

        // The phone text was set before the watcher below is attached, so no watcher call fires
        // for it. The send button's enabled state and colour are set here once to match the
        // prefilled text.
        btnVerifyCode.setEnabled(!mobileEdit.getText().toString().isEmpty());
        btnVerifyCode.setTextColor(!mobileEdit.getText().toString().isEmpty() ? getResources().getColor(R.color.tc5) : getResources().getColor(R.color.tc4));
        btnNext.setEnabled(false);
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every phone edit re-evaluates the next button and also the send button. The send
                // button only needs a non-empty field; number validity is checked when it is
                // tapped.
                updateButtonState();
                btnVerifyCode.setEnabled(!mobileEdit.getText().toString().isEmpty());
                btnVerifyCode.setTextColor(!mobileEdit.getText().toString().isEmpty() ? getResources().getColor(R.color.tc5) : getResources().getColor(R.color.tc4));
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
                updateButtonState();
            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
            }
        });

        confirmPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
            }
        });

        // setFilters replaces any filters already on the view. Both filters are applied to each
        // password field, and either one can reject an insertion.
        pwdEdit.setFilters(new InputFilter[]{chineseFilter, symbolFilter});
        confirmPwdEdit.setFilters(new InputFilter[]{chineseFilter, symbolFilter});

        // The listener is registered under the same mode key that showCountdown uses, so ticks and
        // completion reach this screen's views.
        CountdownManager.getInstance().setListener(isRegister ? "register" : "forget_pwd", new CountdownManager.CountdownListener() {
            @Override
            public void onTick2(long millisUntilFinished) {
                // Integer division truncates, so 59,999 ms remaining displays as "59s".
                countText.setText(millisUntilFinished/1000 + "s");
            }

            @Override
            public void onFinished() {
                btnVerifyCode.setVisibility(View.VISIBLE);
                btnVerifyCode.setText("重新获取");
                countLayout.setVisibility(View.GONE);
                // Restores the wider 85dp padding for the "重新获取" button that replaces the
                // countdown.
                verifyCodeEdit.setPadding(verifyCodeEdit.getPaddingLeft(), verifyCodeEdit.getPaddingTop(), ViewUtils.dpToPx(85), verifyCodeEdit.getPaddingBottom());
            }
        });
        // If a countdown for this mode is still running, for example from an earlier visit to this
        // screen, the countdown view is shown again instead of the send button.
        if (CountdownManager.getInstance().isCounting(isRegister ? "register" : "forget_pwd")) {
            showCountdown();
        }

    }

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    // 注册页面返回时保存输入的手机号
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first, but the field is still readable. The draft is saved only
        // in register mode, and only for a valid number or an empty field; an empty field stores
        // "" and so clears the old draft. The raw text is stored, spaces included.
        if (isRegister && (IdCardUtil.isValidMobile(mobileEdit.getText().toString().replace(" ", "")) || TextUtils.isEmpty(mobileEdit.getText().toString()))) {
            DataUtils.putString(this, "input_mobile", mobileEdit.getText().toString());
        }
    }

    /**
     * Dispatches the clicks registered in initViews by view id. The next button always enters
     * submitPassword with the weak-password check enabled.
     */
    @Override
    public void onClick(View v) {

        ClearEditText target = null;
        ClearEditText source = null;
        switch (v.getId()) {
            case R.id.btn_verify_code:
                sendVerifyCode();
                break;
            case R.id.btn_next:
                submitPassword(false);
                break;
            case R.id.pwd_visible:
                if (!pwdVisibleToggle.isSelected()) {
                    // Changing the input type moves the cursor, so the cursor is set back to the
                    // end of the text after each toggle. The toggle's selected state tracks
                    // whether the text is visible.
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdVisibleToggle.setSelected(true);
                } else {
                    pwdVisibleToggle.setSelected(false);
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                target = pwdEdit;
                source = pwdEdit;
                target.setSelection(source.getText().toString().length());
                break;
            case R.id.pwd_visible2:
                if (!pwdVisibleToggle2.isSelected()) {
                    confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdVisibleToggle2.setSelected(true);
                } else {
                    pwdVisibleToggle2.setSelected(false);
                    confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                target = confirmPwdEdit;
                source = confirmPwdEdit;
                target.setSelection(source.getText().toString().length());
                break;
            // Opens the user agreement only when the common app config has loaded; otherwise the
            // tap does nothing.
            case R.id.tv_user_privacy:
                if (AppConfigManager.getInstance().getCommon() != null) {
                    new WebViewActivity.WebViewBuilder(this)
                            .setUrl(AppConfigManager.getInstance().getCommon().userAgreement)
                            .setShowShare(false)
                            .start();
                }
                break;
        }
    }

    /**
     * Final step of the reset flow. On success it posts ResetPasswordEvent and opens MainActivity
     * with CLEAR_TOP, which removes the activities stacked above an existing MainActivity.
     */
    private void loginWithUser(User user) {
        UserManager.getInstance().login(user, new ToastCallback<User>() {
            @Override
            public void onStart() {
                super.onStart();
                ViewUtils.showLoadingDialog(RegisterWithPwdActivity.this);
            }

            @Override
            public void onSuccess(final User user) {
                super.onSuccess(user);
                de.greenrobot.event.EventBus.getDefault().post(new ResetPasswordEvent());
                startActivity(new Intent(RegisterWithPwdActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Skips dismissing once finish() has been called on success, presumably because
                // the screen is already going away.
                if (!isFinishing())
                    ViewUtils.dismissLoadingDialog(RegisterWithPwdActivity.this);
            }

            // Returning false suppresses the callback's automatic toast for this login request.
            @Override
            public boolean shouldShowToast() {
                return false;
            }
        });
    }

    /**
     * Weak-password confirmation dialog, inflated once on first need and then re-shown on later
     * attempts.
     */
    private Dialog leakDialog;

    /**
     * Despite the name, this first calls resetPassword with the user built in checkVerifyCode, and
     * logs in only after that succeeds.
     */
    private void doLogin(final User user) {
        userManager.resetPassword(0, user, new ToastCallback<User>() {

            @Override
            public void onStart() {
                super.onStart();
                ViewUtils.showLoadingDialog(RegisterWithPwdActivity.this);
                // Disabling the next button blocks a second submit while the reset request is
                // running; onFinish turns it back on whether or not the request succeeded.
                btnNext.setEnabled(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                btnNext.setEnabled(true);
                ViewUtils.dismissLoadingDialog(RegisterWithPwdActivity.this);
                // Records that a password login now exists, then logs in with the same mobile,
                // code and new password.
                if (dataLoaded) {
                    DataUtils.putBoolean(RegisterWithPwdActivity.this, "key_has_pwd_login", true);
                    loginWithUser(user);
                }
            }

        });
    }

    /**
     * Verifies the SMS code on the server first; a new User is built and handed to doLogin only
     * when the response carries result=true.
     */
    private void checkVerifyCode(final int loginType) {
        final String mobile = mobileEdit.getText().toString().replace(" ", "");
        final String code = verifyCodeEdit.getText().toString();
        userManager.checkSmsCode(mobile, code, loginType, new ToastCallback<JSONObject>() {

            @Override
            public void onStart() {
                super.onStart();
                ViewUtils.showLoadingDialog(RegisterWithPwdActivity.this);
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                // A missing "result" key or another exception during this step is caught and
                // ignored, so nothing further happens for that response.
                try {
                    if (result.getBoolean("result")) {
                        User user = new User();
                        user.mobile = mobile;
                        user.verify_code = code;
                        user.pwd = password;
                        doLogin(user);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ViewUtils.dismissLoadingDialog(RegisterWithPwdActivity.this);
            }
        });
    }

    /**
     * Adds nothing beyond the default teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean shouldWrapContent() {
        return false;
    }

    /**
     * @param skipCheck 是否跳过安全性校验
     */
    private void submitPassword(boolean skipCheck) {
        // The checks run in a fixed order: format rule, then the two passwords must match, then
        // the weak-password warning unless skipCheck is set. Only the first failure is reported.
        String pwd = pwdEdit.getText().toString();
        String confirmPwd = confirmPwdEdit.getText().toString();

        if (!IdCardUtil.isValidPassword(pwd)) {
            ViewUtils.showToast(this, getString(R.string.password_invalidate));
        } else if (!pwd.equals(confirmPwd)) {
            ViewUtils.showToast(this, "两次输入的密码不一致！");
        } else if (!skipCheck && IdCardUtil.isWeakPassword(pwd)) {
            if (leakDialog == null) {
                View view = LayoutInflater.from(this).inflate(R.layout.layout_confirm, null, false);
                TextView title = view.findViewById(R.id.tv_confirm_title);
                TextView msg = view.findViewById(R.id.tv_confirm_msg);
                Button cancel = view.findViewById(R.id.btn_confirm_left);
                Button ok = view.findViewById(R.id.btn_confirm_right);
                title.setText("温馨提示");
                msg.setText(getString(R.string.notice_password_leak));
                cancel.setText(getString(R.string.notice_password_leak_cancel));
                ok.setText(getString(R.string.notice_password_leak_ok));
                cancel.setTextColor(getResources().getColor(R.color.tc5));
                cancel.getPaint().setFakeBoldText(true);

                // Confirming dismisses the dialog and re-enters this method with skipCheck=true.
                // It re-reads both fields, so edits made while the dialog was open are validated
                // again.
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leakDialog.dismiss();
                        submitPassword(true);
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leakDialog.dismiss();
                    }
                });
                leakDialog = ViewUtils.showDialog(this, view);
            } else {
                leakDialog.show();
            }
        } else {
            // The password is stored before either branch runs, because registerUser and
            // checkVerifyCode read it from this field.
            password = pwd;
            if (isRegister) {
                registerUser();
            } else {
                checkVerifyCode(UserManager.loginTypeRegister);
            }
        }
    }

    @Override
    protected boolean needsStatusBarView() {
        return false;
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected void initViews() {
        // FLAG_SECURE stops the window content from appearing in screenshots or on non-secure
        // displays while passwords are typed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_forgetpwd_new);
        logoView = findViewById(R.id.iv_logo);
        mobileEdit = (EditText) findViewById(R.id.edit_mobile);
        verifyCodeEdit = ((EditText) findViewById(R.id.edit_verify_code));
        btnVerifyCode = ((TextView) findViewById(R.id.btn_verify_code));
        countLayout = (RelativeLayout) findViewById(R.id.rl_count);
        countText = (TextView) findViewById(R.id.tv_count);
        pwdEdit = ((ClearEditText) findViewById(R.id.edit_pwd));
        confirmPwdEdit = ((ClearEditText) findViewById(R.id.edit_confirm_pwd));
        pwdVisibleToggle = (ImageView) findViewById(R.id.pwd_visible);
        pwdVisibleToggle2 = (ImageView) findViewById(R.id.pwd_visible2);
        // Both password fields start masked with their toggles unselected, which matches the
        // branches in onClick.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdVisibleToggle.setSelected(false);
        confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdVisibleToggle2.setSelected(false);
        btnNext = ((Button) findViewById(R.id.btn_next));
        scrollView = ((ScrollView) findViewById(R.id.scroll_view));
        contractLayout = ((LinearLayout) findViewById(R.id.ll_contract_agree));

        titleBar = (TitleBar) findViewById(R.id.custom_titlebar);
        titleBar.setImmersive(DeviceUtils2.isImmersive(this));
        titleBar.setLeftImageResource(R.mipmap.ic_back_gray);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Applies the same draft-saving rule as onBackPressed. Finishing is posted 50ms
                // later so the soft keyboard can be hidden first.
                if (isRegister && (IdCardUtil.isValidMobile(mobileEdit.getText().toString().replace(" ", "")) || TextUtils.isEmpty(mobileEdit.getText().toString()))) {
                    DataUtils.putString(RegisterWithPwdActivity.this, "input_mobile", mobileEdit.getText().toString());
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 50);
                ViewUtils.hideSoftInput(RegisterWithPwdActivity.this);
            }
        });

        btnNext.setOnClickListener(this);
        btnVerifyCode.setOnClickListener(this);
        pwdVisibleToggle.setOnClickListener(this);
        pwdVisibleToggle2.setOnClickListener(this);

        findViewById(R.id.tv_user_privacy).setOnClickListener(this);

        initFocusListeners();
    }

    /**
     * Replaces the logo's layout params rather than editing them: WRAP_CONTENT, centred, with a
     * bottom margin of 0 when retracted and 40dp otherwise.
     */
    private void adjustLogoLayout(boolean isRetract) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = ViewUtils.dpToPx(isRetract ? 0 : 40);
        logoView.setLayoutParams(params);
    }

    private void initFocusListeners() {
        // 86dp is only the starting threshold; the first focus event with a visible logo replaces
        // it with the logo's real height.
        keyboardHeight = ViewUtils.dpToPx(86);
        decorView = getWindow().getDecorView();
        // Runs on every global layout, including each frame of animateHeight's requestLayout;
        // handleLayoutChange returns early when the visible height has not changed.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                handleLayoutChange();
            }
        });
        // Each of the four focus listeners has the same body. A zero logo height means the logo is
        // already collapsed, so the height saved earlier is not overwritten with 0.
        mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && logoView.getHeight() != 0) {
                    keyboardHeight = logoView.getHeight();
                    animateHeight(logoView, keyboardHeight, 0);
                    adjustLogoLayout(true);
                }
            }
        });
        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus && logoView.getHeight() != 0) {
                    keyboardHeight = logoView.getHeight();
                    animateHeight(logoView, keyboardHeight, 0);
                    adjustLogoLayout(true);
                }

            }
        });

        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus && logoView.getHeight() != 0) {
                    keyboardHeight = logoView.getHeight();
                    animateHeight(logoView, keyboardHeight, 0);
                    adjustLogoLayout(true);
                }

            }
        });

        confirmPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus && logoView.getHeight() != 0) {
                    keyboardHeight = logoView.getHeight();
                    animateHeight(logoView, keyboardHeight, 0);
                    adjustLogoLayout(true);
                }

            }
        });
    }

    /**
     * Detects the keyboard closing by comparing the window's visible frame height with the
     * previous layout pass.
     */
    private void handleLayoutChange() {
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        int currentHeight = frame.height();
        // The first call only records a baseline, because there is nothing yet to compare against.
        if (lastWindowHeight == 0) {
            lastWindowHeight = currentHeight;
            return;
        }
        if (lastWindowHeight == currentHeight) {
            return;
        }
        // 可见区域明显变大时视为软键盘收起，恢复logo并清除焦点
        if (currentHeight - lastWindowHeight > keyboardHeight) {
            // Example with a saved logo height of 300: the frame grows from 1200 to 1900, and 700
            // > 300, so the logo grows back to 300. Clearing focus here does not collapse it
            // again, because the focus listeners act only when a field gains focus.
            animateHeight(logoView, 0, keyboardHeight);
            adjustLogoLayout(false);
            mobileEdit.clearFocus();
            verifyCodeEdit.clearFocus();
            confirmPwdEdit.clearFocus();
            pwdEdit.clearFocus();
        }
        // Shrinking and small growth also update the baseline, so each comparison is against the
        // previous layout and not the original height.
        lastWindowHeight = currentHeight;
    }
}
