/*
 * Relays serial-port reads to one SerialService and drops send notifications; nothing is buffered
 * or split here.
 */
package unnamed;

import com.ecunke.serialportlibrary.listener.OnSerialPortDataListener;
import com.services.SerialService;

// Hands the bytes read from the serial port to SerialService, which frames them
public class SerialDataListener implements OnSerialPortDataListener {
    public final SerialService service;

    public SerialDataListener(SerialService service) {
        this.service = service;
    }

    @Override
    public void onDataReceived(byte[] bytes) {
        // Chunks pass on exactly as the library delivers them, and any framing happens in
        // receiveData.
        service.receiveData(bytes);
    }

    @Override
    public void onDataSent(byte[] bytes) {}
}
