/*
 * Shares a Share through ShareSDK, either to a platform fixed by the method called or to one the
 * user picks in a dialog. Every path ends in shareTo. It copies the share's title, brief, URL and
 * thumb into ShareSDK parameters, asks the platform named by one of the three constants to share
 * them, and then notifies the listener.
 */
package com.belvalin.hs.healthcloud.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belvalin.hs.healthcloud.common.entity.Share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Shares a Share (title, brief, url, thumb) to WeChat, WeChat Moments or QQ through ShareSDK.
 */
public class ShareHelper {

    public static final String WECHAT = "Wechat";
    public static final String WECHAT_MOMENTS = "WechatMoments";
    public static final String QQ = "QQ";

    public interface ShareListener {
        void onShared(String platform, Share share);
    }

    /**
     * 微信好友
     */
    public void shareToWeixin(Context context, Share share, ShareListener listener) {
        shareTo(WECHAT, share, listener);
    }

    /**
     * 微信朋友圈
     */
    public void shareToFriends(Context context, Share share, ShareListener listener) {
        shareTo(WECHAT_MOMENTS, share, listener);
    }

    /**
     * QQ 好友
     */
    public void shareToQq(Context context, Share share, ShareListener listener) {
        shareTo(QQ, share, listener);
    }

    /**
     * Lets the user choose the platform, then shares to it.
     */
    public void share(Context context, final Share share, final ShareListener listener) {
        // platforms and the dialog labels are parallel arrays: the clicked index `which` selects
        // the platform at the same position, so both must keep the same order and length.
        final String[] platforms = {WECHAT, WECHAT_MOMENTS, QQ};
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(new String[]{"微信好友", "微信朋友圈", "QQ好友"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareTo(platforms[which], share, listener);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Platform names passed here must match the names ShareSDK registers the platforms under,
     * which is what the three constants hold.
     */
    private void shareTo(String platform, Share share, ShareListener listener) {
        LogUtil.d("share " + platform + "->" + share);
        Platform.ShareParams params = new Platform.ShareParams();
        params.title = share.title;
        params.text = share.brief;
        params.url = share.shareUrl;
        params.imageUrl = share.thumb;
        ShareSDK.getPlatform(platform).share(params);
        // The listener runs as soon as share() returns, not on a result reported by the platform.
        // A null listener is allowed.
        if (listener != null) {
            listener.onShared(platform, share);
        }
    }
}
