/*
 * Lists medicine records grouped by hospital visit, each row holding a hospital name, a status
 * label, a time and a nested list of the medicines for that record. bindDrugHospital reads a
 * DrugInfoResponse.DrugHospitalInfo, styles the status label by its drugStatus code, and then
 * builds a new DrugChildAdapter over the record's drugs for the row's inner list.
 * DrugHospitalHolder saves the status view's inflated text colors and background, so a recycled
 * row can be put back to that look when the code is neither "1" nor "2".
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
import com.belvalin.hs.healthcloudcp.patient.entity.DrugInfoResponse;
import com.belvalin.hs.healthcloudcp.patient.util.MaxRecyclerView;

import java.util.List;

public class DrugHospitalAdapter extends BaseListAdapter {


    public DrugHospitalAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDrugHospital((DrugHospitalHolder) holder, position);
    }

    public void bindDrugHospital(DrugHospitalHolder holder, int position) {
        // Every element must be a DrugHospitalInfo. The label text comes from jzlxmc, while the
        // styling below is chosen from drugStatus, a different field.
        DrugInfoResponse.DrugHospitalInfo child = (DrugInfoResponse.DrugHospitalInfo) getItem(position);
        holder.hospitalNameView.setText(child.hospitalName);
        holder.statusView.setText(child.jzlxmc);
        // drugStatus "1" gives the emergency style and "2" the hospitalization style. Any other
        // value gets the color and background the view had when it was inflated.
        if("1".equals(child.drugStatus)) {
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.stc2));
            holder.statusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_drug_info_status_emergency));
        }else if("2".equals(child.drugStatus)){
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.bc9));
            holder.statusView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_drug_info_status_hospitalization));
        }else{
            holder.statusView.setTextColor(holder.defaultStatusColors);
            holder.statusView.setBackgroundDrawable(holder.defaultStatusBackground);
        }
        holder.timeView.setText(child.drugTime);


        // A fresh child adapter is made on every bind, so a recycled row never shows the drugs of
        // the item it held before.
        DrugChildAdapter adapter = new DrugChildAdapter(context,child.drugs);
        holder.drugListView.setAdapter(adapter);
    }


    public DrugHospitalHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_drug_information, parent, false);
        return new DrugHospitalHolder(view);
    }

    static class DrugHospitalHolder extends RecyclerView.ViewHolder {

        private TextView hospitalNameView;
        private TextView statusView;
        private TextView timeView;
        private MaxRecyclerView drugListView;
        private ColorStateList defaultStatusColors;
        private Drawable defaultStatusBackground;


        DrugHospitalHolder(View itemView) {
            super(itemView);
            hospitalNameView = (TextView) itemView.findViewById(R.id.drug_info_hospital_name);
            statusView = (TextView) itemView.findViewById(R.id.drug_info_status);
            // These are captured right after lookup, before any bind changes them, so they hold
            // the layout's own style for the fallback branch.
            defaultStatusColors = statusView.getTextColors();
            defaultStatusBackground = statusView.getBackground();
            timeView = (TextView) itemView.findViewById(R.id.drug_info_time);
            drugListView = (MaxRecyclerView) itemView.findViewById(R.id.drug_info_recycler);
        }
    }
}
