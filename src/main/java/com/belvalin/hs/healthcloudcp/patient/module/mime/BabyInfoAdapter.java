/*
 * Renders a swipe-menu list of baby records, each row showing avatar, name, age, gender, ID type,
 * a masked ID number and an optional arrow. createItemView inflates the row layout,
 * onCreateViewHolder wraps the view it is given in a BabyInfoHolder, and onBindViewHolder fills
 * that holder from the babies list. The adapter's ItemClickListener is copied into each holder on
 * bind, and a row tap reports the holder's adapter position to it. setBabies swaps the whole list
 * and redraws every row.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuAdapter;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.BabyInfo;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.PatientInfoFormatter;
import com.belvalin.hs.healthcloudcp.patient.util.CardNumberMasker;

import java.util.List;

/**
 * 宝宝信息列表的 Adapter
 */

public class BabyInfoAdapter extends SwipeMenuAdapter{

    private List<BabyInfo> babies;
    private ImageLoader imageLoader;

    /**
     * Controls the arrow on every row; the constructor always overwrites this default.
     */
    private boolean showArrow = true;

    /**
     * Shared by all rows and pushed into each holder during bind, so a listener set after rows are
     * bound only reaches a row when it is next rebound.
     */
    private ItemClickListener clickListener;

    public BabyInfoAdapter(Context context, List<BabyInfo> data, boolean showArrow) {
        babies = data;
        imageLoader = new ImageLoader(context);
        this.showArrow = showArrow;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any data arrives.
        return babies == null ? 0 : babies.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View realContentView, int viewType) {
        return createHolder(realContentView, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBaby((BabyInfoHolder) holder, position);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_baby_info, parent, false);
    }

    public void bindBaby(BabyInfoHolder holder, int position) {
        // Set on every bind because holders are recycled and may still carry a listener from
        // before setItemClickListener was last called.
        holder.setClickListener(clickListener);

        final BabyInfo baby = babies.get(position);
        // A null entry leaves the holder's views untouched, so a recycled row keeps showing
        // whatever it was last bound to.
        if (baby != null) {
            imageLoader.display(holder.avatarView, baby.avatar, R.mipmap.ic_default_user);
            holder.nameView.setText(baby.name);
            holder.ageView.setText(baby.age);
            holder.genderView.setText(PatientInfoFormatter.getGenderName(baby.gender));
            holder.cardTypeView.setText(PatientInfoFormatter.getIdTypeName(baby.cardType));
            holder.cardNumView.setText(CardNumberMasker.mask(4, 10, baby.cardNum));
            holder.arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        }
    }

    public static class BabyInfoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleImageView avatarView;
        private TextView nameView;
        private TextView genderView;
        private TextView ageView;
        private TextView cardTypeView;
        private TextView cardNumView;
        private ImageView arrowView;

        ItemClickListener clickListener;

        public BabyInfoHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            avatarView = (CircleImageView) itemView.findViewById(R.id.civ_baby_info_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_baby_name);
            genderView = (TextView) itemView.findViewById(R.id.tv_baby_gender);
            ageView = (TextView) itemView.findViewById(R.id.tv_baby_age);
            cardTypeView = (TextView) itemView.findViewById(R.id.tv_card_type);
            cardNumView = (TextView) itemView.findViewById(R.id.tv_card_num);
            arrowView = (ImageView) itemView.findViewById(R.id.img_arrow);
        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter has
            // pending changes, and that value is passed to the listener unchanged.
            if (clickListener != null) {
                clickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public BabyInfoHolder createHolder(View parent, int viewType) {
        return new BabyInfoHolder(parent);
    }

    public void setItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public void setBabies(List<BabyInfo> data) {
        // The list reference is kept, not copied, so later changes the caller makes to it show up
        // on the next bind; notifyDataSetChanged rebinds all rows.
        babies = data;
        notifyDataSetChanged();
    }
}
