/*
 * Drives one LED device's settings screen by showing one of five fragments in fl_content at a
 * time. The choice depends on whether Bluetooth is on, on the stored LedSensorEntity for this mac
 * and user, and on LedController's live connect and sync state. onCreate reads mac and productNo
 * from the intent and reuses any fragments the FragmentManager restored under their class-name
 * tags. It gives mac and productNo to every fragment, runs updateUi and registers with EventBus,
 * after which each UpdateLedEvent runs updateUi again. While the device is connected but not
 * synced, a dialog stays open and syncTask checks once a second until sync completes.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.db.entity.TutorialEntity;
import com.belrerio.mema.dialog.SyncDataDialog;
import com.belrerio.mema.eventbus.UpdateLedEvent;
import com.belrerio.mema.ui.led.B1ConnectFragment;
import com.belrerio.mema.ui.led.B2ConnectFragment;
import com.belrerio.mema.ui.led.LedContinueUpgradeFragment;
import com.belrerio.mema.ui.led.LedNoConnectFragment;
import com.belrerio.mema.ui.led.LedUpgradeFragment;
import com.belrerio.mema.utils.BleUtils;
import com.belrerio.mema.utils.IntentUtils;
import com.belrerio.mema.utils.StatusAppUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LedSettingActivity extends BaseActivity {
    private CommonTitleView ctvTitle;
    private String mac;
    private String productNo;

    /**
     * Fragments known to have been added under fl_content; switchFragment hides every entry except
     * the target, so a fragment must be listed here to be hidden.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();

    private LedNoConnectFragment ledNoConnectFragment;
    private B1ConnectFragment b1ConnectFragment;
    private B2ConnectFragment b2ConnectFragment;
    private LedUpgradeFragment ledUpgradeFragment;
    private LedContinueUpgradeFragment ledContinueUpgradeFragment;
    private SyncDataDialog syncDataDialog;

    /**
     * Main-looper handler shared by the deferred updateUi calls and the syncTask polling;
     * onDestroy clears both.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_dev_setting);
        initView();
        // productNo must be present: the equals calls and Integer.parseInt below run on it without
        // a null check.
        mac = getIntent().getStringExtra("mac");
        productNo = getIntent().getStringExtra("productNo");
        logMsg("mac ==" + mac);
        logMsg("productNo ==" + productNo);
        ctvTitle.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogSafety(syncDataDialog);
                finish();
            }
        });
        int res = StatusAppUtils.getStatusBarHeight(this);
        ctvTitle.setPadding(0, res, 0, 0);
        // "10601" selects the B1 title here and the B1 connected fragment in updateUi; any other
        // value gets the B2 variants.
        if (productNo.equals("10601")){
            ctvTitle.changeTitle(getResString(R.string.device_B1));
        } else {
            ctvTitle.changeTitle(getResString(R.string.device_B2));
        }
        TutorialEntity tutorialEntity = DbUtils.queryTutorial(Integer.parseInt(productNo));

        // The help icon and its click handler are installed only when a tutorial with a non-empty
        // URL is stored for this product number.
        if (tutorialEntity != null && !TextUtils.isEmpty(tutorialEntity.getUrl())) {
            ctvTitle.setRightDraw(R.drawable.ic_dev_explain);
            ctvTitle.setRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MyWebViewActivity.class);
                    intent.putExtra(IntentUtils.title, tutorialEntity.getTutorialName());
                    intent.putExtra(IntentUtils.loadUrl, tutorialEntity.getUrl());
                    intent.putExtra("showType", "666");
                    startActivity(intent);
                }
            });
        }

        // After recreation the FragmentManager has already re-added fragments under their tags, so
        // each one is reused rather than replaced by a duplicate added on top.
        ledUpgradeFragment = restoredOr(LedUpgradeFragment.class, new LedUpgradeFragment());
        ledNoConnectFragment = restoredOr(LedNoConnectFragment.class, new LedNoConnectFragment());
        b1ConnectFragment = restoredOr(B1ConnectFragment.class, new B1ConnectFragment());
        ledContinueUpgradeFragment = restoredOr(LedContinueUpgradeFragment.class, new LedContinueUpgradeFragment());
        b2ConnectFragment = restoredOr(B2ConnectFragment.class, new B2ConnectFragment());
        // Every fragment, restored or new, gets the current mac and productNo, because a restored
        // instance does not carry these setter values over.
        ledUpgradeFragment.setMac(mac);
        ledUpgradeFragment.setProductNo(productNo);

        ledNoConnectFragment.setMac(mac);
        ledNoConnectFragment.setProductNo(productNo);
        b1ConnectFragment.setMac(mac);
        b1ConnectFragment.setProductNo(productNo);
        b2ConnectFragment.setMac(mac);
        b2ConnectFragment.setProductNo(productNo);
        ledContinueUpgradeFragment.setMac(mac);
        ledContinueUpgradeFragment.setProductNo(productNo);

        updateUi();
        setApplyNavigationBars();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Returns the fragment restored under cls's name tag, or else the given new instance. Only a
     * restored fragment is put in fragmentList at this point, since it is already added; a new one
     * is listed when switchFragment first adds it.
     */
    private <T extends Fragment> T restoredOr(Class<T> cls, T created) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(cls.getName());
        if (cls.isInstance(f)) {
            fragmentList.add(f);
            return cls.cast(f);
        }
        return created;
    }

    /**
     * Adds the target with its class name as tag on first use, hides every other listed fragment
     * and shows the target. commitAllowingStateLoss lets this run after state has been saved.
     * executePendingTransactions applies the commits at once, so isAdded is already true on the
     * next call.
     */
    private void switchFragment(Fragment fragment) {
        if (fragment != null) {
            if (!fragment.isAdded()) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fl_content, fragment, fragment.getClass().getName())
                        .commitAllowingStateLoss();
                fragmentList.add(fragment);
            }
            for (Fragment f : fragmentList) {
                if (f != fragment) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(f)
                            .commitAllowingStateLoss();
                }
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(fragment)
                    .commitAllowingStateLoss();
        }

        getSupportFragmentManager().executePendingTransactions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedEvent(UpdateLedEvent updateLedEvent) {
        // Posting defers updateUi to a later main-loop pass rather than running it inside the
        // EventBus delivery.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateUi();
            }
        });

    }


    /**
     * Checks in order: Bluetooth on, then a stored entity, then deviceUpdate 2, then 1, then
     * connect flag, then LedController state 1. The first match picks the fragment and the
     * title-bar buttons. Example: Bluetooth on, entity with deviceUpdate 0, connect flag true,
     * state 1, sync pending, productNo "10601" opens the sync dialog and shows b1ConnectFragment.
     */
    private void updateUi() {
        if (DeviceHelper.isB2Device(productNo)) {
            ctvTitle.setRightVisible();
        } else {
            ctvTitle.setRightGone();
        }
        if (BleUtils.isBlueEnable()) {
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId_2());
            if (ledSensorEntity != null) {
                // An update state is checked before the connection state, so the update fragments
                // win even when the device is connected.
                if (ledSensorEntity.getDeviceUpdate() == 2) {
                    ctvTitle.setRightVisible();
                    ctvTitle.setBackVisibility();
                    switchFragment(ledContinueUpgradeFragment);
                    closeDialogSafety(syncDataDialog);
                    return;
                }
                if (ledSensorEntity.getDeviceUpdate() == 1) {
                    ctvTitle.setRightGone();
                    // Hiding the back button also blocks the system back key, because
                    // onBackPressed finishes only while it is visible.
                    ctvTitle.setBackGone();
                    switchFragment(ledUpgradeFragment);
                    closeDialogSafety(syncDataDialog);
                    ctvTitle.setRightGone();
                    return;
                }
                if (ledSensorEntity.getIsConnectDev()) {
                    if (LedController.getConnectState(mac) == 1) {
                        ctvTitle.setRightVisible();
                        ctvTitle.setBackVisibility();

                        if (LedController.isSyncOk(mac)) {
                            closeDialogSafety(syncDataDialog);
                        } else {
                            showSyncDataDialog();
                        }
                        if (productNo.equals("10601")) {
                            switchFragment(b1ConnectFragment);
                            return;
                        }
                        switchFragment(b2ConnectFragment);
                    } else {
                        closeDialogSafety(syncDataDialog);
                        ctvTitle.setRightVisible();
                        ctvTitle.setBackVisibility();
                        switchFragment(ledNoConnectFragment);
                    }
                } else {
                    closeDialogSafety(syncDataDialog);
                    ctvTitle.setRightVisible();
                    ctvTitle.setBackVisibility();
                    switchFragment(ledNoConnectFragment);
                }
            } else {
                ctvTitle.setRightVisible();
                ctvTitle.setBackVisibility();
                closeDialogSafety(syncDataDialog);
                switchFragment(ledNoConnectFragment);
            }

        } else {
            ctvTitle.setRightVisible();
            ctvTitle.setBackVisibility();
            closeDialogSafety(syncDataDialog);
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId_2());
            if (ledSensorEntity != null) {
                if (ledSensorEntity.getDeviceUpdate() == 0) {
                    switchFragment(ledNoConnectFragment);
                } else {
                    switchFragment(ledContinueUpgradeFragment);
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the screen only while the title's back view is visible; otherwise the
        // press is ignored.
        if (ctvTitle.getBackView().getVisibility() == View.VISIBLE) {
            finish();
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
    }


    /**
     * The dialog is created once and reused. If the activity is finishing it is not shown and no
     * polling starts.
     */
    private void showSyncDataDialog() {
        if (syncDataDialog == null) {
            syncDataDialog =   new SyncDataDialog(this);
        }
        syncDataDialog.startAnim();
        if (isFinishing()) {
            return;
        }
        syncDataDialog.show();
        logMsg("showSyncDataDialog");
        // Removing the callback first keeps one polling chain even when updateUi calls this on
        // every event.
        handler.removeCallbacks(syncTask);
        handler.postDelayed(syncTask, 1000);
    }


    /**
     * Polls once a second: closes the sync dialog once LedController reports sync done for mac, or
     * else schedules itself again, so it runs until sync completes or onDestroy clears the
     * handler.
     */
    private final Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            logMsg("syncTask");
            if (LedController.isSyncOk(mac)) {
                logMsg("closeDialogSafety");
                closeDialogSafety(syncDataDialog);
            } else {
                handler.removeCallbacks(syncTask);
                handler.postDelayed(syncTask, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDialogSafety(syncDataDialog);
        // A null token removes every pending runnable, so neither syncTask nor a queued updateUi
        // runs against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


}
