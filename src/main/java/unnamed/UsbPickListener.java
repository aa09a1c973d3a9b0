package unnamed;

// Marker for the usb-model pick listener that AppContext holds; it calls it as a UsbPickHandler
public interface UsbPickListener {
}
