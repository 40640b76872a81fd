/*
 * Inflates fm_last_time_point as a static page of the route interest-point pager; no views are
 * bound.
 */
package com.belrerio.mema.ui.route;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;

public class LastTimePointFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot stays false because the pager's fragment manager adds the view to
        // container.
        View mRootView = inflater.inflate(R.layout.fm_last_time_point, container, false);
        return mRootView;
    }
}
