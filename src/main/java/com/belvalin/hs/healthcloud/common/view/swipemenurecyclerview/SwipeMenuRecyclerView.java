/*
 * Handles the swipe in dispatchTouchEvent, ahead of RecyclerView and the rows; once a sideways
 * drag starts, it cancels the gesture for them and moves the row by its translationX. The shared
 * fields menuChild, openMenu and openDirection say which row is shifted and which menu it shows:
 * startDrag sets them, and closeMenuNow or a finished closing animation clears them. getItemRect
 * derives each item's rectangle from the row's current offset, and both dispatchDraw and
 * findMenuItem use it, so what is drawn and what is hit match. Menus are built per viewType on
 * first use and cached, and any adapter change or scroll drops the open menu at once.
 */
package com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

/**
 * 侧滑菜单列表：横向拖动条目时，条目跟手平移，露出 SwipeMenuCreator 为该 viewType 创建的菜单
 * （左滑露出右侧菜单，右滑露出左侧菜单）。松手时拖过菜单宽度一半就展开，否则收起。
 * 菜单展开时点菜单项回调 OnSwipeMenuItemClickListener，点其他地方或滚动列表则收起。
 * 菜单直接画在列表上，所以任何 Adapter 都可以使用。
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    /** The left menu, shown by swiping right. */
    public static final int LEFT_DIRECTION = 1;
    /** The right menu, shown by swiping left. */
    public static final int RIGHT_DIRECTION = -1;

    private SwipeMenuCreator menuCreator;
    private OnSwipeMenuItemClickListener menuItemClickListener;
    /**
     * Cache per viewType: index 0 holds the left menu and index 1 the right one, built once by
     * getMenus.
     */
    private final SparseArray<SwipeMenu[]> menusByType = new SparseArray<>();
    private final SwipeMenuBridge bridge = new SwipeMenuBridge(this);
    private final int touchSlop;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every item rectangle, so drawing and hit tests allocate nothing.
     */
    private final Rect itemRect = new Rect();

    /** The row that is dragged or shown open, with its menu and side. */
    private View menuChild;
    /**
     * openDirection is LEFT_DIRECTION or RIGHT_DIRECTION, and its sign is the sign of the row's
     * offset while the menu shows.
     */
    private SwipeMenu openMenu;
    private int openDirection;
    /**
     * The running open or close animation; it is cancelled before anything else changes the row's
     * offset.
     */
    private ValueAnimator animator;

    /**
     * Per-gesture state, reset on ACTION_DOWN: tapInMenu means the press began on a menu item, and
     * swallowGesture means it began elsewhere while a menu was open, so that press only closes the
     * menu.
     */
    private float downX;
    private float downY;
    private float startOffset;
    private View touchedChild;
    private boolean dragging;
    private boolean tapInMenu;
    private boolean swallowGesture;

    /**
     * Any data change closes the menu at once, since the shifted row may now be bound to another
     * position.
     */
    private final AdapterDataObserver closeOnChange = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            closeMenuNow();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            closeMenuNow();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            closeMenuNow();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            closeMenuNow();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            closeMenuNow();
        }
    };

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
        // Dropping the cache makes the new creator build the menus on their next use.
        menusByType.clear();
    }

    public void setSwipeMenuItemClickListener(OnSwipeMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves to the new adapter, and the open menu is closed first so that no row
        // of the old adapter stays shifted.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(closeOnChange);
        }
        closeMenuNow();
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(closeOnChange);
        }
    }

    /**
     * Closes any open menu and redraws every row from the adapter.
     */
    public void refresh() {
        closeMenuNow();
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Animates to offset 0; the animator's listener then clears menuChild and openMenu.
     */
    public void smoothCloseMenu() {
        if (menuChild != null) {
            animateTo(0);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // A scrolled row may be recycled for another position, so it must not stay shifted.
        if (!dragging && (dx != 0 || dy != 0)) {
            // Skipped while dragging, so the drag in progress is not undone.
            closeMenuNow();
        }
    }

    private void closeMenuNow() {
        // The animator is cancelled first; otherwise its next frame would shift the row again
        // after the reset.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (menuChild != null) {
            menuChild.setTranslationX(0);
            menuChild = null;
            openMenu = null;
            invalidate();
        }
    }

    /**
     * Needs a non-null menuCreator, which startDrag checks before calling.
     */
    private SwipeMenu[] getMenus(int viewType) {
        SwipeMenu[] menus = menusByType.get(viewType);
        if (menus == null) {
            menus = new SwipeMenu[]{new SwipeMenu(), new SwipeMenu()};
            menuCreator.onCreateMenu(menus[0], menus[1], viewType);
            menusByType.put(viewType, menus);
        }
        return menus;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        // Runs before RecyclerView and the rows see the event, so an event consumed here never
        // reaches them.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragging = false;
                tapInMenu = false;
                swallowGesture = false;
                touchedChild = findChildViewUnder(x, y);
                // With a menu open, a press on a menu item is kept for the click, and a press on
                // the open row goes on to super so the row can be dragged again. Any other press
                // closes the menu and consumes the whole gesture, so it can neither scroll nor
                // click.
                if (menuChild != null) {
                    if (findMenuItem(x, y) >= 0) {
                        tapInMenu = true;
                    } else if (touchedChild == menuChild) {
                        // Dragging the open row again moves it on from where it is.
                        break;
                    } else {
                        smoothCloseMenu();
                        swallowGesture = true;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tapInMenu || swallowGesture) {
                    return true;
                }
                if (dragging) {
                    // The offset is where the row stood when the drag began, plus the finger's
                    // travel since the press.
                    moveTo(startOffset + x - downX);
                    return true;
                }
                // When a drag starts, a copy of the event sent as ACTION_CANCEL stops
                // RecyclerView's own scroll and any pressed row, and the parents are asked not to
                // intercept the rest of the gesture.
                if (startDrag(x - downX, y - downY)) {
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    moveTo(startOffset + x - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tapInMenu) {
                    tapInMenu = false;
                    // A click needs an ACTION_UP that is still over a menu item and within
                    // touchSlop of the press on both axes; the item index is taken at the lift
                    // point.
                    int index = findMenuItem(x, y);
                    if (e.getActionMasked() == MotionEvent.ACTION_UP && index >= 0
                            && Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop) {
                        onMenuItemClick(index);
                    }
                    return true;
                }
                if (swallowGesture) {
                    swallowGesture = false;
                    return true;
                }
                if (dragging) {
                    dragging = false;
                    settle();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * A drag starts once the finger moves sideways past the touch slop, more than it moves up or
     * down, over a row that has a menu on the side being revealed.
     */
    private boolean startDrag(float dx, float dy) {
        if (menuCreator == null || touchedChild == null || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        // Dragging the open row again stops its animation and continues from its current offset,
        // on the side that is already open.
        if (touchedChild == menuChild) {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            startOffset = menuChild.getTranslationX();
            dragging = true;
            return true;
        }
        int position = getChildAdapterPosition(touchedChild);
        // NO_POSITION means the row is being removed or is not yet bound, so no drag starts.
        if (position == NO_POSITION) {
            return false;
        }
        SwipeMenu[] menus = getMenus(getAdapter().getItemViewType(position));
        // A finger moving left (dx < 0) reveals the right menu, index 1, with RIGHT_DIRECTION;
        // moving right reveals the left menu.
        SwipeMenu menu = dx < 0 ? menus[1] : menus[0];
        // An empty side starts no drag, so RecyclerView keeps the gesture.
        if (menu.getMenuItems().isEmpty()) {
            return false;
        }
        // Resets any other row that was open before this row takes over.
        closeMenuNow();
        menuChild = touchedChild;
        openMenu = menu;
        openDirection = dx < 0 ? RIGHT_DIRECTION : LEFT_DIRECTION;
        startOffset = 0;
        dragging = true;
        return true;
    }

    private void moveTo(float offset) {
        int width = openMenu.getWidth();
        // Clamps to the open side, up to the menu width: a right menu 480 px wide allows -480 to
        // 0, so a finger travel of -600 stops at -480.
        if (openDirection == RIGHT_DIRECTION) {
            offset = Math.max(-width, Math.min(0, offset));
        } else {
            offset = Math.min(width, Math.max(0, offset));
        }
        menuChild.setTranslationX(offset);
        invalidate();
    }

    private void settle() {
        int width = openMenu.getWidth();
        // Opens past half the menu width: with width 480, an offset of -250 opens to -480 and -200
        // closes to 0.
        boolean open = Math.abs(menuChild.getTranslationX()) > width / 2f;
        animateTo(open ? (openDirection == RIGHT_DIRECTION ? -width : width) : 0);
    }

    private void animateTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        // The row is captured so that a later change of menuChild does not retarget this
        // animation; the state is cleared only when a close finishes and that row is still the
        // current one.
        final View child = menuChild;
        animator = ValueAnimator.ofFloat(child.getTranslationX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                child.setTranslationX((Float) animation.getAnimatedValue());
                invalidate();
                if (animation.getAnimatedFraction() >= 1f && target == 0 && child == menuChild) {
                    menuChild = null;
                    openMenu = null;
                }
            }
        });
        animator.start();
    }

    private void onMenuItemClick(int index) {
        // The listener gets the row's adapter position, the item's index in the order added, and
        // the side; a row with no position gets no callback.
        int position = getChildAdapterPosition(menuChild);
        if (menuItemClickListener != null && position != NO_POSITION) {
            menuItemClickListener.onItemClick(bridge, position, index, openDirection);
        }
    }

    /**
     * Places item i of the open menu: the menu rides on the row's moving edge, right menu items
     * left to right after the row's right edge, left menu items before its left edge.
     */
    private void getItemRect(int i, Rect out) {
        List<SwipeMenuItem> items = openMenu.getMenuItems();
        // Example: a right menu of two 240 px items on a row ending at 1080 with offset -480 gives
        // an edge of 600, so item 0 spans 600 to 840 and item 1 spans 840 to 1080; a left menu of
        // the same width at offset 480, on a row starting at 0, gives an edge of 0.
        int edge = (int) (openDirection == RIGHT_DIRECTION
                ? menuChild.getRight() + menuChild.getTranslationX()
                : menuChild.getLeft() + menuChild.getTranslationX() - openMenu.getWidth());
        int left = edge;
        for (int k = 0; k < i; k++) {
            left += items.get(k).getWidth();
        }
        SwipeMenuItem item = items.get(i);
        int rowHeight = menuChild.getHeight();
        // A negative height, or one taller than the row, fills the row; otherwise the item is
        // centred, so height 100 in a 150 px row starts 25 px below the row's top.
        int height = item.getHeight() < 0 || item.getHeight() > rowHeight ? rowHeight : item.getHeight();
        int top = menuChild.getTop() + (rowHeight - height) / 2;
        out.set(left, top, left + item.getWidth(), top + height);
    }

    private int findMenuItem(float x, float y) {
        // Nothing can be hit when no row is shifted or the row sits at offset 0.
        if (menuChild == null || openMenu == null || menuChild.getTranslationX() == 0) {
            return -1;
        }
        for (int i = 0; i < openMenu.getMenuItems().size(); i++) {
            getItemRect(i, itemRect);
            if (itemRect.contains((int) x, (int) y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows, so the menu fills the strip that the shifted row uncovers.
        super.dispatchDraw(canvas);
        if (menuChild == null || openMenu == null || menuChild.getTranslationX() == 0) {
            return;
        }
        List<SwipeMenuItem> items = openMenu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            getItemRect(i, itemRect);
            Drawable background = item.getBackground();
            if (background != null) {
                background.setBounds(itemRect);
                background.draw(canvas);
            }
            Drawable icon = item.getIcon();
            String text = item.getText();
            textPaint.setColor(item.getTextColor());
            // The text size is converted from sp to pixels for each item.
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, item.getTextSize(), getResources().getDisplayMetrics()));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float textHeight = text == null ? 0 : fm.descent - fm.ascent;
            int iconWidth = icon == null ? 0 : icon.getIntrinsicWidth();
            int iconHeight = icon == null ? 0 : icon.getIntrinsicHeight();
            // Icon and text are stacked and centred together as one block; a missing icon or
            // missing text counts as zero height.
            float contentTop = itemRect.centerY() - (iconHeight + textHeight) / 2f;
            if (icon != null) {
                int iconLeft = itemRect.centerX() - iconWidth / 2;
                icon.setBounds(iconLeft, (int) contentTop, iconLeft + iconWidth, (int) contentTop + iconHeight);
                icon.draw(canvas);
            }
            if (text != null) {
                // The baseline sits one ascent below the top of the text; ascent is negative,
                // hence the minus.
                canvas.drawText(text, itemRect.centerX(), contentTop + iconHeight - fm.ascent, textPaint);
            }
        }
    }
}
