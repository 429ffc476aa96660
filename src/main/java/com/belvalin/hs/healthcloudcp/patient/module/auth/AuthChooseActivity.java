/*
 * Routing screen, with no title bar, status bar view or opening animation, that asks IdentityApi
 * for the current user's verification status and then closes. A null status shows a toast and
 * finishes. Status verify_to_verify opens AuthActivity. Any other status opens AuthResultActivity
 * with the status entity, and verify_success first marks the user as verified in UserManager.
 */
package com.belvalin.hs.healthcloudcp.patient.module.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvalin.hs.healthcloud.common.callback.LifecycleCallback;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.api.IdentityApi;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.AuthStatus;

public class AuthChooseActivity extends BaseActivity {

    private IdentityApi statusRequest;

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    @Override
    protected boolean needsStatusBarView() {
        return false;
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the context with Calligraphy so its font handling applies to this screen.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations turns off the opening transition for this routing screen.
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        statusRequest = new IdentityApi();
        // Reads the logged-in user's uid, so UserManager must hold a user when this screen starts.
        statusRequest.getIdentifyStatus(UserManager.getInstance().getUser().uid,
                new LifecycleCallback<AuthStatus>(this) {
                    @Override
                    public void onSuccess(AuthStatus ret) {
                        super.onSuccess(ret);
                        if (ret == null) {
                            ViewUtils.showToast(AuthChooseActivity.this, "获取信息失败");
                            finish();
                        } else {
                            openNextScreen(ret);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the screen when the callback's dataLoaded flag is still false
                        // after the request ends, so it does not stay open empty.
                        if (!dataLoaded)
                            finish();
                    }

                    @Override
                    public boolean showLoadingView() {
                        return false;
                    }
                });
    }

    /**
     * No layout is set; the screen shows nothing of its own before it routes away.
     */
    @Override
    protected void initViews() {

    }

    private void openNextScreen(AuthStatus authState) {
        Intent intent = null;
        if (authState.status == AuthStatus.verify_to_verify) {
            intent = new Intent(this, AuthActivity.class);
        } else {
            if (authState.status == AuthStatus.verify_success)
                UserManager.getInstance().setIdentifyStatus(true);
            intent = new Intent(this, AuthResultActivity.class)
                    .putExtra(AuthResultActivity.EXTRA_ENTITY, authState);
        }
        // Each branch starts exactly one screen and finishes this one, so Back does not return
        // here.
        startActivity(intent);
        finish();
    }

}
