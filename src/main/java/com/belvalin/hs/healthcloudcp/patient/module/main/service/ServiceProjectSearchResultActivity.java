/*
 * Shows the results of a service or home-function search and opens a result when it is tapped,
 * after login and real-name checks. The intent's FROM extra picks which ServiceRepository search
 * loadFunctions runs. A non-empty result fills the functions list and installs a new
 * HealthSearchAdapter over the same entries, while an empty one shows the empty state. A tap looks
 * up its entry in functions by adapter position, so that list must stay in the adapter's order.
 * doSearch reruns the same load for a new keyword.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloudcp.patient.api.ServiceRepository;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloudcp.patient.module.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.PwdLoginActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.VerifyCodeLoginActivity;
import com.belvalin.hs.healthcloudcp.patient.module.search.BaseSearchResultActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceProjectSearchResultActivity extends BaseSearchResultActivity {
    /**
     * Cleared at the start of every load and refilled on success. The click handler indexes into
     * it by adapter position.
     */
    List<HomeEntity.FunctionIconsEntity> functions = new ArrayList<>();
    private String searchKeyword;
    private HealthSearchAdapter searchAdapter;

    /**
     * Returns true only for the four names listed in the switch. The click handler uses it after
     * the real-name prompt to decide whether the link still opens. Switching on a null String
     * throws NullPointerException.
     */
    private boolean isSupportedService(String serviceName) {

        switch (serviceName) {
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
     * Set from the FROM extra: "service" and "home" each pick a search, and any other value, null
     * included, loads nothing.
     */
    private String from;
    /**
     * 读取该用户是否可以继续操作，即是否登录检测
     */
    private boolean ensureLoggedIn(boolean isLoggedIn) {
        // When logged out, this starts a login screen and returns false. With remembered-password
        // false and verify-code true it opens VerifyCodeLoginActivity, and every other combination
        // opens PwdLoginActivity.
        if (!isLoggedIn) {
            // 如果用过密码或者短信登录，就直接进入对应的密码登录或短信登录页面
            boolean isRemember = DataUtils.getBoolean(this, "key_has_pwd_login", false);
            boolean isVerify = DataUtils.getBoolean(this, "key_has_verifycode_login", false);

            Intent it = isRemember ? new Intent(this, PwdLoginActivity.class)
                    : isVerify ? new Intent(this, VerifyCodeLoginActivity.class)
                    : new Intent(this, PwdLoginActivity.class);
            startActivity(it);
        }
        return isLoggedIn;
    }

    private void loadFunctions() {
        // Clearing first keeps entries from piling up across repeated searches and retries.
        functions.clear();

        if ("service".equals(from)) {
            // The two branches run identical callbacks and differ only in which repository method
            // is called.
            new ServiceRepository().searchServices(keyword, new ViewCallback<HomeEntity.FunctionIconsEntity>(refreshView) {
                @Override
                public void onListSuccess(List<HomeEntity.FunctionIconsEntity> functionIconsEntities) {
                    super.onListSuccess(functionIconsEntities);
                    // An empty result shows the empty state and keeps whatever adapter was set
                    // before. Otherwise functions and the new adapter hold the same entries in the
                    // same order.
                    if (functionIconsEntities.size() == 0) {
                        showEmptyState(true);
                    } else {
                        functions.addAll(functionIconsEntities);
                        searchAdapter = new HealthSearchAdapter(ServiceProjectSearchResultActivity.this,
                                functionIconsEntities);
                        // The keyword is set before setAdapter so the first bind already
                        // highlights matches.
                        searchAdapter.setKeyword(keyword);
                        recyclerView.setAdapter(searchAdapter);
                    }
                }

                @Override
                public void onRetry() {
                    super.onRetry();
                    // A retry reruns the whole load, which clears functions again first.
                    loadFunctions();
                }

                @Override
                public boolean shouldShowToast() {
                    return false;
                }
            });
        } else if ("home".equals(from)) {
            new ServiceRepository().searchHomeFunctions(keyword, new ViewCallback<HomeEntity.FunctionIconsEntity>(refreshView) {
                @Override
                public void onListSuccess(List<HomeEntity.FunctionIconsEntity> functionIconsEntities) {
                    super.onListSuccess(functionIconsEntities);
                    if (functionIconsEntities.size() == 0) {
                        showEmptyState(true);
                    } else {
                        functions.addAll(functionIconsEntities);
                        searchAdapter = new HealthSearchAdapter(ServiceProjectSearchResultActivity.this,
                                functionIconsEntities);
                        searchAdapter.setKeyword(keyword);
                        recyclerView.setAdapter(searchAdapter);
                    }
                }

                @Override
                public void onRetry() {
                    super.onRetry();
                    loadFunctions();
                }

                @Override
                public boolean shouldShowToast() {
                    return false;
                }
            });
        }
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        searchKeyword = getIntent().getStringExtra("kw");
        from = getIntent().getStringExtra("FROM");

        // The first load runs right away with the FROM value just read.
        loadFunctions();
    }

    @Override
    protected void setupRecyclerView(BaseRecyclerView recyclerView) {
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Login state is read once per tap and used by every check below, even after
                // ensureLoggedIn has started a login screen.
                boolean isLoggedIn = UserManager.getInstance().isLoggedIn();
                HomeEntity.FunctionIconsEntity item = functions.get(position);
                // A copy of the link, so appending the imei parameter leaves the stored item
                // unchanged.
                StringBuilder hopLink = new StringBuilder(item.hopLink);
                // For this one service name the device IMEI is appended as an imei parameter
                // joined with '&'.
                if ("家医服务".equals(item.name)) {
                    hopLink.append("&imei=").append(DeviceUtils2.getImei(ServiceProjectSearchResultActivity.this));
                }
                //先判断服务是否开通
                if ("1".equals(item.enable)) {
                    // An enable value of "1" only shows this toast. Any other value, null
                    // included, goes on to the login checks.
                    ViewUtils.showToast(ServiceProjectSearchResultActivity.this, "服务暂未开通，敬请关注");
                } else {
                    //区分此服务是否需要实名认证
                    if ("1".equals(item.isRealName)) {
                        // For isRealName "1", a logged-out user is sent to login and nothing
                        // opens, while a logged-in user goes straight to the link with no
                        // real-name check.
                        if (!ensureLoggedIn(isLoggedIn)) return;
                    } else {
                        // The return value is ignored here. A logged-out user is sent to the login
                        // screen, then reaches the else branch below and returns there.
                        ensureLoggedIn(isLoggedIn);
                        //未实名先实名
                        if (!UserManager.getInstance().isIdentified() && isLoggedIn) {
                            // For a logged-in user who is not identified, names containing this
                            // text get a dedicated prompt and the link is not opened.
                            if (item.name.contains("随访")) {
                                ViewUtils.showConfirmDialog(ServiceProjectSearchResultActivity.this,
                                        null, "您好，填写随访问卷，需要您先实名认证！",
                                        "去实名", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(ServiceProjectSearchResultActivity.this, AuthChooseActivity.class));
                                            }
                                        },
                                        "取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        });
                                return;
                            }
                            // Other unidentified users get the generic prompt. Both cancel
                            // handlers do nothing, and execution goes on without waiting for the
                            // user's choice.
                            ViewUtils.showConfirmDialog(ServiceProjectSearchResultActivity.this,
                                    null, "您还未实名，请先去实名！",
                                    "去实名", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(ServiceProjectSearchResultActivity.this, AuthChooseActivity.class));
                                        }
                                    },
                                    "取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                            // Names outside isSupportedService stop here. For the four listed
                            // names the link opens straight after the prompt is shown, so an
                            // unidentified user tapping one sees the prompt and the opened page.
                            if (!isSupportedService(item.name)) return;
                            //已实名后判断登录
                        } else {
                            // Identified users, and logged-out users already sent to login, reach
                            // this branch, and only a logged-in user goes on to the link.
                            if (!isLoggedIn) return;
                        }
                    }
                    // Reached only by enabled entries that passed the checks above; opens the
                    // link, with the imei appended where it applies.
                    IntentUtil.openUrl(ServiceProjectSearchResultActivity.this, hopLink.toString());
                }

            }
        });
    }


    @Override
    protected void doSearch(String keyword, int page) {
        // The keyword is stored in the inherited extraParams map and in searchKeyword, then
        // loadFunctions clears the list and reloads.
        extraParams.put("kw", keyword);
        this.searchKeyword = keyword;
        loadFunctions();

    }

    @Override
    protected Map<String, String> getExtraParams() {
        // A new map is built on each call, and a null or empty keyword becomes an empty string so
        // kw is always present.
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("kw", TextUtils.isEmpty(keyword) ? "" : keyword);
        return extraParams;
    }
}
