/*
 * Shows the messages of one type in a RecyclerView. Each holder inflates item_message_detail once
 * and caches its views, and each bind copies one message's title, content and createTime into
 * them.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.MessageListResponse;

import java.util.List;

/**
 * Messages of one type: title, content and creation time, with a red dot while isRead is not 1.
 */
public class MessageDetailAdapter extends BaseListAdapter<MessageListResponse.MessageEntity, MessageDetailAdapter.MessageHolder> {

    public MessageDetailAdapter(Context context, List<MessageListResponse.MessageEntity> data) {
        super(context, data);
    }

    /**
     * Caches the four views of one row; the private fields are still reachable from
     * onBindViewHolder because the holder is nested in the adapter.
     */
    public static class MessageHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView contentView;
        private final TextView timeView;
        private final View unreadView;

        public MessageHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_msg_title);
            contentView = (TextView) view.findViewById(R.id.tv_msg_content);
            timeView = (TextView) view.findViewById(R.id.tv_msg_time);
            unreadView = view.findViewById(R.id.v_msg_unread);
        }
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since RecyclerView attaches the row itself when it lays it
        // out.
        return new MessageHolder(inflater.inflate(R.layout.item_message_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        MessageListResponse.MessageEntity message = getItem(position);
        holder.titleView.setText(message.title);
        holder.contentView.setText(message.content);
        holder.timeView.setText(message.createTime);
        // The dot is set in both cases so a recycled row never keeps the previous message's state;
        // any isRead other than 1, such as 0, counts as unread.
        holder.unreadView.setVisibility(message.isRead == 1 ? View.GONE : View.VISIBLE);
    }
}
