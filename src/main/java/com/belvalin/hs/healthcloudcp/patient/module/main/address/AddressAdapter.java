/*
 * Adapts a list of AddressInfo entries for a RecyclerView, showing each entry's area name and area
 * code in one row.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.address;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.DBData;

import java.util.List;

public class AddressAdapter extends BaseListAdapter {

    public AddressAdapter(Context context, List<DBData.AddressInfo> data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAddressViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AddressViewHolder) holder, position);
    }

    /**
     * Items are cast to AddressInfo, so the list given to the constructor must hold only that
     * type.
     */
    public void bindItem(AddressViewHolder holder, int position) {
        DBData.AddressInfo entity = (DBData.AddressInfo) getItem(position);
        holder.nameView.setText(entity.areaName);
        holder.codeView.setText(entity.areaCode);
    }

    public AddressViewHolder createAddressViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to the RecyclerView itself.
        View view = inflater.inflate(R.layout.item_address_list, parent, false);
        return new AddressViewHolder(view);
    }

    class AddressViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView codeView;

        /**
         * Looks up both text views once here so binding only sets their text.
         */
        public AddressViewHolder(View itemView) {
            super(itemView);
            codeView = (TextView) itemView.findViewById(R.id.tv_address_code);
            nameView = (TextView) itemView.findViewById(R.id.tv_address_name);
        }
    }
}
