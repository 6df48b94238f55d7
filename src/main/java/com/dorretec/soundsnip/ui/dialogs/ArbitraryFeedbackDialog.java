package com.dorretec.soundsnip.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.dorretec.soundsnip.R;

/**
 * Dialog to retrieve free-form user feedback.
 */
public class ArbitraryFeedbackDialog extends DialogFragment {
    /**
     * Argument with the use cases checked in the step before.
     */
    static final String ARG_USE_CASES = "useCases";

    /**
     * Created in onCreateDialog; read only on a button click, after the dialog exists.
     */
    private EditText feedbackInput;
    private FeedbackDialog.FeedbackCallback callback;

    /**
     * Sends the use cases from the arguments. When shown from UseCasesDialog, the callback puts in
     * the list captured at submit time instead.
     */
    private void submitFeedback() {
        if (callback != null) {
            callback.onSubmitted(getArguments().getStringArrayList(ARG_USE_CASES), feedbackInput.getText().toString());
        }
    }

    /**
     * Both buttons submit the typed text, possibly empty, so declining still reports it.
     */
    final void onNegativeClicked(DialogInterface dialog, int which) {
        // Show confirmation dialog and submit the user's feedback
        showConfirmDialog();
        submitFeedback();
    }

    private void showConfirmDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.show(getFragmentManager(), null);
    }

    final void onPositiveClicked(DialogInterface dialog, int which) {
        // Show confirmation dialog and submit the user's feedback
        showConfirmDialog();
        submitFeedback();
    }

    /**
     * Assigned after show(); the fragment transaction runs later, so the callback is set before
     * any button click.
     */
    public void showWithCallback(FragmentManager manager, String tag, FeedbackDialog.FeedbackCallback cb) {
        super.show(manager, tag);
        callback = cb;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        callback = FeedbackDialog.callbackOf(this, callback);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_arbitrary_feedback_title));

        // Set a free-text input as the dialog's content view
        feedbackInput = new EditText(getActivity());
        builder.setView(feedbackInput);

        builder.setPositiveButton(getString(R.string.dialog_arbitrary_feedback_button_ok), ArbitraryFeedbackPositiveListener.create(this));
        builder.setNegativeButton(getString(R.string.dialog_arbitrary_feedback_button_no), ArbitraryFeedbackNegativeListener.create(this));
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // No-op; no state is saved for this dialog.
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here because the dialog exists by now; only the two buttons close it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
    }
}
