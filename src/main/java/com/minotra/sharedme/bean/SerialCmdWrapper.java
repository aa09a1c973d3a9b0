/*
 * Sends a command string over the serial link and waits up to five seconds for the matching reply.
 * send writes the command and records the expected reply, which is "OK" plus the command unless a
 * check string is given, and then arms a single timeout message. Replies arrive through
 * onResetCallback, which the constructor registers with AppContext. A matching reply cancels the
 * timeout and calls onResult; if the timeout fires first, onError is called instead. clearCallback
 * detaches both the result callback and the serial listener.
 */
package com.minotra.sharedme.bean;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.minotra.sharedme.AppContext;

import unnamed.DataCallback;

public class SerialCmdWrapper {
    public static interface ISerialCmdWrapperCallback {
        public void onResult(String data);

        public void onError(String field);
    }

    /**
     * Receives the result or the error; while it is null, both outcomes are silently dropped.
     */
    public ISerialCmdWrapperCallback callback;

    private void fireCallbackResult(String rev) {
        if (this.callback != null) {
            callback.onResult(rev);
        }
    }

    private void fireCallbackError(String field) {
        if (this.callback != null) {
            callback.onError(field);
        }
    }

    public void setCallback(ISerialCmdWrapperCallback callback) {
        this.callback = callback;
    }

    /**
     * Also clears the listener registered with AppContext, so serial replies stop reaching this
     * wrapper until setSerialCallback runs again.
     */
    public void clearCallback() {
        callback = null;
        AppContext.instance.setDataListener(null);
    }

    public final int WHAT_TIMEOUT = 0x8000;
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Removing any other queued copies of the same code stops one timeout from reporting
            // more than one error.
            removeMessages(what);
            if (what == WHAT_TIMEOUT) {
                String fieldType = FAILED_MESSAGE;
                if (TextUtils.isEmpty(fieldType)) fieldType = "FAILED";
                fireCallbackError(fieldType);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * At most one timeout is pending. Each send restarts the window, so only the latest command
     * can time out.
     */
    private void Waiting(long timeout) {
        if (handler.hasMessages(WHAT_TIMEOUT)) {
            handler.removeMessages(WHAT_TIMEOUT);
        }
        handler.sendEmptyMessageDelayed(WHAT_TIMEOUT, timeout);
    }

    public SerialCmdWrapper() {
        AppContext.instance.setDataListener(onResetCallback);
    }

    public void sendCLEALL() {
        send("CLEALL");
    }

    public void send(String cmd) {
        send(cmd, null);
    }

    /**
     * Reply expected by the command now waiting; each send overwrites it.
     */
    public String REV_DATA_CHECK = "";
    public String FAILED_MESSAGE = "";

    public void setSerialCallback() {
        AppContext.instance.setDataListener(onResetCallback);
    }

    public void send(String cmd, String check) {
        AppContext.instance.writeSerial(cmd);
        // For example, send("CLEALL") expects "OKCLEALL", unless a check string is passed to
        // replace it.
        REV_DATA_CHECK = "OK" + cmd;
        if (check != null) {
            REV_DATA_CHECK = check;
        }
        FAILED_MESSAGE = "FAILED";

        Waiting(5000);
    }

    public DataCallback onResetCallback = new DataCallback() {
        @Override
        public void fireZero(String data) {
        }

        @Override
        public void fireData(String uri) {
            // Replies that begin with "OKCHK" are dropped before any matching is done, so they
            // never complete a command.
            if (uri.startsWith("OKCHK")) {
                return;
            }

            // The "OK" prefix test is case-sensitive, but the comparison with the expected reply
            // below is not. A reply must therefore start with an upper-case "OK" to count.
            if (uri.startsWith("OK")) {
                if (uri.equalsIgnoreCase(REV_DATA_CHECK)) {
                    handler.removeMessages(WHAT_TIMEOUT); // remove timeout message
                    fireCallbackResult(uri);
                }

                // This runs on any OKCLEALL reply, even one that matches no waiting command; it
                // clears the goods data's WT sets.
                if (uri.equalsIgnoreCase("OKCLEALL")) {
                    AppContext.adGoods.data.clearWTSets();
                }
            }
        }
    };
}
