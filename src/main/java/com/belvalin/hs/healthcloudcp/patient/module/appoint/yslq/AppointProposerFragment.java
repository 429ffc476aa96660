/*
 * Collects the applicant's details for one step of a multi-step appointment flow and submits them
 * for verification before moving on. All input lands in one ProposerDto. initData fills it from
 * defaults and the identity-check result, picker callbacks and a TextWatcher fill it from user
 * input, and onActivityResult fills it from the address screen and the family-member list. Next
 * runs validateAndSubmit, which checks required fields, the phone and the hospital street rule,
 * then calls the API and on success notifies the host and requests the next step. setSubmitInfo
 * must be called before Next is pressed, and the host activity must implement YslqAppointListener.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint.yslq;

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

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.wheelview.CulturePicker;
import com.belvalin.hs.healthcloud.common.view.wheelview.GenderWheel;
import com.belvalin.hs.healthcloud.common.view.wheelview.WheelDialog;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.api.PickerFactory;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.BabyInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.DBData;
import com.belvalin.hs.healthcloudcp.patient.entity.VerifyResultEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.YslqSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointStepFragment;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.PatientInfoFormatter;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.YslqAppointListener;
import com.belvalin.hs.healthcloudcp.patient.module.main.address.AddressActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.BabyListActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.FamilyListForAppointActivity;

/**
 * Handles its own clicks: bindViews registers this fragment on every selectable row and on Next,
 * and onClick dispatches on the view id.
 */
public class AppointProposerFragment extends AppointStepFragment implements View.OnClickListener {

    /**
     * Name row. Clicking it opens the family-member list under request 1002, and initData makes it
     * unclickable once the identity check has supplied a name.
     */
    private RelativeLayout nameLayout;
    private TextView nameText;

    private TextView genderText;

    private RelativeLayout genderLayout;

    private TextView birthdayText;

    private RelativeLayout birthdayLayout;

    private TextView countryText;

    private RelativeLayout countryLayout;

    private TextView nationText;

    private RelativeLayout nationLayout;

    private TextView educationText;

    private RelativeLayout educationLayout;

    private TextView professionText;

    private RelativeLayout professionLayout;

    private EditText phoneEdit;

    private TextView registerAddressText;
    private RelativeLayout registerAddressLayout;

    private TextView nowAddressText;
    private RelativeLayout nowAddressLayout;

    private Button nextButton;

    /**
     * The single DTO that every handler writes into, holding codes rather than display text.
     * submitAppointment attaches it to submitInfo, and the host receives it through
     * onProposerSubmitted.
     */
    private YslqSubmitInfo.ProposerDto proposer = new YslqSubmitInfo.ProposerDto();

    /**
     * Household address as last chosen or prefilled, kept apart from proposer so onClick can send
     * it back to AddressActivity as extras. The fields start as empty strings rather than null.
     * validateAndSubmit reads registerProvinceCode and registerStreetCode for the hospital street
     * rule.
     */
    public String registerProvinceCode = "";
    public String registerStreetCode = "";
    public String registerVillageCode = "";
    public String registerStreetName = "";
    public String registerOtherAddress = "";
    public String registerDisplayAddress = "";

    /**
     * Present address, mirrored the same way as the household fields. nowStreetCode is the value
     * the hospital street rule checks when the household district does not match.
     */
    public String nowProvinceCode = "";
    public String nowStreetCode = "";
    public String nowStreetName = "";
    public String nowVillageCode = "";
    public String nowOtherAddress = "";
    public String nowDisplayAddress = "";

    /**
     * Created in initData, so the picker cases in onClick depend on initData having run first.
     */
    private PickerFactory pickerHelper;

    /**
     * Cached in setArguments from the "verify_result" argument. When it is non-null, initData
     * prefills and locks rows from it.
     */
    private VerifyResultEntity verifyResult;
    /**
     * Shared request object supplied through setSubmitInfo. validateAndSubmit reads its hospital
     * street codes, and submitAppointment writes the proposer and register id into it, so a caller
     * holding the same reference sees those writes.
     */
    private YslqSubmitInfo submitInfo;

    private String cardType;

    /**
     * Set in onAttach by casting the host context.
     */
    private YslqAppointListener proposerListener;

    /**
     * Packs the step position, the identity-check result and the card type into the arguments
     * bundle. Calling setArguments here runs this class's override at once, so verifyResult and
     * cardType are cached before any lifecycle callback.
     */
    public static AppointProposerFragment newInstance(Context context, int position, VerifyResultEntity result, String cardType) {
        AppointProposerFragment fragment = new AppointProposerFragment();
        Bundle args = new Bundle();
        args.putInt("next_step", position);
        args.putSerializable("verify_result", result);
        args.putString("card_type", cardType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires the rootView set in createView. The phone field gets no click listener; its
     * TextWatcher is the only route by which typed characters reach proposer.tel.
     */
    private void bindViews() {
        nameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pragnent_name);
        nameLayout.setOnClickListener(this);
        nameText = (TextView) rootView.findViewById(R.id.et_pragnent_name);
        genderText = (TextView) rootView.findViewById(R.id.tv_pragnent_gender);
        genderLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pragnent_gender);
        genderLayout.setOnClickListener(this);
        birthdayText = (TextView) rootView.findViewById(R.id.tv_pragnent_birthday);
        birthdayLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pragnent_birthday);
        birthdayLayout.setOnClickListener(this);
        countryText = (TextView) rootView.findViewById(R.id.tv_pragnent_country);
        countryLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pragnent_country);
        countryLayout.setOnClickListener(this);
        nationText = (TextView) rootView.findViewById(R.id.tv_pragnent_nation);
        nationLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pragnent_nation);
        nationLayout.setOnClickListener(this);
        educationText = (TextView) rootView.findViewById(R.id.tv_pragnent_education);
        educationLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pragnent_education);
        educationLayout.setOnClickListener(this);
        professionText = (TextView) rootView.findViewById(R.id.tv_pragnent_profession);
        professionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pragnent_profession);
        professionLayout.setOnClickListener(this);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_pragnent_phone);
        registerAddressText = (TextView) rootView.findViewById(R.id.tv_pragnent_register_address);
        registerAddressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pragnent_register_address);
        registerAddressLayout.setOnClickListener(this);
        nowAddressText = (TextView) rootView.findViewById(R.id.tv_pragnent_now_address);
        nowAddressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pragnent_now_address);
        nowAddressLayout.setOnClickListener(this);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable!=null){
                    String trim = editable.toString().trim();
                    proposer.tel = trim;
                }
            }
        });
    }

    /**
     * Applies three gates in order, each stopping with a toast on failure: all six required fields
     * must be non-empty, then the phone rule must pass, then the hospital street rule.
     * Nationality, ethnicity, education and profession are not required. Only when every gate
     * passes does submitAppointment run.
     */
    private void validateAndSubmit() {
        if (TextUtils.isEmpty(proposer.name) ||
                TextUtils.isEmpty(proposer.sex) ||
                TextUtils.isEmpty(proposer.birth) ||
                TextUtils.isEmpty(proposer.tel) ||
                TextUtils.isEmpty(proposer.anPermanentAddressCode) ||
                TextUtils.isEmpty(proposer.anPresentAddressCode)) {
            ViewUtils.showToast(activity, "请输入必填项");
        }else {
            // Only the length and the first character are tested. "12345678901" passes,
            // "0123456789" fails on both counts, and longer strings starting with "1" also pass.
            boolean phoneCorrect = proposer.tel.length()>=11 && proposer.tel.startsWith("1");
            if (phoneCorrect){
                // An empty list of hospital street codes skips the street rule and submits
                // directly. Reading the list requires setSubmitInfo to have been called.
                if (!submitInfo.checkedHospitalStreetCode.isEmpty()){
                    // For this district the household street must match the hospital, otherwise the present street
                    if ("110114000000".equals(registerProvinceCode)){
                        // Takes only the first nine characters of each hospital street code and
                        // tests them with contains rather than startsWith. For example, code
                        // "123456789000" gives "123456789", which matches street code
                        // "123456789012". The first match submits and returns, so the toast below
                        // is reached only when no code matches.
                        for (String streetCode:submitInfo.checkedHospitalStreetCode){
                            if (registerStreetCode.contains(streetCode.substring(0,9))){
                                submitAppointment();
                                return;
                            }
                        }
                        ViewUtils.showToast(activity,"请选择户籍地址街道所属医院");
                    }else {
                        // Applies the same nine-character prefix test, but against the present
                        // street code, for any other household district value.
                        for (String streetCode:submitInfo.checkedHospitalStreetCode){
                            if (nowStreetCode.contains(streetCode.substring(0,9))){
                                submitAppointment();
                                return;
                            }
                        }
                        ViewUtils.showToast(activity,"请选择现住地址街道所属医院");
                    }
                }else {
                    submitAppointment();
                }
            }else {
                ViewUtils.showToast(activity,"请输入正确的联系电话");
            }
        }
    }

    /**
     * Order matters: the proposer and the current user's uid are written into submitInfo before
     * the request is built. Exceptions thrown while building or sending the request are caught
     * here and only printed, so the user sees no message; errors delivered to the callback go to
     * ToastCallback's handling instead.
     */
    private void submitAppointment() {
        try{
            submitInfo.proposerDto = proposer;
            submitInfo.registerId = UserManager.getInstance().getUser().uid;

            new PatientApi().verifyFolicInfo(submitInfo,new ToastCallback<Integer>(){
                @Override
                public void onSuccess(Integer integer) {
                    super.onSuccess(integer);
                    // Nothing happens on success unless stepListener is set. When it is set, the
                    // host receives the proposer first, so it holds the data before the step
                    // change is requested.
                    if (stepListener!=null){
                        if (proposerListener!=null){
                            proposerListener.onProposerSubmitted(proposer);
                        }
                        // 继续到下一页
                        stepListener.onStepRequested(nextStep,null,false,false);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Adds nothing to ToastCallback's handling, and no step change is requested,
                    // so a failed verification leaves the user on this step.
                    super.onError(e);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle saveData) {
        // Inflates the layout without a parent. The view is stored in the inherited rootView
        // because bindViews looks up every view through it.
        rootView = inflater.inflate(R.layout.fragment_yslq_appointment_1,null);
        return rootView;
    }

    @Override
    protected void initView() {
        // Must run before initData, which writes into the views bound here.
        bindViews();
    }

    /**
     * Dispatches on the three request codes used in onClick: 1000 for the household address, 1001
     * for the present address and 1002 for a person from the family list. Any result other than
     * RESULT_OK is ignored, so cancelling keeps the earlier values.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode==1000){
                registerProvinceCode = i.getStringExtra("province_code");
                registerStreetCode = i.getStringExtra("street_code");
                registerStreetName = i.getStringExtra("street_name");
                registerOtherAddress = i.getStringExtra("other_address");
                registerDisplayAddress = i.getStringExtra("display_address");

                // The street code goes into both permanetStreetCode and anPermanentAddressCode,
                // while province_code becomes the district code. registerVillageCode is not part
                // of this result, so it keeps whatever value the prefill set.
                proposer.householdAddr = registerOtherAddress;
                proposer.permanetStreetCode = registerStreetCode;
                proposer.anPermanentDistrictCode = registerProvinceCode;
                proposer.anPermanentAddressCode = registerStreetCode;

                // The tc1 colour and cleared compound drawables are applied to each row when it
                // receives a value.
                registerAddressText.setTextColor(getResources().getColor(R.color.tc1));
                registerAddressText.setText(registerDisplayAddress);
                ViewUtils.setCompoundDrawables(activity, registerAddressText, 0, 0, 0, 0);
            }
            if (requestCode==1001){
                nowProvinceCode = i.getStringExtra("province_code");
                nowStreetCode = i.getStringExtra("street_code");
                nowStreetName = i.getStringExtra("street_name");
                nowOtherAddress = i.getStringExtra("other_address");
                nowDisplayAddress = i.getStringExtra("display_address");

                // Uses the same mapping as the household case, applied to the present address
                // fields.
                proposer.presentAddr = nowOtherAddress;
                proposer.presentStreetCode = nowStreetCode;
                proposer.anPresentDistrictCode = nowProvinceCode;
                proposer.anPresentAddressCode = nowStreetCode;

                nowAddressText.setTextColor(getResources().getColor(R.color.tc1));
                nowAddressText.setText(nowDisplayAddress);
                ViewUtils.setCompoundDrawables(activity, nowAddressText, 0, 0, 0, 0);
            }
            if (requestCode==1002){
                // Unlike the identity-check prefill, this leaves the name row clickable so a
                // different person can be picked, but it locks the birthday row.
                BabyInfo info = (BabyInfo) i.getSerializableExtra("baby_info");
                nameText.setText(info.name);
                nameText.setTextColor(getResources().getColor(R.color.tc1));

                proposer.name = info.name;
                proposer.cardTypeNo = info.cardType;
                proposer.cardNo = info.cardNum;
                proposer.informationSources = info.informationSources;

                proposer.birth = info.birthDate;
                birthdayText.setText(proposer.birth);
                birthdayText.setTextColor(getResources().getColor(R.color.tc1));
                ViewUtils.setCompoundDrawables(activity, birthdayText, 0, 0, 0, 0);
                birthdayLayout.setClickable(false);

                // Assigns proposer.tel directly and then calls setText. The TextWatcher then
                // overwrites proposer.tel with the trimmed text.
                proposer.tel = info.mobile;
                phoneEdit.setText(proposer.tel);
                phoneEdit.setText(info.mobile);

                // Falls back to the same country default as initData when the person has no
                // nationality. Ethnicity, education and profession instead keep their previous
                // values when empty.
                if (!TextUtils.isEmpty(info.nationality)){
                    countryText.setTextColor(getResources().getColor(R.color.tc1));
                    countryText.setText(PatientInfoFormatter.getCitizenshipName(info.nationality));
                    proposer.nationality = info.nationality;
                }else {
                    countryText.setTextColor(getResources().getColor(R.color.tc1));
                    countryText.setText("中国");
                    proposer.nationality = "891";
                }
                if (!TextUtils.isEmpty(info.nation)){
                    nationText.setTextColor(getResources().getColor(R.color.tc1));
                    nationText.setText(PatientInfoFormatter.getNationalityName(info.nation));
                    proposer.nation = info.nation;
                }
                if (!TextUtils.isEmpty(info.education)){
                    educationText.setTextColor(getResources().getColor(R.color.tc1));
                    // Creates a new CulturePicker to convert the stored education code into its
                    // display name.
                    CulturePicker picker = new CulturePicker(activity);
                    educationText.setText(picker.getName(info.education));
                    proposer.culture = info.education;
                }
                if (!TextUtils.isEmpty(info.job)){
                    professionText.setTextColor(getResources().getColor(R.color.tc1));
                    professionText.setText(PatientInfoFormatter.getJobName(info.job));
                    proposer.profession = info.job;
                }

                // Copies these proposer address fields unconditionally, so empty values from the
                // chosen person replace any address already in proposer, and the rows show the
                // person's address text.
                proposer.householdAddr = info.permanentAddress;
                proposer.permanetStreetCode = info.permanentAddressCode;
                proposer.anPermanentDistrictCode = info.permanentDistrictCode;
                proposer.anPermanentAddressCode = info.permanentAddressCode;

                registerAddressText.setText(info.permanentAllAddress);
                registerAddressText.setTextColor(getResources().getColor(R.color.tc1));

                proposer.presentAddr = info.presentAddress;
                proposer.presentStreetCode = info.presentAddressCode;
                proposer.anPresentDistrictCode = info.presentDistrictCode;
                proposer.anPresentAddressCode = info.presentAddressCode;

                nowAddressText.setText(info.presentAllAddress);
                nowAddressText.setTextColor(getResources().getColor(R.color.tc1));

                // Refreshes the mirror fields only when a full address text exists, and takes the
                // an-prefixed codes, which the hospital street rule later reads. The street name
                // joins two parts: "X" plus "Y" gives "XY", and an empty second part gives just
                // "X".
                if (!TextUtils.isEmpty(info.permanentAllAddress)){
                    registerProvinceCode = info.anPermanentDistrictCode;
                    registerStreetCode = info.anPermanentAddressCode;
                    registerStreetName = info.permanentStreetName+(TextUtils.isEmpty(info.permanentAddressCodeName)?"":info.permanentAddressCodeName);
                    registerVillageCode = info.permanentHjdxng;
                    registerOtherAddress = info.permanentAddress;
                    registerDisplayAddress = info.permanentAllAddress;
                }
                if (!TextUtils.isEmpty(info.presentAllAddress)){
                    nowProvinceCode = info.anPresentDistrictCode;
                    nowStreetCode = info.anPresentAddressCode;
                    nowStreetName = info.presentStreetName+(TextUtils.isEmpty(info.presentAddressCodeName)?"":info.presentAddressCodeName);
                    nowOtherAddress = info.presentAddress;
                    nowDisplayAddress = info.presentAllAddress;
                    nowVillageCode = info.presentJzdxng;
                }
            }
        }
    }

    /**
     * The cast throws ClassCastException if the host activity does not implement
     * YslqAppointListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        proposerListener = (YslqAppointListener) context;
    }


    /**
     * Must be called before Next is pressed. The object is held by reference, so later writes are
     * shared with the caller.
     */
    public void setSubmitInfo(YslqSubmitInfo info){
        submitInfo = info;
    }
    /**
     * Registers picker callbacks, each of which shows the chosen name and stores its code. Then it
     * applies the default country and ethnicity, lets the identity-check result override those
     * defaults, and finally fixes the gender. The views from bindViews must already exist.
     */
    @Override
    protected void initData(Bundle savedData) {
        pickerHelper = new PickerFactory();
        pickerHelper.setListener(new PickerFactory.PickerListener() {
            @Override
            public void onSexSelected(GenderWheel.GenderItem genderItem) {
                genderText.setTextColor(getResources().getColor(R.color.tc1));
                genderText.setText(genderItem.name);

                proposer.sex = genderItem.code;
            }

            // Stores s in the DTO and shows s1, so the stored and displayed birth dates can differ
            // in format.
            @Override
            public void onBirthDateSelected(String s, String s1) {
                birthdayText.setTextColor(getResources().getColor(R.color.tc1));
                birthdayText.setText(s1);

                proposer.birth = s;
            }

            @Override
            public void onCitizenshipSelected(DBData.Citizenship citizenship) {
                countryText.setTextColor(getResources().getColor(R.color.tc1));
                countryText.setText(citizenship.name);

                // Concatenating with "" turns the id into the string form that the DTO holds.
                proposer.nationality = citizenship.id+"";
            }

            @Override
            public void onNationalitySelected(DBData.Nationality nationality) {
                nationText.setTextColor(getResources().getColor(R.color.tc1));
                nationText.setText(nationality.name);

                proposer.nation = nationality.id+"";
            }

            @Override
            public void onEducationSelected(CulturePicker.CultureItem cultureItem) {
                educationText.setTextColor(getResources().getColor(R.color.tc1));
                educationText.setText(cultureItem.name);

                proposer.culture = cultureItem.code;
            }

            @Override
            public void onJobSelected(DBData.Job job) {
                professionText.setTextColor(getResources().getColor(R.color.tc1));
                professionText.setText(job.name);

                proposer.profession = job.code+"";
            }
        });

        // These defaults are written before the identity-check block, so any country or ethnicity
        // from verifyResult replaces them.
        countryText.setTextColor(getResources().getColor(R.color.tc1));
        countryText.setText("中国");
        proposer.nationality = "891";

        nationText.setTextColor(getResources().getColor(R.color.tc1));
        nationText.setText("汉族");
        proposer.nation = "01";

        nextButton.setEnabled(true);
        // Makes the name, birth date, country and profession rows unclickable once filled here,
        // while the ethnicity and education rows stay editable. Card type and number come only
        // from this result or from the family list.
        if (verifyResult!=null){
            proposer.cardTypeNo = verifyResult.zjlx;
            proposer.cardNo = verifyResult.zjhm;

            if (!TextUtils.isEmpty(verifyResult.xm)){
                nameText.setText(verifyResult.xm);
                nameLayout.setClickable(false);
                ViewUtils.setCompoundDrawables(activity, nameText, 0, 0, 0, 0 );
                nameText.setTextColor(getResources().getColor(R.color.tc1));

                proposer.name = verifyResult.xm;
            }

            if (!TextUtils.isEmpty(verifyResult.csrq)){
                // Reformats only the displayed date; proposer.birth keeps the raw value.
                birthdayText.setText(PatientInfoFormatter.formatDateChinese(verifyResult.csrq));
                birthdayText.setTextColor(getResources().getColor(R.color.tc1));
                ViewUtils.setCompoundDrawables(activity, birthdayText, 0, 0, 0, 0 );
                birthdayLayout.setClickable(false);

                proposer.birth = verifyResult.csrq;
            }
            if (!TextUtils.isEmpty(verifyResult.gjmc)){
                countryText.setTextColor(getResources().getColor(R.color.tc1));
                countryText.setText(verifyResult.gjmc);
                ViewUtils.setCompoundDrawables(activity, countryText, 0, 0, 0, 0 );
                countryLayout.setClickable(false);

                proposer.nationality = verifyResult.gj;
            }
            if (!TextUtils.isEmpty(verifyResult.mzmc)){
                nationText.setTextColor(getResources().getColor(R.color.tc1));
                nationText.setText(verifyResult.mzmc);

                proposer.nation = verifyResult.mz;
            }
            if (!TextUtils.isEmpty(verifyResult.whmc)){
                educationText.setTextColor(getResources().getColor(R.color.tc1));
                educationText.setText(verifyResult.whmc);

                proposer.culture = verifyResult.wh;
            }
            if (!TextUtils.isEmpty(verifyResult.zymc)){
                professionText.setTextColor(getResources().getColor(R.color.tc1));
                professionText.setText(verifyResult.zymc);
                ViewUtils.setCompoundDrawables(activity, professionText, 0, 0, 0, 0 );
                professionLayout.setClickable(false);

                proposer.profession = verifyResult.zy;
            }
            if (!TextUtils.isEmpty(verifyResult.sjhm)){
                phoneEdit.setText(verifyResult.sjhm);
                // Marks the phone field unclickable but leaves it enabled, so it can still be
                // edited and the TextWatcher keeps proposer.tel current.
                phoneEdit.setClickable(false);
                phoneEdit.setEnabled(true);
                phoneEdit.setTextColor(getResources().getColor(R.color.tc1));

                proposer.tel = verifyResult.sjhm;
            }
            if (!TextUtils.isEmpty(verifyResult.hjdzxxxx)){
                // Fills the household mirror fields and proposer fields together, using the street
                // code for both street entries, as onActivityResult does.
                registerProvinceCode = verifyResult.hjdxiabm;
                registerStreetCode = verifyResult.hjdjwbm;
                registerStreetName = verifyResult.hjdjw;
                registerVillageCode = verifyResult.hjdxng;
                registerOtherAddress = verifyResult.hkdz;
                registerDisplayAddress = verifyResult.hjdzxxxx;

                proposer.householdAddr = registerOtherAddress;
                proposer.permanetStreetCode = registerStreetCode;
                proposer.anPermanentDistrictCode = registerProvinceCode;
                proposer.anPermanentAddressCode = registerStreetCode;

                registerAddressText.setTextColor(getResources().getColor(R.color.tc1));
                registerAddressText.setText(registerDisplayAddress);
            }
            if (!TextUtils.isEmpty(verifyResult.jzdzxxxx)){
                nowProvinceCode = verifyResult.jzdxiabm;
                nowStreetCode = verifyResult.jzdjwbm;
                nowStreetName = verifyResult.jzdjw;
                nowVillageCode = verifyResult.jzdxng;
                nowOtherAddress = verifyResult.jzdz;
                nowDisplayAddress = verifyResult.jzdzxxxx;

                proposer.presentStreetCode = nowStreetCode;
                proposer.presentAddr = nowOtherAddress;
                proposer.anPresentDistrictCode = nowProvinceCode;
                proposer.anPresentAddressCode = nowStreetCode;

                nowAddressText.setTextColor(getResources().getColor(R.color.tc1));
                nowAddressText.setText(nowDisplayAddress);
            }
        }

        // Runs last and unconditionally, so gender always gets the fixed label and sex code "2"
        // and its row is locked, whatever the identity check supplied.
        genderText.setTextColor(getResources().getColor(R.color.tc1));
        genderText.setText("女");
        proposer.sex = "2";
        ViewUtils.setCompoundDrawables(activity, genderText, 0, 0, 0, 0 );
        genderLayout.setClickable(false);

    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        verifyResult = (VerifyResultEntity) bundle.getSerializable("verify_result");
        cardType = bundle.getString("card_type");
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        WheelDialog dialog = null;
        switch (view.getId()){
            case R.id.btn_next:
                validateAndSubmit();
                break;
            case R.id.rl_pragnent_gender:
                dialog = pickerHelper.getOptionPicker(activity);
                dialog.show();
                break;
            case R.id.rl_pragnent_birthday:
                dialog = pickerHelper.getDefaultBirthDatePicker(activity);
                dialog.show();
                break;
            case R.id.rl_pragnent_country:
                dialog = pickerHelper.getCitizenshipPicker(activity,countryText.getText().toString());
                dialog.show();
                break;
            case R.id.rl_pragnent_nation:
                dialog = pickerHelper.getNationalityPicker(activity,nationText.getText().toString());
                dialog.show();
                break;
            case R.id.rl_pragnent_education:
                dialog = pickerHelper.getRegionPicker(activity,educationText.getText().toString());
                dialog.show();
                break;
            case R.id.rl_pragnent_profession:
                dialog = pickerHelper.getJobPicker(activity,professionText.getText().toString());
                dialog.show();
                break;
            case R.id.rl_pragnent_register_address:
                // Sends the village code under "villages_towns", but the 1000 result handler does
                // not read a village code back.
                intent = new Intent(activity, AddressActivity.class)
                        .putExtra("province_code", registerProvinceCode)
                        .putExtra("street_code", registerStreetCode)
                        .putExtra("street_name", registerStreetName)
                        .putExtra("villages_towns", registerVillageCode)
                        .putExtra("other_address", registerOtherAddress)
                        .putExtra("display_address",registerDisplayAddress)
                        .putExtra("title","户籍地址");
                startActivityForResult(intent, 1000);
                break;
            case R.id.rl_pragnent_now_address:
                intent = new Intent(activity, AddressActivity.class)
                        .putExtra("province_code", nowProvinceCode)
                        .putExtra("street_code", nowStreetCode)
                        .putExtra("street_name", nowStreetName)
                        .putExtra("villages_towns", nowVillageCode)
                        .putExtra("other_address", nowOtherAddress)
                        .putExtra("display_address",nowDisplayAddress)
                        .putExtra("title","现住地址");
                startActivityForResult(intent, 1001);
                break;
            case R.id.rl_pragnent_name:
                // Opens the family list limited to adults. The chosen person comes back as a
                // BabyInfo under "baby_info" for request 1002.
                intent = new Intent(activity, FamilyListForAppointActivity.class)
                        .putExtra(BabyListActivity.QUERY_TYPE_KEY, BabyListActivity.QUERY_TYPE_ADULT);
                startActivityForResult(intent, 1002);
                break;
        }
    }
}
