package com.dorretec.soundsnip.ui.dialogs;

import java.util.ArrayList;

/**
 * FeedbackCallback for use inside of {@link UseCasesDialog}.  Used to propagate user feedback
 * to the caller once both pieces of information are known.
 */
final class UseCasesFeedbackCallback implements FeedbackDialog.FeedbackCallback {
    private final UseCasesDialog owner;
    /**
     * Use cases checked at submit time; from onSubmitClicked it may be empty but is never null.
     */
    private final ArrayList selected;

    private UseCasesFeedbackCallback(UseCasesDialog owner, ArrayList selected) {
        this.owner = owner;
        this.selected = selected;
    }

    public static FeedbackDialog.FeedbackCallback create(UseCasesDialog owner, ArrayList selected) {
        return new UseCasesFeedbackCallback(owner, selected);
    }

    @Override
    public void onSubmitted(ArrayList useCases, String feedbackText) {
        // The incoming useCases goes in second place and is not reported; selected is what the
        // owner forwards.
        owner.notifySubmitted(selected, useCases, feedbackText);
    }
}
