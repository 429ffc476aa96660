/*
 * Base for the patient app's screens. It gates screen setup on login, reopens the main screen when
 * backing out of the bottom of a task, and reacts to session events from the default EventBus.
 * Subclasses opt into login protection by overriding shouldWrapContent. That one flag decides
 * whether shouldInit redirects to a login screen and whether lost-session events close the screen.
 * The handlers receive events only between registration in onCreate and unregistration in
 * onDestroy. Password login is chosen when its flag is set or when neither stored flag is set.
 */
package com.belvalin.hs.healthcloudcp.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.entity.event.OtherDeviceLoginEvent;
import com.belvalin.hs.healthcloud.common.entity.event.TokenEmptyEvent;
import com.belvalin.hs.healthcloud.common.entity.event.TokenExpiredEvent;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.component.push.PushHelper;
import com.belvalin.hs.healthcloudcp.patient.entity.User;
import com.belvalin.hs.healthcloudcp.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.healthcloudcp.patient.module.MainActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.PwdLoginActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.VerifyCodeLoginActivity;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity extends com.belvalin.hs.healthcloud.common.BaseActivity {

    /**
     * Defaults to false, so a screen opens without login unless a subclass returns true; every
     * login redirect in this class checks this value.
     */
    protected boolean shouldWrapContent() {
        return false;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setBackgroundResource(R.color.bc6);
        // The title bar's back button mirrors onBackPressed: it reopens MainActivity first when
        // needed, then closes this screen.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.returnToMainIfRoot();
                BaseActivity.this.finish();
            }
        });
    }

    @Override
    protected boolean shouldInit() {
        // False is returned only for a protected screen with no logged-in user, right after a
        // login screen is started. Example: hasPWDLogin false and hasVerifyLogin true starts
        // VerifyCodeLoginActivity; with both false the password screen is the fallback.
        if (shouldWrapContent() && !UserManager.getInstance().isLoggedIn()) {
            boolean hasPWDLogin = DataUtils.getBoolean(this, "key_has_pwd_login", false);
            boolean hasVerifyLogin = DataUtils.getBoolean(this, "key_has_verifycode_login", false);
            if (hasPWDLogin) { //密码登陆login
                startActivity(new Intent(this, PwdLoginActivity.class));
            } else if (hasVerifyLogin) { //code login
                startActivity(new Intent(this, VerifyCodeLoginActivity.class));
            } else {
                startActivity(new Intent(this, PwdLoginActivity.class));
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a view has focus, a touch that reaches the activity hides the soft keyboard. The
        // keyboard call's result is returned and the superclass never sees that event.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is paired with unregister in onDestroy; without it the bus would keep a finished
        // activity reachable and keep delivering events to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Must run before super.onBackPressed finishes the activity, while isTaskRoot still
        // reports this activity as the bottom of the task.
        returnToMainIfRoot();
        super.onBackPressed();
    }

    /**
     * Returns true only when MainActivity was started, meaning this activity is the root of its
     * task and is not MainActivity itself. Leaving such a screen would otherwise empty the task.
     */
    public boolean returnToMainIfRoot() {
        boolean isReturnToMain = false;
        if (isTaskRoot() && !(this instanceof MainActivity)) {
            startActivity(new Intent(this, MainActivity.class));
            isReturnToMain = true;
        }
        return isReturnToMain;
    }
//================================EventBus start===================================

    /**
     * 账号在其他设备登录
     */
    public void onEvent(OtherDeviceLoginEvent event) {
        // A login on another device closes every registered screen, whether or not it needs login.
        finish();
    }

    /**
     * 账户失效
     */
    public void onEvent(TokenEmptyEvent event) {
        // The payload becomes a User only when it is a fastjson JSONObject; any other payload
        // leaves user null, and that null is still passed to updateUserSession.
        User user = null;
        if (event.data instanceof JSONObject) {
            user = JSON.parseObject(event.data.toString(), User.class);
        }
        UserManager.getInstance().updateUserSession(user);
        // Only login-protected screens redirect and close; open screens stay visible after the
        // session update.
        if (shouldWrapContent()) {
            boolean hasPWDLogin = DataUtils.getBoolean(this, "key_has_pwd_login", false);
            boolean hasVerifyLogin = DataUtils.getBoolean(this, "key_has_verifycode_login", false);
            Intent intent = null;
            if (hasPWDLogin) { //密码登陆login
                intent = new Intent(this, PwdLoginActivity.class);
            } else if (hasVerifyLogin) { //code login
                intent = new Intent(this, VerifyCodeLoginActivity.class);
            } else {
                intent = new Intent(this, PwdLoginActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * 账号过期
     */
    public void onEvent(TokenExpiredEvent event) {
        // The server message is shown first. An empty or null data string leaves user null, which
        // is still passed to clearUserData along with the application's push client id.
        ViewUtils.showToast(this, event.response.msg);

        User user = null;
        if (!TextUtils.isEmpty(event.response.data)) {
            user = JSON.parseObject(event.response.data, User.class);
        }
        UserManager.getInstance().clearUserData(user, PushHelper.getClientId(BaseApp.getInstance()));

        // Uses the same flag order as shouldInit, but also finishes this screen so back navigation
        // does not return to it.
        if (shouldWrapContent()) {
            boolean hasPWDLogin = DataUtils.getBoolean(this, "key_has_pwd_login", false);
            boolean hasVerifyLogin = DataUtils.getBoolean(this, "key_has_verifycode_login", false);
            Intent intent = null;
            if (hasPWDLogin) { //密码登陆login
                intent = new Intent(this, PwdLoginActivity.class);
            } else if (hasVerifyLogin) { //code login
                intent = new Intent(this, VerifyCodeLoginActivity.class);
            } else {
                intent = new Intent(this, PwdLoginActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * 用户登出
     */
    public void onEvent(AccountChangeEvent event) {
        //有的页面不需要登陆就可以进去
        if (!event.isLogin) {
            // Unlike the token handlers, a logout always opens the password screen and ignores the
            // stored login-type flags.
            if (shouldWrapContent()) {
                Intent intent = new Intent(this, PwdLoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

//================================EventBus end===================================

}
