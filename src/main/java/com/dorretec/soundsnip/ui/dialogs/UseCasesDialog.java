package com.dorretec.soundsnip.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.dorretec.soundsnip.R;

import java.util.ArrayList;

/**
 * Dialog to solicit the user intended use cases for Snip.
 */
public class UseCasesDialog extends DialogFragment {
    /**
     * Called on cancel, and through UseCasesFeedbackCallback after the free-text step.
     */
    private FeedbackDialog.FeedbackCallback callback;

    /**
     * Checked positions map by index onto usecases_values, so that array must list items in the
     * same order as the usecases labels. Missing positions read as false; an empty list means
     * nothing was checked.
     */
    private ArrayList<String> getCheckedUseCases() {
        String[] values = getResources().getStringArray(R.array.usecases_values);

        SparseBooleanArray checked = getCheckedPositions();
        ArrayList<String> selectedValues = new ArrayList<>();

        for (int i = 0; i < values.length; i++) {
            if (checked.get(i)) {
                selectedValues.add(values[i]);
            }
        }

        return selectedValues;
    }

    /**
     * Null for both arguments tells the callback the user cancelled.
     */
    final void onCancelClicked(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onSubmitted(null, null);
        }
    }

    /**
     * Reports useCases, the list captured at submit time. When reached from
     * ArbitraryFeedbackDialog, submittedUseCases is the copy from that dialog's arguments.
     */
    void notifySubmitted(ArrayList useCases, ArrayList submittedUseCases, String text) {
        if (callback != null) {
            callback.onSubmitted(useCases, text);
        }
    }

    /**
     * Retrieves a SparseBooleanArray indicating which items in the list view are currently "checked."
     */
    private SparseBooleanArray getCheckedPositions() {
        // Valid only while the dialog is showing; the multi-choice items from onCreateDialog make
        // the list view track checks.
        AlertDialog dialog = (AlertDialog) getDialog();
        ListView listView = dialog.getListView();
        return listView.getCheckedItemPositions();
    }

    /**
     * Selections are captured now, while this dialog's list is still available, and carried in the
     * callback wrapper.
     */
    final void onSubmitClicked(DialogInterface dialog, int which) {
        // Collect the selected use cases
        ArrayList<String> useCases = getCheckedUseCases();

        // Show a dialog for arbitrary feedback
        ArbitraryFeedbackDialog arbitraryFeedbackDialog = new ArbitraryFeedbackDialog();
        // Also kept in the arguments, for a dialog that the system recreates without its callback.
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(ArbitraryFeedbackDialog.ARG_USE_CASES, useCases);
        arbitraryFeedbackDialog.setArguments(arguments);
        arbitraryFeedbackDialog.showWithCallback(getFragmentManager(), null, UseCasesFeedbackCallback.create(this, useCases));
    }

    static void onUseCaseToggled(DialogInterface dialog, int which, boolean isChecked) {
        // No-op; we use getCheckedPositions() instead of tracking SparseBooleanArray state ourselves.
    }

    /**
     * Example: 12 labels get the 10 prefixes on positions 0 to 9, and positions 10 and 11 stay
     * plain. Only display text changes; reported values come from usecases_values.
     */
    private String[] buildUseCaseLabels() {
        String[] labels = getResources().getStringArray(R.array.usecases);

        // Prefix each label with its emoji; labels beyond the emoji list stay unprefixed.
        String[] emojis = {"\uD83C\uDFB7", "\uD83D\uDE02", "\uD83D\uDC6A", "\uD83D\uDCBB", "\uD83D\uDCA1", "\uD83D\uDCD6", "\uD83D\uDC42", "\uD83D\uDC66", "\u2601", "\uD83D\uDC50"};

        for (int i = 0; i < Math.min(labels.length, emojis.length); i++) {
            labels[i] = emojis[i] + " " + labels[i];
        }

        return labels;
    }

    public void showWithCallback(FragmentManager manager, String tag, FeedbackDialog.FeedbackCallback cb) {
        super.show(manager, tag);
        callback = cb;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        callback = FeedbackDialog.callbackOf(this, callback);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Set the dialog title
        builder.setTitle(getString(R.string.dialog_usecases_title));

        String[] useCaseLabels = buildUseCaseLabels();

        // Set the multi-choice list as the dialog's content
        builder.setMultiChoiceItems(useCaseLabels, null, UseCaseCheckListener.getInstance());

        // Add the submit and cancel buttons
        builder.setPositiveButton(R.string.dialog_usecases_button_submit, UseCasesSubmitListener.create(this));
        builder.setNegativeButton(R.string.dialog_usecases_button_cancel, UseCasesCancelListener.create(this));

        // Create the AlertDialog object and return it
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
        // The dialog closes only through Submit or Cancel.
        getDialog().setCancelable(false);
    }
}
