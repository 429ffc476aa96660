/*
 * Summary text view whose line limit and ellipsis are switched by the caller: either one
 * ellipsized line or up to two lines with no ellipsis.
 */
package com.belvalin.hs.healthcloudcp.patient.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文章摘要：下方还有一行（阅读数或日期）时只占一行，超出部分以省略号结尾；
 * 没有那一行时可占两行。
 */
public class LineTextView extends TextView {

    public LineTextView(Context context) {
        super(context);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * true：一行加省略号；false：最多两行
     */
    public void setEllipsisEnabled(boolean enabled) {
        if (enabled) {
            setMaxLines(1);
            setEllipsize(TextUtils.TruncateAt.END);
        } else {
            setMaxLines(2);
            // With ellipsize cleared, text that runs past two lines is cut off without an
            // ellipsis.
            setEllipsize(null);
        }
    }
}
