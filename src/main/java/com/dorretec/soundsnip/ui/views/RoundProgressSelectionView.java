package com.dorretec.soundsnip.ui.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.animation.AnimationFactory;
import com.dorretec.soundsnip.util.math.MathUtils;

/**
 * A View to represent a circular progress bar, which can be marked by dragging across the view
 * at a start angle.
 */
public class RoundProgressSelectionView extends RelativeLayout {

    /**
     * Below this markable sweep in degrees, hasValidSelection accepts 1% instead of 5%.
     */
    private final int minSweepAngle = 35;
    private CircleArcView markedArea, markableArea;
    private FixedCircleArcView selectionView;
    private SelectionHandler selectionHandler;
    private SelectionListener selectListener;
    /**
     * Holds the delayed touch-up runnable. ACTION_DOWN clears it, so a touch that comes back
     * within 150 ms continues the same selection instead of finishing it.
     */
    private Handler handler = new Handler();
    /**
     * While animating, touches are ignored. touching stays true from ACTION_DOWN until the delayed
     * finishSelection has run.
     */
    private boolean animating = false, touching = false;


    public RoundProgressSelectionView(Context context) {
        super(context);

        inflate(getContext(), R.layout.view_round_progress_selection, this);
        initViews();
    }

    public RoundProgressSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.view_round_progress_selection, this);
        initViews();
    }

    /**
     * Computes the angle at the supplied coordinates relative to the center of the View.
     *
     * @param x The x value of the point.
     * @param y The y value of the point.
     * @return The angle between the center of the View and the supplied coordinates.
     */
    private float angleAt(float x, float y) {
        // The centre uses integer halves of the size, so a width of 301 gives a centre x of 150.
        return (float) MathUtils.angleBetween(x, y, getWidth() / 2, getHeight() / 2);
    }


    /**
     * Animate the scale of a view.
     *
     * @param view     The View to animate.
     * @param newScale The goal value of the animation.
     */
    private void animateScale(CircleArcView view, float newScale) {
        // ObjectAnimator finds setScale(float) by the property name "scale", so CircleArcView must
        // keep that setter.
        ObjectAnimator.ofFloat(view, "scale", newScale).setDuration(300L).start();
    }

    /**
     * Binds the views in the layout.
     */
    private void initViews() {
        markableArea = (CircleArcView) findViewById(R.id.markableArea);
        markedArea = (CircleArcView) findViewById(R.id.markedArea);
        selectionView = (FixedCircleArcView) findViewById(R.id.markSelectionView);

        selectionHandler = new DefaultSelectionHandler();
        // Starts with the markable area covering a full 360 degrees, from -90 to 270, and nothing
        // marked.
        resetAngles();
    }

    /**
     * Reset the angles of the markableArea and markedArea.
     */
    public void resetAngles() {
        // Does nothing if the layout lacks either arc view.
        if (markableArea != null && markedArea != null) {
            markableArea.setStartAngle(-90);
            markedArea.setVisibility(INVISIBLE);
            // Sets the end of both arcs, because the marked area shares its end angle with the
            // markable area.
            setMarkableAreaEndAngle(270f);
        }
    }

    /**
     * @return boolean Whether the view is currently being touched.
     */
    public boolean isTouching() {
        return touching;
    }

    /**
     * Determine whether the view is animating currently.
     *
     * @return boolean True if the view is animating, false otherwise.
     */
    public boolean isAnimating() {
        return animating;
    }

    /**
     * Starts the animation of the progress.
     */
    public void animateMarkedArea() {
        // With one value, ObjectAnimator animates from the current value to that value. Both are
        // the current scale here, so the animator only drives the MarkAnimatorListener callbacks
        // over the default duration.
        ObjectAnimator animator = ObjectAnimator.ofFloat(markedArea,
                "scale", markedArea.getScale());
        animator.addListener(new MarkAnimatorListener());
        animator.start();
    }

    /**
     * Scales down the markable and selection view.
     */
    public void shrinkViews() {
        // The marked area is left out here; resetMarkedArea sets its scale to 0.9 directly.
        animateScale(selectionView, 0.9f);
        animateScale(markableArea, 0.9f);
    }

    /**
     * Make the three inner views (selectionview, markable area and marked area) bigger.
     */
    public void enlargeViews() {
        animateScale(selectionView, 0.94f);
        animateScale(markableArea, 0.94f);
        animateScale(markedArea, 0.94f);
    }


    /**
     * @return boolean Whether the selection is large enough for the user to go further.
     */
    public boolean hasValidSelection() {
        float selectedPercentage = getSelectedPercentage();
        // Both percentages are of the full circle. With 360 degrees markable, at least 18 degrees
        // must be marked. With a markable sweep of 30 degrees, 3.6 degrees is enough.
        return (selectedPercentage >= 0.05f || (markableArea.getSweepAngle() < minSweepAngle && selectedPercentage >= 0.01f));
    }

    /**
     * @return float The current endAngle of the markable area.
     */
    public float getMarkableAreaEndAngle() {
        return markableArea.getEndAngle();
    }

    /**
     * @return float The current startAngle of the markable area.
     */
    public float getMarkableAreaStartAngle() {
        return markableArea.getStartAngle();
    }

    /**
     * @return float The current startAngle of the marked area.
     */
    public float getMarkedAreaStartAngle() {
        return markedArea.getStartAngle();
    }

    /**
     * Determines the percentage of the view that is currently selected.
     *
     * @return float The selected percentage of the view.
     */
    public float getSelectedPercentage() {
        // A sweep of 90 gives 0.25. The result is clamped to the range 0 to 1.
        float angle = markedArea.getSweepAngle() / 360f;
        return Math.max(0, Math.min(angle, 1.0f));
    }

    /**
     * Sets the end angle of the markable and marked area.
     *
     * @param endAngle float the end angle of the markable and marked area.
     */
    public void setMarkableAreaEndAngle(float endAngle) {
        // The marked area grows backwards from this shared end angle as its start angle moves.
        markableArea.setEndAngle(endAngle);
        markedArea.setEndAngle(endAngle);
    }

    /**
     * Sets the starting angle of the markable area.
     *
     * @param angle float the startAngle for the markable area.
     */
    public void setMarkableAreaStartAngle(float angle) {
        markableArea.setStartAngle(angle);
    }

    /**
     * Sets the starting angle of the marked area.
     *
     * @param angle float the startAngle for the marked area.
     */
    public void setMarkedAreaStartAngle(float angle) {
        // The selection handle follows the start of the marked area.
        markedArea.setStartAngle(angle);
        selectionView.setAngle(angle);
    }

    /**
     * Sets the listener for the selection view.
     *
     * @param listener SelectionListener The listener for the selection view.
     */
    public void setSelectListener(SelectionListener listener) {
        selectListener = listener;
        selectionHandler = new DefaultSelectionHandler();
        // The touch listener is attached only here, so nothing can be selected until a listener is
        // set.
        markableArea.setOnTouchListener(new SelectionTouchListener());
    }

    /**
     * Sets the progress percentage of the MarkedArea.
     *
     * @param fPercent float The percentage the progressbar has to complete.
     */
    public void setSelectedPercentage(float fPercent) {
        // The sweep is capped at the markable sweep, so marking never extends past the markable
        // start. With end 270, sweep 360 and 0.25, start is 180. With 1.0 and sweep 200, start is
        // 70.
        float startAngle = markableArea.getEndAngle() - Math.min(360f, Math.min(fPercent * 360f, markableArea.getSweepAngle()));
        setMarkedAreaStartAngle(startAngle);
        markedArea.setVisibility(VISIBLE);
    }

    public interface SelectionListener {
        void onSelected(View v, float fSelectedPercentage);

        void onSelectionCancelled(View v, float fSelectedPercentage);

        void onSelectionChanged(View v, float fSelectedPercentage);
    }

    /**
     * Animation Listener which performs several tasks at start and end of the mark animation.
     */
    class MarkAnimatorListener implements Animator.AnimatorListener {
        /**
         * Reset the marked area after Animation completes.
         */
        private void resetMarkedArea() {
            // Returns the marked area to the shrunken scale and resting colour for the next
            // selection.
            markedArea.setScale(0.9f);
            markedArea.setVisibility(INVISIBLE);
            markedArea.setColor(ContextCompat.getColor(getContext(), R.color.greenish));
            shrinkViews();
            // Clearing this flag re-enables touch handling, which has been blocked since
            // onAnimationStart.
            animating = false;
        }

        /**
         * Called when the reset animation has finished.
         */
        final void finishMarkAnimation(Animator animator) {
            resetMarkedArea();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Second stage of the sequence. When the 500 ms reset animator finishes,
            // finishMarkAnimation runs through AnimatorCallbackAdapter.
            AnimationFactory.createResetPercentageAnimator(RoundProgressSelectionView.this,
                    500, AnimatorCallbackAdapter.create(this)).start();
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationStart(Animator animator) {
            animating = true;
            // Turns the marked arc orange over 200 ms while the mark animation runs.
            AnimationFactory.createColorAnimator(markedArea,
                    ContextCompat.getColor(getContext(), R.color.orangish), 200).start();
        }
    }

    /**
     * Handle the touch at a particular angle of the selectionView.
     */
    private class DefaultSelectionHandler implements SelectionHandler {

        /**
         * Determines whether the user is wrapping around the markable area.
         *
         * @param selectedAngle The current standardized angle of the user.
         * @return True if the user has wrapped around the markable area, false otherwise.
         */
        private boolean isWrappingAround(float selectedAngle) {
            // This only counts while less than 90 degrees are marked. A drag past the end then
            // collapses the selection instead of jumping to nearly full.
            return markedArea.getSweepAngle() < 90 &&
                    MathUtils.normalizeAngle(selectedAngle, getMarkableAreaEndAngle()) > 270;
        }

        /**
         * Determines whether the user is touching the end of the markable area.
         *
         * @param selectedAngle The currently selected angle.
         * @return true If the user is touching the end of the markable area, false otherwise.
         */
        private boolean isAtMarkableEnd(float selectedAngle) {
            boolean atEnd;
            float selectedTo = markableArea.getEndAngle();
            selectedAngle = MathUtils.normalizeAngle(selectedAngle, selectedTo);
            // Tolerance in degrees is 5, or 13 when the markable sweep exceeds 100.
            float angleDiff = 5f;

            if (markableArea.getSweepAngle() > 100) {
                angleDiff = 13f;
            }
            atEnd = MathUtils.isApproximatelyEqual(selectedAngle, 360, angleDiff) || MathUtils.isApproximatelyEqual(selectedAngle, 0, angleDiff);

            // Counts as the end either near 0 or 360 with more than 270 degrees marked, or within
            // the tolerance of the markable sweep. With a sweep of 360 and tolerance 13, that
            // means anything above 347.
            atEnd = (atEnd && markedArea.getSweepAngle() > 270) ||
                    (selectedAngle > markableArea.getSweepAngle() - angleDiff);

            return atEnd;
        }

        @Override
        public void onTouchDown(View v, float angle) {
            // Only called on a fresh touch, not on a re-touch within the 150 ms grace period.
            markedArea.setVisibility(VISIBLE);
            enlargeViews();
        }

        @Override
        public void onTouchMove(View v, float angle) {
            float endAngle = getMarkableAreaEndAngle();
            // The listener gets the percentage from before this move is applied.
            float selectedAngle = endAngle - MathUtils.normalizeAngle(angle, endAngle);
            if (selectListener != null) {
                selectListener.onSelectionChanged(v, getSelectedPercentage());
            }

            // Wrapping collapses the marked area to the end angle. Reaching the end snaps it to
            // the whole markable sweep.
            if (isWrappingAround(selectedAngle)) {
                setMarkedAreaStartAngle(markableArea.getEndAngle());
            } else if (isAtMarkableEnd(selectedAngle)) {
                setSelectedPercentage(1.0f);
            } else {
                setMarkedAreaStartAngle(selectedAngle);
            }
        }

        @Override
        public void onTouchUp(View v, float fAngle) {
            // A selection that is too small is hidden and reported as cancelled. Otherwise the
            // mark animation starts and the selection is reported.
            if (!hasValidSelection()) {
                shrinkViews();
                markedArea.setVisibility(INVISIBLE);
                selectListener.onSelectionCancelled(v, getSelectedPercentage());
            } else {
                animateMarkedArea();
                if (selectListener != null) {
                    selectListener.onSelected(v, getSelectedPercentage());
                }
            }
        }
    }

    class SelectionTouchListener implements View.OnTouchListener {
        /**
         * Finishes the selection started by the user.
         *
         * @param v              The calling View.
         * @param normalizedTouchedAngle The touch angle.
         */
        final void finishSelection(View v, float normalizedTouchedAngle) {
            // Runs from SelectionRunnable 150 ms after ACTION_UP.
            selectionHandler.onTouchUp(v, normalizedTouchedAngle);
            touching = false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean bIsTouching = false;

            // While animating, no event is consumed. A false return on ACTION_DOWN means Android
            // sends no further events for that gesture.
            if (selectionHandler != null && !isAnimating()) {
                float fTouchAngle = angleAt(event.getX(), event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // If touching is still true, the earlier up is still pending, and the
                        // touch continues that selection without a new onTouchDown.
                        if (!isTouching()) {
                            selectionHandler.onTouchDown(v, fTouchAngle);
                        }
                        // Drops any pending finishSelection from an earlier ACTION_UP.
                        handler.removeCallbacksAndMessages(null);
                        selectionHandler.onTouchMove(v, fTouchAngle);
                        touching = true;
                        bIsTouching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isTouching()) {
                            // The angle is captured now. The delay leaves room for a quick
                            // re-touch to cancel finishing.
                            handler.postDelayed(SelectionRunnable.create(this, v, fTouchAngle), 150);
                            bIsTouching = true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A parent took the gesture over: the selection ends as cancelled.
                        if (isTouching()) {
                            shrinkViews();
                            markedArea.setVisibility(INVISIBLE);
                            selectListener.onSelectionCancelled(v, getSelectedPercentage());
                            touching = false;
                        }
                        break;
                    // Every other action, ACTION_MOVE included, counts as a move while touching.
                    default:
                        if (isTouching()) {
                            selectionHandler.onTouchMove(v, fTouchAngle);
                            bIsTouching = true;
                        }
                }
            }

            return bIsTouching;
        }
    }

    /**
     * Handles touch events at a given angle.
     */
    private interface SelectionHandler {
        void onTouchDown(View v, float fAngle);

        void onTouchMove(View v, float fAngle);

        void onTouchUp(View v, float fAngle);
    }
}
