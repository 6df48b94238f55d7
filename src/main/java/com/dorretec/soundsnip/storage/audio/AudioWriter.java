/*
 * Saves raw audio as a WAV file by putting a 44-byte RIFF/PCM header in front of the sample bytes
 * from AudioData. writeWavFile opens the file, writes the header from buildWavHeader and then the
 * data, and closes the stream in finally.
 */
package com.dorretec.soundsnip.storage.audio;

import android.util.Log;

import com.dorretec.soundsnip.audio.AudioData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class AudioWriter {

	/**
	 * Returns false when opening or writing throws IOException; an exception while closing is only
	 * printed.
	 */
	public static boolean writeWavFile(String filename, AudioData data) {

		OutputStream os = null;
		try {
			os = new FileOutputStream(filename);
			os.write(buildWavHeader(data.getData().length, data.getSampleRate(), data.getBitsPerSample(), data.getChannels()));
			os.write(data.getData());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if(os != null) {
					os.close();
				} else {
					Log.e("AudioWriter", "There was an error writing! Could not close the fileoutputstream!");
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

		}

		return true;

	}

	/**
	 * Each multi-byte field is written little endian by masking successive 8-bit right shifts of
	 * the value.
	 */
	private static byte[] buildWavHeader(int rawdatalength, int sampleRate, int bitsPerSample, int channels) {

		byte[] r = new byte[44];

		// Convert the multi-byte integers to raw bytes in little endian format as required by the spec.
		long longSampleRate = sampleRate;
		// Worked example: 44100 Hz, 16 bits and 2 channels give 44100*16*2/8 = 176400 bytes per
		// second.
		long byteRate = sampleRate * bitsPerSample * channels / 8;
		// The RIFF size counts everything after the first 8 bytes, which is the data length plus
		// 36 header bytes; for example, 1000 data bytes give 1036.
		long totalsize = rawdatalength + 8 + 8 + 16 + 4;

		r[0] = 'R'; // RIFF chunk descriptor
		r[1] = 'I';
		r[2] = 'F';
		r[3] = 'F';
		r[4] = (byte) (totalsize & 0xff);
		r[5] = (byte) ((totalsize >> 8) & 0xff);
		r[6] = (byte) ((totalsize >> 16) & 0xff);
		r[7] = (byte) ((totalsize >> 24) & 0xff);
		r[8] = 'W'; // RIFF Type
		r[9] = 'A';
		r[10] = 'V';
		r[11] = 'E';
		r[12] = 'f'; // "fmt " sub-chunk
		r[13] = 'm';
		r[14] = 't';
		r[15] = ' ';
		r[16] = 16; // size of the "fmt " sub-chunk, 4 bytes long
		r[17] = 0;
		r[18] = 0;
		r[19] = 0;
		r[20] = 1; // format tag 01=PCM
		r[21] = 0;
		r[22] = (byte) channels; // “1” = mono, “2” = stereo
		r[23] = 0;
		r[24] = (byte) (longSampleRate & 0xff);
		r[25] = (byte) ((longSampleRate >> 8) & 0xff);
		r[26] = (byte) ((longSampleRate >> 16) & 0xff);
		r[27] = (byte) ((longSampleRate >> 24) & 0xff);
		r[28] = (byte) (byteRate & 0xff);
		r[29] = (byte) ((byteRate >> 8) & 0xff);
		r[30] = (byte) ((byteRate >> 16) & 0xff);
		r[31] = (byte) ((byteRate >> 24) & 0xff);
		// Block align is the number of bytes in one sample frame; 2 channels at 16 bits give 4.
		r[32] = (byte) (channels * bitsPerSample / 8); // (bitsPerSample * channel) / 8
		r[33] = 0;
		r[34] = (byte) bitsPerSample; // bits per sample
		r[35] = 0;
		r[36] = 'd'; // "data" sub-chunk
		r[37] = 'a';
		r[38] = 't';
		r[39] = 'a';
		// The data sub-chunk size is the raw sample length alone, without any header bytes.
		r[40] = (byte) (rawdatalength & 0xff);
		r[41] = (byte) ((rawdatalength >> 8) & 0xff);
		r[42] = (byte) ((rawdatalength >> 16) & 0xff);
		r[43] = (byte) ((rawdatalength >> 24) & 0xff);

		return r;

	}

}
