package com.dataeye.cache;

/**
 * Records the outcome of one upload (network type, call, success, time, size, host) in the invoke log.
 */
public class NetworkStats {

    public static void record(String aType, String aInvokeName, boolean aSuccess, long aCostMillis, int aBytes, String aHost) {
        // Comma-separated, with success as 1 or 0, e.g. "WIFI,upload,1,230,512,host".
        InvokeRecorder.record(aType + "," + aInvokeName + "," + (aSuccess ? 1 : 0) + "," + aCostMillis + "," + aBytes + "," + aHost);
    }
}
