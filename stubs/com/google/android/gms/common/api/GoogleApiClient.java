// Stand-in for Google Play services' GoogleApiClient (play-services-base): a connection to the device's Play
// services. It connects on the main looper, as the real one reports; a client with an API that needs a signed-in
// user (Plus.API) connects only when the device holds a Google account (android.accounts, type "com.google"), and
// then signs in with the first one.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's abstract client, this stub is a concrete class that never suspends a
 * connection, so no listener's onConnectionSuspended is ever called.
 */
public class GoogleApiClient {
    public static final String KAccountType = "com.google";

    public interface ConnectionCallbacks {
        void onConnected(Bundle aConnectionHint);

        void onConnectionSuspended(int aCause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult aResult);
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final List<Api> mApis;
    private boolean mConnecting = false;
    private boolean mConnected = false;
    private Account mAccount = null;

    private GoogleApiClient(Builder aBuilder) {
        mContext = aBuilder.mContext;
        mCallbacks = aBuilder.mCallbacks;
        mFailedListeners = aBuilder.mFailedListeners;
        mApis = aBuilder.mApis;
    }

    public void connect() {
        if (mConnected || mConnecting)
            return;
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting)
                    return; // disconnected meanwhile
                mConnecting = false;
                Account[] accounts = AccountManager.get(mContext).getAccountsByType(KAccountType);
                if (accounts.length == 0 && needsAccount()) {
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null,
                            "no Google account on this device");
                    for (OnConnectionFailedListener listener : new ArrayList<>(mFailedListeners))
                        listener.onConnectionFailed(result);
                    return;
                }
                mAccount = accounts.length > 0 ? accounts[0] : null;
                mConnected = true;
                for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks))
                    callbacks.onConnected(null);
            }
        });
    }

    private boolean needsAccount() {
        for (Api api : mApis)
            if (api.needsAccount())
                return true;
        return false;
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public void stopAutoManage(Activity aActivity) {
        disconnect();
    }

    /** The signed-in Google account, or null. */
    public Account getAccount() {
        return mConnected ? mAccount : null;
    }

    public void clearAccount() {
        mAccount = null;
    }

    public static class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();
        private final List<Api> mApis = new ArrayList<>();

        public Builder(Context aContext) {
            mContext = aContext;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks aCallbacks) {
            mCallbacks.add(aCallbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener aListener) {
            mFailedListeners.add(aListener);
            return this;
        }

        /** The real client also follows the activity's start and stop; the stand-in only reports failures. */
        public Builder enableAutoManage(Activity aActivity, int aClientId, OnConnectionFailedListener aListener) {
            return addOnConnectionFailedListener(aListener);
        }

        public Builder addApi(Api aApi) {
            mApis.add(aApi);
            return this;
        }

        /**
         * aOptions is ignored here, while the library hands options to the API it adds.
         */
        public Builder addApi(Api aApi, Object aOptions) {
            return addApi(aApi);
        }

        /** The stand-in grants every scope with the account. */
        public Builder addScope(String aScope) {
            return this;
        }

        /**
         * The library's build() throws IllegalArgumentException when no API was added; this stub
         * builds such a client, which then connects whether or not the device holds an account.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
