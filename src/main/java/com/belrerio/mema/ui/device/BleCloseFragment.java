/*
 * Shows a device's image and bottom background for the product number passed in the arguments,
 * plus a delete link that only posts ShowDelDevDialogEvent on the default EventBus for a
 * subscriber to act on. All setup runs once on first visibility, using the views that onCreateView
 * bound.
 */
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
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.eventbus.ShowDelDevDialogEvent;
import com.belrerio.mema.utils.Constant;

import org.greenrobot.eventbus.EventBus;

/**
 * @des 显示关闭状态的Fragment
 */
public class BleCloseFragment extends BaseFragment {

    private ImageView ivDevice;
    private ImageView ivBottomBg;
    private TextView tvDeleteDevice;
    /**
     * Decimal string that Integer.parseInt turns into the key for Constant.deviceInfoSparseArray,
     * so "3" selects entry 3.
     */
    private String productNo;
    private String mac;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ble_close, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        // Without arguments, productNo and mac stay null and the images keep their layout
        // defaults.
        if (getArguments() != null) {
            productNo = getArguments().getString("productNo");
            mac = getArguments().getString("mac");
        }

        //设备图片
        if (!TextUtils.isEmpty(productNo)) {
            ivDevice.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevOnRes());
            ivBottomBg.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevHalfRes());
        }

        // The delete link stays visible when no record matches this user and MAC; only a stored
        // deviceUpdate of 2 hides it.
        DeviceInformationEntity deviceInfoEntity = DbUtils.queryDeviceInfoUnique(getUserId(), mac);
        if (deviceInfoEntity != null && deviceInfoEntity.getDeviceUpdate() == 2) {
            tvDeleteDevice.setVisibility(View.GONE);
        }

        //删除设备
        tvDeleteDevice.setOnClickListener(v -> EventBus.getDefault().post(new ShowDelDevDialogEvent()));
    }

    private void initView(View view) {
        ivDevice = view.findViewById(R.id.iv_device);
        ivBottomBg = view.findViewById(R.id.iv_bottom_bg);
        tvDeleteDevice = view.findViewById(R.id.tv_delete_device);
    }


}
