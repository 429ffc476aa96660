/*
 * Lists the user's folic-acid follow-up questionnaires with pull-to-refresh and load-more paging,
 * and opens a detail screen for a tapped row. onInitialize builds the response holder and API and
 * starts the first load. loadData sends the paging cursor to getFollowUpList, merges each page
 * into response, and creates or updates the nested adapter. A tap passes the whole row entity to
 * FolicFollowDetailActivity, which fetches the full questionnaire by its id.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime.myfollow;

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

import java.util.List;

public class FolicFollowListMeActivity extends BaseActivity {

    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;
    private FolicFollowListAdapter adapter;
    /**
     * Keeps the merged list, the more flag and the paging cursor between loads.
     */
    private FolicFollowListResponse response;

    private FolicFollowupApi repository;

    // type: 0 first load, 1 refresh, 2 load more
    private void loadData(int type) {
        // Only load more (2) keeps the cursor; first load and refresh start again from the first
        // page.
        if (type != 2) {
            response.more_params = null;
        }
        repository.getFollowUpList(response.more_params, FolicFollowupApi.TYPE_DEFAULT, new ViewCallback<FolicFollowListResponse>(refreshView, type) {
            @Override
            public void onSuccess(FolicFollowListResponse data) {
                super.onSuccess(data);
                // Every non-null page is merged, empty ones included. A null result leaves
                // response as it was.
                if (data != null) {
                    response.refresh(type, data);
                }
                showEmptyState(response.isListEmpty());
                updateList(response.getList());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Load more stays enabled only while the last response reported more pages. The
                // finish call below closes the footer for type 2 and the header otherwise.
                refreshView.setLoadMoreEnable(response == null ? false : response.more);
                if (type == 2) {
                    refreshView.finishLoadMore();
                } else {
                    refreshView.finishRefresh();
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // Repeats with the same type, so a retried load more reuses the unchanged cursor.
                loadData(type);
            }
        });
    }

    private void updateList(List<FolicFollowListResponse.FolicFollowEntity> data) {
        // The first result creates and attaches the adapter; later ones replace its data.
        if (adapter == null) {
            adapter = new FolicFollowListAdapter(this, data);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(data);
        }
    }


    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        // Both fields are created before loadData, which dereferences response and repository at
        // once.
        response = new FolicFollowListResponse();
        repository = new FolicFollowupApi();
        loadData(0);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_folicfollow_me_list);
        titleBar.setTitle("叶酸随访");
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.brv_list);

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadData(1);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.FooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadData(2);
            }
        });

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // The entity goes in as a Serializable extra under "FOLIC_FOLLOW_ENTITY", the key
                // the detail screen reads.
                FolicFollowListResponse.FolicFollowEntity entity = adapter.getItem(position);
                Intent intent = new Intent(FolicFollowListMeActivity.this, FolicFollowDetailActivity.class);
                intent.putExtra("FOLIC_FOLLOW_ENTITY", entity);
                startActivity(intent);
            }
        });
    }

    /**
     * Non-static inner adapter with a single row layout; viewType is not used.
     */
    public class FolicFollowListAdapter extends BaseListAdapter<FolicFollowListResponse.FolicFollowEntity, FolicFollowListAdapter.FolicFollowViewHolder> {
        public FolicFollowListAdapter(Context context, List<FolicFollowListResponse.FolicFollowEntity> data) {
            super(context, data);
        }

        @Override
        public FolicFollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(FolicFollowViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(FolicFollowViewHolder holder, int position) {
            holder.bind(data.get(position));
        }

        public FolicFollowViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new FolicFollowViewHolder(inflater.inflate(R.layout.item_folicfollow_me_list, parent, false));
        }


        public class FolicFollowViewHolder extends RecyclerView.ViewHolder {

            private TextView txtUserName;
            private TextView txtName;
            private TextView txtDateTitle;
            private TextView txtDate;


            public FolicFollowViewHolder(View itemView) {
                super(itemView);
                txtUserName = (TextView) itemView.findViewById(R.id.txt_user_name);
                txtName = (TextView) itemView.findViewById(R.id.txt_name);
                txtDateTitle = (TextView) itemView.findViewById(R.id.txt_date_title);
                txtDate = (TextView) itemView.findViewById(R.id.txt_date);

            }

            /**
             * Here questionnairesType and fillStatus are ints, while the detail screen compares
             * its questionnairesType with strings.
             */
            public void bind(FolicFollowListResponse.FolicFollowEntity data) {
                txtUserName.setText(data.userName);
                // Only 3 and 6 set the title; other values leave txtName as it was.
                switch (data.questionnairesType) {
                    case 3:
                        txtName.setText("三个月随访问卷");
                        break;
                    case 6:
                        txtName.setText("六个月随访问卷");
                        break;
                    default:
                        break;
                }
                // Status 0 shows the push date; 1 and 2 both show the fill date. Any other value
                // leaves both date views unchanged.
                switch (data.fillStatus) {
                    case 0:
                        txtDateTitle.setText("推送日期");
                        txtDate.setText(data.pushTime);
                        break;
                    case 1:
                    case 2:
                        txtDateTitle.setText("填写日期");
                        txtDate.setText(data.fillTime);
                        break;
                    default:
                        break;
                }


            }
        }
    }

}
