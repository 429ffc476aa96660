/*
 * Lists clinic visit records with pull-to-refresh and footer load-more. initView binds the refresh
 * layout and the list, mapping a header pull to op 1 and a footer pull to op 2. initData creates
 * the API client and an empty response holder, then runs op 0. Every load goes through
 * loadClinicRecords: its callback merges the result into the held response, creates the adapter on
 * the first non-empty result, and toggles load-more from the response's more flag. The held
 * response is shared across loads, carrying both the accumulated list and the paging map that the
 * next load-more sends.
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
import com.belvalin.hs.healthcloudcp.patient.entity.ClinicRecordListResponse;

public class ClinicRecordFragment extends BaseFragment {

    private ClinicRecordAdapter adapter;
    /**
     * Created once in initData and never replaced. Each result is merged into it, so it holds the
     * current list, the more flag and more_params between loads.
     */
    private ClinicRecordListResponse response;
    private HealthRecordApi patientService;
    private PullToRefreshView refreshLayout;
    private BaseRecyclerView recyclerView;

    /**
     * The three query strings start empty and nothing in this class changes them, so every request
     * sends three empty strings.
     */
    private String queryArg1 = "";
    private String queryArg2 = "";
    private String queryArg3 = "";

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clinic_record, null);
    }

    @Override
    protected void initView() {

        refreshLayout = (PullToRefreshView) findViewById(R.id.pull_clinic_record);
        recyclerView = (BaseRecyclerView) findViewById(R.id.rv_clinic_record);

        refreshLayout.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadClinicRecords(1);
            }
        });

        refreshLayout.setOnFooterRefreshListener(new PullToRefreshView.FooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadClinicRecords(2);
            }
        });

        // Load-more stays off until a response reports more.
        refreshLayout.setLoadMoreEnable(false);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        patientService = new HealthRecordApi();
        // Must exist before the first load, since onSuccess and op 2 both read it.
        response = new ClinicRecordListResponse();
        loadClinicRecords(0);
    }

    // op: 0 initial load, 1 pull to refresh, 2 load more
    private void loadClinicRecords(final int op) {
        // Load more sends the paging map kept in the held response; ops 0 and 1 send none.
        patientService.getOutpatientInfo(queryArg1, queryArg2, queryArg3, op == 2 ? response.more_params : null, new ViewCallback<ClinicRecordListResponse>(this, op) {
            @Override
            public void onSuccess(ClinicRecordListResponse result) {
                super.onSuccess(result);
                // The held response absorbs the result according to op. Everything below reads the
                // held response, not result.
                response.refresh(op, result);
                // An empty merged list shows the empty state and leaves any existing adapter
                // untouched.
                if (response.getList().size() == 0) {
                    showEmptyState(true);
                } else {
                    if (response != null) {
                        // The adapter is created once, on the first non-empty result. setData then
                        // runs on every non-empty result, including that first one.
                        if (adapter == null) {
                            adapter = new ClinicRecordAdapter(activity, response.getList());
                            recyclerView.setAdapter(adapter);
                        }

                        adapter.setData(response.getList());
                    }
                }

                // The footer pull is enabled only while the merged state reports more pages.
                refreshLayout.setLoadMoreEnable(response != null
                        && response.more);

                // Only ops 1 and 2 come from a gesture, so only they close an indicator. The
                // initial load, op 0, closes none.
                if (op == 2) {
                    refreshLayout.finishLoadMore();
                } else if (op == 1) {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public boolean shouldShowToast() {
                return false;
            }
        });
    }
}
