/*
 * Lets the user pick, crop and upload a new profile picture, then refreshes the avatar on screen.
 * The owning activity calls onClick to open the picker and must forward its onActivityResult
 * arguments to onPhotoResult. The picker then hands back the chosen photo, which is uploaded and
 * registered through UserManager.updateHeadPhoto. After that it is drawn into the avatar view and
 * written to the cached user, and a UserUpdateEvent is posted so other screens can redraw.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.app.Activity;
import android.content.Intent;

import com.belvalin.hs.healthcloud.common.callback.PhotoLoader;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoPicker;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.ImageUploader;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.User;
import com.belvalin.hs.healthcloudcp.patient.entity.event.UserUpdateEvent;

import java.util.List;

import de.greenrobot.event.EventBus;

public class AvatarPicker {

    private Activity activity;

    private PhotoPicker photoPicker;

    private CircleImageView avatarView;

    public AvatarPicker(Activity activity, CircleImageView avatar) {
        this.activity = activity;
        photoPicker = new PhotoPicker(activity);
        this.avatarView = avatar;
    }

    public void onPhotoResult(int requestCode, int resultCode, Intent data) {
        photoPicker.onActivityResult(requestCode, resultCode, data, new PhotoLoader.PhotoCallback() {
            @Override
            public void onPhotosLoaded(final List<PhotoModel> photos) {
                // Only the first photo is used; onClick caps the picker at one, so the list is
                // expected to hold a single cropped image.
                new ImageUploader(activity).upload(photos.get(0).getThumbPath(), new ToastCallback<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        ViewUtils.showLoadingDialog(activity, "头像上传中");
                    }

                    @Override
                    public void onSuccess(String uid) {
                        super.onSuccess(uid);
                        // A null upload result ends the chain here: no head-photo update is made,
                        // and onFinish still closes the loading dialog.
                        if (uid != null) {
                            UserManager.getInstance().updateHeadPhoto(uid, new ToastCallback<User>() {
                                @Override
                                public void onSuccess(User result) {
                                    super.onSuccess(result);
//                                            更新头像界面
                                    ImageLoader imageLoader = new ImageLoader(activity);
                                    imageLoader.display(avatarView, photos.get(0).getThumbPath(), R.mipmap.ic_default_user);

                                    // The cached user gets the local thumbnail path, not the uid
                                    // string returned by the upload.
                                    UserManager.getInstance().getUser().avatar = photos.get(0).getThumbPath();

                                    EventBus.getDefault().post(new UserUpdateEvent());
                                }
                            });
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ViewUtils.dismissLoadingDialog(activity);
                    }
                });
            }
        });
    }

    public void onClick() {
        com.belvalin.hs.healthcloud.common.util.ToastHelper.showToast(activity,"JkyMyHeadPortrait");
        // One photo, cropped to a 500 by 500 square, which is what onPhotoResult relies on when it
        // reads only the first entry.
        photoPicker.setMaxCount(1);
        photoPicker.setCropEnabled(true);
        photoPicker.setCropSize(500, 500);
        photoPicker.pickPhoto();
    }
}
