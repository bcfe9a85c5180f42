/*
 * Stand-in for the Facebook SDK's app events (com.facebook.appevents.AppEventsLogger), an ad and
 * analytics service that is not served as a jar. Only the members that FacebookLogChannel calls; it
 * sends nothing anywhere and records what it was sent, for a run to read back.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppEventsLogger {
    /** The key under which a logged event's value to sum is recorded with its parameters. */
    public static final String KValueToSum = "valueToSum";

    private static final Map<String, Object> sSent = new HashMap<String, Object>();
    private static final List<Map.Entry<String, Bundle>> sLoggedEvents = new ArrayList<Map.Entry<String, Bundle>>();

    public static AppEventsLogger newLogger(Context aContext, String aAppId) {
        sSent.put("newLogger", aAppId);
        return new AppEventsLogger();
    }

    public static void activateApp(Context aContext, String aAppId) {
        sSent.put("activateApp", aAppId);
    }

    public static void deactivateApp(Context aContext, String aAppId) {
        sSent.put("deactivateApp", aAppId);
    }

    public static void setUserID(String aUserId) {
        sSent.put("setUserID", aUserId);
    }

    public void logEvent(String aEventName) {
        logEvent(aEventName, null);
    }

    public void logEvent(String aEventName, double aValueToSum) {
        Bundle params = new Bundle();
        params.putDouble(KValueToSum, aValueToSum);
        logEvent(aEventName, params);
    }

    public void logEvent(String aEventName, double aValueToSum, Bundle aParameters) {
        Bundle params = aParameters == null ? new Bundle() : new Bundle(aParameters);
        params.putDouble(KValueToSum, aValueToSum);
        logEvent(aEventName, params);
    }

    public void logEvent(String aEventName, Bundle aParameters) {
        Bundle params = aParameters == null ? new Bundle() : new Bundle(aParameters);
        sLoggedEvents.add(new AbstractMap.SimpleEntry<String, Bundle>(aEventName, params));
    }

    /** Read-back: the last value sent to the named member. */
    public static Object getSent(String aMember) {
        return sSent.get(aMember);
    }

    /** Read-back: each logged event's name and parameters (with its value to sum), oldest first. */
    public static List<Map.Entry<String, Bundle>> getLoggedEvents() {
        return sLoggedEvents;
    }
}
