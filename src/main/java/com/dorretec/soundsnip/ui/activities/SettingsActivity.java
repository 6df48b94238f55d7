/*
 * Places the settings fragment in the window's content view.
 */
package com.dorretec.soundsnip.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.dorretec.soundsnip.ui.fragments.SettingsFragment;

/**
 * Shows the settings.
 */
public class SettingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the restored fragment is already in place.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
