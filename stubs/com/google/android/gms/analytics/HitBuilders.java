// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics.HitBuilders; the
// served versions are built on AndroidX). Plain stand-in: builders produce plain maps of strings
// ("hitType", "category", "action") that the Tracker stand-in records.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
    /**
     * The real builders key hits by protocol parameters such as &t, &ec and &ea, not by these
     * plain names.
     */
    public static final String HIT_TYPE_KEY = "hitType";
    public static final String CATEGORY_KEY = "category";
    public static final String ACTION_KEY = "action";

    private HitBuilders() {
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new LinkedHashMap<>();

        public EventBuilder() {
            hit.put(HIT_TYPE_KEY, "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put(CATEGORY_KEY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put(ACTION_KEY, action);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder {
        public ScreenViewBuilder() {
        }

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put(HIT_TYPE_KEY, "screenview");
            return hit;
        }
    }
}
