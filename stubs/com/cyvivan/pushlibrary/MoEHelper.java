/*
 * Stand-in for MoEngage's Android SDK helper (MoEHelper), an engagement and analytics service that
 * is not served as a jar; the first commit holds that library's resources (R) in this package. Only
 * the members that MoEAnalyticsLogChannel calls; it sends nothing anywhere and records what it was
 * sent, for a run to read back.
 */
package com.cyvivan.pushlibrary;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoEHelper {
    private static MoEHelper sInstance;

    private final Map<String, Object> mSent = new HashMap<String, Object>();
    private final Map<String, String> mUserAttributes = new HashMap<String, String>();
    private final List<Map.Entry<String, Map<String, Object>>> mTrackedEvents =
            new ArrayList<Map.Entry<String, Map<String, Object>>>();

    public static synchronized MoEHelper getInstance(Context aContext) {
        if (sInstance == null)
            sInstance = new MoEHelper();
        return sInstance;
    }

    public void initialize(String aAppId, String aSenderId) {
        mSent.put("initialize", aAppId + "/" + aSenderId);
    }

    public void setUniqueId(String aUniqueId) {
        mSent.put("setUniqueId", aUniqueId);
    }

    public void setUserAttribute(String aName, String aValue) {
        mUserAttributes.put(aName, aValue);
    }

    public void trackEvent(String aAction, Map<String, Object> aAttributes) {
        mTrackedEvents.add(new AbstractMap.SimpleEntry<String, Map<String, Object>>(aAction,
                new HashMap<String, Object>(aAttributes)));
    }

    public void onStart(Context aActivity) {
        mSent.put("onStart", aActivity);
    }

    public void onStop(Context aActivity) {
        mSent.put("onStop", aActivity);
    }

    public void onResume(Context aActivity) {
        mSent.put("onResume", aActivity);
    }

    public void onPause(Context aActivity) {
        mSent.put("onPause", aActivity);
    }

    public void onSaveInstanceState(Bundle aOutState) {
        mSent.put("onSaveInstanceState", aOutState);
    }

    public void onRestoreInstanceState(Bundle aSavedInstanceState) {
        mSent.put("onRestoreInstanceState", aSavedInstanceState);
    }

    /** Read-back: the last value sent to the named member. */
    public Object getSent(String aMember) {
        return mSent.get(aMember);
    }

    /** Read-back: the user attributes set, by name. */
    public Map<String, String> getUserAttributes() {
        return mUserAttributes;
    }

    /** Read-back: each tracked event's action and attributes, oldest first. */
    public List<Map.Entry<String, Map<String, Object>>> getTrackedEvents() {
        return mTrackedEvents;
    }
}
