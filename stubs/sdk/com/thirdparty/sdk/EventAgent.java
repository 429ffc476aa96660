// Stand-in for the analytics SDK (com.thirdparty.sdk), which no registry serves: records each event id in order, readable through getEvents().
package com.thirdparty.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EventAgent {

    private static final List<String> events = new ArrayList<>();

    public static synchronized void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
