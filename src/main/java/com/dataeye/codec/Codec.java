package com.dataeye.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the JSON of an event kept in the preferences, and decodes it back.
 */
public class Codec {

    public static String encode(String aText) {
        // Base64 of the UTF-8 bytes without line breaks, e.g. "hi" becomes "aGk=".
        return Base64.encodeToString(aText.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String aText) {
        // Throws IllegalArgumentException on text that is not valid Base64.
        return new String(Base64.decode(aText, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
