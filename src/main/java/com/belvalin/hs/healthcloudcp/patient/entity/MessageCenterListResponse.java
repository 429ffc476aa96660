/*
 * List response of message center items, each of which picks its own icon resource from its type.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;
import com.belvalin.hs.healthcloudcp.patient.R;

public class MessageCenterListResponse extends BaseListResponse<MessageCenterListResponse.MessageCenterEntity> {

    public static class MessageCenterEntity {
        public String title;
        public String content;
        public String jumpUrl;
        public String date;
        public int type;//消息类型
        public int isRead;//是否已读

        //根据类型返回图标
        public int getMessageIcon(){
            // Types 1 to 5 and 7 each have a dedicated mipmap icon. Type 6, 0, negatives and any
            // other value fall through to the system icon. For example, type 2 gives
            // ic_msg_child_checked and type 6 gives ic_msg_system.
            switch (this.type){
                case 1:
                    return R.mipmap.ic_msg_vaccine;
                case 2:
                    return R.mipmap.ic_msg_child_checked;
                case 3:
                    return R.mipmap.ic_msg_folic_acid_get;
                case 4:
                    return R.mipmap.ic_msg_pregnancy_follow;
                case 5:
                    return R.mipmap.ic_msg_folic_acid_follow;
                case 7:
                    return R.mipmap.ic_msg_fetus;
                default:
                    return R.mipmap.ic_msg_system;
            }
        }
    }
}
