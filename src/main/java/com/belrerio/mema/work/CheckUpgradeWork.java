/*
 * Background job that looks up one stored device by user id and MAC, picks one of three server
 * upgrade checks from its product number, and records any upgrade the server reports. doWork loads
 * the entity into a field that the chosen check and its response callback both read and write, so
 * the lookup must happen before any check runs. When the device is the one DeviceController holds
 * as current, the callback updates that in-memory object, saves it and posts CheckDevUpgradeEvent.
 * Otherwise it updates and saves the loaded entity without posting an event. The L-device check
 * differs, as its own comment states.
 */
package com.belrerio.mema.work;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.MyApplication;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceInformation;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.eventbus.CheckDevUpgradeEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.DeviceUpdateRequest;
import com.belrerio.mema.network.bean.request.EBikeUpgradeRequest;
import com.belrerio.mema.network.bean.request.LDeviceUpgradeRequest;
import com.belrerio.mema.network.bean.response.DeviceUpdateResponse;
import com.belrerio.mema.network.bean.response.DeviceUpgradeResponse;
import com.belrerio.mema.network.bean.response.EBikeVersionResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.viewmodel.ViewModelHelper;

import org.greenrobot.eventbus.EventBus;

public class CheckUpgradeWork extends Worker {

    private final WorkerParameters mWorkerParameters;
    /**
     * 设备信息
     */
    private DeviceInformationEntity deviceInformationEntity;


    public CheckUpgradeWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mWorkerParameters = workerParams;
    }

    @NonNull
    @Override
    public Result doWork() {

        // session_flag is passed unchanged into every request built below, whichever check is
        // chosen.
        String session = mWorkerParameters.getInputData().getString("session_flag");
        String deviceMac = mWorkerParameters.getInputData().getString("DEVICE_MAC");
        // A missing data_user_id falls back to 0. When no row matches, the entity is null, no
        // request is sent and the job still succeeds.
        deviceInformationEntity = DbUtils.queryDeviceInfoUnique(mWorkerParameters.getInputData().getLong("data_user_id", 0), deviceMac);
        if (deviceInformationEntity != null) {
            // Order matters: isAboveL1Device is tested first, so a product number that passes it
            // never reaches the E1/L1 or G1 tests. E1/L1 and G1 devices share the same e-bike
            // request.
            if (DeviceHelper.isAboveL1Device(deviceInformationEntity.getProductNo())) {
                checkLDeviceUpgradeInfo(session);
            } else if (DeviceHelper.isE1OrL1Device(deviceInformationEntity.getProductNo())) {
                checkEBikeUpgradeInfo(session);
            } else if(DeviceHelper.isG1Device(deviceInformationEntity.getProductNo())) {
                checkEBikeUpgradeInfo(session);
            } else {
                // Other devices need the separate DeviceInformation row, looked up by MAC, for
                // protocol, boot, font and picture library versions. If that row is missing, no
                // check is sent.
                DeviceInformation deviceInformation = DbUtils.queryDeviceInfo(deviceInformationEntity.getMacAddress());
                if (deviceInformation != null) {
                    checkDeviceUpgrade(deviceInformationEntity.getProductNo(), deviceInformation, session);
                }
            }
        }

        // Success is returned whatever the checks produce. Server errors reach the empty onFailure
        // handlers and leave the stored device unchanged.
        return Result.success();
    }


    /**
     * Builds the request from two sources: the hardware and software version strings come from the
     * entity, while the numeric fields of DeviceInformation are turned into strings with
     * String.valueOf.
     */
    private void checkDeviceUpgrade(String devicePN, DeviceInformation deviceInformation, String session) {

        DeviceUpdateRequest deviceUpdateRequest = new DeviceUpdateRequest();
        deviceUpdateRequest.setBluetoothId(deviceInformationEntity.getMacAddress());
        deviceUpdateRequest.setAgreement(String.valueOf(deviceInformation.getProtocolVer()));
        deviceUpdateRequest.setAttachPara(String.valueOf(deviceInformation.getAttachPara()));
        deviceUpdateRequest.setBootTV(String.valueOf(deviceInformation.getBTVer()));
        deviceUpdateRequest.setDeviceSoftwareTV(String.valueOf(deviceInformation.getDevSoftInfo()));
        deviceUpdateRequest.setFlib(String.valueOf(deviceInformation.getFontLibVer()));
        deviceUpdateRequest.setHardwareTV(deviceInformationEntity.getHardware());
        deviceUpdateRequest.setPlib(String.valueOf(deviceInformation.getPicLibVer()));
        deviceUpdateRequest.setProduct(devicePN);
        deviceUpdateRequest.setSdkTV(String.valueOf(deviceInformation.getSdk()));
        deviceUpdateRequest.setSoftTV(String.valueOf(deviceInformation.getSd()));
        deviceUpdateRequest.setSoftwareTV(deviceInformationEntity.getVersion());
        deviceUpdateRequest.setSession(session);
        RetrofitUtils.getApiUrl().deviceUpdate(deviceUpdateRequest)
                .subscribe(new MyObserver<DeviceUpdateResponse>() {
                    @Override
                    public void onSuccess(DeviceUpdateResponse deviceUpdateResponse) {
                        // When the MACs match, the response is applied to the current device
                        // object rather than the loaded entity, so the connected device's
                        // in-memory state and its saved row agree. Only this branch posts
                        // CheckDevUpgradeEvent.
                        if (DeviceController.getInstance().getCurrentDevice() != null) {
                            if (DeviceController.getInstance().getCurrentDevice().getMacAddress().equals(deviceInformationEntity.getMacAddress())) {
                                // A non-empty TwoUrl marks an available upgrade: the flag becomes
                                // 1, and the Chinese and English messages and the OTA URL are
                                // copied. Without one nothing changes, yet the device is still
                                // saved.
                                if (deviceUpdateResponse != null && !TextUtils.isEmpty(deviceUpdateResponse.getTwoUrl())) {
                                    DeviceController.getInstance().getCurrentDevice().setDeviceUpdate(1);
                                    DeviceController.getInstance().getCurrentDevice().setMessageCh(deviceUpdateResponse.getTwoMes());
                                    DeviceController.getInstance().getCurrentDevice().setMessageEn(deviceUpdateResponse.getTwoMesEn());
                                    DeviceController.getInstance().getCurrentDevice().setOtaUrl(deviceUpdateResponse.getTwoUrl());
                                }
                                DbUtils.updateDevice(DeviceController.getInstance().getCurrentDevice());
                                EventBus.getDefault().post(new CheckDevUpgradeEvent());
                            } else {
                                // Same rule as above, applied to the loaded entity because another
                                // device is current.
                                if (deviceUpdateResponse != null && !TextUtils.isEmpty(deviceUpdateResponse.getTwoUrl())) {
                                    deviceInformationEntity.setDeviceUpdate(1);
                                    deviceInformationEntity.setMessageCh(deviceUpdateResponse.getTwoMes());
                                    deviceInformationEntity.setMessageEn(deviceUpdateResponse.getTwoMesEn());
                                    deviceInformationEntity.setOtaUrl(deviceUpdateResponse.getTwoUrl());
                                }
                                DbUtils.updateDevice(deviceInformationEntity);
                            }
                        } else {
                            // No device is current, so only the stored entity can take the result.
                            if (deviceUpdateResponse != null && !TextUtils.isEmpty(deviceUpdateResponse.getTwoUrl())) {
                                deviceInformationEntity.setDeviceUpdate(1);
                                deviceInformationEntity.setMessageCh(deviceUpdateResponse.getTwoMes());
                                deviceInformationEntity.setMessageEn(deviceUpdateResponse.getTwoMesEn());
                                deviceInformationEntity.setOtaUrl(deviceUpdateResponse.getTwoUrl());
                            }
                            DbUtils.updateDevice(deviceInformationEntity);
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorCode) {
                    }
                });
    }

    /**
     * Sends the Bluetooth and main-board software versions along with product number, platform and
     * app version. When both versions are known and differ, the lower of the two is sent in both
     * fields.
     */
    private void checkEBikeUpgradeInfo(String session) {
        EBikeUpgradeRequest eBikeUpgradeRequest = new EBikeUpgradeRequest();
        // If either version is null, both version fields stay unset and the request still goes
        // out.
        if (deviceInformationEntity.getBle_version() != null && deviceInformationEntity.getGd_version() != null) {
            // Equal versions are sent as they are, without being parsed.
            if (deviceInformationEntity.getBle_version().equals(deviceInformationEntity.getGd_version())) {
                eBikeUpgradeRequest.setBleSoftwareVersion(deviceInformationEntity.getBle_version());
                eBikeUpgradeRequest.setGdSoftwareVersion(deviceInformationEntity.getGd_version());
            } else {
                try {
                    String[] bleVerArray = deviceInformationEntity.getBle_version().split("\\.");
                    // Each x.y.z version becomes x*1000 + y*100 + z. For example, ble 1.2.3 gives
                    // 1203 and gd 1.1.9 gives 1109; since 1203 > 1109, "1.1.9" is sent in both
                    // fields.
                    int bleVersionCode = Integer.parseInt(bleVerArray[0]) * 1000 + Integer.parseInt(bleVerArray[1]) * 100 + Integer.parseInt(bleVerArray[2]);

                    String[] gdVerArray = deviceInformationEntity.getGd_version().split("\\.");
                    int gdVersionCode = Integer.parseInt(gdVerArray[0]) * 1000 + Integer.parseInt(gdVerArray[1]) * 100 + Integer.parseInt(gdVerArray[2]);

                    if (bleVersionCode > gdVersionCode) {
                        eBikeUpgradeRequest.setBleSoftwareVersion(deviceInformationEntity.getGd_version());
                        eBikeUpgradeRequest.setGdSoftwareVersion(deviceInformationEntity.getGd_version());
                    } else {
                        eBikeUpgradeRequest.setBleSoftwareVersion(deviceInformationEntity.getBle_version());
                        eBikeUpgradeRequest.setGdSoftwareVersion(deviceInformationEntity.getBle_version());
                    }

                } catch (Exception e) {
                    // A version with fewer than three parts or a non-numeric part ends up here.
                    // The version fields stay unset and the request is still sent.
                    e.printStackTrace();
                }
            }
        }
        //2、产品pn
        eBikeUpgradeRequest.setProductNo(deviceInformationEntity.getProductNo());
        // Platform type 1 and the app's own version name are sent the same way in the e-bike and
        // L-device requests.
        eBikeUpgradeRequest.setPlatformType(1);
        eBikeUpgradeRequest.setVersion(AppUtils.getVersionName(MyApplication.getInstance()));
        eBikeUpgradeRequest.setSession(session);
        RetrofitUtils.getApiUrl().getEBikeHardwareVersion(eBikeUpgradeRequest)
                .subscribe(new MyObserver<EBikeVersionResponse>() {
                    @Override
                    public void onSuccess(EBikeVersionResponse eBikeVersionResponse) {
                        // Any non-null response counts as an available upgrade. The flag is set to
                        // 1 with no check on the URLs, and both firmware URLs and the new version
                        // are stored.
                        if (eBikeVersionResponse != null) {
                            if (DeviceController.getInstance().getCurrentDevice() != null) {
                                if (DeviceController.getInstance().getCurrentDevice().getMacAddress().equals(deviceInformationEntity.getMacAddress())) {
                                    DeviceController.getInstance().getCurrentDevice().setDeviceUpdate(1);
                                    DeviceController.getInstance().getCurrentDevice().setGdUrl(eBikeVersionResponse.getGdUrl());
                                    DeviceController.getInstance().getCurrentDevice().setBleUrl(eBikeVersionResponse.getBleUrl());
                                    DeviceController.getInstance().getCurrentDevice().setNew_version(eBikeVersionResponse.getSoftwareVersion());
                                    DbUtils.updateDevice(DeviceController.getInstance().getCurrentDevice());
                                    // The upgrade descriptions go only into the shared device view
                                    // model, and only for the current device; the entity-only
                                    // branches keep no description.
                                    ViewModelHelper.getInstance().getDeviceViewModel().enDesc = eBikeVersionResponse.getEnDesc();
                                    ViewModelHelper.getInstance().getDeviceViewModel().chDesc = eBikeVersionResponse.getChDesc();
                                    EventBus.getDefault().post(new CheckDevUpgradeEvent());
                                } else {
                                    deviceInformationEntity.setDeviceUpdate(1);
                                    deviceInformationEntity.setGdUrl(eBikeVersionResponse.getGdUrl());
                                    deviceInformationEntity.setBleUrl(eBikeVersionResponse.getBleUrl());
                                    deviceInformationEntity.setNew_version(eBikeVersionResponse.getSoftwareVersion());
                                    DbUtils.updateDevice(deviceInformationEntity);
                                }
                            } else {
                                deviceInformationEntity.setDeviceUpdate(1);
                                deviceInformationEntity.setGdUrl(eBikeVersionResponse.getGdUrl());
                                deviceInformationEntity.setBleUrl(eBikeVersionResponse.getBleUrl());
                                deviceInformationEntity.setNew_version(eBikeVersionResponse.getSoftwareVersion());
                                DbUtils.updateDevice(deviceInformationEntity);
                            }

                        }
                    }

                    @Override
                    public void onFailure(int code, int errorCode) {
                    }
                });
    }


    /**
     * Sends the stored software version. On a response, only the currently connected device is
     * updated, and only when its MAC matches; otherwise the response is dropped.
     */
    private void checkLDeviceUpgradeInfo(String session) {
        LDeviceUpgradeRequest lDeviceUpgradeRequest = new LDeviceUpgradeRequest();
        lDeviceUpgradeRequest.setProductNo(deviceInformationEntity.getProductNo());
        lDeviceUpgradeRequest.setPlatformType(1);
        lDeviceUpgradeRequest.setVersion(AppUtils.getVersionName(MyApplication.getInstance()));
        lDeviceUpgradeRequest.setSession(session);
        // Only the single stored software version is sent, with no Bluetooth and main-board split.
        lDeviceUpgradeRequest.setSoftwareVersion(deviceInformationEntity.getVersion());

        RetrofitUtils.getApiUrl().getLDeviceUpgradeInfo(lDeviceUpgradeRequest)
                .subscribe(new MyObserver<DeviceUpgradeResponse>() {
                    @Override
                    public void onSuccess(DeviceUpgradeResponse deviceUpgradeResponse) {
                        // getCurrentDevice() is checked for null before its MAC is compared. A
                        // response for any other device is not saved anywhere.
                        if (deviceUpgradeResponse != null && DeviceController.getInstance().getCurrentDevice() != null
                                && DeviceController.getInstance().getCurrentDevice().getMacAddress().equals(deviceInformationEntity.getMacAddress())) {
                            DeviceController.getInstance().getCurrentDevice().setDeviceUpdate(1);
                            DeviceController.getInstance().getCurrentDevice().setNew_version(deviceUpgradeResponse.getSoftwareVersion());
                            ViewModelHelper.getInstance().getDeviceViewModel().enDesc = deviceUpgradeResponse.getEnDesc();
                            ViewModelHelper.getInstance().getDeviceViewModel().chDesc = deviceUpgradeResponse.getChDesc();
                            // The download URL goes into the same OTA URL field that the older
                            // check fills from TwoUrl.
                            DeviceController.getInstance().getCurrentDevice().setOtaUrl(deviceUpgradeResponse.getSoftwareUrl());
                            DbUtils.updateDevice(DeviceController.getInstance().getCurrentDevice());
                            EventBus.getDefault().post(new CheckDevUpgradeEvent());
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorCode) {
                    }
                });
    }


}
