// Stand-in for the Facebook SDK's FacebookSdk (facebook-core): initialisation, and the Facebook user logged in on
// this device, which a test or the example sets with setUser(id); with none, a Facebook login is cancelled.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context mApplicationContext = null;
    private static String mUser = null;

    public static synchronized boolean isInitialized() {
        return mApplicationContext != null;
    }

    public static synchronized void sdkInitialize(Context aContext) {
        mApplicationContext = aContext.getApplicationContext();
    }

    /** Sets the id of the Facebook user logged in on this device, or null for none. */
    public static synchronized void setUser(String aUserId) {
        mUser = aUserId;
    }

    public static synchronized String getUser() {
        return mUser;
    }
}
