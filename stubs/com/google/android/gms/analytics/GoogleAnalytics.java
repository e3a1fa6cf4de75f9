// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics; the served
// versions are built on AndroidX). Plain stand-in: hands out Trackers that record their hits.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalyticsStandIn";
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /** One instance per process; the context is not kept. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(TAG, "enableAdvertisingIdCollection: " + enabled);
    }

    /** A new Tracker for the given configuration resource (the id is only logged). */
    public Tracker newTracker(int configResId) {
        // The resource is only logged; the real newTracker reads the tracker configuration from
        // it.
        Log.i(TAG, "newTracker: 0x" + Integer.toHexString(configResId));
        return new Tracker();
    }
}
