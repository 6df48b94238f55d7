/*
 * Forwards the positive button click of the usage access dialog to UsageAccessDialog.onGrantClick
 * on the fragment given to create.
 */
package com.dorretec.soundsnip.ui.dialogs2;

import android.content.DialogInterface;

/**
 * An {@link DialogInterface.OnClickListener} that calls the singular method
 * {@link UsageAccessDialog#onGrantClick(DialogInterface, int)}.
 */
final class GrantClickListener implements DialogInterface.OnClickListener {

    /**
     * Set once in the constructor; every click goes to this same fragment instance.
     */
    private final UsageAccessDialog fragment;

    private GrantClickListener(final UsageAccessDialog fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(final UsageAccessDialog fragment) {
        return new GrantClickListener(fragment);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        fragment.onGrantClick(dialog, which);
    }
}
