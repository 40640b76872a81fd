/*
 * Page ids are the fragments' identity hashes, and containsItem searches the current list for one.
 * After the list is refilled, the pager drops pages whose fragment has left and keeps those that
 * stayed, wherever they moved.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * ViewPager2 adapter over the device data pages. The host refills the list and calls
 * notifyDataSetChanged, so each page is keyed by its fragment rather than by position.
 */
public class PageSettingAdapter extends FragmentStateAdapter {

    private final List<Fragment> fragments;

    public PageSettingAdapter(@NonNull FragmentActivity activity, List<Fragment> fragments) {
        super(activity);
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

    @Override
    public long getItemId(int position) {
        // Without this override the id would be the position, and a refilled list would keep the
        // old fragment at a reused position.
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public boolean containsItem(long itemId) {
        for (Fragment f : fragments) {
            if (System.identityHashCode(f) == itemId) {
                return true;
            }
        }
        return false;
    }
}
