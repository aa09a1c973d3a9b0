// Stand-in for the serial-port library's data listener (a device; see the README's stand-ins table).
package com.ecunke.serialportlibrary.listener;

public interface OnSerialPortDataListener {
    void onDataReceived(byte[] bytes);

    void onDataSent(byte[] bytes);
}
