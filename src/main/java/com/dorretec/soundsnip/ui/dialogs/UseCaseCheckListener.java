/*
 * Forwards each check or uncheck of a use-case item to UseCasesDialog.onUseCaseToggled through one
 * shared instance that holds no state.
 */
package com.dorretec.soundsnip.ui.dialogs;

import android.content.DialogInterface;

/**
 * OnMultiChoiceClickListener for the dialog list items of {@link UseCasesDialog}.
 * Singleton.
 */
final class UseCaseCheckListener implements DialogInterface.OnMultiChoiceClickListener {
    /**
     * Created once when the class loads and shared by every UseCasesDialog.
     */
    private static final UseCaseCheckListener INSTANCE = new UseCaseCheckListener();

    private UseCaseCheckListener() {
    }

    public static DialogInterface.OnMultiChoiceClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // The target does nothing; checked items are read from the list view when submit is
        // clicked.
        UseCasesDialog.onUseCaseToggled(dialog, which, isChecked);
    }
}
