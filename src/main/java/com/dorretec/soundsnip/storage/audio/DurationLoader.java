/*
 * Measures a media file's playing time off the main thread and hands the result back through a
 * callback. computeDurationAsync starts a DurationTask. Its background step opens the file with a
 * MediaPlayer in readDuration, and its post-execute step passes the value to
 * DurationCallback.onDurationReady.
 */
package com.dorretec.soundsnip.storage.audio;

import android.media.MediaPlayer;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

public final class DurationLoader {

    public interface DurationCallback {
        public void onDurationReady(int time);
    }

    private static class DurationTask extends AsyncTask<Void, Void, Integer> {

        private DurationCallback callback;
        private File file;

        public DurationTask(File file, DurationCallback callback){
            this.file = file;
            this.callback = callback;
        }

        /**
         * Runs on the AsyncTask worker thread, called from doInBackground.
         */
        protected Integer computeInBackground(Void... params) {
            return readDuration(file);
        }

        /**
         * Runs on the main thread, called from onPostExecute, so the callback may touch the UI.
         */
        protected  void deliverResult(Integer result){
            callback.onDurationReady(result);
        }


        @Override
        protected Integer doInBackground(Void... params) {
            return computeInBackground(params);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            deliverResult(integer);
        }
    }

    public static void computeDurationAsync(File file, DurationCallback callback){
        DurationTask durationTask = new DurationTask(file,callback);
        durationTask.execute();
    }

    private static int readDuration(File file){
        MediaPlayer mediaPlayer = new MediaPlayer();

        // Stays -1 if setting the source or preparing throws IOException, so callers receive -1
        // for unreadable files. Otherwise the value is the MediaPlayer duration in milliseconds.
        int dur = -1;
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            dur = mediaPlayer.getDuration();
            mediaPlayer.reset();
        } catch (IOException e){
            e.printStackTrace();
        } finally {
            // Releasing in finally frees the player's resources even after a failure.
            mediaPlayer.release();
        }
        return dur;

    }

}
