/*
 * Renders the current device's connection state from DeviceController's status code and re-renders
 * on every DevStatusChangeEvent. On first visibility it reads the product number, wires the delete
 * and help links, prepares the rotation animation and calls loading() once before subscribing.
 * loading() either spins the icon, runs a looping progress bar driven by a Handler runnable, or
 * stops both. onDestroyView stops the animation, drops queued callbacks and unregisters, so
 * neither the runnable nor an event reaches a destroyed view.
 */
package com.belrerio.mema.ui.device;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.ShowDelDevDialogEvent;
import com.belrerio.mema.utils.Constant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @des 连接状态Fragment
 */
public class ConnectingFragment extends BaseFragment {

    private ImageView ivDevice;
    private ImageView ivBottomBg;
    private ImageView ivConnecting;
    private TextView tvDeleteDevice;
    private TextView tvConnectHelp;
    private TextView tvDeviceConnecting;
    private ProgressBar pbProgress;
    /**
     * Position of the looping bar, kept between 0 and 99; status 2 resets it, status 3 leaves it
     * where it stopped.
     */
    private int progress;
    /**
     * Bound to the looper of the thread that builds the fragment; every post of the runnable goes
     * through it, so removeCallbacksAndMessages(null) ends the loop.
     */
    private final Handler handler = new Handler();

    private String productNo;
    private Animation rotateAnimation;//连接中动画

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_connecting, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        if (getArguments() != null) {
            productNo = getArguments().getString("productNo");
        }

        //删除设备
        tvDeleteDevice.setOnClickListener(v -> EventBus.getDefault().post(new ShowDelDevDialogEvent()));

        // Loaded before loading() so the status 0 branch has an animation to start; the linear
        // interpolator keeps the rotation at a constant speed.
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        loading();

        //帮助
        tvConnectHelp.setOnClickListener(view -> {
            // Taps that isFastClick filters out are ignored.
            if (isFastClick()) return;
            showConnectHelp();
        });

        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void loading() {
        // Status is read fresh in each branch; codes other than 0, 5, 2 and 3 change only the
        // device images below.
        if (tvDeviceConnecting != null) {
            if (DeviceController.getInstance().getDeviceStatus() == 0) {
                tvDeviceConnecting.setText(getResString(R.string.device_connecting));
                tvConnectHelp.setVisibility(View.VISIBLE);
                ivConnecting.setVisibility(View.VISIBLE);
                pbProgress.setVisibility(View.INVISIBLE);
                ivConnecting.startAnimation(rotateAnimation);
            } else if (DeviceController.getInstance().getDeviceStatus() == 5) {
                tvDeviceConnecting.setText(getResString(R.string.data_loading));
                tvConnectHelp.setVisibility(View.INVISIBLE);
                ivConnecting.clearAnimation();
                ivConnecting.setVisibility(View.GONE);
                pbProgress.setVisibility(View.VISIBLE);
                //消息队列清空
                handler.removeCallbacksAndMessages(null);
                handler.post(runnable);
            } else if (DeviceController.getInstance().getDeviceStatus() == 2) {
                // Status 2 resets progress and stops both the loop and the rotation, but leaves
                // view visibility as it was.
                progress = 0;
                handler.removeCallbacksAndMessages(null);
                ivConnecting.clearAnimation();
            } else if (DeviceController.getInstance().getDeviceStatus() == 3) {
                handler.removeCallbacksAndMessages(null);
                ivConnecting.clearAnimation();
            }
            if (!TextUtils.isEmpty(productNo)) {
                ivDevice.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevOnRes());
                ivBottomBg.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevHalfRes());
            }
        }
    }

    private void initView(View view) {
        ivDevice = view.findViewById(R.id.iv_device);
        ivBottomBg = view.findViewById(R.id.iv_bottom_bg);
        ivConnecting = view.findViewById(R.id.iv_connecting);
        tvDeviceConnecting = view.findViewById(R.id.tv_device_connecting);
        tvDeleteDevice = view.findViewById(R.id.tv_delete_device);
        tvConnectHelp = view.findViewById(R.id.tv_connect_help);
        pbProgress = view.findViewById(R.id.pb_progress);
    }

    /**
     * Delivered on the main thread, so loading() can change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        loading();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (ivConnecting != null) {
            ivConnecting.clearAnimation();
        }
        // Without this the runnable would keep reposting itself every 30 ms after the view is
        // gone.
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Adds one per tick and wraps at 100: from 99 it becomes 100, is reset to 0 and shown as 0, so
     * one pass takes 100 ticks of 30 ms, about 3 seconds.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            progress++;
            if (progress >= 100) {
                progress = 0;
            }
            pbProgress.setProgress(progress);
            handler.postDelayed(this, 30);
        }
    };
}
