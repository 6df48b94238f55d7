/*
 * Locates the pending folder under the app's files dir without creating it; getPendingCount counts
 * its entries and gives 0 when the folder does not exist yet, since listFiles then returns null.
 */
package com.dorretec.soundsnip.w_sync;

import android.content.Context;

import java.io.File;

/**
 * The watch keeps captured snips in a folder of its own until they are synced to the phone.
 */
public final class SyncStatus {

    public static File getPendingDir(Context context) {
        return new File(context.getFilesDir(), "pending_snips");
    }

    public static int getPendingCount(Context context) {
        File[] pending = getPendingDir(context).listFiles();
        return pending == null ? 0 : pending.length;
    }
}
