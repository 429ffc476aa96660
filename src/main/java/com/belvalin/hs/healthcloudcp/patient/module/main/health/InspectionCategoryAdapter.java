/*
 * Shows the categories of one inspection report, each row holding a category name and a nested
 * list of that category's result lines. bindCategory reads an InspectionReportResponse.Category
 * and gives the row's inner list a new InspectionContentAdapter over its categoryContent.
 * InspectionReportAdapter in turn creates one of these adapters for each report it binds.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.health;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.InspectionReportResponse;

import java.util.List;

public class InspectionCategoryAdapter extends BaseListAdapter {

    public InspectionCategoryAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryHolder) holder, position);
    }

    public void bindCategory(CategoryHolder holder, int position) {
        // Every element must be a Category, or this cast throws.
        InspectionReportResponse.Category child = (InspectionReportResponse.Category) getItem(position);

        holder.categoryNameView.setText(child.categoryName);

        // A new adapter per bind keeps a recycled row from showing the previous category's
        // results.
        InspectionContentAdapter adapter = new InspectionContentAdapter(context,child.categoryContent);
        holder.contentListView.setAdapter(adapter);
    }

    public CategoryHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_child_inspection_report, parent, false);
        return new CategoryHolder(view);
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {

        private TextView categoryNameView;
        /**
         * Looked up as BaseRecyclerView, so the layout's view with this id must be of that type,
         * or the cast in the constructor throws.
         */
        private BaseRecyclerView contentListView;

        public CategoryHolder(View itemView) {
            super(itemView);
            categoryNameView = (TextView) itemView.findViewById(R.id.inspection_child_report_category);
            contentListView = (BaseRecyclerView) itemView.findViewById(R.id.inspection_child_report_recycler);
        }

    }
}
