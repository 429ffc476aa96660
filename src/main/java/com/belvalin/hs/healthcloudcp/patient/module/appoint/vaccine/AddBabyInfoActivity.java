/*
 * Creates or edits a family member record held in babyInfo. The record comes from the "baby_info"
 * extra, and the "type" extra chooses between add and edit titles and layout. Edit mode with a
 * record also gets a delete action. Existing values prefill the views; name, gender and birthday
 * may be locked depending on informationSources and the card code fields. Edits flow into babyInfo
 * from the name watcher, the gender and birthday picker callbacks, AddressActivity results
 * (request codes 1000 and 1001) and the avatar upload. Save reads the phone, requires six fields,
 * calls mergeMemberInfo, then finishes and posts BabyChangeEvent.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint.vaccine;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import de.greenrobot.event.EventBus;
import com.belvalin.hs.healthcloud.common.callback.PhotoLoader;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoPicker;
import com.belvalin.hs.healthcloud.common.view.wheelview.GenderWheel;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.ImageUploader;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.api.PickerFactory;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.BabyInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.event.BabyChangeEvent;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.PatientInfoFormatter;
import com.belvalin.hs.healthcloudcp.patient.module.main.address.AddressActivity;

import java.util.List;

/**
 * Description: 添加或编辑家人信息页面
 */
public class AddBabyInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTips;
    private View viewDivider;
    private View space;
    private CircleImageView civAvatar;
    private ImageView ivArrow1;
    private EditText etName;
    private EditText etPhone;
    private TextView tvSex;
    private RelativeLayout rlSex;
    /**
     * 出生日期
     */
    private TextView tvBirthday;
    private RelativeLayout rlBirthday;
    /**
     * 户籍地址
     */
    private TextView tvRegisterAddress;
    private RelativeLayout rlRegisterAddress;
    /**
     * 现住地址
     */
    private TextView tvNowAddress;
    private RelativeLayout rlNowAddress;
    private ImageView ivArrow5;
    private ImageView ivArrow6;
    private Button btnSave;

    /**
     * Address parts for the registered address (permanent*) and the current address (present*).
     * They are sent to AddressActivity as extras when a row is tapped. They are refilled from its
     * result and from the incoming record, so the address screen reopens with the last values.
     * Each starts as an empty string.
     */
    public String permanentDistrictCode = "";
    public String permanentStreetCode = "";
    public String permanentStreetName = "";
    public String permanentVillage = "";
    public String permanentOtherAddress = "";
    public String permanentDisplayAddress = "";
    public String presentDistrictCode = "";
    public String presentStreetCode = "";
    public String presentStreetName = "";
    public String presentOtherAddress = "";
    public String presentDisplayAddress = "";
    public String presentVillage = "";

    /**
     * Either "add" or "edit". Any other value or a missing extra skips both branches, so no title
     * or divider change is made.
     */
    private String type;

    /**
     * The record being edited and the payload for mergeMemberInfo. Watchers and callbacks write
     * into it directly, so it must be non-null before any of them fire. onInitialize ensures this
     * by creating one when the intent carries none.
     */
    private BabyInfo babyInfo;
    private PatientApi babyPresenter;
    private PickerFactory sexBirthdayPicker;
    private PhotoPicker photoPicker;
    /**
     * True when no save request is in flight. The mergeMemberInfo callbacks set it false in
     * onStart and back to true in onFinish.
     */
    private boolean submitting = true;

    @SuppressLint("WrongViewCast")
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_add_baby_info);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        viewDivider = findViewById(R.id.view_divider);
        space = findViewById(R.id.space);
        civAvatar = (CircleImageView) findViewById(R.id.civ_avatar);
        ivArrow1 = (ImageView) findViewById(R.id.iv_arrow1);
        civAvatar.setOnClickListener(this);
        ivArrow1.setOnClickListener(this);
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        rlSex = (RelativeLayout) findViewById(R.id.rl_sex);
        rlSex.setOnClickListener(this);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        rlBirthday = (RelativeLayout) findViewById(R.id.rl_birthday);
        rlBirthday.setOnClickListener(this);
        tvRegisterAddress = (TextView) findViewById(R.id.tv_register_address);
        rlRegisterAddress = (RelativeLayout) findViewById(R.id.rl_register_address);
        rlRegisterAddress.setOnClickListener(this);
        tvNowAddress = (TextView) findViewById(R.id.tv_now_address);
        rlNowAddress = (RelativeLayout) findViewById(R.id.rl_now_address);
        rlNowAddress.setOnClickListener(this);
        btnSave = (Button) findViewById(R.id.btn_next);
        btnSave.setOnClickListener(this);
        ivArrow5 = (ImageView) findViewById(R.id.iv_arrow5);
        ivArrow6 = (ImageView) findViewById(R.id.iv_arrow6);
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Keeps the name within 36 bytes of its default encoding. On Android that is UTF-8,
            // where a Chinese character takes 3 bytes, so 12 such characters (36 bytes) pass and
            // 13 (39 bytes) are cut by IdCardUtil.truncateByBytes. The caret then moves to the
            // end. The trimmed text is stored in babyInfo.name on every change, including changes
            // made by setText.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    String content = editable.toString().trim();
                    if (content.getBytes().length > 36) {
                        etName.setText(content = IdCardUtil.truncateByBytes(content, 36));
                        etName.setSelection(content.length());
                    }
                    babyInfo.name = content;
                }
            }
        });
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        babyPresenter = new PatientApi();
        // The record may be absent. In that case the prefill block is skipped and a fresh BabyInfo
        // is created further down.
        babyInfo = (BabyInfo) getIntent().getSerializableExtra("baby_info");
        type = getIntent().getStringExtra("type");
        if ("add".equals(type)) {
            titleBar.setTitle("添加家人");
            viewDivider.setVisibility(View.VISIBLE);
            space.setVisibility(View.GONE);
        } else if ("edit".equals(type)) {
            titleBar.setTitle("编辑家人");
            viewDivider.setVisibility(View.GONE);
            space.setVisibility(View.VISIBLE);
            if (babyInfo != null) {
                // The delete action is added only in edit mode with a record present. Confirming
                // it calls deleteBaby with that record. Cancel does nothing beyond closing the
                // dialog.
                titleBar.addAction(new TitleBar.Action(R.mipmap.icon_delete) {

                    @Override
                    public void performAction(View v) {
                        ViewUtils.showConfirmDialog(AddBabyInfoActivity.this, "", "确定要删除该成员吗？", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteBaby(babyInfo, "adult");
                            }
                        }, "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }, false);
                    }
                });
            }
        }
        if (babyInfo != null) {
            // Shows the record's avatar, with ic_default_user as the fallback image.
            new ImageLoader(this).display(civAvatar, babyInfo.avatar, R.mipmap.ic_default_user);
            if (!TextUtils.isEmpty(babyInfo.name)) {
                etName.setText(babyInfo.name);
                // Source "0" locks the name. Records created by AddBabyActivity carry "1", so
                // their name stays editable.
                if ("0".equals(babyInfo.informationSources)) {// 不可编辑：姓名
                    etName.setClickable(false);
                    etName.setEnabled(false);
                } else {
                    etName.setClickable(true);
                    etName.setEnabled(true);
                }
                // The tc1 color is applied to every prefilled or chosen value in this screen, as
                // opposed to the layout's default styling.
                etName.setTextColor(getResources().getColor(R.color.tc1));
            }
            if (!TextUtils.isEmpty(babyInfo.mobile)) {
                etPhone.setText(babyInfo.mobile);
                // The phone stays editable whatever the record's source is.
                etPhone.setClickable(true);
                etPhone.setEnabled(true);
                etPhone.setTextColor(getResources().getColor(R.color.tc1));
            }
            if (!TextUtils.isEmpty(babyInfo.gender)) {
                tvSex.setText((PatientInfoFormatter.getGenderName(babyInfo.gender)));
                // Gender is locked, with its arrow removed and the row made unclickable, when the
                // source is "0" or either cardNo or cardType equals "01". AddBabyActivity copies
                // its card type into cardNo, so its default of "01" triggers this. The lock
                // applies only when a gender is already present; an empty gender leaves the row as
                // laid out.
                if ("0".equals(babyInfo.informationSources) || "01".equals(babyInfo.cardNo) || "01".equals(babyInfo.cardType)) {
                    ViewUtils.setCompoundDrawables(this, tvSex, 0, 0, 0, 0);
                    rlSex.setClickable(false);
                } else {
                    ViewUtils.setCompoundDrawables(this, tvSex, 0, 0, R.mipmap.ic_arrow, 0);
                    rlSex.setClickable(true);
                }
                tvSex.setTextColor(getResources().getColor(R.color.tc1));
            }
            if (!TextUtils.isEmpty(babyInfo.birthDate)) {
                tvBirthday.setText((PatientInfoFormatter.formatDateChinese(babyInfo.birthDate)));
                // Birthday follows the same locking rule as gender: a source of "0", or a card
                // code of "01", with a date already present.
                if ("0".equals(babyInfo.informationSources) || "01".equals(babyInfo.cardNo) || "01".equals(babyInfo.cardType)) {
                    ViewUtils.setCompoundDrawables(this, tvBirthday, 0, 0, 0, 0);
                    rlBirthday.setClickable(false);
                } else {
                    ViewUtils.setCompoundDrawables(this, tvBirthday, 0, 0, R.mipmap.ic_arrow, 0);
                    rlBirthday.setClickable(true);
                }
                tvBirthday.setTextColor(getResources().getColor(R.color.tc1));
            }
            // 户籍地址
            if (!TextUtils.isEmpty(babyInfo.permanentAllAddress)) {
                // Copies the stored address parts into the fields used for AddressActivity. The
                // street name joins permanentStreetName with permanentAddressCodeName when the
                // latter is non-empty; for example, "A" and "B" give "AB". The row keeps its click
                // listener, so the address can still be changed even though the arrow is removed.
                permanentDistrictCode = babyInfo.anPermanentDistrictCode;
                permanentStreetCode = babyInfo.anPermanentAddressCode;
                permanentStreetName = babyInfo.permanentStreetName
                        + (TextUtils.isEmpty(babyInfo.permanentAddressCodeName) ? "" : babyInfo.permanentAddressCodeName);
                permanentVillage = babyInfo.permanentHjdxng;
                permanentOtherAddress = babyInfo.permanentAddress;
                permanentDisplayAddress = babyInfo.permanentAllAddress;
                tvRegisterAddress.setTextColor(getResources().getColor(R.color.tc1));
                tvRegisterAddress.setText(permanentDisplayAddress);
                ViewUtils.setCompoundDrawables(this, tvRegisterAddress, 0, 0, 0, 0);
            }
            // 现在地址
            if (!TextUtils.isEmpty(babyInfo.presentAllAddress)) {
                // Same copying for the current address, using the present* record fields and
                // presentJzdxng for the village.
                presentDistrictCode = babyInfo.anPresentDistrictCode;
                presentStreetCode = babyInfo.anPresentAddressCode;
                presentStreetName = babyInfo.presentStreetName
                        + (TextUtils.isEmpty(babyInfo.presentAddressCodeName) ? "" : babyInfo.presentAddressCodeName);
                presentOtherAddress = babyInfo.presentAddress;
                presentDisplayAddress = babyInfo.presentAllAddress;
                presentVillage = babyInfo.presentJzdxng;
                tvNowAddress.setTextColor(getResources().getColor(R.color.tc1));
                tvNowAddress.setText(presentDisplayAddress);
                ViewUtils.setCompoundDrawables(this, tvNowAddress, 0, 0, 0, 0);
            }
        } else {
            babyInfo = new BabyInfo();
        }
        btnSave.setText("保存");
        btnSave.setEnabled(true);
        // The picker is limited to one photo, cropped to 500 by 500. onActivityResult reads only
        // the first photo it returns.
        photoPicker = new PhotoPicker(this);
        photoPicker.setMaxCount(1);
        photoPicker.setCropEnabled(true);
        photoPicker.setCropSize(500, 500);

        sexBirthdayPicker = new PickerFactory();
        // The gender label shows item.name, while babyInfo stores item.code. The birthday stores
        // birthDate, while the label shows birthDisplayDate. The label text is what gets passed
        // back to getBirthDatePicker on the next tap.
        sexBirthdayPicker.setListener(new PickerFactory.PickerListener() {
            @Override
            public void onSexSelected(GenderWheel.GenderItem item) {
                tvSex.setTextColor(getResources().getColor(R.color.tc1));
                tvSex.setText(item.name);
                babyInfo.gender = item.code;
            }

            @Override
            public void onBirthDateSelected(String birthDate, String birthDisplayDate) {
                tvBirthday.setTextColor(getResources().getColor(R.color.tc1));
                tvBirthday.setText(birthDisplayDate);
                babyInfo.birthDate = birthDate;
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_arrow1:
            case R.id.civ_avatar:
                photoPicker.pickPhoto();
                break;
            case R.id.rl_sex:
                sexBirthdayPicker.getOptionPicker(this).show();
                break;
            case R.id.rl_birthday:
                sexBirthdayPicker.getBirthDatePicker(this, tvBirthday.getText().toString(), false).show();
                break;
            case R.id.rl_register_address:
                // Request code 1000 marks the registered address and 1001 the current address.
                // Both use the same extra keys, so onActivityResult tells them apart by the code
                // alone.
                intent = new Intent(this, AddressActivity.class);
                intent.putExtra("province_code", permanentDistrictCode);
                intent.putExtra("street_code", permanentStreetCode);
                intent.putExtra("street_name", permanentStreetName);
                intent.putExtra("villages_towns", permanentVillage);
                intent.putExtra("other_address", permanentOtherAddress);
                intent.putExtra("display_address", permanentDisplayAddress);
                intent.putExtra("title", "户籍地址");
                startActivityForResult(intent, 1000);
                break;
            case R.id.rl_now_address:
                intent = new Intent(this, AddressActivity.class);
                intent.putExtra("province_code", presentDistrictCode);
                intent.putExtra("street_code", presentStreetCode);
                intent.putExtra("street_name", presentStreetName);
                intent.putExtra("villages_towns", presentVillage);
                intent.putExtra("other_address", presentOtherAddress);
                intent.putExtra("display_address", presentDisplayAddress);
                intent.putExtra("title", "现住地址");
                startActivityForResult(intent, 1001);
                break;
            case R.id.btn_next:
                saveBabyInfo();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored, so data is read only when an activity reported success.
        if (resultCode == Activity.RESULT_OK) {
            // Results under 3001 are handed to photoPicker. The first loaded photo's thumbnail is
            // uploaded, and only a non-null upload result changes the avatar.
            if (requestCode == 3001) {
                photoPicker.onActivityResult(requestCode, resultCode, data, new PhotoLoader.PhotoCallback() {
                    @Override
                    public void onPhotosLoaded(final List<PhotoModel> photos) {
                        new ImageUploader(AddBabyInfoActivity.this).upload(photos.get(0).getThumbPath(), new ToastCallback<String>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                ViewUtils.showToast(AddBabyInfoActivity.this, "头像上传中");
                            }

                            @Override
                            public void onError(Exception exception) {
                                super.onError(exception);
                            }

                            @Override
                            public void onSuccess(String avatar) {
                                super.onSuccess(avatar);
                                if (avatar != null) {
                                    // The local thumbnail is shown, while the string returned by
                                    // the upload is what gets stored in babyInfo.avatar and sent
                                    // on save.
                                    new ImageLoader(AddBabyInfoActivity.this).display(civAvatar, photos.get(0).getThumbPath(), R.mipmap.ic_default_user);
                                    babyInfo.avatar = avatar;
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                ViewUtils.dismissLoadingDialog(AddBabyInfoActivity.this);
                            }
                        });
                    }
                });
            }
            // Each code is written into two places: the an* fields and the plain district and
            // address-code fields. The display text goes into permanentAllAddress, which
            // saveBabyInfo requires to be non-empty.
            if (requestCode == 1000) {
                permanentDistrictCode = data.getStringExtra("province_code");
                permanentStreetCode = data.getStringExtra("street_code");
                permanentStreetName = data.getStringExtra("street_name");
                permanentOtherAddress = data.getStringExtra("other_address");
                permanentDisplayAddress = data.getStringExtra("display_address");
                babyInfo.anPermanentDistrictCode = permanentDistrictCode;
                babyInfo.anPermanentAddressCode = permanentStreetCode;
                babyInfo.permanentAddress = permanentOtherAddress;
                babyInfo.permanentAllAddress = permanentDisplayAddress;
                babyInfo.permanentDistrictCode = permanentDistrictCode;
                babyInfo.permanentAddressCode = permanentStreetCode;
                babyInfo.permanentAddress = permanentOtherAddress;
                tvRegisterAddress.setTextColor(getResources().getColor(R.color.tc1));
                tvRegisterAddress.setText(permanentDisplayAddress);
                ViewUtils.setCompoundDrawables(this, tvRegisterAddress, 0, 0, 0, 0);
            }
            // Mirrors the registered-address branch for the current address. presentAllAddress is
            // the field saveBabyInfo checks.
            if (requestCode == 1001) {
                presentDistrictCode = data.getStringExtra("province_code");
                presentStreetCode = data.getStringExtra("street_code");
                presentStreetName = data.getStringExtra("street_name");
                presentOtherAddress = data.getStringExtra("other_address");
                presentDisplayAddress = data.getStringExtra("display_address");
                babyInfo.anPresentDistrictCode = presentDistrictCode;
                babyInfo.anPresentAddressCode = presentStreetCode;
                babyInfo.presentAddress = presentOtherAddress;
                babyInfo.presentAllAddress = presentDisplayAddress;
                babyInfo.presentDistrictCode = presentDistrictCode;
                babyInfo.presentAddressCode = presentStreetCode;
                babyInfo.presentAddress = presentOtherAddress;
                tvNowAddress.setTextColor(getResources().getColor(R.color.tc1));
                tvNowAddress.setText(presentDisplayAddress);
                ViewUtils.setCompoundDrawables(this, tvNowAddress, 0, 0, 0, 0);
            }
        }
    }

    private void saveBabyInfo() {
        // The user id comes from UserManager's current user. Unlike the name, the phone has no
        // watcher, so it is read from the view at save time.
        babyInfo.userId = UserManager.getInstance().getUser().uid;
        babyInfo.mobile = etPhone.getText().toString();

        // All six fields must be non-empty. Name, gender, birthday and addresses come from the
        // watcher, pickers, record and address results, while mobile comes from the view just above.
        if (!(TextUtils.isEmpty(babyInfo.name) || TextUtils.isEmpty(babyInfo.gender) || TextUtils.isEmpty(babyInfo.birthDate) || TextUtils
                .isEmpty(babyInfo.mobile) || TextUtils.isEmpty(babyInfo.permanentAllAddress) || TextUtils
                .isEmpty(babyInfo.presentAllAddress))) {
            // A tap during an in-flight save does nothing. Returning skips the incomplete-info
            // toast.
            if (submitting) {
                babyPresenter.mergeMemberInfo(babyInfo, new ToastCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        ViewUtils.showLoadingDialog(AddBabyInfoActivity.this);
                        submitting = false;
                    }

                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        // After a successful merge, this screen finishes and a BabyChangeEvent is
                        // posted so that subscribers such as AddBabyActivity.onEvent can react.
                        finish();
                        EventBus.getDefault().post(new BabyChangeEvent());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ViewUtils.dismissLoadingDialog(AddBabyInfoActivity.this);
                        submitting = true;
                    }
                });
            }
            return;
        }
        ViewUtils.showToast(this, "请填写完整信息");
    }

    private void deleteBaby(BabyInfo babyInfo, String infoType) {
        // Deletes by babyInfo.id. A loading dialog is shown between onStart and onFinish, and this
        // screen finishes on success.
        babyPresenter.deleteFamilyMember(babyInfo.id, new ToastCallback() {
            @Override
            public void onStart() {
                super.onStart();
                ViewUtils.showLoadingDialog(AddBabyInfoActivity.this);
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                Intent intent = new Intent();
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ViewUtils.dismissLoadingDialog(AddBabyInfoActivity.this);
            }
        });
    }
}
