/*
 * Lists the streets of one district, fetched through AddressApi.fetchByUpperDmxz for districtCode,
 * and returns the tapped entry's code and name to the caller as an activity result. Intent extras
 * are read and the list reloaded both on first start and in onNewIntent. The parsed list gets a
 * leading entry with an empty area code before it reaches the AddressAdapter.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.AddressApi;
import com.belvalin.hs.healthcloudcp.patient.entity.DBData;
import com.belvalin.hs.healthcloudcp.patient.module.main.address.AddressAdapter;

import java.util.ArrayList;
import java.util.List;

public class StreetItemActivity extends BaseActivity {
    /**
     * Parent code passed to fetchByUpperDmxz on every load.
     */
    public String districtCode = "110114000000";
    private BaseRecyclerView streetList;
    private String streetCode;
    private String streetName;
    private AddressApi model;
    private AddressAdapter streetAdapter;

    private void showStreets(List<DBData.AddressInfo> provinces) {
        // The adapter is created on the first result and reused afterwards, so later loads only
        // replace its data.
        if (streetAdapter == null) {
            streetAdapter = new AddressAdapter(this, provinces);
            streetList.setAdapter(streetAdapter);
        } else {
            streetAdapter.setData(provinces);
        }
    }

    private void readIntentExtras() {
        streetCode = getIntent().getStringExtra("street_code");
        streetName = getIntent().getStringExtra("street_name");
        loadStreets();
    }

    private void loadStreets() {
        model.fetchByUpperDmxz(districtCode, new ViewCallback<JSONObject>(this) {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                if (result != null) {
                    // The streets come from the "content" string of the response. A null or empty
                    // list returns early and leaves whatever is already shown.
                    List<DBData.AddressInfo> streets = JSON.parseArray(result.getString("content"), DBData.AddressInfo.class);
                    if (streets == null || streets.isEmpty()) return;
                    List<DBData.AddressInfo> newStreets = new ArrayList<>();
                    // The extra first row has an empty areaCode and the fixed name 昌平区, so
                    // choosing it returns an empty street_code with that name.
                    DBData.AddressInfo info=new DBData.AddressInfo();
                    info.areaCode="";
                    info.areaName="昌平区";
                    newStreets.add(info);
                    newStreets.addAll(streets);
                    showStreets(newStreets);
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry repeats the same request with the current districtCode.
                loadStreets();
            }
        });
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        model = new AddressApi();
        readIntentExtras();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentExtras();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_address_item);
        streetList = (BaseRecyclerView) findViewById(R.id.lv_ssqx);
        titleBar.setTitle("选择街道");

        streetList.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // The position indexes the adapter's list including the leading row, so position 0
                // is the empty-code entry.
                streetCode = ((DBData.AddressInfo) streetAdapter.getItem(position)).areaCode;
                streetName = ((DBData.AddressInfo) streetAdapter.getItem(position)).areaName;
                Intent intent = new Intent();
                intent.putExtra("street_code", streetCode);
                intent.putExtra("street_name", streetName);
                // RESULT_OK with both extras is the only result this screen sets before finishing.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}
