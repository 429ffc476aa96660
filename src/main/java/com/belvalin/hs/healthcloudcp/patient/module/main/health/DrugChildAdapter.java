/*
 * Shows one medicine per row in a RecyclerView, filling six text fields from a
 * DrugInfoResponse.Drugs item. onCreateViewHolder hands off to createHolder, which inflates the
 * row layout and lets DrugChildHolder look up its views once. onBindViewHolder casts the holder
 * and passes it to bindDrug, which reads the item at that position and copies its strings into
 * those views. DrugHospitalAdapter builds one of these adapters for each hospital record it binds
 * and gives it that record's drug list.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.health;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.DrugInfoResponse;

import java.util.List;

public class DrugChildAdapter extends BaseListAdapter {

    public DrugChildAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDrug((DrugChildHolder) holder, position);
    }

    public void bindDrug(DrugChildHolder holder, int position) {
        // Every element of the list must be a DrugInfoResponse.Drugs; anything else fails here
        // with a ClassCastException.
        DrugInfoResponse.Drugs child = (DrugInfoResponse.Drugs) getItem(position);
        holder.nameView.setText(child.drugName);
        holder.specificationView.setText(child.drugSpecification);
        holder.consumptionView.setText(child.drugConsumption);
        holder.dosageView.setText(child.drugDosage);
        holder.frequencyView.setText(child.drugFrequency);
        holder.usageView.setText(child.drugUsage);

    }


    public DrugChildHolder createHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching to the RecyclerView, which needs the
        // parent here only for layout params.
        View view = inflater.inflate(R.layout.item_drug_child_information, parent, false);
        return new DrugChildHolder(view);
    }

    /**
     * Looks up the six text views once per inflated row, so binding a recycled row only sets text.
     */
    static class DrugChildHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView specificationView;
        private TextView consumptionView;
        private TextView dosageView;
        private TextView frequencyView;
        private TextView usageView;


        public DrugChildHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.drug_child_name);
            specificationView = (TextView) itemView.findViewById(R.id.drug_child_specifications);
            consumptionView = (TextView) itemView.findViewById(R.id.drug_child_consumption);
            dosageView = (TextView) itemView.findViewById(R.id.drug_child_dosage);
            frequencyView = (TextView) itemView.findViewById(R.id.drug_child_frequency);
            usageView = (TextView) itemView.findViewById(R.id.drug_child_usage);
        }
    }
}
