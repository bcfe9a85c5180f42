/*
 * Offers a C-style memset over a Java byte array.
 */
package id.co.raltatec.android.common;

import java.util.Arrays;

/**
 * C library look-alikes.
 */
public final class stdc {

    /**
     * Fills bytes 0 to aLength - 1 with the low eight bits of aValue, so 300 stores 44.
     */
    public static void memset(byte[] aBuffer, int aValue, int aLength) {
        Arrays.fill(aBuffer, 0, aLength, (byte) aValue);
    }
}
