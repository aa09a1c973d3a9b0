/*
 * Runs a started (not bound) Android service that opens one serial device, writes strings or raw
 * bytes to it, and turns what the device sends back into broadcasts. On a start command with an
 * intent it builds the device path from the extras and opens the port once; the open callbacks set
 * portOpen, which gates both send methods. Incoming chunks from SerialDataListener pile up in the
 * static receiveBuffer until the bytes end in 0xAA or CR LF. 0xAA frames are broadcast raw; CR LF
 * frames are split into lines, which handleResponse parses into (updown, index) broadcasts. Nearly
 * every outgoing broadcast is gated by the allowed flag, which checkStatus recomputes from
 * AppContext counters.
 */
package com.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.ecunke.serialportlibrary.Device;
import com.ecunke.serialportlibrary.SerialPortManager;
import com.ecunke.serialportlibrary.listener.OnOpenSerialPortListener;
import com.minotra.sharedme.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;

import unnamed.SerialDataListener;

public class SerialService extends Service implements OnOpenSerialPortListener {

    /**
     * Created lazily on the first start command that opens a port and set back to null in
     * onDestroy; while it is null both send methods return false.
     */
    public SerialPortManager serialPortManager = null;

    /**
     * Set by the constructor, so getInstance returns null until the system has created the
     * service.
     */
    public static SerialService instance;

    /**
     * Only a start command that arrives while this is false opens the port; it stays true after a
     * failed open until resetStarted or onDestroy clears it.
     */
    public boolean started = false;
   
    public int serialNum = 0;

    public String serialId = "0";

    public int baudrate = 9600;

    /**
     * Written only by the onSuccess and onFail open callbacks.
     */
    public boolean portOpen;

    /**
     * Static, so partial chunks are kept across calls until a chunk leaves a terminator at the
     * very end of the buffered bytes.
     */
    public static ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream();

    /**
     * Recomputed by checkStatus; when false, index broadcasts stop and broadcastSerialData sends a
     * fixed marker instead of the data.
     */
    public boolean allowed = true;

    // Starts past 10 so that the first event already reads the limits
    public int checkCount = 11;

    public SerialService() {
        super();

        portOpen = false;

        instance = this;
    }

    public static SerialService getInstance() {
        return instance;
    }

    // 发送数据口子
    public boolean sendString(String data) {
        // Refuses to send, returning false, while there is no manager or the open callback has not
        // reported success.
        if (serialPortManager == null) {
            return false;
        }

        if (!portOpen) return false;

        boolean success = false;
        
        try {
            // Adds CR LF only when it is missing, so "AT" goes out as "AT\r\n" and "AT\r\n" is
            // sent unchanged.
            if (!data.endsWith("\r\n")) {
                data = String.format("%s\r\n",data);
            }

            // Encodes with the platform default charset.
            byte[] datab = data.getBytes();

            // A false result is logged; an exception is logged and also leaves the result false.
            success = serialPortManager.sendBytes(datab);

            if (!success) {
                AppContext.instance.appendLog("send Data error");
            }
        } catch(Exception e) {
            AppContext.instance.appendLog("sendData error for Exception");
            e.printStackTrace();
        }
        return success;
    }
    public void resetStarted() {
        // Lets the next start command open the port again.
        started = false;
    }
    // 发送数据口子
    public boolean sendData(byte[] datab) {
        // Same checks as sendString, but the bytes go out exactly as given, with no terminator
        // added.
        if (serialPortManager == null) {
            return false;
        }

        if (!portOpen) return false;

        boolean success = false;

        try {
            success = serialPortManager.sendBytes(datab);
            if (!success) {
                AppContext.instance.appendLog("send Data error");
            }
        } catch(Exception e) {
            AppContext.instance.appendLog("sendData error for Exception");
            e.printStackTrace();
        }
        return success;
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        resetStarted();

        // Setting the manager to null makes the next start command build a new one and register
        // the listeners again.
        if (serialPortManager != null) serialPortManager.closeSerialPort();
        serialPortManager = null;

        started = false;

        super.onDestroy();
    }

    @Override
    public void onSuccess(File device) {
        // The message is broadcast as well as logged, and it too is replaced by the marker while
        // allowed is false.
        portOpen = true;
        String msg = String.format("串口 [%s] 打开成功", device.getPath());
        AppContext.instance.appendLog(msg);

        broadcastSerialData(msg.getBytes());

    }

    @Override
    public void onFail(File device, Status status) {
        portOpen = false;

        AppContext.instance.appendLog("open serial error: " + status.toString());
        AppContext.instance.onFail(device, status);

        broadcastSerialData(status.toString().getBytes());
    }

    @Override
    public int onStartCommand(Intent intent , int flags, int startId) {
        // A null intent skips everything, so the earlier extras and port stay as they were.
        if(intent != null){
            //获取出传入的值

            serialId = intent.getStringExtra("serial_id");

            serialNum = intent.getIntExtra("serial_num",0);

            baudrate = intent.getIntExtra("baudrate",9600);

            if (!started) {

                started = true;

                try {
                    // For example, serial_id "ttyS" and serial_num 3 give "/dev/ttyS3".
                    String dev_file = "/dev/" + serialId + serialNum;

                    if (serialPortManager == null) {
                        serialPortManager = new SerialPortManager();
                        
                        serialPortManager.setOnOpenSerialPortListener(this).setOnSerialPortDataListener(
                                new SerialDataListener(this));
                    }

                    Device device = new Device("rk_serial", dev_file, new File(dev_file));

                    // The returned flag is only logged; portOpen is set through the onSuccess or
                    // onFail callback.
                    boolean success = serialPortManager.openSerialPort(device.getFile(), baudrate);

                    AppContext.instance.appendLog("onCreate: openSerialPort = " + success);
                } catch(Exception e) {
                    e.printStackTrace();

                    AppContext.instance.appendLog("initSerialPort error");
                }
            }
        }

        return super.onStartCommand(intent , flags , startId);
    }

    public void handleResponse(byte[] data)
    {
        // Null input is ignored, and so are "OK" replies and any line whose prefix is not REP,
        // QRC, RFID or BAR.
        if (data == null) return;

        String data_str = "";

        try {
            data_str = new String(data);
        } catch(Exception e) {
            return;
        }

        data_str = data_str.replace("\r\n","");

        if (data_str.startsWith("OK")) {
            return;
        }
        
        if (!data_str.startsWith("REP") && !data_str.startsWith("QRC") && !data_str.startsWith("RFID") && !data_str.startsWith("BAR")) return;

        // Each branch needs an exact length, so at most one runs per line. Here 7 characters sit
        // between "REPDSC" and the final flag character, e.g. "REPDSCH0012341" gives "H001234",
        // which loses its letters before normalizing.
        if (data_str.startsWith("REPDSC") && data_str.length() == 14 ) {
            String barcode_str = data_str.substring(6,13);

            barcode_str = barcode_str.replace("H","");

            barcode_str = barcode_str.replace("C","");

            barcode_str = barcode_str.replace("K","");

            barcode_str = barcode_str.replace("G","");

            barcode_str = AppContext.normalizeCode(barcode_str);

            if (TextUtils.isEmpty(barcode_str)) return;

            // A non-numeric result makes parseInt throw NumberFormatException, which is not caught
            // here.
            long  barcode = Integer.parseInt(barcode_str);

            // 识别结果
            int updown = data_str.endsWith("1")?1:0;

            // Called for each parsed event, so these events also count toward checkStatus's cycle
            // of 11.
            checkStatus();

            if (allowed)
                broadcastIndex(updown, barcode);
        }

        // The 15-character form carries 8 characters, from index 6 up to the flag.
        if (data_str.startsWith("REPDSC") && data_str.length() == 15 ) {
            String barcode_str = data_str.substring(6,14);

            barcode_str = barcode_str.replace("H","");

            barcode_str = barcode_str.replace("C","");

            barcode_str = barcode_str.replace("K","");

            barcode_str = barcode_str.replace("G","");

            barcode_str = AppContext.normalizeCode(barcode_str);

            if (TextUtils.isEmpty(barcode_str)) return;

            long  barcode = Integer.parseInt(barcode_str);

            // 识别结果
            int updown = data_str.endsWith("1")?1:0;

            checkStatus();

            if (allowed)
                broadcastIndex(updown, barcode);
        }

        // For example "QRC00121" gives "0012" with updown 1.
        if (data_str.startsWith("QRC") && data_str.length() == 8 ) {
            String barcode_str = data_str.substring(3,7);

            barcode_str = AppContext.normalizeCode(barcode_str,false);

            if (TextUtils.isEmpty(barcode_str)) return;

            long  barcode = Integer.parseInt(barcode_str);

            // 识别结果
            int updown = data_str.endsWith("1")?1:0;

            checkStatus();

            if (allowed)
                broadcastIndex(updown, barcode);
        }

        // The RFID form carries 4 characters, from index 4 up to the flag.
        if (data_str.startsWith("RFID") && data_str.length() == 9 ) {
            String barcode_str = data_str.substring(4,8);

            barcode_str = AppContext.normalizeCode(barcode_str,false);

            if (TextUtils.isEmpty(barcode_str)) return;

            long  barcode = Integer.parseInt(barcode_str);

            // 识别结果
            int updown = data_str.endsWith("1")?1:0;

            checkStatus();

            if (allowed)
                broadcastIndex(updown, barcode);
        }
        if (data_str.startsWith("BAR") && data_str.length() == 17 ) {
            String barcode_str = data_str.substring(3,16);

            barcode_str = AppContext.normalizeCode(barcode_str,false);

            if (TextUtils.isEmpty(barcode_str)) return;

            // Thirteen digits can exceed the int range, so this branch parses a long.
            long  barcode = Long.parseLong(barcode_str);

            // 识别结果
            int updown = data_str.endsWith("1")?1:0;

            checkStatus();

            if (allowed)
                broadcastIndex(updown, barcode);
        }
        // The 12-character form carries 5 characters and strips only H, C and K; a G is kept.
        if (data_str.startsWith("REPDSC") && data_str.length() == 12 ) {
            String barcode_str = data_str.substring(6,11);

            barcode_str = barcode_str.replace("H","");

            barcode_str = barcode_str.replace("C","");

            barcode_str = barcode_str.replace("K","");

            barcode_str = AppContext.normalizeCode(barcode_str);

            if (TextUtils.isEmpty(barcode_str)) return;

            long  barcode = Integer.parseInt(barcode_str);

            // 识别结果
            int updown = data_str.endsWith("1")?1:0;

            checkStatus();

            if (allowed)
                broadcastIndex(updown, barcode);
        }
    }

    public final void broadcastSerialData(byte[] data) {
        Intent intent  = new Intent();
        // The action is the room id followed by the device id.
        intent.setAction(AppContext.getRoomId().concat(AppContext.deviceId));
        if (!allowed) {
            // While not allowed, a fixed five-byte marker replaces the payload.
            byte[] datat = new byte[]{ (byte)0xbb,0x0b,0x0c,0x0d, (byte)0xbb };

            intent.putExtra("serial_data", new String(datat));

            intent.putExtra("serial_data_byte", datat);
        } else {
            intent.putExtra("serial_data", new String(data));

            intent.putExtra("serial_data_byte", data);
        }
        sendBroadcast(intent);
    }

    public final void checkStatus() {
        checkCount++;
        String chkstr = "chk:".concat(String.valueOf(checkCount));
        
        // The counter runs 1 to 11 after each reset, so a full check happens on every 11th call,
        // and on every call while allowed is false, so a blocked state is checked again at each
        // event.
        if (checkCount > 10 || !allowed) {
            checkCount = 0;

            // In this mode allowed is true only while the run count is above zero; if neither mode
            // is active, allowed keeps its value.
            if (AppContext.instance.isXlsModel()) {
                if (AppContext.instance.getRunCount() <= 0) {
                    allowed = false;
                } else {
                    allowed = true;
                }
            }

            if (AppContext.instance.isUsbModel()) {
                int usbUsed    = AppContext.instance.getUsbUsed();
                int usbMaxUsed = AppContext.instance.getUsbMaxUsed();

                // The check uses the value read before the 10 is added. With used 995 and max 1000
                // it adds 10 and stays allowed; the next check reads the new total, and if that is
                // above max it blocks and stops adding.
                if (usbMaxUsed <= 1000 && usbUsed <= usbMaxUsed) {
                    AppContext.instance.addUsbUsed(10);
                }

                String usbstr = "使用情况：" + usbUsed + ", " + usbMaxUsed;
                
                // When both modes are active this check runs last, so its result wins.
                if (usbUsed > usbMaxUsed) {
                    allowed = false;
                } else {
                    allowed = true;
                }
            }
        }
    }

    public final void broadcastIndex(int updown, long barcode) {
        // Callers in this class check allowed first; this check also covers any other caller.
        if (!allowed) {
            return;
        }

        Intent intent  = new Intent();
        // The receiver reads updown as an int and index as a long.
        intent.setAction("5hVrCyuUXJQroBwz5hRgA6pY6NIMSQRQ8xjTjBQoGmw");
        intent.putExtra("updown", updown);
        intent.putExtra("index", barcode);
        sendBroadcast(intent);
    }

    /**
     * 接收串口数据
     *
     * @param buffer 缓冲区
     */
    public void receiveData(byte[] buffer) {
        // The buffer must not be null; an empty chunk leaves receiveBuffer unchanged.
        int bufferlen = buffer.length;
        
        if (bufferlen == 0) return;

        receiveBuffer.write(buffer, 0, bufferlen);

        // The snapshot covers every byte kept since the last reset, not only this chunk.
        byte[] receiveBytes = receiveBuffer.toByteArray();

        int total = receiveBytes.length;

        int checkByte_1 = 0x00;
        int checkByte_2 = 0x00;

        if (total > 1) {
            // Stored as signed byte values, so the checks below mask them with 0xFF.
            checkByte_1 = receiveBytes[total - 2];
            checkByte_2 = receiveBytes[total - 1];
        } else {
            checkByte_2 = receiveBytes[total - 1];
        }

        // 包尾判定 aa
        if ((checkByte_2 & 0xFF) == 0xaa) {
            // 清空包
            receiveBuffer.reset();

            // Raw frames go out only if this call leaves allowed true; the buffer is cleared
            // either way.
            checkStatus();

            if (allowed) {
                Intent intent  = new Intent();
                intent.setAction("5hVrCyuUXJQroBwz5hRgA6pY6NIMSQRQ8xjTjBQoGmw");
                intent.putExtra("serial_data",new String(receiveBytes));
                intent.putExtra("serial_data_byte",receiveBytes);
                sendBroadcast(intent);
                // The connection listener gets the same raw frame, and only when allowed.
                if (AppContext.instance.connectionListener != null) {
                    AppContext.instance.connectionListener.onDataReceived(receiveBytes);
                }
            }
        }

        // 包尾判定 \r\n
        if (((checkByte_1 & 0xFF) == 13) && ((checkByte_2 & 0xFF) == 10)) {
            // 清空包
            receiveBuffer.reset();

            // Each line is handled apart; AppContext gets replies always and pick events only while allowed.
            // Posted one by one: AppContext's message 30583 drops the ones still queued behind it.
            for (String line : new String(receiveBytes).split("\r\n")) {
                // split keeps empty strings between consecutive CR LF pairs, so those are skipped.
                if (line.length() == 0) continue;
                // Parsing comes first, so the allowed test below sees the state this line's
                // checkStatus call left.
                handleResponse(line.getBytes());
                if (allowed || line.startsWith("OK")) {
                    AppContext.instance.handler.post(() -> AppContext.instance.onReceived(line));
                }
            }
        }
    }
}
