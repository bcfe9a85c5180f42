/*
 * Stand-in for AppsFlyer's Android SDK (com.appsflyer.AppsFlyerLib), an attribution and analytics
 * service that is not served as a jar. Only the members that AppsFlyerLogChannel calls; it sends
 * nothing anywhere and records what it was sent, for a run to read back.
 */
package com.appsflyer;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    private final Map<String, Object> mSent = new HashMap<String, Object>();
    private final List<Map.Entry<String, Map<String, Object>>> mTrackedEvents =
            new ArrayList<Map.Entry<String, Map<String, Object>>>();

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void init(Context aContext, String aDevKey) {
        mSent.put("init", aDevKey);
    }

    public void setGCMProjectID(Context aContext, String aProjectId) {
        mSent.put("setGCMProjectID", aProjectId);
    }

    public void setCurrencyCode(String aCurrencyCode) {
        mSent.put("setCurrencyCode", aCurrencyCode);
    }

    public void setUseHTTPFalback(boolean aUse) {
        mSent.put("setUseHTTPFalback", aUse);
    }

    public void setCustomerUserId(String aUserId) {
        mSent.put("setCustomerUserId", aUserId);
    }

    public void setUserEmails(AppsFlyerProperties.EmailsCryptType aCryptType, String... aEmails) {
        mSent.put("setUserEmails", aCryptType + " " + Arrays.toString(aEmails));
    }

    public void setAppId(String aAppId) {
        mSent.put("setAppId", aAppId);
    }

    public void setImeiData(Context aContext, String aImei) {
        mSent.put("setImeiData", aImei);
    }

    public void setAndroidIdData(Context aContext, String aAndroidId) {
        mSent.put("setAndroidIdData", aAndroidId);
    }

    public void trackEvent(Context aContext, String aEventName, Map<String, Object> aEventValues) {
        Map<String, Object> values = aEventValues == null ? null : new HashMap<String, Object>(aEventValues);
        mTrackedEvents.add(new AbstractMap.SimpleEntry<String, Map<String, Object>>(aEventName, values));
    }

    /** Read-back: the last value sent to the named member. */
    public Object getSent(String aMember) {
        return mSent.get(aMember);
    }

    /** Read-back: each tracked event's name and values, oldest first. */
    public List<Map.Entry<String, Map<String, Object>>> getTrackedEvents() {
        return mTrackedEvents;
    }
}
