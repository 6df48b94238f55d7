package com.dorretec.soundsnip.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 *  @file PcmConverter.java
 *  @brief Class for conversion utilities between PCM data formats
 */
public class PcmConverter {

  /** @brief Given source array of short ints and a destination array
   *         of type (signed) byte, converts all short ints and places
   *         them into the destination byte array as signed bytes.
   *         The length of the destination byte array should be
   *         DOUBLE that of the source short [] array.
   *         
   * @param sourceShorts The array of 16-bit PCM short ints to convert
   * @param destBytes    The array to copy the bytes (converted) into
   */
  public static void copyShortsToBytes(short[] sourceShorts, byte[] destBytes) {
    // destBytes needs two bytes per short, or put() throws BufferOverflowException. Little-endian
    // order writes the low byte first.
    ByteBuffer buffer = ByteBuffer.wrap(destBytes);
    buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(sourceShorts);
  }

  /** @brief Converts 16-bit PCM audio short ints to signed byte audio (little endian).
   *         The source array is cleared to zero while converting.
   */
  public static byte[] shortsToBytes(short shorts[]) {
      int len = shorts.length;
      byte[] bytes = new byte[len * 2];

      // Mask the extra bits of the short's binary representation
      // as it is being cast into the low byte.

      for (int i=0; i < len; ++i) {
        // Example: -2 (0xFFFE) gives 0xFE and then 0xFF. The arithmetic shift keeps the sign bits
        // in the high byte.
        bytes[(i * 2)]     = (byte)(shorts[i]  & 0xFF);
        bytes[(i * 2) + 1] = (byte)(shorts[i] >> 8);
        // Side effect: the caller's array is zeroed as it is read.
        shorts[i] = 0;
      }

      return bytes;
  }

  /** @brief Converts signed bytes to PCM 16 bit short ints of half the length */
  public static short[] bytesToShorts(byte byteSamples[]) {
    // An odd length drops the last byte, so 5 bytes yield 2 shorts.
    short shortSamples[] = new short[byteSamples.length / 2];
    ByteBuffer.wrap(byteSamples).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortSamples);
    return shortSamples;
  }
}
