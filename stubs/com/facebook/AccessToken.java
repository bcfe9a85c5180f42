// Stand-in for the Facebook SDK's AccessToken (facebook-core): the current user's access token, kept in memory. A
// refresh keeps the token while the same user is still logged in on the device (FacebookSdk.setUser).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;

/**
 * Refreshes the current token without asking Facebook's servers, unlike the SDK, whose refresh
 * calls the Graph API: the same token string is simply given a new sixty-day expiry.
 */
public class AccessToken {
    private static final long KLifetimeMillis = 60L * 24 * 60 * 60 * 1000;

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken aAccessToken);

        void OnTokenRefreshFailed(FacebookException aException);
    }

    private static AccessToken mCurrent = null;

    private final String mToken;
    private final String mUserId;
    private final Date mExpires;

    public AccessToken(String aToken, String aUserId) {
        mToken = aToken;
        mUserId = aUserId;
        mExpires = new Date(System.currentTimeMillis() + KLifetimeMillis);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return mCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken aAccessToken) {
        mCurrent = aAccessToken;
    }

    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback aCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken current = getCurrentAccessToken();
                if (current == null || !current.mUserId.equals(FacebookSdk.getUser())) {
                    aCallback.OnTokenRefreshFailed(new FacebookException("the user is no longer logged in"));
                    return;
                }
                AccessToken refreshed = new AccessToken(current.mToken, current.mUserId);
                setCurrentAccessToken(refreshed);
                aCallback.OnTokenRefreshed(refreshed);
            }
        });
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean isExpired() {
        return new Date().after(mExpires);
    }
}
