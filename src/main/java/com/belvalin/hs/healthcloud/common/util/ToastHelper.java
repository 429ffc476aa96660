/*
 * Forwards the given string as an event to EventAgent.onEvent, but only while the static enabled
 * flag is true.
 */
package com.belvalin.hs.healthcloud.common.util;

import android.content.Context;

import com.thirdparty.sdk.EventAgent;

public class ToastHelper {

    /**
     * A global switch, shared by every caller; setting it false turns showToast into a no-op.
     */
    public static boolean enabled = true;

    public static void showToast(Context context, String str) {
        if (enabled) {
            EventAgent.onEvent(context, str);
        }
    }
}
