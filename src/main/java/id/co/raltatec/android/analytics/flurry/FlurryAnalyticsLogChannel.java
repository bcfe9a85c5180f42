/*
 * Sends events to Flurry through the static FlurryAgent, which the constructor initializes with
 * the manifest's API key, and opens and closes Flurry sessions from onStart and onStop. Parameters
 * travel as a string map, and a value to sum is added to that map.
 */
package id.co.raltatec.android.analytics.flurry;

import android.content.Context;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.NLog;

import java.util.Map;

/**
 * Implements the analytics channel for Flurry Analytics. Flurry events carry no value to sum: the
 * value goes with the parameters, under KValue's name.
 */
public class FlurryAnalyticsLogChannel extends BaseChannel {
    private static final String KTag = FlurryAnalyticsLogChannel.class.getSimpleName();

    public FlurryAnalyticsLogChannel(Context aContext, Bundle aInitContext) {
        super(aContext, aInitContext);

        // FlurryAnalyticsConfig throws when the API key is missing, so a bad manifest stops the
        // constructor before FlurryAgent.init runs.
        FlurryAgent.init(aContext.getApplicationContext(), FlurryAnalyticsConfig.getInstance(aContext).getApiKey());
        NLog.d(KTag, "FlurryAnalyticsLogChannel initialization successful");
    }

    @Override
    public void setUserAttribute(Context aContext, Bundle aAttributes) {
        super.setUserAttribute(aContext, aAttributes);
        if (aAttributes.containsKey(UserAttributes.USER_ID.toString()))
            FlurryAgent.setUserId(aAttributes.getString(UserAttributes.USER_ID.toString()));
    }

    @Override
    public void onStart(Context aContext) {
        // Session calls use the caller's context, not the application context.
        FlurryAgent.onStartSession(aContext);
    }

    @Override
    public void onStop(Context aContext) {
        FlurryAgent.onEndSession(aContext);
    }

    @Override
    public void log(Context aContext, String aEventName) {
        FlurryAgent.logEvent(mapEventName(aEventName));
    }

    @Override
    public void log(Context aContext, String aEventName, double aValueToSum) {
        log(aContext, aEventName, aValueToSum, new Bundle());
    }

    @Override
    public void log(Context aContext, String aEventName, Bundle aParams) {
        // Flurry takes parameters as a string map, so bundle values are turned into strings by the
        // inherited mapBundleToStringMap.
        FlurryAgent.logEvent(mapEventName(aEventName), mapBundleToStringMap(aParams));
    }

    @Override
    public void log(Context aContext, String aEventName, double aValueToSum, Bundle aParams) {
        Map<String, String> params = mapBundleToStringMap(aParams);
        // The value becomes a string, e.g. 9.5 gives "9.5" and 3 gives "3.0", and replaces any
        // entry already under that key.
        params.put(mapEventParam(TEventParam.KValue), String.valueOf(aValueToSum));
        FlurryAgent.logEvent(mapEventName(aEventName), params);
    }
}
