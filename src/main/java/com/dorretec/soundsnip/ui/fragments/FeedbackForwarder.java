/*
 * Relays a submitted feedback dialog to a SoundListFragment: onSubmitted passes the use-case
 * answers and free text unchanged to sendFeedbackAnalytics, which decides which analytics events
 * to send.
 */
package com.dorretec.soundsnip.ui.fragments;

import com.dorretec.soundsnip.ui.dialogs.FeedbackDialog;

import java.util.ArrayList;

final class FeedbackForwarder implements FeedbackDialog.FeedbackCallback {
    private final SoundListFragment fragment;

    private FeedbackForwarder(SoundListFragment fragment) {
        this.fragment = fragment;
    }

    public static FeedbackDialog.FeedbackCallback of(SoundListFragment fragment) {
        return new FeedbackForwarder(fragment);
    }

    @Override
    public void onSubmitted(ArrayList useCaseAnswers, String arbitraryFeedback) {
        fragment.sendFeedbackAnalytics(useCaseAnswers, arbitraryFeedback);
    }
}
