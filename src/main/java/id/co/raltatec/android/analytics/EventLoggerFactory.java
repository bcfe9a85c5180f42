/*
 * Builds an EventLogger and attaches analytics channels chosen by a bit mask. The one-argument
 * newLogger returns a logger with no channels, and the mask overload starts from it. It then tests
 * the flags 1, 2, 4, 8, 16, 32, 128, 256, 512, 1024 and 2048 in that order. For each flag that is
 * set, it constructs the matching channel from the application context and a null second argument,
 * and registers it under the same flag value. Each channel is built inside its own try block, so
 * one failure is logged and the later flags are still processed.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;

import id.co.raltatec.android.analytics.appsflyer.AppsFlyerLogChannel;
import id.co.raltatec.android.analytics.chartboost.ChartBoostLogChannel;
import id.co.raltatec.android.analytics.facebook.FacebookLogChannel;
import id.co.raltatec.android.analytics.firebase.FirebaseLogChannel;
import id.co.raltatec.android.analytics.flurry.FlurryAnalyticsLogChannel;
import id.co.raltatec.android.analytics.google.GAnalyticsLogChannel;
import id.co.raltatec.android.analytics.mat.MATLogChannel;
import id.co.raltatec.android.analytics.moengage.MoEAnalyticsLogChannel;
import id.co.raltatec.android.analytics.talkingdata.TalkingDataLogChannel;
import id.co.raltatec.android.analytics.unified.UnifiedLogChannel;
import id.co.raltatec.android.analytics.valuepotion.ValuePotionLogChannel;
import id.co.raltatec.android.common.NLog;

public class EventLoggerFactory {
    /**
     * Returns a logger with no channels registered; the mask overload uses this as its starting
     * point.
     */
    public static EventLogger newLogger(Context appContext) {
        return new EventLogger(appContext);
    }

    /*
    * Creates event logger object and initializes all requested channels.
    * */
    public static EventLogger newLogger(Context appContext, int channels) {
        // Worked example: channels = 3 (1 | 2) enables only Facebook and AppsFlyer, and 0 returns
        // an empty logger. Every set bit outside the eleven tested flags is ignored. A value of -1
        // has all bits set, so every branch runs.
        EventLogger logger = newLogger(appContext);

        // Each test masks out one bit and compares it with that same value, so the branches are
        // independent. The flag value is also the id passed to addChannel, which keeps the mask
        // bit and the registered channel id identical.
        if ((channels & 1) == 1) {
            // A constructor or addChannel call that throws an Exception only drops this channel.
            // The error is logged, later flags are still tried, and the logger is returned
            // regardless.
            try {
                NLog.d(EventLoggerFactory.class.getSimpleName(), "Initializing Facebook log channel...");
                FacebookLogChannel fbChannel = new FacebookLogChannel(appContext, null);
                logger.addChannel(1, fbChannel);
            } catch (Exception e) {
                NLog.e(EventLoggerFactory.class.getSimpleName(), "Failed to initialize Facebook log channel.", e);
            }
        }
        if ((channels & 2) == 2) {
            try {
                NLog.d(EventLoggerFactory.class.getSimpleName(), "Initializing AppsFlyer log channel...");
                AppsFlyerLogChannel afChannel = new AppsFlyerLogChannel(appContext, null);
                logger.addChannel(2, afChannel);
            } catch (Exception e) {
                NLog.e(EventLoggerFactory.class.getSimpleName(), "Failed to initialize AppsFlyer log channel.", e);
            }
        }
        if ((channels & 4) == 4) {
            try {
                NLog.d(EventLoggerFactory.class.getSimpleName(), "Initializing Mainspring log channel...");
                // Flag 4 builds a UnifiedLogChannel, while the log messages call it Mainspring.
                UnifiedLogChannel msChannel = new UnifiedLogChannel(appContext, null);
                logger.addChannel(4, msChannel);
            } catch (Exception e) {
                NLog.e(EventLoggerFactory.class.getSimpleName(), "Failed to initialize Mainspring log channel.", e);
            }
        }
        if ((channels & 8) == 8) {
            try {
                NLog.d(EventLoggerFactory.class.getSimpleName(), "Initializing GoogleAnalytics log channel...");
                GAnalyticsLogChannel gaChannel = new GAnalyticsLogChannel(appContext, null);
                logger.addChannel(8, gaChannel);
            } catch (Exception e) {
                NLog.e(EventLoggerFactory.class.getSimpleName(), "Failed to initialize GoogleAnalytics log channel.", e);
            }
        }
        if ((channels & 16) == 16) {
            try {
                NLog.d(EventLoggerFactory.class.getSimpleName(), "Initializing Flurry log channel...");
                FlurryAnalyticsLogChannel flurryChannel = new FlurryAnalyticsLogChannel(appContext, null);
                logger.addChannel(16, flurryChannel);
            } catch (Exception e) {
                NLog.e(EventLoggerFactory.class.getSimpleName(), "Failed to initialize Flurry log channel.", e);
            }
        }
        if ((channels & 32) == 32) {
            try {
                NLog.d(EventLoggerFactory.class.getSimpleName(), "Initializing MAT log channel...");
                MATLogChannel matLogChannel = new MATLogChannel(appContext, null);
                logger.addChannel(32, matLogChannel);
            } catch (Exception e) {
                NLog.e(EventLoggerFactory.class.getSimpleName(), "Failed to initialize MAT log channel.", e);
            }
        }

        // No branch tests 64, so setting that bit has no effect; the next flag after 32 is 128.
        if ((channels & 128) == 128) {
            try {
                NLog.d(EventLoggerFactory.class.getSimpleName(), "Initializing ValuePotion log channel...");
                ValuePotionLogChannel log = new ValuePotionLogChannel(appContext, null);
                logger.addChannel(128, log);
            } catch (Exception e) {
                NLog.e(EventLoggerFactory.class.getSimpleName(), "Failed to initialize ValuePotion log channel.", e);
            }
        }

        if ((channels & 256) == 256) {
            try {
                NLog.d(EventLoggerFactory.class.getSimpleName(), "Initializing MoEngage log channel...");
                MoEAnalyticsLogChannel moe = new MoEAnalyticsLogChannel(appContext, null);
                logger.addChannel(256, moe);
            } catch (Exception e) {
                NLog.e(EventLoggerFactory.class.getSimpleName(), "Failed to initialize MoEngage log channel.", e);
            }
        }

        if ((channels & 512) == 512){
            try{
                NLog.d(EventLoggerFactory.class.getSimpleName(), "Initializing TalkingData log channel...");
                TalkingDataLogChannel td = new TalkingDataLogChannel(appContext, null);
                logger.addChannel(512,td);
            }catch (Exception e){
                NLog.e(EventLoggerFactory.class.getSimpleName(), "Failed to initialize TalkingData log channel.", e);
            }
        }

        if ((channels & 1024) == 1024){
            try{
                NLog.d(EventLoggerFactory.class.getSimpleName(), "Initializing ChartBoost log channel...");
                ChartBoostLogChannel chartBoost = new ChartBoostLogChannel(appContext, null);
                logger.addChannel(1024,chartBoost);
            }catch (Exception e){
                NLog.e(EventLoggerFactory.class.getSimpleName(), "Failed to initialize ChartBoost log channel.", e);
            }
        }

        if ((channels & 2048) == 2048){
            try{
                NLog.d(EventLoggerFactory.class.getSimpleName(), "Initializing Firebase log channel...");
                FirebaseLogChannel firebase = new FirebaseLogChannel(appContext, null);
                logger.addChannel(2048,firebase);
            }catch (Exception e){
                NLog.e(EventLoggerFactory.class.getSimpleName(), "Failed to initialize Firebase log channel.", e);
            }
        }

        // Runs after every branch has been attempted. A channel whose constructor threw never
        // reached addChannel, so the count can be smaller than the number of bits set.
        NLog.d(EventLoggerFactory.class.getSimpleName(), String.format("Initialized %d log channels.", logger.getNumChannels()));
        return logger;
    }
}
