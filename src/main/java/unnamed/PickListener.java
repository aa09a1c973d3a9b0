/*
 * Callback pair for pick-up and put-down events, each carrying a slot number.
 */
package unnamed;

// Takes pick-ups from the hub (AppContext.onPickUp); skipped while OfflineGridActivity is current
public interface PickListener {
    void notifyPickup(long no);

    void notifyPickdown(long no);
}
