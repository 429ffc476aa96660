/*
 * Feeds an animated expandable list in which each group is a HomeEntity.FunctionIconsEntity and
 * the expanded area is a grid of that group's listItem entries. The caller supplies the groups
 * through setGroups, and every count, lookup and view method reads that list, so it must be set
 * before the list view queries the adapter. Group rows show the group name and an up or down
 * arrow, depending on whether the group is expanded. The child row hosts a MgirdView filled by a
 * HomeFunctionAdapter. Group and child ids are their positions.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloudcp.patient.view.AnimatedExpandableListView;
import com.belvalin.hs.healthcloudcp.patient.view.MgirdView;

import java.util.List;

public class ProjectExpandableAdapter extends AnimatedExpandableListView.AnimatedBaseAdapter {
    private final Context context;
    /**
     * Set only through setGroups and null until then.
     */
    private List<HomeEntity.FunctionIconsEntity> groups;

    public ProjectExpandableAdapter(Context context) {

        this.context = context;
    }

    @Override
    public View createChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows are recycled through the view tag, so the MgirdView is looked up once when a
        // row is inflated and reused afterwards.
        final ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_healthy_project_child, parent, false);
            holder.childList = (MgirdView) convertView.findViewById(R.id.rv_health_project_type);
            convertView.setTag(holder);
        }else {
            holder = (ChildHolder) convertView.getTag();
        }
        // A new HomeFunctionAdapter is built on every bind from the group's whole listItem, so
        // childPosition has no effect on what the grid shows.
        HomeFunctionAdapter childAdapter = new HomeFunctionAdapter(false,context,groups.get(groupPosition).listItem);
        holder.childList.setAdapter(childAdapter);

        return convertView;
    }

    public HomeEntity.FunctionIconsEntity getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    public HomeEntity.FunctionIconsEntity getChildItem(int groupPosition, int childPosition) {
        // childPosition indexes within the group's own listItem, not across all groups.
        return groups.get(groupPosition).listItem.get(childPosition);
    }

    public void setGroups(List<HomeEntity.FunctionIconsEntity> groups) {
        this.groups = groups;
    }

    @Override
    public int getChildType(int groupPosition) {
        // Every child row uses the same view type, value 1.
        return 1;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is its position within its group, and the group id below is the group
        // position.
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HomeEntity.FunctionIconsEntity groupEntity = getGroupItem(groupPosition);
        GroupHolder groupHolder;

        if (convertView == null) {
            groupHolder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_service_group, parent, false);
            groupHolder.icon = (ImageView) convertView.findViewById(R.id.iv_group);
            groupHolder.title = (TextView) convertView.findViewById(R.id.tv_group);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        // The arrow is set on every bind, recycled views included, so it always matches the
        // expanded state passed in.
        if (isExpanded) {
            groupHolder.icon.setImageResource(R.mipmap.ic_arrows_up);
        } else {
            groupHolder.icon.setImageResource(R.mipmap.ic_arrows_down);
        }
        groupHolder.title.setText(groupEntity.name);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holders are stored as the row view's tag so findViewById runs only when a row is first
     * inflated.
     */
    class ChildHolder {
        private MgirdView childList;
    }

    class GroupHolder {
        private ImageView icon;
        private TextView title;
    }
}
