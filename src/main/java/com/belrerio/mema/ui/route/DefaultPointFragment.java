/*
 * Page of the route interest-point pager that inflates fm_default_point and binds its refresh
 * layout and RecyclerView to fields through initView.
 */
package com.belrerio.mema.ui.route;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;

public class DefaultPointFragment extends BaseFragment {

    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fm_default_point, container, false);
        initView(mRootView);
        return mRootView;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
    }

    /**
     * Looks the views up by id in the freshly inflated root, so it must run in onCreateView before
     * that root is returned.
     */
    private void initView(View mRootView) {
        srContent = mRootView.findViewById(R.id.sr_content);
        rvContent = mRootView.findViewById(R.id.rv_content);
    }
}
