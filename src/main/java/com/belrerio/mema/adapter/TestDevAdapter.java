/*
 * Binds debug scan results, showing the device name on one label and the address with signal
 * strength on another. The connect button in the layout is not touched here.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.TestDevInfo;

import java.util.List;

/**
 * Debug scan list: device name, address with signal strength, and a connect button
 * (tv_progress).
 */
public class TestDevAdapter extends BaseQuickAdapter<TestDevInfo, BaseViewHolder> {

    public TestDevAdapter(int layoutResId, List<TestDevInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TestDevInfo item) {
        helper.setText(R.id.tv_name, item.getName());
        // Example: an rssi of -67 appears after the address as "  -67 dBm", with two spaces
        // between the address and the signal.
        helper.setText(R.id.tv_mac, item.getMac() + "  " + item.getRssi() + " dBm");
    }
}
