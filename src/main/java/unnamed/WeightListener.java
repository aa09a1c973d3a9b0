package unnamed;

/**
 * Scale events as ConfigUsbSerialActivity names them: a picked slot's serial index and the hub's
 * weight replies (OKGETWT/OKCHGWT/OKDISWT). It is AppContext's ScaleListener under these names.
 */
public interface WeightListener extends ScaleListener {
    void onSerialIndexReceived(long serialIndex);

    void onSerialResponse(String text);

    @Override
    default void onPickUp(long serialIndex) {
        onSerialIndexReceived(serialIndex);
    }

    @Override
    default void onResponse(String text) {
        onSerialResponse(text);
    }
}
