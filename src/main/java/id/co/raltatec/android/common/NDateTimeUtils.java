package id.co.raltatec.android.common;

/**
 * Date and time helpers.
 */
public final class NDateTimeUtils {

    /** The current time in milliseconds since the epoch. */
    public static long GetCurrentDateTime() {
        // Wall-clock time, which jumps when the device clock is changed.
        return System.currentTimeMillis();
    }
}
