/*
 * Forwards a button click on the upgrade prompt to UpgradePromptDialog.dismissOnClick, passing the
 * dialog and button index through unchanged.
 */
package com.dorretec.soundsnip.ui.dialogs2;

import android.content.DialogInterface;

/**
 * An {@link DialogInterface.OnClickListener} that calls the singular method
 * {@link UpgradePromptDialog#dismissOnClick(DialogInterface, int)}.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {

    private final UpgradePromptDialog fragment;

    private DismissClickListener(final UpgradePromptDialog fragment) {
        this.fragment = fragment;
    }

    /**
     * Builds a new listener per fragment because dismissOnClick is an instance method, unlike the
     * static targets that use one shared instance.
     */
    public static DialogInterface.OnClickListener create(final UpgradePromptDialog fragment) {
        return new DismissClickListener(fragment);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        fragment.dismissOnClick(dialog, which);
    }
}
