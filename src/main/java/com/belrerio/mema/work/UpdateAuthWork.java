/*
 * Passes the current user id, session and a platform type taken from the work input data to
 * RxHelper.updateAuth, then reports success.
 */
package com.belrerio.mema.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.utils.UserInfoHelper;

public class UpdateAuthWork extends Worker {
    private final WorkerParameters mWorkerParameters;

    public UpdateAuthWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mWorkerParameters = workerParams;
    }

    @NonNull
    @Override
    public Result doWork() {
        // -1 is the default when the "platform_type" key is absent, and then nothing is sent. The
        // job reports success either way.
        int platformType = mWorkerParameters.getInputData().getInt("platform_type", -1);
        if (platformType != -1) {
            RxHelper.updateAuth(UserInfoHelper.getInstance().getUserId(), UserInfoHelper.getInstance().getSession(), platformType);
        }
        return Result.success();
    }
}
