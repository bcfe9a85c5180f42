/*
 * Stand-in for TalkingData's Android SDK (com.tendcloud.tenddata.TCAgent), an analytics service that
 * is not served as a jar. Only the members that TalkingDataLogChannel calls; it sends nothing
 * anywhere and records what it was sent, for a run to read back.
 */
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCAgent {
    private static final Map<String, Object> sSent = new HashMap<String, Object>();
    private static final Map<String, Object> sGlobalKV = new HashMap<String, Object>();
    private static final List<Map.Entry<String, Map<String, Object>>> sEvents =
            new ArrayList<Map.Entry<String, Map<String, Object>>>();

    public static void init(Context aContext, String aAppId) {
        sSent.put("init", aAppId);
    }

    public static void setGlobalKV(String aKey, Object aValue) {
        sGlobalKV.put(aKey, aValue);
    }

    public static void onEvent(Context aContext, String aEventId, String aLabel, Map<String, Object> aParams) {
        Map<String, Object> params = new HashMap<String, Object>(sGlobalKV);
        params.putAll(aParams);
        params.put("label", aLabel);
        sEvents.add(new AbstractMap.SimpleEntry<String, Map<String, Object>>(aEventId, params));
    }

    public static void onResume(Context aActivity) {
        sSent.put("onResume", aActivity);
    }

    public static void onPause(Context aActivity) {
        sSent.put("onPause", aActivity);
    }

    /** Read-back: the last value sent to the named member. */
    public static Object getSent(String aMember) {
        return sSent.get(aMember);
    }

    /** Read-back: each event's id and parameters, with the global values and its label, oldest first. */
    public static List<Map.Entry<String, Map<String, Object>>> getEvents() {
        return sEvents;
    }
}
