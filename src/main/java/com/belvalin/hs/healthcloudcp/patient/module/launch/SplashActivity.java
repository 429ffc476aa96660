/*
 * Launch screen that waits for app configuration, then opens MainActivity, finishes when not the
 * task root, or shows a cached ad first. onInitialize calls fetchConfig, which loads the config,
 * retrying on error. With no network it offers system settings and retries on return. It then
 * calls postJump, which schedules jumpTask. JumpTask chooses the next step; showAd either runs a
 * skippable countdown or posts another jump. The public jumpCancelled flag, set for external
 * launches by a logged-out user, blocks every automatic exit.
 */
package com.belvalin.hs.healthcloudcp.patient.module.launch;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.data.AlbumRepository;
import com.belvalin.hs.healthcloud.common.util.BitmapUtils;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.NetworkUtils;
import com.belvalin.hs.healthcloud.common.util.Permission;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.AppConfig;
import com.belvalin.hs.healthcloudcp.patient.module.MainActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.PwdLoginActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.VerifyCodeLoginActivity;
import com.belvalin.hs.healthcloudcp.patient.util.LaunchHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SplashActivity extends BaseActivity {

    /**
     * Created with the activity on the main thread, so jumpTask runs there.
     */
    private final Handler handler = new Handler();
    private TextView countdownText;
    private ImageView adImage;
    private View splashView;
    private Dialog networkDialog;
    private CountDownTimer countDownTimer;

    private String externalInfo;
    private AppConfig.Ads ads;
    /**
     * Limits the ad to one showing, since showAd's own postJump runs jumpTask again while
     * hasValidAd still holds.
     */
    private boolean adShown = false;

    // 为 true 时不再自动跳转
    public boolean jumpCancelled = false;

    /**
     * A single instance, so removeCallbacks can cancel any pending jump.
     */
    private final Runnable jumpTask = new JumpTask(this);

    /**
     * 开始倒计时
     *
     * @param duration 倒计时毫秒数
     */
    private void startCountDown(long duration) {
        // The extra 100 ms keeps the first tick on whole seconds: 3000 gives 3100, so ticks show
        // 3s, 2s, 1s before finishing at 0s.
        countDownTimer = new CountDownTimer(duration + 100, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                countdownText.setText(seconds + "s");
            }

            @Override
            public void onFinish() {
                countdownText.setText("0s");
                // Applies the task-root rule from JumpTask but goes straight to main without
                // checking for an ad again.
                if (!jumpCancelled && !isFinishing()) {
                    if (!isTaskRoot()) {
                        finish();
                    } else {
                        goToMain();
                    }
                }
            }
        };
        countDownTimer.start();
    }

    public void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * 获得广告
     *
     * @return 是否可以展示广告
     */
    public boolean hasValidAd() {
        // Also caches ads in the field, which showAd needs. An ad counts only if it is enabled, no
        // download is running, its URL is non-empty and its image file exists locally.
        ads = AppConfigManager.getInstance().getAds();
        return ads != null
                && ads.isShow
                && !AppConfigManager.getInstance().isDownloading()
                && !TextUtils.isEmpty(ads.imgUrl)
                && new File(AppConfigManager.getImagePath(ads.imgUrl)).exists();
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("active", DeviceUtils2.getActiveValue(this));
        fetchConfig();
    }

    /**
     * 跳转入口
     */
    public void postJump(int delay) {
        // 如果是外部跳转且未登录，阻止自动跳转
        if (!TextUtils.isEmpty(externalInfo) && !UserManager.getInstance().isLoggedIn()) {
            // Once set it stays true; the task is still posted, but JumpTask then does nothing.
            jumpCancelled = true;
        }
        handler.postDelayed(jumpTask, delay);
    }

    @Override
    protected Permission[] getRequiredPermissions() {
        return new Permission[]{Permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 is the request code used when opening system settings from the network dialog; on
        // return the dialog closes and loading is retried.
        if (requestCode == 10) {
            if (networkDialog != null) {
                networkDialog.dismiss();
            }
            fetchConfig();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so externalInfo is already set if the base class calls
        // shouldInit during creation.
        externalInfo = getIntent().getStringExtra("eshimin_info");
        super.onCreate(savedInstanceState);
        if (LaunchHelper.shouldRun(this)) {
            LaunchHelper.run(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Dropping the pending jump and the timer stops navigation from a destroyed activity.
            handler.removeCallbacks(jumpTask);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does not close the splash screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected boolean needsStatusBarView() {
        return false;
    }

    @Override
    protected boolean shouldInit() {
        // Initializes when this is the task root, or when launched with external info by a
        // logged-out user.
        if (isTaskRoot() || (!TextUtils.isEmpty(externalInfo) && !UserManager.getInstance().isLoggedIn())) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected void initViews() {
        if (!DeviceUtils2.shouldShowStatusBar()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_splash);
        splashView = findViewById(R.id.splashView);
        adImage = (ImageView) findViewById(R.id.adView);
        countdownText = (TextView) findViewById(R.id.tv_count);
        // The listener removes itself on the first layout pass; the pre-API-16 branch uses the
        // older method name.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * 初始化本地配置
     */
    public void fetchConfig() {
        // With config already cached the jump waits 1000 ms; a fresh load waits 500 ms.
        if (AppConfigManager.getInstance().getCommon() == null) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                AppConfigManager.getInstance().loadConfig(new AppConfigManager.AppConfigCallback() {
                    @Override
                    public void onSuccess() {
                        postJump(500);
                    }

                    @Override
                    public void onError() {
                        // Retries at once, repeating until a load succeeds or the activity is
                        // finishing.
                        ViewUtils.showToast(SplashActivity.this, "网络请求失败，正在重试...");
                        if (!isFinishing()) {
                            fetchConfig();
                        }
                    }
                });
            } else {
                networkDialog = ViewUtils.showConfirmDialog(this, "温馨提示", "网络连接异常，请检查网络配置", "设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 10);
                    }
                }, "退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        } else {
            postJump(1000);
        }
    }

    public void showAd() {
        if (ads == null) {
            return;
        }
        // The splash view fades out and is then hidden so the ad image beneath shows.
        final AlphaAnimation mHideAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                splashView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // 开始倒计时
        if (ads.isSkip) {
            // With skipping allowed, the countdown drives the exit and the skip button cancels the
            // jump and opens main; otherwise a delayed jump is posted. A non-positive duration
            // falls back to 2000 ms.
            View skipView = findViewById(R.id.ll_skip);
            // Pushes the skip button below a translucent status bar.
            if (DeviceUtils2.isStatusBarTranslucent(this)) {
                ((FrameLayout.LayoutParams) skipView.getLayoutParams()).topMargin += DeviceUtils2.getStatusBarHeight();
            }
            skipView.setVisibility(View.VISIBLE);
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler != null) {
                        handler.removeCallbacks(jumpTask);
                    }
                    goToMain();
                }
            });
            startCountDown(ads.duration > 0 ? ads.duration : 2000);
        } else {
            postJump(ads.duration > 0 ? ads.duration : 2000);
        }
        // Logged-in users get main plus the ad link. Others get a login screen, the verify-code
        // one only when just that flag is set. Either way the splash finishes.
        if (!TextUtils.isEmpty(ads.hoplink)) {
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler != null) {
                        handler.removeCallbacks(jumpTask);
                    }
                    if (UserManager.getInstance().isLoggedIn()) {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        IntentUtil.openUrl(SplashActivity.this, ads.hoplink);
                    } else {
                        boolean pwdLogin = DataUtils.getBoolean(SplashActivity.this, "key_has_pwd_login", false);
                        boolean codeLogin = DataUtils.getBoolean(SplashActivity.this, "key_has_verifycode_login", false);
                        if (pwdLogin) {
                            startActivity(new Intent(SplashActivity.this, PwdLoginActivity.class));
                        } else if (codeLogin) {
                            startActivity(new Intent(SplashActivity.this, VerifyCodeLoginActivity.class));
                        } else {
                            startActivity(new Intent(SplashActivity.this, PwdLoginActivity.class));
                        }
                    }
                    finish();
                }
            });
        }

        // The image path is read again from the manager rather than from the cached field.
        final String imagePath = AppConfigManager.getImagePath(AppConfigManager.getInstance().getAds().imgUrl);
        new ImageLoader(this).loadDrawable(imagePath, new ToastCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                super.onSuccess(result);
                splashView.startAnimation(mHideAnimation);
                adImage.setVisibility(View.VISIBLE);
                new ImageLoader(SplashActivity.this).setImage(adImage, result);
            }

            // On load failure the ad is skipped and its file removed, so hasValidAd fails on the
            // next launch.
            @Override
            public void onError(Exception e) {
                super.onError(e);
                goToMain();
                BitmapUtils.deleteFile(imagePath);
                new AlbumRepository(SplashActivity.this).remove(imagePath);
            }
        });
    }

    /**
     * 防止内存泄漏
     */
    private static class JumpTask implements Runnable {

        /**
         * A weak reference lets a pending post outlive the activity without keeping it alive.
         */
        private final WeakReference<SplashActivity> activityRef;

        public JumpTask(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            SplashActivity activity = activityRef.get();
            if (activity != null && !activity.jumpCancelled && !activity.isFinishing()) {
                if (!activity.isTaskRoot()) {
                    activity.finish();
                } else {
                    // A stored value of -1 skips the ad and opens main directly.
                    if (DataUtils.getInt(activity, "key_version_code") == -1) {
                        activity.goToMain();
                    } else if (activity.hasValidAd() && !activity.adShown) {
                        activity.adShown = true;
                        activity.showAd();
                    } else {
                        activity.goToMain();
                    }
                }
            }
        }
    }
}
