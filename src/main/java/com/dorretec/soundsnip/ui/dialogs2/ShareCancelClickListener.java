/*
 * Forwards the negative button click of the share dialog to FacebookShareDialog.onNegativeClick,
 * which reports onCancelled to the callback when one is set.
 */
package com.dorretec.soundsnip.ui.dialogs2;

import android.content.DialogInterface;

/**
 * An {@link DialogInterface.OnClickListener} that calls the singular method
 * {@link FacebookShareDialog#onNegativeClick(DialogInterface, int)}.
 */
final class ShareCancelClickListener implements DialogInterface.OnClickListener {

    private final FacebookShareDialog fragment;

    private ShareCancelClickListener(final FacebookShareDialog fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call makes a listener tied to one fragment instance.
     */
    public static DialogInterface.OnClickListener create(final FacebookShareDialog fragment) {
        return new ShareCancelClickListener(fragment);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.fragment.onNegativeClick(dialog, which);
    }
}
