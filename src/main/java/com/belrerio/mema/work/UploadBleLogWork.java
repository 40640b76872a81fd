/*
 * Uploads a device's last log file to OSS object storage and then registers the log's URL with the
 * server. doWork runs only when a stored preference flag is set. It finds the device in the
 * information table or else the record table and, unless the product is an old device, requests
 * temporary STS credentials. The credential callback builds the OSS client and picks an upload
 * method by which entity field doWork filled. That method puts the file, presigns a public URL and
 * posts a BleLogRequest. The entity fields, session and client are instance state written in that
 * order, and doWork's only return is success.
 */
package com.belrerio.mema.work;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.belrerio.mema.MyApplication;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.db.entity.DeviceRecordEntity;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.BleLogRequest;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.SPUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import org.json.JSONObject;

public class UploadBleLogWork extends Worker {

    private final WorkerParameters mWorkerParameters;

    /**
     * At most one of these two is set per run, because the record entity is queried only when the
     * information entity is null. The token callback reads them to choose an upload path.
     */
    private DeviceInformationEntity deviceInformationEntity;
    private DeviceRecordEntity deviceRecordEntity;

    /**
     * Read from the input in doWork and copied into each log request.
     */
    private String session;
    /**
     * Built in the token callback from fresh credentials; both upload methods depend on it being
     * set first.
     */
    private OSS oss;

    public UploadBleLogWork(@NonNull Context context,
                            @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
        this.mWorkerParameters = workerParameters;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Nothing is queried or uploaded unless the "isFirst" preference is true.
        if (SPUtils.getBoolean("isFirst")) {
            session = mWorkerParameters.getInputData().getString("session_flag");
            String macaddress = mWorkerParameters.getInputData().getString("DEVICE_MAC");
            long userId = mWorkerParameters.getInputData().getLong("data_user_id", 0);
            deviceInformationEntity = DbUtils.queryDeviceInfoUnique(userId, macaddress);
            if (deviceInformationEntity != null) {
                // Old devices are skipped, so for them no token is fetched and no log is uploaded.
                if (!DeviceHelper.isOldDevice(deviceInformationEntity.getProductNo())) {
                    getAliToken();
                }
            } else {
                deviceRecordEntity = DbUtils.queryDeviceRecordUnique(userId, macaddress);
                if (deviceRecordEntity != null &&
                        !DeviceHelper.isOldDevice(deviceRecordEntity.getProductNo())) {
                    getAliToken();
                }
            }
        }
        return Result.success();
    }


    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst().subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The response must hold a credentials object with these three string keys.
                    // Bad JSON or a missing key throws JSONException, which the catch below logs,
                    // and the upload is skipped.
                    JSONObject jsonObject = object.getJSONObject("credentials");
                    String securityToken = jsonObject.getString("securityToken");
                    String accessKeySecret = jsonObject.getString("accessKeySecret");
                    String accessKeyId = jsonObject.getString("accessKeyId");
                    OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);

                    ClientConfiguration conf = new ClientConfiguration();
                    conf.setConnectionTimeout(60 * 1000); // Connection timeout
                    conf.setSocketTimeout(60 * 1000); // Socket timeout
                    conf.setMaxConcurrentRequest(6); // Maximum number of concurrent requests
                    conf.setMaxErrorRetry(2); // Number of request retries
                    oss = new OSSClient(MyApplication.getInstance(), Constant.endpoint, credentialProvider, conf);
                    // The information entity is checked first, matching the lookup order in
                    // doWork.
                    if (deviceInformationEntity != null) {
                        uploadAliOSS();
                    } else if (deviceRecordEntity != null) {
                        uploadAliOSS1();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, int msgId) {

            }
        });
    }


    private void uploadAliOSS() {
        // The object key is per user and named by the current day and second, in the form
        // deviceApp/<userId>/<day>/<second>.log.
        String day = UserInfoHelper.getInstance().getUserId() + "/" + DateUtils.getCurDay() + "/" + DateUtils.getCurSec() + ".log";
        String objectName = "deviceApp" + "/" + day;
        // The file uploaded is the one at the entity's stored last-log path.
        PutObjectRequest put = new PutObjectRequest(Constant.bucketName, objectName, deviceInformationEntity.getLastLogPath());
        try {
            // putObject is the blocking upload in the OSS SDK. A client or service exception jumps
            // to the catch, so the server is never told about the log.
            oss.putObject(put);
            // Presigning a public URL only builds a string. The same URL is sent as both logUrl
            // and logFile.
            String aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, objectName);
            Log.e("UploadNewsWork", "aliossUrl==" + aliossUrl);
            BleLogRequest param = new BleLogRequest();
            param.setSession(session);
            param.seteModel(deviceInformationEntity.getProductNo());
            param.setSerialNum(deviceInformationEntity.getSerialNum());
            param.setMac(deviceInformationEntity.getMacAddress());
            param.setSoftware(deviceInformationEntity.getVersion());
            // The location, phone model and OS release describe the phone at send time, not the
            // stored device.
            param.setLatlon(LocationHelper.getInstance().getLatLngStr());
            param.setPhoneType("1");
            param.setPhoneModel(String.valueOf(Build.MODEL));
            param.setPhoneSysVersion(String.valueOf(Build.VERSION.RELEASE));
            param.setLogUrl(aliossUrl);
            param.setLogFile(aliossUrl);
            param.setAppVersion(AppUtils.getVersionName(MyApplication.getInstance()));
            uploadBleLog(param);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Follows the same steps as uploadAliOSS, but reads the file path and device fields from the
     * record entity.
     */
    private void uploadAliOSS1() {
        String day = UserInfoHelper.getInstance().getUserId() + "/" + DateUtils.getCurDay() + "/" + DateUtils.getCurSec() + ".log";
        String objectName = "deviceApp" + "/" + day;
        PutObjectRequest put = new PutObjectRequest(Constant.bucketName, objectName, deviceRecordEntity.getLastLogPath());
        try {
            oss.putObject(put);
            String aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, objectName);
            Log.e("UploadNewsWork", "aliossUrl==" + aliossUrl);
            BleLogRequest param = new BleLogRequest();
            param.setSession(session);
            param.seteModel(deviceRecordEntity.getProductNo());
            param.setSerialNum(deviceRecordEntity.getSerialNum());
            param.setMac(deviceRecordEntity.getMacAddress());
            param.setSoftware(deviceRecordEntity.getVersion());
            param.setLatlon(LocationHelper.getInstance().getLatLngStr());
            param.setPhoneType("1");
            param.setPhoneModel(String.valueOf(Build.MODEL));
            param.setPhoneSysVersion(String.valueOf(Build.VERSION.RELEASE));
            param.setLogUrl(aliossUrl);
            param.setLogFile(aliossUrl);
            param.setAppVersion(AppUtils.getVersionName(MyApplication.getInstance()));

            uploadBleLog(param);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both callbacks are empty, so whether the server accepts the registration is not acted on.
     */
    private void uploadBleLog(BleLogRequest param) {
        RetrofitUtils.getApiUrl().bleLogCollect(param)
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {

                    }

                    @Override
                    public void onFailure(int code, int msgId) {

                    }
                });
    }
}
