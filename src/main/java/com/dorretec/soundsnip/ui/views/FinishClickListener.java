package com.dorretec.soundsnip.ui.views;

import android.view.View;

/**
 * OnClickListener to react to the user tapping Finish on an ExplanationView.
 */
final class FinishClickListener implements View.OnClickListener {

    private final ExplanationView explanationView;

    private FinishClickListener(ExplanationView explanationView) {
        this.explanationView = explanationView;
    }

    /**
     * @param explanationView The explanationview who is calling dismiss().
     * @return A new instance of FinishClickListener to notify the parent of a user interaction.
     */
    public static View.OnClickListener create(ExplanationView explanationView) {
        return new FinishClickListener(explanationView);
    }

    @Override
    public void onClick(View v) {
        // Hides the view, records it as shown and notifies the confirm listener.
        explanationView.dismiss(v);
    }
}
