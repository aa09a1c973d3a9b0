/*
 * Single-method callback that receives one hub reply line as a string.
 */
package unnamed;

// Gets each OK reply line of the hub (AppContext.processData)
public interface ConfigListener {
    void fireConfig(String reply);
}
