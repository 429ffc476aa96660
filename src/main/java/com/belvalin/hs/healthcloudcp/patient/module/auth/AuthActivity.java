/*
 * Collects a real name, an ID number and up to three photos for identity verification, then
 * uploads photos and submits the data. Each of the three slots (zm, fm, hz) owns a PhotoPicker
 * started with its own request code. onActivityResult routes each result back to its slot, storing
 * the thumbnail path and setting the slot's selected flag. The two text watchers and the hz photo
 * result together enable the submit button only when both fields are filled and an hz photo
 * exists. Submit validates the input and starts the upload chain in uploadImage; its last step
 * calls uploadAuthInfo, which on success opens AuthResultActivity and closes this screen.
 */
package com.belvalin.hs.healthcloudcp.patient.module.auth;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.PhotoLoader;
import com.belvalin.hs.healthcloud.common.callback.ResponseCallback;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoPicker;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.ImageUploader;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.AuthStatus;

import java.util.List;

public class AuthActivity extends BaseActivity implements View.OnClickListener {
    private EditText realNameEdit, idNumberEdit;
    private TextView zmSampleText, fmSampleText, hzSampleText;
    private ImageView zmAddButton;
    private RelativeLayout zmAddLayout;
    private ImageView zmImage, fmAddImage, hzAddImage;
    private RelativeLayout fmLayout;
    private ImageView fmImage;
    private RelativeLayout hzLayout;
    private Button submitButton;
    private ImageView hzImage;
    /**
     * One picker per photo slot, each limited in onInitialize to one photo cropped to 1920 by
     * 1920.
     */
    private PhotoPicker zmPicker, fmPicker, hzPicker;
    private ImageLoader imageLoader;
    /**
     * Thumbnail paths from the latest pick in each slot; these are the files uploadImage sends,
     * and each stays null until its slot has a photo.
     */
    private String zmThumbPath, fmThumbPath, hzThumbPath;
    /**
     * Results of the pic1, pic2 and pic3 upload steps, set in uploadImage's success handler and
     * passed as they stand to identify.
     */
    private String zmUrl, fmUrl, hzUrl;
    /**
     * Set true once a photo loads into the slot and never reset; only hzSelected is checked by
     * validation and by the submit-button logic.
     */
    private boolean zmSelected, fmSelected, hzSelected;
    /**
     * Copies of the field text taken in validateInput and when an hz photo loads; uploadAuthInfo
     * sends these copies, not the live field text.
     */
    private String realName, idNumber;
    /**
     * Entity handed to AuthResultActivity after a successful submit; it comes from the
     * "is_re_auth" extra when re-applying, otherwise onInitialize creates an empty one.
     */
    private AuthStatus authStatus;

    /**
     * Shows a dialog whose image background is the given drawable resource, as an example of the
     * photo to take; its close text dismisses it.
     */
    private void showSampleDialog(int id) {
        View rootView = View.inflate(this, R.layout.layout_auth_sample, null);
        final Dialog dialog = ViewUtils.showDialog(this, rootView);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_auth_sample);
        imageView.setBackgroundResource(id);
        TextView textView = (TextView) rootView.findViewById(R.id.tv_close);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Uploads run one after another: "pic1" then "pic2" then "pic3", each started from the
     * previous one's success, and the last one submits the form. "pic1" and "pic3" show the
     * loading dialog and only "pic3" hides it on finish; submit starts the chain at "pic3".
     */
    private void uploadImage(String path, final String picKey) {
        ImageUploader imageUploader = new ImageUploader(this);
        imageUploader.upload(path, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Only the chain's entry points show the loading dialog; pic2 runs while the
                // dialog shown for pic1 is still up, because pic1's finish does not hide it.
                if (picKey.equals("pic1") || picKey.equals("pic3")) {
                    Dialog dialog = ViewUtils.showLoadingDialog(AuthActivity.this, "图片上传中");
                    // showLoadingDialog may return null, so the flag is only set on a real dialog;
                    // it keeps a touch outside from cancelling the dialog mid-upload.
                    if (dialog != null)
                        dialog.setCanceledOnTouchOutside(false);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (picKey.equals("pic3"))
                    ViewUtils.dismissLoadingDialog(AuthActivity.this);
            }

            @Override
            public void onSuccess(String retObject) {
                super.onSuccess(retObject);
                // A null result ends the chain here: no further upload starts and uploadAuthInfo
                // is not called.
                if (retObject != null) {
                    if (picKey.equals("pic1")) {
                        zmUrl = retObject;
                        uploadImage(fmThumbPath, "pic2");
                    } else if (picKey.equals("pic2")) {
                        fmUrl = retObject;
                        uploadImage(hzThumbPath, "pic3");
                    } else if (picKey.equals("pic3")) {
                        hzUrl = retObject;
                        uploadAuthInfo();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // Any failing step hides the dialog, and the chain stops because the next step is
                // only started from onSuccess.
                super.onError(e);
                ViewUtils.dismissLoadingDialog(AuthActivity.this);
            }
        });
    }

    private void uploadAuthInfo() {
        // Sends the cached realName and idNumber together with zmUrl, fmUrl and hzUrl as they
        // currently stand.
        UserManager.getInstance().identify(realName, idNumber, zmUrl, fmUrl, hzUrl, new ToastCallback<AuthStatus>() {
            @Override
            public void onStart() {
                super.onStart();
                Dialog dialog = ViewUtils.showLoadingDialog(AuthActivity.this, "提交数据");
                if (dialog != null)
                    dialog.setCanceledOnTouchOutside(false);
            }

            @Override
            public void onFinish() {
                ViewUtils.dismissLoadingDialog(AuthActivity.this);
                super.onFinish();
            }

            @Override
            public void onSuccess(AuthStatus ret) {
                super.onSuccess(ret);
                // Only name and personcard are taken from the response; status is forced to 0 and
                // desc cleared, so the result screen renders this entity by status 0 rather than
                // by any server-side status.
                authStatus.name = ret.name;
                authStatus.personcard = ret.personcard;
                authStatus.status = 0;
                authStatus.desc = "";
                // The result screen is started before this activity finishes, so Back from it does
                // not come back to this form.
                startActivity(new Intent(AuthActivity.this, AuthResultActivity.class).putExtra(AuthResultActivity.EXTRA_ENTITY, authStatus));
                finish();
            }
        });
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        // Present only when AuthResultActivity reopens this screen after a failed check; then only
        // the name is pre-filled and the ID must be typed again. realNameEdit must already be
        // bound by findViews at this point.
        authStatus = (AuthStatus) getIntent().getSerializableExtra("is_re_auth");
        zmPicker = new PhotoPicker(this);
        zmPicker.setMaxCount(1);
        zmPicker.setCropSize(1920, 1920);
        fmPicker = new PhotoPicker(this);
        fmPicker.setMaxCount(1);
        fmPicker.setCropSize(1920, 1920);
        hzPicker = new PhotoPicker(this);
        hzPicker.setMaxCount(1);
        hzPicker.setCropSize(1920, 1920);
        imageLoader = new ImageLoader(this);
        if (authStatus != null) {
            realNameEdit.setText(authStatus.name);
        } else {
            // A fresh entity, so uploadAuthInfo always has an object to fill.
            authStatus = new AuthStatus();
        }
    }

    /**
     * Also caches the trimmed-free text of both fields into realName and idNumber, which
     * uploadAuthInfo sends. Passes only with both fields non-empty, an ID of at least 18
     * characters that IdCardUtil accepts, and a photo chosen in the hz slot.
     */
    private boolean validateInput() {
        realName = realNameEdit.getText().toString();
        idNumber = idNumberEdit.getText().toString();
        String tips = null;
        // The name is tested after trimming but the ID is not, so an ID made only of spaces passes
        // this test and reaches the next one.
        if (TextUtils.isEmpty(realName.trim()) || TextUtils.isEmpty(idNumber))
            tips = "请输入完整信息";
        else if (!IdCardUtil.isValidIdCard(idNumber) || idNumber.length() < 18)
            tips = "请输入正确的身份证号";
        else if (!hzSelected)
            tips = "请上传图片";
        if (tips == null)
            return true;
        // Only the first failing message is shown, in the order: empty fields, bad ID, missing
        // photo.
        ViewUtils.showToast(this, tips);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, leaving the slot's earlier photo, path and flag untouched.
        if (resultCode == RESULT_OK) {
            // Request codes 0, 1 and 2 match the codes onClick passes to pickPhotoWithRequestCode
            // for zm, fm and hz; every picker is then handed 3001, whatever the slot.
            switch (requestCode) {
                case 0:
                    zmPicker.onActivityResult(3001, resultCode, data,
                            new PhotoLoader.PhotoCallback() {
                                @Override
                                public void onPhotosLoaded(List<PhotoModel> images) {
                                    // Swaps the add placeholder for the preview and records the
                                    // thumbnail; get(0) is the only photo because each picker
                                    // allows one.
                                    zmAddLayout.setVisibility(View.GONE);
                                    zmImage.setVisibility(View.VISIBLE);
                                    imageLoader.display(zmImage, images.get(0).getThumbPath());
                                    zmThumbPath = images.get(0).getThumbPath();
                                    zmSelected = true;
                                }
                            });
                    break;
                case 1:
                    fmPicker.onActivityResult(3001, resultCode, data,
                            new PhotoLoader.PhotoCallback() {
                                @Override
                                public void onPhotosLoaded(List<PhotoModel> images) {
                                    fmLayout.setVisibility(View.GONE);
                                    fmImage.setVisibility(View.VISIBLE);
                                    imageLoader.display(fmImage, images.get(0).getThumbPath());
                                    fmThumbPath = images.get(0).getThumbPath();
                                    fmSelected = true;
                                }
                            });
                    break;
                case 2:
                    hzPicker.onActivityResult(3001, resultCode, data,
                            new PhotoLoader.PhotoCallback() {
                                @Override
                                public void onPhotosLoaded(List<PhotoModel> images) {
                                    hzLayout.setVisibility(View.GONE);
                                    hzImage.setVisibility(View.VISIBLE);
                                    imageLoader.display(hzImage, images.get(0).getThumbPath());
                                    hzThumbPath = images.get(0).getThumbPath();
                                    hzSelected = true;
                                    // Re-reads both fields because this photo is the last
                                    // condition for submitting; this path can only enable the
                                    // button, and disabling is left to the watchers.
                                    realName = realNameEdit.getText().toString();
                                    idNumber = idNumberEdit.getText().toString();
                                    if (!TextUtils.isEmpty(realName.trim()) && !TextUtils.isEmpty(idNumber))
                                        submitButton.setEnabled(true);
                                }
                            });
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sample_zm:
                showSampleDialog(R.mipmap.ic_auth_zm);
                break;
            case R.id.tv_sample_fm:
                showSampleDialog(R.mipmap.ic_auth_fm);
                break;
            case R.id.tv_sample_hz:
                showSampleDialog(R.mipmap.ic_auth_zm_01);
                break;
            case R.id.iv_zm_add:
            // Tapping the placeholder or the shown photo reopens the picker, so a photo can be
            // replaced; a new pick overwrites that slot's thumbnail path.
            case R.id.iv_show_big_zm:
                zmPicker.pickPhotoWithRequestCode(0);
                break;
            case R.id.iv_fm_add:
            case R.id.iv_show_big_fm:
                fmPicker.pickPhotoWithRequestCode(1);
                break;
            case R.id.iv_hz_add:
            case R.id.iv_show_big_hz:
                hzPicker.pickPhotoWithRequestCode(2);
                break;
            case R.id.btn_apply:
                // validateInput must run first because it also refreshes realName and idNumber,
                // which uploadAuthInfo reads at the end of the chain.
                if (validateInput())
                    uploadImage(hzThumbPath, "pic3");
                break;
        }
    }

    @Override
    protected void initViews() {
        titleBar.setTitle("实名认证");
        // setContentView must come before findViews, which looks up views in this layout.
        setContentView(R.layout.activity_auth);
        findViews();
    }

    public void findViews() {
        realNameEdit = (EditText) findViewById(R.id.et_real_name);
        idNumberEdit = (EditText) findViewById(R.id.et_identify_number);
        zmSampleText = (TextView) findViewById(R.id.tv_sample_zm);
        zmSampleText.setOnClickListener(this);
        zmAddButton = (ImageView) findViewById(R.id.iv_zm_add);
        zmAddButton.setOnClickListener(this);
        fmSampleText = (TextView) findViewById(R.id.tv_sample_fm);
        fmSampleText.setOnClickListener(this);
        fmAddImage = (ImageView) findViewById(R.id.iv_fm_add);
        fmAddImage.setOnClickListener(this);
        hzSampleText = (TextView) findViewById(R.id.tv_sample_hz);
        hzSampleText.setOnClickListener(this);
        hzAddImage = (ImageView) findViewById(R.id.iv_hz_add);
        hzAddImage.setOnClickListener(this);

        zmAddLayout = (RelativeLayout) findViewById(R.id.rl_show_add_zm);
        zmImage = (ImageView) findViewById(R.id.iv_show_big_zm);
        zmImage.setOnClickListener(this);
        fmLayout = (RelativeLayout) findViewById(R.id.rl_show_add_fm);
        fmImage = (ImageView) findViewById(R.id.iv_show_big_fm);
        fmImage.setOnClickListener(this);
        hzLayout = (RelativeLayout) findViewById(R.id.rl_show_add_hz);
        hzImage = (ImageView) findViewById(R.id.iv_show_big_hz);
        hzImage.setOnClickListener(this);
        // Each preview is 90% of the screen width, and its height is 0.7 of that width; a
        // 1080-pixel-wide screen gives 972 by 680 pixels (680.4 truncated by the int cast).
        int width = (int) (DeviceUtils2.getScreenWidth() * 0.9);
        int height = (int) (width * 0.7);
        // One LayoutParams object with XXL margins on all sides is shared by all three preview
        // images.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(getResources().getDimensionPixelOffset(R.dimen.XXL),
                getResources().getDimensionPixelOffset(R.dimen.XXL),
                getResources().getDimensionPixelOffset(R.dimen.XXL),
                getResources().getDimensionPixelOffset(R.dimen.XXL));
        zmImage.setLayoutParams(params);
        fmImage.setLayoutParams(params);
        hzImage.setLayoutParams(params);
        submitButton = (Button) findViewById(R.id.btn_apply);
        submitButton.setOnClickListener(this);
        // Starts disabled; the watchers and the hz photo result turn it on.
        submitButton.setEnabled(false);

        realNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String name = s.toString().trim();
                    // Enables only when the trimmed name and the untrimmed ID text are non-empty
                    // and an hz photo is chosen; otherwise disables.
                    if (!TextUtils.isEmpty(name) &&
                            !TextUtils.isEmpty(idNumberEdit.getText().toString()) &&
                            hzSelected) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                    // Limit the name to 36 bytes
                    if (name.getBytes().length > 0x24) {
                        // getBytes uses the platform default charset, so under UTF-8 a
                        // 13-character Chinese name (39 bytes) is cut; the text written back is
                        // the trimmed name. setText runs this watcher again on the shortened text,
                        // and setSelection puts the cursor at its end.
                        String result = IdCardUtil.truncateByBytes(name, 0x24);
                        realNameEdit.setText(result);
                        realNameEdit.setSelection(result.length());
                    }
                }
            }
        });

        idNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Unlike the name watcher, this one trims both fields before testing them, and
                    // it puts no limit on the ID's length.
                    if (!TextUtils.isEmpty(s.toString().trim()) &&
                            !TextUtils.isEmpty(realNameEdit.getText().toString().trim()) &&
                            hzSelected) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                }
            }
        });
    }
}
