/*
 * Binds message-centre entries to RecyclerView rows. onCreateViewHolder inflates
 * item_message_center, and CenterHolder looks up the row's five views once. onBindViewHolder then
 * writes one entity's fields into those views each time a row is shown or reused. The list, the
 * inflater and getItem all come from BaseListAdapter.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.MessageCenterListResponse;

import java.util.List;

/**
 * One row per message type in the message centre: the type icon, its title, the latest content
 * and date, and a red dot while isRead is not 1.
 */
public class MessageCenterAdapter extends BaseListAdapter<MessageCenterListResponse.MessageCenterEntity, MessageCenterAdapter.CenterHolder> {

    public MessageCenterAdapter(Context context, List<MessageCenterListResponse.MessageCenterEntity> data) {
        super(context, data);
    }

    /**
     * Holds the view lookups, so findViewById runs once per inflated row instead of on every bind.
     */
    public static class CenterHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView titleView;
        private final TextView contentView;
        private final TextView dateView;
        private final View unreadView;

        public CenterHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_msg_icon);
            titleView = (TextView) view.findViewById(R.id.tv_msg_title);
            contentView = (TextView) view.findViewById(R.id.tv_msg_content);
            dateView = (TextView) view.findViewById(R.id.tv_msg_date);
            unreadView = view.findViewById(R.id.v_msg_unread);
        }
    }

    @Override
    public CenterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to parent itself; parent is
        // still passed so the layout's own width and height params take effect.
        return new CenterHolder(inflater.inflate(R.layout.item_message_center, parent, false));
    }

    @Override
    public void onBindViewHolder(CenterHolder holder, int position) {
        MessageCenterListResponse.MessageCenterEntity entity = getItem(position);
        // 根据消息类型显示图标
        holder.iconView.setImageResource(entity.getMessageIcon());
        holder.titleView.setText(entity.title);
        holder.contentView.setText(entity.content);
        holder.dateView.setText(entity.date);
        // Both branches set the visibility, so a reused row that showed the dot for an unread
        // entry loses it when bound to a read one: isRead 0 shows the dot, 1 hides it.
        holder.unreadView.setVisibility(entity.isRead == 1 ? View.GONE : View.VISIBLE);
    }
}
