/*
 * Inflates fm_award as a static page; no views are looked up or bound.
 */
package com.belrerio.mema.ui.competition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;

public class AwardFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false since the fragment manager itself adds the returned view to
        // container.
        View mRootView = inflater.inflate(R.layout.fm_award, container, false);
        return mRootView;
    }
}
