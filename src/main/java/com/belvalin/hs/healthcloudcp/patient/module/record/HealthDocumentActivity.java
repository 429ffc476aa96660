/*
 * Shows a summary card (avatar, name, sex icon, current address) for the health record, plus four
 * entries that each open HealthDetailActivity on a chosen tab. initViews sets the layout, binds
 * the widgets and registers this activity as the click listener of all four entries. onInitialize
 * fetches the basic info and either fills the card or shows the empty state. onClick turns the
 * clicked entry into a history_type tab index.
 */
package com.belvalin.hs.healthcloudcp.patient.module.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.HealthRecordApi;
import com.belvalin.hs.healthcloudcp.patient.entity.HealthBasicInfoEntity;

public class HealthDocumentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView avatarView;

    private TextView nameView;
    private TextView addressView;
    private ImageView sexView;

    private HealthRecordApi patientService;

    private LinearLayout basicInfoLayout;
    private LinearLayout historyInfoLayout;
    private LinearLayout clinicInfoLayout;
    private LinearLayout hospitalInfoLayout;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        // A local variable, captured by the anonymous callback below, so it must stay effectively
        // final.
        ImageLoader imageLoader = new ImageLoader(this);

        patientService = new HealthRecordApi();
        patientService.getBasicInfo(new ViewCallback<HealthBasicInfoEntity>(this) {
            @Override
            public void onSuccess(HealthBasicInfoEntity result) {
                super.onSuccess(result);
                // The card is filled only when a result exists and isExist is true. A null result
                // or a false isExist shows the empty state instead.
                if (result != null && result.isExist) {
                    imageLoader.display(avatarView, result.headphoto, R.mipmap.ic_default_user);
                    nameView.setText(result.name);
                    // "1" picks the boy icon; any other value, including null, picks the girl
                    // icon.
                    sexView.setImageResource("1".equals(result.sex) ? R.mipmap.icon_boy : R.mipmap.icon_girl);
                    addressView.setText(result.presentAddress);
                } else {
                    showEmptyState(true);
                }
            }

        });
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_health_document);
        titleBar.setTitle("健康档案");
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nameView = (TextView) findViewById(R.id.tv_name);
        addressView = (TextView) findViewById(R.id.tv_address);
        sexView = (ImageView) findViewById(R.id.iv_sex);

        basicInfoLayout = (LinearLayout) findViewById(R.id.ll_basicinfo);
        historyInfoLayout = (LinearLayout) findViewById(R.id.ll_historyinfo);
        clinicInfoLayout = (LinearLayout) findViewById(R.id.ll_clinicinfo);
        hospitalInfoLayout = (LinearLayout) findViewById(R.id.ll_hosiptalinfo);

        // One listener serves all four entries; onClick tells them apart by view id.
        basicInfoLayout.setOnClickListener(this);
        historyInfoLayout.setOnClickListener(this);
        clinicInfoLayout.setOnClickListener(this);
        hospitalInfoLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Explicit intent; the switch below only adds the tab index.
        Intent intent = new Intent(HealthDocumentActivity.this, HealthDetailActivity.class);

        // history_type selects the initial tab of HealthDetailActivity
        switch (v.getId()) {
            // Values 0 to 3 follow HealthDetailActivity's tab order: basic, history, clinic,
            // hospital.
            case R.id.ll_basicinfo:
                intent.putExtra("history_type", 0);
                break;
            case R.id.ll_historyinfo:
                intent.putExtra("history_type", 1);
                break;
            case R.id.ll_clinicinfo:
                intent.putExtra("history_type", 2);
                break;
            case R.id.ll_hosiptalinfo:
                intent.putExtra("history_type", 3);
                break;
        }
        // An id outside the four cases starts the activity with no extra, which
        // HealthDetailActivity reads as 0.
        startActivity(intent);
    }
}
