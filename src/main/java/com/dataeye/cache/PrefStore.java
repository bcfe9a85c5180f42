/*
 * Wraps two SharedPreferences files opened by init; every accessor dereferences them, so init must
 * run before any read or write.
 */
package com.dataeye.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The kit's preferences: one set per app id, and a global set shared by every app that embeds the kit.
 */
public class PrefStore {
    private static SharedPreferences mPrefs;
    private static SharedPreferences mGlobalPrefs;

    public static void init(Context aContext, String aAppId) {
        // One private file per app id, so two app ids in one process keep separate values.
        mPrefs = aContext.getSharedPreferences("DCPrefs_" + aAppId, Context.MODE_PRIVATE);
        mGlobalPrefs = aContext.getSharedPreferences("DCGlobalPrefs", Context.MODE_PRIVATE);
    }

    public static String getString(String aKey, String aDefault) {
        return mPrefs.getString(aKey, aDefault);
    }

    public static void putString(String aKey, String aValue) {
        // apply writes to disk in the background; reads see the new value at once.
        mPrefs.edit().putString(aKey, aValue).apply();
    }

    public static long getLong(String aKey, long aDefault) {
        return mPrefs.getLong(aKey, aDefault);
    }

    public static void putLong(String aKey, long aValue) {
        mPrefs.edit().putLong(aKey, aValue).apply();
    }

    public static void remove(String aKey) {
        mPrefs.edit().remove(aKey).apply();
    }

    /**
     * The global set uses a fixed file name, so it does not depend on the app id.
     */
    public static String getGlobalString(String aKey, String aDefault) {
        return mGlobalPrefs.getString(aKey, aDefault);
    }

    public static void putGlobalString(String aKey, String aValue) {
        mGlobalPrefs.edit().putString(aKey, aValue).apply();
    }

    public static void removeGlobal(String aKey) {
        mGlobalPrefs.edit().remove(aKey).apply();
    }
}
