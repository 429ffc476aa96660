/*
 * Draws a wizard step header: a horizontal row of numbered circles joined by short lines, and
 * below it a title and a subtitle that stays hidden until it is given text. The constructor builds
 * the three rows once. setStepInfo rebuilds only the row of marks on each call and fills the
 * texts, so it can be called again as the wizard advances.
 */
package com.belvalin.hs.healthcloudcp.patient.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloudcp.patient.R;

/**
 * Step header of the appointment wizards: a row of numbered marks, one per step, then the title of
 * the current step and an optional subtitle under it.
 */
public class StepProgressView extends LinearLayout {

    private LinearLayout stepsLayout;
    private TextView titleText;
    private TextView subTitleText;

    public StepProgressView(Context context) {
        this(context, null);
    }

    public StepProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // dp truncates, so the padding is whole pixels; at density 1.5 it is 15 px on each side.
        setPadding(dp(10), dp(10), dp(10), dp(10));

        stepsLayout = new LinearLayout(context);
        stepsLayout.setOrientation(HORIZONTAL);
        stepsLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(stepsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleText.setTextColor(ContextCompat.getColor(context, R.color.tc1));
        titleText.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(8);
        addView(titleText, titleParams);

        subTitleText = new TextView(context);
        subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subTitleText.setTextColor(ContextCompat.getColor(context, R.color.tc3));
        subTitleText.setGravity(Gravity.CENTER);
        // Hidden until setStepInfo receives a non-empty subtitle.
        subTitleText.setVisibility(GONE);
        addView(subTitleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * step is 1-based. The marks up to and including step, and the lines leading to them, are drawn
     * in the theme colour; the later ones stay grey. An empty subTitle hides the subtitle line.
     */
    public void setStepInfo(int step, String title, String subTitle, int totalSteps) {
        int doneColor = ContextCompat.getColor(getContext(), R.color.bc0);
        int todoColor = ContextCompat.getColor(getContext(), R.color.tc4);

        // Clearing first keeps repeated calls from appending a second row of marks.
        stepsLayout.removeAllViews();
        // A totalSteps of 0 or less leaves the row empty, and a step above totalSteps colours
        // every mark.
        for (int i = 1; i <= totalSteps; i++) {
            // A connecting line goes before each mark except the first, so n steps give n marks
            // and n - 1 lines. For step 2 of 3 the children are mark 1, a line and mark 2, all
            // coloured, then a line and mark 3 in grey.
            if (i > 1) {
                View line = new View(getContext());
                line.setBackgroundColor(i <= step ? doneColor : todoColor);
                stepsLayout.addView(line, new LayoutParams(dp(24), dp(2)));
            }
            // A new drawable for each mark, because each mark's colour is set on its own.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i <= step ? doneColor : todoColor);

            TextView mark = new TextView(getContext());
            mark.setText(String.valueOf(i));
            mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mark.setTextColor(ContextCompat.getColor(getContext(), R.color.tc0));
            mark.setGravity(Gravity.CENTER);
            mark.setBackgroundDrawable(circle);
            stepsLayout.addView(mark, new LayoutParams(dp(22), dp(22)));
        }

        titleText.setText(title);
        subTitleText.setText(subTitle);
        subTitleText.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
    }

    private int dp(int value) {
        // Converts through the display metrics, then the int cast drops any fraction: dp(22) at
        // density 1.5 is 33 px, and dp(1) is 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
