/*
 * Builds an invite screen that renders the configured Android share link as a QR code and offers
 * three share buttons. onInitialize copies the share settings from AppConfigManager into a Share
 * object, then draws the QR code into the ImageView that initViews looked up, so initViews has to
 * have run first. Each button click hands the same Share object to ShareHelper for one target. A
 * per-target flag blocks repeat launches until onResume clears all three flags.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.belvalin.hs.healthcloud.common.util.ShareHelper;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.entity.Share;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloudcp.patient.entity.AppConfig;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Side of the QR bitmap in pixels, fixed once when the class loads; width and height are
	 * equal, so the code is drawn square.
	 */
	private static final int QR_WIDTH = ViewUtils.dpToPx(180);
	private static final int QR_HEIGHT = ViewUtils.dpToPx(180);

    private ImageView qrCodeView;
    private TextView weixinShareView;
    private TextView friendsShareView;
    private TextView qqShareView;
    private ShareHelper shareHelper;
    private Share shareData;

    /**
     * Set when a share for that target is launched and cleared in onResume, so extra taps before
     * the activity resumes again do not start a second share.
     */
    private boolean weixinShared = false;
    private boolean friendsShared = false;
    private boolean qqShared = false;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
    	titleBar.setTitle("邀请好友");
        shareHelper = new ShareHelper();
        shareData = new Share();

        AppConfig.Share share = AppConfigManager.getInstance().getShare();
        // When no share config exists, shareData keeps its default fields and the buttons share
        // that object as it is.
        if (share != null) {
        	shareData.title = share.title;
			shareData.brief = share.desc;
			shareData.shareUrl = share.androidUrl;
			shareData.thumb = share.thumb;
		}

    	// getShare() is called again here without a null check; any exception from it or from
    	// drawing is caught and printed, which leaves the image view empty.
    	try {
    		showQrCode(AppConfigManager.getInstance().getShare().androidUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * 将内容转换成二维码的形式进行显示
	 */
	public void showQrCode(String contents) {
		try {
			// Null or empty content returns without touching the image view.
			if (contents == null || "".equals(contents) || contents.length() < 1) {
				return;
			}

			Hashtable<EncodeHintType, String> hints = new Hashtable<>();
	        // With UTF-8 as the character set, non-ASCII text in the content can be encoded.
	        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

	        final int WIDTH = QR_WIDTH;
	        final int HEIGHT = QR_HEIGHT;
	        BitMatrix matrix = new QRCodeWriter().encode(
                contents, BarcodeFormat.QR_CODE, WIDTH, HEIGHT,hints
            );
	        // One ARGB int per pixel in row-major order, so pixel (x, y) sits at y * WIDTH + x; if
	        // QR_WIDTH came out as 360, the array would hold 129,600 entries.
	        int[] pixels = new int[WIDTH * HEIGHT];

	        for(int y = 0; y < HEIGHT; y++){
	            for(int x = 0; x < WIDTH; x++){
	                if(matrix.get(x, y)){
	                	// Set modules become opaque black and all others opaque white.
	                	pixels[y * WIDTH + x] = 0xff000000;
	                }
	                else{
	                	pixels[y * WIDTH + x] = 0xffffffff;
	                }
	            }
	        }
	        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	        bitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
	        qrCodeView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_weixin_share:
				// 微信好友
				if (!weixinShared) {
					shareHelper.shareToWeixin(this, shareData, null);
					weixinShared = true;
				}
				break;
			case R.id.tv_friends_share:
				// 微信朋友圈
				if (!friendsShared) {
					shareHelper.shareToFriends(this, shareData, null);
					friendsShared = true;
				}
				break;
			case R.id.tv_qq_share:
				// qq好友
				if (!qqShared) {
					shareHelper.shareToQq(this, shareData, null);
					qqShared = true;
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen, for example after the share app closes, re-enables every
		// button.
		weixinShared = false;
		friendsShared = false;
		qqShared = false;
	}

	@Override
	protected void initViews() {
		Map<String, String> extra = new HashMap<>();
		extra.put("page", "setting_invite");
		setContentView(R.layout.activity_invite_friends);
        qrCodeView = (ImageView) findViewById(R.id.iv_qr_code);
        weixinShareView = (TextView) findViewById(R.id.tv_weixin_share);
        friendsShareView = (TextView) findViewById(R.id.tv_friends_share);
        qqShareView = (TextView) findViewById(R.id.tv_qq_share);
        ViewUtils.setPressFeedback(friendsShareView);
        ViewUtils.setPressFeedback(weixinShareView);
        ViewUtils.setPressFeedback(qqShareView);
        weixinShareView.setOnClickListener(this);
        friendsShareView.setOnClickListener(this);
        qqShareView.setOnClickListener(this);
	}
}
