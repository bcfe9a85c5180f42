// Stand-in for Google Play Games services (play-services-games), an API of this project's own making with only what
// GooglePlayGameServicesExecutor calls: the player is the device's Google account (android.accounts, type
// "com.google"), and who is signed in is kept in memory. A run reads it back with getCurrentPlayer().
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

public class Games {
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    /** Result code of a Play Games screen that the player signed out from. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private static String mPlayer = null;
    private static String mLastPlayer = null;

    /** Signs the device's Google account in; returns its name, or null when the device has none. */
    public static synchronized String signIn(Context aContext) {
        Account[] accounts = AccountManager.get(aContext).getAccountsByType("com.google");
        mPlayer = accounts.length > 0 ? accounts[0].name : null;
        if (mPlayer != null)
            mLastPlayer = mPlayer;
        return mPlayer;
    }

    /** Signs in again, without asking, the player who signed in last and did not sign out; or returns null. */
    public static synchronized String signInSilently(Context aContext) {
        for (Account account : AccountManager.get(aContext).getAccountsByType("com.google")) {
            if (account.name.equals(mLastPlayer))
                return mPlayer = mLastPlayer;
        }
        return null;
    }

    public static synchronized void signOut() {
        mPlayer = null;
        mLastPlayer = null;
    }

    /** The signed-in player's account name, or null. */
    public static synchronized String getCurrentPlayer() {
        return mPlayer;
    }

    /** Opens Play Games' achievements screen. */
    public static Intent getAchievementsIntent() {
        return new Intent(ACTION_VIEW_ACHIEVEMENTS);
    }
}
