/*
 * Stand-in for Flurry Analytics' Android SDK (com.flurry.android.FlurryAgent), an analytics service
 * that is not served as a jar. Only the members that FlurryAnalyticsLogChannel calls; it sends
 * nothing anywhere and records what it was sent, for a run to read back.
 */
package com.flurry.android;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
    private static final Map<String, Object> sSent = new HashMap<String, Object>();
    private static final List<Map.Entry<String, Map<String, String>>> sLoggedEvents =
            new ArrayList<Map.Entry<String, Map<String, String>>>();

    public static void init(Context aContext, String aApiKey) {
        sSent.put("init", aApiKey);
    }

    public static void onStartSession(Context aContext) {
        sSent.put("onStartSession", aContext);
    }

    public static void onEndSession(Context aContext) {
        sSent.put("onEndSession", aContext);
    }

    public static void setUserId(String aUserId) {
        sSent.put("setUserId", aUserId);
    }

    public static void logEvent(String aEventId) {
        logEvent(aEventId, new HashMap<String, String>());
    }

    public static void logEvent(String aEventId, Map<String, String> aParameters) {
        sLoggedEvents.add(new AbstractMap.SimpleEntry<String, Map<String, String>>(aEventId,
                new HashMap<String, String>(aParameters)));
    }

    /** Read-back: the last value sent to the named member. */
    public static Object getSent(String aMember) {
        return sSent.get(aMember);
    }

    /** Read-back: each logged event's id and parameters, oldest first. */
    public static List<Map.Entry<String, Map<String, String>>> getLoggedEvents() {
        return sLoggedEvents;
    }
}
