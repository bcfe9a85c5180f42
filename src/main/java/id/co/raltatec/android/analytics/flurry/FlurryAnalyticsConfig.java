/*
 * Reads the Flurry API key from manifest meta-data once and keeps it in a lazily built singleton
 * for FlurryAnalyticsLogChannel. Construction fails fast: a null context throws
 * NullPointerException and a missing or empty key throws IllegalArgumentException, so no instance
 * holds an empty key.
 */
package id.co.raltatec.android.analytics.flurry;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * The class reads application Manifest settings for Flurry Analytics:
 * <meta-data android:name="id.co.raltatec.android.analytics.flurry.API_KEY" android:value="your Flurry API key" />
 */
public class FlurryAnalyticsConfig extends ManifestReader {
    private static final String KTag = FlurryAnalyticsConfig.class.getSimpleName();
    private static final String API_KEY = "id.co.raltatec.android.analytics.flurry.API_KEY";

    private String mApiKey;

    private static FlurryAnalyticsConfig sInstance = null;

    private FlurryAnalyticsConfig(Context aContext) {
        if (aContext == null)
            throw new NullPointerException("The context parameter is null.");

        mApiKey = getString(aContext, API_KEY);
        if ((mApiKey == null) || mApiKey.isEmpty())
            throw new IllegalArgumentException("The Flurry " + API_KEY + " configuration setting is null or invalid.");
        NLog.d(KTag, "Retrieved " + API_KEY + " setting value: " + mApiKey);
    }

    /**
     * Not synchronized; a failed construction leaves sInstance null, so the next call reads the
     * manifest again, and later contexts are ignored once an instance exists.
     */
    public static FlurryAnalyticsConfig getInstance(Context aContext) {
        if (sInstance == null)
            sInstance = new FlurryAnalyticsConfig(aContext);

        return sInstance;
    }

    public String getApiKey() {
        return mApiKey;
    }
}
