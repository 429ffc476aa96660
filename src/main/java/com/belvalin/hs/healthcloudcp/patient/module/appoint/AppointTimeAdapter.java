/*
 * Shows appointment time slots in a RecyclerView list, styling each row from its AppointTimeEntity
 * by its work flag and status, and disabling rows that cannot be booked. onCreateViewHolder and
 * onBindViewHolder hand off to createItemHolder and bindItem. Every bound row's AnimRadioButton is
 * collected into radioButtons, which setData empties before new data is applied.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.AppointTimeEntity;
import com.belvalin.hs.healthcloudcp.patient.view.AnimRadioButton;

import java.util.ArrayList;
import java.util.List;

public class AppointTimeAdapter extends BaseListAdapter<AppointTimeEntity, RecyclerView.ViewHolder> {
    /**
     * Holds each distinct radio button seen while binding. Holders are recycled, so entries match
     * created holders rather than list items, and the contains check below skips duplicates.
     */
    public List<AnimRadioButton> radioButtons = new ArrayList<>();

    public AppointTimeAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder is the only source of holders in this adapter.
        bindItem((AppointTimeViewHolder) holder, position);
    }

    public void bindItem(AppointTimeViewHolder holder, int position) {
        AppointTimeEntity item = (AppointTimeEntity) getItem(position);
        // A null item leaves the row's views as they were, but its radio button is still
        // registered below.
        if (item != null) {
            holder.timeText.setText(item.timeShowOut);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.statusText.setVisibility(View.VISIBLE);

            // The stock value is appended in full-width parentheses to the status label; for
            // example, status 2 with stock "3" shows "紧张 （3）" and the row stays clickable.
            String display = item.stock;
            // With is_work 1, only status 1 disables the row. A status other than 1, 2 or 3
            // changes nothing, so a recycled row keeps the text, colours and enabled state of its
            // previous binding.
            if (item.is_work == 1) {
                if (item.status == 1) {
                    holder.statusText.setText("约满 （" + display + "）");
                    holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.tc4));
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.tc4));
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.sbc1));
                    holder.itemView.setEnabled(false);
                } else if (item.status == 2) {
                    holder.statusText.setText("紧张 （" + display + "）");
                    holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.stc1));
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.stc1));
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.bc1));
                    holder.itemView.setEnabled(true);
                } else if (item.status == 3) {
                    holder.statusText.setText("有号 （" + display + "）");
                    holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.tc1));
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.tc1));
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.bc1));
                    holder.itemView.setEnabled(true);
                }
            } else {
                // Non-working slots get grey colours, an empty status text and are not clickable.
                holder.statusText.setText("");
                holder.itemView.setEnabled(false);
                holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.tc4));
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.tc4));
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.sbc1));
            }
        }
        // Registration also runs for null items, so the list covers every holder that has been
        // bound.
        if (!radioButtons.contains(holder.radioButton)) {
            radioButtons.add(holder.radioButton);
        }
    }

    @Override
    public void setData(List data) {
        // Emptying the list first means it holds only buttons bound after the new data arrives.
        radioButtons.clear();
        super.setData(data);
    }

    public AppointTimeViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new AppointTimeViewHolder(inflater.inflate(R.layout.item_appoint_time, parent, false));
    }

    /**
     * Non-static, so it is constructed from the adapter instance; bindItem reads its private view
     * fields directly.
     */
    public class AppointTimeViewHolder extends RecyclerView.ViewHolder {

        private TextView timeText;
        private TextView statusText;
        private AnimRadioButton radioButton;

        public AppointTimeViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.schedule_time_tv);
            statusText = (TextView) itemView.findViewById(R.id.schedule_status_tv);
            radioButton = (AnimRadioButton) itemView.findViewById(R.id.anim_radio_button);
        }
    }
}
