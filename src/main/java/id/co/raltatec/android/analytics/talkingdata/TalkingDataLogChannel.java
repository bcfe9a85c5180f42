/*
 * Passes analytics calls to TCAgent's static API, which the constructor initializes with the
 * application context and the configured app id. Every log overload ends in TCAgent.onEvent with
 * the mapped event name, the KLabel parameter as label and the Bundle converted to a map. The two
 * overloads without a Bundle pass an empty one, so their label is null. User attributes become
 * global key-values, and resume and pause go to the agent.
 */
package id.co.raltatec.android.analytics.talkingdata;

import android.content.Context;
import android.os.Bundle;

import com.tendcloud.tenddata.TCAgent;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.NLog;

import java.util.Map;

/**
 * Implements the analytics channel for TalkingData: each event with its KLabel parameter as label,
 * its parameters (the value under KValue's name), and the user's attributes as global values.
 */
public class TalkingDataLogChannel extends BaseChannel {
    private static final String KTag = TalkingDataLogChannel.class.getSimpleName();

    public TalkingDataLogChannel(Context aContext, Bundle aInitContext) {
        super(aContext, aInitContext);

        TCAgent.init(aContext.getApplicationContext(), TalkingDataConfig.getInstance(aContext).getAppId());
        NLog.d(KTag, "TalkingDataLogChannel initialization successful");
    }

    @Override
    public void setUserAttribute(Context aContext, Bundle aAttributes) {
        super.setUserAttribute(aContext, aAttributes);
        // Only keys present in the Bundle are sent, each as a global key-value named by the
        // attribute's toString.
        for (UserAttributes attribute : UserAttributes.values()) {
            if (aAttributes.containsKey(attribute.toString()))
                TCAgent.setGlobalKV(attribute.toString(), aAttributes.getString(attribute.toString()));
        }
    }

    @Override
    public void onResume(Context aContext) {
        TCAgent.onResume(aContext);
    }

    @Override
    public void onPause(Context aContext) {
        TCAgent.onPause(aContext);
    }

    @Override
    public void log(Context aContext, String aEventName) {
        // With an empty Bundle, getString finds no KLabel, so the label is null.
        log(aContext, aEventName, new Bundle());
    }

    @Override
    public void log(Context aContext, String aEventName, double aValueToSum) {
        log(aContext, aEventName, aValueToSum, new Bundle());
    }

    @Override
    public void log(Context aContext, String aEventName, Bundle aParams) {
        TCAgent.onEvent(aContext, mapEventName(aEventName), aParams.getString(TEventParam.KLabel.toString()),
                mapBundleToMap(aParams));
    }

    @Override
    public void log(Context aContext, String aEventName, double aValueToSum, Bundle aParams) {
        Map<String, Object> params = mapBundleToMap(aParams);
        // Added after conversion, so it overrides a Bundle entry under the same name. For example,
        // a value of 3.0 appears under the mapped KValue name beside the Bundle's own parameters,
        // while the label is still read from aParams.
        params.put(mapEventParam(TEventParam.KValue), aValueToSum);
        TCAgent.onEvent(aContext, mapEventName(aEventName), aParams.getString(TEventParam.KLabel.toString()), params);
    }
}
