/*
 * Shows the final confirmation screen of a multi-step appointment flow for four appointment types
 * and submits the collected data. Callers hand over the collected data through showVaccineInfo,
 * showMzjdInfo or showYslqInfo. Each stores it in a field and fills the shared summary views. The
 * appoint type read in setArguments decides which section initData makes visible and which
 * PatientApi call submitAppoint makes when the button is pressed. A successful result opens
 * AppointSuccessActivity and finishes the host activity, while error code 1999 sends the flow back
 * to step 1 and posts a RefreshTimeEvent.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.exception.ApiException;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.AppointSuccessInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.MzjdAppointReslut;
import com.belvalin.hs.healthcloudcp.patient.entity.MzjdSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.VaccineAppointReslut;
import com.belvalin.hs.healthcloudcp.patient.entity.VaccineSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.YslqAppointReslut;
import com.belvalin.hs.healthcloudcp.patient.entity.YslqSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.event.AppointSubmitSuccessEvent;
import com.belvalin.hs.healthcloudcp.patient.entity.event.RefreshTimeEvent;

import de.greenrobot.event.EventBus;

/**
 * The view fields fall into three sections of one layout: child and mother (vaccine and ettj
 * types), applicant (yslq) and guardian (mzjd), plus the community, office and time rows shared by
 * all types.
 */
public class AppointFragment extends AppointStepFragment implements View.OnClickListener {
    private TextView babyNameView;
    private TextView babyCertTypeView;
    private TextView babyCertNumberView;
    private TextView motherNameView;
    private TextView motherCertTypeView;
    private TextView babyMotherNumberView;
    private TextView babyMotherMobileView;
    private LinearLayout vaccineLayout;

    private TextView applyerNameView;
    private TextView applyerCertTypeView;
    private TextView applyerCertNumberView;
    private TextView applyerPhoneView;
    private LinearLayout yslqLayout;

    private TextView guardianNameView;
    private TextView guardianCertTypeView;
    private TextView guardianCertNumberView;
    private TextView guardianPhoneView;
    private LinearLayout mzjdLayout;

    private TextView communityView;
    private TextView officeView;
    private TextView timeView;
    private Button nextButton;
    /**
     * Only "vaccine_appoint", "ettj_appoint", "mzjd_appoint" and "yslq_appoint" are handled; with
     * any other value initData leaves section visibility as in the layout and submitAppoint sends
     * nothing.
     */
    private String appointType;
    /**
     * When true, showMzjdInfo replaces the mother's certificate type and number with cardType and
     * cardNo from the arguments.
     */
    private boolean isFromReappoint;

    private PatientApi appointService;

    /**
     * Assigned only when the attached context implements BabyAppointListener; its current step
     * picks the office text in showVaccineInfo, and while it is null that text is left unchanged.
     */
    private BabyAppointListener stepListener2;

    /**
     * These stay null until the matching show method runs; submitAppoint dereferences the one for
     * appointType, so that method must have been called before the button is pressed.
     */
    private VaccineSubmitInfo vaccineSubmitInfo;
    private YslqSubmitInfo yslqSubmitInfo;
    private MzjdSubmitInfo mzjdSubmitInfo;
    private String cardType;
    private String cardNo;

    /**
     * The setArguments override below parses the bundle straight away, so appointType and the card
     * fields are set as soon as this returns, before any lifecycle callback.
     */
    public static AppointFragment newInstance(String appointType,String cardType, String cardNo, boolean isFromReappoint) {
        AppointFragment fragment = new AppointFragment();
        Bundle bundle = new Bundle();
        bundle.putString("appoint_type", appointType);
        bundle.putString("card_type", cardType);
        bundle.putString("card_no", cardNo);
        bundle.putBoolean("isFromReappoint", isFromReappoint);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Chooses the API call by appointType; vaccine and ettj both send vaccineSubmitInfo but to
     * different endpoints and read different ids from the result. Every callback shows the loading
     * dialog in onStart and dismisses it in onFinish, so the dialog is removed on success and on
     * error alike.
     */
    private void submitAppoint() {
        if ("vaccine_appoint".equals(appointType)) {
            appointService.saveVaccineReservation(vaccineSubmitInfo, new ToastCallback<VaccineAppointReslut>() {
                @Override
                public void onStart() {
                    super.onStart();
                    ViewUtils.showLoadingDialog(activity);
                }

                @Override
                public void onSuccess(VaccineAppointReslut reslut) {
                    super.onSuccess(reslut);
                    // A null result leaves the user on this screen with no navigation; onFinish
                    // still hides the dialog.
                    if (reslut != null) {
                        AppointSuccessInfo info = new AppointSuccessInfo();
                        info.appointId = reslut.planImmunizationNum;
                        info.name = vaccineSubmitInfo.childName;
                        info.hopital = vaccineSubmitInfo.hospitalName;
                        // The time is the formatted text showVaccineInfo put in timeView, not a
                        // field of the result, so an empty reservationDate leaves whatever the
                        // view showed before.
                        info.time = timeView.getText().toString();
                        // The hospital id comes from the server result for vaccine and ettj but
                        // from the submit info for mzjd and yslq; finishing the activity
                        // afterwards removes the flow from the back stack.
                        AppointSuccessActivity.start(activity, appointType, info, reslut.hospitalId);
                        activity.finish();
                    }
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    // Only an ApiException with code 1999 (slot full) sends the flow back to the
                    // time step (1) and passes a RefreshTimeEvent to EventBus. Any other error just
                    // runs the ToastCallback default.
                    if (e instanceof ApiException && ((ApiException) e).getCode() == 1999) {
                        if(stepListener != null)
                        stepListener.onStepChanged(1);
                        EventBus.getDefault().post(new RefreshTimeEvent());
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    ViewUtils.dismissLoadingDialog(activity);
                }
            });
        } else if ("mzjd_appoint".equals(appointType)) {
            // registerId is filled here at submit time from the current user's uid rather than in
            // showMzjdInfo.
            mzjdSubmitInfo.registerId = UserManager.getInstance().getUser().uid;
            String occupation;
            // Removes each carriage-return-plus-newline pair from the occupations, e.g. "A\r\nB"
            // becomes "AB"; a lone "\n" stays. The stored object is changed in place, so a retry
            // sends the cleaned text. fatherInfo and motherInfo must be non-null.
            if (mzjdSubmitInfo.fatherInfo.occupation != null) {
                occupation = mzjdSubmitInfo.fatherInfo.occupation.replaceAll("\\r\\n", "");
                mzjdSubmitInfo.fatherInfo.occupation = occupation;
            }
            if (mzjdSubmitInfo.motherInfo.occupation != null) {
                occupation = mzjdSubmitInfo.motherInfo.occupation.replaceAll("\\r\\n", "");
                mzjdSubmitInfo.motherInfo.occupation = occupation;
            }
            appointService.saveMzjdInfo(mzjdSubmitInfo, new ToastCallback<MzjdAppointReslut>() {
                @Override
                public void onStart() {
                    super.onStart();
                    ViewUtils.showLoadingDialog(activity);
                }

                @Override
                public void onSuccess(MzjdAppointReslut reslut) {
                    super.onSuccess(reslut);

                    if (reslut != null) {
                        AppointSuccessInfo info = new AppointSuccessInfo();
                        info.appointId = reslut.motherChildFileNum;
                        info.name = mzjdSubmitInfo.motherInfo.name;
                        info.hopital = mzjdSubmitInfo.hospitalName;
                        info.time = timeView.getText().toString();
                        // Only the mzjd and yslq branches post AppointSubmitSuccessEvent; vaccine
                        // and ettj open the result screen without it.
                        EventBus.getDefault().post(new AppointSubmitSuccessEvent());
                        AppointSuccessActivity.start(activity, appointType, info, mzjdSubmitInfo.hospitalId);
                        activity.finish();
                    }
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    // As for the other types, code 1999 goes back to the time step.
                    if (e instanceof ApiException && ((ApiException) e).getCode() == 1999) {
                        if(stepListener!= null)
                        stepListener.onStepChanged(1);
                        EventBus.getDefault().post(new RefreshTimeEvent());
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    ViewUtils.dismissLoadingDialog(activity);
                }
            });
        } else if ("yslq_appoint".equals(appointType)) {
            // As for mzjd, the user's uid is written into the submit info just before sending.
            yslqSubmitInfo.registerId = UserManager.getInstance().getUser().uid;
            appointService.submitFolicReservation(yslqSubmitInfo, new ToastCallback<YslqAppointReslut>() {
                @Override
                public void onStart() {
                    super.onStart();
                    ViewUtils.showLoadingDialog(activity);
                }

                @Override
                public void onSuccess(YslqAppointReslut reslut) {
                    super.onSuccess(reslut);
                    if (reslut != null) {
                        AppointSuccessInfo info = new AppointSuccessInfo();
                        // Unlike the other branches, name, hospital and time are all taken from
                        // the server result instead of the submit info or timeView.
                        info.appointId = reslut.orderNum;
                        info.name = reslut.proposerName;
                        info.hopital = reslut.hospitalName;
                        info.time = reslut.reservationDateTime;
                        EventBus.getDefault().post(new AppointSubmitSuccessEvent());
                        AppointSuccessActivity.start(activity, appointType, info, yslqSubmitInfo.hospitalId);
                        activity.finish();
                    }
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    if (e instanceof ApiException && ((ApiException) e).getCode() == 1999) {
                        if(stepListener!=null)
                        stepListener.onStepChanged(1);
                        EventBus.getDefault().post(new RefreshTimeEvent());
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    ViewUtils.dismissLoadingDialog(activity);
                }
            });
        } else if ("ettj_appoint".equals(appointType)) {
            // The ettj type reuses vaccineSubmitInfo and VaccineAppointReslut but reads
            // childExaminationNum as the appointment id.
            appointService.saveChildExamination(vaccineSubmitInfo, new ToastCallback<VaccineAppointReslut>() {
                @Override
                public void onStart() {
                    super.onStart();
                    ViewUtils.showLoadingDialog(activity);
                }

                @Override
                public void onSuccess(VaccineAppointReslut reslut) {
                    super.onSuccess(reslut);
                    if (reslut != null) {
                        AppointSuccessInfo info = new AppointSuccessInfo();
                        info.appointId = reslut.childExaminationNum;
                        info.name = vaccineSubmitInfo.childName;
                        info.hopital = vaccineSubmitInfo.hospitalName;
                        info.time = timeView.getText().toString();
                        AppointSuccessActivity.start(activity, appointType, info, reslut.hospitalId);
                        activity.finish();
                    }
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    if (e instanceof ApiException && ((ApiException) e).getCode() == 1999) {
                        if(stepListener!=null)
                        stepListener.onStepChanged(1);
                        EventBus.getDefault().post(new RefreshTimeEvent());
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    ViewUtils.dismissLoadingDialog(activity);
                }
            });
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the XML root are not resolved
        // against a container; one layout serves all four types, with sections toggled in
        // initData.
        rootView = inflater.inflate(R.layout.fragment_vaccine_appointment_5, null);
        return rootView;
    }

    @Override
    protected void initView() {
        // Every section's views are bound whatever the type, so the show methods can run only
        // after this has filled the fields.
        babyNameView = (TextView) rootView.findViewById(R.id.tv_baby_name);
        babyCertTypeView = (TextView) rootView.findViewById(R.id.tv_baby_certificate_type);
        babyCertNumberView = (TextView) rootView.findViewById(R.id.tv_baby_certificate_number);
        motherNameView = (TextView) rootView.findViewById(R.id.tv_mother_name);
        motherCertTypeView = (TextView) rootView.findViewById(R.id.tv_mother_certificate_type);
        babyMotherNumberView = (TextView) rootView.findViewById(R.id.tv_baby_mother_number);
        babyMotherMobileView = (TextView) rootView.findViewById(R.id.tv_baby_mother_mobile);
        vaccineLayout = (LinearLayout) rootView.findViewById(R.id.ll_vaccine);

        applyerNameView = (TextView) rootView.findViewById(R.id.tv_applyer_name);
        applyerCertTypeView = (TextView) rootView.findViewById(R.id.tv_applyer_certificate_type);
        applyerCertNumberView = (TextView) rootView.findViewById(R.id.tv_applyer_certificate_number);
        applyerPhoneView = (TextView) rootView.findViewById(R.id.tv_applyer_phone);
        yslqLayout = (LinearLayout) rootView.findViewById(R.id.ll_yslq);

        guardianNameView = (TextView) rootView.findViewById(R.id.tv_jiandangren_name);
        guardianCertTypeView = (TextView) rootView.findViewById(R.id.tv_jiandangren_certificate_type);
        guardianCertNumberView = (TextView) rootView.findViewById(R.id.tv_jiandangren_certificate_number);
        guardianPhoneView = (TextView) rootView.findViewById(R.id.tv_jiandangren_phone);
        mzjdLayout = (LinearLayout) rootView.findViewById(R.id.ll_mzjd);

        communityView = (TextView) rootView.findViewById(R.id.tv_appoint_community);
        officeView = (TextView) rootView.findViewById(R.id.tv_appoint_office);
        timeView = (TextView) rootView.findViewById(R.id.tv_appoint_time);

        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        // Clicks reach onClick, which submits only for this button's id.
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is unconditional: a context that does not implement AppointStepListener throws
        // ClassCastException here, while BabyAppointListener is optional.
        stepListener = (AppointStepListener) context;
        if (context instanceof BabyAppointListener) {
            stepListener2 = (BabyAppointListener) context;
        }
    }

    /**
     * Fills the guardian section from motherInfo. Its cardNo holds the certificate type code given
     * to getIdTypeName, and documentNumber holds the number itself.
     */
    public void showMzjdInfo(MzjdSubmitInfo mzjdSubmitInfo) {
        this.mzjdSubmitInfo = mzjdSubmitInfo;

        guardianNameView.setText(this.mzjdSubmitInfo.motherInfo.name);
        guardianCertTypeView.setText(PatientInfoFormatter.getIdTypeName(this.mzjdSubmitInfo.motherInfo.cardNo));
        guardianCertNumberView.setText(this.mzjdSubmitInfo.motherInfo.documentNumber);
        // For a re-appointment the certificate type and number from the fragment arguments
        // override the values just set from motherInfo.
        if(isFromReappoint){
            guardianCertTypeView.setText(PatientInfoFormatter.getIdTypeName(cardType));
            guardianCertNumberView.setText(cardNo);
        }
        guardianPhoneView.setText(mzjdSubmitInfo.motherInfo.contactNumber);

        communityView.setText(this.mzjdSubmitInfo.hospitalName);
        officeView.setText("妇幼保健科");

        // reservationDate is expected as three dash-separated parts; "YYYY-MM-DD" becomes
        // "YYYY年MM月DD日 " followed by week and period. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException. An empty or null date leaves timeView untouched.
        if (!TextUtils.isEmpty(this.mzjdSubmitInfo.reservationDate)) {
            String[] strings = this.mzjdSubmitInfo.reservationDate.split("-");
            timeView.setText(strings[0]+"年"+strings[1]+"月"+strings[2]+"日 "+mzjdSubmitInfo.reservationWeek+mzjdSubmitInfo.reservationTimePeriod);
        }
    }

    /**
     * Must run after initView. The stored info is what submitAppoint later sends for both vaccine
     * and ettj types.
     */
    public void showVaccineInfo(VaccineSubmitInfo info) {
        this.vaccineSubmitInfo = info;
        babyNameView.setText(info.childName);
        // Gender code "1" and "2" each put their own icon in the third drawable slot of the name
        // view; any other value clears all four slots.
        if("1".equals(info.childGender)){
            ViewUtils.setCompoundDrawables(activity,babyNameView,0,0,R.mipmap.ic_nan,0);
        }else if("2".equals(info.childGender)){
            ViewUtils.setCompoundDrawables(activity,babyNameView,0,0,R.mipmap.ic_nv,0);
        }else{
            ViewUtils.setCompoundDrawables(activity,babyNameView,0,0,0,0);
        }
        babyCertTypeView.setText(PatientInfoFormatter.getIdTypeName(info.childCertificateType));
        babyCertNumberView.setText(info.childCertificateNumber);
        motherNameView.setText(info.motherName);
        motherCertTypeView.setText(PatientInfoFormatter.getIdTypeName(info.motherCardNo));
        babyMotherNumberView.setText(info.motherDocumentNumber);
        babyMotherMobileView.setText(info.motherTelephone);
        communityView.setText(info.hospitalName);
        // The host's current step chooses the office text: 0 and 1 each set a fixed label, and any
        // other step or a missing BabyAppointListener leaves the view as it was.
        if (stepListener2 != null) {
            if (stepListener2.getCurrentStep() == 0) {
                officeView.setText("预防保健科");
            } else if (stepListener2.getCurrentStep() == 1) {
                officeView.setText("儿童保健科");
            }
        }
        // Same three-part date formatting as showMzjdInfo, here followed by reservationWeek and
        // reservationTimePeriod.
        if (!TextUtils.isEmpty(info.reservationDate)) {
            String[] strings = info.reservationDate.split("-");
            timeView.setText(strings[0]+"年"+strings[1]+"月"+strings[2]+"日 "+info.reservationWeek+info.reservationTimePeriod);
        }

    }


    public void showYslqInfo(YslqSubmitInfo info) {
        this.yslqSubmitInfo = info;
        // Applicant details come from proposerDto, whose cardTypeNo is the type code and cardNo
        // the number; proposerDto must be non-null.
        applyerNameView.setText(yslqSubmitInfo.proposerDto.name);
        applyerCertTypeView.setText(PatientInfoFormatter.getIdTypeName(yslqSubmitInfo.proposerDto.cardTypeNo));
        applyerCertNumberView.setText(yslqSubmitInfo.proposerDto.cardNo);
        applyerPhoneView.setText(yslqSubmitInfo.proposerDto.tel);

        communityView.setText(yslqSubmitInfo.hopitalName);
        officeView.setText("孕期保健科");
        // The date comes from folicReservationDto and the time part from its reservationTime,
        // while the week comes from the outer info.
        if (!TextUtils.isEmpty(info.folicReservationDto.reservationDate)) {
            String[] strings = info.folicReservationDto.reservationDate.split("-");
            timeView.setText(strings[0]+"年"+strings[1]+"月"+strings[2]+"日 "+yslqSubmitInfo.reservationWeek+yslqSubmitInfo.folicReservationDto.reservationTime);
        }
    }

    /**
     * Runs after initView, since it uses nextButton and the section layouts. A new PatientApi is
     * created on each call.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        nextButton.setEnabled(true);
        nextButton.setText("提交");
        appointService = new PatientApi();

        // vaccine/ettj and mzjd fall through to the final line that hides the yslq section; yslq
        // returns early after showing its own section.
        if ("vaccine_appoint".equals(appointType)||"ettj_appoint".equals(appointType)) {
            vaccineLayout.setVisibility(View.VISIBLE);
            mzjdLayout.setVisibility(View.GONE);
        } else if ("mzjd_appoint".equals(appointType)) {
            vaccineLayout.setVisibility(View.GONE);
            mzjdLayout.setVisibility(View.VISIBLE);
        } else if ("yslq_appoint".equals(appointType)) {
            vaccineLayout.setVisibility(View.GONE);
            mzjdLayout.setVisibility(View.GONE);
            yslqLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            // Unknown types return without touching any section, leaving the layout's default
            // visibility.
            return;
        }
        yslqLayout.setVisibility(View.GONE);
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        appointType = bundle.getString("appoint_type");
        cardType = bundle.getString("card_type");
        cardNo = bundle.getString("card_no");
        isFromReappoint = bundle.getBoolean("isFromReappoint",false);
    }

    @Override
    public void onClick(View v) {
        // Every press starts a new request through submitAppoint.
        if (v.getId() == R.id.btn_next) {
            submitAppoint();
        }
    }

}
