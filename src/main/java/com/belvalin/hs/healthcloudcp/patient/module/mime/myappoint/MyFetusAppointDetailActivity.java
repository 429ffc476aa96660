/*
 * Shows one appointment's details to a patient and lets them re-book it when it was rejected. It
 * reads the appointment id, type, source and status from the launching intent, draws a blank
 * entity first, and then asks the server for a status-based tips text and for the real detail
 * record. The record replaces the blank one through fillDetail, which picks the status colors,
 * labels and visible rows. The reorder button's handler uses the stored record and a flag set
 * while filling: it either verifies and opens the re-booking screen, or opens a documentation URL.
 * onInitialize touches views bound in initViews, so it must run after them.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime.myappoint;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.callback.LifecycleCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.entity.AppointmentWarmPrompt;
import com.belvalin.hs.healthcloudcp.patient.entity.IDCardEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.MyAppointDetailEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.VerifyIDCardsData;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.PatientInfoFormatter;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.mzjd.MzjdAppointActivity;

/**
 * Handles clicks for the cancel, change-time and reorder buttons itself, as registered in
 * initViews.
 */
public class MyFetusAppointDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView lastMenstruationView;
    private NestedScrollView scrollView;
    private TextView orderStatusView;
    private TextView orderNoView;
    private TextView babyNameView;
    private TextView babyNameTitleView;
    private TextView typeView;
    private TextView typeTitleView;
    private TextView hospitalView;
    private TextView officeView;
    private TextView appointTimeView;
    private FrameLayout cancelDividerLayout;
    private LinearLayout cancelLayout;
    private TextView cancelReasonView;
    private TextView cancelReasonTitleView;
    private LinearLayout tipsLayout;
    private TextView tipsContentView;
    private LinearLayout buttonLayout;
    private LinearLayout lastMenstruationLayout;
    private TextView cancelButton;
    private TextView changeTimeButton;
    private View idCardLayout;
    private TextView idCardView;
    private Button reorderButton;
    private View reorderLayout;
    private String appointId;
    /**
     * Defaults to 1 when the intent carries no "type" extra; it is sent unchanged with the detail
     * request.
     */
    private int appointType;
    /**
     * Stays null until loadDetail gets a non-null record; the reorder handler reads its id and
     * passes it on.
     */
    private MyAppointDetailEntity appointDetail;   //用于重新预约
    private String fromSource;
    private String menuId;
    private String statusParam;
    /**
     * pendingFlag and passedFlag are filled from the "STATUS" extra in onInitialize and only feed
     * the tips request.
     */
    private int pendingFlag;
    private int passedFlag;
    /**
     * Set to true only by fillDetail for status 2 and never set back, so it decides which path the
     * reorder button takes.
     */
    private boolean needVerify;
    private PatientApi patientApi;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        patientApi = new PatientApi();
        Intent intent = getIntent();
        appointId = intent.getStringExtra("id");
        appointType = intent.getIntExtra("type", 1);
        fromSource = intent.getStringExtra("from");
        menuId = intent.getStringExtra("MENUID");
        statusParam = intent.getStringExtra("STATUS");
        // Only the "fromMZJD" source shows the last-menstruation row; other sources leave the
        // layout's own visibility.
        if (fromSource != null && "fromMZJD".equals(fromSource)) {
            lastMenstruationLayout.setVisibility(View.VISIBLE);
        }
        // "0" gives flags 1/0 and "1" gives 0/1, and both show the tips area; any other value
        // keeps both flags at 0 and leaves the tips layout as it is.
        if ("0".equals(statusParam)) {
            pendingFlag = 1;
            passedFlag = 0;
            tipsLayout.setVisibility(View.VISIBLE);
        } else if ("1".equals(statusParam)) {
            pendingFlag = 0;
            passedFlag = 1;
            tipsLayout.setVisibility(View.VISIBLE);
        }
        // Draws an empty entity first so the status badge has colors and text before the network
        // returns; loadDetail later overwrites every field with real data.
        fillDetail(new MyAppointDetailEntity());
        // The department is a fixed string, the maternal and child health department, sent with
        // the menu id and the two status flags.
        loadWarmPrompt("妇幼保健科", menuId, pendingFlag, passedFlag);
        loadDetail();
    }

    private void fillDetail(MyAppointDetailEntity detail) {
        lastMenstruationView.setText(detail.lastMenstruationTime);
        orderStatusView.setBackgroundColor(getResources().getColor(getStatusBackgroundColor(detail)));
        orderStatusView.setTextColor(getResources().getColor(getStatusTextColor(detail)));
        orderStatusView.setText(getStatusText(detail));
        orderNoView.setText(detail.orderNum);
        babyNameView.setText(detail.name);
        babyNameTitleView.setText("申请人姓名");
        typeTitleView.setText("证件类型");
        typeView.setText(PatientInfoFormatter.getIdTypeName(detail.cardNo));
        idCardLayout.setVisibility(View.VISIBLE);
        // The document number is shown through IdCardUtil formatting, while the type row shows the
        // name that PatientInfoFormatter gives for cardNo.
        idCardView.setText(IdCardUtil.formatIdCard(detail.documentNumber));
        hospitalView.setText(detail.hospitalName + "\n" + detail.hospitalAddress);
        officeView.setText(detail.department);
        // Builds the text as date, a space, then week and time joined with no separator.
        appointTimeView.setText(detail.reservationDate + " " + detail.week + detail.reservationTime);
        // Status 2 is the rejected state: it shows the rejection-reason row, labels the reorder
        // button "re-book", arms needVerify and hides the bottom button bar.
        boolean cancelable = detail.status == 2;
        cancelDividerLayout.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        cancelLayout.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        if (cancelable) {
            cancelReasonTitleView.setText("未通过原因");
            cancelReasonView.setText(detail.reason);
            cancelReasonView.setTextColor(getResources().getColor(R.color.stc2));
            reorderLayout.setVisibility(View.VISIBLE);
            reorderButton.setText("重新预约");
            needVerify = true;
            buttonLayout.setVisibility(View.GONE);
        }
        // Status 1 (approved) reuses the reorder button as a "filing notice" link; since
        // needVerify stays false, a click opens the documentation URL instead.
        if (detail.status == 1) {
            reorderLayout.setVisibility(View.VISIBLE);
            reorderButton.setText("建档须知");
            buttonLayout.setVisibility(View.GONE);
        } else {
            // Runs for every status other than 1, including 2 after the block above, clearing the
            // scroll view's padding.
            scrollView.setPadding(0, 0, 0, 0);
        }
        // Together with the two branches above, the cancel/change-time bar stays hidden for
        // statuses 0, 1 and 2.
        if (detail.status == 0) {
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The parameters shadow the fields of the same names; the fields' values are passed in from
     * onInitialize.
     */
    private void loadWarmPrompt(String department, String subMenuId, int pendingFlag, int passedFlag) {
        patientApi.getWarmPromptByStatus(subMenuId, department, pendingFlag, passedFlag, new ToastCallback<AppointmentWarmPrompt>() {
            @Override
            public void onSuccess(AppointmentWarmPrompt data) {
                super.onSuccess(data);
                // An empty or null prompt leaves whatever text the tips view already holds.
                if (!TextUtils.isEmpty(data.warmPrompt)) {
                    tipsContentView.setText(data.warmPrompt);
                }
            }

            @Override
            public boolean shouldShowToast() {
                return false;
            }
        });
    }

    /**
     * Statuses 0 and 1 share one color pair; any other value, such as 2, gets the rejected colors.
     * getStatusTextColor and getStatusText follow the same split.
     */
    private int getStatusBackgroundColor(MyAppointDetailEntity detail) {
        if (detail.status == 0) return R.color.sbc6;
        if (detail.status == 1) return R.color.sbc6;
        return R.color.sbc5;
    }

    private int getStatusTextColor(MyAppointDetailEntity detail) {
        if (detail.status == 0) return R.color.tc5;
        if (detail.status == 1) return R.color.tc5;
        return R.color.stc2;
    }

    private String getStatusText(MyAppointDetailEntity detail) {
        if (detail.status == 0) return "预约单状态：待审核";
        if (detail.status == 1) return "预约单状态：已通过";
        // Any status other than 0 or 1 reads "not approved", matching the rejected colors.
        return "预约单状态：未通过";
    }

    @Override
    protected void initViews() {
        // The layout must be set before the findViewById calls below, or they would find nothing.
        setContentView(R.layout.activity_my_appoint_detail);
        titleBar.setTitle("预约详情");
        lastMenstruationView = (TextView) findViewById(R.id.tv_pragnent_menstruale);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        orderStatusView = (TextView) findViewById(R.id.tv_order_status);
        orderNoView = (TextView) findViewById(R.id.tv_no);
        babyNameView = (TextView) findViewById(R.id.tv_baby_name);
        babyNameTitleView = (TextView) findViewById(R.id.tv_baby_name_title);
        typeView = (TextView) findViewById(R.id.tv_type);
        typeTitleView = (TextView) findViewById(R.id.tv_type_title);
        hospitalView = (TextView) findViewById(R.id.tv_appoint_hospital);
        officeView = (TextView) findViewById(R.id.tv_appoint_office);
        appointTimeView = (TextView) findViewById(R.id.tv_appoint_time);
        cancelDividerLayout = (FrameLayout) findViewById(R.id.divider_cancel);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_appoint_cancel);
        cancelReasonView = (TextView) findViewById(R.id.tv_appoint_cancel);
        cancelReasonTitleView = (TextView) findViewById(R.id.tv_appoint_cancel_title);
        tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
        tipsContentView = (TextView) findViewById(R.id.tv_tips_content);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btn);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        changeTimeButton = (TextView) findViewById(R.id.btn_change_time);
        idCardLayout = findViewById(R.id.ll_idcard);
        idCardView = (TextView) findViewById(R.id.tv_idcard);
        reorderButton = (Button) findViewById(R.id.btn_reorder);
        reorderLayout = findViewById(R.id.fl_reorder);
        lastMenstruationLayout = (LinearLayout) findViewById(R.id.last_menstruale);
        cancelButton.setOnClickListener(this);
        changeTimeButton.setOnClickListener(this);
        reorderButton.setOnClickListener(this);
    }

    private void loadDetail() {
        // The ViewCallback is tied to this activity; a null result is ignored, so the screen keeps
        // the blank entity's values.
        patientApi.checkAppointmentDate(appointId, appointType, new ViewCallback<MyAppointDetailEntity>(this) {
            @Override
            public void onSuccess(MyAppointDetailEntity t) {
                super.onSuccess(t);
                if (t != null) {
                    appointDetail = t;
                    fillDetail(t);
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                loadDetail();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel and change-time are registered as listeners but do nothing when clicked.
            case R.id.btn_cancel:
                break;
            case R.id.btn_change_time:
                break;
            case R.id.btn_reorder:
                // Only true after a rejected record was drawn; appointDetail is set before that
                // fillDetail call, so its id is available here.
                if (needVerify) {
                    new PatientApi().checkMzjdFile(appointDetail.id, new LifecycleCallback<VerifyIDCardsData>(this) {
                        @Override
                        public void onSuccess(VerifyIDCardsData data) {
                            super.onSuccess(data);
                            Intent intent = new Intent(MyFetusAppointDetailActivity.this, MzjdAppointActivity.class);
                            intent.putExtra(MzjdAppointActivity.DETAIL_EXTRA, appointDetail);
                            intent.putExtra(MzjdAppointActivity.REAPPOINT_EXTRA, true);
                            // Each verified card entry takes its type and number from the nested
                            // personnel record when one exists; the result is attached only when
                            // at least one entry came back.
                            if (data != null && data.verificationList.size() > 0) {
                                for (IDCardEntity item : data.verificationList) {
                                    if (item.personnelInformationDto != null) {
                                        item.cardNo = item.personnelInformationDto.zjlx;
                                        item.num = item.personnelInformationDto.zjhm;
                                    }
                                }
                                intent.putExtra("verify_result", data);
                            }
                            // The re-booking screen always gets the detail and the reappoint flag,
                            // even when no verification result is attached.
                            startActivity(intent);
                        }

                        @Override
                        public void onError(Exception ex) {
                            // Errors are left to the callback's default handling; no screen is
                            // opened.
                            super.onError(ex);
                        }
                    });
                } else {
                    // The approved path opens the documentation-requirements URL from the common
                    // app configuration.
                    IntentUtil.openUrl(this, AppConfigManager.getInstance().getCommon().documentationRequirementsUrl);
                }
                break;
        }
    }
}
