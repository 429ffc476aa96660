/*
 * Collects the father's details for one step of a multi-step appointment form, building a
 * MzjdSubmitInfo.FatherInfo that is handed to the host activity when the user taps next. Values
 * are prefilled from a VerifyResultEntity passed in the arguments. The user can change them
 * through PickerFactory pickers, two address screens or a family-member list, and each route
 * writes both the on-screen text and the matching code into fatherInfo. initData needs the views
 * bound by initView and creates the picker factory that onClick uses. submitForm validates
 * fatherInfo and only then notifies the callback and moves to the next step.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseActivity;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.wheelview.CertificateWheel;
import com.belvalin.hs.healthcloud.common.view.wheelview.CulturePicker;
import com.belvalin.hs.healthcloud.common.view.wheelview.GenderWheel;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PickerFactory;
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

/**
 * One form step that keeps fatherInfo as the single source of truth for submission; the TextViews
 * only mirror it for display.
 */
public class FatherInfoFragment extends AppointStepFragment implements View.OnClickListener {

    /**
     * Set in onAttach from the host context; receives the finished fatherInfo in submitForm.
     */
    private MzjdAppointListener callback;

    private RelativeLayout nameLayout;
    private TextView nameText;

    private RelativeLayout genderLayout;
    private TextView genderText;

    private RelativeLayout birthdayLayout;
    private TextView birthdayText;

    private RelativeLayout countryLayout;
    private TextView countryText;

    private RelativeLayout nationLayout;
    private TextView nationText;

    private RelativeLayout educationLayout;
    private TextView educationText;

    private RelativeLayout professionLayout;
    private TextView professionText;

    private EditText phoneEdit;

    private RelativeLayout registerAddressLayout;
    private TextView registerAddressText;

    private RelativeLayout presentAddressLayout;
    private TextView presentAddressText;

    private RelativeLayout certificateLayout;
    private TextView certificateText;

    private EditText certificateNumberEdit;

    private Button nextButton;

    /**
     * Prefill source read in setArguments; null when no verification result was passed, which
     * sends initData to its defaults-only branch.
     */
    private VerifyResultEntity verifyResult;
    /**
     * Compared with "01" in initData; a value of "01" locks the birthday row even when the data
     * source would otherwise allow editing.
     */
    private String cardType;

    /**
     * The step, verify result and card type travel in the Bundle under "next_step",
     * "verify_result" and "card_type". The override of setArguments below reads the last two back, so the
     * keys must stay identical in both places.
     */
    public static FatherInfoFragment newInstance(Context context, int step, VerifyResultEntity verifyResultEntity, String cardType) {
        // Builds the fragment through a static factory so the arguments Bundle is attached before
        // the system can recreate the fragment from it.
        FatherInfoFragment fragment = new FatherInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("next_step", step);
        bundle.putSerializable("verify_result", verifyResultEntity);
        bundle.putString("card_type", cardType);
        // Goes through this class's own override of setArguments, so verifyResult and cardType are set as
        // soon as the fragment is built, before initData uses them.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setArguments(Bundle bundle) {
        // The base class keeps the Bundle, presumably so "next_step" reaches nextStep; the two
        // reads below copy the other values into fields.
        super.setArguments(bundle);
        // Must match the key written in newInstance; a mismatch leaves verifyResult null and
        // disables all prefilling.
        verifyResult = (VerifyResultEntity) bundle.getSerializable("verify_result");
        cardType = bundle.getString("card_type");
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflating with a null parent means the root layout's own layout_ attributes are not
        // applied against a container.
        rootView = inflater.inflate(R.layout.fragment_mzjd_appointment_2, null);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement MzjdAppointListener, otherwise this cast throws
        // ClassCastException on attach.
        callback = (MzjdAppointListener) context;
    }

    @Override
    protected void initView() {
        bindViews();
    }

    /**
     * Finds every view and registers click handling for the rows that open a picker or another
     * screen. No click listener is set on the gender row here.
     */
    private void bindViews() {
        nameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_husband_name);
        nameLayout.setOnClickListener(this);
        nameText = (TextView) rootView.findViewById(R.id.et_husband_name);
        genderText = (TextView) rootView.findViewById(R.id.tv_huaband_gender);
        genderLayout = (RelativeLayout) rootView.findViewById(R.id.rl_huaband_gender);
        birthdayText = (TextView) rootView.findViewById(R.id.tv_huaband_birthday);
        birthdayLayout = (RelativeLayout) rootView.findViewById(R.id.rl_huaband_birthday);
        birthdayLayout.setOnClickListener(this);
        countryText = (TextView) rootView.findViewById(R.id.tv_huaband_country);
        countryLayout = (RelativeLayout) rootView.findViewById(R.id.rl_huaband_country);
        countryLayout.setOnClickListener(this);
        nationText = (TextView) rootView.findViewById(R.id.tv_huaband_nation);
        nationLayout = (RelativeLayout) rootView.findViewById(R.id.rl_huaband_nation);
        nationLayout.setOnClickListener(this);
        educationText = (TextView) rootView.findViewById(R.id.tv_huaband_education);
        educationLayout = (RelativeLayout) rootView.findViewById(R.id.rl_huaband_education);
        educationLayout.setOnClickListener(this);
        professionText = (TextView) rootView.findViewById(R.id.tv_huaband_profession);
        professionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_huaband_profession);
        professionLayout.setOnClickListener(this);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_huaband_phone);
        registerAddressText = (TextView) rootView.findViewById(R.id.tv_huaband_register_address);
        registerAddressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_huaband_register_address);
        registerAddressLayout.setOnClickListener(this);
        presentAddressText = (TextView) rootView.findViewById(R.id.tv_huaband_now_address);
        presentAddressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_huaband_now_address);
        presentAddressLayout.setOnClickListener(this);
        certificateText = (TextView) rootView.findViewById(R.id.tv_father_certificate);
        certificateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_father_certificate_type);
        certificateLayout.setOnClickListener(this);
        certificateNumberEdit = (EditText) rootView.findViewById(R.id.et_father_certificate_number);

        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        // Keeps fatherInfo.contactNumber in step with the field on every edit. setText calls made
        // in initData and onActivityResult also pass through here.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Guards the callback against a null Editable before reading it.
                if (editable == null) return;
                String number = editable.toString().trim();

                // Stores the trimmed text, so " 13x " is saved without spaces, while the field
                // still shows what was typed.
                fatherInfo.contactNumber = number;
            }
        });

        // Keeps fatherInfo.documentNumber in step with the certificate number field, trimmed the
        // same way as the phone number.
        certificateNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable == null) return;
                String number = editable.toString().trim();

                fatherInfo.documentNumber = number;
            }
        });
    }

    /**
     * Created with the fragment, so the text watchers and pickers can write to it at any time
     * after binding; submitForm reads it as is.
     */
    private MzjdSubmitInfo.FatherInfo fatherInfo = new MzjdSubmitInfo.FatherInfo();

    /**
     * Created in initData; onClick calls into it, so the picker rows only work once initData has
     * run.
     */
    private PickerFactory pickerManager;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // initData relies on the views bound in initView; run earlier, these calls would hit null
        // fields.
        nextButton.setEnabled(true);
        // Gender is fixed to code "1": the display name comes from PatientInfoFormatter, the
        // drawables are cleared and the text is made unclickable, so the value cannot be changed
        // here.
        genderText.setText(PatientInfoFormatter.getGenderName("1"));
        genderText.setTextColor(getResources().getColor(R.color.tc1));
        ViewUtils.setCompoundDrawables(activity, genderText, 0, 0, 0, 0);
        genderText.setClickable(false);
        fatherInfo.sex = "1";

        // The data source flag is copied even before the field checks, so it is submitted whatever
        // else is prefilled.
        if (verifyResult != null) fatherInfo.informationSources = verifyResult.informationSources;

        // Each block below copies one group of verified values only when its display text is
        // non-empty, leaving empty groups for the user to fill in.
        if (verifyResult != null) {
            if (!TextUtils.isEmpty(verifyResult.xm)) {
                nameText.setText(verifyResult.xm);
                // With informationSources 0 the name text is disabled. nameLayout keeps its click
                // listener, though, so the family list can still be opened.
                if (verifyResult.informationSources == 0) {
                    nameText.setClickable(false);
                    nameText.setEnabled(false);
                }
                nameText.setTextColor(getResources().getColor(R.color.tc1));
                fatherInfo.name = verifyResult.xm;
            }
            if (!TextUtils.isEmpty(verifyResult.csrq)) {
                birthdayText.setText(PatientInfoFormatter.formatDateChinese(verifyResult.csrq));
                birthdayText.setTextColor(getResources().getColor(R.color.tc1));
                // Locks the birthday row when the source is 0 or the card type is "01". For
                // example, informationSources 1 with cardType "02" leaves the picker usable.
                if (verifyResult.informationSources == 0 || "01".equals(cardType)) {
                    ViewUtils.setCompoundDrawables(activity, birthdayText, 0, 0, 0, 0);
                    birthdayLayout.setClickable(false);
                }
                fatherInfo.birthDate = verifyResult.csrq;
            }

            // Address prefill copies the verified codes into the register* fields so
            // AddressActivity opens preselected. It also copies them into fatherInfo, whose
            // permanentAddressCode is one of the fields submitForm requires.
            if (!TextUtils.isEmpty(verifyResult.hjdzxxxx)) {
                registerProvinceCode = verifyResult.hjdxiabm;
                registerStreetCode = verifyResult.hjdjwbm;
                registerStreetName = verifyResult.hjdjw;
                registerVillage = verifyResult.hjdxng;
                registerOtherAddress = verifyResult.hkdz;
                registerDisplayAddress = verifyResult.hjdzxxxx;

                // fatherInfo takes the village-level code as permanentAddressCode, while the
                // picker state above keeps the district and street codes.
                fatherInfo.permanentAddress = verifyResult.hkdz;
                fatherInfo.permanentAddressCode  = verifyResult.hjdxngbm;
                fatherInfo.anPermanentDistrictCode  = verifyResult.hjdxiabm;
                fatherInfo.anPermanentAddressCode  = verifyResult.hjdjwbm;

                registerAddressText.setTextColor(getResources().getColor(R.color.tc1));
                registerAddressText.setText(registerDisplayAddress);
                ViewUtils.setCompoundDrawables(activity, registerAddressText, 0, 0, 0, 0);
            }

            // Same pattern as the register address, using the present-address fields of the verify
            // result.
            if (!TextUtils.isEmpty(verifyResult.jzdzxxxx)) {
                presentProvinceCode = verifyResult.jzdxiabm;
                presentStreetCode = verifyResult.jzdjwbm;
                presentStreetName = verifyResult.jzdjw;
                presentVillage = verifyResult.jzdxng;
                presentOtherAddress = verifyResult.jzdz;
                presentDisplayAddress = verifyResult.jzdzxxxx;

                fatherInfo.presentAddress = verifyResult.jzdz;
                fatherInfo.presentAddressCode = verifyResult.jzdxngbm;
                fatherInfo.anPresentDistrictCode = verifyResult.jzdxiabm;
                fatherInfo.anPresentAddressCode = verifyResult.jzdjwbm;

                presentAddressText.setTextColor(getResources().getColor(R.color.tc1));
                presentAddressText.setText(presentDisplayAddress);
                ViewUtils.setCompoundDrawables(activity, presentAddressText, 0, 0, 0, 0);
            }
            // Nationality falls back to a fixed display name with code "891" when the verify
            // result has no name, so the field is never left empty.
            if (!TextUtils.isEmpty(verifyResult.gjmc)) {
                countryText.setTextColor(getResources().getColor(R.color.tc1));
                countryText.setText(verifyResult.gjmc);
                fatherInfo.nationality = verifyResult.gj;
            } else {
                countryText.setTextColor(getResources().getColor(R.color.tc1));
                countryText.setText("中国");
                fatherInfo.nationality = "891";
            }
            // Nation likewise falls back to a fixed display name with code "01".
            if (!TextUtils.isEmpty(verifyResult.mzmc)) {
                nationText.setTextColor(getResources().getColor(R.color.tc1));
                nationText.setText(verifyResult.mzmc);
                fatherInfo.nation = verifyResult.mz;
            } else {
                nationText.setTextColor(getResources().getColor(R.color.tc1));
                nationText.setText("汉族");
                fatherInfo.nation = "01";
            }
            // Education and profession have no fallback; they stay empty unless verified or
            // picked.
            if (!TextUtils.isEmpty(verifyResult.whmc)) {
                educationText.setTextColor(getResources().getColor(R.color.tc1));
                educationText.setText(verifyResult.whmc);
                fatherInfo.degreeEducation = verifyResult.wh;
            }
            if (!TextUtils.isEmpty(verifyResult.zymc)) {
                professionText.setTextColor(getResources().getColor(R.color.tc1));
                professionText.setText(verifyResult.zymc);
                fatherInfo.occupation = verifyResult.zy;
            }
            // Setting the phone text also fires the phone watcher, which writes the same trimmed
            // value into contactNumber.
            if (!TextUtils.isEmpty(verifyResult.sjhm)) {
                phoneEdit.setText(verifyResult.sjhm);
                phoneEdit.setTextColor(getResources().getColor(R.color.tc1));
                fatherInfo.contactNumber = verifyResult.sjhm;
            }
        } else {
            // With no verify result, only the nationality and nation defaults are applied; all
            // other fields stay empty for the user.
            countryText.setTextColor(getResources().getColor(R.color.tc1));
            countryText.setText("中国");
            fatherInfo.nationality = "891";
            nationText.setTextColor(getResources().getColor(R.color.tc1));
            nationText.setText("汉族");
            fatherInfo.nation = "01";
        }

        genderText.setText(PatientInfoFormatter.getGenderName("1"));
        genderText.setTextColor(getResources().getColor(R.color.tc1));
        ViewUtils.setCompoundDrawables(activity, genderText, 0, 0, 0, 0);
        genderText.setClickable(false);
        fatherInfo.sex = "1";

        // One factory with a single listener. Each callback writes the picked display name into
        // its TextView and the picked code into the matching fatherInfo field.
        pickerManager = new PickerFactory();
        pickerManager.setListener(new PickerFactory.PickerListener() {
            @Override
            public void onCertificateSelected(CertificateWheel.CertificateItem item) {
                certificateText.setTextColor(activity.getResources().getColor(R.color.tc1));
                certificateText.setText(item.name);
                fatherInfo.cardNo = item.code;
            }

            @Override
            public void onEducationSelected(CulturePicker.CultureItem item) {
                educationText.setTextColor(getResources().getColor(R.color.tc1));
                educationText.setText(item.name);
                fatherInfo.degreeEducation = item.code;
            }

            @Override
            public void onSexSelected(GenderWheel.GenderItem item) {
                genderText.setTextColor(getResources().getColor(R.color.tc1));
                genderText.setText(item.name);
                fatherInfo.sex = item.code;
            }

            @Override
            public void onCitizenshipSelected(DBData.Citizenship item) {
                countryText.setTextColor(getResources().getColor(R.color.tc1));
                countryText.setText(item.name);
                // Numeric ids are turned into strings by concatenation, so an id of 12 is stored
                // as "12".
                fatherInfo.nationality = item.id + "";
            }

            @Override
            public void onJobSelected(DBData.Job item) {
                professionText.setTextColor(getResources().getColor(R.color.tc1));
                professionText.setText(item.name);
                fatherInfo.occupation = item.id + "";
            }

            @Override
            public void onNationalitySelected(DBData.Nationality item) {
                nationText.setTextColor(getResources().getColor(R.color.tc1));
                nationText.setText(item.name);
                fatherInfo.nation = item.id + "";
            }

            // The picker supplies both the stored value and the display text, so the stored
            // birthDate format is whatever the picker produces.
            @Override
            public void onBirthDateSelected(String birthDate, String text) {
                birthdayText.setTextColor(getResources().getColor(R.color.tc1));
                birthdayText.setText(text);
                fatherInfo.birthDate = birthDate;
            }
        });
    }

    /**
     * Handles the three screens started from onClick: 1000 is the register address, 1001 the
     * present address and 1002 a chosen family member. Cancelled results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        BaseActivity context = activity;
        // Any result other than RESULT_OK, such as the user backing out, leaves both the form and
        // fatherInfo unchanged.
        if (resultCode != Activity.RESULT_OK) return;
        // The address screen returns under the same extra keys it was opened with, so the
        // register* fields are refreshed and the next opening starts from this choice.
        if (requestCode == 1000) {
            registerProvinceCode = data.getStringExtra("province_code");
            registerStreetCode = data.getStringExtra("street_code");
            registerStreetName = data.getStringExtra("street_name");
            registerOtherAddress = data.getStringExtra("other_address");
            registerDisplayAddress = data.getStringExtra("display_address");

            fatherInfo.permanentAddress = registerOtherAddress;
            // Both the permanent address code and the permanent "an" address code receive the
            // street code returned by AddressActivity.
            fatherInfo.permanentAddressCode  = registerStreetCode;
            fatherInfo.anPermanentDistrictCode  = registerProvinceCode;
            fatherInfo.anPermanentAddressCode  = registerStreetCode;

            registerAddressText.setTextColor(getResources().getColor(R.color.tc1));
            registerAddressText.setText(registerDisplayAddress);
            ViewUtils.setCompoundDrawables(activity, registerAddressText, 0, 0, 0, 0);
        }

        // Mirror of the 1000 branch for the present address, started with request code 1001.
        if (requestCode == 1001) {
            presentProvinceCode = data.getStringExtra("province_code");
            presentStreetCode = data.getStringExtra("street_code");
            presentStreetName = data.getStringExtra("street_name");
            presentOtherAddress = data.getStringExtra("other_address");
            presentDisplayAddress = data.getStringExtra("display_address");

            fatherInfo.presentAddress = presentOtherAddress;
            fatherInfo.presentAddressCode = presentStreetCode;
            fatherInfo.anPresentDistrictCode = presentProvinceCode;
            fatherInfo.anPresentAddressCode = presentStreetCode;

            presentAddressText.setTextColor(getResources().getColor(R.color.tc1));
            presentAddressText.setText(presentDisplayAddress);
            ViewUtils.setCompoundDrawables(activity, presentAddressText, 0, 0, 0, 0);
        }
        // A family member chosen from FamilyListForAppointActivity replaces the name, card,
        // gender, birth date and phone in fatherInfo in one go.
        if (requestCode == 1002) {
            // The family list returns its record under "baby_info" as a BabyInfo, whichever list
            // type was queried.
            BabyInfo baby = (BabyInfo) data.getSerializableExtra("baby_info");

            fatherInfo.name = baby.name;
            fatherInfo.cardNo = baby.cardType;
            fatherInfo.documentNumber = baby.cardNum;
            fatherInfo.sex = baby.gender;
            fatherInfo.birthDate = baby.birthDate;
            fatherInfo.contactNumber = baby.mobile;

            // The name text shows fatherInfo.name just copied from the record.
            nameText.setText(fatherInfo.name);

            nameText.setTextColor(getResources().getColor(R.color.tc1));

            // The birthday row is locked after a family member is chosen, like the verified case
            // in initData.
            birthdayText.setText(PatientInfoFormatter.formatDateChinese(baby.birthDate));
            birthdayText.setTextColor(getResources().getColor(R.color.tc1));
            ViewUtils.setCompoundDrawables(activity, birthdayText, 0, 0, 0, 0);
            birthdayLayout.setClickable(false);
            phoneEdit.setText(baby.mobile);
            // Nationality falls back to the same default display name and code "891" used in
            // initData when the record has none.
            if (!TextUtils.isEmpty(baby.nationality)) {
                countryText.setTextColor(getResources().getColor(R.color.tc1));
                countryText.setText(PatientInfoFormatter.getCitizenshipName(baby.nationality));
                fatherInfo.nationality = baby.nationality;
            } else {
                countryText.setTextColor(getResources().getColor(R.color.tc1));
                countryText.setText("中国");
                fatherInfo.nationality = "891";
            }
            // Unlike nationality, an empty nation, education or job on the record leaves the
            // previous value in place.
            if (!TextUtils.isEmpty(baby.nation)) {
                nationText.setTextColor(getResources().getColor(R.color.tc1));
                nationText.setText(PatientInfoFormatter.getNationalityName(baby.nation));
                fatherInfo.nation = baby.nation;
            }
            if (!TextUtils.isEmpty(baby.education)) {
                educationText.setTextColor(getResources().getColor(R.color.tc1));
                // A CulturePicker is built only to turn the stored education code into its display
                // name.
                CulturePicker nations = new CulturePicker(activity);
                educationText.setText(nations.getName(baby.education));
                fatherInfo.degreeEducation = baby.education;
            }
            if (!TextUtils.isEmpty(baby.job)) {
                professionText.setTextColor(getResources().getColor(R.color.tc1));
                professionText.setText(PatientInfoFormatter.getJobName(baby.job));
                fatherInfo.occupation = baby.job;
            }

            // Address codes and texts are copied into fatherInfo and shown even when they are
            // empty, so picking a member with no address clears earlier address values.
            fatherInfo.permanentAddressCode = baby.permanentAddressCode;
            fatherInfo.permanentAddress = baby.permanentAddress;
            fatherInfo.anPermanentDistrictCode = baby.permanentDistrictCode;
            fatherInfo.anPermanentAddressCode = baby.permanentAddressCode;
            registerAddressText.setTextColor(getResources().getColor(R.color.tc1));
            registerAddressText.setText(baby.permanentAllAddress);

            fatherInfo.presentAddressCode = baby.presentAddressCode;
            fatherInfo.presentAddress = baby.presentAddress;
            fatherInfo.anPresentDistrictCode = baby.presentDistrictCode;
            fatherInfo.anPresentAddressCode = baby.presentAddressCode;
            presentAddressText.setTextColor(getResources().getColor(R.color.tc1));
            presentAddressText.setText(baby.presentAllAddress);

            // The picker state is refreshed only when the record has a full address text, so
            // AddressActivity keeps its earlier preselection otherwise.
            if (!TextUtils.isEmpty(baby.permanentAllAddress)) {
                registerProvinceCode = baby.anPermanentDistrictCode;
                registerStreetCode = baby.anPermanentAddressCode;
                // The street name joins the street and the code name, so "A" and "B" give "AB",
                // and an empty code name gives "A".
                registerStreetName = baby.permanentStreetName + (TextUtils.isEmpty(baby.permanentAddressCodeName) ? "" : baby.permanentAddressCodeName);
                registerVillage = baby.permanentHjdxng;
                registerOtherAddress = baby.permanentAddress;
                registerDisplayAddress = baby.permanentAllAddress;
            }


            // Same rule for the present address: picker state changes only when presentAllAddress
            // is non-empty.
            if (!TextUtils.isEmpty(baby.presentAllAddress)) {
                presentProvinceCode = baby.anPresentDistrictCode;
                presentStreetCode = baby.anPresentAddressCode;
                presentStreetName = baby.presentStreetName + (TextUtils.isEmpty(baby.presentAddressCodeName) ? "" : baby.presentAddressCodeName);
                presentOtherAddress = baby.presentAddress;
                presentDisplayAddress = baby.presentAllAddress;
                presentVillage = baby.presentJzdxng;
            }
        }
    }

    /**
     * Dispatches row taps either to a PickerFactory dialog, whose result arrives through the
     * listener set in initData, or to an activity whose result arrives in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            // Opens the family list filtered for fathers; the reply comes back as request code
            // 1002.
            case R.id.rl_husband_name: {
                Intent intent = new Intent(activity, FamilyListForAppointActivity.class)
                        .putExtra(BabyListActivity.QUERY_TYPE_KEY, BabyListActivity.QUERY_TYPE_FATHER);
                startActivityForResult(intent, 1002);
                break;
            }

            case R.id.rl_huaband_birthday:
                pickerManager.getDefaultBirthDatePicker(activity).show();
                break;

            case R.id.rl_huaband_gender:
                pickerManager.getOptionPicker(activity).show();
                break;

            case R.id.rl_huaband_country:
                // The current display text is passed so the picker can start on the shown value.
                pickerManager.getCitizenshipPicker(activity, countryText.getText().toString()).show();
                break;

            case R.id.rl_huaband_education:
                pickerManager.getRegionPicker(activity, educationText.getText().toString()).show();
                break;

            case R.id.rl_huaband_nation:
                pickerManager.getNationalityPicker(activity, nationText.getText().toString()).show();
                break;

            case R.id.rl_huaband_profession:
                pickerManager.getJobPicker(activity, professionText.getText().toString()).show();
                break;

            case R.id.rl_father_certificate_type:
                pickerManager.getSexPicker(activity).show();
                break;

            // Opens the address screen with the stored register* state, so a saved choice
            // reappears there; the reply uses request code 1000.
            case R.id.rl_huaband_register_address:
                Intent intent = new Intent(activity, AddressActivity.class)
                        .putExtra("province_code", registerProvinceCode)
                        .putExtra("street_code", registerStreetCode)
                        .putExtra("street_name", registerStreetName)
                        .putExtra("villages_towns", registerVillage)
                        .putExtra("other_address", registerOtherAddress)
                        .putExtra("display_address", registerDisplayAddress)
                        .putExtra("title", "户籍地址");
                startActivityForResult(intent, 1000);
                break;

            // Same for the present address, with its own state, title and request code 1001.
            case R.id.rl_huaband_now_address:
                Intent intent2 = new Intent(activity, AddressActivity.class)
                        .putExtra("province_code", presentProvinceCode)
                        .putExtra("street_code", presentStreetCode)
                        .putExtra("street_name", presentStreetName)
                        .putExtra("villages_towns", presentVillage)
                        .putExtra("other_address", presentOtherAddress)
                        .putExtra("display_address", presentDisplayAddress)
                        .putExtra("title", "现住地址");
                startActivityForResult(intent2, 1001);
                break;

            // The only route to submission; it runs the checks in submitForm.
            case R.id.btn_next:
                submitForm();
                break;

            default:
                break;
        }
    }

    /**
     * Validates fatherInfo in a fixed order and stops at the first failure with a toast. On
     * success it hands fatherInfo to the callback and requests the next step.
     */
    private void submitForm() {
        BaseActivity context = activity;

        // Name, sex and birth date are checked first, so a missing name is reported before any ID
        // or phone problem.
        if (TextUtils.isEmpty(fatherInfo.name) ||
                TextUtils.isEmpty(fatherInfo.sex) ||
                TextUtils.isEmpty(fatherInfo.birthDate)) {
            ViewUtils.showToast(context, "请输入必填项");
            return;
        }

        // An ID card number (type "01") must be valid and must not belong to a woman
        if ("01".equals(fatherInfo.cardNo) && !TextUtils.isEmpty(fatherInfo.documentNumber)) {
            // The ID number is checked only when the type is "01" and a number was typed. Any
            // other type, or an empty number, skips this check.
            if (IdCardUtil.isValidIdCard(fatherInfo.documentNumber) && !"女".equals(IdCardUtil.getGender(fatherInfo.documentNumber))) {
                // pass
            } else {
                ViewUtils.showToast(context, "请输入正确的证件号码");
                return;
            }
        }

        // Contact number and both address codes are required. The address codes are filled only by
        // prefill, an address choice or a chosen family member.
        if (TextUtils.isEmpty(fatherInfo.contactNumber) ||
                TextUtils.isEmpty(fatherInfo.permanentAddressCode) ||
                TextUtils.isEmpty(fatherInfo.presentAddressCode)) {
            ViewUtils.showToast(context, "请输入必填项");
            return;
        }

        // A number passes only if it has at least 11 characters and starts with "1". "1234567890"
        // fails on length; "23456789012" fails on its first digit.
        if (fatherInfo.contactNumber.length() < 11 || !fatherInfo.contactNumber.startsWith("1")) {
            ViewUtils.showToast(context, "请输入正确的联系电话");
            return;
        }

        // Both calls sit inside the stepListener check, so with no stepListener the callback never
        // receives fatherInfo either.
        if (stepListener != null) {
            if (callback != null) {
                callback.onFatherInfoSubmitted(fatherInfo);
            }
            // nextStep is passed on as given, so the flow goes to whatever step index this
            // fragment was created with.
            stepListener.onStepRequested(nextStep, null, false, false);
        }
    }

    /**
     * Address picker state for the register address. These fields start as "" so the Intent extras
     * are empty strings, not null, before any choice. They are updated by prefill, AddressActivity
     * or a chosen family member.
     */
    public String registerProvinceCode = "";
    public String registerStreetCode = "";
    public String registerStreetName = "";
    public String registerVillage = "";
    public String registerOtherAddress = "";
    public String registerDisplayAddress = "";

    /**
     * Address picker state for the present address, kept apart from the register fields and
     * updated the same three ways.
     */
    public String presentProvinceCode = "";
    public String presentStreetCode = "";
    public String presentStreetName = "";
    public String presentVillage = "";
    public String presentOtherAddress = "";
    public String presentDisplayAddress = "";
}
