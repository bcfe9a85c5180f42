/*
 * Reads the MobileAppTracking advertiser id and conversion key from manifest meta-data into a
 * lazily built singleton. Both are required: a null context throws NullPointerException first,
 * then getRequired throws IllegalArgumentException naming the key when either is absent or empty,
 * so an instance always holds both values.
 */
package id.co.raltatec.android.analytics.mat;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * The class reads application Manifest settings for MobileAppTracking (MAT):
 * <meta-data android:name="id.co.raltatec.android.analytics.mat.ADVERTISER_ID" android:value="your MAT advertiser id" />
 * <meta-data android:name="id.co.raltatec.android.analytics.mat.CONVERSION_KEY" android:value="your MAT conversion key" />
 */
public class MATConfig extends ManifestReader {
    private static final String KTag = MATConfig.class.getSimpleName();
    private static final String ADVERTISER_ID = "id.co.raltatec.android.analytics.mat.ADVERTISER_ID";
    private static final String CONVERSION_KEY = "id.co.raltatec.android.analytics.mat.CONVERSION_KEY";

    private String mAdvertiserId;
    private String mConversionKey;

    private static MATConfig sInstance = null;

    private MATConfig(Context aContext) {
        if (aContext == null)
            throw new NullPointerException("The context parameter is null.");

        // The advertiser id is checked first; if it is missing, the conversion key is never read.
        mAdvertiserId = getRequired(aContext, ADVERTISER_ID);
        mConversionKey = getRequired(aContext, CONVERSION_KEY);
    }

    private static String getRequired(Context aContext, String aName) {
        String token = getString(aContext, aName);
        if ((token == null) || token.isEmpty())
            throw new IllegalArgumentException("The MAT " + aName + " configuration setting is null or invalid.");
        // Logs the setting's value itself at debug level.
        NLog.d(KTag, "Retrieved " + aName + " setting value: " + token);
        return token;
    }

    public static MATConfig getInstance(Context aContext) {
        // Not synchronized; a failed construction leaves sInstance null so the next call retries,
        // and the context only matters on the first successful call.
        if (sInstance == null)
            sInstance = new MATConfig(aContext);

        return sInstance;
    }

    public String getAdvertiserId() {
        return mAdvertiserId;
    }

    public String getConversionKey() {
        return mConversionKey;
    }
}
