/*
 * Shows a no-network screen whose refresh button asks the host DetailsHomeActivity to fetch its
 * details data again.
 */
package com.belrerio.mema.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;

public class NoNetworkFragment extends BaseFragment {

    private TextView tvRefresh;
    private DetailsHomeActivity activity;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        this.activity = (DetailsHomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_no_network, container, false);

        initView(view);

        return view;

    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The listener is set on first visibility rather than in initView, so tvRefresh must
        // already have been found by onCreateView.
        tvRefresh.setOnClickListener(v -> activity.getDetailsData());
    }

    private void initView(View view) {

        tvRefresh = view.findViewById(R.id.tv_refresh);

    }

}
