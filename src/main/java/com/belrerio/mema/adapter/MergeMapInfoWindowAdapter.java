/*
 * Supplies a custom AMap marker info window that shows the marker's snippet text. Each
 * getInfoWindow call inflates a fresh view, stores its TextView in mTvMsg and then fills it.
 * initView must therefore run before initData.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.belrerio.mema.R;

public class MergeMapInfoWindowAdapter implements AMap.InfoWindowAdapter {

    private final Context mContext;
    /**
     * Replaced on every inflation, so it always points at the most recently built window.
     */
    private TextView mTvMsg;


    @Override
    public View getInfoWindow(Marker marker) {
        View view = initView();
        initData(marker);
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // All content comes from getInfoWindow; this returns no separate contents view.
        return null;
    }

    public MergeMapInfoWindowAdapter(Context context) {
        mContext = context;
    }

    private void initData(Marker marker) {
        String snippet = marker.getSnippet();
        mTvMsg.setText(snippet);
    }

    private View initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_merge_info_window, null);
        mTvMsg = view.findViewById(R.id.tv_msg);
        return view;
    }


}
