/*
 * Shows the nested rows of one hospital's check report: category, position, imaging findings,
 * diagnosis and check name per row. The constructor keeps an optional report URL, and every bind
 * reads it. With a URL, each row shows the report icon, and tapping the image area opens that URL
 * in WebViewActivity. Without one, the icon is hidden.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.health;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.CheckReportResponse;
import com.belvalin.hs.healthcloudcp.patient.module.WebViewActivity;

import java.util.List;

public class CategoryContentAdapter extends BaseListAdapter {

    /**
     * Shared by every row of this adapter. A null value means no report image, so all rows of one
     * adapter show or hide the icon together.
     */
    private String reportUrl;

    CategoryContentAdapter(Context context, List<CheckReportResponse.CategoryContent> list, String imgUrl) {
        super(context, list);
        // A null imgUrl is kept as null, and bindItem reads that as "no image link".
        if (imgUrl==null) {
            reportUrl = null;
        }
        else {
            reportUrl = imgUrl;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CategoryContentViewHolder) holder, position);
    }

    /**
     * Fills the row's text views from the CategoryContent at this position, then sets the image
     * icon from reportUrl.
     */
    public void bindItem(CategoryContentViewHolder holder, int position) {
        CheckReportResponse.CategoryContent categoryContent = (CheckReportResponse.CategoryContent) getItem(position);
        holder.categoryView.setText(categoryContent.categoryName);
        holder.positionView.setText(categoryContent.checkPosition);
        holder.manifestationView.setText(categoryContent.imageManifestation);
        holder.diagnosisView.setText(categoryContent.imageDiagnosis);
        holder.nameView.setText(categoryContent.checkName);

        // Holders are recycled, so the visibility is set on both branches to clear what a previous
        // bind left behind.
        if (reportUrl!=null) {
            holder.reportImage.setVisibility(View.VISIBLE);
            holder.imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the report URL in an in-app web page with a visible title bar and a
                    // fixed title.
                    new WebViewActivity.WebViewBuilder(context)
                            .setTitleVisible(true)
                            .setTitle("影像页面")
                            .setUrl(reportUrl)
                            .start();
                }
            });
        }
        else {
            holder.reportImage.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself.
     */
    public CategoryContentViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_check_report_recycler, parent, false);
        return new CategoryContentViewHolder(itemView);
    }

    /**
     * Caches the row's child views so that binding does no view lookups.
     */
    static class CategoryContentViewHolder extends RecyclerView.ViewHolder {

        private TextView categoryView;
        private TextView positionView;
        private TextView manifestationView;
        private TextView diagnosisView;
        private TextView nameView;
        private LinearLayout imageLayout;
        private ImageView reportImage;
        CategoryContentViewHolder(View itemView) {
            super(itemView);
            categoryView = (TextView) itemView.findViewById(R.id.check_report_category);
            positionView = (TextView) itemView.findViewById(R.id.check_report_position);
            manifestationView = (TextView) itemView.findViewById(R.id.check_report_manifestation);
            diagnosisView = (TextView) itemView.findViewById(R.id.check_report_diagnosis);
            nameView = (TextView) itemView.findViewById(R.id.check_report_name);
            // imageLayout takes the click, while reportImage is only the icon whose visibility is
            // toggled.
            imageLayout = (LinearLayout) itemView.findViewById(R.id.check_report_skip_image);
            reportImage = (ImageView) itemView.findViewById(R.id.check_report_rpt);

        }

    }
}
