/*
 * Keeps up to 10 search terms, newest first, read and written through DataUtils under
 * config.history_pref_name and saved on every change. loadHistory and addHistory return the
 * manager's own list, so callers see later changes to it.
 */
package com.belvalin.hs.healthcloudcp.patient.module.search;

import android.content.Context;

import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloudcp.patient.entity.SearchConfig;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryManager {
    private Context context;
    private SearchConfig config;

    private List<String> history;

    public SearchHistoryManager(Context context, SearchConfig config) {
        this.config = config;
        this.context = context;
        loadHistory();
    }

    public List<String> loadHistory() {
        // A null result, meaning nothing is stored, becomes an empty list, so history is never
        // null afterwards.
        history = DataUtils.loadList(context, config.history_pref_name, String.class);
        if (history == null) {
            history = new ArrayList<>();
        }

        return history;
    }

    public List addHistory(String searchText) {
        // A repeated term is moved to the front instead of being stored twice. Matching uses
        // equals, so case matters.
        if (history.contains(searchText)) {
            history.remove(searchText);
        }
        history.add(0, searchText);

        // When the new term makes 11 entries, the oldest one at index 10 is dropped: with a..j
        // stored, adding k leaves k, a..i.
        if (history.size() > 10) {
            history.remove(10);
        }
        DataUtils.saveList(context, config.history_pref_name, history);
        return history;
    }

    public void clearHistory() {
        // A fresh list replaces the old one, so lists handed out earlier keep their entries.
        history = new ArrayList<>();
        DataUtils.saveList(context, config.history_pref_name, history);
    }
}
