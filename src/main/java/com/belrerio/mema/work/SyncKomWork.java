/*
 * Uploads the current user's pending activity files to Komoot one row per round, authorizing with
 * a stored author record of type 2. uploadOneByOne is the entry point: it checks user, network and
 * author, then either refreshes an expired token in getKomToken or sends the first pending row in
 * uploadKom. Each path re-enters uploadOneByOne after saving its result, so the chain runs until
 * no rows are pending or a step returns without re-entering. The author record and a failure
 * counter are fields shared across these calls.
 */
package com.belrerio.mema.work;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.bean.KomootBean;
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

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.HttpException;
import retrofit2.Response;

public class SyncKomWork extends Worker {

    private final Context mContext;
    /**
     * Loaded by each uploadOneByOne and read by getKomToken and uploadKom, so neither may run
     * before it is set.
     */
    private AuthorEntity authorEntity;

    public SyncKomWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.mContext = context;
    }


    /**
     * Returns success whatever the upload chain does; its outcomes are kept only in the database
     * rows.
     */
    @NonNull
    @Override
    public Result doWork() {
        uploadOneByOne();
        return Result.success();
    }


    private void uploadOneByOne() {
        if (UserInfoHelper.getInstance().getUserId() == -1) {
            return;
        }
        if (!AppUtils.isNetworkAvailable(mContext)) {
            return;
        }
        authorEntity = DbUtils.queryAuthorEntity(UserInfoHelper.getInstance().getUserId(), 2);
        if (authorEntity == null) return;
        List<MotionInfoEntity> motionInfoEntityList = DbUtils.getUnloadKomMotionInfo(UserInfoHelper.getInstance().getUserId());
        if (motionInfoEntityList != null && motionInfoEntityList.size() > 0) {
            // The stored expiry is seconds held as text, so it is scaled to milliseconds first:
            // "1000" counts as expired once the clock passes 1,000,000 ms. Long.parseLong throws
            // on null or non-numeric text.
            if (System.currentTimeMillis() > Long.parseLong(authorEntity.getTimeOut()) * 1000L) {
                //过期了
                getKomToken();
            } else {
                //没过期
                uploadKom(motionInfoEntityList.get(0));
            }
        }

    }


    private void getKomToken() {
        String credential = Credentials.basic("YOUR_KOMOOT_CLIENT_ID", "YOUR_KOMOOT_CLIENT_SECRET");
        Map<String, String> map = new HashMap<>();
        map.put("refresh_token", authorEntity.getPullToken());
        map.put("grant_type", "refresh_token");

        RetrofitUtils.getApiUrl().getKomootAuthToken(credential, map).compose(RxHelper.observableToMain()).subscribe(new Observer<Response<Object>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<Object> objectResponse) {
                // Any status other than 200, a null parse or an error leaves the author row
                // unchanged and ends the chain.
                if (objectResponse.code() == 200) {
                    // The body arrives as an untyped Object, so it is written back to JSON and
                    // read again as KomootBean to get typed fields.
                    String responseStr = GsonUtils.beanToJson(objectResponse.body());
                    KomootBean authorBackBean = GsonUtils.json2Bean(responseStr, KomootBean.class);
                    if (authorBackBean != null) {
                        authorEntity.setToken(authorBackBean.getToken_type() + " " + authorBackBean.getAccess_token());
                        authorEntity.setPullToken(authorBackBean.getRefresh_token());
                        // Expiry is stored in seconds: a clock of 5,000 s plus expires_in 3,600
                        // gives "8600", which uploadOneByOne scales back to milliseconds.
                        authorEntity.setTimeOut(String.valueOf((System.currentTimeMillis() / 1000L + authorBackBean.getExpires_in())));
                        // The save must come before uploadOneByOne, which reloads the author row
                        // from the database and would otherwise see the old expiry and refresh
                        // again.
                        DbUtils.addAuthorEntity(authorEntity);
                        uploadOneByOne();
                        WorkUtils.uploadAuthWork(2);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Counts consecutive failed uploads, whichever row they hit; it is reset to 0 on a success or
     * after the third failure.
     */
    private int errorCount;

    private void uploadKom(MotionInfoEntity motionInfoEntity) {
        if (motionInfoEntity == null) {
            uploadOneByOne();
            return;
        }
        String filePath = motionInfoEntity.getFitPath();
        if (filePath == null) {
            // The fallback uses the current user's id, e.g. user 7 and row 42 give <external files
            // dir>/7/fit/42.fit.
            filePath = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "fit" + File.separator + motionInfoEntity.getId() + ".fit";
        }
        if (!new File(filePath).exists()) {
            // A missing file gets the same uploadKomootState of 1 that a successful upload sets,
            // and the chain moves on.
            motionInfoEntity.setUploadKomootState(1);
            DbUtils.saveMotionInfo(motionInfoEntity);
            uploadOneByOne();

            return;
        }
        // The whole file is read into memory and sent as a raw octet-stream body, with the stored
        // token as the authorization value.
        byte[] body = AppUtils.getBytesByFile(filePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), body);
        RetrofitUtils.getApiUrl().uploadKomoot(authorEntity.getToken(), requestBody).compose(RxHelper.observableToMain()).subscribe(new Observer<Response<Object>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<Object> objectResponse) {
                // Any HTTP status reaches onNext as a Response. Only a successful status marks the
                // row done; any other counts as a failed attempt, as a transport error does.
                Log.e("SyncKomWork", "onNext");
                if (!objectResponse.isSuccessful()) {
                    onError(new HttpException(objectResponse));
                    return;
                }
                errorCount = 0;
                motionInfoEntity.setUploadKomootState(1);
                DbUtils.saveMotionInfo(motionInfoEntity);
                uploadOneByOne();

            }

            @Override
            public void onError(@NonNull Throwable e) {
                Log.e("SyncKomWork", "onError");
                errorCount = errorCount + 1;
                // Failures 1 and 2 re-enter uploadOneByOne with the row unchanged; the third marks
                // it with state 1, as a success does, so the chain moves on.
                if (errorCount >= 3) {
                    errorCount = 0;

                    motionInfoEntity.setUploadKomootState(1);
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
