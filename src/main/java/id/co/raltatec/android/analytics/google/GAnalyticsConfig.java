package id.co.raltatec.android.analytics.google;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * The class reads application Manifest settings for Google Analytics:
 * <meta-data android:name="id.co.raltatec.android.analytics.google.TRACKING_ID" android:value="UA-..." />
 * and, optionally, DEBUG_MODE (true: no hit leaves the device), and ADWORDS_CONVERSION_ID with
 * ADWORDS_ALPHANUMERIC (the conversion label) to report purchases as AdWords conversions.
 */
public class GAnalyticsConfig extends ManifestReader {
    private static final String KTag = GAnalyticsConfig.class.getSimpleName();
    private static final String PREFIX = "id.co.raltatec.android.analytics.google.";
    private static final String TRACKING_ID = PREFIX + "TRACKING_ID";

    private String mTrackingId;
    private boolean mDebugMode;
    private String mAdWordsConversionId;
    private String mAdWordsAlphanumeric;

    private static GAnalyticsConfig sInstance = null;

    /**
     * Only TRACKING_ID is required. A missing or empty one throws before any optional setting is
     * read.
     */
    private GAnalyticsConfig(Context aContext) {
        if (aContext == null)
            throw new NullPointerException("The context parameter is null.");

        mTrackingId = getString(aContext, TRACKING_ID);
        if ((mTrackingId == null) || mTrackingId.isEmpty())
            throw new IllegalArgumentException("The Google Analytics " + TRACKING_ID + " configuration setting is null or invalid.");
        // Optional; the channel passes it to setDryRun.
        mDebugMode = getBoolean(aContext, PREFIX + "DEBUG_MODE");
        // Neither AdWords setting is required. The channel treats a non-null conversion id as the
        // switch for conversion reports.
        mAdWordsConversionId = getString(aContext, PREFIX + "ADWORDS_CONVERSION_ID");
        mAdWordsAlphanumeric = getString(aContext, PREFIX + "ADWORDS_ALPHANUMERIC");
        NLog.d(KTag, "Retrieved " + TRACKING_ID + " setting value: " + mTrackingId + ", debug mode: " + mDebugMode);
    }

    /**
     * Reads the manifest only on the first successful call; later calls ignore aContext. A
     * throwing first call leaves no instance, so the next call reads again.
     */
    public static GAnalyticsConfig getInstance(Context aContext) {
        if (sInstance == null)
            sInstance = new GAnalyticsConfig(aContext);

        return sInstance;
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public boolean getDebugMode() {
        return mDebugMode;
    }

    /** @return The AdWords conversion id, or null when purchases are not reported to AdWords. */
    public String getAdWordsConversionId() {
        return mAdWordsConversionId;
    }

    public String getAdWordsAlphanumeric() {
        return mAdWordsAlphanumeric;
    }
}
