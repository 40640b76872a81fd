/*
 * A worker that hands sensors added on the phone to RxHelper.uploadSensor, taking three parallel
 * arrays and a session from its input Data.
 */
package com.belrerio.mema.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.network.RxHelper;

/**
 * <p>上传手机端添加的传感器</p>
 * Input: parallel arrays "data_address", "data_name", "data_type" and "session_flag".
 */
public class SensorUploadWork extends Worker {

    public SensorUploadWork(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        String[] address = input.getStringArray("data_address");
        String[] name = input.getStringArray("data_name");
        int[] type = input.getIntArray("data_type");
        // A missing array ends the work with failure, which WorkManager does not retry.
        if (address == null || name == null || type == null) {
            return Result.failure();
        }
        // The int array is boxed into Integer[] one element at a time to match uploadSensor's
        // parameter.
        Integer[] types = new Integer[type.length];
        for (int i = 0; i < type.length; i++) {
            types[i] = type[i];
        }
        RxHelper.uploadSensor(input.getString("session_flag"), address, name, types);
        // Success is returned right after the call, so nothing about the upload's own outcome
        // turns into a retry here.
        return Result.success();
    }
}
