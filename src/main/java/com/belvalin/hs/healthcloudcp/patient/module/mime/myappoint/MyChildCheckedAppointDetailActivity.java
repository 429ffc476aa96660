/*
 * Shows one child-checkup appointment fetched by id and type, and lets the user cancel it or
 * change its time. onInitialize binds an empty entity at once, then requests the real detail and a
 * department warm-prompt text. loadDetail runs there and again on every onResume, and each
 * non-null result is stored in detailEntity and rebound through bindDetail. The status code drives
 * the status colours and text and decides whether the cancel reason, the tips and the action
 * buttons are shown. The two buttons start the cancel or modify activities with the loaded detail.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime.myappoint;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.entity.AppointmentWarmPrompt;
import com.belvalin.hs.healthcloudcp.patient.entity.MyAppointDetailEntity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.MyAppointActivity;

public class MyChildCheckedAppointDetailActivity extends BaseActivity implements View.OnClickListener {
    private String appointId;
    /**
     * Read from the "type" extra with default 1, sent to checkAppointmentDate and compared with
     * MyAppointActivity.AppointType codes in the label helpers.
     */
    private int appointType;
    /**
     * A null menuId hides the tips block whatever the status, and the value is also passed to the
     * warm-prompt request.
     */
    private String menuId;
    private PatientApi api;

    private TextView orderStatusText;
    private TextView orderNoText;
    private TextView babyNameText;
    private TextView babyNameTitleText;
    private TextView typeText;
    private TextView typeTitleText;
    private TextView hospitalText;
    private TextView officeText;
    private TextView timeText;
    private FrameLayout cancelDivider;
    private LinearLayout appointCancelLayout;
    private TextView appointCancelText;
    private LinearLayout tipsLayout;
    private TextView tipsText;
    private LinearLayout buttonLayout;
    private TextView cancelButton;
    private TextView changeTimeButton;
    private View idCardLayout;
    private TextView idCardText;
    private Button reorderButton;
    private View reorderLayout;

    /**
     * Set only when loadDetail succeeds with non-null data; the click handler reads its id and
     * passes the whole object to the modify screen.
     */
    private MyAppointDetailEntity detailEntity;

    private String getIdTypeLabel() {
        // Folic-acid and fetus appointments label this row "证件类型"; every other type gets "预约类型".
        if (MyAppointActivity.AppointType.FOLIC_ACID_GET.getCode()==appointType||MyAppointActivity.AppointType.FETUS.getCode()==appointType) {
            return "证件类型";
        } else {
            return "预约类型";
        }
    }

    private String getNameLabel() {
        // Vaccine and child-checkup types share the baby-name label, and any type outside the four
        // listed gets an empty label.
        if(MyAppointActivity.AppointType.FOLIC_ACID_GET.getCode()==appointType) {
            return "申请人姓名";
        } else if(MyAppointActivity.AppointType.FETUS.getCode()==appointType) {
            return "建档人姓名";
        } else if(MyAppointActivity.AppointType.VACCINE.getCode()==appointType) {
            return "宝宝姓名";
        } else if(MyAppointActivity.AppointType.CHILD_CHECKED.getCode()==appointType){
            return "宝宝姓名";
        }
        return "";
    }

    private int getStatusBackgroundColor(MyAppointDetailEntity data) {
        // Status codes: 0 booked, 1 checked, 2 or 3 cancelled, 4 missed. Codes 1, 2, 3 and any
        // unknown code all share bc4.
        if (data.status == 0) {
            return R.color.sbc6;
        } else if (data.status == 1) {
            return R.color.bc4;
        } else if (data.status == 3 || data.status == 2) {
            return R.color.bc4;
        } else if (data.status == 4) {
            return R.color.sbc5;
        }
        return R.color.bc4;
    }

    private int getStatusTextColor(MyAppointDetailEntity data) {
        // Uses the same status split as the background, so only 0 and 4 get distinct text colours.
        if (data.status == 0) {
            return R.color.tc5;
        } else if (data.status == 1) {
            return R.color.tc0;
        } else if (data.status == 3 || data.status == 2) {
            return R.color.tc0;
        } else if (data.status == 4) {
            return R.color.stc2;
        }
        return R.color.tc0;
    }

    private String getStatusText(MyAppointDetailEntity data) {
        // An unknown status gets an empty string, leaving the status bar blank.
        if (data.status == 0) {
            return "预约单状态：已预约";
        } else if (data.status == 1) {
            return "预约单状态：已体检";
        } else if (data.status == 3 || data.status == 2) {
            return "预约单状态：已取消";
        } else if (data.status == 4) {
            return "预约单状态：已爽约";
        }
        return "";
    }

    private boolean shouldShowTips(MyAppointDetailEntity detailEntity) {
        // Tips appear for booked (0) or missed (4) appointments, but bindDetail still hides them
        // when menuId is null.
        return detailEntity.status == 0 || detailEntity.status == 4;
    }

    private boolean shouldShowButtons(MyAppointDetailEntity detailEntity) {
        // Both conditions must hold. For example, status 0 with isCreatDay "1" hides the buttons,
        // and "0".equals also returns false when isCreatDay is null.
        return detailEntity.status == 0 && "0".equals(detailEntity.isCreatDay);
    }

    private void bindDetail(MyAppointDetailEntity detailEntity) {
        // The helpers return colour resource ids, which are resolved to colour values here.
        orderStatusText.setBackgroundColor(getResources().getColor(getStatusBackgroundColor(detailEntity)));
        orderStatusText.setTextColor(getResources().getColor(getStatusTextColor(detailEntity)));
        orderStatusText.setText(getStatusText(detailEntity));
        orderNoText.setText(detailEntity.orderNum);
        babyNameText.setText(detailEntity.name);
        babyNameTitleText.setText(getNameLabel());
        typeTitleText.setText(getIdTypeLabel());
        // The type text is fixed to child checkup whatever appointType is, and the ID-card row is
        // always hidden.
        typeText.setText("儿童体检");
        idCardLayout.setVisibility(View.GONE);
        // Hospital name and address are shown on two lines.
        hospitalText.setText(detailEntity.hospitalName + "\n" + detailEntity.hospitalAddress);
        officeText.setText(detailEntity.department);
        // A space separates the date from the week, but the week and the time are joined with no
        // separator.
        timeText.setText(detailEntity.reservationDate + " " + detailEntity.week + detailEntity.reservationTime);
        // The reason row and its divider are shown only for the two cancelled codes, 2 and 3.
        boolean isShowAppointCancel = detailEntity.status == 2 || detailEntity.status == 3;
        cancelDivider.setVisibility(isShowAppointCancel ? View.VISIBLE : View.GONE);
        appointCancelLayout.setVisibility(isShowAppointCancel ? View.VISIBLE : View.GONE);
        if (isShowAppointCancel) {
            appointCancelText.setText(detailEntity.reason);
        }

        tipsLayout.setVisibility(shouldShowTips(detailEntity) ? View.VISIBLE : View.GONE);
        // Runs after the status check, so a missing menu id overrides it.
        if(menuId==null){
            tipsLayout.setVisibility(View.GONE);
        }
        buttonLayout.setVisibility(shouldShowButtons(detailEntity) ? View.VISIBLE : View.GONE);
    }

    private void bindViews() {
        orderStatusText = (TextView) findViewById(R.id.tv_order_status);
        orderNoText = (TextView) findViewById(R.id.tv_no);
        babyNameText = (TextView) findViewById(R.id.tv_baby_name);
        babyNameTitleText = (TextView) findViewById(R.id.tv_baby_name_title);
        typeText = (TextView) findViewById(R.id.tv_type);
        typeTitleText = (TextView) findViewById(R.id.tv_type_title);
        hospitalText = (TextView) findViewById(R.id.tv_appoint_hospital);
        officeText = (TextView) findViewById(R.id.tv_appoint_office);
        timeText = (TextView) findViewById(R.id.tv_appoint_time);
        cancelDivider = (FrameLayout) findViewById(R.id.divider_cancel);
        appointCancelLayout = (LinearLayout) findViewById(R.id.ll_appoint_cancel);
        appointCancelText = (TextView) findViewById(R.id.tv_appoint_cancel);
        tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
        tipsText = (TextView) findViewById(R.id.tv_tips_content);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btn);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        changeTimeButton = (TextView) findViewById(R.id.btn_change_time);
        idCardLayout = findViewById(R.id.ll_idcard);
        idCardText = (TextView) findViewById(R.id.tv_idcard);
        reorderButton = (Button) findViewById(R.id.btn_reorder);
        reorderLayout = findViewById(R.id.fl_reorder);
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        api = new PatientApi();
        appointId = getIntent().getStringExtra("id");
        appointType = getIntent().getIntExtra("type", 1);
        menuId = getIntent().getStringExtra("MENUID");
        // Binding an empty entity sets the labels and visibilities before the network result
        // arrives.
        final MyAppointDetailEntity temp = new MyAppointDetailEntity();
        bindDetail(temp);
        loadDetail();
        // The STATUS extra maps to the prompt's order status: "0" gives 0, "4" gives 2, and
        // anything else, including null, gives 0.
        String status = getIntent().getStringExtra("STATUS");

        int type = 0;
        if ("0".equals(status)) {
            type = 0;
        } else if ("4".equals(status)) {
            type = 2;
        }
        // The department is always the child health department, whatever the appointment's
        // department field holds.
        loadWarmPrompt("儿童保健科", menuId, type);
    }

    private void loadWarmPrompt(String depart, String menuId, int orderStatus) {
        api.getWarmPrompt(
                menuId,
                depart,
                orderStatus,
                new ToastCallback<AppointmentWarmPrompt>() {
                    @Override
                    public void onSuccess(AppointmentWarmPrompt data) {
                        super.onSuccess(data);

                        // An empty prompt leaves tipsText as it was, so a failed or blank prompt
                        // does not clear it.
                        if (!TextUtils.isEmpty(data.warmPrompt)) {
                            tipsText.setText(data.warmPrompt);
                        }
                    }

                    @Override
                    public boolean shouldShowToast() {
                        // Errors from the warm-prompt request are not shown to the user.
                        return false;
                    }
                }
        );

    }

    private void loadDetail() {
        api.checkAppointmentDate(
                appointId,
                appointType,
                new ViewCallback<MyAppointDetailEntity>(this) {
                    @Override
                    public void onSuccess(MyAppointDetailEntity data) {
                        super.onSuccess(data);
                        // A null result keeps the previous detailEntity and the current views.
                        if (data != null) {
                            detailEntity = data;
                            bindDetail(detailEntity);
                        }
                    }

                    @Override
                    public void onRetry() {
                        super.onRetry();
                        loadDetail();
                    }
                }

        );

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_my_appoint_detail);
        titleBar.setTitle("预约详情");
        bindViews();
        cancelButton.setOnClickListener(this);
        changeTimeButton.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        // Reloading here refreshes the status after the user comes back from the cancel or modify
        // screens this activity starts.
        super.onResume();
        loadDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // The cancel screen gets only the appointment id plus a tag marking it as a child
                // appointment.
                Intent cancelIntent = new Intent(this, MyAppointCancelActivity.class).putExtra("key_id",
                        detailEntity.id).putExtra("CANCLE_TYPE", "CANCLE_TYPE_CHILD");
                this.startActivity(cancelIntent);
                break;
            case R.id.btn_change_time:
                // These keys and values match what MyAppointModifyActivity reads: type 1 selects
                // its child-checkup variant, and the flag marks the booking as a modification.
                Intent modifyIntent = new Intent(this, MyAppointModifyActivity.class).putExtra("key_detail",
                        detailEntity).putExtra("type", 1).putExtra("APPOINT_MODIFY", true);
                this.startActivity(modifyIntent);
                break;
        }
    }
}
