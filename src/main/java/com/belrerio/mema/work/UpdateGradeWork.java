/*
 * Reports an upgrade status to the server for one device, chosen by the MAC and user id in the
 * work input. doWork looks for the device first in the device-information table and, only if it is
 * absent there, in the device-record table. It then uses the product number to pick one of three
 * update requests. Each request is fire-and-forget: its callbacks are empty, and doWork returns
 * success whether or not a device was found or a request went through.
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
import com.belrerio.mema.network.bean.request.UpdateDeviceUpgradeRequest;
import com.belrerio.mema.network.bean.request.UpdateEBikeUpgradeRequest;
import com.belrerio.mema.network.bean.request.VersionInsetRequest;

public class UpdateGradeWork extends Worker {

    private final WorkerParameters mWorkerParameters;

    public UpdateGradeWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.mWorkerParameters = workerParams;
    }

    @NonNull
    @Override
    public Result doWork() {
        String session = mWorkerParameters.getInputData().getString("session_flag");
        String macaddress = mWorkerParameters.getInputData().getString("DEVICE_MAC");
        long userId = mWorkerParameters.getInputData().getLong("data_user_id", 0);
        // userId falls back to 0 when the key is absent, and the lookup matches on user and MAC
        // together.
        DeviceInformationEntity entity = DbUtils.queryDeviceInfoUnique(userId, macaddress);
        if (entity != null) {
            // The above-L1 check runs first, so a product number that matches both helper checks
            // takes the updateLDeviceUpgradeInfo path, which also sends the stored version.
            if (DeviceHelper.isAboveL1Device(entity.getProductNo())) {
                updateLDeviceUpgradeInfo(macaddress, session, entity.getVersion());
            } else if (DeviceHelper.isE1OrL1Device(entity.getProductNo())) {
                updateEBikeUpgradeInfo(macaddress, session);
            } else {
                updateUpgrade(macaddress, session);
            }
        } else {
            // This applies the same three-way choice to the record table; if neither table holds
            // the device, no request is sent at all.
            DeviceRecordEntity entity1 = DbUtils.queryDeviceRecordUnique(userId, macaddress);
            if (entity1 != null) {
                if (DeviceHelper.isAboveL1Device(entity1.getProductNo())) {
                    updateLDeviceUpgradeInfo(macaddress, session, entity1.getVersion());
                } else if (DeviceHelper.isE1OrL1Device(entity1.getProductNo())) {
                    updateEBikeUpgradeInfo(macaddress, session);
                } else {
                    updateUpgrade(macaddress, session);
                }
            }
        }
        return Result.success();
    }

    private void updateEBikeUpgradeInfo(String mac, String session) {
        UpdateEBikeUpgradeRequest param = new UpdateEBikeUpgradeRequest();
        param.setMac(mac);
        // The status goes out as a fixed string, the same value updateLDeviceUpgradeInfo sends.
        param.setStatus("2");
        param.setSession(session);
        // Both callbacks are empty, so the server's answer changes neither local data nor this
        // worker's result.
        RetrofitUtils.getApiUrl().updateEBikeUpgradeInfo(param).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(int code, int msgId) {

            }
        });
    }

    private void updateUpgrade(String mac, String session) {
        VersionInsetRequest param = new VersionInsetRequest();
        param.setMac(mac);
        param.setSession(session);
        // This request sends status 4 as a string, unlike the "2" used by the other two requests.
        param.setStatus(String.valueOf(4));
        RetrofitUtils.getApiUrl().versionUpdateUpdate(param).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailure(int code, int msgId) {

            }
        });
    }

    private void updateLDeviceUpgradeInfo(String mac, String session, String version) {
        UpdateDeviceUpgradeRequest param = new UpdateDeviceUpgradeRequest();
        param.setMac(mac);
        param.setStatus("2");
        param.setSession(session);
        // Only this request carries a version, taken from the version field of whichever database
        // entity doWork found.
        param.setNaviVersion(version);
        RetrofitUtils.getApiUrl().updateLDeviceUpgradeInfo(param).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(int code, int msgId) {

            }
        });
    }
}
