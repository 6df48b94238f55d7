package com.dorretec.soundsnip.util.math;

/** @class Utility class for various math functions that can't be done by existing java math libs. */
public final class MathUtils {


    /** @brief Returns the angle in degrees [0, 360) between the two points in 2D Canvas space
     *
     *  @note The coordinates are all relative to the top left corner of the screen,
     *        and not the center of the screen or whatever else.
     */
    public static double angleBetween(double x1, double y1, double x2, double y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        // The angle is that of point 1 seen from point 2. Screen y grows downward, so angles turn
        // clockwise. Points (0,0) and (1,0) give 180.
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) { angle += 360; }
        return angle;
    }

    /** @brief Returns the angle in degrees measured from origin, wrapped to [0, 360) */
    public static float normalizeAngle(float origin, float angle) {
        // Adding 360 until angle >= origin keeps % from seeing a negative. Origin 90 and angle 45
        // give 405, so the result is 315.
        while (angle < origin) { angle += 360; }
        return (angle - origin) % 360;
    }

    /** @brief Rounds a number to the nearest integer multiple of another number
     *
     *  @param src - The number to round to the nearest multiple of multiplicand
     *  @param multiple  - The multiplicand to round to
     *
     *  @example MathUtils.roundToMultiple(1215, 50) == 1200
     */
    public static int roundToMultiple(int src, int multiple) {
       // Halves round up, so roundToMultiple(1225, 50) is 24.5, then 25, giving 1250.
       return (int) (Math.round((double) src / multiple) * multiple);
    }

    public static boolean isApproximatelyEqual(float a, float b, float epsilon){
      // The comparison is strict, so a difference exactly equal to epsilon counts as unequal.
      return Math.abs(a - b) < epsilon;
    }
}
