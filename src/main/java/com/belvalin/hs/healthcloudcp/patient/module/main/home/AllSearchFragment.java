/*
 * Runs the "all" tab of the search screen: for one keyword it shows a health project section and a
 * service section, each with a "more" link that asks the host activity to switch to the matching
 * tab. The keyword comes from the fragment arguments in onCreate and later from SearchKeyEvent
 * posts on EventBus. Each refresh requests health projects first and starts the service request
 * once that one finishes, so the two loads run one after the other, and replies for an outdated
 * keyword are dropped. Item clicks check enable flags, login and real-name status before the
 * item's URL is opened through IntentUtil.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.HealthTabApi;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.api.ServiceRepository;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.HealthTypeSearchResponse;
import com.belvalin.hs.healthcloudcp.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloudcp.patient.module.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.health.HealthSearchAdapter;
import com.belvalin.hs.healthcloudcp.patient.module.main.service.ServiceSearchAdapter;
import com.belvalin.hs.healthcloudcp.patient.module.mime.PwdLoginActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.VerifyCodeLoginActivity;

import java.util.ArrayList;
import java.util.List;

public class AllSearchFragment extends BaseFragment {

    private LinearLayout healthLayout;
    private LinearLayout serviceLayout;
    private TextView healthMoreText;
    private TextView healthTitleText;
    private TextView serviceMoreText;
    private TextView serviceTitleText;
    private LinearLayout allSearchLayout;
    /**
     * Set in onAttach only when the host activity implements OnIndexSelectedListener; both "more"
     * links call it.
     */
    private OnIndexSelectedListener tabSwitcher;
    private HealthSearchAdapter healthAdapter;
    /**
     * Layout resource passed through newInstance; it is read in onCreate, which the fragment
     * lifecycle runs before createView inflates it.
     */
    private int layoutId;
    private String keyword;
    /**
     * Holds at most the first three results of the last accepted health reply; the health click
     * handler looks up entries here by position.
     */
    private List<HealthTypeSearchResponse.HealthTypeSearchEntity> healthEntities = new ArrayList<>();
    List<HomeEntity.FunctionIconsEntity> serviceiEntities = new ArrayList<>();

    /**
     * Values go into the arguments Bundle so they survive the system recreating the fragment,
     * which restores arguments but not fields.
     */
    public static AllSearchFragment newInstance(int layoutId, String keyword) {
        Bundle args = new Bundle();
        args.putInt("ALL_SEARCH_FRAGMENT_LAYOUT", layoutId);
        args.putString("ALL_SEARCH_FRAGMENT_KEY",keyword);
        AllSearchFragment f = new AllSearchFragment();
        f.setArguments(args);
        return f;
    }

    private ServiceSearchAdapter serviceAdapter;
    protected BaseRecyclerView healthRecycler;
    protected BaseRecyclerView serviceRecycler;

    @Override
    protected View createView(LayoutInflater inflater, Bundle args) {
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView() {
        healthRecycler = (BaseRecyclerView) findViewById2(R.id.recycler_home_health_view);
        serviceRecycler = (BaseRecyclerView) findViewById2(R.id.recycler_home_search_health);
        healthLayout = (LinearLayout) findViewById2(R.id.home_search_linear_health);
        serviceLayout = (LinearLayout) findViewById2(R.id.home_search_linear_service);
        healthMoreText = (TextView) findViewById2(R.id.home_search_txt_health_more);
        healthTitleText = (TextView) findViewById2(R.id.home_search_txt_health);
        serviceMoreText = (TextView) findViewById2(R.id.home_search_txt_service_more);
        serviceTitleText = (TextView) findViewById2(R.id.home_search_txt_service);
        allSearchLayout = (LinearLayout) findViewById2(R.id.home_all_search);
        // First load uses the keyword from the arguments; later loads are started by onEvent.
        refresh(keyword, 0);
        setHealthItemClick(healthRecycler);
        setServiceItemClick(serviceRecycler);
        healthMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 1 is the health tab and 2 the service tab in the host activity's pager.
                tabSwitcher.onIndexSelected(1);
            }
        });
        serviceMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabSwitcher.onIndexSelected(2);
            }
        });
    }

    @Override
    protected void initData(Bundle args) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof OnIndexSelectedListener) {
            tabSwitcher = (OnIndexSelectedListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the fragment receives SearchKeyEvent for as
        // long as it exists.
        de.greenrobot.event.EventBus.getDefault().register(this);
        if (getArguments() != null) {
            layoutId = getArguments().getInt("ALL_SEARCH_FRAGMENT_LAYOUT");
            keyword = getArguments().getString("ALL_SEARCH_FRAGMENT_KEY");
        }
    }

    /**
     * EventBus calls this for each SearchKeyEvent on the posting thread by default; the search
     * screen posts from its key listener on the main thread, so views can be touched here.
     */
    public void onEvent(SearchKeyEvent event) {
        keyword = event.getKeyword();
        refresh(keyword, 0);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    protected void setServiceItemClick(BaseRecyclerView recyclerView) {
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Login state is read at click time, so a login finished after the results loaded
                // is taken into account.
                final boolean isLogin = UserManager.getInstance().isLoggedIn();
                HomeEntity.FunctionIconsEntity func = serviceiEntities.get(position);
                // For the 家医服务 item the device IMEI is appended with "&", which relies on hopLink
                // already having a query part.
                final StringBuilder url = new StringBuilder(func.hopLink);
                if ("家医服务".equals(func.name)) {
                    String imei = DeviceUtils2.getImei(getContext());
                    url.append("&imei=").append(imei);
                }
                // enable equal to "1" blocks the item with a toast; any other value, including
                // null, goes on to the checks below.
                if ("1".equals(func.enable)) {
                    ViewUtils.showToast((Context) getActivity(),"服务暂未开通，敬请关注");
                } else {
                    // When isRealName is "1" only a login is needed: a logged-out user is sent to
                    // a login screen and nothing opens, while a logged-in user falls through to
                    // openUrl.
                    if ("1".equals(func.isRealName)) {
                        if (!ensureLogin(isLogin)) return;
                    } else {
                        // Here ensureLogin still starts a login screen for a logged-out user, but
                        // its result is ignored; the condition below decides what happens next.
                        ensureLogin(isLogin);
                        // True for identified users and for logged-out users; the logged-out ones
                        // stop on the next line, so only identified, logged-in users go on.
                        if (UserManager.getInstance().isIdentified() || !isLogin) {
                            if (!isLogin) return;
                            String type = "";
                            // The two child services map to reservation types 4 and 1 for the
                            // appointment check.
                            if ("儿童体检".equals(func.name)) {
                                type = "4";
                            } else if ("预防接种".equals(func.name)) {
                                type = "1";
                            }
                            if ("儿童体检".equals(func.name) || "预防接种".equals(func.name)) {
                                new PatientApi()
                                        .checkAppointmentReservation(type, new ToastCallback<Boolean>() {
                                            @Override
                                            public void onResponse(BaseResponse response) {
                                                super.onResponse(response);
                                                // Code 1000 shows the server's message instead of
                                                // the page; any other code opens the URL built
                                                // above.
                                                if (response.code == 1000) {
                                                    ViewUtils.showToast((Context) getActivity(),response.msg);
                                                } else {
                                                    IntentUtil.openUrl(getActivity(), url.toString());
                                                }
                                            }

                                            @Override
                                            public boolean shouldShowToast() {
                                                // Turns off the callback's own toast, so the message
                                                // appears only through the code 1000 branch above.
                                                return false;
                                            }
                                        });
                                // For these two items the URL opens only from the callback, so the
                                // click handler ends here.
                                return;
                            }
                        } else {
                            // Logged-in but not identified: follow-up items, whose names contain
                            // 随访, get the real-name dialog and open nothing.
                            if (func.name.contains("随访")) {
                                ViewUtils.showConfirmDialog(getActivity(),
                                        null,
                                        "您好，填写随访问卷，需要您先实名认证！",
                                        "去实名", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                getActivity().startActivity(new Intent(getActivity(), AuthChooseActivity.class));
                                            }
                                        }, "取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        });
                                return;
                            } else {

                                // Other items also get the real-name dialog; only the four names
                                // accepted by isSpecialService go on to open the URL as well,
                                // behind the dialog.
                                ViewUtils.showConfirmDialog(getActivity(),
                                        null,
                                        "您还未实名，请先去实名！",
                                        "去实名", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                startActivity(new Intent(getActivity(), AuthChooseActivity.class));
                                            }
                                        }, "取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        });
                                if (!isSpecialService(func.name)) {
                                    return;
                                }
                            }
                        }
                    }
                    IntentUtil.openUrl(getActivity(), url.toString());
                }
            }
        });
    }

    /**
     * Matches exact names only: 叶酸领取 returns true, while 家医服务 returns false.
     */
    private boolean isSpecialService(String service) {
        switch (service) {
            case "叶酸领取":
            case "母子建档":
            case "预防接种":
            case "儿童体检":
                return true;
            default:
                return false;
        }
    }

    /**
     * The page argument is passed along but not used by the health loader; every refresh reloads
     * both sections from the start.
     */
    protected void refresh(String keyword, int i) {
        reloadHealth(keyword, i);
    }

    private void reloadHealth(String keyword, int page) {
        loadHealthData();
    }

    private void loadHealthData() {
        // Cleared when the response for the current keyword arrives, so click handling never
        // reads results from a previous keyword.
        final String requestKeyword = keyword;
        // requestKeyword is captured so the callback can compare it with keyword, which onEvent
        // may change while the request is in flight.
        new HealthTabApi().searchHealthProject(keyword, new ViewCallback<HealthTypeSearchResponse.HealthTypeSearchEntity>(allSearchLayout) {
            @Override
            public void onListSuccess(List<HealthTypeSearchResponse.HealthTypeSearchEntity> data) {
                super.onListSuccess(data);
                // Example: the user searches "a" and then "b"; if the reply for "a" arrives after
                // keyword has become "b", it is ignored and the reply for "b" fills the section.
                if (!TextUtils.equals(requestKeyword, keyword)) {
                    return;
                }
                healthEntities.clear();
                if (data.size() == 0) {
                    healthMoreText.setVisibility(View.GONE);
                    healthTitleText.setVisibility(View.GONE);
                    healthLayout.setVisibility(View.GONE);
                    healthRecycler.setVisibility(View.GONE);
                } else {
                    healthRecycler.setVisibility(View.VISIBLE);
                    healthTitleText.setVisibility(View.VISIBLE);
                    healthLayout.setVisibility(View.VISIBLE);
                    healthMoreText.setVisibility(View.VISIBLE);
                    // Only the first three results are copied into healthEntities: with five
                    // results, indexes 0, 1 and 2 are kept, while the adapter receives the full
                    // list.
                    if (data.size() > 3) {
                        for (int i = 0; i <= 2; i++) {
                            healthEntities.add(data.get(i));
                        }
                    } else {
                        healthEntities.addAll(data);
                    }
                    healthAdapter = new HealthSearchAdapter(getActivity(), data);
                    healthAdapter.setKeyword(keyword);
                    healthRecycler.setAdapter(healthAdapter);
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // On failure only the health section is hidden; the service section is left to its
                // own request.
                healthLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Starting the service load here chains the two requests, so healthEntities is
                // already updated when the service reply checks whether it is empty.
                loadServiceData();
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry reruns the health load, which reloads services again once it finishes.
                loadHealthData();
            }

            @Override
            public boolean shouldShowToast() {
                return false;
            }
        });
    }

    private void loadServiceData() {
        final String requestKeyword = keyword;
        new ServiceRepository().getFunctionIcons(keyword, new ViewCallback<HomeEntity.FunctionIconsEntity>(allSearchLayout) {
            @Override
            public void onListSuccess(List<HomeEntity.FunctionIconsEntity> data) {
                super.onListSuccess(data);
                if (!TextUtils.equals(requestKeyword, keyword)) {
                    return;
                }
                serviceiEntities.clear();
                // 隐藏
                if (data.size() == 0) {
                    serviceLayout.setVisibility(View.GONE);
                    if (healthEntities.isEmpty()) {
                        ensureLogin(true);
                    }
                } else {
                    serviceLayout.setVisibility(View.VISIBLE);
                    serviceMoreText.setVisibility(View.VISIBLE);
                    serviceTitleText.setVisibility(View.VISIBLE);
                    // Same cap as for health: at most three entries are kept for click lookups,
                    // while the adapter gets every result.
                    if (data.size() > 3) {
                        for (int i = 0; i <= 2; i++) {
                            serviceiEntities.add(data.get(i));
                        }
                    } else {
                        serviceiEntities.addAll(data);
                    }
                    serviceAdapter = new ServiceSearchAdapter(getActivity(), data);
                    serviceAdapter.setKeyword(keyword);
                    serviceRecycler.setAdapter(serviceAdapter);
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                serviceLayout.setVisibility(View.GONE);
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // Retrying a failed service load restarts from the health request, so both
                // sections are refreshed together.
                loadHealthData();
            }

            @Override
            public boolean shouldShowToast() {
                return false;
            }
        });
    }

    /**
     * Returns isLogin unchanged and, when it is false, also opens a login screen. Password login
     * is chosen when key_has_pwd_login is set, verification-code login when only
     * key_has_verifycode_login is set, and password login when neither is set; for example, pL
     * false and vL true starts VerifyCodeLoginActivity.
     */
    private boolean ensureLogin(boolean isLogin) {
        if (!isLogin) {
            boolean pL = DataUtils.getBoolean(getActivity(), "key_has_pwd_login", false);
            boolean vL = DataUtils.getBoolean(getActivity(), "key_has_verifycode_login", false);
            Intent loginIntent = pL ? new Intent(getActivity(),PwdLoginActivity.class) :
                    vL ? new Intent(getActivity(),VerifyCodeLoginActivity.class) :
                            new Intent(getActivity(),PwdLoginActivity.class);
            startActivity(loginIntent);
        }
        return isLogin;
    }

    protected void setHealthItemClick(BaseRecyclerView recyclerView) {
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, final View view, int position, long id) {
                // Looks up the entry in healthEntities, the capped copy of the last accepted
                // health reply.
                HealthTypeSearchResponse.HealthTypeSearchEntity healthObj = healthEntities.get(position);
                final boolean isLogin = UserManager.getInstance().isLoggedIn();
                // service equal to "0" means the service is not open: only a toast is shown.
                if ("0".equals(healthObj.service)) {
                    ViewUtils.showToast((Context) getActivity(),"服务暂未开通，敬请关注");
                } else {
                    String url = "";
                    // certification "0" opens the URL with no login or identity check.
                    if ("0".equals(healthObj.certification)) {
                        url = healthObj.url;
                    } else if (UserManager.getInstance().isIdentified() || !isLogin) {
                        url = healthObj.url;
                        if (!ensureLogin(isLogin)) return;
                    } else {
                        // Logged-in but not identified: offer the real-name flow and open nothing.
                        ViewUtils.showConfirmDialog(getActivity(),
                                null,
                                "您好，查看健康档案，需要您先实名认证！",
                                "去实名", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getActivity().startActivity(new Intent(getActivity(), AuthChooseActivity.class));
                                    }
                                }, "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                        return;
                    }
                    IntentUtil.openUrl(getActivity(), url);
                }
            }
        });
    }
}
