/*
 * Adds two concatenation forms to StringUtils: a number appended to text, and two strings joined
 * onto a builder.
 */
package unnamed;

/**
 * AppContext's name for StringUtils, with the two forms its run-count check and activation
 * request call.
 */
public class Strings extends StringUtils {

    public static String concatNumber(String s, int number) {
        // For example, ("run", 5) gives "run5".
        return s + number;
    }

    public static String append(StringBuilder builder, String a, String b) {
        return join(builder, a, b);
    }
}
