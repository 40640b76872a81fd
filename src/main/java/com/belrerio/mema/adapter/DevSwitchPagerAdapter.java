/*
 * Adds nothing to LedImagePagerAdapter; the host fragment and the page list are passed straight to
 * it.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * ViewPager2 pages over the given fragments inside a fragment, as LedImagePagerAdapter gives them.
 */
public class DevSwitchPagerAdapter extends LedImagePagerAdapter {

    public DevSwitchPagerAdapter(@NonNull Fragment fragment, List<Fragment> fragments) {
        super(fragment, fragments);
    }
}
