/*
 * Background job that deletes everything stored for one motion id of one user by calling six
 * DbUtils delete helpers in sequence. The same motionId is passed both to the plain deletes and to
 * the ByServerId deletes. Missing inputs default to 0, and the job returns success without
 * checking what was removed.
 */
package com.belrerio.mema.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.db.DbUtils;

public class DelRecordInfoWork extends Worker {


    private final WorkerParameters mWorkerParameters;


    public DelRecordInfoWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mWorkerParameters = workerParams;

    }

    @NonNull
    @Override
    public Result doWork() {
        long motionId = mWorkerParameters.getInputData().getLong("motionId",0);
        long userId = mWorkerParameters.getInputData().getLong("userId",0);
        DbUtils.delRecordMergeInfo(motionId,userId);
        DbUtils.delRecordSession(motionId,userId);
        DbUtils.delLocalRecordSession(motionId,userId);
        DbUtils.delLocalRecordSessionByServerId(motionId,userId);
        DbUtils.delLocalRecord(motionId,userId);
        DbUtils.delLocalRecordByServerId(motionId,userId);
        return Result.success();
    }
}
