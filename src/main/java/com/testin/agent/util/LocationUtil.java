/*
 * Keeps one process-wide instance bound to the application context's LocationManager and answers
 * latitude and longitude from the newest last-known fix across the enabled providers. Each getter
 * runs its own lookup, so a latitude and a longitude read one after the other may come from
 * different fixes.
 */
package com.testin.agent.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import id.co.raltatec.android.common.NLog;

/**
 * The device's last known position, from Android's LocationManager; 0 when none is known.
 */
public final class LocationUtil {
    private static final String KTag = LocationUtil.class.getSimpleName();
    private static LocationUtil mInstance = null;
    private final LocationManager mLocationManager;

    private LocationUtil(Context aContext) {
        mLocationManager = (LocationManager) aContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only the first caller's context is used to reach the service; contexts passed later are
     * ignored.
     */
    public static synchronized LocationUtil getInstance(Context aContext) {
        if (mInstance == null) {
            mInstance = new LocationUtil(aContext);
        }
        return mInstance;
    }

    public double getLatitude() {
        Location location = getLastLocation();
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = getLastLocation();
        return location == null ? 0 : location.getLongitude();
    }

    private Location getLastLocation() {
        Location latest = null;
        if (mLocationManager == null) return null;
        try {
            // Only enabled providers are asked, and the fix with the largest getTime wins, so a
            // fix taken after another provider's fix replaces it.
            for (String provider : mLocationManager.getProviders(true)) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                    latest = location;
                }
            }
        } catch (SecurityException e) {
            NLog.e(KTag, "No location permission.", e);
        }
        return latest;
    }
}
