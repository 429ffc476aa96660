/*
 * An ImageView fixed to the MATRIX scale type. It hands pinch zoom, double tap, panning and single
 * taps to a PhotoViewTouchHandler that it creates. Every new image and every size change calls
 * reset, so the picture is fitted again.
 */
package com.belvalin.hs.healthcloud.common.view.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可双指缩放、双击放大、放大后拖动的图片，单击回调 OnViewTapListener
 */
public class PhotoView extends ImageView {

    private PhotoViewTouchHandler touchHandler;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes straight to super so the image is drawn with the handler's matrix, which only takes
        // effect in MATRIX mode.
        super.setScaleType(ScaleType.MATRIX);
        // The handler installs itself as this view's touch listener.
        touchHandler = new PhotoViewTouchHandler(this);
    }

    /**
     * Drops any zoom and pan, showing the whole image centred again.
     */
    public void reset() {
        touchHandler.reset();
    }

    public void setOnViewTapListener(PhotoViewTouchHandler.OnViewTapListener listener) {
        touchHandler.setOnViewTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The handler is still null while the super constructor applies an XML src.
        if (touchHandler != null) {
            touchHandler.reset();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The handler exists by the time this can be called after construction, so there is no
        // null check here.
        touchHandler.reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so a new size recomputes the base matrix.
        touchHandler.reset();
    }
}
