/*
 * Writes every analytics call as an entry in a JRaltatecTracker that the constructor sets up from
 * UnifiedConfig. The setup uses a JSON format, a page size, a time-based file rotator and the
 * receiver URL, app id and name. App activation and the activity lifecycle hooks each log a fixed
 * TEvent name. The log overloads pass the mapped event name, plus the value and the Bundle turned
 * into a string map when given.
 */
package id.co.raltatec.android.analytics.unified;

import android.content.Context;
import android.os.Bundle;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.SharedPreferenceManager;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.file.JTimeBasedFileRotator;
import id.co.raltatec.android.tracker.JJsonFormat;
import id.co.raltatec.android.tracker.JRaltatecTracker;

import java.util.Locale;

/**
 * Implements the platform's own ("Mainspring") log channel: each event, and the app's and its
 * activities' lifecycle, goes as JSON into the tracker's log file, which is rotated past a page
 * size and sent to the configured URL.
 */
public class UnifiedLogChannel extends BaseChannel {
    private static final String KTag = UnifiedLogChannel.class.getSimpleName();
    public static final String KLogFilename = "unified.log";
    /**
     * 8 * 1024 = 8192 bytes, the page size handed to the tracker.
     */
    private static final long KPageBreakSize = 8 * 1024;
    /**
     * Handed to the rotator, which is built with the application context.
     */
    private static final int KMaxRotation = 10;

    private final JRaltatecTracker mTracker;

    public UnifiedLogChannel(Context aContext, Bundle aInitContext) {
        super(aContext, aInitContext);

        Context appContext = aContext.getApplicationContext();
        UnifiedConfig config = UnifiedConfig.getInstance(aContext);
        // The user id comes from attributes saved earlier in shared preferences; Bundle.getString
        // gives null when none was saved. The tracker keeps whatever it gets here, as this class
        // passes no later id to it.
        String userId = SharedPreferenceManager.getInstance(appContext).getUserAttributes()
                .getString(UserAttributes.USER_ID.toString());
        mTracker = new JRaltatecTracker(appContext, KLogFilename, new JJsonFormat(), KPageBreakSize,
                new JTimeBasedFileRotator(appContext, KMaxRotation), config.getUrl(), config.getAppId(),
                config.getAppName(), userId, Locale.getDefault().toString());
        NLog.d(KTag, "UnifiedLogChannel initialization successful");
    }

    @Override
    public void activate(Context aContext) {
        // activate and deactivate mark the app as a whole, while the four hooks below mark single
        // activities. For example, starting then resuming one screen logs KActivityStart then
        // KActivityResume.
        mTracker.log(TEvent.KActivateApp.toString());
    }

    @Override
    public void deactivate(Context aContext) {
        mTracker.log(TEvent.KDeactivateApp.toString());
    }

    @Override
    public void onStart(Context aContext) {
        mTracker.log(TEvent.KActivityStart.toString());
    }

    @Override
    public void onStop(Context aContext) {
        mTracker.log(TEvent.KActivityEnd.toString());
    }

    @Override
    public void onResume(Context aContext) {
        mTracker.log(TEvent.KActivityResume.toString());
    }

    @Override
    public void onPause(Context aContext) {
        mTracker.log(TEvent.KActivityPause.toString());
    }

    @Override
    public void log(Context aContext, String aEventName) {
        mTracker.log(mapEventName(aEventName));
    }

    @Override
    public void log(Context aContext, String aEventName, double aValueToSum) {
        mTracker.log(mapEventName(aEventName), aValueToSum);
    }

    @Override
    public void log(Context aContext, String aEventName, Bundle aParams) {
        // The Bundle is converted with mapBundleToStringMap, a string-valued map, which is what
        // this tracker's log takes.
        mTracker.log(mapEventName(aEventName), mapBundleToStringMap(aParams));
    }

    @Override
    public void log(Context aContext, String aEventName, double aValueToSum, Bundle aParams) {
        mTracker.log(mapEventName(aEventName), aValueToSum, mapBundleToStringMap(aParams));
    }
}
