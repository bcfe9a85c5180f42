/*
 * Stateless helpers that read the clock, permissions, network and telephony state, and post a
 * report. The device readers turn null into an empty string. The IMEI, IMSI and wifi MAC readers
 * also turn any RuntimeException, such as a SecurityException from a missing permission, into an
 * empty string.
 */
package com.dataeye.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.dataeye.model.ReportData;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;

import id.co.raltatec.android.common.NAppUtils;

/**
 * Time, network, permission and device facts for the kit, and the upload of a report to a collection host.
 */
public class CommonUtils {
    /**
     * Applied separately to connecting and to reading the response, so each phase may take up to
     * 10 seconds.
     */
    private static final int KTimeoutMillis = 10000;

    public static int getCurrentSeconds() {
        // Whole seconds since the Unix epoch, cast to int.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public static boolean hasPermissions(Context aContext, String[] aPermissions) {
        // Returns true only when every permission is granted, so an empty array gives true.
        for (String permission : aPermissions) {
            if (aContext.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static NetworkInfo getActiveNetwork(Context aContext) {
        ConnectivityManager manager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no connectivity service or no active network; each caller treats null
        // as not connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context aContext) {
        NetworkInfo network = getActiveNetwork(aContext);
        return network != null && network.isConnected();
    }

    public static boolean isWifi(Context aContext) {
        NetworkInfo network = getActiveNetwork(aContext);
        // Checks the active network's type only, not whether it is connected.
        return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getNetworkType(Context aContext) {
        NetworkInfo network = getActiveNetwork(aContext);
        // Returns the type name, for example WIFI or MOBILE, or NONE without an active network.
        return network == null ? "NONE" : network.getTypeName();
    }

    private static TelephonyManager getTelephony(Context aContext) {
        return (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String aValue) {
        return aValue == null ? "" : aValue;
    }

    public static String getWifiMac(Context aContext) {
        try {
            WifiManager wifi = (WifiManager) aContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return orEmpty(wifi.getConnectionInfo().getMacAddress());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getImei(Context aContext) {
        try {
            return orEmpty(getTelephony(aContext).getImei());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getImsi(Context aContext) {
        try {
            return orEmpty(getTelephony(aContext).getSubscriberId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getSimOperator(Context aContext) {
        // Unlike the readers above, exceptions from the telephony service reach the caller.
        return orEmpty(getTelephony(aContext).getSimOperator());
    }

    public static String getSimOperatorIso(Context aContext) {
        return orEmpty(getTelephony(aContext).getSimCountryIso());
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getPackageName(Context aContext) {
        return NAppUtils.GetPackageName(aContext);
    }

    /** Posts the report's body to http://aHost/upload; true when the host answers 200. */
    public static boolean uploadReport(String aHost, ReportData aReport) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + aHost + "/upload").openConnection();
        try {
            byte[] body = aReport.toBytes();
            connection.setConnectTimeout(KTimeoutMillis);
            connection.setReadTimeout(KTimeoutMillis);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Fixed-length streaming sends the body's exact size up front instead of buffering it.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Any status but 200 gives false; connection and I/O errors are thrown to the caller
            // instead.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } finally {
            // Disconnects on both success and failure.
            connection.disconnect();
        }
    }
}
