/*
 * Abstract Android service that keeps one Nordic BleManager per BluetoothDevice, so several
 * peripherals can be connected at once; subclasses build the managers in initializeManager.
 * connect marks a device in managedDevices, then creates or reuses its manager under a
 * non-blocking lock and enqueues a connect request with a 10-second timeout. A failed request, a
 * disconnection, an unsupported device or an explicit disconnect closes the device's manager and
 * drops the device from both collections. Bluetooth on/off changes arrive through EventBus, which
 * is registered in onCreate and unregistered in onServiceStopped. onDestroy runs onServiceStopped
 * and then clears pending handler posts.
 */
package com.belrerio.mema.ble.multiconnect;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.belrerio.mema.ble.LoggableBleManager;
import com.belrerio.mema.eventbus.AppAddSensorEvent;
import com.belrerio.mema.eventbus.BleStatusChaneEvent;
import com.belrerio.mema.utils.BleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.utils.ILogger;
import no.nordicsemi.android.log.ILogSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BleMulticonnectProfileService extends Service implements BleManagerCallbacks, ILogger {
    private static final String TAG = "BleMultiProfileService";
    /**
     * Created in onCreate; it runs the delayed Bluetooth-enabled hook and the disconnect retries,
     * and its pending posts are dropped in onDestroy.
     */
    private Handler handler;
    /**
     * Shared by connect and disconnect, and both only call tryLock. When the lock is busy, connect
     * gives up and posts AppAddSensorEvent, while disconnect retries after 300 ms.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * The list of BleManagers.
     */
    private HashMap<BluetoothDevice, LoggableBleManager<BleManagerCallbacks>> bleManagers;
    /**
     * The manager device list;
     */
    private List<BluetoothDevice> managedDevices;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        bleManagers = new HashMap<>();
        managedDevices = new ArrayList<>();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    // region Bluetooth state
    /**
     * The stopped service objects won't receive this event.
     *
     * @param bleStatus Bluetooth state change event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bleStatusChaneEvent(BleStatusChaneEvent bleStatus) {
        // An enable triggers the hook 600 ms later through the handler; a disable calls
        // onBluetoothDisabled at once.
        if (BleUtils.isBlueEnable()) {
            handler.postDelayed(this::onBluetoothEnabled, 600);
        } else {
            onBluetoothDisabled();
        }
    }

    /**
     * Called when Bluetooth adapter has been enabled.
     */
    protected void onBluetoothEnabled() {
        // does nothing
    }

    /**
     * Called when user disabled Bluetooth adapter.
     */
    protected void onBluetoothDisabled() {
        // does nothing
    }
    // endregion

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task stops the service, which leads to onDestroy disconnecting every
        // manager.
        stopSelf();
    }

    /**
     * {@inheritDoc}
     * The manager of the device is closed and removed.
     */
    @Override
    public void onDeviceDisconnected(final BluetoothDevice device) {
        // The device is removed from both collections even when no manager is found, so a later
        // connect is not refused as a duplicate.
        if(bleManagers != null){
            BleManager manager = bleManagers.get(device);
            if(manager != null){
                manager.close();
                manager.disconnect().enqueue();
            }
            bleManagers.remove(device);
            managedDevices.remove(device);
        }
    }

    /**
     * {@inheritDoc}
     * The manager of the device is closed and removed.
     */
    @Override
    public void onDeviceNotSupported(final BluetoothDevice device) {
        if(bleManagers != null){
            BleManager manager = bleManagers.get(device);
            if(manager != null){
                manager.close();
                manager.disconnect().enqueue();
            }
            bleManagers.remove(device);
            managedDevices.remove(device);
        }
    }

    // region Service actions
    /**
     * A method that initialize manager.
     * This method is called when no manager exists yet for the device.
     * @param device
     * @return LoggableBleManager
     */
    protected abstract LoggableBleManager<BleManagerCallbacks> initializeManager(BluetoothDevice device);

    /**
     * This method must return true if the device you try to connect should be auto connect.
     * The value is passed to the useAutoConnect flag of the connect request.
     * @return boolean
     */
    protected boolean shouldAutoConnect(){
        // Default is a direct connection; subclasses override this to request auto-connect.
        return false;
    }

    /**
     * connect device.
     * @param device
     */
    public void connect( BluetoothDevice device){
        this.connect(device,null);
    }

    /**
     * connect device.
     * @param device
     * @param logSession if not need log,set null;
     */
    public void connect( BluetoothDevice device, ILogSession logSession){
        Log.e(TAG,"connect device=="+device.getAddress());
        // A device already in managedDevices is ignored, whether it is connected or a connect is
        // in progress. Adding it before taking the lock makes a second call for the same device
        // return here.
        if (managedDevices.contains(device))
            return;

        managedDevices.add(device);
        // tryLock returns at once. If another connect or disconnect holds the lock, the device is
        // unmarked and an AppAddSensorEvent carrying its MAC is posted so listeners learn this
        // connect was not started.
        if(lock.tryLock()){
            Log.e(TAG,"connect 得到了锁");
            try {
                LoggableBleManager<BleManagerCallbacks> manager = bleManagers.get(device);
                // A stored manager is reused; a new one gets this service as its callbacks so
                // disconnect and not-supported events come back to the handlers above.
                if (manager == null) {
                    manager = initializeManager(device);
                    bleManagers.put(device, manager);
                    manager.setGattCallbacks(this);
                }
                // The logger is replaced on every connect; null means no logging.
                manager.setLogger(logSession);
                // The request is only enqueued here, so the lock covers manager setup and
                // enqueueing, not the connection itself, which can take up to 10000 ms.
                manager.connect(device)
                        .useAutoConnect(shouldAutoConnect())
                        .timeout(10000)
                        .before(connectedDevice -> {
                          Log.e(TAG,"onRequestStarted device=="+connectedDevice.getAddress());
                        })
                        .done(connectedDevice -> {
                            Log.e(TAG,"onRequestCompleted device=="+connectedDevice.getAddress());
                        })
                        .fail((failedDevice, status) -> {
                            Log.e(TAG,"onRequestFailed device=="+failedDevice.getAddress()+",status=="+status);
                            if(bleManagers != null){
                                BleManager manager2 = bleManagers.get(failedDevice);
                                if(manager2 != null){
                                    manager2.close();
                                    manager2.disconnect().enqueue();
                                }
                                bleManagers.remove(failedDevice);
                                managedDevices.remove(failedDevice);
                            }
                        })
                        .then(finishedDevice -> {
                            Log.e(TAG,"onRequestFinished device=="+finishedDevice.getAddress());
                        })
                        .enqueue();
            }catch (Exception exception){
                exception.printStackTrace();
                // Unmarks the device so that a later connect for it is not refused as a duplicate.
                managedDevices.remove(device);
            }finally {
                Log.e(TAG,"connect 释放了锁");
                lock.unlock();
            }
        }else {
            Log.e(TAG,"connect 获取锁失败");
            managedDevices.remove(device);
            AppAddSensorEvent addEvent = new AppAddSensorEvent();
            addEvent.setMac(device.getAddress());
            EventBus.getDefault().post(addEvent);
        }
    }

    /**
     * disconnect device.
     * @param device
     */
    public synchronized void disconnect(BluetoothDevice device){
        Log.e(TAG,"disconnect=="+device.getAddress());
        if(bleManagers == null){
            Log.e(TAG,"disconnectbleManagers =null ");
            return;
        }
        LoggableBleManager<BleManagerCallbacks> bleManager = bleManagers.get(device);
        if(bleManager != null){
            if(lock.tryLock()){
                Log.e(TAG,"disconnect 得到了锁");
                try {
                    bleManager.close();
                    bleManager.disconnect().enqueue();
                }catch (Exception exception){
                    exception.printStackTrace();
                }finally {
                    Log.e(TAG,"disconnect 释放了锁");
                    // Cleanup sits in finally, so both collections are updated even if close or
                    // disconnect throws.
                    lock.unlock();
                    managedDevices.remove(device);
                    bleManagers.remove(device);
                }
            }else {
                Log.e(TAG,"disconnect 获取锁失败");
                // A busy lock is retried every 300 ms until this call obtains it or finds no
                // manager for the device.
                handler.postDelayed(() -> {
                    try {
                        disconnect(device);
                    }catch (Exception exception){
                        exception.printStackTrace();
                    }
                },300);
            }
        }else {
            Log.e(TAG,"disconnect manager =null ");
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null means a bindService call receives no binder from this service.
        return null;
    }

    @Override
    public final void onRebind(final Intent intent) {
    }

    @Override
    public final boolean onUnbind(final Intent intent) {
        // Returning true asks the system to call onRebind on a later bind; onRebind is final and
        // does nothing.
        return true;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
    // endregion

    @Override
    public void log(final int priority, final String message) {
        // Each log line is copied to every live manager; this needs bleManagers, which is created
        // in onCreate.
        for(BleManager manager : bleManagers.values()){
            manager.log(priority,message);
        }
    }

    @Override
    public void log(int level, int messageRes, Object... params) {
        for(BleManager manager : bleManagers.values()){
            manager.log(level,messageRes,params);
        }
    }

    @Override
    public void onDestroy() {
        // Managers are shut down first. Removing handler callbacks then stops any queued
        // onBluetoothEnabled or disconnect retry from running after destruction.
        onServiceStopped();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Called when the service has been stopped. Unregisters from the event bus and
     * disconnects and closes all managers.
     */
    protected void onServiceStopped() {
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if(bleManagers != null){
            for(BleManager manager : bleManagers.values()){
                manager.disconnect().enqueue();
                manager.close();
                manager.log(Log.INFO, "Service destroyed");
            }
            // Both collections are emptied so that no device is still treated as managed.
            bleManagers.clear();
        }
        managedDevices.clear();
    }
}
