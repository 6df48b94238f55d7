/*
 * Explanation panel for the sound list, built on ExplanationView, which stores its dismissal under
 * the name returned here.
 */
package com.dorretec.soundsnip.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorretec.soundsnip.R;

public class SoundListExplanationView extends ExplanationView {

    public SoundListExplanationView(Context context) {
        super(context);
    }

    public SoundListExplanationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View inflateContent() {
        // Runs from the ExplanationView constructor, whose bindFinishButton then looks up
        // button_hide, so this layout must contain that id.
        return inflate(getContext(), R.layout.view_soundlist_explanation, this);
    }

    @Override
    protected View getFinishButton() {
        return findViewById(R.id.button_hide);
    }

    @Override
    protected String getViewName() {
        // Key under which ExplanationView stores and reads whether this explanation was dismissed.
        return "SoundListExplanationView";
    }
}
