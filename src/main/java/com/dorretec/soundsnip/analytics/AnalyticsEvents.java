/*
 * Builds Google Analytics event hits and hands them to an AnalyticsTracker, which drops them while
 * the app is opted out. The resource overloads all start from event(), which resolves the action
 * and label string resources through the context. They then add a value, a custom dimension or
 * both before build(). The text variants take the action and label as plain strings instead.
 */
package com.dorretec.soundsnip.analytics;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

/**
 * Builds analytics events: action and label from string resources or text, an optional value and
 * an optional custom dimension.
 */
public final class AnalyticsEvents {

    /**
     * The custom dimensions, each with its index in the analytics property.
     */
    public enum AnalyticsDimension {
        CAPTURED_SNIPS_COUNT(1),
        SOURCE(2),
        TOTAL_RECORDING_TIME(3),
        PLAYED_SNIPS_COUNT(4);

        /**
         * Slot number sent with setCustomDimension; SOURCE, for example, fills dimension 2 of the
         * hit.
         */
        private final int index;

        AnalyticsDimension(int index) {
            this.index = index;
        }
    }

    /**
     * Both ids go through getString, so an id that is not a string resource throws here, before
     * any hit is sent.
     */
    private static HitBuilders.EventBuilder event(Context context, int actionRes, int labelRes) {
        return new HitBuilders.EventBuilder()
                .setAction(context.getString(actionRes))
                .setLabel(context.getString(labelRes));
    }

    public static void trackEvent(AnalyticsTracker tracker, Context context, int actionRes, int labelRes) {
        tracker.send(event(context, actionRes, labelRes).build());
    }

    /**
     * Value and dimension go on one hit, so they arrive together rather than as two events.
     */
    public static void trackEvent(AnalyticsTracker tracker, Context context, int actionRes, int labelRes,
                                  long value, AnalyticsDimension dimension, String dimensionValue) {
        tracker.send(event(context, actionRes, labelRes)
                .setValue(value)
                .setCustomDimension(dimension.index, dimensionValue)
                .build());
    }

    public static void trackEventWithDimension(AnalyticsTracker tracker, Context context, int actionRes,
                                               int labelRes, AnalyticsDimension dimension, String dimensionValue) {
        tracker.send(event(context, actionRes, labelRes)
                .setCustomDimension(dimension.index, dimensionValue)
                .build());
    }

    public static void trackEventWithValue(AnalyticsTracker tracker, Context context, int actionRes, int labelRes,
                                           long value) {
        tracker.send(event(context, actionRes, labelRes).setValue(value).build());
    }

    /**
     * Sends a text the user chose, e.g. a new snip name, as the label.
     */
    public static void trackTextEvent(AnalyticsTracker tracker, Context context, String action, String text) {
        tracker.send(new HitBuilders.EventBuilder().setAction(action).setLabel(text).build());
    }

    /**
     * Sends one event for each entry of the list, the entry being the label.
     */
    public static void sendListEvent(AnalyticsTracker tracker, Context context, String action, ArrayList entries) {
        // An empty list sends nothing; each entry becomes its own hit, and String.valueOf turns a
        // null entry into the label "null".
        for (Object entry : entries) {
            trackTextEvent(tracker, context, action, String.valueOf(entry));
        }
    }
}
