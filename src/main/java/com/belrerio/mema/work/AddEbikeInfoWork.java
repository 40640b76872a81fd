/*
 * Reports a device binding to the server as a background WorkManager job. doWork reads the session
 * flag, MAC address and user id from the input data. It looks the device up in the device
 * information table first and falls back to the device record table. It then sends either an
 * e-bike request or an L-device request, chosen by the product number, and waits for each network
 * call to finish. Any failure callback sets mBindFailed, which turns the result into a retry; if
 * no device is found, no request is sent and the work succeeds.
 */
package com.belrerio.mema.work;

import android.content.Context;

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

public class AddEbikeInfoWork extends Worker {
    private final WorkerParameters mWorkerParameters;
    /**
     * Set to true only inside the onFailure callbacks and read once at the end of doWork; nothing
     * here resets it to false.
     */
    private boolean mBindFailed;
    public AddEbikeInfoWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.mWorkerParameters = workerParams;
    }

    @NonNull
    @Override
    public Result doWork() {
        String session_flag = mWorkerParameters.getInputData().getString("session_flag");
        String entityMac = mWorkerParameters.getInputData().getString("DEVICE_MAC");
        // If no "data_user_id" key is present, the id falls back to 0 and the lookups below run
        // with that value.
        long data_user_id = mWorkerParameters.getInputData().getLong("data_user_id",0);
        // The record table is only queried when this lookup returns null, so a device present in
        // both tables is always reported from its information entity.
        DeviceInformationEntity temp = DbUtils.queryDeviceInfoUnique(data_user_id, entityMac);
        if(temp != null){
            if(DeviceHelper.isEBikeDevice(temp.getProductNo())){
                addEBikeInfo(session_flag,temp);
            }else{
                addLDeviceInfo(session_flag,temp);
            }
        }else{
            DeviceRecordEntity deviceRecordEntity = DbUtils.queryDeviceRecordUnique(data_user_id, entityMac);
            if(deviceRecordEntity != null){
                if(DeviceHelper.isEBikeDevice(deviceRecordEntity.getProductNo())){
                    addEBikeInfo(session_flag,deviceRecordEntity);
                }else{
                    addLDeviceInfo(session_flag,deviceRecordEntity);
                }
            }
        }
        // Retry asks WorkManager to run the job again later. Success is returned both after a
        // completed upload and when neither table held the device, because nothing was sent.
        return mBindFailed ? Result.retry() : Result.success();
    }

    private void addEBikeInfo(String session_flag,DeviceInformationEntity temp){
        AddEBikeRequest addEBikeRequest = new AddEBikeRequest();
        // A non-numeric product number is caught here and only printed, so the request is still
        // sent with eModel left at whatever AddEBikeRequest defaults to; "12", for example,
        // becomes eModel 12.
        try {
            int mEMode = Integer.parseInt(temp.getProductNo());
            addEBikeRequest.seteModel(mEMode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        addEBikeRequest.setMac(temp.getMacAddress());
        addEBikeRequest.setSession(session_flag);
        addEBikeRequest.setPassword(temp.getPassword());
        addEBikeRequest.setPhoneSysVersion(android.os.Build.VERSION.RELEASE);
        addEBikeRequest.setPhoneType("1");
        addEBikeRequest.setPhoneModel(android.os.Build.MODEL);
        addEBikeRequest.setLatlon(LocationHelper.getInstance().getLatLngStr());
        addEBikeRequest.setSerialNum(temp.getSerialNum());
        addEBikeRequest.setStatus("0");
        addEBikeRequest.setSoftware(temp.getVersion());
        // blockingSubscribe keeps the worker thread here until the call completes or fails. That
        // ordering guarantees mBindFailed is already set before doWork reads it.
        RetrofitUtils.getApiUrl().addEBikeBindInfo(addEBikeRequest)
                .blockingSubscribe(new MyObserver<AddEBikeResponse>(){
                    @Override
                    public void onSuccess(AddEBikeResponse data) {

                    }

                    @Override
                    public void onFailure(int errorCode, int httpCode) {
                        // The error and HTTP codes are not kept; any failure, whatever its codes,
                        // only marks the job for retry.
                        mBindFailed = true;
                    }
                });

    }

    /**
     * Builds the same e-bike request as the method above, field for field, but reads the values
     * from a DeviceRecordEntity, the fallback source used by doWork.
     */
    private void addEBikeInfo(String session_flag,DeviceRecordEntity deviceRecordEntity){
        AddEBikeRequest addEBikeRequest = new AddEBikeRequest();
        try {
            int mEMode = Integer.parseInt(deviceRecordEntity.getProductNo());
            addEBikeRequest.seteModel(mEMode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        addEBikeRequest.setMac(deviceRecordEntity.getMacAddress());
        addEBikeRequest.setSession(session_flag);
        addEBikeRequest.setPassword(deviceRecordEntity.getPassword());
        addEBikeRequest.setPhoneSysVersion(android.os.Build.VERSION.RELEASE);
        addEBikeRequest.setPhoneType("1");
        addEBikeRequest.setPhoneModel(android.os.Build.MODEL);
        addEBikeRequest.setLatlon(LocationHelper.getInstance().getLatLngStr());
        addEBikeRequest.setSerialNum(deviceRecordEntity.getSerialNum());
        addEBikeRequest.setStatus("0");
        addEBikeRequest.setSoftware(deviceRecordEntity.getVersion());
        RetrofitUtils.getApiUrl().addEBikeBindInfo(addEBikeRequest)
                .blockingSubscribe(new MyObserver<AddEBikeResponse>(){
                    @Override
                    public void onSuccess(AddEBikeResponse data) {

                    }

                    @Override
                    public void onFailure(int errorCode, int httpCode) {
                        mBindFailed = true;
                    }
                });

    }

    /**
     * Request for devices that DeviceHelper does not classify as e-bikes. Unlike the e-bike
     * request, it carries no password and no status, and its response arrives as a plain String
     * that is ignored on success.
     */
    private void addLDeviceInfo(String session_flag,DeviceInformationEntity temp){
        AddLDeviceRequest addEBikeRequest = new AddLDeviceRequest();
        try {
            int mEMode = Integer.parseInt(temp.getProductNo());
            addEBikeRequest.seteModel(mEMode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        addEBikeRequest.setMac(temp.getMacAddress());
        addEBikeRequest.setSession(session_flag);
        addEBikeRequest.setPhoneSysVersion(android.os.Build.VERSION.RELEASE);
        addEBikeRequest.setPhoneType("1");
        addEBikeRequest.setPhoneModel(android.os.Build.MODEL);
        addEBikeRequest.setLatlon(LocationHelper.getInstance().getLatLngStr());
        addEBikeRequest.setSerialNum(temp.getSerialNum());
        addEBikeRequest.setSoftware(temp.getVersion());
        RetrofitUtils.getApiUrl().addLDeviceBindInfo(addEBikeRequest)
                .blockingSubscribe(new MyObserver<String>(){
                    @Override
                    public void onSuccess(String data) {

                    }

                    @Override
                    public void onFailure(int errorCode, int httpCode) {
                        mBindFailed = true;
                    }
                });
    }

    /**
     * Same L-device request as above, filled from the record-table entity; a failure here also
     * causes a retry.
     */
    private void addLDeviceInfo(String session_flag,DeviceRecordEntity temp){
        AddLDeviceRequest addEBikeRequest = new AddLDeviceRequest();
        try {
            int mEMode = Integer.parseInt(temp.getProductNo());
            addEBikeRequest.seteModel(mEMode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        addEBikeRequest.setMac(temp.getMacAddress());
        addEBikeRequest.setSession(session_flag);
        addEBikeRequest.setPhoneSysVersion(android.os.Build.VERSION.RELEASE);
        addEBikeRequest.setPhoneType("1");
        addEBikeRequest.setPhoneModel(android.os.Build.MODEL);
        addEBikeRequest.setLatlon(LocationHelper.getInstance().getLatLngStr());
        addEBikeRequest.setSerialNum(temp.getSerialNum());
        addEBikeRequest.setSoftware(temp.getVersion());
        // Blocks in the same way as the e-bike upload, so the flag is settled before this method
        // returns to doWork.
        RetrofitUtils.getApiUrl().addLDeviceBindInfo(addEBikeRequest)
                .blockingSubscribe(new MyObserver<String>(){
                    @Override
                    public void onSuccess(String data) {

                    }

                    @Override
                    public void onFailure(int errorCode, int httpCode) {
                        mBindFailed = true;
                    }
                });

    }
}
