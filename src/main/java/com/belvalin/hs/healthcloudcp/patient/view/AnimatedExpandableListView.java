/*
 * Expandable list whose groups open and close with a height animation. The two animated methods
 * mark the group in the adapter's GroupInfo. While a group is marked, getChildrenCount reports a
 * single child, which getChildView turns into a DummyView filled with pre-measured real rows. A
 * ValueAnimator changes that DummyView's layout height on each frame. When the animation ends, the
 * state is cleared, a collapse is only then passed to collapseGroup, and notifyDataSetChanged
 * brings back the real rows.
 */
package com.belvalin.hs.healthcloudcp.patient.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组展开/收起带高度动画的 ExpandableListView。动画期间，分组的子行由一个占位行代替：
 * 占位行画出真实子行，高度从 0 长到全部子行的高度（收起时反过来）。
 * 只有 AnimatedBaseAdapter 的子类才有动画，其它适配器直接展开/收起。
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 300;

    /**
     * Null unless the current adapter is an AnimatedBaseAdapter; while null, both animated methods
     * fall back to a plain expand or collapse.
     */
    private AnimatedBaseAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AnimatedBaseAdapter) {
            this.adapter = (AnimatedBaseAdapter) adapter;
            // Gives the adapter the list it must call collapseGroup on once a collapse animation
            // has finished.
            this.adapter.setParent(this);
        } else {
            this.adapter = null;
        }
    }

    /**
     * 展开分组，子行从分组下方逐渐长出。分组行不在屏幕上（或在最底部）时直接展开。
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        if (adapter == null || !isGroupVisible(groupPos)) {
            return expandGroup(groupPos);
        }
        // Marking the group first means expandGroup below lays it out with a single dummy child of
        // height 0, which the animator then grows.
        adapter.startAnimation(groupPos, true);
        return expandGroup(groupPos);
    }

    /**
     * 收起分组：先缩起子行，动画结束后才真正收起。分组行不在屏幕上（或在最底部）时直接收起。
     */
    public boolean collapseGroupWithAnimation(int groupPos) {
        if (adapter == null || !isGroupVisible(groupPos)) {
            return collapseGroup(groupPos);
        }
        adapter.startAnimation(groupPos, false);
        // The group stays expanded during the animation; the refresh swaps its real rows for the
        // dummy, which starts at full height and shrinks to 0.
        adapter.notifyDataSetChanged();
        // Reports the current state, which stays expanded until the animator's end listener calls
        // collapseGroup.
        return isGroupExpanded(groupPos);
    }

    /**
     * 分组行在屏幕上，且下方还有位置显示子行
     */
    private boolean isGroupVisible(int groupPos) {
        // Subtracting the first visible flat position gives the header's index among the on-screen
        // child views; flat 7 with first visible 5 is child 2.
        int flatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
        int index = flatPos - getFirstVisiblePosition();
        if (flatPos == -1 || index < 0 || index >= getChildCount()) {
            return false;
        }
        // A header whose bottom reaches the list's bottom edge leaves no room to show the
        // animation.
        return getChildAt(index).getBottom() < getHeight();
    }

    /**
     * 动画期间代替子行的占位行，把测量好的真实子行依次画出来
     */
    private static class DummyView extends View {
        private final List<View> views = new ArrayList<View>();

        DummyView(Context context) {
            super(context);
        }

        void clearViews() {
            views.clear();
        }

        void addFakeView(View view) {
            // These rows are not added to any ViewGroup, so they are laid out here at their
            // measured size before they can be drawn.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            views.add(view);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            canvas.save();
            // Clips to the current animated height, so rows below it stay hidden while the dummy
            // grows or shrinks.
            canvas.clipRect(0, 0, getWidth(), getHeight());
            for (View view : views) {
                view.draw(canvas);
                // Moves the canvas down by this row's height, so the next row is drawn beneath it.
                canvas.translate(0, view.getMeasuredHeight());
            }
            canvas.restore();
        }
    }

    /**
     * Per-group animation state. animating makes the group report one dummy child. started
     * prevents a second animator from starting on a rebind. dummyHeight holds the current height,
     * with -1 meaning none yet.
     */
    private static class GroupInfo {
        boolean animating;
        boolean expanding;
        boolean started;
        int dummyHeight = -1;
        ValueAnimator animator;
        DummyView dummyView;
    }

    /**
     * 带动画的分组适配器。子类用 createChildView 生成真实子行，用 getChildType(int) 给出分组的子行数。
     */
    public static abstract class AnimatedBaseAdapter extends BaseExpandableListAdapter {
        private static final int TYPE_REAL = 0;
        private static final int TYPE_DUMMY = 1;

        /**
         * Keyed by group position, so the state follows positions rather than group objects;
         * entries are created on demand and never removed.
         */
        private final SparseArray<GroupInfo> groupInfos = new SparseArray<GroupInfo>();
        private AnimatedExpandableListView parent;

        private void setParent(AnimatedExpandableListView parent) {
            this.parent = parent;
        }

        /**
         * 生成第 groupPosition 组第 childPosition 个子行
         */
        public abstract View createChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        /**
         * 第 groupPosition 组的子行数
         */
        public abstract int getChildType(int groupPosition);

        private GroupInfo getGroupInfo(int groupPosition) {
            GroupInfo info = groupInfos.get(groupPosition);
            if (info == null) {
                info = new GroupInfo();
                groupInfos.put(groupPosition, info);
            }
            return info;
        }

        private void startAnimation(int groupPosition, boolean expanding) {
            GroupInfo info = getGroupInfo(groupPosition);
            info.animating = true;
            info.expanding = expanding;
            // Resetting started makes the next getChildView start a fresh animator, even while one
            // for the opposite direction is still running.
            info.started = false;
        }

        private void stopAnimation(int groupPosition) {
            GroupInfo info = getGroupInfo(groupPosition);
            info.animating = false;
            info.started = false;
            info.dummyHeight = -1;
            info.dummyView = null;
        }

        @Override
        public final int getChildTypeCount() {
            // One view type for real rows and one for the dummy, so a DummyView is never passed to
            // createChildView as convertView.
            return 2;
        }

        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            return getGroupInfo(groupPosition).animating ? TYPE_DUMMY : TYPE_REAL;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            // 动画期间整组只有一个占位行
            if (getGroupInfo(groupPosition).animating) {
                return 1;
            }
            // When the group is not animating, the one-argument getChildType gives the real child
            // count.
            return getChildType(groupPosition);
        }

        @Override
        public final View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
            final GroupInfo info = getGroupInfo(groupPosition);
            if (!info.animating) {
                return createChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }

            // A recycled dummy is reused, and its old row list is cleared just below.
            DummyView dummyView = convertView instanceof DummyView ? (DummyView) convertView : new DummyView(parent.getContext());
            info.dummyView = dummyView;
            dummyView.clearViews();
            // Rows are measured at the list's exact width and their natural height, because the
            // list itself never lays them out.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int totalHeight = 0;
            int count = getChildType(groupPosition);
            for (int i = 0; i < count; i++) {
                // convertView is null, so a new row is created for every child each time the dummy
                // is bound.
                View child = createChildView(groupPosition, i, i == count - 1, null, parent);
                child.measure(widthSpec, heightSpec);
                totalHeight += child.getMeasuredHeight();
                dummyView.addFakeView(child);
                // 超出列表高度的子行看不到，不再生成
                if (totalHeight >= parent.getHeight()) {
                    break;
                }
            }

            // A rebind in mid-animation continues from dummyHeight. Otherwise an expand starts at
            // 0 and a collapse at full height; three 60 px rows collapse from 180 to 0.
            int startHeight = info.dummyHeight >= 0 ? info.dummyHeight : (info.expanding ? 0 : totalHeight);
            dummyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, startHeight));
            if (!info.started) {
                info.started = true;
                // 动画中途反向时，旧动画作废，新动画从当前高度开始
                if (info.animator != null) {
                    ValueAnimator old = info.animator;
                    info.animator = null;
                    old.cancel();
                }
                // totalHeight is capped by the loop above at no more than one row past the list
                // height, so a long group animates only over the part that fits.
                int endHeight = info.expanding ? totalHeight : 0;
                final ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
                info.animator = animator;
                animator.setDuration(ANIMATION_DURATION);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // An animator that was cancelled and replaced sees a different
                        // info.animator and leaves the shared view alone.
                        if (info.animator != animator) {
                            return;
                        }
                        info.dummyHeight = (Integer) animation.getAnimatedValue();
                        // Uses info.dummyView rather than the local variable, because a later bind
                        // may have put another DummyView in place for this group.
                        info.dummyView.getLayoutParams().height = info.dummyHeight;
                        info.dummyView.requestLayout();
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // cancel() also triggers onAnimationEnd, so this check keeps a replaced
                        // animator from stopping the new one.
                        if (info.animator != animator) {
                            return;
                        }
                        info.animator = null;
                        boolean expanding = info.expanding;
                        stopAnimation(groupPosition);
                        if (!expanding && AnimatedBaseAdapter.this.parent != null) {
                            // Only now does a collapse reach the list, after the rows have shrunk
                            // to 0.
                            AnimatedBaseAdapter.this.parent.collapseGroup(groupPosition);
                        }
                        // Rebinding shows the group's real rows again after an expand, or none
                        // after a collapse.
                        notifyDataSetChanged();
                    }
                });
                animator.start();
            }
            return dummyView;
        }
    }
}
