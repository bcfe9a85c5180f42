/*
 * Reads the TalkingData app id from the manifest once and keeps it in a process-wide instance.
 * Construction throws when the id is absent or empty, so an instance only exists with a non-empty
 * id.
 */
package id.co.raltatec.android.analytics.talkingdata;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * The class reads application Manifest settings for TalkingData:
 * <meta-data android:name="id.co.raltatec.android.analytics.talkingdata.APP_ID" android:value="your TalkingData app id" />
 */
public class TalkingDataConfig extends ManifestReader {
    private static final String KTag = TalkingDataConfig.class.getSimpleName();
    private static final String APP_ID = "id.co.raltatec.android.analytics.talkingdata.APP_ID";

    private String mAppId;

    private static TalkingDataConfig sInstance = null;

    private TalkingDataConfig(Context aContext) {
        if (aContext == null)
            throw new NullPointerException("The context parameter is null.");

        mAppId = getString(aContext, APP_ID);
        if ((mAppId == null) || mAppId.isEmpty())
            throw new IllegalArgumentException("The TalkingData " + APP_ID + " configuration setting is null or invalid.");
        NLog.d(KTag, "Retrieved " + APP_ID + " setting value: " + mAppId);
    }

    public static TalkingDataConfig getInstance(Context aContext) {
        // Lazy and cached. A failed construction leaves sInstance null, so the next call retries,
        // and after success the context argument is ignored.
        if (sInstance == null)
            sInstance = new TalkingDataConfig(aContext);

        return sInstance;
    }

    public String getAppId() {
        return mAppId;
    }
}
