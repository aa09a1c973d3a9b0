/*
 * Callback that is told when a product, identified by its number, is picked up or put down.
 */
package unnamed;

// Takes pick-ups and put-downs from the hub (AppContext.onPickUp/onPickDown)
public interface GoodsPickListener {
    void onPickUp(long no);

    void onPickDown(long no);
}
