/*
 * Manages Bluetooth LE connections to the user's saved cycling sensors and feeds their data into a
 * native JniBleController, which computes the live, session and lap figures held in
 * ExerciseViewModel. The sensor types are heart rate, speed, cadence, combined speed/cadence and
 * power. Saved sensors come from the database, and their stored connect status is how the code
 * tracks which sensor types are in use: connect decisions, duplicate checks and the per-second
 * invalidation all query DbUtils. Raw notification bytes arrive on BLE callbacks and are posted as
 * messages to a "sensor" HandlerThread. That thread also runs a one-second loop that pulls
 * results, posts SensorDataChangeEvent and, in motion type 1, pushes GPS and altitude frames,
 * while separate threads drive a 20 ms tick and a one-second RSSI poll. init must run before the
 * other methods, and destroyConnect stops the loops and releases the connections held in the maps.
 */
package com.belrerio.mema.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.mapbox.geojson.Point;
import com.belrerio.mema.MyApplication;
import com.belrerio.mema.ble.sensor.HrmZone;
import com.belrerio.mema.ble.sensor.JniBleController;
import com.belrerio.mema.ble.sensor.PowerZone;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.HeartZoneEntity;
import com.belrerio.mema.db.entity.PowerZoneEntity;
import com.belrerio.mema.db.entity.SensorEntity;
import com.belrerio.mema.eventbus.AppAddSensorEvent;
import com.belrerio.mema.eventbus.AppSensorChangeEvent;
import com.belrerio.mema.eventbus.MessageEvent;
import com.belrerio.mema.eventbus.SensorDataChangeEvent;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BleUtils;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.viewmodel.ExerciseViewModel;
import com.belrerio.mema.viewmodel.ViewModelHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.utils.ILogger;
import no.nordicsemi.android.log.ILogSession;

import org.greenrobot.eventbus.EventBus;

public class SensorConnectHelper implements BleManagerCallbacks, ILogger {
    private static final String TAG = "SensorConnect";
    /**
     * Holds the same manager objects as sensorManagerMap: initializeManager registers each new
     * SensorManager by address there, and connect stores that same object here keyed by
     * BluetoothDevice. The disconnect paths remove entries from both maps.
     */
    private HashMap<BluetoothDevice, LoggableBleManager<BleManagerCallbacks>> bleManagers;
    /**
     * Devices with a connect attempt in progress or a live manager. connect returns early for a
     * device already listed, so an entry blocks later connects to that device until a cleanup path
     * removes it.
     */
    private List<BluetoothDevice> managedDevices;

    /**
     * Bound to the looper of the thread that calls init. Its only use is to retry disconnect after
     * 300 ms when the connect/disconnect lock is busy.
     */
    private Handler handler;
    private ExerciseViewModel exerciseViewModel;
    /**
     * Keyed by MAC address string. The RSSI poll iterates it once per second, and disconnectSensor
     * looks managers up here by address.
     */
    private Map<String, SensorManager> sensorManagerMap;

    /**
     * Also bound in init to the calling thread's looper. It runs the delayed reConn and scanDevice
     * work and the Bluetooth-off cleanup; destroyConnect clears its queue.
     */
    private Handler mMainHandler;

    private JniBleController bleController;
    /**
     * Stays 0 until a start message arrives, is 1 after 1010 or 1013, and is 2 after 1012. Any
     * nonzero value lets the motion-type-1 path replace invalid session speed and power with 0,
     * and lets dealGps record the route.
     */
    private int motionState;
    /**
     * Mode passed to the native controller. It is 0 when the saved sport mode is 5 and 1
     * otherwise, and 1 selects the outdoor paths that send GPS and altitude frames and turn
     * invalid speed and power into 0.
     */
    private int motionType;

    /**
     * Message codes handled by getMsg on sensorHandler. The values of initWhat and everyWhat are
     * also written as the literals 0 and 2 in init and in the sendEmptyMessageDelayed calls, so
     * changing either constant means changing those literals too.
     */
    private final int initWhat = 0;
    private final int everyWhat = 2;
    private final int heartRateWhat = 3;
    private final int speedWhat = 4;
    private final int cadenceWhat = 5;
    private final int powerWhat = 6;
    private final int speedAndCadenceWhat = 7;
    private final int sensorStatusWhat = 8;
    private final int wheelWhat = 9;

    /**
     * Three looper threads. "sensor" runs the message-driven calls that feed or read the native
     * controller, "tick" drives its 20 ms update, and "rssi" polls signal strength. Each is
     * started in init and quit in destroyConnect.
     */
    private HandlerThread sensorHandlerThread;
    private Handler sensorHandler;
    private HandlerThread tickHandlerThread;
    private Handler tickHandler;

    private HandlerThread rssiHandlerThread;
    private Handler rssiHandler;
    /**
     * Set at the start of destroyConnect and cleared again by init. The tick loop, the one-second
     * loop, connectSensor and the notification callbacks check it and stop working once it is
     * true.
     */
    public boolean isDestroy = false;

    /**
     * Returns the lazily created shared instance. The constructor stays public, so code that calls
     * new gets a separate object with its own maps, handlers and threads.
     */
    public static SensorConnectHelper getInstance() {
        return SingletonHolder.instance;
    }

    // 静态内部类单例模式
    // 实例由内部类创建，由于 JVM 在加载外部类的过程中, 是不会加载静态内部类的, 只有内部类的属性/方法被调用时才会被加载, 并初始化其静态属性, 静态内部类实现了懒加载功能。
    // 表面上看从构造函数到getInstance()方法都不是线程同步的，但 JVM 能保证内部静态类的构造函数只会在单线程下执行，而getInstance()方法返回的是静态属性 instance，因此该 instance 也是进入该方法前就已经构造好的对象，所以也不存在线程同步问题。
    private static class SingletonHolder {
        private static final SensorConnectHelper instance = new SensorConnectHelper();
    }

    public SensorConnectHelper() {
    }

    /**
     * Creates the state that the other methods read, so it has to run before them; calling it
     * again replaces the maps, handlers and threads with new ones. The two plain Handler
     * constructions bind to the current thread's looper, so the calling thread needs a Looper, as
     * Android requires for new Handler().
     */
    public void init() {
        handler = new Handler();
        bleManagers = new HashMap<>();
        managedDevices = new ArrayList<>();
        exerciseViewModel = ViewModelHelper.getInstance().getExerciseViewModel();

        // Cleared before the loops start; a value of true left over from destroyConnect would make
        // the first tick and the first one-second pass return without rescheduling.
        isDestroy = false;
        motionState = 0;
        mMainHandler = new Handler();
        sensorManagerMap = new HashMap<>();
        JniBleController.mList.clear();

        bleController = JniBleController.getBleController();

        LocationHelper.getInstance().getGpsState();
        rssiHandlerThread = new HandlerThread("rssi");
        rssiHandlerThread.start();

        sensorHandlerThread = new HandlerThread("sensor");
        sensorHandlerThread.start();

        tickHandlerThread = new HandlerThread("tick");
        tickHandlerThread.start();
        // Self-rescheduling tick. Each message calls the native tick update with 20 and posts the
        // next message 20 ms later, about 50 times per second. Once isDestroy is set or the
        // controller is null, the handler returns without posting another message. The what value
        // of the message is ignored.
        tickHandler = new Handler(tickHandlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (isDestroy || bleController == null) {
                    return;
                }
                bleController.sensorCIITickUpdateLock(20);
                tickHandler.sendEmptyMessageDelayed(0, 20);
            }
        };

        // Every message goes through getMsg, which is synchronized on this helper. Sensor data,
        // status changes and the one-second pass therefore never run at the same time as each
        // other or as checkTypeIsConnect and disconnect. Returning false lets
        // Handler.handleMessage run too, which does nothing for a plain Handler.
        sensorHandler = new Handler(sensorHandlerThread.getLooper(), msg -> {
            getMsg(msg);
            return false;
        });
        // Reads RSSI once per second for each manager in sensorManagerMap, and results come back
        // through onRssiRead. An exception ends that pass but is caught, so the next poll is still
        // scheduled. This loop does not check isDestroy; it ends when destroyConnect quits the
        // thread and removes queued messages.
        rssiHandler = new Handler(rssiHandlerThread.getLooper(), message -> {
            if (message.what == 777) {
                try {
                    if (sensorManagerMap != null && sensorManagerMap.size() > 0) {
                        for (SensorManager manager : sensorManagerMap.values()) {
                            manager.readCurrentRssi();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rssiHandler.sendEmptyMessageDelayed(777, 1000);
            }
            return false;
        });
        // Start order: the init message configures the native controller and then schedules the
        // first one-second pass, the tick starts at once, and RSSI polling begins after one
        // second. The 200 sent to tickHandler is only a what value, which its handler ignores.
        sensorHandler.sendEmptyMessage(0);
        tickHandler.sendEmptyMessage(200);
        rssiHandler.sendEmptyMessageDelayed(777, 1000);

        // Connecting starts on the calling thread after the loops are running, so data posted from
        // new connections finds sensorHandler already set up.
        initSensor();
    }

    /**
     * 初始化传感器数据
     */
    public void initSensor() {
        logMsg("initSensor start");
        //找到所有已保存的传感器
        if (BleUtils.isBlueEnable()) {
            // Every saved sensor is marked disconnected and written back before connecting.
            // connectSensor and checkTypeIsConnect treat any row marked connected as a sensor
            // already in use and would skip that type. With Bluetooth off, nothing is reset and
            // nothing is connected.
            List<SensorEntity> entityList = DbUtils.querySensorEntityList(UserInfoHelper.getInstance().getUserId());
            boolean hasDisconnect = false;
            if (entityList != null && entityList.size() > 0) {
                for (SensorEntity entity : entityList) {
                    logMsg("initSensor device==" + entity.getMacAddress());
                    entity.setConnectStatus(exerciseViewModel.SENSOR_STATUS_DISCONNECT);
                    hasDisconnect = true;
                }
            }
            if (hasDisconnect) {
                DbUtils.saveAllSensor(entityList);
            }
            connectSensor();
        }
    }

    /**
     * Walks the saved sensors and starts connections, skipping any type that already has a sensor
     * marked connected. It also keeps a combined speed/cadence (CSC) sensor from being used
     * alongside separate speed and cadence sensors. It is run again through reConn, and connect
     * skips devices already in managedDevices. Decisions rest only on the database status, which
     * is written later by onNotifySuccess and onCharacteristicChanged, not when the GATT link
     * comes up.
     */
    private void connectSensor() {
        logMsg("connectSensor start");
        if (isDestroy) {
            return;
        }
        List<SensorEntity> entityList = DbUtils.querySensorEntityList(UserInfoHelper.getInstance().getUserId());
        if (entityList == null || entityList.size() <= 0) {
            return;
        }
        for (SensorEntity entity : entityList) {
            if (isDestroy) {
                return;
            }
            logMsg("connectSensor device==" + entity.getMacAddress() + ",type==" + entity.getSensorType());
            // 踏频(2)、速度(3)、csc(1) 需统一检查是否已有同类传感器连接
            if (entity.getSensorType() == 2 || entity.getSensorType() == 3 || entity.getSensorType() == 1) {
                // 统一检查
                boolean isCadConn = false;
                boolean isSpeedConn = false;
                boolean isCscConn = false;
                // Because these queries run inside the loop, each iteration sees status changes
                // written by disconnectSensor calls in earlier iterations.
                List<SensorEntity> sensorCadenceList = DbUtils.queryByTypeAndState(UserInfoHelper.getInstance().getUserId(), 2, exerciseViewModel.SENSOR_STATUS_CONNECT);
                List<SensorEntity> sensorSpeedList = DbUtils.queryByTypeAndState(UserInfoHelper.getInstance().getUserId(), 3, exerciseViewModel.SENSOR_STATUS_CONNECT);
                List<SensorEntity> sensorCscList = DbUtils.queryByTypeAndState(UserInfoHelper.getInstance().getUserId(), 1, exerciseViewModel.SENSOR_STATUS_CONNECT);
                if (sensorCadenceList != null && sensorCadenceList.size() > 0) {
                    isCadConn = true;
                }
                if (sensorSpeedList != null && sensorSpeedList.size() > 0) {
                    isSpeedConn = true;
                }
                if (sensorCscList != null && sensorCscList.size() > 0) {
                    isCscConn = true;
                }

                logMsg("isCadConn==" + isCadConn);
                logMsg("isSpeedConn==" + isSpeedConn);
                logMsg("isCscConn==" + isCscConn);
                // Worked cases. If cadence and speed are both connected, any connected CSC is
                // dropped and this sensor is not connected. If only a CSC is connected, connected
                // cadence and speed sensors are dropped. In every other case, including only
                // cadence or only speed connected, this sensor is connected, and a duplicate type
                // is weeded out in onNotifySuccess.
                if (isCadConn && isSpeedConn) {
                    //同时连接了cad和speed，不需要再连接csc
                    logMsg("有cad+speed，断开csc");
                    if (isCscConn) {
                        //如果已连接，则断开
                        for (SensorEntity csc : sensorCscList) {
                            disconnectSensor(csc);
                        }
                    }
                } else if (isCscConn) {
                    logMsg("有csc，断开cad、speed");
                    if (isCadConn) {
                        for (SensorEntity cad : sensorCadenceList) {
                            disconnectSensor(cad);
                        }
                    }
                    if (isSpeedConn) {
                        for (SensorEntity speed : sensorSpeedList) {
                            disconnectSensor(speed);
                        }
                    }
                } else {
                    // 连接该传感器
                    if (BleUtils.isBlueEnable()) {
                        // getRemoteDevice parses the stored MAC address. BluetoothAdapter throws
                        // IllegalArgumentException for an address that is not valid, and nothing
                        // here catches it.
                        final BluetoothAdapter adapter = ((BluetoothManager) MyApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                        final BluetoothDevice remoteDevice = adapter.getRemoteDevice(entity.getMacAddress());
                        // Checked again just before connecting, because destroyConnect can run on
                        // another thread while this loop is querying the database.
                        if (isDestroy) {
                            return;
                        }
                        connect(remoteDevice);
                    }
                }
            } else {
                // Heart rate, power and any other type connect only while no sensor of the same
                // type is marked connected.
                if (!checkTypeIsConnect(entity.getSensorType()) && BleUtils.isBlueEnable()) {
                    final BluetoothAdapter adapter = ((BluetoothManager) MyApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                    final BluetoothDevice remoteDevice = adapter.getRemoteDevice(entity.getMacAddress());
                    if (isDestroy) {
                        return;
                    }
                    connect(remoteDevice);
                }
            }
        }
    }

    // 经纬度乘以10的7次后取整，以整数保存7位小数精度
    private byte[] getGpsDataOutdoor(double mlat, double mlon, float altitude, float speed) {
        // Builds a 12-byte little-endian frame. Bytes 0-3 hold longitude and 4-7 latitude, both in
        // units of 1e-7 degree. Bytes 8-9 hold the value passed as altitude times 36, and 10-11
        // hold the value passed as speed, rounded. The caller passes the location speed as
        // altitude and the bearing as speed.
        long throughOut; // 单位 0.1千米/小时
        // Example: longitude 113.9 gives 1139000000, and only its low 32 bits are stored.
        // Coordinates up to ±180 degrees give at most 1.8e9, below 2^31, so they fit as signed
        // 32-bit values.
        long longitude = Math.round(AppUtils.multiplyDouble(mlon, 1e7)); // 经度
        long latitude = Math.round(AppUtils.multiplyDouble(mlat, 1e7)); // 纬度
        // Example: an altitude argument of 5.0 gives 180, stored as 0xB4, 0x00. Only the low 16
        // bits are written, so products above 65535 wrap.
        throughOut = Math.round(AppUtils.multiplyDouble(altitude, 36));
        int heading = Math.round(speed);
        byte[] body = new byte[12];
        body[0] = (byte) (longitude & 0xFF);
        body[1] = (byte) (longitude >> 8 & 0xFF);
        body[2] = (byte) (longitude >> 16 & 0xFF);
        body[3] = (byte) (longitude >> 24 & 0xFF);
        body[4] = (byte) (latitude & 0xFF);
        body[5] = (byte) (latitude >> 8 & 0xFF);
        body[6] = (byte) (latitude >> 16 & 0xFF);
        body[7] = (byte) (latitude >> 24 & 0xFF);
        body[8] = (byte) (throughOut & 0xFF);
        body[9] = (byte) (throughOut >> 8 & 0xFF);
        body[10] = (byte) (heading & 0xFF);
        body[11] = (byte) (heading >> 8 & 0xFF);
        return body;
    }

    // 使用传感器速度的GPS数据
    private byte[] getGpsData(double mlat, double mlon, float altitude, float speed) {
        // Same layout as getGpsDataOutdoor, but the altitude argument is scaled by 10. The caller
        // passes the realtime speed divided by 10.0f, so the value comes back unchanged: speed 253
        // becomes 25.3f, then 253 after rounding, stored as 0xFD, 0x00.
        long longitude = Math.round(AppUtils.multiplyDouble(mlon, 1e7)); // 经度
        long latitude = Math.round(AppUtils.multiplyDouble(mlat, 1e7)); // 纬度
        long throughOut = Math.round(AppUtils.multiplyDouble(altitude, 10)); // 单位 0.1千米/小时
        // The caller passes the bearing here. It is rounded and stored in two bytes, so 271.6
        // becomes 272 and is stored as 0x10, 0x01.
        int heading = Math.round(speed);
        byte[] body = new byte[12];
        body[0] = (byte) (longitude & 0xFF);
        body[1] = (byte) (longitude >> 8 & 0xFF);
        body[2] = (byte) (longitude >> 16 & 0xFF);
        body[3] = (byte) (longitude >> 24 & 0xFF);
        body[4] = (byte) (latitude & 0xFF);
        body[5] = (byte) (latitude >> 8 & 0xFF);
        body[6] = (byte) (latitude >> 16 & 0xFF);
        body[7] = (byte) (latitude >> 24 & 0xFF);
        body[8] = (byte) (throughOut & 0xFF);
        body[9] = (byte) (throughOut >> 8 & 0xFF);
        body[10] = (byte) (heading & 0xFF);
        body[11] = (byte) (heading >> 8 & 0xFF);
        return body;
    }

    // 海拔数据，其余字段填 0xFF
    private byte[] getAltitudeData(double altitude) {
        // Altitude is scaled by 10 and stored as four little-endian bytes at offset 4, with 0xFF
        // filling bytes 0-3 and 8-9. Example: 52.3 becomes 523, giving 0B 02 00 00. A negative
        // value keeps its two's-complement form, so -1.0 gives F6 FF FF FF.
        long alt = Math.round(AppUtils.multiplyDouble(altitude, 10));
        byte[] body = new byte[10];
        body[0] = (byte) 0xFF;
        body[1] = (byte) 0xFF;
        body[2] = (byte) 0xFF;
        body[3] = (byte) 0xFF;
        body[4] = (byte) (alt & 0xFF);
        body[5] = (byte) (alt >> 8 & 0xFF);
        body[6] = (byte) (alt >> 16 & 0xFF);
        body[7] = (byte) (alt >> 24 & 0xFF);
        body[8] = (byte) 0xFF;
        body[9] = (byte) 0xFF;
        return body;
    }

    /**
     * hasHrm, hasSpd and hasCad are rebuilt from the database at the start of each one-second
     * pass. hasPowerOrSpd and hasPowerOrCad are set in onCharacteristicChanged when a bike-trainer
     * power sensor supplies speed or cadence. They are cleared only by the one-second pass, and
     * only when no power sensor is connected.
     */
    private boolean hasHrm = false;
    private boolean hasSpd = false;
    private boolean hasCad = false;
    /**
     * 骑行台功率计提供了速度数据
     */
    public boolean hasPowerOrSpd = false;
    private boolean hasPowerOrCad = false;

    /**
     * One-second pass on the sensor thread. It rebuilds the flags, lets the native controller
     * process the second and copy results into the view model, and posts SensorDataChangeEvent. It
     * then sets figures to 65535 (the invalid value) or 0 depending on mode and sensors, and in
     * motion type 1 sends GPS and altitude frames. It reschedules itself at the end, even after a
     * caught exception, but returns without rescheduling once isDestroy is set.
     */
    private synchronized void sensorProcessEverySecond() {
        try {
            //因为可能会有断连事件，所以每次都要重新检查并重置
            List<SensorEntity> entityList = DbUtils.querySensorEntityList(UserInfoHelper.getInstance().getUserId());
            // exerciseViewModel.hasPower is reset along with the local flags, so it stays false
            // for the rest of the pass unless a connected power row is found.
            hasHrm = false;
            exerciseViewModel.hasPower = false;
            hasSpd = false;
            hasCad = false;
            if (entityList != null && entityList.size() > 0) {
                for (SensorEntity entity : entityList) {
                    boolean connected = false;
                    if (entity.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT) {
                        connected = true;
                    }
                    if (entity.getSensorType() == 0 && connected) {
                        // 心率
                        hasHrm = true;
                    } else if (entity.getSensorType() == 4 && connected) {
                        // 功率
                        exerciseViewModel.hasPower = true;
                    } else if (entity.getSensorType() == 2 && connected) {
                        // 踏频
                        hasCad = true;
                    } else if (entity.getSensorType() == 3 && connected) {
                        // 速度
                        hasSpd = true;
                    } else if (entity.getSensorType() == 1 && connected) {
                        // CSC
                        hasSpd = true;
                        hasCad = true;
                    }
                }
            } else {
                // 传感器列表为空或 null
                if (!hasCad) {
                    // In this branch all flags were just reset to false, so all three blocks
                    // always run. The same values are written again by the checks after the native
                    // call.
                    exerciseViewModel.mRealtimeBean.setCadence(65535);
                    exerciseViewModel.sessionData.setAvg_cadence(65535);
                    exerciseViewModel.sessionData.setMax_cadence(65535);
                }
                if (!hasHrm) {
                    exerciseViewModel.mRealtimeBean.setHrm(65535);
                    exerciseViewModel.sessionData.setAvg_hrm(65535);
                    exerciseViewModel.sessionData.setMax_hrm(65535);
                }
                if (!exerciseViewModel.hasPower) {
                    exerciseViewModel.mRealtimeBean.setPower(65535);
                    exerciseViewModel.sessionData.setAvg_power(65535);
                    exerciseViewModel.sessionData.setMax_power(65535);
                }
            }

            // Returning here skips the reschedule at the end, so the one-second loop stops after
            // destroyConnect.
            if (isDestroy) {
                return;
            }
            bleController.sensorProcessEverySecondLock();
            // Fills the four view-model objects passed in with the native results; the adjustments
            // below edit those same objects.
            bleController.sensorGetAllDataLock(exerciseViewModel.mRealtimeBean, exerciseViewModel.sessionData, exerciseViewModel.lapData, exerciseViewModel.lastLapData);

            // Posted before the 65535 and 0 adjustments below, so subscribers on other threads may
            // read values from before or after them.
            EventBus.getDefault().post(new SensorDataChangeEvent());

            // In motion type 1, an invalid realtime speed or power becomes 0. Session averages and
            // maxima become 0 only once motionState is nonzero, and lap maxima become 0 whenever
            // they are invalid. Power set to 0 here is set back to 65535 below when no power
            // sensor is connected, so a ride without a power meter ends each pass with realtime
            // power 65535.
            if (motionType == 1) {
                if (exerciseViewModel.mRealtimeBean.getSpeed() == 65535) {
                    exerciseViewModel.mRealtimeBean.setSpeed(0);
                }
                if (exerciseViewModel.mRealtimeBean.getPower() == 65535) {
                    exerciseViewModel.mRealtimeBean.setPower(0);
                }
                if (motionState != 0) {
                    if (exerciseViewModel.sessionData.getAvg_speed() == 65535) {
                        exerciseViewModel.sessionData.setAvg_speed(0);
                    }
                    if (exerciseViewModel.sessionData.getMax_speed() == 65535) {
                        exerciseViewModel.sessionData.setMax_speed(0);
                    }
                    if (exerciseViewModel.sessionData.getAvg_power() == 65535) {
                        exerciseViewModel.sessionData.setAvg_power(0);
                    }
                    if (exerciseViewModel.sessionData.getMax_power() == 65535) {
                        exerciseViewModel.sessionData.setMax_power(0);
                    }
                }
                if (exerciseViewModel.lapData.getMax_speed() == 65535) {
                    exerciseViewModel.lapData.setMax_speed(0);
                }
                if (exerciseViewModel.lastLapData.getMax_speed() == 65535) {
                    exerciseViewModel.lastLapData.setMax_speed(0);
                }
                if (exerciseViewModel.lapData.getMax_power() == 65535) {
                    exerciseViewModel.lapData.setMax_power(0);
                }
                if (exerciseViewModel.lastLapData.getMax_power() == 65535) {
                    exerciseViewModel.lastLapData.setMax_power(0);
                }
            } else {
                // 如果没有连接速度和功率那么速度都置为无效值
                if (!hasSpd && !hasPowerOrSpd) {
                    // Only reached outside motion type 1. Speed is marked invalid unless a speed
                    // sensor or a trainer speed feed is present; in motion type 1 this check is
                    // skipped.
                    exerciseViewModel.mRealtimeBean.setSpeed(65535);
                    exerciseViewModel.sessionData.setAvg_speed(65535);
                    exerciseViewModel.sessionData.setMax_speed(65535);
                }
            }
            if (!hasCad && !hasPowerOrCad) {
                exerciseViewModel.mRealtimeBean.setCadence(65535);
                exerciseViewModel.sessionData.setAvg_cadence(65535);
                exerciseViewModel.sessionData.setMax_cadence(65535);
            }
            if (!hasHrm) {
                exerciseViewModel.mRealtimeBean.setHrm(65535);
                exerciseViewModel.sessionData.setAvg_hrm(65535);
                exerciseViewModel.sessionData.setMax_hrm(65535);
            }
            // Losing the power sensor also clears the trainer speed and cadence flags, after they
            // have already been read above for this pass. The next trainer packet on the cadence
            // characteristic sets them again.
            if (!exerciseViewModel.hasPower) {
                exerciseViewModel.mRealtimeBean.setPower(65535);
                exerciseViewModel.sessionData.setAvg_power(65535);
                exerciseViewModel.sessionData.setMax_power(65535);
                hasPowerOrSpd = false;
                hasPowerOrCad = false;
            }
            if (motionType == 1) {
                // With a sensor or trainer speed source, the frame carries that speed, and an
                // invalid 65535 is sent as 0. Without one, getGpsDataOutdoor sends the location
                // speed. Either frame is sent unless both latitude and longitude are -1.
                if (hasPowerOrSpd || hasSpd) {
                    // 有速度或功率数据，上报经纬度瞬时时速
                    if (LocationHelper.getInstance().getLatitude() != -1 || LocationHelper.getInstance().getLongitude() != -1) {
                        byte[] gpsData;
                        if (exerciseViewModel.mRealtimeBean.getSpeed() != 65535) {
                            gpsData = getGpsData(LocationHelper.getInstance().getLatitude(), LocationHelper.getInstance().getLongitude(), exerciseViewModel.mRealtimeBean.getSpeed() / 10.0f, LocationHelper.getInstance().getBearing());
                        } else {
                            gpsData = getGpsData(LocationHelper.getInstance().getLatitude(), LocationHelper.getInstance().getLongitude(), 0f, LocationHelper.getInstance().getBearing());
                        }
                        // Frame types 5 (GPS) and 6 (altitude) share sensorDataTransferLock with
                        // types 0-4, which getMsg uses for the sensor kinds.
                        bleController.sensorDataTransferLock(5, gpsData, gpsData.length);
                    }
                } else {
                    // 无速度或功率数据，上报经纬度实时时速
                    if (LocationHelper.getInstance().getLatitude() != -1 || LocationHelper.getInstance().getLongitude() != -1) {
                        byte[] gpsData = getGpsDataOutdoor(LocationHelper.getInstance().getLatitude(), LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getSpeed(), LocationHelper.getInstance().getBearing());
                        bleController.sensorDataTransferLock(5, gpsData, gpsData.length);
                    }
                }
                byte[] altitudeData;
                // A null altitude sends a frame with altitude 0, that is, four zero bytes between
                // the 0xFF fillers.
                if (LocationHelper.getInstance().getAltitude() == null) {
                    altitudeData = getAltitudeData(0);
                } else {
                    altitudeData = getAltitudeData(LocationHelper.getInstance().getAltitude());
                }
                bleController.sensorDataTransferLock(6, altitudeData, altitudeData.length);
            }
        } catch (Exception e) {
            // The event is posted again so listeners refresh even when the pass failed part way.
            // The reschedule below sits outside the try, so the loop continues.
            e.printStackTrace();
            EventBus.getDefault().post(new SensorDataChangeEvent());
        }
        // Reposts everyWhat (2); this is the only place that keeps the loop going after the first
        // pass scheduled by the init message.
        sensorHandler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Runs on the sensor thread and holds the same monitor as sensorProcessEverySecond,
     * checkTypeIsConnect and disconnect. The byte-array cases pass msg.obj straight to the native
     * transfer, with a type code matching the sensor type. A message whose obj is not a byte array
     * throws ClassCastException on the sensor thread.
     */
    private synchronized void getMsg(Message msg) {
        switch (msg.what) {
            case initWhat:
                byte[] heartData;
                // Sport mode 5 selects motion type 0, and null or any other value selects 1. The
                // native controller is then initialized and run once. It is given the user's
                // weight, or 6000 when no user record exists, and set to the mode before the
                // one-second loop is scheduled.
                Integer sportType = DbUtils.getDefaultLocalData().getExerciseSportMode();
                if (sportType == null) {
                    motionType = 1;
                } else if (sportType == 5) {
                    motionType = 0;
                } else {
                    motionType = 1;
                }
                bleController.sensorInitLock();
                bleController.sensorProcessEverySecondLock();

                if (UserInfoHelper.getInstance().getUserInfoEntity() != null) {
                    bleController.sensorParametersConfigWeightLock(UserInfoHelper.getInstance().getWeight());
                } else {
                    bleController.sensorParametersConfigWeightLock(6000);
                }

                bleController.sensorSetModeLock(motionType);

                sensorHandler.sendEmptyMessageDelayed(2, 1000);
                break;
            case everyWhat:
                sensorProcessEverySecond();
                break;
            case heartRateWhat:
                heartData = (byte[]) msg.obj;
                bleController.sensorDataTransferLock(0, heartData, heartData.length);
                break;
            case speedWhat:
                byte[] speedData = (byte[]) msg.obj;
                bleController.sensorDataTransferLock(3, speedData, speedData.length);
                break;
            case cadenceWhat:
                byte[] cadenceData = (byte[]) msg.obj;
                bleController.sensorDataTransferLock(2, cadenceData, cadenceData.length);
                break;
            case powerWhat:
                byte[] powerData = (byte[]) msg.obj;
                bleController.sensorDataTransferLock(4, powerData, powerData.length);
                if (exerciseViewModel.mRealtimeBean != null) {
                    Log.e("SensorItemView", " powerWhat" + exerciseViewModel.mRealtimeBean.getPower());
                }

                break;
            case speedAndCadenceWhat:
                byte[] scData = (byte[]) msg.obj;
                bleController.sensorDataTransferLock(1, scData, scData.length);
                break;
            case sensorStatusWhat:
                // arg1 carries the sensor type; arg2 of 0 means disconnected and any other value
                // means connected.
                bleController.sensorStatusUpdateLock(msg.arg1, msg.arg2 == 0 ? false : true);
                break;
            case wheelWhat:
                // A wheel value of 0 is skipped. Other values are divided by 100 with integer
                // division before configuration, so 2105 becomes 21 and 99 becomes 0.
                if (msg.arg1 != 0) {
                    bleController.sensorParametersConfigCircumferenceLock(msg.arg1 / 100);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Sends the new wheel value to the native controller only when the saved sensor with this MAC
     * is marked connected. The entity is not changed here, so the next connection sends the wheel
     * value stored in the database.
     */
    public void changeSensorWheel(String mac, int wheel) {
        SensorEntity entity = DbUtils.querySensorEntity(UserInfoHelper.getInstance().getUserId(), mac);
        if (entity != null && entity.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT) {
            Message message = sensorHandler.obtainMessage();
            message.what = wheelWhat;
            message.arg1 = wheel;
            sensorHandler.sendMessage(message);
        }
    }

    /**
     * 扫描设备
     */
    private void scanDevice() {
        // Runs initSensor 3 s later on mMainHandler. removeCallbacks(reConn) does not cancel it,
        // so a reconnect pass can be pending at the same time; destroyConnect removes both.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initSensor();
            }
        }, 3000);
    }

    /**
     * 检查该类型传感器是否已连接
     */
    private synchronized boolean checkTypeIsConnect(int sensorType) {
        // The answer comes only from database status, so a sensor counts as connected once a
        // notification path has saved it that way. Being synchronized on this helper, the check
        // waits for any getMsg or one-second pass that is running.
        boolean isConnect = false;
        List<SensorEntity> sensorEntityList = DbUtils.queryByTypeAndState(UserInfoHelper.getInstance().getUserId(), sensorType, exerciseViewModel.SENSOR_STATUS_CONNECT);
        if (sensorEntityList != null && sensorEntityList.size() > 0) {
            //找到
            isConnect = true;
        }
        logMsg("checkTypeIsConnect  type==" + sensorType + ",isConnect ==" + isConnect);
        return isConnect;
    }


    /**
     * 通知传感器状态变化
     */
    private void noticeSensorChange() {
        EventBus.getDefault().post(new AppSensorChangeEvent());
    }

    /**
     * 保存传感器状态并通知
     */
    private void notifySuccess(SensorEntity entity) {
        // 刷新数据库并刷新页面
        DbUtils.updateSensor(entity);
        // The database is written before the event is posted, so listeners that reload from
        // DbUtils see the new status. disconnectSensor uses this same method to save a
        // disconnected status.
        noticeSensorChange();
    }

    /**
     * 添加传感器
     */
    public void addSensor(String device) {
        logMsg("addSensor device==" + device);
        // The device string is only logged, because the reconnect pass reads every saved sensor,
        // so the new sensor has to be in the database already. Removing a pending reConn first
        // turns rapid calls into one pass, 100 ms after the last call.
        mMainHandler.removeCallbacks(reConn);
        mMainHandler.postDelayed(reConn, 100);
    }

    /**
     * 删除传感器
     */
    private void deleteSensor(String device) {
        logMsg("deleteSensor device==" + device);
        // Marks the saved sensor disconnected and tears down its connection, while the database
        // row stays. A MAC with no saved row yields null, which disconnectSensor ignores.
        disconnectSensor(DbUtils.querySensorEntity(UserInfoHelper.getInstance().getUserId(), device));
    }

    private void disconnectSensor(SensorEntity entity) {
        if (entity == null) {
            return;
        }
        // The status is saved and announced before the teardown, so the type query in the next
        // call no longer counts this sensor.
        entity.setConnectStatus(exerciseViewModel.SENSOR_STATUS_DISCONNECT);
        notifySuccess(entity);

        disconnectSensor(entity.getMacAddress(), entity.getSensorType());
    }

    /**
     * Drops the battery and RSSI readings, then closes and disconnects the manager found by
     * address. disconnectDevice then handles the same object through bleManagers. The database is
     * not updated here; the entity overload does that first. If another sensor of this type is
     * still marked connected, nothing more happens. Otherwise the native controller is told the
     * type has no source, and a reconnect pass is queued.
     */
    public void disconnectSensor(String device, int type) {
        exerciseViewModel.batteryMap.remove(device);
        exerciseViewModel.rssiMap.remove(device);
        final SensorManager sensorManager = sensorManagerMap.get(device);
        if (sensorManager != null) {
            sensorManager.close();
            sensorManager.disconnect().enqueue();
        }
        sensorManagerMap.remove(device);
        disconnectDevice(device);
        List<SensorEntity> sensorEntityList = DbUtils.queryByTypeAndState(UserInfoHelper.getInstance().getUserId(), type, exerciseViewModel.SENSOR_STATUS_CONNECT);
        if (sensorEntityList != null && sensorEntityList.size() != 0) {
            //还有连接的相同类型的设备的话不用重连了，一个类型只有一个可以连接
            logMsg("该类型已连接，不再重连了啊啊啊啊啊啊啊啊");
            return;
        }
        // arg2 0 tells the native controller this type is now disconnected.
        Message message = sensorHandler.obtainMessage();
        message.what = sensorStatusWhat;
        message.arg1 = type;
        message.arg2 = 0;
        sensorHandler.sendMessage(message);

        // 连接断开后再重连
        mMainHandler.removeCallbacks(reConn);
        // Same pattern as addSensor: several disconnects within 100 ms produce one connectSensor
        // pass. Because that pass skips types that are still connected, it reconnects saved
        // sensors of the freed type.
        mMainHandler.postDelayed(reConn, 100);
    }

    /**
     * Resolves the MAC to a BluetoothDevice to use as the bleManagers key. BluetoothDevice
     * equality compares addresses, so a newly created object finds the stored entry.
     */
    private void disconnectDevice(String deviceStr) {
        // 断开连接
        final BluetoothAdapter adapter = ((BluetoothManager) MyApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        final BluetoothDevice device = adapter.getRemoteDevice(deviceStr);
        disconnect(device);
    }

    @Override
    public void onDeviceConnecting(@NonNull BluetoothDevice device) {
        logMsg("onDeviceConnecting device==" + device.getAddress());
    }

    @Override
    public void onDeviceConnected(@NonNull BluetoothDevice device) {
        logMsg("onDeviceConnected device==" + device.getAddress());
    }

    @Override
    public void onDeviceDisconnecting(@NonNull BluetoothDevice device) {
        logMsg("onDeviceDisconnecting==" + device.getAddress());
    }

    @Override
    public void onDeviceDisconnected(@NonNull BluetoothDevice device) {
        // During teardown this callback does nothing, because destroyConnect handles the managers
        // itself. Otherwise deleteSensor marks the saved sensor disconnected and may queue a
        // reconnect. The manager is then closed and removed from bleManagers and managedDevices.
        // If disconnect already removed it, the lookup returns null and only the removals run.
        logMsg("onDeviceDisconnected device==" + device.getAddress() + ",isDestroy==" + isDestroy);
        if (!isDestroy) {
            deleteSensor(device.getAddress());
            if (bleManagers != null) {
                final LoggableBleManager<BleManagerCallbacks> bleManager = bleManagers.get(device);
                if (bleManager != null) {
                    bleManager.close();
                    bleManager.disconnect().enqueue();
                }
                bleManagers.remove(device);
                managedDevices.remove(device);
            }
        }
    }

    @Override
    public void onLinkLossOccurred(@NonNull BluetoothDevice device) {
        logMsg("onLinkLossOccurred" + device.getAddress());
    }

    @Override
    public void onServicesDiscovered(@NonNull BluetoothDevice device, boolean optionalServicesFound) {
        logMsg("onServicesDiscovered device==" + device.getAddress());
    }

    @Override
    public void onDeviceReady(@NonNull BluetoothDevice device) {
        logMsg("onDeviceReady device==" + device.getAddress());
    }

    @Override
    public void onDeviceNotSupported(@NonNull BluetoothDevice device) {
        // The database status is left as it was and no reconnect is queued. Only the manager and
        // the managedDevices entry are released, which lets a later connect try this device again.
        logMsg("onDeviceNotSupported==" + device.getAddress());
        if (bleManagers != null) {
            final LoggableBleManager<BleManagerCallbacks> bleManager = bleManagers.get(device);
            if (bleManager != null) {
                bleManager.close();
                bleManager.disconnect().enqueue();
            }
            bleManagers.remove(device);
            managedDevices.remove(device);
        }
    }

    @Override
    public void onBondingRequired(@NonNull BluetoothDevice device) {
        logMsg("onBondingRequired device==" + device.getAddress());
    }

    @Override
    public void onBonded(@NonNull BluetoothDevice device) {
        logMsg("onBonded==" + device.getAddress());
    }

    @Override
    public void onBondingFailed(@NonNull BluetoothDevice device) {
        logMsg("onBondingFailed==" + device.getAddress());
    }

    @Override
    public void onError(@NonNull BluetoothDevice device, @NonNull String message, int errorCode) {
        // Errors are handled as disconnections. deleteSensor runs here after it already ran inside
        // onDeviceDisconnected when isDestroy is false, so the saved entity is written and
        // announced again.
        logMsg("onError device==" + device.getAddress() + ",errorCode==" + errorCode + ",msg==" + message);
        onDeviceDisconnected(device);
        deleteSensor(device.getAddress());
    }

    @Override
    public void log(int priority, @NonNull String message) {
        // Passes each library log line to every manager. bleManagers is created in init, so this
        // runs only after init.
        for (final LoggableBleManager<BleManagerCallbacks> bleManager : bleManagers.values()) {
            bleManager.log(priority, message);
        }
    }

    @Override
    public void log(int priority, int messageRes, Object... params) {
        for (final LoggableBleManager<BleManagerCallbacks> bleManager : bleManagers.values()) {
            bleManager.log(priority, messageRes, params);
        }
    }

    @Override
    public int getMinLogPriority() {
        // 日志等级
        return Log.VERBOSE;
    }

    /**
     * 连接设备
     */
    public void connect(final BluetoothDevice device) {
        connect(device, null);
    }

    /**
     * 用库重写的连接
     * 选取连接的设备
     */
    @SuppressLint("MissingPermission")
    public void connect(final BluetoothDevice device, final ILogSession log) {
        // A device already in managedDevices returns at once, so repeated reConn passes do not
        // stack attempts. The lock is only tried, never waited for: if another thread holds it,
        // the device is removed from managedDevices and an AppAddSensorEvent carrying its MAC is
        // posted instead. An existing manager is reused; otherwise initializeManager creates one
        // and registers it in sensorManagerMap.
        Log.e(TAG, "connect device==" + device.getAddress());
        if (!managedDevices.contains(device)) {
            managedDevices.add(device);
        } else {
            return;
        }

        if (lock.tryLock()) {
            Log.e(TAG, "connect 得到了锁");
            try {
                LoggableBleManager<BleManagerCallbacks> bleManager = bleManagers.get(device);
                if (bleManager == null) {
                    bleManager = initializeManager(device);
                    bleManagers.put(device, bleManager);
                    bleManager.setGattCallbacks(this);
                }
                bleManager.setLogger(log);
                // Direct connection without auto-connect, giving up after 10 s. enqueue only
                // queues the request; the outcome arrives later through done, fail and the
                // BleManagerCallbacks methods. On failure the manager is closed and removed from
                // bleManagers and managedDevices, so a later pass can try again.
                bleManager.connect(device)
                        .useAutoConnect(false)
                        .timeout(10000)
                        .before(device1 -> Log.e(TAG, "onRequestStarted device==" + device1.getAddress()))
                        .done(device1 -> Log.e(TAG, "onRequestCompleted device==" + device1.getAddress()))
                        .fail((device1, status) -> {
                            Log.e(TAG, "onRequestFailed device==" + device1.getAddress() + ",status==" + status);
                            if (bleManagers != null) {
                                final LoggableBleManager<BleManagerCallbacks> bleManager1 = bleManagers.get(device1);
                                if (bleManager1 != null) {
                                    bleManager1.close();
                                    bleManager1.disconnect().enqueue();
                                }
                                bleManagers.remove(device1);
                                managedDevices.remove(device1);
                            }
                        })
                        .then(device1 -> Log.e(TAG, "onRequestFinished device==" + device1.getAddress()))
                        .enqueue();
            } catch (Exception e) {
                // A failure during setup removes the device from managedDevices so later passes
                // can try it again.
                e.printStackTrace();
                managedDevices.remove(device);
            } finally {
                Log.e(TAG, "connect 释放了锁");
                lock.unlock();
            }
        } else {
            Log.e(TAG, "connect 获取锁失败");
            managedDevices.remove(device);
            AppAddSensorEvent eventBusTxt = new AppAddSensorEvent();
            eventBusTxt.setMac(device.getAddress());
            EventBus.getDefault().post(eventBusTxt);
        }
    }

    /**
     * Synchronized on this helper, and it also needs the connection lock. If the lock is busy, it
     * retries every 300 ms on handler until it gets the lock or the manager is gone. close and the
     * disconnect request run under the lock, and the finally block removes the device from both
     * collections even if they throw. ReentrantLock lets a thread that already holds the lock take
     * it again.
     */
    public synchronized void disconnect(BluetoothDevice device) {
        Log.e(TAG, "disconnect==" + device.getAddress());
        if (bleManagers == null) {
            Log.e(TAG, "disconnectbleManagers =null ");
            return;
        }
        final LoggableBleManager<BleManagerCallbacks> bleManager = bleManagers.get(device);
        if (bleManager != null) {
            if (lock.tryLock()) {
                Log.e(TAG, "disconnect 得到了锁");
                try {
                    bleManager.close();
                    bleManager.disconnect().enqueue();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Log.e(TAG, "disconnect 释放了锁");
                    lock.unlock();
                    managedDevices.remove(device);
                    bleManagers.remove(device);
                }
            } else {
                Log.e(TAG, "disconnect 获取锁失败");
                handler.postDelayed(() -> {
                    try {
                        disconnect(device);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 300);
            }
        } else {
            Log.e(TAG, "disconnect manager =null ");
        }
    }

    /**
     * Shared by connect and disconnect so that manager setup and teardown do not overlap. Both use
     * tryLock, so neither ever blocks waiting for it.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Builds a SensorManager whose callbacks route battery, RSSI, subscription and data events
     * into the view model, the database and sensorHandler. It registers the manager by address and
     * then returns it. The data and subscription callbacks look up the saved entity by the
     * notifying device's address and do nothing when no row exists or isDestroy is set.
     */
    protected LoggableBleManager<BleManagerCallbacks> initializeManager(BluetoothDevice device) {
        logMsg("initializeManager device==" + device.getAddress());
        @SuppressLint("MissingPermission")
        SensorManager sensorManager = new SensorManager(MyApplication.getInstance(), new SensorManager.SensorNotifyCallback() {
            @Override
            public void onBatteryValueReceived(BluetoothDevice device, int value) {
                // Battery readings are kept per address in the view model and announced;
                // disconnectSensor removes them.
                logMsg("onBatteryValueReceived device==" + device.getAddress() + ",battery==" + value);
                exerciseViewModel.batteryMap.put(device.getAddress(), value);
                noticeSensorChange();

            }

            @Override
            public void onRssiRead(BluetoothDevice device, int rssi) {
                exerciseViewModel.rssiMap.put(device.getAddress(), rssi);
                noticeSensorChange();
            }

            @Override
            public void onNotifySuccess(BluetoothDevice device, boolean greatPower) {
                // Runs when the manager reports that its notifications are set up. Each known type
                // first tells the native controller the type is connected, then checks the
                // database. If a sensor of the same type (or, for cadence and speed, a CSC) is
                // already marked connected, this one is disconnected. Otherwise it is marked
                // connected, and speed, CSC and power also send the saved wheel value. Either way
                // the entity is saved and announced, and types outside 0-4 are ignored.
                logMsg("onNotifySuccess device==" + device.getAddress());
                if (isDestroy) {
                    return;
                }
                SensorEntity entity = DbUtils.querySensorEntity(UserInfoHelper.getInstance().getUserId(), device.getAddress());
                if (entity == null) {
                    return;
                }
                int type = entity.getSensorType();
                logMsg("onNotifySuccess type==" + type);
                switch (type) {
                    case 0:
                        Message message1 = sensorHandler.obtainMessage();
                        message1.what = sensorStatusWhat;
                        message1.arg1 = 0;
                        message1.arg2 = 1;
                        sensorHandler.sendMessage(message1);
                        if (checkTypeIsConnect(0)) {
                            disconnectSensor(entity);
                        } else {
                            entity.setConnectStatus(exerciseViewModel.SENSOR_STATUS_CONNECT);
                        }
                        notifySuccess(entity);
                        break;
                    case 1:
                        Message message2 = sensorHandler.obtainMessage();
                        message2.what = sensorStatusWhat;
                        message2.arg1 = 1;
                        message2.arg2 = 1;
                        sensorHandler.sendMessage(message2);
                        if (checkTypeIsConnect(1)) {
                            disconnectSensor(entity);
                        } else {
                            entity.setConnectStatus(exerciseViewModel.SENSOR_STATUS_CONNECT);
                            Message message5 = sensorHandler.obtainMessage();
                            message5.what = wheelWhat;
                            message5.arg1 = entity.getWheelValue();
                            sensorHandler.sendMessage(message5);
                        }
                        notifySuccess(entity);
                        break;
                    case 2:
                        Message message3 = sensorHandler.obtainMessage();
                        message3.what = sensorStatusWhat;
                        message3.arg1 = 2;
                        message3.arg2 = 1;
                        sensorHandler.sendMessage(message3);
                        if (!checkTypeIsConnect(2) && !checkTypeIsConnect(1)) {
                            entity.setConnectStatus(exerciseViewModel.SENSOR_STATUS_CONNECT);
                        } else {
                            disconnectSensor(entity);
                        }
                        notifySuccess(entity);
                        break;
                    case 3:
                        Message message4 = sensorHandler.obtainMessage();
                        message4.what = sensorStatusWhat;
                        message4.arg1 = 3;
                        message4.arg2 = 1;
                        sensorHandler.sendMessage(message4);
                        if (!checkTypeIsConnect(3) && !checkTypeIsConnect(1)) {
                            entity.setConnectStatus(exerciseViewModel.SENSOR_STATUS_CONNECT);
                            Message message5 = sensorHandler.obtainMessage();
                            message5.what = wheelWhat;
                            message5.arg1 = entity.getWheelValue();
                            sensorHandler.sendMessage(message5);
                        } else {
                            disconnectSensor(entity);
                        }
                        notifySuccess(entity);
                        break;
                    case 4:
                        Message message3g = sensorHandler.obtainMessage();
                        message3g.what = sensorStatusWhat;
                        message3g.arg1 = 4;
                        message3g.arg2 = 1;
                        sensorHandler.sendMessage(message3g);
                        if (checkTypeIsConnect(4)) {
                            disconnectSensor(entity);
                        } else {
                            // A power sensor is marked connected here only when greatPower is
                            // true. Otherwise its status is saved unchanged, and
                            // power-characteristic data in onCharacteristicChanged marks it
                            // connected later.
                            if (greatPower) {
                                entity.setConnectStatus(exerciseViewModel.SENSOR_STATUS_CONNECT);
                                Message message5 = sensorHandler.obtainMessage();
                                message5.what = wheelWhat;
                                message5.arg1 = entity.getWheelValue();
                                sensorHandler.sendMessage(message5);
                            }
                        }
                        notifySuccess(entity);
                        break;
                }
            }

            @Override
            public void onNotifyFailure(BluetoothDevice device) {
                logMsg("onNotifyFailure device==" + device.getAddress());
            }

            @Override
            public void onCharacteristicChanged(BluetoothDevice device, byte[] data, UUID uuid) {
                // Runs for every notification, so each packet costs a database lookup and, for
                // most types, a database write and a change event. The byte array is posted as
                // msg.obj and read later on the sensor thread.
                if (isDestroy) {
                    return;
                }
                SensorEntity entity = DbUtils.querySensorEntity(UserInfoHelper.getInstance().getUserId(), device.getAddress());
                if (entity == null) {
                    return;
                }
                switch (entity.getSensorType()) {
                    case 0:
                        // Only notifications from the heart-rate characteristic are forwarded;
                        // other characteristics of the same device are ignored here.
                        if (uuid.toString().equalsIgnoreCase(SensorManager.heartRateNotifyService.toString())) {
                            Message message = sensorHandler.obtainMessage();
                            message.what = heartRateWhat;
                            message.obj = data;
                            sensorHandler.sendMessage(message);

                            entity.setConnectStatus(exerciseViewModel.SENSOR_STATUS_CONNECT);
                            notifySuccess(entity);
                        }
                        break;
                    case 1:
                        // 同时产生 speed 和 cadence
                        int cscType = bleController.getSensorTypeBaseDataLock(1, data, data.length);
                        // The native controller classifies the raw bytes, and -1 is ignored. For a
                        // CSC device only a result of 1 forwards data.
                        if (cscType != -1) {
                            if (cscType == 1) {
                                entity.setConnectStatus(exerciseViewModel.SENSOR_STATUS_CONNECT);
                                notifySuccess(entity);
                                // csc
                                Message message = sensorHandler.obtainMessage();
                                message.what = speedAndCadenceWhat;
                                message.obj = data;
                                sensorHandler.sendMessage(message);

                                // Posted 50 ms after the data message, so the sensor thread
                                // applies the wheel configuration after this packet. It is sent
                                // again with every packet.
                                Message message1 = sensorHandler.obtainMessage();
                                message1.what = wheelWhat;
                                message1.arg1 = entity.getWheelValue();
                                sensorHandler.sendMessageDelayed(message1, 50);

                                // 有csc了，断开 cad、speed
                                List<SensorEntity> sensorCadenceList = DbUtils.queryByTypeAndState(UserInfoHelper.getInstance().getUserId(), 2, exerciseViewModel.SENSOR_STATUS_CONNECT);
                                List<SensorEntity> sensorSpeedList = DbUtils.queryByTypeAndState(UserInfoHelper.getInstance().getUserId(), 3, exerciseViewModel.SENSOR_STATUS_CONNECT);
                                boolean isCadConn = false;
                                boolean isSpeedConn = false;
                                if (sensorCadenceList != null && sensorCadenceList.size() > 0) {
                                    isCadConn = true;
                                }
                                if (sensorSpeedList != null && sensorSpeedList.size() > 0) {
                                    isSpeedConn = true;
                                }
                                // This check repeats on every CSC packet, so a cadence or speed
                                // sensor marked connected while the CSC streams is dropped at the
                                // next packet.
                                if (isCadConn) {
                                    for (SensorEntity cad : sensorCadenceList) {
                                        disconnectSensor(cad);
                                    }
                                }
                                if (isSpeedConn) {
                                    for (SensorEntity speed : sensorSpeedList) {
                                        disconnectSensor(speed);
                                    }
                                }
                            }
                        }
                        break;
                    case 2:
                        // A cadence sensor whose data classifies as speed (3) is retyped and saved
                        // as speed. If a speed sensor is already connected, it is saved as
                        // disconnected and torn down; otherwise its packet goes in as speed data
                        // followed by the wheel value. Example: a device saved as type 2 whose
                        // packet classifies as 3, with no speed sensor connected, ends up stored
                        // as type 3 and connected.
                        int cadType = bleController.getSensorTypeBaseDataLock(2, data, data.length);
                        if (cadType != -1) {
                            if (cadType == 2) {
                                entity.setSensorType(2);
                                entity.setConnectStatus(exerciseViewModel.SENSOR_STATUS_CONNECT);

                                notifySuccess(entity);

                                Message message = sensorHandler.obtainMessage();
                                message.what = cadenceWhat;
                                message.obj = data;
                                sensorHandler.sendMessage(message);
                            }

                            if (cadType == 3) {
                                entity.setSensorType(3);
                                List<SensorEntity> sensorCadenceList = DbUtils.queryByTypeAndState(UserInfoHelper.getInstance().getUserId(), 3, exerciseViewModel.SENSOR_STATUS_CONNECT);
                                if (sensorCadenceList != null && sensorCadenceList.size() != 0) {
                                    entity.setConnectStatus(exerciseViewModel.SENSOR_STATUS_DISCONNECT);
                                    notifySuccess(entity);
                                    disconnectSensor(entity);
                                } else {
                                    Message message = sensorHandler.obtainMessage();
                                    message.what = speedWhat;
                                    message.obj = data;
                                    sensorHandler.sendMessage(message);

                                    sensorHandler.obtainMessage();

                                    Message message1 = sensorHandler.obtainMessage();
                                    message1.what = wheelWhat;
                                    message1.arg1 = entity.getWheelValue();
                                    sensorHandler.sendMessageDelayed(message1, 50);

                                    entity.setConnectStatus(exerciseViewModel.SENSOR_STATUS_CONNECT);
                                    notifySuccess(entity);
                                }
                            }
                        }
                        break;
                    case 3:
                        // Mirror of the cadence case. Data classified as 2 retypes the sensor to
                        // cadence and keeps it only if no cadence sensor is connected; no wheel
                        // message is sent for it.
                        int speedType = bleController.getSensorTypeBaseDataLock(3, data, data.length);
                        if (speedType != -1) {
                            if (speedType == 3) {
                                entity.setSensorType(3);
                                entity.setConnectStatus(exerciseViewModel.SENSOR_STATUS_CONNECT);

                                notifySuccess(entity);

                                Message message = sensorHandler.obtainMessage();
                                message.what = speedWhat;
                                message.obj = data;
                                sensorHandler.sendMessage(message);

                                Message message1 = sensorHandler.obtainMessage();

                                Message message2 = sensorHandler.obtainMessage();
                                message2.what = wheelWhat;
                                message2.arg1 = entity.getWheelValue();
                                sensorHandler.sendMessageDelayed(message2, 50);
                            }
                            if (speedType == 2) {
                                entity.setSensorType(2);
                                List<SensorEntity> sensorCadenceList = DbUtils.queryByTypeAndState(UserInfoHelper.getInstance().getUserId(), 2, exerciseViewModel.SENSOR_STATUS_CONNECT);
                                if (sensorCadenceList != null && sensorCadenceList.size() != 0) {
                                    entity.setConnectStatus(exerciseViewModel.SENSOR_STATUS_DISCONNECT);
                                    notifySuccess(entity);
                                    disconnectSensor(entity);
                                } else {
                                    Message message = sensorHandler.obtainMessage();
                                    message.what = cadenceWhat;
                                    message.obj = data;
                                    sensorHandler.sendMessage(message);

                                    entity.setConnectStatus(exerciseViewModel.SENSOR_STATUS_CONNECT);
                                    notifySuccess(entity);
                                }
                            }
                        }
                        break;
                    case 4:
                        // Data from the power characteristic feeds the power channel and marks the
                        // sensor connected. Data from the cadence characteristic is used only for
                        // bike trainers.
                        if (uuid.toString().equalsIgnoreCase(SensorManager.powerNotifyService.toString())) {
                            // 功率
                            Message message = sensorHandler.obtainMessage();
                            message.what = powerWhat;
                            message.obj = data;
                            sensorHandler.sendMessage(message);

                            entity.setConnectStatus(exerciseViewModel.SENSOR_STATUS_CONNECT);
                            notifySuccess(entity);
                        } else if (uuid.toString().equalsIgnoreCase(SensorManager.cadenceNotifyService.toString())) {
                            // 骑行台的速度/踏频数据
                            if (entity.getIsBikeTrainer()) {
                                // Trainer packets are classified with the CSC code 1; a result of
                                // 3 is treated as speed and 2 as cadence.
                                int gearType = bleController.getSensorTypeBaseDataLock(1, data, data.length);
                                if (gearType != -1) {
                                    if (gearType == 3) {
                                        // hasSpd and hasCad come from the last one-second pass, so
                                        // trainer speed or cadence is used only while no dedicated
                                        // sensor was counted. Setting hasPowerOrSpd or
                                        // hasPowerOrCad stops the one-second pass from setting
                                        // those figures to 65535.
                                        if (!hasSpd) {
                                            // 没有已连接的速度传感器时，使用骑行台的速度数据
                                            hasPowerOrSpd = true;
                                            Message message = sensorHandler.obtainMessage();
                                            message.what = speedWhat;
                                            message.obj = data;
                                            sensorHandler.sendMessage(message);

                                            Message message1 = sensorHandler.obtainMessage();
                                            message1.what = wheelWhat;
                                            message1.arg1 = entity.getWheelValue();
                                            sensorHandler.sendMessageDelayed(message1, 50);

                                        }
                                    } else if (gearType == 2) {
                                        if (!hasCad) {
                                            hasPowerOrCad = true;
                                            Message message = sensorHandler.obtainMessage();
                                            message.what = cadenceWhat;
                                            message.obj = data;
                                            sensorHandler.sendMessage(message);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        });
        // Registered by address before returning, so the RSSI poll and disconnectSensor can reach
        // the manager even before connect stores it in bleManagers.
        sensorManagerMap.put(device.getAddress(), sensorManager);
        return sensorManager;
    }

    private void logMsg(String log) {
        // All messages go to DeviceController's logger with a fixed prefix.
        DeviceController.getInstance().logMsg("SensorService  " + log);
    }

    /**
     * One shared Runnable, so that removeCallbacks(reConn) can cancel a pending pass. It runs
     * connectSensor on mMainHandler's thread.
     */
    private final Runnable reConn = () -> {
        logMsg("reConn");
        connectSensor();
    };

    public void onBluetoothEnabled() {
        logMsg("onBluetoothEnabled");
        // initSensor follows 3 s later, resetting saved statuses and reconnecting.
        noticeSensorChange();
        scanDevice();
    }

    public void onBluetoothDisabled() {
        logMsg("onBluetoothDisabled");
        // Runs on mMainHandler. Each saved sensor is marked disconnected and torn down, then the
        // whole list is saved again with those statuses. The reConn passes queued by
        // disconnectSensor find Bluetooth off and connect nothing.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<SensorEntity> entityList = DbUtils.querySensorEntityList(UserInfoHelper.getInstance().getUserId());
                if (entityList != null) {
                    for (SensorEntity entity : entityList) {
                        disconnectSensor(entity);
                    }
                    DbUtils.saveAllSensor(entityList);
                }
                noticeSensorChange();
            }
        });
    }


    /**
     * 处理运动控制消息
     */
    public void dealMsg(MessageEvent msg) {
        // Runs on the caller's thread and does not take the monitor that getMsg holds. The codes
        // are 1010 start, 1011 end, 1012 pause, 1013 configure zones and start, 1014 stop and 1015
        // change mode; other codes are ignored. sensorCtrlLock receives 0 for start, 1 for pause,
        // 2 for end and 3 for stop. 1011 and 1014 leave motionState unchanged.
        switch (msg.getType()) {
            case 1010:
                //开始
                motionState = 1;
                bleController.sensorCtrlLock(0);
                break;
            case 1011:
                //结束
                bleController.sensorCtrlLock(2);
                break;
            case 1012:
                //暂停
                motionState = 2;
                bleController.sensorCtrlLock(1);
                break;
            case 1013:
                // The message value is the user id whose power and heart zones are loaded. Both
                // rows have to exist, because their getters are called without null checks. Heart
                // zone select 0 uses the max-based values and any other value the reserve-based
                // ones, and only zones 2-5 are set. Both zone sets are configured before the start
                // command.
                long userId = msg.getMessage();
                PowerZoneEntity powerZoneEntity = DbUtils.queryPowerZoneEntity(userId);
                HeartZoneEntity heartZoneEntity = DbUtils.queryHeartZoneEntity(userId);
                PowerZone powerZone = new PowerZone();
                powerZone.setFtp(powerZoneEntity.getValue());
                powerZone.setZone2(powerZoneEntity.getZoneValue2());
                powerZone.setZone3(powerZoneEntity.getZoneValue3());
                powerZone.setZone4(powerZoneEntity.getZoneValue4());
                powerZone.setZone5(powerZoneEntity.getZoneValue5());
                powerZone.setZone6(powerZoneEntity.getZoneValue6());
                powerZone.setZone7(powerZoneEntity.getZoneValue7());
                bleController.sensorParametersConfigPZLock(powerZone);
                HrmZone hrmZone = new HrmZone();
                if (heartZoneEntity.getSelect() == 0) {
                    hrmZone.setZone2(heartZoneEntity.getMaxZoneValue2());
                    hrmZone.setZone3(heartZoneEntity.getMaxZoneValue3());
                    hrmZone.setZone4(heartZoneEntity.getMaxZoneValue4());
                    hrmZone.setZone5(heartZoneEntity.getMaxZoneValue5());
                } else {
                    hrmZone.setZone2(heartZoneEntity.getReserveZoneValue2());
                    hrmZone.setZone3(heartZoneEntity.getReserveZoneValue3());
                    hrmZone.setZone4(heartZoneEntity.getReserveZoneValue4());
                    hrmZone.setZone5(heartZoneEntity.getReserveZoneValue5());
                }

                //开始
                motionState = 1;

                //室外运动记录起点经纬度
                if (motionType == 1) {
                    // The start coordinates are recorded unless both are -1. In motion type 0 they
                    // keep their previous values.
                    if (LocationHelper.getInstance().getLatitude() != -1 || LocationHelper.getInstance().getLongitude() != -1) {
                        exerciseViewModel.startLatitude = LocationHelper.getInstance().getLatitude();
                        exerciseViewModel.startLongitude = LocationHelper.getInstance().getLongitude();
                    }
                }
                bleController.sensorParametersConfigHZLock(hrmZone);

                bleController.sensorCtrlLock(0);
                break;
            case 1014:
                //停止
                bleController.sensorCtrlLock(3);
                break;
            case 1015:
                // Reinitializes the native controller with the new mode, using the same steps as
                // the init message. It does not schedule the one-second loop, which is already
                // running. The message value is cast to int.
                motionType = (int) msg.getMessage();

                bleController.sensorInitLock();
                bleController.sensorProcessEverySecondLock();
                if (UserInfoHelper.getInstance().getUserInfoEntity() != null) {
                    bleController.sensorParametersConfigWeightLock(UserInfoHelper.getInstance().getWeight());
                } else {
                    bleController.sensorParametersConfigWeightLock(6000);
                }
                bleController.sensorSetModeLock(motionType);
                break;
        }
    }


    /**
     * Appends the current position to the route only in motion type 1 and after a start or pause,
     * skipping positions where both coordinates are -1. Mapbox Point.fromLngLat takes longitude
     * first.
     */
    public void dealGps() {
        if (LocationHelper.getInstance().getLatitude() != -1 || LocationHelper.getInstance().getLongitude() != -1) {
            //保存gps数据
            try {
                if (motionState != 0) {
                    if (motionType == 1) {
                        Point point = Point.fromLngLat(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude());
                        exerciseViewModel.routeCoordinates.add(point);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isDestroy is set first, so loops and callbacks still in flight stop working. The threads are
     * then quit, queued messages removed and the native controller released, and the managers in
     * both maps are disconnected and closed. managedDevices is created only by init, so this
     * follows init, and calling init afterwards builds fresh state.
     */
    public void destroyConnect() {
        isDestroy = true;
        LocationHelper.getInstance().removeGpsState();
        try {
            for (SensorManager sensorManager : sensorManagerMap.values()) {
                sensorManager.disconnect().enqueue();
                sensorManager.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears the recorded route, so the next session starts with an empty one.
        exerciseViewModel.routeCoordinates.clear();

        if (sensorHandlerThread != null) {
            sensorHandlerThread.quit();
        }
        if (tickHandlerThread != null) {
            tickHandlerThread.quit();
        }
        if (rssiHandlerThread != null) {
            rssiHandlerThread.quit();
        }

        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        if (tickHandler != null) {
            tickHandler.removeCallbacksAndMessages(null);
        }
        if (sensorHandler != null) {
            sensorHandler.removeCallbacksAndMessages(null);
        }
        if (rssiHandler != null) {
            rssiHandler.removeCallbacksAndMessages(null);
        }
        if (bleController != null) {
            bleController.sensorUnInitLock();
        }

        if (bleManagers != null) {
            for (final LoggableBleManager<BleManagerCallbacks> bleManager : bleManagers.values()) {
                bleManager.disconnect().enqueue();
                bleManager.close();
            }
            bleManagers.clear();
        }
        managedDevices.clear();
    }
}
