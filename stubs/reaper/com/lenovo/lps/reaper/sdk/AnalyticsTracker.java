/*
 * Stand-in for the analytics SDK's tracker (no registry serves it). It sends nothing: it records
 * each event with its extras, so that the events can be read back.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private boolean initialized;
    private boolean showLog;

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public boolean isTrackerInitialized() {
        return initialized;
    }

    public void showLog(boolean show) {
        showLog = show;
    }

    public void initialize(Context context) {
        initialized = true;
    }

    public void trackEvent(String category, String action, String label, int value) {
        record(category, action, label, value, null);
    }

    public void trackEvent(String category, String action, String label, int value, ParamMap params) {
        record(category, action, label, value, params == null ? null : params.getExtras());
    }

    public void trackEvent(String category, String action, String label, int value, int priority,
            ParamMap params) {
        record(category, action, label, value, params == null ? null : params.getExtras());
    }

    private void record(String category, String action, String label, int value, Map<String, String> extras) {
        String event = category + "/" + action + "/" + label + "/" + value + (extras == null ? "" : " " + extras);
        events.add(event);
        if (showLog) {
            Log.i("AnalyticsTracker", event);
        }
    }

    /** Every event recorded so far, as "category/action/label/value {extras}". */
    public List<String> getEvents() {
        return new ArrayList<String>(events);
    }
}
