/*
 * Search result rows for services. Each bind sets the service name with every match of the current
 * keyword coloured through HighlightUtil. It also loads the service's thumb image into the icon
 * through one ImageLoader that the adapter creates in its constructor.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.service;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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

/**
 * 服务搜索结果：图标和名称，名称中的关键字以 stc2 色高亮
 */
public class ServiceSearchAdapter extends BaseListAdapter<HomeEntity.FunctionIconsEntity, ServiceSearchAdapter.ResultHolder> {

    /**
     * A null or empty keyword leaves names uncoloured, because highlightKeyword then returns the
     * text unchanged.
     */
    private String keyword;
    /**
     * Single loader shared by every row this adapter binds.
     */
    private ImageLoader imageLoader;

    public ServiceSearchAdapter(Context context, List<HomeEntity.FunctionIconsEntity> list) {
        super(context, list);
        imageLoader = new ImageLoader(context);
    }

    /**
     * 只影响之后绑定的行，调用方在设置适配器之前调用
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultHolder(inflater.inflate(R.layout.item_health_search, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        HomeEntity.FunctionIconsEntity service = getItem(position);
        int color = context.getResources().getColor(R.color.stc2);
        // For example, the name "blood test" with keyword "test" shows "test" in the stc2 colour
        // and the rest in the view's normal colour.
        holder.title.setText(HighlightUtil.highlightKeyword(service.name, keyword, color));
        imageLoader.display(holder.icon, service.thumb);
    }

    /**
     * A non-static inner class, so each holder keeps a reference to the adapter that created it.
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
}
