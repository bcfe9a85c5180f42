// Stand-in for the Facebook SDK's LoginManager (facebook-login): a login answers on the main looper, as Facebook's
// login screen would, without a screen: the access token of the user logged in on the device (FacebookSdk.setUser),
// random and kept per user, as the Google stand-in keeps one per account, or a cancel when there is none.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    private static final LoginManager mInstance = new LoginManager();
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, String> mTokens = new HashMap<>();
    private FacebookCallback<LoginResult> mCallback = null;

    public static LoginManager getInstance() {
        return mInstance;
    }

    /**
     * aCallbackManager is ignored. The real SDK delivers the result through it from
     * onActivityResult; this stub calls the callback itself.
     */
    public void registerCallback(CallbackManager aCallbackManager, FacebookCallback<LoginResult> aCallback) {
        mCallback = aCallback;
    }

    public void logInWithReadPermissions(Activity aActivity, Collection<String> aPermissions) {
        final FacebookCallback<LoginResult> callback = mCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String user = FacebookSdk.getUser();
                if (user == null) {
                    callback.onCancel();
                    return;
                }
                AccessToken token = new AccessToken(mTokens.computeIfAbsent(user,
                        aUser -> "EAA" + new BigInteger(160, mRandom).toString(32)), user);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
