/*
 * Shows health search results as rows of an icon and a menu name, with the current search keyword
 * highlighted in the name. setKeyword stores the term. bindSearchResult passes that term, together
 * with each item's menuName and the stc2 color, to HighlightUtil. The shared ImageLoader then puts
 * the item's ico into the row's icon view.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.health;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.HealthTypeSearchResponse;
import com.belvalin.hs.healthcloudcp.patient.util.HighlightUtil;

import java.util.List;

public class HealthSearchAdapter extends BaseListAdapter {

    private String keyword;
    /**
     * One loader, made in the constructor, serves every row.
     */
    private ImageLoader iconLoader;

    public HealthSearchAdapter(Context context, List items) {
        super(context, items);
        iconLoader = new ImageLoader(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSearchResult((SearchHolder) holder, position);
    }

    public void bindSearchResult(SearchHolder holder, int position) {
        // Each element must be a HealthTypeSearchEntity, or this cast throws.
        HealthTypeSearchResponse.HealthTypeSearchEntity searchResult = (HealthTypeSearchResponse.HealthTypeSearchEntity) getItem(position);
        int color = context.getResources().getColor(R.color.stc2);
        // The keyword is read at bind time, so after setKeyword only rows bound afterwards show
        // the new highlight. Rows already on screen keep the old one until they are bound again.
        SpannableStringBuilder text = HighlightUtil.highlightKeyword(searchResult.menuName, keyword, color);
        holder.resultView.setText(text);
        iconLoader.display(holder.iconView, searchResult.ico);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public SearchHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_health_search, parent, false);
        return new SearchHolder(view);
    }

    public class SearchHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView resultView;

        public SearchHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            resultView = (TextView) itemView.findViewById(R.id.tv_result);
        }
    }

}
