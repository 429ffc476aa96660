/*
 * Lets the user drag the activity's content rightward from the left edge, and finishes the
 * activity once the content leaves the screen. ViewDragHelper does the drag: the touch overrides
 * feed it events, DragCallback clamps the content between 0 and its width and records the offset
 * in contentLeft, and onLayout reapplies that offset so a relayout does not snap the page back. On
 * release, settleCapturedViewAt starts a settle that computeScroll steps each frame, and drawChild
 * shades the uncovered strip. Touches pass through until attachToActivity has taken the window
 * content.
 */
package com.belvalin.hs.healthcloud.common.view.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 包住 Activity 内容的布局：从左边缘向右拖动内容，松手时超过三分之一宽度（或快速右滑）就关闭 Activity，否则弹回。
 */
public class SwipeBackLayout extends FrameLayout {

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View contentView;
    /**
     * Set false to let every touch pass straight to the content.
     */
    private boolean enableGesture = true;
    /**
     * Left offset of the content in pixels, from 0 to its width; onLayout places the content here.
     */
    private int contentLeft;
    /**
     * 1 when the content is at rest, falling to 0 when it is fully off screen.
     */
    private float scrimOpacity;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        float density = getResources().getDisplayMetrics().density;
        // Flings slower than 400 dp/s (1200 px/s at density 3) reach onViewReleased as zero
        // velocity, so the one-third rule decides instead.
        dragHelper.setMinVelocity(400 * density);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /**
     * Moves the decor view's first child (the window content) into this layout and puts this
     * layout in its place.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // The background is read from the theme because the helper has made the window itself
        // transparent, so the content needs a background of its own; a theme with no resource id
        // yields 0, and the content then gets white.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        } else {
            decorChild.setBackgroundColor(Color.WHITE);
        }
        // The child must leave the decor before addView, since a view can have only one parent.
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enableGesture || contentView == null) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            // ViewDragHelper can lose track of a pointer on multi-touch.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || contentView == null) {
            return false;
        }
        // Returning true keeps the rest of the gesture coming here once ViewDragHelper has
        // captured the view.
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (contentView != null) {
            // The content is placed by hand rather than by FrameLayout so that a relayout during a
            // drag keeps the current offset.
            contentView.layout(contentLeft, 0, contentLeft + contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void computeScroll() {
        // Steps the settle started in onViewReleased, asking for another frame until it ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == contentView && scrimOpacity > 0 && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            // Darkens the uncovered strip on the left, fading as the page leaves.
            int alpha = (int) (0x99 * scrimOpacity);
            // Alpha falls from 0x99 as the page leaves: at a quarter width scrimOpacity is 0.75,
            // giving 114 of 255, and alpha << 24 is black at that alpha, clipped to the strip left
            // of the content.
            canvas.save();
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            canvas.drawColor(alpha << 24);
            canvas.restore();
        }
        return result;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Captures only the content, and only when the pointer went down on the left edge.
            return child == contentView && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Any range above zero marks the view as horizontally draggable, which ViewDragHelper
            // needs before it captures a view whose children take touches.
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            // Math.max(1, ...) avoids a division by zero for a view of zero width.
            scrimOpacity = 1 - (float) left / Math.max(1, changedView.getWidth());
            invalidate();
            // Finishes once the content is fully off screen; isFinishing blocks a second finish,
            // and the zero transitions skip the exit animation because the page is already gone.
            if (left >= changedView.getWidth() && activity != null && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            // A rightward fling closes and a leftward one springs back; a slow release closes past
            // a third of the width: at width 1080 the limit is 360, so a release at 400 slides to
            // 1080 and finishes, while one at 300 returns to 0.
            boolean close = xvel > 0 || (xvel == 0 && contentLeft > width / 3);
            dragHelper.settleCapturedViewAt(close ? width : 0, 0);
            invalidate();
        }
    }
}
