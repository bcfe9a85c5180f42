package com.dataeye.cache;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * The kit's log, through NLog; debug lines only when the app's manifest sets the meta-data DC_DEBUG.
 */
public class DCLogger {
    private static final String KTag = "DataEye";
    private static boolean mDebug = false;

    public static void init() {
        // Needs CacheFactory's context already set. Debug output stays off until this runs.
        mDebug = ManifestReader.getBoolean(CacheFactory.getContext(), "DC_DEBUG");
    }

    public static void error(String aMessage) {
        NLog.e(KTag, aMessage);
    }

    public static void info(String aMessage) {
        NLog.i(KTag, aMessage);
    }

    public static void debug(String aMessage) {
        if (mDebug) NLog.d(KTag, aMessage);
    }

    public static void debug(String aMessage, Throwable aError) {
        // Debug failures log at error level with the stack trace, still only in debug mode.
        if (mDebug) NLog.e(KTag, aMessage, aError);
    }
}
