/*
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics.GoogleAnalytics), an
 * analytics service that is not served as a jar. Only the members that GAnalyticsLogChannel calls;
 * it sends no hit anywhere and records what it was sent, for a run to read back.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final Map<String, Object> mSent = new HashMap<String, Object>();
    final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

    public static synchronized GoogleAnalytics getInstance(Context aContext) {
        if (sInstance == null)
            sInstance = new GoogleAnalytics();
        return sInstance;
    }

    public Tracker newTracker(String aTrackingId) {
        mSent.put("newTracker", aTrackingId);
        return new Tracker(this, aTrackingId);
    }

    /**
     * This is only recorded. Hits still reach getSentHits() in dry run, whereas the real one
     * dispatches none then.
     */
    public void setDryRun(boolean aDryRun) {
        mSent.put("setDryRun", aDryRun);
    }

    public void reportActivityStart(Context aActivity) {
        mSent.put("reportActivityStart", aActivity);
    }

    public void reportActivityStop(Context aActivity) {
        mSent.put("reportActivityStop", aActivity);
    }

    /** Read-back: the last value sent to the named member. */
    public Object getSent(String aMember) {
        return mSent.get(aMember);
    }

    /** Read-back: every hit that a tracker sent, with the tracker's fields, oldest first. */
    public List<Map<String, String>> getSentHits() {
        return mHits;
    }
}
