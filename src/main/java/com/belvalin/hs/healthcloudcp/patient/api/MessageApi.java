/*
 * Wraps the message endpoints: each method builds a fresh RequestParams, fills it and sends it
 * through the shared HttpClient with the caller's ToastCallback. getMessageCenter, getMessageList
 * and getMessagePrompt take uid from the caller, while updateReadStatus and deleteMessagesByType
 * read it from UserManager at call time. The two delete methods hit the same endpoint and differ
 * only in sending ids alone or type plus uid.
 */
package com.belvalin.hs.healthcloudcp.patient.api;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.util.Map;

public class MessageApi {
    private HttpClient client;

    public MessageApi() {
        client = new HttpClient();
    }

    public void getMessageCenter(String uid, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        client.get("https://203.0.113.10/app-user/api/message/center", params, callback);
    }

    public void getMessageList(String uid, String type, Map extra, ToastCallback callback) {
        RequestParams params = new RequestParams();
        // extra may be null and is then skipped; when given, its entries go in before uid and
        // type.
        if (extra != null) {
            params.putAll(extra);
        }
        params.put("uid", uid);
        params.put("type", type);
        client.get("https://203.0.113.10/app-user/api/message/list", params, callback);
    }

    public void getMessagePrompt(String uid, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        client.get("https://203.0.113.10/app-user/api/message/prompt", params, callback);
    }

    public void deleteMessages(String ids, ToastCallback callback) {
        RequestParams params = new RequestParams();
        // ids goes out as one string, passed through without splitting or checking.
        params.put("ids", ids);
        client.delete("https://203.0.113.10/app-user/api/message/delete", params, callback);
    }

    public void updateReadStatus(String ids, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("ids", ids);
        String uid = UserManager.getInstance().getUser().uid;
        params.put("uid", uid);
        client.get("https://203.0.113.10/app-user/api/message/updateReadStatus", params, callback);
    }

    public void deleteMessagesByType(String type, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        String uid = UserManager.getInstance().getUser().uid;
        params.put("uid", uid);
        client.delete("https://203.0.113.10/app-user/api/message/delete", params, callback);
    }

}
