/*
 * Touch handling for a zoomable ImageView, built on three matrices. baseMatrix fits the drawable
 * centred in the view, suppMatrix holds the user's zoom and pan, and drawMatrix is base followed
 * by supp and is set as the image matrix. Pinch zoom scales supp about the focus point within 1x
 * to 4x, a double tap switches between 2.5x and 1x, and a drag pans only while zoomed in. After
 * every change, apply corrects the position before drawing. onTouch passes each event to both
 * detectors.
 */
package com.belvalin.hs.healthcloud.common.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * PhotoView 的触摸处理：图片先按 fitCenter 放入，再叠加用户的缩放（1 到 4 倍）和平移。
 * 未放大时不拦截拖动，外层 ViewPager 可以照常翻页。
 */
public class PhotoViewTouchHandler implements View.OnTouchListener {

    /**
     * Scale limits relative to the fitted size; 1 means the whole image fits.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2.5f;
    private static final float MAX_SCALE = 4f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues in getScale.
     */
    private final float[] values = new float[9];
    /**
     * Scratch rectangle reused by apply for the displayed image bounds.
     */
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnViewTapListener tapListener;

    public PhotoViewTouchHandler(ImageView view) {
        imageView = view;
        // setOnTouchListener replaces any touch listener that was already on the view.
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Clamps the factor so the result lands on the limit. At scale 3.5 with factor 1.5
                // the product is 5.25, so the factor becomes 4 / 3.5 ≈ 1.143 and the scale ends at
                // exactly 4.
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < MIN_SCALE) {
                    factor = MIN_SCALE / scale;
                }
                // Scaling about the focus point keeps the spot between the fingers in place.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onViewTap(imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2.5 it zooms to 2.5 at the tap point; at or above 2.5 it returns to 1.
                // From 1 the factor is 2.5, and from 4 it is 0.25.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is skipped during a pinch and at 1x, where apply would re-centre the
                // image anyway.
                if (scaleDetector.isInProgress() || getScale() <= MIN_SCALE) {
                    return false;
                }
                // The distances are the old position minus the new one, so they are negated to
                // move the image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        tapListener = listener;
    }

    /**
     * Fits the drawable into the view, centred, and clears the user's zoom and pan.
     */
    public void reset() {
        suppMatrix.reset();
        // Both matrices are cleared, so the base stays identity when there is no drawable or the
        // view has no size yet.
        baseMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            // CENTER scales evenly to fit and centres the result. A 2000 x 1000 image in a 1000 x
            // 1000 view is scaled by 0.5 to 1000 x 500 and placed 250 from the top.
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // Reading the X scale alone is enough, because every postScale on suppMatrix uses the same
        // factor for X and Y.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the image from leaving gaps at the edges while it is larger than the view, and centred
     * while it is smaller, then shows the combined matrix.
     */
    private void apply() {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            drawMatrix.set(baseMatrix);
            // base comes first, then supp, so supp's scale and pan work in view coordinates.
            drawMatrix.postConcat(suppMatrix);
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // mapRect gives the image's bounds as currently displayed.
            drawMatrix.mapRect(rect);
            int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            float dx = 0;
            float dy = 0;
            // An image narrower than the view is centred. A wider one has gaps at its edges
            // closed: a left edge at 50 gives dx = -50.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            // The correction goes into suppMatrix, so it carries over to the next gesture.
            suppMatrix.postTranslate(dx, dy);
        }
        // Rebuilt after the correction; with no drawable it is simply base followed by supp.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = v.getParent();
        // Two or more fingers also keep the events here, so a pinch that starts at 1x reaches the
        // scale detector.
        if (parent != null) {
            // Only a zoomed image keeps the drag for itself.
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
        }
        // The scale detector runs first, so isInProgress is already up to date when onScroll
        // checks it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
