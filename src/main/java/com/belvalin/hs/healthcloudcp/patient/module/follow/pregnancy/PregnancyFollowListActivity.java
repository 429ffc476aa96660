/*
 * Shows the user's pregnancy follow-up questionnaires in a pull-to-refresh list and opens either
 * the filled-in detail or the status screen for an entry still to be created. loadFollowList is
 * the single loader: it runs with mode 0 on start and on every resume, and with mode 1 on
 * pull-down or a PregnancyFollowFinishEvent. Only mode 2 keeps the stored paging parameters.
 * listResponse holds those parameters and the more flag, and the adapter is created on the first
 * non-empty result and reused afterwards.
 */
package com.belvalin.hs.healthcloudcp.patient.module.follow.pregnancy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PregnancyFollowApi;
import com.belvalin.hs.healthcloudcp.patient.entity.PregnancyFollowEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.PregnancyFollowListResponse;
import com.belvalin.hs.healthcloudcp.patient.entity.event.PregnancyFollowFinishEvent;
import com.belvalin.hs.healthcloudcp.patient.module.mime.myfollow.PregnancyFollowDetailActivity;

/**
 * 孕期随访问卷
 */
public class PregnancyFollowListActivity extends BaseActivity {
    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;

    private PregnancyFollowAdapter followAdapter;
    /**
     * Created in onInitialize before the first load; loadFollowList reads more_params from it
     * without a null check, so it must exist before any load.
     */
    private PregnancyFollowListResponse listResponse;

    private int listType;
    private String hospitalId;
    private String targetId;
    private String fromSource = "";

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_pregnancy_follow_list);
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadFollowList(1);
            }
        });

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View itemView, int position, long id) {
                // Items whose create flag is false open the detail screen with the whole
                // serialized entity; the others pass their period and follow-up id to
                // PregnancyStatusActivity.
                PregnancyFollowEntity item = (PregnancyFollowEntity) followAdapter.getItem(position);
                if (!item.create) {
                    Intent intent = new Intent(PregnancyFollowListActivity.this, PregnancyFollowDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item_entity", item);
                    intent.putExtras(bundle);

                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PregnancyFollowListActivity.this, PregnancyStatusActivity.class);
                    intent.putExtra("period", item.pregnancyPeriod);
                    intent.putExtra("followDuringPregnancyId", item.followDuringPregnancyId);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Mode 2 continues from the stored more_params; any other mode sends null paging parameters.
     * The mode also goes to ViewCallback.
     */
    private void loadFollowList(final int mode) {
        if (mode != 2) {
            listResponse.more_params = null;
        }
        PregnancyFollowApi api = new PregnancyFollowApi();
        api.getPregnancyPeriods(listResponse.more_params, fromSource, new ViewCallback<PregnancyFollowListResponse>(this, mode) {
            @Override
            public void onSuccess(PregnancyFollowListResponse list) {
                super.onSuccess(list);
                if (list != null) {
                    // An empty result shows the empty state and leaves the adapter untouched.
                    if (list.isListEmpty()) {
                        showEmptyState(true);
                    } else {
                        // The adapter is built once from the first non-empty list; later loads
                        // replace its data through setData.
                        if (followAdapter == null) {
                            followAdapter = new PregnancyFollowAdapter(PregnancyFollowListActivity.this, list.getList());
                            recyclerView.setAdapter(followAdapter);
                        } else {
                            followAdapter.setData(list.getList());
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Load-more is enabled from listResponse's more flag. Then the spinner that
                // matches the mode is stopped: mode 2 ends load-more, and every other mode ends
                // the refresh.
                refreshView.setLoadMoreEnable(listResponse == null ? false : listResponse.more);
                if (mode == 2) {
                    refreshView.finishLoadMore();
                } else {
                    refreshView.finishRefresh();
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry always reloads with mode 0.
                loadFollowList(0);
            }
        });
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        titleBar.setTitle("孕期随访问卷");
        listType = getIntent().getIntExtra("type", 0);
        hospitalId = getIntent().getStringExtra("hospitalId");
        targetId = getIntent().getStringExtra("id");
        fromSource = getIntent().getStringExtra("FROM");

        listResponse = new PregnancyFollowListResponse();
        loadFollowList(0);
    }

    /**
     * EventBus handler: FinishPregnancyActivity posts this event after a successful save, and the
     * list reloads with mode 1.
     */
    public void onEvent(PregnancyFollowFinishEvent event) {
        loadFollowList(1);
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, so the list is fetched again after returning from a detail or
        // status screen.
        super.onResume();
        loadFollowList(0);
    }
}
