package com.dorretec.soundsnip.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dorretec.soundsnip.R;

import java.util.ArrayList;

/**
 * Dialog to initiate the feedback process.
 */
public class FeedbackDialog extends DialogFragment {
    /**
     * Passed on unchanged to UseCasesDialog; this dialog never calls it itself.
     */
    private FeedbackCallback callback;

    final void showUseCases(DialogInterface dialog, int which) {
        UseCasesDialog useCasesDialog = new UseCasesDialog();
        useCasesDialog.showWithCallback(getFragmentManager(), null, callback);
    }

    /**
     * Assigned after show(); the transaction commits later, so the OK click already sees the
     * callback.
     */
    public void showWithCallback(FragmentManager manager, String tag, FeedbackCallback cb) {
        super.show(manager, tag);
        callback = cb;
    }

    /**
     * The callback a dialog of the feedback flow was shown with or, for one that the system
     * recreated without it, the fragment that started the flow.
     */
    static FeedbackCallback callbackOf(Fragment dialog, FeedbackCallback callback) {
        if (callback == null && dialog.getParentFragment() instanceof FeedbackCallback) {
            return (FeedbackCallback) dialog.getParentFragment();
        }
        return callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_feedback_title) + "\uD83D\uDC97");
        builder.setMessage(getString(R.string.dialog_feedback_message));
        // OK is the only button and cancelling is disabled in onStart, so the flow always
        // continues to the use cases dialog.
        builder.setPositiveButton(R.string.dialog_feedback_button_ok, FeedbackOkListener.create(this));
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // No-op; no state is saved for this dialog.
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(false);
        // Set once the dialog exists; back and outside taps cannot close it.
        getDialog().setCancelable(false);
    }

    /**
     * Interface for communicating the results of the feedback process.
     */
    public interface FeedbackCallback {
        /**
         * Notifies of the chosen use cases (if any) and the user's free-text feedback (if any).
         */
        void onSubmitted(ArrayList<String> useCases, String feedbackText);
    }
}
