/*
 * Lists inspection reports, one row per hospital record with its name, a status label, a time and
 * a nested list of result categories. bindReport reads an
 * InspectionReportResponse.HospitalResponse, colors the status label by its drugStatus code, and
 * creates a new InspectionCategoryAdapter for the row's inner list. That adapter builds an
 * InspectionContentAdapter for each category, giving three nested levels. ReportHolder keeps the
 * status view's inflated colors and background, so codes other than "1" and "2" restore that look
 * on a recycled row.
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
import com.belvalin.hs.healthcloudcp.patient.entity.InspectionReportResponse;
import com.belvalin.hs.healthcloudcp.patient.util.MaxRecyclerView;

import java.util.List;

public class InspectionReportAdapter extends BaseListAdapter {

    /**
     * Package-private, so only code in this package can create it.
     */
    InspectionReportAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReport((ReportHolder) holder, position);
    }

    public void bindReport(ReportHolder holder, int position) {
        // Every element must be a HospitalResponse, or this cast throws.
        InspectionReportResponse.HospitalResponse child = (InspectionReportResponse.HospitalResponse) getItem(position);
        holder.hospitalNameView.setText(child.hospitalName);
        // The label comes from drugStatusName, but styling follows the codes "1" and "2". Any
        // other code gets the layout's original style.
        holder.statusView.setText(child.drugStatusName);
        if("1".equals(child.drugStatus)) {
            // Code "1" gets the stc2 color with the emergency shape, and code "2" gets the bc9
            // color with the hospitalization shape. These match the styles DrugHospitalAdapter
            // uses for the same codes.
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.stc2));
            holder.statusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_drug_info_status_emergency));
        }else if("2".equals(child.drugStatus)){
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.bc9));
            holder.statusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_drug_info_status_hospitalization));
        }else {
            holder.statusView.setTextColor(holder.defaultStatusColors);
            holder.statusView.setBackgroundDrawable(holder.defaultStatusBackground);
        }
        holder.timeView.setText(child.drugTime);


        // Built again on every bind, so the inner list shows the categories of the report at this
        // position.
        InspectionCategoryAdapter adapter = new InspectionCategoryAdapter(context,child.category);
        holder.categoryListView.setAdapter(adapter);
    }


    public ReportHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_inspection_report, parent, false);
        return new ReportHolder(view);
    }

    static class ReportHolder extends RecyclerView.ViewHolder {

        private TextView hospitalNameView;
        private TextView statusView;
        private TextView timeView;
        private MaxRecyclerView categoryListView;
        private ColorStateList defaultStatusColors;
        private Drawable defaultStatusBackground;


        ReportHolder(View itemView) {
            super(itemView);
            hospitalNameView = (TextView) itemView.findViewById(R.id.inspection_report_hospital_name);
            statusView = (TextView) itemView.findViewById(R.id.inspection_report_status);
            // Read before any bind touches the view, so they hold the layout's own style for the
            // fallback branch.
            defaultStatusColors = statusView.getTextColors();
            defaultStatusBackground = statusView.getBackground();
            timeView = (TextView) itemView.findViewById(R.id.inspection_report_time);
            categoryListView = (MaxRecyclerView) itemView.findViewById(R.id.inspection_report_recycler);
        }
    }
}
