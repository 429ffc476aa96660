/*
 * Profile screen that shows the cached user from UserManager and routes each row to an editor. The
 * avatar goes through AvatarPicker; nickname, real-name auth, password, mobile and address go to
 * other activities; gender and birthday use wheel pickers from PickerFactory. initViews binds
 * views first. onInitialize then builds the helpers, the pickers and their listener, and fills the
 * rows via fillUserInfo. Picker choices are shown and saved at once through updateUser. Rows are
 * redrawn on UserUpdateEvent, and the address is fetched again in every onResume.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.LifecycleCallback;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.common.view.wheelview.GenderWheel;
import com.belvalin.hs.healthcloud.common.view.wheelview.WheelPicker;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PickerFactory;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.User;
import com.belvalin.hs.healthcloudcp.patient.entity.event.UserUpdateEvent;
import com.belvalin.hs.healthcloudcp.patient.module.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.address.AddressActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Profile screen. editedUser carries only gender and birthday, which are sent to updateProfile
 * whenever either one changes.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView avatarView;
    private TextView nicknameText;
    private TextView authText;
    private ImageView authArrow;
    private ImageView avatarArrow;
    private TextView phoneText;
    private TextView changeMobileText;
    private LinearLayout genderLayout;
    private TextView genderText;
    private ImageView genderArrow;
    private LinearLayout ageLayout;
    private TextView ageText;
    private ImageView ageArrow;
    private LinearLayout addressLayout;
    private TextView addressText;

    private ImageLoader imageLoader;
    private AvatarPicker avatarHelper;
    private WheelPicker birthdayPicker;
    /**
     * Parses ageText to seed the birthday picker; text not in yyyy-MM-dd form, such as the
     * placeholder, fails to parse.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private ArrayList<String> ageList;

    private PickerFactory pickerManager;
    /**
     * user is the cached profile used for display and click decisions and is reloaded in
     * fillUserInfo; editedUser is the separate object passed to updateProfile.
     */
    private User user;
    private User editedUser;

    /**
     * When logged in, fetches fresh user info without toasts and updates only the address row; a
     * result without customerAddressDto keeps the old text. Running in onResume refreshes the row
     * whenever the user comes back from another screen.
     */
    private void refreshAddress() {
        if (UserManager.getInstance().isLoggedIn()) {
            UserManager.getInstance().fetchUserInfo(new ToastCallback<User>() {
                @Override
                public void onSuccess(User result) {
                    super.onSuccess(result);
                    if (result.customerAddressDto != null)
                        addressText.setText(result.customerAddressDto.showDispaly());
                }

                @Override
                public boolean shouldShowToast() {
                    return false;
                }
            });
        }
    }

    private void updateUser() {
        // Called once per picker choice, with a LifecycleCallback built on this activity.
        UserManager.getInstance().updateProfile(editedUser, new LifecycleCallback<User>(this) {

            @Override
            public void onSuccess(User result) {
                super.onSuccess(result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void bindViews() {
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        authText = (TextView) findViewById(R.id.tv_auth);
        authArrow = (ImageView) findViewById(R.id.iv_auth_arrow);
        avatarArrow = (ImageView) findViewById(R.id.iv_avatar_arrow);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        changeMobileText = (TextView) findViewById(R.id.tv_change_mobile);
        genderLayout = (LinearLayout) findViewById(R.id.ll_gender);
        genderText = (TextView) findViewById(R.id.tv_gender);
        genderArrow = (ImageView) findViewById(R.id.iv_gender_arrow);
        ageLayout = (LinearLayout) findViewById(R.id.ll_age);
        ageText = (TextView) findViewById(R.id.tv_age);
        ageArrow = (ImageView) findViewById(R.id.iv_age_arrow);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        addressText = (TextView) findViewById(R.id.tv_address);
        // The avatar image and its arrow both open the avatar picker; rows are registered by id
        // here and told apart in onClick.
        avatarView.setOnClickListener(this);

        changeMobileText.setOnClickListener(this);
        avatarArrow.setOnClickListener(this);
        findViewById(R.id.ll_nickname).setOnClickListener(this);
        findViewById(R.id.ll_auth).setOnClickListener(this);
        findViewById(R.id.ll_modif_pwd).setOnClickListener(this);
        findViewById(R.id.ll_age).setOnClickListener(this);
        findViewById(R.id.ll_address).setOnClickListener(this);
        findViewById(R.id.ll_gender).setOnClickListener(this);
    }

    private void fillUserInfo() {
        user = UserManager.getInstance().getUser();
        imageLoader.display(avatarView, user.avatar, R.mipmap.ic_default_user);
        // With no mobile, the phone text stays as laid out and the action is labelled for binding.
        // Otherwise hideMobile masks the number and the action is labelled for changing.
        if (TextUtils.isEmpty(user.mobile)) {
            changeMobileText.setText("绑定");
        } else {
            phoneText.setText(IdCardUtil.hideMobile(user.mobile));
            changeMobileText.setText("修改");
        }
        // The real name replaces the nickname only when identifyStatus is "1" and a name exists;
        // otherwise a missing nick_name shows as empty text.
        if ("1".equals(user.identifyStatus) && !TextUtils.isEmpty(user.name)) {
            authText.setText("已实名");
            nicknameText.setText(user.name);
        } else {
            authText.setText("去实名");
            nicknameText.setText(TextUtils.isEmpty(user.nick_name) ? "" : user.nick_name);
        }
        // Codes 0, 1, 2 and 9 map to labels; any other code, including null, leaves genderText as
        // it was.
        if ("0".equals(user.gender)) {
            genderText.setText("未知的性别");
        } else if ("1".equals(user.gender)) {
            genderText.setText("男");
        } else if ("2".equals(user.gender)) {
            genderText.setText("女");
        } else if ("9".equals(user.gender)) {
            genderText.setText("未说明的性别");
        }
        ageText.setText(user != null && !TextUtils.isEmpty(user.birthday) ? user.birthday : "请选择");
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        ageList = new ArrayList<>();
        editedUser = new User();
        user = UserManager.getInstance().getUser();
        // Seeding both fields means a change from one picker does not blank the other field in the
        // update.
        editedUser.gender = user.gender;
        editedUser.birthday = user.birthday;
        imageLoader = new ImageLoader(this);
        // avatarView must already be bound, so initViews has to run before this method.
        avatarHelper = new AvatarPicker(this, avatarView);

        // The arrows are hidden here, and onClick refuses the matching edits for identified users.
        if (UserManager.getInstance().isIdentified()) {
            ageArrow.setVisibility(View.GONE);
            genderArrow.setVisibility(View.GONE);
        }
        pickerManager = new PickerFactory();
        birthdayPicker = pickerManager.getDefaultBirthDatePicker(this);
        pickerManager.setListener(new PickerFactory.PickerListener() {
            @Override
            public void onSexSelected(GenderWheel.GenderItem gender) {
                // A null selection is ignored. Otherwise the label, the code in editedUser and the
                // server are updated together.
                if (gender != null) {
                    genderText.setText(gender.name);
                    editedUser.gender = gender.code;
                    updateUser();
                }
            }

            @Override
            public void onBirthDateSelected(String date, String birthDate) {
                // The picker supplies two strings: birthDate is shown in the row, and date is
                // stored and sent.
                ageText.setText(birthDate);
                editedUser.birthday = date;
                updateUser();
            }
        });

        // ageList receives the strings "1" through "130"; 131 is the exclusive bound.
        for (int i = 1; i < 131; i++) {
            ageList.add(i + "");
        }

        // Runs last because it needs imageLoader, created above.
        fillUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are forwarded; request code 3001 goes to avatarHelper, and other
        // codes are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3001:
                    avatarHelper.onPhotoResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
                case R.id.iv_avatar:
                case R.id.iv_avatar_arrow:
                avatarHelper.onClick();
                break;
            case R.id.ll_address:
            	String province = "";
                String street = "";
                String streetName = "";
                String otherAddress = "";
                // Without customerAddressDto all four extras are empty strings. county is sent as
                // province_code and committee as street_code.
                if (user.customerAddressDto != null) {
                	province = user.customerAddressDto.county;
                    street = user.customerAddressDto.committee;
                    // A null townName or committeeName is replaced by "" on the cached object
                    // itself, so the concatenation never contains "null": townName null with
                    // committeeName "X" gives "X".
                    if (user.customerAddressDto.townName == null) {
                    	user.customerAddressDto.townName = "";
                    }
                    if (user.customerAddressDto.committeeName == null) {
                    	user.customerAddressDto.committeeName = "";
                    }
                	streetName = user.customerAddressDto.townName+user.customerAddressDto.committeeName;
                    otherAddress = user.customerAddressDto.other;
                }
                intent = new Intent(this, AddressActivity.class).putExtra("from", true)
                        .putExtra("province_code", province)
                        .putExtra("street_code", street)
                        .putExtra("street_name", streetName)
                        .putExtra("other_address", otherAddress);
                break;
            case R.id.ll_age:
                if (UserManager.getInstance().isIdentified()) {
                    ViewUtils.showToast(this, "实名用户不可修改年龄");
                    return;
                }
                // The placeholder or any text not in yyyy-MM-dd form throws ParseException, which
                // is only logged, and the picker opens without a date being set.
                try {
                    birthdayPicker.setCurrentDate(dateFormat.parse(ageText.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                birthdayPicker.show();
                break;
            case R.id.ll_auth:
                intent = new Intent(this, AuthChooseActivity.class);
                break;
            case R.id.ll_gender:
                if (UserManager.getInstance().isIdentified()) {
                    ViewUtils.showToast(this, "实名用户不可修改性别");
                    return;
                }
                // Code 0, 1, 2 or 9 selects wheel index 0, 1, 2 or 3; a null or other code leaves
                // the wheel where it was.
                if (editedUser.gender != null) {
                    if ("0".equals(editedUser.gender)) {
                        pickerManager.getOptionPicker(this).setCurrentIndex(0);
                    } else if ("1".equals(editedUser.gender)) {
                        pickerManager.getOptionPicker(this).setCurrentIndex(1);
                    } else if ("2".equals(editedUser.gender)) {
                        pickerManager.getOptionPicker(this).setCurrentIndex(2);
                    } else if ("9".equals(editedUser.gender)) {
                        pickerManager.getOptionPicker(this).setCurrentIndex(3);
                    }
                }
                pickerManager.getOptionPicker(this).show();
                break;
            case R.id.ll_modif_pwd:
                // The password row and the mobile row open the same verification screen, told
                // apart by type 1 and type 2.
                intent = new Intent(this, GetVerifyCodeActivity.class).putExtra("type", 1);
                break;
            case R.id.ll_nickname:
                // Identified users cannot edit the nickname; the tap does nothing.
                if ("1".equals(user.identifyStatus)) {
                    return;
                }
                intent = new Intent(this, NickNameEditActivity.class).putExtra("nickname", user.nick_name);
                break;
            case R.id.tv_change_mobile:
                intent = new Intent(this, GetVerifyCodeActivity.class).putExtra("type", 2);
                break;
        }
        // Picker and avatar cases leave intent null, so only navigation cases start an activity.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * EventBus finds this handler by its onEvent name; it redraws every row from the cached user
     * when UserUpdateEvent is posted.
     */
    public void onEvent(UserUpdateEvent event) {
        fillUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAddress();
    }

    @Override
    protected void initViews() {
        titleBar.setTitle("个人资料");
        setContentView(R.layout.activity_userinfo);
        bindViews();
    }
}
