/*
 * After a FIT record upload, writes the server's id onto the local rows tied to that fit number
 * and announces the result. doWork marks the matching motion rows as uploaded, copies the server
 * id onto the user's local record session and local records, and saves each. It then posts a
 * FitUploadOkEvent on the default EventBus.
 */
package com.belrerio.mema.work;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LocalRecordEntity;
import com.belrerio.mema.db.entity.LocalRecordSessionEntity;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.eventbus.FitUploadOkEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UpdateLocalRecordWork extends Worker {

    private final WorkerParameters mWorkerParameters;

    public UpdateLocalRecordWork(@NonNull Context context,
                                 @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.mWorkerParameters = workerParams;
    }

    @NonNull
    @Override
    public Result doWork() {
        String fitNumber = mWorkerParameters.getInputData().getString("data_fit_number");

        long userId = mWorkerParameters.getInputData().getLong("userId", 0L);
        // Missing keys give 0 for both ids, and 0 is then written as the server id.
        long severId = mWorkerParameters.getInputData().getLong("Server_Id", 0l);
        Log.e("UpdateRecordWork", "fitNumber==" + fitNumber);
        Log.e("UpdateRecordWork", "severId==" + severId);
        // With no fit number the database updates are skipped, but the event below is still
        // posted, carrying a null fit number.
        if (fitNumber != null) {
            List<MotionInfoEntity> motionInfoEntities = DbUtils.getMotionByFitNumber(fitNumber);
            if (motionInfoEntities != null && motionInfoEntities.size() > 0) {
                for (MotionInfoEntity entity : motionInfoEntities) {
                    // Every motion row for this fit number gets upload state 1 and the server id,
                    // and each row is saved one by one.
                    entity.setUploadState(1);
                    entity.setFitServerId(severId);
                    DbUtils.saveMotionInfo(entity);
                }

            }

            // The fit number must parse as a decimal int here; a non-numeric string throws
            // NumberFormatException.
            LocalRecordSessionEntity localRecordSessionEntity = DbUtils.queryLocalRecordSession(Integer.parseInt(fitNumber), userId);
            if (localRecordSessionEntity != null)
                localRecordSessionEntity.setServerId(severId);
            DbUtils.saveLocalRecordSession(localRecordSessionEntity);

            List<LocalRecordEntity> localRecordEntities = DbUtils.queryLocalRecord(Integer.parseInt(fitNumber), userId);
            if (localRecordEntities != null) {
                for (LocalRecordEntity entity : localRecordEntities) {
                    entity.setServerId(severId);
                }
            }
            // The whole list is saved in one call after each entity's server id has been set in
            // the loop above.
            DbUtils.saveLocalRecord(localRecordEntities);

        }
        FitUploadOkEvent fitUploadOkEvent = new FitUploadOkEvent();
        // The long id is narrowed to int, so an id above Integer.MAX_VALUE keeps only its low 32
        // bits; for example, 4294967297 becomes 1.
        fitUploadOkEvent.setMotionId((int) severId);
        fitUploadOkEvent.setFitNumber(fitNumber);

        EventBus.getDefault().post(fitUploadOkEvent);

        return Result.success();
    }
}
