/*
 * Uploads the user's pending activity FIT files to the Tp upload endpoint one record at a time,
 * with the same loop as SyncStravaWork but for platform type 4. uploadOneByOne checks login and
 * network, reloads the author entity, and either refreshes an expired token through getTpToken or
 * sends the first pending record through uploadTrainingPeaks. The file goes out as Base64 text in
 * a form map. errorCount limits retries, so a record that fails three times in a row is given
 * upload state 1 and the loop moves on.
 */
package com.belrerio.mema.work;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.bean.TpBean;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.AuthorEntity;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.utils.WorkUtils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.HttpException;
import retrofit2.Response;

public class SyncTpWork extends Worker {
    private final Context mContext;
    /**
     * Counts failed attempts since the last success, which covers both error statuses and
     * transport errors. It goes back to 0 after a success or after the third failure. It lives on
     * the worker instance, so it only spans one run of the work.
     */
    private int errorCount;
    private AuthorEntity authorEntity;

    public SyncTpWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {

        // Success is returned as soon as uploadOneByOne returns, regardless of how the requests it
        // starts turn out.
        uploadOneByOne();
        return Result.success();
    }

    private void uploadOneByOne() {
        // A user id of -1, or no network, ends the pass before any database read.
        if (!(UserInfoHelper.getInstance().getUserId() != -1 && AppUtils.isNetworkAvailable(mContext))) {
            return;
        }
        // Platform type 4 matches the value handed to WorkUtils.uploadAuthWork after a refresh.
        authorEntity = DbUtils.queryAuthorEntity(UserInfoHelper.getInstance().getUserId(), 4);
        if (authorEntity == null) return;
        List<MotionInfoEntity> motionInfoEntities = DbUtils.getUnloadTpMotionInfo(UserInfoHelper.getInstance().getUserId());
        if (motionInfoEntities != null && motionInfoEntities.size() > 0) {
            // timeOut is in seconds and is scaled to milliseconds, so a stored "5000" expires at
            // 5,000,000 ms. A non-numeric value makes parseLong throw.
            if (System.currentTimeMillis() > Long.parseLong(authorEntity.getTimeOut()) * 1000L) {
                getTpToken();
            } else {
                uploadTrainingPeaks(motionInfoEntities.get(0));
            }
        }
    }

    /**
     * Refreshes the access token with the stored refresh token. Only a 200 with a parsable body
     * changes anything. Other statuses and errors end the chain without further action.
     */
    private void getTpToken() {
        Log.e("SyncTp", "getTpToken");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("client_id", "YOUR_TP_CLIENT_ID");
        paramsMap.put("client_secret", "YOUR_TP_CLIENT_SECRET");
        paramsMap.put("refresh_token", authorEntity.getPullToken());
        paramsMap.put("grant_type", "refresh_token");
        RetrofitUtils.getApiUrl()
                .getTPAuthToken(paramsMap)
                .compose(RxHelper.observableToMain())
                .subscribe(new Observer<Response<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<Object> objectResponse) {
                        if (objectResponse.code() == 200) {
                            TpBean bean = GsonUtils.json2Bean(GsonUtils.beanToJson(objectResponse.body()), TpBean.class);
                            if (bean != null) {
                                authorEntity.setToken(bean.getToken_type() + " " + bean.getAccess_token());
                                authorEntity.setPullToken(bean.getRefresh_token());
                                //转化成秒
                                authorEntity.setTimeOut(String.valueOf(System.currentTimeMillis() / 1000L + bean.getExpires_in()));
                                // The save comes before uploadOneByOne because that call reloads
                                // the entity, and the new expiry keeps it from refreshing again.
                                DbUtils.addAuthorEntity(authorEntity);
                                uploadOneByOne();
                                WorkUtils.uploadAuthWork(4);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Reads the whole FIT file into memory and sends it under Data as Base64, together with its
     * file name, through uploadTP with the stored token.
     */
    private void uploadTrainingPeaks(MotionInfoEntity motionInfoEntity) {
        if (motionInfoEntity == null) {
            uploadOneByOne();
            return;
        }
        String fitPath = motionInfoEntity.getFitPath();
        if (fitPath == null) {
            // With no stored path the file is expected at external files dir / user id / fit /
            // record id .fit, so user 7 and record 42 give .../7/fit/42.fit.
            fitPath = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "fit" + File.separator + motionInfoEntity.getId() + ".fit";
        }
        File fitFile = new File(fitPath);
        // A missing file gets upload state 1, the value a success also sets, and the loop restarts
        // without sending.
        if (!fitFile.exists()) {
            motionInfoEntity.setUploadTpState(1);
            DbUtils.saveMotionInfo(motionInfoEntity);
            uploadOneByOne();
            return;
        }
        byte[] data = AppUtils.getBytesByFile(fitPath);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("UploadClient", "YOUR_TP_UPLOAD_CLIENT");
        paramsMap.put("Filename", fitFile.getName());
        // Base64.DEFAULT wraps the encoded text with line breaks.
        paramsMap.put("Data", Base64.encodeToString(data, Base64.DEFAULT));

        RetrofitUtils.getApiUrl().uploadTP(authorEntity.getToken(), paramsMap)
                .compose(RxHelper.observableToMain())
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<Void> tpBeanResponse) {
                        Log.e("SyncTpWork", "onNext");
                        // An HTTP error status counts as a failed attempt, as a transport error does.
                        if (!tpBeanResponse.isSuccessful()) {
                            onError(new HttpException(tpBeanResponse));
                            return;
                        }
                        // A successful status counts as success. The record is marked uploaded and the
                        // failure count cleared for the next record.
                        errorCount = 0;
                        motionInfoEntity.setUploadTpState(1);
                        DbUtils.saveMotionInfo(motionInfoEntity);
                        uploadOneByOne();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("SyncTpWork", "onError");
                        // Trace: the first and second failures leave the record unmarked and rerun
                        // the loop. The third failure sets state 1, resets the count to 0 and
                        // moves on.
                        errorCount++;
                        // give up on this record after three failed attempts
                        if (errorCount >= 3) {
                            errorCount = 0;
                            motionInfoEntity.setUploadTpState(1);
                            DbUtils.saveMotionInfo(motionInfoEntity);
                            uploadOneByOne();
                        } else {
                            uploadOneByOne();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
