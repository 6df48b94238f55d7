/*
 * Holds no state of its own: the single instance forwards each getLevel call to the SoundLoop
 * singleton and reads the level fresh every time.
 */
package com.dorretec.soundsnip.w_audiorecording;

import com.dorretec.soundsnip.recording.SoundLoop;

/**
 * The microphone level of the running sound loop, for views that show it.
 */
public final class AudioLevelSource {
    private static final AudioLevelSource INSTANCE = new AudioLevelSource();

    private AudioLevelSource() {
    }

    public static AudioLevelSource getInstance() {
        return INSTANCE;
    }

    /**
     * @return The root mean square of the latest samples, 0 while the loop is not running.
     */
    public double getLevel() {
        return SoundLoop.getInstance().getLevel();
    }
}
