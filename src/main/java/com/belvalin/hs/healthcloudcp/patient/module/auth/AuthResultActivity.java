/*
 * Shows a verification status entity passed in the intent under EXTRA_ENTITY. refreshView picks
 * the state icon and progress string by status. verify_success and verify_fail show an explain
 * line and hide the tips; fail also shows the fail-reason block and a re-apply label.
 * verify_checking and every other status show the tips instead. The bottom button reopens
 * AuthActivity with the entity under "is_re_auth" only for verify_fail, and it closes this screen
 * in every case.
 */
package com.belvalin.hs.healthcloudcp.patient.module.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.AuthStatus;

public class AuthResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key used by AuthChooseActivity and AuthActivity to pass the entity here.
     */
    public static String EXTRA_ENTITY = "auth_entity";
    private AuthStatus authStatus;
    private TextView realNameText, cardIdText;
    private Button bottomButton;
    private ImageView stateImage;
    private TextView progressText, explainText;
    private LinearLayout failReasonLayout, tipsLayout;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        // initViews must have bound the views before this, since refreshView writes to them.
        authStatus = (AuthStatus) getIntent().getSerializableExtra(EXTRA_ENTITY);
        refreshView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bottom) {
            // AuthActivity reads this extra to pre-fill the name field.
            if (authStatus.status == AuthStatus.verify_fail)
                startActivity(new Intent(this, AuthActivity.class).putExtra("is_re_auth", authStatus));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the same intent, so the view is filled twice on first display and shows the
        // original entity again on every resume.
        authStatus = (AuthStatus) getIntent().getSerializableExtra(EXTRA_ENTITY);
        refreshView();
    }

    private void refreshView() {
        // With no entity, the layout stays as inflated.
        if (authStatus == null)
            return;
        // Success and fail return early; only the remaining statuses fall through to the shared
        // tips block below.
        if (authStatus.status == AuthStatus.verify_success) {
            stateImage.setImageResource(R.mipmap.ic_auth_check_pass);
            progressText.setText(R.string.auth_check_success);
            explainText.setVisibility(View.VISIBLE);
            explainText.setText("您的实名认证已通过");
            failReasonLayout.setVisibility(View.GONE);
            tipsLayout.setVisibility(View.GONE);
            realNameText.setText(authStatus.name);
            cardIdText.setText(authStatus.personcard);
            bottomButton.setText("返回");
            return;
        } else if (authStatus.status == AuthStatus.verify_fail) {
            stateImage.setImageResource(R.mipmap.ic_auth_check_fail);
            progressText.setText(R.string.auth_check_fail);
            explainText.setVisibility(View.VISIBLE);
            explainText.setText("您的实名认证未通过");
            failReasonLayout.setVisibility(View.VISIBLE);
            tipsLayout.setVisibility(View.GONE);
            realNameText.setText(authStatus.name);
            cardIdText.setText(authStatus.personcard);
            bottomButton.setText("重新申请");
            return;
        } else if (authStatus.status == AuthStatus.verify_checking) {
            stateImage.setImageResource(R.mipmap.ic_auth_checking);
            progressText.setText(R.string.auth_checking);
        } else {
            stateImage.setImageResource(R.mipmap.ic_auth_submit_succes);
            progressText.setText(R.string.auth_submit_success);
        }
        // Shared by checking and every unnamed status: the tips are shown, while the explain line
        // and fail reason are hidden.
        explainText.setVisibility(View.GONE);
        failReasonLayout.setVisibility(View.GONE);
        tipsLayout.setVisibility(View.VISIBLE);
        realNameText.setText(authStatus.name);
        cardIdText.setText(authStatus.personcard);
        bottomButton.setText("返回");
    }

    @Override
    protected void initViews() {
        titleBar.setTitle("实名认证");
        setContentView(R.layout.activity_auth_result);

        stateImage = (ImageView) findViewById(R.id.iv_check_state);
        progressText = (TextView) findViewById(R.id.tv_auth_progress);
        explainText = (TextView) findViewById(R.id.tv_check_explain);
        failReasonLayout = (LinearLayout) findViewById(R.id.ll_fail_resaon);
        realNameText = (TextView) findViewById(R.id.tv_real_name);
        cardIdText = (TextView) findViewById(R.id.tv_cardID);
        tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
        bottomButton = (Button) findViewById(R.id.btn_bottom);
        bottomButton.setOnClickListener(this);
    }
}
