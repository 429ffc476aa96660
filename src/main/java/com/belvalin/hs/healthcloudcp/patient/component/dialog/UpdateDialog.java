/*
 * Shows an update prompt built from the app config's update entry, but only when its versionCode
 * is above the installed one. The constructor inflates the layout and looks up the four views
 * once; each call to show then fills in the text, sets the cancel rules and rebinds both buttons
 * before displaying the dialog. The download is handed to another app through a view intent on the
 * package URL.
 */
package com.belvalin.hs.healthcloudcp.patient.component.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.AppConfig;

/**
 * 版本更新提示，内容来自应用配置的 appUpdate。
 * 配置的 versionCode 大于当前安装版本时弹出；强制更新时不能关闭。
 */
public class UpdateDialog extends Dialog {

    private Activity activity;
    private TextView titleView;
    private TextView descView;
    private TextView cancelView;
    private TextView updateView;

    public UpdateDialog(Activity activity) {
        super(activity, R.style.main_update_dialog);
        this.activity = activity;
        setContentView(R.layout.dialog_update);
        titleView = (TextView) findViewById(R.id.tv_update_title);
        descView = (TextView) findViewById(R.id.tv_update_desc);
        cancelView = (TextView) findViewById(R.id.tv_update_cancel);
        updateView = (TextView) findViewById(R.id.tv_update_ok);
    }

    /**
     * @param update 版本信息，为 null 时视为没有新版本
     * @param manual 用户手动检查时为 true，没有新版本时提示“已是最新版本”
     */
    public void show(final AppConfig.AppUpdate update, boolean manual) {
        // A null entry and an equal version both count as up to date; for example versionCode 12
        // against an installed 12 returns without showing, and only a manual check gets the toast.
        if (update == null || update.versionCode <= DeviceUtils2.getVersionCode(activity)) {
            if (manual) {
                ViewUtils.showToast(activity, "当前已是最新版本");
            }
            return;
        }

        // A blank versionName leaves the title without a version suffix.
        titleView.setText(TextUtils.isEmpty(update.versionName) ? "发现新版本" : "发现新版本 " + update.versionName);
        descView.setText(update.description);
        // A forced update blocks dismissal by the back key and by outside touches, and hides the
        // cancel button, so the update button is the only action left.
        setCancelable(!update.isForce);
        setCanceledOnTouchOutside(!update.isForce);
        cancelView.setVisibility(update.isForce ? View.GONE : View.VISIBLE);
        // Listeners are set again on every show, so each one closes over the latest update entry.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 安装包交给系统浏览器下载；强制更新时提示框留着
                try {
                    // A null url is turned into an empty string so that Uri.parse always gets a
                    // non-null argument.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.url == null ? "" : update.url)));
                } catch (ActivityNotFoundException e) {
                    ViewUtils.showToast(activity, "未找到可以下载的应用");
                }
                if (!update.isForce) {
                    dismiss();
                }
            }
        });
        show();
    }
}
