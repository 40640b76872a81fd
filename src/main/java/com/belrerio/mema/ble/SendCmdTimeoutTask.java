/*
 * A five-second retry timer for a device command: startTimeoutTask schedules run, which counts the
 * attempt and for type 1 asks for device info again; once the count has reached three, the next
 * run disconnects the device and zeroes the count. run never reschedules itself, and reSet cancels
 * and zeroes.
 */
package com.belrerio.mema.ble;

import android.os.Handler;

public class SendCmdTimeoutTask implements Runnable {
    private final int type;
    private int failCount;

    public SendCmdTimeoutTask(int type) {
        this.type = type;
    }

    @Override
    public void run() {
        if(failCount >= 3){
            failCount = 0;
            DeviceController.getInstance().disconnectDev();
            return;
        }
        failCount ++;
        if(type == 1){
            DeviceController.getInstance().getDeviceInfo();
        }
    }

    public void startTimeoutTask(Handler handler){
        if(handler == null){
            return;
        }
        // Removing first keeps a single pending run when start is called repeatedly.
        handler.removeCallbacks(this);
        handler.postDelayed(this, 5000);
    }

    public void reSet(Handler handler){
        failCount = 0;
        if(handler == null){
            return;
        }
        handler.removeCallbacks(this);
    }
}
