/*
 * Lists check reports grouped by hospital. Each row shows the hospital name, a status badge and a
 * time, and holds a nested list of report items. On bind, the row's status picks the badge colors,
 * and a fresh CategoryContentAdapter is built from the hospital's categoryContent and rptUrl for
 * the row's MaxRecyclerView. The holder keeps the badge's layout-default colors so that recycled
 * rows can be reset.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.health;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.CheckReportResponse;
import com.belvalin.hs.healthcloudcp.patient.util.MaxRecyclerView;

import java.util.List;

public class CheckReportAdapter extends BaseListAdapter {

    /**
     * The items are HospitalInfo entries, and bindItem casts each one from getItem.
     */
    CheckReportAdapter(Context context, List<CheckReportResponse.HospitalInfo> list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CheckReportViewHolder) holder, position);
    }

    /**
     * Binds one hospital row and its nested list.
     */
    public void bindItem(CheckReportViewHolder holder, int position) {
        CheckReportResponse.HospitalInfo info = (CheckReportResponse.HospitalInfo) getItem(position);
        holder.nameView.setText(info.hospitalName);
        // Only status "1" and "2" change the color and background. Any other value gets the
        // layout's default styling.
        if ("1".equals(info.status)) {
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.stc2));
            holder.statusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_drug_info_status_emergency));
        } else if ("2".equals(info.status)) {
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.bc9));
            holder.statusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_drug_info_status_hospitalization));
        } else {
            // Restores the defaults captured when the holder was built. Without this, a recycled
            // row that once showed status "1" or "2" would keep that styling for another status.
            holder.statusView.setTextColor(holder.defaultStatusColors);
            holder.statusView.setBackgroundDrawable(holder.defaultStatusBackground);
        }
        holder.statusView.setText(info.drugStatusName);
        holder.timeView.setText(info.drugTime);

        // A new nested adapter is made on every bind, so the inner list always matches this
        // position's hospital. rptUrl decides whether every nested row shows the report image.
        CategoryContentAdapter adapter = new CategoryContentAdapter(context, info.categoryContent, info.rptUrl);
        holder.listView.setAdapter(adapter);
    }

    public CheckReportViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_check_report, parent, false);
        return new CheckReportViewHolder(itemView);
    }

    static class CheckReportViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView statusView;
        private TextView timeView;
        private MaxRecyclerView listView;
        /**
         * The badge colors and background from the inflated layout, read before any bind changes
         * them.
         */
        private ColorStateList defaultStatusColors;
        private Drawable defaultStatusBackground;

        CheckReportViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.check_report_hospital_name);
            statusView = (TextView) itemView.findViewById(R.id.check_report_status);
            // These must be read here, before the first bindItem call. Once a status style is
            // applied, the layout's defaults can't be recovered.
            defaultStatusColors = statusView.getTextColors();
            defaultStatusBackground = statusView.getBackground();
            timeView = (TextView) itemView.findViewById(R.id.check_report_time);
            listView = (MaxRecyclerView) itemView.findViewById(R.id.check_report_recycler);
        }

    }
}
