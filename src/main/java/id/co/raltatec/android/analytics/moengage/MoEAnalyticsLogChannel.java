/*
 * Sends analytics calls to the MoEngage helper, which the constructor gets for the application
 * context and initializes with the ids from MoEAnalyticsConfig. Each log overload turns the Bundle
 * into a map with the inherited mapBundleToMap and tracks it under the mapped event name. The
 * value overloads add the value under the mapped KValue parameter name. All activity lifecycle
 * hooks and the saved-state calls pass straight through to the helper.
 */
package id.co.raltatec.android.analytics.moengage;

import android.content.Context;
import android.os.Bundle;

import com.cyvivan.pushlibrary.MoEHelper;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.NLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the analytics channel for MoEngage: events with their parameters (the value under
 * KValue's name), the user's attributes and the activity lifecycle.
 */
public class MoEAnalyticsLogChannel extends BaseChannel {
    private static final String KTag = MoEAnalyticsLogChannel.class.getSimpleName();

    private final MoEHelper mHelper;

    public MoEAnalyticsLogChannel(Context aContext, Bundle aInitContext) {
        super(aContext, aInitContext);

        // Configuration errors surface here: getInstance throws when the manifest lacks either id,
        // so the constructor fails before the helper is initialized.
        MoEAnalyticsConfig config = MoEAnalyticsConfig.getInstance(aContext);
        mHelper = MoEHelper.getInstance(aContext.getApplicationContext());
        mHelper.initialize(config.getAppId(), config.getSenderId());
        NLog.d(KTag, "MoEAnalyticsLogChannel initialization successful");
    }

    @Override
    public void setUserAttribute(Context aContext, Bundle aAttributes) {
        super.setUserAttribute(aContext, aAttributes);
        // The user id is sent twice: once as the unique id here, and again as an ordinary
        // attribute by the loop below, since USER_ID is one of UserAttributes.values().
        if (aAttributes.containsKey(UserAttributes.USER_ID.toString()))
            mHelper.setUniqueId(aAttributes.getString(UserAttributes.USER_ID.toString()));
        for (UserAttributes attribute : UserAttributes.values()) {
            if (aAttributes.containsKey(attribute.toString()))
                mHelper.setUserAttribute(attribute.toString(), aAttributes.getString(attribute.toString()));
        }
    }

    @Override
    public void log(Context aContext, String aEventName) {
        // An empty map is sent rather than null when there are no parameters.
        mHelper.trackEvent(mapEventName(aEventName), new HashMap<String, Object>());
    }

    @Override
    public void log(Context aContext, String aEventName, double aValueToSum) {
        // Goes through the four-argument overload with an empty Bundle, so the event carries only
        // the value, e.g. 5.0 under the mapped KValue name.
        log(aContext, aEventName, aValueToSum, new Bundle());
    }

    @Override
    public void log(Context aContext, String aEventName, Bundle aParams) {
        mHelper.trackEvent(mapEventName(aEventName), mapBundleToMap(aParams));
    }

    @Override
    public void log(Context aContext, String aEventName, double aValueToSum, Bundle aParams) {
        Map<String, Object> params = mapBundleToMap(aParams);
        // Put after the Bundle is converted, so it replaces any entry the Bundle already had under
        // the same key.
        params.put(mapEventParam(TEventParam.KValue), aValueToSum);
        mHelper.trackEvent(mapEventName(aEventName), params);
    }

    @Override
    public void onStart(Context aContext) {
        mHelper.onStart(aContext);
    }

    @Override
    public void onStop(Context aContext) {
        mHelper.onStop(aContext);
    }

    @Override
    public void onResume(Context aContext) {
        mHelper.onResume(aContext);
    }

    @Override
    public void onPause(Context aContext) {
        mHelper.onPause(aContext);
    }

    @Override
    public void onSaveInstanceState(Context aContext, Bundle aOutState) {
        mHelper.onSaveInstanceState(aOutState);
    }

    @Override
    public void onRestoreInstanceState(Context aContext, Bundle aSavedInstanceState) {
        mHelper.onRestoreInstanceState(aSavedInstanceState);
    }
}
