/*
 * Shows up to eight tracked vehicles behind the rider, driven by RadarDetectionInfo events that
 * arrive on the main thread through EventBus. Each reading for a car slot from 0 to 7 moves that
 * slot's row view along Y in proportion to its distance on a 0 to 63 scale, colours it by warning
 * level, and restarts a 2-second timeout on handler that clears the car. A one-second tick
 * (checkCarTask) recomputes the overall mode from the stored levels, and updateUi repaints the
 * background, bike and bottom bar for that mode and the night setting. Setting toggles are saved
 * through DbUtils to the LedSensorEntity found by mac and user id, and onDestroy stops every
 * handler, animator, the sound pool and the EventBus registration.
 */
package com.belrerio.mema;

import android.animation.ObjectAnimator;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.RadarDetectionInfo;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.LedBatteryView;
import com.belrerio.mema.customview.MovingDashedLineView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.dialog.RadarLightDialog;
import com.belrerio.mema.dialog.RadarSettingDialog;
import com.belrerio.mema.eventbus.UpdateLedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RadarDetectionActivity extends BaseActivity implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    private RelativeLayout viewCarHome;
    private LinearLayout viewMark;
    private LinearLayout viewBottom;
    private ImageView ivBg;
    private ImageView ivRadarBike;
    private ImageView ivRadarBattery;
    private ImageView ivRadarSetting;
    private ImageView ivRadarLight;
    private String mac;
    private String productNo;
    private RelativeLayout viewSetting;
    private RadarSettingDialog radarSettingDialog;
    private RelativeLayout viewLight;
    private RadarLightDialog radarLightDialog;
    /**
     * Runs checkCarTask, first 2 seconds after onCreate and then once a second until onDestroy
     * removes it.
     */
    private final Handler tickHandler = new Handler();
    private final Handler viewHandler = new Handler();
    private boolean isNight;
    private Vibrator vibrator;
    private SoundPool soundPool;
    /**
     * Passed as both the left and the right volume in playVoice.
     */
    private float volume = 1;
    private int soundID;
    private int streamID;
    private LedBatteryView dpv;
    /**
     * Latest reading per car slot. readyData fills keys 0 to 7 up front, so moveView ignores any
     * car number outside that range because the lookup returns null.
     */
    private final SparseArray<RadarDetectionInfo> radarDetectionInfoSparseArray = new SparseArray<>();
    /**
     * Inflated row view per car slot. Its Y translation places the car, and it is reset to 0 when
     * the car is cleared.
     */
    private final SparseArray<View> viewSparseArray = new SparseArray<>();
    private MovingDashedLineView viewRoadLine;
    /**
     * One reusable animator per car slot. moveView replaces its start and end values before each
     * start.
     */
    private final SparseArray<ObjectAnimator> viewAnimSparseArray = new SparseArray<>();
    /**
     * Pixel span for the full 0 to 63 distance range, used to turn a distance into a Y offset.
     */
    private int allDistance;
    /**
     * Only raised at once by moveView (never lowered there). checkCarTask recomputes it each
     * second and can lower it.
     */
    private int mode = 0;//0：绿圈 、1：黄圈、 2：红圈

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_radar_detection);
        // Must run right after setContentView, because every later step in onCreate uses the views
        // it looks up.
        initView();

        viewRoadLine.showAnimator();

        Object object = getSystemService(VIBRATOR_SERVICE);

        if (object != null) {
            vibrator = (Vibrator) object;
        }

        soundPool = new SoundPool.Builder()
                .setMaxStreams(3)
                .build();

        // The returned id is what playVoice plays later. The sound is loaded once and kept until
        // onDestroy releases the pool.
        soundID = soundPool.load(this, R.raw.radar, 1);

        mac = getIntent().getStringExtra("mac");
        productNo = getIntent().getStringExtra("productNo");
        ctvTitle.setBackClick(this);

        viewSetting.setOnClickListener(this);
        viewLight.setOnClickListener(this);

        allDistance = dipToPx(515);

        // Slots have to exist before any event or tick arrives. moveView does nothing for a car
        // number that has no stored slot.
        readyData();

        //初始化屏幕常亮
        LedSensorEntity entity = DbUtils.queryLedDev(mac, getUserId_2());
        // Without a stored entity, isNight stays false and the screen-on flag is left as it is.
        if (entity != null) {
            isNight = entity.getNightMode() == 1;
            keepScreenOn(entity.getScreenEnable() == 1);
        }
        tickHandler.postDelayed(checkCarTask, 2000);

        // First paint uses mode 0 (green) until readings or the first tick change it.
        updateUi();

        //注册标记底部虚拟键盘
        setApplyNavigationBars();

        // The guard avoids registering twice, which EventBus rejects with an exception.
        // Registering last means events arrive only after views and slots are ready.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Creates the eight slots 0 to 7. Each one gets a fresh info object, a row view tagged with
     * its number and placed 500dp from the top of the car container, and an animator whose from
     * and to values start equal, so it does nothing until moveView sets real values.
     */
    private void readyData() {
        int size = 8;
        for (int i = 0; i < size; i++) {
            RadarDetectionInfo radarDetectionInfo = new RadarDetectionInfo();
            radarDetectionInfo.setCarNo(i);
            View viewCar = LayoutInflater.from(this).inflate(R.layout.item_radar_car, null);
            viewCar.setTag("" + i);
            RelativeLayout.LayoutParams lpCarView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpCarView.topMargin = dipToPx(500);
            viewCarHome.addView(viewCar, lpCarView);
            ObjectAnimator animator = ObjectAnimator.ofFloat(viewCar, "translationY", viewCar.getTranslationY(), viewCar.getTranslationY());
            viewAnimSparseArray.put(radarDetectionInfo.getCarNo(), animator);
            viewSparseArray.put(radarDetectionInfo.getCarNo(), viewCar);
            radarDetectionInfoSparseArray.put(radarDetectionInfo.getCarNo(), radarDetectionInfo);
        }
    }

    /**
     * 模拟后车移动
     */
    private void mockMove() {
        // Posts 64 readings for car 1 at level 2 with distances from 63 down to 0, 100 ms apart,
        // after a 2-second wait. The thread posts from the background, and ThreadMode.MAIN on the
        // subscriber brings each one to the UI thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                for (int i = 63; i >= 0; i--) {
                    RadarDetectionInfo radarDetectionInfo = new RadarDetectionInfo();
                    radarDetectionInfo.setCarNo(1);
                    radarDetectionInfo.setWarnLev(2);
                    radarDetectionInfo.setWarnSpeed(1);
                    radarDetectionInfo.setWarnDistance(i);
                    radarDetectionInfo.setTimeStamp(System.currentTimeMillis());
                    EventBus.getDefault().post(radarDetectionInfo);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // Routes the settings and light rows, which onCreate registered with this listener, to
        // their dialogs.
        switch (v.getId()) {
            case R.id.view_setting:
                showRadarSettingDialog();
                break;
            case R.id.view_light:
                showRadarLightDialog();
                break;
        }
    }

    /**
     * Builds a new dialog on each click, seeded with LedController's current light mode and radar
     * state. The field keeps the latest one so onDestroy can close it.
     */
    private void showRadarLightDialog() {
        radarLightDialog = new RadarLightDialog(this, LedController.getRadarLightMode(mac));
        radarLightDialog.setTipState(LedController.getRadarState(mac));
        radarLightDialog.setCallBack(new RadarLightDialog.CallBack() {
            @Override
            public void onSet(int mode) {
                // The dialog is closed before the chosen mode is sent to LedController.
                closeDialogSafety(radarLightDialog);
                LedController.setRadarLightMode(mac, mode);
            }
        });

        radarLightDialog.show();
    }


    /**
     * No dialog opens when there is no stored entity for this mac and user.
     */
    private void showRadarSettingDialog() {
        LedSensorEntity entity = DbUtils.queryLedDev(mac, getUserId_2());
        if (entity == null) {
            return;
        }
        radarSettingDialog = new RadarSettingDialog(RadarDetectionActivity.this, isNight);
        // The check states are set before the listeners are attached, so this initial seeding
        // writes nothing to the database.
        radarSettingDialog.getTbVoice().setChecked(entity.getVoiceEnable() == 1);
        radarSettingDialog.getTbShock().setChecked(entity.getShockEnable() == 1);
        radarSettingDialog.getTbScreen().setChecked(entity.getScreenEnable() == 1);
        radarSettingDialog.getTbNightMode().setChecked(entity.getNightMode() == 1);

        radarSettingDialog.getTbVoice().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each listener queries the entity again instead of reusing the one captured
                // above, so the update starts from the row as it is now stored. The same pattern
                // is used in each toggle below.
                LedSensorEntity entity = DbUtils.queryLedDev(mac, getUserId_2());
                if (entity != null) {
                    entity.setVoiceEnable(isChecked ? 1 : 0);
                    DbUtils.updateLedDev(entity);
                }
            }
        });

        radarSettingDialog.getTbShock().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LedSensorEntity entity = DbUtils.queryLedDev(mac, getUserId_2());
                if (entity != null) {
                    entity.setShockEnable(isChecked ? 1 : 0);
                    DbUtils.updateLedDev(entity);
                }
            }
        });

        radarSettingDialog.getTbScreen().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LedSensorEntity entity = DbUtils.queryLedDev(mac, getUserId_2());
                if (entity != null) {
                    entity.setScreenEnable(isChecked ? 1 : 0);
                    DbUtils.updateLedDev(entity);
                    // The screen-on change is applied only when the entity exists. When the query
                    // returns null, the toggle has no effect.
                    keepScreenOn(isChecked);
                }
            }
        });

        radarSettingDialog.getTbNightMode().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isNight changes and the UI repaints even if no entity is found. The stored flag
                // is written only when one exists.
                isNight = isChecked;
                LedSensorEntity entity = DbUtils.queryLedDev(mac, getUserId_2());
                if (entity != null) {
                    entity.setNightMode(isChecked ? 1 : 0);
                    DbUtils.updateLedDev(entity);
                }
                updateUi();
            }
        });

        radarSettingDialog.show();
    }

    /**
     * Chooses drawables from isNight combined with mode. The three icons depend only on isNight. A
     * mode other than 0, 1 or 2 leaves the background, bike and bottom bar unchanged. It is called
     * on every tick, so its cost repeats each second.
     */
    private void updateUi() {
        if (isNight) {
            ivRadarBattery.setImageResource(R.drawable.ic_radar_battery_night);
            ivRadarSetting.setImageResource(R.drawable.ic_radar_setting_night);
            ivRadarLight.setImageResource(R.drawable.ic_radar_light_night);
            //安全：0 黄色：1 危险：2
            if (mode == 0) {
                ivBg.setImageResource(R.drawable.bg_radar_green_night);
                ivRadarBike.setImageResource(R.drawable.ic_radar_bike_green);
                viewBottom.setBackgroundResource(R.drawable.bg_radar_bottom_green_night);
            } else if (mode == 1) {
                ivBg.setImageResource(R.drawable.bg_radar_yellow_night);
                ivRadarBike.setImageResource(R.drawable.ic_radar_bike_yellow);
                viewBottom.setBackgroundResource(R.drawable.bg_radar_bottom_yellow_night);
            } else if (mode == 2) {
                ivBg.setImageResource(R.drawable.bg_radar_red_night);
                ivRadarBike.setImageResource(R.drawable.ic_radar_bike_red);
                viewBottom.setBackgroundResource(R.drawable.bg_radar_bottom_red_night);
            }
        } else {
            ivRadarBattery.setImageResource(R.drawable.ic_radar_battery);
            ivRadarSetting.setImageResource(R.drawable.ic_radar_setting);
            ivRadarLight.setImageResource(R.drawable.ic_radar_light_big);
            if (mode == 0) {
                ivBg.setImageResource(R.drawable.bg_radar_green);
                ivRadarBike.setImageResource(R.drawable.ic_radar_bike_green);
                viewBottom.setBackgroundResource(R.drawable.bg_radar_bottom_green);
            } else if (mode == 1) {
                ivBg.setImageResource(R.drawable.bg_radar_yellow);
                ivRadarBike.setImageResource(R.drawable.ic_radar_bike_yellow);
                viewBottom.setBackgroundResource(R.drawable.bg_radar_bottom_yellow);
            } else if (mode == 2) {
                ivBg.setImageResource(R.drawable.bg_radar_red);
                ivRadarBike.setImageResource(R.drawable.ic_radar_bike_red);
                viewBottom.setBackgroundResource(R.drawable.bg_radar_bottom_red);
            }
        }
        // The battery display is refreshed on every repaint, so it follows changes in night mode
        // and charging state.
        updateBattery();
    }

    /**
     * Delivered on the main thread, so it can change views directly even when the event was posted
     * from a background thread such as mockMove's.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void radarDetectionInfo(RadarDetectionInfo radarDetectionInfo) {
        if (radarDetectionInfo == null) {
            return;
        }
        moveView(radarDetectionInfo);
    }

    private void moveView(RadarDetectionInfo radarDetectionInfo) {
        // A zero distance or zero speed means the car has gone. Its animation stops, its images
        // are cleared, and its row returns to translation 0.
        if (radarDetectionInfo.getWarnDistance() == 0
                || radarDetectionInfo.getWarnSpeed() == 0) {
            //如果设置了动画，则需要关闭
            ObjectAnimator objectAnimator = viewAnimSparseArray.get(radarDetectionInfo.getCarNo());
            if (objectAnimator != null) {
                objectAnimator.cancel();
            }
            View viewCar = viewSparseArray.get(radarDetectionInfo.getCarNo());
            if (viewCar != null) {
                ImageView ivCarLine = viewCar.findViewById(R.id.iv_car_line);
                ImageView ivCar = viewCar.findViewById(R.id.iv_car);
                ivCar.setImageResource(0);
                ivCarLine.setImageResource(0);
                viewCar.setTranslationY(0.0f);
            }
            radarDetectionInfo.setWarnLev(0);
            return;
        }
        //更新所有信息
        if (radarDetectionInfoSparseArray.get(radarDetectionInfo.getCarNo()) != null) {
            if (radarDetectionInfo.getWarnLev() == 2) {
                //更新模式为危险并同步震动声音
                if (mode == 0 || mode == 1) {
                    mode = 2;
                    updateUi();
                    shock();
                    playVoice();
                }
            } else if (radarDetectionInfo.getWarnLev() == 1) {
                //只有在安全的时候才切换
                if (mode == 0) {
                    mode = 1;
                    updateUi();
                }
            }
            // A reading at the same distance and level as the stored one, while the car is shown,
            // only replaces the stored info and restarts the timeout. The car view is not moved or
            // re-animated.
            if (radarDetectionInfoSparseArray.get(radarDetectionInfo.getCarNo()).getCarNo() == radarDetectionInfo.getCarNo()
                    && radarDetectionInfoSparseArray.get(radarDetectionInfo.getCarNo()).getWarnDistance() == radarDetectionInfo.getWarnDistance()
                    && radarDetectionInfoSparseArray.get(radarDetectionInfo.getCarNo()).getWarnLev() == radarDetectionInfo.getWarnLev()
                    && viewSparseArray.get(radarDetectionInfo.getCarNo()).<ImageView>findViewById(R.id.iv_car).getDrawable() != null) {
                radarDetectionInfoSparseArray.put(radarDetectionInfo.getCarNo(), radarDetectionInfo);
                handler.removeMessages(radarDetectionInfo.getCarNo());
                handler.sendMessageDelayed(handler.obtainMessage(radarDetectionInfo.getCarNo()), 2000);
                return;
            }
            // The previous reading for this slot decides whether the car jumps or animates.
            RadarDetectionInfo oldRadarDetectionInfo = radarDetectionInfoSparseArray.get(radarDetectionInfo.getCarNo());
            //这里存在两种情况，一种是直接覆盖，另一种是做动画
            if (radarDetectionInfo.getWarnDistance() > oldRadarDetectionInfo.getWarnDistance()) {
                //闪现先取消动画，随即更新起点为当前位置,距离变大则展示为闪现（取消之前该Tag的动画）
                ObjectAnimator objectAnimator = viewAnimSparseArray.get(radarDetectionInfo.getCarNo());
                if (objectAnimator != null) {
                    objectAnimator.cancel();
                }
                View viewCar = viewSparseArray.get(radarDetectionInfo.getCarNo());
                if (viewCar != null) {
                    // Example with allDistance A and distance 21: offset = -(A - 21/63 * A) =
                    // -2A/3. Distance 63 gives 0 and distance 1 gives about -0.98A.
                    float offset = -1 * (allDistance - (radarDetectionInfo.getWarnDistance() * 1.0f / 63) * allDistance);
                    viewCar.setTranslationY(offset);
                    ImageView ivCarLine = viewCar.findViewById(R.id.iv_car_line);
                    ImageView ivCar = viewCar.findViewById(R.id.iv_car);
                    // Level 2 shows red car and line images, level 1 yellow, and any other level
                    // clears both.
                    if (radarDetectionInfo.getWarnLev() == 2) {
                        ivCar.setImageResource(R.drawable.ic_radar_car_red);
                        ivCarLine.setImageResource(R.drawable.ic_radar_line_red);
                    } else if (radarDetectionInfo.getWarnLev() == 1) {
                        ivCar.setImageResource(R.drawable.ic_radar_car_yellow);
                        ivCarLine.setImageResource(R.drawable.ic_radar_line_yellow);
                    } else {
                        ivCar.setImageResource(0);
                        ivCarLine.setImageResource(0);
                    }
                }
            } else {
                //距离变小则展示为靠近动画
                View viewCar = viewSparseArray.get(radarDetectionInfo.getCarNo());
                if (viewCar != null) {
                    ImageView ivCarLine = viewCar.findViewById(R.id.iv_car_line);
                    ImageView ivCar = viewCar.findViewById(R.id.iv_car);
                    if (radarDetectionInfo.getWarnLev() == 2) {
                        ivCar.setImageResource(R.drawable.ic_radar_car_red);
                        ivCarLine.setImageResource(R.drawable.ic_radar_line_red);
                    } else if (radarDetectionInfo.getWarnLev() == 1) {
                        ivCar.setImageResource(R.drawable.ic_radar_car_yellow);
                        ivCarLine.setImageResource(R.drawable.ic_radar_line_yellow);
                    } else {
                        ivCar.setImageResource(0);
                        ivCarLine.setImageResource(0);
                    }
                    float offset = -1 * (allDistance - (radarDetectionInfo.getWarnDistance() * 1.0f / 63) * allDistance);
                    // A row at translation 0 has been cleared or never placed. It is set straight
                    // to its position instead of sliding in from the rest position.
                    if (viewCar.getTranslationY() == 0) {
                        viewCar.setTranslationY(offset);
                    } else {
                        ObjectAnimator objectAnimator = viewAnimSparseArray.get(radarDetectionInfo.getCarNo());
                        if (objectAnimator != null) {
                            // Duration is 200 ms per step of distance closed. For example, old 30
                            // and new 25 give t = 5 and 1000 ms. An equal distance gives 0 ms,
                            // which moves the car at once.
                            int t = oldRadarDetectionInfo.getWarnDistance() - radarDetectionInfo.getWarnDistance();
                            // Starting from the current translation lets a new reading take over
                            // smoothly from an animation still in progress.
                            objectAnimator.setFloatValues(viewCar.getTranslationY(), offset);
                            objectAnimator.setDuration(t * 200L);
                            objectAnimator.setInterpolator(new LinearInterpolator());
                            objectAnimator.start();
                        }
                    }
                }
            }
            // Stores the reading and restarts the 2-second timeout. The message's what field is
            // the car number, so each slot has its own timer.
            radarDetectionInfoSparseArray.put(radarDetectionInfo.getCarNo(), radarDetectionInfo);
            handler.removeMessages(radarDetectionInfo.getCarNo());
            handler.sendMessageDelayed(handler.obtainMessage(radarDetectionInfo.getCarNo()), 2000);
        }
    }

    /**
     * Picks the highest level among the stored readings, checked red first, then yellow, otherwise
     * green, then repaints and schedules itself again in one second. After readyData the array
     * always holds eight entries, so the empty branch applies only before the slots exist.
     */
    private final Runnable checkCarTask = new Runnable() {
        @Override
        public void run() {
            if (radarDetectionInfoSparseArray.size() != 0) {
                boolean isFound = false;
                for (int i = 0; i < 8; i++) {
                    RadarDetectionInfo radarDetectionInfo = radarDetectionInfoSparseArray.get(i);
                    // Cleared cars have level 0 set by the timeout, so they stop counting here and
                    // the mode can drop back.
                    if (radarDetectionInfo != null && radarDetectionInfo.getWarnLev() == 2) {
                        //切换为红色
                        mode = 2;
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    for (int i = 0; i < 8; i++) {
                        RadarDetectionInfo radarDetectionInfo = radarDetectionInfoSparseArray.get(i);
                        if (radarDetectionInfo != null && radarDetectionInfo.getWarnLev() == 1) {
                            //切换为黄色
                            mode = 1;
                            isFound = true;
                            break;
                        }
                    }
                }
                if (!isFound) {
                    // Lowering the mode here is silent. Only the rise into red in moveView
                    // vibrates and plays sound.
                    mode = 0;
                }
            } else {
                mode = 0;
            }
            updateUi();
            tickHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Handles the 2-second timeouts that moveView schedules, with msg.what as the car slot.
     * Setting the stored level to 0 lets the next tick lower the mode. The row's images are
     * cleared, its translation is reset, and its animator is cancelled. Returning false also lets
     * the Handler's own handleMessage run.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //车辆数从录入后开始算起，2秒内不变，直接移除
            RadarDetectionInfo radarDetectionInfo = radarDetectionInfoSparseArray.get(msg.what);
            if (radarDetectionInfo != null) {
                radarDetectionInfo.setWarnLev(0);
            }
            View viewCar = viewSparseArray.get(msg.what);
            if (viewCar != null) {
                ImageView ivCarLine = viewCar.findViewById(R.id.iv_car_line);
                ImageView ivCar = viewCar.findViewById(R.id.iv_car);
                ivCar.setImageResource(0);
                ivCarLine.setImageResource(0);
                viewCar.setTranslationY(0.0f);
            }
            ObjectAnimator objectAnimator = viewAnimSparseArray.get(msg.what);
            if (objectAnimator != null) {
                objectAnimator.cancel();
            }
            return false;
        }
    });

    /**
     * Refreshes the battery display, then closes the screen when isBlueEnable() returns false, or
     * when the stored deviceUpdate flag is 0 and LedController reports connect state 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedEvent(UpdateLedEvent event) {
        updateBattery();
        if (!isBlueEnable()) {
            finish();
            return;
        }
        LedSensorEntity entity = DbUtils.queryLedDev(mac, getUserId_2());
        if (entity != null && entity.getDeviceUpdate() == 0) {
            if (LedController.getConnectState(mac) == 0) {
                finish();
            }
        }
    }

    /**
     * Vibrates only when the stored shock setting is on. Nothing happens when no entity is found.
     */
    private void shock() {
        LedSensorEntity entity = DbUtils.queryLedDev(mac, getUserId_2());
        if (entity == null) {
            return;
        }
        if (entity.getShockEnable() == 1) {
            // In Vibrator's pattern form, the first value is a delay before starting and the
            // second is how long to vibrate: 100 ms off, then 200 ms on.
            long[] vibratorPatterns = {100, 200};
            vibrator.vibrate(vibratorPatterns, -1); // -1代表不循环
        }
    }

    /**
     * Plays the loaded sound once, with priority 1, no loop and normal rate, and only when the
     * stored voice setting is on.
     */
    private void playVoice() {
        LedSensorEntity entity = DbUtils.queryLedDev(mac, getUserId_2());
        if (entity == null) {
            return;
        }
        if (entity.getVoiceEnable() == 1) {
            streamID = soundPool.play(soundID, volume, volume, 1, 0, 1.0f);
        }
    }

    /**
     * Reads night mode from the stored entity, not from the isNight field. It is called from
     * updateUi every tick and on each UpdateLedEvent.
     */
    private void updateBattery() {
        LedSensorEntity entity = DbUtils.queryLedDev(mac, getUserId_2());
        if (entity == null) {
            return;
        }
        //充电绘图
        dpv.setRadarPage(true);
        dpv.setNight(entity.getNightMode() == 1);
        dpv.setProductNo(productNo);
        dpv.setCharging(LedController.isCharging(mac));
        dpv.setPower(entity.getBattery());
    }


    /**
     * Looks up the layout's views, so it only works after setContentView.
     */
    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        viewSetting = findViewById(R.id.view_setting);
        viewLight = findViewById(R.id.view_light);
        ivBg = findViewById(R.id.iv_bg);
        ivRadarBike = findViewById(R.id.iv_radar_bike);
        ivRadarBattery = findViewById(R.id.iv_radar_battery);
        ivRadarSetting = findViewById(R.id.iv_radar_setting);
        ivRadarLight = findViewById(R.id.iv_radar_light);
        viewBottom = findViewById(R.id.view_bottom);
        viewCarHome = findViewById(R.id.view_car_home);
        viewMark = findViewById(R.id.view_mark);
        dpv = findViewById(R.id.dpv);
        viewRoadLine = findViewById(R.id.view_road_line);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the pending work stops checkCarTask and the car timeouts from running after the
        // views are gone.
        tickHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        viewHandler.removeCallbacksAndMessages(null);

        closeDialogSafety(radarLightDialog);
        closeDialogSafety(radarSettingDialog);
        viewRoadLine.stopLineAnim();

        // Covers the same slot range 0 to 7 that readyData creates.
        for (int i = 0; i < 8; i++) {
            ObjectAnimator objectAnimator = viewAnimSparseArray.get(i);
            if (objectAnimator != null) {
                objectAnimator.cancel();
            }
        }
        // Releasing the pool frees the loaded sound. Setting the field to null keeps it from being
        // released a second time.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
