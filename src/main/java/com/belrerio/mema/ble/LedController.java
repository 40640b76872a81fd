/*
 * Keeps one LedBleManager per LED device and routes every LED call to it by MAC address.
 * connectDev creates or reuses a manager, starts its connection and records it in a MAC-keyed map
 * and a product-keyed map. Every other per-device method looks the manager up by MAC and forwards
 * the call, doing nothing, or returning false or 0, when the MAC has no manager, so connectDev has
 * to run first for a device. delDev and clear call delDev on managers and drop them from the MAC
 * map only, while netSyncData and the Bluetooth callbacks fan out to every stored manager.
 */
package com.belrerio.mema.ble;

import com.belrerio.mema.MyApplication;
import com.belrerio.mema.eventbus.UpdateLedEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class LedController {
    /**
     * MAC address to manager; this is the lookup table for every per-device call, and
     * ConcurrentHashMap lets the static methods run from different threads without extra locking.
     */
    private static final ConcurrentHashMap<String, LedBleManager> ledManagerConcurrentHashMap = new ConcurrentHashMap<>();
    /**
     * Product code to the manager most recently created for that product; it is read and written
     * only in connectDev, and delDev and clear leave it untouched.
     */
    private static final ConcurrentHashMap<String, LedBleManager> productConcurrentHashMap = new ConcurrentHashMap<>();

    /**
     * 连接led设备
     * @param mac
     */
    public static void connectDev(String mac, String product){
        // A known product is the only case in which the MAC map is checked first, so an existing
        // manager for this MAC is reused instead of a second one being built.
        LedBleManager productManager = productConcurrentHashMap.get(product);
        if(productManager != null){
            LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
            if(ledBleManager != null){
                if(ledBleManager.isConnected()){
                    logMsg("设备已连接==" + mac);
                    // Already connected, so nothing is reconnected, but EventBus subscribers still
                    // receive an UpdateLedEvent for this request.
                    EventBus.getDefault().post(new UpdateLedEvent());
                }else {
                    // Stored but not connected: the same manager is asked to connect again rather
                    // than being replaced, and the return skips the creation below.
                    ledBleManager.connectDevice();
                }
                return;
            }
            LedBleManager deviceBleManager = new LedBleManager(MyApplication.getInstance(), mac, product);
            deviceBleManager.connectDevice();

            ledManagerConcurrentHashMap.put(mac, deviceBleManager);
            // The new manager becomes the entry for this MAC and also for this product, replacing
            // any manager of another MAC that shared the product.
            productConcurrentHashMap.put(product, deviceBleManager);
        }else {
            // Product not seen before: the MAC map is not consulted, so a manager already stored
            // under this MAC is overwritten by the new one without delDev being called on it.
            LedBleManager deviceBleManager = new LedBleManager(MyApplication.getInstance(), mac, product);
            deviceBleManager.connectDevice();

            ledManagerConcurrentHashMap.put(mac, deviceBleManager);
            productConcurrentHashMap.put(product, deviceBleManager);
        }
    }

    /**
     * 发送文件流到设备
     *
     * @param md5
     * @param filePath
     */
    public static void sendDiyLed(String mac, String md5, byte[] filePath, String product) {
            // Nothing is sent when the MAC has no manager; product is only compared inside the
            // branch, so it must be non-null whenever a manager exists.
            LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
            if (ledBleManager != null) {
                // Product 10601 sends with the value 9 and no further step; every other product
                // sends with 10 and then calls setCobModeNoCmd with mode 11 for the same MAC.
                if (product.equals("10601")) {
                    ledBleManager.sendFileToDev(9, md5, filePath);
                } else {
                    ledBleManager.sendFileToDev(10, md5, filePath);
                    setCobModeNoCmd(mac, 11);
                }
            }
    }

    /**
     * 添加到设备
     * @param frameIndex
     * @param file
     */
    public static void addLedToDev(String mac, int frameIndex, byte[] file){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if (ledBleManager != null) {
            ledBleManager.addLedToDev(frameIndex, file);
        }
    }


    /**
     * 发送文件流到设备
     *
     * @param be
     * @param i
     * @param filePath
     */
    public static void updateLedToDev(int be, String mac, int i, byte[] filePath) {
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if (ledBleManager != null) {
            ledBleManager.updateLedToDev(be, i, filePath);
        }
    }

    /**
     * 删除设备
     * @param mac
     */
    public static void delDev(String mac){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            ledBleManager.delDev();
        }
        // remove runs even when no manager was found, which is a no-op for an absent key; the
        // product map keeps its entry.
        ledManagerConcurrentHashMap.remove(mac);
    }


    /**
     * LED messages go through DeviceController's logger so they share its output.
     */
    private static void logMsg(String msg) {
        DeviceController.getInstance().logMsg(msg);
    }


    /**
     * 清除所有连接
     */
    public static void clear() {
        // Iterating a ConcurrentHashMap does not throw on concurrent changes; a manager added
        // during the loop may be skipped, but the clear that follows removes it either way.
        for (Map.Entry<String, LedBleManager> managerEntry : ledManagerConcurrentHashMap.entrySet()) {
            LedBleManager value = managerEntry.getValue();
            if(value != null){
                value.delDev();
            }
        }
        ledManagerConcurrentHashMap.clear();
    }

    /**
     * 设置灯的各种模式
     */

    public static void setSmartAeb(String mac, int aeb){
        // This and the setters below share one pattern: look up by MAC and forward, silently
        // dropping the call for an unknown MAC.
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            ledBleManager.setSmartAeb(aeb);
        }
    }

    public static void setSmartTurn(String mac, int turn){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            ledBleManager.setSmartTurn(turn);
        }
    }

    public static void setOffSync(String mac, int off){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            ledBleManager.setOffSync(off);
        }
    }

    public static void setCobMode(String mac, int mode){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            ledBleManager.setCobMode(mode);
        }
    }

    public static void setCobModeNoCmd(String mac, int mode){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            ledBleManager.setCobModeNoCmd(mode);
        }
    }

    public static void setRadarLightMode(String mac, int mode){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            ledBleManager.setRadarLightMode(mode);
        }
    }

    public static void setRadarEnable(String mac, int radar){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            ledBleManager.setRadarEnable(radar);
        }
    }

    public static void reSet(String mac){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            ledBleManager.reSet();
        }
    }
    public static void setRideDataShow(String mac, byte[] data){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            ledBleManager.setRideDataShow(data);
        }
    }

    public static void setShowMode(String mac, int index, int mode){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            ledBleManager.setShowMode(index, mode);
        }
    }
    public static void setAutoSleep(String mac, int sleep){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            ledBleManager.setAutoSleep(sleep);
        }
    }

    public static void syncLocalDataToDev(String mac){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            ledBleManager.syncLocalDataToDev();
        }
    }
    public static void delFile(String mac, String... md5){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            ledBleManager.delFile(md5);
        }
    }

    public static void enterUpdateMode(String mac){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            ledBleManager.enterUpdateMode();
        }
    }

    /**
     * An unknown MAC gives false, the same answer as a manager reporting not synced, so callers
     * cannot tell the two apart.
     */
    public static boolean isSyncOk(String mac){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            return ledBleManager.isSyncOk();
        }
        return false;
    }


    /**
     * Calls netSyncData on every stored manager; the connection state is not checked here.
     */
    public static void netSyncData(){
        for (Map.Entry<String, LedBleManager> managerEntry : ledManagerConcurrentHashMap.entrySet()) {
            LedBleManager value = managerEntry.getValue();
            if(value != null){
                value.netSyncData();
            }
        }
    }

    public static void onBluetoothEnabled() {
        for (Map.Entry<String, LedBleManager> managerEntry : ledManagerConcurrentHashMap.entrySet()) {
            LedBleManager value = managerEntry.getValue();
            if(value != null){
                value.onBluetoothEnabled();
            }
        }
    }

    public static void onBluetoothDisabled() {
        for (Map.Entry<String, LedBleManager> managerEntry : ledManagerConcurrentHashMap.entrySet()) {
            LedBleManager value = managerEntry.getValue();
            if(value != null){
                value.onBluetoothDisabled();
            }
        }
    }

    public static boolean isCharging(String mac) {
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            return ledBleManager.isCharging();
        }
        return false;
    }

    public static void reSyncWhenZero(String mac){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            ledBleManager.reSyncWhenZero();
        }
    }


    /**
     * 0 is the fallback for an unknown MAC, and the three getters below use the same fallback.
     */
    public static int getConnectState(String mac){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            return ledBleManager.getState();
        }
        return 0;
    }

    public static int getRadarState(String mac){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            return ledBleManager.getRadarEnable();
        }
        return 0;
    }

    public static int getRadarLightMode(String mac){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            return ledBleManager.getRadarLightMode();
        }
        return 0;
    }

    public static int getCobMode(String mac){
        LedBleManager ledBleManager = ledManagerConcurrentHashMap.get(mac);
        if(ledBleManager != null){
            return ledBleManager.getCobMode();
        }
        return 0;
    }
}
