package com.dorretec.soundsnip.recording;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.NoiseSuppressor;
import android.util.Log;

import com.dorretec.soundsnip.util.PcmConverter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps one mono 16-bit AudioRecord. Reads that fail with ERROR_INVALID_OPERATION start a back-off
 * of at least one second before the recorder is started again.
 */
public class AudioRecorder {

    /**
     * Ordered highest first, and findSampleRate returns the first rate the device accepts, so
     * 44100 is preferred when supported.
     */
    public static final int[] SAMPLE_RATES = new int[] {
            44100,
            22050,
            16000,
            11025,
            8000
    };

    private AudioRecord audioRecord = null;
    private NoiseSuppressor noiseSuppressor = null;
    private int bufferSize;
    private long errorTimeMillis = 0;
    private boolean inErrorState = false;
    private double rms;

    public AudioRecorder() {
        // Stays -1 until the first error; it is only read while inErrorState is true, and by then
        // it has been set.
        errorTimeMillis = -1;
        bufferSize = 0;
    }

    /**
     * Reads at most {@code bufferSize} samples into the given buffer.
     *
     * @param samples A buffer where the resulting samples are stored.
     * @return The number of samples actually read from the AudioRecord.
     */
    private int readSamples(short[] samples) {
        // A call skipped during the back-off looks to writeSamples like that error, so nothing is
        // written.
        int samplesRead = AudioRecord.ERROR_INVALID_OPERATION;
        if(inErrorState) {
            // No read happens until at least 1000 ms after the error.
            if(System.currentTimeMillis() - errorTimeMillis >= 1000) {
                startRecording();
                // Cleared even when startRecording returns false, so the next call reads again.
                inErrorState = false;
            }
        }
        else {
            samplesRead = audioRecord.read(samples, 0, bufferSize);
            if(samplesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                inErrorState = true;
                errorTimeMillis = System.currentTimeMillis();
                Log.e("AudioRecorder", "ERROR_INVALID_OPERATION ->   value:  " + samplesRead);
            }
            else if(samplesRead == 0 || samplesRead == AudioRecord.ERROR_BAD_VALUE) {
                Log.e("AudioRecorder", "NUM_READ zero or bad value!!! ->   value:  " + samplesRead);
                restart();
            }
        }
        return samplesRead;
    }

    /**
     * Calculates the root mean square for the given buffer.
     * @param shorts The samples to measure.
     * @return The root mean square.
     */
    private double computeRms(short[] shorts) {
        double rms = 0.0D;
        for (short value: shorts) {
            rms += value * value;
        }
        // An empty array gives 0/0, which is NaN. Squaring a short yields an int, and 32768 *
        // 32768 = 1,073,741,824 still fits.
        return Math.sqrt(rms / shorts.length);
    }

    /**
     * Find a suitable sample rate for the InputDevice.
     * @return a valid sample rate or -1 when there are none suitable.
     */
    private int findSampleRate() {
        for (int rate : SAMPLE_RATES) {
            int bufferSize = AudioRecord.getMinBufferSize(rate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                return rate;
            }
        }
        return -1;
    }

    /**
    * Reads from the audiorecord and writes the frames to the output stream.
    * @param out The stream to which we will output the audioframes.
    * @return The number of samples actually read from the AudioRecord, or an error code if the operation failed.
     */
    public int writeSamples(OutputStream out) {
        short[] buff = new short[bufferSize];
        int read = readSamples(buff);
        if((read != 0) && (read != AudioRecord.ERROR_INVALID_OPERATION) && (read != AudioRecord.ERROR_BAD_VALUE)) {
            rms = computeRms(buff);
            // Each 16-bit sample takes two bytes, so 1024 samples read means 2048 bytes written.
            int writeLength = read * 2;
            try {
                out.write(PcmConverter.shortsToBytes(buff), 0, writeLength);
            }
            catch(IOException e) {
                e.printStackTrace();
                read = AudioRecord.ERROR;
            }
        }
        return read;
    }

    /**
     * Initializes and starts recording.
     * @return true if the recorder has initialized and started successfully; false otherwise.
     */
    public synchronized boolean startRecording() {
        boolean result = false;
        int rate = findSampleRate();
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        if (rate == -1) {
            Log.e("AudioRecorder", "No sample rate found to support recording!");
        }
        else {
            // Eight times the minimum, e.g. 4096 becomes 32768. The same value is also the length
            // of the short array in writeSamples. If no rate is found, the previous value is kept
            // (0 at first).
            bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, AudioFormat.ENCODING_PCM_16BIT) * 8;
            // A previous AudioRecord, e.g. the one that failed a read, is freed before it is replaced.
            releaseRecorder();
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, findSampleRate(), channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            //NoiseSuppressor
            if (NoiseSuppressor.isAvailable()) {
                noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());
            } else {
                Log.i("AudioRecorder", "Noise suppressor  not supported.");
            }

            // Construction can leave the AudioRecord uninitialized. In that case it is not started
            // and false is returned.
            if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                Log.e("AudioRecorder", "Was not able to initialize AudioRecord with these properties. " + "STATE_UNINITIALIZED. ");
            } else {
                audioRecord.startRecording();
                result = true;
            }
        }
        return result;
    }

    /**
     * helper that restarts the microphone.
     */
    public synchronized void restart() {
        // Stop comes before release, and startRecording then builds a fresh AudioRecord.
        stopRecording();
        releaseRecorder();
        startRecording();
    }

    /**
     * Stops the recording of audio.
     */
    public synchronized void stopRecording() {
        // Calling stop on an uninitialized AudioRecord throws IllegalStateException.
        if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
            audioRecord.stop();
        }
    }

    /**
     * Release the resources associated to this microphone recorder.
     */
    public synchronized void releaseRecorder() {
        if (noiseSuppressor != null) {
            noiseSuppressor.release();
            noiseSuppressor = null;
        }
        if (audioRecord != null) {
            audioRecord.release();
            // Nulling makes repeated stop and release calls no-ops. getSampleRate and
            // getChannelCount dereference audioRecord, so they need a prior startRecording.
            audioRecord = null;
        }
    }

    public int getSampleRate() {
        return audioRecord.getSampleRate();
    }

    public int getChannelCount() {
        return audioRecord.getChannelCount();
    }

    /**
     * @return The root mean square of the last samples read.
     */
    public double getRms() {
        return rms;
    }

    public int getBitDepth() {
        // Fixed to match ENCODING_PCM_16BIT used in startRecording.
        return 16;
    }
}
