/*
 * Sends every log call to Google Analytics as one event hit on a tracker built from the manifest's
 * tracking id, with dry-run mode following the config's debug setting. All four log overloads
 * funnel into send, passing null when no value is given so a hit value is set only when the caller
 * supplied one. A purchase logged with a value is also reported as an AdWords conversion when a
 * conversion id is configured. onStart and onStop report activity starts and stops to the shared
 * GoogleAnalytics instance.
 */
package id.co.raltatec.android.analytics.google;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.NLog;

/**
 * Implements the analytics channel for Google Analytics: each event is sent as an event hit whose
 * category and label are the event's KCategory and KLabel parameters, and whose action is its name.
 */
public class GAnalyticsLogChannel extends BaseChannel {
    private static final String KTag = GAnalyticsLogChannel.class.getSimpleName();
    private static final String KDefaultCategory = "Default";

    private final Context mAppContext;
    private final GAnalyticsConfig mConfig;
    private final Tracker mTracker;

    public GAnalyticsLogChannel(Context aContext, Bundle aInitContext) {
        super(aContext, aInitContext);

        mAppContext = aContext.getApplicationContext();
        mConfig = GAnalyticsConfig.getInstance(aContext);
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(mAppContext);
        // In dry-run mode hits are built but not sent.
        analytics.setDryRun(mConfig.getDebugMode());
        mTracker = analytics.newTracker(mConfig.getTrackingId());
        NLog.d(KTag, "GAnalyticsLogChannel initialization successful");
    }

    @Override
    public void setUserAttribute(Context aContext, Bundle aAttributes) {
        super.setUserAttribute(aContext, aAttributes);
        if (aAttributes.containsKey(UserAttributes.USER_ID.toString()))
            mTracker.set("&uid", aAttributes.getString(UserAttributes.USER_ID.toString()));
    }

    @Override
    public void onStart(Context aContext) {
        GoogleAnalytics.getInstance(mAppContext).reportActivityStart(aContext);
    }

    @Override
    public void onStop(Context aContext) {
        GoogleAnalytics.getInstance(mAppContext).reportActivityStop(aContext);
    }

    @Override
    public void log(Context aContext, String aEventName) {
        send(aEventName, null, new Bundle());
    }

    @Override
    public void log(Context aContext, String aEventName, double aValueToSum) {
        send(aEventName, aValueToSum, new Bundle());
    }

    @Override
    public void log(Context aContext, String aEventName, Bundle aParams) {
        send(aEventName, null, aParams);
    }

    @Override
    public void log(Context aContext, String aEventName, double aValueToSum, Bundle aParams) {
        send(aEventName, aValueToSum, aParams);
    }

    private void send(String aEventName, Double aValueToSum, Bundle aParams) {
        // A missing label stays null and the hit has none; a missing category falls back to
        // Default.
        String label = aParams.getString(TEventParam.KLabel.toString());
        HitBuilders.EventBuilder hit = new HitBuilders.EventBuilder()
                .setCategory(aParams.getString(TEventParam.KCategory.toString(), KDefaultCategory))
                .setAction(mapEventName(aEventName))
                .setLabel(label);
        if (aValueToSum != null)
            hit.setValue(Math.round(aValueToSum));
        mTracker.send(hit.build());

        // The conversion needs a configured id, a value, and TEvent.fromString recognising the raw
        // name as the purchase event; the amount goes unrounded, e.g. 19.99 as "19.99", and true
        // marks it repeatable so each purchase counts.
        if ((mConfig.getAdWordsConversionId() != null) && (aValueToSum != null)
                && (TEvent.fromString(aEventName) == TEvent.KPurchase)) {
            AdWordsConversionReporter.reportWithConversionId(mAppContext, mConfig.getAdWordsConversionId(),
                    mConfig.getAdWordsAlphanumeric(), String.valueOf(aValueToSum), true);
        }
    }
}
