/*
 * Reports a bound device's activation to the server from a WorkManager background job. doWork
 * reads the user id and MAC from the input data and looks the device up in the local database. It
 * then picks one of four request builders, by which table held the row and by whether the product
 * number marks an E-series device. Each builder sends its request with blockingSubscribe, so
 * doWork waits for the reply on its own thread. A failure callback sets mActivationFailed, which
 * doWork turns into a retry; when no stored device matches, nothing is sent.
 */
package com.belrerio.mema.work;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.db.entity.DeviceRecordEntity;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.request.AddActivationEBikeRequest;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.LocationHelper;

/**
 * <p>激活绑定的设备</p>
 */
public class AddActivationEBikeWork extends Worker {

    /**
     * Kept so doWork can read the input data supplied when the work was enqueued.
     */
    private final WorkerParameters mWorkerParameters;

    /**
     * Set when the activation request fails, so doWork has WorkManager try again.
     */
    private boolean mActivationFailed;

    /**
     * @param appContext   The application 上下文
     * @param params       Parameters to setup the internal state of this worker
     */
    public AddActivationEBikeWork(@NonNull Context appContext, @NonNull WorkerParameters params) {
        // WorkManager constructs a fresh worker for each run, so mActivationFailed starts false on
        // every attempt.
        super(appContext, params);
        mWorkerParameters = params;
    }

    @NonNull
    @Override
    public Result doWork() {

        // A missing string key comes back as null and a missing user id as 0; both are passed to
        // the database queries unchanged.
        String sessionFlag = mWorkerParameters.getInputData().getString("session_flag");
        String deviceMac = mWorkerParameters.getInputData().getString("DEVICE_MAC");
        long userId = mWorkerParameters.getInputData().getLong("data_user_id",0);
        // The device information table is checked first; the device record table is consulted only
        // when it has no row for this user and MAC.
        DeviceInformationEntity deviceInformationEntity = DbUtils.queryDeviceInfoUnique(userId,deviceMac);
        if(deviceInformationEntity!=null){
            // The product number alone decides the endpoint: an E-series device goes to the E
            // activation call, anything else to the L-series call.
            if(DeviceHelper.isEBikeDevice(deviceInformationEntity.getProductNo())){
                //E系列的激活
                addActivationInfo(sessionFlag,deviceInformationEntity);
            }else{
                //L系列的激活
                addLDeviceActivationInfo(sessionFlag,deviceInformationEntity);
            }
        }else{
            // Fallback lookup; if this also returns null, no request is made and doWork reports
            // success.
            DeviceRecordEntity deviceRecord = DbUtils.queryDeviceRecordUnique(userId,deviceMac);
            if(deviceRecord!=null){
                if(DeviceHelper.isEBikeDevice(deviceRecord.getProductNo())){
                    //E系列的激活
                    addActivationInfo(sessionFlag,deviceRecord);
                }else{
                    //L系列的激活
                    addLDeviceActivationInfo(sessionFlag,deviceRecord);
                }
            }
        }

        // The activation request is awaited, and a failed one is retried. Success is also returned
        // when no device was found.
        return mActivationFailed ? Result.retry() : Result.success();
    }

    /**
     * 激活绑定E系列的设备
     * @param sessionFlag              sessionFlag
     * @param deviceInfoEntity    实体类
     */
    private void addActivationInfo(String sessionFlag, DeviceInformationEntity deviceInfoEntity) {
        // Fields come from the stored device, the session flag and the phone; for the same input,
        // only location and time zone can differ between retries.
        AddActivationEBikeRequest request = new AddActivationEBikeRequest();
        try {
            // The product number is parsed as a decimal integer, so "12" gives model 12; a
            // non-numeric value throws, the exception is printed, and the request is still sent
            // without eModel being set.
            request.seteModel(Integer.parseInt(deviceInfoEntity.getProductNo()));
        }catch (Exception e){
            e.printStackTrace();
        }
        request.setMac(deviceInfoEntity.getMacAddress());
        request.setSession(sessionFlag);
        request.setPassword("");
        request.setPhoneSysVersion(Build.VERSION.RELEASE);
        request.setPhoneType("1");
        request.setPhoneModel(Build.MODEL);
        // Location is read from the shared LocationHelper singleton at the moment the request is
        // built.
        request.setLatlon(LocationHelper.getInstance().getLatLngStr());
        request.setSerialNum(deviceInfoEntity.getSerialNum());
        request.setStatus("0");
        request.setSoftware(deviceInfoEntity.getVersion());
        request.setTimeZone(DateUtils.getTimeZone());
        // blockingSubscribe holds this worker thread until the call ends and delivers the
        // callbacks on it, so the failure flag is settled before doWork reads it.
        RetrofitUtils.getApiUrl()
                .addActivationEBikeBindInfo(request)
                .blockingSubscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String baseResponse) {
                        Log.e("AddActivation","E1激活成功");
                        // Medal tips are fetched only after a successful activation.
                        RxHelper.getUserMedalTips();
                    }

                    // A failure has the worker retried.
                    @Override
                    public void onFailure(int code, int netCode) {
                        // Set on the worker thread by blockingSubscribe, the same thread that
                        // later reads it in doWork.
                        mActivationFailed = true;
                    }
                });
    }

    /**
     * 激活绑定E系列的设备
     * @param sessionFlag              session
     * @param deviceRecordEntity    实体类
     */
    private void addActivationInfo(String sessionFlag, DeviceRecordEntity deviceRecordEntity) {
        // Same request as the DeviceInformationEntity overload, with the fields read from a device
        // record instead.
        AddActivationEBikeRequest request = new AddActivationEBikeRequest();
        try {
            request.seteModel(Integer.parseInt(deviceRecordEntity.getProductNo()));
        }catch (Exception e){
            e.printStackTrace();
        }
        request.setMac(deviceRecordEntity.getMacAddress());
        request.setSession(sessionFlag);
        request.setPassword("");
        request.setPhoneSysVersion(Build.VERSION.RELEASE);
        request.setPhoneType("1");
        request.setPhoneModel(Build.MODEL);
        request.setLatlon(LocationHelper.getInstance().getLatLngStr());
        request.setSerialNum(deviceRecordEntity.getSerialNum());
        request.setStatus("0");
        request.setSoftware(deviceRecordEntity.getVersion());
        request.setTimeZone(DateUtils.getTimeZone());
        RetrofitUtils.getApiUrl()
                .addActivationEBikeBindInfo(request)
                .blockingSubscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String baseResponse) {
                        Log.e("AddActivation","E1激活成功");
                        RxHelper.getUserMedalTips();
                    }

                    @Override
                    public void onFailure(int code, int netCode) {
                        mActivationFailed = true;
                    }
                });
    }

    /**
     * 激活绑定L系列的设备
     * @param sessionFlag              session
     * @param deviceInfoEntity    实体类
     */
    private void addLDeviceActivationInfo(String sessionFlag, DeviceInformationEntity deviceInfoEntity) {
        // L-series activation reuses the E-series request class but leaves status unset and posts
        // to a separate endpoint.
        AddActivationEBikeRequest request = new AddActivationEBikeRequest();
        try {
            request.seteModel(Integer.parseInt(deviceInfoEntity.getProductNo()));
        }catch (Exception e){
            e.printStackTrace();
        }
        request.setMac(deviceInfoEntity.getMacAddress());
        request.setSession(sessionFlag);
        request.setPassword("");
        request.setPhoneSysVersion(Build.VERSION.RELEASE);
        request.setPhoneType("1");
        request.setPhoneModel(Build.MODEL);
        request.setLatlon(LocationHelper.getInstance().getLatLngStr());
        request.setSerialNum(deviceInfoEntity.getSerialNum());
        request.setSoftware(deviceInfoEntity.getVersion());
        request.setTimeZone(DateUtils.getTimeZone());
        RetrofitUtils.getApiUrl()
                .addLDeviceActivationBindInfo(request)
                .blockingSubscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String baseResponse) {
                        // The log tag matches the E-series callbacks; only the message differs.
                        Log.e("AddActivation","L系列激活成功");
                        RxHelper.getUserMedalTips();
                    }

                    @Override
                    public void onFailure(int code, int netCode) {
                        // The failure codes are not inspected; any failure reported here marks the
                        // run for retry.
                        mActivationFailed = true;
                    }
                });
    }

    /**
     * 激活绑定L系列的设备
     * @param sessionFlag              session
     * @param deviceRecord         实体类
     */
    private void addLDeviceActivationInfo(String sessionFlag, DeviceRecordEntity deviceRecord) {
        // Record-table counterpart of the L-series builder above, with the same fields and
        // endpoint.
        AddActivationEBikeRequest request = new AddActivationEBikeRequest();
        try {
            request.seteModel(Integer.parseInt(deviceRecord.getProductNo()));
        }catch (Exception e){
            e.printStackTrace();
        }
        request.setMac(deviceRecord.getMacAddress());
        request.setSession(sessionFlag);
        request.setPassword("");
        request.setPhoneSysVersion(Build.VERSION.RELEASE);
        request.setPhoneType("1");
        request.setPhoneModel(Build.MODEL);
        request.setLatlon(LocationHelper.getInstance().getLatLngStr());
        request.setSerialNum(deviceRecord.getSerialNum());
        request.setSoftware(deviceRecord.getVersion());
        request.setTimeZone(DateUtils.getTimeZone());
        RetrofitUtils.getApiUrl()
                .addLDeviceActivationBindInfo(request)
                .blockingSubscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String baseResponse) {
                        Log.e("AddActivation","L系列激活成功");
                        RxHelper.getUserMedalTips();
                    }

                    @Override
                    public void onFailure(int code, int netCode) {
                        mActivationFailed = true;
                    }
                });
    }

}
