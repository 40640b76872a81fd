/*
 * Hosts BasicSettingsFragment, passing the intent's mac and productNo on as fragment arguments. On
 * the EventBus it shows a short prompt when a DelDvePwSuccessEvent arrives. It closes the screen
 * when Bluetooth is off or the device status is anything other than 2. onDestroy cancels the
 * prompt's pending auto-dismiss, closes the dialog and unregisters.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.os.Handler;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.dialog.AskDialog;
import com.belrerio.mema.eventbus.DelDvePwSuccessEvent;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.ui.settings.BasicSettingsFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BasicSettingsActivity extends BaseActivity {

    private String mac;
    private String productNo;

    private CommonTitleView ctvTitle;
    private AskDialog askDialog;
    /**
     * Created during construction on the main thread, so delayed tasks run on the main looper,
     * where dialogs may be touched.
     */
    private final android.os.Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_settings);
        initView();
        mac = getIntent().getStringExtra("mac");
        productNo = getIntent().getStringExtra("productNo");
        ctvTitle.setBackClick(this);
        Bundle bundle = new Bundle();
        bundle.putString("mac", mac);
        bundle.putString("productNo", productNo);
        BasicSettingsFragment fragment = new BasicSettingsFragment();
        fragment.setArguments(bundle);
        // Commits even if state has already been saved, instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Each call makes a new dialog and replaces the field. The delayed task reads the field when
     * it runs, so after 2000 ms it dismisses whichever dialog is then stored, if that one is still
     * showing.
     */
    private void showSuccessTip() {
        askDialog = new AskDialog(this, getResString(R.string.prompt), getResString(R.string.del_pw_success));
        askDialog.setTipMode();
        askDialog.show();
        handler.postDelayed(() -> {
            if (askDialog != null && askDialog.isShowing()) {
                askDialog.dismiss();
            }
        }, 2000L);
    }


    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delDvePwSuccessEvent(DelDvePwSuccessEvent delDvePwSuccessEvent) {
        showSuccessTip();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent devStatusChangeEvent) {
        if (!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != 2) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending auto-dismiss so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        closeDialogSafety(askDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
