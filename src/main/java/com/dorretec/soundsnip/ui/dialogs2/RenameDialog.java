/*
 * Builds a reusable rename alert with a text field and a hidden error line, and reports a
 * sanitized, non-clashing name to a RenameCallback. showDialog stores the current name, the
 * existing names and the callback, then shows the alert. On show, RenameDialogShowListener calls
 * bindPositiveButton, whose listener sends clicks to onSubmitClick. A clashing name reveals the
 * error line and keeps the dialog open; any edit hides the error again.
 */
package com.dorretec.soundsnip.ui.dialogs2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.annimon.stream.Stream;
import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.util.FormatUtils;

public class RenameDialog {
    private AlertDialog dialog;
    private EditText input;
    private RenameCallback callback;
    private TextView errorText;
    private String originalName;
    private String[] existingNames;

    public RenameDialog(Context context) {
        buildDialog(context);
    }

    private void buildDialog(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        input = new EditText(context);
        // Input longer than 90 characters is cut at 90, whether typed or pasted, before the
        // watcher sees it.
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(90) });
        input.addTextChangedListener(new FilenameWatcher());
        input.setLines(1);
        layout.addView(input);

        errorText = new TextView(context);
        errorText.setText(R.string.message_filename_exists);
        errorText.setTextColor(Color.RED);
        errorText.setVisibility(View.GONE);
        layout.addView(errorText);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.rename_dialog_title)
                .setView(layout);

        // A null listener still creates the button; its real handler is attached after show so
        // that a rejected name can keep the dialog open.
        builder.setPositiveButton(R.string.rename_dialog_ok_button, null);
        builder.setNegativeButton(R.string.rename_dialog_cancel_button, CancelClickListener.getInstance());
        dialog = builder.create();

        dialog.setOnShowListener(RenameDialogShowListener.create(this));
    }

    /* package */ void bindPositiveButton(DialogInterface dialog) {
        // getButton only returns the button once the dialog is shown, which is why this runs from
        // the show listener; the parameter is not used.
        this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                RenameSubmitListener.create(this)
        );
    }

    /* package */ void onSubmitClick(final View view) {
        String newName = FormatUtils.sanitizeFileName(input.getText().toString(), "");
        if (!isNameAvailable(newName)) {
            errorText.setVisibility(View.VISIBLE);
        } else {
            if (callback != null) {
                callback.onNameChosen(newName);
            }

            dialog.dismiss();
        }
    }

    private boolean isNameAvailable(String newName) {
        // Keeping the current name is always allowed. For example, with original "a" and existing
        // {"a", "b"}, "a" passes, "b" fails and "c" passes.
        if (newName.equals(originalName)) {
            return true;
        }
        // With no list given, every name counts as free.
        if (existingNames != null) {
            if (Stream.of(existingNames)
                    .filter(StringEqualsPredicate.of(newName))
                    .count() != 0
                    ) {
                return false;
            }
        }
        return true;
    }

    /* package */ static void onCancelClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }

    public void showDialog(final String currentName, final String[] existingFilenames, final RenameCallback callback) {
        this.callback = callback;
        existingNames = existingFilenames;
        originalName = currentName;

        // Setting the text fires FilenameWatcher, so an error shown during an earlier use is
        // hidden before the dialog reappears.
        input.setText(currentName);
        dialog.show();
    }

    private class FilenameWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            if (errorText.getVisibility() == View.VISIBLE) {
                errorText.setVisibility(View.GONE);
            }
        }
    }

    public interface RenameCallback {
        void onNameChosen(String nameChosen);
    }
}
