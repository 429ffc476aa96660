/*
 * Loads the app's remote configuration, saves it in AppConfigCache and keeps a locally cached
 * advertisement image in step with it. One lazily built instance owns the HttpClient and cache,
 * and its constructor also initializes a DatabaseHelper. loadConfig fetches the config, saves it,
 * then passes its ads section to downloadAd. downloadAd asks needsAdRefresh whether the stored
 * image is missing or outdated before downloading it to a path derived from the URL. The
 * adDownloading flag and adImagePath field are shared by these steps and by the download
 * callbacks.
 */
package com.belvalin.hs.healthcloudcp.patient.api;

import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.callback.ResponseCallback;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.BitmapUtils;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloud.common.util.LogUtil;
import com.belvalin.hs.healthcloudcp.patient.cache.AppConfigCache;
import com.belvalin.hs.healthcloudcp.patient.cache.DatabaseHelper;
import com.belvalin.hs.healthcloudcp.patient.entity.AppConfig;
import com.belvalin.hs.healthcloudcp.patient.util.StoragePaths;

import java.io.File;

/**
 * 配置初始化
 */
public class AppConfigManager {
    private static AppConfigManager instance;

    /**
     * The outer null test skips the lock once the instance exists, and the inner test stops two
     * threads that both saw null from each creating one.
     */
    public static AppConfigManager getInstance() {
        if (instance == null) {
            synchronized (AppConfigManager.class) {
                if (instance == null) {
                    instance = new AppConfigManager();
                }
            }
        }

        return instance;
    }

    private HttpClient httpClient;
    private AppConfigCache configCache;
    private LoadingTracker tracker = new LoadingTracker();

    /**
     * Maps an image URL to a file in the image cache directory, named by IdCardUtil.encode of the
     * URL plus .jpg, so the same URL always yields the same path. A null or empty URL is returned
     * unchanged.
     */
    public static String getImagePath(String url) {
        String imagePath = url;

        if (!TextUtils.isEmpty(url)) {
            imagePath = StoragePaths.IMAGE_CACHE_DIR + "/" + IdCardUtil.encode(url)
                    + ".jpg";
        }

        return imagePath;
    }

    private AppConfigManager() {
        httpClient = new HttpClient();
        configCache = new AppConfigCache();
        DatabaseHelper helper = new DatabaseHelper();
        helper.init();
    }

    private boolean adDownloading = false;     // 广告图片正在下载
    private String adImagePath;     //广告图片的本地存储路径

    /**
     * Toasts are turned off through shouldShowToast. The caller's onSuccess fires after the config
     * is saved and the ad download is started, without waiting for the download to end. Either
     * callback is skipped when callback is null.
     */
    public void loadConfig(final AppConfigCallback callback) {
        RequestParams params = new RequestParams();
        httpClient.get("https://203.0.113.10/health-user/api/common/appConfig", params,
                new ToastCallback<AppConfig>() {
                    @Override
                    public void onSuccess(AppConfig config) {
                        super.onSuccess(config);
                        configCache.saveConfig(config);
                        downloadAd(config.ads);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public boolean shouldShowToast() {
                        return false;
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }

    public void downloadAd(final AppConfig.Ads ads) {
        if (ads == null) {
            return;
        }
        final String imgUrl = ads.imgUrl;
        
        // needsAdRefresh is evaluated last, only when the URL is present and no download is
        // running. Besides giving its answer, it records the current ad's image path in
        // adImagePath, which the callbacks below delete or compare against.
        if (TextUtils.isEmpty(imgUrl) || adDownloading
                || !needsAdRefresh(getAds(), imgUrl)) {
            return;
        }

        File storageDir = new File(StoragePaths.IMAGE_CACHE_DIR);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        final String imagePath = getImagePath(imgUrl);
        RequestParams params = new RequestParams();
        httpClient.download(imgUrl,
                imagePath, params, new ResponseCallback<File>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The flag is raised when the request starts and lowered in each
                        // completion callback; while it is up, downloadAd returns without
                        // requesting.
                        adDownloading = true;
                    }

                    @Override
                    public void onSuccess(File result) {
                        // When the new image lands at a different path from the previous ad's
                        // image, the old file is removed. With an unchanged URL both paths match
                        // and the freshly written file is kept.
                        if (!imagePath.equals(adImagePath)) {
                            BitmapUtils.deleteFile(adImagePath); // 删除旧图片
                        }

                        adDownloading = false;
                    }

                    @Override
                    public void onError(Exception e) {
                        LogUtil.log(e.toString());
                        BitmapUtils.deleteFile(adImagePath);
                        adDownloading = false;
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        BitmapUtils.deleteFile(adImagePath);
                        adDownloading = false;
                    }
                });
    }

    /**
     * 是否需要下载广告
     *
     * @param curAds      当前广告
     * @param newImageUrl 新广告图片地址
     */
    public boolean needsAdRefresh(AppConfig.Ads curAds, String newImageUrl) {
        // Returns true when there is no current ad, when the current ad's cached file is missing,
        // or when the URLs differ. Example: current imgUrl a, new a, file present gives false; new
        // b gives true.
        if (curAds == null) {
            return true;
        }

        adImagePath = getImagePath(curAds.imgUrl);

        if (!new File(adImagePath).exists()) {
            return true;
        }

        if (!curAds.imgUrl.equals(newImageUrl)) {
            return true;
        }

        return false;
    }

    public boolean isDownloading() {
        return adDownloading;
    }

    public AppConfig.Common getCommon() {
        return configCache.getCommon();
    }

    public AppConfig.Ads getAds() {
        return configCache.getAds();
    }

    public AppConfig.AppUpdate getAppUpdate() {
        return configCache.getAppUpdate();
    }

    public AppConfig.Share getShare() {
        return configCache.getShare();
    }

    public interface AppConfigCallback {
        void onSuccess();

        void onError();
    }
}
