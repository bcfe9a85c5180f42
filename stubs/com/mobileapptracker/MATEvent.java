/*
 * Stand-in for MobileAppTracking's event (com.mobileapptracker.MATEvent): the name and the fields
 * that MATLogChannel gives it, kept for a run to read back.
 */
package com.mobileapptracker;

import java.util.HashMap;
import java.util.Map;

public class MATEvent {
    private final String mEventName;
    private final Map<String, Object> mValues = new HashMap<String, Object>();

    public MATEvent(String aEventName) {
        mEventName = aEventName;
    }

    public MATEvent withRevenue(double aRevenue) {
        mValues.put("revenue", aRevenue);
        return this;
    }

    public MATEvent withCurrencyCode(String aCurrencyCode) {
        mValues.put("currencyCode", aCurrencyCode);
        return this;
    }

    public MATEvent withContentId(String aContentId) {
        mValues.put("contentId", aContentId);
        return this;
    }

    public MATEvent withContentType(String aContentType) {
        mValues.put("contentType", aContentType);
        return this;
    }

    /** Read-back: the event's name. */
    public String getEventName() {
        return mEventName;
    }

    /** Read-back: the fields given, by the name of their with-member less "with", first letter lower. */
    public Map<String, Object> getValues() {
        return mValues;
    }
}
