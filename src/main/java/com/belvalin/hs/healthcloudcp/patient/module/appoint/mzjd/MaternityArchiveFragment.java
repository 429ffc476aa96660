/*
 * Collects the mother's details for a maternity-archive appointment step, has the server verify
 * them, and then asks the host to move on. newInstance packs the arguments, and setArguments
 * unpacks them. initView binds the layout, and initData pre-fills fields from the verification
 * result and installs the picker listener. Every picker, text watcher, radio group and returned
 * activity writes into the single motherInfo object. validateForm checks that object, and
 * submitForm attaches it to the shared MzjdSubmitInfo given through setSubmitInfo. A successful
 * verification notifies the host through MzjdAppointListener and then requests the next step.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint.mzjd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.DateUtils;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.wheelview.CulturePicker;
import com.belvalin.hs.healthcloud.common.view.wheelview.GenderWheel;
import com.belvalin.hs.healthcloud.common.view.wheelview.WheelDialog;
import com.belvalin.hs.healthcloud.common.view.wheelview.WheelPicker;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.api.PickerFactory;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.BabyInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.DBData;
import com.belvalin.hs.healthcloudcp.patient.entity.MzjdSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.VerifyResultEntity;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointStepFragment;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.MzjdAppointListener;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.PatientInfoFormatter;
import com.belvalin.hs.healthcloudcp.patient.module.main.address.AddressActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.BabyListActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.FamilyListForAppointActivity;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;

public class MaternityArchiveFragment extends AppointStepFragment implements View.OnClickListener {


    /**
     * Filled in setArguments. When it is null, initData only applies the default country and
     * ethnicity labels, and the name row stays enabled so the family list can supply the mother.
     */
    private VerifyResultEntity verifyResult;

    /**
     * Every value goes into the argument bundle under the keys that setArguments reads back. A key
     * renamed here must be renamed there too, or the field silently comes back null or false.
     */
    public static MaternityArchiveFragment newInstance(Context context, int nextStep,
                                                       VerifyResultEntity verifyResult, String cardType, String doucmentNumber, boolean fromReappoint) {
        MaternityArchiveFragment fragment = new MaternityArchiveFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("next_step", nextStep);
        bundle.putSerializable("verify_result", verifyResult);
        bundle.putString("card_type", cardType);
        bundle.putString("doucment_number", doucmentNumber);
        bundle.putBoolean("is_from_reappoint", fromReappoint);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle bundle) {
        // The inflated layout is kept in the inherited rootView, which bindViews searches for
        // every widget.
        rootView = inflater.inflate(R.layout.fragment_mzjd_appointment_1, null);
        return rootView;
    }

    /**
     * Its text watcher copies the trimmed text into motherInfo.contactNumber on every change,
     * including programmatic setText calls.
     */
    private EditText phoneEdit; // 联系电话
    private RadioGroup cityRegisterGroup; // 本市农业户口
    private RadioButton farmerYesButton, farmerNoButton;

    private TextView registerAddressView; // 户籍地址
    private RelativeLayout registerAddressLayout;

    private TextView presentAddressView; // 现住地址
    private RelativeLayout presentAddressLayout;

    /**
     * Each group gets a listener in bindViews that maps the checked button to a string code in
     * motherInfo. A group that is never touched leaves its field as MzjdSubmitInfo.MotherInfo
     * created it.
     */
    private RadioGroup sixMonthsGroup;
    private RadioGroup oneYearGroup;
    private EditText inspectionPlaceEdit;
    private RadioGroup postpartumGroup;
    private RadioGroup prenatalAllowanceGroup;
    private RadioGroup ruralAllowanceGroup;

    private Button nextButton;

    @Override
    protected void initView() {
        // Binding must happen before initData, which reads nextButton, genderView and the other
        // widgets assigned here.
        bindViews();
    }

    /**
     * When fromReappoint is true, submitForm writes cardType and documentNumber over the mother's
     * card fields, replacing whatever the verification result or the family list supplied. A
     * cardType of "01" also locks the birthday row in initData.
     */
    private String cardType;
    private String documentNumber = "";
    private boolean fromReappoint = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen changes nothing. The request codes match those used in onClick: 1000
        // for the household address, 1001 for the present address and 1002 for the family member
        // list.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1000) {
            // The address screen returns the same keys it was opened with. Storing them back lets
            // the next click reopen it with this selection. The street code fills both
            // permanentAddressCode and anPermanentAddressCode.
            registerProvinceCode = data.getStringExtra("province_code");
            registerStreetCode = data.getStringExtra("street_code");
            registerStreetName = data.getStringExtra("street_name");
            registerOtherAddress = data.getStringExtra("other_address");
            registerDisplayAddress = data.getStringExtra("display_address");
            motherInfo.permanentAddressCode = registerStreetCode;
            motherInfo.permanentAddress = registerOtherAddress;
            motherInfo.anPermanentDistrictCode = registerProvinceCode;
            motherInfo.anPermanentAddressCode = registerStreetCode;

            // Switching to the tc1 colour and clearing the row's compound drawables is the pattern
            // used throughout to show a field as filled.
            registerAddressView.setTextColor(getResources().getColor(R.color.tc1));
            registerAddressView.setText(registerDisplayAddress);
            ViewUtils.setCompoundDrawables(activity, registerAddressView, 0, 0, 0, 0);
        }

        if (requestCode == 1001) {
            presentProvinceCode = data.getStringExtra("province_code");
            presentStreetCode = data.getStringExtra("street_code");
            presentStreetName = data.getStringExtra("street_name");
            presentOtherAddress = data.getStringExtra("other_address");
            presentDisplayAddress = data.getStringExtra("display_address");
            motherInfo.presentAddressCode = presentStreetCode;
            motherInfo.presentAddress = presentOtherAddress;
            motherInfo.anPresentDistrictCode = presentProvinceCode;
            motherInfo.anPresentAddressCode = presentStreetCode;
            presentAddressView.setTextColor(getResources().getColor(R.color.tc1));
            presentAddressView.setText(presentDisplayAddress);
            ViewUtils.setCompoundDrawables(activity, presentAddressView, 0, 0, 0, 0);
        }

        if (requestCode == 1002) {
            // A chosen family member replaces the mother's identity. Name, card type and number,
            // sex, birth date, phone and information source are copied unconditionally, so empty
            // values in the BabyInfo overwrite earlier ones.
            BabyInfo babyInfo = (BabyInfo) data.getSerializableExtra("baby_info");

            motherInfo.name = babyInfo.name;
            motherInfo.cardNo = babyInfo.cardType;
            motherInfo.documentNumber = babyInfo.cardNum;
            motherInfo.sex = babyInfo.gender;
            motherInfo.birthDate = babyInfo.birthDate;
            motherInfo.contactNumber = babyInfo.mobile;
            motherInfo.informationSources = babyInfo.informationSources;

//            姓名
            nameView.setText(motherInfo.name);
            nameView.setTextColor(getResources().getColor(R.color.tc1));
//            联系电话
            phoneEdit.setText(babyInfo.mobile);
//            出生日期
            birthdayView.setText(PatientInfoFormatter.formatDateChinese(babyInfo.birthDate));
            ViewUtils.setCompoundDrawables(activity, birthdayView, 0, 0, 0, 0);
            // Once a member is chosen, the birthday row stops taking taps, so the birth date can
            // only change by choosing another member.
            birthdayLayout.setClickable(false);
            birthdayView.setTextColor(getResources().getColor(R.color.tc1));

//          国籍
            if (!TextUtils.isEmpty(babyInfo.nationality)) {
                countryView.setTextColor(getResources().getColor(R.color.tc1));
                countryView.setText(PatientInfoFormatter.getCitizenshipName(babyInfo.nationality));
                motherInfo.nationality = babyInfo.nationality;
            } else {
                countryView.setTextColor(getResources().getColor(R.color.tc1));
                countryView.setText("中国");
                motherInfo.nationality = "891";
            }
//          民族
            if (!TextUtils.isEmpty(babyInfo.nation)) {
                nationView.setTextColor(getResources().getColor(R.color.tc1));
                nationView.setText(PatientInfoFormatter.getNationalityName(babyInfo.nation));
                motherInfo.nation = babyInfo.nation;
            }
//          文化程度
            if (!TextUtils.isEmpty(babyInfo.education)) {
                educationView.setTextColor(getResources().getColor(R.color.tc1));
                // The culture picker is built here only to look up the display name for the stored
                // education code.
                CulturePicker culturePicker = new CulturePicker(activity);
                educationView.setText(culturePicker.getName(babyInfo.education));
                motherInfo.degreeEducation = babyInfo.education;
            }
//          职业
            if (!TextUtils.isEmpty(babyInfo.job)) {
                professionView.setTextColor(getResources().getColor(R.color.tc1));
                professionView.setText(PatientInfoFormatter.getJobName(babyInfo.job));
                motherInfo.occupation = babyInfo.job;
            }

//          是否拥有本市户口
            if ("0".equals(babyInfo.registerType)) {
                cityRegisterNoButton.setChecked(true);
                cityRegisterYesButton.setChecked(false);
                motherInfo.cityAgriculturalHouseholdRegister = "0";
            } else if (!"1".equals(babyInfo.registerType)) {
                cityRegisterNoButton.setEnabled(true);
                cityRegisterYesButton.setEnabled(true);
            } else {
                cityRegisterNoButton.setChecked(false);
                cityRegisterYesButton.setChecked(true);
                motherInfo.cityAgriculturalHouseholdRegister = "1";
            }
//          户籍地址
            motherInfo.permanentAddressCode = babyInfo.permanentAddressCode;
            motherInfo.permanentAddress = babyInfo.permanentAddress;
            motherInfo.anPermanentDistrictCode = babyInfo.permanentDistrictCode;
            motherInfo.anPermanentAddressCode = babyInfo.permanentAddressCode;
            registerAddressView.setText(babyInfo.permanentAllAddress);
            registerAddressView.setTextColor(getResources().getColor(R.color.tc1));
//              现住地址
            motherInfo.presentAddressCode = babyInfo.presentAddressCode;
            motherInfo.presentAddress = babyInfo.presentAddress;
            motherInfo.anPresentDistrictCode = babyInfo.presentDistrictCode;
            motherInfo.anPresentAddressCode = babyInfo.presentAddressCode;
            presentAddressView.setText(babyInfo.presentAllAddress);
            presentAddressView.setTextColor(getResources().getColor(R.color.tc1));


            if (!TextUtils.isEmpty(babyInfo.permanentAllAddress)) {
                registerProvinceCode = babyInfo.anPermanentDistrictCode;
                registerStreetCode = babyInfo.anPermanentAddressCode;
                // The street name handed to the address screen is the street name with the
                // address-code name appended when present. For example, street name A with code
                // name B gives AB, and with no code name it gives A.
                registerStreetName = babyInfo.permanentStreetName + (TextUtils.isEmpty(babyInfo.permanentAddressCodeName)?"":babyInfo.permanentAddressCodeName);
                registerVillagesTowns = babyInfo.permanentHjdxng;
                registerOtherAddress = babyInfo.permanentAddress;
                registerDisplayAddress = babyInfo.permanentAllAddress;
            }
            if (!TextUtils.isEmpty(babyInfo.presentAllAddress)) {
                presentProvinceCode = babyInfo.anPresentDistrictCode;
                presentStreetCode = babyInfo.anPresentAddressCode;
                presentStreetName = babyInfo.presentStreetName+ (TextUtils.isEmpty(babyInfo.presentAddressCodeName)?"":babyInfo.presentAddressCodeName);
                presentOtherAddress = babyInfo.presentAddress;
                presentDisplayAddress = babyInfo.presentAllAddress;
                presentVillagesTowns = babyInfo.presentJzdxng;
            }
        }
    }

    /**
     * Only the row layouts and the next button use this fragment as their click listener. The
     * phone and inspection-place fields and the radio groups feed motherInfo through their own
     * listeners.
     */
    private void bindViews() {
        // 末次月经
        menstrualDateView = (TextView) findViewById2(R.id.et_pragnent_menstrual_choice);
        menstrualLayout = (RelativeLayout) findViewById2(R.id.rl_pragnent_menstrual);
        menstrualLayout.setOnClickListener(this);
        // 姓 名
        nameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pragnent_name);
        nameLayout.setOnClickListener(this);
        nameView = (TextView) rootView.findViewById(R.id.et_pragnent_name);

        // 性 别
        genderView = (TextView) rootView.findViewById(R.id.tv_pragnent_gender);
        genderLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pragnent_gender);
        genderLayout.setOnClickListener(this);

        // 出生日期
        birthdayView = (TextView) rootView.findViewById(R.id.tv_pragnent_birthday);
        birthdayLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pragnent_birthday);
        birthdayLayout.setOnClickListener(this);

        // 国籍
        countryView = (TextView) rootView.findViewById(R.id.tv_pragnent_country);
        countryLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pragnent_country);
        countryLayout.setOnClickListener(this);

        // 民族
        nationView = (TextView) rootView.findViewById(R.id.tv_pragnent_nation);
        nationLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pragnent_nation);
        nationLayout.setOnClickListener(this);

        // 文化程度
        educationView = (TextView) rootView.findViewById(R.id.tv_pragnent_education);
        educationLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pragnent_education);
        educationLayout.setOnClickListener(this);

        // 职 业
        professionView = (TextView) rootView.findViewById(R.id.tv_pragnent_profession);
        professionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pragnent_profession);
        professionLayout.setOnClickListener(this);

        // 联系电话
        phoneEdit = (EditText) rootView.findViewById(R.id.et_pragnent_phone);

        // 本市农业户口
        cityRegisterGroup = (RadioGroup) rootView.findViewById(R.id.rg_pragnent_bsnyhj);
        cityRegisterYesButton = (RadioButton) rootView.findViewById(R.id.rb_pragnent_bsnyhj_yes);
        cityRegisterNoButton = (RadioButton) rootView.findViewById(R.id.rb_pragnent_bsnyhj_no);

        // 户籍地址
        registerAddressView = (TextView) rootView.findViewById(R.id.tv_pragnent_register_address);
        registerAddressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pragnent_register_address);
        registerAddressLayout.setOnClickListener(this);

        // 现住地址
        presentAddressView = (TextView) rootView.findViewById(R.id.tv_pragnent_now_address);
        presentAddressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pragnent_now_address);
        presentAddressLayout.setOnClickListener(this);

        // 其它信息
        sixMonthsGroup = (RadioGroup) rootView.findViewById(R.id.rg_pragnent_other1);
        oneYearGroup = (RadioGroup) rootView.findViewById(R.id.rg_pragnent_other2);
        inspectionPlaceEdit = (EditText) rootView.findViewById(R.id.et_pragnent_other3); // 检测地点
        postpartumGroup = (RadioGroup) rootView.findViewById(R.id.rg_pragnent_other4); // 产后康复
        prenatalAllowanceGroup = (RadioGroup) rootView.findViewById(R.id.rg_pragnent_other5); // 孕产期保健费
        ruralAllowanceGroup = (RadioGroup) rootView.findViewById(R.id.rg_pragnent_other6); // 农村孕产妇生育补助金

        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        // These look up the same two radio ids as cityRegisterYesButton and cityRegisterNoButton,
        // so both pairs of fields refer to the same buttons.
        farmerYesButton = (RadioButton) rootView.findViewById(R.id.rb_pragnent_bsnyhj_yes);
        farmerNoButton = (RadioButton) rootView.findViewById(R.id.rb_pragnent_bsnyhj_no);

        // Only afterTextChanged does any work. Because the text is trimmed, an entry of nothing
        // but spaces leaves an empty contactNumber, which validateForm treats as missing.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String phone = s.toString().trim();
                    motherInfo.contactNumber = phone;
                }
            }
        });

        inspectionPlaceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String place = s.toString().trim();
                    motherInfo.inspectionPlace = place;
                }
            }
        });

        // Any checked id other than the No button stores "1". That includes -1, which RadioGroup
        // reports when the check is cleared.
        cityRegisterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == cityRegisterNoButton.getId()) {
                    motherInfo.cityAgriculturalHouseholdRegister = "0";
                } else {
                    motherInfo.cityAgriculturalHouseholdRegister = "1";
                }
            }
        });

        // The remaining groups follow the same rule: only the named button gives its own code, and
        // every other id gives the alternative. The postpartum group uses "1" for its bd button
        // and "2" otherwise, rather than "0" and "1".
        sixMonthsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_pragnent_other1_no) {
                    motherInfo.greaterThanSixMonths = "0";
                } else {
                    motherInfo.greaterThanSixMonths = "1";
                }
            }
        });

        oneYearGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_pragnent_other2_no) {
                    motherInfo.greaterThanOneYears = "0";
                } else {
                    motherInfo.greaterThanOneYears = "1";
                }
            }
        });

        postpartumGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_pragnent_other4_bd) {
                    motherInfo.postpartumCultivation = "1";
                } else {
                    motherInfo.postpartumCultivation = "2";
                }
            }
        });

        prenatalAllowanceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_pragnent_other5_no) {
                    motherInfo.prenatalCareAllowance = "0";
                } else {
                    motherInfo.prenatalCareAllowance = "1";
                }
            }
        });

        ruralAllowanceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_pragnent_other6_no) {
                    motherInfo.ruralPregnantWomenChildbirthAllowance = "0";
                } else {
                    motherInfo.ruralPregnantWomenChildbirthAllowance = "1";
                }
            }
        });
    }

    private TextView genderView; // 性别
    private RelativeLayout genderLayout;
    private TextView birthdayView; // 出生日期
    private RelativeLayout birthdayLayout;
    private TextView countryView; // 国籍
    private RelativeLayout countryLayout;
    private TextView nationView; // 民族
    private RelativeLayout nationLayout;
    private TextView educationView; // 文化程度
    private RelativeLayout educationLayout;
    private TextView professionView; // 职业
    private RelativeLayout professionLayout;
    private RadioButton cityRegisterYesButton; // 本市农业户口
    private RadioButton cityRegisterNoButton; // 本市农业户口

    /**
     * Shows the formatted last menstruation date, while the raw value used by validateForm lives
     * in motherInfo.lastMenstruationTime.
     */
    private TextView menstrualDateView;

    private TextView nameView;
    private RelativeLayout nameLayout;
    private RelativeLayout menstrualLayout;

    /**
     * Created in initData. onClick dereferences it for every picker row, so it must exist before
     * the first tap.
     */
    private PickerFactory pickerHelper;

    @Override
    public void onClick(View v) {
        WheelDialog wheelDialog;
        WheelPicker wheelPicker;
        Intent intent;

        // Picker rows pass the current label so the dialog can start at it, and the choice comes
        // back through the PickerListener installed in initData. Address and name rows start
        // activities whose results arrive in onActivityResult.
        switch (v.getId()) {
            case R.id.rl_pragnent_gender: // 性别
                wheelPicker = pickerHelper.getOptionPicker(activity);
                wheelPicker.show();
                break;

            case R.id.rl_pragnent_birthday: // 出生日期
                wheelPicker = pickerHelper.getDefaultBirthDatePicker(activity);
                wheelPicker.show();
                break;

            case R.id.rl_pragnent_country: // 国籍
                wheelDialog = pickerHelper.getCitizenshipPicker(activity, countryView.getText().toString());
                wheelDialog.show();
                break;

            case R.id.rl_pragnent_nation: // 民族
                wheelDialog = pickerHelper.getNationalityPicker(activity, nationView.getText().toString());
                wheelDialog.show();
                break;

            case R.id.rl_pragnent_education: // 文化程度
                wheelDialog = pickerHelper.getRegionPicker(activity, educationView.getText().toString());
                wheelDialog.show();
                break;

            case R.id.rl_pragnent_profession: // 职业
                wheelDialog = pickerHelper.getJobPicker(activity, professionView.getText().toString());
                wheelDialog.show();
                break;

            case R.id.rl_pragnent_register_address: // 户籍地址
                // The title extra and request code 1000 are what separate this household-address
                // run from the present-address run, which uses the same screen.
                intent = new Intent(activity, AddressActivity.class)
                        .putExtra("province_code", registerProvinceCode).putExtra("street_code", registerStreetCode)
                        .putExtra("street_name", registerStreetName).putExtra("villages_towns", registerVillagesTowns)
                        .putExtra("other_address", registerOtherAddress).putExtra("display_address", registerDisplayAddress)
                        .putExtra("title", "户籍地址");
                startActivityForResult(intent, 1000);
                break;

            case R.id.rl_pragnent_now_address: // 现住地址
                intent = new Intent(activity, AddressActivity.class)
                        .putExtra("province_code", presentProvinceCode).putExtra("street_code", presentStreetCode)
                        .putExtra("street_name", presentStreetName).putExtra("villages_towns", presentVillagesTowns)
                        .putExtra("other_address", presentOtherAddress).putExtra("display_address", presentDisplayAddress)
                        .putExtra("title", "现住地址");
                startActivityForResult(intent, 1001);
                break;

            case R.id.btn_next: // 下一步
                // Pressing next only validates, and validateForm decides whether submitForm is
                // reached.
                validateForm();
                break;

            case R.id.rl_pragnent_menstrual:
                // Type 1 is the value onDateSelected matches to route the date to the
                // last-menstruation field.
                wheelPicker = pickerHelper.createDatePicker(activity, 1);
                wheelPicker.show();
                break;

            case R.id.rl_pragnent_name:
                // Opens the member list restricted to adults, and the result arrives with request
                // code 1002. When a verification result exists, initData disables nameLayout, so
                // this row then takes no taps.
                intent = new Intent(activity, FamilyListForAppointActivity.class)
                        .putExtra(BabyListActivity.QUERY_TYPE_KEY,BabyListActivity.QUERY_TYPE_ADULT);
                startActivityForResult(intent, 1002);
                break;
        }
    }

    /**
     * Every input writes to this one object. submitForm hands this same instance to submitInfo and
     * to the callback.
     */
    private MzjdSubmitInfo.MotherInfo motherInfo = new MzjdSubmitInfo.MotherInfo();

    /**
     * Checks run in order and stop at the first failure with a toast: required fields, then the
     * 42-day rule, then the phone format, then the hospital street match. Only these eight fields
     * are required; the other-information groups and the inspection place are not.
     */
    private void validateForm() {
        if (TextUtils.isEmpty(motherInfo.name) || TextUtils.isEmpty(motherInfo.sex) ||
            TextUtils.isEmpty(motherInfo.birthDate) || TextUtils.isEmpty(motherInfo.contactNumber) ||
            TextUtils.isEmpty(motherInfo.cityAgriculturalHouseholdRegister) ||
            TextUtils.isEmpty(motherInfo.anPermanentDistrictCode) || TextUtils.isEmpty(motherInfo.anPresentDistrictCode) ||
                TextUtils.isEmpty(motherInfo.lastMenstruationTime)) {
            ViewUtils.showToast(activity, "请输入必填项");
            return;
        }

        // The parsed date is handled as milliseconds, because both it and currentTimeMillis are
        // divided by 1000 before they are subtracted.
        long menstrualTime = DateUtils.parseDate(motherInfo.lastMenstruationTime, "yyyy-MM-dd");

        // The limit is 60*60*24*42 = 3,628,800 seconds. A last period 30 days ago gives about
        // 2,592,000 seconds, which is below the limit, so the toast shows; 43 days ago passes.
        if ((System.currentTimeMillis() / 1000 - menstrualTime / 1000) < 60 * 60 * 24 * 42) { // 末次月经须超过6周（42天）
            ViewUtils.showToast(activity, "孕妇末次月经时间须大于6周，才能预约母子建档");
        } else if (motherInfo.contactNumber.length() < 11 || !motherInfo.contactNumber.startsWith("1")) {
            ViewUtils.showToast(activity, "请输入正确的联系电话");
        } else {
            // With no hospital street codes selected, the address check is skipped. Otherwise the
            // household street is compared when the household province code equals 110114000000,
            // and the present street is compared in every other case.
            if (!submitInfo.checkedHospitalStreetCode.isEmpty()) {
                if("110114000000".equals(registerProvinceCode)) {
                    boolean exists = false;
                    // A match needs the chosen street code to contain the first nine characters of
                    // any selected hospital code. For example, hospital code ABCDEFGHIJKL matches
                    // any street code containing ABCDEFGHI. Each hospital code must be at least
                    // nine characters long, or substring throws.
                    for (String hospitalStreetCode: submitInfo.checkedHospitalStreetCode) {
                        if (registerStreetCode.contains(hospitalStreetCode.substring(0, 9))) {
                            exists = true;
                            break;
                        }
                    }
                    if(exists) {
                        submitForm();
                    } else {
                        ViewUtils.showToast(activity, "请选择户籍地址街道所属医院");
                    }

                } else {
                    boolean exists = false;
                    for (String hospitalStreetCode: submitInfo.checkedHospitalStreetCode) {
                        if (presentStreetCode.contains(hospitalStreetCode.substring(0, 9))) {
                            exists = true;
                            break;
                        }
                    }
                    if(exists) {
                        submitForm();
                    } else {
                        ViewUtils.showToast(activity, "请选择现住地址街道所属医院");
                    }
                }
            } else {
                submitForm();
            }
        }
    }

    private MzjdAppointListener callback;
    private MzjdSubmitInfo submitInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement MzjdAppointListener; any other host makes this cast
        // throw ClassCastException.
        callback = (MzjdAppointListener) context;
    }

    /**
     * 接受传入的提交信息
     *
     * @param info 提交信息
     */
    public void setSubmitInfo(MzjdSubmitInfo info) {
        // Must be called before next is pressed, because validateForm reads the selected hospital
        // street codes from it and submitForm writes into it.
        submitInfo = info;
    }

    private void submitForm() {
        try {
            submitInfo.motherInfo = motherInfo;
            // registerId comes from the logged-in user. The reappoint branch then overwrites the
            // card type and number with the values taken from the arguments.
            submitInfo.registerId = UserManager.getInstance().getUser().uid;
            if (fromReappoint) {
                submitInfo.motherInfo.cardNo = cardType;
                submitInfo.motherInfo.documentNumber = documentNumber;

            }

            // The server verification decides whether the step advances. Errors are left to
            // ToastCallback, and only success notifies the host and requests nextStep. The host
            // callback runs only when stepListener is set.
            new PatientApi().verifyMzjdInfo(submitInfo, new ToastCallback<Integer>() {
                @Override
                public void onError(Exception e) {
                    super.onError(e);
                }

                @Override
                public void onSuccess(Integer id) {
                    super.onSuccess(id);
                    if (stepListener != null) {
                        if (callback != null) {
                            callback.onMotherInfoSubmitted(motherInfo);
                        }
                        stepListener.onStepRequested(nextStep, null, false, false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 户籍地址 */
    public String registerProvinceCode = "";
    public String registerStreetCode = "";
    public String registerStreetName = "";
    public String registerVillagesTowns = "";
    public String registerOtherAddress = "";
    public String registerDisplayAddress = "";

    /* 现住地址 */
    public String presentProvinceCode = "";
    public String presentStreetCode = "";
    public String presentStreetName = "";
    public String presentVillagesTowns = "";
    public String presentOtherAddress = "";
    public String presentDisplayAddress = "";

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Reads widgets bound in initView, so initView must have run first.
        nextButton.setEnabled(true);

//        性别默认选女
        genderView.setText(PatientInfoFormatter.getGenderName("2"));
        genderView.setTextColor(getResources().getColor(R.color.tc1));
        ViewUtils.setCompoundDrawables(activity, genderView, 0, 0, 0, 0);
        genderLayout.setClickable(false);
        motherInfo.sex = "2";

        // Information source, card type and card number come from the verification result whenever
        // one exists. The name row is disabled so the family list cannot replace them.
        if (verifyResult != null) {
            this.motherInfo.informationSources = String.valueOf(verifyResult.informationSources);
            // The verified card type and number are the mother's, as AppointProposerFragment takes
            // them for the applicant.
            this.motherInfo.cardNo = verifyResult.zjlx;
            this.motherInfo.documentNumber = verifyResult.zjhm;

            nameLayout.setEnabled(false);
        }

        if (verifyResult != null) {
            if (!TextUtils.isEmpty(verifyResult.xm)) {
                nameView.setText(verifyResult.xm);
                // An informationSources of 0 also disables the name text view itself.
                if (verifyResult.informationSources ==0) {
                    nameView.setClickable(false);
                    nameView.setEnabled(false);
                }
                ViewUtils.setCompoundDrawables(activity, nameView, 0, 0, 0, 0);
                nameView.setTextColor(getResources().getColor(R.color.tc1));
                motherInfo.name = verifyResult.xm;
            }
            if (!TextUtils.isEmpty(verifyResult.xb)) {
                // 性别无法改变
                genderView.setText(PatientInfoFormatter.getGenderName(verifyResult.xb));
                genderView.setTextColor(getResources().getColor(R.color.tc1));
                ViewUtils.setCompoundDrawables(activity, genderView, 0, 0, 0, 0);
                genderLayout.setClickable(false);
                motherInfo.sex = verifyResult.xb;
            }

            if (!TextUtils.isEmpty(verifyResult.csrq)) {
                birthdayView.setText(PatientInfoFormatter.formatDateChinese(verifyResult.csrq));
                birthdayView.setTextColor(getResources().getColor(R.color.tc1));
                // The birthday row stays tappable unless informationSources is 0 or the cardType
                // argument is "01".
                if (verifyResult.informationSources == 0 || "01".equals(cardType)) {
                    ViewUtils.setCompoundDrawables(activity, birthdayView, 0, 0, 0, 0);
                    birthdayLayout.setClickable(false);
                    birthdayLayout.setEnabled(false);
                }
                motherInfo.birthDate = verifyResult.csrq;
            }

            // Each address is taken only when its full display text is present. Here
            // permanentAddressCode takes hjdxngbm, while an address-screen result puts the street
            // code in that field.
            if (!TextUtils.isEmpty(verifyResult.hjdzxxxx)) {
                registerProvinceCode = verifyResult.hjdxiabm;
                registerStreetCode = verifyResult.hjdjwbm;
                registerStreetName = verifyResult.hjdjw;
                registerVillagesTowns = verifyResult.hjdxng;
                registerOtherAddress = verifyResult.hkdz;
                registerDisplayAddress = verifyResult.hjdzxxxx;

                motherInfo.permanentAddress = verifyResult.hkdz;
                motherInfo.permanentAddressCode = verifyResult.hjdxngbm;
                motherInfo.anPermanentDistrictCode = verifyResult.hjdxiabm;
                motherInfo.anPermanentAddressCode = verifyResult.hjdjwbm;

                registerAddressView.setTextColor(getResources().getColor(R.color.tc1));
                registerAddressView.setText(registerDisplayAddress);
                ViewUtils.setCompoundDrawables(activity, registerAddressView, 0, 0, 0, 0);
            }
            if (!TextUtils.isEmpty(verifyResult.jzdzxxxx)) {
                presentProvinceCode = verifyResult.jzdxiabm;
                presentStreetCode = verifyResult.jzdjwbm;
                presentStreetName = verifyResult.jzdjw;
                presentVillagesTowns = verifyResult.jzdxng;
                presentOtherAddress = verifyResult.jzdz;
                presentDisplayAddress = verifyResult.jzdzxxxx;

                motherInfo.presentAddress = verifyResult.jzdz;
                motherInfo.presentAddressCode = verifyResult.jzdxngbm;
                motherInfo.anPresentDistrictCode = verifyResult.jzdxiabm;
                motherInfo.anPresentAddressCode = verifyResult.jzdjwbm;

                presentAddressView.setTextColor(getResources().getColor(R.color.tc1));
                presentAddressView.setText(presentDisplayAddress);
                ViewUtils.setCompoundDrawables(activity, presentAddressView, 0, 0, 0, 0);
            }
            // A missing country or ethnicity name falls back to 中国 with code 891 and 汉族 with code
            // 01, the same defaults used when there is no verification result. Education and
            // occupation have no default.
            if (!TextUtils.isEmpty(verifyResult.gjmc)) {
                countryView.setTextColor(getResources().getColor(R.color.tc1));
                countryView.setText(verifyResult.gjmc);
                this.motherInfo.nationality = verifyResult.gj;
            } else {
                countryView.setTextColor(getResources().getColor(R.color.tc1));
                countryView.setText("中国");
                this.motherInfo.nationality = "891";
            }

            if (!TextUtils.isEmpty(verifyResult.mzmc)) {
                nationView.setTextColor(getResources().getColor(R.color.tc1));
                nationView.setText(verifyResult.mzmc);
                this.motherInfo.nation = verifyResult.mz;
            } else {
                nationView.setTextColor(getResources().getColor(R.color.tc1));
                nationView.setText("汉族");
                this.motherInfo.nation = "01";
            }

            if (!TextUtils.isEmpty(verifyResult.whmc)) {
                educationView.setTextColor(getResources().getColor(R.color.tc1));
                educationView.setText(verifyResult.whmc);
                this.motherInfo.degreeEducation = verifyResult.wh;
            }

            if (!TextUtils.isEmpty(verifyResult.zymc)) {
                professionView.setTextColor(getResources().getColor(R.color.tc1));
                professionView.setText(verifyResult.zymc);
                this.motherInfo.occupation = verifyResult.zy;
            }

            // setText fires the phone watcher first, and then this line stores the verified value
            // over the trimmed copy.
            if (!TextUtils.isEmpty(verifyResult.sjhm)) {
                phoneEdit.setText(verifyResult.sjhm);
                phoneEdit.setTextColor(getResources().getColor(R.color.tc1));
                this.motherInfo.contactNumber = verifyResult.sjhm;
            }

            // The value is read with Boolean.parseBoolean, so any text other than a
            // case-insensitive "true" takes the else branch. Checking a button also fires the
            // group listener, and the assignment that follows stores the same code.
            if (!TextUtils.isEmpty(verifyResult.farmer)) {
                if (Boolean.parseBoolean(verifyResult.farmer)) {
                    farmerYesButton.setChecked(true);
                    farmerNoButton.setChecked(false);
                    this.motherInfo.cityAgriculturalHouseholdRegister = "1";
                } else {
                    farmerYesButton.setChecked(false);
                    farmerNoButton.setChecked(true);
                    this.motherInfo.cityAgriculturalHouseholdRegister = "0";
                }
            }
        } else {
            countryView.setTextColor(getResources().getColor(R.color.tc1));
            countryView.setText("中国");
            this.motherInfo.nationality = "891";

            nationView.setTextColor(getResources().getColor(R.color.tc1));
            nationView.setText("汉族");
            this.motherInfo.nation = "01";
        }

//        性别默认选女
        genderView.setText("女");
        genderView.setTextColor(getResources().getColor(R.color.tc1));
        ViewUtils.setCompoundDrawables(activity, genderView, 0, 0, 0, 0);
        genderLayout.setClickable(false);
        motherInfo.sex = "2";

//      实例化pickerHelper。
        pickerHelper = new PickerFactory();
        pickerHelper.setListener(new PickerFactory.PickerListener() {
            @Override
            public void onSexSelected(GenderWheel.GenderItem gender) {
                genderView.setTextColor(getResources().getColor(R.color.tc1));
                genderView.setText(gender.name);
                motherInfo.sex = gender.code;
            }

            @Override
            public void onNationalitySelected(DBData.Nationality nationality) {
                nationView.setTextColor(getResources().getColor(R.color.tc1));
                nationView.setText(nationality.name);
                motherInfo.nation = nationality.id + "";
            }

            @Override
            public void onCitizenshipSelected(DBData.Citizenship citizenship) {
                countryView.setTextColor(getResources().getColor(R.color.tc1));
                countryView.setText(citizenship.name);
                motherInfo.nationality = citizenship.id + "";
            }

            @Override
            public void onBirthDateSelected(String date, String formattedDate) {
                birthdayView.setTextColor(getResources().getColor(R.color.tc1));
                birthdayView.setText(formattedDate);
                motherInfo.birthDate = date;
            }

            @Override
            public void onDateSelected(int type, String date, String formattedDate) {
                super.onDateSelected(type, date, formattedDate);
                // 1：末次月经日期
                if (type == 1) {
                    menstrualDateView.setText(formattedDate);
                    motherInfo.lastMenstruationTime = date;
                }
            }

            @Override
            public void onEducationSelected(CulturePicker.CultureItem item) {
                educationView.setTextColor(getResources().getColor(R.color.tc1));
                educationView.setText(item.name);
                motherInfo.degreeEducation = item.code;
            }

            @Override
            public void onJobSelected(DBData.Job job) {
                professionView.setTextColor(getResources().getColor(R.color.tc1));
                professionView.setText(job.name);
                motherInfo.occupation = job.id + "";
            }
        });
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);

        // Runs when newInstance attaches the bundle, so these fields are set before any view
        // exists. If the document-number key is absent, getString returns null and replaces the
        // empty default.
        verifyResult = (VerifyResultEntity) bundle.getSerializable("verify_result");
        cardType = bundle.getString("card_type");
        documentNumber = bundle.getString("doucment_number");
        fromReappoint = bundle.getBoolean("is_from_reappoint", false);
    }
}
