/*
 * Playback bar that drives a SoundPlayerControl through a seek bar, an elapsed-time label and
 * pause/resume and stop buttons. setSoundPlayerControl must be called before show(), hide() or any
 * button tap, because those call the player directly. show() binds the child views lazily and
 * posts UPDATE_PROGRESS. That message starts a self-rescheduling loop on messageHandler that moves
 * the seek bar (scaled 0–1000) and the time label about once a second. hide() and the start of a
 * seek-bar drag remove pending ticks, while pause/resume and the end of a drag post a new one.
 * userSeeking is shared between the seek listener and that loop.
 */
package com.dorretec.soundsnip.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorretec.soundsnip.R;

import java.util.Formatter;
import java.util.Locale;

public class SoundControllerView extends RelativeLayout {

    /**
     * Message codes for messageHandler: USER_INTERACTION hides the controller, and UPDATE_PROGRESS
     * refreshes the seek bar and time and may reschedule itself.
     */
    private static final int USER_INTERACTION = 1;
    private static final int UPDATE_PROGRESS = 2;

    private SoundPlayerControl soundPlayer;
    private View separator;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private ImageButton pauseResumeButton, stopButton;
    private boolean userSeeking;
    private Formatter formatter;
    private StringBuilder formatBuilder;
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                case USER_INTERACTION:
                    hide();
                    break;
                case UPDATE_PROGRESS:
                    pos = updateProgress();
                    // Because && binds tighter than ||, the tick reschedules either when not
                    // dragging, visible and playing, or whenever updateProgress returned 0, which
                    // includes any paused state. The delay aligns with the next whole second of
                    // playback: for example, pos 2350 gives 650 ms, so the next tick lands near
                    // 3000.
                    if (!userSeeking && getVisibility() == View.VISIBLE && soundPlayer.isPlaying() || pos == 0) {
                        msg = obtainMessage(UPDATE_PROGRESS);
                        sendMessageDelayed(msg, 1000 - pos % 1000);
                    }
                    break;
            }
        }
    };
    /**
     * Stops the player, then hide() stops it again and removes pending progress ticks.
     */
    private OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            soundPlayer.stop();
            hide();
        }
    };
    /**
     * Set by each constructor and attached to the button in initViews, so it is in place before
     * show() binds the button.
     */
    private OnClickListener pauseResumeClickListener;

    public SoundControllerView(Context context) {
        super(context);
        pauseResumeClickListener = PauseResumeClickListener.create(this);
        inflate(getContext(), R.layout.view_sound_controller, this);
    }

    public SoundControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pauseResumeClickListener = PauseResumeFallbackClickListener.create(this);
        inflate(getContext(), R.layout.view_sound_controller, this);
    }

    public SoundControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pauseResumeClickListener = PauseResumeBoundClickListener.create(this);
        inflate(getContext(), R.layout.view_sound_controller, this);
    }

    /**
     * Formats the time in millis to a string.
     * @param timeMs The time to format.
     * @return A string in the format 00:00 or 00:00:00
     */
    private String formatTime(int timeMs) {
        // Example: 3725000 ms is 3725 s, which is 1 h, 2 min, 5 s and gives "1:02:05". 65000 ms
        // gives "01:05". Hours are not wrapped.
        int totalSeconds =  timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;
        // formatter appends to formatBuilder, so clearing it first keeps earlier results out of
        // this string.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Handle the event, when the user touches the pauseResume button - toggle playback, update UI
     * and notify timer.
     */
    void onPauseResumeClicked(View view) {
        togglePlayback();
        // Posts an immediate tick so the seek bar and label follow the new state without waiting
        // for a scheduled one.
        messageHandler.sendEmptyMessage(UPDATE_PROGRESS);
    }

    /**
     * Initialize all View-instances.
     */
    private void initViews() {
        // show() calls this every time, so the null checks bind each child and create the
        // Formatter only once.
        if(seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.soundSeekBar);
            seekBar.setOnSeekBarChangeListener(new ProgressSeekListener());
            seekBar.getThumb().setColorFilter(ContextCompat.getColor(getContext(), R.color.greenish), PorterDuff.Mode.MULTIPLY);
            // Progress is in thousandths of the duration; updateProgress and ProgressSeekListener
            // both scale by 1000.
            seekBar.setMax(1000);
        }
        if(stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stopButton);
            stopButton.setOnClickListener(stopClickListener);
        }
        if(pauseResumeButton == null) {
            pauseResumeButton = (ImageButton) findViewById(R.id.pauseResumeButton);
            pauseResumeButton.setOnClickListener(pauseResumeClickListener);
        }
        if(currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.currentTime);
        }
        if(formatter == null) {
            formatBuilder = new StringBuilder();
            formatter = new Formatter(formatBuilder, Locale.getDefault());
        }
        if(separator == null) {
            separator = findViewById(R.id.seperator);
        }
    }

    /**
     * Updates the current play position.
     * @return The updated current position.
     */
    private int updateProgress() {
        int position = 0;
        // Returns 0 and leaves the views untouched when no player is set, the user is dragging, or
        // playback is not running.
        if (soundPlayer != null && !userSeeking && soundPlayer.isPlaying()) {
            position = soundPlayer.getCurrentPosition();
            int duration = soundPlayer.getDuration();
            if (seekBar != null && duration > 0) {
                // The duration > 0 check avoids division by zero. The long math keeps position *
                // 1000 from overflowing int. For example, 15000 of 60000 ms gives progress 250.
                long pos = 1000L * position / duration;
                seekBar.setProgress( (int) pos);
            }

            if(currentTimeView != null) {
                currentTimeView.setText(formatTime(position));
            }

        }

        return position;
    }

    /**
     * Updates the icon on the pauseResume button.
     */
    private void updatePauseResumeIcon() {
        // Needs soundPlayer and pauseResumeButton, so setSoundPlayerControl and a first show()
        // must have run.
        if(soundPlayer.isPlaying()) {
            pauseResumeButton.setBackgroundResource(R.drawable.soundcontroller_pause);
        } else {
            pauseResumeButton.setBackgroundResource(R.drawable.soundcontroller_play);
        }
    }

    private void togglePlayback() {
        if(soundPlayer.isPlaying()) {
            soundPlayer.pause();
        } else {
            soundPlayer.start();
        }
        updatePauseResumeIcon();
    }

    /**
     * Makes the View visible and starts progress update.
     */
    public void show() {
        // Children are bound here, so seekBar and the buttons stay null until the first show().
        initViews();
        setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
        updatePauseResumeIcon();
        messageHandler.sendEmptyMessage(UPDATE_PROGRESS);
    }

    /**
     * Stops playback and hides the View completely.
     */
    public void hide() {
        setVisibility(View.GONE);
        // Removes pending ticks so the update loop stops while the controller is hidden.
        messageHandler.removeMessages(UPDATE_PROGRESS);
        soundPlayer.stop();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if(seekBar != null) {
            // Centers the seek bar vertically on the top edge of layout_controller. It is skipped
            // until show() has bound seekBar.
            seekBar.setY(findViewById(R.id.layout_controller).getY() - seekBar.getHeight()/2);
        }
    }

    /**
     * Set the SoundPlayerControl which provides the methods to control the actual playback.
     */
    public void setSoundPlayerControl(SoundPlayerControl soundPlayer) {
        this.soundPlayer = soundPlayer;
    }

    private class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(!fromUser) {
                // we're not interested in programmatically generated changes to
                // the progress
                return;
            }

            // Maps progress back to milliseconds: 250 of an 8000 ms duration seeks to 2000 ms. The
            // long cast keeps duration * progress within range.
            long newPosition = (long) soundPlayer.getDuration() * progress / 1000L;
            soundPlayer.seekTo((int) newPosition);
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime((int) newPosition));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Halts the update loop so scheduled ticks do not move the thumb during a drag;
            // updateProgress also checks userSeeking.
            userSeeking = true;
            messageHandler.removeMessages(UPDATE_PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            userSeeking = false;
            // The flag is cleared first so updateProgress reads the player again before the loop
            // restarts.
            updateProgress();
            updatePauseResumeIcon();
            messageHandler.sendEmptyMessage(UPDATE_PROGRESS);
        }
    }

    /**
     * Interface which encapsulates handling from SoundPlayer.
     */
    public interface SoundPlayerControl {
        void start();
        void seekTo(int position);
        void stop();
        void pause();
        /**
         * Durations and positions are treated as milliseconds by formatTime and by the seek-bar
         * scaling.
         */
        int getDuration();
        int getCurrentPosition();
        boolean isPlaying();
    }
}
