/*
 * Holds raw PCM bytes with their format and lets an AudioBuffProcessor rewrite them in place.
 * process decodes the bytes as 16-bit samples in the stored byte order, passes them on, and
 * encodes the result back into the same array.
 */
package com.dorretec.soundsnip.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A captured piece of 16-bit PCM audio and its format.
 */
public class AudioData {
    private byte[] data;
    private int sampleRate;
    private int bitsPerSample;
    private int channels;
    private boolean bigEndian;

    public AudioData(byte[] data, int sampleRate, int bitsPerSample, int channels, boolean bigEndian) {
        this.data = data;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.channels = channels;
        this.bigEndian = bigEndian;
    }

    public byte[] getData() {
        return data;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getChannels() {
        return channels;
    }

    /**
     * Replaces the samples with the processor's result, in the same byte order.
     */
    public void process(AudioBuffProcessor processor) {
        ByteOrder order = bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
        // Counts two bytes per sample, so an odd last byte is left as it is, and interleaved
        // channels reach the processor as one stream.
        short[] samples = new short[data.length / 2];
        ByteBuffer.wrap(data).order(order).asShortBuffer().get(samples);
        // A second view from the start of the array is needed, since get advanced the first view's
        // position to its end.
        ByteBuffer.wrap(data).order(order).asShortBuffer().put(processor.process(samples));
    }
}
