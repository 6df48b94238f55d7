/*
 * Scales every sample by one factor: the smaller of the gain and the headroom the loudest sample
 * leaves below full scale.
 */
package com.dorretec.soundsnip.audio;

/**
 * Raises the level by at most the given factor, and never past 16-bit full scale: the loudest
 * sample limits the factor. Silence stays silence.
 */
public class AudioGainProcessor implements AudioBuffProcessor {
    private int gain;

    public AudioGainProcessor(int gain) {
        this.gain = gain;
    }

    @Override
    public short[] process(short[] samples) {
        int peak = 0;
        for (short sample : samples) {
            peak = Math.max(peak, Math.abs(sample));
        }
        if (peak == 0) {
            return samples;
        }
        // E.g. gain 4 and peak 8192: the headroom 32767 / 8192 is about 4.0001, so the factor is 4
        // and a sample of 8192 becomes 32768, which the clamp below brings down to 32767.
        double factor = Math.min(gain, (double) Short.MAX_VALUE / peak);
        short[] result = new short[samples.length];
        for (int i = 0; i < samples.length; i++) {
            long value = Math.round(samples[i] * factor);
            result[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        }
        return result;
    }
}
