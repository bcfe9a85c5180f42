// Stand-in for the Facebook SDK's LoginResult (facebook-login): what a successful login hands its callback.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken mAccessToken;

    public LoginResult(AccessToken aAccessToken) {
        mAccessToken = aAccessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
