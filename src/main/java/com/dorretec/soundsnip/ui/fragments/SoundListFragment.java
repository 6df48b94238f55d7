/*
 * Shows the audio files under the external storage audio path, plus a button that leads to the
 * loop screen. The list adapter is built only once write-storage permission is held, either
 * directly in onCreateView or later from the permission result. While the fragment is started, a
 * local broadcast receiver refreshes the list when a sound file is saved and restyles the loop
 * button when the loop service stops. Confirming the onboarding explanation brings up either the
 * snip-limit dialog or a one-time feedback dialog and then asks for storage permission. Feedback
 * answers come back through FeedbackForwarder or onSubmitted into sendFeedbackAnalytics.
 */
package com.dorretec.soundsnip.ui.fragments;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.analytics.AnalyticsEvents;
import com.dorretec.soundsnip.analytics.AnalyticsStatus;
import com.dorretec.soundsnip.storage.prefs.OnboardingPrefs;
import com.dorretec.soundsnip.storage.prefs.SnipLimits;
import com.dorretec.soundsnip.storage.prefs.SnipStats;
import com.dorretec.soundsnip.recording.SoundLoop;
import com.dorretec.soundsnip.ui.adapters.SoundListAdapter;
import com.dorretec.soundsnip.ui.controller.PlaybackStateListener;
import com.dorretec.soundsnip.ui.dialogs2.UpgradePromptDialog;
import com.dorretec.soundsnip.ui.dialogs.FeedbackDialog;
import com.dorretec.soundsnip.ui.views.ExplanationView;
import com.dorretec.soundsnip.ui.views.SoundListView;
import com.dorretec.soundsnip.util.PermissionUtils;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

/**
 * Shows a list of all SoundSnip's audio files.
 */
public class SoundListFragment extends AnalyticsFragment implements FeedbackDialog.FeedbackCallback {

    private SoundListView soundListView;
    /**
     * A single instance is made in onCreate and reused; showSnipLimitDialog checks isAdded on it
     * before showing.
     */
    private UpgradePromptDialog snipLimitDialog;
    /**
     * Created lazily on the first onStart and then reused, so onStop unregisters the same object
     * that was registered.
     */
    private BroadcastReceiver soundReceiver;
    /**
     * Stays null until storage permission is granted, and every use checks for null.
     */
    private SoundListAdapter soundListAdapter;
    private View loopButton;
    private ExplanationView explanationsView;

    /**
     * Sends up to three analytics events: a list event for non-empty use-case replies, a text
     * event for non-empty free text, and one summary interaction event if either was given. For
     * example, null replies with non-empty text yield the text event and the summary, while both
     * null or empty yield nothing.
     */
    final void sendFeedbackAnalytics(ArrayList repliesToUseCaseQuestion, String arbitraryFeedback) {
        if (repliesToUseCaseQuestion != null && !repliesToUseCaseQuestion.isEmpty()) {
            AnalyticsEvents.sendListEvent(getTracker(), getActivity(),
                    getString(R.string.analytics_event_action_feedback_usecase_replies),
                    repliesToUseCaseQuestion);
        }

        if (arbitraryFeedback != null && !arbitraryFeedback.isEmpty()) {
            AnalyticsEvents.trackTextEvent(getTracker(), getActivity(),
                    getString(R.string.analytics_event_action_arbitrary_feedback_replies),
                    arbitraryFeedback);
        }

        if ((repliesToUseCaseQuestion != null && !repliesToUseCaseQuestion.isEmpty())
                || (arbitraryFeedback != null && !arbitraryFeedback.isEmpty())) {
            AnalyticsEvents.trackEvent(getTracker(), getActivity(),
                    R.string.analytics_event_action_feedback_interaction,
                    R.string.analytics_event_label_submitted_any_feedback);
        }
    }

    /**
     * Takes the answers of a feedback dialog that the system recreated without its callback.
     */
    @Override
    public void onSubmitted(ArrayList<String> useCases, String feedbackText) {
        sendFeedbackAnalytics(useCases, feedbackText);
    }

    public static SoundListFragment newInstance() {
        return new SoundListFragment();
    }

    /**
     * If the snip-limit notification flag is set, only the snip-limit dialog is shown. Otherwise
     * the feedback dialog is offered only when write-storage permission is already held, so on a
     * first run without that permission no feedback dialog appears from here.
     */
    private void checkStoragePermission() {
        if (OnboardingPrefs.isSnipLimitNotificationShown(getActivity())) {
            showSnipLimitDialog();
        } else {
            // Ask for feedback, once
            if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showFeedbackDialog();
            }
        }
    }

    /**
     * Picks the switch-to-loop background while the SoundLoop singleton reports running, and the
     * start background otherwise.
     */
    private void updateLoopButton() {
        loopButton.setBackgroundResource(SoundLoop.getInstance().isRunning() ? R.drawable.selector_button_switch_to_soundloop : R.drawable.selector_button_start_soundloop);
    }

    /**
     * Builds a new adapter on every call, replacing any earlier one; both onCreateView and
     * loadSounds route here.
     */
    private void setupAdapter() {
        soundListAdapter = new SoundListAdapter(getActivity(), soundListView, getString(R.string.external_storage_audio_path));
        soundListView.setSoundListAdapter(soundListAdapter);
    }

    private void showFeedbackDialog() {
        // Shown at most once while the prefs flag holds: it needs analytics enabled and the flag
        // unset, and the flag is set right after showing, whether or not the user submits.
        if (AnalyticsStatus.isEnabled(getActivity()) && !OnboardingPrefs.wasFeedbackDialogShown(getActivity())) {
            AnalyticsEvents.trackEvent(getTracker(), getActivity(), R.string.analytics_event_action_feedback_interaction, R.string.analytics_event_label_saw_feedback_dialog);
            new FeedbackDialog().showWithCallback(getChildFragmentManager(), null, FeedbackForwarder.of(this));
            OnboardingPrefs.setFeedbackDialogShown(getActivity(), true);
        }
    }

    @Override
    protected void onExplanationConfirmed() {
        super.onExplanationConfirmed();
        // The dialog choice is made before the permission request, so checkStoragePermission sees
        // the permission state from before this request. Request code 1 is the one
        // onRequestPermissionsResult matches.
        checkStoragePermission();
        PermissionUtils.requestPermissionIfNeeded(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
    }

    @Override
    protected ExplanationView getExplanationView() {
        return explanationsView;
    }

    protected void loadSounds() {
        setupAdapter();
    }

    /**
     * Shows the snip limit dialog, unless it is already added.
     */
    private void showSnipLimitDialog() {
        // The one dialog instance must not be shown while it is already added, since show would
        // add the same fragment a second time. After showing, the limit-notification flag is
        // turned off through SnipLimits.
        if (!snipLimitDialog.isAdded()) {
            snipLimitDialog.show(getChildFragmentManager(), getString(R.string.fragmenttag_sniplimitdialog));
            SnipLimits.setShowLimitNotification(getActivity(), false);
        }
    }

    /**
     * The hosting activity must implement PlaybackStateListener or this cast throws
     * ClassCastException; state 1 is passed with true.
     */
    private void showSoundLoopTab() {
        ((PlaybackStateListener) getActivity()).onStateChanged(1, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        snipLimitDialog = new UpgradePromptDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_soundlist, container, false);

        soundListView = (SoundListView) root.findViewById(R.id.listView);
        soundListView.setEmptyView(root.findViewById(R.id.empty));

        explanationsView = (ExplanationView) root.findViewById(R.id.view_explanations);
        loopButton = root.findViewById(R.id.button_startsoundloop);

        loopButton.setOnClickListener(new StartLoopClickListener());

        // Without storage permission no adapter is set here; onRequestPermissionsResult calls
        // loadSounds once permission is granted.
        if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            setupAdapter();
        }

        return root;
    }

    @Override
    public void onDestroy() {
        // The list's player is released before the reference is dropped.
        soundListView.releasePlayer();
        soundListView = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. The loop stops at the first granted write-storage entry,
        // so the adapter is built once; for example, permissions [RECORD_AUDIO,
        // WRITE_EXTERNAL_STORAGE] with results [denied, granted] load sounds on the second pass.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    loadSounds();
                    break;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Files may have been saved while the fragment was stopped and the receiver unregistered,
        // so the list is refreshed on every start.
        if (soundListAdapter != null) {
            soundListAdapter.notifyDataSetChanged();
        }

        if (soundReceiver == null) {
            soundReceiver = new SoundListReceiver();
        }

        IntentFilter intentFilter = new IntentFilter(getString(R.string.broadcastaction_soundfilesaved));
        intentFilter.addAction(getString(R.string.broadcastaction_soundloopservice_stopped));
        // The receiver is registered on each start and unregistered in onStop, so broadcasts
        // arrive only while the fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(soundReceiver, intentFilter);
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The synced-snip notification is cancelled every time the list becomes visible.
        notificationManager.cancel(getResources().getInteger(R.integer.notification_snipsynced_id));

        // Analytics stuff
        getTracker().setScreenName(getString(R.string.analytics_screen_soundlist));
        getTracker().send(new HitBuilders.ScreenViewBuilder().build());

        // Refreshed here because a service-stopped broadcast sent while the fragment was stopped
        // was never received.
        updateLoopButton();
    }

    @Override
    public void onStop() {
        // An IllegalArgumentException from unregistering is printed and swallowed, so super.onStop
        // still runs.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(soundReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    private class SoundListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Intents with a null action, or any action other than the two registered in onStart,
            // are ignored.
            if (action != null) {
                if (action.equals(getString(R.string.broadcastaction_soundfilesaved))) {
                    if (soundListAdapter != null) {
                        soundListAdapter.notifyDataSetChanged();
                    }
                } else if (action.equals(getString(R.string.broadcastaction_soundloopservice_stopped))) {
                    updateLoopButton();
                }
            }
        }
    }

    private class StartLoopClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The snip-limit dialog appears only when the limit is not yet activated and extra
            // snips have been received; in every other case the loop tab opens.
            if (!SnipLimits.isSnipLimitActivated(getActivity()) && SnipStats.hasReceivedExtraSnips(getActivity())) {
                showSnipLimitDialog();
            } else {
                showSoundLoopTab();
            }
        }
    }
}
