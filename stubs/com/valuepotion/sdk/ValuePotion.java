/*
 * Stand-in for ValuePotion's Android SDK (com.valuepotion.sdk.ValuePotion), an ad and analytics
 * service that is not served as a jar. Only the members that ValuePotionLogChannel calls; it sends
 * nothing anywhere and records what it was sent, for a run to read back.
 */
package com.valuepotion.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValuePotion {
    private static ValuePotion sInstance;

    private final Map<String, Object> mSent = new HashMap<String, Object>();
    private final List<Map<String, Object>> mTrackedEvents = new ArrayList<Map<String, Object>>();

    public static synchronized void init(Context aContext, String aClientId, String aSecretKey) {
        if (sInstance == null)
            sInstance = new ValuePotion();
        sInstance.mSent.put("init", aClientId + "/" + aSecretKey);
    }

    public static synchronized ValuePotion getInstance() {
        return sInstance;
    }

    public void setGcmSenderId(String aSenderId) {
        mSent.put("setGcmSenderId", aSenderId);
    }

    public void setUserId(String aUserId) {
        mSent.put("setUserId", aUserId);
    }

    public void trackEvent(String aCategory, String aEventName, String aLabel) {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("category", aCategory);
        event.put("event", aEventName);
        event.put("label", aLabel);
        mTrackedEvents.add(event);
    }

    public void trackEvent(String aCategory, String aEventName, String aLabel, double aValue) {
        trackEvent(aCategory, aEventName, aLabel);
        mTrackedEvents.get(mTrackedEvents.size() - 1).put("value", aValue);
    }

    /** Read-back: the last value sent to the named member. */
    public Object getSent(String aMember) {
        return mSent.get(aMember);
    }

    /** Read-back: each tracked event as category, event, label and value (when given), oldest first. */
    public List<Map<String, Object>> getTrackedEvents() {
        return mTrackedEvents;
    }
}
