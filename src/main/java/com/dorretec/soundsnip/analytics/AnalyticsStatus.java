/*
 * Tells whether hits may be sent by asking Google Analytics for the app-wide opt-out flag on every
 * call.
 */
package com.dorretec.soundsnip.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;

public final class AnalyticsStatus {

    /**
     * Analytics is on unless the app has opted out of Google Analytics.
     */
    public static boolean isEnabled(Context context) {
        return !GoogleAnalytics.getInstance(context).getAppOptOut();
    }
}
