/*
 * Completion callback bound to one Fullscreen4Activity; it cancels the activity's delayed close
 * and finishes it.
 */
package unnamed;

import android.media.MediaPlayer;

import com.minotra.padshow.activity.Fullscreen4Activity;

/**
 * The demo video of Fullscreen4Activity has played to its end: the pending 120 s close is
 * dropped and the screen closes now, back to the screen that started it.
 */
public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    public final Fullscreen4Activity activity;

    public VideoCompletionListener(Fullscreen4Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Removing message 8192 first means the delayed message cannot reach the handler after the
        // activity has finished.
        activity.handler.removeMessages(8192);
        activity.finish();
    }
}
