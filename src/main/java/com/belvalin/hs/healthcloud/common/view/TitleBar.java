/*
 * A fixed-height title bar built in code: a square back image on the left, a single-line title
 * centred across the whole bar, and a row of action views on the right. onMeasure forces the
 * height to 48dp plus the top padding, so setImmersive only has to change that padding. Actions
 * are Action objects; each becomes a text view or an icon depending on its constructor and
 * forwards clicks to performAction.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;

/**
 * 标题栏：左侧返回按钮、居中标题、右侧操作按钮（文字或图标）。
 * 沉浸式时顶部加上状态栏高度的内边距。
 */
public class TitleBar extends RelativeLayout {

    private static final int BAR_HEIGHT_DP = 48;

    private ImageView leftView;
    private TextView titleView;
    private LinearLayout actionsLayout;
    /**
     * Colour used for text actions when they are created.
     */
    private int actionTextColor = Color.WHITE;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (getLayoutParams() == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        leftView = new ImageView(context);
        leftView.setScaleType(ImageView.ScaleType.CENTER);
        // A square touch target as tall as the bar.
        LayoutParams leftParams = new LayoutParams(ViewUtils.dpToPx(BAR_HEIGHT_DP), ViewUtils.dpToPx(BAR_HEIGHT_DP));
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftView, leftParams);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        // Equal side margins keep the title centred and clear of the back button. On a 360dp bar
        // the title gets at most 200dp and is ellipsized past that.
        titleParams.leftMargin = titleParams.rightMargin = ViewUtils.dpToPx(BAR_HEIGHT_DP + 32);
        addView(titleView, titleParams);

        actionsLayout = new LinearLayout(context);
        actionsLayout.setOrientation(LinearLayout.HORIZONTAL);
        actionsLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams actionsParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(BAR_HEIGHT_DP));
        actionsParams.addRule(ALIGN_PARENT_RIGHT);
        actionsParams.addRule(CENTER_VERTICAL);
        addView(actionsLayout, actionsParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height the parent offers is ignored. At density 3 the bar is 144px plus whatever top
        // padding is set.
        int height = ViewUtils.dpToPx(BAR_HEIGHT_DP) + getPaddingTop();
        // Children centred vertically sit in the area below the top padding.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Applies to text actions already added and to later ones.
     */
    public void setActionTextColor(int color) {
        actionTextColor = color;
        for (int i = 0; i < actionsLayout.getChildCount(); i++) {
            View child = actionsLayout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    public void setLeftImageResource(int resId) {
        leftView.setImageResource(resId);
    }

    public void setLeftClickListener(OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setLeftVisible(boolean visible) {
        leftView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 沉浸式状态栏下，标题栏延伸到状态栏后面，内容下移一个状态栏高度
     */
    public void setImmersive(boolean immersive) {
        // Only the top padding changes; the left, right and bottom padding are kept.
        setPadding(getPaddingLeft(), immersive ? DeviceUtils2.getStatusBarHeight() : 0, getPaddingRight(), getPaddingBottom());
        // Measuring again picks up the new padding in the forced height.
        requestLayout();
    }

    /**
     * Adds the action at the right end and returns the view made for it.
     */
    public View addAction(final Action action) {
        View view;
        // A non-null text picks a TextView. An Action built with the int constructor gets an
        // ImageView, and so does one built with a null string.
        if (action.text != null) {
            TextView textView = new TextView(getContext());
            textView.setText(action.text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setTextColor(actionTextColor);
            textView.setGravity(Gravity.CENTER);
            view = textView;
        } else {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(action.icon);
            view = imageView;
        }
        int padding = ViewUtils.dpToPx(12);
        view.setPadding(padding, 0, padding, 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Actions are appended, so the most recently added one is rightmost.
        actionsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void removeAllActions() {
        actionsLayout.removeAllViews();
    }

    /**
     * 标题栏右侧按钮：文字或图标
     */
    public static abstract class Action {
        /**
         * Only one field is used: text is null for icon actions and icon is 0 for text actions.
         */
        private final String text;
        private final int icon;

        public Action(String text) {
            this.text = text;
            this.icon = 0;
        }

        public Action(int icon) {
            this.text = null;
            this.icon = icon;
        }

        public abstract void performAction(View view);
    }
}
