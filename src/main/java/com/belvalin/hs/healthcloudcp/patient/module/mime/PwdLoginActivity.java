/*
 * Runs a password login screen. The mobile field is prefilled from the "mobile" intent extra or
 * the stored "user_mobile" value, and two text watchers enable the login button only while the
 * mobile is valid and the password is non-empty. Login sends the credentials through UserManager
 * and opens MainActivity on success; the other buttons open registration, password reset or
 * verification-code login. Focusing either field collapses the logo, and a global layout listener
 * restores it once the visible window grows enough to mean the keyboard closed. onInitialize uses
 * the views that initViews looks up, so initViews must run first.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.util.ToastHelper;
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

public class PwdLoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView pwdVisibleButton;
    private TextView registerButton;
    private TextView forgetPwdButton;
    private TextView verifyCodeLoginButton;
    private PhoneClearEditText mobileEdit;
    private ClearEditText pwdEdit;
    private Button nextButton;
    /**
     * Both watchers recompute this and pwdNotEmpty together, so editing either field re-evaluates
     * the whole enable condition.
     */
    private boolean mobileValid;
    private boolean pwdNotEmpty;
    private View logoView;
    private TitleBar titleBar2;
    private static final int ANIMATION_DURATION = 500;
    /**
     * Starts at 86dp and is overwritten with the measured logo height each time focus collapses
     * it. The same value is the height the logo is restored to and the growth threshold that
     * counts as a keyboard close.
     */
    private int logoHeight;
    /**
     * Zero means no visible frame has been measured yet; the first layout pass only records a
     * baseline.
     */
    private int lastWindowHeight;
    private View decorView;
    /**
     * The three focus flags are written by the focus listeners and cleared after every
     * visible-height change in checkKeyboardVisibility.
     */
    private boolean mobileFocused = false;
    private boolean pwdFocused = false;
    private boolean anyFocused = false;
    private String mobile;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        setSwipeBackEnabled(false);
        mobile = getIntent().getStringExtra("mobile");
        // A non-empty intent extra wins over the stored number.
        if (TextUtils.isEmpty(mobile)) {
            mobileEdit.setText(DataUtils.getString(BaseApp.getInstance(), "user_mobile"));
        } else {
            mobileEdit.setText(mobile);
        }
        // The watchers are added after the prefill, so a prefilled valid number does not enable
        // the button by itself; the state first changes when either field is edited.
        nextButton.setEnabled(false);
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed before validation, so "123 4567" is checked as "1234567".
                mobileValid = IdCardUtil.isValidMobile(mobileEdit.getText().toString().replace(" ", ""));
                pwdNotEmpty = !TextUtils.isEmpty(pwdEdit.getText().toString());
                nextButton.setEnabled(mobileValid && pwdNotEmpty);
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
                mobileValid = IdCardUtil.isValidMobile(mobileEdit.getText().toString().replace(" ", ""));
                pwdNotEmpty = !TextUtils.isEmpty(pwdEdit.getText().toString());
                nextButton.setEnabled(mobileValid && pwdNotEmpty);
            }
        });
    }

    @Override
    protected boolean useTitleBar() {
        return false;
    }


    @Override
    public void onBackPressed() {
        // Back closes the screen and then calls stop on the application instance, while the title
        // bar back arrow only finishes.
        finish();
        BaseApp.getInstance().stop();
    }


    @Override
    public void onClick(View v) {
        // Only the register and forgot-password cases leave an intent to be started after the
        // switch; every other case returns early.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_next:
                ToastHelper.showToast(this, "JkyLoginLoginButton");
                login();
                return;
            case R.id.btn_register:
                ToastHelper.showToast(this, "JkyLoginRegisteredAccount");
                intent = new Intent(this, RegisterWithPwdActivity.class).putExtra("register_type", true);
                break;
            case R.id.btn_forget_pwd:
                ToastHelper.showToast(this, "JkyLoginForgotPasswordButton");
                mobile = mobileEdit.getText().toString().replace(" ", "");
                // Forgot-password reuses the registration screen and passes the typed number only
                // if it is valid, otherwise an empty string.
                intent = new Intent(this, RegisterWithPwdActivity.class).putExtra("mobile", IdCardUtil.isValidMobile(mobile) ? mobile : "");
                break;
            case R.id.btn_verifycode_login:
                ToastHelper.showToast(this, "JkyLoginVerificationCodeLogin");
                mobile = mobileEdit.getText().toString().replace(" ", "");
                startActivity(new Intent(this, VerifyCodeLoginActivity.class).putExtra("mobile", IdCardUtil.isValidMobile(mobile) ? mobile : ""));
                // This screen closes so the verification-code screen replaces it rather than
                // stacking on top.
                finish();
                return;
            case R.id.pwd_visible:
                ToastHelper.showToast(this, "JkyLoginEyeButton");
                // The icon's selected state mirrors whether the password is shown.
                if (!pwdVisibleButton.isSelected()) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdVisibleButton.setSelected(true);
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdVisibleButton.setSelected(false);
                }
                // Moves the cursor back to the end of the text after the input type changes.
                pwdEdit.setSelection(pwdEdit.getText().toString().length());
                return;
        }
        if (null != intent) {
            startActivity(intent);
        }
    }

    private void login() {
        String mobile = mobileEdit.getText().toString().replace(" ", "");
        String pwd = pwdEdit.getText().toString();
        // Full password rules are enforced only here; the watchers only require a non-empty
        // password.
        if (!IdCardUtil.isValidPassword(pwd)) {
            ViewUtils.showToast(this, getString(R.string.password_invalidate));
            return;
        }
        // The shared user object from UserManager is updated in place with the typed credentials
        // before login.
        User user = UserManager.getInstance().getUser();
        user.pwd = pwd;
        user.mobile = mobile;
        UserManager.getInstance().login(user, new ToastCallback() {
            @Override
            public void onStart() {
                super.onStart();
                ViewUtils.showLoadingDialog(PwdLoginActivity.this);
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                // Records that the last successful login used a password, so the verification-code
                // flag is cleared.
                DataUtils.putBoolean(PwdLoginActivity.this, "key_has_pwd_login", true);
                DataUtils.putBoolean(PwdLoginActivity.this, "key_isfirst_login", false);
                DataUtils.putBoolean(PwdLoginActivity.this, "key_has_verifycode_login", false);
                startActivity(new Intent(PwdLoginActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onSuccess may already have finished the activity, so the dialog is dismissed
                // only while it is still alive.
                if (!isFinishing())
                    ViewUtils.dismissLoadingDialog(PwdLoginActivity.this);
            }
        });
    }

    @Override
    public void onEvent(AccountChangeEvent event) {
        // A login completed elsewhere also sends the user to MainActivity, with CLEAR_TOP removing
        // screens above an existing instance.
        if (event.isLogin) {
            ViewUtils.dismissLoadingDialog(this);
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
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

    @Override
    protected void initViews() {
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view
        // while credentials are on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        TutorialActivity.recordVersionCode(this);
        setContentView(R.layout.activity_pwdlogin);
        logoView = findViewById(R.id.iv_logo);
        nextButton = findViewById(R.id.btn_next);
        registerButton = findViewById(R.id.btn_register);
        forgetPwdButton = findViewById(R.id.btn_forget_pwd);
        verifyCodeLoginButton = findViewById(R.id.btn_verifycode_login);
        mobileEdit = findViewById(R.id.edit_mobile);
        pwdEdit = findViewById(R.id.edit_pwd);
        pwdVisibleButton = findViewById(R.id.pwd_visible);
        // The password starts hidden, matching the unselected eye icon.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdVisibleButton.setSelected(false);
        titleBar2 = findViewById(R.id.custom_titlebar);
        titleBar2.setImmersive(DeviceUtils2.isImmersive(this));
        titleBar2.setLeftImageResource(R.mipmap.ic_back_gray);
        titleBar2.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        nextButton.setOnClickListener(this);
        verifyCodeLoginButton.setOnClickListener(this);
        pwdVisibleButton.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        setupListeners();
    }


    private void setupListeners() {
        logoHeight = ViewUtils.dpToPx(86);
        decorView = getWindow().getDecorView();
        // Global layout fires on every layout pass, including the window resize when the keyboard
        // opens or closes.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        checkKeyboardVisibility();
                    }

                });
        mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                mobileFocused = hasFocus;
                anyFocused = hasFocus;
                // Collapsing only while the logo still has height keeps a zero height from
                // overwriting the height to restore.
                if (hasFocus == true && logoView.getHeight() != 0) {
                    logoHeight = logoView.getHeight();
                    animateLogoHeight(logoView, logoHeight, 0);
                }
            }
        });
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                pwdFocused = hasFocus;
                anyFocused = hasFocus;
                if (hasFocus == true && logoView.getHeight() != 0) {
                    logoHeight = logoView.getHeight();
                    animateLogoHeight(logoView, logoHeight, 0);
                }
            }
        });
    }

    private void animateLogoHeight(final View view, final int fromHeight, final int toHeight) {
        // The animator counts 1 to 100 and each value becomes a fraction. For example, 50 gives
        // 0.5, and IntEvaluator maps it between 240 and 0 as 240 + 0.5 × (0 − 240) = 120. The
        // first frame is already at 0.01.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            private IntEvaluator mEvaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float fraction = (float) ((int) animation.getAnimatedValue()) / 100;

                // Writing the height into the layout params and requesting layout on every frame
                // is what visibly resizes the logo.
                view.getLayoutParams().height = mEvaluator.evaluate(fraction, fromHeight, toHeight);
                view.requestLayout();
            }
        });
        valueAnimator.setDuration(ANIMATION_DURATION)
                .start();
    }

    // Restores the logo once the visible window grows by more than its height (keyboard hidden).
    private void checkKeyboardVisibility() {
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        int currentVisibleHeight = r.height();
        // The first measurement only sets the baseline; an unchanged height means nothing to do.
        if (lastWindowHeight == 0) {
            lastWindowHeight = currentVisibleHeight;
            return;
        } else if (lastWindowHeight == currentVisibleHeight) {
            return;
        }
        // The restore is skipped only when exactly one field is flagged focused and anyFocused is
        // set, meaning a field gained focus since the last height change. Moving focus from mobile
        // to password ends with only pwdFocused and anyFocused true, so that resize is ignored.
        if ((!pwdFocused && !mobileFocused) || (pwdFocused && mobileFocused) || !anyFocused) {
            // Only growth larger than the logo counts as the keyboard closing. For example, 1200
            // to 1900 pixels with a 240-pixel logo is 700 > 240, so the logo returns. A shrink
            // gives a negative difference and never restores it.
            if ((currentVisibleHeight - lastWindowHeight) > logoHeight) {
                animateLogoHeight(this.logoView, 0, logoHeight);
                // Clearing focus means the next tap on a field fires a focus gain again, which
                // collapses the logo once more.
                mobileEdit.clearFocus();
                pwdEdit.clearFocus();
            }
        }
        // Clearing the flags after each change lets a later resize with no new focus event pass
        // the condition above.
        resetFocusFlags();
        lastWindowHeight = currentVisibleHeight;
    }

    private void resetFocusFlags() {
        mobileFocused = false;
        pwdFocused = false;
        anyFocused = false;
    }

    @Override
    protected boolean shouldWrapContent() {
        return false;
    }
}
