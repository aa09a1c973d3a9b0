/*
 * Delegates to DigestUtil.md5, so its output has the same hex format as that class's output.
 */
package unnamed;

/**
 * FlashActivity's name for the MD5 hex digest of bytes (DigestUtil).
 */
public class HashUtil {

    public static String hash(byte[] data) {
        return DigestUtil.md5(data);
    }
}
