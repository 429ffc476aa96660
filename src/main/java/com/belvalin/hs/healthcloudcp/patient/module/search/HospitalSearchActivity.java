/*
 * Hospital-name search input that opens HospitalSearchResultActivity with the entered term as
 * "kw", passing on its own from, presentStreet and permanentStreet extras unchanged.
 */
package com.belvalin.hs.healthcloudcp.patient.module.search;

import android.content.Intent;

import com.belvalin.hs.healthcloudcp.patient.entity.SearchConfig;

public class HospitalSearchActivity extends BaseSearchActivity {

    @Override
    protected void onSearch(String searchText) {
        Intent intent = new Intent(this, HospitalSearchResultActivity.class);
        intent.putExtra("kw", searchText);
        // No key_history_name extra is added, so the result screen opened here keeps no history of
        // its own.
        intent.putExtra("from",getIntent().getStringExtra("from"));
        intent.putExtra("presentStreet",getIntent().getStringExtra("presentStreet"));
        intent.putExtra("permanentStreet",getIntent().getStringExtra("permanentStreet"));
        startActivity(intent);
    }

    @Override
    protected SearchConfig getSearchConfig() {
        SearchConfig config = new SearchConfig();
        config.hint_text = "输入医院名称";
        config.history_pref_name = "search_hospital_history";
        return config;
    }
}
