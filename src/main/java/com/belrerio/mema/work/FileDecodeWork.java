/*
 * Background job that parses one recorded fit file into a motion record, saves the file for upload
 * and then starts a record sync. Inputs come from the work Data: sportType and dataSource default
 * to 1, and userId defaults to 0. A failed parse is reported through ErrorFitEvent but does not
 * stop the job. The file is still saved with motion type 0 and an empty fit number, and success is
 * returned on every path.
 */
package com.belrerio.mema.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.eventbus.ErrorFitEvent;
import com.belrerio.mema.fit.FitHelper;
import com.belrerio.mema.utils.FileUploadUtils;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.utils.WorkUtils;

import org.greenrobot.eventbus.EventBus;

public class FileDecodeWork extends Worker {
    private final WorkerParameters mWorkerParameters;

    public FileDecodeWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mWorkerParameters = workerParams;
    }

    @NonNull
    @Override
    public Result doWork() {
        String fitName = mWorkerParameters.getInputData().getString("fitName");
        String fitPath = mWorkerParameters.getInputData().getString("fitPath");
        int sportType = mWorkerParameters.getInputData().getInt("sportType", 1);
        String productNo = mWorkerParameters.getInputData().getString("productNo");
        int dataSource = mWorkerParameters.getInputData().getInt("dataSource", 1);
        long userId = mWorkerParameters.getInputData().getLong("userId", 0);
        // A null result means the file could not be turned into a motion record; that case is
        // handled below rather than ending the job.
        MotionInfoEntity motionInfoEntity = FitHelper.pareAnyFit(fitPath, sportType, productNo, dataSource, userId);
        int motionType = 0;
        String fitNumber = "";
        if (motionInfoEntity != null) {
            motionType = motionInfoEntity.getMotionType();
            fitNumber = motionInfoEntity.getFitNumber();
        } else {
            EventBus.getDefault().post(new ErrorFitEvent());
        }

        // Logs the values passed to saveFile, including the fallbacks used when parsing failed.
        DeviceController.getInstance().logMsg("fileFinish fitName==" + fitName);
        DeviceController.getInstance().logMsg("fileFinish fitPath==" + fitPath);
        DeviceController.getInstance().logMsg("fileFinish fitNumber==" + fitNumber);
        DeviceController.getInstance().logMsg("fileFinish motionType==" + motionType);
        DeviceController.getInstance().logMsg("fileFinish productNo==" + productNo);
        // Saves under the logged-in user from UserInfoHelper, not under the userId taken from the
        // input Data and passed to the parser; the two need not be the same.
        FileUploadUtils.saveFile(UserInfoHelper.getInstance().getUserId(), motionType, fitName, fitPath, productNo, fitNumber, 1);
        // Runs after saveFile on every path, including after a failed parse.
        WorkUtils.syncRecord();
        return Result.success();
    }
}
