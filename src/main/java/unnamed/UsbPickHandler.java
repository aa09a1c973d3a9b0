/*
 * Two callbacks, one for a lift and one for a set-down, each given the item number as a long.
 */
package unnamed;

// Takes pick-ups and put-downs in the usb model
public interface UsbPickHandler {
    void onPickUp(long no);

    void onPickDown(long no);
}
