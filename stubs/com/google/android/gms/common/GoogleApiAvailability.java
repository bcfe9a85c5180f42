// Stand-in for Google Play services' GoogleApiAvailability (play-services-base): the stand-in services of stubs/
// are always there, so it answers available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability mInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return mInstance;
    }

    public int isGooglePlayServicesAvailable(Context aContext) {
        return ConnectionResult.SUCCESS;
    }
}
