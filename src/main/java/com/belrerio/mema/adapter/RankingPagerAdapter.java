/*
 * Serves the same list-backed pages with either host; the activity form ties the pages to the
 * activity's lifecycle, the fragment form to the fragment's.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * ViewPager2 adapter over the ranking pages, hosted by the ranking screen or the rank tab.
 */
public class RankingPagerAdapter extends FragmentStateAdapter {

    private final List<Fragment> fragments;

    public RankingPagerAdapter(@NonNull FragmentActivity activity, List<Fragment> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    public RankingPagerAdapter(@NonNull Fragment fragment, List<Fragment> fragments) {
        // Used when the pager sits inside a fragment, so its pages live in that fragment's child
        // fragment manager.
        super(fragment);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
