/*
 * Shows the app's about screen. It fills the version icon and number from a server call and opens
 * pages or the app market for the rows tapped. initViews binds the views and registers this
 * activity as the click listener for the four rows. onInitialize starts loadAboutInfo, whose
 * success callback uses versionIcon, versionText and imageLoader, so those must be set before the
 * response arrives. onClick dispatches on view id, reading URLs from AppConfigManager's common
 * config at the time of the click.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.AppAboutEntity;
import com.belvalin.hs.healthcloudcp.patient.module.WebViewActivity;

public class AboutCPActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout versionUpdateLayout;

    private TextView versionText;

    private ImageView versionIcon;

    private TextView goScoreText;
    private TextView userAgreementText;
    private TextView intellectualPropertyText;

    private ImageLoader imageLoader;

    private void loadAboutInfo() {

        // The toast is turned off and onError adds nothing, so a failed request leaves the icon
        // and version text as the layout defines them.
        UserManager.getInstance().getVersionInfo(new ToastCallback<AppAboutEntity>() {
            @Override
            public boolean shouldShowToast() {
                return false;
            }

            @Override
            public void onSuccess(AppAboutEntity response) {
                super.onSuccess(response);
                // Loads the icon from response.appIcon into the version ImageView using the loader
                // created in initViews.
                imageLoader.display(versionIcon, response.appIcon);
                final String versionText1 = response.versionNum;
                versionText.setText(versionText1);
            }

            @Override
            public void onError(Exception ex) {
                super.onError(ex);

            }
        });
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {

        loadAboutInfo();

    }

    @Override
    public void onClick(View v) {
        // Each case matches one of the ids registered in initViews; any other id reaches default
        // and is ignored.
        switch (v.getId()) {
            case R.id.rl_version_update:
                // The update-description URL is read on each tap, so it reflects the config
                // current at that moment; the page opens with its title bar hidden.
                final String hrefUrl = AppConfigManager.getInstance().getCommon().updateDescH5Url;
                new WebViewActivity.WebViewBuilder(this).setUrl(hrefUrl).setTitleVisible(false).start();
                break;
            case R.id.tv_go_score:
                // Sends the user to an app market for rating.
                IntentUtil.openAppMarket(this);

                break;
            case R.id.tv_user_agreement:
                // Opens the configured user agreement in the in-app web view with its title
                // hidden, like the update page.
                new WebViewActivity.WebViewBuilder(this).setUrl(AppConfigManager.getInstance().getCommon().userAgreement).setTitleVisible(false).start();
                break;
            case R.id.tv_intellectual_property:
                break;

            default:
                break;
        }
    }

    @Override
    protected void initViews() {

        titleBar.setTitle("关于昌平健康云");
        setContentView(R.layout.activity_about_cp);
        versionIcon = (ImageView) findViewById(R.id.iv_wanda_version);
        versionText = (TextView) findViewById(R.id.tv_wanda_version);
        versionUpdateLayout = (RelativeLayout) findViewById(R.id.rl_version_update);
        goScoreText = (TextView) findViewById(R.id.tv_go_score);
        userAgreementText = (TextView) findViewById(R.id.tv_user_agreement);
        intellectualPropertyText = (TextView) findViewById(R.id.tv_intellectual_property);

        //版本更新点击
        versionUpdateLayout.setOnClickListener(this);
        //评分
        goScoreText.setOnClickListener(this);
        //用户协议
        userAgreementText.setOnClickListener(this);
        //知识产权
        intellectualPropertyText.setOnClickListener(this);

        // Created after the views are bound; loadAboutInfo's success callback depends on this
        // field being set.
        imageLoader = new ImageLoader(this);

    }

}
