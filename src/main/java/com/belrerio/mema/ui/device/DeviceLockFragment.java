/*
 * Shows the device image for the product number in the arguments and two actions: delete posts
 * ShowDelDevDialogEvent, and the password row posts ShowInputPwDialogEvent. Both only post on the
 * default EventBus, and a subscriber shows the dialogs. Setup runs once on first visibility.
 */
package com.belrerio.mema.ui.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.eventbus.ShowDelDevDialogEvent;
import com.belrerio.mema.eventbus.ShowInputPwDialogEvent;
import com.belrerio.mema.utils.Constant;

import org.greenrobot.eventbus.EventBus;

/**
 * @des 需要输入密码
 */
public class DeviceLockFragment extends BaseFragment {

    private ImageView ivDevice;
    private ImageView ivBottomBg;
    private LinearLayout llInputPw;
    private TextView tvDeleteDevice;
    private String productNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_device_lock, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        if (getArguments() != null) {
            // Without arguments productNo stays null and the images keep their layout defaults.
            productNo = getArguments().getString("productNo");
        }

        //设备图片
        if (!TextUtils.isEmpty(productNo)) {
            // productNo must parse as an integer; it becomes the key of the
            // Constant.deviceInfoSparseArray entry that supplies both images.
            ivDevice.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevOnRes());
            ivBottomBg.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevHalfRes());
        }

        //删除设备
        tvDeleteDevice.setOnClickListener(v -> EventBus.getDefault().post(new ShowDelDevDialogEvent()));

        //输入密码
        llInputPw.setOnClickListener(v -> {
            // Status is read at tap time, not at setup; the password dialog is requested only
            // while it equals 3, and taps in any other status do nothing.
            if (DeviceController.getInstance().getDeviceStatus() == 3) {
                EventBus.getDefault().post(new ShowInputPwDialogEvent());
            }
        });
    }

    private void initView(View view) {
        ivDevice = view.findViewById(R.id.iv_device);
        ivBottomBg = view.findViewById(R.id.iv_bottom_bg);
        llInputPw = view.findViewById(R.id.ll_input_pw);
        tvDeleteDevice = view.findViewById(R.id.tv_delete_device);
    }
}
