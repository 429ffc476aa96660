/*
 * Shows hospitals in a RecyclerView list, with an image, name, address and phone in each row.
 * Binding highlights the first match of the current keyword in the name. Tapping the phone opens a
 * confirm dialog whose second button places the call through IntentUtil. The keyword is a field
 * that setKeyword replaces, and it affects only rows bound after the change.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.HospitalEntity;

import java.util.List;

public class HospitalAdapter extends BaseListAdapter<HospitalEntity, RecyclerView.ViewHolder> {

    /**
     * Loader for the row images, created from the context in both constructors.
     */
    private ImageLoader imageLoader;
    /**
     * Search text to highlight; null or empty turns highlighting off.
     */
    private String keyword;

    public HospitalAdapter(Context context, String keyword, List<HospitalEntity> dataList) {
        super(context, dataList);
        imageLoader = new ImageLoader(context);
        this.keyword = keyword;
    }

    /**
     * Leaves keyword null, so names show without highlighting until setKeyword is called.
     */
    public HospitalAdapter(Context context, List dataList) {
        super(context, dataList);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because inflateHolder builds only HospitalViewHolder, whatever the view
        // type.
        bindHospital((HospitalViewHolder) viewHolder, position);
    }

    public void bindHospital(HospitalViewHolder holder, int position) {
        final HospitalEntity hospital = (HospitalEntity) getItem(position);
        if (hospital != null) {
            imageLoader.display(holder.civImage, hospital.image, ImageLoader.ImageSize.SMALL);
            // Only the first occurrence is colored: for the name "City Hospital" and the keyword
            // "Hosp", indexOf gives 5 and the span runs from 5 to 9, end exclusive.
            if (!TextUtils.isEmpty(hospital.name) && !TextUtils.isEmpty(keyword) && hospital.name.contains(keyword)) {
                int start = hospital.name.indexOf(keyword);
                SpannableString spannableString = new SpannableString(hospital.name);
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.stc2)), start, start + keyword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.nameView.setText(spannableString);
            } else {
                holder.nameView.setText(hospital.name);
            }
            holder.addressView.setText(hospital.address);
            holder.phoneView.setText(hospital.phone);
            // The listener captures this row's hospital, so rebinding a recycled holder replaces
            // it with the new row's phone.
            holder.phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View confirmLayout = View.inflate(context, R.layout.layout_call, null);
                    TextView tvMsg = (TextView) confirmLayout.findViewById(R.id.tv_confirm_msg);
                    tvMsg.setText(hospital.phone);
                    // The first button has an empty handler; the second dials the hospital phone.
                    ViewUtils.showCustomConfirmDialog(context, "", confirmLayout, "否", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, "是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentUtil.callPhone(context, hospital.phone);
                        }
                    }, false);

                }
            });
        }
    }

    /**
     * Does not refresh the list; rows pick up the new keyword when they are next bound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public HospitalViewHolder inflateHolder(ViewGroup parent, int viewType) {
        return new HospitalViewHolder(inflater.inflate(R.layout.item_hospital, parent, false));
    }

    /**
     * Holds the four row views, looked up once from item_hospital so that binding does not repeat
     * findViewById.
     */
    public class HospitalViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView civImage;
        public TextView nameView;
        public TextView addressView;
        public TextView phoneView;

        public HospitalViewHolder(View itemView) {
            super(itemView);
            civImage = (CircleImageView) itemView.findViewById(R.id.civ_image);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            addressView = (TextView) itemView.findViewById(R.id.tv_address);
            phoneView = (TextView) itemView.findViewById(R.id.tv_phone);
        }
    }
}
