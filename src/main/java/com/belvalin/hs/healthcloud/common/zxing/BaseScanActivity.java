/*
 * Decodes barcodes from still images with zxing core. An image path passed in the starting Intent
 * is scanned in onInitialize, and an image picked through a content chooser is scanned from
 * onActivityResult. scanImage loads a downsampled bitmap and decodes it on a new background
 * thread. It then posts to the main thread to show the image and update the hint, and, when a code
 * was found and the scanning flag is on, to call onDecodeResult. stopScan clears that flag, and a
 * new pick sets it again.
 */
package com.belvalin.hs.healthcloud.common.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseActivity;
import com.belvalin.hs.healthcloud.common.R;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码页面的基类。
 * 摄像头是设备，这里没有它：本类是一个简单的替身，取景画面换成一张图片——启动时 Intent 里
 * EXTRA_IMAGE_PATH 给出的图片文件，或用户点“从相册选择”挑的图片——交给 zxing core 识别，
 * 识别成功后把结果和图片交给子类的 onDecodeResult。
 */
public abstract class BaseScanActivity extends BaseActivity {

    /** Path of an image file to scan as soon as the screen opens. */
    public static final String EXTRA_IMAGE_PATH = "scan_image_path";

    /**
     * Request code that lets onActivityResult tell the image-chooser result apart from other
     * results.
     */
    private static final int REQUEST_PICK_IMAGE = 4001;
    /**
     * Upper bound, in pixels, for the longer side of the decoded bitmap; see loadBitmap.
     */
    private static final int MAX_IMAGE_SIDE = 1600;

    protected DecodeNotifier decodeNotifier;
    private ImageView frameView;
    private TextView hintView;
    /**
     * Read on the main thread by the posted result Runnable; it stays true until stopScan clears
     * it.
     */
    private boolean scanning = true;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Called on the main thread with each code found while scanning is on.
     */
    public abstract void onDecodeResult(Result result, Bitmap barcode);

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_base_scan);
        if (titleBar != null) {
            titleBar.setTitle("扫一扫");
        }
        frameView = (ImageView) findViewById(R.id.iv_scan_frame);
        hintView = (TextView) findViewById(R.id.tv_scan_hint);
        findViewById(R.id.btn_scan_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        decodeNotifier = new DecodeNotifier(this);
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        if (!TextUtils.isEmpty(path)) {
            // scanImage uses hintView and frameView, so it relies on initViews having set them.
            scanImage(Uri.fromFile(new java.io.File(path)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Picking a new image re-enables delivery even after stopScan.
            scanning = true;
            scanImage(data.getData());
        }
    }

    /**
     * Stops handing results to the subclass; a newly picked image starts scanning again.
     */
    protected void stopScan() {
        scanning = false;
    }

    /**
     * Loads the image off the main thread, shows it as the frame and decodes it.
     */
    private void scanImage(final Uri uri) {
        hintView.setText("正在识别…");
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(uri);
                final Result result = bitmap == null ? null : decode(bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Views are not touched once the activity is finishing.
                        if (isFinishing()) {
                            return;
                        }
                        frameView.setImageBitmap(bitmap);
                        if (result == null) {
                            hintView.setText("请选择含有二维码或条码的图片");
                            // Both failures share one hint; the toast tells an unreadable image
                            // apart from an image without a code.
                            ViewUtils.showToast(BaseScanActivity.this, bitmap == null ? "图片读取失败" : "未识别到二维码或条码");
                        } else if (scanning) {
                            hintView.setText(result.getText());
                            onDecodeResult(result, bitmap);
                        }
                    }
                });
            }
        }.start();
    }

    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample until the longer side fits: a 4000x3000 image gives 4000, then
            // 2000, then 1000, so the sample is 4 and the result is about 1000x750 pixels.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_IMAGE_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any format zxing core reads (QR code, the common 1D barcodes, Data Matrix …); null if none
     * is found.
     */
    private static Result decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, in ARGB, the form RGBLuminanceSource takes.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader search longer for a code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (NotFoundException e) {
            return null;
        }
    }

    /**
     * Tells the user a code was read, with a short vibration (haptic feedback, no permission
     * needed).
     */
    public static class DecodeNotifier {
        /**
         * Held to reach the window's decor view when notifying.
         */
        private final Activity activity;

        public DecodeNotifier(Activity activity) {
            this.activity = activity;
        }

        public void notifyDecoded() {
            // The two flags make the feedback happen even when the view or the system has haptic
            // feedback turned off.
            activity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    }
}
