/*
 * ViewPager2 adapter that serves pages from a list of prebuilt fragments: createFragment returns
 * the list entry at the given position, and the page count is the list size.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class FAFAdapter extends FragmentStateAdapter {
    /**
     * Kept by reference, so the page count follows the list's current size.
     */
    private final List<Fragment> datas;

    public FAFAdapter(@NonNull FragmentActivity fragment, List<Fragment> datas) {
        super(fragment);
        this.datas = datas;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return datas.get(position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
