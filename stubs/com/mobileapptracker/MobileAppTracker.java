/*
 * Stand-in for MobileAppTracking's (MAT, later Tune) Android SDK (com.mobileapptracker.MobileAppTracker),
 * an attribution service that is not served as a jar. Only the members that MATLogChannel calls; it
 * sends nothing anywhere and records what it was sent, for a run to read back.
 */
package com.mobileapptracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileAppTracker {
    private static MobileAppTracker sInstance;

    private final Map<String, Object> mSent = new HashMap<String, Object>();
    private final List<MATEvent> mMeasuredEvents = new ArrayList<MATEvent>();

    public static synchronized MobileAppTracker init(Context aContext, String aAdvertiserId, String aConversionKey) {
        if (sInstance == null)
            sInstance = new MobileAppTracker();
        sInstance.mSent.put("init", aAdvertiserId + "/" + aConversionKey);
        return sInstance;
    }

    public static synchronized MobileAppTracker getInstance() {
        return sInstance;
    }

    public void setExistingUser(boolean aExisting) {
        mSent.put("setExistingUser", aExisting);
    }

    public void setUserId(String aUserId) {
        mSent.put("setUserId", aUserId);
    }

    public void setUserName(String aUserName) {
        mSent.put("setUserName", aUserName);
    }

    public void setUserEmail(String aUserEmail) {
        mSent.put("setUserEmail", aUserEmail);
    }

    public void measureSession() {
        Integer sessions = (Integer) mSent.get("measureSession");
        mSent.put("measureSession", sessions == null ? 1 : sessions + 1);
    }

    public void measureEvent(MATEvent aEvent) {
        mMeasuredEvents.add(aEvent);
    }

    /** Read-back: the last value sent to the named member; for measureSession, how many were measured. */
    public Object getSent(String aMember) {
        return mSent.get(aMember);
    }

    /** Read-back: each measured event, oldest first. */
    public List<MATEvent> getMeasuredEvents() {
        return mMeasuredEvents;
    }
}
