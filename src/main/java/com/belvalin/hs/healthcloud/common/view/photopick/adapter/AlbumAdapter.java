/*
 * Binds a list of AlbumModel entries to RecyclerView rows that show a cover thumbnail, the album
 * name, a photo count and a check mark. onCreateViewHolder inflates the row and wraps it in an
 * AlbumViewHolder, which finds the four child views once. onBindViewHolder then fills those views
 * from the model at that position, and ImageLoader loads the cover from the album's recent path.
 */
package com.belvalin.hs.healthcloud.common.view.photopick.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.AppResources;
import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloud.common.entity.AlbumModel;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;

import java.util.ArrayList;

/**
 * The adapter of album.
 * Show the information(cover,album name,amount)
 */
public class AlbumAdapter extends BaseListAdapter<AlbumModel, RecyclerView.ViewHolder> {

    private ImageLoader imageLoader;

    public AlbumAdapter(Context context, ArrayList<AlbumModel> data) {
        super(context, data);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createAlbumViewHolder is the only source of holders here.
        bindAlbum((AlbumViewHolder) holder, position);
    }

    public void bindAlbum(AlbumViewHolder holder, int position) {
        AlbumModel albumInfo = data.get(position);
        holder.nameText.setText(albumInfo.getName());
        // The count is followed by the character 张, so a count of 12 shows as "12张".
        holder.countText.setText(albumInfo.getCount() + "张");
        // GONE takes the indicator out of the layout for unchecked albums instead of leaving blank
        // space.
        holder.checkIndicator.setVisibility(albumInfo.isCheck() ? View.VISIBLE : View.GONE);
        imageLoader.display(holder.thumbnail,albumInfo.getRecent());
    }

    public AlbumViewHolder createAlbumViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the root layout params from the item XML are not applied, so
        // RecyclerView gives the row its default params.
        return new AlbumViewHolder(inflater.inflate(AppResources.Layout.item_album, null));
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView checkIndicator;
        public TextView nameText;
        public TextView countText;

        /**
         * The views are looked up once per holder, so each bind reuses the stored references
         * instead of searching the view tree.
         */
        public AlbumViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(AppResources.Id.iv_album_la);
            checkIndicator = (ImageView) itemView.findViewById(AppResources.Id.iv_index_la);
            nameText = (TextView) itemView.findViewById(AppResources.Id.tv_name_la);
            countText = (TextView) itemView.findViewById(AppResources.Id.tv_count_la);
        }
    }
}
