/*
 * Gates each logging call on one process-wide flag: messages are dropped until turnLogOn() runs,
 * and no method turns the flag back off.
 */
package id.co.raltatec.android.common;

import android.util.Log;

/**
 * The SDK's logger: writes to android.util.Log only once turned on.
 */
public final class NLog {
    /**
     * Volatile, so a flag set on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean mLogOn = false;

    public static void turnLogOn() {
        mLogOn = true;
    }

    public static void d(String aTag, String aMessage) {
        // String.valueOf turns a null message into the text "null".
        if (mLogOn) Log.d(aTag, String.valueOf(aMessage));
    }

    public static void i(String aTag, String aMessage) {
        if (mLogOn) Log.i(aTag, String.valueOf(aMessage));
    }

    public static void e(String aTag, String aMessage) {
        if (mLogOn) Log.e(aTag, String.valueOf(aMessage));
    }

    public static void e(String aTag, String aMessage, Throwable aThrowable) {
        if (mLogOn) Log.e(aTag, String.valueOf(aMessage), aThrowable);
    }
}
