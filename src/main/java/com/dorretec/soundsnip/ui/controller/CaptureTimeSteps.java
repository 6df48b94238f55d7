package com.dorretec.soundsnip.ui.controller;

import android.content.Context;
import android.text.format.DateUtils;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.recording.SoundLoop;

/**
 * Chooses the number of capture time selection steps from the maximum capture duration.
 */
public final class CaptureTimeSteps {
    /**
     * Uses the small step count when the maximum capture duration is three minutes or less (180000
     * ms still counts as small), otherwise the normal count.
     */
    public static int getCaptureTimeSteps(Context context) {
        if (SoundLoop.getInstance().getMaxDurationMillis(context) <= 3 * DateUtils.MINUTE_IN_MILLIS) {
            return context.getResources().getInteger(R.integer.capture_time_selection_steps_small);
        }

        return context.getResources().getInteger(R.integer.capture_time_selection_steps_normal);
    }
}
