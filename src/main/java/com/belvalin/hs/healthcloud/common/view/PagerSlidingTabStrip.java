/*
 * A horizontally scrolling row of text tabs kept in step with a ViewPager. setViewPager builds one
 * tab per page and subscribes pageListener. While the pager scrolls, the listener stores the
 * position and fraction, and onDraw slides the indicator from the current tab towards the next
 * one. When a page is selected, the listener recolours the tabs and centres the chosen one.
 * Tapping a tab goes the other way through selectTab, which moves the pager and updates the same
 * fields.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.R;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;

/**
 * 与 ViewPager 联动的标签栏：标签文字取自 adapter 的 getPageTitle，选中标签下方画指示条。
 * 标签放得下时平分宽度，放不下时可横向滚动。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * Page at the left edge of the pager's scroll, as reported by onPageScrolled. currentOffset is
     * the 0 to 1 fraction scrolled towards the next page.
     */
    private int currentPosition;
    private float currentOffset;
    private int tabTextSize = 15;
    private int selectedColor;
    private int normalColor = Color.parseColor("#666666");
    private final Paint indicatorPaint = new Paint();
    private final Paint underlinePaint = new Paint();

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStyles(position);
            scrollToTab(position);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport stretches the container to at least the strip's width.
        // setWillNotDraw(false) is needed for onDraw to run on this ViewGroup.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        selectedColor = getResources().getColor(R.color.colorPrimary);
        indicatorPaint.setColor(selectedColor);
        indicatorPaint.setAntiAlias(true);
        underlinePaint.setColor(Color.parseColor("#E5E5E5"));
    }

    /**
     * Rebuilds the tabs from the pager's current adapter. Call it again after the adapter changes.
     */
    public void setViewPager(ViewPager pager) {
        // Unsubscribing stops a previous pager from driving this strip after a switch.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gets no tabs, and onDraw then draws only the underline.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        currentPosition = pager.getCurrentItem();
        currentOffset = 0;
        updateTabStyles(currentPosition);
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
        int padding = ViewUtils.dpToPx(12);
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position, true);
            }
        });
        // Each tab first takes its text width, and weight 1 shares out any leftover width equally.
        // When the texts are wider than the strip, nothing is left over and the row scrolls.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    public void setTabTextSize(int sp) {
        tabTextSize = sp;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    /**
     * When the page actually changes, setCurrentItem also fires onPageSelected, which repeats the
     * styling and scrolling done here.
     */
    public void selectTab(int position, boolean smooth) {
        if (pager != null) {
            pager.setCurrentItem(position, smooth);
        }
        // The state is set directly, so the indicator jumps to the tab even without a pager.
        currentPosition = position;
        currentOffset = 0;
        updateTabStyles(position);
        scrollToTab(position);
        invalidate();
    }

    private void updateTabStyles(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == selected ? selectedColor : normalColor);
            tab.setSelected(i == selected);
        }
    }

    private void scrollToTab(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab. On a 360px strip with a tab at left 400 and width 80, the target is
            // 400 - 140 = 260; HorizontalScrollView clamps the target to its range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // A 1px underline spans the whole container, which can be wider than the visible strip.
        canvas.drawRect(0, height - 1, tabsContainer.getWidth(), height, underlinePaint);
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentOffset > 0f && next != null) {
            // Linear interpolation between the two tabs. With the current tab at 0..100, the next
            // at 100..180 and an offset of 0.25, left is 25 and right is 120.
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        // A 2dp indicator drawn over the underline at the bottom edge.
        canvas.drawRect(left, height - ViewUtils.dpToPx(2), right, height, indicatorPaint);
    }
}
