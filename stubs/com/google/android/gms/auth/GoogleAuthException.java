// Stand-in for Google Play services' GoogleAuthException (play-services-auth): a token could not be had.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String aMessage) {
        super(aMessage);
    }
}
