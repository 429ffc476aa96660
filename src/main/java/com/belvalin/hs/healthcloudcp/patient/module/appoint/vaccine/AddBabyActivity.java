/*
 * Starts adding a family member by checking a document number. The user picks a certificate type
 * through a picker, which updates cardType and the label, and then enters a number. Tapping next
 * runs local checks and calls verifyIdentity. The submitting flag blocks a second request while
 * one is running. On success, the returned record, or a new blank one, is filled with the card
 * type, the number and the relation extra. It is then passed to AddBabyInfoActivity, and this
 * screen finishes.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint.vaccine;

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
import com.belvalin.hs.healthcloud.common.view.wheelview.CertificateWheel;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.api.PickerFactory;
import com.belvalin.hs.healthcloudcp.patient.entity.BabyInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.event.BabyChangeEvent;

/**
 * Description: 添加家人页面
 */

public class AddBabyActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlCertificateType;
    private TextView tvCertificate;
    private EditText etCertificate;
    private Button btnNext;
    /**
     * Card type code sent to verifyIdentity and copied into BabyInfo.cardNo. It starts at "01" and
     * is replaced only by onCertificateSelected.
     */
    private String cardType = "01";
    private PatientApi babyPresenter;
    private PickerFactory certificateTypePicker;
    /**
     * True means no verification request is in flight. The request callbacks set it false in
     * onStart and back to true in onFinish.
     */
    private boolean submitting = true;
    /**
     * Relation value taken from the launching intent. It is copied unchanged into the record
     * handed to the next screen.
     */
    private String relation;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_add_baby);
        rlCertificateType = (RelativeLayout) findViewById(R.id.rl_baby_certificate_type);
        rlCertificateType.setOnClickListener(this);
        tvCertificate = (TextView) findViewById(R.id.tv_certificate);
        etCertificate = (EditText) findViewById(R.id.et_certificate);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setEnabled(true);
        btnNext.setOnClickListener(this);
    }

    @Override
    protected void onInitialize(Bundle bundle) {
        titleBar.setTitle("添加家人");
        babyPresenter = new PatientApi();
        certificateTypePicker = new PickerFactory();
        certificateTypePicker.setListener(new PickerFactory.PickerListener() {
            @Override
            public void onCertificateSelected(CertificateWheel.CertificateItem item) {
                cardType = item.id;
                tvCertificate.setText(item.name);
            }
        });
        relation = getIntent().getStringExtra("extra_relation");
    }

    /**
     * The checks run in order, and only the first failure is shown as a toast. An empty number
     * fails first. Next, when the label reads the resident ID card name, the number must pass
     * IdCardUtil.isValidIdCard. Then the number must pass isLettersOrDigits, so for example
     * "AB12-3" is rejected for the hyphen.
     */
    private void checkAndQuery() {
        String prompt = null;
        if (TextUtils.isEmpty(etCertificate.getText().toString())) {
            prompt = "请输入证件号码";
        } else if ("居民身份证".equals(tvCertificate.getText().toString()) && !IdCardUtil.isValidIdCard(etCertificate.getText().toString().toUpperCase())) {
            prompt = "请输入正确的身份证号码";
        } else if (!IdCardUtil.isLettersOrDigits(etCertificate.getText().toString())) {
            prompt = "证件号码只能包括字母和数字";
        } else {
            // While a request is in flight, the tap is dropped silently: the method returns before
            // the toast, so no prompt appears.
            if (submitting) {
                babyPresenter.verifyIdentity(cardType, etCertificate.getText().toString().trim(), new ToastCallback<BabyInfo>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        ViewUtils.showLoadingDialog(AddBabyActivity.this);
                        submitting = false;
                    }

                    @Override
                    public void onSuccess(final BabyInfo babyInfo) {
                        super.onSuccess(babyInfo);
                        openBabyInfo(babyInfo);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ViewUtils.dismissLoadingDialog(AddBabyActivity.this);
                        submitting = true;
                    }
                });
            }
            // Returning here keeps the toast below for validation failures only.
            return;
        }
        ViewUtils.showToast(this, prompt);
    }

    /**
     * A null result from verification is replaced by a new BabyInfo with informationSources "1".
     * AddBabyInfoActivity locks the name field only for "0", so the name stays editable here.
     * Finishing after startActivity removes this screen from the back stack.
     */
    private void openBabyInfo(BabyInfo babyInfo) {
        Intent intent = new Intent(AddBabyActivity.this, AddBabyInfoActivity.class);

        intent.putExtra("type", "add");
        if (babyInfo == null) {
            babyInfo = new BabyInfo();
            babyInfo.informationSources = "1";
        }
        babyInfo.cardNo = cardType;
        babyInfo.documentNumber = etCertificate.getText().toString().trim();
        babyInfo.relation = relation;
        intent.putExtra("baby_info", babyInfo);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                checkAndQuery();
                break;
            case R.id.rl_baby_certificate_type:
                // The picker returned by getSexPicker is used for certificate type. Its choice
                // arrives in onCertificateSelected, which updates cardType and the label.
                certificateTypePicker.getSexPicker(this).show();
                break;
            default:
                break;
        }

    }

    /**
     * Runs when a BabyChangeEvent is delivered to this object, such as the one AddBabyInfoActivity
     * posts after a save. It closes this screen.
     */
    public void onEvent(BabyChangeEvent event) {
        finish();
    }
}
