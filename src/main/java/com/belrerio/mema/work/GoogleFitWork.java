/*
 * Decodes a recorded cycling FIT file in the background and passes the result to GoogleFitHelper
 * for upload. The job reads the motion id, user id, file path and motion type from its input data.
 * It stops with failure if the user has no authorization entity of type 5 or if decoding returns
 * null. Otherwise it builds the summary and record beans, wraps them in one MotionDetailsResponse
 * and calls upload().
 */
package com.belrerio.mema.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.fit.ConverseCyclingSessionVo;
import com.belrerio.mema.fit.CyclingDataVo;
import com.belrerio.mema.fit.DecodeExample;
import com.belrerio.mema.fit.FitHelper;
import com.belrerio.mema.network.bean.CyclingRecordResponseVo;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.response.MotionDetailsResponse;
import com.belrerio.mema.utils.GoogleFitHelper;

public class GoogleFitWork extends Worker {

    /**
     * Kept so doWork() can read the input data that was enqueued with this job.
     */
    private final WorkerParameters mWorkerParameters;

    public GoogleFitWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mWorkerParameters = workerParams;
    }

    @NonNull
    @Override
    public Result doWork() {
        mWorkerParameters.getInputData().getString("session_flag");
        // Missing integer and long keys fall back to 0 rather than failing.
        int motionId = mWorkerParameters.getInputData().getInt("motionId", 0);
        long dataUserId = mWorkerParameters.getInputData().getLong("data_user_id", 0);
        String dataFilePath = mWorkerParameters.getInputData().getString("data_file_path");
        int motionType = mWorkerParameters.getInputData().getInt("motion_type", 0);

        // 5 is the Google third-party authorization type
        if (DbUtils.queryAuthorEntity(dataUserId, 5) == null) {
            // Result.failure() tells WorkManager not to retry this job.
            return Result.failure();
        }
        DecodeExample sFitDecodeTest = new DecodeExample();
        CyclingDataVo cyclingDataVo = sFitDecodeTest.decodeFitFile(dataFilePath);
        if (cyclingDataVo == null) {
            return Result.failure();
        }
        ConverseCyclingSessionVo converseCyclingSessionVo = cyclingDataVo.getSessionVo();
        MotionCyclingResponseVoBean motionCyclingResponseVo = new MotionCyclingResponseVoBean();
        FitHelper.fillMotion(motionCyclingResponseVo, converseCyclingSessionVo, motionType, cyclingDataVo);
        CyclingRecordResponseVo cyclingRecordResponseVo = new CyclingRecordResponseVo();
        // Both beans are filled from the same decoded cyclingDataVo.
        FitHelper.fillMotionList(cyclingRecordResponseVo, cyclingDataVo);
        MotionDetailsResponse motionDetailsResponse = new MotionDetailsResponse();
        motionDetailsResponse.setMotionCyclingResponseVo(motionCyclingResponseVo);
        motionDetailsResponse.setCyclingRecordResponseVo(cyclingRecordResponseVo);
        GoogleFitHelper googleFitHelper = new GoogleFitHelper();
        // This read must come after fillMotion(), because the name comes from the bean that call
        // populated.
        String motionName = motionDetailsResponse.getMotionCyclingResponseVo().getMotionName();
        // All four helper fields are set before upload(), which runs on this worker's thread.
        googleFitHelper.mMotionDetailsResponse = motionDetailsResponse;
        googleFitHelper.motionId = motionId;
        googleFitHelper.motionName = motionName;
        googleFitHelper.motionType = motionType;
        googleFitHelper.upload();

        // Success is returned once upload() returns.
        return Result.success();
    }
}
