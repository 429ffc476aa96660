/*
 * Supplies the pages of a full-screen pager that shows one photo per path in photoPaths.
 * RecyclingPagerAdapter passes back old page views as convertView, and each view carries its
 * PagerViewHolder as its tag, so a reused page skips inflation and the view lookup. On every bind
 * the PhotoView is reset, given a tap handler and loaded from the path with a dark placeholder. A
 * tap on the photo finishes the activity, so the context passed in must be an Activity.
 */
package com.belvalin.hs.healthcloud.common.view.photopick.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.healthcloud.common.AppResources;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.view.adapter.RecyclingPagerAdapter;
import com.belvalin.hs.healthcloud.common.view.photoview.PhotoView;
import com.belvalin.hs.healthcloud.common.view.photoview.PhotoViewTouchHandler;

import java.util.List;

/**
 * The pager adapter of photo view.
 */

public class PhotoPagerAdapter extends RecyclingPagerAdapter {
    private Context context;
    private List<String> photoPaths;
    private ImageLoader imageLoader;

    public PhotoPagerAdapter(Context context, List<String> photoPaths) {
        this.context = context;
        this.photoPaths = photoPaths;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container){
        PagerViewHolder holder;
        // A new view is inflated only when no recycled one is given, and the PagerViewHolder
        // constructor stores itself as the tag that the else branch reads back.
        if (convertView == null) {
            convertView =  LayoutInflater.from(context).inflate(AppResources.Layout.item_photo_view, null);
            holder = new PagerViewHolder(convertView);
        } else {
            holder = (PagerViewHolder) convertView.getTag();
        }
        final PhotoView photoView = holder.photoView;
        final String path = photoPaths.get(position);
        // Reset runs on every bind, new or recycled, before the next image is loaded into the
        // view.
        photoView.reset();
        // The tap handler casts context to Activity, so a non-Activity context throws
        // ClassCastException on the first tap.
        photoView.setOnViewTapListener(new PhotoViewTouchHandler.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                ((Activity) context).finish();
            }
        });
        imageLoader.display(photoView,path,AppResources.Drawable2.ic_default_large_dark);
        return convertView;
    }

    @Override
    public int getCount() {
        // The page count is read from the live list, so a change to photoPaths only shows up after
        // the pager is told its data changed.
        return photoPaths.size();
    }

    static class PagerViewHolder {
        public PhotoView photoView;

        public PagerViewHolder(View itemView) {
            // The holder tags itself while it is being built, so getView can always recover it
            // from a recycled view.
            itemView.setTag(this);
            photoView = (PhotoView) itemView.findViewById(AppResources.Id.photoview);
        }
    }
}
