package com.dorretec.soundsnip.recording;

import android.content.Context;
import android.util.Log;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.audio.AudioData;
import com.dorretec.soundsnip.storage.prefs.AppSettings;
import com.dorretec.soundsnip.util.IntervalTimer;
import com.annimon.stream.Stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Single process-wide loop. runLoop blocks its thread, and queued tasks run on that thread between
 * reads.
 */
public class SoundLoop {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private volatile static SoundLoop instance = null;

    /**
     * Thread-safe, since other threads queue tasks while the loop thread drains them.
     */
    private List<Runnable> pendingTasks;
    private volatile boolean paused;
    private volatile boolean running;
    private volatile boolean capturing;
    private volatile ChunkBuffer chunkBuffer;
    private AudioRecorder recorder;
    private volatile long startTimeMillis = -1;
    private List<ChunkCallback> chunkCallbacks;

    /**
     * Callback whenever a chunk is obtained.
     */
    public static interface ChunkCallback {
        public void onChunk();
    }

    /**
     * Callback when a capture is ready to return.
     */
    public static interface OnCaptureListener {
        public void onCapture(AudioData data);
    }

    public static SoundLoop getInstance() {
        if (instance == null) {
            synchronized (SoundLoop.class) {
                if (instance == null) {
                    instance = new SoundLoop();
                }
            }
        }
        return instance;
    }

    private SoundLoop() {
        this.pendingTasks = new CopyOnWriteArrayList<Runnable>();
        this.chunkCallbacks = new CopyOnWriteArrayList<ChunkCallback>();
        // Created here so that setPaused and release have a recorder before runLoop. runLoop
        // replaces it.
        this.recorder = new AudioRecorder();
    }

    /**
     * Puts the current thread to sleep for the specified duration.
     * @param durationMillis The time to sleep, in milliseconds.
     */
    private void sleepMillis(long durationMillis) {
        try {
            Thread.sleep(durationMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivers a capture by calling the capture listener with the latest chunks of the buffer.
     * @param amountOfChunks The amount of chunks to return.
     * @param captureListener The listener that asked for this capture.
     */
    void emitCapture(int amountOfChunks, OnCaptureListener captureListener) {
        // Runs on the loop thread through a queued task. The recorder must have an AudioRecord for
        // the getters below.
        byte[] audio = chunkBuffer.getLatest(amountOfChunks);
        AudioData data = new AudioData(
                audio,
                recorder.getSampleRate(),
                recorder.getBitDepth(),
                recorder.getChannelCount(),
                false
        );
        captureListener.onCapture(data);
    }

    /**
     * Resizes the capacity of the internal sound buffer. Chunks beyond the new capacity
     * are discarded, oldest first.
     * @param size The new number of chunks.
     */
    final void resizeBuffer(int size) {
        if (this.chunkBuffer != null) {
            chunkBuffer.setMaxChunks(size);
        }
    }

    /**
     * Adds a chunk of silence to the buffer.
     * @param durationMs The chunk duration in milliseconds.
     */
    private void writeSilence(int durationMs) {
        // Sample rate × channels × bytes per sample for the chunk's duration: one second of mono
        // 16-bit silence is 88200 bytes at 44100 Hz.
        int bytesPerSecond = recorder.getSampleRate() * recorder.getChannelCount() * recorder.getBitDepth() / 8;
        byte[] chunk = new byte[(int) ((long) bytesPerSecond * durationMs / 1000)];
        chunkBuffer.add(chunk);
    }

    private int getBufferedChunkCount() {
        if (chunkBuffer == null) {
            return 0;
        }
        return chunkBuffer.getChunkCount();
    }

    /**
     * Gets the maximum duration of the loop in milliseconds.
     * @param context The context from which the resources are retrieved.
     */
    public long getMaxDurationMillis(Context context) {
        if (chunkBuffer != null) {
            // While running, this uses the live buffer capacity. Otherwise it uses the user
            // setting. For example, 20 chunks at 500 ms gives 10000 ms.
            return chunkBuffer.getMaxChunks() * context.getResources().getInteger(R.integer.rec_chunks_duration_ms);
        }
        long maxUserDuration = AppSettings.getSoundLoopLength(context);
        int maxUnitDuration = context.getResources().getInteger(R.integer.rec_chunks_duration_ms);
        return maxUserDuration * maxUnitDuration;
    }

    /**
     * Set the buffer size to hold the chunks.
     * param numberOfChunks The number of chunks in the buffer to be reserved.
     * exception NegativeArraySizeException if the arguments is too low.
     */
    public void setBufferChunks(final int numberOfChunks) {
        // Zero is rejected too.
        if (numberOfChunks <= 0) {
            throw new NegativeArraySizeException("You cannot specify a negative number of chunks.");
        }
        Runnable task = ResizeBufferTask.create(this, numberOfChunks);
        // When not running, chunkBuffer is null (runLoop clears it on exit), so the task does
        // nothing. The next run is sized by runLoop's own argument.
        if (!isRunning()) {
            task.run();
        } else {
            // Queued so the resize happens on the loop thread between chunk adds.
            pendingTasks.add(task);
        }
    }

    /**
     * Run the SoundLoop. This loop will run indefinitely until {@code requestStop} is called.
     * @param maxChunkDurationMs   The max chunk duration in milliseconds.
     * @param numberOfChunks       The buffer size as the number of chunks it should hold
     */
    public void runLoop(int maxChunkDurationMs, int numberOfChunks) {
        // Returns at once when already running. Otherwise this blocks until running turns false.
        if(isRunning()) {
            Log.w("SoundLoop","Start call not needed.SoundLoop already running running. Only one soundloop can run at a time.");
        }
        else {
            running = true;
            capturing = false;
            recorder = new AudioRecorder();
            recorder.startRecording();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            IntervalTimer timer = new IntervalTimer(maxChunkDurationMs);

            // A new buffer for every run, so audio from an earlier run is never captured.
            chunkBuffer = new ChunkBuffer(numberOfChunks);
            startTimeMillis = System.currentTimeMillis();

            while(running) {
                // Queued resize, capture and restart tasks run here, before any read or chunk add
                // in this iteration.
                drainPendingTasks();
                Stream.of(chunkCallbacks).forEach(ChunkCallbackDispatcher.getInstance());

                if (timer.tick(System.currentTimeMillis())) {
                    if (isPaused()) {
                        // A silence chunk while paused keeps the chunk count advancing with time.
                        writeSilence(maxChunkDurationMs);
                    } else {
                        chunkBuffer.add(buffer.toByteArray());
                    }
                    // Reset so each chunk holds only the bytes read since the previous tick.
                    buffer.reset();
                }

                if(isPaused()) {
                    // While paused the recorder is stopped, so nothing is read. The longer sleep
                    // only polls.
                    sleepMillis(500);
                }
                else {
                    sleepMillis(40);
                    recorder.writeSamples(buffer);
                }
            }
            // Stopped and freed here, since a release() that came while the loop ran left the
            // recorder to this thread.
            recorder.stopRecording();
            recorder.releaseRecorder();
            try {
                buffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Nulled so getBufferedChunkCount returns 0 and resizeBuffer does nothing after the
            // loop ends.
            chunkBuffer = null;
        }
    }

    /**
     * Emits a capture to the {@link OnCaptureListener} supplied, containing the latest
     * {@code chunksToCapture * maxChunkDurationMs} milliseconds of the loop input,
     * or {@code chunkBuffer.length} if {@code chunksToCapture = -1}.
     *
     * @param chunksToCapture The number of chunks to return from the end of the buffer.
     * @param onCaptureListener The listener that receives the capture.
     */
    public void capture(int chunksToCapture, OnCaptureListener onCaptureListener) {
        if(capturing) {
            Log.e("SoundLoop", "Capture is already invoked. No need to call capture again.");
        }
        else {
            if(onCaptureListener == null) {
                Log.e("SoundLoop", "the supplied OnCaptureListener was null!");
            }
            else if(!isRunning()) {
                Log.e("SoundLoop", "the soundloop is not running right now. It is not possible to capture sounds.");
            }
            else {
                // -1 means every chunk buffered now, counted at this call rather than when the
                // task runs. Each task keeps its own listener.
                int requestedChunks = chunksToCapture == -1 ? chunkBuffer.getChunkCount() : chunksToCapture;
                pendingTasks.add(EmitCaptureTask.create(this, requestedChunks, onCaptureListener));
            }
        }
    }

    /**
     * Adds a chunk callback to be notified of chunks.
     * @param callback The callback to fire each time a chunk is produced.
     */
    public void addChunkCallback(ChunkCallback callback) {
        chunkCallbacks.add(callback);
    }

    /**
     * Does the bookkeeping to pause the capture.
     * @param pause true to pause the capture, false to resume it.
     * */
    public void setPaused(boolean pause){
        // Repeating the current state does nothing, so stop or start is never issued twice.
        if(pause != paused) {
            paused = pause;
            if (paused) {
                recorder.stopRecording();
            } else {
                // Resuming calls startRecording, which constructs a new AudioRecord.
                recorder.startRecording();
            }
        }
    }

    /**
     * @return The time of audio buffered in milliseconds.
     */
    public long getBufferedDurationMillis(Context context) {
        return (getBufferedChunkCount()) * context.getResources().getInteger(R.integer.rec_chunks_duration_ms);
    }

    /**
     * Returns true if the capture of sound is paused; otherwise false.
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * Queues a task to restart the AudioRecorder.
     */
    public void restartRecorder() {
        if (isRunning()) {
            // Binds the current recorder. The restart runs on the loop thread at its next
            // iteration.
            pendingTasks.add(RestartRecorderTask.create(recorder));
        }
    }

    public void requestStop() {
        // The loop ends only at its next while check, so it can take up to one sleep (500 ms when
        // paused).
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * @return The microphone level (root mean square of the latest samples), 0 when not running.
     */
    public double getLevel() {
        AudioRecorder current = recorder;
        return isRunning() && current != null ? current.getRms() : 0;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    /**
     * Runs the pending tasks and removes them from the list. Tasks queued meanwhile wait for the
     * next drain.
     */
    private void drainPendingTasks() {
        List<Runnable> tasks = new ArrayList<Runnable>(pendingTasks);
        Stream.of(tasks).forEach(RunnableDispatcher.getInstance());
        pendingTasks.removeAll(tasks);
    }

    /**
     * Stops (if running) and releases the recorder used by the SoundLoop. A loop that is still
     * running uses the recorder until it ends, so its own thread frees it then.
     */
    public void release() {
        boolean looping = running || chunkBuffer != null;
        this.running = false;
        if(!looping && this.recorder != null) {
            recorder.stopRecording();
            recorder.releaseRecorder();
            this.recorder = null;
        }
    }
}
