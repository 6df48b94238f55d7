/*
 * Gives every component one shared AnalyticsTracker, made lazily from the application context.
 */
package com.dorretec.soundsnip.analytics;

import android.app.Application;

/**
 * The application; it owns the one AnalyticsTracker that every screen and service reports to.
 */
public class AnalyticsApplication extends Application {
    private AnalyticsTracker tracker;

    /**
     * Created on first use.
     */
    public synchronized AnalyticsTracker getTracker() {
        // Synchronized so that two threads asking at the same time cannot each build their own
        // tracker.
        if (tracker == null) {
            tracker = new AnalyticsTracker(this);
        }
        return tracker;
    }
}
