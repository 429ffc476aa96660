/*
 * RecyclerView adapter for hospitalization record rows. BaseListAdapter holds the item list and
 * the inflater. onCreateViewHolder inflates item_hospital_record into a HospitalRecordViewHolder
 * that caches the row's text views. onBindViewHolder casts back to that holder and copies five
 * fields from the entity at the position. Every list item must be a HospitalRecordEntity.
 */
package com.belvalin.hs.healthcloudcp.patient.module.record;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.HospitalRecordListResponse;

import java.util.List;

public class HospitalRecordAdapter extends BaseListAdapter {

    public HospitalRecordAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // The cast holds because onCreateViewHolder returns only HospitalRecordViewHolder.
        bindItem((HospitalRecordViewHolder) vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public HospitalRecordViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the row takes the parent's layout params while RecyclerView
        // attaches it.
        return new HospitalRecordViewHolder(inflater.inflate(R.layout.item_hospital_record, parent, false));
    }

    public void bindItem(HospitalRecordViewHolder h, int position) {
        // A ClassCastException here means the list holds another type. The time field shows
        // hospitalizationTime and the note field shows doctorEnjoin.
        HospitalRecordListResponse.HospitalRecordEntity entity = (HospitalRecordListResponse.HospitalRecordEntity) data.get(position);
        h.departmentView.setText(entity.department);
        h.diagnosisView.setText(entity.diagnosis);
        h.doctorNoteView.setText(entity.doctorEnjoin);
        h.hospitalNameView.setText(entity.hospitalName);
        h.timeView.setText(entity.hospitalizationTime);
    }

    /**
     * Holds the row's five text views so binding skips findViewById; bindItem reads its private
     * fields directly.
     */
    public class HospitalRecordViewHolder extends RecyclerView.ViewHolder {
        private TextView hospitalNameView;
        private TextView departmentView;
        private TextView diagnosisView;
        private TextView doctorNoteView;
        private TextView timeView;

        public HospitalRecordViewHolder(View view) {
            super(view);

            hospitalNameView = (TextView) view
                    .findViewById(R.id.tv_hospital_name);
            departmentView = (TextView) view
                    .findViewById(R.id.tv_department);
            diagnosisView = (TextView) view.findViewById(R.id.tv_dignose);
            doctorNoteView = (TextView) view.findViewById(R.id.tv_doctor_note);
            timeView = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
