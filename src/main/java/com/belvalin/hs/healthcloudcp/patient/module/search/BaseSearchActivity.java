/*
 * Base for search-input screens. A subclass supplies a SearchConfig (hint text and the storage
 * name for its history) and an onSearch action. onInitialize reads an optional "text" extra into
 * the box, builds a SearchHistoryManager from the config, and draws the saved terms as tappable
 * chips. Pressing Enter with non-blank text, or tapping a chip, goes through performSearch: it
 * moves the term to the front of the stored history, redraws the chips, then calls onSearch.
 * History is reread from storage in onResume and on each SearchHistoryEvent, so terms saved by
 * other screens appear here. onInitialize uses searchEdit, so initViews must have found the views
 * first.
 */
package com.belvalin.hs.healthcloudcp.patient.module.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.ToastHelper;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.AutoLineBreakLayout;
import com.belvalin.hs.healthcloud.common.view.ClearEditText;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.SearchConfig;
import com.belvalin.hs.healthcloudcp.patient.entity.event.SearchHistoryEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSearchActivity extends BaseActivity implements View.OnClickListener {
    //搜索配置对象
    private SearchConfig searchConfig;

    //搜索输入框
    protected String searchText;
    /**
     * Holds the "text" extra at first, then the last trimmed text submitted with Enter.
     */
    private ClearEditText searchEdit;
    private ImageView backButton;

    //搜索历史数据
    private AutoLineBreakLayout historyLayout;
    private TextView clearHistoryView;
    private LinearLayout historyContainer;
    /**
     * After the first load this points at the manager's own list, since loadHistory and addHistory
     * return it directly.
     */
    private List<String> historyList = new ArrayList<>();

    //Shared Preference
    private String historyPrefName;//本地保存的搜索历史数据在Shared Preference的文件名
    private SearchHistoryManager historyManager;

    /**
     * 刷新搜索历史
     */
    private void refreshHistoryViews() {
        // Builds one chip per stored term, in stored order, newest first.
        if (historyList != null && historyList.size() > 0) {
            historyContainer.setVisibility(View.VISIBLE);
            historyLayout.removeAllViews();

            for (final String item : historyList) {
                // Each chip is inflated from item_hotwords, whose first child is the TextView that
                // carries the label.
                LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_hotwords, null);
                TextView historyText = (TextView) layout.getChildAt(0);
                // Labels longer than 8 characters are cut to their first 8 plus "...":
                // "abcdefghij" shows as "abcdefgh...", while an 8-character term is shown whole.
                if (item.length() > 8) {
                    historyText.setText(item.substring(0, 8) + "...");
                } else {
                    historyText.setText(item);
                }
                // An empty term produces no chip, though the history area stays visible while the
                // list has entries.
                if (!TextUtils.isEmpty(item)) {
                    historyLayout.addView(layout);
                }

                historyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toast appears only on the screen whose history name equals this
                        // literal; other search screens skip it.
                        if ("registration_search_history".equals(historyPrefName)) {
                            ToastHelper.showToast(BaseSearchActivity.this, "Jkyyyghselecthistoryresult");
                        }
                        // Searches with the full stored term, not the shortened label.
                        performSearch(item);
                    }
                });
            }
        } else {
            // An empty history hides the whole area, including the clear button.
            historyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 加载搜索历史
     */
    private void loadHistory() {
        historyList = historyManager.loadHistory();
        refreshHistoryViews();
    }

    /**
     * 添加搜索历史
     *
     * @param key 搜索的名字
     */
    private void performSearch(String key) {
        // History is saved and redrawn before onSearch runs, so the term is stored even if the
        // subclass leaves this screen.
        historyList = historyManager.addHistory(key);
        refreshHistoryViews();
        onSearch(key);
    }

    /**
     * 绑定页面事件
     */
    private void bindListeners() {
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ENTER key-up is handled, so one press, which also sends a key-down,
                // triggers one search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    //按完搜索键后将软键盘隐藏
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(BaseSearchActivity.this.getCurrentFocus().
                                    getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    searchText = searchEdit.getText().toString().trim();
                    // The text is trimmed first, so blank or whitespace-only input is ignored
                    // without any message.
                    if (!TextUtils.isEmpty(searchText)) {
                        BaseSearchActivity.this.performSearch(searchText);
                    }
                }
                // Returning false leaves the key event unconsumed, so the edit text's normal key
                // handling still runs.
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                finish();
            }
        });

        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("registration_search_history".equals(historyPrefName)) {
                    ToastHelper.showToast(BaseSearchActivity.this, "Jkyyyghcleanhistoryresult");
                }
                // Nothing is deleted unless the user confirms in the dialog.
                ViewUtils.showConfirmDialog(BaseSearchActivity.this, "确定清空历史搜索吗?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        historyManager.clearHistory();
                        // clearHistory gives the manager a new empty list, so the list this screen
                        // still holds is cleared separately before the redraw.
                        historyList.clear();
                        refreshHistoryViews();
                    }
                });

            }
        });
    }

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        // Optional prefill; null when the launcher passes no "text" extra.
        searchText = getIntent().getStringExtra("text");
        searchConfig = getSearchConfig();
        // A subclass that returns null closes the screen before any history work starts.
        if (searchConfig == null) {
            finish();
            return;
        }
        historyManager = new SearchHistoryManager(this, searchConfig);
        historyPrefName = searchConfig.history_pref_name;

        if (!TextUtils.isEmpty(searchConfig.hint_text)) {
            searchEdit.setHint(searchConfig.hint_text);
        }

        if (!TextUtils.isEmpty(searchText)) {
            searchEdit.setText(searchText);
            // Puts the cursor after the prefilled text.
            searchEdit.setSelection(searchText.length());
        }

        loadHistory();
    }

    /**
     * Receives the event that result screens post after saving a term. Reloading from storage
     * picks up what their separate manager instance wrote.
     */
    public void onEvent(SearchHistoryEvent event) {
        historyList = historyManager.loadHistory();
        refreshHistoryViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereading on every resume shows terms added while a result screen was on top.
        historyList = historyManager.loadHistory();
        refreshHistoryViews();
    }

    @Override
    protected void initStatusBarView() {
        super.initStatusBarView();
        statusBarView.setBackgroundResource(R.color.tc5);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_base_search);
        // With a translucent status bar, the search bar is padded down by the status bar height so
        // it is not drawn beneath it.
        if (DeviceUtils2.isStatusBarTranslucent(this)) {
            findViewById(R.id.layout_title_search_id).setPadding(0, DeviceUtils2.getStatusBarHeight(), 0, 0);
        }
        searchEdit = (ClearEditText) findViewById(R.id.title_edit);
        backButton = (ImageView) findViewById(R.id.iv_back);
        historyLayout = (AutoLineBreakLayout) findViewById(R.id.albl_search);
        clearHistoryView = (TextView) findViewById(R.id.tv_clear);
        historyContainer = (LinearLayout) findViewById(R.id.ll_history);
        // Listeners are bound only after every view they use has been found.
        bindListeners();
    }

    /**
     * 点击屏幕搜索内容后需要添加的动作
     *
     * @param searchText 搜索文本
     */
    protected abstract void onSearch(String searchText);

    /**
     * 搜索的页面配置
     */
    protected abstract SearchConfig getSearchConfig();

}
