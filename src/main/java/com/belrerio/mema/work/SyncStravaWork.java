/*
 * Uploads the logged-in user's pending activity FIT files to Strava one record at a time from a
 * WorkManager job. doWork starts uploadOneByOne, which checks login and network, loads the
 * platform-1 author entity into a shared field, and then either refreshes an expired token or
 * sends the first pending record. Each step that finishes well calls uploadOneByOne again, so the
 * loop walks the pending list until nothing is left or a response ends the chain. A 400 on refresh
 * revokes the authorization through cancelAuth, and a 429 posts a toast event.
 */
package com.belrerio.mema.work;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.R;
import com.belrerio.mema.bean.StravaBean;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.AuthorEntity;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.eventbus.ReGetAuthEvent;
import com.belrerio.mema.eventbus.ToastEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.request.AuthorRequest;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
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

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class SyncStravaWork extends Worker {
    private final Context context;
    /**
     * Set by each uploadOneByOne call and read by the refresh, upload and cancel callbacks, so
     * they all work on the entity loaded by the most recent pass.
     */
    private AuthorEntity authorEntity;

    public SyncStravaWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Success is returned once uploadOneByOne returns, whatever happens to the requests it
        // starts, so failures are never reported to WorkManager.
        uploadOneByOne();
        return Result.success();
    }

    private void uploadOneByOne() {
        // A user id of -1 means no user, and without a user or a network connection the pass ends
        // before any database read.
        if (!(UserInfoHelper.getInstance().getUserId() != -1 && AppUtils.isNetworkAvailable(context))) {
            return;
        }
        // Platform type 1 is the same value this class passes to WorkUtils.uploadAuthWork and sets
        // on the cancel request.
        authorEntity = DbUtils.queryAuthorEntity(UserInfoHelper.getInstance().getUserId(), 1);
        if (authorEntity == null) return;
        Log.e("SyncStrava", "authorEntity.getTimeOut()==" + authorEntity.getTimeOut());
        List<MotionInfoEntity> motionInfoEntities = DbUtils.getUnloadStravaMotionInfo(UserInfoHelper.getInstance().getUserId());
        if (motionInfoEntities != null && motionInfoEntities.size() > 0) {
            // timeOut holds the expiry in seconds and is scaled to milliseconds before it is
            // compared with the clock, so a stored "5000" expires at 5,000,000 ms. A non-numeric
            // value makes Long.parseLong throw NumberFormatException. Only the first pending
            // record is sent per pass, and the next one is picked up when this method runs again.
            if (System.currentTimeMillis() > Long.parseLong(authorEntity.getTimeOut()) * 1000L) {
                getStravaToken();
            } else {
                upload(motionInfoEntities.get(0));
            }
        }
    }

    /**
     * Trades the stored refresh token for a new access token. On 200 the new values are saved and
     * the loop restarts, on 400 the authorization is cancelled, and on 429 a rate-limit toast is
     * posted. Any other status or a transport error ends the chain here.
     */
    private void getStravaToken() {
        Log.e("SyncStrava", "getStravaToken");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("client_id", "YOUR_STRAVA_CLIENT_ID");
        paramsMap.put("client_secret", Constant.strava_client_secret);
        paramsMap.put("refresh_token", authorEntity.getPullToken());
        paramsMap.put("grant_type", "refresh_token");
        RetrofitUtils.getApiUrl()
                .getStravaAuthToken(paramsMap)
                .compose(RxHelper.observableToMain())
                .subscribe(new Observer<Response<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<Object> objectResponse) {
                        if (objectResponse.code() == 200) {
                            // The untyped body is turned back into JSON and parsed as StravaBean
                            // so its fields can be read.
                            StravaBean bean = GsonUtils.json2Bean(GsonUtils.beanToJson(objectResponse.body()), StravaBean.class);
                            if (bean != null) {
                                // Token type and access token are stored as one string, so type
                                // "Bearer" and token "abc" give "Bearer abc", which upload passes
                                // on unchanged.
                                authorEntity.setToken(bean.getToken_type() + " " + bean.getAccess_token());
                                authorEntity.setPullToken(bean.getRefresh_token());
                                // expires_at is stored without conversion, because uploadOneByOne
                                // already reads timeOut as seconds.
                                authorEntity.setTimeOut(String.valueOf(bean.getExpires_at()));
                                // Without an athlete in the response, the stored third-party user
                                // id is left as it was.
                                if (bean.getAthlete() != null) {
                                    authorEntity.setThirdPartyUserId(String.valueOf(bean.getAthlete().getId()));
                                }
                                // The save has to come before uploadOneByOne, because that call
                                // reloads the author entity from the database. The new expiry is
                                // what sends it to upload instead of another refresh.
                                DbUtils.addAuthorEntity(authorEntity);
                                uploadOneByOne();
                                WorkUtils.uploadAuthWork(1);
                            }
                        } else if (objectResponse.code() == 400) {
                            // A 400 on refresh is not retried, and the authorization is revoked
                            // instead.
                            cancelAuth();
                        } else if (objectResponse.code() == 429) {
                            ToastEvent toastEvent = new ToastEvent();
                            toastEvent.setRes(R.string.strava_error_429);
                            EventBus.getDefault().post(toastEvent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Sends one record's FIT file as multipart data with data_type "fit". Only a 201 marks the
     * record and continues the loop, and a 429 posts a toast. Any other status, or onError, stops
     * the chain until the work runs again.
     */
    private void upload(MotionInfoEntity motionInfoEntity) {
        // A null record is not sent, and the loop restarts instead.
        if (motionInfoEntity == null) {
            uploadOneByOne();
            return;
        }
        String fitPath = motionInfoEntity.getFitPath();
        if (fitPath == null) {
            // With no stored path, the file is looked for at external files dir / user id / fit /
            // record id .fit, so user 7 and record 42 give .../7/fit/42.fit.
            fitPath = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "fit" + File.separator + motionInfoEntity.getId() + ".fit";
        }
        File fitFile = new File(fitPath);
        // A missing file gets upload state 1, the same value a 201 response sets, and the loop
        // restarts without sending anything.
        if (!fitFile.exists()) {
            motionInfoEntity.setUploadStravaState(1);
            DbUtils.saveMotionInfo(motionInfoEntity);
            uploadOneByOne();
            return;
        }
        Map<String, RequestBody> paramsMap = new HashMap<>();
        paramsMap.put("data_type", RetrofitUtils.createPartFromString("fit"));
        MultipartBody.Part filePart = RetrofitUtils.createFilePart("file", fitFile);
        RetrofitUtils.getApiUrl()
                .uploadStrava(paramsMap, filePart, authorEntity.getToken())
                .compose(RxHelper.observableToMain())
                .subscribe(new Observer<Response<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<Object> objectResponse) {
                        Log.e("StravaUpload", "objectResponse.code()==" + objectResponse.code());
                        // 201 is the only status treated as an accepted upload.
                        if (objectResponse.code() == 201) {
                            motionInfoEntity.setUploadStravaState(1);
                            DbUtils.saveMotionInfo(motionInfoEntity);
                            uploadOneByOne();
                        } else if (objectResponse.code() == 429) {
                            ToastEvent toastEvent = new ToastEvent();
                            toastEvent.setRes(R.string.strava_error_429);
                            EventBus.getDefault().post(toastEvent);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("SyncStravaWork", "onError");

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asks the server to cancel the platform-1 authorization, sending the current tokens, expiry
     * and session. The local author entity is deleted and a ReGetAuthEvent posted only in
     * onSuccess, and a failure leaves both untouched.
     */
    private void cancelAuth() {
        AuthorRequest request = new AuthorRequest();
        request.setPlatformType(1);
        request.setPullToken(authorEntity.getPullToken());
        request.setSession(UserInfoHelper.getInstance().getSession());
        request.setTimeOut(authorEntity.getTimeOut());
        request.setToken(authorEntity.getToken());
        RetrofitUtils.getApiUrl()
                .cancelAuthorize(request)
                .compose(RxHelper.observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object baseBean) {
                        DbUtils.deleteAuthorEntity(authorEntity);
                        EventBus.getDefault().post(new ReGetAuthEvent());
                    }

                    @Override
                    public void onFailure(int errorCode, int failed) {

                    }
                });
    }
}
