package com.belvalin.hs.healthcloud.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * adjustResize has no effect while the status bar is translucent. This resizes the content view
 * to the part of the window the soft keyboard leaves visible.
 */
public class SoftInputHelper {

    private final View contentView;
    private int usableHeightPrevious;

    private SoftInputHelper(View contentView) {
        this.contentView = contentView;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    public static void attach(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            new SoftInputHelper(content.getChildAt(0));
        }
    }

    private void resize() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // With a translucent status bar the content starts at the top of the screen.
        int usableHeight = r.bottom;
        int fullHeight = contentView.getRootView().getHeight();
        if (usableHeight > 0 && fullHeight > 0 && usableHeight != usableHeightPrevious) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            if (fullHeight - usableHeight > fullHeight / 4) {
                // 软键盘弹出
                params.height = usableHeight;
            } else {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            contentView.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
