/*
 * Draws a filled wedge from startAngle, sweeping endAngle minus startAngle degrees, inside an oval
 * centred in the view and sized by scale. onLayout recomputes the oval, the angle setters only
 * invalidate, and setScale requests a layout so the oval is rebuilt. Color, scale and an optional
 * drop shadow come from XML attributes or setters.
 */
package com.dorretec.soundsnip.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.StyleableAttributes;

/**
 * A view containing a single colored arc.
 */
public class CircleArcView extends FrameLayout {
    protected RectF bounds;
    protected Paint paint;
    private float endAngle;
    private float scale = 1f;
    private boolean shadowEnabled = false;
    private float startAngle;

    public CircleArcView(Context context) {
        super(context);
        initialize();
    }

    public CircleArcView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
        // Attribute indices 0, 1 and 2 are scale, color and shadow, with defaults of 1, white and
        // off.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttributes.Styleable.CircleArcView);

        try {
            setScale(typedArray.getFloat(0, 1f));
            paint.setColor(typedArray.getColor(1, ContextCompat.getColor(context, R.color.white)));
            setShadowEnabled(typedArray.getBoolean(2, false));
        } finally {
            typedArray.recycle();
        }
    }

    private void initialize() {
        // FrameLayout skips onDraw by default; clearing this flag lets the arc be drawn.
        setWillNotDraw(false);
        initPaint();
        bounds = new RectF();
    }

    private void updateBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        // Rebuilds the oval around the centre of the given rectangle at scale times the view size.
        // For example, a 200 by 100 view at scale 0.5 has centre 100,50 and gets the oval 50,25 to
        // 150,75.
        bounds.set(bounds.centerX() - scale * 0.5f * getWidth(), bounds.centerY()
                - scale * 0.5f * getHeight(), bounds.centerX() + scale * 0.5f * getWidth(),
                bounds.centerY() + scale * 0.5f * getHeight());
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
    }

    private int getBackgroundColor() {
        // Only a ColorDrawable background is repainted in onDraw; any other background counts as
        // transparent.
        return getBackground() instanceof ColorDrawable ? ((ColorDrawable) getBackground()).getColor() : Color.TRANSPARENT;
    }

    public int getColor() {
        return paint.getColor();
    }

    public float getEndAngle() {
        return endAngle;
    }

    public Paint getPaint() {
        return paint;
    }

    public float getScale() {
        return scale;
    }

    public float getStartAngle() {
        return startAngle;
    }

    /**
     * Negative when endAngle is below startAngle, and drawArc then sweeps counter-clockwise.
     */
    public float getSweepAngle() {
        return endAngle - startAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(getBackgroundColor());
        // useCenter true joins both ends of the arc to the centre, giving a filled wedge rather
        // than a segment along the rim.
        canvas.drawArc(bounds, startAngle, getSweepAngle(), true, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // onDraw draws in the view's own coordinates, so the bounds start at 0, 0.
        updateBounds(0, 0, right - left, bottom - top);
    }

    /**
     * Unlike the angle setters, this does not invalidate, so the new color appears on the next
     * redraw.
     */
    public void setColor(int value) {
        paint.setColor(value);
    }

    public void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
        invalidate();
    }

    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
    }

    public void setShadowEnabled(boolean enabled) {
        this.shadowEnabled = enabled;

        // Shadow with radius 13, offset 6 down. It is paired with a software layer using this
        // paint; disabling removes both.
        if (enabled) {
            paint.setShadowLayer(13.0f, 0.0f, 6.0f, ContextCompat.getColor(getContext(), R.color.black_very_translucent));
            setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        } else {
            paint.clearShadowLayer();
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }
}
