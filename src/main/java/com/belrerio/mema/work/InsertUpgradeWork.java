/*
 * Background work that reports a firmware upgrade record for one device to the server. It reads
 * the session, MAC and user id from its input data and looks the device up in the local database.
 * Depending on the device kind, it takes the tail-light path or one of three request builders.
 * Each builder copies fields of the stored DeviceInformationEntity, plus the phone model and OS
 * release, into a request and subscribes to the matching API call with empty callbacks. The work
 * reports success whatever the lookup or request produces.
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
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.request.InsertDeviceUpgradeRequest;
import com.belrerio.mema.network.bean.request.InsertEBikeUpgradeRequest;
import com.belrerio.mema.network.bean.request.VersionInsetRequest;

public class InsertUpgradeWork extends Worker {

    /**
     * Kept so doWork can read the input data supplied when the work was enqueued.
     */
    private final WorkerParameters mWorkerParameters;

    public InsertUpgradeWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mWorkerParameters = workerParams;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Missing keys give null for the two strings and 0 for the user id; none of them is
        // checked before the lookups use them.
        String session = mWorkerParameters.getInputData().getString("session_flag");
        String mac = mWorkerParameters.getInputData().getString("DEVICE_MAC");
        long userId = mWorkerParameters.getInputData().getLong("data_user_id", 0);

        // A tail-light record for this MAC and user decides the path; the general device table is
        // consulted only when none is found.
        LedSensorEntity devLed = DbUtils.queryLedDev(mac, userId);

        if (devLed == null) {
            // 非尾灯
            DeviceInformationEntity deviceInformationEntity = DbUtils.queryDeviceInfoUnique(userId, mac);
            // With no device record either, nothing is sent and the work still succeeds.
            if (deviceInformationEntity != null) {
                // The above-L1 test runs first, so a product number that passes both tests is sent
                // as an L request, not an E-bike one.
                if (DeviceHelper.isAboveL1Device(deviceInformationEntity.getProductNo())) {
                    //L1 以上的车
                    insertLUpgradeInfo(deviceInformationEntity, session);
                } else if (DeviceHelper.isE1OrL1Device(deviceInformationEntity.getProductNo())) {
                    // E1 车
                    insertEBikeUpgradeInfo(deviceInformationEntity, session);
                } else {
                    //历史车型
                    insertUpgrade(deviceInformationEntity, session);
                }
            }
        } else {
            // 尾灯
            RxHelper.insertTailLightUpgrade(devLed, session);
        }

        // Returned regardless of the lookups or of what the requests do, so WorkManager does not
        // retry this work.
        return Result.success();
    }

    /**
     * Builds the upgrade record for newer devices. The old and new versions come from the stored
     * version fields and the download link from the OTA URL, sent together with the serial number
     * and session.
     */
    private void insertLUpgradeInfo(DeviceInformationEntity deviceInformationEntity, String session) {
        InsertDeviceUpgradeRequest insertDeviceUpgradeRequest = new InsertDeviceUpgradeRequest();
        insertDeviceUpgradeRequest.setMac(deviceInformationEntity.getMacAddress());
        insertDeviceUpgradeRequest.setNewVersion(deviceInformationEntity.getNew_version());
        insertDeviceUpgradeRequest.setOldVersion(deviceInformationEntity.getVersion());
        insertDeviceUpgradeRequest.setPhoneModel(Build.MODEL);
        insertDeviceUpgradeRequest.setPhoneSysVersion(Build.VERSION.RELEASE);
        insertDeviceUpgradeRequest.setPhoneType("1"); //1安卓
        insertDeviceUpgradeRequest.setProductNo(deviceInformationEntity.getProductNo());
        insertDeviceUpgradeRequest.setSession(session);
        Log.e("RxHelper", "deviceInformationEntity.getSerialNum()==" + deviceInformationEntity.getSerialNum());
        insertDeviceUpgradeRequest.setSerialNum(deviceInformationEntity.getSerialNum());
        insertDeviceUpgradeRequest.setSoftUrl(deviceInformationEntity.getOtaUrl());
        //调接口记录固件升级信息
        RetrofitUtils.getApiUrl().insertLDeviceUpgradeInfo(insertDeviceUpgradeRequest)
                .compose(RxHelper.observableToMain())
                .subscribe(new MyObserver<String>() {
                    //将以下方法置空

                    @Override
                    public void onSuccess(String t) {
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                    }


                });

    }

    /**
     * E-bike variant: it sends separate BLE and GD download URLs and joins the two stored firmware
     * versions into one old-version string.
     */
    private void insertEBikeUpgradeInfo(DeviceInformationEntity deviceInformationEntity, String session) {
        InsertEBikeUpgradeRequest insertDeviceUpgradeRequest = new InsertEBikeUpgradeRequest();
        insertDeviceUpgradeRequest.setBleUrl(deviceInformationEntity.getBleUrl());
        insertDeviceUpgradeRequest.setGdUrl(deviceInformationEntity.getGdUrl());
        insertDeviceUpgradeRequest.setMac(deviceInformationEntity.getMacAddress());
        insertDeviceUpgradeRequest.setNewVersion(deviceInformationEntity.getNew_version());
        // For example, gd version 1.2 and ble version 3.4 give "gd:1.2ble:3.4", with no separator
        // between the two parts.
        insertDeviceUpgradeRequest.setOldVersion("gd:" + deviceInformationEntity.getGd_version() + "ble:" + deviceInformationEntity.getBle_version());
        insertDeviceUpgradeRequest.setPhoneModel(Build.MODEL);
        insertDeviceUpgradeRequest.setPhoneSysVersion(Build.VERSION.RELEASE);
        insertDeviceUpgradeRequest.setPhoneType("1"); //1安卓
        insertDeviceUpgradeRequest.setProductNo(deviceInformationEntity.getProductNo());
        insertDeviceUpgradeRequest.setSession(session);
        Log.e("RxHelper", "deviceInformationEntity.getSerialNum()==" + deviceInformationEntity.getSerialNum());
        insertDeviceUpgradeRequest.setSerialNum(deviceInformationEntity.getSerialNum());
        //调接口记录固件升级信息
        RetrofitUtils.getApiUrl().insertEBikeUpgradeInfo(insertDeviceUpgradeRequest)
                .compose(RxHelper.observableToMain())
                .subscribe(new MyObserver<String>() {
                    //将以下方法置空
                    @Override
                    public void onSuccess(String t) {
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                    }


                });
    }

    /**
     * Record for the remaining product types: a smaller request carrying the OTA URL, MAC, product
     * number, session and a fixed status.
     */
    private void insertUpgrade(DeviceInformationEntity deviceInformationEntity, String session) {
        // 记录升级
        VersionInsetRequest insetRequest = new VersionInsetRequest();
        insetRequest.setFileTUrl(deviceInformationEntity.getOtaUrl());
        insetRequest.setMac(deviceInformationEntity.getMacAddress());
        insetRequest.setProduct(deviceInformationEntity.getProductNo());
        insetRequest.setSession(session);
        // The status is sent as the string "3".
        insetRequest.setStatus(String.valueOf(3));
        RetrofitUtils.getApiUrl().versionUpdateInset(insetRequest)
                .compose(RxHelper.observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                    }
                });
    }
}
