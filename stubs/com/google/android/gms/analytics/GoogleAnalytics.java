// Stand-in for Google Analytics (GoogleAnalytics): not served by the registry; hands out local trackers.
package com.google.android.gms.analytics;

import android.content.Context;

/** Process-wide analytics entry point creating {@link Tracker}s and holding the opt-out flag. */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private volatile boolean appOptOut;

    private GoogleAnalytics() {
    }

    /** Returns the single instance of this process, creating it on first use. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Creates a tracker sending hits for the given tracking id. */
    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** Whether the app has opted out; opted-out trackers drop their hits. */
    public boolean getAppOptOut() {
        return appOptOut;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }
}
