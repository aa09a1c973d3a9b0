/*
 * Computes the MD5 of bytes, or of a string's UTF-8 encoding, and formats the 16-byte hash as 32
 * lower-case hex digits; both string forms lead to the byte form.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits. digest is md5 under the name that the cached data files
 * and the activation check call, so both give the same text.
 */
public class DigestUtil {

    public static String md5(byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Writes the high nibble, then the low nibble, each masked to 0-15. A negative
                // byte such as -1 (0xFF) gives "ff", and leading zeros are kept, so 0x0A gives
                // "0a".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String digest(String s) {
        return md5(s);
    }
}
