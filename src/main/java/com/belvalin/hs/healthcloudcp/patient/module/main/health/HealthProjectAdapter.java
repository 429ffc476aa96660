/*
 * Feeds an animated expandable list of health project categories: each group is a
 * HealthProjectTypeEntity.Childrens drawn as its menuName with an up or down arrow, and its child
 * row hosts a MgirdView grid bound to a fresh HealthTypeAdapter over that group's children list.
 * Groups come only from setGroups, which must run before the list asks for getGroupCount, since
 * groups stays null until then. getChild and getChildEntities ignore the child index and hand back
 * the group's whole children list, so a single grid row shows every entry of the group.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.health;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.HealthProjectTypeEntity;
import com.belvalin.hs.healthcloudcp.patient.view.AnimatedExpandableListView;
import com.belvalin.hs.healthcloudcp.patient.view.MgirdView;

import java.util.List;

/**
 * 健康项目
 */

public class HealthProjectAdapter extends AnimatedExpandableListView.AnimatedBaseAdapter {

    /**
     * Used both to inflate the header and child rows and to build each grid's HealthTypeAdapter.
     */
    private final Context context;

    public HealthProjectAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View createChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // The child index plays no part here: the grid always receives the group's entire children
        // list.
        List<HealthProjectTypeEntity.Children> childDatas = getChildEntities(groupPosition, childPosition);
        ChildHolder holder = null;
        // Inflate and look up the grid only for a fresh row; a recycled row already carries its
        // ChildHolder in the tag.
        if (view == null) {
            holder = new ChildHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_healthy_project_child, parent,false);
            holder.recyclerView = (MgirdView) view.findViewById(R.id.rv_health_project_type);
            view.setTag(holder);
        } else {
            holder = (ChildHolder) view.getTag();
        }
        // A new adapter is built on every bind, so a recycled row never keeps showing the entries
        // of the group it held before.
        HealthTypeAdapter healthTypeAdapter = new HealthTypeAdapter(context, childDatas);
        holder.recyclerView.setAdapter(healthTypeAdapter);
        return view;
    }

    @Override
    public int getChildType(int groupPosition) {
        // One child row per group: it holds the grid of all the group's entries.
        return 1;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildEntities(groupPosition, childPosition);
    }

    /**
     * Ids are plain positions; because hasStableIds returns true, the list treats the position as
     * the item's identity.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupEntity(groupPosition);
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
        HealthProjectTypeEntity.Childrens groupData = getGroupEntity(groupPosition);
        GroupHolder holder = null;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_healthy_project_group, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_group);
            holder.title = (TextView) convertView.findViewById(R.id.tv_group);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The arrow is set on every bind because a recycled header may come from a group that was
        // in the opposite state.
        if (isExpanded) {
            holder.icon.setImageResource(R.mipmap.ic_arrows_up);
        } else {
            holder.icon.setImageResource(R.mipmap.ic_arrows_down);
        }
        holder.title.setText(groupData.menuName);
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


    public HealthProjectTypeEntity.Childrens getGroupEntity(int groupIndex) {
        return groups.get(groupIndex);
    }

    public List<HealthProjectTypeEntity.Children> getChildEntities(int groupIndex,
                                                                   int childIndex) {
        return groups.get(groupIndex).children;
    }

    /**
     * Null until setGroups runs; every count and lookup reads it directly, with no copy.
     */
    private List<HealthProjectTypeEntity.Childrens> groups;

    /**
     * Keeps the caller's list reference as given and sends no change notification itself.
     */
    public void setGroups(List<HealthProjectTypeEntity.Childrens> groups) {
        this.groups = groups;
    }

    class GroupHolder {
        private ImageView icon;
        private TextView title;
    }

    class ChildHolder {
        private MgirdView recyclerView;
    }
}
