/*
 * Feeds ViewPager2 pages, hosted by an activity, from a list of fragments. All page logic is left
 * to FAFAdapter.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * ViewPager2 pages over the given fragments, as FAFAdapter gives them.
 */
public class TeamRankPagerAdapter extends FAFAdapter {

    public TeamRankPagerAdapter(@NonNull FragmentActivity activity, List<Fragment> fragments) {
        super(activity, fragments);
    }
}
