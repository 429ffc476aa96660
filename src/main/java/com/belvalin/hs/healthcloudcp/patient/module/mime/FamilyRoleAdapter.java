/*
 * Lists family relationship choices, where some entries act as blank separators instead of names.
 * BaseListAdapter supplies the inflater and the data list. onCreateViewHolder inflates
 * item_family_role into a FamilyRoleHolder, and onBindViewHolder decides for each entry whether to
 * show the spacer or the relation name.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.FamilyRelation;

import java.util.List;

/**
 * 家庭成员关系adapter
 */
public class FamilyRoleAdapter extends BaseListAdapter<FamilyRelation, RecyclerView.ViewHolder> {

    public FamilyRoleAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRole((FamilyRoleHolder) holder, position);
    }

    public FamilyRoleHolder createHolder(ViewGroup parent, int viewType) {
        final View root = inflater.inflate(R.layout.item_family_role, parent, false);
        return new FamilyRoleHolder(root);
    }

    public void bindRole(FamilyRoleHolder holder, int position) {
        // Both views are set in each branch because holders are recycled: a divider row reused for
        // a name must get its spacer hidden again, and the reverse.
        if(data.get(position).isDivider){
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.roleNameView.setVisibility(View.GONE);
        }else{
            holder.dividerView.setVisibility(View.GONE);
            holder.roleNameView.setVisibility(View.VISIBLE);
            holder.roleNameView.setText(data.get(position).relation_name);
        }

    }

    public class FamilyRoleHolder extends RecyclerView.ViewHolder {
        TextView roleNameView;
        View dividerView;

        public FamilyRoleHolder(View itemView) {
            super(itemView);
            roleNameView = (TextView) itemView.findViewById(R.id.family_role_name);
            dividerView = (View) itemView.findViewById(R.id.space);
        }
    }
}
