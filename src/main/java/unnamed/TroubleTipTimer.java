/*
 * Process-wide holder for the trouble-tip sound: one shared instance keeps a one-stream SoundPool
 * on the notification stream and the id of what it plays.
 */
package unnamed;

import android.media.AudioManager;
import android.media.SoundPool;

/** Holds the sound of the trouble tip; the tip dialog stops streamId and clears it. */
public class TroubleTipTimer {
    public static final TroubleTipTimer instance = new TroubleTipTimer();

    public SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
    /** The playing stream, 0 when none plays. */
    public int streamId = 0;
}
