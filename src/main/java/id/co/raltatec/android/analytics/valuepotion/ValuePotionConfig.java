/*
 * Reads the ValuePotion client id, secret key and GCM sender id from manifest meta-data once per
 * process and caches them. All three are required. The constructor checks them in that order, and
 * the first absent or empty one aborts construction with an exception naming it.
 */
package id.co.raltatec.android.analytics.valuepotion;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * The class reads application Manifest settings for ValuePotion:
 * <meta-data android:name="id.co.raltatec.android.analytics.valuepotion.CLIENT_ID" android:value="your ValuePotion client id" />
 * <meta-data android:name="id.co.raltatec.android.analytics.valuepotion.SECRET_KEY" android:value="your ValuePotion secret key" />
 * <meta-data android:name="id.co.raltatec.android.analytics.valuepotion.SENDER_ID" android:value="your GCM sender id" />
 */
public class ValuePotionConfig extends ManifestReader {
    private static final String KTag = ValuePotionConfig.class.getSimpleName();
    private static final String PREFIX = "id.co.raltatec.android.analytics.valuepotion.";

    private String mClientId;
    private String mSecretKey;
    private String mSenderId;

    private static ValuePotionConfig sInstance = null;

    private ValuePotionConfig(Context aContext) {
        if (aContext == null)
            throw new NullPointerException("The context parameter is null.");

        mClientId = getRequired(aContext, PREFIX + "CLIENT_ID");
        mSecretKey = getRequired(aContext, PREFIX + "SECRET_KEY");
        mSenderId = getRequired(aContext, PREFIX + "SENDER_ID");
    }

    /**
     * Shared check for each required setting: getString returns null for an absent key, and a
     * present but empty value is rejected the same way.
     */
    private static String getRequired(Context aContext, String aName) {
        String token = getString(aContext, aName);
        if ((token == null) || token.isEmpty())
            throw new IllegalArgumentException("The ValuePotion " + aName + " configuration setting is null or invalid.");
        NLog.d(KTag, "Retrieved " + aName + " setting value: " + token);
        return token;
    }

    public static ValuePotionConfig getInstance(Context aContext) {
        // Lazy and cached. If construction throws, sInstance stays null and the next call retries;
        // once built, any context passed later is ignored.
        if (sInstance == null)
            sInstance = new ValuePotionConfig(aContext);

        return sInstance;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getSecretKey() {
        return mSecretKey;
    }

    public String getSenderId() {
        return mSenderId;
    }
}
