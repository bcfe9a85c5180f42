package id.co.raltatec.android.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Hashing helpers.
 */
public final class NCryptoUtils {
    private static final String KTag = NCryptoUtils.class.getSimpleName();

    /** Lower-case hex MD5 of the text's UTF-8 bytes, or null when MD5 is not available. */
    public static String Md5(String aText) {
        try {
            // aText must not be null; its UTF-8 bytes are hashed.
            byte[] digest = MessageDigest.getInstance("MD5").digest(aText.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps each byte as two digits, so 0x0a gives "0a", and a negative byte such
                // as -1 gives "ff". The result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            NLog.e(KTag, "MD5 failed.", e);
            return null;
        }
    }
}
