/*
 * Shows customer-service contacts taken from AppConfigManager's common config. The first is a
 * hotline that is dialled through IntentUtil.callPhone after the user taps its row and confirms.
 * The second is an email address. Each row is wired up or shown only when its value is non-empty.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ToastHelper;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.AppConfigManager;

public class CustomerServiceActivity extends BaseActivity {
    private View hotlineRow;
    private View onlineRow;

    private TextView phoneText;
    private TextView onlineText;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_customer_service);
        hotlineRow = findViewById(R.id.rl_hotline);
        onlineRow = findViewById(R.id.rl_online);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        onlineText = (TextView) findViewById(R.id.tv_online);
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        titleBar.setTitle("联系客服");

        // hotline is final so the nested click listeners can capture it. When it is empty, the row
        // gets no listener and the phone text keeps its layout value.
        final String hotline = AppConfigManager.getInstance().getCommon().consumerHotline;
        if (!TextUtils.isEmpty(hotline)) {
            phoneText.setText(hotline);
            hotlineRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastHelper.showToast(CustomerServiceActivity.this, "JkyMyConsumerHotline");
                    // The confirm dialog has an empty title and the number as its message. Only
                    // the confirm button's listener dials.
                    ViewUtils.showConfirmDialog(CustomerServiceActivity.this, "", hotline, "拨打", new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentUtil.callPhone(CustomerServiceActivity.this, hotline);
                        }
                    });
                }
            });
        }

        final String email  = AppConfigManager.getInstance().getCommon().email;
        if (!TextUtils.isEmpty(email)) {
            // The online row is made visible only here, so with no email configured it keeps the
            // visibility the layout gives it. It has no click handler.
            onlineRow.setVisibility(View.VISIBLE);
            onlineText.setText(email);
        }
    }


}
