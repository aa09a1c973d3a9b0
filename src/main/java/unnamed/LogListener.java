/*
 * Single-method callback, so a lambda or an anonymous class can take the lines.
 */
package unnamed;

// Gets each line AppContext logs while debugging
public interface LogListener {
    void onLog(String line);
}
