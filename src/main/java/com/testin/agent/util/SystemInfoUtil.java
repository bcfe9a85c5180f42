/*
 * Gathers app and device facts for the agent's payloads: the version name, the Android ID (NA when
 * absent), the screen orientation as a word, the battery charge as a percent and an MD5 hash of a
 * text. Most of the work is handed to the NAppUtils and NCryptoUtils helpers.
 */
package com.testin.agent.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NCryptoUtils;

/**
 * Facts about the app and the device that the agent's payloads report.
 */
public final class SystemInfoUtil {

    public static String getAppVersion(Context aContext) {
        return NAppUtils.GetVersionName(aContext);
    }

    public static String getDeviceId(Context aContext) {
        String id = NAppUtils.GetAndroidId(aContext);
        return id == null ? "NA" : id;
    }

    public static String getOrientation(Context aContext) {
        int orientation = aContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) return "portrait";
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) return "landscape";
        // Any other configuration value gives undefined.
        return "undefined";
    }

    /** The battery charge in percent, or -1 when the system has not told it. */
    public static int getPowerState(Context aContext) {
        // Registering a null receiver for the sticky battery broadcast returns its last intent
        // without subscribing to later ones.
        Intent battery = aContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return -1;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // For example, level 45 on a scale of 50 gives 90; integer division truncates, and a
        // missing level or zero scale gives -1.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    public static String hash(String aText) {
        return NCryptoUtils.Md5(aText);
    }
}
