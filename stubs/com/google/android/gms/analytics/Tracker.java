/*
 * Stand-in for Google Analytics for Android's tracker (com.google.android.gms.analytics.Tracker):
 * keeps the fields set on it and hands each hit, with those fields, to GoogleAnalytics' record.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics mAnalytics;
    private final Map<String, String> mFields = new HashMap<String, String>();

    Tracker(GoogleAnalytics aAnalytics, String aTrackingId) {
        mAnalytics = aAnalytics;
        mFields.put("&tid", aTrackingId);
    }

    public void set(String aKey, String aValue) {
        mFields.put(aKey, aValue);
    }

    public void send(Map<String, String> aHit) {
        Map<String, String> hit = new HashMap<String, String>(mFields);
        hit.putAll(aHit);
        synchronized (mAnalytics) {
            mAnalytics.mHits.add(hit);
        }
    }
}
