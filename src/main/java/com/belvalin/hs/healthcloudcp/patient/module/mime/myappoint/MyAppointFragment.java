/*
 * Shows one tab of the user's appointments of a single kind, with pull-to-refresh and load-more
 * paging. newInstance stores the tab index and kind in arguments, and initData reads them, builds
 * the response holder and API, then does the first load. loadData sends kind, tab and paging
 * cursor to getCheckList. On success it merges the page into appointResponse and creates or
 * updates the adapter, passing the tab index as the row status. Tab switches and
 * AppointCancelEvent posts reload from the top. A tapped row opens a detail screen chosen by kind.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime.myappoint;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.entity.MyAppointResponse;
import com.belvalin.hs.healthcloudcp.patient.entity.event.AppointCancelEvent;
import com.belvalin.hs.healthcloudcp.patient.module.mime.MyAppointActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyAppointFragment extends BaseFragment implements BaseRecyclerView.OnItemClickListener, AppointActivity.TabChangeListener {

    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;
    private MyAppointAdapter adapter;
    /**
     * Holds the merged list, the more flag and the paging cursor across every load.
     */
    private MyAppointResponse appointResponse;
    private PatientApi repository;
    /**
     * Sent as a query parameter and also handed to the adapter as the status that decides each
     * row's label.
     */
    private int tabIndex;
    private int type;

    /**
     * The "key_tab" and "key_type" keys must match those read in initData.
     */
    public static MyAppointFragment newInstance(int tabIndex, int appointType) {
        MyAppointFragment fragment = new MyAppointFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_tab", tabIndex);
        bundle.putInt("key_type", appointType);
        fragment.setArguments(bundle);
        return fragment;
    }

    // loadType: 0 first load, 1 refresh, 2 load more
    private void loadData(int loadType) {
        // First load and refresh clear the cursor so the query starts again from the first page;
        // load more (2) keeps the cursor from the previous page.
        if (loadType != 2) {
            appointResponse.more_params = null;
        }
        repository.getCheckList(type, tabIndex, appointResponse.more_params, new ViewCallback<MyAppointResponse>(refreshView, loadType) {
            @Override
            public void onSuccess(MyAppointResponse data) {
                super.onSuccess(data);
                // refresh receives loadType so the response can tell a replacing load from an
                // appending one.
                appointResponse.refresh(loadType, data);
                showEmptyState(appointResponse.isListEmpty());
                updateList(appointResponse.getList());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Load more is enabled only while the response reports more pages. The matching
                // finish call below then closes whichever indicator loadType stands for: footer
                // for 2, header otherwise.
                refreshView.setLoadMoreEnable(appointResponse == null ? false : appointResponse.more);
                if (loadType == 2) {
                    refreshView.finishLoadMore();
                } else {
                    refreshView.finishRefresh();
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // Retries with the same loadType, so the cursor rule above applies again; a
                // retried load more asks for the same page.
                loadData(loadType);
            }

        });
    }

    /**
     * The first call creates the adapter with the current tab as its status. Later calls push
     * tabIndex before setData so the labels match the tab that was just loaded.
     */
    private void updateList(List<MyAppointResponse.MyAppointEntity> data) {
        if (adapter == null) {
            adapter = new MyAppointAdapter(activity, data, type, tabIndex);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setStatus(tabIndex);
            adapter.setData(data);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated with no parent; the view is returned for the base fragment to attach.
        @SuppressLint("InflateParams") View root = inflater.inflate(R.layout.fragment_my_appoint, null);
        return root;
    }

    @Override
    protected void initView() {
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.brv_list);

        // Footer pull means load more (2); header pull means refresh (1).
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.FooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadData(2);
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadData(1);
            }
        });

        recyclerView.setOnItemClickListener(this);

    }

    @Override
    public void onTabChanged(int index) {
        // The tab index must be stored before loadData, because both the request and updateList
        // read it.
        this.tabIndex = index;
        loadData(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for AppointCancelEvent; onDestroy unregisters, so events only reach this
        // fragment between onCreate and onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        Intent intent = new Intent();
        Class cls;
        // Folic acid, fetus and child-check kinds each have their own detail screen. Any other
        // code, including vaccine, opens the vaccine detail screen.
        if (MyAppointActivity.AppointType.FOLIC_ACID_GET.getCode() == type) {
            cls = MyFolicAcidAppointDetailActivity.class;
        } else if (MyAppointActivity.AppointType.FETUS.getCode() == type) {
            cls = MyFetusAppointDetailActivity.class;
            intent.putExtra("from", "fromMZJD");
        } else if (MyAppointActivity.AppointType.CHILD_CHECKED.getCode() == type) {
            cls = MyChildCheckedAppointDetailActivity.class;
        } else {
            cls = MyVaccineAppointDetailActivity.class;
        }
        intent.setClass(activity, cls);
        // Item data comes from the adapter, which exists only after a list has loaded, so rows can
        // only be tapped once it is set.
        intent.putExtra("id", adapter.getItem(position).id);
        //预约id
        intent.putExtra("type", type);
        //页卡类型
        intent.putExtra("MENUID", adapter.getItem(position).hospitalId);
        //医院id
        intent.putExtra("STATUS", adapter.getItem(position).status);
        startActivity2(intent);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        appointResponse = new MyAppointResponse();
        repository = new PatientApi();
        // Without arguments, tabIndex and type stay 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            tabIndex = bundle.getInt("key_tab");
            type = bundle.getInt("key_type");
        }
        loadData(0);
    }

    //重新加载数据
    public void onEvent(AppointCancelEvent event) {
        loadData(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
