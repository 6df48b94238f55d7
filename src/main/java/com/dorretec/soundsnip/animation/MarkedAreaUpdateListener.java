/*
 * Forwards each frame of the sweep animators it is attached to into
 * AnimationFactory.updateMarkedArea, always for the one view given at creation, so the marked area
 * is kept in step with the end angle.
 */
package com.dorretec.soundsnip.animation;

import android.animation.ValueAnimator;

import com.dorretec.soundsnip.ui.views.RoundProgressSelectionView;

/**
 * An update listener for the AnimatorSet that sweeps the marked area.
 */
final class MarkedAreaUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final RoundProgressSelectionView view;

    private MarkedAreaUpdateListener(RoundProgressSelectionView view) {
        this.view = view;
    }

    public static ValueAnimator.AnimatorUpdateListener create(RoundProgressSelectionView view) {
        return new MarkedAreaUpdateListener(view);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        AnimationFactory.updateMarkedArea(view, animation);
    }
}
