/*
 * Lists hospitalization records with header pull for refresh (op 1) and footer pull for load-more
 * (op 2). initData creates the API client and an empty held response, then runs op 0. Each result
 * is merged into the held response by refresh(op, ...). The adapter is built on the first
 * non-empty list and updated with setData on later ones. Load-more is re-enabled from the
 * response's more flag.
 */
package com.belvalin.hs.healthcloudcp.patient.module.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.HealthRecordApi;
import com.belvalin.hs.healthcloudcp.patient.entity.HospitalRecordListResponse;

import java.util.HashMap;

/**
 * Hospital records tab. It follows the same load flow as ClinicRecordFragment: load more sends
 * the paging map kept in the held response.
 */
public class HospitalRecordFragment extends BaseFragment {
    /**
     * Created once in initData and only refreshed afterwards, so it carries the list, the more
     * flag and more_params between loads.
     */
    private HospitalRecordListResponse response;
    private HealthRecordApi patientService;
    private HospitalRecordAdapter adapter;
    private BaseRecyclerView recyclerView;
    private PullToRefreshView refreshLayout;
    /**
     * These start empty and no code here changes them, so every request sends three empty strings.
     */
    private String queryArg1 = "";
    private String queryArg2 = "";
    private String queryArg3 = "";

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hospital_record, null, false);
    }

    @Override
    protected void initView() {
        refreshLayout = (PullToRefreshView) findViewById(R.id.pull_hospital_record);
        recyclerView = (BaseRecyclerView) findViewById(R.id.rv_hosital_record);

        refreshLayout.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadHospitalRecords(1);
            }
        });

        refreshLayout.setOnFooterRefreshListener(new PullToRefreshView.FooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadHospitalRecords(2);
            }
        });

        // Load-more stays off until a response says more pages exist.
        refreshLayout.setLoadMoreEnable(false);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        patientService = new HealthRecordApi();
        // Must exist before the first load, because onSuccess and op 2 read it.
        response = new HospitalRecordListResponse();
        loadHospitalRecords(0);
    }

    // op: 0 initial load, 1 pull to refresh, 2 load more
    private void loadHospitalRecords(final int op) {
        // Ops 0 and 1 send this new empty map rather than null.
        HashMap more_params = new HashMap();

        if (op == 2) {
            // Load-more replaces the empty map with the paging map saved in the held response.
            more_params = response.more_params;
        }

        patientService.getHospitalizationInfo(queryArg1, queryArg2, queryArg3, more_params, new ViewCallback<HospitalRecordListResponse>(this, op) {
            @Override
            public void onSuccess(HospitalRecordListResponse result) {
                super.onSuccess(result);
                // The held response merges result according to op, and everything below reads the
                // held response.
                response.refresh(op, result);
                // An empty merged list shows the empty state and leaves the adapter alone.
                if (response.getList().size() == 0) {
                    showEmptyState(true);
                } else {
                    // The first non-empty list goes in through the constructor; later ones go
                    // through setData.
                    if (adapter == null) {
                        adapter = new HospitalRecordAdapter(activity, response.getList());
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.setData(response.getList());
                    }
                }

                // The footer is enabled only while the merged state reports more.
                refreshLayout.setLoadMoreEnable(response != null && response.more);

                // Only gesture-driven ops close their indicator; op 0 closes none.
                if (op == 2) {
                    refreshLayout.finishLoadMore();
                } else if (op == 1) {
                    refreshLayout.finishRefresh();
                }
            }

            // Returning false opts this request out of the base callback's toast.
            @Override
            public boolean shouldShowToast() {
                return false;
            }
        });
    }
}
