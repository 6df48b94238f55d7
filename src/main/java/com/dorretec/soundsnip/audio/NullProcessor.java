/*
 * Returns the very same array, so AudioData.process writes the samples back unchanged.
 */
package com.dorretec.soundsnip.audio;

/**
 * Keeps the samples as they are.
 */
public class NullProcessor implements AudioBuffProcessor {
    @Override
    public short[] process(short[] samples) {
        return samples;
    }
}
