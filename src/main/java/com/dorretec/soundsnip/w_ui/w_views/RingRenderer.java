/*
 * Maps a level onto a radius between minRadius and maxRadius, clamping levels outside 0 to
 * maxLevel; e.g. radii 40 to 60 with maxLevel 100 and level 50 give radius 50.
 */
package com.dorretec.soundsnip.w_ui.w_views;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a ring around the button whose radius follows the audio level.
 */
class RingRenderer {
    private float x, y;
    /**
     * maxLevel starts at 1 so that draw divides by a nonzero value before configure is called.
     */
    private int minRadius, maxRadius, maxLevel = 1;

    /**
     * @param maxLevel The level at which the ring reaches maxRadius.
     */
    void configure(float x, float y, int minRadius, int maxRadius, int maxLevel) {
        this.x = x;
        this.y = y;
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
        this.maxLevel = maxLevel;
    }

    void draw(Canvas canvas, int level, Paint paint) {
        float share = Math.min(Math.max(level, 0), maxLevel) / (float) maxLevel;
        canvas.drawCircle(x, y, minRadius + (maxRadius - minRadius) * share, paint);
    }
}
