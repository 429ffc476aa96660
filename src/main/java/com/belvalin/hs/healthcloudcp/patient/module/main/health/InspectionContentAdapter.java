/*
 * Shows one line of an inspection report per row: project name, result, reference value and a flag
 * icon for values out of range. bindContent reads an InspectionReportResponse.CategoryContent and
 * copies its three strings into text views. It then uses the item's status code to hide the flag
 * or show the high or low icon. InspectionCategoryAdapter builds one of these adapters for each
 * category it binds.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.health;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.InspectionReportResponse;

import java.util.List;

public class InspectionContentAdapter extends BaseListAdapter {

    public InspectionContentAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContent((ContentHolder) holder, position);
    }

    public void bindContent(ContentHolder holder, int position) {
        // Every element must be a CategoryContent, or this cast throws.
        InspectionReportResponse.CategoryContent child = (InspectionReportResponse.CategoryContent) getItem(position);
        holder.projectNameView.setText(child.projectName);
        holder.resultView.setText(child.resultName);
        holder.referenceValueView.setText(child.referenceValue);
        // The codes are compared as exact strings. "1" picks icon_value_high and "-1" picks
        // icon_value_low, and each branch makes the flag visible first because a recycled row may
        // have had it hidden.
        if ("0".equals(child.status)){
            // 正常
            holder.flagView.setVisibility(View.GONE);
        } else if ("1".equals(child.status)){
            // 偏高
            holder.flagView.setVisibility(View.VISIBLE);
            holder.flagView.setImageResource(R.mipmap.icon_value_high);
        } else if ("-1".equals(child.status)){
            // 偏低
            holder.flagView.setVisibility(View.VISIBLE);
            holder.flagView.setImageResource(R.mipmap.icon_value_low);
        }
    }

    public ContentHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_category_inspection_report, parent, false);
        return new ContentHolder(view);
    }

    static class ContentHolder extends RecyclerView.ViewHolder {

        private TextView projectNameView;
        private TextView resultView;
        private TextView referenceValueView;
        private ImageView flagView;

        public ContentHolder(View itemView) {
            super(itemView);
            projectNameView = (TextView) itemView.findViewById(R.id.item_category_report_project);
            resultView = (TextView) itemView.findViewById(R.id.item_category_report_result);
            referenceValueView = (TextView) itemView.findViewById(R.id.item_category_report_value);
            // Must be an ImageView in the layout, since setImageResource is called on it when a
            // status is high or low.
            flagView = (ImageView) itemView.findViewById(R.id.item_category_report_flag);
        }

    }
}
