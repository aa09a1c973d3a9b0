package unnamed;

/**
 * Scale events as ConfigHubInterfaceActivity names them: the hub's weight replies and a picked
 * slot's index. It is AppContext's ScaleListener under these names.
 */
public interface TzSyncCallback extends ScaleListener {
    void onSignReceived(String sign);

    void onItemPicked(long num);

    @Override
    default void onPickUp(long num) {
        onItemPicked(num);
    }

    @Override
    default void onResponse(String sign) {
        onSignReceived(sign);
    }
}
