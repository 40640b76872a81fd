/*
 * Registers a bound device with the server from a WorkManager background job. doWork reads the
 * user id and MAC from the input data and finds the device in the device information table or,
 * failing that, the device record table. It then sends an E-series or L-series bind request
 * according to the device's product number. Each request blocks the worker thread until it ends. A
 * failure sets mBindFailed, which doWork turns into a retry, while a missing device yields success
 * with nothing sent.
 */
package com.belrerio.mema.work;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.db.entity.DeviceRecordEntity;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.AddEBikeRequest;
import com.belrerio.mema.network.bean.request.AddLDeviceRequest;
import com.belrerio.mema.network.bean.response.AddEBikeResponse;
import com.belrerio.mema.utils.LocationHelper;

/**
 * <p>绑定设备</p>
 */
public class AddDeviceInfoWork extends Worker {

    /**
     * Holds the parameters so doWork can read the input data supplied when the work was enqueued.
     */
    private final WorkerParameters mWorkerParameters;

    /**
     * Set when the bind request fails, so doWork has WorkManager try again.
     */
    private boolean mBindFailed;

    /**
     * @param appContext   The application 上下文
     * @param params       Parameters to setup the internal state of this worker
     */
    public AddDeviceInfoWork(@NonNull Context appContext, @NonNull WorkerParameters params) {
        // A new instance runs for each attempt, so mBindFailed begins false every time.
        super(appContext, params);
        mWorkerParameters = params;
    }

    @NonNull
    @Override
    public Result doWork() {

        // Same input keys as the activation worker; an absent string is null and an absent user id
        // is 0.
        String sessionFlag = mWorkerParameters.getInputData().getString("session_flag");
        String deviceMac = mWorkerParameters.getInputData().getString("DEVICE_MAC");
        long userId = mWorkerParameters.getInputData().getLong("data_user_id",0);
        // The information table takes precedence; the record table is read only when this returns
        // null.
        DeviceInformationEntity deviceInformationEntity = DbUtils.queryDeviceInfoUnique(userId,deviceMac);
        if(deviceInformationEntity!=null){
            // The product number chooses both the request class and the endpoint.
            if(DeviceHelper.isEBikeDevice(deviceInformationEntity.getProductNo())){
                //E系列的绑定
                addEBikeInfo(sessionFlag,deviceInformationEntity);
            }else{
                //L系列的绑定
                addLDeviceInfo(sessionFlag,deviceInformationEntity);
            }
        }else{
            // If neither table has the device, doWork falls through to success without sending a
            // request.
            DeviceRecordEntity deviceRecord = DbUtils.queryDeviceRecordUnique(userId,deviceMac);
            if(deviceRecord!=null){
                if(DeviceHelper.isEBikeDevice(deviceRecord.getProductNo())){
                    //E系列的绑定
                    addEBikeInfo(sessionFlag,deviceRecord);
                }else{
                    //L系列的绑定
                    addLDeviceInfo(sessionFlag,deviceRecord);
                }
            }
        }

        // The bind request is awaited, and a failed one is retried. Success is also returned when
        // no device was found.
        return mBindFailed ? Result.retry() : Result.success();
    }

    /**
     * 绑定E系列的设备
     * @param sessionFlag              sessionFlag
     * @param deviceInfoEntity    实体类
     */
    private void addEBikeInfo(String sessionFlag, DeviceInformationEntity deviceInfoEntity) {
        // The E-series bind sends the stored device password and status "0" but, unlike
        // activation, no time zone.
        AddEBikeRequest request = new AddEBikeRequest();
        try {
            // A non-numeric product number throws here; the exception is printed and the request
            // goes out without eModel.
            request.seteModel(Integer.parseInt(deviceInfoEntity.getProductNo()));
        }catch (Exception e){
            e.printStackTrace();
        }
        request.setMac(deviceInfoEntity.getMacAddress());
        request.setSession(sessionFlag);
        request.setPassword(deviceInfoEntity.getPassword());
        request.setPhoneSysVersion(Build.VERSION.RELEASE);
        request.setPhoneType("1");
        request.setPhoneModel(Build.MODEL);
        request.setLatlon(LocationHelper.getInstance().getLatLngStr());
        request.setSerialNum(deviceInfoEntity.getSerialNum());
        request.setStatus("0");
        request.setSoftware(deviceInfoEntity.getVersion());
        // blockingSubscribe waits for the reply on this thread and runs the callbacks here, so
        // mBindFailed is final by the time doWork returns.
        RetrofitUtils.getApiUrl()
                .addEBikeBindInfo(request)
                .blockingSubscribe(new MyObserver<AddEBikeResponse>() {
                    // The response body is ignored; success only means mBindFailed stays false.
                    @Override
                    public void onSuccess(AddEBikeResponse baseResponse) {
                    }

                    // A failure has the worker retried.
                    @Override
                    public void onFailure(int code, int netCode) {
                        mBindFailed = true;
                    }
                });
    }

    /**
     * 绑定E系列的设备
     * @param sessionFlag              sessionFlag
     * @param deviceRecordEntity    实体类
     */
    private void addEBikeInfo(String sessionFlag, DeviceRecordEntity deviceRecordEntity) {
        // Record-table copy of the builder above, reading the same fields from a
        // DeviceRecordEntity.
        AddEBikeRequest request = new AddEBikeRequest();
        try {
            request.seteModel(Integer.parseInt(deviceRecordEntity.getProductNo()));
        }catch (Exception e){
            e.printStackTrace();
        }
        request.setMac(deviceRecordEntity.getMacAddress());
        request.setSession(sessionFlag);
        request.setPassword(deviceRecordEntity.getPassword());
        request.setPhoneSysVersion(Build.VERSION.RELEASE);
        request.setPhoneType("1");
        request.setPhoneModel(Build.MODEL);
        request.setLatlon(LocationHelper.getInstance().getLatLngStr());
        request.setSerialNum(deviceRecordEntity.getSerialNum());
        request.setStatus("0");
        request.setSoftware(deviceRecordEntity.getVersion());
        RetrofitUtils.getApiUrl()
                .addEBikeBindInfo(request)
                .blockingSubscribe(new MyObserver<AddEBikeResponse>() {
                    @Override
                    public void onSuccess(AddEBikeResponse baseResponse) {
                    }

                    @Override
                    public void onFailure(int code, int netCode) {
                        mBindFailed = true;
                    }
                });
    }

    /**
     * 绑定L系列的设备
     * @param sessionFlag              session
     * @param deviceInfoEntity    实体类
     */
    private void addLDeviceInfo(String sessionFlag, DeviceInformationEntity deviceInfoEntity) {
        // The L-series bind uses its own request type and sets no password or status.
        AddLDeviceRequest request = new AddLDeviceRequest();
        try {
            request.seteModel(Integer.parseInt(deviceInfoEntity.getProductNo()));
        }catch (Exception e){
            e.printStackTrace();
        }
        request.setMac(deviceInfoEntity.getMacAddress());
        request.setSession(sessionFlag);
        request.setPhoneSysVersion(Build.VERSION.RELEASE);
        request.setPhoneType("1");
        request.setPhoneModel(Build.MODEL);
        request.setLatlon(LocationHelper.getInstance().getLatLngStr());
        request.setSerialNum(deviceInfoEntity.getSerialNum());
        request.setSoftware(deviceInfoEntity.getVersion());
        // Posts to the L-series bind endpoint, with the same blocking and retry handling as the
        // E-series call.
        RetrofitUtils.getApiUrl()
                .addLDeviceBindInfo(request)
                .blockingSubscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String baseResponse) {
                    }

                    @Override
                    public void onFailure(int code, int netCode) {
                        // The failure codes are not examined; any reported failure triggers a
                        // retry.
                        mBindFailed = true;
                    }
                });
    }

    /**
     * 绑定L系列的设备
     * @param sessionFlag              session
     * @param deviceRecord         实体类
     */
    private void addLDeviceInfo(String sessionFlag, DeviceRecordEntity deviceRecord) {
        // Record-table counterpart of the L-series builder above, with the same fields and
        // endpoint.
        AddLDeviceRequest request = new AddLDeviceRequest();
        try {
            request.seteModel(Integer.parseInt(deviceRecord.getProductNo()));
        }catch (Exception e){
            e.printStackTrace();
        }
        request.setMac(deviceRecord.getMacAddress());
        request.setSession(sessionFlag);
        request.setPhoneSysVersion(Build.VERSION.RELEASE);
        request.setPhoneType("1");
        request.setPhoneModel(Build.MODEL);
        request.setLatlon(LocationHelper.getInstance().getLatLngStr());
        request.setSerialNum(deviceRecord.getSerialNum());
        request.setSoftware(deviceRecord.getVersion());
        RetrofitUtils.getApiUrl()
                .addLDeviceBindInfo(request)
                .blockingSubscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String baseResponse) {
                    }

                    @Override
                    public void onFailure(int code, int netCode) {
                        mBindFailed = true;
                    }
                });
    }

}
