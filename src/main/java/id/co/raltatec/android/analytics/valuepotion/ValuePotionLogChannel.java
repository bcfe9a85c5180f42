/*
 * Passes analytics calls to the static ValuePotion instance, which the constructor sets up with
 * the configured client id, secret key and GCM sender id. Each log overload calls trackEvent with
 * a category, the mapped event name, a label and, in the value overloads, the value. Without a
 * Bundle, the category is "Default" and the label is null.
 */
package id.co.raltatec.android.analytics.valuepotion;

import android.content.Context;
import android.os.Bundle;

import com.valuepotion.sdk.ValuePotion;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.NLog;

/**
 * Implements the analytics channel for ValuePotion: each event is tracked with its KCategory and
 * KLabel parameters and its value.
 */
public class ValuePotionLogChannel extends BaseChannel {
    private static final String KTag = ValuePotionLogChannel.class.getSimpleName();
    private static final String KDefaultCategory = "Default";

    public ValuePotionLogChannel(Context aContext, Bundle aInitContext) {
        super(aContext, aInitContext);

        ValuePotionConfig config = ValuePotionConfig.getInstance(aContext);
        ValuePotion.init(aContext.getApplicationContext(), config.getClientId(), config.getSecretKey());
        // getInstance is called only after init on the line before, which set up the instance with
        // the client id and secret key.
        ValuePotion.getInstance().setGcmSenderId(config.getSenderId());
        NLog.d(KTag, "ValuePotionLogChannel initialization successful");
    }

    @Override
    public void setUserAttribute(Context aContext, Bundle aAttributes) {
        super.setUserAttribute(aContext, aAttributes);
        // Only the user id is forwarded here; other attributes go no further than the base
        // channel.
        if (aAttributes.containsKey(UserAttributes.USER_ID.toString()))
            ValuePotion.getInstance().setUserId(aAttributes.getString(UserAttributes.USER_ID.toString()));
    }

    @Override
    public void log(Context aContext, String aEventName) {
        ValuePotion.getInstance().trackEvent(KDefaultCategory, mapEventName(aEventName), null);
    }

    @Override
    public void log(Context aContext, String aEventName, double aValueToSum) {
        ValuePotion.getInstance().trackEvent(KDefaultCategory, mapEventName(aEventName), null, aValueToSum);
    }

    @Override
    public void log(Context aContext, String aEventName, Bundle aParams) {
        // The two-argument getString gives the default when the key is absent, so a Bundle without
        // KCategory is tracked under "Default". A missing KLabel gives a null label.
        ValuePotion.getInstance().trackEvent(aParams.getString(TEventParam.KCategory.toString(), KDefaultCategory),
                mapEventName(aEventName), aParams.getString(TEventParam.KLabel.toString()));
    }

    @Override
    public void log(Context aContext, String aEventName, double aValueToSum, Bundle aParams) {
        ValuePotion.getInstance().trackEvent(aParams.getString(TEventParam.KCategory.toString(), KDefaultCategory),
                mapEventName(aEventName), aParams.getString(TEventParam.KLabel.toString()), aValueToSum);
    }
}
