// Stand-in for the serial-port library's open-result listener (a device; see the README's stand-ins table).
package com.ecunke.serialportlibrary.listener;

import java.io.File;

public interface OnOpenSerialPortListener {
    void onSuccess(File device);

    void onFail(File device, Status status);

    // Ordinal 0 means the device file can't be read and written
    enum Status {
        NO_READ_WRITE_PERMISSION,
        OPEN_FAIL
    }
}
