/*
 * Shows an integer counter in a TextView inflated from a layout, with text color, text style and a
 * jump animation set by XML attributes. invalidate is overridden to reapply the color and
 * typeface, and onFinishInflate finds the text view and calls it once. Setting or incrementing the
 * value updates the text and, when animated is on, plays the jump animation.
 */
package com.dorretec.soundsnip.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.StyleableAttributes;

/**
 * A view for showing a counter.
 */
public class CounterView extends RelativeLayout {
    private boolean animated;
    private int counterValue;
    private int textColor;
    private int textStyle;
    private TextView valueView;

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_counter, this);
        readAttributes(context, attrs);
        // Resets only the field; the text view keeps its layout text until setCounterValue is
        // called.
        resetCounter();
    }

    /**
     * Read the styled attributes from the XML layout file.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttributes.Styleable.CounterView, 0, 0);

        try {
            // Indices 0, 1 and 2 hold animated, text color and text style, with defaults of true,
            // white and normal.
            animated = a.getBoolean(0, true);
            textColor = a.getColor(1, ContextCompat.getColor(context, R.color.white));
            textStyle = a.getInt(2, Typeface.NORMAL);
        } finally {
            a.recycle();
        }
    }

    private void resetCounter() {
        counterValue = 0;
    }

    /**
     * Increments the counter value by one.
     */
    public void increment() {
        setCounterValue(counterValue + 1);
    }

    public int getCounterValue() {
        return counterValue;
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public void invalidate() {
        super.invalidate();

        if (valueView != null) {
            valueView.setTextColor(textColor);
            // Keeps the current typeface family and applies the configured style, such as bold, to
            // it.
            valueView.setTypeface(valueView.getTypeface(), textStyle);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        valueView = (TextView) findViewById(R.id.textview_countervalue);
        invalidate();
    }

    public void setCounterValue(int value) {
        counterValue = value;
        // Requires valueView to have been set by onFinishInflate.
        valueView.setText(String.valueOf(value));

        if (animated) {
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_jump));
        }
    }

    public void setIsAnimated(boolean animated) {
        this.animated = animated;
    }
}
