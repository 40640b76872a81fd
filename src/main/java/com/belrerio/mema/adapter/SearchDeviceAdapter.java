/*
 * Shows found devices as one row per MAC address, re-sorted and redrawn each time a scan result is
 * passed to update. Every row shows the same product icon, taken from
 * Constant.deviceInfoSparseArray using productNo, next to a signal icon graded by the device's
 * RSSI.
 */
package com.belrerio.mema.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.SearchDeviceInfo;
import com.belrerio.mema.utils.Constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchDeviceAdapter extends BaseQuickAdapter<SearchDeviceInfo, BaseViewHolder> {
    /**
     * The adapter's own list of devices. Both update and clearDevices change it and then pass it
     * to setList.
     */
    private final List<SearchDeviceInfo> listValues = new ArrayList<>();

    private String productNo;

    /**
     * Must hold a numeric string before any row binds, because convert parses it with
     * Integer.parseInt.
     */
    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public SearchDeviceAdapter() {
        super(R.layout.item_search_device);
    }

    /**
     * A MAC that is already listed only gets its RSSI refreshed, and its stored name is kept. A
     * new MAC is appended. Either way the list is then sorted by SearchDeviceInfo's natural order.
     */
    public void update(SearchDeviceInfo deviceInfo) {
        int index = -1;
        for (int i = 0; i < listValues.size(); i++) {
            if (deviceInfo.getMac().equals(listValues.get(i).getMac())) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            listValues.add(deviceInfo);
        } else {
            listValues.get(index).setRssi(deviceInfo.getRssi());
        }
        Collections.sort(listValues);
        setList(listValues);
    }

    public void clearDevices() {
        listValues.clear();
        setList(listValues);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, SearchDeviceInfo searchDeviceInfo) {
        ImageView ivDevice = holder.getView(R.id.iv_device);
        TextView tvDeviceName = holder.getView(R.id.tv_device_name);
        ImageView ivDeviceRssi = holder.getView(R.id.iv_device_rssi);
        tvDeviceName.setText(searchDeviceInfo.name);
        ivDevice.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevSearchRes());
        int rssi = searchDeviceInfo.rssi;
        // The bands are 20 apart. For example, -55 fails > -40 but passes > -60, so it gets
        // device_rssi_3. A value of -100 or lower gets device_rssi_0.
        if (rssi > -40) {
            ivDeviceRssi.setImageResource(R.drawable.device_rssi_4);
        } else if (rssi > -60) {
            ivDeviceRssi.setImageResource(R.drawable.device_rssi_3);
        } else if (rssi > -80) {
            ivDeviceRssi.setImageResource(R.drawable.device_rssi_2);
        } else if (rssi > -100) {
            ivDeviceRssi.setImageResource(R.drawable.device_rssi_1);
        } else {
            ivDeviceRssi.setImageResource(R.drawable.device_rssi_0);
        }
    }
}
