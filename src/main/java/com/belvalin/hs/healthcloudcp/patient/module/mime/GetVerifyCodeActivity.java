/*
 * Verifies a mobile number by SMS as the first step of forgot password, change password or change
 * mobile, chosen by the "type" intent extra. The number comes from the logged-in user when that
 * user has one, otherwise from the edit field. Sending a code calls UserManager.sendSms and starts
 * a 60-second countdown. Submitting calls checkSmsCode; a true "result" opens BindMobileActivity
 * for the change-mobile flow or SetPwdActivity for the password flows, and the code is passed on.
 * A ResetPasswordEvent closes the screen, and onDestroy cancels the timer.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloud.common.util.ToastHelper;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.event.ResetPasswordEvent;

public class GetVerifyCodeActivity extends BaseActivity implements View.OnClickListener {
    private EditText mobileEdit;
    private EditText codeEdit;
    private TextView sendCodeButton;
    private Button submitButton;
    private CountDownTimer countDownTimer;
    // 0: forgot password, 1: change password, 2: change mobile
    private int pageType;

    private UserManager userService;

    private void startCountDown() {
        // The button stays disabled until the countdown's onFinish, which blocks repeated sends.
        sendCodeButton.setEnabled(false);
        sendCodeButton.setTextColor(getResources().getColor(R.color.tc3));
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining milliseconds are divided by 1000 and truncated, so 59999 ms shows
                // 59.
                sendCodeButton.setText("已发送" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText("点击发送");
                sendCodeButton.setTextColor(getResources().getColor(R.color.tc5));
            }
        }.start();
    }

    @Override
    protected void initViews() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_get_verify_code);
        mobileEdit = (EditText) findViewById(R.id.edit_mobile);
        codeEdit = (EditText) findViewById(R.id.edit_verify_code);
        sendCodeButton = (TextView) findViewById(R.id.btn_verify_code);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    @Override
    protected boolean shouldWrapContent() {
        // Only the change-password page returns true. The result depends on pageType, which
        // onCreate sets before calling super.onCreate.
        return pageType == 1;
    }


    private void sendVerifyCode() {
        // A non-empty stored user mobile takes priority over the field. When that number exists,
        // the field shows a formatted copy and is disabled, so the formatted text is never what
        // gets sent.
        final String mobile = TextUtils.isEmpty(userService.getUser().mobile) ? mobileEdit.getText()
                .toString() : userService.getUser().mobile;
        if (!IdCardUtil.isValidMobile(mobile)) {
            ViewUtils.showToast((Context) this, "请输入正确的手机号！");
            return;
        }
        // Types 0 and 1 use loginTypeRegister, and type 2 or any other value uses loginTypeFast.
        // submitVerifyCode chooses the same way, so the code is checked under the type it was sent
        // with.
        int loginType = pageType == 0 || pageType == 1 ? UserManager.loginTypeRegister :
                UserManager.loginTypeFast;
        userService.sendSms(mobile, loginType, new ToastCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                ViewUtils.showLoadingDialog(GetVerifyCodeActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ViewUtils.dismissLoadingDialog(GetVerifyCodeActivity.this);
                // The countdown starts only after a loaded response and only while the activity is
                // alive, so a closed screen never gets a timer that onDestroy would miss.
                if (dataLoaded && !isDestroyed()) {
                    startCountDown();
                }
            }
        });
    }

    private void submitVerifyCode() {
        // The number comes from the same source as in sendVerifyCode, so the checked number
        // matches the one the code was sent to.
        final String mobile = TextUtils.isEmpty(userService.getUser().mobile) ? mobileEdit.getText()
                .toString() : userService.getUser().mobile;
        final String verifyCode = codeEdit.getText().toString();
        if (!IdCardUtil.isValidMobile(mobile)) {
            ViewUtils.showToast((Context) this, "请输入正确的手机号！");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ViewUtils.showToast((Context) this, "验证码不能为空！");
            return;
        }
        int loginType = pageType == 0 || pageType == 1 ? UserManager.loginTypeRegister :
                UserManager.loginTypeFast;
        userService.checkSmsCode(mobile, verifyCode, loginType, new ToastCallback<JSONObject>() {
            @Override
            public void onStart() {
                super.onStart();
                ViewUtils.showLoadingDialog(GetVerifyCodeActivity.this);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    if (jsonObject.getBoolean("result")) {
                        // For type 2 the code travels as verify_code, which BindMobileActivity
                        // uses for its change title and as the first updateMobile argument. The
                        // password flows also pass mobile. Any exception while reading result is
                        // dropped, and the user stays on this page.
                        startActivity(pageType == 2 ? new Intent(GetVerifyCodeActivity.this,
                                BindMobileActivity.class).putExtra("verify_code", verifyCode) : new Intent
                                (GetVerifyCodeActivity.this, SetPwdActivity.class).putExtra("mobile", mobile)
                                .putExtra("verify_code", verifyCode));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The loading dialog is dismissed here whatever the outcome.
                ViewUtils.dismissLoadingDialog(GetVerifyCodeActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // pageType is read before super.onCreate, so any base-class code running inside onCreate,
        // such as a shouldWrapContent call, already sees the page type.
        pageType = getIntent().getIntExtra("type", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        userService = UserManager.getInstance();
        titleBar.setTitle(pageType == 0 ? "忘记密码" : pageType == 1 ? "修改密码" :
                "修改手机号");
        // When logged in, the user's mobile is shown through formatMobile and the field is
        // editable only if the user has none. Otherwise the field is prefilled from the
        // "user_mobile" value in DataUtils, with the cursor placed at the end.
        if (userService.isLoggedIn()) {
            mobileEdit.setText(IdCardUtil.formatMobile(userService.getUser().mobile));
            mobileEdit.setEnabled(TextUtils.isEmpty(userService.getUser().mobile));
        } else {
            String mobile = DataUtils.getString(this, "user_mobile");
            if (!TextUtils.isEmpty(mobile)) {
                mobileEdit.setText(mobile);
                mobileEdit.setSelection(mobile.length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Types 2 and 1 each send their own key to ToastHelper.showToast, and type 0 sends
                // none. The action runs in every case.
                if (pageType == 2) {
                    ToastHelper.showToast(this, "JkyMyModifyPhoneNumberNextStep");
                }else if (pageType == 1) {
                    ToastHelper.showToast(this, "JkyMyModifyPasswordNextStep");
                }
                submitVerifyCode();
                break;
            case R.id.btn_verify_code:
                if (pageType == 2) {
                    ToastHelper.showToast(this, "JkyMyModifyPhoneNumberGetVerificationCode");
                }else if (pageType == 1) {
                    ToastHelper.showToast(this, "JkyMyModifyPasswordGetVerificationCode");
                }
                sendVerifyCode();
                break;
        }
    }

    /**
     * Handles a ResetPasswordEvent by finishing this screen, which otherwise stays in the stack
     * under the page it opened.
     */
    public void onEvent(ResetPasswordEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a running countdown from updating the button after destruction. The
        // null check covers the case where no code was sent.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
