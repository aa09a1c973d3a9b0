/*
 * Receives serial data on the library's reading thread and forwards each non-empty chunk to the
 * wall activity on the UI thread.
 */
package unnamed;

import com.ecunke.serialportlibrary.listener.OnSerialPortDataListener;
import com.example.videoplayer.FullscreenActivity;

/**
 * Raw bytes from the hub's serial port for the video wall: frames "55 ch 02 33 01|00 AA" pick a
 * channel up or put it down (FullscreenActivity.onSerialData), handled on the main thread.
 */
public class ActivityCallback implements OnSerialPortDataListener {

    public final FullscreenActivity activity;

    public ActivityCallback(FullscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataReceived(final byte[] bytes) {
        // A null or empty read carries no frame, so no UI work is queued for it.
        if (bytes == null || bytes.length == 0) {
            return;
        }
        // The array is handed over as it is, and its length is read on the UI thread when the
        // runnable runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onSerialData(bytes, bytes.length);
            }
        });
    }

    @Override
    public void onDataSent(byte[] bytes) {
        // The wall only reads frames; what the app itself writes needs no answer here.
    }
}
