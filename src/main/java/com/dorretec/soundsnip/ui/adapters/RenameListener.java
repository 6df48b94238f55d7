/*
 * Ties one snip to the rename dialog's callback, so the name the user picks is applied to that
 * file by the adapter.
 */
package com.dorretec.soundsnip.ui.adapters;

import com.dorretec.soundsnip.soundfile.SoundFile;
import com.dorretec.soundsnip.ui.dialogs2.RenameDialog;

final class RenameListener implements RenameDialog.RenameCallback {

    private final SoundListAdapter adapter;
    private final SoundFile snip;

    private RenameListener(SoundListAdapter adapter, SoundFile item) {
        this.adapter = adapter;
        this.snip = item;
    }

    public static RenameDialog.RenameCallback create(SoundListAdapter adapter, SoundFile item) {
        return new RenameListener(adapter, item);
    }

    @Override
    public void onNameChosen(String chosenName) {
        // The dialog shows names without .wav, and applyRename appends it again before renaming.
        adapter.applyRename(snip, chosenName);
    }
}
