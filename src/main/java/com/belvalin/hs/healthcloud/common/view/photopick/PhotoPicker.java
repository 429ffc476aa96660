/*
 * Starts the app's photo-picking activity for a Fragment or Activity, passing PickParams as an
 * extra, and turns the result into a list for a PhotoLoader.PhotoCallback. The caller must forward
 * its onActivityResult here. With cropping on, the callback waits until the first photo's
 * thumbnail file has data; otherwise PhotoLoader generates thumbnails behind a loading dialog. The
 * compressing flag covers both waits and makes new picks show a toast instead of starting. The
 * static helpers map a path to a MediaStore URI and build a crop intent.
 */
package com.belvalin.hs.healthcloud.common.view.photopick;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.belvalin.hs.healthcloud.common.callback.PhotoLoader;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class PhotoPicker
{
  private PhotoLoader compressor;
  private boolean compressing;
  private Activity activity;
  private Activity resultActivity;//用于接收结果回调的Activity
  private PickParams pickParams;
  private Fragment fragment;
  /**
   * Built with the no-argument constructor, so messages run on the looper of the thread that
   * creates the picker. Only what 1 shows a toast.
   */
  Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      if (msg.what == 1)
        ViewUtils.showToast(activity,"\u56fe\u7247\u6b63\u5728\u88c1\u526a\u4e2d\uff0c\u8bf7\u7a0d\u540e...");
    }
  };

  public static class PickParams implements Serializable
  {
    /**
     * 拍照或者选照片后是否裁剪照片
     */
    public boolean crop;
    /**
     * 单次选照片最大数量
     */
    public int maxCount = 6;

    /**
     * Uses the screen size with floors of 720 wide and 1080 high: a 480 by 800 screen gives 720 by
     * 1080, while a 1440 by 2560 screen keeps its own size.
     */
    public int aspectX = DeviceUtils2.getScreenWidth() >= 720 ? DeviceUtils2.getScreenWidth() : 720;
    public int aspectY = DeviceUtils2.getScreenHeight() >=1080 ? DeviceUtils2.getScreenHeight() : 1080;
  }

  public PhotoPicker(Fragment fragment)
  {
    this.activity = fragment.getActivity();
    this.fragment = fragment;
    init();
  }

  public PhotoPicker(Activity activity)
  {
    this.activity = activity;
    this.resultActivity = activity;
    init();
  }

  private void init()
  {
    compressor = new PhotoLoader(activity);
    pickParams = new PickParams();
  }

  public void pickPhoto()
  {
    if (compressing){
      ViewUtils.showToast((Context)activity,"\u56fe\u7247\u6b63\u5728\u88c1\u526a\u4e2d\uff0c\u8bf7\u7a0d\u540e...");
      return;
    }
    Intent intent = new Intent(activity.getPackageName() + ".PICK_PHOTO");
    intent.putExtra("param", pickParams);
    // The fragment takes precedence, so the result arrives in the fragment's onActivityResult.
    if (fragment != null)
      fragment.startActivityForResult(intent, 3001);
    else if (resultActivity != null)
      resultActivity.startActivityForResult(intent, 3001);
  }

  public void pickPhotoWithRequestCode(int requestCode)
  {
    if (compressing){
      ViewUtils.showToast((Context)activity,"\u56fe\u7247\u6b63\u5728\u88c1\u526a\u4e2d\uff0c\u8bf7\u7a0d\u540e...");
      return;
    }
    Intent intent = new Intent(activity.getPackageName() + ".PICK_PHOTO");
    intent.putExtra("param", pickParams);
    // onActivityResult only handles code 3001, so results for any other code must be handled by
    // the caller.
    if (fragment != null)
      fragment.startActivityForResult(intent, requestCode);
    else if (resultActivity != null)
      resultActivity.startActivityForResult(intent, requestCode);
  }

  public void setCropSize(int aspectX, int aspectY)
  {
    this.pickParams.aspectX = aspectX;
    this.pickParams.aspectY = aspectY;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data, final PhotoLoader.PhotoCallback callback)
  {
    // Only a successful result for code 3001 goes on. data must then carry imgUrlList, and an
    // absent or empty list ends the call without invoking the callback.
    if (resultCode != android.app.Activity.RESULT_OK || requestCode != 3001)
      return;
    Bundle extras = data.getExtras();
    final List photos = (List)extras.getSerializable("imgUrlList");
    if (photos == null || photos.isEmpty())
    {
      return;
    }
    if (pickParams.crop){
      //已经裁剪过的图片要使用缩略图
      final File thumbFile = new File(((PhotoModel)photos.get(0)).getThumbPath());
      // A missing file has length 0, so it also takes the waiting branch. The callback is not
      // null-checked on either crop path.
      if (thumbFile.length() > 0){
        //缩略图已存在,直接回调
        callback.onPhotosLoaded(photos);
      }else{
        //缩略图还未保存完,开线程等待图片保存完毕后回调onPhotosLoaded
        new Thread(){
          @Override
          public void run()
          {
            super.run();
            compressing = true;
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
            // Polls every 300 ms with no limit; an interrupt is only printed and the loop
            // continues.
            while (thumbFile.length() == 0){//等待图片保存完毕...
              try {
                Thread.sleep(300);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
            // Posted to the main looper so the caller receives the list on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
              @Override
              public void run()
              {
                callback.onPhotosLoaded(photos);
                compressing = false;
                Message doneMsg = handler.obtainMessage();
                doneMsg.what = 2;
                handler.sendMessage(doneMsg);
              }
            });
          }
        }.start();
      }
      return;
    }

    Dialog pd = ViewUtils.showLoadingDialog(activity);
    if (pd != null)
    {
      pd.setCancelable(false);
    }
    compressing = true;
    // The null-checked callback receives the list PhotoLoader produced at aspectX by aspectY, not
    // the original extras.
    compressor.generateThumbnails(photos, pickParams.aspectX, pickParams.aspectY, new PhotoLoader.PhotoCallback()
    {
      @Override
      public void onPhotosLoaded(List<PhotoModel> photos)
      {
        compressing = false;
        ViewUtils.dismissLoadingDialog(activity);
        if (callback != null)
        {
          callback.onPhotosLoaded(photos);
        }
      }
    });
  }

  public static Uri getImageUri(Context context, String path)
  {
    ContentResolver cr = context.getContentResolver();

    // A row whose data column equals the path returns the external images base URI with its id
    // appended; for example, id 42 gives a URI ending in /42.
    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, "_data=? ",
        new String[]{path}, null);
    if ((cursor != null) && (cursor.moveToFirst()))
    {

      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
      cursor.close();
      Uri baseUri = Uri.parse("content://media/external/images/media");
      return Uri.withAppendedPath(baseUri, "" + id);
    }


    if (cursor != null)
      cursor.close();

    // An unindexed file that exists is inserted as a new row and that URI is returned; a file
    // absent from disk gives null.
    if (new File(path).exists())
    {
      ContentValues values = new ContentValues();
      values.put("_data", path);
      return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    return null;
  }

  public static Intent createCropIntent(Context context, String sourcePath, String outputPath, PhotoPicker.PickParams cropParams)
  {
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(getImageUri(context, sourcePath), "image/*");
    intent.putExtra("crop", "true");
    intent.putExtra("aspectX", cropParams.aspectX);
    intent.putExtra("aspectY", cropParams.aspectY);
    intent.putExtra("outputX", cropParams.aspectX);
    intent.putExtra("outputY", cropParams.aspectY);
    // With return-data false, the crop result goes to the output URI as a JPEG; the requested
    // output size equals the aspect values.
    intent.putExtra("return-data", false);
    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    intent.putExtra("output", getImageUri(context, outputPath));
    return intent;
  }

  /**
   * 拍照或者选照片后是否裁剪照片
   */
  public void setCropEnabled(boolean crop){
    this.pickParams.crop = crop;
    // Enabling crop forces a single photo, while disabling it leaves maxCount at 1 until
    // setMaxCount changes it.
    if (crop)pickParams.maxCount = 1;
  }

  /**
   * 选照片最大数量
   */
  public void setMaxCount(int maxCount)
  {
    pickParams.maxCount = maxCount;
    // While crop is on, any requested count becomes 1, whatever the call order.
    if (pickParams.crop)pickParams.maxCount = 1;
  }

}
