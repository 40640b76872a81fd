/*
 * Sends a device fault log and device details to the server as one multipart request. doWork reads
 * the session, MAC and user id from the input, looks up the device in the information table and,
 * only if it is absent there, in the record table. It then calls the matching addDeviceLog
 * overload. Both overloads build the same text parts from the entity and the phone and attach the
 * same local log file. The response is ignored, and doWork's only return is success.
 */
package com.belrerio.mema.work;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.db.entity.DeviceRecordEntity;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.LocationHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadDeviceLogWork extends Worker {

    private final WorkerParameters mWorkerParameters;

    public UploadDeviceLogWork(@NonNull Context context,
                               @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.mWorkerParameters = workerParams;
    }

    @NonNull
    @Override
    public Result doWork() {
        String session = mWorkerParameters.getInputData().getString("session_flag");
        String macaddress = mWorkerParameters.getInputData().getString("DEVICE_MAC");
        // userId defaults to 0 when missing; if neither table matches, no request is sent.
        long userId = mWorkerParameters.getInputData().getLong("data_user_id", 0);
        DeviceInformationEntity entity = DbUtils.queryDeviceInfoUnique(userId, macaddress);
        if (entity != null) {
            addDeviceLog(session, entity);
        } else {
            DeviceRecordEntity entity1 = DbUtils.queryDeviceRecordUnique(userId, macaddress);
            if (entity1 != null) {
                addDeviceLog(session, entity1);
            }
        }
        return Result.success();
    }


    private void addDeviceLog(String session, DeviceInformationEntity deviceInformationEntity) {
        // Each map key becomes the name of a text part, sent together with the file part in one
        // multipart call.
        Map<String, RequestBody> bodyMap = new HashMap<>();
        bodyMap.put("session", RetrofitUtils.createPartFromString(session));
        bodyMap.put("eModel", RetrofitUtils.createPartFromString(deviceInformationEntity.getProductNo()));
        bodyMap.put("serialNum", RetrofitUtils.createPartFromString(deviceInformationEntity.getSerialNum()));
        bodyMap.put("mac", RetrofitUtils.createPartFromString(deviceInformationEntity.getMacAddress()));
        bodyMap.put("software", RetrofitUtils.createPartFromString(deviceInformationEntity.getVersion()));
        // The location comes from the shared LocationHelper at send time, not from the stored
        // device.
        bodyMap.put("latlon", RetrofitUtils.createPartFromString(LocationHelper.getInstance().getLatLngStr()));
        // The phone type is the fixed value 1 sent as a string; the model and release describe the
        // phone running the app.
        bodyMap.put("phoneType", RetrofitUtils.createPartFromString(String.valueOf(1)));
        bodyMap.put("phoneModel", RetrofitUtils.createPartFromString(String.valueOf(Build.MODEL)));
        bodyMap.put("phoneSysVersion", RetrofitUtils.createPartFromString(String.valueOf(Build.VERSION.RELEASE)));
        // The file is always the app-wide Fault_tracking.log in the external files directory,
        // whichever device is being reported.
        String path = FileUtil.getExternalFilesDir() + File.separator + "Fault_tracking.log";
        MultipartBody.Part logFile = RetrofitUtils.createFilePart("logFile", new File(path));
        // Both callbacks are empty, so success or failure of the upload changes nothing locally.
        RetrofitUtils.getApiUrl().addDeviceLog(bodyMap, logFile).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailure(int code, int msgId) {

            }
        });
    }

    /**
     * This overload serves the record table. Despite the parameter's name, fields are read from a
     * DeviceRecordEntity, and the parts, file and endpoint are identical to the overload above.
     */
    private void addDeviceLog(String session, DeviceRecordEntity deviceInformationEntity) {
        Map<String, RequestBody> bodyMap = new HashMap<>();
        bodyMap.put("session", RetrofitUtils.createPartFromString(session));
        bodyMap.put("eModel", RetrofitUtils.createPartFromString(deviceInformationEntity.getProductNo()));
        bodyMap.put("serialNum", RetrofitUtils.createPartFromString(deviceInformationEntity.getSerialNum()));
        bodyMap.put("mac", RetrofitUtils.createPartFromString(deviceInformationEntity.getMacAddress()));
        bodyMap.put("software", RetrofitUtils.createPartFromString(deviceInformationEntity.getVersion()));
        bodyMap.put("latlon", RetrofitUtils.createPartFromString(LocationHelper.getInstance().getLatLngStr()));
        bodyMap.put("phoneType", RetrofitUtils.createPartFromString(String.valueOf(1)));
        bodyMap.put("phoneModel", RetrofitUtils.createPartFromString(String.valueOf(Build.MODEL)));
        bodyMap.put("phoneSysVersion", RetrofitUtils.createPartFromString(String.valueOf(Build.VERSION.RELEASE)));
        String path = FileUtil.getExternalFilesDir() + File.separator + "Fault_tracking.log";
        MultipartBody.Part logFile = RetrofitUtils.createFilePart("logFile", new File(path));
        RetrofitUtils.getApiUrl().addDeviceLog(bodyMap, logFile).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailure(int code, int msgId) {

            }
        });
    }
}
