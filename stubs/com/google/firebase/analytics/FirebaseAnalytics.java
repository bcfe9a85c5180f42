/*
 * Stand-in for Google Analytics for Firebase (com.google.firebase.analytics.FirebaseAnalytics), an
 * analytics service that is not served as a jar. Only the members that FirebaseLogChannel calls; it
 * sends nothing anywhere and records what it was sent, for a run to read back.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    private String mUserId;
    private final Map<String, String> mUserProperties = new HashMap<String, String>();
    private final List<Map.Entry<String, Bundle>> mLoggedEvents = new ArrayList<Map.Entry<String, Bundle>>();

    public static synchronized FirebaseAnalytics getInstance(Context aContext) {
        if (sInstance == null)
            sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    public void logEvent(String aName, Bundle aParams) {
        mLoggedEvents.add(new AbstractMap.SimpleEntry<String, Bundle>(aName,
                aParams == null ? new Bundle() : new Bundle(aParams)));
    }

    public void setUserId(String aUserId) {
        mUserId = aUserId;
    }

    public void setUserProperty(String aName, String aValue) {
        // A null value is stored under its name here; Firebase instead removes that user property.
        mUserProperties.put(aName, aValue);
    }

    /** Read-back: the user id, the user properties by name, and each logged event, oldest first. */
    public String getUserId() {
        return mUserId;
    }

    public Map<String, String> getUserProperties() {
        return mUserProperties;
    }

    public List<Map.Entry<String, Bundle>> getLoggedEvents() {
        return mLoggedEvents;
    }
}
