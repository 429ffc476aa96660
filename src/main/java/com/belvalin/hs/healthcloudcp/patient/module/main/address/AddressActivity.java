/*
 * Lets the user pick a region and a street through AddressItemActivity, type a detail line, and
 * then either save the address to the user profile or hand it back to the caller. Region and
 * street pickers are launched from onClick with request codes 123 and 456, and onActivityResult
 * stores their codes and names in this activity's fields. checkAndSave validates what the screen
 * shows before saveAddress runs. The "from" extra chooses the ending: when true, the address is
 * sent through UserManager; otherwise it goes back to the caller as result extras.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.LifecycleCallback;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.AddressApi;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.DBData;
import com.belvalin.hs.healthcloudcp.patient.entity.User;

public class AddressActivity extends BaseActivity implements View.OnClickListener {
    private String regionName;
    /**
     * Code of the chosen region, set from the caller's extras, the default or the region picker;
     * saveAddress builds the province and city codes from its first 2 and 4 characters.
     */
    private String provinceCode;
    private String streetName;
    private String streetCode;
    private String otherAddress;
    private String villageName;
    /**
     * True when opened to edit the stored profile address; saveAddress then calls the server
     * instead of returning a result.
     */
    private boolean fromEdit;
    private TextView regionView;
    private TextView streetView;
    private EditText detailView;
    private View buttonLayout;
    private AddressApi addressRepository;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_address);

        regionView = (TextView) findViewById(R.id.tv_ssqx);
        streetView = (TextView) findViewById(R.id.tv_jdjw);
        detailView = (EditText) findViewById(R.id.et_address_detail);
        buttonLayout = findViewById(R.id.fl_btn);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.ll_province).setOnClickListener(this);
        findViewById(R.id.ll_street).setOnClickListener(this);
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {

        // In edit mode the bottom button is hidden and a title-bar save action takes its place, so
        // both paths end in checkAndSave.
        fromEdit = getIntent().getBooleanExtra("from", false);
        addressRepository = new AddressApi();
        String title = getIntent().getStringExtra("title");
        if (fromEdit) {
            buttonLayout.setVisibility(View.GONE);
            titleBar.addAction(new TitleBar.Action("保存") {
                @Override
                public void performAction(View view) {
                    checkAndSave();
                }
            });
        }
        // A missing or empty "title" extra falls back to the default title.
        if (TextUtils.isEmpty(title)) title = "修改地址";
        titleBar.setTitle(title);
        loadAddressData();
    }

    /**
     * 作用: 从上个页面获取数据并展示到小条目
     */
    private void loadAddressData() {

        provinceCode = getIntent().getStringExtra("province_code");

        // Only a caller that passes a region code also has its street, village and detail extras
        // read; otherwise the default region is used.
        if (!TextUtils.isEmpty(provinceCode)) {
            regionName = getAreaFullName(provinceCode);
            regionView.setTextColor(getResources().getColor(R.color.tc1));
            regionView.setText(regionName);

            villageName = getIntent().getStringExtra("villages_towns");
            streetName = getIntent().getStringExtra("street_name");
            streetCode = getIntent().getStringExtra("street_code");
            otherAddress = getIntent().getStringExtra("other_address");

            streetView.setTextColor(getResources().getColor(R.color.tc1));
            // The street line shows village plus street, and stays blank whenever the street name
            // is empty, even if a village name was passed.
            streetView.setText(TextUtils.isEmpty(streetName) ? "" : (TextUtils.isEmpty(villageName) ? "" : villageName) + (TextUtils.isEmpty(streetName) ? "" : streetName));
            detailView.setTextColor(getResources().getColor(R.color.tc1));
            detailView.setText(otherAddress);
        } else {
            //设置默认地址
            provinceCode = "110114000000";
            // Fallback region when the caller gave none; streetCode stays unset, so the street
            // must still be picked before saving.
            regionName = "北京市市辖区昌平区";
            streetView.setText("");
            regionView.setTextColor(getResources().getColor(R.color.tc1));
            regionView.setText(regionName);
        }
    }

    /*
    * 返回地区编码对应的完整名称
     */
    private String getAreaFullName(String code) {
        // An unknown code gives an empty name, which leaves the region text blank, so checkAndSave
        // asks for a region.
        DBData.AddressInfo addressInfo = addressRepository.getAddress(code);
        if (null != addressInfo) {
            String detail = addressInfo.fullName;
            return detail;
        }
        return "";
    }

    /**
     * 保存地址
     * 先校验省市区县和所属街道是否已选择
     */
    private void checkAndSave() {
        if (TextUtils.isEmpty(regionView.getText().toString())) {
            ViewUtils.showToast((Context) this, "请选择省市区县！");
            return;
        }
        // The street check is skipped only when the street row is GONE; nothing in this activity
        // hides it.
        if (streetView.getVisibility() != View.GONE && TextUtils.isEmpty(streetView.getText().toString())) {
            ViewUtils.showToast((Context) this, "请选择所属街道居委");
            return;
        }
        saveAddress();
    }

    private void saveAddress() {
        if (fromEdit) {
            User.Address address = new User.Address();
            // Pads the region code's prefixes with zeros, e.g. "110114000000" gives province
            // "110000000000" and city "110100000000".
            address.province = provinceCode.substring(0, 2) + "0000000000";
            address.city = provinceCode.substring(0, 4) + "00000000";
            address.county = provinceCode;
            // Unless it equals the special code, streetCode needs at least nine characters here:
            // its first nine plus "000" form the town code, and the full code is the committee.
            address.town = !"110120".equals(streetCode) ? streetCode.substring(0, 9) + "000" : "";
            address.committee = !"110120".equals(streetCode) ? streetCode : "";
            address.other = detailView.getText().toString().trim();
            UserManager.getInstance().updateAddress(address, new LifecycleCallback<User>(this) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // Closes the screen only when the callback reports that data loaded, so a
                    // failed update keeps the form open.
                    if (dataLoaded) {
                        AddressActivity.this.finish();
                    }
                }
            });

        } else {

            String streetCode_return;
            String streetName_return;

            // For the special street code the region code is returned as the street code and the
            // street name is blank.
            if (!"110120".equals(streetCode)) {
                streetCode_return = streetCode;
                streetName_return = streetName;
            } else {
                streetCode_return = provinceCode;
                streetName_return = "";
            }

            // display_address joins the region full name, the street name and the trimmed detail
            // text with no separators.
            setResult(RESULT_OK, new Intent()
                    .putExtra("province_code", provinceCode)
                    .putExtra("street_code", streetCode_return)
                    .putExtra("street_name", streetName_return)
                    .putExtra("other_address", detailView.getText().toString().trim())
                    .putExtra("display_address", regionName + streetName_return  + detailView.getText().toString().trim())
            );
            finish();
        }
    }


    /**
     * 接收AdressItem返回的参数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 123) {
                //返回id
                provinceCode = data.getStringExtra("key_returnCode");
                //返回省市区完整名称
                regionName = data.getStringExtra("key_tempname");
                // A new region clears the street text, so checkAndSave blocks saving until a
                // street under the new region is picked.
                streetView.setText("");
                regionView.setTextColor(getResources().getColor(R.color.tc1));
                regionView.setText(regionName);
            }
            if (requestCode == 456) {
                streetCode = data.getStringExtra("key_returnCode");
                String tempName = data.getStringExtra("key_tempname");
                // The picker returns a full name that starts with the region name, which is cut
                // off by length, e.g. region "AB" and "ABCD" leave "CD"; the special code keeps
                // the whole name.
                streetName = !"110120".equals(streetCode) ? tempName.substring(regionName.length()) : tempName;
                streetView.setTextColor(getResources().getColor(R.color.tc1));
                streetView.setText(TextUtils.isEmpty(streetName) ? "" : streetName);
            }
        }

    }

    /**
     * 通过点击事件，传递ParentCode
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        int requestCode;
        switch (view.getId()) {
            case R.id.ll_province:
                // The region picker starts from the all-zero root code and walks down the
                // "province" levels.
                intent = new Intent(AddressActivity.this, AddressItemActivity.class)
                        .putExtra("key_returnCode", "000000000000")
                        .putExtra("key_type", "province");
                requestCode = 123;
                startActivityForResult(intent, requestCode);

                break;
            case R.id.ll_street:
                // A street can only be picked after a region, because the region code is the
                // parent the street list is loaded from.
                if (TextUtils.isEmpty(regionView.getText().toString())) {
                    ViewUtils.showToast((Context) this, "请先选择省市区县！");
                    return;
                }
                intent = new Intent(AddressActivity.this, AddressItemActivity.class)
                        .putExtra("key_returnCode", provinceCode)
                        .putExtra("key_type", "street");
                requestCode = 456;
                startActivityForResult(intent, requestCode);
                break;
            case R.id.btn_ok:
                checkAndSave();
                break;
            default:
                break;
        }

    }
}
