/*
 * Draws a row of page dots. updateDots rebuilds one ImageView per count, each with the normal
 * background and, except for the last, a right margin; setCurrentPosition then gives one dot the
 * selected background. Size, spacing, count and both drawables come from XML, with fallbacks when
 * a value is zero or absent. setCount rebuilds the row and selects the first dot, and a count
 * below two shows no dots at all.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvalin.hs.healthcloud.common.AppResources;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomIndicator extends LinearLayout {
    private Context mContext;
    private List<ImageView> mDots = new ArrayList<>();
    private int mCount = 0;
    private int mWidth;
    private int mHeight;
    private int mMargin;
    private Drawable mNormalDrawable;
    private Drawable mSelectedDrawable;
    private int mCurrentPosition = 0;

    /**
     * This constructor reads no attributes, so size and margin stay 0 (dots wrap their content),
     * the drawables stay null and the count stays 0 until setCount.
     */
    public CustomIndicator(Context context) {
        super(context);
        this.mContext = context;
    }

    public CustomIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        TypedArray array = mContext.obtainStyledAttributes(attrs, AppResources.StyleableIds.CustomIndicator);
        // A dimension that is missing or truncates to 0 falls back to 8dp for the gap and 7dp for
        // width and height.
        mMargin = (int) array.getDimension(AppResources.StyleableIds.CustomIndicator_margin, 0) == 0 ? ViewUtils.dpToPx(8) : (int) array.getDimension(AppResources.StyleableIds.CustomIndicator_margin, 0);
        mWidth = (int) array.getDimension(AppResources.StyleableIds.CustomIndicator_width, 0) == 0 ? ViewUtils.dpToPx(7) : (int) array.getDimension(AppResources.StyleableIds.CustomIndicator_width, 0);
        mHeight = (int) array.getDimension(AppResources.StyleableIds.CustomIndicator_height1, 0) == 0 ? ViewUtils.dpToPx(7) : (int) array.getDimension(AppResources.StyleableIds.CustomIndicator_height1, 0);
        mCount = array.getInteger(AppResources.StyleableIds.CustomIndicator_count, 0);
        // A missing drawable falls back to a packaged indicator shape.
        mNormalDrawable = array.getDrawable(AppResources.StyleableIds.CustomIndicator_normal_icon) == null ? mContext.getResources().getDrawable(AppResources.Anim.shape_indictor) : array.getDrawable(AppResources.StyleableIds.CustomIndicator_normal_icon);
        mSelectedDrawable = array.getDrawable(AppResources.StyleableIds.CustomIndicator_selected_icon) == null ? mContext.getResources().getDrawable(AppResources.Anim.shape_indictor_select) : array.getDrawable(AppResources.StyleableIds.CustomIndicator_selected_icon);
        array.recycle();
        updateDots();
    }

    private void updateDots() {
        this.removeAllViews();
        mDots.clear();
        // A single page gets no dots, and the row stays empty.
        if (mCount > 1) {
            for (int i = 0; i < mCount; i++) {
                ImageView iv = new ImageView(mContext);
                mDots.add(iv);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth == 0 ? android.view.ViewGroup.LayoutParams.WRAP_CONTENT : mWidth,
                        mHeight == 0 ? android.view.ViewGroup.LayoutParams.WRAP_CONTENT : mHeight);
                // Only the gaps between dots get a margin, so n dots have n-1 gaps: with 7px dots
                // and 8px gaps, three dots take 3*7 + 2*8 = 37px.
                if (i != mCount - 1) {
                    params.rightMargin = mMargin;
                }
                iv.setLayoutParams(params);
                // All dots share the same two Drawable instances.
                iv.setBackgroundDrawable(mNormalDrawable);
                this.addView(iv);
            }
            setCurrentPosition(0);
        }
    }

    public void setCount(int count) {
        this.mCount = count;
        this.mCurrentPosition = 0;
        updateDots();
    }

    public void setCurrentPosition(int position) {
        this.mCurrentPosition = position;
        // Out-of-range positions are clamped, so 5 with a count of 3 becomes 2. With a count of 0
        // the clamp yields -1, but the empty dot list skips the lookup.
        if (mCurrentPosition < 0) {
            mCurrentPosition = 0;
        }
        if (mCurrentPosition > (mCount - 1)) {
            mCurrentPosition = mCount - 1;
        }
        if (mDots.size() > 0) {
            // Every dot is reset first, so that only one shows the selected drawable.
            for (int i = 0; i < mCount; i++) {
                mDots.get(i).setBackgroundDrawable(mNormalDrawable);
            }
            ImageView icon = mDots.get(mCurrentPosition);
            icon.setBackgroundDrawable(mSelectedDrawable);
        }
    }
}
