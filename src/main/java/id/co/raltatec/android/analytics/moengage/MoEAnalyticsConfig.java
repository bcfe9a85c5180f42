/*
 * Loads the MoEngage app id and sender id from the application's manifest meta-data once and keeps
 * them in a process-wide instance. Both are required, and getInstance fails with an exception when
 * either is absent or empty.
 */
package id.co.raltatec.android.analytics.moengage;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * The class reads application Manifest settings for MoEngage:
 * <meta-data android:name="id.co.raltatec.android.analytics.moengage.APP_ID" android:value="your MoEngage app id" />
 * <meta-data android:name="id.co.raltatec.android.analytics.moengage.SENDER_ID" android:value="your GCM sender id" />
 */
public class MoEAnalyticsConfig extends ManifestReader {
    private static final String KTag = MoEAnalyticsConfig.class.getSimpleName();
    private static final String PREFIX = "id.co.raltatec.android.analytics.moengage.";

    private String mAppId;
    private String mSenderId;

    private static MoEAnalyticsConfig sInstance = null;

    private MoEAnalyticsConfig(Context aContext) {
        if (aContext == null)
            throw new NullPointerException("The context parameter is null.");

        // The app id is checked first, so when both are missing the exception names APP_ID.
        mAppId = getRequired(aContext, PREFIX + "APP_ID");
        mSenderId = getRequired(aContext, PREFIX + "SENDER_ID");
    }

    private static String getRequired(Context aContext, String aName) {
        String token = getString(aContext, aName);
        // An entry that is present but empty is rejected the same as an absent one.
        if ((token == null) || token.isEmpty())
            throw new IllegalArgumentException("The MoEngage " + aName + " configuration setting is null or invalid.");
        NLog.d(KTag, "Retrieved " + aName + " setting value: " + token);
        return token;
    }

    public static MoEAnalyticsConfig getInstance(Context aContext) {
        // Built lazily on the first call. If the constructor throws, sInstance stays null and the
        // next call tries again. Later calls return the first instance whatever context they pass.
        if (sInstance == null)
            sInstance = new MoEAnalyticsConfig(aContext);

        return sInstance;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getSenderId() {
        return mSenderId;
    }
}
