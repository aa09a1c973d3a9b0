// Stand-in for the serial-port library (a device; see the README's stand-ins table). It opens the device file as plain
// byte streams, so a pseudo-terminal from socat can play the hub; the baud rate is not applied.
package com.ecunke.serialportlibrary;

import com.ecunke.serialportlibrary.listener.OnOpenSerialPortListener;
import com.ecunke.serialportlibrary.listener.OnSerialPortDataListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class SerialPortManager {
    private OnOpenSerialPortListener openListener;
    private OnSerialPortDataListener dataListener;
    private FileInputStream input;
    private FileOutputStream output;
    private Thread readThread;

    public SerialPortManager setOnOpenSerialPortListener(OnOpenSerialPortListener listener) {
        openListener = listener;
        return this;
    }

    public SerialPortManager setOnSerialPortDataListener(OnSerialPortDataListener listener) {
        dataListener = listener;
        return this;
    }

    public boolean openSerialPort(File device, int baudRate) {
        if (device.exists() && (!device.canRead() || !device.canWrite())) {
            if (openListener != null) {
                openListener.onFail(device, OnOpenSerialPortListener.Status.NO_READ_WRITE_PERMISSION);
            }
            return false;
        }
        try {
            input = new FileInputStream(device);
            output = new FileOutputStream(device);
        } catch (IOException e) {
            closeSerialPort();
            if (openListener != null) {
                openListener.onFail(device, OnOpenSerialPortListener.Status.OPEN_FAIL);
            }
            return false;
        }
        final FileInputStream in = input;
        readThread = new Thread("serial-read") {
            @Override
            public void run() {
                byte[] buffer = new byte[512];
                try {
                    int n;
                    // A plain file, unlike a serial device, reaches its end: read gives -1 and the
                    // reading thread ends silently, with no callback to either listener.
                    while (!isInterrupted() && (n = in.read(buffer)) >= 0) {
                        if (n > 0 && dataListener != null) {
                            dataListener.onDataReceived(Arrays.copyOf(buffer, n));
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        };
        readThread.setDaemon(true);
        readThread.start();
        if (openListener != null) {
            openListener.onSuccess(device);
        }
        return true;
    }

    public boolean sendBytes(byte[] bytes) {
        if (output == null) {
            return false;
        }
        try {
            output.write(bytes);
            output.flush();
        } catch (IOException e) {
            return false;
        }
        if (dataListener != null) {
            dataListener.onDataSent(bytes);
        }
        return true;
    }

    public void closeSerialPort() {
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            // already closed
        }
        input = null;
        output = null;
    }
}
