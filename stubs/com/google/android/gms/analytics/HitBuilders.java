/*
 * Stand-in for Google Analytics for Android's hit builders (com.google.android.gms.analytics.HitBuilders):
 * the event builder that GAnalyticsLogChannel uses, building a hit's fields under their protocol names.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> mHit = new HashMap<String, String>();

        public EventBuilder() {
            mHit.put("&t", "event");
        }

        public EventBuilder setCategory(String aCategory) {
            mHit.put("&ec", aCategory);
            return this;
        }

        public EventBuilder setAction(String aAction) {
            mHit.put("&ea", aAction);
            return this;
        }

        public EventBuilder setLabel(String aLabel) {
            mHit.put("&el", aLabel);
            return this;
        }

        public EventBuilder setValue(long aValue) {
            mHit.put("&ev", Long.toString(aValue));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }
}
