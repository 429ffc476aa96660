/*
 * Fills a square-celled grid with two kinds of items, photos and a camera entry, and picks the
 * kind from each PhotoModel's type. Cell size comes from the screen width, the column count and a
 * spacing dimension, and it is computed once in the public constructor before any cell is created.
 * On bind, a photo cell loads a small image, sends taps to the click listener and keeps its
 * checkbox, the model's checked flag and a cover overlay in step before it tells the check
 * listener. A camera cell only sends taps on its label to the click listener with its position.
 */
package com.belvalin.hs.healthcloud.common.view.photopick.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.AppResources;
import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;

import java.util.ArrayList;

/**
 * 图片Adapter
 * 目前有两个类型：图片，相机
 */
public class PhotoAdapter extends BaseListAdapter<PhotoModel, RecyclerView.ViewHolder> {

    private ImageLoader imageLoader;

    // 图片单击监听
    private PhotoClickListener clickListener;
    // 图片选择监听
    private PhotoCheckListener checkListener;

    /**
     * Width and height of each cell in pixels, set by updateItemSize.
     */
    private int itemSize;
    private int columnCount = 3;


    /**
     * Kept private so every instance is built through the listener constructor, which also sizes
     * the cells.
     */
    private PhotoAdapter(Context context, ArrayList<PhotoModel> data) {
        super(context, data);
        imageLoader = new ImageLoader(context);
    }

    public PhotoAdapter(Context context, ArrayList<PhotoModel> data, PhotoCheckListener checkListener, PhotoClickListener clickListener) {
        this(context, data);
        // This must run before the RecyclerView asks for any cell, or the cells would be created
        // with a size of 0.
        updateItemSize();
        this.checkListener = checkListener;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the model, so the list's contents decide where the camera cell
        // appears.
        return getItem(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // type 0 is the camera item, every other type is a photo
        if (viewType != 0) {
            View view = inflater.inflate(AppResources.Layout.layout_photoitem, null);
            // The view is inflated without a parent, so it gets explicit params here to force an
            // itemSize by itemSize square.
            view.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
            return new PhotoViewHolder(view);
        } else {
            View view = inflater.inflate(AppResources.Layout.view_camera, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(itemSize,itemSize));
            return new CameraViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Holders are recycled, so every listener is replaced on each bind to capture this
        // position and model rather than an earlier one.
        final PhotoModel photoModel = getItem(position);
        switch (photoModel.getType()) {
            // photo
            case 1:
                PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
                final ImageView image = photoHolder.image;
                final CheckBox checkBox = photoHolder.checkBox;
                final View cover = photoHolder.coverView;

                /**
                 * 设置图片被checked的效果
                 */
                imageLoader.display(image, photoModel.getOriginalPath(), ImageLoader.ImageSize.SMALL);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // Reports the adapter position captured when this cell was last bound.
                            clickListener.onItemClick(position);
                        }
                    }
                });
                // setChecked does not fire the OnClickListener set below, so restoring the model's
                // state here never reports a false user selection.
                checkBox.setChecked(photoModel.isChecked());
                cover.setVisibility(checkBox.isChecked()? View.VISIBLE :View.INVISIBLE);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A CheckBox toggles itself before onClick runs, so isChecked is already
                        // the new state and the model stores it, which lets a later rebind restore
                        // it.
                        photoModel.setChecked(checkBox.isChecked());
                        cover.setVisibility(checkBox.isChecked()? View.VISIBLE :View.INVISIBLE);
                        if (checkListener != null) {
                            // The listener is called after both the model and the overlay are
                            // updated, so it sees the new state.
                            checkListener.onPhotoChecked(photoModel, checkBox, checkBox.isChecked());
                        }
                    }
                });
                break;
            // camera
            case 0:
                CameraViewHolder cameraHolder = (CameraViewHolder) holder;

                cameraHolder.cameraLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // The camera cell sends the same callback as a photo tap, so the
                            // listener must use the position or type to tell them apart.
                            clickListener.onItemClick(position);
                        }
                    }
                });
                break;
        }
    }

    public void updateItemSize() {
        // Subtracts the gaps between columns and splits the rest evenly: if the screen is 1080 px
        // wide and the spacing dimension is 6 px, (1080 - 2*6)/3 = 356 px, and integer division
        // drops any remainder.
        itemSize = (DeviceUtils2.getScreenWidth() - (columnCount-1)*context.getResources().getDimensionPixelOffset(AppResources.Dimen.S))/columnCount;
    }


    public static class CameraViewHolder extends RecyclerView.ViewHolder {
        TextView cameraLabel;

        public CameraViewHolder(View itemView) {
            super(itemView);
            cameraLabel = (TextView) itemView.findViewById(AppResources.Id.tv_camera_vc);
        }
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private CheckBox checkBox;
        private View coverView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(AppResources.Id.iv_photo_lpsi);
            // Press feedback is attached once when the holder is created, not on every bind.
            ViewUtils.setPressFeedback(image);
            checkBox = (CheckBox) itemView.findViewById(AppResources.Id.cb_photo_lpsi);
            coverView = itemView.findViewById(AppResources.Id.iv_cover);
        }

    }

    public interface PhotoCheckListener {
        /**
         * Receives the updated model, the checkbox that was clicked and its new checked state.
         */
        void onPhotoChecked(PhotoModel photoModel, CompoundButton buttonView, boolean isChecked);
    }

    public interface PhotoClickListener {
        void onItemClick(int position);
    }
}
