/*
 * Lets the user bind or change a mobile number: the user types a number, requests an SMS code,
 * then submits the number and code to UserManager.updateMobile. The verify_code extra picks the
 * screen title and is sent as the first updateMobile argument. The family_bind_from extra decides
 * whether a successful update closes the screen or opens UserInfoActivity. Sending a code starts a
 * 60-second countdown that disables the send button, and onDestroy cancels that timer. Both
 * requests show a loading dialog from onStart until onFinish.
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

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloud.common.util.ToastHelper;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.User;

public class BindMobileActivity extends BaseActivity implements View.OnClickListener {
    private TextView sendCodeButton;
    private Button submitButton;
    private EditText mobileEdit;
    private EditText verifyCodeEdit;
    private CountDownTimer countDownTimer;
    private UserManager userService;
    private String verifyCode;
    private boolean fromFamily;

    @Override
    protected void initViews() {
        // FLAG_SECURE keeps the window's content, including the typed number and code, out of
        // screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_bind_mobile);
        mobileEdit = (EditText) findViewById(R.id.edit_mobile);
        verifyCodeEdit = (EditText) findViewById(R.id.edit_verify_code);
        sendCodeButton = (TextView) findViewById(R.id.btn_verify_code);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    @Override
    protected boolean shouldWrapContent() {
        return true;
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        userService = UserManager.getInstance();
        // Passed to updateMobile as its first argument (old_code). It is null when the extra is
        // absent.
        verifyCode = getIntent().getStringExtra("verify_code");
        fromFamily = getIntent().getBooleanExtra("family_bind_from", false);
        // An empty or absent verify_code extra gives the bind title, and a non-empty one gives the
        // change title.
        titleBar.setTitle(TextUtils.isEmpty(verifyCode) ? "绑定手机号" : "修改手机号");
    }

    @Override
    public void onClick(View v) {
        // Each button first passes its own key to ToastHelper.showToast and then runs its action.
        switch (v.getId()) {
            case R.id.btn_submit:
                ToastHelper.showToast(this, "JkyMySetPhoneNumberDetermine");
                submitMobileBind();
                break;
            case R.id.btn_verify_code:
                ToastHelper.showToast(this, "JkyMySetPhoneNumberGetVerificationCode");
                requestVerifyCode();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching sendCodeButton after the activity is
        // gone. The null check covers the case where no code was ever sent.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void startCountDown() {
        // The button stays disabled for the whole countdown, so no second code can be requested
        // until onFinish enables it again.
        sendCodeButton.setEnabled(false);
        sendCodeButton.setTextColor(getResources().getColor(R.color.tc3));
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the remaining time to whole seconds, so 42300 ms
                // shows 42.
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

    private void submitMobileBind() {
        // The field verifyCode, read from the intent, is copied to loginId first. The next line
        // declares a local verifyCode holding the typed code, and that local hides the field for
        // the rest of the method.
        String loginId = verifyCode;
        String verifyCode = verifyCodeEdit.getText().toString();
        final String mobile = mobileEdit.getText().toString();
        // The number is checked before the code, so an invalid number with an empty code shows
        // only the number message. Either failure returns without sending a request.
        if (!IdCardUtil.isValidMobile(mobile)) {
            ViewUtils.showToast((Context) this, "请输入正确的手机号！");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ViewUtils.showToast((Context) this, "验证码不能为空！");
            return;
        }
        userService.updateMobile(loginId, mobile, verifyCode, new ToastCallback<User>() {
            @Override
            public void onStart() {
                super.onStart();
                ViewUtils.showLoadingDialog(BindMobileActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ViewUtils.dismissLoadingDialog(BindMobileActivity.this);
                // Navigation happens only when dataLoaded is set; otherwise the user stays on the
                // filled-in form. In the family flow the screen finishes; otherwise
                // UserInfoActivity starts on top and this activity stays in the stack.
                if (dataLoaded) {
                    if (fromFamily) {
                        finish();
                    } else {
                        startActivity(new Intent(BindMobileActivity.this, UserInfoActivity.class));
                    }
                }
            }
        });
    }

    private void requestVerifyCode() {
        String mobile = mobileEdit.getText().toString();
        if (!IdCardUtil.isValidMobile(mobile)) {
            ViewUtils.showToast((Context) this, "请输入正确的手机号！");
            return;
        }
        // The SMS is requested with loginTypeReset, while GetVerifyCodeActivity uses
        // loginTypeRegister or loginTypeFast.
        userService.sendSms(mobile, UserManager.loginTypeReset, new ToastCallback<String>() {
            @Override
            public void onStart() {
                ViewUtils.showLoadingDialog(BindMobileActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ViewUtils.dismissLoadingDialog(BindMobileActivity.this);
                // isDestroyed stops a timer from starting on an activity that closed while the
                // request was running. In that case onDestroy has already run and would never
                // cancel the new timer.
                if (dataLoaded && !isDestroyed()) {
                    startCountDown();
                }
            }
        });

    }

}
