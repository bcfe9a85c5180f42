// Stand-in for the purchase record of Google Play in-app billing (the com.android.vending.billing helpers shipped
// with Google's billing sample): the purchase JSON that Google Play signs, its signature, and the fields read from it.
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mOrderId;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String aJsonPurchaseInfo, String aSignature) throws JSONException {
        JSONObject json = new JSONObject(aJsonPurchaseInfo);
        mOriginalJson = aJsonPurchaseInfo;
        mSignature = aSignature;
        // Reads no package name, purchase time or state, unlike the billing sample's Purchase.
        mSku = json.optString("productId");
        mOrderId = json.optString("orderId");
        mDeveloperPayload = json.optString("developerPayload");
        mToken = json.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
