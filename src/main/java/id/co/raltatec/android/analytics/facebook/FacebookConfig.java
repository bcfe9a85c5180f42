/*
 * Reads the Facebook app id from manifest meta-data once and keeps it in a lazily built singleton
 * for FacebookLogChannel. Construction fails fast: a null context throws NullPointerException and
 * a missing or empty id throws IllegalArgumentException, so no instance holds an empty id.
 */
package id.co.raltatec.android.analytics.facebook;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * The class reads application Manifest settings for Facebook app events:
 * <meta-data android:name="id.co.raltatec.android.analytics.facebook.APP_ID" android:value="your Facebook app id" />
 */
public class FacebookConfig extends ManifestReader {
    private static final String KTag = FacebookConfig.class.getSimpleName();
    private static final String APP_ID = "id.co.raltatec.android.analytics.facebook.APP_ID";

    private String mAppId;

    private static FacebookConfig sInstance = null;

    private FacebookConfig(Context aContext) {
        if (aContext == null)
            throw new NullPointerException("The context parameter is null.");

        mAppId = getString(aContext, APP_ID);
        if ((mAppId == null) || mAppId.isEmpty())
            throw new IllegalArgumentException("The Facebook " + APP_ID + " configuration setting is null or invalid.");
        NLog.d(KTag, "Retrieved " + APP_ID + " setting value: " + mAppId);
    }

    /**
     * Not synchronized; a failed construction leaves sInstance null, so the next call reads the
     * manifest again, and later contexts are ignored once an instance exists.
     */
    public static FacebookConfig getInstance(Context aContext) {
        if (sInstance == null)
            sInstance = new FacebookConfig(aContext);

        return sInstance;
    }

    public String getAppId() {
        return mAppId;
    }
}
