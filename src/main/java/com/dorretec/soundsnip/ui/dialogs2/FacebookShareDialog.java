/*
 * Asks the user to confirm a share with an HTML-formatted message and reports the choice to a
 * ShareCallback. The two buttons reach onPositiveClick and onNegativeClick through their listener
 * classes, which call onConfirmed or onCancelled. The callback comes from showWithCallback or, if
 * it is still null at creation, from the host.
 */
package com.dorretec.soundsnip.ui.dialogs2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import com.dorretec.soundsnip.R;

public class FacebookShareDialog extends DialogFragment {
    private ShareCallback callback;

    public FacebookShareDialog() {

    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // A dialog that the system recreated has lost its callback; the host that showed it takes
        // the answer when it is a ShareCallback.
        Object host = getParentFragment() != null ? getParentFragment() : getActivity();
        if (callback == null && host instanceof ShareCallback) {
            callback = (ShareCallback) host;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String message = getString(R.string.dialog_facebook_share_message);

        // On Android N and later the flags overload is used; older versions only have the
        // single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            builder.setMessage(Html.fromHtml(message));
        }

        builder.setPositiveButton(R.string.dialog_facebook_share_ok, ShareConfirmClickListener.create(this));
        builder.setNegativeButton(R.string.dialog_facebook_share_cancel, ShareCancelClickListener.create(this));
        return builder.create();
    }

    /**
     * With no callback the click is a no-op; the dialog still closes, as AlertDialog buttons
     * dismiss it after the listener runs.
     */
    final void onPositiveClick(final DialogInterface dialog, final int which) {
        if (callback != null)
            callback.onConfirmed();
    }

    final void onNegativeClick(final DialogInterface dialog, final int which) {
        if (callback != null)
            callback.onCancelled();
    }

    public void showWithCallback(final FragmentManager fragmentManager, final String tag, final ShareCallback callback) {
        // show only schedules the fragment transaction, so the callback set afterwards is in place
        // before onCreateDialog runs; it is not kept in saved state.
        super.show(fragmentManager, tag);
        this.callback = callback;
    }

    public interface ShareCallback {
        void onConfirmed();
        void onCancelled();
    }
}
