/*
 * Defers a microphone restart by keeping the recorder given at creation; when run, it calls
 * restart, which stops, releases and starts the recorder again.
 */
package com.dorretec.soundsnip.recording;

/**
 * Restarts an AudioRecorder when run.
 */
final class RestartRecorderTask implements Runnable {

    private final AudioRecorder recorder;

    private RestartRecorderTask(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    public static Runnable create(AudioRecorder recorder) {
        return new RestartRecorderTask(recorder);
    }

    @Override
    public void run() {
        recorder.restart();
    }
}
