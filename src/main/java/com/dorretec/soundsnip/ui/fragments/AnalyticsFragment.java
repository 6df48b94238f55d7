/*
 * Base for fragments that use the app's analytics tracker and may show an explanation view before
 * their main content. The tracker is fetched from the application in onCreate and offered to
 * subclasses through getTracker. On every start, a subclass that returns an ExplanationView either
 * gets onExplanationConfirmed at once, when that view reports it was already shown, or has the
 * view made visible with a listener that calls onExplanationConfirmed when the user confirms.
 */
package com.dorretec.soundsnip.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.dorretec.soundsnip.analytics.AnalyticsApplication;
import com.dorretec.soundsnip.analytics.AnalyticsTracker;
import com.dorretec.soundsnip.ui.views.ExplanationView;

// Template for common Fragment logic
public abstract class AnalyticsFragment extends Fragment {
    /**
     * Null until onCreate runs, so subclasses should not call getTracker earlier.
     */
    private AnalyticsTracker tracker;

    private void showExplanationView() {
        final ExplanationView explanationView = getExplanationView();

        if (explanationView != null) {
            explanationView.setOnExplanationConfirmedListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    onExplanationConfirmed();
                }
            });

            explanationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hook called when the explanation is confirmed, or on each start once it has already been
     * shown.
     */
    protected void onExplanationConfirmed() {
        // No-op by default; subclasses can override this
    }

    protected AnalyticsTracker getTracker() {
        return tracker;
    }

    /**
     * Return null to skip the explanation step; onStart then calls neither branch.
     */
    protected abstract ExplanationView getExplanationView();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the host's Application to be an AnalyticsApplication, otherwise this cast
        // throws ClassCastException.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // No-op; no state is saved for this fragment.
    }

    @Override
    public void onStart() {
        super.onStart();

        ExplanationView explanationView = getExplanationView();

        if (explanationView != null) {
            // If we've already shown the view, onExplanationConfirmed -- otherwise show the view.
            if (explanationView.wasShown()) {
                // Runs on every later start, so an override must tolerate repeated calls.
                onExplanationConfirmed();
            } else {
                showExplanationView();
            }
        }
    }
}
