/*
 * Background work that asks RxHelper to fetch the Strava secret key and always reports success, so
 * WorkManager never retries it; it reads no input data.
 */
package com.belrerio.mema.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.network.RxHelper;

public class StravaSecretKeyWork extends Worker {

    public StravaSecretKeyWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // 获取 Strava SecretKey
        RxHelper.getStravaSecretkey();
        return Result.success();
    }

}
