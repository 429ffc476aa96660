/*
 * A banner that puts a full-size ViewPager under a row of CustomIndicator dots pinned to the
 * bottom centre. setData installs a fresh adapter that builds one ImageView per URL through the
 * given ImageLoader, and it sets the dot count. Page selections, whether from swipes or from auto
 * play, move the current dot. startAutoPlay posts a task on the main looper that moves forward one
 * page every 3000 ms, wrapping from the last page to the first, and reposts itself. Detaching
 * cancels the pending run, and attaching again restarts it if auto play was switched on.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;

import java.util.ArrayList;

/**
 * 轮播图：ViewPager 显示图片，底部圆点指示当前页，startAutoPlay 后每 3 秒翻到下一页（最后一页后回到第一页）
 */
public class ViewPagerWithIndicator extends RelativeLayout {

    /**
     * Delay in milliseconds between automatic page turns, and before the first one.
     */
    private static final long AUTO_PLAY_INTERVAL = 3000;

    private ViewPager viewPager;
    private CustomIndicator indicator;
    /**
     * Shared by the adapter and the auto-play task; setData replaces it and turns null into an
     * empty list, so it is never null.
     */
    private ArrayList<String> urls = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnPageClickListener pageClickListener;
    /**
     * Set only by startAutoPlay; onAttachedToWindow reads it to resume after the view comes back.
     */
    private boolean autoPlay;
    /**
     * Bound to the main looper, so the auto-play task changes the ViewPager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            int count = urls.size();
            // Needs at least two pages; with zero or one page the task returns without reposting,
            // which ends the chain.
            if (autoPlay && count > 1) {
                // Wraps around: with 4 pages, index 3 goes to (3 + 1) % 4 = 0, the first page,
                // with animation.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
                // Reposts itself, so a single chain of pending runs continues while auto play
                // lasts.
                handler.postDelayed(this, AUTO_PLAY_INTERVAL);
            }
        }
    };

    public ViewPagerWithIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerWithIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // Added before the indicator, so the dots are drawn on top of the pages.
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The attribute constructor gives the dots their default size, margin and drawables.
        indicator = new CustomIndicator(context, null);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.addRule(CENTER_HORIZONTAL);
        // Keeps the dots 8 dp above the bottom edge.
        indicatorParams.bottomMargin = ViewUtils.dpToPx(8);
        addView(indicator, indicatorParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the dots in step with both swipes and automatic page turns.
                indicator.setCurrentPosition(position);
            }
        });
    }

    public void setData(ImageLoader imageLoader, ArrayList<String> urls, OnPageClickListener listener) {
        this.imageLoader = imageLoader;
        // The caller's list is kept as given; a null becomes an empty list so that size() works in
        // getCount and in the auto-play task.
        this.urls = urls == null ? new ArrayList<String>() : urls;
        this.pageClickListener = listener;
        // A new adapter each time makes the pager rebuild every page from the current list.
        viewPager.setAdapter(new BannerAdapter());
        indicator.setCount(this.urls.size());
    }

    /**
     * Restarts the timer, so a second call does not speed the pages up.
     */
    public void startAutoPlay() {
        autoPlay = true;
        // Removing the pending run before posting means the next turn comes a full interval after
        // the latest call.
        handler.removeCallbacks(autoPlayTask);
        handler.postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the chain while the view is off screen; autoPlay stays true so that reattaching
        // can resume.
        handler.removeCallbacks(autoPlayTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            // Resumes with a full 3000 ms wait before the next turn.
            startAutoPlay();
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // imageLoader is always set here, because the adapter is only created in setData after
            // the loader is stored.
            imageLoader.display(imageView, urls.get(position));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        // position is captured when the page is built, so the callback gets that
                        // page's index in urls.
                        pageClickListener.onPageClick(v, position);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages the pager releases are removed from it; instantiateItem builds a new ImageView
            // whenever a page comes back.
            container.removeView((View) object);
        }
    }

    public interface OnPageClickListener {
        void onPageClick(View v, int index);
    }
}
