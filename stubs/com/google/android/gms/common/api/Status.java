// Stand-in for Google Play services' Status (play-services-base): a status code. The stand-ins have no picker or
// confirmation screens, so no status carries a resolution.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public class Status implements Result {
    private final int mStatusCode;

    public Status(int aStatusCode) {
        mStatusCode = aStatusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public boolean isSuccess() {
        return mStatusCode == CommonStatusCodes.SUCCESS;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity aActivity, int aRequestCode) throws IntentSender.SendIntentException {
        // Always throws here; Play services' Status does nothing when it has no resolution.
        throw new IntentSender.SendIntentException("status " + mStatusCode + " has no resolution");
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
