package unnamed;

/**
 * UsbImporter's name for StringUtils.newBuilder: a StringBuilder started with the given text.
 */
public class StrUtil {

    public static StringBuilder of(String s) {
        return StringUtils.newBuilder(s);
    }
}
