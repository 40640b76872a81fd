/*
 * Guides the user through device settings that keep sport tracking running: the battery
 * optimization exemption, the auto-start page, system settings and the draw-over-apps permission.
 * onCreate sets each label from the current state and picks instructions for the manufacturer, and
 * onClick opens the matching settings screen. Labels refresh when results come back: the overlay
 * result through launcherOverlay, and the battery state through onActivityResult for request code
 * 100.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.KeepAliveUtils;

public class SportPermissionsActivity extends BaseActivity implements View.OnClickListener{
    private CommonTitleView ctvTitle;

    private TextView tvBattery;

    private TextView tvProtect;

    private TextView tvNoSleep;

    private TextView tvDialog;

    private TextView tvSettingWay;
    /**
     * A field initializer registers the launcher before the activity starts, as result launchers
     * require. When the user returns, it checks the overlay permission again and switches the
     * label if it is granted.
     */
    private final ActivityResultLauncher<Intent> launcherOverlay = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Settings.canDrawOverlays exists from API 23 on. Older versions skip the check
                // and the label stays unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean overlayPermission = Settings.canDrawOverlays(this);
                    if (overlayPermission) {
                        tvDialog.setText(R.string.sport_per_tip_21);
                    }
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_permission);
        initView();
        ctvTitle.setBackClick(this);
        tvBattery.setOnClickListener(this);
        tvProtect.setOnClickListener(this);
        tvNoSleep.setOnClickListener(this);
        tvDialog.setOnClickListener(this);

        // The battery label reflects the current whitelist state, with one string for each case.
        if (AppUtils.isIgnoringBatteryOptimizations(this)) {
            Log.e("SensorHome","应用在白名单");
            tvBattery.setText(R.string.sport_per_tip_7);
        }else {
            Log.e("SensorHome","应用不在白名单");
            tvBattery.setText(R.string.sport_per_tip_8);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean overlayPermission =  Settings.canDrawOverlays(this);
            if (overlayPermission) {
                tvDialog.setText(R.string.sport_per_tip_21);
            }
        }

        // Xiaomi and Huawei share the same instructions, Samsung has its own, and every other
        // manufacturer gets a generic text. The match ignores case.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            tvSettingWay.setText(R.string.sport_per_tip_5);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            tvSettingWay.setText(R.string.sport_per_tip_5);
        } else if(Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            tvSettingWay.setText(R.string.sport_per_tip_51);
        } else {
            tvSettingWay.setText(R.string.sport_per_tip_52);
        }
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        tvBattery = findViewById(R.id.tv_battery);
        tvProtect = findViewById(R.id.tv_protect);
        tvNoSleep = findViewById(R.id.tv_no_sleep);
        tvDialog = findViewById(R.id.tv_dialog);
        tvSettingWay = findViewById(R.id.tv_setting_way);
    }

    @Override
    public void onClick(View v) {
        // Quick repeated taps are dropped, so a settings screen is not opened twice.
        if (isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_battery) {
            // If the app is already whitelisted, only a toast appears. Otherwise the exemption
            // request starts, and the label changes only when a result with request code 100
            // arrives.
            if (AppUtils.isIgnoringBatteryOptimizations(this)) {
                Log.e("SensorHome","应用在白名单");
                showToast(R.string.sport_per_tip_7);
            }else {
                Log.e("SensorHome","应用不在白名单");
                AppUtils.requestIgnoreBatteryOptimizations(this);
            }
        } else if (id == R.id.tv_protect) {
            KeepAliveUtils.startToAutoStartSetting(this);
        } else if (id == R.id.tv_no_sleep) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else if (id == R.id.tv_dialog) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean overlayPermission = Settings.canDrawOverlays(this);
                // If the permission is already granted, the tap does nothing. Otherwise the system
                // overlay page for this package opens and its result goes to launcherOverlay.
                if (!overlayPermission) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    launcherOverlay.launch(intent);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes go only to super, which leaves the labels unchanged.
        if (requestCode == 100) {
            if (AppUtils.isIgnoringBatteryOptimizations(this)) {
                Log.e("SensorHome","应用在白名单");
                tvBattery.setText(R.string.sport_per_tip_7);
            }else {
                Log.e("SensorHome","应用不在白名单");
                tvBattery.setText(R.string.sport_per_tip_8);
            }
        }
    }
}
