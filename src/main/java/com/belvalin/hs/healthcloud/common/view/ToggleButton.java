/*
 * A two-state switch view that draws itself. Each click flips the state, asks for a redraw and
 * passes the new state to an optional listener. onDraw paints a rounded track in the on or off
 * colour, then a white knob at the right end when on and the left end when off. When the parent
 * leaves the size open, it asks for 50 x 30 dp.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belvalin.hs.healthcloud.common.R;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;

/**
 * 开关按钮：点击切换，开时轨道为主题色、圆钮在右，关时为灰色、圆钮在左
 */
public class ToggleButton extends View {

    /**
     * Read by onDraw to choose the track colour and the knob side; it starts false, so a new
     * switch is off.
     */
    private boolean toggleOn;
    private OnToggleChanged listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int onColor;
    private int offColor = Color.parseColor("#DADADA");

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Track colour for the on state, taken from the primary colour resource.
        onColor = getResources().getColor(R.color.colorPrimary);
        setClickable(true);
        // Taps reach toggle through this listener, so every tap notifies the listener once.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    private void toggle() {
        if (toggleOn) {
            toggleOff();
        } else {
            toggleOn();
        }
    }

    /**
     * Switches on and tells the listener, if one is set.
     */
    public void toggleOn() {
        // The listener fires even when the state does not change: calling toggleOn on a switch
        // that is already on calls onToggle(true) again.
        toggleOn = true;
        invalidate();
        if (listener != null) {
            listener.onToggle(true);
        }
    }

    public void toggleOff() {
        toggleOn = false;
        invalidate();
        if (listener != null) {
            listener.onToggle(false);
        }
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize treats 50 dp as the wanted size; an EXACTLY spec replaces it and an AT_MOST
        // spec caps it.
        int width = resolveSize(ViewUtils.dpToPx(50), widthMeasureSpec);
        int height = resolveSize(ViewUtils.dpToPx(30), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the inner height, so both ends of the track are semicircles; a 30-unit-high track
        // gets radius 15.
        float radius = height / 2f;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        paint.setColor(toggleOn ? onColor : offColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The knob is 2 dp smaller than the end arc, which leaves a 2 dp ring of track colour
        // around it.
        float knobRadius = radius - ViewUtils.dpToPx(2);
        // The knob is centred on the middle of one end arc. With a 50 x 30 track and no padding,
        // radius is 15, so cx is 35 when on and 15 when off.
        float cx = toggleOn ? rect.right - radius : rect.left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, rect.centerY(), knobRadius, paint);
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }
}
