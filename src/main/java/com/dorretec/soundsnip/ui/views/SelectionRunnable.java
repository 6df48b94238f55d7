package com.dorretec.soundsnip.ui.views;

import android.view.View;

/**
     * Runnable that finishes the selection of a touch listener.
     */
    final class SelectionRunnable implements Runnable {
        private final View view;
        private final RoundProgressSelectionView.SelectionTouchListener touchListener;
        /**
         * The touch angle captured at ACTION_UP, not at the moment the runnable runs.
         */
        private final float angle;

        /**
         * @param touchListener SelectionTouchListener The touch handler for the touch events.
         * @param view          The calling view.
         * @param angle         The touch angle.
         */
        private SelectionRunnable(RoundProgressSelectionView.SelectionTouchListener touchListener, View view, float angle) {
            this.touchListener = touchListener;
            this.view = view;
            this.angle = angle;
        }

        /**
         * Create an instance of SelectionRunnable.
         *
         * @param touchListener SelectionTouchListener The touch handler for the touch events.
         * @param view          The calling view.
         * @param angle         The touch angle.
         * @return Runnable An instance of the SelectionRunnable that finishes the selection.
         */
        public static Runnable create(RoundProgressSelectionView.SelectionTouchListener touchListener, View view, float angle) {
            return new SelectionRunnable(touchListener, view, angle);
        }

        @Override
        public void run() {
            // Runs 150 ms after ACTION_UP unless a new ACTION_DOWN removed it from the handler
            // first. It then ends the selection and clears touching.
            touchListener.finishSelection(view, angle);
        }
    }
