// Stand-in for the serial-port library's data listener (a device: PROJECT.md §5).
package com.ecunke.serialportlibrary.listener;

public interface OnSerialPortDataListener {
    void onDataReceived(byte[] bytes);

    void onDataSent(byte[] bytes);
}
