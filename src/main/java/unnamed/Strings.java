package unnamed;

/**
 * AppContext's name for StringUtils, with the forms AppContext calls.
 */
public class Strings extends StringUtils {

    public static StringBuilder builder(String s, String s2) {
        return concatBuilder(s, s2);
    }

    public static String labeled(String label, String value) {
        return concat(label, value);
    }

    public static String concatNumber(String s, int number) {
        return concat(s, number);
    }

    public static String append(StringBuilder builder, String a, String b) {
        return concat(builder, a, b);
    }
}
