/*
 * Reads the log receiver URL, and through ManifestData the app id and game name, once per process
 * and caches them. The URL is required and the app id must parse as an int; otherwise the
 * constructor, and so the first getInstance call, throws.
 */
package id.co.raltatec.android.analytics.unified;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ManifestData;

/**
 * The class reads application Manifest settings for the platform's own (unified) log channel:
 * <meta-data android:name="id.co.raltatec.android.analytics.unified.URL" android:value="the URL that receives the logs" />
 * with the game's numeric id.co.raltatec.android.sdk.APP_ID and its GAME_NAME.
 */
public class UnifiedConfig extends ManifestReader {
    private static final String KTag = UnifiedConfig.class.getSimpleName();
    private static final String URL = "id.co.raltatec.android.analytics.unified.URL";

    private String mUrl;
    private int mAppId;
    private String mAppName;

    private static UnifiedConfig sInstance = null;

    private UnifiedConfig(Context aContext) {
        if (aContext == null)
            throw new NullPointerException("The context parameter is null.");

        mUrl = getString(aContext, URL);
        if ((mUrl == null) || mUrl.isEmpty())
            throw new IllegalArgumentException("The unified " + URL + " configuration setting is null or invalid.");
        // Integer.parseInt throws NumberFormatException for a null or non-numeric id such as
        // "abc", and for values beyond int range, e.g. 3000000000.
        mAppId = Integer.parseInt(ManifestData.getAppId(aContext));
        // The game name is stored without any check.
        mAppName = ManifestData.getGameName(aContext);
        NLog.d(KTag, "Retrieved " + URL + " setting value: " + mUrl + ", app id: " + mAppId);
    }

    public static UnifiedConfig getInstance(Context aContext) {
        // Lazy and cached. On failure sInstance stays null and the next call retries, and once
        // built, later contexts are ignored.
        if (sInstance == null)
            sInstance = new UnifiedConfig(aContext);

        return sInstance;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getAppId() {
        return mAppId;
    }

    public String getAppName() {
        return mAppName;
    }
}
