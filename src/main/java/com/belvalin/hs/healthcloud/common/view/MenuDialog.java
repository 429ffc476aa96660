/*
 * A dialog owned by the activity that opens it, cancelled by a touch outside and placed at the
 * bottom of the window.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;

/**
 * 底部弹出的菜单对话框，点击外部可取消
 */
public class MenuDialog extends Dialog {

    public MenuDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        setOwnerActivity(activity);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
    }
}
