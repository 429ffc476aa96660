/*
 * Feeds article items to a RecyclerView in two layouts: a small row with title, description and an
 * optional date or read-count line, and a large image card with a description. Each row's view
 * type is its item's img_type. createHolder maps type 2 to the large holder and every other value
 * to the small one, and bindItem casts by the same rule, so the two must change together. showDate
 * and hideViews choose what the small row's secondary line shows. A click on any row reports its
 * position to the listener when one is set.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.article;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.ArticleItem;
import com.belvalin.hs.healthcloudcp.patient.view.LineTextView;

import java.util.List;

public class ArticleAdapter extends BaseListAdapter {

    /**
     * Receives the adapter position of the clicked row.
     */
    public static interface ItemClickListener {
        public void onItemClick(int pos);
    }
    /**
     * When true, small rows show the article date in place of the read count.
     */
    private boolean showDate;
    /**
     * When true and showDate is false, small rows never show the read count.
     */
    private boolean hideViews;

    private ImageLoader imageLoader;

    public ArticleAdapter(Context context, List data) {
        super(context, data);
        imageLoader = new ImageLoader(context);

    }

    /**
     * The item's img_type becomes the view type. For example, an item with img_type 2 gets a
     * LargeViewHolder from createHolder, and one with 0 or 3 gets a SmallViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        ArticleItem article = (ArticleItem) getItem(position);
        return article.img_type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ArticleViewHolder) holder, position);
    }

    /**
     * Common base type, so onBindViewHolder can cast every holder once and bindItem can then pick
     * the concrete type.
     */
    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public ArticleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class SmallViewHolder extends ArticleViewHolder {
        private final ImageView thumbView;
        private final TextView titleView;
        private final LineTextView descView;
        private final TextView pvView;

        public SmallViewHolder(View view) {
            super(view);
            thumbView = (ImageView) view.findViewById(R.id.item_iv);
            titleView = (TextView) view.findViewById(R.id.item_title);
            descView = (LineTextView) view.findViewById(R.id.item_desc);
            pvView = (TextView) view.findViewById(R.id.item_pv);
        }
    }

    public static class LargeViewHolder extends ArticleViewHolder {
        private final ImageView thumbView;
        private final TextView descView;

        public LargeViewHolder(View view) {
            super(view);
            thumbView = (ImageView) view.findViewById(R.id.item_iv);
            descView = (TextView) view.findViewById(R.id.item_desc);
        }
    }

    /**
     * The click listener is set before the null check, so a row whose item is null still forwards
     * clicks. The listener field is read at click time, so a listener set after binding still
     * takes effect.
     */
    public void bindItem(ArticleViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.onItemClick(position);
            }
        });

        ArticleItem article = (ArticleItem) data.get(position);
        if (article == null) return;

        // img_type 2 uses the large layout, anything else the small one
        if (article.img_type != 2) {
            SmallViewHolder viewHolder = (SmallViewHolder) holder;
            imageLoader.display(viewHolder.thumbView, article.thumb, ImageLoader.ImageSize.SMALL);
            viewHolder.titleView.setText(article.title);

            // The secondary line and the description's ellipsis change together: the ellipsis is
            // on while the line is visible and off while it is gone.
            if (showDate) {
                if (!TextUtils.isEmpty(article.date)) {
                    viewHolder.pvView.setText(article.date + "");
                    viewHolder.pvView.setVisibility(View.VISIBLE);
                    viewHolder.descView.setEllipsisEnabled(true);
                } else {
                    viewHolder.pvView.setVisibility(View.GONE);
                    viewHolder.descView.setEllipsisEnabled(false);
                }
            } else {
                // The read count shows only when it is non-empty and not "0". For example, pv
                // "120" is shown with the suffix appended, while pv "0" or an empty pv hides the
                // line.
                if (!hideViews && !TextUtils.isEmpty(article.pv) && !"0".equals(article.pv)) {
                    viewHolder.pvView.setText(article.pv + "阅读");
                    viewHolder.pvView.setVisibility(View.VISIBLE);
                    viewHolder.descView.setEllipsisEnabled(true);
                } else {
                    viewHolder.pvView.setVisibility(View.GONE);
                    viewHolder.descView.setEllipsisEnabled(false);
                }
            }

            viewHolder.descView.setText(article.desc);
        } else {
            LargeViewHolder viewHolder = (LargeViewHolder) holder;
            imageLoader.display(viewHolder.thumbView, article.thumb, ImageLoader.ImageSize.LARGE);
            viewHolder.descView.setText(article.desc);
        }
    }

    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Type 1 and any unlisted value both inflate the small layout; only type 2 inflates the large
     * one.
     */
    public ArticleViewHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new SmallViewHolder(inflater.inflate(R.layout.item_article_small, parent, false));
            case 2:
                return new LargeViewHolder(inflater.inflate(R.layout.item_article_large, parent, false));
            default:
                return new SmallViewHolder(inflater.inflate(R.layout.item_article_small, parent, false));
        }
    }
}
