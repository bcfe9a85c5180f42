/*
 * Sends analytics events to Firebase Analytics through the process-wide FirebaseAnalytics
 * instance. Event and parameter enums map to Firebase's recommended names, and any unlisted one
 * keeps its enum string. Firebase takes no separate value argument, so the overloads that carry a
 * value put it into the parameter bundle under KValue's mapped name, value; the plain-value
 * overload goes through the four-argument one with an empty bundle. setUserAttribute sends the
 * user id as Firebase's user id and each other attribute present in the bundle as a user property.
 */
package id.co.raltatec.android.analytics.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.NLog;

import java.util.Locale;

/**
 * Implements the analytics channel for Google Analytics for Firebase, whose settings come with the
 * app's Firebase configuration, not from this SDK's meta-data.
 */
public class FirebaseLogChannel extends BaseChannel {
    private static final String KTag = FirebaseLogChannel.class.getSimpleName();

    private final FirebaseAnalytics mAnalytics;

    public FirebaseLogChannel(Context aContext, Bundle aInitContext) {
        super(aContext, aInitContext);

        // FirebaseAnalytics.getInstance hands back one shared instance, so user id and properties
        // set here apply to all Firebase logging in the process.
        mAnalytics = FirebaseAnalytics.getInstance(aContext.getApplicationContext());
        NLog.d(KTag, "FirebaseLogChannel initialization successful");
    }

    @Override
    public void setUserAttribute(Context aContext, Bundle aAttributes) {
        super.setUserAttribute(aContext, aAttributes);
        if (aAttributes.containsKey(UserAttributes.USER_ID.toString()))
            mAnalytics.setUserId(aAttributes.getString(UserAttributes.USER_ID.toString()));
        // USER_ID is skipped here since it went out as the user id above; for the rest, the
        // property name is the constant's name lower-cased with Locale.US, so a device locale such
        // as Turkish cannot change its letters, while the value is looked up by the attribute's
        // toString.
        for (UserAttributes attribute : UserAttributes.values()) {
            if ((attribute != UserAttributes.USER_ID) && aAttributes.containsKey(attribute.toString()))
                mAnalytics.setUserProperty(attribute.name().toLowerCase(Locale.US), aAttributes.getString(attribute.toString()));
        }
    }

    @Override
    protected String mapEventName(TEvent aEvent) {
        switch (aEvent) {
            case KActivateApp:          return "app_open";
            case KAddPaymentInfo:       return "add_payment_info";
            case KAddToCart:            return "add_to_cart";
            case KAddToWishList:        return "add_to_wishlist";
            case KAchieveLevel:         return "level_up";
            case KCompleteRegistration: return "sign_up";
            case KCompleteTutorial:     return "tutorial_complete";
            case KConsumeCredits:       return "spend_virtual_currency";
            case KInitPaymentCheckout:  return "begin_checkout";
            case KLogin:                return "login";
            case KPurchase:             return "purchase";
            case KRewarded:             return "earn_virtual_currency";
            case KSearch:               return "search";
            case KSelect:               return "select_content";
            case KShare:                return "share";
            case KUnlockAchievement:    return "unlock_achievement";
            case KView:                 return "view_item";
            // An event with no Firebase name listed, for example KActivateApp's siblings not in
            // this switch, is sent under its enum string.
            default:                    return aEvent.toString();
        }
    }

    @Override
    protected String mapEventParam(TEventParam aParam) {
        switch (aParam) {
            case KCurrency:             return "currency";
            case KValue:                return "value";
            case KRegistrationMethod:   return "method";
            case KType:                 return "content_type";
            case KId:                   return "item_id";
            case KItemName:             return "item_name";
            case KLevel:                return "level";
            case KNumItems:             return "quantity";
            case KPrice:                return "price";
            case KSearchString:         return "search_term";
            case KSuccess:              return "success";
            case KLocation:             return "location";
            default:                    return aParam.toString();
        }
    }

    @Override
    public void log(Context aContext, String aEventName) {
        // Events without parameters still go out with an empty bundle.
        mAnalytics.logEvent(mapEventName(aEventName), new Bundle());
    }

    @Override
    public void log(Context aContext, String aEventName, double aValueToSum) {
        log(aContext, aEventName, aValueToSum, new Bundle());
    }

    @Override
    public void log(Context aContext, String aEventName, Bundle aParams) {
        mAnalytics.logEvent(mapEventName(aEventName), mapBundle(aParams));
    }

    @Override
    public void log(Context aContext, String aEventName, double aValueToSum, Bundle aParams) {
        Bundle params = mapBundle(aParams);
        // Put after mapBundle, so it overwrites any entry already under the same key: a mapped
        // bundle holding value 3 with aValueToSum 9.5 sends value 9.5.
        params.putDouble(mapEventParam(TEventParam.KValue), aValueToSum);
        mAnalytics.logEvent(mapEventName(aEventName), params);
    }
}
