/*
 * Displays a device's images, chosen by the product number passed in the fragment arguments.
 */
package com.belrerio.mema.ui.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.utils.Constant;

public class UpgradeFinishFragment extends BaseFragment {
    private ImageView ivDevice;
    private ImageView ivBottomBg;
    private String productNo;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrade_finish, container, false);
        initView(view);
        return view;
    }

    /**
     * Reads productNo once, on first visibility. A missing or empty value keeps the layout's
     * default images. Otherwise the value is parsed to an int key into
     * Constant.deviceInfoSparseArray, which supplies both the "on" image and the half background
     * image.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        if (getArguments() != null) {
            productNo = getArguments().getString("productNo");
        }

        if (!TextUtils.isEmpty(productNo)) {
            ivDevice.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevOnRes());
            ivBottomBg.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevHalfRes());
        }
    }

    private void initView(View v) {
        ivDevice = v.findViewById(R.id.iv_device);
        ivBottomBg = v.findViewById(R.id.iv_bottom_bg);
    }
}
