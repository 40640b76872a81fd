package com.belrerio.mema.ui.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.customview.DeviceUpgradeView;
import com.belrerio.mema.utils.Constant;

/**
 * @des 正在OTA升级：设备图片和升级进度
 */
public class UpgradingFragment extends BaseFragment {
    private ImageView ivDevice;
    private DeviceUpgradeView duv;
    private TextView tvProgress;
    /** The last percent reported, kept while the view does not exist yet. */
    private int percent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_upgrading, container, false);
        ivDevice = view.findViewById(R.id.iv_device);
        duv = view.findViewById(R.id.duv);
        tvProgress = view.findViewById(R.id.tv_progress);
        duv.setMax(100);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        String productNo = getArguments() == null ? null : getArguments().getString("productNo");
        if (!TextUtils.isEmpty(productNo)) {
            ivDevice.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevOnRes());
        }
        showProgress();
    }

    /**
     * DFU progress in percent; it may arrive before the page is shown.
     */
    public void upgradeProgress(int percent) {
        this.percent = percent;
        showProgress();
    }

    private void showProgress() {
        if (duv != null) {
            duv.updateProgress(percent);
            tvProgress.setText(percent + "%");
        }
    }
}
