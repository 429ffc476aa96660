/*
 * Shows images in ImageViews by decoding them on a small thread pool and posting each bitmap back
 * through a main-thread Handler. display records in TARGETS the url a view now wants, picks a
 * target size and queues loadBitmap; the posted result is applied only if that url is still the
 * view's latest request. loadBitmap gets a file from getFile, which downloads an http(s) url once
 * into the image_cache folder, then decodes it with a power-of-two sample size.
 */
package com.belvalin.hs.healthcloud.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belvalin.hs.healthcloud.common.callback.ResponseCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a local path or an http(s) url into an ImageView off the main thread. Downloaded images are
 * kept in getCacheDir(); urls go through the HttpClient server setting.
 */
public class ImageLoader {

    public enum ImageSize {
        SMALL, LARGE, CUSTOM
    }

    private static final int SMALL_SIZE = 240;

    /**
     * Shared by all instances, so at most three images are fetched or decoded at once; later
     * requests wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * The url each view is waiting for; only the latest request of a view is shown. Main thread only.
     */
    private static final Map<ImageView, String> TARGETS = new WeakHashMap<>();

    private final Context context;
    /**
     * Posts each finished load back to the main thread, where TARGETS and the views are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void display(ImageView view, String url) {
        display(view, url, 0, ImageSize.LARGE);
    }

    public void display(ImageView view, String url, ImageSize size) {
        display(view, url, 0, size);
    }

    /**
     * placeholderRes shows until the image is loaded, and stays when it cannot be.
     */
    public void display(ImageView view, String url, int placeholderRes) {
        display(view, url, placeholderRes, ImageSize.LARGE);
    }

    private void display(final ImageView view, final String url, int placeholderRes, ImageSize size) {
        // The placeholder is set before any check, so it shows even for an empty url.
        if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        }
        if (TextUtils.isEmpty(url)) {
            // Dropping the entry stops a load still running for this view from replacing the
            // placeholder.
            TARGETS.remove(view);
            return;
        }
        // Replaces any earlier url for this view, so an older pending load is ignored when it
        // finishes.
        TARGETS.put(view, url);
        final int maxWidth;
        final int maxHeight;
        if (size == ImageSize.SMALL) {
            maxWidth = maxHeight = SMALL_SIZE;
        } else if (size == ImageSize.CUSTOM && view.getWidth() > 0 && view.getHeight() > 0) {
            maxWidth = view.getWidth();
            maxHeight = view.getHeight();
        } else {
            maxWidth = DeviceUtils2.getScreenWidth();
            maxHeight = DeviceUtils2.getScreenHeight();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url, maxWidth, maxHeight);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The entry is removed so the same load is not applied twice. When a load
                        // fails the bitmap is null and the current image stays.
                        if (url.equals(TARGETS.get(view))) {
                            TARGETS.remove(view);
                            if (bitmap != null) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads synchronously, down-sampled to about width x height. Returns null when the image
     * cannot be had.
     */
    public Bitmap loadBitmap(String path, int width, int height) {
        File file = getFile(path);
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        if (width > 0 && height > 0) {
            // Example: a 4000x3000 image for SMALL (240x240) doubles sample while both halved
            // sides still reach 240, giving 2, 4, then 8. At 16 the height 187 falls short, so it
            // decodes at 500x375. A width or height of 0 or less skips this.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * The image at path as a Drawable, delivered to callback on the main thread.
     */
    public void loadDrawable(final String path, final ResponseCallback<Drawable> callback) {
        // onStart runs at once on the caller's thread; the result or error and onFinish arrive
        // later on the main thread.
        callback.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(path, DeviceUtils2.getScreenWidth(), DeviceUtils2.getScreenHeight());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            callback.onSuccess(new BitmapDrawable(context.getResources(), bitmap));
                        } else {
                            callback.onError(new Exception("图片加载失败"));
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }

    public void setImage(ImageView view, Drawable drawable) {
        // Clearing the target keeps a pending display load from replacing the drawable set here.
        TARGETS.remove(view);
        view.setImageDrawable(drawable);
    }

    /**
     * 图片缓存目录
     */
    public File getCacheDir() {
        // Recreated here when missing, so callers can write into it straight away, even after a
        // clear.
        File dir = new File(context.getCacheDir(), "image_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public void clearCache(final ResponseCallback<String> callback) {
        callback.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                CacheUtils.clearDir(getCacheDir());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess("缓存已清除");
                        callback.onFinish();
                    }
                });
            }
        });
    }

    /**
     * A local file for path; an http(s) url is downloaded into the cache first.
     */
    private File getFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            return new File(path.startsWith("file://") ? path.substring(7) : path);
        }
        // The cache name is IdCardUtil.encode of the url as given, before resolveUrl, so a cached
        // image is reused whatever the server setting is.
        File file = new File(getCacheDir(), IdCardUtil.encode(path));
        if (file.exists()) {
            return file;
        }
        try {
            Request request = new Request.Builder().url(HttpClient.resolveUrl(path)).build();
            // A blocking call on the shared HttpClient client, made on whichever thread runs
            // loadBitmap.
            Response response = HttpClient.getOkHttpClient().newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    return null;
                }
                // The download is written to a temp file in the same folder and then renamed, so a
                // half-written download never appears under the cache name.
                File tmp = File.createTempFile("img", ".tmp", getCacheDir());
                try {
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                    tmp.renameTo(file);
                } finally {
                    // After a successful rename this delete finds nothing. If the rename failed,
                    // the temp file is removed and the returned file does not exist, which
                    // loadBitmap reports as null.
                    tmp.delete();
                }
            } finally {
                response.close();
            }
        } catch (IOException e) {
            LogUtil.log(e.toString());
            return null;
        } catch (IllegalArgumentException e) {
            LogUtil.log(e.toString());
            return null;
        }
        return file;
    }
}
