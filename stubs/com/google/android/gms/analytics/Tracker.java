// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics.Tracker; the served
// versions are built on AndroidX). Plain stand-in: send() records each hit map in a list (read by
// tests through getSentHits) and logs it; nothing leaves the process.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final String TAG = "TrackerStandIn";
    /** Key under which send() adds the current screen name to a recorded hit. */
    public static final String SCREEN_NAME_KEY = "screenName";

    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private String screenName;

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(TAG, "enableAdvertisingIdCollection: " + enabled);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Records a copy of the hit, with the current screen name added when one is set. */
    public void send(Map<String, String> hit) {
        Map<String, String> copy = new LinkedHashMap<>();
        if (hit != null) copy.putAll(hit);
        if (screenName != null && !copy.containsKey(SCREEN_NAME_KEY)) copy.put(SCREEN_NAME_KEY, screenName);
        synchronized (sentHits) {
            sentHits.add(Collections.unmodifiableMap(copy));
        }
        Log.i(TAG, "send: " + copy);
    }

    /** Test-facing: the hits sent so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }
}
