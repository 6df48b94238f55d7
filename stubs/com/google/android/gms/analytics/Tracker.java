// Stand-in for Google Analytics (Tracker): not served by the registry; hits are written to the log instead of the remote service.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/** Sends hits for one tracking id; "sending" logs the hit under tag "GAv4". */
public class Tracker {

    static final String TAG = "GAv4";

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private volatile String screenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    /** Sets the screen name added as "&amp;cd" to later hits; null clears it. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Sends the hit: adds tracking id and current screen name, then logs it unless opted out. */
    public void send(Map<String, String> hit) {
        if (analytics.getAppOptOut()) {
            return;
        }
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (hit != null) {
            fields.putAll(hit);
        }
        fields.put("&tid", trackingId);
        String screen = screenName;
        if (screen != null) {
            fields.put("&cd", screen);
        }
        Log.i(TAG, "Hit: " + fields);
    }
}
