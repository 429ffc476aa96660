/*
 * Service tab. initData first shows whatever list is stored under cacheKey, then asks HomeApi for
 * the home data; a successful reply overwrites that cache and rebinds. Each bind refills groups,
 * installs a new adapter and expands every group. Pull-to-refresh and refresh() reload with mode
 * 1, while the first load without a cache and every retry use mode 0; what each mode displays is
 * decided by ViewCallback. Tapping a group header toggles it with the list's height animation.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.HomeApi;
import com.belvalin.hs.healthcloudcp.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloudcp.patient.module.main.service.ProjectExpandableAdapter;
import com.belvalin.hs.healthcloudcp.patient.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务 tab：首页接口的 functionIcons 按分组展开，每组的 listItem 以表格显示。
 * 列表存在 DataUtils 的 cacheKey 下，打开时先显示缓存；预约页面和 ServiceRepository 也读这份缓存。
 */
public class ServiceFragment extends BaseFragment {

    /**
     * 服务图标列表（List&lt;HomeEntity.FunctionIconsEntity&gt;）在 DataUtils 中的键
     */
    public static String cacheKey = "key_service_icons";

    private PullToRefreshView refreshView;
    private AnimatedExpandableListView projectList;
    /**
     * Backing list handed to each new adapter; bindServices clears and refills this same instance.
     */
    private List<HomeEntity.FunctionIconsEntity> groups = new ArrayList<>();

    private HomeApi homeApi;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service, null);
    }

    @Override
    protected void initView() {
        refreshView = (PullToRefreshView) findViewById2(R.id.pull_service);
        projectList = (AnimatedExpandableListView) findViewById2(R.id.elv_service);
        // Removes the default expand/collapse arrow from the group headers.
        projectList.setGroupIndicator(null);
        projectList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (projectList.isGroupExpanded(groupPosition)) {
                    projectList.collapseGroupWithAnimation(groupPosition);
                } else {
                    projectList.expandGroupWithAnimation(groupPosition);
                }
                // Returning true marks the click as handled, so ExpandableListView does not also
                // run its own unanimated toggle.
                return true;
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadServices(1);
            }
        });
        // Only the pull-down refresh is used; loading more at the bottom is switched off.
        refreshView.setLoadMoreEnable(false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        homeApi = new HomeApi();
        List<HomeEntity.FunctionIconsEntity> cached = DataUtils.loadList(activity, cacheKey, HomeEntity.FunctionIconsEntity.class);
        if (!cached.isEmpty()) {
            bindServices(cached);
        }
        // 没有缓存时整页显示加载中
        loadServices(cached.isEmpty() ? 0 : 1);
    }

    /**
     * 重新读取服务列表
     */
    public void refresh() {
        loadServices(1);
    }

    private void loadServices(int mode) {
        homeApi.getHome(new ViewCallback<HomeEntity>(ServiceFragment.this, mode) {
            @Override
            public void onSuccess(HomeEntity data) {
                super.onSuccess(data);
                // A reply without data or without functionIcons leaves both the cache and the list
                // on screen as they were.
                if (data != null && data.functionIcons != null) {
                    DataUtils.saveList(activity, cacheKey, data.functionIcons);
                    bindServices(data.functionIcons);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the pull-to-refresh indicator when the request finishes, also for loads
                // that were not started by a pull.
                refreshView.finishRefresh();
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry reloads in mode 0, the same mode as a first load with nothing cached.
                loadServices(0);
            }
        });
    }

    /**
     * 每次换一个新适配器，所有分组重新展开
     */
    private void bindServices(List<HomeEntity.FunctionIconsEntity> services) {
        groups.clear();
        groups.addAll(services);
        ProjectExpandableAdapter adapter = new ProjectExpandableAdapter(activity);
        adapter.setGroups(groups);
        projectList.setAdapter(adapter);
        // Groups are expanded here without animation, so a freshly bound list opens with every
        // item showing; three groups in the reply give expandGroup(0), (1) and (2).
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            projectList.expandGroup(i);
        }
    }
}
