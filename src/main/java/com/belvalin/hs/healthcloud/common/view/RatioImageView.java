/*
 * An ImageView whose height follows its width divided by a ratio, read from the ratio XML
 * attribute (default 2) or set in code, unless the height is given exactly.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belvalin.hs.healthcloud.common.AppResources;

public class RatioImageView extends ImageView {

    private float ratio = 2;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableIds.RatioImageView);
        ratio = a.getFloat(AppResources.StyleableIds.RatioImageView_ratio, 2);
        a.recycle();
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableIds.RatioImageView);
        ratio = a.getFloat(AppResources.StyleableIds.RatioImageView_ratio, 2);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ratios under 0.1 in magnitude are skipped, avoiding division by zero; width 600 with
        // ratio 2 gives height 300.
        if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && !(Math.abs(ratio) < 0.1f)){
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(widthSize,(int)(widthSize / ratio));
        }
    }

    /**
     * requestLayout makes the next measure pass use the new ratio.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

}
