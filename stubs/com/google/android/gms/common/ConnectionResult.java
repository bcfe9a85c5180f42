// Stand-in for Google Play services' ConnectionResult (play-services-base, served only by Google's own Maven):
// how a GoogleApiClient connection failed. Only the members the SDK calls.
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mErrorCode;
    private final PendingIntent mResolution;
    private final String mErrorMessage;

    public ConnectionResult(int aErrorCode, PendingIntent aResolution, String aErrorMessage) {
        mErrorCode = aErrorCode;
        mResolution = aResolution;
        mErrorMessage = aErrorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /** The screen that lets the user resolve the failure, or null. */
    public PendingIntent getResolution() {
        return mResolution;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
