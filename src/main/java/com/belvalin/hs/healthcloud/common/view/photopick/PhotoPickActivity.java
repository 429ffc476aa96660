/*
 * A photo picker screen. It loads device photos and albums through PhotoLoader into a 3-column
 * grid and an album list overlay, keeps the ticked photos in selected, and returns them as
 * "imgUrlList" on the result intent. Tapping a type 0 item opens the camera, which writes through
 * a FileProvider URI; tapping a type 1 item opens PhotoPreviewActivity on the list of type 1
 * paths. PickParams from the "param" extra set the crop mode, the aspect values and maxCount. In
 * crop mode a single tick or a single camera shot ends the screen at once, and a background thread
 * writes the crop to thumbPath after the result has already been set.
 */
package com.belvalin.hs.healthcloud.common.view.photopick;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseActivity;
import com.belvalin.hs.healthcloud.common.R;
import com.belvalin.hs.healthcloud.common.callback.PhotoLoader;
import com.belvalin.hs.healthcloud.common.entity.AlbumModel;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.util.BitmapUtils;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.photopick.adapter.AlbumAdapter;
import com.belvalin.hs.healthcloud.common.view.photopick.adapter.PhotoAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选照片页面，由 PhotoPicker 以 action "&lt;包名&gt;.PICK_PHOTO" 启动，Intent 的 "param" 为 PhotoPicker.PickParams。
 * 第一格拍照，其余是相册照片；点照片预览，勾选后点“完成”。结果放在 "imgUrlList"（ArrayList&lt;PhotoModel&gt;）。
 * 需要裁剪时只选一张，按 aspectX:aspectY 居中裁剪并缩到不超过 aspectX x aspectY，
 * 裁剪图在后台保存到 thumbPath（PhotoPicker 会等它保存完）。
 */
public class PhotoPickActivity extends BaseActivity implements PhotoAdapter.PhotoCheckListener, PhotoAdapter.PhotoClickListener {

    /**
     * Request code for the camera launch; onActivityResult acts only on this code.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * Read in onInitialize; when the extra is missing, the default PickParams are used instead, so
     * the field is never null afterwards.
     */
    private PhotoPicker.PickParams params;
    private PhotoLoader photoLoader;
    /**
     * What the grid shows, shared with PhotoAdapter; setPhotos refills it in place.
     */
    private final ArrayList<PhotoModel> photos = new ArrayList<>();
    /**
     * Ticked photos in the order they were ticked; the Done button returns a copy of this list.
     */
    private final ArrayList<PhotoModel> selected = new ArrayList<>();
    private final ArrayList<AlbumModel> albums = new ArrayList<>();
    private PhotoAdapter photoAdapter;
    private AlbumAdapter albumAdapter;
    private View albumLayout;
    private TextView albumButton;
    private TextView doneButton;
    /**
     * Target file of the latest camera launch, read back in onActivityResult.
     */
    private File cameraFile;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_photo_pick);
        titleBar.setTitle("选择图片");

        RecyclerView photoList = (RecyclerView) findViewById(R.id.rv_photos);
        // Three columns; the item decoration below relies on the same count.
        photoList.setLayoutManager(new GridLayoutManager(this, 3));
        final int gap = getResources().getDimensionPixelOffset(R.dimen.S);
        photoList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Every cell gets a gap below it and a gap to its right, except cells in the third
                // column (position % 3 == 2). Positions 0 and 1 get a right gap; position 2 does
                // not.
                outRect.set(0, 0, position % 3 == 2 ? 0 : gap, gap);
            }
        });
        photoAdapter = new PhotoAdapter(this, photos, this, this);
        photoList.setAdapter(photoAdapter);

        BaseRecyclerView albumList = (BaseRecyclerView) findViewById(R.id.rv_albums);
        albumAdapter = new AlbumAdapter(this, albums);
        albumList.setAdapter(albumAdapter);
        albumList.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View itemView, int position, long id) {
                // Hides the overlay before loading the chosen album.
                albumLayout.setVisibility(View.GONE);
                showAlbum(albums.get(position));
            }
        });

        albumLayout = findViewById(R.id.layout_albums);
        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that lands on the overlay view itself closes it.
                albumLayout.setVisibility(View.GONE);
            }
        });
        albumButton = (TextView) findViewById(R.id.tv_pick_album);
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album button opens and closes the overlay.
                albumLayout.setVisibility(albumLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        doneButton = (TextView) findViewById(R.id.tv_pick_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens while no photo is ticked; updateDoneButton also disables the
                // button in that state.
                if (!selected.isEmpty()) {
                    // Passes a copy, so the result is independent of later changes to selected.
                    finishWithPhotos(new ArrayList<>(selected));
                }
            }
        });
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        params = (PhotoPicker.PickParams) getIntent().getSerializableExtra("param");
        if (params == null) {
            params = new PhotoPicker.PickParams();
        }
        // Runs after params is set, because the label shows maxCount.
        updateDoneButton();
        photoLoader = new PhotoLoader(this);
        // First fill: all photos go into the grid through setPhotos, and albums fill the overlay
        // list.
        photoLoader.loadPhotos(new PhotoLoader.PhotoCallback() {
            @Override
            public void onPhotosLoaded(List<PhotoModel> list) {
                setPhotos(list);
            }
        });
        photoLoader.loadAlbums(new PhotoLoader.AlbumCallback() {
            @Override
            public void onAlbumsLoaded(List<AlbumModel> list) {
                albums.clear();
                albums.addAll(list);
                albumAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showAlbum(AlbumModel album) {
        // The button shows the name of the album currently in the grid.
        albumButton.setText(album.getName());
        photoLoader.loadPhotosInAlbum(album.getId(), new PhotoLoader.PhotoCallback() {
            @Override
            public void onPhotosLoaded(List<PhotoModel> list) {
                setPhotos(list);
            }
        });
    }

    /**
     * Photos already ticked stay ticked when they show up again in another album.
     */
    private void setPhotos(List<PhotoModel> list) {
        photos.clear();
        for (PhotoModel photo : list) {
            // Matching is by original path; photos that are not type 1 are always added as given.
            PhotoModel chosen = findSelected(photo.getOriginalPath());
            // If a ticked photo has the same path, the ticked instance replaces the new one. The
            // grid then shows it as checked, and unticking removes that same object from selected.
            photos.add(photo.getType() == 1 && chosen != null ? chosen : photo);
        }
        photoAdapter.notifyDataSetChanged();
    }

    private PhotoModel findSelected(String path) {
        for (PhotoModel photo : selected) {
            // A selected photo with a null path never matches.
            if (photo.getOriginalPath() != null && photo.getOriginalPath().equals(path)) {
                return photo;
            }
        }
        return null;
    }

    @Override
    public void onItemClick(int position) {
        PhotoModel photo = photos.get(position);
        // The type 0 cell starts the camera instead of a preview.
        if (photo.getType() == 0) {
            takePhoto();
            return;
        }
        // Only type 1 photos are collected, and the index counts only those. For a grid of
        // [camera, A, B, C], tapping B gives paths [A, B, C] and index 1.
        ArrayList<String> paths = new ArrayList<>();
        int index = 0;
        for (PhotoModel item : photos) {
            if (item.getType() == 1) {
                if (item == photo) {
                    index = paths.size();
                }
                paths.add(item.getOriginalPath());
            }
        }
        startActivity(new Intent(this, PhotoPreviewActivity.class)
                .putStringArrayListExtra(PhotoPreviewActivity.EXTRA_PATHS, paths)
                .putExtra(PhotoPreviewActivity.EXTRA_INDEX, index));
    }

    @Override
    public void onPhotoChecked(PhotoModel photoModel, CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            // Unticking drops the photo from selected, then refreshes the button label.
            selected.remove(photoModel);
        } else if (params.crop) {
            // Cropping works on one photo: ticking it goes straight on.
            photoModel.setChecked(false);
            // The grid is redrawn without the tick, the single photo goes to finishWithPhotos, and
            // selected is left as it was.
            photoAdapter.notifyDataSetChanged();
            ArrayList<PhotoModel> one = new ArrayList<>();
            one.add(photoModel);
            finishWithPhotos(one);
            return;
        } else if (selected.size() >= params.maxCount) {
            // At the limit the tick is undone and a toast is shown. With maxCount 9 and 9 photos
            // already ticked, a tenth tick is refused.
            photoModel.setChecked(false);
            photoAdapter.notifyDataSetChanged();
            ViewUtils.showToast(this, "最多只能选择" + params.maxCount + "张图片");
        } else {
            selected.add(photoModel);
        }
        // The crop branch returns before this line, because the screen is finishing.
        updateDoneButton();
    }

    private void updateDoneButton() {
        doneButton.setEnabled(!selected.isEmpty());
        // With 3 photos ticked and maxCount 9, the label reads "完成(3/9)".
        doneButton.setText(selected.isEmpty() ? "完成" : "完成(" + selected.size() + "/" + params.maxCount + ")");
    }

    private void takePhoto() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // getExternalFilesDir returns null when external storage is unavailable; internal app
            // storage is used instead.
            dir = getFilesDir();
        }
        dir.mkdirs();
        // The file name is built from the current time in milliseconds.
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The authority is the package name plus ".fileprovider", and it has to match a
        // FileProvider declared for this app.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to the URI and read from it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // When no camera app is present, only a toast is shown; cameraFile stays set but is
            // never read.
            ViewUtils.showToast(this, "没有可用的相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            // A cancelled camera run or other result leaves the picker open.
            return;
        }
        // An empty or missing file (length 0) is ignored, so nothing is returned.
        if (requestCode == REQUEST_CAMERA && cameraFile != null && cameraFile.length() > 0) {
            PhotoModel photo = new PhotoModel();
            // A camera shot becomes a type 1 photo and goes through finishWithPhotos, so crop mode
            // applies to it as well.
            photo.setType(1);
            photo.setOriginalPath(cameraFile.getAbsolutePath());
            ArrayList<PhotoModel> one = new ArrayList<>();
            one.add(photo);
            finishWithPhotos(one);
        }
    }

    private void finishWithPhotos(ArrayList<PhotoModel> result) {
        if (!params.crop) {
            // Without cropping, the photos are returned as they are.
            deliver(result);
            return;
        }
        // Only the first photo is cropped; both crop paths pass a single-item list.
        PhotoModel photo = result.get(0);
        File dir = new File(getCacheDir(), "crop");
        dir.mkdirs();
        File cropFile = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        // thumbPath is set before the thread starts, so the result can name a file that does not
        // exist yet.
        photo.setThumbPath(cropFile.getAbsolutePath());
        cropInBackground(photo.getOriginalPath(), cropFile, params.aspectX, params.aspectY);
        // The result is set and the screen finishes without waiting for the crop.
        deliver(result);
    }

    private void deliver(ArrayList<PhotoModel> result) {
        setResult(RESULT_OK, new Intent().putExtra("imgUrlList", result));
        finish();
    }

    /**
     * Centre crop to the aspect ratio, scaled down to at most width x height. The file appears
     * under its final name only once it is complete.
     */
    private void cropInBackground(final String source, final File target, final int width, final int height) {
        // Uses the application context, because the thread keeps running after this activity
        // finishes in deliver.
        final ImageLoader imageLoader = new ImageLoader(getApplicationContext());
        new Thread() {
            @Override
            public void run() {
                // The decode size is bounded by the aspect values; a null result means the source
                // could not be decoded.
                Bitmap bitmap = imageLoader.loadBitmap(source, width, height);
                // Output is written to a ".tmp" sibling first and renamed at the end.
                File temp = new File(target.getParentFile(), target.getName() + ".tmp");
                if (bitmap == null) {
                    // Not an image Android can decode: the original is handed on as it is, so
                    // PhotoPicker does not wait for the crop forever.
                    copy(new File(source), temp);
                    temp.renameTo(target);
                    return;
                }
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                int cropW = w;
                // The crop uses the full width first and falls back to the full height if that is
                // too tall. For aspect 400:400 and an 800 x 600 bitmap, cropH = 800 * 400 / 400 =
                // 800, which is more than 600. So cropH becomes 600 and cropW becomes 600. The
                // long cast keeps the product from overflowing an int.
                int cropH = (int) ((long) w * height / width);
                if (cropH > h) {
                    cropH = h;
                    cropW = (int) ((long) h * width / height);
                }
                // Centred offsets: for the 800 x 600 example the crop starts at (100, 0).
                Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
                if (cropW > width) {
                    // Only crops wider than the target are scaled. The 600 x 600 crop becomes 400
                    // x 400; because the crop already has the target ratio, the shape is kept
                    // apart from rounding.
                    cropped = Bitmap.createScaledBitmap(cropped, width, height, true);
                }
                BitmapUtils.saveBitmap(cropped, temp.getAbsolutePath());
                temp.renameTo(target);
            }
        }.start();
    }

    /**
     * Byte copy used when decoding fails. IOExceptions are only printed, and the caller still
     * renames whatever was written.
     */
    private static void copy(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
