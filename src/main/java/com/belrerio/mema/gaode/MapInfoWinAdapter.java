/*
 * Supplies AMap marker info windows that show the marker's snippet in an inflated layout.
 * getInfoWindow inflates a new view per call, and initView must run before initData because
 * initData writes to the TextView initView stored.
 */
package com.belrerio.mema.gaode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.belrerio.mema.R;

public class MapInfoWinAdapter implements AMap.InfoWindowAdapter {

    private TextView mTvMsg;
    private final Context mContext;

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here leaves the whole window to getInfoWindow.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view = initView();
        //给View填充数据
        initData(marker);
        return view;
    }

    public MapInfoWinAdapter(Context context) {
        mContext = context;
    }

    private void initData(Marker marker) {
        String snippet = marker.getSnippet();
        mTvMsg.setText(snippet);
    }

    private View initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_map_infowindow, null);
        mTvMsg = view.findViewById(R.id.tv_msg);
        return view;
    }
}
