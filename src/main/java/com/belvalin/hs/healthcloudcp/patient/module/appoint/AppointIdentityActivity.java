/*
 * Collects and checks a certificate type and number before a maternal-child filing (mzjd) or
 * folic-acid pickup (yslq) booking, then opens that booking screen. The "from" extra picks the
 * titles and labels here, the identity type sent to the server, and the next activity. The picker
 * and the number field feed submitIdentity, which runs local checks and then calls verifyIdentity.
 * A successful server check goes to openAppoint, which passes the verify result and the identity
 * on. The canSubmit flag stops a second request while one is in flight.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.entity.VerifyResultEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.event.AppointSubmitSuccessEvent;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.mzjd.MzjdAppointActivity;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.yslq.YslqAppointActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppointIdentityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Server client used only by verifyIdentity.
     */
    private PatientApi appointService;

    /**
     * Value of the "from" extra; only "mzjd" and "yslq" change labels or lead to a booking screen.
     */
    private String sourceType;

    /**
     * Holds the picker's current value, sent with the request and passed on to the next screen.
     */
    private String certifyType;
    private String certifyNumber;

    private String showType;

    private TextView certifyTypeLabel;
    private TextView certificateTypeText;
    private RelativeLayout certificateTypeLayout;
    private TextView certificateNumberLabel;
    private EditText certificateNumberInput;

    private Button nextButton;

    private IdTypePicker certificateTypePicker;

    /**
     * Uses nextButton and the label views, so it relies on initViews having bound them first.
     */
    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        appointService = new PatientApi();

        nextButton.setEnabled(true);

        sourceType = getIntent().getStringExtra("from");

        showType = getIntent().getStringExtra("show_type");// 有modify重新输入的操作
        certifyType = getIntent().getStringExtra("certify_type");
        // Whatever "certify_type" extra arrived is replaced here, so the picker and the request
        // start from "01".
        certifyType = "01";
        certifyNumber = getIntent().getStringExtra("certify_number");

        if ("mzjd".equals(sourceType)) {
            titleBar.setTitle("母子建档预约");
            certifyTypeLabel.setText("建档人证件类型");
            certificateNumberLabel.setText("建档人证件号码");
        } else if ("yslq".equals(sourceType)) {
            titleBar.setTitle("叶酸领取预约");
            certifyTypeLabel.setText("申请人证件类型");
            certificateNumberLabel.setText("申请人证件号码");
        }

        // Each pick in the dialog writes its value into certifyType; the title is not kept here.
        certificateTypePicker = new IdTypePicker(this, certificateTypeText, new IdTypePicker.OnIdTypeSelectedListener() {
            @Override
            public void onSelected(String value, String title) {
                certifyType = value;
            }
        });

        // In "modify" mode the passed-in number is restored and the cursor is moved to its end.
        if ("modify".equals(showType)) {
            certificateTypePicker.selectType(certifyType);
            certificateNumberInput.setText(certifyNumber);
            if (!TextUtils.isEmpty(certifyNumber)) certificateNumberInput.setSelection(certifyNumber.length());
        }

        // Runs in both the modify and the normal path, so the picker always ends up showing
        // certifyType.
        certificateTypePicker.selectType(certifyType);//set 默认身份证类型
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_appoint_identity);
        certifyTypeLabel = (TextView) findViewById(R.id.tv_appoint_certify_type);
        certificateTypeText = (TextView) findViewById(R.id.tv_certificate);
        certificateTypeLayout = (RelativeLayout) findViewById(R.id.rl_appoint_certificate_type);
        certificateTypeLayout.setOnClickListener(this);
        certificateNumberLabel = (TextView) findViewById(R.id.tv_appoint_certificate_number);
        certificateNumberInput = (EditText) findViewById(R.id.et_certificate_number);

        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_appoint_certificate_type:
                certificateTypePicker.show();
                break;

            case R.id.btn_next:
                submitIdentity();
                break;
        }
    }

    /**
     * Closes this screen when an AppointSubmitSuccessEvent is delivered to it, so going back after
     * a finished booking does not land here.
     */
    public void onEvent(AppointSubmitSuccessEvent event) {
        finish();
    }

    /**
     * Cleared in the request's onStart and set again in onFinish, so taps on Next during a request
     * do nothing.
     */
    private boolean canSubmit = true;
    /**
     * Checks run in this order and the first failure shows a toast and returns: empty,
     * IdCardUtil.isIllegalNumber, the resident ID rules, then the alphanumeric pattern.
     */
    private void submitIdentity() {
        String tip = "";
        if(TextUtils.isEmpty(certificateNumberInput.getText().toString().trim())) {
            tip = "请输入证件号码";
            ViewUtils.showToast(this, tip);
            return;
        }

        if (IdCardUtil.isIllegalNumber(certificateNumberInput.getText().toString().trim())) {
            tip = "请输入正确的证件号码";
            ViewUtils.showToast(this, tip);
            return;
        }

        // Only applies when the picker text is 居民身份证; length is taken from the untrimmed text, so
        // a 15-character number fails here.
        if ((certificateTypeText.getText().toString().equals("居民身份证")) && (certificateNumberInput.getText().toString().length() < 18)) {
            tip = "请输入正确的证件号码";
            ViewUtils.showToast(this, tip);
            return;
        }

        if(certificateTypeText.getText().toString().equals("居民身份证")) {
            if (IdCardUtil.isValidIdCard(certificateNumberInput.getText().toString())) {
                // A valid resident ID whose gender IdCardUtil reads as male is refused, because
                // the applicant must be a woman.
                if ("男".equals(IdCardUtil.getGender(certificateNumberInput.getText().toString()))) {
                    tip = "申请人必须为女性";
                    ViewUtils.showToast(this, tip);
                    return;
                }
            } else {
                tip = "请输入正确的证件号码";
                ViewUtils.showToast(this, tip);
                return;
            }
        }

        // trim only removes outer spaces, so a number with an inner space or a hyphen fails this
        // pattern.
        Pattern p = Pattern.compile("^[a-zA-Z0-9]+$");
        Matcher m = p.matcher(certificateNumberInput.getText().toString().trim());
        if(!m.matches()){
            tip = "请输入正确的证件号码";
            ViewUtils.showToast(this, tip);
            return;
        }

        certifyNumber = certificateNumberInput.getText().toString().trim();
        if(canSubmit) verifyIdentity();
    }

    /**
     * identityType is "2" for yslq and null for any other source; the server call gets it along
     * with the type and the trimmed number.
     */
    private void verifyIdentity() {
        String identityType = null;
        if("yslq".equals(sourceType)) {
            identityType = "2";//验证是否可领取叶酸
        }
        appointService.verifyIdentityCard(identityType, certifyType, certifyNumber
                , new ToastCallback<VerifyResultEntity>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        ViewUtils.showLoadingDialog(com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointIdentityActivity.this);
                        canSubmit = false;
                    }

                    @Override
                    public void onSuccess(VerifyResultEntity result) {
                        super.onSuccess(result);
                        openAppoint(result);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ViewUtils.dismissLoadingDialog(com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointIdentityActivity.this);
                        canSubmit = true;
                    }
                });
    }

    /**
     * Only mzjd and yslq have a target activity; the verify result is attached only when it is not
     * null.
     */
    private void openAppoint(VerifyResultEntity result) {
        Intent intent = null;
        if ("mzjd".equals(sourceType)) {
            intent = new Intent(this, MzjdAppointActivity.class);
        } else if ("yslq".equals(sourceType)) {
            intent = new Intent(this, YslqAppointActivity.class);
        }

        if (result != null) {
            intent.putExtra("verify_result", result);
        }
        intent.putExtra("certify_type", certifyType);
        intent.putExtra("certify_number", certifyNumber);
        startActivity(intent);
    }

}
