/*
 * Hosts the drawer fragment and one content fragment in content_frame. Playback state changes swap
 * that content fragment, refresh closes the drawer, and permission results are passed down to
 * whichever content fragment is showing.
 */
package com.dorretec.soundsnip.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.WindowManager;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.environment.DailyAlarmScheduler;
import com.dorretec.soundsnip.storage.prefs.AppSettings;
import com.dorretec.soundsnip.ui.controller.PlaybackStateListener;
import com.dorretec.soundsnip.ui.controller.Refreshable;
import com.dorretec.soundsnip.ui.fragments.NavigationDrawerFragment;
import com.dorretec.soundsnip.ui.fragments.SoundListFragment;
import com.dorretec.soundsnip.ui.fragments.SoundLoopFragment;

/**
 * The phone app's main screen: the navigation drawer beside the snip list or the sound loop.
 */
public class MainContentActivity extends Activity implements Refreshable, PlaybackStateListener {
    private DrawerLayout drawerLayout;

    /**
     * commitAllowingStateLoss lets a swap go through even after the state has been saved, at the
     * cost that such a swap may be lost if the activity is recreated.
     */
    private void showContent(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // On recreation the fragment manager restores both fragments itself, so adding them again
        // would replace the restored ones.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.navigation_drawer, NavigationDrawerFragment.newInstance())
                    .replace(R.id.content_frame, SoundListFragment.newInstance())
                    .commit();
        }

        // Until a reboot or a settings change, only this start schedules the daily alarm.
        if (AppSettings.isInstantLaunchEnabled(this)) {
            new DailyAlarmScheduler(this).schedule();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both branches run, so a setting turned off since the last resume also clears the flag.
        if (AppSettings.isKeepScreenOn(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void refresh() {
        // closeDrawers closes every drawer in the layout, on whichever side.
        drawerLayout.closeDrawers();
    }

    /**
     * State 1 shows the sound loop, state 2 the snip list.
     */
    @Override
    public void onStateChanged(int state, boolean mayTransitionNow) {
        // Any other state leaves the current content in place.
        if (state == 1) {
            showContent(SoundLoopFragment.newInstance());
        } else if (state == 2) {
            showContent(SoundListFragment.newInstance());
        }
    }

    /**
     * Permission requests go out through ActivityCompat, so their results arrive here; the
     * fragment shown is the one waiting for them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the fragment in content_frame receives the result; when none is there, the result
        // is dropped.
        Fragment content = getFragmentManager().findFragmentById(R.id.content_frame);
        if (content != null) {
            content.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
