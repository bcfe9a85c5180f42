// Stand-in for Google Play services' Api (play-services-base): names an API that a GoogleApiClient is built with,
// and whether it needs a signed-in Google account.
package com.google.android.gms.common.api;

public final class Api {
    private final String mName;
    private final boolean mNeedsAccount;

    public Api(String aName, boolean aNeedsAccount) {
        mName = aName;
        mNeedsAccount = aNeedsAccount;
    }

    public boolean needsAccount() {
        return mNeedsAccount;
    }

    @Override
    public String toString() {
        return mName;
    }
}
