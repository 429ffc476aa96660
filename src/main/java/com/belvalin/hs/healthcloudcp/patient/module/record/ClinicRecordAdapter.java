/*
 * RecyclerView adapter for clinic visit history rows. BaseListAdapter holds the item list (data)
 * and the inflater. onCreateViewHolder inflates item_clinic_record into a ClinicRecordViewHolder
 * that caches the row's widgets. onBindViewHolder casts back to that holder and fills it from the
 * entity at the position. Any list passed to the constructor or to setData must contain only
 * ClinicRecordHistoryEntity items, because bindItem casts each one.
 */
package com.belvalin.hs.healthcloudcp.patient.module.record;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.ClinicRecordListResponse;

import java.util.List;

public class ClinicRecordAdapter extends BaseListAdapter {

    public ClinicRecordAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // The cast holds because onCreateViewHolder returns only ClinicRecordViewHolder, whatever
        // the viewType.
        bindItem((ClinicRecordViewHolder) vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ClinicRecordViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving RecyclerView to attach it.
        return new ClinicRecordViewHolder(inflater.inflate(R.layout.item_clinic_record, parent, false));
    }

    public void bindItem(ClinicRecordViewHolder h, int position) {
        // A ClassCastException here means the list holds something other than
        // ClinicRecordHistoryEntity.
        ClinicRecordListResponse.ClinicRecordHistoryEntity historyEntity = (ClinicRecordListResponse.ClinicRecordHistoryEntity) data
                .get(position);

        h.hospitalNameView.setText(historyEntity.hospitalName);
        h.departmentView.setText(historyEntity.department);
        h.diagnosisView.setText(historyEntity.diagnosis);
        h.timeView.setText(historyEntity.time);

        // recycled holders may have been hidden for an unknown type
        h.typeView.setVisibility(View.VISIBLE);
        // outpatientType codes map to icons: "1" gives specialist, "2" gives common, "3" gives
        // phsical_check. Null or any other value, for example "4", hides the icon.
        if ("1".equals(historyEntity.outpatientType)) {
            h.typeView.setImageResource(R.mipmap.specialist);
        } else if ("2".equals(historyEntity.outpatientType)) {
            h.typeView.setImageResource(R.mipmap.common);
        } else if ("3".equals(historyEntity.outpatientType)) {
            h.typeView.setImageResource(R.mipmap.phsical_check);
        } else {
            h.typeView.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's views so binding skips findViewById. bindItem reads its private fields
     * directly, which Java allows inside the enclosing class.
     */
    public class ClinicRecordViewHolder extends RecyclerView.ViewHolder {
        private TextView hospitalNameView;
        private TextView departmentView;
        private TextView diagnosisView;
        private TextView timeView;
        private ImageView typeView;

        public ClinicRecordViewHolder(View view) {
            super(view);

            hospitalNameView = (TextView) view
                    .findViewById(R.id.tv_hospital_name);
            timeView = (TextView) view
                    .findViewById(R.id.tv_time);
            departmentView = (TextView) view.findViewById(R.id.tv_department);
            diagnosisView = (TextView) view.findViewById(R.id.tv_dignose);
            typeView = (ImageView) view.findViewById(R.id.iv_type);
        }
    }
}
