/*
 * Receives broadcasts from the push SDK and dispatches on the integer "action" extra. For a
 * message that carries a payload, it decodes the bytes into a PushModel with
 * PushHelper.parseModel. It then reads a "result" entry from the model's params JSON to update the
 * user's identity status, and posts a system notification that opens the model's url. When the SDK
 * reports a client id, control passes to PushHelper.uploadClientId so the server can bind that id
 * to the user. The online-state action is only logged.
 */
package com.belvalin.hs.healthcloudcp.patient.component.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import de.greenrobot.event.EventBus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.LogUtil;
import com.belvalin.hs.healthcloudcp.patient.BaseApp;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.PushModel;
import com.belvalin.hs.healthcloudcp.patient.entity.event.UpdateRealNameStatusEvent;

import java.util.Map;

public class PushReceiver extends BroadcastReceiver {

    private void showNotification(Context context, PushModel model) {
        // The request code comes from model.hashCode(), so different models usually get their own
        // PendingIntent, while FLAG_UPDATE_CURRENT makes a matching one carry the new intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, model.hashCode(), IntentUtil.createIntent(context, model.url), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(model.title)
                .setContentText(model.content)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .build();
        // The notification id is the current time cast to int, so each message is shown as a
        // separate notification instead of replacing the previous one.
        NotificationManagerCompat.from(context).notify((int) System.currentTimeMillis(), notification);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        // Action values without a case fall to default and are ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                final String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // Decoded with the platform default charset.
                    String data = new String(payload);
                    LogUtil.log(data);

                    PushModel model = PushHelper.parseModel(data);
                    Log.d("GetuiSdkDemo", "" + model);
                    if (model != null) {
                        Log.d("GetuiSdkDemo", "model != null");
                        String modelParams = model.params;
                        Map<String, String> map = null;
                        if (modelParams != null) {
                            try {
                                // params is a JSON string nested inside the payload and is parsed
                                // as a flat string-to-string map. A parse failure is logged and
                                // leaves map null, which skips the status change but still shows
                                // the notification.
                                map = JSON.parseObject(modelParams, new TypeReference<Map<String, String>>() {
                                });
                            } catch (Exception mException) {
                                LogUtil.log(mException.getMessage());
                            }
                        }

                        // For example, params {"result":"1"} marks the user identified and posts
                        // UpdateRealNameStatusEvent, while "3" clears the status and posts no
                        // event. Any other value, a missing key or missing params leaves the
                        // status unchanged.
                        String result = map != null ? map.get("result") : null;
                        if ("1".equals(result)) {
                            UserManager.getInstance().setIdentifyStatus(true);
                            EventBus.getDefault().post(new UpdateRealNameStatusEvent());
                        } else if ("3".equals(result)) {
                            UserManager.getInstance().setIdentifyStatus(false);
                        }

                        // Posted for every parsed model, whether or not params held a result.
                        showNotification(context, model);

                        String payload2 = model.params;
                        // Parses params a second time, only to log it.
                        PushHelper.logPayload(payload2);
                    }
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                Log.d("GetuiSdkDemo", "GET_CLIENTID = " + cid);
                PushHelper.uploadClientId(BaseApp.getInstance());
                break;
            case 10007: {
                // 在线状态
                boolean online = bundle.getBoolean("onlineState");
                Log.d("GetuiSdkDemo", "online = " + online);
                break;
            }
            default:
                break;
        }
    }
}
