/*
 * A picker that walks down one address level per screen, starting a new instance of itself for
 * each level until enough levels are chosen. Each screen loads the children of the code in its
 * "key_returnCode" extra, from AddressApi's local query or, for the "street" type, from a server
 * call. Picked codes pile up in "key_tempCode" as a comma-joined list, which tells a screen when
 * to stop. The last screen sets the result and finishes; every screen above it passes that result
 * on through onActivityResult and finishes too, so the chain unwinds back to the caller.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.AddressApi;
import com.belvalin.hs.healthcloudcp.patient.entity.DBData;

import java.util.List;

public class AddressItemActivity extends BaseActivity {

    private BaseRecyclerView listView;
    private AddressAdapter addressAdapter;
    private String selectedCode; //选中的
    private String parentCodes;
    /**
     * Parent code whose children this screen lists; a picked child's code is handed to the next
     * level under the same extra key.
     */
    private String returnCode = "";
    private String parentName;
    private String addressType;
    private AddressApi addressRepository;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_address_item);
        listView = (BaseRecyclerView) findViewById(R.id.lv_ssqx);
        titleBar.setTitle("选择地址");

        listView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // The next-level intent is built first but used only when this pick does not end
                // the selection.
                selectedCode = ((DBData.AddressInfo) addressAdapter.getItem(position)).areaCode;
                String address_tempname = ((DBData.AddressInfo) addressAdapter.getItem(position)).fullName;
                Intent intent = new Intent(AddressItemActivity.this, AddressItemActivity.class);
                //parentCodes= code拼成
                intent.putExtra("key_tempCode", TextUtils.isEmpty(parentCodes) ? selectedCode : parentCodes + "," + selectedCode);
                intent.putExtra("key_tempname", address_tempname);
                intent.putExtra("key_returnCode", selectedCode);
                intent.putExtra("key_type", addressType);
                // Counts codes already picked above: the "province" flow ends on the third pick,
                // e.g. "A,B" has 2 parts, and the "street" flow ends on the second.
                int count= "province".equals(addressType) ? 2 : 1; //已选层级数达到该值时直接返回结果
                // The special code ends the selection at any level, returning just its own code
                // and name.
                if ("110120".equals(selectedCode)) {
                    //返回id
                    setResult(RESULT_OK, new Intent()
                            .putExtra("key_returnCode", selectedCode)
                            .putExtra("key_tempname", address_tempname)
                    );
                    finish();
                } else if (parentCodes != null && parentCodes.split(",").length == count) {
                    //返回id
                    setResult(RESULT_OK, new Intent()
                            .putExtra("key_returnCode", "-1".equals(selectedCode) ? parentCodes + "-1" : selectedCode)
                            .putExtra("key_tempname", address_tempname)
                    );
                    finish();
                }else {
                    // Each deeper level uses request code 201, which onActivityResult uses to pass
                    // the result up one level.
                    startActivityForResult(intent, 201);
                }
            }
        });
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        addressRepository = new AddressApi();
        readIntentExtras();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 201) {
                // Copies the child's result extras and passes them up, so the outermost picker's
                // result matches what the deepest level chose.
                Intent intent = new Intent(data);
                String returnCode = data.getStringExtra("key_returnCode");
                String typename = data.getStringExtra("key_tempname");
                intent.putExtra("key_tempname", typename);
                intent.putExtra("key_returnCode", returnCode);
                //返回id
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentExtras();
    }

    private void readIntentExtras() {
        returnCode = getIntent().getStringExtra("key_returnCode");
        addressType = getIntent().getStringExtra("key_type");
        parentCodes = getIntent().getStringExtra("key_tempCode");
        parentName = getIntent().getStringExtra("key_tempname");
        loadAddresses();
    }

    private void loadAddresses() {

        if ("street".equals(addressType)) {
            // Street entries come from the server; a missing or empty "content" list leaves the
            // list showing what it had.
            addressRepository.fetchByUpperDmxz(returnCode, new ViewCallback<JSONObject>(this) {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    if (response != null) {
                        List<DBData.AddressInfo> addresses = JSON.parseArray(response.getString("content"), DBData.AddressInfo.class);
                        if (addresses != null && !addresses.isEmpty()) {
                            showAddresses(addresses);
                        }
                    }
                }

                @Override
                public void onRetry() {
                    super.onRetry();
                    // A retry repeats the same request with the current returnCode and type.
                    loadAddresses();
                }
            });
        } else {
            // queryAddresses must return a non-null list that can be added to, because an empty
            // result gets a placeholder added.
            List<DBData.AddressInfo> addresses = addressRepository.queryAddresses(returnCode);
            // With no children, a single entry made from the parent's code and name is shown, so
            // the parent can still be picked.
            if (addresses.isEmpty()) {
                DBData.AddressInfo addressInfo = new DBData.AddressInfo();
                addressInfo.areaCode = returnCode;
                addressInfo.fullName = parentName;
                addressInfo.areaUpperCode = returnCode;
                addressInfo.areaName = parentName;
                addresses.add(addressInfo);
            }
            showAddresses(addresses);
        }
    }

    private void showAddresses(List<DBData.AddressInfo> addresses) {
        // The adapter is created once and then reused for later loads through setData.
        if (addressAdapter == null) {
            addressAdapter = new AddressAdapter(AddressItemActivity.this, addresses);
            listView.setAdapter(addressAdapter);
        } else {
            addressAdapter.setData(addresses);
        }
    }
}
