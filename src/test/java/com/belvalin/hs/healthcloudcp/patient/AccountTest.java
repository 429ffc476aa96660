/*
 * Drives the account screens end to end under Robolectric against the stub server that AppTest
 * starts, typing into fields by id and tapping views. Each test runs the main looper until a
 * request lands. It then checks which activity was started, whether a screen finished, which toast
 * showed and what UserManager holds. Codes are never guessed: sendCode reads the latest one the
 * stub server recorded for the mobile. Tests that need an account with a password build it through
 * registerAccount, which logs out again while the app keeps the mobile.
 */
package com.belvalin.hs.healthcloudcp.patient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloudcp.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.User;
import com.belvalin.hs.healthcloudcp.patient.module.MainActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.BindMobileActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.GetVerifyCodeActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.PwdLoginActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.RegisterWithPwdActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.SetPwdActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.SettingActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.UserInfoActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.VerifyCodeLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in (password, SMS code), register, reset and change the password, change the mobile, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {
    private static final String MOBILE = "13800000001";
    private static final String PWD = "Spring2024x";
    private static final String NEW_PWD = "Autumn2025y";

    /** Makes an account with a password through the app's UserManager, then logs out (the app keeps the mobile). */
    private void registerAccount(String mobile, String pwd) {
        // The app must be started and its config loaded before any account request, so this waits
        // for it first.
        app().start();
        assertTrue("app config (public key) loaded", waitFor(() -> AppConfigManager.getInstance().getCommon() != null));
        UserManager.getInstance().sendSms(mobile, UserManager.loginTypeSms, new ToastCallback() {
        });
        assertTrue(waitFor(() -> server.lastSmsCode(mobile) != null));
        User user = new User();
        user.mobile = mobile;
        user.verify_code = server.lastSmsCode(mobile);
        user.pwd = pwd;
        UserManager.getInstance().register(user, new ToastCallback<User>() {
        });
        assertTrue(waitFor(() -> UserManager.getInstance().isLoggedIn()));
        String uid = UserManager.getInstance().getUser().uid;
        // The alias must match the uid before logging out, otherwise the later check for an empty
        // alias could pass without any binding having happened.
        assertTrue(waitFor(() -> uid.equals(pushAlias())));
        // Logging out leaves each test to start from a fresh login screen, with only the mobile
        // remembered.
        UserManager.getInstance().updateUserSession(null);
        assertTrue("logging out unbinds push", waitFor(() -> "".equals(pushAlias())));
    }

    /** The alias the app bound with the Getui stand-in on this device. */
    private static String pushAlias() {
        // Null while no alias was ever stored, and an empty string after logout.
        return app().getSharedPreferences("igexin_push", 0).getString("alias", null);
    }

    private static void click(Activity activity, int id) {
        // Checked first because performClick calls the listener even on a disabled view, which
        // would let a tap a user could not make pass.
        assertTrue("enabled", activity.findViewById(id).isEnabled());
        activity.findViewById(id).performClick();
    }

    /** Taps the screen's send button and returns the code the stand-in printed for the mobile. */
    private String sendCode(Activity activity, int button, String mobile) {
        // The earlier code is remembered so that one left from registerAccount or an earlier send
        // is not taken for the new one; the wait ends only when the stored code is non-null and
        // different.
        String before = server.lastSmsCode(mobile);
        click(activity, button);
        assertTrue(waitFor(() -> server.lastSmsCode(mobile) != null && !server.lastSmsCode(mobile).equals(before)));
        return server.lastSmsCode(mobile);
    }

    private static String startedClass(Activity activity) {
        // Peeks without consuming, so follow can still take the same intent later; null when
        // nothing was started.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void logInWithPasswordRegistersPush() {
        registerAccount(MOBILE, PWD);
        // The login screen opens with the mobile remembered from registerAccount, shown with
        // spaces between digit groups.
        PwdLoginActivity login = Robolectric.buildActivity(PwdLoginActivity.class).setup().get();
        assertEquals("138 0000 0001", ((EditText) login.findViewById(R.id.edit_mobile)).getText().toString());
        type(login, R.id.edit_pwd, PWD);
        click(login, R.id.btn_next);

        // A successful password login starts MainActivity and closes the login screen.
        assertTrue(waitFor(() -> MainActivity.class.getName().equals(startedClass(login))));
        assertTrue(login.isFinishing());
        User user = UserManager.getInstance().getUser();
        assertEquals(MOBILE, user.mobile);
        assertNotNull(user.token);
        // The Getui stand-in delivered its client id, the app bound it to the account and kept the alias.
        assertTrue(waitFor(() -> user.uid.equals(pushAlias())));
    }

    @Test
    public void logInWithSmsCode() {
        // No account is prepared: the first SMS login creates it on the stub server.
        VerifyCodeLoginActivity login = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup().get();
        type(login, R.id.edit_mobile, MOBILE);
        // The code is requested through the screen's own send button, then typed back in.
        type(login, R.id.edit_verifycode, sendCode(login, R.id.tv_sendSms, MOBILE));
        click(login, R.id.btn_next);

        assertTrue(waitFor(() -> MainActivity.class.getName().equals(startedClass(login))));
        assertEquals(MOBILE, UserManager.getInstance().getUser().mobile);
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void registerWithThePrintedCodeLogsIn() {
        PwdLoginActivity login = Robolectric.buildActivity(PwdLoginActivity.class).setup().get();
        click(login, R.id.btn_register);
        // follow builds the register screen from the intent the login screen started.
        RegisterWithPwdActivity register = follow(login);
        type(register, R.id.edit_mobile, MOBILE);
        type(register, R.id.edit_verify_code, sendCode(register, R.id.btn_verify_code, MOBILE));
        type(register, R.id.edit_pwd, PWD);
        type(register, R.id.edit_confirm_pwd, PWD);
        click(register, R.id.btn_next);

        // Success shows as the register screen finishing, after which the login screen beneath it
        // moves on.
        assertTrue(waitFor(register::isFinishing));
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals(MOBILE, UserManager.getInstance().getUser().mobile);
        // The account event moves the login screen underneath on to the main screen.
        assertEquals(MainActivity.class.getName(), startedClass(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void resetForgottenPasswordLogsInWithTheNewOne() {
        registerAccount(MOBILE, PWD);
        PwdLoginActivity login = Robolectric.buildActivity(PwdLoginActivity.class).setup().get();
        click(login, R.id.btn_forget_pwd);
        RegisterWithPwdActivity reset = follow(login);
        // The finish label tells reset mode apart; the mobile is not typed here, so the reset
        // screen is expected to carry the remembered one.
        assertEquals("完成", ((android.widget.Button) reset.findViewById(R.id.btn_next)).getText().toString());
        type(reset, R.id.edit_verify_code, sendCode(reset, R.id.btn_verify_code, MOBILE));
        type(reset, R.id.edit_pwd, NEW_PWD);
        type(reset, R.id.edit_confirm_pwd, NEW_PWD);
        click(reset, R.id.btn_next);

        // A successful reset logs in and starts MainActivity from the reset screen itself.
        assertTrue(waitFor(() -> MainActivity.class.getName().equals(startedClass(reset))));
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertTrue("ResetPasswordEvent closes the login screen", login.isFinishing());
    }

    @Test
    public void changePasswordWhenLoggedIn() {
        // Logged in through an SMS code; the change below asks for a fresh code, not the old
        // password.
        login(MOBILE);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(info, R.id.ll_modif_pwd);
        GetVerifyCodeActivity verify = follow(info);
        // The verify screen fills in the logged-in mobile and locks it, so the code goes to that
        // mobile.
        assertFalse("the account's mobile is fixed", verify.findViewById(R.id.edit_mobile).isEnabled());
        type(verify, R.id.edit_verify_code, sendCode(verify, R.id.btn_verify_code, MOBILE));
        click(verify, R.id.btn_submit);
        // A correct code only leads on to SetPwdActivity; nothing is changed yet.
        assertTrue(waitFor(() -> SetPwdActivity.class.getName().equals(startedClass(verify))));

        SetPwdActivity set = follow(verify);
        type(set, R.id.edit_pwd, NEW_PWD);
        type(set, R.id.edit_confirm_pwd, NEW_PWD);
        click(set, R.id.btn_submit);
        assertTrue(waitFor(() -> MainActivity.class.getName().equals(startedClass(set))));
        // Saving the password also closes the verify screen underneath.
        assertTrue(verify.isFinishing());

        // The new password now logs the account in.
        UserManager.getInstance().updateUserSession(null);
        // No mobile is typed: the login screen relies on the one kept after logout.
        PwdLoginActivity login = Robolectric.buildActivity(PwdLoginActivity.class).setup().get();
        type(login, R.id.edit_pwd, NEW_PWD);
        click(login, R.id.btn_next);
        assertTrue(waitFor(() -> UserManager.getInstance().isLoggedIn()));
    }

    @Test
    public void changeMobileNumber() {
        String newMobile = "13900000002";
        login(MOBILE);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(info, R.id.tv_change_mobile);
        GetVerifyCodeActivity verify = follow(info);
        // The first code proves the current mobile; the second one, below, goes to the new mobile.
        type(verify, R.id.edit_verify_code, sendCode(verify, R.id.btn_verify_code, MOBILE));
        click(verify, R.id.btn_submit);
        assertTrue(waitFor(() -> BindMobileActivity.class.getName().equals(startedClass(verify))));

        BindMobileActivity bind = follow(verify);
        type(bind, R.id.edit_mobile, newMobile);
        type(bind, R.id.edit_verify_code, sendCode(bind, R.id.btn_verify_code, newMobile));
        click(bind, R.id.btn_submit);

        // Binding returns to UserInfoActivity, and the session user then carries the new mobile.
        assertTrue(waitFor(() -> UserInfoActivity.class.getName().equals(startedClass(bind))));
        assertEquals(newMobile, UserManager.getInstance().getUser().mobile);
    }

    @Test
    public void logOutFromSettings() {
        login(MOBILE);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.btn_logout);
        // The logout button opens a confirm dialog; the test finds its question among the visible
        // texts and taps the right-hand button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(confirm.getWindow().getDecorView()).contains("您确定要退出登录？"));
        confirm.findViewById(R.id.btn_confirm_right).performClick();

        // Confirming closes the settings screen and ends the session.
        assertTrue(waitFor(setting::isFinishing));
        assertFalse(UserManager.getInstance().isLoggedIn());
        // The mobile stays for the next login.
        PwdLoginActivity login = Robolectric.buildActivity(PwdLoginActivity.class).setup().get();
        assertEquals("138 0000 0001", ((EditText) login.findViewById(R.id.edit_mobile)).getText().toString());
    }

    @Test
    public void wrongPasswordWrongCodeMismatchAndInvalidMobileShowTheirMessages() {
        registerAccount(MOBILE, PWD);
        PwdLoginActivity login = Robolectric.buildActivity(PwdLoginActivity.class).setup().get();
        // A too-short password is refused on the device with a string resource before any request,
        // so the toast is checked without waiting.
        type(login, R.id.edit_pwd, "abc");
        click(login, R.id.btn_next);
        assertEquals(app().getString(R.string.password_invalidate), toast());
        type(login, R.id.edit_pwd, NEW_PWD);
        // A well-formed but wrong password reaches the server, so its message arrives
        // asynchronously.
        click(login, R.id.btn_next);
        assertTrue(waitFor(() -> "手机号或密码错误".equals(toast())));
        assertFalse(UserManager.getInstance().isLoggedIn());

        VerifyCodeLoginActivity code = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup().get();
        // An incomplete mobile is refused locally before any code is sent.
        type(code, R.id.edit_mobile, "1380000");
        click(code, R.id.tv_sendSms);
        assertEquals("手机号不正确", toast());
        type(code, R.id.edit_mobile, MOBILE);
        String sent = sendCode(code, R.id.tv_sendSms, MOBILE);
        // Types a code sure to differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(code, R.id.edit_verifycode, sent.equals("000000") ? "111111" : "000000");
        click(code, R.id.btn_next);
        assertTrue(waitFor(() -> "验证码错误或已失效".equals(toast())));
        assertFalse(UserManager.getInstance().isLoggedIn());

        // Opened directly with register_type true; the two passwords are compared locally before
        // sending, so the typed code need not be real.
        RegisterWithPwdActivity register = Robolectric.buildActivity(RegisterWithPwdActivity.class,
                new Intent(app(), RegisterWithPwdActivity.class).putExtra("register_type", true)).setup().get();
        type(register, R.id.edit_mobile, "13900000003");
        type(register, R.id.edit_verify_code, "123456");
        type(register, R.id.edit_pwd, PWD);
        // The confirm field differs from the password, which produces the mismatch message.
        type(register, R.id.edit_confirm_pwd, NEW_PWD);
        click(register, R.id.btn_next);
        assertEquals("两次输入的密码不一致！", toast());
    }

    /** The stand-in as a second phone: asks for a code and logs the same account in there. */
    private void logInOnAnotherDevice(String mobile) throws Exception {
        // Requests a login code over plain HTTP with type 2, the type AppTest.login passes;
        // openStream returns only after the response, so the code is recorded by the time it is
        // read.
        new URL(server.baseUrl() + "/changping-user/api/customer/sendSMS?type=2&mobile=" + mobile).openStream().close();
        String code = server.lastSmsCode(mobile);
        // Form-posts the mobile and code as a second client would; the test below relies on this
        // ending the app's session on the stub server.
        HttpURLConnection login = (HttpURLConnection) new URL(server.baseUrl() + "/changping-user/api/customer/login").openConnection();
        login.setDoOutput(true);
        login.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = login.getOutputStream()) {
            out.write(("mobilephone=" + mobile + "&code=" + code).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request; its body is not needed.
        login.getInputStream().close();
    }

    @Test
    public void loggedInElsewhereClosesTheScreenThenTheEndedSessionSendsBackToLogin() throws Exception {
        login(MOBILE);
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        String uid = UserManager.getInstance().getUser().uid;
        assertTrue("push bound", waitFor(() -> uid.equals(pushAlias())));
        logInOnAnotherDevice(MOBILE);

        // The values need not be valid, since the request is expected to fail on the session
        // rather than on the code.
        type(bind, R.id.edit_mobile, "13900000004");
        type(bind, R.id.edit_verify_code, "123456");
        click(bind, R.id.btn_submit);
        // The first rejected request shows the logged-in-elsewhere message and closes the screen,
        // but keeps the local session.
        assertTrue(waitFor(bind::isFinishing));
        assertEquals("账户在其他设备登录, 请重新登录", toast());

        // Still logged in here; the next request finds the session over and the app goes back to login.
        BindMobileActivity again = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        type(again, R.id.edit_mobile, "13900000004");
        type(again, R.id.edit_verify_code, "123456");
        click(again, R.id.btn_submit);
        // The second request finds the session ended: the app logs out and starts the password
        // login from this screen.
        assertTrue(waitFor(again::isFinishing));
        assertEquals("登录已过期，请重新登录", toast());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(PwdLoginActivity.class.getName(), startedClass(again));
    }
}
