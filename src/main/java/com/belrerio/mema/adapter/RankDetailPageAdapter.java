/*
 * Pages come by position from the caller's list, which is stored as given; the wildcard type
 * allows a list of any fragment subclass.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager adapter over the ranking detail pages, one page each; only the shown page is resumed.
 */
public class RankDetailPageAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> fragments;

    public RankDetailPageAdapter(@NonNull FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a page only when it holds none for that position, so list
        // changes are not picked up for pages already made.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
