/*
 * Reads image rows from MediaStore's external images table, newest first, and turns them into
 * album summaries or flat photo lists. It can also delete an entry by file path. Every read goes
 * through query, which prints and drops IllegalArgumentException and SecurityException and returns
 * null. Callers then loop over nothing and return an empty list instead of throwing. getAlbums
 * groups the rows by bucket in a single pass, while the photo lists map each row to one
 * PhotoModel.
 */
package com.belvalin.hs.healthcloud.common.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.belvalin.hs.healthcloud.common.entity.AlbumModel;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's albums and photos from MediaStore, newest first. Blocking: call off the main thread.
 */
public class AlbumRepository {

    /**
     * getAlbums relies on this sort: because rows come newest first, the first row seen for a
     * bucket is always that bucket's newest photo.
     */
    private static final String ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC";

    private ContentResolver resolver;

    public AlbumRepository(Context context) {
        this.resolver = context.getContentResolver();
    }

    /**
     * One album per bucket; its recent photo is the newest one.
     */
    public List<AlbumModel> getAlbums() {
        // LinkedHashMap keeps buckets in first-seen order, so albums come out ordered by their
        // newest photo. Example: rows A1, B1, A2 (newest first) give album A with count 2 and
        // recent A1, then album B with count 1 and recent B1.
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, String> recents = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        Cursor cursor = query(new String[]{MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA}, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    // Only a bucket's first row sets its name and recent path; the count entry
                    // starts at 0 here, so counts.get below is never null.
                    if (!names.containsKey(id)) {
                        names.put(id, cursor.getString(1));
                        recents.put(id, cursor.getString(2));
                        counts.put(id, 0);
                    }
                    counts.put(id, counts.get(id) + 1);
                }
            } finally {
                cursor.close();
            }
        }
        List<AlbumModel> albums = new ArrayList<>();
        for (String id : names.keySet()) {
            albums.add(new AlbumModel(id, names.get(id), counts.get(id), recents.get(id)));
        }
        return albums;
    }

    public List<PhotoModel> getPhotos() {
        return getPhotos(null, null);
    }

    /**
     * albumId is a bucket id, as returned by AlbumModel.getId. It is bound as a selection
     * argument, not spliced into the SQL.
     */
    public List<PhotoModel> getPhotosInAlbum(String albumId) {
        return getPhotos(MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{albumId});
    }

    /**
     * Removes the MediaStore entry of the image at path.
     */
    public void remove(String path) {
        // A path with no matching entry deletes nothing. Permission or URI errors are printed, not
        // thrown, so the caller cannot tell whether the removal failed.
        try {
            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + " = ?", new String[]{path});
        } catch (IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
        }
    }

    private List<PhotoModel> getPhotos(String selection, String[] args) {
        List<PhotoModel> photos = new ArrayList<>();
        Cursor cursor = query(new String[]{MediaStore.Images.Media.DATA}, selection, args);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    PhotoModel photo = new PhotoModel();
                    // Every row becomes a photo entry (type 1); no camera tile is produced here.
                    photo.setType(1);
                    photo.setOriginalPath(cursor.getString(0));
                    photos.add(photo);
                }
            } finally {
                cursor.close();
            }
        }
        return photos;
    }

    /**
     * Returns null on the caught errors, and both readers check for that before iterating.
     */
    private Cursor query(String[] projection, String selection, String[] args) {
        try {
            return resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, args, ORDER);
        } catch (IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
