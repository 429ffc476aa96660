/*
 * Shows the patient's basic health profile. It makes one HealthRecordApi.getBasicInfo request and
 * writes the result into text fields, a sex icon and a round avatar. initViews binds every view
 * and turns the phone row into a confirm-then-dial dialog. onInitialize creates the loader and API
 * objects and starts the request, so the views must be bound before a response arrives. If isExist
 * is false, the empty state is shown instead, and a retry repeats the same request.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.health;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.HealthRecordApi;
import com.belvalin.hs.healthcloudcp.patient.entity.HealthBasicInfoEntity;

public class BasicInfoActivity extends BaseActivity {

    /**
     * Created in onInitialize and used by the first load and every retry.
     */
    private HealthRecordApi repository;

    private TextView nameView;

    private ImageView sexIcon;

    private TextView birthdayView;

    private TextView cardTypeView;

    private TextView cardNumberView;

    private TextView nationalityView;

    private TextView raceView;

    private TextView phoneView;

    private TextView bloodTypeView;

    private TextView agencyView;

    private TextView permanentAddressView;

    private TextView presentAddressView;

    private CircleImageView avatarView;

    /**
     * Built with this activity as context; its only use is to load the avatar.
     */
    private ImageLoader imageLoader;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        imageLoader = new ImageLoader(this);
        repository = new HealthRecordApi();
        loadBasicInfo();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.fragment_basic_info);
        titleBar.setTitle("个人基本信息");

        nameView = (TextView) findViewById(R.id.txt_name);
        sexIcon = (ImageView) findViewById(R.id.iv_sex);
        birthdayView = (TextView) findViewById(R.id.tv_born_date);
        cardTypeView = (TextView) findViewById(R.id.tv_id_type);
        cardNumberView = (TextView) findViewById(R.id.tv_id_number);
        nationalityView = (TextView) findViewById(R.id.tv_nationality);
        raceView = (TextView) findViewById(R.id.tv_race);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        bloodTypeView = (TextView) findViewById(R.id.tv_bloodtype);
        agencyView = (TextView) findViewById(R.id.tv_agency);
        avatarView = (CircleImageView) findViewById(R.id.iv_avator);
        permanentAddressView = (TextView) findViewById(R.id.tv_address);
        presentAddressView = (TextView) findViewById(R.id.tv_cur_address);




        // Tapping the phone row does not dial the number in phoneView. It opens a dialog built
        // from layout_call whose message is a fixed number string, and only the positive button
        // places the call.
        phoneView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View rootLayout= View.inflate(BasicInfoActivity.this, R.layout.layout_call, null);
                ((TextView)rootLayout.findViewById(R.id.tv_confirm_msg)).setText("10086");
                ViewUtils.showCustomConfirmDialog(
                        BasicInfoActivity.this,
                        "",
                        rootLayout,
                        "否",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        },
                        "是",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dials the same literal the dialog shows, so the two strings must
                                // change together.
                                IntentUtil.callPhone(BasicInfoActivity.this, "10086");
                            }
                        },
                        false
                );
            }
        });

    }

    private void loadBasicInfo() {
        // Each override calls its super first, so ViewCallback's own handling runs before the
        // screen-specific work.
        repository.getBasicInfo(new ViewCallback<HealthBasicInfoEntity>(BasicInfoActivity.this) {
            @Override
            public void onSuccess(HealthBasicInfoEntity entity) {
                super.onSuccess(entity);
                // No profile exists, so the empty state is shown and no field is written; on a
                // first load the views keep their layout defaults.
                if (!entity.isExist) {
                    showEmptyState(true);
                    return;
                }
                showBasicInfo(entity);
            }

            @Override
            public void onError(Exception error) {
                super.onError(error);
            }


            // Returning false turns off ViewCallback's toast for this request; errors go only
            // through super.onError.
            @Override
            public boolean shouldShowToast() {
                return false;
            }

            @Override
            public void onRetry() {
                // The request takes no parameters, so a retry is identical to the first call.
                super.onRetry();
                loadBasicInfo();
            }
        });
    }

    private void showBasicInfo(HealthBasicInfoEntity entity) {
        // A null entity leaves every view untouched.
        if (null == entity) return;
        nameView.setText(entity.name);
        // Only the exact string "1" picks the boy icon. "2", an empty string or null all get the
        // girl icon; equals is called on the literal, so a null sex does not throw.
        int resId = "1".equals(entity.sex) ? R.mipmap.icon_boy : R.mipmap.icon_girl;
        sexIcon.setImageResource(resId);
        birthdayView.setText(entity.birthday);
        cardTypeView.setText(entity.cardType);
        cardNumberView.setText(entity.card);
        nationalityView.setText(entity.nationality);
        raceView.setText(entity.nation);
        phoneView.setText(entity.phone);
        bloodTypeView.setText(entity.bloodType);
        agencyView.setText(entity.mechanism);
        permanentAddressView.setText(entity.permanentAddress);
        presentAddressView.setText(entity.presentAddress);
        // headphoto is the image URL, and ic_default_user is passed to the loader as its default
        // resource.
        imageLoader.display(avatarView, entity.headphoto, R.mipmap.ic_default_user);
    }

}
