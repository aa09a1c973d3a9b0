/*
 * Plays short samples on one audio stream type through a SoundPool that calls back into this
 * object when a load ends. Every sample that loads is played at that moment, scaled to the
 * stream's current volume.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Short sounds (AppContext.playBeep plays R.raw.beep) on one audio stream. soundIds maps the
 * caller's key to the loaded sample.
 */
public class SoundPlayer implements SoundPool.OnLoadCompleteListener {

    public SoundPool soundPool;
    public Map<Integer, Integer> soundIds = new HashMap<>();
    public Context context;
    public int streamType;

    public SoundPlayer(Context context, int streamType) {
        this.context = context;
        this.streamType = streamType;
        // Up to four samples can sound at once on streamType.
        soundPool = new SoundPool(4, streamType, 0);
        soundPool.setOnLoadCompleteListener(this);
    }

    /**
     * Loading takes a moment, so a play asked for right after load finds the sample not ready;
     * a newly loaded sample is played once here instead, at the stream's volume.
     */
    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
        // A nonzero status means the load failed, so nothing is played.
        if (status != 0) {
            return;
        }
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Ratio of current to maximum stream volume, used for both channels: 6 of 15 gives 0.4,
        // and a muted stream gives 0.
        float volume = audio.getStreamVolume(streamType) / (float) audio.getStreamMaxVolume(streamType);
        // Priority 1, no loop, normal rate.
        pool.play(sampleId, volume, volume, 1, 0, 1.0F);
    }
}
