/*
 * Fetches the patient's basic health-record entity through HealthRecordApi and fills a read-only
 * profile screen with it. initView binds every widget and makes the phone row open a call
 * confirmation dialog. initData then creates the image loader and the API client and starts the
 * request. Its success callback hands the entity to showBasicInfo, which writes to the bound views
 * and the loader. That means both initView and initData must have run before the response arrives.
 */
package com.belvalin.hs.healthcloudcp.patient.module.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.HealthRecordApi;
import com.belvalin.hs.healthcloudcp.patient.entity.HealthBasicInfoEntity;

public class BasicInfoFragment extends BaseFragment {

    private TextView nameView;
    private ImageView sexView;
    private TextView birthdayView;
    private TextView cardTypeView;
    private TextView cardNumberView;
    private TextView nationalityView;
    private TextView raceView;
    private TextView phoneView;
    private TextView bloodTypeView;
    private TextView agencyView;
    private CircleImageView avatarView;
    private TextView permanentAddressView;
    private TextView currentAddressView;

    /**
     * Created in initData with the host activity; only showBasicInfo uses it, to load the avatar.
     */
    private ImageLoader imageLoader;
    private HealthRecordApi patientService;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_basic_info, null);
    }

    @Override
    protected void initView() {
        nameView = (TextView) findViewById(R.id.txt_name);
        sexView = (ImageView) findViewById(R.id.iv_sex);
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
        currentAddressView = (TextView) findViewById(R.id.tv_cur_address);

        // Tapping the phone row builds a dialog from layout_call. Only the "是" button dials; the
        // "否" listener does nothing of its own.
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                View dialogView = View.inflate(activity,R.layout.layout_call, null );
                TextView contentTxt = (TextView) dialogView.findViewById(R.id.tv_confirm_msg);
                // The dialog text and the number dialed below are the same literal, so change both
                // together or the dialog will show a number other than the one called.
                contentTxt.setText("10086");
                // Arguments in order: context, empty title, the custom content view, negative
                // label and listener, positive label and listener, then a boolean flag.
                ViewUtils.showCustomConfirmDialog(activity, "", dialogView, "否", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtil.callPhone(activity, "10086");
                    }
                }, false);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imageLoader = new ImageLoader(activity);
        patientService = new HealthRecordApi();
        // The callback is bound to the activity. Success runs the base handling and then forwards
        // the entity. Error only runs the base handling, so a failed load leaves the views as
        // inflated.
        patientService.getBasicInfo(new ViewCallback<HealthBasicInfoEntity>(activity) {

            @Override
            public void onSuccess(HealthBasicInfoEntity result) {
                super.onSuccess(result);
                showBasicInfo(result);
            }

            @Override
            public void onError(Exception error) {
                super.onError(error);
            }

            // Returning false opts this request out of the base callback's toast.
            @Override
            public boolean shouldShowToast() {
                return false;
            }
        });
    }

    /**
     * A null result changes nothing on screen. Otherwise each text field is copied as is, and null
     * fields are passed straight to setText.
     */
    private void showBasicInfo(HealthBasicInfoEntity result) {
        if (result != null) {
            nameView.setText(result.name);
            // "1" picks the boy icon; any other value, including null, picks the girl icon. The
            // literal-first equals avoids a NullPointerException on a null sex.
            sexView.setImageResource("1".equals(result.sex) ? R.mipmap.icon_boy : R.mipmap.icon_girl);
            birthdayView.setText(result.birthday);
            cardTypeView.setText(result.cardType);
            cardNumberView.setText(result.card);
            nationalityView.setText(result.nationality);
            raceView.setText(result.nation);
            phoneView.setText(result.phone);
            bloodTypeView.setText(result.bloodType);
            agencyView.setText(result.mechanism);
            permanentAddressView.setText(result.permanentAddress);
            currentAddressView.setText(result.presentAddress);

            // ic_default_user is the fallback image handed to the loader along with the headphoto
            // value.
            imageLoader.display(avatarView, result.headphoto, R.mipmap.ic_default_user);
        }
    }

}
