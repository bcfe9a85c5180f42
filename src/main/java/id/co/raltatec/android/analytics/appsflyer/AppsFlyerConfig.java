package id.co.raltatec.android.analytics.appsflyer;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * The class reads application Manifest settings for AppsFlyer.
 */
public class AppsFlyerConfig extends ManifestReader 
{
    /**
     * Manifest meta-data names are this package name plus the setting, e.g.
     * "id.co.raltatec.android.analytics.appsflyer.DEV_KEY". SENDER_ID, by contrast, is read under
     * its bare name.
     */
    private static final String DEV_KEY            = String.format("%s.%s", "id.co.raltatec.android.analytics.appsflyer", "DEV_KEY");
    private static final String CURRENCY           = String.format("%s.%s", "id.co.raltatec.android.analytics.appsflyer", "CURRENCY");
    private static final String ENABLE_HTTP_FALLBACK = String.format("%s.%s", "id.co.raltatec.android.analytics.appsflyer", "ENABLE_HTTP_FALLBACK");
    
    private String mDevKey;
    private String mCurrency;
    private String mGcmProjectNumber;
    private boolean mEnableHttpFallback;

    private static AppsFlyerConfig sInstance = null;
    
    /**
     * Reads every setting up front. DEV_KEY, CURRENCY and SENDER_ID are required, and the first
     * missing or empty one ends construction with IllegalArgumentException, so no partly filled
     * instance is ever kept.
     */
    private AppsFlyerConfig(Context appContext)
    {
       if (appContext == null)
           throw new NullPointerException("The context parameter is null.");

       String token = this.getString(appContext, DEV_KEY);
       if ((token == null) || token.isEmpty())
           throw new IllegalArgumentException("The AppsFlyer " + DEV_KEY + " configuration setting is null or invalid.");

       mDevKey = token;
       NLog.d("AppsFlyerConfig", "Retrieved " + DEV_KEY  + " setting value: " + mDevKey);
       
       token = this.getString(appContext, CURRENCY);
       if ((token == null) || token.isEmpty())
           throw new IllegalArgumentException("The AppsFlyer " + CURRENCY + " configuration setting is null or invalid.");
       
       mCurrency = token;
       NLog.d("AppsFlyerConfig", "Retrieved " + CURRENCY  + " setting value: " + mCurrency);
       
       // For a sender id "abc123" the stored project number is "123". A value shorter than three
       // characters makes substring throw StringIndexOutOfBoundsException, not
       // IllegalArgumentException.
       token = this.getString(appContext, "SENDER_ID");
       if ((token == null) || token.isEmpty())
           throw new IllegalArgumentException("The AppsFlyer SENDER_ID configuration setting is null or invalid.");

       // The first three characters of the sender id are a prefix, not part of the project number.
       mGcmProjectNumber = token.substring(3);
       NLog.d("AppsFlyerConfig", "Retrieved SENDER_ID setting value: " + token);
       
       // Unlike the string settings, this one is not checked for presence.
       mEnableHttpFallback = this.getBoolean(appContext, ENABLE_HTTP_FALLBACK);
       NLog.d("AppsFlyerConfig", "Retrieved " + ENABLE_HTTP_FALLBACK + " setting value: " + mEnableHttpFallback);
    }
    
    /**
     * Returns an instance of this class.
     * 
     * @param context The context.
     * @return An instance of the this class.
     * @remarks The client application needs to include an <meta-data /> element in AndroidManifest.xml file :
     * <meta-data android:name="" android:value="" />  
     * - with the AppsFlyer development and retrieving key:    
     * <meta-data android:name="id.co.raltatec.android.analytics.appsflyer.DEV_KEY" android:value="your AppsFlyer developer key" />
     */
    public static AppsFlyerConfig getInstance(Context context)
    {
        // The first successful call fixes the instance, and later calls ignore their context. A
        // failed construction leaves sInstance null, so the next call reads the manifest again and
        // throws again if it is unchanged.
        if (sInstance == null)
            sInstance = new AppsFlyerConfig(context);
        
        return sInstance;
    }
    
    /**
     * Returns the AppsFlyer developer key.
     * 
     * @return The AppsFlyer developer key.
     */
    public String getDevKey()
    {
        return mDevKey;
    }
    
    /**
     * Returns the AppsFlyer currency.
     * 
     * @return The AppsFlyer currency.
     */
    public String getCurrency()
    {
        return mCurrency;
    }
    
    /**
     * Returns the flag that informs whether to enable HTTP fall back.
     * 
     * @return True if HTTP fall back is enabled/ false otherwise.
     */
    public boolean getEnableHttpFallback()
    {
        return mEnableHttpFallback;
    }
    
    /**
     * Returns the GCM Project id.
     * 
     * @return The GCM Project id.
     */
    public String getGCMProjectNumber()
    {
        return mGcmProjectNumber;
    }
}
