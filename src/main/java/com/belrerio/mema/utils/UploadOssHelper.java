/*
 * Uploads a local file to OSS in two asynchronous steps. It first fetches temporary STS
 * credentials from the backend and builds an OSS client from them. It then puts the file on an IO
 * thread and reports a public object URL or a failure through CallBack on the UI thread.
 * uploadData stores the path, key and callback in fields that later steps read, so a second call
 * before the first finishes overwrites them.
 */
package com.belrerio.mema.utils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.belrerio.mema.MyApplication;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;

import org.json.JSONObject;

public class UploadOssHelper {

    private OSS oss;
    private String filePath;
    private String objectKey;
    private CallBack callBack;

    /**
     * Fields are set before getAliToken starts because the asynchronous callbacks read them, not
     * the arguments.
     */
    public void uploadData(String filePath, String objectKey, CallBack callBack) {
        this.filePath = filePath;
        this.objectKey = objectKey;
        this.callBack = callBack;
        getAliToken();
    }

    /**
     * 获取ossToken
     */
    private void getAliToken() {
        RetrofitUtils.getApiUrl()
                .getAliyunTst()
                .compose(RxHelper.observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String uploadToken) {
                        // The response must be JSON with a "credentials" object holding
                        // securityToken, accessKeySecret and accessKeyId; a bad body or missing
                        // key throws and ends in onFail.
                        try {
                            JSONObject object = new JSONObject(uploadToken);
                            JSONObject credentials = object.getJSONObject("credentials");
                            String securityToken = credentials.getString("securityToken");
                            String accessKeySecret = credentials.getString("accessKeySecret");
                            String accessKeyId = credentials.getString("accessKeyId");
                            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);

                            ClientConfiguration conf = new ClientConfiguration();
                            conf.setConnectionTimeout(60 * 1000); // 连接超时
                            conf.setSocketTimeout(60 * 1000); // socket超时
                            conf.setMaxConcurrentRequest(6); // 最大并发请求数
                            conf.setMaxErrorRetry(2); // 失败后最大重试次数
                            // A new client is built with the fresh token on every upload.
                            oss = new OSSClient(MyApplication.getInstance(), Constant.endpoint, credentialProvider, conf);

                            // Called only after oss is assigned, since doOnIOThread uses it
                            // without a null check.
                            uploadOss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callBack != null) {
                                callBack.onFail();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgCode) {
                        if (callBack != null) {
                            callBack.onFail();
                        }
                    }
                });
    }

    /**
     * 上传文件到OSS
     */
    private void uploadOss() {
        RxScheduler.doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String url) {
                // A null url means putObject or presignPublicObjectURL threw in doOnIOThread.
                if (url == null) {
                    if (callBack != null) {
                        callBack.onFail();
                    }
                } else {
                    if (callBack != null) {
                        callBack.onSuccess(url);
                    }
                }
            }

            @Override
            public void doOnIOThread() {
                // The blocking putObject runs here, off the main thread.
                PutObjectRequest put = new PutObjectRequest(Constant.bucketName, objectKey, filePath);
                // If either call throws, url stays null and is passed on as null.
                String url = null;
                try {
                    oss.putObject(put);
                    url = oss.presignPublicObjectURL(Constant.bucketName, objectKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                setT(url);
            }
        });
    }

    /**
     * onFail covers token request failure, response parsing errors and upload errors alike.
     */
    public interface CallBack {
        void onSuccess(String url);

        void onFail();
    }

}
