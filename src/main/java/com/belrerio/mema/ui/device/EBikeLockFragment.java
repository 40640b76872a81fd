/*
 * Shows a locked e-bike screen: images come from a device table looked up by the productNo
 * argument, with taps for deleting the device or entering a password. The taps post EventBus
 * events instead of opening dialogs themselves.
 */
package com.belrerio.mema.ui.device;

import android.os.Bundle;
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

public class EBikeLockFragment extends BaseFragment {

    private ImageView ivDevice,ivBottomBg;
    private LinearLayout llInputPw;
    private TextView tvDeleteDevice;
    private String productNo;

    /**
     * productNo must be present, numeric and a key in Constant.deviceInfoSparseArray; otherwise
     * parseInt or the lookup result will throw.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        if(getArguments()!=null){
            productNo = getArguments().getString("productNo");
        }

        ivDevice.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevOnRes());
        ivBottomBg.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevHalfRes());

        tvDeleteDevice.setOnClickListener(v -> EventBus.getDefault().post(new ShowDelDevDialogEvent()));

        llInputPw.setOnClickListener(v -> {
            // The password prompt is posted only while the device status equals 3; taps in any
            // other status do nothing.
            if(DeviceController.getInstance().getDeviceStatus()== 3){
                EventBus.getDefault().post(new ShowInputPwDialogEvent());
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_e_bike_lock, container, false);
        initView(view);
        return view;
    }

    /**
     * Fills the view fields that onFragmentFirstVisible reads.
     */
    private void initView(View view) {
        ivDevice=view.findViewById(R.id.iv_device);
        ivBottomBg=view.findViewById(R.id.iv_bottom_bg);
        llInputPw=view.findViewById(R.id.ll_input_pw);
        tvDeleteDevice=view.findViewById(R.id.tv_delete_device);
    }
}
