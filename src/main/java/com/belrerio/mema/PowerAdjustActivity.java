/*
 * Runs a power adjustment for one sensor and shows whether it worked. Tapping the adjust button
 * starts a spinner, arms a 15 s timeout on the shared handler and sends the adjust command. A
 * matching AdjustPowerEvent picks the success or failure view, and the timeout shows failure if no
 * event has come. Both views cancel whatever is still queued on the handler. The screen closes
 * when its sensor is deleted or when the device connection no longer holds.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.command.BleCommandManager;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.AdjustPowerEvent;
import com.belrerio.mema.eventbus.DelDevSensorEvent;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PowerAdjustActivity extends BaseActivity implements View.OnClickListener {


    private CommonTitleView ctvTitle;
    private TextView tvAdjust;
    private ImageView ivAdjusting;
    private TextView tvAdjusting;
    private LinearLayout llAdjust;
    private LinearLayout llAdjustResult;
    private ImageView ivAdjustResult;
    private TextView tvAdjustResult;
    private TextView tvConfirm;


    /**
     * Built on the main thread, so the timeout also runs there; removeCallbacksAndMessages(null)
     * on it drops a pending timeout.
     */
    private final Handler handler = new Handler();

    private Animation rotateAnimation;

    /**
     * Read from the "sensorKey" extra, 0 if absent; events carrying any other key are ignored.
     */
    private int sensorKey;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_adjust);
        initView();

        sensorKey = getIntent().getIntExtra("sensorKey", 0);


        // The linear interpolator keeps the spinner turning at a constant speed instead of easing
        // in and out.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);

        ctvTitle.setBackClick(this);

        tvAdjust.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        tvAdjust = findViewById(R.id.tv_adjust);
        ivAdjusting = findViewById(R.id.iv_adjusting);
        tvAdjusting = findViewById(R.id.tv_adjusting);
        llAdjust = findViewById(R.id.ll_adjust);
        llAdjustResult = findViewById(R.id.ll_adjust_result);
        ivAdjustResult = findViewById(R.id.iv_adjust_result);
        tvAdjustResult = findViewById(R.id.tv_adjust_result);
        tvConfirm = findViewById(R.id.tv_confirm);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_adjust) {

            // Once the button is GONE it cannot be tapped again, so only one command and one
            // timeout are ever started.
            tvAdjust.setVisibility(View.GONE);
            ivAdjusting.setVisibility(View.VISIBLE);
            tvAdjusting.setVisibility(View.VISIBLE);
            ivAdjusting.startAnimation(rotateAnimation);

            // treat a missing answer within 15 s as a failed adjustment
            handler.postDelayed(this::showFailView, 15000);

            // The timeout is posted before sending, so a reply arriving at any moment afterwards
            // finds it queued and can cancel it.
            sendCommandData(BleCommandManager.adjustPower(sensorKey));
        } else if (id == R.id.tv_confirm) {
            finish();
        }
    }

    private void showSuccessView() {
        // Cancelling first stops the timeout from later swapping this success view for the failure
        // view.
        handler.removeCallbacksAndMessages(null);

        ivAdjusting.clearAnimation();


        llAdjust.setVisibility(View.INVISIBLE);

        llAdjustResult.setVisibility(View.VISIBLE);
        ivAdjustResult.setImageResource(R.drawable.ic_adjust_ok);
        tvAdjustResult.setText(getResString(R.string.adjust_ok));
    }

    private void showFailView() {
        handler.removeCallbacksAndMessages(null);

        ivAdjusting.clearAnimation();


        llAdjust.setVisibility(View.INVISIBLE);

        llAdjustResult.setVisibility(View.VISIBLE);
        ivAdjustResult.setImageResource(R.drawable.ic_adjust_fail);
        tvAdjustResult.setText(getResString(R.string.adjust_fail));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adjustPowerEvent(AdjustPowerEvent e) {
        if (e != null) {
            if (e.getSensorKey() == sensorKey) {
                // Only result 1 counts as success; any other value, such as 0, shows the failure
                // view.
                if (e.getResult() == 1) {
                    showSuccessView();
                } else {
                    showFailView();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delDevSensorEvent(DelDevSensorEvent e) {
        if (e != null) {
            if (sensorKey == e.getSensorKey()) {
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent e) {

        // The event's contents are not read: the screen closes unless Bluetooth is enabled and the
        // controller reports status 2.
        if (!(isBlueEnable() && DeviceController.getInstance().getDeviceStatus() == 2)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a still-pending timeout so showFailView cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);

        if (ivAdjusting != null) {
            ivAdjusting.clearAnimation();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
