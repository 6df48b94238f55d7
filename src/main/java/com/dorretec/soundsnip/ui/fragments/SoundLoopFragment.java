/*
 * Runs the loop screen. On start it makes sure audio-recording permission is held, starts
 * SoundLoopService if the SoundLoop singleton is not running, and animates a ring showing how full
 * the loop buffer is. A capture starts either by dragging on the ring, which turns the chosen
 * share of the loop length into seconds, or by tapping the capture button, which first animates
 * the ring to a default duration. Both paths end in startCapture, which sends an intent to
 * SoundCaptureService. While the fragment is resumed, a broadcast receiver counts captures, shows
 * remaining free snips and returns to the list when no snips remain.
 */
package com.dorretec.soundsnip.ui.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.analytics.AnalyticsApplication;
import com.dorretec.soundsnip.analytics.AnalyticsTracker;
import com.dorretec.soundsnip.animation.AnimationFactory;
import com.dorretec.soundsnip.storage.prefs.AppSettings;
import com.dorretec.soundsnip.storage.prefs.SnipLimits;
import com.dorretec.soundsnip.recording.SoundLoop;
import com.dorretec.soundsnip.services.SoundCaptureService;
import com.dorretec.soundsnip.services.SoundLoopService;
import com.dorretec.soundsnip.ui.controller.CaptureTimeSteps;
import com.dorretec.soundsnip.ui.controller.PlaybackStateListener;
import com.dorretec.soundsnip.ui.dialogs2.UsageAccessDialog;
import com.dorretec.soundsnip.ui.views.CounterView;
import com.dorretec.soundsnip.ui.views.ExplanationView;
import com.dorretec.soundsnip.ui.views.RoundProgressSelectionView;
import com.dorretec.soundsnip.util.FormatUtils;
import com.dorretec.soundsnip.util.PermissionUtils;
import com.dorretec.soundsnip.util.math.MathUtils;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Displays a picker, we can use to quickly start a SoundLoop.
 */
public class SoundLoopFragment extends AnalyticsFragment {
    private TextView descriptionView;
    private View soundLoopLayout;
    private CounterView newSoundsCounter;
    /**
     * Kept so that showUsageAccessDialog can skip making a new dialog while the last one is
     * visible.
     */
    private UsageAccessDialog usageAccessDialog;
    private SoundLoop soundLoop = SoundLoop.getInstance();
    /**
     * Created with the fragment; onStop removes every callback posted to it.
     */
    private Handler handler = new Handler();
    private ImageView signRotateView;
    private TextView durationView;
    private RoundProgressSelectionView captureTimeSelection;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver soundLoopReceiver;
    private AnalyticsTracker analyticsTracker;
    private ImageButton captureButton;
    /**
     * Holds the running sweep so that updateProgressRing can cancel it before starting the next
     * one.
     */
    private AnimatorSet progressAnimator;

    /**
     * When RECORD_AUDIO is denied, shows a toast and opens the app settings page. Otherwise it
     * starts SoundCaptureService with the capture action, the origin code under
     * INTENT_SOURCE_NAME, and the seconds as the chunk-count extra; ring selections pass origin 4,
     * and the button animation passes origin 3.
     */
    private void startCapture(int seconds, int capturePathOrigin) {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(getActivity(), "SoundSnip does not have the permission to record audio :(" +
                    " You can allow it in the settings.", Toast.LENGTH_LONG).show();

            PermissionUtils.openAppSettings(getActivity());
        } else {
            Intent startIntent = new Intent(getActivity(), SoundCaptureService.class);
            startIntent.setAction(getString(R.string.intentaction_invokecapturesound));
            startIntent.putExtra("INTENT_SOURCE_NAME", capturePathOrigin);
            startIntent.putExtra(getString(R.string.intent_extra_numberofchunks), seconds);

            getActivity().startService(startIntent);
        }
    }

    /**
     * Does nothing in landscape. While dragging without a valid selection, the drag hint is shown
     * instead of a time. Otherwise exactly 60 uses the one-minute string, values below 60 use the
     * seconds string, and values above 60 use the general string; for example, 45 formats 45000 ms
     * with the seconds string.
     */
    private void showCaptureDuration(int seconds, boolean isDragging) {
        if (!isLandscape()) {
            descriptionView.setVisibility(View.GONE);
            durationView.setVisibility(View.VISIBLE);

            if (isDragging) {
                rotateSignToFace();
            }

            if (!captureTimeSelection.hasValidSelection() && isDragging) {
                durationView.setText(getString(R.string.description_drag_direction));
            } else {
                int descriptionRes = R.string.description_capture_time;
                if (seconds == 60) {
                    descriptionRes = R.string.description_capture_time_one_minute;
                } else if (seconds <= 60) {
                    descriptionRes = R.string.description_capture_time_seconds;
                }

                String text = getString(descriptionRes, FormatUtils.formatDuration(seconds * 1000));
                durationView.setText(text);
            }
        }
    }

    public static SoundLoopFragment newInstance() {
        return new SoundLoopFragment();
    }

    private void showUsageAccessDialog() {
        // Needs API 21 or higher, missing usage-stats access, and no earlier dialog currently
        // visible; each time these hold, a new dialog replaces the stored one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !PermissionUtils.hasUsageStatsPermission(getActivity()) &&
                (usageAccessDialog == null || !usageAccessDialog.isVisible())) {
            usageAccessDialog = new UsageAccessDialog();
            usageAccessDialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Without RECORD_AUDIO, the ring is hidden and the permission is requested with code 1, and
     * onRequestPermissionsResult calls startLoop again once it is granted. With the permission,
     * the ring is redrawn and environment monitoring follows the usage-stats permission; the
     * service is started only if the loop is not already running.
     */
    private void startLoop() {
        if (!PermissionUtils.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            captureTimeSelection.setVisibility(View.INVISIBLE);
            PermissionUtils.requestPermissionIfNeeded(getActivity(), Manifest.permission.RECORD_AUDIO, 1);
        } else {
            updateProgressRing();
            SoundLoopService.setEnvironmentMonitoring(PermissionUtils.hasUsageStatsPermission(getActivity()));

            if (!soundLoop.isRunning()) {
                showUsageAccessDialog();

                Intent intent = new Intent(getActivity(), SoundLoopService.class);
                intent.putExtra(getString(R.string.intent_extra_source), getString(R.string.analytics_dimension_source_soundloop_screen));
                getActivity().startService(intent);
            }
        }
    }

    /**
     * In portrait the description fades in only when the duration label is not showing, so a
     * visible duration stays uncovered.
     */
    private void updateDescriptionVisibility() {
        if (isLandscape()) {
            descriptionView.setVisibility(View.GONE);
            signRotateView.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
        } else {
            if (durationView.getVisibility() != View.VISIBLE) {
                fadeInDescription();
            }
        }
    }

    private void fadeInDescription() {
        AnimationFactory.createFadeSequence(descriptionView, 25000).start();
    }

    /**
     * The ring is reset and any earlier sweep cancelled, so two animators never drive it at once.
     * The mark is the buffered share of the maximum length. When that share is exactly 1.0, the
     * mark becomes 1 plus the fraction of the current lap, which lies in [1, 2); for example, a
     * 300000 ms maximum with 450000 ms running gives 1.5 % 1 = 0.5, so the mark is 1.5.
     */
    private void updateProgressRing() {
        captureTimeSelection.setVisibility(View.VISIBLE);
        captureTimeSelection.resetAngles();

        if (progressAnimator != null) {
            progressAnimator.cancel();
        }

        float percentageToMark = soundLoop.getBufferedDurationMillis(getActivity()) / (float) soundLoop.getMaxDurationMillis(getActivity());
        // Buffer might be full already, so derive the position from the time running.
        if (percentageToMark == 1.0F) {
            float timeRunning = System.currentTimeMillis() - soundLoop.getStartTimeMillis();
            percentageToMark = ((timeRunning / soundLoop.getMaxDurationMillis(getActivity())) % 1.0F) + 1.0F;
        }
        progressAnimator = AnimationFactory.createMarkableAreaSweep(captureTimeSelection, percentageToMark, soundLoop.getMaxDurationMillis(getActivity()));
        progressAnimator.start();
    }

    private void showRemainingSnipsSnackbar() {
        int remainingSnips = SnipLimits.getRemainingSnips(getActivity());
        // The snackbar needs at least one snip left, premium not unlocked, and the prefs allowing
        // it; the count fills the plural string, which in turn fills the notification text.
        boolean freeSnipsRemain = remainingSnips > 0 && !SnipLimits.isPremiumUnlocked(getActivity());
        if (freeSnipsRemain && SnipLimits.shouldShowRemainingSnips(getActivity())) {
            String plural = getActivity().getResources().getQuantityString(R.plurals.plural_snips, remainingSnips, remainingSnips);
            String text = getActivity().getString(R.string.notification_text_remainingsnips, plural);

            Snackbar.make(soundLoopLayout, text, Snackbar.LENGTH_SHORT).show();
        }
    }

    private void scheduleHideDescription() {
        // Hides the duration label and sign 1000 ms later, unless onStop drops it first.
        handler.postDelayed(HideDescriptionRunnable.of(this), 1000);
    }

    private void stopLoopService() {
        // Stopping goes through startService with the stop action, so the running service receives
        // the request as an intent.
        Intent stopIntent = new Intent(getActivity(), SoundLoopService.class);
        stopIntent.setAction(getString(R.string.intentaction_invokestopservice));
        getActivity().startService(stopIntent);
    }

    private void openSoundList() {
        ((PlaybackStateListener) getActivity()).onStateChanged(2, true);
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The sign is mirrored when the markable area's end angle, raised once by 360 if negative,
     * falls below 180 after modulo 360. For example, 90 mirrors it, while -90 becomes 270 and
     * stays unmirrored.
     */
    private void rotateSignToFace() {
        float angle = captureTimeSelection.getMarkableAreaEndAngle();
        float positiveAngle = angle < 0 ? angle + 360.0F : angle;
        boolean pointingLeft = positiveAngle % 360.0F < 180.0F;
        if (pointingLeft) {
            signRotateView.setScaleX(-1);
        } else {
            signRotateView.setScaleX(1);
        }
        signRotateView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onExplanationConfirmed() {
        super.onExplanationConfirmed();
    }

    @Override
    protected ExplanationView getExplanationView() {
        return null;
    }

    /**
     * Reached through HideDescriptionRunnable once the delay from scheduleHideDescription has
     * passed.
     */
    final void hideDescription() {
        durationView.setVisibility(View.GONE);
        signRotateView.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The description is only hidden on turning to landscape; it is not shown again here on
        // turning back to portrait.
        if (isLandscape()) {
            descriptionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must be an AnalyticsApplication or this cast fails.
        analyticsTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();

        soundLoopReceiver = new SoundLoopReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_soundloop, container, false);

        soundLoopLayout = rootView.findViewById(R.id.layout_soundloop);

        newSoundsCounter = (CounterView) rootView.findViewById(R.id.textview_newsounds_cnt);

        View stopLoopingButton = rootView.findViewById(R.id.button_stop_looping);
        stopLoopingButton.setOnClickListener(new StopLoopingClickListener());

        rootView.findViewById(R.id.button_to_soundlist).setOnClickListener(new ToSoundListClickListener());

        descriptionView = (TextView) rootView.findViewById(R.id.textview_description);
        durationView = (TextView) rootView.findViewById(R.id.textview_capture_duration);
        signRotateView = (ImageView) rootView.findViewById(R.id.descriptionSignRotate);

        captureTimeSelection = (RoundProgressSelectionView) rootView.findViewById(R.id.captureTimeSelectionView);
        captureTimeSelection.setSelectListener(new SelectionListener());

        captureButton = (ImageButton) rootView.findViewById(R.id.captureButton);
        // The touch listener runs before the click listener and returns false, so the same tap
        // also reaches CaptureClickListener.
        captureButton.setOnTouchListener(new CaptureTouchListener());
        captureButton.setOnClickListener(new CaptureClickListener());

        return rootView;
    }

    @Override
    public void onPause() {
        try {
            // An IllegalArgumentException from unregistering is printed and swallowed, so
            // super.onPause still runs.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(soundLoopReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results, as when the request is cancelled, are ignored, and only the first result
        // is read. Code 1 reruns startLoop once recording is granted, and code 2 sets environment
        // monitoring to whether usage stats were granted.
        if (grantResults.length != 0) {
            if (requestCode == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLoop();
                }
            } else if (requestCode == 2) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    SoundLoopService.setEnvironmentMonitoring(false);
                    Log.d("SoundLoopFragment", "REQUEST_CODE_USAGE_STATS Permission denied :(");
                } else {
                    SoundLoopService.setEnvironmentMonitoring(true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(getString(R.string.broadcastaction_soundfilesaved));
        filter.addAction(getString(R.string.broadcastaction_sniplimit_reached));
        filter.addAction(getString(R.string.broadcastaction_captureinvoked));
        filter.addAction(getString(R.string.broadcastaction_soundloopservice_started));
        // Registered only while the fragment is resumed, so captures and saves that happen while
        // it is paused are neither counted nor announced.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(soundLoopReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        analyticsTracker.setScreenName(getString(R.string.analytics_screen_soundloop));
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        updateDescriptionVisibility();

        // Every start rechecks the permission, redraws the ring from the current buffer, and
        // starts the service if it is not running.
        startLoop();
    }

    @Override
    public void onStop() {
        if (handler != null) {
            // This drops a pending hideDescription so that it cannot run after the fragment has
            // stopped.
            handler.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }

    private class SelectionListener implements RoundProgressSelectionView.SelectionListener {
        /**
         * Guarantees that at least 5 seconds are recorded.
         *
         * @return the number of seconds which should be recorded
         */
        private int calculateCaptureSeconds(float percentage) {
            // The loop-length setting is multiplied by the selected share, truncated to an int,
            // and rounded to a multiple of the capture time step; for example, a length of 300 at
            // a share of 0.5 gives 150 before rounding.
            return Math.max(5, MathUtils.roundToMultiple((int) (AppSettings.getSoundLoopLength(getActivity()) * percentage),
                    CaptureTimeSteps.getCaptureTimeSteps(getActivity())));
        }

        @Override
        public void onSelected(View view, float percentage) {
            durationView.setVisibility(View.GONE);
            signRotateView.setVisibility(View.GONE);

            int seconds = calculateCaptureSeconds(percentage);

            // The label and sign are already hidden at this point, yet the delayed hide is still
            // scheduled before the capture starts.
            scheduleHideDescription();
            startCapture(seconds, 4);
        }

        @Override
        public void onSelectionCancelled(View view, float percentage) {
            signRotateView.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
        }

        @Override
        public void onSelectionChanged(View view, float percentage) {
            // Runs on every drag change; passing isDragging true lets the label show the drag hint
            // when the selection is not valid.
            rotateSignToFace();
            showCaptureDuration(calculateCaptureSeconds(percentage), true);
        }
    }

    private class ToSoundListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            openSoundList();
        }
    }

    private class CaptureTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                captureTimeSelection.enlargeViews();

                // Shows the buffered whole seconds, capped at the default capture seconds and
                // never below 1; for example, 3400 ms buffered shows 3 if the default is larger,
                // and an empty buffer shows 1.
                int seconds = (int) Math.max(1, Math.min(soundLoop.getBufferedDurationMillis(getActivity()) / 1000,
                        getResources().getInteger(R.integer.setting_soundloop_default_capture_seconds)));
                showCaptureDuration(seconds, false);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // The ring shrinks and the label hides only if the button no longer reports being
                // pressed.
                if (!captureButton.isPressed()) {
                    captureTimeSelection.shrinkViews();
                    durationView.setVisibility(View.GONE);
                }
            }
            return false;
        }
    }

    private class StopLoopingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            stopLoopService();
            openSoundList();
        }
    }

    /**
     * Package-private so that AnimationEndCallback can reach onCaptureAnimationEnd; the private
     * constructor limits creation to this fragment.
     */
    class CaptureClickListener implements View.OnClickListener {
        private CaptureClickListener() {}

        final void onCaptureAnimationEnd(int seconds, Animator animator) {
            startCapture(seconds, 3);
        }

        @Override
        public void onClick(View view) {
            // Ignored while the ring is still animating, so rapid taps do not stack animations.
            // The target share is the default seconds divided by the maximum length in seconds;
            // for example, 30 s against 300000 ms gives 0.1. The ring animates there over 400 ms,
            // then AnimationEndCallback starts a capture with the same number of seconds.
            if (!captureTimeSelection.isAnimating()) {
                int seconds = getResources().getInteger(R.integer.setting_soundloop_default_capture_seconds);
                float percentage = (float) seconds / (soundLoop.getMaxDurationMillis(getActivity()) / 1000);

                captureTimeSelection.enlargeViews();
                AnimationFactory.createPercentageAnimator(captureTimeSelection, percentage, 400, AnimationEndCallback.of(this, seconds)).start();
                scheduleHideDescription();
            }
        }
    }

    private class SoundLoopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(getString(R.string.broadcastaction_captureinvoked))) {
                    // The first capture broadcast reveals the counter, and each capture broadcast
                    // adds one to it.
                    if (newSoundsCounter.getVisibility() == View.GONE) {
                        newSoundsCounter.setVisibility(View.VISIBLE);
                    }
                    newSoundsCounter.increment();
                } else if (action.equals(getString(R.string.broadcastaction_soundfilesaved))) {
                    showRemainingSnipsSnackbar();
                } else if (action.equals(getString(R.string.broadcastaction_soundloopservice_started))) {
                    showRemainingSnipsSnackbar();
                } else if (action.equals(getString(R.string.broadcastaction_sniplimit_reached))) {
                    int remainingSnips = SnipLimits.getRemainingSnips(getActivity());

                    // The screen returns to the list only when fewer than one snip remains.
                    if (remainingSnips < 1) {
                        openSoundList();
                    }
                }
            }
        }
    }
}
