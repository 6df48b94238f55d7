/*
 * Builds linear-timed property animators for a round progress selection view, plain views and arc
 * views. Most of them move one named property from its current value to a single target. The
 * marked-area sweep chains a catch-up sweep to 270 degrees with an endless 360-degree loop, and
 * both share one update listener that calls updateMarkedArea on every frame. When a percentage
 * animation ends, it starts the view's marked-area animation before notifying the caller's
 * listener.
 */
package com.dorretec.soundsnip.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dorretec.soundsnip.ui.views.CircleArcView;
import com.dorretec.soundsnip.ui.views.RoundProgressSelectionView;
import com.dorretec.soundsnip.util.math.MathUtils;

public final class AnimationFactory {

    /**
     * The reset and percentage animators call this with the animator that ended; both check for
     * null first, so null may be passed.
     */
    public static interface OnAnimationFinishedListener {
        public void onAnimationFinished(Animator animator);
    }

    public static Animator createResetPercentageAnimator(final RoundProgressSelectionView view, long duration, final OnAnimationFinishedListener listener) {
        // With a single target value, the animator reads the view's current selectedPercentage as
        // its start, so it runs from wherever the view is now down to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "selectedPercentage",  0.0f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so the listener fires on
                // cancellation too.
                if(listener != null) {
                    listener.onAnimationFinished(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return animator;
    }

    /**
     * Fades in over one second, waits delay ms, then fades out over one second; for example, a
     * delay of 3000 gives 5000 ms in all.
     */
    public static AnimatorSet createFadeSequence(final View view, long delay) {
        ObjectAnimator fadeIn = createAlphaAnimator(view, 1.0f, 1000);
        Animator fadeOut = createAlphaAnimator(view, 0.0f, 1000);
        fadeOut.setStartDelay(delay);
        AnimatorSet sequence = new AnimatorSet();
        sequence.playSequentially(fadeIn, fadeOut);
        sequence.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Shown before the fade-in so the alpha change is visible, and set invisible at
                // the end once alpha has reached 0.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return sequence;
    }

    public static AnimatorSet createMarkableAreaSweep(RoundProgressSelectionView view,
                                         float percentageToReach,
                                         long duration) {
        // Converts the fraction to degrees and shifts it back by 90 to get the end angle the sweep
        // starts from; for example, 0.25 gives 90 and then 0.
        float startAngle = 360f * percentageToReach;
        float sweepTo270 = startAngle - 90;
        ValueAnimator.AnimatorUpdateListener markedAreaUpdateListener = MarkedAreaUpdateListener.create(view);
        ObjectAnimator initialSweepToTheMax = ObjectAnimator.ofFloat(view, "markableAreaEndAngle", sweepTo270, 270);
        initialSweepToTheMax.setInterpolator(new LinearInterpolator());
        initialSweepToTheMax.addUpdateListener(markedAreaUpdateListener);
        // The catch-up covers 360 × (1 − p) degrees in duration × (1 − p) ms, the same rate as the
        // loop's 360 degrees per duration. For example, p 0.25 with 4000 ms sweeps from 0 to 270
        // in 3000 ms.
        float factor = Math.max(1f - percentageToReach, 0f);
        long initialDuration = (long) (duration * factor);
        initialSweepToTheMax.setDuration(initialDuration);

        // The target given here is replaced by setFloatValues below; the loop restarts at its
        // start value after each pass and never ends on its own.
        ObjectAnimator sweepFullLoop = ObjectAnimator.ofFloat(view, "markableAreaEndAngle", 0);
        sweepFullLoop.setRepeatCount(ValueAnimator.INFINITE);
        sweepFullLoop.setRepeatMode(ValueAnimator.RESTART);
        sweepFullLoop.setInterpolator(new LinearInterpolator());
        sweepFullLoop.addUpdateListener(markedAreaUpdateListener);
        sweepFullLoop.setDuration(duration);

        AnimatorSet animatorSet = new AnimatorSet();
        // A fraction of 1 or more skips the catch-up and loops one to two turns past the shifted
        // angle; for example, p 1 gives 630 to 990.
        if(percentageToReach >= 1) {
            sweepFullLoop.setFloatValues(sweepTo270 + 360, sweepTo270 + 720);
            animatorSet.playSequentially(sweepFullLoop);
        }
        else {
            // The loop starts at the 270 that the catch-up reaches, running 270 to 630 on each
            // pass, so the angle does not jump between the two animators.
            sweepFullLoop.setFloatValues(270, 270 + 360);
            animatorSet.playSequentially(initialSweepToTheMax, sweepFullLoop);
        }
        return animatorSet;
    }

    public static AnimatorSet createPercentageAnimator(final RoundProgressSelectionView view, float percentageToReach, long duration, final OnAnimationFinishedListener listener) {
        float progress = percentageToReach;
        // A target that MathUtils treats as within 0.1 of full is set to exactly 1.
        if (MathUtils.isApproximatelyEqual(1.0f, percentageToReach, 0.1f)) {
            progress = 1.0f;
        }
        ObjectAnimator percentageAnimator = ObjectAnimator.ofFloat(view, "selectedPercentage", progress);
        percentageAnimator.setInterpolator(new LinearInterpolator());
        percentageAnimator.setDuration(duration);
        percentageAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs before the caller's listener, including after a cancel, because end is
                // reported then too.
                view.animateMarkedArea();
                if(listener != null) {
                    listener.onAnimationFinished(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet percentageAnimatorSet = new AnimatorSet();
        percentageAnimatorSet.playSequentially(percentageAnimator);
        return percentageAnimatorSet;
    }

    public static ObjectAnimator createAlphaAnimator(View view, float destAlpha, int durationMs) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", destAlpha);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setDuration(durationMs);
        return alphaAnimator;
    }

    public static ObjectAnimator createColorAnimator(final CircleArcView circleView, int destColor, int durationMs) {
        ObjectAnimator animator = ObjectAnimator.ofInt(circleView, "color", destColor);
        // ArgbEvaluator blends each colour channel separately instead of interpolating the packed
        // int.
        animator.setEvaluator(new ArgbEvaluator());
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(durationMs);
        return animator;
    }

    /**
     * Helper to update the marked area in the {@link RoundProgressSelectionView} as the
     * sweep animation is being performed. This method is invoked from a
     * {@link com.dorretec.soundsnip.animation.MarkedAreaUpdateListener}
     */
    static void updateMarkedArea(RoundProgressSelectionView view, ValueAnimator animation){
        // While touching or animating, the marked start is left alone and the end keeps growing;
        // once they are a full turn apart, for example start 270 and end 630, the percentage
        // becomes 1.
        if ((view.isTouching()) || (view.isAnimating())) {
            if(view.getMarkableAreaEndAngle() - view.getMarkedAreaStartAngle() >= 360) {
                view.setSelectedPercentage(1);
            }
        }
        else {
            // Otherwise the start follows the end, so the gap between them stays zero.
            view.setMarkedAreaStartAngle(view.getMarkableAreaEndAngle());
        }
    }
}
