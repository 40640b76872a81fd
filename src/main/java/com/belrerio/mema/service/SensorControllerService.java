/*
 * Runs a sticky foreground service that keeps the CPU awake and relays EventBus events to the
 * SensorConnectHelper singleton. onCreate takes a partial wake lock, posts the foreground
 * notification, initialises the helper and only then registers for events. Each subscriber runs on
 * the main thread and passes its event's data to one helper method. onDestroy undoes this: it
 * releases the lock, drops delayed posts, tears down connections, removes the notification and
 * unregisters from EventBus last.
 */
package com.belrerio.mema.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.belrerio.mema.R;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.SensorConnectHelper;
import com.belrerio.mema.eventbus.AppAddSensorEvent;
import com.belrerio.mema.eventbus.AppChangeWheelEvent;
import com.belrerio.mema.eventbus.AppDelSensorEvent;
import com.belrerio.mema.eventbus.BleStatusChaneEvent;
import com.belrerio.mema.eventbus.ConnectSensorEvent;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.eventbus.MessageEvent;
import com.belrerio.mema.utils.BleUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SensorControllerService extends Service {

    /**
     * The same id names the notification channel and the builder's target channel, so both must
     * match.
     */
    public static final String CHANNEL_ID_STRING = "nyd001";
    /**
     * Identifies the foreground notification, and onDestroy cancels it by this id.
     */
    public final int NOTICE_ID = 100;
    /**
     * Set back to null after release, so the next acquire builds a fresh lock.
     */
    private PowerManager.WakeLock wakeLock;
    private static final String TAG = "SensorControllerService";
    /**
     * Built on the thread that creates the service, so the delayed Bluetooth callback runs there
     * too; onDestroy clears it.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        logMsg("onCreate");
        acquireWakeLock();
        createForegroundNotification();
        SensorConnectHelper.getInstance().init();
        // EventBus throws if an object registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void acquireWakeLock() {
        Log.e(TAG, "acquireWakeLock ============== ");
        try {
            // 得到电源管理对象
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // 得到一个 WakeLock 对象
            if (powerManager != null) {
                if (wakeLock == null) {
                    // Created once and reused, so repeated calls do not create extra locks.
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag:navihood");
                }
                if (wakeLock == null) {
                    return;
                }
                // 已持有锁则不再重复申请
                if (wakeLock.isHeld()) {
                    return;
                }
                // Acquired with no timeout, so the lock stays held until releaseWakeLock or
                // onDestroy runs.
                wakeLock.acquire();
                boolean held = wakeLock.isHeld();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    // 释放 wakeLock 锁
    private void releaseWakeLock() {
        Log.e(TAG, "releaseWakeLock ============== ");
        // isHeld() 返回当前 WakeLock 是否已持有锁
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            // Cleared only after a real release, so a lock that was never held is kept for
            // onDestroy to handle.
            wakeLock = null;
        }
    }


    private void createForegroundNotification() {
        //通知栏弹出Notification通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // High importance with the sound set to null below gives a prominent but silent
            // notification.
            NotificationChannel pushChannel = new NotificationChannel(CHANNEL_ID_STRING, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            pushChannel.setDescription(getString(R.string.service_content));
            pushChannel.setSound(null, null);
            if (manager != null) {
                // Removes every notification this app has posted before the channel is created
                // again.
                manager.cancelAll();
                manager.createNotificationChannel(pushChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID_STRING);
            builder.setSmallIcon(R.mipmap.logo_navi);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getString(R.string.service_content));
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            Notification notification = builder.build();
            // From API 29 the service declares the location type, which matches the GPS events it
            // forwards.
            if (Build.VERSION.SDK_INT >= 29) {
                startForeground(NOTICE_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(NOTICE_ID, notification);
            }
        }
    }

    // 蓝牙状态监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bleStatusChaneEvent(BleStatusChaneEvent event) {
        if (BleUtils.isBlueEnable()) {
            // Goes through the handler with a 600 ms delay, so onDestroy can still cancel it if
            // the service stops first.
            handler.postDelayed(this::onBluetoothEnabled, 600);
        } else {
            // The disabled case is passed on at once, with no delay.
            onBluetoothDisabled();
        }
    }

    protected void onBluetoothEnabled() {
        SensorConnectHelper.getInstance().onBluetoothEnabled();
    }

    protected void onBluetoothDisabled() {
        SensorConnectHelper.getInstance().onBluetoothDisabled();
    }


    // 获取到经纬度
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {
        SensorConnectHelper.getInstance().dealGps();
    }

    // 获取消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        SensorConnectHelper.getInstance().dealMsg(event);
    }

    // 主机连接上后，需要初始化连接传感器
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectSensorEvent(ConnectSensorEvent event) {
        SensorConnectHelper.getInstance().initSensor();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appAddSensorEvent(AppAddSensorEvent event) {
        // Null events are ignored rather than forwarded.
        if (event != null) {
            SensorConnectHelper.getInstance().addSensor(event.getMac());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appDelSensorEvent(AppDelSensorEvent event) {
        if (event != null) {
            String mac = event.getMac();
            int type = event.getType();
            // The sensor type goes to the helper along with the MAC address.
            SensorConnectHelper.getInstance().disconnectSensor(mac, type);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appChangeWheelEvent(AppChangeWheelEvent event) {
        if (event != null) {
            SensorConnectHelper.getInstance().changeSensorWheel(event.getMac(), event.getWheel());
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and runs only when started.
        return null;
    }

    private void logMsg(String msg) {
        // Adds a prefix so the service's lines can be told apart in the shared DeviceController
        // log.
        DeviceController.getInstance().logMsg("SensorService  " + msg);
    }

    @Override
    public void onDestroy() {
        logMsg("onDestroy");
        releaseWakeLock();
        // Stops a pending onBluetoothEnabled call from reaching the helper after it has been
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        SensorConnectHelper.getInstance().destroyConnect();
        // 去掉通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
            ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(NOTICE_ID);
        }
        // This runs only if a lock object remains that was not held; releasing it can throw, so
        // the exception is caught and the field is still cleared.
        if (null != wakeLock) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            wakeLock = null;
        }
        super.onDestroy();
        // Unregisters last, so events keep arriving until cleanup has finished.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent,
        // which may then be null, is ignored.
        return START_STICKY;
    }


}
