/*
 * Wraps one Google Analytics Tracker made at construction; send checks the opt-out flag for each
 * hit, so opting out takes effect at once.
 */
package com.dorretec.soundsnip.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/**
 * Hands hits to Google Analytics, and drops them while analytics is off.
 */
public class AnalyticsTracker {
    private Context context;
    private Tracker tracker;

    AnalyticsTracker(Context context) {
        this.context = context;
        tracker = GoogleAnalytics.getInstance(context).newTracker(context.getPackageName());
    }

    public void send(Map<String, String> hit) {
        if (AnalyticsStatus.isEnabled(context)) {
            tracker.send(hit);
        }
    }

    /**
     * Screen names are set even while opted out; only send is gated.
     */
    public void setScreenName(String screenName) {
        tracker.setScreenName(screenName);
    }
}
