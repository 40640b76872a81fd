/*
 * Gives a ViewPager its pages from a list of fragments. All paging behaviour comes from
 * CommunityPagerAdapter; this class only passes its arguments on.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * ViewPager pages over the given fragments, as CommunityPagerAdapter gives them.
 */
public class ShareRecordPicAdapter extends CommunityPagerAdapter {

    public ShareRecordPicAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
