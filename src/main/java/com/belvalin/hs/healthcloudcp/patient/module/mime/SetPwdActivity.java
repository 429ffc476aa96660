/*
 * Final step of a password reset: takes the mobile number and verification code from the launching
 * intent, has the user type the new password twice, and sends all three through
 * UserManager.resetPassword. initViews binds the views and must run before onInitialize, which
 * reads the extras and puts two input filters on both password fields. The submit button calls
 * submit(false). A weak password opens a confirm dialog whose accept button calls submit(true).
 * After a loaded result the screen returns to MainActivity and posts ResetPasswordEvent.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.User;
import com.belvalin.hs.healthcloudcp.patient.entity.event.ResetPasswordEvent;
import com.belvalin.hs.healthcloudcp.patient.module.MainActivity;

import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private Button submitButton;
    /**
     * Both values come from intent extras and are never edited on this screen; submit only checks
     * them.
     */
    private String verifyCode;
    private String mobile;

    private UserManager userManager;

    // Rejects input that contains Chinese characters
    public InputFilter chineseFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Tests the whole source text for any character in U+4E00–U+9FA5; on a match the
            // entire insertion becomes "", so pasting "ab中" inserts nothing, not just "ab".
            if (Pattern.matches("^.*[\u4E00-\u9FA5]+.*$", source.toString())) {
                return "";
            }
            // Returning null keeps the input unchanged, per the InputFilter contract.
            return null;
        }
    };

    // Rejects surrogate characters and other symbols such as emoji
    public InputFilter specialCharFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int type;
            // Only the inserted range start..end is scanned, and one bad character drops the whole
            // insertion. Emoji outside the Basic Multilingual Plane arrive as surrogate pairs and
            // hit SURROGATE; symbols inside it hit OTHER_SYMBOL.
            for (int i = start; i < end; i++) {
                type = Character.getType(source.charAt(i));

                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL)
                    return "";
            }
            return null;
        }
    };

    private void submit(boolean force) {
        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();

        // Checks run in a fixed order and stop at the first failure with a toast: mobile format,
        // presence of the code, non-empty password, password rules, then matching confirmation.
        if (!IdCardUtil.isValidMobile(mobile)) {
            ViewUtils.showToast(this, "请输入正确的手机号！");
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            ViewUtils.showToast(this, "请输入验证码！");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ViewUtils.showToast(this, "请输入密码！");
            return;
        }

        if (!IdCardUtil.isValidPassword(password)) {
            ViewUtils.showToast(this, getString(R.string.password_invalidate));
            return;
        }

        if (!password.equals(confirmPassword)) {
            ViewUtils.showToast(this, "两次输入的密码不一致！");
            return;
        }
        // The weak-password warning comes after every hard rule. Accepting it calls submit(true),
        // which re-reads both fields and repeats all checks but skips only this one. The cancel
        // button has no listener, so it sends nothing.
        if (!force && IdCardUtil.isWeakPassword(password)) {
            ViewUtils.showConfirmDialog(this, null, getString(R.string.notice_password_leak), getString(R.string.notice_password_leak_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit(true);
                }
            }, getString(R.string.notice_password_leak_cancel), null);
            return;
        }

        User user = new User();
        user.mobile = mobile;
        user.verify_code = verifyCode;
        user.pwd = password;

        // The loading dialog opened in onStart is closed in onFinish whatever the outcome; the
        // follow-up steps depend on dataLoaded.
        userManager.resetPassword(1, user, new ToastCallback<User>() {
            @Override
            public void onStart() {
                super.onStart();
                ViewUtils.showLoadingDialog(SetPwdActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ViewUtils.dismissLoadingDialog(SetPwdActivity.this);
                // Sets the stored key_has_pwd_login flag and brings up MainActivity with
                // FLAG_ACTIVITY_CLEAR_TOP, which closes screens above it in the task. It then
                // posts ResetPasswordEvent and finishes this screen.
                if (dataLoaded) {
                    DataUtils.putBoolean(SetPwdActivity.this, "key_has_pwd_login", true);
                    startActivity(new Intent(SetPwdActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    EventBus.getDefault().post(new ResetPasswordEvent());
                    finish();
                }
            }
        });
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        // A missing verify_code extra leaves the field null, and submit rejects it through
        // TextUtils.isEmpty.
        userManager = UserManager.getInstance();
        verifyCode = getIntent().getStringExtra("verify_code");
        mobile = getIntent().getStringExtra("mobile");
        titleBar.setTitle("设置密码");
        // Filters run in array order, so the Chinese check comes before the symbol check. Both
        // fields get the same pair, so the confirmation accepts exactly what the password field
        // accepts.
        passwordEdit.setFilters(new InputFilter[]{chineseFilter, specialCharFilter});
        confirmPasswordEdit.setFilters(new InputFilter[]{chineseFilter, specialCharFilter});

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_submit:
                submit(false);
                break;
        }
    }

    @Override
    protected void initViews() {
        // FLAG_SECURE keeps the window out of screenshots and screen recordings while passwords
        // are shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_forget_pwd);
        passwordEdit = (EditText) findViewById(R.id.edit_pwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.edit_confirm_pwd);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }
}
