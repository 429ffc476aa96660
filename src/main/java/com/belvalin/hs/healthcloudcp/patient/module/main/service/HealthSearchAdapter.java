/*
 * Binds search results to RecyclerView rows, each showing an entry's name with the search keyword
 * coloured and a thumbnail image. The list and context come from BaseListAdapter. The keyword is
 * held here and read only at bind time, so setKeyword should run before the adapter is attached if
 * the first rows are to be highlighted.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.service;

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
import com.belvalin.hs.healthcloudcp.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloudcp.patient.util.HighlightUtil;

import java.util.List;

public class HealthSearchAdapter extends BaseListAdapter {

    private String keyword;
    private ImageLoader imageLoader;

    public HealthSearchAdapter(Context context, List list) {
        super(context, list);
        imageLoader = new ImageLoader(context);
    }

    /**
     * Row holder whose icon and title views are looked up once per inflated row and reused
     * whenever that row is rebound.
     */
    public class ResultHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;

        public ResultHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.iv_icon);
            title = (TextView) v.findViewById(R.id.tv_result);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter hands out is built by createHolder.
        bindHolder((ResultHolder) holder, position);
    }

    public void bindHolder(ResultHolder holder, int position) {
        // Entries in the backing list must be HomeEntity.FunctionIconsEntity, or this cast fails
        // for that row.
        HomeEntity.FunctionIconsEntity functionIconsEntity = (HomeEntity.FunctionIconsEntity) getItem(position);
        // The highlight colour is read from resources on every bind and passed to HighlightUtil
        // with the name and the current keyword.
        int color = context.getResources().getColor(R.color.stc2);
        SpannableStringBuilder ss = HighlightUtil.highlightKeyword(functionIconsEntity.name, keyword, color);
        holder.title.setText(ss);
        imageLoader.display(holder.icon, functionIconsEntity.thumb);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public ResultHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_health_search, parent, false);
        ResultHolder rh = new ResultHolder(v);
        return rh;
    }

}
