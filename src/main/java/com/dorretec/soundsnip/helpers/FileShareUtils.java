/*
 * Builds intents that pass a snip file to other apps as a file Uri, either through a share chooser
 * or straight to a viewer.
 */
package com.dorretec.soundsnip.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorretec.soundsnip.R;

import java.io.File;

/**
 * Hands a snip file to other apps.
 */
public final class FileShareUtils {

    /**
     * Opens a chooser of apps that can take the file as a stream.
     */
    public static void shareFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/wav");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_chooser_snip)));
    }

    /**
     * Lets an audio player app open the file.
     */
    public static void openWithExternalPlayer(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "audio/*");
        context.startActivity(intent);
    }
}
