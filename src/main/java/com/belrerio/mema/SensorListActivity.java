/*
 * Shows the signed-in user's stored sensors, with toggles for keep-screen-on and night mode and a
 * banner shown while Bluetooth is off. Sensors come from DbUtils.querySensorEntityList, are
 * reloaded on AppSensorChangeEvent, and open AppSensorDetailActivity when tapped. Both toggles
 * write through the shared WarningEntity to the database and post an EventBus event so other
 * screens can react, while BleStatusChaneEvent re-checks the banner.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.AppSensorAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.SensorEntity;
import com.belrerio.mema.db.entity.WarningEntity;
import com.belrerio.mema.eventbus.AppSensorChangeEvent;
import com.belrerio.mema.eventbus.BleStatusChaneEvent;
import com.belrerio.mema.eventbus.NightModeEvent;
import com.belrerio.mema.eventbus.ScreenSettingEvent;
import com.belrerio.mema.utils.Constant;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SensorListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llSportPer;
    private ImageView ivHelp;
    private CommonTitleView ctvTitle;
    private RecyclerView rvContent;

    private LinearLayout llAddSensor;
    private ToggleButton tbScreen;
    private ToggleButton tbNightMode;
    private RelativeLayout rlAddSensor;
    private RelativeLayout viewBleClose;
    private ImageView ivBle;
    private TextView tvBleStatus;
    private AppSensorAdapter appSensorAdapter;
    /**
     * Warning settings for the user, loaded once in onCreate and changed in place by both toggles.
     */
    public WarningEntity mWarningEntity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_list);
        initView();
        ctvTitle.setBackClick(this);
        rlAddSensor.setOnClickListener(this);
        ivHelp.setOnClickListener(this);
        llSportPer.setOnClickListener(this);
        mWarningEntity = DbUtils.queryWarningEntity(getUserId_2());
        // A stored value of 0 means keep-screen-on is off; any other value turns it on, and the
        // window flag is set to match.
        if (mWarningEntity.getBrightScreen() == 0) {
            tbScreen.setChecked(false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            tbScreen.setChecked(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The initial states are set before the listeners are attached, so restoring them neither
        // rewrites the database nor posts events.
        tbNightMode.setChecked(Constant.isNightMode);

        // Each change sets or clears FLAG_KEEP_SCREEN_ON, stores 1 or 0, saves the entity and
        // posts the same state in a ScreenSettingEvent.
        tbScreen.setOnCheckedChangeListener((compoundButton, b) -> {
            ScreenSettingEvent screenSettingEvent = new ScreenSettingEvent();
            if (b) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mWarningEntity.setBrightScreen(1);
                screenSettingEvent.setState(1);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mWarningEntity.setBrightScreen(0);
                screenSettingEvent.setState(0);
            }
            DbUtils.updateWarningEntity(mWarningEntity);
            EventBus.getDefault().post(screenSettingEvent);
        });
        // Updates the process-wide Constant.isNightMode flag as well as the stored setting, then
        // posts NightModeEvent.
        tbNightMode.setOnCheckedChangeListener((compoundButton, b) -> {
            Constant.isNightMode = b;
            mWarningEntity.setIsNightMode(b);
            DbUtils.updateWarningEntity(mWarningEntity);
            EventBus.getDefault().post(new NightModeEvent());
        });

        List<SensorEntity> sensorEntityList = DbUtils.querySensorEntityList(getUserId_2());
        appSensorAdapter = new AppSensorAdapter(R.layout.item_app_sensor_list, sensorEntityList);
        appSensorAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Opens the detail screen with the tapped sensor's id and isInEx set to true.
                SensorEntity sensorData = appSensorAdapter.getItem(position);
                Intent intent = new Intent(getContext(), AppSensorDetailActivity.class);
                intent.putExtra("sensorId", sensorData.getId());
                intent.putExtra("isInEx", true);
                startActivity(intent);
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(appSensorAdapter);
        showUi();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // Registered last, after the adapter and views that the handlers use exist.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        viewBleClose = findViewById(R.id.view_ble_close);
        tbScreen = findViewById(R.id.tb_screen);
        ivHelp = findViewById(R.id.iv_help);
        rlAddSensor = findViewById(R.id.rl_add_sensor);
        tbNightMode = findViewById(R.id.tb_night_mode);
        ctvTitle = findViewById(R.id.ctv_title);
        llSportPer = findViewById(R.id.ll_sport_per);
        ivBle = findViewById(R.id.iv_ble);
        tvBleStatus = findViewById(R.id.tv_ble_status);
        llAddSensor = findViewById(R.id.ll_add_sensor);
        rvContent = findViewById(R.id.rv_content);
    }

    /**
     * The banner over the list is hidden when Bluetooth is on and shown otherwise.
     */
    private void showUi() {
        if (isBlueEnable()) {
            viewBleClose.setVisibility(View.GONE);
        } else {
            viewBleClose.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {

        // The add-sensor row, the help icon and the sport-permission row are the only views given
        // this listener, so no other ids arrive here.
        if (view.getId() == R.id.rl_add_sensor) {
            jumpPage(AppAddSensorActivity.class);
        } else if (view.getId() == R.id.iv_help) {
            showSensorHelp();
        } else if (view.getId() == R.id.ll_sport_per) {
            jumpPage(SportPermissionsActivity.class);
        }
    }

    /**
     * Re-checks the Bluetooth state whenever its status changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bleStatusChaneEvent(BleStatusChaneEvent bleStatusChaneEvent) {
        showUi();
    }

    /**
     * Replaces the adapter data with a fresh database query whenever an AppSensorChangeEvent is
     * posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appSensorChangeEvent(AppSensorChangeEvent appSensorChangeEvent) {
        List<SensorEntity> sensorEntityList = DbUtils.querySensorEntityList(getUserId_2());
        appSensorAdapter.setList(sensorEntityList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if registered, pairing with the guarded registration in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
