/*
 * Shows the current user's message center as a pull-to-refresh list and opens a detail screen for
 * a tapped message. Every onResume reloads the list with mode 1 and posts a MessageRedPointEvent
 * on the default EventBus. loadMessages fetches by user id, and its callback merges the response
 * into messageList, toggles the empty state and passes the list to showMessages. showMessages
 * builds the adapter once and afterwards only replaces its data. Load-more is disabled here, so
 * loadMessages is only called with mode 0 or 1.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.MessageApi;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.MessageCenterListResponse;
import com.belvalin.hs.healthcloudcp.patient.entity.event.MessageRedPointEvent;
import com.belvalin.hs.healthcloudcp.patient.module.main.MessageCenterAdapter;
import com.belvalin.hs.healthcloudcp.patient.module.main.MessageDetailActivity;

import java.util.List;

import de.greenrobot.event.EventBus;

public class MessageActivity extends BaseActivity {
    private BaseListResponse<MessageCenterListResponse.MessageCenterEntity> messageList;
    private MessageApi messageService;
    private MessageCenterAdapter adapter;
    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        // Holds the accumulated entities together with their paging state across loads.
        messageList = new BaseListResponse<>();
        messageService = new MessageApi();
    }

    private void showMessages(List<MessageCenterListResponse.MessageCenterEntity> list) {

        // The first result creates the adapter; later results only swap its data, so the
        // RecyclerView keeps the same adapter.
        if (adapter == null) {
            adapter = new MessageCenterAdapter(this, list);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(list);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMessages(1);
        EventBus.getDefault().post(new MessageRedPointEvent());
    }

    private void loadMessages(final int mode){
        // Every mode except 2 clears the stored paging parameters before the request.
        if (mode != 2) {
            messageList.more_params = null;
        }
        // Needs a logged-in user, because the uid is read from UserManager at call time.
        messageService.getMessageCenter(UserManager.getInstance().getUser().uid, new ViewCallback<MessageCenterListResponse>(refreshView, mode) {
            @Override
            public void onSuccess(MessageCenterListResponse response) {
                super.onSuccess(response);
                // A null response leaves messageList unchanged, but the empty state and the list
                // are still redrawn from it.
                if (response != null) {
                    messageList.refresh(mode,response);
                }
                showEmptyState(messageList.isListEmpty());
                showMessages(messageList.getList());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Mode 2 ends the footer indicator; every other mode ends the header one.
                if (mode == 2) {
                    refreshView.finishLoadMore();
                } else {
                    refreshView.finishRefresh();
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry restarts the load with mode 0.
                loadMessages(0);
            }
        });
    }


    @Override
    protected void initViews() {
        titleBar.setTitle("我的消息");
        setContentView(R.layout.activity_pull_to_reflash_list);
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.brv_list);
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView v) {
                loadMessages(1);
            }
        });
        refreshView.setLoadMoreEnable(false);
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {

            @Override
            public void onItemClick(RecyclerView recyclerView1, View itemView, int position, long itemId) {
                MessageCenterListResponse.MessageCenterEntity messageCenterEntity = adapter.getItem(position);
                startActivity(new Intent(MessageActivity.this,MessageDetailActivity.class)
                        .putExtra("key_title",messageCenterEntity.title).putExtra("key_type",messageCenterEntity.type));
                // Marks the row read in memory and redraws only that row; the reload in the next
                // onResume replaces it with server data.
                messageCenterEntity.isRead = 1;
                adapter.notifyItemChanged(position);
            }
        });
    }
}
