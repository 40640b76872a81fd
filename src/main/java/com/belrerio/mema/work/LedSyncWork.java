/*
 * Background work that runs four tail-light steps for the MAC given in its input data, in order:
 * activation, binding to the user, version query and upgrade record. It then reports success.
 */
package com.belrerio.mema.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.network.RxHelper;

public class LedSyncWork extends Worker {

    private final WorkerParameters mWorkerParameters;

    public LedSyncWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mWorkerParameters = workerParams;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Null if the key is missing; the value is passed unchanged to every step below.
        String mac = mWorkerParameters.getInputData().getString("DEVICE_MAC");

        // 激活尾灯
        RxHelper.activationLed(mac);
        // 绑定尾灯
        RxHelper.bindLedUser(mac);
        // 查询尾灯版本
        RxHelper.getTailLightVersion(mac);
        // 记录尾灯升级信息
        RxHelper.updateTailLightUpgrade(mac);
        return Result.success();
    }

}
