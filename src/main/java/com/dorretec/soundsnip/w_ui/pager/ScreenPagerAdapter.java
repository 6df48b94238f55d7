/*
 * Supplies one page to the watch pager; getItem ignores the position and returns a new
 * CapturePageFragment each time it is called.
 */
package com.dorretec.soundsnip.w_ui.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The watch's pages: the capture screen.
 */
public class ScreenPagerAdapter extends FragmentPagerAdapter {

    public ScreenPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new CapturePageFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
