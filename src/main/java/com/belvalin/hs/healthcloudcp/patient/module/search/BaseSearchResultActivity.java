/*
 * Base for search-result screens: a search box above a pull-to-refresh list that the subclass
 * fills. initViews reads the "kw" extra as the keyword, asks the subclass for extra parameters,
 * and wires the listeners. If a "key_history_name" extra is present, it also creates a
 * SearchHistoryManager. Every search goes through performSearch with a page code: 0 for a newly
 * typed term, 1 for a header refresh, 2 for a footer load-more. performSearch records the term and
 * posts a SearchHistoryEvent before delegating to doSearch.
 */
package com.belvalin.hs.healthcloudcp.patient.module.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.SearchConfig;
import com.belvalin.hs.healthcloudcp.patient.entity.event.SearchHistoryEvent;

import java.util.Map;

public abstract class BaseSearchResultActivity extends BaseActivity {

    //下拉刷新
    protected PullToRefreshView refreshView;
    protected BaseRecyclerView recyclerView;

    //顶部状态栏的控件
    private EditText searchEdit;
    private ImageView backButton;

    //搜索的关键字
    protected String keyword;
    /**
     * Built once in initViews from getExtraParams; subclasses may change its entries later.
     */
    protected Map<String, String> extraParams;

    /**
     * Stays null when no history name was passed, and then searches are not recorded.
     */
    protected SearchHistoryManager historyManager;

    private void bindListeners() {
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Like the input screen, this filters by key action, so only the ENTER key-up
                // event is handled here.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    //按完搜索键后将软键盘隐藏
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(BaseSearchResultActivity.this.getCurrentFocus().
                                    getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Trimmed, so input of only spaces counts as empty and shows the toast
                    // instead.
                    String text = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        // Stored so that later header and footer refreshes repeat this term.
                        keyword = text;
                        performSearch(keyword, 0);
                    } else {
                        ViewUtils.showToast((Context) BaseSearchResultActivity.this, "请输入搜索内容！");
                    }
                }
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Header and footer refreshes also pass through performSearch, so each one saves
                // the keyword again and posts the event again.
                performSearch(keyword, 1);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.FooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                performSearch(keyword, 2);
            }
        });

        // The subclass configures the list, such as its item clicks, before the scroll listener is
        // added.
        setupRecyclerView( recyclerView );

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change of scroll state hides the keyboard.
                ViewUtils.hideSoftInput(BaseSearchResultActivity.this);
            }
        });
    }

    protected abstract void setupRecyclerView(BaseRecyclerView recyclerView);

    protected abstract void doSearch(String searchText, int page);

    protected void performSearch(String searchText, int page) {
        if (historyManager != null) {
            historyManager.addHistory(searchText);
            // Lets open search-input screens reload the saved history.
            de.greenrobot.event.EventBus.getDefault().post(new SearchHistoryEvent());
        }
        doSearch(searchText, page);
    }

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    @Override
    protected void initStatusBarView() {
        super.initStatusBarView();
        statusBarView.setBackgroundResource(R.color.tc5);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_searchresult);
        if (DeviceUtils2.isStatusBarTranslucent(this)) {
            findViewById(R.id.layout_title_search_result).setPadding(0, DeviceUtils2.getStatusBarHeight(), 0, 0);
        }

        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        backButton = (ImageView) findViewById(R.id.iv_back);
        searchEdit = (EditText) findViewById(R.id.title_edit);
        // getExtras() must not be null here; a missing "kw" leaves keyword null.
        keyword = getIntent().getExtras().getString("kw");
        // Called after keyword is set, so the subclass can build its parameters from it.
        extraParams = getExtraParams();
        // String concatenation turns a null keyword into the text "null".
        searchEdit.setText(keyword + "");
        searchEdit.setSelection(searchEdit.getText().toString().length());


        ViewUtils.hideSoftInput(BaseSearchResultActivity.this);//关闭键盘
        bindListeners();

        // Without this extra no history manager is created.
        String historyKey = getIntent().getExtras().getString("key_history_name");
        if (!TextUtils.isEmpty(historyKey)) {
            historyManager = new SearchHistoryManager(this, new SearchConfig(historyKey));
        }
    }

    protected abstract Map<String, String> getExtraParams();
}
