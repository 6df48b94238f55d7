/*
 * Adapts AnimationFactory's finished callback to a
 * RoundProgressSelectionView.MarkAnimatorListener. When the animator passed to the listener
 * finishes, it calls finishMarkAnimation, which resets the marked area, shrinks the views and
 * clears the view's animating flag.
 */
package com.dorretec.soundsnip.ui.views;

import android.animation.Animator;

import com.dorretec.soundsnip.animation.AnimationFactory;

final class AnimatorCallbackAdapter implements AnimationFactory.OnAnimationFinishedListener {
            private final RoundProgressSelectionView.MarkAnimatorListener markListener;

            private AnimatorCallbackAdapter(RoundProgressSelectionView.MarkAnimatorListener markListener) {
                this.markListener = markListener;
            }

            public static AnimationFactory.OnAnimationFinishedListener create(RoundProgressSelectionView.MarkAnimatorListener markListener) {
                return new AnimatorCallbackAdapter(markListener);
            }

            @Override
            public void onAnimationFinished(Animator animator) {
                markListener.finishMarkAnimation(animator);
            }
        }
