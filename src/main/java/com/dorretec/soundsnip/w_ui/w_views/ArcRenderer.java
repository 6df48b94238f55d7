/*
 * Draws a pie wedge from twelve o'clock that grows with the time since reset() and is full after
 * 600 ms; e.g. 300 ms in, a share of 0.5 gives 180 degrees.
 */
package com.dorretec.soundsnip.w_ui.w_views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

/**
 * Draws one short clockwise sweep around the button, started by reset().
 */
class ArcRenderer {
    private static final long SWEEP_MILLIS = 600;

    private RectF bounds = new RectF();
    /**
     * Starting one sweep in the past makes isActive false before the first reset.
     */
    private long startMillis = -SWEEP_MILLIS;

    void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    void reset() {
        startMillis = SystemClock.uptimeMillis();
    }

    boolean isActive() {
        return SystemClock.uptimeMillis() - startMillis < SWEEP_MILLIS;
    }

    void draw(Canvas canvas, Paint paint) {
        float share = (SystemClock.uptimeMillis() - startMillis) / (float) SWEEP_MILLIS;
        canvas.drawArc(bounds, -90, 360 * Math.min(share, 1f), true, paint);
    }
}
