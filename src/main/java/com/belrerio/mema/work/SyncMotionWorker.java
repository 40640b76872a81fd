/*
 * Sends pending activity rows to the app's server along one of two routes, chosen by whether the
 * row holds session data. Without it, the fit file goes up as a multipart form with a few metadata
 * parts. With it, the worker fetches temporary storage credentials, puts the file into an OSS
 * bucket, then posts a record built from the parsed session summary plus the file URL. The
 * filePath field is set when a row starts and read by every later step, including the success
 * callbacks, so only one row may be in flight. Results reach the rest of the app as EventBus
 * events and as follow-up work handed to WorkUtils.
 */
package com.belrerio.mema.work;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.belrerio.mema.R;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.eventbus.FitUploadFailEvent;
import com.belrerio.mema.eventbus.FitUploadOkEvent;
import com.belrerio.mema.eventbus.ToastEvent;
import com.belrerio.mema.eventbus.UploadAllFitOkEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.request.AddRecordRequest;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.utils.WorkUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Uploads the user's pending activity rows strictly one at a time. Every path either re-enters
 * uploadOneByOne, which always takes the first pending row, or ends the chain; a failure ends it
 * and leaves the row pending for the next run. UploadAllFitOkEvent is posted only when the
 * pending list comes back null or empty.
 */
public class SyncMotionWorker extends Worker {

    public SyncMotionWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Success is returned whatever happens in the chain; failures are reported only through
     * FitUploadFailEvent.
     */
    @NonNull
    @Override
    public Result doWork() {
        uploadOneByOne();
        return Result.success();
    }

    private void uploadOneByOne() {
        // Rows are looked up by the logged-in user's id, while the fallback path and the record
        // fields later use the row's own userId.
        List<MotionInfoEntity> motionInfoEntityList = DbUtils.getUnloadMotionInfo(UserInfoHelper.getInstance().getUserId());
        if (motionInfoEntityList != null && motionInfoEntityList.size() > 0) {
            Log.e("SyncMotionWorker", "motionInfoEntityList.size()==" + motionInfoEntityList.size());
            Log.e("SyncMotionWorker", "motionInfoEntityList.get(0)==" + motionInfoEntityList.get(0).getFitNumber());

            upload(motionInfoEntityList.get(0));
        } else {
            Log.e("SyncMotionWorker", "UploadAllFitOkEvent");
            EventBus.getDefault().post(new UploadAllFitOkEvent());
        }
    }


    /**
     * Holds the current row's fit path from upload until that row's callbacks finish; a second row
     * started before then would overwrite it, and the first row's follow-up work would receive the
     * second row's path.
     */
    private String filePath;

    private void upload(MotionInfoEntity motionInfoEntity) {
        // A null row is skipped by running the list query again.
        if (motionInfoEntity == null) {
            uploadOneByOne();
            return;
        }
        filePath = motionInfoEntity.getFitPath();
        if (filePath == null) {
            // The fallback uses the row's userId, e.g. user 7 and row 42 give <external files
            // dir>/7/fit/42.fit.
            filePath = FileUtil.getExternalFilesDir() + File.separator + motionInfoEntity.getUserId() + File.separator + "fit" + File.separator + motionInfoEntity.getId() + ".fit";
        }
        if (!new File(filePath).exists()) {
            //已经删掉了
            motionInfoEntity.setUploadState(1);
            DbUtils.saveMotionInfo(motionInfoEntity);
            uploadOneByOne();
            return;
        }
        String sessionData = motionInfoEntity.getSessionData();
        // TextUtils.isEmpty is true for null or zero length, so a row with no session summary
        // takes the multipart route.
        if (TextUtils.isEmpty(sessionData)) {
            uploadNormalRecord(motionInfoEntity);
        } else {
            uploadNewApiData(motionInfoEntity);
        }
    }


    private void uploadNormalRecord(MotionInfoEntity motionInfoEntity) {
        Log.e("SyncMotionWorker", "uploadNormalRecord");
        Log.e("SyncMotionWorker", "filePath==" + filePath);
        Map<String, RequestBody> fileUploadEntity = new HashMap<>();
        Log.e("SyncMotionWorker", "fileUploadEntity");
        // Each form field becomes its own text part; equipmentSource is left out when the row has
        // no product number, and dataType is always sent as 1.
        fileUploadEntity.put("session", RetrofitUtils.createPartFromString(UserInfoHelper.getInstance().getSession()));
        if (motionInfoEntity.getProductNo() != null) {
            fileUploadEntity.put("equipmentSource", RetrofitUtils.createPartFromString(motionInfoEntity.getProductNo()));
        }
        fileUploadEntity.put("motionType", RetrofitUtils.createPartFromString(String.valueOf(motionInfoEntity.getMotionType())));
        fileUploadEntity.put("dataSource", RetrofitUtils.createPartFromString(String.valueOf(motionInfoEntity.getDataSource())));
        fileUploadEntity.put("dataType", RetrofitUtils.createPartFromString(String.valueOf(1)));
        fileUploadEntity.put("timeZone", RetrofitUtils.createPartFromString(String.valueOf(AppUtils.getTimeZone())));
        fileUploadEntity.put("fitNumber", RetrofitUtils.createPartFromString(motionInfoEntity.getFitNumber()));
        // The file goes in the part named uploadFile and is read from the shared filePath field,
        // not from the row.
        MultipartBody.Part body = RetrofitUtils.createFilePart("uploadFile", new File(filePath));


        // onFailure's res is a string resource id, as the R.string value passed below shows; the
        // callbacks read the captured row and the filePath field.
        RetrofitUtils.getApiUrl().uploadFitFile(fileUploadEntity, body).subscribe(new MyObserver<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if (result != null) {
                    Log.e("SyncMotionWorker", "onSuccess result==" + result);
                    Log.e("SyncMotionWorker", "onSuccess result==" + motionInfoEntity.getFitNumber());
                    // The Integer result is passed with the fit number and user id to
                    // updateLocalRecordWork, and the fit number and path go to thirdFileWork.
                    WorkUtils.updateLocalRecordWork(motionInfoEntity.getFitNumber(), motionInfoEntity.getUserId(), result);
                    WorkUtils.thirdFileWork(motionInfoEntity.getFitNumber(), filePath);
                    //更新勋章
                    RxHelper.getUserMedalTips();
                    try {
                        // The one-second pause runs on this callback's thread before the next row
                        // starts, spacing out requests.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    uploadOneByOne();
                } else {
                    // A null result names no server record, so it ends the chain as a failure
                    // does; the row stays pending for the next run.
                    onFailure(9999, R.string.CODE_Error);
                }


            }

            @Override
            public void onFailure(int code, int res) {
                // These three codes end like a success for the whole fit number: a toast shows
                // res, every row with this fit number gets uploadState 1, FitUploadOkEvent is
                // posted and the chain continues. The 9999 used for a null result matches none of
                // them and falls to the else branch.
                if (code == 991 || code == 130000 || code == 130001 ) {
                    ToastEvent toastEvent = new ToastEvent();
                    toastEvent.setRes(res);
                    EventBus.getDefault().post(toastEvent);
                    List<MotionInfoEntity>    motionInfoEntityList=DbUtils.getMotionByFitNumber(motionInfoEntity.getFitNumber());
                    // The loop variable shadows the captured row only inside the loop; the event
                    // below reads the captured row's fit number.
                    for (MotionInfoEntity motionInfoEntity:motionInfoEntityList){
                        motionInfoEntity.setUploadState(1);
                        DbUtils.saveMotionInfo(motionInfoEntity);
                    }
                    FitUploadOkEvent fitUploadOkEvent = new FitUploadOkEvent();
                    fitUploadOkEvent.setFitNumber(motionInfoEntity.getFitNumber());
                    EventBus.getDefault().post(fitUploadOkEvent);
                    //继续上传
                    uploadOneByOne();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                } else {
                    //其他则上传失败
                    FitUploadFailEvent fitUploadFailEvent = new FitUploadFailEvent();
                    // Any other code, 9999 included, posts the event without re-entering, so the
                    // chain stops with the row still pending.
                    EventBus.getDefault().post(fitUploadFailEvent);

                }
            }
        });

    }


    private void uploadNewApiData(MotionInfoEntity motionInfoEntity) {
        Log.e("SyncMotionWorker", "uploadNewApiData");
        // The session-data route runs three chained steps: credentials from getAliToken, the file
        // put in uploadALiOSS, then the record post in uploadRecord.
        getAliToken(motionInfoEntity);
    }

    //阿里云token
    private void getAliToken(MotionInfoEntity motionInfoEntity) {
        // Expects {"credentials":{"accessKeyId","accessKeySecret","securityToken"}}. A failed
        // request or a parse error ends the chain as a failed upload does, so the same row is not
        // asked for again and again; it stays pending for the next run.
        RetrofitUtils.getApiUrl().getAliyunTst().subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("credentials");
                    String securityToken = jsonObject.getString("securityToken");
                    String accessKeySecret = jsonObject.getString("accessKeySecret");
                    String accessKeyId = jsonObject.getString("accessKeyId");
                    uploadALiOSS(accessKeyId, accessKeySecret, securityToken, motionInfoEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new FitUploadFailEvent());
                }
            }

            @Override
            public void onFailure(int code, int res) {
                EventBus.getDefault().post(new FitUploadFailEvent());
            }
        });
    }

    private void uploadALiOSS(String accessKeyId, String accessKeySecret, String securityToken, MotionInfoEntity motionInfoEntity) {
        // Built from the three values getAliToken read from the credentials object.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        // A new client is built for each row with that row's fresh credentials, so no credential
        // state is kept between rows.
        OSS oss = new OSSClient(getApplicationContext(), Constant.endpoint, credentialProvider);

        // Key layout is fits/fit/user/<userId>/<yyyyMMdd>/<userId><millis>.fit; user 7 at 1234 ms
        // gives the file name 71234.fit, with no separator between the two numbers.
        String objectKey = "fits/fit/user/" + motionInfoEntity.getUserId() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + motionInfoEntity.getUserId() + System.currentTimeMillis() + ".fit";

        // The put reads the file from the shared filePath field set in upload.
        PutObjectRequest put = new PutObjectRequest(Constant.bucketName, objectKey, filePath);
        String aliossUrl = null;
        // putObject blocks until the transfer ends. Any exception leaves aliossUrl null, which ends
        // the chain as a failed upload does; the row stays pending for the next run.
        try {
            oss.putObject(put);
            // The presigned public URL of the new object becomes the record's fitUrl.
            aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, objectKey);
            Log.e("PutObject", "aliossUrl==" + aliossUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(aliossUrl)) {
            EventBus.getDefault().post(new FitUploadFailEvent());
        } else {
            // An exception while building or sending the record is only printed: no event is
            // posted and uploadOneByOne is not re-entered.
            try {
                uploadRecord(aliossUrl, motionInfoEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void uploadRecord(String fitUrl, MotionInfoEntity motionInfoEntity) {
        // The session summary must parse into MotionCyclingResponseVoBean. A null result ends the
        // chain as a failed upload does; the row stays pending for the next run.
        MotionCyclingResponseVoBean motionCyclingResponseVo = GsonUtils.json2Bean(motionInfoEntity.getSessionData(), MotionCyclingResponseVoBean.class);
        if (motionCyclingResponseVo == null) {
            EventBus.getDefault().post(new FitUploadFailEvent());
            return;
        }
        Log.e("SyncMotionWorker", "uploadRecord 1111111111111");
        AddRecordRequest addRecordRequest = new AddRecordRequest();
        // The record carries the user's session as read at send time, not as it was when the row
        // was stored.
        addRecordRequest.setSession(UserInfoHelper.getInstance().getSession());
        addRecordRequest.setMotionType(motionInfoEntity.getMotionType());
        addRecordRequest.setDataSource(motionInfoEntity.getDataSource());
        // The time zone comes from the session summary here, whereas the multipart route sends
        // AppUtils.getTimeZone.
        addRecordRequest.setTimeZone(motionCyclingResponseVo.getTimeZone());
        //开始时间
        addRecordRequest.setActivityDate(motionCyclingResponseVo.getActivityDate() - motionCyclingResponseVo.getTimeZone() * 1000l);

        // originalTime gets the summary's old activity date unchanged, without the time-zone shift
        // applied to activityDate.
        addRecordRequest.setOriginalTime(motionCyclingResponseVo.getOldActivityDate());
        addRecordRequest.setTotalTime(motionCyclingResponseVo.getTotalTime());
        addRecordRequest.setActivityTime(motionCyclingResponseVo.getActivityTime());
        // Distance comes from the row, not from the session summary.
        addRecordRequest.setDistance(motionInfoEntity.getDistance());

        addRecordRequest.setTotalCalories(motionCyclingResponseVo.getTotalCalories());
        // Boxed summary values are narrowed with intValue, and a null stays null instead of
        // becoming 0.
        addRecordRequest.setAvgSpeed(motionCyclingResponseVo.getAvgSpeed() == null ? null : motionCyclingResponseVo.getAvgSpeed().intValue());
        addRecordRequest.setTotalAvgSpeed(motionCyclingResponseVo.getTotalAvgSpeed() == null ? null : motionCyclingResponseVo.getTotalAvgSpeed().intValue());
        addRecordRequest.setMaxSpeed(motionCyclingResponseVo.getMaxSpeed() == null ? null : motionCyclingResponseVo.getMaxSpeed().intValue());
        addRecordRequest.setAvgPower(motionCyclingResponseVo.getAvgPower());
        addRecordRequest.setMaxPower(motionCyclingResponseVo.getMaxPower());
        addRecordRequest.setAscent(motionCyclingResponseVo.getAscent());
        addRecordRequest.setDescent(motionCyclingResponseVo.getDescent());
        addRecordRequest.setAvgAltitude(motionCyclingResponseVo.getAvgAltitude());
        addRecordRequest.setMaxAltitude(motionCyclingResponseVo.getMaxAltitude() == null ? null : motionCyclingResponseVo.getMaxAltitude().intValue());
        addRecordRequest.setMinAltitude(motionCyclingResponseVo.getMinAltitude() == null ? null : motionCyclingResponseVo.getMinAltitude().intValue());
        addRecordRequest.setMinHrm(motionCyclingResponseVo.getMinHrm());
        addRecordRequest.setAvgHrm(motionCyclingResponseVo.getAvgHrm());
        addRecordRequest.setMaxHrm(motionCyclingResponseVo.getMaxHrm());
        addRecordRequest.setAvgCadence(motionCyclingResponseVo.getAvgCadence());
        addRecordRequest.setMaxCadence(motionCyclingResponseVo.getMaxCadence());
        addRecordRequest.setAvgTemperature(motionCyclingResponseVo.getAvgTemperature());
        addRecordRequest.setMaxTemperature(motionCyclingResponseVo.getMaxTemperature());
        addRecordRequest.setMinTemperature(motionCyclingResponseVo.getMinTemperature());
        addRecordRequest.setPowerZone(motionCyclingResponseVo.getPowerZone());
        addRecordRequest.setHrmZone(motionCyclingResponseVo.getHrmZone());

        // When present, slope must hold at least three values; each Long widens to float for
        // Math.round, and Arrays.toString sends them as text, e.g. [2, 5, 1] becomes "[2, 5, 1]".
        List<Long> slope = motionCyclingResponseVo.getSlope();
        if (slope != null) {
            int[] slopeArray = new int[3];
            slopeArray[0] = Math.round(slope.get(0));
            slopeArray[1] = Math.round(slope.get(1));
            slopeArray[2] = Math.round(slope.get(2));
            addRecordRequest.setSlope(Arrays.toString(slopeArray));
        } else {
            addRecordRequest.setSlope(null);
        }

        addRecordRequest.setMaxPosVerticalSpeed(motionCyclingResponseVo.getMaxPosVerticalSpeed());
        addRecordRequest.setMaxNegVerticalSpeed(motionCyclingResponseVo.getMaxNegVerticalSpeed());
        addRecordRequest.setMaxPosGrade(motionCyclingResponseVo.getMaxPosGrade());
        addRecordRequest.setAvgPosGrade(motionCyclingResponseVo.getAvgPosGrade());
        addRecordRequest.setMaxNegGrade(motionCyclingResponseVo.getMaxNegGrade());
        addRecordRequest.setAvgNegGrade(motionCyclingResponseVo.getAvgNegGrade());
        addRecordRequest.setAvgMotorPower(motionCyclingResponseVo.getAvgMotorPower());
        addRecordRequest.setMaxMotorPower(motionCyclingResponseVo.getMaxMotorPower());
        addRecordRequest.setLrBalance(motionCyclingResponseVo.getLrBalance());
        addRecordRequest.setNormalizedPower(motionCyclingResponseVo.getNormalizedPower());
        addRecordRequest.setIntensityFactor(motionCyclingResponseVo.getIntensityFactor());

        addRecordRequest.setTrainingStressScore(motionCyclingResponseVo.getTrainingStressScore());
        addRecordRequest.setThresholdPower(motionCyclingResponseVo.getThresholdPower());
        addRecordRequest.setTotalWork(motionCyclingResponseVo.getTotalWork());
        // The eleven slots run 3 s, 10 s, 30 s, 60 s, then 2, 3, 5, 10, 20, 30 and 60 min, and any
        // missing slot becomes 0. The field stays unset when the 3-minute value is null. With only
        // 3 s = 400 and 3 min = 250 the text is "[400, 0, 0, 0, 0, 250, 0, 0, 0, 0, 0]".
        if (motionCyclingResponseVo.getMaxAvgPower3m() != null) {
            int[] maxAvgPower = new int[11];
            maxAvgPower[0] = motionCyclingResponseVo.getMaxAvgPower3s() == null ? 0 : motionCyclingResponseVo.getMaxAvgPower3s().intValue();
            maxAvgPower[1] = motionCyclingResponseVo.getMaxAvgPower10s() == null ? 0 : motionCyclingResponseVo.getMaxAvgPower10s().intValue();
            maxAvgPower[2] = motionCyclingResponseVo.getMaxAvgPower30s() == null ? 0 : motionCyclingResponseVo.getMaxAvgPower30s().intValue();
            maxAvgPower[3] = motionCyclingResponseVo.getMaxAvgPower60s() == null ? 0 : motionCyclingResponseVo.getMaxAvgPower60s().intValue();
            maxAvgPower[4] = motionCyclingResponseVo.getMaxAvgPower2m() == null ? 0 : motionCyclingResponseVo.getMaxAvgPower2m().intValue();
            maxAvgPower[5] = motionCyclingResponseVo.getMaxAvgPower3m() == null ? 0 : motionCyclingResponseVo.getMaxAvgPower3m().intValue();
            maxAvgPower[6] = motionCyclingResponseVo.getMaxAvgPower5m() == null ? 0 : motionCyclingResponseVo.getMaxAvgPower5m().intValue();
            maxAvgPower[7] = motionCyclingResponseVo.getMaxAvgPower10m() == null ? 0 : motionCyclingResponseVo.getMaxAvgPower10m().intValue();
            maxAvgPower[8] = motionCyclingResponseVo.getMaxAvgPower20m() == null ? 0 : motionCyclingResponseVo.getMaxAvgPower20m().intValue();
            maxAvgPower[9] = motionCyclingResponseVo.getMaxAvgPower30m() == null ? 0 : motionCyclingResponseVo.getMaxAvgPower30m().intValue();
            maxAvgPower[10] = motionCyclingResponseVo.getMaxAvgPower60m() == null ? 0 : motionCyclingResponseVo.getMaxAvgPower60m().intValue();
            addRecordRequest.setMaxAvgPower(Arrays.toString(maxAvgPower));
        }
        addRecordRequest.setAvgCoreTemp(motionCyclingResponseVo.getAvgCoreTemperature());
        addRecordRequest.setMaxCoreTemp(motionCyclingResponseVo.getMaxCoreTemperature());
        addRecordRequest.setMinCoreTemp(motionCyclingResponseVo.getMinCoreTemperature());
        // The location list and the product number come from the row rather than the summary, and
        // mergeData is always sent as 0.
        addRecordRequest.setLatLonList(motionInfoEntity.getLocations());
        addRecordRequest.setFitUrl(fitUrl);//fit下载路径
        addRecordRequest.setMergeData(0);
        addRecordRequest.setEquipmentSource(motionInfoEntity.getProductNo());

        // The callbacks mirror uploadNormalRecord. A non-null result queues updateLocalRecordWork
        // and thirdFileWork, pauses 1 s and continues; a null one is handled as a failure. The
        // three listed codes mark every row with this fit number uploaded. Any other failure posts
        // FitUploadFailEvent and ends the chain.
        RetrofitUtils.getApiUrl().uploadRidingData(addRecordRequest).subscribe(new MyObserver<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if (result != null) {
                    Log.e("SyncMotionWorker", "onSuccess result==" + result);
                    Log.e("SyncMotionWorker", "onSuccess result==" + motionInfoEntity.getFitNumber());
                    WorkUtils.updateLocalRecordWork(motionInfoEntity.getFitNumber(), motionInfoEntity.getUserId(), result);
                    WorkUtils.thirdFileWork(motionInfoEntity.getFitNumber(), filePath);
                    //更新勋章
                    RxHelper.getUserMedalTips();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    uploadOneByOne();
                } else {
                    onFailure(9999, R.string.CODE_Error);
                }


            }

            @Override
            public void onFailure(int code, int res) {
                if (code == 991 || code == 130000 || code == 130001 ) {
                    ToastEvent toastEvent = new ToastEvent();
                    toastEvent.setRes(res);
                    EventBus.getDefault().post(toastEvent);
                    List<MotionInfoEntity> motionInfoEntityList = DbUtils.getMotionByFitNumber(motionInfoEntity.getFitNumber());

                    for (MotionInfoEntity motionInfoEntity : motionInfoEntityList) {
                        motionInfoEntity.setUploadState(1);
                        DbUtils.saveMotionInfo(motionInfoEntity);
                    }
                    FitUploadOkEvent fitUploadOkEvent = new FitUploadOkEvent();
                    fitUploadOkEvent.setFitNumber(motionInfoEntity.getFitNumber());
                    EventBus.getDefault().post(fitUploadOkEvent);

                    //继续上传
                    uploadOneByOne();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                } else {
                    //其他则上传失败
                    FitUploadFailEvent fitUploadFailEvent = new FitUploadFailEvent();
                    EventBus.getDefault().post(fitUploadFailEvent);
                }
            }
        });
    }
}
