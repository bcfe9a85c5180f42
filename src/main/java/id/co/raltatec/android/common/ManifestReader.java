/*
 * Reads typed values from the application's manifest meta-data, fetching the meta-data Bundle
 * afresh on each call. Missing meta-data or missing package info gives an empty Bundle, so each
 * getter then returns its default.
 */
package id.co.raltatec.android.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data settings from AndroidManifest.xml.
 */
public class ManifestReader {
    private static final String KTag = ManifestReader.class.getSimpleName();

    private static Bundle getMetaData(Context aContext) {
        try {
            ApplicationInfo info = aContext.getPackageManager().getApplicationInfo(
                    aContext.getPackageName(), PackageManager.GET_META_DATA);
            // The platform leaves metaData null when the manifest has no meta-data, so an empty
            // Bundle stands in.
            return info.metaData == null ? new Bundle() : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            NLog.e(KTag, "Application info not found.", e);
            return new Bundle();
        }
    }

    public static String getString(Context aContext, String aName) {
        return getString(aContext, aName, null);
    }

    public static String getString(Context aContext, String aName, String aDefault) {
        // Uses get rather than getString because a numeric manifest value is stored as a number.
        // For example, 12345 comes back as "12345".
        Object value = getMetaData(aContext).get(aName);
        return value == null ? aDefault : value.toString();
    }

    public static int getInt(Context aContext, String aName) {
        return getInt(aContext, aName, 0);
    }

    public static int getInt(Context aContext, String aName, int aDefault) {
        Object value = getMetaData(aContext).get(aName);
        // Numbers are truncated by intValue, e.g. 3.7 gives 3. Strings are trimmed, so " 42 "
        // gives 42, and "abc" gives the default.
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return value == null ? aDefault : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return aDefault;
        }
    }

    public static boolean getBoolean(Context aContext, String aName) {
        return getBoolean(aContext, aName, false);
    }

    public static boolean getBoolean(Context aContext, String aName, boolean aDefault) {
        Object value = getMetaData(aContext).get(aName);
        if (value instanceof Boolean) return (Boolean) value;
        // parseBoolean is true only for "true" in any letter case, so "yes" or "1" gives false,
        // not the default.
        return value == null ? aDefault : Boolean.parseBoolean(value.toString().trim());
    }
}
