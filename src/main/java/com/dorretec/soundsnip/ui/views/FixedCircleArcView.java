package com.dorretec.soundsnip.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dorretec.soundsnip.StyleableAttributes;

/**
 * An arc view that is positioned by its center angle, with the arc spanning widthAngle degrees.
 */
public class FixedCircleArcView extends CircleArcView {
    private float widthAngle = 10f;

    public FixedCircleArcView(Context context) {
        super(context);
    }

    public FixedCircleArcView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleableAttributes.Styleable.FixedCircleArcView);

        try {
            // The attribute default is 5 degrees. The field default of 10 applies only to the
            // code-only constructor.
            setWidthAngle(typedArray.getFloat(0, 5.0f));
        } finally {
            typedArray.recycle();
        }

    }

    /**
     * The centre of the drawn arc, which a later setWidthAngle does not move.
     */
    public float getAngle() {
        return (getStartAngle() + getEndAngle()) / 2f;

    }

    public float getWidthAngle() {
        return widthAngle;
    }

    /**
     * Centers the arc on value; for example, 90 with width 10 spans 85 to 95.
     */
    public void setAngle(float value) {
        setStartAngle(value - widthAngle / 2f);
        setEndAngle(value + widthAngle / 2f);
    }

    /**
     * Does not move the current start and end angles; they change only on the next setAngle.
     */
    public void setWidthAngle(float value) {
        this.widthAngle = value;
        invalidate();
    }
}
