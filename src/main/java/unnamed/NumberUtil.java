/*
 * A single static helper that reduces a string to its ASCII digits.
 */
package unnamed;

/**
 * Number helpers.
 */
public class NumberUtil {

    /** The digits of s in order, e.g. "A12-3" gives "123"; "" when there are none. */
    public static String extractDigits(String s) {
        StringBuilder digits = new StringBuilder();
        // s must not be null; only '0' to '9' count, so other Unicode digits such as full-width
        // ones are dropped.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        return digits.toString();
    }
}
