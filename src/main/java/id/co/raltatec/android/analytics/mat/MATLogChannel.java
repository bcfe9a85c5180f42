/*
 * Forwards analytics calls to a MobileAppTracker instance that the constructor builds from the
 * manifest-backed MATConfig. Each log overload builds a MATEvent from the mapped event name. The
 * overloads with a value add it as revenue. The overloads with a Bundle add the currency, content
 * id and content type from it. The event then goes to measureEvent. User attributes pass to the
 * tracker's user setters, and onResume measures a session.
 */
package id.co.raltatec.android.analytics.mat;

import android.content.Context;
import android.os.Bundle;

import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.SharedPreferenceManager;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.NLog;

/**
 * Implements the analytics channel for MobileAppTracking (MAT): a session is measured on each resume,
 * and each event with its value as revenue and its currency, id and type.
 */
public class MATLogChannel extends BaseChannel {
    private static final String KTag = MATLogChannel.class.getSimpleName();

    private final MobileAppTracker mTracker;

    public MATLogChannel(Context aContext, Bundle aInitContext) {
        super(aContext, aInitContext);

        MATConfig config = MATConfig.getInstance(aContext);
        // Uses the application context, so the tracker is tied to the app rather than to whichever
        // activity constructs the channel.
        mTracker = MobileAppTracker.init(aContext.getApplicationContext(), config.getAdvertiserId(), config.getConversionKey());
        // A user counts as existing unless shared preferences still record a first install. It is
        // set here, before onResume or any log call can measure anything.
        mTracker.setExistingUser(!SharedPreferenceManager.getInstance(aContext).isFirstInstall());
        NLog.d(KTag, "MATLogChannel initialization successful");
    }

    @Override
    public void setUserAttribute(Context aContext, Bundle aAttributes) {
        super.setUserAttribute(aContext, aAttributes);
        // Each attribute is forwarded only when its key is present. A key holding a non-string
        // value reaches the setter as null, since Bundle.getString returns null for another type.
        if (aAttributes.containsKey(UserAttributes.USER_ID.toString()))
            mTracker.setUserId(aAttributes.getString(UserAttributes.USER_ID.toString()));
        if (aAttributes.containsKey(UserAttributes.USER_NAME.toString()))
            mTracker.setUserName(aAttributes.getString(UserAttributes.USER_NAME.toString()));
        if (aAttributes.containsKey(UserAttributes.USER_EMAIL.toString()))
            mTracker.setUserEmail(aAttributes.getString(UserAttributes.USER_EMAIL.toString()));
    }

    @Override
    public void onResume(Context aContext) {
        // Of the lifecycle hooks, only onResume is overridden here, so a session is measured on
        // each resume; pause, start and stop are left to the base channel.
        mTracker.measureSession();
    }

    @Override
    protected String mapEventName(TEvent aEvent) {
        // Translates each known event to the tracker's own name, e.g. KBook becomes "reservation".
        // Any other event, such as KActivateApp, falls to default and goes out under its enum
        // toString text.
        switch (aEvent) {
            case KAddPaymentInfo:       return "added_payment_info";
            case KAddToCart:            return "add_to_cart";
            case KAddToWishList:        return "add_to_wishlist";
            case KAchieveLevel:         return "level_achieved";
            case KBook:                 return "reservation";
            case KCompleteRegistration: return "registration";
            case KCompleteTutorial:     return "tutorial_complete";
            case KConsumeCredits:       return "spent_credits";
            case KInitPaymentCheckout:  return "checkout_initiated";
            case KInvite:               return "invite";
            case KLogin:                return "login";
            case KPurchase:             return "purchase";
            case KRate:                 return "rated";
            case KSearch:               return "search";
            case KShare:                return "share";
            case KUnlockAchievement:    return "achievement_unlocked";
            case KView:                 return "content_view";
            default:                    return aEvent.toString();
        }
    }

    @Override
    public void log(Context aContext, String aEventName) {
        // The String overloads rely on the inherited mapEventName(String) to get the name passed
        // to MATEvent.
        mTracker.measureEvent(new MATEvent(mapEventName(aEventName)));
    }

    @Override
    public void log(Context aContext, String aEventName, double aValueToSum) {
        // The value to sum is sent as revenue, so logging a purchase with 9.99 records 9.99 of
        // revenue.
        mTracker.measureEvent(new MATEvent(mapEventName(aEventName)).withRevenue(aValueToSum));
    }

    @Override
    public void log(Context aContext, String aEventName, Bundle aParams) {
        mTracker.measureEvent(newEvent(aEventName, aParams));
    }

    @Override
    public void log(Context aContext, String aEventName, double aValueToSum, Bundle aParams) {
        mTracker.measureEvent(newEvent(aEventName, aParams).withRevenue(aValueToSum));
    }

    /**
     * A missing KCurrency, KId or KType key gives null, which is passed as is to the matching
     * with-method.
     */
    private MATEvent newEvent(String aEventName, Bundle aParams) {
        return new MATEvent(mapEventName(aEventName))
                .withCurrencyCode(aParams.getString(TEventParam.KCurrency.toString()))
                .withContentId(aParams.getString(TEventParam.KId.toString()))
                .withContentType(aParams.getString(TEventParam.KType.toString()));
    }
}
