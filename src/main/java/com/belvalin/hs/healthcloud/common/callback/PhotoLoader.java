/*
 * Loads albums and photos from AlbumRepository and builds thumbnail files, each job on its own new
 * background thread. Each result goes to a callback on the main thread through a Handler bound to
 * the context's main looper. Every job runs inside one static lock shared by all instances, so
 * repository queries and thumbnail generation run one at a time even when several are started
 * together. Results come back only through AlbumCallback or PhotoCallback, and no method returns
 * data directly.
 */
package com.belvalin.hs.healthcloud.common.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.belvalin.hs.healthcloud.common.data.AlbumRepository;
import com.belvalin.hs.healthcloud.common.entity.AlbumModel;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.util.AppConfig2;
import com.belvalin.hs.healthcloud.common.util.BitmapUtils;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoLoader {

    private Handler handler;
    private AlbumRepository repository;
    private Context context;

    public PhotoLoader(Context context) {
        this.repository = new AlbumRepository(context);
        // Posting to the main looper makes every callback run on the UI thread, whichever worker
        // produced the result.
        this.handler = new Handler(context.getMainLooper());
        this.context = context;
    }

    /**
     * Decodes srcPath at the requested size and writes it into THUMBNAIL_DIR under the source's
     * file name alone, so a/x.jpg and b/x.jpg both become THUMBNAIL_DIR/x.jpg. Returns the
     * thumbnail path, or null if decoding fails.
     */
    private String createThumbnail(String srcPath, int width, int height) {
        ImageLoader loader = new ImageLoader(context);
        Bitmap bitmap = loader.loadBitmap(srcPath, width, height);
        if (bitmap == null) {
            return null;
        }

        File cache = new File(AppConfig2.THUMBNAIL_DIR);
        if (!cache.exists())
            cache.mkdirs();

        File orignFile = new File(srcPath);
        File thumb = new File(cache, orignFile.getName());

        BitmapUtils.saveBitmap(bitmap, thumb.getAbsolutePath());
        // Recycling after the save frees the pixel memory at once, so the bitmap must not be
        // touched afterwards.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        return thumb.getAbsolutePath();
    }

    public void loadAlbums(final AlbumCallback callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Holding LOCK across the query and the post keeps this load from overlapping any
                // other PhotoLoader job in the process.
                synchronized (LOCK) {
                    final List<AlbumModel> body = repository.getAlbums();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAlbumsLoaded(body);
                        }
                    });
                }
            }
        };
        thread.start();
    }

    public void loadPhotos(final PhotoCallback callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    // Index 0 is a placeholder PhotoModel with type 0 and no paths, placed ahead
                    // of the repository's photos, so 3 stored photos yield a list of 4.
                    final List<PhotoModel> body = new ArrayList<>();
                    PhotoModel photo = new PhotoModel();
                    photo.setType(0);
                    body.add(photo);
                    body.addAll(repository.getPhotos());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPhotosLoaded(body);
                        }
                    });
                }
            }
        };

        thread.start();
    }

    public void loadPhotosInAlbum(final String albumId, final PhotoCallback callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    final List<PhotoModel> body = repository.getPhotosInAlbum(albumId);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPhotosLoaded(body);
                        }
                    });
                }
            }
        };
        thread.start();
    }

    /**
     * Sets each photo's thumbPath in place, or null for any photo that fails to decode, then hands
     * the same list object to the callback. Other threads must not change that list while this
     * runs.
     */
    public void generateThumbnails(final List<PhotoModel> photos, final int width, final int height,
                                   final PhotoCallback callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    for (PhotoModel photo : photos) {
                        String thumb = createThumbnail(photo.getOriginalPath(), width, height);
                        photo.setThumbPath(thumb);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPhotosLoaded(photos);
                        }
                    });
                }
            }
        };
        thread.start();
    }

    public interface AlbumCallback {
        void onAlbumsLoaded(List<AlbumModel> albums);
    }

    public interface PhotoCallback {
        void onPhotosLoaded(List<PhotoModel> photos);
    }

    /**
     * Static, so one lock covers every PhotoLoader instance rather than each loader separately.
     */
    private static Object LOCK = new Object();
}
