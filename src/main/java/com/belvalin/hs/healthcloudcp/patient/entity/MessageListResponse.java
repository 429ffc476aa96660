/*
 * List response of messages. Each item carries sender and receiver uids, an int read flag, a
 * string delete flag, a type, a title, content, a creation time and a jump link.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class MessageListResponse extends BaseListResponse<MessageListResponse.MessageEntity>
{

    public static class MessageEntity
    {
        public int isRead;
        public String delFlag;//是否删除
        public String id;
        public String receiverUid;//接受者uid
        public String content;//消息内容
        public String createTime;
        public String title;//消息标题
        public String notifierUid;//消息发送者ID
        public String jumpUrl;//跳转链接
        public int type;//消息类型
    }


}
