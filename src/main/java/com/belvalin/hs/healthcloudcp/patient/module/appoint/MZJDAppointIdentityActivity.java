/*
 * Collects identity document types and numbers for a pregnant woman and her husband, validates
 * them locally, then sends them to PatientApi.checkIdCardInfos and opens MzjdAppointActivity with
 * the verified result. verifyData owns a list whose first entry is the wife's card and whose
 * second is the husband's. wifeCard and husbandCard point at those entries, and the two type
 * pickers and two text watchers write into them, so the request carries whatever the screen last
 * set. initViews must bind the views before onInitialize runs, because onInitialize uses
 * nextButton and the edit texts. The screen finishes when an AppointSubmitSuccessEvent reaches
 * onEvent.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.belvalin.hs.healthcloudcp.patient.entity.IDCardEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.VerifyIDCardsData;
import com.belvalin.hs.healthcloudcp.patient.entity.event.AppointSubmitSuccessEvent;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.mzjd.MzjdAppointActivity;

public class MZJDAppointIdentityActivity extends BaseActivity implements View.OnClickListener {
    private TextView wifeCertificateType;
    private RelativeLayout wifeTypeLayout;
    private IdTypePicker wifeTypePicker;
    /**
     * Same object as the first entry of verifyData.verificationList, so changes made here are sent
     * with the request.
     */
    private IDCardEntity wifeCard;
    private EditText wifeNumberEdit;
    private TextView husbandCertificateType;
    private RelativeLayout husbandTypeLayout;
    /**
     * Second entry of verifyData.verificationList, updated in place like wifeCard.
     */
    private IDCardEntity husbandCard;
    private IdTypePicker husbandTypePicker;
    private EditText husbandNumberEdit;
    private PatientApi model;
    private Button nextButton;
    private VerifyIDCardsData verifyData;
    private String showType;
    /**
     * Cleared when a request starts and set again when it finishes, so taps on the next button
     * during a request send nothing.
     */
    private boolean submitEnabled = true;

    private void jumpToAppoint(VerifyIDCardsData data) {
        Intent intent = new Intent(this, MzjdAppointActivity.class);
        // The verified data is attached only when it holds at least one card; otherwise the next
        // screen starts without the extra.
        if (data != null && data.verificationList.size() > 0) {
            intent.putExtra("verify_result", data);
        }
        startActivity(intent);
    }

    private void validateAndSubmit() {
        // Checks run in a fixed order and stop at the first failure with a toast: empty wife
        // number, empty husband number, an illegal format in either, then the gender checks for
        // resident ID cards.
        if (TextUtils.isEmpty(wifeNumberEdit.getText().toString().trim())) {
            ViewUtils.showToast((Context) this, "请输入孕妇证件号码");
            return;
        }
        if (TextUtils.isEmpty(husbandNumberEdit.getText().toString().trim())) {
            ViewUtils.showToast((Context) this, "请输入丈夫证件号码");
            return;
        }
        if ((IdCardUtil.isIllegalNumber(wifeNumberEdit.getText().toString().trim())) ||
                (IdCardUtil.isIllegalNumber(husbandNumberEdit.getText().toString().trim()))) {
            ViewUtils.showToast((Context) this, "请输入正确的证件号码");
            return;
        }

        // Resident ID cards are also checked against the expected gender
        if ("居民身份证".equals(wifeCertificateType.getText().toString())) {
            // For a resident ID card the number must be at least 18 characters and pass
            // isValidIdCard. A 15-character number therefore fails here with the generic message,
            // and a valid number for which getGender returns 男 (male) is rejected for the wife.
            if (wifeNumberEdit.getText().toString().length() >= 18 && IdCardUtil.isValidIdCard(wifeNumberEdit.getText().toString())) {
                if ("男".equals(IdCardUtil.getGender(wifeNumberEdit.getText().toString()))) {
                    ViewUtils.showToast((Context) this, "请输入正确的孕妇证件号码");
                    return;
                }
            } else {
                ViewUtils.showToast((Context) this, "请输入正确的证件号码");
                return;
            }
        }

        if ("居民身份证".equals(husbandCertificateType.getText().toString())) {
            // Mirrors the wife check, but rejects a number for which getGender returns 女 (female)
            // for the husband.
            if (husbandNumberEdit.getText().toString().length() >= 18 && IdCardUtil.isValidIdCard(husbandNumberEdit.getText().toString())) {
                if ("女".equals(IdCardUtil.getGender(husbandNumberEdit.getText().toString()))) {
                    ViewUtils.showToast((Context) this, "请输入正确的丈夫证件号码");
                    return;
                }
            } else {
                ViewUtils.showToast((Context) this, "请输入正确的证件号码");
                return;
            }
        }

        // verifyData is sent as it stands: its numbers were copied from the fields, trimmed, by
        // the text watchers, and its type codes come from the pickers.
        if (submitEnabled) {
            model.checkIdCardInfos(verifyData, new ToastCallback<VerifyIDCardsData>() {
                @Override
                public void onStart() {
                    super.onStart();
                    ViewUtils.showLoadingDialog(MZJDAppointIdentityActivity.this);
                    submitEnabled = false;
                }

                @Override
                public void onSuccess(VerifyIDCardsData result) {
                    super.onSuccess(result);
                    // Navigation happens only on success. startActivity leaves this screen
                    // underneath until the success event finishes it.
                    jumpToAppoint(result);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    ViewUtils.dismissLoadingDialog(MZJDAppointIdentityActivity.this);
                    submitEnabled = true;
                }
            });
        }
    }


    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        titleBar.setTitle("母子建档预约");
        model = new PatientApi();
        nextButton.setEnabled(true);

        showType = getIntent().getStringExtra("show_type");

        verifyData = (VerifyIDCardsData) getIntent().getSerializableExtra("verify_result");
        // With no incoming result, both cards are created fresh with type code "01", wife first
        // and husband second, which matches the indexes read back in the other branch.
        if (verifyData == null) {
            verifyData = new VerifyIDCardsData();
            wifeCard = new IDCardEntity();
            husbandCard = new IDCardEntity();
            wifeCard.cardNo = "01";
            husbandCard.cardNo = "01";
            verifyData.verificationList.add(wifeCard);
            verifyData.verificationList.add(husbandCard);
        } else {
            if (verifyData.verificationList.size() > 0) {
                wifeCard = verifyData.verificationList.get(0);
            }
            if (verifyData.verificationList.size() > 1) {
                husbandCard = verifyData.verificationList.get(1);
            }
        }

        // The pickers are built after the cards exist because their listeners write the chosen
        // code into wifeCard and husbandCard.
        wifeTypePicker = new IdTypePicker(this, wifeCertificateType, new IdTypePicker.OnIdTypeSelectedListener() {
            @Override
            public void onSelected(String codeUpper, String idType) {
                wifeCard.cardNo = codeUpper;
            }
        });
        husbandTypePicker = new IdTypePicker(this, husbandCertificateType, new IdTypePicker.OnIdTypeSelectedListener() {
            @Override
            public void onSelected(String codeUpper, String idType) {
                husbandCard.cardNo = codeUpper;
            }
        });

        // Both pickers start on "01"; in modify mode the stored codes are applied afterwards and
        // replace it.
        wifeTypePicker.selectType("01");
        husbandTypePicker.selectType("01");

        if ("modify".equals(showType)) {
            wifeTypePicker.selectType(wifeCard.cardNo);
            // setText fires the text watcher, which copies the trimmed text back into the card;
            // the cursor is then moved to the end.
            wifeNumberEdit.setText(wifeCard.num);
            if (!TextUtils.isEmpty(wifeCard.num)) {
                wifeNumberEdit.setSelection(wifeCard.num.length());
            }
            husbandTypePicker.selectType(husbandCard.cardNo);
            husbandNumberEdit.setText(husbandCard.num);
            if (!TextUtils.isEmpty(husbandCard.num)) {
                husbandNumberEdit.setSelection(husbandCard.num.length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_pregnancy_certificate_type:
                wifeTypePicker.show();
                break;
            case R.id.rl_husband_certificate_type:
                husbandTypePicker.show();
                break;
            case R.id.btn_next:
                validateAndSubmit();
                break;
        }
    }

    /**
     * Finishing here removes this step from the back stack whenever an AppointSubmitSuccessEvent
     * arrives.
     */
    public void onEvent(AppointSubmitSuccessEvent event) {
        finish();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_mzjd_appoint_identity);

        wifeCertificateType = (TextView) findViewById(R.id.tv_pragnancy_certificate);
        wifeTypeLayout = (RelativeLayout) findViewById(R.id.rl_pregnancy_certificate_type);
        wifeTypeLayout.setOnClickListener(this);
        wifeNumberEdit = (EditText) findViewById(R.id.et_pragnancy_certificate_number);

        husbandCertificateType = (TextView) findViewById(R.id.tv_husband_certificate);
        husbandTypeLayout = (RelativeLayout) findViewById(R.id.rl_husband_certificate_type);
        husbandTypeLayout.setOnClickListener(this);
        husbandNumberEdit = (EditText) findViewById(R.id.et_husband_certificate_number);

        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        wifeNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the trimmed text, so the card holds the current field content
                // without surrounding spaces.
                if (s != null && s.toString() != null)
                    wifeCard.num = s.toString().trim();
            }
        });

        husbandNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.toString() != null)
                    husbandCard.num = s.toString().trim();
            }
        });

    }

}
