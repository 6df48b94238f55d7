/*
 * Starts each of the two launch activities under Robolectric and idles the main looper. It then
 * hands the window to Screens.show and checks the first screen. The phone test checks the list in
 * the content frame and the drawer entries; the watch test checks which views show and that
 * start-up launched SyncService.
 */
package com.dorretec.soundsnip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorretec.soundsnip.ui.activities.MainContentActivity;
import com.dorretec.soundsnip.w_sync.SyncService;
import com.dorretec.soundsnip.w_ui.LaunchingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The two programs' starts. Run alone, each prints its first screen's texts and writes a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void phoneApp() throws Exception {
        Activity activity = Robolectric.setupActivity(MainContentActivity.class);
        // setupActivity takes the activity through create, start and resume; idling afterwards
        // runs whatever those steps posted to the main thread before anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        Screens.show(activity, "phone");
        assertTrue(activity.findViewById(R.id.content_frame).findViewById(R.id.listView) != null);
        // The closed drawer holds its entries.
        View drawer = activity.findViewById(R.id.navigation_drawer);
        // findViewById ignores visibility, so the entries can be checked while the drawer stays
        // closed; each must carry non-empty text.
        for (int section : new int[] {R.id.section_sounds, R.id.section_email, R.id.section_settings, R.id.section_rate, R.id.section_buy}) {
            assertTrue(((TextView) drawer.findViewById(section)).getText().length() > 0);
        }
    }

    @Test
    public void watchApp() throws Exception {
        Activity activity = Robolectric.setupActivity(LaunchingActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        Screens.show(activity, "watch");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.capture_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.info_syncstatus).getVisibility());
        // getNextStartedService takes the oldest service start the activity recorded, so
        // SyncService must be the first service started.
        assertEquals(SyncService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
