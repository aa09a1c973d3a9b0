package unnamed;

/**
 * UsbImporter's name for DigestUtil.md5: the MD5 hex digest of a string, used as a file name.
 */
public class Md5Util {

    public static String md5(String s) {
        return DigestUtil.md5(s);
    }
}
