/*
 * Loads every saved post of the current user, fetches one set of temporary OSS credentials from
 * the server, then, for each post, uploads its pictures and sends the post with their public URLs.
 * Every step blocks on the worker thread. Any exception stops the loop and asks WorkManager to
 * retry the whole run; a non-200 answer only skips removing that post.
 */
package com.belrerio.mema.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LocalNewsEntity;
import com.belrerio.mema.eventbus.AddNewsEvent;
import com.belrerio.mema.network.BaseResponse;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.UploadNewsRequest;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Uploads the posts PostNewsActivity saved for background upload, as it does in the foreground:
 * the pictures to OSS, then the post with their URLs. An uploaded post leaves the local table and
 * the feeds reload; a post that fails stays for the next run.
 */
public class UploadNewsWork extends Worker {

    public UploadNewsWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Only posts stored under the signed-in user's id are loaded.
        long userId = UserInfoHelper.getInstance().getUserId();
        List<LocalNewsEntity> newsList = DbUtils.loadNewsByUserId(userId);
        if (newsList == null || newsList.isEmpty()) {
            return Result.success();
        }
        try {
            // One credential fetch serves every post and picture in this run. The "credentials"
            // object must hold accessKeyId, accessKeySecret and securityToken, or getString throws
            // and the run retries.
            JSONObject credentials = new JSONObject(RetrofitUtils.getApiUrl().getAliyunTst().blockingFirst().getData())
                    .getJSONObject("credentials");
            OSS oss = new OSSClient(getApplicationContext(), Constant.endpoint, new OSSStsTokenCredentialProvider(
                    credentials.getString("accessKeyId"), credentials.getString("accessKeySecret"),
                    credentials.getString("securityToken")));
            for (LocalNewsEntity news : newsList) {
                List<String> imgList = new ArrayList<>();
                if (news.getPicList() != null) {
                    for (String path : news.getPicList()) {
                        // The object key is images/community/<userId>/<yyyyMMdd>/<epoch ms>.jpg,
                        // with the date taken when each picture is uploaded.
                        String object = "images/community/" + userId + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + System.currentTimeMillis() + ".jpg";
                        // putObject is the synchronous call, and its failure throws into the catch
                        // below.
                        oss.putObject(new PutObjectRequest(Constant.bucketName, object, path));
                        imgList.add(oss.presignPublicObjectURL(Constant.bucketName, object));
                    }
                }
                UploadNewsRequest request = new UploadNewsRequest();
                request.setAddress(news.getAddress());
                request.setDesc(news.getContent());
                request.setSession(UserInfoHelper.getInstance().getSession());
                request.setCommentStatus(String.valueOf(news.getCommentStatus()));
                request.setPrivacyStatus(String.valueOf(news.getPrivacyState()));
                request.setPhoneType(String.valueOf(news.getPhoneType()));
                request.setSpecifications(news.getWh());
                // imgList stays empty for a post without pictures.
                request.setImgList(imgList);
                request.setTimeStamp(String.valueOf(news.getDate()));
                request.setRecordId(news.getMotionId());
                BaseResponse<Object> response = RetrofitUtils.getApiUrl().postNewsByUrl(request).blockingFirst();
                // Only a 200 status removes the post and reloads the feeds. Any other status
                // leaves the post in the table for the next run, and this run still returns
                // success.
                if (response.getStatus() == 200) {
                    DbUtils.delNews(news);
                    EventBus.getDefault().post(new AddNewsEvent());
                }
            }
        } catch (Exception e) {
            // Posts deleted earlier in the loop stay deleted. On retry, the failing post and every
            // post after it are tried again, pictures included.
            e.printStackTrace();
            return Result.retry();
        }
        return Result.success();
    }
}
