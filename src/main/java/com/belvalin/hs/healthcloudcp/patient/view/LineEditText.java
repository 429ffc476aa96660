package com.belvalin.hs.healthcloudcp.patient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 下划线输入框。The line is drawn along the bottom edge while the field is enabled; a disabled
 * field shows its text only.
 */
public class LineEditText extends EditText {

    private Paint linePaint;

    public LineEditText(Context context) {
        this(context, null);
    }

    public LineEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public LineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        linePaint.setColor(getCurrentHintTextColor());
        // The platform background brings its own underline and padding, so it is dropped.
        setBackground(null);
    }

    /**
     * Shows a saved answer; null shows an empty field.
     */
    public void setContent(String content) {
        setText(content == null ? "" : content);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEnabled()) {
            float y = getHeight() - linePaint.getStrokeWidth() + getScrollY();
            canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, linePaint);
        }
    }
}
