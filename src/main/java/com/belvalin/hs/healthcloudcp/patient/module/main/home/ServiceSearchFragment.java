/*
 * Shows service search results for one keyword in a pull-to-refresh list and opens the chosen
 * service's link after availability, login and identity checks. Its lifecycle follows
 * HealthSearchFragment. onCreate reads the layout and keyword from the newInstance arguments and
 * joins the event bus. initView binds the views, runs the first search and wires the listeners,
 * and each search runs through performSearch and refresh into loadServices. items holds the loaded
 * list and is read by position on click. The click handler adds branches keyed on service names: a
 * device IMEI parameter for one entry and a server appointment check for two.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.api.ServiceRepository;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.event.SearchHistoryEvent;
import com.belvalin.hs.healthcloudcp.patient.module.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.service.ServiceSearchAdapter;
import com.belvalin.hs.healthcloudcp.patient.module.mime.PwdLoginActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.VerifyCodeLoginActivity;
import com.belvalin.hs.healthcloudcp.patient.module.search.SearchHistoryManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ServiceSearchFragment extends BaseFragment {
    protected PullToRefreshView refreshLayout;
    protected BaseRecyclerView recyclerView;
    protected SearchHistoryManager searchHistory;
    /**
     * Holds the same list as the current adapter; clicks read it by position, so both are replaced
     * together.
     */
    List<HomeEntity.FunctionIconsEntity> items = new ArrayList<>();
    private ServiceSearchAdapter adapter;
    private String keyword;
    private int layoutRes;


    /**
     * Uses this fragment's own argument keys, which onCreate reads back with the same strings.
     */
    public static ServiceSearchFragment newInstance(int layoutRes, String keyword) {
        Bundle bundle = new Bundle();
        bundle.putInt("SERVICE_SEARCH_FRAGMENT_LAYOUT", layoutRes);
        bundle.putString("SERVICE_SEARCH_FRAGMENT_KEY", keyword);
        ServiceSearchFragment fragment = new ServiceSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns isLogin as given. If it is false, the verify-code login starts only when the
     * password flag is false and the verify-code flag is true; in every other case the password
     * login starts.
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
     * A pull down passes type 1 and a pull up passes type 2; refresh discards the type, so both
     * reload the whole result for keyword.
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
     * Fetches services matching keyword through ServiceRepository. items is cleared first, and the
     * callback installs a new adapter only for a non-empty list.
     */
    private void loadServices() {
        items.clear();
        ServiceRepository repository = new ServiceRepository();
        repository.searchServices(keyword,
                new ViewCallback<HomeEntity.FunctionIconsEntity>(refreshLayout) {

                    @Override
                    public boolean shouldShowToast() {
                        return false;
                    }

                    @Override
                    public void onListSuccess(List<HomeEntity.FunctionIconsEntity> list) {
                        super.onListSuccess(list);
                        // An empty result shows the empty state and builds no adapter, so items
                        // stays empty.
                        if (list.size() == 0) {
                            showEmptyState(true);
                        } else {
                            // items is refilled before the adapter is set so that click positions
                            // line up with the rows shown.
                            items.clear();
                            items.addAll(list);
                            adapter = new ServiceSearchAdapter(getActivity(), list);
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
                        // Retries with the current keyword and goes around performSearch, so no
                        // history entry is added.
                        loadServices();
                    }
                });
    }

    /**
     * str and type are ignored; loadServices reads the keyword field.
     */
    private void refresh(String str, int type) {
        loadServices();
    }

    /**
     * Returns true for exactly the four listed names. In the click handler these services still
     * open while the identity dialog is showing. A null name throws NullPointerException from the
     * string switch.
     */
    private boolean isSpecialService(String name) {
        switch (name) {
            case "叶酸领取":
            case "母子建档":
            case "预防接种":
            case "儿童体检":
                return true;
            default:
                return false;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstance) {
        // Inflates the layout id from the arguments with no parent view.
        return inflater.inflate(layoutRes, null, false);
    }

    @Override
    protected void initView() {
        // The views must be bound before performSearch, since the search callback and the
        // listeners use them.
        refreshLayout = (PullToRefreshView) findViewById2(R.id.pull_home_view);
        recyclerView = (BaseRecyclerView) findViewById2(R.id.recycler_home_view);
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
        // Lets EventBus deliver SearchKeyEvent to onEvent until onDestroy unregisters.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            layoutRes = getArguments().getInt("SERVICE_SEARCH_FRAGMENT_LAYOUT");
            keyword = getArguments().getString("SERVICE_SEARCH_FRAGMENT_KEY");
        }
    }

    protected void setItemClickListener(BaseRecyclerView recyclerView) {
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, final View view, int position, long id) {
                boolean isLogin = UserManager.getInstance().isLoggedIn();
                // The position is used on items, which relies on items matching the adapter's
                // order.
                HomeEntity.FunctionIconsEntity item = items.get(position);

                //对"家医服务"特殊处理
                StringBuilder homeDoctorUrl = new StringBuilder(item.hopLink);
                // Only the "家医服务" entry gets the device IMEI, appended with "&", so its hopLink is
                // expected to already carry a query. For example, "…?id=5" becomes "…?id=5&imei="
                // plus the IMEI. The URL built here is the one opened on every path below.
                if ("家医服务".equals(item.name)) {
                    homeDoctorUrl.append("&imei=");
                    homeDoctorUrl.append(DeviceUtils2.getImei((Context) activity));
                }

                // In this list enable "1" marks a closed service: the user sees a toast and
                // nothing opens. The health list uses service "0" for the same result.
                if ("1".equals(item.enable)) {
                    ViewUtils.showToast((Context) getActivity(), "服务暂未开通，敬请关注");
                    return;
                }

                //实名认证服务
                if ("1".equals(item.isRealName)) {
                    // For isRealName "1" only login is checked. A logged-out user is sent to login
                    // and nothing opens; a logged-in user gets the link with no identity check.
                    if (!checkLogin(isLogin)) {
                        return;
                    }
                } else {//非实名认证服务
                    // The return value is not used here. A logged-out user still gets a login
                    // screen, and the isLogin tests below decide whether to go on.
                    checkLogin(isLogin);
                    // Logged in but not identified: each such item shows an identity dialog.
                    if (!UserManager.getInstance().isIdentified() && isLogin) {
                        //随访服务需要实名
                        if (item.name.contains("随访")) {
                            // Names containing "随访" stop after their own dialog.
                            ViewUtils.showConfirmDialog(getActivity(),
                                    null, "您好，填写随访问卷，需要您先实名认证！", "去实名", new View.OnClickListener() {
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
                        } else {
                            // Other names get a generic identity dialog, whose confirm button
                            // opens AuthChooseActivity.
                            ViewUtils.showConfirmDialog(getActivity(),
                                    null, "您还未实名，请先去实名！", "去实名", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //跳转实名认证
                                            startActivity(new Intent(getActivity(), AuthChooseActivity.class));
                                        }
                                    }, "取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                            // The four names from isSpecialService go on to open the link while
                            // the dialog is up; all others stop. For example, "叶酸领取" shows the
                            // dialog and also opens its link. "儿童体检" reaches the link here without
                            // the appointment check.
                            if (!isSpecialService(item.name)) {
                                return;
                            }
                        }
                    } else {
                        // Reached when the user is identified or logged out. A logged-out user
                        // stops here, after checkLogin above has already opened a login screen.
                        if (!isLogin) {
                            return;
                        }

                        // type is the code sent to the appointment check: "4" for "儿童体检" and "1"
                        // for "预防接种". Other names never use it.
                        String type = "";
                        if ("儿童体检".equals(item.name)) {
                            type = "4";
                        } else if ("预防接种".equals(item.name)) {
                            type = "1";
                        }

                        if ("儿童体检".equals(item.name) || "预防接种".equals(item.name)) {
                            // These two names open the link only after the server answers. Code
                            // 1000 shows the server's msg instead, and any other code opens
                            // homeDoctorUrl. The return keeps the link from also opening below.
                            new PatientApi().checkAppointmentReservation(type, new ToastCallback<Boolean>() {
                                @Override
                                public boolean shouldShowToast() {
                                    return false;
                                }

                                @Override
                                public void onResponse(BaseResponse response) {
                                    super.onResponse(response);
                                    if (response.code == 1000) {
                                        ViewUtils.showToast((Context) getActivity(), response.msg);
                                    } else {
                                        IntentUtil.openUrl(getActivity(), homeDoctorUrl.toString());
                                    }
                                }
                            });
                            return;
                        }
                    }
                }
                // Reached by isRealName "1" items once the user is logged in, by identified
                // logged-in users for other names, and by the four special names despite the
                // identity dialog.
                IntentUtil.openUrl(getActivity(), homeDoctorUrl.toString());
            }
        });
    }

    /**
     * Records str in history and posts a SearchHistoryEvent only when searchHistory is set; the
     * reload always follows.
     */
    protected void performSearch(String str, int type) {
        if (searchHistory != null) {
            searchHistory.addHistory(str);
            EventBus.getDefault().post(new SearchHistoryEvent());
        }
        refresh(str, type);
    }

    /**
     * Called for each posted SearchKeyEvent. It replaces keyword first, so later pulls and retries
     * use the new term.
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
