/*
 * Long-click listener that, in order, stops the video, closes the cloud socket, empties the room
 * id and hands the activity to requireRegistered.
 */
package unnamed;

import android.view.View;

import com.minotra.padshow.activity.GoodsGridActivity;
import com.minotra.sharedme.AppContext;

/**
 * A long press on the hidden corner button, as on the ad screen: playback stops, the cloud
 * socket closes, the room is cleared, and registration opens when the device is not registered.
 */
public class RegButtonLongClickListener implements View.OnLongClickListener {

    public final GoodsGridActivity activity;

    public RegButtonLongClickListener(GoodsGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.stopVideo();
        // Closed only when present and open; a null or already closed socket is left alone.
        if (AppContext.webSocket != null && AppContext.webSocket.isOpen()) {
            AppContext.webSocket.close();
        }
        AppContext.setRoomId("");
        AppContext.instance.requireRegistered(activity);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
