/*
 * Reads the SDK's configuration values by key through the getString, getInt and getBoolean helpers
 * inherited from ManifestReader, and keeps each result in a static field so later calls return it
 * without another lookup. Most keys are the SDK package name plus a suffix, while the market and
 * Play Games keys are read as written. The cache is shared across the process. The product id, app
 * id, app secret and license key are re-read while null or empty, the other values only while
 * null, and getApiAddress is never cached.
 */
package id.co.raltatec.android.sdk.common;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

public class ManifestData extends ManifestReader {
    private static final String KTag = ManifestData.class.getSimpleName();
    /**
     * This is the key prefix; for example, appending .APP_ID gives
     * id.co.raltatec.android.sdk.APP_ID.
     */
    private static final String MG_PACKAGE_NAME = "id.co.raltatec.android.sdk";
    /**
     * These resource names are passed as the default argument to getString for the background and
     * logo keys.
     */
    private static final String DEFAULT_BG_LANDSCAPE = "bg_full_landscape";
    private static final String DEFAULT_BG_PORTRAIT = "bg_full_portrait";
    private static final String DEFAULT_IMG_GAME_LOGO = "ic_game_logo";
    /**
     * Cache fields start as null, meaning not read yet. The Integer and Boolean fields are boxed
     * so that null can be told apart from real values such as 0 or false.
     */
    private static String mAppId;
    private static String mAppSecret;
    private static String mProductId;
    private static String mGplusLicenseKey;
    private static Integer mPlatformIndex;
    private static String mGameName;
    private static Integer mTopupChannelLevel;
    private static Boolean mEnableGoogleWallet;
    private static String mPortraitBackgroundImg;
    private static String mLandscapeBackgroundImg;
    private static String mGameLogoImg;
    private static Integer mOpenRatingLogin;
    private static Integer mOpenRatingLevel;
    private static Integer mMinRatingForGoogle;
    private static Boolean mLoginGpgsAtBeginning;
    private static String mMarket;
    private static Boolean mIsGpgsSupported;

    public static String getProductId(Context aContext) {

        // An empty string counts as unset, so a missing product id is looked up again on each call
        // instead of being kept as empty. The app id, secret and license getters below work the
        // same way.
        if (mProductId == null || mProductId.length() == 0) {
            mProductId = getString(aContext, MG_PACKAGE_NAME + ".PRODUCT_ID");
        }

        return mProductId;
    }

    public static String getAppId(Context aContext) {

        if (mAppId == null || mAppId.length() == 0) {
            mAppId = getString(aContext, MG_PACKAGE_NAME + ".APP_ID");
        }

        return mAppId;
    }

    public static String getAppSecret(Context aContext) {

        if (mAppSecret == null || mAppSecret.length() == 0) {
            mAppSecret = getString(aContext, MG_PACKAGE_NAME + ".APP_SECRET");
        }

        return mAppSecret;
    }

    public static String getGplusLicenseKey(Context aContext) {

        if (mGplusLicenseKey == null || mGplusLicenseKey.length() == 0) {
            mGplusLicenseKey = getString(aContext, MG_PACKAGE_NAME + ".google.plus.LICENSE_KEY");
        }

        return mGplusLicenseKey;
    }

    public static SupportedPlatforms.Platform getPlatform(Context aContext) {
        // The index is cached once as a boxed Integer. PlatformType.fromValue then maps null, or
        // any number outside 0 to 4, to PLATFORM_RALTATEC, so a stored 7 yields the first table
        // entry.
        if ( mPlatformIndex == null ) {
            mPlatformIndex = getInt(aContext, MG_PACKAGE_NAME + ".PLATFORM");
        }

        return SupportedPlatforms.getPlatform(SupportedPlatforms.PlatformType.fromValue(mPlatformIndex));
    }

    // the platform API's address that replaces the platform's own (null when not set);
    // read each time, not kept, so that a run can point the SDK at another server
    public static String getApiAddress(Context aContext) {
        return getString(aContext, MG_PACKAGE_NAME + ".API_ADDRESS");
    }

    public static String getGameName(Context aContext) {

        // Unlike the getters above, only null triggers a read, so an empty game name is cached and
        // returned as it is.
        if (mGameName == null) {
            mGameName = getString(aContext, MG_PACKAGE_NAME + ".GAME_NAME");
        }

        return mGameName;
    }

    public static int getTopupChannelLevel(Context aContext) {

        if (mTopupChannelLevel == null) {
            // -1 is passed as the default and, like any other result, is kept for later calls. The
            // rating login, rating level and minimum rating getters below use the same -1 default.
            mTopupChannelLevel = getInt(aContext, MG_PACKAGE_NAME + ".OPEN_CHANNEL_LEVEL", -1);
        }

        return mTopupChannelLevel;
    }

    public static boolean getEnableGoogleWallet(Context aContext) {

        if ( mEnableGoogleWallet == null ) {
            // Defaults to true, so this returns true unless the key supplies false.
            mEnableGoogleWallet = getBoolean(aContext, MG_PACKAGE_NAME + ".ENABLE_GW", true);
        }

        return mEnableGoogleWallet;
    }


    public static String getFullLandscapeBackgroundImg(Context context) {
        if ( mLandscapeBackgroundImg == null ) {
            mLandscapeBackgroundImg = getString(context, MG_PACKAGE_NAME + ".LANDSCAPE_BACKGROUND", DEFAULT_BG_LANDSCAPE);
        }

        return mLandscapeBackgroundImg;
    }

    public static String getFullPortraitBackgroundImg(Context context) {
        if ( mPortraitBackgroundImg == null ) {
            mPortraitBackgroundImg = getString(context, MG_PACKAGE_NAME + ".PORTRAIT_BACKGROUND", DEFAULT_BG_PORTRAIT);
        }

        return mPortraitBackgroundImg;
    }

    public static String getGameLogoImg(Context context) {
        if ( mGameLogoImg == null ) {
            mGameLogoImg = getString(context, MG_PACKAGE_NAME + ".GAME_LOGO", DEFAULT_IMG_GAME_LOGO);
        }

        return mGameLogoImg;
    }

    public static int getOpenRatingLogin(Context aContext) {

        if (mOpenRatingLogin == null) {
            mOpenRatingLogin = getInt(aContext, MG_PACKAGE_NAME + ".OPEN_RATING_LOGIN", -1);
        }

        return mOpenRatingLogin;
    }

    public static int getOpenRatingLevel(Context aContext) {

        if (mOpenRatingLevel == null) {
            mOpenRatingLevel = getInt(aContext, MG_PACKAGE_NAME + ".OPEN_RATING_LEVEL", -1);
        }

        return mOpenRatingLevel;
    }

    public static int getMinimumRatingForGoogle(Context aContext) {

        if (mMinRatingForGoogle == null) {
            mMinRatingForGoogle = getInt(aContext, MG_PACKAGE_NAME + ".MIN_RATING_FOR_GOOGLE", -1);
        }

        return mMinRatingForGoogle;
    }

    public static boolean mgLoginGpgsAtBeginning(Context aContext) {

        if (mLoginGpgsAtBeginning == null) {
            // Defaults to false, the opposite default from getEnableGoogleWallet.
            mLoginGpgsAtBeginning = getBoolean(aContext, MG_PACKAGE_NAME + ".LOGIN_GPGS_AT_BEGINNING", false);
        }

        return mLoginGpgsAtBeginning;
    }

    public static String getMarket(Context context) {
       if (mMarket == null) {
           // This key has no SDK prefix, and it falls back to the string default.
           mMarket = getString(context, "AF_PRE_INSTALL_NAME", "default");
       }

        return mMarket;
    }

    public static boolean isGpgsSupported(Context aContext) {

        if (mIsGpgsSupported == null) {
            // The Play Games app id is read but not kept. A value that is null, empty or only
            // whitespace counts as unsupported, and the boolean result is cached either way, so
            // the debug log line prints once per process.
            String appId = getString(aContext, "com.google.android.gms.games.APP_ID");
            if ( ( appId != null ) && ( appId.trim().length() > 0 ) ) {
                NLog.d(KTag, "GPGS supported. ID: " + appId);
                mIsGpgsSupported = true;
            } else {
                NLog.d(KTag, "GPGS unsupported");
                mIsGpgsSupported = false;
            }
        }

        return mIsGpgsSupported;
    }
}
