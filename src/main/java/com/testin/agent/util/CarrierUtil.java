package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The mobile carrier and the kind of network the device is on.
 */
public final class CarrierUtil {

    /**
     * Gives an empty string, never null, when there is no telephony service or no operator name.
     */
    public static String getCarrierName(Context aContext) {
        TelephonyManager telephony = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
        String name = telephony == null ? null : telephony.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /** The active network's type name (such as WIFI or MOBILE), or NONE when not connected. */
    public static String getNetworkType(Context aContext) {
        ConnectivityManager connectivity = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as NONE.
        if (info == null || !info.isConnected()) return "NONE";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return "MOBILE";
        // Any other type, such as ethernet, comes back under the platform's own type name.
        return info.getTypeName();
    }
}
