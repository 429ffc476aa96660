/*
 * Shows health-project search results for one keyword in a pull-to-refresh list and opens the
 * chosen project's URL. onCreate reads the layout and keyword that newInstance stored in the
 * arguments and joins the event bus. initView then binds the views, runs the first search and
 * wires the listeners. Searches from the first load, from a pull down or up, or from a
 * SearchKeyEvent go through performSearch and refresh into loadHealthTypes, which fills items. The
 * click handler reads items by adapter position, so items must hold the same list the adapter
 * shows.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.HealthTabApi;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.HealthTypeSearchResponse;
import com.belvalin.hs.healthcloudcp.patient.entity.event.SearchHistoryEvent;
import com.belvalin.hs.healthcloudcp.patient.module.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.health.HealthSearchAdapter;
import com.belvalin.hs.healthcloudcp.patient.module.mime.PwdLoginActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.VerifyCodeLoginActivity;
import com.belvalin.hs.healthcloudcp.patient.module.search.SearchHistoryManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HealthSearchFragment extends BaseFragment {

    protected PullToRefreshView refreshLayout;
    protected BaseRecyclerView recyclerView;
    protected SearchHistoryManager searchHistory;
    private HealthSearchAdapter adapter;
    /**
     * Current search term, first taken from the arguments and replaced by each SearchKeyEvent.
     * Every reload and retry reads this field, not a parameter.
     */
    private String keyword;
    /**
     * Layout id inflated in createView; it stays 0 when the fragment was created without
     * arguments.
     */
    private int layoutRes;
    /**
     * Copy of the list given to the current adapter. onItemClick reads it by position, so it is
     * refilled together with each new adapter.
     */
    private List<HealthTypeSearchResponse.HealthTypeSearchEntity> items = new ArrayList<>();


    /**
     * Stores the layout and keyword under the two keys that onCreate reads back; the strings must
     * match in both places.
     */
    public static HealthSearchFragment newInstance(int layoutRes, String keyword) {
        Bundle bundle = new Bundle();
        bundle.putInt("HEALTH_SEARCH_FRAGMENT_LAYOUT", layoutRes);
        bundle.putString("HEALTH_SEARCH_FRAGMENT_KEY", keyword);
        HealthSearchFragment fragment = new HealthSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns isLogin unchanged. When it is false it also opens a login screen chosen from two
     * stored flags: the verify-code screen only when the password flag is false and the
     * verify-code flag is true, otherwise the password screen. For example, both flags false gives
     * the password screen.
     */
    private boolean checkLogin(boolean isLogin) {
        if (!isLogin) {
            boolean isPwdLogin = DataUtils.getBoolean(getActivity(), "key_has_pwd_login", false);
            boolean isQucickLogin = DataUtils.getBoolean(getActivity(), "key_has_verifycode_login", false);
            Intent loginIntent = isPwdLogin ? new Intent(getActivity(), PwdLoginActivity.class) : (isQucickLogin ? new Intent(getActivity(),
                    VerifyCodeLoginActivity.class) : new Intent(getActivity(), PwdLoginActivity.class));
            this.startActivity(loginIntent);
        }
        return isLogin;
    }

    /**
     * A header pull passes type 1 and a footer pull passes type 2, but refresh ignores the type,
     * so both rerun the full search for the current keyword.
     */
    private void setupListeners() {
        refreshLayout.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                performSearch(keyword, 1);
            }
        });
        refreshLayout.setOnFooterRefreshListener(new PullToRefreshView.FooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                performSearch(keyword, 2);
            }

        });

        setItemClickListener(recyclerView);

        // Hides the soft keyboard on every scroll state change of the list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //隐藏键盘
                ViewUtils.hideSoftInput(getActivity());
            }
        });
    }

    /**
     * Asks HealthTabApi for projects matching keyword and installs a fresh adapter on success.
     * items is emptied first and is refilled only when a non-empty list arrives.
     */
    private void loadHealthTypes() {
        items.clear();
        HealthTabApi api = new HealthTabApi();
        api.searchHealthProject(keyword,
                new ViewCallback<HealthTypeSearchResponse.HealthTypeSearchEntity>(refreshLayout) {
                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                    }

                    @Override
                    public boolean shouldShowToast() {
                        return false;
                    }

                    @Override
                    public void onListSuccess(List<HealthTypeSearchResponse.HealthTypeSearchEntity> list) {
                        super.onListSuccess(list);
                        // An empty result only switches on the empty state and builds no adapter,
                        // so items stays empty from the clear above.
                        if (list.size() == 0) {
                            showEmptyState(true);
                        } else {
                            // items is refilled before the adapter is set so that a click at
                            // position n reads the entity the adapter shows at n.
                            items.clear();
                            items.addAll(list);
                            adapter = new HealthSearchAdapter(getActivity(), list);
                            adapter.setKeyword(keyword);
                            recyclerView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the pull indicator that a header or footer pull started.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onRetry() {
                        super.onRetry();
                        // Reruns the load with the keyword current at retry time, going around
                        // performSearch, so no history entry is added.
                        loadHealthTypes();
                    }
                });
    }

    /**
     * Neither str nor type is used; the reload always reads the keyword field.
     */
    private void refresh(String str, int type) {
        loadHealthTypes();
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstance) {
        // Inflates the layout id from the arguments with no parent view, so the view is returned
        // unattached.
        return inflater.inflate(layoutRes, null, false);
    }

    @Override
    protected void initView() {
        // The views must be found before performSearch, because the search callback and the
        // listeners use refreshLayout and recyclerView.
        refreshLayout = (PullToRefreshView) findViewById2(R.id.pull_home_health_view);
        recyclerView = (BaseRecyclerView) findViewById2(R.id.recycler_home_health_view);
        setItemClickListener(recyclerView);
        performSearch(keyword, 0);
        setupListeners();
    }

    @Override
    protected void initData(Bundle savedInstance) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets EventBus deliver SearchKeyEvent to onEvent; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            layoutRes = getArguments().getInt("HEALTH_SEARCH_FRAGMENT_LAYOUT");
            keyword = getArguments().getString("HEALTH_SEARCH_FRAGMENT_KEY");
        }
    }

    protected void setItemClickListener(BaseRecyclerView recyclerView) {
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, final View view, int position, long id) {

                final HealthTypeSearchResponse.HealthTypeSearchEntity healthTools = items.get(position);
                /*接口返回0未开通*/
                boolean isLogin = UserManager.getInstance().isLoggedIn();

                // A service value of "0" marks a project that is not yet open: the user sees a
                // toast and nothing opens. Items whose certification is "0" skip both the identity
                // check and the login check below and open their URL directly.
                if ("0".equals(healthTools.service)) {
                    ViewUtils.showToast((Context) getActivity(), "服务暂未开通，敬请关注");
                    return;
                }

                //0不需要实名认证
                if (!"0".equals(healthTools.certification)) {
                    //健康档案需要实名认证
                    if (!UserManager.getInstance().isIdentified() && isLogin) {
                        // Logged in but not identified: the user is offered identity verification
                        // and the click stops here. AuthChooseActivity opens only if the user
                        // confirms, and the cancel button does nothing.
                        ViewUtils.showConfirmDialog(getActivity(), null, "您好，查看健康档案，需要您先实名认证！", "去实名", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //跳转实名认证
                                getActivity().startActivity(new Intent(getActivity(), AuthChooseActivity.class));
                            }
                        }, "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        return;
                    }
                    // Reached when the user is identified or logged out. A logged-out user is sent
                    // to a login screen and the URL is not opened.
                    if (!checkLogin(isLogin)) {
                        return;
                    }
                }
                //跳转到h5
                IntentUtil.openUrl(getActivity(), healthTools.url);
            }
        });
    }

    /**
     * Adds str to the search history and posts a SearchHistoryEvent only when searchHistory has
     * been set; the reload runs either way.
     */
    protected void performSearch(String str, int type) {
        if (searchHistory != null){
            searchHistory.addHistory(str);
            EventBus.getDefault().post(new SearchHistoryEvent());
        }
        refresh(str, type);
    }

    /**
     * EventBus calls this for each posted SearchKeyEvent. The keyword is replaced before the
     * search, so later pulls and retries also use the new term.
     */
    public void onEvent(SearchKeyEvent event) {
        keyword = event.getKeyword();
        performSearch(keyword, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
