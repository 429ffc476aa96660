/*
 * Collects the mother's and father's details for one step of a vaccine appointment and checks them
 * before moving on. Names, certificate types and numbers come from a family-member list opened for
 * result (request 1002 for the mother, 1003 for the father) or from a cache entry loaded by
 * loadVaccineInfo, while mobiles can also be typed. Text watchers copy each certificate number and
 * mobile into the shared motherInfo and fatherInfo objects, so writing a field through setText
 * also updates the model. The host activity must implement AppointStepListener and
 * BabyAppointListener, and setSubmitInfo must be called before Next is pressed. On Next,
 * validateInput checks the mother, the father's ID if given, and that the mother's present street
 * matches a checked hospital street, then hands both objects to the listener and requests step 4.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint.vaccine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloud.common.util.LogUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.cache.VaccineSubmitCache;
import com.belvalin.hs.healthcloudcp.patient.entity.BabyInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.FatherInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.MotherInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.VaccineSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointStepListener;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.BabyAppointListener;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.IdTypePicker;
import com.belvalin.hs.healthcloudcp.patient.module.mime.BabyListActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.FamilyListForAppointActivity;
import com.belvalin.hs.healthcloudcp.patient.view.ClearFocusEditTextView;

/**
 * The watchers and click paths dereference motherInfo and fatherInfo, so they assume initData has
 * run before any field text changes or a result arrives.
 */
public class VaccineAppointFragment2 extends BaseFragment implements View.OnClickListener {
    private RelativeLayout motherNameLayout;
    private TextView motherCertificateView;
    private RelativeLayout motherCertificateTypeLayout;
    private EditText motherCertificateNumberEdit;
    private EditText motherMobileEdit;
    private TextView fatherCertificateView;
    private RelativeLayout fatherCertificateTypeLayout;
    private EditText fatherCertificateNumberEdit;
    private EditText fatherMobileEdit;
    private Button nextButton;

    /**
     * Holds the hospital street codes read by validateInput; it must be set through setSubmitInfo
     * before Next is pressed, since validateInput dereferences it without a null check.
     */
    private VaccineSubmitInfo submitInfo;

    private TextView motherNameView;
    private TextView fatherNameView;
    /**
     * Model objects built in initData and filled by the watchers, the picker callbacks,
     * onActivityResult and loadVaccineInfo; these same instances are passed to onParentsSubmitted.
     */
    private MotherInfo motherInfo;
    private FatherInfo fatherInfo;
    private IdTypePicker motherCertificateTypeSelector;
    private IdTypePicker fatherCertificateTypeSelector;
    private AppointStepListener stepListener;
    /**
     * Root height measured after the first layout pass; it stays 0 until the runnable posted in
     * createView runs.
     */
    private int rootViewHeight;
    /**
     * Compared with both parents' ID numbers so neither can reuse the child's number; when never
     * set it is null, which no String equals, so that check always passes.
     */
    private String childCertificateNumber;
    private BabyAppointListener familyInfoListener;
    private RelativeLayout fatherNameLayout;

    /**
     * Address codes filled only from the mother's list result; presentStreetCode is the one
     * validateInput matches, and since it starts empty, a non-empty hospital street list fails the
     * check until a present address arrives.
     */
    public String permanentDistrictCode = "";
    public String permanentAddressCode = "";
    public String presentDistrictCode = "";
    public String presentStreetCode = "";


    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vaccine_appointment_2, null);
        // Posting defers the read until after the view has been laid out, when getMeasuredHeight
        // returns a real size instead of 0.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                rootViewHeight = rootView.getMeasuredHeight();
            }
        });
        return rootView;
    }

    @Override
    protected void initView() {
        motherNameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_mother_name);
        motherNameLayout.setOnClickListener(this);
        motherNameView = (TextView) rootView.findViewById(R.id.et_mother_name);
        motherCertificateView = (TextView) rootView.findViewById(R.id.tv_mother_certificate);
        motherCertificateTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_mother_certificate_type);
        motherCertificateTypeLayout.setOnClickListener(this);
        motherCertificateNumberEdit = (EditText) rootView.findViewById(R.id.et_mother_certificate_number);
        motherMobileEdit = (EditText) rootView.findViewById(R.id.et_mother_mobile);
        fatherNameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_father_name);
        fatherNameLayout.setOnClickListener(this);
        fatherNameView = (TextView) rootView.findViewById(R.id.et_father_name);
        fatherCertificateView = (TextView) rootView.findViewById(R.id.tv_father_certificate);
        fatherCertificateTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_father_certificate_type);
        fatherCertificateTypeLayout.setOnClickListener(this);
        fatherCertificateNumberEdit = (ClearFocusEditTextView) rootView.findViewById(R.id.et_father_certificate_number);
        fatherMobileEdit = (ClearFocusEditTextView) rootView.findViewById(R.id.et_father_mobile);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        // Certificate numbers cannot be typed; they only arrive through setText in
        // onActivityResult or loadVaccineInfo, which still fires the watchers below.
        motherCertificateNumberEdit.setEnabled(false);
        fatherCertificateNumberEdit.setEnabled(false);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // On every global layout pass, reads the visible window frame and logs its height
                // next to the saved root height.
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                LogUtil.log("dev-->rect.height()=" + r.height() + "   mRootViewHeight=" + rootViewHeight);
                int isKeyBoardShow = rootViewHeight - r.height();
            }
        });

        motherCertificateNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    String id = editable.toString().trim();
                    // Stores the trimmed text, so a number such as " 123 " lands in motherInfo as
                    // "123", replacing the untrimmed value onActivityResult assigned just before
                    // its setText.
                    motherInfo.certificateNumber = id;
                }
            }
        });

        fatherCertificateNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    String id = editable.toString().trim();
                    // Same trimming as for the mother; an emptied field stores "", which makes
                    // validateInput skip the father's ID check.
                    fatherInfo.certificateNumber = id;
                }
            }
        });

        motherMobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    String mobile = editable.toString().trim();
                    // Each edit replaces motherInfo.mobile; clearing the field stores an empty
                    // string, which validateInput rejects as missing.
                    motherInfo.mobile = mobile;
                }
            }
        });

        fatherMobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    String mobile = editable.toString().trim();
                    // The father's mobile is stored for submission, but validateInput does not
                    // check it.
                    fatherInfo.mobile = mobile;
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        nextButton.setEnabled(true);
        motherInfo = new MotherInfo();
        fatherInfo = new FatherInfo();
        // Both types default to "01", the code validateInput checks as an ID card, until a picker
        // choice, a list result or the cache replaces it.
        motherInfo.certificateType = "01";
        fatherInfo.certificateType = "01";

        motherCertificateTypeSelector
                = new IdTypePicker(activity, motherCertificateView, new IdTypePicker.OnIdTypeSelectedListener() {
            @Override
            public void onSelected(String typeCode, String weight) {
                // The picker shows its choice in motherCertificateView and reports the type code,
                // which becomes the mother's certificateType; only the type code is kept.
                motherInfo.certificateType = typeCode;
            }
        });

        fatherCertificateTypeSelector
                = new IdTypePicker(activity, fatherCertificateView, new IdTypePicker.OnIdTypeSelectedListener() {
            @Override
            public void onSelected(String typeCode, String weight) {
                // Father's picker mirrors the mother's and writes only fatherInfo.certificateType.
                fatherInfo.certificateType = typeCode;
            }
        });

        ViewUtils.setCompoundDrawables(activity, motherCertificateView, 0, 0, 0, 0);
        ViewUtils.setCompoundDrawables(activity, fatherCertificateView, 0, 0, 0, 0);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled pick, leave the form and models
        // unchanged.
        if (resultCode == activity.RESULT_OK) {
            if (requestCode == 1002) {
                // The picked member arrives as a serialized BabyInfo under "baby_info"; its card
                // fields fill the mother's model first, and the setText calls below re-store the
                // number and mobile through the watchers.
                BabyInfo babyInfo = (BabyInfo) data.getSerializableExtra("baby_info");
                motherInfo.name = babyInfo.name;
                motherInfo.certificateType = babyInfo.cardType;
                motherInfo.certificateNumber = babyInfo.cardNum;
                motherInfo.mobile = babyInfo.mobile;
                motherNameView.setText(motherInfo.name);
                motherNameView.setTextColor(getResources().getColor(R.color.tc1));
                motherCertificateNumberEdit.setText(motherInfo.certificateNumber);
                motherCertificateNumberEdit.setEnabled(false);
                motherMobileEdit.setText(motherInfo.mobile);
                if (motherCertificateTypeSelector != null) {
                    String text = motherCertificateTypeSelector.getTypeName(motherInfo.certificateType);
                    motherCertificateView.setText(text);
                    ViewUtils.setCompoundDrawables(activity, motherCertificateView, 0, 0, 0, 0);
                    motherCertificateView.setTextColor(getResources().getColor(R.color.tc1));
                    // Once a member is picked, the shown certificate type is fixed and its row
                    // stops taking clicks.
                    motherCertificateTypeLayout.setClickable(false);
                }
                // Address codes are copied only when the member has full address text; otherwise
                // earlier codes stay, so presentStreetCode keeps whatever value it held before.
                if (!TextUtils.isEmpty(babyInfo.permanentAllAddress)) {
                    permanentDistrictCode = babyInfo.anPermanentDistrictCode;
                    permanentAddressCode = babyInfo.anPermanentAddressCode;
                }
                if (!TextUtils.isEmpty(babyInfo.presentAllAddress)) {
                    presentDistrictCode = babyInfo.anPresentDistrictCode;
                    presentStreetCode = babyInfo.anPresentAddressCode;
                    // Only the present street code reaches motherInfo and the street check in
                    // validateInput; the district and permanent codes stay on the public fields.
                    motherInfo.presentStreetCode = presentStreetCode;
                }
            }
            // The father branch sets no address codes, so only the mother's address affects the
            // street check.
            if (requestCode == 1003) {
                BabyInfo babyInfo = (BabyInfo) data.getSerializableExtra("baby_info");
                fatherInfo.name = babyInfo.name;
                fatherInfo.certificateType = babyInfo.cardType;
                fatherInfo.certificateNumber = babyInfo.cardNum;
                fatherInfo.mobile = babyInfo.mobile;
                fatherNameView.setText(fatherInfo.name);
                fatherNameView.setTextColor(getResources().getColor(R.color.tc1));
                fatherCertificateNumberEdit.setText(fatherInfo.certificateNumber);
                fatherCertificateNumberEdit.setEnabled(false);
                fatherMobileEdit.setText(fatherInfo.mobile);
                if (fatherCertificateTypeSelector != null) {
                    String text = fatherCertificateTypeSelector.getTypeName(fatherInfo.certificateType);
                    fatherCertificateView.setText(text);
                    ViewUtils.setCompoundDrawables(activity, fatherCertificateView, 0, 0, 0, 0);
                    fatherCertificateView.setTextColor(getResources().getColor(R.color.tc1));
                    fatherCertificateTypeLayout.setClickable(false);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException unless the host activity implements both interfaces.
        stepListener = (AppointStepListener) context;
        familyInfoListener = (BabyAppointListener) context;
    }

    public void setSubmitInfo(VaccineSubmitInfo submitInfo) {
        this.submitInfo = submitInfo;
    }

    public void setChildCertificateNumber(String childCertificateNumber) {
        // Read by validateInput to reject a parent ID equal to the child's, so it must be set
        // before Next is pressed to take effect.
        this.childCertificateNumber = childCertificateNumber;
    }

    /**
     * Prefills the form from the cache entry stored for idNumber, or resets it when none exists;
     * it writes views and both model objects directly, so initView and initData must have run
     * first.
     */
    public void loadVaccineInfo(String idNumber) {
        VaccineSubmitCache cache = new VaccineSubmitCache();
        VaccineSubmitInfo vaccineSubmitInfo = cache.getVaccineSubmitInfo(idNumber);
        if (vaccineSubmitInfo != null) {
            motherNameView.setText(vaccineSubmitInfo.motherName);
            motherNameView.setTextColor(getResources().getColor(R.color.tc1));
            // Through the watchers these setText calls also fill the certificate numbers and
            // mobiles of motherInfo and fatherInfo; names and the street code have no watcher and
            // are copied explicitly below.
            motherCertificateNumberEdit.setText(vaccineSubmitInfo.motherDocumentNumber);
            motherMobileEdit.setText(vaccineSubmitInfo.motherTelephone);
            fatherNameView.setText(vaccineSubmitInfo.fatherName);
            fatherNameView.setTextColor(getResources().getColor(R.color.tc1));
            fatherCertificateNumberEdit.setText(vaccineSubmitInfo.fatherDocumentNumber);
            fatherMobileEdit.setText(vaccineSubmitInfo.fatherTelephone);
            motherInfo.name = vaccineSubmitInfo.motherName;
            fatherInfo.name = vaccineSubmitInfo.fatherName;
            presentStreetCode = vaccineSubmitInfo.motherPresentStreetCode;
            motherInfo.presentStreetCode = vaccineSubmitInfo.motherPresentStreetCode;

            // Certificate type codes come from motherCardNo and fatherCardNo, and each picker maps
            // its code back to a display name; the text colour is left as it was.
            motherInfo.certificateType = vaccineSubmitInfo.motherCardNo;
            fatherInfo.certificateType = vaccineSubmitInfo.fatherCardNo;
            if (motherCertificateTypeSelector != null) {
                String text = motherCertificateTypeSelector.getTypeName(motherInfo.certificateType);
                motherCertificateView.setText(text);
            }
            if (fatherCertificateTypeSelector != null) {
                String text = fatherCertificateTypeSelector.getTypeName(fatherInfo.certificateType);
                fatherCertificateView.setText(text);
            }
        } else {
            // Clearing the fields also empties the numbers and mobiles in motherInfo and
            // fatherInfo through the watchers. Names and presentStreetCode are cleared directly in
            // this branch.
            motherNameView.setText("");
            motherInfo.name = "";
            fatherInfo.name = "";
            presentStreetCode = "";
            motherInfo.presentStreetCode = "";
            motherCertificateNumberEdit.setText("");
            motherMobileEdit.setText("");
            fatherNameView.setText("");
            fatherCertificateNumberEdit.setText("");
            fatherMobileEdit.setText("");
            // Resetting goes back to the initData default type and the tc3 colour, so the type
            // shows as not yet chosen.
            motherInfo.certificateType = "01";
            fatherInfo.certificateType = "01";
            if (motherCertificateTypeSelector != null) {
                String text = motherCertificateTypeSelector.getTypeName(motherInfo.certificateType);
                motherCertificateView.setText(text);
                motherCertificateView.setTextColor(getResources().getColor(R.color.tc3));
            }
            if (fatherCertificateTypeSelector != null) {
                String text = fatherCertificateTypeSelector.getTypeName(fatherInfo.certificateType);
                fatherCertificateView.setText(text);
                fatherCertificateView.setTextColor(getResources().getColor(R.color.tc3));
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Both name rows open the same family list with a different query type, and the request
        // code tells onActivityResult which parent to fill.
        switch (view.getId()) {
            case R.id.rl_mother_name:
                intent = new Intent(activity, FamilyListForAppointActivity.class)
                        .putExtra(BabyListActivity.QUERY_TYPE_KEY, BabyListActivity.QUERY_TYPE_MOTHER);
                startActivityForResult(intent, 1002);
                break;
            case R.id.rl_father_name:
                intent = new Intent(activity, FamilyListForAppointActivity.class)
                        .putExtra(BabyListActivity.QUERY_TYPE_KEY, BabyListActivity.QUERY_TYPE_FATHER);
                startActivityForResult(intent, 1003);
                break;
            case R.id.btn_next:
                validateInput();
                break;
        }
    }

    private void validateInput() {
        // The mother's name, number and mobile are required whatever the type; null or an empty
        // string trips this check.
        if (TextUtils.isEmpty(motherInfo.name)
                || TextUtils.isEmpty(motherInfo.certificateNumber)
                || TextUtils.isEmpty(motherInfo.mobile)) {
            ViewUtils.showToast(activity, "请输入必填信息");
            return;
        }
        // Only type "01" numbers go through IdCardUtil; any other type passes with any non-empty
        // number.
        if ("01".equals(motherInfo.certificateType)) {
            if (TextUtils.isEmpty(motherInfo.certificateNumber)
                    || !IdCardUtil.isValidIdCard(motherInfo.certificateNumber)) {
                ViewUtils.showToast(activity, "请输入正确的证件号码");
                return;
            }

            String gender = IdCardUtil.getGender(motherInfo.certificateNumber);
            // A mother whose ID yields the male gender value is rejected, as is one reusing the
            // child's number below.
            if ("男".equals(gender)) {
                ViewUtils.showToast(activity, "申请人必须为女性");
                return;
            }

            if (motherInfo.certificateNumber.equals(childCertificateNumber)) {
                ViewUtils.showToast(activity, "请输入正确的证件号码");
                return;
            }
        }
        // A father's ID card must be valid, not female and not the child's own number
        if ("01".equals(fatherInfo.certificateType)
                && !TextUtils.isEmpty(fatherInfo.certificateNumber)
                && !(IdCardUtil.isValidIdCard(fatherInfo.certificateNumber)
                && !"女".equals(IdCardUtil.getGender(fatherInfo.certificateNumber))
                && !fatherInfo.certificateNumber.equals(childCertificateNumber))) {
            // Reached only when the father gave a type "01" number that fails one of the three
            // checks; an empty number or another type goes straight on to the street check.
            ViewUtils.showToast(activity, "请输入正确的证件号码");
            return;
        }
        // An empty street list passes outright; otherwise presentStreetCode must contain the first
        // nine characters of some listed code. For example, code 123456789012 gives prefix
        // 123456789, which matches a presentStreetCode of 123456789000. Each listed code needs at
        // least nine characters, or substring throws.
        boolean flag = submitInfo.checkedHospitalStreetCode.isEmpty();
        for (String societyCode : submitInfo.checkedHospitalStreetCode) {
            if (presentStreetCode.contains(societyCode.substring(0, 9))) {
                flag = true;
                break;
            }
        }
        if (flag) {
            // With no step listener nothing is submitted and no toast appears; the parents are
            // reported before the step change is requested.
            if (stepListener != null) {
                if (familyInfoListener != null) {
                    familyInfoListener.onParentsSubmitted(motherInfo, fatherInfo);
                }
                stepListener.onStepRequested(4, null, false, false);
            }
        }else{
            // On a mismatch the toast points the user to editing the family address, and the form
            // stays on this step.
            ViewUtils.showToast(activity,"母亲现住地址信息与所属社区不匹配，请到“我的-我的家庭”中进行地址修改");
        }

    }
}
