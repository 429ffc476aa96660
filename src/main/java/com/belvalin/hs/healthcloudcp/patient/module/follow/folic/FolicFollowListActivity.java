/*
 * Shows a pull-to-refresh list of follow-up questionnaire entries and sends a tapped entry to a
 * screen chosen by its fill status. Every fetch goes through loadList: the initial load, header
 * pull, footer pull, resume and retry all call it with a refresh mode. It sends the paging cursor
 * held in the shared listResponse to FolicFollowupApi. Each success merges the page into
 * listResponse and gives its full list to the adapter, and onFinish closes the pull indicator and
 * sets load-more from the response.
 */
package com.belvalin.hs.healthcloudcp.patient.module.follow.folic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.FolicFollowupApi;
import com.belvalin.hs.healthcloudcp.patient.entity.FolicFollowListResponse;
import com.belvalin.hs.healthcloudcp.patient.entity.event.FolicFollowFinishEvent;
import com.belvalin.hs.healthcloudcp.patient.module.mime.myfollow.FolicFollowDetailActivity;

import java.util.List;

public class FolicFollowListActivity extends BaseActivity {

    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;

    private FolicFollowupApi followService;
    /**
     * Paging state shared by every request: the collected rows, the cursor in more_params and the
     * more flag that drives load-more.
     */
    private FolicFollowListResponse listResponse;

    /**
     * Created by showEntries on the first successful load and reused afterwards.
     */
    private FollowEntryAdapter adapter;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        // listResponse must exist before loadList runs, because loadList reads and clears its
        // more_params before the request is sent.
        listResponse = new FolicFollowListResponse();
        followService = new FolicFollowupApi();

        loadList(0);
    }

    /**
     * Closes this list when a FolicFollowFinishEvent reaches this handler.
     */
    public void onEvent(FolicFollowFinishEvent event){
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads as a pull-down refresh on every resume. On first start this runs in addition to
        // the initial load from onInitialize.
        loadList(1);
    }

    // refreshMode: 0 initial load, 1 pull-down refresh, 2 load more
    private void loadList(int refreshMode) {

        // Only load more keeps the cursor. Modes 0 and 1 clear it, so a header pull after several
        // pages asks again from the start instead of after the last page.
        if(refreshMode != 2) {
            listResponse.more_params = null;
        }

        followService.getFollowUpList(listResponse.more_params, FolicFollowupApi.TYPE_NONE, new ViewCallback<FolicFollowListResponse>(refreshView, refreshMode) {

            @Override
            public void onSuccess(FolicFollowListResponse result) {
                super.onSuccess(result);

                // Every non-null page is merged, empty ones included. A null result leaves
                // listResponse's rows as they were.
                if (result != null) {
                    listResponse.refresh(refreshMode, result);
                }

                // The empty state and the rows come from listResponse, not from result, so the
                // view shows every row collected so far.
                showEmptyState(listResponse.isListEmpty());
                showEntries(listResponse.getList());
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Load-more stays enabled only while the latest merged response reports more; a
                // null listResponse gives false.
                refreshView.setLoadMoreEnable(listResponse == null ? false : listResponse.more);

                // The mode picks which indicator to close: the footer for load more, the header
                // for the initial load and for refresh.
                if (refreshMode == 2) {
                    refreshView.finishLoadMore();
                } else {
                    refreshView.finishRefresh();
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // Retry reissues the same mode. A failed load more retries with the cursor still
                // in listResponse, and a failed refresh clears it again.
                loadList(refreshMode);
            }
        });
    }

    private void showEntries(List<FolicFollowListResponse.FolicFollowEntity> entries) {
        // The first call builds the adapter and attaches it to the list; later calls hand the new
        // list to the same adapter through setData.
        if (adapter == null) {
            adapter = new FollowEntryAdapter(this, entries);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(entries);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_folic_follow_list);
        titleBar.setTitle("叶酸随访问卷");

        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.brv_list);

        // A header pull reloads from the start (mode 1); the footer pull below asks for the next
        // page (mode 2).
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadList(1);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.FooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadList(2);
            }
        });

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                FolicFollowListResponse.FolicFollowEntity entity = (FolicFollowListResponse.FolicFollowEntity) adapter.getItem(position);
                Intent intent = null;
                // Any fillStatus other than 0, 1 or 2 returns before an intent is built, so the
                // tap does nothing.
                if (entity.fillStatus == 0) {
                    intent = new Intent(FolicFollowListActivity.this, FolicQuestionActivity.class);
                } else if (entity.fillStatus == 1) {
                    intent = new Intent(FolicFollowListActivity.this, FolicFollowDetailActivity.class);
                } else if (entity.fillStatus == 2) {
                    intent = new Intent(FolicFollowListActivity.this, FolicPregnancyResultActivity.class);
                } else {
                    return;
                }
                // FolicPregnancyResultActivity reads this same key with getSerializableExtra, so
                // the key must stay the same on both sides.
                intent.putExtra("FOLIC_FOLLOW_ENTITY", entity);
                startActivity(intent);
            }
        });

    }

    /**
     * Binds each FolicFollowEntity to one item_folic_follow_list row; the data list and the
     * inflater come from BaseListAdapter.
     */
    public class FollowEntryAdapter extends BaseListAdapter<FolicFollowListResponse.FolicFollowEntity, FollowEntryAdapter.FollowEntryViewHolder> {

        public FollowEntryAdapter(Context context, List<FolicFollowListResponse.FolicFollowEntity> data) {
            super(context, data);
        }

        @Override
        public FollowEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FollowEntryViewHolder holder = createHolder(parent, viewType);
            return holder;
        }

        @Override
        public void onBindViewHolder(FollowEntryViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(FollowEntryViewHolder holder, int position) {
            FolicFollowListResponse.FolicFollowEntity entity = data.get(position);
            holder.bind(entity);
        }

        public FollowEntryViewHolder createHolder(ViewGroup parent, int viewType) {
            View inflate = inflater.inflate(R.layout.item_folic_follow_list, parent, false);

            return new FollowEntryViewHolder(inflate);
        }

        public class FollowEntryViewHolder extends RecyclerView.ViewHolder {

            private TextView nameView;
            private TextView statusView;
            private TextView dateTitleView;
            private TextView dateView;

            public FollowEntryViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.txt_name);
                statusView = (TextView) itemView.findViewById(R.id.txt_status);
                dateTitleView = (TextView) itemView.findViewById(R.id.txt_date_title);
                dateView = (TextView) itemView.findViewById(R.id.txt_date);
            }

            public void bind(FolicFollowListResponse.FolicFollowEntity entity) {

                // Only questionnaire types 3 and 6 set a name; any other value leaves nameView's
                // text as it was.
                switch (entity.questionnairesType){
                    case 3:
                        nameView.setText("三个月随访问卷");
                        break;
                    case 6:
                        nameView.setText("六个月随访问卷");
                        break;
                }

                // Status 0 shows the push time, and statuses 1 and 2 show the fill time. The
                // status view is disabled only for status 1; the other two cases enable it.
                switch (entity.fillStatus){
                    case 0:
                        statusView.setText("未填写");
                        statusView.setEnabled(true);
                        dateTitleView.setText("推送日期");
                        dateView.setText(entity.pushTime);
                        break;
                    case 1:
                        statusView.setText("已填写");
                        statusView.setEnabled(false);
                        dateTitleView.setText("填写日期");
                        dateView.setText(entity.fillTime);
                        break;
                    case 2:
                        statusView.setText("待补充");
                        statusView.setEnabled(true);
                        dateTitleView.setText("填写日期");
                        dateView.setText(entity.fillTime);
                        break;
                }
            }
        }

    }

}
