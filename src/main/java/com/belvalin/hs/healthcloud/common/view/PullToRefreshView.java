/*
 * A LinearLayout that wraps one scrollable child (an AdapterView, ScrollView or RecyclerView)
 * between a header it adds in the constructor and a footer it appends after inflation, and turns
 * over-pulls at either end into refresh or load-more requests. onInterceptTouchEvent asks
 * canPullDirection whether the child sits at an edge; once it intercepts, onTouchEvent shifts this
 * layout's own scroll offset through pullHeader or pullFooter, which update the shared state
 * constants. On release, startRefresh or startLoadMore animate the Scroller (stepped in
 * computeScroll) and notify listeners. The caller must then call finishRefresh or finishLoadMore
 * to scroll back and reset the indicators.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.resources.AppResources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PullToRefreshView extends LinearLayout {

    /**
     * Replaced in init by the platform's scaled touch slop; a vertical move must exceed it before
     * a list pull counts.
     */
    private int touchSlop = 5;

    private View headerView;
    /**
     * Measured once in initHeader; the pull distance needed to reach the release state and the
     * offset the header rests at while refreshing.
     */
    private int headerHeight;
    /**
     * Holds one of the three state constants below; starts at 0, which equals none of them until
     * the first pull.
     */
    private int headerState;
    private ImageView headerImage;
    private TextView headerText;
    private TextView lastUpdatedText;
    private boolean loadMoreEnabled = true;
    /**
     * Shared by headerState and footerState.
     */
    private static final int PULL_TO_REFRESHING = 2;
    private static final int RELEASE_TO_REFRESHING = 3;
    private static final int REFRESHING = 4;

    private View footerView;
    private int footerHeight;
    private int footerState;
    private ImageView footerImage;
    private TextView footerText;
    private ProgressBar footerProgress;
    private boolean refreshEnabled = true;

    private AdapterView<?> adapterView;
    private ScrollView scrollView;
    private RecyclerView recyclerView;

    private static final int PULL_UP_STATE = 0;
    private static final int PULL_DOWN_STATE = 1;

    /**
     * Written only by canPullDirection and kept until the next successful check; its default 0
     * equals PULL_UP_STATE, which the RecyclerView scroll listener tests.
     */
    private int pullDirection;


    /**
     * Latest MOVE event, kept so dispatchCancelEvent can replay its time and position.
     */
    private MotionEvent lastMotionEvent;
    private ScrollChangedListener scrollChangedListener;
    private HeaderRefreshListener headerListener;
    private FooterRefreshListener footerListener;
    private HeaderStateListener headerStateListener;


    /**
     * Raw screen Y of the previous touch sample; every pull delta is measured against it.
     */
    private int lastTouchY;

    private LayoutInflater inflater;
    private Scroller scroller;
    private RotateAnimation flipAnimation;
    private RotateAnimation reverseFlipAnimation;
    private AnimationDrawable loadingAnimation;
    private boolean refreshing;
    /**
     * When true, onTouchEvent consumes every event without moving the header or footer.
     */
    private boolean touchLocked;

    public PullToRefreshView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public PullToRefreshView(Context context) {
        super(context);
        init();
    }

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Used by formatLastUpdated.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Only hours and minutes are formatted behind a fixed prefix, so the date is dropped; a
     * timestamp at 14:05 gives the prefix plus "14:05".
     */
    private String formatLastUpdated(long lastUpdated) {
        return "今天 " + timeFormat.format(new Date(lastUpdated));
    }

    /**
     * Measures a view that has not been laid out yet, to learn its natural height. A positive
     * fixed height is measured exactly; otherwise height is UNSPECIFIED, so a wrap-content layout
     * reports its full content height. Missing layout params default to match-parent width and
     * wrap-content height.
     */
    private void measureChild(View child) {
        android.view.ViewGroup.LayoutParams lp = child.getLayoutParams();
        if(lp == null)
            lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int lpHeight = lp.height;
        int childHeightSpec;
        if(lpHeight > 0)
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        else
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Decides whether a vertical move of pulledY pixels (positive means finger moving down)
     * belongs to this layout rather than the child, and records pullDirection when it does. While
     * either end is refreshing it always returns true, so this layout keeps the gesture. Each
     * bound child type is checked in turn; if none approves, the child keeps the touch.
     */
    private boolean canPullDirection(int pulledY) {
        if (headerState == REFRESHING || footerState == REFRESHING) {
            return true;
        }
        if (adapterView != null) {
            // A downward pull must exceed touchSlop; with a slop of 8, a 5 px move stays with the
            // list.
            if (pulledY > touchSlop) {
                View child = adapterView.getChildAt(0);
                if(child == null){
                    return false;
                }
                if(adapterView.getFirstVisiblePosition() == 0 && child.getTop() == 0){
                    pullDirection = PULL_DOWN_STATE;
                    return true;
                }
                int top = child.getTop();
                int padding = adapterView.getPaddingTop();
                // A first item within 8 px of the list's top padding also counts as at the top, so
                // padded lists can be pulled.
                if(adapterView.getFirstVisiblePosition() == 0 && Math.abs(top - padding) <= 8){
                    pullDirection = PULL_DOWN_STATE;
                    return true;
                }
            } else if (pulledY < -touchSlop) {
                // Upward pulls are refused outright when load-more is off.
                if(!loadMoreEnabled){
                    return false;
                }
                View lastChild = adapterView.getChildAt(adapterView.getChildCount() - 1);
                if(lastChild == null){
                    return false;
                }
                // Requires both the last child's bottom inside this layout and the adapter's last
                // item visible.
                if (lastChild.getBottom() <= getHeight() && adapterView.getLastVisiblePosition() == adapterView.getCount() - 1) {
                    pullDirection = PULL_UP_STATE;
                    return true;
                }
            }
        }
        if (scrollView != null) {
            View scrollViewChild = scrollView.getChildAt(0);
            // The ScrollView checks use any nonzero move, not touchSlop. At the bottom when
            // content height is at most this height plus scrollY: content 1500, height 800,
            // scrollY 700 gives 1500 ≤ 1500, so an upward pull is allowed.
            if (pulledY > 0 && scrollView.getScrollY() == 0) {
                pullDirection = PULL_DOWN_STATE;
                return true;
            } else if (pulledY < 0 && scrollViewChild.getMeasuredHeight() <= getHeight() + scrollView.getScrollY()) {
                if(loadMoreEnabled){
                    pullDirection = PULL_UP_STATE;
                    return true;
                }else {
                    return false;
                }
            }
        }
        if (recyclerView != null) {
            if (pulledY > touchSlop) {
                View child = recyclerView.getChildAt(0);
                if(child == null){
                    return false;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int firstPosition = 0;
                if (layoutManager instanceof LinearLayoutManager) {
                    firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    firstPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    // For staggered grids only the first span's position is used; other layout
                    // managers leave the position at 0.
                    firstPosition = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)[0];
                }
                if(firstPosition == 0 && child.getTop() == 0){
                    pullDirection = PULL_DOWN_STATE;
                    return true;
                }
                // The item's top margin is subtracted so items laid out with a margin still count
                // as flush with the padding.
                int top = child.getTop() - ((RecyclerView.LayoutParams)child.getLayoutParams()).topMargin;
                int padding = recyclerView.getPaddingTop();
                if(firstPosition == 0 && Math.abs(top - padding) <= 8){
                    pullDirection = PULL_DOWN_STATE;
                    return true;
                }
            } else if (pulledY < -touchSlop) {
                if(!loadMoreEnabled){
                    return false;
                }
                View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                if(lastChild == null){
                    return false;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int lastPosition = 0;
                if (layoutManager instanceof LinearLayoutManager) {
                    lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    lastPosition = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)[0];
                }
                // The last visible position is compared with the adapter's item count, so
                // partially loaded views don't qualify until their final item shows.
                if (lastChild.getBottom() <= getHeight() && lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                    pullDirection = PULL_UP_STATE;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves the offset first, then derives the header state from how far the offset exceeds
     * headerHeight; during REFRESHING only the offset moves.
     */
    private void pullHeader(int y) {
        int newScrollY = scrollByOffset(y);
        if(headerState == REFRESHING){
            return;
        }
        // The state check makes the switch to release, and the animation start, happen once per
        // threshold crossing rather than on every move.
        if (Math.abs(newScrollY) >= headerHeight && headerState != RELEASE_TO_REFRESHING) {
            headerState = RELEASE_TO_REFRESHING;
            loadingAnimation.start();
            headerText.setText(AppResources.StringIds.pull_to_refresh_release_label);
        } else if (Math.abs(newScrollY) < headerHeight) {
            loadingAnimation.setLevel(0);
            if (headerState != PULL_TO_REFRESHING) {
                headerText.setText(AppResources.StringIds.pull_to_refresh_pull_label);
                loadingAnimation.stop();
            }
            // Picks a frame proportional to pull distance: with 10 frames, headerHeight 100 and
            // scrollY -40, the index is 9 - 10*60/100 = 3; near -99 it reaches 9.
            loadingAnimation.selectDrawable(loadingAnimation.getNumberOfFrames() - 1 - loadingAnimation.getNumberOfFrames() * (headerHeight - Math.abs(newScrollY)) / headerHeight);
            headerState = PULL_TO_REFRESHING;
        }
        // Fires on every pull step that is not in REFRESHING.
        if(headerStateListener != null){
            headerStateListener.onPullProgress();
        }
    }

    /**
     * Builds the damped Scroller and two 250 ms arrow rotations (0 to -180 and back) about the
     * image center; fill-after keeps the arrow at its end angle between pulls. Only the header is
     * added here; the footer waits for onFinishInflate so it lands after the XML children.
     */
    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
        flipAnimation = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1, 0.5F);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(250L);
        flipAnimation.setFillAfter(true);
        reverseFlipAnimation = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F, 1, 0.5F);
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(250L);
        reverseFlipAnimation.setFillAfter(true);
        inflater = LayoutInflater.from(getContext());
        initHeader();
    }

    /**
     * Same threshold logic as pullHeader, but it flips the footer arrow once per crossing instead
     * of stepping frames.
     */
    private void pullFooter(int y) {
        int newScrollY = scrollByOffset(y);
        if(footerState == REFRESHING){
            return;
        }
        if (Math.abs(newScrollY) >= footerHeight && footerState != RELEASE_TO_REFRESHING) {
            footerText.setText(AppResources.StringIds.pull_to_refresh_footer_release_label);
            footerImage.clearAnimation();
            footerImage.startAnimation(flipAnimation);
            footerState = RELEASE_TO_REFRESHING;
        } else if (Math.abs(newScrollY) < footerHeight && footerState != PULL_TO_REFRESHING) {
            footerImage.clearAnimation();
            footerImage.startAnimation(reverseFlipAnimation);
            footerText.setText(AppResources.StringIds.pull_to_refresh_footer_pull_label);
            footerState = PULL_TO_REFRESHING;
        }
    }

    /**
     * Scrolls opposite to the finger at 40% damping and returns the new offset: a 50 px downward
     * move calls scrollBy(0, -20), so scrollY goes negative and reveals the header. Small moves
     * truncate, as 3 px gives 1.
     */
    private int scrollByOffset(int y) {
        scrollBy(0, -(int) (y * 0.4F));
        return getScrollY();
    }

    /**
     * The negative top margin equal to its height parks the header just above the visible area, so
     * only a negative scrollY shows it. The header image's drawable must be an AnimationDrawable
     * for the cast to succeed.
     */
    private void initHeader() {
        headerView = inflater.inflate(AppResources.LayoutIds.refresh_header, this, false);
        headerImage = (ImageView) headerView.findViewById(AppResources.IdRes.pull_to_refresh_image);
        headerText = (TextView) headerView.findViewById(AppResources.IdRes.pull_to_refresh_text);
        lastUpdatedText = (TextView) headerView.findViewById(AppResources.IdRes.pull_to_refresh_updated_at);
        measureChild(headerView);
        headerHeight = headerView.getMeasuredHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        layoutParams.topMargin = -headerHeight;
        addView(headerView, layoutParams);
        lastUpdatedText.setText(formatLastUpdated(System.currentTimeMillis()));
        loadingAnimation = (AnimationDrawable) (headerImage.getDrawable());
    }

    /**
     * Appended after every inflated child; its measured height is the threshold for load-more
     * pulls and the offset held while loading.
     */
    private void initFooter() {
        footerView = inflater.inflate(AppResources.LayoutIds.refresh_footer, this, false);
        footerImage = (ImageView) footerView.findViewById(AppResources.IdRes.pull_to_load_image);
        footerText = (TextView) footerView.findViewById(AppResources.IdRes.pull_to_load_text);
        footerProgress = (ProgressBar) footerView.findViewById(AppResources.IdRes.pull_to_load_progress);
        measureChild(footerView);
        footerHeight = footerView.getMeasuredHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
        addView(footerView, layoutParams);
    }

    /**
     * Scans every child but the last (the footer) and binds each supported scroll type it finds,
     * disabling its overscroll effect so edge pulls move this layout instead. At least three
     * children (header, content, footer) are required, and it throws if no supported type is
     * present.
     */
    private void bindChildViews() {
        int childViewCount = getChildCount();
        if (childViewCount < 3)
            throw new IllegalArgumentException("this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        for (int i = 0; i < childViewCount - 1; i++) {
            View child = getChildAt(i);
            if (child instanceof AdapterView) {
                adapterView = (AdapterView<?>) child;
                adapterView.setOverScrollMode(OVER_SCROLL_NEVER);
            }
            if (child instanceof ScrollView) {
                scrollView = (ScrollView) child;
                scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
            }
            if (child instanceof RecyclerView) {
                recyclerView = (RecyclerView) child;
                recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
                //滑动停在底部时，自动显示footer并开始加载更多
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    // Holds only the dy of the latest onScrolled, so at idle it reflects the final
                    // step's size and direction.
                    private int scrolledY;

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if(loadMoreEnabled && pullDirection == PULL_UP_STATE) {
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                // A synthetic pull one pixel past the slop reuses
                                // canPullDirection's bottom-edge check.
                                if (scrolledY > touchSlop && canPullDirection(-touchSlop - 1)) {
                                    if(footerState == REFRESHING){
                                        return;
                                    }
                                    // The footer is scrolled in over 200 ms; after the same delay
                                    // any unfinished animation is cut short and startLoadMore
                                    // corrects the remaining offset.
                                    scroller.startScroll(0, getScrollY(), 0, footerHeight, 200);
                                    invalidate();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(!scroller.isFinished()){
                                                scroller.abortAnimation();
                                            }
                                            startLoadMore();
                                        }
                                    }, 200);
                                }
                            }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        scrolledY = dy;
                    }
                });
            }
        }

        if (adapterView == null && scrollView == null && recyclerView == null)
            throw new IllegalArgumentException("must contain a AdapterView or ScrollView in this layout!");
    }

    //把最后一次MOVE事件以DOWN事件重新分发
    private void dispatchCancelEvent() {
        // Sending it through this layout's own dispatch lets the child see a fresh DOWN at the
        // current point and resume its own scrolling, and it also resets lastTouchY through
        // onInterceptTouchEvent.
        if (lastMotionEvent == null)
            return;
        MotionEvent cancelMotion = lastMotionEvent;
        dispatchTouchEvent(MotionEvent.obtain(cancelMotion.getDownTime(), cancelMotion.getEventTime(), 0, cancelMotion.getX(), cancelMotion.getY(), cancelMotion.getMetaState()));
    }

    /**
     * Negative while the header is pulled in, positive while the footer is.
     */
    private int getHeaderTopMargin() {
        return getScrollY();
    }

    private void startRefresh() {
        boolean started = headerState == REFRESHING;
        headerState = REFRESHING;
        // Scrolls so the header rests exactly in view: from scrollY -150 with headerHeight 100 the
        // delta is 50, ending at -100. Listeners fire only on the first entry into REFRESHING.
        scroller.startScroll(0, getScrollY(), 0, Math.abs(getScrollY()) - headerHeight, 300);
        invalidate();
        headerText.setText(AppResources.StringIds.pull_to_refresh_refreshing_label);
        if (headerListener != null && !started) {
            headerListener.onHeaderRefresh(this);
        }
        if(headerStateListener != null && !started){
            headerStateListener.onRefreshStarted();
        }
    }

    private void startLoadMore() {
        // If a load is already running, the offset is still corrected but onFooterRefresh is not called
        // a second time.
        boolean started = footerState == REFRESHING;
        footerState = REFRESHING;
        // Ends at footerHeight: from scrollY 130 with footerHeight 100 the delta is -30.
        scroller.startScroll(0, getScrollY(), 0, footerHeight - Math.abs(getScrollY()), 300);
        invalidate();
        if (!started) {
            footerImage.setVisibility(GONE);
            footerImage.clearAnimation();
            footerProgress.setVisibility(VISIBLE);
            footerText.setText(AppResources.StringIds.pull_to_refresh_footer_refreshing_label);
        }
        if (footerListener != null && !started) {
            footerListener.onFooterRefresh(this);
        }
    }

    /**
     * Only the refreshing case scrolls here; an aborted pull is already scrolled back by
     * onTouchEvent on release.
     */
    private void resetHeader() {
        if (headerState == REFRESHING) {
            scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 300);
            invalidate();
        }
    }

    private void resetFooter() {
        //RecyclerView时，把footer的偏移还原后再让列表自身滚动footer的高度
        if(footerState == REFRESHING) {
            if (recyclerView != null) {
                if (getScrollY() > footerHeight) {
                    // The offset first settles at footerHeight over 300 ms; the delayed step then
                    // snaps it to 0 with a zero-length scroll while the list scrolls by
                    // footerHeight. The two moves cancel, so the rows stay in place as the footer
                    // disappears.
                    scroller.startScroll(0, getScrollY(), 0, -getScrollY() + footerHeight, 300);
                    invalidate();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 0);
                            invalidate();
                            recyclerView.scrollBy(0, footerHeight);
                        }
                    }, 300);
                } else {
                    scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 0);
                    invalidate();
                    recyclerView.scrollBy(0, footerHeight);
                }
            } else {
                scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 300);
                invalidate();
            }
        }
    }

    /**
     * Called by the owner when refresh work ends; it resets header text and state even when no
     * refresh was running, and notifies onHeaderReset.
     */
    public void finishRefresh() {
        resetHeader();
        refreshing = false;
        loadingAnimation.stop();
        headerText.setText(AppResources.StringIds.pull_to_refresh_pull_label);
        headerState = PULL_TO_REFRESHING;
        if(headerStateListener != null){
            headerStateListener.onHeaderReset();
        }
    }

    /**
     * Besides restoring the footer, this stamps the header's last-updated text with the current
     * time.
     */
    public void finishLoadMore() {
        resetFooter();
        footerImage.clearAnimation();
        footerImage.setVisibility(VISIBLE);
        footerText.setText(AppResources.StringIds.pull_to_refresh_footer_pull_label);
        footerProgress.setVisibility(GONE);
        lastUpdatedText.setText(formatLastUpdated(System.currentTimeMillis()));
        footerState = PULL_TO_REFRESHING;
    }

    /**
     * Each frame while the Scroller runs, applies its current Y and asks for another frame; the
     * invalidate() after each startScroll starts this loop.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * The footer and child binding rely on this callback, which the framework runs after inflating
     * the XML children.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initFooter();
        bindChildViews();
    }

    /**
     * Raw Y is used so deltas are unaffected by this layout's own scrolling. lastTouchY isn't
     * updated on MOVE here, so the delta is cumulative from DOWN: DOWN at 300 and MOVE at 312 with
     * slop 8 gives 12 and intercepts, after which events go to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int intercepted = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = intercepted;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (adapterView != null)
                    adapterView.clearFocus();
                break;
            case MotionEvent.ACTION_MOVE:
                lastMotionEvent = ev;
                if (canPullDirection(intercepted - lastTouchY))
                    return true;
                break;
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollChangedListener != null){
            scrollChangedListener.onScrollChanged(l,t,oldl,oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchLocked)
            return true;
        // Holds the raw Y of the event, not its action.
        int action = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int dY = action - lastTouchY;
                lastMotionEvent = event;
                if(refreshEnabled && pullDirection == PULL_DOWN_STATE) {
                    // The header keeps following the finger while it is visible or the finger
                    // moves down; once scrollY is 0 or more and the move is upward, the gesture is
                    // handed back to the child by replaying a DOWN.
                    if (getScrollY() < 0 ||dY > 0) {
                        pullHeader(dY);
                    }else {
                        dispatchCancelEvent();
                    }
                }else if (loadMoreEnabled && pullDirection == PULL_UP_STATE) {
                    if (getScrollY() > 0||dY < 0) {
                        pullFooter(dY);
                    }else {
                        dispatchCancelEvent();
                    }
                }
                // Updated on every move, so each later delta is incremental.
                lastTouchY = action;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release, an offset at least the header or footer height starts that end's
                // action; anything shorter scrolls back to 0 over 300 ms.
                int currentY = getHeaderTopMargin();
                if (refreshEnabled && pullDirection == PULL_DOWN_STATE) {
                    if(Math.abs(currentY) >= headerHeight){
                        refreshing = true;
                        startRefresh();
                    }else {
                        scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 300);
                        invalidate();
                    }
                }else if (loadMoreEnabled && pullDirection == PULL_UP_STATE) {
                    if (Math.abs(currentY) >= footerHeight) {
                        startLoadMore();
                    } else {
                        scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 300);
                        invalidate();
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A null value hides the label instead of clearing it.
     */
    public void setLastUpdated(CharSequence lastUpdated) {
        if (lastUpdated != null) {
            lastUpdatedText.setVisibility(VISIBLE);
            lastUpdatedText.setText(lastUpdated);
            return;
        }
        lastUpdatedText.setVisibility(GONE);
    }

    /**
     * Checked by canPullDirection, onTouchEvent and the RecyclerView idle listener.
     */
    public void setLoadMoreEnable(boolean enabled){
        this.loadMoreEnabled = enabled;
    }

    public void setOnFooterRefreshListener(FooterRefreshListener listener) {
        footerListener = listener;
    }

    public void setOnHeaderRefreshListener(HeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnHeaderRefreshStateChangeListener(HeaderStateListener listener) {
        headerStateListener = listener;
    }

    public final void setOnPullBaseScrollChangedListener(ScrollChangedListener listener){
        this.scrollChangedListener = listener;
    }

    /**
     * Checked in onTouchEvent before the header is pulled or a refresh starts.
     */
    public void setRefreshEnable(boolean enabled){
        this.refreshEnabled = enabled;
    }

    /**
     * Called once per load start; the owner must call finishLoadMore when done.
     */
    public interface FooterRefreshListener{

        void onFooterRefresh(PullToRefreshView view);

    }

    /**
     * onPullProgress fires per pull step, onRefreshStarted once per refresh, onHeaderReset from
     * finishRefresh.
     */
    public interface HeaderStateListener{

        void onPullProgress();

        void onRefreshStarted();

        void onHeaderReset();

    }

    /**
     * Called once per refresh start; the owner must call finishRefresh when done.
     */
    public interface HeaderRefreshListener{

        void onHeaderRefresh(PullToRefreshView view);

    }

    /**
     * Receives this layout's own scroll offsets, so it can follow how far the header or footer is
     * revealed.
     */
    public interface ScrollChangedListener{

        void onScrollChanged(int l, int t, int oldl, int oldt);

    }


}
