/*
 * Supplies three intro page fragments, for pages 0 to 2, to a view pager.
 */
package com.dorretec.soundsnip.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorretec.soundsnip.ui.fragments.IntroPageFragment;

import java.util.ArrayList;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Filled once in the constructor, so getItem returns the same instances rather than new ones.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);

        fragments.add(IntroPageFragment.newInstance(0));
        fragments.add(IntroPageFragment.newInstance(1));
        fragments.add(IntroPageFragment.newInstance(2));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Kept equal to the fragments added above, since getItem would throw for an index past the
        // list.
        return 3;
    }
}
