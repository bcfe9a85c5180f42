// Stand-in for Google Play's in-app billing service (the Play Store app's billing, reached over AIDL). It answers
// unpaid: buy() takes no payment, so no purchase is ever paid, and the player owns a purchase only when a test's
// own call of addPurchase() put it in. Owned purchases are kept in memory until consumed. Its purchase screen is an
// intent (getBuyIntent()) that no activity answers here: whoever hands its activity result back ends the purchase.
package com.android.vending.billing;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class BillingService {
    private static final Map<String, Purchase> mOwned = new HashMap<>();

    /** For tests only: the player owns aPurchase, as if it had been paid and not yet consumed. */
    public static synchronized void addPurchase(Purchase aPurchase) {
        mOwned.put(aPurchase.getSku(), aPurchase);
    }

    /** The player's unconsumed purchase of aSku, or null. */
    public static synchronized Purchase getPurchase(String aSku) {
        return mOwned.get(aSku);
    }

    /** The intent of Google Play's purchase screen for aSku; its activity result ends the purchase (buy()). */
    public static Intent getBuyIntent(String aSku, String aDeveloperPayload) {
        return new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", aSku).putExtra("developerPayload", aDeveloperPayload);
    }

    /** Asks the player to pay for aSku; returns the paid purchase, or null when it was not paid. */
    public static Purchase buy(String aSku, String aDeveloperPayload) {
        return null;
    }

    /** Consumes the owned purchase with aToken, so that it can be bought again; false when none is owned. */
    public static synchronized boolean consume(String aToken) {
        for (Purchase purchase : mOwned.values()) {
            if (purchase.getToken().equals(aToken))
                return mOwned.remove(purchase.getSku()) != null;
        }
        return false;
    }
}
