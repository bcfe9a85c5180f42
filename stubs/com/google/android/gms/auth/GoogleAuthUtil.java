// Stand-in for Google Play services' GoogleAuthUtil (play-services-auth): issues OAuth2 access tokens for a Google
// account of the device (android.accounts, type "com.google"). A token is random, kept in memory per account and
// scope, and handed out again until the process ends; a test reads it back with getToken().
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class GoogleAuthUtil {
    private static final Map<String, String> mTokens = new HashMap<>();
    private static final SecureRandom mRandom = new SecureRandom();

    public static String getToken(Context aContext, String aAccountName, String aScope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // Unlike Google's, this does not throw IllegalStateException when called on the main
        // thread.
        boolean known = false;
        for (Account account : AccountManager.get(aContext).getAccountsByType(GoogleApiClient.KAccountType))
            known |= account.name.equals(aAccountName);
        if (!known)
            throw new GoogleAuthException("BadUsername");

        synchronized (mTokens) {
            String key = aAccountName + " " + aScope;
            String token = mTokens.get(key);
            if (token == null) {
                token = "ya29." + new BigInteger(160, mRandom).toString(32);
                mTokens.put(key, token);
            }
            return token;
        }
    }
}
