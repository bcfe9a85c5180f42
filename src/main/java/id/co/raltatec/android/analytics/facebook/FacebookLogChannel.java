/*
 * Sends analytics events to Facebook through one AppEventsLogger bound to the manifest's app id.
 * Generic event and parameter enums are translated to Facebook's standard names by mapEventName
 * and mapEventParam, and each log overload passes its name and bundle through the inherited
 * mapping before calling the logger. The four overloads differ only in whether a value to sum and
 * parameters go along. activate and deactivate report the app going to the foreground and
 * background under the same app id.
 */
package id.co.raltatec.android.analytics.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.NLog;

/**
 * Implements the analytics channel for Facebook app events.
 */
public class FacebookLogChannel extends BaseChannel {
    private static final String KTag = FacebookLogChannel.class.getSimpleName();

    private final String mAppId;
    private final AppEventsLogger mLogger;

    public FacebookLogChannel(Context aContext, Bundle aInitContext) {
        super(aContext, aInitContext);

        // FacebookConfig throws when the manifest lacks the app id, so the channel cannot be built
        // without one.
        mAppId = FacebookConfig.getInstance(aContext).getAppId();
        mLogger = AppEventsLogger.newLogger(aContext.getApplicationContext(), mAppId);
        NLog.d(KTag, "FacebookLogChannel initialization successful");
    }

    @Override
    public void activate(Context aContext) {
        // activateApp and deactivateApp are static calls, so the app id is passed explicitly
        // rather than taken from mLogger.
        AppEventsLogger.activateApp(aContext, mAppId);
    }

    @Override
    public void deactivate(Context aContext) {
        AppEventsLogger.deactivateApp(aContext, mAppId);
    }

    @Override
    public void setUserAttribute(Context aContext, Bundle aAttributes) {
        super.setUserAttribute(aContext, aAttributes);
        // setUserID is static, so the user id applies to every Facebook logger in the process, not
        // only this channel's.
        if (aAttributes.containsKey(UserAttributes.USER_ID.toString()))
            AppEventsLogger.setUserID(aAttributes.getString(UserAttributes.USER_ID.toString()));
    }

    @Override
    protected String mapEventName(TEvent aEvent) {
        // Events without a Facebook counterpart listed here, such as KLogin or KShare, fall
        // through to the enum's own string and reach Facebook as custom events.
        switch (aEvent) {
            case KActivateApp:          return "fb_mobile_activate_app";
            case KAddPaymentInfo:       return "fb_mobile_add_payment_info";
            case KAddToCart:            return "fb_mobile_add_to_cart";
            case KAddToWishList:        return "fb_mobile_add_to_wishlist";
            case KAchieveLevel:         return "fb_mobile_level_achieved";
            case KCompleteRegistration: return "fb_mobile_complete_registration";
            case KCompleteTutorial:     return "fb_mobile_tutorial_completion";
            case KConsumeCredits:       return "fb_mobile_spent_credits";
            case KInitPaymentCheckout:  return "fb_mobile_initiated_checkout";
            case KPurchase:             return "fb_mobile_purchase";
            case KRate:                 return "fb_mobile_rate";
            case KSearch:               return "fb_mobile_search";
            case KUnlockAchievement:    return "fb_mobile_achievement_unlocked";
            case KView:                 return "fb_mobile_content_view";
            default:                    return aEvent.toString();
        }
    }

    @Override
    protected String mapEventParam(TEventParam aParam) {
        // Parameters not listed, such as KValue or KPrice, keep their enum string as the key.
        switch (aParam) {
            case KCurrency:             return "fb_currency";
            case KRegistrationMethod:   return "fb_registration_method";
            case KType:                 return "fb_content_type";
            case KId:                   return "fb_content_id";
            case KDescription:          return "fb_description";
            case KSearchString:         return "fb_search_string";
            case KSuccess:              return "fb_success";
            case KMaxRating:            return "fb_max_rating_value";
            case KPaymentInfoAvailable: return "fb_payment_info_available";
            case KNumItems:             return "fb_num_items";
            case KLevel:                return "fb_level";
            default:                    return aParam.toString();
        }
    }

    @Override
    public void log(Context aContext, String aEventName) {
        mLogger.logEvent(mapEventName(aEventName));
    }

    @Override
    public void log(Context aContext, String aEventName, double aValueToSum) {
        // The value to sum goes as the logger's own value argument rather than inside the
        // parameters.
        mLogger.logEvent(mapEventName(aEventName), aValueToSum);
    }

    @Override
    public void log(Context aContext, String aEventName, Bundle aParams) {
        mLogger.logEvent(mapEventName(aEventName), mapBundle(aParams));
    }

    @Override
    public void log(Context aContext, String aEventName, double aValueToSum, Bundle aParams) {
        mLogger.logEvent(mapEventName(aEventName), aValueToSum, mapBundle(aParams));
    }
}
