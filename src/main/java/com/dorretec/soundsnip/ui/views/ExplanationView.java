package com.dorretec.soundsnip.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.storage.prefs.OnboardingPrefs;

public abstract class ExplanationView extends RelativeLayout {

    private OnClickListener confirmListener;

    public ExplanationView(Context context) {
        super(context);

        // These abstract methods run during super construction, before subclass fields are
        // initialised, so implementations must not rely on their own fields.
        inflateContent();
        bindFinishButton();
    }

    public ExplanationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateContent();
        bindFinishButton();
    }

    /**
     * Reacts to the user confirming the explanation by storing this action to
     * OnboardingPrefs and hiding this view.
     *
     * @param v The calling View which was clicked.
     */
    final void dismiss(View v) {
        setVisibility(View.GONE);
        // The view is recorded as shown before the confirm listener is notified.
        OnboardingPrefs.setElementVisibleOnce(getContext(), getViewName(), true);

        if (confirmListener != null) {
            confirmListener.onClick(v);
        }
    }

    /**
     * Inflates the content of the explanation.
     */
    protected abstract View inflateContent();

    /**
     * Bind the finish button.
     */
    private void bindFinishButton() {
        // This binds R.id.button_hide directly rather than getFinishButton(), so every content
        // layout must contain that id.
        findViewById(R.id.button_hide).setOnClickListener(FinishClickListener.create(this));
    }

    /**
     * @return The View representing the finish button.
     */
    protected abstract View getFinishButton();

    /**
     * Determine whether this explanation was previously shown.
     *
     * @return True if the explanation was shown, false otherwise.
     */
    public boolean wasShown() {
        // Reads the flag that dismiss stores under getViewName().
        return OnboardingPrefs.wasElementVisibleOnce(getContext(), getViewName());
    }

    /**
     * @return The name of the view to be used to store the view state (shown/hidden) via
     * OnboardingPrefs.
     */
    protected abstract String getViewName();

    /**
     * Add a listener for the completion of the explanation.
     *
     * @param clickListener The OnClickListener to be notified of the explanation completion.
     */
    public void setOnExplanationConfirmedListener(OnClickListener clickListener) {
        this.confirmListener = clickListener;
    }
}
