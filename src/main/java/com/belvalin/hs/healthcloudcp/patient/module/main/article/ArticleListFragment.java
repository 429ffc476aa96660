/*
 * Shows the articles of one category in a pull-to-refresh list and opens an article when its row
 * is tapped. newInstance stores the layout and the category in the arguments, onCreate reads them
 * back, createView inflates that layout, and initData creates the shared response before the first
 * load. Every load goes through loadArticles, whose type chooses first load, refresh or load more.
 * The response object merges each result, and the adapter is built on the first non-empty result
 * and updated after that. The response list backs both the adapter and the click handler, so a
 * position means the same item in both.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.article;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.ArticleApi;
import com.belvalin.hs.healthcloudcp.patient.entity.ArticleItem;
import com.belvalin.hs.healthcloudcp.patient.entity.ArticleListResponse;
import com.belvalin.hs.healthcloudcp.patient.entity.ArticleTab;
import com.belvalin.hs.healthcloudcp.patient.module.WebViewActivity;

import java.util.HashMap;

public class ArticleListFragment extends BaseFragment {

    /**
     * layout is the resource that createView inflates; tab supplies the category id for every
     * request.
     */
    public static ArticleListFragment newInstance(int layout, ArticleTab tab) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate().
        args.putInt("layout", layout);
        args.putSerializable("article_tab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    private int layoutId;
    private ArticleTab tab;
    private String catId;

    private PullToRefreshView pullView;
    private BaseRecyclerView recyclerView;
    private ArticleAdapter adapter;
    /**
     * Holds the merged list, the more flag and the paging parameters. It is created in initData
     * and read by every callback, so no load may start before initData.
     */
    private ArticleListResponse response;

    // type: 0 = first load, 1 = pull-to-refresh, 2 = load more
    private void loadArticles(final int type) {
        // Only load-more sends the paging parameters saved from the previous response. First load
        // and refresh send none, so they fetch from the start.
        HashMap queryMap = (type == 2) ? response.more_params : null;
        new ArticleApi().getArticlesByCategory(catId, queryMap, new ViewCallback<ArticleListResponse>(pullView, type) {
            @Override
            public void onSuccess(ArticleListResponse rsp) {
                super.onSuccess(rsp);
                // refresh merges rsp according to type and returns a position, which is passed on
                // to replaceData.
                int position = response.refresh(type, rsp);
                // An empty merged list shows the empty state and leaves any existing adapter
                // unchanged.
                if (response.getList().size() == 0) {
                    showEmptyState(true);
                } else if (adapter == null) {
                    adapter = new ArticleAdapter(activity, response.getList());
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.replaceData(response.getList(), position);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the spinner that matches the request: the footer for load more, the header
                // for first load and refresh. Load more is then enabled only while the response
                // says more items exist.
                if (type == 2) {
                    pullView.finishLoadMore();
                } else {
                    pullView.finishRefresh();
                }
                pullView.setLoadMoreEnable(response.more);
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry always starts over with a first load, whatever type failed.
                loadArticles(0);
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // layoutId comes from the arguments read in onCreate, which runs before createView.
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView() {
        pullView = (PullToRefreshView) findViewById2(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById2(R.id.recycler_view);
        pullView.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadArticles(1);
            }
        });
        pullView.setOnFooterRefreshListener(new PullToRefreshView.FooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadArticles(2);
            }
        });
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int pos, long id) {
                ArticleItem article = (ArticleItem) response.getList().get(pos);
                // Articles with contentType "2" open in the in-app web view with their content id;
                // all others open article.url through IntentUtil.
                if("2".equals(article.contentType)){
                    new WebViewActivity.WebViewBuilder(activity).setUrl(article.contentUrlForWeChat)
                            .setContentInfo(article.id, "article")
                            .start();
                }else{
                    IntentUtil.openUrl(activity,article.url);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.layoutId = getArguments().getInt("layout");
            this.tab = (ArticleTab) getArguments().getSerializable("article_tab");
            // catId is taken once here and used by every request this fragment makes.
            this.catId = this.tab.cat_id;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        response = new ArticleListResponse();
        loadArticles(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every call to onResume() starts a refresh-type load (type 1).
        loadArticles(1);
    }
}
