/*
 * Shows one row per pregnancy follow-up record, with its title, a labelled date and a fill status.
 * Rows are inflated from item_pregnancy_follow. The data list and inflater come from
 * BaseListAdapter. Holders are always built by createItemHolder, so onBindViewHolder can cast to
 * PregnancyFollowViewHolder.
 */
package com.belvalin.hs.healthcloudcp.patient.module.follow.pregnancy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.PregnancyFollowEntity;

import java.util.List;

public class PregnancyFollowAdapter extends BaseListAdapter<PregnancyFollowEntity, RecyclerView.ViewHolder> {
    public PregnancyFollowAdapter(Context context, List<PregnancyFollowEntity> data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single row layout, so viewType does not change which holder is built.
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns PregnancyFollowViewHolder
        // instances.
        bindItem((PregnancyFollowViewHolder) holder, position);
    }

    /**
     * The create flag picks the labels. When create is false, the row shows the "填写日期" prefix and
     * "已填写". When it is true, it shows "推送日期" and "未填写". In both cases the date is createDate.
     */
    public void bindItem(PregnancyFollowViewHolder holder, int position) {
        PregnancyFollowEntity entity = data.get(position);
        // A null entry leaves the row's views untouched.
        if (entity != null) {
            holder.titleView.setText(entity.displayContent);
            if (!entity.create) {
                holder.contentView.setText("填写日期    " + entity.createDate);
                holder.statusView.setText("已填写");
            } else {
                holder.contentView.setText("推送日期    " + entity.createDate);
                holder.statusView.setText("未填写");
            }
            // The status view is enabled only while create is true, which ties its enabled state
            // to the "未填写" label.
            holder.statusView.setEnabled(entity.create);
        }

    }

    public PregnancyFollowViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new PregnancyFollowViewHolder(this.inflater.inflate(R.layout.item_pregnancy_follow, parent, false));
    }

    /**
     * Looks up the three text views once, so binding avoids repeated findViewById calls.
     */
    public static class PregnancyFollowViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView contentView;
        TextView statusView;

        public PregnancyFollowViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
            this.contentView = (TextView) itemView.findViewById(R.id.tv_content);
            this.statusView = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }
}
