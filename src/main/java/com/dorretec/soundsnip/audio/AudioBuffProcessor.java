package com.dorretec.soundsnip.audio;

/**
 * A step that transforms 16-bit PCM samples.
 */
public interface AudioBuffProcessor {
    /**
     * @return The processed samples, as many as given.
     */
    short[] process(short[] samples);
}
