package com.dorretec.soundsnip.recording;

import java.util.ArrayList;

/**
 * Byte chunks ordered oldest first and capped at maxChunks. When the cap is exceeded, the oldest
 * chunks are dropped.
 */
public class ChunkBuffer {
    private int maxChunks;
    private ArrayList<byte[]> chunks;

    public ChunkBuffer(int maxChunks) {
        chunks = new ArrayList<byte[]>();
        this.maxChunks = maxChunks;
    }

    /**
     * @param startIndex The index of the first chunk.
     * @param endIndex The index of the last chunk, inclusive.
     * @return The length of the byte chunks in the range given as arguments.
     */
    private int lengthOfRange(int startIndex, int endIndex) {
        int length = 0;
        // Both ends are inclusive. If endIndex is below startIndex the loop never runs and the
        // result is 0.
        for(int i = startIndex; i <= endIndex; i++) {
            length += chunks.get(i).length;
        }
        return length;
    }

    /**
     * Removes chunks from the start of the list so that the number of chunks does not exceed maxChunks.
     */
    private synchronized void trimToMax() {
        int excess = chunks.size() - maxChunks;
        // A negative excess is clamped, so raising maxChunks never removes anything.
        excess = Math.max(excess, 0);
        for (int i = 0; i < excess; i++) {
            chunks.remove(0);
        }
    }

    /**
     * @return The number of chunks buffered.
     */
    public int getChunkCount() {
        return chunks.size();
    }

    /**
     * Adds a chunk to the buffer. If the maximum number of chunks has been surpassed, the earliest chunk is removed.
     * @param buffer The buffer to add.
     */
    public synchronized void add(byte[] buffer) {
        chunks.add(buffer);
        // Removing one chunk is enough because each add grows the list by one. If maxChunks is 0,
        // the buffer stays empty.
        if(chunks.size() > maxChunks) {
            chunks.remove(0);
        }
    }

    /**
     * Returns {@code numberOfChunks} chunks, ordered from earliest to latest.
     * @param numberOfChunks The number of chunks to return.
     * @return A byte array of length numberOfChunks*chunk-length.
     */
    public byte[] getLatest(int numberOfChunks) {
        if (numberOfChunks <= 0) {
            return new byte[0];
        }
        // With 10 chunks and a request for 3, this returns indices 7..9. Asking for more than are
        // stored returns all of them. On an empty buffer the range is 0..-1, giving an empty
        // array.
        int startIndex = Math.max(0, chunks.size() - numberOfChunks);
        return concatRange(startIndex, chunks.size() - 1);
    }

    /**
     * Returns the concatenation of the chunks in the range given as arguments, including both
     * endpoints, i.e., from {@code startIndex} to {@code endIndex}.
     * @param startIndex The index of the first chunk to concatenate.
     * @param endIndex The index of the last chunk to concatenate.
     * @return A new byte array with the concatenated chunks.
     */
    public byte[] concatRange(int startIndex, int endIndex){
        byte[] concat = new byte[lengthOfRange(startIndex, endIndex)];
        int destPos = 0;
        for(int i = startIndex; i <= endIndex; i++) {
            System.arraycopy(chunks.get(i), 0, concat, destPos, chunks.get(i).length);
            destPos += chunks.get(i).length;
        }
        return concat;
    }

    /**
     * @return The max chunks allowed in the buffer.
     */
    public int getMaxChunks() {
        return maxChunks;
    }

    /**
     * Sets the max chunks.
     * @param maxChunks The new max chunks allowed in the buffer.
     */
    public void setMaxChunks(int maxChunks) {
        // Lowering the cap drops the oldest chunks at once. Raising it keeps every chunk.
        this.maxChunks = maxChunks;
        trimToMax();
    }
}
