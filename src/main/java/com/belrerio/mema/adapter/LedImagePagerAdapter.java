/*
 * Feeds a ViewPager2 from a prebuilt list of fragments, hosted by the given parent fragment.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class LedImagePagerAdapter extends FragmentStateAdapter {

    private final List<Fragment> datas;

    public LedImagePagerAdapter(@NonNull Fragment fragment, List<Fragment> datas) {
        super(fragment);
        this.datas=datas;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
       // Returns the list's own instance for the position rather than building a new fragment.
       return datas.get(position);
    }

    @Override
    public int getItemCount() {
        // Page count follows the list size.
        return datas.size();
    }

}
