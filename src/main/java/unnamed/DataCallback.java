/*
 * Two-method listener where each call carries one reply as text.
 */
package unnamed;

// Serial replies from AppContext: fireData gets each OK reply, fireZero a pick-up in the reset model
public interface DataCallback {
    void fireZero(String data);

    void fireData(String data);
}
