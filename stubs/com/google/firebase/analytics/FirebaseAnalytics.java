// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics; firebase-common
// is not served here). Plain stand-in: logEvent records each event (name and a copy of its
// parameters, read by tests through getLoggedEvents) and logs it; nothing leaves the process.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalyticsStandIn";
    private static FirebaseAnalytics instance;

    /** Parameter names the app puts into event bundles. */
    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String GROUP_ID = "group_id";
        public static final String CONTENT_TYPE = "content_type";

        private Param() {
        }
    }

    /** Event names the app logs. */
    public static class Event {
        public static final String SELECT_CONTENT = "select_content";

        private Event() {
        }
    }

    /** One recorded event. */
    public static class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private final List<LoggedEvent> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    /** One instance per process; the context is not kept. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // The event is only kept in memory and logged, and any name or parameters are accepted as
        // given, whereas FirebaseAnalytics checks names against its limits and sends events on to
        // Google Analytics.
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        synchronized (loggedEvents) {
            loggedEvents.add(new LoggedEvent(name, copy));
        }
        Log.i(TAG, "logEvent: " + name + " " + copy);
    }

    /** Test-facing: the events logged so far, oldest first. */
    public List<LoggedEvent> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }
}
