/*
 * Side menu whose entries swap the main content back to the sound list, open an email chooser for
 * feedback, open settings, open the app's store page and open the premium purchase screen. Each
 * click listener does its action, then logs a tap event through the shared trackTap with a label
 * naming the entry. Both the host activity, used as a Refreshable to redraw after the content
 * swap, and the analytics tracker are taken in onCreate, so the listeners depend on onCreate
 * having run.
 */
package com.dorretec.soundsnip.ui.fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.analytics.AnalyticsApplication;
import com.dorretec.soundsnip.analytics.AnalyticsEvents;
import com.dorretec.soundsnip.analytics.AnalyticsTracker;
import com.dorretec.soundsnip.ui.activities.PurchasePremiumActivity;
import com.dorretec.soundsnip.ui.activities.SettingsActivity;
import com.dorretec.soundsnip.ui.controller.Refreshable;

public class NavigationDrawerFragment extends Fragment {
    /**
     * Taken from the application in onCreate; every tap event is sent through it.
     */
    private AnalyticsTracker tracker;

    /**
     * The host activity, which must implement Refreshable or the cast in onCreate throws.
     */
    private Refreshable host;

    public static NavigationDrawerFragment newInstance() {
        return new NavigationDrawerFragment();
    }

    /**
     * Every event uses the navigation-drawer tap action; only the label resource varies per entry.
     */
    private void trackTap(int analyticsStringResource) {
        AnalyticsEvents.trackEvent(tracker, getActivity(), R.string.analytics_event_action_tap_navigation_drawer, analyticsStringResource);
    }

    private class MySnipsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Replaces whatever is in content_frame with a new sound list and fades between them;
            // committing with state loss allowed avoids an exception when this runs after the
            // activity saved its state, though the swap may then be lost if that state is
            // restored.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                    .replace(R.id.content_frame, SoundListFragment.newInstance()).commitAllowingStateLoss();

            // Trigger the host activity to refresh the content view
            host.refresh();

            trackTap(R.string.analytics_event_label_tapped_mysnips);
        }
    }

    private class EmailClickListener implements View.OnClickListener {

        private void sendFeedbackEmail() {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // Builds a mailto URI for the contact address held in resources, so ACTION_SENDTO
            // offers only email apps.
            Uri uri = Uri.fromParts("mailto", getResources().getString(R.string.contact_email), null);
            intent.setData(uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_intent_subject_sendmail));
            // Wrapped in a chooser so the user picks the mail app each time.
            startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_sendmail)));

            // The tap is logged after the chooser starts, so an exception from startActivity skips
            // the log.
            trackTap(R.string.analytics_event_label_tapped_feedback);
        }

        @Override
        public void onClick(View v) {
            sendFeedbackEmail();
        }
    }

    private class SettingsClickListener implements View.OnClickListener {

        private void openSettings() {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivity(intent);
        }

        @Override
        public void onClick(View v) {
            openSettings();
            trackTap(R.string.analytics_event_label_tapped_settings);
        }
    }

    private class RateClickListener implements View.OnClickListener {

        /**
         * Opens the Play Store app for this package and, if no activity handles the market scheme,
         * the store's web page for the same package.
         */
        private void openStore() {
            final String appPackageName = getActivity().getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                // This second startActivity is not guarded and throws if no browser is installed.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }

        @Override
        public void onClick(View v) {
            openStore();
            // Logged after the store opens, whichever of the two intents was used.
            trackTap(R.string.analytics_event_label_tapped_rateapp);
        }
    }

    private class BuyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), PurchasePremiumActivity.class);
            startActivity(intent);
            trackTap(R.string.analytics_event_label_tapped_upgrade);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the host activity to implement Refreshable, otherwise this cast throws
        // ClassCastException.
        host = (Refreshable) getActivity();
        // Requires the host's Application to be an AnalyticsApplication.
        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentRoot = inflater.inflate(R.layout.navigation_drawer, container, false);

        // Each tap listener is a new object bound to the five sections of the navigation_drawer
        // layout; a missing id would make findViewById return null and throw here.
        fragmentRoot.findViewById(R.id.section_sounds).setOnClickListener(new MySnipsClickListener());
        fragmentRoot.findViewById(R.id.section_email).setOnClickListener(new EmailClickListener());
        fragmentRoot.findViewById(R.id.section_settings).setOnClickListener(new SettingsClickListener());
        fragmentRoot.findViewById(R.id.section_rate).setOnClickListener(new RateClickListener());
        fragmentRoot.findViewById(R.id.section_buy).setOnClickListener(new BuyClickListener());

        return fragmentRoot;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // No-op; no state is saved for this fragment.
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
