package com.dorretec.soundsnip.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * A button that shows an image centered in a circle. Clicks are ignored if they touch outside the circle.
 */
public class CircleImageButton extends ImageButton {
    private float circleRelativeRadius = 0.8f;

    public CircleImageButton(Context context) {
        super(context);
    }

    public CircleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Compares the distance from the view center against circleRelativeRadius times half the
     * width; the height does not affect the radius. For example, width 100 at 0.8 accepts touches
     * within 40 px of the center.
     */
    private boolean isInsideCircle(float x, float y) {
        return Math.sqrt(Math.pow(x - getWidth() / 2, 2) + Math.pow(y - getHeight() / 2, 2))
                < getWidth() * circleRelativeRadius * 0.5f;
    }

    public float getCircleRelativeRadius() {
        return circleRelativeRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is filtered. Once a press starts inside the circle, its move and up
        // events pass through.
        if ((event.getAction() != MotionEvent.ACTION_DOWN) || isInsideCircle(event.getX(), event.getY())) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * Sets the radius of the clickable circle relative to half the width of the widget. If set to 0.0f,
     * all clicks are ignored. If set to 1.0f, clicks inside the circle touching the left and right
     * edges of the widget are accepted.
     */
    public void setCircleRelativeRadius(float circleRelativeRadius) {
        this.circleRelativeRadius = circleRelativeRadius;
    }
}
