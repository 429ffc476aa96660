// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: makes and keeps a client id on the device and delivers it, and push messages, to the app as broadcasts.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Broadcasts go to the app's own package with action {@link #ACTION} and an int extra "action":
 * 10002 with "clientid" after initialize, 10001 with "payload" (bytes), "taskid" and "messageid"
 * for a pass-through message (see {@link #sendPayload}).
 */
public class PushManager {

    public static final String ACTION = "com.igexin.sdk.action.PUSH";

    private static final String PREFS = "igexin_push";
    private static final String KEY_CLIENT_ID = "clientid";
    private static final String KEY_ALIAS = "alias";

    private static PushManager instance;

    private boolean running;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Starts the service: the client id (made once, then kept) is delivered as action 10002.
     */
    public void initialize(Context context) {
        final Context app = context.getApplicationContext();
        running = true;
        final String clientId = getClientid(app);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("action", 10002);
                bundle.putString("clientid", clientId);
                send(app, bundle);
            }
        });
    }

    public void stopService(Context context) {
        running = false;
    }

    /**
     * Keeps alias as this device's alias.
     */
    public boolean bindAlias(Context context, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        return true;
    }

    public String getClientid(Context context) {
        SharedPreferences prefs = prefs(context);
        String clientId = prefs.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        return clientId;
    }

    /**
     * Delivers a pass-through message (action 10001) as the push service would, while it runs.
     * Returns false when the service is not running.
     */
    public boolean sendPayload(Context context, String payload) {
        if (!running) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("action", 10001);
        bundle.putString("taskid", UUID.randomUUID().toString());
        bundle.putString("messageid", UUID.randomUUID().toString());
        bundle.putByteArray("payload", payload.getBytes());
        send(context.getApplicationContext(), bundle);
        return true;
    }

    private void send(Context context, Bundle bundle) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
