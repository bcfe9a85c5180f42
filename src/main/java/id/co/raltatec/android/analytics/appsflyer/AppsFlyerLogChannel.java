/*
 * Forwards analytics calls to the AppsFlyer SDK singleton. The constructor reads the developer
 * key, sender id, currency and HTTP-fallback flag from AppsFlyerConfig and pushes them into
 * AppsFlyerLib before any event is sent. setUserAttribute then passes on the user id, email, app
 * id and device identifiers. Each log overload turns the event name, plus any Bundle or summed
 * value, into an AppsFlyer name and a String-keyed map, then calls trackEvent with the application
 * context kept at construction. The map overrides translate TEvent and TEventParam values to
 * AppsFlyer's af_ names and flatten parameter values to strings.
 */
package id.co.raltatec.android.analytics.appsflyer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.NLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the analytics channel for AppsFlyer.
 */
public class AppsFlyerLogChannel extends BaseChannel 
{
    /**
     * Application context taken in the constructor; every trackEvent call below uses it rather
     * than the context passed to the log methods.
     */
    private Context mAppContext;
    
    /**
     * AppsFlyerLogChannel class constructor.
     * 
     * @param appContext The application context.
     * @param initContext The initialization context.
     */
    public AppsFlyerLogChannel(Context appContext, Bundle initContext)
    {
        super(appContext, initContext);

        // Default for when configuration can't be read: the catch block applies it, so HTTP
        // fallback stays on if the manifest settings are missing.
        boolean useHttpFallback = true;
        mAppContext = appContext.getApplicationContext();

        // AppsFlyerConfig.getInstance builds its singleton on the first call and throws
        // IllegalArgumentException when DEV_KEY, CURRENCY or SENDER_ID is absent or empty. The
        // throw comes from that first lookup, so init is then not called here. Later calls return
        // the cached instance, so the three further lookups read the same values.
        try
        {
            String devKey = AppsFlyerConfig.getInstance(appContext).getDevKey();
            AppsFlyerLib.getInstance().init(appContext, devKey);
            
            // The config drops the first three characters of the manifest SENDER_ID before storing
            // it, so this is the remainder after that prefix.
            String gcm = AppsFlyerConfig.getInstance(appContext).getGCMProjectNumber();
            AppsFlyerLib.getInstance().setGCMProjectID(appContext, gcm);
            
            String currency = AppsFlyerConfig.getInstance(appContext).getCurrency();
            AppsFlyerLib.getInstance().setCurrencyCode(currency);

            useHttpFallback = AppsFlyerConfig.getInstance(appContext).getEnableHttpFallback();
            AppsFlyerLib.getInstance().setUseHTTPFalback(useHttpFallback);
        }
        catch (IllegalArgumentException e)
        {
           // Reached when the configuration can't be built: fallback is still set, using the
           // default true from above, and the early return skips the success trace.
           AppsFlyerLib.getInstance().setUseHTTPFalback(useHttpFallback);
           NLog.e("AppsFlyerLogChannel", String.format("Exception raised: %s", e.toString()));
           return;
        }
        
        NLog.d("AppsFlyerLogChannel", String.format("AppsFlyerLogChannel initialization successful"));   
    }
    
    /* (non-Javadoc)
     * @see id.co.raltatec.android.analytics.BaseChannel#setUserAttribute(android.content.Context, Bundle)
     */
   @Override
   public void setUserAttribute(Context context, Bundle attributes) 
   {
       // Sets the standard user attributes.
       super.setUserAttribute(context, attributes);
       
       // Each value is read before its key is checked, and containsKey alone decides whether the
       // SDK is called, so a key present with a null value still passes null on.
       String userId = attributes.getString(UserAttributes.USER_ID.toString());
       if (attributes.containsKey(UserAttributes.USER_ID.toString()))
           AppsFlyerLib.getInstance().setCustomerUserId(userId);
       
       String email = attributes.getString(UserAttributes.USER_EMAIL.toString());
       // The email is sent with MD5 as the crypt type, with an empty string as a second entry.
       if (attributes.containsKey(UserAttributes.USER_EMAIL.toString()))
           AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.MD5, email, "");
       
       String appId = attributes.getString(UserAttributes.PRODUCT_ID.toString());
       if (attributes.containsKey(UserAttributes.PRODUCT_ID.toString()))
           AppsFlyerLib.getInstance().setAppId(appId);

       // Device identifiers are sent only when the package holds READ_PHONE_STATE, which
       // getDeviceId needs. ANDROID_ID is sent inside the same branch, so it is skipped too
       // without the permission; only the debug trace is written then.
       if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
       {
           NLog.d("AppsFlyerLogChannel", "Have permission READ_PHONE_STATE");
           final TelephonyManager phoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
           AppsFlyerLib.getInstance().setImeiData(context, phoneManager.getDeviceId());

           String unique_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
           AppsFlyerLib.getInstance().setAndroidIdData(context, unique_id);               
       }
       else
       {
           NLog.d("AppsFlyerLogChannel", "Didn't have permission READ_PHONE_STATE");
       }
   }
    
    /**
     * Provides mapping between the TEvent enum and the AppsFlyer predefined event name.
     * @param event The TEvent to be mapped.
     * @return The AppsFlyer predefined event name.
     */
    @Override
    protected String mapEventName(TEvent event) 
    {
        // Unlisted events fall to the default branch and keep their enum toString form. For
        // example, KBook has no case here, so it is sent under that name rather than an af_ name.
        String name = "";
        switch(event)
        {
            case KAddPaymentInfo:           name = "af_add_payment_info"; break;
            case KAddToCart:                name = "af_add_to_cart"; break; 
            case KAddToWishList:            name = "af_add_to_wishlist"; break;
            case KAchieveLevel:             name = "af_level_achieved"; break;
            case KCompleteRegistration:     name = "af_complete_registration"; break;
            case KCompleteTutorial:         name = "af_tutorial_completion"; break;
            case KConsumeCredits:           name = "af_spent_credits"; break;
            case KInitPaymentCheckout:      name = "af_initiated_checkout"; break;
            case KLogin:                    name = "af_login"; break;
            case KPurchase:                 name = "af_purchase"; break;
            case KRate:                     name = "af_rate"; break;
            case KReengage:                 name = "af_re_engage"; break;
            case KSearch:                   name = "af_search"; break;
            case KShare:                    name = "af_share"; break;
            case KUnlockAchievement:        name = "af_achievement_unlocked"; break;
            case KUpdate:                       name = "af_update"; break;
            case KView:                     name = "af_content_view"; break;
            default: name = event.toString();
        }
        return name;
    }
    
    /**
    * Provides mapping between the TEventParam enum and the AppsFlyer predefined event parameter name.
    * @param param The TEventParam to be mapped.
    * @return The AppsFlyer predefined event parameter name.
    */
    @Override
    protected String mapEventParam(TEventParam param)
    {
        // Works like mapEventName: listed parameters get AppsFlyer's af_ keys (for example,
        // KNumItems becomes af_quantity), and the default keeps param.toString().
        String name = "";
        switch(param)
        {
            case KCurrency:                 name = "af_currency"; break; 
            case KRegistrationMethod:       name = "af_registration_method"; break;
            case KType:                     name = "af_content_type"; break;
            case KId:                       name = "af_content_id"; break;
            case KDescription:              name = "af_description"; break;
            case KSearchString:             name = "af_search_string"; break;
            case KSuccess:                  name = "af_success"; break;
            case KMaxRating:                name = "af_max_rating_value"; break;
            case KPaymentInfoAvailable:     name = "af_payment_info_available"; break;
            case KNumItems:                 name = "af_quantity"; break;
            case KPrice:                    name = "af_price"; break;
            case KLevel:                    name = "af_level"; break;
            default: name = param.toString();
        }
        return name;        
    }

    /* (non-Javadoc)
     * @see id.co.raltatec.android.analytics.BaseChannel#mapEventParamValue(Object)
     */
    @Override
    protected String mapEventParamValue(Object paramValue)
    {
        String value;
        
        // Booleans become "1" or "0" instead of "true" or "false".
        if (paramValue instanceof Boolean)
        {
            Boolean b = (Boolean)paramValue;
            value = b ? "1" : "0";
        }
        else if (paramValue instanceof Object[])
        {
            // Object arrays are rendered by Arrays.toString, so {"a", "b"} becomes "[a, b]";
            // primitive arrays are not Object[] and fall through to toString below.
            Object[] arr = (Object[])paramValue;
            value = Arrays.toString(arr);
        }
        else
        {
            // Any other value uses its own toString; a null paramValue matches none of the
            // instanceof tests and throws NullPointerException here.
            value = paramValue.toString();
        }
        
        return value;
    }
    
    /* (non-Javadoc)
     * @see id.co.raltatec.android.analytics.BaseChannel#log(android.content.Context, String)
     */
    @Override
    public void log(Context context, String eventName) 
    {
        // Evaluates the channel counterpart event name.
        String name = mapEventName(eventName);
        
        // Traces message for monitoring purpose.
        String msg = String.format("log - event: %s  package: %s", name, mAppContext.getPackageName());
        NLog.d("AppsFlyerLogChannel", msg);
        
        // A null value map sends the event with no parameters; the context argument is not used.
        AppsFlyerLib.getInstance().trackEvent(mAppContext, name, null);
    }

    /* (non-Javadoc)
     * @see id.co.raltatec.android.analytics.BaseChannel#log(android.content.Context, String, Bundle)
     */
    @Override
    public void log(Context context, String eventName, Bundle eventParams) 
    {
        // Evaluates the channel counterpart event name.
        String name = mapEventName(eventName);

        // Evaluates the channel counterpart parameter.
        Map<String, Object> paramValues = mapBundleToMap(eventParams);
        
        // Traces message for monitoring purpose.
        String msg = String.format("log - event: %s  package: %s", name, mAppContext.getPackageName());
        NLog.d("AppsFlyerLogChannel", msg);
        
        // paramValues comes from the base class's mapBundleToMap and goes to trackEvent as built.
        AppsFlyerLib.getInstance().trackEvent(mAppContext, name, paramValues);
    }

    /**
     * Provides mapping between event name and its associated event parameter when value is set.
     * @param eventName The name of the event to be mapped.
     * @return The name of the parameter of TEvent that will hold the value.
     */
    /*
     * Attempts to map each TEvent that have value field.
     */
    private String mapComputedValueParam(String eventName)
    {
        // Stays null for any event without a case, and also when fromString yields null; the
        // callers then add no value entry.
        String valueParam = null; 
        TEvent event = TEvent.fromString(eventName);
        if (event != null)
        {
            switch(event)
            {
                case KAddToCart:
                case KAddToWishList: 
                case KInitPaymentCheckout:
                case KView:
                // Cart, wishlist, checkout, view and credit events carry the value as af_price,
                // KBook and KPurchase use af_revenue, and KRate uses af_rating_value.
                case KConsumeCredits: valueParam = "af_price"; break;
                case KBook:
                case KPurchase: valueParam = "af_revenue"; break;
                case KRate: valueParam = "af_rating_value"; break; 
            }
        }
        return valueParam;
    }
    
    /* (non-Javadoc)
     * @see id.co.raltatec.android.analytics.BaseChannel#log(android.content.Context, String, double)
     */
    @Override
    public void log(Context context, String eventName, double valueToSum) 
    {
        // Evaluates the channel counterpart event name.
        String name = mapEventName(eventName);
        
        // Starts empty, so an event with no value key, such as KLogin, is tracked with an empty
        // map and valueToSum appears only in the debug trace.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        String valueParam = mapComputedValueParam(eventName);
        // The value is stored as a String from String.valueOf. For example, 9.99 on a KPurchase
        // gives {af_revenue="9.99"}, while the trace below prints it with %f as 9.990000.
        if (valueParam != null)
            eventValue.put(valueParam, String.valueOf(valueToSum));
        
        // Traces message for monitoring purpose.
        String msg = String.format("log - event: %s  value: %f package: %s", name, valueToSum, mAppContext.getPackageName());
        NLog.d("AppsFlyerLogChannel", msg);
        
        AppsFlyerLib.getInstance().trackEvent(mAppContext, name, eventValue);
    }

    /* (non-Javadoc)
     * @see id.co.raltatec.android.analytics.BaseChannel#log(android.content.Context, String, double, Bundle)
     */
    @Override
    public void log(Context context, String eventName, double valueToSum, Bundle eventParams) 
    {
        // Evaluates the channel counterpart event name.
        String name = mapEventName(eventName);
        
        // Evaluates the channel counterpart parameter.
        Map<String, Object> eventValue = mapBundleToMap(eventParams);
        // The value key is added after the bundle is mapped, so if that map already holds the same
        // key (for example af_price), put replaces the bundle's entry with valueToSum.
        String valueParam = mapComputedValueParam(eventName);
        if (valueParam != null)
            eventValue.put(valueParam, String.valueOf(valueToSum));
            
        // Traces message for monitoring purpose.
        String msg = String.format("log - event: %s  value: %f package: %s", name, valueToSum, mAppContext.getPackageName());
        NLog.d("AppsFlyerLogChannel", msg);
        
        AppsFlyerLib.getInstance().trackEvent(mAppContext, name, eventValue);
    }
}
