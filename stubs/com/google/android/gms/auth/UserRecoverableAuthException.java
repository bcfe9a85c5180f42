// Stand-in for Google Play services' UserRecoverableAuthException (play-services-auth): a token needs the user's
// consent on the screen that getIntent() opens. The stand-in GoogleAuthUtil asks no consent, so never throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent mIntent;

    public UserRecoverableAuthException(String aMessage, Intent aIntent) {
        super(aMessage);
        mIntent = aIntent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
