/*
 * Sets up a shared search screen according to the FROM extra and, on each search, opens the
 * results screen for that type. getSearchConfig reads FROM into searchType, which onSearch relies
 * on, so getSearchConfig must run before the first search.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.health;

import android.content.Intent;

import com.belvalin.hs.healthcloudcp.patient.entity.SearchConfig;
import com.belvalin.hs.healthcloudcp.patient.module.main.home.HomeProjectSearchActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.service.ServiceProjectSearchResultActivity;
import com.belvalin.hs.healthcloudcp.patient.module.search.BaseSearchActivity;

public class HealthProjectSearchActivity extends BaseSearchActivity {

    private String searchType;


    @Override
    protected void onSearch(String text) {
        Intent intent = null;
        // service and home pass FROM on, but health does not. The keyword key also differs: kw for
        // service and health, KW for home.
        if("service".equals(searchType)){
            intent = new Intent(this, ServiceProjectSearchResultActivity.class);
            intent.putExtra("kw", text);
            intent.putExtra("FROM", searchType);
        }else if("health".equals(searchType)){
            intent = new Intent(this, HealthProjectSearchResultActivity.class);
            intent.putExtra("kw", text);
        }else if("home".equals(searchType)){
            intent = new Intent(this, HomeProjectSearchActivity.class);
            intent.putExtra("KW", text);
            intent.putExtra("FROM", searchType);
        }else{
            // A missing or unknown FROM starts nothing.
            return;
        }
        startActivity(intent);
    }

    @Override
    protected SearchConfig getSearchConfig() {
        searchType = getIntent().getStringExtra("FROM");

        SearchConfig config = new SearchConfig();
        if("service".equals(searchType)) {
            config.hint_text = "输入服务项目";
            config.history_pref_name = "search_service_project";
        }else if("health".equals(searchType)){
            config.hint_text = "输入健康项目";
            config.history_pref_name = "search_health_project";
        }else if("home".equals(searchType)){
            config.hint_text = "输入服务或健康项目";
            config.history_pref_name = "search_health_service_project";
        }
        return config;
    }
}
