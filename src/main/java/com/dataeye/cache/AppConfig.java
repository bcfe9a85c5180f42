/*
 * Fills static fields once from the host app at init and leaves them for the rest of the kit to
 * read.
 */
package com.dataeye.cache;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import id.co.raltatec.android.common.NAppUtils;

/**
 * The app's identity for the statistics kit (app id, channel, version) and the device facts its reports carry.
 */
public class AppConfig {
    public static boolean ready = false;
    public static String appId = "";
    public static String channelId = "";
    public static String appVersion = "";
    /**
     * Created once and filled in place by init.
     */
    public static DeviceInfo deviceInfo = new DeviceInfo();

    public static class DeviceInfo {
        public String osVersion;
        public String deviceModel;
        public String resolution;
    }

    public static void init(Context aContext, String aAppId, String aChannelId, String aDefaultChannel) {
        appId = aAppId;
        // A null or empty channel falls back to aDefaultChannel.
        channelId = TextUtils.isEmpty(aChannelId) ? aDefaultChannel : aChannelId;
        appVersion = NAppUtils.GetVersionName(aContext);
        DisplayMetrics metrics = aContext.getResources().getDisplayMetrics();
        deviceInfo.osVersion = Build.VERSION.RELEASE;
        deviceInfo.deviceModel = NAppUtils.GetDeviceModel();
        // Width then height in pixels, for example 1080*1920.
        deviceInfo.resolution = metrics.widthPixels + "*" + metrics.heightPixels;
        // The other fields are set even when the appId is empty; only ready records the failure.
        ready = !TextUtils.isEmpty(aAppId);
        if (!ready) {
            DCLogger.error("StatKit SDK init fail, the appId is empty.");
        }
    }
}
