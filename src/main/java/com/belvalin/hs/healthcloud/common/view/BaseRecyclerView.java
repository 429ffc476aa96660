/*
 * Builds a RecyclerView whose layout manager, divider decoration, item spacing and item background
 * come from XML attributes. Any adapter it is given is wrapped in a HeaderFooterAdapter that holds
 * at most one header view and one footer view. The header, footer and click listeners are first
 * stored on the view and then replayed onto each new wrapper in setAdapter, so they may be set
 * before or after the adapter. The wrapper shifts every position by the header count when it talks
 * to the wrapped adapter and its observers, and it reports clicks in the wrapped adapter's
 * positions. In grid style, a span lookup lets the header and footer fill a whole row.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.healthcloud.common.AppResources;

public class BaseRecyclerView extends RecyclerView {

    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener mItemLongClickListener;

    /**
     * Null until the first setAdapter. Each setAdapter replaces it with a new wrapper, so settings
     * made on the wrapper directly are lost unless they are also kept in this view's own fields.
     */
    private BaseRecyclerView.HeaderFooterAdapter mWrapperAdapter;
    
    /**
     * Drawable resource id used as each item's background; 0 means none, because the wrapper only
     * applies a nonzero id.
     */
    private int mListSelector;
    private int mDivider;
    private int mDividerHeight;
    /**
     * 0 picks a linear layout manager, 1 a grid and 2 a staggered grid; any other value leaves the
     * layout manager unset.
     */
    private int mStyle;
    private int mNumColumns;
    private int mOrientation;
    /**
     * Used as both the top and the bottom margin of each wrapped item, so neighbouring items end
     * up twice this far apart: 4px gives an 8px gap. The horizontal spacing works the same way for
     * left and right.
     */
    private int mVerticalSpacing;
    private int mHorizontalSpacing;
    private boolean mHeaderDividersEnabled;
    private boolean mFooterDividersEnabled;

    /**
     * Kept here so that a header or footer added before setAdapter is handed to the wrapper once
     * the wrapper is built.
     */
    private View mHeaderView;
    private View mFooterView;

    public BaseRecyclerView(Context context) {
        this(context, null);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Without attrs, as in the one-argument constructor, every field keeps its Java default.
        // Style 0 then selects the linear manager, and orientation 0 equals
        // LinearLayoutManager.HORIZONTAL, with zero columns and zero divider height.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, AppResources.StyleableIds.BaseRecyclerView);
            mListSelector = array.getResourceId(AppResources.StyleableIds.BaseRecyclerView_android_listSelector, 0);
            mDivider = array.getResourceId(AppResources.StyleableIds.BaseRecyclerView_android_divider, 0);
            // When attrs exist, each missing attribute falls back to a default: divider height
            // 1px, one column, vertical orientation, header dividers on and footer dividers off.
            mDividerHeight = array.getDimensionPixelOffset(AppResources.StyleableIds.BaseRecyclerView_android_dividerHeight, 1);
            mStyle = array.getInt(AppResources.StyleableIds.BaseRecyclerView_recyclerStyle, 0);
            mNumColumns = array.getInt(AppResources.StyleableIds.BaseRecyclerView_android_numColumns, 1);
            mOrientation = array.getInt(AppResources.StyleableIds.BaseRecyclerView_android_orientation, LinearLayoutManager.VERTICAL);
            mVerticalSpacing = array.getDimensionPixelOffset(AppResources.StyleableIds.BaseRecyclerView_android_verticalSpacing, 0);
            mHorizontalSpacing = array.getDimensionPixelOffset(AppResources.StyleableIds.BaseRecyclerView_android_horizontalSpacing, 0);
            mHeaderDividersEnabled = array.getBoolean(AppResources.StyleableIds.BaseRecyclerView_android_headerDividersEnabled, true);
            mFooterDividersEnabled = array.getBoolean(AppResources.StyleableIds.BaseRecyclerView_android_footerDividersEnabled, false);
            array.recycle();
        }
        LayoutManager layoutManager;
        // The grid styles take mNumColumns as the span count. The span lookup installed in
        // setAdapter relies on style 1 having received a GridLayoutManager here.
        switch (mStyle) {
            case 0:
                layoutManager = new LinearLayoutManager(context);
                ((LinearLayoutManager) layoutManager).setOrientation(mOrientation);
                setLayoutManager(layoutManager);
                break;
            case 1:
                layoutManager = new GridLayoutManager(context, mNumColumns);
                ((GridLayoutManager) layoutManager).setOrientation(mOrientation);
                setLayoutManager(layoutManager);
                break;
            case 2:
                layoutManager = new StaggeredGridLayoutManager(mNumColumns, mOrientation);
                setLayoutManager(layoutManager);
                break;
        }
        DividerItemDecoration decoration;
        // The decoration's direction argument is 0 for horizontal and 1 otherwise, the same values
        // as LinearLayoutManager.HORIZONTAL and VERTICAL, so it gets the same orientation as the
        // layout manager.
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            decoration = new DividerItemDecoration(context, 0, mDivider, mDividerHeight);
        } else {
            decoration = new DividerItemDecoration(context, 1, mDivider, mDividerHeight);
        }
        decoration.setFooterDividersEnabled(mFooterDividersEnabled);
        decoration.setHeaderDividersEnabled(mHeaderDividersEnabled);
        addItemDecoration(decoration);
        // With no item animator, the notifyItem changes relayed by the wrapper are applied without
        // animation.
        setItemAnimator(null);
    }

    /**
     * Only one header is kept, and a second call replaces it. It is stored so a later setAdapter
     * applies it. An adapter already set is told that the rows changed.
     */
    public void addHeaderView(View view) {
        mHeaderView = view;
        if (mWrapperAdapter != null) {
            mWrapperAdapter.setHeaderView(view);
            mWrapperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Follows the same single-slot rule as addHeaderView, for the view placed after the last
     * wrapped item.
     */
    public void addFooterView(View view) {
        mFooterView = view;
        if (mWrapperAdapter != null) {
            mWrapperAdapter.setFooterView(view);
            mWrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // A frozen layout is released as soon as any touch reaches the interception step.
        setLayoutFrozen(false);
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mWrapperAdapter = new BaseRecyclerView.HeaderFooterAdapter<>(this, adapter);
        mWrapperAdapter.setOnItemClickListener(mItemClickListener);
        mWrapperAdapter.setOnItemLongClickListener(mItemLongClickListener);
        mWrapperAdapter.setHeaderView(mHeaderView);
        mWrapperAdapter.setFooterView(mFooterView);
        mWrapperAdapter.setItemBackground(mListSelector);
        mWrapperAdapter.setItemMargins(mVerticalSpacing, mHorizontalSpacing);
        // Only style 1 receives a GridLayoutManager in init. The lookup makes the header and
        // footer span all mNumColumns columns, while each item takes one.
        if (mStyle == 1) {
            GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
            layoutManager.setSpanSizeLookup(mWrapperAdapter.getSpanSizeLookup(mNumColumns));
        }
        super.setAdapter(mWrapperAdapter);
    }

    /**
     * Stored so that a later setAdapter passes it on; an existing wrapper is updated as well.
     */
    public void setOnItemClickListener(BaseRecyclerView.OnItemClickListener listener) {
        mItemClickListener = listener;
        if (mWrapperAdapter != null) {
            mWrapperAdapter.setOnItemClickListener(mItemClickListener);
        }
    }

    public void setOnItemLongClickListener(BaseRecyclerView.OnItemLongClickListener listener) {
        mItemLongClickListener = listener;
        if (mWrapperAdapter != null) {
            mWrapperAdapter.setOnItemLongClickListener(mItemLongClickListener);
        }
    }

    /**
     * Receives the wrapped adapter's position, with the header already subtracted, together with
     * that adapter's item id.
     */
    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View itemView, int position, long id);
    }

    /**
     * Its return value becomes the view's long-click result, so returning true marks the long
     * click as consumed.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
    }
    
    /**
     * Positions are laid out as [header][wrapped items][footer], and each fixed slot exists only
     * when its view is non-null. For example, with a header, three items and a footer,
     * getItemCount is 5: position 0 is the header, positions 1 to 3 map to wrapped positions 0 to
     * 2, and position 4 is the footer.
     */
    public static class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder> extends Adapter<ViewHolder> {

        /**
         * View types for the fixed slots. The wrapped adapter's own view types must differ from
         * 111 and 112, or its rows would be built as the header or footer.
         */
        private static final int TYPE_FIXED_VIEW_HEADER = 111;
        private static final int TYPE_FIXED_VIEW_FOOTER = 112;

        private RecyclerView.Adapter mAdapter;
        private View mHeaderView;
        private View mFooterView;
        private BaseRecyclerView.OnItemClickListener mItemClickListener;
        private BaseRecyclerView.OnItemLongClickListener mItemLongClickListener;

        /**
         * The RecyclerView passed to the listeners as their parent argument.
         */
        private RecyclerView mRecyclerView;
        private int mHorizontalMargin;
        private int mVerticalMargin;
        /**
         * 0 means no background is applied.
         */
        private int mItemBackground = 0;

        public HeaderFooterAdapter(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
            mAdapter = adapter;
            mRecyclerView = recyclerView;
            // Full changes, item changes, insertions, removals and moves are relayed, with positions
            // offset by the header count.
            mAdapter.registerAdapterDataObserver(new AdapterDataObserver() {
                public void onChanged() {
                    notifyDataSetChanged();
                }
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
                }
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
                }
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
                }
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition + getHeaderCount(), toPosition + getHeaderCount());
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType){
                // The header and footer holders always wrap the same stored View instance instead
                // of creating a new one.
                case TYPE_FIXED_VIEW_HEADER:
                    holder = new BaseRecyclerView.FixedViewHolder(getHeaderView());
                    break;
                case TYPE_FIXED_VIEW_FOOTER:
                    holder = new BaseRecyclerView.FixedViewHolder(getFooterView());
                    break;
                default:
                    holder = mAdapter.onCreateViewHolder(parent, viewType);
                    // Spacing is applied only to wrapped items, and only when it is nonzero. The
                    // cast assumes that any existing params are RecyclerView.LayoutParams; missing
                    // params are created as full width and wrap content.
                    if (mHorizontalMargin != 0 || mVerticalMargin != 0) {
                        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                        if (lp == null) {
                            lp = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            holder.itemView.setLayoutParams(lp);
                        }
                        lp.leftMargin = lp.rightMargin = mHorizontalMargin;
                        lp.topMargin = lp.bottomMargin = mVerticalMargin;
                    }
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final int itemType = getItemViewType(position);
            final int wrappedPosition = getWrappedPosition(position);
            switch (itemType) {
                case TYPE_FIXED_VIEW_HEADER:
                case TYPE_FIXED_VIEW_FOOTER:
                    // In a staggered grid, the header and footer are stretched across all spans.
                    // Other layout managers use other params classes and skip this step.
                    if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                        lp.setFullSpan(true);
                    }
                    break;
                default:
                    mAdapter.onBindViewHolder(holder, wrappedPosition);
                    break;
            }
            // The listener reads the holder's position at click time rather than the bound
            // position, so a row shifted by later inserts or removals reports where it is now.
            // Clicks on the header or footer, or on a holder no longer in the adapter, are
            // dropped.
            if (mItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int current = holder.getAdapterPosition();
                        if (current != NO_POSITION && !isFixedPosition(current)) {
                            mItemClickListener.onItemClick(mRecyclerView, v, getWrappedPosition(current), getItemId(current));
                        }
                    }
                });
            }
            if (mItemLongClickListener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int current = holder.getAdapterPosition();
                        if (current != NO_POSITION && !isFixedPosition(current)) {
                            return mItemLongClickListener.onItemLongClick(mRecyclerView, v, getWrappedPosition(current), getItemId(current));
                        }
                        return false;
                    }
                });
            }
            // Uses the bound position, so the header and footer never get the selector background.
            if (mItemBackground != 0 && !isFixedPosition(position)) {
                holder.itemView.setBackgroundResource(mItemBackground);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            // FixedViewHolder instances belong to this wrapper, so their lifecycle callbacks go to
            // the base Adapter defaults. All other holders came from the wrapped adapter and are
            // forwarded to it.
            if (holder instanceof BaseRecyclerView.FixedViewHolder) {
                super.onViewRecycled(holder);
            } else {
                mAdapter.onViewRecycled(holder);
            }
        }

        @Override
        public boolean onFailedToRecycleView(ViewHolder holder) {
            if (holder instanceof BaseRecyclerView.FixedViewHolder) return super.onFailedToRecycleView(holder);
            return mAdapter.onFailedToRecycleView(holder);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (holder instanceof BaseRecyclerView.FixedViewHolder) {
                super.onViewAttachedToWindow(holder);
            } else {
                mAdapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (holder instanceof BaseRecyclerView.FixedViewHolder) {
                super.onViewDetachedFromWindow(holder);
            } else {
                mAdapter.onViewDetachedFromWindow(holder);
            }
        }

        /**
         * The fixed slots are checked first; otherwise the wrapped adapter decides, and it is
         * asked with the header already subtracted.
         */
        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return TYPE_FIXED_VIEW_HEADER;
            } else if (isFooterPosition(position)) {
                return TYPE_FIXED_VIEW_FOOTER;
            }
            return mAdapter.getItemViewType(position - getHeaderCount());
        }

        @Override
        public int getItemCount() {
            return getHeaderCount() + mAdapter.getItemCount() + getFooterCount();
        }

        /**
         * The header and footer get the base Adapter's default id, RecyclerView.NO_ID; every other
         * position forwards to the wrapped adapter.
         */
        @Override
        public long getItemId(int position) {
            if (isHeaderPosition(position) || isFooterPosition(position)) {
                return super.getItemId(position);
            }
            return mAdapter.getItemId(getWrappedPosition(position));
        }

        private int getWrappedPosition(int position) {
            return position - getHeaderCount();
        }

        private View getHeaderView() {
            return mHeaderView;
        }

        private View getFooterView() {
            return mFooterView;
        }

        /**
         * Missing layout params are filled in here because the stored view becomes a row directly.
         * Params the view already has are left unchanged.
         */
        public void setHeaderView(View headerView) {
            if (headerView != null) {
                ensureLayoutParams(headerView);
            }
            mHeaderView = headerView;
        }

        public void setFooterView(View footerView) {
            if (footerView != null) {
                ensureLayoutParams(footerView);
            }
            mFooterView = footerView;
        }

        public void setItemMargins(int vMargin, int hMargin) {
            mVerticalMargin = vMargin;
            mHorizontalMargin = hMargin;
        }

        public void setOnItemClickListener(BaseRecyclerView.OnItemClickListener listener) {
            mItemClickListener = listener;
        }

        public void setOnItemLongClickListener(BaseRecyclerView.OnItemLongClickListener listener) {
            mItemLongClickListener = listener;
        }

        private void ensureLayoutParams(View view) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        /**
         * Always 0 or 1, since only one header view is held; every position shift in this class
         * uses this value.
         */
        public int getHeaderCount() {
            return ((mHeaderView == null) ? 0 : 1);
        }

        public int getFooterCount() {
            return ((mFooterView == null) ? 0 : 1);
        }

        public void setItemBackground(int itemSelector) {
            this.mItemBackground = itemSelector;
        }

        private boolean isHeaderPosition(int position) {
            return (position < getHeaderCount());
        }

        private boolean isFooterPosition(int position) {
            // The footer sits right after the last wrapped item, at headerCount plus the wrapped
            // count: with a header and three items, that is position 4.
            return !(getFooterCount() == 0) && position == (getHeaderCount() + mAdapter.getItemCount());
        }

        public boolean isFixedPosition(int position) {
            return (isHeaderPosition(position) || isFooterPosition(position));
        }

        /**
         * With numColumns 3, for example, the header and footer each fill a row of three spans,
         * and wrapped items sit three to a row.
         */
        public GridLayoutManager.SpanSizeLookup getSpanSizeLookup(int numColumns) {
            return new SpanSizeLookupWrapper(null, numColumns);
        }

        /**
         * The span size depends only on whether the position is a fixed slot.
         */
        private final class SpanSizeLookupWrapper extends GridLayoutManager.SpanSizeLookup {
            private final GridLayoutManager.SpanSizeLookup mDelegate;
            private final int mSpanSize;
            
            private SpanSizeLookupWrapper(GridLayoutManager.SpanSizeLookup delegate, int spanSize) {
                mDelegate = delegate;
                mSpanSize = spanSize;
            }
            @Override
            public int getSpanSize(int position) {
                // Head and Footer return size = mNumColumns, others return size = 1
                if (isFixedPosition(position)) {
                    return mSpanSize;
                }
                return 1;
            }
        }
    }

    /**
     * Marks holders made for the header or footer, so the lifecycle callbacks can route them away
     * from the wrapped adapter.
     */
    public static class FixedViewHolder extends RecyclerView.ViewHolder {
        public FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
