/*
 * Shows the confirmation page after a booking is submitted, covering vaccination, mzjd, yslq and
 * child check-up bookings. The static start helper packs the type, an AppointSuccessInfo and a
 * menu id into extras. onInitialize reads those extras back to set the titles and fill the order
 * details. It also asks the server for a department's warm-prompt text. The home button returns to
 * MainActivity.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.entity.AppointSuccessInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.AppointmentWarmPrompt;
import com.belvalin.hs.healthcloudcp.patient.module.MainActivity;

public class AppointSuccessActivity extends BaseActivity implements View.OnClickListener {

    private String appointType;

    private PatientApi appointService;

    private TextView successTitle;
    private TextView orderNumberText;
    private TextView nameLabel;
    private TextView nameText;
    private TextView hospitalText;
    private TextView timeText;
    private TextView tipsContentText;
    private TextView tipsText;
    private Button homeButton;

    private AppointSuccessInfo successInfo;
    private String menuId;

    /**
     * Extra keys here must match the ones read in onInitialize; successInfo travels as a
     * Serializable extra.
     */
    public static void start(Context context, String appointType, AppointSuccessInfo successInfo, String menuid) {
        Intent intent = new Intent(context, AppointSuccessActivity.class);
        intent.putExtra("appoint_type", appointType);
        intent.putExtra("appoint_result",successInfo);
        intent.putExtra("menuid",menuid);
        context.startActivity(intent);
    }

    /**
     * appointType picks the title, the heading (预约成功 for vaccine and child check-up, 提交成功 for the
     * other two), the name label and the department used for the prompt. An unknown type changes
     * none of these and loads no prompt.
     */
    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        appointService = new PatientApi();

        appointType = getIntent().getStringExtra("appoint_type");
        successInfo = (AppointSuccessInfo) getIntent().getSerializableExtra("appoint_result");
        menuId = getIntent().getStringExtra("menuid");
        if ("vaccine_appoint".equals(appointType)) {
            titleBar.setTitle("预防接种预约");
            successTitle.setText("预约成功");
            nameLabel.setText("宝宝姓名");
            loadWarmPrompt("预防保健科",menuId);
        } else if ("mzjd_appoint".equals(appointType)) {
            titleBar.setTitle("母子建档预约");
            successTitle.setText("提交成功");
            nameLabel.setText("建档人");
            loadWarmPrompt("妇幼保健科",menuId);
        } else if ("yslq_appoint".equals(appointType)) {
            titleBar.setTitle("叶酸领取预约");
            successTitle.setText("提交成功");
            nameLabel.setText("申请人");
            loadWarmPrompt("孕期保健科",menuId);
        } else if ("ettj_appoint".equals(appointType)) {
            titleBar.setTitle("儿童体检预约");
            successTitle.setText("预约成功");
            nameLabel.setText("宝宝姓名");
            loadWarmPrompt("儿童保健科",menuId);
        }
        // With no AppointSuccessInfo, the order number, name, hospital and time keep their layout
        // text.
        if(successInfo != null) {
            orderNumberText.setText(successInfo.appointId);
            nameText.setText(successInfo.name);
            hospitalText.setText(successInfo.hopital);
            timeText.setText(successInfo.time);
        }
    }

    /**
     * Sends the menu id and department name with a fixed 1 to getWarmPrompt. The prompt view
     * changes only on success with non-empty text, so an empty reply or an error leaves the
     * layout's default tip.
     */
    private void loadWarmPrompt(String hospitalName,String menuId){
        appointService.getWarmPrompt(menuId, hospitalName, 1, new ToastCallback<AppointmentWarmPrompt>() {
            @Override
            public void onSuccess(AppointmentWarmPrompt result) {
                super.onSuccess(result);
                if(!TextUtils.isEmpty(result.warmPrompt)){
                    tipsContentText.setText(result.warmPrompt);
                }
            }

            @Override
            public boolean shouldShowToast() {
                return false;
            }

            @Override
            public void onError(Exception error) {
                super.onError(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home:
                // position is passed as the string "0", not an int, so the receiver must read it
                // as a string extra.
                startActivity(new Intent(this, MainActivity.class).putExtra("position","0"));
                break;
        }
    }

    /**
     * Runs before onInitialize uses these views; only the home button gets a click listener.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_appoint_result);
        successTitle = (TextView) findViewById(R.id.tv_success);
        orderNumberText = (TextView) findViewById(R.id.tv_appoint_order);
        nameLabel = (TextView) findViewById(R.id.tv_appoint_name_left);
        nameText = (TextView) findViewById(R.id.tv_appoint_name);
        hospitalText = (TextView) findViewById(R.id.tv_appoint_hospital);
        timeText = (TextView) findViewById(R.id.tv_appoint_time);
        tipsContentText = (TextView) findViewById(R.id.tv_tips_content);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        homeButton =(Button) findViewById(R.id.btn_home);
        homeButton.setOnClickListener(this);
    }
}
