/*
 * Holds the attribute-id arrays that the custom views pass to obtainStyledAttributes; a view then
 * reads each value from the returned TypedArray at the position its id has in the array.
 */
package com.dorretec.soundsnip;

/**
 * Attribute sets of the custom views, read by index with obtainStyledAttributes. Each array must
 * be sorted by attribute id, which aapt gives in declaration order in res/values/attrs.xml.
 */
public final class StyleableAttributes {

    public static final class Styleable {
        /** 0 = scale, 1 = arc color, 2 = shadow. */
        public static final int[] CircleArcView = {R.attr.arcScale, R.attr.arcColor, R.attr.arcShadow};
        /** 0 = animated, 1 = text color, 2 = text style. */
        public static final int[] CounterView = {R.attr.counterAnimated, R.attr.counterTextColor, R.attr.counterTextStyle};
        /** 0 = width angle. */
        public static final int[] FixedCircleArcView = {R.attr.arcWidthAngle};
    }
}
