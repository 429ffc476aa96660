/*
 * Lists the messages of one type, read from the key_type extra, with the title taken from
 * key_title, and lets the user open a message, mark it read, delete one or delete all.
 * loadMessages requests a page from the message API and passes the result to listResponse.refresh;
 * page 0 is the first load, 1 a pull-down refresh and 2 a load-more. showMessages then creates the
 * adapter on first use or replaces its data. initViews must run before onInitialize, which uses
 * emptyView and the title bar that initViews sets up.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.healthcloud.common.callback.LifecycleCallback;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.MessageApi;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.MessageListResponse;
import com.belvalin.hs.healthcloudcp.patient.entity.event.MessageRedPointEvent;

import java.util.List;

public class MessageDetailActivity extends BaseActivity {
    private MessageApi messageService;
    /**
     * Page state shared by loading and display: getList feeds the adapter, isListEmpty drives the
     * empty state, more enables load-more, and more_params is sent with each request.
     */
    private MessageListResponse listResponse;

    private int messageType;
    private PullToRefreshView pullRefreshView;
    private BaseRecyclerView recyclerView;
    private MessageDetailAdapter adapter;
    private View emptyView;

    /**
     * Removes the row in onFinish, and only when dataLoaded is set; the no-data placeholder is
     * shown once the adapter has no rows left.
     */
    private void deleteMessage(final MessageListResponse.MessageEntity message) {
        messageService.deleteMessages(message.id, new LifecycleCallback(this) {
            @Override
            public void onFinish() {
                super.onFinish();

                if (dataLoaded) {
                    adapter.removeItem(message);

                    if (adapter.getItemCount() <= 0) {
                        showEmptyPlaceholder();
                    }
                }
            }
        });
    }

    /**
     * position is the tapped row, used to redraw just that row after isRead is set to 1.
     */
    private void markMessageRead(final MessageListResponse.MessageEntity message, final int position) {
        messageService.updateReadStatus(message.id, new ToastCallback() {
            @Override
            public void onFinish() {
                super.onFinish();
                if (dataLoaded) {
                    message.isRead = 1;
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public boolean shouldShowToast() {
                return false;
            }
        });
    }

    private void showMessages(List<MessageListResponse.MessageEntity> messages) {
        // The delete-all action is hidden when the list is empty and shown when it has messages.
        emptyView.setVisibility(listResponse.isListEmpty() ? View.GONE : View.VISIBLE);
        // The adapter is created on the first result and reused after that through setData.
        if (adapter == null) {
            adapter = new MessageDetailAdapter(this, messages);
            recyclerView.setAdapter(adapter);

        } else {
            adapter.setData(messages);
        }
    }

    private void loadMessages(final int page) {
        // Any page other than 2 clears more_params so that loading starts over; a load-more keeps
        // the value already held.
        if (page != 2) {
            listResponse.more_params = null;
        }

        messageService.getMessageList(UserManager.getInstance().getUser().uid, String.valueOf(messageType), listResponse.more_params, new ViewCallback<MessageListResponse>(pullRefreshView, page) {
            @Override
            public void onSuccess(MessageListResponse messageListResponse) {
                super.onSuccess(messageListResponse);
                // A null response leaves listResponse unchanged, but the empty state and the list
                // are still redrawn from it.
                if (messageListResponse != null) {
                    listResponse.refresh(page, messageListResponse);
                }

                showEmptyState(listResponse.isListEmpty());
                showMessages(listResponse.getList());

                // 刷新消息红点
                de.greenrobot.event.EventBus.getDefault().post(new MessageRedPointEvent());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Load-more stays enabled only while the latest response state reports more.
                pullRefreshView.setLoadMoreEnable(listResponse != null ? listResponse.more : false);
                // Stops the footer spinner for a load-more and the header spinner for page 0 or 1.
                if (page == 2) {
                    pullRefreshView.finishLoadMore();
                } else {
                    pullRefreshView.finishRefresh();
                }
            }
        });
    }


    /**
     * Deletes every message of this type and, on finish with dataLoaded set, shows the placeholder
     * without changing the adapter.
     */
    private void deleteAllMessages() {
        messageService.deleteMessagesByType(String.valueOf(messageType), new LifecycleCallback(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                if (dataLoaded) {
                    showEmptyPlaceholder();
                }
            }
        });
    }

    private void showEmptyPlaceholder() {
        // Hides the delete-all action before the shared no-data view covers the pull view.
        emptyView.setVisibility(View.GONE);
        ViewUtils.showNoData((ViewGroup) pullRefreshView, (View.OnClickListener) null);
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        emptyView.setVisibility(View.GONE);
        // Defaults to type 0 when the extra is missing.
        messageType = getIntent().getIntExtra("key_type", 0);
        titleBar.setTitle(getIntent().getStringExtra("key_title"));

        listResponse = new MessageListResponse();
        messageService = new MessageApi();

        // The first load uses page 0, which also resets more_params.
        loadMessages(0);
    }

    @Override
    protected void initViews() {
        // The layout is set first so that the findViewById calls below find their views.
        setContentView(R.layout.activity_message_detail);
        pullRefreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.brv_list);

        pullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadMessages(1);
            }
        });

        pullRefreshView.setOnFooterRefreshListener(new PullToRefreshView.FooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadMessages(2);
            }
        });

        // Load-more starts off; loadMessages turns it on when a response reports more.
        pullRefreshView.setLoadMoreEnable(false);
        // The view of the title bar action is kept as emptyView, so its visibility follows whether
        // any messages exist.
        emptyView = titleBar.addAction(new TitleBar.Action(R.mipmap.icon_msg_empty) {
            @Override
            public void performAction(View v) {
                ViewUtils.showConfirmDialog(MessageDetailActivity.this, "确定要删除全部消息吗?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteAllMessages();
                    }
                });
            }
        });

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Opens the message's jumpUrl and then marks it read, redrawing the row at the
                // same position.
                MessageListResponse.MessageEntity message = (MessageListResponse.MessageEntity) adapter.getItem(position);
                IntentUtil.openUrl(MessageDetailActivity.this, message.jumpUrl);
                markMessageRead(message, position);
            }
        });

        recyclerView.setOnItemLongClickListener(new BaseRecyclerView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView parent, View view, final int position, long id) {
                final MessageListResponse.MessageEntity message = (MessageListResponse.MessageEntity) adapter.getItem(position);
                ViewUtils.showConfirmDialog(MessageDetailActivity.this, "确定要删除此条消息吗?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is taken at the long press, so the confirmed delete applies to
                        // the message that was pressed.
                        deleteMessage(message);
                    }
                });
                // Returns true to report the long press as handled.
                return true;
            }
        });
    }
}
