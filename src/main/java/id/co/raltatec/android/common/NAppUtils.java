/*
 * Static helpers that report the package name, version code and version name, device model,
 * Android id, OS level and display size. The version lookups go through getPackageInfo, which logs
 * a failure and returns null, so the getters fall back to 0 and an empty string.
 */
package id.co.raltatec.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;

/**
 * Facts about the application and the device it runs on.
 */
public final class NAppUtils {
    private static final String KTag = NAppUtils.class.getSimpleName();

    public static String GetPackageName(Context aContext) {
        return aContext.getPackageName();
    }

    private static PackageInfo getPackageInfo(Context aContext) {
        try {
            // Any exception is caught and logged, not only a missing package.
            return aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0);
        } catch (Exception e) {
            NLog.e(KTag, "Package info not found.", e);
            return null;
        }
    }

    public static int GetVersionCode(Context aContext) {
        PackageInfo info = getPackageInfo(aContext);
        return info == null ? 0 : info.versionCode;
    }

    public static String GetVersionName(Context aContext) {
        PackageInfo info = getPackageInfo(aContext);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String GetDeviceModel() {
        return Build.MODEL;
    }

    public static String GetAndroidId(Context aContext) {
        return Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int GetOsVersion() {
        // The API level as a number, e.g. 21 on Android 5.0.
        return Build.VERSION.SDK_INT;
    }

    public static Point GetDisplayResolution(Activity aActivity) {
        Point size = new Point();
        // getSize fills the point in place, which is then returned to the caller.
        aActivity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
