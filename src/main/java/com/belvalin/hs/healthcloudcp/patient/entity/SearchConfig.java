/*
 * Settings for a search screen: the history preference name, the hint text, and a search type that
 * defaults to TYPE_HOME_SEARCH.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.io.Serializable;

public class SearchConfig implements Serializable {

    public static final int TYPE_HOME_SEARCH = 1;//首页的搜索
    public static final int TYPE_DEPARTMENT_SEARCH = 2;//科室的搜索
    public static final int TYPE_FOOD_SEARCH = 3;//食物的搜索
    public String history_pref_name;
    public String hint_text;
    public int search_type = TYPE_HOME_SEARCH ;

    public SearchConfig() {
    }

    /**
     * Sets only the history name; the hint stays null and the type stays home search.
     */
    public SearchConfig(String history_pref_name) {
        this.history_pref_name = history_pref_name;
    }
}
